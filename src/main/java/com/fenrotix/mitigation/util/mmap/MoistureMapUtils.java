package com.fenrotix.mitigation.util.mmap;

import android.content.ContentValues;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

/**
 * Writes the moisture points and readings entered in the grid reading dialogs, in the same
 * tables and columns as MMapUtils.
 */
public class MoistureMapUtils {

    /**
     * Adds an active, dirty point numbered pointIndex on the surface, with its height and
     * material, and returns its new id. A failed insert is logged and the id still returned.
     */
    public static String createMoisturePoint(String surfaceId, int pointIndex, String parentType,
            String heightText, float height, String material, String contentId, String unit) {
        String uid = StringUtil.getGuid();
        String sql = "INSERT INTO MoistureMappingPoints(UNIQUEID,PARENTID,POINT_TX,ParentType,HEIGHT,HEIGHT_TX,"
                + "CONTENTID,CONTENTNAME,MATERIALUNIT,ACTIVE,DIRTY,CREATION_DT,CREATION_USER_ID) "
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            DBInitializer.getDbHelper().getWritableDatabase().execSQL(sql, new Object[]{uid, surfaceId,
                    String.valueOf(pointIndex), parentType, String.valueOf(height), heightText, contentId,
                    material, unit, "1", "1", StringUtil.getUTCTime2(),
                    SupervisorInfo.supervisor_id == null ? "" : SupervisorInfo.supervisor_id});
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return uid;
    }

    /**
     * With a readingId, updates that reading's values and active flag. Without one, inserts a new
     * reading of the point, in the trip and trip day its time stamp falls in (trip 1, day 1 when
     * none matches), as MMapUtils.createOrUpdateReading does.
     */
    public static void createOrUpdateMoistureReading(String readingId, String pointId, String emc,
            String reading, String temp, String vapPress, String timeStamp, String active) {
        ContentValues values = new ContentValues();
        values.put("READING", reading);
        values.put("EMC", emc);
        values.put("TEMP", temp);
        values.put("VAP_PRESS", vapPress);
        values.put("ACTIVE", active);
        values.put("DIRTY", 1);
        try {
            if (!StringUtil.isEmpty(readingId)) {
                values.put("UPDATE_DT", StringUtil.getUTCTime2().replaceAll("/", "-"));
                values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
                DBInitializer.getDbHelper().updateRow2("MOISTUREREADING", values, "UNIQUEID=?", readingId);
                return;
            }
            String currDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp));
            int[][] tripAndDay = MitigationExceptionUtils.getTripAndTripDay(currDate);
            int trip = tripAndDay[0][0];
            int tripDay = tripAndDay[0][1];
            if (trip == 0) {
                trip = 1;
                tripDay = 1;
            }
            Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            values.put("UNIQUEID", StringUtil.getGuid());
            values.put("PARENTID", pointId);
            values.put("LOSS_ID_NB", loss.get_loss_id_nb());
            values.put("TIMESTAMP", timeStamp);
            values.put("TRIP", trip);
            values.put("TRIPDAY", tripDay);
            values.put("TRIPID", GenericDAO.getTripGuid(trip));
            values.put("CREATION_DT", StringUtil.getUTCTime2().replaceAll("/", "-"));
            values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            DBInitializer.getDbHelper().getWritableDatabase().insertOrThrow("MOISTUREREADING", null, values);
            GenericDAO.addInfoToTripTable(trip, tripDay, currDate);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
