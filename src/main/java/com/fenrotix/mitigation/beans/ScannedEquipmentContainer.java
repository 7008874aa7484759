/*
 * Scanned barcodes for the current loss are turned into equipment placements, pull-outs and asset
 * check-ins, using the app's local SQLite tables. Lookups against floor-object properties, the
 * equipment master and the category tables build an EquipmentMaster into the shared eqMaster
 * field. Many methods return their result only through that field, so callers read it right after
 * the lookup, and the next scan overwrites it. Placing equipment stops any running floor object
 * that has the same barcode, saves a new one through EquipmentSaveUtils, and then records an
 * ONSITE or ONSITEPO check-in through AssetTrackingUtils. Host screens must set the fragment or
 * activity and the dialog before scanning, because popups, the QR table and asset tracking depend
 * on them. Most database errors are caught and printed, so a failed query looks like "not found".
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.PickBarcodePopup;
import com.fenrotix.mitigation.ui.ScannedEquipmentArea;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.EquipmentSaveUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Single shared object, reached through getInstance. All fields below live across scans and
 * screens until a caller replaces or clears them, so a screen must set its own host, dialog and
 * area before it uses them.
 */
public class ScannedEquipmentContainer {

    /**
     * Filled when one barcode matches several equipment master rows, then handed to
     * PickBarcodePopup. Each such scan replaces it with a new list.
     */
    public ArrayList<EquipmentMaster> alMultiLocEqp;
    /**
     * List of QR-scanned equipment shown in the dialog table. It is created on first use and is
     * never cleared here, so isEqpmAddedToList can keep a barcode from being counted twice in the
     * dialog totals.
     */
    public ArrayList<EquipmentMaster> alEqpMaster;
    /**
     * Remembers the last layout passed to loadLayouts.
     */
    LinearLayout _parentLayout;

    private ArrayList<ScannedEquipmentLayout> _scEquipLayouts;
    private ArrayList<ScannedPullOutEquipLayout> _scPullEquipLayouts;
    /**
     * Backing list for eqMasters(), which duplicateFound searches. Nothing in this class adds to
     * it.
     */
    private ArrayList<EquipmentMaster> _eqmaster;
    private ScannedEquipmentArea _dialog;
    private View _rootView;
    /**
     * The fragment host. When it is non-null, activity() uses the fragment's activity and ignores
     * _act.
     */
    private Fragment _currentActivity;
    private Activity _act;
    private DryArea _dr;
    /**
     * Result of the last isEquipmentAlreadyUsed call that found a running placement. It starts
     * true, and callers read it only right after that call returns true.
     */
    private boolean _isRunningInSameRoom = true;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private ScannedEquipmentContainer() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * there is no locking around the check.
     */
    public static ScannedEquipmentContainer getInstance() {
        if (_instance == null)
            _instance = new ScannedEquipmentContainer();
        return _instance;
    }

    /**
     * Static, so the host references it holds outlive the screens that set them.
     */
    private static ScannedEquipmentContainer _instance;

    /**
     * placeInQREquipment uses _dialog without a null check, so this must be called before QR
     * scans.
     */
    public void setDialog(ScannedEquipmentArea dialog) {
        this._dialog = dialog;
    }

    public ScannedEquipmentArea getDialog() {
        return _dialog;
    }

    /**
     * Returns whatever setDryArea last stored, or null if it was never called.
     */
    public DryArea Area() {
        return this._dr;
    }

    public void setDryArea(DryArea dr) {
        _dr = dr;
    }

    /**
     * Leaves _act as it is. activity() still prefers this fragment whenever it is non-null.
     */
    public void setCurrentActivity(Fragment activity) {
        this._currentActivity = activity;
    }

    /** For the Activity screens (EquipmentAddActivity4, EquipmentViewActivity3) that use the container. */
    public void setCurrentActivity(Activity act) {
        // Clears the fragment so that activity() falls back to this Activity. Otherwise a fragment
        // left from an earlier screen would win.
        this._currentActivity = null;
        this._act = act;
    }

    /** The hosting Activity: the fragment's, else the one set directly. */
    Activity activity() {
        // Example: a fragment set through setCurrentActivity(Fragment) returns that fragment's
        // getActivity(). After setCurrentActivity(Activity) it returns the Activity passed in.
        // With neither set it returns null.
        return _currentActivity != null ? _currentActivity.getActivity() : _act;
    }

    public Fragment currentActivity() {
        return _currentActivity;
    }

    public ScannedEquipmentArea dialog() {
        return _dialog;
    }

    /**
     * Only stored here; getRootView hands back the same reference.
     */
    public void setRootView(View rootView) {
        this._rootView = rootView;
    }

    public View getRootView() {
        return _rootView;
    }

    /**
     * Maps an EQUIPTYPE name, matched after upper-casing, to a parent code. Example: "Airmover"
     * becomes AIRMOVER, which gives "AMVR". Both DESICCANT and DEHUMIDIFIER give "DEHU", so
     * setEquipmentProps treats them alike. Text that matches no constant throws
     * IllegalArgumentException, and null throws NullPointerException. The callers catch these,
     * after they have already assigned eqMaster.
     */
    private String getEntityParentName(String eqType){
        switch(EQUIPTYPE.valueOf(eqType.toUpperCase())){
            case AIRMOVER:
                return "AMVR";
            case DEHUMIDIFIER:
                return "DEHU";
            case AIRSCRUBBER:
                return "ASCR";
            case DESICCANT:
                return "DEHU";
            case RESCUEMAT:
                return "RM";
            case OTHER:
                return "OTHER";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                return "RM";
        }
    }

    /**
     * Row-colour toggle shared by loadLayouts and loadExistingEquipLayouts. Only
     * loadExistingEquipLayouts resets it, so loadLayouts continues the alternation from where the
     * previous list stopped.
     */
    private boolean isEven = true;

