package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import android.util.Log;
import com.fenrotix.mitigation.beans.EquipmentMaster;
import com.fenrotix.mitigation.beans.LinkedJobs;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossAdjustement;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TPEDownloadJsonInfo;
import com.fenrotix.mitigation.beans.TPEJsonUploadInfo;
import com.fenrotix.mitigation.beans.ThirdPartyCurrentLocation;
import com.fenrotix.mitigation.beans.VAlidationQuery;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;

/**
 * Static lookups over the local database. Each method closes its cursor in finally and turns
 * failures into a default result ("", null, false or an empty list) instead of throwing.
 */
public class GenericDAO extends BaseDAO {

    public static String getLastEqpTypeBySerial(String serialNo) {
        String equipmentType = "";
        Cursor cursor = null;
        String sql = " SELECT FO.UNIQUEID " +
                " FROM FLOOROBJECTPROPERTIES FOP " +
                " INNER JOIN FLOOROBJECT FO ON  FO.UNIQUEID=FOP.PARENTID " +
                " WHERE UPPER(FOP.PROPERTYNAME)='THIRDPARTYEQUIPMENTID'" +
                " AND FOP.PROPERTYVALUE=?" +
                " AND (IFNULL(FOP.ACTIVE,'1')='1' OR UPPER(FOP.ACTIVE)='TRUE') " +
                " AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') " +
                " ORDER BY FOP.CREATION_DT ";
        String equipmentParentId = "";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{serialNo});
            // Rows come in CREATION_DT order and each one overwrites the last, so the most
            // recently created matching property decides the parent. With no match the id stays ""
            // and the property lookup runs with "".
            while (cursor.moveToNext()) {
                equipmentParentId = cursor.getString(0);//same as equipment parent
            }
            equipmentType = getFloorObjectPropertyValue(equipmentParentId, "EquipmentType");
        } catch (Throwable e) {
            equipmentType = "";
        } finally {
            closeCursor(cursor);
        }
        // Only this method refines the dehumidifier type; the sub-type variant below returns the
        // raw property value.
        if ("DEHUMIDIFIER".equalsIgnoreCase(equipmentType)) {
            sql = "SELECT TYPE FROM DEHUS WHERE PARENT_ID_TX=? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
            String dryingCode = "";
            try {
                cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{equipmentParentId});
                if (cursor.moveToNext()) {
                    dryingCode = cursor.getString(0);
                }
                // Only TYPE "C" maps to DESICCANT. Any other code, or no DEHUS row at all, still
                // reports DEHUMIDIFIER.
                if ("C".equalsIgnoreCase(dryingCode)) {
                    return "DESICCANT";
                } else {
                    return "DEHUMIDIFIER";
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        return equipmentType;
    }

    public static String getLastEqpSubTypeBySerial(String serialNo,String subTypePropertyName) {
        String equipmentType = "";
        Cursor cursor = null;
        String sql = " SELECT FO.UNIQUEID " +
                " FROM FLOOROBJECTPROPERTIES FOP " +
                " INNER JOIN FLOOROBJECT FO ON  FO.UNIQUEID=FOP.PARENTID " +
                " WHERE UPPER(FOP.PROPERTYNAME)='THIRDPARTYEQUIPMENTID'" +
                " AND FOP.PROPERTYVALUE=?" +
                " AND (IFNULL(FOP.ACTIVE,'1')='1' OR UPPER(FOP.ACTIVE)='TRUE') " +
                " AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') " +
                " ORDER BY FOP.CREATION_DT ";
        String equipmentParentId = "";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{serialNo});
            while (cursor.moveToNext()) {
                equipmentParentId = cursor.getString(0);//same as equipment parent
            }
            equipmentType = getFloorObjectPropertyValue(equipmentParentId, subTypePropertyName);
        } catch (Throwable e) {
            equipmentType = "";
        } finally {
            closeCursor(cursor);
        }
        return equipmentType;
    }

    public static String getLastThirdPartyEqpLocation(String serialNo, String tpFranId,String primaryAcctCd) {
        String siteUUID = "";
        String locationTxt = "";
        Cursor cursor = null;
        String sql = "SELECT E.BarCodeID," +
                "       E.BarCodeText," +
                "       CL.SITETYPE," +
                "       CL.SiteUniqueId," +
                "       CL.SynchTimestamp," +
                "       CL.TIMESTAMPUTC" +
                "  FROM ThirdPartyEquipmentCurrentLocations CL" +
                "       " +
                "       INNER JOIN" +
                "       ThirdPartyEquipment E ON E.EquipmentUniqueId = CL.EquipmentUniqueId" +
                " WHERE E.PrimaryAccount = ? AND " +
                "       E.FranId IN (?, 'SYSTEM') AND " +
                "      BARCODETEXT=?" +
                " ";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{primaryAcctCd,tpFranId,serialNo});
            // The query has no ORDER BY, so when several rows match, which one is read last is not
            // fixed. With no rows, siteUUID stays "" and getSiteText goes through its fallbacks
            // with "".
            while (cursor.moveToNext()) {
                String siteType = cursor.getString(2);
                siteUUID = cursor.getString(3);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        locationTxt = getSiteText(siteUUID);
        return locationTxt;
    }

    private static LinkedJobs getProjectIdFromLinkedJob(String linkedJobId) {
        LinkedJobs linkedJob = null;
        Cursor cursor = null;
        String sql = "SELECT ProjectId,LinkedJobName,LinkedJobNumber from LossLinkedJobs WHERE ID=? and PrimaryAccount=? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{linkedJobId, SupervisorInfo.supervisor_pri_acct_cd});
            if (cursor.moveToNext()) {
                linkedJob = new LinkedJobs();
                linkedJob.setiD(cursor.getString(0));
                linkedJob.setLinkedJobName(cursor.getString(1));
                linkedJob.setLinkedJobNumber(cursor.getString(2));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return linkedJob;
    }

    private static String getSiteText(String siteUniveralId) {
        String sql;
        Cursor cursor;
        String locationTxt = "";
        cursor = null;
        sql = "SELECT sitetext FROM ThirdPartyEquipmentSites WHERE SiteUniqueId=?";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{siteUniveralId});
            if (cursor.moveToNext()) {
                locationTxt = StringUtil.toString(cursor.getString(0));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }

        // Fallback order is site text, then a loss whose id is the site id, then a linked job with
        // that id, then "". A loss yields "name [Claim#number]", with "--" standing in for a
        // missing claim number.
        if (!StringUtil.isEmpty(locationTxt)) {
            return locationTxt;
        }

        String customerName = "";
        String claimNo = "--";
        Loss loss = getLoss(siteUniveralId, "1");
        if (loss != null) {
            customerName = loss.getContactFullName();
            claimNo = loss.getLossClaimNb();
            claimNo = StringUtil.isEmpty(claimNo) ? "--" : claimNo;
            return customerName + " [Claim#" + claimNo + "]";
        }
        // The linked job's iD holds its ProjectId column, so the loss looked up next is the job's
        // parent project, not the job itself.
        LinkedJobs linkedJob = getProjectIdFromLinkedJob(siteUniveralId);
        if (linkedJob != null) {
            loss = getLoss(linkedJob.getiD(), "1");
            if (loss != null) {
                customerName = loss.getContactFullName();
                claimNo = loss.getLossClaimNb();
                claimNo = StringUtil.isEmpty(claimNo) ? "--" : claimNo;
                return customerName + " [Claim#" + claimNo + "] " + "[Linked Job:" + getLinkedJobText(linkedJob) + "]";
            } else {
                return "Linked Job:" + getLinkedJobText(linkedJob);
            }
        }
        return "";
    }

    private static String getLinkedJobText(LinkedJobs linkedJob) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtil.isEmpty(linkedJob.getLinkedJobName())) {
            sb.append(linkedJob.getLinkedJobName());
            sb.append("{");
        }
        // With a name this gives "Name{Number}", for example "Main{1024}". Without a name it gives
        // just the number.
        sb.append(linkedJob.getLinkedJobNumber());
        if (!StringUtil.isEmpty(linkedJob.getLinkedJobName())) {
            sb.append("}");
        }
        return sb.toString();
    }

    public static ArrayList<LinkedJobs> getLinkedJobInfo(String lossId) {
        ArrayList<LinkedJobs> jobs = new ArrayList<>();
        String sql = "SELECT LinkedJobId,LinkedJobName,Id,LinkedJobNumber FROM LossLinkedJobs WHERE ProjectId=? AND PrimaryAccount=? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{lossId, SupervisorInfo.supervisor_pri_acct_cd});
            LinkedJobs job;
            while (cursor.moveToNext()) {
                job = new LinkedJobs();
                job.setLinkeJobId(cursor.getString(0));
                job.setLinkedJobName(cursor.getString(1));
                job.setiD(cursor.getString(2));
                job.setLinkedJobNumber(cursor.getString(3));
                jobs.add(job);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return jobs;
    }

    public static ThirdPartyCurrentLocation getThirdPartyLocationInfo(String uniqueId, String uuid) {
        ThirdPartyCurrentLocation curLoc = null;
        String sql;
        String[] args;
        Cursor cursor = null;
        String whereClause = "";
        // The site filter and its bound argument are added together, so the placeholders and args
        // always match in count.
        if (!StringUtil.isEmpty(uuid)) {
            whereClause = "AND SiteUniqueId=? ";
            args = new String[]{uniqueId, uuid};
        } else {
            args = new String[]{uniqueId};
        }
        sql = "SELECT EquipmentUniqueId,SiteUniqueId,SiteType,Timestamp,Status,Synched,SynchTimestamp,TIMESTAMPUTC,StatusUpdaterName,StatusUpdaterFullName " +
                " FROM ThirdPartyEquipmentCurrentLocations WHERE EquipmentUniqueId=? " + whereClause + " ORDER BY TIMESTAMPUTC";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                curLoc = new ThirdPartyCurrentLocation();
                curLoc.setEquipmentUniqueId(cursor.getString(0));
                curLoc.setSiteUniueId(cursor.getString(1));
                curLoc.setSiteType(cursor.getString(2));
                curLoc.setTimeStamp(cursor.getString(3));
                curLoc.setStatus(cursor.getString(4));
                curLoc.setSynched(cursor.getString(5));
                curLoc.setSynchedTimeStamp(cursor.getString(6));
                curLoc.setTimeStampUtc(cursor.getString(7));
                curLoc.setStatusUpdateUserName(cursor.getString(8));
                curLoc.setStatusUpdateUserFullName(cursor.getString(9));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return curLoc;
    }

    public static ArrayList<TPEJsonUploadInfo> getJsonUploadInfo() {
        ArrayList<TPEJsonUploadInfo> tpuploadInfo = new ArrayList<>();
        // Oldest queued rows come first, so uploads are replayed in the order they were queued.
        String sql = "SELECT EquipmentUniqueId,SiteUniqueId,JsonBody,timestamp,GUID_TX FROM TPEUploadQueue ORDER BY TimeStamp";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                TPEJsonUploadInfo info;
                info = new TPEJsonUploadInfo();
                info.setEuqipmentUniqueId(cursor.getString(0));
                info.setSiteUniqueId(cursor.getString(1));
                info.setJsonBody(cursor.getString(2));
                info.settStamp(cursor.getString(3));
                info.setGuidTx(cursor.getString(4));
                tpuploadInfo.add(info);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return tpuploadInfo;
    }

    public static String getTPEJsonDownloadInfo(String projectId) {
        String result = "";
        ArrayList<TPEDownloadJsonInfo> downloadJsonInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT LINKEDJOBID FROM losslinkedjobs WHERE PROJECTID=? AND PrimaryAccount=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{projectId, SupervisorInfo.supervisor_pri_acct_cd});
            // Any active linked job makes every entry a JOB site keyed by LINKEDJOBID. Otherwise a
            // single LOSS entry with site id 0 stands for the project.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TPEDownloadJsonInfo info = new TPEDownloadJsonInfo();
                    info.setSiteId(cursor.getLong(0));
                    info.setSiteType("JOB");
                    downloadJsonInfos.add(info);
                }
            } else {
                getLoss(projectId, "1");
                TPEDownloadJsonInfo info = new TPEDownloadJsonInfo();
                info.setSiteId(0L);
                info.setSiteType("LOSS");
                downloadJsonInfos.add(info);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        // An empty list gives "" rather than "[]". A failure partway through serialises only the
        // entries read before it.
        if (!downloadJsonInfos.isEmpty()) {
            GsonBuilder gsb = new GsonBuilder();
            Gson gson = gsb.create();
            result = gson.toJson(downloadJsonInfos);
            Log.d("test", result);
        }
        return result;

    }

    public static boolean isTPEquipment(String barCode) {
        // True whenever a ThirdPartyEquipmentId property is found for the barcode, whatever its
        // value.
        return (getFloorObjectProperty(barCode, "ThirdPartyEquipmentId") != null);
    }

    public static String getCountryCodeForCountryName(String countryName) {
        String code = "";
        Cursor cursor = null;
        // Exact, case-sensitive name match. No match or an error gives "".
        String sql = "SELECT CODE FROM Countries WHERE COUNTRYNAME = ?";
        String[] args = new String[]{countryName};
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (cursor.moveToNext()) {
                code = cursor.getString(0);
            }
        } catch (Throwable e) {
            code = "";
        } finally {
            closeCursor(cursor);
        }
        return code;
    }

    public static String getTemmpMeasurementValue() {
        return "F";
    }

    public static boolean isClaimConnectJob(String projectId) {
        boolean found = false;
        Cursor cursor = null;
        String sql = "SELECT * FROM PROJECT_PROPERTY WHERE PROJECT_ID=? AND PROP_CD =? AND PROP_VALUE=?";
        try {
            // Only a property value of exactly "1" marks the job; any matching row is enough.
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{projectId, "IsThirdPartyTypeSymbility", "1"});
            found = cursor.moveToNext();
        } catch (Throwable e) {
            found = false;
        } finally {
            closeCursor(cursor);
        }
        return found;
    }

    public static boolean isServiceCallOnlyJob(String lossId) {
        boolean found = false;
        Cursor cursor = null;
        String sql = "SELECT * FROM LOSS WHERE GUID_TX=? AND ASSIGNMENTTYPE=?";
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{lossId, "SERVICE_CALL_NO_DRYING_CONDUCTED"});
            found = cursor.moveToNext();
        } catch (Throwable e) {
            found = false;
        } finally {
            closeCursor(cursor);
        }
        return found;
    }

    public static void addInfoToTripTable(int firstValue, int secondValue, String info) {
    }

    public static int getAffPercValue() {
        return 0;
    }

    public static int getDehuBufferValue() {
        return 0;
    }

    public static ArrayList<EquipmentMaster> getFloorObjectsPropsHavingScannedBarcode() {
        return null;
    }

    public static VAlidationQuery getGenericwValidatonQry(String first, String second, String third, String fourth, String fifth) {
        return null;
    }

    public static VAlidationQuery getGenericwValidatonQry2(String first, String second, String third, String fourth) {
        return null;
    }

    public static int getLoadFactorValue() {
        return 0;
    }

    public static ArrayList<LossAdjustement> getLossCustomAdjustments(String first, String second, String third) {
        return null;
    }

    public static int getNDRYStatusCode(String id) {
        return 1;
    }

    public static MoistureReading getReadingHeightByParentId(String parentId, int index) {
        return null;
    }

    public static String[] getWarehouseList() {
        return null;
    }

    /**
     * Mode 1 always answers true. Other modes need positive lowerValue, and the other four values
     * must be either all zero or have value4 positive with value2 and value3 summing to zero.
     */
    public static boolean hasOnlyLowerWallDamage(double value1, double value2, double value3, double value4, double lowerValue, int mode) {
        boolean onlyLower = true;
        if (mode != 1) {
            double otherTotal = value1 + value4 + value3 + value2;
            // && binds tighter than ||, so the result is false when all five values are zero, when
            // lowerValue is not positive, or when the other total is non-zero and either
            // value2+value3 is non-zero or value4 is not positive. For example (0, 0, 0, 5, 3)
            // stays true, but (0, 2, 0, 5, 3) is false.
            if (otherTotal + lowerValue == 0.0 || (value3 + value2 != 0.0 || !(value4 > 0.0)) && otherTotal != 0.0 || !(lowerValue > 0.0)) {
                onlyLower = false;
            }
        }
        return onlyLower;
    }

    public static boolean isColumnExists(String tableName, String columnName) {
        return false;
    }

    public static boolean isDynamicFormPicsRequired() {
        return true;
    }

    public static boolean isMoistureGoalAttained(String id) {
        return true;
    }

}
