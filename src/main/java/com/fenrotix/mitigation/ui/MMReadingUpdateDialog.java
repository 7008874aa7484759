/*
 * Shows a form for one moisture reading at a point on a floor object (a wall, floor or ceiling)
 * and saves it to the local MOISTUREMAPPINGPOINTS and MOISTUREREADING tables. The constructor
 * fixes the mode (choice) and whether height applies. onCreate calls initializepopup to find the
 * views and fill the material and meter spinners from GenericDAO, fills in values for the edit and
 * add-reading modes, then wires Save and Close. Save runs entriesValid, then either writes at once
 * when the reading date is in the allowed trip range, or first needs a comment, taken from the
 * trip's existing comments or from a popup, which is stored against the reading. After a write the
 * loss timestamp is updated, the activity's reading list is refreshed and the dialog dismisses.
 * Both spinners use the shared isTouched flag to ignore selections until a user touch, and both
 * put a "Select" entry at position 0, so spinner position p maps to list index p - 1.
 */
package com.fenrotix.mitigation.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.MoistureMapUpdateActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryMoistureContent;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MMapUtils;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

public class MMReadingUpdateDialog extends Dialog {
    /**
     * Values for choice. ADD_NEW_POINT inserts a new map point plus its first reading.
     * EDIT_READING_FOR_POINTS updates the parent point and the existing reading mreading.
     * ADD_READINGS_FOR_POINT updates the parent point and inserts another reading under mreading's
     * parent.
     */
    public static final int ADD_NEW_POINT = 1;
    public static final int EDIT_READING_FOR_POINTS = 2;
    public static final int ADD_READINGS_FOR_POINT = 3;
    /**
     * Mode set by the constructor. The Save handler, the comment popup and the meter listener all
     * branch on it.
     */
    private int choice;
    /**
     * Stays false until the user touches either spinner or the add-reading prefill runs. While it
     * is false, both item-selected listeners return at once, so selections made by code do not
     * clear or reload the EMC and DS fields.
     */
    boolean isTouched = false;
    /**
     * Set only by the constructor that takes areaId. It is read only by the in-range ADD_NEW_POINT
     * save path, which passes it to getLastPointTxValueBasedOnArea.
     */
    private String _areaId;

    /**
     * Dry standard input, stored as STANDARD_EMC. Any text change recomputes _etEmc through the
     * watcher added in initializepopup, and a tap sets dsChanged.
     */
    public EditText _etDs;
    /**
     * Goal EMC field, disabled in initializepopup so only code fills it. An empty value fails
     * HasReading and so fails validation.
     */
    public EditText _etEmc;
    /**
     * Reading value, stored as READING. isReadingValid needs it to be non-empty.
     */
    public EditText _etReading;
    public EditText _etTemp;

    /**
     * Height in feet and inches, used only for walls. The inches field has a 0 to 11 filter.
     * getAsFeet turns the pair into decimal feet, and the stored HEIGHT_TX keeps them as
     * feet'inches''.
     */
    public EditText _etHft;
    public EditText _etHinch;

    private Button _btnSave;
    private Button _btnClose;
    private TextView _tvTitle;
    private TextView _tvHt;
    private Spinner _spnWallMat;
    private Spinner _spnMatUnit;
    /**
     * Name and id of the material the user last picked. They are set only inside the material
     * listener once isTouched is true, and createMapPointRecord writes them as CONTENTNAME and
     * CONTENTID.
     */
    private String _selectedContentName;
    private String _selectedContentId;
    private Spinner _spnMtrSpinner;

    private TableRow trRead;

    private TableRow trHeight;

    private TextView _tvGoal;
    /**
     * Backing list for _spnWallMat, loaded in populateMaterialSpinner. Spinner position p is list
     * index p - 1 because of the "Select" entry.
     */
    private ArrayList<DryMoistureContent> _alMoistContent;
    private ArrayAdapter<String> _matAdapter;
    /**
     * Backing list for _spnMtrSpinner, with the same p - 1 mapping. It stays null or empty when
     * GenericDAO returns no meters.
     */
    private ArrayList<MoistureMeter> _alMstMtr;
    private String eval;

    /**
     * Set when the user presses the DS field. showConfirmPopup returns at once unless it is true,
     * so the offer to update other readings' dry standard appears only after a DS edit.
     */
    private boolean dsChanged = false;
    private boolean dsTouched = false;

    /**
     * The constructing context, cast to MoistureMapUpdateActivity. Passing any other context
     * throws ClassCastException in the constructor.
     */
    MoistureMapUpdateActivity _activity;
    private String _foName;
    private String _foUniqueId;
    /**
     * True when _foName equals CEILING or FLOOR, ignoring case. It hides the height inputs, skips
     * height validation and stores height as 0.0 and 0'0''.
     */
    private boolean _isFlorOrCeiling;
    /**
     * The reading being edited (EDIT) or whose parent point gets a new reading (ADD_READINGS). The
     * ADD_NEW_POINT paths never read it.
     */
    MoistureReading mreading;


    /**
     * Stores the floor-object name and id, the reading and the mode. mappoint, x and y are not
     * kept, and _areaId stays null, so that null is what the in-range ADD_NEW_POINT path passes to
     * the DAO.
     */
    public MMReadingUpdateDialog(Context context, String mappoint, float x, float y, String foName, String foUniqueId, MoistureReading mi, int choice) {
        super(context);
        this._activity = (MoistureMapUpdateActivity) context;
        _foName = foName;
        _foUniqueId = foUniqueId;
        // Only the floor-object name decides floor/ceiling mode. For example "Floor" gives true
        // and "Wall2" gives false.
        if ("CEILING".equalsIgnoreCase(_foName)) {
            _isFlorOrCeiling = true;
        } else _isFlorOrCeiling = "FLOOR".equalsIgnoreCase(_foName);
        mreading = mi;
        this.choice = choice;
    }

    /**
     * Same setup as the other constructor, but it also keeps areaId for area-based point numbering
     * on ADD_NEW_POINT.
     */
    public MMReadingUpdateDialog(Context context, String mappoint, float x, float y, String foName, String foUniqueId, MoistureReading mi, int choice, String areaId) {
        super(context);
        this._activity = (MoistureMapUpdateActivity) context;
        _areaId = areaId;
        dsChanged = false;
        _foName = foName;
        _foUniqueId = foUniqueId;
        if ("CEILING".equalsIgnoreCase(_foName)) {
            _isFlorOrCeiling = true;
        } else _isFlorOrCeiling = "FLOOR".equalsIgnoreCase(_foName);
        mreading = mi;
        this.choice = choice;
    }

