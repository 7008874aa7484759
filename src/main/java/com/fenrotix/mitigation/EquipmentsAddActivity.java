/*
 * Lets a user review and manage the drying equipment of the open loss, and shows dehumidifier and
 * air mover recommendations plus a run-time summary. onCreateView inflates the screen. onStart
 * runs initializeLayout, which binds the views and wires every listener. onResume rebuilds the
 * level/area tree, refreshes the equipment list and ends on the summary pane. The fields _level,
 * _selectedLossId, _selectedLevelId, _alSelectedAreaIds and _isDcSelected decide which list a
 * refresh asks GenericDAO for, and the row, checkbox and text view lists built by addEquipmentRow
 * carry the on-screen selection. Removal never deletes rows: it marks them ACTIVE='0' and DIRTY,
 * and recommendations flow from showDehuRecomendationDcWise through showRecomendedDehuDcWise into
 * the message and list builders.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.EquipmentInfo;
import com.fenrotix.mitigation.beans.EquipmentItems;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.ScannedEquipmentContainer;
import com.fenrotix.mitigation.beans.ScannedEquipmentUtils;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.popupwindow.QuickActionAmDialog;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeNodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.ui.DehuRecoFragDlg;
import com.fenrotix.mitigation.ui.EqpPopupDialog;
import com.fenrotix.mitigation.ui.EquipmentPropertiesDialog;
import com.fenrotix.mitigation.ui.NumericPopup;
import com.fenrotix.mitigation.ui.ScannedEquipmentArea;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.ui.event.MasterDataDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.FileUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.DehuCalcUtil;
import com.fenrotix.mitigation.util.math.DehuCalcValues;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * A Fragment that is also the listener for its own checkboxes, buttons and date fields, and the
 * callback target of the equipment popup and quick-action dialogs (valuesChanged). onClick tells
 * its sources apart by view class rather than by id, so the class order inside it matters.
 */
