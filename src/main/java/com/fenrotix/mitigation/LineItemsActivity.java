/*
 * Lets the user choose line items for one area from worksheet details, macros, categories or a
 * text search, then save the checked items with an activity type, calc value, quantity and note.
 * The drawer sets the item type. loadItems fills the top spinner for that type, and a selection
 * starts a ViewLoader, which fetches items in the background and then builds page one and the page
 * spinner. Each item adds a visible header row plus a hidden label row and a hidden input row. The
 * checkbox list and the two row lists share one index per item on the page, and saving walks them
 * by that index. Notes are kept in a map keyed by string, which every page rebuild empties.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenrotix.mitigation.beans.ActivityTypes;
import com.fenrotix.mitigation.beans.LineItemCategory;
import com.fenrotix.mitigation.beans.LineItemCategoryItems;
import com.fenrotix.mitigation.beans.LineItemsInfo;
import com.fenrotix.mitigation.beans.RuleItems;
import com.fenrotix.mitigation.beans.RuleName;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.beans.WorksheetDetails;
import com.fenrotix.mitigation.beans.WorksheetItems;
import com.fenrotix.mitigation.beans.WorksheetMaster;
import com.fenrotix.mitigation.ui.CalculatorPopup;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.ui.NumericCalculator;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.event.MasterDataDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The activity is also its own listener: onClick serves the download button, onTouch opens a
 * numeric keypad on quantity fields, and onCheckedChanged toggles input rows to match their
 * checkboxes.
 */
