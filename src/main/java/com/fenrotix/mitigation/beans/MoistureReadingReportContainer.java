/*
 * Builds and manages the rows of a moisture-reading report on an Android screen. It loads reading
 * rows from the local SQLite database with hand-built SQL, wraps each row in a
 * MoistureReadingreportLayout and places the layouts' views into LinearLayouts supplied by the
 * caller. A typical pass calls one of populate, populatePointReading or showPointReadings, each of
 * which clears Readings(), fills it from a cursor and rebuilds Layouts(); loadLayouts and the
 * header builders then run. Column widths come from ControlWidth(), a cached screen width, and
 * from display metrics held in a static field that all instances share, so resetLayout must run
 * after the screen size changes. Saving runs validate or validatePoints first and then hands off
 * to each layout.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.ui.DateTimeControl;
import com.fenrotix.mitigation.ui.MoisturePointReadingDlg;
import com.fenrotix.mitigation.util.CustomKeyboard;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the current reading rows, their layouts and the cached header rows for one report screen.
 * Most collections are created lazily by their getters, so callers never see null lists.
 */
public class MoistureReadingReportContainer {

    /**
     * Static, so it is shared by every instance; each constructor and resetLayout overwrites it
     * for all of them. The static width helpers read it, so at least one instance must be
     * constructed before getWidthVal is called.
     */
    private static DisplayMetrics _metricsControl;
    /**
     * Spinner labels built by Materials(): index 0 holds the placeholder and index i holds the
     * name of the (i-1)th dry moisture content.
     */
    private String[] _materials;
    String _message;
    /**
     * Column count that the header and layout width math divides by. The populate and header
     * methods set it to 9, 11 or 12 before they build rows.
     */
    private int _totalColumns = 9;
    ArrayList<DryMoistureContent> _moistureContents;
    private ArrayList<MoistureReadingreportLayout> _layouts;
    private ArrayList<MoistureReading> _readings;
    private ArrayList<MoistureReading> _showreadings;
    private ArrayList<MPointsReadingsLayout> _mpointLayouts;
    private ArrayList<MPointsShowReadingsLayout> _mpointhistoryLayouts;
    TableRow _header;
    private String _areaId;
    private Activity _currentActivity;
    private Fragment _chActivity;
    private MoisturePointReadingDlg _fragment;
    int _controlWidth;
    ImageView _createTripControl;
    private CustomKeyboard _keyboard;
    TableRow _rHeader;
    /**
     * Built once by DateHeader() and then reused until it is set back to null from outside.
     */
    public TableRow _dateHeader;
    private View RootView;
    String _readingTime;
    private int _trip;
    DateTimeControl _datePickerControl;
    LinearLayout _parentLayout;
    /**
     * When false, Header1 builds its row without the switch.
     */
    private boolean _isShowHistory = true;
    /**
     * Row whose reading was last marked as copied; setCopyItem updates its copy and paste
     * controls.
     */
    private MoisturetureReadingLayout _copiedItem;

    /**
     * Shared click handler for the add-trip icon; it opens the lazily created date-time picker.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DatePickerControl().show();
        }

    };

    /**
     * Loaded from GenericDAO on first use and then cached; resetLayout(false) clears it so the
     * next call queries again.
     */
    ArrayList<DryMoistureContent> MoistureContents() {
        if (_moistureContents == null) {
            _moistureContents = GenericDAO.getDryMoistureContent();
        }
        return _moistureContents;
    }

    /**
     * Sets the control width to the not-computed marker and refreshes the static display metrics
     * from this activity. All other constructors chain here.
     */
    public MoistureReadingReportContainer(Activity activity, View rootView) {
        _controlWidth = -9999;
        setCurrentActivity(activity);
        setMetricsControl(activity);
        this.RootView = rootView;
    }

    public void setTotalColumns(int val) {
        _totalColumns = val;
    }

    public int TotalColumns() {
        return _totalColumns;
    }

    public String AreaId() {
        return _areaId;
    }

    public void setAreaId(String value) {
        _areaId = value;
    }

