/*
 * Builds and runs one row of a class-determination grid for a single DryArea surface, such as a
 * floor, a ceiling, or a wall above or below two feet, plus a header row captioned with the
 * surface name. Each row holds a checkbox with the surface label, an editable affected-square-feet
 * box, the read-only actual square feet, and a percent spinner. Editing the box or the spinner
 * recomputes the other through the TextWatcher and spinner listeners, and isTouched stops the two
 * from feeding each other without end. An affected-feet edit that changes the value also sums the
 * affected feet of every layout the parent lists and moves the parent's total-percent spinner.
 * save writes the row's figures to DRY_AREA and then to FLOOROBJECTWALLS.
 */
package com.fenrotix.mitigation.beans;

import android.content.ContentValues;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.HashMap;

public class ClassActivityDeterMinLayoutFrag {
    /**
     * Spinner items. selectedPercentage parses the chosen item as an integer, so every item after
     * position 0 must be an integer string.
     */
    private String[] Percents;
    private Fragment _currentActivity;

    private ClassActivityDeterminContainerFrag _parent;

    public boolean isBelow2ft() {
        return _isBelow2ft;
    }

    /**
     * When true, this row uses the lower-wall figures (lowerWallSqft, affLowerWallSqft and the
     * LOWER_WALL columns) instead of the main surface figures. Only the second constructor sets
     * it.
     */
    private boolean _isBelow2ft = false;

    private DryArea _readingRow;

    private boolean _isEven;

    /**
     * Starts as half the width given to the constructor, and resetLayout later replaces it with
     * the full width passed there. All cell widths are derived from it.
     */
    private int ControlWidth;

    private TableRow _tableRowData;

    private TableRow _tableHeaderRowData;

    private TextView _headerCaption;

    private CheckBox _foNameControl;

    NumericTextBox _affSqftControl;

    private TextView _actSqftControl;

    Spinner _percentControl;

    public ClassActivityDeterMinLayoutFrag(Fragment currentFrag,
                                           DryArea area, String[] percentArr, int controlWidth,
                                           ClassActivityDeterminContainerFrag parent, boolean isEven, float widthP, float heightP) {
        this._parent = parent;
        _isEven = isEven;
        setCurrentActivity(currentFrag);
        setAreaReadingRow(area);
        Percents = percentArr;
        // For example, a controlWidth of 800 gives 400 here, so getLayoutParams makes each of the
        // four cells 100 wide.
        ControlWidth = controlWidth / 2;
        // Starts false, so programmatic spinner selections made while the row is built do not
        // rewrite the affected feet.
        isTouched = false;
    }

    public ClassActivityDeterMinLayoutFrag(Fragment currentFrag,
                                           DryArea area, String[] percentArr, int controlWidth,
                                           ClassActivityDeterminContainerFrag parent, boolean isEven,
                                           boolean below2ft, float widthP, float heightP) {
        // Delegates first so the shared setup runs, and only then records which wall band this row
        // covers.
        this(currentFrag, area, percentArr, controlWidth, parent, isEven,
                widthP, heightP);
        _isBelow2ft = below2ft;
    }

    public TableRow headerRow() {
        if (_tableHeaderRowData == null) {
            // The row is stored before headerCaptionControl runs. That method calls headerRow() to
            // find its parent, and without the stored row the two would recurse without end.
            _tableHeaderRowData = new TableRow(this.CurrentActivity()
                    .getActivity() );
            _tableHeaderRowData.setGravity(Gravity.CENTER_VERTICAL);
            headerCaptionControl();
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ControlWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            _tableHeaderRowData.setLayoutParams(p);
        }
        return _tableHeaderRowData;
    }

