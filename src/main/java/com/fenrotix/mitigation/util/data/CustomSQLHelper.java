package com.fenrotix.mitigation.util.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.QueryBuilder;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Date;

/**
 * The Class CustomSQLHelper.
 */
public class CustomSQLHelper {

    /**
     * Insert record to media.
     *
     * @param path     the path
     * @param lat_long the lat_long
     * @return the string
     */
    public static String insertRecordToMedia(String path, double[] lat_long, int isDateSaved, String parentId, String parentType, String tag, String note, int mediaType) {
        // Creates a LOSSPIC row for media captured on this device. It uses a new GUID, the current
        // UTC time, the signed-in supervisor as creator and the loss from the stored LOSSID key.
        // Any failure returns null in place of the GUID.
        final String GUID_TX = StringUtil.getGuid();
        // TIMESTAMP is derived from this first clock reading, and CREATION_DT from a second
        // getUTCTime2 call at index 4. The two columns can therefore differ by the time between
        // the calls.
        final Date date = DateUtil.convertToDate(StringUtil.getUTCTime2());
        try {
            // The eighteen columns and eighteen placeholders must stay equal in number and in the
            // order of the binds below. A count mismatch makes compileStatement fail, and the
            // method then returns null.
            String INS = "INSERT INTO LOSSPIC(PARENT_ID_TX,PARENT_TYPE,GUID_TX,CREATION_DT,CREATION_USER_ID,TIMESTAMP,PIC_PATH,LOSS_GUID,ISUPLOADED,ISSKETCHPAD,ACTIVE,CLOUD_UPLOAD_STATUS,TAG,NOTE,ISDATESAVED,IMG_LAT,IMG_LON,MEDIA_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The statement is compiled on the helper's db handle on each call. Errors from
            // compiling, binding or executing are all caught below, so this method never throws.
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(INS);
            st.clearBindings();
            // bindString throws IllegalArgumentException on null. So a null parentId, parentType,
            // path, tag, note or supervisor id drops the whole row inside the catch.
            st.bindString(1, parentId);
            st.bindString(2, parentType);
            st.bindString(3, GUID_TX);
            st.bindString(4, StringUtil.getUTCTime2());
            st.bindString(5, SupervisorInfo.supervisor_id);
            // TIMESTAMP holds epoch milliseconds as text. A Date 2.5 seconds after the epoch binds
            // "2500".
            st.bindString(6, String.valueOf(date.getTime()));
            st.bindString(7, path);
            // The loss id comes from the stored LOSSID key, not from the arguments. The row
            // belongs to whatever loss that key holds at call time.
            st.bindString(8, Utils.getKeyValue("LOSSID"));
            // These fixed flags mark a locally captured record: ISUPLOADED 0, ISSKETCHPAD 0,
            // ACTIVE 1 and CLOUD_UPLOAD_STATUS 0. The download path writes ISUPLOADED 1 and
            // CLOUD_UPLOAD_STATUS 4 instead.
            st.bindString(9, "0");
            st.bindString(10, "0");
            st.bindString(11, "1");
            st.bindString(12, "0");
            st.bindString(13, tag);
            st.bindString(14, note);
            st.bindString(15, String.valueOf(isDateSaved));
            // lat_long must have at least two entries. A shorter array throws here, and the row is
            // not written. A latitude of 12.5 is stored as the text "12.5".
            st.bindString(16, String.valueOf(lat_long[0]));//lat
            st.bindString(17, String.valueOf(lat_long[1]));//lon
            // mediaType is stored as its decimal text, so 3 binds "3".
            st.bindString(18, String.valueOf(mediaType));//MEDIA_TYPE
            st.executeInsert();
        } catch (Throwable t) {
            return null;
        }
        // This GUID is returned only when the insert above succeeded. A failed insert returns
        // null instead.
        return GUID_TX;
    }


    /**
     * Insert a downloaded media record.
     *
     * @param autoGuid
     * @param path
     * @param lat
     * @param lon
     * @param isDateSaved
     * @param parentGuid
     * @param parentType
     * @param mediaTag
     * @param note
     * @param mediaType
     * @param lossId
     * @param isSketchPad
     * @param creationTs
     * @param creationUserId
     * @return
     */
    public static String insertRecordToMediaForDownload(String autoGuid, String path, String lat,
                                                        String lon, int isDateSaved,
                                                        String parentGuid, String parentType, String mediaTag, String note, int mediaType, String lossId, String isSketchPad
            , String creationTs, String creationUserId) {
        // Writes a LOSSPIC row for media received from the server. It keeps the caller's GUID,
        // loss id, creator, sketch-pad flag and coordinates instead of generating them locally.
        // autoGuid is returned when the insert succeeds, and null when it fails.
        final String GUID_TX = autoGuid;
        // The current UTC time is used only when creationTs is empty. This fallback feeds
        // TIMESTAMP alone.
        final Date date = DateUtil.convertToDate(StringUtil.isEmpty(creationTs) ? StringUtil.getUTCTime2() : creationTs);
        try {
            String INS = "INSERT INTO LOSSPIC(PARENT_ID_TX,PARENT_TYPE,GUID_TX,CREATION_DT,CREATION_USER_ID,TIMESTAMP,PIC_PATH,LOSS_GUID,ISUPLOADED,ISSKETCHPAD,ACTIVE,CLOUD_UPLOAD_STATUS,TAG,NOTE,ISDATESAVED,IMG_LAT,IMG_LON,MEDIA_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(INS);
            st.clearBindings();
            st.bindString(1, parentGuid);
            st.bindString(2, parentType);
            st.bindString(3, GUID_TX);
            // CREATION_DT always receives creationTs as given. If creationTs is null, this bind
            // throws and no row is written, even though TIMESTAMP had a fallback.
            st.bindString(4, creationTs);
            st.bindString(5, creationUserId);
            st.bindString(6, String.valueOf(date.getTime()));
            st.bindString(7, path);
            st.bindString(8, lossId);
            // A downloaded record is stored as already uploaded, with ISUPLOADED 1 and
            // CLOUD_UPLOAD_STATUS 4. A locally captured one gets 0 and 0.
            st.bindString(9, "1");
            st.bindString(10, isSketchPad);
            st.bindString(11, "1");
            st.bindString(12, "4");
            st.bindString(13, mediaTag);
            st.bindString(14, note);
            // ISDATESAVED stores the caller's isDateSaved value.
            st.bindString(15, String.valueOf(isDateSaved));
            // lat and lon are stored exactly as the caller's text, with no numeric conversion.
            st.bindString(16, lat);
            st.bindString(17, lon);
            st.bindString(18, String.valueOf(mediaType));
            st.executeInsert();
        } catch (Throwable t) {
            return null;
        }

        return GUID_TX;
    }

