/*
 * Adds air movers, rescue mats or other equipment to one drying area and saves each unit as a
 * floor-plan object with a set of property rows. The constructor shows or hides rows by list type.
 * For air movers it also loads the area's recommended minimum and maximum and shows the current
 * count in colour. The OK button checks the count and passes to saveEquipment, which looks for
 * barcode reuse through EquipmentUtils and may ask the user in an AlertDialog before addEquipment
 * writes anything; an air mover total above the maximum needs a note entered in
 * showExceptionPopup. The fields _listType, _areaId, _dried, _airMaxValue and alOtherItems are set
 * while the dialog is built and read later by the save paths, and each save ends by refreshing the
 * parent's equipment list for the area.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AddPopupDialog extends Dialog {
    /**
     * Count row; the constructor makes it visible only for ASSET_TYPE_AM.
     */
    private TableRow _trCount;
    private TableRow trStDt;
    /**
     * List type values are 1 for air movers, 4 for rescue mats and 5 for other equipment. The
     * constructor treats any value other than 1 or 5 as rescue mats, and getEquipmentType maps an
     * unknown value to "OTHER".
     */
    public static final int ASSET_TYPE_AM = 1;
    private TextView tvInfoMsg;
    public static final int ASSET_TYPE_RM = 4;
    public static final int ASSET_TYPE_OTHERS = 5;
    private Button _btnOk, _btnCancel;
    private EditText _etCount, _etStDate, _etBarcode, _etLabel;
    private Spinner _spnAmType, _spnOtherEquipments;
    /**
     * Host fragment, cast from the constructor argument; it supplies the activity context,
     * showEquipments and treeView.
     */
    private EquipmentsAddActivity _act;
    private TextView _tvMsg;
    public Button _tvAmax;
    private Button _tvAMin;
    private TextView _tvAct;
    private TableRow _trAm, _trAmRow, _trLabelRow;
    /**
     * Area GUID; it is bound as GUID_TX in DRY_AREA queries and stored as ParentId of every floor
     * object created here.
     */
    private String _areaId;
    private int _listType;
    private TextView tvMissing;
    /**
     * Parsed recommended maximum. It stays 0 when no recommendation exists, so addEquipment's
     * total <= airMax test fails for any count of one or more and the note popup is shown.
     */
    private int _airMaxValue;
    private int _airMinValue;
    /**
     * Loaded only for ASSET_TYPE_OTHERS, in the same order as the spinner entries, so spinner
     * position i maps to alOtherItems.get(i) in addEquipment.
     */
    ArrayList<MtOtherEquipments> alOtherItems;
    /**
     * Drying chamber GUID for the area, used only for the dried-out check.
     */
    private String _dcGuid;
    private TableRow trDisclaimerTxt;
    /**
     * True when the whole loss or this area's chamber is dried out. New units then get an empty
     * StartedAt.
     */
    private boolean _dried;

    /**
     * Builds the dialog for one area and list type. _listType must be assigned before
     * initializeDialogComponents runs, because setValuesInSpinner reads it to fill the spinner.
     */
    public AddPopupDialog(Fragment act, String areaId, int listType) {
        super(act.getActivity());
        _act = (EquipmentsAddActivity) act;
        _areaId = areaId;
        // The chamber GUID is looked up first because the dried-out test needs it.
        _dcGuid = GenericDAO.getDryingChamberGuidByAreaId(areaId);
        if (GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(_dcGuid)) {
            _dried = true;
        }
        _listType = listType;
        setContentView(R.layout.ampopupdialog);
        DisplayMetrics dm = UIUtils.getDisplayMetrics(_act.getActivity());
        // Window is 200 px narrower and 100 px shorter than the screen.
        getWindow().setLayout(dm.widthPixels - 200, dm.heightPixels - 100);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initializeDialogComponents();

        // The start-date row is hidden for every list type; the date field still holds today's
        // date, which createAmRecord uses as StartedAt.
        trStDt.setVisibility(View.GONE);


        if (_dried) {
            trStDt.setVisibility(View.GONE);
        }

        tvInfoMsg.setVisibility(View.GONE);
        _trAmRow.setVisibility(View.VISIBLE);
        _trLabelRow.setVisibility(View.GONE);
        // Air movers show the count row and other equipment only changes the title. Every other
        // list type hides the type row and is titled as rescue mats.
        if (_listType == ASSET_TYPE_AM || _listType == ASSET_TYPE_OTHERS) {
            if (_listType == ASSET_TYPE_AM) {
                _trCount.setVisibility(View.VISIBLE);
            } else if (_listType == ASSET_TYPE_OTHERS) {
                setTitle("Other equipment.");
            }
        } else {
            _trAmRow.setVisibility(View.GONE);
            setTitle("Rescue mats");
        }
        Calendar c = Calendar.getInstance();
        String currentDateTime = getCurrentDateTime(c);
        // Prefills the start date with today in the slash format that createRmRecord also uses for
        // StartedAt.
        String str = StringUtil.formatDateSlashFormatted(new Date(c.getTimeInMillis()));
        currentDateTime = getCurrentDateTimeUnformatted(c);
        _etStDate.setText(str);
        _etStDate.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // ACTION_DOWN opens the DateTimePopup bound to this field and is consumed, so the keyboard
        // does not open. Other touch actions return false and pass through.
        _etStDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePopup dateTimePopup = new DateTimePopup(_act, _etStDate, 0L, "");
                    dateTimePopup.show();
                    return true;
                }
                return false;
            }
        });
        TextView tvLink1 = (TextView) findViewById(R.id.textViewLink1);
        tvLink1.setVisibility(View.GONE);
        // Only air movers get the disclaimer, the missing-damage-info link and the recommendation
        // UI.
        if (_listType == ASSET_TYPE_AM) {
            tvMissing.setVisibility(View.VISIBLE);
            tvLink1.setVisibility(View.VISIBLE);
            trDisclaimerTxt.setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.textViewDisclaimer);
            String disclaimer = Utils.getDisclaimerText(_act.getActivity());
            String miniTxt = "Disclaimer:";
            String text = miniTxt + disclaimer;
            tv.setText(text);
            tvLink1.setText(Html.fromHtml("Can't recommend airmovers as water damage inforamation is missing for selected area.  To get airmover recommendation, please provide some water damage information.  Click on <font color='red'><b><u>Damage Info</u></b></font> tab to provide damage information."));

            // The link switches the host's tab to the water damage screen and closes this dialog;
            // it relies on the host activity being a QuickmenuTabActivity.
            tvLink1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((QuickmenuTabActivity) _act.getActivity()).setCurrentTab(CachedInfo._waterDamageActivity);
                    dismiss();
                }
            });
            _tvMsg.setText("Air Mover#");
            _tvMsg.setTextColor(Color.BLACK);
            DryArea da = GenericDAO.getDryArea(_areaId, "1");
            String max, min;
            max = min = "";
            // Errors from either lookup are swallowed and leave "", which takes the
            // no-recommendation path below.
            try {
                max = getAirMax(_areaId);
            } catch (Throwable sqe) {
            }
            try {
                min = getAirMin(_areaId);
            } catch (Throwable sqe) {
            }
            // If either bound is empty, the info message stays hidden and _airMaxValue and
            // _airMinValue keep 0.
            if (StringUtil.isEmpty(max) || StringUtil.isEmpty(min)) {
                tvInfoMsg.setVisibility(View.GONE);
            } else {
                // The title becomes the area's affected-size text from
                // getDryAreaTotalAffectedSqFt.
                String title = getDryAreaTotalAffectedSqFt(areaId);
                setTitle(title);
                tvInfoMsg.setVisibility(View.VISIBLE);
                _trAm.setVisibility(View.VISIBLE);
                // If either string is not an integer, the bound whose parse did not run stays 0.
                try {
                    _airMaxValue = Integer.parseInt(max);
                    _airMinValue = Integer.parseInt(min);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                _tvAmax.setText(max);
                // Tapping the max or min button copies its number into the count field.
                _tvAmax.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _etCount.setText(_tvAmax.getText().toString());
                    }
                });

                _tvAMin.setText(min);
                _tvAMin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _etCount.setText(_tvAMin.getText().toString());
                    }
                });

                TableRow noAm = (TableRow) findViewById(R.id.TableNoAmMessage);
                // When either bound is "0", both buttons are disabled and blanked. Both branches
                // show the recommendation row and hide the no-air-mover message.
                if ("0".equalsIgnoreCase(max) || "0".equalsIgnoreCase(min)) {
                    _tvAmax.setEnabled(false);
                    _tvAMin.setEnabled(false);
                    _tvAmax.setText("");
                    _tvAMin.setText("");
                    _trAm.setVisibility(View.VISIBLE);
                    noAm.setVisibility(View.GONE);
                } else {
                    _trAm.setVisibility(View.VISIBLE);
                    noAm.setVisibility(View.GONE);
                }
                // Actual count is green when min <= count <= max inclusive. For example, with min
                // 3 and max 6, a count of 4 is green and 7 is red.
                int actCount = GenericDAO.getAmCount(da.get_guid_tx());
                _tvAct.setText(actCount + "");
                if (actCount >= _airMinValue && actCount <= _airMaxValue) {
                    _tvAct.setTextColor(Color.GREEN);
                } else {
                    _tvAct.setTextColor(Color.RED);
                }

                // Registered only when a recommendation exists. A count above 1 hides barcode and
                // label because one barcode cannot name several units; "3" hides them, while "1",
                // empty or non-numeric text (parsed as 0) shows them.
                _etCount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        int curValue = 0;
                        try {
                            curValue = Integer.parseInt(_etCount.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (curValue > 1) {//means more than one airmover
                            hideLabelAndBarcodePanel(true);
                        } else {
                            hideLabelAndBarcodePanel(false);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        } else if (_listType == ASSET_TYPE_OTHERS) {
            // Other equipment with an empty spinner closes the dialog; setValuesInSpinner leaves
            // it empty when no items were found.
            if (_spnAmType != null && _spnAmType.getCount() > 0) {
                _tvMsg.setText("");
            } else {
                dismiss();
            }

        }
        // Keeps the soft keyboard hidden when the dialog first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Chooses the size query by lower-wall damage. Without it, the query sums wall, floor and
     * ceiling affected square feet, with NULL counted as 0; with it, the query reads affected
     * linear feet. Both bind the area GUID.
     */
    private String commandSql(String drid) {
        boolean hasLwr = Utils.hasLowerWallDamage(drid);
        if (!hasLwr) {
            String sql = "select ifnull(WALL_AFF_SQFT_DC,0)+ifnull(FLOOR_AFF_SQFT_DC,0)+ifnull(CEIL_AFF_SQFT_DC,0) " +
                "FROM DRY_AREA WHERE GUID_TX=?";
            return sql;
        } else {
            String sql = "select ifnull(AREA_AFFECTED_LN_FEET,0) as afflnrft " +
                    " FROM DRY_AREA WHERE GUID_TX=?";
            return sql;
        }
    }

    /**
     * Returns "--" when the query yields no row or fails and "" when the value is empty. Otherwise
     * it formats the first row only, because of the break. hasLowerWallDamage is asked again so
     * the formatting matches the query commandSql picked.
     */
    private String getDryAreaTotalAffectedSqFt(String drid) {
        String[] parms = new String[]{drid};
        String query = commandSql(drid);
        String dispText = "--";
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, parms);
            while (cur.moveToNext()) {
                String s = cur.getString(0);
                if (StringUtil.isEmpty(s)) {
                    dispText = "";
                } else {
                    boolean hasLwr = Utils.hasLowerWallDamage(drid);
                    if (!hasLwr) {
                        String feet = FloorPlanUtils.getFeet("Total Affected :" + s);
                        String inches = FloorPlanUtils.getInches("" + s, 12);
                        dispText = feet + "'" + inches + "'' (Ceiling+Floor+Wall)";
                    } else {
                        dispText = "Total Affected :" + Utils.convertfeetinchesfromDecimalValue(s) + " LnrFt";
                    }
                }
                break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on success and on error alike.
            GenericDAO.closeCursor(cur);
        }
        return dispText;
    }

    /**
     * Passing true hides the barcode and label fields with their captions; false shows all four.
     */
    private void hideLabelAndBarcodePanel(boolean status2Hide) {
        int status = 0;
        if (status2Hide) {
            status = View.GONE;
        } else {
            status = View.VISIBLE;
        }
        _etBarcode.setVisibility(status);
        _etLabel.setVisibility(status);
        TextView tvLabel = (TextView) findViewById(R.id.TextViewLabel);
        TextView tvBarcode = (TextView) findViewById(R.id.TextViewBarCode);
        tvLabel.setVisibility(status);
        tvBarcode.setVisibility(status);
    }

    /**
     * Binds the views and wires the OK and Cancel buttons. It runs from the constructor before any
     * visibility logic, which needs these fields non-null.
     */
    private void initializeDialogComponents() {
        trStDt = (TableRow) findViewById(R.id.TableRowStdt);
        tvMissing = (TextView) findViewById(R.id.textViewLink1);
        // This is the same view the constructor later fetches as tvLink1.
        tvMissing.setVisibility(View.GONE);
        _tvMsg = (TextView) findViewById(R.id.TextView01);
        _etCount = (EditText) findViewById(R.id.EditTextAmCount);
        _etStDate = (EditText) findViewById(R.id.EditTextStDate);
        _spnAmType = (Spinner) findViewById(R.id.Spinner01);
        _trAmRow = (TableRow) findViewById(R.id.TableRow03);
        _trLabelRow = (TableRow) findViewById(R.id.TableRow05);
        _trCount = (TableRow) findViewById(R.id.TableRow01);
        _etLabel = (EditText) findViewById(R.id.EditTextLbl);
        _btnOk = (Button) findViewById(R.id.Button01);
        tvInfoMsg = (TextView) findViewById(R.id.textViewInfoMsg);
        trDisclaimerTxt = (TableRow) findViewById(R.id.tableRowAirDisclaimer);
        trDisclaimerTxt.setVisibility(View.GONE);
        // Needs _spnAmType bound first and _listType already set by the constructor.
        setValuesInSpinner();
        _btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus can be null; the resulting exception is caught so the click
                // still proceeds.
                try {
                    InputMethodManager imm = (InputMethodManager) _act.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String barCode = _etBarcode.getText().toString();
                // For air movers, an empty count or the exact text "0" is refused with a toast
                // before anything is saved.
                if (_listType == ASSET_TYPE_AM) {
                    if (StringUtil.isEmpty(_etCount.getText().toString())) {
                        Utils.showToast(_act.getActivity(), "Please enter number of Airmover(s) you wish to add");
                        return;
                    }

                    if ("0".equalsIgnoreCase(_etCount.getText().toString())) {
                        Utils.showToast(_act.getActivity(), "Airmover count can't be 0");
                        return;
                    }
                }

                // Applies to every type. Counts above 25 are refused; an unparsable or empty count
                // stays 0, so rescue mats and other equipment pass.
                int value = 0;
                try {
                    value = Integer.parseInt(_etCount.getText().toString());
                } catch (Exception ex) {
                }
                if (value > 25) {
                    Utils.showToast(
                            _act.getActivity(),
                            "You can add maximum 25 airmover(s) at a time");
                    return;
                }
                // saveEquipment may only open a confirmation dialog, yet the list is refreshed
                // here regardless; addEquipment refreshes it again once it writes.
                saveEquipment();
                ArrayList<String> list = new ArrayList<String>();
                list.add(_areaId);
                _act.showEquipments(list, false);
                try {
                    // Tree redraw failures are ignored so a finished save is not undone.
                    _act.treeView.invalidateViews();
                } catch (Throwable t) {
                }
            }


            /*
             * This method save the equipment, if the equipment not used or by
             * the same room user doesn't want to create new equipment(if the
             * barcode field is utilized) with the same name.
             */
            private void saveEquipment() {
                // With no barcode nothing can clash, so the unit is added and the loss timestamp
                // updated immediately.
                if (StringUtil.isEmpty(_etBarcode.getText().toString())) {
                    /*
                     * user didnt enter any barcode.here simply save it.
                     */
                    addEquipment();
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    return;
                } else {
                    // First checks for equipment of the same type and subtype with this barcode;
                    // the subtype is the spinner label cut at "(" by Utils.getEqpSubType. If it is
                    // elsewhere, the user is asked to move it; if it is in this room, the dialog
                    // closes with a message.
                    boolean status = EquipmentUtils.isEquipmentWithSameTypeAlreadyUsed(
                            StringUtil.toString(_etBarcode.getText()), _areaId,
                            getEquipmentType(), Utils.getEqpSubType(getEquipmentSubType(), "("));
                    if (status) {
                        if (!EquipmentUtils.isEquipUsedInSameRoom()) {
                            showDialog();
                        } else {
                            dismiss();
                            cancel();
                            Utils.showSuccessMessage(_act.getActivity(), "The equipment with barcode "
                                    + StringUtil.toString(_etBarcode.getText()) + " already exists.");
                            return;
                        }
                    } else {
                        // If no same-type match exists, any other use of the barcode triggers the
                        // duplicate warning; otherwise the unit is added. Only the two direct
                        // addEquipment calls in this method update the loss timestamp.
                        status = EquipmentUtils.isEquipmentAlreadyUsed(StringUtil.toString(_etBarcode.getText()), _areaId);
                        if (status) {
                            showAlertMsgForDulicateBarcode();
                        } else {
                            addEquipment();
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                        }
                    }
                }
            }
        });
        // Cancel hides the keyboard, closes the dialog and refreshes the area's equipment list
        // without saving.
        _btnCancel = (Button) findViewById(R.id.ButtonCancel);
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) _act.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dismiss();
                ArrayList<String> list = new ArrayList<String>();
                list.add(_areaId);
                _act.showEquipments(list, false);
            }
        });
        _trAm = (TableRow) findViewById(R.id.tableRowAirMov);
        _tvAmax = (Button) findViewById(R.id.buttonAmax);
        _tvAMin = (Button) findViewById(R.id.buttonAmin);
        _tvAct = (TextView) findViewById(R.id.textViewAct);
        // Hidden until the constructor finds both recommendation bounds.
        _trAm.setVisibility(View.GONE);
        _etLabel = (EditText) findViewById(R.id.EditTextLabel);
        _etBarcode = (EditText) findViewById(R.id.EditTextBCode);
        // Barcode and label start visible, matching a count of one or blank.
        hideLabelAndBarcodePanel(false);
    }

    /*
     * This method executes when the tech enters a barcode which is used to a
     * different room.
     */
    void showAlertMsgForDulicateBarcode() {
        // Loss id is read once here and captured for the OK handler.
        final String lossId = Utils.getKeyValue("LOSSID");
        String msg = Utils.getFormattedMsg(_etBarcode.getText().toString(), getEquipmentType(),
                getEquipmentSubType(), _act.getActivity());
        AlertDialog.Builder ac = new AlertDialog.Builder(_act.getActivity());
        ac.setMessage(msg);
        ac.setTitle("Warning");
        ac.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            try {
                                String[] parms = new String[]{StringUtil.toString(_etBarcode.getText()), lossId};
                                // On OK, runs the statement from
                                // EquipmentEditDialog.updateBarcodeSqlFormat with an empty first
                                // value, binding the barcode and the loss id, then adds the unit.
                                // Any error is printed and the unit is not added.
                                String commandSql = EquipmentEditDialog.updateBarcodeSqlFormat("", StringUtil.toString(_etBarcode.getText()), lossId);
                                DBInitializer.getDbHelper().tryExecuteWithArgs(commandSql, parms);
                                addEquipment();
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
        // Cancel only closes this warning; the add dialog stays open so the barcode can be
        // changed.
        ac.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        ac.show();
    }

    /**
     * Asks whether to take over equipment with the same barcode and type found elsewhere, using
     * EquipmentUtils.getMessage as the text. Yes updates that equipment's status by barcode and
     * then adds this unit; No leaves the add dialog open.
     */
    private void showDialog() {
        AlertDialog.Builder ac = new AlertDialog.Builder(_act.getActivity());
        ac.setMessage(EquipmentUtils.getMessage());
        ac.setTitle("Warning");
        ac.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            EquipmentUtils
                                    .updateEquipmentStatus(_etBarcode.getText()
                                            .toString());
                            addEquipment();
                        }
                    }
                });
        ac.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        ac.show();

    }

    /**
     * Fills the type spinner and preselects an entry.
     */
    private void setValuesInSpinner() {
        String[] arrTypes;
        if (_listType == ASSET_TYPE_OTHERS) {
            // Other equipment entries read "typeName(equipName)". createRmRecord later splits that
            // label at "(" and getEquipmentSubType passes it on.
            alOtherItems = GenericDAO.getOtherEquipments(false);
            // No items gives a toast and a dismiss, and the method returns before setting an
            // adapter, so the spinner stays empty.
            if (alOtherItems == null || alOtherItems.size() <= 0) {
                Utils.showToast(_act.getActivity(), "Sub items not found for the selected equipment");
                dismiss();
                return;
            }
            arrTypes = new String[alOtherItems.size()];
            int i = 0;
            for (MtOtherEquipments mo : alOtherItems) {
                arrTypes[i] = mo.get_equipTypeNm() + "(" + mo.get_equipNm() + ")";
                i++;
            }
        } else {
            // Fixed air mover types. The same list is loaded for rescue mats, whose type row is
            // hidden.
            arrTypes = new String[]{"Axial", "Centrifugal", "Others"};
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                _act.getActivity(),
                android.R.layout.simple_spinner_item, arrTypes);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spnAmType.setAdapter(adapter);
        // Preselection rule: a configured "Axial" selects index 0; any other configured name, or
        // none, selects index 1 when at least two entries exist, else 0. Air movers therefore
        // default to "Centrifugal".
        String name = getAmNameFromConfig();
        if (!StringUtil.isEmpty(name)) {
            if ("Axial".equalsIgnoreCase(name)) {
                _spnAmType.setSelection(0);
            } else {
                _spnAmType.setSelection(_spnAmType.getCount() > 1 ? 1 : 0);
            }
        } else {
            if (_spnAmType.getCount() > 1) {
                _spnAmType.setSelection(1);
            } else {
                _spnAmType.setSelection(0);
            }
        }
    }

    /**
     * Returns the first CONFIG_VALUE of type 'AM' for the current supervisor, or "" when there is
     * no row, the value is empty or the query fails.
     */
    private String getAmNameFromConfig() {
        String type = "AM";
        String[] parms = new String[]{SupervisorInfo.supervisor_id};
        Cursor cur = null;
        String name = "";
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            String qry = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='" + (type) + "'";
            cur = db.rawQuery(qry, parms);
            if (cur.moveToNext()) {
                String sname = cur.getString(0);
                if (!StringUtil.isEmpty(sname)) {
                    name = sname;
                }
            }
        } catch (Throwable e) {
        } finally {
            GenericDAO.closeCursor(cur);
        }
        return name;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. Minutes are not zero-padded, so 14:05 gives
     * "2:5:00 PM".
     */
    private String getCurrentDateTime(Calendar calendar) {
        String date = calendar.get(Calendar.MONTH) + 1 + "-"
                + calendar.get(Calendar.DATE) + "-"
                + calendar.get(Calendar.YEAR);
        String time = getTime(calendar);
        return date + " " + time;
    }

    /**
     * Same date part as getCurrentDateTime, but the hour is passed on as 0–23 to
     * getTimeUnformatted.
     */
    private String getCurrentDateTimeUnformatted(Calendar calendar) {
        String date = calendar.get(Calendar.MONTH) + 1 + "-"
                + calendar.get(Calendar.DATE) + "-"
                + calendar.get(Calendar.YEAR);
        String time = getTimeUnformatted(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        return date + " " + time;
    }

    /**
     * Converts HOUR_OF_DAY to a 12-hour clock. Hour 0 becomes 12 AM, 12 stays 12 PM, 13–23 lose 12
     * and 1–11 stay AM; for example, 9:30 gives "9:30:00 AM".
     */
    private String getTime(Calendar c) {
        String time = "";
        int patern = c.get(Calendar.HOUR_OF_DAY);
        if (patern == 0) {// 12:00 am
            time = "12:" + c.get(Calendar.MINUTE) + ":" + "00" + " AM";
        } else if (patern == 12) {// 12:10 pm
            time = "12:" + c.get(Calendar.MINUTE) + ":" + "00" + " PM";
        } else if (patern > 12) {// 10:08 pm
            time = patern - 12 + ":" + c.get(Calendar.MINUTE) + ":" + "00"
                    + " PM";
        } else {
            // 11:10 am
            time = patern + ":" + c.get(Calendar.MINUTE) + ":" + "00" + " AM";
        }
        return time;
    }

    /**
     * Next air mover name from the area's last floor object. The text from the first digit to the
     * end is parsed and incremented, so "A12" gives "A13". With no object the result is "A1". If
     * there is no digit or the tail is not numeric, as in "A1b", the exception is caught and "" is
     * returned.
     */
    private String getAmObjectName() {
        String name = "";
        FloorObject lastFo = GenericDAO.getLastFloorObject(_areaId);
        String objName = null;
        if (lastFo != null) {
            objName = StringUtil.toString(lastFo.get_name());
            if (objName != null) {
                try {
                    String digitstr = "";
                    int len = objName.length();
                    for (int i = 0; i < len; i++) {
                        // numeric suffix of the last name
                        if (Character.isDigit(objName.charAt(i))) {
                            digitstr = objName.substring(i, objName.length());
                            break;
                        }
                    }
                    int value = Integer.parseInt(digitstr);
                    value++;
                    name = "A" + String.valueOf(value);

                } catch (Throwable e) {
                }
            } else {
                name = "A1";
            }
        } else {
            name = "A1";
        }
        return name;
    }

    /**
     * Advances a name already produced here so successive units in one batch get consecutive
     * names: "A13" gives "A14".
     */
    private String getObjectName(String objName) {
        String name = "";
        String digitstr = "";
        int len = objName.length();
        for (int i = 0; i < len; i++) {
            // numeric suffix of the name
            if (Character.isDigit(objName.charAt(i))) {
                digitstr = objName.substring(i, objName.length());
                break;
            }
        }
        // This has no catch of its own. A name without digits throws to the caller.
        int value = Integer.parseInt(digitstr);
        value++;
        name = "A" + String.valueOf(value);
        return name;
    }

    /**
     * Stores the area's new air mover total and marks the row dirty, with the UTC update time and
     * the supervisor as updater. Only the GUID is bound, and errors are swallowed.
     */
    private void updateDryAreaAmCount(int value) {
        String sql = "UPDATE DRY_AREA SET ";
        sql = sql + "DIRTY=1," + "UPDATE_DT='" + StringUtil.getUTCTime2()
                + "'," + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id
                + "'," + "AREA_ACT_AIR_MOV_NB=" + "'"
                + String.valueOf(value) + "'";

        sql = sql + " WHERE GUID_TX=?";
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.tryExecuteWithArgs(sql, _areaId);
        } catch (Throwable e) {
        }
    }

    /**
     * Writes the units for the current list type and then closes the dialog and refreshes the
     * list.
     */
    private void addEquipment() {
        if (_listType == ASSET_TYPE_AM) {
            try {
                // Count is the number to add now. An unparsable count throws into the outer catch,
                // so nothing is written on this path.
                int value = Integer.parseInt(_etCount.getText()
                        .toString());
                int airMax = 0;
                try {
                    airMax = _airMaxValue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DryArea da = GenericDAO.getDryArea(_areaId, "1");
                int total = 0;
                try {
                    total = GenericDAO.getAmCount(_areaId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The new total is the existing count plus the units being added. For example,
                // with a maximum of 6 and 4 existing, adding 2 gives 6 and saves directly, while
                // adding 3 gives 7 and opens the note popup.
                total = total + value;
                if (total <= airMax) {
                    updateDryAreaAmCount(total);
                    String objName = getAmObjectName();
                    ArrayList<String> alBulk = new ArrayList<String>();
                    // Each unit gets its own floor object and properties with the next name; a
                    // NumberFormatException from naming is printed and the loop goes on.
                    for (int i = 0; i < value; i++) {
                        createAmRecord(_etStDate.getText().toString(), _spnAmType.getSelectedItem().toString(), objName, alBulk, i);
                        try {
                            objName = getObjectName(objName);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    new ParsingUtil().doBulkInsert(alBulk);
                    this.cancel();
                    this.dismiss();
                } else {
                    showExceptionPopup(total, value);
                }
            } catch (Throwable e) {
            }
        } else if (_listType == ASSET_TYPE_RM) {
            // Rescue mats carry no type label. Other equipment passes the spinner label and also
            // gets a line item for the MtOtherEquipments at the same spinner position.
            createRmRecord("");
        } else {
            //Others
            createRmRecord(_spnAmType.getSelectedItem().toString());
            MtOtherEquipments ope = alOtherItems.get(_spnAmType.getSelectedItemPosition());
            EquipmentUtils.createLineItemRecord(ope.get_guidTx(), _areaId);

        }
        // Runs on every path, including right after the note popup opens; that popup is its own
        // AlertDialog on the activity and stays open.
        this.dismiss();
        this.cancel();
        ArrayList<String> list = new ArrayList<String>();
        list.add(_areaId);
        _act.showEquipments(list, false);
    }

    /**
     * Asks for a justification note when the total would exceed the recommended maximum. OK with
     * text stores the note as a comment and then does the same count update and per-unit writes as
     * addEquipment.
     */
    private void showExceptionPopup(final int total, final int value) {
        final EditText tv = new EditText(_act.getActivity());
        AlertDialog.Builder ac = new AlertDialog.Builder(_act.getActivity());
        ac.setMessage("Adding air mover to this room will exceed the maximum\n" +
                "air mover required for this room and does not meet\n"
                + "the IICRC standard.  Please provide a note if you wish to save");
        ac.setView(tv);
        ac.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    createComments(tv.getText().toString(), _areaId);
                    updateDryAreaAmCount(total);
                    String objName = getAmObjectName();
                    ArrayList<String> alBulk = new ArrayList<String>();
                    for (int i = 0; i < value; i++) {
                        createAmRecord(_etStDate.getText().toString(), _spnAmType.getSelectedItem().toString(), objName, alBulk, i);
                        objName = getObjectName(objName);
                    }
                    new ParsingUtil().doBulkInsert(alBulk);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(_areaId);
                    AddPopupDialog.this.cancel();
                    AddPopupDialog.this.dismiss();
                    _act.showEquipments(list, false);

                } else {
                    // An empty note only shows a toast; the AlertDialog button still closes the
                    // popup, so nothing is saved.
                    Utils.showToast(_act.getActivity(), "Note is mandatory");
                }
            }
        });
        // "No" just closes the popup with nothing saved.
        ac.setNegativeButton("No", null);
        ac.show();
    }

    /**
     * Creates an air mover comment for the given area.
     *
     * @param _message comment text
     * @param _areaId  area the comment belongs to
     */
    private void createComments(String _message, String _areaId) {
        Utils.createComments(_message, _areaId, "AirMoverMessage");

    }

    /**
     * Returns "" until the area's total affected size is saved, which keeps the recommendation UI
     * hidden; getAirMin follows the same rule.
     */
    private String getAirMax(String areaId) {
        if (!GenericDAO.isTotalAffectedSaved(areaId)) {
            return "";
        }
        return Utils.getAirMax(areaId);
    }

    private String getAirMin(String areaId) {
        if (!GenericDAO.isTotalAffectedSaved(areaId)) {
            return "";
        }
        return Utils.getAirMin(areaId);
    }

    /**
     * Creates one air mover floor object and its properties. The i parameter is the unit's
     * position in the batch and spreads the units apart on the floor plan.
     */
    private void createAmRecord(String stDate, String amType, String objName, ArrayList<String> alBulk, int i) {
        int left = 0;
        int top = 0;
        FloorObject fo = GenericDAO.getLeftAndTop(_areaId);
        String objId = StringUtil.getGuid();
        String floorId = GenericDAO.getDryArea(_areaId, "1").get_parent_id_tx();
        int idx = FloorPlanUtils.getFloorObjectIndex(_areaId);
        try {
            left = (int) Double.parseDouble(fo.get_leftValue());
            double dTop = Double.parseDouble(fo.get_topValue());
            top = (int) ((int) dTop + idx * 1.1 + 2);
            left = (int) (left + idx * 1.1);
        } catch (Exception ndfe) {
        }
        // Position is the area's stored left/top shifted by (i+1)*1.1, plus 2 on top. With left
        // 100, top 50 and i = 2, top becomes 50+3.3+2 = 55 and left becomes 103 after truncation.
        // If a value is missing or not numeric, the coordinates already computed are kept,
        // starting from 0.
        try {
            left = (int) Double.parseDouble(fo.get_leftValue());
            double dTop = Double.parseDouble(fo.get_topValue());
            top = (int) ((int) dTop + (i + 1) * 1.1 + 2);
            left = (int) (left + (i + 1) * 1.1);
        } catch (Exception ndfe) {
        }
        try {
            String paramString[];
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // Inserts 15 bound values: Type "Equipment", ParentId the area, FloorId the area's
            // parent id, width, height and length 0, DIRTY and Active 1. An insert failure is
            // swallowed and the properties are still written.
            String insertSQL = "INSERT INTO FLOOROBJECT" + "("
                    + "UniqueId" + "," + "Name" + "," + "Description"
                    + "," + "LeftValue" + "," + "TopValue" + "," + "Width"
                    + "," + "Height" + "," + "Type" + "," + "ParentId" + "," + "FloorId"
                    + "," + "Length" + "," + "DIRTY" + "," + "CREATION_USER_ID" + "," + "CREATION_DT"
                    + "," + "Active" + ")"
                    + " VALUES" + "(" + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + ")";
            paramString = new String[]{objId, objName, "", left + "", top + "", "0", "0", "Equipment", _areaId, floorId, "0", "1", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1"};
            dbHelper.insertWithArgs(insertSQL, paramString);
        } catch (Throwable e) {
        }
        HashMap hmProps = new HashMap();
        int value = 0;
        try {
            value = Integer.parseInt(_etCount.getText().toString());
        } catch (Exception ex) {
        }
        // Barcode and label are stored only when exactly one unit is being added; batch units get
        // blanks so they do not share a barcode.
        if (value == 1) {
            hmProps.put("Barcode", StringUtil.toString(_etBarcode.getText().toString()));
            hmProps.put("Label", StringUtil.toString(_etLabel.getText().toString()));
        } else {
            hmProps.put("Barcode", "");
            hmProps.put("Label", "");
        }
        hmProps.put("AirMoverType", amType);
        hmProps.put("EquipmentType", "AIRMOVER");
        // A dried-out loss or chamber gets an empty StartedAt instead of the chosen date.
        if (_dried) {
            stDate = "";
        }
        hmProps.put("StartedAt", stDate);
        hmProps.put("StoppedAt", "");
        makeEntryToFloorObjectPropsForAm(objId, floorId, hmProps, alBulk);
    }

    /**
     * Writes one FloorObjectProperties row per map key through CustomSQLHelper, all with the same
     * creation time and user. A failing row is skipped and the rest are still inserted.
     */
    private void makeEntryToFloorObjectProps(String objectId, String flrId, HashMap hm) {
        Iterator<String> itr = hm.keySet().iterator();

        String cDtTime = StringUtil.getUTCTime2();
        String cUserId = SupervisorInfo.supervisor_id;
        String key, value;
        while (itr.hasNext()) {
            key = itr.next();
            value = (String) hm.get(key);
            ContentValues cv = new ContentValues();
            cv.put("ParentId", objectId);
            cv.put("FloorId", flrId);
            cv.put("PropertyName", key);
            cv.put("PropertyValue", value);
            cv.put("Active", "1");
            cv.put("CREATION_DT", cDtTime);
            cv.put("CREATION_USER_ID", cUserId);
            cv.put("DIRTY", 1);
            try {
                CustomSQLHelper.insertRowToFoProps(objectId, flrId, key, value, "1", cDtTime, cUserId, "", "", "1");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Air mover version: one parameterized INSERT per map key with DIRTY and Active "1". HashMap
     * order is unspecified, so the rows go in in no fixed order.
     */
    private void makeEntryToFloorObjectPropsForAm(String objectId, String flrId, HashMap hm, ArrayList<String> list) {
        Iterator<String> itr = hm.keySet().iterator();

        String cDtTime = StringUtil.getUTCTime2();
        String cUserId = SupervisorInfo.supervisor_id;
        String key, value;
        while (itr.hasNext()) {
            key = itr.next();
            value = (String) hm.get(key);
            String sql = "INSERT INTO FloorObjectProperties(" + "ParentId" +
                    "," + "FloorId" + "," + "PropertyName" + "," + "PropertyValue" + "," +
                    "creation_dt" + "," + "creation_user_id" + "," + "DIRTY" + "," + "Active)" +
                    "VALUES(?,?,?,?,?,?,?,?)";
            try {
                DBInitializer.getDbHelper().insertWithArgs(sql, objectId, flrId, key, value, cDtTime, cUserId, "1", "1");
            } catch (Throwable e) {
            }
        }
    }


    /**
     * Next rescue mat index for the area: 1 when there is no previous mat, otherwise the trailing
     * number plus 1, so "R/M3" gives 4. An unparsable tail leaves 0, which becomes 1.
     */
    private int getFloorObjectIndexForRM(String fo) {
        FloorObject foObj = GenericDAO.getLastFloorObjectRM(fo);
        String name = null;
        int value = 1;
        if (foObj != null) {
            name = StringUtil.toString(foObj.get_name());
            if (name != null) {
                value = 0;
                try {
                    String digitstr = "";
                    int len = name.length();
                    for (int i = 0; i < len; i++) {
                        // numeric suffix of the last name
                        if (Character.isDigit(name.charAt(i))) {
                            digitstr = name.substring(i, name.length());
                            break;
                        }
                    }
                    try {
                        value = Integer.parseInt(digitstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    value++;

                    String.valueOf(value);

                } catch (Throwable e) {
                }
            }
        }
        return value;
    }

    /**
     * Creates one rescue mat or other-equipment floor object plus its properties, written directly
     * rather than in bulk.
     */
    private void createRmRecord(String amType) {
        ContentValues cv = new ContentValues();
        //CREATE NEW EQ OBJECT
        int left = 0;
        int top = 0;
        String objId = StringUtil.getGuid();
        cv.put("UniqueId", objId);
        // Rescue mats are named "R/M<n>" and other equipment "O<index>".
        if (_listType == ASSET_TYPE_RM) {
            cv.put("Name", getFloorObjectNameForRM());
        } else {
            cv.put("Name", getFloorObjectNameForOthers());
        }
        cv.put("Description", "");
        FloorObject fo = GenericDAO.getLeftAndTop(_areaId);
        double offset = -3;
        int idxFloorObj;
        // Rescue mats sit 4 below the area's anchor and other equipment 3 above it, both shifted
        // by index*1.1. For example, a rescue mat with index 4 and top 50 gets top 50+4.4+4 = 58
        // and left +4; other equipment with index 2 gets top 50+2.2-3 = 49.
        if (_listType == ASSET_TYPE_RM) {
            offset = 4;
            idxFloorObj = getFloorObjectIndexForRM(_areaId);
        } else {
            idxFloorObj = getLastIndexForOthers();
        }
        try {
            left = (int) Double.parseDouble(fo.get_leftValue());
            double dTop = Double.parseDouble(fo.get_topValue());
            top = (int) ((int) dTop + idxFloorObj * 1.1 + offset);
            left = (int) (left + idxFloorObj * 1.1);
        } catch (Exception ndfe) {
        }
        getFloorObjectIndexForRM(_areaId);
        try {
            left = (int) Double.parseDouble(fo.get_leftValue());
            double dTop = Double.parseDouble(fo.get_topValue());
            left = (int) (left + idxFloorObj * 1.1);
            top = (int) ((int) dTop + idxFloorObj * 1.1 + offset);
        } catch (Exception ndfe) {

        }
        cv.put("LeftValue", String.valueOf(left));
        cv.put("TopValue", String.valueOf(top));
        cv.put("Width", "0");
        cv.put("Height", "0");
        cv.put("Type", "Equipment");
        cv.put("ParentId", _areaId);
        String floorId = GenericDAO.getDryArea(_areaId, "1").get_parent_id_tx();
        cv.put("FloorId", floorId);
        cv.put("Length", "0");
        cv.put("Active", "1");
        cv.put("DIRTY", 1);
        cv.put("CREATION_DT", StringUtil.getUTCTime2());
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        String flrobjName, flrdesc, flrleft, flrtop, flrwidth, flrheight, flrtype, flrroomid, flrflrid, flrlft, flrativ, flrdirt, flrcuserid, flrcdt, flrustat, flrupdt;
        flrobjName = (String) cv.get("Name");
        flrdesc = "";
        flrleft = String.valueOf(left);
        flrtop = String.valueOf(top);
        flrwidth = "0";
        flrheight = "0";
        flrtype = "Equipment";
        flrroomid = _areaId;
        flrflrid = floorId;
        flrlft = "0";
        flrativ = "1";
        flrdirt = "1";
        flrcuserid = SupervisorInfo.supervisor_id;
        flrcdt = StringUtil.getUTCTime2();
        flrustat = "";
        flrupdt = "";
        // The floor object row is written from these locals, with empty update status and update
        // date.
        CustomSQLHelper.insertRowToFloorObject(objId, flrobjName, flrdesc, flrleft, flrtop, flrwidth, flrheight, flrtype, flrroomid, flrflrid, flrlft, flrativ, flrdirt, flrcdt, flrustat, flrcuserid, flrupdt);
        try {
            HashMap hmProps = new HashMap();
            hmProps.put("Barcode", "");
            if (_listType == ASSET_TYPE_RM) {
                hmProps.put("EquipmentType", "RESCUEMAT");
            } else {
                // Splits the "typeName(equipName)" label: "Heater(H2)" gives OtherType "Heater"
                // and SubType "H2" after the trailing ")" is dropped. Without "(", st[1] throws,
                // the error is caught, and OtherType is kept with no SubType.
                String typeNm = _spnAmType.getSelectedItem().toString();
                String[] st = typeNm.split("\\(");
                String mName = "OTHER";
                String mCode = "";
                try {
                    hmProps.put("EquipmentType", mName);
                    hmProps.put("OtherType", st[0]);
                    mCode = st[1];
                    mCode = mCode.substring(0, mCode.length() - 1);
                    hmProps.put("SubType", mCode);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Label and the entered barcode replace the blank Barcode put above, for both rescue
            // mats and other equipment.
            hmProps.put("Label", StringUtil.toString(_etLabel.getText().toString()));
            hmProps.put("Barcode", StringUtil.toString(_etBarcode.getText().toString()));
            Calendar c = Calendar.getInstance();
            c.getTimeInMillis();
            long timeInMSec = c.getTimeInMillis();
            // StartedAt is today's date, not the date field, and is blank when dried out.
            String stDate = StringUtil.formatDateSlashFormatted(new Date(timeInMSec));
            if (_dried) {
                stDate = "";
            }
            hmProps.put("StartedAt", stDate);
            hmProps.put("StoppedAt", "");

            makeEntryToFloorObjectProps(objId, floorId, hmProps);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Next rescue mat name: "R/M3" gives "R/M4", and no previous mat gives "R/M1". A name whose
     * digits cannot be parsed yields "".
     */
    private String getFloorObjectNameForRM() {
        FloorObject foObj = GenericDAO.getLastFloorObjectRM(_areaId);
        String objName = null;
        String name = "R/M1";
        if (foObj != null) {
            objName = StringUtil.toString(foObj.get_name());
            if (objName != null) {
                try {
                    String digitstr = "";
                    int len = objName.length();
                    for (int i = 0; i < len; i++) {
                        // numeric suffix of the last name
                        if (Character.isDigit(objName.charAt(i))) {
                            digitstr = objName.substring(i, objName.length());
                            break;
                        }
                    }
                    int value = Integer.parseInt(digitstr);
                    value++;
                    name = "R/M" + String.valueOf(value);

                } catch (Throwable e) {
                    name = "";
                }
            }
        } else {
            name = "R/M1";
        }
        return name;
    }

    private int getLastIndexForOthers() {
        return GenericDAO.getLastIndexForOthers(_areaId);
    }

    /**
     * Uses the same GenericDAO index that createRmRecord uses for the object's position.
     */
    private String getFloorObjectNameForOthers() {
        int index = GenericDAO.getLastIndexForOthers(_areaId);
        String objName = "O" + index;
        return objName;
    }

    private String getTimeUnformatted(int hour, int min) {
        String time = "";
        if (hour == 0) {// 12:00 am
            time = "12:" + min + ":" + "00" + " AM";
        } else if (hour == 12) {// 12:10 pm
            time = "12:" + min + ":" + "00" + " PM";
        } else if (hour > 12) {// 10:08 pm
            time = hour + ":" + min + ":" + "00" + " PM";
        } else {
            // 11:10 am
            time = hour + ":" + min + ":" + "00" + " AM";
        }
        return time;
    }

    /**
     * Subtype is the selected spinner label for air movers and other equipment, and "" for rescue
     * mats.
     */
    private String getEquipmentSubType() {
        String type = "";
        switch (_listType) {
            case ASSET_TYPE_AM:
                type = _spnAmType.getSelectedItem().toString();
                break;
            case ASSET_TYPE_RM:
                break;
            case ASSET_TYPE_OTHERS:
                type = _spnAmType.getSelectedItem().toString();
                break;
        }
        return type;
    }

    /**
     * Maps the list type to the EquipmentType stored in properties and used in the barcode checks;
     * an unknown type falls back to "OTHER".
     */
    private String getEquipmentType() {
        String type = "OTHER";
        switch (_listType) {
            case ASSET_TYPE_AM:
                type = "AIRMOVER";
                break;
            case ASSET_TYPE_RM:
                type = "RESCUEMAT";
                break;
            case ASSET_TYPE_OTHERS:
                type = "OTHER";
                break;
        }
        return type;
    }

}