    /**
     * Reports whether any layout holds unsaved changes. It stops at the first dirty layout and
     * returns false when there are no layouts.
     */
    public boolean Dirty() {
        for (MoistureReadingreportLayout layout : Layouts()) {
            if (layout.Dirty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built once on first use and bound to the keyboard view and numeric keyboard resource from
     * RootView. It is shared by every layout that registers with it.
     */
    public CustomKeyboard Keyboard() {
        if (_keyboard == null) {
            _keyboard = new CustomKeyboard(CurrentActivity(), RootView,
                    R.id.keyboardMview, R.xml.numericbd,
                    1);
        }
        return _keyboard;
    }

    /**
     * Cached after the first build. For example, three dry moisture contents give a four-entry
     * array: the placeholder, then the three material names in DAO order.
     */
    String[] Materials() {
        if (_materials == null) {
            _materials = new String[MoistureContents().size() + 1];
            _materials[0] = "--Select--";
            int i = 1;
            for (DryMoistureContent moistureContent : MoistureContents()) {
                _materials[i] = moistureContent._materialName;
                i++;
            }
        }
        return _materials;
    }

    protected static DisplayMetrics MetricsControl() {
        return _metricsControl;
    }

    /**
     * Overwrites the static metrics, which changes the width results for every instance.
     */
    private static void setMetricsControl(Activity activity) {
        _metricsControl = UIUtils.getDisplayMetrics(activity);
    }

    /**
     * Flips the sign of offset when substract is true, then delegates to the three-argument
     * version.
     */
    public static int getWidthVal(int width, int offset, boolean substract,
                                  int columns) {
        return getWidthVal(width, substract ? offset * -1 : offset, columns);
    }

    /**
     * Divides the width plus an orientation-scaled offset evenly across the columns, using integer
     * division. When width ≤ height the offset is cut to a third. Example with width 1000, offset
     * 450 and 9 columns: landscape gives 1450/9 = 161, portrait gives (1000+150)/9 = 127, and a
     * subtracted offset in portrait gives (1000−150)/9 = 94.
     */
    public static int getWidthVal(int width, int offset, int columns) {
        return ((width + ((MetricsControl().widthPixels <= MetricsControl().heightPixels) ? (offset / 3)
                : offset)) / columns);
    }

    /**
     * Column width derived from the full ControlWidth() and the current TotalColumns(), so its
     * result changes when a populate or header method resets the column count.
     */
    int getColumnWidth(int offset, boolean substract) {
        return getWidthVal(ControlWidth(), offset, substract, TotalColumns());
    }

    int getColumnWidth(int offset) {
        return getColumnWidth(offset, false);
    }

    /**
     * Strictly taller than wide. A square screen counts as not portrait here, while getWidthVal
     * and getReplaceString treat it as portrait.
     */
    boolean IsInPotraitMode() {
        return (MetricsControl().heightPixels > MetricsControl().widthPixels);
    }

    /**
     * Adds the hosting fragment and the point-reading dialog to the base setup.
     */
    public MoistureReadingReportContainer(Activity activity, Fragment chActivity,
                                          MoisturePointReadingDlg popup, View rootView) {
        this(activity, rootView);
        _fragment = popup;
        _chActivity = chActivity;
    }

    private boolean isShowHistory() {
        return _isShowHistory;
    }

    /**
     * Also lets the caller hide the history switch in Header1.
     */
    public MoistureReadingReportContainer(Activity activity, Fragment chActivity,
                                          MoisturePointReadingDlg popup, View rootView, boolean isShowHistory) {
        this(activity, chActivity, popup, rootView);
        _isShowHistory = isShowHistory;
    }

    /**
     * The width is computed on first use from the current metrics and kept until resetLayout
     * restores the marker. It is the screen width minus UIUtils' pixel value for 40 dp on both
     * phone and tablet sizes.
     */
    public int ControlWidth() {
        // -9999 marks the width as not yet computed
        if (_controlWidth == -9999) {
            _controlWidth = MetricsControl().widthPixels;
            double tabletSize = UIUtils.getTabletSize(CurrentActivity());
            if (tabletSize >= 9) {
                _controlWidth -= UIUtils.getConvertDpToPx(CurrentActivity(), 40);
            } else {
                _controlWidth -= UIUtils.getConvertDpToPx(CurrentActivity(), 40);
            }
        }
        return _controlWidth;
    }

    /**
     * A full reset (false) drops the cached header, contents and materials so they are rebuilt on
     * next use; _rHeader and _dateHeader are kept. A partial reset (true) keeps everything and
     * reflows widths.
     */
    public void resetLayout(boolean partialReset) {
        _controlWidth = -9999;
        setMetricsControl(CurrentActivity());
        if (!partialReset) {
            _header = null;
            _moistureContents = null;
            _materials = null;
        } else {
            // Partial reset reads the existing header's children, so Header1 must have built
            // _header before a partial reset is requested.
            setHeaderLayout(_header);
            for (MoistureReadingreportLayout layout : Layouts()) {
                // Each layout and each of its history rows is resized with the freshly computed
                // control width.
                layout.resetLayout(ControlWidth());
                for (MPointsShowReadingsLayout innerlayout : layout
                        .PointsRecordsList()) {
                    innerlayout.resetLayout(ControlWidth());
                }

            }
        }
    }

    public Activity CurrentActivity() {
        return _currentActivity;
    }

    public Fragment ChildActivity() {
        return _chActivity;
    }

    public MoisturePointReadingDlg CurrentFragment() {
        return _fragment;
    }

    public void setCurrentActivity(Activity value) {
        _currentActivity = value;
    }

    /**
     * Rebuilt by the populate methods; addLayout appends to it. Its order drives saving,
     * validation, focus order and the position lookups below.
     */
    public ArrayList<MoistureReadingreportLayout> Layouts() {
        if (_layouts == null) {
            _layouts = new ArrayList<MoistureReadingreportLayout>();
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
        if (_readings == null) {
            _readings = new ArrayList<MoistureReading>();
        }
        return _readings;
    }

    public ArrayList<MoistureReading> ShowReadings() {
        if (_showreadings == null) {
            _showreadings = new ArrayList<MoistureReading>();
        }
        return _showreadings;
    }

    /**
     * Sets 9 columns on every call, even when the cached row is returned. The row is built only
     * once until a full resetLayout.
     */
    public TableRow Header1() {
        setTotalColumns(9);
        if (_header == null) {
            String[] headerItem = {"Room", "Material", "Surface", "%/Point",
                    "Goal"};
            _header = new TableRow(CurrentActivity());
            UIUtils.setTableRowLayout(_header);
            for (String string : headerItem) {
                TextView tv = UIUtils.addHeaderTextItem(_header,
                        CurrentActivity(), string, ControlWidth(),
                        TotalColumns());
                // Material gets a wider column (offset 450) and left alignment. setHeaderLayout
                // later assigns new layout params to every non-switch cell, which replaces this
                // width.
                if ("Material".equalsIgnoreCase(string)) {
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(
                            getColumnWidth(450), UIUtils.getConvertDpToPx(
                            CurrentActivity(), 40));
                    tv.setLayoutParams(lp);
                    tv.setGravity(android.view.Gravity.CENTER_VERTICAL
                            | android.view.Gravity.LEFT);
                    tv.setPadding(10, 0, 0, 0);
                }
                if ("Vp".equalsIgnoreCase(string)) {
                    tv.setLayoutParams(new TableRow.LayoutParams(
                            getColumnWidth(450, true), UIUtils
                            .getConvertDpToPx(CurrentActivity(), 40)));
                    tv.setGravity(android.view.Gravity.CENTER_VERTICAL
                            | android.view.Gravity.RIGHT);
                    tv.setPadding(0, 0, 10, 0);
                }

            }
            // The switch is added last, so setHeaderLayout sizes it as the trailing cell.
            if (isShowHistory()) {
                SwitchButton myswitch = UIUtils.addSwitchButtonToList(_header,
                        CurrentActivity(), "", "", UIUtils
                                .getConvertDpToPx(CurrentActivity(), 50), 1, true);
                myswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                    }

                });
                showOrHideSwitch(myswitch);
            }

            // Applies equal widths across the row's cells and the grid row styling.
            setHeaderLayout(_header);
        }
        return _header;
    }

    /**
     * Hides the switch for a trip number above zero or equal to −1. Otherwise the switch is shown
     * only when that row's parent has at least one active reading. With no layouts, the visibility
     * is left unchanged.
     */
    private void showOrHideSwitch(SwitchButton cb) {
        // Only the first layout decides the switch visibility
        for (MoistureReadingreportLayout layout : Layouts()) {
            if (layout.ReadingRow().Trip() > 0) {
                cb.setVisibility(View.GONE);
            } else
                if (layout.ReadingRow().Trip() == -1) {
                    cb.setVisibility(View.GONE);
                } else
                    if (getRowCount(layout.ReadingRow()) > 0) {
                        cb.setVisibility(View.VISIBLE);
                    } else {
                        cb.setVisibility(View.GONE);
                    }
            break;
        }
    }

    /**
     * Quotes a value for inline SQL with Android's escaping, which wraps it in single quotes and
     * doubles any embedded quotes. A null value becomes the quoted text null.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Counts active readings that share this reading's parent id. A NULL ACTIVE counts as active,
     * as does '1' or any casing of 'true'. Any error is swallowed and leaves the count at 0, and
     * the cursor is always closed.
     */
    private int getRowCount(MoistureReading mr) {
        int count = 0;
        String parentId = mr._parentId;
        Cursor c = null;
        try {
            String sql = "SELECT COUNT(UNIQUEID) FROM MOISTUREREADING "
                    + "WHERE PARENTID="
                    + sqlLiteral(parentId)
                    + " AND(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql);
            if (c.moveToNext()) {
                count = c.getInt(0);
            }
        } catch (Throwable e) {

        } finally {
            GenericDAO.closeCursor(c);
        }
        return count;
    }

    /**
     * Reuses one ImageView across calls and re-applies its icon and click handler each time.
     * DateHeader and DatePickerControl therefore refer to the same view.
     */
    private ImageView createTripControl() {
        if (_createTripControl == null) {
            _createTripControl = new ImageView(CurrentActivity());
        }
        _createTripControl.setImageResource(R.drawable.addmr);
        _createTripControl.setOnClickListener(Button_OnClick);
        return _createTripControl;
    }

    /**
     * One cell is built per stored reading date, formatted as day-month-year and sized from half
     * the control width minus 40 over 4 columns. The add-trip icon is appended after the date
     * cells.
     */
    public TableRow DateHeader() {
        if (_dateHeader == null) {
            String[] headerItem = GenericDAO
                    .getReadingdates();
            _dateHeader = new TableRow(CurrentActivity());
            _dateHeader.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            _dateHeader.setGravity(Gravity.CENTER_VERTICAL);
            for (String string : headerItem) {

                UIUtils.addHeaderTextItem(_dateHeader, CurrentActivity(),
                        DateUtil.fomatToDayMonthYear(string),
                        (ControlWidth() / 2) - 40, 4).setTextColor(Color.BLACK);
            }
            // Tapping this icon opens the date picker through Button_OnClick.
            _dateHeader.addView(createTripControl());
            _dateHeader.setBackgroundResource(R.color.losslistcolor);
        }
        return _dateHeader;
    }

    /**
     * Column count is 12 in portrait and 11 in landscape; a square screen falls in the 12 branch.
     * The five header cells are then sized from half the control width split five ways.
     */
    public TableRow ReadingsHeader1() {
        setTotalColumns(12);
        if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
            setTotalColumns(11);
        }
        if (_rHeader == null) {
            String[] headerItem = {"Room", "Material", "Surface", "%/Point",
                    "Goal"};
            _rHeader = new TableRow(CurrentActivity());
            UIUtils.setTableRowLayout(_rHeader);
            for (String string : headerItem) {
                UIUtils.addHeaderTextItem(_rHeader, CurrentActivity(), string,
                        ControlWidth() / 2, 5);
            }
            setHeaderLayout(_rHeader);
        }
        return _rHeader;
    }