    /**
     * Fills the form from mreading for edit mode. DS, EMC and reading pass through Utils.round
     * with 1. The material comes from the parent point's CONTENTID, not from the reading. The
     * meter comes from the reading's own meter id. A stored height such as "5.5" splits into feet
     * "5" and inches round(0.5 * 12) = 6. A temp value that does not parse as a double throws
     * NumberFormatException out of onCreate.
     */
    private void setValues() {
        _etDs.setText(String.valueOf(Utils.round(mreading.get_ds(), 1)));
        _etEmc.setText(String.valueOf(Utils.round(mreading.get_emc(), 1)));
        _etReading.setText(String.valueOf(Utils.round(mreading.get_reading(), 1)));

        if (_alMoistContent != null && _alMoistContent.size() > 0) {
            selectMaterialSpinner(GenericDAO.getMoistureMapPoint(mreading.get_parentId()).get_contentId());
        }
        if (_alMstMtr != null && _alMstMtr.size() > 0) {
            selectMeterSpinner(mreading.get_meterId());
        }
        if (!StringUtil.isEmpty(mreading.get_height())) {
            _etHft.setText(getFeet(mreading.get_height()));
            _etHinch.setText(getInches(mreading.get_height(), 12));
        }
        if (!StringUtil.isEmpty(mreading.get_temp())) {
            _etTemp.setText(String.valueOf(Utils.round(Double.parseDouble(mreading.get_temp()), 1)));
        }
    }

