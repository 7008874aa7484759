package com.fenrotix.mitigation.util.data;

import android.database.Cursor;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureContent;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class GenericDAO extends BaseDAO {

    /**
     * Returns 0 when no active reading matches or the query fails.
     */
    public static double getDryStandardEmc(String uniqueId) {
        double standardEmc = 0d;
        Cursor c = null;
        String q = "SELECT IFNULL(M.STANDARD_EMC,IFNULL(M.EMC,0)),IFNULL(M.EMC,0) FROM MOISTUREREADING M WHERE " + " UNIQUEID=? and (ifnull(M.active,'1')='1' or upper(M.active)='TRUE')";
        String[] params = {uniqueId};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(q, params);
            if (c.moveToNext()) {
                standardEmc = c.getDouble(0);
                // fall back to the plain EMC when no standard EMC is set
                standardEmc = standardEmc == 0 ? c.getDouble(1) : standardEmc;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return standardEmc;
    }

    public static String getEmcByContent(String selectedContentId) {
        String emc = "";
        Cursor c = null;
        try {
            // Takes the most recently created active reading for this content among active areas
            // and levels of the current loss.
            String q = "SELECT IFNULL(M.STANDARD_EMC,IFNULL(M.EMC,0)) AS EMC FROM (SELECT MMP.*,MR.* FROM MOISTUREREADING MR " + "INNER JOIN MoistureMappingPoints MMP ON MR.ParentId = MMP.Uniqueid AND ifNull(MR.Active,'1') <> '0' INNER JOIN FLOOROBJECT " + "FO ON FO.UniqueId = MMP.ParentId AND FO.Type = 'MoistureArea' INNER JOIN " + "DRY_AREA DA ON FO.ParentId = DA.GUID_TX AND IFNULL(MMP.Active,'1') <> '0' " + "INNER JOIN DRY_LEVEL DL ON  DA.PARENT_ID_TX = DL.GUID_TX AND " + "IFNULL(DA.ACTIVE,'1') <> '0' AND IFNULL(DL.ACTIVE,'1') <> '0' " + "WHERE DL.PARENT_ID_TX = ? AND MMP.CONTENTID  = ? ORDER by MR.CREATION_DT desc " + " LIMIT 1) as m";
            String[] params = {Utils.getKeyValue("LOSSID"), selectedContentId};
            DBHelper helper = DBInitializer.getDbHelper();
            c = helper.getWritableDatabase().rawQuery(q, params);
            if (c.moveToNext()) {
                emc = c.getString(0);
            } else {
                Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
                Cursor c2 = null;
                try {
                    String q2 = "SELECT EMC_VAL_DC FROM DRY_MOISTURE_CONTENT " + " WHERE CONTENT_ID_NB=? " + "AND FRANID=? " + "AND PRI_ACCT_CD=? " + "AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                    String[] p2 = {selectedContentId, loss.get_franid(), loss.get_pri_acct_cd()};
                    c2 = helper.getWritableDatabase().rawQuery(q2, p2);
                    if (c2.moveToNext()) {
                        emc = c2.getString(0);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    closeCursor(c2);
                }
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return emc;
    }

    public static String getEmcByContentAndMeter(String selectedContentId, String mterId, String calType) {
        String emc = "";
        Cursor c = null;
        try {
            StringBuffer EMCString = null;
            if ("STANDARD_EMC".equalsIgnoreCase(calType)) {
                EMCString = new StringBuffer("IFNULL(M.STANDARD_EMC,IFNULL(M.EMC,0))"); //EMC value from Standard EMC
            } else {
                EMCString = new StringBuffer("IFNULL(M.EMC,0)"); //EMC value from last reading
            }
            // Unlike getEmcByContent, levels are joined through FO.FLOORID rather than through
            // DRY_AREA, and only readings taken with the given meter count.
            String q = "SELECT " + EMCString + " AS EMC,IFNULL(EMC,0) AS EMC1,M.ROWID FROM (SELECT MMP.*,MR.*,MR.ROWID FROM MOISTUREREADING MR " + "INNER JOIN MoistureMappingPoints MMP ON MR.ParentId = MMP.Uniqueid AND ifNull(MR.Active,'1') <> '0' INNER JOIN FLOOROBJECT " + "FO ON FO.UniqueId = MMP.ParentId AND FO.Type = 'MoistureArea'  AND IFNULL(MMP.Active,'1') <> '0' INNER JOIN " + "DRY_LEVEL DL ON  FO.FLOORID = DL.GUID_TX AND " + "IFNULL(DL.ACTIVE,'1') <> '0' " + "WHERE DL.PARENT_ID_TX = ? AND MMP.ContentId = ? AND MR.METER_ID  = ? AND " + "(IFNULL(MR.ACTIVE,'1')='1' OR UPPER(MR.ACTIVE)='TRUE')" + " ORDER by MR.CREATION_DT desc " + "LIMIT 1) as m";
            String[] params = {Utils.getKeyValue("LOSSID"), selectedContentId, mterId};
            DBHelper helper = DBInitializer.getDbHelper();
            c = helper.getWritableDatabase().rawQuery(q, params);
            if (c.moveToNext()) {
                // With STANDARD_EMC a zero in the first column falls back to EMC1, the plain
                // reading EMC. For example, STANDARD_EMC 0 and EMC 18.5 gives "18.5".
                if ("STANDARD_EMC".equalsIgnoreCase(calType)) {
                    if (c.getDouble(0) == 0) {
                        emc = c.getString(1);
                    } else {
                        emc = c.getString(0);
                    }
                } else {
                    emc = c.getString(0);
                }
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return emc;
    }

    public static String getMeterId(String uniqId) {
        String metId = "";
        Cursor c = null;
        try {
            // Inactive readings are included here; returns "" when the reading is missing or has
            // no meter.
            String q = "SELECT IFNULL(METER_ID,'') FROM MOISTUREREADING WHERE UNIQUEID=?";
            String[] params = {uniqId};
            DBHelper helper = DBInitializer.getDbHelper();
            c = helper.getWritableDatabase().rawQuery(q, params);
            if (c.moveToNext()) {
                metId = c.getString(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return metId;
    }

    public static String getMeterDisplayName(String meterId) {
        String metNm = "";
        // The loss is fetched outside the try block, so meters are matched by the loss's franchise
        // and account.
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String[] p = {meterId, loss.get_franid(), loss.get_pri_acct_cd()};
        Cursor c = null;
        try {
            String q = "select NAME from MOISTURE_METERS where ID=? AND " + " franid=? AND PRI_ACCT_CD=? and (ifnull(active,1)=1)";
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery(q, p);
            if (c.moveToNext()) {
                metNm = c.getString(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return metNm;
    }

    public static int getAreaTotalSqft(String areaId) {
        int sqFt = 0;
        // tot_Sqft wins when set; otherwise floor and ceiling each fall back to AREA_SQ_FEET_DC.
        // For example, with only AREA_SQ_FEET_DC 100, wall 300 and lower wall 50 set, the total is
        // 100 + 100 + 300 + 50 = 550.
        String sql = "select ifnull(tot_Sqft,ifnull(floor_sqft,ifnull(AREA_SQ_FEET_DC,0))+ifnull(ceil_sqft,ifnull(AREA_SQ_FEET_DC,0))+ifnull(wall_sqft,0)+ifnull(lower_wall_sqft,0)) from dry_area where guid_Tx=?";
        Cursor c = null;
        try {
            String params[] = {areaId};
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery(sql, params);
            if (c.moveToNext()) {
                sqFt = c.getInt(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return sqFt;
    }

    public static String getLastMeterIdForPoint(String pointId) {
        String meterId = "";
        Cursor c = null;
        try {
            // Meter of the most recent active reading at this point; "" when the point has no
            // reading.
            String q = "SELECT M.METER_ID AS EMC FROM (  SELECT MMP.*,IFNULL(MR.METER_ID,'') AS METER_ID FROM " + "MOISTUREREADING MR  " + "INNER JOIN MoistureMappingPoints MMP ON  " + "MR.ParentId = MMP.Uniqueid AND ifNull(MR.Active,'1') <> '0'  " + "AND MMP.uniqueid = ?  " + "ORDER by  MR.CREATION_DT DESC " + " LIMIT 1) as m";
            String[] params = {pointId};
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(q, params);
            if (c.moveToNext()) {
                meterId = StringUtil.toString(c.getString(0));
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return meterId;
    }

    public static int getAreaTotalAffSqft(String areaId) {
        int total = 0;
        Cursor c = null;
        try {
            // The cast happens in SQL, so a fractional area such as 120.7 comes back as 120.
            String q = "select cast(ifnull(tot_aff_sqft_dc,0) as integer) from dry_area " + " where guid_Tx=?";
            String[] params = {areaId};
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(q, params);
            if (c.moveToNext()) {
                total = c.getInt(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return total;
    }

    public static boolean isEquipmentAddedToLoss() {
        boolean flag = false;
        String[] params = {Utils.getKeyValue("LOSSID")};
        Cursor c = null;
        try {
            // The CASE maps any non-zero count to 2, so the flag is true only when at least one
            // active Equipment floor object sits on an active level of the current loss.
            String q = "Select Case Count(*) When 0 Then 0 " + "Else  2 End From Loss Inner Join DRY_LEVEL On Loss.GUID_TX= " + "DRY_LEVEL.PARENT_ID_TX Inner Join FloorObject On " + "DRY_LEVEL.GUID_TX = FloorObject.FloorId WHERE  (" + "IFNULL(DRY_LEVEL.ACTIVE,'1')='1' OR UPPER(DRY_LEVEL.ACTIVE)='TRUE'" + ") AND LOSS.GUID_TX=? AND FloorObject.[Type] = " + "'Equipment' AND (" + "IFNULL(FloorObjecT.ACTIVE,'1')='1' OR UPPER(FLOOROBJECT.ACTIVE)='TRUE'" + ")";
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(q, params);
            if (c.moveToNext() && (c.getInt(0) == 2)) {
                flag = true;
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return flag;
    }

    public static String[] getStateList() {
        String[] list = null;
        Cursor c = null;
        try {
            String q = "SELECT DISTINCT STATE_NAME_CD,STATE_ABBR_CD,'1' as active " + "FROM State where active=?";
            String[] p = {"1"};
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery(q, p);
            if (c != null && (c.getCount() > 0)) {
                // Index 0 holds the "Select" prompt, so the array is one longer than the row
                // count. Entries read like "Name(ABBR)". Returns null when no active state exists.
                list = new String[c.getCount() + 1];
                int i = 1;
                list[0] = "Select";
                while (c.moveToNext()) {
                    list[i] = c.getString(0) + "(" + c.getString(1) + ")";
                    i++;
                }
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(c);
        }
        return list;
    }

    public static String[] getAreaTypeList() {
        String[] list = null;
        Cursor c = null;
        try {
            String q = "SELECT DISTINCT AREA_NM,'1' AS ACTIVE FROM " + "AreaDetail WHERE ACTIVE=? ORDER BY AREA_NM";
            String[] p = {"1"};
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery(q, p);
            if (c != null && (c.getCount() > 0)) {
                // Index 0 holds the "Select" prompt, so the array is one longer than the row
                // count. Returns null when no area type is active.
                list = new String[c.getCount() + 1];
                int i = 1;
                list[0] = "Select";
                while (c.moveToNext()) {
                    list[i] = c.getString(0);
                    i++;
                }
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(c);
        }
        return list;
    }

    public static String[] getLossCause() {
        String[] list = null;
        Cursor c = null;
        try {
            String q = "SELECT DISTINCT PDLC_DS_TX FROM PWDSLossCode WHERE UPPER(PDLC_ACTV_IN)" + "=?";
            String[] p = {"Y"};
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery(q, p);
            if (c != null && (c.getCount() > 0)) {
                // No prompt entry here, unlike the state and area type lists; returns null when no
                // active cause exists.
                list = new String[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    list[i] = c.getString(0);
                    i++;
                }
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return list;
    }

    private static MoistureContent getVarianceFactorsFromProjectQuery(String contentType) {
        MoistureContent mc = null;
        Cursor c1 = null;
        try {
            // The current loss id is matched against ProjectId, and only an active EMCVAR query
            // for the mitigation module on Android is used.
            String q = "select QUERYTEXT,ifnull(CANOVERRIDE,'1') from ProjectQueries " + "where ProjectId=? and UPPER(MODULECODE) IN ('MIT','MITIGATION')  " + "AND UPPER(DEVICETYPE)='ANDROID' AND QUERYTYPE= ? AND (IFNULL(ACTIVE,'1')='1' " + "OR UPPER(ACTIVE)='TRUE')";
            String[] params = {Utils.getKeyValue("LOSSID"), "EMCVAR"};
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c1 = dbHelper.getWritableDatabase().rawQuery(q, params);
            if (c1.moveToNext()) {
                String query = c1.getString(0);
                if (!StringUtil.isEmpty(query)) {
                    // the project query takes the content type as its {0} placeholder
                    String qry = query.replace("{0}", contentType);
                    Cursor c2 = null;
                    try {
                        String[] allPar = {};
                        c2 = dbHelper.getWritableDatabase().rawQuery(qry, allPar);
                        // The project query must return columns named VALUE and VAR_TYPE; only its
                        // first row is read. Returns null when there is no query, its text is
                        // empty, it yields no row or it fails.
                        if (c2.moveToNext()) {
                            mc = new MoistureContent();
                            double value = c2.getDouble(c2.getColumnIndex("VALUE"));
                            String varianceType = c2.getString(c2.getColumnIndex("VAR_TYPE"));
                            mc.setVariance(value);
                            mc.setVarianceType(varianceType);
                        }
                    } catch (Throwable t) {
                    } finally {
                        closeCursor(c2);
                    }
                }
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c1);
        }
        return mc;
    }

    public static MoistureContent getMoistureContent(String meterId, int contentId) {
        String contentType = "WD";
        MoistureContent mc = null;
        Cursor c = null;
        try {
            String q1 = "SELECT DefaultValue,Variance,VarianceType,CONTENTTYPE FROM MOISTURE_CONTENT " + " WHERE MeterId=? AND ContentId=? AND (IFNULL(ACTIVE,1)=" + "1" + ")";
            String[] params1 = {meterId, String.valueOf(contentId)};
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery(q1, params1);
            if (c.moveToNext()) {
                mc = new MoistureContent();
                String ctyp = StringUtil.toString(c.getString(3));
                mc.setDefaultValue(c.getDouble(0));
                //Retreive Variance value
                MoistureContent fromProjectQueries = getVarianceFactorsFromProjectQuery(!(contentType.equalsIgnoreCase(ctyp)) ? "NW" : contentType);
                // A project query result takes precedence over the Variance and VarianceType
                // stored on the MOISTURE_CONTENT row.
                if (fromProjectQueries != null) {
                    mc.setVariance(fromProjectQueries.getVariance());
                    mc.setVarianceType(fromProjectQueries.getVarianceType());
                } else {
                    mc.setVariance(c.getDouble(1));
                    mc.setVarianceType(c.getString(2));
                }
            } else {
                // fall back to the content type from DRY_MOISTURE_CONTENT
                closeCursor(c);
                Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
                q1 = "SELECT CONTENT_TYPE FROM " + "DRY_MOISTURE_CONTENT WHERE CONTENT_ID_NB=? AND FRANID=? AND PRI_ACCT_CD=?";
                params1 = new String[]{String.valueOf(contentId), loss.get_franid(), loss.get_pri_acct_cd()};
                // c is reassigned here; the first cursor was closed just above, so the finally
                // block only has this one left to close.
                c = dbHelper.getWritableDatabase().rawQuery(q1, params1);
                if (c.moveToNext()) {
                    String ctyp = c.getString(0);
                    //Retreive Variance value
                    MoistureContent fromProjectQueries = getVarianceFactorsFromProjectQuery(ctyp);
                    // In this branch a MoistureContent is built only when a project query supplies
                    // variance, so the method returns null otherwise, and the default value is
                    // never set here.
                    if (fromProjectQueries != null) {
                        mc = new MoistureContent();
                        mc.setConentType(ctyp);
                        mc.setVariance(fromProjectQueries.getVariance());
                        mc.setVarianceType(fromProjectQueries.getVarianceType());
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return mc;
    }
}
