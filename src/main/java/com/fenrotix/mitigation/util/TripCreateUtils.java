/*
 * Renumbers the active trips of the current loss, taken from the LOSSID key value, and re-tags
 * readings with the trip each one falls in. rearrangeTrips walks active TRIPINFO rows in TIMESTAMP
 * order and writes trip numbers 1, 2, 3 and so on into matching TRIPINFO and TRIPTABLE rows by
 * GUID. It then sets trip types, re-tags readings, deletes the loss's TRIPINFO rows, and calls
 * TripUtils and Utils. Every reading update follows the same pattern: query rows for the loss, map
 * each timestamp through MitigationExceptionUtils.getTripAndTripDay, and write TRIP, TRIPDAY and
 * TRIPID when a nonzero trip comes back.
 */
package com.fenrotix.mitigation.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class TripCreateUtils {


	/**
	 * Each stage has its own try block. A failed renumbering does not stop the type updates, the
	 * delete or the final calls to TripUtils and Utils.
	 */
	public static void rearrangeTrips() {
		String lossid = Utils.getKeyValue("LOSSID");
		String query = "SELECT TIMESTAMP,MINDATE,MAXDATE,TRIP,TRIPDAY,GUID_TX FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE='1' order by TIMESTAMP";
		Cursor c = null;

		try {
			DBHelper db = DBInitializer.getDbHelper();
			c = db.getWritableDatabase().rawQuery(query,
					new String[] { lossid });

			// TRIPDAY receives the same number as TRIP. Active rows stamped 08:00, 09:00 and 14:00
			// become trips and days 1, 2 and 3, in that order.
			int trip = 1;
			while (c.moveToNext()) {
				db.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP=" + trip
						+ ",TRIPDAY=" + trip + " WHERE LOSS_GUID=? AND ACTIVE='1' AND GUID_tX='"+c.getString(5)+"'",
						Utils.getKeyValue("LOSSID"));
				
				db.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP=" + trip
						+ ",TRIPDAY=" + trip + " WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) AND GUID_tX='"+c.getString(5)+"'",
						Utils.getKeyValue("LOSSID"));

				trip++;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}
		
		try{
			DBHelper db = DBInitializer.getDbHelper();
			db.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP_TYPE='I' WHERE TRIP=1 AND LOSS_GUID=? AND ACTIVE='1'",
					Utils.getKeyValue("LOSSID"));
			
			db.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP_TYPE='M' WHERE TRIP>1 AND TRIP_TYPE <> 'F' AND LOSS_GUID=? AND ACTIVE='1'",
					Utils.getKeyValue("LOSSID"));

			db.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP_TYPE='I' WHERE TRIP=1 AND LOSSID=? AND (IFNULL(ACTIVE,1)=1)",
					Utils.getKeyValue("LOSSID"));
			
			db.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP_TYPE='M' WHERE TRIP>1 AND TRIP_TYPE <> 'F' AND LOSSID=? AND (IFNULL(ACTIVE,1)=1)",
					Utils.getKeyValue("LOSSID"));
			
			// Readings are re-tagged here, while the loss's TRIPINFO rows still exist. The delete
			// below removes them afterwards.
			updateReadingData();
		}catch(Throwable ignored){}
		
		try{
			DBHelper db = DBInitializer.getDbHelper();
			// This removes every TRIPINFO row of the loss, including inactive ones.
			db.tryExecuteWithArgs("DELETE FROM tripinfo WHERE LOSS_GUID=?",
					Utils.getKeyValue("LOSSID"));
		}catch(Throwable ignored){}
	
		TripUtils.updateTripInfo();
		// This is the TripUtils version of updateReadingData, distinct from this class's own
		// method of the same name.
		TripUtils.updateReadingData();
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
	}

	/**
	 * Runs in this order: outside log, dry log, then moisture readings. Each method catches its
	 * own errors and closes its own cursor, so one failure does not skip the others.
	 */
	public static void updateReadingData(){
		updateOSLog();
		updateDryLog();
		updateMMReading();
	}
	
	private static void updateOSLog(){
		String query = getOsLogSql();
		String lossid = Utils.getKeyValue("LOSSID");
		Cursor c = null;
		DBHelper db = DBInitializer.getDbHelper();
		
		try{
			c = db.getWritableDatabase().rawQuery(query,new String[] { lossid });
			while(c.moveToNext()){
				String ts = c.getString(1);
				
				// Judging by the columns it fills, ret[0][0] is the trip and ret[0][1] the trip
				// day. A row whose trip comes back as 0 is left with its old values.
				int [][]ret = MitigationExceptionUtils.getTripAndTripDay(ts);
				ContentValues contentValues = new ContentValues();
				if(ret[0][0] != 0){
					contentValues.put("TRIP", ret[0][0]);
					contentValues.put("TRIPDAY", ret[0][1]);
					contentValues.put("TRIPID", GenericDAO.getTripGuid(ret[0][0]));
					db.updateRow2("DRY_OUTSIDE_LOG_DETAIL", contentValues, "GUID_TX=?", c.getString(0));
				}
			}
		}catch(Throwable t){
			
		}finally{
			GenericDAO.closeCursor(c);
		}
	}
	
	private static String getOsLogSql(){
		// Links outside-log details to the loss through DRY_OUTSIDE_LOG.PARENT_ID_TX. A NULL
		// ACTIVE counts as active.
		String qry = " SELECT DOSL.GUID_TX,DOSL.LOG_DET_TS FROM DRY_OUTSIDE_LOG_DETAIL  DOSL "
				+ " INNER JOIN DRY_OUTSIDE_LOG DOL ON DOL.GUID_TX=DOSL.PARENT_ID_TX  AND (DOSL.ACTIVE='1' OR DOSL.ACTIVE IS NULL)"
				+ " AND (DOL.ACTIVE='1' OR DOL.ACTIVE IS NULL) AND DOL.PARENT_ID_TX=?";
		return qry;
	}
	
	private static String getMMReadingSql(){
		// Joins reading to mapping point to floor object to dry level, and matches the level's
		// parent id to the loss. The active filters for all four tables sit in the last ON clause.
		// For inner joins, that filters exactly as a WHERE clause would.
		return "SELECT MR.UNIQUEID,MR.TIMESTAMP FROM MOISTUREREADING MR " +
				" INNER JOIN MoistureMappingPoints MPT ON MPT.UNIQUEID = MR.PARENTID " +
				" INNER JOIN FLOOROBJECT FO ON MPT.PARENTID=FO.UNIQUEID " +
				" INNER JOIN DRY_LEVEL DL ON FO.FLOORID=DL.GUID_TX " +
				" AND (MR.ACTIVE='1' OR MR.ACTIVE IS NULL) AND (MPT.ACTIVE='1' OR MPT.ACTIVE IS NULL) " +
				" AND (FO.ACTIVE='1' OR FO.ACTIVE IS NULL) AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) " +
				" AND DL.PARENT_ID_TX=?";
	}

	private static String getDryLogSql(){
		// Joins dry log detail to dry log to dry chamber, and matches the chamber's parent id to
		// the loss. A NULL ACTIVE counts as active.
		return "SELECT DOL.GUID_TX,DOL.LOG_DET_TS FROM DRY_LOG_DETAIL DOL " +
				"INNER JOIN DRY_LOG DL ON DL.GUID_TX=DOL.PARENT_ID_TX " +
				"INNER JOIN DRY_CHAMBER DC ON DC.GUID_TX=DL.PARENT_ID_TX " +
				"AND (DOL.ACTIVE='1' OR DOL.ACTIVE IS NULL) " +
				"AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) AND (DC.ACTIVE='1' OR DC.ACTIVE IS NULL) " +
				"AND DC.PARENT_ID_TX=?";
	}
	
	/**
	 * This update prints any caught error, while the outside-log and dry-log updates drop theirs
	 * silently.
	 */
	private static void updateMMReading(){
		String query = getMMReadingSql();
		String lossid = Utils.getKeyValue("LOSSID");
		Cursor c = null;

		try {
			DBHelper db = DBInitializer.getDbHelper();
			c = db.getWritableDatabase().rawQuery(query,
					new String[] { lossid });

			while (c.moveToNext()) {
				String timeStamp = c.getString(1);

				int[][] ret = MitigationExceptionUtils
						.getTripAndTripDay(timeStamp);

				if (ret[0][0] != 0) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("TRIP", ret[0][0]);
					contentValues.put("TRIPDAY", ret[0][1]);
					contentValues.put("TRIPID", GenericDAO.getTripGuid(ret[0][0]));
					db.updateRow2("MOISTUREREADING", contentValues,
							"UNIQUEID=?", c.getString(0));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}finally {
			GenericDAO.closeCursor(c);
		}
	}
	
	private static void updateDryLog(){
		String query = getDryLogSql();
		String lossid = Utils.getKeyValue("LOSSID");
		Cursor c = null;

		try {
			DBHelper db = DBInitializer.getDbHelper();
			c = db.getWritableDatabase().rawQuery(query,
					new String[] { lossid });

			while (c.moveToNext()) {
				String timeStamp = c.getString(1);

				int[][] ret = MitigationExceptionUtils
						.getTripAndTripDay(timeStamp);

				if (ret[0][0] != 0) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("TRIP", ret[0][0]);
					contentValues.put("TRIPDAY", ret[0][1]);
					contentValues.put("TRIPID", GenericDAO.getTripGuid(ret[0][0]));
					db.updateRow2("DRY_LOG_DETAIL", contentValues,
							"GUID_TX=?", c.getString(0));
				}
			}
		} catch (Throwable t) {
			
		}finally {
			GenericDAO.closeCursor(c);
		}
	}
}