    public TableRow Row() {
        if (_tableRowData == null) {
            // The row is stored before the cell builders run, because each of them calls Row() to
            // find its parent. Cells are added in the order checkbox, affected box, actual feet,
            // spinner, and MaterialControl relies on the checkbox already existing.
            _tableRowData = new TableRow(this.CurrentActivity().getActivity() );
            _tableRowData.setGravity(Gravity.CENTER_VERTICAL);
            FoNameControl();
            AffSqftControl();
            ActSqftControl();
            MaterialControl();

            if (_isEven) {
                _tableRowData
                        .setBackgroundResource(R.drawable.gridrepeater0);
            } else {
                _tableRowData
                        .setBackgroundResource(R.drawable.grid_repeater);
            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ControlWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            _tableRowData.setLayoutParams(p);
        }
        return _tableRowData;
    }

    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams p = new TableRow.LayoutParams(ControlWidth / 4,
                TableRow.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        return p;
    }

    TextView headerCaptionControl() {
        if (_headerCaption == null) {
            // The header uses the raw surface name, not the Above/Below label that foName()
            // returns.
            String header = ReadingRow().foName().toString() + " AREA";
            _headerCaption = UIUtils.addHeaderTitle(CurrentActivity(),
                    headerRow(), header, ControlWidth, 1);
            _headerCaption.setTextSize(14);
            _headerCaption.setGravity(Gravity.CENTER_VERTICAL
                    | Gravity.LEFT);
        }
        return _headerCaption;
    }

    private String foName() {
        String foName = null;
        // Wall rows are labelled by band instead of by name. The test is an upper-cased substring
        // match on WALL, so any name containing it counts as a wall.
        if (ReadingRow().foName().toUpperCase().contains("WALL")) {
            if (isBelow2ft()) {
                foName = "Below 2'";
            } else {
                foName = "Above 2'";
            }
        } else {
            foName = ReadingRow().foName();
        }
        return foName;
    }

    CheckBox FoNameControl() {
        if (_foNameControl == null) {
            _foNameControl = UIUtils.addCheckBoxToList(Row(),
                    CurrentActivity(), foName(), "", ControlWidth, 4, false);
            _foNameControl.setGravity(Gravity.CENTER_VERTICAL);
            _foNameControl.setLayoutParams(getLayoutParams());
        }
        return _foNameControl;
    }

    private String getActualSqft(){
        if(!isBelow2ft()){
           return ReadingRow().foSqft();
        }else{
            return ReadingRow().lowerWallSqft();
        }
    }

    TextView ActSqftControl() {
        if (_actSqftControl == null) {
            _actSqftControl = UIUtils.addGridViewTextItem(Row(),
                    CurrentActivity(), getActualSqft(),
                    ControlWidth, 5, false);
            _actSqftControl.setGravity(Gravity.CENTER);
            _actSqftControl.setLayoutParams(getLayoutParams());
        }
        return _actSqftControl;
    }

    String affFoSqft() {
        if (!isBelow2ft()) {
            return ReadingRow().affFoSqft();
        } else {
            return ReadingRow().affLowerWallSqft();
        }
    }

    /**
     * Caps the starting value shown at the actual square feet: a stored 120 against an actual 100
     * displays 100. A non-numeric string on either side throws here.
     */
    private String getAffFoSqft(String affFoSqft) {
        if (Float.parseFloat(affFoSqft) > Float
                .parseFloat(getActualSqft())) {
            return getActualSqft();
        } else {
            return affFoSqft;
        }
    }

    NumericTextBox AffSqftControl() {
        if (_affSqftControl == null) {
            _affSqftControl = UIUtils.addNumericTextBoxValueToList(Row(),
                    CurrentActivity(),
                    getAffFoSqft(affFoSqft()), "", ControlWidth, 5, false,
                    false, true);
            _affSqftControl.setLayoutParams(getLayoutParams());
            // The listener is attached only once, when the box is created.
            _affSqftControl.addTextChangedListener(TextChange);
        }

        // The filter is rebuilt on every call, with bounds 0 and the surface's actual feet, or the
        // lower-wall feet for the below-2ft row.
        InputFilterMinMax filter = new InputFilterMinMax(0,
                Float.parseFloat(ReadingRow().foSqft()));

        if (isBelow2ft()) {
            filter = new InputFilterMinMax(0, Float.parseFloat(ReadingRow()
                    .lowerWallSqft()));
        }

        _affSqftControl.setFilters(new InputFilter[]{filter});
        return _affSqftControl;
    }

    /**
     * Turns an affected value into a whole percent of the actual feet shown in the row. For
     * example, 25 of 200 is 12.5, which Math.round turns into 13.
     */
    private int getCalculatePercent(String s) {
        int difference = 0;
        float floatD;
        float oldValInPer;
        float mainNumber;
        floatD = Float.parseFloat(s);
        mainNumber = Float.parseFloat(ActSqftControl().getText()
                .toString());
        oldValInPer = (floatD / mainNumber) * 100f;
        try {
            difference = Math.round(oldValInPer);
        } catch (Throwable e) {
        }
        return difference;
    }

    /**
     * Adds up the affected feet of every layout the parent lists, skipping blank or unparsable
     * boxes, and takes that sum as a percent of the parent's total feet, capped at 100. For
     * example, 150 of 300 gives 50, which selects position 50 in the parent's total spinner. It
     * then calls setRecommendedClass(false) on the parent.
     */
    protected void calculateTotalPercent() {
        float squareFeetSum = (float) 0;
        for (ClassActivityDeterMinLayoutFrag dryArea : Parent().Layouts()) {
            try {
                if (!StringUtil.isEmpty(dryArea.AffSqftControl().getText()
                        .toString())) {
                    squareFeetSum += Float.parseFloat(dryArea
                            .AffSqftControl().getText().toString());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        float sqFtVal = 0f;
        float resultVal = 0f;
        float percentCalValue = 0f;
        // A parent total of 0 yields 100 when any feet are entered, since infinity is capped. It
        // yields 0 when none are, since NaN fails the cap test and Math.round maps NaN to 0.
        sqFtVal = squareFeetSum / Float.parseFloat(Parent().getTotalSqft());
        percentCalValue = sqFtVal * 100f;
        resultVal = percentCalValue > 100f ? 100f : percentCalValue;

        Parent().TotMaterialControl().setSelection(Math.round(resultVal));
        Parent().setRecommendedClass(false);
    }

    int getAffFoSqftPer() {
        if (!isBelow2ft()) {
            return ReadingRow().getAffFoSqftPer();
        } else {
            return ReadingRow().affLowerWallSqftPer();
        }
    }

    Spinner MaterialControl() {
        if (_percentControl == null) {
            _percentControl = UIUtils.addSpinnerToList(Row(),
                    CurrentActivity(), Percents, 0, ControlWidth, 5);
            _percentControl.setGravity(Gravity.CENTER);
            // The initial position comes from the stored percentage. The checkbox is ticked only
            // when the box has text and that position is above 0.
            _percentControl.setSelection(getAffFoSqftPer());
            // MaterialControl() returns the spinner just stored here, and _foNameControl is read
            // directly, so the checkbox must already exist, as Row() ensures.
            if (!StringUtil.isEmpty(AffSqftControl().getText().toString())
                    && MaterialControl().getSelectedItemPosition() > 0) {
                _foNameControl.setChecked(Boolean.TRUE);
            }
            _percentControl.setLayoutParams(getLayoutParams());
        }
        // Both listeners are reattached on every call, not only when the spinner is created.
        _percentControl.setOnItemSelectedListener(Spinner_OnSelected);
        _percentControl.setOnTouchListener(Spinner_OnTouch);
        return _percentControl;
    }

    /**
     * Holds the last non-empty affected value read just before an edit; it keeps its old value
     * when the box was empty. afterTextChanged compares against it to skip work when the number
     * did not change.
     */
    float oldVal = 0f;
    private TextWatcher TextChange = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            if (!(StringUtil.isEmpty(AffSqftControl().getText().toString()))) {
                oldVal = Float.parseFloat(AffSqftControl().getText()
                        .toString());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cleared first so that the setSelection calls below, which fire onItemSelected, are
            // not taken as a user choice and do not write back into this box.
            isTouched = false;
            if (!StringUtil.isEmpty(s.toString())) {
                FoNameControl().setChecked(true);
                float floatD = Float.parseFloat(s.toString());
                // Recomputes only when the number actually changed, so editing 50 to 50.0 does
                // nothing.
                if (oldVal != floatD) {
                    calculateTotalPercent();
                    MaterialControl().setSelection(
                            getCalculatePercent(s.toString()));
                }
            } else {
                // A cleared box unticks the row. The total is recomputed and the spinner reset to
                // 0 only if a nonzero old value existed.
                FoNameControl().setChecked(false);
                if (oldVal != 0) {
                    calculateTotalPercent();
                    MaterialControl().setSelection(0);
                }
            }
        }
    };

    private AdapterView.OnItemSelectedListener Spinner_OnSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position,
                                   long id) {
            // only user-driven selections update the square footage
            if (isTouched) {
                changeAreaSqftTx(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    boolean isTouched = false;
    /**
     * Any touch marks the next selection as user-driven. Returning false leaves the event to the
     * spinner, so it still opens.
     */
    private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            isTouched = true;
            return false;
        }
    };

    /**
     * Writes the affected feet for a chosen percent. Position 0 writes 0; any other position
     * writes actual × percent / 100, so 25 of an actual 200 gives 50, formatted by
     * Utils.getDecimalFormat. The setText fires the TextWatcher, which recomputes the total and
     * reselects the spinner with isTouched cleared. A parse or format failure is printed and
     * leaves the box unchanged.
     */
    protected void changeAreaSqftTx(int position) {
        String newVal = "0.00";
        if (position == 0) {
            AffSqftControl().setText("0");
        } else {
            try {
                newVal = Utils.getDecimalFormat(_currentActivity.getActivity(),
                        (Float.parseFloat(getActualSqft())
                                * selectedPercentage() / 100f));
                AffSqftControl().setText("" + newVal);
                FoNameControl().setChecked(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private int selectedPercentage() {
        String str = MaterialControl().getSelectedItem().toString();
        return Integer.parseInt(str);
    }

    public DryArea ReadingRow() {
        return _readingRow;
    }

    public void setAreaReadingRow(DryArea areaReading) {
        _readingRow = areaReading;
    }

    ClassActivityDeterminContainerFrag Parent() {
        return _parent;
    }

    public Fragment CurrentActivity() {
        return _currentActivity;
    }

    public void setCurrentActivity(Fragment currentActivity) {
        this._currentActivity = currentActivity;
    }

    /**
     * Writes only rows whose affected box is non-blank. The return value tells the caller whether
     * anything was saved.
     */
    public boolean save() {
        if (HasReading()) {
            updateDryArea();
            return true;
        } else {
            return false;
        }
    }

    public boolean HasReading() {
        return (!StringUtil.isEmpty(AreaSqfeetTx().trim()));
    }

    private String AreaSqfeetTx() {
        return AffSqftControl().getText().toString();
    }

    /**
     * Returns the smaller of the entered value and the actual feet, so 120 against 100 gives 100.
     * A blank or unparsable entry gives 0.
     */
    private float AreaSqfeetInFloat() {
        if (!StringUtil.isEmpty(AreaSqfeetTx())) {
            try {
                if (Float.parseFloat(AreaSqfeetTx()) < Float
                        .parseFloat(getActualSqft())) {
                    return Float.parseFloat(AreaSqfeetTx());
                } else {
                    return Float.parseFloat(getActualSqft());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Maps an upper-cased surface name to its DRY_AREA square-feet column. Names containing WALL
     * pick the WALL or LOWERWALL entry by band; other names are looked up as given, so a name not
     * in the map gets null.
     */
    private String getFloorTypeColumnDc(String foName) {
        String columnName = null;
        if (foName.contains("WALL")) {
            if (!isBelow2ft()) {
                columnName = mapColDcData().get("WALL");
            } else {
                columnName = mapColDcData().get("LOWERWALL");
            }
        } else {
            columnName = mapColDcData().get(foName);
        }
        return columnName;
    }

    /**
     * Same lookup as getFloorTypeColumnDc, but returning the percent columns.
     */
    private String getFloorTypeColumnPer(String foName) {
        String columnName = null;
        if (foName.contains("WALL")) {
            if (!isBelow2ft()) {
                columnName = mapColPerData().get("WALL");
            } else {
                columnName = mapColPerData().get("LOWERWALL");
            }

        } else {
            columnName = mapColPerData().get(foName);
        }
        return columnName;
    }

    /**
     * Built on first use and kept for the life of this layout; the same holds for _mapPerColumn.
     */
    private HashMap<String, String> _mapDcColumn;

    private HashMap<String, String> mapColDcData() {
        if (_mapDcColumn == null) {
            _mapDcColumn = new HashMap<String, String>();
            fillMapDcValue(_mapDcColumn);
        }
        return _mapDcColumn;
    }

    private void fillMapDcValue(HashMap<String, String> _mapColumn) {
        _mapColumn.put("FLOOR", "FLOOR_AFF_SQFT_DC");
        _mapColumn.put("CEILING", "CEIL_AFF_SQFT_DC");
        _mapColumn.put("WALL", "WALL_AFF_SQFT_DC");
        _mapColumn.put("LOWERWALL", "LOWER_WALL_AFF_SQFT_DC");

    }

    private HashMap<String, String> _mapPerColumn;

    private HashMap<String, String> mapColPerData() {
        if (_mapPerColumn == null) {
            _mapPerColumn = new HashMap<String, String>();
            fillMapPerValue(_mapPerColumn);
        }
        return _mapPerColumn;
    }

    private void fillMapPerValue(HashMap<String, String> _mapColumn) {
        _mapColumn.put("FLOOR", "FLOOR_AFF_SQFT_PER");
        _mapColumn.put("CEILING", "CEIL_AFF_SQFT_PER");
        _mapColumn.put("WALL", "WALL_AFF_SQFT_PER");
        _mapColumn.put("LOWERWALL", "LOWER_WALL_AFF_SQFT_PER");

    }

    /**
     * Floor and ceiling always store the affected feet. Other surfaces store it only when
     * ReadingRow().isFoWallsExists() is false, and 0 otherwise.
     */
    private float getAreaInSqft(String foName) {
        float aff_sq_ft = 0;
        if (foName.equalsIgnoreCase("CEILING")
                || foName.equalsIgnoreCase("FLOOR")) {
            aff_sq_ft = AreaSqfeetInFloat();
        } else if (!ReadingRow().isFoWallsExists()) {
            aff_sq_ft = AreaSqfeetInFloat();
        }
        return aff_sq_ft;
    }

    /**
     * Returns the spinner's selected item text; the name argument plays no part in the result.
     */
    private String getAreaInPercent(String foName) {
        return MaterialControl().getSelectedItem().toString();
    }

    private void updateDryArea() {
        String foName = ReadingRow().foName().toUpperCase();
        ContentValues cVal = new ContentValues();
        cVal.put(getFloorTypeColumnDc(foName),
                getAreaInSqft(foName));
        cVal.put(getFloorTypeColumnPer(foName),
                getAreaInPercent(foName));

        // to update geometric data of dryarea
        if ("FLOOR".equalsIgnoreCase(foName)) {
            cVal.put("AREA_AFFECTED_SQ_FEET",
                    getAreaInSqft(foName));
            cVal.put("AFF_SQ_FT_PERCENT_DC",
                    getAreaInPercent(foName));

            // The feet and inch texts come from FloorPlanUtils. They are joined as feet, a single
            // quote, inches, then two single quotes.
            String feetVal = FloorPlanUtils.getFeet("" + getAreaInSqft(foName));
            String inchVal = FloorPlanUtils.getInches("" + getAreaInSqft(foName),
                    12);
            cVal.put("AREA_AFFECTED_SQ_FEET_TX", feetVal + "'"
                    + inchVal + "''");

        }

        try {
            // Updates the DRY_AREA row whose GUID_TX matches ReadingRow().Id(). A failure is only
            // printed, and the wall table is still updated next.
            DBInitializer.getDbHelper().updateRow2(
                    "DRY_AREA", cVal,
                    "GUID_TX=?",
                    ReadingRow().Id());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        saveFloorObjectWalls();
    }

    /**
     * Writes the affected feet and a rounded percent of the band's feet, capped at 100, so 30 of
     * 40 gives 75. The target is the FLOOROBJECTWALLS rows for ReadingRow().uniqueId() whose
     * ACTIVE is null, '1' or any case of TRUE. It runs after every DRY_AREA update whatever the
     * surface, and update failures are dropped silently.
     */
    private void saveFloorObjectWalls() {
        ContentValues cVal = new ContentValues();
        if (!isBelow2ft()) {
            cVal.put("WALL_AFF_SQFT_DC", AreaSqfeetInFloat());
            cVal.put("WALL_AFF_SQFT_PER", chkPercentage((Math.round((AreaSqfeetInFloat()/Float.parseFloat(ReadingRow().foSqft())) * 100f))));
        } else {
            cVal.put("LOWER_WALL_AFF_SQFT_DC ", AreaSqfeetInFloat());
            cVal.put("LOWER_WALL_AFF_SQFT_PER", chkPercentage((Math.round((AreaSqfeetInFloat()/Float.parseFloat(ReadingRow().lowerWallSqft())) * 100f))));
        }

        try {
            DBInitializer.getDbHelper().updateRow2("FLOOROBJECTWALLS", cVal, "UNIQUEID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", ReadingRow().uniqueId());
        } catch (Throwable e) {
        }
    }

    /**
     * A blank box sets an error on the box and fails. Otherwise the result comes from
     * Utils.isGivenValidAffectedInput, which checks the spinner.
     */
    public boolean validate() {
        if (HasReading()) {
            return Utils.isGivenValidAffectedInput(CurrentActivity().getActivity(), MaterialControl());
        } else {
            AffSqftControl().setError("Reading is required");
            return false;
        }
    }

    /**
     * Switches ControlWidth to the full width passed in, then resizes the row, each cell and the
     * header caption to match.
     */
    public void resetLayout(int width) {
        ControlWidth = width;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Row().setLayoutParams(p);
        setColumnLayout(FoNameControl(), 0);
        setColumnLayout(AffSqftControl(), 0);
        setColumnLayout(ActSqftControl(), 0);
        setColumnLayout(MaterialControl(), 0);
        LinearLayout.LayoutParams tbRow = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        headerRow().setLayoutParams(tbRow);
        TableRow.LayoutParams hdRow = new TableRow.LayoutParams(width,
                TableRow.LayoutParams.WRAP_CONTENT);
        headerCaptionControl().setLayoutParams(hdRow);
    }

    /**
     * Forces the parent's column count to 4. The checkbox gets its natural width and every other
     * cell an equal share, so a ControlWidth of 800 gives 200 per cell.
     */
    void setColumnLayout(View control, int width) {
        Parent().setTotalColumns(4);
        int new_width = ControlWidth / Parent().TotalColumns();
        TableRow.LayoutParams p;
        if (control == FoNameControl()) {
            p = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
        } else {
            p = new TableRow.LayoutParams(new_width,
                    TableRow.LayoutParams.WRAP_CONTENT);

        }
        p.gravity = Gravity.CENTER;
        control.setLayoutParams(p);
    }

    /**
     * Caps the value at 100 and applies no lower bound.
     */
    private int chkPercentage(int val) {
        int res = val;
        if (res > 100) {
            res = 100;
        }
        return res;

    }
}
