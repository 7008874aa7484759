/*
 * Shows the line items saved for one area as a checkable list, lets the user change each item's
 * activity code, calc value and quantity, and saves or soft-deletes the checked items. onCreate
 * reads the area id from the intent, wires the buttons, then a background task loads the items and
 * builds three table rows per item: a visible row with checkbox, labels and note icon, and a
 * hidden sub-header row and input row that the checkbox reveals. The checkbox, input row,
 * sub-header row and note image lists are each filled once per item in the same pass, so one index
 * picks the same item in all four. Save and delete write to LINE_ITEM for the checked items, then
 * reload and rebuild the list. A navigation drawer leads to the other line item screens.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenrotix.mitigation.beans.ActivityTypes;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.CalculatorPopup;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.ui.NumericCalculator;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * The activity is itself the touch listener for every quantity field, which opens a numeric keypad
 * through onTouch.
 */
public class SaveLineItemsActivity extends Activity implements OnTouchListener
{ private String _areaId,  _itemType;
  private Button _btnChangeArea,_BtnEditSavedItems,_BtnRemoveSavedItems;
  private  Class _prevClass, _nextClass;
  private LinearLayout lnSavedItems;
  private SpinnerAdapter<Spinner> _spinPop;
  private ArrayList<ActivityTypes> _alItemTypes;
  private ArrayList<TableRow> alTableRow,alTableRowDataInput,alTabSubHeader;
  private ArrayList<LineItem> _alLineItems;
  private ArrayList<WorkGroupItems> _alWgItems;
  private ImageButton _btnBack;
  private ImageView ivaddlineitem;
  private ArrayList<CheckBox> alCheckBoxes;
  private CalculatorPopup cPop;
  private ArrayList<ImageView> alImageView;
  /**
   * Pixel width of 40dp, used for the checkbox column and subtracted from the screen width for the
   * label cells; onCreate sets it before the load task builds any rows.
   */
  int chkBoxWidth =0;
  /**
   * Placeholder table, hidden in initialize and shown when the area has no saved items.
   */
  private TableLayout tldefault;

 //------------------------------------------------
 /**
  * Drawer items     */
 private String[] drawerListActions  = {"Worksheet", "Macro", "Category", "Search","Saved Items", "Back"};
 /**
  * Both are set to the activity title in onCreate.
  */
 private CharSequence mDrawerTitle;
 private CharSequence mTitle;
 private ActionBarDrawerToggle mDrawerToggle;
 private DrawerLayout mDrawerLayout;
 /**
  * List inside the drawer that shows drawerListActions; its position is passed to
  * handleDrawerEvent.
  */
 private ListView mDrawerList; //------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
  { super.onCreate(savedInstanceState);
	   this.setContentView(R.layout.savedlineitemsdrawer);

		 this.setTitle("Saved Area Items");
  //------------------------------------------------
         try
     {
	  // With no extras, getExtras returns null and the next call throws; the error is only printed
	  // and _areaId stays null, which triggers the redirect below.
	  final Bundle b = getIntent().getExtras();
	  setAreaId(b.getString("areaId"));
       }
     catch(Throwable t)
    { t.printStackTrace();}
//------------------------------------------------------
		  if(StringUtil.isEmpty(_areaId))// if area id not found then redirect
       {
         // Returns before initialize, so none of the views or the drawer are set up for this
         // instance.
         Utils.changeActivity(SaveLineItemsActivity.this, LineItemsAreaSelectActivity.class);
         return;
        }
//------------------------------------------------------
        initialize();
//-----------------------------------------------------

      chkBoxWidth = UIUtils.getConvertDpToPx(SaveLineItemsActivity.this, 40.0f);
      // Must come after initialize and the chkBoxWidth calculation, because the task's
      // post-execute step uses lnSavedItems, tldefault and chkBoxWidth to build the rows.
      loadSavedItemsList();
     _alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("LINEITEMS");

        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // set up the drawer's list view with items and click listener
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
         android.R.layout.simple_list_item_1,drawerListActions);

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.acccode,  /* "open drawer" description for accessibility */
                R.string.access_sd_fail  /* "close drawer" description for accessibility */
                )
        {
            public void onDrawerClosed(View view) {
                // invalidateOptionsMenu leads to onPrepareOptionsMenu, which hides the web search
                // action again each time the drawer opens or closes.
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); /* creates call to onPrepareOptionsMenu() */
            }
        };

        // Without this listener the toggle would not learn the drawer's state, so the menu refresh
        // above would never run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
  }


    /**
     * The string argument is ignored by doInBackground; the rows appear only after the task
     * finishes.
     */
    private void loadSavedItemsList()
    { new LoadingSavedItems(SaveLineItemsActivity.this).execute("");
    }
