package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.ApiConfig;
import com.fenrotix.mitigation.beans.AreaforPicture;
import com.fenrotix.mitigation.beans.ComplianceNotes;
import com.fenrotix.mitigation.beans.DryCategory;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DryClasses;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static read-only lookups over the local database. Each method closes its cursor in finally. Most
 * methods swallow exceptions and return their starting value (null, 0, "" or an empty list), so a
 * failed query looks the same as a missing row.
 */
public class GenericDAO extends BaseDAO {

    public static ComplianceNotes getComplianceNotes(String projectId, String complianceGuid, String lossId, String itemComponentId, String attributeId, String tripId) {
        // Arguments bind to the placeholders by position, so the array order below must follow the
        // WHERE clause. When tripId is given, it fills the extra sixth placeholder. Rows with a
        // null ACTIVE count as active.
        String qryTemplate = "SELECT NOTEID,NOTE FROM ComplianceNotes WHERE PROJECTID=? AND COMPLIANCEID=? AND COMPLIANCETYPE=? AND ItemId=? and ItemType=? AND  (IFNULL(ACTIVE,1)=1) order by createdon desc";
        String qryLatest = "SELECT NOTEID,NOTE FROM ComplianceNotes WHERE PROJECTID=? AND COMPLIANCEID=? AND COMPLIANCETYPE=? AND ItemId=? and ItemType=? AND  (IFNULL(ACTIVE,1)=1) and tripid=?  order by createdon desc";
        String query;
        if (StringUtil.isEmpty(tripId)) {
            query = qryTemplate;
        } else {
            query = qryLatest;
        }

        String[] args;

        if (StringUtil.isEmpty(tripId)) {
            args = new String[]{projectId, complianceGuid, lossId, itemComponentId, attributeId};
        } else {
            args = new String[]{projectId, complianceGuid, lossId, itemComponentId, attributeId, tripId};
        }

        Cursor cur = null;
        ComplianceNotes note = null;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            // Rows are sorted newest first, so only the most recent note is kept. The result is
            // null when nothing matches or the query fails.
            while (cur.moveToNext()) {
                note = new ComplianceNotes();
                note.setNoteId(cur.getString(0));
                note.setNote(cur.getString(1));
                break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return note;
    }

    public static ArrayList<DryClasses> getDryClasses() {
        ArrayList<DryClasses> dryClasses = new ArrayList<DryClasses>();
        // The numeric cast orders ids by value, so "10" sorts after "9" rather than after "1". The
        // constant active column is selected but never read.
        String query = "select cls_id_nb,cls_nm,cls_desc,cls_sub_name, '1' as active from classes where active=? order by cast (cls_id_nb as integer)";
        Cursor cur = null;
        String[] args = new String[]{"1"};

        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            while (cur.moveToNext()) {
                DryClasses clsobj = new DryClasses();
                clsobj.setClsIdNb(cur.getString(0));
                clsobj.setClsName(cur.getString(1));
                clsobj.setClsDescription(cur.getString(2));
                clsobj.setClsSubName(cur.getString(3));
                dryClasses.add(clsobj);
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cur);

        }
        return dryClasses;
    }

    public static ArrayList<DryCategory> getDryCategories() {
        ArrayList<DryCategory> cats = new ArrayList<DryCategory>();
        // The ids are sorted by numeric value, as in getDryClasses.
        String query = "select CAT_ID_NB,CAT_NM,CAT_SUB_NM,'1' as active  from CATEGORY where active=? order by cast (CAT_ID_NB as integer)";
        Cursor cur = null;
        try {
            String[] args = new String[]{"1"};
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            while (cur.moveToNext()) {
                DryCategory cat = new DryCategory();
                cat.setCatIdNb(cur.getString(0));
                cat.setCatName(cur.getString(1));
                cat.setCatSubName(cur.getString(2));
                cats.add(cat);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(cur);
        }

        return cats;

    }

    public static MoistureReading getReadingHeight(String readingId) {
        // Rows count as active when ACTIVE is null, '1' or any case of 'true'. The result is null
        // when there is no such reading.
        String query = "SELECT HEIGHT,HEIGHT_TX FROM MOISTUREREADING WHERE UNIQUEID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String[] args = new String[]{readingId};
        Cursor cur = null;
        MoistureReading reading = null;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if (cur.moveToNext()) {
                reading = new MoistureReading();
                reading.setHeight(cur.getString(0));
                reading.setHeightTx(cur.getString(1));
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cur);
        }
        return reading;
    }

