package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DynamicFields;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.SketchDetails;
import com.fenrotix.mitigation.beans.SketchName;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

    /**
     * Returns null when no record has this id or the query fails.
     */
    public static DynamicRecords getDynamicRecord(String srNo) {
        StringBuilder query = new StringBuilder();
        String cols = toCSV(new String[]{"PARENTID", "PARENTTYPE"});
        query.append("SELECT ").append(cols).append(" FROM DYNAMIC_RECORD ");
        query.append(" WHERE id=?");
        String[] whereArgs = new String[1];
        whereArgs[0] = srNo;

        DynamicRecords dr = null;
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query.toString(), whereArgs);
            if (c.moveToNext()) {
                dr = new DynamicRecords();
                int i = 0;
                dr.set_parentId(c.getString(i++));
                dr.set_parentType(c.getString(i++));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The catch swallows every Throwable, so this close is still reached after a failure.
        closeCursor(c);
        return dr;
    }

    public static ArrayList<DynamicFields> getDyanmicFormFields(String formId) {
        StringBuilder query = new StringBuilder();
        String values[] = {"ID", "FORMID", "CAPTION", "FIELDTYPE",
                "ISREQUIRED", "VALIDATIONMESSAGE", "DEFAULTVALUE",
                "FIELDDESCRIPTION", "ACTIVE", "CREATION_DT", "CREATION_USER_ID",
                "VISIBILITY", "VALIDATONSTRING", "ROW", "COL"};

        String cols = toCSV(values);
        query.append("SELECT ").append(cols)
                .append(" FROM DYNAMIC_FIELDS ");
        query.append(" WHERE FORMID=?");
        // A field counts as active when ACTIVE is '1', any casing of 'true', or NULL. Rows are
        // sorted numerically, so ROW values "1", "2", "10" come out as 1, 2, 10 rather than the
        // text order "1", "10", "2".
        query.append(" AND (ACTIVE='1' OR upper(Active)='TRUE' OR ACTIVE IS NULL) order by cast(row as integer)");

        String[] whereArgs = new String[1];
        whereArgs[0] = formId;

        ArrayList<DynamicFields> fields = new ArrayList<DynamicFields>();
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query.toString(), whereArgs);
            while (c.moveToNext()) {
                DynamicFields field = new DynamicFields();
                int i = 0;
                // Getters use positions that follow the order of the values array above; both
                // lists must change together.
                field.set_id(c.getString(i++));
                field.set_formId(c.getString(i++));
                field.set_caption(c.getString(i++));
                field.set_fieldType(c.getString(i++));
                field.set_isReq(c.getString(i++));
                field.set_validMsg(c.getString(i++));
                field.set_defaultVal(c.getString(i++));
                field.set_fieldDesc(c.getString(i++));
                field.set_active(c.getString(i++));
                field.set_creationDt(c.getString(i++));
                field.set_creationUid(c.getString(i++));
                // Visibility is the only column read as an int; the rest stay strings.
                field.set_visibility(c.getInt(i++));
                field.set_validString(c.getString(i++));
                field.set_row(c.getString(i++));
                field.set_column(c.getString(i++));
                fields.add(field);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return fields;
    }

    public static ArrayList<DynamicRecords> getDynamicRecordsForExport(String projectId) {
        ArrayList<DynamicRecords> records = new ArrayList<DynamicRecords>();
        Cursor c = null;
        // A null projectId throws here, outside the try, so the caller sees the exception instead
        // of an empty list.
        String whereArgs[] = new String[]{projectId.toUpperCase()};
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM DYNAMIC_RECORD");
        // Both sides are upper-cased, so "ab12" and "AB12" select the same rows.
        query.append(" WHERE UPPER(PROJECTID)=?");
        try {
            // SELECT * is read by position below, so the setters assume the table's first eight
            // columns come in exactly this order; adding or reordering columns in DYNAMIC_RECORD
            // shifts every field.
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query.toString(), whereArgs);
            while (c.moveToNext()) {
                DynamicRecords dr = new DynamicRecords();
                int i = 0;
                dr.set_id(c.getString(i++));
                dr.set_formId(c.getString(i++));
                dr.set_projId(c.getString(i++));
                dr.set_parentId(c.getString(i++));
                dr.set_parentType(c.getString(i++));
                dr.set_active(c.getString(i++));
                dr.set_crDate(c.getString(i++));
                dr.set_crUserId(c.getString(i++));
                records.add(dr);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return records;
    }

    /**
     * Returns an empty string when the form is missing or the query fails.
     */
    public static String getIsMulipleVal(String formId) {
        Cursor c = null;
        String value = "";
        String[] whereArgs = new String[]{formId};
        String query = "SELECT ISMULTIPLE FROM DYNAMIC_FORMS ";
        query = query + " WHERE ID=?";
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, whereArgs);
            if (c.moveToNext()) {
                // Holds whatever the column stores, including null.
                value = c.getString(0);
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return value;
    }

    /**
     * Returns every relationship GUID for the work type, with no active filter; empty on failure.
     */
    public static ArrayList<String> getWoTypeRelGuids(String workTypeGuid) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor c = null;
        String[] whereArgs = new String[]{workTypeGuid};
        String query = "SELECT GUID_TX";
        query = query + " FROM WORKTYPE_SIGNTYPE_RELATIONSHIP ";
        query = query + " WHERE WORK_TYPE_GUID=?";
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, whereArgs);
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return list;
    }

    public static String getSignatureDate(String workTypeRelGuid) {
        String signatureDate = "";
        String creationDt = "";
        String[] whereArgs = new String[]{workTypeRelGuid,
                Utils.getKeyValue("LOSSID")};
        Cursor c = null;
        String query = "SELECT GUID_tX,CREATION_DT";
        query = query + " FROM WORK_AUTH_SIG ";
        query = query + " WHERE WORK_TYPE_REL_GUID=? and LOSS_GUID=?";
        query = query + " and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL)";
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            // Only the first matching row is used. Without a match, or on any failure, the result
            // stays an empty string.
            if (c.moveToNext()) {
                String woSigguid = c.getString(0);
                creationDt = c.getString(1);
                // The time comes from the SKETCHNAME row whose parent is this signature; empty
                // when there is none.
                signatureDate = getSignatureTime(woSigguid);
                // Fall back to the signature record's own creation date
                if(StringUtil.isEmpty(signatureDate) && !StringUtil.isEmpty(creationDt)) {
                    signatureDate = StringUtil.getUTCTime2(DateUtil.convertToDate(creationDt));
                }
            }
        } catch (Throwable e) {}
        closeCursor(c);
        return signatureDate;
    }


    /**
     * Returns the CREATION_DT of the first SKETCHNAME row under the given parent, or an empty
     * string.
     */
    private static String getSignatureTime(String parentGuid) {
           String value =  "";
            Cursor c = null;
            try {
                String[] whereArgs = new String[1];
                whereArgs[0] = parentGuid;
                String query = "SELECT CREATION_DT FROM SKETCHNAME WHERE PARENT_GUID=?";
                c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
                if (c.moveToNext()) {
                    value = c.getString(0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                closeCursor(c);
            }
            return value;
    }


    /**
     * Returns a GUID string, not a boolean; callers test it for emptiness.
     */
    public static String isSignatureExistsForCp(String workTypeRelGuid, String signStoreId, int profileGuid) {
        String signguid = "";
        // The franchise filter comes from the loss under the current LOSSID key.
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        String[] whereArgs = new String[]{workTypeRelGuid,
                Utils.getKeyValue("LOSSID"), loss.get_franid(), signStoreId};
        Cursor c = null;
        String query = "SELECT GUID_TX";
        query = query + " FROM WORK_AUTH_SIG ";
        query = query + " WHERE WORK_TYPE_REL_GUID=? AND LOSS_GUID=? AND FRANID=?";
        // Newest first, so the GUID returned is the most recent matching signature, or an empty
        // string when none match.
        query = query + " and (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) AND WOSIG_STORE_ID_TX=? order by creation_dt desc";
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            if (c.moveToNext()) {
                signguid = c.getString(0);
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return signguid;
    }

    /**
     * Returns an empty string when no relationship has this GUID.
     */
    public static String getSignatureTypeGuid(String signatureGuid) {
        String signTypeGuid = "";
        Cursor c = null;
        String whereArgs[] = new String[]{signatureGuid};
        String query = "SELECT SIGN_TYPE_GUID";
        query = query + " FROM WORKTYPE_SIGNTYPE_RELATIONSHIP ";
        query = query + " WHERE GUID_TX=?";
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            if (c.moveToNext()) {
                int i = 0;
                signTypeGuid = c.getString(i++);
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return signTypeGuid;
    }

    /**
     * Returns null when the signature type is not found or the query fails.
     */
    public static SignatureType getSignatureType(String guid) {
        String columns = toCSV(new String[]{"SIG_NM", "SIG_DATE_VALUE"});
        Cursor c = null;
        String whereArgs[] = new String[]{guid};
        String query = "SELECT " + columns + " FROM SIGNTYPE ";
        query = query + " WHERE GUID_TX=?";
        SignatureType st = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, whereArgs);
            if (c.moveToNext()) {
                st = new SignatureType();
                int i = 0;
                st.set_signName(c.getString(i++));
                st.set_sig_date_value(c.getString(i++));
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return st;
    }

    /**
     * Returns the first relationship GUID joining the two types, or an empty string.
     */
    public static String getWoTypeGuid(String sigTypeGuid, String woTypeGuid) {
        String guid = "";
        String whereArgs[] = new String[]{sigTypeGuid, woTypeGuid};
        String query = "SELECT GUID_TX";
        query = query + " FROM WORKTYPE_SIGNTYPE_RELATIONSHIP ";
        query = query + " WHERE SIGN_TYPE_GUID=? AND WORK_TYPE_GUID=?";
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, whereArgs);
            if (c.moveToNext()) {
                guid = c.getString(0);
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return guid;
    }

    public static SketchName getSketchNameGuid(String parentGuid) {
        SketchName sketch = null;
        String whereArgs[] = new String[]{parentGuid};
        String query = "SELECT * FROM SKETCHNAME ";
        query = query + " WHERE PARENT_GUID=?";
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, whereArgs);
            if (c.moveToNext()) {
                sketch = new SketchName();
                // SELECT * is read by column index, 6 for the GUID and 3 for the name, so this
                // depends on the physical column order of SKETCHNAME. Only the first matching row
                // is used.
                sketch.set_guid_tx(c.getString(6));
                sketch.set_sketch_name(c.getString(3));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return sketch;
    }

    /**
     * Returns one entry per SKETCHDETAILS row; only the POINTS column is filled.
     */
    public static ArrayList<SketchDetails> getSketchDetails(String guid) {
        ArrayList<SketchDetails> list = new ArrayList<SketchDetails>();
        String whereArgs[] = new String[]{guid};
        String query = "SELECT POINTS FROM SKETCHDETAILS  WHERE PARENT_GUID=?";
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            while (c.moveToNext()) {
                SketchDetails details = new SketchDetails();
                details.set_points(c.getString(0));
                list.add(details);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return list;
    }

    public static boolean isDryingChamberExists(String parentIdTx) {
        String whereArgs[] = new String[]{parentIdTx};
        String query = "SELECT * FROM DRY_CHAMBER ";
        // Only ACTIVE '1' or NULL counts as active here; 'TRUE' is not accepted, unlike the asset
        // and form queries.
        query = query + " WHERE PARENT_ID_TX=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
        Cursor c = null;
        boolean exists = false;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, whereArgs);
            // Existence is decided by whether any row can be read.
            exists = c.moveToNext();
        } catch (Throwable e) {
        }
        closeCursor(c);
        return exists;
    }

    /**
     * Only the GUID and name are filled on each chamber.
     */
    public static ArrayList<DryChamber> getAllDryChamber(String parentId) {
        ArrayList<DryChamber> list = new ArrayList<DryChamber>();
        String whereArgs[] = new String[]{parentId};
        String cols = toCSV(new String[]{"guid_tx", "chamber_nm"});
        String query = "SELECT " + cols + " FROM DRY_CHAMBER ";
        query = query + " WHERE PARENT_ID_TX=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            while (c.moveToNext()) {
                DryChamber chamber = new DryChamber();
                int i = 0;
                chamber.set_guid_tx(c.getString(i++));
                chamber.set_chamber_nm(c.getString(i++));
                list.add(chamber);
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return list;
    }

    public static boolean isDryChamberNameExists(String chamberNm, String parentId) {
        String whereArgs[] = new String[]{chamberNm, parentId};
        String value = "*";
        String query = "SELECT " + value + " FROM DRY_CHAMBER ";
        // The name is compared with plain equality inside one parent, using the same active rule
        // as the other chamber queries.
        query = query + " WHERE CHAMBER_NM=? AND PARENT_ID_TX=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
        Cursor c = null;
        boolean exists = false;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, whereArgs);
            exists = c.moveToNext();
        } catch (Throwable e) {
        }
        closeCursor(c);
        return exists;
    }

    /**
     * Column order here must match the getter order in setContentHolderProperties.
     */
    private static String[] getContentHoldeFields() {
        return new String[]{"GUID_TX", "PARENT_GUID_TX", "BARCODE"};
    }

    /**
     * Reads columns by position in the order given by getContentHoldeFields.
     */
    private static void setContentHolderProperties(Cursor c, AtContentHolderDetails cHolder) {
        int i = 0;
        cHolder.set_guid(c.getString(i++));
        cHolder.set_parentGuid(c.getString(i++));
        cHolder.set_barcode(c.getString(i++));
    }

    /**
     * Active is '1', any casing of 'true', or NULL.
     */
    public static ArrayList<AtContentHolderDetails> getAssetsByParentGuid(String parentGuid) {
        ArrayList<AtContentHolderDetails> list = new ArrayList<AtContentHolderDetails>();
        String[] whereArgs = new String[]{parentGuid};
        String query = "SELECT " + toCSV(getContentHoldeFields());
        query = query + " FROM AT_CONTENT_HOLDER_DETAILS";
        query = query + " WHERE PARENT_GUID_TX=?";
        query = query + " AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL )";
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            while (c.moveToNext()) {
                AtContentHolderDetails holder = new AtContentHolderDetails();
                setContentHolderProperties(c, holder);
                list.add(holder);
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return list;
    }

    /**
     * Matches on the parent's barcode stored in REF_BARCODE, not on a GUID.
     */
    public static ArrayList<AtContentHolderDetails> getAssetsByParentBarCode(String parentBarcode) {
        ArrayList<AtContentHolderDetails> list = new ArrayList<AtContentHolderDetails>();
        String[] whereArgs = new String[]{parentBarcode};
        String query = "SELECT " + toCSV(getContentHoldeFields());
        query = query + " FROM AT_CONTENT_HOLDER_DETAILS ";
        query = query + " WHERE REF_BARCODE=?";
        query = query + " AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(query, whereArgs);
            while (c.moveToNext()) {
                AtContentHolderDetails holder = new AtContentHolderDetails();
                setContentHolderProperties(c, holder);
                list.add(holder);
            }
        } catch (Throwable e) {
        }
        closeCursor(c);
        return list;
    }

    public static ArrayList<AtContentHolderDetails> getAsset(String parentBarcode, String barcode, String parentGuid) {
        ArrayList<AtContentHolderDetails> list = new ArrayList<AtContentHolderDetails>();
        String query = "";
        String whereArgs[] = null;
        // With no parent GUID, the asset is found by the parent's barcode; otherwise by either
        // GUID column plus the barcode.
        if (StringUtil.isEmpty(parentGuid)) {
            query = " SELECT " + toCSV(getContentHoldeFields());
            query = query + " FROM AT_CONTENT_HOLDER_DETAILS ";
            query = query + " WHERE REF_BARCODE=? AND BARCODE=?";
            query = query + " AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
            whereArgs = new String[]{parentBarcode, barcode};
        } else {
            // Arguments bind in placeholder order: PARENT_GUID_TX, REF_GUID_TX, BARCODE.
            whereArgs = new String[]{parentBarcode, parentGuid, barcode};
            query = " SELECT " + toCSV(getContentHoldeFields());
            query = query + " FROM AT_CONTENT_HOLDER_DETAILS ";
            query = query + " WHERE (PARENT_GUID_TX=? OR REF_GUID_TX=?)AND BARCODE=?";
            query = query + " AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
        }
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            while (c.moveToNext()) {
                AtContentHolderDetails holder = new AtContentHolderDetails();
                setContentHolderProperties(c, holder);
                list.add(holder);
            }
        } catch (Throwable e) {

        }
        closeCursor(c);
        return list;
    }

    public static ArrayList<DryLogDetail> getDryLogDetails(String dehuGuid, int trip) {
        ArrayList<DryLogDetail> list = null;
        // The first argument is matched against the drying chamber's GUID_TX. Only D and C logs
        // count, and the detail, log and chamber rows must each be active ('1' or NULL).
        String query = "Select DLD.LOG_DET_GPP,DLD.TRIP,DLD.GUID_TX From DRY_LOG Left Join Dehus On DRY_LOG.Guid_Tx = Dehus.Parent_Id_Tx Inner Join DRY_LOG_DETAIL DLD On DRY_LOG.GUID_TX = DLD.Parent_Id_TX  Inner Join DRY_CHAMBER DC On DC.GUID_TX = DRY_LOG.Parent_Id_TX  Where DRY_LOG.Log_Cd IN ('D','C') And  DC.GUID_TX =? AND  DLD.trip=?  And  (DLD.Active ='1' OR DLD.ACTIVE IS NULL)  And  (DRY_LOG.Active ='1' OR DRY_LOG.Active is null)  And (DC.Active ='1' or dc.active is null)";
        // The trip number is bound as text, so it is compared to DLD.trip as a string.
        String[] whereArgs = new String[]{dehuGuid, String.valueOf(trip)};
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            // The list is created only after the query succeeds, so a failed query returns null,
            // while no matching rows returns an empty list.
            list = new ArrayList<DryLogDetail>();
            while (c.moveToNext()) {
                DryLogDetail detail = new DryLogDetail();
                detail.set_log_det_gpp(c.getDouble(0));
                detail.set_trip(c.getInt(1));
                detail.set_guid_tx(c.getString(2));
                list.add(detail);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return list;
    }

    public static boolean isWorkAuthorizationSaved1(String workTypeGuid) {
        // The loss comes from the current LOSSID key; its franchise, GUID and account code all
        // have to match the signature row.
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        String[] whereArgs = new String[]{workTypeGuid, loss.get_franid(), loss.get_guid_tx(), loss.get_pri_acct_cd()};
        Cursor c = null;
        String query = "select was.guid_tx  from work_auth_sig was inner join worktype_signtype_relationship wsr  on  was.work_type_rel_guid=wsr.guid_tx inner join  work_auth_type wat on wat.guid_tx= wsr.work_type_guid where  wat.guid_tx=? and was.franid=? AND  was.loss_guid=? AND  WAS.PRI_ACCT_CD=? AND (IFNULL(WAS.ACTIVE,'1')='1' OR  UPPER(WAS.ACTIVE)='TRUE')";
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            if (c.moveToNext()) {
                // Returning here still runs the finally block, so the cursor is closed on this
                // path too.
                return true;
            }
        } catch (Throwable e) {
        }finally {
            closeCursor(c);
        }
        // Work types without signature types count as saved when manual or check box data exists
        if(!hasSignatures(workTypeGuid)) {
            if(hasManualOrCheckBoxData(workTypeGuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the work type has at least one relationship row; a NULL ACTIVE on either table
     * counts as active through IFNULL.
     */
    private static boolean hasSignatures(String workTypeGuid) {
        boolean value = false;
        String whereArgs[] = new String[] { workTypeGuid};
        String query = "SELECT WSR.* FROM WORKTYPE_SIGNTYPE_RELATIONSHIP WSR ";
        query = query + " INNER JOIN WORK_AUTH_TYPE WAT ON WAT.GUID_TX=WSR.WORK_TYPE_GUID ";
        query = query + " WHERE WAT.GUID_TX=? ";
        query = query + " AND (IFNULL(WSR.ACTIVE,'1')='1' OR UPPER(WSR.ACTIVE)='TRUE') AND (IFNULL(WAT.ACTIVE,'1')='1' OR UPPER(WAT.ACTIVE)='TRUE')";
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, whereArgs);
            if (c.moveToNext()) {
                value = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return value;
    }
}