//----------------------------------------------------------------------------

    private void buildSavedItemsList(LinearLayout lnLayout,ArrayList<LineItem> alLineItems)
    {  lnSavedItems.removeAllViews();
       // All parallel lists are emptied before the rebuild so that index i again refers to the
       // i-th item of alLineItems in each list; stale entries would shift the indexes used by the
       // listeners.
       checkBoxes().clear();
       tableRows().clear();
       tableRowsItemsInput().clear();
       tableRowsSubHeader().clear();
       imageView().clear();

       // Full screen width in pixels, handed to each row so the label cells can fill the width
       // left beside the checkbox.
       int intScreenWidth = UIUtils.getDisplayMetrics(SaveLineItemsActivity.this).widthPixels;
       TableRow newRowBtns;
        for( LineItem itemLI :  alLineItems  )
       {
         // Each call also appends to the checkbox, input-row, sub-header and image lists, keeping
         // all of them in step with tableRows.
         newRowBtns = addSavedItemsRow(lnLayout,itemLI,intScreenWidth);
         tableRows().add(newRowBtns);
        }
    }


    /**
     * Created on first use, so the other methods never see null; the same lazy pattern is used for
     * the other row, checkbox and image lists.
     */
    public ArrayList<TableRow> tableRowsSubHeader() {
    if (alTabSubHeader == null) {
      alTabSubHeader = new ArrayList<TableRow>();
    }
    return alTabSubHeader;
  }


     /**
      * Builds the three rows for one item and adds them to lnLayout in the order header,
      * sub-header, input; only the header row is returned, while the other two are kept in their
      * own lists and start hidden.
      */
     public TableRow addSavedItemsRow(LinearLayout lnLayout,LineItem item,int screenWidth)
     {
       TableRow rowBtn = new TableRow(SaveLineItemsActivity.this);
       TableRow rowData = new TableRow(SaveLineItemsActivity.this);
       // The guid on the input row is read back by ImageView_OnClick to tell NotesPopup which item
       // the note belongs to.
       rowData.setTag(item.get_guid_tx());
       tableRowsItemsInput().add(rowData);

       TableRow rowSubHeader = new TableRow(SaveLineItemsActivity.this);
       tableRowsSubHeader().add(rowSubHeader);

       UIUtils.setTableRowLayoutForCp(rowBtn,SaveLineItemsActivity.this);//---- Heading item list
       UIUtils.setTableRowLayoutForCp(rowData,SaveLineItemsActivity.this);//----  Item Data


       //--------- add check box-----------------------------
       CheckBox cbW = UIUtils.addCheckBoxToList(rowBtn, SaveLineItemsActivity.this, "AA", item.get_guid_tx(), chkBoxWidth, 1);
       // The checkbox tag is later read as the item guid by getSelectedLineItemIds and
       // updateLineItems.
       cbW.setButtonDrawable(R.drawable.checkedbox_style); // custom check box drawable
       // add 10dp of padding on every side of the checkbox
       int checkBoxWidth = 10;
       // Density converts the 10dp padding to pixels; for example, at density 2.0 the value is 10
       // * 2.0 + 0.5 = 20.5, cast to 20 px added on each side.
       final float scale = this.getResources().getDisplayMetrics().density;
       // Convert the dps to pixels, based on density scale
       checkBoxWidth = (int) (checkBoxWidth * scale + 0.5f);
       cbW.setPadding(cbW.getPaddingLeft() + checkBoxWidth,
        cbW.getPaddingTop() + checkBoxWidth,
        cbW.getPaddingRight() + checkBoxWidth,
        cbW.getPaddingBottom() + checkBoxWidth);

       cbW.setTextColor(Color.BLACK);
       cbW.setOnClickListener(CheckBox_OnChange);
       checkBoxes().add(cbW);
       //---------------------------------------------------
       //------- merge of category code, item code and activity code ------
       String strActField = null;
       // The item code is turned from a possible null into a string, and the stored "%26gt;" and
       // "%26lt;" sequences are turned back into ">" and "<" for display.
       String value = StringUtil.toString(item.get_item_cd());
       if (StringUtil.isEmpty(value) == false)
       {
         value = value.replace("%26gt;", ">").replace("%26lt;",
          "<");
       }
 //------------------------------------------
       if(item.get_act_cd()!= null)
          {
            // Label format is category-item[activity], with "%26" in the activity code shown as
            // "&"; for example, cat "WTR", item "EQ" and activity "CLN" give "WTR-EQ[CLN]".
            String strEnc = item.get_act_cd().replaceAll("%26", "&");
            strActField = item.get_cat_cd()+"-" + value + "[" + strEnc + "]";
          }
       else if (StringUtil.isEmpty(item.get_act_cd()))
          {
            // Without an activity code the label is only category-item, for example "WTR-EQ".
            strActField = item.get_cat_cd()+"-" + value;
          }

        // The label cell gets the screen width minus the checkbox column.
        View viewControl = UIUtils.addListTextFirstItem(rowBtn, SaveLineItemsActivity.this,strActField, item.get_guid_tx(), screenWidth - chkBoxWidth, 4);
        TextView textOfLinearLayout = (TextView) viewControl;
        textOfLinearLayout.setTextColor(Color.BLACK);
       //------------------------------
         String strDescLI = GenericDAO.getLineItemDescription(item.get_item_cd(),item.get_cat_cd(),item.get_item_ref_cd());
         // The description is looked up by item code, category code and item reference code, and
         // is shown under the label in the header row.
         View viewDescControl = UIUtils.addListTextItemForDesc(rowBtn, SaveLineItemsActivity.this,strDescLI , screenWidth - chkBoxWidth, 4);
         TextView textDescOfLinearLayout = (TextView) viewDescControl;
         textDescOfLinearLayout.setTextColor(Color.BLACK);

        //------  Setting the calc field value ----------
        String strField1 = StringUtil.toString(item.get_att_value());
        // The header row shows the stored calc value as read-only text; the editable copy is in
        // the input row below.
        View viewControlCal = UIUtils.addListTextItemForCalc(rowBtn, SaveLineItemsActivity.this, strField1, screenWidth - chkBoxWidth, 4);
        TextView textOfLinearLayoutCal = (TextView) viewControlCal;
        textOfLinearLayoutCal.setTextColor(Color.BLACK);
        //----------------------------------------------------------------------------

        String strNote = StringUtil.toString (item.get_item_note());
          // "%20" is replaced by a space only to decide below whether the note is empty; the raw
          // note is what goes to the notes image in the input row.
          if (!StringUtil.isEmpty(strNote))
               strNote = strNote.replace("%20"," " );
      //----------------------------------------------------
      ImageView imgGp= UIUtils.addCustommageViewToList(rowBtn,SaveLineItemsActivity.this,"","");
      // Fixed pixel padding, not converted from dp, so the icon's spacing differs with screen
      // density.
      imgGp.setPadding(10, 45, 0, 45);
            // A filled or empty notepad icon shows at a glance whether the item has a note.
            if (!StringUtil.isEmpty(strNote))
            {
               imgGp.setImageResource(R.drawable.yesnotepad);
            }
            else
            {
               imgGp.setImageResource(R.drawable.nonotepad);
             }

      //----------------------------------------------------------------------------

    //----- sub header and edit fields --------------

    int padding_Dp = 1;
    int width_Dp = 120;
    // Width for the activity header cell and the spinner, so the label sits above the control.
    final int  width_Px = Utils.convertDpeqvPix(SaveLineItemsActivity.this,width_Dp);


    int sub_width_Dp = 70;
    int sub_width_Px = Utils.convertDpeqvPix(SaveLineItemsActivity.this, sub_width_Dp);
    // 90dp column width shared by the Calc and Qty headers.
    int head_width_Px = Utils.convertDpeqvPix(SaveLineItemsActivity.this, 90);

        //--------------for Activity----------------------
    View viewControlSubHeadActivity =UIUtils.addListTextItem(rowSubHeader, SaveLineItemsActivity.this, "Activity", width_Px, 6);
    TextView textOfLinearLayoutSubHeadActivity = (TextView) viewControlSubHeadActivity;
    textOfLinearLayoutSubHeadActivity.setTextColor(Color.BLACK);
    //-------------------------------------------------------------
        Spinner spinCdSpin = UIUtils.getSpinner2(SaveLineItemsActivity.this, getItemsType(), rowData, width_Px, padding_Dp);

        // preselect the item's activity code (index 0 is the blank entry)
        int intTable = 0;
        // Finds the item's activity code in the cached types; the spinner options from
        // getItemsType put a blank at index 0, so a match at list position n is spinner index n +
        // 1. For example, with types A, B, C and code "b" the match is at 1 and selection 2; with
        // no match the spinner stays on the blank.
        for(ActivityTypes at :loadActivityTypes())
       { if(at.get_actCd().equalsIgnoreCase(item.get_act_cd()) && !StringUtil.isEmpty(at.get_actCd()))
         {
           // Compared case-insensitively, and an empty type code is never matched.
           spinCdSpin.setSelection(intTable + 1);
           break;
         }
         intTable++;
       }

          int width_empty = 10;
          int width_empty_Px = Utils.convertDpeqvPix(SaveLineItemsActivity.this,width_empty);
          // Spacer after the spinner; it is child 1 of the input row, which moves the calc field
          // to child 2 as updateLineItems expects.
          UIUtils.addListTextItem(rowData, SaveLineItemsActivity.this, "", width_empty_Px, padding_Dp);        // empty space added in row after the spinner

      // Blank sub-header cell that sits over the spacer and keeps the Calc header roughly above
      // the calc field.
      UIUtils.addListTextItem(rowSubHeader, SaveLineItemsActivity.this, "", sub_width_Px, padding_Dp);       // blank cell used to align subHeader items

    //------------Calc field added-------------------
     View viewControlSubHeadCalc = UIUtils.addListTextItem(rowSubHeader, SaveLineItemsActivity.this, "Calc", head_width_Px, padding_Dp);
     ( (TextView)viewControlSubHeadCalc).setTextColor(Color.BLACK);
      int cal_width = 80;
       int cal_width_Px = Utils.convertDpeqvPix (SaveLineItemsActivity.this, cal_width);
       // Calc field, child 2 of the input row, read by updateLineItems and filled from the stored
       // value.
       EditText etCalValue = UIUtils.addEditTextToListVer2(rowData, SaveLineItemsActivity.this, "Calc", cal_width_Px);        // Calc textField added
       etCalValue.setTextColor(Color.BLACK);
       etCalValue.setBackgroundResource(R.drawable.edit_bar_placeholder);
       String calVal = item.get_att_value();
       // Starts from the stored calc value; updateLineItems saves whatever the field holds when
       // Save is pressed.
       etCalValue.setText(calVal);
//---------------------------------------------------------------------------

    UIUtils.addListTextItem(rowData, SaveLineItemsActivity.this, "", width_empty_Px, padding_Dp);

    //------------------ Qty Header added  ------------------------------

     View viewControlSubHeadQtyH = UIUtils.addListTextItem(rowSubHeader, SaveLineItemsActivity.this, "Qty", head_width_Px, padding_Dp);
     (  (TextView)viewControlSubHeadQtyH ).setTextColor(Color.BLACK);
    //--------------------------------------------------------------


    int space_Dp = 10;
    // Together with the spacer just above, this puts the quantity field at child 5 of the input
    // row.
    int space_Px = Utils.convertDpeqvPix(SaveLineItemsActivity.this, space_Dp);
    UIUtils.addListTextItem(rowData, SaveLineItemsActivity.this, "", space_Px, padding_Dp);

    // Quantity field, child 5 of the input row, read by updateLineItems; its touch handling goes
    // to this activity's onTouch.
    EditText saveEtQty = UIUtils.addEditTextToListVer2(rowData, SaveLineItemsActivity.this, "Qty", cal_width_Px);
    saveEtQty.setTextColor(Color.BLACK);
    String qtyVal = item.get_attQty();
    saveEtQty.setText(qtyVal);
    saveEtQty.setTextSize(12);
    etCalValue.setTextSize(12);
    saveEtQty.setBackgroundResource(R.drawable.edit_bar_placeholder);
    // this is used to show the numeric key pad with the '.' character
    saveEtQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    // setting the touch listener for edit text
    saveEtQty.setOnTouchListener(this);

    // Touching the calc field opens the calculator popup instead of the keyboard; returning true
    // consumes the touch.
    etCalValue.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        StringBuilder currentCalc = new StringBuilder();
        // Any popup left from an earlier touch is closed and dropped first, so only one calculator
        // is open at a time.
        if (cPop != null)
            {  cPop.dismiss();
               cPop.cancel();
               cPop = null;
            }
        currentCalc.append(etCalValue.getText().toString());
         // The popup gets the current calc text, both fields of this row and the area id, so it
         // can write its result back into this item's inputs.
         cPop = new CalculatorPopup(SaveLineItemsActivity.this, currentCalc, etCalValue,saveEtQty,getAreaId());
         WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
         lp.copyFrom(cPop.getWindow().getAttributes());
         lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
         lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        cPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cPop.getWindow().setAttributes(lp);
        cPop.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With both outside touches and Back disabled, the popup can only be closed from its own
        // controls.
        cPop.setCanceledOnTouchOutside(false);    //--- do nothing when touched outside the dialog
        cPop.setCancelable(false);     //--- disable back button on dialog
        cPop.show();
        return true;
            }
        });



    //----------------------------------------------------------------------------
    int note_Dp = 80;
    int note_Px = Utils.convertDpeqvPix(SaveLineItemsActivity.this, note_Dp);

      // Notes header over the spacer and image added to the input row below.
      UIUtils.addListTextItem(rowSubHeader, SaveLineItemsActivity.this, "Notes", note_Px, padding_Dp).setTextColor(Color.BLACK);
     int image_width_Dp = 15;
     int image_width_Px = Utils.convertDpeqvPix (SaveLineItemsActivity.this, image_width_Dp);

      UIUtils.addListTextItem(rowData, SaveLineItemsActivity.this, "",image_width_Px, padding_Dp);
      // The image is created with the item's raw note and the label "Notes"; ImageView_OnClick
      // passes the image's tag on to NotesPopup.
      ImageView img = UIUtils.addImageViewToList(rowData, SaveLineItemsActivity.this, item.get_item_note(), "Notes");
      // Added at the same index as the item's checkbox and input row, which ImageView_OnClick
      // relies on to find the guid.
      imageView().add(img);

      img.setOnClickListener(ImageView_OnClick);
    //----------------------------------------------------------------




    UIUtils.addTableRow(lnLayout,rowBtn);
    // Adding sub-header before data puts the column headings directly above their input fields.
    UIUtils.addTableRow(lnLayout,rowSubHeader);
    UIUtils.addTableRow(lnLayout,rowData);

    // Both rows stay hidden until the item's checkbox is ticked; CheckBox_OnChange toggles them.
    rowData.setVisibility(View.GONE); // hiding sub rows
    rowSubHeader.setVisibility(View.GONE); // hiding sub rows


    return rowBtn;
     }