    /**
     * Insert row to drychamber_area.
     *
     * @param GUID_TX          the gUID_ t x
     * @param DRYCHAMBERID_TX  the dRYCHAMBERI d_ t x
     * @param CATID_TX         the cATI d_ t x
     * @param CLASSID_TX       the cLASSI d_ t x
     * @param AREAID_TX        the aREAI d_ t x
     * @param TREATED_DT       the tREATE d_ dt
     * @param AREA_OBST_NB     the aREA_OBST
     * @param AREA_AFFECTED_SQ the aREA_ affecte d_ sq
     * @param CREATION_DT      the cREATIO n_ dt
     * @param TIMESTAMP        the tIMESTAMP
     */
    public static void insertRowToDryChamberArea(String GUID_TX,
                                                 String DRYCHAMBERID_TX, String CATID_TX, String CLASSID_TX,
                                                 String AREAID_TX, String TREATED_DT, String AREA_OBST_NB,
                                                 String AREA_AFFECTED_SQ, String CREATION_DT, String TIMESTAMP) {
        // Binds ten values in the placeholder order of QueryBuilder._dryChamberAreaInserQuery. If
        // the parameters are reordered without changing that query, values land in the wrong
        // columns. Failures are printed, not thrown.
        try {
            String INS_QRY = QueryBuilder._dryChamberAreaInserQuery;
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);
            st.clearBindings();

            st.bindString(1, GUID_TX);
            st.bindString(2, DRYCHAMBERID_TX);
            st.bindString(3, CATID_TX);
            st.bindString(4, CLASSID_TX);
            st.bindString(5, AREAID_TX);
            st.bindString(6, TREATED_DT);
            st.bindString(7, AREA_OBST_NB);
            st.bindString(8, AREA_AFFECTED_SQ);
            st.bindString(9, CREATION_DT);
            st.bindString(10, TIMESTAMP);

            st.executeInsert();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Insert row to dc.
     *
     * @param GUID_TX          the gUID_ t x
     * @param LOSS_GUID        the lOS s_ guid
     * @param LOSS_NAME        the lOS s_ name
     * @param CREATION_DT      the cREATIO n_ dt
     * @param URVID_TX         the uRVI d_ t x
     * @param COMPANY_NAME     the cOMPAN y_ name
     * @param COMPANY_ADDR     the cOMPAN y_ addr
     * @param CONTACT_NAME     the cONTAC t_ name
     * @param EMAIL            the eMAIL
     * @param PHONE_TX         the pHON e_ t x
     * @param PHONE_EXT        the pHON e_ ext
     */
    public static void insertRowToDc(String GUID_TX, String LOSS_GUID,
                                     String LOSS_NAME, String CREATION_DT, String URVID_TX,
                                     String COMPANY_NAME, String COMPANY_ADDR,
                                     String CONTACT_NAME, String EMAIL, String PHONE_TX,
                                     String PHONE_EXT) {
        try {

            // Compiles against getWritableDatabase(), where the other helpers use the helper's db
            // field. The eleven binds follow the placeholder order of
            // QueryBuilder._dryChamberInsertQuer.
            String qry = QueryBuilder._dryChamberInsertQuer;

            SQLiteStatement stmt = DBInitializer.getDbHelper()
                    .getWritableDatabase().compileStatement(qry);

            stmt.clearBindings();

            stmt.bindString(1, GUID_TX);
            stmt.bindString(2, LOSS_GUID);
            stmt.bindString(3, LOSS_NAME);
            stmt.bindString(4, CREATION_DT);
            stmt.bindString(5, URVID_TX);
            stmt.bindString(6, COMPANY_NAME);
            stmt.bindString(7, COMPANY_ADDR);
            stmt.bindString(8, CONTACT_NAME);
            stmt.bindString(9, EMAIL);
            stmt.bindString(10, PHONE_TX);
            // Only PHONE_EXT passes through StringUtil.toString before binding. Every other
            // argument is bound as given and must not be null.
            stmt.bindString(11, StringUtil.toString(PHONE_EXT));
            stmt.executeInsert();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Insert row to action item status.
     *
     * @param TERM       the tERM
     * @param RECORDED   the rECORDED
     * @param COMPLETED  the cOMPLETED
     * @param LOSS_GUID  the lOS s_ guid
     * @param RECORDEDBY the rECORDEDB y
     * @param COMMENT    the cOMMENT
     * @param URVID_TX   the urvi d_ t x
     * @param TIMESTAMP  the tIMESTAMP
     * @param ACTIVE     the aCTIVE
     */
    public static void insertRowToActionItemStatus(String TERM,
                                                   String RECORDED, String COMPLETED, String LOSS_GUID,
                                                   String RECORDEDBY, String COMMENT, String URVID_TX,
                                                   String TIMESTAMP, String ACTIVE) {
        // Binds nine values in the placeholder order of QueryBuilder._actionItemStatusInsertQry. A
        // null argument makes its bind throw, and the stack trace is printed.
        String INS = QueryBuilder._actionItemStatusInsertQry;

        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS);

            st.clearBindings();

            st.bindString(1, TERM); // 1
            st.bindString(2, RECORDED); // 2
            st.bindString(3, COMPLETED);
            st.bindString(4, LOSS_GUID);
            st.bindString(5, RECORDEDBY);
            st.bindString(6, COMMENT);
            st.bindString(7, URVID_TX);
            st.bindString(8, TIMESTAMP);
            st.bindString(9, ACTIVE);
            st.executeInsert();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Insert row to action item.
     *
     * @param GUID_TX           the gUID_ t x
     * @param LOSS_GUID         the lOS s_ guid
     * @param USERID            the useri d_ t x
     * @param UDAPACT_ID        the udapac t_ id
     * @param UDAPTYPE_SEQ_ID   the udaptyp e_ see d_ id
     * @param ACTIVEFLAG        the aCTIVEFLA g_ in
     * @param NOTE_TX           the nOT e_ t x
     * @param TIMESTAMP         the tIMESTAMP
     * @param DISPLAY_ACTION_TX the displa y_ actio n_ tx
     * @param DUE_DT            the dU e_ dt
     * @param STATUS_ID_TX      the statu s_ i d_ t x
     * @param REMIND_US_TX      the remin d_ u s_ tx
     * @param COMPLIANCE_NOTE   the complianc e_ not e_ tx
     * @param COMPLIANCE_ID     the complianc e_ id
     */
    public static void insertRowToActionItem(String GUID_TX,
                                             String LOSS_GUID, String USERID, String UDAPACT_ID,
                                             String UDAPTYPE_SEQ_ID, String ACTIVEFLAG, String NOTE_TX,
                                             String TIMESTAMP, String DISPLAY_ACTION_TX, String DUE_DT,
                                             String STATUS_ID_TX, String REMIND_US_TX,
                                             String COMPLIANCE_NOTE, String WORKCOMPLETED,
                                             String COMPLIANCE_ID) {
        // Values are bound by position against QueryBuilder._actionItemInsertQuery, so the index
        // used for each argument must match that query's column order.
        String INS = QueryBuilder._actionItemInsertQuery;

        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS);
            st.clearBindings();

            st.bindString(1, GUID_TX); // 1
            st.bindString(2, LOSS_GUID); // 2
            st.bindString(3, USERID); // 3
            st.bindString(4, UDAPACT_ID); // 4
            st.bindString(5, UDAPTYPE_SEQ_ID); // 5
            st.bindString(6, ACTIVEFLAG);// 6
            st.bindString(7, NOTE_TX); // 7
            st.bindString(8, TIMESTAMP);
            st.bindString(9, DISPLAY_ACTION_TX);
            st.bindString(10, DUE_DT);
            st.bindString(11, STATUS_ID_TX);
            st.bindString(12, REMIND_US_TX);
            st.bindString(13, COMPLIANCE_NOTE);
            st.bindString(14, WORKCOMPLETED);
            st.bindString(15, COMPLIANCE_ID);

            st.executeInsert();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Insert row to dates
     *
     * @param GUID_TX           the gUID_ t x
     * @param LOSS_GUID         the lOS s_ guid
     * @param DATE_NAME         the d a t e_ name
     * @param DATE_CAPTION      the d a t e_ caption
     * @param DATE_VALUE        the d a t e_ value
     * @param DATE_DISPLAY_MODE the d a t e_ displa y_ mode
     * @param DATE_EDITMODE     the d a t e_ editmod e_ tx
     * @param DATE_TYPE         the d a t e_ typ e_ tx
     * @param DATE_DISPLAY      the d a t e_ display
     * @param DATE_SEQID        the d a t e_ seqid
     * @param DATE_MODEL        the d a t e_ model
     * @param DATE_MANDITORY    the d a t e_ mandito r y_ tx
     * @param DATE_WARNING      the d a t e_ warning
     */
    public static void insertRowToDates(String GUID_TX, String LOSS_GUID,
                                        String DATE_NAME, String DATE_CAPTION, String DATE_VALUE,
                                        String DATE_DISPLAY_MODE, String DATE_EDITMODE,
                                        String DATE_TYPE, String DATE_DISPLAY, String DATE_SEQID,
                                        String DATE_MODEL, String DATE_MANDITORY, String DATE_WARNING,
                                        String DIRTY) {
        // Fourteen values are bound in the order of QueryBuilder._dateInsertQuery. Failures are
        // swallowed without logging, so a null argument leaves no trace and no row.
        String INS = QueryBuilder._dateInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS);
            st.clearBindings();

            st.bindString(1, GUID_TX); // 1
            st.bindString(2, LOSS_GUID); // 2
            st.bindString(3, DATE_NAME); // 3
            st.bindString(4, DATE_CAPTION); // 4
            st.bindString(5, DATE_VALUE); // 5
            st.bindString(6, DATE_DISPLAY_MODE);// 6
            st.bindString(7, DATE_EDITMODE); // 7
            st.bindString(8, DATE_TYPE);
            st.bindString(9, DATE_DISPLAY);
            st.bindString(10, DATE_SEQID);
            st.bindString(11, DATE_MODEL);
            st.bindString(12, DATE_MANDITORY);
            st.bindString(13, DATE_WARNING);
            st.bindString(14, DIRTY);
            st.executeInsert();
        } catch (Throwable e) {
        }

    }

    /**
     * Insert row to fo props.
     *
     * @param LOSS_GUID  the lOS s_ guid
     * @param PROPERTYNM the pROPERTYN m
     * @param PROPERTYVL the pROPERTY v l_ tx
     * @param FOVALUE    the fovalu e_ nb
     * @param FOGUID     the fogui d_ tx
     * @param GUID_TX    the gUID_ t x
     * @param LOCID      the locid
     * @param TEMPLETEID the templetei d_ tx
     * @param CRUSERID   the crusni d_ tx
     * @param CRDATE     the crda t e_ tx
     */
    public static void insertRowToFoProps(String LOSS_GUID, String PROPERTYNM,
                                          String PROPERTYVL, String FOVALUE, String FOGUID,
                                          String GUID_TX, String LOCID, String TEMPLETEID,
                                          String CRUSERID, String CRDATE) {
        // Ten values are bound in the order of QueryBuilder._floorObjectPropsInsertQuery. Any
        // failure is discarded silently.
        String INS_QRY = QueryBuilder._floorObjectPropsInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);
            st.clearBindings();

            st.bindString(1, LOSS_GUID); // 1
            st.bindString(2, PROPERTYNM); // 2
            st.bindString(3, PROPERTYVL); // 3
            st.bindString(4, FOVALUE); // 4
            st.bindString(5, FOGUID); // 5
            st.bindString(6, GUID_TX);// 6
            st.bindString(7, LOCID); // 7
            st.bindString(8, TEMPLETEID);
            st.bindString(9, CRUSERID);
            st.bindString(10, CRDATE);
            st.executeInsert();
        } catch (Throwable e) {
        }

    }

    /**
     * Insert row to fo.
     *
     * @param GUID_TX      the gUID_ t x
     * @param LOSS_GUID    the lOS s_ guid
     * @param FOID         the foid
     * @param LOCTYPE      the loctype
     * @param QRMID        the qrmid
     * @param FONM         the fonm
     * @param TEMPID       the tempid
     * @param FOLOCID      the folocid
     * @param GISAFFECTTED the gisafftect d_ tx
     * @param CRDT         the crdt
     * @param CRUSERID     the cruser id
     * @param FPA          the fpa
     * @param TEXTUREVAL   the textureva l_ tx
     * @param LATITUDE     the latitud e_ tx
     * @param LONGITUDE    the longitud e_ tx
     * @param DESC_TX      the desc_ tx
     * @param FPB          the fpb
     */
    public static void insertRowToFloorObject(String GUID_TX, String LOSS_GUID,
                                              String FOID, String LOCTYPE, String QRMID, String FONM,
                                              String TEMPID, String FOLOCID, String GISAFFECTTED,
                                              String CRDT, String CRUSERID, String FPA, String TEXTUREVAL,
                                              String LATITUDE, String LONGITUDE, String DESC_TX, String FPB) {
        /*
         * Insertion_Query for FloorObjects
		 */

        String INS_QRY = QueryBuilder._foInsertQuery;

        // Seventeen values are bound in the order of QueryBuilder._foInsertQuery. A null argument
        // is reported only through the printed stack trace.
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);
            st.clearBindings();

            st.bindString(1, GUID_TX); // 1
            st.bindString(2, LOSS_GUID); // 2
            st.bindString(3, FOID); // 3
            st.bindString(4, LOCTYPE); // 4
            st.bindString(5, QRMID); // 5
            st.bindString(6, FONM); // 6
            st.bindString(7, TEMPID); // 7
            st.bindString(8, FOLOCID);
            st.bindString(9, GISAFFECTTED);
            st.bindString(10, CRDT);
            st.bindString(11, CRUSERID);
            st.bindString(12, FPA);
            st.bindString(13, TEXTUREVAL);
            st.bindString(14, LATITUDE);
            st.bindString(15, LONGITUDE);
            st.bindString(16, DESC_TX);
            st.bindString(17, FPB); // 17

            st.executeInsert();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Insert row to compliance notes.
     *
     * @param GUID_TX                the gUID_ t x
     * @param LOSS_GUID              the lOS s_ guid
     * @param COMPLIANCE_NOTES_TX    the complianc e_ note s_ tx
     * @param COMPLIANCE_NOTES_GID   the complianc e_ note s_ gid
     * @param COMPLIANCE_NOTES_URVID the complianc e_ note s_ urvid
     * @param COMPLIANCE_NOTES_DESC  the complianc e_ note s_ desc
     * @param COMPLIANCE_NOTES_LEVEL the complianc e_ note s_ level
     * @param COMPLIANCE_ACTIVEFLAG  the complianc e_ activeflag
     * @param COMPLIANCE_URVID_TS    the complianc e_ urvi d_ ts
     * @param TIMESTAMP              the tIMESTAMP
     * @param AREA_NOTES_ID_NB       the aRE a_ note s_ i d_ nb
     */
    public static void insertRowToComplianceNotes(String GUID_TX,
                                                  String LOSS_GUID, String COMPLIANCE_NOTES_TX,
                                                  String COMPLIANCE_NOTES_GID, String COMPLIANCE_NOTES_URVID,
                                                  String COMPLIANCE_NOTES_DESC, String COMPLIANCE_NOTES_LEVEL,
                                                  String COMPLIANCE_ACTIVEFLAG, String COMPLIANCE_URVID_TS,
                                                  String TIMESTAMP, String AREA_NOTES_ID_NB, String IICRC_PHASE_NOTES_ID_TX,
                                                  String IS_PREDEF_NOTE) {
        // Thirteen values are bound in the order of QueryBuilder._complianceNotesInsertQry. A null
        // IICRC_PHASE_NOTES_ID_TX or IS_PREDEF_NOTE drops the row silently.
        String INS_QRY = QueryBuilder._complianceNotesInsertQry;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);

            st.clearBindings();

            st.bindString(1, GUID_TX); // 1
            st.bindString(2, LOSS_GUID); // 2
            st.bindString(3, COMPLIANCE_NOTES_TX); // 3
            st.bindString(4, COMPLIANCE_NOTES_GID); // 4
            st.bindString(5, COMPLIANCE_NOTES_URVID); // 5
            st.bindString(6, COMPLIANCE_NOTES_DESC);// 6
            st.bindString(7, COMPLIANCE_NOTES_LEVEL);
            st.bindString(8, COMPLIANCE_ACTIVEFLAG);
            st.bindString(9, COMPLIANCE_URVID_TS);
            st.bindString(10, TIMESTAMP);
            st.bindString(11, AREA_NOTES_ID_NB);
            st.bindString(12, IICRC_PHASE_NOTES_ID_TX);
            st.bindString(13, IS_PREDEF_NOTE);
            st.executeInsert();
        } catch (Throwable t) {
        }

    }

    /**
     * Insert rows to dehus tab.
     *
     * @param GUID_TX      the gUID_ t x
     * @param PARENT_ID_TX the paren t_ i d_ t x
     * @param CREATION_DT  the cREATIO n_ dt
     * @param USER_ID_NB   the user i d_ nb
     * @param MODEL_TX     the mode l_ tx
     * @param SERIAL_TX    the seria l_ tx
     * @param GPP_NB       the gp p_ nb
     * @param RATING_NB    the rating
     */
    public static void insertRowsToDehusTab(String GUID_TX,
                                            String PARENT_ID_TX, String CREATION_DT, String USER_ID_NB,
                                            String MODEL_TX, String SERIAL_TX, String GPP_NB,
                                            String RATING_NB, String ACTIVEFLAG, String QSMANUFACTURERID,
                                            String QSMODELNUMBER, String QSIDENTIFIER, String QSIDENTIFIERFLAG,
                                            String QSCODE, String QUANTITY_DC) {
        // Fifteen values are bound in the order of QueryBuilder._dehusTabInsertQuery. Failures are
        // printed and not rethrown.
        String INS_QRY = QueryBuilder._dehusTabInsertQuery;

        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);
            st.clearBindings();

            st.bindString(1, GUID_TX); // 1
            st.bindString(2, PARENT_ID_TX); // 2
            st.bindString(3, CREATION_DT); // 3
            st.bindString(4, USER_ID_NB); // 4
            st.bindString(5, MODEL_TX); // 5
            st.bindString(6, SERIAL_TX);// 6
            st.bindString(7, GPP_NB); // 7
            st.bindString(8, RATING_NB);
            st.bindString(9, ACTIVEFLAG);
            st.bindString(10, QSMANUFACTURERID);
            st.bindString(11, QSMODELNUMBER);
            st.bindString(12, QSIDENTIFIER);
            st.bindString(13, QSIDENTIFIERFLAG);
            st.bindString(14, QSCODE);
            st.bindString(15, QUANTITY_DC);

            st.executeInsert();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Insert row to wo sheet download date.
     *
     * @param date the date
     */
    public static void insertRowToWoSheetDownloaDate(String date) {
        // A single bound value. A null date is swallowed, and nothing is recorded.
        String INS_QRY = QueryBuilder._woSheetDownloadDateInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);
            st.clearBindings();
            st.bindString(1, date); // 1
            st.executeInsert();
        } catch (Throwable t) {

        }

    }

    /**
     * Insert row to patch download date.
     *
     * @param TIMETS the timestamp
     */
    public static void insertRowToPatchDownloaDate(String TIMETS) {
        // A single bound value. A null TIMETS is swallowed, and nothing is recorded.
        String INS_QRY = QueryBuilder._patchDownloadDateInsertQuery;

        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);
            st.clearBindings();
            st.bindString(1, TIMETS); // 1
            st.executeInsert();
        } catch (Throwable t) {

        }

    }

    /**
     * Insert row to outside log.
     *
     * @param GUID_TX   the gUID_ t x
     * @param LOSSGUID  the lo s s_ guid
     * @param LOG_ID    the lo g_ id
     * @param CREATION  the cREATIO n n b
     * @param EVENTDATE the eventdat e_ txt
     * @param EVENTDT   the eventd t
     * @param USERNM    the us e r_ nm
     * @param EVENTS    the event s
     */
    public static void insertRowToOutsideLog(String GUID_TX, String LOSSGUID,
                                             String LOG_ID, String CREATION, String EVENTDATE,
                                             String EVENTDT, String USERNM, String EVENTS) {

        // Eight values are bound in the order of QueryBuilder._dryOsLogInsertQry. Any failure is
        // discarded silently.
        String INS_QRY = QueryBuilder._dryOsLogInsertQry;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);

            st.clearBindings();
            st.bindString(1, GUID_TX); // 1
            st.bindString(2, LOSSGUID); // 2
            st.bindString(3, LOG_ID); // 3
            st.bindString(4, CREATION); // 4
            st.bindString(5, EVENTDATE); // 5
            st.bindString(6, EVENTDT); // 6
            st.bindString(7, USERNM); // 7
            st.bindString(8, EVENTS);
            st.executeInsert();
        } catch (Throwable t) {

        }
    }

    /**
     * Insert row to user config.
     *
     * @param ID        the i d_ num
     * @param TIMESTAMP the tIMESTAMP
     * @param Configsm  the configs m
     */
    public static void insertRowToUserConfig(String ID, String TIMESTAMP,
                                             String Configsm) {
        // Three values are bound in the order of QueryBuilder._userConfigInsertQry. A null
        // Configsm drops the row silently.
        String INS_QRY = QueryBuilder._userConfigInsertQry;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);

            st.clearBindings();
            st.bindString(1, ID); // 1
            st.bindString(2, TIMESTAMP); // 2
            st.bindString(3, Configsm); // 3

            st.executeInsert();
        } catch (Throwable t) {
        }
    }

    /**
     * Insert row to user profile.
     *
     * @param SUPID        the supid
     * @param USERNM       the usernm
     * @param FIRNM        the firnm
     * @param LASTNM       the lastnm
     * @param PROFIC       the proficien c y_ nm
     * @param PROFILEPIC   the profilepi c_ tx
     * @param VENDID       the venid
     * @param VENDNM       the ve n d_ nm
     * @param EMAIL        the email
     * @param PHONENUM     the phonenum
     * @param PHONEEXT     the phoneex t_ txt
     * @param NOTE         the note
     * @param PROFSTATUS   the profstatu s_ txt
     * @param PICMOD       the picmo d_ tx
     * @param AUTOENC      the auton c_ tx
     * @param CRDATE       the crda t e_ tx
     * @param GUID_TX      the gUID_ t x
     * @param CLASSID      the classid
     */
    public static void insertRowToUserProfile(String SUPID, String USERNM,
                                              String FIRNM, String LASTNM, String PROFIC, String PROFILEPIC,
                                              String VENDID, String VENDNM, String EMAIL, String PHONENUM,
                                              String PHONEEXT, String NOTE, String PROFSTATUS,
                                              String PICMOD, String AUTOENC, String CRDATE, String GUID_TX,
                                              String CLASSID) {
        // Eighteen values are bound in the order of QueryBuilder._userInfoInsertQry. GUID_TX goes
        // at index 17, after the profile fields, not first.
        String INS_QRY = QueryBuilder._userInfoInsertQry;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    INS_QRY);
            st.clearBindings();

            st.bindString(1, SUPID); // 1
            st.bindString(2, USERNM); // 2
            st.bindString(3, FIRNM); // 3
            st.bindString(4, LASTNM); // 4
            st.bindString(5, PROFIC); // 5
            st.bindString(6, PROFILEPIC);// 6
            st.bindString(7, VENDID); // 7
            st.bindString(8, VENDNM);
            st.bindString(9, EMAIL);
            st.bindString(10, PHONENUM);
            st.bindString(11, PHONEEXT);
            st.bindString(12, NOTE);
            st.bindString(13, PROFSTATUS);
            st.bindString(14, PICMOD);
            st.bindString(15, AUTOENC);
            st.bindString(16, CRDATE);
            st.bindString(17, GUID_TX); // 17
            st.bindString(18, CLASSID);

            st.executeInsert();
        } catch (Throwable t) {
            // Failure prints this message and the stack trace, and the method still returns
            // normally.
            System.out.println("Error inserting rows to user profile...");
            t.printStackTrace();
        }
    }

    /**
     * Insert rows to load factor table.
     *
     * @param LOADFACTOR_NM the lOA d_ facto r_ nm
     * @param LEAD_HR_NB    the lEA d_ h r_ nb
     * @param LEDDAY_NB     the lEDDA y_ nb
     */
    public static void insertRowsToLoadFactorTable(String LOADFACTOR_NM,
                                                   String LEAD_HR_NB, String LEDDAY_NB) {
        // Three values are bound in the order of QueryBuilder._loadFactorInsertQuery. Failures are
        // discarded silently.
        String sql = QueryBuilder._loadFactorInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    sql);
            st.clearBindings();
            st.bindString(1, LOADFACTOR_NM); // 1
            st.bindString(2, LEAD_HR_NB); // 2
            st.bindString(3, LEDDAY_NB);
            st.executeInsert();
        } catch (Throwable t) {
        }
    }

    /**
     * Insert rows to activit types.
     *
     * @param ACTITY_ID_NB         the acti t y_ i d_ nb
     * @param ACTITY_NM            the acti t y_ nm
     * @param MIT_WA_REF_ACTITY_NB the mi t_ w a_ re f_ acti t y_ nb
     * @param MIT_TEMPLATE_GUID    the mi t_ templat e_ guid
     */
    public static void insertRowsToActivitTypes(String ACTITY_ID_NB,
                                                String ACTITY_NM, String MIT_WA_REF_ACTITY_NB,
                                                String MIT_TEMPLATE_GUID) {
        // Four values are bound in the order of QueryBuilder._activityTypeInsertQuery. Failures
        // are discarded silently.
        String sql = QueryBuilder._activityTypeInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    sql);
            st.clearBindings();
            st.bindString(1, ACTITY_ID_NB);
            st.bindString(2, ACTITY_NM);
            st.bindString(3, MIT_WA_REF_ACTITY_NB);
            st.bindString(4, MIT_TEMPLATE_GUID);
            st.executeInsert();
        } catch (Throwable t) {

        }
    }

    /**
     * Insert rows to class table.
     *
     * @param CLASS_ID_NB     the class i d_ nb
     * @param CAT_ID_NB       the ca t_ i d_ nb
     * @param CLASS_NM        the clas s_ nm
     * @param LIMITATION_AMTNB the limitati o n_ amtnb
     * @param FRANID_TX       the frani d_ tx
     * @param PRI_ACCT_CD     the pr i_ acc t_ cd
     */
    public static void insertRowsToClassTable(String CLASS_ID_NB, String CAT_ID_NB,
                                              String CLASS_NM, String LIMITATION_AMTNB, String FRANID_TX,
                                              String PRI_ACCT_CD) {
        // Six values are bound in the order of QueryBuilder._classTypesInsertQuery. Failures are
        // discarded silently.
        String sql = QueryBuilder._classTypesInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    sql);
            st.clearBindings();
            st.bindString(1, CLASS_ID_NB);
            st.bindString(2, CAT_ID_NB);
            st.bindString(3, CLASS_NM);
            st.bindString(4, LIMITATION_AMTNB);
            st.bindString(5, FRANID_TX);
            st.bindString(6, PRI_ACCT_CD);
            st.executeInsert();
        } catch (Throwable t) {
        }

    }

    /**
     * Insert rows to category table.
     *
     * @param CAT_ID_NB   the cat i d_ nb
     * @param CAT_NM      the ca t_ nm
     * @param CAT_DESC_TX the ca t_ desc_ tx
     * @param FRANID_TX   the frani d_ tx
     * @param PRI_ACCT_CD the pr i_ acc t_ cd
     */
    public static void insertRowsToCategoryTable(String CAT_ID_NB, String CAT_NM,
                                                 String CAT_DESC_TX, String FRANID_TX, String PRI_ACCT_CD) {
        // Five values are bound in the order of QueryBuilder._catTypesInsertQuery. Failures are
        // discarded silently.
        String sql = QueryBuilder._catTypesInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    sql);
            st.clearBindings();
            st.bindString(1, CAT_ID_NB);
            st.bindString(2, CAT_NM);
            st.bindString(3, CAT_DESC_TX);
            st.bindString(4, FRANID_TX);
            st.bindString(5, PRI_ACCT_CD);
            st.executeInsert();
        } catch (Throwable t) {

        }
    }

    /**
     * Insert rows to dry log table.
     *
     * @param dsi the dsi
     */
    public static boolean insertRowsToDryLogTable(ContentValues dsi) {
        // These empty initial values are overwritten unconditionally below. A missing key
        // therefore still yields null and fails at binding; the initial values are never used as
        // fallbacks.
        String LG_ID_NB = "", LG_NM = "", LG_CD = "", GUID_TX = "", PARENT_ID_TX = "", ACTIVE = "";
        String CREATION_DT = "", CREATION_USER_ID = "";
        LG_ID_NB = dsi.getAsString("LOG_ID_NB");
        LG_NM = dsi.getAsString("LOG_NM");
        LG_CD = dsi.getAsString("LOG_CD");
        GUID_TX = dsi.getAsString("GUID_TX");
        PARENT_ID_TX = dsi.getAsString("PARENT_ID_TX");
        ACTIVE = dsi.getAsString("ACTIVE");
        CREATION_DT = dsi.getAsString("CREATION_DT");
        CREATION_USER_ID = dsi.getAsString("CREATION_USER_ID");
        String DRYLOGTAB_INSERT_QUERY = QueryBuilder._dryLogTabInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    DRYLOGTAB_INSERT_QUERY);
            st.clearBindings();
            st.bindString(1, LG_ID_NB);
            st.bindString(2, LG_NM);
            st.bindString(3, LG_CD);
            st.bindString(4, GUID_TX);
            st.bindString(5, PARENT_ID_TX);
            st.bindString(6, ACTIVE);
            st.bindString(7, CREATION_DT);
            st.bindString(8, CREATION_USER_ID);
            st.executeInsert();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Insert rows to wo template details.
     *
     * @param result the result
     */
    public static void insertRowsToWoTemplateDetails(ContentValues result) {

        // When a key is absent, ACTIVE defaults to "true" and every other field to empty text. A
        // key that is present but holds null still yields null and drops the row.
        String WA_TEMPLATE_ID = "", JOBNO = "", FRANID_TX = "", KEYCODE_TX = "", VALUE_TX = "", ACTIVE = "true",
                WA_TEMPLATE_DET_ID_NB = "", CREATED_BY = "", CREATION_DT = "", CREATION_USER_ID = "",
                WO_STORE_ID_TX = "", KEYTYPE = "", DIRTY = "";

        if (result.containsKey("WA_TEMPLATE_ID"))
            WA_TEMPLATE_ID = result.getAsString("WA_TEMPLATE_ID");

        if (result.containsKey("JOBNO"))
            JOBNO = result.getAsString("JOBNO");

        // The map key is FRANID, but it fills the FRANID_TX parameter. KEYCODE and VALUE below are
        // likewise read without the _TX suffix.
        if (result.containsKey("FRANID"))
            FRANID_TX = result.getAsString("FRANID");

        if (result.containsKey("KEYCODE"))
            KEYCODE_TX = result.getAsString("KEYCODE");

        if (result.containsKey("VALUE"))
            VALUE_TX = result.getAsString("VALUE");

        if (result.containsKey("ACTIVE"))
            ACTIVE = result.getAsString("ACTIVE");

        if (result.containsKey("WA_TEMPLATE_DET_ID_NB"))
            WA_TEMPLATE_DET_ID_NB = result.getAsString("WA_TEMPLATE_DET_ID_NB");

        if (result.containsKey("CREATED_BY"))
            CREATED_BY = result.getAsString("CREATED_BY");

        if (result.containsKey("CREATION_DT"))
            CREATION_DT = result.getAsString("CREATION_DT");

        if (result.containsKey("CREATION_USER_ID"))
            CREATION_USER_ID = result.getAsString("CREATION_USER_ID");

        if (result.containsKey("WO_STORE_ID_TX"))
            WO_STORE_ID_TX = result.getAsString("WO_STORE_ID_TX");

        if (result.containsKey("KEYTYPE"))
            KEYTYPE = result.getAsString("KEYTYPE");

        if (result.containsKey("DIRTY"))
            DIRTY = result.getAsString("DIRTY");


        String WA_TEMPLATE_DETAILS_INSERT_QUERY = QueryBuilder._waTemplateDetailsInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    WA_TEMPLATE_DETAILS_INSERT_QUERY);
            st.clearBindings();
            st.bindString(1, WA_TEMPLATE_ID);
            st.bindString(2, JOBNO);
            st.bindString(3, FRANID_TX);
            st.bindString(4, KEYCODE_TX);
            st.bindString(5, VALUE_TX);
            st.bindString(6, ACTIVE);
            st.bindString(7, WA_TEMPLATE_DET_ID_NB);
            st.bindString(8, CREATED_BY);
            st.bindString(9, CREATION_DT);
            st.bindString(10, CREATION_USER_ID);
            st.bindString(11, WO_STORE_ID_TX);
            st.bindString(12, KEYTYPE);
            st.bindString(13, DIRTY);
            st.executeInsert();
        } catch (Throwable t) {
        }
    }

    /**
     * Insert rows to store tab.
     *
     * @param storesRow the stores row
     */
    public static void insertRowsToStoreTab(ContentValues storesRow) {

        // Every key except TEMPLATE_CLASSIC_DESC is required. A missing one binds null, and the
        // catch discards the row without logging.
        String GUID_TX = storesRow.getAsString("GUID_TX");
        String PROJECT_ID_TX = storesRow.getAsString("PROJECT_ID_TX");
        String TEMPLATE_ID_TX = storesRow.getAsString("TEMPLATE_ID_TX");
        String ACTIVE = storesRow.getAsString("ACTIVE");
        String CREATION_USER_ID = storesRow.getAsString("CREATION_USER_ID");
        String TIMESTAMP = storesRow.getAsString("TIMESTAMP");
        String CREATION_DT = storesRow.getAsString("CREATION_DT");
        String TAG = storesRow.getAsString("TAG");
        String DIRTY = storesRow.getAsString("DIRTY");
        String TEMPLATE_DESC = storesRow.getAsString("TEMPLATE_DESC");
        String db_classic = "";
        // TEMPLATE_CLASSIC_DESC is the only optional key here. When it is absent, index 11 is
        // stored as empty text.
        if (storesRow.containsKey("TEMPLATE_CLASSIC_DESC"))
            db_classic = storesRow.getAsString("TEMPLATE_CLASSIC_DESC");

        String WA_TEMPLATE_STORE_INSERT_QUERY = QueryBuilder._waTemplateStoreInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    WA_TEMPLATE_STORE_INSERT_QUERY);
            st.clearBindings();
            st.bindString(1, GUID_TX);
            st.bindString(2, PROJECT_ID_TX);
            st.bindString(3, TEMPLATE_ID_TX);
            st.bindString(4, ACTIVE);
            st.bindString(5, CREATION_USER_ID);
            st.bindString(6, TIMESTAMP);
            st.bindString(7, CREATION_DT);
            st.bindString(8, TAG);
            st.bindString(9, DIRTY);
            st.bindString(10, TEMPLATE_DESC);
            st.bindString(11, db_classic);
            st.executeInsert();

        } catch (Throwable t) {

        }
    }


    /**
     * Insert rows to trip info.
     *
     * @param temp the temp
     */
    public static boolean insertRowsToTripInfo(ContentValues temp) {
        String INSERT_QRY = QueryBuilder._tripInfoInsertQurey;
        try {
            // Values are read inside the try, so a missing key surfaces only as a printed stack
            // trace when its bind throws.
            String GUID_TX = temp.getAsString("GUID_TX");
            String LOSS_GUID = temp.getAsString("LOSS_GUID");
            String TIMESTAMP = temp.getAsString("TIMESTAMP");
            String TRIP = temp.getAsString("TRIP");
            String TRIPDAY = temp.getAsString("TRIPDAY");
            String TRIP_TYPE = temp.getAsString("TRIP_TYPE");
            String MINDATE = temp.getAsString("MINDATE");
            String MAXDATE = temp.getAsString("MAXDATE");
            String ACTIVE = temp.getAsString("ACTIVE");
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(INSERT_QRY);
            st.clearBindings();
            st.bindString(1, GUID_TX);
            st.bindString(2, LOSS_GUID);
            st.bindString(3, TIMESTAMP);
            st.bindString(4, TRIP);
            st.bindString(5, TRIPDAY);
            st.bindString(6, TRIP_TYPE);
            st.bindString(7, MINDATE);
            st.bindString(8, MAXDATE);
            st.bindString(9, ACTIVE);
            st.executeInsert();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

    }


    /**
     * Insert rows to trip table.
     *
     * @param temp the temp
     */
    public static boolean insertRowsToTripTable(ContentValues temp) {
        String INSERT_QRY = QueryBuilder._tripTableInsertQurey;
        try {
            String GUID_TX = temp.getAsString("GUID_TX");
            // This table's payload uses the key LOSSID, while insertRowsToTripInfo reads
            // LOSS_GUID. Each method needs its own key name.
            String LOSSID = temp.getAsString("LOSSID");
            String TRIP = temp.getAsString("TRIP");
            String TRIPDAY = temp.getAsString("TRIPDAY");
            String TRIP_TYPE = temp.getAsString("TRIP_TYPE");
            String MINDATE = temp.getAsString("MINDATE");
            String MAXDATE = temp.getAsString("MAXDATE");
            String ACTIVE = temp.getAsString("ACTIVE");
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(INSERT_QRY);
            st.clearBindings();
            st.bindString(1, GUID_TX);
            st.bindString(2, LOSSID);
            st.bindString(3, TRIP);
            st.bindString(4, TRIPDAY);
            st.bindString(5, TRIP_TYPE);
            st.bindString(6, MINDATE);
            st.bindString(7, MAXDATE);
            st.bindString(8, ACTIVE);
            st.executeInsert();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

    }

    /**
     * Insert rows to dehu meter.
     *
     * @param res the res
     */
    public static void insertRowsToDehuMeter(ContentValues res) {

        String DEHU_METER_TAB_INSERT_QUERY = QueryBuilder._dehuMeterTabInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    DEHU_METER_TAB_INSERT_QUERY);
            st.clearBindings();
            // Reading happens after clearBindings, in the same try. A missing key stops binding
            // partway, and nothing is inserted.
            String GUID_TX = res.getAsString("GUID_TX");
            String PARENT_ID_TX = res.getAsString("PARENT_ID_TX");
            String CREATION_USER_ID = res.getAsString("CREATION_USER_ID");
            String CREATION_DT = res.getAsString("CREATION_DT");
            String CURRENT_DEHU_READING = res.getAsString("CURRENT_DEHU_READING");
            String ACTIVE = res.getAsString("ACTIVE");
            String DIRTY = res.getAsString("DIRTY");
            st.bindString(1, GUID_TX);
            st.bindString(2, PARENT_ID_TX);
            st.bindString(3, CREATION_USER_ID);
            st.bindString(4, CREATION_DT);
            st.bindString(5, CURRENT_DEHU_READING);
            st.bindString(6, ACTIVE);
            st.bindString(7, DIRTY);
            st.executeInsert();

        } catch (Throwable t) {

        }
    }


    /**
     * Insert rows to loss exp status.
     *
     * @param temp the temp
     */
    public static void insertRowsToLossExpStatus(ContentValues temp) {
        String INSERT_QRY = QueryBuilder._lossExpStatusInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(INSERT_QRY);
            st.clearBindings();
            // LOSS_GUID_TX, STATUS and MESSAGE must all be present. A null in any of them drops
            // the row silently.
            st.bindString(1, temp.getAsString("LOSS_GUID_TX"));
            st.bindString(2, temp.getAsString("STATUS"));
            st.bindString(3, temp.getAsString("MESSAGE"));
            st.executeInsert();

        } catch (Throwable t) {
        }

    }


    /**
     * Insert rows to pr saved items.
     *
     * @param temp the temp
     */
    public static void insertRowsToPrSavedItems(ContentValues temp) {
        String INSERT_QRY = QueryBuilder._pricingSavedItemsInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(INSERT_QRY);
            st.clearBindings();
            // All 21 keys are required and none has a default. The first missing one aborts the
            // insert, and the error is thrown to the caller.
            st.bindString(1, temp.getAsString("ID"));
            st.bindString(2, temp.getAsString("PARENT_ID_TX"));
            st.bindString(3, temp.getAsString("PRICING_TEMP_ID"));
            st.bindString(4, temp.getAsString("CAT_CD"));
            st.bindString(5, temp.getAsString("ITEM_CD"));
            st.bindString(6, temp.getAsString("ITEM_NOTE"));
            st.bindString(7, temp.getAsString("RATE_VALUE"));
            st.bindString(8, temp.getAsString("QTY_VALUE"));
            st.bindString(9, temp.getAsString("UNIT_VALUE"));
            st.bindString(10, temp.getAsString("CREATION_USER_ID"));
            st.bindString(11, temp.getAsString("CREATION_DT"));
            st.bindString(12, temp.getAsString("UPDATE_USER_ID"));
            st.bindString(13, temp.getAsString("UPDATE_DT"));
            st.bindString(14, temp.getAsString("ACTIVE"));
            st.bindString(15, temp.getAsString("VENDOR_CODE"));
            st.bindString(16, temp.getAsString("PROJECT_ID"));
            st.bindString(17, temp.getAsString("PARENT_TYPE"));
            st.bindString(18, temp.getAsString("ISEDITED"));
            st.bindString(19, temp.getAsString("ITEM_DESC"));
            st.bindString(20, temp.getAsString("DIRTY"));
            st.bindString(21, temp.getAsString("ATT_VALUE"));
            st.executeInsert();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }


    }

    /**
     * Insert rows to line item.
     *
     * @param temp the temp
     */
    public static void insertRowsToLineItem(ContentValues temp) {
        String INSERT_QRY = QueryBuilder._lineItemInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(INSERT_QRY);
            st.clearBindings();
            // All 15 keys are required. A payload without ATT_QTY or ITEM_UNIT, for example, is
            // not stored, and no error is reported.
            st.bindString(1, temp.getAsString("LINE_ITEM_ID_NB"));
            st.bindString(2, temp.getAsString("PARENT_ID_NB"));
            st.bindString(3, temp.getAsString("CAT_CD"));
            st.bindString(4, temp.getAsString("ITEM_CD"));
            st.bindString(5, temp.getAsString("GUID_TX"));
            st.bindString(6, temp.getAsString("ITEM_REF_CD"));
            st.bindString(7, temp.getAsString("ACT_CD"));
            st.bindString(8, temp.getAsString("ATT_VALUE"));
            st.bindString(9, temp.getAsString("ITEM_NOTE"));
            st.bindString(10, temp.getAsString("ACTIVE"));
            st.bindString(11, temp.getAsString("CREATION_DT"));
            st.bindString(12, temp.getAsString("CREATION_USER_ID"));
            st.bindString(13, temp.getAsString("DIRTY"));
            st.bindString(14, temp.getAsString("ATT_QTY"));
            st.bindString(15, temp.getAsString("ITEM_UNIT"));
            st.executeInsert();
        } catch (Throwable t) {

        }


    }

    /**
     * Insert rows to qs eqp.
     *
     * @param res the res
     */
    public static void insertRowsToQsEqp(ContentValues res) {

        String QS_EQUIPMENT_INSERT_QUERY = QueryBuilder._qsEquipmentInsertQuery;

        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    QS_EQUIPMENT_INSERT_QUERY);

            st.clearBindings();
            // Keys use the mixed-case spelling shown, such as EquipmentID and MICA_Asset_Serial.
            // ContentValues lookups are case-sensitive, so an upper-case key would read as null
            // and drop the row.
            st.bindString(1, res.getAsString("EquipmentID"));
            st.bindString(2, res.getAsString("MICA_Asset_Serial"));
            st.bindString(3, res.getAsString("MICA_Asset_EquipmentType"));
            st.bindString(4, res.getAsString("MICA_Asset_EquipmentSubtype"));
            st.bindString(5, res.getAsString("MICA_MIT_EquipmentType"));
            st.bindString(6, res.getAsString("MICA_MIT_EquipmentSubtype"));
            st.bindString(7, res.getAsString("EquipmentURL"));
            st.bindString(8, res.getAsString("ManufacturerID"));
            st.bindString(9, res.getAsString("ModelNumber"));
            st.bindString(10, res.getAsString("Identifier"));
            st.bindString(11, res.getAsString("IdentifierFlag"));
            st.bindString(12, res.getAsString("CreatedByUserId"));
            st.bindString(13, res.getAsString("CreatedBy"));
            st.bindString(14, res.getAsString("CreatedOn"));
            st.executeInsert();
        } catch (Throwable t) {

        }
    }

    /**
     * Insert rows to at eqp master.
     *
     * @param res the res
     */
    public static void insertRowsToAtEqpMaster(ContentValues res) {
        String ATEQP_MASTER_INSERT = QueryBuilder._atEqpMasterInsertQuery;

        try (SQLiteStatement ps = DBInitializer.getDbHelper().db.compileStatement(
                    ATEQP_MASTER_INSERT)) {

            ps.clearBindings();
            // Upper-case keys are mixed with QSCode, QSManufacturerId, QSModelNumber, QSIdentifier
            // and QSFlag. Each must match exactly, or the insert is skipped.
            ps.bindString(1, res.getAsString("GUID_TX"));
            ps.bindString(2, res.getAsString("EQUIPMENT_NAME"));
            ps.bindString(3, res.getAsString("EQUIPMENT_TYPE"));
            ps.bindString(4, res.getAsString("PARENT_TYPE"));
            ps.bindString(5, res.getAsString("PARENT_TYPE_NAME"));
            ps.bindString(6, res.getAsString("BARCODE"));
            ps.bindString(7, res.getAsString("NOTE"));
            ps.bindString(8, res.getAsString("ACTIVE"));
            ps.bindString(9, res.getAsString("QSCode"));
            ps.bindString(10, res.getAsString("QSManufacturerId"));
            ps.bindString(11, res.getAsString("QSModelNumber"));
            ps.bindString(12, res.getAsString("QSIdentifier"));
            ps.bindString(13, res.getAsString("QSFlag"));
            ps.bindString(14, res.getAsString("PRI_ACCT_CD"));
            ps.bindString(15, res.getAsString("FRANID"));
            ps.executeInsert();

        } catch (Throwable e) {

        }
    }

    /**
     * Insert rows to contacts.
     *
     * @param contactsDb the contacts db
     */
    public static boolean insertRowsToContacts(ContentValues contactsDb) {

        String CONTACTTAB_INSERT_QUERY = QueryBuilder._contactTabInsertQry;
        try (SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    CONTACTTAB_INSERT_QUERY)) {
            st.clearBindings();

            // All ten contact keys are required, including ISENCRYPTED and CONTACT_TYPE. A missing
            // key drops the row and false is returned.
            st.bindString(1, contactsDb.getAsString("CONTACT_NM"));
            st.bindString(2, contactsDb.getAsString("CONTACT_REF_TYPE"));
            st.bindString(3, contactsDb.getAsString("CONTACT_EMAIL_TX"));
            st.bindString(4, contactsDb.getAsString("CONTACT_FIRST_NM"));
            st.bindString(5, contactsDb.getAsString("CONTACT_MIDDLE_NM"));
            st.bindString(6, contactsDb.getAsString("CONTACT_LAST_NM"));
            st.bindString(7, contactsDb.getAsString("ISENCRYPTED"));
            st.bindString(8, contactsDb.getAsString("GUID_TX"));
            st.bindString(9, contactsDb.getAsString("PARENT_ID_TX"));
            st.bindString(10, contactsDb.getAsString("CONTACT_TYPE"));
            st.executeInsert();
            return true;
        } catch (Throwable t) {
            return false;
        }

    }

    /**
     * Insert rows to address.
     *
     * @param add the add
     */
    public static void insertRowsToAddress(ContentValues add) {
        String ADDRESSTAB_INSERT_QUERY = QueryBuilder._addressTabInsertQry;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    ADDRESSTAB_INSERT_QUERY);
            st.clearBindings();

            st.bindString(1, add.getAsString("ADDRESS_TX"));
            st.bindString(2, add.getAsString("ADDRESS_CITY_NM"));
            st.bindString(3, add.getAsString("ADDRESS_STATE_NM"));
            st.bindString(4, add.getAsString("ADDRESS_ZIP_CD"));
            st.bindString(5, add.getAsString("ADDRESS_COUNTRY_NM"));
            // The county key is spelled Address_County in mixed case, unlike the other address
            // keys. The map must use this exact spelling.
            st.bindString(6, add.getAsString("Address_County"));
            st.bindString(7, add.getAsString("ADDRESS_TYPE"));
            st.bindString(8, add.getAsString("GUID_TX"));
            st.bindString(9, add.getAsString("PARENT_ID_TX"));
            st.bindString(10, add.getAsString("ISENCRYPTED"));
            st.bindString(11, add.getAsString("ADDRESS_PRI_IN"));
            st.executeInsert();

        } catch (Throwable t) {

        }
    }

    /**
     * Insert rows to phone.
     *
     * @param phone the phone
     */
    public static void insertRowsToPhone(ContentValues phone) {
        String PHONETAB_INSERT_QUERY = QueryBuilder._phoneTabInsertQuery;

        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    PHONETAB_INSERT_QUERY);

            st.clearBindings();
            // PHONE_EXT may be missing (a cell phone has no extension) and is stored empty; the
            // other five phone keys are required.
            st.bindString(1, phone.getAsString("PHONE_NB"));
            st.bindString(2, StringUtil.toString(phone.getAsString("PHONE_EXT")));
            st.bindString(3, phone.getAsString("PARENT_ID_TX"));
            st.bindString(4, phone.getAsString("GUID_TX"));
            st.bindString(5, phone.getAsString("PHONE_TYPE"));
            st.bindString(6, phone.getAsString("ISENCRYPTED"));
            st.executeInsert();

        } catch (Throwable t) {

        }

    }

    /**
     * Insert rows to segmets.
     *
     * @param resultList the result list
     */
    public static void insertRowsToSegmets(ContentValues resultList) {
        String SEGMENTS_TAB_INSERT_QUERY = QueryBuilder._segmentsTabInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    SEGMENTS_TAB_INSERT_QUERY);

            st.clearBindings();

            // Keys are lower case except UniqueId and ACTIVE. A case mismatch reads null and drops
            // the row.
            st.bindString(1, resultList.getAsString("UniqueId"));
            st.bindString(2, resultList.getAsString("segment"));
            st.bindString(3, resultList.getAsString("parentid"));
            st.bindString(4, resultList.getAsString("segmenttype"));
            st.bindString(5, resultList.getAsString("ACTIVE"));
            st.executeInsert();

        } catch (Throwable t) {

        }
    }

    /**
     * Insert rows to tp eqp location.
     *
     * @param TPEQPLOCGUID_TX   the tpeqplocgui d_ tx
     * @param TPEQPLOCITEMID_TX the tpeqplocitemi d_ tx
     * @param TPEQPID_TX        the tpeqpi d_ tx
     * @param TPLOCID_TX        the tplocid
     * @param TPEQPQTY_DC       the tpeqpqt y_ dc
     * @param CREATION_DT       the cREATIO n_ dt
     * @param CREATION_USER_ID  the cREATIO n_ use r_ id
     * @param ACTIVE            the aCTIVE
     */
    public static void insertRowsToTpEqpLocation(String TPEQPLOCGUID_TX,
                                                 String TPEQPLOCITEMID_TX, String TPEQPID_TX, String TPLOCID_TX,
                                                 String TPEQPQTY_DC, String CREATION_DT,
                                                 String CREATION_USER_ID, String ACTIVE) {
        // Eight values are bound in the order of QueryBuilder._tpEqpLocationInsertQuery. Failures
        // are discarded silently.
        String TP_EQP_LOCATION_INSERT_QUERY = QueryBuilder._tpEqpLocationInsertQuery;
        try {
            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    TP_EQP_LOCATION_INSERT_QUERY);

            st.clearBindings();

            st.bindString(1, TPEQPLOCGUID_TX);
            st.bindString(2, TPEQPLOCITEMID_TX);
            st.bindString(3, TPEQPID_TX);
            st.bindString(4, TPLOCID_TX);
            st.bindString(5, TPEQPQTY_DC);
            st.bindString(6, CREATION_DT);
            st.bindString(7, CREATION_USER_ID);
            st.bindString(8, ACTIVE);

            st.executeInsert();

        } catch (Throwable t) {

        }

    }

    /**
     * Insert rows to dry ara tab.
     *
     * @param resultList the result list
     */
    public static void insertRowsToDryAraTab(ContentValues resultList) {
        String DRYAREATAB_INSERT_QUERY = QueryBuilder._dryAreaInsertQuery;
        try {

            SQLiteStatement st = DBInitializer.getDbHelper().db.compileStatement(
                    DRYAREATAB_INSERT_QUERY);

            st.clearBindings();

            // Every key read here without containsKey is required. That covers PARENT_ID_TX
            // through AREA_LN_FEET_TX, plus ACTIVE and DIRTY. A missing key makes getAsString
            // return null and bindString throw, and the error is thrown to the caller.
            st.bindString(1, resultList.getAsString("PARENT_ID_TX"));
            st.bindString(2, resultList.getAsString("AREA_ID_NB"));
            st.bindString(3, resultList.getAsString("PARENT_ID_NB"));
            st.bindString(4, resultList.getAsString("CAT_ID_NB"));
            st.bindString(5, resultList.getAsString("CLS_ID_NB"));
            st.bindString(6, resultList.getAsString("AREA_NM"));
            st.bindString(7, resultList.getAsString("AREA_DESC"));
            st.bindString(8, resultList.getAsString("AREA_TYPE"));
            st.bindString(9, resultList.getAsString("AREA_LENGTH_DC"));
            st.bindString(10, resultList.getAsString("AREA_WIDTH_DC"));
            st.bindString(11, resultList.getAsString("AREA_HEIGHT_DC"));
            st.bindString(12, resultList.getAsString("AREA_UNIT_PRICE_DC"));
            // AREA_SQ_FEET_DC is required. It is read unguarded at this index, and read again at
            // index 25 with a "0" fallback.
            st.bindString(13, resultList.getAsString("AREA_SQ_FEET_DC"));
            st.bindString(14, resultList.getAsString("CREATION_DT"));
            st.bindString(15, resultList.getAsString("CREATION_USER_ID"));
            st.bindString(16, resultList.getAsString("GUID_TX"));
            st.bindString(17, resultList.getAsString("AREA_LN_FEET_DC"));
            st.bindString(18, resultList.getAsString("AREA_CB_FEET_DC"));
            st.bindString(19, resultList.getAsString("AREA_OBST_NB"));
            st.bindString(20, resultList.getAsString("AREA_SQ_FEET_TX"));
            st.bindString(21, resultList.getAsString("AREA_CB_FEET_TX"));
            st.bindString(22, resultList.getAsString("AREA_LN_FEET_TX"));
            // From this index on, most size keys are optional. A missing numeric key is stored as
            // "0" and a missing _TX text key as "". A key present with a null value still drops
            // the row.
            st.bindString(23, resultList.containsKey("WALL_SQFT") ? resultList.getAsString("WALL_SQFT") : "0");
            st.bindString(24, resultList.containsKey("LOWER_WALL_SQFT") ? resultList.getAsString("LOWER_WALL_SQFT") : "0");
            st.bindString(25, resultList.containsKey("AREA_SQ_FEET_DC") ? resultList.getAsString("AREA_SQ_FEET_DC") : "0");
            st.bindString(26, resultList.containsKey("FLOOR_SQFT") ? resultList.getAsString("FLOOR_SQFT") : "0");
            st.bindString(27, resultList.containsKey("CEIL_SQFT") ? resultList.getAsString("CEIL_SQFT") : "0");
            st.bindString(28, resultList.containsKey("TOT_SQFT") ? resultList.getAsString("TOT_SQFT") : "0");
            st.bindString(29, resultList.getAsString("ACTIVE"));
            st.bindString(30, resultList.containsKey("AREA_AFFECTED_SQ_FEET") ? resultList.getAsString("AREA_AFFECTED_SQ_FEET") : "0");
            st.bindString(31, resultList.containsKey("FLOOR_AFF_SQFT_DC") ? resultList.getAsString("FLOOR_AFF_SQFT_DC") : "0");
            st.bindString(32, resultList.containsKey("TOT_AFF_SQFT_DC") ? resultList.getAsString("TOT_AFF_SQFT_DC") : "0");
            st.bindString(33, resultList.containsKey("AREA_AFFECTED_SQ_FEET_TX") ? resultList.getAsString("AREA_AFFECTED_SQ_FEET_TX") : "");
            st.bindString(34, resultList.containsKey("AREA_AFFECTED_LN_FEET") ? resultList.getAsString("AREA_AFFECTED_LN_FEET") : "0");
            st.bindString(35, resultList.containsKey("AREA_AFFECTED_LN_FEET_TX") ? resultList.getAsString("AREA_AFFECTED_LN_FEET_TX") : "");
            st.bindString(36, resultList.containsKey("AFF_LN_FT_PERCENT_DC") ? resultList.getAsString("AFF_LN_FT_PERCENT_DC") : "0");
            st.bindString(37, resultList.containsKey("FLOOR_AFF_SQFT_PER") ? resultList.getAsString("FLOOR_AFF_SQFT_PER") : "0");
            st.bindString(38, resultList.getAsString("DIRTY"));
            st.executeInsert();

        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Insert rows to loss table.
     *
     * @param result the result
     */
    public static void insertRowsToLossTable(ContentValues result) {
        String LOSSTAB_INSERT_QUERY = QueryBuilder._lossTabInsertQuery;
        try {

            SQLiteStatement ps = DBInitializer.getDbHelper().db.compileStatement(
                    LOSSTAB_INSERT_QUERY);

            ps.clearBindings();
            // Only ASSIGNMENTTYPE, CLAIMTYPE, INSURANCE_NM, PROPERTY_ASSOCIATE and the keys at
            // indices 29 to 33 have defaults, namely empty text. Every other key must be present,
            // including the tenant fields and ISENCRYPTED, or the loss row is not created.
            ps.bindString(1, result.getAsString("GUID_TX"));
            ps.bindString(2, result.getAsString("CONTACT_NM"));
            ps.bindString(3, result.getAsString("CONTACT_F_NM"));
            ps.bindString(4, result.getAsString("CONTACT_M_NM"));
            ps.bindString(5, result.getAsString("CONTACT_L_NM"));
            ps.bindString(6, result.getAsString("LOSS_NM"));
            ps.bindString(7, result.getAsString("LOSS_ID_NB"));
            ps.bindString(8, result.getAsString("LOSS_CLAIM_NB"));
            ps.bindString(9, result.getAsString("CONTACT_EMAIL_TX"));
            ps.bindString(10, result.getAsString("ADDRESS_TX"));
            ps.bindString(11, result.getAsString("ADDRESS_CITY"));
            ps.bindString(12, result.getAsString("ADDRESS_CITY_NM"));
            ps.bindString(13, result.getAsString("ADDRESS_STATE_NM"));
            ps.bindString(14, result.getAsString("ADDRESS_COUNTRY_NM"));
            ps.bindString(15, result.getAsString("ADDRESS_ZIP_CD"));
            // The loss payload uses ADDRESS_COUNTY in upper case. The address table helper reads
            // Address_County, so the two maps need different spellings.
            ps.bindString(16, result.getAsString("ADDRESS_COUNTY"));
            ps.bindString(17, result.getAsString("LOSS_CAUSE"));
            ps.bindString(18, result.getAsString("PHONE_NB"));
            ps.bindString(19, result.getAsString("PHONE_TYPE"));
            ps.bindString(20, result.getAsString("PHONE_EXT"));
            ps.bindString(21, result.containsKey("ASSIGNMENTTYPE") ? result.getAsString("ASSIGNMENTTYPE") : "");
            ps.bindString(22, result.containsKey("CLAIMTYPE") ? result.getAsString("CLAIMTYPE") : "");
            ps.bindString(23, result.containsKey("INSURANCE_NM") ? result.getAsString("INSURANCE_NM") : "");
            ps.bindString(24, result.containsKey("PROPERTY_ASSOCIATE") ? result.getAsString("PROPERTY_ASSOCIATE") : "");
            ps.bindString(25, result.getAsString("SETTING"));
            ps.bindString(26, result.getAsString("DEVICE_STATUS"));
            ps.bindString(27, result.getAsString("IS_CHANGED"));
            ps.bindString(28, result.getAsString("DIRTY"));
            ps.bindString(29, result.containsKey("SOURCE_OF_LOSS") ? result.getAsString("SOURCE_OF_LOSS") : "");
            ps.bindString(30, result.containsKey("AFFILIATION_CD") ? result.getAsString("AFFILIATION_CD") : "");
            ps.bindString(31, result.containsKey("JOB_TYPE") ? result.getAsString("JOB_TYPE") : "");
            ps.bindString(32, result.containsKey("REFERRAL_SOURCE_TYPE") ? result.getAsString("REFERRAL_SOURCE_TYPE") : "");
            ps.bindString(33, result.containsKey("REFERRAL_SOURCE_DTL") ? result.getAsString("REFERRAL_SOURCE_DTL") : "");
            ps.bindString(34, result.getAsString("ISENCRYPTED"));
            // Tenant
            ps.bindString(35, result.getAsString("TENANT_FULL_NAME"));
            ps.bindString(36, result.getAsString("TENANT_FIRST_NAME"));
            ps.bindString(37, result.getAsString("TENANT_MIDDLE_NAME"));
            ps.bindString(38, result.getAsString("TENANT_LAST_NAME"));
            ps.bindString(39, result.getAsString("TENANT_EMAIL"));
            // Indices 40 and 41 are taken from the device clock and SupervisorInfo, not from the
            // payload. The row is stamped with when, and by whom, it was stored on this device.
            ps.bindString(40, StringUtil.getUTCTime2());
            ps.bindString(41, SupervisorInfo.supervisor_id);

            ps.bindString(42, result.getAsString("LOSS_DT"));
            ps.bindString(43, result.getAsString("FRANID"));
            ps.bindString(44, result.getAsString("PRI_ACCT_CD"));
            ps.bindString(45, result.getAsString("USER_ID_NB"));
            ps.executeInsert();

        } catch (Throwable t) {
            // Failure is reported on standard output before the stack trace, and the method still
            // returns normally.
            System.out.println("Error creating loss");
            t.printStackTrace();
        }
    }
}