    public static int getVideoCount(String lossId) {
        // The media type and the active flag are both bound as "1". A null ACTIVE also counts.
        String query = "SELECT COUNT(GUID_TX) FROM LOSSPIC WHERE LOSS_GUID=? AND MEDIA_TYPE=? AND (ACTIVE=? OR ACTIVE IS NULL)";
        String[] args = new String[]{lossId, String.valueOf(1), "1"};
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    public static int getAllowedVideCount() {
        String query = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE (USER_ID=?) AND TYPE=?";
        // SupervisorInfo.supervisor_id must already be set. Otherwise no row matches and the
        // default is used.
        String[] args = new String[]{SupervisorInfo.supervisor_id, "MaxVideoLimit"};
        // default limit when no positive value is configured
        int maxCount = 15;
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if (cursor.moveToNext()) {
                String value = cursor.getString(0);
                // An empty value or "0" keeps the default of 15. A value that is not a number
                // throws inside the try, which also leaves 15. For example, "20" gives 20 and "0"
                // gives 15.
                if (!StringUtil.isEmpty(value) && !"0".equalsIgnoreCase(value)) {
                    maxCount = Integer.parseInt(value);
                }
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }
        return maxCount;
    }

    public static boolean isAreaNameExists(String areaName, String levelId) {
        // The name comparison ignores case because both sides are upper-cased. It is limited to
        // active areas under the given level.
        String query = "select da.area_nm from dry_area da where (IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE')  and upper(area_nm)=? AND PARENT_ID_TX=?";
        String[] args = new String[]{areaName.toUpperCase(), levelId};
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            // Any returned row counts as a match. On error, the method reports that the name does
            // not exist.
            exists = cursor.moveToNext();
        } catch (Throwable t) {
            exists = false;
        } finally {
            closeCursor(cursor);
        }
        return exists;
    }

