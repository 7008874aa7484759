/*
 * A dialog that sets the type, sub type and label of an existing piece of drying equipment, found
 * by its barcode, and writes the choice to the FLOOROBJECT and FLOOROBJECTPROPERTIES tables. The
 * layout is loaded in onCreate, and the views are then fetched lazily and cached. Picking a type
 * fills the sub type spinner and stores the matching master rows in _propsValue, in the same order
 * as the spinner entries. Save runs saveProps, which copies the choice into the EquipmentInfo row
 * and hands it to addDehus, addAirmovers or addOthers, depending on the parent code. When the host
 * is EquipmentsAddActivity, its equipment list is then refreshed.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.EquipmentInfo;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.EquipmentSaveUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Works from a Fragment host (_activity) or a plain Activity host (_act); each constructor sets
 * just one of them, and activity() and selArea() choose between them.
 */
public class EquipmentPropertiesDialog extends Dialog {
    private Button _btnSaveControl, _btnCloseControl;
    private TableRow _subTypeContainer;
    private Spinner _spineqSubType, _spinEquipType;
    private EditText _etEquipLabel;
    /**
     * Set only by the Fragment constructors, and null when the dialog is built from an Activity.
     */
    private Fragment _activity;
    private Activity _act;
    /**
     * Set only by the Activity constructor, to the area holding the floor object; it stays null if
     * that floor object isn't found.
     */
    private DryArea _area;
    /**
     * The row being edited; saveProps writes the chosen category, log code, name and master row
     * into it before any database work.
     */
    private EquipmentInfo _readingRow;
    /**
     * Master rows behind the sub type spinner, in the same order as its entries, so one selected
     * position indexes both; null for Airmover and Rescuemat, or when a lookup returns nothing.
     */
    private ArrayList<Object> _propsValue;

    /**
     * One listener serves both buttons and tells them apart by comparing the clicked view with the
     * Save button.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == saveControl()) {
                // Nothing to save while the visible sub type list is empty.
                if (equipSubTypeContainer().getVisibility() == android.view.View.VISIBLE && equipSubTypeControl().getCount() == 0) {
                } else {
                    // The type position indexes the lookup tables below; after the writes the
                    // dialog closes and the LOSSID value is passed to Utils.updateLossTimeStamp.
                    saveProps(equipTypeControl().getSelectedItemPosition());
                    closeDialog();
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                }
            } else {
                // Any other clicked view, which here is the Cancel button, only closes the dialog.
                closeDialog();
            }
        }
    };

    /**
     * Positions 0 to 5 drive every index-based choice in this class: 4 is Rescuemat, which has no
     * sub type, and 5 is Other. getEntityCatCode, getEntityParentName, getLogCode and getSubType
     * must stay aligned with this order.
     */
    String equipType[] = {"Airmover", "Dehumidifier", "Desiccant", "Air Scrubber", "Rescuemat", "Other"};

    private Fragment currentActivity() {
        return _activity;
    }

    /** The hosting Activity: the fragment's, else the one given directly. */
    private Activity activity() {
        return _activity != null ? _activity.getActivity() : _act;
    }

    /** The area the equipment goes into: the tab's selected area, else the floor object's own. */
    private DryArea selArea() {
        return _activity instanceof EquipmentsAddActivity ? ((EquipmentsAddActivity) _activity).selareaInfo() : _area;
    }

    /**
     * Used by hosts that save the edit, because saveProps works on the row passed here.
     */
    public EquipmentPropertiesDialog(Fragment activity, EquipmentInfo rowData) {
        super(activity.getActivity());
        _activity = activity;
        _readingRow = rowData;
    }

    /**
     * Leaves _readingRow null; saveProps reads that row.
     */
    public EquipmentPropertiesDialog(Fragment activity) {
        super(activity.getActivity());
        _activity = activity;
    }