public class LineItemsActivity extends Activity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Page size. Page p covers list indices 30*(p-1) up to but not including 30*p, so page 2
     * covers 30..59.
     */
    private static final int ROWS_PER_PAGE = 30;

    /**
     * The 1-based page built last. Saving in Macro and Category modes adds getLowerRange(_curPage)
     * to the row index to find the backing list item.
     */
    private int _curPage = 1;

    private TextView _tvItemDropDownCap;

    private Button _btnSaveWSheetItems;
    private Button _btnDownload;
    private Spinner _spinItemDetails;
    private Spinner _spinItems;

    private ImageButton _btnHome;
    private ImageButton _btnBack;

    private TableRow _trItemRow;
    private TableRow _trDetailRow;

    private LinearLayout lnLineItemsHolder;

    /**
     * Read from the "areaId" intent extra. It is passed to every save and to
     * SaveLineItemsActivity.
     */
    private String _areaId;
    private String _itemType;
    private String _parentType;

    private EditText _etSrch;

    /**
     * Filled on first use by getWorkSheetMaster and kept for the life of the activity.
     */
    private ArrayList<WorksheetMaster> alWMaster;
    /**
     * Replaced by every getWorkSheetDetail or setWorkSheetItemDetail call.
     */
    private ArrayList<WorksheetDetails> alWDetails;

    private CheckBox _cball;
    private CheckBox chkBoxWSheet;

    /**
     * Input rows (activity spinner, calc, qty, notes image), one per item on the current page in
     * build order. Index i matches checkbox i and sub-header row i.
     */
    private ArrayList<TableRow> alTableRowDataInput;

    /**
     * Label rows shown above each input row, indexed the same way as alTableRowDataInput.
     */
    private ArrayList<TableRow> alTabSubHeader;

    /**
     * Found from the same layout id as _trDetailRow, so both fields refer to the detail-spinner
     * row.
     */
    private TableRow trDetails;


    /**
     * Items for worksheet mode and, after filtering, for search mode. buildWorkSheetItemList pages
     * through this list.
     */
    private ArrayList<WorksheetItems> _alWkItems;

    private Class _nextClass;
    private Class _prevClass;
    private HashMap<String, String> _hMapNotes;
    private ImageButton _imgNext;
    private ImageButton _imgWkFlow;


    private Spinner _spnPgCounter;
    private TableRow _trSearchRow;
    /**
     * Full search set, loaded by loadItems when Search mode starts. showSearchItems filters it
     * into _alWkItems on every qualifying keystroke.
     */
    public static ArrayList<WorksheetItems> _alWkSrchItems;

    /**
     * Created in ViewLoader.onPreExecute and dismissed in onPostExecute.
     */
    ProgressScreenDialog _psDialog = null;

    /**
     * 40dp in pixels, set in onCreate before any row is built. Text widths are the screen width
     * minus this value.
     */
    int chkBoxWidth = 0;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * A drawer position indexes this array. Except for position 4, the chosen label becomes the
     * item type, so the labels must match the strings tested in loadItems and elsewhere.
     */
    private String[] drawerListActions = {"Worksheet", "Macro", "Category",
            "Search", "Saved Items", "Back"};
    /**
     * Cached by getRuleName.
     */
    private ArrayList<RuleName> alMacros;
    /**
     * Rule items of the macro picked last. buildWorkSheetItemList and saveSelectedLineItems read
     * this list in Macro mode.
     */
    private ArrayList<RuleItems> _alRuleItems;
    private ArrayList<WorkGroupItems> _alWgItems;

    private ArrayList<LineItemCategory> _alLiCat;
    /**
     * Cached by loadActivityTypes. It is fetched again whenever the list is null or empty.
     */
    private ArrayList<ActivityTypes> _alItemTypes;

    private ArrayList<LineItemCategoryItems> _alLiCatItems;

    /**
     * At most one calculator popup is held. An open one is dismissed before a new one is created.
     */
    private CalculatorPopup cPop;

    /**
     * Scans the current page's input rows for the one whose seventh child is the tapped view.
     * addWorkSheetItems adds the notes image to each input row after the spinner, three spacers
     * and two fields. The match opens a notes popup for that image.
     */
    private ImageView.OnClickListener ImgView_OnClick = new View.OnClickListener() {

        public void onClick(View v) {

            int ndx = 0;
            ArrayList<TableRow> alTr = tableRowsItemsInput();

            for (TableRow tr : alTr) {
                // Fetches the same row as tr, by the running index.
                ImageView imgV = (ImageView) tableRowsItemsInput().get(ndx)
                        .getChildAt(6);

                if (imgV != null && v == imgV) {

                    NotesPopup nPopup = new NotesPopup(
                            LineItemsActivity.this, imgV.getTag().toString(),
                            "", "Add");
                    nPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    nPopup.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                    nPopup.show();
                }

                ndx++;
            }


        }
    };


    /**
     * The back button opens the drawer instead of leaving the screen. Leaving goes through the
     * drawer's "Back" entry or the device back key.
     */
    private View.OnClickListener Image_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == _btnHome) {

                Utils.changeActivity(LineItemsActivity.this, HomeDrawerActivity.class);
            } else if (v == _btnBack) {

                mDrawerLayout.openDrawer(mDrawerList);

            }

        }
    };

    /**
     * Walks every checkbox on the page. A checked box shows its input row and label row, and an
     * unchecked box hides them. This only works while the three lists stay aligned by index.
     */
    private View.OnClickListener CheckBox_OnChange = new View.OnClickListener() {
        public void onClick(View v) {

            int ndx = 0;

            for (CheckBox chkBox : checkBoxesWSheets()) {

                if (chkBox.isChecked()) {

                    TableRow tr = tableRowsItemsInput().get(ndx);
                    TableRow trSubHeader = tableRowsSubHeader().get(ndx);

                    if (tr != null) {
                        tr.setVisibility(View.VISIBLE);
                        trSubHeader.setVisibility(View.VISIBLE);
                    }

                } else {

                    TableRow tr = tableRowsItemsInput().get(ndx);
                    TableRow trSubHeader = tableRowsSubHeader().get(ndx);

                    if (tr != null) {
                        tr.setVisibility(View.GONE);
                        trSubHeader.setVisibility(View.GONE);
                    }
                }


                ndx++;
            }
        }
    };

    private TextWatcher EditText_Watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence str, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence str, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable edt) {

            String text = _etSrch.getText().toString();

            if (text.length() > 2) showSearchItems(text);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locked to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.lineitemdrawer);

        float scale = getResources().getDisplayMetrics().density;

        _cball = (CheckBox) findViewById(R.id.CbSelectAll);
        // Adds 10dp to each side's padding, converted to pixels and rounded. At density 2.0,
        // 10*2+0.5 = 20.5 truncates to 20px.
        _cball.setPadding(_cball.getPaddingLeft() + (int) (10 * scale + 0.5f),
                _cball.getPaddingTop() + (int) (10 * scale + 0.5f),
                _cball.getPaddingRight() + (int) (10 * scale + 0.5f),
                _cball.getPaddingBottom() + (int) (10 * scale + 0.5f));

        setTitle("Area Items");

        try {

            // Missing extras throw and are caught. _itemType then stays null and getItemType falls
            // back to "Worksheet".
            setItemType(this.getIntent().getExtras().getString("itemType"));
            setAreaId(this.getIntent().getExtras().getString("areaId"));

        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // Nothing can be saved without an area, so the user is sent to area selection before any
        // view is wired.
        if (StringUtil.isEmpty(getAreaId())) {
            Utils.changeActivity(this, LineItemsAreaSelectActivity.class);
            return;
        }

        try {
            // Optional. A missing extra is ignored.
            _parentType = getIntent().getExtras().getString("parentType");
        } catch (Throwable ex) {

        }

        mTitle = mDrawerTitle = getTitle();

        // DrawerLayout---- CODE
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);


        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, drawerListActions);

        mDrawerList.setAdapter(adapter);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Opening or closing the drawer rebuilds the options menu through onPrepareOptionsMenu.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.string.acccode, /* "open drawer" description for accessibility */
                R.string.access_sd_fail /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
                // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                // creates call to onPrepareOptionsMenu()
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // initialize must run before showHidePanels and loadItems, because both use the views it
        // finds.
        initialize();

        chkBoxWidth = UIUtils.getConvertDpToPx(this, 40);


        showHidePanels();
        loadItems();

    }

    /**
     * Resets the select-all box each time the mode changes. Only Macro mode shows it and installs
     * a listener that checks or unchecks every box on the current page.
     */
    private void showHidePanels() {

        _cball.setVisibility(View.GONE);
        _cball.setChecked(false);

        if ("Macro".equalsIgnoreCase(getItemType())) {
            _cball.setChecked(false);
            _cball.setVisibility(View.VISIBLE);
            _cball.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    ArrayList<CheckBox> list = checkBoxesWSheets();
                    if (null != list && list.size() > 0) {

                        for (CheckBox checkBox : list) {
                            // setChecked sets the box to the master's state, then CheckBox_OnChange
                            // shows or hides the rows according to that state.
                            checkBox.setChecked(isChecked);
                            CheckBox_OnChange.onClick(checkBox);

                        }
                    }
                }
            });


        } else {
            _cball.setChecked(false);
        }

        _trItemRow = (TableRow) findViewById(R.id.TableRow01);
        _trDetailRow = (TableRow) findViewById(R.id.TrDropDetails);
        _trSearchRow = (TableRow) findViewById(R.id.TableRowSrch);

        // Search mode shows only the search row. Every other mode shows the item and detail
        // spinner rows.
        if ("Search".equalsIgnoreCase(getItemType())) {
            _trSearchRow.setVisibility(View.VISIBLE);
            _trDetailRow.setVisibility(View.GONE);
            _trItemRow.setVisibility(View.GONE);
        } else {
            _trSearchRow.setVisibility(View.GONE);
            _trDetailRow.setVisibility(View.VISIBLE);
            _trItemRow.setVisibility(View.VISIBLE);


        }


    }

    /**
     * Dispatches on the item type, ignoring case. A type matching none of these branches loads
     * nothing. handleDrawerEvent deals with "Saved Items" itself, so that label never reaches this
     * method.
     */
    private void loadItems() {

        // Search loads every active category item here; the text watcher filters it. "Back" leaves
        // the screen.
        if ("WorkSheet".equalsIgnoreCase(getItemType())) {
            loadWItemsToDropDown();
        } else if ("Macro".equalsIgnoreCase(getItemType())) {
            loadMacroItemsToDropDown();
        } else if ("Category".equalsIgnoreCase(getItemType())) {
            loadCategoriesToDropDown();
        } else if ("Search".equalsIgnoreCase(getItemType())) {
            _alWkSrchItems = GenericDAO.getGlobalSearchItems("");
        } else if ("Back".equalsIgnoreCase(getItemType())) {
            goBack();
        }

    }

    private void setAreaId(String id) {
        _areaId = id;
    }

    private void setItemType(String type) {
        _itemType = type;
    }

    private String getAreaId() {
        return _areaId;
    }

    /**
     * Stores the default as well as returning it, so every later mode check sees "Worksheet".
     */
    private String getItemType() {

        if (StringUtil.isEmpty(_itemType)) _itemType = "Worksheet";

        return _itemType;
    }


    /**
     * Stops with the download prompt when no macros exist. Otherwise it lists macro names in the
     * same order as getRuleName, so a spinner position indexes that list directly.
     */
    private void loadMacroItemsToDropDown() {

        _tvItemDropDownCap.setText("Macro");
        setItemDetailsVisibility(View.GONE);

        if (getRuleName() == null) {
            showConfirmPrompt();
            return;
        }

        // onItemSelected below clears this box again before the chosen macro's rows are rebuilt.
        _cball.setChecked(true);

        ArrayAdapter<String> adap = new ArrayAdapter<String>(
                LineItemsActivity.this, R.layout.spinner_text, getMacroName());

        _spinItems.setAdapter(adap);
        adap.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        _spinItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int pos, long id) {

                RuleName rn = getRuleName().get(pos);
                // ViewLoader keeps the same list in its own field of the same name, and its
                // post-execute code reads that copy.
                _alRuleItems = GenericDAO.getRuleItems(rn.get_ruleIdNb());
                _cball.setChecked(false);

                new ViewLoader(LineItemsActivity.this, _alRuleItems)
                        .execute("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }


    /**
     * The prompt cannot be dismissed without a choice. OK opens the Downloads tab, and Cancel
     * opens the saved line items screen.
     */
    private void showConfirmPrompt() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);

        // Setting Dialog Message
        alertDialog2.setMessage("WorkSheet(s) not found.\n Go to Download to get WorkSheet");

        // Setting Dialog Title
        alertDialog2.setTitle("Warning!!");

        alertDialog2.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            Utils.changeActivity(LineItemsActivity.this, new Intent(LineItemsActivity.this, TabsFragmentActivity.class).putExtra("tab", "Downloads"));
                        }
                    }
                });

        alertDialog2.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Utils.changeActivity(LineItemsActivity.this, SaveLineItemsActivity.class);

                    }
                });

        alertDialog2.setCancelable(false);
        alertDialog2.show();
    }


    /**
     * Builds the names in _alLiCat order, so ViewLoader can use the spinner position as an index
     * into _alLiCat.
     */
    private void loadCategoriesToDropDown() {

        _tvItemDropDownCap.setText("Category");

        _alLiCat = GenericDAO.getLiCatgories();

        setItemDetailsVisibility(View.GONE);

        int count = _alLiCat.size();
        String[] itemCat = new String[count];

        int i = 0;
        for (LineItemCategory cat : _alLiCat) {
            itemCat[i] = cat.getCatDesc();
            i++;
        }

        ArrayAdapter<String> adap = new ArrayAdapter<String>(
                LineItemsActivity.this, R.layout.spinner_text, itemCat);

        _spinItems.setAdapter(adap);
        adap.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        _spinItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int pos, long id) {

                new ViewLoader(LineItemsActivity.this, pos).execute("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Shows the detail spinner row. When no worksheet master list exists, it prompts for a
     * download instead of filling the spinners.
     */
    private void loadWItemsToDropDown() {

        _tvItemDropDownCap.setText("WorkSheet");
        setItemDetailsVisibility(View.VISIBLE);

        if (getWorkSheetMaster() == null) {
            // goBack checks the type stored in this shared field.
            CachedInfo._lastActivity = this;
            showConfirmPrompt();
            return;
        }


        ArrayAdapter<String> adap = new ArrayAdapter<String>(
                LineItemsActivity.this, R.layout.spinner_text,
                getWoSheetMasterNm());

        _spinItems.setAdapter(adap);
        adap.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        _spinItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int pos, long id) {

                // Positions match because the spinner labels come from getWorkSheetMaster in the
                // same order.
                WorksheetMaster wm = getWorkSheetMaster().get(pos);
                ArrayList<WorksheetDetails> alWSheetDet = getWorkSheetDetail(wm
                        .get_workSheetIdNb());

                // No details for the chosen worksheet: the detail spinner is emptied and disabled,
                // and the item rows are cleared.
                if (alWSheetDet == null) {
                    _spinItemDetails.setAdapter(null);
                    _spinItemDetails.setEnabled(false);
                    lnLineItemsHolder.removeAllViews();
                    Utils.showSuccessMessage(LineItemsActivity.this, "WorkSheet details not found!");
                    return;
                }

                _spinItemDetails.setEnabled(true);
                setWorkSheetItemDetail(alWSheetDet);
                loadItemsDetailsToDropDown(alWSheetDet);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    private void setItemDetailsVisibility(int vis) {
        trDetails.setVisibility(vis);
    }

    /**
     * The argument is a page count, not a row count: 3 gives the labels "1","2","3". Selecting a
     * label parses it back into the page number and rebuilds that page.
     */
    private void populatePageCounterSpinner(int totalRows) {

        String[] pgCntr = new String[totalRows];
        for (int i = 0; i < totalRows; i++) {
            pgCntr[i] = String.valueOf(i + 1);
        }

        ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
                R.layout.spinnerlayout, pgCntr);
        _spnPgCounter.setAdapter(adap);
        adap.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        _spnPgCounter.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                int pgNo = Integer.parseInt(_spnPgCounter.getSelectedItem()
                        .toString());
                showWorkSheetData(pgNo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }

    private void showWorkSheetData(int pgNo) {
        showNewList(pgNo);
    }

    /**
     * Notes are keyed by row index. The map is cleared after each rebuild so a note from the
     * previous page cannot attach to a new row with the same index.
     */
    public void showNewList(int pgNo) {
        showNewWorkSheetList(pgNo);
        clearHashMap();
    }

    private void clearHashMap() {
        loadHashMap().clear();
    }


    /**
     * Builds every rule item on one unpaged list. Any error is dropped, leaving whatever rows were
     * added.
     */
    private void showNewMacroList() {

        lnLineItemsHolder.removeAllViews();
        try {
            buildMacroItemList();
        } catch (Throwable ex) {

        }
    }


    /**
     * Any Throwable from the build is dropped, and the rows built before it stay on screen.
     */
    private void showNewWorkSheetList(int pgNo) {

        lnLineItemsHolder.removeAllViews();
        try {
            buildWorkSheetItemList(pgNo);
        } catch (Throwable ex) {

        }

    }

    /**
     * Gives each row the rule id alone as its code, not the id|cat|item form the paged builder
     * uses.
     */
    private void buildMacroItemList() {

        clearAllInputItems();
        checkBoxesWSheets().clear();

        int ndx = 0;
        for (RuleItems ri : _alRuleItems) {
            addWorkSheetItems(lnLineItemsHolder, ri, ndx,
                    "RULEMACRO", ri.get_ruleIdNb());
            ndx++;
        }

    }

    /**
     * For page 2 the loop runs start=30 up to max=60. When the list is shorter, get(start) throws
     * once the list runs out and the catch ends the page there: with 45 items, page 2 shows
     * indices 30..44.
     */
    private void buildWorkSheetItemList(int pageNo) {

        clearAllInputItems();
        checkBoxesWSheets().clear();
        _curPage = pageNo;
        try {
            int ndx = 0;
            int start = getLowerRange(pageNo);
            int max = getUpperRange(pageNo);

            while (start < max) {

                // The code string is id|category|item. saveSelectedLineItems splits the checkbox
                // tag on "|" for Worksheet and Search rows.
                if ("Worksheet".equalsIgnoreCase(getItemType())) {
                    addWorkSheetItems(
                            lnLineItemsHolder,
                            _alWkItems.get(start),
                            ndx,
                            "WORKSHEET",
                            _alWkItems.get(start).get_wkSheetDetIdNb() + "|"
                                    + _alWkItems.get(start).get_catCd()
                                    + "|" + _alWkItems.get(start).get_itemCd());
                } else if ("Search".equalsIgnoreCase(getItemType())) {
                    // Search rows come from the worksheet item list but look up descriptions with
                    // the "CATEGORY" type.
                    addWorkSheetItems(
                            lnLineItemsHolder,
                            _alWkItems.get(start),
                            ndx,
                            "CATEGORY",
                            _alWkItems.get(start).get_wkSheetDetIdNb() + "|"
                                    + _alWkItems.get(start).get_catCd()
                                    + "|" + _alWkItems.get(start).get_itemCd());
                } else if ("Macro".equalsIgnoreCase(getItemType())) {
                    addWorkSheetItems(
                            lnLineItemsHolder, _alRuleItems.get(start),
                            ndx,
                            "RULEMACRO",
                            _alRuleItems.get(start).get_ruleIdNb() + "|"
                                    + _alRuleItems.get(start).get_catCode() + "|"
                                    + _alRuleItems.get(start).get_itemCode());

                } else if ("Category".equalsIgnoreCase(getItemType())) {

                    // Category items have no detail id here, so the current time in milliseconds
                    // fills the first code field. Saving in Category mode takes a fresh time
                    // instead of reading this tag.
                    Calendar cal = Calendar.getInstance();
                    long calMs = cal.getTimeInMillis();

                    addWorkSheetItems(
                            lnLineItemsHolder,
                            _alLiCatItems.get(start),
                            ndx,
                            "CATEGORY",
                            String.valueOf(calMs) + "|" + _alLiCatItems.get(start).getCatCd() + "|"
                                    + _alLiCatItems.get(start).getItemCode());
                }

                start++;
                ndx++;
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Upper bound minus one page: page 1 gives 0, page 3 gives 60.
     */
    private int getLowerRange(int pageNo) {
        int max = getUpperRange(pageNo);
        return max - ROWS_PER_PAGE;
    }

    /**
     * Puts a blank entry at position 0, so saving treats position 0 as "no activity". With no
     * activity types at all, the spinner shows a single "Select" entry.
     */
    private String[] getItemsType() {

        ArrayList<ActivityTypes> alItemsType = loadActivityTypes();

        if (alItemsType == null || alItemsType.size() == 0)
            return new String[]{"Select"};

        String[] itemsCd = new String[alItemsType.size() + 1];

        itemsCd[0] = "";

        int i = 1;

        for (ActivityTypes item : alItemsType) {
            itemsCd[i] = item.get_actCd();
            i++;
        }

        return itemsCd;
    }

    private ArrayList<ActivityTypes> loadActivityTypes() {
        if (_alItemTypes == null || _alItemTypes.size() == 0)
            _alItemTypes = GenericDAO.getActivityTypes();

        return _alItemTypes;

    }

    /**
     * Builds one item as three rows and returns the header row. Only the header row is visible at
     * first; the label and input rows appear when the checkbox is checked.
     */
    public TableRow addWorkSheetItems(LinearLayout lnLayout,
                                      LineItemsInfo alitems, int ndx, String type, String cd) {

        Utils.convertDpeqvPix(LineItemsActivity.this, 2);

        TableRow tr = new TableRow(this);
        TableRow tr2 = new TableRow(this);
        TableRow tr3 = new TableRow(this);

        // Both row lists grow by exactly one entry per call, as does the checkbox list further
        // down. This keeps index i the same item in all three lists.
        tableRowsItemsInput().add(tr2);
        tableRowsSubHeader().add(tr3);

        UIUtils.setTableRowLayoutForCp(tr, this);
        UIUtils.setTableRowLayoutForCp(tr2, this);

        // Shown as "category-item". The same text labels the checkbox and the first text column.
        String cLbl = alitems.getCatCode() + "-" + alitems.getItemCode();
        chkBoxWSheet = UIUtils.addCheckBoxToList(tr, this, cLbl, cd,
                chkBoxWidth, 1);

        chkBoxWSheet.setButtonDrawable(R.drawable.checkedbox_style);


        float scale = getResources().getDisplayMetrics().density;

        chkBoxWSheet.setPadding(
                chkBoxWSheet.getPaddingLeft() + (int) (10 * scale + 0.5f),
                chkBoxWSheet.getPaddingTop() + (int) (10 * scale + 0.5f),
                chkBoxWSheet.getPaddingRight() + (int) (10 * scale + 0.5f),
                chkBoxWSheet.getPaddingBottom() + (int) (10 * scale + 0.5f));


        // Checking or unchecking re-evaluates the visibility of every row on the page, not only
        // this one.
        chkBoxWSheet.setOnClickListener(CheckBox_OnChange);
        chkBoxWSheet.setTextColor(Color.BLACK);

        checkBoxesWSheets().add(chkBoxWSheet);

        TextView tvWSheetItem = UIUtils.addListTextFirstItem(tr, this, cLbl,
                StringUtil.toString(ndx), width - chkBoxWidth, 2);
        tvWSheetItem.setTextColor(Color.BLUE);


        TextView tvWSheetDesc = UIUtils.addListTextItemForDesc(tr, this,
                GenericDAO.getLineItemDescription(alitems.getItemCode(), alitems.getCatCode(), type), width - chkBoxWidth, 2);
        tvWSheetDesc.setTextColor(Color.BLACK);

        UIUtils.addTableRow(lnLayout, tr);

        // The label row holds "Activity", a blank spacer, "Calc", "Qty" and "Notes", lined up over
        // the input row's widgets.
        TextView actvTV = UIUtils.addListTextItem(tr3, this, "Activity",
                Utils.convertDpeqvPix(LineItemsActivity.this, 120), 7);
        actvTV.setTextColor(Color.BLACK);

        // The activity spinner becomes child 0 of the input row. Saving casts child 0 to Spinner.
        UIUtils.getSpinner2(this, getItemsType(), tr2,
                Utils.convertDpeqvPix(LineItemsActivity.this, 100), 1);

        tvWSheetDesc = UIUtils.addListTextItem(tr2, this, "",
                Utils.convertDpeqvPix(LineItemsActivity.this, 10), 1);


        TextView calcTV = UIUtils.addListTextItem(tr3, this, "", Utils.convertDpeqvPix(LineItemsActivity.this, 70), 1);
        calcTV = UIUtils.addListTextItem(tr3, this, "Calc", Utils.convertDpeqvPix(LineItemsActivity.this, 80), 1);
        calcTV.setTextColor(Color.BLACK);


        // The calc field is child 2 and the quantity field is child 4, after the 10dp spacers.
        // Saving reads those positions.
        EditText edtTxtCalc = UIUtils.addEditTextToListVer2(tr2, this, "Calc",
                Utils.convertDpeqvPix(LineItemsActivity.this, 80));
        edtTxtCalc.setTextColor(getResources().getColor(R.color.black));
        edtTxtCalc.setBackgroundResource(R.drawable.edit_bar_placeholder);
        edtTxtCalc.setSingleLine(true);
        edtTxtCalc.setTextSize(12);


        TextView qtyTV = UIUtils.addListTextItem(tr3, this, "Qty", Utils.convertDpeqvPix(LineItemsActivity.this, 80), 1);
        qtyTV.setTextColor(Color.BLACK);

        tvWSheetDesc = UIUtils.addListTextItem(tr2, this, "",
                Utils.convertDpeqvPix(LineItemsActivity.this, 10), 1);


        final EditText edtTxtQty = UIUtils.addEditTextToListVer2(tr2, this,
                "Qty", Utils.convertDpeqvPix(LineItemsActivity.this, 80));


        edtTxtQty.setTextColor(Color.BLACK);
        edtTxtQty.setBackgroundResource(R.drawable.edit_bar_placeholder);
        edtTxtQty.setTextSize(12);
        edtTxtQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);


        // The quantity field uses the activity's onTouch, which opens a numeric keypad.
        edtTxtQty.setOnTouchListener(this);

        // Handles every motion event, not only the first press. Each one dismisses any open popup
        // before opening a new one, so only one stays. Returning true consumes the touch, so the
        // field does not handle it itself.
        edtTxtCalc.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                StringBuilder popValue = new StringBuilder();


                if (cPop != null) {
                    cPop.dismiss();
                    cPop.cancel();
                    cPop = null;
                }

                popValue.append(edtTxtCalc.getText().toString());


                int w = (UIUtils.getDisplayMetrics(LineItemsActivity.this).widthPixels) / 5;

                // The popup receives the current calc text, both fields of this row and the area
                // id.
                cPop = new CalculatorPopup(LineItemsActivity.this, popValue, edtTxtCalc, edtTxtQty, getAreaId());


                WindowManager.LayoutParams layoutParams
                        = new WindowManager.LayoutParams();

                // Starts from the popup window's current attributes and overrides only the width
                // and height.
                layoutParams.copyFrom(cPop.getWindow().getAttributes());

                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                cPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cPop.getWindow().setAttributes(layoutParams);
                cPop.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);


                // Back presses and outside taps cannot close the calculator.
                cPop.setCancelable(false);
                cPop.setCanceledOnTouchOutside(false);

                cPop.show();

                return true;
            }
        });


        calcTV = UIUtils.addListTextItem(tr3, this, "Notes",
                Utils.convertDpeqvPix(LineItemsActivity.this, 80), 1);
        calcTV.setTextColor(Color.BLACK);

        tvWSheetDesc = UIUtils.addListTextItem(tr2, this, "",
                Utils.convertDpeqvPix(LineItemsActivity.this, 15), 1);

        ImageView imgV = UIUtils.addImageViewToList(tr2, this,
                StringUtil.toString(ndx), "Notes");
        imgV.setOnClickListener(ImgView_OnClick);


        // The label row is added before the input row, so labels sit above the inputs under each
        // header row.
        UIUtils.addTableRow(lnLayout, tr3);
        UIUtils.addTableRow(lnLayout, tr2);
        tr2.setVisibility(View.GONE);
        tr3.setVisibility(View.GONE);
        return tr;
    }


    /**
     * Shows the line-activity info layout as a full-width dialog anchored to the bottom of the
     * screen.
     */
    private void showinfoDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lineactivityinfo);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

    }


    private ArrayList<CheckBox> alChkBoxWSheets;

    private ArrayList<CheckBox> checkBoxesWSheets() {
        if (alChkBoxWSheets == null) alChkBoxWSheets = new ArrayList<CheckBox>();
        return alChkBoxWSheets;
    }

    /**
     * Clears only the two row lists. Callers clear the checkbox list separately to keep all three
     * aligned.
     */
    private void clearAllInputItems() {
        tableRowsItemsInput().clear();
        tableRowsSubHeader().clear();
    }


    public ArrayList<TableRow> tableRowsSubHeader() {

        if (alTabSubHeader == null) {
            alTabSubHeader = new ArrayList<TableRow>();
        }

        return alTabSubHeader;
    }


    ArrayList<TableRow> tableRowsItemsInput() {
        if (alTableRowDataInput == null) {
            alTableRowDataInput = new ArrayList<TableRow>();
        }

        return alTableRowDataInput;
    }


    private String[] wDetNm;

    /**
     * The spinner position indexes alWSheetDet, whose order also produced the labels. Each
     * selection starts a ViewLoader for that detail.
     */
    private void loadItemsDetailsToDropDown(final ArrayList<WorksheetDetails> alWSheetDet) {
        ArrayAdapter<String> adap = new ArrayAdapter<String>(
                LineItemsActivity.this, R.layout.spinner_text,
                getWoSheetDetailNm(alWSheetDet));
        _spinItemDetails.setAdapter(adap);

        adap.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        _spinItemDetails.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int pos, long id) {
                new ViewLoader(LineItemsActivity.this, pos, alWSheetDet).execute("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private String[] getWoSheetDetailNm(ArrayList<WorksheetDetails> alWSheetDet) {

        wDetNm = new String[alWSheetDet.size()];
        int i = 0;

        for (WorksheetDetails wd : alWSheetDet) {
            wDetNm[i] = wd.get_wkSheetDetNm();
            i++;
        }

        return wDetNm;
    }

    private String[] wMasterNm;

    /**
     * Shares wMasterNm with getWoSheetMasterNm. It returns null when no macros exist.
     */
    private String[] getMacroName() {

        wMasterNm = null;

        if (getRuleName() != null) {

            wMasterNm = new String[getRuleName().size()];
            int i = 0;

            for (RuleName rn : getRuleName()) {
                wMasterNm[i] = rn.get_ruleIdName();
                i++;

            }
        }

        return wMasterNm;
    }

    private String[] getWoSheetMasterNm() {

        wMasterNm = null;

        if (getWorkSheetMaster() != null) {

            wMasterNm = new String[getWorkSheetMaster().size()];
            int i = 0;

            for (WorksheetMaster wm : getWorkSheetMaster()) {
                wMasterNm[i] = wm.get_workSheetName();
                i++;

            }
        }


        return wMasterNm;
    }


    /**
     * Only a non-null result is cached, so a null from the DAO is fetched again on the next call.
     */
    private ArrayList<RuleName> getRuleName() {
        if (alMacros == null)
            alMacros = GenericDAO.getRuleName();

        return alMacros;
    }


    private ArrayList<WorksheetMaster> getWorkSheetMaster() {

        if (alWMaster == null)
            alWMaster = GenericDAO.getWorksheetMaster();

        return alWMaster;
    }

    private ArrayList<WorksheetDetails> getWorkSheetDetail(String id) {
        alWDetails = GenericDAO.getWorksheetDetail(id);
        return alWDetails;
    }

    private void setWorkSheetItemDetail(
            ArrayList<WorksheetDetails> _alWDetailsItem) {
        alWDetails = _alWDetailsItem;
    }

    private ArrayList<WorksheetDetails> getWSheetItemDetail() {

        return alWDetails;
    }

    int width;

    /**
     * Records the screen width used for row text widths, then finds and wires the views the rest
     * of the activity uses.
     */
    private void initialize() {

        width = UIUtils.getDisplayMetrics(this).widthPixels;

        _etSrch = (EditText) findViewById(R.id.editTextSrch);
        ImageView imgView = (ImageView) findViewById(R.id.imageView47);
        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showinfoDialog();
            }
        });

        _tvItemDropDownCap = (TextView) findViewById(R.id.TxtVWSheet);
        trDetails = (TableRow) findViewById(R.id.TrDropDetails);

        lnLineItemsHolder = (LinearLayout) findViewById(R.id.lnLineItemHolder);

        _btnSaveWSheetItems = (Button) findViewById(R.id.ButtonWkSave);
        _btnSaveWSheetItems.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveWorkSheetItems();

            }
        });

        _btnDownload = (Button) findViewById(R.id.btnDownload);
        _btnDownload.setOnClickListener(this);

        _spinItems = (Spinner) findViewById(R.id.SpinItems);
        _spinItemDetails = (Spinner) findViewById(R.id.SpinItemDetails);

        _btnBack = (ImageButton) findViewById(R.id.BtnBack);
        _btnBack.setOnClickListener(Image_OnClick);

        // Default worksheet behaviour for the item spinner. Each load method that runs afterwards
        // sets its own listener and replaces this one.
        _spinItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int pos, long id) {

                WorksheetMaster wm = getWorkSheetMaster().get(pos);
                ArrayList<WorksheetDetails> alWSheetDet = getWorkSheetDetail(wm
                        .get_workSheetIdNb());
                if (alWSheetDet == null) {
                    _spinItemDetails.setAdapter(null);
                    _spinItemDetails.setEnabled(false);
                    lnLineItemsHolder.removeAllViews();
                    Utils.showSuccessMessage(LineItemsActivity.this, "WorkSheet details not found!");
                    return;
                }

                _spinItemDetails.setEnabled(true);
                setWorkSheetItemDetail(alWSheetDet);
                loadItemsDetailsToDropDown(alWSheetDet);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        _spnPgCounter = (Spinner) findViewById(R.id.SpinPageNum1);
        _etSrch.addTextChangedListener(EditText_Watcher);
    }

    /**
     * Toggles only the input rows. The label rows keep their current visibility here, unlike in
     * CheckBox_OnChange.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int ndx = 0;

        for (CheckBox chkBox : checkBoxesWSheets()) {

            if (chkBox.isChecked()) {
                TableRow tr = tableRowsItemsInput().get(ndx);
                if (tr != null)
                    tr.setVisibility(View.VISIBLE);
            } else {
                TableRow tr = tableRowsItemsInput().get(ndx);
                if (tr != null) tr.setVisibility(View.GONE);
            }

            ndx++;
        }
    }

    /**
     * Starts a worksheet master-data download only in WorkSheet mode. In other modes the button
     * does nothing.
     */
    @Override
    public void onClick(View v) {

        if (v == _btnDownload) {

            MasterDataDownloadHandler handler = null;

            if ("WorkSheet".equalsIgnoreCase(getItemType()))
                handler = new MasterDataDownloadHandler(this, CachedInfo._areaItemTabActivity, R.id.ToggleButtonWorksheet, "Worksheets");

            if (handler != null) handler.execute("");

        }
    }

    /**
     * Saves first, then moves to SaveLineItemsActivity and finishes this screen.
     */
    private void saveWorkSheetItems() {
        saveSelectedLineItems();
        moveToNextScreen();
    }

    private void moveToNextScreen() {
        Intent intent = new Intent(this, SaveLineItemsActivity.class);
        intent.putExtra("areaId", getAreaId());
        startActivity(intent);
        finish();
    }

    /**
     * Saves each checked row on the current page. Worksheet and Search modes take ids from the
     * checkbox tag; Macro and Category modes take them from the backing list at page offset plus
     * row index, so row 5 on page 2 reads index 35.
     */
    public void saveSelectedLineItems() {

        if ("WorkSheet".equalsIgnoreCase(getItemType())) {
            int ndx = 0;
            for (CheckBox chkBox : checkBoxesWSheets()) {

                if (chkBox.isChecked()) {

                    StringTokenizer tokens = new StringTokenizer(chkBox.getTag()
                            .toString(), "|");
                    // Holds at most three tokens. StringTokenizer skips empty fields, so "|C|I"
                    // gives only two tokens and shifts them into the id and category slots.
                    String nxtToken[] = new String[3];
                    int i = 0;
                    while (tokens.hasMoreTokens()) {
                        nxtToken[i] = tokens.nextToken();
                        i++;
                    }

                    TableRow tr = tableRowsItemsInput().get(ndx);

                    if (tr != null) {

                        // Shows the input row of each saved item.
                        tr.setVisibility(View.VISIBLE);

                        Spinner spnAct = (Spinner) tr.getChildAt(0);


                        String actType = "";
                        // Position 0 is the blank entry added by getItemsType, so it saves as an
                        // empty activity type.
                        if (spnAct.getSelectedItemPosition() > 0)
                            actType = spnAct.getSelectedItem().toString();

                        EditText et = (EditText) tr.getChildAt(2);
                        EditText etQty = (EditText) tr.getChildAt(4);

                        String calc = et.getText().toString();
                        // Notes are looked up by the row's index string. Null when no note was
                        // added.
                        String note = loadHashMap().get(
                                StringUtil.toString(ndx));
                        String qty = StringUtil.toString(etQty.getText()
                                .toString());
                        // Each saved row gets a newly generated GUID.
                        GenericDAO.saveLineItems(nxtToken[0], getAreaId(),
                                nxtToken[1], nxtToken[2],
                                StringUtil.getGuid(),
                                "WORKSHEET", actType, calc, note, qty);
                    }
                }

                ndx++;
            }

        } else if ("Search".equalsIgnoreCase(getItemType())) {

            int ndx = 0;
            for (CheckBox chkBox : checkBoxesWSheets()) {
                if (chkBox.isChecked()) {

                    StringTokenizer tokens = new StringTokenizer(chkBox.getTag()
                            .toString(), "|");
                    String nxtToken[] = new String[3];
                    int i = 0;
                    while (tokens.hasMoreTokens()) {
                        nxtToken[i] = tokens.nextToken();
                        i++;
                    }

                    TableRow tr = tableRowsItemsInput().get(ndx);
                    if (tr != null) {
                        tr.setVisibility(View.VISIBLE);
                        Spinner spnAct = (Spinner) tr.getChildAt(0);

                        String actType = "";
                        if (spnAct.getSelectedItemPosition() > 0)
                            actType = spnAct.getSelectedItem().toString();

                        EditText et = (EditText) tr.getChildAt(2);
                        String calc = (et.getText().toString());
                        String note = loadHashMap().get(
                                StringUtil.toString(ndx));
                        EditText etQty = (EditText) tr.getChildAt(4);
                        String qty = StringUtil.toString(etQty.getText()
                                .toString());

                        GenericDAO.saveLineItems(nxtToken[0], getAreaId(),
                                nxtToken[1], nxtToken[2],
                                StringUtil.getGuid(),
                                "CATEGORY", actType, calc, note, qty);
                    }
                }

                ndx++;

            }
        } else if ("Macro".equalsIgnoreCase(getItemType())) {

            int ndx = 0;
            for (CheckBox chkBox : checkBoxesWSheets()) {
                if (chkBox.isChecked()) {

                    // The page offset turns the on-screen row index into a position in the full
                    // rule list.
                    RuleItems ri = _alRuleItems.get(getLowerRange(_curPage) + ndx);
                    TableRow tr = tableRowsItemsInput().get(ndx);
                    if (tr != null) {
                        tr.setVisibility(View.VISIBLE);
                        Spinner spnAct = (Spinner) tr.getChildAt(0);

                        String actType = "";
                        if (spnAct.getSelectedItemPosition() > 0)
                            actType = spnAct.getSelectedItem().toString();

                        EditText et = (EditText) tr.getChildAt(2);
                        String calc = (et.getText().toString());
                        String note = loadHashMap().get(
                                StringUtil.toString(ndx));

                        EditText etQty = (EditText) tr.getChildAt(4);
                        String qty = StringUtil.toString(etQty.getText()
                                .toString());


                        GenericDAO.saveLineItems(ri.get_ruleIdNb(), getAreaId(),
                                ri.get_catCode(), ri.get_itemCode(),
                                StringUtil.getGuid(),
                                "RULEMACRO", actType, calc, note, qty);
                    }
                }

                ndx++;
            }

        } else if ("Category".equalsIgnoreCase(getItemType())) {

            int ndx = 0;
            for (CheckBox chkBox : checkBoxesWSheets()) {
                if (chkBox.isChecked()) {
                    LineItemCategoryItems lic = _alLiCatItems.get(getLowerRange(_curPage) + ndx);
                    TableRow tr = tableRowsItemsInput().get(ndx);
                    if (tr != null) {
                        tr.setVisibility(View.VISIBLE);
                        Spinner spnAct = (Spinner) tr.getChildAt(0);

                        String actType = "";
                        if (spnAct.getSelectedItemPosition() > 0)
                            actType = spnAct.getSelectedItem().toString();

                        EditText et = (EditText) tr.getChildAt(2);
                        String calc = (et.getText().toString());
                        String note = loadHashMap().get(
                                StringUtil.toString(ndx));


                        // Category saves use the current time in milliseconds as the first id.
                        Calendar cal = Calendar.getInstance();
                        long calMs = cal.getTimeInMillis();

                        EditText etQty = (EditText) tr.getChildAt(4);
                        String qty = StringUtil.toString(etQty.getText()
                                .toString());


                        GenericDAO.saveLineItems(String.valueOf(calMs), getAreaId(),
                                lic.getCatCd(), lic.getItemCd(),
                                StringUtil.getGuid(),
                                "CATEGORY", actType, calc, note, qty);
                    }
                }

                ndx++;
            }

        }

        // Shown whatever happened above, including when nothing was checked.
        Utils.showSuccessMessage(this, "Selected items has saved successfully");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through goBack and is consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {

        // Back returns to the export screen when CachedInfo._lastActivity is the Export tab's host.
        // Otherwise it opens area selection and finishes this activity.
        if (CachedInfo._lastActivity instanceof QuickmenuTabActivity) {
            Utils.changeActivity(this, new Intent(this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
        } else {
            startActivity(new Intent(this, LineItemsAreaSelectActivity.class));
            finish();
        }

    }

    /**
     * Stores or overwrites the note for a key. Save reads it by row index string, and the next
     * page rebuild clears it.
     */
    public void loadNotes(String key, String notes) {
        loadHashMap().put(key, notes);
    }

    private HashMap<String, String> loadHashMap() {
        if (_hMapNotes == null) _hMapNotes = new HashMap<String, String>();
        return _hMapNotes;
    }

    /**
     * Strips inner spaces when any space is present and uppercases the query. It then keeps every
     * item whose search string contains it; String.contains is case-sensitive.
     */
    private void showSearchItems(String backupString) {

        if (StringUtil.containsSpace(backupString)) {
            backupString = StringUtil.removeMidSpaces(backupString);
        }

        backupString = backupString.toUpperCase();

        if (_alWkItems == null) {
            _alWkItems = new ArrayList<WorksheetItems>();
        } else {
            _alWkItems.clear();
        }

        // _alWkSrchItems is filled by loadItems when Search mode starts.
        for (WorksheetItems wsi : _alWkSrchItems) {
            if ((wsi.get_searchString().toString()).contains(backupString)) {
                _alWkItems.add(wsi);
            }
        }

        // Page 1 is built before the page spinner is refilled for the new result count.
        showWorkSheetData(1);

        int totalRows = _alWkItems.size();

        // Page count is the row count divided by 30, rounded up: 65 rows gives 2 full pages plus 5
        // rows, so 3 pages. 60 rows gives exactly 2. Anything under 30, including 0, gives one
        // page.
        if (totalRows >= ROWS_PER_PAGE) {

            int pgCount = (totalRows / ROWS_PER_PAGE);
            int lastPgCounter = totalRows
                    - (ROWS_PER_PAGE * pgCount);
            if (lastPgCounter > 0) pgCount++;
            populatePageCounterSpinner(pgCount);
        } else {
            populatePageCounterSpinner(1);
        }

    }

    /**
     * Exclusive end index of a page: page 1 gives 30.
     */
    private int getUpperRange(int pg) {
        return (ROWS_PER_PAGE * pg);
    }

    /**
     * Opens a numeric keypad on the first press only. A field tagged "0" passes the extra "1"
     * argument. Returning false lets the EditText still handle the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:


                EditText edt = (EditText) v;

                if (edt.getTag() != null) {
                    String tag = edt.getTag().toString();

                    if ("0".equalsIgnoreCase(tag)) {
                        NumericCalculator calc = new NumericCalculator(LineItemsActivity.this, edt, "1");
                        calc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        calc.show();
                    } else {
                        NumericCalculator calc = new NumericCalculator(LineItemsActivity.this, edt);
                        calc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        calc.show();
                    }

                } else {
                    NumericCalculator calc = new NumericCalculator(LineItemsActivity.this, edt);
                    calc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    calc.show();
                }


                break;
        }
        return false;
    }


    /**
     * Loads items for the current mode in the background, then rebuilds page 1 and the page
     * spinner. Macro items are already loaded, so doInBackground does nothing for them.
     */
    class ViewLoader extends AsyncTask<String, Integer, String> {

        LineItemsActivity _act;
        int _arg2;
        ArrayList<WorksheetDetails> _alWDetails;

        ArrayList<RuleItems> _alRuleItems;

        /**
         * Used for categories: arg2 is the spinner position into _alLiCat.
         */
        ViewLoader(LineItemsActivity act, int arg2) {
            this._act = act;
            this._arg2 = arg2;
        }

        /**
         * Used for worksheets: arg2 is the position into the given detail list.
         */
        ViewLoader(LineItemsActivity act, int arg2,
                   ArrayList<WorksheetDetails> alWDetails) {
            this._act = act;
            this._arg2 = arg2;
            this._alWDetails = alWDetails;
        }

        public ViewLoader(LineItemsActivity act,
                          ArrayList<RuleItems> alRuleItems) {
            _act = act;
            _alRuleItems = alRuleItems;
        }

        public void onPreExecute() {
            _psDialog = new ProgressScreenDialog(LineItemsActivity.this,
                    "Loading");
            _psDialog.show();
        }

        @Override
        public String doInBackground(String... text) {

            // The test ignores case, so it matches the "Worksheet" default from getItemType.
            if ("WORKSHEET".equalsIgnoreCase(getItemType())) {
                try {
                    WorksheetDetails wd = _alWDetails.get(_arg2);
                    // On failure the trace is printed and _alWkItems keeps its previous contents.
                    _alWkItems = GenericDAO.getWorksheetItems(wd.get_wkSheetDetIdNb(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("Category".equalsIgnoreCase(getItemType())) {

                LineItemCategory item = _alLiCat.get(_arg2);
                _alLiCatItems = GenericDAO.getLiCatgoryItems(item.getCatCd());

            }

            return "";
        }

        /**
         * onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable right
         * away.
         */
        public void onPostExecute(String result2) {
            _psDialog.dismiss();

            _act.runOnUiThread(new Runnable() {
                public void run() {

                    lnLineItemsHolder.removeAllViews();

                    // Page 1 is built first. The page spinner is filled only when there are items,
                    // using the same rounding-up page count as showSearchItems.
                    if ("Worksheet".equalsIgnoreCase(getItemType())) {
                        showWorkSheetData(1);
                        if (null == _alWkItems || _alWkItems.size() <= 0) {
                            _spinItemDetails.setVisibility(View.VISIBLE);
                        } else {
                            _spinItemDetails.setVisibility(View.VISIBLE);

                            int totalRows = _alWkItems.size();

                            if (totalRows >= ROWS_PER_PAGE) {

                                int pgCount = (totalRows / ROWS_PER_PAGE);
                                int lastPgCounter = totalRows
                                        - (ROWS_PER_PAGE * pgCount);
                                if (lastPgCounter > 0) pgCount++;
                                populatePageCounterSpinner(pgCount);
                            } else {
                                populatePageCounterSpinner(1);
                            }
                        }

                    } else if ("Macro".equalsIgnoreCase(getItemType())) {

                        showWorkSheetData(1);
                        // Reads the ViewLoader's own _alRuleItems field, set by the macro
                        // constructor.
                        if (null==_alRuleItems || _alRuleItems.size() <= 0) {
                            _spinItemDetails.setVisibility(View.GONE);
                        } else {
                            _spinItemDetails.setVisibility(View.VISIBLE);

                            int totalRows = _alRuleItems.size();

                            if (totalRows >= ROWS_PER_PAGE) {

                                int pgCount = (totalRows / ROWS_PER_PAGE);
                                int lastPgCounter = totalRows
                                        - (ROWS_PER_PAGE * pgCount);
                                if (lastPgCounter > 0) pgCount++;
                                populatePageCounterSpinner(pgCount);
                            } else {
                                populatePageCounterSpinner(1);
                            }
                        }


                    } else if ("Category".equalsIgnoreCase(getItemType())) {

                        showWorkSheetData(1);
                        if (null == _alLiCatItems || _alLiCatItems.size() <= 0) {
                            _spinItemDetails.setVisibility(View.GONE);
                        } else {
                            _spinItemDetails.setVisibility(View.VISIBLE);

                            int totalRows = _alLiCatItems.size();

                            if (totalRows >= ROWS_PER_PAGE) {

                                int pgCount = (totalRows / ROWS_PER_PAGE);
                                int lastPgCounter = totalRows
                                        - (ROWS_PER_PAGE * pgCount);
                                if (lastPgCounter > 0) pgCount++;
                                populatePageCounterSpinner(pgCount);
                            } else {
                                populatePageCounterSpinner(1);
                            }
                        }


                    }

                }
            });

        }

    }

    /**
     * Holds a type and an area id. Its _areaId and getAreaId are its own, separate from the
     * activity's.
     */
    class HoldIntentData {

        public HoldIntentData() {

        }

        public HoldIntentData(String name, String refId) {
            _type = name;
            _areaId = refId;
        }

        String _type;
        String _areaId;

        public String getType() {
            return _type;
        }

        public String getAreaId() {
            return _areaId;
        }
    }


    /**
     * Applies the chosen entry, then closes the drawer.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            handleDrawerEvent(position);
            mDrawerLayout.closeDrawer(mDrawerList);

        }

    }

    /**
     * Empties all three spinners first so no stale selection or listener fires into the new mode.
     * Position 4 opens the saved-items screen for this area and finishes; any other position makes
     * its label the item type, and "Back" reaches goBack through loadItems.
     */
    private void handleDrawerEvent(int position) {

        String[] val = new String[0];
        ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
                R.layout.spinner_text, val);
        _spinItems.setAdapter(adap);
        _spinItemDetails.setAdapter(adap);
        _spnPgCounter.setAdapter(adap);
        adap.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        switch (position) {
            case 4:
                Intent intent = new Intent(this, SaveLineItemsActivity.class);
                intent.putExtra("areaId", getAreaId());
                startActivity(intent);
                finish();
                break;
            default:
                setItemType(drawerListActions[position]);
                lnLineItemsHolder.removeAllViews();

                // loadItems runs before showHidePanels. The Macro select-all listener is therefore
                // installed after loadMacroItemsToDropDown has set the box.
                loadItems();
                showHidePanels();
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawermenu6, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        // The web search action is always hidden.
        menu.findItem(R.id.action_websearch).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        switch (item.getItemId()) {
            case R.id.action_websearch:
                // create intent to perform web search
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                // catch event that there's no activity to handle intent
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Not available", Toast.LENGTH_LONG)
                            .show();
                }
                return true;

            case R.id.action_save:
                // Same as the save button: saves, then moves to the saved items screen.
                saveWorkSheetItems();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
