/*
 * Checks where a scanned equipment barcode is already placed within the current loss, marks
 * equipment as stopped, and computes air mover recommendations for a drying area. The barcode
 * checks join FloorObjectProperties rows through floor objects, dry areas and dry levels, and
 * limit them to the loss id read from Utils.getKeyValue("LOSSID"). When a check finds a row, it
 * stores in static fields whether that area matches the caller's navigatedFrom area, along with a
 * prompt text. Callers should read isEquipUsedInSameRoom and getMessage only after a check has
 * run. The recommendation uses either a client-default formula, whose result is written to
 * DRY_AREA, or a query stored per project, depending on the configured method.
 */
package com.fenrotix.mitigation.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.EquipmentItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * All members are static, so the flag and message left by the last barcode check that found a row
 * are shared by every caller until the next such row.
 */
public class EquipmentUtils {

    /**
     * This is written only by setFlagforEqpUsedInSameRoom. A check that finds no row leaves the
     * previous value in place.
     */
    private static boolean _isEquipUsedInSameRoom;
    /**
     * Holds the last prompt built for a matched area. It stays null until some check has matched.
     */
    static String _msg;

    /**
     * Loads the current loss and fetches the equipment item templates for this code, the loss's
     * franchise id and its primary account. It then saves one EQUIPMENT line item per template
     * under areaGuid, each with a fresh GUID. A null or empty template list saves nothing. The
     * loss must exist, since its fields are read without a check.
     */
    public static void createLineItemRecord(String eqpCode, String areaGuid) {
        String lossGuid = Utils.getKeyValue("LOSSID");
        Loss loss = GenericDAO.getLoss(lossGuid, "1");
        ArrayList<EquipmentItems> items = GenericDAO.getEquip_Items(eqpCode, loss.get_franid(), loss.get_pri_acct_cd());
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                GenericDAO.saveLineItems(items.get(i).getEquipId(), areaGuid, items.get(i).getCatCd(), items.get(i).getItemCd(), StringUtil.getGuid(), "EQUIPMENT", items.get(i).getActCd(), "", items.get(i).getItemNote(), "0", "");
            }
        }
    }

    /**
     * Returns true only when the first matching row's equipment type and subtype both equal the
     * given values, ignoring case. For example, a row AIRMOVER/Axial with arguments "AirMover" and
     * "axial" returns true. When any row is found, the same-room flag and message are also
     * updated.
     */
    public static boolean isEquipmentWithSameTypeAlreadyUsed(String eqpBarcodeValue, String navigatedFrom, String _equipmentProp, String _subProp) {

        // Derived table A holds the EQUIPMENTTYPE of each object carrying the barcode. B, C and D
        // left-join its SUBTYPE, AIRMOVERTYPE and OTHERTYPE on the same object and floor. The CASE
        // takes C for AIRMOVER, B for DEHUMIDIFIER, D for OTHER and B for any other type. Inner
        // joins keep only objects in areas whose level belongs to the loss, and each must be
        // active (ACTIVE null, '1' or 'TRUE').
        String sql = "SELECT A.PARENTID,A.FLOORID, DR.AREA_NM, DR.GUID_TX, UPPER(A.PROPERTYVALUE) AS EQUIPMENTTYPE, " +
                " CASE WHEN UPPER(A.PROPERTYVALUE) ='AIRMOVER' THEN  C.PROPERTYVALUE " +
                " ELSE CASE WHEN UPPER(A.PROPERTYVALUE) ='DEHUMIDIFIER' THEN  B.PROPERTYVALUE " +
                " ELSE CASE WHEN UPPER(A.PROPERTYVALUE) ='OTHER' THEN  D.PROPERTYVALUE  " +
                "ELSE B.PROPERTYVALUE END END END AS SUBTYPE " +
                "FROM ( SELECT PARENTID, FLOORID, PROPERTYNAME, PROPERTYVALUE FROM FloorObjectProperties WHERE" +
                " PARENTID IN ( SELECT PARENTID FROM FloorObjectProperties WHERE  " +
                "UPPER(PROPERTYNAME) = 'BARCODE' AND PROPERTYVALUE = ? ) AND " +
                " upper(PROPERTYNAME) = 'EQUIPMENTTYPE' ) A LEFT JOIN ( SELECT PARENTID, FLOORID, PROPERTYNAME, " +
                "PROPERTYVALUE FROM FloorObjectProperties WHERE PARENTID IN ( SELECT PARENTID FROM FloorObjectProperties " +
                "WHERE UPPER(PROPERTYNAME) = 'BARCODE'  AND PROPERTYVALUE = ? ) AND " +
                " upper(PROPERTYNAME) IN ('SUBTYPE') ) B ON A.PARENTID = B.PARENTID AND A.FLOORID = B.FLOORID " +
                "LEFT JOIN ( SELECT PARENTID, FLOORID, PROPERTYNAME, PROPERTYVALUE FROM FloorObjectProperties WHERE PARENTID IN" +
                " ( SELECT PARENTID FROM FloorObjectProperties WHERE UPPER(PROPERTYNAME) = 'BARCODE'" +
                " AND PROPERTYVALUE = ? ) AND  upper(PROPERTYNAME) IN ('AIRMOVERTYPE') ) C ON A.PARENTID = C.PARENTID AND A.FLOORID = C.FLOORID" +
                " LEFT JOIN ( SELECT PARENTID, FLOORID, PROPERTYNAME, PROPERTYVALUE FROM" +
                " FloorObjectProperties WHERE PARENTID IN ( SELECT PARENTID FROM FloorObjectProperties" +
                " WHERE UPPER(PROPERTYNAME) = 'BARCODE' AND PROPERTYVALUE = ? )" +
                " AND  upper(PROPERTYNAME) IN ('OTHERTYPE') ) D ON A.PARENTID = D.PARENTID AND A.FLOORID = D.FLOORID " +
                "INNER JOIN FLOOROBJECT FO ON A.PARENTID = FO.UNIQUEID  INNER " +
                " JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID  INNER " +
                "JOIN DRY_LEVEL DL ON DL.GUID_TX = DR.PARENT_ID_TX WHERE DL.PARENT_ID_TX =? " +
                "AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') AND (IFNULL(DR.ACTIVE,'1')='1' OR UPPER(DR.ACTIVE)='TRUE') AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') ";

        // The order matches the placeholders: the barcode for each of the four derived tables,
        // then the loss id for the level filter.
        String[] selArgs = {eqpBarcodeValue, eqpBarcodeValue, eqpBarcodeValue, eqpBarcodeValue, Utils.getKeyValue("LOSSID")};

        String _equipmentType = "";
        String _subType = "";
        DryArea drArea = null;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(sql, selArgs);

            // Only the first row is read, so if the barcode appears in several areas, one of them
            // decides the result.
            if (cur.moveToNext()) {
                drArea = new DryArea();
                drArea.set_area_nm(cur.getString(2));
                drArea.set_guid_tx(cur.getString(3));
                _equipmentType = cur.getString(4);
                _subType = cur.getString(5);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            GenericDAO.closeCursor(cur);
            // This runs in finally, so the flag is still set if a later column read throws after
            // the area was filled in.
            if (drArea != null) {
                setFlagforEqpUsedInSameRoom(navigatedFrom, drArea);
            }
        }

        _equipmentType = StringUtil.toString(_equipmentType);
        _subType = StringUtil.toString(_subType);

        return _equipmentType.equalsIgnoreCase(_equipmentProp) && _subType.equalsIgnoreCase(_subProp);
    }

    /**
     * Returns true when an active object with this barcode in an active area of the current loss
     * has a STOPPEDAT property that is null or empty, meaning it has not been stopped. In that
     * case the first such area also updates the same-room flag and message. The area is reached
     * through the object's parent floor object, whose unique id equals the area's GUID.
     */
    public static boolean isEquipmentAlreadyUsed(String eqpBarcodeValue, String navigatedFrom) {
        boolean flag = false;
        String qry = "SELECT DR.AREA_NM,DR.guid_tx,FOP.PROPERTYVALUE FROM   floorobjectproperties FOP INNER JOIN floorobject FO ON FOP.parentid = FO.uniqueid INNER JOIN floorobject FOU ON FOU.uniqueid = FO.parentid INNER JOIN dry_area DR ON FOU.uniqueid = DR.guid_tx WHERE  Upper(FOP.propertyname) = 'STOPPEDAT' AND FOP.parentid IN (SELECT FOP.parentid FROM floorobjectproperties FOP INNER JOIN floorobject FO ON FOP.parentid = FO.uniqueid INNER JOIN FLOOROBJECT FOU ON FOU.UNIQUEID = FO.PARENTID INNER JOIN DRY_AREA DR ON DR.GUID_TX = FOU.UNIQUEID INNER JOIN DRY_LEVEL DL ON DL.GUID_TX = DR.PARENT_ID_TX WHERE Upper(FOP.propertyname) = 'BARCODE' AND FOP.propertyvalue = ? AND DL.PARENT_ID_TX =? AND (ifnull(DL.ACTIVE,'1')='1' OR upper(DL.ACTIVE)='TRUE') AND (ifnull(DR.ACTIVE,'1')='1' OR upper(DR.ACTIVE)='TRUE') AND (ifnull(FOU.ACTIVE,'1')='1' OR upper(FOU.ACTIVE)='TRUE') AND (ifnull(FO.ACTIVE,'1')='1' OR upper(FO.ACTIVE)='TRUE') AND (ifnull(FOP.ACTIVE,'1')='1' OR upper(FOP.ACTIVE)='TRUE') ) AND IFNULL(FOP.PROPERTYVALUE,'')='' AND (IFNULL(FOP.ACTIVE,'1')='1' OR UPPER(FOP.ACTIVE)='TRUE') AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') AND (IFNULL(DR.ACTIVE,'1')='1' OR UPPER(DR.ACTIVE)='TRUE') ";

        // The barcode binds to the subquery's barcode placeholder, and the loss id binds to the
        // level filter.
        String[] selArgs = {eqpBarcodeValue, Utils.getKeyValue("LOSSID")};
        DryArea drArea = null;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(qry, selArgs);
            if (cur.moveToNext()) {
                flag = true;
                drArea = new DryArea();
                drArea.set_area_nm(cur.getString(0));
                drArea.set_guid_tx(cur.getString(1));
                flag = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            GenericDAO.closeCursor(cur);
            if (drArea != null) {
                setFlagforEqpUsedInSameRoom(navigatedFrom, drArea);
            }
        }
        return flag;
    }

    /**
     * Reflects the most recent check that found a row, not necessarily the latest call.
     */
    public static boolean isEquipUsedInSameRoom() {
        return _isEquipUsedInSameRoom;
    }

    /**
     * navigatedFrom must be non-null, because equals is called on it. The flag becomes true only
     * when it equals the found area's GUID exactly.
     */
    public static void setFlagforEqpUsedInSameRoom(String navigatedFrom, DryArea ar) {
        if (navigatedFrom.equals(ar.get_guid_tx())) {
            _isEquipUsedInSameRoom = true;
        } else {
            _isEquipUsedInSameRoom = false;
        }
        // The prompt names the found area twice: once as where the equipment is used, and once as
        // where it will be stopped.
        _msg = "The equipment with barcode is already used in " + ar.get_area_nm() + ". Click Yes to stop the equipment in " + ar.get_area_nm() + " and start here." + " Click No to cancel.";
    }

    public static String getMessage() {
        return _msg;
    }

    /**
     * Finds the first active object with this barcode whose STOPPEDAT is null or empty, and stamps
     * the current date into its STOPPEDAT. Unlike the checks above, this lookup is not limited to
     * the current loss.
     */
    public static void updateEquipmentStatus(String barcodeValue) {
        String sql = "SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)= 'BARCODE' AND PROPERTYVALUE = ? AND " +
                "PARENTID IN(SELECT PARENTID FROM FloorObjectProperties WHERE UPPER(PROPERTYNAME)='STOPPEDAT' " +
                "AND IFNULL(PROPERTYVALUE,'')=''  AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String[] args = {barcodeValue};
        String parentId = "";
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(sql, args);
            if (cur.moveToNext()) {
                parentId = cur.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            GenericDAO.closeCursor(cur);
        }

        // parentId stays empty when no row matches or the query throws, and then no update is
        // made.
        if (!StringUtil.isEmpty(parentId)) {
            // The update sets every STOPPEDAT row of that object, whatever its ACTIVE value.
            String updateQry = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE = '" + DateUtil.getCurrentDate() + "' WHERE " +
                    "UPPER(PROPERTYNAME) ='STOPPEDAT' AND PARENTID = ? ";
            DBHelper db = DBInitializer.getDbHelper();
            db.tryExecuteWithArgs(updateQry, parentId);
        }
    }

    /*Returning value of AirMoverRecommendation*/
    public static int getAirmoverRecommend(String areaGuid, String amType) {
        // A missing area returns 0 without consulting either method.
        DryArea dryArea = GenericDAO.getDryArea(areaGuid, "1");
        boolean isFloorWetOnly = false;
        int airMoverRecommend = 0;
        if (dryArea == null) {
            return airMoverRecommend;
        }
        // A null or non-numeric obstacle count throws NumberFormatException, which is not caught
        // here.
        int areaObstNb = Integer.parseInt(dryArea.get_area_obst_nb());
        isFloorWetOnly = (dryArea._floorWetOnly == 1) ? true : false;
        // Only "D", in any case, selects the client-default formula. Any other value, including
        // null, uses the project query.
        String defaultRecomMethod = GenericDAO.getAmRecommendationMethod();
        /*Method call on the basis of Recommand Method*/
        if ("D".equalsIgnoreCase(defaultRecomMethod)) {
            airMoverRecommend = getClientDefaultRecommendation(isFloorWetOnly, areaObstNb, amType, areaGuid);
        } else {
            airMoverRecommend = getProgramBasedRecommendation(amType, areaGuid);
        }
        return airMoverRecommend;
    }

    /** As above, with the floor-wet flag and obstacle count as the screen holds them. */
    public static int getAirmoverRecommend(boolean isFloorWetOnly, int areaObsNb, String amType, String areaGuid) {
        // Reads the method on every call. A missing area gives 1 on the client-default path and 0
        // on the project path.
        if ("D".equalsIgnoreCase(GenericDAO.getAmRecommendationMethod()))
            return getClientDefaultRecommendation(isFloorWetOnly, areaObsNb, amType, areaGuid);
        return getProgramBasedRecommendation(amType, areaGuid);
    }

    /*Returning value of AirMoverRecommendation for newSketch*/
    public static int getAmRecommendForNewSketch(float sqft, String amType) {
        // A sketch area below 1 sq ft (cast to 0) gives 0, and up to 25 sq ft gives 1. Above that,
        // the count is ceil(sqft / 70) + 1 for AMIN and ceil(sqft / 50) + 1 for other types. For
        // example, 140 sq ft gives 3 for AMIN and 4 otherwise.
        int airMoverRecommend = 0;
        if ((int) sqft == 0)
            return airMoverRecommend;
        airMoverRecommend = 1;
        if (sqft <= 25) {
            return airMoverRecommend;
        } else {
            float sqft_floor = sqft;
            //Num Blowers
            airMoverRecommend = (int) ((amType.equalsIgnoreCase("AMIN") ? Math.ceil(sqft_floor / 70.0F) : Math.ceil(sqft_floor / 50.0F)) + 1.0);
            airMoverRecommend = (airMoverRecommend == 0) ? 1 : airMoverRecommend;
        }
        return airMoverRecommend;
    }

    /**
     * Copies area values onto floor values before reloading the area, so the formula uses synced
     * figures. The isFloorWetOnly argument is not read. The wet-only value comes from
     * GenericDAO.getFloorWetOnly instead.
     */
    public static int getClientDefaultRecommendation(boolean isFloorWetOnly, int areaObsNb, String amtype, String areaid) {
        Utils.updateFloorValuesWithAreaValues(areaid);
        DryArea dryArea = GenericDAO.getDryArea(areaid, "1");
        double AffectedLnFeet = 0.00;
        double sqft_floor = 0.00, affected_lower_wall = 0.00, affected_ceil = 0.00;
        double affected_wall = 0.00, sqft_wall_ceil = 0.00;
        double aff_flr_sqft = 0.00;
        double cu_ft_per_second = 0.00;
        int airMoverRecommend = 0;

        // This configured value is the divisor applied to affected linear feet in both linear-feet
        // branches.
        cu_ft_per_second = GenericDAO.getAirMoverConfigurationValue("", amtype);

        // The starting 1 is returned unsaved when the area is missing. It is saved unchanged when
        // the floor is under 25 sq ft.
        airMoverRecommend = 1;

        if (dryArea == null)
            return airMoverRecommend;

        try {
            // A null or unparsable value falls back to 0, which makes the linear-feet branches
            // return 0.
            AffectedLnFeet = Double.parseDouble(dryArea.AffLnrFeet());
        } catch (Exception e) {
            e.printStackTrace();
            AffectedLnFeet = 0.00;
        }

        sqft_floor = dryArea.getfloorSqft();
        aff_flr_sqft = dryArea.getAffFloorSqft();

        try {
            affected_lower_wall = Double.parseDouble(dryArea.affLowerWallSqft());
        } catch (Exception e) {
            e.printStackTrace();
            affected_lower_wall = 0.00;
        }

        affected_wall = dryArea.getAffWallSqft();
        affected_ceil = dryArea.getAffCeilSqft();
        sqft_wall_ceil = affected_wall + affected_ceil;
        int floorWetOnly = GenericDAO.getFloorWetOnly(dryArea.get_guid_tx());

        // Below 25 sq ft of floor, neither the formula nor the obstacle count applies.
        if (sqft_floor >= 25.0) {

            /**
             * Only lower wall damage: recommend by affected linear feet,
             * otherwise by affected floor, wall and ceiling area
             */

            double affcFlrLwrWllCelCalcSqft = aff_flr_sqft + sqft_wall_ceil;

            // With lower-wall damage only, the result is ceil(linear feet / configured value). For
            // example, 30 ft with a value of 10 gives 3.
            if (GenericDAO.hasOnlyLowerWallDamage(aff_flr_sqft, affected_ceil, affected_wall, affected_lower_wall, AffectedLnFeet, floorWetOnly)) {
                airMoverRecommend = (AffectedLnFeet == 0.0) ? 0 : (int) (Math.ceil(AffectedLnFeet / cu_ft_per_second));
            } else if (affcFlrLwrWllCelCalcSqft != 0.0) {

                // The result is a base of 1, plus floor movers when affected floor is at least 25
                // sq ft, plus wall and ceiling movers. For AMAX with 120 sq ft floor and 150 sq ft
                // wall plus ceiling: 1 + ceil(2.4) = 4, then + ceil(1.5) = 6. Other types give 1 +
                // 2 + 1 = 4.
                int amout = 1, wallCeilingBlweros = 0;

                if (aff_flr_sqft >= 25.0) {
                    amout += (int) (amtype.equalsIgnoreCase("AMAX") ? Math.ceil(aff_flr_sqft / 50.0) : Math.ceil(aff_flr_sqft / 70.0));
                }

                //Num Blowers
                wallCeilingBlweros = (int) (amtype.equalsIgnoreCase("AMAX") ? Math.ceil(sqft_wall_ceil / 100.0) : Math.ceil(sqft_wall_ceil / 150.0));
                airMoverRecommend = wallCeilingBlweros + amout;
            } else {
                airMoverRecommend = (AffectedLnFeet == 0.0) ? 0 : (int) (Math.ceil(AffectedLnFeet / cu_ft_per_second));
            }
            // Obstacles add one mover each, on top of whichever branch ran.
            airMoverRecommend += areaObsNb;
        }
        // Saved even when the floor-size threshold left the result at 1.
        updateDryAreaRecommendedAmCount(airMoverRecommend, dryArea.get_guid_tx(), amtype);
        return airMoverRecommend;
    }

    /**
     * AMAX writes REC_AIR_MAX, and any other type writes REC_AIR_MIN. Failures are swallowed, so
     * the caller still gets its computed value.
     */
    private static void updateDryAreaRecommendedAmCount(int airMoverRecommend, String areaId, String amtype) {
        String sql = "";
        if ("AMAX".equalsIgnoreCase(amtype)) {
            sql = "UPDATE DRY_AREA SET REC_AIR_MAX=" + airMoverRecommend + " WHERE GUID_TX=?";
        } else {
            sql = "UPDATE DRY_AREA SET REC_AIR_MIN=" + airMoverRecommend + " WHERE GUID_TX=?";
        }

        try {
            DBHelper db = DBInitializer.getDbHelper();
            db.tryExecuteWithArgs(sql, areaId);
        } catch (Throwable e) {

        }

    }

    /**
     * Uses the same formula, with these differences: no floor sync and no save, a strict threshold
     * above 25 sq ft, floor movers counted at any affected area, and no zero guard on linear feet.
     * For AMAX with 120 and 150 sq ft, it also gives 1 + 3 + 2 = 6.
     */
    public static int getClientDefaultRecommendation_old(boolean isFloorWetOnly, int areaObsktNo, String amtype, String areaid) {
        DryArea dryArea = GenericDAO.getDryArea(areaid, "1");
        double AffectedLnFeet = 0.00;
        double sqft_floor = 0.00, affected_lower_wall = 0.00, affected_ceil = 0.00;
        double affected_wall = 0.00, sqft_wall_ceil = 0.00;
        double aff_flr_sqft = 0.00;
        double cu_ft_per_second = 0.00;
        int autoCalcRecommand = 0;
        cu_ft_per_second = GenericDAO.getAirMoverConfigurationValue("", amtype);
        autoCalcRecommand = 1;

        if (dryArea != null) {
            try {
                AffectedLnFeet = Double.parseDouble(dryArea.AffLnrFeet());
            } catch (Exception e) {
                e.printStackTrace();
                AffectedLnFeet = 0.00;
            }

            sqft_floor = dryArea.getfloorSqft();
            aff_flr_sqft = dryArea.getAffFloorSqft();

            try {
                affected_lower_wall = Double.parseDouble(dryArea.affLowerWallSqft());
            } catch (Exception e) {
                // On failure the lower-wall area keeps its initial 0.
                e.printStackTrace();
            }

            affected_wall = dryArea.getAffWallSqft();
            affected_ceil = dryArea.getAffCeilSqft();
            sqft_wall_ceil = affected_wall + affected_ceil;
            int floorWetOnly = GenericDAO.getFloorWetOnly(dryArea.get_guid_tx());
            if (sqft_floor > 25.0) {
                if (GenericDAO.hasOnlyLowerWallDamage(aff_flr_sqft, affected_ceil, affected_wall, affected_lower_wall, AffectedLnFeet, floorWetOnly)) {
                    autoCalcRecommand = (int) (Math.ceil(AffectedLnFeet / cu_ft_per_second));
                } else {
                    int amout = 0, wallCeilingBlweros = 0;
                    autoCalcRecommand = 1;

                    if (amtype.equalsIgnoreCase("AMAX")) {
                        //Num AirMovers
                        amout = (int) Math.ceil(aff_flr_sqft / 50.0);
                        //Num Blowers
                        wallCeilingBlweros = (int) Math.ceil(sqft_wall_ceil / 100.0);
                    } else {
                        //Num AirMovers
                        amout = (int) Math.ceil(aff_flr_sqft / 70.0);
                        //Num Blowers
                        wallCeilingBlweros = (int) Math.ceil(sqft_wall_ceil / 150.0);
                    }

                    amout += wallCeilingBlweros;

                    autoCalcRecommand += amout;
                }
                autoCalcRecommand += areaObsktNo; //update ObstacleNo
            }
        }

        return autoCalcRecommand;

    }

    //Uses the project's recommendation query; returns 0 if it is missing or fails
    public static int getProgramBasedRecommendation(String amType, String areaGuid) {
        // Fetches the active AMR query text stored for the Android MIT module, with the loss id
        // bound as ProjectId.
        String qryCond = " select QUERYTEXT from ProjectQueries where ProjectId=? and UPPER(MODULECODE)='MIT'  AND UPPER(DEVICETYPE)='ANDROID' AND UPPER(QUERYTYPE) = ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        DBHelper db;
        String lnId = Utils.getKeyValue("LOSSID");
        int amRecommand = 0;
        String query = "";
        String[] selArg = {lnId, "AMR"};
        Cursor cur = null;
        try {
            db = DBInitializer.getDbHelper();
            cur = db.getWritableDatabase().rawQuery(qryCond, selArg);

            if (cur.moveToNext()) {
                query = cur.getString(0);
                // Only the quoted form '{0}' becomes a bound parameter for the area GUID. Other
                // forms stay in the text as written.
                query = query.replace("'{0}'", "?");
                // The first cursor is closed here because the variable is reused, so the finally
                // block closes only the second one.
                cur.close();
                String[] selAreaid = {areaGuid};
                cur = db.getWritableDatabase().rawQuery(query, selAreaid);
                if (cur.moveToNext()) {
                    // AMIN reads the AIRMIN column, and any other type reads AIRMAX. A missing
                    // column makes getInt throw, which leaves 0.
                    if (amType.equalsIgnoreCase("AMIN")) {
                        amRecommand = cur.getInt(cur.getColumnIndex("AIRMIN"));
                    } else {

                        amRecommand = cur.getInt(cur.getColumnIndex("AIRMAX"));
                    }
                }

            }
        } catch (Throwable tr) {
        } finally {
            GenericDAO.closeCursor(cur);
        }
        return amRecommand;
    }

    /**
     * Java's % keeps the sign of the dividend: fmod(7.5, 2) gives 1.5 and fmod(-7.5, 2) gives
     * -1.5. The result is then narrowed to float.
     */
    private static float fmod(double val1, double val2) {
        float retFval = 0.0f;
        retFval = (float) (val1 % val2);
        return retFval;
    }

    /**
     * Returns the fixed code 3 on every call.
     */
    public static int getDehuRecomPolicyCode() {
        int returnDehuCode = 3;
        return returnDehuCode;
    }


}