    /**
     * From an Activity screen (EquipmentAddActivity4): sets the type of the existing floor object
     * foId, found by its barcode, in the floor object's area.
     */
    public EquipmentPropertiesDialog(Activity act, EquipmentInfo rowData, String foId) {
        super(act);
        _act = act;
        _readingRow = rowData;
        // The floor object's Barcode property becomes both the id and the barcode, so every
        // BARCODE-keyed update later matches this floor object.
        rowData._guId = GenericDAO.getFloorObjectPropertyValue(foId, "Barcode");
        rowData.setBarcode(rowData._guId);
        FloorObject fo = GenericDAO.getFloorObject(foId);
        // The area is looked up from the floor object's parent id; if no floor object is found,
        // _area stays null.
        if (fo != null)
            _area = GenericDAO.getDryArea(fo.get_parentId(), "1");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before content is set, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_eqpprop);
        // Must run after setContentView because the getters use findViewById. equipTypeControl
        // installs the adapter and listener, so the spinner's first selection callback fills the
        // sub type list for Airmover.
        initialize();
        attachlistener();
    }

    private void attachlistener() {
        saveControl().setOnClickListener(Button_OnClick);
        closeDialogControl().setOnClickListener(Button_OnClick);
    }

    private void initialize() {
        saveControl();
        closeDialogControl();
        equipTypeControl();
        equipSubTypeControl();
        equipLabelControl();
    }

    private EquipmentInfo equipmaster() {
        return _readingRow;
    }

    private String getEntityCatCode(int selIndex) {
        // Dehumidifier and Desiccant both map to DEHU, so a desiccant takes the addDehus path; for
        // example, index 2 gives "DEHU".
        String entityCatCode[] = {"AMVR", "DEHU", "DEHU", "ASCR", "RM", "OTHER"};
        return entityCatCode[selIndex];
    }

    private String getEntityParentName(int selIndex) {
        // Same table as the category codes; saveProps dispatches on this value.
        String parentName[] = {"AMVR", "DEHU", "DEHU", "ASCR", "RM", "OTHER"};
        return parentName[selIndex];
    }

    private String getEntityCatName(int selIndex) {
        String entityCatName;
        // Rescuemat hides its sub type row, so it gets the fixed name "Equipment". Every other
        // type reads the spinner text, and the save click only lets that happen when the visible
        // spinner has entries.
        if (selIndex == 4) {
            entityCatName = "Equipment";
        } else {
            entityCatName = equipSubTypeControl().getSelectedItem().toString();
        }
        return entityCatName;
    }

    private String getEquipName(int selIndex) {
        String equipName;
        // The label comes from the edit box whatever the type.
        equipName = StringUtil.toString(equipLabelControl().getText());
        return equipName;
    }

    private String getLogCode(int selIndex) {
        String entityCode = "";
        // Only Dehumidifier (D), Desiccant (C) and Air Scrubber (S) get a letter, and the other
        // types get an empty string. addDehus uses this letter as the name prefix, so D with
        // sequence 3 gives D3.
        switch (selIndex) {
            case 1:
                entityCode = "D";
                break;
            case 2:
                entityCode = "C";
                break;
            case 3:
                entityCode = "S";
                break;
        }
        return entityCode;
    }

    // doubles single quotes so the value can sit inside a SQL string literal
    private static String sqlText(String value) {
        // Null stays null; for example, O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    protected void saveProps(int selIndex) {
        // All five fields are set before dispatch because the add methods read entityParentName
        // and getLogCode back from this row.
        equipmaster().setEntityCatCode(getEntityCatCode(selIndex));
        equipmaster().setEntityCatName(getEntityCatName(selIndex));
        equipmaster().setEntityParentName(getEntityParentName(selIndex));
        equipmaster().setLogCode(getLogCode(selIndex));
        equipmaster().setEquipName(getEquipName(selIndex));

        // The master row is picked by the sub type position, which relies on _propsValue matching
        // the spinner order. With no list (Airmover, Rescuemat), the row's props value is left
        // untouched.
        if (getEquipmentMasterList() != null && getEquipmentMasterList().size()>0) {
            equipmaster().setPropsValue(getEquipmentMasterList().get(equipSubTypeControl().getSelectedItemPosition()));
        }

        // Air scrubbers share the dehumidifier path, and desiccants reach it through the DEHU
        // code.
        if ("DEHU".equalsIgnoreCase(equipmaster().entityParentName()) || "ASCR".equalsIgnoreCase(equipmaster().entityParentName())) {
            addDehus(equipmaster(), selArea());
        } else if ("AMVR".equalsIgnoreCase(equipmaster().entityParentName())) {
            addAirmovers(equipmaster(), selArea());
        } else if ("RM".equalsIgnoreCase(equipmaster().entityParentName()) || "R/M".equalsIgnoreCase(equipmaster().entityParentName()) || "Other".equalsIgnoreCase(equipmaster().entityParentName())) {
            addOthers(equipmaster(), selArea());
        }

        // Only an EquipmentsAddActivity host gets its list redrawn; an Activity host gets no
        // refresh here.
        if (currentActivity() instanceof EquipmentsAddActivity)
            ((EquipmentsAddActivity) currentActivity()).showEquipments();
    }

    private void addOthers(EquipmentInfo equipinfo, DryArea areaInfo) {
        EquipmentSaveUtils eqsaveutils = new EquipmentSaveUtils(activity(), areaInfo);
        final String barcode = equipinfo.Id();
        String foName = "";
        String equipName = "";
        final MtOtherEquipments mtOtherEquip;
        // Other takes its floor object name from getFloorObjectNameForOthers and its label from
        // the master row's name. Rescuemat takes its name from getFloorObjectNameForRM and keeps
        // an empty label.
        if ("other".equalsIgnoreCase(equipinfo.entityParentName())) {
            mtOtherEquip = (MtOtherEquipments) equipinfo.propsValue();
            foName = eqsaveutils.getFloorObjectNameForOthers(areaInfo.Id());
            if (mtOtherEquip != null) {
                equipName = mtOtherEquip.get_equipNm();
            }
        } else {
            mtOtherEquip = null;
            foName = eqsaveutils.getFloorObjectNameForRM(areaInfo.Id());
        }

        // update equipment name, type and label in floorobject and foproperties
        final String updateSubtypeQ = "UPDATE FLOOROBJECT SET DIRTY=1,NAME ='" + sqlText(foName) + "',"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UNIQUEID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        // The type value comes from the spinner text passed through Utils.removeBlankSpace and is
        // placed in the SQL as it is.
        final String updateEqpTypeQ = "UPDATE FLOOROBJECTPROPERTIES SET DIRTY=1,PROPERTYVALUE ='" + Utils.removeBlankSpace(equipTypeControl().getSelectedItem().toString()) + "' ,"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND PARENTID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        final String updateEqpLabelQ = "UPDATE FLOOROBJECTPROPERTIES SET DIRTY=1,PROPERTYVALUE ='" + sqlText(equipName) + "' ,"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UPPER(PROPERTYNAME) = 'LABEL' AND PARENTID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        // Each statement has exactly one placeholder, the barcode, and touches only active rows,
        // meaning ACTIVE is null, '1' or 'true' in any case.
        String sqlArr[] = {updateSubtypeQ, updateEqpTypeQ, updateEqpLabelQ};

        DBHelper dbhelper = DBInitializer.getDbHelper();

        for (String sql : sqlArr) {
            // All three updates run in order; any of them may match zero rows when no active
            // property holds this barcode.
            dbhelper.tryExecuteWithArgs(sql, equipinfo.barcode());
        }

        // other type and sub type properties
        if ("other".equalsIgnoreCase(equipinfo.entityParentName())) {
            // An Other with no master row stops after the name, type and label updates.
            if (mtOtherEquip == null) return;

            // Every active floor object that carries this barcode gets its own OTHERTYPE property.
            final ArrayList<String> parentIds = getFoIds("BARCODE", equipinfo.barcode());

            if (parentIds != null) {
                for (String parentId : parentIds) {
                    ContentValues cv = new ContentValues();
                    cv.put("PARENTID", parentId);
                    cv.put("FLOORID", areaInfo.ParentId());
                    cv.put("PROPERTYNAME", "OTHERTYPE");
                    cv.put("PROPERTYVALUE", mtOtherEquip.get_equipNm());
                    cv.put("ACTIVE", "1");
                    cv.put("DIRTY", 1);
                    cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                    cv.put("CREATION_DT", StringUtil.getUTCTime2());

                    try {
                        // Adds an OTHERTYPE property holding the master row's name under the
                        // area's parent floor. An exception on one floor object is caught, and the
                        // loop goes on to the next.
                        CustomSQLHelper.insertRowToFoProps(parentId, areaInfo.ParentId(),
                                "OTHERTYPE", mtOtherEquip.get_equipNm(),
                                "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id,
                                "", "", "1");
                    } catch (Throwable e) {
                    }
                }
            }

            // SUBTYPE is set to the master row's name, the same value that OTHERTYPE holds.
            String updateSubType = "UPDATE FLOOROBJECTPROPERTIES SET DIRTY=1,PROPERTYVALUE ='" + sqlText(mtOtherEquip.get_equipNm()) + "' ,"
                    + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                    + " WHERE UPPER(PROPERTYNAME) = 'SUBTYPE' AND PARENTID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            dbhelper.tryExecuteWithArgs(updateSubType, equipinfo.barcode());
        }
    }

    // return parentIds, or null when nothing matches
    private ArrayList<String> getFoIds(String propName, String propVal) {
        // The property name is compared with UPPER(PROPERTYNAME), so callers must pass it in upper
        // case, as with "BARCODE".
        String[] selArg = new String[]{propName, propVal};
        final String sql = "SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)=? AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        Cursor c = null;
        ArrayList<String> ids = null;

        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            c = db.rawQuery(sql, selArg);
            // An empty result leaves ids null rather than an empty list, so callers test for null.
            if (c.getCount() > 0) {
                ids = new ArrayList<String>();
                while (c.moveToNext()) {
                    ids.add(c.getString(0));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on error, so the cursor is closed either way.
            GenericDAO.closeCursor(c);
        }

        return ids;
    }

    private void addAirmovers(EquipmentInfo equipinfo, DryArea areaInfo) {
        // increment amcnt and update timestamp in dryarea.
        int amcnt = areaInfo != null ? GenericDAO.getAmCount(areaInfo.get_guid_tx()) + 1 : 0;

        String qry = "UPDATE DRY_AREA SET DIRTY=1,AREA_ACT_AIR_MOV_NB='" + amcnt + "' WHERE GUID_TX=?";
        DBHelper dbhelper = DBInitializer.getDbHelper();
        try {
            // The count is written first, then the update user and time go in through a second
            // call on the same GUID_TX row. Any exception in this block is caught.
            dbhelper.tryExecuteWithArgs(qry, areaInfo.Id());
            ContentValues cv = new ContentValues();
            cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("UPDATE_DT", StringUtil.getUTCTime2());
            dbhelper.updateRow2("DRY_AREA", cv, "GUID_TX=?", areaInfo.Id());
        } catch (Throwable e) {
        }

        new EquipmentSaveUtils(activity(), areaInfo);
        String barcode = equipinfo.Id();
        String equipTypeNm = equipinfo.equipmentName();
        // The floor object name is derived from the area id.
        String equipNm = EquipmentSaveUtils.getFloorObjectName(areaInfo.Id());

        ArrayList<String> parentIds = getFoIds("BARCODE", equipinfo.barcode());

        if (parentIds != null) {
            for (String parentId : parentIds) {
                ContentValues cv = new ContentValues();
                cv.put("PARENTID", parentId);
                cv.put("FLOORID", areaInfo.ParentId());
                // The selected sub type text, such as "Centrifugal", becomes the AirMoverType
                // property of each floor object carrying this barcode.
                cv.put("PROPERTYNAME", "AirMoverType");
                cv.put("PROPERTYVALUE", equipSubTypeControl().getSelectedItem().toString());
                cv.put("ACTIVE", "1");
                cv.put("DIRTY", 1);
                cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                cv.put("CREATION_DT", StringUtil.getUTCTime2());

                try {
                    // An exception on one insert is caught, and the remaining floor objects are
                    // still handled.
                    CustomSQLHelper.insertRowToFoProps(parentId, areaInfo.ParentId(),
                            "AirMoverType", equipSubTypeControl().getSelectedItem().toString(),
                            "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id,
                            "", "", "1");
                } catch (Throwable e) {
                }
            }
        }

        // update equipment name, type and label in floorobject and foproperties
        final String updateSubtypeQ = "UPDATE FLOOROBJECT SET DIRTY=1,NAME ='" + sqlText(equipNm) + "',"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UNIQUEID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        // Unlike the other paths, the type is written as the fixed text AirMover and is not taken
        // from the spinner.
        final String updateEqpTypeQ = "UPDATE FLOOROBJECTPROPERTIES SET DIRTY=1,PROPERTYVALUE ='AirMover',"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND PARENTID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        // The label takes equipinfo.equipmentName(), not the text typed into the label box.
        final String updateEqpLabelQ = "UPDATE FLOOROBJECTPROPERTIES SET DIRTY=1,PROPERTYVALUE ='" + sqlText(equipTypeNm) + "' ,"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UPPER(PROPERTYNAME) = 'LABEL' AND PARENTID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        String sqlArr[] = {updateSubtypeQ, updateEqpTypeQ, updateEqpLabelQ};
        DBHelper dbh = DBInitializer.getDbHelper();

        for (String sql : sqlArr) {
            // The name, type and label updates run only after the AirMoverType rows are inserted,
            // each bound to the barcode.
            dbh.tryExecuteWithArgs(sql, equipinfo.barcode());
        }
    }

    private void addDehus(EquipmentInfo equipinfo, DryArea areaInfo) {
        EquipmentSaveUtils eqsaveutils = new EquipmentSaveUtils(activity(), areaInfo);

        String bcode = equipinfo.Id();
        int sno = 0;
        Object equipObj = null;

        // parent dry chamber of the area
        String pchamber = GenericDAO.getDryChamberId("SELECT PARENT_ID_TX FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX = ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", areaInfo.Id());
        String equipNm = equipinfo.equipmentName();

        // In a dry chamber, the next number is the chamber's last one plus 1, so a last D4 gives
        // 5. Outside a chamber, getLastFoId is used as it is, with no increment.
        if (areaInfo.isDcAssociated())
        {
            // get max log seqno
            if ("Dehu".equalsIgnoreCase(equipinfo.entityParentName())) {
                sno = eqsaveutils.getLastDehuId(pchamber, equipmaster().getLogCode());
            } else {
                // The last air scrubber number comes back as text; a value that isn't numeric
                // makes parseInt throw out of saveProps.
                sno = Integer.parseInt(GenericDAO.getLastAirScubber(pchamber));
            }

            sno += 1;
        } else {
            sno = eqsaveutils.getLastFoId(areaInfo.Id(), equipmaster().getLogCode());
        }

        // select model for dehus & air scrubbers
        if ("Dehu".equalsIgnoreCase(equipinfo.entityParentName())) {
            // Desiccants also carry the parent name DEHU, so both are looked up as LgrHumidity by
            // the selected sub type text. The label becomes the model name when one is found.
            equipObj = GenericDAO.getDehusAndDesiccants(equipSubTypeControl().getSelectedItem().toString());

            if (equipObj != null) {
                equipNm = ((LgrHumidity) equipObj).get_lgr_nm();
            }
        }
        else
        {
            // Air scrubbers are looked up as MtEquipments; if none matches, equipObj stays null
            // and the label keeps equipmentName().
            equipObj = GenericDAO.getAirScubber(equipSubTypeControl().getSelectedItem().toString());

            if (equipObj!=null) equipNm = ((MtEquipments) equipObj).get_equipNm();
        }

        // update equipment name, type, sub type and label in floorobject and foproperties
        final String updateSubtypeQ = "UPDATE FLOOROBJECT SET DIRTY=1,NAME ='" + equipmaster().getLogCode() + String.valueOf(sno) + "',"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UNIQUEID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        // The floor object name set above is the log code followed by the sequence, for example C
        // with 7 giving C7. A Desiccant type is then stored as DEHUMIDIFIER.
        String eqptype = Utils.removeBlankSpace(equipTypeControl().getSelectedItem().toString());
        if ("DESICCANT".equalsIgnoreCase(eqptype))
            eqptype = "DEHUMIDIFIER";

        final String updateEqpTypeQ = "UPDATE FLOOROBJECTPROPERTIES SET DIRTY=1,PROPERTYVALUE ='" + eqptype + "',"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND PARENTID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        final String updateEqpSubTypeQ = "UPDATE FLOOROBJECTPROPERTIES SET DIRTY=1,PROPERTYVALUE ='" + sqlText(equipSubTypeControl().getSelectedItem().toString()) + "',"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UPPER(PROPERTYNAME) = 'SUBTYPE' AND PARENTID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        final String updateEqpLabelQ = "UPDATE FLOOROBJECTPROPERTIES SET DIRTY=1,PROPERTYVALUE ='" + sqlText(equipNm) + "',"
                + "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "'," + "UPDATE_DT='" + StringUtil.getUTCTime2() + "'"
                + " WHERE UPPER(PROPERTYNAME) = 'LABEL' AND PARENTID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='BARCODE' AND PROPERTYVALUE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        // Name, type, sub type and label are updated in that order, all keyed by the barcode.
        String sqlArr[] = {updateSubtypeQ, updateEqpTypeQ, updateEqpSubTypeQ, updateEqpLabelQ};
        DBHelper dbh = DBInitializer.getDbHelper();
        for (String sql : sqlArr) {
            dbh.tryExecuteWithArgs(sql, equipinfo.barcode());
        }

        // dry log and dehu entries for areas in a dry chamber
        if (areaInfo.isDcAssociated()) {
            try {
                // The dry log entry comes first. The dehu entry then uses the barcode variant
                // whenever the row has a non-empty barcode.
                eqsaveutils.makeEntryToDryLog(sno, bcode, equipmaster().entityParentName(), pchamber, equipmaster().getLogCode());
                if (StringUtil.isEmpty(equipinfo.barcode())) {
                    eqsaveutils.makeEntryToDehus(sno, bcode, equipObj, equipmaster().entityParentName(), equipmaster().getLogCode());
                } else {
                    eqsaveutils.makeEntryToDehusWithBarCode(sno, bcode, equipObj, equipmaster().entityParentName(), equipmaster().getLogCode(),equipinfo.barcode());
                }
            } catch (Exception ex) {
                // A failure here is only printed; the floor object updates above are already
                // applied.
                ex.printStackTrace();
            }

        }
    }

    protected void closeDialog() {
        // cancel() also dismisses the dialog, so the dismiss() that follows finds it already
        // closed.
        cancel();
        dismiss();
    }

    private Button closeDialogControl() {
        // Each getter caches its view on first use; before setContentView, findViewById finds
        // nothing.
        if (_btnCloseControl == null) {
            _btnCloseControl = (Button) findViewById(R.id.ButtonCancel);
        }
        return _btnCloseControl;
    }

    private Button saveControl() {
        if (_btnSaveControl == null) {
            _btnSaveControl = (Button) findViewById(R.id.ButtonAdd);
        }
        return _btnSaveControl;
    }

    private TableRow equipSubTypeContainer() {
        if (_subTypeContainer == null) {
            _subTypeContainer = (TableRow) findViewById(R.id.trSubType);
        }
        return _subTypeContainer;
    }

    private EditText equipLabelControl() {
        if (_etEquipLabel == null) {
            _etEquipLabel = (EditText) findViewById(R.id.EditTextLabel);
        }
        return _etEquipLabel;
    }

    private Spinner equipSubTypeControl() {
        if (_spineqSubType == null) {
            _spineqSubType = (Spinner) findViewById(R.id.spinSubType);
        }
        return _spineqSubType;
    }

    private Spinner equipTypeControl() {
        if (_spinEquipType == null) {
            _spinEquipType = (Spinner) findViewById(R.id.spinequipType);
            // The adapter and listener are attached only on the first call, when the view is
            // cached, so later calls don't reset the selection.
            _spinEquipType.setAdapter(new ArrayAdapter(activity(), android.R.layout.simple_spinner_dropdown_item, equipType));
            _spinEquipType.setOnItemSelectedListener(Spinner_OnItemClick);
        }
        return _spinEquipType;
    }

    private AdapterView.OnItemSelectedListener Spinner_OnItemClick = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
            // Each type change rebuilds the sub type list and its master rows.
            populateSubType(selIndex);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    protected void populateSubType(int selIndex) {
        // The row is made visible and the master list cleared first, so no rows from the
        // previously chosen type survive a switch.
        equipSubTypeContainer().setVisibility(View.VISIBLE);
        setEquipmentMasterList(null);
        if (selIndex == 4) // For RescueMat
        {
            // Rescuemat hides the row, which also lets the save click go ahead with an empty
            // spinner.
            equipSubTypeContainer().setVisibility(View.GONE);
            return;
        }

        String arrLst[] = getSubType(selIndex);
        // set blank array
        equipSubTypeControl().setAdapter(new ArrayAdapter(activity(), android.R.layout.simple_spinner_dropdown_item, new String[]{}));
        if (arrLst != null && arrLst.length > 0)
            equipSubTypeControl().setAdapter(new ArrayAdapter(activity(), android.R.layout.simple_spinner_dropdown_item, arrLst));
    }

    private String[] getSubType(int selIndex) {
        String arrLst[] = null;

        // Position 4 has no case and yields null, but populateSubType has already returned for it.
        switch (selIndex) {
            case 0:
                arrLst = getAirmoverType();
                break;
            case 1:
                arrLst = getDehuType();
                break;
            case 2:
                arrLst = getDesiccantType();
                break;
            case 3:
                arrLst = getAirscrubberType();
                break;
            case 5:
                arrLst = getOtherType();
                break;
        }
        return arrLst;
    }

    private String[] getAirscrubberType() {
        String arrLst[] = null;
        // The air scrubber masters are kept so that the selected position later picks the matching
        // row.
        ArrayList<MtEquipments> equipmastlist = GenericDAO.getAirScubbersType();

        if (equipmastlist != null && equipmastlist.size() > 0) {
            setEquipmentMasterList(equipmastlist);

            arrLst = new String[equipmastlist.size()];
            int rcnt = 0;
            for (MtEquipments master : equipmastlist) {
                arrLst[rcnt++] = master.get_equipNm();
            }
        }

        return arrLst;
    }

    private String[] getDesiccantType() {
        String arrLst[] = null;

        // The desiccant list comes from its own query but uses the same LgrHumidity rows as
        // dehumidifiers.
        ArrayList<LgrHumidity> dehumasstList = GenericDAO.getDehusForDesiccantListDisplay();

        if (dehumasstList != null && dehumasstList.size() > 0) {
            setEquipmentMasterList(dehumasstList);
            arrLst = new String[dehumasstList.size()];
            int rcnt = 0;
            for (LgrHumidity dhumidity : dehumasstList) {
                arrLst[rcnt++] = dhumidity.get_lgr_nm();
            }
        }

        return arrLst;
    }

    private String[] getDehuType() {
        String arrLst[] = null;
        ArrayList<LgrHumidity> dehumasstList = GenericDAO.getDehusForLgrListDisplay();

        // keep the master data for the selected sub type.
        if (dehumasstList != null && dehumasstList.size() > 0) {
            setEquipmentMasterList(dehumasstList);
            arrLst = new String[dehumasstList.size()];
            int rcnt = 0;
            for (LgrHumidity dhumidity : dehumasstList) {
                arrLst[rcnt++] = dhumidity.get_lgr_nm();
            }
        }
        return arrLst;
    }

    private void setEquipmentMasterList(ArrayList<?> list) {
        // An unchecked cast that lets lists of any bean type share the one field.
        _propsValue = (ArrayList<Object>) list;
    }

    private ArrayList<Object> getEquipmentMasterList() {
        return _propsValue;
    }

    private String[] getOtherType() {
        String arrLst[] = null;
        ArrayList<MtOtherEquipments> lst = GenericDAO.getOtherEquipments(false);
        if (lst != null && lst.size() > 0) {
            setEquipmentMasterList(lst);
            arrLst = new String[lst.size()];
            int rcnt = 0;
            for (MtOtherEquipments master : lst) {
                // The spinner shows each row's equipment type, while addOthers labels with the
                // row's equipment name.
                arrLst[rcnt++] = master.get_equipType();
            }
        }
        return arrLst;
    }

    private String[] getAirmoverType() {
        // A fixed list with no master rows, so _propsValue stays null for Airmover.
        String[] arrLst = {"Axial", "Centrifugal", "Other"};
        return arrLst;
    }
}
