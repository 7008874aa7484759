/*
 * Edits the damage figures of one drying area, loaded by the area id passed in the intent:
 * affected square feet for floor, ceiling, wall and lower wall, affected linear feet, an
 * obstruction count, a category and a class. Each affected field is paired with a percentage
 * spinner whose items run from 100 down to 0. Typing in a field moves its spinner to the rounded
 * share of that surface's total. Picking a spinner item by touch writes total × percent / 100 back
 * into the field. calculateTotalAff turns the affected floor, ceiling and wall values into an
 * overall percentage and a recommended class, and the save button checks that class against the
 * chosen one. Saving updates the DRY_AREA row and refreshes class and category at loss level. It
 * then recomputes CLASS_FACTOR for the drying chambers of the cached loss and navigates back.
 * onCreate must bind the controls and fill the spinners before the loaded values are pushed into
 * the UI.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryCategory;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryClasses;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * The state shared by the listeners is held here. da holds the loaded area totals and stored
 * values. The five touched flags tell a user pick from a setSelection call made by code.
 * recommendedClassIndex and prevRecommendedClass carry the class that calculateTotalAff or the
 * checkbox last chose.
 */
public class Damageroom extends Activity {
    private TextView tvTotAffSqftPer;
    private TextView tvFloorSqft;
    private TextView tvCeilSqft;
    private TextView tvLowerWall;
    private TextView tvWallSqft;
    private TextView tvAreaLinearFeet;
    private TableRow recom;
    private TableRow trcel;
    private TableRow trcel1;
    private TableRow trwall;
    private TableRow trwall1;
    private TableRow trflr;
    private TableRow trflr1;
    private TableRow trlin;
    private TableRow trlin1;
    private Switch swt;
    private EditText tvAreaObst;
    private TextView tvareainfo;
    private EditText etAffCeilSqft;
    private EditText etAffWallSqft;
    private EditText etAffFloorSqft;
    private EditText etAffLnrFeet;
    private EditText etAffLowerWall;
    private Button _btnBck;
    private TextChangeHandler tch;
    private Button _btnHome;
    private Spinner _spnclass;
    private Spinner _spncat;
    private Button _btnnxt;
    private Button _btnwrkflw;
    private Class _nextClass;
    private Class _prevClass;
    private CheckBox cb;
    /**
     * A class-spinner position from 1 to 4, set by calculateTotalAff or the checkbox. The save
     * handler compares the selected class position with it, and a mismatch leads to a confirmation
     * dialog.
     */
    private int recommendedClassIndex;
    /**
     * The last class calculateTotalAff computed while the checkbox was unchecked. Unchecking the
     * box restores it, so a Class 4 override can be undone without recomputing.
     */
    private int prevRecommendedClass;
    /**
     * These flags are set on touch and read in the matching onItemSelected. A text watcher also
     * calls setSelection, and because the flag is false then, that selection does not write a
     * value back into the field and start a loop.
     */
    private boolean _spnAffFloorTouched = false;
    private boolean _spnAfflowerWallTouched = false;
    private boolean _spnAffWallTouched = false;
    private boolean _spnAffLnTouched = false;
    private boolean _spnAffCeTouched = false;
    private float totalAffected;
    /**
     * The rounded overall percentage of affected floor, ceiling and wall area. calculateTotalAff
     * rewrites it each time it runs and then picks the class from it.
     */
    private int totalAffPerc;
    private boolean success = false;
    SpinnerFocusHandler sch;
    /**
     * Read by goBack. "DRYCHAMBER", in any letter case, leads back to the drying-chamber list, and
     * any other value or null leads to the damage info screen.
     */
    String fromScreen;

    /**
     * All five spinners share one adapter built from data, so position p shows the number 100 - p.
     * For example, position 0 is "100" and position 75 is "25".
     */
    private Spinner _spnAffFloorPercentage;
    private Spinner _spnAfflowerWallPercentage;
    private Spinner _spnAffWallPercentage;
    private Spinner _spnAffLnPercentage;
    private Spinner _spnAffCePercentage;

    /**
     * Stays null if the load fails or returns nothing. The text watchers, the spinner calculations
     * and calculateTotalAff read their totals from it.
     */
    DryArea da = null;
    /**
     * Entry i of each list is shown at spinner position i + 1, because position 0 holds "Select".
     * The info popups read the first four descriptions from these lists.
     */
    ArrayList<DryClasses> alDc = null;
    ArrayList<DryCategory> alDcat = null;

