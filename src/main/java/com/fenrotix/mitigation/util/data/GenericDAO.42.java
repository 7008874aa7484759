package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.QSEquipmentModel;
import com.fenrotix.mitigation.beans.QSEquipmentTypeMapping;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GenericDAO extends BaseDAO {

    /**
     * Looks up the latest meter id for a content id, trying four steps in order: (1) this content
     * in the current loss, (2) any content of the same CONTENT_TYPE in the current loss, (3) this
     * content in any loss, (4) any content of the same type in any loss. Each step picks the
     * newest reading by creation date. Returns "" when no step finds a non-empty id.
     */
    public static String getMeterIdForContent(final String contentID) {
        String meterId = "";
        String query;
        Cursor rsRdng = null, rsRdng1 = null, rsRdng2 = null, rsRdng3 = null;
        final String[] uids = new String[1], uids2 = new String[1];
        final String[] uids3 = new String[2];
        final String[] fnlRdngArgs = new String[2];
        // Parsing normalises the id, so "007" is bound as "7". This runs outside the try block, so
        // a null or non-numeric id throws to the caller instead of returning "".
        final String fnlContentId = String.valueOf(Integer.parseInt(contentID));
        fnlRdngArgs[0] = fnlContentId;
        fnlRdngArgs[1] = Utils.getKeyValue("LOSSID");
        uids3[0] = Utils.getKeyValue("LOSSID");
        uids3[1] = fnlContentId;
        uids2[0] = fnlContentId;
        uids[0] = fnlContentId;
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            query = "SELECT METER_ID " +
                    " FROM ( " +
                    " SELECT MR.METER_ID, " +
                    " MR.CREATION_Dt " +
                    " FROM MOISTUREREADING MR " +

                    " INNER JOIN " +
                    " MoistureMappingPoints MP ON MR.ParentId = MP.UniqueId AND  " +
                    " MP.ContentId = ? AND " +
                    " (ifnull(MP.ACTIVE, '1') = '1' OR " +
                    " UPPER(MP.ACTIVE) = 'TRUE') " +

                    " INNER JOIN " +
                    " FloorObject FO ON MP.ParentId = FO.UniqueId AND " +
                    " (ifnull(FO.ACTIVE, '1') = '1' OR " +
                    " UPPER(FO.ACTIVE) = 'TRUE') " +

                    " INNER JOIN " +
                    " DRY_LEVEL DL ON FO.FloorId = DL.GUID_TX AND " +
                    " (ifnull(DL.ACTIVE, '1') = '1' OR " +
                    " UPPER(DL.ACTIVE) = 'TRUE') AND " +
                    " DL.PARENT_ID_TX = ? " +
                    " WHERE (ifnull(MR.ACTIVE, '1') OR " +
                    " upper(mr.active) = 'TRUE') order by mr.creation_dt desc " +
                    " ) limit 1";

            rsRdng = dbHelper.getWritableDatabase().rawQuery(query, fnlRdngArgs);
            // A row whose METER_ID is null or empty counts as no match and falls through to the
            // next, broader step.
            if (rsRdng.moveToNext() && !StringUtil.isEmpty(rsRdng.getString(0))) { // Get  content Id meter fid number
                meterId = rsRdng.getString(0);
            } else {
                query = "SELECT MR.METER_ID, MR.CREATION_DT " +

                        " FROM ( MOISTUREREADING MR " +
                        " INNER JOIN " +
                        " MoistureMappingPoints MP ON MR.ParentId = MP.UniqueId AND  " +
                        " (ifnull(MP.ACTIVE, '1') = '1' OR " +
                        " UPPER(MP.ACTIVE) = 'TRUE') and" +
                        " (ifnull(MR.ACTIVE, '1') OR " +
                        " upper(mr.active) = 'TRUE') " +

                        " INNER JOIN " +
                        " FloorObject FO ON MP.ParentId = FO.UniqueId AND " +
                        " (ifnull(FO.ACTIVE, '1') = '1' OR " +
                        " UPPER(FO.ACTIVE) = 'TRUE') " +

                        " INNER JOIN " +
                        " DRY_LEVEL DL ON FO.FloorId = DL.GUID_TX AND " +
                        " (ifnull(DL.ACTIVE, '1') = '1' OR " +
                        " UPPER(DL.ACTIVE) = 'TRUE') AND " +
                        " DL.PARENT_ID_TX = ? " +

                        " INNER JOIN " +
                        " ( " +
                        " SELECT DMC1.CONTENT_ID_NB " +
                        " FROM DRY_MOISTURE_CONTENT DMC " +
                        " INNER JOIN " +
                        " DRY_MOISTURE_CONTENT DMC1 ON DMC.CONTENT_TYPE = DMC1.CONTENT_TYPE AND " +
                        " (ifnull(DMC1.ACTIVE, '1') = '1' OR " +
                        " UPPER(DMC1.ACTIVE) = 'TRUE') " +

                        " WHERE (ifnull(DMC.ACTIVE, '1') = '1' OR " +
                        " UPPER(DMC.ACTIVE) = 'TRUE') AND " +
                        " DMC.CONTENT_ID_NB = ? " +
                        " ) " +
                        " DMCT" +
                        " ON MP.ContentId = DMCT.CONTENT_ID_NB" +
                        " )" +
                        " order by mr.creation_Dt desc limit 1";
                // Placeholders bind by position. In this query DL.PARENT_ID_TX comes before
                // DMC.CONTENT_ID_NB, so uids3 holds the loss id first. In fnlRdngArgs the order is
                // reversed: content id, then loss id.
                rsRdng1 = dbHelper.getWritableDatabase().rawQuery(query, uids3);
                if (rsRdng1.moveToNext() && !StringUtil.isEmpty(rsRdng1.getString(0))) {// Get  same type content Id meter fid number
                    meterId = rsRdng1.getString(0);
                } else {
                    query = " SELECT METER_ID" +
                            " FROM ( " +
                            " SELECT MR.METER_ID, " +
                            " MR.CREATION_DT " +
                            " FROM MOISTUREREADING MR " +

                            " INNER JOIN " +
                            " MoistureMappingPoints MP ON MR.ParentId = MP.UniqueId AND " +
                            " MP.ContentId = ? AND " +
                            " (ifnull(MP.ACTIVE, '1') = '1' OR " +
                            " UPPER(MP.ACTIVE) = 'TRUE')" +

                            " WHERE (ifnull(MR.ACTIVE, '1') OR " +
                            " upper(mr.active) = 'TRUE') order by mr.creation_dt desc " +
                            " ) limit 1";
                    rsRdng2 = dbHelper.getWritableDatabase().rawQuery(query, uids2);
                    if (rsRdng2.moveToNext() && !StringUtil.isEmpty(rsRdng2.getString(0))) {//get only conent id meter fid number
                        meterId = rsRdng2.getString(0);
                    } else {
                        query = "SELECT METER_ID,creation_Dt " +
                                " FROM ( SELECT MR.METER_ID, " +
                                " MR.CREATION_DT" +
                                " FROM MOISTUREREADING MR " +
                                " INNER JOIN " +
                                " MoistureMappingPoints MP ON MR.ParentId = MP.UniqueId" +
                                " AND (ifnull(MP.ACTIVE, '1') = '1' OR " +
                                " UPPER(MP.ACTIVE) = 'TRUE')" +
                                " and (ifnull(MR.ACTIVE, '1') OR " +
                                " upper(mr.active) = 'TRUE') " +

                                " INNER JOIN " +
                                " ( SELECT DMC1.CONTENT_ID_NB " +
                                " FROM DRY_MOISTURE_CONTENT DMC " +
                                " INNER JOIN " +
                                " DRY_MOISTURE_CONTENT DMC1 ON DMC.CONTENT_TYPE = DMC1.CONTENT_TYPE AND " +
                                " (ifnull(DMC1.ACTIVE, '1') = '1' OR " +
                                " UPPER(DMC1.ACTIVE) = 'TRUE') " +
                                " WHERE (ifnull(DMC.ACTIVE, '1') = '1' OR " +
                                " UPPER(DMC.ACTIVE) = 'TRUE') AND " +
                                " DMC.CONTENT_ID_NB = ? " +
                                " ) " +
                                " DMCT ON MP.ContentId = DMCT.CONTENT_ID_NB " +
                                " ) order by creation_Dt desc limit 1";
                        rsRdng3 = dbHelper.getWritableDatabase().rawQuery(query, uids);//get expected conent id meter fid number
                        if (rsRdng3.moveToNext() && !StringUtil.isEmpty(rsRdng3.getString(0))) {
                            meterId = rsRdng3.getString(0);
                        }
                    }
                }
            }
        } catch (final Throwable e) {
            // Any failure ends the chain. The method then returns whatever meter id was set before
            // the failure, or "".
            e.printStackTrace();
        } finally {
            // Cursors open only as each fallback step is reached, so later ones may still be null
            // here.
            if (rsRdng != null) {
                closeCursor(rsRdng);
            }
            if (rsRdng1 != null) {
                closeCursor(rsRdng1);
            }
            if (rsRdng2 != null) {
                closeCursor(rsRdng2);
            }
            if (rsRdng3 != null) {
                closeCursor(rsRdng3);
            }
        }
        return meterId;
    }

    /**
     * Returns the active trip with the earliest mindate for the current loss, or null if none
     * exists. A null ACTIVE counts as active.
     */
    public static TripTable getFirstTrip() {
        TripTable tripTable = null;
        Cursor rsTrip = null;
        try {
            final String[] params = {Utils.getKeyValue("LOSSID")};

            String query = "select "
                    + " mindate,trip"
                    + " from triptable"
                    + " where lossid=? AND (IFNULL(ACTIVE,1)=1) order by lossid,mindate limit 1 ";

            rsTrip = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);

            if (rsTrip.moveToNext()) {
                tripTable = new TripTable();
                tripTable.setMinDate(rsTrip.getString(0));
                tripTable.setTrip(rsTrip.getInt(1));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(rsTrip);
        }
        return tripTable;
    }

    /**
     * MINDATE must equal the reformatted date string exactly, so stored values have to use the
     * same format as DateUtil.formatTo24Hours. When a trip is found, CachedInfo.globalReadingDate
     * is also overwritten as a side effect.
     */
    public static TripTable loadRecentCreatedTrip(String readingDateInput) {

        String readingStartDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(readingDateInput));
        TripTable tripTable = null;
        Cursor rsTrip = null;
        try {
            final String[] params = {Utils.getKeyValue("LOSSID"), readingStartDate};

            final String query = "select "
                    + " mindate,trip"
                    + " from triptable"
                    + " where lossid=? AND MINDATE=? AND (IFNULL(ACTIVE,1)=1) order by creation_dt desc limit 1 ";

            rsTrip = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);

            if (rsTrip.moveToNext()) {
                tripTable = new TripTable();
                tripTable.setMinDate(rsTrip.getString(0));
                tripTable.setTrip(rsTrip.getInt(1));
                // Cache the trip's reading date globally
                if (!StringUtil.isEmpty(tripTable.getMinDate()))
                    CachedInfo.globalReadingDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(tripTable.getMinDate()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(rsTrip);
        }
        return tripTable;
    }

    /**
     * Active trips of the current loss, newest mindate first. The result is never null; on a
     * failure it holds the trips read so far.
     */
    public static ArrayList<TripTable> getAllrips() {
        ArrayList<TripTable> trips = new ArrayList<>();
        Cursor rsTrip = null;
        try {
            String[] params = {Utils.getKeyValue("LOSSID")};

            String query = "select "
                    + " mindate,trip,trip_type"
                    + " from triptable"
                    + " where lossid=? AND (IFNULL(ACTIVE,1)=1) order by mindate desc ";

            rsTrip = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);

            while (rsTrip.moveToNext()) {
                TripTable tripTable = new TripTable();
                tripTable.setMinDate(rsTrip.getString(0));
                tripTable.setTrip(rsTrip.getInt(1));
                Date readingDate = DateUtil.convertToDate(tripTable.getMinDate());
                Calendar cal = Calendar.getInstance();
                cal.setTime(readingDate);
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
                tripTable.setDayName(Utils.getDayName(cal.get(Calendar.DAY_OF_WEEK)));
                tripTable.setTripType(rsTrip.getString(2));
                trips.add(tripTable);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(rsTrip);
        }
        return trips;
    }

    /**
     * True when the current loss has at least one active trip.
     */
    public static boolean tripExists() {
        boolean flag = false;

        if (getAllrips() != null && getAllrips().size() > 0) {
            flag = true;
        }
        return flag;

    }

    /**
     * Image upload is on only when the supervisor's IMAGEUPLOAD value is "1", in any case. A
     * missing row or a query failure gives false.
     */
    public static boolean isImageUploadRequired() {
        String[] uploadImgParams = {SupervisorInfo.supervisor_id};
        boolean isImgUpload = false;

        String qryUploadImage = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='IMAGEUPLOAD'";
        DBHelper helper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().rawQuery(qryUploadImage, uploadImgParams);
            if (cursor.moveToNext()) {
                isImgUpload = "1".equalsIgnoreCase(cursor.getString(0));
            }
        } catch (Throwable e) {

        }
        closeCursor(cursor);
        return isImgUpload;
    }

    /**
     * Returns 0 when the area is missing, when the column is null, or when the query fails.
     */
    public static int getFloorWetOnly(String drLevelGuid) {
        int floorWetOnly = 0;
        Cursor cursor = null;
        try {
            final String[] params = {drLevelGuid};
            final String query = "SELECT IFNULL(FLOOR_WET_ONLY,0) FROM DRY_AREA WHERE GUID_TX=?";
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (cursor.moveToNext()) {
                floorWetOnly = cursor.getInt(0);
            }
        } catch (Throwable e) {

        }
        closeCursor(cursor);
        return floorWetOnly;
    }

    /**
     * A form counts as excluded only if both the subscription and its detail row are active and
     * the detail's REF_TYPE is EX_LOC. Any query failure reports it as not excluded.
     */
    public static boolean isFormExcluded(final String fnlFoParentId, final String formName) {
        Cursor rsModuleSubscription = null;
        boolean exists = false;
        // Upper-cased to match UPPER(MSD.REF_CODE) in the query, so form names compare without
        // regard to case.
        final String keyQsExLoc = formName.toUpperCase();
        try {
            final String[] uids = {fnlFoParentId, keyQsExLoc};
            final String formExcludedQry = "SELECT MS.ID FROM MODULESUBSCRIPTION MS "
                    + " INNER JOIN ModuleSubscription_Detail MSD ON MSD.MODULESUBSCRIPTIONID=MS.ID WHERE "
                    + " MS.PARENTID=? And (ifnull(MS.Active, '1') = '1' OR "
                    + " UPPER(MS.ACTIVE)='TRUE')"
                    + " And (ifnull(MSD.Active, '1') = '1' OR"
                    + " UPPER(MSD.ACTIVE)='TRUE')"
                    + "  AND UPPER(MSD.REF_CODE)=? AND UPPER(MSD.REF_TYPE)='EX_LOC'";

            rsModuleSubscription = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(formExcludedQry, uids);

            if (rsModuleSubscription.moveToNext()) {
                exists = true;
            }
        } catch (Throwable th) {

        } finally {
            closeCursor(rsModuleSubscription);
        }
        return exists;
    }

    /**
     * Columns are read by position from select *, so the table's column order must stay:
     * manufacturer, model number, model name, type, voltage, amperage, AHAM, SCFM, notes. Returns
     * null when there is no match or the query fails.
     */
    public static QSEquipmentModel getQsEqpModel(String mfgId, String modelNo) {
        String query = "select * from QSEquipmentModel WHERE ManufacturerID=? and ModelNumber=?";
        String[] params = {mfgId, modelNo};

        Cursor rs = null;
        QSEquipmentModel eqpModel = null;
        try {
            rs = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (rs.moveToNext()) {
                eqpModel = new QSEquipmentModel();
                eqpModel.setManuFacId(rs.getString(0));
                eqpModel.setModelNumber(rs.getString(1));
                eqpModel.setModelName(rs.getString(2));
                eqpModel.setEqpType(rs.getString(3));
                eqpModel.setVoltage(rs.getDouble(4));
                eqpModel.setAmperage(rs.getDouble(5));
                eqpModel.setAham(rs.getDouble(6));
                eqpModel.setScfm(rs.getDouble(7));
                eqpModel.setNotes(StringUtil.toString(rs.getString(8)));
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(rs);
        }
        return eqpModel;
    }

    /**
     * Never returns null. A missing mapping or a failed query yields a mapping with every field
     * set to "". The type is compared in upper case on both sides, so the lookup ignores case.
     */
    public static QSEquipmentTypeMapping getQSEqpMappingInfo(String qsEqpType) {
        qsEqpType = StringUtil.toString(qsEqpType).toUpperCase();
        String query = "SELECT IFNULL(QSEquipmentType,''),IFNULL(MICA_MIT_EquipmentType,''),"
                + "IFNULL(MICA_MIT_EquipmentSubtype,''),IFNULL(MICA_Asset_EquipmentType,''),"
                + "IFNULL(MICA_Asset_EquipmentSubtype,'')"
                + " from QSEquipmentTypeMapping WHERE upper(QSEquipmentType)=?";
        String[] params = {qsEqpType};

        Cursor rs = null;
        QSEquipmentTypeMapping eqpTypeModel = null;
        try {
            rs = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (rs.moveToNext()) {
                eqpTypeModel = new QSEquipmentTypeMapping();
                eqpTypeModel.setQsEqpType(rs.getString(0));
                eqpTypeModel.setMitEqpType(rs.getString(1));
                eqpTypeModel.setMitEqpSubType(rs.getString(2));
                eqpTypeModel.setAssetEqpTpe(rs.getString(3));
                eqpTypeModel.setAssetEqpSubType(rs.getString(4));
            } else {
                eqpTypeModel = new QSEquipmentTypeMapping();
                eqpTypeModel.setQsEqpType("");
                eqpTypeModel.setMitEqpType("");
                eqpTypeModel.setMitEqpSubType("");
                eqpTypeModel.setAssetEqpTpe("");
                eqpTypeModel.setAssetEqpSubType("");
            }
        } catch (Throwable e) {
            eqpTypeModel = new QSEquipmentTypeMapping();
            eqpTypeModel.setQsEqpType("");
            eqpTypeModel.setMitEqpType("");
            eqpTypeModel.setMitEqpSubType("");
            eqpTypeModel.setAssetEqpTpe("");
            eqpTypeModel.setAssetEqpSubType("");
        } finally {
            closeCursor(rs);
        }
        return eqpTypeModel;
    }


    /**
     * Returns {model number, manufacturer id}. QSEquipment is checked first, taking the newest
     * createdon. Then active dehus are checked whose log and chamber are active and whose chamber
     * belongs to the current loss. Returns null when neither matches.
     */
    public static String[] getQsModelAndNumber(String barCode) {
        String[] result = null;
        final String lossId = Utils.getKeyValue("LOSSID");
        GenericDAO.getLoss(lossId, "1");

        String query = "select ModelNumber,ManufacturerID FROM QSEquipment WHERE MICA_Asset_Serial=? order by createdon desc limit 1";
        String[] params = {barCode};

        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (cursor.moveToNext()) {
                result = new String[2];
                result[0] = cursor.getString(0);
                result[1] = cursor.getString(1);
            } else {
                // The first cursor is closed here because the variable is reassigned below; the
                // finally block closes only the cursor it holds last.
                closeCursor(cursor);
                query = "SELECT QSModelNumber,QSManufacturerId FROM DEHUS " +
                        "WHERE BARCODE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') " +
                        "AND PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LOG WHERE (ifnull(active,'1')='1' or upper(active)='TRUE') " +
                        "AND PARENT_ID_TX IN (SELECT GUID_tX FROM DRY_CHAMBER  WHERE (ifnull(active,'1')='1' or upper(active)='TRUE') " +
                        "AND PARENT_ID_tX=?))";

                cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, new String[]{barCode, lossId});
                if (cursor.moveToNext()) {
                    result = new String[2];
                    result[0] = cursor.getString(0);
                    result[1] = cursor.getString(1);
                }
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Takes LGR_VALUE from the first matching active dehu under an active log and active chamber
     * of the current loss. Returns 0 when there is none.
     */
    public static int getLgrFromDehus(String barCode) {
        int lgrValue = 0;
        final String lossId = Utils.getKeyValue("LOSSID");
        String query = "SELECT LGR_VALUE FROM DEHUS WHERE BARCODE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') " +
                "AND PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LOG WHERE (ifnull(active,'1')='1' or upper(active)='TRUE') " +
                "AND PARENT_ID_TX IN (SELECT GUID_tX FROM DRY_CHAMBER  WHERE (ifnull(active,'1')='1' or upper(active)='TRUE') " +
                "AND PARENT_ID_tX=?))";

        String[] params = {barCode, lossId};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (cursor.moveToNext()) {
                lgrValue = cursor.getInt(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return lgrValue;
    }

    /**
     * Despite the name, a matching active row is deleted and false is returned once the delete
     * succeeds. True is returned only when a row was found and the delete threw. The params are
     * built outside the try, so a failing loss lookup propagates to the caller.
     */
    public static boolean isAsseEqpCreated(String barCode) {
        // Equipment is matched by barcode within the current loss's primary account code, not
        // across accounts.
        String[] params = {barCode, GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
        boolean flag = false;
        Cursor cursor = null;
        try {
            // Only active equipment records are considered
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM AT_EquipmentMaster WHERE BARCODE=? AND PRI_ACCT_CD=?"
                    + "   AND (IFNULL(ACTIVE,1)=1 ) ", params);
            if (cursor.moveToNext()) {
                flag = true;
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        if (flag) {
            try {
                DBInitializer.getDbHelper().performFun2("DELETE FROM AT_EquipmentMaster WHERE BARCODE=? AND PRI_ACCT_CD=? ", params);
                flag = false;
            } catch (Throwable e) {

            }
        }
        return flag;

    }

    /*
     * Gets Floor Object (FloorObjectProperties) ParentId & Floor Id based on the barcode entered which is present in FloorObject properties(barcode property)
     */
    public static String[] getFoParentIdByBarCode(String barCode) {
        // Both sides are upper-cased, so the barcode match ignores case. Only the first matching
        // active row is used; null is returned when there is none.
        String query = "SELECT PARENTID,floorid FROM FloorObjectProperties WHERE UPPER(PROPERTYNAME)='BARCODE' "
                + "AND UPPER(PROPERTYVALUE)=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String[] params = {barCode.toUpperCase()};
        String[] values = null;
        Cursor cs = null;
        try {
            cs = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (cs.moveToNext()) {
                values = new String[2];
                values[0] = cs.getString(0);//parent id from floorobjectproperties
                values[1] = cs.getString(1);
            }
        } catch (final Exception e) {
        }
        closeCursor(cs);
        return values;
    }

    /**
     * Only barcode properties on floors of active dry levels in the current loss are considered.
     * Returns "" when there is no match or the SubType lookup fails.
     */
    public static String getSubTypeFromFoProps(String barCode) {
        String subType = "";
        String query = "SELECT PARENTID FROM FloorObjectProperties WHERE UPPER(PROPERTYNAME)='BARCODE' "
                + "AND UPPER(PROPERTYVALUE)=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') and floorid in(select guid_tx from dry_level where parent_id_tx=?" +
                " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')) ";

        // Parameter order follows the placeholders: barcode first, then loss id.
        String[] params = {barCode.toUpperCase(), Utils.getKeyValue("LOSSID")};

        Cursor cs = null;
        try {
            cs = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (cs.moveToNext()) {
                String parentId = cs.getString(0);
                try {
                    subType = GenericDAO.getFloorObjectProperty(parentId, "SubType").get_propertyValue();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {

        }
        closeCursor(cs);
        return subType;
    }
}
