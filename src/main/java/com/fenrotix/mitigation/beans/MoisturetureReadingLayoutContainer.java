/*
 * Loads moisture readings from the local SQLite database for an area, a trip or a single mapping
 * point, wraps each reading in a row-layout object, and puts those rows into Android table views
 * under headers sized to the screen. The usual path is: populate, populatePointReading or
 * showPointReadings fill Readings(); populateLayouts or populateMoistureReadingsLayout turn the
 * readings into row layouts; loadLayouts, showReadingsLayout or addLayout attach the rows to a
 * LinearLayout. save and save2 validate and store the checked rows, and can then offer to copy dry
 * standard values to other points. All column widths come from the static display metrics, the
 * cached control width and _totalColumns. Header, ReadingsHeader and each query method overwrite
 * _totalColumns, so widths depend on which of them ran last.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.ui.MoisturePointReadingDlg;
import com.fenrotix.mitigation.util.CustomKeyboard;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.mmap.MMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class MoisturetureReadingLayoutContainer {
    /**
     * Static, so every instance shares it. Each constructor and resetLayout overwrite it with the
     * metrics of the latest activity, and every width and orientation check reads it.
     */
    private static DisplayMetrics _metricsControl;
    /**
     * Column divisor used by the width math. Header sets it to 10, ReadingsHeader to 12 or 11,
     * showPointReadings to 11, populatePointReading to 9 and populate to 10, so it reflects
     * whichever of these ran last.
     */
    private int _totalColumns = 8;
    private String _areaId;
    private Fragment _currentActivity;
    private String[] _materials;
    private CustomKeyboard _keyboard;
    private ArrayList<MoisturetureReadingLayout> _layouts;
    private ArrayList<MPointsReadingsLayout> _mpointLayouts;
    private ArrayList<MPointsShowReadingsLayout> _mpointhistoryLayouts;
    ArrayList<DryMoistureContent> _moistureContents;
    private ArrayList<MoistureReading> _readings;
    private ArrayList<MoistureReading> _showreadings;
    /**
     * Row whose reading was last copied; setCopyItem sets it and null means nothing is copied.
     */
    private MoisturetureReadingLayout _copiedItem;
    TableRow _header;
    TableRow _rHeader;
    /**
     * Controls whether Header adds the toggle switch; only the five-argument constructor can set
     * it to false.
     */
    private boolean _isShowHistory = true;
    private GridReadingFragment _grFragment;

    /**
     * Set by loadLayouts and reused by the header switch listener to reload rows into the same
     * container.
     */
    LinearLayout _parentLayout;

    String _message;

    /**
     * Four lists read in parallel by index in updateDsFactor: entry i of each list describes one
     * content/meter combination. resetList sets them to null and the getters below recreate them
     * empty.
     */
    public ArrayList<String> contentIds;
    public ArrayList<String> meterIds;
    public ArrayList<String> stdEmc;
    public ArrayList<String> goalEmc;

    /**
     * Lazily creates the list, so callers always get a non-null list, even after resetList.
     */
    public ArrayList<String> getContentIds() {
        if (contentIds == null) contentIds = new ArrayList<String>();
        return contentIds;
    }

    public ArrayList<String> getMeterIds() {
        if (meterIds == null) meterIds = new ArrayList<String>();
        return meterIds;
    }

    public ArrayList<String> getStdEmc() {
        if (stdEmc == null) stdEmc = new ArrayList<String>();
        return stdEmc;
    }

    public ArrayList<String> getGoalEmc() {
        if (goalEmc == null) goalEmc = new ArrayList<String>();
        return goalEmc;
    }

    /**
     * Loads the dry moisture contents once from GenericDAO and caches them until
     * resetLayout(false) clears the cache; Materials() and each new row layout share this list.
     */
    ArrayList<DryMoistureContent> MoistureContents() {
        if (_moistureContents == null)
            _moistureContents = GenericDAO.getDryMoistureContent();
        return _moistureContents;
    }

    /**
     * Display metrics are captured here, so width calls made before resetLayout use the metrics of
     * the activity hosting this fragment.
     */
    public MoisturetureReadingLayoutContainer(Fragment activity, View rootview) {
        setCurrentActivity(activity);
        setMetricsControl(activity.getActivity());
        RootView = rootview;
    }

    public void setTotalColumns(int total) {
        this._totalColumns = total;
    }

    public void setGrFragment(GridReadingFragment grFragment) {
        _grFragment = grFragment;
    }

    public GridReadingFragment getGrFragment() {
        return _grFragment;
    }

    public int TotalColumns() {
        return _totalColumns;
    }

    public String AreaId() {
        return _areaId;
    }

    public void setAreaId(String id) {
        _areaId = id;
    }

    /**
     * True as soon as any row reports unsaved changes; it stops at the first dirty row, and an
     * empty list gives false.
     */
    public boolean Dirty() {
        for (MoisturetureReadingLayout mr : Layouts()) {
            if (mr.Dirty()) return true;
        }

        return false;
    }

    /**
     * Created on first use against the stored root view and the numeric keyboard XML, then shared
     * by every row that registerKeyboard or addLayout registers.
     */
    public CustomKeyboard Keyboard() {
        if (_keyboard == null) {
            View rootview = RootView;
            _keyboard = new CustomKeyboard(CurrentActivity().getActivity(), rootview, R.id.keyboardMview,
                    R.xml.numericbd, 1);
        }
        return _keyboard;
    }

    /**
     * Builds the spinner entries once: index 0 is the "--Select--" placeholder and entry i is the
     * name of MoistureContents().get(i - 1). For example, 4 contents give an array of length 5.
     */
    String[] Materials() {
        if (_materials == null) {
            _materials = new String[MoistureContents().size() + 1];
            _materials[0] = "--Select--";
            int ix = 1;
            for (DryMoistureContent dm : MoistureContents()) {
                _materials[ix] = dm._materialName;
                ix++;

            }
        }
        return _materials;
    }

    protected static DisplayMetrics MetricsControl() {
        return _metricsControl;
    }

    /**
     * Replaces the shared static metrics, so every instance sees the new screen size.
     */
    private static void setMetricsControl(Activity activity) {
        _metricsControl = UIUtils.getDisplayMetrics(activity);
    }

    /**
     * When adjust is true the offset is negated; for example, per 300 becomes -300 and shrinks the
     * column instead of widening it.
     */
    public static int getWidthVal(int controlWidth, int per, boolean adjust, int totCols) {
        return getWidthVal(controlWidth, (adjust) ? (-1) * per : per, totCols);
    }

    /**
     * Width = (controlWidth + offset) / totCols with integer division, where the offset is per in
     * landscape and per / 3 otherwise. For example, controlWidth 1200, per 300 and 10 columns give
     * 150 in landscape and (1200 + 100) / 10 = 130 in portrait.
     */
    public static int getWidthVal(int controlWidth, int per, int totCols) {
        return (controlWidth + ((MetricsControl().widthPixels > MetricsControl().heightPixels) ? (per) : (per / 3))) / totCols;
    }

    /**
     * Uses the cached control width and the current _totalColumns, so the result changes after any
     * call that resets the column count.
     */
    int getColumnWidth(int per, boolean adjust) {
        return getWidthVal(ControlWidth(), per, adjust, TotalColumns());
    }

    int getColumnWidth(int per) {
        return getColumnWidth(per, false);
    }

    /**
     * A square screen counts as not portrait here, while getReplaceString treats it as portrait.
     */
    boolean IsInPotraitMode() {
        return MetricsControl().heightPixels > MetricsControl().widthPixels;
    }

    /**
     * Chains to the two-argument constructor first, so metrics and root view are set before the
     * dialog and child fragment are stored.
     */
    public MoisturetureReadingLayoutContainer(Fragment activity, Fragment chActivity, MoisturePointReadingDlg fragment, View view) {
        this(activity, view);
        _fragment = fragment;
        _chActivity = chActivity;
    }

    private boolean isShowHistory() {
        return _isShowHistory;
    }

    /**
     * Same as the four-argument constructor but can turn off the header toggle; without it
     * _isShowHistory stays true.
     */
    public MoisturetureReadingLayoutContainer(Fragment activity, Fragment chActivity, MoisturePointReadingDlg fragment, View view, boolean showHistory) {
        this(activity, chActivity, fragment, view);
        _isShowHistory = showHistory;
    }

    /**
     * Computes the usable row width once and caches it until resetLayout sets the -9999 sentinel
     * again. When UIUtils.getTabletSize reports 9 or more and the screen is landscape, the width
     * is two thirds of the screen plus 200dp; otherwise it is the screen width minus 40dp. For
     * example, a 1920px landscape tablet gives 1280px plus the pixel value of 200dp.
     */
    public int ControlWidth() {
        // -9999 is the "not computed" sentinel; any other value is returned as it is.
        if (_controlWidth == -9999) {
            _controlWidth = MetricsControl().widthPixels;
            if (UIUtils.getTabletSize(CurrentActivity().getActivity()) >= 9) {
                if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
                    _controlWidth = (_controlWidth * 2 / 3) +
                            UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 200);
                } else {
                    _controlWidth = _controlWidth -
                            UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40);
                }
            } else {
                _controlWidth = _controlWidth - UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40);
            }
        }
        return _controlWidth;
    }

    /**
     * Must be called after the screen size changes, because the width cache and the static metrics
     * would otherwise keep the old values.
     */
    public void resetLayout(boolean fromOrientationChanged) {
        // Forces ControlWidth() to recompute from the refreshed metrics on its next call.
        _controlWidth = -9999;
        setMetricsControl(CurrentActivity().getActivity());
        // A full reset drops the cached header, contents and materials so that they are rebuilt
        // lazily. After a rotation, the existing header and rows are kept and only resized.
        if (!fromOrientationChanged) {
            _header = null;
            _moistureContents = null;
            _materials = null;
        } else {
            // Calls Header(), which also sets the column count back to 10 before the widths are
            // applied.
            setHeaderLayout();
            for (MoisturetureReadingLayout mr : Layouts()) {
                mr.resetLayout(ControlWidth());
                // The history rows attached by showReadingsHistoryLayout are resized as well, so
                // they stay aligned with their parent row.
                for (MPointsShowReadingsLayout MPR : mr.PointsRecordsList()) {
                    MPR.resetLayout(ControlWidth());
                }
            }
        }
    }

    public Fragment CurrentActivity() {
        return _currentActivity;
    }

    public Fragment ChildActivity() {
        return _chActivity;
    }

    public MoisturePointReadingDlg CurrentFragment() {
        return _fragment;
    }

    public void setCurrentActivity(Fragment activity) {
        _currentActivity = activity;
    }

    /**
     * Lazily created list, so loops over it simply do nothing before any population.
     */
    public ArrayList<MoisturetureReadingLayout> Layouts() {
        if (_layouts == null) {
            _layouts = new ArrayList<MoisturetureReadingLayout>();

        }
        return _layouts;
    }

    public ArrayList<MPointsShowReadingsLayout> PointReadingHistoryLayouts() {
        if (_mpointhistoryLayouts == null) {
            _mpointhistoryLayouts = new ArrayList<MPointsShowReadingsLayout>();

        }
        return _mpointhistoryLayouts;
    }

    public ArrayList<MPointsReadingsLayout> PointReadingLayouts() {
        if (_mpointLayouts == null) {
            _mpointLayouts = new ArrayList<MPointsReadingsLayout>();

        }
        return _mpointLayouts;
    }


    public ArrayList<MoistureReading> Readings() {
        if (_readings == null) _readings = new ArrayList<MoistureReading>();
        return _readings;
    }

    public ArrayList<MoistureReading> ShowReadings() {
        if (_showreadings == null) _showreadings = new ArrayList<MoistureReading>();
        return _showreadings;
    }

    /**
     * Builds the grid header once and caches it; later calls only reset the column count to 10 and
     * return the cached row.
     */
    public TableRow Header() {
        String[] list;
        // Runs on every call, even when the header is cached, so any later width math uses 10
        // columns.
        setTotalColumns(10);
        String temmpMeasurementValue = GenericDAO.getTemmpMeasurementValue();
        // Both unit branches currently produce the same nine labels.
        if (_header == null) {
            if ("F".equalsIgnoreCase(temmpMeasurementValue))
                list = new String[]{("Surface"), "Time", "Material", "Meter", "Drying Std", "Drying Goal", "Reading", "Height", "TEMP"};
            else
                list = new String[]{("Surface"), "Time", "Material", "Meter", "Drying Std", "Drying Goal", "Reading", "Height", "TEMP"};


            _header = new TableRow(CurrentActivity().getActivity());
            UIUtils.setTableRowLayout(_header);
            TextView tv = null;
            int cnt = list.length;
            for (int i = 0; i < cnt; i++) {
                String item = list[i];
                // Each label is sized from the control width plus 150dp spread over
                // TotalColumns().
                tv = UIUtils.addHeaderTextItem(_header, CurrentActivity(), item, ControlWidth() + UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 150), TotalColumns());
                // setHeaderLayout at the end replaces these layout params; the gravity and padding
                // set here remain.
                if ("Material".equalsIgnoreCase(item)) {
                    tv.setLayoutParams(new TableRow.LayoutParams(getColumnWidth(300), UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40)));
                    tv.setGravity(Gravity.CENTER | Gravity.LEFT);
                    tv.setPadding(10, 0, 0, 0);
                }
                if ("Vp".equalsIgnoreCase(item)) {
                    tv.setLayoutParams(new TableRow.LayoutParams(getColumnWidth(300, true), UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40)));
                    tv.setGravity(Gravity.CENTER | Gravity.RIGHT);
                    tv.setPadding(0, 0, 10, 0);
                }
            }

            // The switch is added as an extra child after the labels, which is why setHeaderLayout
            // gives SwitchButton children a fixed 50x30dp size.
            if (isShowHistory()) {
                SwitchButton sb = UIUtils.addSwitchButtonToList(_header, CurrentActivity(), "", "", UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 50), 1, true);
                sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Rebuilds the rows in the container last passed to loadLayouts.
                        loadLayouts(_parentLayout, isChecked);
                    }
                });

                showOrHideSwitch(sb);
                sb.setVisibility(View.GONE);
            }

            // _header is already assigned at this point, so the Header() calls inside
            // setHeaderLayout return this row instead of building it again.
            setHeaderLayout();
        }
        return _header;
    }

    private void showOrHideSwitch(SwitchButton sb) {
        for (MoisturetureReadingLayout layout : Layouts()) {
            if (layout.ReadingRow().Trip() > 0) {
                sb.setVisibility(View.GONE);
                break;
            } else if (layout.ReadingRow().Trip() == -1) {
                sb.setVisibility(View.GONE);
                break;
            } else {
                if (getRowCount(layout.ReadingRow()) > 0)
                    sb.setVisibility(View.GONE);
                else
                    sb.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Counts active readings for the reading's parent point. A reading is active when ACTIVE is
     * null, '1', or 'TRUE' in any letter case.
     */
    private int getRowCount(MoistureReading moistureReading) {
        int cnt = 0;
        String sql = "SELECT COUNT(UNIQUEID) FROM MOISTUREREADING WHERE PARENTID=? AND(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String[] params = {moistureReading._parentId};
        Cursor cursor = null;

        // Any database error is swallowed and the method returns 0; the cursor is closed in every
        // case.
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            }
        } catch (Throwable t) {

        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return cnt;
    }

    /**
     * Builds the point-readings header once. The column count is set on every call: 12 in portrait
     * and 11 in landscape.
     */
    public TableRow ReadingsHeader() {
        String[] list;
        setTotalColumns(12);
        if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
            setTotalColumns(11);
        }
        if (_rHeader == null) {
            // In portrait, getReplaceString swaps the long labels for their short forms, for
            // example "Temperature" becomes "TEMP".
            list = new String[]{getReplaceString("Timestamp", "TS"), "Point", "Material", getReplaceString("Readings", "Read.."), getReplaceString("Target EMC", "EMC"), "To Go", getReplaceString("Temperature", "TEMP"), "VP", "    "};

            _rHeader = new TableRow(CurrentActivity().getActivity());
            UIUtils.setTableRowLayout(_rHeader);
            TextView tv = null;
            for (int i = 0, cnt = 9; i < cnt; i++) {
                String item = list[i];
                tv = UIUtils.addHeaderTextItem(_rHeader, CurrentActivity(), item, ControlWidth(), TotalColumns());
                if ("Timestamp".equalsIgnoreCase(item) || "TS".equalsIgnoreCase(item)) {
                    tv.setLayoutParams(new TableRow.LayoutParams(getColumnWidth(0), UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40)));
                    tv.setGravity(Gravity.CENTER | Gravity.LEFT);
                    tv.setPadding(10, 0, 0, 0);
                }
                if ("Vp".equalsIgnoreCase(item)) {
                    tv.setLayoutParams(new TableRow.LayoutParams(getColumnWidth(0, true), UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40)));
                    tv.setGravity(Gravity.CENTER | Gravity.CENTER);
                    tv.setPadding(0, 0, 10, 0);
                }
            }
            // Final sizing of the whole row to the current control width.
            UIUtils.setGridTableRowLayout(_rHeader, CurrentActivity().getActivity(), ControlWidth());
        }
        return _rHeader;
    }

    /**
     * Returns shortDesc whenever height is at least width, including square screens.
     */
    protected String getReplaceString(String desc, String shortDesc) {
        String text = desc;
        if (MetricsControl().widthPixels <= MetricsControl().heightPixels)
            text = shortDesc;

        return text;
    }

    /**
     * Applies a width to every header child from the cached control width. Column 2 gets +300 and
     * column 7 gets -450. For example, with width 1000 and 10 columns in landscape, column 2 is
     * 130, column 7 is 55 and the rest are 100. In portrait the offsets become 100 and -150,
     * giving 110 and 85.
     */
    void setHeaderLayout() {
        // Header() also sets _totalColumns to 10, so the loop always divides by 10.
        int totalCols = Header().getChildCount();
        int cWidth = ControlWidth();
        int co = 0;
        int widthToAdjustForDripdown = -450;
        int widthToAdjust;
        for (int i = 0; i < totalCols; i++) {
            View vw = Header().getChildAt(i);
            widthToAdjust = 0;
            co = i;
            // The -450 offset in portrait becomes -150, because Java integer division of -450 by 3
            // is exact.
            widthToAdjust = (co == 2) ? 300 : (co == 7) ? widthToAdjustForDripdown : 0;
            // The toggle switch keeps a fixed size and is not treated as a grid column.
            if (!(vw instanceof SwitchButton)) {
                vw.setLayoutParams(new TableRow.LayoutParams(getWidthVal(cWidth, widthToAdjust, TotalColumns()), UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40)));
            } else {
                TableRow.LayoutParams params = new TableRow.LayoutParams(UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 50), UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 30));
                params.setMargins(5, 0, 5, 0);
                params.gravity = Gravity.CENTER | Gravity.RIGHT;
                vw.setLayoutParams(params);
            }
        }
        // Sizes the whole row to the same cWidth used for its children.
        UIUtils.setGridTableRowLayout(Header(), CurrentActivity().getActivity(), cWidth);
    }

    /**
     * Rebuilds point-reading rows from Readings() in order; each new row is resized right away to
     * the current control width.
     */
    public void populateMoistureReadingsLayout() {
        PointReadingLayouts().clear();
        MPointsReadingsLayout prevMR = null;
        for (MoistureReading mr : Readings()) {
            prevMR = addLayout(mr, prevMR);
            prevMR.resetLayout(ControlWidth());
        }
    }

    /**
     * Same as populateMoistureReadingsLayout, but reads ShowReadings() and fills the history list
     * instead.
     */
    public void populateMoistureReadingsHistory() {
        PointReadingHistoryLayouts().clear();
        MPointsShowReadingsLayout prevMR = null;
        for (MoistureReading mr : ShowReadings()) {
            prevMR = addLayout(mr, prevMR);
            prevMR.resetLayout(ControlWidth());
        }
    }

    /**
     * Rebuilds the editable rows, skipping readings that are not valid and readings whose mapping
     * point is marked removed. Readings() itself is left unchanged.
     */
    public void populateLayouts() {
        Layouts().clear();

        MoisturetureReadingLayout prevMR = null;

        for (MoistureReading mr : Readings()) {

            // IsValid() is checked first, so the database lookup in isTagRemoved runs only for
            // valid readings.
            if (mr.IsValid() && !isTagRemoved(mr._parentId)) {
                prevMR = addLayout(mr, prevMR);
                prevMR.resetLayout(ControlWidth());
            }

        }
    }

    /**
     * A point counts as removed only when its removed flag is "1" or "TRUE" in any letter case. A
     * point that cannot be found counts as not removed.
     */
    private boolean isTagRemoved(String parentId) {
        boolean removed = false;
        MoistureMappingPoints point = GenericDAO.getMoisturePoint(parentId, "1");
        if (point == null) return false;
        if ("1".equalsIgnoreCase(point.get_removed()) || "TRUE".equalsIgnoreCase(point.get_removed())) removed = true;

        return removed;
    }

    /**
     * Registers every current row with the shared keyboard; this creates the keyboard on first
     * use.
     */
    public void registerKeyboard() {
        for (MoisturetureReadingLayout mrhl : Layouts()) {
            mrhl.registerKeyboard(Keyboard());
        }
    }

    /**
     * Loads every active reading of one moisture mapping point; the parameter is bound to
     * MPT.UNIQUEID. Each reading is joined with its point and floor object, then shown as
     * point-reading rows.
     */
    public void showPointReadings(String floorobjectid) {
        // The TYPE column maps names starting with W to 1, F to 2 and anything else to 3, and rows
        // are ordered by that type and then by name. The floor object, point and reading must all
        // be active.
        String query = "SELECT CASE WHEN UPPER(FO.NAME) LIKE 'W%' THEN '1' ELSE CASE WHEN  UPPER(FO.NAME) LIKE 'F%' THEN '2' ELSE '3' END END AS 'TYPE',FO.NAME,MPT.CONTENTNAME,MPT.MATERIALUNIT ,MR.READING,MR.EMC,MR.TIMESTAMP,MR.TEMP,MR.VAP_PRESS,FO.NAME || '(' || MPT.POINT_TX  || ')'  AS POINT,MR.UNIQUEID,MPT.HEIGHT_TX,MPT.PARENTTYPE,IFNULL(MR.PARENTID,'') AS MRPARENTID,mr.creation_dt,mr.meter_id  FROM FLOOROBJECT FO inner JOIN MOISTUREREADING MR ON MPT.UNIQUEID = MR.PARENTID INNER JOIN MOISTUREMAPPINGPOINTS  MPT   ON  MPT.PARENTID = FO.UNIQUEID WHERE UPPER(FO.TYPE)='MOISTUREAREA' AND MPT.UNIQUEID=? AND (IFNULL(MR.ACTIVE,'1')='1' OR UPPER(MR.ACTIVE)='TRUE') AND (IFNULL(MPT.ACTIVE,'1')='1' OR UPPER(MPT.ACTIVE)='TRUE') AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') ORDER BY TYPE,NAME";

        // Sets the column count before the rows are built, so the rows use 11 columns.
        setTotalColumns(11);
        Readings().clear();
        MoistureReading mr;
        Cursor c = null;
        try {

            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, new String[]{floorobjectid});
            // An empty result skips the loop; the finally block still rebuilds the rows from the
            // now empty list.
            if (c.getCount() > 0) {

                while (c.moveToNext()) {
                    mr = new MoistureReading();
                    // Always parses, because the CASE expression only yields '1', '2' or '3'.
                    mr.setMoistureAreaType(Integer.parseInt(c.getString(0)));
                    mr.setMoistureAreaName(c.getString(1));
                    mr.setContentName(c.getString(2));
                    mr.setUnit(c.getString(3));
                    mr.setReading(c.getDouble(4));
                    mr.setEMC(c.getDouble(5));
                    mr.setTimeStamp(c.getString(6));
                    mr.setTemp(c.getString(7));
                    mr.setVp(c.getString(8));
                    mr.setPointTx(c.getString(9));
                    mr.setId(c.getString(10));
                    mr.setHeightTx(c.getString(11));
                    mr.setParentType(c.getString(12));
                    mr.setMoisturePointId(c.getString(13));
                    mr.setCreationDate(c.getString(14));
                    mr.setMeterId(StringUtil.toString(c.getString(15)));
                    // Computes the to-go value from the fields set above, so it must come after
                    // the reading and EMC setters.
                    mr.setToGo(mr);
                    Readings().add(mr);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
            // Runs even when the query fails, so the rows always match whatever Readings() holds
            // at that moment.
            populateMoistureReadingsLayout();
        }

    }



    /**
     * Loads one row (LIMIT 1) for the given mapping point with its newest active reading, then
     * rebuilds the editable rows.
     */
    public void populatePointReading(String floorobjectid) {
        // SLNo is one plus the number of readings on the same point whose timestamp (or creation
        // date when there is no timestamp) is later, so the newest reading gets SLNo 1. For
        // example, readings at 09:00, 10:00 and 11:00 get 3, 2 and 1, and only the 11:00 row
        // joins.
        String query = "SELECT FO.UniqueId MoistureAreaId,IFNULL(MMP.UniqueId, '') MoisturePointId,FO.Name MoistureAreaName,IFNULL(MMP.Point_Tx, '0') Point,IFNULL(MMP.ContentId, 0)  ContentId,IFNULL(MMP.ContentName, '') ContentName,IFNULL(MMP.MaterialUnit, '') MaterialUnit,IFNULL(MR.Reading, 0) Reading,IFNULL(MR.EMC, 0) EMC,IFNULL(MR.Temp, 0) Temp,IFNULL(MMP.HEIGHT,0) Height,IFNULL(MMP.HEIGHT_TX,0) Height_Tx,IFNULL(MR.VAP_PRESS,0) VP FROM FLOOROBJECT FO " +
                "LEFT JOIN MOISTUREMAPPINGPOINTS MMP ON FO.UNIQUEID = MMP.ParentId AND IFNULL(MMP.ACTIVE, '1') ='1' LEFT JOIN (SELECT (Select Count(*) + 1 From MOISTUREREADING MRT Where MRT.ParentId = MR.ParentId AND (IFNULL(MRT.TIMESTAMP,MRT.CREATION_DT)>IFNULL(MR.TIMESTAMP,MR.CREATION_DT)) AND IFNULL(MRT.ACTIVE,'1') = IFNULL(MR.Active,'1') ) SLNo,PARENTID,READING,EMC,IFNULL(TEMP, 0) TEMP,MR.VAP_PRESS FROM MOISTUREREADING MR " +
                "WHERE IFNULL(ACTIVE, '1') = '1' ) MR ON MMP.UNIQUEID = MR.PARENTID AND MR.SlNo = 1 WHERE MMP.UniqueId = ? AND upper(FO.[TYPE]) = 'MOISTUREAREA' AND IFNULL(FO.ACTIVE,'1') = '1' ORDER BY FO.NAME, IFNULL(MMP.Point_Tx, '1') LIMIT 1";

        // Nine columns for the single-point view; populateLayouts then sizes its row with this
        // value.
        setTotalColumns(9);
        Readings().clear();
        String request = query;
        Cursor c = null;
        try {

            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(request, new String[]{floorobjectid});
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    MoistureReading mr = new MoistureReading();
                    mr.setMoistureAreaId(c.getString(0));
                    mr.setMoisturePointId(c.getString(1));
                    mr.setMoistureAreaName(c.getString(2));
                    mr.setPointTx(c.getString(3));
                    mr.setContentName(c.getString(5));
                    mr.setUnit(c.getString(6));
                    mr.setReading(c.getDouble(7));
                    mr.setEMC(c.getDouble(8));
                    mr.setTemp(c.getString(9));
                    mr.setHeight(c.getString(10));
                    mr.setHeightTx(c.getString(11));
                    mr.setVp(c.getString(12));

                    Readings().add(mr);

                    mr.IsValid();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
            // Runs even after an error, so the layouts are always rebuilt from Readings().
            populateLayouts();
        }

    }

    /**
     * Loads one row per mapping point for every moisture area under areaId and rebuilds the
     * editable rows. The trip is stored first so that Trip() reflects it for later addLayout
     * calls.
     */
    public void populate(String areaId, int trip) {

        this._trip = trip;

        setTotalColumns(10);
        String[] param = null;
        Cursor c = null;
        ArrayList<MoistureReading> tmp = Readings();
        tmp.clear();

        setAreaId(areaId);
        String request = "";

        // Trip 0 takes each point's newest active reading across all trips and gives every row
        // Trip '0' and empty ReadingId and TimeStamp.
        if (trip == 0) {
            request = "SELECT FO.UniqueId MoistureAreaId," +
                    "IFNULL(MMP.UniqueId, '') MoisturePointId,FO.Name MoistureAreaName," +
                    "IFNULL(MMP.Point_Tx, '0') Point,IFNULL(MMP.ContentId, 0)  ContentId," +
                    "IFNULL(MMP.ContentName, '') ContentName,IFNULL(MMP.MaterialUnit, '') MaterialUnit," +
                    "IFNULL(MR.Reading, 0) Reading,IFNULL(MR.EMC, 0) EMC," +
                    "IFNULL(MR.Temp, '') Temp," +
                    "IFNULL(MMP.HEIGHT,0) Height,IFNULL(MMP.HEIGHT_TX,0) Height_Tx," +
                    "IFNULL(MR.VAP_PRESS,'') VP, '' ReadingId,'0' Trip,'' TimeStamp   " +
                    "FROM FLOOROBJECT FO " +
                    "LEFT JOIN MOISTUREMAPPINGPOINTS MMP ON FO.UNIQUEID = MMP.ParentId AND IFNULL(MMP.ACTIVE, '1') ='1' " +
                    "LEFT JOIN (SELECT (Select Count(*) + 1 From MOISTUREREADING MRT Where MRT.ParentId = MR.ParentId AND (IFNULL(MRT.TIMESTAMP,MRT.CREATION_DT)>IFNULL(MR.TIMESTAMP,MR.CREATION_DT)) " +
                    "AND IFNULL(MRT.ACTIVE,'1') = IFNULL(MR.Active,'1')) SLNo,PARENTID,READING,EMC,IFNULL(TEMP, 0) TEMP,MR.VAP_PRESS FROM MOISTUREREADING MR " +
                    "WHERE IFNULL(ACTIVE, '1') = '1' ) MR ON MMP.UNIQUEID = MR.PARENTID AND MR.SlNo = 1 " +
                    "WHERE FO.PARENTID = ? AND upper(FO.[TYPE]) = 'MOISTUREAREA' AND IFNULL(FO.ACTIVE,'1') = '1'  ORDER BY IFNULL(MMP.Point_Tx, '1'), FO.NAME";

            param = new String[]{areaId};
        } else {

            // Any other trip limits the newest-reading ranking to that trip and adds, through
            // UNION, the areas that sit inside partition walls of this area. TYPE orders names
            // starting with C, F and W as 1, 2 and 3, and inner-wall rows as 4.
            request = "SELECT * FROM (SELECT FO.UniqueId MoistureAreaId," +
                    "IFNULL(MMP.UniqueId, '') MoisturePointId,FO.Name MoistureAreaName," +
                    "IFNULL(MMP.Point_Tx, '0') Point,IFNULL(MMP.ContentId, 0) ContentId," +
                    "IFNULL(MMP.ContentName, '') ContentName,IFNULL(MMP.MaterialUnit, '') MaterialUnit," +
                    "IFNULL(MR.Reading, 0) Reading,IFNULL(MR.EMC, 0) EMC,IFNULL(MR.Temp, '') TEMP," +
                    "IFNULL(MMP.HEIGHT,0) Height,IFNULL(MMP.HEIGHT_TX,0) Height_Tx," +
                    "IFNULL(MR.VAP_PRESS,'') VP,IFNULL(MR.ReadingId,'') ReadingId,MR.Trip,IFNULL(MR.timestamp ,'') TimeStamp, " +
                    "  CASE WHEN UPPER(FO.NAME) LIKE 'C%' THEN 1 ELSE CASE WHEN  UPPER(FO.NAME) LIKE 'F%' THEN 2 ELSE " +
                    "CASE WHEN  UPPER(FO.NAME) LIKE 'W%' THEN 3 END END END AS 'TYPE' FROM FLOOROBJECT FO " +
                    "LEFT JOIN MOISTUREMAPPINGPOINTS MMP ON FO.UNIQUEID = MMP.ParentId " +
                    "AND IFNULL(MMP.ACTIVE, '1') ='1' LEFT JOIN (SELECT (SELECT Count(*) + 1 FROM MOISTUREREADING MRT " +
                    "WHERE MRT.ParentId = MR.ParentId AND (IFNULL(MRT.TIMESTAMP,MRT.CREATION_DT)>IFNULL(MR.TIMESTAMP," +
                    "MR.CREATION_DT)) AND MRT.Trip = MR.Trip AND IFNULL(MRT.ACTIVE,'1') = IFNULL(MR.Active,'1')) SLNo," +
                    "PARENTID,READING,EMC,IFNULL(TEMP, 0) TEMP,MR.VAP_PRESS,MR.UniqueId ReadingId,MR.Trip,IFNULL(MR.timestamp ,'') TimeStamp  " +
                    "FROM MOISTUREREADING MR WHERE IFNULL(ACTIVE, '1') = '1' AND MR.Trip = ?) MR ON " +
                    "MMP.UNIQUEID = MR.PARENTID AND MR.SlNo = 1 WHERE FO.PARENTID = ? AND upper(FO.[TYPE]) = 'MOISTUREAREA' " +
                    "AND IFNULL(FO.ACTIVE,'1') = '1' " +
                    "UNION " + getInnerWallSql();
            // The outer SELECT lets the combined rows be sorted by point, then type, then area
            // name.
            request += ") ORDER BY IFNULL(Point, '1'), TYPE, MoistureAreaName";
            // The placeholder order follows the SQL text: the trip in the first subquery, areaId
            // for FO.PARENTID, then areaId for the partition wall's parent, and the trip in the
            // inner-wall subquery.
            param = new String[]{String.valueOf(trip), areaId, areaId, String.valueOf(trip)};
        }

        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(request, param);
            if (c.getCount() > 0) {
                // Becomes true if any loaded row is valid. When none is, the block below forces
                // rows to show.
                boolean atleastOneInTrip = false;
                while (c.moveToNext()) {
                    MoistureReading mr = new MoistureReading();
                    mr.setAreaId(areaId);
                    mr.setMoistureAreaId(c.getString(0));
                    mr.setMoisturePointId(c.getString(1));
                    mr.setMoistureAreaName(c.getString(2));
                    mr.setPointTx(c.getString(3));
                    mr.setContentName(c.getString(5));
                    mr.setUnit(c.getString(6));
                    mr.setReading(c.getDouble(7));
                    mr.setEMC(c.getDouble(8));
                    mr.setTemp(c.getString(9));
                    mr.setHeight(c.getString(10));
                    mr.setHeightTx(c.getString(11));
                    mr.setVp(c.getString(12));
                    mr.setReadingId(c.getString(13));
                    mr.setTripText(c.getString(14));
                    mr.setTimeStamp(c.getString(15));
                    mr.setToGo(mr);
                    mr.setStdEmc(GenericDAO.getDryStandardEmc(mr.ReadingId()));
                    tmp.add(mr);

                    if (mr.IsValid())
                        atleastOneInTrip = true;
                }

                // No valid reading in the trip: show the first three rows and mark the third as new
                if (atleastOneInTrip != true) {
                    // With fewer than three rows, all of them become valid and none is marked new;
                    // rows after the third are left unchanged.
                    int t = 1;
                    for (MoistureReading mr : tmp) {
                        mr.setIsValid(true);
                        if (t++ == 3) {
                            mr.setNew(true);
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
            // Rows are rebuilt even when the query throws, using whatever rows were added before
            // the error.
            populateLayouts();
        }
    }

    /**
     * Selects the moisture areas whose parent is an active PartitionWall inside the given area. It
     * has the same columns as the main query so the two can be combined with UNION, and it takes
     * two parameters: the outer area id, then the trip.
     */
    private String getInnerWallSql() {
        String sql = "SELECT FO.UniqueId MoistureAreaId," +
                "IFNULL(MMP.UniqueId, '') MoisturePointId,FO.Name MoistureAreaName," +
                "IFNULL(MMP.Point_Tx, '0') Point,IFNULL(MMP.ContentId, 0) ContentId," +
                "IFNULL(MMP.ContentName, '') ContentName,IFNULL(MMP.MaterialUnit, '') MaterialUnit," +
                "IFNULL(MR.Reading, 0) Reading,IFNULL(MR.EMC, 0) EMC,IFNULL(MR.Temp, '') TEMP," +
                "IFNULL(MMP.HEIGHT,0) Height,IFNULL(MMP.HEIGHT_TX,0) Height_Tx," +
                "IFNULL(MR.VAP_PRESS,'') VP,IFNULL(MR.ReadingId,'') ReadingId,MR.Trip,IFNULL(MR.timestamp ,'') TimeStamp," +
                "4 AS TYPE " +
                " FROM FLOOROBJECT FO " +
                "INNER JOIN FLOOROBJECT FO2 ON FO.PARENTID = FO2.UNIQUEID AND FO2.TYPE = 'PartitionWall' AND (IFNULL(FO2.ACTIVE,'1')='1' OR UPPER(FO2.ACTIVE)='TRUE')  AND FO2.parentid =? " +
                "LEFT JOIN MOISTUREMAPPINGPOINTS MMP ON FO.UNIQUEID = MMP.ParentId AND IFNULL(MMP.ACTIVE, '1') ='1' " +
                "LEFT JOIN (SELECT (SELECT Count(*) + 1 FROM MOISTUREREADING MRT " +
                "WHERE MRT.ParentId = MR.ParentId AND (IFNULL(MRT.TIMESTAMP,MRT.CREATION_DT)>IFNULL(MR.TIMESTAMP," +
                "MR.CREATION_DT)) AND MRT.Trip = MR.Trip AND IFNULL(MRT.ACTIVE,'1') = IFNULL(MR.Active,'1')) SLNo," +
                "PARENTID,READING,EMC,IFNULL(TEMP, 0) TEMP,MR.VAP_PRESS,MR.UniqueId ReadingId,MR.Trip,IFNULL(MR.timestamp ,'') TimeStamp  " +
                "FROM MOISTUREREADING MR WHERE IFNULL(ACTIVE, '1') = '1' AND MR.Trip = ?) MR ON " +
                "MMP.UNIQUEID = MR.PARENTID AND MR.SlNo = 1 " +
                "WHERE upper(FO.[TYPE]) = 'MOISTUREAREA' AND IFNULL(FO.ACTIVE,'1') = '1' ";

        return sql;
    }

    public String Message() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    /**
     * Shows the current message as a toast-style alert in the hosting activity.
     */
    void showMessage() {
        Utils.showMessage(CurrentActivity().getActivity(), Message(), R.drawable.toastalert);
    }

    /**
     * Setting the lists to null makes the lazy getters return fresh empty lists.
     */
    private void resetList() {
        contentIds = null;
        meterIds = null;
        stdEmc = null;
        goalEmc = null;
    }

    /**
     * Validates the checked rows first and saves nothing if any of them fails. It saves each
     * checked row in list order and reports whether at least one save succeeded. After a
     * successful save it creates trips for the stored LOSSID, then asks about updating dry
     * standards when content and meter ids were collected.
     */
    public boolean save(String iw, String emcFormulaId) {
        boolean validated = validate();
        boolean isSaved = false;
        if (validated) {
            for (MoisturetureReadingLayout mrhl : Layouts()) {
                // Rows whose surface checkbox is cleared are neither validated nor saved.
                if (!mrhl.SurfaceControl().isChecked()) continue;
                if (mrhl.save(iw, emcFormulaId))
                    isSaved = true;
            }

            if (isSaved) {
                // Runs only when at least one row was written.
                TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
                try {
                    // Prompting needs both lists to be non-empty; the stdEmc and goalEmc lists are
                    // read only if the user confirms.
                    if (getContentIds() != null && getContentIds().size() > 0
                            && getMeterIds() != null && getMeterIds().size() > 0)
                        showConfirmToUpdate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return isSaved;
    }

    /**
     * Same as save, except the checked rows are saved from the last row back to the first.
     */
    public boolean save2(String iw, String emcFormulaId) {
        boolean validated = validate();
        boolean isSaved = false;
        if (validated) {
            ArrayList<MoisturetureReadingLayout> lyouts = Layouts();
            int total = -1;
            if (lyouts != null && lyouts.size() > 0)
                total = lyouts.size() - 1;

            // total stays -1 for an empty list, so the loop does not run.
            for (int i = total; i > -1; i--) {
                MoisturetureReadingLayout mrhl = lyouts.get(i);
                if (!mrhl.SurfaceControl().isChecked()) continue;
                if (mrhl.save(iw, emcFormulaId))
                    isSaved = true;
            }

            if (isSaved) {
                TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
                try {
                    if (getContentIds() != null && getContentIds().size() > 0
                            && getMeterIds() != null && getMeterIds().size() > 0)
                        showConfirmToUpdate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return isSaved;
    }

    /**
     * Asks whether to copy the new dry standard to other readings with the same meter and
     * material. Only the Yes path clears the collected lists, through updateDsFactor.
     */
    private void showConfirmToUpdate() {
        AlertDialog.Builder ad = new AlertDialog.Builder(_currentActivity.getActivity());
        ad.setTitle("Info");
        ad.setMessage("Do you want to update dry standard for existing readings, for same meter and material combination, in this loss.");
        ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The update runs before the grid is reloaded, so the reload shows the new values.
                updateDsFactor();
                try {
                    GridReadingFragment frag = getGrFragment();
                    if (frag != null) {
                        // Reloads the grid for the trip that was last selected, then gives the
                        // reloaded container a link back to this fragment.
                        frag.populateMoistureReadingLayout(frag.getLastSelectedTrip());
                        frag.MoistureReadingContainer().setGrFragment(frag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // A null listener just closes the dialog.
        ad.setNegativeButton("No", null);

        ad.show();

    }

    /**
     * Walks the four parallel lists by position: content i is paired with meter i, std EMC i and
     * goal EMC i. meterIds, stdEmc and goalEmc must each be at least as long as contentIds.
     */
    private void updateDsFactor() {
        ArrayList<String> contentIds = getContentIds();
        DBInitializer.getDbHelper();
        int cnt = 0;
        for (String contentId : contentIds) {
            MMapUtils.updateDryStdAndGoalForOtherPts(contentId, getMeterIds().get(cnt), getStdEmc().get(cnt), getGoalEmc().get(cnt));
            cnt++;
        }
        // Clears the lists so that the same combinations are not applied again on the next save.
        resetList();
    }

    /**
     * Stops at the first checked row that fails validation; with no checked rows the result is
     * true.
     */
    public boolean validate() {

        boolean valid = true;

        for (MoisturetureReadingLayout mrhl : Layouts()) {
            if (!mrhl.SurfaceControl().isChecked()) continue;
            if (!mrhl.validate()) {
                valid = false;
                break;
            }
        }
        return valid;
    }


    /**
     * Creates a history row and appends it to the history list; the previous row is not linked.
     */
    MPointsShowReadingsLayout addLayout(MoistureReading mr, MPointsShowReadingsLayout previousItemLayout) {
        MPointsShowReadingsLayout mrhl = new MPointsShowReadingsLayout(CurrentActivity(), mr, ControlWidth(), this);
        PointReadingHistoryLayouts().add(mrhl);
        return mrhl;
    }

    MPointsReadingsLayout addLayout(MoistureReading mr, MPointsReadingsLayout previousItemLayout) {
        MPointsReadingsLayout mrhl = new MPointsReadingsLayout(CurrentActivity(), mr, ControlWidth(), this);
        PointReadingLayouts().add(mrhl);
        return mrhl;
    }

    /**
     * Creates an editable row with the shared contents and materials, appends it to Layouts(),
     * links focus from the previous row and registers the keyboard.
     */
    MoisturetureReadingLayout addLayout(MoistureReading mr, MoisturetureReadingLayout previousItemLayout) {
        MoisturetureReadingLayout mrhl = new MoisturetureReadingLayout(CurrentActivity(), mr, MoistureContents(), Materials(), ControlWidth(), this);
        Layouts().add(mrhl);
        // Pressing right on the previous row's vapor pressure field moves focus to this row's
        // reading field.
        if (previousItemLayout != null) {
            previousItemLayout.VaporPressureControl().setNextFocusRightId(mrhl.ReadingControl().getId());
        }
        // A keyboard registration failure is printed and ignored, so the row is still returned.
        try {
            mrhl.registerKeyboard(Keyboard());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mrhl;
    }

    /**
     * Finds the first row whose reading tag equals the trimmed, upper-cased tag.
     */
    int getPrevLayoutIndex1(String tag) {
        int ix = 0;
        tag = tag.trim().toUpperCase();
        int len = Layouts().size();
        for (; ix < len; ix++) {
            if (tag.equals(Layouts().get(ix).ReadingRow().Tag()))
                break;
        }

        // If no row matches, it returns the last index, which is -1 for an empty list;
        // getLayoutByIndex turns -1 into null.
        return (ix < len) ? ix : len - 1;
    }

    /**
     * Walks the container's children, which must all be TableRows, and moves to the next row
     * layout only when the child is that layout's row. It returns the child position of the first
     * row whose tag matches; otherwise it returns the last child position.
     */
    int getPrevLayoutIndex(String tag, LinearLayout layout) {
        int cnt = 0;
        tag = tag.trim().toUpperCase();
        int len = layout.getChildCount();
        int ok = 0;
        for (int i = 0; i < len; i++) {
            // Once every layout has been checked there is nothing left to match, and the result
            // falls back to len - 1.
            if (cnt >= Layouts().size()) {
                cnt = len - 1;
                break;
            }
            TableRow tr = (TableRow) layout.getChildAt(i);
            // Children that are not the next expected row, such as title rows, are skipped without
            // moving to the next layout.
            if (tr == Layouts().get(cnt).Row())
                ;
            else
                continue;

            if (tag.equals(Layouts().get(cnt).ReadingRow().Tag())) {
                cnt = i;
                ok = 1;
                break;
            }
            cnt++;
        }

        return (ok == 1) ? cnt : len - 1;
    }

    /**
     * Returns null for any index outside 0..size-1, including -1.
     */
    MoisturetureReadingLayout getLayoutByIndex(int index) {

        MoisturetureReadingLayout ltemp = null;
        if (index >= 0 && index < Layouts().size())
            ltemp = Layouts().get(index);

        return ltemp;
    }

    /**
     * Returns a copy of the first reading whose Tag() equals the trimmed, upper-cased tag, or null
     * if there is none. A copy is used so the new row does not share the stored reading.
     */
    MoistureReading getNextMoistureReadingForIw(String tag) {
        tag = tag.trim().toUpperCase();


        for (MoistureReading mr : Readings()) {
            if (tag.equals(mr.Tag()))
                return mr.copy();
        }

        return null;
    }

    /**
     * Same lookup as getNextMoistureReadingForIw: it returns a copy of the first reading whose tag
     * matches after trimming and upper-casing, or null.
     */
    MoistureReading getNextMoistureReading(String tag) {
        tag = tag.trim().toUpperCase();
        for (MoistureReading mr : Readings()) {
            if (tag.equals(mr.Tag()))
                return mr.copy();
        }

        return null;
    }

    /**
     * Picks a template reading for the tag and builds a new row after the row found for that tag.
     * An INSIDE tag with no matching reading falls back to WALL, and the fallback tag is then used
     * to find the previous row.
     */
    public MoisturetureReadingLayout addLayout(String tagName, LinearLayout layout) {
        String tag = tagName;
        MoistureReading mr = null;
        // Letter case is ignored only for this INSIDE check; the lookups compare upper-cased text.
        if ("INSIDE".equalsIgnoreCase(tag)) {
            mr = getNextMoistureReadingForIw(tag);
            if (mr == null) {
                tag = "WALL";
                mr = getNextMoistureReading(tag);
            }
        } else {
            mr = getNextMoistureReading(tag);
        }

        getNextMoistureReading(tag);

        if (mr != null) {
            // If no row has this tag, the previous index becomes len - 1, so focus is linked from
            // the last row, or from no row when the list is empty.
            return addLayout(mr, getLayoutByIndex(getPrevLayoutIndex1(tag)));
        }


        return null;
    }

    /**
     * Creates the row and shows it in the container. With a null layout, the row is still added to
     * Layouts() but not shown.
     */
    public MoisturetureReadingLayout addLayout(LinearLayout layout, String tagName) {


        MoisturetureReadingLayout ltemp = addLayout(tagName, layout);


        // Runs only when a template reading was found for the tag, so it returns null when no
        // reading matched.
        if (layout != null && ltemp != null) {
            getPrevLayoutIndex(tagName, layout);
            layout.addView(ltemp.Row());
            ltemp.SurfaceControl().setTextColor(CurrentActivity().getResources().getColor(R.color.customlistcolor));
            // Trips after the first get the themed checkbox image.
            if (Trip() > 0)
                ltemp.SurfaceControl().setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
            // Rebuilds the focus chain across all rows, because the new row was appended at the
            // end.
            setNextFocusIds();
            ltemp.resetLayout(ControlWidth());
            ltemp.setIsInitialized(true);
        }
        return ltemp;
    }

    /**
     * Replaces the container's children with the current point-reading rows, in list order.
     */
    public void showReadingsLayout(LinearLayout _linearLayout) {
        _linearLayout.removeAllViews();
        for (MPointsReadingsLayout rr : PointReadingLayouts()) {
            _linearLayout.addView(rr.Row());
        }
    }

    /**
     * Adds the history rows to the container and records them in the parent row's
     * PointsRecordsList, which is cleared first, so that resetLayout can resize them later.
     */
    public void showReadingsHistoryLayout(MoisturetureReadingLayout mrl, LinearLayout layout, boolean clearParent) {
        if (clearParent)
            layout.removeAllViews();
        mrl.PointsRecordsList().clear();
        String prvPointName = "";
        for (MPointsShowReadingsLayout moistureReadingLayout : PointReadingHistoryLayouts()) {

            // A title row is inserted whenever the point text differs from the previous row's. For
            // example, points A, A, B give: title A, row, row, title B, row.
            if (!(prvPointName.equals(moistureReadingLayout.ReadingRow().PointText())))
                layout.addView(moistureReadingLayout.TitleRow());

            prvPointName = moistureReadingLayout.ReadingRow().PointText();
            layout.addView(moistureReadingLayout.Row());
            layout.setBackgroundResource(R.drawable.table_row_bg);
            // These same row objects are resized by resetLayout through PointsRecordsList.
            mrl.PointsRecordsList().add(moistureReadingLayout);
        }
    }

    /**
     * Stores the container for the header switch listener, then replaces its children with one row
     * per layout and marks each row initialized.
     */
    public void loadLayouts(LinearLayout layout, boolean isChecked) {
        _parentLayout = layout;
        layout.removeAllViews();
        for (MoisturetureReadingLayout mr : Layouts()) {

            PointReadingLayouts().clear();
            layout.addView(mr.Row());
            mr.setIsInitialized(true);
        }
    }

    /**
     * Each row first sets up its own focus order. Then each row's vapor pressure field points
     * right to the next row's reading field, following the order of Layouts().
     */
    void setNextFocusIds() {
        MoisturetureReadingLayout prevMR = null;
        Iterator<MoisturetureReadingLayout> iterator = Layouts().iterator();
        while (iterator.hasNext()) {
            MoisturetureReadingLayout rr = iterator.next();
            rr.setNextFocusIds();
            if (prevMR != null)
                prevMR.VaporPressureControl().setNextFocusRightId(rr.ReadingControl().getId());
            prevMR = rr;
        }
    }

    MoisturetureReadingLayout CopiedItem() {
        return _copiedItem;
    }

    /**
     * Shows the paste button on every row and resets every copy icon tint. When the argument is
     * null, the paste buttons stay hidden instead. The copied row then hides its own paste button
     * and gets a tinted copy icon.
     */
    public void setCopyItem(MoisturetureReadingLayout moistureReadingLayout) {
        _copiedItem = moistureReadingLayout;
        for (MoisturetureReadingLayout mr : Layouts()) {
            mr.PasteReadingControl().setVisibility(View.VISIBLE);
            UIUtils.reSetImageColor(mr.CopyReadingControl().getDrawable());
            // Hiding here after showing keeps one loop for both cases: a null copy item leaves
            // every paste button hidden.
            if (moistureReadingLayout == null)
                mr.PasteReadingControl().setVisibility(View.GONE);
        }
        // Reads the new value of _copiedItem, so the copied row's own paste button is hidden after
        // the loop showed it.
        if (CopiedItem() != null) {
            CopiedItem().PasteReadingControl().setVisibility(View.GONE);
            UIUtils.setImageColor(CurrentActivity(), CopiedItem().CopyReadingControl().getDrawable(),
                    CurrentActivity().getResources().getColor(R.color.customlistcolor));
        }
    }


    private View RootView;
    private MoisturePointReadingDlg _fragment;
    private Fragment _chActivity;
    /**
     * -9999 means "not computed yet"; ControlWidth() fills it and resetLayout sets it back.
     */
    int _controlWidth = -9999;
    /**
     * Set by populate. Trip() > 0 selects the themed checkbox image in addLayout.
     */
    private int _trip = 0;
    String _readingTime;

    /**
     * Parses the text into a date and stores it formatted as 24-hour time; getTime returns the
     * formatted value.
     */
    public void setTime(String time) {
        _readingTime = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
    }

    public String getTime() {
        return _readingTime;
    }


    int Trip() {
        return _trip;
    }
}