    private Button btnSave;
    private ImageButton btnInfo;
    private ImageButton btnInfo1;
    private ImageButton btnInfo2;
    private TextView t1;
    /**
     * Reused: it first holds the class labels and is then replaced by the category labels once the
     * class spinner already has its adapter.
     */
    ArrayAdapter<CharSequence> adapter;
    private String areaId;
    /**
     * Set on a touch-down on the class spinner and cleared by the next selection, so only a
     * selection made by the user posts the focus request.
     */
    private boolean spinnerTouched=false;
    /**
     * Filled by fillSpinnerValues with "100" at index 0 down to "0" at index 100. The calculate
     * methods turn a spinner position back into a percentage through this array.
     */
    String data[] =new String[101];
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything from reading the area id to filling the UI runs in one try. An exception at
        // any step skips the rest of the chain and is only printed.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.damageroom);
        try{
            // getExtras() gives null when the intent has no extras. The resulting
            // NullPointerException lands in the outer catch, so the controls are never bound.
            this.areaId = getIntent().getExtras().getString("AREAID");
            try {
            	// Runs before the area is read, so getAreaDamageInfo sees the floor values it
            	// copies. Any failure here is swallowed and loading goes on.
            	GenericDAO.updateFloorValuesWithAreaValues(areaId);
            }catch(Throwable t){
            	
            }
            // Binding must come before fillSpinnerValues and setDamageValuesToUi, since both use
            // the spinner and text fields assigned there.
            initilizeUiControls();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            da = GenericDAO.getAreaDamageInfo(areaId);
            // Must run before setDamageValuesToUi. The index setters search the spinner items, and
            // with no adapter yet the count is 0 and no percentage would be selected.
            fillSpinnerValues();
            // With a null da the fields keep their layout defaults, though the listeners bound
            // earlier still read da once the user edits.
            if (da != null) {
                // Puts the area id into the bean, because setDamageValuesToUi passes get_guid_tx()
                // to the floor-wet-only lookup.
                da.set_guid_tx(areaId);
                setDamageValuesToUi();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        try{
            // A separate try, so a missing "fromScreen" extra leaves the field null without
            // undoing the loading done above.
            fromScreen=this.getIntent().getExtras().getString("fromScreen");
        }catch(Throwable t){
        	
        }

        
        hideKeyPad(this);
    }
    
    /**
     * Walks the view tree depth first. Every view that is not an EditText gets a touch listener
     * that hides the soft keyboard. The listener returns false, so the touch still reaches the
     * view's own handling, such as a button click.
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                	Utils.hideSoftKeyboard(Damageroom.this);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Compares each affected entry with a stored total and shows a snackbar only when exactly one
     * comparison fails. If none fail, or two or more fail together, no message appears. Empty or
     * unparsable fields count as 0.
     */
    private void valuevalidation() {
        double FloorAffectedVal = getAffectedValue(etAffFloorSqft.getText()
                .toString());
        double CeilAffectedVal = getAffectedValue(etAffCeilSqft.getText().toString());
        double WallAffectedVal = getAffectedValue(etAffWallSqft.getText().toString());
        double LinerAffectedVal = getAffectedValue(etAffLnrFeet.getText().toString());

        // Each total is formatted to two digits and parsed back. The pairs compared below are
        // floor entry to getfloorSqft (CeilTotalVal), ceiling to getCeilSqft (WallTotalVal), wall
        // to getWallSqft (LinerTotalVal) and linear to areaLinearFeet (FloorTotalVal).
        double FloorTotalVal = Double.parseDouble(formatToTwoDigits(da
                .areaLinearFeet()));
        double CeilTotalVal = Double.parseDouble(formatToTwoDigits(da
                .getfloorSqft()));
        double WallTotalVal = Double.parseDouble(formatToTwoDigits(da
                .getCeilSqft()));
        double LinerTotalVal = Double.parseDouble(formatToTwoDigits(da
                .getWallSqft()));

        if ((FloorAffectedVal > CeilTotalVal)
                && (CeilAffectedVal <= WallTotalVal)
                && (WallAffectedVal <= LinerTotalVal)
                && (LinerAffectedVal <= FloorTotalVal)) {

            Utils.showAlertSnackbar(findViewById(R.id.rLD2), "Affected Floor value is more than Floor value", 0);
        } else if ((FloorAffectedVal <= CeilTotalVal)
                && (CeilAffectedVal > WallTotalVal)
                && (WallAffectedVal <= LinerTotalVal)
                && (LinerAffectedVal <= FloorTotalVal)) {

            Utils.showSuccessSnackbar(findViewById(R.id.rLD2), "Affected Ceiling value is more than Ceiling value", 0);
        } else if ((FloorAffectedVal <= CeilTotalVal)
                && (CeilAffectedVal <= WallTotalVal)
                && (WallAffectedVal > LinerTotalVal)
                && (LinerAffectedVal <= FloorTotalVal)) {
            Utils.showAlertSnackbar(findViewById(R.id.rLD2), "Affected Wall value is more than Wall value", 0);

        } else if ((FloorAffectedVal <= CeilTotalVal)
                && (CeilAffectedVal <= WallTotalVal)
                && (WallAffectedVal <= LinerTotalVal)
                && (LinerAffectedVal > FloorTotalVal)) {
            Utils.showAlertSnackbar(findViewById(R.id.rLD2), "Affected Linear value is more than Linear value", 0);

        }

    }

    /**
     * Binds every view and attaches the listeners: a click and text watcher per affected field,
     * label adapters for class and category, button handlers, the Class 4 checkbox and the shared
     * focus handler. It also loads the class and category lists from the DAO, which the info
     * popups read later.
     */
    private void initilizeUiControls() {
        recom = (TableRow) findViewById(R.id.tableRow36);
        t1 = (TextView) findViewById(R.id.textView21);
        tvFloorSqft = (TextView) findViewById(R.id.textView11);
        tvLowerWall = (TextView) findViewById(R.id.textView12);
        tvWallSqft = (TextView) findViewById(R.id.textView13);
        tvAreaLinearFeet = (TextView) findViewById(R.id.textView14);
        tvCeilSqft = (TextView) findViewById(R.id.textView15);
        trcel = ((TableRow) findViewById(R.id.trcel));
        trcel1 = ((TableRow) findViewById(R.id.trcel1));
        trwall = ((TableRow) findViewById(R.id.trwall));
        trwall1 = ((TableRow) findViewById(R.id.trwall1));
        trflr = ((TableRow) findViewById(R.id.trflr));
        trflr1 = ((TableRow) findViewById(R.id.trflr1));
        trlin = ((TableRow) findViewById(R.id.trlin));
        trlin1 = ((TableRow) findViewById(R.id.trlin1));
        // When checked, only the linear-feet rows stay visible, and the surface rows, the
        // recommendation row and the total text are hidden. This listener uses tvTotAffSqftPer,
        // which is assigned later in this method. That works because the switch first changes
        // after this method returns, from setDamageValuesToUi or a tap.
        swt = (Switch) findViewById(R.id.switch4);
        swt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    trlin.setVisibility(View.VISIBLE);
                    trlin1.setVisibility(View.VISIBLE);
                    trwall.setVisibility(View.GONE);
                    trwall1.setVisibility(View.GONE);
                    trflr.setVisibility(View.GONE);
                    trflr1.setVisibility(View.GONE);
                    trcel.setVisibility(View.GONE);
                    trcel1.setVisibility(View.GONE);
                    recom.setVisibility(View.GONE);
                    tvTotAffSqftPer.setVisibility(View.GONE);

                } else {
                    trlin.setVisibility(View.GONE);
                    trlin1.setVisibility(View.GONE);
                    trwall.setVisibility(View.VISIBLE);
                    trwall1.setVisibility(View.VISIBLE);
                    trflr.setVisibility(View.VISIBLE);
                    trflr1.setVisibility(View.VISIBLE);
                    trcel.setVisibility(View.VISIBLE);
                    tvTotAffSqftPer.setVisibility(View.VISIBLE);
                    trcel1.setVisibility(View.VISIBLE);
                    recom.setVisibility(View.VISIBLE);

                }

            }
        });
        tvAreaObst = (EditText) findViewById(R.id.editText6);

        etAffFloorSqft = (EditText) findViewById(R.id.editText1);
        // A click selects the whole entry so the next keystroke replaces it, and then asks the
        // input method to show the keyboard with SHOW_FORCED.
        etAffFloorSqft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                etAffFloorSqft.selectAll();
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(etAffLnrFeet,
                        InputMethodManager.SHOW_FORCED);
            }
        });
        
        // Turns the typed floor value into a percentage of the floor total and moves the floor
        // spinner to it. Example: total 200 and entry 50 give 25.0, which rounds to 25 and selects
        // the item "25" at position 75. An empty or unparsable entry counts as 0 and selects "0".
        // A result above 100 matches no item and leaves the selection alone.
        etAffFloorSqft.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Double totalFloorSqft=0.0;
                totalFloorSqft=da.getfloorSqft();
                double affecedAreaValue = getAffectedValue(etAffFloorSqft.getText().toString());
                double percentageToSet=affecedAreaValue/totalFloorSqft*100.0;
                int percentageToSetInt=Math.round((float)percentageToSet);
                setFloorFeetSpinnerIndex(percentageToSetInt);
            }
        });
        etAffCeilSqft = (EditText) findViewById(R.id.editText5);
        etAffCeilSqft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                etAffCeilSqft.selectAll();
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(etAffLnrFeet,
                        InputMethodManager.SHOW_FORCED);
            }
        });
        
        // The ceiling watcher takes its total from the double getter get_ceilSqft and otherwise
        // works like the floor one. For example, 30 of 120 gives 25.
        etAffCeilSqft.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Double totalCeilSqft=0.0;
                totalCeilSqft=da.get_ceilSqft();
                double affecedAreaValue = getAffectedValue(etAffCeilSqft.getText().toString());
                double percentageToSet=affecedAreaValue/totalCeilSqft*100.0;
                int percentageToSetInt=Math.round((float)percentageToSet);
                setCelFeetSpinnerIndex(percentageToSetInt);
            }
        });
        
        etAffWallSqft = (EditText) findViewById(R.id.editText3);
        etAffWallSqft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                etAffWallSqft.selectAll();
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(etAffLnrFeet,
                        InputMethodManager.SHOW_FORCED);
            }
        });
        
        // The wall total comes from the string getter getWallSqft and is parsed here. A
        // non-numeric total throws inside the watcher.
        etAffWallSqft.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Double totalWallSqft=0.0;
                totalWallSqft=Double.parseDouble(da.getWallSqft());
                double affecedAreaValue = getAffectedValue(etAffWallSqft.getText().toString());
                double percentageToSet=affecedAreaValue/totalWallSqft*100.0;
                int percentageToSetInt=Math.round((float)percentageToSet);
                setWallFeetSpinnerIndex(percentageToSetInt);
            }
        });
        etAffLnrFeet = (EditText) findViewById(R.id.editText4);
        etAffLnrFeet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                etAffLnrFeet.selectAll();
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(etAffLnrFeet,
                        InputMethodManager.SHOW_FORCED);
            }
        });
        
        // Linear feet get their total from the string get_area_ln_feet_dc. This field has no
        // TextChangeHandler because linear feet are not part of the surface total.
        etAffLnrFeet.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Double totalLnrSqft=0.0;
                totalLnrSqft=Double.parseDouble(da.get_area_ln_feet_dc());
                double affecedAreaValue = getAffectedValue(etAffLnrFeet.getText().toString());
                double percentageToSet=affecedAreaValue/totalLnrSqft*100.0;
                int percentageToSetInt=Math.round((float)percentageToSet);
                setLinearFeetSpinnerIndex(percentageToSetInt);
            }
        });
        etAffLowerWall = (EditText) findViewById(R.id.editText2);
        tvTotAffSqftPer = (TextView) findViewById(R.id.textView18);

        cb = (CheckBox) findViewById(R.id.checkBox1);
        // Adds 10 dp on every side of the checkbox, converted to pixels with rounding. At density
        // 2.0 that is (int)(20 + 0.5) = 20 px per side.
        final float scale = getResources().getDisplayMetrics().density;
        cb.setPadding(cb.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
                cb.getPaddingTop() + (int) (10.0f * scale + 0.5f),
                cb.getPaddingRight() + (int) (10.0f * scale + 0.5f),
                cb.getPaddingBottom() + (int) (10.0f * scale + 0.5f));

        _spnAffFloorPercentage = (Spinner) findViewById(R.id.spinner2);
        _spnAfflowerWallPercentage = (Spinner) findViewById(R.id.spinner4);
        _spnAffWallPercentage = (Spinner) findViewById(R.id.spinner3);
        _spnAffLnPercentage = (Spinner) findViewById(R.id.spinner8);
        _spnAffCePercentage = (Spinner) findViewById(R.id.spinner1);

        _spnclass = (Spinner) findViewById(R.id.spinner6);
        
        // Builds the labels as "Select" followed by each class's sub-name. If the DAO returns an
        // empty list or null, the label array from resources is used instead.
        alDc=GenericDAO.getDryClasses();
        if(alDc!=null&&alDc.size()>0){
            String[] ar=new String[alDc.size()+1];
            ar[0]="Select";
            for(int i=1;i<=alDc.size();i++){
            	ar[i]=alDc.get(i-1).getClsSubName();
            }
            
            adapter = new ArrayAdapter<CharSequence>(
                    this,R.layout.spinner_text,ar);
            
        }else{
            adapter = ArrayAdapter.createFromResource(this, R.array.class_select,R.layout.spinner_text);
        }

        _spnclass.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        // After a user touch, focus is requested through post(), so it runs after the current
        // selection pass ends. The flag is cleared, so later selections made by code do not move
        // focus.
        _spnclass.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos,
                                       long id) {
                if (spinnerTouched) {
                    parent.post(new Runnable() {
                        public void run() {
                        	_spnclass.requestFocusFromTouch();
                        }
                    });
                    spinnerTouched = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Only ACTION_DOWN sets the flag. Returning false lets the spinner still handle the touch
        // and open its dropdown.
        _spnclass.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    spinnerTouched=true;
                }

                return false;
            }
        });

        _spncat = (Spinner) findViewById(R.id.spinner5);

        // Later in this method the class spinner is set non-focusable in touch mode again, and
        // that later call is the one in effect.
        _spnclass.setFocusableInTouchMode(true);
        _spnclass.setFocusable(false);

        // Category labels are built the same way as the class labels, with "Select" at position 0
        // and each sub-name after it.
        alDcat=GenericDAO.getDryCategories();
        if(alDcat!=null&&alDcat.size()>0){
            String[] ar=new String[alDcat.size()+1];
            ar[0]="Select";
            for(int i=1;i<=alDcat.size();i++){
            	ar[i]=alDcat.get(i-1).getCatSubName();
            }
            adapter = new ArrayAdapter<CharSequence>(
                    this,R.layout.spinner_text,ar);
           
        }else{
            adapter = ArrayAdapter.createFromResource(this, R.array.category_select,R.layout.spinner_text);
        }

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        _spncat.setAdapter(adapter);
        
        _spncat.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos,
                                       long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // The area name comes from the "areaname" extra. If it is missing, only a stack trace is
        // printed and the label keeps its layout text.
        tvareainfo = (TextView) findViewById(R.id.textView17);

        try {

            tvareainfo.setText(getIntent().getExtras()
                    .getString("areaname"));


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        _btnHome = (Button) findViewById(R.id.imageButton1);
        _btnHome.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               Utils.changeActivity(Damageroom.this, HomeDrawerActivity.class);
            }
        });
        btnSave = (Button) findViewById(R.id.imageButton2);
        // Switch on (linear only): a linear value of 0, or an entry that does not parse, stops the
        // save with a toast. Otherwise class and category are both required, and the row is saved
        // whatever the recommendation is. Switch off: floor, ceiling and wall all 0 stops the
        // save; lower wall is not checked. With class and category chosen, a class that differs
        // from recommendedClassIndex asks for confirmation before saving.
        btnSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(swt.isChecked()){
                    getAffectedValue(etAffFloorSqft.getText()
                            .toString());
                    getAffectedValue(etAffCeilSqft.getText().toString());
                    getAffectedValue(etAffWallSqft.getText().toString());
                    double valAffLine =getAffectedValue(etAffLnrFeet.getText().toString());
                    
                    tvTotAffSqftPer.setVisibility(View.GONE);
                    if(valAffLine==0.0){
                    	Utils.showToast(Damageroom.this, "Affected linear ft value is required");
                    }
                   
                    else if (isClassCatSelected()) {
                        if (_spnclass.getSelectedItemPosition() == recommendedClassIndex) {
                            updateDryAreaInfo();
                        } else {
                            updateDryAreaInfo();
                        }
                    } else {
                        Utils.showAlertSnackbar(v,"Provide Category and Class information", 0);
                    }

                } else {
                	
                	double valFloor =getAffectedValue(etAffFloorSqft.getText().toString());
                	double valCeil =getAffectedValue(etAffCeilSqft.getText().toString());
                	double valWall =getAffectedValue(etAffWallSqft.getText().toString());
                    double valAffLine =getAffectedValue(etAffLnrFeet.getText().toString());
                    tvTotAffSqftPer.setVisibility(View.VISIBLE);
                    // Empty or unparsable fields read as 0, so a form with nothing typed in any of
                    // the three surfaces is caught here.
                    if(valFloor==0.0&&valWall==0.0&&valCeil==0.0){
                    	Utils.showToast(Damageroom.this, "Provide Damage information");
                    }else if (isClassCatSelected()) {
                        // The selected spinner position is compared as a number with
                        // recommendedClassIndex, which is 1 to 4. A match saves at once, and any
                        // other choice goes through the confirmation dialog.
                        if (_spnclass.getSelectedItemPosition() == recommendedClassIndex) {
                            updateDryAreaInfo();
                        } else {
                            showMassage("Warning", "Selectd class is different from recommended class. Do you still want to save?");
                        }
                    } else {
                        Utils.showAlertSnackbar(v, "Provide category and class both info", 0);
                    }
                }

            }

        });
        _btnBck = (Button) findViewById(R.id.Btnback);
        _btnBck.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               goBack();
            }
        });

        _btnwrkflw = (Button) findViewById(R.id.Button02);
        _btnwrkflw.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new WorkflowDialog(Damageroom.this).show();
            }
        });

        // The three info buttons each open their own popup: general help, category descriptions
        // and class descriptions.
        btnInfo = (ImageButton) findViewById(R.id.imageButton5);
        btnInfo1 = (ImageButton) findViewById(R.id.button_capture);
        btnInfo2 = (ImageButton) findViewById(R.id.imageButton4);
        btnInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDamageRoomPopup();
            }

        });
        btnInfo1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDamageRoomPopup1();
            }

        });

        btnInfo2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDamageRoomPopup2();
            }

        });
        
        // Checking forces Class 4. Unchecking restores the class that calculateTotalAff last
        // computed while the box was clear. Example: with 30% affected, unchecking goes back to 2
        // and "Class 2(...)". If prevRecommendedClass is still 0, no branch matches and the label
        // keeps its Class 4 text.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recommendedClassIndex = 4;
                    t1.setText("Class 4(5% - 40% water intrusion)");
                } else {
                    recommendedClassIndex = prevRecommendedClass;
                    if (recommendedClassIndex == 1) {
                        t1.setText("Class 1(5% water intrusion)");
                    } else if (recommendedClassIndex == 2) {
                        t1.setText("Class 2(5% - 40% water intrusion)");
                    } else if (recommendedClassIndex == 3) {
                        t1.setText("Class 3(40% water intrusion)");
                    }
                }

            }
        });
        
        etAffCeilSqft.setSelectAllOnFocus(true);
        etAffFloorSqft.setSelectAllOnFocus(true);
        etAffLnrFeet.setSelectAllOnFocus(true);
        etAffLowerWall.setSelectAllOnFocus(true);
        etAffWallSqft.setSelectAllOnFocus(true);
        tvAreaObst.setSelectAllOnFocus(true);

        // One shared watcher recomputes the total whenever floor, ceiling, wall or lower wall text
        // changes. These fields also keep the per-field watchers registered above, so one edit
        // both moves a spinner and refreshes the total.
        tch = new TextChangeHandler();
        etAffCeilSqft.addTextChangedListener(tch);
        etAffFloorSqft.addTextChangedListener(tch);
        etAffLowerWall.addTextChangedListener(tch);
        etAffWallSqft.addTextChangedListener(tch);

        sch = new SpinnerFocusHandler();

        // Spinners take no focus from a touch, so touch opens them through the normal click path.
        // Focus arriving by other means, such as key navigation, goes to SpinnerFocusHandler,
        // which opens the dropdown.
        _spnAffCePercentage.setFocusableInTouchMode(false);
        _spnAffFloorPercentage.setFocusableInTouchMode(false);
        _spnAffLnPercentage.setFocusableInTouchMode(false);
        _spnAfflowerWallPercentage.setFocusableInTouchMode(false);
        _spnAffWallPercentage.setFocusableInTouchMode(false);
        _spncat.setFocusableInTouchMode(false);
        _spnclass.setFocusableInTouchMode(false);

        _spnAffCePercentage.setOnFocusChangeListener(sch);
        _spnAffFloorPercentage.setOnFocusChangeListener(sch);
        _spnAffLnPercentage.setOnFocusChangeListener(sch);
        _spnAfflowerWallPercentage.setOnFocusChangeListener(sch);
        _spnAffWallPercentage.setOnFocusChangeListener(sch);
        _spncat.setOnFocusChangeListener(sch);
        _spnclass.setOnFocusChangeListener(sch);
    }



    /**
     * Scans the items, parsing each label as an int, and selects the first one equal to the given
     * value. Because the items are "100" to "0", a value v from 0 to 100 lands on position 100 -
     * v. A value outside that range leaves the selection unchanged. The other index setters below
     * use the same scan on their own spinners.
     */
    private void setLinearFeetSpinnerIndex(int from) {
        int itemCnt = _spnAffLnPercentage.getCount();
        for (int i = 0; i < itemCnt; i++) {
            int val = Integer.parseInt(_spnAffLnPercentage.getItemAtPosition(i).toString());
            if (from == val) {
                _spnAffLnPercentage.setSelection(i);
                break;
            }
        }

    }
    
    private void setFloorFeetSpinnerIndex(int from) {
        int itemCnt = _spnAffFloorPercentage.getCount();
       
        for (int i = 0; i < itemCnt; i++) {
            int val = Integer.parseInt(_spnAffFloorPercentage.getItemAtPosition(i).toString());
            if (from == val) {
                _spnAffFloorPercentage.setSelection(i);
                break;
            }
        }

    }
    
    private void setWallFeetSpinnerIndex(int from) {
        int itemCnt = _spnAffWallPercentage.getCount();
        for (int i = 0; i < itemCnt; i++) {
            int val = Integer.parseInt(_spnAffWallPercentage.getItemAtPosition(i).toString());
            if (from == val) {
                _spnAffWallPercentage.setSelection(i);
                break;
            }
        }
    }
    
    private void setCelFeetSpinnerIndex(int from) {
        int itemCnt = _spnAffCePercentage.getCount();
        for (int i = 0; i < itemCnt; i++) {
            int val = Integer.parseInt(_spnAffCePercentage.getItemAtPosition(i).toString());
            if (from == val) {
                _spnAffCePercentage.setSelection(i);
                break;
            }
        }

    }

    /**
     * With _prevClass null, the destination depends only on fromScreen. In every case the switch
     * goes through Utils.changeActivity2.
     */
    private void goBack() {
        if (_prevClass == null) {
            if(!"DRYCHAMBER".equalsIgnoreCase(fromScreen)){
                Utils.changeActivity2(this,Damageinfo.class);
            }else{
            	Utils.changeActivity2(this,SelectDryingChamberActivity.class);
            }
        } else {
        	Utils.changeActivity2(this, this._prevClass);
        }
    }



    /**
     * Shared by four affected fields. Every completed edit recomputes the overall percentage and
     * the recommended class.
     */
    class TextChangeHandler implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            calculateTotalAff();
        }
    }

    private void showDamageRoomPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.damageroompop);
        ImageView imgv = (ImageView) dialog.findViewById(R.id.imageViewInfo);
        imgv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * When the category list is non-empty, entries 0 to 3 fill the four text views, so a list of
     * one to three entries throws IndexOutOfBoundsException. With null or empty the layout's own
     * texts stay.
     */
    private void showDamageRoomPopup1() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.damageroompop1);
        final TextView tv1 = (TextView) dialog.findViewById(R.id.textView2);
        final TextView tv2 = (TextView) dialog.findViewById(R.id.textView4);
        final TextView tv3 = (TextView) dialog.findViewById(R.id.textView6);
        final TextView tv4 = (TextView) dialog.findViewById(R.id.textView8);
        ImageView imgv = (ImageView) dialog.findViewById(R.id.imageViewInfo);
        if(alDcat!=null&&alDcat.size()>0){
        	tv1.setText(alDcat.get(0).getCatdescription());
        	tv2.setText(alDcat.get(1).getCatdescription());
        	tv3.setText(alDcat.get(2).getCatdescription());
        	tv4.setText(alDcat.get(3).getCatdescription());
        }
        
        imgv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fills the four text views from the first four class descriptions, with the same four-entry
     * need as the category popup.
     */
    private void showDamageRoomPopup2() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.damageroompop2);
        final TextView tv1 = (TextView) dialog.findViewById(R.id.textView2);
        final TextView tv2 = (TextView) dialog.findViewById(R.id.textView4);
        final TextView tv3 = (TextView) dialog.findViewById(R.id.textView6);
        final TextView tv4 = (TextView) dialog.findViewById(R.id.textView8);
        ImageView imgv = (ImageView) dialog.findViewById(R.id.imageViewInfo);
        if(alDc!=null&&alDc.size()>0){
            tv1.setText(alDc.get(0).getClsDescription());
            tv2.setText(alDc.get(1).getClsDescription());
            tv3.setText(alDc.get(2).getClsDescription());
            tv4.setText(alDc.get(3).getClsDescription());
        }
        
        imgv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Ok saves the row through updateDryAreaInfo. Cancel and a back press, allowed by
     * setCancelable(true), close the dialog and write nothing.
     */
    private void showMassage(String msgTitle, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(msgTitle);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	updateDryAreaInfo();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();

    }

    /**
     * Position 0 of both spinners is the "Select" entry, so a real choice means a position of 1 or
     * more.
     */
    private boolean isClassCatSelected() {
        return _spnclass.getSelectedItemPosition() > 0
                && _spncat.getSelectedItemPosition() > 0;
    }

    /**
     * Null and "" both count as empty. A string of spaces does not.
     */
    private boolean isEmpty(String s) {
        return !(s != null && s.length() > 0);
    }

    /**
     * Joins the feet and inch parts with one and two apostrophes. For example, ("12", "0") gives
     * 12'0''.
     */
    private static String convertToTx(String feetPart, String inchPart) {
        return feetPart + "'" + inchPart + "''";
    }


    
    /**
     * Any parse failure, including empty text, gives 0. For example, "" gives 0.0 and "12.5" gives
     * 12.5.
     */
    private double getAffectedValue(String val){
    	double value=0;
    	try{
    		value=Double.parseDouble(val);
    	}catch(Exception e){
    		
    	}
    	return value;
    }

    /**
     * Reloads the area with getDryArea(areaId, "1") and divides by those totals, not by the ones
     * in da. Each surface percentage is affected / total × 100, rounded. Example: 50 of 200 floor
     * sqft gives 25. Then one DRY_AREA row is updated, the loss timestamp, loss-level class and
     * category, and chamber class factors are refreshed in that order, and the screen navigates
     * back.
     */
    private void updateDryAreaInfo() {
        String linFt = convertToTx("0","0");
        try {

            boolean isLinAffected = swt.isChecked();
            DryArea dArea = GenericDAO.getDryArea(areaId, "1");
            DBHelper helper = DBInitializer.getDbHelper();
            ContentValues val = new ContentValues();
            double floorTot = dArea.getfloorSqft();
            
            // Floor percentage: 50 of 200 gives Math.round(25.0f) = 25, stored as a string. The
            // same value is written again as AFF_SQ_FT_PERCENT_DC.
            int floorPerc=Math.round((float)(getAffectedValue(etAffFloorSqft.getText().toString())/floorTot*100));
            val.put("FLOOR_AFF_SQFT_PER",String.valueOf(floorPerc));
            val.put("FLOOR_AFF_SQFT_DC",getAffectedValue(etAffFloorSqft.getText().toString()));

            // Despite its name, totaffSqfPerc sums affected square feet: floor here, then ceiling,
            // wall and lower wall added below.
            double totaffSqfPerc = getAffectedValue(etAffFloorSqft.getText().toString());
            val.put("AFF_SQ_FT_PERCENT_DC",String.valueOf(floorPerc));
            val.put("AREA_AFFECTED_SQ_FEET",getAffectedValue(etAffFloorSqft.getText().toString()));
            String sqFt = "0'0''";
			try {
				// Keeps the whole-foot part of the floor entry with zero inches. Example: "150.75"
				// gives 150'0''. An unparsable entry falls back to 0'0''.
				sqFt = convertToTx(StringUtil.toString((int)Double.parseDouble(etAffFloorSqft.getText().toString())), "0");
			}catch(Exception e1){
				sqFt = "0'0''";
			}
            val.put("AREA_AFFECTED_SQ_FEET_TX", sqFt);

            val.put("CEIL_AFF_SQFT_DC",getAffectedValue(etAffCeilSqft.getText().toString()));

            totaffSqfPerc += getAffectedValue(etAffCeilSqft.getText().toString());
            double ceilTot = dArea.get_ceilSqft();
            int ceilPerc=Math.round((float)(getAffectedValue(etAffCeilSqft.getText().toString())/ceilTot*100));
            val.put("CEIL_AFF_SQFT_PER",String.valueOf(ceilPerc));

            val.put("DIRTY", "1");

            val.put("WALL_AFF_SQFT_DC", getAffectedValue(etAffWallSqft.getText().toString()));
            totaffSqfPerc += getAffectedValue(etAffWallSqft.getText().toString());
            double wallTot = dArea.get_wallSqft();
            int wallPerc=Math.round((float)(getAffectedValue(etAffWallSqft.getText().toString())/wallTot*100));
            val.put("WALL_AFF_SQFT_PER",String.valueOf(wallPerc));


            // linear feet section
            
            val.put("AREA_AFFECTED_LN_FEET", getAffectedValue(etAffLnrFeet.getText().toString()));
            double aFtTot = Double.parseDouble(dArea.get_area_ln_feet_dc());
            int aftPerc=Math.round((float)(getAffectedValue(etAffLnrFeet.getText().toString())/aFtTot*100));
            val.put("AFF_LN_FT_PERCENT_DC",String.valueOf(aftPerc));

            try {
                // Linear text uses the same rule as the floor text: "42.9" gives 42'0'' and an
                // empty field gives 0'0''.
                linFt = convertToTx(StringUtil.toString((int)Double.parseDouble(etAffLnrFeet.getText().toString())), "0");
            }catch(Exception e1){
                linFt = "0'0''";
            }

            val.put("AREA_AFFECTED_LN_FEET_TX", linFt);


            val.put("LOWER_WALL_AFF_SQFT_DC", getAffectedValue(etAffLowerWall.getText().toString()));

            totaffSqfPerc += getAffectedValue(etAffLowerWall.getText().toString());
            double loWallTot = dArea.getLowerWall();
            int loWallPerc=Math.round((float)(getAffectedValue(etAffLowerWall.getText().toString())/loWallTot*100));
            val.put("LOWER_WALL_AFF_SQFT_PER",String.valueOf(loWallPerc));


            // A non-empty obstruction count must be a whole number. Text like "2.5" throws
            // NumberFormatException, which reaches the catch below, and the row is not updated.
            if (!(isEmpty(tvAreaObst.getText().toString()))) {
                val.put("AREA_OBST_NB", Integer.parseInt(tvAreaObst.getText().toString()));
            } else
                val.put("AREA_OBST_NB", Integer.parseInt("0"));

            // Class and category are stored as spinner positions, which setClassIndex and
            // setCategoryIndex later select directly.
            val.put("CLS_ID_NB", _spnclass
                    .getSelectedItemPosition());
            val.put("CAT_ID_NB", _spncat
                    .getSelectedItemPosition());
            // Unlike calculateTotalAff, lower wall is included in both the total and the affected
            // sum here. Example: totals 200 + 200 + 400 + 100 = 900 and affected 50 + 0 + 30 + 10
            // = 90 give 10.
            double areaTot=dArea.getfloorSqft() + ceilTot + wallTot+ dArea.getLowerWall();
            int affSqftPer=Math.round((float)(totaffSqfPerc/ (areaTot)*100));
            val.put("TOT_AFF_SQFT_DC", (totaffSqfPerc));
            val.put("TOT_AFF_SQFT_PER", affSqftPer);
            // Stores whether the linear-only switch was on as 1 or 0. setDamageValuesToUi reads it
            // back through getFloorWetOnly.
            if(swt.isChecked()){
            	val.put("FLOOR_WET_ONLY", 1);
            }else{
            	val.put("FLOOR_WET_ONLY", 0);
            }

            val.put("UPDATE_DT", StringUtil.getUTCTime2());
            val.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            // Only the row whose GUID_TX equals this area id is touched. Failures before this call
            // leave the row unchanged.
            helper.updateRowsWithArgs("DRY_AREA", val, "GUID_TX=?",areaId);
            Utils.updateLossTimeStamp(CachedInfo._lossId);
            updatelossclasscat(CachedInfo._lossId);//update class/cat at loss level
            updateClassFactors();
            Utils.showSuccessSnackbar(findViewById(R.id.rLD2), "Record updated", 0);
            goBack();
           
        } catch (NumberFormatException e) {
            Toast.makeText(Damageroom.this, "Error in update1" + e.toString(),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (Exception e2) {
            Utils.showMessage1(Damageroom.this, e2.toString());
        }
    }
    
    /**
     * Delegates to GenericDAO with true. The loss id argument is not passed on.
     */
    private void updatelossclasscat(String lossid){
    	GenericDAO.updateJobCategoryClassForCurrentJob(true);
    }

    /**
     * For every drying chamber of the cached loss, stores a fresh class factor and marks the row
     * dirty with the update time and user. A null list updates nothing.
     */
    private void updateClassFactors() {
        ArrayList<DryChamber> alchamber = GenericDAO
                .getAllDryChamber(CachedInfo._lossId);
        if (alchamber != null) {
            for (DryChamber obgchamder : alchamber) {
                ContentValues cvChald = new ContentValues();
                cvChald.put("CLASS_FACTOR",
                        getClassFactor(obgchamder.get_guid_tx()));
                cvChald.put("dirty", 1);
                cvChald.put("UPDATE_DT", StringUtil.getUTCTime2());
                cvChald.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
                DBInitializer.getDbHelper().updateRowsWithArgs("DRY_CHAMBER", cvChald,
                        "GUID_TX=?", obgchamder.get_guid_tx());
            }
        }
    }

    /**
     * Finds the highest class id among the chamber's areas and looks up its active CLASS factor.
     * The result is 1.0 when there is no class id, no matching row, or the query throws.
     */
    private float getClassFactor(String chamberId) {
        float factor = 1.0f;
        String cls_id_nb = "";

        try {
            cls_id_nb = StringUtil.toString(GenericDAO
                    .getMaxClassIdFromDryAreaUnderDc(chamberId, "1"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!StringUtil.isEmpty(cls_id_nb)) {
            String query = "SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS "
                    + " WHERE DEHU_FACTOR='CLASS' AND FACTOR_ITEM_ID=? AND ACTIVE=1";
            String values[] = new String[1];
            // parseInt normalizes the id, for example "03" becomes "3". A non-integer id throws
            // here, outside the try, and the exception reaches updateDryAreaInfo's catch.
            values[0] = "" + Integer.parseInt(cls_id_nb);
            Cursor cr = null;
            try {
                SQLiteDatabase db = DBInitializer.getDbHelper()
                        .getWritableDatabase();
                cr = db.rawQuery(query, values);
                // Only the first matching row is read. Extra active rows for the same class are
                // ignored.
                if (cr.moveToNext()) {
                    factor = cr.getFloat(0);

                }
            } catch (Throwable t) {

            } finally {
                GenericDAO.closeCursor(cr);
            }
        }
        return factor;
    }

    private String formatToTwoDigits(Object floatVal){
        return Utils.formatToTwoDigits(floatVal);

    }

    /**
     * For each surface: show the total, limit the entry to 0 through the total, fill in the stored
     * affected value and select its percentage. setText runs the InputFilter too, so a stored
     * value above its total is shown as an empty field. Each setText also fires that field's
     * watchers, which move the spinner and recompute the total.
     */
    private void setDamageValuesToUi() {
        double tote = Double.parseDouble(formatToTwoDigits(da.getfloorSqft()));
        double floorTot = tote;
        String stot=formatToTwoDigits(tote);
        String totStr = "(Total: " + stot + " sqft)";
        tvFloorSqft.setText(totStr);
        etAffFloorSqft.setFilters(new InputFilter[]{
                new InputFilterMinMax(0.0, tote)});
        String affSqFt=String.valueOf(formatToTwoDigits(da.getAffFloorSqft()));
        String affFloorStr = affSqFt;
        etAffFloorSqft.setText(affSqFt);//Affected floor sqft value
        // Percentage from the raw stored values. Example: 60 of 240 gives 25, which selects the
        // item "25".
        setFloorFeetSpinnerIndex(Math.round((float)(da.getAffFloorSqft()/da
                .getfloorSqft()*100 )));

        tote = Double.parseDouble(formatToTwoDigits(da.getCeilSqft()));
        double ceilTot = tote;
        totStr = "(Total: " + tote + " sqft)";
        tvCeilSqft.setText(totStr);
        etAffCeilSqft.setFilters(new InputFilter[]{
                new InputFilterMinMax(0.0, tote)});
        affSqFt=String.valueOf(formatToTwoDigits(da.getAffCeilSqft()));
        String affCeilStr = affSqFt;
        etAffCeilSqft.setText(affSqFt);
        setCelFeetSpinnerIndex(Math.round((float)(da.getAffCeilSqft()/da
                .get_ceilSqft()*100 )));

        tote = Double.parseDouble(formatToTwoDigits(da.getWallSqft()));
        double wallTot = tote;
        
        totStr = "(Total: " + tote + " sqft)";
        tvWallSqft.setText(totStr);
        etAffWallSqft.setFilters(new InputFilter[]{
                new InputFilterMinMax(0.0, tote)});
        affSqFt=String.valueOf(formatToTwoDigits(da.getAffWallSqft()));
        String affWallStr = affSqFt;
        etAffWallSqft.setText(affSqFt);
        setWallFeetSpinnerIndex(Math.round((float)(da.getAffWallSqft()/Double.parseDouble(da
                .getWallSqft())*100 )));

        tote = Double.parseDouble(formatToTwoDigits(da.areaLinearFeet()));
        
        totStr = "(Total: " + tote + " sqft)";
        tvAreaLinearFeet.setText(totStr);
        etAffLnrFeet.setFilters(new InputFilter[]{
                new InputFilterMinMax(0.0, tote)});
        affSqFt=String.valueOf(formatToTwoDigits(da.get_affected_lnr_ft()));
        etAffLnrFeet.setText(formatToTwoDigits(affSqFt));
        double value=0.0;
        try{
        	value=Double.parseDouble(affSqFt);
        }catch(Exception e){
        	
        }

        // The switch state depends on the stored floor-wet-only flag and the stored affected
        // values. setChecked calls the switch listener only when the state changes, so false on a
        // fresh screen leaves the rows as laid out.
        int floorclsid=GenericDAO.getFloorWetOnly(da.get_guid_tx());
        boolean lowerwallflagforfloors=GenericDAO.hasOnlyLowerWallDamage(da.getAffFloorSqft(), da.getAffCeilSqft(), da.getAffWallSqft(), da.get_LowerWallAffSqFtDc(), value, floorclsid);
        swt.setChecked(lowerwallflagforfloors);
        
        totStr = "(Total: " + formatToTwoDigits(da.lowerWallSqft()) + " sqft)";
        tvLowerWall.setText(totStr);
        // The lower wall maximum is parsed from a string. A non-numeric total throws and ends the
        // outer try in onCreate.
        etAffLowerWall.setFilters(new InputFilter[]{
                new InputFilterMinMax(0.0, Double.parseDouble(da.lowerWallSqft()))});
        affSqFt=da.AreaObstNb();
        tvAreaObst.setText(affSqFt);
        affSqFt=String.valueOf(da.get_LowerWallAffSqFtDc());
        etAffLowerWall.setText(formatToTwoDigits(affSqFt));
        // total percentage
        double sqPercent=(Double.parseDouble(affFloorStr)
                + Double.parseDouble(affCeilStr)
                + Double.parseDouble(affWallStr)) // Affected
                / (floorTot + ceilTot + wallTot);
       
       int perc=Math.round((float)sqPercent*100);
       
       String per = "(Total <font color='blue'>"
        + perc + "</font>"
        + "% affected of all surface areas including floor, wall, and ceiling)";
      tvTotAffSqftPer.setText(Html.fromHtml(per));

        // A stored flag of 1 checks the box, and its listener then sets Class 4 if the state
        // changed.
        if (da._sigAbsorb == 1) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        // Order matters here. The stored class and category are selected first, then
        // calculateTotalAff sets the recommendation from the filled fields, and last the stored
        // linear percentage replaces whatever the linear watcher selected.
        setClassIndex();
        setCategoryIndex();
        calculateTotalAff();
        int perLnrFt=da.get_lnrPerc();
        System.out.println("lnr perc="+perLnrFt);
        setLinerFeetSpinnerIndex(perLnrFt);

    }

    private void setLinerFeetSpinnerIndex(int val) {
        int cnt=_spnAffLnPercentage.getCount();
        for(int i=0;i<cnt;i++){
            int ival=Integer.parseInt(_spnAffLnPercentage.getItemAtPosition(i).toString());
            if(ival==val){
                _spnAffLnPercentage.setSelection(i);
                break;
            }
            
        }
        
    }

    /**
     * An overload that takes a double. The int label is widened for the comparison, so only whole
     * values match: 25.0 selects "25" and 25.4 selects nothing.
     */
    private void setWallFeetSpinnerIndex(double perc) {
        int cnt=_spnAffWallPercentage.getCount();
        for(int i=0;i<cnt;i++){
            int ival=Integer.parseInt(_spnAffWallPercentage.getItemAtPosition(i).toString());
            if(ival==perc){
                _spnAffWallPercentage.setSelection(i);
                break;
            }
        }
    }

    private void setCelFeetSpinnerIndex(double perc) {
       
        int cnt=_spnAffCePercentage.getCount();
        for(int i=0;i<cnt;i++){
            int ival=Integer.parseInt(_spnAffCePercentage.getItemAtPosition(i).toString());
            if(ival==perc){
                _spnAffCePercentage.setSelection(i);
                break;
            }
        }

        
        
    }

    private void setFlrFeetSpinnerIndex(double d) {
       
        
        int cnt=_spnAffFloorPercentage.getCount();
        for(int i=0;i<cnt;i++){
            int ival=Integer.parseInt(_spnAffFloorPercentage.getItemAtPosition(i).toString());
            if(ival==d){
                _spnAffFloorPercentage.setSelection(i);
                break;
            }
        }
    }

    /**
     * The stored class number is used directly as the spinner position, matching how
     * updateDryAreaInfo saves it. Empty or "0" leaves "Select", and a non-numeric value throws.
     */
    private void setClassIndex() {

        if (!isEmpty(da.get_cls_id_nb())&&!"0".equals(da.get_cls_id_nb()) ) {
            _spnclass.setSelection(Integer.parseInt(da.get_cls_id_nb()));
        }

    }

    private void setCategoryIndex() {

        if (!isEmpty(da.get_cat_id_nb())&&!"0".equals(da.get_cat_id_nb())) {
            _spncat.setSelection(Integer.parseInt(da.get_cat_id_nb()));
        }

    }

    /**
     * Rejects any edit whose resulting text is not a number within min to max, both ends included.
     * setDamageValuesToUi installs it with the surface total as max.
     */
    public class InputFilterMinMax implements InputFilter {
        private double min, max;

        public InputFilterMinMax(double min, double max) {
            this.min = min;
            this.max = max;
        }

        /**
         * This constructor parses whole numbers only. "10.5" throws NumberFormatException.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * The candidate value is the current text with the new characters put in place of the
         * range dstart to dend, and an empty result is kept. Returning null keeps the
         * edit and returning "" drops it. With a maximum of 250, typing "6" after "2" gives 26 and
         * is kept, but a further "0" gives 260 and is dropped. A lone "-" or "." fails to parse
         * and is dropped.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            try {
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString();
                if (result.length() == 0)
                    return null;
                double input = Double.parseDouble(result);
                if (input >= min && input <= max)
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

    }

    /**
     * Does nothing when no view in the activity has focus, because the keyboard is dismissed
     * through the focused view's window token.
     */
    private void hideKeyPad(Activity a) {
        View view = a.getCurrentFocus();
        if (view != null) {
            InputMethodManager input = (InputMethodManager) a
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fills data so position p holds 100 - p, then shares one adapter across all five percentage
     * spinners. Each touch listener hides the keyboard and sets its spinner's touched flag, and
     * each item listener uses that flag to turn a user pick into an affected value.
     */
    private void fillSpinnerValues() {
        int val = 0;
        for (int i = 100; i >= 0; i--) {
            data[val++] = String.valueOf(i);
        }
        ArrayAdapter<String> aadp = new ArrayAdapter<String>(this, R.layout.spinner_text,
                data);
        aadp.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        _spnAffFloorPercentage.setAdapter(aadp);
        _spnAfflowerWallPercentage.setAdapter(aadp);
        _spnAffWallPercentage.setAdapter(aadp);
        _spnAffLnPercentage.setAdapter(aadp);
        _spnAffCePercentage.setAdapter(aadp);
        
        _spnAffFloorPercentage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyPad(Damageroom.this);
               
                _spnAffFloorTouched = true;
                return false;
            }
        });

        _spnAfflowerWallPercentage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyPad(Damageroom.this);
               
                _spnAfflowerWallTouched = true;
                return false;
            }
        });
        _spnAffWallPercentage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyPad(Damageroom.this);
               
                _spnAffWallTouched = true;
                return false;
            }
        });
        _spnAffLnPercentage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyPad(Damageroom.this);
              
                _spnAffLnTouched = true;
                return false;
            }
        });
        _spnAffCePercentage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyPad(Damageroom.this);
              
                _spnAffCeTouched = true;
                return false;
            }
        });
       
        
       // Runs the calculation only after a touch, then clears the flag. The position check skips
       // the invalid position -1.
       _spnAffFloorPercentage
        .setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                if (_spnAffFloorTouched) {
                    if (_spnAffFloorPercentage.getSelectedItemPosition() >= 0) {
                        calculateAffFloor(_spnAffFloorPercentage
                                .getSelectedItemPosition());

                    }
                    _spnAffFloorTouched = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        _spnAfflowerWallPercentage
        .setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                if (_spnAfflowerWallTouched) {

                    if (_spnAfflowerWallPercentage
                            .getSelectedItemPosition() >= 0) {
                        calculateAffLowerWall(_spnAfflowerWallPercentage
                                .getSelectedItemPosition());
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        _spnAffWallPercentage
        .setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                if (_spnAffWallTouched) {
                    if (_spnAffWallPercentage.getSelectedItemPosition() >= 0) {
                        calculateAffWall(_spnAffWallPercentage
                                .getSelectedItemPosition());

                    }
                    _spnAffWallTouched = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        _spnAffLnPercentage
        .setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                if (_spnAffLnTouched) {
                    if (_spnAffLnPercentage.getSelectedItemPosition() >= 0) {
                        calculateAffLn(_spnAffLnPercentage
                                .getSelectedItemPosition());

                    }
                    _spnAffLnTouched = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        _spnAffCePercentage
        .setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                if (_spnAffCeTouched) {
                    if (_spnAffCePercentage.getSelectedItemPosition() >= 0) {
                        calculateAffCe(_spnAffCePercentage
                                .getSelectedItemPosition());

                    }
                    _spnAffCeTouched = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }); 
    }

    /**
     * Maps the position through data to a percentage and takes that share of the linear total.
     * Example: total 80 and position 75 give "25", so 80 × 25 / 100 = 20.0. Setting the text fires
     * the linear watcher, which selects the same item again without calculating, because the
     * touched flag is cleared only after this call returns.
     */
    protected void calculateAffLn(int value) {
        int percValue=Integer.parseInt(data[value]);
        double total=0.0;
        total=Double.parseDouble(da.areaLinearFeet());
        float calcValue=(float) (total*percValue/100);
        etAffLnrFeet.setText(formatToTwoDigits(String.valueOf(calcValue)));
        calculateTotalAff();
    }

    /**
     * Same mapping on the ceiling total from get_ceilSqft. Example: position 50 means 50%, so a
     * total of 150 gives 75.0.
     */
    protected void calculateAffCe(int value) {
        int percValue=Integer.parseInt(data[value]);
        double total=0.0;
        total=da.get_ceilSqft();
        
        float calcValue=(float)(total*percValue/100);
        etAffCeilSqft.setText(formatToTwoDigits(String.valueOf(calcValue)));
        calculateTotalAff();
        
    }

    /**
     * The wall total is parsed from getWallSqft. Example: position 90 means 10%, so 400 gives
     * 40.0.
     */
    protected void calculateAffWall(int value) {
        int percValue=Integer.parseInt(data[value]);
        double total=0.0;
        total=Double.parseDouble(da.getWallSqft());
        float calcValue=(float)(total*percValue/100);
        etAffWallSqft.setText(formatToTwoDigits(String.valueOf(calcValue)));
        calculateTotalAff();
        
    }

    /**
     * Works in float from the start. Example: position 80 means 20%, so (20 × 50.0) / 100 = 10.0
     * sqft of a 50 sqft lower wall.
     */
    protected void calculateAffLowerWall(int value) {
        int percValue=Integer.parseInt(data[value]);
        float total=0.0f;
        total=Float.parseFloat(da.lowerWallSqft());
        float calcValue=(percValue*total)/100;
        etAffLowerWall.setText(formatToTwoDigits(String.valueOf(calcValue)));
        calculateTotalAff();
    }

    /**
     * Example: position 0 means 100%, so the whole floor total is written into the field.
     */
    protected void calculateAffFloor(int value) {
        
        int percValue=Integer.parseInt(data[value]);
        double total=0.0;
        total=da.getfloorSqft();
        
        float calcValue=(float)(total*percValue/100);
        etAffFloorSqft.setText(formatToTwoDigits(String.valueOf(calcValue)));
        calculateTotalAff();
    }

    
    /**
     * Any field that fails to parse, including an empty one, counts as 0. The percentage covers
     * ceiling, floor and wall against their three totals. Example: 0 + 50 + 30 of 200 + 200 + 400
     * gives 10, so Class 2. The cut-offs are 5 or less for Class 1, 6 to 40 for Class 2 and above
     * 40 for Class 3. A checked box forces Class 4 and leaves prevRecommendedClass as it was.
     */
    private void calculateTotalAff()
    {
        float ceilVal = 0.0f,floorVal=0.0f,wallval=0.0f,LwallVal=0.0f;
        try
        {
            ceilVal = Float.parseFloat(etAffCeilSqft.getText().toString());

        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        try
        {
            floorVal = Float.parseFloat(etAffFloorSqft.getText().toString());

        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        try
        {
            wallval = Float.parseFloat(etAffWallSqft.getText().toString());

        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        try
        {
            LwallVal = Float.parseFloat(etAffLowerWall.getText().toString());

        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        
        float tot= (float) da.get_ceilSqft()+(float) da.getfloorSqft()+(float) da.get_wallSqft();
        // Math.round on a float returns an int. A 0 total with 0 affected gives NaN, which rounds
        // to 0, so the screen shows Class 1.
        totalAffPerc =Math.round(( ceilVal + floorVal + wallval ) / tot * 100);
        
        String per ="(Total <font color='blue'>"+totalAffPerc + "</font> % affected of all surface areas including floor, wall, and ceiling)";
        tvTotAffSqftPer.setText(Html.fromHtml(per));
        
        if (cb.isChecked ()) {
            recommendedClassIndex=4;
            t1.setText("Class 4(5% - 40% water intrusion)");
        } else {
            if (totalAffPerc <= 5) {
                recommendedClassIndex = 1;
                t1.setText("Class 1(5% water intrusion)");
            } else if (totalAffPerc > 5 &&  totalAffPerc <= 40) {
                recommendedClassIndex = 2;
                t1.setText("Class 2(5% - 40% water intrusion)");
            } else if (totalAffPerc > 40) {
                recommendedClassIndex = 3;
                t1.setText("Class 3(40% water intrusion)");
            }
            prevRecommendedClass = recommendedClassIndex;
        }

    }
    /**
     * The back key goes through goBack so the previous screen is chosen the same way as by the
     * back button. super.onKeyDown is skipped for this key, and every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent e) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return false;
        }
        return super.onKeyDown(key, e);
    }

    /**
     * getCurrentFocus() can be null when nothing has focus. The resulting exception is caught and
     * printed, so pausing still completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * When a spinner gains focus while attached to a window, performClick opens its dropdown, so
     * moving focus onto it shows the choices at once. Without a window token the click is skipped.
     */
    class SpinnerFocusHandler implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                if(v instanceof  Spinner){
                    Spinner spn=(Spinner)v;
                    if(spn.getWindowToken()!=null) {
                        spn.performClick();
                    }
                }
            }
        }
    }
}