    /**
     * Linear search from position 1 because position 0 is "Select". Item i - 1 is compared
     * ignoring case. For example, meters [A, B] with mid "b" selects position 2. No match leaves
     * the selection unchanged, and a null mid throws.
     */
    private void selectMeterSpinner(final String mid) {
        if (_alMstMtr != null && _alMstMtr.size() > 0) {
            int len = _alMstMtr.size();
            for (int i = 1; i <= len; i++) {
                if (mid.equalsIgnoreCase(_alMstMtr.get(i - 1).getId())) {
                    _spnMtrSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Same search as selectMeterSpinner, matched against each material's get_contentIdNb. It runs
     * before isTouched is set, so the material listener does not reload values for this selection.
     */
    private void selectMaterialSpinner(final String cid) {
        if (_alMoistContent != null && _alMoistContent.size() > 0) {
            int len = _alMoistContent.size();
            for (int i = 1; i <= len; i++) {
                if (cid.equalsIgnoreCase(_alMoistContent.get(i - 1).get_contentIdNb())) {
                    _spnWallMat.setSelection(i);
                    break;
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content is set. initializepopup must run before any prefill, because the
        // select methods search the lists it loads.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.takereading);
        initializepopup();
        _tvTitle.setText("Point Reading");
        // Edit mode copies the stored reading into the form. A null mreading leaves the form
        // empty, with no selections.
        if (choice == EDIT_READING_FOR_POINTS) {
            if (mreading != null) {
                setValues();
            }
        } else if (choice == ADD_READINGS_FOR_POINT) {
            if (mreading != null) {
                MoistureMappingPoints point = GenericDAO.getMoistureMapPoint(mreading.get_parentId());
                selectMaterialSpinner(point.get_contentId());
                selectMeterSpinner(GenericDAO.getLastMeterIdForPoint(mreading.get_parentId()));
                if (!StringUtil.isEmpty(point.get_height())) {
                    _etHft.setText(getFeet(point.get_height()));
                    _etHinch.setText(getInches(point.get_height(), 12));
                }
                isTouched = true;
            }
        }

        // Save does nothing until entriesValid passes. After that, the reading date decides
        // whether a trip comment is needed before writing.
        _btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (entriesValid()) {
                    // In range: write with no comment.
                    if (isTimeInRange()) {

                        // In this path the point number comes from the last POINT_TX for _areaId
                        // and is stored unchanged as the new point's POINT_TX.
                        if (choice == ADD_NEW_POINT) {
                            int lastPointTx = GenericDAO.
                                    getLastPointTxValueBasedOnArea(_areaId);

                            // The new point's GUID becomes the PARENTID of its first reading.
                            final String uniqueId = StringUtil.getGuid();

                            //create mappoint and reading
                            createMapPointRecord(uniqueId, lastPointTx, 0, 0);
                            // The point row is inserted first so the reading's PARENTID refers to
                            // an existing point.
                            createReadingRecord(uniqueId);
                        } else if (choice == EDIT_READING_FOR_POINTS) {
                            // Edit: the parent point is updated from the spinners and height, then
                            // the reading row is updated in place.
                            updatePointRecord();
                            updateReadingRecord();
                        } else if (choice == ADD_READINGS_FOR_POINT) {
                            // Add reading: the parent point's material and height are refreshed,
                            // then a new reading row is inserted under the same parent id.
                            updatePointRecord();
                            createReadingRecord(mreading.get_parentId());
                        }

                        // update loss table with lastupdatetimestamp
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                        _activity.showReadingList();
                        MMReadingUpdateDialog.this.dismiss();
                    } else {
                        // Out of range: the write needs a comment. If the trip for the global
                        // reading date already has comments, they are reused at once. Otherwise
                        // the comment popup collects one and performs the write itself.
                        String comments = Utils.getTripComments(CachedInfo.globalReadingDate);
                        if (StringUtil.isEmpty(comments)) {
                            showCommentPopup();
                        } else {
                            String uniqueId;
                            int lastPointTx;
                            // This out-of-range ADD_NEW_POINT numbers the point from the last
                            // POINT_TX of the floor object (_foUniqueId), not of the area as in
                            // the in-range path.
                            if (choice == ADD_NEW_POINT) {
                                lastPointTx = GenericDAO.
                                        getLastPointTxValue(_foUniqueId);
                                uniqueId = StringUtil.getGuid();
                                //create mappoint and reading
                                createMapPointRecord(uniqueId, lastPointTx, 0, 0);
                                // The new reading's GUID is kept so the comment is stored against
                                // that reading under the fixed tag. In edit mode the existing
                                // reading's uniqueId is used instead.
                                String readingGUID = createReadingRecord(uniqueId);
                                Utils.updateLossTimeStamp(CachedInfo._lossId);
                                Utils.createComments(comments, readingGUID, "TRIPSLA");
                            } else if (choice == EDIT_READING_FOR_POINTS) {
                                updatePointRecord();
                                updateReadingRecord();
                                Utils.updateLossTimeStamp(CachedInfo._lossId);
                                Utils.createComments(comments, mreading.get_uniqueId(), "TRIPSLA");
                            } else if (choice == ADD_READINGS_FOR_POINT) {
                                updatePointRecord();
                                String readingGUID = createReadingRecord(mreading.get_parentId());
                                Utils.updateLossTimeStamp(CachedInfo._lossId);
                                Utils.createComments(comments, readingGUID, "TRIPSLA");
                            }
                            _activity.showReadingList();
                            MMReadingUpdateDialog.this.dismiss();
                        }
                    }
                }
            }
        });

        _btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MMReadingUpdateDialog.this.dismiss();
            }
        });

        Utils.closeKeyBoard(this, _etEmc);
    }
    /**
     * Asks for a comment when the reading date is out of range, showing the DAO's allowed-range
     * message. OK with text does the same writes as the out-of-range save path, using the typed
     * text. OK with empty text only shows a toast. Because AlertDialog buttons close the alert,
     * the user has to press Save again. Cancel closes this dialog without saving.
     */
    private void showCommentPopup() {

        AlertDialog.Builder adb=new AlertDialog.Builder(_activity);
        adb.setMessage(GenericDAO.getAllowedTripRangeMessage());
        final EditText input = new EditText(_activity);
        adb.setView(input);
        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!StringUtil.isEmpty(input.getText().toString())) {
                    String uniqueId;
                    int lastPointTx;
                    if (choice == ADD_NEW_POINT) {
                        lastPointTx = GenericDAO.
                                getLastPointTxValue(_foUniqueId);
                        uniqueId = StringUtil.getGuid();
                        //create mappoint and reading
                        createMapPointRecord(uniqueId, lastPointTx, 0, 0);
                        String readingGUID = createReadingRecord(uniqueId);
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                        Utils.createComments(input.getText().toString(), readingGUID, "TRIPSLA");
                    } else if (choice == EDIT_READING_FOR_POINTS) {
                        updatePointRecord();
                        updateReadingRecord();
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                        Utils.createComments(input.getText().toString(), mreading.get_uniqueId(), "TRIPSLA");
                    } else if (choice == ADD_READINGS_FOR_POINT) {
                        updatePointRecord();
                        String readingGUID = createReadingRecord(mreading.get_parentId());
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                        Utils.createComments(input.getText().toString(), readingGUID, "TRIPSLA");
                    }
                    _activity.showReadingList();
                    MMReadingUpdateDialog.this.dismiss();
                } else {
                    Utils.showToast(_activity, "Comments are required to save this record");
                }
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MMReadingUpdateDialog.this.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Checks the shared CachedInfo.globalReadingDate, not any field of this form, so every reading
     * saved in a session falls in the same range.
     */
    private boolean isTimeInRange() {
        return Utils.isTimeInRange(CachedInfo.globalReadingDate);
    }
    /**
     * Checks in a fixed order and stops at the first failure, with a toast where one is shown. The
     * order is: materials loaded, material chosen, meters loaded, meter chosen, then for walls
     * only a non-empty and non-zero height, then EMC and reading. For example, feet "0" with empty
     * inches fails with "Height can't be zero". isEmcValid and isReadingValid show no toast from
     * this method.
     */
    private boolean entriesValid() {
        if (_spnWallMat.getCount() > 0) {
            if (_spnWallMat.getSelectedItemPosition() == 0) {
                Utils.showToast(_activity, "Please select a wall material");
                return false;
            }
            if (_spnMtrSpinner.getCount() > 0) {
                if (_spnMtrSpinner.getSelectedItemPosition() == 0) {
                    Utils.showToast(_activity, "Please select a meter");
                    return false;
                }
                final String feetVal = _etHft.getText().toString();
                final String inchVal = _etHinch.getText().toString();
                if (!_isFlorOrCeiling) {
                    if (StringUtil.isEmpty(feetVal) && StringUtil.isEmpty(inchVal)) {
                        Utils.showToast(_activity, Messages.HEIGHT_FIELD_REQUIRED);
                        return false;
                    } else if (isFeetZero(feetVal) && isFeetZero(inchVal)) {
                        Utils.showToast(_activity, "Height can't be zero");
                        return false;
                    } else if (!isWallMatSelected()) {
                        Utils.showToast(_activity, "Please select a wall material");
                        return false;
                    } else if (!isEmcValid()) {
                        return false;
                    } else if (!isReadingValid()) {
                        return false;
                    }
                } else if (!isWallMatSelected()) {
                    Utils.showToast(_activity, "Please select a wall material");
                    return false;
                } else if (!isEmcValid()) {
                    return false;
                } else if (!isReadingValid()) {
                    return false;
                }
                // All checks passed. Later code relies on both spinner positions being greater
                // than 0 when it indexes the lists with position - 1.
                return true;
            } else {
                Utils.showToast(_activity, "Moisture meters not found");
                return false;
            }
        } else {
            Utils.showToast(_activity, "Wall materials not found");
            return false;
        }
    }

    private boolean isWallMatSelected() {
        return _spnWallMat.getSelectedItemPosition() != 0;
    }

    /**
     * Parses as float and truncates to int. An empty or unparsable value counts as 0 and returns
     * true. For example "0.5" gives 0 (true), and "12" gives 12 (false).
     */
    private boolean isFeetZero(String feetVal) {
        int noFeet = 0;
        try {
            noFeet = (int) Float.parseFloat(feetVal);
        } catch (Throwable th) {
        }
        if (noFeet == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs a non-empty EMC field first. It then hands the input fields and the selected material
     * and meter ids to MMapUtils.isGivenValidMInput. Both positions are above 0 here because
     * entriesValid checked them first.
     */
    private boolean isEmcValid() {
        if (HasReading()) {
            return MMapUtils.isGivenValidMInput(_activity, _etReading, _etEmc, _etTemp,
                    _alMoistContent.get(_spnWallMat.getSelectedItemPosition() - 1).get_contentIdNb(),
                    _alMstMtr.get(_spnMtrSpinner.getSelectedItemPosition() - 1).getId(), _etDs);
        }
        return false;
    }

    /**
     * Tests only the EMC field. An empty EMC means the goal could not be derived from DS for this
     * material and meter.
     */
    public boolean HasReading() {
        if (StringUtil.isEmpty(_etEmc.getText().toString())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only checks that the reading is non-empty. It shows no message.
     */
    private boolean isReadingValid() {
        if (StringUtil.isEmpty(_etReading.getText().toString())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must run after setContentView, because each findViewById searches the dialog's content. It
     * loads the spinners before the floor/ceiling branch, because selectDryWall needs the material
     * list.
     */
    private void initializepopup() {
        _tvTitle = (TextView) findViewById(R.id.txtTitle);
        trRead = (TableRow) findViewById(R.id.tableRow2);
        _tvHt = (TextView) findViewById(R.id.textViewHt);
        trHeight = (TableRow) findViewById(R.id.tableRow3);
        _etDs = (EditText) findViewById(R.id.etDs);
        _etHft = (EditText) findViewById(R.id.etHft);
        _etHinch = (EditText) findViewById(R.id.etHin);
        // Inches are limited to 0 through 11, so a height is always entered as whole feet plus a
        // remainder of inches.
        _etHinch.setFilters(new InputFilter[]{new InputFilterMinMax(0, 11)});
        _etReading = (EditText) findViewById(R.id.etRh);
        _etEmc = (EditText) findViewById(R.id.etEmc);
        // EMC is disabled so its value comes only from code: the DS watcher or the spinner
        // listeners.
        _etEmc.setEnabled(false);
        _etTemp = (EditText) findViewById(R.id.etTemp);
        _btnSave = (Button) findViewById(R.id.btnSave1);
        _btnClose = (Button) findViewById(R.id.btnClose);
        _spnWallMat = (Spinner) findViewById(R.id.Spinner01);
        _spnMatUnit = (Spinner) findViewById(R.id.Spinner02);
        _spnMtrSpinner = (Spinner) findViewById(R.id.Spinner03);
        _tvGoal = (TextView) findViewById(R.id.textViewGoal);

        // Any spinner whose list is empty gets no adapter, so its count stays 0. entriesValid
        // reports that as materials or meters not found.
        populateMaterialSpinner();
        populateMatUnitSpinner();
        populateMeterSpinner();

        // Floor and ceiling points have no height, so those rows and inputs are hidden. Their
        // saved rows get height 0.0 and 0'0''.
        if (_isFlorOrCeiling) {
            (findViewById(R.id.tableRow1)).setVisibility(View.GONE);
            (findViewById(R.id.TableRow0211)).setVisibility(View.GONE);
            _tvHt.setVisibility(View.GONE);
            _etHft.setVisibility(View.GONE);
            _etHinch.setVisibility(View.GONE);
        } else {
            (findViewById(R.id.tableRow1)).setVisibility(View.VISIBLE);
            _tvHt.setVisibility(View.VISIBLE);
            _etHft.setVisibility(View.VISIBLE);
            _etHinch.setVisibility(View.VISIBLE);
            if (_alMoistContent != null && _alMoistContent.size() > 0) {
                selectDryWall();
            }
        }

        // Pressing the reading field opens NumericCalculator bound to it. Returning true consumes
        // ACTION_DOWN, so the EditText does not handle the press itself.
        _etReading.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NumericCalculator nc = new NumericCalculator(_activity, _etReading);
                    MMReadingUpdateDialog.this.getWindow();
                    nc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nc.show();
                    return true;
                }
                return false;
            }
        });

        _etDs.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NumericCalculator nc = new NumericCalculator(_activity, _etDs);
                    MMReadingUpdateDialog.this.getWindow();
                    nc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nc.show();
                    // Set on press, before any value changes. Opening the calculator is enough for
                    // showConfirmPopup to run after the next save.
                    dsChanged = true;
                    return true;
                }
                return false;
            }

        });

