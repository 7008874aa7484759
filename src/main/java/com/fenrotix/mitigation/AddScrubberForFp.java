/*
 * Shows a dialog where the user picks an air scrubber type, a unit count and, for a single unit, a
 * label and barcode, then writes those units into the drying chamber records of the floor plan
 * area passed in. onCreate calls initialize to find and hide views, then populateDehuList to fill
 * the spinner from the scrubber type list. An Add click goes through isItemSelected and addDehu,
 * which checks the barcode against existing equipment, then saveDehuRecord, which may first ask
 * for a note. The save ends in the DehuAddUtils background task, which writes DRY_LOG, DEHUS,
 * FLOOROBJECT and FloorObjectProperties rows for each unit. The spinner position, the count field
 * and _alDehus are shared state: spinner position p maps to _alDehus index p - 1, because position
 * 0 is the "Select" placeholder.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import androidx.fragment.app.Fragment;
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
import android.widget.Toast;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Dialog reused from the dehumidifier layout (adddehu1) for air scrubbers. It listens to its own
 * Add and Cancel buttons and implements BTEventListener with an empty callback.
 */
public class AddScrubberForFp extends Dialog implements View.OnClickListener,
        BTEventListener {
    /**
     * _listType is only set here and never reassigned, so the Add branch in onClick always takes
     * the ASSET_TYPE_DEHU path.
     */
    private static final int ASSET_TYPE_DEHU = 1;
    private int _listType = ASSET_TYPE_DEHU;
    private Button _btnAdd, _btnCancel;
    private Spinner _spnEquipments;
    /**
     * Scrubber types from GenericDAO.getAirScubbersType. Spinner entry p (p > 0) describes element
     * p - 1, and the count watcher, makeEntryToDehus and the background task all index it that
     * way.
     */
    private ArrayList<MtEquipments> _alDehus = null;
    private TextView _tvDehuMsg, _tvListMsg, _tvPtRemoved;
    private EditText _etLabel, _etBarcode, _etCount;
    private RadioGroup radioGroup1;
    private TableRow _trCount;
    /**
     * GUID of the area the scrubbers are added to. It is the ParentId of each new floor object and
     * is the value used to find the area's drying chambers, floor and stored position.
     */
    private String _selectedDaGuid;
    /**
     * The fragment passed to the constructor. Toasts, adapters and alert dialogs use its host
     * activity as their context.
     */
    private DrawFloorPlanActivity2 _act;

    /**
     * The fragment's activity becomes the dialog context, so the fragment must already be attached
     * when this is built.
     */
    public AddScrubberForFp(Fragment fragment, String daGuid) {
        super(fragment.getActivity());
        // The fragment must be a DrawFloorPlanActivity2; any other Fragment makes this cast throw
        // ClassCastException.
        _act = (DrawFloorPlanActivity2) fragment;
        _selectedDaGuid = daGuid;
    }

    /**
     * initialize must run before populateDehuList, because the list code uses _btnAdd,
     * _spnEquipments and _trCount, which initialize looks up. Supervisor info is loaded here when
     * missing because supervisor_id is later written as the creation and update user of new rows.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adddehu1);
        setTitle("Air Scrubbers");
        initialize();
        ((TextView) findViewById(R.id.textViewCaption)).setText("Scrubber Type");
        if (SupervisorInfo.supervisor_fran_list == null) {
            Log.i("Supinfo", "null");
            Utils.loadSupervisorInfo();
        }
        ((TextView) findViewById(R.id.TextView06)).setVisibility(View.GONE);
        populateDehuList();
    }

    /**
     * Builds the spinner labels. Example: name "AS500" with equipNb "45.0" gives ahamId 45. If
     * Utils.getDehuTypeLabel(45) returns a non-empty label L, the entry reads "AS500[L][AHAM#45]".
     * If parsing fails or the label is empty, only "AS500" is shown.
     */
    private void populateDehuList() {
        _alDehus = GenericDAO.getAirScubbersType();
        _btnAdd.setVisibility(View.VISIBLE);
        if (_alDehus != null && _alDehus.size() > 0) {
            // One slot larger than the list so index 0 can hold the "Select" placeholder. List
            // element count then lands in slot count + 1.
            String dehuStrings[] = new String[_alDehus.size() + 1];
            dehuStrings[0] = "Select";
            for (int count = 0; count < dehuStrings.length - 1; count++) {
                String capctiy = "";
                int ahamId=0;
                try {
                    ahamId= (int)Float.parseFloat(_alDehus.get(count).get_equipNb());
                    capctiy = getDehuTypeLabel(ahamId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.isEmpty(capctiy)) {
                    dehuStrings[count + 1] = _alDehus.get(count).get_equipNm() + "[" + capctiy + "]" +"[AHAM#" + ahamId+"]";
                } else {
                    dehuStrings[count + 1] = _alDehus.get(count).get_equipNm();
                }
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(_act.getActivity(),
                    android.R.layout.simple_spinner_item, dehuStrings);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spnEquipments.setAdapter(dataAdapter);
            _spnEquipments
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0,
                                                   View arg1, int arg2, long arg3) {
                            // The placeholder at position 0 hides the count row. A real type shows
                            // the row and resets the count to "1", which fires the count watcher
                            // so the total and the label/barcode rows match the new type.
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
            // A null or empty list leaves nothing to pick, so Add is hidden and no save can start.
            _btnAdd.setVisibility(View.GONE);
            Utils.showToast(_act.getActivity(), "Dehumidifiers not found");
        }
    }
    private String getDehuTypeLabel(int ahamId) {
        return Utils.getDehuTypeLabel(ahamId);
    }
    /**
     * Views this dialog does not use for scrubbers are hidden. The count row and the points field
     * stay hidden until a type is selected.
     */
    private void initialize() {
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup1.setVisibility(View.GONE);
        _btnAdd = (Button) findViewById(R.id.ButtonAdd);
        _btnCancel = (Button) findViewById(R.id.ButtonCancel);
        _btnCancel.setVisibility(View.VISIBLE);
        _spnEquipments = (Spinner) findViewById(R.id.SpinnerEqp);
        _btnAdd.setOnClickListener(this);
        _btnCancel.setOnClickListener(this);
        _tvDehuMsg = (TextView) findViewById(R.id.TextView01);
        _tvListMsg = (TextView) findViewById(R.id.TextView03);
        _tvListMsg.setVisibility(View.GONE);
        _tvDehuMsg.setVisibility(View.GONE);
        _etCount = (EditText) findViewById(R.id.etCount);
        _trCount = (TableRow) findViewById(R.id.tableRowCount);
        _trCount.setVisibility(View.GONE);
        _tvPtRemoved = (TextView) findViewById(R.id.pntRemoved);
        _tvPtRemoved.setVisibility(View.GONE);

        // Recomputes the total on each edit as type number times count. Example: equipNb "45" and
        // count 3 give 135, and the label and barcode rows are hidden. A count of 1 shows them. A
        // non-numeric count parses as 0, giving a total of 0 with the rows visible.
        _etCount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                int dehuEqpId = 0;
                if (_spnEquipments.getSelectedItemPosition() > 0) {
                    String pntr = _alDehus.get(_spnEquipments.getSelectedItemPosition() - 1).get_equipNb();
                    try {
                        // equipNb is parsed as a float and truncated, so "45.0" gives 45. If
                        // parsing fails, dehuEqpId stays 0 and the displayed total is 0.
                        dehuEqpId = (int) Float.parseFloat(pntr);
                    } catch (Throwable ignore) {
                    }
                    int cnt = 0;
                    try {
                        cnt = Integer.parseInt(_etCount.getText().toString());
                    } catch (Exception e) {
                    }
                    // Several units cannot share one label and barcode. makeEntryToFloorObject
                    // writes empty values when the count is above 1, and addDehu skips barcode
                    // checks while the barcode row is hidden.
                    if (cnt > 1) {
                        hideLabelAndBarcodePanel(true);
                    } else {
                        hideLabelAndBarcodePanel(false);
                    }
                    int res = dehuEqpId * cnt;
                    _tvPtRemoved.setText("" + res);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        _etBarcode = (EditText) findViewById(R.id.EditTextBarCode);
        _etBarcode.setVisibility(View.VISIBLE);
        _etLabel = (EditText) findViewById(R.id.EditTextLabel);
        _etLabel.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textViewPntMsg)).setVisibility(View.GONE);
        TableRow trSysMsg = (TableRow) findViewById(R.id.TableRowSysMsg);
        TableRow trLstMsg = (TableRow) findViewById(R.id.TableRowLstMsg);
        trSysMsg.setVisibility(View.GONE);
        trLstMsg.setVisibility(View.GONE);
    }

    /**
     * Toggles the barcode and label rows together. Hiding uses GONE, so the rows also take no
     * space.
     */
    private void hideLabelAndBarcodePanel(boolean hide) {
        int status = View.VISIBLE;
        if (hide) {
            status = View.GONE;
        }
        TableRow trBarcode = (TableRow) findViewById(R.id.TableRowBarCode);
        TableRow trLabel = (TableRow) findViewById(R.id.TableRowLabel);
        trBarcode.setVisibility(status);
        trLabel.setVisibility(status);
    }

    @Override
    public void onClick(View v) {
        if (v == _btnAdd) {
            if (_listType == ASSET_TYPE_DEHU) {
                // Position 0 is the "Select" placeholder, so a real type must be picked before
                // anything is saved.
                if (!isItemSelected()) {
                    Utils.showToast(_act.getActivity(), "Select item that you want to save",
                            Toast.LENGTH_LONG);
                    return;
                }
                addDehu();
            }
        } else if (v == _btnCancel) {
            // Cancel closes the dialog without writing anything.
            AddScrubberForFp.this.dismiss();
        }
    }
    private void addDehu() {
        boolean dcAdded = false;
        // Each drying chamber of the loss that contains the area gets its own save. Barcode rules:
        // an empty or hidden barcode saves directly. A barcode already used for the same type asks to move
        // it, or closes the dialog if it is in this room. A barcode used by other equipment asks
        // to reassign it. Otherwise the save runs.
        if (GenericDAO.isDryingChamberExists(Utils.getKeyValue("LOSSID"))) {
            // Every chamber of the loss is tested. If the area belongs to more than one chamber,
            // the barcode checks and the save run once for each of them.
            ArrayList<DryChamber> dcRecords = GenericDAO.getAllDryChamber(Utils.getKeyValue("LOSSID"));
            for (int i = 0; i < dcRecords.size(); i++) {
                if (GenericDAO.isAreaAddedToChamber(_selectedDaGuid, dcRecords.get(i).get_guid_tx())) {
                    dcAdded = true;
                    if (StringUtil.isEmpty(_etBarcode.getText().toString())
                            || findViewById(R.id.TableRowBarCode).getVisibility() != View.VISIBLE) {
                        saveDehuRecord(_selectedDaGuid, dcRecords.get(i).get_guid_tx());
                    } else {
                        if (EquipmentUtils.isEquipmentWithSameTypeAlreadyUsed(StringUtil.toString(_etBarcode.getText()), _selectedDaGuid,
                                "AIRSCRUBBER", Utils.getEqpSubType(_spnEquipments.getSelectedItem().toString()))) {
                            if (!EquipmentUtils.isEquipUsedInSameRoom()) {
                                showDialog(_selectedDaGuid, dcRecords.get(i).get_guid_tx());
                            } else {
                                // Both dismiss and cancel close this dialog before the message is
                                // shown on the activity, so nothing is saved for this chamber.
                                dismiss();
                                cancel();
                                Utils.showSuccessMessage(_act.getActivity(), "The equipment with barcode " + StringUtil.toString(_etBarcode.getText()) + " already exists.");
                            }
                        } else if (EquipmentUtils.isEquipmentAlreadyUsed(StringUtil.toString(_etBarcode.getText()), _selectedDaGuid)) {
                            showAlertMsgForDulicateBarcode(_selectedDaGuid, dcRecords.get(i).get_guid_tx());
                        } else {
                            saveDehuRecord(_selectedDaGuid, dcRecords.get(i).get_guid_tx());
                        }
                    }
                }
            }
            // The loss timestamp is updated right after the loop, even when a save is still
            // waiting on a popup or running in the background.
            if (!dcAdded) {
                Utils.showToast(_act.getActivity(), "Selected area does not belong to any drying chamber");
            } else {
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            }
        } else {
            Utils.showToast(_act.getActivity(), "Selected area does not belong to any drying chamber");
        }
    }

    /**
     * Both branches end in a DehuAddUtils run for the given chamber. The only difference is
     * whether a note popup must be accepted first.
     */
    private void saveDehuRecord(String selectedGuid, String dcGuid) {
        if (!isCommentRequired()) {
            new DehuAddUtils(dcGuid).execute("");
        } else {
            showExceptionPopup(dcGuid);
        }
    }

    /**
     * Only Ok with non-empty text passes the note to createComments and starts the save. Ok with
     * an empty note shows a toast and the builder's dialog closes, so nothing is saved. No just
     * closes the popup.
     */
    private void showExceptionPopup(final String dcGuid) {
        final EditText tv = new EditText(_act.getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(_act.getActivity());
        builder.setMessage("You are adding Airscrubbers to this room.  Please provide a note if you wish to save");
        builder.setView(tv);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    createComments(tv.getText().toString());
                    new DehuAddUtils(dcGuid).execute("");
                } else {
                    Utils.showToast(_act.getActivity(), "Note is mandatory");
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Decides in two steps whether a note is needed. With no matching 'MISC' status rule for the
     * loss, no note is needed. With one, a note is needed only while the loss has no active
     * scrubbers. Any exception returns false so the save goes ahead without a note. The finally
     * block still closes both cursors on that path.
     */
    private boolean isCommentRequired() {
        boolean isCommentReq = true;
        String lossId = Utils.getKeyValue("LOSSID");
        Cursor rsRoomRule = null, rs = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // A rule with FRANID 'SYSTEM' matches any franchise, and a rule with an empty
            // INSURANCE_NM matches any insurer. A rule with a null ACTIVE counts as active. Only
            // whether a row exists is used here; the ordering column and the other selected
            // columns are not read.
            String strQuery = "SELECT\t"
                    + "distinct  TEXT_CODE,[TEXT_MESSAGE],[TYPE],TYPECODE,"
                    + " CASE TYPECODE WHEN 'H' THEN 0 WHEN 'W' THEN 1 WHEN 'I' THEN 2 END OrderNo,"
                    + "QueryText "
                    + "FROM LOSS left JOIN STATUS_RULE_SETTING SRS ON (LOSS.FRANID = (CASE WHEN SRS.FRANID = 'SYSTEM' THEN LOSS.FRANID ELSE SRS.FRANID END)) "
                    + "AND ifnull(LOSS.INSURANCE_NM,'')  = (CASE WHEN IfNULL(SRS.INSURANCE_NM,'') = '' THEN ifnull(LOSS.INSURANCE_NM,'') ELSE ifnull(SRS.INSURANCE_NM,'') END) "
                    + "WHERE Loss.GUID_TX =? AND IfNULL(SRS.ACTIVE,'true') = 'true' and UPPER(TEXT_CODE)='MISC'";
            rsRoomRule = dbHelper.getWritableDatabase().rawQuery(strQuery,
                    new String[]{lossId});
            if (rsRoomRule.moveToNext()) {
                // Follows each floor object to its properties, level, loss and area. A scrubber
                // counts only if its property value is AIRSCRUBBER and all four rows have ACTIVE
                // '1' or null.
                String query = "SELECT (CASE WHEN COUNT(*) > 0 THEN 0 ELSE 1 END ) "
                        + "FROM FloorObject FO Inner Join FloorObjectProperties On FO.UniqueId = FloorObjectProperties.ParentId "
                        + " Inner Join Dry_Level DL On DL.Guid_Tx = FO.FloorId Inner Join Loss L On L.GUID_TX = DL.Parent_Id_TX "
                        + "INNER JOIN Dry_Area DA  ON  FO.ParentId = DA.GUID_TX "
                        + "Where [Type] = 'Equipment' AND (UPPER(PropertyValue) = 'AIRSCRUBBER') "
                        + "AND IFNULL(DL.ACTIVE,'1') = '1' AND IFNULL(DA.ACTIVE,'1') = '1' AND IFNULL(FO.ACTIVE,'1') = '1' and IFNULL(FloorObjectProperties.ACTIVE,'1') = '1'  "
                        + "AND L.GUID_TX = ?";
                rs = dbHelper.getWritableDatabase().rawQuery(query,
                        new String[]{lossId});
                // An aggregate COUNT query returns exactly one row. A note is required only when
                // its value is 1, meaning no scrubbers exist yet.
                if (rs.moveToNext() && rs.getInt(0) == 1) {
                    isCommentReq = true;
                } else {
                    isCommentReq = false;
                }
            } else {
                isCommentReq = false;
            }
        } catch (Throwable ignore) {
            return false;
        } finally {
            GenericDAO.closeCursor(rs);
            GenericDAO.closeCursor(rsRoomRule);
        }
        return isCommentReq;
    }


    private void createComments(String data) {
    }

    /**
     * Writes one DEHUS row for the unit, with its own new GUID. The row is a child of guid, the
     * GUID shared with the unit's DRY_LOG row and floor object. The name, LGR value, start and end
     * readings and DEHU_ID come from the chosen type. Barcode and label are always empty here
     * because they live in the floor object properties. An insert failure is swallowed, and the
     * line item record is still created.
     */
    private void makeEntryToDehus(int lastId, String guid, int selectedIndex) {
        String parentIdTx = StringUtil.getGuid();
        MtEquipments mtEquip = _alDehus.get(selectedIndex);
        ContentValues cv = new ContentValues();
        cv.put("GUID_TX", parentIdTx);
        cv.put("PARENT_ID_TX", guid);
        // "S" is the same code used for the DRY_LOG LOG_CD and the floor object name prefix.
        cv.put("TYPE", "S");
        cv.put("NAME", mtEquip.get_equipNm());
        cv.put("NOTE", "");
        cv.put("LGR_VALUE", mtEquip.get_equipNb());
        cv.put("START_DEHU_READING", mtEquip.get_temp1());
        cv.put("END_DEHU_READING", mtEquip.get_temp2());
        cv.put("DEHU_ID", mtEquip.get_equipId());
        cv.put("BARCODE", "");
        cv.put("LABEL", "");
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertRow("DEHUS", cv);
        } catch (Throwable e) {
        }
        EquipmentUtils.createLineItemRecord(mtEquip.get_guidTx(), _selectedDaGuid);
    }

    /**
     * Places the new icon near the area's stored position and shifts it by lastId. Example: stored
     * left 100, top 50 and lastId 3 give left (int)(100 + 3.3) = 103 and top (int)(50 + 3.3 + 6) =
     * 59. If no position can be parsed, the icon goes to 0,0.
     */
    private void makeEntryToFloorObject(String guid, int lastId, int eqpCount) {
        FloorObject existingLeftAndTop = GenericDAO.getLeftAndTop(_selectedDaGuid);
        int top = 0;
        int left = 0;
        // top is only read when left could be read
        try {
            left = (int) Double.parseDouble(existingLeftAndTop.get_leftValue());
            top = (int) Double.parseDouble(existingLeftAndTop.get_topValue());
        } catch (Exception e) {
        }
        // The offset grows with lastId, so units added in one batch, or one after another, land
        // apart instead of on the same point.
        try {
            left = (int) Double.parseDouble(existingLeftAndTop.get_leftValue());
            top = (int) Double.parseDouble(existingLeftAndTop.get_topValue());
            left = (int) (left + lastId * 1.1);
            top = (int) (top + lastId * 1.1 + 6);
        } catch (Exception e) {
        }
        ContentValues cv = new ContentValues();
        cv.put("UniqueId", guid);
        // Same "S" + number name as the DRY_LOG LOG_NM, for example S4, so the icon and the log
        // match.
        cv.put("Name", "S" + String.valueOf(lastId));
        cv.put("Description", "");
        cv.put("LeftValue", left);
        cv.put("TopValue", top);
        cv.put("Width", "0");
        cv.put("Height", "0");
        cv.put("Type", "Equipment");
        cv.put("ParentId", _selectedDaGuid);
        // The area's parent is its floor. That floor id is stored on the object and on each of its
        // properties, and the same area GUID is also used to find the drying chamber for the
        // dried-out check.
        String floorGuidTx = GenericDAO.getDryArea(_selectedDaGuid, "1").get_parent_id_tx();
        String dryingChamberGuid = GenericDAO.getDryingChamberGuidByAreaId(_selectedDaGuid);
        cv.put("FloorId", floorGuidTx);
        cv.put("Length", "0");
        cv.put("Active", "1");
        cv.put("DIRTY", 1);
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertRow("FLOOROBJECT", cv);
            HashMap<String, String> propsMap = new HashMap<String, String>();
            // For a multi-unit batch every unit gets an empty label and barcode, since one scanned
            // code cannot belong to several units.
            if (eqpCount > 1) {
                propsMap.put("Label", "");
                propsMap.put("Barcode", "");
            } else {
                propsMap.put("Label", _etLabel.getText().toString());
                propsMap.put("Barcode", _etBarcode.getText().toString());
            }
            // isCommentRequired counts existing scrubbers by this property value, so it must stay
            // AIRSCRUBBER.
            propsMap.put("EquipmentType", "AIRSCRUBBER");
            // The subtype is taken from the spinner's display text, bracketed parts included, and
            // is left out when it comes back empty.
            String subTypeEqp = Utils.getEqpSubType(_spnEquipments.getSelectedItem().toString());
            if (!StringUtil.isEmpty(subTypeEqp)) {
                propsMap.put("SubType", subTypeEqp);
            }
            Calendar calendar = Calendar.getInstance();
            Long timeInMillis = calendar.getTimeInMillis();
            String date = StringUtil.formatDateSlashFormatted(new Date(timeInMillis));
            //if loss or chamber is driedout don't set date value else set.
            String tDate = (GenericDAO.isLossDriedOut() || GenericDAO.isChamberDriedOut(dryingChamberGuid) ? "" : date);
            // StoppedAt always starts empty. StartedAt is today's date unless the loss or chamber
            // is dried out.
            propsMap.put("StartedAt", tDate);
            propsMap.put("StoppedAt", "");
            makeEntryToFloorObjectProps(guid, floorGuidTx, propsMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one FloorObjectProperties row per map entry, all with the same parent, floor, user
     * and UTC timestamps. HashMap iteration order is unspecified, so the row order varies. A
     * failed insert is swallowed and the loop moves on to the next key.
     */
    private void makeEntryToFloorObjectProps(String parentIdTx,
                                             String floorIdParam, HashMap<String, String> map) {
        Set<String> set = map.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = map.get(key);
            ContentValues cv = new ContentValues();
            cv.put("ParentId", parentIdTx);
            cv.put("FloorId", floorIdParam);
            cv.put("PropertyName", key);
            cv.put("PropertyValue", value);
            cv.put("Active", "1");
            cv.put("CREATION_DT", StringUtil.getUTCTime2());
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("UPDATE_DT", StringUtil.getUTCTime2());
            cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("DIRTY", 1);
            DBHelper dbHelper = DBInitializer.getDbHelper();
            try {
                dbHelper.insertRow("FloorObjectProperties", cv);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * A stored value that is not an integer, including null, leaves lastId at 0, so the next unit
     * is numbered 1.
     */
    private int getLastDehuId(String dcGuid) {
        int lastId = 0;
        try {
            lastId = Integer.parseInt(GenericDAO.getLastAirScubber(dcGuid));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return lastId;
    }

    /**
     * LOG_ID_NB is the current time in milliseconds. GUID_TX is the unit GUID that the DEHUS row
     * and the floor object also use, and PARENT_ID_TX is the chamber.
     */
    private void makeEntryToDryLog(int lastId, String guid, String parentId) {
        String logName = "S" + String.valueOf(lastId);
        String logCd = "S";
        String active = "1";
        Long logCnt = Calendar.getInstance().getTimeInMillis();
        ContentValues cv = new ContentValues();
        cv.put("LOG_ID_NB", logCnt);
        cv.put("LOG_NM", logName);
        cv.put("LOG_CD", logCd);
        cv.put("GUID_TX", guid);
        cv.put("PARENT_ID_TX", parentId);
        cv.put("ACTIVE", active);
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("CREATION_DT", StringUtil.getUTCTime2());
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertRow("DRY_LOG", cv);
        } catch (Throwable e) {
        }
    }

    private boolean isItemSelected() {
        boolean isSelected = true;
        if (_spnEquipments.getSelectedItemPosition() > 0) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        return isSelected;
    }

    /**
     * Yes updates the status of the equipment holding the typed barcode, then saves into this
     * chamber. No closes both this warning and the add dialog.
     */
    private void showDialog(final String selectedGuid, final String dcGuid) {
        AlertDialog.Builder b = new AlertDialog.Builder(_act.getActivity());
        b.setMessage(EquipmentUtils.getMessage());
        b.setTitle("Warning");
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    EquipmentUtils.updateEquipmentStatus(_etBarcode.getText().toString());
                    saveDehuRecord(selectedGuid, dcGuid);
                }
            }
        });
        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancel();
                dismiss();
            }
        });
        b.show();
    }

    /**
     * Warns that the barcode belongs to other equipment. OK runs the barcode update and then
     * saves; if the update throws, the save is skipped. Cancel leaves the add dialog open so the
     * barcode can be changed.
     */
    void showAlertMsgForDulicateBarcode(final String selectedGuid, final String dcGuid) {
        final String lossId = Utils.getKeyValue("LOSSID");
        String data = Utils.getFormattedMsg(_etBarcode.getText().toString(), "AIRSCRUBBER", _spnEquipments.getSelectedItem().toString(), _act);
        AlertDialog.Builder b = new AlertDialog.Builder(_act.getActivity());
        b.setMessage(data);
        b.setTitle("Warning");
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String[] array = {StringUtil.toString(_etBarcode.getText()), lossId};
                    String queryString;
                    try {
                        // The statement is built with an empty first argument. array supplies the
                        // bind values in order: the barcode, then the loss id.
                        queryString = EquipmentEditDialog.updateBarcodeSqlFormat("", StringUtil.toString(_etBarcode.getText()), lossId);
                        DBInitializer.getDbHelper().tryExecuteWithArgs(queryString, array);
                        saveDehuRecord(_selectedDaGuid, dcGuid);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        b.show();
    }

    /**
     * The save runs on a background thread. onPreExecute shows the "Saving" progress dialog on the
     * UI thread, doInBackground writes the rows, and onPostExecute closes the progress dialog.
     */
    class DehuAddUtils extends AsyncTask<String, Integer, String> {
        /**
         * The progress dialog.
         */
        ProgressScreenDialog _pDlg;

        /**
         * GUID of the drying chamber this run writes into. It is the parent of every DRY_LOG row
         * and the scope for numbering.
         */
        private String _dcGuid;

        public DehuAddUtils(String dcGuid) {
            _dcGuid = dcGuid;
        }

        /**
         * Reads the count again at run time. A non-numeric count gives 0 units, but the dialog is
         * still dismissed. Each unit gets one fresh GUID shared by its DRY_LOG row, the DEHUS
         * parent and its floor object. The number is re-read from the chamber for each unit, so if
         * the store returns "2" the unit becomes S3.
         */
        protected String doInBackground(String... aurl) {
            if (_spnEquipments.getSelectedItemPosition() > 0) {
                int eqpCnt = 0;
                try {
                    eqpCnt = Integer.parseInt(_etCount.getText().toString());
                } catch (Throwable e) {
                }
                for (int i = 0; i < eqpCnt; i++) {
                    String guid = StringUtil.getGuid();
                    int lastId = getLastDehuId(_dcGuid);
                    ++lastId;
                    try {
                        // Written in order: log, equipment row, floor object. An exception stops
                        // the remaining writes for that unit only, and the loop goes on to the
                        // next unit.
                        makeEntryToDryLog(lastId, guid, _dcGuid);
                        makeEntryToDehus(lastId, guid,
                                _spnEquipments.getSelectedItemPosition() - 1);
                        makeEntryToFloorObject(guid, lastId, eqpCnt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ArrayList<String> recoToAfterSubmit = new ArrayList<String>();
                recoToAfterSubmit.add(_selectedDaGuid);
                _act.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });


                // The add dialog is closed only after every unit has been written.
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
        public void onPostExecute(String unused) {
            // The progress dialog is closed only if onPreExecute created it, and the reference is
            // cleared afterwards.
            if (_pDlg != null) {
                _pDlg.dismiss();
                _pDlg.cancel();
            }
            _pDlg = null;

        }
    }

    /**
     * BTEventListener callback; this dialog takes no action when data arrives.
     */
    @Override
    public void submitAction(String data) {

    }
}
