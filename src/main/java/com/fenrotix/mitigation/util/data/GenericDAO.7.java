package com.fenrotix.mitigation.util.data;
import android.content.ContentValues;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.DryMoistureContent;
import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;

public class GenericDAO extends BaseDAO {

    public static FloorObjectProperties getFloorObjectProperty(String parentId, String propertyName) {
        // The name is upper-cased to match UPPER(PROPERTYNAME), so the lookup ignores case. A NULL
        // ACTIVE counts as active.
        String[] whereArgs = {parentId, StringUtil.toString(propertyName).toUpperCase()};
        String query = "SELECT PROPERTYVALUE FROM FloorObjectProperties WHERE PARENTID=? AND UPPER(PROPERTYNAME)=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
        Cursor cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
        FloorObjectProperties fop = null;
        try {
            // Only the first matching row is used. Returns null when nothing matches or the query
            // throws.
            if (cursor.moveToNext()) {
                fop = new FloorObjectProperties();
                fop.set_propertyValue(cursor.getString(0));
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return fop;
    }

    public static FloorObjectProperties getFloorObjectPropertyForFp(String parentId, String propertyName) {
        // never null: an empty object is returned when no row matches
        FloorObjectProperties fop = new FloorObjectProperties();
        String[] whereArgs = {parentId, StringUtil.toString(propertyName).toUpperCase()};
        String query = "SELECT PROPERTYVALUE FROM FloorObjectProperties WHERE PARENTID=? AND UPPER(PROPERTYNAME)=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
        Cursor cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
        try {
            if (cursor.moveToNext()) {
                fop = new FloorObjectProperties();
                fop.set_propertyValue(cursor.getString(0));
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return fop;
    }

    public static ArrayList<FloorObjectProperties> getFloorObjectProperties1(String parentId) {
        ArrayList<FloorObjectProperties> list = new ArrayList<FloorObjectProperties>();
        String[] whereArgs = {parentId};
        String[] columns = {"*"};
        String query = "SELECT * FROM FloorObjectProperties WHERE PARENTID=?";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            while (cursor.moveToNext()) {
                FloorObjectProperties fop = new FloorObjectProperties();
                // Columns are read by position from SELECT *, so this relies on the table's column
                // order: parent, floor, name, value, active, creation user and date, update user
                // and date.
                fop.set_parentId(cursor.getString(0));
                fop.set_floorId(cursor.getString(1));
                fop.set_propertyName(cursor.getString(2));
                fop.set_propertyValue(cursor.getString(3));
                fop.set_active(cursor.getString(4));
                fop.set_creationUserId(cursor.getString(5));
                fop.set_creationDt(cursor.getString(6));
                fop.set_updateUserId(cursor.getString(7));
                fop.set_updateDt(cursor.getString(8));
                // doors do not carry a height property
                if ("HEIGHT".equalsIgnoreCase(fop.get_propertyName())) {
                    // A HEIGHT row is dropped only when the parent floor object's type is DOOR,
                    // ignoring case. The parent is looked up once for each HEIGHT row.
                    if (!"DOOR".equalsIgnoreCase(getFloorObject(parentId).get_type())) {
                        list.add(fop);
                    }
                    continue;
                }
                list.add(fop);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * No ACTIVE filter is applied, so inactive properties are returned as well. Errors are logged
     * and yield the rows read so far.
     */
    public static ArrayList<FloorObjectProperties> getFloorObjectProperties(String parentId) {
        ArrayList<FloorObjectProperties> list = new ArrayList<FloorObjectProperties>();
        String[] whereArgs = {parentId};
        String[] columns = {"*"};
        String query = "SELECT * FROM FloorObjectProperties WHERE PARENTID=?";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            while (cursor.moveToNext()) {
                FloorObjectProperties fop = new FloorObjectProperties();
                fop.set_parentId(cursor.getString(0));
                fop.set_floorId(cursor.getString(1));
                fop.set_propertyName(cursor.getString(2));
                fop.set_propertyValue(cursor.getString(3));
                fop.set_active(cursor.getString(4));
                fop.set_creationUserId(cursor.getString(5));
                fop.set_creationDt(cursor.getString(6));
                fop.set_updateUserId(cursor.getString(7));
                fop.set_updateDt(cursor.getString(8));
                list.add(fop);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    static String moistureContentQuery() {
        getLoss(Utils.getKeyValue("LOSSID"), "1");
        // The inner subquery ranks each moisture reading within its content: SlNo is 1 plus the
        // count of later readings for the same ContentId under the same loss, so only the latest
        // reading has SlNo = 1. For example, three readings give ranks 3, 2 and 1, and the newest
        // is joined. IfNull then falls back to DMC.EMC_VAL_DC when a content has no reading. A row
        // counts as active when ACTIVE is NULL, '1' or 'TRUE' in any case. Slashes in Timestamp
        // become dashes so datetime() can compare them. The three placeholders are, in order, the
        // loss guid, FranId and PRI_ACCT_CD.
        final String query = "SELECT DMC.CONTENT_ID_NB,DMC.MAT_NM,IfNull(X.EMC,DMC.EMC_VAL_DC) EMC_VAL_DC,DMC.MAT_UNIT FROM DRY_MOISTURE_CONTENT DMC LEFT JOIN ( "
                + "Select (Select Count(*) + 1 From Dry_Level DLT Inner Join Dry_Area DAT On DLT.Guid_tx = DAT.Parent_Id_Tx "
                + "Inner Join FloorObject FOT On DAT.Guid_tx = FOT.ParentId Inner Join moisturemappingpoints MMPT On FOT.UniqueId = MMPT.ParentId "
                + "Inner Join moisturereading MRT ON MMPT.UniqueId = MRT.ParentId Where DLT.Parent_Id_Tx = DL.Parent_Id_Tx And (IfNull(DLT.Active, '1') = '1' Or upper(DLT.Active) = 'TRUE')"
                + "And (IfNull(DAT.Active, '1') = '1' Or upper(DAT.Active) = 'TRUE')"
                + "And (IfNull(FOT.Active, '1') = '1' Or upper(FOT.Active) = 'TRUE')"
                + "And (IfNull(MMPT.Active, '1') = '1' Or upper(MMPT.Active) = 'TRUE')"
                + "And (IfNull(MRT.Active, '1') = '1' Or upper(MRT.Active) = 'TRUE')"
                + "And MMPT.ContentId=  MMP.ContentId And ( datetime(MRT.[CREATION_DT]) > datetime(MR.[CREATION_DT]) Or"
                + " DateTime(replace(MRT.[Timestamp],'/','-')) > datetime(replace(MR.[Timestamp],'/','-')) ) ) SlNo, MMP.ContentId, MR.EMC "
                + "From Dry_Level DL Inner Join Dry_Area DA On DL.Guid_tx = DA.Parent_Id_Tx Inner Join FloorObject FO On DA.Guid_tx = FO.ParentId "
                + "Inner Join moisturemappingpoints MMP On FO.UniqueId = MMP.ParentId Inner Join moisturereading MR ON MMP.UniqueId = MR.ParentId "
                + "Where DL.Parent_Id_Tx = ? And (IfNull(DL.Active, '1') = '1' Or upper(DL.Active) = 'TRUE')And (IfNull(DA.Active, '1') = '1' Or upper(DA.Active) = 'TRUE')And (IfNull(FO.Active, '1') = '1' Or upper(FO.Active) = 'TRUE')And (IfNull(MMP.Active, '1') = '1' Or upper(MMP.Active) = 'TRUE')And (IfNull(MR.Active, '1') = '1' Or upper(MR.Active) = 'TRUE')) X ON DMC.CONTENT_ID_NB = X.ContentId AND X.SLNo = 1 Where DMC.FranId =? And DMC.PRI_ACCT_CD=? And (IfNull(DMC.Active, '1') = '1' Or upper(DMC.Active) = 'TRUE') order by mat_nm";

        return query;
    }

    private static String[] getLineItemFields() {
        // setLineItemProperties reads these columns by position, so the indexes noted here must
        // match its getString calls. Reordering or inserting a field shifts every read after it.
        String[] result = {
                "LINE_ITEM_ID_NB",// 0
                "PARENT_ID_NB",// 1
                "CAT_CD",// 2
                "ITEM_CD",// 3
                "ACT_CD",// 4
                "ITEM_NOTE",// 5
                "ATT_VALUE",// 6
                "CREATION_DT", // 7
                "UPDATE_DT",// 8
                "CREATION_USER_ID",// 9
                "UPDATE_USER_ID",// 10
                "GUID_TX", // 11
                "ACTIVE_NEW_IN",// 12
                "ITEM_REF_CD", //13
                "VENDOR_CODE",// 14
                "ACTIVE", //15
                "ATT_QTY", //16
                "ITEM_UNIT",//17
        }; //...remember to add fields to setLineItemProperties().
        return result;
    }

    /**
     * Columns are read by index in the order of getLineItemFields().
     */
    private static void setLineItemProperties(Cursor cursor, LineItem li) {
        li.set_line_item_id_nb(cursor.getString(0));
        li.set_parent_id_nb(cursor.getString(1));
        li.set_cat_cd(cursor.getString(2));
        li.set_item_cd(cursor.getString(3));
        li.set_act_cd(cursor.getString(4));
        if (!StringUtil.isEmpty(li.get_act_cd())) {
            // An action code stored with "%26" is handed back with a literal ampersand.
            li.set_act_cd(li.get_act_cd().replaceAll("%26", "&"));
        }
        li.set_item_note(cursor.getString(5));
        li.set_att_value(cursor.getString(6));
        li.set_creation_dt(cursor.getString(7));
        li.set_update_dt(cursor.getString(8));
        li.set_creation_user_id(cursor.getString(9));
        li.set_update_user_id(cursor.getString(10));
        li.set_guid_tx(cursor.getString(11));
        li.set_active_new_in(cursor.getString(12));
        li.set_item_ref_cd(cursor.getString(13));
        li.set_vendor_code(cursor.getString(14));
        li.set_active(cursor.getString(15));
        li.set_attQty(cursor.getString(16));
        // A missing or empty quantity is returned as "0", so callers always see a number string.
        if (StringUtil.isEmpty(li.get_attQty())) {
            li.set_attQty("0");
        }
        String itemunit = cursor.getString(17);
        // When the row has no unit, it is looked up in the catalog table chosen by ITEM_REF_CD.
        if (StringUtil.isEmpty(itemunit)) {
            itemunit = getItemUnit(li.get_item_ref_cd(),li.get_cat_cd(), li.get_item_cd());
        }
        li.set_itemUnit(StringUtil.toString(itemunit));
    }

    private static String getItemUnit(String item_ref_cd,String catcd, String itemcd) {
        Cursor cursor = null;
        String rs = "";
        String query = "";

        String[] whereArgs = {catcd, itemcd};

        // WORKSHEET and RULEMACRO match ignoring case. Any other reference code, including null,
        // is looked up in TEMPCATEGORYITEM. Returns "" when nothing matches or the query throws.
        if ("WORKSHEET".equalsIgnoreCase(item_ref_cd)) {
            query = "SELECT ITEM_UNIT  FROM WorkSheetItem WHERE CAT_CD=? and ITEM_CD=?  and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        } else if ("RULEMACRO".equalsIgnoreCase(item_ref_cd)) {
            query = "SELECT ITEM_UNIT  FROM RULEITEMS WHERE CAT_CD=? and ITEM_CD=?  and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        } else {
            query = "SELECT ITEM_UNIT  FROM TEMPCATEGORYITEM WHERE CAT_CD=? and ITEM_CD=?  and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        }

        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            if (cursor.moveToNext()) {
                rs = cursor.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return rs;
    }

    public static ArrayList<LineItem> getLineItems(String parent_id_nb, boolean activeonly) {
        ArrayList<LineItem> lineitems = new ArrayList<LineItem>();
        Cursor cursor = null;
        String[] whereArgs = {parent_id_nb};
        String query = "SELECT " + toCSV(getLineItemFields()) + " FROM LINE_ITEM WHERE PARENT_ID_NB=?";
        if (activeonly) {
            // ACTIVE that is NULL, '1' or 'TRUE' in any case counts as active.
            query += " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY CAT_CD,ITEM_CD";
        } else {
            query += " ORDER BY CAT_CD,ITEM_CD";
        }
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            while (cursor.moveToNext()) {
                LineItem li = new LineItem();
                setLineItemProperties(cursor, li);
                lineitems.add(li);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return lineitems; //return empty not null.
    }

    public static LineItem getLineItem(String guid_tx) {
        LineItem lineitem = null;
        Cursor cursor = null;
        String[] whereArgs = {guid_tx};
        String query = "SELECT " + toCSV(getLineItemFields()) + " FROM LINE_ITEM WHERE GUID_TX=?";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            if (cursor.moveToNext()) {
                lineitem = new LineItem();
                setLineItemProperties(cursor, lineitem);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return lineitem;
    }

    public static String getLineItemDescription(String itemcd, String catcd, String itemrefcd) {
        String rs = null;
        String tableName = "";

        // This mapping differs from getItemUnit: only CATEGORY maps to TEMPCATEGORYITEM, and any
        // other code, including null, goes to REFERENCEITEM.
        if ("WORKSHEET".equalsIgnoreCase(itemrefcd)) {
            tableName = "WorkSheetItem";
        } else if ("RULEMACRO".equalsIgnoreCase(itemrefcd)) {
            tableName = "RULEITEMS";
        } else if ("CATEGORY".equalsIgnoreCase(itemrefcd)) {
            tableName = "TEMPCATEGORYITEM";
        } else {
            tableName = "REFERENCEITEM";
        }

        // The table name is always one of the four literals above, and the codes are bound as
        // parameters. No ACTIVE filter is applied here, so inactive rows can match. Returns null
        // when nothing matches.
        String query = "SELECT ITEM_DESC FROM " + tableName + "  WHERE CAT_CD=? AND ITEM_CD=?";
        String[] whereArgs = {catcd, itemcd};
        DBHelper db = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            cursor = db.getWritableDatabase().rawQuery(query, whereArgs);
            if (cursor.moveToNext()) {
                rs = cursor.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return rs;
    }

    public static String getDryPriceListValue(String lossId, String catId,
                                              String claseCode) {
        String rs = null;
        Cursor cursor = null;
        String macrosquery = "SELECT PRL_PRICE_DC FROM DRY_PRICELIST WHERE PARENT_ID_NB=? AND CAT_ID_NB=? AND CLS_ID_NB=?";
        String[] whereArgs = {lossId, catId, claseCode};
        DBHelper db = DBInitializer.getDbHelper();
        try {
            cursor = db.getWritableDatabase().rawQuery(macrosquery, whereArgs);
            if (cursor.moveToNext()) {
                rs = cursor.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return rs;
    }

    private static String getDryAreaCft(String areaguid) {
        String rs = "";
        String query = "SELECT AREA_CB_FEET_DC FROM DRY_AREA WHERE GUID_TX=?";
        String[] whereArgs = {areaguid};
        DBHelper db = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            cursor = db.getWritableDatabase().rawQuery(query, whereArgs);
            if (cursor.moveToNext()) {
                rs = cursor.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return rs;
    }

    public static String getLastAirScubber(String parent_id_tx) {
        Cursor cursor = null;
        String rs = null;
        DBHelper db = DBInitializer.getDbHelper();
        String[] whereArgs = {"S%", parent_id_tx};

        String query = "SELECT LOG_NM FROM DRY_LOG WHERE LOG_NM LIKE ? AND PARENT_ID_TX=?"
                + " ORDER BY abs(substr(LOG_NM,2))";
        cursor = db.getWritableDatabase().rawQuery(query, whereArgs);
        try {
            // Every row is visited and the last one is kept, which is the highest number. For
            // example, S1, S2 and S10 give "S10", which is returned as "10".
            while (cursor.moveToNext()) {
                rs = cursor.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        // With no match, or a name of only one character, the result is "0". Otherwise the leading
        // letter is stripped.
        if (rs != null && rs.length() >= 2) {
            rs = rs.substring(1, rs.length());
        } else {
            rs = "0";
        }
        return rs;
    }

    public static String getLastDehuId(String parent_id_tx, String type) {
        Cursor cursor = null;
        String rs = null;
        DBHelper db = DBInitializer.getDbHelper();
        String[] whereArgs = {"D%", parent_id_tx};

        // Any type other than "D" (ignoring case), including null, searches names starting with C.
        if(!"D".equalsIgnoreCase(type)){
            whereArgs[0] = "C%";
        }

        String query = "SELECT LOG_NM FROM DRY_LOG WHERE LOG_NM LIKE ? AND PARENT_ID_TX=?"
                + " ORDER BY abs(substr(LOG_NM,2))";
        cursor = db.getWritableDatabase().rawQuery(query, whereArgs);
        try {
            while (cursor.moveToNext()) {
                rs = cursor.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        // The same rule applies as for air scrubbers: "D7" becomes "7", and no row gives "0".
        if (rs != null && rs.length() >= 2) {
            rs = rs.substring(1, rs.length());
        } else {
            rs = "0";
        }
        return rs;
    }

    public static String getTotalCft(String lossid) {
        return String.valueOf(getTotalCftForDc(lossid));
    }

    public static void updateLineItems(LineItem li, String act_cd,
                                       String lineItemNote, String attValue, String guid_tx, String attQty) {

        DBHelper db = DBInitializer.getDbHelper();
        ContentValues contentValues = new ContentValues();
        // The row is found by the guid_tx argument, but GUID_TX is also rewritten from li. If the
        // two differ, the row's guid changes. ACTIVE is always reset to "1".
        contentValues.put("LINE_ITEM_ID_NB", StringUtil.toString(li.get_line_item_id_nb()));
        contentValues.put("PARENT_ID_NB", StringUtil.toString(li.get_parent_id_nb()));
        contentValues.put("CAT_CD", StringUtil.toString(li.get_cat_cd()));
        contentValues.put("ITEM_CD", StringUtil.toString(li.get_item_cd()));
        contentValues.put("GUID_TX", StringUtil.toString(li.get_guid_tx()));
        contentValues.put("ITEM_REF_CD", StringUtil.toString(li.get_item_ref_cd()));
        contentValues.put("ACTIVE", "1");
        contentValues.put("CREATION_DT", StringUtil.toString(li.get_creation_dt()));
        contentValues.put("CREATION_USER_ID", StringUtil.toString(li.get_creation_user_id()));

        Calendar calender = Calendar.getInstance();
        calender.getTimeInMillis();
        contentValues.put("ACT_CD", act_cd);
        contentValues.put("ITEM_NOTE", lineItemNote);
        contentValues.put("ATT_VALUE", attValue);
        contentValues.put("UPDATE_DT", StringUtil.getUTCTime2());
        contentValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        // DIRTY is set to 1 on every update and insert in this class.
        contentValues.put("DIRTY", 1);
        contentValues.put("ATT_QTY", attQty);

        try {
            // Failures are swallowed. The loss timestamp is only touched when the update does not
            // throw.
            db.updateRow2("LINE_ITEM", contentValues, "GUID_TX=?",guid_tx);
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
        } catch (Throwable e) {

        }

    }

    public static void saveLineItems(String lineItemId, String lossId,
                                     String catCd, String itemCd, String vendorCode, String itemRefCd,
                                     String actCode, String attValue, String collnote, String attQty,String itemUnit) {

        ContentValues contentValues = new ContentValues();

        // A new item starts with an empty LINE_ITEM_ID_NB and a freshly generated GUID_TX.
        contentValues.put("LINE_ITEM_ID_NB", "");
        contentValues.put("PARENT_ID_NB", lossId);
        contentValues.put("CAT_CD", catCd);
        contentValues.put("ITEM_CD", itemCd);
        contentValues.put("GUID_TX", StringUtil.getGuid());
        contentValues.put("ITEM_REF_CD", itemRefCd);
        contentValues.put("ACT_CD", actCode);
        contentValues.put("ATT_VALUE", attValue);
        if (!StringUtil.isEmpty(collnote)) {
            // Percent escapes and &lt;/&gt; are turned back into raw characters before forXML, so
            // forXML receives raw text. For example, "a &lt; b" becomes "a < b" first.
            collnote = collnote.replaceAll("%3C", "<");
            collnote = collnote.replaceAll("%3E", ">");
            collnote = collnote.replaceAll("%26", "&");
            collnote = collnote.replaceAll("&lt;", "<");
            collnote = collnote.replaceAll("&gt;", ">");

            contentValues.put("ITEM_NOTE", StringUtil.toString(StringUtil.forXML(collnote)));
        } else {
            // An empty note is stored through StringUtil.toString without any decoding.
            contentValues.put("ITEM_NOTE", StringUtil.toString(collnote));
        }
        contentValues.put("ACTIVE", "1");
        contentValues.put("CREATION_DT", StringUtil.getUTCTime2());
        contentValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        contentValues.put("DIRTY", 1);
        contentValues.put("ATT_QTY", attQty);
        contentValues.put("ITEM_UNIT", itemUnit);

        DBHelper db = DBInitializer.getDbHelper();
        try {
            // The loss timestamp and changed status are updated only if the insert does not throw.
            // Errors are logged, not rethrown.
            CustomSQLHelper.insertRowsToLineItem(contentValues);
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            updateLossChangedStatus("1");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }

    public static ArrayList<DryMoistureContent> getDryMoistureContent() {
        final Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        DBHelper db = DBInitializer.getDbHelper();
        Cursor cursor = null;
        ArrayList<DryMoistureContent> rs = null;
        try {
            // The order must match the three placeholders in moistureContentQuery(). If getLoss
            // fails or returns null, the exception is swallowed and the method returns null
            // instead of a list.
            final String[] whereargs = {loss.get_guid_tx(), loss.get_franid(), loss.get_pri_acct_cd()};
            String query = moistureContentQuery();
            cursor = db.getWritableDatabase().rawQuery(query, whereargs);
            rs = new ArrayList<DryMoistureContent>();
            cursor.getCount();

            // content ids already seen; only the first row per content is kept
            ArrayList<String> list = new ArrayList<String>();
            while (cursor.moveToNext()) {
                DryMoistureContent dmc = new DryMoistureContent();
                dmc._contentIdNb = cursor.getString(0);
                dmc._materialName = cursor.getString(1);
                String eme_val = cursor.getString(2);
                // A non-empty EMC from getEmcByContent takes precedence over the value the query
                // picked, whether that came from the latest reading or the default.
                String emcval = getEmcByContent(dmc._contentIdNb);
                if (!StringUtil.isEmpty(emcval)) {
                    dmc._emcVal = emcval;
                } else {
                    dmc._emcVal = eme_val;
                }
                dmc._matUnit = cursor.getString(3);
                // Rows arrive ordered by material name. Only the first row seen for each content
                // id is kept, and later duplicates are dropped.
                if (!list.contains(dmc._contentIdNb)) {
                    rs.add(dmc);
                }
                list.add(dmc._contentIdNb);
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return rs;
    }
	/*------------------------------    Dynamic Record fields     -------------------------------- */

    public static ArrayList<DynamicFieldRecord> getDyanmicRecordFields(String recordId) {
        Cursor cursor = null;
        // The last column evaluates to 1 when VISIBLE is NULL or 1 and to 0 otherwise, so it is
        // read with getInt.
        String query = "SELECT ID,RECORDID,FIELDID,FIELDVALUE,FIELDCAPTION,IFNULL(VISIBLE,1)=1  FROM DYNAMIC_FIELDRECORD WHERE RECORDID=?";
        String[] whereArgs = {recordId};
        ArrayList<DynamicFieldRecord> list = new ArrayList<DynamicFieldRecord>();
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            while (cursor.moveToNext()) {
                DynamicFieldRecord dfr = new DynamicFieldRecord();
                DynamicFieldRecord obj = new DynamicFieldRecord();
                obj.set_id(cursor.getString(0));
                obj.set_recId(cursor.getString(1));
                obj._fieldId = cursor.getString(2);
                obj._fieldVal = StringUtil.toString(cursor.getString(3));
                obj.set_fieldCaption(cursor.getString(4));
                obj.set_visibility(cursor.getInt(5));

                list.add(obj);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return list;
    }
}