    /**
     * Returns replaceString when the screen is not wider than tall, and disString otherwise.
     */
    protected String getReplaceString(String disString, String replaceString) {
        return (MetricsControl().widthPixels <= MetricsControl().heightPixels) ? replaceString
                : disString;
    }

    /**
     * Gives every non-switch child an equal share of half the control width. For example, a
     * control width of 1000 with 6 children gives each child 500/6 = 83 px and 40 dp of height.
     * The switch counts toward the divisor but gets a fixed 50×30 dp box aligned right.
     */
    void setHeaderLayout(TableRow tr) {
        int count = tr.getChildCount();
        int width = ((ControlWidth() / 2));
        for (int i = 0; i < count; i++) {
            View v = tr.getChildAt(i);
            switch (i) {
                default: {
                    if (!(v instanceof SwitchButton)) {
                        v.setLayoutParams(new TableRow.LayoutParams(
                                getWidthVal(width, 0, count), UIUtils
                                .getConvertDpToPx(CurrentActivity(), 40)));
                    } else {
                        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                                UIUtils.getConvertDpToPx(CurrentActivity(),
                                        50), UIUtils.getConvertDpToPx(
                                CurrentActivity(), 30));
                        lp.setMargins(5, 0, 5, 0);
                        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        v.setLayoutParams(lp);
                    }
                    break;
                }
            }
        }
        // Runs after the per-cell params are set, so the row-level layout is applied on top of the
        // sized cells.
        UIUtils.setGridTableRowLayout(tr, CurrentActivity(), ControlWidth());
    }


    /**
     * Same as populateLayouts, but it also empties the point-reading layouts first. Each reading
     * gets a new layout, which is then sized to the current control width.
     */
    public void populateMoistureReadingsLayout() {
        PointReadingLayouts().clear();
        Layouts().clear();
        MoistureReadingreportLayout prevLayout = null;
        for (MoistureReading reading : Readings()) {

            prevLayout = addLayout(reading, prevLayout);
            prevLayout.resetLayout(ControlWidth());
        }
    }

    /**
     * The first layout is added with no previous layout, so it skips keyboard registration inside
     * addLayout; registerKeyboard() covers every layout afterwards.
     */
    public void populateLayouts() {
        Layouts().clear();
        MoistureReadingreportLayout prevLayout = null;
        for (MoistureReading reading : Readings()) {
            prevLayout = addLayout(reading, prevLayout);
            prevLayout.resetLayout(ControlWidth());
        }
    }

    /**
     * Looks up the point with the flag "1" and returns true only when its removed value is "1" or
     * "true" in any case. A point that is not found counts as not removed.
     */
    private boolean isTagRemoved(String pointId) {
        boolean removed = false;
        MoistureMappingPoints mp = GenericDAO.getMoisturePoint(pointId, "1");
        if (mp == null) {
            removed = false;
        } else if ("1".equalsIgnoreCase(mp.get_removed())
                || "TRUE".equalsIgnoreCase(mp.get_removed())) {
            removed = true;
        }
        return removed;
    }

    private boolean isMoistureGoalAttained(String pointId) {
        boolean isGoalMeet = false;
        return isGoalMeet;
    }

    /**
     * Binds the shared numeric keyboard to every current layout, creating the keyboard if needed.
     */
    public void registerKeyboard() {
        for (MoistureReadingreportLayout layout : Layouts()) {
            layout.registerKeyboard(Keyboard());
        }
    }

    /**
     * Reloads Readings() with every active reading of one mapping point and then rebuilds the
     * layouts, including the point-reading list. Errors are printed, and the layouts are still
     * rebuilt from whatever rows were read.
     */
    public void showPointReadings(String pointId) {
        setTotalColumns(11);

        Readings().clear();

        // TYPE is taken from the first letter of the area name: for example "Wall 2" gives 1,
        // "Floor" gives 2 and anything else gives 3. Rows are ordered by that type and then by
        // name. Only rows whose reading, point and area are all active are returned.
        String sql1 = "SELECT CASE WHEN UPPER(FO.NAME) LIKE 'W%' THEN '1' ELSE "
                + "CASE WHEN  UPPER(FO.NAME) LIKE 'F%' THEN '2' ELSE '3' END "
                + "END AS 'TYPE',"
                + "FO.NAME,MPT.CONTENTNAME,MPT.MATERIALUNIT ,MR.READING,MR.EMC,MR.TIMESTAMP,MR.TEMP,MR.VAP_PRESS,FO.NAME || '(' || MPT.POINT_TX  || ')'  AS POINT,MR.UNIQUEID,"
                + "MPT.HEIGHT_TX,MPT.PARENTTYPE,IFNULL(MR.PARENTID,'') "
                + "AS MRPARENTID,mr.creation_dt  "
                + "FROM FLOOROBJECT FO "
                + "inner JOIN MOISTUREREADING MR ON MPT.UNIQUEID = MR.PARENTID "
                + "INNER JOIN MOISTUREMAPPINGPOINTS  MPT   ON  MPT.PARENTID = FO.UNIQUEID "
                + "WHERE UPPER(FO.TYPE)='MOISTUREAREA' AND "
                + "MPT.UNIQUEID="
                + sqlLiteral(pointId)
                + " AND (IFNULL(MR.ACTIVE,'1')='1' OR UPPER(MR.ACTIVE)='TRUE') AND "
                + "(IFNULL(MPT.ACTIVE,'1')='1' OR UPPER(MPT.ACTIVE)='TRUE') AND "
                + "(IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') ORDER BY TYPE,NAME";
        Cursor c = null;
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql1);
            // TYPE is always '1', '2' or '3', so the parseInt below receives a digit.
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    MoistureReading moistureReading = new MoistureReading();
                    moistureReading.setMoistureAreaType(Integer.parseInt(c
                            .getString(0)));
                    moistureReading.setMoistureAreaName(c.getString(1));
                    moistureReading.setContentName(c.getString(2));
                    moistureReading.setUnit(c.getString(3));
                    moistureReading.setReading(c.getDouble(4));
                    moistureReading.setEMC(c.getDouble(5));
                    moistureReading.setTimeStamp(c.getString(6));
                    moistureReading.setTemp(c.getString(7));
                    moistureReading.setVp(c.getString(8));
                    moistureReading.setPointTx(c.getString(9));
                    moistureReading.setId(c.getString(10));
                    moistureReading.setHeightTx(c.getString(11));
                    moistureReading.setParentType(c.getString(12));
                    moistureReading.setMoisturePointId(c.getString(13));
                    moistureReading.setCreationDate(c.getString(14));
                    moistureReading.setToGo(moistureReading);
                    Readings().add(moistureReading);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
            // Runs in finally, so the layout list is rebuilt even when the query fails.
            populateMoistureReadingsLayout();

        }
    }

    /**
     * Loads one mapping point together with at most its newest active reading, using 9 columns.
     * Missing reading values default to 0 through IFNULL.
     */
    public void populatePointReading(String pointId) {
        setTotalColumns(9);
        Readings().clear();

        // SLNo ranks each reading within its point as 1 plus the number of readings that have a
        // later creation date or a later timestamp. The newest reading scores 1 and is the only
        // one joined. For example, readings created at 9:00, 10:00 and 11:00 get ranks 3, 2 and 1.
        String sql1 = "SELECT FO.UniqueId MoistureAreaId,"
                + "IFNULL(MMP.UniqueId, '') MoisturePointId,"
                + "FO.Name MoistureAreaName,"
                + "IFNULL(MMP.Point_Tx, '0') Point,"
                + "IFNULL(MMP.ContentId, 0) "
                + " ContentId,"
                + "IFNULL(MMP.ContentName, '') ContentName,"
                + "IFNULL(MMP.MaterialUnit, '') MaterialUnit,"
                + "IFNULL(MR.Reading, 0) Reading,IFNULL(MR.EMC, 0) EMC,IFNULL(MR.Temp, 0) Temp,IFNULL(MMP.HEIGHT,0) Height,"
                + "IFNULL(MMP.HEIGHT_TX,0) Height_Tx,IFNULL(MR.VAP_PRESS,0) VP "
                + "FROM FLOOROBJECT FO "
                + "LEFT JOIN MOISTUREMAPPINGPOINTS MMP "
                + "ON FO.UNIQUEID = MMP.ParentId AND (IFNULL(MMP.ACTIVE, '1') ='1' OR UPPER(MMP.ACTIVE)='TRUE') "
                + "LEFT JOIN (SELECT (Select Count(*) + 1 From MOISTUREREADING MRT "
                + "Where MRT.ParentId = MR.ParentId And (MRT.[CREATION_DT] > MR.[CREATION_DT] "
                + "Or MRT.[Timestamp] > MR.[Timestamp]) ) SLNo,PARENTID,READING,EMC,IFNULL(TEMP, 0) "
                + "TEMP,MR.VAP_PRESS FROM MOISTUREREADING MR WHERE (IFNULL(ACTIVE, '1') = '1' OR UPPER(ACTIVE)='TRUE') ) MR ON MMP.UNIQUEID = MR.PARENTID AND MR.SlNo = 1 "
                + "WHERE MMP.UniqueId = " + sqlLiteral(pointId)
                + " AND upper(FO.[TYPE]) = 'MOISTUREAREA' "
                + "AND (IFNULL(FO.ACTIVE,'1') = '1' OR UPPER(FO.ACTIVE)='TRUE') "
                + "ORDER BY FO.NAME, IFNULL(MMP.Point_Tx, '1')";
        Cursor c = null;
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql1);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    MoistureReading moistureReading = new MoistureReading();
                    moistureReading.setMoistureAreaId(c.getString(0));
                    moistureReading.setMoisturePointId(c.getString(1));
                    moistureReading.setMoistureAreaName(c.getString(2));
                    moistureReading.setPointTx(c.getString(3));
                    // Column 4 (ContentId) is selected but not read, so the content name comes
                    // from column 5.
                    moistureReading.setContentName(c.getString(5));
                    moistureReading.setUnit(c.getString(6));
                    moistureReading.setReading(c.getDouble(7));
                    moistureReading.setEMC(c.getDouble(8));
                    moistureReading.setTemp(c.getString(9));
                    moistureReading.setHeight(c.getString(10));
                    moistureReading.setHeightTx(c.getString(11));
                    moistureReading.setVp(c.getString(12));
                    Readings().add(moistureReading);
                    if (moistureReading.IsValid()) {
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
            populateLayouts();

        }
    }

    /**
     * Ensures READING_DATE has one row per day of the current loss's reading span, with at least
     * four rows. The span start and day count come from readingDateQueryCommand().
     */
    public void populateDates1() {
        Date currentDate;
        int x;
        String _fDay = "";
        int _days = 0;

        Cursor c = null;
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(readingDateQueryCommand());
            if (c.moveToNext()) {
                _fDay = c.getString(0);
                c.getString(1);
                _days = c.getInt(2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
        }
        // With no readings yet, four dates starting from today are created.
        if (StringUtil.isEmpty(_fDay)) {
            currentDate = DateUtil.getCurrentDateObject();
            for (x = 0; x < 4; x++) {
                createDates(currentDate, x);
            }
        } else {
            // When the span is shorter than four days, four dates from the first reading day are
            // still created. For example, _days = 2 gives 4 dates and _days = 6 gives 6 dates.
            if (_days >= 4) {
                for (int i = 0; i < _days; i++) {
                    createDates(DateUtil.convertToDate(_fDay), i);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    createDates(DateUtil.convertToDate(_fDay), i);
                }
            }
        }
    }

    /**
     * count is the offset handed to DateUtil.getDate, and the caption is DAY followed by count+1,
     * so offset 0 is captioned DAY1. A row is inserted only when the date is not already stored
     * for the current LOSSID.
     */
    private void createDates(Date currentDate, int count) {
        String nextDate = DateUtil.getDate(currentDate, count);
        String formatDate = DateUtil.formatToYmdDate(DateUtil
                .convertToDate(nextDate));
        if (!dateExists(formatDate)) {
            String sql = "INSERT OR REPLACE INTO READING_DATE('MIN_TS','MAX_TS','CAPTION','PROJECTID') VALUES (%s,%s,%s,%s)";
            GenericDAO.insertSqlQuery(String.format(sql, sqlLiteral(nextDate),
                    sqlLiteral(nextDate), sqlLiteral("DAY" + (count + 1)),
                    sqlLiteral(Utils.getKeyValue("LOSSID"))));
        }
    }

    /**
     * Compares on SQLite's Date() of MIN_TS, so any time part in the stored value is ignored.
     * Errors are swallowed and report the date as not existing.
     */
    private boolean dateExists(String value) {
        boolean exists = false;
        String sql = "SELECT COUNT(MIN_TS) FROM READING_DATE WHERE Date(MIN_TS) = "
                + sqlLiteral(value) + " AND PROJECTID=" + sqlLiteral(Utils.getKeyValue("LOSSID"));
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().executeSQL(sql);
            // COUNT returns a single row, so only the first row is read.
            while (c.moveToNext()) {
                if (c.getInt(0) > 0) {
                    exists = true;
                }
                break;
            }
        } catch (Throwable t) {

        } finally {
            GenericDAO.closeCursor(c);
        }
        return exists;
    }

    /**
     * Stores the trip number and area id, then reloads Readings() with the active readings for the
     * whole current loss, linked through area and level to the LOSSID key value. The layouts are
     * rebuilt afterwards.
     */
    public void populate(String areaId, int trip) {
        Cursor c = null;
        MoistureReading mr = null;
        String sql1;
        _trip = trip;
        setTotalColumns(9);
        Readings().clear();
        setAreaId(areaId);

        // GROUP BY MPT.PARENTID returns one row per moisture area. Rows are ordered by name, then
        // by numeric point number (CAST to INTEGER, so "10" sorts after "9"), type and timestamp.
        sql1 = "SELECT CASE WHEN UPPER(FO.NAME) LIKE 'W%' THEN '1' "
                + "ELSE CASE WHEN UPPER(FO.NAME) LIKE 'F%' THEN '2' "
                + "ELSE '3' END END AS TYPE,FO.NAME,MPT.CONTENTNAME,MPT.MATERIALUNIT,MR.READING,MR.EMC,MR.TIMESTAMP,MR.[TEMP],"
                + "MR.VAP_PRESS,FO.NAME || '(' || MPT.POINT_TX || ')' AS POINT,MR.UNIQUEID,MPT.HEIGHT_TX,"
                + "MPT.PARENTTYPE,IFNULL(MR.PARENTID, '') AS MRPARENTID,mr.creation_dt,mr.trip,DR.AREA_NM "
                + "FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID "
                + "INNER JOIN DRY_LEVEL DL ON DR.PARENT_ID_TX = DL.GUID_TX "
                + "INNER JOIN MOISTUREREADING MR ON MPT.UNIQUEID = MR.PARENTID "
                + "INNER JOIN MOISTUREMAPPINGPOINTS MPT ON MPT.PARENTID = FO.UNIQUEID "
                + "WHERE UPPER(FO.TYPE) = 'MOISTUREAREA' AND (IFNULL(MR.ACTIVE, '1') = '1' OR "
                + "UPPER(MR.ACTIVE) = 'TRUE') AND (IFNULL(MPT.ACTIVE, '1') = '1' OR UPPER(MPT.ACTIVE) = "
                + "'TRUE') AND (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') "
                + "AND DL.PARENT_ID_TX = "
                + sqlLiteral(Utils.getKeyValue("LOSSID"))
                + " "
                + "GROUP BY MPT.PARENTID "
                + "ORDER BY NAME,CAST (MPT.POINT_TX AS INTEGER),TYPE,MR.TIMESTAMP";

        try {
            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql1);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mr = new MoistureReading();
                    // Column 0 is one of '1', '2' or '3' from the CASE expression, so this parse
                    // receives a digit.
                    mr._foType = Integer.parseInt(c.getString(0));
                    mr._foName = c.getString(1);
                    mr._contentName = c.getString(2);
                    mr._mUnit = c.getString(3);
                    mr._reading = c.getDouble(4);
                    mr._emc = c.getDouble(5);
                    mr.setTimeStamp(c.getString(6));
                    mr.setTemp(c.getString(7));
                    mr.setVp(c.getString(8));
                    mr._pointNm = c.getString(9);
                    mr._uniqueId = c.getString(10);
                    mr.setHeightTx(c.getString(11));
                    mr._parentType = c.getString(12);
                    mr._parentId = c.getString(13);
                    mr._creation_dt = c.getString(14);
                    mr._trip = c.getInt(15);
                    mr.setAreaName(c.getString(16));
                    Readings().add(mr);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // As in the other loaders, closing the cursor and rebuilding the layouts happen even
            // when the query or parsing throws.
            GenericDAO.closeCursor(c);
            populateLayouts();
        }
    }

    public String Message() {
        return _message;
    }

    public void setMessage(String value) {
        _message = value;
    }

    /**
     * Shows whatever was last set through setMessage as an alert toast.
     */
    void showMessage() {
        Utils.showMessage(CurrentActivity(), Message(), R.drawable.toastalert);
    }

    /**
     * Saves nothing unless every newly added point validates. After that check passes, every
     * layout is saved.
     */
    public void save() {
        if (validatePoints()) {
            for (MoistureReadingreportLayout layout : Layouts()) {
                layout.save();
            }

        }
    }

    /**
     * Validates and saves only the layouts whose surface checkbox is checked. Returns true when at
     * least one layout saved, and only then creates trips for the current LOSSID. A failed
     * validation returns false before anything is saved.
     */
    public boolean save(String timestamp) {
        if (validate()) {
            boolean saved = false;
            for (MoistureReadingreportLayout layout : Layouts()) {
                if (layout.SurfaceControl().isChecked())
                    if (layout.save(timestamp)) {
                        saved = true;
                    }
            }
            if (saved) {
                TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
            }
            return saved;
        }
        return false;
    }

    /**
     * Only layouts marked as new points are checked, and the first failure stops the loop. With no
     * layouts the result is true.
     */
    public boolean validatePoints() {
        for (MoistureReadingreportLayout layout : Layouts()) {

            if (layout.isNewPoint()) {

                if (!layout.validatePointReading()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Unchecked layouts are skipped, so they can hold invalid input without blocking a save.
     */
    public boolean validate() {
        for (MoistureReadingreportLayout layout : Layouts()) {
            if (layout.SurfaceControl().isChecked()) {
                if (!layout.validate()) {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * The new layout is always appended to the end of Layouts(). prevLayout only decides whether
     * the keyboard is bound right away.
     */
    MoistureReadingreportLayout addLayout(MoistureReading reading, MoistureReadingreportLayout prevLayout) {
        MoistureReadingreportLayout layout = new MoistureReadingreportLayout(
                CurrentActivity(), reading, MoistureContents(), Materials(),
                ControlWidth() / 2, this);
        Layouts().add(layout);
        // Keyboard binding errors are printed and ignored, so the layout is still returned.
        if (prevLayout != null) {
            try {
                layout.registerKeyboard(Keyboard());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return layout;
    }

    /**
     * Returns the index of the first layout whose reading tag equals the trimmed, upper-cased
     * type. Otherwise it returns the last index, which is −1 when there are no layouts.
     */
    int getPrevLayoutIndex1(String type) {
        String s = type.trim().toUpperCase();
        int count = Layouts().size();
        for (int i = 0; i < count; i++) {
            if (s.equals(Layouts().get(i).ReadingRow().Tag())) {
                return i;
            }
        }
        return count - 1;
    }

    /**
     * Walks the container's children and steps through Layouts() in order, advancing only when a
     * child is the row of the current layout and that layout's tag does not match. Every child is
     * cast to TableRow, so the container must hold only TableRows.
     */
    int getPrevLayoutIndex(String type, LinearLayout container) {
        String s = type.trim().toUpperCase();
        int count = container.getChildCount();
        // Once j reaches the last layout index, the last child index is returned. With one or zero
        // layouts this happens before any child is checked.
        for (int i = 0, j = 0; i < count; i++) {
            if (j >= Layouts().size() - 1) {
                return count - 1;
            }
            if ((TableRow) container.getChildAt(i) == Layouts().get(j).Row()) {
                if (s.equals(Layouts().get(j).ReadingRow().Tag())) {
                    return i;
                } else {
                    j++;
                }
            }
        }
        return count - 1;
    }


    MoistureReadingreportLayout getLayoutByIndex(int index) {
        if (index >= 0 && index < Layouts().size()) {
            return Layouts().get(index);
        }
        return null;
    }

    /**
     * Returns a copy of the first reading whose tag matches the trimmed, upper-cased type, so the
     * new row does not share the stored reading object. Returns null when nothing matches.
     */
    MoistureReading getNextMoistureReading(String type) {
        String s = type.trim().toUpperCase();
        for (MoistureReading item : Readings()) {
            if (s.equals(item.Tag())) {
                return item.copy();
            }
        }
        return null;
    }

    /**
     * Returns null when no reading has the requested tag.
     */
    public MoistureReadingreportLayout addLayout(String type, LinearLayout container) {
        MoistureReading moistureReading = getNextMoistureReading(type);
        if (moistureReading != null) {
            return addLayout(moistureReading,
                    getLayoutByIndex(getPrevLayoutIndex(type, container)));
        }
        return null;
    }


    /**
     * The reading row goes to parentLayout when one is given, while the point-reading row always
     * goes to readingLayoutContainer, which must be non-null when reading is set.
     */
    public MoistureReadingreportLayout addLayout(
            LinearLayout parentLayout, LinearLayout readingLayoutContainer, MoistureReading reading) {
        if (reading != null) {
            MoistureReadingreportLayout layout = addLayout(reading, null);
            if (parentLayout != null && layout != null) {
                parentLayout.addView(layout.Row());
            }
            readingLayoutContainer.addView(layout.PointReadingRow());
        }
        return null;
    }


    /**
     * Inserts the new row just after the matching row in the container, or at the end when that
     * position is past the last child. The index is worked out again after the new layout has
     * joined Layouts().
     */
    public MoistureReadingreportLayout addLayout(LinearLayout parentLayout, String type) {
        MoistureReadingreportLayout layout = addLayout(type, parentLayout);
        if (parentLayout != null && layout != null) {
            int index = getPrevLayoutIndex(type, parentLayout) + 1;
            if (index < parentLayout.getChildCount()) {
                parentLayout.addView(layout.Row(), index);
            } else {
                parentLayout.addView(layout.Row());
            }
            layout.SurfaceControl().setTextColor(
                    CurrentActivity().getResources().getColor(
                            R.color.customlistcolor));
            // Rows created during a trip get the holo check drawable on their surface checkbox.
            if (Trip() > 0) {
                layout.SurfaceControl()
                        .setButtonDrawable(
                                R.drawable.apptheme_btn_check_holo_light);
            }
            setNextFocusIds();
            layout.resetLayout(ControlWidth());
            layout.setIsInitialized(true);
        }
        return layout;
    }

    /**
     * Replaces the container's contents with the row of each point-reading layout, in list order.
     */
    public void showReadingsLayout(LinearLayout parentLayout) {
        parentLayout.removeAllViews();
        for (MPointsReadingsLayout layout : PointReadingLayouts()) {
            parentLayout.addView(layout.Row());
        }
    }

    /**
     * Adds a title row before the first layout and again whenever the point text changes from the
     * previous layout's. This relies on the history list being grouped by point text: for example,
     * points A, A, B give titles before the first A and before B. The container's record list is
     * rebuilt to match.
     */
    public void showReadingsHistoryLayout(MoisturetureReadingLayout layoutContainer, LinearLayout parentLayout, boolean isRemoveLayout) {
        if (isRemoveLayout) {
            parentLayout.removeAllViews();
        }

        String surfaceNm = "";
        layoutContainer.PointsRecordsList().clear();

        for (MPointsShowReadingsLayout layout : PointReadingHistoryLayouts()) {

            // surfaceNm starts as empty text, so the first layout gets a title unless its own
            // point text is also empty.
            if (!surfaceNm.equals(layout.ReadingRow().PointText())) {
                parentLayout.addView(layout.TitleRow());
            }
            surfaceNm = layout.ReadingRow().PointText();
            parentLayout.addView(layout.Row());
            parentLayout.setBackgroundResource(R.drawable.table_row_bg);
            layoutContainer.PointsRecordsList().add(layout);
        }

    }

    public void loadDateReadingsLayouts(LinearLayout parentLayout) {
        parentLayout.removeAllViews();
    }

    /**
     * Remembers parentLayout and clears both containers. Each layout's reading row then goes into
     * parentLayout and its point-reading row into pointReadingLayout, and the layout is marked
     * initialized.
     */
    public void loadLayouts(LinearLayout parentLayout,
                            LinearLayout pointReadingLayout, boolean addChild) {
        _parentLayout = parentLayout;
        parentLayout.removeAllViews();
        pointReadingLayout.removeAllViews();
        for (MoistureReadingreportLayout layout : Layouts()) {
            // Runs once per layout, so the point-reading list is empty after the loop whenever any
            // layout exists.
            PointReadingLayouts().clear();
            parentLayout.addView(layout.Row());
            pointReadingLayout.addView(layout.PointReadingRow());
            pointReadingLayout.setBackgroundResource(R.drawable.table_row_bg);
            if (addChild) {
                addInnerLayoutSurfaceReadings(parentLayout, layout);
            }
            layout.setIsInitialized(true);
        }

    }

    private void addInnerLayoutSurfaceReadings(LinearLayout parentLayout, MoistureReadingreportLayout layout) {
    }

    /**
     * Lets each layout set the next-focus ids of its own controls, in list order.
     */
    void setNextFocusIds() {
        MoistureReadingreportLayout prevLayout = null;
        for (MoistureReadingreportLayout layout : Layouts()) {
            layout.setNextFocusIds();
            if (prevLayout != null) {
                prevLayout = layout;
            }
        }
    }

    MoisturetureReadingLayout CopiedItem() {
        return _copiedItem;
    }

    /**
     * Stores the copied row. When it is non-null, its paste control is hidden and its copy icon is
     * tinted with the list colour.
     */
    public void setCopyItem(MoisturetureReadingLayout value) {
        _copiedItem = value;
        for (MoistureReadingreportLayout layout : Layouts()) {
        }
        if (CopiedItem() != null) {
            CopiedItem().PasteReadingControl().setVisibility(View.GONE);
            UIUtils.setImageColor(CurrentActivity(), CopiedItem()
                            .CopyReadingControl().getDrawable(),
                    CurrentActivity().getResources().getColor(
                            R.color.customlistcolor));
        }
    }

    /**
     * Parses the given value and keeps it formatted as 24-hour time. getTime returns null until
     * this has been called.
     */
    public void setTime(String value) {
        Date dt1 = DateUtil.convertToDate(value);
        _readingTime = DateUtil.formatTo24Hours(dt1);
    }

    public String getTime() {
        return _readingTime;
    }

    int Trip() {
        return _trip;
    }

    private String readingDateQueryCommand() {
        // Returns one row holding the first timestamp, the last timestamp and the day count,
        // covering only readings whose level, area, point and reading are all active. The count is
        // the rounded Julian-day difference plus 1; for example, 10:00 on day 1 to 08:00 on day 4
        // gives round(2.92) + 1 = 4.
        String sql = "SELECT  MIN(MR.TIMESTAMP) AS FIRSTDATE ,"
                + " MAX(MR.TIMESTAMP) AS LASTDATE,"
                + " ROUND(JULIANDAY(MAX(MR.TIMESTAMP)) - JULIANDAY(MIN(MR.TIMESTAMP)))+1 AS NODAYS"
                + " FROM MoistureMappingPoints MPT"
                + " INNER JOIN MOISTUREREADING MR ON MR.PARENTID = MPT.UNIQUEID"
                + " INNER JOIN FLOOROBJECT FO ON FO.UNIQUEID = MPT.PARENTID"
                + " INNER JOIN DRY_AREA DA ON DA.GUID_TX = FO.PARENTID"
                + " INNER JOIN DRY_LEVEL DL ON DL.GUID_TX = DA.PARENT_ID_TX"
                + " WHERE DL.PARENT_ID_TX=" + sqlLiteral(Utils.getKeyValue("LOSSID"))
                + " AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE')"
                + " AND (IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE')"
                + " AND (IFNULL(MPT.ACTIVE,'1')='1' OR UPPER(MPT.ACTIVE)='TRUE')"
                + " AND (IFNULL(MR.ACTIVE,'1')='1' OR UPPER(MR.ACTIVE)='TRUE')";
        return sql;
    }

    /**
     * Created once and tied to the shared add-trip icon, so later calls return the same picker.
     */
    DateTimeControl DatePickerControl() {
        if (_datePickerControl == null) {
            _datePickerControl = new DateTimeControl(CurrentActivity(),
                    createTripControl());
        }
        return _datePickerControl;
    }

}
