package com.fenrotix.mitigation.util.data;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WATemplateStore;
import com.fenrotix.mitigation.beans.WoTemplateDetails;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static lookups and updates against the local SQLite database. Every method catches its own
 * errors and falls back to a default value, so callers cannot tell "not found" from "failed".
 */
public class GenericDAO extends BaseDAO {

    /**
     * With a non-empty serverSync only active rows match, and null ACTIVE counts as active. With
     * an empty one, rows match whatever their ACTIVE value. Returns the first GUID found, or ""
     * when none is found or the query fails.
     */
    public static String getTemplateStoreIdByVersion(String templateId,String projectId,String serverSync,int tag){
        final String MISTMATCH = " PROJECT_ID_TX=? AND TEMPLATE_ID_TX=? and tag=?";
        final String ALLDATA = " PROJECT_ID_TX=? AND TEMPLATE_ID_TX=? and (active='1' or upper(active)='TRUE' OR active is null) and tag=?";
        Cursor cursor = null;
        String guiId="";
        String query = "SELECT GUID_TX FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE ";
        if (!StringUtil.isEmpty(serverSync))
            query = query.concat(" WHERE").concat(ALLDATA);
        else
            query = query.concat(" WHERE").concat(MISTMATCH);
        // The order must follow the placeholders: project, template, tag.
        String[] args = new String[]{projectId, templateId,String.valueOf(tag)};
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(query, args);
            if (cursor.moveToNext())
                guiId = cursor.getString(0);
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return guiId;
    }
    /**
     * Returns every row for the project, inactive ones included. If reading fails partway, the
     * rows read so far are returned; if the query itself fails, an empty list is returned.
     */
    public static ArrayList<WATemplateStore> getTemplateStoreDataForExport(String projectId){
        Cursor cursor=null;
        ArrayList<WATemplateStore> tempArr = new ArrayList<WATemplateStore>();
        WATemplateStore waTemplateStore = null;
        String[] cols = new String[]{"GUID_TX", "PROJECT_ID_TX",
                "TEMPLATE_ID_TX", "TEMPLATE_DESC",
                "ACTIVE", "CREATION_DT",
                "CREATION_USER_ID", "UPDATE_USER_ID",
                "UPDATE_DT","TIMESTAMP",
                "TAG", "TEMPLATE_CLASSIC_DESC"
        };
        // The getString/getInt indices below follow the order of cols, so change both together.
        String query ="SELECT "+ toCSV(cols) + " FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE  WHERE PROJECT_ID_TX=?";
        String[] args = new String[]{projectId};
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(query, args);
            tempArr = new ArrayList<>();
            while(cursor.moveToNext()){
                waTemplateStore=new WATemplateStore();
                waTemplateStore.set_guidTx(cursor.getString(0));
                waTemplateStore.set_projectIdTx(cursor.getString(1));
                waTemplateStore.set_templateIdTx(cursor.getString(2));
                waTemplateStore.set_templateDesc(cursor.getString(3));
                waTemplateStore.set_active(cursor.getString(4));
                // Null or empty date and user columns are skipped, so the bean keeps its own
                // default instead of an empty value.
                if(!StringUtil.isEmpty(cursor.getString(5))){
                    waTemplateStore.set_creationDt(cursor.getString(5));
                }
                if (!StringUtil.isEmpty(cursor.getString(6))) {
                    waTemplateStore.set_creationUid(cursor.getString(6));
                }
                if (!StringUtil.isEmpty(cursor.getString(7))) {
                    waTemplateStore.set_updateUserId(cursor.getString(7));
                }
                if (!StringUtil.isEmpty(cursor.getString(8))) {
                    waTemplateStore.set_updateDt(cursor.getString(8));
                }

                if (!StringUtil.isEmpty(cursor.getString(9))) {
                    waTemplateStore.set_timeStamp(cursor.getString(9));
                }
                waTemplateStore.set_tag(cursor.getInt(10));
                waTemplateStore.set_templateClassicDesc(StringUtil.toString(cursor.getString(11)));
                tempArr.add(waTemplateStore);
            }

        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return tempArr;
    }
    public static boolean isDynamicFormExists(){
        final String TABLE_NME = "DYNAMIC_FORMS";
        final String COL_ID = "ID";
        final String COL_FRANID = "FRANID";
        final String COL_PRIACCTCD = "PRIACCTCD";
        boolean formExists = false;
        Cursor crs = null;
        String[] cols = {COL_ID};
        // A form counts if it belongs to the loss's franchise or to 'SYSTEM'. It must also match
        // the loss's primary account code and be active, where null ACTIVE counts as active.
        String query = "SELECT " + COL_ID + " FROM " + TABLE_NME +
                "  WHERE (" + COL_FRANID + " = ? or "+COL_FRANID +" = 'SYSTEM') AND (active='1'  OR UPPER(ACTIVE)='TRUE' OR active is null) AND " + COL_PRIACCTCD + " =?";

        String[] args = new String[2];
        // These lines run outside the try, so anything thrown while loading the loss or reading
        // its fields reaches the caller. Only query errors are caught.
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        args[0] = loss.get_franid();
        args[1] = loss.get_pri_acct_cd();
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            crs = db.rawQuery(query, args);
            if (crs.moveToNext())
                formExists = true;

        } catch (Throwable err) {
            err.printStackTrace();
        } finally {
            closeCursor(crs);
        }
        return formExists;
    }

    /**
     * Same lookup as getTemplateStoreIdByVersion with a non-empty serverSync, but the parameters
     * come in a different order: projectId first, then templateId.
     */
    public static String getStoreGuid(String projectId,String templateId,int tag){
        Cursor cursor = null;
        String guiId = "";
        String query = "SELECT GUID_TX FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE  WHERE PROJECT_ID_TX=? "+
                " AND TEMPLATE_ID_TX=? AND TAG=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";

        String[] args = new String[]{projectId,templateId,String.valueOf(tag)};

        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, args);
            if (cursor.moveToNext())
                guiId = cursor.getString(0);

        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return guiId;
    }
    public static ArrayList<DryArea> getDryAreaUnderDc(final String dcId){
        Cursor crs=null;
        ArrayList<DryArea> dryAreas=new ArrayList<DryArea>();
        // The WHERE test on DCA.Parent_Id_Tx drops rows where the left joins found no link, so
        // only areas attached to chamber dcId come back. Index 5 is cubic feet and 6 is square
        // feet, matching the setters below.
        final String query="select Distinct DL.Level_Nm As Level_Nm,DR.AREA_ID_NB As AREA_ID_NB,DR.GUID_TX As GUID_TX," +
                "DR.AREA_NM," +
                "DR.AREA_LN_FEET_TX," +
                "DR.AREA_CB_FEET_TX," +
                "DR.AREA_SQ_FEET_TX," +
                "DC.Chamber_Nm," +
                "DC.GUID_TX,DR.CAT_ID_NB,DR.CLS_ID_NB from" +
                " DRY_AREA DR Left join" +
                " DRY_CHAMBER_AREA DCA on DR.GUID_TX = DCA.Area_Id_Tx Left Join" +
                " Dry_Chamber DC On DC.Guid_tx = DCA.Parent_Id_Tx Inner Join"+
                " Dry_Level DL On DR.Parent_Id_Tx = DL.Guid_Tx"+
                " Where DCA.Parent_Id_Tx = ? And IFNULL(dr.ACTIVE,'1') = '1' AND IFNULL(DCA.ACTIVE,'1') = '1'";

        final String[] args=new String[]{dcId};
        try{
            SQLiteDatabase db= DBInitializer.getDbHelper().getWritableDatabase();
            crs=db.rawQuery(query,args);
            while(crs.moveToNext()){
                DryArea dryArea=new DryArea();
                dryArea.set_drLevelNm(crs.getString(0));
                dryArea.set_area_id_nb(crs.getString(1));
                dryArea.set_guid_tx(crs.getString(2));
                dryArea.set_area_nm(crs.getString(3));
                dryArea.set_area_ln_feet_tx(crs.getString(4));
                dryArea.set_area_cb_feet_tx(crs.getString(5));
                dryArea.set_area_sq_feet_tx(crs.getString(6));
                dryArea.set_chamberNm(crs.getString(7));
                dryArea.set_chamberGuId(crs.getString(8));
                dryArea.setCatId(crs.getString(9));
                dryArea.setClsId(crs.getString(10));
                dryAreas.add(dryArea);
            }
        }catch(Throwable err){
            // On any failure this method returns null rather than a partial or empty list, unlike
            // isDryAreaAvlForDc.
            dryAreas=null;
        }finally{
            closeCursor(crs);
        }

        return dryAreas;
    }

    /**
     * Despite its name, this returns a list: the active areas on levels of the current loss, minus
     * those already linked to chamber dcId. EXCEPT compares whole rows, so an area also linked to
     * a different chamber still appears, carrying that chamber's name. Duplicate rows collapse.
     */
    public static ArrayList<DryArea> isDryAreaAvlForDc(final String dcId){
        Cursor crs = null;
        ArrayList<DryArea> dryAreas = new ArrayList<DryArea>();
        String query=null;

        // Both SELECTs must keep the same column list and order, or EXCEPT stops removing the rows
        // linked to dcId. Here the square-feet column comes before cubic feet, unlike
        // getDryAreaUnderDc.
        query="SELECT DL.LEVEL_NM, DA.AREA_ID_NB,DA.GUID_TX,DA.AREA_NM,DA.AREA_LN_FEET_TX,DA.AREA_SQ_FEET_TX,DA.AREA_CB_FEET_TX,DC.CHAMBER_NM,DC.GUID_TX,DA.CAT_ID_NB,DA.CLS_ID_NB" +
                " FROM DRY_LEVEL DL INNER JOIN  DRY_AREA DA ON DL.GUID_TX = DA.PARENT_ID_TX" +
                " LEFT JOIN DRY_CHAMBER_AREA DCA ON DA.GUID_TX = DCA.AREA_ID_TX AND IFNULL(DCA.ACTIVE,'1') = '1'" +
                " LEFT JOIN DRY_CHAMBER DC ON DC.GUID_TX = DCA.PARENT_ID_TX" +
                " WHERE IFNULL(DA.ACTIVE,'1') = '1' AND IFNULL(DC.ACTIVE,'1') = '1'" +
                "  AND IFNULL(DL.ACTIVE,'1') = '1' AND DL.PARENT_ID_TX = ?" +
                " EXCEPT SELECT DL.LEVEL_NM,DA.AREA_ID_NB,DA.GUID_TX,DA.AREA_NM,DA.AREA_LN_FEET_TX,DA.AREA_SQ_FEET_TX,DA.AREA_CB_FEET_TX,DC.CHAMBER_NM,DC.GUID_TX,DA.CAT_ID_NB,DA.CLS_ID_NB" +
                " FROM DRY_CHAMBER DC INNER JOIN DRY_CHAMBER_AREA DCA ON DCA.PARENT_ID_TX = DC.GUID_TX INNER JOIN DRY_AREA DA ON DA.GUID_TX = DCA.AREA_ID_TX INNER JOIN DRY_LEVEL DL  ON DL.GUID_TX = DA.PARENT_ID_TX" +
                " WHERE IFNULL(DA.ACTIVE,'1') = '1' AND IFNULL(DC.ACTIVE,'1') = '1' AND IFNULL(DCA.ACTIVE,'1') = '1'" +
                " AND IFNULL(DL.ACTIVE,'1') = '1' AND DC.PARENT_ID_TX = ? AND DC.GUID_TX = ?";

        // The first LOSSID fills DL.PARENT_ID_TX in the first SELECT. The second fills
        // DC.PARENT_ID_TX in the EXCEPT part, and dcId fills DC.GUID_TX.
        final String[] args = new String[]{Utils.getKeyValue("LOSSID"), Utils.getKeyValue("LOSSID"), dcId};
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            crs = db.rawQuery(query, args);
            while (crs.moveToNext()) {
                DryArea dryArea = new DryArea();
                dryArea.set_drLevelNm(crs.getString(0));
                dryArea.set_area_id_nb(crs.getString(1));
                dryArea.set_guid_tx(crs.getString(2));
                dryArea.set_area_nm(crs.getString(3));
                dryArea.set_area_ln_feet_tx(crs.getString(4));
                // This query selects square feet before cubic feet
                dryArea.set_area_cb_feet_tx(crs.getString(6));
                dryArea.set_area_sq_feet_tx(crs.getString(5));
                dryArea.set_chamberNm(crs.getString(7));
                dryArea.set_chamberGuId(crs.getString(8));
                dryArea.setCatId(crs.getString(9));
                dryArea.setClsId(crs.getString(10));
                dryAreas.add(dryArea);
            }

        } catch (Throwable err) {
            err.printStackTrace();
        } finally {
            closeCursor(crs);
        }
        return dryAreas;
    }

    /**
     * Returns null both when no active chamber matches and when the query fails.
     */
    public static String getChamberNm(String chamberGuid){
        String chamberNm=null;
        String query = "SELECT CHAMBER_NM FROM DRY_CHAMBER  WHERE GUID_TX = ?"+
                " AND (active='1' or upper(active)='TRUE' OR active is null)";

        String[] args = new String[]{chamberGuid};
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(query, args);
            if (cursor.moveToNext()) {
                chamberNm = cursor.getString(0);
                return chamberNm;
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
    /**
     * An empty color leaves COLOR unchanged and updates only the description.
     */
    public static void updateDryChamber(String dcId,String desc,String color){
        // Doubled quotes keep the values inside their SQL literals
        String safeDesc = desc == null ? null : desc.replace("'", "''");
        String query="";
        if(!StringUtil.isEmpty(color))
            query = "UPDATE DRY_CHAMBER SET CHAMBER_DESC = '"+safeDesc+"',"+"COLOR='"+color.replace("'", "''")+"'"+" WHERE GUID_TX = ?";
        else
            query = "UPDATE DRY_CHAMBER SET CHAMBER_DESC = '"+safeDesc+"'"+" WHERE GUID_TX = ?";

        try{
            DBHelper db=DBInitializer.getDbHelper();
            db.performFun2(query,dcId);
        }catch (Throwable err){
        }
        // The audit fields and DIRTY are written in a separate try, so they are set even when the
        // description update failed. Both failures are swallowed.
        ContentValues val = new ContentValues();
        val.put("UPDATE_DT", StringUtil.getUTCTime2());
        val.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        val.put("DIRTY",1);
        try{
            DBInitializer.getDbHelper().updateRow2("DRY_CHAMBER",val,"GUID_tX=?",dcId);
        }catch (Throwable err){

        }
    }

    /**
     * Reads with if, not while, so the list holds at most one chamber. It is empty when nothing
     * matches and null on error. Here only '1' or null ACTIVE counts as active; 'TRUE' does not.
     */
    public static ArrayList<DryChamber> getDcNameByChamberId(String guid){

        String query = "SELECT CHAMBER_NM, CHAMBER_DESC,DRYOUTCONFIRM,GUID_TX,parent_id_tx,dryout_ts,color FROM DRY_CHAMBER WHERE GUID_TX = ? AND (ACTIVE ='1' OR ACTIVE IS NULL)";
        String[] args = new String[]{guid};
        Cursor cursor = null;
        ArrayList<DryChamber> dryChamberList=null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(query, args);
            dryChamberList=new ArrayList<DryChamber>();
            if (cursor.moveToNext()) {
                DryChamber dryChamber=new DryChamber();
                dryChamber.set_chamber_nm(cursor.getString(0));
                dryChamber.set_chamber_desc(cursor.getString(1));
                dryChamber.set_doConfirm(cursor.getString(2));
                dryChamber.set_guid_tx(cursor.getString(3));
                dryChamber.set_parent_id_tx(cursor.getString(4));
                dryChamber.set_doConfirmDt(cursor.getString(5));
                dryChamber.set_color(StringUtil.toString(cursor.getString(6)));
                dryChamberList.add(dryChamber);
            }
            return dryChamberList;

        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Changes ACTIVE for the single link between this area and this chamber. Failures are
     * swallowed.
     */
    public static void updateDryChamberArea(final String areaId,final String parentId,final String active){
        // Doubled quotes keep the value inside its SQL literal
        String safeActive = active == null ? null : active.replace("'", "''");
        String query="UPDATE DRY_CHAMBER_AREA SET ACTIVE"+
                " = '"+safeActive+"' WHERE AREA_ID_TX = ? AND "+
                "PARENT_ID_TX=?";
        try{
            DBHelper db = DBInitializer.getDbHelper();
            db.performFun2(query,areaId,parentId);
        }catch(Throwable err){

        }
    }
    /**
     * A link counts when ACTIVE is null, '1', or any casing of 'TRUE'.
     */
    public static boolean isDryChamberExistsInDCA(String areaGuid,String parentGuid){
        boolean exists=false;
        Cursor crs=null;
        String query="SELECT CHAMBER_ID_NB FROM DRY_CHAMBER_AREA"+
                " WHERE AREA_ID_TX = ?"+ " AND PARENT_ID_TX"
                +" = ?"+" AND (IFNULL(ACTIVE,\'1\')=\'1\' OR UPPER(ACTIVE"+
                ")=\'TRUE\')";
        String[] args=new String[]{areaGuid,parentGuid};
        try{
            SQLiteDatabase db= DBInitializer.getDbHelper().getWritableDatabase();
            crs=db.rawQuery(query,args);
            if(crs.moveToNext())
                exists=true;
        }catch(Throwable err){

        }finally{
            closeCursor(crs);
        }
        return exists;
    }
    /**
     * Takes the first 'CC' row for the current loss. With no ORDER BY, which row that is among
     * several is not fixed. Returns "" when none exists.
     */
    public static String getJobConfirmDate(){
        String jobConfirmDt="";
        final String TABLE_NME = "PAD_DATES";
        final String COL_LOSS_ID = "PARENT_ID_NB";
        final String COL_TYPE = "type";
        Cursor cursor = null;
        String query = "SELECT TSTAMP FROM " + TABLE_NME
                + " where " + COL_TYPE + "=? AND " + COL_LOSS_ID + "=? AND (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE')";
        String[] args = new String[]{"CC", Utils.getKeyValue("LOSSID")};
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, args);
            if (cursor.moveToNext()) {
                jobConfirmDt = cursor.getString(0);
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return jobConfirmDt;
    }
    /**
     * The loop's update clause copies the current row after every successful move, so the method
     * returns the TSTAMP of the last row by creation_dt. For example, with rows created at t1 < t2
     * < t3 it returns t3's value. It returns "" when no 'SN' row exists for the current loss.
     */
    public static String getNextScheduleDate(){
        String nextScheduleDate="";
        final String TABLE_NME = "PAD_DATES";
        final String TSTAMP = "TSTAMP";
        final String COL_LOSS_ID = "PARENT_ID_NB";
        final String COL_TYPE = "type";
        Cursor cursor = null;
        String query = "SELECT " + TSTAMP + " FROM " + TABLE_NME
                + " where " + COL_TYPE + "=? AND " + COL_LOSS_ID + "=? AND (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE') order by creation_dt";
        String[] args = new String[]{"SN", Utils.getKeyValue("LOSSID")};
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            for (cursor = db.rawQuery(query, args); cursor.moveToNext();nextScheduleDate = cursor.getString(0)) {

            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return nextScheduleDate;
    }
    /*
   * get dynamic form type
   */
    public static String getDynamicFormType(String formId){
        String formType=null;
        final String TABLE_NME = "DYNAMIC_FORMS";
        final String COL_ID = "ID";
        final String COL_FORMTYPE = "FORMTYPE";
        Cursor cursor = null;
        String query = "SELECT " + COL_FORMTYPE + " FROM " + TABLE_NME
                + "  WHERE " + COL_ID + "=?";
        String[] args = new String[]{formId};
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(query, args);
            if (cursor.moveToNext()) {
                formType = cursor.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return formType;
    }

    /**
     * priority is matched as text against the ROW column of label fields. Returns "" when no label
     * exists on that row.
     */
    public static String getFieldLabel(String formId,int priority){
        String fieldName="";
        Cursor crs=null;
        final String TABLE_NAME="DYNAMIC_FIELDS";
        final String COL_FORMID="FORMID";
        final String COL_FIELDTYPE="FIELDTYPE";
        final String COL_ROW="ROW";
        final String CAPTION="CAPTION";

        final String query="SELECT "+CAPTION+" FROM "+TABLE_NAME+
                " WHERE "+COL_FORMID+"=? AND "+"UPPER("+COL_FIELDTYPE+")=\'LABEL\'"+
                " and "+COL_ROW+"=?";

        final String[] args=new String[]{formId,String.valueOf(priority)};
        try{
            SQLiteDatabase db=DBInitializer.getDbHelper().getWritableDatabase();
            crs=db.rawQuery(query,args);
            if(crs.moveToNext()){
                fieldName =crs.getString(0);
            }
        }catch (Throwable err){

        }finally{
            closeCursor(crs);
        }
        return fieldName;
    }

    /**
     * Returns null when no active row matches. The inner try means a failure while filling the
     * fields returns an object with only the earlier fields set.
     */
    public static WoTemplateDetails getTemplateDetails(String templateId,String jobNo,String keyCode){
        Cursor cursor = null;
        WoTemplateDetails woTemplateDetails=null;
        String[] cols = new String[]{"WA_TEMPLATE_DET_ID",
                "WA_TEMPLATE_ID", "JOBNO",
                "FRANID","KEYCODE",
                "VALUE","ACTIVE",
                "WA_TEMPLATE_DET_ID_NB",
                "CREATED_BY",
                "CREATION_DT",
                "CREATION_USER_ID",
                "WO_STORE_ID_TX",
        };
        String query = "SELECT " + toCSV(cols) + " FROM WORKAUTHORIZATION_TEMPLATE_DETAILS " +
                " WHERE WA_TEMPLATE_ID=? AND " +
                "JOBNO=? AND KEYCODE" +
                "=? and (active=\'1\' or UPPER(active)=\'TRUE\' OR ACTIVE IS NULL)";
        String[] args = new String[]{templateId, jobNo, keyCode};
        try{
            DBHelper dbHelper=DBInitializer.getDbHelper();
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            cursor = db.rawQuery(query, args);
            if(cursor.moveToNext()) {
                woTemplateDetails=new WoTemplateDetails();
                try{
                    woTemplateDetails.set_woTemplateDetId(cursor.getString(0));
                    woTemplateDetails.set_woTemplateId(cursor.getString(1));
                    woTemplateDetails.set_jobNo(cursor.getString(2));
                    woTemplateDetails.set_franId(cursor.getString(3));
                    woTemplateDetails.set_keyCode(cursor.getString(4));
                    woTemplateDetails.set_value(cursor.getString(5));
                    woTemplateDetails.set_active(cursor.getString(6));
                    woTemplateDetails.set_waTemplateDetIdNb(cursor.getString(7));
                    woTemplateDetails.set_createdBy(cursor.getString(8));
                    woTemplateDetails.set_creationDt(cursor.getString(9));
                    woTemplateDetails.set_creationUserId(cursor.getString(10));
                    woTemplateDetails.set_storeIdTx(cursor.getString(11));
                }catch (Throwable err){

                }
            }
        }catch (Throwable err){

        }finally {
            closeCursor(cursor);
        }
        return woTemplateDetails;
    }
    /**
     * Only the listed spellings of true, '1', or null count as active. The barcode is checked
     * within the supervisor's franchise only.
     */
    public static boolean isTruckHasAlreadyExists(String barcode){
        Cursor crs=null;
        boolean truckExists=false;
        final String query="SELECT GUID_TX FROM EquipmentMaster WHERE BARCODE=? AND FRANID=? AND (ACTIVE='TRUE' OR ACTIVE='true' or active='True' or active='1' or active is null)";
        final String[] args=new String[]{barcode,SupervisorInfo.supervisor_franchise};
        try{
            SQLiteDatabase db=DBInitializer.getDbHelper().getWritableDatabase();
            crs=db.rawQuery(query,args);
            if(crs.moveToNext()){
                truckExists=true;
            }
        }catch(Throwable err){

        }finally{
            closeCursor(crs);
        }
        return truckExists;
    }


    /**
     * Returns null, not an empty list, when there are no rows or the query fails. Only ACTIVE
     * values of exactly '1' or 'TRUE' match, so null or other casings are excluded.
     */
    public static ArrayList<AtContentHolder> getTruckList()
    {

        Cursor crs=null;
        AtContentHolder contentHolder = null;
        ArrayList<AtContentHolder> contentHolderArr = null;
        final String query="SELECT NAME,BARCODE,GUID_TX FROM AT_CONTENT_HOLDER WHERE " +
                "ACTIVE = ? OR ACTIVE = ?";
        final String[] args = {"1","TRUE"};
        try{
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            crs = db.rawQuery(query,args);
            if(crs.getCount() > 0)
            {
                contentHolderArr = new ArrayList<AtContentHolder>();
                while (crs.moveToNext())
                {
                    contentHolder = new AtContentHolder();
                    contentHolder.set_name(crs.getString(0));
                    contentHolder.set_barCode(crs.getString(1));
                    contentHolder.set_guidTx(crs.getString(2));
                    contentHolderArr.add(contentHolder);

                }
            }
        }
        catch(Throwable err){

        }finally{
            closeCursor(crs);
        }
        return contentHolderArr;

    }
    /**
     * Keeps only the first matching category code. Returns "" when the name is not found.
     */
    public static String getEquipmentCode(String equipCatName){
        Cursor crs = null;
        final String query = "SELECT CODE FROM AT_CATEGORIES WHERE NAME = ?";
        String catCode ="";
        String [] args = new String[]{equipCatName};
        try{
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            crs = db.rawQuery(query,args);
            while(crs.moveToNext())
            {
                catCode = crs.getString(0);
                break;
            }

        }catch (Throwable th){

        }finally {
            closeCursor(crs);
        }
        return catCode;
    }
    /**
     * Returns null when the supervisor's franchise and account have no categories. Otherwise slot
     * 0 holds "All"; for example, three categories give an array of length 4.
     */
    public static  String[] getEquipTypesFromAtCategories(){
        Cursor crs = null;
        final String query = "SELECT NAME FROM AT_CATEGORIES WHERE FRANID = ?" +
                " AND PRI_ACCT_CD =?";
        String[] equipTypes = null;
        final String [] args = new String[]{SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_pri_acct_cd};
        try
        {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            crs = db.rawQuery(query,args);
            if(crs.getCount() > 0)
            {
                equipTypes = new String[crs.getCount() + 1];
                equipTypes[0] = "All";
                int count = 1;
                while (crs.moveToNext())
                {

                    equipTypes[count] = crs.getString(0);
                    count++;
                }

            }
        }catch (Throwable th){

        }finally {
            closeCursor(crs);
        }
        return equipTypes;
    }
}
