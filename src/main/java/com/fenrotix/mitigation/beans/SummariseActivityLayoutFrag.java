/*
 * Builds a scrollable form for one dry area. The user enters affected floor, wall, ceiling and
 * linear-feet amounts and an obstacle count, each amount paired with a 0–100% spinner, and the
 * result is saved to the DRY_AREA table. Views are created lazily by accessor methods and cached
 * in fields, so the first call builds and wires a control and later calls return the same one.
 * Typing in a box recomputes its spinner, a touched spinner recomputes its box from the area
 * total, and both paths end in calculateTotalPercent, which sets the recommended class on the
 * parent container. save() writes every value, then refreshes air-mover recommendations, the class
 * factor, the tab icon and the hosting AreaDamageFragment's tree.
 */
package com.fenrotix.mitigation.beans;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.AreaDamageFragment;
import com.fenrotix.mitigation.FloorObjectDimension;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.NumericPopup;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Keeps no area data of its own beyond the view cache: totals come from the DryArea passed in, and
 * the recommended class is written into controls owned by the parent container.
 */
public class SummariseActivityLayoutFrag {
    // other.
    private Fragment _currentActivity;
    /**
     * Nine rows built once by rows(); the index decides the content in addView, for example 0 the
     * checkbox, 6 linear feet and 8 the total.
     */
    public TableRow[] _rows;
    /**
     * Pixel width that captions split; getLayoutParams(2) gives each caption half of it.
     */
    private int ControlWidth;
    // ui
    private TextView _totalCaptionControl;
    /**
     * Created in addSummariseInfo, so it stays null until that runs; updateDryArea reads it to
     * store FLOOR_WET_ONLY.
     */
    public CheckBox cbFlrWet = null;

    private TextView _affFlrAreaCaptionControl;
    NumericTextBox _affFlrSqftControl;
    Spinner _affFlrPerControl;
    private TextView _affCeilingAreaCaptionControl;
    NumericTextBox _affCeilingAreaSqftControl;
    Spinner _affCeilingPerControl;
    private TextView _affWAreab2feetCaptionControl;
    NumericTextBox _affWb2feetSqftControl;
    Spinner _affwallb2PerControl;
    private TextView _affWAreaa2feetCaptionControl;
    NumericTextBox _affWba2feetSqftControl;
    Spinner _affwalla2PerControl;
    private TextView _affWLnrFeetCaptionControl;
    NumericTextBox _affWLnrFeetControl;
    NumericTextBox _obstacleValControl;
    private TextView _obstacleCaptionControl;
    Spinner _affWalllnrPerControl;
    /**
     * One listener shared by every numeric box; it opens the numeric popup in place of the soft
     * keyboard.
     */
    EditTextTouchListener etListener;
    DryArea _dr;
    ClassActivityDeterminContainerFrag _parent;
    ArrayList<ClassActivityDeterMinLayoutFrag> _layouts;

    /**
     * Marks the fragment dirty and rewrites the matching amount box from the chosen percentage,
     * but only after a real touch has armed isTouched.
     */
    private AdapterView.OnItemSelectedListener Spinner_OnSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            if (isTouched) {
                // dirtyFlag.
                ((AreaDamageFragment) CurrentActivity()).setDirty(true);
                // parent is the spinner itself, matched by identity in changeAreaSqftTx to find
                // its box.
                changeAreaSqftTx(parent, pos);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // will be used to determine whether spinner click was valid . for
    // spinner.
    // onitemselection called it by default.we are not supposed to use on item
    // click;
    boolean isTouched = false;

    private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
        public boolean onTouch(final View view, MotionEvent theMotionEvent) {

            // Stays true until a box's afterTextChanged clears it, so a spinner change that
            // rewrites its box disarms itself before the resulting setSelection callback arrives.
            isTouched = true;

            // Returning false lets the spinner open its dropdown as usual.
            return false;
        }
    };

    private View.OnClickListener Image_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Stores collaborators only; no views exist until rows() or the control accessors run, and
     * those need currentActivity attached to an activity for getActivity().
     */
    public SummariseActivityLayoutFrag(Fragment currentActivity,
                                ArrayList<ClassActivityDeterMinLayoutFrag> sLayouts, int cWidth,
                                ClassActivityDeterminContainerFrag parent, DryArea dr) {
        this._parent = parent;
        this._layouts = sLayouts;
        setCurrentActivity(currentActivity);
        ControlWidth = cWidth;
        this._dr = dr;
        etListener = new EditTextTouchListener();
        isTouched = false;// reset.
    }

    /**
     * Source of every total and initial amount shown; several accessors read it on first build.
     */
    DryArea dryAreaInfo() {
        return this._dr;
    }

    ArrayList<ClassActivityDeterMinLayoutFrag> layouts() {
        return _layouts;
    }

    ClassActivityDeterminContainerFrag parent() {
        return _parent;
    }

    /**
     * The hosting fragment; listeners cast it to AreaDamageFragment to set the dirty flag.
     */
    public Fragment CurrentActivity() {
        return _currentActivity;
    }

    public void setCurrentActivity(Fragment currentActivity) {
        this._currentActivity = currentActivity;
    }

