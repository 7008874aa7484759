package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.DCPintsDetails;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.beans.TripInfo;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

    // A project-specific query may supply its own class conversion factors; otherwise "classes" is used.
    private static String getConversionFactorJoinTableName() {
        String dryClassesTableName = "classes";
        Cursor cursor = null;


        Cursor cursor2 = null;
        try {
            String[] args = new String[]{Utils.getKeyValue("LOSSID")};
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor2 = dbHelper.getWritableDatabase().rawQuery("select QUERYTEXT from ProjectQueries where ProjectId=? and UPPER(MODULECODE) IN ('MIT','MITIGATION')  AND UPPER(DEVICETYPE)='ANDROID' AND UPPER(QUERYTYPE) in ('CCF') AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", args);

            // Only the first matching ProjectQueries row is used.
            if (cursor2.moveToNext()) {
                String query = cursor2.getString(0);
                if (!StringUtil.isEmpty(query)) {

                    cursor = dbHelper.getWritableDatabase().rawQuery(query, new String[]{});

                    // The project's factors replace "classes" only when its query yields exactly
                    // four rows; an empty result also keeps "classes".
                    if (cursor.moveToNext() && cursor.getCount() == 4) {
                        try {
                            // The drop fails when the table does not exist yet, and that failure
                            // is ignored.
                            dbHelper.performFun1("DROP TABLE TEMP_DRY_CLASSES");
                        } catch (Throwable t) {
                        }
                        dbHelper.performFun1("CREATE TABLE TEMP_DRY_CLASSES(CLS_ID_NB TEXT,CLS_CONVERSION_FACTOR TEXT)");
                        // The stored query text is appended straight after the column list, so it
                        // must be a SELECT whose first two columns are class id and conversion
                        // factor.
                        dbHelper.performFun1("INSERT INTO TEMP_DRY_CLASSES(CLS_ID_NB,CLS_CONVERSION_FACTOR)" + query);
                        // The name switches only after the insert succeeds; any exception before
                        // this point leaves "classes" as the result.
                        dryClassesTableName = "TEMP_DRY_CLASSES";

                    }
                }
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
            closeCursor(cursor2);
        }

        return dryClassesTableName;

    }

    /**
     * Columns from LOWER_WALL_AFF_SQFT_DC onward have no DA prefix, so they resolve only while no
     * other joined table has a column with the same name.
     */
    public static String getDryAreaFields() {
        String flds = "DA.PARENT_ID_TX,DA.AREA_ID_NB,DA.PARENT_ID_NB,DA.CAT_ID_NB,DA.CLS_ID_NB,DA.AREA_NM,DA.AREA_DESC,DA.AREA_TYPE,DA.AREA_LENGTH_DC,DA.AREA_WIDTH_DC,DA.AREA_HEIGHT_DC,DA.AREA_UNIT_PRICE_DC,DA.AREA_SQ_FEET_DC,DA.CREATION_DT,DA.UPDATE_DT,DA.CREATION_USER_ID,DA.UPDATE_USER_ID,DA.GUID_TX,DA.AREA_LN_FEET_DC,DA.AREA_CB_FEET_DC,DA.AREA_OBST_NB,DA.AREA_ACT_AIR_MOV_NB,DA.AREA_OBST_NOTE,DA.AREA_SQ_FEET_TX,DA.AREA_CB_FEET_TX,DA.AREA_LN_FEET_TX,DA.ACTIVE,DA.AREA_AFFECTED_SQ_FEET,DA.AREA_AFFECTED_SQ_FEET_TX,DA.AREA_AFFECTED_LN_FEET,DA.AREA_AFFECTED_LN_FEET_TX,DA.AFF_LN_FT_PERCENT_DC,DA.AFF_SQ_FT_PERCENT_DC,DA.DIRTY,DA.WALL_AFF_SQFT_DC,DA.WALL_AFF_SQFT_PER,DA.FLOOR_AFF_SQFT_DC,DA.FLOOR_AFF_SQFT_PER,DA.CEIL_AFF_SQFT_DC,DA.CEIL_AFF_SQFT_PER,DA.TOT_AFF_SQFT_DC,DA.TOT_AFF_SQFT_PER,DA.SIG_ABSORB,DA.FLOOR_WET_ONLY,DA.WALL_SQFT,DA.FLOOR_SQFT,DA.CEIL_SQFT,DA.TOT_SQFT,DA.LOWER_WALL_SQFT,LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER,AREA_AFF_CBFT_DC,AREA_AFF_CBFT_PER,DTL_DEHHU_CALC,BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,CLASS_FACTOR,REC_CLASS,REC_AIR_MIN,REC_AIR_MAX";
        return flds;
    }

    /**
     * Returns null when no wall row matches or the read fails.
     */
    public static FloorObjectWalls getFow(String uniqueID) {
        FloorObjectWalls objectWalls = null;
        String[] args1 = new String[]{uniqueID};
        Cursor c = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery("SELECT WALL_AFF_SQFT_DC,WALL_AFF_SQFT_PER,CREATION_USER_ID," +
                    "CREATION_DT,LOWER_WALL_SQFT_DC,LOWER_WALL_AFF_SQFT_PER,LOWER_WALL_AFF_SQFT_DC,WALL_SQFT_DC FROM" +
                    " FLOOROBJECTWALLS WHERE UNIQUEID=?", args1);
            if (c.moveToNext()) {
                objectWalls = new FloorObjectWalls();
                objectWalls.set_wallAffectedDc(c.getDouble(0));
                objectWalls.set_wallAffectedPerc(c.getDouble(1));
                objectWalls.set_creationUserId(c.getString(2));
                objectWalls.set_creationDt(c.getString(3));
                objectWalls.set_lowerSqFt(c.getFloat(4));
                // The percentage is read as an int, so any fraction is dropped.
                objectWalls.set_affLowerSqPer(c.getInt(5));
                objectWalls.set_affLowerSqFtDc(c.getFloat(6));
                objectWalls.set_wallSqft(c.getFloat(7));
            }

        } catch (Throwable ca) {
        } finally {
            closeCursor(c);
        }
        return objectWalls;

    }

    /**
     * A query failure returns whatever was summed before it.
     */
    public static float getTotalWallSqFt(String areaId) {
        // This yields the squared length of each wall segment, dx*dx + dy*dy, with coordinates
        // rounded to two places.
        String sql = "select ROUND( ( ( (ROUND(X2, 2) - ROUND(X1, 2) ) * (ROUND(X2, 2) - ROUND(X1, 2) ) ) + ( (ROUND(Y2, 2) - ROUND(Y1, 2) ) * (ROUND(Y2, 2) - ROUND(Y1, 2) ) ) ), 2) AS SQFT FROM FLOOROBJECT FO INNER JOIN  FloorObjectWalls FOW ON FO.UNIQUEID = FOW.PARENTID INNER JOIN  DRY_AREA DR ON DR.GUID_TX = FO.UNIQUEID  WHERE FO.UNIQUEID = ?";
        Cursor c = null;
        float wallSqFt = 0;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] args = new String[]{areaId};
            c = dbHelper.getWritableDatabase().rawQuery(sql, args);
            while (c.moveToNext()) {
                double sqFt = Math.sqrt(c.getDouble(0));
                DryArea dryArea = getDryArea(areaId, "1");
                int wallInches = 0;
                try {
                    // A missing dry area or a non-numeric height makes this wall add 0.
                    wallInches = (int) Float.parseFloat(dryArea.get_area_height_dc());
                } catch (Exception e) {
                    wallInches = 0;
                }
                // Each wall adds its length rounded to whole feet times the truncated area height,
                // e.g. (0,0)-(3,4) gives 25, sqrt 5, and with height 8 adds 40.
                wallSqFt += (Math.round(sqFt) * wallInches);
            }
        } catch (Throwable ex) {
        } finally {
            closeCursor(c);
        }
        return wallSqFt;
    }

    public static DCPintsDetails getDcPintsDetails(String dryChamberGuid) {
        DCPintsDetails dcPintsDetails = null;
        StringBuilder sqlBuilder = new StringBuilder("SELECT DC.GUID_TX, ifnull(DC.DTL_DEHHU_CALC, 0) AS DETAIL_METHOD_USED, ifnull(DCP.TOT_CB_FT / cast(");
        // PINTS divides total cubic feet by the factor of the highest class among active areas. In
        // SQLite a zero or missing factor gives NULL, which ifnull turns into 0.
        sqlBuilder.append("DCL.CLS_CONVERSION_FACTOR").append(" as float), 0) AS PINTS, ifnull(DCP.TOT_CB_FT * cast(DCF.ACH_ID_NB as float) / 60, 0) AS CFM, ");
        // A NULL factor counts as 1, e.g. 7000 cubic feet with all factors 1 gives PINTS_DTL 100
        // and CFM_DTL about 116.67.
        sqlBuilder.append(" (DCP.TOT_CB_FT * IFNULL(DC.BOD_FACTOR, 1) * IFNULL(DC.BC_FACTOR, 1) * IFNULL(DC.CLASS_FACTOR, 1) * IFNULL(DC.HVAC_FACTOR, 1) * IFNULL(DC.WEATHER_FACTOR, 1) ) / 70 AS PINTS_DTL, ");
        sqlBuilder.append("(DCP.TOT_CB_FT * IFNULL(DC.BOD_FACTOR, 1) * IFNULL(DC.BC_FACTOR, 1) * IFNULL(DC.CLASS_FACTOR, 1) * IFNULL(DC.HVAC_FACTOR, 1) * IFNULL(DC.WEATHER_FACTOR, 1) ) / 60 AS CFM_DTL, ");
        sqlBuilder.append("DCP.TOT_CB_FT , IFNULL(DC.BOD_FACTOR, 1), IFNULL(DC.BC_FACTOR, 1), IFNULL(DC.CLASS_FACTOR, 1) , IFNULL(DC.HVAC_FACTOR, 1), IFNULL(DC.WEATHER_FACTOR, 1),").append("DCL" + ".CLS_CONVERSION_FACTOR").append(" FROM DRY_CHAMBER DC ");
        sqlBuilder.append("LEFT JOIN ");
        sqlBuilder.append("( SELECT DC.GUID_TX, ifnull(sum(DA.AREA_CB_FEET_DC), 0) AS TOT_CB_FT, ifnull(max(DA.CLS_ID_NB), 0) AS MAX_CLS FROM DRY_CHAMBER DC INNER JOIN DRY_CHAMBER_AREA DCA ON ifnull(DCA.ACTIVE, '1') <> '0' AND DC.GUID_TX = DCA.PARENT_ID_TX INNER JOIN ");
        sqlBuilder.append("DRY_AREA DA ON ifnull(DA.ACTIVE, '1') <> '0' AND DCA.AREA_ID_TX = DA.GUID_TX GROUP BY DC.GUID_TX ) DCP ");
        // The LEFT JOIN keeps a chamber with no active areas, giving 0 for PINTS and CFM.
        sqlBuilder.append("ON DC.GUID_TX = DCP.GUID_TX LEFT JOIN ");
        // The conversion table is chosen, and the temp table possibly rebuilt, each time this
        // query is built.
        sqlBuilder.append(getConversionFactorJoinTableName()).append(" DCL ON DCP.MAX_CLS = DCL.CLS_ID_NB LEFT JOIN DESICANNTFACTOR DCF ON DCP.MAX_CLS = DCF.CLASS_ID_NB WHERE ifnull(DC.ACTIVE, '1') <> '0' AND DC.GUID_TX=?");
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery(sqlBuilder.toString(), new String[]{dryChamberGuid});
            if (cursor.moveToNext()) {
                dcPintsDetails = new DCPintsDetails();
                dcPintsDetails.setDcGuid(cursor.getString(0));
                dcPintsDetails.setDtlMethodUsed(cursor.getInt(1));
                dcPintsDetails.setPints(cursor.getFloat(2));
                dcPintsDetails.setCfm(cursor.getFloat(3));
                dcPintsDetails.setPintsDtl(cursor.getFloat(4));
                dcPintsDetails.setCfmDtl(cursor.getFloat(5));

                cursor.getString(6);
                cursor.getString(12);
                dcPintsDetails.setTotCft(cursor.getFloat(6));

            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return dcPintsDetails;
    }

    public static String getTotAffPercentage1(String areaGuid) {
        Cursor c = null;
        // An empty string comes back when no row matches or the query fails.
        String aff = "";
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] args = new String[]{areaGuid};
            c = dbHelper.getWritableDatabase().rawQuery("SELECT TOT_AFF_SQFT_PER FROM DRY_AREA WHERE GUID_TX=?", args);
            if (c.moveToNext()) {
                aff = c.getString(0);
                if (StringUtil.isValidFloatVal(aff)) {
                    // A numeric value is rounded to whole percent, e.g. "42.6" becomes "43". Text
                    // that is not numeric is returned as stored.
                    aff = String.valueOf(Math.round(c.getFloat(0)));
                }

            }

        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }

        return aff;

    }

    /**
     * Returns true when the loss has no active areas.
     */
    public static boolean isTotalAffectedForAllAreas(String lossGuid) {
        ArrayList<DryArea> dryAreas = getDryAreas(lossGuid, "1");
        int affectedTotal = 0, dryAreasIter = 0;
        boolean isAffected = true;
        if (dryAreas != null && dryAreas.size() > 0) {
            dryAreasIter = dryAreas.size();
            for (DryArea area : dryAreas) {
                if (isTotalAffectedSaved(area.get_guid_tx())) {
                    affectedTotal++;
                }
            }
            if (dryAreasIter == affectedTotal) {
                isAffected = true;
            } else {
                isAffected = false;
            }
        }
        return isAffected;

    }

    /**
     * An area counts as affected when its affected floor, wall and ceiling share rounds above 0%
     * or its affected linear feet exceed 0.
     */
    public static boolean isTotalAffectedSaved(String guid) {

        DryArea dryArea = getDryArea(guid, "1");
        if (dryArea != null) {
            // A non-numeric total is not caught here and propagates to the caller.
            float totalSquareFt = Float.parseFloat(dryArea.getTotSqft());
            float affectedSqFt = (float) dryArea.getAffFloorSqft();
            affectedSqFt += (float) dryArea.getAffWallSqft();
            affectedSqFt += (float) dryArea.getAffCeilSqft();
            int affectedSqFtPer = 0;

            // For example, 0.9 affected of 200 total is 0.45%, which rounds to 0 and falls through
            // to the linear feet check. A zero total gives NaN (rounds to 0) or Infinity (rounds
            // to Integer.MAX_VALUE).
            affectedSqFtPer = Math.round((affectedSqFt / totalSquareFt) * 100);

            if (affectedSqFtPer > 0) {
                return true;
            }
            float affectedLnFt = 0;
            try {
                affectedLnFt = Float.parseFloat(dryArea.get_affected_lnr_ft());
            } catch (NumberFormatException e) {
                affectedLnFt = 0;
                e.printStackTrace();
            }
            if (affectedLnFt > 0) {
                return true;
            }


        }
        return false;
    }

    public static int getAreaCountForLoss() {
        Cursor c = null;
        int removedAreaCount = 0;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] args = new String[]{Utils.getKeyValue("LOSSID")};
            // Counts active areas under the active levels of the current loss. A NULL ACTIVE, or
            // 'TRUE' in any case, counts as active.
            c = dbHelper.getWritableDatabase().rawQuery("SELECT COUNT(GUID_TX) FROM DRY_AREA WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE'))  AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", args);
            if (c.moveToNext()) {
                removedAreaCount = c.getInt(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        // Returns 0 when the query fails.
        return removedAreaCount;
    }

    /**
     * Returns null, not an empty list, when the loss has no rows. Rows with an empty GUID are
     * dropped, so the list can still come back empty.
     */
    public static ArrayList<TripTable> getTripTableData(String lossId) {
        Cursor c = null;
        ArrayList<TripTable> tripTableData = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] args = new String[]{lossId};
            // A NULL ACTIVE is read as 1.
            c = dbHelper.getWritableDatabase().rawQuery("SELECT LOSS_ID_NB,MINDATE,MAXDATE,TRIP,TRIPDAY,LOSSID,GUID_TX,TRIP_TYPE,IFNULL(ACTIVE,1)  ,CREATION_DT,UPDATE_DT,CREATION_USER_ID,UPDATE_USER_ID FROM TRIPTABLE WHERE LOSSID=?", args);
            if (c.getCount() > 0) {
                tripTableData = new ArrayList<>();
            }

            while (c.moveToNext()) {
                TripTable tt = new TripTable();

                tt.setLossIdNb(c.getString(0));
                tt.setMinDate(c.getString(1));
                tt.setMaxDate(c.getString(2));
                tt.setTrip(c.getInt(3));
                tt.setTripDay(c.getInt(4));
                tt.setLossId(c.getString(5));
                tt.setGuidTx(c.getString(6));
                tt.setTripType(c.getString(7));
                tt.setActive(c.getInt(8));
                tt.setCreationDt(StringUtil.toString(c.getString(9)));
                tt.setUpdateDt(StringUtil.toString(c.getString(10)));
                tt.setCreationUserId(StringUtil.toString(c.getString(11)));
                tt.setUpdateUserId(StringUtil.toString(c.getString(12)));
                if (!StringUtil.isEmpty(tt.getGuidTx())) {
                    tripTableData.add(tt);
                }
            }

        } catch (Throwable t) {

        } finally {
            closeCursor(c);
        }
        return tripTableData;
    }

    /**
     * Returns null when no active row exists, and only ACTIVE stored exactly as '1' qualifies.
     */
    public static ArrayList<TripInfo> getTripInfoTableData(String lossGuid) {
        Cursor c = null;
        ArrayList<TripInfo> tripInfoData = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] args = new String[]{lossGuid};
            c = dbHelper.getWritableDatabase().rawQuery("SELECT GUID_TX,LOSS_GUID,TIMESTAMP,TRIP,TRIPDAY,TRIP_TYPE,ACTIVE,MINDATE,MAXDATE FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE='1'", args);
            if (c.getCount() > 0) {
                tripInfoData = new ArrayList<>();
            }

            while (c.moveToNext()) {
                TripInfo tt = new TripInfo();
                tt.setGuidTx(c.getString(0));
                tt.setLossGuid(c.getString(1));
                tt.setTimeStamp(c.getString(2));
                tt.setTrip(c.getInt(3));
                tt.setTripDay(c.getInt(4));
                tt.setTripType(c.getString(5));
                tt.setActive(c.getInt(6));
                tt.setMinDate(c.getString(7));
                tt.setMaxDate(c.getString(8));
                tripInfoData.add(tt);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return tripInfoData;
    }


    public static boolean programWfHasStep(String stepCode) {

        ArrayList<WorkGroupItems> workFlow = getWorkFlowBasedOnInsAndFranchise();
        if (workFlow == null || workFlow.size() == 0) {
            // Without a workflow every step counts as present except the drying environment
            return !"DRYINGENV".equalsIgnoreCase(stepCode);
        } else {
            for (WorkGroupItems item : workFlow) {
                // Step names match case-insensitively. A null step code throws here, but returns
                // true when there is no workflow.
                if (stepCode.equalsIgnoreCase(item.get_stepNm())) {
                    return true;
                }
            }
        }
        return false;
    }

}
