package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.ActionItemStatus;
import com.fenrotix.mitigation.beans.ActionItems;
import com.fenrotix.mitigation.beans.EquipmentInfo;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static SQLite lookups used by the mitigation screens and the export and upload paths. Failures
 * are swallowed: each method closes its cursor and returns whatever it has built so far, or null
 * or a default.
 */
public class GenericDAO extends BaseDAO {

    /**
     * With flag set, only items whose IS_DEVICE value is "1" or "TRUE" (any case) are kept. With
     * flag1 set, items of every status are kept; otherwise status "I" items are dropped. Any error
     * ends the scan and returns the items read so far.
     */
    public static ArrayList<ActionItems> getActionItemsForGlobal(
            Activity act, boolean flag, boolean flag1) {
        ArrayList<ActionItems> actionItems = new ArrayList<ActionItems>();
        ActionItems item;
        Cursor c1 = null;
        // Bind order must match the placeholders in the query from Utils: the "GLOBAL" marker
        // first, then the supervisor account code.
        String param[] = new String[]{"GLOBAL",
                SupervisorInfo.supervisor_pri_acct_cd};
        try {
            String s = Utils.getActionStatusRetrieveQrySql1(act);
            SQLiteDatabase sdb = DBInitializer.getDbHelper().getWritableDatabase();
            c1 = sdb.rawQuery(s, param);

            // Column positions follow the query from Utils. Column 3 is not read, so reordering
            // that query's columns breaks every setter below.
            while (c1.moveToNext()) {
                item = new ActionItems();
                item.setParentId(c1.getString(0));
                item.setGuid(c1.getString(1));
                item.setStatus(c1.getString(2));
                item.setCreatedOn(c1.getString(4));
                item.setActName(c1.getString(5));
                item.setCreatedBy(c1.getString(6));
                String flag2 = c1.getString(7);
                item.setDueDate(StringUtil.toString(c1.getString(11)));
                final String isDevice = flag2;
                item.setIsDevice(isDevice);
                // Runs a separate lookup for each row, so the cost grows with the number of action
                // items.
                String note = getNoteRequired(item.getParentId());
                item.setNoteRequired(note);
                if (flag) {
                    if ("1".equalsIgnoreCase(isDevice)) {
                        if (flag1)
                            actionItems.add(item);
                        else if (!"I".equalsIgnoreCase(item.getStatus()))
                            actionItems.add(item);
                    } else if ("TRUE".equalsIgnoreCase(isDevice)) {
                        if (flag1)
                            actionItems.add(item);
                        else if (!"I".equalsIgnoreCase(item.getStatus()))
                            actionItems.add(item);
                    }
                } else if (flag1)
                    actionItems.add(item);
                else if (!"I".equalsIgnoreCase(item.getStatus()))
                    actionItems.add(item);
            }
        } catch (Throwable _ex) {
        }
        closeCursor(c1);
        return actionItems;
    }