    public static ArrayList<AreaforPicture> processEntityQryForArea(String query, String id) {
        Cursor cursor = null;
        ArrayList<AreaforPicture> al = new ArrayList<AreaforPicture>();
        String[] parms = new String[]{};
        try {
            query = formatQryTxt(query);
            // This is plain text substitution, not a bound parameter. replaceAll treats '$' and
            // '\' in id as replacement syntax, so the id must not contain them.
            query = query.replaceAll("###LOSSID###", id);
            String selectQuery = query;
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(selectQuery, parms);
            // The query must return columns in the order id, name, dname, dprefix.
            while (cursor.moveToNext()) {
                AreaforPicture aobj = new AreaforPicture();

                aobj.set_dname(cursor.getString(2));
                aobj.set_dprefix(cursor.getString(3));
                aobj.set_id(cursor.getString(0));
                aobj.set_name(cursor.getString(1));
                al.add(aobj);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return al;
    }

    public static ApiConfig getApiConfig() {
        String condition = "1 = 1";
        ApiConfig apiConfig = null;
        // The whole row is selected, so the values below are read by position. The first five
        // table columns must stay in this order. The result is null when the table is empty.
        String sql = "SELECT * FROM APICONFIG WHERE ?";
        String args[] = new String[]{condition};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (cursor.moveToNext()) {
                apiConfig = new ApiConfig();
                apiConfig.setBaseUri(StringUtil.toString(cursor.getString(0)));
                apiConfig.setClientApiKey(StringUtil.toString(cursor.getString(1)));
                apiConfig.setClientIdentifier(StringUtil.toString(cursor.getString(2)));
                apiConfig.setApplicationName(StringUtil.toString(cursor.getString(3)));
                apiConfig.setIsEncrypted(StringUtil.toString(cursor.getString(4)));
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }
        return apiConfig;
    }

    private static void copyDefaultGuidelineTypes(String lossId, ArrayList<PictureTags> tagList, ArrayList<String> programIds) {
        // The loss must exist: its account code and franchise id are read before the try, so any
        // failure there is not caught here.
        Loss currentLoss = getLoss(lossId, "1");
        // Defaults can come from this loss's franchise or from the shared 'SYSTEM' entries.
        // DISTINCT covers TYPE as well, so the same PROGRAMID can arrive more than once, and the
        // contains check below keeps only its first row.
        String qrystr = "SELECT distinct PROGRAMID,ProgramName,TYPE FROM PictureGuidelineDefaults WHERE   PRIMARYACCOUNT=? AND FRANID IN (?,'SYSTEM') AND DEVICETYPE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        String[] args = new String[]{currentLoss.get_pri_acct_cd(), currentLoss.get_franid(), "ANDROID"};
        Cursor cursor = null;

        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qrystr, args);
            while (cursor.moveToNext()) {
                PictureTags pictureTags = new PictureTags();
                pictureTags.setProgramId(cursor.getString(0));
                pictureTags.setProgramName(cursor.getString(1));
                if (!programIds.contains(pictureTags.getProgramId())) {
                    tagList.add(pictureTags);
                }
                // The id is recorded even when it was skipped, so later rows with the same id are
                // also skipped.
                programIds.add(pictureTags.getProgramId());
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }

    }

    public static ArrayList<PictureTags> getProgramList(String lossId) {
        ArrayList<PictureTags> tagLst = new ArrayList<PictureTags>();
        ArrayList<String> programIds = new ArrayList<String>();
        // The first entry is always the "All" option with an empty program id, so the list is
        // never empty.
        PictureTags pictureTags = new PictureTags();
        pictureTags.setProgramId("");
        pictureTags.setProgramName("All");
        tagLst.add(pictureTags);
        Cursor cur = null;
        String qrystr = "SELECT distinct PROGRAMGUID,ProgramName,TYPE FROM ProjectPictureTags WHERE PROJECTID=? AND DEVICETYPE=?";
        String[] args = new String[]{lossId, "ANDROID"};

        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qrystr, args);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    pictureTags = new PictureTags();
                    pictureTags.setProgramId(cur.getString(0));
                    pictureTags.setProgramName(cur.getString(1));
                    if (!programIds.contains(cur.getString(0))) {
                        tagLst.add(pictureTags);
                    }
                    programIds.add(pictureTags.getProgramId());
                }
            }
        } catch (Throwable t) {

        } finally {

            closeCursor(cur);
        }

        // Project-specific tags are added first, so a default with the same program id never
        // replaces or duplicates a project tag.
        copyDefaultGuidelineTypes(lossId, tagLst, programIds);
        return tagLst;
    }

    public static String getLossStatusCode(String lossId) {
        String statusCode = "";
        String qrystr = "SELECT LOSS_STAT_CD FROM LOSS WHERE GUID_tX=?";
        String[] args = new String[]{lossId};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qrystr, args);
            // Only the first row is read. The result is "" when no loss matches.
            while (cursor.moveToNext()) {
                statusCode = cursor.getString(0);
                break;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }

        return statusCode;
    }

    public static String getLossAssignType(String lossId) {
        String assignmentType = "";
        String qrystr = "SELECT ASSIGNMENTTYPE FROM LOSS WHERE GUID_tX=?";
        String[] args = new String[]{lossId};
        Cursor cursor = null;

        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qrystr, args);
            while (cursor.moveToNext()) {
                assignmentType = cursor.getString(0);
                break;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }

        return assignmentType;
    }

    public static String[] getLossCatAndClass(String lossId) {
        String qrystr = "SELECT cat_id_nb,cls_id_nb FROM LOSS WHERE GUID_tX=?";
        String[] args = new String[]{lossId};
        Cursor cursor = null;
        // Index 0 holds the category and index 1 the class. If no row matches, the result is
        // ["0","1"]. If the row has empty values, each one becomes "0", so (null, "3") gives
        // ["0","3"].
        String[] clsCat = new String[]{"0", "1"};

        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qrystr, args);
            while (cursor.moveToNext()) {
                String cat = cursor.getString(0);
                String cls = cursor.getString(1);
                cat = StringUtil.isEmpty(cat) ? "0" : cat;
                cls = StringUtil.isEmpty(cls) ? "0" : cls;
                clsCat[0] = cat;
                clsCat[1] = cls;
                break;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }

        return clsCat;
    }


    public static final int getMaxClassIdForLoss(String lossGuid) {
        Cursor cursor = null;
        int maxId = 0;

        // Null or empty cls_id_nb counts as 0 before the cast, and only active areas under active
        // levels of this loss are included. For example, areas with "2", "" and "3" give 3. If no
        // rows match, maxId keeps its starting 0.
        String qryStr = "select max(class_id) from ( select cast ( " +
                "(case when da.cls_id_nb is null then 0 " +
                "when length(da.cls_id_nb)=0 then 0 " +
                "else da.cls_id_nb end) as integer) class_id " +
                " from dry_area da " +
                " INNER JOIN  DRY_LEVEL DL ON DA.PARENT_ID_TX = DL.GUID_TX " +
                "AND  (IFNULL(DL.ACTIVE, '1') = '1' OR  upper(DL.active) = 'TRUE') " +
                " WHERE (IFNULL(DA.ACTIVE, '1') = '1' OR  UPPER(DA.ACTIVE) = 'TRUE') AND  DL.PARENT_ID_TX = ? " +
                " ) C ";

        String[] args = new String[]{lossGuid};
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qryStr, args);
            while (cursor.moveToNext()) {
                maxId = cursor.getInt(0);
                break;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }
        return maxId;
    }

    public static final int getMaxCatgoryIdForLoss(String lossGuid) {
        Cursor cursor = null;
        int maxId = 0;

        // Same rule as the class maximum, applied to cat_id_nb. For example, "1", null and "4"
        // give 4.
        String qryStr = "select max(cat_id) from ( select cast ( " +
                "(case when da.cat_id_nb is null then 0 " +
                "when length(da.cat_id_nb)=0 then 0 " +
                "else da.cat_id_nb end) as integer) cat_id " +
                " from dry_area da " +
                " INNER JOIN  DRY_LEVEL DL ON DA.PARENT_ID_TX = DL.GUID_TX " +
                "AND  (IFNULL(DL.ACTIVE, '1') = '1' OR  upper(DL.active) = 'TRUE') " +
                " WHERE (IFNULL(DA.ACTIVE, '1') = '1' OR  UPPER(DA.ACTIVE) = 'TRUE') AND  DL.PARENT_ID_TX = ? " +
                " ) C ";

        String[] args = new String[]{lossGuid};
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qryStr, args);
            while (cursor.moveToNext()) {
                maxId = cursor.getInt(0);
                break;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }
        return maxId;
    }

    public static DryLevel getDrylevel(String lossId) {
        DryLevel l = null;
        Cursor cur = null;
        // A non-null result only means that an active level with this GUID exists. No columns are
        // copied into it.
        String sql = "SELECT * FROM DRY_LEVEL WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String[] args = new String[]{lossId};
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            // The returned DryLevel is created empty.
            while (cur.moveToNext()) {
                l = new DryLevel();
                break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return l;
    }

    public static DryChamber getDcUpdateInfo(String dcId) {
        Cursor cursor = null;
        DryChamber dryChamber = null;
        String qryStr = "SELECT UPDATE_DT,UPDATE_USER_ID FROM DRY_CHAMBER WHERE GUID_TX=?";
        String[] args = new String[]{dcId};
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qryStr, args);
            while (cursor.moveToNext()) {
                dryChamber = new DryChamber();
                dryChamber.setUpdateDate(StringUtil.toString(cursor.getString(0)));
                dryChamber.setUpdateUserId(StringUtil.toString(cursor.getString(1)));
                break;
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(cursor);
        }
        return dryChamber;
    }


    public static DryChamberArea getDcAreaUpdateInfo(String dcId) {
        String qryStr = "SELECT CREATION_USER_ID,UPDATE_DT,UPDATE_USER_ID FROM DRY_CHAMBER_AREA WHERE GUID_TX=?";
        String[] args = new String[]{dcId};
        Cursor cursor = null;
        DryChamberArea dryChamber = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qryStr, args);
            while (cursor.moveToNext()) {
                dryChamber = new DryChamberArea();
                dryChamber.setCreationUid(StringUtil.toString(cursor.getString(0)));
                dryChamber.setUpdateDate(StringUtil.toString(cursor.getString(1)));
                dryChamber.setUpdateUserId(StringUtil.toString(cursor.getString(2)));
                break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return dryChamber;
    }

    public static Loss getLossAuditAttributes(String lossId) {
        String qryStr = "SELECT CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT FROM LOSS WHERE GUID_TX=?";
        String[] args = new String[]{lossId};
        Cursor cursor = null;
        Loss l = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qryStr, args);
            while (cursor.moveToNext()) {
                l = new Loss();
                l.setCreationUid(StringUtil.toString(cursor.getString(0)));
                l.set_creationDt(StringUtil.toString(cursor.getString(1)));
                l.setUpdateUid(StringUtil.toString(cursor.getString(2)));
                l.setUpdateDt(StringUtil.toString(cursor.getString(3)));
                break;
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(cursor);
        }

        return l;
    }

    public static DryLog getDryLogAuditAttributes(String logId) {
        Cursor cursor = null;
        DryLog drylog = null;
        String qryStr = "SELECT UPDATE_DT,UPDATE_USER_ID FROM DRY_LOG WHERE GUID_TX=?";
        String[] args = new String[]{logId};
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qryStr, args);
            while (cursor.moveToNext()) {
                drylog = new DryLog();
                drylog.set_updateDt(StringUtil.toString(cursor.getString(0)));
                drylog.set_updateUserId(StringUtil.toString(cursor.getString(1)));
                break;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }
        return drylog;
    }

    private static void populateTenantLossDetails(Cursor cur, Loss loss) {
        // The cursor must contain every tenant column named here. getColumnIndex returns -1 for a
        // missing column, and reading index -1 fails.
        loss.setTenantFullName(cur.getString(cur.getColumnIndex("TENANT_FULL_NAME")));
        loss.setTenantFirstName(cur.getString(cur.getColumnIndex("TENANT_FIRST_NAME")));
        loss.setTenantMiddleName(cur.getString(cur.getColumnIndex("TENANT_MIDDLE_NAME")));
        loss.setTenantLastName(cur.getString(cur.getColumnIndex("TENANT_LAST_NAME")));
        loss.setTenantEmailAddress(cur.getString(cur.getColumnIndex("TENANT_EMAIL")));
    }


    public static String getAppInstallId() {
        String installId = "";
        String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE=?";
        // The install id is stored under the fixed USER_ID "MICA" rather than under a real user.
        String[] parms = new String[]{"MICA", "APP_INSTALL_ID"};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, parms);
            while (cursor.moveToNext()) {
                installId = cursor.getString(0);
                break;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }
        return installId;
    }


    public static int getPictureVersion(String pictureId) {
        String qryStr = "SELECT VERSION FROM LOSSPIC WHERE GUID_TX=?";
        String[] args = new String[]{pictureId};
        Cursor cursor = null;
        int version = 0;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qryStr, args);
            while (cursor.moveToNext()) {
                // The column is looked up by name. The result is 0 when the picture is not found.
                version = cursor.getInt(cursor.getColumnIndex("VERSION"));
                break;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(cursor);
        }
        return version;
    }

    public static LossPictures getPictureParentIdAndType(String pictureId) {
        String qryStr = "SELECT PARENT_ID_TX,PARENT_TYPE FROM LOSSPIC WHERE GUID_TX=?";
        String[] args = new String[]{pictureId};
        Cursor cursor = null;
        LossPictures pic = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qryStr, args);
            while (cursor.moveToNext()) {
                pic = new LossPictures();
                pic.set_parentId(cursor.getString(0));
                pic.set_parentType(cursor.getString(1));
                break;
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(cursor);
        }

        return pic;
    }

    public static ArrayList<String> getImagesForBackgorundUpload(String lossID) {
        Cursor cursor = null;
        ArrayList<String> pics = null;
        // The sort by creation time, with the lower-cased GUID breaking ties, gives a stable
        // upload order. The result is an empty list when nothing is pending.
        String query = "SELECT * FROM LOSSPIC " +
                "WHERE ISUPLOADED='0' " +
                " AND (ACTIVE='1' OR ACTIVE IS NULL) and loss_guid=? ORDER BY CREATION_DT,LOWER(GUID_TX)";
        String[] args = new String[]{lossID};
        try {
            pics = new ArrayList<>();
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            while (cursor.moveToNext()) {
                LossPictures p = new LossPictures();
                setCameraImageProperties(cursor, p);
                // only pictures with a stored path are queued for upload
                if (!StringUtil.isEmpty(p.get_picPath())) {
                    pics.add(p.get_guid());
                }
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(cursor);
        }
        return pics;
    }
}