public class EquipmentsAddActivity extends Fragment implements
        EqpPopupDialog.OnTextChangedListener, CompoundButton.OnCheckedChangeListener,
        OnClickListener, OnTouchListener, QuickActionAmDialog.OnTextChangedListener {

    /**
     * Guid of the equipment whose camera or gallery action was last used; the picture saving after
     * onActivityResult uses it as the parent id and refuses to save when it is empty.
     */
    protected String _selectedEqpId;
    /**
     * Tree node last handed to setScannedArea; areaInfo returns it and selareaInfo casts it back
     * to TreeNodeInfo<Long>.
     */
    private Object _placeIn;
    /**
     * Screen metrics, filled in initializeLayout and again on configuration change; list column
     * widths are derived from widthPixels minus the tree view's width, so the field must be set
     * before any row is built.
     */
    private DisplayMetrics dm;
    /**
     * The three row lists are parallel: addEquipmentRow appends the checkbox and name view for a
     * row, and its caller appends the row itself, so index i in each refers to the same equipment.
     * highlightRow depends on that alignment.
     */
    private ArrayList<TextView> _equipmentTextView;
    private ArrayList<CheckBox> _equipmentCheckBoxes;
    private ArrayList<TableRow> _equipmentTableRows;
    private LinearLayout lnEquipListPart, lnParent, lnRecomend, lnAddEquip, lnAirMov, lnDehu;
    private RadioGroup _rgrpDehuTypes;
    private TextView tvDcName, _tvmRecomend;
    /**
     * Dialog reported through setCurrentForeGroundDialog; setScannedArea pushes a newly chosen
     * place into it when it is a ScannedEquipmentArea.
     */
    private Dialog _foregroundDlg;
    private AlertDialog _adlg;
    QuickActionAmDialog qAction;

    /**
     * Bundle keys used when saving and reading back the tab index and whether the recommendation
     * pane was visible.
     */
    public static final String indexTag = "index";
    public static final String visibleTag = "visibility";

    private LinearLayout lnListRecDehus, lnCurrentDehus
            , lnrDetails, lnrSummary;


    public Button btnSummary;

    private TextView tvEquipSubType, _tvCount, _tvZone, tvPints;

    /**
     * Air mover count stored on the area picked in the air mover list; valuesChanged compares the
     * newly entered count against it to decide how many floor objects to add or deactivate.
     */
    private String _lastAirMovNum;

    private TableRow trDcName;

    private Button _btnDehuRec, _btnAirMovRec;

    public EditText _etLabel, _etDesc, _etBarCode;

    private TextView _tvMsg, _tvRecommendationMsg, _tvRecommendationMsg1;

    public String _selectedLossId, _selectedLevelId;

    public int _level;

    /**
     * Chooses between refrigerant (LGR) and desiccant sizing everywhere: which list is recommended
     * from, which log code is read, which conversion factor is used and whether messages say pints
     * per day or CFM.
     */
    private int _dehuType = DEHU_TYPE_LGR;
    /**
     * Dry-out confirmation time of the loss, reset and reloaded on every resume; start and stop
     * times after it are drawn red and open a warning.
     */
    Date dryOutDate = null;

    /**
     * Bundle written by onSaveInstanceState and onConfigurationChanged and read back by onResume
     * through BundleData; it stays null until one of those has run.
     */
    private Bundle _bundle;

    private boolean isRecVisible = false;

    /**
     * Request code for the system camera; onActivityResult treats any code other than
     * SELECT_PICTURE as a camera result.
     */
    private static final int REQUEST_TAKE_PHOTO = 2;

    /**
     * True when the current selection is a drying chamber node rather than a single room; adding
     * equipment then asks for a room instead.
     */
    public boolean _isDcSelected;

    private static final int DEHU_TYPE_LGR = 1;

    private static final int DEHU_TYPE_DESICCANT = 2;

    /**
     * The model guid(s) an equipment's line items were made from (EquipmentUtils.createLineItemRecord):
     * a dehumidifier's, desiccant's or scrubber's through its DEHUS row, other equipment's through its
     * type and subtype properties. Its floor object id is bound to all three parameters.
     */
    static final String MODEL_SQL = "SELECT CASE WHEN D.TYPE='S' THEN (SELECT GUID_TX FROM MT_EQUIPMENTS WHERE EQUIP_ID_NB=D.DEHU_ID)"
            + " ELSE (SELECT LGR_GUID_TX FROM LGR_HUMIDITY WHERE LGR_HUMIDITY_ID_NB=D.DEHU_ID) END FROM DEHUS D WHERE D.PARENT_ID_TX=?"
            + " UNION SELECT O.GUID_TX FROM MT_OTHER_EQUIPMENT O JOIN FLOOROBJECTPROPERTIES S ON O.EQUIP_NM=S.PropertyValue"
            + " WHERE S.PARENTID=? AND S.PropertyName='SubType' AND UPPER(O.EQUIP_TYPE_NM) IN (SELECT UPPER(PropertyValue)"
            + " FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PropertyName IN ('EquipmentType','OtherType'))";

    /** Deactivates one active EQUIPMENT line item of the room (PARENT_ID_NB) with the item's CAT_CD and ITEM_CD. */
    static final String ITEM_SQL = "UPDATE LINE_ITEM SET ACTIVE='0',DIRTY=1 WHERE rowid=(SELECT rowid FROM LINE_ITEM"
            + " WHERE PARENT_ID_NB=? AND ITEM_REF_CD='EQUIPMENT' AND CAT_CD=? AND ITEM_CD=?"
            + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') LIMIT 1)";

    /** Deactivates the equipment's own EQUIPMENT line items in its room: one per item of its model. */
    static void deactivateLineItems(DBHelper db, String eqpId, String roomId) {
        // The loss is looked up from the LOSSID key; its franchise id and primary account code
        // select which line-item set belongs to each model guid.
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        // The equipment id is bound three times because MODEL_SQL has three placeholders: the
        // DEHUS parent, the SubType property parent and the type property parent.
        Cursor models = db.getWritableDatabase().rawQuery(MODEL_SQL, new String[]{eqpId, eqpId, eqpId});
        // The finally block closes the cursor even when an item lookup or update throws part way
        // through.
        try {
            // For each model guid, one active line item is deactivated per matching item of that
            // model. For example, a model with items (cat A, item 1) and (cat A, item 2) turns off
            // one active row of each in the room. UNION drops repeated guids, so a model reached
            // by both branches is processed once.
            while (models.moveToNext())
                for (EquipmentItems item : GenericDAO.getEquip_Items(models.getString(0), loss.get_franid(), loss.get_pri_acct_cd()))
                    db.tryExecuteWithArgs(ITEM_SQL, roomId, item.getCatCd(), item.getItemCd());
        } finally {
            models.close();
        }
    }

    /**
     * Tab index; -1 means not yet set, and Index() turns it into 0 on first read.
     */
    private int index = -1;

    /**
     * Path of the file the system camera was told to write. It is static and is set just before
     * the camera starts, so onActivityResult can find the picture after the activity returns.
     */
    public static String _lastFilePath;

    View _rootView;

    /**
     * Row container for the equipment list. Group headers, barcode rows and separator views are
     * added to it too, so its child positions do not match the indices of the row lists.
     */
    private LinearLayout _tlEqupRows;

    private Button _btnRemove, _btnReset, _btnUpdateStartDt, _btnUpdateStopDt, _btnDashEquip,
            _btnStopDate, _btnMoveControl, _btnShowEquip,
            _btnAddEquipment, _btnDwldEquip, _btnRecommend, _btnEquipAddFrAddEquip, _btnScanEquip;

    private CheckBox _cbSelAll;

    private ListView _lvCurrentUsed, _lvListRec;

    private Spinner _spinDCham, _spinAmv;

    public Spinner _spinType;

    private ExpandableListView _exLView;

    private LinearLayout _timeStampLayout;

    public Spinner _spinEquipAddType, _spinEquipAddSubType;

    private static final int SELECT_PICTURE = 1;

    public ArrayList<DryChamber> alDCham;

    /**
     * Guid-to-count map of dehumidifiers recommended from the master list, built by
     * getRecomendedDs. It is a TreeMap, so the message and list show entries ordered by guid, not
     * by size.
     */
    private SortedMap<String, Integer> dehuIdsWithMinCfm = null;

    /**
     * Dehumidifiers running in the chosen chamber, keyed "name|capacity" with the number of
     * running units of that kind as the value.
     */
    private HashMap<String, Integer> dehusInUse = null;

    private String areaGuIdTx = null;

    /**
     * Guid-to-count map filled by getRecomendedAs in the same way as dehuIdsWithMinCfm; a caller
     * must assign a map before calling it, because the method writes into the field directly.
     */
    SortedMap<String, Integer> asIdsWithMinCfm = null;

    private ExpandableListAdapter mAdapter;

    private TextView _txtSysRec, _txtListRec;

    /**
     * Node id from the last setScannedArea call, passed as the destination to
     * ScannedEquipmentUtils when moving equipment.
     */
    private String _selId;

    private ImageButton _imgAirMov, _imgDehu, _imgHome;

    /**
     * Area picked in the air mover list; obstruction updates and air mover adds or removals all
     * target it.
     */
    private String _dryAreaGuid;

    /**
     * Drying chamber of the last shown area, taken from the area's parent id; isDryOutConfirmed
     * checks it before start, stop or reset actions.
     */
    private String _selectedDcGuid;

    /**
     * First area of a room selection; adding equipment and the dehumidifier dialog both need it to
     * be non-empty.
     */
    public String _seletedArea;

    private String[] _levelInfo;
    /**
     * _areaGuid[level][area] holds area guids in the same order as the expandable list's groups
     * and children, so a child click's group and child positions index straight into it.
     */
    private String[][] _areaInfo, _areaGuid;

    /**
     * Working values reused for every child row while the air mover list is built; after a click
     * they hold the clicked area's limits.
     */
    private String _airMax, _airMin;

    private EditText _etStartDtAll, _etStopDtAll;

    public EditText _etAirMovNo;

    private View _viewSep;

    /**
     * tabletSize drives row icon size (9 or more counts as a tablet); resultantCFM carries the
     * remainder into each recursive recommendation step.
     */
    private double tabletSize, resultantCFM;

    /**
     * Alternates row colours. Each listing resets it to true, so the first row of every list is
     * always alice blue.
     */
    private boolean isEven = true;

    /**
     * Created lazily so the row lists exist before the first listing, whichever entry point runs
     * first.
     */
    private ArrayList<TextView> textViews() {
        if (_equipmentTextView == null) {
            _equipmentTextView = new ArrayList<TextView>();
        }
        return _equipmentTextView;
    }

    public ArrayList<CheckBox> checkBoxes() {
        if (_equipmentCheckBoxes == null) {
            _equipmentCheckBoxes = new ArrayList<CheckBox>();
        }
        return _equipmentCheckBoxes;
    }

    private ArrayList<TableRow> tableRows() {
        if (_equipmentTableRows == null) {
            _equipmentTableRows = new ArrayList<TableRow>();
        }
        return _equipmentTableRows;
    }

    /**
     * Header labels and the four top buttons use 12sp in portrait and 18sp in landscape.
     */
    private void setHeaderTextSize() {
        TextView tv = (TextView) _rootView
                .findViewById(R.id.TextView01);
        Button b1 = (Button) _rootView
                .findViewById(R.id.BtnShowEquip);

        Button b2 = (Button) _rootView.findViewById(R.id.BtnRec);
        Button b3 = (Button) _rootView
                .findViewById(R.id.BtnSummary);
        Button b4 = (Button) _rootView
                .findViewById(R.id.BtnDwnldEquip);

        int size = 12;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = 18;
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        b1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        b2.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        b4.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

    }

    /**
     * The layout is inflated once, and the video link is looked up here so that initializeLayout,
     * which runs later in onStart, can show or hide the video button. A lookup failure leaves
     * _videoUrl null, which hides the button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _rootView = inflater.inflate(R.layout.equipmentadd, container, false);

        try {
            _videoUrl = GenericDAO.getVideoLink("MOD_EQUIPMENT");
        } catch (Exception e) {

        }
        return _rootView;
    }

    /**
     * initializeLayout runs on every start, so views, adapters and listeners are bound again
     * whenever the fragment comes back from being stopped.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Screen diagonal from UIUtils; addEquipmentRow reads it to size the row icons.
        tabletSize = UIUtils
                .getTabletSize(EquipmentsAddActivity.this.getActivity());

        UIUtils.setActivityBackground(getActivity());

        initializeLayout();
    }

    /**
     * Restores saved tab state, reloads the dry-out time, rebuilds the tree and the equipment
     * list, optionally restores the recommendation pane, and always finishes on the summary pane.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so a dry-out time from an earlier resume cannot flag rows if the loss no
        // longer has one.
        dryOutDate = null;

        // The bundle exists only after onSaveInstanceState or a configuration change; on a first
        // resume the saved index and pane flag are left untouched.
        if (BundleData() != null) {
            index = BundleData().getInt(indexTag);
            isRecVisible = BundleData().getBoolean(visibleTag);
        }

        Utils.setKeyValue("QUICKMENUINDEX",
                String.valueOf(CachedInfo._equipmentTabActivity));

        UIUtils.setActivityBackground(getActivity());

        // The formatted "DD" confirmation date of the loss; an empty result means no dry-out is
        // confirmed and no dates get flagged.
        String tmp1 = GenericDAO.getFormattedDate(StringUtil.toString(
                GenericDAO.getDryoutCofirmDate("DD", Utils.getKeyValue("LOSSID"))));
        if (!StringUtil.isEmpty(tmp1)) {
            dryOutDate = DateUtil.convertToDate(tmp1);
        }

        // Order matters: the equipment part is shown first, then buildTreeNodeInfo sets treeView
        // and ends with an empty area selection, so showEquipments below gets an empty list. It
        // then hides the action buttons and shows the "Please select loss/level/area" prompt.
        setEquipPartVisible();
        buildTreeNodeInfo();

        // showEquipments needs dm from initializeLayout and treeView from the tree build; any
        // failure is only logged, leaving the list as it was.
        try {
            showEquipments(_alSelectedAreaIds, _isDcSelected);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // When the recommendation pane was visible at save time, it is refilled: the chamber
        // spinner reloads names and dehumidifier advice if it is showing, otherwise the air mover
        // list is rebuilt.
        if (isRecVisible) {
            if (_spinDCham.getVisibility() == View.VISIBLE) {
                String[] arList = getSpinnerDataForDc();
                if (arList != null && arList.length > 0) {
                    ArrayAdapter adp1 = new ArrayAdapter(getActivity(),
                            R.layout.spinnerlayout, arList);
                    _spinDCham.setAdapter(adp1);
                } else {
                    _spinDCham.setAdapter(null);
                }
                populateDehuRecommendation();
            } else {
                setUiClickonAirMover();
            }
        }
        setTabImage();

        // Whatever was shown before, resuming lands on the summary pane with the summary button
        // focused.
        lnrDetails.setVisibility(View.GONE);
        lnrSummary.setVisibility(View.VISIBLE);
        changeButtonState(btnSummary);

        showSummaryInfo();
    }

    /**
     * Marks the dehumidifier tab active, clears both message views and shows the chamber spinner.
     * It then recomputes the recommendation and the in-use list for the chamber at the spinner's
     * position. That position indexes a new getDryChambers result, so the spinner must have been
     * filled from the same query order. The position check skips the work when nothing is selected
     * (position -1).
     */
    protected void populateDehuRecommendation() {
        _btnDehuRec.setTextColor(Color.YELLOW);
        _btnAirMovRec.setTextColor(Color.WHITE);
        _txtSysRec.setText(" ");
        _txtListRec.setText("");
        lnDehu.setVisibility(View.VISIBLE);
        _spinDCham.setVisibility(View.VISIBLE);
        lnAirMov.setVisibility(View.GONE);

        ArrayList<DryChamber> altmp = GenericDAO.getDryChambers(
                "1", Utils.getKeyValue("LOSSID"));
        if (altmp != null
                && altmp.size() > 0
                && _spinDCham.getSelectedItemPosition() >= 0) {
            showDehuRecomendationDcWise(altmp.get(
                    _spinDCham.getSelectedItemPosition()).get_guid_tx());
            showCurrentlyUsedDehus(altmp.get(
                    _spinDCham.getSelectedItemPosition()).get_guid_tx());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * True exactly when the recommendation pane is visible; saved with the instance state.
     */
    public boolean isRecVisible() {
        return lnRecomend.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Turns the unset marker -1 into 0 and keeps it, so later reads return 0 until setIndex
     * changes it.
     */
    public int Index() {
        if (index == -1) {
            index = 0;
        }
        return index;
    }

    public Bundle BundleData() {
        return _bundle;
    }

    /**
     * The bundle is also kept in _bundle, because onResume reads that field rather than a restored
     * instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(indexTag, Index());
        outState.putBoolean(visibleTag, isRecVisible());
        _bundle = outState;
    }

    /**
     * The equipment list width is divided into this many equal column shares.
     */
    private int CON_COLUMNS = 6;

    public TreeViewList treeView;

    /**
     * Builds the same tree as buildTreeNodeInfo but keeps the first area preselected and
     * highlighted.
     */
    public void buildTreeNodeInfoWithViewUpdate() {
        treeView = ((TreeViewList) _rootView
                .findViewById(R.id.mainTreeView));
        try {
            ArrayList<NodeInfo> nodeEntities = setStringValueEntryWithViewUpdate(0, 1);
            buildTreeViewNode(treeView, nodeEntities, 3);
        } catch (Throwable t1) {
            t1.printStackTrace();
        }
    }

    /**
     * Walks levels then areas of the current loss, producing node type 0 for the loss, 1 for each
     * level that has areas and 2 for each area. Levels without areas get no node.
     */
    private ArrayList<NodeInfo> setStringValueEntryWithViewUpdate(
            int parentType, int level) {
        ArrayList<NodeInfo> nodeEntities = null;
        ArrayList<DryLevel> alLevel1 = null;
        // A new list is made on each call, so any list reference handed out earlier keeps its old
        // contents.
        _alSelectedAreaIds = new ArrayList<String>();
        nodeEntities = new ArrayList<NodeInfo>();

        alLevel1 = GenericDAO.getDryLevels(
                Utils.getKeyValue("LOSSID"), "1");

        // alLevel is shared with other code and always holds the latest level list, even when it
        // is empty.
        alLevel = alLevel1;
        if (alLevel1 != null && alLevel1.size() > 0) {
            nodeEntities.add(getNode(0,
                    GenericDAO.getLoss(
                            Utils.getKeyValue("LOSSID"), "1")));
            for (DryLevel level1 : alLevel) {
                ArrayList<DryArea> al = GenericDAO.getDryAreas(level1.get_guid_tx(), "1");
                if (al != null && al.size() > 0) {
                    nodeEntities.add(getNode(1, level1));
                    for (DryArea e : al) {
                        // _areaToHighlight is only set when still null, so once any value is
                        // present, including the empty string left by buildTreeNodeInfo, it is not
                        // replaced here.
                        if (_areaToHighlight == null) {
                            _areaToHighlight = e.get_guid_tx();
                        }

                        // The list was just created, so only the very first area found across all
                        // levels is added as the selection.
                        if (_alSelectedAreaIds == null || _alSelectedAreaIds.isEmpty()) {
                            _alSelectedAreaIds.add(e.get_guid_tx());
                        }
                        nodeEntities.add(getNode(2, e));
                    }
                }
            }
        } else {
            // No levels: the equipment part is hidden and "Level or area information not found."
            // is shown.
            setEquipPartGone();
        }

        return nodeEntities;
    }

    /**
     * Builds the level/area tree for the loss with no area preselected; setStringValueEntry clears
     * both the highlight and the selection list.
     */
    public void buildTreeNodeInfo() {
        treeView = ((TreeViewList) _rootView
                .findViewById(R.id.mainTreeView));
        try {
            ArrayList<NodeInfo> nodeEntities = setStringValueEntry(0, 1);

            buildTreeViewNode(treeView, nodeEntities, 3);
        } catch (Throwable t1) {
            t1.printStackTrace();
        }
    }

    /**
     * TreeViewUtils gets this fragment as its owner, so node clicks come back into its public
     * methods; columns is the tree's column count and the highlighted area is taken from
     * _areaToHighlight.
     */
    private void buildTreeViewNode(TreeViewList treeView,
                                   ArrayList<NodeInfo> nodeEntities, int columns) {
        TreeViewUtils tm = new TreeViewUtils(this, treeView, nodeEntities,
                columns);
        tm.setTreeViewAdapter(_areaToHighlight);
    }

    /**
     * Guid of the area the tree highlights. Null means not chosen yet; the empty string means
     * deliberately none. The picture button sets it to the selected area before opening the
     * picture dialog.
     */
    String _areaToHighlight;

    /**
     * Areas whose equipment is listed. resetEquipmentTableView replaces it with the list it is
     * given, and that same list object is passed to the date, scan and stop-all dialogs.
     */
    public ArrayList<String> _alSelectedAreaIds;

    public ArrayList<DryLevel> alLevel;

    private NodeInfo getNode(int parrentType, String id, String title) {
        return new NodeInfo(parrentType, id, title);
    }

    /**
     * Any IDryItem (loss, level or area) becomes a node from its Id() and Name().
     */
    private NodeInfo getNode(int parrentType, IDryItem e) {
        return getNode(parrentType, e.Id(), e.Name());
    }

    /**
     * Same walk as setStringValueEntryWithViewUpdate, but the preselection is undone at the end,
     * leaving no area highlighted or selected.
     */
    private ArrayList<NodeInfo> setStringValueEntry(int parentType, int level) {
        ArrayList<NodeInfo> nodeEntities = null;

        ArrayList<DryLevel> alLevel1 = null;
        _alSelectedAreaIds = new ArrayList<String>();
        nodeEntities = new ArrayList<NodeInfo>();

        alLevel1 = GenericDAO.getDryLevels(
                Utils.getKeyValue("LOSSID"), "1");

        alLevel = alLevel1;
        if (alLevel1 != null && alLevel1.size() > 0) {
            nodeEntities.add(getNode(0,
                    GenericDAO.getLoss(
                            Utils.getKeyValue("LOSSID"), "1")));
            for (DryLevel level1 : alLevel) {
                ArrayList<DryArea> alAreas = GenericDAO.getDryAreas(level1.get_guid_tx(), "1");
                if (alAreas != null && alAreas.size() > 0) {
                    nodeEntities.add(getNode(1, level1));
                    for (DryArea e : alAreas) {
                        if (_areaToHighlight == null) {
                            _areaToHighlight = e.get_guid_tx();
                        }

                        if (_alSelectedAreaIds == null || _alSelectedAreaIds.isEmpty()) {
                            _alSelectedAreaIds.add(e.get_guid_tx());
                        }
                        nodeEntities.add(getNode(2, e));
                    }
                }
            }
            // Set to the empty string rather than null, so later calls that only fill a null
            // highlight keep this "none" value.
            _areaToHighlight = "";
            if (_alSelectedAreaIds != null)
                _alSelectedAreaIds.clear();
        } else {
            setEquipPartGone();
        }

        return nodeEntities;
    }

    /**
     * showContentVisibility first shows the dehumidifier views, then setUiClickonAirMover hides
     * them again, so the visible result is the air mover list inside the chosen pane.
     */
    private void showLayoutVisible(int lnParentVisibility,
                                   int rnRecomendVisibility) {
        showContentVisibility(lnParentVisibility, rnRecomendVisibility);
        setUiClickonAirMover();
    }

    private void showContentVisibility(int lnParentVisibility,
                                       int rnRecomendVisibility) {
        lnParent.setVisibility(lnParentVisibility);
        lnRecomend.setVisibility(rnRecomendVisibility);
        lnDehu.setVisibility(View.VISIBLE);
        _spinDCham.setVisibility(View.VISIBLE);
        lnAirMov.setVisibility(View.GONE);
    }

    /**
     * Spinner positions carry meaning elsewhere: 0 (All) means no type filter, 2 opens the
     * scrubber dialog, 3 the dehumidifier dialog and 5 needs the other-equipment master list. For
     * positions above 0 the item text is passed to GenericDAO as the filter.
     */
    private void setSpinnerValue() {
        String[] arList;
        ArrayAdapter adapter;

        arList = new String[]{"All", "Airmover", "AirScrubber",
                "Dehumidifier", "Rescuemat", "Other"};
        adapter = new ArrayAdapter(getActivity(),
                R.layout.spinnerlayout, arList);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinType.setAdapter(adapter);
    }

    private void setVisibility(int visibility) {
        LinearLayout lnHeading = (LinearLayout) _rootView
                .findViewById(R.id.LnHeading);
        lnHeading.setVisibility(visibility);
    }

    /**
     * Shows the equipment part, the separator and a prompt asking for a selection.
     */
    private void setEquipPartGone2() {
        _viewSep.setVisibility(View.VISIBLE);
        LinearLayout lnEquiPArt = (LinearLayout) _rootView
                .findViewById(R.id.LnEquipPart);
        lnEquiPArt.setVisibility(View.VISIBLE);
        _tvMsg.setVisibility(View.VISIBLE);
        _tvMsg.setText("Please select loss/leve/area");
    }

    /**
     * Hides the separator and equipment part and shows the "not found" message instead.
     */
    private void setEquipPartGone() {
        _viewSep.setVisibility(View.GONE);
        LinearLayout lnEquiPArt = (LinearLayout) _rootView
                .findViewById(R.id.LnEquipPart);
        lnEquiPArt.setVisibility(View.GONE);
        _tvMsg.setVisibility(View.VISIBLE);
        _tvMsg.setText("Level or area information not found.");
    }

    /**
     * The message text is set while the view is hidden; it only appears if something makes _tvMsg
     * visible later.
     */
    private void setEquipPartVisible() {
        _viewSep.setVisibility(View.VISIBLE);
        LinearLayout lnEquiPArt = (LinearLayout) _rootView
                .findViewById(R.id.LnEquipPart);
        lnEquiPArt.setVisibility(View.VISIBLE);

        _tvMsg.setVisibility(View.GONE);
        _tvMsg.setText("No Drying Chambers found with areas!");
    }

    /**
     * Equipment from the last listing; for a multi-area listing it holds only the last area's
     * list. equipmentInfo() returns it for the move action.
     */
    ArrayList<EquipmentInfo> eqp = null;

    public static boolean isAirMover(String eqpId) {
        return GenericDAO.isAirMover(eqpId);
    }

    public int getAmCount(String areaId) {
        return GenericDAO.getAmCount(areaId);
    }

    private int getLatestOutGppValue() {

        return GenericDAO.getLatestOutGpp();

    }

    // Recursively collects the dehumidifiers from the list needed to cover the given amount
    private void getRecomendedDs(double cfmWholeSystem,
                                 ArrayList<LgrHumidity> lgrListForRecomendation, int pos) {

        // Nothing is added once the remaining amount is zero or negative, which ends the
        // recursion.
        if (cfmWholeSystem > 0) {

            try {
                // The scan looks for the first unit whose capacity (ahm) is below the remaining
                // need. With capacities listed largest first, such as 100, 70, 40: a need of 150
                // takes 100 (count 1) and recurses with 50; then 40 is the first below 50, so the
                // 70 unit gets one, giving 100+70 for 150.
                int size = lgrListForRecomendation.size();
                int i = 0;
                for (i = 0; i < size; i++) {

                    if (cfmWholeSystem > Double
                            .parseDouble(lgrListForRecomendation.get(i).get_ahm_nb())) {
                        // A smaller unit fell under the need, so the previous one, the last that
                        // can cover it alone, gets one more and the walk stops.
                        if (i != 0) {
                            String dehuGuid = StringUtil
                                    .toString(lgrListForRecomendation.get(i - 1)
                                            .get_lgr_guIdTx());
                            if (dehuIdsWithMinCfm.containsKey(dehuGuid)) {
                                int cnt = dehuIdsWithMinCfm.get(dehuGuid);
                                dehuIdsWithMinCfm.put(dehuGuid, cnt + 1);
                            } else {
                                dehuIdsWithMinCfm.put(dehuGuid, 1);
                            }
                        } else {

                            String dehuGuid = StringUtil
                                    .toString(lgrListForRecomendation.get(i)
                                            .get_lgr_guIdTx());
                            resultantCFM = cfmWholeSystem
                                    - Double.parseDouble(lgrListForRecomendation
                                            .get(i).get_ahm_nb());

                            dehuIdsWithMinCfm.put(dehuGuid, pos + 1);

                            getRecomendedDs(resultantCFM,
                                    lgrListForRecomendation, pos + 1);
                        }
                        break;
                    }
                }
                // No unit is below the need, so the last unit in the list covers it; a need of 30
                // with the list above gives one 40 unit. An empty list makes get(-1) throw, which
                // the catch below only logs, leaving the map empty.
                if (i == size) {
                    String dehuGuid = lgrListForRecomendation.get(i - 1).get_lgr_guIdTx();
                    int CNT = 0;
                    if (!((dehuIdsWithMinCfm.entrySet().isEmpty()))) {
                        if (dehuIdsWithMinCfm.containsKey(dehuGuid)) {
                            CNT = dehuIdsWithMinCfm.get(dehuGuid) + 1;
                            dehuIdsWithMinCfm.put(dehuGuid, CNT);
                        } else
                            dehuIdsWithMinCfm.put(dehuGuid, 1);
                    } else
                        dehuIdsWithMinCfm.put(dehuGuid, 1);

                }

            } catch (Throwable t1) {
                t1.printStackTrace();
            }
        }

    }

    // Builds the system recommendation message for the required moisture removal
    private void dehuRecomendedMessage(double lrgDryAmount, boolean isPositive, int mediumDehus
            , int LgDehus
            , int xlgDehu, int xxlgDehu, double requiredAmount) {
        // Bracket bounds are read from GenericDAO on every recursive call, eight lookups per
        // level.
        int xxLgUpper
                = GenericDAO.getDehuRecommendUpperRange("XX-Large");
        int xxLgDown
                = GenericDAO.getDehuRecommendLowerRange("XX-Large");

        int xLgUpper = GenericDAO.getDehuRecommendUpperRange("X-Large");
        int xLgDown = GenericDAO.getDehuRecommendLowerRange("X-Large");

        int lgUpper = GenericDAO.getDehuRecommendUpperRange("Large");
        int lgDown = GenericDAO.getDehuRecommendLowerRange("Large");


        int mediumUpper = GenericDAO.getDehuRecommendUpperRange("Medium");
        int mediumDown = GenericDAO.getDehuRecommendLowerRange("Medium");

        // Each pass subtracts the upper bound of the bracket the amount falls in and counts one
        // unit of that size, until the amount lands outside every bracket, for example at or below
        // zero. The XX-Large test has no upper limit, so any amount at or above its lower bound
        // takes that branch.
        try {

            if (lrgDryAmount >= xxLgDown) {
                dehuRecomendedMessage(lrgDryAmount - xxLgUpper, isPositive, mediumDehus, LgDehus
                        , xlgDehu, xxlgDehu + 1, requiredAmount);
            } else if ((lrgDryAmount >= xLgDown && lrgDryAmount <= xLgUpper)) {
                dehuRecomendedMessage(lrgDryAmount - xLgUpper, isPositive, mediumDehus, LgDehus
                        , xlgDehu + 1, xxlgDehu, requiredAmount);
            } else if ((lrgDryAmount >= lgDown && lrgDryAmount <= lgUpper)) {
                dehuRecomendedMessage(lrgDryAmount - lgUpper, isPositive, mediumDehus, LgDehus + 1
                        , xlgDehu, xxlgDehu, requiredAmount);
            } else if ((lrgDryAmount >= mediumDown && lrgDryAmount <= mediumUpper)) {
                dehuRecomendedMessage(lrgDryAmount - mediumUpper, isPositive, mediumDehus + 1, LgDehus
                        , xlgDehu, xxlgDehu, requiredAmount);
            } else {
                String dehu = null;
                String msg1 = "";
                if (_dehuType == DEHU_TYPE_LGR) {
                    dehu = "Based on the current conditions, you need to remove <B><Font color='#F88017'>" + (int) requiredAmount + " pints per day.</font></b";
                } else {
                    dehu = "Based on the current conditions, you need to remove <B><Font color='#F88017'>" + (int) requiredAmount + " </font></b> CFM.</font></b";

                }
                if (isPositive)
                    msg1 += dehu;
                else
                    msg1 += dehu;
                if (!isPositive && mediumDehus == 0 && LgDehus == 0 &&
                        xlgDehu == 0 && xxlgDehu == 0 && !dehusInUse.isEmpty()) {
                    Set<String> st = dehusInUse.keySet();
                    for (String key : st) {
                        StringTokenizer st1 = new StringTokenizer(key, "|");
                        int cnt = 0;
                        while (st1.hasMoreTokens()) {
                            String st13 = st1.nextToken();
                            if (cnt == 1) {
                                try {
                                    Utils.getDehuTypeLabel((int) Float.parseFloat(st13));
                                } catch (Throwable t1) {

                                }
                            }
                            cnt++;
                        }
                    }
                }
                _txtSysRec.setText(Html.fromHtml(msg1));

            }
        } catch (Throwable t1) {

        }

    }

    /**
     * Starts a new map on every call, so no counts carry over from an earlier chamber or
     * dehumidifier type.
     */
    private void showMessageFromList(double cft) {
        try {
            dehuIdsWithMinCfm = new TreeMap<String, Integer>();
            ArrayList<LgrHumidity> lstDehuList = null;
            if (_dehuType == DEHU_TYPE_LGR) {
                lstDehuList = GenericDAO.getDehusForLgrListRecomendation();
            } else {
                lstDehuList = GenericDAO.getDehusForDesiccantListRecomendation();
            }

            // cft here is the shortfall still to be covered, not the chamber volume.
            getRecomendedDs(cft, lstDehuList, 0);
            String msg = "";
            if (dehuIdsWithMinCfm != null
                    && dehuIdsWithMinCfm.size() > 0) {
                msg += "Recomendation from list:<br>";
                String dType = "";
                if (_dehuType == DEHU_TYPE_LGR) {
                    dType = "dehumidifier(s)";
                } else {
                    dType = "desiccant(s)";
                }
                msg += "Recomendation from available " + dType + ":<br>";
                Set<String> st = dehuIdsWithMinCfm.keySet();
                for (String key : st) {
                    String str = Utils.getLgrName(lstDehuList, key);
                    // Each entry reads "<count> <name> ,", and the trailing comma is cut off
                    // below. For example, counts 2 and 1 become "2 Name1 , 1 Name2".
                    msg += "<font color='green'> " + dehuIdsWithMinCfm.get(key) + "</font> " + str + " ,";
                }
                showListRecDehu(dehuIdsWithMinCfm);

            }
            // Only trimmed when a recommendation was built; an empty message stays empty.
            if (!StringUtil.isEmpty(msg))
                msg = msg.substring(0, msg.length() - 1);

            // An empty or null master list shows a fixed "no Dehus" text in both recommendation
            // views instead of the built message.
            if (lstDehuList == null || lstDehuList.size() == 0) {
                _txtListRec.setText("Currently no Dehus found to recommend from list!");
                _tvRecommendationMsg1.setText("Currently no Dehus found to recommend from list!");
            } else {
                _txtListRec.setText(Html.fromHtml(msg));

                _tvRecommendationMsg1.setText(Html.fromHtml(msg));
            }
        } catch (Throwable t1) {
            t1.printStackTrace();
        }
    }

    /**
     * Same greedy walk as getRecomendedDs, but the counts go into asIdsWithMinCfm, which must
     * already hold a map.
     */
    public void getRecomendedAs(double cfmWholeSystem,
                                ArrayList<LgrHumidity> lgrListForRecomendation, int pos) {

        if (cfmWholeSystem > 0) {

            try {
                int size = lgrListForRecomendation.size();
                int i = 0;
                for (i = 0; i < size; i++) {

                    if (cfmWholeSystem > Double
                            .parseDouble(lgrListForRecomendation.get(i).get_ahm_nb())) {
                        if (i != 0) {
                            String asGuid = StringUtil
                                    .toString(lgrListForRecomendation.get(i - 1)
                                            .get_lgr_guIdTx());
                            if (asIdsWithMinCfm.containsKey(asGuid)) {
                                int cnt = asIdsWithMinCfm.get(asGuid);
                                asIdsWithMinCfm.put(asGuid, cnt + 1);
                            } else {
                                asIdsWithMinCfm.put(asGuid, 1);
                            }
                        } else {

                            String asGuid = StringUtil
                                    .toString(lgrListForRecomendation.get(i)
                                            .get_lgr_guIdTx());
                            resultantCFM = cfmWholeSystem
                                    - Double.parseDouble(lgrListForRecomendation
                                            .get(i).get_ahm_nb());

                            asIdsWithMinCfm.put(asGuid, pos + 1);

                            getRecomendedAs(resultantCFM,
                                    lgrListForRecomendation, pos + 1);
                        }
                        break;
                    }
                }
                if (i == size) {
                    String asGuid = lgrListForRecomendation.get(i - 1).get_lgr_guIdTx();
                    int CNT = 0;
                    if (!((asIdsWithMinCfm.entrySet().isEmpty()))) {
                        if (asIdsWithMinCfm.containsKey(asGuid)) {
                            CNT = asIdsWithMinCfm.get(asGuid) + 1;
                            asIdsWithMinCfm.put(asGuid, CNT);
                        } else
                            asIdsWithMinCfm.put(asGuid, 1);
                    } else
                        asIdsWithMinCfm.put(asGuid, 1);

                }

            } catch (Throwable t1) {
                t1.printStackTrace();
            }
        }

    }

    /**
     * Works out the moisture to remove for the chamber, subtracts what its running dehumidifiers
     * already remove, and shows the requirement, the in-use units, and a list recommendation when
     * nothing is running.
     */
    private void showRecomendedDehuDcWise(int outGPPvalue, String totalCft, String classId
            , String dryChamberId) {

        // inGrn[1] is used as the grains factor when the load-factor setting is on; otherwise 1 is
        // used.
        double inGrn[] = DehuCalcUtil.getLoadFactorAndGrainsOutside(outGPPvalue);
        double pintVal = 0;

        int loadFactor = 0;

        try {
            loadFactor = GenericDAO.getLoadFactorValue();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // The volume string is parsed with Float, so it keeps only float precision before widening
        // to double.
        double cft = Float.parseFloat(totalCft);

        double conFactor = 0;
        try {
            if (_dehuType == DEHU_TYPE_LGR) {
                // The LGR factor comes from DehuCalcValues under the key "Class" plus the class
                // id, for example "Class3"; desiccant uses GenericDAO's conversion factor for the
                // class.
                conFactor = DehuCalcValues.getInstance().getLoadFactorValue("Class" + classId);
            } else {
                conFactor = GenericDAO.getConversionFactor(classId);
            }

        } catch (Throwable t1) {
            t1.printStackTrace();
        }

        // A factor that truncates to 0, including one that failed to load, stops here and leaves
        // the earlier messages on screen.
        if ((int) conFactor == 0)
            return;

        if (loadFactor == 0) {
            if (_dehuType == DEHU_TYPE_LGR) {
                pintVal = DehuCalcUtil.getPintsPerDay(cft, 1, conFactor, false);
            } else {
                pintVal = DehuCalcUtil.getPintsPerDay(cft, 1, conFactor, true);

            }
        } else {

            if (_dehuType == DEHU_TYPE_LGR) {

                pintVal = DehuCalcUtil.getPintsPerDay(cft, inGrn[1], conFactor, false);
            } else {

                pintVal = DehuCalcUtil.getPintsPerDay(cft, inGrn[1], conFactor, true);
            }
        }

        // Rounded up before the buffer is taken off. For example, pintVal 41.2 becomes 42, and with a
        // buffer of 5, mod is 37.
        int pintsPerDay = (int) Math.ceil(pintVal);

        int dehuBufferValue = 0;
        try {
            dehuBufferValue = GenericDAO.getDehuBufferValue();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // A buffer larger than the rounded need makes mod negative; later steps use its absolute
        // value.
        int mod = pintsPerDay - dehuBufferValue;

        double actPintsPerDay = 0;

        // dehusInUse keys are "<lgr name>|<lgr value>"

        ArrayList<DryLog> alDryLog = null;

        // LGR dehumidifiers come from logs with code 'D', desiccants from logs with code 'C'; the
        // last argument also differs between the two lookups.
        if (_dehuType == DEHU_TYPE_LGR) {
            alDryLog = GenericDAO.getDryChamberLogs1(dryChamberId, "LOG_CD IN('D')",
                    "1", "");
        } else {
            alDryLog = GenericDAO.getDryChamberLogs1(dryChamberId, "LOG_CD IN('C')",
                    "1", "1");
        }
        // Rebuilt from scratch, so only units running in this chamber are listed afterwards.
        dehusInUse = new HashMap<String, Integer>();
        if (alDryLog != null && alDryLog.size() > 0) {
            for (DryLog log : alDryLog) {

                // Stopped units contribute neither capacity nor a count.
                if (isDehuStopped(log.get_guid_tx())) {
                    continue;
                }
                // An empty per-log value adds nothing to the running total, but the unit is still
                // counted under a key ending in "|".
                String sAmCnt = GenericDAO.getLgrValueForDryLog(log.get_guid_tx());
                if (!StringUtil.isEmpty(sAmCnt)) {
                    actPintsPerDay = actPintsPerDay + Double.parseDouble(sAmCnt);

                }

                String lgr = GenericDAO.getLgrNameForDryLog(log.get_guid_tx());
                if (!StringUtil.isEmpty(lgr)) {
                    int cnt = 0;
                    if (dehusInUse.containsKey(lgr + "|" + sAmCnt)) {
                        cnt = dehusInUse.get(lgr + "|" + sAmCnt);
                    }
                    cnt++;
                    dehusInUse.put(lgr + "|" + sAmCnt, cnt);
                }
            }
        }

        // Shortfall after running units. isPositive is true when it truncates to 0 or more; for
        // example mod 37 with 40 running gives -3, so it is false.
        double curRec = mod - actPintsPerDay;

        int cnt = (int) curRec;
        boolean isPositive = false;
        if (cnt >= 0) {
            isPositive = true;
        }
        // The requirement message always reports the absolute need, whatever is already running.
        dehuRecomendedMessage(Math.abs(mod), isPositive, 0, 0, 0, 0, Math.abs(mod));
        // With nothing running, the master list recommendation covers the whole shortfall; for
        // example mod 37 and 0 running asks for 37.
        if (actPintsPerDay <= 0) {
            showMessageFromList(Math.abs(curRec));
            return;
        } else {
            String msg = "";
            if (!dehusInUse.isEmpty()) {
                msg += "Currently you are using ";
            }
            Set<String> st = dehusInUse.keySet();
            // Each in-use kind adds "<count> <name> ." using the first key token as the name, for
            // example "2 DryMax ." for the key "DryMax|70" seen twice.
            for (String key : st) {
                int rate = dehusInUse.get(key);
                StringTokenizer st1 = new StringTokenizer(key, "|");
                cnt = 0;
                String type = "";
                while (st1.hasMoreTokens()) {
                    String st13 = st1.nextToken();
                    if (cnt == 0) {
                        GenericDAO.getDehyType(st13);
                        type = st13;
                    }
                    cnt++;
                }
                msg += "<b><font color='green'>" + rate + " " + type + "</font></b> .";

            }
            if (_dehuType == DEHU_TYPE_LGR) {
                msg += " You are removing <br><B><Font color='#F88017'>" + (int) actPintsPerDay + " pints per day </font></B> moisture content, ";
            } else {
                msg += " You are removing <br><B><Font color='#F88017'>" + (int) actPintsPerDay + " CFM </font></B> moisture content, ";
            }

            if (_dehuType == DEHU_TYPE_LGR)
                msg += " the required amount of moisture content to be removed is <B><Font color='#F88017'>" + mod + " pints per day</font></B>  ";
            else
                msg += " the required amount of moisture content to be removed is <B><Font color='#F88017'>" + mod + " CFM</font></B>  ";

            _txtListRec.setVisibility(View.VISIBLE);
            _txtListRec.setText(Html.fromHtml(msg));
            _tvRecommendationMsg1.setText(Html.fromHtml(msg));
        }

    }

    /**
     * Decided by Utils from the log's guid; stopped units are left out of the in-use totals and
     * counts.
     */
    private boolean isDehuStopped(String logGuid) {


        return Utils.isDehuStopped(logGuid);
    }

    /**
     * For each recommended guid, takes the first row GenericDAO returns and shows name, capacity
     * (ahm) and count. Rows follow the TreeMap's guid order; guids with no info are left out.
     */
    private void showListRecDehu(SortedMap<String, Integer> dehuIdsWithMinCfm) {
        ArrayList<HashMap<String, String>> alLgrList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hshLgrList = new HashMap<String, String>();
        Set<String> st;

        st = dehuIdsWithMinCfm.keySet();
        ArrayList<LgrHumidity> altmp = null;
        for (String key : st) {
            altmp = GenericDAO.getDehuInfo(key);
            if (altmp != null) {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("Dehus", altmp.get(0).get_lgr_nm());
                hm.put("Aham", altmp.get(0).get_ahm_nb());
                hm.put("Count", StringUtil.toString(dehuIdsWithMinCfm.get(key)));
                alLgrList.add(hm);
            }
        }
        SimpleAdapter adb = new SimpleAdapter(getActivity()
                , alLgrList, R.layout.equipmentrecomend
                , new String[]{"Dehus", "Aham", "Count"}
                , new int[]{R.id.TxtDehu, R.id.TxtAham, R.id.TxtCnt}
        );
        _lvListRec.setAdapter(adb);

    }

    /**
     * Reads dehusInUse as left by the last showRecomendedDehuDcWise run, so callers compute the
     * recommendation first and then call this.
     */
    void showCurrentlyUsedDehus(String dcId) {
        _lvCurrentUsed.setAdapter(null);
        ArrayList<HashMap<String, String>> alLgrList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hshLgrList = new HashMap<String, String>();
        Set<String> st;

        if (dehusInUse == null || dehusInUse.isEmpty()) {
            _lvCurrentUsed.setAdapter(null);
            return;
        }
        st = dehusInUse.keySet();
        for (String key : st) {

            int rate = dehusInUse.get(key);
            // The key splits at "|": the first token is the name and any later token the capacity.
            // For example, "DryMax|70" with count 2 becomes DryMax, 70, 2; a key "DryMax|" has one
            // token and shows an empty capacity.
            StringTokenizer st1 = new StringTokenizer(key, "|");
            int cnt = 0;
            String rec = "";
            String type = "";
            while (st1.hasMoreTokens()) {
                String st13 = st1.nextToken();
                if (cnt == 0) {
                    type = st13;
                } else
                {
                    rec = st13;
                }
                cnt++;
            }


            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("Dehus", type);
            hm.put("Aham", rec);
            hm.put("Count", String.valueOf(rate));

            alLgrList.add(hm);

        }
        SimpleAdapter adb = new SimpleAdapter(getActivity()
                , alLgrList, R.layout.equipmentrecomend
                , new String[]{"Dehus", "Aham", "Count"}
                , new int[]{R.id.TxtDehu, R.id.TxtAham, R.id.TxtCnt}
        );
        _lvCurrentUsed.setAdapter(adb);

    }

    /**
     * Entry point for one chamber's dehumidifier advice: clears both lists, checks that the
     * chamber has areas and a usable class, then passes the chamber volume to
     * showRecomendedDehuDcWise.
     */
    void showDehuRecomendationDcWise(String dryChamberId) {
        _lvListRec.setAdapter(null);
        _lvCurrentUsed.setAdapter(null);
        lnDehu.setVisibility(View.VISIBLE);
        lnAirMov.setVisibility(View.GONE);

        int outGPPvalue = getLatestOutGppValue();
        ArrayList<DryArea> altmp = null;
        altmp = GenericDAO.getDryAreaUnderDryChamber(dryChamberId, "1");
        if (altmp != null && altmp.size() > 0) {
            // The highest class among the chamber's areas drives the factor; a non-numeric value
            // parses to 0 and is treated as missing.
            String maxClassId = GenericDAO.getMaxClassIdFromDryAreaUnderDc(dryChamberId, "1");
            int classId = 0;
            try {
                classId = Integer.parseInt(maxClassId);
            } catch (NumberFormatException r1) {
                r1.printStackTrace();
            }
            int isLoadFactorSelected = 0;
            try {
                isLoadFactorSelected = GenericDAO.getLoadFactorValue();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // With the load-factor setting on, an outdoor GPP value of -9999 is also rejected
            // along with a missing class; with it off, only the class is checked.
            if (isLoadFactorSelected == 1) {
                if (outGPPvalue == -9999 || StringUtil.isEmpty(maxClassId) || classId == 0) {
                    _txtListRec.setText("");
                    _txtSysRec.setText("You should at least have one room with class and  category inside a drying chamber.");
                    _lvListRec.setAdapter(null);

                } else {
                    if (_dehuType == DEHU_TYPE_LGR) {
                        String cfm = String.valueOf(GenericDAO.getTotalCftForDc(dryChamberId));
                        showRecomendedDehuDcWise(outGPPvalue, cfm, maxClassId, dryChamberId);
                    } else {
                        // For desiccants the chamber volume is divided by 60 before sizing, so
                        // 12000 becomes "200.0".
                        String cfm = String.valueOf(GenericDAO.getTotalCftForDc(dryChamberId) / 60.0F);
                        showRecomendedDehuDcWise(outGPPvalue, cfm, maxClassId, dryChamberId);

                    }
                }
            } else {
                if (StringUtil.isEmpty(maxClassId) || classId == 0) {
                    _txtListRec.setText("");
                    _txtSysRec.setText("You should at least have one room with class and  category inside a drying chamber.");
                    _lvListRec.setAdapter(null);
                } else {
                    if (_dehuType == DEHU_TYPE_LGR) {
                        String cfm = String.valueOf(GenericDAO.getTotalCftForDc(dryChamberId));
                        showRecomendedDehuDcWise(outGPPvalue, cfm, maxClassId, dryChamberId);
                    } else {
                        String cfm = String.valueOf(GenericDAO.getTotalCftForDc(dryChamberId) / 60.0F);
                        showRecomendedDehuDcWise(outGPPvalue, cfm, maxClassId, dryChamberId);

                    }
                }
            }

        } else {
            _txtListRec.setText("No areas found under the drying chamber");
            _txtSysRec.setText("");
            _lvListRec.setAdapter(null);
        }
    }

    /**
     * Swaps the recommendation pane to the air mover list, rebuilds its adapter from the database
     * and expands every level. The type spinner ends up hidden, since the second visibility call
     * wins.
     */
    @SuppressWarnings("rawtypes")
    public void setAirMoverList() {
        lnDehu.setVisibility(View.GONE);
        _spinDCham.setVisibility(View.GONE);
        _spinAmv.setVisibility(View.VISIBLE);
        _spinAmv.setVisibility(View.GONE);
        lnAirMov.setVisibility(View.VISIBLE);

        // The adapter is detached before rebuilding, so the list never shows old group data with
        // new child data.
        mAdapter = null;
        _exLView.setAdapter((ExpandableListAdapter) null);
        populateDataArrays();
        _exLView.setAdapter(mAdapter);


        if (mAdapter != null)
            expandAllParentGroup();


        if (mAdapter != null) {
            _exLView
                    .setOnChildClickListener(new OnChildClickListener() {

                        @Override
                        public boolean onChildClick(
                                ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
                            // getChildCount covers only the row views on screen, so only those
                            // lose their highlight before the clicked row is marked.
                            int CN = parent.getChildCount();
                            for (int P = 0; P < CN; P++) {
                                parent.getChildAt(P).setBackgroundColor(Color.TRANSPARENT);
                            }
                            v.setBackgroundColor(
                                    getResources().getColor(R.color.losslistcolor));

                            handleChildClick(_exLView, groupPosition, childPosition);

                            // Returning false leaves the list's default click handling in place.
                            return false;
                        }
                    });
        }
    }

    /**
     * Records the clicked area as _dryAreaGuid and its stored air mover count as _lastAirMovNum,
     * which valuesChanged needs, and reloads its maximum and minimum. A failure leaves _airMax at
     * its previous value and _airMin empty.
     */
    protected void handleChildClick(ExpandableListView parent, int groupPosition,
                                    int childPosition) {

        // Group and child positions index _areaGuid directly; they only match while the list was
        // built from the same populateAreaInfo result.
        _dryAreaGuid = _areaGuid[groupPosition][childPosition];
        String pId = null;
        DryArea area = GenericDAO.getDryArea(_dryAreaGuid, "1");

        pId = StringUtil.toString(area.get_area_obst_nb());

        _lastAirMovNum = StringUtil.toString(area.get_area_act_air_mov_nb());

        pId = StringUtil.toString(area.get_area_obst_note());

        pId = StringUtil.toString(area.get_area_nm());

        String areaSqFt = "0";
        if (StringUtil.isEmpty(area.get_affected_lnr_ft()) || "0.0".equalsIgnoreCase(area.get_affected_lnr_ft())) {
            areaSqFt = StringUtil.toString(area.get_area_ln_feet_dc());
        } else {
            areaSqFt = StringUtil.toString(area.get_affected_lnr_ft());
        }
        try {
            if (StringUtil.isEmpty(area.get_affected_lnr_ft()) || "0.0".equalsIgnoreCase(area.get_affected_lnr_ft())) {
                _airMax = getAirMax(area.get_guid_tx());
            } else {
                _airMax = getAirMax(area.get_guid_tx());

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        _airMin = "";
        try {
            if (StringUtil.isEmpty(area.get_affected_lnr_ft()) || "0.0".equalsIgnoreCase(area.get_affected_lnr_ft())) {
                _airMin = getAirMin(area.get_guid_tx());
            } else {
                _airMin = getAirMin(area.get_guid_tx());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void expandAllParentGroup() {
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            _exLView.expandGroup(i);
        }
    }

    /**
     * The child row keys map onto the layout's columns; each child map is built in
     * createChildList.
     */
    private void populateDataArrays() {
        mAdapter = new SimpleExpandableListAdapter(getActivity(),
                createGroupList(), R.layout.airmover_group_row,
                new String[]{"levelName"}, new int[]{R.id.groupname},
                createChildList(), R.layout.airmover_child_row,
                new String[]{"areaName", "peri", "sqft", "obst", "airmax",
                        "airmin", "act"}, new int[]{R.id.areaName,
                R.id.Peri, R.id.Sqft, R.id.Obst, R.id.AirMax,
                R.id.AirMin, R.id.Act});
    }

    /**
     * One group per level name, in the order populateLevelInfo fills them.
     */
    private List createGroupList() {
        populateLevelInfo();
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < _levelInfo.length; ++i) {
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("levelName", _levelInfo[i]);
            result.add(m);
        }
        return result;
    }

    /**
     * One child list per level and one child per area, each with name, affected square feet,
     * obstructions, air mover limits and current count. An exception part way through still
     * returns the groups built so far.
     */
    private List createChildList() {
        populateAreaInfo();
        ArrayList result = new ArrayList();

        try {
            for (int i = 0; i < _areaGuid.length; i++) {
                ArrayList secList = new ArrayList();
                for (int n = 0; n < _areaGuid[i].length; n++) {
                    HashMap<String, String> child = new HashMap<String, String>();

                    DryArea area = GenericDAO.getDryArea(_areaGuid[i][n], "1");

                    child.put("areaName", area.get_area_nm());
                    child.put("sqft", getDryAreaTotalAffectedSqFt(area.get_guid_tx()));
                    child.put("obst", area.get_area_obst_nb());

                    try {
                        if (StringUtil.isEmpty(area.get_affected_lnr_ft()) || "0.0".equalsIgnoreCase(area.get_affected_lnr_ft())) {
                            _airMax = getAirMax(area.get_guid_tx());
                        } else {
                            _airMax = getAirMax(area.get_guid_tx());

                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // A limit of "0" shows as "-"; an empty limit, returned when affected totals
                    // are not saved, stays blank.
                    if ("0".equalsIgnoreCase(_airMax))
                        _airMax = "-";
                    child.put("airmax", _airMax);

                    _airMin = "";
                    try {
                        if (StringUtil.isEmpty(area.get_affected_lnr_ft()) || "0.0".equalsIgnoreCase(area.get_affected_lnr_ft())) {
                            _airMin = getAirMin(area.get_guid_tx());
                        } else {
                            _airMin = getAirMin(area.get_guid_tx());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if ("0".equalsIgnoreCase(_airMin))
                        _airMin = "-";
                    child.put("airmin", _airMin);

                    // The actual column is the live air mover count from GenericDAO, not the
                    // number stored on the area.
                    child.put("act",
                            String.valueOf(getAmCount(area.get_guid_tx())));

                    secList.add(child);
                }
                result.add(secList);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    private void populateLevelInfo() {
        int i = 0;
        // Uses the same query as populateAreaInfo, so group i and child array i describe the same
        // level as long as the data does not change between the two calls.
        ArrayList<DryLevel> altmp = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1", false);
        _levelInfo = new String[altmp.size()];
        for (DryLevel level : altmp) {
            _levelInfo[i] = level.get_level_nm();
            i++;
        }
    }

    private void populateAreaInfo() {
        int j = 0;
        ArrayList<DryLevel> altmp = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1", false);
        // Both arrays are sized per level; only _areaGuid gets its area guids filled in.
        _areaInfo = new String[altmp.size()][];
        _areaGuid = new String[altmp.size()][];
        for (DryLevel level : altmp) {
            ArrayList<DryArea> altmp2 = GenericDAO.getDryAreasForMM(level.get_guid_tx());
            _areaInfo[j] = new String[altmp2.size()];
            _areaGuid[j] = new String[altmp2.size()];
            int k = 0;
            for (DryArea a : altmp2) {
                _areaGuid[j][k] = a.get_guid_tx();
                k++;
            }
            j++;
        }
    }

    /**
     * Returns an empty string until the area's total affected values are saved; only then is the
     * maximum computed by Utils.
     */
    private String getAirMax(String areaId) {
        if (!GenericDAO.isTotalAffectedSaved(areaId)) {
            return "";
        }
        return Utils.getAirMax(areaId);
    }

    /**
     * Same rule as getAirMax: empty until total affected values are saved.
     */
    private String getAirMin(String areaId) {
        if (!GenericDAO.isTotalAffectedSaved(areaId)) {
            return "";
        }
        return Utils.getAirMin(areaId);

    }

    /**
     * Writes the obstruction count and note onto _dryAreaGuid, marks it DIRTY and flags the loss
     * as changed; a failed update is ignored, and then the loss is not flagged either.
     */
    private void updateDryArea(String obstNb, String obstNote) {
        DBHelper db = DBInitializer.getDbHelper();
        // quotes are doubled so the value cannot break out of the SQL literal
        String safeObstNb = obstNb == null ? null : obstNb.replace("'", "''");
        StringBuilder sql = new StringBuilder("UPDATE DRY_AREA")
                .append(" SET DIRTY=1,AREA_OBST_NB='" + safeObstNb + "',");
        String dcrInfo = obstNote;

        // The note is URL-encoded before going into the SQL literal, which turns quotes and spaces
        // into percent or plus escapes; an empty note is stored as given.
        if (!StringUtil.isEmpty(obstNote)) {
            try {
                dcrInfo = URLEncoder.encode(obstNote);
            } catch (Throwable t) {


            }
        }
        sql.append("AREA_OBST_NOTE='" + dcrInfo + "'");

        sql.append(" WHERE GUID_TX=?");
        try {
            db.tryExecuteWithArgs(sql.toString(), _dryAreaGuid);
            GenericDAO.updateLossChangedStatus("1");
        } catch (Throwable e) {

        }
    }

    /**
     * Callback from the air mover popup with the new obstruction count, air mover count and note.
     * Both counts are parsed before anything is written, so a non-numeric count leaves the area
     * unchanged. The list is always rebuilt afterwards.
     */
    @Override
    public void valuesChanged(String obstNb, String airCnt,
                              String obstNote) {

        int lastCnt = 0;
        int currentCnt = 0;

        try {
            currentCnt = Integer.parseInt(airCnt);
            lastCnt = Integer.parseInt(_lastAirMovNum);

            updateDryArea(StringUtil.toString(obstNb), StringUtil
                    .toString(obstNote));

            // More air movers than before adds the difference as new floor objects; for example,
            // going from 2 to 5 adds three.
            if (currentCnt > lastCnt) {
                int i = lastCnt;
                while (i < currentCnt) {
                    makeEntryToFloorObject();
                    i++;
                }
                GenericDAO.updateLossChangedStatus("1");
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            } else if (currentCnt < lastCnt) {
                int i = currentCnt;
                while (i < lastCnt) {
                    deactivateLastAirMoverObject();
                    i++;
                }
                GenericDAO.updateLossChangedStatus("1");
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
        populateDataArrays();
        _exLView.setAdapter(mAdapter);
    }

    /**
     * Creates one air mover floor object in _dryAreaGuid at position 0,0 with zero size, on the
     * area's parent floor, then adds its four starting properties, with StartedAt set to now and
     * StoppedAt empty. The row itself is written through CustomSQLHelper's positional arguments.
     */
    private void makeEntryToFloorObject() {
        ContentValues values = new ContentValues();

        String guid = StringUtil.getGuid();
        values.put("UniqueId", guid);
        values.put("Name", getFloorObjectName());
        values.put("Description", "");
        values.put("LeftValue", "0");
        values.put("TopValue", "0");
        values.put("Width", "0");
        values.put("Height", "0");
        values.put("Type", "Equipment");
        values.put("ParentId", _dryAreaGuid);
        DryArea area = GenericDAO.getDryArea(_dryAreaGuid, "1");
        String floorId = area.get_parent_id_tx();
        values.put("FloorId", floorId);
        values.put("Length", "0");
        values.put("Active", "1");
        values.put("DIRTY", 1);
        values.put("CREATION_DT", StringUtil.getUTCTime2());
        values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        try {
            // getFloorObjectName is called again for the insert; it reads the same last object as
            // before, so the name matches.
            CustomSQLHelper.insertRowToFloorObject(guid, getFloorObjectName(), "", "0",
                    "0", "0", "0", "Equipment", _dryAreaGuid,
                    floorId, "0", "1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");

            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("AirMoverType", "");
            hm.put("EquipmentType", "AirMover");
            hm.put("Label", "");
            Calendar c = Calendar.getInstance();
            long currentTime = c.getTimeInMillis();
            hm.put("StartedAt",
                    StringUtil.formatDateSlashFormatted(new Date(currentTime)));
            hm.put("StoppedAt", "");

            makeEntryToFloorObjectProps(guid, floorId, hm);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Names the next air mover "A" plus one more than the number at the end of the last object's
     * name. "A7" gives "A8" and "Dehu 12" gives "A13". A name without digits, or with letters
     * after the first digit such as "A1b", fails to parse and yields "". With no earlier object
     * the name is "A1".
     */
    private String getFloorObjectName() {
        String oName = "A1";
        FloorObject fo = GenericDAO.getLastFloorObject(_dryAreaGuid);
        if (fo != null) {
            String lastName = StringUtil.toString(fo.get_name());
            String nextName = "";
            if (lastName != null) {
                try {
                    String lastNb = "";
                    for (int c = 0, noOfChars = lastName.length(); c < noOfChars; c++) {
                        char strNb = lastName.charAt(c);
                        if (Character.isDigit(strNb)) {
                            lastNb = lastName.substring(c, lastName.length());
                            break;
                        }
                    }
                    int iNb = Integer.parseInt(lastNb);
                    iNb++;
                    nextName = "A" + String.valueOf(iNb);
                } catch (Throwable t) {

                }
            } else {
                nextName = "A1";
            }
            oName = nextName;
        }
        return oName;
    }

    /**
     * Adds one active, DIRTY property row per map entry; a HashMap gives no fixed insert order.
     */
    private void makeEntryToFloorObjectProps(String foId, String flId,
                                             HashMap<String, String> hm) {
        for (String key : hm.keySet()) {
            String value = hm.get(key);
            ContentValues values = new ContentValues();

            values.put("ParentId", foId);
            values.put("FloorId", flId);
            values.put("PropertyName", key);
            values.put("PropertyValue", value);
            values.put("Active", "1");
            values.put("DIRTY", 1);
            values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            values.put("CREATION_DT", StringUtil.getUTCTime2());

            CustomSQLHelper.insertRowToFoProps(foId, flId, key, value, "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, "", "", "1");
        }
    }

    /**
     * Marks the properties and then the object of the area's last floor object inactive and DIRTY.
     * A failure is ignored, so a count drop can leave some objects active.
     */
    private void deactivateLastAirMoverObject() {
        FloorObject fo = GenericDAO.getLastFloorObject(_dryAreaGuid);
        if (fo != null) {
            try {
                DBHelper db = DBInitializer.getDbHelper();
                String sql = "UPDATE FloorObjectProperties " +
                        "SET DIRTY=1,ACTIVE='0' WHERE ParentId=?";
                db.tryExecuteWithArgs(sql, fo.get_uniqueId());

                sql = "UPDATE FLOOROBJECT " +
                        "SET DIRTY=1,ACTIVE='0' WHERE UniqueId=?";
                db.tryExecuteWithArgs(sql, fo.get_uniqueId());
            } catch (Throwable t) {

            }
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Tree node callback: stores the node id as the tab index and the node level, then lists by
     * level for level 1 and by loss for any other level.
     */
    public void showEquipmentUnderDc(TreeNodeInfo<Long> selectedNode) {
        setIndex(selectedNode.getId().intValue());
        setLevel(selectedNode.getLevel());
        tvDcName.setVisibility(View.GONE);
        if (selectedNode.getLevel() == 1) {
            showEquipmentUnderLevel(selectedNode.getNode().getId());
        } else {
            showEquipmentUnderLoss(selectedNode.getNode().getId());
        }
    }

    private void setLevel(int level) {
        this._level = level;
    }

    /**
     * Clears rows and the row lists, then lists every equipment of the level, filtered by type
     * when the spinner is past "All". Unlike the area listing there are no group headers. The
     * count is reset to 0 first, so empty results hide the stop, reset and move buttons.
     */
    public void showEquipmentUnderLevel(String levelId) {
        isEven = true;

        _tlEqupRows.removeAllViews();
        _selectedLevelId = levelId;
        checkBoxes().clear();
        textViews().clear();
        tableRows().clear();
        eqp = GenericDAO
                .getAllEquipmentsUnderLevel(levelId, _spinType
                        .getSelectedItemPosition() > 0 ? _spinType
                        .getSelectedItem().toString() : "");

        showEquipmentCount(0);
        for (EquipmentInfo e : eqp) {
            tableRows().add(addEquipmentRow(_tlEqupRows, e));
        }
        if (eqp != null && eqp.size() > 0) {
            showEquipmentCount(eqp.size());
        }
    }

    /**
     * Same as the level listing but over the whole loss, remembering the id in _selectedLossId for
     * later refreshes.
     */
    public void showEquipmentUnderLoss(String lossId) {
        isEven = true;
        _tlEqupRows.removeAllViews();
        _selectedLossId = lossId;
        checkBoxes().clear();
        textViews().clear();
        tableRows().clear();
        eqp = GenericDAO
                .getAllEquipmentsUnderLoss(lossId, _spinType
                        .getSelectedItemPosition() > 0 ? _spinType
                        .getSelectedItem().toString() : "");
        showEquipmentCount(0);
        for (EquipmentInfo e : eqp) {
            tableRows().add(addEquipmentRow(_tlEqupRows, e));
        }
        if (eqp != null && eqp.size() > 0) {
            showEquipmentCount(eqp.size());
        }

    }

    /**
     * A loss counts as linked when GenericDAO returns any linked-job info for it; that controls
     * the dash equipment button.
     */
    private boolean isLinkedJob() {
        boolean isLinked = false;
        if (!GenericDAO.getLinkedJobInfo(Utils.getKeyValue("LOSSID")).isEmpty()) {
            isLinked = true;
        }
        return isLinked;
    }

    /**
     * Returns false only for a null list. An empty list returns true with the add, stop, reset,
     * scan, dash and move controls hidden and the "select" prompt shown. The row lists are cleared
     * here for every node.
     */
    private boolean resetEquipmentTableView(ArrayList<String> alAreaIds, boolean isDcNode) {
        checkBoxes().clear();
        textViews().clear();
        tableRows().clear();
        // ** initialize view header
        LinearLayout lnHeading = (LinearLayout) _rootView
                .findViewById(R.id.LnHeading);
        lnHeading.setVisibility(View.VISIBLE);
        // The width left beside the tree is split into CON_COLUMNS equal header cells 40dp high;
        // for example, 1280 px screen minus a 400 px tree gives 880/6 = 146 px each.
        int width = dm.widthPixels - treeView.getWidth();
        for (int i = 0, NL = lnHeading.getChildCount(); i < NL; i++) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    width / CON_COLUMNS,
                    UIUtils.getConvertDpToPx(getActivity(), 40.0F)
            );
            lnHeading.getChildAt(i).setLayoutParams(param);

        }


        // ** initialize equipmentpart
        LinearLayout lnEquiPArt = (LinearLayout) _rootView
                .findViewById(R.id.LnEquipPart);

        if (alAreaIds == null) {
            setVisibilityForEquipPart(lnEquiPArt, View.GONE);

            return false;
        }

        setVisibilityForEquipPart(lnEquiPArt, View.VISIBLE);

        _cbSelAll.setChecked(false);

        if (!isDcNode) {
            try {
                // Only the first area becomes the target for adding equipment, even if more are
                // passed.
                _seletedArea = alAreaIds.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        _spinType.setVisibility(View.VISIBLE);
        _timeStampLayout.setVisibility(View.VISIBLE);
        _btnAddEquipment.setVisibility(View.VISIBLE);
        _btnStopDate.setVisibility(View.VISIBLE);
        _btnReset.setVisibility(View.VISIBLE);
        _btnScanEquip.setVisibility(View.VISIBLE);
        // The dash button follows the linked-job state here, and again below once the first area
        // is known to exist.
        if (isLinkedJob()) {
            dashEquipmentControl().setVisibility(View.VISIBLE);
        } else {
            dashEquipmentControl().setVisibility(View.GONE);
        }
        moveControl().setVisibility(View.VISIBLE);
        _isDcSelected = isDcNode;

        TextView tv = (TextView) _rootView.findViewById(R.id.txtNoArea);
        tv.setText("Please select loss/level/area");
        if (alAreaIds != null && alAreaIds.size() != 0) {
            DryArea area = GenericDAO.getDryArea(alAreaIds.get(0), "1");
            if (area == null) {
                dashEquipmentControl().setVisibility(View.GONE);
            } else {
                if (isLinkedJob()) {
                    dashEquipmentControl().setVisibility(View.VISIBLE);
                } else {
                    dashEquipmentControl().setVisibility(View.GONE);
                }
            }
            tv.setVisibility(View.GONE);
        } else {
            _spinType.setVisibility(View.GONE);
            _timeStampLayout.setVisibility(View.GONE);
            _btnAddEquipment.setVisibility(View.GONE);
            _btnStopDate.setVisibility(View.GONE);
            _btnReset.setVisibility(View.GONE);
            _btnScanEquip.setVisibility(View.GONE);
            dashEquipmentControl().setVisibility(View.GONE);

            moveControl().setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
        // The list object itself is kept, so later refreshes and dialogs see any changes the
        // caller makes to it.
        _alSelectedAreaIds = alAreaIds;
        if (alAreaIds == null || alAreaIds.size() == 0) {
            _timeStampLayout.setVisibility(View.GONE);

        }

        // ** remove all rows placed in table
        _tlEqupRows.removeAllViews();
        return true;
    }

    public ArrayList<EquipmentInfo> equipmentInfo() {
        return eqp;
    }

    /**
     * Lists equipment for each given area, labels which chamber the area belongs to, and adds a
     * group header each time the equipment code changes. The count and eqp reflect only the last
     * area processed.
     */
    public void showEquipments(ArrayList<String> alAreaIds, boolean isDcNode) {
        isEven = true;
        setLevel(2);

        setTabImage();
        if (resetEquipmentTableView(alAreaIds, isDcNode)) {
            for (String str : alAreaIds) {
                DryArea area = GenericDAO.getDryArea(str, "1");
                if (area != null) {
                    // The chamber guid is taken from the area's parent id, and the last area
                    // processed wins; dry-out checks use it.
                    _selectedDcGuid = area.get_parent_id_nb();
                }
                eqp = GenericDAO
                        .getAllEquipmentsUnderArea(str, _spinType
                                .getSelectedItemPosition() > 0 ? _spinType
                                .getSelectedItem().toString() : "");
                tvDcName.setVisibility(View.VISIBLE);
                DryChamberArea dca = GenericDAO.getDryChamberAreaByAreaId(str);
                if (dca == null) {
                    tvDcName.setText("Selected area is not added to any drying chamber");
                } else {
                    //get chamber name
                    DryChamber dc = GenericDAO.getDryChamber(dca.get_parent_id_tx(), "1");
                    if (dc != null) {
                        tvDcName.setText("Selected area is added to " + StringUtil.toString(dc.get_chamber_nm()));
                    }
                }

                // groupKey starts as the bare area id, which never equals "id-code", so the first
                // equipment of each area always gets a header. Codes A, A, D produce headers
                // before the first A and before D.
                String groupKey = str, tmp, tmp1;
                showEquipmentCount(0);

                for (EquipmentInfo e : eqp) {
                    tmp = str + "-" + e._equipmentCode;
                    // a group header is added whenever the equipment code changes
                    if (!(groupKey.equals(tmp))) {
                        tmp1 = GenericDAO.getDryArea(
                                str, "1").get_area_nm()
                                + " [" + e._equpmentType + "]";
                        UIUtils.addTableListGroup(_tlEqupRows,
                                EquipmentsAddActivity.this, tmp1);
                        groupKey = tmp;
                    }
                    tableRows().add(addEquipmentRow(_tlEqupRows, e));
                }
                if (eqp != null && eqp.size() > 0) {
                    showEquipmentCount(eqp.size());
                }
            }

        }
    }

    private int getBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Opens the in-app camera for one equipment with its note as the last note and, when one
     * exists, a file name. The file name has "->" replaced by ".", so "Level 1->A3" becomes "Level
     * 1.A3"; the lastNotes extra keeps the arrow because it is set before the replacement.
     */
    private void startCamera(String parentId) {

        Intent intent = null;
        if (getBuildVersion() >= 21) {
            intent = new Intent(getActivity(), CustomCameraActivity.class);
        } else {
            intent = new Intent(getActivity(), CustomCameraActivity.class);
        }

        String cameraMessage = getNotesMessage(parentId);
        intent.putExtra("lastNotes", cameraMessage);

        intent.putExtra("ParentId", parentId);
        intent.putExtra("ParentType", "EQP");
        intent.putExtra("TAG", "EQUIPMENT");
        intent.putExtra("TAGDISPLAY", "EQUIPMENT");

        if (!StringUtil.isEmpty(cameraMessage)) {
            if (cameraMessage.indexOf("->") >= 0) {
                cameraMessage = cameraMessage.replaceAll("->", ".");
            }
        } else {
            cameraMessage = "";
        }
        if (!StringUtil.isEmpty(cameraMessage))
            intent.putExtra("fileName", cameraMessage);

        Utils.changeActivity(getActivity(), intent);
    }

    private DisplayMetrics MetricsControl() {
        final DisplayMetrics outMetrics = UIUtils
                .getDisplayMetrics(getActivity());

        return outMetrics;

    }

    /**
     * Adds an edit prompt to the message; "Yes" opens the edit dialog for the flagged equipment.
     */
    private void showWarning(String message, final EquipmentInfo eq) {
        AlertDialog.Builder builder;
        AlertDialog alert;

        builder = new AlertDialog.Builder(EquipmentsAddActivity.this
                .getActivity());
        builder.setTitle("Alert");
        message = message + ".  Wish to edit this record now.";
        builder.setMessage(message).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        showEquipmentUpdateDialog(eq);
                    }
                });
        builder.setNegativeButton("No", null);
        alert = builder.create();
        alert.show();
    }

    /**
     * Builds one equipment row: checkbox, name, label, start and stop times, status icon, camera,
     * remove, edit, picture and third-party image. The row is followed by an optional barcode row
     * and a separator. The caller adds the returned row to tableRows.
     */
    private TableRow addEquipmentRow(LinearLayout tl, final EquipmentInfo eq) {

        int iconSize = 10;

        // On screens of 9 or more the icons are 20 px, multiplied in landscape by the whole-number
        // width/height ratio: 1920x1200 gives 1, so 20, and 2560x1200 gives 2, so 40.
        if (tabletSize >= 9) {
            int width = MetricsControl().widthPixels;
            int height = MetricsControl().heightPixels;
            iconSize = 20;
            if (width > height) {
                iconSize = 20 * (MetricsControl().widthPixels / MetricsControl().heightPixels);
            }
        }
        int width2 = dm.widthPixels - treeView.getWidth();

        TableRow tableRow = new TableRow(getActivity());
        UIUtils.setTableRowLayout(tableRow);

        String tmp = null;
        // With a sub type the name reads "A3 [Axial]". Without one it shows an "Unknown" link,
        // except for rescue mats and names starting with "O", which show the bare name.
        if (!StringUtil.isEmpty(eq._equipSubType))
            tmp = eq._equipNm + " [" + eq._equipSubType + "]";
        else if (!"RESCUEMAT".equalsIgnoreCase(eq._equpmentType)
                && !eq._equipNm.startsWith("O"))
            tmp = eq._equipNm + "<a href=#>[ Unknown ]</a>";
        else
            tmp = eq._equipNm;

        // The checkbox is registered for onClick so ticking it colours the matching row.
        CheckBox cb = UIUtils.addCheckBoxToList(tableRow, this, tmp, eq._guId,
                width2, CON_COLUMNS);

        cb.setOnClickListener(this);
        checkBoxes().add(cb);
        TextView tv = UIUtils.addListTextFirstItem(tableRow, this, tmp,
                eq._guId,
                width2, CON_COLUMNS);
        // Unknown sub type is shown as a link that opens the properties dialog
        if (StringUtil.isEmpty(eq._equipSubType)
                && !"RESCUEMAT".equalsIgnoreCase(eq._equpmentType)
                && !eq._equipNm.startsWith("O")) {
            tv.setText(Html.fromHtml(tmp));
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new EquipmentPropertiesDialog(EquipmentsAddActivity.this, eq).show();
                }
            });
        }
        String note = StringUtil.toString(eq._label);
        // The stored label is decoded before display, which undoes the encoding applied when notes
        // are saved.
        note = Utils.decodeNote(note);
        UIUtils.addListTextItem(tableRow, this, note, width2, CON_COLUMNS);
        String tmp1 = "", tmp2 = "";
        // Times show in 12-hour form; a time that fails to parse is shown raw.
        if (!StringUtil.isEmpty(eq._strtDt)) {
            try {
                Date d = DateUtil.convertToDate(eq._strtDt);
                tmp1 = DateUtil.formatTo12Hrs(d);
            } catch (Exception e1) {
                e1.printStackTrace();
                tmp1 = eq._strtDt;
            }
        }
        if (!StringUtil.isEmpty(eq._stopDt)) {
            try {
                Date d = DateUtil.convertToDate(eq._stopDt);
                tmp2 = DateUtil.formatTo12Hrs(d);
            } catch (Exception e1) {
                e1.printStackTrace();
                tmp2 = eq._stopDt;
            }
        }

        final TextView tvStartDt = UIUtils.addListTextItem(tableRow, this, tmp1, width2, CON_COLUMNS);
        final TextView tvStopDt = UIUtils.addListTextItem(tableRow, this, tmp2, width2, CON_COLUMNS);
        // A start time after the dry-out time is drawn red and underlined, and a click offers to
        // edit the equipment. The EquipmentInfo is kept as the view tag for that click.
        try {
            if (!StringUtil.isEmpty(eq._strtDt)) {
                Date d = DateUtil.convertToDate(eq._strtDt);
                // ** check start datetime against drying confirm datetime
                if (dryOutDate != null && d.after(dryOutDate)) {
                    tvStartDt.setTag(eq);
                    tvStartDt.setTextColor(Color.RED);
                    tvStartDt.setPaintFlags(tvStartDt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tvStartDt.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            String tmp = "Start time (" + DateUtil.formatTo12Hrs(DateUtil.convertToDate(eq._strtDt))
                                    + ") of equipment cannot be after dry-out time (" + DateUtil.formatTo12Hrs(dryOutDate) + ")";
                            showWarning(tmp, (EquipmentInfo) tvStartDt.getTag());
                        }
                    });
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (!StringUtil.isEmpty(eq._stopDt)) {
                Date d = DateUtil.convertToDate(eq._stopDt);
                // ** check stop datetime against drying confirm datetime
                if (dryOutDate != null && d.after(dryOutDate)) {
                    tvStopDt.setTag(eq);
                    tvStopDt.setTextColor(Color.RED);
                    tvStopDt.setPaintFlags(tvStopDt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tvStopDt.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            String tmp = "Stop time (" + DateUtil.formatTo12Hrs(DateUtil.convertToDate(eq._stopDt))
                                    + ") of equipment cannot be after dry-out time (" + DateUtil.formatTo12Hrs(dryOutDate) + ")";
                            showWarning(tmp, (EquipmentInfo) tvStopDt.getTag());
                        }
                    });
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // No stop time, meaning the unit is still running, shows the saved icon; a stopped unit
        // shows the not-saved one.
        if (StringUtil.isEmpty(tmp2)) {
            UIUtils
                    .addImageViewToList(tableRow, this, "",
                            R.drawable.prtemplatesaved, iconSize);
        } else {
            UIUtils.addImageViewToList(tableRow, this, "",
                    R.drawable.pretemplatenotsaved, iconSize);
        }

        ImageButton camera = UIUtils.addImageButtonToList(tableRow,
                this, eq._guId, R.drawable.cameraequip_v, iconSize);
        camera.setBackgroundResource(R.drawable.transchkbtn);
        camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                // The camera type setting picks the in-app camera for "APP" and the system camera
                // otherwise. Both set _selectedEqpId first, because the picture saving reads it
                // when the result comes back.
                if ("APP".equalsIgnoreCase(GenericDAO.getCameraType())) {

                    _selectedEqpId = eq._guId;
                    startCamera(eq._guId);
                } else {

                    _selectedEqpId = eq._guId;
                    loadNativeCamera();
                }
            }

        });
        ImageButton btnRem = UIUtils.addImageButtonToList(tableRow,
                this, eq._guId, R.drawable.remove_v, iconSize);
        btnRem.setBackgroundResource(R.drawable.transchkbtn);
        btnRem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Equipment with dry log readings cannot be removed; the user only gets a toast.
                boolean hasReading = GenericDAO.isDryLogDetailHasReading(eq._guId);
                if (hasReading) {
                    Utils.showToast(EquipmentsAddActivity.this
                            .getActivity(),
                            "Selected equipment can't be deleted, since it has associated readings.");
                    return;
                }

                showDeleteConfirmDialog(eq._guId);

            }
        });

        ImageButton btnEdit = UIUtils.addImageButtonToList(tableRow,
                this, eq._guId, R.drawable.editequip_v, iconSize);
        btnEdit.setBackgroundResource(R.drawable.transchkbtn);
        btnEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showEquipmentUpdateDialog(eq);
            }
        });

        ArrayList<LossPictures> al = null;
        ImageButton btnMmt;

        // The picture button is enabled only when the equipment already has pictures.
        al = GenericDAO.getEquipmentPictures(eq._guId);
        if (al != null && al.size() != 0) {
            // ** PIC FOUND
            btnMmt = UIUtils.addImageButtonToList(tableRow,
                    this, eq._guId, R.drawable.picfound, iconSize);
            btnMmt.setEnabled(true);
        } else {


            btnMmt = UIUtils.addImageButtonToList(tableRow,
                    this, eq._guId, R.drawable.galleryequip_v, iconSize);
            btnMmt.setEnabled(false);
        }
        btnMmt.setBackgroundResource(R.drawable.transchkbtn);
        btnMmt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                _areaToHighlight = _seletedArea;
                String tmp = eq._guId;
                new MMPointPicDialog(EquipmentsAddActivity.this, tmp).show();

            }
        });

        // TP Device image
        ImageView tpImg = UIUtils.addImageViewToList(tableRow, this, "", R.drawable.tpequipment);
        // The third-party marker is added to every row and hidden unless GenericDAO reports
        // third-party equipment.
        if (!GenericDAO.isTPEquipment(eq._guId)) {
            tpImg.setVisibility(View.GONE);
        }

        UIUtils.addTableRow(_tlEqupRows, tableRow);

        TableRow tr = null;

        String barcode = GenericDAO.getFloorObjectPropertyValue(eq._guId,
                "BARCODE");

        // The barcode row is added after the main row but before isEven flips, so it gets the same
        // colour as its equipment row.
        if (!StringUtil.isEmpty(barcode)) {
            tmp = "<B><font color='blue'> Barcode:" + barcode + "</font><B>";
            tr = new TableRow(getActivity());
            TextView txtView = new TextView(getActivity());
            txtView.setText(Html.fromHtml(tmp));
            tr.addView(txtView);
            _tlEqupRows.addView(tr);
            if (isEven) {
                tr.setBackgroundColor(getResources().getColor(R.color.aliceblue));

            } else {
                tr.setBackgroundColor(getResources().getColor(R.color.creamygreen));
            }
        }
        textViews().add(tv);
        View v = new View(getActivity());
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2));
        v.setBackgroundColor(getResources().getColor(R.color.light_grey));

        _tlEqupRows.addView(v);
        // A click on the row outside its controls reaches onClick and toggles the row's checkbox
        // through highlightRow.
        tableRow.setClickable(true);
        tableRow.setOnClickListener(this);
        if (isEven) {
            tableRow.setBackgroundColor(getResources().getColor(R.color.aliceblue));
            isEven = false;

        } else {
            tableRow.setBackgroundColor(getResources().getColor(R.color.creamygreen));
            isEven = true;
        }
        return tableRow;
    }

    /**
     * Stored camera note for the equipment, as a string from StringUtil.toString.
     */
    private String getNotesMessage(String parentId) {
        return StringUtil.toString(GenericDAO.getCameraNoteMessageForEquipment(parentId));
    }

    /**
     * Recounts the area's air movers and stores that number on DRY_AREA. A count of zero is
     * written too, so after the last one goes the stored value becomes 0.
     */
    public static void removeAm(String eqpId) {
        // The count is read after the caller has deactivated the equipment, so the removed unit is
        // already excluded.
        FloorObject fo = GenericDAO.getFloorObject(eqpId);
        DryArea area = GenericDAO.getDryArea(fo.get_parentId(), "1");
        int cnt = -1;
        try {
            cnt = GenericDAO.getAmCount(area.get_guid_tx());
        } catch (Throwable t1) {
            t1.printStackTrace();
        }
        // -1 remains only when counting threw, and then the stored count is not touched.
        if (cnt >= 0) {
            String sql = "UPDATE DRY_AREA" +
                    " SET DIRTY=1,AREA_ACT_AIR_MOV_NB='" + String.valueOf(cnt) + "'" +
                    " WHERE GUID_TX=?";
            try {
                DBHelper db = DBInitializer.getDbHelper();
                db.tryExecuteWithArgs(sql, area.get_guid_tx());
            } catch (Throwable t1) {

            }
        }

    }

    /**
     * Select-all ticks or clears every row checkbox. Row colours are not changed here, because
     * setChecked does not trigger the onClick handler that recolours rows.
     */
    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        try {
            if (cb == _cbSelAll) {
                int s = checkBoxes().size();
                CheckBox checkBox;
                for (int i = 0; i < s; i++) {
                    checkBox = checkBoxes().get(i);
                    checkBox.setChecked(isChecked);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Order matters: CheckBox extends Button, which extends TextView, so checkboxes are tested
     * first, then buttons, then other text views, which are ignored. Anything else, such as a
     * table row, goes to highlightRow.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v instanceof CheckBox) {
                CheckBox c = (CheckBox) v;
                if (c.isChecked()) {
                    int n = tableRows().size();
                    TableRow tr;
                    for (int i = 0; i < n; i++) {
                        tr = tableRows().get(i);
                        // The row is matched by tag text against the checkbox tag; the loop stops
                        // at the first match.
                        if (tr.getTag().toString()
                                .equalsIgnoreCase(c.getTag().toString())) {
                            tr.setBackgroundColor(getResources().getColor(
                                    R.color.losslistcolor));
                            break;
                        }
                    }
                } else {
                    int n = tableRows().size();
                    TableRow tr;
                    for (int i = 0; i < n; i++) {
                        tr = tableRows().get(i);
                        if (tr.getTag().toString()
                                .equalsIgnoreCase(c.getTag().toString())) {
                            tr.setBackgroundColor(Color.TRANSPARENT);
                            tr.setBackgroundResource(R.drawable.table_row_title);

                            break;
                        }

                    }
                }
            } else if (v instanceof Button) {
                if (v == _btnShowEquip) {

                    changeButtonState((Button) v);

                    lnrDetails.setVisibility(View.VISIBLE);
                    lnrSummary.setVisibility(View.GONE);

                    showSelectedLayout(lnParent);

                    // The details button re-lists for the current selection: level 0 by loss, 1 by
                    // level, otherwise the selected areas, including an empty selection.
                    if (_level == 0) {
                        showEquipmentUnderLoss(StringUtil
                                .toString(_selectedLossId));
                    } else if (_level == 1) {

                        showEquipmentUnderLevel(StringUtil
                                .toString(_selectedLevelId));
                    } else {
                        if (_alSelectedAreaIds.isEmpty()) {
                            showEquipments(_alSelectedAreaIds, _isDcSelected);
                        } else {
                            showEquipments(_alSelectedAreaIds, _isDcSelected);
                        }

                    }

                } else if (v == btnSummary) {

                    lnrDetails.setVisibility(View.GONE);
                    lnrSummary.setVisibility(View.VISIBLE);
                    changeButtonState(btnSummary);
                    showSummaryInfo();

                }
            } else if (v instanceof TextView) {
            } else {
                highlightRow(v);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Finds the clicked row and flips the checkbox at the same index, colouring the row to match;
     * it relies on tableRows and checkBoxes being aligned.
     */
    private void highlightRow(View v) {

        try {
            int rowCount = tableRows().size();
            for (int tr = 0; tr < rowCount; tr++) {
                TableRow row = tableRows().get(tr);
                if (v.equals(row)) {
                    CheckBox c = checkBoxes().get(tr);
                    if (c.isChecked()) {
                        c.setChecked(false);
                        row.setBackgroundColor(Color.TRANSPARENT);
                        row.setBackgroundResource(R.drawable.table_row_title);
                    } else {
                        c.setChecked(true);

                        row.setBackgroundColor(getResources().getColor(
                                R.color.losslistcolor));


                    }
                    break;

                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Touch-down (action 0) on a date field opens the date-time popup and consumes the event, so
     * no keyboard appears.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 0) {

            EditText ed = (EditText) v;

            new DateTimePopup(this, ed, 0L, "").show();
            return true;
        }

        return false;
    }

    /**
     * Returns the tags of ticked checkboxes in row order; an empty list means nothing is selected.
     */
    private ArrayList<String> getSelectedEquipmentIds() {
        ArrayList<String> alEqp = new ArrayList<String>();
        Iterator<CheckBox> it = checkBoxes().iterator();
        while (it.hasNext()) {
            CheckBox cb = it.next();
            if (cb.isChecked()) {

                alEqp.add(cb.getTag().toString());
            }
        }
        return alEqp;
    }

    /**
     * Sets the visibility of the separator and of each direct child of the equipment part, not of
     * the container itself.
     */
    private void setVisibilityForEquipPart(LinearLayout ln, int visibility) {
        _viewSep.setVisibility(visibility);
        int nb = ln.getChildCount();
        for (int i = 0; i < nb; i++) {
            ln.getChildAt(i).setVisibility(visibility);

        }

    }

    /**
     * Looks the button up again on every call and refreshes the field.
     */
    private Button moveControl() {
        _btnMoveControl = (Button) _rootView.findViewById(R.id.btnMoveEqp);
        return _btnMoveControl;
    }


    /**
     * Binds every view once per start and attaches its listeners. The DC and air mover spinners,
     * the type spinner and the add, recommend and date buttons are all wired here, so any view
     * later code touches must be bound in this method.
     */
    private void initializeLayout() {
        String[] arList;

        ArrayAdapter adp;

        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        try {
            lnEquipListPart = (LinearLayout) _rootView.findViewById(R.id.LnLayoutInputPart);
            // Only the dp conversion is halved: for a 1200 px tall screen where 120dp is 240 px,
            // the height becomes 1200 - 120 = 1080.
            lnEquipListPart.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dm.heightPixels - Utils.convertDpeqvPix(getActivity(), 120) / 2));

        } catch (Exception e) {
            e.printStackTrace();
        }

        tvDcName = (TextView) _rootView.findViewById(R.id.TextViewDcName);
        trDcName = (TableRow) _rootView.findViewById(R.id.tabitemdcname);
        trDcName.setVisibility(View.GONE);
        lnrDetails = (LinearLayout) _rootView.findViewById(R.id.LnDetailedPart);
        lnrSummary = (LinearLayout) _rootView.findViewById(R.id.lnrEqpSummary);
        lnrSummary.setVisibility(View.GONE);
        // Binds _btnScanEquip early, since resetEquipmentTableView changes its visibility.
        scanEquipmentControl();

        _rgrpDehuTypes = (RadioGroup) _rootView.findViewById(R.id.radioGroup1);
        _rgrpDehuTypes.setVisibility(View.GONE);

        tvPints = (TextView) _rootView.findViewById(R.id.txtPints);

        _tvRecommendationMsg = (TextView) _rootView.findViewById(R.id.TxtRecommend);
        _tvRecommendationMsg1 = (TextView) _rootView.findViewById(R.id.TxtRecommend1);


        _tvmRecomend = (TextView) _rootView.findViewById(R.id.TxtAmRecommend);
        _viewSep = _rootView.findViewById(R.id.ViewSeparator);
        lnParent = (LinearLayout) _rootView.findViewById(R.id.LnParent);
        lnAddEquip = (LinearLayout) _rootView.findViewById(R.id.LnAddEquip);
        _spinEquipAddType = (Spinner) _rootView
                .findViewById(R.id.SpinEquipAddType);
        _etAirMovNo = (EditText) _rootView.findViewById(R.id.EtAirMovNo);

        // TYPE_NULL keeps the soft keyboard away; a touch-down opens the numeric popup instead,
        // and returning false lets the field handle the touch as usual.
        _etAirMovNo.setInputType(InputType.TYPE_NULL);
        _etAirMovNo.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == 0) {
                    new NumericPopup(EquipmentsAddActivity.this, _etAirMovNo).show();
                }
                return false;
            }
        });
        // A count of exactly 1 enables the barcode, label and description fields, since those
        // describe a single unit; an empty count disables the add button. Any parse or index
        // failure inside is swallowed.
        _etAirMovNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                String str = arg0.toString();
                try {
                    if (!StringUtil.isEmpty(str)) {
                        _btnEquipAddFrAddEquip.setEnabled(true);
                        if (Integer.parseInt(str) == 1) {
                            enablePropertyEntryFields(true);
                        } else {
                            enablePropertyEntryFields(false);
                        }
                    } else {
                        _btnEquipAddFrAddEquip.setEnabled(false);
                        enablePropertyEntryFields(false);
                    }
                    setPintsPerDay();
                } catch (Throwable t) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        tvEquipSubType = (TextView) _rootView.findViewById(R.id.TxtEquipSubType);
        _spinEquipAddSubType = (Spinner) _rootView
                .findViewById(R.id.SpinEquipAddSub);
        lnRecomend = (LinearLayout) _rootView.findViewById(R.id.LnRecomend);
        lnCurrentDehus = (LinearLayout) _rootView.findViewById(R.id.LnCurrentDehus);
        lnListRecDehus = (LinearLayout) _rootView.findViewById(R.id.LnRecDehus);
        _etStartDtAll = (EditText) _rootView.findViewById(R.id.EtStrtdate);
        _etStopDtAll = (EditText) _rootView.findViewById(R.id.EtStopdate);

        _tlEqupRows = ((LinearLayout) _rootView
                .findViewById(R.id.TableLayout01));

        _cbSelAll = (CheckBox) _rootView.findViewById(R.id.CheckBoxSelAll);
        _cbSelAll.setOnCheckedChangeListener(this);
        _timeStampLayout = (LinearLayout) _rootView.findViewById(R.id.LinearLayout08);
        _btnAddEquipment = (Button) _rootView.findViewById(R.id.BtnAddEquipment1);

        _btnUpdateStartDt = (Button) _rootView.findViewById(R.id.BtnStrtTime);
        _btnUpdateStopDt = (Button) _rootView.findViewById(R.id.BtnStopTime);
        _btnStopDate = (Button) _rootView.findViewById(R.id.BtnStopDt);
        _btnRemove = (Button) _rootView.findViewById(R.id.BtnRemove);
        _btnReset = (Button) _rootView.findViewById(R.id.BtnReset);
        moveControl();

        _etBarCode = (EditText) _rootView.findViewById(R.id.EtBarCode);
        _etLabel = (EditText) _rootView.findViewById(R.id.EtLabel);
        _etDesc = (EditText) _rootView.findViewById(R.id.EtDesc);

        _btnEquipAddFrAddEquip = (Button) _rootView
                .findViewById(R.id.BtnEquipAdd);

        _btnRemove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> al1 = getSelectedEquipmentIds();
                if (al1 == null || al1.size() == 0) {
                    Utils.showToast(EquipmentsAddActivity.this
                            .getActivity(), "None selected", 1);
                    return;
                }
                removeEquipments(al1);
            }
        });

        scanEquipmentControl().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // The scanned-equipment list is reset before the scan dialog opens, so no earlier
                // scan carries over.
                ScannedEquipmentContainer.getInstance().alEqpMaster = new ArrayList<>();

                new ScannedEquipmentArea(EquipmentsAddActivity.this, _alSelectedAreaIds, _isDcSelected).show();
            }
        });

        dashEquipmentControl().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A loss without linked-job info asks for confirmation before downloading
                // third-party equipment; a linked one downloads straight away.
                if (!(GenericDAO.getLinkedJobInfo(Utils.getKeyValue("LOSSID")).size() > 0)) {
                    showConfirmDialogToAddExternalEqp();
                } else {
                    // ** DOWNLOAD EQUIPMENT SERVICES

                    TPEqupmentDownlodService svc = new TPEqupmentDownlodService(EquipmentsAddActivity.this);
                    svc.execute(new String[]{""});
                }
            }
        });


        _btnReset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reset, start, stop and stop-all are all blocked once dry-out is confirmed for
                // the chamber of the last shown area.
                boolean isDryoutConfirmed = isDryOutConfirmed();
                if (isDryoutConfirmed) {
                    Utils.showSucessToastMessage(getActivity(), "Dry out has been confirmed for drying for selected drying chamber");
                    return;
                }
                ArrayList<String> al1 = getSelectedEquipmentIds();
                if (al1 == null || al1.size() == 0) {
                    Utils.showToast(EquipmentsAddActivity.this
                            .getActivity(), "Please select equipment to be reset", 1);
                    return;
                }
                resetEquipments(al1);
            }
        });


        _btnUpdateStartDt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isDryoutConfirmed = isDryOutConfirmed();
                if (isDryoutConfirmed) {
                    Utils.showSucessToastMessage(getActivity(), "Dry out has been confirmed for drying for selected drying chamber");
                    return;
                }

                if (isItemSelected()) {
                    new DateTimePopup(EquipmentsAddActivity.this, "Start", _alSelectedAreaIds, _isDcSelected).show();
                }
            }
        });
        _btnStopDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isDryoutConfirmed = isDryOutConfirmed();
                if (isDryoutConfirmed) {
                    Utils.showSucessToastMessage(getActivity(), "Dry out has been confirmed for drying for selected drying chamber");
                    return;
                }

                // Stop-all offers the current time in "MM-dd-yyyy hh:mm:ss a" form, a 12-hour
                // clock with an AM/PM marker, to the confirmation dialog.
                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");
                String startDt = formatter.format(currentTime.getTimeInMillis());
                showUpdateStopTimeConfirm(startDt);

            }
        });
        _btnUpdateStopDt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isDryoutConfirmed = isDryOutConfirmed();
                if (isDryoutConfirmed) {
                    Utils.showSucessToastMessage(getActivity(), "Dry out has been confirmed for drying for selected drying chamber");
                    return;
                }


                if (isItemSelected()) {
                    new DateTimePopup(EquipmentsAddActivity.this, "Stop", _alSelectedAreaIds, _isDcSelected).show();
                }
            }
        });

        moveControl().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> al1 = getSelectedEquipmentIds();
                if (al1 == null || al1.size() == 0) {
                    Utils.showToast(EquipmentsAddActivity.this
                            .getActivity(), "Please select equipent to be moved");

                } else {
                    ScannedEquipmentUtils semu = new ScannedEquipmentUtils(EquipmentsAddActivity.this);
                    // The move runs only when some area is selected; _selId is the destination
                    // node and the equipment list is the last one shown.
                    if (_alSelectedAreaIds != null && _alSelectedAreaIds.size() > 0) {
                        semu.chooseOptions(_selId, equipmentInfo());
                    }
                }

            }
        });

        // The all-equipment start and stop date fields open the date-time popup through the
        // fragment's onTouch.
        _etStartDtAll.setOnTouchListener(this);
        _etStopDtAll.setOnTouchListener(this);
        lnDehu = (LinearLayout) _rootView.findViewById(R.id.LnDehu);
        lnAirMov = (LinearLayout) _rootView.findViewById(R.id.LnAirMov);
        _exLView = (ExpandableListView) _rootView
                .findViewById(R.id.ExpandableListView);

        _spinDCham = (Spinner) _rootView.findViewById(R.id.SpinDcham);
        _spinAmv = (Spinner) _rootView.findViewById(R.id.SpinAmv);
        _spinAmv.setAdapter(new ArrayAdapter(getActivity(),
                R.layout.spinnerlayout, getResources()
                .getStringArray(R.array.airmovtype)));
        // Any air mover type change rebuilds the list and expands all levels again.
        _spinAmv.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                mAdapter = null;
                _exLView.setAdapter(mAdapter);

                populateDataArrays();

                _exLView.setAdapter(mAdapter);


                if (mAdapter != null)
                    expandAllParentGroup();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // getSpinnerDataForDc also fills alDCham, so the spinner positions match that list's
        // indices.
        arList = getSpinnerDataForDc();
        if (arList != null && arList.length > 0) {
            adp = new ArrayAdapter(getActivity(),
                    R.layout.spinnerlayout, arList);
            _spinDCham.setAdapter(adp);
        } else {
            _spinDCham.setAdapter(null);
        }
        _spinDCham.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The chamber list is queried again, in the same order as the spinner items, and
                // the selected position indexes it.
                ArrayList<DryChamber> altmp = GenericDAO.getDryChambers("1"
                        , Utils.getKeyValue("LOSSID"));
                // The in-use map is emptied first, so a chamber with no running units shows none.
                if (dehusInUse != null) {
                    dehusInUse.clear();
                } else
                    dehusInUse = new HashMap<String, Integer>();
                if (altmp != null && altmp.size() > 0) {
                    showDehuRecomendationDcWise(altmp.get(arg2).get_guid_tx());
                    showCurrentlyUsedDehus(altmp.get(arg2).get_guid_tx());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        _txtSysRec = (TextView) _rootView.findViewById(R.id.TxtSysRec);

        _txtListRec = (TextView) _rootView.findViewById(R.id.TxtListRec);

        _spinType = (Spinner) _rootView.findViewById(R.id.SpinEquipType);

        _btnDwldEquip = (Button) _rootView.findViewById(R.id.BtnDwnldEquip);
        _btnShowEquip = (Button) _rootView.findViewById(R.id.BtnShowEquip);
        btnSummary = (Button) _rootView.findViewById(R.id.BtnSummary);

        _btnRecommend = (Button) _rootView.findViewById(R.id.BtnRec);

        _lvCurrentUsed = (ListView) _rootView.findViewById(R.id.LvSysRec);
        _lvListRec = (ListView) _rootView.findViewById(R.id.LvListRec);
        _btnDehuRec = (Button) _rootView.findViewById(R.id.BtnDehu);
        _btnDehuRec.setTextColor(Color.YELLOW);
        _btnAirMovRec = (Button) _rootView.findViewById(R.id.BtnAir);

        _imgAirMov = (ImageButton) _rootView.findViewById(R.id.ImgAirMov);
        _imgDehu = (ImageButton) _rootView.findViewById(R.id.ImgDehu);


        Utils.setKeyValue("QUICKMENUINDEX",
                String.valueOf(CachedInfo._equipmentTabActivity));

        MasterDataDownloadHandler dwndHandler = new MasterDataDownloadHandler(
                EquipmentsAddActivity.this,
                CachedInfo._equipmentTabActivity, R.id.CbEquipments,
                "Equipment");

        _btnDwldEquip.setOnClickListener(dwndHandler);
        _imgHome = (ImageButton) _rootView.findViewById(R.id.BtnEqHome);
        changeButtonState(_btnShowEquip);

        _imgHome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host activity must be a QuickmenuTabActivity; the cast fails otherwise.
                QuickmenuTabActivity activity = (QuickmenuTabActivity) EquipmentsAddActivity.this
                        .getActivity();
                activity.goToHomeScreen();
            }
        });

        _btnAddEquipment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type position 0 (All) cannot be added, and a chamber selection needs a single
                // room first. Scrubbers (2) and dehumidifiers (3) get their own dialogs. Other (5)
                // needs the master list of other equipment. The rest open AddPopupDialog with the
                // type position, and only when a room area is set.
                if (_spinType.getSelectedItemPosition() == 0) {
                    Utils.showToast(getActivity(),
                            "Please select an equipment type.");
                } else if (_isDcSelected) {
                    Utils.showToast(getActivity(), "Please select a room.");
                } else {
                    if (_spinType.getSelectedItemPosition() == 2) {
                        showScrubberAddDialog();
                    } else if (_spinType.getSelectedItemPosition() == 3) {
                        try {
                            showDehuAddDialog();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        if (_spinType.getSelectedItemPosition() == 5) {
                            ArrayList<MtOtherEquipments> alOthers = GenericDAO.getOtherEquipments();
                            if (alOthers == null || alOthers.size() == 0) {
                                Utils.showToast(getActivity(),
                                        "Sub types not found for other equipment types");
                                return;
                            }
                        }
                        if (!StringUtil.isEmpty(_seletedArea)) {
                            new AddPopupDialog(
                                    EquipmentsAddActivity.this,
                                    _seletedArea,
                                    _spinType.getSelectedItemPosition()).show();
                        }
                    }
                }

            }
        });


        _btnShowEquip.setOnClickListener(this);
        btnSummary.setOnClickListener(this);

        _btnRecommend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the recommendation pane in the details part, enables the dehumidifier
                // image and opens on the air mover list.
                lnrDetails.setVisibility(View.VISIBLE);
                lnrSummary.setVisibility(View.GONE);

                _rgrpDehuTypes.setVisibility(View.GONE);
                changeButtonState(_btnRecommend);
                setButtonState(false, true);
                showLayoutVisible(View.GONE, View.VISIBLE);
                showSelectedLayout(lnRecomend);
            }
        });

        _imgDehu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dehumidifier dialog opens read-only (setAllowAdd false) and only for an
                // existing selected area.
                if (StringUtil.isEmpty(_seletedArea)) {
                    Utils.showToast(EquipmentsAddActivity.this.getActivity(), "Please select an area to view recommendation");
                    return;
                }
                DryArea d = GenericDAO
                        .getDryArea(_seletedArea, "1");
                if (d == null) {
                    Utils.showToast(EquipmentsAddActivity.this.getActivity(), "Please select an area to view recommendation");
                    return;
                }
                DehuRecoFragDlg fragmentDialog = (DehuRecoFragDlg) DehuRecoFragDlg.newInstance();
                fragmentDialog.setAreaId(_seletedArea);
                fragmentDialog.setActivity(EquipmentsAddActivity.this);
                fragmentDialog.show(getFragmentManager(), "dialog");
                fragmentDialog.setAllowAdd(false);
            }
        });
        _btnDehuRec.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                populateDehuRecommendation();
            }
        });

        _imgAirMov.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setUiClickOnImgAirMover();
                _rgrpDehuTypes.setVisibility(View.GONE);
            }

        });

        _btnAirMovRec.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setUiClickonAirMover();

            }
        });

        // The tab is laid out during its enter transition, before onResume picks a level, so the
        // spinner's first selection lists by loss (level 0): the loss is the one opened.
        _selectedLossId = Utils.getKeyValue("LOSSID");
        setSpinnerValue();
        // A type change re-lists for the current level: 2 areas, 1 level, otherwise loss.
        _spinType.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long id) {
                if (_level == 2) {
                    showEquipments(_alSelectedAreaIds, _isDcSelected);
                } else if (_level == 1) {
                    showEquipmentUnderLevel(_selectedLevelId);
                } else {
                    showEquipmentUnderLoss(_selectedLossId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        _tvCount = (TextView) _rootView.findViewById(R.id.TextViewCount);
        _tvZone = (TextView) _rootView.findViewById(R.id.TextViewZone);
        // The column heading stays hidden until resetEquipmentTableView shows it.
        setVisibility(View.GONE);
        setZoneValue();
        _tvMsg = (TextView) _rootView.findViewById(R.id.TextViewMsg);
        _tvMsg.setVisibility(View.GONE);

        _rgrpDehuTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any radio choice other than radioLg means desiccant. The chamber advice is
                // recomputed from alDCham at the current spinner position.
                if (checkedId == R.id.radioLg)
                    _dehuType = DEHU_TYPE_LGR;
                else
                    _dehuType = DEHU_TYPE_DESICCANT;

                if (alDCham != null && alDCham.size() > 0) {
                    showDehuRecomendationDcWise(alDCham.get(_spinDCham.getSelectedItemPosition()).get_guid_tx());
                    showCurrentlyUsedDehus(alDCham.get(_spinDCham.getSelectedItemPosition()).get_guid_tx());
                }
            }

        });

        btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EquipmentsAddActivity.this.startVideo();
            }
        });

        // The video button is shown only when onCreateView found a link.
        if (StringUtil.isEmpty(_videoUrl)) {
            btnVideo.setVisibility(View.GONE);
        } else {
            btnVideo.setVisibility(View.VISIBLE);
        }

        TextView tvDisclimerText = (TextView) _rootView.findViewById(R.id.textViewDisclaimerText);
        Utils.showDisclaimerText(getActivity(), tvDisclimerText);
    }

    private String _videoUrl;
    private ImageButton btnVideo;

    private void startVideo() {
        Utils.startVideViewer(getActivity(), _videoUrl);
    }

    /**
     * Shows the franchise time zone of the loss, or hides the label when there is none.
     */
    private void setZoneValue() {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String franchisetimeZone = GenericDAO.getFranchiseTimeZone(loss.get_franid()
                , loss.get_pri_acct_cd());
        if (!StringUtil.isEmpty(franchisetimeZone)) {
            _tvZone.setVisibility(View.VISIBLE);
            _tvZone.setText(franchisetimeZone);
        } else {
            _tvZone.setVisibility(View.GONE);
        }
    }

    /**
     * The confirmation appears only for a loss that is not linked; "Yes" starts the same download
     * service as a linked loss.
     */
    private void showConfirmDialogToAddExternalEqp() {
        android.app.AlertDialog.Builder builder;
        android.app.AlertDialog alert;

        builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("MICA Alert");
        String msg = "Selected job is not a third party linked job, do you still wish to add third party equipment";

        builder.setMessage(msg).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        new TPEqupmentDownlodService(EquipmentsAddActivity.this).execute(new String[]{""});

                    }
                });
        builder.setNegativeButton("No", null);
        alert = builder.create();
        alert.show();
    }

    /**
     * Fills alDCham as a side effect, so spinner positions and alDCham indices match until the
     * next call.
     */
    private String[] getSpinnerDataForDc() {
        alDCham = GenericDAO.getDryChambers("1", Utils.getKeyValue("LOSSID"));
        String[] arList = new String[alDCham.size()];
        int i = 0;
        for (DryChamber dc : alDCham) {
            arList[i] = dc.get_chamber_nm();
            i++;
        }
        return arList;
    }

    /**
     * False when no chamber is known or it cannot be found; true only when its dry-out confirm
     * flag is "1".
     */
    private boolean isDryOutConfirmed() {
        boolean isConfirmed = false;
        if (!StringUtil.isEmpty(_selectedDcGuid)) {
            DryChamber dc = GenericDAO.getDryChamber(_selectedDcGuid, "1");
            if (dc != null) {
                isConfirmed = "1".equalsIgnoreCase(dc.get_doConfirm());
            }
        }
        return isConfirmed;
    }

    /**
     * Removes each selected equipment that has no readings and recounts air movers for the ones
     * that were air movers. The air mover check runs before removal, while the record is still
     * active. One toast reports skipped items, and the area listing is refreshed whatever the
     * current level.
     */
    private void removeEquipments(ArrayList<String> alEqpIds) {
        int notRemoved = 0;
        for (String eqpId : alEqpIds) {
            // equipment with readings is kept
            if (GenericDAO.isDryLogDetailHasReading(eqpId)) {
                notRemoved++;
                continue;
            }
            boolean isAm = isAirMover(eqpId);
            removeEquipment(eqpId);
            if (isAm) {
                removeAm(eqpId);
            }
        }
        if (notRemoved > 0) {
            Utils.showToast(getActivity(), "All equipment could not be removed, since those have reading", 1);
        }
        showEquipments(_alSelectedAreaIds, _isDcSelected);
    }

    /**
     * Makes each selected equipment running again by clearing its StoppedAt property (updating the
     * row or adding an empty one), touching the loss timestamp, returning any barcoded asset to
     * ONSITE and clearing the dry log remove flag. It then refreshes the list for the current
     * level.
     */
    public void resetEquipments(ArrayList<String> alEqpIds) {
        DBHelper db = DBInitializer.getDbHelper();
        for (String eqpId : alEqpIds) {
            String floorId = GenericDAO.getFloorObject(eqpId).get_floorId();
            if (GenericDAO.getFloorObjectProperty(eqpId, "StoppedAt") != null) {
                ContentValues values = new ContentValues();
                String updateDt = StringUtil.getUTCTime2();
                String userId = SupervisorInfo.supervisor_id;
                values.put("DIRTY", 1);
                values.put("active", "1");
                values.put("PropertyValue", "");
                values.put("UPDATE_DT", updateDt);
                values.put("UPDATE_USER_ID", userId);
                String[] whereArgs = {eqpId, "StoppedAt"};
                try {
                    db.getWritableDatabase()
                            .update("FloorObjectProperties", values, "parentid=? and propertyname=?", whereArgs);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("PARENTID", eqpId);
                values.put("FLOORID", floorId);
                values.put("PROPERTYNAME", "StoppedAt");
                values.put("PROPERTYVALUE", "");
                values.put("ACTIVE", "1");
                values.put("DIRTY", 1);
                values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                values.put("CREATION_DT", StringUtil.getUTCTime2());
                try {
                    CustomSQLHelper.insertRowToFoProps(eqpId, floorId, "StoppedAt", "", "1", StringUtil.getUTCTime2(),
                            SupervisorInfo.supervisor_id, "", "", "1");
                } catch (Throwable t) {
                }
            }
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            String barCode = Utils.getBarCode(eqpId);
            if (!StringUtil.isEmpty(barCode)) {
                Utils.changeAssetStatus(this, barCode, "ONSITE");
            }
            try {
                DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE DRY_LOG SET ISREMOVE='0' WHERE GUID_TX=?", eqpId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (_level == 2) {
            showEquipments(_alSelectedAreaIds, _isDcSelected);
        } else if (_level == 1) {
            showEquipmentUnderLevel(_selectedLevelId);
        } else {
            showEquipmentUnderLoss(_selectedLossId);
        }
    }

    /**
     * Soft-deletes one equipment: logs, dehumidifier rows, its own line items, pictures, the floor
     * object and its properties. Each step has its own try, so one failed update does not stop the
     * rest. If the floor object cannot be read, or the line-item step throws, the outer catch
     * skips the remaining steps.
     */
    public static void removeEquipment(String eqpId) {
        try {
            DBHelper db = DBInitializer.getDbHelper();
            try {
                db.tryExecuteWithArgs("UPDATE DRY_LOG SET ACTIVE='0' WHERE GUID_TX=?", eqpId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.tryExecuteWithArgs("UPDATE DEHUS SET ACTIVE='0' WHERE PARENT_ID_TX=?", eqpId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String parentId = GenericDAO.getFloorObject(eqpId, "1").get_parentId();
            // MODEL_SQL does not filter on ACTIVE, so it still finds the DEHUS and property rows
            // even though the dehumidifier rows were just deactivated.
            if (!StringUtil.isEmpty(parentId)) {
                // Only its own line items, not the room's others.
                deactivateLineItems(db, eqpId, parentId);
            }
            try {
                db.tryExecuteWithArgs("UPDATE LOSSPIC SET ACTIVE='0' WHERE PARENT_ID_TX=?", eqpId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.tryExecuteWithArgs("UPDATE FLOOROBJECT SET DIRTY=1,ACTIVE='0' WHERE UNIQUEID=?", eqpId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.tryExecuteWithArgs("UPDATE FloorObjectProperties SET DIRTY=1,ACTIVE='0' WHERE parentid=?", eqpId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * On "Yes", Utils updates all equipment of the selected areas using the time captured when the
     * button was pressed.
     */
    private void showUpdateStopTimeConfirm(final String dateNow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning.");
        builder.setMessage(Html.fromHtml("Are you sure, you want to stop <B><font color='red'>all equipment</font></b> for selected area?"));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Utils.updateStartDateForAll(EquipmentsAddActivity.this, dateNow, true, false, _alSelectedAreaIds,
                        _isDcSelected);
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    private void enablePropertyEntryFields(boolean isEnable) {
        _etBarCode.setEnabled(isEnable);
        _etDesc.setEnabled(isEnable);
        _etLabel.setEnabled(isEnable);
    }

    /**
     * Shows capacity times count for the chosen sub type. The sub type position is offset by one,
     * so position 0 is a placeholder: position 2 with capacity 70 and count 3 shows "PPM 210".
     * Position 0 throws, and the text watcher swallows it.
     */
    protected void setPintsPerDay() {
        ArrayList<LgrHumidity> lstDehuList = null;
        if (_dehuType == DEHU_TYPE_LGR) {
            lstDehuList = GenericDAO.getDehusForLgrListRecomendation();
        } else {
            lstDehuList = GenericDAO.getDehusForDesiccantListRecomendation();
        }
        if (lstDehuList != null && lstDehuList.size() > 0) {
            int pPerDay = 0;
            if (StringUtil.isEmpty(_etAirMovNo.getText().toString())) {
                pPerDay = 0;
            } else
                pPerDay = Integer.parseInt(lstDehuList.get(_spinEquipAddSubType.getSelectedItemPosition() - 1).get_ahm_nb())
                        * Integer.parseInt(_etAirMovNo.getText().toString());

            if (_dehuType == DEHU_TYPE_LGR)
                tvPints.setText("PPM " + pPerDay);
            else
                tvPints.setText("CFM " + pPerDay);

        }
    }

    /**
     * The three detail panes are exclusive: all are hidden, then the given one is shown.
     */
    private void showSelectedLayout(LinearLayout ln) {
        lnParent.setVisibility(View.GONE);
        lnRecomend.setVisibility(View.GONE);
        lnAddEquip.setVisibility(View.GONE);
        ln.setVisibility(View.VISIBLE);
    }

    /**
     * Focus serves as the selected-tab marker: the four buttons lose focusability and only the
     * given one takes focus.
     */
    private void changeButtonState(Button b) {
        _btnAddEquipment.setFocusable(false);
        _btnRecommend.setFocusable(false);
        _btnShowEquip.setFocusable(false);
        btnSummary.setFocusable(false);


        b.setFocusable(true);
        b.setFocusableInTouchMode(true);
        b.requestFocus();
    }

    private void setUiClickOnImgAirMover() {
        setButtonState(false, true);
        lnDehu.setVisibility(View.GONE);
        _spinDCham.setVisibility(View.GONE);
        _spinAmv.setVisibility(View.VISIBLE);
        lnAirMov.setVisibility(View.VISIBLE);
        setAirMoverList();
    }

    /**
     * isAirMov true enables the air mover image and disables the dehumidifier one, with matching
     * drawables.
     */
    private void setButtonState(boolean isAirMov, boolean isDehu) {
        _imgAirMov.setEnabled(isAirMov);
        _imgDehu.setEnabled(isDehu);
        if (isAirMov) {
            _imgAirMov.setBackgroundResource(R.drawable.airmovdis);
            _imgDehu.setBackgroundResource(R.drawable.dehuenab);
        } else {
            _imgAirMov.setBackgroundResource(R.drawable.airmovenb);
            _imgDehu.setBackgroundResource(R.drawable.dehudis);
        }
    }

    private void setUiClickonAirMover() {
        _btnAirMovRec.setTextColor(Color.YELLOW);
        _btnDehuRec.setTextColor(Color.WHITE);
        lnDehu.setVisibility(View.GONE);
        _spinDCham.setVisibility(View.GONE);
        lnAirMov.setVisibility(View.VISIBLE);
        setAirMoverList();
    }

    /**
     * Shows "None selected" and returns false when no row is ticked.
     */
    public boolean isItemSelected() {
        ArrayList<String> al1 = getSelectedEquipmentIds();
        if (al1 == null || al1.size() == 0) {
            Utils.showToast(EquipmentsAddActivity.this
                    .getActivity(), "None selected", 1);
            return false;
        }
        return true;
    }

    /**
     * Only the index is kept across the change; the recommendation flag is not stored, so the next
     * resume reads it as false. Heights are recomputed and the current-dehumidifier pane is set to
     * half the screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        Bundle state = new Bundle();
        state.putInt(indexTag, Index());
        _bundle = state;

        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        try {
            lnEquipListPart = (LinearLayout) _rootView.findViewById(R.id.LnLayoutInputPart);
            lnEquipListPart.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            dm.heightPixels - Utils.convertDpeqvPix(getActivity(), 120) / 2
                    )
            );
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        LinearLayout lnListRecDehus;
        lnListRecDehus = (LinearLayout) _rootView.findViewById(R.id.LnCurrentDehus);
        lnListRecDehus.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 2, LinearLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Opens the dehumidifier dialog for the selected area with adding allowed; failures are only
     * logged.
     */
    private void showDehuAddDialog() {
        try {
            DehuRecoFragDlg fragmentDialog = (DehuRecoFragDlg) DehuRecoFragDlg.newInstance();
            fragmentDialog.setAreaId(_seletedArea);
            fragmentDialog.setActivity(EquipmentsAddActivity.this);
            fragmentDialog.show(getFragmentManager(), "dialog");
            fragmentDialog.setAllowAdd(true);
        } catch (Throwable t1) {
            t1.printStackTrace();
        }
    }

    private void showScrubberAddDialog() {
        new AddScrubbersDialog(EquipmentsAddActivity.this,
                _seletedArea).show();
    }

    /**
     * The edit dialog gets the equipment, its id, its barcode and its camera note, and its window
     * is sized to content and centred before it shows.
     */
    private void showEquipmentUpdateDialog(EquipmentInfo eqInfo) {
        EquipmentEditDialog eqDialog;
        String mm = getNotesMessage(eqInfo.Id());
        eqDialog = new EquipmentEditDialog(this, eqInfo, eqInfo.Id(),
                eqInfo.barcode(), mm);


        Window window = eqDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(window.getAttributes());

        eqDialog.show();
    }

    private void setTabImage() {
        Utils.setEquipmentTabImage(getActivity());
    }

    /**
     * Confirms deletion showing "type->name". "Yes" removes the equipment, recounts air movers for
     * an air mover, refreshes the list for the current level and the tab images, and redraws the
     * tree. The readings check happens before the dialog opens.
     */
    private void showDeleteConfirmDialog(final String eqId) {
        AlertDialog.Builder builder;
        AlertDialog alert;

        FloorObject fo = GenericDAO.getFloorObject(eqId);
        String msg = "Are you sure, you want to delete <b><font color='red'>"
                + fo.get_type() + "->" + fo.get_name() + "</font></b>?";

        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning");
        builder.setMessage(Html.fromHtml(msg)).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        boolean isAm = isAirMover(eqId);
                        removeEquipment(eqId);
                        if (isAm) {
                            removeAm(eqId);
                        }
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                        if (_level == 2) {
                            showEquipments(_alSelectedAreaIds, _isDcSelected);
                        } else if (_level == 1) {
                            showEquipmentUnderLevel(_selectedLevelId);
                        } else {
                            showEquipmentUnderLoss(_selectedLossId);
                        }

                        setTabImage();
                        Utils.setReadingsTabImage(getActivity());
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

                        treeView.invalidateViews();


                    }
                });
        builder.setNegativeButton("No", null);
        alert = builder.create();
        alert.show();
    }

    /**
     * Records the place chosen while scanning. A loss or level node (level below 2) hides the add
     * and dash buttons, and an open scan dialog in place-in mode is told about the new place.
     */
    public void setScannedArea(Object obj) {
        _btnAddEquipment.setVisibility(View.VISIBLE);
        TreeNodeInfo<Long> tn = (TreeNodeInfo<Long>) obj;
        if (tn != null) {
            _selId = tn.getNode().getId();
            if (tn.getNode().getLevel() < 2) {
                _btnAddEquipment.setVisibility(View.GONE);
                dashEquipmentControl().setVisibility(View.GONE);
            }
        }
        _placeIn = obj;
        if (_foregroundDlg != null && (_foregroundDlg instanceof ScannedEquipmentArea)) {
            ScannedEquipmentArea dlg = (ScannedEquipmentArea) _foregroundDlg;
            if (dlg.isPlaceIn()) {
                dlg.setPlaceInAttribute();
            }
        }
    }

    public Object areaInfo() {
        return _placeIn;
    }

    DryArea dr = null;

    /**
     * Resolves the stored tree node into a DryArea for its level; null when no node is stored or
     * nothing matches.
     */
    public DryArea selareaInfo() {
        dr = null;
        TreeNodeInfo<Long> tn = (TreeNodeInfo<Long>) areaInfo();
        if (tn != null) {
            String guId = tn.getNode().getId();
            int level = tn.getLevel();
            dr = getDryAreasWithDcAreaChecked(level, guId);
        }
        return dr;
    }

    String _type = "EQP";

    /**
     * Loads loss, level or area data into a DryArea bean. For a loss or level the area name column
     * holds the contact or level name, and the chamber columns are empty. For an area the chamber
     * comes from DRY_CHAMBER_AREA. Only the first row is read, and any error returns null.
     */
    private DryArea getDryAreasWithDcAreaChecked(int level, String guId) {
        DryArea d = null;

        String str;
        if (level == 0) {
            str = "SELECT '' AS PARENT_ID_TX,DA.GUID_TX,DA.CONTACT_NM,'' AS CHAMBERNM,'' AS CHAMBERGUID,'' AS CHAMBERAREAGUID," +
                    "'LOSS' AS CLASSTYPE, '0' AS AIRMOVERNB from LOSS DA LEFT JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.PARENTID " +
                    " WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL)" +
                    " AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL)" +
                    " AND DA.GUID_TX=? ORDER BY CONTACT_NM";
        } else if (level == 1) {
            str = "SELECT '' AS PARENT_ID_TX,DA.GUID_TX,DA.LEVEL_NM,'' AS CHAMBERNM,'' AS CHAMBERGUID,'' AS CHAMBERAREAGUID," +
                    "'LEVEL' AS CLASSTYPE, '0' AS AIRMOVERNB from DRY_LEVEL DA LEFT JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.PARENTID " +
                    " WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL)" +
                    " AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL)" +
                    " AND DA.GUID_TX=? ORDER BY LEVEL_NM";
        } else {
            str = "SELECT DA.PARENT_ID_TX,DA.GUID_TX,DA.AREA_NM,DC.CHAMBER_NM,DC.GUID_TX,DCA.GUID_TX,'AREA' AS CLASSTYPE," +
                    "DA.area_act_air_mov_nb AS AIRMOVERNB " +
                    " from DRY_AREA DA INNER JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.UNIQUEID LEFT JOIN DRY_CHAMBER_AREA DCA " +
                    " ON DA.GUID_TX = DCA.AREA_ID_TX " +
                    " LEFT JOIN DRY_CHAMBER DC " +
                    " ON DC.GUID_TX = DCA.PARENT_ID_TX " +
                    " WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL)" +
                    " AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL)" +
                    " AND DA.GUID_TX=? ORDER BY AREA_NM";
        }
        Cursor cursor = null;
        try {
            DBHelper db = DBInitializer.getDbHelper();
            String[] params = new String[]{guId};
            cursor = db.getWritableDatabase().rawQuery(str, params);
            if (cursor.moveToNext()) {
                d = new DryArea();
                d.set_parent_id_tx(cursor.getString(0));
                d.set_guid_tx(cursor.getString(1));
                d.set_area_nm(cursor.getString(2));

                d.setDcName(cursor.getString(3));
                d.setDcGuId(cursor.getString(4));
                d.setDcAssociate(true);

                // ** area without a drying chamber area link
                if (StringUtil.isEmpty(cursor.getString(5))) {
                    d.setDcAssociate(false);
                }
                d.setClassType(cursor.getString(6));
                d.set_area_act_air_mov_nb(cursor.getString(7));
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return d;
    }

    /**
     * Lets opened dialogs register themselves so setScannedArea can reach them.
     */
    public void setCurrentForeGroundDialog(Dialog _foDlg) {
        _foregroundDlg = _foDlg;
    }

    /**
     * Looks the dash button up again on every call.
     */
    private Button dashEquipmentControl() {
        _btnDashEquip = null;
        _btnDashEquip = (Button) _rootView.findViewById(R.id.BtnDashEqp);
        return _btnDashEquip;
    }

    private Button scanEquipmentControl() {
        _btnScanEquip = null;
        _btnScanEquip = (Button) _rootView.findViewById(R.id.BtnScan);
        return _btnScanEquip;
    }

    /**
     * Refreshes the list for the current level, skipping the refresh when the matching id or area
     * list is empty.
     */
    public void showEquipments() {
        if (_level == 2) {
            if (_alSelectedAreaIds != null && _alSelectedAreaIds.size() > 0) {
                showEquipments(_alSelectedAreaIds, _isDcSelected);
            }
        } else if (_level == 1) { // LEVEL SELECT
            if (!StringUtil.isEmpty(_selectedLevelId))
                showEquipmentUnderLevel(_selectedLevelId);
        } else { // LOSS SELECT
            if (!StringUtil.isEmpty(_selectedLossId))
                showEquipmentUnderLoss(_selectedLossId);
        }
    }

    /**
     * A count of 0 hides stop, reset and move and clears the label; any other count shows
     * "Equipment# n" and those buttons.
     */
    private void showEquipmentCount(int count) {
        if (count != 0) {
            try {
                String tmp = "Equipment# <font color='green'>" + String.valueOf(count) + "</font>";
                _tvCount.setText(Html.fromHtml(tmp));
                _btnStopDate.setVisibility(View.VISIBLE);
                _btnReset.setVisibility(View.VISIBLE);
                moveControl().setVisibility(View.VISIBLE);
            } catch (Throwable t1) {
                t1.printStackTrace();
            }
        } else {
            _btnStopDate.setVisibility(View.GONE);
            _btnReset.setVisibility(View.GONE);
            moveControl().setVisibility(View.GONE);
            _tvCount.setText("");
        }
    }

    /**
     * Only RESULT_OK is handled. A gallery pick is saved once; a camera shot is saved and the
     * camera is started again, so shooting continues until the user cancels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri uri = data.getData();

                String path;
                // Content URIs are resolved to a file path by FileUtils; a path that cannot be
                // resolved is not saved.
                if (!uri.toString().startsWith("file:")) {
                    // ** TRY TO GET PATH INFO
                    path = getPath(uri);
                } else {
                    String filePath = uri.toString();
                    path = filePath.substring(7, filePath.length());
                }

                if (!StringUtil.isEmpty(path)) {
                    savePictureInTable(path);
                }
            } else {

                // ** FIRST SAVE IMAGE INFORMATION IN TABLE
                String guid = StringUtil.getGuid();
                float[] lonlat = getLatLon(_lastFilePath);
                savePictureInTable(_lastFilePath, guid, lonlat, "0");

                // ** CALL CAMERA FOR NEXT PICTURE
                loadNativeCamera();
            }
        }
    }

    /**
     * Saves a camera picture for _selectedEqpId with its location, the date-filled flag and a note
     * from getNoteMessage; nothing is saved without a parent id. The record is written through
     * CustomSQLHelper.insertRecordToMedia.
     */
    private void savePictureInTable(String _lastFilePate, String guid, float[] lonlat, String isDateFilled) {

        ContentValues values = new ContentValues();
        String parentId = _selectedEqpId;
        if (StringUtil.isEmpty(parentId)) {
            Utils.showToast(getActivity(), "Failed to save image as parent node information is not available.");
            return;
        }
        String parentType = "EQP";

        if (StringUtil.isEmpty(parentType)) {
            Utils.showToast(getActivity(), "Failed to save image as parent node information is not available.");
            return;
        }

        values.put("PARENT_ID_TX", parentId);
        values.put("PARENT_TYPE", parentType);
        values.put("GUID_TX", guid);
        String date = StringUtil.getUTCTime2();
        Date d = (DateUtil.convertToDate(date));
        values.put("TIMESTAMP", d.getTime());
        values.put("PIC_PATH", _lastFilePate);
        values.put("LOSS_GUID", Utils
                .getKeyValue("LOSSID"));
        values.put("ISUPLOADED", "0");
        values.put("VERSION", 0);
        values.put("CLOUD_UPLOAD_STATUS", 0);
        values.put("ISSKETCHPAD", "0");
        values.put("ACTIVE", "1");
        values.put("IMG_LAT", lonlat[0]);
        values.put("IMG_LON", lonlat[1]);
        values.put("ISDATESAVED", isDateFilled);

        String noteMessage = getNoteMessage();
        values.put("NOTE", noteMessage);

        values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        values.put("CREATION_DT", date);

        CustomSQLHelper.insertRecordToMedia(_lastFilePate, new double[]{lonlat[0], lonlat[1]}, 0, parentId, parentType, "", noteMessage, 0);

    }

    private String getPath(Uri contentUri) {
        return FileUtils.getPath(getActivity(), contentUri);
    }

    /**
     * Uses the stored camera note; otherwise it builds one from the parent. "External->name" is
     * used when the parent is the loss, "<level>->name" when it is a level, and "Equipment" when
     * neither or no floor object is found.
     */
    private String getNoteMessage() {
        String equipId = _selectedEqpId;
        String msg = GenericDAO.getCameraNoteMessageForEquipment(equipId);
        if (StringUtil.isEmpty(msg)) {

            FloorObject fo = GenericDAO.getFloorObject(equipId);
            if (fo != null) {
                String parentId = fo.get_parentId();
                Loss loss = GenericDAO.getLoss(parentId, "1");
                if (loss != null) {
                    msg = "External->" + fo.get_name();
                } else {
                    DryLevel area = GenericDAO.getDryLevel(parentId);
                    if (area != null) {
                        msg = area.get_level_nm() + "->" + fo.get_name();
                    } else {
                        msg = "Equipment";
                    }
                }
            } else {
                msg = "Equipment";
            }
        }
        return msg;
    }

    /**
     * Saves a gallery picture for _selectedEqpId, taking location from the file and using only the
     * stored camera note, which may be empty.
     */
    private void savePictureInTable(String path) {
        ContentValues values = new ContentValues();
        values.put("PARENT_ID_TX", _selectedEqpId);
        values.put("PARENT_TYPE", "EQP");
        values.put("GUID_TX", StringUtil.getGuid());
        values.put("TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        values.put("PIC_PATH", path);
        values.put("LOSS_GUID", Utils
                .getKeyValue("LOSSID"));
        values.put("ISUPLOADED", "0");
        values.put("ISSKETCHPAD", "0");
        values.put("VERSION", 0);
        values.put("CLOUD_UPLOAD_STATUS", 0);
        values.put("ACTIVE", "1");
        float[] ll = getLatLon(path);

        values.put("IMG_LAT", ll[0]);
        values.put("IMG_LON", ll[1]);
        values.put("ISDATESAVED", "1");
        String cameraMessage = getNotesMessage(_selectedEqpId);
        values.put("NOTE", cameraMessage);


        CustomSQLHelper.insertRecordToMedia(path, new double[]{ll[0], ll[1]}, 0, _selectedEqpId, "EQP", "", cameraMessage, 0);

    }

    private float[] getLatLon(String path) {
        return Utils.getLatLon(path);
    }

    /**
     * Returns "--" for no row or an error, "" for an empty value and "0" when the value truncates
     * to 0 (0.4 gives "0"). Anything else is rounded to two places with a suffix for the figure
     * used.
     */
    private String getDryAreaTotalAffectedSqFt(String dryAreaGuid) {
        String sResult = null;
        String str = commandSql(dryAreaGuid);
        String[] params = new String[]{dryAreaGuid};
        Cursor cursor = null;
        try {
            DBHelper db = DBInitializer.getDbHelper();
            cursor = db.getWritableDatabase().rawQuery(str, params);
            if (cursor.moveToNext()) {
                sResult = cursor.getString(0);
                if (!StringUtil.isEmpty(sResult)) {
                    double sqFt = 0;
                    try {
                        sqFt = Double.parseDouble(sResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if ((int) sqFt != 0) {
                        sResult = Utils.round(sqFt, 2);
                        String extra = " (Ceiling+Floor+Wall)";
                        if (Utils.hasLowerWallDamage(dryAreaGuid)) {
                            extra = " (LnrFt)";
                        }
                        sResult = sResult + extra;
                    } else {
                        sResult = "0";
                    }
                } else {
                    sResult = "";
                }
            } else {
                sResult = "--";
            }
        } catch (Throwable t1) {
            t1.printStackTrace();
            sResult = "--";
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return sResult;
    }

    /**
     * Areas with lower wall damage use the affected linear feet; all others sum the wall, floor
     * and ceiling affected square feet, counting missing values as 0.
     */
    private String commandSql(String dryAreaGuid) {
        // areas with lower wall damage use the affected linear feet
        String str = "";

        if (!Utils.hasLowerWallDamage(dryAreaGuid)) {
            str = "select ifnull(WALL_AFF_SQFT_DC,0)+ifnull(FLOOR_AFF_SQFT_DC,0)+ifnull(CEIL_AFF_SQFT_DC,0)"
                    + " FROM DRY_AREA WHERE GUID_TX=?";

        } else {
            str = "select ifnull(AREA_AFFECTED_LN_FEET,0) as afflnrft "
                    + " FROM DRY_AREA WHERE GUID_TX=?";
        }
        return str;
    }

    /**
     * Lists all equipment grouped by level and area, then by log code. It then totals count and
     * run time per type and sub type; rescue mats are counted under "-NA". Equipment whose area or
     * level is missing is skipped. A throw part way through leaves the tables partly built.
     */
    public void showSummaryInfo() {
        try {
            TreeMap<String, Integer> equipCount = new TreeMap<String, Integer>();
            TreeMap<String, Long> equipDuration = new TreeMap<String, Long>();
            String groupId = "";
            String subGroupId = "";
            DisplayMetrics dm = UIUtils.getDisplayMetrics(getActivity());
            // Columns share the screen width less 190dp.
            int width = UIUtils.getConvertDpToPx(getActivity(), 190.0F);
            width = dm.widthPixels - width;


            LinearLayout lnTableHeader = (LinearLayout) _rootView.findViewById(R.id.tabSummaryHeader);

            lnTableHeader.removeAllViews();
            TableRow tlHeader = new TableRow(getActivity());
            UIUtils.setTableRowLayout(tlHeader);
            lnTableHeader.addView(tlHeader);

            String[] arHeader = new String[]{"Name", "Type", "Started At", "Stopped At", "Duration"};

            for (int i = 0; i < arHeader.length; i++) {
                UIUtils.addHeaderTextItem(tlHeader, this, arHeader[i], width, 5);
            }

            // ** START SHOWING LIST OF EQUIPMENTS
            LinearLayout lnTableRows = (LinearLayout) _rootView.findViewById(R.id.tabSummaryRows);
            lnTableRows.removeAllViews();

            ArrayList<EquipmentInfo> alEquips = GenericDAO.getEquipmentSummary();
            if (alEquips != null && alEquips.size() > 0) {
                DryArea area;
                DryLevel l;
                for (EquipmentInfo eqp : alEquips) {
                    area = GenericDAO.getDryArea(eqp.getParentId(), "1");
                    l = GenericDAO.getDryLevel(eqp.getFloorId());
                    if (area != null && l != null) {

                        String tmp = eqp.getFloorId() + area.get_guid_tx();
                        // A new level[area] header starts whenever floor plus area changes, and
                        // the sub group is reset so its first log code gets a header.
                        if (!(groupId.equals(tmp))) {
                            groupId = tmp;
                            UIUtils.addTableListGroup(lnTableRows, this, l.get_level_nm() + "[" + area.get_area_nm() + "]");
                            subGroupId = "";


                        }

                        if (!(subGroupId.equalsIgnoreCase(eqp.getLogCode()))) {
                            subGroupId = eqp.getLogCode();
                            UIUtils.addTableListSubGroup(lnTableRows, this, eqp._equpmentType);
                        }
                        TableRow tr = new TableRow(getActivity());
                        UIUtils.addListTextItemForCalc(tr, this, StringUtil.toString(eqp._equipNm), width, 5);
                        UIUtils.addListTextItemForCalc(tr, this, StringUtil.toString(eqp._equipSubType), width, 5);
                        UIUtils.addListTextItemForCalc(tr, this, (!StringUtil.isEmpty(eqp._strtDt) ? DateUtil.formatTo12Hrs(DateUtil.convertToDate(eqp._strtDt)) : ""), width, 5);
                        UIUtils.addListTextItemForCalc(tr, this, (!StringUtil.isEmpty(eqp._stopDt) ? DateUtil.formatTo12Hrs(DateUtil.convertToDate(eqp._stopDt)) : ""), width, 5);
                        UIUtils.addListTextItemForCalc(tr, this, getDuration(eqp._strtDt, eqp._stopDt), width, 5);

                        lnTableRows.addView(tr);

                        // rescue mats are counted without sub type
                        boolean isRescueMat = false;
                        if ("RESCUEMAT".equalsIgnoreCase(eqp._equpmentType)) {
                            isRescueMat = true;
                        }

                        // Rescue mats share one key regardless of sub type; for example, two axial
                        // air movers give "AirMover-Axial" with count 2.
                        String countKey = isRescueMat ? eqp._equpmentType + "-NA"
                                : eqp._equpmentType + "-" + eqp._equipSubType;
                        if (equipCount.containsKey(countKey)) {
                            int cnt = equipCount.get(countKey);
                            cnt++;
                            if (!isRescueMat)
                                equipCount.put(eqp._equpmentType + "-" + eqp._equipSubType, cnt);
                            else
                                equipCount.put(eqp._equpmentType + "-NA", cnt);
                        } else {
                            if (!isRescueMat)
                                equipCount.put(eqp._equpmentType + "-" + eqp._equipSubType, 1);
                            else
                                equipCount.put(eqp._equpmentType + "-NA", 1);
                        }
                        if (equipDuration.containsKey(countKey)) {

                            long duration = equipDuration.get(countKey);

                            duration += getDurationLongValue(eqp._strtDt, eqp._stopDt);
                            if (!isRescueMat)
                                equipDuration.put(eqp._equpmentType + "-" + eqp._equipSubType, duration);
                            else
                                equipDuration.put(eqp._equpmentType + "-NA", duration);
                        } else {
                            long duration = getDurationLongValue(eqp._strtDt, eqp._stopDt);
                            if (!isRescueMat)
                                equipDuration.put(eqp._equpmentType + "-" + eqp._equipSubType, duration);
                            else
                                equipDuration.put(eqp._equpmentType + "-NA", duration);
                        }

                    }


                } // end of for loop

            }
            // ** END SHOWING LIST OF EQUIPMENTS

            LinearLayout lnTableHeader2 = (LinearLayout) _rootView.findViewById(R.id.tabBriefSummary);
            lnTableHeader2.removeAllViews();

            if (!equipCount.isEmpty()) {
                Set<String> st = equipCount.keySet();
                for (String str : st) {
                    int cnt = equipCount.get(str);
                    // Every dash becomes " [", so "AirMover-Axial" shows as "AirMover [Axial]
                    // {2}"; a sub type with its own dash gets extra brackets.
                    String desc = str.replaceAll("-", " [");
                    desc = desc + "]";
                    long duration = equipDuration.get(str);
                    String durationTmp = "";
                    durationTmp = getDuration(duration);
                    TableRow tr = new TableRow(getActivity());
                    UIUtils.addListTextItemForCalc(tr, this, desc + " {" + cnt + "}", width, 2);
                    durationTmp = getDuration(duration);
                    UIUtils.addListTextItemForCalc(tr, this, durationTmp, width, 2);
                    lnTableHeader2.addView(tr);


                } // end of for loop
            }
        } catch (Throwable t1) {

            t1.printStackTrace();
        }
    }

    /**
     * Milliseconds from start to stop; 0 when either is missing or parsing fails, so incomplete
     * runs add nothing to the totals.
     */
    private long getDurationLongValue(String startDt, String stopDt) {
        long duration = 0;
        try {
            if (StringUtil.isEmpty(startDt)
                    || StringUtil.isEmpty(stopDt))
                return duration;

            Date d1 = DateUtil.convertToDate(stopDt);
            Date d2 = DateUtil.convertToDate(startDt);

            Calendar c1 = Calendar.getInstance();
            c1.setTime(d2);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(d1);

            long t2 = c2.getTimeInMillis();
            long t1 = c1.getTimeInMillis();

            duration = t2 - t1;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return duration;
    }

    /**
     * Seconds are zeroed on both ends, so 10:00:50 to 10:05:10 counts as 5 whole minutes. Parse
     * errors are not caught here and pass to the caller.
     */
    private String getDuration(String startDt, String stopDt) {

        String duration = "";
        if (StringUtil.isEmpty(startDt)
                || StringUtil.isEmpty(stopDt))
            return duration;

        Date d1 = DateUtil.convertToDate(stopDt);
        Date d2 = DateUtil.convertToDate(startDt);

        Calendar c1 = Calendar.getInstance();
        c1.setTime(d2);
        c1.set(Calendar.SECOND, 0);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(d1);
        c2.set(Calendar.SECOND, 0);


        long t2 = c2.getTimeInMillis();
        long t1 = c1.getTimeInMillis();

        duration = String.valueOf(DateUtil.getDurationBreakdown(t2 - t1));
        return duration;
    }

    /**
     * A zero total shows as an empty cell rather than a zero duration.
     */
    private String getDuration(long duration) {

        String durationTmp = "";
        if (duration == 0) {
            return durationTmp;
        }

        durationTmp = (String.valueOf(DateUtil.getDurationBreakdown(duration)));

        return durationTmp;
    }

    /**
     * Starts the system camera only when an app can handle the capture intent and the target file
     * name was made. The path is stored in _lastFilePath first, because the result comes back
     * without it.
     */
    private void loadNativeCamera() {
        Intent takeNativePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (takeNativePictureIntent.resolveActivity(getActivity()
                .getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();

            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                _lastFilePath = photoFile.getAbsolutePath();
                takeNativePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takeNativePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Builds "<storage root>/<millis>_EQP.jpg" and passes it through Utils.validateFileName; only
     * the File object is made, and the camera app writes the file.
     */
    private File createImageFile() throws IOException {
        String sdcardPath = Environment
                .getExternalStorageDirectory() + "/";

        String imgFileName = sdcardPath + Calendar.getInstance().getTimeInMillis() + "_" + "EQP" + ".jpg";
        imgFileName = Utils.validateFileName(imgFileName);

        File image = new File(imgFileName);
        return image;
    }
}