    public static ArrayList<ActionItems> getActionItemForExport(String projId) {
        SQLiteDatabase sqldb = null;
        Cursor c1 = null;
        ArrayList<ActionItems> actionItems = new ArrayList<ActionItems>();
        ActionItems item;
        String para[] = {projId};
        try {
            sqldb = DBInitializer.getDbHelper().getWritableDatabase();
            // Rows with a null or empty PROJECT_ID are exported alongside the project's own items.
            String sql = "SELECT GUID_TX,ACT_NM,ACT_DESC,PROJECT_ID,CREATED_BY,CREATION_USER_ID,CREATION_DT,ASSIGN_ID,ASSIGN_NM,IS_DEVICE,IS_PRIVATE,ACTIVE,PROJECT_TYPE,PRI_ACCT_CD,DUE_DT FROM ACTION_ITEM WHERE (PROJECT_ID=? OR PROJECT_ID IS NULL OR LENGTH(PROJECT_ID)=0)";
            c1 = sqldb.rawQuery(sql, para);
            while (c1.moveToNext()) {
                item = new ActionItems();
                item.setGuid(c1.getString(0));
                item.setActName(c1.getString(1));
                item.setActDesc(c1.getString(2));
                item.setParentId(c1.getString(3));
                item.setCreatedBy(c1.getString(4));
                item.setCreationUid(c1.getString(5));
                item.setCreatedOn(c1.getString(6));
                item.setAssignId(c1.getString(7));
                item.setAssignName(c1.getString(8));
                item.setIsDevice(c1.getString(9));
                item.setIsPrivate(c1.getString(10));
                item.setActive(c1.getString(11));
                item.setProjectType(StringUtil.toString(c1.getString(12)));
                item.setPriAcctCd(StringUtil.toString(c1.getString(13)));
                item.setDueDate(StringUtil.toString(c1.getString(14)));
                actionItems.add(item);
            }
        } catch (Throwable t) {
            // The stack trace is printed and the method falls through, so a failing query still
            // returns the rows read before the error. The rethrow only runs if printing the trace
            // itself throws.
            try {
                t.printStackTrace();
            } catch (Throwable t1) {
                closeCursor(c1);
                throw t1;
            }
        }
        closeCursor(c1);
        return actionItems;
    }

