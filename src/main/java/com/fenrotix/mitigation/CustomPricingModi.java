/*
 * Runs the custom pricing screens for the current loss: choosing a price list, picking line items
 * for an area and category, editing saved items, setting adjustments and showing totals. onCreate
 * reads the intent extras and wires the drawer and widgets. It then opens one of three starts: the
 * totals form for a change order, the line-item screen when a quote exists, or a price-list
 * picker. Screens are panels of one container switched by showRespectiveLayout, and the mode
 * string from getCurrentModule decides whether row taps and check changes act on the freshly built
 * pricing rows or on rows built by LoadingPrListSavedItems. Pricing check boxes, input rows,
 * sub-header rows and pricing items are built together, so one index names the same item in each
 * list.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossAdjustement;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;
import com.fenrotix.mitigation.beans.custompricing.PricingCategory;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.beans.custompricing.Pricing_Reference;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.CalculatorPopup;
import com.fenrotix.mitigation.ui.ChangePriceListPopup;
import com.fenrotix.mitigation.ui.CustomListAdapter;
import com.fenrotix.mitigation.ui.CustomSpinnerAdapter;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.ui.NotesPopupForAdjustment;
import com.fenrotix.mitigation.ui.NumericCalculator;
import com.fenrotix.mitigation.ui.SimpleListAdapter;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.ui.event.LoadingPrListSavedItems;
import com.fenrotix.mitigation.ui.event.ViewLoader;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The activity is its own click, check-change and touch listener. onClick dispatches on which
 * ImageButton or note icon was hit, onCheckedChanged on which check box changed, and onTouch opens
 * a numeric calculator for the EditText touched.
 */
