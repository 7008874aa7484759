package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.Annotations;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import com.fenrotix.mitigation.beans.EquipmentItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.Rules;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static read helpers over the local database. Most methods swallow every Throwable and return a
 * default, so a failed query looks the same as an empty result. ACTIVE checks treat NULL as
 * active.
 */
public class GenericDAO extends BaseDAO {

    /**
     * Franchise rows are read first, and the SYSTEM rows are used only when the franchise query
     * returns no rows at all, so the two sets are never merged. With isForExact only the first row
     * of each equipment type name is kept, in cursor order. Any failure returns whatever was
     * collected before it.
     */
    public static ArrayList<MtOtherEquipments> getOtherEquipments(boolean isForExact) {
        ArrayList<String> typeNms = new ArrayList<String>();
        ArrayList<MtOtherEquipments> otherEqipLst = new ArrayList<MtOtherEquipments>();
        // ACTIVE matches 'true' in any case, '1', or NULL.
        String qry = "SELECT * FROM MT_OTHER_EQUIPMENT WHERE (FRANID=?) AND PRI_ACCT_CD=? AND (UPPER(ACTIVE)='TRUE' OR ACTIVE='1' OR ACTIVE IS NULL)";
        String qry1 = "SELECT * FROM MT_OTHER_EQUIPMENT WHERE (FRANID='SYSTEM') AND PRI_ACCT_CD=? AND (UPPER(ACTIVE)='TRUE' OR ACTIVE='1' OR ACTIVE IS NULL)";

        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        String parms[] = new String[]{loss.get_franid(),
                loss.get_pri_acct_cd()};
        String parms1[] = {loss.get_pri_acct_cd()};
        String parms2[] = new String[]{"*"};


        Cursor cr = null;

        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();

            cr = dbHelper.getWritableDatabase().rawQuery(qry, parms);
            if (cr.getCount() > 0) {
                while (cr.moveToNext()) {
                    MtOtherEquipments other = new MtOtherEquipments();
                    // Columns are read by position, so this depends on the table's column order.
                    other.set_equipId(cr.getString(0));
                    other.set_equipNm(cr.getString(1));
                    other.set_equipType(cr.getString(2));
                    other.set_equipTypeNm(cr.getString(3));
                    other.set_franId(cr.getString(4));
                    other.set_priAcctCd(cr.getString(5));
                    other.set_lBl(cr.getString(6));
                    other.set_color(cr.getString(7));
                    other.set_guidTx(cr.getString(8));
                    other.set_active(cr.getString(9));
                    if (isForExact) {
                        if (!typeNms.contains(other.get_equipTypeNm())) {
                            otherEqipLst.add(other);
                            typeNms.add(other.get_equipTypeNm());
                        }

                    } else {
                        otherEqipLst.add(other);
                    }
                }
            } else {
                // no franchise-specific rows, fall back to the SYSTEM ones
                if (cr != null)
                    closeCursor(cr);
                cr = dbHelper.getWritableDatabase().rawQuery(qry1, parms1);
                if (cr.getCount() > 0) {
                    while (cr.moveToNext()) {
                        MtOtherEquipments other = new MtOtherEquipments();
                        other.set_equipId(cr.getString(0));
                        other.set_equipNm(cr.getString(1));
                        other.set_equipType(cr.getString(2));
                        other.set_equipTypeNm(cr.getString(3));
                        other.set_franId(cr.getString(4));
                        other.set_priAcctCd(cr.getString(5));
                        other.set_lBl(cr.getString(6));
                        other.set_color(cr.getString(7));
                        other.set_guidTx(cr.getString(8));
                        other.set_active(cr.getString(9));
                        if (isForExact) {
                            if (!typeNms.contains(other.get_equipTypeNm())) {
                                otherEqipLst.add(other);
                                typeNms.add(other.get_equipTypeNm());
                            }

                        } else {
                            otherEqipLst.add(other);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        // The cursor is closed after the try, so this also runs when an exception was swallowed.
        // cr may still be null here.
        closeCursor(cr);
        return otherEqipLst;
    }

    public static String getRecordCreationDate(String guid) {
        String creation_date = "";
        String parms[] = {guid};
        String qry = "SELECT CREATION_DT FROM DYNAMIC_RECORD WHERE ID=?";
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cr = null;
        try {
            cr = dbHelper.getWritableDatabase().rawQuery(qry, parms);
            // Returns the first match, or an empty string when there is no row or the query fails.
            if (cr.moveToNext())
                creation_date = cr.getString(0);
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return creation_date;
    }

    public static DynamicFieldRecord getDyanmicRecordFieldsByCaption(
            String recordId, String fieldcaption) {
        String parms[] = {recordId};
        DynamicFieldRecord record = null;

        if (fieldcaption.contains("'"))
            fieldcaption = fieldcaption.replace("'", "''");

        // The caption is spliced into the SQL literal, so each single quote was doubled above to
        // keep it inside the string, e.g. O'Brien becomes O''Brien.
        String qry = "SELECT * FROM DYNAMIC_FIELDRECORD WHERE RECORDID=? AND FIELDCAPTION='"
                + fieldcaption + "'";
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cr = null;
        try {
            cr = dbHelper.getWritableDatabase().rawQuery(qry, parms);
            // Only the last matching row is returned, or null when none match. Each row also costs
            // a second query for its field type.
            while (cr.moveToNext()) {
                record = new DynamicFieldRecord();
                record.set_id(cr.getString(0));
                record.set_recId(cr.getString(1));
                record._fieldId = cr.getString(2);
                // The value goes through StringUtil.toString, unlike the other columns.
                record._fieldVal = StringUtil.toString(cr.getString(3));
                record.set_fieldCaption(cr.getString(4));
                record.setDataType(getDynamicFieldRecord(record._fieldId));
            }
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return record;
    }


    public static String getDynamicFieldRecord(String fld_id) {
        String parms[] = {fld_id};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cr = null;
        String fld_type = "";
        try {
            String qry = "SELECT FIELDTYPE FROM DYNAMIC_FIELDS WHERE ID=?";
            cr = dbHelper.getWritableDatabase().rawQuery(qry, parms);
            if (cr.moveToNext())
                fld_type = cr.getString(0);
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return fld_type;
    }


    public static DynamicFieldRecord getDyanmicRecordFields(String recordId,
                                                            String field_Id) {
        String parms[] = {recordId, field_Id};
        DynamicFieldRecord record = null;
        String qry = "SELECT * FROM DYNAMIC_FIELDRECORD WHERE RECORDID=? AND FIELDID=?";
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cr = null;
        try {
            cr = dbHelper.getWritableDatabase().rawQuery(qry, parms);
            // Only the last matching row is returned, or null when none match. Unlike the caption
            // lookup, no field type is set.
            while (cr.moveToNext()) {
                record = new DynamicFieldRecord();
                record.set_id(cr.getString(0));
                record.set_recId(cr.getString(1));
                record._fieldId = cr.getString(2);
                record._fieldVal = StringUtil.toString(cr.getString(3));
                record.set_fieldCaption(cr.getString(4));
            }
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return record;
    }

    public static ArrayList<DryLogDetail> getLogDetails(String cd, String cd_sts, int trip) {
        String qry = null;
        ArrayList<DryLogDetail> logDtls = new ArrayList<DryLogDetail>();
        String parms[] = null;
        Cursor cr = null;
        // A non-empty status restricts the rows to active ones on the given trip. Without it every
        // row under the parent is returned, whatever its ACTIVE value or trip.
        if (!StringUtil.isEmpty(cd_sts)) {
            parms = new String[]{cd, String.valueOf(trip)};
            qry = "SELECT " + toCSV(getDryLogFields()) + " FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=? " +
                    "AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND TRIP=?";
        } else {
            parms = new String[]{cd};
            qry = "SELECT " + toCSV(getDryLogFields()) + " FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?";
        }
        try {
            cr = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, parms);

            while (cr.moveToNext()) {
                DryLogDetail detail = new DryLogDetail();
                setDryLogPropeties(cr, detail);
                logDtls.add(detail);
            }
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return logDtls;
    }

    public static String getFieldCaption(String fld_id) {
        String parms[] = {fld_id};
        Cursor cr = null;
        String caption = "";
        try {
            // Inactive fields give an empty caption, the same as an unknown id.
            String qry = "SELECT CAPTION FROM DYNAMIC_FIELDS WHERE ID=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
            cr = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, parms);
            if (cr.moveToNext())
                caption = cr.getString(0);
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return caption;
    }


    public static int getLastIndexForOthers(String lossId) {
        Cursor cr = null;
        String qry = " SELECT count(name) FROM FLOOROBJECT FO,FloorObjectProperties FOP WHERE FOP.PARENTID=FO.UNIQUEID AND fo.PARENTID=? AND TYPE='Equipment' AND FOP.PROPERTYNAME='OtherType' " +
                "and (fo.ACTIVE='1' OR fo.ACTIVE='True' OR fo.ACTIVE='true' or fo.active is null)";
        String param[] = {lossId};
        int count = 0;
        try {
            cr = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, param);
            while (cr.moveToNext()) {
                count = cr.getInt(0);
            }

        } catch (Throwable e) {
        }
        closeCursor(cr);

        // The next free number is one past the count of active "Other" equipment on the loss. With
        // 3 such rows it returns 4, and with none, or on failure, it returns 1.
        return count + 1;
    }

    public static String getNameForOthers1(String lossId,
                                           String othertypName, String equipTypeCd) {

        String name = "O";
        return name;
    }

    public static boolean isDehuOrScrubber(String logguid) {
        Cursor cr = null;
        // Only logs with code D, S or C that are active or have NULL ACTIVE count.
        String qry = "SELECT LOG_CD FROM DRY_LOG WHERE GUID_TX=? and log_cd in('D','S','C') and (active='1' or active is null)";
        String param[] = {logguid};
        boolean found = false;
        try {
            cr = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, param);
            found = cr.moveToNext();
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return found;
    }

    public static boolean isAirMover(String equipGuid) {
        Cursor cr = null;
        // The equipment type is compared upper-cased, so any capitalisation of "airmover" matches.
        String qry = "SELECT NAME FROM FLOOROBJECT FO,FloorObjectProperties FOP WHERE FO.UNIQUEID=? and fop.parentid=fo.uniqueid and" +
                " fop.propertyname='EquipmentType' and upper(fop.propertyvalue)='AIRMOVER' and (fo.active='1' or fo.active is null)";
        String param[] = {equipGuid};
        boolean found = false;
        try {
            cr = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, param);
            found = cr.moveToNext();
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return found;
    }


    public static LossPictures getLossPicInfo(String parentId, String parentType, String picPath) {
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cr = null;
        LossPictures info = null;
        String param[] = {parentId, parentType, picPath};
        try {
            String qry = "SELECT IMG_LAT,IMG_LON,GUID_TX,PIC_PATH,ISDATESAVED,TIMESTAMP,CREATION_DT,CREATION_USER_ID FROM LOSSPIC WHERE PARENT_ID_TX=? " +
                    "and parent_type=? and pic_path=? ORDER BY CREATION_DT,LOWER(GUID_TX)";
            cr = dbHelper.getWritableDatabase().rawQuery(qry,param);
            if (cr.moveToNext()) {
                info = new LossPictures();
                info.set_lat(cr.getString(0));
                info.set_lon(cr.getString(1));
                info.set_guid(cr.getString(2));
                info.set_picPath(cr.getString(3));
                info.set_dateSaved(cr.getString(4));
                info.set_timeStamp(cr.getString(5));
                info.set_creationDt(cr.getString(6));
                info.set_creationUserId(cr.getString(7));

            }
        } catch (Throwable e) {
            // Errors are printed, and null is returned as for a missing picture.
            e.printStackTrace();
        } finally {
            closeCursor(cr);
        }
        return info;
    }



    /**
     * Maps a list entry's display text to its stored value. getDisplayText does the reverse
     * lookup. Both return an empty string when no row matches.
     */
    public static String getDisplayValue(String id, String displayText) {
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cr = null;
        String value = "";
        String param[] = {id, displayText};
        try {
            String qry = "SELECT DISPLAYVALUE FROM DYNAMIC_LISTFIELD WHERE PARENTID=? AND DISPLAYTEXT=?";
            cr = dbHelper.getWritableDatabase().rawQuery(qry, param);
            if (cr.moveToNext()) {
                value = cr.getString(0);
            }
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return value;
    }

    public static String getDisplayText(String id, String displayVlaue) {
        String text = "";
        String param[] = {id, displayVlaue};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cr = null;
        try {
            String qry = "SELECT DISPLAYTEXT FROM DYNAMIC_LISTFIELD WHERE PARENTID=? AND DISPLAYVALUE=?";
            cr = dbHelper.getWritableDatabase().rawQuery(qry, param);

            if (cr.moveToNext()) {
                text = cr.getString(0);
            }
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return text;
    }


    public static String getEquipmentName(String barcode) {
        String name = "";
        String qry = "SELECT LGR_NM FROM EquipmentMaster WHERE BARCODE=?";
        String param[] = {barcode};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cr = null;
        try {
            cr = dbHelper.getWritableDatabase().rawQuery(qry, param);
            if (cr.moveToNext()) {
                name = cr.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cr);
        }
        // Spaces are encoded for use in a URL, e.g. "Air Mover 2" becomes "Air%20Mover%202". The
        // result is empty when no row matches or the query fails.
        return name.replaceAll(" ", "%20");
    }

    public static boolean isEquipmentExist(String barcode, String type) {
        Cursor cr = null;
        String qry = "SELECT GUID_TX,BARCODE,LGR_NM FROM EquipmentMaster WHERE BARCODE=? AND ENTITY_CATEGORY_CODE=? AND FRANID=? AND (ACTIVE='TRUE' OR ACTIVE='true' or active='True' " +
                "or active='1' or active is null)";
        // The franchise comes from the static supervisor field, not from the current loss.
        String param[] = {barcode, type, SupervisorInfo.supervisor_franchise};
        boolean found = false;
        try {
            cr = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, param);
            found = cr.moveToNext();
        } catch (Throwable e) {
        }
        closeCursor(cr);

        return found;
    }

    public static ArrayList<EquipmentItems> getEquip_Items(String equip_Id, String fran_id, String pri_acct_cd) {
        Cursor cr = null;
        // DISTINCT drops rows that are identical in every column. Columns 10 and 11 are not read
        // below.
        String qry = "SELECT distinct * FROM EQUIP_ITEMS WHERE EQUIP_ID=? AND FRANID=? AND PRI_ACCT_CD=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String param[] = {equip_Id, fran_id, pri_acct_cd};
        ArrayList<EquipmentItems> items = new ArrayList<EquipmentItems>();
        try {
            cr = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, param);
            while (cr.moveToNext()) {
                EquipmentItems item = new EquipmentItems();
                item.setEquipId(cr.getString(0));
                item.setCatCd(cr.getString(1));
                item.setItemCd(cr.getString(2));
                item.setActCd(cr.getString(3));
                item.setItemNote(cr.getString(4));
                item.setVenCode(cr.getString(5));
                item.setFranId(cr.getString(6));
                item.setPriAcctcd(cr.getString(7));
                item.setGuId(cr.getString(8));
                item.setTypeCd(cr.getString(9));
                item.setAttVal(cr.getString(12));
                items.add(item);
            }
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return items;
    }

    public static void alterTable(String tName, String cName, String cType) {
        DBHelper helper = DBInitializer.getDbHelper();

        try {
            // A failing ALTER, such as adding a column that already exists, is printed and not
            // rethrown.
            String qry = "ALTER TABLE " + tName + " ADD " + cName + " " + cType;
            helper.performFun1(qry);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getWallName(String unqId) {
        String name = "";
        String qry = "SELECT NAME FROM FLOOROBJECT WHERE UNIQUEID=? AND (ACTIVE='TRUE' OR ACTIVE='true' or active='True' or active='1' or active is null)";
        String param[] = {unqId};
        Cursor cr = null;
        try {
            cr = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, param);
            // If several rows match, the last one read wins.
            while (cr.moveToNext()) {
                name = cr.getString(0);
            }
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return name;
    }


    // Returns true when no stroke row is stored for the project and level.
    public static boolean isStrokeExists(String projId, String levelId) {
        DBHelper helper = DBInitializer.getDbHelper();

        Cursor cr = null;
        boolean found = false;
        try {
            String whereClause = "PROJECT_ID_TX=? and LEVEL_ID_TX=?";

            String[] whereArgs = new String[]{projId, levelId};

            String qry = "select PROJECT_ID_TX from Strokes WHERE " + whereClause;
            cr = helper.getWritableDatabase().rawQuery(qry, whereArgs);
            found = cr.moveToNext();

        } catch (Throwable e) {
            e.printStackTrace();
            // A failed query also returns false, the same answer as when a stroke row exists. The
            // finally block still closes the cursor before this return.
            return false;
        } finally {
            closeCursor(cr);
        }
        return !found;
    }

    public static String getStrokeXml(String projId, String levelId) {
        String xmlObj = "";
        DBHelper helper = DBInitializer.getDbHelper();
        Cursor cr = null;
        try {
            String whereClause = "PROJECT_ID_TX=? AND LEVEL_ID_TX=?";

            String[] whereArgs = new String[]{projId, levelId};

            String qry = "SELECT DATA_XML FROM Strokes "
                    + " WHERE " + whereClause;
            cr = helper.getWritableDatabase().rawQuery(qry, whereArgs);

            if (cr.moveToNext()) {
                xmlObj = cr.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cr);
        }
        return xmlObj;
    }


    public static float[] getMaxXAndY(String projId, String levelId) {
        return getMaxXAndYForDrawing(projId, levelId);
    }

    private static float[] getMaxXAndYForDrawing(String projId, String levelId) {
        // This stays {0, 0} only when reading or parsing the stroke XML throws.
        float result[] = {0, 0};

        try {
            String xml = getStrokeXml(projId, levelId);

            ParsingUtil util = new ParsingUtil();
            result = util.getScreenXandY(xml);

        } catch (Throwable e) {
        }
        return result;
    }

    public static ArrayList<Annotations> getAnnotatonText(String projId, String levelId) {
        // The order here fixes the cursor indexes below: X at 0, Y at 1, text at 2.
        String[] cols = new String[]{"AnnotationPointX", "AnnotationPointY", "AnnotationText"};
        ArrayList<Annotations> annotationsList = new ArrayList<Annotations>();

        Cursor cr = null;
        try {
            String whereClause = "ProjectId=? AND LevelId=?";

            String[] whereArgs = new String[]{projId, levelId};

            String qry = "SELECT " + toCSV(cols) + " FROM Annotations "
                    + " WHERE " + whereClause;
            cr = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, whereArgs);

            Annotations ann = null;
            while (cr.moveToNext()) {
                ann = new Annotations();
                // The point coordinates are read as ints.
                ann.set_annotationPointX(cr.getInt(0));
                ann.set_annotationPointY(cr.getInt(1));
                ann.set_annotationText(cr.getString(2));
                annotationsList.add(ann);
            }

        } catch (Throwable e) {

        }
        closeCursor(cr);
        return annotationsList;
    }

    public static ArrayList<Rules> getMoldRules(Activity context) {
        ArrayList<Rules> moldrules = new ArrayList<Rules>();
        String qry = Utils.getMoldQrySql(context);

        String param[] = null;

        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        // These values are bound, in this order, to the two placeholders of the query from
        // getMoldQrySql.
        param = new String[]{StringUtil.toString(loss.get_lossInsuranceNm()), StringUtil.toString(loss.get_franid())};
        String message = "";
        String form_cd = "";
        String type = "";
        String typeCd = "";
        int orderNo = 0;
        Cursor cr = null;
        try {
            cr = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, param);
            getLoss(Utils.getKeyValue("LOSSID"), "1");

            // Rows are added in the order the query returns them. The order number is copied onto
            // each rule but not used for sorting here.
            while (cr.moveToNext()) {
                form_cd = cr.getString(0);
                message = cr.getString(1);
                type = cr.getString(2);
                typeCd = cr.getString(3);
                orderNo = cr.getInt(4);
                Rules rule = new Rules();
                rule.set_textCode(form_cd);
                rule.set_formCode(form_cd);
                rule.set_type(type);
                rule.set_typeCode(typeCd);
                rule.set_textMessage(message);
                rule.set_orderNo(orderNo);
                moldrules.add(rule);
            }
        } catch (Throwable e) {
        }
        closeCursor(cr);
        return moldrules;
    }
}