//----------------------------------------
     private void showinfoDialog()
    {
        // Bottom sheet style dialog with the info layout, full width and sliding in with the
        // dialog animation style.
        final Dialog dialog = new Dialog(SaveLineItemsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lineactivityinfo);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
//-----------------------------------------------

    public ArrayList<ImageView> imageView()
    {  if(alImageView == null)
      { alImageView = new ArrayList<ImageView>();}
      return alImageView;
    }



 /**
  * Works out which item's note image was clicked by its index in imageView(), then takes the guid
  * from the input row at the same index.
  */
 private OnClickListener ImageView_OnClick = new OnClickListener()
 { @Override
   public void onClick(View v)
  {  int indexV = 0;
    // Images are matched by identity, so the index only lines up while imageView() and
    // tableRowsItemsInput() were filled together by addSavedItemsRow.
    for(ImageView Item: imageView() )
    {  if(  v == Item )
       { String dataGuidTx = tableRowsItemsInput().get(indexV).getTag().toString();
         String noteTx = Item.getTag().toString();
         // Opens the note editor in "Edit" mode with the item guid and the image's tag as the
         // current note.
         new NotesPopup(SaveLineItemsActivity.this, dataGuidTx,Item.getTag().toString(),"Edit").show();
       }
      // The counter rises for every image, matched or not, so it stays equal to the list position.
      indexV = indexV +1;
    }
  }
 };
//------------------------------------------


//---------------- spinner data added  ----------

 SpinnerAdapter<Spinner> franchiseListPopUp(Spinner tv)
 { _spinPop = new  SpinnerAdapter<Spinner>(SaveLineItemsActivity.this, tv,getItemsType());
   // Each call builds a fresh popup over the given spinner from getItemsType and keeps it in
   // _spinPop.
   return _spinPop;
 }

	/**
	 * Builds the activity code options for the spinner, with a blank first
	 * entry.
	 *
	 * @return String[] containing the possible options of for the itemTypes
	 */
	private String[] getItemsType()
  {
	 // Uses the cached types, so the spinner options and the preselection loop in addSavedItemsRow
	 // read the same list in the same order.
	 final ArrayList<ActivityTypes> alAct  = loadActivityTypes();
	 String[] strArr = null;
	 // With no types, the spinner gets a single "Select" option and no blank entry.
	 if (alAct == null || alAct.size() == 0)
	 {
		String[] tempArr = { "Select" };
		return tempArr;
	 }

	 // One slot more than the types for the blank entry; for example, types A and B give {"", "A",
	 // "B"}.
	 strArr = new String[alAct.size() + 1];
	 int i = 1;
	 strArr[0] = "";
	 for (ActivityTypes _activityTypes : alAct)
	 {
		strArr[i] = _activityTypes.get_actCd();
		i++;
	 }
	 return strArr;
  }
//------------------------------

 private ArrayList<ActivityTypes> loadActivityTypes()
 {  if(_alItemTypes == null || _alItemTypes.size() == 0)
    { _alItemTypes = GenericDAO.getActivityTypes();}
   // The list is cached after the first non-empty load; a null or empty result makes the next call
   // query GenericDAO again.
   return _alItemTypes;
 }


//---------------check box list --------

 private ArrayList<CheckBox> checkBoxes()
 {  if(alCheckBoxes == null)
    {  alCheckBoxes = new ArrayList<CheckBox>();}
    // Ordered as the items were built; index i matches tableRowsItemsInput() and
    // tableRowsSubHeader().
    return alCheckBoxes;
 }


    /**
     * Holds the header rows returned by addSavedItemsRow; buildSavedItemsList clears and refills
     * it.
     */
    private ArrayList<TableRow> tableRows()
  {  if(alTableRow == null)
     {  alTableRow = new ArrayList<TableRow>();}
     return alTableRow;
  }

    //-------------------------------------

     private ArrayList<TableRow> tableRowsItemsInput()
    {  if(alTableRowDataInput == null)
    {  alTableRowDataInput = new ArrayList<TableRow>();}
       // Input rows tagged with item guids, at the same index as each item's checkbox.
       return alTableRowDataInput;
    }

   //---------- Check box change listener ---------------

  private OnClickListener CheckBox_OnChange = new OnClickListener() {
    // On any checkbox click every box is rechecked, and the input and sub-header rows at the same
    // index are shown for ticked boxes and hidden for the rest.
    @Override
    public void onClick(View v)
     {
      // The index advances once per checkbox so it always names the matching rows in the parallel
      // lists.
      int i = 0;
      for (CheckBox chkBx : checkBoxes())
         { if (chkBx.isChecked()) // if checked mark
              {
                TableRow tbRowDataLa =  tableRowsItemsInput().get(i);
                TableRow tbRowData =  tableRowsSubHeader().get(i);


                if (tbRowDataLa != null)
                    {  tbRowDataLa.setVisibility(View.VISIBLE);
                       tbRowData.setVisibility(View.VISIBLE);
                   }
                   }
             else {  TableRow tbRowDataLa = tableRowsItemsInput().get(i);
                     TableRow tbRowData = tableRowsSubHeader().get(i);

                     if (tbRowDataLa != null)
                         {  tbRowDataLa.setVisibility(View.GONE);
                            tbRowData.setVisibility(View.GONE);
                   }
                   }
                    i = i + 1;
                  }

         }
  };


 /**
  * On finger lift the touched spinner gets the custom popup; returning true for every action keeps
  * the spinner's own dropdown from opening.
  */
 private OnTouchListener Spinner_OnTouch = new  View.OnTouchListener()
 {   @Override
     public boolean onTouch(View arg0, MotionEvent event)
     {
         if (event.getAction() == MotionEvent.ACTION_UP)
          { Spinner sp = (Spinner) arg0;
            franchiseListPopUp(sp).setSpinnerProperties();
            franchiseListPopUp(sp).show();
          }
         return true;
      }
 };

 private OnClickListener Image_OnClick = new OnClickListener()
 {   @Override
     public void onClick(View arg0)
     {
        // Both the back image button and the add image open the navigation drawer rather than
        // leaving the screen.
        if(arg0 == _btnBack)
         { mDrawerLayout.openDrawer(mDrawerList); }
        else if (arg0 == ivaddlineitem)
         { mDrawerLayout.openDrawer(mDrawerList); }
     }
 };

 /**
  * Binds the list container, buttons and images from the layout and attaches their listeners;
  * onCreate calls it before any rows are built.
  */
 private void initialize()
 {  lnSavedItems = (LinearLayout) findViewById(R.id.LnLayoutSavedItems);
    _BtnEditSavedItems = (Button) findViewById(R.id.BtnEditSavedItems);
    // Edit saves the checked items, then reloads the area's items from the database and rebuilds
    // the list, the same steps as the save menu action.
    _BtnEditSavedItems.setOnClickListener(new View.OnClickListener() {
       @Override
        public void onClick(View view) {
         updateLineItems();
         // Clearing first means an empty reload leaves the list blank.
         lnSavedItems.removeAllViews();
         _alLineItems = GenericDAO.getLineItems(getAreaId());
         if (_alLineItems != null && _alLineItems.size() > 0)
             {
                 buildSavedItemsList(lnSavedItems, _alLineItems);
             }
         }
      });


     _BtnRemoveSavedItems = (Button) findViewById(R.id.BtnRemoveSavedItems);
     // Remove soft-deletes the checked items and refreshes the list.
     _BtnRemoveSavedItems.setOnClickListener(new View.OnClickListener() {
      @Override
       public void onClick(View view) {
        removeLineItems();

      }
    });

    _btnBack = (ImageButton)findViewById(R.id.BtnBack);
    ivaddlineitem = (ImageView)findViewById(R.id.add);
    tldefault = (TableLayout)findViewById(R.id.trdefault);
    // Hidden until a load or a removal finds no items.
    tldefault.setVisibility(View.GONE);
    _btnBack.setOnClickListener(Image_OnClick);
    ivaddlineitem.setOnClickListener(Image_OnClick);


   // Info icon that opens the bottom info dialog.
   ImageView imgInfo = (ImageView)findViewById(R.id.imageView49);

   imgInfo.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      showinfoDialog();

    }
  });
 }

  private void setAreaId(String areaId)
  { _areaId = areaId; }

  private String getAreaId()
  { return _areaId; }
  //---------------------------------------------
  private void removeLineItems()
{
    // Guids come from the tags of the ticked checkboxes.
    ArrayList<String> lineItemsIds = getSelectedLineItemIds();
    // With nothing ticked the user gets a message and the database is left alone.
    if (lineItemsIds == null || lineItemsIds.size() == 0)
       {  Utils.showSuccessMessage(SaveLineItemsActivity.this,
                "No item is selected");
           return;
      } //---------- if no line item is selected, the message will be shown

    // removing each selected line item
    for (String guid_tx : lineItemsIds) {
        // One update per selected guid; each also touches the loss timestamp.
        removeLineItems(guid_tx);
    }
     // fetching items

    _alLineItems = GenericDAO.getLineItems(getAreaId());

            // The list is rebuilt from the fresh query, so removed items, which are now inactive,
            // drop out; if none are left the placeholder table is shown.
            lnSavedItems.removeAllViews();
            if (_alLineItems != null && _alLineItems.size() > 0)
              {  buildSavedItemsList(lnSavedItems, _alLineItems);
              }
          else {   tldefault.setVisibility(TableLayout.VISIBLE);
               }
        }
