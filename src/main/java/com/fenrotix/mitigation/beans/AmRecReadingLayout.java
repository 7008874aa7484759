/*
 * Builds and drives one table row for a drying-area reading: a checkbox with the floor object
 * name, an editable affected amount, a read-only actual amount and a percent spinner. Row()
 * creates the controls in column order. Touching the spinner rewrites the affected amount from the
 * actual amount and the chosen percent. Typing an amount moves the spinner and recomputes the
 * container's air mover minimum and maximum from all sibling rows. The container dialog's
 * floor-wet checkbox switches the helpers between linear feet and square feet, and save() writes
 * the DRY_AREA row and, outside floor-wet mode, the matching FLOOROBJECTWALLS row.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.HashMap;

public class AmRecReadingLayout {
    private DryArea _readingRow;
    /**
     * Chooses between the two alternating row backgrounds in Row().
     */
    private boolean _isEven;

    public DryArea ReadingRow() {
        return _readingRow;
    }

    public void setAreaReadingRow(DryArea value) {
        _readingRow = value;
    }

    /**
     * Container that holds the sibling rows, the dialog with the floor-wet checkbox and the
     * min/max output fields used below.
     */
    AmRecReadingLayoutContainer Parent() {
        return _parent;
    }

    public Activity CurrentActivity() {
        return _currentActivity;
    }

    public void setCurrentActivity(Activity value) {
        _currentActivity = value;
    }

    private Activity _currentActivity;
    private AmRecReadingLayoutContainer _parent;

    /**
     * Only stores its arguments; no view exists until Row() or a control accessor is called, and
     * width is the full row width later split into four columns.
     */
    public AmRecReadingLayout(Activity activity, DryArea readingRow, String[] percents, int width, AmRecReadingLayoutContainer parent, boolean isEven) {
        _parent = parent;
        _isEven = isEven;
        setCurrentActivity(activity);
        setAreaReadingRow(readingRow);
        Percents = percents;
        ControlWidth = width;
        // This starts false, so the spinner's first selection event does not rewrite the affected
        // field from the selected percent.
        isTouched = false;
    }

    /**
     * Spinner item texts; selectedPercentage() parses the chosen item as an integer percent.
     */
    private String[] Percents;
    private int ControlWidth;
    private TableRow _tableRowData;

    public TableRow Row() {
        // Built once; the four control accessors each add their view to this row, so the order of
        // the calls below is the column order.
        if (_tableRowData == null) {
            _tableRowData = new TableRow(CurrentActivity());
            _tableRowData.setGravity(Gravity.CENTER_VERTICAL);
            FoNameControl();
            AffSqftControl();
            ActSqftControl();
            MaterialControl();
            if (_isEven)
                _tableRowData.setBackgroundResource(R.drawable.gridrepeater0);
            else
                _tableRowData.setBackgroundResource(R.drawable.grid_repeater);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _tableRowData.setLayoutParams(lp);
            _tableRowData.setGravity(Gravity.CENTER_VERTICAL);
        }
        return _tableRowData;
    }

    Spinner _percentControl;

    Spinner MaterialControl() {
        if (_percentControl == null) {
            _percentControl = UIUtils.addSpinnerToList(Row(), CurrentActivity(), Percents, 0, ControlWidth, 4);
            // The spinner takes a quarter of the row less 30 pixels, so a width of 800 gives 170,
            // with a 20 left and 5 right margin.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(ControlWidth / 4 - 30, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(20, 0, 5, 0);
            lp.gravity = Gravity.RIGHT;
            _percentControl.setLayoutParams(lp);
            _percentControl.setGravity(Gravity.CENTER);
            // The stored affected percent is used directly as the item position.
            _percentControl.setSelection(foObjectAffPercent());
        }
        // Listeners are reattached on every call, not only at creation.
        _percentControl.setOnItemSelectedListener(Spinner_OnSelected);
        _percentControl.setOnTouchListener(Spinner_OnTouch);
        return _percentControl;
    }

    NumericTextBox _affSqftControl;

    NumericTextBox AffSqftControl() {
        if (_affSqftControl == null) {
            // The box starts with the stored affected linear or square feet.
            _affSqftControl = UIUtils.addNumericTextBoxValueToList(Row(), CurrentActivity(), foObjectAffDimen(), "", ControlWidth, 4, false, false, true);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(ControlWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            _affSqftControl.addTextChangedListener(TextChange);
        }
        // Filters are rebuilt on each call, so the allowed range of 0 up to the actual amount
        // follows the current floor-wet state; an empty or non-numeric actual value makes
        // parseFloat throw here.
        if (Parent().dialog().floorWetControl().isChecked()) {
            InputFilterMinMax filter = new InputFilterMinMax(0, Float.parseFloat(ReadingRow().areaLinearFeet()));
            _affSqftControl.setFilters(new InputFilter[]{filter});
        } else {
            InputFilterMinMax filter = new InputFilterMinMax(0, Float.parseFloat(ReadingRow().foSqft()));
            _affSqftControl.setFilters(new InputFilter[]{filter});
        }
        return _affSqftControl;
    }

    /**
     * Set only by a real touch on the spinner and cleared at the start of every affected-text
     * change, so selections made in code do not rewrite the affected amount.
     */
    boolean isTouched = false;
    private OnTouchListener Spinner_OnTouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            isTouched = true;
            return false;
        }
    };
    private OnItemSelectedListener Spinner_OnSelected = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
            // Example: an actual amount of 120 and a touched choice of 25 set the affected box to
            // 30 through changeAreaSqftTx.
            if (isTouched)
                changeAreaSqftTx(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    /**
     * Affected value captured before each edit; it keeps its last number when the box is emptied,
     * because beforeTextChanged skips empty text.
     */
    float oldVal = 0;
    private TextWatcher TextChange = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (!StringUtil.isEmpty(AffSqftControl().getText().toString()))
                oldVal = Float.parseFloat(AffSqftControl().getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cleared first, so the setSelection calls below, which fire the spinner listener, do
            // not write back into this box.
            isTouched = false;

            // Proceeds only when the edited text hashes the same as the box's current text.
            if (s.hashCode() == AffSqftControl().getText().hashCode()) {
                if (!StringUtil.isEmpty(s.toString())) {
                    // A non-empty amount ticks the row's checkbox and, when the number changed,
                    // moves the spinner to the derived percent and recomputes the totals.
                    FoNameControl().setChecked(true);
                    float newVal = Float.parseFloat(s.toString());
                    if (oldVal != newVal) {
                        MaterialControl().setSelection(getCalculatePercent(s.toString()));
                        calculateAmMinMax();
                    }
                } else {
                    // Emptying the box unticks the row and resets the spinner to position 0,
                    // recomputing only if the previous value was non-zero.
                    FoNameControl().setChecked(false);
                    if (oldVal != 0) {
                        MaterialControl().setSelection(0);
                        calculateAmMinMax();
                    }
                }
            }
        }
    };

    /**
     * Truncates affected over actual as a percent, so 45 of 120 gives 37; the result is used as a
     * spinner position.
     */
    private int getCalculatePercent(String val) {
        int per = 0;
        float affVal = Float.parseFloat(val);
        float actVal = Float.parseFloat(ActSqftControl().getText().toString());
        per = (int) ((affVal / actVal) * 100);

        return per;
    }

    /**
     * Writes both recommendations into the container's output fields; a failure, such as a
     * non-numeric sibling amount, is printed and stops the remaining updates.
     */
    protected void calculateAmMinMax() {
        try {
            Parent().amRecMinInputFldControl().setText("" + getAmRecommendation(String.valueOf("AMIN")));
            Parent().amRecMaxInputFldControl().setText("" + getAmRecommendation(String.valueOf("AMAX")));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats empty, "0" and "0.0" as 0.0 without parsing; other text is parsed, and non-numeric
     * text throws.
     */
    private double returnDoubleVal(String val) {
        double d = 0.0;
        if (!StringUtil.isEmpty(val) && !"0".equalsIgnoreCase(val) && !"0.0".equalsIgnoreCase(val)) {
            d = Double.parseDouble(val);
        }
        return d;
    }

    public int getAmRecommendation(String paramCode) {
        double temp = 0.0;
        // A configured divisor read for the given code, used only in floor-wet mode.
        int paramVal = (int) GenericDAO.getAirMoverConfigurationValue("", paramCode);
        double affWallSqft = 0.0;
        double affFlrSqft = 0.0;
        double affCeilSqft = 0.0;
        if (!Parent().dialog().floorWetControl().isChecked()) {
            // Walks every sibling row in the container: a ceiling or floor row replaces the stored
            // value, and any other name counts as a wall and is added.
            for (AmRecReadingLayout layout : Parent().Layouts()) {
                if ("CEILING".equalsIgnoreCase(layout.ReadingRow().foName())) {
                    affCeilSqft = returnDoubleVal(layout.AffSqftControl().getText().toString());
                } else if ("FLOOR".equalsIgnoreCase(layout.ReadingRow().foName())) {
                    affFlrSqft = returnDoubleVal(layout.AffSqftControl().getText().toString());
                } else {
                    affWallSqft += returnDoubleVal(layout.AffSqftControl().getText().toString());
                }
            }
            // Up to 25 affected floor square feet returns 1, whatever the ceilings and walls hold.
            if (affFlrSqft <= 25) {
                return 1;
            }
            // Example with floor 140, ceiling 140 and walls 160: AMIN is 1 + ceil(2 + 2) = 5 and
            // AMAX is 1 + ceil(2.8 + 3) = 7, each plus the container's obsAmNumer().
            if (paramCode.equalsIgnoreCase("AMIN")) {
                temp = 1 + Math.ceil((affFlrSqft / 70) + ((affCeilSqft + affWallSqft) / 150)) + (Parent().obsAmNumer());
            } else {
                temp = 1 + Math.ceil((affFlrSqft / 50) + ((affCeilSqft + affWallSqft) / 100)) + (Parent().obsAmNumer());
            }
        } else {
            // Floor-wet mode uses only this row's linear feet, for example 45 feet with a divisor
            // of 10 gives ceil(4.5) = 5.
            if (!StringUtil.isEmpty(AffSqftControl().getText().toString())) {
                double affLnrFt = returnDoubleVal(AffSqftControl().getText().toString());
                temp = Math.ceil((affLnrFt / paramVal));
            }
        }
        // A zero result, as when the box is empty in floor-wet mode, is raised to 1.
        int i = (int) temp;
        if (i == 0)
            i = 1;
        return i;
    }

    /**
     * Position 0 sets "0"; any other position takes the actual amount times the item's percent
     * over 100, formatted by Utils.getDecimalFormat, and a parse failure is printed with the box
     * left as it was.
     */
    protected void changeAreaSqftTx(int pos) {
        if (pos == 0) {
            AffSqftControl().setText("0");
        } else {
            try {
                AffSqftControl().setText(Utils.getDecimalFormat(Parent().CurrentActivity(),
                        Float.parseFloat(foObjectActualDimen()) * selectedPercentage() / 100));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws if the selected item text is not an integer.
     */
    private int selectedPercentage() {
        return Integer.parseInt(MaterialControl().getSelectedItem().toString());
    }

    private String AreaSqfeetTx() {
        return AffSqftControl().getText().toString();
    }

    /**
     * Returns 0 for an empty or non-numeric box instead of throwing.
     */
    private float AreaSqfeetInFloat() {
        if (!StringUtil.isEmpty(AreaSqfeetTx())) {
            try {
                return Float.parseFloat(AreaSqfeetTx());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The three foObject helpers read linear-feet fields when the floor-wet box is checked and
     * square-feet fields otherwise.
     */
    private int foObjectAffPercent() {
        return Parent().dialog().floorWetControl().isChecked() ? ReadingRow().AffLnrPer() : ReadingRow().getAffFoSqftPer();
    }

    private String foObjectAffDimen() {
        return Parent().dialog().floorWetControl().isChecked() ? ReadingRow().AffLnrFeet() : ReadingRow().affFoSqft();
    }

    private String foObjectActualDimen() {
        return Parent().dialog().floorWetControl().isChecked() ? ReadingRow().areaLinearFeet() : ReadingRow().foSqft();
    }

    private TextView _actSqftControl;

    TextView ActSqftControl() {
        if (_actSqftControl == null) {
            // Read-only text with the actual linear or square feet that bounds and scales the
            // affected value.
            _actSqftControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(), foObjectActualDimen(), ControlWidth, 4, false);
            _actSqftControl.setGravity(Gravity.CENTER);
        }
        return _actSqftControl;
    }

    private CheckBox _foNameControl;

    CheckBox FoNameControl() {
        if (_foNameControl == null) {
            // Labeled with the floor object name; the text watcher ticks it whenever the affected
            // box holds a value.
            _foNameControl = UIUtils.addCheckBoxToList(Row(), CurrentActivity(), ReadingRow().foName(), "", ControlWidth, 4, false);
            _foNameControl.setGravity(Gravity.CENTER_VERTICAL);
        }
        return _foNameControl;
    }

    /**
     * Writes only when the affected box has text; true means the update was attempted, since
     * database errors are caught and printed inside updateDryArea.
     */
    public boolean save() {
        boolean saved = false;
        if (HasReading()) {
            updateDryArea();
            saved = true;
        }
        return saved;
    }

    private String getFloorTypeColumnDc(String key) {
        // Any key containing WALL maps to the wall column; a key absent from the map gives null.
        return key.contains("WALL") ? mapColDcData().get("WALL") : mapColDcData().get(key);
    }

    private String getFloorTypeColumnPer(String key) {
        return key.contains("WALL") ? mapColPerData().get("WALL") : mapColPerData().get(key);
    }

    private HashMap<String, String> _mapPerColumn;

    private HashMap<String, String> mapColPerData() {
        // Built once per row on first use.
        if (_mapPerColumn == null) {
            _mapPerColumn = new HashMap<String, String>();
            fillMapPerValue(_mapPerColumn);
        }
        return _mapPerColumn;
    }

    private void fillMapPerValue(HashMap<String, String> mapValue) {
        mapValue.put("FLOOR", "FLOOR_AFF_SQFT_PER");
        mapValue.put("CEILING", "CEIL_AFF_SQFT_PER");
        mapValue.put("WALL", "WALL_AFF_SQFT_PER");
    }

    private HashMap<String, String> _mapDcColumn;

    private HashMap<String, String> mapColDcData() {
        if (_mapDcColumn == null) {
            _mapDcColumn = new HashMap<String, String>();
            fillMapDcValue(_mapDcColumn);
        }
        return _mapDcColumn;
    }

    private void fillMapDcValue(HashMap<String, String> mapValue) {
        mapValue.put("FLOOR", "FLOOR_AFF_SQFT_DC");
        mapValue.put("CEILING", "CEIL_AFF_SQFT_DC");
        mapValue.put("WALL", "WALL_AFF_SQFT_DC");
    }

    private String getAreaInPercent(String foType) {
        // Ignores foType and returns the spinner's item text.
        return MaterialControl().getSelectedItem().toString();
    }

    /**
     * @param foType: FloorType
     * @return :Sqft of area.
     */
    private float getAreaInSqft(String foType) {
        // Ceiling and floor store the box value; other objects store it only when the reading row
        // reports no separate walls, and 0 otherwise.
        return (foType.equalsIgnoreCase("CEILING") || foType
                .equalsIgnoreCase("FLOOR")) ? AreaSqfeetInFloat()
                : (!ReadingRow().isFoWallsExists() ? AreaSqfeetInFloat() : 0);
    }

    private void updateDryArea() {
        String foType = ReadingRow().foName().toUpperCase(); // which floor object is active
        ContentValues cv = new ContentValues();
        // Outside floor-wet mode the object's own affected and percent columns are set, and a
        // floor also fills the area-wide square feet, percent and feet-inch text.
        if (!Parent().dialog().floorWetControl().isChecked()) {
            cv.put(getFloorTypeColumnDc(foType), getAreaInSqft(foType));
            cv.put(getFloorTypeColumnPer(foType), getAreaInPercent(foType));
            if ("FLOOR".equalsIgnoreCase(foType)) {
                cv.put("AREA_AFFECTED_SQ_FEET", getAreaInSqft(foType));
                cv.put("AFF_SQ_FT_PERCENT_DC", getAreaInPercent(foType));

                String ft = FloorPlanUtils.getFeet("" + getAreaInSqft(foType));
                String inch = FloorPlanUtils.getInches("" + getAreaInSqft(foType), 12);
                // The text form is feet, a single quote, inches and two single quotes, built from
                // the same square-feet value with 12 inches per foot.
                String ftIn = new StringBuilder(String.valueOf(ft)).append("'").append(inch).append("''").toString();

                cv.put("AREA_AFFECTED_SQ_FEET_TX", ftIn);
            }
        } else {
            // Floor-wet mode stores the raw box text and the spinner item as linear feet and
            // percent.
            cv.put("AREA_AFFECTED_LN_FEET", AffSqftControl().getText().toString());
            cv.put("AFF_LN_FT_PERCENT_DC", MaterialControl().getSelectedItem().toString());

            String ft = FloorPlanUtils.getFeet(AffSqftControl().getText().toString());
            String inch = FloorPlanUtils.getInches(AffSqftControl().getText().toString(), 12);
            String ftIn = new StringBuilder(String.valueOf(ft)).append("'").append(inch).append("''").toString();
            cv.put("AREA_AFFECTED_LN_FEET_TX", ftIn);
        }
        // Single quotes in the id are doubled before it is placed in the SQL literal.
        String where = "GUID_TX='" + String.valueOf(ReadingRow().Id()).replace("'", "''") + "'";
        try {
            // Update failures are printed and do not stop the walls update below.
            DBInitializer.getDbHelper().updateRow("DRY_AREA", cv,
                    where);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The walls table is updated after DRY_AREA on every save outside floor-wet mode.
        if (!Parent().dialog().floorWetControl().isChecked())
            saveFloorObjectWalls();
    }

    /**
     * Saves the affected sqft and percentage into the floor object walls table.
     */
    private void saveFloorObjectWalls() {
        // update wall.
        ContentValues cv = new ContentValues();
        cv.put("WALL_AFF_SQFT_DC", AreaSqfeetInFloat());
        // The percent is taken against square feet, for example 30 of 120 gives
        // 25.
        cv.put("WALL_AFF_SQFT_PER", ((int) ((AreaSqfeetInFloat() / Float
                .parseFloat(ReadingRow().foSqft())) * 100)));
        // Matches the wall row by UNIQUEID among rows whose ACTIVE is null, '1' or TRUE in any
        // case; update errors are dropped silently.
        String where = "UNIQUEID='" + String.valueOf(ReadingRow().uniqueId()).replace("'", "''")
                + "' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        try {
            DBInitializer.getDbHelper().updateRow("FLOOROBJECTWALLS",
                    cv, where);
        } catch (Throwable e) {
        }

    }

    public boolean HasReading() {
        // Whitespace-only text counts as no reading.
        return !StringUtil.isEmpty(AreaSqfeetTx().trim());
    }

    public boolean validate() {
        // Without a reading the box is marked with an error and false is returned; otherwise the
        // spinner check in Utils decides.
        boolean valid = false;
        if (HasReading()) {
            valid = Utils.isGivenValidAffectedInput(CurrentActivity(), MaterialControl());
        } else {
            AffSqftControl().setError("Reading is required");
        }
        return valid;
    }

    public void resetLayout(int controlWidth) {
        // Stores the new total width, then gives each of the four controls an equal share of it.
        ControlWidth = controlWidth;
        Row().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setColumnLayout(FoNameControl(), 0);
        setColumnLayout(AffSqftControl(), 0);
        setColumnLayout(ActSqftControl(), 0);
        setColumnLayout(MaterialControl(), 0);
    }

    /**
     * resizes the columns evenly based on the total width of all
     * columns available
     *
     * @param control
     * @param offset
     */
    void setColumnLayout(View control, int offset) {
        // Sets the container's column count to 4 on every call before dividing, so a width of 800
        // gives 200 per column.
        Parent().setTotalColumns(4);
        int width = ControlWidth / Parent().TotalColumns();
        TableRow.LayoutParams lp = new TableRow.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        control.setLayoutParams(lp);
    }

}