    /**
     * Loads every active property row of the floor object whose PARENTID equals the argument, and
     * builds a new eqMaster from them. The result is given only through eqMaster. When no rows
     * match, the field keeps its earlier value, so moveEquipment sets it to null first.
     * moveEquipment passes its barCode argument here, so that value must be a floor object's
     * parent id to match.
     */
    public void getEquipmentDetailsFormFoFrops(String strParentId) {

        // A row counts as active when ACTIVE is null, '1', or 'true' in any letter case. The same
        // filter appears in the other floor-object queries.
        String strQry = "SELECT * FROM FLOOROBJECTPROPERTIES WHERE PARENTID = ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String[] whereArgs = {strParentId};
        Cursor res = null;

        try {
            res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(strQry, whereArgs);

            if (res.getCount() > 0) {
                String sPropsName;
                String sPropsValue;
                HashMap<String, String> eqProps = new HashMap<String, String>();

                // The third column is read as the property name and the fourth as its value. They
                // are collected into a map first, so when a name repeats, the value from the later
                // row wins.
                while (res.moveToNext()) {
                    sPropsName = res.getString(2);
                    sPropsValue = res.getString(3);
                    eqProps.put(sPropsName, sPropsValue);
                }

                // Replaces the shared field, so any reference a caller held to the previous
                // eqMaster no longer matches it.
                eqMaster = new EquipmentMaster();
                eqMaster.setfoPropsParentId(strParentId);

                // HashMap iteration order is not fixed. When more than one of AirMoverType,
                // OtherType and SubType is present, any of them may end up as the entity category
                // name. The name comparisons ignore letter case.
                for (Map.Entry<String, String> entry : eqProps.entrySet()) {
                    sPropsName = entry.getKey();
                    if ("BARCODE".equalsIgnoreCase(sPropsName))
                        eqMaster.setBarcode(entry.getValue());
                    // Only this loader copies STOPPEDAT. The barcode-based loader below does not.
                    if ("STOPPEDAT".equalsIgnoreCase(sPropsName))
                        eqMaster.setStopDate(entry.getValue());
                    if ("EquipmentType".equalsIgnoreCase(sPropsName)) {
                        eqMaster.setEquipType(entry.getValue());
                    }
                    // Label fills both the label and the equipment name, so later code that reads
                    // equipName() gets the label.
                    if ("Label".equalsIgnoreCase(sPropsName)) {
                        eqMaster.setLabel(entry.getValue());
                        eqMaster.setEquipName(entry.getValue());
                    }
                    if ("AirMoverType".equalsIgnoreCase(sPropsName)) {
                        eqMaster.setEntityCatName(entry.getValue());
                    }
                    if ("OtherType".equalsIgnoreCase(sPropsName)) {
                        eqMaster.setEntityCatName(entry.getValue());
                    }
                    if ("SubType".equalsIgnoreCase(sPropsName)) {
                        eqMaster.setEntityCatName(entry.getValue());
                    }

                }
                // The parent code is derived from the EquipmentType property. Example:
                // EquipmentType "Desiccant" gives "DEHU". A missing EquipmentType throws here, and
                // setEquipmentProps is then skipped.
                eqMaster.setEntityParentName(getEntityParentName(eqMaster.equipType()));
                // setEquipmentProps may call resetEqpMaster, which puts a new "Unknown" object
                // into eqMaster in place of the one built above.
                setEquipmentProps(eqMaster);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor is closed even when mapping throws.
            GenericDAO.closeCursor(res);
        }
    }

    /**
     * Two steps. First it finds the floor object that carries this BARCODE property, whether or
     * not that object is stopped. Then it loads all of that object's active properties into a new
     * eqMaster, in the same way as getEquipmentDetailsFormFoFrops. It returns true only when the
     * second query returned rows and setEquipmentProps finished without throwing.
     */
    public boolean getEquipmentDetailsFromFoProps(String strBarcode) {
        String strFoParentId = null;

        String strQry = "SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)= 'BARCODE' AND PROPERTYVALUE = ? AND "
                + "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String[] whereArgs = {strBarcode};
        Cursor res = null;
        boolean bResult = false;

        try {

            res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(strQry, whereArgs);
            // Only the first matching row is used. If several floor objects carry the barcode,
            // SQLite's row order decides which one is loaded.
            if (res.moveToNext()) {
                strFoParentId = res.getString(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(res);
        }

        // An empty or null parent id means no floor object has this barcode. The method then
        // returns false and leaves eqMaster untouched.
        if (!StringUtil.isEmpty(strFoParentId)) {

            strQry = "SELECT * FROM FLOOROBJECTPROPERTIES WHERE PARENTID = ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            whereArgs = new String[]{strFoParentId};

            try {
                res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(strQry, whereArgs);

                if (res.getCount() > 0) {
                    String sPropsName;
                    String sPropsValue;
                    HashMap<String, String> eqProps = new HashMap<String, String>();

                    while (res.moveToNext()) {
                        sPropsName = res.getString(2);
                        sPropsValue = res.getString(3);

                        eqProps.put(sPropsName, sPropsValue);
                    }

                    eqMaster = new EquipmentMaster();
                    eqMaster.setfoPropsParentId(strFoParentId);
                    for (Map.Entry<String, String> entry : eqProps.entrySet()) {
                        sPropsName = entry.getKey();

                        if ("BARCODE".equalsIgnoreCase(sPropsName))
                            eqMaster.setBarcode(entry.getValue());
                        if ("EquipmentType".equalsIgnoreCase(sPropsName)) {
                            eqMaster.setEquipType(entry.getValue());
                        }
                        if ("Label".equalsIgnoreCase(sPropsName)) {
                            eqMaster.setLabel(entry.getValue());
                            eqMaster.setEquipName(entry.getValue());
                        }
                        if ("AirMoverType".equalsIgnoreCase(sPropsName)) {
                            eqMaster.setEntityCatName(entry.getValue());
                        }
                        if ("OtherType".equalsIgnoreCase(sPropsName)) {
                            eqMaster.setEntityCatName(entry.getValue());
                        }
                        if ("SubType".equalsIgnoreCase(sPropsName)) {
                            eqMaster.setEntityCatName(entry.getValue());
                        }

                    }
                    eqMaster.setEntityParentName(getEntityParentName(eqMaster.equipType()));
                    setEquipmentProps(eqMaster);
                    // Set only after setEquipmentProps returns. If getEntityParentName throws,
                    // eqMaster has been replaced but the result stays false.
                    bResult = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                GenericDAO.closeCursor(res);
            }
        }
        return bResult;
    }

    /**
     * Shared scratch result for the lookups above and for placeInEquipment. It is read right after
     * each lookup and overwritten by the next one.
     */
    EquipmentMaster eqMaster = null;

    /**
     * Stops the running placement of a barcode in the current loss by writing a stop time into its
     * STOPPEDAT property, then checks the asset in as ONSITEPO. A barcode already in eqMasters()
     * returns at once. A barcode with no running floor object under a level of this loss writes
     * nothing and records no check-in.
     */
    public void pullEquipment(String strBarCode, DryArea dr) {
        //check if equipment is already used.
        if (duplicateFound(strBarCode))
            return;
        Cursor res = null;
        String strQry = "SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)= 'BARCODE' AND PROPERTYVALUE = ? AND PARENTID IN(SELECT PARENTID "
                + "FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='STOPPEDAT' AND IFNULL(PROPERTYVALUE,'')='') AND FLOORID IN(SELECT GUID_TX FROM "
                + "DRY_LEVEL WHERE PARENT_ID_TX=?)AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String strFoParentId = null;

        // The second argument is the current loss's id. The query keeps only floor objects whose
        // FLOORID is a level of that loss and whose STOPPEDAT is null or empty.
        String[] whereArgs = {strBarCode, GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").Id()};
        try {
            res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(strQry, whereArgs);
            if (res.moveToNext())
                strFoParentId = res.getString(0);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(res);
        }

        // The stop time starts as the current date. If StartedAt is empty it becomes "". If the
        // loss is dried out, the loss's dry-out timestamp is used. The chamber's dry-out timestamp
        // is tried only when that loss timestamp comes back empty. So for a started unit in a loss
        // that is not dried out, the current date stays and the chamber is never checked.
        String strStopTime = DateUtil.getCurrentDate();
        String sStartDt = GenericDAO.getFloorObjectPropertyValue1(strFoParentId, "StartedAt");
        if (StringUtil.isEmpty(sStartDt)) {
            strStopTime = "";
        } else {
            if (GenericDAO.isLossDriedOut())
                strStopTime = GenericDAO.getLossDryOutTs();
            if (StringUtil.isEmpty(strStopTime)) {
                // The chamber is looked up through the area's guid, so dr must be non-null on this
                // path.
                String strDcGuid = GenericDAO.getDryingChamberGuidByAreaId(dr.get_guid_tx());
                if (GenericDAO.isChamberDriedOut(strDcGuid))
                    strStopTime = GenericDAO.getDryOutTs(strDcGuid);
            }
        }

        if (!StringUtil.isEmpty(strFoParentId)) {
            String strQuery = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE = '"
                    + strStopTime
                    + "'"
                    + "WHERE UPPER(PROPERTYNAME) ='STOPPEDAT' AND PARENTID = ?";
            // Writes the chosen stop time into the STOPPEDAT property of the found floor object.
            DBInitializer.getDbHelper().tryExecuteWithArgs(strQuery, strFoParentId);

            try {
                // Stamps the supervisor and a UTC time on the same STOPPEDAT row in a separate
                // update. Any failure of this update is ignored, so the stop time above stays
                // written.
                ContentValues updateValues = new ContentValues();
                updateValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
                updateValues.put("UPDATE_DT", StringUtil.getUTCTime2());

                String[] args = {"STOPPEDAT", strFoParentId};
                DBInitializer.getDbHelper().updateRow2("FLOOROBJECTPROPERTIES", updateValues, "UPPER(PROPERTYNAME) =? AND PARENTID = ?", args);
            } catch (Throwable t) {
            }
            //checkin asset to container which iteration is onsitepo.
            saveEquipmentStatus(strBarCode, "ONSITEPO");
        }
    }

    /**
     * Same lookup and stop-time rule as pullEquipment, but without the eqMasters() duplicate
     * check. It returns early when no running floor object with this barcode exists under a level
     * of the current loss.
     */
    public void stopEquipment(String strBarCode, DryArea dr) {
        Cursor res = null;
        String strQry = "SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)= 'BARCODE' AND PROPERTYVALUE = ? AND PARENTID IN(SELECT PARENTID "
                + "FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='STOPPEDAT' AND IFNULL(PROPERTYVALUE,'')='') AND FLOORID IN(SELECT GUID_TX FROM "
                + "DRY_LEVEL WHERE PARENT_ID_TX=?)AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String strFoParentId = null;

        String[] whereArgs = {strBarCode, GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").Id()};
        try {
            res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(strQry, whereArgs);
            if (res.moveToNext())
                strFoParentId = res.getString(0);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(res);
        }

        String strStopTime = DateUtil.getCurrentDate();
        String sStartDt = GenericDAO.getFloorObjectPropertyValue1(strFoParentId, "StartedAt");

        if (StringUtil.isEmpty(sStartDt)) {
            strStopTime = "";
        } else {
            if (GenericDAO.isLossDriedOut())
                strStopTime = GenericDAO.getLossDryOutTs();
            if (StringUtil.isEmpty(strStopTime)) {
                String strDcGuid = GenericDAO.getDryingChamberGuidByAreaId(dr.get_guid_tx());
                if (GenericDAO.isChamberDriedOut(strDcGuid))
                    strStopTime = GenericDAO.getDryOutTs(strDcGuid);
            }
        }

        // The stop time is computed before this check even when nothing was found. Only the writes
        // below depend on a found parent id.
        if (StringUtil.isEmpty(strFoParentId))
            return;

        String strQuery = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE = '"
                + strStopTime
                + "'"
                + "WHERE UPPER(PROPERTYNAME) ='STOPPEDAT' AND PARENTID = ?";
        DBInitializer.getDbHelper().tryExecuteWithArgs(strQuery, strFoParentId);

        // Audit stamp for the STOPPEDAT row. Errors are ignored so that the ONSITE-PO check-in
        // below still runs.
        ContentValues updateValues = new ContentValues();
        updateValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        updateValues.put("UPDATE_DT", StringUtil.getUTCTime2());
        try {
            DBInitializer.getDbHelper().updateRow2("FLOOROBJECTPROPERTIES", updateValues, "UPPER(PROPERTYNAME) ='STOPPEDAT' AND PARENTID = ?", strFoParentId);
        } catch (Throwable t) {
        }
        //checkin asset to container which iteration is onsitepo.
        saveEquipmentStatus(strBarCode, "ONSITEPO");
    }

    /**
     * Moves equipment that is already on a floor object into dr. It loads the object by id through
     * getEquipmentDetailsFormFoFrops. With a barcode, it saves into dr unless the barcode is
     * already running in that same area. Without a barcode, it stops the old object and re-creates
     * it through saveEquipmentUsingFoId. Only barcoded equipment is then checked in as ONSITE.
     */
    public void moveEquipment(String barCode, DryArea dr, String strLogCd) {

        if(StringUtil.isEmpty(barCode))
            return;
        // Cleared so that the null check after the lookup detects "not found" instead of finding
        // the previous scan's object.
        eqMaster = null;
        getEquipmentDetailsFormFoFrops(barCode);
        if (eqMaster == null)
            return;

        // A non-empty strLogCd overrides any log code set during the lookup.
        if (!StringUtil.isEmpty(strLogCd))
            eqMaster.setLogCode(strLogCd);
        try {
            if(!StringUtil.isEmpty(eqMaster.barCode())){
                // Example: the barcode is running in area X and dr is X. The call returns true and
                // the same-room flag becomes true, so nothing is saved. If dr is area Y, the flag
                // is false and the equipment is saved into Y.
                if (isEquipmentAlreadyUsed(eqMaster, dr)) {
                    if (!isRunningInSameRoom()) {
                        saveEquipment(eqMaster, dr);
                    }
                } else {
                    saveEquipment(eqMaster, dr);
                }
            } else{
                // Equipment without a barcode cannot be found by the barcode query in
                // isEquipmentAlreadyUsed, so it goes through the floor-object-id path.
                saveEquipmentUsingFoId(eqMaster, dr);
            }

            //checkin asset to container which iteration is onsite.
            if(!StringUtil.isEmpty(eqMaster.barCode()))
                saveEquipmentStatus(eqMaster.barCode(), "ONSITE");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Main scan entry point. status "ONSITE" places the equipment and "ONSITEPO" pulls it out, and
     * status must be non-null. Steps in order: with no area, QS equipment is only checked in.
     * Duplicates stop an ONSITE scan. QS equipment being pulled out is stopped and checked in.
     * Otherwise it tries an existing floor object, then the equipment master: several rows open a
     * picker, and one row or none builds eqMaster and places or pulls it.
     */
    public void placeInEquipment(String barCode, DryArea dr, String status) {
        if(dr == null) {
            // With no dry area, QS equipment gets an asset check-in only, and no floor objects are
            // touched.
            EquipmentMaster equipmentMaster = GenericDAO.getQsEqp(barCode);
            if (equipmentMaster != null) {
                //check in assets into container
                if(status.equalsIgnoreCase("ONSITE"))
                    checkInAssets(equipmentMaster, "ONSITE");
                else
                    checkInAssets(equipmentMaster, "ONSITEPO");
                return;
            }
        }

        //check if equipment is already used.
        if (duplicateFound(barCode) && status.equalsIgnoreCase("ONSITE"))
            return;
        if(StringUtil.isEmpty(barCode))
            return;

        //Qs Equipment Handling
        //simulate the same operation as STOPPED AT OPERATION
        EquipmentMaster qsEqp = GenericDAO.getQsEqp(barCode);
        // QS equipment being pulled out follows the same stop-time path as pullEquipment. It is
        // then checked in with the QS record and not a master row.
        if (qsEqp != null && status.equalsIgnoreCase("ONSITEPO")) {
            pullEquipment(barCode, dr);
            //Simulate QS equipment as turned off.
            checkInAssets(qsEqp, "ONSITEPO");
            return;
        }
        Cursor res = null;

            String txtQry = "SELECT EM.GUID_TX,EM.BARCODE, EM.LGR_NM AS EQUIP_NM,IFNULL(PC.CODE, EM.ENTITY_CATEGORY_CODE) AS PARENT_CODE,PC.NAME AS PARENT_NAME,ifnull(C.CODE, EM.ENTITY_CATEGORY_CODE) AS ENTITY_CODE,ifnull(C.NAME, EM.ENTITY_CATEGORY_NAME) AS ENTITY_NAME,"+
                    "EM.FRANID,EM.PRI_ACCT_CD FROM EquipmentMaster EM LEFT JOIN AT_CATEGORIES PC ON EM.ENTITY_PARENT_CODE = PC.CODE "+
                    " AND PC.PRI_ACCT_CD=? AND (IFNULL(PC.ACTIVE,'1')='1' OR UPPER(PC.ACTIVE)='TRUE') "+
                    "LEFT JOIN AT_CATEGORIES C ON EM.ENTITY_CATEGORY_CODE = C.CODE "+
                    " AND C.PRI_ACCT_CD=? "+
                    " AND (IFNULL(C.ACTIVE,'1')='1' OR UPPER(C.ACTIVE)='TRUE') WHERE EM.BARCODE = ? "+
                    " AND EM.PRI_ACCT_CD=? AND (IFNULL(EM.ACTIVE,'1')='1' OR UPPER(EM.ACTIVE)='TRUE') ";

            // The loss's primary account code filters both category joins and the equipment
            // master. Franchise is not filtered here, unlike getEquipmentName.
            Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            String[] whereArgs = new String[]{loss.get_pri_acct_cd(), loss.get_pri_acct_cd(),
                    barCode, loss.get_pri_acct_cd()};
            try {
                res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(txtQry, whereArgs);

                // The lookup runs for every status and assigns eqMaster as a side effect. Only
                // ONSITE takes this branch. For ONSITEPO the object it built can still reach
                // resetEqpMaster further down.
                if (getEquipmentDetailsFromFoProps(barCode) && status.equalsIgnoreCase("ONSITE")) {
                    if (dr != null)
                        saveEquipments(dr, eqMaster);
                    // Placement is done before this call, which then re-reads the master rows only
                    // to check the asset in.
                    setLocationAndCheckIn(barCode);
                } else if (res.getCount() > 1) {
                    // Several master rows share this barcode. Each is built into its own
                    // EquipmentMaster, and the user picks one in PickBarcodePopup.
                    alMultiLocEqp = new ArrayList<EquipmentMaster>();
                    while (res.moveToNext()) {
                        eqMaster = new EquipmentMaster();
                        eqMaster.setGuIdTx(res.getString(0));
                        eqMaster.setBarcode(res.getString(1));
                        eqMaster.setEquipName(res.getString(2));
                        eqMaster.setEntityCatCode(res.getString(5));
                        eqMaster.setEntityCatName(res.getString(6));
                        eqMaster.setEntityParentName(res.getString(3));
                        // Blank franchise or account values fall back to the signed-in
                        // supervisor's, so the later category lookups always have both values.
                        eqMaster._franId = StringUtil.toString(res.getString(7));
                        eqMaster._priAcctCode = StringUtil.toString(res.getString(8));
                        if (StringUtil.isEmpty(eqMaster._franId))
                            eqMaster._franId = SupervisorInfo.supervisor_franchise;
                        if (StringUtil.isEmpty(eqMaster._priAcctCode))
                            eqMaster._priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;
                        //Setting SUb Type and its parent Types based on the selection from master file
                        eqMaster.setSubTypeknown(eqMaster.entityParentName(),
                                eqMaster.entityCatName(), eqMaster._franId, eqMaster._priAcctCode, eqMaster.equipName());
                        // Decides known or unknown from the PARENT_CODE column. That column falls
                        // back to the entity category code when no parent category joins.
                        if(isEquipmentKnown(eqMaster.entityParentName())){
                            setEquipmentProps(eqMaster);
                        }
                        else{
                            // Unlike resetEqpMaster, this edits the row's own object, so its GUID
                            // and name remain visible in the picker list.
                            eqMaster.setEntityCatCode("EQP");
                            eqMaster.setEntityCatName("Equipment");
                            eqMaster.setBarcode(barCode);
                            eqMaster.setEntityParentName("Unknown");
                            eqMaster.setTypeknown(false);
                            eqMaster.setSubTypeknown("", "", eqMaster._franId,eqMaster._priAcctCode,eqMaster.equipName());
                            if(StringUtil.isEmpty(eqMaster._franId))
                                eqMaster._franId = SupervisorInfo.supervisor_franchise;
                            if(StringUtil.isEmpty(eqMaster._priAcctCode))
                                eqMaster._priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;
                        }
                        // setEquipmentProps may have replaced eqMaster with a reset object. The
                        // list receives whatever the field holds at this point.
                        alMultiLocEqp.add(eqMaster);

                    }
                    // The picker gets this container, the candidates, the area and the status, and
                    // the choice is carried on from there.
                    new PickBarcodePopup(activity(), dialog(),
                            ScannedEquipmentContainer.this, alMultiLocEqp, dr, false,status).show();
                } else {
                    if (res.moveToNext()) {
                        eqMaster = new EquipmentMaster();
                        eqMaster.setGuIdTx(res.getString(0));
                        eqMaster.setBarcode(res.getString(1));
                        eqMaster.setEquipName(res.getString(2));
                        eqMaster.setEntityCatCode(res.getString(5));
                        eqMaster.setEntityCatName(res.getString(6));
                        eqMaster.setEntityParentName(res.getString(3));
                        eqMaster._franId = StringUtil.toString(res.getString(7));
                        eqMaster._priAcctCode = StringUtil.toString(res.getString(8));
                        if (StringUtil.isEmpty(eqMaster._franId))
                            eqMaster._franId = SupervisorInfo.supervisor_franchise;
                        if (StringUtil.isEmpty(eqMaster._priAcctCode))
                            eqMaster._priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;
                       //Setting SUb Type and its parent Types based on the selection from master file
                        eqMaster.setSubTypeknown(eqMaster.entityParentName(),
                                eqMaster.entityCatName(), eqMaster._franId, eqMaster._priAcctCode,eqMaster.equipName());
                        if(isEquipmentKnown(eqMaster.entityParentName())){
                            setEquipmentProps(eqMaster);
                        }
                        else{
                            // resetEqpMaster builds a new object. The master row's GUID and name
                            // are dropped, and its franchise and account carry over.
                            resetEqpMaster(barCode,eqMaster);
                        }
                    } else {
                        // No master row exists. Franchise and account are taken from whatever
                        // eqMaster holds now, which may be the object just built by
                        // getEquipmentDetailsFromFoProps or one left from an earlier scan.
                        resetEqpMaster(barCode,eqMaster);
                    }

                    if (eqMaster != null) {
                        // Runs after setEquipmentProps, so a desiccant ends with log code "C" even
                        // though the DEHU branch had set "D".
                        if ("DESICCANT".equalsIgnoreCase(eqMaster._equipType))
                            eqMaster.setLogCode("C");
                        if (status.equalsIgnoreCase("ONSITE")) {
                            // Without an area nothing is written to the floor tables, but the
                            // asset check-in still runs.
                            if (dr != null)
                                saveEquipments(dr, eqMaster);
                            checkInAssets(eqMaster, "ONSITE");
                        } else {
                            if (dr != null)
                                pullEquipment(barCode, dr);
                            checkInAssets(eqMaster, "ONSITEPO");
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                GenericDAO.closeCursor(res);
            }
    }

    /**
     * Reads the master rows for the barcode again and records an ONSITE check-in. With several
     * rows it opens the picker with a null area. With one row or none it builds eqMaster in the
     * same way as placeInEquipment and checks it in directly.
     */
    private void setLocationAndCheckIn(String barCode){
        Cursor res = null;
        String txtQry = "SELECT EM.GUID_TX,EM.BARCODE, EM.LGR_NM AS EQUIP_NM,IFNULL(PC.CODE, EM.ENTITY_CATEGORY_CODE) AS PARENT_CODE,PC.NAME AS PARENT_NAME,ifnull(C.CODE, EM.ENTITY_CATEGORY_CODE) AS ENTITY_CODE,ifnull(C.NAME, EM.ENTITY_CATEGORY_NAME) AS ENTITY_NAME,"+
                "EM.FRANID,EM.PRI_ACCT_CD FROM EquipmentMaster EM LEFT JOIN AT_CATEGORIES PC ON EM.ENTITY_PARENT_CODE = PC.CODE "+
                " AND PC.PRI_ACCT_CD=? AND (IFNULL(PC.ACTIVE,'1')='1' OR UPPER(PC.ACTIVE)='TRUE') "+
                "LEFT JOIN AT_CATEGORIES C ON EM.ENTITY_CATEGORY_CODE = C.CODE "+
                " AND C.PRI_ACCT_CD=? "+
                " AND (IFNULL(C.ACTIVE,'1')='1' OR UPPER(C.ACTIVE)='TRUE') WHERE EM.BARCODE = ? "+
                " AND EM.PRI_ACCT_CD=? AND (IFNULL(EM.ACTIVE,'1')='1' OR UPPER(EM.ACTIVE)='TRUE') ";

        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String[] whereArgs = new String[]{loss.get_pri_acct_cd(), loss.get_pri_acct_cd(),
                barCode, loss.get_pri_acct_cd()};
        try {
            res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(txtQry, whereArgs);

            if (res.getCount() > 1) {
                alMultiLocEqp = new ArrayList<EquipmentMaster>();
                while (res.moveToNext()) {
                    eqMaster = new EquipmentMaster();
                    eqMaster.setGuIdTx(res.getString(0));
                    eqMaster.setBarcode(res.getString(1));
                    eqMaster.setEquipName(res.getString(2));
                    eqMaster.setEntityCatCode(res.getString(5));
                    eqMaster.setEntityCatName(res.getString(6));
                    eqMaster.setEntityParentName(res.getString(3));
                    eqMaster._franId = StringUtil.toString(res.getString(7));
                    eqMaster._priAcctCode = StringUtil.toString(res.getString(8));
                    if (StringUtil.isEmpty(eqMaster._franId))
                        eqMaster._franId = SupervisorInfo.supervisor_franchise;
                    if (StringUtil.isEmpty(eqMaster._priAcctCode))
                        eqMaster._priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;
                    //Setting SUb Type and its parent Types based on the selection from master file
                    eqMaster.setSubTypeknown(eqMaster.entityParentName(),
                            eqMaster.entityCatName(), eqMaster._franId, eqMaster._priAcctCode,eqMaster.equipName());
                    if(isEquipmentKnown(eqMaster.entityParentName())){
                        setEquipmentProps(eqMaster);
                    }
                    else{
                        eqMaster.setEntityCatCode("EQP");
                        eqMaster.setEntityCatName("Equipment");
                        eqMaster.setBarcode(barCode);
                        eqMaster.setEntityParentName("Unknown");
                        eqMaster.setTypeknown(false);
                        eqMaster.setSubTypeknown("", "", eqMaster._franId,eqMaster._priAcctCode,eqMaster.equipName());
                        if(StringUtil.isEmpty(eqMaster._franId))
                            eqMaster._franId = SupervisorInfo.supervisor_franchise;
                        if(StringUtil.isEmpty(eqMaster._priAcctCode))
                            eqMaster._priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;
                    }
                    alMultiLocEqp.add(eqMaster);

                }
                // The area is passed as null here because placeInEquipment has already saved into
                // the area before calling this method.
                new PickBarcodePopup(activity(), dialog(),
                        ScannedEquipmentContainer.this, alMultiLocEqp, null, false,"ONSITE").show();
            } else {
                if (res.moveToNext()) {
                    eqMaster = new EquipmentMaster();
                    eqMaster.setGuIdTx(res.getString(0));
                    eqMaster.setBarcode(res.getString(1));
                    eqMaster.setEquipName(res.getString(2));
                    eqMaster.setEntityCatCode(res.getString(5));
                    eqMaster.setEntityCatName(res.getString(6));
                    eqMaster.setEntityParentName(res.getString(3));
                    eqMaster._franId = StringUtil.toString(res.getString(7));
                    eqMaster._priAcctCode = StringUtil.toString(res.getString(8));
                    if (StringUtil.isEmpty(eqMaster._franId))
                        eqMaster._franId = SupervisorInfo.supervisor_franchise;
                    if (StringUtil.isEmpty(eqMaster._priAcctCode))
                        eqMaster._priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;
                    //Setting SUb Type and its parent Types based on the selection from master file
                    eqMaster.setSubTypeknown(eqMaster.entityParentName(),
                            eqMaster.entityCatName(), eqMaster._franId, eqMaster._priAcctCode,eqMaster.equipName());
                    if(isEquipmentKnown(eqMaster.entityParentName())){
                        setEquipmentProps(eqMaster);
                    }
                    else{
                        resetEqpMaster(barCode,eqMaster);
                    }
                } else {
                    resetEqpMaster(barCode,eqMaster);
                }
                // Each branch above assigns eqMaster, so the check-in always has an object.
                checkInAssets(eqMaster, "ONSITE");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(res);
        }
    }

    /**
     * Handles QR-scanned equipment for the dialog's table. It reads AT_EquipmentMaster for this
     * barcode and account, flags the result as QR, and derives a log code from the mitigation
     * type. It adds the equipment to alEqpMaster once, updates the dialog's counts and totals, and
     * then refreshes the dialog. A duplicate barcode in eqMasters() or an empty barcode does
     * nothing.
     */
    public void placeInQREquipment(String barCode, DryArea dr) {
        //check if equipment is already used.
        if (duplicateFound(barCode))
            return;
        if(StringUtil.isEmpty(barCode))
            return;
        Cursor res = null;
        String txtQry = "select GUID_TX,BARCODE,EQUIPMENT_NAME,EQUIPMENT_TYPE,PARENT_TYPE,PARENT_TYPE_NAME,QSManufacturerId,QSModelNumber,franid,pri_acct_cd FROM "+
                "AT_EquipmentMaster WHERE BARCODE=? AND PRI_ACCT_CD=?  AND (IFNULL(ACTIVE,1)=1 )";
        String[] whereArgs = {barCode,GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
        try {
            res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(txtQry, whereArgs);
            String equipType = "";
            if (res.moveToNext()) {
                eqMaster = new EquipmentMaster();
                eqMaster.setGuIdTx(res.getString(0));
                eqMaster.setBarcode(res.getString(1));
                eqMaster.setEquipName(res.getString(2));
                eqMaster.setEntityCatCode(res.getString(3));
                eqMaster.setEntityParentName(res.getString(5));
                eqMaster.setEntityCatName(GenericDAO.getMitigationSubType(barCode));
                eqMaster.setQrEqp(true);
                eqMaster.setManuId(res.getString(6));
                eqMaster.setModelNum(res.getString(7));
                eqMaster._franId = StringUtil.toString(res.getString(8));
                eqMaster._priAcctCode = StringUtil.toString(res.getString(9));
                if (StringUtil.isEmpty(eqMaster._franId))
                    eqMaster._franId = "SYSTEM";
                if (StringUtil.isEmpty(eqMaster._priAcctCode))
                    eqMaster._priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;
                // Example: type "Dehumidifier" gives log code "D" and "Desiccant" gives "C". Any
                // type not listed, including an empty one, gives "U".
                equipType = GenericDAO.getMitigationType(barCode);
                if("AIRMOVER".equalsIgnoreCase(equipType)){
                    eqMaster.setLogCode("A");
                }else if("DEHUMIDIFIER".equalsIgnoreCase(equipType)){
                    eqMaster.setLogCode("D");
                }else if("DESICCANT".equalsIgnoreCase(equipType)){
                    eqMaster.setLogCode("C");
                }else if("AIRSCRUBBER".equalsIgnoreCase(equipType)){
                    eqMaster.setLogCode("S");
                }else if("RESCUEMAT".equalsIgnoreCase(equipType)){
                    eqMaster.setLogCode("R");
                }else if("OTHER".equalsIgnoreCase(equipType)){
                    eqMaster.setLogCode("O");
                }else{
                    eqMaster.setLogCode("U");
                }
            } else {
                // With no row, the equipment becomes Unknown and equipType is "". It is still
                // listed, but no counters change.
                resetEqpMaster(barCode,eqMaster);
                equipType = "";
            }

            if (eqMaster != null) {
                if(alEqpMaster == null)
                    alEqpMaster = new ArrayList<EquipmentMaster>();

                // Counters grow only for a barcode that is new to the list, matched without regard
                // to letter case. Rescanning refreshes the dialog without adding to the totals.
                if(!isEqpmAddedToList(barCode)){
                    alEqpMaster.add(eqMaster);

                    if("AIRMOVER".equalsIgnoreCase(equipType)){
                        _dialog.setAmCount(_dialog.getAmCount() + 1);
                    }else if("DEHUMIDIFIER".equalsIgnoreCase(equipType)){
                        // Example: two dehumidifiers whose models report AHAM 70 and 80 give a
                        // dehu count of 2 and a total AHAM of 150. A model missing from the QS
                        // table adds to the count but not to the totals.
                        _dialog.setDehuCount(_dialog.getDehuCount() + 1);
                        QSEquipmentModel qsEquipmentModel = GenericDAO.getQsModelInfo(eqMaster.getManuId(),eqMaster.getModelNum());
                        if(qsEquipmentModel!=null){
                            double aham = qsEquipmentModel.getAham();
                            double cfm  = qsEquipmentModel.getScfm();
                            _dialog.setTotalAham(_dialog.getTotalAham() + aham);
                            _dialog.setTotalCfm(_dialog.getTotalCfm() + cfm);
                        }
                    }else if("DESICCANT".equalsIgnoreCase(equipType)){
                        // Desiccants count toward the same dehu count and AHAM/CFM totals as
                        // dehumidifiers.
                        _dialog.setDehuCount(_dialog.getDehuCount() + 1);
                        QSEquipmentModel qsEquipmentModel = GenericDAO.getQsModelInfo(eqMaster.getManuId(),eqMaster.getModelNum());
                        if(qsEquipmentModel!=null){
                            double aham = qsEquipmentModel.getAham();
                            double cfm  = qsEquipmentModel.getScfm();
                            _dialog.setTotalAham(_dialog.getTotalAham() + aham);
                            _dialog.setTotalCfm(_dialog.getTotalCfm() + cfm);
                        }
                    }
                }

                // Runs after every successful lookup, even for a barcode already listed, so the
                // table and recommendations reflect the current totals.
                _dialog.addRowData(alEqpMaster);
                _dialog.showAmRecommendation();
                _dialog.showDehuRecommendaion();
                _dialog.showRecommendPanel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            GenericDAO.closeCursor(res);
        }
    }

    /**
     * Matching ignores letter case, unlike duplicateFound, which needs an exact match. A null or
     * empty list means not added.
     */
    public boolean isEqpmAddedToList(String strBarcode){
        if(alEqpMaster == null || alEqpMaster.size() <= 0)
            return false;
        for (EquipmentMaster t_eqMaster : alEqpMaster) {
            if(strBarcode.equalsIgnoreCase(t_eqMaster.barCode())){
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a fresh Unknown equipment object with category EQP into eqMaster for the barcode. It
     * keeps only franchise and account from tempObj, falling back to the supervisor's values.
     * tempObj may be eqMaster itself, and its values are read before the field is replaced.
     * Example: a tempObj with franchise "" and account "A1" gives the supervisor's franchise and
     * "A1".
     */
    private void resetEqpMaster(String barcode, EquipmentMaster tempObj) {
        String _franId;
        String _priAcctCode;

        if (tempObj != null) {
            _franId = StringUtil.toString(tempObj._franId);
            _priAcctCode = StringUtil.toString(tempObj._priAcctCode);
        } else {
            _franId = "";
            _priAcctCode = "";
        }

        if(StringUtil.isEmpty(_franId))
            _franId = SupervisorInfo.supervisor_franchise;
        if(StringUtil.isEmpty(_priAcctCode))
            _priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;

        // A new object, so code that still holds tempObj sees its old fields. Only the shared
        // field changes.
        this.eqMaster = new EquipmentMaster();
        eqMaster.setEntityCatCode("EQP");
        eqMaster.setEntityCatName("Equipment");
        eqMaster.setBarcode(barcode);
        eqMaster.setEntityParentName("Unknown");
        eqMaster.setTypeknown(false);
        eqMaster._franId = _franId;
        eqMaster._priAcctCode = _priAcctCode;
        eqMaster.setSubTypeknown("", "", eqMaster._franId,eqMaster._priAcctCode,eqMaster.equipName());
    }

    /**
     * Enriches equipment according to its parent code. QS equipment is left as it is. An empty
     * parent makes it Unknown. DEHU gets log code "D" and humidity specs when found, and becomes
     * Unknown only when no specs exist and the category, type or parent is missing. ASCR gets "S"
     * and becomes Unknown without specs. Any other parent code leaves it unchanged.
     */
    private void setEquipmentProps(EquipmentMaster eqp) {
        // skip QS equipment
        if (GenericDAO.getQsEqp(eqp.barCode()) != null)
            return;

        String parentName = eqp.entityParentName();
        if(StringUtil.isEmpty(parentName)) {
            resetEqpMaster(eqp._barCode, eqp);
            return;
        }

        if ("AMVR".equalsIgnoreCase(parentName)) {
            // need to handle it.
        } else if ("DEHU".equalsIgnoreCase(parentName)) {
            eqp.setLogCode("D");
            // The specs are matched on category name, equipment name, franchise and account, so
            // blank franchise or account values must already be filled in before this runs.
            LgrHumidity lgrHumidity = GenericDAO.getDehusAndDesiccantsForAsset(eqp.entityCatName(), eqp.equipName(), eqp._franId, eqp._priAcctCode);
            if (lgrHumidity != null) {
                eqp.setPropsValue(lgrHumidity);
            } else {
                //check for defined columns and if not defined then set the equpment props as unknown.
                if (StringUtil.isEmpty(eqp._entityCatName) || StringUtil.isEmpty(eqp._equipType) || StringUtil.isEmpty(eqp._entityParentName)) {
                    resetEqpMaster(eqp._barCode, eqp);
                    return;
                }
            }
        } else if ("ASCR".equalsIgnoreCase(parentName)) {
            eqp.setLogCode("S");
            MtEquipments propsObj = GenericDAO.getAirScubberForAsset(eqp.entityCatName(), eqp.equipName(), eqp._franId, eqp._priAcctCode);
            if (propsObj != null) {
                eqp.setPropsValue(propsObj);
            } else {
                // A reset replaces the shared eqMaster. eqp itself keeps its log code "S" and its
                // other fields.
                resetEqpMaster(eqp._barCode, eqp);
            }
        } else if ("RM".equalsIgnoreCase(parentName)) {
            // need to handle it.
        } else if ("OTHER".equalsIgnoreCase(parentName)) {
            // need to handle it.
        }
    }

     /**
      * Chooses the running-equipment query by the node's class type. "LOSS" and "LEVEL" are
      * matched without regard to letter case, and anything else is treated as an area. Each query
      * binds its single parameter to dr.Id().
      */
     private String populateSqlQuery(DryArea dr) {
        if ("LOSS".equalsIgnoreCase(dr.classType())) {
            return getQueryForEquipUnderLoss(dr);
        } else if ("LEVEL".equalsIgnoreCase(dr.classType())) {
            return getQueryForEquipUnderLevel(dr);
        } else {
            return getQueryForEquipUnderArea(dr);
        }
    }
	
	 /**
	  * Loads the running, barcoded equipment under a loss, level or area and wraps each row in an
	  * ExistingEquipmentLayout. Rows are not added to table_layout here, so a call to
	  * loadExistingEquipLayouts is needed to show them.
	  */
	 public void populate(DryArea dr, LinearLayout table_layout) {
        if (dr == null)
            return;
        Cursor res = null;
        GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        EquipmentMaster eq = null;
        ArrayList<EquipmentMaster> alEqpMaster = null;
        String sSql = populateSqlQuery(dr);
        try {
            res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sSql, new String[]{dr.Id()});
            if (res.getCount() > 0) {
                alEqpMaster = new ArrayList<EquipmentMaster>();
                while (res.moveToNext()) {
                    eq = new EquipmentMaster();

                    // Columns of the query: 2 is the equipment type, 3 the label, 4 the barcode
                    // and 10 the floor object's id. The type is stored as the entity category
                    // name.
                    eq.setEntityCatName(res.getString(2));
                    eq.setLabel(res.getString(3));
                    eq.setBarcode(res.getString(4));
                    eq.setFlObjectId(res.getString(10));

                    // Equipment typed OTHER is flagged as having an unknown sub type.
                    if("OTHER".equalsIgnoreCase(res.getString(2)))
                        eq.setSubTypeknown(false);
                    alEqpMaster.add(eq);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(res);
            // Runs in finally, so the layout list is cleared and rebuilt even when the query
            // fails. A null list leaves it empty.
            populateLayouts(table_layout, alEqpMaster);
        }
    }
	
	/**
	 * Rebuilds the view from the layout list. isEven is reset, so the first row always gets
	 * gridrepeater0. Example: three rows get gridrepeater0, grid_repeater, gridrepeater0.
	 */
	public void loadExistingEquipLayouts(LinearLayout table_layout) {
        isEven = true;
        table_layout.removeAllViews();
        ExistingEquipmentLayout layout = null;
        for (ExistingEquipmentLayout exisLayout : ExistingEquipLayouts()) {
            layout = exisLayout;
            setRowBackgroundResource(layout.Row());
            table_layout.addView(layout.Row());
        }
    }

    /**
     * Replaces both the layout list and the shown rows with one row for each map in eqList, in
     * list order.
     */
    public void populateExistingEquipments(ArrayList<HashMap<String, String>> eqList, LinearLayout table_layout) {
        ExistingEquipLayouts().clear();
        table_layout.removeAllViews();

        for (HashMap<String, String> eq : eqList) {
            addExistingEquipments(eq);
        }
        loadExistingEquipLayouts(table_layout);
    }

    ExistingEquipmentLayout addExistingEquipments(
            HashMap<String, String> hmEquipmentT) {
        // Passes _currentActivity directly, which is null when the host was set as an Activity.
        ExistingEquipmentLayout layout = new ExistingEquipmentLayout(_currentActivity, hmEquipmentT,
                this, 1);
        ExistingEquipLayouts().add(layout);
        return layout;
    }

    /**
     * Created on first use, so callers never receive null.
     */
    public ArrayList<ExistingEquipmentLayout> ExistingEquipLayouts() {
        if (_exisEquipLayouts == null)
            _exisEquipLayouts = new ArrayList<ExistingEquipmentLayout>();
        return _exisEquipLayouts;
    }

    /**
     * Only rebuilds the layout list. No view is touched, and a null list just leaves it empty.
     */
    private void populateLayouts(LinearLayout table_layout, ArrayList<EquipmentMaster> list) {
        ExistingEquipLayouts().clear();
        if (list == null)
            return;
        for (EquipmentMaster eq : list) {
            addLayout(eq);
        }
    }

    ExistingEquipmentLayout addLayout(EquipmentMaster EqMaster) {
        ExistingEquipmentLayout layout = new ExistingEquipmentLayout(currentActivity(), EqMaster, this, 1);
        ExistingEquipLayouts().add(layout);
        return layout;
    }

    private ArrayList<ExistingEquipmentLayout> _exisEquipLayouts;

    /**
     * Exact, case-sensitive match against eqMasters(). A barcode found there stops
     * placeInEquipment and placeInQREquipment.
     */
    private boolean duplicateFound(String barCode) {
        boolean duplicate = false;
        for (EquipmentMaster eq : eqMasters()) {
            if (eq.barCode().equals(barCode)) {
                duplicate = true;
                break;
            }
        }
        return duplicate;
    }

    public ArrayList<EquipmentMaster> eqMasters() {
        if (_eqmaster == null)
            _eqmaster = new ArrayList<EquipmentMaster>();
        return _eqmaster;
    }

    public ArrayList<ScannedPullOutEquipLayout> ScannedPullOutEquipLayouts() {
        if (_scPullEquipLayouts == null)
            _scPullEquipLayouts = new ArrayList<ScannedPullOutEquipLayout>();
        return _scPullEquipLayouts;
    }

    public ArrayList<ScannedEquipmentLayout> ScannedEquipLayouts() {
        if (_scEquipLayouts == null)
            _scEquipLayouts = new ArrayList<ScannedEquipmentLayout>();
        return _scEquipLayouts;
    }

    /**
     * Clears ll and refills it with the scanned rows. isEven is not reset, so the first row's
     * colour depends on the previous list.
     */
    public void loadLayouts(LinearLayout ll) {
        this._parentLayout = ll;
        ll.removeAllViews();
        for (ScannedEquipmentLayout scanned : ScannedEquipLayouts()) {
            setRowBackgroundResource(scanned.Row());
            ll.addView(scanned.Row());
        }
    }

    /**
     * Alternates between the two row drawables and flips isEven after each row.
     */
    private void setRowBackgroundResource(TableRow tr) {
        if (isEven) {
            tr.setBackgroundResource(R.drawable.gridrepeater0);
            isEven = false;
        } else {
            tr.setBackgroundResource(R.drawable.grid_repeater);
            isEven = true;
        }
    }

    /**
     * For each pull-out row whose checkbox is ticked, writes the current date into that floor
     * object's STOPPEDAT. Unlike pullEquipment, it does not apply the dry-out timestamps.
     */
    public void pullEquipments() {
        String sql = "";
        if (ScannedPullOutEquipLayouts() != null) {
            for (ScannedPullOutEquipLayout scanned : ScannedPullOutEquipLayouts()) {
                if (!scanned.barcodeControl().isChecked()) {
                    continue;
                }
                String[] args = {scanned.ReadingRow().getfoPropsParentId()};
                sql = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE = '"
                        + DateUtil.getCurrentDate()
                        + "'"
                        + "WHERE UPPER(PROPERTYNAME) ='STOPPEDAT' AND PARENTID = ?";
                DBInitializer.getDbHelper().tryExecuteWithArgs(sql, args);
            }
        }
    }	

    /**
     * Records a check-in for the barcode with the given status through the private barcode-based
     * checkInAssets.
     */
    public void saveEquipmentStatus(String strBarcode, String strStatus) {
        if (ExistingEquipLayouts() != null) {
            ExistingEquipLayouts();
            checkInAssets(strBarcode, strStatus);
        }
    }	
	
    /**
     * Closes the asset's previous tracking record, then checks it into the current loss under a
     * new GUID and UTC time. It uses the equipment's own franchise and account, so those should be
     * filled before the call. Needs activity() to be non-null.
     */
    public void checkInAssets(EquipmentMaster eqpM, String strStatus){
        String newGuid = StringUtil.getGuid();
        String strUtcDate = StringUtil.getUTCTime();

        AssetTrackingUtils ast_util = new AssetTrackingUtils(activity());
        ast_util.updatePreviousRecord(eqpM.barCode());
        ast_util.checkAssetIntoContainer(newGuid, Utils.getKeyValue("LOSSID"),
                eqpM.entityCatCode(), "",
                "1", "1", eqpM._priAcctCode, eqpM._franId, SupervisorInfo.supervisor_id,"EQP",eqpM.barCode(),strStatus,strUtcDate,"LOS","LOS");
    }

    /**
     * Looks up the barcode's category code. If there is one, it closes the previous record and
     * checks the asset in with the supervisor's franchise and account. If there is none, it first
     * creates a generic "Equipment" master record and checks in without closing a previous record.
     */
    private void checkInAssets(String strBarcode, String strStatus) {

        String newGuid = StringUtil.getGuid();
        String strUtcDate = StringUtil.getUTCTime();

        AssetTrackingUtils ast_util = new AssetTrackingUtils(activity());
        String entity_category_code = GenericDAO.getEntityCategoryCode(strBarcode);
        if(!StringUtil.isEmpty(entity_category_code)){
            ast_util.updatePreviousRecord(strBarcode);
            ast_util.checkAssetIntoContainer(newGuid, Utils.getKeyValue("LOSSID"),
                    entity_category_code,"",
                    "1", "1", SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id,"EQP",strBarcode,strStatus,strUtcDate,"LOS","LOS");
        }
        else{
            entity_category_code = "Equipment";
            AssetTrackingUtils.createNewEquipment(StringUtil.getGuid(),strBarcode,"Equipment","Equipment");
            new AssetTrackingUtils(activity()).checkAssetIntoContainer(newGuid, Utils.getKeyValue("LOSSID"),
                    entity_category_code,"",
                    "1", "1", SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_id,"EQP",strBarcode,strStatus,strUtcDate,"LOS","LOS");
        }
    }

    /**
     * Returns true when a floor object with this barcode, under an area of a level of the current
     * loss, has an empty STOPPEDAT. On a match it records whether that area is dr through
     * setRunningInSameRoom. With no match the flag keeps its earlier value.
     */
    public boolean isEquipmentAlreadyUsed(EquipmentMaster eqMaster,
                                          DryArea dr) {

        Cursor res = null;
        boolean bResult = false;
        DryArea area = null;
        String strQry = "SELECT DR.AREA_NM,DR.guid_tx,FOP.PROPERTYVALUE FROM   floorobjectproperties FOP INNER JOIN floorobject FO ON FOP.parentid = FO.uniqueid INNER JOIN floorobject FOU ON FOU.uniqueid = FO.parentid INNER JOIN dry_area DR ON FOU.uniqueid = DR.guid_tx WHERE  Upper(FOP.propertyname) = 'STOPPEDAT' AND FOP.parentid IN ( SELECT FOP.parentid FROM floorobjectproperties FOP INNER JOIN floorobject FO ON FOP.parentid = FO.uniqueid INNER JOIN FLOOROBJECT FOU ON FOU.UNIQUEID = FO.PARENTID INNER JOIN DRY_AREA DR ON DR.GUID_TX = FOU.UNIQUEID INNER JOIN DRY_LEVEL DL ON DL.GUID_TX = DR.PARENT_ID_TX WHERE Upper(FOP.propertyname) = 'BARCODE' AND FOP.propertyvalue = ? AND DL.PARENT_ID_TX =? AND (ifnull(DL.ACTIVE,1)='1' OR upper(DL.ACTIVE)='TRUE') AND (ifnull(DR.ACTIVE,1)='1' OR upper(DR.ACTIVE)='TRUE') AND (ifnull(FOU.ACTIVE,1)='1' OR upper(FOU.ACTIVE)='TRUE') AND (ifnull(FO.ACTIVE,1)='1' OR upper(FO.ACTIVE)='TRUE') AND (ifnull(FOP.ACTIVE,1)='1' OR upper(FOP.ACTIVE)='TRUE') ) AND IFNULL(FOP.PROPERTYVALUE,'')='' AND (IFNULL(FOP.ACTIVE,'1')='1' OR UPPER(FOP.ACTIVE)='TRUE') AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') AND (IFNULL(DR.ACTIVE,'1')='1' OR UPPER(DR.ACTIVE)='TRUE') ";

        // The loss id comes straight from the stored LOSSID key and is compared with the levels'
        // parent id.
        String[] whereArgs = {eqMaster.barCode(), Utils.getKeyValue("LOSSID")};
        try {
            res = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(strQry, whereArgs);
            if (res.moveToNext()) {
                bResult = true;
                area = new DryArea();
                area.set_area_nm(res.getString(0));
                area.set_guid_tx(res.getString(1));
                bResult = true;
            }
        } catch (Throwable t) {
            Log.d("Scanned eqp", t.toString());
            t.printStackTrace();

        } finally {
            GenericDAO.closeCursor(res);
            // Done in finally, after the cursor has closed, and only when a running placement was
            // found.
            if (area != null)
                setRunningInSameRoom(dr, area);
        }

        return bResult;
    }

    /**
     * Only meaningful right after isEquipmentAlreadyUsed has returned true.
     */
    private boolean isRunningInSameRoom() {
        return _isRunningInSameRoom;
    }

    /**
     * _isRunningInSameRoom starts true and is set here on each call, true when both areas match
     * and false otherwise.
     */
    private void setRunningInSameRoom(DryArea dr1, DryArea dr2) {
        _isRunningInSameRoom = dr1.Id().equalsIgnoreCase(dr2.Id());
    }

    /**
     * Saves QR equipment into dr unless it is already running in that same area, and checks it in
     * as ONSITE only when it is saved.
     */
    public void saveQREqp(DryArea dr, EquipmentMaster eqMaster, String equipType, String lgrName) {

        if (isEquipmentAlreadyUsed(eqMaster, dr)) {
            if (!isRunningInSameRoom()) {
                saveQREqp(eqMaster, dr, equipType, lgrName);
                //check in asset when new iteration of asset will be puted in container.
                checkInAssets(eqMaster, "ONSITE");
            }
        } else {
            saveQREqp(eqMaster, dr, equipType, lgrName);
            //check in asset when new iteration of asset will be puted in container.
            checkInAssets(eqMaster, "ONSITE");
        }
    }

    /**
     * Saves into dr unless the barcode is already running in dr. Example: running in area X with
     * dr also X means no save. Running in X with dr as Y means the save goes ahead, and
     * addEquipment stops the X placement first.
     */
    public void saveEquipments(DryArea dr, EquipmentMaster eqMaster) {
        if (isEquipmentAlreadyUsed(eqMaster, dr)) {
            if (!isRunningInSameRoom())
                saveEquipment(eqMaster, dr);
        } else
            saveEquipment(eqMaster, dr);
    }

    /*
    Based on FOId to create Dehu, Amvr or Desc
    */
    private void saveEquipmentUsingFoId(EquipmentMaster eqMaster, DryArea dr) {
        // Franchise and account are always replaced with the current loss's values. An empty
        // equipment name falls back to the category name.
        Loss l = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        eqMaster._franId = l.get_franid();
        eqMaster._priAcctCode = l.get_pri_acct_cd();

        if(StringUtil.isEmpty(eqMaster.equipName()))
            eqMaster.setEquipName(eqMaster.entityCatName());

        addEquipmentUsingFoId(eqMaster, dr);
    }

    /**
     * Stops the source floor object by its id, then re-creates it in dr according to the parent
     * code. Dehu, ASCR and DESC go to addDehus, AMVR to addAirmovers, and all others to addOthers.
     * A null area does nothing, and nothing is stopped.
     */
    private void addEquipmentUsingFoId(EquipmentMaster eqMaster, DryArea dr) {
        if (dr == null)
            return;

        updateEquipmentStatus(eqMaster.getfoPropsParentId());

        if ("Dehu".equalsIgnoreCase(eqMaster.entityParentName())) {
            addDehus(eqMaster, dr);
        } else if ("ASCR".equalsIgnoreCase(eqMaster.entityParentName())) {
            addDehus(eqMaster, dr);
        } else if ("DESC".equalsIgnoreCase(eqMaster.entityParentName())) {
            addDehus(eqMaster, dr);
        } else if ("AMVR".equalsIgnoreCase(eqMaster.entityParentName())) {
            addAirmovers(eqMaster, dr);
        } else if ("RSCM".equalsIgnoreCase(eqMaster.entityParentName())) {
            addOthers(eqMaster, dr);
        } else { //for OTHER & UNKNOWN Both
            addOthers(eqMaster, dr);
        }
    }

    /**
     * Stops any running placement of the barcode, then saves by QR equipment type. Dehumidifiers
     * and desiccants get a new humidity record that holds only lgrName. Air movers go to
     * addAirmovers. Any other type, air scrubbers included, goes to addOthers.
     */
    private void addQrEqp(EquipmentMaster eqMaster, DryArea dr, String equipType, String lgrName) {
        updateEquipmentStatus(eqMaster, dr.get_guid_tx());

        if ("DEHUMIDIFIER".equalsIgnoreCase(equipType) || "DEHU".equalsIgnoreCase(equipType)) {
            LgrHumidity lgr = new LgrHumidity();
            lgr.set_lgr_nm(lgrName);
            eqMaster.setPropsValue(lgr);
            addDehus(eqMaster, dr);
        } else if ("DESICCANT".equalsIgnoreCase(equipType) || "DESC".equalsIgnoreCase(equipType)) {
            LgrHumidity lgr = new LgrHumidity();
            lgr.set_lgr_nm(lgrName);
            eqMaster.setPropsValue(lgr);
            addDehus(eqMaster, dr);
        } else if ("AIRMOVER".equalsIgnoreCase(equipType) || "AMVR".equalsIgnoreCase(equipType)) {
            addAirmovers(eqMaster, dr);
        } else { //for OTHER & UNKNOWN Both
            addOthers(eqMaster, dr);
        }
    }

    private void saveQREqp(EquipmentMaster eqMaster, DryArea dr, String equipType, String lgrName) {
        addQrEqp(eqMaster, dr, equipType, lgrName);
    }

    /**
     * Both branches call addEquipment, so isDehuTypeEquip does not change the path.
     */
    private void saveEquipment(EquipmentMaster eqMaster, DryArea dr) {
    	if (eqMaster.isDehuTypeEquip()){
            addEquipment(eqMaster, dr);
        }else{
            addEquipment(eqMaster, dr);
        }
    }

    /**
     * Stops any running placement of the barcode across all losses, then saves a new one in dr
     * according to the parent code. Dehu, ASCR and DESC go to addDehus, AMVR to addAirmovers, and
     * RSCM, RM and all others to addOthers. A null area does nothing.
     */
    private void addEquipment(EquipmentMaster eqMaster, DryArea dr) {
        if (dr == null)
            return;

        updateEquipmentStatus(eqMaster, dr.get_guid_tx());

        if ("Dehu".equalsIgnoreCase(eqMaster.entityParentName())) {
            addDehus(eqMaster, dr);
        } else if ("ASCR".equalsIgnoreCase(eqMaster.entityParentName())) {
            addDehus(eqMaster, dr);
        } else if ("DESC".equalsIgnoreCase(eqMaster.entityParentName())) {
            addDehus(eqMaster, dr);
        } else if ("AMVR".equalsIgnoreCase(eqMaster.entityParentName())) {
            addAirmovers(eqMaster, dr);
        } else if ("RSCM".equalsIgnoreCase(eqMaster.entityParentName())
                || "RM".equalsIgnoreCase(eqMaster.entityParentName())) {
            addOthers(eqMaster, dr);
        } else { //for OTHER & UNKNOWN Both
            addOthers(eqMaster, dr);
        }
    }

    /**
     * Stops a floor object by its id. If it has a StoppedAt property, the current date is written
     * over it. If not, a new StoppedAt row is inserted with the floor object's FLOORID. An empty
     * id or a missing floor object does nothing, and insert failures are ignored.
     */
    private void updateEquipmentStatus(String strFoParentId) {
        if (StringUtil.isEmpty(strFoParentId))
            return;
        String sql = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE = '"
                + DateUtil.getCurrentDate() + "' WHERE UPPER(PROPERTYNAME) ='STOPPEDAT' AND PARENTID = ? ";
        FloorObject t;
        try {
            // Passing the existence test means an update is enough. Otherwise there is no row to
            // update and one must be inserted.
            if (GenericDAO.getFloorObjectProperty(strFoParentId, "StoppedAt") != null) {
                DBInitializer.getDbHelper().tryExecuteWithArgs(sql, new String[]{strFoParentId});
                return;
            }
            t = GenericDAO.getFloorObject(strFoParentId, "1");
            if (t == null)
                return;

            ContentValues cv = new ContentValues();
            cv.put("PARENTID", strFoParentId);
            cv.put("FLOORID", t.get_floorId());
            cv.put("PROPERTYNAME", "StoppedAt");
            cv.put("PROPERTYVALUE", DateUtil.getCurrentDate());
            cv.put("CREATION_DT", StringUtil.getUTCTime2());
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("ACTIVE", "1");
            cv.put("DIRTY", 1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try{
            CustomSQLHelper.insertRowToFoProps(strFoParentId, t.get_floorId(), "StoppedAt", DateUtil.getCurrentDate(),"1",
                    StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, "", "","1");
        }catch(Throwable t3){

        }
    }

    /**
     * Finds a running floor object with this barcode in any loss, since the query has no loss
     * filter. It then writes a stop time chosen by the same rule as pullEquipment, using lvlGuid
     * to find the drying chamber. Callers pass the area's guid. With no running floor object,
     * nothing is written.
     */
    private void updateEquipmentStatus(EquipmentMaster eqMaster, String lvlGuid) {
        String strFoParentId = "";

        GenericDAO.getFoParentIdByBarCode(eqMaster.barCode());
        String qry = "SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)= 'BARCODE' AND PROPERTYVALUE = ? "+
                "AND PARENTID IN(SELECT PARENTID FROM FloorObjectProperties WHERE UPPER(PROPERTYNAME)='STOPPEDAT' AND IFNULL(PROPERTYVALUE,'')='' "+
                " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        String[] whereArgs = {eqMaster.barCode()};
        Cursor res = null;
        try {
            res  = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, whereArgs);
            if (res.moveToNext())
                strFoParentId = res.getString(0);
        }catch(Throwable t){
            t.printStackTrace();
        }finally{
            GenericDAO.closeCursor(res);
        }

        if (StringUtil.isEmpty(strFoParentId))
            return;

        String sStartDt = "";
        String strStopTime = DateUtil.getCurrentDate();
        sStartDt = GenericDAO.getFloorObjectPropertyValue1(strFoParentId, "StartedAt");

        if (StringUtil.isEmpty(sStartDt)) {
            strStopTime = "";
        } else {
            if (GenericDAO.isLossDriedOut())
                strStopTime = GenericDAO.getLossDryOutTs();
            if (StringUtil.isEmpty(strStopTime)) {
                String strDcGuid = GenericDAO.getDryingChamberGuidByAreaId(lvlGuid);
                if (GenericDAO.isChamberDriedOut(strDcGuid))
                    strStopTime = GenericDAO.getDryOutTs(strDcGuid);
            }
        }

        String sql = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE = '"
                + strStopTime + "' WHERE UPPER(PROPERTYNAME) ='STOPPEDAT' AND PARENTID = ? ";
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(sql, new String[]{strFoParentId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves non-dehumidifier, non-air-mover equipment under dr, passing the parent name and props
     * value unchanged.
     */
    private void addOthers(EquipmentMaster eqMaster, DryArea dr) {
        new EquipmentSaveUtils(activity(), dr)
                .saveOtherEquipment(eqMaster, dr.Id(),eqMaster.entityParentName(),eqMaster.propsValue());
    }

    /**
     * Updates the area's active air mover count before adding the new floor object, so the +1
     * counts the unit about to be added. Example: with 3 air movers already in the area, 4 is
     * stored. If the area is not found, 0 is written.
     */
    private void addAirmovers(EquipmentMaster eqMaster, DryArea dr) {
        int amCount = 0;
        DryArea driedArea = GenericDAO.getDryArea(dr.Id(), "1");
        if (driedArea != null) {
            amCount = GenericDAO.getAmCount(dr.get_guid_tx()) + 1;
        }

        //updating am count
        String amQuery = "UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB='" + amCount + "' WHERE GUID_TX=?";
        String[] whereArgs = {dr.Id()};
        DBInitializer.getDbHelper().tryExecuteWithArgs(amQuery, whereArgs);

        // The floor object is saved with zero coordinates under the area and its parent.
        new EquipmentSaveUtils(activity(), dr)
                .makeEntryToFloorObject(dr.Id(), dr.ParentId(), eqMaster, 0.0F, 0.0F);
    }

    /**
     * For an area linked to a drying chamber, the record is saved against that chamber's guid.
     * Otherwise a new GUID is used as the chamber name, and the next id for this log code within
     * the area is taken from getLastFoId. Errors from the second path are printed and dropped.
     */
    private void addDehus(EquipmentMaster eqMaster, DryArea dr) {
        EquipmentSaveUtils obj = new EquipmentSaveUtils(activity(), dr);
        if (dr.isDcAssociated()) {
            String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(dr.get_guid_tx());
            obj.saveRecord(dr.Id(), eqMaster, dcGuid, eqMaster.propsValue(), eqMaster.entityParentName(), 0.0F, 0.0F,eqMaster.getLogCode());
        } else {
            String chamberName = StringUtil.getGuid();
            int dh_id = obj.getLastFoId(dr.Id(), eqMaster.getLogCode());
            try {
                obj.makeEntryToFloorObject(dr.Id(), chamberName, dh_id,
                        eqMaster.entityParentName(), eqMaster.propsValue(), 0.0F, 0.0F,eqMaster.getLogCode(),eqMaster);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Names matched by getEntityParentName after upper-casing an EquipmentType property.
     */
    public enum EQUIPTYPE{
        AIRMOVER, DEHUMIDIFIER, DESICCANT,AIRSCRUBBER,RESCUEMAT,OTHER,UNKNOWN;
    }
    
    /**
     * Parent codes accepted by isEquipmentKnown. Every constant except EQP counts as known.
     */
    enum EQUIPTYPECODE{
        DEHU, DESC, AMVR,ASCR,RSCM,RM,EQP,OTH,OTHER
    }

    /**
     * One row for each non-stopped, barcoded Equipment floor object under the area. Each object's
     * property rows are pivoted with group_concat, where a CASE yields '' for non-matching names
     * and the commas are then removed, so commas inside values are lost. LOG_CD comes from the
     * type (AIRMOVER gives A, and an unlisted type gives O). Rows are ordered by log code, then by
     * the number after the first character of the name, so "A2" comes before "A10".
     */
    private String getQueryForEquipUnderArea(DryArea dr) {
        final String qry = "SELECT T.*, " +
                "CASE WHEN Upper(T.pname) = 'AIRMOVER' THEN 'A' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'DEHUMIDIFIER' THEN 'D' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'RESCUEMAT' THEN 'R' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'AIRSCRUBBER' THEN 'S' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'HYGROMETERS' THEN 'S' ELSE 'O' " +
                " END " +
                " END " +
                " END " +
                " END " +
                " END AS LOG_CD " +
                "FROM " +
                "  (SELECT DISTINCT Group_concat(FP.propertyname)                                                                                                AS PRNM,  " +
                " Group_concat(CASE " +
                " WHEN FP.propertyvalue THEN Replace(FP.propertyvalue, ',', '#') " +
                " ELSE FP.propertyvalue " +
                " END)                                                                                                    AS PRVL," +
                "Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'EQUIPMENTTYPE' THEN  FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS PNAME, " +
                "  Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'LABEL' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS LEBEL, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'BARCODE' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                           AS BARCODE, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'STARTEDAT' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS START, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'STOPPEDAT' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS STOP, " +
                " FO.NAME                                                                                                                                     AS NAME, " +
                "  FO.floorid, " +
                "  FO.description                                                                                                            AS LOG_NOTE, " +
                " FO.uniqueid                        AS GUID_TX, " +
                " CASE " +
                " WHEN ( DG.log_cd = 'D' OR DG.log_cd = 'S' " +
                " OR log_cd = 'C' ) " +
                " AND Ifnull(dehus.NAME, '') <> '' THEN dehus.NAME " +
                " ELSE Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'AIRMOVERTYPE' THEN FP.propertyvalue " +
                " ELSE " +
                " CASE " +
                " WHEN Upper(FP.propertyname) = 'OTHERTYPE' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END " +
                " END), ',', '') " +
                " END                        AS TYPE, " +
                " CASE " +
                " WHEN Length(DG.log_note) > 0 THEN DG.log_note " +
                " ELSE '' " +
                " END                        AS DESC " +
                " FROM   floorobject FO " +
                "  INNER JOIN floorobjectproperties FP ON FO.uniqueid = FP.parentid " +
                " INNER JOIN dry_level DL " +
                " ON DL.guid_tx = FO.floorid " +
                " INNER JOIN loss L " +
                " ON L.guid_tx = DL.parent_id_tx INNER JOIN dry_area DA " +
                " ON FO.parentid = DA.guid_tx " +
                " LEFT JOIN dry_log AS DG " +
                " ON FO.uniqueid = DG.guid_tx" +
                " LEFT JOIN dehus " +
                " ON DG.guid_tx = dehus.parent_id_tx" +
                " AND ( Ifnull(dehus.active, '1') = '1' ) " +
                " WHERE  FO. [type] = 'Equipment'" +
                " AND DA.guid_tx = ? AND ( Ifnull(FO.active, '1') = '1' )  GROUP  BY FP.parentid " +
                " ORDER  BY DG.log_cd ASC, " +
                " FO.NAME, FP.propertyname = 'EquipmentType') AS T WHERE IFNULL(T.STOP,'')='' AND IFNULL(T.BARCODE,'') !='' ORDER  BY log_cd,Abs(Substr(NAME, 2)) ";

        return qry;
    }

    /**
     * Same columns, filters and ordering as the area query, but it takes Equipment floor objects
     * whose parent is the level itself.
     */
    private String getQueryForEquipUnderLevel(DryArea dr) {
        final String qry = "SELECT T.*, " +
                "CASE WHEN Upper(T.pname) = 'AIRMOVER' THEN 'A' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'DEHUMIDIFIER' THEN 'D' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'RESCUEMAT' THEN 'R' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'AIRSCRUBBER' THEN 'S' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'HYGROMETERS' THEN 'S' ELSE 'O' " +
                " END " +
                " END " +
                " END " +
                " END " +
                " END AS LOG_CD " +
                "FROM " +
                "  (SELECT DISTINCT Group_concat(FP.propertyname)                                                                                                AS PRNM,  " +
                " Group_concat(CASE " +
                " WHEN FP.propertyvalue THEN Replace(FP.propertyvalue, ',', '#') " +
                " ELSE FP.propertyvalue " +
                " END)                                                                                                    AS PRVL," +
                "Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'EQUIPMENTTYPE' THEN  FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS PNAME, " +
                "  Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'LABEL' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS LEBEL, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'BARCODE' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                           AS BARCODE, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'STARTEDAT' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS START, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'STOPPEDAT' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS STOP, " +
                " FO.NAME                                                                                                                                     AS NAME, " +
                "  FO.floorid, " +
                "  FO.description                                                                                                            AS LOG_NOTE, " +
                " FO.uniqueid                        AS GUID_TX, " +
                " CASE " +
                " WHEN ( DG.log_cd = 'D' OR DG.log_cd = 'S' " +
                " OR log_cd = 'C' ) " +
                " AND Ifnull(dehus.NAME, '') <> '' THEN dehus.NAME " +
                " ELSE Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'AIRMOVERTYPE' THEN FP.propertyvalue " +
                " ELSE " +
                " CASE " +
                " WHEN Upper(FP.propertyname) = 'OTHERTYPE' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END " +
                " END), ',', '') " +
                " END                        AS TYPE, " +
                " CASE " +
                " WHEN Length(DG.log_note) > 0 THEN DG.log_note " +
                " ELSE '' " +
                " END                        AS DESC " +
                " FROM   floorobject FO " +
                "  INNER JOIN floorobjectproperties FP ON FO.uniqueid = FP.parentid " +
                " INNER JOIN DRY_LEVEL DL " +
                " ON DL.guid_tx = FO.parentid" +
                " LEFT JOIN dry_log AS DG " +
                " ON FO.uniqueid = DG.guid_tx" +
                " LEFT JOIN dehus " +
                " ON DG.guid_tx = dehus.parent_id_tx" +
                " AND ( Ifnull(dehus.active, '1') = '1' ) " +
                " WHERE  FO. [type] = 'Equipment'" +
                " AND DL.guid_tx = ? AND ( Ifnull(FO.active, '1') = '1' )  GROUP  BY FP.parentid " +
                " ORDER  BY DG.log_cd ASC, " +
                " FO.NAME, FP.propertyname = 'EquipmentType') AS T WHERE IFNULL(T.STOP,'')='' AND IFNULL(T.BARCODE,'') !='' ORDER  BY log_cd,Abs(Substr(NAME, 2)) ";
        return qry;
    }

    /**
     * Same columns, filters and ordering as the area query, but it takes Equipment floor objects
     * whose parent is the loss itself.
     */
    private String getQueryForEquipUnderLoss(DryArea dr) {
        final String qry = "SELECT T.*, " +
                "CASE WHEN Upper(T.pname) = 'AIRMOVER' THEN 'A' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'DEHUMIDIFIER' THEN 'D' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'RESCUEMAT' THEN 'R' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'AIRSCRUBBER' THEN 'S' ELSE " +
                " CASE " +
                " WHEN Upper(T.pname) = 'HYGROMETERS' THEN 'S' ELSE 'O' " +
                " END " +
                " END " +
                " END " +
                " END " +
                " END AS LOG_CD " +
                "FROM " +
                "  (SELECT DISTINCT Group_concat(FP.propertyname)                                                                                                AS PRNM,  " +
                " Group_concat(CASE " +
                " WHEN FP.propertyvalue THEN Replace(FP.propertyvalue, ',', '#') " +
                " ELSE FP.propertyvalue " +
                " END)                                                                                                    AS PRVL," +
                "Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'EQUIPMENTTYPE' THEN  FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS PNAME, " +
                "  Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'LABEL' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS LEBEL, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'BARCODE' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                           AS BARCODE, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'STARTEDAT' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS START, " +
                " Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'STOPPEDAT' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END), ',', '')                                                                            AS STOP, " +
                " FO.NAME                                                                                                                                     AS NAME, " +
                "  FO.floorid, " +
                "  FO.description                                                                                                            AS LOG_NOTE, " +
                " FO.uniqueid                        AS GUID_TX, " +
                " CASE " +
                " WHEN ( DG.log_cd = 'D' OR DG.log_cd = 'S' " +
                " OR log_cd = 'C' ) " +
                " AND Ifnull(dehus.NAME, '') <> '' THEN dehus.NAME " +
                " ELSE Replace(Group_concat(CASE " +
                " WHEN Upper(FP.propertyname) = 'AIRMOVERTYPE' THEN FP.propertyvalue " +
                " ELSE " +
                " CASE " +
                " WHEN Upper(FP.propertyname) = 'OTHERTYPE' THEN FP.propertyvalue " +
                " ELSE '' " +
                " END " +
                " END), ',', '') " +
                " END                        AS TYPE, " +
                " CASE " +
                " WHEN Length(DG.log_note) > 0 THEN DG.log_note " +
                " ELSE '' " +
                " END                        AS DESC " +
                " FROM   floorobject FO " +
                "  INNER JOIN floorobjectproperties FP ON FO.uniqueid = FP.parentid " +
                " INNER JOIN loss L " +
                " ON L.guid_tx = FO.parentid" +
                " LEFT JOIN dry_log AS DG " +
                " ON FO.uniqueid = DG.guid_tx" +
                " LEFT JOIN dehus " +
                " ON DG.guid_tx = dehus.parent_id_tx" +
                " AND ( Ifnull(dehus.active, '1') = '1' ) " +
                " WHERE  FO. [type] = 'Equipment'" +
                " AND L.guid_tx = ? AND ( Ifnull(FO.active, '1') = '1' )  GROUP  BY FP.parentid " +
                " ORDER  BY DG.log_cd ASC, " +
                " FO.NAME, FP.propertyname = 'EquipmentType') AS T WHERE IFNULL(T.STOP,'')='' AND IFNULL(T.BARCODE,'') !='' ORDER  BY log_cd,Abs(Substr(NAME, 2)) ";
        return qry;
    }

    /**
     * Trims and upper-cases the parent code, then checks it against EQUIPTYPECODE. Example: "Dehu
     * " becomes "DEHU", which is known. "EQP" is unknown. "Unknown" or null throws, and that is
     * caught and returns false.
     */
    private boolean isEquipmentKnown(String parentName){
        try {
            switch (EQUIPTYPECODE.valueOf(parentName.replace("\\s", "").trim().toUpperCase())) {
                case DEHU:
                case DESC:
                case AMVR:
                case ASCR:
                case RSCM:
                case RM:
                case OTH:
                case OTHER:
                    return true;
                default:
                    return false;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns LGR_NM for the first active master row with this barcode. The row is filtered by the
     * loss's franchise and account, and the category joins also accept the SYSTEM franchise.
     * Returns "" when nothing matches or the query fails.
     */
    public String getEquipmentName(String _barcode,  DryArea dr){
        String txtQry = "";
        String equipmentName = "";

        txtQry = "SELECT EM.GUID_TX,EM.BARCODE, EM.LGR_NM AS EQUIP_NM,IFNULL(PC.CODE, "+
                "EM.ENTITY_CATEGORY_CODE) AS PARENT_CODE,PC.NAME AS PARENT_NAME,"+
                "ifnull(C.CODE, EM.ENTITY_CATEGORY_CODE) AS ENTITY_CODE,ifnull(C.NAME,"+
                " EM.ENTITY_CATEGORY_NAME) AS ENTITY_NAME FROM EquipmentMaster EM LEFT JOIN "+
                "AT_CATEGORIES PC ON EM.ENTITY_PARENT_CODE = PC.CODE AND (PC.FRANID = ? OR PC.FRANID='SYSTEM')"+
                "AND PC.PRI_ACCT_CD=?AND (IFNULL(PC.ACTIVE,'1')='1' OR UPPER(PC.ACTIVE)='TRUE') "+
                "LEFT JOIN AT_CATEGORIES C ON EM.ENTITY_CATEGORY_CODE = C.CODE "+
                "AND (C.FRANID = ? OR C.FRANID='SYSTEM') AND C.PRI_ACCT_CD=? "+
                "AND (IFNULL(C.ACTIVE,'1')='1' OR UPPER(C.ACTIVE)='TRUE') WHERE EM.BARCODE = ? " +
                "AND EM.FRANID = ? AND EM.PRI_ACCT_CD=? AND (IFNULL(EM.ACTIVE,'1')='1' OR UPPER(EM.ACTIVE)='TRUE') ";

        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String[] whereArgs = new String[]{loss.get_franid(), loss.get_pri_acct_cd(),
                loss.get_franid(), loss.get_pri_acct_cd(),
                _barcode, loss.get_franid(), loss.get_pri_acct_cd()};
            Cursor res0 = null;
            try {
                res0 = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(txtQry, whereArgs);
                if (res0.moveToNext()) {
                    equipmentName = res0.getString(2);
                }
            } catch (Throwable t) {
                t.printStackTrace();
              
            }

        // Closed after the try, so it also runs when the query threw.
        GenericDAO.closeCursor(res0);
        return equipmentName;
    }


    private void showChoiceDialog() {

    }

    public void moveEquipments(DryArea currArea, DryArea sourceDryArea, ArrayList<ExistingEquipmentLayout> layouts, LinearLayout table_layout) {

    }
}