//-----------------------------------------------
  protected void removeLineItems(String strGuid)
  {
    // The loss timestamp of CachedInfo._lossId is touched for every removed item; the guid goes in
    // as a bound argument.
    Utils.updateLossTimeStamp(CachedInfo._lossId);
    // soft delete: the row is only marked inactive and dirty
       DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE LINE_ITEM SET ACTIVE='0',DIRTY=1 WHERE GUID_TX=?", strGuid);

  }
//-----------------------------------------------

//----------- fetch the checked items
  private ArrayList<String> getSelectedLineItemIds() {
    // A new list on each call; empty when no checkbox is ticked.
    ArrayList<String> alSelectedItems = new ArrayList<String>();

    for (CheckBox cBox : checkBoxes()) {
        if (cBox.isChecked()) // if checked mark
       {
            // The checkbox tag holds the item guid set when the row was built.
            alSelectedItems.add(cBox.getTag().toString());
        }
    } // adding the guid to Arraylist from the checkbox tags

    return alSelectedItems;  // returning Arraylist of guid_tx
}

 /**
  * For each ticked checkbox, reads the spinner, calc and quantity from the input row at the same
  * index and updates that item's row in LINE_ITEM, marking it dirty and touching the loss
  * timestamp, then shows one summary message.
  */
 private void updateLineItems() {

    // Stays false when no box is ticked, which picks the "None selected" message.
    boolean cBoxMarks = false;   // used to find select any checkbox marked

    StringBuilder sbSQl;

    int i = 0;
    for (CheckBox chkBx : checkBoxes()) {
        if (chkBx.isChecked()) {
            cBoxMarks = true;
            GenericDAO.getLineItem(chkBx.getTag().toString());

            // The index is the checkbox's position, which equals the position of its input row.
            TableRow tbRowDataLa = tableRowsItemsInput().get(i);

            // The row is also made visible, so saved items stay expanded while the message shows.
            if (tbRowDataLa != null)
               {  tbRowDataLa.setVisibility(View.VISIBLE);


                  // Child positions follow the cell order in addSavedItemsRow: 0 spinner, 1
                  // spacer, 2 calc, 3 and 4 spacers, 5 quantity; adding or removing a cell there
                  // shifts these.
                  Spinner spin = (Spinner) tbRowDataLa.getChildAt(0);
                  EditText etText = (EditText)  tbRowDataLa.getChildAt(2);
                  EditText etQty = (EditText)  tbRowDataLa.getChildAt(5);

                  // If the blank first option is selected, the empty string is saved as the
                  // activity code.
                  String actCd = spin.getSelectedItem().toString();
                  String attVal = etText.getText().toString();
                  String attQty = etQty.getText().toString();

                  // single quotes are doubled so the values stay inside their SQL literals
                  sbSQl = new StringBuilder();
                  sbSQl.append("UPDATE LINE_ITEM SET ACT_CD = '");
                  sbSQl.append(actCd.replace("'", "''"));
                  sbSQl.append("',  ATT_VALUE = '");
                  sbSQl.append(attVal.replace("'", "''"));
                  sbSQl.append("',ATT_QTY='");
                  sbSQl.append(attQty.replace("'", "''"));
                  // Only the guid is bound as an argument; the other values are placed in the SQL
                  // text.
                  sbSQl.append("',DIRTY=1 WHERE GUID_TX = ?");

                  DBInitializer.getDbHelper().tryExecuteWithArgs(
                        sbSQl.toString(), chkBx.getTag().toString());
                  // Touched once per updated item.
                  Utils.updateLossTimeStamp(CachedInfo._lossId);

            }


        }
        // Advances for every checkbox, ticked or not, to keep index i in step with the row lists.
        i++;
    }
    // Unticked boxes are skipped without a message; the single message reflects whether any box
    // was ticked.
    if (cBoxMarks == false) {
        Utils.showSuccessMessage(SaveLineItemsActivity.this,
                "None selected");

    } else {
        Utils.showSuccessMessage(SaveLineItemsActivity.this,
                "Selected items has been updated successfully");
    }

}
  //-----------------------------------------------


