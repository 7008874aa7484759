package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.Dehus;
import com.fenrotix.mitigation.beans.DynamicDateFields;
import com.fenrotix.mitigation.beans.DynamicListFields;
import com.fenrotix.mitigation.beans.DynamicNumericField;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.beans.DynamicTextField;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static read helpers over the local database. Each closes its cursor in finally, swallows any
 * Throwable, and returns whatever default or partial result it had built.
 */
public class GenericDAO extends BaseDAO {

    public static String[] getNoteMacro(String category) {
        String lossid = "1";
        // Called before the try, so anything thrown while reading the loss reaches the caller
        // instead of producing null.
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), lossid);
        String[] records = new String[]{category, loss.get_franid(), loss.get_pri_acct_cd()};
        Cursor cursor = null;
        String dataToReturn[] = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // Active means '1', any case of 'TRUE', or null. DISTINCT collapses repeated
            // descriptions.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT DISTINCT NOTE_MAC_DESC FROM NOTEMACRO WHERE NOTE_MAC_CAT=? AND FRANID=? and PRI_ACCT_CD=? and (active='1' or upper(active)" +
                    "='TRUE' or active is null)", records);
            int i = 0;
            if (cursor != null && cursor.getCount() > 0) {
                // The array is sized from getCount. It stays null when nothing matches or the
                // query fails, so callers get null rather than an empty array.
                dataToReturn = new String[cursor.getCount()];
                while (cursor.moveToNext()) {
                    dataToReturn[i] = cursor.getString(0);
                    i = i + 1;
                }
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return dataToReturn;
    }

    public static String getLgrValueForDryLog(String dehusId) {
        String[] records = new String[]{dehusId};
        String lgrValue = "";
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // The argument is matched against PARENT_ID_TX. Only the first row's LGR_VALUE is
            // returned, and "" when no row matches or the query fails.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT LGR_VALUE FROM DEHUS WHERE PARENT_ID_TX=?", records);
            if (cursor.moveToNext()) {
                lgrValue = cursor.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return lgrValue;
    }

    public static String getDryingChamberGuidByAreaId(String areaId) {
        String[] whereData = new String[]{areaId, Utils.getKeyValue("LOSSID")};
        String guid = "";
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // Links an area to its drying chamber through DRY_CHAMBER_AREA, limited to chambers
            // whose parent is the current LOSSID. Only link rows with ACTIVE '1' or null count,
            // and 'TRUE' is not accepted here. Returns the first match, or "" when there is none.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT DC.GUID_TX FROM DRY_CHAMBER DC,DRY_CHAMBER_AREA DCA,DRY_AREA DA "
                    + "WHERE DA.GUID_TX=? AND DA.GUID_TX=DCA.AREA_ID_TX AND DCA.PARENT_ID_TX=DC.GUID_TX AND DC.PARENT_ID_TX=? and (dca.active='1' or dca.active is null)", whereData);
            if (cursor.moveToNext()) {
                guid = cursor.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return guid;
    }

    public static float getTotalCftForDc(String dcid) {
        String whereData[] = {dcid};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        float totalCftSum = 0;
        try {
            // An area link counts as active when ACTIVE is null, '1' or any case of 'TRUE'.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT AREA_ID_TX FROM DRY_CHAMBER_AREA WHERE PARENT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", whereData);
            while (cursor.moveToNext()) {
                // getDryAreaCft must return text that parses as a float. A null or non-numeric
                // value throws, the catch ends the loop, and the sum of the areas already added is
                // returned. Areas of 1200 and 800 give 2000.
                totalCftSum += Float.parseFloat(getDryAreaCft(cursor.getString(0)));
            }
        } catch (Throwable ex) {
        } finally {
            closeCursor(cursor);
        }
        return totalCftSum;
    }

    /**
     * Decides whether a reading still counts as present for firstTrip. An active row on that exact
     * trip gives true. Otherwise the earlier trips decide: if there are none, the result is false.
     * If the last earlier row has READING minus EMC above zero, the result is also false. A
     * failure before any difference is computed leaves the default true.
     */
    public static boolean isMoistureReadingExists(String parentId, int firstTrip) {
        String[] records = new String[]{parentId, String.valueOf(firstTrip)};
        boolean readingExists = true;
        int finalReading = 0;
        Cursor mreadPrevious = null;
        Cursor mreadFirst = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            mreadFirst = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM MOISTUREREADING WHERE PARENTID=? AND TRIP= ? and (active='1' or active is null)", records);
            if (!mreadFirst.moveToNext()) {
                // Reuses the same two arguments, so TRIP is compared against firstTrip, and only
                // active rows from earlier trips are read.
                mreadPrevious = dbHelper.getWritableDatabase().rawQuery("SELECT READING,EMC FROM MOISTUREREADING WHERE PARENTID=? AND TRIP < ? and (active='1' or active is null) order by trip,creation_dt", records);
                if (mreadPrevious.getCount() != 0) {
                    while (mreadPrevious.moveToNext()) {
                        // Each pass overwrites the difference, so only the last row in trip and
                        // creation_dt order counts. Values are read with getInt, so fractions are
                        // dropped. READING 18.7 and EMC 12.4 give 18 - 12 = 6, which makes the
                        // method return false. READING 10 and EMC 12 give -2, which keeps true.
                        finalReading = mreadPrevious.getInt(0) - mreadPrevious.getInt(1);
                    }
                    if (finalReading > 0) {
                        readingExists = false;
                    }
                } else {
                    readingExists = false;
                }
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(mreadFirst);
            closeCursor(mreadPrevious);
        }
        if (finalReading > 0)
            readingExists = false;
        return readingExists;
    }

    /**
     * The argument is matched against PARENT_ID_TX, and no active filter is applied, so inactive
     * rows are included. A failure mid-loop returns the rows built so far.
     */
    public static ArrayList<Dehus> getDehusForExport(String lossId) {
        String[] records = new String[]{lossId};
        ArrayList<Dehus> dehusArrayList = new ArrayList<Dehus>();
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM DEHUS WHERE PARENT_ID_TX=?", records);
            while (cursor.moveToNext()) {
                Dehus dehus = new Dehus();
                // Columns are read by position from SELECT *, so these indexes follow the DEHUS
                // table's column order. Index 13 is not read.
                dehus.set_active(StringUtil.toString(cursor.getString(7)));
                dehus.set_creation_dt(StringUtil.toString(cursor.getString(11)));
                dehus.set_creation_user_id(StringUtil.toString(cursor.getString(10)));
                dehus.set_dehu_id(StringUtil.toString(cursor.getString(6)));
                dehus.set_end_dehu_reading(StringUtil.toString(cursor.getString(9)));
                dehus.set_guid_tx(StringUtil.toString(cursor.getString(0)));
                dehus.set_lgr_value(StringUtil.toString(cursor.getString(5)));
                dehus.set_name(StringUtil.toString(cursor.getString(3)));
                dehus.set_note(StringUtil.toString(cursor.getString(4)));
                dehus.set_parent_id_tx(StringUtil.toString(cursor.getString(1)));
                dehus.set_start_dehu_reading(StringUtil.toString(cursor.getString(8)));
                dehus.set_type(StringUtil.toString(cursor.getString(2)));
                dehus.set_barCode(StringUtil.toString(cursor.getString(12)));
                dehus.setQsManuId(StringUtil.toString(cursor.getString(14)));
                dehus.setQsModelNum(StringUtil.toString(cursor.getString(15)));

                dehusArrayList.add(dehus);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return dehusArrayList;
    }

    /*Return the last active moisture reading of the given parent for the given trip,
    * or null if there is none
    * @param parentId , first trip
    * @return MoistureReading
    */
    public static MoistureReading getMoistureReadingForCurrentTrip(String parentId,
                                                                   int firstTrip) {
        String[] records = new String[]{parentId, String.valueOf(firstTrip)};
        MoistureReading moistureReading = null;
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT READING,EMC,CREATION_DT,UNIQUEID,PARENTID,TRIP,TRIPDAY,TEMP,active,timestamp,ifnull(meter_id,'')" +
                    " FROM MOISTUREREADING WHERE PARENTID=? AND TRIP=? and (active='1' or active is null) order by trip,creation_dt", records);
            // The loop keeps only the last row, so the result is the reading created latest on
            // this trip. It stays null when nothing matches.
            while (cursor.moveToNext()) {
                moistureReading = new MoistureReading();
                moistureReading._reading = cursor.getDouble(0);
                moistureReading._emc = cursor.getDouble(1);
                moistureReading._creation_dt = cursor.getString(2);
                moistureReading._parentId = cursor.getString(4);
                moistureReading._uniqueId = cursor.getString(3);
                moistureReading._trip = cursor.getInt(5);
                moistureReading._tripDay = cursor.getInt(6);
                moistureReading._temp = cursor.getString(7);
                moistureReading._active = cursor.getString(8);
                moistureReading._timeStamp = cursor.getString(9);
                moistureReading.setMeterId(cursor.getString(10));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return moistureReading;
    }

    /*Return the last active moisture reading of the given parent whose timestamp is
    * before the given one, or null if there is none
    * @param parentId , timestamp
    * @return MoistureReading
    */
    public static MoistureReading getMoistureReadingForLastTrip(String parentId, String upDate) {
        String[] records = new String[]{parentId, upDate};
        MoistureReading moistureReading = null;
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // Rows are ordered by trip and then creation date, and the loop keeps the last one.
            // The result is therefore the newest reading of the highest earlier trip, not
            // necessarily the one with the latest timestamp. Column 9 here is the meter id, while
            // in the current-trip query it is the timestamp.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT READING,EMC,CREATION_DT,UNIQUEID,PARENTID,TRIP,TRIPDAY,TEMP,active,ifnull(meter_id,'')" +
                    " FROM MOISTUREREADING WHERE PARENTID=? and timestamp<? and (active='1' or active is null) order by trip,creation_dt", records);
            while (cursor.moveToNext()) {
                moistureReading = new MoistureReading();
                moistureReading._reading = cursor.getDouble(0);
                moistureReading._emc = cursor.getDouble(1);
                moistureReading._creation_dt = cursor.getString(2);
                moistureReading._parentId = cursor.getString(4);
                moistureReading._uniqueId = cursor.getString(3);
                moistureReading._trip = cursor.getInt(5);
                moistureReading._tripDay = cursor.getInt(6);
                moistureReading._temp = cursor.getString(7);
                moistureReading._active = cursor.getString(8);
                moistureReading.setMeterId(cursor.getString(9));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return moistureReading;
    }

    /*Return the dynamicTextField values
    * @param formId
    * @return List of DynamicTextField
    */
    public static ArrayList<DynamicTextField> getDynamicTextField(String formId) {
        ArrayList<DynamicTextField> dynmicTextFields = new ArrayList<DynamicTextField>();
        String[] records = new String[]{formId};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            // SELECT * is read by position, so the indexes follow the column order of
            // DYNAMIC_TEXTFIELD. No active filter is applied here, unlike the list fields.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM DYNAMIC_TEXTFIELD WHERE PARENTID=?", records);
            while (cursor.moveToNext()) {
                DynamicTextField dTextField = new DynamicTextField();
                dTextField.set_id(cursor.getString(0));
                dTextField.set_parentId(cursor.getString(1));
                dTextField.set_maxLength(cursor.getString(2));
                dTextField.set_textType(cursor.getString(3));
                dTextField.set_muliLine(cursor.getString(4));
                dynmicTextFields.add(dTextField);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return dynmicTextFields;
    }

    /*Return the dynamicDateField values
    * @param formId
    * @return List of DynamicDateFields
    */
    public static ArrayList<DynamicDateFields> getDynamicDateField(String formId) {
        ArrayList<DynamicDateFields> dynmicDatefields = new ArrayList<DynamicDateFields>();
        String[] records = new String[]{formId};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            // Positional reads, so the indexes follow the column order of DYNAMIC_DATEFIELD. No
            // active filter is applied.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM DYNAMIC_DATEFIELD WHERE" +
                    " PARENTID=?", records);
            while (cursor.moveToNext()) {
                DynamicDateFields dDateFields = new DynamicDateFields();
                dDateFields.set_id(cursor.getString(0));
                dDateFields.set_parentId(cursor.getString(1));
                dDateFields.set_maxVal(cursor.getString(2));
                dDateFields.set_minVal(cursor.getString(3));
                dDateFields.set_futureUpdate(cursor.getString(4));
                dDateFields.set_allowFDate(cursor.getString(5));
                dDateFields.set_allowPDate(cursor.getString(6));
                dynmicDatefields.add(dDateFields);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return dynmicDatefields;
    }

    public static ArrayList<DynamicListFields> getDynamicListField(String formId) {
        String[] records = new String[]{formId};
        ArrayList<DynamicListFields> dynamicListFields = new ArrayList<DynamicListFields>();
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            // Only list entries with ACTIVE '1' or null are returned, so any spelling of 'TRUE' is
            // left out.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM DYNAMIC_LISTFIELD WHERE PARENTID=?" +
                    " AND (ACTIVE='1' OR ACTIVE IS NULL)", records);
            while (cursor.moveToNext()) {
                DynamicListFields lFields = new DynamicListFields();
                lFields.set_id(cursor.getString(0));
                lFields.set_parentId(cursor.getString(1));
                lFields.set_disText(cursor.getString(2));
                lFields.set_disVal(cursor.getString(3));
                lFields.set_disOrder(cursor.getString(4));
                lFields.set_active(cursor.getString(5));
                dynamicListFields.add(lFields);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return dynamicListFields;
    }

    public static ArrayList<DynamicNumericField> getDynamicNumericField(String formId) {
        String[] records = new String[]{formId};
        ArrayList<DynamicNumericField> dynamicNumericFields = new ArrayList<DynamicNumericField>();
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            // Positional reads: index 2 is taken as the maximum and index 3 as the minimum. No
            // active filter is applied.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM DYNAMIC_NUMERICFIELD WHERE PARENTID=?", records);
            while (cursor.moveToNext()) {
                DynamicNumericField numericField = new DynamicNumericField();
                numericField.set_id(cursor.getString(0));
                numericField.set_parentId(cursor.getString(1));
                numericField.set_maxVal(cursor.getString(2));
                numericField.set_minVal(cursor.getString(3));

                dynamicNumericFields.add(numericField);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return dynamicNumericFields;
    }

    public static String getDynamicFieldRecordId(String recordId, String fieldId) {
        String[] records = new String[]{recordId, fieldId};
        String recId = "";
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT ID FROM DYNAMIC_FIELDRECORD "
                    + " WHERE RECORDID=? and FIELDID=?", records);
            // When several rows match, the last one read wins. Returns "" when none match.
            while (cursor.moveToNext()) {
                recId = cursor.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return recId;
    }

    /*Return the dynamic records of the current loss for the given formId and active value.
    *
    * @param formId , active
    * @return ArrayList<DynamicRecords>
    */
    public static ArrayList<DynamicRecords> getDyRecords(String formId, String active) {
        String lossId = Utils.getKeyValue("LOSSID");
        // The loss id lookup and upper-casing run outside the try, so anything they throw reaches
        // the caller instead of being swallowed.
        String[] records = new String[]{formId, lossId.toUpperCase(), active};
        ArrayList<DynamicRecords> dyrecords = new ArrayList<DynamicRecords>();
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // ACTIVE must equal the given value exactly, so rows with a null ACTIVE never match,
            // unlike the other queries here that treat null as active. The loss id is upper-cased
            // to meet UPPER(PROJECTID), so the project match ignores case.
            String query = "SELECT * FROM DYNAMIC_RECORD WHERE FORMID=? and UPPER(PROJECTID)=? AND ACTIVE=?";
            cursor = dbHelper.getWritableDatabase().rawQuery(query, records);
            while (cursor.moveToNext()) {
                DynamicRecords dyrec = new DynamicRecords();
                dyrec.set_id(cursor.getString(0));
                dyrec.set_formId(cursor.getString(1));
                dyrec.set_projId(cursor.getString(2));
                dyrec.set_parentId(cursor.getString(3));
                dyrec.set_parentType(cursor.getString(4));
                dyrec.set_active(cursor.getString(5));
                dyrec.set_crDate(cursor.getString(6));
                dyrec.set_crUserId(cursor.getString(7));
                dyrecords.add(dyrec);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return dyrecords;
    }

    /*
    * Return the dynamic records of the current loss for the given formId, parentId and
    * active value.
    * @param formId, parentId, active
    * @return ArrayList<DynamicRecords>
    */
    public static ArrayList<DynamicRecords> getDyRecords(String formId, String parentId, String active) {
        String lossId = Utils.getKeyValue("LOSSID");
        String[] values = new String[]{formId, lossId.toUpperCase(), parentId, active};
        ArrayList<DynamicRecords> dyrecords = new ArrayList<DynamicRecords>();
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // Same matching rules as the two-argument overload, narrowed to one PARENTID.
            String query = "SELECT * FROM DYNAMIC_RECORD WHERE FORMID=? and UPPER(PROJECTID)=? AND PARENTID=? AND ACTIVE=?";
            cursor = dbHelper.getWritableDatabase().rawQuery(query, values);
            while (cursor.moveToNext()) {
                DynamicRecords dyrec = new DynamicRecords();
                dyrec.set_id(cursor.getString(0));
                dyrec.set_formId(cursor.getString(1));
                dyrec.set_projId(cursor.getString(2));
                dyrec.set_parentId(cursor.getString(3));
                dyrec.set_parentType(cursor.getString(4));
                dyrec.set_active(cursor.getString(5));
                dyrec.set_crDate(cursor.getString(6));
                dyrec.set_crUserId(cursor.getString(7));
                dyrecords.add(dyrec);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return dyrecords;
    }

    public static void restoreUrlValue() {
        String[] whereData = new String[]{"URL"};
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE TYPE=?", whereData);
            // Overwrites the shared service URL only when a row exists, otherwise the current
            // value is kept. With several rows, the first one wins.
            if (cursor.moveToNext())
                Constants.SERIVCE_URL = cursor.getString(0);
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
    }

    public static void restoreReportUrlValue() {
        String[] whereData = new String[]{"REPORTURL"};
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE TYPE=?", whereData);
            // Same rule as restoreUrlValue, applied to the REPORTURL entry.
            if (cursor.moveToNext())
                Constants.REPORT_SERIVCE_URL = cursor.getString(0);
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
    }

    public static String getAccessCode() {
        String[] whereData = new String[]{"ACCESSCODE"};
        Cursor cursor = null;
        String accessCode = "";
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE TYPE=?", whereData);
            // Stays "" when no ACCESSCODE row exists or the query fails.
            if (cursor.moveToNext())
                accessCode = cursor.getString(0);
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return accessCode;
    }

    public static boolean isSketchPadExists(String plandId) {
        String lossId = Utils.getKeyValue("LOSSID");
        String[] whereData = new String[]{lossId, plandId};
        boolean isExists = false;
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // Any LOSSPIC row of the current loss attached to this floor counts, and ACTIVE is not
            // checked. Returns false on failure.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT GUID_TX FROM LOSSPIC WHERE LOSS_GUID=?"
                    + " AND PARENT_TYPE='FLOOR' AND PARENT_ID_TX=?", whereData);
            if (cursor.moveToNext())
                isExists = true;
        } catch (Throwable ex) {
        } finally {
            closeCursor(cursor);
        }
        return isExists;

    }

    public static String getDynamicFieldCaption(String recordId) {
        String[] records = new String[]{recordId};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        String caption = "";
        Cursor cursor = null;
        try {
            // The argument is matched against DYNAMIC_FIELDS.ID. An inactive or missing field
            // yields "".
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT CAPTION FROM DYNAMIC_FIELDS WHERE ID=?" +
                    " AND (ACTIVE='1' OR ACTIVE IS NULL)", records);
            if (cursor.moveToNext()) {
                caption = cursor.getString(0);
            }
        } catch (Throwable ex) {
        } finally {
            closeCursor(cursor);
        }
        return caption;
    }

    public static ArrayList<MtEquipments> getAirScubbersType() {
        ArrayList<MtEquipments> equipmentses = new ArrayList<MtEquipments>();
        String lossid = "1";
        // Called before the try, so anything thrown while reading the loss reaches the caller.
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), lossid);
        String[] records = new String[]{loss.get_franid(), loss.get_pri_acct_cd()};
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // DISTINCT only drops rows that are equal in every column. ABS makes SQLite sort
            // EQUIP_NB as a number, largest magnitude first. For example, '5', '-12' and '3' come
            // back as -12, 5, 3, and a non-numeric value sorts as 0.
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT distinct * FROM MT_EQUIPMENTS  WHERE FRANID=? "
                    + "AND PRI_ACCT_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE') ORDER BY ABS(EQUIP_NB) DESC", records);
            while (cursor.moveToNext()) {
                MtEquipments equ = new MtEquipments();
                // Positional reads from SELECT *, so these indexes follow the column order of
                // MT_EQUIPMENTS.
                equ.set_equipId(cursor.getString(0));
                equ.set_equipNm(cursor.getString(1));
                equ.set_equipType(cursor.getString(2));
                equ.set_equipNb(cursor.getString(3));
                equ.set_guidTx(cursor.getString(4));
                equ.set_franId(cursor.getString(5));
                equ.set_priAcctCd(cursor.getString(6));
                equ.set_active(cursor.getString(7));
                equ.set_temp1(cursor.getString(8));
                equ.set_temp2(cursor.getString(9));
                equ.set_crUserId(cursor.getString(10));
                equ.set_crDate(cursor.getString(11));
                equ.set_upUserId(cursor.getString(12));
                equ.set_upDate(cursor.getString(13));
                equipmentses.add(equ);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return equipmentses;
    }

}
