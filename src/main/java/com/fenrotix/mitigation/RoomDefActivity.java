/*
 * Lets the user define one room (area) on a floor level: enter or calculate its dimensions, pick
 * affected percentages and save it to the local database. onCreate reads the level, area name,
 * type and optional area id from the intent. With no area id it starts a new area and opens the
 * dimension calculator; otherwise it loads the stored DRY_AREA record into the fields. The
 * calculator dialog works in inches, derives floor, cubic, linear and wall figures, and writes
 * them back into the activity's fields. On save, a new area becomes one DRY_AREA row plus a tree
 * of FLOOROBJECT rows (room, walls, floor, ceiling, inside walls and faces) with AreaIndex
 * properties, all keyed by one GUID; an existing area is updated in both tables by that GUID.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the OnClickListener for the Next and Back buttons once attachListeners has run, so its
 * onClick replaces the anonymous listeners that initialize sets on them.
 */
public class RoomDefActivity extends Activity implements OnClickListener {

    /**
     * Cubic inches in a cubic foot (12 × 12 × 12); showCalculatedValues works in inches, so a
     * volume in cubic inches divided by this gives cubic feet.
     */
    private static final int CUBICFEET_DIVFACTOR = 1728;
    /**
     * Square inches in a square foot (12 × 12), used to turn an area in square inches into square
     * feet.
     */
    private static final int SQUAREFEET_DIVFACTOR = 144;
    /**
     * Inches per foot; also the multiplier that turns a decimal fraction of a foot into inches in
     * getInches.
     */
    private static final int LNRFEET_DIVFACTOR = 12;

    private EditText _etObs;
    private EditText _etAreaName;
    private EditText _etAffectedLnrFeet, _etAffectedLnrInches;
    private EditText _etAffectedSqFeet, _etAffectedSqInches;
    private EditText _etLnrFeet, _etLnrInches;
    private TextView _tvWalls;
    private EditText _etLenFeet, _etLenInches, _etWidthFeet, _etWidthInches,
            _etHeightFeet, _etHeightInches, _etNoOfWalls, _etInsideWalls;
    private EditText _etSqFtFeet, _etSqFtInches;
    private EditText _etCftFeet, _etCftInches;
    private EditText _etCeilSqft;
    private EditText _etCeilSqIn;
    private EditText _etWallSqft;
    private EditText _etWallSqIn;
    private EditText _etloWallSqft;
    private EditText _etloWallSqIn;
    private String generateFoUniqueId;
    private ImageButton _btnCalc;
    private Button _btnDone, _btnNext, _btnBack, _btnSaveArea, _btnHome,
            _btnWkFlow;
    /**
     * GUID of the level this area belongs to; stored as PARENT_ID_TX of the area and as FLOORID of
     * every floor object row inserted here.
     */
    private String _dryLevelGuid;
    /**
     * GUID of the area being edited, from the areaId extra; for a new area it stays null until
     * saveAreaInfo assigns the freshly generated GUID.
     */
    private String _dryAreaGuid;
    private String _dryAreaName;
    private String _dryAreaType;
    /**
     * True when no areaId extra was given; selects insert versus update in saveAreaInfo and
     * changes validation and navigation.
     */
    private boolean _addNew = false;
    private String _levelname;
    /**
     * Navigation targets; when null, Next goes to Damageinfo or Damageroom and Back from onClick
     * goes to FpDefinitionActivity.
     */
    private Class _nextClass, _prevClass;
    private TableRow _trAreaName;
    /**
     * Destination codes stored in _gotoActivity and read by moveNext: GOTO_CLASSCATUPDATE leads to
     * the room screen or _nextClass, GOTO_MENU to the loss list.
     */
    private static final int GOTO_CLASSCATUPDATE = 1;
    private static final int GOTO_MENU = 2;
    private ArrayList<WorkGroupItems> _alWgItems;
    /**
     * From the offset extra; passed on to CreateAreaActivity when the user chooses to add another
     * area.
     */
    private boolean _isOffsetRoom;
    /**
     * Hold inches after showCalculatedValues but decimal feet after createArea, which overwrites
     * length, width and height.
     */
    private float _height, _length, _width, _cuFt, _sqFt, _wall, _lnrFt;
    private String _strLnrFtFeet, _strLnrFtInches, _strSqFtFeet,
            _strSqFtInches, _strCuFtFeet, _strCuFtInches, _strwallFt;
    /**
     * _gotoActivity must be set before showConfirmDialog, whose No button calls moveNext;
     * _prevWallCount keeps the wall count loaded for an existing area.
     */
    private int _gotoActivity, _prevWallCount = 0;
    /**
     * GUID of the floor object row inserted most recently; each create…Area method sets it so the
     * createFloorObjectProperties call that follows attaches to that row.
     */
    private String floorObjUniqueId;
    /**
     * Area name as loaded from the database; saveAreaData compares the edited name with it,
     * ignoring case, to decide whether to check for duplicates.
     */
    private String editAreaName;
    private TableRow trALSqftFt, trASqFt, trCSqFt, trSqFt, trCuFt, trLnFt,
            trWSqFt, trLWSqFt;

    private Spinner _spnLnrPercentage, _spnSqPercentage;
    /**
     * GUID generated for a new area; shared by its DRY_AREA row (GUID_TX) and its room floor
     * object (UNIQUEID), and used as the parent of its walls, floor and ceiling.
     */
    private String _areaGuid;
    /**
     * Become true on the first touch of each spinner and are not reset; until then selection
     * events, including those fired by setSelection and by the first layout, skip the
     * affected-area recalculation.
     */
    private boolean _spnSqFtTouched = false, _spnLnFtTouched = false;
    /**
     * Default affected percentages; _defAffSqrFtPerc is replaced in onCreate by the value from
     * GenericDAO.getAffPercValue.
     */
    private int _defAffLnrFtPerc = 100, _defAffSqrFtPerc = 100;
    /**
     * Total affected percentage computed by setTotalAffSqftPer and returned by getTotalAffSqftPer.
     */
    private int _totAffSqftPer;