//----------------------------------------------
    class LoadingSavedItems extends AsyncTask<String, Integer, String>
   { ProgressScreenDialog _psDialog = null;
     /**
      * Activity used to post the UI work in onPostExecute.
      */
     Activity _parent;
     LoadingSavedItems(Activity parent)
     {        _parent = parent;     }
        /**
         * Shows the loading dialog on the UI thread before the query starts.
         */
        @Override
        public void onPreExecute()
      { _psDialog = new ProgressScreenDialog(SaveLineItemsActivity.this, "Loading");
        _psDialog.show();
       }

        @Override
        protected String doInBackground(String... params)
      {
        // Runs off the UI thread and writes straight into the activity's _alLineItems, which
        // onPostExecute then reads.
        _alLineItems = GenericDAO.getLineItems(getAreaId());
        return "";
      }

        @Override
        public void onPostExecute(final String result)
      {  _psDialog.dismiss();
        // onPostExecute already runs on the UI thread, so the runnable is posted to it and builds
        // the rows there.
        _parent.runOnUiThread(new Runnable()
      {   @Override
            public void run()
        {     // Load the area items on screen.
              // A null or empty result shows the placeholder table and builds no rows.
              if(_alLineItems!=null && _alLineItems.size()>0)
                 {   buildSavedItemsList(lnSavedItems,_alLineItems);}
              else
                { tldefault.setVisibility(TableLayout.VISIBLE);    }

         }
       });
   }
 }

