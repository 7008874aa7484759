/*
 * Builds and runs SQLite statements that group one loss's moisture readings, dry log details and
 * outside log details into numbered trips, and keeps the TRIPTABLE and TRIPINFO rows for that loss
 * consistent. Each database method reads the loss key from Utils.getKeyValue("LOSSID") and works
 * through the shared DBHelper from DBInitializer. updateTripInfo runs its TRIPTABLE steps in a
 * fixed order: fill missing GUIDs and types, merge trips sharing a start date, recompute end
 * dates, renumber, then copy trips that TRIPINFO lacks. updateReadingData stamps each reading or
 * log detail with the trip, trip day and trip GUID that its timestamp maps to. Most failures are
 * caught and ignored, so a failed step leaves the rows as they were and the next step still runs.
 */
package com.fenrotix.mitigation.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenrotix.mitigation.beans.Trip;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TripUtils {

    /**
     * Lazily created list handed out by Trips(); nothing in this class fills it.
     */
    private static ArrayList<Trip> _trips;
     /**
      * Returns one row per distinct (timestamp, trip, tripday, source) across moisture readings,
      * dry log details and outside log details of the loss, with the same timestamp in both
      * MINDATE and MAXDATE and the loss id echoed as a literal LOSSID column. Timestamps fall back
      * to CREATION_DT when null, a null ACTIVE counts as active, and UNION drops rows that are
      * identical across all four columns.
      */
     static String tripQuery1(final String lossId) {
		return "SELECT X.TS MINDATE,X.TS MAXDATE,X.TRIP,X.TRIPDAY, '"
				+ lossId
				+ "' LOSSID FROM ( "
				+ "SELECT datetime(IFNULL(MR.TIMESTAMP, MR.CREATION_DT)) TS,trip,tripday,'MR' TYPE FROM MOISTUREREADING MR INNER JOIN MOISTUREMAPPINGPOINTS MMP ON MR.PARENTID = MMP.UNIQUEID AND IFNULL(MR.ACTIVE, '1') = '1' AND Cast(IFNULL(MMP.ACTIVE, '1') As Integer) = 1 INNER JOIN FLOOROBJECT FO ON MMP.PARENTID = FO.UNIQUEID AND IFNULL(FO.ACTIVE, '1') = '1' INNER JOIN DRY_AREA DA ON FO.PARENTID = DA.GUID_TX AND IFNULL(DA.ACTIVE, '1') = '1' INNER JOIN DRY_LEVEL DL ON DA.PARENT_ID_TX = DL.GUID_TX AND IFNULL(DL.ACTIVE, '1') = '1' WHERE DL.PARENT_ID_TX = '"
				+ lossId
				+ "' "
				+ "UNION "
				+ "SELECT datetime(IFNULL(DLD.LOG_DET_TS, DLD.CREATION_DT)) TS,trip,tripday,'DLD' TYPE FROM DRY_LOG_DETAIL DLD INNER JOIN DRY_LOG DL ON DLD.PARENT_ID_TX = DL.GUID_TX AND IFNULL(DLD.ACTIVE, '1') = '1' AND IFNULL(DL.ACTIVE, '1') = '1' INNER JOIN DRY_CHAMBER DC ON DL.PARENT_ID_TX = DC.GUID_TX AND IFNULL(DC.ACTIVE, '1') = '1' WHERE DC.PARENT_ID_TX = '"
				+ lossId
				+ "' "
				+ "UNION "
				+ "SELECT datetime(IFNULL(DOLD.LOG_DET_TS, DOLD.CREATION_DT)) TS, trip,tripday,'DOLD' TYPE FROM DRY_OUTSIDE_LOG_DETAIL DOLD INNER JOIN DRY_OUTSIDE_LOG DOL ON DOLD.PARENT_ID_TX = DOL.GUID_TX AND IFNULL(DOLD.ACTIVE, '1') = '1' AND IFNULL(DOL.ACTIVE, '1') = '1' WHERE DOL.PARENT_ID_TX = '"
				+ lossId + "' ) X ";
	}
    /**
     * Builds an UPDATE for the active moisture readings under the loss's active mapping points,
     * floor objects, areas and levels. With a null trip every such reading gets TRIP = 1, TRIPDAY
     * = 1; with a trip whose CurrentTrip is 2 and TripDay is 3, only readings whose Timestamp lies
     * between the trip's min and max date strings, both ends inclusive, get TRIP = 2, TRIPDAY = 3.
     */
    static String resetQueryMoisReading(String lossid,Trip trip) {
        int currentTrip = 1;
        int tripday = 1;
        String whereClause = "";
        boolean hasTrip = trip != null;

        if (hasTrip) {
            currentTrip = trip.CurrentTrip();
            tripday = trip.TripDay();
            // The range uses the Timestamp column alone, so in SQLite a reading whose Timestamp is
            // null gives a null comparison and is not updated by the trip-scoped form.
            whereClause = " And (datetime(Timestamp) >= datetime('" + trip.MinDateString() + "') And " + "datetime(Timestamp) <= datetime('" + trip.MaxDateString() + "'))";
        }
        String quey="UPDATE MOISTUREREADING SET TRIP = "+currentTrip+", TRIPDAY = "+tripday+" WHERE PARENTID " +
                " IN (SELECT MMP.UNIQUEID FROM MOISTUREMAPPINGPOINTS MMP INNER " +
                " JOIN FLOOROBJECT FO ON MMP.PARENTID = FO.UNIQUEID AND IFNULL(FO.ACTIVE, '1') = '1' AND IFNULL(MMP.ACTIVE, '1') = '1'  " +
                "INNER JOIN DRY_AREA DA ON da.guid_tx=fo.parentid  " +
                "AND IFNULL(DA.ACTIVE, '1') = '1' " +
                "INNER JOIN  DRY_LEVEL DL ON DA.PARENT_ID_TX = DL.GUID_TX AND IFNULL(DL.ACTIVE, '1') = '1'  " +
                "WHERE DL.PARENT_ID_TX = '"+ lossid+"') AND  IFNULL(ACTIVE, '1') = '1' "+ whereClause;
        return quey;
    }

    /**
     * Same pattern for outside log details: with no trip it sets trip 1, day 1 on every active
     * detail under an active outside log of the loss, and with a trip it limits the update to
     * LOG_DET_TS between the trip's min and max dates, both ends inclusive.
     */
    static String resetQueryDryOutSideDet(String lossId, Trip trip) {
        int currentTrip=1 ;
        int tripDay =1;
        String whereClause = "";
        boolean hasTrip = trip != null;

        if (hasTrip) {
            currentTrip = trip.CurrentTrip();
            tripDay = trip.TripDay();
            whereClause = " And (datetime(LOG_DET_TS) >= datetime('" + trip.MinDateString() + "') And "
                    + "datetime(LOG_DET_TS) <= datetime('" + trip.MaxDateString() + "'))";
        }
        String query="UPDATE DRY_OUTSIDE_LOG_DETAIL SET TRIP = "+currentTrip+", TRIPDAY = "+tripDay+" " +
                "WHERE PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX = '"+lossId+"' AND IFNULL(ACTIVE, '1') = '1' ) AND IFNULL(ACTIVE, '1') = '1'"+whereClause;
        return query;
    }

    /**
     * Same pattern for dry log details, reached through active dry logs in active chambers of the
     * loss, with the same inclusive LOG_DET_TS range when a trip is given.
     */
    static String resetQueryDryLogDet(String lossId, Trip trip) {
        int currentTrip=1 ;
        int tripDay =1;
        String whereClause = "";
        boolean hasTrip = trip != null;
        if (hasTrip) {
            currentTrip = trip.CurrentTrip();
            tripDay = trip.TripDay();
            whereClause = " And (datetime(LOG_DET_TS) >= datetime('" + trip.MinDateString() + "') "
                    + "And datetime(LOG_DET_TS) <= datetime('" + trip.MaxDateString()
                    + "'))";
        }
        return "UPDATE DRY_LOG_DETAIL  SET TRIP = " + currentTrip
                + ", TRIPDAY = " + tripDay + " "
                + "WHERE PARENT_ID_TX IN ( SELECT DL.GUID_TX FROM DRY_LOG DL "
                + "INNER JOIN DRY_CHAMBER DC ON DL.PARENT_ID_TX = DC.GUID_TX "
                + "AND IFNULL(DC.ACTIVE, '1') = '1' AND IFNULL(DL.ACTIVE, '1') "
                + "= '1' WHERE DC.PARENT_ID_TX = '" + lossId + "' ) AND IFNULL(ACTIVE, '1') = '1' " + whereClause;
    }

    /**
     * Creates the list on first call and returns the same instance afterwards, so every caller
     * sees and changes one shared list.
     */
    public static ArrayList<Trip> Trips() {
        if (_trips == null) {
            _trips = new ArrayList<Trip>();
        }
        return _trips;
    }

    /**
     * Reports whether TRIPINFO already holds an active row for this trip number under the current
     * loss. Any exception, including a failure to open the database, yields false, so
     * updateTripInfo will then try to insert the trip.
     */
    private static boolean tripExists(int trip) {
        Cursor cursor = null;
        try {
            DBHelper dbHandle = DBInitializer.getDbHelper();
            // Bound in the order of the two placeholders: trip number first, loss key second.
            String[] args = {String.valueOf(trip), Utils.getKeyValue("LOSSID")};
            cursor = dbHandle.getWritableDatabase().rawQuery("SELECT * FROM TRIPINFO WHERE TRIP=? AND LOSS_GUID=? AND ACTIVE='1'", args);
            boolean hasTrip = cursor.moveToNext();
            GenericDAO.closeCursor(cursor);
            return hasTrip;
        } catch (Throwable ex) {
            GenericDAO.closeCursor(cursor);
            return false;
        }
    }

    /**
     * Gives every active TRIPTABLE row of the loss that has no GUID a fresh GUID and marks it
     * active. GROUP BY TRIP yields one cursor row per trip number, and the update's where clause
     * matches all GUID-less rows of that trip, so those rows share one new GUID.
     */
    private static void updateNullGuidsForTripTable() {
        String lossId = Utils.getKeyValue("LOSSID");
        String[] args = {lossId};
        // Only rows with a null or zero-length GUID_TX are read, so rows that already have a GUID
        // keep both their GUID and their TRIP_TYPE.
        String tripInfoQuery = "SELECT TRIP_TYPE,trip FROM TRIPTABLE WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) AND (GUID_TX IS NULL OR LENGTH(GUID_TX)=0) GROUP BY TRIP ORDER BY TRIP";
        Cursor cursor = null;
        try {
            DBHelper dbHandle = DBInitializer.getDbHelper();
            cursor = dbHandle.getWritableDatabase().rawQuery(tripInfoQuery, args);
            while (cursor.moveToNext()) {
                String tt = cursor.getString(0);
                ContentValues values = new ContentValues();
                int trip = cursor.getInt(1);
                // An empty type is filled from the trip number: trip 1 becomes "I", any other
                // number becomes "M". A non-empty type is left as it is.
                if (StringUtil.isEmpty(tt)) {
                    if (cursor.getInt(1) == 1)
                        values.put("TRIP_TYPE", "I");
                    else
                        values.put("TRIP_TYPE", "M");
                }
                values.put("GUID_TX", StringUtil.getGuid());
                values.put("ACTIVE", 1);
                GenericDAO.getTripGuid(trip);
                // Repeats the filters of the select and adds TRIP, so only the still GUID-less
                // rows of this one trip number change.
                dbHandle.updateRow2("TRIPTABLE", values, "LOSSID=? AND (IFNULL(ACTIVE,1)=1) AND (GUID_TX IS NULL OR LENGTH(GUID_TX)=0) AND TRIP=" + cursor.getInt(1), Utils.getKeyValue("LOSSID"));
            }
        } catch (Throwable ex) {
        }
        GenericDAO.closeCursor(cursor);
    }

    /**
     * Recomputes MAXDATE for every active trip of the loss from the trips' start dates in MINDATE
     * order. The loop walks backwards over the start-ordered list, and each pass writes only the
     * previous trip's row. Errors on single rows are skipped so the other rows still get updated.
     */
    private static void rearrangeTripCounter_ver2() {
        String lossId = Utils.getKeyValue("LOSSID");
        String[] args = {lossId};
        String tripInfoQuery = "SELECT GUID_TX,mindate,maxdate FROM TRIPTABLE WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) order by mindate";

        Cursor cursor = null;
        Trip trip;
        ArrayList<Trip> trips = new ArrayList<Trip>();
        try {
            DBHelper dbHandle = DBInitializer.getDbHelper();
            cursor = dbHandle.getWritableDatabase().rawQuery(tripInfoQuery, args);
            while (cursor.moveToNext()) {
                trip = new Trip();

                trip.setTripGuid(cursor.getString(0));
                trip.setMinDate(DateUtil.convertToDate(cursor.getString(1)));
                trip.setMaxDate(DateUtil.convertToDate(cursor.getString(2)));

                trips.add(trip);
            }
        } catch (Throwable e) {
        }
        GenericDAO.closeCursor(cursor);

        // With no active trips neither branch runs and nothing is written.
        if (trips.size() > 1) {
            // Each trip ends one second before the next one starts
            for (int i = (trips.size() - 1); i > 0; i--) {
                Date currIterationTripMindate = trips.get(i).MinDate();
                Date prevIterationTripMaxDate = trips.get(i - 1).MaxDate();
                String previousTripGuid = trips.get(i - 1).getTripGuid();

                // Example: trips starting at 09:00:00, 12:00:00 and 15:00:00 get end times of
                // 11:59:59 and 14:59:59 for the first two.
                Calendar c = Calendar.getInstance();
                c.setTime(currIterationTripMindate);
                c.add(Calendar.SECOND, -1);

                String maxDate = DateUtil.formatTo24Hours(c.getTime());
                DBHelper dbHandle = DBInitializer.getDbHelper();

                try {
                    ContentValues values = new ContentValues();
                    values.put("MAXDATE", maxDate);

                    dbHandle.updateRow2("TRIPTABLE", values, "GUID_TX=?", previousTripGuid);
                } catch (Throwable e) {
                }
            }
            // The last trip ends eight hours after it starts
            int i = (trips.size() - 1);
            Date currIterationTripMindate = trips.get(i).MinDate();
            Calendar c = Calendar.getInstance();
            c.setTime(currIterationTripMindate);
            // Continuing the example, the trip starting at 15:00:00 gets 23:00:00 as its end time.
            c.add(Calendar.HOUR, 8);

            String guid = trips.get(i).getTripGuid();
            String maxDate = DateUtil.formatTo24Hours(c.getTime());
            DBHelper dbHandle = DBInitializer.getDbHelper();

            try {
                ContentValues values = new ContentValues();
                values.put("MAXDATE", maxDate);
                dbHandle.updateRow2("TRIPTABLE", values, "GUID_TX=?", guid);
            } catch (Throwable e) {
            }
        } else if (trips.size() == 1) {
            Date currIterationTripMindate = trips.get(0).MinDate();
            Calendar c = Calendar.getInstance();
            c.setTime(currIterationTripMindate);
            c.add(Calendar.HOUR, 8);

            String guid = trips.get(0).getTripGuid();
            String maxDate = DateUtil.formatTo24Hours(c.getTime());
            DBHelper dbHandle = DBInitializer.getDbHelper();

            try {
                ContentValues values = new ContentValues();
                values.put("MAXDATE", maxDate);
                dbHandle.updateRow2("TRIPTABLE", values, "GUID_TX=?", guid);
            } catch (Throwable e) {
            }
        }
    }
    /**
     * Numbers the active trips of the loss 1, 2, 3 in MINDATE order and writes the number into
     * both TRIP and TRIPDAY, so the third trip gets TRIP=3, TRIPDAY=3. It runs after mergeTrips,
     * so trips that merging made inactive are not counted.
     */
    private static void rearrangeTripCounter() {
        String lossId = Utils.getKeyValue("LOSSID");
        String[] args = {lossId};
        String tripInfoQuery = "SELECT GUID_TX,mindate,trip_type FROM TRIPTABLE WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) order by mindate";
        Cursor cursor = null;
        try {
            int counter = 1;
            DBHelper dbHandle = DBInitializer.getDbHelper();
            cursor = dbHandle.getWritableDatabase().rawQuery(tripInfoQuery, args);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("TRIP", counter);
                values.put("TRIPDAY", counter);
                // Type rule: the first trip is always "I"; for later trips a stored "F" in any
                // case becomes "F" and anything else, including empty, becomes "M". Rows typed
                // "I", "f" and null, in that order, come out as I, F and M.
                final String query="UPDATE TRIPTABLE SET TRIP="+counter+",TRIPDAY="+counter+",TRIP_TYPE='"+(counter == 1 ? "I" : (StringUtil.isEmpty(cursor.getString(2)) ? "M" : ("F".equalsIgnoreCase(cursor.getString(2)) ? "F" : "M")))+"' WHERE GUID_tX=?";
                dbHandle.tryExecuteWithArgs(query,cursor.getString(0));
                counter++;
            }
        } catch (Throwable e) {
        }
        GenericDAO.closeCursor(cursor);
    }

    /**
     * Leaves exactly one active TRIPTABLE row for each distinct start date of the loss. The row
     * kept for a date is the first one the cursor returns with that date.
     */
    private static void mergeTrips() {
        String lossId = Utils.getKeyValue("LOSSID");
        final String sql="SELECT MINDATE,GUID_TX FROM TRIPTABLE WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) ORDER BY MINDATE";
        String[] args = {lossId};
        Cursor cursor = null;
        try {
            // Keys are parsed Date values, so two rows count as the same start only when their
            // MINDATE strings parse to the same instant.
            HashMap<Date, String> mindates = new HashMap<Date, String>();
            DBHelper dbHandle = DBInitializer.getDbHelper();
            cursor = dbHandle.getWritableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                String date = cursor.getString(0);
                String tripguid = StringUtil.toString((cursor.getString(1)));
                Date dateObj = DateUtil.convertToDate(date);
                if (!mindates.containsKey(dateObj)) {
                    mindates.put(dateObj, tripguid);
                }
            }
            Set<Date> dates = mindates.keySet();
            Iterator<Date> iterator = dates.iterator();
            // Deactivate all trips, then reactivate one trip per distinct start date
            String query="UPDATE TRIPTABLE SET ACTIVE=0 WHERE LOSSID=?";
            dbHandle.tryExecuteWithArgs(query,Utils.getKeyValue("LOSSID"));

            // Each reactivation is a separate statement keyed by GUID, so the unordered HashMap
            // iteration does not change the result.
            while (iterator.hasNext()) {
                Date date = iterator.next();
                final String date1 = DateUtil.formatTo24Hours(date);
                String guidtx = mindates.get(date);
                query="UPDATE TRIPTABLE SET ACTIVE=1 WHERE  LOSSID=? AND GUID_TX=?";
                dbHandle.tryExecuteWithArgs(query, Utils.getKeyValue("LOSSID"),guidtx);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        GenericDAO.closeCursor(cursor);
    }

    /**
     * The four private steps must run in this order. GUIDs have to exist before merging keeps rows
     * by GUID, merging decides which rows are active, end dates are set from the start order, and
     * numbering happens last so the TRIP values read below are final.
     */
    public static void updateTripInfo() {
        String lossId = Utils.getKeyValue("LOSSID");
        updateNullGuidsForTripTable();
        mergeTrips();
        rearrangeTripCounter_ver2();
        rearrangeTripCounter();
        String tripInfoQuery = "SELECT TRIP,MIN(MINDATE) FROM TRIPTABLE WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) GROUP BY TRIP ORDER BY TRIP";
        String[] args = {lossId};
        Cursor cursor = null;
        try {
            DBHelper dbHandle = DBInitializer.getDbHelper();
            cursor = dbHandle.getWritableDatabase().rawQuery(tripInfoQuery, args);
            while (cursor.moveToNext()) {
                // Only trip numbers with no active TRIPINFO row for the loss are copied, so
                // running this again does not insert a second row for a trip that is already
                // there.
                if (!tripExists(cursor.getInt(0))) {
                    final String strQ = "SELECT TRIP,MIN(MINDATE),TRIPDAY,MAXDATE,TRIP_TYPE,IFNULL(ACTIVE,1) FROM TRIPTABLE WHERE LOSSID=? AND TRIP=? AND (IFNULL(ACTIVE,1)=1) GROUP BY TRIP ORDER BY TRIP";
                    String[] a = {Utils.getKeyValue("LOSSID"), String.valueOf(cursor.getInt(0))};
                    // Rereads the trip with its day, end date, type and active flag, and uses
                    // MIN(MINDATE) as both TIMESTAMP and MINDATE of the new TRIPINFO row.
                    Cursor cursor2 = dbHandle.getWritableDatabase().rawQuery(strQ, a);
                    while (cursor2.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("GUID_TX", StringUtil.getGuid());
                        values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
                        values.put("TIMESTAMP", cursor2.getString(1));
                        values.put("TRIP", cursor2.getInt(0));
                        values.put("TRIPDAY", cursor2.getInt(2));
                        values.put("TRIP_TYPE", cursor2.getInt(4));
                        values.put("MINDATE", cursor2.getString(1));
                        values.put("MAXDATE", cursor2.getString(3));
                        values.put("TRIP_TYPE", cursor2.getString(4));
                        values.put("ACTIVE", cursor2.getInt(5));
                        // Each copy gets its own new GUID and is tied to the loss through
                        // LOSS_GUID.
                        CustomSQLHelper.insertRowsToTripInfo(values);
                    }
                    GenericDAO.closeCursor(cursor2);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        GenericDAO.closeCursor(cursor);
    }
    /**
     * Selects the id and raw TIMESTAMP of moisture readings under active mapping points, floor
     * objects and levels of the loss, with the loss key bound to the single placeholder.
     */
    private static String getMMReadingSql() {
        return "SELECT MR.UNIQUEID,MR.TIMESTAMP FROM MOISTUREREADING MR " +
                " INNER JOIN MoistureMappingPoints MPT ON MPT.UNIQUEID = MR.PARENTID " +
                " INNER JOIN FLOOROBJECT FO ON MPT.PARENTID=FO.UNIQUEID " +
                " INNER JOIN DRY_LEVEL DL ON FO.FLOORID=DL.GUID_TX " +
                " AND (MPT.ACTIVE='1' OR MPT.ACTIVE IS NULL) " +
                "AND (FO.ACTIVE='1' OR FO.ACTIVE IS NULL) " +
                "AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) " +
                "AND DL.PARENT_ID_TX=?";
    }
    /**
     * Selects the id and LOG_DET_TS of dry log details under active dry logs and chambers of the
     * loss.
     */
    private static String getDryLogSql() {
        return "SELECT DOL.GUID_TX,DOL.LOG_DET_TS FROM DRY_LOG_DETAIL DOL INNER JOIN DRY_LOG DL ON DL.GUID_TX=DOL.PARENT_ID_TX INNER JOIN DRY_CHAMBER DC ON DC.GUID_TX=DL.PARENT_ID_TX "
                + " AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) AND (DC.ACTIVE='1' OR DC.ACTIVE IS NULL) AND DC.PARENT_ID_TX=?";
    }

    /**
     * Selects the id and LOG_DET_TS of outside log details under active outside logs of the loss.
     */
    private static String getOsLogSql() {
        return "SELECT DOSL.GUID_TX,DOSL.LOG_DET_TS FROM DRY_OUTSIDE_LOG_DETAIL "
                + " DOSL INNER JOIN DRY_OUTSIDE_LOG DOL ON DOL.GUID_TX=DOSL.PARENT_ID_TX AND "
                + "(DOL.ACTIVE='1' OR DOL.ACTIVE IS NULL) AND DOL.PARENT_ID_TX=?";
    }

    /**
     * Runs the three restampers one after another. Each opens its own cursor and catches its own
     * errors, so a failure in one does not stop the next.
     */
    public static void updateReadingData() {
        updateOSLog();
        updateDryLog();
        updateMMReading();
    }
    /**
     * For each moisture reading of the loss, maps its timestamp to a trip and trip day and writes
     * those plus the matching trip GUID back onto the reading by UNIQUEID.
     */
    private static void updateMMReading() {
        String sql = getMMReadingSql();
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] args = {Utils.getKeyValue("LOSSID")};
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // Element [0][0] is taken as the trip number and [0][1] as the trip day. A trip
                // number of 0 leaves the row unchanged.
                int[][] tripTripDay = MitigationExceptionUtils.getTripAndTripDay(cursor.getString(1));
                if (tripTripDay[0][0] != 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("TRIP", tripTripDay[0][0]);
                    cv.put("TRIPDAY", tripTripDay[0][1]);
                    cv.put("TRIPID", GenericDAO.getTripGuid(tripTripDay[0][0]));
                    String where = "UNIQUEID=?";
                    dbHelper.updateRow2("MOISTUREREADING", cv, where, cursor.getString(0));
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        GenericDAO.closeCursor(cursor);
    }
    /**
     * Same restamping for dry log details, keyed by GUID_TX. Errors are swallowed without logging.
     */
    private static void updateDryLog() {
        String sql = getDryLogSql();
        String[] whereClause = {Utils.getKeyValue("LOSSID")};
        Cursor cursor = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, whereClause);
            while (cursor.moveToNext()) {
                int[][] tripTripDay = MitigationExceptionUtils.getTripAndTripDay(cursor.getString(1));
                if (tripTripDay[0][0] != 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("TRIP", tripTripDay[0][0]);
                    cv.put("TRIPDAY", tripTripDay[0][1]);
                    cv.put("TRIPID", GenericDAO.getTripGuid(tripTripDay[0][0]));
                    String where = "GUID_TX=?";

                    dbHelper.updateRow2("DRY_LOG_DETAIL", cv, where,
                            cursor.getString(0));
                }
            }
        } catch (Throwable ex) {
        }
        GenericDAO.closeCursor(cursor);
    }
    /**
     * Parses the date, formats it in 24-hour form, parses and formats it again, and passes the
     * result to MitigationExceptionUtils.tripExists, so the lookup always receives the 24-hour
     * format.
     */
    public static boolean isSameTrip(String date) {
        Date selectedDate = DateUtil.convertToDate(DateUtil.formatTo24Hours(DateUtil.convertToDate(date)));
        boolean isSameTrip = MitigationExceptionUtils.tripExists(DateUtil
                .formatTo24Hours(selectedDate));
        return isSameTrip;
    }
    /**
     * Same restamping for outside log details, keyed by GUID_TX. The helper is fetched before the
     * try block, so a failure there is not caught here.
     */
    private static void updateOSLog() {
        String sql = getOsLogSql();
        String[] whereClause = {Utils.getKeyValue("LOSSID")};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, whereClause);
            while (cursor.moveToNext()) {
                int[][] tripTripDay = MitigationExceptionUtils
                        .getTripAndTripDay(cursor.getString(1));
                ContentValues cv = new ContentValues();
                int trip = tripTripDay[0][0];
                if (trip != 0) {
                    cv.put("TRIP", tripTripDay[0][0]);
                    cv.put("TRIPDAY", tripTripDay[0][1]);
                    cv.put("TRIPID", GenericDAO.getTripGuid(tripTripDay[0][0]));

                    String where = "GUID_TX=?";
                    dbHelper.updateRow2("DRY_OUTSIDE_LOG_DETAIL", cv,
                            where, cursor.getString(0));
                }
            }
        } catch (Throwable ex) {
        }
        GenericDAO.closeCursor(cursor);
    }

    public static void createTrips(String orderBy) {
    }
}
