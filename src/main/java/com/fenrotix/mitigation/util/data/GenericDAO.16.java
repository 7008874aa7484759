package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.RuleList;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GenericDAO extends BaseDAO {

    /**
     * Only active pictures count: ACTIVE of '1', any case of 'TRUE', or NULL.
     */
    public static boolean isDryLevelHasPicture() {
        String lossId = Utils.getKeyValue("LOSSID");
        String query = "SELECT GUID_TX FROM LOSSPIC WHERE LOSS_GUID=? AND (UPPER(PARENT_TYPE)='DRY_LEVEL' OR UPPER(PARENT_TYPE IN ('DRYLEVEL','SKETCH') )) AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, new String[]{lossId});
            // True when at least one picture row exists for the current loss.
            return cursor.moveToNext();
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
		/* If any exception occurs it conveys that drylevel has picture */
        return true;
    }

    public static boolean isDryAreaHasPicture() {
        String lossId = Utils.getKeyValue("LOSSID");
        String query = "SELECT GUID_TX FROM LOSSPIC WHERE LOSS_GUID=? AND (UPPER(PARENT_TYPE)='DRY_AREA' OR UPPER(PARENT_TYPE='DRYAREA')) AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, new String[]{lossId});
            return cursor.moveToNext();
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
		/* If any exception occurs it conveys that dryarea has picture */
        return true;
    }

    public static boolean isMoisturePointHasPicture() {
        String lossId = Utils.getKeyValue("LOSSID");
        String query = "SELECT GUID_TX FROM LOSSPIC WHERE LOSS_GUID=? AND (UPPER(PARENT_TYPE)='MMPOINT' OR UPPER(PARENT_TYPE='DRYAREA')) AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, new String[]{lossId});
            return cursor.moveToNext();
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
		/* If any exception occurs it conveys that mmpoint has picture */
        return true;
    }

    public static boolean isEqpHasPicture() {
        String lossId = Utils.getKeyValue("LOSSID");
        String query = "SELECT GUID_TX FROM LOSSPIC WHERE LOSS_GUID=? AND (UPPER(PARENT_TYPE)='EQP' OR UPPER(PARENT_TYPE='DRYAREA')) AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, new String[]{lossId});
            return cursor.moveToNext();
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
		/* If any exception occurs it conveys that eqp has picture */
        return true;
    }


    /**
     * Checks four sources in turn (pad entries, dry log details, outside log details, moisture
     * readings) and returns true on the first match. A failed query is printed and the next source
     * is still tried, so an error only makes it false when nothing else matches.
     */
    private static boolean isLossHasActivity() {
        // check if any activity was recorded between yesterday and today
        Calendar nowCal = Calendar.getInstance();
        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
        String today = StringUtil.formatInYYYYMMDD(new Date(nowCal.getTimeInMillis()));
        String yesterday = StringUtil.formatInYYYYMMDD(new Date(yesterdayCal.getTimeInMillis()));
        // The same three arguments serve all four queries: the current loss id and a two-day
        // window running from yesterday to today, both ends inclusive.
        String[] selectionArgs = new String[]{Utils.getKeyValue("LOSSID"), yesterday, today};

        // The dates are compared as text on the first 10 characters, so this is only a date range
        // when Creation_Dt and the formatted strings share the same fixed-width year-month-day
        // layout.
        String query = "SELECT 1 FROM PAD_INFORMATION WHERE Parent_Id_Nb = ? and substr(Creation_Dt,1,10) >=? And substr(Creation_Dt,1,10) <=? LIMIT 1";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, selectionArgs);
            if (cursor.moveToNext())
                return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        query = "Select 1 from DRY_LOG_DETAIL Inner Join DRY_LOG DL On DL.guid_tx = DRY_LOG_DETAIL.Parent_Id_tx "
                + "Inner Join DRY_CHAMBER DC\tOn DC.guid_tx = DL.Parent_Id_tx Inner Join Loss L On L.Guid_Tx = DC.Parent_Id_Tx "
                + "Where L.Guid_Tx =? And substr(DRY_LOG_DETAIL.Creation_Dt,1,10) >= ? And substr(DRY_LOG_DETAIL.Creation_Dt,1,10) <=? LIMIT 1 ";
        try {
            // The cursor variable is reused, but each query's own finally closes the previous
            // cursor before the next one is assigned.
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, selectionArgs);
            if (cursor.moveToNext())
                return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        query = "Select 1 From DRY_OUTSIDE_LOG_DETAIL Inner Join DRY_OUTSIDE_LOG DOL On DOL.guid_tx = DRY_OUTSIDE_LOG_DETAIL.Parent_id_tx "
                + "Inner Join Loss L On L.Guid_Tx = DOL.Parent_id_Tx Where L.Guid_Tx =? And substr(DRY_OUTSIDE_LOG_DETAIL.Creation_Dt,1,10) >=? And substr(DRY_OUTSIDE_LOG_DETAIL.Creation_Dt,1,10) <=? LIMIT 1 ";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, selectionArgs);
            if (cursor.moveToNext())
                return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        query = "Select 1 from MOISTUREREADING Inner Join MoistureMappingPoints mp On mp.UNIQUEID = MOISTUREREADING.PARENTID Inner Join FLOOROBJECT fo\t"
                + "On fo.UNIQUEID = mp.PARENTID Inner Join DRY_AREA DA\tOn DA.GUID_TX = fo.PARENTID Inner Join DRY_LEVEL DL\tOn DA.PARENT_ID_TX = DL.GUID_TX "
                + "Inner Join Loss L On L.Guid_Tx = DL.parent_id_TX Where L.Guid_Tx =? And substr(MOISTUREREADING.Creation_Dt,1,10) >= ? And substr(MOISTUREREADING.Creation_Dt,1,10) <=? LIMIT 1 ";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, selectionArgs);
            if (cursor.moveToNext())
                return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // Also the result when every query failed.
        return false;
    }

    /**
     * Returns null when no row matches or the query fails.
     */
    public static MoistureMappingPoints getMoisturePoint(String moistureMapPoint, String active) {
        String sql = "SELECT * FROM MoistureMappingPoints ";
        // An empty active value drops the ACTIVE filter. Otherwise a row matches on that value or
        // on a NULL ACTIVE.
        if (!StringUtil.isEmpty(active)) {
            sql += " WHERE UNIQUEID=? AND (ACTIVE=? OR ACTIVE IS NULL)";
        } else {
            sql += " WHERE UNIQUEID=?";
        }
        Cursor cursor = null;
        MoistureMappingPoints point = null;
        String[] projection = new String[]{"*"};
        String[] selectionArgs = {};

        if (StringUtil.isEmpty(active)) {
            selectionArgs = new String[]{moistureMapPoint};
        } else {
            selectionArgs = new String[]{moistureMapPoint, active};
        }

        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                point = new MoistureMappingPoints();

                // Columns are read by position from SELECT *, so this mapping depends on the
                // table's column order. Reordering the columns shifts every field.
                point._uniqueId = cursor.getString(0);
                point._point_tx = cursor.getString(1);
                point.set_parentId(cursor.getString(2));
                point.set_parentType(cursor.getString(3));
                point.set_x(cursor.getString(4));
                point.set_y(cursor.getString(5));
                point.set_height(cursor.getString(6));
                point.set_contentId(cursor.getString(7));
                point.set_contentName(cursor.getString(8));
                point.set_heightTx(cursor.getString(9));
                point.set_materialUnit(cursor.getString(10));
                point.set_active(cursor.getString(11));
                point.set_removed(cursor.getString(12));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return point;
    }

    public static String getIsideWetMissingMessage() {
        String message = "";
        String[] selectionArgs = {
                "INSIDEWET"};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT ERRORMESSAGE " +
                    "FROM GENERAL_RULE_SETTING GRES " +
                    "INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID " +
                    "WHERE VALID_TYPE=?", selectionArgs);
            // If several rules match, the last row read wins. The result is an empty string when
            // there are no rows or the query fails.
            while (cursor.moveToNext()) {
                message = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    public static String getPsyLogMissingMessage() {
        String message = "";
        String[] selectionArgs = {
                "PSYCLOG"};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT ERRORMESSAGE " +
                    "FROM GENERAL_RULE_SETTING GRES " +
                    "INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID " +
                    "WHERE VALID_TYPE=?", selectionArgs);
            while (cursor.moveToNext()) {
                message = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    /**
     * Returns "ERRORMESSAGE|PARAM_VALUE", e.g. "Too wet|5". It is empty when nothing matches, and
     * the last row wins when several do.
     */
    public static String getDay2Message(String validType){
        String message = "";
        String[] selectionArgs = { validType};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT " +
                            "ERRORMESSAGE,PARAM_VALUE " +
                            "FROM GENERAL_RULE_SETTING GRES,RULE_PARAMTERS RP " +
                            "INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID " +
                    "WHERE VALID_TYPE=? AND RP.GS_RULE_ID=GRES.GUID_TX and grpvs.param_code='LE'"
                    , selectionArgs);
            while (cursor.moveToNext()) {
                // A NULL column is joined as the text "null" by Java string concatenation, e.g.
                // "Too wet|null".
                message = cursor.getString(0)+"|"+cursor.getString(1);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return message;
    }
    /**
     * Same "message|value" format as getDay2Message, but for the 'LT' parameter, with duplicate
     * rows removed.
     */
    public static String geRhLess60Msg(String validType){
        String message = "";
        String[] selectionArgs = { validType};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT distinct " +
                            "ERRORMESSAGE,PARAM_VALUE " +
                            "FROM GENERAL_RULE_SETTING GRES,RULE_PARAMTERS RP " +
                            "INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID " +
                            "WHERE VALID_TYPE=? AND RP.GS_RULE_ID=GRES.GUID_TX and grpvs.param_code='LT'"
                    , selectionArgs);
            while (cursor.moveToNext()) {
                message = cursor.getString(0)+"|"+cursor.getString(1);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    /**
     * Both the rule type and the parameter code are fixed here, and the result uses the same
     * "message|value" format.
     */
    public static String getIwetAboveOut(){
        String message = "";
        String[] selectionArgs = { "GPP20PERCENT","LT"};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT "
                            +"ERRORMESSAGE,PARAM_VALUE "
                            +"FROM GENERAL_RULE_SETTING GRES,RULE_PARAMTERS RP "
                            +"INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID "
                            +"WHERE VALID_TYPE=? AND RP.GS_RULE_ID=GRES.GUID_TX and GRPVS.param_code=?"
                    , selectionArgs);
            while (cursor.moveToNext()) {
                message = cursor.getString(0)+"|"+cursor.getString(1);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    /**
     * Always returns an empty string.
     */
    public static String getInsideWetLessMessage(){
        String message = "";

        return message;
    }

    public static String getGdMessage(){
        String message = "";
        String[] selectionArgs = { "GDFIG","AB"};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT " +
                            "ERRORMESSAGE,PARAM_VALUE " +
                            "FROM GENERAL_RULE_SETTING GRES,RULE_PARAMTERS RP " +
                            "INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID " +
                            "WHERE VALID_TYPE=? AND RP.GS_RULE_ID=GRES.GUID_TX and GRPVS.param_code=?"
                    , selectionArgs);
            while (cursor.moveToNext()) {
                message = cursor.getString(0)+"|"+cursor.getString(1);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    /**
     * Returns only the message text, with no "|value" part. The last matching row wins.
     */
    public static String getMMMissingOrIncreasingMessage(String validType) {
        String message = "";
        String[] selectionArgs = { validType};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT ERRORMESSAGE " +
                    "FROM GENERAL_RULE_SETTING GRES " +
                    "INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID " +
                    "WHERE VALID_TYPE=?", selectionArgs);
            while (cursor.moveToNext()) {
                message = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    public static String getWorstContentReadingMessage(){
        String message = "";
        String[] selectionArgs = { "MRMATPER20DECLINE","DR"};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT " +
                            "ERRORMESSAGE,PARAM_VALUE " +
                            "FROM GENERAL_RULE_SETTING GRES,RULE_PARAMTERS RP " +
                            "INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID " +
                            "WHERE VALID_TYPE=? AND RP.GS_RULE_ID=GRES.GUID_TX and GRPVS.param_code=?"
                    , selectionArgs);
            while (cursor.moveToNext()) {
                message = cursor.getString(0)+"|"+cursor.getString(1);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    /**
     * Rebuilds General_Status_Rule_Param_Values for the current loss's franchise and insurer. The
     * returned list is never filled here, so callers get an empty list.
     */
    public static ArrayList<RuleList> getRuleList() {
        String franchiseId = "";
        String insuranceCompanyNm = "";
        ArrayList<RuleList> ruleLists = new ArrayList<RuleList>();
        String lossGuId = Utils.getKeyValue("LOSSID");

        // Only the first row is used, because of the break below.
        String query = "SELECT PAT.FRANID,LOSS.INSURANCE_NM FROM LOSS INNER JOIN PRIMARY_ACCOUNT_TEAMS PAT ON LOSS.FRANID = PAT.FRANID AND LOSS.PRI_ACCT_CD = PAT.PRI_ACCT_CD WHERE LOSS.GUID_TX =?";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, new String[]{lossGuId});
            while (cursor.moveToNext()) {
                franchiseId = cursor.getString(0);
                insuranceCompanyNm = cursor.getString(1);
                // When the loss has no insurer name, falls back to the first contact of type
                // 'Insurance Company' under this loss.
                if (StringUtil.isEmpty(insuranceCompanyNm)) {
                    DBHelper dbHelper = DBInitializer.getDbHelper();
                    Cursor res = dbHelper.getWritableDatabase().rawQuery("select contact_nm from contact where parent_id_tx=? and contact_type='Insurance Company'", new String[]{lossGuId});
                    if (res.moveToNext()) {
                        insuranceCompanyNm = res.getString(0);
                    }
                    // This inner cursor is closed only on the normal path, not from the finally
                    // below.
                    closeCursor(res);
                }
                break;
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(cursor);
        }

        // Runs even when the lookup above failed, in which case the franchise id and insurer name
        // stay empty strings.
        try {
            ArrayList<String> insertScriptList = new ArrayList<String>();
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // The DELETE is the first entry in the script list, ahead of anything added for the
            // individual rules.
            insertScriptList.add("DELETE FROM General_Status_Rule_Param_Values");
            // A NULL ACTIVE counts as active through IFNULL. 'TRUE' in any case also counts.
            Cursor cursor1 = dbHelper.getWritableDatabase().rawQuery("SELECT GUID_TX FROM GENERAL_RULE_SETTING WHERE ( IFNULL(ACTIVE,'1')=? OR UPPER(ACTIVE)=?)",
                    new String[]{"1", "TRUE"});
            while (cursor1.moveToNext()) {
                // Each active rule id is passed along with the franchise, the insurer and the
                // shared script list.
                getGeneralStatusRule(cursor1.getString(0), franchiseId,
                        insuranceCompanyNm, insertScriptList);
            }
            // All collected statements go to a single doBulkInsert call after the loop.
            new ParsingUtil().doBulkInsert(insertScriptList);
            closeCursor(cursor1);
        } catch (Throwable e) {
        }

        return ruleLists;
    }
    
}
