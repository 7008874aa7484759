/*
 * Lets the user pick an air scrubber type, enter a count and optionally a barcode and label, then
 * saves each unit into the selected area's drying chamber. onCreate builds the view through
 * initialize and fills the spinner through populateDehuList. The Add button leads to addDehu,
 * which finds the chamber holding the area and settles barcode conflicts through warning dialogs
 * before calling saveDehuRecord. saveDehuRecord may first ask for a note, then starts
 * DehuAddUtils, which writes the rows off the UI thread and tells the hosting fragment to refresh
 * its equipment list. The spinner's first entry is a "Select" placeholder, so spinner position p
 * always maps to _alDehus index p - 1.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own click listener for the Add and Cancel buttons, and onClick tells them apart by
 * reference.
 */
public class AddScrubbersDialog extends Dialog implements android.view.View.OnClickListener,
        BTEventListener {

    /**
     * Hosting fragment. Its activity is the context for toasts, alert dialogs and the progress
     * screen, and it gets the list refresh after saving.
     */
    private EquipmentsAddActivity _act;
    private Spinner _spnEquipments;
    private Button _btnAdd, _btnCancel;

    /**
     * The Add handler acts only while this equals ASSET_TYPE_DEHU, and nothing in this class
     * reassigns it.
     */
    private int _listType = ASSET_TYPE_DEHU; // default dehumidifier

    /**
     * Scrubber types from GenericDAO, in spinner order without the "Select" placeholder. Read by
     * the count watcher, makeEntryToDehus and the background task.
     */
    private ArrayList<MtEquipments> _alDehus = null;

    private static final int ASSET_TYPE_DEHU = 1;
    private TextView _tvDehuMsg, _tvListMsg;

    private EditText _etBarcode, _etLabel, _etCount;
    private TableRow _trCount;
    private TextView _tvPtRemoved;

    private RadioGroup radioGroup1;
    /**
     * Dry area guid from the caller. Every saved row is tied to this area, and addDehu looks for
     * the chamber that contains it.
     */
    private String _selectedDaGuid;

    /**
     * The fragment must be an EquipmentsAddActivity or the cast throws ClassCastException. The
     * dialog itself is built on the fragment's activity.
     */
    public AddScrubbersDialog(Fragment fragment, String daGuid) {
        super(fragment.getActivity());
        _act = (EquipmentsAddActivity) fragment;
        _selectedDaGuid = daGuid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with other equipment dialogs, so the caption is retitled and unused
        // rows are hidden here and in initialize.
        setContentView(R.layout.adddehu1);
        setTitle("Air Scrubbers");
        // Must run before populateDehuList, which uses _btnAdd and _spnEquipments as looked up by
        // initialize.
        initialize();
        TextView tv = findViewById(R.id.textViewCaption);
        tv.setText("Scrubber Type");
        // Supervisor info is loaded only when the static franchise list is missing. supervisor_id
        // is later written as the creation user of each inserted row.
        if (SupervisorInfo.supervisor_fran_list == null) {
            Log.i("Supinfo", "null");
            Utils.loadSupervisorInfo();
        }
        TextView tv2 = findViewById(R.id.TextView06);
        tv2.setVisibility(View.GONE);

        populateDehuList();
    }


    /**
     * Builds one label per type after "Select". equipNb is parsed as a float and truncated, so
     * "70.5" gives 70. If a type label exists the text is "Name[Label][AHAM#70]", otherwise just
     * the name. A parse failure leaves the label empty, which gives the plain name. A null or
     * empty list hides Add and shows a toast.
     */
    private void populateDehuList() {

        _alDehus = GenericDAO.getAirScubbersType();
        _btnAdd.setVisibility(View.VISIBLE);
        if (_alDehus != null && _alDehus.size() > 0) {
            int size = _alDehus.size();
            String[] arrDehus = new String[size + 1];
            arrDehus[0] = "Select";
            for (int i = 0; i < size; i++) {

                int i1 = 0;
                String dehuTypeLabel = "";
                try {
                    i1 = (int) Float.parseFloat(_alDehus.get(i).get_equipNb());
                    dehuTypeLabel = getDehuTypeLabel(i1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.isEmpty(dehuTypeLabel)) {

                    arrDehus[i + 1] = _alDehus.get(i).get_equipNm() + "[" + dehuTypeLabel + "][AHAM#" + i1 + "]";
                } else {
                    arrDehus[i + 1] = _alDehus.get(i).get_equipNm();
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_act.getActivity(), android.R.layout.simple_spinner_item, arrDehus);
            adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spnEquipments.setAdapter(adapter);

            // The count row shows only for a real type. Each selection resets the count to "1",
            // which fires afterTextChanged and refreshes the points label and the barcode and
            // label rows.
            _spnEquipments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    if (arg2 > 0) {
                        _trCount.setVisibility(View.VISIBLE);
                        _etCount.setText("1");
                    } else {
                        _trCount.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        } else {
            _btnAdd.setVisibility(View.GONE);
            Utils.showToast(_act.getActivity(), "Dehumidifiers not found");
        }
    }


    /**
     * Delegates to Utils, passing the number truncated from equipNb.
     */
    private String getDehuTypeLabel(int index) {
        return Utils.getDehuTypeLabel(index);
    }

    /**
     * Looks up views, wires both buttons and hides rows this dialog does not use. The count row
     * and points label start hidden until a type is chosen.
     */
    private void initialize() {

        radioGroup1 = (RadioGroup) this.findViewById(R.id.radioGroup1);
        radioGroup1.setVisibility(View.GONE);
        _btnAdd = (Button) this.findViewById(R.id.ButtonAdd);
        _btnCancel = (Button) this.findViewById(R.id.ButtonCancel);
        _btnCancel.setVisibility(View.VISIBLE);
        _spnEquipments = (Spinner) this.findViewById(R.id.SpinnerEqp);

        _btnAdd.setOnClickListener(this);
        _btnCancel.setOnClickListener(this);


        _tvDehuMsg = (TextView) this.findViewById(R.id.TextView01);
        _tvListMsg = (TextView) this.findViewById(R.id.TextView03);

        _tvListMsg.setVisibility(View.GONE);
        _tvDehuMsg.setVisibility(View.GONE);

        _etCount = (EditText) findViewById(R.id.etCount);
        _trCount = (TableRow) findViewById(R.id.tableRowCount);
        _trCount.setVisibility(View.GONE);

        _tvPtRemoved = (TextView) findViewById(R.id.pntRemoved);
        _tvPtRemoved.setVisibility(View.GONE);


        // Only afterTextChanged does work. It recomputes on every count edit, including the
        // setText("1") made by the spinner listener.
        _etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (_spnEquipments.getSelectedItemPosition() > 0) {

                    // equipNb is parsed with Integer.parseInt here, so a value such as "70.5"
                    // leaves 0. A non-numeric count also gives 0. For example, equipNb "70" and
                    // count "3" show 210 and hide the barcode and label rows.
                    String ahamNb = _alDehus.get(_spnEquipments.getSelectedItemPosition() - 1).get_equipNb();
                    int i_ahamNb = 0;
                    try {
                        i_ahamNb = Integer.parseInt(ahamNb);
                    } catch (Throwable l) {
                    }
                    int intEnteredCnt = 0;
                    try {
                        intEnteredCnt = Integer.parseInt(_etCount.getText().toString());
                    } catch (Exception e) {

                    }

                    // A count of 0, 1 or an unparsable count keeps the per-unit barcode and label
                    // rows visible. Only counts above 1 hide them.
                    if (intEnteredCnt > 1) {
                        hideLabelAndBarcodePanel(true);
                    } else {
                        hideLabelAndBarcodePanel(false);
                    }

                    int intPtRemoved = i_ahamNb * intEnteredCnt;
                    _tvPtRemoved.setText("" + intPtRemoved);
                }

            }
        });

        _etBarcode = (EditText) findViewById(R.id.EditTextBarCode);
        _etBarcode.setVisibility(View.VISIBLE);
        _etLabel = (EditText) findViewById(R.id.EditTextLabel);
        _etLabel.setVisibility(View.VISIBLE);
        // Their captions sit in the same rows, so hideLabelAndBarcodePanel hides them with the fields.
        findViewById(R.id.TextViewBarCode).setVisibility(View.VISIBLE);
        findViewById(R.id.TextViewLabel).setVisibility(View.VISIBLE);

        TextView tvP = (TextView) findViewById(R.id.textViewPntMsg);
        tvP.setVisibility(View.GONE);

        TableRow trSysMsg = (TableRow) findViewById(R.id.TableRowSysMsg);
        TableRow trLstMsg = (TableRow) findViewById(R.id.TableRowLstMsg);

        trSysMsg.setVisibility(View.GONE);
        trLstMsg.setVisibility(View.GONE);

    }

    /**
     * Passing true hides both rows (8 is View.GONE), and false shows them (0 is View.VISIBLE).
     * addDehu reads the barcode row's visibility to decide whether to check the barcode.
     */
    private void hideLabelAndBarcodePanel(boolean act) {
        int visibility = act == true ? 8 : 0;
        TableRow trBarcode = (TableRow) findViewById(R.id.TableRowBarCode);
        TableRow trLabel = (TableRow) findViewById(R.id.TableRowLabel);
        trBarcode.setVisibility(visibility);
        trLabel.setVisibility(visibility);
    }


    /**
     * Add saves only when a real type is selected (position above 0). Otherwise it asks for a
     * selection with a toast. Cancel just closes the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v == _btnAdd) {

            if (_listType == ASSET_TYPE_DEHU) {

                if (isItemSelected()) {
                    addDehu();
                } else {
                    Utils.showToast(_act.getActivity(), "Select item that you want to save", 1);
                }
            }

        } else if (v == _btnCancel) {
            this.dismiss();
        }
    }


    /**
     * Checks each drying chamber of the loss stored under LOSSID and acts on every one that
     * contains the area, so an area in two chambers is saved twice. The loss timestamp is updated
     * whenever any chamber matched, even when saving then waits on a warning dialog or note
     * prompt.
     */
    private void addDehu() {
        boolean chamberFound = false;

        String lossGuid = Utils.getKeyValue("LOSSID");
        if (GenericDAO.isDryingChamberExists(lossGuid)) {

            ArrayList<DryChamber> allDryChamber = GenericDAO.getAllDryChamber(lossGuid);

            for (int m = 0; m < allDryChamber.size(); m++) {
                if (GenericDAO.isAreaAddedToChamber(_selectedDaGuid, allDryChamber.get(m).get_guid_tx())) {
                    chamberFound = true;
                    // When the barcode is blank or its row is hidden because the count is above 1,
                    // no barcode checks run and the record is saved straight away.
                    if (StringUtil.isEmpty(_etBarcode.getText().toString()) || findViewById(R.id.TableRowBarCode).getVisibility() == View.GONE) {
                        saveDehuRecord(_selectedDaGuid, allDryChamber.get(m).get_guid_tx());
                    } else {
                        // The same-type check passes the barcode, area, the fixed type AIRSCRUBBER
                        // and the subtype parsed from the spinner text.
                        boolean isEquipUsedInSameTypeAlready = EquipmentUtils.isEquipmentWithSameTypeAlreadyUsed(StringUtil.toString(_etBarcode.getText()), _selectedDaGuid, "AIRSCRUBBER", Utils.getEqpSubType(_spnEquipments.getSelectedItem().toString()));
                        if (isEquipUsedInSameTypeAlready) {
                            // If the barcode is in the same room, this dialog closes and the
                            // existing barcode is reported, with nothing saved. If it is in
                            // another room, showDialog asks whether to go ahead.
                            boolean isEquipmentUsedInSameRoom = EquipmentUtils.isEquipUsedInSameRoom();
                            if (!isEquipmentUsedInSameRoom) {
                                showDialog(_selectedDaGuid, allDryChamber.get(m).get_guid_tx());
                            } else {
                                this.dismiss();
                                this.cancel();
                                Utils.showSuccessMessage(_act.getActivity(), "The equipment with barcode " + StringUtil.toString(_etBarcode.getText()) + " already exists.");
                            }


                        } else {

                            // Barcode already used by other equipment in this area's context: the
                            // duplicate warning must be confirmed before saving.
                            if (EquipmentUtils.isEquipmentAlreadyUsed(StringUtil.toString(_etBarcode.getText()), _selectedDaGuid)) {
                                showAlertMsgForDulicateBarcode(_selectedDaGuid, allDryChamber.get(m).get_guid_tx());
                            } else {
                                saveDehuRecord(_selectedDaGuid, allDryChamber.get(m).get_guid_tx());
                            }
                        }
                    }
                }
            }
            // No chamber contains the area: nothing is saved and the timestamp is left alone.
            if (!chamberFound) {
                Utils.showToast(_act.getActivity(), "Selected area does not belong to any drying chamber");
            } else {
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            }
        } else {
            Utils.showToast(_act.getActivity(), "Selected area does not belong to any drying chamber");
        }


    }

    /**
     * Saves at once when no note is required. Otherwise the note prompt starts the same task only
     * after a non-empty note is entered. The second argument is the chamber guid, which the task
     * uses to number units.
     */
    private void saveDehuRecord(String selectedDaGuid, String hepaGuid) {
        boolean isCommentRequired = isCommentRequired();
        if (!isCommentRequired)
            new DehuAddUtils(hepaGuid).execute("");
        else {
            showExceptionPopup(hepaGuid);
        }
    }

    /**
     * Pressing Ok with an empty note only shows a toast, and the prompt closes as AlertDialog
     * buttons do, so nothing is saved until Add is pressed again. "No" also closes it without
     * saving.
     */
    private void showExceptionPopup(final String dcGuid) {
        final EditText etExceptionNote = new EditText(_act.getActivity());

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(_act.getActivity());
        final String notes = "You are adding Airscrubbers to this room.  Please provide a note if you wish to save";
        builder.setMessage(notes);
        builder.setView(etExceptionNote);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (!StringUtil.isEmpty(etExceptionNote.getText().toString())) {
                    createComments(etExceptionNote.getText().toString());
                    new DehuAddUtils(dcGuid).execute("");
                } else {
                    Utils.showToast(_act.getActivity(), "Note is mandatory");
                }

            }
        });

        builder.setNegativeButton("No", null);
        builder.show();
    }

    private void createComments(String exceptionDesc) {
    }

    /**
     * A note is required only when an active MISC status rule applies to this loss. The rule
     * applies when its franchise matches or is SYSTEM and its insurance name matches or is blank,
     * and the second query must also report that no active scrubbers exist in the loss. Any
     * database error leaves the flag false, so
     * saving proceeds without a note.
     */
    private boolean isCommentRequired() {
        boolean commentreqFlag = false;

        String[] whereClause = {Utils.getKeyValue("LOSSID")};
        Cursor c = null, c1 = null;

        try {
            DBHelper dbH = DBInitializer.getDbHelper();

            String expCmtSql = "SELECT\t" +
                    "distinct TEXT_CODE," +
                    "[TEXT_MESSAGE]," +
                    "[TYPE]," +
                    "TYPECODE, " +
                    "CASE TYPECODE WHEN 'H' THEN 0 " +
                    "WHEN 'W' THEN 1 WHEN 'I' THEN 2 END OrderNo," +
                    "QueryText FROM LOSS " +
                    "left JOIN STATUS_RULE_SETTING SRS ON " +
                    "(LOSS.FRANID = " +
                    "(CASE WHEN SRS.FRANID = 'SYSTEM' THEN LOSS.FRANID ELSE SRS.FRANID END)) " +
                    "AND ifnull(LOSS.INSURANCE_NM,'')  =" +
                    " (CASE WHEN IfNULL(SRS.INSURANCE_NM,'') = '' THEN ifnull(LOSS.INSURANCE_NM,'') " +
                    "ELSE ifnull(SRS.INSURANCE_NM,'') END) WHERE Loss.GUID_TX =? " +
                    "AND IfNULL(SRS.ACTIVE,'true') = 'true' " +
                    "and UPPER(TEXT_CODE)='MISC'";

            // Only whether this query returns any row matters. The loss guid is the single bind
            // argument for both queries.
            c = dbH.getWritableDatabase().rawQuery(expCmtSql, whereClause);


            if (c.moveToNext()) {
                String dehuPresentCountSql = "SELECT (CASE WHEN COUNT(*) > 0 THEN 0 ELSE 1 END ) FROM FloorObject FO " +
                        "Inner Join FloorObjectProperties On FO.UniqueId = FloorObjectProperties.ParentId " +
                        " Inner Join Dry_Level DL On DL.Guid_Tx = FO.FloorId " +
                        "Inner Join Loss L   On L.GUID_TX = DL.Parent_Id_TX " +
                        "INNER JOIN Dry_Area DA  ON  FO.ParentId = DA.GUID_TX " +
                        "Where [Type] = 'Equipment' " +
                        "AND (UPPER(PropertyValue) = 'AIRSCRUBBER') " +
                        "AND IFNULL(DL.ACTIVE,'1') = '1' " +
                        "AND IFNULL(DA.ACTIVE,'1') = '1' " +
                        "AND IFNULL(FO.ACTIVE,'1') = '1' " +
                        "and IFNULL(FloorObjectProperties.ACTIVE,'1') = '1'  AND L.GUID_TX = ?";

                c1 = dbH.getWritableDatabase().rawQuery(dehuPresentCountSql, whereClause);

                // The count query yields 1 only when no active scrubber rows exist. For example,
                // with two active scrubbers COUNT is 2, the query returns 0, and no note is asked
                // for.
                if (c1.moveToNext() && c1.getInt(0) == 1) {
                    commentreqFlag = true;
                }


            }


        } catch (Throwable t) {

        } finally {
            // Both cursors are closed here even when a query throws, since the catch above
            // swallows the error.
            GenericDAO.closeCursor(c);
            GenericDAO.closeCursor(c1);
        }
        return commentreqFlag;
    }

    /**
     * Inserts one dehus row of type "S" for the type at the given _alDehus index, which the caller
     * has already shifted by one. It copies the name, equipNb as LGR_VALUE, both readings and the
     * equipment id, with an empty barcode and label. It then records a line item for the type
     * against the area.
     */
    private void makeEntryToDehus(int dehuId, String floorObjectGuid, int selectedItemPosition) {

        // A fresh guid per unit. PARENT_ID_TX is the floor object guid, which links this row to
        // the floor object inserted next with the same guid.
        String guideTx = StringUtil.getGuid();
        String parentGuid = floorObjectGuid;
        MtEquipments equip = _alDehus.get(selectedItemPosition);
        ContentValues cv = new ContentValues();

        cv.put("GUID_TX", guideTx);

        cv.put("PARENT_ID_TX", parentGuid);
        cv.put("TYPE", "S");
        cv.put("NAME", equip.get_equipNm());
        cv.put("NOTE", "");
        cv.put("LGR_VALUE", equip.get_equipNb());
        cv.put("START_DEHU_READING", equip.get_temp1());
        cv.put("END_DEHU_READING", equip.get_temp2());
        cv.put("DEHU_ID", equip.get_equipId());
        cv.put("BARCODE", "");
        cv.put("LABEL", "");

        cv.put("CREATION_DT", StringUtil.getUTCTime2());
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);


        CustomSQLHelper.insertRowsToDehusTab(guideTx, parentGuid, "S", equip.get_equipNm(), "", equip.get_equipNb(), equip.get_temp1(), equip.get_temp2(), equip.get_equipId(), "", "", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, "", "");
        EquipmentUtils.createLineItemRecord(equip.get_guidTx(), _selectedDaGuid);
    }

    /**
     * Places each unit offset from the area's stored position. For example, left "100", top "50"
     * and id 3 give left (int)(100 + 3.3) = 103 and top (int)(50 + 3.3 + 6) = 59. If a value fails
     * to parse, the exception is swallowed and the coordinates keep what was set before it, at
     * worst 0.
     */
    private void makeEntryToFloorObject(String fo_guid, int id, int totalCount) {
        int _leftValue = 0, _topValue = 0;

        FloorObject floorObject = GenericDAO.getLeftAndTop(_selectedDaGuid);

        // the top value is only read when the left value could be read
        try {
            _leftValue = (int) Double.parseDouble(floorObject.get_leftValue());
            _topValue = (int) Double.parseDouble(floorObject.get_topValue());
        } catch (Exception e) {

        }

        try {

            // The id-based offset moves each new unit slightly right and down, so units added in
            // one batch do not sit exactly on top of each other.
            _leftValue = (int) Double.parseDouble(floorObject.get_leftValue());
            _topValue = (int) ((int) Double.parseDouble(floorObject.get_topValue()) + (id * 1.1) + 6);

            _leftValue = (int) (_leftValue + (1.1 * id));
        } catch (Exception e) {

        }


        ContentValues cv = new ContentValues();
        cv.put("UniqueId", fo_guid);       // key

        // The display name is "S" plus the id, so id 4 gives "S4".
        cv.put("Name", "S" + String.valueOf(id));
        cv.put("Description", "");
        cv.put("LeftValue", _leftValue);
        cv.put("TopValue", _topValue);
        cv.put("Width", "0");
        cv.put("Height", "0");
        cv.put("Type", "Equipment");
        cv.put("ParentId", _selectedDaGuid);//area id
        // The area's parent becomes FloorId. isCommentRequired joins FloorId to Dry_Level. The
        // chamber guid is used only for the dried-out check below.
        String parentId = GenericDAO.getDryArea(_selectedDaGuid, "1").get_parent_id_tx();
        String drchGuid = GenericDAO.getDryingChamberGuidByAreaId(_selectedDaGuid);

        cv.put("FloorId", parentId);
        cv.put("Length", "0");
        cv.put("Active", "1");
        cv.put("DIRTY", 1);
        cv.put("CREATION_DT", StringUtil.getUTCTime2());
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        String leftValue = String.valueOf(_leftValue);
        String topValue = String.valueOf(_topValue);


        CustomSQLHelper.insertRowToFloorObject(fo_guid, "S" + String.valueOf(id), "", leftValue, topValue, "0", "0", "Equipment", _selectedDaGuid, parentId, "0", "1", "1", StringUtil.getUTCTime2(), "", SupervisorInfo.supervisor_id, "");

        //make floor obj properties
        try {


            HashMap<String, String> propertyMap = new HashMap<String, String>();
            // With more than one unit, label and barcode are stored blank, because one entered
            // value cannot belong to every unit.
            if (totalCount > 1) {
                propertyMap.put("Label", "");
                propertyMap.put("Barcode", "");
            } else {
                propertyMap.put("Label", _etLabel.getText().toString());
                propertyMap.put("Barcode", _etBarcode.getText().toString());
            }
            // isCommentRequired counts this AIRSCRUBBER property value, so once a scrubber is
            // saved, later adds in the same loss no longer ask for a note.
            propertyMap.put("EquipmentType", "AIRSCRUBBER");
            // The subtype is derived from the spinner's label text and is left out when it comes
            // back empty.
            String equipmentSubType = Utils.getEqpSubType(_spnEquipments.getSelectedItem().toString());


            if (!StringUtil.isEmpty(equipmentSubType))
                propertyMap.put("SubType", "" + equipmentSubType);


            // StartedAt is today's date in slash format. It stays blank when the loss or the
            // area's chamber is already dried out.
            Calendar sDtTm = Calendar.getInstance();
            long millies = sDtTm.getTimeInMillis();
            sDtTm.getTimeInMillis();
            millies = sDtTm.getTimeInMillis();
            String sDate = StringUtil.formatDateSlashFormatted(new Date(millies));

            String equipmentStrtDt = "";
            if (!(GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(drchGuid))) {
                equipmentStrtDt = sDate;
            }
            propertyMap.put("StartedAt", equipmentStrtDt);

            propertyMap.put("StoppedAt", "");


            makeEntryToFloorObjectProps(fo_guid, parentId, propertyMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes one property row per map entry, each parented to the floor object guid. HashMap
     * iteration gives no fixed order. A failing insert is swallowed and the remaining entries are
     * still written.
     */
    private void makeEntryToFloorObjectProps(String propsKey, String floorId, HashMap<String, String> map) {
        for (String mapKey : map.keySet()) {
            String mapValue = map.get(mapKey);

            ContentValues cvProps = new ContentValues();
            cvProps.put("ParentId", propsKey);
            cvProps.put("FloorId", floorId);
            cvProps.put("PropertyName", mapKey);
            cvProps.put("PropertyValue", mapValue);
            cvProps.put("Active", "1");

            cvProps.put("CREATION_DT", StringUtil.getUTCTime2());
            cvProps.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cvProps.put("DIRTY", 1);
            try {

                CustomSQLHelper.insertRowToFoProps(propsKey, floorId, mapKey, mapValue, "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, "", "", "1");

            } catch (Throwable e) {


            }

        }
    }

    //last id of past recorded dehus entries
    private int getLastDehuId(String keyValue) {
        // A stored value that is null, empty or non-numeric makes parseInt throw
        // NumberFormatException and gives 0, so the first unit in a chamber gets id 1.
        int i = 0;
        try {
            i = Integer.parseInt(GenericDAO.getLastAirScubber(keyValue));
        } catch (NumberFormatException e) {
            i = 0;
            e.printStackTrace();
        }
        return i;
    }

    @Override
    public void submitAction(String msg) {

    }

    /**
     * Position 0 is the "Select" placeholder, so only later positions count as a choice.
     */
    private boolean isItemSelected() {
        if (_spnEquipments.getSelectedItemPosition() > 0)
            return true;
        return false;
    }

    /**
     * Yes (id -1 is DialogInterface.BUTTON_POSITIVE) updates the equipment status for the barcode,
     * then saves. No closes this dialog as well, saving nothing.
     */
    private void showDialog(final String daGuid, final String dryingChmbId) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(_act.getActivity());
        dialog.setMessage(EquipmentUtils.getMessage());
        dialog.setTitle("Warning");
        dialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        if (id == -1) {
                            EquipmentUtils.updateEquipmentStatus(_etBarcode.getText().toString());
                            saveDehuRecord(daGuid, dryingChmbId);
                        }
                    }

                });
        dialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        cancel();
                        dismiss();
                    }
                });
        dialog.show();

    }

    /**
     * OK runs the update built by EquipmentEditDialog.updateBarcodeSqlFormat with an empty first
     * argument, binding the barcode and loss id, then saves. If the update throws, the error is
     * logged and nothing is saved. Cancel only closes the warning.
     */
    void showAlertMsgForDulicateBarcode(final String daGuid, final String dryingChmbId) {
        final String lossId = Utils.getKeyValue("LOSSID");
        final String message = Utils.getFormattedMsg(_etBarcode.getText().toString(), "AIRSCRUBBER", _spnEquipments.getSelectedItem().toString(), _act.getActivity());
        AlertDialog.Builder dialog = new AlertDialog.Builder(_act.getActivity());
        dialog.setMessage(message);
        dialog.setTitle("Warning");
        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        if (id == -1) {
                            String[] strUpdWhereClause = new String[]{StringUtil.toString(_etBarcode.getText()), lossId};
                            try {
                                String updSqlForDuplicatebarcode = EquipmentEditDialog.updateBarcodeSqlFormat("", StringUtil.toString(_etBarcode.getText()), lossId);
                                DBHelper dbHelper = DBInitializer.getDbHelper();
                                dbHelper.tryExecuteWithArgs(updSqlForDuplicatebarcode, strUpdWhereClause);

                                saveDehuRecord(_selectedDaGuid, dryingChmbId);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }

                });
        dialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        dialog.show();

    }

    /**
     * The task reads the spinner, count, label and barcode straight from the dialog while it runs.
     * onPreExecute and onPostExecute show and close the progress screen on the UI thread.
     */
    class DehuAddUtils extends AsyncTask<String, Integer, String> {

        ProgressScreenDialog _pDlg;
        private String _dcGuid;

        public DehuAddUtils(String hepaGuid) {
            this._dcGuid = hepaGuid;
        }

        @Override
        protected String doInBackground(String... args) {
            if (_spnEquipments.getSelectedItemPosition() > 0) {


                int cnt = 0;
                try {
                    // An unparsable count leaves 0, so the loop is skipped, but the list refresh
                    // and dismiss below still run.
                    cnt = Integer.parseInt(_etCount.getText().toString());
                } catch (Throwable e) {
                }

                for (int m = 0; m < cnt; m++) {
                    String floorObjectGuid = StringUtil.getGuid();
                    // The id is re-read from the store on every pass instead of being counted
                    // locally. For example, a stored last id of 5 gives the first unit 6.
                    int dehuId = getLastDehuId(_dcGuid) + 1;


                    try {

                        // A failure for one unit is logged and the loop goes on to the next unit.
                        makeEntryToDehus(dehuId, floorObjectGuid, _spnEquipments.getSelectedItemPosition() - 1);
                        makeEntryToFloorObject(floorObjectGuid, dehuId, cnt);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final ArrayList alArea = new ArrayList();
                alArea.add(_selectedDaGuid);

                // showEquipments updates views, so it is posted to the UI thread with the single
                // area guid, and it runs after this method continues.
                _act.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _act.showEquipments(alArea, false);

                    }
                });

                dismiss();
            }
            return "";
        }

        @Override
        public void onPreExecute() {
            _pDlg = new ProgressScreenDialog(_act.getActivity(), "Saving");
            _pDlg.show();
        }

        @Override
        public void onPostExecute(String result) {
            if (_pDlg != null) {
                _pDlg.dismiss();
                _pDlg.cancel();
            }
            _pDlg = null;
        }

    }


}