        // Keeps EMC derived from DS. Clearing DS clears EMC. Any other text computes the goal EMC
        // for the selected material and meter. If either spinner is at position 0, get(-1) throws,
        // the catch swallows it, and EMC keeps its old text.
        _etDs.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable text) {
                if (StringUtil.isEmpty(text.toString())) {
                    _etEmc.setText("");
                } else {
                    try {
                        setGoalEmc(text.toString(), _alMoistContent.get(_spnWallMat.getSelectedItemPosition() - 1).get_contentIdNb(),
                                _alMstMtr.get(_spnMtrSpinner.getSelectedItemPosition() - 1).getId());
                    } catch (Throwable th) {
                    }
                }
            }
        });

        _etEmc.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NumericCalculator nc = new NumericCalculator(
                            _activity, _etEmc);
                    MMReadingUpdateDialog.this.getWindow();
                    nc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nc.show();
                    return true;
                }
                return false;
            }
        });


        _etTemp.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The temp field opens the calculator with the extra "temp" argument, unlike
                    // the other fields.
                    NumericCalculator nc = new NumericCalculator(_activity, _etTemp, "temp");
                    MMReadingUpdateDialog.this.getWindow();
                    nc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nc.show();
                    return true;
                }
                return false;
            }
        });


        _etHft.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NumericCalculator nc = new NumericCalculator(_activity, _etHft);
                    MMReadingUpdateDialog.this.getWindow();
                    nc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nc.show();
                    return true;
                }
                return false;
            }
        });

        // Values set through the calculator still pass the 0 to 11 inches filter on this field.
        _etHinch.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NumericCalculator nc = new NumericCalculator(_activity, _etHinch);
                    MMReadingUpdateDialog.this.getWindow();
                    nc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nc.show();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Sets the material spinner back to the "Select" entry.
     */
    private void selectDryWall() {
        _spnWallMat.setSelection(0);
    }


    /**
     * The goal EMC from MMapUtils.getGoalEmc is passed through Utils.round with 1 before display,
     * and the DS watcher calls this on every DS change.
     */
    private void setGoalEmc(final String ds, final String contId, final String mtrId) {
        _etEmc.setText(String.valueOf(Utils.round(
                MMapUtils.getGoalEmc(ds, contId, mtrId), 1)));
    }


    /**
     * Builds the meter spinner from GenericDAO with "Select" at position 0. For example, meters
     * [M1, M2] give ["Select", M1-name, M2-name]. With no meters, no adapter or listeners are set.
     */
    private void populateMeterSpinner() {
        _alMstMtr = GenericDAO.getMoistureMeter();
        if (_alMstMtr != null && _alMstMtr.size() > 0) {
            String[] arr = new String[_alMstMtr.size() + 1];
            int count = 0;
            arr[count++] = "Select";
            for (MoistureMeter dl : _alMstMtr) {
                arr[count++] = dl.getName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    _activity, R.layout.spinner_text, arr);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            _spnMtrSpinner.setAdapter(adapter);
            _spnMtrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Here id is the selected position. It is ignored before a user touch. Edit mode
                // never reloads, so stored DS and EMC survive a meter change. With a material
                // chosen, it loads EMC and DS for the material and meter pair, passed through
                // Utils.round with 1. An unparsable stored value is swallowed, leaving the fields
                // as they were.
                public void onItemSelected(AdapterView<?> parent, View arg1, int id, long arg3) {
                    if (!isTouched) {
                        return;
                    }
                    if (id > 0) {
                        if (choice == EDIT_READING_FOR_POINTS) return;
                        if (_spnWallMat.getSelectedItemPosition() > 0) {
                            String contId = _alMoistContent.get(_spnWallMat.getSelectedItemPosition() - 1).get_contentIdNb();
                            String mtrId = _alMstMtr.get(id - 1).getId();
                            String emc = getReadingEmc(contId, mtrId, "EMC");
                            String ds = getReadingDs(contId, mtrId, "STANDARD_EMC");
                            try {
                                if (!StringUtil.isEmpty(emc)) {
                                    _etEmc.setText(Utils.round(Double.parseDouble(emc), 1));
                                } else {
                                    _etEmc.setText("");
                                }
                                if (!StringUtil.isEmpty(ds)) {
                                    _etDs.setText(Utils.round(Double.parseDouble(ds), 1));
                                } else {
                                    _etDs.setText("");
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Going back to "Select" clears both derived fields, which makes
                        // validation fail until a meter is chosen again.
                        _etEmc.setText("");
                        _etDs.setText("");
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Any touch marks the spinners as user-driven. Returning false lets the spinner still
            // handle the touch and open.
            _spnMtrSpinner.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    isTouched = true;
                    return false;
                }
            });
        }
    }


    /**
     * Same layout as the meter spinner, with "Select" at 0. An empty or null list shows a toast
     * and leaves the spinner without an adapter, which entriesValid reports on save.
     */
    private void populateMaterialSpinner() {
        _alMoistContent = GenericDAO.getDryMoistureContent();
        if (_alMoistContent == null || _alMoistContent.size() == 0) {
            Utils.showToast(_activity, "Wall materials not found");
            return;
        }
        String[] arr = new String[_alMoistContent.size() + 1];
        int count = 0;
        arr[count++] = "Select";
        for (DryMoistureContent dl : _alMoistContent) {
            arr[count++] = dl.get_materialName();
        }
        _matAdapter = new ArrayAdapter<String>(_activity,
                R.layout.spinner_text, arr);
        _matAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        _spnWallMat.setAdapter(_matAdapter);
        _spnWallMat.setPrompt("Wall Materials");
        _spnWallMat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Ignored before a user touch. "Select" clears EMC and DS. Otherwise it resets the
            // meter to 0, then picks the meter GenericDAO links to the material if there is one.
            // setSelection updates the selected position at once, so the check below reads the new
            // meter.
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                if (!isTouched) {
                    return;
                }
                if (pos == 0) {
                    _etEmc.setText("");
                    _etDs.setText("");
                    _spnWallMat.setSelection(0);
                    return;
                }
                _spnMtrSpinner.setSelection(0);
                DryMoistureContent mc = _alMoistContent.get(pos - 1);
                String meterId = GenericDAO.getMeterIdForContent(mc.get_contentIdNb());
                if (!StringUtil.isEmpty(meterId)) {
                    selectMeter(meterId);
                } else {
                    _spnMtrSpinner.setSelection(0);
                }
                String emc = null;
                String ds = null;
                // With a linked meter, EMC and DS are loaded for the pair and shown as stored,
                // without the rounding used in the meter listener.
                if (_spnMtrSpinner.getSelectedItemPosition() > 0) {
                    emc = getReadingEmc(mc.get_contentIdNb(), _alMstMtr.get(_spnMtrSpinner.getSelectedItemPosition() - 1).getId(), "EMC");
                    ds = getReadingDs(mc.get_contentIdNb(), _alMstMtr.get(_spnMtrSpinner.getSelectedItemPosition() - 1).getId(), "STANDARD_EMC");
                    if (!StringUtil.isEmpty(emc)) {
                        _etEmc.setText(emc);
                    } else {
                        _etEmc.setText("");
                    }
                    if (!StringUtil.isEmpty(ds)) {
                        _etDs.setText(ds);
                    } else {
                        _etDs.setText("");
                    }
                } else {
                    emc = getReadingEmc(mc.get_contentIdNb());
                    emc = getReadingEmc(mc.get_contentIdNb());
                }
                // Remembers the material for createMapPointRecord. It is set only here, so a point
                // created without a user pick gets whatever value is left here, or null if none
                // was ever picked.
                _selectedContentName = _alMoistContent.get(pos - 1).get_materialName();
                _selectedContentId = _alMoistContent.get(pos - 1).get_contentIdNb();

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Same touch flag as the meter spinner. It also makes later material picks reload EMC and
        // DS.
        _spnWallMat.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                isTouched = true;
                return false;
            }
        });

    }

    /**
     * Same position search as selectMeterSpinner: it selects the first meter whose id matches
     * ignoring case, at list index + 1.
     */
    private void selectMeter(final String mtrId) {
        if (_alMstMtr != null && _alMstMtr.size() > 0) {
            int len = _alMstMtr.size();
            for (int i = 1; i <= len; i++) {
                if (mtrId.equalsIgnoreCase(_alMstMtr.get(i - 1).getId())) {
                    _spnMtrSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Looks up the STANDARD_EMC value stored for the content and meter pair. Empty results clear
     * the DS field in the listeners.
     */
    private String getReadingDs(final String mid, final String mtrId,
                                final String key) {

        return GenericDAO.getEmcByContentAndMeter(mid, mtrId, "STANDARD_EMC");
    }

    /**
     * Looks up the EMC value stored for the content and meter pair.
     */
    private String getReadingEmc(final String mid, final String mtrId,
                                 final String key) {

        return GenericDAO.getEmcByContentAndMeter(mid, mtrId, "EMC");
    }

    /**
     * Lookup by content alone, for when no meter is chosen.
     */
    private String getReadingEmc(final String mid) {

        return GenericDAO.getEmcByContent(mid);
    }




    /**
     * Returns the goal as text from the material's EMC and a buffer. NW: emcVal + non-wood buffer,
     * so emcVal "12" with buffer 4 gives "16". WD with buffer > 0: the buffer alone when the
     * loss's insurance name matches the fixed name, otherwise emcVal + buffer. WD with buffer 0:
     * emcVal unchanged. Any other type returns "". A non-integer emcVal throws
     * NumberFormatException in the summed cases.
     */
    public static String getGoalEmc(DryMoistureContent mc) {
        String goal = "";
        final String ctype = mc._contentType;
        int buffer = 0;
        if ("NW".equalsIgnoreCase(ctype)) {
            buffer = getNonWoodBuffer();
            goal = String.valueOf(Integer.parseInt(mc.get_emcVal()) + buffer);
        } else if ("WD".equalsIgnoreCase(ctype)) {
            buffer = getWoodBuffer();
            if (buffer > 0) {
                if ("Farmers Insurance".equalsIgnoreCase(GenericDAO.getLoss(CachedInfo._lossId, "1").get_lossInsuranceNm())) {
                    goal = String.valueOf(buffer);
                } else {
                    goal = String.valueOf(Integer.parseInt(mc.get_emcVal()) + buffer);
                }
            } else {
                goal = String.valueOf(mc.get_emcVal());
            }
        }
        return goal;
    }

    /**
     * Splits the message on '|' and keeps the last token that parses as an int, skipping the rest.
     * For example "a|3|x" gives 3. An empty message, or one with no numeric token, gives 0.
     */
    private static int getNonWoodBuffer() {
        String nonWoodMsg = GenericDAO.getNonWoodMessage();
        int buffer = 0;
        if (StringUtil.isEmpty(nonWoodMsg)) {
            return buffer;
        }
        StringTokenizer stk = new StringTokenizer(nonWoodMsg, "|");
        while (stk.hasMoreTokens()) {
            try {
                buffer = Integer.parseInt(stk.nextToken());
            } catch (Exception e) {
            }
        }
        return buffer;
    }

    /**
     * Same parsing as getNonWoodBuffer, applied to the wood message.
     */
    private static int getWoodBuffer() {
        String woodMsg = GenericDAO.getWoodMessage();
        int buffer = 0;
        if (StringUtil.isEmpty(woodMsg)) {
            return buffer;
        }
        StringTokenizer stk = new StringTokenizer(woodMsg, "|");
        while (stk.hasMoreTokens()) {
            try {
                buffer = Integer.parseInt(stk.nextToken());

            } catch (Exception e) {
            }
        }
        return buffer;
    }

    /**
     * Fixed choices "%" and "Pts". Position 0 is "%", so a point saved without a change stores "%"
     * as MATERIALUNIT.
     */
    private void populateMatUnitSpinner() {
        String[] arr = new String[2];
        arr[0] = "%";
        arr[1] = "Pts";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                _activity, R.layout.spinner_text, arr);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        _spnMatUnit.setAdapter(adapter);
    }

    /**
     * Updates the row whose UNIQUEID is mreading's id. DIRTY and ACTIVE are set to 1, and the date
     * has '/' replaced by '-'. METER_ID is written only when a meter is chosen. Height is 0.0 and
     * 0'0'' for floor or ceiling. Otherwise getAsFeet runs first and turns empty inputs into "0",
     * so feet 5 with empty inches stores HEIGHT 5.0 and HEIGHT_TX 5'0''.
     */
    private void updateReadingRecord() {
        ContentValues cv = new ContentValues();
        cv.put("STANDARD_EMC", _etDs.getText().toString());
        cv.put("READING", _etReading.getText().toString());
        cv.put("EMC", _etEmc.getText().toString());
        cv.put("TEMP", _etTemp.getText().toString());
        cv.put("DIRTY", "1");
        cv.put("ACTIVE", "1");
        cv.put("UPDATE_DT", StringUtil.getUTCTime2().replaceAll("/", "-"));
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        if (_spnMtrSpinner.getSelectedItemPosition() > 0) {
            cv.put("METER_ID", _alMstMtr
                    .get(_spnMtrSpinner.getSelectedItemPosition() - 1).getId());
        }
        if ("Floor".equalsIgnoreCase(_foName)
                || "Ceiling".equalsIgnoreCase(_foName)) {
            cv.put("HEIGHT", "0.0");
        } else {
            cv.put("HEIGHT", getAsFeet());
        }
        if ("Floor".equalsIgnoreCase(_foName)
                || "Ceiling".equalsIgnoreCase(_foName)) {
            cv.put("HEIGHT_TX", "0'0''");
        } else {
            cv.put("HEIGHT_TX", _etHft.getText().toString() + "'"
                    + _etHinch.getText().toString() + "''");
        }
        DBHelper db = DBInitializer.getDbHelper();
        db.updateRowsWithArgs("MOISTUREREADING", cv, "UNIQUEID=?",
                mreading.get_uniqueId());

        // Passes this reading's own id so the check for other readings leaves it out.
        showConfirmPopup(_alMoistContent.get(
                        _spnWallMat.getSelectedItemPosition() - 1).get_contentIdNb(),
                _alMstMtr.get(_spnMtrSpinner.getSelectedItemPosition() - 1)
                        .getId(), _etDs.getText().toString(), _etEmc.getText().toString(), mreading.get_uniqueId());
    }

    /**
     * Inserts a reading under the point whose uniqueId is pointTx and returns the new reading's
     * GUID. TIMESTAMP is the global reading date in 24-hour form. Trip and trip day are derived
     * from that timestamp, and a trip of 0 becomes trip 1, day 1. CREATION_DT is also recorded in
     * the trip table.
     */
    private String createReadingRecord(String pointTx) {
        String uniqId = StringUtil.getGuid();
        StringUtil.formatDate(Calendar.getInstance()
                .getTimeInMillis());

        ContentValues cv = new ContentValues();
        String tempGlobalReadingDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(CachedInfo.globalReadingDate));
        cv.put("DIRTY", "1");
        cv.put("UNIQUEID", uniqId);
        cv.put("PARENTID", pointTx);
        cv.put("STANDARD_EMC", _etDs.getText().toString());
        cv.put("READING", _etReading.getText().toString());
        cv.put("EMC", _etEmc.getText().toString());
        String requiredDate=StringUtil.getUTCTime2().replaceAll("/", "-");
        cv.put("CREATION_DT", requiredDate);
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("TIMESTAMP", tempGlobalReadingDate);
        if ("Floor".equalsIgnoreCase(_foName)
                || "Ceiling".equalsIgnoreCase(_foName)) {
            cv.put("HEIGHT", "0.0");
        } else {
            cv.put("HEIGHT", getAsFeet());
        }
        if ("Floor".equalsIgnoreCase(_foName)
                || "Ceiling".equalsIgnoreCase(_foName)) {
            cv.put("HEIGHT_TX", "0'0''");
        } else {
            cv.put("HEIGHT_TX", _etHft.getText().toString() + "'"
                    + _etHinch.getText().toString() + "''");
        }
        // The trip and trip day are read from the first row of the returned array.
        int[][] tripMap = MitigationExceptionUtils.getTripAndTripDay(tempGlobalReadingDate);
        int trip = tripMap[0][0];
        int tripDay = tripMap[0][1];

        if (trip == 0) {
            trip = 1;
            tripDay = 1;
        }
        cv.put("TRIP", trip);
        cv.put("TRIPDAY", tripDay);
        cv.put("TEMP", _etTemp.getText().toString());
        cv.put("TRIPID", GenericDAO.getTripGuid(trip));
        cv.put("ACTIVE", "1");

        if (_spnMtrSpinner.getSelectedItemPosition() > 0) {
            cv.put("METER_ID", _alMstMtr
                    .get(_spnMtrSpinner.getSelectedItemPosition() - 1).getId());
        }
        cv.put("LOSS_ID_NB", GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_id_nb());

        DBHelper db = DBInitializer.getDbHelper();
        try {
            // After the insert, a loss not created on the device gets an export record for the new
            // reading. A loss created on the device is flagged as changed instead. Any failure is
            // printed, and the method still returns the GUID and runs the confirm check.
            db.insertRow("MOISTUREREADING", cv);
            if (!GenericDAO.lossCreatedOnDevice()) {
                createMoistureReadingExportRecord(cv);
            } else {
                GenericDAO.updateLossChangedStatus("1");
            }
            GenericDAO.addInfoToTripTable(trip, tripDay, requiredDate);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        showConfirmPopup(_alMoistContent.get(
                        _spnWallMat.getSelectedItemPosition() - 1).get_contentIdNb(),
                _alMstMtr.get(_spnMtrSpinner.getSelectedItemPosition() - 1)
                        .getId(), _etDs.getText().toString(), _etEmc.getText().toString(), uniqId);
        return uniqId;
    }


    /**
     * Runs only after a DS edit. It finds active points in the current loss that use the same
     * material. Active means null, '1' or 'TRUE' on the point, floor object and level. It then
     * checks whether any of them has a reading with the same meter, other than readingGUID. If one
     * does, it asks whether to push this DS and goal to those readings, and Yes refreshes the
     * list. Any error is swallowed, and the cursor is closed in finally.
     */
    private void showConfirmPopup(final String _matId, final String _mtrId, final String _ds, final String _goal, String readingGUID) {
        if (!dsChanged) return;
        Cursor cursor = null;
        try {
            DBHelper db = DBInitializer.getDbHelper();
            String SQL = "SELECT mp.uniqueid,mp.parentid,mp.point_tx FROM MoistureMappingPoints mp " +
                    "INNER JOIN floorobject fo ON fo.uniqueid = mp.parentid AND (ifnull(fo.active, '1') = '1' OR upper(fo.active) = 'TRUE' ) " +
                    "INNER JOIN dry_level dl ON dl.guid_Tx = fo.floorid AND (ifnull(dl.active, '1') = '1' OR upper(dl.active) = 'TRUE' )" +
                    " AND dl.parent_id_Tx = ? " +
                    "WHERE mp.contentid = ?  AND (ifnull(mp.active, '1') = '1' OR upper(mp.active) = 'TRUE')";

            cursor = db.getWritableDatabase().rawQuery(SQL, new String[]{CachedInfo._lossId, _matId});
            boolean readingsFound = false;
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String pid = cursor.getString(0);
                    // The selected columns are never read: a row count above 0 is enough to set
                    // readingsFound.
                    SQL = "SELECT IFNULL(STANDARD_EMC,IFNULL(EMC,0)),IFNULL(EMC,0)   FROM MOISTUREREADING WHERE PARENTID=? AND METER_ID=? AND UNIQUEID!=?";
                    Cursor csor = null;
                    try {
                        csor = db.getWritableDatabase().rawQuery(SQL, new String[]{pid, _mtrId, readingGUID});
                        if (csor.getCount() > 0) {
                            readingsFound = true;
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    } finally {
                        GenericDAO.closeCursor(csor);
                    }
                }
            }
            if (readingsFound) {
                AlertDialog.Builder adb=new AlertDialog.Builder(_activity);
                adb.setTitle("Information");
                adb.setMessage("Do you want to update dry standard for existing readings too");
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MMapUtils.updateDryStdAndGoalForOtherPts(_matId,_mtrId, _ds, _goal);
                        MMReadingUpdateDialog.this.dismiss();
                                    //refresh reading ui
                        _activity.showReadingList();
                    }
                });
                // No leaves other readings unchanged, while the Save handler still refreshes and
                // dismisses.
                adb.setNegativeButton("No", null);
                adb.show();
            }
        } catch (Throwable th) {
        } finally {
            GenericDAO.closeCursor(cursor);
        }


    }

    /**
     * Builds an export XML fragment for a new reading from the inserted values, pairing
     * MoistureReading with its MoistureMappingPoints parent. ACTIVE is fixed at 1.
     */
    private void createMoistureReadingExportRecord(ContentValues cv) {
        StringBuilder buff = new StringBuilder();
        buff.append(StringUtil.getExportXmlHeaderPart("MoistureMappingPoints", "UNIQUEID", "MoistureReading", "UNIQUEID", "PARENTID", "", "UniqueId", "UniqueId"));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("UniqueId", StringUtil.toString(cv.get("UNIQUEID")));
        map.put("ParentId", StringUtil.toString(cv.get("PARENTID")));
        map.put("Reading", StringUtil.toString(cv.get("READING")) );
        map.put("EMC", StringUtil.toString(cv.get("EMC")) );
        map.put("CREATION_DT", StringUtil.toString(cv.get("CREATION_DT")) );
        map.put("CREATION_USER_ID", StringUtil.toString(cv.get("CREATION_USER_ID")) );
        map.put("ACTIVE", "1");
        map.put("TEMP", StringUtil.toString(cv.get("TEMP")));
        StringUtil.appendToStringBuffer(map, buff);
        buff.append(StringUtil.getExportXmlFooterPart());
    }

    /**
     * Updates the point whose UNIQUEID is mreading's parent id. Material name and id come from the
     * spinner position, not from _selectedContentId. Height follows the same floor/ceiling rule as
     * the readings. UPDATE_DT here keeps getUTCTime2's format without the '-' swap used for
     * readings.
     */
    private void updatePointRecord() {
        ContentValues cv = new ContentValues();

        if (!_isFlorOrCeiling) {
            // getAsFeet runs before HEIGHT_TX is built and turns empty feet or inches into "0".
            // The HEIGHT_TX branches below then see those filled values.
            cv.put("HEIGHT", getAsFeet());
        } else {
            cv.put("HEIGHT", "0.0");
        }

        cv.put("CONTENTID",
                _alMoistContent.get(_spnWallMat.getSelectedItemPosition() - 1)
                        .get_contentIdNb());
        cv.put("CONTENTNAME",
                _alMoistContent.get(_spnWallMat.getSelectedItemPosition() - 1)
                        .get_materialName());
        if (_isFlorOrCeiling) {
            cv.put("HEIGHT_TX", "0'0''");
        } else {
            if (StringUtil.isEmpty(StringUtil.toString(_etHinch.getText()))) {
                cv.put("HEIGHT_TX",
                        _etHft.getText().toString() + "'" + "0''");
            } else {
                cv.put("HEIGHT_TX",
                        _etHft.getText().toString() + "'"
                                + _etHinch.getText().toString() + "''");
            }
        }
        // Stores the unit spinner's text, "%" or "Pts".
        cv.put("MATERIALUNIT", _spnMatUnit.getSelectedItem().toString());

        cv.put("ACTIVE", "1");
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());

        DBHelper db = DBInitializer.getDbHelper();
        db.updateRowsWithArgs("MOISTUREMAPPINGPOINTS", cv, "UNIQUEID=?",
                mreading.get_parentId());
    }

    /**
     * Inserts a map point under the floor object _foUniqueId. ParentType is taken from the
     * object's wall name: "Wall3" gives "3", "floor" gives "0", "ceiling" gives "-1", a
     * floor-object name ending in Face1 gives "999", and anything else gives "1000". Both callers
     * pass 0, 0 for X and Y.
     */
    private void createMapPointRecord(String uniqId, int pointTx, float x, float y) {
        ContentValues cv = new ContentValues();
        cv.put("UNIQUEID", uniqId);
        cv.put("DIRTY", "1");
        cv.put("POINT_TX", pointTx);
        cv.put("PARENTID", _foUniqueId);
        String at = GenericDAO.getWallName(_foUniqueId);
        // The suffix is cut before the startsWith test, so a wall name shorter than four
        // characters throws StringIndexOutOfBoundsException here.
        String s = at.substring("Wall".length());
        if (at.startsWith("Wall")) {
            cv.put("ParentType", s);
        } else if (at.equalsIgnoreCase("floor")) {
            cv.put("ParentType", "0");
        } else if ("ceiling".equalsIgnoreCase(at)) {
            cv.put("ParentType", "-1");
        } else if (_foName.endsWith("Face1")) {
            cv.put("ParentType", "999");
        } else {
            cv.put("ParentType", "1000");
        }

        cv.put("X", x);
        cv.put("Y", y);

        if (!_isFlorOrCeiling) {
            cv.put("HEIGHT", getAsFeet());
        } else {
            cv.put("HEIGHT", "0.0");
        }
        // Uses the material remembered by the spinner listener, not the current spinner position,
        // so it is null when no user pick happened.
        cv.put("CONTENTID", _selectedContentId);
        cv.put("CONTENTNAME", _selectedContentName);
        if (_isFlorOrCeiling) {
            cv.put("HEIGHT_TX", "0'0''");
        } else {
            if (StringUtil.isEmpty(StringUtil.toString(_etHinch.getText()))) {
                cv.put("HEIGHT_TX",
                        _etHft.getText().toString() + "'" + "0''");
            } else {
                cv.put("HEIGHT_TX",
                        _etHft.getText().toString() + "'"
                                + _etHinch.getText().toString() + "''");
            }
        }

        cv.put("MATERIALUNIT", _spnMatUnit.getSelectedItem().toString());
        cv.put("ACTIVE", "1");
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("CREATION_DT", StringUtil.getUTCTime2());
        DBHelper db = DBInitializer.getDbHelper();
        try {
            // As with readings, a loss not created on the device gets an export record for the new
            // point, and a loss created on the device is flagged as changed. Insert errors are
            // printed, not thrown.
            db.insertRow("MOISTUREMAPPINGPOINTS", cv);
            if (!GenericDAO.lossCreatedOnDevice()) {
                createMoistureMapPointsExportRecord(cv);
            } else {
                GenericDAO.updateLossChangedStatus("1");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an export XML fragment for a new point under its FloorObject parent from the inserted
     * values. ACTIVE is fixed at 1 and Removed at 0.
     */
    private void createMoistureMapPointsExportRecord(ContentValues cv) {
        StringBuilder buff = new StringBuilder();
        buff.append(StringUtil.getExportXmlHeaderPart("FloorObject", "UNIQUEID", "MoistureMappingPoints", "UniqueId", "ParentId", "", "UNIQUEID", "UniqueId"));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("UniqueId", StringUtil.toString(cv.get("UNIQUEID")));
        map.put("Point_Tx", StringUtil.toString(cv.get("POINT_TX")));
        map.put("ParentId", StringUtil.toString(cv.get("PARENTID")));
        map.put("ParentType", StringUtil.toString(cv.get("ParentType")));
        map.put("X", StringUtil.toString(cv.get("X")));
        map.put("Y", StringUtil.toString(cv.get("Y")));
        map.put("Height", StringUtil.toString(cv.get("HEIGHT")));
        map.put("ContentId", StringUtil.toString(cv.get("CONTENTID")));
        map.put("ContentName", StringUtil.toString(cv.get("CONTENTNAME")));
        map.put("Height_Tx", StringUtil.toString(cv.get("HEIGHT_TX")));
        map.put("MaterialUnit", StringUtil.toString(cv.get("MATERIALUNIT")));
        map.put("ACTIVE", "1");
        map.put("Removed", "0");

        StringUtil.appendToStringBuffer(map, buff);
        buff.append(StringUtil.getExportXmlFooterPart());
    }

    /**
     * Returns height in decimal feet as feet + inches / 12. For example, 5 ft 6 in gives "5.5". As
     * a side effect, it writes "0" into any empty field. With empty inches, the value is feet plus
     * 0.0, so 5 gives "5.0". Feet text that is not an integer, such as "5.5", makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String getAsFeet() {
        if (StringUtil.isEmpty(_etHft.getText().toString())) {
            _etHft.setText("0");
        }
        if (StringUtil.isEmpty(_etHinch.getText().toString())) {
            _etHinch.setText("0");
            int feet = Integer.parseInt(_etHft.getText().toString());
            int inch = Integer.parseInt("0");
            String val = "." + inch;

            return String.valueOf(Integer.parseInt(String.valueOf(feet))
                    + (Float.parseFloat(val) / 12));

        } else {
            int feet = Integer.parseInt(_etHft.getText().toString());
            int inch = Integer.parseInt(_etHinch.getText().toString());
            return String.valueOf(Integer.parseInt(String.valueOf(feet))
                    + (inch / 12F));
        }
    }

    /**
     * Returns the part before the first '.', so "5.5" gives "5" and "7" stays "7". On a null value
     * the exception is printed and "" is returned.
     */
    private String getFeet(String readHeight) {
        try {
            if (readHeight.indexOf('.') >= 0) {
                return readHeight.substring(0, readHeight.indexOf('.'));
            } else {
                return readHeight;
            }
        } catch (Exception szEx) {
            szEx.printStackTrace();
        }
        return "";
    }

    /**
     * Multiplies the fraction after the '.' by fa and rounds it. For example "5.5" with 12 gives
     * 6, and "5.25" gives 3. A value with no '.' gives "0". Parse failures and null are printed
     * and return "".
     */
    private String getInches(String readHeight, int fa) {
        try {
            if (readHeight.indexOf('.') >= 0) {
                readHeight = readHeight.substring(readHeight.indexOf('.'),
                        readHeight.length());
                int in = Math.round(Float.parseFloat(readHeight) * fa);

                return String.valueOf(in);

            } else {
                return "0";
            }
        } catch (Exception szEx) {
            szEx.printStackTrace();
        }
        return "";
    }

    /**
     * Input filter on the inches field that keeps the whole text an integer from min to max. Both
     * bounds are inclusive.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Accepts an edit only if the text as it would be after the edit (the new characters in
         * place of dstart to dend) parses to a whole number from min to max; an empty result counts
         * as 0. Returning null keeps the edit and returning "" drops it. With min 0 and max 11,
         * typing 1 after "1" gives 11 and is kept, while typing 2 after "1" gives 12 and is dropped.
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                // Non-digit input, such as a sign or a decimal point, makes parseInt throw, and
                // the edit is dropped. A number too large for int is dropped the same way.
                int input = result.isEmpty() ? 0 : Integer.parseInt(result);
                if (input >= min && input <= max)
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }
    }
}