    /**
     * Setup order matters: initialize must find the views before the new/existing branch uses the
     * area-name row, the spinners and the text fields, and attachListeners runs last so its
     * listeners replace the earlier ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.roomdef);

        _defAffSqrFtPerc = GenericDAO.getAffPercValue();

        // check level id
        try {
            // getExtras() returns null when the intent carries no extras; the resulting exception
            // leads to the floor plan screen, but the setup below still continues.
            _dryLevelGuid = this.getIntent().getExtras().getString("levelGuid");
        } catch (Exception e1) {
            try {
                Utils.changeActivity(this, FpDefinitionActivity.class);
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            _dryAreaName = this.getIntent().getExtras().getString("areaName");
            _dryAreaType = this.getIntent().getExtras().getString("areaType");
            _levelname = this.getIntent().getExtras().getString("levelname");
            initialize();
            this.setTitle("Floor Planner::" + CachedInfo._lossName);
            try {
                // A missing areaId leaves _dryAreaGuid null, which marks the screen as adding a
                // new area.
                _dryAreaGuid = this.getIntent().getExtras().getString("areaId");
            } catch (Throwable e) {
            }

            if (_dryAreaGuid == null) {
                _addNew = true;
            } else {
                _addNew = false;
            }
            GenericDAO.getDryLevel(_dryLevelGuid).get_level_nm();

            try {
                // getBoolean returns false when the offset extra is absent.
                _isOffsetRoom = this.getIntent().getExtras()
                        .getBoolean("offset");
            } catch (Throwable e) {
            }
            if (!_addNew) {
                _trAreaName.setVisibility(View.VISIBLE);
                // Spinner selections made while loading don't recalculate affected values, because
                // the touch flags are still false at this point.
                setExistingValues();
                // No of walls can't be modified for existing record
                _etNoOfWalls.setEnabled(false);
            } else {
                _trAreaName.setVisibility(View.VISIBLE);
                // Both spinners start at the configured default percentage; a default of 0 selects
                // the Select entry.
                int affPer = GenericDAO.getAffPercValue();
                String _affPer = String.valueOf(affPer);
                setLinearFeetSpinnerIndex(_affPer);
                setSquareFeetSpinnerIndex(_affPer);
                _etNoOfWalls.setEnabled(true);
                _etAreaName.setText(_dryAreaName);
                // Prompts for exact dimensions; its OK button opens the calculator dialog.
                dataAlert();

            }
            try {
                // Replaces the Next and Back listeners from initialize with this activity's
                // onClick and wires the calculator button.
                attachListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-button alert naming the area, rendered through Html.fromHtml so the name appears
     * bold; pressing OK opens the calculator dialog.
     */
    private void dataAlert() {

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        String msg = "Provide exact area dimensions of the <br>"
                + "     <b> "
                + _dryAreaName
                + "</b>"
                + " <br>and save to get accurate result";

        alt_bld.setMessage(Html.fromHtml(msg)).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showAreaCalculationDialog();
                    }
                });

        alt_bld.show();

    }

    /**
     * Looks up the views, moves each field's cursor to the end of its text, fills the percentage
     * spinners, and attaches button, text-change and focus listeners. Some fields are also
     * reachable lazily through the …Control() methods.
     */
    private void initialize() {

        trSqFt = (TableRow) findViewById(R.id.TableRowSqFt);
        trCuFt = (TableRow) findViewById(R.id.TableRowCuft);
        trLnFt = (TableRow) findViewById(R.id.TableRowLnft);
        trALSqftFt = (TableRow) findViewById(R.id.TableRowALSqft);
        trASqFt = (TableRow) findViewById(R.id.TableRowASqft);
        trCSqFt = (TableRow) findViewById(R.id.TableRowCSqft);
        trWSqFt = (TableRow) findViewById(R.id.TableRowWSqft);
        trLWSqFt = (TableRow) findViewById(R.id.tableRowLWSqft);

        _etInsideWalls = (EditText) findViewById(R.id.etInsideWalls);
        // setSelection with the text length puts the cursor after any text preset in the layout.
        _etInsideWalls.setSelection(_etInsideWalls.getText().length());
        _etLenFeet = (EditText) findViewById(R.id.EditTextLenFeet);
        _etLenFeet.setSelection(_etLenFeet.getText().length());
        _etLenInches = (EditText) findViewById(R.id.EditTextLenInches);
        _etLenInches.setSelection(_etLenInches.getText().length());
        _etWidthFeet = (EditText) findViewById(R.id.EditTextWtFeet);
        _etWidthFeet.setSelection(_etWidthFeet.getText().length());
        _etWidthInches = (EditText) findViewById(R.id.EditTextWtInches);
        _etWidthInches.setSelection(_etWidthInches.getText().length());
        _etHeightFeet = (EditText) findViewById(R.id.EditTextHtFeet);
        _etHeightFeet.setSelection(_etHeightFeet.getText().length());
        _etHeightInches = (EditText) findViewById(R.id.EditTextHtInches);
        _etHeightInches.setSelection(_etHeightInches.getText().length());
        _etNoOfWalls = (EditText) findViewById(R.id.EditTextNoWalls);
        _etNoOfWalls.setSelection(_etNoOfWalls.getText().length());
        _etObs = (EditText) findViewById(R.id.etObstacles);

        _etSqFtFeet = (EditText) findViewById(R.id.EditTextSqFtFeet);
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide the soft keyboard for this window.
        imm.hideSoftInputFromWindow(_etSqFtFeet.getWindowToken(), 0);

        _etSqFtFeet.setSelection(_etSqFtFeet.getText().length());
        _etSqFtInches = (EditText) findViewById(R.id.EditTextSqFtInches);
        _etSqFtInches.setSelection(_etSqFtInches.getText().length());
        _etCftFeet = (EditText) findViewById(R.id.EditTextCftFeet);
        _etCftFeet.setSelection(_etCftFeet.getText().length());
        _etCftInches = (EditText) findViewById(R.id.EditTextCftInches);
        _etCftInches.setSelection(_etCftInches.getText().length());
        _btnCalc = (ImageButton) findViewById(R.id.imageButton1);
        _btnDone = (Button) findViewById(R.id.ButtonDone);
        _btnNext = (Button) findViewById(R.id.ButtonNext);
        _btnBack = (Button) findViewById(R.id.ButtonBack);
        _btnHome = (Button) findViewById(R.id.Button01);
        _btnWkFlow = (Button) findViewById(R.id.Button02);

        _etLnrFeet = (EditText) this.findViewById(R.id.EditTextLnrFeet);
        _etLnrFeet.setSelection(_etLnrFeet.getText().length());
        _etLnrInches = (EditText) findViewById(R.id.EditTextLnrInches);
        _etLnrInches.setSelection(_etLnrInches.getText().length());
        _tvWalls = (TextView) findViewById(R.id.TextView04);

        _etAffectedLnrFeet = (EditText) findViewById(R.id.EditTextAffectedLnrFeet);
        _etAffectedLnrFeet.setSelection(_etAffectedLnrFeet.getText().length());
        _etAffectedLnrInches = (EditText) findViewById(R.id.EditTextAffectedLnrInches);
        _etAffectedLnrInches.setSelection(_etAffectedLnrInches.getText()
                .length());
        _etAffectedSqFeet = (EditText) findViewById(R.id.EditTextAffectedSqFeet);
        _etAffectedSqFeet.setSelection(_etAffectedSqFeet.getText().length());
        _etAffectedSqInches = (EditText) findViewById(R.id.EditTextAffectedSqInches);
        _etAffectedSqInches
                .setSelection(_etAffectedSqInches.getText().length());

        _etCeilSqft = (EditText) findViewById(R.id.EditTextCeilingSqFeet);
        _etCeilSqft.setSelection(_etCeilSqft.getText().length());
        _etCeilSqIn = (EditText) findViewById(R.id.EditTextCeilingSqInches);
        _etCeilSqIn.setSelection(_etCeilSqIn.getText().length());

        _etWallSqft = (EditText) findViewById(R.id.EditTextWallSqFeet);
        _etWallSqft.setSelection(_etWallSqft.getText().length());
        _etWallSqIn = (EditText) findViewById(R.id.EditTextWallSqInches);

        // to display lower wall sq ft
        _etloWallSqft = (EditText) findViewById(R.id.editText1);
        _etloWallSqIn = (EditText) findViewById(R.id.editText2);

        _spnLnrPercentage = (Spinner) findViewById(R.id.Spinner01);
        _spnSqPercentage = (Spinner) findViewById(R.id.Spinner02);
        fillSpinnerValues();

        _btnHome.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(RoomDefActivity.this,
                        HomeDrawerActivity.class);
            }
        });

        _btnWkFlow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new WorkflowDialog(RoomDefActivity.this).show();
            }
        });

        // This listener only lasts until attachListeners sets the activity itself as the Back
        // listener.
        _btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (_prevClass == null) {
                    Utils.changeActivity(RoomDefActivity.this,
                            CreateAreaActivity.class);
                } else {
                    Utils.changeActivity(RoomDefActivity.this,
                            CreateAreaActivity.class);
                }
            }
        });

        // Also replaced by the activity's onClick in attachListeners; until then Next goes to
        // _nextClass or Damageinfo.
        _btnNext.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (_nextClass == null) {
                    Utils.changeActivity(RoomDefActivity.this, Damageinfo.class);
                } else {
                    Utils.changeActivity(RoomDefActivity.this, _nextClass);
                }
            }

        });

        // The calculator button is shown only for rooms with four walls
        _etNoOfWalls.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String _s = s.toString();
                try {
                    // Any text that isn't a plain integer, an empty field included, hides the
                    // calculator button through the catch.
                    int cur_wall_cnt = Integer.parseInt(_s);
                    if (cur_wall_cnt == 4) {
                        _btnCalc.setVisibility(View.VISIBLE);

                    } else {
                        _btnCalc.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    _btnCalc.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Saving goes through saveAreaData, which runs the full dimension validation only for new
        // areas.
        _btnSaveArea = (Button) findViewById(R.id.ButtonSaveAreaInfo);
        _btnSaveArea.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveAreaData();
            }
        });

        _trAreaName = (TableRow) findViewById(R.id.TableRowRoomName);
        _etAreaName = (EditText) findViewById(R.id.EditTextAreaName);
        imm.hideSoftInputFromWindow(_etAreaName.getWindowToken(), 0);

        // Each focus listener swaps in a highlight drawable while the field (or, for the later
        // ones, its table row) has focus and restores the placeholder background when focus
        // leaves.
        this._etSqFtFeet.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _etSqFtFeet.setBackgroundResource(R.drawable.border);
                } else {
                    _etSqFtFeet
                            .setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });

        this._etSqFtInches
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            _etSqFtInches.setBackgroundResource(R.drawable.border);
                        } else {
                            _etSqFtInches.setBackgroundResource(R.drawable.edit_bar_placeholder);
                        }
                    }
                });

        this._etCftFeet.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _etCftFeet.setBackgroundResource(R.drawable.border);
                } else {
                    _etCftFeet
                            .setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });
        this._etCftInches
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            _etCftInches.setBackgroundResource(R.drawable.border);
                        } else {
                            _etCftInches.setBackgroundResource(R.drawable.edit_bar_placeholder);
                        }
                    }
                });
        this._etLnrFeet.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _etLnrFeet.setBackgroundResource(R.drawable.border);
                } else {
                    _etLnrFeet.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });
        this._etLnrInches
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            _etLnrInches.setBackgroundResource(R.drawable.border);
                        } else {
                            _etLnrInches.setBackgroundResource(R.drawable.edit_bar_placeholder);
                        }
                    }
                });

        // From here on the highlight goes on the whole table row, so the feet and inches fields of
        // one measure share a background.
        this._etAffectedLnrFeet
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            trALSqftFt.setBackgroundResource(R.drawable.border);
                        } else {
                            trALSqftFt
                                    .setBackgroundResource(R.drawable.edit_bar_placeholder);
                        }
                    }
                });
        this._etAffectedLnrInches
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            trALSqftFt
                                    .setBackgroundResource(R.drawable.select_placeholder);
                        } else {
                            trALSqftFt
                                    .setBackgroundResource(R.drawable.edit_bar_placeholder);
                        }
                    }
                });
        this._etAffectedSqFeet
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            trASqFt.setBackgroundResource(R.drawable.select_placeholder);
                        } else {
                            trASqFt.setBackgroundResource(R.drawable.edit_bar_placeholder);
                        }
                    }
                });
        this._etAffectedSqInches
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            trASqFt.setBackgroundResource(R.drawable.select_placeholder);
                        } else {
                            trASqFt.setBackgroundResource(R.drawable.edit_bar_placeholder);
                        }
                    }
                });
        this._etCeilSqft.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    trCSqFt.setBackgroundResource(R.drawable.select_placeholder);
                } else {
                    trCSqFt.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });

        this._etCeilSqIn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    trCSqFt.setBackgroundResource(R.drawable.select_placeholder);
                } else {
                    trCSqFt.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });

        this._etWallSqft.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    trWSqFt.setBackgroundResource(R.drawable.select_placeholder);
                } else {
                    trWSqFt.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });

        this._etWallSqIn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    trWSqFt.setBackgroundResource(R.drawable.select_placeholder);
                } else {
                    trWSqFt.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });

        this._etloWallSqft.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    trLWSqFt.setBackgroundResource(R.drawable.select_placeholder);
                } else {
                    trLWSqFt.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });

        this._etloWallSqIn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    trLWSqFt.setBackgroundResource(R.drawable.select_placeholder);
                } else {
                    trLWSqFt.setBackgroundResource(R.drawable.edit_bar_placeholder);
                }
            }
        });
    }

    /**
     * For a new area, validates with dimensionsGiven, caps affected values at the totals and
     * saves. For an existing area it skips dimensionsGiven and only checks the name. Each
     * successful save marks the loss changed, opens the floor plan screen and shows a snackbar.
     */
    private void saveAreaData() {
        if (_addNew) {
            if (dimensionsGiven()) {
                // affectedareaSmallerThanActual adjusts the affected fields and returns true in
                // every case, so this branch runs whenever validation passes.
                boolean getLess = affectedareaSmallerThanActual();
                if (getLess) {
                    saveAreaInfo();
                    GenericDAO.updateLossChangedStatus("1");
                    Utils.changeActivity(RoomDefActivity.this,
                            FpDefinitionActivity.class);
                    Utils.showSuccessSnackbar(findViewById(R.id.rLR2),
                            "Data Updated", Toast.LENGTH_SHORT);
                }
            }
        } else {
            String newAreaName = _etAreaName.getText().toString();
            // An unchanged name, ignoring case, saves at once without a duplicate check.
            if (newAreaName.equalsIgnoreCase(editAreaName)) {
                saveAreaInfo();
                GenericDAO.updateLossChangedStatus("1");
                Utils.changeActivity(RoomDefActivity.this,
                        FpDefinitionActivity.class);
                Utils.showSuccessSnackbar(findViewById(R.id.rLR2),
                        "Data Updated", Toast.LENGTH_SHORT);
            } else {
                // The duplicate check is made on the level from _dryLevelGuid with the text
                // currently in the field; a hit shows a warning whose OK still saves.
                boolean isRoomNmExist = GenericDAO.areaisPresent(_dryLevelGuid,
                        _etAreaName.getText().toString());
                if (isRoomNmExist)
                    showRoomNameExistsPopup(newAreaName);
                else {
                    saveAreaInfo();
                    GenericDAO.updateLossChangedStatus("1");
                    Utils.changeActivity(RoomDefActivity.this,
                            FpDefinitionActivity.class);
                    Utils.showSuccessSnackbar(findViewById(R.id.rLR2),
                            "Data Updated", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Builds 101 entries: Select at position 0, then 100 down to 1, so percentage p sits at
     * position 101 − p (100 at 1, 75 at 26, 1 at 100). Both spinners share one adapter.
     */
    private void fillSpinnerValues() {
        String[] s = new String[101];
        int a = 100;
        s[0] = "Select";

        for (int i = 1; i < s.length; i++) {
            s[i] = String.valueOf(a);
            a--;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_text, s);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        _spnLnrPercentage.setAdapter(adapter);
        _spnSqPercentage.setAdapter(adapter);

        // Returning false lets the spinner handle the touch normally; the listener only records
        // that the user touched it.
        _spnLnrPercentage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                _spnLnFtTouched = true;
                return false;
            }
        });

        _spnSqPercentage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                _spnSqFtTouched = true;
                return false;
            }
        });

        _spnLnrPercentage.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Only recalculates after a touch, so programmatic selections during loading leave
                // the stored affected values in place.
                if (_spnLnFtTouched)
                    calculateAffectedLnrFt();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        _spnSqPercentage.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (_spnSqFtTouched)
                    calculateAffectedSqFt();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Runs only when the linear feet or inches field has text; blanks count as 0 and inches become
     * feet by dividing by 12, so 20 ft 6 in gives 20.5. The result is split back into feet and
     * inches by getFeet and getInches, and a 0 in either part is shown blank.
     */
    private void calculateAffectedLnrFt() {
        String getlenFt = _etLnrFeet.getText().toString();
        String getlenIn = _etLnrInches.getText().toString();

        if (!StringUtil.isEmpty(getlenFt) || !StringUtil.isEmpty(getlenIn)) {
            float affectedLnrFt = 0;
            float sq_feet_Fl = Float.parseFloat(replaceBlankWithZero(_etLnrFeet
                    .getText().toString()));
            float sq_inch_fl = Float.parseFloat(replaceBlankWithZero(_etLnrInches
                    .getText().toString())) / 12;
            float lnr_ft = sq_feet_Fl + sq_inch_fl;
            // The selected percentage is parsed but not applied
            Float.parseFloat(getSelectedDropDownValue(_spnLnrPercentage));
            float percentage = 0;
            affectedLnrFt = (lnr_ft * percentage) / 100;
            _etAffectedLnrFeet.setText(replaceZeroWithBlank(getFeet(String.valueOf(affectedLnrFt))));
            _etAffectedLnrInches.setText(replaceZeroWithBlank(getInches(String.valueOf(affectedLnrFt), LNRFEET_DIVFACTOR)));
        }
    }

    /**
     * Same conversion as calculateAffectedLnrFt but for the floor square-feet fields; the inches
     * field is read as twelfths of a square foot, so 84 and 6 give 84.5.
     */
    private void calculateAffectedSqFt() {
        float sq_feet_Fl = 0f;
        float l_inch_fl = 0f;
        float aff_sq_ft = 0f;

        String getsqFt = _etSqFtFeet.getText().toString();
        String getlnrIn = _etSqFtInches.getText().toString();

        if (!StringUtil.isEmpty(getsqFt) || !StringUtil.isEmpty(getlnrIn)) {
            // Square Ft feet.........
            sq_feet_Fl = Float.parseFloat(replaceBlankWithZero(_etSqFtFeet
                    .getText().toString()));
            // Square Ft Inches.........
            l_inch_fl = Float.parseFloat(replaceBlankWithZero(_etSqFtInches
                    .getText().toString())) / 12;
            float lnr_ft = sq_feet_Fl + l_inch_fl;
            // The selected percentage is parsed but not applied
            Float.parseFloat(getSelectedDropDownValue(_spnSqPercentage));
            float sq_PercentageFl = 0;
            // affected Sq Feet......
            aff_sq_ft = (lnr_ft * sq_PercentageFl) / 100;
            // Convert aff_sq_ft into string......
            _etAffectedSqFeet.setText(replaceZeroWithBlank(getFeet(String.valueOf(aff_sq_ft))));
            // Convert aff_sq_inch into string......
            _etAffectedSqInches.setText(replaceZeroWithBlank(getInches(String.valueOf(aff_sq_ft),
                    LNRFEET_DIVFACTOR)));
        }
    }

    /**
     * setOnClickListener keeps one listener per view, so the two calls below replace the anonymous
     * Next and Back listeners from initialize with onClick.
     */
    private void attachListeners() {
        _btnCalc.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showAreaCalculationDialog();
            }
        });

        _btnNext.setOnClickListener(this);
        _btnBack.setOnClickListener(this);

    }

    /**
     * The hardware back key goes through moveBack, which restarts CreateAreaActivity for this
     * level and finishes this screen; other keys return false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            moveBack();
            return true;
        }

        return false;
    }

    /**
     * Loads the stored area and splits each decimal-feet value into a feet field and an inches
     * field, so 10.5 shows as 10 and 6; zero parts are shown blank. Square and cubic feet are
     * rounded and placed whole in their feet fields.
     */
    private void setExistingValues() {
        DryArea area = GenericDAO.getDryArea(_dryAreaGuid, "1");
        String lenFl = StringUtil.toString(area.get_area_length_dc());
        editAreaName = area.get_area_nm();
        _etAreaName.setText(area.get_area_nm());
        _etLenFeet.setText(replaceZeroWithBlank(getFeet(lenFl)));
        _etLenInches.setText(replaceZeroWithBlank(getInches(lenFl,
                LNRFEET_DIVFACTOR)));

        String heightDL = StringUtil
                .toString(replaceZeroWithBlank(area.get_area_height_dc()));
        _etHeightFeet.setText(replaceZeroWithBlank(getFeet(heightDL)));
        _etHeightInches.setText(replaceZeroWithBlank(getInches(heightDL,
                LNRFEET_DIVFACTOR)));

        String _widthDL = StringUtil.toString(replaceZeroWithBlank(area
                .get_area_width_dc()));
        _etWidthFeet.setText(replaceZeroWithBlank(getFeet(_widthDL)));
        _etWidthInches.setText(replaceZeroWithBlank(getInches(_widthDL,
                LNRFEET_DIVFACTOR)));

        // The square-feet value is rounded to two decimals and shown entirely in the feet field;
        // its inches field is not filled here.
        String _sqFtDC = Utils.round(
                Double.parseDouble(StringUtil.toString(replaceZeroWithBlank(area
                        .get_area_sq_feet_dc()))), 2);
        _etSqFtFeet.setText(replaceZeroWithBlank(_sqFtDC));

        String _lnrFtDC = StringUtil.toString(replaceZeroWithBlank(area
                .get_area_ln_feet_dc()));
        _etLnrFeet.setText(replaceZeroWithBlank(getFeet(_lnrFtDC)));
        _etLnrInches.setText(replaceZeroWithBlank(getInches(_lnrFtDC,
                LNRFEET_DIVFACTOR)));

        String _cbFtDC = Utils.round(
                Double.parseDouble(StringUtil.toString(replaceZeroWithBlank(area
                        .get_area_cb_feet_dc()))), 2);
        _etCftFeet.setText(replaceZeroWithBlank(_cbFtDC));

        // The wall count comes from the database and is remembered in _prevWallCount; onCreate
        // disables the field afterwards.
        int _wallCnt = GenericDAO.getWallCountForArea(_dryAreaGuid);
        _prevWallCount = _wallCnt;
        _etNoOfWalls.setText(String.valueOf(_wallCnt));

        String _obs = area.get_area_obst_nb();
        _etObs.setText(_obs);

        String _affLnrft = StringUtil.toString(replaceZeroWithBlank(area
                .get_affected_lnr_ft()));
        _etAffectedLnrFeet.setText(replaceZeroWithBlank(getFeet(_affLnrft)));
        _etAffectedLnrInches.setText(replaceZeroWithBlank(getInches(_affLnrft,
                LNRFEET_DIVFACTOR)));
        String _affarea = StringUtil.toString(replaceZeroWithBlank(area
                .get_affected_area()));
        _etAffectedSqFeet.setText(replaceZeroWithBlank(getFeet(_affarea)));
        _etAffectedSqInches.setText(replaceZeroWithBlank(getInches(_affarea,
                LNRFEET_DIVFACTOR)));

        String _lnrpercs = StringUtil.toString(area.get_lnrPerc());
        String _sqrpercs = StringUtil.toString(area.get_sqPerc());

        // An empty stored percentage leaves the spinner on whatever it already shows.
        if (!StringUtil.isEmpty(_lnrpercs)) {
            setLinearFeetSpinnerIndex(_lnrpercs);
        }
        if (!StringUtil.isEmpty(_sqrpercs)) {
            setSquareFeetSpinnerIndex(_sqrpercs);
        }

        int inrWlCnt = getInnerWallCount();
        _etInsideWalls.setText(String.valueOf(inrWlCnt));

        if (inrWlCnt > 0) {
            _etInsideWalls.setEnabled(false);
        } else {
            _etInsideWalls.setEnabled(true);
            _etInsideWalls.setEnabled(false);
        }

        _etCeilSqft.setText(Utils.formatToTwoDigits(area.getCeilSqft()));
        _etCeilSqIn.setText(replaceZeroWithBlank(getInches(
                String.valueOf(area.get_ceilSqft()), LNRFEET_DIVFACTOR)));

        float wallsqft = 0;
        try {
            wallsqft = Float.parseFloat(area.getWallSqft());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A stored wall area under one square foot is rebuilt as affected linear feet × (height −
        // 2): 37 and 8 give 37 × 6 = 222. Values that don't parse are printed and the stored
        // figure is kept.
        if (((int) wallsqft) == 0) {
            try {
                wallsqft = Float.parseFloat(area.get_affected_lnr_ft())
                        * (Float.parseFloat(area.get_area_height_dc()) - 2);
                area.setWallSqft(wallsqft);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // DryArea.getFeet supplies the whole-feet part for the feet field; getInches turns the
        // fractional part into twelfths for the inches field.
        _etWallSqft.setText(DryArea.getFeet(String.valueOf(area.getWallSqft())));
        _etWallSqIn.setText(replaceZeroWithBlank(getInches(
                String.valueOf(area.get_wallSqft()), LNRFEET_DIVFACTOR)));

        _etloWallSqft.setText(DryArea.getFeet(String.valueOf(area.getLowerWall())));
        _etloWallSqIn.setText(replaceZeroWithBlank(getInches(
                String.valueOf(area.getLowerWall()), LNRFEET_DIVFACTOR)));
    }

    /**
     * "0" selects the Select entry; any other value is matched as text against the entries, so
     * "75" selects position 26 while "75.0" matches nothing and leaves the selection unchanged.
     */
    private void setLinearFeetSpinnerIndex(String _vals) {

        int count = _spnLnrPercentage.getCount();
        boolean value = _vals.equalsIgnoreCase("0");
        if (!value) {
            for (int i = 0; i < count; i++) {
                String o = _spnLnrPercentage.getItemAtPosition(i).toString();
                if (o.equalsIgnoreCase(_vals)) {
                    _spnLnrPercentage.setSelection(i);
                    break;
                }
            }
        } else {
            _spnLnrPercentage.setSelection(0);
        }

    }

    /**
     * Same matching rules as setLinearFeetSpinnerIndex, applied to the square-feet spinner.
     */
    private void setSquareFeetSpinnerIndex(String _vals) {

        int count = _spnSqPercentage.getCount();
        boolean value = _vals.equalsIgnoreCase("0");
        if (!value) {
            for (int i = 0; i < count; i++) {
                String o = _spnSqPercentage.getItemAtPosition(i).toString();
                if (o.equalsIgnoreCase(_vals)) {
                    _spnSqPercentage.setSelection(i);
                    break;
                }
            }
        } else {
            _spnSqPercentage.setSelection(0);
        }
    }

    private int getInnerWallCount() {
        return GenericDAO.getInnerWallCount(_dryAreaGuid);
    }

    /**
     * Keeps the text before the first dot: "12.75" gives "12", "12" is returned as is, and a null
     * input ends in the catch and returns "".
     */
    private String getFeet(String dv) {
        try {
            if (dv.indexOf('.') >= 0) {
                dv = dv.substring(0, dv.indexOf('.'));

            }
            return dv;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns the part from the dot onward into a rounded count of 1/factor units: "12.75" with 12
     * parses ".75" and gives 0.75 × 12 = 9, and "8.5" gives 6. Text without a dot gives "0"; a
     * null or unparseable input returns "".
     */
    private String getInches(String dv, int factor) {

        int _lftIn = 0;
        try {
            if (dv.indexOf('.') >= 0) {
                String leftIn = dv.substring(dv.indexOf('.'), dv.length());
                _lftIn = Math.round((Float.parseFloat(leftIn)) * factor);
                return String.valueOf(_lftIn);
            } else {
                return "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * viewArea tells CreateAreaActivity whether this was an existing area (true) or a new one
     * (false); finish removes this screen from the back stack.
     */
    private void moveBack() {

        Intent intent = new Intent(this, CreateAreaActivity.class);
        intent.putExtra("ParentId", _dryLevelGuid);
        if (_addNew) {
            intent.putExtra("viewArea", false);
        } else {
            intent.putExtra("viewArea", true);
        }
        intent.putExtra("name", _levelname);

        // The level id and its name travel as extras so the area list reopens on the same level.
        startActivity(intent);
        finish();
    }

    /**
     * Registered for Next and Back by attachListeners; the cast assumes the clicked view is a
     * Button. Save paths validate with dimensionsGiven, save, mark the loss changed and record the
     * destination in _gotoActivity before any dialog that calls moveNext.
     */
    public void onClick(View v) {
        Button b = (Button) v;
        // With _prevClass null, Back from here goes to the floor plan screen, unlike the back key,
        // which goes through moveBack.
        if (b == _btnBack) {
            if (_prevClass == null) {
                Utils.changeActivity(RoomDefActivity.this,
                        FpDefinitionActivity.class);
            } else {
                Utils.changeActivity(RoomDefActivity.this, _prevClass);
            }

        } else if (b == _btnDone) {
            if (dimensionsGiven()) {
                this.saveAreaInfo();
                _gotoActivity = GOTO_MENU;
                GenericDAO.updateLossChangedStatus("1");
                if (_addNew) {
                    showConfirmDialog(GOTO_MENU);
                } else if (_dryAreaGuid == null) {
                    moveNext();
                } else {
                    moveBack();
                }
            }
        } else {
            // Any view other than Back and Done is handled as Next.
            if (dimensionsGiven()) {
                this.saveAreaInfo();
                GenericDAO.updateLossChangedStatus("1");
                _gotoActivity = GOTO_CLASSCATUPDATE;
                // New areas ask whether to add another area; the No answer calls moveNext, which
                // reads the GOTO_CLASSCATUPDATE set above.
                if (_addNew) {
                    showConfirmDialog(GOTO_CLASSCATUPDATE);
                } else {
                    moveNext();
                }
            }
        }
    }

    /**
     * When the total linear or square feet, as decimal feet, is smaller than the affected value,
     * the affected fields receive the total's text: total 20 ft 0 in against affected 25 ft copies
     * 20 and 0 into the affected fields. The method returns true in every case.
     */
    private boolean affectedareaSmallerThanActual() {
        if (feetInchestoDecimal(_etLnrFeet, _etLnrInches) < feetInchestoDecimal(
                _etAffectedLnrFeet, _etAffectedLnrInches)) {
            _etAffectedLnrFeet.setText(_etLnrFeet.getText());
            _etAffectedLnrInches.setText(_etLnrInches.getText());
        }

        if (feetInchestoDecimal(_etSqFtFeet, _etSqFtInches) < feetInchestoDecimal(
                _etAffectedSqFeet, _etAffectedSqInches)) {
            _etAffectedSqFeet.setText(_etSqFtFeet.getText());
            _etAffectedSqInches.setText(_etSqFtInches.getText());
        }

        return true;
    }

    /**
     * Returns feet + inches / 12 with a blank field counted as 0, so 5 and 6 give 5.5; text that
     * isn't a number makes Double.parseDouble throw to the caller.
     */
    private Double feetInchestoDecimal(EditText Edittext1,
                                       EditText Edittext2) {
        Double _feet = 0.0;
        Double _Inch = 0.0;
        if (!StringUtil.isEmpty(Edittext1.getText().toString())) {
            _feet = Double.parseDouble(Edittext1.getText().toString());
        }
        if (!StringUtil.isEmpty(Edittext2.getText().toString())) {
            _Inch = Double.parseDouble(Edittext2.getText().toString());
        }
        return _feet + (_Inch / 12);
    }

    /**
     * Works in inches: each dimension is feet × 12 + inches, blank inches counting as 0. For 10 ft
     * 6 in × 8 ft wide × 8 ft high: length 126, width 96, height 96; floor 12096 sq in / 144 = 84
     * sq ft; volume 1161216 cu in / 1728 = 672 cu ft; perimeter 2 × (126 + 96) = 444 in = 37 ft.
     */
    private void showCalculatedValues(String Lenft, String Lenin,
                                      String hft, String hin, String Widft, String widin) {
        String Lenin1 = replaceBlankWithZero(Lenin);
        String hin1 = replaceBlankWithZero(hin);
        String widin1 = replaceBlankWithZero(widin);

        _length = Float.parseFloat(Lenft) * 12 + Float.parseFloat(Lenin1);
        _height = Float.parseFloat(hft) * 12 + Float.parseFloat(hin1);
        _width = Float.parseFloat(Widft) * 12 + Float.parseFloat(widin1);
        _sqFt = (_length * _width);
        _cuFt = (_sqFt * _height);
        _lnrFt = 2 * ((_length + _width));
        _wall = _lnrFt * (_height - 2);

        // The wall area shown is (whole height feet − 2) × whole perimeter feet: height 8 and
        // perimeter 444 in give 6 × 37 = 222. A height feet text that isn't an integer leaves
        // height at 0.
        int height = 0;
        try {
            height = Integer.parseInt(hft) - 2;
        } catch (Throwable e) {
        }

        int temp = ((int) _lnrFt) / 12;
        int wallSqFt = height * temp;
        _strSqFtFeet = getDcValueFeet(_sqFt, SQUAREFEET_DIVFACTOR);
        _strSqFtInches = getDcValueInches(_sqFt, SQUAREFEET_DIVFACTOR);
        _strCuFtFeet = getDcValueFeet(_cuFt, CUBICFEET_DIVFACTOR);
        _strCuFtInches = getDcValueInches(_cuFt, CUBICFEET_DIVFACTOR);

        // A wall count that doesn't parse counts as 0 and takes the else branch below.
        int noWalls = 0;
        try {
            noWalls = Integer.parseInt(_etNoOfWalls.getText().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Only a four-wall room gets perimeter, ceiling (copied from the floor) and wall figures;
        // other counts clear the linear and wall fields.
        if (noWalls == 4) {
            _strLnrFtFeet = getDcValueFeet(_lnrFt, LNRFEET_DIVFACTOR);
            _strLnrFtInches = getDcValueInches(_lnrFt, LNRFEET_DIVFACTOR);
            _strSqFtFeet = getDcValueFeet(_sqFt, SQUAREFEET_DIVFACTOR);
            _strSqFtInches = getDcValueInches(_sqFt, SQUAREFEET_DIVFACTOR);
            _strwallFt = getDcValueInches(_wall, SQUAREFEET_DIVFACTOR);

            _etLnrFeet.setText(_strLnrFtFeet);
            _etLnrInches.setText(_strLnrFtInches);
            _etSqFtFeet.setText(_strSqFtFeet);
            _etSqFtInches.setText(_strSqFtInches);
            _etCeilSqft.setText(_strSqFtFeet);
            _etCeilSqIn.setText(_strSqFtInches);

            // setSquareFeet reads the floor fields just written and fills the affected square-feet
            // fields from the square-feet spinner.
            setLinearFeet();
            setSquareFeet();
            _etWallSqft.setText(String.valueOf(wallSqFt));
        } else {
            _etWallSqft.setText("");
            _etLnrFeet.setText("");
            _etLnrInches.setText("");
        }
        // Floor and cubic fields are written for every wall count.
        _etSqFtFeet.setText(_strSqFtFeet);
        _etSqFtInches.setText(_strSqFtInches);
        _etCftFeet.setText(_strCuFtFeet);
        _etCftInches.setText(_strCuFtInches);


    }

    private void setLinearFeet() {
        String getlenFt = _etLnrFeet.getText().toString();
        String getlenIn = _etLnrInches.getText().toString();

        if (!StringUtil.isEmpty(getlenFt) || !StringUtil.isEmpty(getlenIn)) {

            float linear_ft_feet = Float.parseFloat(replaceBlankWithZero(_etLnrFeet
                    .getText().toString()));
            float linear_ft_inch = Float.parseFloat(replaceBlankWithZero(_etLnrInches
                    .getText().toString()));
        }
    }

    /**
     * Affected floor area = (feet + inches / 12) × spinner percentage / 100, written back as feet
     * and inches: 84 ft 0 in at 75 % gives 63.0, shown as 63 and 0, and with Select the percentage
     * is 0. Unlike calculateAffectedSqFt, zero parts are not blanked.
     */
    private void setSquareFeet() {
        String getsqFt = _etSqFtFeet.getText().toString();
        String getlenIn = _etSqFtInches.getText().toString();

        if (!StringUtil.isEmpty(getsqFt) || !StringUtil.isEmpty(getlenIn)) {
            // Square Ft feet.........
            float sq_ft_feet = Float.parseFloat(replaceBlankWithZero(_etSqFtFeet
                    .getText().toString()));
            // Square Ft Inches.........
            float sq_ft_inch = Float.parseFloat(replaceBlankWithZero(_etSqFtInches
                    .getText().toString()));
            float lnr_ft = sq_ft_feet + (sq_ft_inch / 12);
            float sq_Percentage = Float
                    .parseFloat(getSelectedDropDownValue(_spnSqPercentage));
            // affected Sq Feet......
            float aff_sq_ft = (lnr_ft * sq_Percentage) / 100;
            // Convert aff_sq_ft into string......
            _etAffectedSqFeet.setText(getFeet(String.valueOf(aff_sq_ft)));
            // Convert aff_sq_inch into string......
            _etAffectedSqInches.setText(getInches(String.valueOf(aff_sq_ft), 12));
        }

    }

    /**
     * GOTO_CLASSCATUPDATE opens Damageroom with this area's id and name unless _nextClass is set;
     * any other code opens LossListActivity. The Intent paths finish this screen.
     */
    private void moveNext() {
        if (_gotoActivity == GOTO_CLASSCATUPDATE) {
            if (_nextClass == null) {
                Intent i1 = new Intent(this, Damageroom.class);
                // For a new area _dryAreaGuid holds the GUID assigned in saveAreaInfo, so the next
                // screen gets the freshly inserted area.
                i1.putExtra("AREAID", _dryAreaGuid);
                i1.putExtra("areaname", _dryAreaName);
                startActivity(i1);
                finish();
            } else {
                Utils.changeActivity(RoomDefActivity.this, _nextClass);
            }
        } else {
            Intent intent = new Intent(RoomDefActivity.this,
                    LossListActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Inserts the room's floor as a MoistureArea floor object under the room row (_areaGuid) and
     * leaves its new GUID in floorObjUniqueId for the AreaIndex property written next. Insert
     * failures are printed and swallowed.
     */
    private void createFloorArea(String name) {
        DBHelper db = DBInitializer.getDbHelper();
        ContentValues v = new ContentValues();
        floorObjUniqueId = StringUtil.getGuid();

        v = new ContentValues();
        v.put("DIRTY", 1);
        v.put("UNIQUEID", floorObjUniqueId);
        v.put("NAME", name);
        v.put("DESCRIPTION", "");
        v.put("LEFTVALUE", "0.0");
        v.put("TOPVALUE", "0.0");
        v.put("WIDTH", "0.0");
        v.put("HEIGHT", "0.0");
        v.put("TYPE", "MoistureArea");
        v.put("PARENTID", _areaGuid);
        v.put("FLOORID", _dryLevelGuid);
        v.put("LENGTH", "0.0");
        v.put("ACTIVE", "1");
        v.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        v.put("CREATION_DT", StringUtil.getUTCTime2());

        try {
            db.insertRow("FLOOROBJECT", v);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same row as createFloorArea, used for the ceiling; only the name passed in differs.
     */
    private void createCeilingArea(String name) {
        DBHelper db = DBInitializer.getDbHelper();
        ContentValues v = new ContentValues();
        floorObjUniqueId = StringUtil.getGuid();

        v = new ContentValues();
        v.put("DIRTY", 1);
        v.put("UNIQUEID", floorObjUniqueId);
        v.put("NAME", name);
        v.put("DESCRIPTION", "");
        v.put("LEFTVALUE", "0.0");
        v.put("TOPVALUE", "0.0");
        v.put("WIDTH", "0.0");
        v.put("HEIGHT", "0.0");
        v.put("TYPE", "MoistureArea");
        v.put("PARENTID", _areaGuid);
        v.put("FLOORID", _dryLevelGuid);
        v.put("LENGTH", "0.0");
        v.put("ACTIVE", "1");
        v.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        v.put("CREATION_DT", StringUtil.getUTCTime2());

        try {
            db.insertRow("FLOOROBJECT", v);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts one face of an inside wall as a MoistureArea row whose parent is the inside wall's
     * GUID, and moves floorObjUniqueId to the face's GUID.
     */
    private void createFloorWallObjectAreaForInner(String parentId, String name) {
        DBHelper db = DBInitializer.getDbHelper();
        ContentValues interVal = new ContentValues();
        floorObjUniqueId = StringUtil.getGuid();
        interVal.put("UNIQUEID", floorObjUniqueId);
        interVal.put("NAME", name);
        interVal.put("DESCRIPTION", "");
        interVal.put("LEFTVALUE", "0.0");
        interVal.put("TOPVALUE", "0.0");
        interVal.put("WIDTH", "0.0");
        interVal.put("HEIGHT", "0.0");
        interVal.put("TYPE", "MoistureArea");
        interVal.put("PARENTID", parentId);
        interVal.put("FLOORID", _dryLevelGuid);
        interVal.put("LENGTH", "0.0");
        interVal.put("ACTIVE", "1");
        interVal.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        interVal.put("CREATION_DT", StringUtil.getUTCTime2());
        try {
            db.insertRow("FLOOROBJECT", interVal);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the room itself as an IrregularShape floor object whose UNIQUEID equals the DRY_AREA
     * GUID_TX, under the level; later updates find both rows by that one GUID.
     */
    private void createFloorObjectArea() {
        DBHelper db = DBInitializer.getDbHelper();

        ContentValues v = new ContentValues();
        v.put("DIRTY", 1);
        v.put("UNIQUEID", _areaGuid);
        v.put("NAME", _dryAreaName);
        v.put("DESCRIPTION", "");
        v.put("LEFTVALUE", "0.0");
        v.put("TOPVALUE", "0.0");
        v.put("WIDTH", "0.0");
        v.put("HEIGHT", "0.0");
        v.put("TYPE", "IrregularShape");
        v.put("PARENTID", _dryLevelGuid);
        v.put("FLOORID", _dryLevelGuid);
        v.put("LENGTH", "0.0");
        v.put("ACTIVE", "1");
        v.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        v.put("CREATION_DT", StringUtil.getUTCTime2());
        try {
            db.insertRow("FLOOROBJECT", v);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * For a new area the order is fixed: generate the GUID, insert DRY_AREA, insert the room
     * object, then each wall, the floor and the ceiling, each followed at once by its AreaIndex
     * property while floorObjUniqueId still points at it. Four walls give indexes "1" to "4", the
     * floor "0" and the ceiling "-1". Existing areas update the name and the DRY_AREA figures.
     */
    private void saveAreaInfo() {
        if (_addNew) {
            // _dryAreaGuid takes the new GUID as well, so moveNext and later updates address the
            // row just created.
            _areaGuid = StringUtil.getGuid();
            _dryAreaGuid = _areaGuid;
            createArea();

            createFloorObjectArea();
            // On the new-area save paths dimensionsGiven has already rejected wall counts below 4.
            int wallCount = Integer.parseInt(_etNoOfWalls.getText().toString());
            for (int iCounter = 1; iCounter <= wallCount; iCounter++) {
                String strCounter = StringUtil.toString(iCounter);
                createFloorWallObjectArea("Wall" + iCounter);
                createFloorObjectProperties(strCounter, floorObjUniqueId,
                        _dryLevelGuid);
            }
            // The floor and ceiling are inserted after all walls, each with its own index
            // property.
            createFloorArea("Floor");
            createFloorObjectProperties("0", floorObjUniqueId, _dryLevelGuid);
            createCeilingArea("Ceiling");
            createFloorObjectProperties("-1", floorObjUniqueId, _dryLevelGuid);
            GenericDAO.updateLossChangedStatus("1");
            // Inside walls hang from the room's GUID, not from any outer wall row.
            createInsideWalls(_areaGuid);
            Utils.updateLossTimeStamp(CachedInfo._lossId);
        } else {
            updateAreaName();
            updateDryArea();
            GenericDAO.updateLossChangedStatus("1");
            Utils.updateLossTimeStamp(CachedInfo._lossId);
        }

    }

    /**
     * Warns that the name already exists on this level; OK saves and leaves for the floor plan
     * exactly as a normal save does, and Cancel only closes the dialog so the name can be changed.
     */
    private void showRoomNameExistsPopup(final String areaName) {
        String floorName = GenericDAO.getDryLevel(_dryLevelGuid).get_level_nm();
        String commMessage = " already exists in " + floorName
                + ".  You are recommended to provide an unique room name.";
        AlertDialog.Builder altBld = new AlertDialog.Builder(this);
        altBld.setTitle("Warning");
        String message = areaName
                + commMessage
                + "\nIf you still wish to save this record, press Ok.\nPress Cancel to abort and provide the room name again.";
        altBld.setMessage(message).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        saveAreaInfo();
                        GenericDAO.updateLossChangedStatus("1");

                        Utils.changeActivity(RoomDefActivity.this,
                                FpDefinitionActivity.class);
                        Utils.showSuccessSnackbar(findViewById(R.id.rLR2),
                                "Data Updated", Toast.LENGTH_SHORT);

                    }
                }).setNegativeButton("Cancel", null);
        altBld.show();
    }

    /**
     * Renames the area in DRY_AREA and its room row in FLOOROBJECT, both matched by _dryAreaGuid
     * and marked dirty; errors there are printed and don't stop the update-stamp step that
     * follows.
     */
    private void updateAreaName() {
        String Name = _etAreaName.getText().toString();
        // Quotes are doubled so the name stays a plain SQL literal
        String safeName = Name.replace("'", "''");
        String updateAreaString = "UPDATE DRY_AREA SET AREA_NM='" + safeName
                + "',DIRTY=1 WHERE GUID_TX=?";
        String updateFloorObject = "UPDATE FLOOROBJECT SET NAME='" + safeName
                + "',DIRTY=1 WHERE UNIQUEID=?";
        try {
            DBHelper db = DBInitializer.getDbHelper();
            db.tryExecuteWithArgs(updateAreaString, _dryAreaGuid);
            db.tryExecuteWithArgs(updateFloorObject, _dryAreaGuid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            ContentValues field = new ContentValues();
            field.put("UPDATE_DT", StringUtil.getUTCTime2());
            field.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);

            DBHelper dbInstance = DBInitializer.getDbHelper();
            dbInstance.updateRowsWithArgs("DRY_AREA", field, "GUID_TX=?",
                    _dryLevelGuid);
            dbInstance.updateRowsWithArgs("FLOOROBJECT", field, "UNIQUEID=?",
                    _dryLevelGuid);
        } catch (Throwable e) {

        }
    }

    /**
     * Reads the inside-wall count, treating text that doesn't parse as 0. Each inside wall gets a
     * PartitionWall row and two faces, each face followed by an AreaIndex property with an empty
     * value on the wall row: 2 inside walls give 2 wall rows, 4 face rows and 4 property rows.
     */
    private void createInsideWalls(String strDryAreaGuid) {
        int insideWallCounter = 0;
        try {
            insideWallCounter = Integer.parseInt(_etInsideWalls.getText()
                    .toString());
        } catch (Exception e) {
        }

        if (insideWallCounter > 0) {
            for (int i = 1; i <= insideWallCounter; i++) {
                String innerWallUnId = createFloorObjectAreaForInnerWall(
                        strDryAreaGuid, i);
                for (int j = 1; j <= 2; j++) {
                    createFloorWallObjectAreaForInner(innerWallUnId,
                            "Inside Wall" + i + "-Face" + j);
                    createFloorObjectProperties("", innerWallUnId,
                            _dryLevelGuid);
                }

            }
        }

    }

    /**
     * Inserts one PartitionWall row named Inside Wall plus its number under the room and returns
     * its GUID, which is also kept through setFloorObjectUniqueId.
     */
    private String createFloorObjectAreaForInnerWall(String strDryAreaGuid,
                                                     int wallCount) {
        DBHelper db = DBInitializer.getDbHelper();
        String innerWallUnId;
        ContentValues ivalues = new ContentValues();
        String uniqueId = StringUtil.getGuid();
        setFloorObjectUniqueId(uniqueId);
        ivalues.put("UNIQUEID", uniqueId);
        innerWallUnId = uniqueId;
        ivalues.put("NAME", "Inside Wall" + wallCount);
        ivalues.put("DESCRIPTION", "");
        ivalues.put("LEFTVALUE", "0.0");
        ivalues.put("TOPVALUE", "0.0");
        ivalues.put("WIDTH", "0.0");
        ivalues.put("HEIGHT", "0.0");
        ivalues.put("TYPE", "PartitionWall");
        ivalues.put("PARENTID", strDryAreaGuid);
        ivalues.put("FLOORID", _dryLevelGuid);
        ivalues.put("LENGTH", "0.0");
        ivalues.put("ACTIVE", "1");
        try {
            db.insertRow("FLOOROBJECT", ivalues);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return innerWallUnId;
    }

    /**
     * Inserts one outer wall as a MoistureArea under the room; for a new area _areaGuid and
     * _dryAreaGuid hold the same GUID after saveAreaInfo. The new GUID is left in floorObjUniqueId
     * for the property insert that follows.
     */
    private void createFloorWallObjectArea(String name) {
        DBHelper db = DBInitializer.getDbHelper();
        ContentValues wvalues = new ContentValues();
        floorObjUniqueId = StringUtil.getGuid();
        wvalues.put("DIRTY", 1);
        wvalues.put("UNIQUEID", floorObjUniqueId);
        wvalues.put("NAME", name);
        wvalues.put("DESCRIPTION", "");
        wvalues.put("LEFTVALUE", "0.0");
        wvalues.put("TOPVALUE", "0.0");
        wvalues.put("WIDTH", "0.0");
        wvalues.put("HEIGHT", "0.0");
        wvalues.put("TYPE", "MoistureArea");
        if (_addNew) {
            wvalues.put("PARENTID", _areaGuid);
        } else {
            wvalues.put("PARENTID", _dryAreaGuid);
        }
        wvalues.put("FLOORID", _dryLevelGuid);
        wvalues.put("LENGTH", "0.0");
        wvalues.put("ACTIVE", "1");
        wvalues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        wvalues.put("CREATION_DT", StringUtil.getUTCTime2());
        try {
            db.insertRow("FLOOROBJECT", wvalues);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void setFloorObjectUniqueId(String uniqueId) {
        generateFoUniqueId = uniqueId;
    }

    /**
     * Builds the feet-inches text with blanks counted as 0: "84" and "" give 84'0''.
     */
    private String getConvertToFeetInchFormat(String feet, String inches) {
        return replaceBlankWithZero(feet) + "'"
                + replaceBlankWithZero(inches) + "''";
    }

    /**
     * If the area record exists, returns the sum of the floor, ceiling and wall affected figures
     * already put into values and updates _totAffSqftPer; otherwise returns affectedSqFtDc
     * unchanged. Example: 40 + 20 + 60 = 120. The three keys must be in values before this is
     * called.
     */
    private double getTotalAffSqftDc(float affectedSqFtDc, ContentValues values) {
        DryArea wantedarea = GenericDAO.getDryArea(_dryAreaGuid, "1");
        double _totAffSqftPer1 = affectedSqFtDc;
        if (wantedarea != null) {
            float floorsqftdc = Float.parseFloat(values
                    .getAsString("FLOOR_AFF_SQFT_DC"));
            float ceilsssqftdc = Float.parseFloat(values
                    .getAsString("CEIL_AFF_SQFT_DC"));
            float wallsqftdc = Float.parseFloat(values
                    .getAsString("WALL_AFF_SQFT_DC"));
            _totAffSqftPer1 = floorsqftdc + ceilsssqftdc + wallsqftdc;
            setTotalAffSqftPer(values, _totAffSqftPer1);
        }
        return _totAffSqftPer1;
    }

    private int getTotalAffSqftPer() {
        return _totAffSqftPer;
    }

    /**
     * Percentage = round(affected / total × 100), where total is totalSqft of the on-screen
     * fields: 120 of 400 gives 30.
     */
    private void setTotalAffSqftPer(ContentValues values, double totalAffSqftDc) {
        double tot_sqftDc = Float.parseFloat(totalSqft(values));
        _totAffSqftPer = (int) Math.round(totalAffSqftDc / tot_sqftDc * 100);
    }

    /**
     * Recomputes an existing area's row from the fields: dimensions as decimal feet, floor,
     * ceiling and wall totals, text forms, and affected amounts with their percentages; then
     * updates DRY_AREA and the room's FLOOROBJECT name and height by _dryAreaGuid.
     */
    private void updateDryArea() {

        String _lDC = getAreaDimensionInDc(_etLenFeet.getText().toString(),
                _etLenInches.getText().toString());
        String _wDC = getAreaDimensionInDc(_etWidthFeet.getText().toString(),
                _etWidthInches.getText().toString());
        String _hDC = getAreaDimensionInDc(_etHeightFeet.getText().toString(),
                _etHeightInches.getText().toString());

        getAreaDimensionInDc(_etSqFtFeet.getText().toString(),
                _etSqFtInches.getText().toString());
        String _lnfeet = getAreaDimensionInDc(
                _etLnrFeet.getText().toString(), _etLnrInches.getText()
                        .toString());
        String _cbfeet = getAreaDimensionInDc(
                _etCftFeet.getText().toString(), _etCftInches.getText()
                        .toString());

        String _sqFeet1 = getConvertToFeetInchFormat(
                StringUtil.toString(_etSqFtFeet.getText()),
                StringUtil.toString(_etSqFtInches.getText()));
        String _lnfeet1 = getConvertToFeetInchFormat(
                StringUtil.toString(_etLnrFeet.getText()),
                StringUtil.toString(_etLnrInches.getText()));
        String _cbfeet1 = getConvertToFeetInchFormat(
                StringUtil.toString(_etCftFeet.getText()),
                StringUtil.toString(_etCftInches.getText()));


        float affectedSqFtDc
                = Float.parseFloat(replaceBlankWithZero(_etAffectedSqFeet
                .getText().toString()))
                + Float.parseFloat(replaceBlankWithZero(_etAffectedSqInches
                .getText().toString())) / 12;
        String _affSqFeet = _etAffectedSqFeet.getText().toString();
        String _affSqInches = replaceBlankWithZero(StringUtil
                .toString(_etAffectedSqInches.getText()));

        float affLnFt = Float.parseFloat(replaceBlankWithZero(_etAffectedLnrFeet
                .getText().toString()))
                + Float.parseFloat(replaceBlankWithZero(_etAffectedLnrInches
                .getText().toString()));
        String affLnFtInch = _etAffectedLnrFeet.getText().toString();
        String _affLnInch = replaceBlankWithZero(_etAffectedLnrInches.getText()
                .toString());

        ContentValues affVal = new ContentValues();
        affVal.put("dirty", 1);
        affVal.put("AREA_NM", _etAreaName.getText().toString());

        affVal.put("AREA_LENGTH_DC", _lDC);
        affVal.put("AREA_HEIGHT_DC", _hDC);
        affVal.put("AREA_WIDTH_DC", _wDC);
        String floorDC = "";
        // The floor area comes from the floor square-feet fields; an invalid result leaves the
        // floor keys out.
        floorDC = getAreaDimensionInDc(totFloorSqftTx(), totFloorSqInTx());
        if (StringUtil.isValidFloatVal(floorDC)) {
            affVal.put("AREA_SQ_FEET_DC", floorDC);
            affVal.put("FLOOR_SQFT", floorDC);
        }
        String ceilDC = getAreaDimensionInDc(totCeilingSqftTx(), totCeilingSqInTx());
        // A ceiling area of 0 falls back to the floor area.
        if (StringUtil.isValidFloatVal(ceilDC)) {
            float ceil_DC = Float.parseFloat(ceilDC);
            if (ceil_DC != 0) {
                affVal.put("CEIL_SQFT",
                        Float.parseFloat(getAreaDimensionInDc(totCeilingSqftTx(),
                                totCeilingSqInTx())));
            } else {
                affVal.put("CEIL_SQFT", floorDC);
            }
        }
        String wallDC = getAreaDimensionInDc(totWallSqftTx(), totWallSqInTx());
        if (StringUtil.isValidFloatVal(wallDC)) {
            affVal.put("WALL_SQFT",
                    Float.parseFloat(getAreaDimensionInDc(totWallSqftTx(),
                            totWallSqInTx())));
        }

        // totalSqft sums the wall, ceiling, floor and lower-wall fields on screen; the argument is
        // only checked for null.
        affVal.put("TOT_SQFT", totalSqft(affVal));


        affVal.put("AREA_CB_FEET_DC", _cbfeet);

        affVal.put("AREA_LN_FEET_DC", _lnfeet);

        affVal.put("AREA_SQ_FEET_TX", _sqFeet1);
        affVal.put("AREA_CB_FEET_TX", _cbfeet1);
        affVal.put("AREA_LN_FEET_TX", _lnfeet1);

        // The affected amounts below come from the stored record, not from the affected fields on
        // screen.
        DryArea area = new DryArea();
        DryArea wantedarea = GenericDAO.getDryArea(_dryAreaGuid, "1");
        area = wantedarea;
        float affFloorSqft = (float) area.getAffFloorSqft();
        float floorSqft = Float.parseFloat(floorDC);
        int floorPerc = 0;
        // An affected area larger than the total is capped at the total with 100 %; otherwise the
        // percentage is rounded. Floor 100 with stored affected 120 gives 100 and 100 %; affected
        // 40 gives 40 %.
        if (affFloorSqft > floorSqft) {
            floorPerc = 100;
            affFloorSqft = floorSqft;
        } else {
            floorPerc = Math.round((affFloorSqft / floorSqft) * 100);
        }

        affVal.put("AREA_AFFECTED_SQ_FEET_TX",
                Utils.convertDecToFeetInchesDotSeperated(affFloorSqft));
        affVal.put("AREA_AFFECTED_SQ_FEET", affFloorSqft);
        affVal.put("FLOOR_AFF_SQFT_DC", affFloorSqft);
        affVal.put("AFF_SQ_FT_PERCENT_DC", floorPerc);
        affVal.put("FLOOR_AFF_SQFT_PER", floorPerc);

        float ceilSqft = (float) area.getAffCeilSqft();
        // The ceiling and wall caps follow the floor rule, measured against the CEIL_SQFT and
        // WALL_SQFT totals put into affVal above.
        float ceilSqftDC = Float.parseFloat(affVal.getAsString("CEIL_SQFT")
                .toString());
        int ceilPerc = 0;
        if (ceilSqft > ceilSqftDC) {
            ceilPerc = 100;
            ceilSqft = ceilSqftDC;
        } else {
            ceilPerc = Math.round((ceilSqft / ceilSqftDC) * 100);
        }
        affVal.put("CEIL_AFF_SQFT_DC", ceilSqft);
        affVal.put("CEIL_AFF_SQFT_PER", ceilPerc);

        float wallSqft = (float) area.getAffWallSqft();
        float wallSqftDC = Float.parseFloat(affVal.getAsString("WALL_SQFT")
                .toString());
        int wallPerc = 0;
        if (wallSqft > wallSqftDC) {
            wallPerc = 100;
            wallSqft = wallSqftDC;
        } else {
            wallPerc = Math.round((wallSqft / wallSqftDC) * 100);
        }
        affVal.put("WALL_AFF_SQFT_DC", wallSqft);
        affVal.put("WALL_AFF_SQFT_PER", wallPerc);

        // Total affected figures are written only when the DAO reports they were saved before; the
        // first put must run before the second, which reads the percentage the first one computes.
        boolean predefineDataFlag = GenericDAO
                .isTotalAffectedSaved(_dryAreaGuid);
        if (predefineDataFlag) {
            affVal.put("TOT_AFF_SQFT_DC",
                    getTotalAffSqftDc(affectedSqFtDc, affVal));
            affVal.put("TOT_AFF_SQFT_PER", getTotalAffSqftPer());
        }

        float lnFt = 0;
        try {
            lnFt = Float.parseFloat(area.get_affected_lnr_ft());
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        // Linear feet follow the same cap: stored affected 40 against a 37-foot room gives 37 and
        // 100 %, while 18.5 gives 50 %.
        float roomLnFt = Float.parseFloat(_lnfeet);
        int LnfPercentageDC = 0;
        if (lnFt > roomLnFt) {
            LnfPercentageDC = 100;
            lnFt = roomLnFt;
        } else {
            LnfPercentageDC = Math.round((lnFt / roomLnFt) * 100);
        }
        affVal.put("AREA_AFFECTED_LN_FEET", lnFt);
        affVal.put("AREA_AFFECTED_LN_FEET_TX",
                Utils.convertDecToFeetInchesDotSeperated(lnFt));
        affVal.put("AFF_LN_FT_PERCENT_DC", LnfPercentageDC);

        affVal.put("AREA_OBST_NB",
                replaceBlankWithZero(_etObs.getText().toString()));


        try {
            DBHelper db = DBInitializer.getDbHelper();
            affVal.put("DIRTY", 1);
            affVal.put("UPDATE_DT", StringUtil.getUTCTime2());
            affVal.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            // Update failures are printed and swallowed, so the caller still navigates away.
            db.updateRowsWithArgs("DRY_AREA", affVal, "GUID_TX=?", _dryAreaGuid);
            GenericDAO.updateLossChangedStatus("1");

            ContentValues objectVal = new ContentValues();
            objectVal.put("NAME", _etAreaName.getText().toString());
            objectVal.put("HEIGHT", _hDC);
            objectVal.put("UPDATE_DT", StringUtil.getUTCTime2());
            objectVal.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            db.updateRowsWithArgs("FLOOROBJECT", objectVal, "UNIQUEID=?",
                    _dryAreaGuid);

        } catch (Throwable e) {

            e.printStackTrace();
        }

    }

    /**
     * Joins feet and inches with doubled quote marks: "10" and "6" give 10''6''''.
     */
    @SuppressWarnings("unused")
    private static String convertToTx(String _feet, String inches) {
        return _feet + "''" + inches + "''''";
    }

    /**
     * Builds and inserts the DRY_AREA row for a new area from the on-screen fields, with lengths
     * in decimal feet (feet + inches / 12) and blanks counted as 0.
     */
    private void createArea() {
        DBHelper db = DBInitializer.getDbHelper();
        ContentValues avalues = new ContentValues();
        Calendar calender = Calendar.getInstance();
        avalues.put("DIRTY", 1);
        avalues.put("PARENT_ID_TX", _dryLevelGuid);
        avalues.put("AREA_ID_NB", "0");
        avalues.put("PARENT_ID_NB", "0");
        avalues.put("CAT_ID_NB", "0");
        avalues.put("CLS_ID_NB", "0");
        avalues.put("AREA_NM", _dryAreaName);
        avalues.put("AREA_DESC", "");
        avalues.put("AREA_TYPE", _dryAreaType);

        String _lenFt = _etLenFeet.getText().toString();
        String _widthFt = _etWidthFeet.getText().toString();
        String _heightFt = _etHeightFeet.getText().toString();
        // The height feet are parsed before the blank checks below, with blank counted as 0.
        // Only its whole feet feed the default wall and lower-wall areas.
        int hght = (int) Float.parseFloat(replaceBlankWithZero(_heightFt));
        // Example: 10 ft 6 in stores 10.5; a blank length stores "0.0".
        if (!StringUtil.isEmpty(_lenFt)) {
            _length = Float.parseFloat(_etLenFeet.getText().toString())
                    + Float.parseFloat(replaceBlankWithZero(_etLenInches
                    .getText().toString())) / 12;
            avalues.put("AREA_LENGTH_DC", _length);
        } else {
            avalues.put("AREA_LENGTH_DC", "0.0");
        }
        if (!StringUtil.isEmpty(_widthFt)) {
            _width = Float.parseFloat(_etWidthFeet.getText().toString())
                    + Float.parseFloat(replaceBlankWithZero(_etWidthInches
                    .getText().toString())) / 12;
            avalues.put("AREA_WIDTH_DC", _width);
        } else {
            avalues.put("AREA_WIDTH_DC", "0.0");
        }
        if (!StringUtil.isEmpty(_heightFt)) {
            _height = Float.parseFloat(_etHeightFeet.getText().toString())
                    + Float.parseFloat(replaceBlankWithZero(_etHeightInches
                    .getText().toString())) / 12;
            avalues.put("AREA_HEIGHT_DC", _height);
        } else {
            avalues.put("AREA_HEIGHT_DC", "0");
        }

        avalues.put("AREA_UNIT_PRICE_DC", "0");
        float sq_ft_feet = Float.parseFloat(replaceBlankWithZero((_etSqFtFeet
                .getText().toString())));

        float sq_ft_inches = Float.parseFloat(replaceBlankWithZero(_etSqFtInches
                .getText().toString()));
        sq_ft_inches = sq_ft_inches / 12;
        sq_ft_feet = sq_ft_feet + sq_ft_inches;
        avalues.put("AREA_SQ_FEET_DC", sq_ft_feet);
        avalues.put("FLOOR_SQFT", sq_ft_feet);
        // The ceiling uses its own fields when they give a valid non-zero number and the floor
        // figure otherwise.
        if (StringUtil.isValidFloatVal(getAreaDimensionInDc(totCeilingSqftTx(),
                totCeilingSqInTx()))) {
            if (Float.parseFloat(getAreaDimensionInDc(totCeilingSqftTx(),
                    totCeilingSqInTx())) != 0) {
                avalues.put("CEIL_SQFT", Float.parseFloat(getAreaDimensionInDc(
                        totCeilingSqftTx(), totCeilingSqInTx())));
            } else {
                avalues.put("CEIL_SQFT", sq_ft_feet);
            }

        }

        // Blank linear feet count as zero feet
        sq_ft_feet = 0f;
        try {
            sq_ft_feet = Float.parseFloat(_etLnrFeet.getText().toString());
        } catch (Exception ex) {
        }

        float _lnrft = sq_ft_feet
                + Float.parseFloat(replaceBlankWithZero(_etLnrInches.getText()
                .toString())) / 12;
        avalues.put("AREA_LN_FEET_DC", _lnrft);
        // With both wall fields blank the wall area defaults to linear feet × (whole height − 2):
        // 37 ft and 8 ft give 222.
        if (StringUtil.isEmpty(wallSqftControl().getText().toString())
                && StringUtil.isEmpty(wallSqInControl().getText().toString())) {
            float wsqft = _lnrft * (hght - 2);
            avalues.put("WALL_SQFT", wsqft);
        } else {
            if (StringUtil.isValidFloatVal(getAreaDimensionInDc(totWallSqftTx(),
                    totWallSqInTx()))) {
                avalues.put("WALL_SQFT", Float.parseFloat(getAreaDimensionInDc(
                        totWallSqftTx(), totWallSqInTx())));
            } else {
                avalues.put("WALL_SQFT", _lnrft * (hght - 2));
            }
        }

        // With both lower-wall fields blank the lower wall defaults to linear feet × 2, so 37
        // gives 74.
        if (StringUtil.isEmpty(lowallSqftControl().getText().toString())
                && StringUtil.isEmpty(lowallSqInControl().getText().toString())) {
            float wsqft = _lnrft * 2;
            avalues.put("LOWER_WALL_SQFT", wsqft);
        } else {
            if (StringUtil.isValidFloatVal(getAreaDimensionInDc(
                    lowreWallSqftTx(), lowerWallSqInTx()))) {
                avalues.put("LOWER_WALL_SQFT", Float.parseFloat(getAreaDimensionInDc(
                        lowreWallSqftTx(), lowerWallSqInTx())));
            } else {
                avalues.put("LOWER_WALL_SQFT", _lnrft * (hght - 2));
            }
        }

        // TOT_SQFT sums the on-screen fields through totalSqft, not the values put above.
        avalues.put("TOT_SQFT", totalSqft(avalues));

        avalues.put("CREATION_DT", getCurrentDate());
        avalues.put("UPDATE_DT", getCurrentDate());

        avalues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        avalues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        avalues.put("GUID_TX", _areaGuid);

        // Cubic feet are read the same way, with the inches field divided by 12.
        float cubic_feet = Float.parseFloat(replaceBlankWithZero(_etCftFeet
                .getText().toString()))
                + Float.parseFloat(replaceBlankWithZero(_etCftInches.getText()
                .toString())) / 12;
        avalues.put("AREA_CB_FEET_DC", cubic_feet);
        String obst = getObstacle();
        avalues.put("AREA_OBST_NB", obst);
        avalues.put("AREA_ACT_AIR_MOV_NB", "0");
        avalues.put("AREA_OBST_NOTE", "");

        // Text forms join feet and inches as 84'0''; a blank feet part stays blank while blank
        // inches become 0.
        String _sqft_ft_tx = _etSqFtFeet.getText().toString() + "'"
                + replaceBlankWithZero(_etSqFtInches.getText().toString())
                + "''";
        String _cb_ft_tx = _etCftFeet.getText().toString() + "'"
                + replaceBlankWithZero(_etCftInches.getText().toString()) + "''";
        String _ln_ft_tx = _etLnrFeet.getText().toString() + "'"
                + replaceBlankWithZero(_etLnrInches.getText().toString()) + "''";
        avalues.put("AREA_SQ_FEET_TX", _sqft_ft_tx);
        avalues.put("AREA_CB_FEET_TX", _cb_ft_tx);
        avalues.put("AREA_LN_FEET_TX", _ln_ft_tx);
        avalues.put("ACTIVE", "1");
        // The affected fields on screen are recalculated here, while every branch below stores the
        // affected area, affected linear feet and both percentages as 0 for a new area.
        calculateAffectedSqFt();
        String affStrSqft = replaceBlankWithZero(_etAffectedSqFeet.getText()
                .toString());
        String affStrSqin = replaceBlankWithZero(_etAffectedSqInches.getText()
                .toString());
        float affSqft = Float.parseFloat(affStrSqft);
        float affSqin = Float.parseFloat(affStrSqin) / 12;
        if ((int) (affSqft + affSqin) == 0) {
            if (_defAffSqrFtPerc == 0) {
                avalues.put("AREA_AFFECTED_SQ_FEET", 0);
                avalues.put("FLOOR_AFF_SQFT_DC", 0);

                avalues.put("TOT_AFF_SQFT_DC", 0);
                avalues.put("AREA_AFFECTED_SQ_FEET_TX", "0'0''");
            } else {

                avalues.put("AREA_AFFECTED_SQ_FEET", 0);
                avalues.put("FLOOR_AFF_SQFT_DC", 0);
                avalues.put("AREA_AFFECTED_SQ_FEET_TX", "0'0''");

                avalues.put("TOT_AFF_SQFT_DC", 0);
            }
        } else {
            avalues.put("AREA_AFFECTED_SQ_FEET", 0);
            avalues.put("FLOOR_AFF_SQFT_DC", 0);
            avalues.put("AREA_AFFECTED_SQ_FEET_TX", "0'0''");

            avalues.put("TOT_AFF_SQFT_DC", 0);
        }

        // calculate affected linear feet.....
        calculateAffectedLnrFt();
        float affLnFt = Float.parseFloat(replaceBlankWithZero(_etAffectedLnrFeet.getText()
                .toString()));
        float affLnIn = Float.parseFloat(replaceBlankWithZero(_etAffectedLnrInches.getText()
                .toString()));

        if (_spnSqPercentage.getSelectedItemPosition() > 0) {
            avalues.put("AFF_SQ_FT_PERCENT_DC", 0);
            avalues.put("FLOOR_AFF_SQFT_PER", 0);
        } else {
            if (_defAffSqrFtPerc != 0) {

                avalues.put("AFF_SQ_FT_PERCENT_DC", "0");
                avalues.put("FLOOR_AFF_SQFT_PER", "0");
            } else {
                avalues.put("AFF_SQ_FT_PERCENT_DC", "0");
                avalues.put("FLOOR_AFF_SQFT_PER", "0");
            }
        }
        avalues.put("AREA_AFFECTED_LN_FEET", 0);
        avalues.put("AREA_AFFECTED_LN_FEET_TX", "0'0''");
        avalues.put("AFF_LN_FT_PERCENT_DC", 0);

        try {
            db.insertRow("DRY_AREA", avalues);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Blank or "0" gives "0"; anything else is stored as typed.
     */
    private String getObstacle() {
        String strObst = "";
        if (StringUtil.isEmpty(_etObs.getText().toString())
                || StringUtil.toString(_etObs.getText()).equalsIgnoreCase("0")) {
            strObst = "0";
        } else {
            strObst = StringUtil.toString(_etObs.getText());
        }
        return strObst;
    }

    /**
     * Inserts one AreaIndex property row for the given floor object on the given level; failures
     * are printed and swallowed.
     */
    private void createFloorObjectProperties(String propertyValue,
                                             String floorObjectId, String levelId) {

        DBHelper db = DBInitializer.getDbHelper();
        ContentValues pvalues = new ContentValues();
        pvalues.put("ParentId", floorObjectId);
        pvalues.put("FloorId", levelId);
        pvalues.put("PropertyName", "AreaIndex");
        pvalues.put("PropertyValue", propertyValue);
        pvalues.put("Active", "1");
        pvalues.put("dirty", 1);
        pvalues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        pvalues.put("CREATION_DT", StringUtil.getUTCTime2());
        try {
            db.insertRow("FLOOROBJECTPROPERTIES", pvalues);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String getCurrentDate() {
        return StringUtil.getCreationOrUpdateDt();
    }

    /**
     * Checks in order and stops at the first failure with a snackbar: square, linear and cubic
     * feet each need a feet or inches part that Utils accepts; entered inches may not exceed 11;
     * there must be at least 4 walls; and an existing area needs a name.
     */
    private boolean dimensionsGiven() {
        if ((Utils.isDimensionInfeetisInValid(_etSqFtFeet.getText().toString()) && Utils
                .isDimensionInfeetisInValid(_etSqFtInches.getText().toString()))
                || (Utils.isDimensionInfeetisInValid(_etLnrFeet.getText().toString()) && Utils
                .isDimensionInfeetisInValid(_etLnrInches.getText().toString()))
                || (Utils.isDimensionInfeetisInValid(_etCftFeet.getText()
                .toString()) && Utils.isDimensionInfeetisInValid(_etCftInches
                .getText().toString()))) {
            Utils.showAlertSnackbar(findViewById(R.id.rLR2),
                    "Square feet, linear feet and cubic feet is required or can't be 0.",
                    Toast.LENGTH_SHORT);
            return false;
        }
        if (!StringUtil.isEmpty(_etSqFtInches.getText().toString())) {
            int sFtIn = 0;
            try {
                // Inches that don't parse as an integer count as 0 and pass this check.
                sFtIn = Integer.parseInt(_etSqFtInches.getText().toString());
            } catch (Throwable e) {
            }
            if (sFtIn > 11) {
                Utils.showAlertSnackbar(findViewById(R.id.rLR2),
                        "Inch value can't be above 11", Toast.LENGTH_SHORT);
                return false;
            }
        }

        if (!StringUtil.isEmpty(_etCftInches.getText().toString())) {
            int cFtIn = 0;
            try {
                cFtIn = Integer.parseInt(_etCftInches.getText().toString());
            } catch (Throwable e) {
            }
            if (cFtIn > 11) {
                Utils.showAlertSnackbar(findViewById(R.id.rLR2),
                        "Inch value can't be above 11", Toast.LENGTH_SHORT);
                return false;
            }
        }

        if (!StringUtil.isEmpty(_etLnrInches.getText().toString())) {
            int lnFtIn = 0;
            try {
                lnFtIn = Integer.parseInt(_etLnrInches.getText().toString());
            } catch (Throwable e) {
            }
            if (lnFtIn > 11) {
                Utils.showAlertSnackbar(findViewById(R.id.rLR2),
                        "Inch value can't be above 11", Toast.LENGTH_SHORT);
                return false;
            }
        }

        if (!StringUtil.isEmpty(_etAffectedLnrInches.getText().toString())) {
            int customLnin = 0;
            try {
                customLnin = Integer.parseInt(_etAffectedLnrInches.getText()
                        .toString());
            } catch (Throwable e) {
            }
            if (customLnin > 11) {
                Utils.showAlertSnackbar(findViewById(R.id.rLR2),
                        "Inch value can't be above 11", Toast.LENGTH_SHORT);
                return false;
            }
        }

        // A blank wall count counts as 0 and fails.
        if (Integer.parseInt(replaceBlankWithZero(_etNoOfWalls.getText()
                .toString())) < 4) {
            Utils.showAlertSnackbar(findViewById(R.id.rLR2),
                    "Number of walls should be at least 4", Toast.LENGTH_SHORT);
            return false;
        }

        if (!_addNew && StringUtil.isEmpty(_etAreaName.getText().toString())) {
            Utils.showMessage1(RoomDefActivity.this,
                    "Area name is required");
            Utils.showAlertSnackbar(findViewById(R.id.rLR2),
                    "Area name is required", Toast.LENGTH_SHORT);
            return false;
        }

        int defPer = GenericDAO.getAffPercValue();

        // Blank affected pairs are filled by the matching calculate method before returning, so
        // the save code reads calculated values instead of blanks.
        if (StringUtil.isEmpty(_etAffectedLnrFeet.getText().toString())
                && StringUtil.isEmpty(_etAffectedLnrInches.getText().toString())) {
            if (defPer == 0) {
                calculateAffectedLnrFt();
            } else {
                calculateAffectedLnrFt();
            }
        }
        if (StringUtil.isEmpty(_etAffectedSqFeet.getText().toString())
                && StringUtil.isEmpty(_etAffectedSqInches.getText().toString())) {
            if (defPer == 0) {
                calculateAffectedSqFt();
            } else {
                calculateAffectedSqFt();
            }
        }

        return true;
    }

    /**
     * Null, empty or whitespace-only text becomes "0"; any other text is returned untrimmed.
     */
    private String replaceBlankWithZero(String inchVal) {
        return (inchVal == null || inchVal.trim().length() == 0) ? "0"
                : inchVal;
    }

    /**
     * Only the exact text "0" becomes blank; "0.0" or "00" stay as they are.
     */
    private String replaceZeroWithBlank(String inchVal) {
        return ("0".equals(inchVal)) ? "" : inchVal;
    }

    /**
     * Can't be dismissed with the back key or an outside touch. Yes reopens CreateAreaActivity for
     * this level with the offset flag to add another area; No calls moveNext, which goes by the
     * _gotoActivity set before the dialog.
     */
    private void showConfirmDialog(final int gotoCode) {
        AlertDialog.Builder altbld = new AlertDialog.Builder(this);
        String msg = "Add another area?";
        altbld.setTitle("Confirmation!!");
        altbld.setMessage(msg);
        altbld.setCancelable(false);
        altbld.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(RoomDefActivity.this,
                                CreateAreaActivity.class);
                        intent.putExtra("ParentId", _dryLevelGuid);
                        intent.putExtra("offset", _isOffsetRoom);
                        startActivity(intent);
                        finish();

                    }
                });
        altbld.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                moveNext();
                Utils.showSuccessSnackbar(findViewById(R.id.rLR2),
                        "Done", Toast.LENGTH_SHORT);
            }
        });
        altbld.show();
    }

    /**
     * Truncates toward zero: 12096 square inches / 144 gives "84", and 12100 / 144 = 84.03 also
     * gives "84".
     */
    private String getDcValueFeet(float value, int factor) {
        return String.valueOf((int) (value / factor));
    }

    /**
     * Takes the fractional part of value / factor as twelfths, rounding up when the remainder is
     * above 0.5 but never past 11: 10.6 gives 7.2 and "7"; 10.3 gives 3.6 and "4"; 10.96 gives
     * 11.52 and "11".
     */
    private String getDcValueInches(float value, int factor) {
        float tmp = value / factor;
        float tmpDecimal = tmp % 1;
        float inches = (tmpDecimal * 12);
        if ((inches % 1) > 0.5) {
            if (inches >= 11) {
                return String.valueOf((int) inches);
            } else {
                return String.valueOf(((int) inches) + 1);
            }
        } else {
            return String.valueOf((int) inches);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens a dialog for length, width and height in feet and inches; the inch fields accept only
     * 0 to 11, and an existing area's stored dimensions are filled in. Done with all three feet
     * fields present copies the values into the activity and runs showCalculatedValues.
     */
    private void showAreaCalculationDialog() {

        final Dialog dlg = new Dialog(RoomDefActivity.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        title.setText("Area Properties");
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setTextSize(16);
        dlg.setTitle(title.getText().toString());
        dlg.setContentView(R.layout.areacalculation);

        final EditText _etLenFt = (EditText) dlg.findViewById(R.id.EditTextLenFt);
        final EditText _etLenInch = (EditText) dlg.findViewById(R.id.EditTextLenInch);
        final EditText _etHtFt = (EditText) dlg.findViewById(R.id.EditTextHeightFt);
        final EditText _etHtInch = (EditText) dlg
                .findViewById(R.id.EditTextHeightInch);
        final EditText _etWidthFt = (EditText) dlg
                .findViewById(R.id.EditTextWidthFt);
        final EditText _etWidthInch = (EditText) dlg
                .findViewById(R.id.EditTextWidthInch);

        Button btnCancel;
        Button btnDone = (Button) dlg.findViewById(R.id.Button01);
        btnDone.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (StringUtil.isEmpty(_etLenFt.getText().toString())) {
                    Utils.showAlertSnackbar(v, "Length is required", Toast.LENGTH_SHORT);
                } else if (StringUtil.isEmpty(_etHtFt.getText().toString())) {
                    Utils.showAlertSnackbar(v, "Height is required", Toast.LENGTH_SHORT);
                } else if (StringUtil.isEmpty(_etWidthFt.getText().toString())) {
                    Utils.showAlertSnackbar(v, "Width is required", Toast.LENGTH_SHORT);
                } else {

                    // The activity's dimension fields are set first; showCalculatedValues then
                    // uses the dialog's raw text and fills blank inches with 0 itself.
                    setValuesToActivityControls(_etLenFt.getText()
                                    .toString(), _etLenInch.getText().toString(),
                            _etHtFt.getText().toString(), _etHtInch.getText()
                                    .toString(), _etWidthFt.getText().toString(),
                            _etWidthInch.getText().toString());


                    showCalculatedValues(_etLenFt.getText().toString(), _etLenInch.getText()
                            .toString(), _etHtFt.getText().toString(), _etHtInch.getText()
                            .toString(), _etWidthFt.getText().toString(), _etWidthInch.getText()
                            .toString());
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_etWidthFt.getWindowToken(), 0);
                // The keyboard is hidden and the dialog closes after Done whether or not the
                // required-field check passed.
                dlg.dismiss();
            }
        });
        btnCancel = (Button) dlg.findViewById(R.id.Button02);
        btnCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        _etLenFt.setTextColor(Color.BLACK);
        _etLenInch.setTextColor(Color.BLACK);
        _etHtFt.setTextColor(Color.BLACK);
        _etHtInch.setTextColor(Color.BLACK);
        _etWidthFt.setTextColor(Color.BLACK);
        _etWidthInch.setTextColor(Color.BLACK);

        // Each inch field gets a single filter, so any other filters set on it in the layout are
        // replaced.
        _etLenInch.setFilters(new InputFilter[]{new InputFilterMinMax(0, 11)});
        _etHtInch.setFilters(new InputFilter[]{new InputFilterMinMax(0, 11)});
        _etWidthInch
                .setFilters(new InputFilter[]{new InputFilterMinMax(0, 11)});

        if (!_addNew) {
            try {
                setExistingValuesInFields(_etLenFt, _etLenInch, _etHtFt,
                        _etHtInch, _etWidthFt, _etWidthInch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dlg.show();
    }

    /**
     * Input filter that keeps a field within a fixed integer range; used with 0 and 11 on the
     * calculator's inch fields.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Accepts an edit only if the text as it would be after the edit (the new characters in
         * place of dstart to dend) parses as an integer inside [min, max]; an empty result counts
         * as 0. Returning null keeps the edit; returning "" drops it. With 0..11, text "1" plus a
         * typed "2" gives 12 and is rejected, while "1" plus "1" gives 11 and is kept. Text that
         * doesn't parse, such as a lone minus sign, is rejected.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            try {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                int input = result.isEmpty() ? 0 : Integer.parseInt(result);
                if (isInRange(input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        private boolean isInRange(int input) {
            return input >= min && input <= max;
        }
    }

    /**
     * Fills the dialog's fields from the stored record with the same feet/inches split and zero
     * blanking as setExistingValues.
     */
    private void setExistingValuesInFields(EditText _etLenFt,
                                           EditText _etLenInch, EditText _etHtFt, EditText _etHtInch,
                                           EditText _etWidthFt, EditText _etWidthInch) {
        DryArea area = GenericDAO.getDryArea(_dryAreaGuid, "1");
        String lenFl = StringUtil.toString(area.get_area_length_dc());
        _etLenFt.setText(replaceZeroWithBlank(getFeet(lenFl)));
        _etLenInch.setText(replaceZeroWithBlank(getInches(lenFl,
                LNRFEET_DIVFACTOR)));

        String heightDL = StringUtil
                .toString(replaceZeroWithBlank(area.get_area_height_dc()));
        _etHtFt.setText(replaceZeroWithBlank(getFeet(heightDL)));
        _etHtInch.setText(replaceZeroWithBlank(getInches(heightDL,
                LNRFEET_DIVFACTOR)));

        String _widthDL = StringUtil.toString(replaceZeroWithBlank(area
                .get_area_width_dc()));
        _etWidthFt.setText(replaceZeroWithBlank(getFeet(_widthDL)));
        _etWidthInch.setText(replaceZeroWithBlank(getInches(_widthDL,
                LNRFEET_DIVFACTOR)));
    }

    /**
     * Blank values are written as "0", so the activity fields show 0 rather than blank after a
     * calculation.
     */
    private void setValuesToActivityControls(String Lenft, String Leninch,
                                             String Htft, String Htinch, String Widthft, String Widthinch) {
        _etLenFeet.setText(replaceBlankWithZero(Lenft));
        _etLenInches.setText(replaceBlankWithZero(Leninch));
        _etHeightFeet.setText(replaceBlankWithZero(Htft));
        _etHeightInches.setText(replaceBlankWithZero(Htinch));
        _etWidthFeet.setText(replaceBlankWithZero(Widthft));
        _etWidthInches.setText(replaceBlankWithZero(Widthinch));
    }

    /**
     * Maps the Select entry, in any case, to "0" so the result parses as a number.
     */
    private String getSelectedDropDownValue(Spinner spn) {
        String strSelect = spn.getSelectedItem().toString();
        if ("SELECT".equalsIgnoreCase(strSelect))
            strSelect = "0";

        return strSelect;
    }

    /**
     * Returns feet + inches / 12 as text, blanks counting as 0. Inches above 12 first move whole
     * feet over: 10 ft 18 in gives 10 + 1 + 6/12 = 11.5, and 10 ft 6 in gives 10.5; exactly 12
     * inches adds 1 through the division.
     */
    private String getAreaDimensionInDc(String strFeet, String strInches) {
        Double dblFeet = 0.0;
        Double dblInches = 0.0;
        Double decFeet = 0.0;

        if (StringUtil.isEmpty(strFeet) || "0.0".equalsIgnoreCase(strFeet)) {
            dblFeet = dblFeet + 0.0;
        }

        if (!StringUtil.isEmpty(strFeet)) {
            dblFeet = dblFeet + Double.parseDouble(strFeet);
        }
        if (StringUtil.isEmpty(strInches) || "0.0".equalsIgnoreCase(strInches)) {
            dblInches = dblInches + 0.0;
        }

        if (!StringUtil.isEmpty(strInches)) {
            double dblPrvInches = Double.parseDouble(strInches);
            if (dblPrvInches > 12) {
                // Whole feet move to the feet part, the remainder stays in inches
                decFeet += Math.floor(dblPrvInches / 12);
                dblInches = dblInches + (Double.parseDouble(strInches) % 12);
            } else {
                dblInches = dblInches + Double.parseDouble(strInches);
            }
        }

        dblFeet = dblFeet + decFeet;
        dblFeet += dblInches / 12;
        return StringUtil.toString(dblFeet);
    }

    private String totCeilingSqftTx() {
        return StringUtil.toString(ceilSqftControl().getText());
    }

    private String totCeilingSqInTx() {
        return StringUtil.toString(ceilSqInControl().getText());
    }

    private String lowreWallSqftTx() {
        return StringUtil.toString(lowallSqftControl().getText());
    }

    private String lowerWallSqInTx() {
        return StringUtil.toString(lowallSqInControl().getText());
    }

    /**
     * Returns the field found in initialize, looking it up again only if it is still null; the
     * other …Control methods work the same way.
     */
    private EditText ceilSqftControl() {
        if (_etCeilSqft == null) {
            _etCeilSqft = (EditText) findViewById(R.id.EditTextCeilingSqFeet);
        }
        return _etCeilSqft;
    }

    private EditText ceilSqInControl() {
        if (_etCeilSqIn == null) {
            _etCeilSqIn = (EditText) findViewById(R.id.EditTextCeilingSqInches);
        }
        return _etCeilSqIn;
    }

    /**
     * Sums wall, ceiling, floor and lower-wall areas from their feet and inches fields, counting
     * any pair that isn't a valid number as 0: 222 + 84 + 84 + 74 gives "464.0". Returns "" for
     * null values.
     */
    private String totalSqft(ContentValues avalues) {
        String strTotSftDc = "";
        if (avalues != null) {
            float wallSqft = 0.0f;
            float ceilSqft = 0.0f;
            float floorSqft = 0.0f;
            float lowrWallSqFt = 0.0f;
            String floorSqftDc = getAreaDimensionInDc(totWallSqftTx(),
                    totWallSqInTx());
            if (StringUtil.isValidFloatVal(floorSqftDc)) {
                wallSqft = Float.parseFloat(floorSqftDc);
            }

            floorSqftDc = getAreaDimensionInDc(totCeilingSqftTx(),
                    totCeilingSqInTx());
            if (StringUtil.isValidFloatVal(floorSqftDc)) {
                ceilSqft = Float.parseFloat(floorSqftDc);
            }

            floorSqftDc = getAreaDimensionInDc(totFloorSqftTx(),
                    totFloorSqInTx());
            if (StringUtil.isValidFloatVal(floorSqftDc)) {
                floorSqft = Float.parseFloat(floorSqftDc);
            }

            floorSqftDc = getAreaDimensionInDc(lowreWallSqftTx(),
                    lowerWallSqInTx());

            if (StringUtil.isValidFloatVal(floorSqftDc)) {
                lowrWallSqFt = Float.parseFloat(floorSqftDc);
            }

            strTotSftDc = String.valueOf(wallSqft + ceilSqft + floorSqft + lowrWallSqFt);
        }

        return strTotSftDc;
    }

    private String totWallSqftTx() {
        return StringUtil.toString(wallSqftControl().getText());
    }

    private String totWallSqInTx() {
        return StringUtil.toString(wallSqInControl().getText());
    }

    private String totFloorSqftTx() {
        return StringUtil.toString(_etSqFtFeet.getText());
    }

    private String totFloorSqInTx() {
        return StringUtil.toString(_etSqFtInches.getText());
    }

    private EditText wallSqftControl() {
        if (_etWallSqft == null) {
            _etWallSqft = (EditText) findViewById(R.id.EditTextWallSqFeet);
        }
        return _etWallSqft;
    }

    private EditText wallSqInControl() {
        if (_etWallSqIn == null) {
            _etWallSqIn = (EditText) findViewById(R.id.EditTextWallSqInches);
        }
        return _etWallSqIn;
    }

    private String totloWallSqftTx() {
        return StringUtil.toString(lowallSqftControl().getText());
    }

    private String totloWallSqInTx() {
        return StringUtil.toString(lowallSqInControl().getText());
    }

    private EditText lowallSqftControl() {
        if (_etloWallSqft == null) {
            _etloWallSqft = (EditText) findViewById(R.id.editText1);
        }
        return _etloWallSqft;
    }

    private EditText lowallSqInControl() {
        if (_etloWallSqIn == null) {
            _etloWallSqIn = (EditText) findViewById(R.id.editText2);
        }
        return _etloWallSqIn;
    }

    /**
     * Converts the fractional part of a decimal-feet string to rounded inches: "5.25" gives "3",
     * and a whole number gives "".
     */
    private String getDimensionInInch(String strDimDc) {
        String strDimIn = "";
        float floatInch = Float.parseFloat(strDimDc) % 1;
        float dimIn = floatInch * 12;

        if (Math.round(dimIn) != 0) {
            strDimIn = StringUtil.toString(Math.round(dimIn));
        }

        return strDimIn;
    }

}