    /**
     * Rows are 45 dp high and cached; a later call returns the same row objects with whatever
     * content earlier calls added.
     */
    public TableRow[] rows() {
        // any design change is to be done here.than any where .
        if (_rows == null || _rows.length == 0) {
            _rows = new TableRow[9];
            for (int j = 0; j < _rows.length; j++) {
                // getActivity() supplies the context, so the fragment must be attached here.
                TableRow nrow = new TableRow(CurrentActivity().getActivity());
                nrow.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams rparam = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 45));
                rparam.gravity = Gravity.CENTER_VERTICAL;
                nrow.setLayoutParams(rparam);
                _rows[j] = nrow;
            }
        }
        return _rows;
    }

    /**
     * Builds the scroll view and wires the floor-wet checkbox. nonFloorRows must exist before the
     * row loop and floorRow is assigned inside it, so showHideFloorWetPanel can only run after the
     * loop.
     */
    public ScrollView addSummariseInfo() {

        ScrollView scr = new ScrollView(CurrentActivity().getActivity());
        scr.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0.75f));
        scr.setScrollbarFadingEnabled(false);
        LinearLayout container = new LinearLayout(CurrentActivity().getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        // The first call creates the nine empty rows that the steps below fill.
        TableRow tmpRows[] = rows(); // rows are created here.

        cbFlrWet = new CheckBox(CurrentActivity().getActivity());
        cbFlrWet.setText("Has the water migration primarily affected lower wall section and limited flooring (e.g. less than 2 feet of migration out into the room area");
        tmpRows[0].addView(cbFlrWet);

        TextView info = new TextView(CurrentActivity().getActivity());
        info.setText("(e.g. less than 2 feet of migration out into the room area");
        tmpRows[1].addView(info);
        // The hint row is hidden here and nothing in this class shows it again.
        tmpRows[1].setVisibility(View.GONE);

        scr.addView(container);
        container.addView(tmpRows[0]);
        container.addView(tmpRows[1]);

        nonFloorRows = new ArrayList<TableRow>();
        // Rows 2 to 8 go through addView; index 8 falls to the default branch and holds the total
        // caption.
        for (int i = 2; i < tmpRows.length; i++) {
            TableRow nRow = tmpRows[i];
            addView(nRow, i);
            container.addView(nRow);
        }


        // determine whether the floor wet only option to be visible.
        int containsFloorAffected = GenericDAO.getFloorWetOnly(dryAreaInfo().get_guid_tx());
        // Some amounts come back as numbers and some as strings; each string is parsed in its own
        // try, so one bad value only leaves that amount at 0.
        double floorAff = dryAreaInfo().getAffFloorSqft(), ceilAff = 0.00f,
                wallAFF = dryAreaInfo().getAffWallSqft(), wallb2Aff = 0.0f, wallLnFeefAff = 0.0f;

        // On failure the trace is printed and the amount stays at 0.
        try {
            ceilAff = Double.parseDouble(String.valueOf(dryAreaInfo().getAffCeilSqft()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            wallb2Aff = Double.parseDouble(dryAreaInfo().affLowerWallSqft());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            wallLnFeefAff = Double.parseDouble(dryAreaInfo().AffLnrFeet());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // auto check when only the lower wall is damaged.
        boolean onlyLowerWallDamage = GenericDAO.hasOnlyLowerWallDamage(floorAff, ceilAff, wallAFF, wallb2Aff, wallLnFeefAff, containsFloorAffected);
        showHideFloorWetPanel((onlyLowerWallDamage) ? 1 : 0);
        // The checked state is set before the listener is attached, so this first value does not
        // toggle the parent's recommendation panel.
        if (onlyLowerWallDamage) {
            cbFlrWet.setChecked(true);
        } else {
            cbFlrWet.setChecked(false);
        }

        cbFlrWet.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

                // Checked shows only the linear-feet row and hides the parent's recommendation
                // panel; unchecked reverses both.
                if (checked) {
                    showHideFloorWetPanel(1);
                    parent().showHideRecommendationPanel(View.GONE);
                } else {
                    parent().showHideRecommendationPanel(View.VISIBLE);
                    showHideFloorWetPanel(0);
                }
            }
        });

        return scr;
    }

    /**
     * Linear-feet row (index 6), visible only in floor-wet mode.
     */
    TableRow floorRow;
    /**
     * Rows 2, 4, 5 and 8 (floor, upper wall, ceiling and total), hidden in floor-wet mode.
     */
    ArrayList<TableRow> nonFloorRows;

    /**
     * Flag 1 means floor-wet mode and any other value normal mode. Rows 3 and 7 belong to neither
     * group, so this never changes them: the lower-wall row stays hidden and the obstacle row
     * stays visible.
     */
    private void showHideFloorWetPanel(int flag) {
        if (flag == 1) {
            floorRow.setVisibility(View.VISIBLE);
            for (TableRow row : nonFloorRows) {
                row.setVisibility(View.GONE);
            }
        } else {
            floorRow.setVisibility(View.GONE);
            for (TableRow row : nonFloorRows) {
                row.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills one row by index. Each accessor creates and wires its control on first use; the
     * spinner accessors read their box's text, so each box is created before its spinner.
     */
    private void addView(TableRow row, int index) {
        switch (index) {

            case 2:
                row.addView(affFlrAreaCaptionControl());
                row.addView(affFlrAreaSqftControl());
                row.addView(affFlrPerControl());
                nonFloorRows.add(row);
                break;

            case 3:
                row.addView(affWAreab2feetCaptionControl());
                row.addView(affWallAreab2feetSqftControl());
                row.addView(affWallb2PerControl());
                row.setVisibility(View.GONE);//by default hidden.
                break;
            case 4:
                row.addView(affWAreaa2feetCaptionControl());
                row.addView(affWba2feetSqftControl());
                row.addView(affWalla2PerControl());
                nonFloorRows.add(row);
                break;
            case 5:
                row.addView(affCeilingAreaCaptionControl());
                row.addView(affCeilingAreaSqftControl());
                row.addView(affCeilingPerControl());
                nonFloorRows.add(row);
                break;
            case 6:
                row.addView(affWLnrFeetCaptionControl());
                row.addView(affWLnrFeetControl());
                row.addView(affWalllnrPerControl());
                this.floorRow = row;
                break;
            case 7:
                row.addView(obstacleCaptionControl());
                row.addView(obstacleValControl());
                break;
            default:
                row.addView(totalCaptionControl());
                nonFloorRows.add(row);
                break;
        }
    }

    /**
     * Index equals percentage, so percent()[25] is "25%" and a spinner position can stand in for a
     * percentage.
     */
    String[] percent() {
        String[] percent = new String[101];
        percent[0] = "0%";
        for (int i = 1; i <= 100; i++) {
            percent[i] = String.valueOf(i) + "%";
        }
        return percent;
    }

    /**
     * A new adapter for each spinner, each backed by its own 101-entry array.
     */
    private ArrayAdapter<String> percentAdapter() {
        ArrayAdapter<String> adp = new ArrayAdapter<String>(CurrentActivity().getActivity(),
                R.layout.spinnerlayout, percent());
        adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        return adp;
    }

    /**
     * On first call the selection comes from the box's text against the floor total, for example
     * 60 of 240 sqft gives 25. isTouched is false at this point, so the selection callback does
     * not rewrite the box.
     */
    Spinner affFlrPerControl() {
        if (_affFlrPerControl == null) {
            _affFlrPerControl = new Spinner(CurrentActivity().getActivity());
            _affFlrPerControl.setAdapter(percentAdapter());
            _affFlrPerControl.setLayoutParams(getLayoutParams(1));
            _affFlrPerControl.setOnItemSelectedListener(Spinner_OnSelected);
            _affFlrPerControl.setOnTouchListener(Spinner_OnTouch);
            // set default value.
            _affFlrPerControl.setSelection(getCalculatePercent(
                    String.valueOf(dryAreaInfo().getfloorSqft()), affFlrAreaSqftControl()
                            .getText().toString()));
        }
        return _affFlrPerControl;
    }

    /**
     * Same pattern as the floor spinner, measured against the lower-wall total.
     */
    private Spinner affWallb2PerControl() {
        if (_affwallb2PerControl == null) {
            _affwallb2PerControl = new Spinner(CurrentActivity().getActivity());
            _affwallb2PerControl.setAdapter(percentAdapter());
            _affwallb2PerControl.setLayoutParams(getLayoutParams(1));
            _affwallb2PerControl.setOnItemSelectedListener(Spinner_OnSelected);
            _affwallb2PerControl.setOnTouchListener(Spinner_OnTouch);
            // set default value.
            _affwallb2PerControl.setSelection(getCalculatePercent(
                    String.valueOf(dryAreaInfo().lowerWallSqft()),
                    affWallAreab2feetSqftControl().getText().toString()));
        }
        return _affwallb2PerControl;
    }

    /**
     * Maps a spinner to its amount box by identity and recalculates that box. The accessors called
     * in each branch create the controls if they do not exist yet.
     */
    protected void changeAreaSqftTx(View pView, int pos) {
        if (pView == affFlrPerControl()) {
            changeAreaSqftTx(affFlrAreaSqftControl(), selectedPercentage(affFlrPerControl()), pos);
        } else if (pView == affWallb2PerControl()) {
            changeAreaSqftTx(affWallAreab2feetSqftControl(),
                    selectedPercentage(affWallb2PerControl()), pos);
        } else if (pView == affWalla2PerControl()) {
            changeAreaSqftTx(affWba2feetSqftControl(), selectedPercentage(affWalla2PerControl()),
                    pos);
        } else if (pView == affWalllnrPerControl()) {
            changeAreaSqftTx(affWLnrFeetControl(), selectedPercentage(affWalllnrPerControl()), pos);
        } else if (pView == affCeilingPerControl()) {
            changeAreaSqftTx(affCeilingAreaSqftControl(),
                    selectedPercentage(affCeilingPerControl()), pos);
        }

        // just to rewrite the total table.
        totalCaptionControl();
    }

    /**
     * Returns pos percent of the matching total, formatted by Utils.getDecimalFormat; for example
     * a ceiling of 180 sqft at pos 50 gives 90. A box not listed here yields an empty string.
     */
    private String getCalculatedValue(EditText pControl, int pos) {
        if (pControl == affFlrAreaSqftControl()) {
            return Utils
                    .getDecimalFormat(
                            parent().CurrentActivity().getActivity(),
                            Float.parseFloat(String.valueOf(dryAreaInfo().getfloorSqft())) * pos
                                    / 100);
        } else if (pControl == affWallAreab2feetSqftControl()) {
            return Utils.getDecimalFormat(
                    parent().CurrentActivity().getActivity(),
                    Float.parseFloat(String.valueOf(dryAreaInfo().lowerWallSqft())) * pos / 100);
        } else if (pControl == affWba2feetSqftControl()) {
            return Utils.getDecimalFormat(
                    parent().CurrentActivity().getActivity(),
                    Float.parseFloat(String.valueOf(dryAreaInfo().getWallSqft())) * pos / 100);
        } else if (pControl == affWLnrFeetControl()) {
            return Utils.getDecimalFormat(
                    parent().CurrentActivity().getActivity(),
                    Float.parseFloat(String.valueOf(dryAreaInfo().areaLinearFeet())) * pos / 100);
        } else if (pControl == affCeilingAreaSqftControl()) {
            return Utils.getDecimalFormat(
                    parent().CurrentActivity().getActivity(),
                    Float.parseFloat(String.valueOf(dryAreaInfo().getCeilSqft())) * pos / 100);
        }
        return "";
    }

    /**
     * Position 0 writes "0" directly. Otherwise pos is the parsed percentage, which equals the
     * position. Writing the text fires the box's watcher, which recomputes the spinner and clears
     * isTouched.
     */
    protected void changeAreaSqftTx(EditText pControl, int pos, int pItemPos) {
        if (pItemPos == 0) {
            pControl.setText("0");
        } else {

            try// can throw null ref exception.
            {
                // An exception anywhere in this block is printed and the box keeps its old text.
                String MyCal = getCalculatedValue(pControl, pos);
                // round to two decimals.
                try {
                    // If rounding cannot parse the formatted value, the formatted text is kept as
                    // is.
                    MyCal = Utils.round(Double.parseDouble(MyCal), 2);
                } catch (Exception e) {
                }

                pControl.setText(MyCal + "");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the trailing '%', so "25%" becomes "25".
     */
    private String getSelectedSpinnerPercentage(Spinner pControl) {
        String selValue = pControl.getSelectedItem().toString();
        return selValue.substring(0, selValue.length() - 1);
    }

    /**
     * Position 25 yields 25, because every item has the form number plus '%'.
     */
    private int selectedPercentage(Spinner pControl) {
        return Integer.parseInt(getSelectedSpinnerPercentage(pControl));
    }

    /**
     * Same pattern, measured against the upper-wall total.
     */
    private Spinner affWalla2PerControl() {
        if (_affwalla2PerControl == null) {
            _affwalla2PerControl = new Spinner(CurrentActivity().getActivity());
            _affwalla2PerControl.setAdapter(percentAdapter());
            _affwalla2PerControl.setLayoutParams(getLayoutParams(1));
            _affwalla2PerControl.setOnItemSelectedListener(Spinner_OnSelected);
            _affwalla2PerControl.setOnTouchListener(Spinner_OnTouch);
            // set default value.
            _affwalla2PerControl.setSelection(getCalculatePercent(
                    String.valueOf(dryAreaInfo().getWallSqft()),
                    affWba2feetSqftControl().getText().toString()));
        }
        return _affwalla2PerControl;
    }

    /**
     * Same pattern, measured against the area's linear feet; in floor-wet mode its position also
     * decides the class.
     */
    public Spinner affWalllnrPerControl() {
        if (_affWalllnrPerControl == null) {
            _affWalllnrPerControl = new Spinner(CurrentActivity().getActivity());
            _affWalllnrPerControl.setAdapter(percentAdapter());
            _affWalllnrPerControl.setLayoutParams(getLayoutParams(1));
            _affWalllnrPerControl.setOnItemSelectedListener(Spinner_OnSelected);
            _affWalllnrPerControl.setOnTouchListener(Spinner_OnTouch);
            // set default value.
            _affWalllnrPerControl.setSelection(getCalculatePercent(
                    String.valueOf(dryAreaInfo().areaLinearFeet()), affWLnrFeetControl().getText()
                            .toString()));
        }
        return _affWalllnrPerControl;
    }

    /**
     * Same pattern, measured against the ceiling total.
     */
    Spinner affCeilingPerControl() {
        if (_affCeilingPerControl == null) {
            _affCeilingPerControl = new Spinner(CurrentActivity().getActivity());
            _affCeilingPerControl.setAdapter(percentAdapter());
            _affCeilingPerControl.setLayoutParams(getLayoutParams(1));
            _affCeilingPerControl.setOnItemSelectedListener(Spinner_OnSelected);
            _affCeilingPerControl.setOnTouchListener(Spinner_OnTouch);
            // set default value.
            _affCeilingPerControl.setSelection(getCalculatePercent(
                    String.valueOf(dryAreaInfo().getCeilSqft()), affCeilingAreaSqftControl()
                            .getText().toString()));
        }
        return _affCeilingPerControl;
    }

    /**
     * Whole numbers only. Its watcher only marks the fragment dirty, because the percentage and
     * class code here never read the obstacle count. The text is set before the watcher is added,
     * so the initial value does not dirty the form.
     */
    NumericTextBox obstacleValControl() {
        if (_obstacleValControl == null) {
            _obstacleValControl = new NumericTextBox(CurrentActivity().getActivity());
            _obstacleValControl.setInputType(InputType.TYPE_CLASS_NUMBER);
            _obstacleValControl.setLayoutParams(getLayoutParams(4));
            if (dryAreaInfo() != null) {
                _obstacleValControl.setText(String.valueOf(dryAreaInfo().AreaObstNb()));
            }
            _obstacleValControl.setOnTouchListener(etListener);
            _obstacleValControl.setAllowDecimalValue(false);
            _obstacleValControl.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    // dirtyFlag.
                    ((AreaDamageFragment) CurrentActivity()).setDirty(true);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
        }
        return _obstacleValControl;
    }

    /**
     * The initial text is the stored affected ceiling rounded to two decimals, and the filter
     * bounds entries between 0 and the ceiling total.
     */
    NumericTextBox affCeilingAreaSqftControl() {
        if (_affCeilingAreaSqftControl == null) {
            _affCeilingAreaSqftControl = new NumericTextBox(CurrentActivity().getActivity());
            // init props...
            setEditTextProps(_affCeilingAreaSqftControl);
            // init props...
            _affCeilingAreaSqftControl.setLayoutParams(getLayoutParams(4));
            if (dryAreaInfo() != null) {
                _affCeilingAreaSqftControl.setText(Utils.round(Double.parseDouble(String
                        .valueOf(dryAreaInfo().getAffCeilSqft())), 2));
                InputFilterMinMax inputFilter = new InputFilterMinMax(0.0f,
                        Float.parseFloat(String.valueOf(dryAreaInfo().getCeilSqft())));
                _affCeilingAreaSqftControl.setFilters(new InputFilter[]{inputFilter});
            }
            _affCeilingAreaSqftControl.setOnTouchListener(etListener);
            _affCeilingAreaSqftControl.addTextChangedListener(new TextWatcher() {

                AreaDamageFragment fragment;

                // Runs on user edits and on setText from the spinner path. Clearing isTouched
                // first keeps the following setSelection from writing back into the box.
                public void afterTextChanged(Editable editable) {
                    isTouched = false;
                    fragment = ((AreaDamageFragment) CurrentActivity());
                    // dirtyFlag.
                    fragment.setDirty(true);

                    if (!StringUtil.isEmpty(editable.toString())) {
                        float ceilVal = Float.parseFloat(editable.toString());
                        affCeilingPerControl().setSelection(
                                getCalculatePercent(
                                        String.valueOf(dryAreaInfo()
                                                .getCeilSqft()), editable.toString()));
                        // Shared with the hosting fragment; only the floor and ceiling watchers
                        // publish their values this way.
                        fragment.ceilAff = ceilVal;
                    } else {
                        // An empty box selects 0%.
                        affCeilingPerControl().setSelection(0);
                    }
                    // Re-applies the recommended class. The returned percent is dropped here, and
                    // totalCaptionControl computes it again to refresh the caption.
                    calculateTotalPercent();

                    // just to rewrite the total table.
                    totalCaptionControl();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
        return _affCeilingAreaSqftControl;
    }

    /**
     * Unlike the area watchers, this one does not refresh the total caption, since linear feet are
     * not part of that sum. calculateTotalPercent still runs because in floor-wet mode the class
     * depends on this spinner's position.
     */
    NumericTextBox affWLnrFeetControl() {
        if (_affWLnrFeetControl == null) {
            _affWLnrFeetControl = new NumericTextBox(CurrentActivity().getActivity());
            // init props...
            setEditTextProps(_affWLnrFeetControl);
            // init props...
            _affWLnrFeetControl.setLayoutParams(getLayoutParams(4));
            if (dryAreaInfo() != null) {
                // The initial text is the stored value without rounding; the filter bounds entries
                // to 0 through the area's linear feet.
                _affWLnrFeetControl.setText(String.valueOf(dryAreaInfo().AffLnrFeet()));
                InputFilterMinMax inputFilter = new InputFilterMinMax(0.0f,
                        Float.parseFloat(String.valueOf(dryAreaInfo().areaLinearFeet())));
                _affWLnrFeetControl.setFilters(new InputFilter[]{inputFilter});
            }

            _affWLnrFeetControl.setOnTouchListener(etListener);
            _affWLnrFeetControl.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable editable) {
                    isTouched = false;
                    // dirtyFlag.
                    ((AreaDamageFragment) CurrentActivity()).setDirty(true);
                    if (!StringUtil.isEmpty(editable.toString())) {
                        float wnlnr = Float.parseFloat(editable.toString());
                        affWalllnrPerControl().setSelection(
                                getCalculatePercent(
                                        String.valueOf(dryAreaInfo()
                                                .areaLinearFeet()), editable.toString()));
                    } else {
                        affWalllnrPerControl().setSelection(0);
                    }
                    calculateTotalPercent();

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
        }
        return _affWLnrFeetControl;
    }

    NumericTextBox affWba2feetSqftControl() {
        if (_affWba2feetSqftControl == null) {
            _affWba2feetSqftControl = new NumericTextBox(CurrentActivity().getActivity());
            // init props...
            setEditTextProps(_affWba2feetSqftControl);
            // init props...
            _affWba2feetSqftControl.setLayoutParams(getLayoutParams(4));
            if (dryAreaInfo() != null) {
                // The initial text is the stored upper-wall amount clamped to the wall total by
                // getAffFoSqft.
                _affWba2feetSqftControl.setText(getAffFoSqft(
                        String.valueOf(dryAreaInfo().getAffWallSqft()),
                        String.valueOf(dryAreaInfo().getWallSqft())));
                InputFilterMinMax inputFilter = new InputFilterMinMax(0.0f, Float
                        .parseFloat(String.valueOf(dryAreaInfo().getWallSqft())));
                _affWba2feetSqftControl.setFilters(new InputFilter[]{inputFilter});
            }
            _affWba2feetSqftControl.setOnTouchListener(etListener);
            _affWba2feetSqftControl.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable editable) {
                    isTouched = false;
                    // dirtyFlag.
                    ((AreaDamageFragment) CurrentActivity()).setDirty(true);
                    if (!StringUtil.isEmpty(editable.toString())) {
                        float walla2 = Float.parseFloat(editable.toString());
                        affWalla2PerControl()
                                .setSelection(
                                        getCalculatePercent(String.valueOf(dryAreaInfo()
                                                .getWallSqft()), editable.toString()));
                    } else {
                        affWalla2PerControl().setSelection(0);
                    }
                    calculateTotalPercent();

                    // just to rewrite the total table.
                    totalCaptionControl();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
        return _affWba2feetSqftControl;
    }

    /**
     * Clamps an affected amount to its total and rounds it to two decimals. Empty gives "0", 320
     * against 300 gives the rounded 300, and 120 against 300 gives the rounded 120. Non-numeric
     * text throws.
     */
    private String getAffFoSqft(String pAffFlrSqft, String pfloorSqft) {
        if (StringUtil.isEmpty(pAffFlrSqft)) {
            return "0";
        }

        if (Float.parseFloat(pAffFlrSqft) > Float.parseFloat(pfloorSqft)) {
            return Utils.round(Double.parseDouble(pfloorSqft), 2);
        }
        return Utils.round(Double.parseDouble(pAffFlrSqft), 2);
    }

    NumericTextBox affWallAreab2feetSqftControl() {
        if (_affWb2feetSqftControl == null) {
            _affWb2feetSqftControl = new NumericTextBox(CurrentActivity().getActivity());
            // init props...
            setEditTextProps(_affWb2feetSqftControl);
            // init props...
            _affWb2feetSqftControl.setLayoutParams(getLayoutParams(4));
            if (dryAreaInfo() != null) {
                // The initial text is the stored lower-wall amount, clamped to the lower-wall
                // total.
                _affWb2feetSqftControl.setText(getAffFoSqft(dryAreaInfo().affLowerWallSqft(),
                        String.valueOf(dryAreaInfo().lowerWallSqft())));
                InputFilterMinMax inputFilter = new InputFilterMinMax(0.0f,
                        Float.parseFloat(String.valueOf(dryAreaInfo().lowerWallSqft())));
                _affWb2feetSqftControl.setFilters(new InputFilter[]{inputFilter});
            }
            _affWb2feetSqftControl.setOnTouchListener(etListener);
            _affWb2feetSqftControl.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable editable) {
                    isTouched = false;

                    // dirtyFlag.
                    ((AreaDamageFragment) CurrentActivity()).setDirty(true);

                    if (!StringUtil.isEmpty(editable.toString())) {
                        float wallb2 = Float.parseFloat(editable.toString());
                        affWallb2PerControl()
                                .setSelection(
                                        getCalculatePercent(String.valueOf(dryAreaInfo()
                                                .lowerWallSqft()), editable.toString()));
                    } else {
                        affWallb2PerControl().setSelection(0);
                    }
                    calculateTotalPercent();

                    // just to rewrite the total table.
                    totalCaptionControl();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
        return _affWb2feetSqftControl;
    }

    NumericTextBox affFlrAreaSqftControl() {
        if (_affFlrSqftControl == null) {
            _affFlrSqftControl = new NumericTextBox(CurrentActivity().getActivity());
            // init props...
            setEditTextProps(_affFlrSqftControl);
            // init props...
            _affFlrSqftControl.setLayoutParams(getLayoutParams(4));
            if (dryAreaInfo() != null) {
                // The initial text uses roundStringToDouble rather than round; the filter below
                // bounds it to 0 through the floor total.
                _affFlrSqftControl.setText(Utils.roundStringToDouble(
                        String.valueOf(dryAreaInfo().getAffFloorSqft()), 2));
                InputFilterMinMax inputFilter = new InputFilterMinMax(0.0f,
                        Float.parseFloat(String.valueOf(dryAreaInfo().getfloorSqft())));
                _affFlrSqftControl.setFilters(new InputFilter[]{inputFilter});
            }
            _affFlrSqftControl.setOnTouchListener(etListener);
            _affFlrSqftControl.addTextChangedListener(new TextWatcher() {
                AreaDamageFragment fragment;

                public void afterTextChanged(Editable editable) {
                    isTouched = false;
                    fragment = ((AreaDamageFragment) CurrentActivity());

                    // dirtyFlag.
                    fragment.setDirty(true);

                    if (!StringUtil.isEmpty(editable.toString())) {

                        float flrval = Float.parseFloat(editable.toString());

                        affFlrPerControl()
                                .setSelection(
                                        getCalculatePercent(String.valueOf(dryAreaInfo()
                                                .getfloorSqft()), editable.toString()
                                ));

                        // Published to the fragment in the same way as ceilAff.
                        fragment.flrAff = flrval;

                    } else {
                        // for blank val set it to 0;
                        affFlrPerControl().setSelection(0);
                    }
                    calculateTotalPercent();

                    // just to rewrite the total table.
                    totalCaptionControl();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

        }
        return _affFlrSqftControl;
    }

    /**
     * Positive decimal entry for the area boxes; the obstacle box uses whole-number entry instead.
     */
    private void setEditTextProps(NumericTextBox pControl) {

        pControl.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        pControl.setAllowDecimalValue(true);
        pControl.setAllowNegetiveValue(false);

    }

    /**
     * Rounds pAff as a share of pTotal to a whole percentage: 45 of 180 gives 25 and 1 of 3 gives
     * 33. An empty pAff counts as the whole total, giving 100. Results above 100 become 0, the
     * first spinner entry. Parsing happens before the try, so bad text throws to the caller.
     */
    private int getCalculatePercent(String pTotal, String pAff) {
        float fpTotal = Float.parseFloat(pTotal);
        float fpAff = Float.parseFloat((StringUtil.isEmpty(pAff) ? pTotal : pAff));
        int percentage = 0;
        try {
            double cipercentage = (fpAff / fpTotal) * 100;
            percentage = (int) Math.round(cipercentage);
            percentage = (percentage > 100) ? 0 : percentage;
        } catch (Throwable e) {
        }
        return percentage;
    }


    /**
     * Rebuilds the caption on every call. calculateTotalPercent also resets the recommended class,
     * so each caption refresh re-applies the class.
     */
    private TextView totalCaptionControl() {
        if (_totalCaptionControl == null) {
            _totalCaptionControl = new TextView(CurrentActivity().getActivity());
        }
        String caption;
        // ptotal comes from an int, so it is never empty and the caption ends with the number and
        // a % sign.
        String ptotal = String.valueOf(calculateTotalPercent());
        caption = (!StringUtil.isEmpty(ptotal) ? "<b>"
                + "<font color='blue'>Total % affected of all surface areas including floor,wall and ceiling.&nbsp;&nbsp;</font><font color='#FFAC33'><b>"
                + ptotal + "</b></font> %" : "<b>"
                + "<font color='blue'>Total % affected of all surface areas including floor,wall and ceiling.&nbsp;&nbsp;</font>")
                + "</b>";
        _totalCaptionControl.setText(Html.fromHtml(caption));
        _totalCaptionControl.setPadding(0, 0,
                UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 10), 0);
        return _totalCaptionControl;
    }

    private TextView obstacleCaptionControl() {
        if (_obstacleCaptionControl == null) {
            _obstacleCaptionControl = new TextView(CurrentActivity().getActivity());
            _obstacleCaptionControl.setText("# of obstacles (Wall inset or offset > 18 inch)");
            setTextStyle(_obstacleCaptionControl, false);
            _obstacleCaptionControl.setLayoutParams(getLayoutParams(2));

        }
        return _obstacleCaptionControl;
    }

    /**
     * The caption text is built once. The colour is re-applied on each call: black normally, gray
     * when the parent activity's floor-wet control is checked.
     */
    protected TextView affCeilingAreaCaptionControl() {
        if (_affCeilingAreaCaptionControl == null) {
            _affCeilingAreaCaptionControl = new TextView(CurrentActivity().getActivity());
            _affCeilingAreaCaptionControl
                    .setText(Html.fromHtml("Affected <font color='red'>ceiling area </font>(Total: "
                            + Utils.round(
                            Double.parseDouble(dryAreaInfo().getCeilSqft()), 2) + " sqft)"));
            setTextStyle(_affCeilingAreaCaptionControl, false);
            _affCeilingAreaCaptionControl.setLayoutParams(getLayoutParams(2));
        }
        _affCeilingAreaCaptionControl.setTextColor(Color.BLACK);

        if (parent().getActivity().floorWetControl().isChecked()) {
            _affCeilingAreaCaptionControl.setTextColor(Color.GRAY);
        }
        return _affCeilingAreaCaptionControl;
    }

    /**
     * Built once; the total is the area's linear feet, rounded to two decimals.
     */
    private TextView affWLnrFeetCaptionControl() {
        if (_affWLnrFeetCaptionControl == null) {
            _affWLnrFeetCaptionControl = new TextView(CurrentActivity().getActivity());
            _affWLnrFeetCaptionControl
                    .setText(Html.fromHtml("Affected wall <font color='red'>linear feet</font> (Total: "
                            + Utils.round(Double.parseDouble(dryAreaInfo().areaLinearFeet()), 2)
                            + " sqft)"));
            setTextStyle(_affWLnrFeetCaptionControl, true);
            _affWLnrFeetCaptionControl.setLayoutParams(getLayoutParams(2));
        }
        return _affWLnrFeetCaptionControl;
    }

    /**
     * Colour handling matches the ceiling caption: black normally, gray when the parent's
     * floor-wet control is checked.
     */
    protected TextView affWAreaa2feetCaptionControl() {
        if (_affWAreaa2feetCaptionControl == null) {
            _affWAreaa2feetCaptionControl = new TextView(CurrentActivity().getActivity());
            _affWAreaa2feetCaptionControl
                    .setText(Html.fromHtml("Affected "
                            + " <font color='red'>wall area above</font> 2 ft. (Total: "
                            + Utils.round(Double.parseDouble(dryAreaInfo().getWallSqft()), 2)
                            + " sqft)"));
            setTextStyle(_affWAreaa2feetCaptionControl, true);
            _affWAreaa2feetCaptionControl.setLayoutParams(getLayoutParams(2));
        }
        _affWAreaa2feetCaptionControl.setTextColor(Color.BLACK);

        if (parent().getActivity().floorWetControl().isChecked()) {
            _affWAreaa2feetCaptionControl.setTextColor(Color.GRAY);
        }
        return _affWAreaa2feetCaptionControl;
    }

    /**
     * The total is inserted exactly as lowerWallSqft returns it, without the rounding other
     * captions apply, and the style is set before the text.
     */
    private TextView affWAreab2feetCaptionControl() {
        if (_affWAreab2feetCaptionControl == null) {
            _affWAreab2feetCaptionControl = new TextView(CurrentActivity().getActivity());
            setTextStyle(_affWAreab2feetCaptionControl, true);
            _affWAreab2feetCaptionControl.setText(Html
                    .fromHtml("Affected wall area <font color='red'>below</font> 2 ft. (Total: "
                            + dryAreaInfo().lowerWallSqft() + " sqft)"));
            _affWAreab2feetCaptionControl.setLayoutParams(getLayoutParams(2));
        }
        return _affWAreab2feetCaptionControl;
    }

    /**
     * Built once with the floor total rounded to two decimals.
     */
    private TextView affFlrAreaCaptionControl() {
        if (_affFlrAreaCaptionControl == null) {
            _affFlrAreaCaptionControl = new TextView(CurrentActivity().getActivity());

            _affFlrAreaCaptionControl
                    .setText(Html.fromHtml("Affected <font color='red'>floor area </font>(Total: "
                            + Utils.round(dryAreaInfo().getfloorSqft(), 2) + " sqft)"));
            setTextStyle(_affFlrAreaCaptionControl, false);
            _affFlrAreaCaptionControl.setLayoutParams(getLayoutParams(2));
        }
        return _affFlrAreaCaptionControl;
    }

    /**
     * The text appearance is applied after the first typeface and can replace the colour, so the
     * brown colour is set after it. When keepAppearanceColor is true, the appearance colour stays. The
     * final typeface is bold serif.
     */
    private void setTextStyle(TextView pControl, boolean keepAppearanceColor) {
        pControl.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        pControl
                .setTextAppearance(CurrentActivity().getActivity(), R.style.tableheaderbodyforsform);
        if (!keepAppearanceColor) {
            pControl.setTextColor(CurrentActivity().getResources()
                    .getColor(R.color.browncolor));
        }
        pControl.setTypeface(Typeface.SERIF, Typeface.BOLD);
        // Right alignment puts each caption against the box in the next column.
        pControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        pControl.setPadding(0, 0,
                UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 10), 0);
    }

    /**
     * Type 2 gives half of ControlWidth, right-aligned, for captions (800 px gives 400). Type 4
     * gives a fixed 80 dp, left-aligned, for boxes. Any other value (the spinners pass 1) gives
     * 100 dp with a 10 dp left margin.
     */
    private TableRow.LayoutParams getLayoutParams(int pType) {
        if (pType == 2) {
            TableRow.LayoutParams param = new TableRow.LayoutParams(ControlWidth / pType,
                    TableRow.LayoutParams.MATCH_PARENT);
            param.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            return param;
        } else if (pType == 4) {
            TableRow.LayoutParams param = new TableRow.LayoutParams(
                    UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 80),
                    TableRow.LayoutParams.MATCH_PARENT);
            param.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
            return param;
        } else {
            TableRow.LayoutParams param = new TableRow.LayoutParams(
                    UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 100),
                    TableRow.LayoutParams.MATCH_PARENT);
            param.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
            param.setMargins(UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 10), 0, 0, 0);

            return param;
        }
    }

    /**
     * The row and its caption are 30 dp high; the left padding of 10 is in raw pixels, not dp.
     */
    public TableRow addHeaderCaption() {
        TableRow header_Row = new TableRow(CurrentActivity().getActivity());
        TextView dryChamberCaptionControl = UIUtils.addHeaderTextItem(
                header_Row, CurrentActivity(), "Provide affected area details", ControlWidth, 1);

        LinearLayout.LayoutParams rparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 30));
        header_Row.setLayoutParams(rparam);

        LayoutParams param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 30));
        dryChamberCaptionControl.setLayoutParams(param);
        dryChamberCaptionControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        dryChamberCaptionControl.setPadding(10, 0, 0, 0);
        return header_Row;
    }

    /**
     * Returned hidden, with a click listener that does nothing.
     */
    public View addSwitchControl() {
        ImageView imv = new ImageView(CurrentActivity().getActivity());
        imv.setOnClickListener(Image_OnClick);
        imv.setImageResource(R.drawable.detailswitch);
        TableRow.LayoutParams param = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        param.setMargins(UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40), 0,
                UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40), 0);
        param.gravity = (Gravity.CENTER);
        imv.setLayoutParams(param);
        imv.setVisibility(View.GONE);
        return imv;
    }

    /**
     * Every save goes through updateDryArea.
     */
    public void save() {
        updateDryArea();
    }

    /**
     * Empty boxes are replaced with "0" before reading, so no stored amount is empty. Each such
     * setText fires that box's watcher, which marks the fragment dirty and recomputes the class.
     * The database write and the follow-up steps share one try, so a failure is printed and the
     * later steps are skipped, while the "0" replacements remain.
     */
    private void updateDryArea() {
        ContentValues cv = new ContentValues();
        if (StringUtil.isEmpty(affFlrAreaSqftControl().getText().toString())) {
            affFlrAreaSqftControl().setText("0");

        }
        cv.put("FLOOR_SQFT", Double.valueOf(dryAreaInfo().getfloorSqft()));
        cv.put("DIRTY", "1");

        // The floor amount and percentage are stored twice, under the _DC/_PER columns and under
        // the columns used for calculations.
        cv.put("FLOOR_AFF_SQFT_DC", affFlrAreaSqftControl().getText().toString());
        cv.put("FLOOR_AFF_SQFT_PER",
                getSelectedSpinnerPercentage(affFlrPerControl()));

        // these values will be used for calculations.
        cv.put("AREA_AFFECTED_SQ_FEET", affFlrAreaSqftControl().getText().toString());
        cv.put("AFF_SQ_FT_PERCENT_DC", getSelectedSpinnerPercentage(affFlrPerControl()));

        // Text form of the floor amount, made of the FloorPlanUtils feet part, a ', the inches
        // part and ''.
        String aff_sqft_tx = FloorPlanUtils.getFeet(affFlrAreaSqftControl().getText().toString() + "")
                + "'"
                + FloorPlanUtils.getInches(affFlrAreaSqftControl().getText().toString() + "",
                12) + "''";
        cv.put("AREA_AFFECTED_SQ_FEET_TX", aff_sqft_tx);

        // for floor sqft ends here.

        if (StringUtil.isEmpty(affWallAreab2feetSqftControl().getText().toString())) {
            affWallAreab2feetSqftControl().setText("0");
        }

        cv.put("LOWER_WALL_SQFT", dryAreaInfo().lowerWallSqft());
        cv.put("LOWER_WALL_AFF_SQFT_DC",
                affWallAreab2feetSqftControl().getText().toString());
        cv.put("LOWER_WALL_AFF_SQFT_PER",
                getSelectedSpinnerPercentage(affWallb2PerControl()));

        cv.put("WALL_SQFT", dryAreaInfo().getWallSqft());
        if (StringUtil.isEmpty(affWba2feetSqftControl().getText().toString())) {
            affWba2feetSqftControl().setText("0");
        }

        cv.put("WALL_AFF_SQFT_DC", affWba2feetSqftControl().getText().toString());
        cv.put("WALL_AFF_SQFT_PER", getSelectedSpinnerPercentage(affWalla2PerControl()));

        if (StringUtil.isEmpty(affWLnrFeetControl().getText().toString())) {
            affWLnrFeetControl().setText("0");
        }
        cv.put("AREA_AFFECTED_LN_FEET", affWLnrFeetControl().getText().toString());
        cv.put("AFF_LN_FT_PERCENT_DC", getSelectedSpinnerPercentage(affWalllnrPerControl()));
        // Linear feet are converted to inches for FloorObjectDimension, so 12.5 ft gives 150 in;
        // its toString is stored as the text form.
        FloorObjectDimension dm = new FloorObjectDimension();
        dm.SetTotalInches(Float.parseFloat(affWLnrFeetControl().getText().toString()) * 12);
        cv.put("AREA_AFFECTED_LN_FEET_TX", dm.toString());


        cv.put("CEIL_SQFT", dryAreaInfo().getCeilSqft());
        if (StringUtil.isEmpty(affCeilingAreaSqftControl().getText().toString())) {
            affCeilingAreaSqftControl().setText("0");

        }
        cv.put("CEIL_AFF_SQFT_DC", affCeilingAreaSqftControl().getText().toString());
        cv.put("CEIL_AFF_SQFT_PER",
                getSelectedSpinnerPercentage(affCeilingPerControl()));

        if (StringUtil.isEmpty(obstacleValControl().getText().toString())) {
            obstacleValControl().setText("0");
        }
        cv.put("AREA_OBST_NB", obstacleValControl().getText().toString());

        // Menu positions are stored, not ids.
        cv.put("CAT_ID_NB", parent().categoryMenuControl().getSelectedItemPosition());
        cv.put("CLS_ID_NB", parent().recClassMenuControl().getSelectedItemPosition());
        //sig ab.
        if (parent().getActivity().sigAbsorbSwitchControl().isChecked()) {
            cv.put("SIG_ABSORB", "1");
        } else {
            cv.put("SIG_ABSORB", "0");
        }
        // Comes from this class's own checkbox, while SIG_ABSORB above comes from the parent
        // activity's switch.
        if (cbFlrWet.isChecked()) {
            cv.put("FLOOR_WET_ONLY", "1");
        } else {
            cv.put("FLOOR_WET_ONLY", "0");
        }

        // TOT_AFF_SQFT_DC sums floor, ceiling and upper wall, and TOT_SQFT sums all four totals
        // including the lower wall; 150 affected of 600 stores 25 as TOT_AFF_SQFT_PER.
        cv.put("TOT_AFF_SQFT_DC", getTotalAffSqft());// decimal value.
        cv.put("TOT_SQFT", getTotalSqft());
        if (dryAreaInfo() != null) {
            cv.put("TOT_AFF_SQFT_PER", (getTotalAffSqft() / getTotalSqft()) * 100f);
        }

        // REC_CLASS is the index of the first class name equal, ignoring case, to the parent's
        // class text. With no match the column is left out of this update.
        String[] classType = parent().getClassTypeName();
        int i = 0;
        for (String className : classType) {
            if (className.equalsIgnoreCase(parent().areaClassValControl().getText().toString())) {
                cv.put("REC_CLASS", i);
                break;
            }
            i++;
        }

        // The update is stamped with the supervisor id and the current UTC time.
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        try {
            // This must come before updateRecAirMaxMin, which reads the area back from the
            // database, including the FLOOR_WET_ONLY just written.
            DBInitializer.getDbHelper().updateRow2("DRY_AREA", cv,
                    "GUID_TX=?", dryAreaInfo().Id());

            updateRecAirMaxMin();
            updateClassFactor(dryAreaInfo().Id());

            AreaDamageFragment fr = (AreaDamageFragment) CurrentActivity();
            // A failure setting the tab icon is printed and does not stop the tree refresh.
            try {
                // water damage class icon.
                IconUtils.setWaterDamageTabImage(CurrentActivity().getActivity());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            fr.buildTreeNodeInfo();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private float getClassFactor(String pAreaGuid) {
        return Utils.getClassFactor(pAreaGuid);
    }

    /**
     * Looks up the chamber that holds this area; with none, nothing is written. The factor is
     * computed for the chamber's guid and written to both the chamber row and the area row.
     */
    private void updateClassFactor(String pAreaGuid) {
        DryChamberArea dca = GenericDAO.getDryChamberAreaByAreaId(pAreaGuid);
        if (dca != null) {
            float clsFactor = getClassFactor(dca.get_guid_tx());
            ContentValues cv = new ContentValues();

            DBHelper db = DBInitializer.getDbHelper();
            cv.put("CLASS_FACTOR", clsFactor);
            db.updateRow2("DRY_CHAMBER", cv, "GUID_TX=?",
                    dca.get_guid_tx());
            db.updateRow2("DRY_AREA", cv, "GUID_TX=?", pAreaGuid);
        }
    }

    /**
     * Recomputes the recommended air-mover max and min. Method "D", ignoring case, uses client
     * defaults with the floor-wet flag and obstacle count; any other value uses the program-based
     * rule. Both numbers go in one update, and a write failure is printed.
     */
    private void updateRecAirMaxMin() {
        DryArea da = GenericDAO.getDryArea(dryAreaInfo().Id(), "1");
        // Reads the row as just saved, so the floor-wet flag matches the checkbox at save time.
        boolean isFlrWet = ((da.isFlrWetOnly() == 1)) ? true : false;
        int recAirMax = 0, recAirMin = 0,obsts=0;
        try{
            // The count is parsed as a float and truncated, so "3" gives 3; unparsable text gives
            // 0.
            obsts=(int) Float.parseFloat(obstacleValControl().getText().toString());
        }catch(Exception e){obsts=0;}
        String recMethod = GenericDAO.getAmRecommendationMethod();
        if("D".equalsIgnoreCase(recMethod)){
            recAirMax = EquipmentUtils.getClientDefaultRecommendation(isFlrWet,
                    obsts, "AMAX", da.get_guid_tx());
            recAirMin = EquipmentUtils.getClientDefaultRecommendation(isFlrWet,
                    obsts, "AMIN", da.get_guid_tx());
        }else{
            recAirMax = EquipmentUtils.getProgramBasedRecommendation("AMAX", da.get_guid_tx());
            recAirMin = EquipmentUtils.getProgramBasedRecommendation("AMIN", da.get_guid_tx());
        }
        ContentValues cv = new ContentValues();
        cv.put("REC_AIR_MAX", recAirMax);
        cv.put("REC_AIR_MIN", recAirMin);
        try {
            DBInitializer.getDbHelper().updateRow2("DRY_AREA", cv,
                    "GUID_TX=?", dryAreaInfo().Id());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String affFloorSqftTx() {
        return affFlrAreaSqftControl().getText().toString();
    }

    /**
     * Empty or invalid text counts as 0, so totals do not throw on a half-typed box.
     */
    private float affFloorSqft() {
        if (StringUtil.isValidFloatVal(affFloorSqftTx())) {
            return Float.parseFloat(affFloorSqftTx());
        }
        return 0;
    }

    private String affCeilingSqftTx() {
        return affCeilingAreaSqftControl().getText().toString();
    }

    /**
     * Same rule as the floor amount: invalid text gives 0.
     */
    private float affCeilingSqft() {
        if (StringUtil.isValidFloatVal(affCeilingSqftTx())) {
            return Float.parseFloat(affCeilingSqftTx());
        }
        return 0;
    }

    private String affLowerWallSqftTx() {
        return affWallAreab2feetSqftControl().getText().toString();
    }

    private float affLowerWallSqft() {
        if (StringUtil.isValidFloatVal(affLowerWallSqftTx())) {
            return Float.parseFloat(affLowerWallSqftTx());
        }
        return 0;
    }

    private String affUpperWallSqftTx() {
        return affWba2feetSqftControl().getText().toString();
    }

    /**
     * Same rule for the upper-wall box.
     */
    private float affUpperWallSqft() {
        if (StringUtil.isValidFloatVal(affUpperWallSqftTx())) {
            return Float.parseFloat(affUpperWallSqftTx());
        }
        return 0;
    }

    /**
     * Adds floor, ceiling and upper wall only; the lower-wall amount is not included.
     */
    public float getTotalAffSqft() {
        float totalAff = 0;
        totalAff = affFloorSqft() + affCeilingSqft() + affUpperWallSqft();
        return totalAff;
    }

    /**
     * Divides by the stored total from getTotSqft, not by getTotalSqft. For example, 90 affected
     * of 300 gives 30, which selects class index 2. It also refreshes the recommended class and
     * then calls the parent's class control accessors.
     */
    int calculateTotalPercent() {
        float flr = Float.parseFloat(dryAreaInfo().getTotSqft());
        float totalAff = getTotalAffSqft();
        float val = ((totalAff / flr) * 100);
        setRecommendedClass(Math.round(val));
        parent().recClassMenuControl();
        parent().areaClassValControl();
        return Math.round(val);

    }

    /**
     * The order decides the class. Significant absorption gives index 4. Otherwise, with floor-wet
     * unchecked, under 5% gives 1, 5 to 40% gives 2 and above 40% gives 3; 4.6 is rounded to 5
     * before this and gives 2. With floor-wet checked, the parent maps the linear-feet spinner
     * position, which equals its percentage.
     */
    private void setRecommendedClass(int pAffectPercent) {
        if (parent().getActivity().sigAbsorbSwitchControl().isChecked()) {
            parent().areaClassValControl().setText(parent().getClassTypeName()[4]);
        } else if (!(parent().getActivity().floorWetControl().isChecked())) {
            if (pAffectPercent < 5) {
                parent().areaClassValControl().setText(parent().getClassTypeName()[1]);
            } else {
                if ((pAffectPercent >= 5) && (pAffectPercent <= 40)) {
                    parent().areaClassValControl().setText(parent().getClassTypeName()[2]);
                } else {
                    parent().areaClassValControl().setText(parent().getClassTypeName()[3]);
                }
            }
        } else {
            // set the class based on lnr feet also.
            int flrClsPos = parent()
                    .getClassType(affWalllnrPerControl().getSelectedItemPosition());
            parent().areaClassValControl().setText(parent().getClassTypeName()[flrClsPos]);
        }
    }

    /**
     * Adds the floor, ceiling, upper-wall and lower-wall totals, each parsed from its string form.
     */
    private float getTotalSqft() {
        return (Float.parseFloat(String.valueOf(dryAreaInfo().getfloorSqft()))
                + Float.parseFloat(String.valueOf(dryAreaInfo().getCeilSqft()))
                + Float.parseFloat(String.valueOf(dryAreaInfo().getWallSqft())) + Float
                .parseFloat(String.valueOf(dryAreaInfo().lowerWallSqft())));
    }

    /**
     * Shows NumericPopup in place of the soft keyboard for the box that was touched.
     */
    class EditTextTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText editText = (EditText) v;

            // only react when the finger goes down.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                // Other actions go on to the default handling.
                return false;
            }

            final NumericPopup etPopup = new NumericPopup(_currentActivity, editText);

            // The obstacle count takes whole numbers, so the decimal-point button is hidden.
            if (editText == obstacleValControl()) {
                etPopup._btnPoint.setVisibility(View.GONE);
            }

            int[] winLocation = {0, 0};
            editText.getLocationInWindow(winLocation);

            Rect rect = getViewLocation(editText);

            // Anchored at the box's bottom-right corner in screen coordinates.
            etPopup.showAtLocation(editText, Gravity.TOP | Gravity.LEFT, rect.right, rect.bottom);

            // Returning true consumes the press, so the EditText's own touch handling does not run
            // for it.
            return true;
        }
    }

    /**
     * Screen rectangle of the view: left 100, top 400 and size 80 by 45 give right 180 and bottom
     * 445. Returns null for a null view or when the location lookup throws NullPointerException.
     */
    private Rect getViewLocation(EditText view) {
        int[] loc = new int[2];

        if (view == null) {
            return null;
        }
        // return null if failed.
        try {
            view.getLocationOnScreen(loc);
        } catch (NullPointerException e) {
            return null;
        }

        Rect location = new Rect();
        location.left = loc[0];
        location.top = loc[1];
        location.right = location.left + view.getWidth();
        location.bottom = location.top + view.getHeight();

        return location;
    }
}