    public static ArrayList<ActionItemStatus> getActionItemStatusForExport(String projId) {
        SQLiteDatabase sqldb = null;
        Cursor c1 = null;
        ArrayList<ActionItemStatus> actionItems = new ArrayList<ActionItemStatus>();
        ActionItemStatus item;
        String para[] = {projId};
        try {
            sqldb = DBInitializer.getDbHelper().getWritableDatabase();
            // Unlike the item query, there is no IS NULL test here. LENGTH(NULL) is NULL, so
            // statuses with a null PROJECT_ID are not exported.
            String sql = "SELECT GUID_TX,STATUS_CD,PROJECT_ID,PARENT_ID,CREATION_USER_ID,CREATION_DT,ACTIVE,PROJECT_TYPE FROM ACTION_ITEM_STATUS WHERE (PROJECT_ID=? OR LENGTH(PROJECT_ID)=0)";
            c1 = sqldb.rawQuery(sql, para);
            while (c1.moveToNext()) {
                item = new ActionItemStatus();
                item.setGuidTx(c1.getString(0));
                item.setStatusCd(c1.getString(1));
                item.setProjectId(c1.getString(2));
                item.setParentId(c1.getString(3));
                item.setCreationUid(c1.getString(4));
                item.setCreationDt(c1.getString(5));
                item.setActive(c1.getString(6));
                item.setProjectType(StringUtil.toString(c1.getString(7)));
                actionItems.add(item);
            }
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } catch (Throwable t1) {
                closeCursor(c1);
                throw t1;
            }
        }
        closeCursor(c1);
        return actionItems;
    }

    /**
     * Returns an empty FloorObjectProperties when a matching row exists, or null when none exists
     * or the query fails. The name is matched case-insensitively by upper-casing both sides.
     */
    public static FloorObjectProperties getProperty(String parentId,
                                                    String propertyName) {
        FloorObjectProperties property = null;
        SQLiteDatabase sqldb = null;
        Cursor c1 = null;
        String params[] = {parentId,
                StringUtil.toString(propertyName).toUpperCase()};
        try {
            sqldb = DBInitializer.getDbHelper().getWritableDatabase();
            String sql = "select * from FloorObjectProperties where parentid=? and UPPER(propertyname)=?";
            c1 = sqldb.rawQuery(sql, params);

            // Only the existence of the property is reported; its values are not read.
            if (c1.moveToNext()) {
                property = new FloorObjectProperties();
            }
        } catch (Throwable t) {
        }
        closeCursor(c1);
        return property;
    }

    public static ArrayList<LossPictures> getLossPicsForBgUpload(
            String lossId) {
        final String query = "SELECT * FROM LOSSPIC WHERE LOSS_GUID=? AND CLOUD_UPLOAD_STATUS =0 ";
        return getLossPicsInfoForBg(query, lossId);
    }


    public static ArrayList<LossPictures> getLossPicsForBgUploadNoS3(String lossId) {
        final String query = "SELECT * FROM LOSSPIC WHERE LOSS_GUID=? AND ISUPLOADED='0' ";
        return getLossPicsInfoForBg(query, lossId);
    }


    /**
     * The query must select from LOSSPIC with a single LOSS_GUID placeholder. Columns are read by
     * position and 7 and 12 are skipped, so both callers must use SELECT * on the same table. The
     * list is created before the query, so an error yields an empty or partial list, not null.
     */
    public static ArrayList<LossPictures> getLossPicsInfoForBg(String q,
                                                               String lossId) {
        Cursor cNw = null;
        LossPictures pictures = null;
        ArrayList<LossPictures> pics = null;
        final String[] param = new String[]{lossId};
        String ts = "1";
        Loss loss = null;
        try {
            pics = new ArrayList<LossPictures>();
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cNw = db.rawQuery(q, param);
            cNw.getCount();
            while (cNw.moveToNext()) {
                pictures = new LossPictures();
                pictures.set_parentId(cNw.getString(0));
                pictures.set_parentType(cNw.getString(1));
                pictures.set_guid(cNw.getString(2));
                pictures.set_timeStamp(StringUtil.toString(cNw.getString(3)));
                // A missing timestamp falls back to the current time in epoch milliseconds, e.g.
                // "1700000000000".
                if (StringUtil.isEmpty(pictures.get_timeStamp())) {
                    pictures.set_timeStamp(StringUtil.toString(Calendar
                            .getInstance().getTimeInMillis()));
                }
                pictures.set_picPath(cNw.getString(4));
                pictures.set_lossGuid(cNw.getString(5));
                pictures.set_isUploaded(cNw.getString(6));
                pictures.set_active(cNw.getString(8));
                pictures.set_lat(StringUtil.toString(cNw.getString(9)));
                // Missing coordinates become "0" so the upload always carries numeric text.
                if (StringUtil.isEmpty(pictures.get_lat()))
                    pictures.set_lat("0");
                pictures.set_lon(StringUtil.toString(cNw.getString(10)));
                if (StringUtil.isEmpty(pictures.get_lon()))
                    pictures.set_lon("0");
                pictures.set_notes(StringUtil.toString(cNw.getString(11)));
                pictures.set_tag(StringUtil.toString(cNw.getString(13)));
                File file = new File(StringUtil.toString(pictures.get_picPath()));
                loss = getLoss(pictures.get_lossGuid(), ts);

                // Keep only pictures whose file is still on disk and whose loss is found.
                if (file.exists() && loss != null) {
                    pics.add(pictures);
                }
            }
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } catch (Throwable t1) {
                closeCursor(cNw);
                throw t1;
            }
        }
        closeCursor(cNw);
        return pics;
    }


    /**
     * The current loss is looked up before the try. A null loss, or a null dehuName, throws to the
     * caller instead of returning null.
     */
    public static LgrHumidity getDehusAndDesiccants(final String dehuName) {
        LgrHumidity humidity = null;
        SQLiteDatabase sqldb = null;
        Cursor c1 = null;
        Loss lObj = getLoss(
                Utils.getKeyValue("LOSSID"), "1");
        String params[] = {dehuName.trim(), lObj.get_franid(),
                lObj.get_pri_acct_cd()};
        try {
            sqldb = DBInitializer.getDbHelper().getWritableDatabase();
            // The stored name is trimmed and upper-cased, while the argument is trimmed in Java
            // and upper-cased in SQL. So " dehu 1 " matches "DEHU 1". A null ACTIVE counts as
            // active. Only the first match is read.
            String sql = "SELECT * FROM   lgr_humidity WHERE  Trim(Upper(lgr_nm)) = Upper(?) AND franid = ? AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ";
            c1 = sqldb.rawQuery(sql, params);
            if (c1.moveToNext()) {
                humidity = new LgrHumidity();
                humidity.set_lgr_hum_id_nb(c1.getString(0));
                humidity.set_lgr_nm(c1.getString(1));
                humidity.set_ahm_nb(c1.getString(2));
                humidity.set_franId(c1.getString(3));
                humidity.set_priAcctCd(c1.getString(4));
                humidity.set_active(c1.getString(5));
                humidity.set_temp1(c1.getString(6));
                humidity.set_temp2(c1.getString(7));
                humidity.set_lgr_guIdTx(c1.getString(8));

            }
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } finally {
                closeCursor(c1);
            }
            return humidity;
        }
        closeCursor(c1);
        return humidity;
    }

    /**
     * Same preconditions as getDehusAndDesiccants: a missing loss or a null name throws before the
     * query runs.
     */
    public static MtEquipments getAirScubber(
            final String dehuName) {
        MtEquipments equip = null;
        SQLiteDatabase sqldb = null;
        Cursor c1 = null;
        Loss lObj = getLoss(
                Utils.getKeyValue("LOSSID"), "1");
        String params[] = {dehuName.trim(), lObj.get_franid(),
                lObj.get_pri_acct_cd()};
        try {
            sqldb = DBInitializer.getDbHelper().getWritableDatabase();
            String sql = "SELECT * FROM   mt_equipments WHERE  Trim(Upper(equip_nm)) = Upper(?) AND franid = ? AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ";
            c1 = sqldb.rawQuery(sql, params);
            // The last matching row wins.
            while (c1.moveToNext()) {
                equip = new MtEquipments();
                equip.set_equipId(c1.getString(0));
                equip.set_equipNm(c1.getString(1));
                equip.set_equipType(c1.getString(2));
                equip.set_equipNb(c1.getString(3));
                equip.set_guidTx(c1.getString(4));
                equip.set_franId(c1.getString(5));
                equip.set_priAcctCd(c1.getString(6));
                equip.set_active(c1.getString(7));
                equip.set_temp1(c1.getString(8));
                equip.set_temp2(c1.getString(9));
                equip.set_crUserId(c1.getString(10));
                equip.set_crDate(c1.getString(11));
                equip.set_upUserId(c1.getString(12));
                equip.set_upDate(c1.getString(13));
            }
        } catch (Throwable t) {
        }
        closeCursor(c1);
        return equip;
    }

    public static boolean getDehuTypeForAsset(final String dehuName, final String franId, final String priAcctCd, String lgrNm) {
        return getDehusForAssetLgrListDisplay(dehuName, franId, priAcctCd, lgrNm);
    }

    public static boolean getDesiccantTypeForAsset(final String dehuName, final String franId, final String priAcctCd, String lgrNm) {
        return getDehusForDesiccantListDisplayForAsset(dehuName, franId, priAcctCd, lgrNm);
    }


    /**
     * Returns the count of active "Unknown" equipment under the parent plus one. With 3 such items
     * it returns 4, and with none, or on any error, it returns 1.
     */
    public static int getLastIndexForUnknown(String parentId) {
        SQLiteDatabase sqldb = null;
        Cursor c1 = null;
        int res = 0;
        final String[] params = {parentId};
        try {
            sqldb = DBInitializer.getDbHelper().getWritableDatabase();
            // ACTIVE is compared to literal spellings, so values such as "TRUE" are not counted
            // here.
            final String query = " SELECT count(name) FROM FLOOROBJECT FO,FloorObjectProperties FOP WHERE FOP.PARENTID=FO.UNIQUEID AND fo.PARENTID=? AND TYPE='Equipment' AND FOP.PROPERTYNAME='EquipmentType' and upper(fop.propertyvalue)='UNKNOWN' and (fo.ACTIVE='1' OR fo.ACTIVE='True' OR fo.ACTIVE='true' or fo.active is null)";

            c1 = sqldb.rawQuery(query, params);
            if (c1.moveToNext()) {
                res = c1.getInt(0);
            }
        } catch (Throwable t) {
        }
        closeCursor(c1);
        return ++res;
    }

    /**
     * Returns the category code of the first active equipment matching the barcode for the current
     * loss's franchise and account. Returns null when nothing matches.
     */
    public static String getEntityCategoryCode(final String barCode) {
        SQLiteDatabase sqldb = null;
        Cursor c1 = null;
        String entityCatCd = null;
        Loss lObj = getLoss(
                Utils.getKeyValue("LOSSID"), "1");
        final String param[] = {barCode, lObj.get_franid(), lObj.get_pri_acct_cd()};
        try {
            sqldb = DBInitializer.getDbHelper().getWritableDatabase();
            final String benumsquery = "SELECT ENTITY_CATEGORY_CODE FROM EQUIPMENTMASTER  WHERE BARCODE=? AND FRANID=? AND PRI_ACCT_CD=?  AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";


            c1 = sqldb.rawQuery(benumsquery, param);
            if (c1.moveToNext()) {
                entityCatCd = c1.getString(0);
            }

        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } catch (Throwable t1) {
                closeCursor(c1);
                throw t1;
            }
        }
        closeCursor(c1);
        return entityCatCd;
    }


    /**
     * sCat is trimmed before the try, so a null sCat throws. An empty or blank sCat disables the
     * category filter. Returns null, not an empty list, when the query fails.
     */
    public static ArrayList<EquipmentInfo> getAllEquipmentsUnderLevel(String lvlGuId, String sCat) {
        final boolean hasCat = !sCat.trim().equals("");
        // The bind array must match the placeholders: the level GUID always, plus the upper-cased
        // category only when the outer WHERE is appended.
        final String[] params = hasCat
                ? new String[]{lvlGuId, sCat.trim().toUpperCase()}
                : new String[]{lvlGuId};
        final ArrayList<EquipmentInfo> equips = new ArrayList<EquipmentInfo>();

        Cursor c = null;
        // Each Replace(group_concat(CASE ... ELSE '' END), ',', '') pulls one property out of the
        // grouped rows. Non-matching rows add empty strings, so ",Dehumidifier," collapses to
        // "Dehumidifier". Any commas inside the value itself are removed as well.
        String query =
                "Select T.*, CASE WHEN UPPER(T.PNAME) = 'AIRMOVER' THEN 'A' " +
                        "ELSE CASE WHEN UPPER(T.PNAME) = 'DEHUMIDIFIER' THEN 'D' " +
                        "ELSE CASE WHEN UPPER(T.PNAME) = 'RESCUEMAT' THEN 'R' " +
                        "ELSE CASE WHEN UPPER(T.PNAME) = 'AIRSCRUBBER' THEN 'S' " +
                        "ELSE CASE WHEN UPPER(T.PNAME) = 'DESICCANT' THEN 'C' " +
                        "ELSE CASE WHEN UPPER(T.PNAME) = 'HYGROMETERS' THEN 'S' " +
                        "ELSE CASE WHEN UPPER(T.PNAME) = 'UNKNOWN' THEN 'U' " +
                        "ELSE 'O' END END END END END END END " +
                        "AS LOG_CD From (" +
                        "Select Distinct group_concat(FP.PropertyName) AS PRNM, " +
                        "group_concat(CASE WHEN FP.PropertyValue THEN Replace(FP.PropertyValue, ',', '#') ELSE FP.PropertyValue END) AS PRVL," +
                        "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='EQUIPMENTTYPE' THEN FP.PropertyValue ELSE '' END),',','') AS PNAME, " +
                        " Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='LABEL' THEN FP.PropertyValue ELSE '' END),',','') AS LEBEL," +
                        "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='BARCODE' THEN FP.PropertyValue ELSE '' END),',','') AS BARCODE, " +
                        "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='STARTEDAT' THEN FP.PropertyValue ELSE '' END),',','') AS START," +
                        "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='STOPPEDAT' THEN FP.PropertyValue ELSE '' END),',','') AS STOP, " +
                        "FO.NAME as name," +
                        "FO.FLOORID," +
                        "FO.DESCRIPTION as LOG_NOTE, " +
                        "FO.UniqueId as GUID_TX, " +
                        "CASE WHEN (DG.LOG_CD  = 'D' Or DG.LOG_CD = 'S' OR LOG_CD='C') And IfNull(Dehus.NAME, '') <> '' THEN Dehus.NAME " +
                        "ELSE Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='AIRMOVERTYPE' THEN FP.PropertyValue ELSE CASE WHEN UPPER(FP.PropertyName) ='OTHERTYPE' THEN FP.PropertyValue ELSE '' END END),',','') END AS TYPE," +
                        "CASE WHEN Length( DG.LOG_NOTE ) > 0 THEN DG.LOG_NOTE ELSE '' END AS DESC," +
                        "[Replace](Group_concat(CASE WHEN Upper(FP.propertyname) = 'SUBTYPE' THEN FP.propertyvalue ELSE '' END), ',', '') AS SUBTYPE " +
                        "From FloorObject FO " +
                        "Inner Join FloorObjectProperties  FP On FO.UniqueId = FP.ParentId " +
                        "Inner Join DRY_LEVEL DL On DL.Guid_Tx = FO.ParentId " +
                        "Inner Join Loss L On L.GUID_TX = DL.Parent_Id_TX " +
                        "LEFT  JOIN DRY_LOG AS DG ON FO.UNIQUEID = DG.GUID_TX  " +
                        " LEFT JOIN DEHUS ON DG.GUID_TX= DEHUS.PARENT_ID_TX  AND (IFNULL(DEHUS.ACTIVE , '1') = '1' )" +
                        "Where FO. [Type] = 'Equipment' AND DL.GUID_TX = ? AND (IFNULL(FO.ACTIVE , '1') = '1' ) " +
                        "GROUP BY FP.ParentId Order by DG.LOG_CD ASC, FO.Name, FP.PropertyName = 'EquipmentType' ) AS T ";
        // abs(substr(name,2)) sorts names numerically after their first character, so "A2" comes
        // before "A10". The category filter compares against the upper-cased PNAME, which matches
        // the upper-cased parameter.
        query = query + (hasCat ? " Where upper(T.PNAME) = ? " : "") + "Order by LOG_CD,abs(substr(name,2))";
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            c = db.rawQuery(query, params);
            // Indices follow T.* then LOG_CD: 2 PNAME, 3 LEBEL, 4 BARCODE, 5 START, 6 STOP, 7
            // name, 10 GUID_TX, 11 TYPE, 13 SUBTYPE, 14 LOG_CD. Adding a column inside T shifts
            // LOG_CD and every index after the new column.
            while (c.moveToNext()) {
                EquipmentInfo info = new EquipmentInfo();

                info._guId = c.getString(10);
                info._equipNm = c.getString(7);
                // TYPE holds the dehumidifier name or the airmover or other type. SUBTYPE is used
                // only when TYPE is empty.
                if (!StringUtil.isEmpty(c.getString(11))) {
                    info._equipSubType = c.getString(11);
                } else {
                    info._equipSubType = c.getString(13);
                }
                info._strtDt = c.getString(5);
                info._stopDt = c.getString(6);
                info._label = c.getString(3);
                info.setBarcode(c.getString(4));
                info._equipmentCode = c.getString(14);
                info._equpmentType = c.getString(2);

                equips.add(info);
            }

        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } finally {
                closeCursor(c);
            }
            return null;
        }
        closeCursor(c);

        return equips;
    }


}