public class CustomPricingModi extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Static, so it outlives this instance; it is read from the STOREVERSION extra and forwarded
     * in every intent this screen starts.
     */
    public static int storeVersionNum;
    /**
     * Labels for the drawer; handleDrawerEvent maps them by position, so reordering this array
     * changes which action a label triggers.
     */
    private final String[] drawerListActions = {"Add Line Items",
            "View Saved Items", "Special Pricing", "Add Adjustments", "Total",
            "Change Pricelist", "Quotes", "Back"};
    ArrayList<NodeInfo> nodes;
    /**
     * Pricing references for the current loss, loaded in onCreate and reloaded from the drawer
     * before the quotes tree is built from them.
     */
    ArrayList<Pricing_Reference> prRef;
    /**
     * Filled by getAdapterValue(String) and kept between calls, so when no template is found the
     * previous array is returned again.
     */
    ListSelector[] data = null;
    CustomListAdapter cListAdapter;
    CustomSpinnerAdapter spinAdapter;
    SimpleListAdapter simpleListAdap;
    TreeViewList tree;
    /**
     * Lazily creates the list of item header rows; it is cleared and refilled whenever the
     * category or search list is rebuilt.
     */
    ArrayList<TableRow> tableRowsCat() {
        ArrayList<TableRow> tableRows = alTableRowWsheet;
        if (tableRows == null) {
            tableRows = new ArrayList<>();
            alTableRowWsheet = tableRows;
        }
        return tableRows;
    }
    /**
     * Input rows for the listed pricing items, index-aligned with checkBoxesPrItems and
     * _alPricingItems; child 0 is price, 2 is calc and 4 is qty.
     */
    ArrayList<TableRow> tableRowsItemsInput() {
        ArrayList<TableRow> tableRows = alTabRow;
        if (tableRows == null) {
            tableRows = new ArrayList<>();
            alTabRow = tableRows;
        }
        return tableRows;
    }
    /**
     * Price/Calc/Qty label rows shown and hidden together with the matching input row.
     */
    ArrayList<TableRow> tableRowsSubHeader() {
        ArrayList<TableRow> tableRows = alTabSubHeader;
        if (tableRows == null) {
            tableRows = new ArrayList<>();
            alTabSubHeader = tableRows;
        }
        return tableRows;
    }
    /**
     * Adjustment notes keyed by adjustment id; addAdjustmentToTableRows replaces the map on each
     * build and getAdjNotes reads it when saving.
     */
    private LinkedHashMap<String, String> _hMapAdjNotes;

    private String _lossIdNb;
    private String _adjNotes;
    private String _currentMod;
    private ImageButton _imgSrchItems;
    private EditText _etSearchOptions;
    private TextView tvSrch;
    private TextView tvCategory;
    private ImageView imgfind;
    private CheckBox _cbSelAll;
    private Spinner _spinCat;
    private Spinner _spinLossArea;
    private LoadingPrListSavedItems ldPrSavedItems;
    private LinearLayout _lnrPrItems;
    /**
     * Check boxes of the listed pricing items; position i here is position i in _alPricingItems
     * and in both row lists, which is how handlers find the item for a box.
     */
    private ArrayList<CheckBox> checkBoxesPrItems() {
        ArrayList<CheckBox> checkBoxes = alChkBoxMacros;
        if (checkBoxes == null) {
            checkBoxes = new ArrayList<>();
            alChkBoxMacros = checkBoxes;
        }
        return checkBoxes;
    }

    /**
     * Queries the DAO on every call; getAdapterValue(String) calls it several times in a row.
     */
    ArrayList<Pricing_Reference> pricingTemplate() {
        return GenericDAO.getCustomPricingReference();
    }
    /**
     * Only PRICELISTTEMPLATE is handled in getAdapterValue; valueOf throws
     * IllegalArgumentException for a string that is not one of these names.
     */
    enum LISTADAP {
        PRICELISTTEMPLATE, OPERATION, LEVEL, AREA
    }
    /**
     * Names matched case-sensitively by getNoOfColumns; an adjustment type string outside this set
     * makes valueOf throw, which the caller's catch turns into a partly built adjustment table.
     */
    private enum ADJTYPE {
        PERCENT, LUMSUM, RATE, FIXED, RATETYPE, TAX
    }

    private ArrayList<DryArea> alDryArea;
    private ArrayList<WoAuthType> alWoTypes;
    private ArrayList<DryLevel> alDryLevel;
    private ArrayList<LossAdjustement> alLossAdjust;
    private ArrayList<TableRow> alTableRowWsheet;
    /**
     * Adjustment data rows, one per adjustment id, index-aligned with tableRowsTitle, _alAdIdNbs
     * and checkBoxesLossAdjust.
     */
    private ArrayList<TableRow> altableRowsData;
    private ArrayList<TableRow> alTabRow;
    private ArrayList<TableRow> alTabSubHeader;
    /**
     * Items currently listed in the category or search panel; their positions index the check box
     * and row lists.
     */
    private ArrayList<PricingItems> _alPricingItems;
    /**
     * Items whose check box is on; check adds the item and uncheck removes it.
     */
    private ArrayList<PricingItems> alPrItemsToSave;
    private ArrayList<TableRow> alTableRowTitle;
    private ArrayList<CheckBox> alChkBoxLAdjust;
    private ArrayList<CheckBox> alChkBoxMacros;
    private ArrayList<EditText> alEditTextLAdjust;
    private ArrayList<LossAdjustement> alCusAdjustment;
    private ArrayList<WorkGroupItems> _alWgItems;
    private ImageButton _btnRemoveSavedPrItems;
    private ImageButton _btnEditSavedItems;
    private ImageButton _blankLineItem;
    private ImageButton _btnAdjustSave;
    private ImageButton _btnAddSavedPrItems;
    private ImageButton imgBackCat;
    private ImageButton imgBtnChange;
    private ImageButton _btnWkFlow;
    private ImageButton _imgSwitch;
    private ImageButton _btnBack;
    private ImageButton _btnNext;
    private ListSelector temPlateSaveInfo;
    private Button _btnSig;
    private ListView mDrawerList;
    private ListView _lvPricing;
    private TextView txtFormNm;
    private TextView txtPrListNm;
    private TextView txtTemNm;
    private WebView _wViewHtml;
    public Dialog workFlowTaskDialog = null;
    private DryArea dryArea;
    private SpinnerAdapter<Spinner> _spinPop;
    private CalculatorPopup cPop;
    TableRow trMsg = null;
    TextView tvMsg1 = null;
    private DisplayMetrics dm;
    private LinearLayout tableLayout;
    private TableRow trTemplateHeader;
    /**
     * Position of the last template picked in the template list.
     */
    private int _selIndex = -1;
    private String prevActivityName = null;
    /**
     * Static, so the chosen category is shared with other screens through SelectedCategoryId and
     * survives this activity.
     */
    private static String _selectedCategoryId;
    public static String _selectedCategoryName;
    private String _selectedPrlName;
    private LinearLayout _lnrSavedItemsContainer;
    /**
     * Step number set as the user moves on: 1 after a template pick, 2 for saved items,
     * adjustments and totals, 3 after an area pick, 4 for search.
     */
    private int _stepNum = 1;
    /**
     * Starts as the areaId extra and is then overwritten by setId with the area picked for line
     * items or saved items; getId returns it.
     */
    private String parentId = null;
    private String parentType = null;
    // counts searches; used as base for adjustment check box tags
    private int searchSeq = 0;
    private HashMap<String, String> _hMapNotes;
    /**
     * Adjustment ids in display order, one per title row, so saveLossAdjustmentsDetails can pair
     * box c with id c.
     */
    ArrayList<String> _alAdIdNbs = new ArrayList<String>();
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private boolean _hasQuote;
    /**
     * Static id of the price list chosen in this session; set when a stored default is found or a
     * list is picked in the popup.
     */
    private static String _selectedPriceListId;
    /**
     * When null, Next goes to QuickmenuTabActivity with the ExportTab extra; otherwise to this
     * class.
     */
    private Class _nextClass;
    private Class _prevClass;
    protected boolean _isChangeOrder;

    /**
     * Supplies the image for the img tag in the Note label: the success icon when the notes last
     * stored by setNotes are non-empty, otherwise a transparent image. It reads _adjNotes when
     * Html.fromHtml runs, so setNotes must be called before the label is built.
     */
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String arg0) {
            Drawable d;
            if (!StringUtil.isEmpty(getNotes()))
                d = getResources().getDrawable(R.drawable.successmsg);
            else
                d = getResources().getDrawable(R.drawable.transimage);
            // Html only draws an image with bounds set, so the intrinsic size is used.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    /**
     * Looks up the notes afresh on each tap for the adjustment id in the tag, under the selected
     * category and current loss number, and opens the notes popup with them.
     */
    private View.OnClickListener TextView_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tvNotes = (TextView) v;
            String lossIdNb = GenericDAO.getLossIdNb();
            String notes = GenericDAO.getCustomAdjustMentNotes(tvNotes.getTag().toString(),
                    _selectedCategoryId, lossIdNb);
            new NotesPopupForAdjustment(CustomPricingModi.this, tvNotes.getTag().toString(), notes).show();
        }
    };

    /**
     * Same as the TextView handler but keys the notes by the picked template's id, so it needs a
     * template to have been picked.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button btnNotes = (Button) v;
            String lossIdNb = GenericDAO.getLossIdNb();
            String notes = GenericDAO.getCustomAdjustMentNotes(btnNotes.getTag().toString(),
                    getPrTemplateInfo()._id, lossIdNb);
            new NotesPopupForAdjustment(CustomPricingModi.this, btnNotes.getTag().toString(), notes).show();
        }
    };

    /**
     * Row tags hold the row's position. In Category, Search or Reference mode the tap toggles the
     * pricing box at that position; otherwise the saved-item box. Example: tapping the row tagged
     * 2 in Category mode toggles checkBoxesPrItems().get(2).
     */
    public View.OnClickListener TableRow_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This mode test must match the one in onCheckedChanged, or taps and check changes
            // would act on different lists.
            if (!"Category".equalsIgnoreCase(getCurrentModule())
                    && !"Search".equalsIgnoreCase(getCurrentModule())
                    && !"Reference".equalsIgnoreCase(getCurrentModule())) {
                changeCheckBoxState(Integer.parseInt(v.getTag().toString()),
                        ldPrSavedItems.checkBoxes(), false);
            } else {
                changeCheckBoxState(Integer.parseInt(v.getTag().toString()),
                        checkBoxesPrItems(), true);
            }
        }
    };

    /**
     * Reads the extras, sets up the drawer and widgets, loads references, then picks the start
     * screen. A change order goes straight to the totals form. A quote shows the price list name
     * and the line-item screen. Otherwise the user must pick a price list in a popup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The areaId and parentType extras are optional; failures here are caught so setup
        // continues.
        try {
            parentId = getIntent().getExtras().getString("areaId");
            parentType = getIntent().getExtras().getString("parentType");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Missing booleans read as false and a missing STOREVERSION as 0.
        _selectedCategoryId = getIntent().getExtras().getString("CATEGORYID");
        _selectedCategoryName = getIntent().getExtras().getString("CATEGORYDESC");
        _hasQuote = getIntent().getExtras().getBoolean("HASQUOTE");
        storeVersionNum = getIntent().getExtras().getInt("STOREVERSION");
        _isChangeOrder = getIntent().getExtras().getBoolean("CHANGEORDER");
        // The layout must be set before initialize looks up views in it.
        setContentView(R.layout.custompricingdrawer);
        setTitle("Custom Pricing");
        setLossIdNb();
        try {
            try {
                String prevActName = getIntent().getExtras().getString("FromActivity");
                setPreviousActivity(prevActName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mTitle = mDrawerTitle = getTitle();
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            ArrayAdapter<String> drawerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, drawerListActions);
            mDrawerList.setAdapter(drawerAdapter);
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
            // Invalidating the menu on open and close reruns onPrepareOptionsMenu so the menu
            // matches the drawer state.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.acccode, R.string.access_sd_fail) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                }

            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Binds all widgets; the start branches below use txtPrListNm, _spinCat and the
            // buttons found here.
            initialize();
            clearHashMap();
            prRef = getPricingTemplate(CachedInfo._lossId);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // The three starts are exclusive and checked in this order, so a change order wins even
        // when a quote exists.
        if (_isChangeOrder) {
            showTemplates();
        } else if (_hasQuote) {
            setpriceListName();
            showLineItemAddOptions();
        } else {
            ArrayList<PriceLists> prList = GenericDAO.getCustomAvailablePriceLists("");
            if (prList != null)
                setNewPriceList(prList);
            else
                Utils.showToast(this, "Pricelist not found");
        }
    }

    ArrayList<Pricing_Reference> getPricingTemplate(String lossId) {
        return GenericDAO.getCustomPricingReference(lossId);
    }

    /**
     * Caches the loss number once; getLossIdNb refetches it if it is still empty later.
     */
    private void setLossIdNb() {
        _lossIdNb = GenericDAO.getLossIdNb();
    }

    private String getLossIdNb() {
        if (StringUtil.isEmpty(_lossIdNb))
            _lossIdNb = GenericDAO.getLossIdNb();
        return _lossIdNb;
    }

    private void setStepNo(int num) {
        _stepNum = num;
    }

    private int getStepNo() {
        return _stepNum;
    }

    private void setCurrentModule(String cModule) {
        _currentMod = cModule;
    }

    public String getCurrentModule() {
        return _currentMod;
    }

    /**
     * Shows the saved items panel in edit mode. It fills the area spinner from areas that have a
     * saved price list, preselects the area matching getId, hides the spinner again and lists that
     * area's items. Listeners are registered again on each call, replacing earlier ones.
     */
    private void showSavedItems() {
        showButtonsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, false, true);
        setFormName("Saved items");
        setCurrentModule("Saved Items");
        showRespectiveLayout(4);
        final LinearLayout lnrLayout = (LinearLayout) findViewById(R.id.LnLayoutSavedItems);
        final ListSelector[] ls = getAdapterValue();
        // With no areas the spinner and the saved-items container are hidden and nothing is
        // loaded.
        if (ls == null) {
            _spinLossArea.setVisibility(View.GONE);
            setChangeVisibility(View.GONE, lnrLayout);
        } else {
            _spinLossArea.setVisibility(View.VISIBLE);
            setChangeVisibility(View.VISIBLE, lnrLayout);
            spinAdapter = new CustomSpinnerAdapter(this, ls);
            _spinLossArea.setAdapter(spinAdapter);
            int pos = 0;
            // Queries the areas again and matches ids ignoring case. Example: if getId equals the
            // second area's id, the spinner selects position 1.
            for (ListSelector sp : getAdapterValue()) {
                if (sp._id.equalsIgnoreCase(getId())) {
                    _spinLossArea.setSelection(pos);
                    setId(sp._id);
                }
                pos++;
            }
            // The spinner is hidden after selection, so the listed area stays the one from getId
            // unless the selection listener fires.
            _spinLossArea.setVisibility(View.GONE);
            showItemsList();
        }
        // Picking an area replaces the current id and reloads its items; ls is the array built
        // above, so positions line up with the adapter.
        _spinLossArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long arg) {
                setId(ls[pos]._id);
                showItemsList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
        _cbSelAll.setButtonDrawable(R.drawable.checkedbox_style);
        // Removes the checked saved items, then clears the select-all box; removeSavedPriceItems
        // itself rebuilds the panel.
        _btnRemoveSavedPrItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    removeSavedPriceItems();
                    _cbSelAll.setChecked(false);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
        // Writes the edited values of checked rows, unchecks the pricing boxes and rebuilds the
        // saved items panel.
        _btnEditSavedItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    editPrListItems();
                    clrearAllCheckedItems();
                    setCurrentModule("Saved Items");
                    showSavedItems();
                    _cbSelAll.setChecked(false);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows and loads the saved-items container only when an area id is set; otherwise hides it.
     */
    private void showItemsList() {
        if (!StringUtil.isEmpty(getId())) {
            setChangeVisibility(View.VISIBLE, _lnrSavedItemsContainer);
            showSavedItemsList();
        } else {
            setChangeVisibility(View.GONE, _lnrSavedItemsContainer);
        }
    }

    private ArrayList<DryArea> loadDryAreaWithLoss() {
        return GenericDAO.getLossandDryAreaWithPriceListSaved();
    }

    /**
     * Area names in DAO order, or null when the DAO returns none or an empty list.
     */
    private String[] getAdapter() {
        ArrayList<DryArea> alDryArea = loadDryAreaWithLoss();
        String[] adp = null;
        if (alDryArea != null && alDryArea.size() > 0) {
            adp = new String[alDryArea.size()];
            int i = 0;
            for (DryArea df : alDryArea) {
                adp[i] = df.get_area_nm();
                i = i + 1;
            }
        }
        return adp;
    }

    /**
     * Wraps each area with a saved price list into a ListSelector of id, name and saved flag; null
     * when there are none.
     */
    private ListSelector[] getAdapterValue() {
        ArrayList<DryArea> alDryArea = loadDryAreaWithLoss();
        ListSelector[] ls = null;
        if (alDryArea != null && alDryArea.size() > 0) {
            ls = new ListSelector[alDryArea.size()];
            int i = 0;
            for (DryArea df : alDryArea) {
                ls[i] = new ListSelector(df.get_guid_tx(), df.get_area_nm(), df.isPriceListSaved());
                i = i + 1;
            }
        }
        return ls;
    }

    /**
     * Soft-deletes each checked saved item and then rebuilds the panel; with nothing checked it
     * only shows a message.
     */
    private void removeSavedPriceItems() {
        ArrayList<String> alGuid = getSelectedLineItemIds();
        if (alGuid != null && alGuid.size() != 0) {
            for (String g : alGuid) {
                removeSavedPriceItems(g);
                // The loss timestamp is updated once per removed item, not once per batch.
                Utils.updateLossTimeStamp(CachedInfo._lossId);
            }
            showSavedItems();
        } else {
            Utils.showSuccessMessage(CustomPricingModi.this, "No item is selected");
        }
    }

    /**
     * Marks the row inactive and dirty instead of deleting it; the id is bound as a parameter, and
     * any database failure is swallowed.
     */
    protected void removeSavedPriceItems(String parentGuId) {
        StringBuilder updateQuery = new StringBuilder();
        // UPDATE_DT is built into the SQL text from StringUtil.getUTCTime2, while the id is bound
        // through the placeholder.
        updateQuery.append("UPDATE PRICING_SAVED_ITEMS")
                .append(" SET ACTIVE='0',DIRTY=1,UPDATE_DT='"
                        + StringUtil.getUTCTime2()
                        + "' WHERE ID=?");
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.tryExecuteWithArgs(updateQuery.toString(), parentGuId);
        } catch (Throwable th) {
        }
    }

    /**
     * Saved-item check boxes carry the saved item id as their tag; the ids of checked boxes are
     * returned, and on failure the ids gathered so far.
     */
    private ArrayList<String> getSelectedLineItemIds() {
        ArrayList<String> alItems = new ArrayList<String>();
        try {
            ArrayList<CheckBox> alChkBox = ldPrSavedItems.checkBoxes();
            for (CheckBox cb : alChkBox) {
                if (cb.isChecked())
                    alItems.add(StringUtil.toString(cb.getTag()));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return alItems;
    }

    /**
     * Walks the loader's check boxes and edit rows by the same index. For each checked box it
     * reads price, calc and qty from children 0, 2 and 4 of the matching edit row, and updates the
     * saved item whose id is the row tag.
     */
    private void editPrListItems() {
        int pos = 0;
        boolean isCheck = false;
        for (CheckBox cb : ldPrSavedItems.checkBoxes()) {
            if (cb.isChecked()) {
                TableRow tRow = ldPrSavedItems.tableRowsEdit().get(pos);
                if (tRow != null) {
                    tRow.setVisibility(View.VISIBLE);
                    String price = ((EditText) tRow.getChildAt(0)).getText()
                            .toString();
                    String qty = (((EditText) tRow.getChildAt(4)).getText()
                            .toString());
                    String calc = ((EditText) tRow.getChildAt(2)).getText()
                            .toString();
                    // The DAO takes price, qty, calc in that order, which differs from the child
                    // order in the row.
                    GenericDAO.updatePricingSavedItems(tRow.getTag().toString(),
                            price, qty, calc);
                }
                isCheck = true;
            }
            pos = pos + 1;
        }
        if (isCheck)
            Utils.showSuccessMessage(CustomPricingModi.this, "Selected category items has saved successfully");
        else
            Utils.showSuccessMessage(CustomPricingModi.this, "No item is selected");
    }

    private void showSavedItemsList() {
        loadSavedPrItems();
    }

    /**
     * Starts a new LoadingPrListSavedItems for the current area and replaces ldPrSavedItems.
     * Saved-item handlers later index into that loader's check boxes, edit rows and images.
     */
    private void loadSavedPrItems() {
        if (!StringUtil.isEmpty(getId())) {
            TableRow trHeader = (TableRow) findViewById(R.id.tabwoitemheader);
            ldPrSavedItems = new LoadingPrListSavedItems(CustomPricingModi.this, _selectedCategoryId, getId(),
                    _lnrSavedItemsContainer, trHeader);
            ldPrSavedItems.execute("");
        }
    }

    public void setChangeVisibility(int vis, LinearLayout lnrLayout) {
        lnrLayout.setVisibility(vis);
    }

    /**
     * Lists pricing templates in panel 0. A pick requires price lists to be present and stores a
     * default price list first if none exists for the loss. It then records the template, its id
     * and title, sets step 1 and calls showOperations.
     */
    private void showPriceListTemplate() {
        showButtonsVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, false, false);
        setFormName("Please select category");
        showRespectiveLayout(0);
        txtTemNm.setVisibility(View.GONE);
        _lvPricing = (ListView) findViewById(R.id.listViewPr);
        final ListSelector[] prRef = getAdapterValue("PRICELISTTEMPLATE");
        if (prRef == null) {
            Utils.showSuccessMessage(CustomPricingModi.this, "PriceList Templates not found");
            return;
        }
        cListAdapter = new CustomListAdapter(CustomPricingModi.this, prRef);
        _lvPricing.setAdapter(cListAdapter);
        _lvPricing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long arg3) {
                // Stops early with a message until price lists have been downloaded.
                if (!GenericDAO.isCustomPriceListsExists()) {
                    Utils.showSuccessMessage(CustomPricingModi.this,
                            "Please download PriceList to proceed to next operation");
                    return;
                }
                // With no default price list stored, saveEntry picks the first list matching the
                // loss zip code and franchise value.
                String prId = GenericDAO.getDefaultCustomPriceListId();
                if (StringUtil.isEmpty(prId) || prId == null)
                    saveEntry();
                setIndex(pos);
                SetSelectedCategoryId(prRef[pos]._id);
                _selectedCategoryName = prRef[pos]._title;
                setPrTemplateInfo(prRef[pos]);
                setStepNo(1);
                showOperations();
            }
        });
    }

    public static String SelectedCategoryId() {
        return _selectedCategoryId;
    }

    public static void SetSelectedCategoryId(String mSelId) {
        _selectedCategoryId = mSelId;
    }

    /**
     * Delegates to the five-value form and then forces the change, back-category and switch
     * buttons hidden, so of those values only btnSearchItems remains in effect. The two flags
     * choose add mode (add and blank-item buttons), edit mode (remove, edit and blank-item
     * buttons) or neither; add wins when both are true.
     */
    private void showButtonsVisibility(int llistTemp, int btnNext,
                                       int btnSearchItems, int btnPrevCategory, int btnSwitch,
                                       boolean btnAddPrList, boolean btnEditPrList) {

        showButtonsVisibility(llistTemp, btnNext, btnSearchItems, btnPrevCategory, btnSwitch);
        imgBtnChange.setVisibility(View.GONE);
        _imgSrchItems.setVisibility(btnSearchItems);
        imgBackCat.setVisibility(View.GONE);
        _imgSwitch.setVisibility(View.GONE);
        if (btnAddPrList) {
            _btnAddSavedPrItems.setVisibility(View.VISIBLE);
            _btnRemoveSavedPrItems.setVisibility(View.GONE);
            _btnEditSavedItems.setVisibility(View.GONE);
            _btnAdjustSave.setVisibility(View.GONE);
            _blankLineItem.setVisibility(View.VISIBLE);
        } else if (btnEditPrList) {
            _btnAddSavedPrItems.setVisibility(View.GONE);
            _btnRemoveSavedPrItems.setVisibility(View.VISIBLE);
            _btnEditSavedItems.setVisibility(View.VISIBLE);
            _btnAdjustSave.setVisibility(View.GONE);
            _blankLineItem.setVisibility(View.VISIBLE);
        } else {
            _btnAddSavedPrItems.setVisibility(View.GONE);
            _btnRemoveSavedPrItems.setVisibility(View.GONE);
            _btnEditSavedItems.setVisibility(View.GONE);
            _btnAdjustSave.setVisibility(View.GONE);
            _blankLineItem.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the four header button visibilities taken from the arguments.
     */
    private void showButtonsVisibility(int llistTemp, int btnNext,
                                       int btnSearchItems, int btnPrevCategory, int btnSwitch) {

        imgBtnChange.setVisibility(btnNext);
        _imgSrchItems.setVisibility(btnSearchItems);
        imgBackCat.setVisibility(btnPrevCategory);
        _imgSwitch.setVisibility(btnSwitch);
    }

    private void setFormName(String txt) {
        txtFormNm.setText(txt);
    }

    /**
     * Keeps a fresh ListSelector with the template's id and title and the saved flag set; a null
     * argument leaves the previous template in place.
     */
    protected void setPrTemplateInfo(ListSelector temPlateInfo) {
        if (temPlateInfo != null)
            temPlateSaveInfo = new ListSelector(temPlateInfo._id,
                    temPlateInfo._title, true);
    }

    public ListSelector getPrTemplateInfo() {
        return temPlateSaveInfo;
    }

    /**
     * Stores the given price list as the loss default. Reusing the loss's existing guid, when
     * there is one, makes INSERT OR REPLACE hit the same ID on conflict. The values bind ID,
     * PRICELIST_ID, PARENT_ID_TX and ACTIVE as '1'.
     */
    private void saveEntry(String prListId) {
        String priceId = GenericDAO.getSavedPriceGuid(CachedInfo._lossId);
        if (StringUtil.isEmpty(priceId))
            priceId = StringUtil.getGuid();
        StringBuilder sb = new StringBuilder();
        String[] args = {priceId, prListId, CachedInfo._lossId, "1"};
        sb.append("INSERT OR REPLACE INTO PRICING_DEFAULT_PRICELIST(")
                .append("ID,PRICELIST_ID,PARENT_ID_TX,ACTIVE) VALUES (")
                .append("?,").append("?,").append("?,").append("?)");
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertWithArgs(sb.toString(), args);
            Utils.showSuccessMessage(CustomPricingModi.this, "Selected PriceList Saved Successfully");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Finds price lists for the loss zip code and get_franid value and stores the first as the
     * loss default, with the same guid reuse as saveEntry(String). A null result shows a message
     * and writes nothing.
     */
    protected void saveEntry() {
        String priceGUId = GenericDAO.getSavedPriceGuid(CachedInfo._lossId);
        if (StringUtil.isEmpty(priceGUId))
            priceGUId = StringUtil.getGuid();

        Loss lossInfo = GenericDAO.getLoss(CachedInfo._lossId, "1");
        ArrayList<PriceLists> priceLists = GenericDAO.getCustomPriceListsIdUpdate(getZipCodeValue(lossInfo
                .get_address_zip_cd()), lossInfo.get_franid());
        if (priceLists == null) {
            Utils.showSuccessMessage(CustomPricingModi.this, "PriceLists not found");
            return;
        }
        // The first matching price list is taken; the order comes from the DAO.
        String prId = priceLists.get(0)._prlId;
        StringBuilder sb = new StringBuilder();
        String[] args = {priceGUId, prId, CachedInfo._lossId, "1"};
        sb.append("INSERT OR REPLACE INTO PRICING_DEFAULT_PRICELIST(")
                .append("ID,PRICELIST_ID,PARENT_ID_TX,ACTIVE) VALUES (")
                .append("?,").append("?,").append("?,").append("?)");
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertWithArgs(sb.toString(), args);
            Utils.showSuccessMessage(CustomPricingModi.this,
                    "Selected PriceList Saved Successfully");
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * Returns the zip code when StringUtil.isEmpty accepts it as non-empty, otherwise an empty
     * string.
     */
    private String getZipCodeValue(String zipCode) {
        if (!StringUtil.isEmpty(zipCode))
            return zipCode;
        return "";
    }

    /**
     * Sets the price list label. A stored default is used directly and also recorded as the
     * selected id. Otherwise a lookup by zip and get_franid runs: a hit is saved and shown. With
     * no hit and exactly one available list, that list is shown and saved; in every other case the
     * label says none is selected.
     */
    public void setpriceListName() {
        String prListId = GenericDAO.getDefaultCustomPriceListId();
        if (!StringUtil.isEmpty(prListId)) {
            setSelectedPriceListId(prListId);
            setFormattedName(GenericDAO.getPriceListsName(prListId));
        } else {
            // Only the stored-default path sets SelectedPriceListId; the fallback paths save and
            // show a list without setting it.
            Loss lossInfo = GenericDAO.getLoss(CachedInfo._lossId, "1");
            ArrayList<PriceLists> priceLists = GenericDAO.getCustomPriceListsIdUpdate(lossInfo
                    .get_address_zip_cd(), lossInfo.get_franid());
            if (priceLists == null) {
                ArrayList<PriceLists> prList = GenericDAO.getCustomAvailablePriceLists(GenericDAO
                        .getDefaultCustomPriceListId());
                if (prList != null && prList.size() == 1) {
                    setFormattedName(prList.get(0)._prlName);
                    saveEntry(prList.get(0)._prlId);
                } else {
                    txtPrListNm.setText("No price list selected");
                    _selectedPrlName = "";
                    Utils.showSuccessMessage(CustomPricingModi.this, "PriceLists not found!");
                    return;
                }
            } else {
                // saveEntry repeats the same zip and franchise lookup before writing the first
                // match.
                saveEntry();
                setFormattedName(priceLists.get(0)._prlName);
            }
        }
    }

    /**
     * Keeps the plain name for ChangePriceListPopup and shows the label as HTML. The b tag gives
     * the bold, and Html.fromHtml drops tags it does not know.
     */
    private void setFormattedName(String priceListName) {
        _selectedPrlName = priceListName;
        String priceName = ""
                + "<b>"
                + "<com.fenrotix.font color='black'>"
                + "PriceList : "
                + "</com.fenrotix.font>"
                + "<com.fenrotix.font color='black'>"
                + priceListName
                + "<com.fenrotix.font>" + "</b>";
        txtPrListNm.setText(Html.fromHtml(priceName));
    }

    public static String SelectedPriceListId() {
        return _selectedPriceListId;
    }

    public static void setSelectedPriceListId(String selectedPrListId) {
        _selectedPriceListId = selectedPrListId;
    }

    /**
     * Shared by the action menu and the drawer for positions 0 to 4. Position 0 restarts the area
     * selection screen as a change order and finishes this one. Positions 1 to 4 set step 2 and
     * show saved items, special pricing, adjustments or the in-place totals. Anything else opens
     * the price list change popup.
     */
    protected void switchToRespectiveLayout(int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(CustomPricingModi.this,
                        CustomPricingAreaSelectActivity.class);
                intent.putExtra("CATEGORYID", _selectedCategoryId);
                intent.putExtra("CATEGORYDESC", _selectedCategoryName);
                intent.putExtra("CHANGEORDER", true);
                intent.putExtra("HASQUOTE", _hasQuote);
                intent.putExtra("STOREVERSION", storeVersionNum);
                startActivity(intent);
                finish();
                break;
            case 1:
                setStepNo(2);
                showSavedItems();
                break;
            case 2:
                setStepNo(2);
                showAdjustment("SPECIAL");
                break;
            case 3:
                setStepNo(2);
                showAdjustment("");
                break;
            case 4:
                setStepNo(2);
                gotoToatalScreen();
                break;
            default:
                changePriceList();
                break;
        }
    }

    /**
     * Offers the available price lists, passing the current default id to the DAO and the current
     * name to the popup. With none, the message names the loss's franchise value.
     */
    private void changePriceList() {
        ArrayList<PriceLists> alPriceList = GenericDAO.getCustomAvailablePriceLists(GenericDAO
                .getDefaultCustomPriceListId());
        if (alPriceList != null) {
            new ChangePriceListPopup(CustomPricingModi.this, alPriceList, _selectedPrlName).show();
        } else
            Utils.showSuccessMessage(
                    CustomPricingModi.this,
                    "No more PriceLists found for SYSTEM OR "
                            + (GenericDAO.getLoss(CachedInfo._lossId, "1")
                            .get_franid()));
    }

    /**
     * Shows panel 6 and renders the totals HTML. The WebView cache and history are cleared first
     * so an earlier total is not shown.
     */
    private void gotoToatalScreen() {
        try {
            showButtonsVisibility(View.GONE, View.VISIBLE, View.GONE,
                    View.VISIBLE, View.VISIBLE, false, false);
            setFormName("Total estimate");
            showRespectiveLayout(6);
            _wViewHtml = (WebView) findViewById(R.id.psywebview);
            _wViewHtml.clearCache(true);
            _wViewHtml.clearHistory();
            setContentToWebView();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Needs temPlateSaveInfo set by a template pick; its id selects the saved price list HTML,
     * which is wrapped in a body and loaded as UTF-8 text.
     */
    private void setContentToWebView() {
        final String priceListTemplate = StringUtil.getSavedPriceList(
                temPlateSaveInfo._id, false);
        _wViewHtml
                .loadDataWithBaseURL("fake://why/o/why/is/this/needed",
                        "<html><body>" + priceListTemplate + "</body></html",
                        "text/html", "utf-8", "");
    }

    /**
     * A non-empty type titles the screen Special pricing and is passed to the DAO to filter
     * adjustments; an empty type shows the general list. The lists are cleared before the rebuild
     * so indexes start at 0. The save listener writes the adjustments, hides the button and moves
     * to the totals.
     */
    private void showAdjustment(String adjType) {
        try {
            showButtonsVisibility(View.GONE, View.VISIBLE, View.GONE,
                    View.VISIBLE, View.VISIBLE, false, false);
            if (!StringUtil.isEmpty(adjType))
                setFormName("Special pricing");
            else
                setFormName("Adjustments");
            _btnAdjustSave.setVisibility(View.VISIBLE);
            showRespectiveLayout(5);
            clearAllList();
            addAdjustmentToTableRows(adjType);
            // The listener is set again on each visit, replacing the previous one, so the latest
            // adjType's rows are what get saved.
            _btnAdjustSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        saveLossAdjustmentsDetails();
                        _btnAdjustSave.setVisibility(View.GONE);
                        gotoToatalScreen();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Walks the adjustment boxes by index c and pairs box c with id c in _alAdIdNbs and data row
     * c. From that row it collects each EditText and each tagged TextView as a value with its
     * parameter id tag. createRow then saves or deactivates the adjustment by the box state.
     */
    private void saveLossAdjustmentsDetails() {
        int c = 0;
        for (CheckBox chkBox : checkBoxesLossAdjust()) {
            ArrayList<String> alValues = new ArrayList<String>();
            ArrayList<String> alParamsIds = new ArrayList<String>();
            String adjIdNb = _alAdIdNbs.get(c);
            if (tableRowsAdjData() != null) {
                TableRow tRow = tableRowsAdjData().get(c);
                for (int pos = 0; pos < tRow.getChildCount(); pos++) {
                    View v = tRow.getChildAt(pos);
                    // EditText and CheckBox both extend TextView, so the EditText and CheckBox
                    // tests must come before the TextView test or inputs would be read as labels
                    // and boxes as values.
                    if (v instanceof EditText) {
                        EditText et = (EditText) v;
                        String attValue = et.getText().toString();
                        String attParamId = et.getTag().toString();
                        alValues.add(attValue);
                        alParamsIds.add(attParamId);
                    } else if (v instanceof CheckBox) {
                    } else if (v instanceof TextView) {
                        try {
                            TextView tV = (TextView) v;
                            // Labels added without a tag, such as the dollar signs, are skipped;
                            // only tagged value links are saved.
                            if (tV.getTag() == null)
                                continue;
                            String attValue = tV.getText().toString();
                            String attParamId = tV.getTag().toString();
                            alValues.add(attValue);
                            alParamsIds.add(attParamId);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
            }
            // Called for every box, checked or not, since unchecking a saved adjustment must be
            // written too.
            createRow(alValues, alParamsIds, adjIdNb, chkBox.isChecked());
            c = c + 1;
        }
        Utils.showSuccessMessage(CustomPricingModi.this, "Adjustments saved successfully");
    }

    /**
     * Writes the header row for one adjustment under the selected category and returns its guid.
     * An existing guid for the adjustment and category is reused, otherwise a new one is made.
     * LOSS_ADJ_ID_NB gets the current time in milliseconds, VALUE_DC is empty and RATE_DC is 0.0.
     */
    private String insertIntoCustomLossAdjust(String adjIdNb, String adjNotes, String active) {
        String parentGUId = GenericDAO.getCustomLossAdjustmentGuId(adjIdNb,
                _selectedCategoryId);
        if (StringUtil.isEmpty(parentGUId))
            parentGUId = StringUtil.getGuid();
        StringBuilder insertStatement = new StringBuilder();
        insertStatement.append("INSERT OR REPLACE INTO LOSS_CUSTOM_ADJUSTMENT(")
                .append("LOSS_ADJ_ID_NB,ADJ_ID_NB,VALUE_DC,CREATION_DT,CREATION_USER_ID,GUID_TX,RATE_DC,ACTIVE,PRICING_TEMP_ID,ADJ_NOTES,LOSS_GUID)")
                .append(" VALUES(?,?,?,?,?,?,?,?,?,?,?)");
        // Columns are bound in the order listed above, ending with the template id, the notes and
        // the loss guid.
        String[] sValues = {String.valueOf(Calendar.getInstance().getTimeInMillis()), adjIdNb, "", StringUtil.getUTCTime2(),
                SupervisorInfo.supervisor_id, parentGUId, "0.0", active, _selectedCategoryId, adjNotes, CachedInfo._lossId};
        String query = insertStatement.toString();
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.insertWithArgs(query, sValues);
        } catch (Throwable th) {
            th.printStackTrace();
            // An empty guid on failure tells saveInLossAdjustmentDetails to write no parameter
            // rows.
            parentGUId = "";
        }
        return parentGUId;
    }

    private boolean isExists(String adjIdNb) {
        return GenericDAO.isAdjustSavedInTable(adjIdNb, _selectedCategoryId);
    }

    /**
     * Writes the adjustment header first, then one detail row per value, with values and parameter
     * ids index-aligned. A detail is found by loss number, adjustment id, header guid and
     * parameter id. A found row is updated with UPDATE fields; otherwise a new guid is inserted
     * with CREATION fields.
     */
    private void saveInLossAdjustmentDetails(ArrayList<String> alValues, ArrayList<String> alParamsIds, String adjIdNb, String adjNotes, String active) {
        String parentId = insertIntoCustomLossAdjust(adjIdNb, adjNotes, active);
        // No detail rows are written when the header insert failed.
        if (StringUtil.isEmpty(parentId))
            return;
        Loss lossInfo = GenericDAO.getLoss(CachedInfo._lossId, "1");
        int c = 0;
        for (String value : alValues) {
            // Looks up the detail row for this parameter so a second save updates it instead of
            // adding another.
            String guid = GenericDAO.getAdjustmentDetailsGuid(lossInfo
                    .get_loss_id_nb(), adjIdNb, parentId, alParamsIds.get(c));
            boolean isExists;
            if (StringUtil.isEmpty(guid)) {
                isExists = false;
                guid = StringUtil.getGuid();
            } else
                isExists = true;
            ContentValues newValues = new ContentValues();
            newValues.put("LOSS_GUID", CachedInfo._lossId);
            newValues.put("ADJ_ID_NB", adjIdNb);
            newValues.put("PARAM_ID_TX", alParamsIds.get(c));
            newValues.put("PARENT_ID_TX", parentId);
            newValues.put("VALUE_DC", value);
            newValues.put("GUID_TX", guid);
            newValues.put("ACTIVE", active);
            // New rows record who created them and when; existing rows record the update instead.
            if (!isExists) {
                newValues.put("CREATION_DT", StringUtil.getUTCTime2());
                newValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            } else {
                newValues.put("UPDATE_DT", StringUtil.getUTCTime2());
                newValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            }
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // Insert failures are caught and printed and the loop moves on to the next parameter.
            if (isExists)
                dbHelper.updateRowsWithArgs("LOSS_ADJUSTMENT_DETAILS",
                        newValues, "GUID_TX=?", guid);
            else {
                try {
                    dbHelper.insertRow("LOSS_ADJUSTMENT_DETAILS", newValues);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            c = c + 1;
        }
    }

    /**
     * Notes come from the map filled when the adjustment table was built; an id with no entry
     * gives null from the map.
     */
    private String getAdjNotes(String adjIdNb) {
        if (getMapAdjNotes() != null) {
            try {
                return getMapAdjNotes().get(adjIdNb);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A checked adjustment is saved as active. An unchecked one is written as inactive only if it
     * was saved before, so unchecking deactivates without deleting and never-saved adjustments
     * write nothing.
     */
    private void createRow(ArrayList<String> alValues, ArrayList<String> alParamsIds, String adjIdNb, boolean isChecked) {
        String adjNotes = getAdjNotes(adjIdNb);
        if (isChecked)
            saveInLossAdjustmentDetails(alValues, alParamsIds, adjIdNb, adjNotes, "1");
        else {
            if (!isExists(adjIdNb))
                return;
            saveInLossAdjustmentDetails(alValues, alParamsIds, adjIdNb, adjNotes, "0");
        }
    }

    /**
     * Empties the adjustment box, edit-text and notes lists before a rebuild so new rows start
     * again at index 0.
     */
    private void clearAllList() {
        checkBoxesLossAdjust().clear();
        editTextLossAdjustValue().clear();
        getMapAdjNotes().clear();
    }

    /**
     * Lazily created adjustment title rows, added in step with tableRowsAdjData.
     */
    private ArrayList<TableRow> tableRowsTitle() {
        ArrayList<TableRow> rows = alTableRowTitle;
        if (rows == null) {
            rows = new ArrayList<TableRow>();
            alTableRowTitle = rows;
        }
        return rows;
    }

    private ArrayList<TableRow> tableRowsAdjData() {
        ArrayList<TableRow> rows = altableRowsData;
        if (rows == null) {
            rows = new ArrayList<TableRow>();
            altableRowsData = rows;
        }
        return rows;
    }

    /**
     * Turns a TextView into the underlined Note link for one adjustment. The tag holds the
     * adjustment id and the notes are loaded for it. setNotes runs before the HTML is parsed so
     * imgGetter picks the icon.
     */
    private void setTextStateAvlNotes(TextView adjNotes, String adjIdNb,
                                      String templateId) {
        adjNotes.setTextAppearance(this, R.style.tableheaderequipforfitem);
        adjNotes.setTag(adjIdNb);
        // Notes are looked up by adjustment id, the given template id and the cached loss number.
        String notes = GenericDAO.getCustomAdjustMentNotes(adjNotes.getTag()
                .toString(), templateId, getLossIdNb());
        setNotes(notes);
        adjNotes.setText(Html
                .fromHtml(
                        "<html><body>"
                                + "<b>"
                                + "Note"
                                + "</b>"
                                + "<img src=\"icon.png\" style=\"margin-top:-2;margin-left:5\"/>"
                                + "</body></html>", imgGetter, null));
        // The underline covers the whole text and this text replaces the one set just above.
        SpannableString spanableString = new SpannableString(
                Html.fromHtml(
                        "<html><body>" + "<b>" + "Note" + "</b>"
                                + "<img src=\"icon.png\" style=\"margin-top:-2;margin-left:5\"/>"
                                + "</body></html>", imgGetter, null));
        spanableString.setSpan(new UnderlineSpan(), 0, spanableString.length(),
                0);
        adjNotes.setText(spanableString);
        // Tapping opens the notes popup for the id in the tag.
        adjNotes.setOnClickListener(TextView_OnClick);
    }

    private void setNotes(String notes) {
        _adjNotes = notes;
    }

    private String getNotes() {
        return _adjNotes;
    }

    /**
     * Builds the adjustment table from a flat list that holds one element per parameter, with
     * consecutive elements sharing an adjustment id. The first element, and each later element
     * whose id differs from the one before, starts a title row (check box, name and description,
     * Note link) and a data row. Each element then adds its widgets to the current data row.
     * Example: ids A, A, B give two row pairs, with two parameters under A, and _alAdIdNbs becomes
     * [A, B].
     */
    private void addAdjustmentToTableRows(String adjType) {
        try {
            TableRow tRowTitle;
            TableRow tRowData;
            tableLayout = (LinearLayout) findViewById(R.id.tablayuoutdehulistrecs);
            // Old rows are removed from the layout and the lists so indexes restart at 0.
            tableLayout.removeAllViews();
            tableLayout.setVisibility(View.VISIBLE);
            clearAllTableRowsData();
            ArrayList<LossAdjustement> alLossAdjustment = loadCustomLossAdjustMents(adjType);
            // Width used for the text and input columns: the screen width less 50 px.
            int screenWidth = (UIUtils.getDisplayMetrics(CustomPricingModi.this).widthPixels);
            int defWidth = screenWidth - 50;
            if (alLossAdjustment != null) {
                // Both lists are rebuilt only when adjustments were found; otherwise the previous
                // ids stay.
                _alAdIdNbs = new ArrayList<String>();
                _hMapAdjNotes = new LinkedHashMap<String, String>();
                String prevAdjIdNb = null;
                int col = 0;
                int c = 0;
                tRowData = tRowTitle = null;
                for (LossAdjustement adjustement : alLossAdjustment) {
                    // Column span for this parameter from its type; see getNoOfColumns.
                    col = getNoOfColumns(adjustement.get_adjTy());
                    // Put once per element, so an id with several parameters writes the same key
                    // again with the same notes.
                    _hMapAdjNotes.put(
                            adjustement.get_adjIdNb(),
                            GenericDAO
                                    .getCustomAdjustMentNotes(adjustement
                                                    .get_adjIdNb(), _selectedCategoryId,
                                            GenericDAO.getLossIdNb()));
                    // The first element starts the first row pair here; the id test below then
                    // matches, so it does not start another.
                    if (c == 0) {
                        _alAdIdNbs.add(adjustement.get_adjIdNb());
                        prevAdjIdNb = adjustement.get_adjIdNb();
                        tRowTitle = new TableRow(CustomPricingModi.this);
                        tRowData = new TableRow(CustomPricingModi.this);
                        tableRowsTitle().add(tRowTitle);
                        tableRowsAdjData().add(tRowData);
                        UIUtils.setTableRowLayout(tRowData, this);
                        // The first box is tagged searchSeq plus c, which is searchSeq since c is
                        // 0 here.
                        CheckBox cb = UIUtils.addCheckBoxToList(tRowTitle, CustomPricingModi.this,
                                "", StringUtil.toString((searchSeq + (c))),
                                UIUtils.getConvertDpToPx(CustomPricingModi.this, 50), 1);
                        float scale = getResources().getDisplayMetrics().density;
                        // 10 dp in pixels, rounded; at density 2.0 this adds 20 px of padding on
                        // each side of the box.
                        int dpAsPixels = (int) (10 * scale + 0.5f);
                        cb.setPadding(cb.getPaddingLeft() + dpAsPixels,
                                cb.getPaddingTop() + dpAsPixels,
                                cb.getPaddingRight() + dpAsPixels,
                                cb.getPaddingBottom() + dpAsPixels);
                        // A box starts checked when the adjustment is already saved for this
                        // category.
                        if (isAdjusmentSaved(adjustement.get_adjIdNb()))
                            cb.setChecked(true);
                        if (isAdjusmentSaved(adjustement.get_adjIdNb()))
                            cb.setChecked(true);
                        checkBoxesLossAdjust().add(cb);
                        String text = ""
                                + alLossAdjustment.get(c).get_adjName() + " "
                                + "(" + alLossAdjustment.get(c).get_adjDesc()
                                + " )";
                        // Title text is the name followed by the description in parentheses, 120
                        // px narrower than the column width to leave room for the Note link.
                        UIUtils.addListTextTitle(tRowTitle,
                                CustomPricingModi.this, text, (defWidth - 120), 1);
                        TextView tvAdjNotes = UIUtils.addListTextItem(
                                tRowTitle, CustomPricingModi.this, "Note",
                                100, 1);
                        setTextStateAvlNotes(tvAdjNotes, alLossAdjustment
                                        .get(c).get_adjIdNb(),
                                _selectedCategoryId);
                    }
                    // An id different from the previous element's starts a new row pair;
                    // prevAdjIdNb was set by the first element, so it is not null here.
                    if (!prevAdjIdNb.equalsIgnoreCase(adjustement.get_adjIdNb())) {
                        _alAdIdNbs.add(adjustement.get_adjIdNb());
                        prevAdjIdNb = adjustement.get_adjIdNb();
                        tRowTitle = new TableRow(CustomPricingModi.this);
                        tRowData = new TableRow(CustomPricingModi.this);
                        tableRowsTitle().add(tRowTitle);
                        tableRowsAdjData().add(tRowData);
                        UIUtils.setTableRowLayout(tRowData,
                                CustomPricingModi.this);
                        // Later boxes take searchSeq itself as their tag.
                        CheckBox cb = UIUtils.addCheckBoxToList(tRowTitle, CustomPricingModi.this,
                                "", StringUtil.toString(searchSeq),
                                UIUtils.getConvertDpToPx(CustomPricingModi.this, 50), 1);
                        cb.setButtonDrawable(R.drawable.checkedbox_style);
                        if (isAdjusmentSaved(adjustement.get_adjIdNb())) {
                            cb.setChecked(true);
                        }
                        checkBoxesLossAdjust().add(cb);
                        String text = ""
                                + alLossAdjustment.get(c).get_adjName() + " "
                                + "(" + alLossAdjustment.get(c).get_adjDesc()
                                + " )";
                        UIUtils.addListTextTitle(tRowTitle,
                                CustomPricingModi.this, text, +(defWidth - 120), 1);
                        TextView tvAdjNotes = UIUtils.addListTextItem(
                                tRowTitle, CustomPricingModi.this, "Note",
                                100, 1);
                        setTextStateAvlNotes(tvAdjNotes, alLossAdjustment
                                        .get(c).get_adjIdNb(),
                                _selectedCategoryId);
                    }
                    // Set for every element, so the current title row is restyled once per
                    // parameter.
                    tRowTitle.setBackgroundResource(R.drawable.table_row_title_trans);
                    // Predefined parameters show a caption and an editable value link. Fixed and
                    // Each Additional show a dollar sign and RATE an at-dollar label; any other
                    // caption is shown as text.
                    if (adjustement.isPredefined()) {
                        if ("Fixed".equalsIgnoreCase(adjustement.get_adjCaption())) {
                            UIUtils.addListTextItem(tRowData,
                                    CustomPricingModi.this, "$", 10, 1);
                        } else if ("Each Additional".equalsIgnoreCase(adjustement
                                .get_adjCaption())) {
                            UIUtils.addListTextItem(tRowData,
                                    CustomPricingModi.this, "$", 10, 1);
                        } else if ("RATE".equalsIgnoreCase(adjustement
                                .get_adjCaption())) {
                            UIUtils.addListTextItem(tRowData,
                                    CustomPricingModi.this, "@  $", 50, 1);
                        } else {
                            UIUtils.addListTextItem(tRowData,
                                    CustomPricingModi.this, adjustement
                                            .get_adjCaption(), defWidth, col);
                        }
                        // The value link shows the stored value and is what
                        // saveLossAdjustmentsDetails reads back.
                        final TextView tvLink = UIUtils.addListTextItem(tRowData, CustomPricingModi.this,
                                adjustement.get_adjValue(), defWidth, col);
                        // Each Additional gets a trailing for label after the value.
                        if ("Each Additional".equalsIgnoreCase(adjustement.get_adjCaption())) {
                            UIUtils.addListTextItem(tRowData,
                                    CustomPricingModi.this, "for", defWidth - 80,
                                    col);
                        } else if ("RATE".equalsIgnoreCase(adjustement
                                .get_adjCaption()))
                            ;
                        tvLink.setTextAppearance(CustomPricingModi.this,
                                R.style.tableheaderequipforfitem);
                        SpannableString spanableString = new SpannableString(
                                adjustement.get_adjValue());
                        spanableString.setSpan(new UnderlineSpan(), 0,
                                spanableString.length(), 0);
                        tvLink.setText(spanableString);
                        // The parameter guid in the tag pairs the value with its parameter when
                        // saving.
                        tvLink.setTag(adjustement.get_paramsGuId());
                        // The popup only changes the link text; the value is stored when the
                        // screen's save button reads the row.
                        tvLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ShowAdjustmentPopup(CustomPricingModi.this, tvLink, StringUtil
                                        .toString(tvLink.getText())).show();
                            }
                        });
                        // A For caption adds the unit after the value.
                        if ("For".equalsIgnoreCase(adjustement.get_adjCaption())) {
                            UIUtils.addListTextItem(tRowData,
                                    CustomPricingModi.this, adjustement.get_adjUnit(),
                                    defWidth, col);
                        }
                    } else {
                        // Other parameters get an EditText. With a unit, RATETYPE spans 6 columns
                        // and is followed by the unit label, RATE spans the computed columns and
                        // the unit spans 6, and other types have no unit label. Without a unit the
                        // field spans 4.
                        EditText et;
                        if (!StringUtil.isEmpty(adjustement.get_adjUnit())) {
                            if ("RATETYPE".equalsIgnoreCase(adjustement.get_adjTy())) {
                                et = UIUtils.addEditTextValueToList(tRowData, CustomPricingModi.this,
                                        adjustement.get_adjValue(), "", defWidth + 80, 6);
                                UIUtils.addListTextItem(tRowData,
                                        CustomPricingModi.this, adjustement.get_adjUnit(),
                                        defWidth, 6);
                            } else if ("RATE".equalsIgnoreCase(adjustement.get_adjTy())) {
                                et = UIUtils.addEditTextValueToList(tRowData, CustomPricingModi.this,
                                        adjustement.get_adjValue(), "", defWidth + 80, col);
                                UIUtils.addListTextItem(tRowData,
                                        CustomPricingModi.this,
                                        adjustement.get_adjUnit(), defWidth, 6);
                            } else {
                                et = UIUtils.addEditTextValueToList(tRowData,
                                        CustomPricingModi.this, adjustement.get_adjValue(), "",
                                        defWidth + 80, col);
                            }
                        } else
                            et = UIUtils.addEditTextValueToList(tRowData, CustomPricingModi.this,
                                    adjustement.get_adjValue(), "", (defWidth + 80), 4);
                        // The tag pairs the value with its parameter. With focus off, the keyboard
                        // does not open and onTouch shows the numeric calculator.
                        et.setTag(adjustement.get_paramsGuId());
                        et.setFocusable(false);
                        et.setOnTouchListener(this);
                        editTextLossAdjustValue().add(et);
                    }
                    // c counts elements, so alLossAdjustment.get(c) above is the current element.
                    c = c + 1;
                }
            } else {
                Utils.showSuccessMessage(CustomPricingModi.this, "No adjustments found!");
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Runs even after a failure above and adds title and data rows in pairs; both lists grow
        // together, so their sizes match.
        for (int c = 0; c < tableRowsTitle().size(); c++) {
            UIUtils.addTableRow(tableLayout, tableRowsTitle().get(c));
            UIUtils.addTableRow(tableLayout, tableRowsAdjData().get(c));
        }
    }

    /**
     * Column span for an adjustment type: RATETYPE 8, RATE 4, the other ADJTYPE names 2. Example:
     * RATE gives 4 and FIXED gives 2. A string outside ADJTYPE makes valueOf throw.
     */
    private int getNoOfColumns(String type) {
        int cols = 2;
        switch (ADJTYPE.valueOf(type)) {
            case RATETYPE:
                cols = 8;
                break;
            case RATE:
                cols = 4;
                break;
        }
        return cols;
    }

    /**
     * Lazily creates the notes map so callers get a map even before the first build.
     */
    public LinkedHashMap<String, String> getMapAdjNotes() {
        LinkedHashMap<String, String> hp = _hMapAdjNotes;
        if (hp == null) {
            hp = new LinkedHashMap<String, String>();
            _hMapAdjNotes = hp;
        }
        return hp;
    }

    /**
     * Clears both row lists together so their indexes stay aligned.
     */
    private void clearAllTableRowsData() {
        tableRowsTitle().clear();
        tableRowsAdjData().clear();
    }

    /**
     * True when the DAO returns at least one saved row for this adjustment in the selected
     * category; one query per call.
     */
    private boolean isAdjusmentSaved(String adjIdNb) {
        return GenericDAO.getSavedLossCustomAdjustments(adjIdNb, _selectedCategoryId).size() > 0;
    }

    /**
     * Loads adjustments for the loss, category and type, and keeps the list in alCusAdjustment.
     */
    private ArrayList<LossAdjustement> loadCustomLossAdjustMents(String adjType) {
        alCusAdjustment = GenericDAO.getLossCustomAdjustments(CachedInfo._lossId,
                _selectedCategoryId, adjType);
        return alCusAdjustment;
    }

    /**
     * Lazily created list of adjustment title check boxes, in the same order as _alAdIdNbs.
     */
    private ArrayList<CheckBox> checkBoxesLossAdjust() {
        ArrayList<CheckBox> checkBoxes = alChkBoxLAdjust;
        if (checkBoxes == null) {
            checkBoxes = new ArrayList<>();
            alChkBoxLAdjust = checkBoxes;
        }
        return checkBoxes;
    }

    /**
     * Lazily created list of adjustment input fields, added in build order.
     */
    private ArrayList<EditText> editTextLossAdjustValue() {
        ArrayList<EditText> editTexts = alEditTextLAdjust;
        if (editTexts == null) {
            editTexts = new ArrayList<>();
            alEditTextLAdjust = editTexts;
        }
        return editTexts;
    }

    /**
     * Shows panel 2 with the areas that have a saved price list for the category. A pick sets step
     * 3, the area id and parent type, and the area's dimensions for the category, then opens the
     * line-item screen.
     */
    private void showAreasToAddItems() {
        showButtonsVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE,
                View.GONE, false, false);
        setFormName("Select an area to add line items");
        showRespectiveLayout(2);
        ListView lvDryAreas = (ListView) findViewById(R.id.lvAreas);
        // getDryAreaAdapter also refills alDryArea, which the click handler indexes.
        ListSelector[] lsAdapter = getDryAreaAdapter();
        if (lsAdapter == null) {
            lvDryAreas.setVisibility(View.GONE);
            Utils.showSuccessMessage(CustomPricingModi.this, "Area not found");
            return;
        }
        lvDryAreas.setVisibility(View.VISIBLE);
        cListAdapter = new CustomListAdapter(CustomPricingModi.this, lsAdapter);
        lvDryAreas.setAdapter(cListAdapter);
        lvDryAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Positions in the list match alDryArea because the adapter was built from that
                // same list.
                setStepNo(3);
                // The area's guid becomes the current id used for loading and saving items.
                String dryAreaId = alDryArea.get(pos).get_guid_tx();
                setId(dryAreaId);
                setParentType(alDryArea.get(pos).get_parentType());
                setDimensionValue(GenericDAO.getAreaDimension(
                        getParentType(), getId(), _selectedCategoryName));
                showLineItemAddOptions();
            }
        });
    }

    /**
     * Areas of the selected category with a saved price list; the result is kept in alDryArea for
     * the click handler.
     */
    private ArrayList<DryArea> loadDryAreas() {
        alDryArea = GenericDAO.getDryAreaWithPriceListSaved(
                _selectedCategoryId, "1");
        return alDryArea;
    }

    /**
     * Wraps each area with id, name, saved flag and a leaf flag; null when there are none.
     */
    private ListSelector[] getDryAreaAdapter() {
        ArrayList<DryArea> alDryArea = loadDryAreas();
        ListSelector[] ls = null;
        if (alDryArea != null && alDryArea.size() > 0) {
            ls = new ListSelector[alDryArea.size()];
            int i = 0;
            for (DryArea df : alDryArea) {
                ls[i] = new ListSelector(df.get_guid_tx(), df.get_area_nm(), df
                        .isPriceListSaved(), setLeafNode(df.get_parentType()));
                i = i + 1;
            }
        }
        return ls;
    }

    /**
     * Every parent type other than LOSS, compared ignoring case, counts as a leaf.
     */
    private boolean setLeafNode(String type) {
        return !"LOSS".equalsIgnoreCase(type);
    }

    /**
     * The mode must be Category before the list is built, since getCatCode and loadPricingItems
     * read it.
     */
    private void showLineItemAddOptions() {
        setCurrentModule("Category");
        showCategoryItems();
        // Picks the Default List entry when it exists, which triggers the spinner listener to load
        // its items.
        setDefaultListHighlited();
    }

    /**
     * Selects the first entry named Default List, ignoring case, and stops; with no match the
     * selection stays as it is.
     */
    private void setDefaultListHighlited() {
        if (_spinCat.getCount() > 0) {
            int len = _spinCat.getCount();
            for (int i = 0; i < len; i++) {
                if ("Default List".equalsIgnoreCase(_spinCat
                        .getItemAtPosition(i).toString())) {
                    _spinCat.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Shows panel 3 with a category spinner and the add-mode buttons. The spinner listener reloads
     * the items for the chosen category. The add button saves the checked items and switches to
     * the saved items panel.
     */
    protected void showCategoryItems() {
        setFormName("Add line items ");
        showButtonsVisibility(View.GONE, View.VISIBLE, View.VISIBLE,
                View.VISIBLE, View.VISIBLE, true, false);
        showRespectiveLayout(3);
        // Entries come from loadCategories, so spinner position i is category i of the DAO list
        // used by getCatCode.
        ArrayAdapter adp = new ArrayAdapter(this,
                R.layout.spinner_text, loadCategories());
        _spinCat.setAdapter(adp);
        adp.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        // Outside the Carpet category, choosing Relay swaps the area dimensions for the Relay ones
        // before items are reloaded.
        _spinCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1,
                                       int pos, long arg3) {
                try {
                    if (!"Carpet".equalsIgnoreCase(_selectedCategoryName)) {
                        if ("Relay".equalsIgnoreCase(_spinCat.getSelectedItem()
                                .toString())) {
                            setDimensionValue(GenericDAO.getAreaDimension(
                                    getParentType(), getId(), "Relay"));
                        }
                    }
                    refreshPricingItems();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                return;
            }
        });
        // Refuses to save without an area id or a checked item; after saving it clears notes and
        // checks and shows the saved items.
        _btnAddSavedPrItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (StringUtil.isEmpty(getId())) {
                        Utils.showSuccessMessage(CustomPricingModi.this,
                                "No item is selected");
                        return;
                    }
                    if (isItemsIsNotChecked()) {
                        Utils.showSuccessMessage(CustomPricingModi.this,
                                "No item is selected");
                        return;
                    }
                    // Notes are cleared after saving since their keys are row positions that the
                    // next list reuses.
                    savePrListItems();
                    clearHashMap();
                    clrearAllCheckedItems();
                    // showSavedItems then switches to panel 4, so this panel choice is replaced.
                    showRespectiveLayout(1);
                    setCurrentModule("Saved Items");
                    showSavedItems();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }
    /**
     * Clears the index-aligned lists and loads items for the category at the spinner's position.
     */
    public void refreshPricingItems() {
        clearAllRelativeItems();
        loadPricingItems(getCatCode(_spinCat.getSelectedItemPosition(), getCurrentModule()));
    }
    /**
     * Unchecking fires onCheckedChanged for each box that was on, which hides its input rows.
     */
    private void clrearAllCheckedItems() {
        getPricingItemsToSave().clear();
        ArrayList<CheckBox> alChkBox = checkBoxesPrItems();
        for (CheckBox cb : alChkBox)
            cb.setChecked(false);
    }

    /**
     * Clears the per-row notes, whose keys are row positions.
     */
    private void clearHashMap() {
        loadHashMap().clear();
    }

    /**
     * For each checked box at index a, reads item a and input row a, takes price, calc and qty
     * from children 0, 2 and 4, and the notes stored under key a. Example: the third row checked
     * with price 10 and qty 3 saves item 2 with the notes under key 2.
     */
    private void savePrListItems() {
        int a = 0;
        for (CheckBox cb : checkBoxesPrItems()) {
            if (cb.isChecked()) {
                // Relies on _alPricingItems being the list the rows were built from.
                PricingItems pItem = getPricingItems().get(a);
                TableRow tRow = tableRowsItemsInput().get(a);
                if (tRow != null) {
                    tRow.setVisibility(View.VISIBLE);
                    String price = ((EditText) tRow.getChildAt(0)).getText().toString();
                    String calc = StringUtil.toString(((EditText) tRow.getChildAt(2)).getText().toString());
                    String qty = ((EditText) tRow.getChildAt(4)).getText().toString();
                    // Notes were stored by loadNotes under the row position as a string.
                    String strNotes = loadHashMap().get(StringUtil.toString(a));
                    GenericDAO.savePrItems(pItem, getId(), _selectedCategoryId,
                            getParentType(), price, qty, StringUtil.toString(strNotes),
                            "",calc);
                }
            }
            a = a + 1;
        }
        Utils.showSuccessMessage(CustomPricingModi.this,
                "Selected category items has saved successfully");
    }

    /**
     * Lazily created map of notes for the pricing rows, keyed by row position.
     */
    private HashMap<String, String> loadHashMap() {
        HashMap<String, String> hp = _hMapNotes;
        if (hp == null) {
            hp = new HashMap<String, String>();
            _hMapNotes = hp;
        }
        return hp;
    }

    /**
     * True when there are no boxes or none is checked.
     */
    private boolean isItemsIsNotChecked() {
        if (checkBoxesPrItems() == null || checkBoxesPrItems().size() <= 0)
            return true;
        ArrayList<CheckBox> alCheckBox = checkBoxesPrItems();
        for (CheckBox cb : alCheckBox) {
            if (cb.isChecked())
                return false;
        }
        return true;
    }

    /**
     * Only Category mode yields a code: the group name at the spinner position in the category
     * list. Other modes, or a null list, give an empty string.
     */
    protected String getCatCode(int pos, String cModule) {
        ArrayList<PricingCategory> arList = null;
        String catCode = "";
        if ("Category".equalsIgnoreCase(cModule)) {
            arList = GenericDAO.getPricingCategory(_selectedCategoryId);
            if (arList != null)
                catCode = arList.get(pos).get_groupName();
        }
        return catCode;
    }

    /**
     * Empties every list indexed by pricing row position, so a new list starts again at 0.
     */
    protected void clearAllRelativeItems() {
        checkBoxesPrItems().clear();
        tableRowsCat().clear();
        tableRowsItemsInput().clear();
        tableRowsSubHeader().clear();
        getPricingItemsToSave().clear();
    }

    private ArrayList<PricingItems> getPricingItemsToSave() {
        ArrayList<PricingItems> getPrItems = alPrItemsToSave;
        if (getPrItems == null) {
            getPrItems = new ArrayList<PricingItems>();
            alPrItemsToSave = getPrItems;
        }
        return getPrItems;
    }

    /**
     * Clears the panel and builds rows for the items in order, using the loop index as each row's
     * position.
     */
    public <T extends PricingItems> void showPricingItems(ArrayList<T> arItems) {
        TableRow tRowCat = null;
        _lnrPrItems.removeAllViews();
        if (arItems == null || arItems.size() <= 0)
            return;
        int pos = 0;
        for (T pItems : arItems) {
            tRowCat = addCatPrlItems(_lnrPrItems, pItems, pos, "RULEMACRO");
            tableRowsCat().add(tRowCat);
            pos = pos + 1;
        }
    }

    /**
     * Builds three rows for one item: a header with a check box and the description, a label row,
     * and an input row. The input row has price at child 0, calc at 2 and qty at 4, with spacers
     * between them. The label and input rows are added to their lists here and hidden until the
     * box is checked.
     */
    public <T extends PricingItems> TableRow addCatPrlItems(LinearLayout lnrPrItems, T pItems, int pos,
                                                            String srcType) {

        TableRow tRowCat = null;
        DisplayMetrics dm = UIUtils
                .getDisplayMetrics(CustomPricingModi.this);
        int width = (dm.widthPixels);
        int leftRightWidth = width - 50;
        tRowCat = new TableRow(CustomPricingModi.this);
        // The position in the tag is what TableRow_OnClick parses to find the item.
        tRowCat.setTag(pos);
        tRowCat.setOnClickListener(TableRow_OnClick);

        // input row children: 0 price, 2 calc, 4 qty
        TableRow tRowInput = new TableRow(CustomPricingModi.this);
        tableRowsItemsInput().add(tRowInput);

        UIUtils.setTableRowLayoutForCp(tRowCat, CustomPricingModi.this);
        UIUtils.setTableRowLayoutForCp(tRowInput, CustomPricingModi.this);

        // The box label joins category code and item code, and its tag is the row position.
        CheckBox cb = UIUtils.addCheckBoxToList(tRowCat, CustomPricingModi.this,
                pItems.getCategoryCode() + "-" + pItems.getItemCode(), StringUtil.toString(pos),
                UIUtils.getConvertDpToPx(CustomPricingModi.this, 50), 1);
        // Checking routes through onCheckedChanged, which shows the input row and fills it.
        cb.setOnCheckedChangeListener(this);
        cb.setButtonDrawable(R.drawable.checkedbox_style);
        checkBoxesPrItems().add(cb);

        TextView tvDesc = UIUtils.addListTextFirstItem(tRowCat,
                CustomPricingModi.this, pItems.getItemDescription(), StringUtil.toString(pos),
                leftRightWidth, 1);
        tvDesc.setTextColor(Color.BLUE);
        // Label row for Price, Calc and Qty, with spacers matching the input row.
        TableRow tRowSubTitle = new TableRow(CustomPricingModi.this);
        tableRowsSubHeader().add(tRowSubTitle);
        //price
        TextView price = UIUtils.addListTextItem(tRowSubTitle,
                CustomPricingModi.this, "Price", Utils.convertDpeqvPix(CustomPricingModi.this, 80),
                1);
        price.setTextColor(Color.BLACK);
        UIUtils.addListTextItem(tRowSubTitle,
                CustomPricingModi.this, "", Utils.convertDpeqvPix(CustomPricingModi.this, 10),
                1);
        // Price and qty use the activity's onTouch, which opens the numeric calculator.
        EditText et = UIUtils.addEditTextToListVer2(tRowInput,
                CustomPricingModi.this, "Price", Utils.convertDpeqvPix(CustomPricingModi.this, 80));
        et.setOnTouchListener(this);
        et.setTextColor(Color.BLACK);
        et.setBackgroundResource(R.drawable.edit_bar_placeholder);
        //calc
        price = UIUtils.addListTextItem(tRowSubTitle,
                CustomPricingModi.this, "Calc", Utils.convertDpeqvPix(CustomPricingModi.this, 80),
                1);
        price.setTextColor(Color.BLACK);
        UIUtils.addListTextItem(tRowSubTitle,
                CustomPricingModi.this, "", Utils.convertDpeqvPix(CustomPricingModi.this, 10),
                1);
        UIUtils.addListTextItem(tRowInput,
                CustomPricingModi.this, "", Utils.convertDpeqvPix(CustomPricingModi.this, 10),
                1);
        final EditText etCalc = UIUtils.addEditTextToListVer2(tRowInput,
                CustomPricingModi.this, "Calc", Utils.convertDpeqvPix(CustomPricingModi.this, 80));
        etCalc.setTextColor(Color.BLACK);
        etCalc.setBackgroundResource(R.drawable.edit_bar_placeholder);
        //qty
        price = UIUtils.addListTextItem(tRowSubTitle,
                CustomPricingModi.this, "Qty", Utils.convertDpeqvPix(CustomPricingModi.this, 80),
                1);
        price.setTextColor(Color.BLACK);
        UIUtils.addListTextItem(tRowSubTitle,
                CustomPricingModi.this, "", Utils.convertDpeqvPix(CustomPricingModi.this, 10),
                1);
        UIUtils.addListTextItem(tRowInput,
                CustomPricingModi.this, "", Utils.convertDpeqvPix(CustomPricingModi.this, 10),
                1);
        final EditText et1 = UIUtils.addEditTextToListVer2(tRowInput,
                CustomPricingModi.this, "Qty", Utils.convertDpeqvPix(CustomPricingModi.this, 80));
        et1.setBackgroundResource(R.drawable.edit_bar_placeholder);
        et1.setOnTouchListener(this);
        et1.setTextColor(Color.BLACK);

        // The calc field opens a CalculatorPopup given the calc field, the qty field and the
        // current area id. An open popup is dismissed first so cPop holds one. Returning true
        // consumes the touch, so the field does not take it.
        etCalc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                StringBuilder formula=new StringBuilder();
                if(cPop!=null){
                    cPop.dismiss();
                    cPop.cancel();
                    cPop=null;
                }
                cPop=new CalculatorPopup(CustomPricingModi.this,formula,etCalc,et1,parentId);
                getWindow();
                cPop.requestWindowFeature(1);
                cPop.show();
                return true;
            }
        });

        // Rows are added header, labels, inputs, so each item's three rows stay together in the
        // layout.
        UIUtils.addTableRow(lnrPrItems, tRowCat);
        UIUtils.addTableRow(lnrPrItems, tRowSubTitle);
        UIUtils.addTableRow(lnrPrItems, tRowInput);
        // Input and label rows start hidden; checking the box shows them.
        tRowInput.setVisibility(View.GONE);
        tRowSubTitle.setVisibility(View.GONE);
        return tRowCat;
    }
    /**
     * Qty label for an item: SQFT with default F gives Qty [SQFT], LNFT with default PF gives Qty
     * [LNFT], anything else Qty.
     */
    private String getText(PricingItems pItems) {
        if ("SQFT".equalsIgnoreCase(pItems.get_itemUnit()) && "F".equalsIgnoreCase(pItems.getDefaultValue())) {
            return "Qty [SQFT]";
        } else if ("LNFT".equalsIgnoreCase(pItems.get_itemUnit())
                && "PF".equalsIgnoreCase(pItems.getDefaultValue())) {
            return "Qty [LNFT]";
        } else
            return "Qty";
    }

    /**
     * Category mode loads items by category code, with the default price list, category and the
     * area's square and linear feet. Other modes load by reference. An empty result clears the
     * panel; otherwise a ViewLoader is started with the items.
     */
    private void loadPricingItems(String strCategory) {
        if ("Category".equalsIgnoreCase(getCurrentModule()))
            _alPricingItems = GenericDAO.getPricingItems1(strCategory, "CatCode",
                    GenericDAO.getDefaultCustomPriceListId(), _selectedCategoryId, getDimension(true), getDimension(false));
        else
            _alPricingItems = GenericDAO.getPricingItemsBasedOnRef(strCategory);
        if (_alPricingItems == null || _alPricingItems.size() == 0) {
            _lnrPrItems.removeAllViews();
        } else
            new ViewLoader(CustomPricingModi.this, _alPricingItems).execute("");
    }

    /**
     * Category names in DAO order so spinner positions match getCatCode; with no categories a
     * single Select entry is shown.
     */
    private String[] loadCategories() {
        ArrayList<PricingCategory> arPrGroups = GenericDAO.getPricingCategory(SelectedCategoryId());
        String[] strNames = null;
        if (arPrGroups != null) {
            strNames = new String[arPrGroups.size()];
            int i = 0;
            for (PricingCategory catItem : arPrGroups) {
                strNames[i] = catItem.get_groupName();
                i = i + 1;
            }
        } else
            strNames = new String[]{"Select"};
        return strNames;

    }

    /**
     * Opens the totals page for the template as a change order and finishes this screen.
     */
    private void showSignautureForm(String woId) {
        Intent intent = new Intent(CustomPricingModi.this,
                CustomPricingTotalsPage.class);
        intent.putExtra("WOID", woId);
        intent.putExtra("TEMPLATEID",_selectedCategoryId);
        intent.putExtra("STOREVERSION", storeVersionNum);
        intent.putExtra("CHANGEORDER",true);
        startActivity(intent);
        finish();
    }
    /**
     * Uses the first template mapped to the category; with none it shows a toast and stays here.
     */
    public void showTemplates() {
        alWoTypes = GenericDAO.getMappedTemplateNames(_selectedCategoryId);
        if (alWoTypes != null && alWoTypes.size() >= 1) {
            showSignautureForm(alWoTypes.get(0).get_guid_tx());
        } else
            Utils.showToast(CustomPricingModi.this, "No forms found to sign");
    }

    /**
     * Shows the child of the module container at pos and hides the rest; every child must be a
     * LinearLayout for the cast. The calls in this class use 0 templates, 2 areas, 3 line items, 4
     * saved items, 5 adjustments and 6 totals. The signature button is rebound to showTemplates on
     * each call.
     */
    private void showRespectiveLayout(int pos) {
        LinearLayout lnrLayout = (LinearLayout) findViewById(R.id.LnPrModule);
        _btnSig = (Button) findViewById(R.id.buttonSig);
        _btnSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTemplates();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
        if (lnrLayout != null) {
            for (int a = 0; a < lnrLayout.getChildCount(); a++) {
                if (pos == a)
                    ((LinearLayout) lnrLayout.getChildAt(a))
                            .setVisibility(View.VISIBLE);
                else
                    ((LinearLayout) lnrLayout.getChildAt(a))
                            .setVisibility(View.GONE);
            }
        }
    }

    public void setPreviousActivity(String previousActName) {
        this.prevActivityName = previousActName;
    }

    public String getPrevActivityName() {
        return this.prevActivityName;
    }

    /**
     * Binds the widgets and listeners that the screen methods rely on; it must run after
     * setContentView.
     */
    private void initialize() {
        txtFormNm = (TextView) findViewById(R.id.txtFormNm);
        _imgSrchItems = (ImageButton) findViewById(R.id.imgSrchItems);
        _imgSrchItems.setVisibility(View.GONE);
        _imgSrchItems.setOnClickListener(this);
        trTemplateHeader = (TableRow) findViewById(R.id.tRTemplateHeader);
        txtTemNm = (TextView) findViewById(R.id.txtRefNm);
        txtPrListNm = (TextView) findViewById(R.id.txtDplistNm);
        imgBtnChange = (ImageButton) findViewById(R.id.imgChPrList);
        imgBtnChange.setOnClickListener(this);
        imgBtnChange.setVisibility(View.GONE);
        _imgSwitch = (ImageButton) findViewById(R.id.imgSwitch);
        imgBackCat = (ImageButton) findViewById(R.id.imgBackCat);
        _imgSwitch.setOnClickListener(this);
        imgBackCat.setOnClickListener(this);
        _btnWkFlow = (ImageButton) findViewById(R.id.Button02);
        _btnWkFlow.setOnClickListener(this);
        tvSrch = (TextView) findViewById(R.id.txtSrch);
        tvCategory = (TextView) findViewById(R.id.txtCat);
        _etSearchOptions = (EditText) findViewById(R.id.etSrchOptions);
        imgfind = (ImageView) findViewById(R.id.img);
        _spinCat = (Spinner) findViewById(R.id.spinPrCat);
        _lnrPrItems = (LinearLayout) findViewById(R.id.LnPrItemsList);
        _spinLossArea = (Spinner) findViewById(R.id.spinArea);
        _cbSelAll = (CheckBox) findViewById(R.id.CbSelectAll);
        _cbSelAll.setButtonDrawable(R.drawable.checkedbox_style);
        _cbSelAll.setOnCheckedChangeListener(this);
        _btnAddSavedPrItems = (ImageButton) findViewById(R.id.btnAddCatItems);
        _btnEditSavedItems = (ImageButton) findViewById(R.id.BtnEditSItems);
        _btnRemoveSavedPrItems = (ImageButton) findViewById(R.id.BtnRemoveSavedItems);
        _btnAdjustSave = (ImageButton) findViewById(R.id.BtnAdjSave);
        _lnrSavedItemsContainer = (LinearLayout) findViewById(R.id.LnLayoutSavedItems);
        // Searches once the text is longer than 3 characters and clears the list otherwise.
        // Example: abc clears, abcd searches. Each search bumps searchSeq.
        _etSearchOptions.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(
                    CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strSearchKey = _etSearchOptions.getText().toString();
                if (strSearchKey.length() > 3) {
                    searchSeq += 1;
                    showSearchItems(strSearchKey);
                } else
                    _lnrPrItems.removeAllViews();
            }
        });
        _btnBack = (ImageButton) findViewById(R.id.ButtonClose);
        _btnNext = (ImageButton) findViewById(R.id.Button01);
        // Back returns to area selection as a change order and finishes this screen.
        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomPricingModi.this,
                        CustomPricingAreaSelectActivity.class);
                intent.putExtra("CATEGORYID", _selectedCategoryId);
                intent.putExtra("CATEGORYDESC", _selectedCategoryName);
                intent.putExtra("CHANGEORDER", true);
                intent.putExtra("HASQUOTE", _hasQuote);
                intent.putExtra("STOREVERSION", storeVersionNum);
                startActivity(intent);
                finish();
            }
        });
        // Goes to _nextClass when set, else to the quick menu's export tab.
        _btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_nextClass == null)
                    Utils.changeActivity(CustomPricingModi.this, new Intent(CustomPricingModi.this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
                else
                    Utils.changeActivity(CustomPricingModi.this, _nextClass);
            }
        });
        // The blank line item button starts hidden and is shown in add and edit modes.
        _blankLineItem = (ImageButton) findViewById(R.id.BtnBlankItem);
        _blankLineItem.setVisibility(View.GONE);
        _blankLineItem.setOnClickListener(this);
    }
    /**
     * Rebuilds the item list from a search on the spot, without the ViewLoader used for
     * categories, and with the same index alignment.
     */
    private void showSearchItems(String strSearchKey) {
        _lnrPrItems.removeAllViews();
        tableRowsCat().clear();
        checkBoxesPrItems().clear();
        tableRowsItemsInput().clear();
        tableRowsSubHeader().clear();
        // The search key takes the category code's place with an empty type; the price list,
        // category and area dimensions are the same.
        _alPricingItems = GenericDAO.getPricingItems1(strSearchKey, "",
                GenericDAO.getDefaultCustomPriceListId(), _selectedCategoryId, getDimension(true), getDimension(false));
        if (_alPricingItems == null || _alPricingItems.size() <= 0)
            return;
        int pos = 0;
        for (PricingItems pItems : _alPricingItems) {
            tableRowsCat().add(addCatPrlItems(_lnrPrItems, pItems, pos, "RULEMACRO"));
            pos += 1;
        }
    }

    protected void setIndex(int pos) {
        _selIndex = pos;
    }

    /**
     * Caches the levels and refetches only while the cache is null or empty.
     */
    private ArrayList<DryLevel> loadDryLevel() {
        ArrayList<DryLevel> alDryLevel = this.alDryLevel;
        if (alDryLevel == null || alDryLevel.size() == 0) {
            alDryLevel = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
            this.alDryLevel = alDryLevel;
        }
        return alDryLevel;
    }

    /**
     * Level names in DAO order, or null when there are none.
     */
    private String[] getLevels() {
        String[] levels = null;
        if (loadDryLevel() != null && loadDryLevel().size() > 0) {
            levels = new String[loadDryLevel().size()];
            int a = 0;
            for (DryLevel dryLevel : loadDryLevel()) {
                levels[a] = dryLevel.get_level_nm();
                a = a + 1;
            }
        }
        return levels;
    }

    /**
     * Fills and returns the shared data array for PRICELISTTEMPLATE. Other LISTADAP names leave
     * data as it was; a string outside LISTADAP throws.
     */
    private ListSelector[] getAdapterValue(String listType) {
        switch (LISTADAP.valueOf(listType)) {
            case PRICELISTTEMPLATE:
                if (pricingTemplate() != null
                        && pricingTemplate().size() > 0) {
                    data = new ListSelector[pricingTemplate()
                            .size()];
                    int a = 0;
                    for (Pricing_Reference pRef : pricingTemplate()) {
                        data[a] = new ListSelector(pRef.get_id(), pRef.get_prIRef_Nm(), pRef.is_isPrItemsSaved(), false);
                        a = a + 1;
                    }
                }
                break;

        }
        return data;
    }

    /**
     * Back goes to the loss list; other keys return false so default handling goes on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                goBack();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else
            return false;

        return true;
    }

    /**
     * Dismisses and disposes the spinner popup when one exists.
     */
    private void closeSpinnerPopup() {
        if (_spinPop != null) {
            _spinPop.setOutsideTouchable(true);
            _spinPop.setTouchable(true);
            _spinPop.dismiss();
            _spinPop.dispose();
        }
    }

    private void moveBack() {
        goBack();
    }

    /**
     * Leaves for the loss list through Utils.changeActivity.
     */
    private void goBack() {
        Utils.changeActivity(CustomPricingModi.this, LossListActivity.class);
    }

    private ArrayList<PricingItems> getPricingItems() {
        return _alPricingItems;
    }

    /**
     * Also replaces the area id read from the intent, since both share parentId.
     */
    public void setId(String id) {
        this.parentId = id;
    }

    public String getId() {
        return parentId;
    }
    /** Square (sq) or linear feet of the chosen area; 0 when none is set. */
    private float getDimension(boolean sq) {
        DryArea d = getDimensionValue();
        // Reads square feet when sq is true, otherwise linear feet. Example: a stored square
        // footage of 120.5 gives 120.5f; with no area or a value that fails the check the result
        // is 0.
        String v = d == null ? "" : sq ? d.get_area_sq_feet_dc() : d.get_area_ln_feet_dc();
        return StringUtil.isValidFloatVal(v) ? Float.parseFloat(v) : 0f;
    }

    public DryArea getDimensionValue() {
        return this.dryArea;
    }

    /**
     * Keeps only square and linear feet in a fresh DryArea; a null argument keeps the previous
     * dimensions.
     */
    public void setDimensionValue(DryArea dArea) {
        if (dArea != null) {
            dryArea = new DryArea();
            dryArea.set_area_sq_feet_dc(dArea.get_area_sq_feet_dc());
            dryArea.set_area_ln_feet_dc(dArea.get_area_ln_feet_dc());
        }
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public String getParentType() {
        return this.parentType;
    }

    /**
     * Needs a default price list. Fills child 0 with the item price and child 4 with the item
     * quantity for the current area and parent type, formatted as a decimal.
     */
    private void setValuesToRespectiveLayout(TableRow tRow, int pos) {
        if (!StringUtil.isEmpty(GenericDAO.getDefaultCustomPriceListId())) {
            PricingItems pItems = _alPricingItems.get(pos);
            if (pItems != null) {
                EditText etPrice = (EditText) tRow.getChildAt(0);
                EditText etQty = (EditText) tRow.getChildAt(4);
                // Price comes from the item; calc at child 2 is left as typed.
                etPrice.setText(StringUtil.toString(pItems.price()));
                etQty.setText(Utils.getDecimalFormat(CustomPricingModi.this,
                        pItems.getQty(etQty, getId(), getParentType())));
            }
        } else
            Utils.showSuccessMessage(CustomPricingModi.this, "Please select a PriceList before proceed");
    }

    /**
     * Each setChecked fires onCheckedChanged, which in saved-items mode shows or hides the
     * matching edit rows.
     */
    private void selectAllCheckBox(boolean status) {
        if (ldPrSavedItems == null)
            return;
        ArrayList<CheckBox> alAllCb = ldPrSavedItems.checkBoxes();
        for (CheckBox cb : alAllCb) {
            cb.setChecked(status);
        }
    }

    /**
     * Toggles the box at a position. For pricing rows, checking shows and fills the input row and
     * adds the item to the save list, while unchecking only clears the box. For saved rows, the
     * matching edit row is shown or hidden. setChecked also fires onCheckedChanged.
     */
    protected void changeCheckBoxState(int position,
                                       ArrayList<CheckBox> alCheckBoxes, boolean isPrList) {
        CheckBox cb = alCheckBoxes.get(position);
        // A null item at the position leaves the box unchanged.
        if (isPrList) {
            PricingItems pItems = getPricingItems().get(position);
            if (pItems == null)
                return;
            if (cb != null) {
                if (cb.isChecked()) {
                    cb.setChecked(false);
                } else {
                    cb.setChecked(true);
                    TableRow tRow = tableRowsItemsInput().get(position);
                    if (tRow != null) {
                        tRow.setVisibility(View.VISIBLE);
                        setValuesToRespectiveLayout(tRow, position);
                    }
                    getPricingItemsToSave().add(pItems);
                }
            }
        } else {
            // Saved rows show their edit row when checked and hide it when unchecked.
            if (cb.isChecked()) {
                cb.setChecked(false);
                TableRow tRow = ldPrSavedItems.tableRowsEdit().get(position);
                if (tRow != null) {
                    tRow.setVisibility(View.GONE);
                }
            } else {
                cb.setChecked(true);
                TableRow tRow = ldPrSavedItems.tableRowsEdit().get(position);
                if (tRow != null) {
                    tRow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Select-all checks or unchecks every saved item. In saved-items mode any change re-syncs
     * every edit and label row to its box. In pricing modes the changed box is found by position:
     * checking shows and fills its rows and adds the item to the save list, unchecking hides them
     * and removes it.
     */
    @Override
    public void onCheckedChanged(CompoundButton cBox, boolean status) {
        try {
            // Compared by identity, since the select-all box is a single view.
            if (cBox == _cbSelAll)
                selectAllCheckBox(status);
            else {
                // Same mode test as TableRow_OnClick; other modes act on the loader's rows.
                if (!"Category"
                        .equalsIgnoreCase(getCurrentModule())
                        && !"Search".equalsIgnoreCase(getCurrentModule())
                        && !"Reference"
                        .equalsIgnoreCase(getCurrentModule())) {
                    int i = 0;
                    for (CheckBox cb : ldPrSavedItems.checkBoxes()) {
                        if (cb.isChecked()) {
                            TableRow tRow = ldPrSavedItems.tableRowsEdit().get(i);
                            TableRow subTR = ldPrSavedItems.tableRowsSubHeader().get(i);
                            if (tRow != null) {
                                tRow.setVisibility(View.VISIBLE);
                                subTR.setVisibility(View.VISIBLE);
                            }
                        } else {
                            TableRow tRow = ldPrSavedItems.tableRowsEdit().get(i);
                            TableRow subTR = ldPrSavedItems.tableRowsSubHeader().get(i);
                            if (tRow != null) {
                                tRow.setVisibility(View.GONE);
                                subTR.setVisibility(View.GONE);
                            }
                        }
                        i = i + 1;
                    }
                    return;
                }
                // The index of the matching box is the index of its item and rows.
                int pos = 0;
                for (CheckBox cb : checkBoxesPrItems()) {
                    if (cBox == cb) {
                        try {
                            PricingItems pItems = getPricingItems().get(pos);
                            if (pItems == null)
                                return;
                            if (cb.isChecked()) {
                                TableRow tRow = tableRowsItemsInput().get(pos);
                                TableRow subTR = tableRowsSubHeader().get(pos);
                                if (tRow != null) {
                                    tRow.setVisibility(View.VISIBLE);
                                    subTR.setVisibility(View.VISIBLE);
                                    setValuesToRespectiveLayout(tRow, pos);
                                }
                                getPricingItemsToSave().add(pItems);
                            } else {
                                TableRow tRow = tableRowsItemsInput().get(pos);
                                TableRow subTR = tableRowsSubHeader().get(pos);
                                if (tRow != null) {
                                    tRow.setVisibility(View.GONE);
                                    subTR.setVisibility(View.GONE);
                                }
                                // Removal uses equals on PricingItems, so the first equal item in
                                // the save list is removed.
                                getPricingItemsToSave().remove(pItems);
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                    pos = pos + 1;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * On ACTION_DOWN opens a NumericCalculator for the touched field. A field tagged 0 gets the
     * three-argument form and other fields the two-argument form. Returning false lets the event
     * continue to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final EditText et = (EditText) v;
            if (et.getTag() != null) {
                // Only the tag value 0 takes the three-argument form; untagged fields take the
                // plain form.
                if ("0".equalsIgnoreCase(et.getTag().toString())) {
                    final NumericCalculator nc = new NumericCalculator(
                            this, et, "1");
                    getWindow();
                    nc.requestWindowFeature(1);
                    nc.show();
                } else {
                    final NumericCalculator nc = new NumericCalculator(
                            this, et);
                    getWindow();
                    nc.requestWindowFeature(1);
                    nc.show();
                }
            } else {
                final NumericCalculator nc = new NumericCalculator(
                        this, et);
                getWindow();
                nc.requestWindowFeature(1);
                nc.show();
            }
        }
        return false;
    }

    protected void showOperations() {

    }

    /**
     * Plain Buttons do nothing here. ImageButtons are matched by identity to their actions. Any
     * other view is a note icon: in saved-items mode it opens an edit popup keyed by the matching
     * edit row's tag. Elsewhere it opens an add popup keyed by the icon's tag.
     */
    @Override
    public void onClick(View vIcon) {
        if (vIcon instanceof Button) {

        } else if (vIcon instanceof ImageButton) {
            ImageButton img = (ImageButton) vIcon;
            if (img == imgBtnChange) {
                changePriceList();
            } else if (img == _btnWkFlow) {
                new WorkflowDialog(CustomPricingModi.this).show();
            } else if (img == _imgSrchItems) {
                setStepNo(4);
                setCurrentModule("Search");
                showSearchModule(View.VISIBLE, View.GONE);
            } else if (img == imgBackCat) {
                moveBack();
            } else if (img == _imgSwitch) {
                showActionMenu();
            } else if (img == _blankLineItem) {
                showBlankLineItemDialog();
            }
        } else {
            // pos counts rows so the icon's row can be found by index.
            int pos = 0;
            // Saved-items icons come from the loader, and pos picks the edit row at the same
            // index.
            if ("Saved Items".equalsIgnoreCase(getCurrentModule())) {
                for (ImageView img : ldPrSavedItems.imageView()) {
                    if (vIcon == img) {
                        String key = ldPrSavedItems.tableRowsEdit().get(pos).getTag().toString();
                        new NotesPopup(CustomPricingModi.this, key, img.getTag().toString(), "Edit").show();
                    }
                    pos = pos + 1;
                }
            } else {
                // In pricing modes the icon is looked for at child 7 of each input row.
                for (TableRow tRow : tableRowsItemsInput()) {
                    ImageView acImg = (ImageView) tableRowsItemsInput().get(pos).getChildAt(7);
                    if (acImg != null) {
                        if (vIcon == acImg) {
                            new NotesPopup(CustomPricingModi.this, acImg.getTag().toString(), "", "Add").show();
                        }
                    }
                    pos = pos + 1;
                }
            }
        }
    }

    /**
     * Builds a menu dialog nearly as wide as the screen. Position 4, Total, opens the totals form
     * through showTemplates. Position 5, Cancel, only closes. Other positions go to
     * switchToRespectiveLayout.
     */
    private void showActionMenu() {
        final Dialog opDlg = new Dialog(this, R.style.MyDialogTheme);
        opDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        opDlg.setContentView(R.layout.eqpdlglist);
        DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
        int width, height;
        ListView lv = (ListView) opDlg.findViewById(R.id.lvOptionMenu);
        final ImageView imgClose = (ImageView) opDlg.findViewById(R.id.imgClose);
        imgClose.setVisibility(View.GONE);
        if (dm != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            width = dm.widthPixels - 50;
            height = WindowManager.LayoutParams.WRAP_CONTENT;
            opDlg.getWindow().setLayout(width, height);
        }
        // Positions in this array must match the checks below and the cases in
        // switchToRespectiveLayout.
        String[] strOptions = {"Add Line Items", "View Saved Items", "Special Pricing", "Add Adjustments", "Total", "Cancel"};
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setnull(opDlg);
            }
        });
        lv.setAdapter(new SimpleListAdapter(CustomPricingModi.this, strOptions));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View sView, int pos, long id) {
                // The dialog closes after any choice, including Cancel.
                if (pos != 5) {
                    if (pos == 4)
                        showTemplates();
                    else
                        switchToRespectiveLayout(pos);
                }
                setnull(opDlg);
            }
        });
        opDlg.show();
    }

    private void setnull(Dialog opDlg) {
        opDlg.dismiss();
        opDlg.cancel();
    }

    /**
     * Sets add-mode buttons and toggles the search widgets against the category widgets. Clearing
     * the text fires the watcher, which also clears the list.
     */
    public void showSearchModule(int srchVisible, int caegVisible) {
        showButtonsVisibility(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, true, false);
        tvSrch.setVisibility(srchVisible);
        _etSearchOptions.setVisibility(srchVisible);
        // Clearing the text fires afterTextChanged with an empty key, which removes the rows.
        _etSearchOptions.setText("");
        tvCategory.setVisibility(caegVisible);
        _spinCat.setVisibility(caegVisible);
        _lnrPrItems.removeAllViews();
        imgfind.setVisibility(srchVisible);
    }

    /**
     * Dialog that edits the text of an adjustment value link. Input is limited to 5 characters.
     * Save writes the value, or 0 when empty, back underlined; Cancel only closes. The value is
     * stored later when the adjustments are saved.
     */
    class ShowAdjustmentPopup extends Dialog implements View.OnClickListener {
        EditText _etValue;
        Button _btnSave;
        Button _btnCancel;
        TextView _txtVal;
        String _val;

        public ShowAdjustmentPopup(Activity activity, TextView adjValue, String val) {
            super(activity);
            this._val = val;
            this._txtVal = adjValue;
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

        private void attachListener() {
            _btnSave.setOnClickListener(this);
            _btnCancel.setOnClickListener(this);
        }

        /**
         * The current value is selected so typing replaces it.
         */
        private void setValue() {
            _etValue.setText(_val);
            _etValue.selectAll();
            openKeyBoard();
        }

        /**
         * Forces the soft keyboard open, since the dialog field would not open it by itself.
         */
        private void openKeyBoard() {
            InputMethodManager inputManager = (InputMethodManager) CustomPricingModi.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        private void initializePopup() {
            _etValue = (EditText) findViewById(R.id.etVal);
            _btnSave = (Button) findViewById(R.id.btnSave);
            _btnCancel = (Button) findViewById(R.id.btnCancel);
            // Values longer than 5 characters cannot be typed.
            _etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        }

        @Override
        public void onClick(View v) {
            String value = null;
            if (v == _btnSave) {
                // Empty input becomes 0 so the saved value is not blank.
                value = setValues(_etValue.getText().toString());
                _txtVal.setText(value);
                SpannableString spanableString = new SpannableString(value);
                spanableString.setSpan(new UnderlineSpan(), 0, spanableString.length(), 0);
                _txtVal.setText(spanableString);
                disPose(_etValue);
            } else {
                disPose(_etValue);
            }

        }

        /**
         * Example: an empty string gives 0 and 12 gives 12.
         */
        private String setValues(String value) {
            if (!StringUtil.isEmpty(value))
                return value;
            return "0";
        }

        /**
         * The keyboard is hidden before the dialog closes, while the field still has a window
         * token.
         */
        private void disPose(EditText field) {
            closeKeyBoard(field);
            dismiss();
            cancel();
        }

        private void closeKeyBoard(EditText field) {
            InputMethodManager imm = (InputMethodManager) CustomPricingModi.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }

    /**
     * Called back by the notes popup; the key is the row position used by savePrListItems.
     */
    public void loadNotes(String key, String notes) {
        loadHashMap().put(key, notes);
    }
    /**
     * Adds an item with no pricing item behind it from a description, quantity and rate. All three
     * are required. After saving, notes and checks are cleared and the saved items panel is shown.
     */
    private void showBlankLineItemDialog() {
        final Dialog dlg = new Dialog(this);
        dlg.setTitle("New line item");
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.addnewlineitem);
        final EditText etDesc = (EditText) dlg.findViewById(R.id.editTextDueDt);
        etDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etDesc.setBackgroundResource(R.color.blue);
                } else {
                    etDesc.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });
        final EditText etQty = (EditText) dlg.findViewById(R.id.editText2);
        etQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etQty.setBackgroundResource(R.color.blue);
                } else {
                    etQty.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });
        final EditText etRate = (EditText) dlg.findViewById(R.id.editText3);
        etRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etRate.setBackgroundResource(R.color.blue);
                } else {
                    etRate.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });
        Button save = (Button) dlg.findViewById(R.id.button11);
        Button cancel = (Button) dlg.findViewById(R.id.button2);
        // addnewlineitem.xml, shared with CustomPricingHome's dialog, starts these gone.
        for (View v : new View[]{etDesc, save, cancel}) v.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Saves through the same DAO call as checked items, with the rate in the price slot and
        // the description after the notes.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = etDesc.getText().toString();
                String qty = etQty.getText().toString();
                String rate = etRate.getText().toString();

                // Any of the three fields empty keeps the dialog open with a toast.
                if (!StringUtil.isEmpty(desc) && !StringUtil.isEmpty(qty) && !StringUtil.isEmpty(rate)) {
                    // The pricing item is null here, which marks the line as one typed by hand.
                    GenericDAO.savePrItems(null, getId(), _selectedCategoryId,
                            getParentType(), rate, qty, "", desc,"");
                    clearHashMap();
                    clrearAllCheckedItems();
                    showRespectiveLayout(1);
                    setCurrentModule("Saved Items");
                    showSavedItems();
                    dlg.dismiss();
                } else {
                    Utils.showToast(CustomPricingModi.this, "Description, quantity and rate is required");
                }
            }
        });
        dlg.show();
    }

    /**
     * Creates the full-screen dialog once and reuses it. Its content and tree are rebuilt on each
     * call from prRef. It cannot be cancelled by back or an outside touch.
     */
    private void showTemplateSelectionPopup() {
        if (workFlowTaskDialog == null)
            workFlowTaskDialog = new Dialog(this,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        workFlowTaskDialog.setContentView(R.layout.custompricingpopup);
        tree = (TreeViewList) workFlowTaskDialog.findViewById(R.id.treeViewPic);
        DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
        buildTreeNodeForPopup();
        workFlowTaskDialog.setCancelable(false);
        workFlowTaskDialog.setCanceledOnTouchOutside(false);
        workFlowTaskDialog.show();
    }

    /**
     * Builds the nodes from prRef and shows them with adapter type 2.
     */
    private void buildTreeNodeForPopup() {
        nodes = setStringValueEntriesForPopup(prRef);
        buildTreeViewNodeForPopup(tree, nodes, 2);
    }

    private void buildTreeViewNodeForPopup(TreeViewList lvTaskTrees,
                                           ArrayList<NodeInfo> nodes, int adpType) {
        new TreeViewUtils(this, lvTaskTrees, nodes, adpType)
                .setTreeViewAdapterForQuickMenu();
    }

    /**
     * Adds a level-0 node per reference. For the first template mapped to it, a level-1 node is
     * added per stored quote, with id template guid, quote number and reference id joined by
     * tildes and label Quote# n. A New node follows when a new quote exists. Example: 2 stored
     * quotes plus a new one give Quote# 1, Quote# 2 and Quote# 3 (New).
     */
    private ArrayList<NodeInfo> setStringValueEntriesForPopup(ArrayList<Pricing_Reference> prList) {
        nodes = new ArrayList<NodeInfo>();
        for (Pricing_Reference pr : prList) {
            NodeInfo prNode = new NodeInfo(0, pr.get_id(), pr.get_prIRef_Nm());
            nodes.add(prNode);
            int x = 0;
            // Only the first mapped template's quotes are listed.
            ArrayList<WoAuthType> lst = GenericDAO.getMappedTemplateNames(pr.get_id());
            if (lst != null && lst.size() >= 1) {
                WoAuthType wot = lst.get(0);
                int stCount = GenericDAO.getStoreCount(wot.get_guid_tx());
                // stCount is the number of stored quotes for the template; x is raised inside the
                // node id, so numbers start at 1.
                while (x < stCount) {
                    String strDt = "";
                    try {
                        strDt = GenericDAO.getStoreCreationDtInLocalTime(wot.get_guid_tx(), x + 1);
                    } catch (Exception e) {

                    }
                    if (!StringUtil.isEmpty(strDt)) {
                    }
                    // x is incremented in the id expression, so the id and label use the same
                    // 1-based number and the loop test sees the new value.
                    NodeInfo taskTrade = new NodeInfo(1, wot.get_guid_tx() + "~"
                            + String.valueOf((x = x + 1)) + "~" + pr.get_id(), "Quote# " + x + "  ");
                    nodes.add(taskTrade);
                }
                // The New node's id joins the reference id and the next number, without the
                // template guid.
                if (GenericDAO.hasNewQuote(pr.get_id(), wot
                        .get_guid_tx())) {
                    NodeInfo taskTrade = new NodeInfo(1, pr
                            .get_id()
                            + "~" + String.valueOf((++x)),
                            "Quote# " + x + " (New)");
                    nodes.add(taskTrade);
                }
            }

        }
        return nodes;
    }

    /**
     * Opens the picker; any failure while building it is printed instead of thrown.
     */
    public void setNewPriceList(ArrayList<PriceLists> prList) {
        try {
            showPrListSelectionPopup(prList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the one-argument form; the view is not used.
     */
    public void setNewPriceList(View v, ArrayList<PriceLists> prList) {
        try {
            showPrListSelectionPopup(prList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom dialog of radio buttons, one per price list, tagged with its id. It cannot be
     * dismissed without a choice since its close button is hidden. Select makes the chosen list
     * the loss default, updates the label, loads the line-item screen and records the selected id.
     */
    private void showPrListSelectionPopup(ArrayList<PriceLists> prList) {
        final Dialog dlg = new Dialog(this);
        DisplayMetrics dm;
        final RadioButton rButtons[];
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.prlistselection);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dm = UIUtils.getDisplayMetrics(this);
        int width = Utils.convertDpeqvPix(CustomPricingModi.this, 300);
        int height = Utils.convertDpeqvPix(CustomPricingModi.this, 300);
        LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(width, height);
        LinearLayout rootLayout = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
        rootLayout.setLayoutParams(mLp);
        int a = 0;
        final RadioGroup rg = new RadioGroup(this);
        // One button per list, in list order, so index a matches list entry a.
        rButtons = new RadioButton[prList.size()];
        for (PriceLists pl : prList) {
            rButtons[a] = new RadioButton(this);
            rButtons[a].setTag(pl._prlId);
            rButtons[a].setText(pl._prlName);
            rButtons[a].setTextColor(Color.BLACK);
            rg.addView(rButtons[a]);
            a = a + 1;
        }
        Button btnClose = (Button) dlg.findViewById(R.id.buttonFactorDetails);
        TableRow trEmail = null;
        final LinearLayout lnrEmail = (LinearLayout) dlg.findViewById(R.id.lnrUnaffectedList);
        lnrEmail.removeAllViews();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        btnClose.setVisibility(View.GONE);
        Button btn = (Button) dlg.findViewById(R.id.button11);
        // prlistselection.xml, shared with CustomPricingHome, starts gone each screen's own Select button.
        btn.setVisibility(View.VISIBLE);
        // Finds the checked button by comparing view ids with the group's checked id; with none
        // checked it shows a toast and keeps the dialog open.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String priceListId = "";
                for (int a = 0; a < rButtons.length; a++) {
                    if (rButtons[a].getId() == rg.getCheckedRadioButtonId()) {
                        priceListId = rButtons[a].getTag().toString();
                    }
                }
                if (!StringUtil.isEmpty(priceListId)) {
                    // An existing row for this loss and list is reactivated rather than
                    // duplicated.
                    String priceId = GenericDAO.getSavedPriceGuidForChangePl(CachedInfo._lossId, priceListId);
                    DBHelper dbHelper = DBInitializer.getDbHelper();
                    // Every default for the loss is deactivated first, so the chosen row ends up
                    // as the one marked active.
                    dbHelper.tryExecuteWithArgs("UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='0' WHERE PARENT_ID_TX=?", CachedInfo._lossId);
                    // With no row yet, a new one is inserted; otherwise the existing row is set
                    // active.
                    if (StringUtil.isEmpty(priceId)) {
                        String[] args = {StringUtil.getGuid(), priceListId, CachedInfo._lossId, "1"};
                        try {
                            // The insert lists no columns, so it depends on the table's column
                            // order being ID, PRICELIST_ID, PARENT_ID_TX, ACTIVE; failures are
                            // swallowed.
                            dbHelper
                                    .insertWithArgs(
                                            "INSERT OR REPLACE INTO PRICING_DEFAULT_PRICELIST VALUES(?,?,?,?)",
                                            args);
                        } catch (Throwable th) {

                        }
                    } else
                        dbHelper.tryExecuteWithArgs("UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='1' WHERE ID =? AND PRICELIST_ID = ? AND PARENT_ID_TX = ?", priceId, priceListId, CachedInfo._lossId);
                    // The label is read back from the DAO by id.
                    setFormattedName(GenericDAO.getPriceListsName(priceListId));
                    showLineItemAddOptions();
                    setSelectedPriceListId(priceListId);
                    dlg.dismiss();
                } else
                    Utils.showToast(CustomPricingModi.this, "None selected.");
            }
        });
        trEmail = new TableRow(CustomPricingModi.this);
        trEmail.addView(rg);
        lnrEmail.addView(trEmail);
        // The gravity and animation are set on the window before show so they apply when it
        // appears.
        Window window = dlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.DialogAnimation_2;
        dlg.show();
    }

    /**
     * Inflates the drawer menu; onPrepareOptionsMenu then hides the search and context items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawermenu3, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs again after each drawer open or close, since the toggle invalidates the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_websearch).setVisible(false);
        menu.findItem(R.id.contextMenu).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The drawer toggle gets the first chance, so the home icon opens and closes the drawer. Home
     * goes to the home screen, and web search opens only if some app handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true here stops further handling of the toggle tap.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_Home) {
            Utils.changeActivity(CustomPricingModi.this, HomeDrawerActivity.class);
            return true;
        } else if (itemId == R.id.action_websearch) {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "Not available", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // drawer positions: 0-3 layouts, 4 totals form, 5 change pricelist, 7 back, others quotes popup
    private void handleDrawerEvent(int position) {
        if (position < 4)
            switchToRespectiveLayout(position);
        else if (position == 4)
            showTemplates();
        else if (position == 5)
            changePriceList();
        else if (position == 7)
            goBack();
        else {
            // Position 6, Quotes, reloads the references and opens the quote tree, or shows a
            // toast when there are none.
            prRef = getPricingTemplate(CachedInfo._lossId);
            if (prRef != null && prRef.size() > 0)
                showTemplateSelectionPopup();
            else
                Utils.showToast(CustomPricingModi.this, "Pricing templates not found");
        }
    }

    /**
     * Routes a drawer tap through handleDrawerEvent and then closes the drawer.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleDrawerEvent(position);
            // The drawer closes after the action, including one that starts another screen.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

}
