/*
 * Records in the local SQLite store that a piece of equipment has been placed in a container, and
 * queues that change for upload. checkAssetIntoContainer inserts an AT_CONTENT_HOLDER_DETAILS row.
 * It then builds a percent-encoded header and body, stores them as a SERVICEDATA row named
 * AT_UPLOADTRACKS, and starts this AsyncTask so that doInBackground runs
 * ServiceRecordProcessor.processServiceRecord off the calling thread. The static helpers insert
 * new equipment, delete detail rows and query assets through GenericDAO. Every insert, update and
 * delete runs inside a try that catches Throwable and does not rethrow.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class AssetTrackingUtils extends AsyncTask<String, Integer, String> {
    /**
     * Activity passed to StringUtil.getImei when the service header is built; nothing else reads
     * it.
     */
    private Activity _act;

    public AssetTrackingUtils(Activity act) {
        this._act = act;
    }

    /**
     * The caller's timestamp is encoded once with encodeTime and used as TIMESTAMP in both the
     * detail row and the service row; the current UTC time, also encoded, goes into the service
     * row's UTCOFFSET. roomId fills both PARENT_GUID_TX and REF_GUID_TX, the barcode is stored
     * after StringUtil.forXML, and ENTITY_CATEGORY_CODE is always Equipment. AsyncTask.execute may
     * run only once per instance, so a second successful call on the same object throws
     * IllegalStateException; use a fresh instance for each check-in.
     */
    public void checkAssetIntoContainer(String lossId, String roomId, String name, String refBarCode, String active, String serverStatus,
                                        String priAcctCd, String usedId, String userName, String refType, String barCode,
                                        String statusCode, String timestamp, String entityTypeListId, String code) {

        ContentValues cv = null;
        cv = new ContentValues();
        cv.put("GUID_TX", lossId);
        cv.put("PARENT_GUID_TX", roomId);
        cv.put("NAME", name);
        cv.put("REF_GUID_TX", roomId);
        cv.put("REF_TYPE", refType);
        cv.put("REF_BARCODE", refBarCode);
        cv.put("ACTIVE", active);
        cv.put("SERVER_STATUS", serverStatus);
        cv.put("PRI_ACCT_CD", priAcctCd);
        cv.put("FRANID", usedId);
        cv.put("USER_ID_NB", userName);
        cv.put("BARCODE", StringUtil.forXML(barCode));
        cv.put("STATUS_CODE", statusCode);
        String encodedTimestamp = encodeTime(timestamp);
        String localts = encodeTime(StringUtil.getUTCTime());
        cv.put("TIMESTAMP", encodedTimestamp);
        String entityCategoryCode = "Equipment";
        cv.put("ENTITY_CATEGORY_CODE", entityCategoryCode);
        DBHelper dbhelper = DBInitializer.getDbHelper();
        try {
            // bindString throws on null, so any null argument aborts this insert. The error is
            // swallowed and no service record is queued.
            SQLiteDatabase db = DBInitializer.getDbHelper().db;
            String sql = "INSERT INTO AT_CONTENT_HOLDER_DETAILS(GUID_TX,PARENT_GUID_TX,NAME,REF_GUID_TX,REF_TYPE,REF_BARCODE,ACTIVE,SERVER_STATUS,PRI_ACCT_CD,FRANID,USER_ID_NB,BARCODE,STATUS_CODE,TIMESTAMP,ENTITY_CATEGORY_CODE)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement insertStmt = db.compileStatement(sql);
            try {
            insertStmt.clearBindings();
            insertStmt.bindString(1, lossId);
            insertStmt.bindString(2, roomId);
            insertStmt.bindString(3, name);
            insertStmt.bindString(4, roomId);
            insertStmt.bindString(5, refType);
            insertStmt.bindString(6, refBarCode);
            insertStmt.bindString(7, active);
            insertStmt.bindString(8, serverStatus);
            insertStmt.bindString(9, priAcctCd);
            insertStmt.bindString(10, usedId);
            insertStmt.bindString(11, userName);
            insertStmt.bindString(12, StringUtil.forXML(barCode));
            insertStmt.bindString(13, statusCode);
            insertStmt.bindString(14, encodedTimestamp);
            insertStmt.bindString(15, entityCategoryCode);
            insertStmt.executeInsert();
            cv.clear();
            } finally {
                insertStmt.close();
            }
        } catch (Throwable t) {
            // This early return also skips execute, so processServiceRecord is not started for
            // this call.
            return;
        }

        // The upload body names the asset by the equipment name found for its barcode, not by the
        // name argument, and uses the container type code as REF_TYPE. getBody runs outside the
        // try, so an exception there reaches the caller after the detail row is already inserted.
        String asset_name = GenericDAO.getEquipmentName(barCode);
        String formatData = getBody(lossId, roomId, asset_name, "true", "false", usedId, priAcctCd, userName, "EQP", barCode, timestamp, roomId, code, statusCode, refBarCode);
        // The service row reuses lossId as its GUID_TX and roomId as both PARENTID and LOSS_GUID;
        // BLOCKNEXTENTRY and ISPROCESS start at 0.
        createServiceRecord(lossId, "AT_UPLOADTRACKS", roomId, getHeader("AT_UPLOADTRACKS", "", ""), formatData, encodedTimestamp, localts, "0", "0", roomId);
        // Runs last, so background processing begins only after both rows have been written;
        // doInBackground does not read the empty argument.
        execute("");
    }

    /** The form without refType: the container type (code) stands as refType. */
    public void checkAssetIntoContainer(String lossId, String roomId, String name, String refBarCode, String active, String serverStatus,
                                        String priAcctCd, String usedId, String userName, String barCode,
                                        String statusCode, String timestamp, String entityTypeListId, String code) {
        checkAssetIntoContainer(lossId, roomId, name, refBarCode, active, serverStatus, priAcctCd, usedId, userName,
                code, barCode, statusCode, timestamp, entityTypeListId, code);
    }

    /**
     * to insert values in service table
     */
    private static void createServiceRecord(String serviceGUID_TX, String serviceName,
                                            String parentId, String headerInfo, String body,
                                            String currentTime, String utcOffset,
                                            String blockNextEntry, String isProcess, String lossGUID_TX) {
        ContentValues cv = null;
        cv = new ContentValues();
        cv.put("GUID_TX", serviceGUID_TX);
        cv.put("SERVICENAME", serviceName);
        cv.put("PARENTID", parentId);
        cv.put("HEADERINFO", headerInfo);
        cv.put("BODY", body);
        cv.put("TIMESTAMP", currentTime);
        cv.put("UTCOFFSET", utcOffset);
        cv.put("BLOCKNEXTENTRY", blockNextEntry);
        cv.put("ISPROCESS", isProcess);
        cv.put("CURRENTTIME", System.currentTimeMillis());
        cv.put("LOSS_GUID", lossGUID_TX);
        DBHelper dbhelper = DBInitializer.getDbHelper();
        // Any failure, including a null argument rejected by bindString, is dropped silently, so
        // the caller cannot tell whether the row was queued.
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().db;
            String sql = "INSERT INTO SERVICEDATA(GUID_TX,SERVICENAME,PARENTID,HEADERINFO,BODY,TIMESTAMP,UTCOFFSET,BLOCKNEXTENTRY,ISPROCESS,CURRENTTIME,LOSS_GUID)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement insertStmt = db.compileStatement(sql);
            try {
            insertStmt.clearBindings();
            insertStmt.bindString(1, serviceGUID_TX);
            insertStmt.bindString(2, serviceName);
            insertStmt.bindString(3, parentId);
            insertStmt.bindString(4, headerInfo);
            insertStmt.bindString(5, body);
            insertStmt.bindString(6, currentTime);
            insertStmt.bindString(7, utcOffset);
            insertStmt.bindString(8, blockNextEntry);
            insertStmt.bindString(9, isProcess);
            // CURRENTTIME is the wall-clock milliseconds at insert time as a decimal string,
            // independent of the TIMESTAMP argument.
            insertStmt.bindString(10, String.valueOf(System.currentTimeMillis()));
            insertStmt.bindString(11, lossGUID_TX);
            insertStmt.executeInsert();
            cv.clear();
            } finally {
                insertStmt.close();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Builds the service header as XML-style elements with the angle brackets percent-encoded as
     * %3C and %3E. The user name comes from SupervisorInfo through StringUtil.getEncodedUserName,
     * and the password is trimmed before StringUtil.encodePassword. The device id is written
     * twice, as DID and DI. checkAssetIntoContainer passes empty strings for _recordType and name,
     * which gives empty TYPE and LossName elements.
     */
    public String getHeader(String serviceName, String _recordType, String name) {
        StringBuilder _headerSb = new StringBuilder();
        _headerSb.append("%3CSERVICEHEADER%3E");
        _headerSb.append("%3CSN%3E" + serviceName + "%3C/SN%3E");

        _headerSb.append("%3CUN%3E" + StringUtil.getEncodedUserName(SupervisorInfo.supervisor_name) + "%3C/UN%3E");
        _headerSb.append("%3CPWD%3E" + (StringUtil.encodePassword(StringUtil.toString(SupervisorInfo.supervisor_password).trim())) + "%3C/PWD%3E");

        _headerSb.append("%3CTZ%3E%3C/TZ%3E%3CUTO%3E0%3C/UTO%3E%3CVN%3E7.3.1.4%3C/VN%3E");
        _headerSb.append("%3CDID%3E" + StringUtil.getImei(_act) + "%3C/DID%3E");
        _headerSb.append("%3CAV%3E7.3.1.4%3C/AV%3E%3CSRC%3EANDROID%3C/SRC%3E");

        // addProjectType and addExtraHeaderElements append to this same builder, so where they are
        // called decides where their elements appear.
        StringUtil.addProjectType(_headerSb);

        _headerSb.append("%3CDI%3E" + StringUtil.getImei(_act) + "%3C/DI%3E");
        _headerSb.append("%3CDV%3E7.3.1.4%3C/DV%3E");
        _headerSb.append("%3CLN%3EDMOLIN%3C/LN%3E");


        // ts is the current time formatted by StringUtil.formatDateInYears, LOCALTS is
        // StringUtil.getUTCTime, and both pass through encodeTime.
        _headerSb.append("%3Cts%3E" + encodeTime(StringUtil.formatDateInYears(Calendar.getInstance().getTime())) + "%3C/ts%3E");
        _headerSb.append("%3CLOCALTS%3E" + encodeTime(StringUtil.getUTCTime()) + "%3C/LOCALTS%3E");
        _headerSb.append("%3CFranId%3E" + StringUtil.forXML(SupervisorInfo.supervisor_franchise) + "%3C/FranId%3E");
        _headerSb.append("%3CPAC%3E" + SupervisorInfo.supervisor_pri_acct_cd + "%3C/PAC%3E");
        _headerSb.append("%3CTYPE%3E" + _recordType + "%3C/TYPE%3E");
        _headerSb.append("%3CLossName%3E" + name + "%3C/LossName%3E");
        StringUtil.addExtraHeaderElements(_headerSb);
        _headerSb.append("%3C/SERVICEHEADER%3E");
        return _headerSb.toString();
    }

    private String encodeTime(String time) {
        return StringUtil.encodeTime(time);
    }

    /**
     * Builds the percent-encoded AT_CONTENT_HOLDER_DETAILS element for upload. NAME, FRANID and
     * BARCODE go through StringUtil.forXML, TIMESTAMP goes through encodeTime, and CODE is always
     * EQP.
     */
    private String getBody(String guid_tx, String parent_guid_tx, String name, String active, String server_status,
                           String fran_id, String pri_acct_cd, String userId, String entity_category_cd, String barcode,
                           String stime, String refguid, String reftype, String statuscode, String ref_barcode) {
        StringBuilder content = new StringBuilder();
        content.append(("%3CAT_CONTENT_HOLDER_DETAILS%3E"));
        content.append("%3CGUID_TX%3E" + guid_tx + "%3C/GUID_TX%3E");
        content.append("%3CPARENT_GUID_TX%3E" + parent_guid_tx + "%3C/PARENT_GUID_TX%3E");
        content.append("%3CNAME%3E" + StringUtil.forXML(name) + "%3C/NAME%3E");
        content.append("%3CACTIVE%3Etrue%3C/ACTIVE%3E");
        content.append("%3CSERVER_STATUS%3Efalse%3C/SERVER_STATUS%3E");
        content.append("%3CFRANID%3E" + StringUtil.forXML(fran_id) + "%3C/FRANID%3E");
        content.append("%3CPRI_ACCT_CD%3E" + pri_acct_cd + "%3C/PRI_ACCT_CD%3E");
        content.append("%3CUSER_ID_NB%3E" + userId + "%3C/USER_ID_NB%3E");
        content.append("%3CENTITY_CATEGORY_CODE%3E" + entity_category_cd + "%3C/ENTITY_CATEGORY_CODE%3E");
        content.append("%3CBARCODE%3E" + StringUtil.forXML(barcode) + "%3C/BARCODE%3E");
        content.append("%3CTIMESTAMP%3E" + encodeTime(stime) + "%3C/TIMESTAMP%3E");
        content.append("%3CREF_GUID_TX%3E" + refguid + "%3C/REF_GUID_TX%3E");
        content.append("%3CREF_TYPE%3E" + reftype + "%3C/REF_TYPE%3E");
        content.append("%3CSTATUS_CODE%3E" + statuscode + "%3C/STATUS_CODE%3E");
        content.append("%3CREF_BARCODE%3E" + ref_barcode + "%3C/REF_BARCODE%3E");
        // REF_FRANID is added only when the reference type is LOS in any letter case. Its value is
        // the franchise of the loss whose id comes from Utils.getKeyValue("LOSSID"); if
        // GenericDAO.getLoss returns null, get_franid throws NullPointerException.
        if ("LOS".equalsIgnoreCase(reftype)) {
            content.append("%3CREF_FRANID%3E" + GenericDAO.getLoss((Utils.getKeyValue("LOSSID")), "1")
                    .get_franid() + "%3C/REF_FRANID%3E");
        }
        content.append("%3CCODE%3EEQP%3C/CODE%3E");
        content.append("%3C/AT_CONTENT_HOLDER_DETAILS%3E");
        return content.toString();
    }

    /**
     * Sets STATUS_CODE to ONSITEPO on every active detail row with this barcode, where active
     * means ACTIVE is 1, TRUE in any case, or NULL; errors are dropped.
     */
    public void updateStatusCode(String barcode) {
        DBHelper dbhelper = DBInitializer.getDbHelper();
        try {
            String sql = "UPDATE AT_CONTENT_HOLDER_DETAILS SET STATUS_CODE = 'ONSITEPO' WHERE BARCODE=? AND (ACTIVE='1' or upper(active)='TRUE' OR ACTIVE IS NULL)";
            dbhelper.tryExecuteWithArgs(sql, barcode);
        } catch (Throwable t) {

        }
    }

    /**
     * Deletes the same set of active rows that updateStatusCode updates, so rows whose ACTIVE is 0
     * or false remain.
     */
    public void updatePreviousRecord(String barcode) {
        DBHelper dbhelper = DBInitializer.getDbHelper();
        try {
            String sql = "DELETE FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=? AND (ACTIVE='1' or upper(active)='TRUE' OR ACTIVE IS NULL)";
            dbhelper.tryExecuteWithArgs(sql, barcode);
        } catch (Throwable t) {

        }
    }

    /**
     * Inserts an AT_CONTENT_HOLDER row tied to the supervisor's account code and franchise, marked
     * active as True. The guid argument is returned whether or not the insert succeeded, and
     * failures are only printed.
     */
    public static String createNewEquipment(String guid, String barcode, String eqCode, String eqpName) {
        ContentValues cv = null;
        cv = new ContentValues();
        cv.put("GUID_TX", guid);
        cv.put("ENTITY_CATEGORY_CODE", eqCode);
        cv.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
        cv.put("FRANID", SupervisorInfo.supervisor_franchise);
        cv.put("NAME", eqpName);
        cv.put("BARCODE", barcode);
        cv.put("ACTIVE", "True");

        DBHelper dbhelper = DBInitializer.getDbHelper();
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().db;
            String sql = "INSERT INTO AT_CONTENT_HOLDER(GUID_TX,ENTITY_CATEGORY_CODE,PRI_ACCT_CD,FRANID,NAME,BARCODE,ACTIVE)"
                    + " VALUES(?,?,?,?,?,?,?)";
            SQLiteStatement insertStmt;
            insertStmt = db.compileStatement(sql);
            try {
            insertStmt.clearBindings();
            insertStmt.bindString(1, guid);
            // With a null eqCode, parameter 2 stays unbound after clearBindings and SQLite stores
            // NULL; a null in any other value makes bindString throw, and the row is not inserted.
            if (eqCode != null) {
                insertStmt.bindString(2, eqCode);
            }
            insertStmt.bindString(3, SupervisorInfo.supervisor_pri_acct_cd);
            insertStmt.bindString(4, SupervisorInfo.supervisor_franchise);
            insertStmt.bindString(5, eqpName);
            insertStmt.bindString(6, barcode);
            insertStmt.bindString(7, "True");
            insertStmt.executeInsert();
            } finally {
                insertStmt.close();
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return guid;
    }

    /**
     * Runs on the AsyncTask worker thread after execute in checkAssetIntoContainer; it ignores
     * params and always returns an empty string.
     */
    @Override
    protected String doInBackground(String... params) {
        ServiceRecordProcessor.processServiceRecord();
        return "";
    }

    /**
     * Removes every detail row whose parent or reference is the given guid; for rows written by
     * checkAssetIntoContainer, both columns hold the room id.
     */
    public static void deleteRecord(String guid_tx) {
        DBHelper dbhelper = DBInitializer.getDbHelper();
        try {
            String sql = "DELETE FROM AT_CONTENT_HOLDER_DETAILS WHERE PARENT_GUID_TX =? OR REF_GUID_TX=?";
            dbhelper.tryExecuteWithArgs(sql, guid_tx, guid_tx);
        } catch (Throwable t) {

        }

    }

    /**
     * True when GenericDAO.getAsset, called with an empty first argument and these two ids,
     * returns a non-empty list; a null list counts as empty.
     */
    public static boolean getAssetByParentGuid(String selLossId, String selRoomId) {
        ArrayList<AtContentHolderDetails> assetList = GenericDAO.getAsset("", selLossId, selRoomId);
        if (assetList == null || assetList.size() == 0) {
            return false;
        }
        return true;
    }

    /** True when the asset with this barcode is already held under the parent's barcode. */
    public static boolean getAssetByParentBarCode(String barcode, String parentBarcode) {
        ArrayList<AtContentHolderDetails> assetList = GenericDAO.getAsset(parentBarcode, barcode, "");
        return assetList != null && assetList.size() > 0;
    }

    /** The loss's name, or "" when the loss is not found. */
    public static String getLossName(String lossGuid) {
        Loss loss = GenericDAO.getLoss(lossGuid, "");
        return loss == null ? "" : StringUtil.toString(loss._loss_nm);
    }
}
