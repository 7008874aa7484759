package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.QSEquipmentModel;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.List;

public class GenericDAO extends BaseDAO {

    /**
     * Tries three sources in turn: the newest QSEquipment row, the fo props table, then the loss's
     * dehumidifiers. Any failure returns whatever was found so far, or "" if nothing was.
     */
    public static String getMitigationSubType(String noteId) {
        String rlt = "";
        String[] sArray = new String[]{noteId};
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            // Only the most recent row by createdon is read when a serial has several.
            cursor = db.rawQuery("select MICA_MIT_EquipmentSubtype from QSEquipment where MICA_Asset_Serial=? order by createdon desc limit 1", sArray);
            if (cursor.moveToNext()) {
                rlt = cursor.getString(0);
            }
            if (StringUtil.isEmpty(rlt)) {
                rlt = getSubTypeFromFoProps(noteId); //if not found by the above query get it from fo props table
            }
            if (StringUtil.isEmpty(rlt)) {
                // The first cursor must be closed here because the variable is reassigned below.
                // The final close only reaches the last cursor.
                closeCursor(cursor);
                String sql = "SELECT name FROM DEHUS WHERE BARCODE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') " +
                        "AND PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LOG WHERE (ifnull(active,'1')='1' or upper(active)='TRUE') AND PARENT_ID_TX IN (SELECT GUID_tX FROM DRY_CHAMBER  WHERE (ifnull(active,'1')='1' or upper(active)='TRUE') AND " +
                        "PARENT_ID_tX=?))";
                // noteId is matched as the dehumidifier barcode. Only active dehumidifiers under
                // active logs and chambers of the loss stored under the LOSSID key count.
                String[] sqlArgs = new String[]{noteId, Utils.getKeyValue("LOSSID")};
                cursor = db.rawQuery(sql, sqlArgs);
                if (cursor.moveToNext()) {
                    rlt = cursor.getString(0);
                }
            }
        } catch (Throwable e) {
        }
        closeCursor(cursor);
        return rlt;
    }

    /**
     * A missing row or failed query gives "". A NULL column comes back as null, because the query
     * has no ifnull.
     */
    public static String getMitigationType(String noteId) {
        String rlt = "";
        String[] sArray = new String[]{noteId};
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            cursor = db.rawQuery("select MICA_MIT_EquipmentType from QSEquipment where MICA_Asset_Serial=? order by createdon desc limit 1", sArray);
            if (cursor.moveToNext()) {
                rlt = cursor.getString(0);
            }
        } catch (Throwable e) {
        }
        closeCursor(cursor);
        return rlt;
    }

    public static String getQSUrl(String noteId) {
        String rlt = "";
        String[] sArray = new String[]{noteId};
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            // ifnull turns a NULL URL into "", so both a missing row and an empty URL yield "".
            cursor = db.rawQuery("select ifnull(EquipmentURL,'') from QSEquipment where MICA_Asset_Serial=? order by createdon desc limit 1", sArray);
            if (cursor.moveToNext()) {
                rlt = cursor.getString(0);
            }
        } catch (Throwable e) {
        }
        closeCursor(cursor);
        return rlt;
    }

    public static int getLgrFactorsFromQsModel(String modelNumber, String manufacturerId, String factor, String barcode) {
        // The bind order is manufacturer then model, matching the placeholders, which is the
        // reverse of the parameter order.
        String[] sArray = new String[]{manufacturerId, modelNumber};
        Cursor cursor = null;
        int rlt = 0;
        String sql = "";
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            // Only "LGR", in any case, reads AHAM. Any other factor, including null, reads SCFM
            // instead.
            if ("LGR".equalsIgnoreCase(factor)) {
                sql = "SELECT AHAM FROM QSEquipmentModel WHERE ManufacturerID=? and ModelNumber=?";
            } else {
                sql = "SELECT SCFM FROM QSEquipmentModel WHERE ManufacturerID=? and ModelNumber=?";
            }
            cursor = db.rawQuery(sql, sArray);
            if (cursor.moveToNext()) {
                // Math.round on a double yields a long, which is narrowed to int. For example, an
                // AHAM of 49.6 becomes 50.
                rlt = (int) Math.round(cursor.getDouble(0));
            }
        } catch (Throwable e) {
        }
        closeCursor(cursor);

        // A result of 0 comes from a missing row, a failed query or a stored rate below 0.5, and
        // all three fall back to the dehumidifier record for the barcode. A genuine zero in the
        // model table therefore never reaches the caller.
        return rlt == 0 ? getLgrFromDehus(barcode) : rlt;
    }

    /**
     * Returns null when no row matches or the query fails. A failure partway through filling the
     * fields returns a partly filled model.
     */
    public static QSEquipmentModel getQsModelInfo(String manufacturerId, String modelNumber) {
        String sql = "SELECT Voltage,Amperage,AHAM,SCFM FROM QSEquipmentModel WHERE ManufacturerID=? and ModelNumber=?";
        String[] sArray = new String[]{manufacturerId, modelNumber};
        Cursor cursor = null;
        QSEquipmentModel qsEquipment = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            cursor = db.rawQuery(sql, sArray);
        } catch (Throwable e) {
            closeCursor(cursor);
            return qsEquipment;
        }
        try {
            if (cursor.moveToNext()) {
                qsEquipment = new QSEquipmentModel();
                // An empty or null column is stored as 0.0. Otherwise each value is rounded to a
                // whole number, for example 115.4 becomes 115.
                if (!StringUtil.isEmpty(cursor.getString(0))) {
                    qsEquipment.setVoltage(Math.round(cursor.getDouble(0)));
                } else {
                    qsEquipment.setVoltage(0.0);
                }
                if (!StringUtil.isEmpty(cursor.getString(1))) {
                    qsEquipment.setAmperage(Math.round(cursor.getDouble(1)));
                } else {
                    qsEquipment.setAmperage(0.0);
                }
                if (!StringUtil.isEmpty(cursor.getString(2))) {
                    qsEquipment.setAham(Math.round(cursor.getDouble(2)));
                } else {
                    qsEquipment.setAham(0.0);
                }
                if (!StringUtil.isEmpty(cursor.getString(3))) {
                    qsEquipment.setScfm(Math.round(cursor.getDouble(3)));
                } else {
                    qsEquipment.setScfm(0.0);
                }
            }
        } catch (Throwable e) {
            closeCursor(cursor);
            return qsEquipment;
        }
        closeCursor(cursor);
        return qsEquipment;
    }

    /**
     * Returns true at the first tier with a match: the given franchise and account, then the
     * current loss's franchise and account, then SYSTEM with the loss's account, then the loss's
     * account under any franchise. Only whether a row exists matters.
     */
    public static boolean getDehusForAssetLgrListDisplay(String excpFranchiseId, String excpPriAcctCd, String lgrName, String lgrNameAlt) {
        Cursor cursor = null;
        boolean rlt = false;
        List<String> szLgrNames = new ArrayList<String>();
        String sql = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY " +
                "WHERE (LGR_NM=? or lgr_nm=?) AND FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') AND ( (isdesiccant is null or isdesiccant='0' or upper(isdesiccant)='FALSE'))";
        String[] args = {lgrName, lgrNameAlt, excpFranchiseId, excpPriAcctCd};
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                rlt = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // fall back to the loss's franchise, then SYSTEM, then any franchise of the account
        if (!rlt) {
            sql = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY " +
                    "WHERE (LGR_NM=? or lgr_nm=?) AND FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') AND ( (isdesiccant is null or isdesiccant='0' or upper(isdesiccant)='FALSE'))";
            // The loss is the one stored under the LOSSID key. The later tiers load it again
            // rather than reuse this instance.
            Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
            args = new String[]{lgrName, lgrNameAlt, loss.get_franid(), loss.get_pri_acct_cd()};
            try {
                SQLiteDatabase db = DBInitializer.getDbHelper()
                        .getWritableDatabase();
                cursor = db.rawQuery(sql, args);
                if (cursor.moveToNext()) {
                    rlt = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            closeCursor(cursor);
            if (!rlt) {
                sql = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY " +
                        "WHERE (LGR_NM=? or lgr_nm=?) AND FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') AND ( (isdesiccant is null or isdesiccant='0' or upper(isdesiccant)='FALSE'))";
                args = new String[]{lgrName, lgrNameAlt, "SYSTEM", getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
                try {
                    SQLiteDatabase db = DBInitializer.getDbHelper()
                            .getWritableDatabase();
                    cursor = db.rawQuery(sql, args);
                    if (cursor.moveToNext()) {
                        rlt = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                closeCursor(cursor);
            }
            if (!rlt) {
                sql = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY " +
                        "WHERE (LGR_NM=? or lgr_nm=?) and  PRI_ACCT_CD=?   and (ifnull(active,'1')='1' or upper(active)='TRUE') AND ( (isdesiccant is null or isdesiccant='0' or upper(isdesiccant)='FALSE'))";
                args = new String[]{lgrName, lgrNameAlt, getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
                try {
                    SQLiteDatabase db = DBInitializer.getDbHelper()
                            .getWritableDatabase();
                    cursor = db.rawQuery(sql, args);
                    if (cursor.moveToNext()) {
                        rlt = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                closeCursor(cursor);
            }
        }
        return rlt;
    }

    /**
     * Same four-tier lookup as the non-desiccant version. Here only rows with isdesiccant exactly
     * '1' match.
     */
    public static boolean getDehusForDesiccantListDisplayForAsset(String excpFranchiseId, String excpPriAcctCd, String lgrName, String lgrNameAlt) {
        Cursor cursor = null;
        boolean rlt = false;
        List<String> szLgrNames = new ArrayList<String>();
        String sql = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY " +
                "WHERE (LGR_NM=? or lgr_nm=?) AND FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') AND (isdesiccant='1')";
        String[] args = {lgrName, lgrNameAlt, excpFranchiseId, excpPriAcctCd};
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                rlt = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // fall back to the loss's franchise, then SYSTEM, then any franchise of the account
        if (!rlt) {
            sql = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY " +
                    "WHERE (LGR_NM=? or lgr_nm=?) AND FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') AND (isdesiccant='1')";
            Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
            args = new String[]{lgrName, lgrNameAlt, loss.get_franid(), loss.get_pri_acct_cd()};
            try {
                SQLiteDatabase db = DBInitializer.getDbHelper()
                        .getWritableDatabase();
                cursor = db.rawQuery(sql, args);
                if (cursor.moveToNext()) {
                    rlt = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            closeCursor(cursor);
            if (!rlt) {
                sql = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY " +
                        "WHERE (LGR_NM=? or lgr_nm=?) AND FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') AND (isdesiccant='1')";
                args = new String[]{lgrName, lgrNameAlt, "SYSTEM", getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
                try {
                    SQLiteDatabase db = DBInitializer.getDbHelper()
                            .getWritableDatabase();
                    cursor = db.rawQuery(sql, args);
                    if (cursor.moveToNext()) {
                        rlt = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                closeCursor(cursor);
            }
            if (!rlt) {
                sql = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY " +
                        "WHERE (LGR_NM=? or lgr_nm=?) and  PRI_ACCT_CD=?   and (ifnull(active,'1')='1' or upper(active)='TRUE') AND (isdesiccant='1')";
                args = new String[]{lgrName, lgrNameAlt, getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
                try {
                    SQLiteDatabase db = DBInitializer.getDbHelper()
                            .getWritableDatabase();
                    cursor = db.rawQuery(sql, args);
                    if (cursor.moveToNext()) {
                        rlt = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                closeCursor(cursor);
            }
        }
        return rlt;
    }

    /**
     * Uses the same four-tier fallback over MT_EQUIPMENTS. A failed query in any tier is
     * swallowed, so that tier simply counts as no match.
     */
    public static boolean getAirScubbersTypeForAsset(String excpFrancId, String excpPriAcctCd, String equipmentNm, String equipmentAtlNm) {
        Cursor cursor = null;
        boolean rlt = false;
        List<String> szLgrNames = new ArrayList<String>();
        String sql = "";
        // An empty alternate name is replaced by the primary name, so the OR still binds a real
        // value.
        equipmentAtlNm = StringUtil.isEmpty(equipmentAtlNm) ? equipmentNm : equipmentAtlNm;
        sql = "SELECT distinct * FROM MT_EQUIPMENTS  WHERE (EQUIP_NM=? or equip_nm=?) and FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') ORDER BY ABS(EQUIP_NB) DESC";
        String[] args = {equipmentNm, equipmentAtlNm, excpFrancId, excpPriAcctCd};
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                rlt = true;
            }
        } catch (Throwable e) {
        }
        closeCursor(cursor);
        // fall back to the loss's franchise, then SYSTEM, then any franchise of the account
        if (!rlt) {
            sql = "SELECT distinct * FROM MT_EQUIPMENTS  WHERE (EQUIP_NM=? or equip_nm=?) and FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') ORDER BY ABS(EQUIP_NB) DESC";
            Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
            args = new String[]{equipmentNm, equipmentAtlNm, loss.get_franid(), loss.get_pri_acct_cd()};
            try {
                SQLiteDatabase db = DBInitializer.getDbHelper()
                        .getWritableDatabase();
                cursor = db.rawQuery(sql, args);
                if (cursor.moveToNext()) {
                    rlt = true;
                }
            } catch (Throwable e) {
            }
            closeCursor(cursor);
        }
        // Each later tier runs only while nothing has matched, so the tiers stay in order even
        // though they sit outside the first fallback block.
        if (!rlt) {
            sql = "SELECT distinct * FROM MT_EQUIPMENTS  WHERE (EQUIP_NM=? or equip_nm=?) and FRANID=? AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') ORDER BY ABS(EQUIP_NB) DESC";
            args = new String[]{equipmentNm, equipmentAtlNm, "SYSTEM", getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
            try {
                SQLiteDatabase db = DBInitializer.getDbHelper()
                        .getWritableDatabase();
                cursor = db.rawQuery(sql, args);
                if (cursor.moveToNext()) {
                    rlt = true;
                }
            } catch (Throwable e) {
            }
            closeCursor(cursor);
        }
        if (!rlt) {
            sql = "SELECT distinct * FROM MT_EQUIPMENTS  WHERE (EQUIP_NM=? or equip_nm=?) and PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') ORDER BY ABS(EQUIP_NB) DESC";
            args = new String[]{equipmentNm, equipmentAtlNm, getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
            try {
                SQLiteDatabase db = DBInitializer.getDbHelper()
                        .getWritableDatabase();
                cursor = db.rawQuery(sql, args);
                if (cursor.moveToNext()) {
                    rlt = true;
                }
            } catch (Throwable e) {
            }
            closeCursor(cursor);
        }
        return rlt;
    }

    /**
     * Checks the same MT_EQUIPMENTS table as the air scrubber lookup.
     */
    public static boolean getAsTypeForAsset(String excpFrancId, String excpPriAcctCd, String equipmentNm, String equipmentAtlNm) {
        return getAirScubbersTypeForAsset(excpFrancId, excpPriAcctCd, equipmentNm, equipmentAtlNm);
    }

    public static boolean getOtherTypeForAsset(String excpFrancId, String excpPriAcctCd, String equipmentNm, String equipmentAtlNm) {
        return getOtherEquipmentsForAsset(false, excpFrancId, excpPriAcctCd, equipmentNm, equipmentAtlNm);
    }

    public static boolean getOtherEquipmentsForAsset(boolean listAll, String excpFrancId, String excpPriAcctCd, String equipmentNm, String equipmentAtlNm) {
        // Empty franchise or account values default to the supervisor's before the first tier
        // runs.
        excpFrancId = StringUtil.isEmpty(excpFrancId) ? SupervisorInfo.supervisor_franchise : excpFrancId;
        excpPriAcctCd = StringUtil.isEmpty(excpPriAcctCd) ? SupervisorInfo.supervisor_pri_acct_cd : excpPriAcctCd;
        equipmentAtlNm = StringUtil.isEmpty(equipmentAtlNm) ? equipmentNm : equipmentAtlNm;
        List<String> szExlDisct = new ArrayList<String>();
        List<String> szExlDisctTx = new ArrayList<String>();
        String[] columns = new String[]{"*"};
        String sql = "SELECT * FROM MT_OTHER_EQUIPMENT WHERE (equip_nm=? or equip_nm=?) and (FRANID=?) AND PRI_ACCT_CD=? AND (UPPER(ACTIVE)='TRUE' OR ACTIVE='1' OR ACTIVE IS NULL)";
        Cursor cursor = null;
        String[] args = new String[]{equipmentNm, equipmentAtlNm, excpFrancId, excpPriAcctCd};
        boolean rlt = false;
        // Any failure ends the whole search and returns false unless an earlier tier had already
        // matched.
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                rlt = true;
            } else {
                // fall back to the loss's franchise, then SYSTEM, then any franchise of the account
                closeCursor(cursor);
                // Each tier closes the previous cursor before reassigning the variable, so only
                // the last cursor is left for the closes at the end.
                Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
                args = new String[]{equipmentNm, equipmentAtlNm, loss.get_franid(), loss.get_pri_acct_cd()};
                try {
                    cursor = db.rawQuery(sql, args);
                    if (cursor.moveToNext()) {
                        rlt = true;
                    } else {
                        closeCursor(cursor);
                        args = new String[]{equipmentNm, equipmentAtlNm, "SYSTEM", getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
                        try {
                            cursor = db.rawQuery(sql, args);
                            if (cursor.moveToNext()) {
                                rlt = true;
                            } else {
                                closeCursor(cursor);
                                args = new String[]{equipmentNm, equipmentAtlNm, getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd()};
                                // The last tier drops the franchise filter and matches the loss's
                                // account under any franchise.
                                sql = "SELECT * FROM MT_OTHER_EQUIPMENT WHERE (equip_nm=? or equip_nm=?) and PRI_ACCT_CD=? AND (UPPER(ACTIVE)='TRUE' OR ACTIVE='1' OR ACTIVE IS NULL)";
                                cursor = db.rawQuery(sql, args);
                                if (cursor.moveToNext()) {
                                    rlt = true;
                                }
                            }
                        } catch (Throwable e) {
                        }
                        closeCursor(cursor);
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }
        closeCursor(cursor);
        return rlt;
    }
}
