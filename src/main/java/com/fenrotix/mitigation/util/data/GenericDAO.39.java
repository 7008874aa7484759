package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.WorkAuthSig;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each query is scoped to the current loss through the "LOSSID" key value or the current
 * supervisor id. Most treat a row as active when ACTIVE is null, '1' or any casing of 'true'.
 * Every Throwable is swallowed, so callers get the default value and cannot tell "no row" from
 * "query failed".
 */
public class GenericDAO extends BaseDAO {

    public static String getMaxStoreCreationDate(String workAuthId) {
        String dt = "";
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT " +
                    "MAX(TIMESTAMP) " +
                    "FROM   WORKAUTHORIZATION_SAVETEMPLATE_STORE " +
                    " WHERE TEMPLATE_ID_TX=? " +
                    "AND    PROJECT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            // MAX() always yields one row, even when nothing matches, so this branch runs with a
            // null value whenever the store has no rows for this loss.
            cur = db.rawQuery(q, new String[]{workAuthId, Utils.getKeyValue("LOSSID")});
            if (cur.moveToNext()) {
                dt = cur.getString(0);
                // If the conversion throws, the raw value read on the previous line is returned
                // instead of the empty string, because the catch leaves dt as it is.
                dt = DateUtil.formatTo24Hours(DateUtil.convertToDate(dt));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cur);
        }
        return dt;
    }

    public static String getStoreCreationDtInLocalTime(String workAuthGuid, int storecount) {
        Cursor cur = null;
        String dt = "";
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT TIMESTAMP " +
                    "FROM   WORKAUTHORIZATION_SAVETEMPLATE_STORE " +
                    " WHERE TEMPLATE_ID_TX=? " +
                    "AND    PROJECT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND " +
                    "TAG=?";
            cur = db.rawQuery(q, new String[]{workAuthGuid, Utils.getKeyValue("LOSSID"), String.valueOf(storecount)});
            if (cur.moveToNext()) {
                dt = cur.getString(0);
                // If the local-time conversion throws, the caller gets the raw stored TIMESTAMP
                // rather than an empty string.
                dt = Utils.getUtcInLocal(dt);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cur);
        }
        return dt;
    }

    public static String getStoreId(String workAuthGuid, int storecount) {
        String id = "";
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT GUID_TX " +
                    "FROM   WORKAUTHORIZATION_SAVETEMPLATE_STORE " +
                    " WHERE TEMPLATE_ID_TX=? " +
                    "AND    PROJECT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND " +
                    "TAG=?";
            cur = db.rawQuery(q, new String[]{workAuthGuid, Utils.getKeyValue("LOSSID"), String.valueOf(storecount)});
            if (cur.moveToNext())
                id = cur.getString(0);
        } catch (Throwable e) {
        } finally {
            closeCursor(cur);
        }
        return id;
    }

    public static ArrayList<String> getStoreIds(String workAuthGuid, int storecount) {
        ArrayList<String> ids = null;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT GUID_TX " +
                    "FROM   WORKAUTHORIZATION_SAVETEMPLATE_STORE " +
                    " WHERE TEMPLATE_ID_TX=? " +
                    "AND    PROJECT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND " +
                    "TAG=?";
            cur = db.rawQuery(q, new String[]{workAuthGuid, Utils.getKeyValue("LOSSID"), String.valueOf(storecount)});
            // Returns null rather than an empty list when no rows match. The loop below only runs
            // when the count is positive, so ids is non-null whenever add is reached.
            if (cur.getCount() > 0) {
                ids = new ArrayList<String>();
            }
            while (cur.moveToNext()) {
                ids.add(cur.getString(0));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cur);
        }
        return ids;
    }

    public static String getMinStoreTime(String id) {
        String dt = "";
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT MAX(TIMESTAMP) " +
                    "FROM   WORKAUTHORIZATION_SAVETEMPLATE_STORE " +
                    " WHERE TEMPLATE_ID_TX=? " +
                    "AND    PROJECT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cur = db.rawQuery(q, new String[]{id, Utils.getKeyValue("LOSSID")});

            if (cur.moveToNext()) {
                dt = cur.getString(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return dt;
    }

    /**
     * Returns the TAG of the row with the latest TIMESTAMP, not a row count. A null TAG is read as
     * 1, and 0 is returned when no row matches.
     */
    public static int getStoreCount(String id) {
        Cursor cur = null;
        int count = 0;
        try {

            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT ifnull(TAG,1) " +
                    "FROM  WORKAUTHORIZATION_SAVETEMPLATE_STORE " +
                    " WHERE TEMPLATE_ID_TX=? " +
                    "AND    PROJECT_ID_TX=?  AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY TIMESTAMP";

            cur = db.rawQuery(q, new String[]{id, Utils.getKeyValue("LOSSID")});
            // Each row overwrites count, so only the last row in TIMESTAMP order counts.
            while (cur.moveToNext()) {
                count = cur.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cur);
        }
        return count;
    }

    public static ArrayList<String> getAllStoreGuids(String proj_id, String workAuthType) {
        ArrayList<String> guids = new ArrayList<String>();
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT " +
                    "GUID_TX " +
                    "FROM   WORKAUTHORIZATION_SAVETEMPLATE_STORE " +
                    " WHERE PROJECT_ID_TX=? ";
            q += " AND TEMPLATE_ID_TX=? ";
            // Same active rule as the IFNULL form in the other queries: null, '1' or 'true' in any
            // case.
            q += " AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
            cur = db.rawQuery(q, new String[]{proj_id, workAuthType});
            while (cur.moveToNext()) {
                guids.add(cur.getString(0));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cur);
        }
        return guids;
    }

    public static ArrayList<WorkAuthSig> getSignatureListToUpdate() {
        ArrayList<WorkAuthSig> wl = new ArrayList<WorkAuthSig>();
        Cursor cur = null;
        // The loss is read outside the try, so a failure here reaches the caller instead of
        // producing an empty list.
        final Loss loss=getLoss(Utils.getKeyValue("LOSSID"),"1") ;
        final String fran=loss.get_franid();
        final String lossGuid=loss.get_guid_tx();
        final String priAcctCd =loss.get_pri_acct_cd() ;

        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "select was.guid_tx,wat.guid_Tx,wosig_store_id_tx  from work_auth_sig was " +
                    "inner join worktype_signtype_relationship wsr  on  was.work_type_rel_guid=wsr.guid_tx " +
                    "inner join  work_auth_type wat on wat.guid_tx= wsr.work_type_guid " +
                    "where  was.franid=? AND  was.loss_guid=? AND  WAS.PRI_ACCT_CD=? AND (IFNULL(WAS.ACTIVE,'1')='1' OR  UPPER(WAS.ACTIVE)='TRUE')";
            cur = db.rawQuery(q,new String[]{fran,lossGuid,priAcctCd});
            while (cur.moveToNext()) {
                WorkAuthSig wa = new WorkAuthSig();
                wa.set_guid_tx(cur.getString(0));
                wa.set_workAuthId(cur.getString(1));
                wa.set_storeId(cur.getString(2));
                wl.add(wa);
            }
        }catch (Throwable e){

        }finally {
            closeCursor(cur);
        }
        return wl;
    }

    /**
     * True only when an active chamber with this guid has DRYOUTCONFIRM set as 1 or 'true'. A
     * query failure also gives false.
     */
    public static boolean isChamberDriedOut(String guid) {
        boolean dried = false;
        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT DRYOUTCONFIRM " +
                    "FROM DRY_CHAMBER " +
                    "WHERE (DRYOUTCONFIRM=1 OR UPPER(DRYOUTCONFIRM)='TRUE') " +
                    "AND GUID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cur = db.rawQuery(q, new String[]{guid});
            if (cur.moveToNext())
                dried = true;
        } catch (Throwable t) {
            dried = false;
        } finally {
            closeCursor(cur);
        }

        return dried;
    }

    public static String getDryOutTs(String guid) {
        String dt = "";
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            // Reads the timestamp only for a confirmed dry-out, so an unconfirmed chamber yields
            // "".
            String q = "SELECT DRYOUT_TS " +
                    "FROM DRY_CHAMBER " +
                    "WHERE (DRYOUTCONFIRM=1 OR UPPER(DRYOUTCONFIRM)='TRUE') " +
                    "AND GUID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cur = db.rawQuery(q, new String[]{guid});
            if (cur.moveToNext())
                dt = cur.getString(0);
        } catch (Throwable t) {
        } finally {
            closeCursor(cur);
        }
        return dt;
    }

    /**
     * The loss counts as dried out when any active PAD_DATES row of type 'DD' exists for it.
     */
    public static boolean isLossDriedOut() {
        boolean dried = false;
        Cursor cur = null;
        SQLiteDatabase db;

        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT * FROM PAD_DATES " +
                    "WHERE PARENT_ID_NB=?  " +
                    "AND TYPE='DD' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cur = db.rawQuery(q, new String[]{Utils.getKeyValue("LOSSID")});
            if (cur.moveToNext()) {
                dried = true;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cur);
        }
        return dried;
    }

    public static String getLossDryOutTs() {
        String ts = "";
        SQLiteDatabase db;
        Cursor cur = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT TSTAMP " +
                    "FROM PAD_DATES " +
                    "WHERE PARENT_ID_NB=?  " +
                    "AND TYPE='DD' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cur = db.rawQuery(q, new String[]{Utils.getKeyValue("LOSSID")});
            if (cur.moveToNext()) {
                ts = cur.getString(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(cur);
        }
        String result;
        try {
            // Turns URL-encoded colons back into ':' and every 'T' into a space. A value like
            // "yyyy-MM-ddThh%3Amm" becomes "yyyy-MM-dd hh:mm".
            result = ts.replace("%3A", ":");
            result = result.replace("T", " ");
        } catch (Throwable t) {
            // The fallback keeps the unconverted value. The replace calls are only reached with a
            // non-null ts.
            result = ts;
        }

        return result;
    }

    public static ArrayList<WoAuthType> getSPECIALWORKFLOW(){
        final ArrayList<WoAuthType> criteriaList = new ArrayList<WoAuthType>();

        return criteriaList;
    }


    public static String getTripGuid(int trip) {
        String guid = "";
        Cursor cur = null;
        SQLiteDatabase db;

        try {

            db = DBInitializer.getDbHelper().getWritableDatabase();
            // Unlike the other queries, only a null or numeric 1 ACTIVE counts here; a 'TRUE' text
            // value does not match.
            String q = "SELECT GUID_TX FROM TRIPTABLE WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) AND TRIP=?";
            cur = db.rawQuery(q, new String[]{Utils.getKeyValue("LOSSID"), String.valueOf(trip)});
            if (cur.moveToNext()) {
                guid = cur.getString(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(cur);
        }

        return guid;
    }


    /**
     * Returns every non-empty StoppedAt value later than dt, with the newest first by string order
     * of the stored value, for equipment on active levels of the current loss.
     */
    public static ArrayList<String> getEquipmentMaxStopTime(Date dt) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<String> dates = new ArrayList<>();

        try {

            db = DBInitializer.getDbHelper().getWritableDatabase();

            String q = "SELECT PropertyValue AS STDT " +
                    " ," +
                    "FP.PropertyName AS STVAL," +
                    "FP.ParentId AS PID " +
                    " " +
                    " FROM FLOOROBJECTPROPERTIES AS FP " +
                    "WHERE PARENTID IN " +
                    " (SELECT FLOOROBJECTPROPERTIES.PARENTID " +
                    "FROM FLOOROBJECTPROPERTIES LEFT JOIN FLOOROBJECT ON  FLOOROBJECTPROPERTIES.PARENTID = FLOOROBJECT.UNIQUEID " +
                    "LEFT JOIN DRY_LEVEL ON FLOOROBJECT.FLOORID =  DRY_LEVEL.GUID_TX " +
                    "WHERE DRY_LEVEL.PARENT_ID_TX = ? " +
                    "AND  PropertyName = 'StoppedAt' AND PropertyValue <> ''  AND (IFNULL(DRY_LEVEL.ACTIVE,'1')='1' OR UPPER(DRY_LEVEL.ACTIVE)='TRUE')"+
                    " AND  (IFNULL(FLOOROBJECT.ACTIVE,'1')='1' OR UPPER(FLOOROBJECT.ACTIVE)='TRUE') " +
                    " ) AND PropertyName = 'StoppedAt' "
                    + " AND PropertyValue <> '' order by stdt desc ";


            cur = db.rawQuery(q, new String[]{Utils.getKeyValue("LOSSID")});
            while (cur.moveToNext()) {
                String dat = cur.getString(0);
                // If one stored value cannot be converted, the exception ends the loop and only
                // the dates collected so far are returned.
                if (!StringUtil.isEmpty(dat) && DateUtil.convertToDate(dat).after(dt))
                    dates.add(dat);
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cur);
        }
        return dates;
    }

    /**
     * Same as getEquipmentMaxStopTime, but for StartedAt values. Only dates after dt are kept.
     */
    public static ArrayList<String> getEquipmentMinStartTime(Date dt) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<String> dates = new ArrayList<String>();

        try {

            db = DBInitializer.getDbHelper().getWritableDatabase();

            String q = "SELECT PropertyValue AS STDT " +
                    " ," +
                    "FP.PropertyName AS STVAL," +
                    "FP.ParentId AS PID " +
                    " " +
                    " FROM FLOOROBJECTPROPERTIES AS FP " +
                    "WHERE PARENTID IN " +
                    " (SELECT FLOOROBJECTPROPERTIES.PARENTID " +
                    "FROM FLOOROBJECTPROPERTIES LEFT JOIN FLOOROBJECT ON  FLOOROBJECTPROPERTIES.PARENTID = FLOOROBJECT.UNIQUEID " +
                    "LEFT JOIN DRY_LEVEL ON FLOOROBJECT.FLOORID =  DRY_LEVEL.GUID_TX " +
                    "WHERE DRY_LEVEL.PARENT_ID_TX = ? " +
                    "AND  PropertyName = 'StartedAt' AND PropertyValue <> ''  AND (IFNULL(DRY_LEVEL.ACTIVE,'1')='1' OR UPPER(DRY_LEVEL.ACTIVE)='TRUE')"+
                    " AND  (IFNULL(FLOOROBJECT.ACTIVE,'1')='1' OR UPPER(FLOOROBJECT.ACTIVE)='TRUE') " +
                    " ) AND PropertyName = 'StartedAt' "
                    + " AND PropertyValue <> '' order by stdt desc  ";

            cur = db.rawQuery(q, new String[]{Utils.getKeyValue("LOSSID")});
            while (cur.moveToNext()) {
                String dat = cur.getString(0);
                // A conversion failure on any row ends the loop, leaving a partial list.
                if (!StringUtil.isEmpty(dat) && DateUtil.convertToDate(dat).after(dt))
                    dates.add(dat);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(cur);
        }
        return dates;
    }

    public static boolean isAreaMapped(String guid){
        boolean bl=false;
        Cursor cur =null;
        try{
            SQLiteDatabase db= DBInitializer.getDbHelper().getWritableDatabase();
            String q="SELECT * FROM DRY_AREA WHERE MAPPED_GUID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cur = db.rawQuery(q,new String[]{guid});
            if(cur.moveToNext()) bl=true;
        }catch (Throwable t){

        }finally {
            closeCursor(cur);
        }
        return bl;
    }

    public static String getVideoLink(String screenName){
        String link="";
        Cursor cur =null;
        try{
            SQLiteDatabase db= DBInitializer.getDbHelper().getWritableDatabase();
            String q="SELECT URL_LINK FROM HelpLinks WHERE UPPER(SCREEN_NAME)=? AND (IFNULL(VISIBLE,1)=1 OR UPPER(VISIBLE)='TRUE')";
            // Both sides are upper-cased, so the screen name matches regardless of case. A null
            // VISIBLE counts as visible.
            cur = db.rawQuery(q,new String[]{StringUtil.toString(screenName).toUpperCase()});
            if(cur.moveToNext())
                link=cur.getString(0);
        }catch (Throwable t){

        }finally {
            closeCursor(cur);
        }
        return link;
    }

    public static boolean isWorkAuthorizationSelected(String guid){
        boolean selected=false;
        // The loss is read outside the try, so an error from getLoss propagates to the caller. A
        // null franchise or account code fails inside the try and yields false.
        final Loss loss=getLoss(Utils.getKeyValue("LOSSID"),"1") ;
        Cursor cur =null;
        try{
            SQLiteDatabase db= DBInitializer.getDbHelper().getWritableDatabase();
            String q="SELECT * " +
                    "FROM WORK_AUTH_TYPE " +
                    "WHERE GUID_TX=? " +
                    "AND UPPER(FRANID) IN (?,'SYSTEM') " +
                    "AND UPPER(PRI_ACCT_CD)=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cur = db.rawQuery(q,new String[]{guid, loss.get_franid().toUpperCase() ,loss.get_pri_acct_cd().toUpperCase()});
            if(cur.moveToNext()) selected=true;
        }catch (Throwable t){
            t.printStackTrace();
        }finally {
            closeCursor(cur);
        }
        return selected;
    }

    public static String getPrRefName(String id){
        String nm="";
        Cursor cur =null;
        try{
            SQLiteDatabase db= DBInitializer.getDbHelper().getWritableDatabase();
            String q="SELECT PRI_REF_NM FROM PRICING_REFERENCE WHERE ID=?";
            cur = db.rawQuery(q,new String[]{id});
            if(cur.moveToNext())
                nm=cur.getString(0);
        }catch (Throwable t){

        }finally {
            closeCursor(cur);
        }
        return nm;
    }


    /**
     * Active areas under active levels of the current loss. The active conditions sit in the join
     * clause, so inactive rows are excluded just as a WHERE clause would exclude them.
     */
    public static ArrayList<String> getAllAreaGuids() {
        ArrayList<String> guids = new ArrayList<String>();
        Cursor cur = null;
        final String lossid = Utils.getKeyValue("LOSSID");
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT DA.GUID_TX FROM DRY_AREA DA " +
                    "INNER JOIN DRY_LEVEL DL ON  DL.GUID_TX=DA.PARENT_ID_TX AND (IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE') AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') " +
                    " AND DL.PARENT_ID_TX=?";

            cur = db.rawQuery(q, new String[]{lossid});
            while (cur.moveToNext()) {
                guids.add(cur.getString(0));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cur);
        }
        return guids;
    }


    /**
     * True as soon as any area of the loss has its total affected saved. A loss with no areas
     * gives false.
     */
    public static boolean isDamageInfoSaved(){
        boolean isDamageInfoSaved=false;
        for(String s:getAllAreaGuids()){
            if(isTotalAffectedSaved(s)){
                isDamageInfoSaved=true;
                break;
            }
        }
        return isDamageInfoSaved;
    }

    public static ArrayList<DryArea> getAreaListWithNoMoisturePoint() {
        ArrayList<DryArea> al=new ArrayList<>();
        Cursor cur = null;
        final String lossid = Utils.getKeyValue("LOSSID");
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            String q = "SELECT DA.GUID_TX,area_nm,da.parent_id_Tx FROM DRY_AREA DA " +
                    "INNER JOIN DRY_LEVEL DL ON  DL.GUID_TX=DA.PARENT_ID_TX " +
                    "AND (IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE') and ifnull( DA.CLS_ID_NB,'0')!='0'  and ifnull( DA.CAT_ID_NB,'0')!='0'  AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') " +
                    " AND DL.PARENT_ID_TX=?";

            cur = db.rawQuery(q, new String[]{lossid});
            while (cur.moveToNext()) {
                String guid =cur.getString(0);
                // This check runs once per area while the outer cursor is still open.
                if(!isDryAreaHasMoisturePoints(guid)){
                    DryArea da =new DryArea();
                    da.set_guid_tx(guid);
                    da.set_area_nm(cur.getString(1));
                    da.set_parent_id_tx(cur.getString(2));
                    al.add(da);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return al;
    }


    public static String getCameraType(){
        Cursor cur=null;
        // "APP" is kept when the supervisor has no CAMERATYPE setting or the lookup fails.
        String type="APP";
        DBHelper dbHelper=DBInitializer.getDbHelper();
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String q="SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='CAMERATYPE'";
            cur=database.rawQuery(q,new String[]{SupervisorInfo.supervisor_id});
            if(cur.moveToNext()){
                type=cur.getString(0);
            }
        }catch (Throwable e){

        }finally {
            closeCursor(cur);
        }
        return type;
    }

    public static String getShowHeaderConfig(){
        Cursor cur=null;
        String header = "";
        DBHelper dbHelper=DBInitializer.getDbHelper();
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String q="SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='SHOWHEADER'";
            cur=database.rawQuery(q,new String[]{SupervisorInfo.supervisor_id});
            if(cur.moveToNext()){
                header=cur.getString(0);
            }
        }catch (Throwable e){

        }finally {
            closeCursor(cur);
        }
        return header;
    }


    public static long getTripRangeConfigValue(){
        // Used when there is no TRIPRANGE setting or the read fails.
        long tRange=28800;//8 hours in seconds
        Cursor cur=null;
        DBHelper dbHelper=DBInitializer.getDbHelper();
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String q="SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='TRIPRANGE'";
            cur=database.rawQuery(q,new String[]{SupervisorInfo.supervisor_id});
            if(cur.moveToNext()){
                // The setting is stored in hours and returned in seconds. For example, a value of
                // 8 gives 8 × 3600 = 28800.
                tRange=(cur.getLong(0))*3600;
            }
        }catch (Throwable e){

        }finally {
            closeCursor(cur);
        }
        return tRange;
    }
}