//-------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       if (keyCode == KeyEvent.KEYCODE_BACK)
       { goBack(); return true; }
        // Back opens the area selection screen with the current area id instead of only
        // finishing; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void goBack()
    {  Intent i = new Intent(SaveLineItemsActivity.this,LineItemsAreaSelectActivity.class);
       // The current area id is passed so the area selection screen can keep it.
       i.putExtra("areaId", getAreaId());
       startActivity(i);
       SaveLineItemsActivity.this.finish();
    }
//-----------------------------------------
    @Override
    public boolean onTouch(View v, MotionEvent event)
    { if (event.getAction() == MotionEvent.ACTION_DOWN)
         { EditText editText = (EditText) v;
          // Tag "0" opens the keypad with the extra "1" argument; any other tag, or no tag, uses
          // the two-argument keypad.
          if (editText.getTag() != null)
            { if ("0".equalsIgnoreCase(editText.getTag().toString()))
                   {
                    NumericCalculator numKeyyyPad = new NumericCalculator(SaveLineItemsActivity.this,
                            editText, "1");
                     getWindow();
                     numKeyyyPad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     numKeyyyPad.show();
                    }
            else
                   { NumericCalculator numKeyyyPad = new NumericCalculator(SaveLineItemsActivity.this, editText);
                     getWindow();
                     numKeyyyPad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     numKeyyyPad.show();
                   }
           }
          else
             {  NumericCalculator numKeyyyPad = new NumericCalculator(SaveLineItemsActivity.this,
                editText);
                getWindow();
                numKeyyyPad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                numKeyyyPad.show();
            }
        }

        // Returning false leaves the touch to the field's default handling as well.
        return false;
    }
   //-------------------------------------------



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawermenu6, menu);
        // Inflates the drawer menu that holds the delete, web search and save actions handled
        // below.
        return super.onCreateOptionsMenu(menu);
    }



    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { // the web search action is always hidden
        mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_websearch).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // The action bar home/up action should open or close the drawer.
         // ActionBarDrawerToggle will take care of this.
         if (mDrawerToggle.onOptionsItemSelected(item)) {
           // Touches on the home or up control are taken by the toggle, which opens or closes the
           // drawer.
           return true;
         } // Handle action buttons
         switch (item.getItemId())
        {
           // Same path as the Remove button.
           case R.id.action_delete: {   //--- remove the selected entries
                removeLineItems();
                return true;
           }
           case R.id.action_websearch:
           {  Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                // Web search is started only if an app on the device handles it; otherwise a toast
                // is shown.
                if (intent.resolveActivity(getPackageManager()) != null)
               {  startActivity(intent); }
                 else
               {   String notification = "Not available";
                    Toast.makeText(this, notification, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.action_save:
              {
                //-- save the modified entries

                updateLineItems();
                // Same reload and rebuild steps as the Edit button.
                lnSavedItems.removeAllViews();
                _alLineItems = GenericDAO.getLineItems(getAreaId());
                    if (_alLineItems != null && _alLineItems.size() > 0)
                    {  buildSavedItemsList(lnSavedItems, _alLineItems);
                    }

                // refetch the data and show it here
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
      }

      /* The click listener for ListView in the navigation drawer */
     private class DrawerItemClickListener implements ListView.OnItemClickListener
    { @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
      {
        handleDrawerEvent(position);

        // The drawer is closed after the item is handled, even when the activity has already been
        // finished.
        mDrawerLayout.closeDrawer(mDrawerList);   //---- closing drawer onItemselect completed
       }
     }


   private void handleDrawerEvent(int position)
   {
       // Position 4 is "Saved Items" in drawerListActions, the screen already shown, so it does
       // nothing; every other position opens LineItemsActivity.
       if (position != 4) // position for saved items activity
          { Intent iROOM = new Intent(SaveLineItemsActivity.this, LineItemsActivity.class);
            // The drawer label itself, such as "Macro" or "Back", is passed as the item type along
            // with the area id.
            String selectedItem = drawerListActions[position];

            iROOM.putExtra("itemType", selectedItem);
            iROOM.putExtra("areaId",getAreaId());
            startActivity(iROOM);
            SaveLineItemsActivity.this.finish();
            // Runs after finish(); goBack is called only when getItemType returns "Back".
            loadItems();
           }
    }

  private void loadItems()
    { if ("Back".equalsIgnoreCase(getItemType()))
           { goBack(); }
    }

    /**
     * Returns "Worksheet" when no item type is stored, and stores that default in _itemType.
     */
    private String getItemType() {
        if (StringUtil.isEmpty(_itemType))
            _itemType = "Worksheet";
        return _itemType;
    }



}
