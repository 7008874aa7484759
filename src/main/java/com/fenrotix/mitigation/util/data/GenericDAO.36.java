package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.Comment;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.PadDates;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

    /**
     * Columns are read by position from SELECT *, so indexes 0-9 and 13 depend on the PAD_DATES
     * column order. Only the first matching row for the current LOSSID is used. Returns null when
     * there is none or on any failure.
     */
    public static PadDates getPAdDatesForXaUpload(String type) {
        PadDates pad = null;
        Cursor cursor = null;
        String[] params = new String[2];

        params[0] = Utils.getKeyValue("LOSSID");
        params[1] = type;
        try {
            // A row is active when ACTIVE is NULL, '1' or 'TRUE' in any case. The other active
            // filters in this class use the same rule.
            String query = "SELECT * FROM PAD_DATES WHERE PARENT_ID_NB=? AND  TYPE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                pad = new PadDates();
                pad.set_guid_tx(cursor.getString(0));
                pad.set_parent_id_nb(cursor.getString(1));
                pad.set_nm(cursor.getString(2));
                pad.set_tStamp(cursor.getString(3));
                pad.set_type(cursor.getString(4));
                pad.set_active(cursor.getString(5));
                pad.set_creation_dt(cursor.getString(6));
                pad.set_creation_user_id(cursor.getString(7));
                pad.set_update_user_id(cursor.getString(8));
                pad.set_update_dt(cursor.getString(9));
                pad.set_tpDt(StringUtil.toString(cursor.getString(13)));
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return pad;
    }

    /**
     * Returns "" for no row, a NULL column or a failure, so callers cannot tell these apart.
     */
    public static String getXaUpdateStatusCode(String type) {
        String code = "";
        String[] params = new String[2];
        params[0] = Utils.getKeyValue("LOSSID");
        params[1] = type;
        String query = "SELECT TP_STATUS FROM PAD_DATES WHERE PARENT_ID_NB =? AND TYPE = ? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                code = StringUtil.toString(cursor.getString(0));
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return code;
    }

    public static int getXaUpdateStatus(String type) {
        String code = "";
        String[] params = new String[2];

        params[0] = Utils.getKeyValue("LOSSID");
        params[1] = type;
        String query = "SELECT TP_STATUS FROM PAD_DATES WHERE PARENT_ID_NB =? AND TYPE = ? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                code = StringUtil.toString(cursor.getString(0));
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        if (!StringUtil.isEmpty(code) && !"P".equalsIgnoreCase(code)) {
            "S".equalsIgnoreCase(code);
        }
        return 0;
    }

    /**
     * Returns "" for no row, a NULL column or a failure.
     */
    public static String getXaUpdateTs(String type) {
        String code = "";
        String[] params = new String[2];
        params[0] = Utils.getKeyValue("LOSSID");
        params[1] = type;
        String query = "SELECT TP_UPDATE_TS FROM PAD_DATES WHERE PARENT_ID_NB =? AND TYPE = ? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                code = StringUtil.toString(cursor.getString(0));
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return code;
    }

    /**
     * Matches only when the property value is exactly "1". Returns false on failure.
     */
    public static boolean isTPartyXaJob(String projectId) {
        boolean ret = false;
        Cursor cursor = null;
        String[] params = new String[3];
        params[0] = projectId;
        params[1] = "IsThirdPartyTypeXactimate";
        params[2] = "1";
        try {
            String query = "SELECT * FROM PROJECT_PROPERTY WHERE PROJECT_ID=? AND PROP_CD =? AND PROP_VALUE=?";
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                ret = true;
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return ret;
    }

    /**
     * The same id is used as PROJECT_ID for the property check and as LOSS.GUID_TX. LOSS is
     * queried only when the property check fails. THIRDPARTY_TYPE is compared ignoring case.
     */
    public static boolean isXaLoss(String lossGuid) {
        boolean ret = isTPartyXaJob(lossGuid);
        if (!ret) {
            Cursor cursor = null;
            String[] params = {lossGuid};
            try {
                String query = "select THIRDPARTY_TYPE from LOSS WHERE GUID_TX=?";
                cursor = DBInitializer.getDbHelper().getWritableDatabase()
                        .rawQuery(query, params);
                if (cursor.moveToNext()) {
                    String thrdPrtyType = cursor.getString(0);
                    ret = "XACTIMATE".equalsIgnoreCase(thrdPrtyType);
                }
            } catch (Throwable e) {

            } finally {
                closeCursor(cursor);
            }
        }

        return ret;
    }

    /**
     * Nothing is caught here, so an exception from the lookup reaches the caller. The flag counts
     * as removed for '1' or 'TRUE' in any case.
     */
    public static boolean isTagRemoved(String moisturePointId) {
        boolean ret = false;
        String pullUp = getMoisturePoint(moisturePointId, "1").get_removed();
        if ("TRUE".equalsIgnoreCase(pullUp) || "1".equalsIgnoreCase(pullUp))
            ret = true;
        return ret;
    }

    /**
     * The arguments map as project = current LOSSID, parenttype = type and parentid = filter,
     * which is not their declared order. The newest row by TIMESTAMP wins. Returns "" when none is
     * found, but a NULL text is returned as null.
     */
    public static String getLastComments(String filter, String type) {
        String comment = "";

        Cursor cursor = null;
        String[] params = new String[3];

        params[0] = Utils.getKeyValue("LOSSID");
        params[1] = type;
        params[2] = filter;
        try {
            String query = "select COMMENTtext from COMMENT where projectid=?  and parenttype=?  and parentid=? order by TIMESTAMP desc limit 1";

            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                comment = cursor.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return comment;
    }

    /**
     * Matches on PARENTID alone, across all projects and parent types. Rows read before a failure
     * are kept, and with no rows the list is empty.
     */
    public static ArrayList<Comment> getActionItemComments(String puz) {
        ArrayList<Comment> ComList = new ArrayList<Comment>();
        String[] param = new String[1];
        param[0] = puz;
        String query = "SELECT COMMENTID,COMMENTTEXT FROM COMMENT WHERE PARENTID=?";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, param);
            while (cursor.moveToNext()) {
                Comment com = new Comment();
                com.set_commentId(cursor.getString(0));
                com.set_commentText(cursor.getString(1));
                ComList.add(com);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return ComList;
    }

    public static String[][] getReplaceText(String priAcctCd) {
        String[][] returnArray = null;
        Cursor cursor = null;
        String[] params = {Utils.getKeyValue("LOSSID"), priAcctCd};
        // Longest argument codes come first, so a code that begins another code is listed after
        // it. MSGTXT falls back from the property value to DEF_VAL to the raw ARG_CD. For example,
        // ARG_CD "LossNo" with no property and no default gives SRCTXT "LOSSNO" and REPTXT
        // "LossNo". The project filter sits in the ON clause so that arguments without a matching
        // property still appear.
        String query = "SELECT ACD AS SRCTXT, MSGTXT AS REPTXT FROM ( SELECT DES.ID AS ID, UPPER(DES.ARG_CD) AS ACD, "
                + "coalesce( DES.DEF_VAL, '' ) AS DVAL, coalesce( PR.PROP_CD, '' ) AS PCD, "
                + "coalesce( PR.PROP_NAME, '' ) AS PNM, coalesce( PR.PROP_VALUE, '' ) AS PVAL, "
                + " coalesce( PR.PROP_VALUE, coalesce( DES.DEF_VAL, coalesce( DES.ARG_CD, '' ) ) ) AS MSGTXT "
                + "FROM DYNAMIC_FIELD_EXPRESSION_ARGS DES "
                + "LEFT JOIN PROJECT_PROPERTY PR "
                + "ON ( DES.PROJECT_PROP_CD = PR.PROP_CD "
                + "AND PR.PROJECT_ID = ? ) "
                + "WHERE DES.EXPRESSION_ID = ? "
                + "AND (IFNULL( DES.ACTIVE, '1' ) = '1' or upper(Active)='TRUE') "
                + " ORDER by length(ACD) desc " + ");";

        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            // The array is sized from getCount before any row is read, and it is filled in query
            // order. When no row matches or the query fails, the result is null rather than an
            // empty array.
            if (cursor != null && cursor.getCount() > 0) {
                returnArray = new String[cursor.getCount()][2];
                int i = 0;
                while (cursor.moveToNext()) {
                    returnArray[i][0] = cursor.getString(0);
                    returnArray[i][1] = cursor.getString(1);

                    i++;
                }
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return returnArray;
    }

    /**
     * Fills in a missing franchise id and primary account code on pricing
     * references and copies the loss city into Address_City_Nm.
     */
    public static void updatePricingReference() {
        // Must run first, because PRI_ACCT_CD below is filled from
        // SupervisorInfo.supervisor_pri_acct_cd. If any update throws, the later ones are skipped.
        Utils.loadSupervisorInfo();
        DBHelper helper = DBInitializer.getDbHelper();
        try {
            String query = "update PRICING_REFERENCE set franid='SYSTEM' where (franid is  null or length(franid)=0)";
            helper.performFun1(query);

            query = "update PRICING_REFERENCE set PRI_ACCT_CD=? where (PRI_ACCT_CD is  null or length(PRI_ACCT_CD)=0)";
            helper.performFun2(query, SupervisorInfo.supervisor_pri_acct_cd);

            // Every LOSS row is overwritten, not only rows with an empty city.
            query = "update loss set Address_City_Nm=Address_City";
            helper.performFun1(query);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns null when no row matches or on failure.
     */
    public static String getAttCodeValue(String propId) {
        String retValue = null;
        String query = "SELECT ATTRIBUTE_CD FROM DYNAMIC_FIELDS WHERE ID=?";
        String[] params = {propId};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                retValue = cursor.getString(0);
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return retValue;
    }

    public static String getViewName(String propId) {
        String retValue = null;
        String query = "SELECT DATASOURCE_NAME FROM DYNAMIC_FIELDS WHERE ID=?";
        String[] params = {propId};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                retValue = cursor.getString(0);
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return retValue;
    }

    /**
     * Returns 0 when no row matches or on failure.
     */
    public static int getReadOnlyState(String propId) {
        int isReadOnly = 0;
        String query = "SELECT IS_READONLY FROM DYNAMIC_FIELDS WHERE ID=?";
        String[] params = {propId};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                isReadOnly = cursor.getInt(0);
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return isReadOnly;
    }

    public static String getPropretyValueForAttCode(String attCode, String view) {
        String[] params = {Utils.getKeyValue("LOSSID")};
        Cursor cursor = null;
        String value = null;
        // ON is an SQL keyword, so the column name is bracketed
        if ("ON".equalsIgnoreCase(attCode))
            attCode = "[ON]";

        // Column and view names cannot be bound as parameters, so they are concatenated into the
        // SQL. Only the loss id is bound.
        String query = "SELECT " + attCode + " FROM " + view
                + " WHERE LOSS_ID=?";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                value = StringUtil.toString(cursor.getString(0));
            }
            // Only CN, ON, OA and OP are passed through getDecodedData1, and only for an encrypted
            // loss. ON is matched as "[ON]" because it was rewritten above, so the two steps must
            // stay in this order. If this step throws, the value already read is returned
            // unchanged.
            if (getLoss(Utils.getKeyValue("LOSSID"), "1").isEncrypted() &&
                    ("CN".equalsIgnoreCase(attCode) || "[ON]".equalsIgnoreCase(attCode)
                            || "OA".equalsIgnoreCase(attCode)
                            || "OP".equalsIgnoreCase(attCode))) {
                value = StringUtil.getDecodedData1(value);
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return value;
    }

    /**
     * A row is counted only when Utils reports it started and not stopped. Returns 0 on failure.
     */
    public static int getAmCount(String areaId) {
        String[] params = {areaId};
        int amCount = 0;
        String query = "select fo.uniqueid from floorobject  fo INNER JOIN  dry_area da ON da.guid_tx = fo.parentid  INNER JOIN  FLOOROBJECTPROPERTIES FOP ON FOP.PARENTID = FO.UNIQUEID  WHERE da.guid_tx = ? AND  upper(fo.type) = 'EQUIPMENT' AND  UPPER(FOP.PROPERTYNAME) = 'EQUIPMENTTYPE' AND  UPPER(FOP.PROPERTYVALUE) = 'AIRMOVER'  AND  (IFNULL(FO.ACTIVE, '1') = '1' OR  UPPER(FO.ACTIVE) = 'TRUE') AND  (IFNULL(FOP.ACTIVE, '1') = '1' OR  UPPER(FOP.ACTIVE) = 'TRUE') AND  (IFNULL(FO.ACTIVE, '1') = '1' OR  UPPER(FO.ACTIVE) = 'TRUE')";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    boolean start = Utils.isDehuStarted(cursor.getString(0));
                    boolean stop = Utils.isDehuStopped(cursor.getString(0));
                    if (start && !stop) {
                        amCount++;
                    }
                }
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return amCount;
    }

    /**
     * Returns a full sentence, not the bare zone name. "%26" is turned back into "&". For example,
     * "A%26B" becomes "Dates are in Franchise time zone A&B". A NULL column ends the sentence with
     * "null", and no row gives "".
     */
    public static String getFranchiseTimeZone(String franChiseId,
                                              String primaryAcctCode) {
        String timezone = "";
        String query = "Select PRI_ACCT_TM_TIMEZONE_NM from PRIMARY_ACCOUNT_TEAMS WHERE FRANID=? AND PRI_ACCT_CD=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String[] params = {franChiseId, primaryAcctCode};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, params);
            if (cursor.moveToNext()) {
                timezone = "Dates are in Franchise time zone "
                        + cursor.getString(0);
                timezone = timezone.replaceAll("%26", "&");
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return timezone;
    }

    public static DryArea getExistingValuesForFp(String areaGuid) {

        String[] param = {areaGuid};
        Cursor cursor = null;
        DryArea dryArea = null;

        String query = "SELECT WALL_AFF_SQFT_DC,WALL_AFF_SQFT_PER,"
                + "FLOOR_AFF_SQFT_DC,FLOOR_AFF_SQFT_PER,"
                + "CEIL_AFF_SQFT_DC,CEIL_AFF_SQFT_PER,"
                + "TOT_AFF_SQFT_DC,TOT_AFF_SQFT_PER,SIG_ABSORB,FLOOR_WET_ONLY,"
                + " WALL_SQFT,FLOOR_SQFT,CEIL_SQFT,TOT_SQFT,LOWER_WALL_SQFT,"
                + "LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER,AREA_AFF_CBFT_DC,"
                + "AREA_AFF_CBFT_PER,REC_CLASS,REC_AIR_MIN,"
                + "REC_AIR_MAX,DTL_DEHHU_CALC,"
                + "BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,"
                + "BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,CLASS_FACTOR,IS_MAPPED,MAPPED_GUID,AREA_AFFECTED_LN_FEET "
                + "FROM DRY_AREA WHERE GUID_TX=?";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, param);
            if (cursor.moveToNext()) {
                dryArea = new DryArea();
                dryArea._wallAffSqFtDc = cursor.getDouble(0);
                dryArea._wallAffSqFtPerc = cursor.getDouble(1);
                dryArea._floorAffSqFtDc = cursor.getDouble(2);
                dryArea.setFloorAffectedPerc((float) cursor.getDouble(3));
                dryArea._ceilAffSqFtDc = cursor.getDouble(4);
                dryArea._ceilAffSqFtPerc = cursor.getDouble(5);
                dryArea._totalAffSqft = cursor.getDouble(6);
                dryArea._totalAffSqftPerc = cursor.getDouble(7);
                dryArea._sigAbsorb = cursor.getInt(8);
                dryArea._floorWetOnly = cursor.getInt(9);
                dryArea._wallSqft = cursor.getDouble(10);
                dryArea.setfloorSqft(cursor.getDouble(11));
                dryArea._ceilSqft = cursor.getDouble(12);
                dryArea._totalSqFt = cursor.getDouble(13);
                dryArea.setlowerWallSqft(cursor.getString(14));
                // No stored total: derive it from walls, floor and ceiling
                if ((int) dryArea._totalSqFt == 0) {
                    dryArea._totalSqFt = dryArea._wallSqft
                            + dryArea.getfloorSqft() + dryArea._ceilSqft;
                }
                dryArea.setAffLowerWallSqft(cursor.getString(15));
                dryArea.setAffLowerWallSqftPer(cursor.getInt(16));
                dryArea.setAffCbFtDc(cursor.getFloat(17));
                dryArea.setAffCbFtPer(cursor.getInt(18));
                dryArea.setRecClass(cursor.getInt(19));
                dryArea.setRecAirMin(cursor.getInt(20));
                dryArea.setRecAirMax(cursor.getInt(21));
                dryArea.setDtlDehuCalc(cursor.getInt(22));

                // An empty or NULL index is mapped explicitly. BOD and BC become 0, while WC and
                // TBE become -1.
                if (StringUtil.isEmpty(cursor.getString(23)))
                    dryArea.setBodIndex(0);
                else
                    dryArea.setBodIndex(cursor.getInt(23));

                if (StringUtil.isEmpty(cursor.getString(24)))
                    dryArea.setBcIndex(0);
                else
                    dryArea.setBcIndex(cursor.getInt(24));

                dryArea.sethVacIndex(cursor.getInt(25));

                if (StringUtil.isEmpty(cursor.getString(26)))
                    dryArea.setWcIndex(-1);
                else
                    dryArea.setWcIndex(cursor.getInt(26));

                if (StringUtil.isEmpty(cursor.getString(27)))
                    dryArea.setTbeIndex(-1);
                else
                    dryArea.setTbeIndex(cursor.getInt(27));

                if (StringUtil.isEmpty(cursor.getString(28)))
                    dryArea.setBodFactor(0f);
                else
                    dryArea.setBodFactor(Math.abs(cursor.getFloat(28)));

                if (StringUtil.isEmpty(cursor.getString(29)))
                    dryArea.setBcFactor(0f);
                else
                    dryArea.setBcFactor(Math.abs(cursor.getFloat(29)));

                dryArea.setHvacFactor(Math.abs(cursor.getFloat(30)));

                // An empty weather factor becomes -1. Any stored value is made positive, so -1.5
                // reads as 1.5 and -1 can only mean an empty column.
                if (StringUtil.isEmpty(cursor.getString(31)))
                    dryArea.setWtrFactor(-1.0f);
                else
                    dryArea.setWtrFactor(Math.abs(cursor.getFloat(31)));

                dryArea.setClsFactor(Math.abs(cursor.getFloat(32)));

                dryArea.isMapped = cursor.getInt(33);
                dryArea.mappedGuid = StringUtil.toString(cursor.getString(34));

                // String.valueOf turns a NULL column into the text "null", not a null reference.
                dryArea.setAffLnrFeet(String.valueOf(cursor.getString(35)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return dryArea;
    }

    /**
     * The master table is cleared before the detail table. If the first delete fails, the second
     * is skipped.
     */
    public static void deleteModuleSubscription() {
        try {
            DBHelper helper = DBInitializer.getDbHelper();
            String query = "DELETE FROM modulesubscription";
            helper.performFun1(query);
            query = "DELETE FROM modulesubscription_detail";
            helper.performFun1(query);
        } catch (Throwable e) {

        }

    }

    /**
     * If the first delete fails, the second is skipped.
     */
    public static void deleteStatusRules() {
        try {
            DBHelper helper = DBInitializer.getDbHelper();
            String query = "DELETE FROM STATUS_RULE_SETTING";
            helper.performFun1(query);
            query = "DELETE FROM Table7";
            helper.performFun1(query);
        } catch (Throwable e) {
        }

    }

    /**
     * Returns true when at least one active object under the area has a wall at index 0 and a
     * matching name.
     */
    public static boolean isFoWallsExists(String floorobjectId) {
        boolean isWallIndexExists = false;
        String[] param = {floorobjectId, "WALLl%"};
        Cursor cursor = null;
        String query = "SELECT FO.NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, FOW.WALLINDEX, FOW.WIDTH, DR.AREA_HEIGHT_DC, (FOW.WIDTH * DR.AREA_HEIGHT_DC) AS SQFT FROM FLOOROBJECT FO INNER JOIN FloorObjectWalls FOW ON FO.UNIQUEID = FOW.PARENTID INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID WHERE FO.parentid = ? AND upper(FO.NAME) LIKE ? AND  FOW.WALLINDEX = 0 AND  (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE') AND  (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') ";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, param);
            if (cursor.moveToNext()) {
                isWallIndexExists = true;
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }

        return isWallIndexExists;
    }

    /**
     * The double is narrowed to float. Returns 0 when no row matches or on failure.
     */
    public static float getWallAffDc(String uniqueId) {
        float wallAffDc = 0;
        Cursor cursor = null;
        String[] param = {uniqueId};
        String query = "SELECT WALL_AFF_SQFT_DC FROM FLOOROBJECTWALLS WHERE UNIQUEID=?";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, param);
            if (cursor.moveToNext()) {
                wallAffDc = (float) cursor.getDouble(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return wallAffDc;
    }

}
