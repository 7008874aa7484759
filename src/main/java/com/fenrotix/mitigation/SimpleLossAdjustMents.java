/*
 * Shows the saved loss's simple adjustments as pairs of rows: a header row with a checkbox and
 * title, and a data row with editable values. It saves them back to the LOSS_ADJUSTMENT and
 * LOSS_ADJUSTMENT_DETAILS tables. onResume rebuilds every row from GenericDAO. The save button
 * walks the checkboxes, the adjustment ids in _alAdIdNbs and the data rows together by index, so
 * the three lists must stay in step. Predefined values show as underlined links edited in
 * ShowAdjustmentPopup, which only changes the on-screen text. The new value reaches the database
 * only when the save button is pressed.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SimpleLossAdjustment;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.NumericCalculator;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class SimpleLossAdjustMents extends Activity implements OnTouchListener  {

	private ImageButton _btnAdjustSave;
	/**
	 * One checkbox per adjustment group, in the same order as _alAdIdNbs and altableRowsData;
	 * saving pairs them by index.
	 */
	private ArrayList<CheckBox> alChkBoxLAdjust;
	private ArrayList<EditText> alEditTextLAdjust;
	private ArrayList<TableRow> altableRowsData;	
	/**
	 * Distinct adjustment ids, one per header/data row pair, rebuilt on each
	 * addAdjustmentToTableRows call.
	 */
	private ArrayList<String> _alAdIdNbs;
	private ArrayList<TableRow> alTableRowTitle;
	private int i = 0;
	private LinearLayout _tl3;
	
	/**
	 * Names must match the stored adjustment type text exactly, because getNoOfColumns calls
	 * valueOf on it.
	 */
	private enum ADJTYPE {
		PERCENT, LUMSUM, RATE, FIXED, RATETYPE,TAX
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplelossadjustment);
		UIUtils.setActivityBackground(this);
		initialize();
		_btnAdjustSave.setOnClickListener(Button_OnClick);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Empties the checkbox and edit-text lists before the rebuild, so returning to the screen
		// does not append duplicates.
		clearAllList();
		addAdjustmentToTableRows();	
	}

	private  OnClickListener Button_OnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveLossAdjustmentsDetails();
		}
	};

	/**
	 * For group k, takes checkbox k, id k and data row k, reads every tagged value in that row,
	 * and passes them to createRow. The success message is shown even if a detail insert failed,
	 * because those failures are only printed.
	 */
	private void saveLossAdjustmentsDetails() {
		int iChkIdx = 0;
		for (CheckBox chkBox : checkBoxesLossAdjust()) {
			ArrayList<String> alValue = new ArrayList<String>();
			ArrayList<String> alParamId = new ArrayList<String>();
			
			String adjId = _alAdIdNbs.get(iChkIdx);
			// Gathers values and their param GUID tags in two parallel lists, so value n always
			// belongs to param n.
			if(tableRowsAdjData()!=null){
				TableRow tr = tableRowsAdjData().get(iChkIdx);
				int count = tr.getChildCount();
				for(int i =0;i< count;i++) {
					View v = tr.getChildAt(i);
					// EditText is tested before TextView because it is a TextView subclass;
					// otherwise it would fall into the link branch.
					if (v instanceof EditText) {
						EditText valueET = (EditText) v;
						String value = valueET.getText().toString();
						String paramId = valueET.getTag().toString();
						alValue.add(value);
						alParamId.add(paramId);
					} else if (v instanceof CheckBox) {
						
					} else if (v instanceof TextView) {
						try {
							TextView valueLink = (TextView) v;
							// Only tagged TextViews are kept; the value links get their param GUID
							// as tag when built, while the caption labels get none there.
							if(valueLink.getTag()!=null){
								String value = valueLink.getText().toString();
								String paramId = valueLink.getTag().toString();
								alValue.add(value);
								alParamId.add(paramId);
							}
						}catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
			createRow(alValue, alParamId, adjId, chkBox.isChecked());
			iChkIdx++;
		}
		Utils.showSuccessMessage(this, "Adjustments saved successfully");
	}

	/**
	 * Checked: saves with ACTIVE "1". Unchecked and previously saved: saves again with ACTIVE "0",
	 * which deactivates it. Unchecked and never saved: writes nothing.
	 */
	private void createRow(ArrayList<String> alValue, ArrayList<String> paramId,
			String adjId, boolean isSelected) {
		if (isSelected)
			saveInLossAdjustmentDetails(alValue, paramId, adjId, "1");
		else {
			boolean isSaved = isAdjusmentSaved(adjId);
			if (!isSaved)
				return;
			saveInLossAdjustmentDetails(alValue, paramId, adjId, "0");
		}
	}
	
	/**
	 * Writes the header row for one adjustment and returns its GUID. The detail rows store that
	 * GUID as their parent.
	 */
	private String insertIntoSimpleLossAdjust(String adjId, String activeFlag) {
		Loss _loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		// Reuses the GUID already stored for this adjustment, so repeated saves keep the same GUID
		// and the detail rows stay linked to it. A new GUID is made only the first time.
		String guIdForSimpleLossAdjustment = GenericDAO.getSimpleLossAdjustmentGuId(adjId);
        
		if(StringUtil.isEmpty(guIdForSimpleLossAdjustment)){
			guIdForSimpleLossAdjustment = StringUtil.getGuid();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT OR REPLACE INTO LOSS_ADJUSTMENT(")
		.append("LOSS_ADJ_ID_NB,ADJ_ID_NB,LOSS_ID_NB,VALUE_DC,CREATION_DT,CREATION_USER_ID,GUID_TX,RATE_DC,PARENT_ID_TX,ACTIVE)")
		.append(" VALUES(?,?,?,?,?,?,?,?,?,?)");
		
		// The ten values follow the column order above. The current time in milliseconds is the
		// LOSS_ADJ_ID_NB, VALUE_DC is empty, RATE_DC is "0.0", and PARENT_ID_TX is the LOSSID key
		// value.
		String[] params = new String[] { ""+Calendar.getInstance().getTimeInMillis(), adjId, _loss.get_loss_id_nb(),"",
				StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id,guIdForSimpleLossAdjustment,"0.0",Utils.getKeyValue("LOSSID"),activeFlag};
		
		DBInitializer.getDbHelper().insertWithArgs(sb.toString(), params);
		
		return guIdForSimpleLossAdjustment;	
	}

	/**
	 * Writes the header first and then one detail row for each collected value. An exception from
	 * the header insert is not caught here, so it stops the save.
	 */
	private void saveInLossAdjustmentDetails(ArrayList<String> alValue,
			ArrayList<String> alParamId, String adjId, String activeFlag) {
		
	   String lossAdjGuId = insertIntoSimpleLossAdjust(adjId,activeFlag);
	   if(StringUtil.isEmpty(lossAdjGuId))
		   return;
	    
		Loss _loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

		int i = 0;
		for(String value:alValue){
			
	    // Looks up any existing detail GUID by loss, adjustment, header GUID and param. A re-save
	    // then writes to the same GUID instead of making a new one.
	    String simpleLossAdjustmentDetailsGuId = GenericDAO.getAdjustmentDetailsGuid(_loss.get_loss_id_nb(), adjId, lossAdjGuId, alParamId.get(i));
	    if(StringUtil.isEmpty(simpleLossAdjustmentDetailsGuId)){
	    	simpleLossAdjustmentDetailsGuId = StringUtil.getGuid();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT OR REPLACE INTO LOSS_ADJUSTMENT_DETAILS(")
		.append("LOSS_GUID,ADJ_ID_NB,PARAM_ID_TX,PARENT_ID_TX,VALUE_DC,GUID_TX,ACTIVE,CREATION_DT,UPDATE_DT,CREATION_USER_ID,UPDATE_USER_ID)")
		.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?)");
		
		String[] params = new String[] { Utils.getKeyValue("LOSSID"), adjId, alParamId.get(i), lossAdjGuId,value,simpleLossAdjustmentDetailsGuId,activeFlag,
				StringUtil.getUTCTime2(), StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_id};
		
		// Each detail insert is caught on its own, so one failing param does not skip the rest of
		// the values.
		try {
			DBInitializer.getDbHelper().insertWithArgs(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
			// Index into alParamId. This relies on alValue and alParamId having been filled in
			// pairs.
			i++;
		}
	}

	private void clearAllList() {
		checkBoxesLossAdjust().clear();
		editTextLossAdjustValue().clear();
	}

	private ArrayList<SimpleLossAdjustment> loadSimpleLossAdjustMents(){
		ArrayList<SimpleLossAdjustment> alSimpleLossAdj = GenericDAO.getSimpleLossAdjustments();
		return alSimpleLossAdj;
	}

	/**
	 * Maps the type to a column count used for cell sizing; for example, RATE gives 4 and RATETYPE
	 * gives 8. TAX has no case and keeps the default 2. An unknown type string makes valueOf
	 * throw, which ends the row build in the caller's catch.
	 */
	private int getNoOfColumns(String adjType) {
		int noOfColumns = 2; // default
		switch (ADJTYPE.valueOf(adjType)) {
		case LUMSUM:
			noOfColumns = 2;
			break;
		case PERCENT:
			noOfColumns = 2;
			break;
		case RATE: // e.g, 50 $ square
			noOfColumns = 4;
			break;
		case FIXED:
			noOfColumns = 2;
			break;
		case RATETYPE: // e.g., per month 2 $, stacked e.g., 30 sq, value 30
			noOfColumns = 8;
			break;
		}
		return noOfColumns;
	}

	private boolean isAdjusmentSaved(String adjId) {
		return GenericDAO.isSimpleAdjustmentsSaved(adjId);
	}

	/**
	 * Builds the rows from the adjustment list, starting a new header/data pair each time the id
	 * changes from the previous item. The list must therefore be grouped by id: the same id
	 * appearing again later would get a second group. The parameter items of a group are all
	 * appended to its single data row.
	 */
	private void addAdjustmentToTableRows() {
		try {
			_tl3 = (LinearLayout) findViewById(R.id.tablayuoutdehulistrecs);
			_tl3.removeAllViews();
			_tl3.setVisibility(View.VISIBLE);
			clearAllTableRowsData();
			ArrayList<SimpleLossAdjustment> alSimpleAdjustMents = loadSimpleLossAdjustMents();
			TableRow tlHeader = null;
			TableRow tl = null;
			// Display width minus 50 pixels; header titles take a further 120 off to leave room
			// for the checkbox.
			int tableRowWidth = UIUtils.getDisplayMetrics(this).widthPixels - 50;
			if (alSimpleAdjustMents != null) {
				_alAdIdNbs = new ArrayList<String>();
				int index = 0;
				String adjIdPrev = null;
				
				for (SimpleLossAdjustment _simpleLossAdjs:alSimpleAdjustMents) {
					int noOfColumns = getNoOfColumns(_simpleLossAdjs.get_adjTy());
					// The first item always opens a group. The id comparison below then matches,
					// so no second pair is made for it.
					if (index == 0) {
						_alAdIdNbs.add(_simpleLossAdjs.get_adjIdNb());
						adjIdPrev = _simpleLossAdjs.get_adjIdNb();
						tlHeader = new TableRow(this);
						tl = new TableRow(this);
						tableRowsTitle().add(tlHeader);
						tableRowsAdjData().add(tl);
						UIUtils.setTableRowLayout(tl);
						CheckBox checkBox = UIUtils.addCheckBoxToList(tlHeader, this, "", StringUtil.toString(0 + i), 50, 1);
						// Pre-checks the box when the adjustment already has a saved row, so
						// unchecking it later leads to the deactivating save.
						if (isAdjusmentSaved(_simpleLossAdjs.get_adjIdNb()))
							checkBox.setChecked(true);
						checkBoxesLossAdjust().add(checkBox);
						UIUtils.addListTextTitle(tlHeader, this, alSimpleAdjustMents.get(index).get_adjName() + " ("
								+ alSimpleAdjustMents.get(index).get_adjDesc()
								+ " )", tableRowWidth - 120, 1);
					}
					if (!adjIdPrev.equalsIgnoreCase(_simpleLossAdjs.get_adjIdNb())) {
						_alAdIdNbs.add(_simpleLossAdjs.get_adjIdNb());
						adjIdPrev = _simpleLossAdjs.get_adjIdNb();
						tlHeader = new TableRow(this);
						tl = new TableRow(this);
						tableRowsTitle().add(tlHeader);
						tableRowsAdjData().add(tl);
						UIUtils.setTableRowLayout(tl);
						CheckBox rdoBox = UIUtils.addCheckBoxToList(tlHeader, this, "",
								StringUtil.toString(0 + i), 50, 1);
						if (isAdjusmentSaved(_simpleLossAdjs.get_adjIdNb()))
							rdoBox.setChecked(true);
						checkBoxesLossAdjust().add(rdoBox);
						UIUtils.addListTextTitle(tlHeader, this, alSimpleAdjustMents.get(index).get_adjName()
								+ " ("	+ alSimpleAdjustMents.get(index).get_adjDesc()
								+ " )", tableRowWidth - 120, 1);
					}

					tlHeader.setBackgroundResource(R.drawable.table_row_title_trans);
					// Predefined params become a caption, then an underlined value link, then
					// optional trailing text. The captions "Fixed" and "Each Additional" show "$"
					// and "RATE" shows "@  $"; any other caption is shown as written.
					if (_simpleLossAdjs.isPredefined()) {
						if ("Fixed".equalsIgnoreCase(_simpleLossAdjs.get_adjCaption())) { //show $
							UIUtils.addListTextItem(tl, this, "$", 10, 1);
						} else if ("Each Additional".equalsIgnoreCase(_simpleLossAdjs.get_adjCaption())) { //show $
							UIUtils.addListTextItem(tl, this, "$", 10, 1);
						} else if ("RATE".equalsIgnoreCase(_simpleLossAdjs.get_adjCaption())) { //show @  $
							UIUtils.addListTextItem(tl, this, "@  $", 50, 1);
						}else{
							UIUtils.addListTextItem(tl, this, _simpleLossAdjs.get_adjCaption(), tableRowWidth, noOfColumns);
						}
						
						TextView valueLink = UIUtils.addListTextItem(tl, this, _simpleLossAdjs.get_adjValue(),
								tableRowWidth, noOfColumns);
          
						if ("Each Additional".equalsIgnoreCase(_simpleLossAdjs.get_adjCaption())) { //add 'for' after the value
							UIUtils.addListTextItem(tl, this, "for", (tableRowWidth-80), noOfColumns);				
						}
						
						valueLink.setTextAppearance(this, R.style.tableheaderequipforfitem);
						SpannableString content = new SpannableString(_simpleLossAdjs.get_adjValue());
						content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
						valueLink.setText(content);
						// The tag carries the param GUID, which saveLossAdjustmentsDetails uses as
						// PARAM_ID_TX.
						valueLink.setTag(_simpleLossAdjs.get_paramsGuId());		
						valueLink.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View view) {
								// Uses the parent activity as the dialog context, because this
								// activity runs inside a parent activity.
								Activity parentAct = getParent();
								String val = StringUtil.toString(valueLink.getText());
								ShowAdjustmentPopup popUp = new ShowAdjustmentPopup(parentAct,valueLink,val);					
								popUp.show();
							}
						});
						
						if("For".equalsIgnoreCase(_simpleLossAdjs.get_adjCaption())){
							UIUtils.addListTextItem(tl, this, _simpleLossAdjs.get_adjUnit(), tableRowWidth, noOfColumns);
						}
						
					} else {
						// Non-predefined params become an EditText, tagged with the param GUID. A
						// non-empty unit with type RATETYPE or RATE adds the unit label after the
						// field.
						EditText edValue;
						if (!StringUtil.isEmpty(_simpleLossAdjs.get_adjUnit())) {
							if ("RATETYPE".equalsIgnoreCase(_simpleLossAdjs.get_adjTy())) { //e.g., per month 2 $, here 2 is value field rest unit, lable, 							
								edValue = UIUtils.addEditTextValueToList(tl, this,_simpleLossAdjs.get_adjValue(), "", tableRowWidth + 80, 6);
								UIUtils.addListTextItem(tl, this, _simpleLossAdjs.get_adjUnit(), tableRowWidth, 6);
								
							}else if("RATE".equalsIgnoreCase(_simpleLossAdjs.get_adjTy())) { // 50 $ square, here 50 is value field rest unit, lable, 							
								edValue = UIUtils.addEditTextValueToList(tl, this,_simpleLossAdjs.get_adjValue(), "", tableRowWidth + 80, noOfColumns);
								UIUtils.addListTextItem(tl, this, _simpleLossAdjs.get_adjUnit(), tableRowWidth, 6);
								
							}else{
								edValue = UIUtils.addEditTextValueToList(tl, this,_simpleLossAdjs.get_adjValue(), "", tableRowWidth + 80, noOfColumns);
							}
						} else {

							edValue = UIUtils.addEditTextValueToList(tl, this,_simpleLossAdjs.get_adjValue(), "", tableRowWidth + 80, 4);
						}
						edValue.setTag(_simpleLossAdjs.get_paramsGuId());
						// Not focusable, so the soft keyboard does not open by tapping it.
						edValue.setFocusable(false);
						editTextLossAdjustValue().add(edValue);
					}
					index++;
				}
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Attaches each header row and then its data row. The two lists were filled together, so
		// their indexes match.
		for (int i = 0; i < tableRowsTitle().size(); i++) {
			UIUtils.addTableRow(_tl3, tableRowsTitle().get(i));
			UIUtils.addTableRow(_tl3, tableRowsAdjData().get(i));
		}
	}

	/**
	 * Creates the list on first use; the three getters below work the same way.
	 */
	private ArrayList<TableRow> tableRowsAdjData() {
		return altableRowsData == null ? (altableRowsData = new ArrayList<TableRow>())
				: altableRowsData;
	}


	private ArrayList<CheckBox> checkBoxesLossAdjust() {
		return alChkBoxLAdjust == null ? (alChkBoxLAdjust = new ArrayList<CheckBox>()): alChkBoxLAdjust;
	}

	private ArrayList<EditText> editTextLossAdjustValue() {
		return alEditTextLAdjust == null ? (alEditTextLAdjust = new ArrayList<EditText>()): alEditTextLAdjust;
	}

	private ArrayList<TableRow> tableRowsTitle() {
		return alTableRowTitle == null ? (alTableRowTitle = new ArrayList<TableRow>()): alTableRowTitle;
	}

	private void initialize() {
		_btnAdjustSave = (ImageButton) findViewById(R.id.BtnAdjSave);
	}

	private void clearAllTableRowsData() {
		tableRowsTitle().clear();
		tableRowsAdjData().clear();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {		
		 if (event.getAction() == MotionEvent.ACTION_DOWN) {  
			 EditText v = (EditText) view;
			 Dialog dlg = new NumericCalculator(this,v);
			 dlg.show();
			 return true;
		 }		
		return false;
	}	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{	         
	      // Back goes to the home screen through the grandparent and parent activities. If that
	      // throws, the key is left unhandled. Other keys return false without calling super.
	      if (keyCode == KeyEvent.KEYCODE_BACK)
	      {    
	         
	        try{
	          Utils.goToHomeScreen(getParent().getParent(), getParent());
	          return true;
	        }  
	        catch(Throwable t){
	        	t.printStackTrace();
	        	return false;
	        }
	      } 
	    
	     return false;
	}
	
	/**
	 * Edits a value link's text in place. Nothing is written to the database until the activity's
	 * save button is pressed.
	 */
	class ShowAdjustmentPopup extends Dialog implements android.view.View.OnClickListener {
		 EditText _etValue;
		 Button _btnSave,_btnCancel;
		 String _val;
		 TextView _txtVal;
	    public ShowAdjustmentPopup(Activity context,TextView valueLink,String val) {
	        super(context);
	        _val = val;
	        _txtVal = valueLink;
	    }
	 
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.adjustpopup);
	        setTitle("Edit Adjustments");
	        initializePopup();
	        attachListener();
	        setValue();
	    }
	
	    private void attachListener(){
	    	_btnSave.setOnClickListener(this);
	    	_btnCancel.setOnClickListener(this);
	    }

	    private void setValue(){
	    	_etValue.setText(_val);
	    	// Selects the current text so the first keystroke replaces it. The input is limited to
	    	// 5 characters by the length filter in initializePopup.
	    	_etValue.selectAll();
	    	openKeyBoard();
	    }
	    
	    private void openKeyBoard(){
	    	InputMethodManager imm = (InputMethodManager) SimpleLossAdjustMents.this.getSystemService(INPUT_METHOD_SERVICE);
			   imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	    }
	    
	    private void initializePopup(){
	    	_etValue = (EditText)findViewById(R.id.etVal);
	    	_btnSave = (Button)findViewById(R.id.btnSave);
	    	_btnCancel = (Button)findViewById(R.id.btnCancel);
	    	_etValue.setFilters( new InputFilter[] { new InputFilter.LengthFilter(5) });
	    }

		@Override
		public void onClick(View v) {

			// Save replaces the link with the typed text, underlined again as in the row build.
			// Cancel only closes the dialog.
			if(v==_btnSave){
				_txtVal.setText(_etValue.getText().toString());
				SpannableString content2 = new SpannableString(_etValue.getText().toString());
				content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
				_txtVal.setText(content2);				
				disPose(_etValue);
			}else{
				disPose(_etValue);
			}
		}
		
		private void disPose(EditText et) {
			// Hides the keyboard before dismissing, while the EditText still has a window token.
			closeKeyBoard(et);
			this.dismiss();
			this.cancel();
		}

		private void closeKeyBoard(EditText et) {
			InputMethodManager imm = (InputMethodManager) SimpleLossAdjustMents.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}


	}
}
