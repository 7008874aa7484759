/*
 * Detects drying-job exceptions for the current loss by querying the app's SQLite tables for
 * trips, chamber logs, their detail rows and moisture mapping points. The trip helpers read
 * TripTable and TRIPINFO to find the final trip and to predict which trip and trip day a date
 * belongs to. getAllExceptions uses that trip number to run each check and groups the non-empty
 * results under their display messages. Most thresholds come from configured message strings whose
 * last numeric token is the limit, and an empty message turns off the check that reads it. Each
 * query runs on its own and closes its cursor in a finally block; most failures are swallowed and
 * the method's default is returned.
 */
package com.fenrotix.mitigation.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * Only static helpers and no state. Most queries limit rows to the loss whose id Utils.getKeyValue
 * returns for "LOSSID", so that key must be set before these methods run.
 */
public class MitigationExceptionUtils {

	/**
	 * Finds the final trip as the highest TRIP among active rows of the current loss, then returns
	 * the smallest MINDATE among that trip's active rows. A null ACTIVE counts as active. The loss
	 * id is bound twice, once for the subquery and once for the outer filter. Any failure is
	 * swallowed and the empty default is returned.
	 */
	public static String getMinDateForFinalTrip() {
		String lid = Utils.getKeyValue("LOSSID");
		String initVal = "";
		String strWhereCond = "";
		String selectionArgs[] = { lid, lid };
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();

			strWhereCond = "WHERE TRIP=(SELECT MAX(TRIP) FROM TripTable WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) AND (IFNULL(ACTIVE,1)=1)) AND LOSSID=? AND (IFNULL(ACTIVE,1)=1)";
			strWhereCond = " SELECT min(MINDATE) FROM TripTable " + " "
					+ strWhereCond;
			cursor = db.rawQuery(strWhereCond, selectionArgs);

			// MIN over no matching rows still yields one row holding NULL. So with no active trips
			// the cursor's null comes back rather than the empty default.
			if (cursor.moveToNext()) {
				initVal = cursor.getString(0);
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return initVal;
	}

	/**
	 * Returns the latest MAXDATE over every active trip row of the loss, not only the final trip's
	 * rows. Like the method above, it gives the cursor's null when there are no rows and "" when
	 * the query fails.
	 */
	public static String getMaxDateForFinalTrip() {
		String initVal = "";
		String strWhereCond = "";
		String loss = Utils.getKeyValue("LOSSID");
		String selectionArgs[] = { loss };
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();

			strWhereCond = " SELECT max(maxdate) FROM TripTable WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);

			if (cursor.moveToNext()) {
				initVal = cursor.getString(0);
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return initVal;
	}

	/**
	 * Returns the highest active TRIP number of the loss, or 0 when the query fails.
	 */
	public static int getFinalTripValue() {
		String lid = Utils.getKeyValue("LOSSID");
		int initVal;
		int finalTrip = 0;
		String strWhereCond = "";
		String selectionArgs[] = { lid };
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();

			strWhereCond = "SELECT MAX(TRIP) FROM TripTable WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1)";
			cursor = db.rawQuery(strWhereCond, selectionArgs);

			if (cursor.moveToNext()) {
				finalTrip = cursor.getInt(0);
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		initVal = finalTrip;
		return initVal;
	}

	/**
	 * Returns the highest active TRIPDAY of the loss. It is taken separately from
	 * getFinalTripValue, so the two maxima may come from different rows.
	 */
	private static int getFinalTripDayValue() {
		String lid = Utils.getKeyValue("LOSSID");
		int initVal;
		int tripday = 0;
		String strWhereCond = "";
		String selectionArgs[] = { lid };
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();

			strWhereCond = "SELECT MAX(TRIPDAY) FROM TripTable WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);

			if (cursor.moveToNext()) {
				tripday = cursor.getInt(0);
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		initVal = tripday;
		return initVal;
	}

	/**
	 * Keeps only the trip part of getTripAndTripDay1: the trip number the given date would belong
	 * to, or 0 when the loss has no final trip start yet.
	 */
	public static int getLatestTrip(String date) {
		int[][] lastTripAndTripDay = getTripAndTripDay1(date);
		return lastTripAndTripDay[0][0];
	}
	
	/**
	 * Returns the first active trip row of the given loss whose MINDATE..MAXDATE span contains the
	 * date, filling only MAXDATE, MINDATE and TRIP. Returns null when nothing matches or the query
	 * fails. The same date is bound for both bounds and SQLite compares it with the stored values,
	 * so it must be in the same format as those columns.
	 */
	public static TripTable tripFallsInRange(String date, String lossid){

		TripTable resultTable = null;
		String query = "select * from triptable where mindate <= ? and maxdate >= ? and lossid=? and ifnull(active,1)=1 limit 1 " ;
		String whereclause = lossid;
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, new String[]{date, date, whereclause});
			if (cursor.moveToNext()) {
				resultTable = new TripTable();
				resultTable.setMaxDate(cursor.getString(cursor.getColumnIndex("MAXDATE")));
				resultTable.setMinDate(cursor.getString(cursor.getColumnIndex("MINDATE")));
				resultTable.setTrip(cursor.getInt(cursor.getColumnIndex("TRIP")));
			}
		} catch (Throwable th) {

		}finally{
			GenericDAO.closeCursor(cursor);
		}
		return resultTable;
	}

	/**
	 * Scans the active trip start dates of the current loss in ascending MINDATE order. It returns
	 * a TripTable holding only the MINDATE of the first start within the configured distance of
	 * the given date, before or after it, or null when none is close enough.
	 */
	public static TripTable getTripTable(String dateString) {
		String loss = Utils.getKeyValue("LOSSID");
		String whereclause = loss;

		Cursor cursor = null;
		TripTable resultTable = null;
		Date givenDate = DateUtil.convertToDate(dateString);
		long diff;
		Date minTripDate;

		try {
			String query = "SELECT MINDATE FROM " + " TRIPTABLE WHERE "
					+ "LOSSID=? AND IFNULL(ACTIVE,1)=1" + " order by mindate";
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db.rawQuery(query, new String[] { whereclause });

			// first trip whose start lies within the configured range of the given date
			while (cursor.moveToNext()) {
				minTripDate = DateUtil.convertToDate(cursor.getString(0));
				diff = givenDate.getTime() - minTripDate.getTime();
				// The distance is measured in seconds, so the config value is compared as seconds.
				// Example: a range of 3600, a given time of 10:30 and a trip start of 10:00 give
				// 1800 seconds, which matches.
				if (java.lang.Math.abs(TimeUnit.MILLISECONDS.toSeconds(diff)) <= GenericDAO.getTripRangeConfigValue()) {
					resultTable = new TripTable();
					resultTable.setMinDate(cursor.getString(0));
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return resultTable;
	}

	/**
	 * Normalises the time through DateUtil and reports whether an active TRIPINFO row of the loss
	 * starts exactly at it. Unlike the TripTable queries, ACTIVE must equal '1' here, so rows with
	 * a null ACTIVE are not counted.
	 */
	public static boolean tripExists(String time) {
		boolean tripexists = false;
		time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
		String selectionArgs[] = { time, Utils.getKeyValue("LOSSID") };
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			String strWhereCond = "SELECT TRIP,TRIPDAY FROM TRIPINFO  WHERE ? = MINDATE AND LOSS_GUID=? AND ACTIVE='1'";
			cursor = db.rawQuery(strWhereCond, selectionArgs);

			// The loop stops at the first row because only existence matters.
			while (cursor.moveToNext()) {
				tripexists = true;
				break;
			}
		} catch (Throwable e) {

		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return tripexists;
	}

	/**
	 * Normalises the time, then finds the TRIPINFO rows whose MINDATE..MAXDATE span contains it.
	 * Returns {{trip, tripDay}} from the first such row, or {{0, 0}} when none matches or the
	 * query fails. Only rows with ACTIVE equal to '1' are considered.
	 */
	public static int[][] getTripAndTripDay(String time) {
		int[][] tripAndTripDay = new int[1][2];
		time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
		String fromTime = time;
		String toTime = time;

		tripAndTripDay[0][0] = 0;
		tripAndTripDay[0][1] = 0;
		String selectionArgs[] = { fromTime, toTime, Utils.getKeyValue("LOSSID") };
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			String strWhereCond = "SELECT TRIP,TRIPDAY FROM TRIPINFO  WHERE ? >= MINDATE AND ? <=MAXDATE AND LOSS_GUID=? AND ACTIVE='1'";

			cursor = db.rawQuery(strWhereCond, selectionArgs);

			if (cursor.moveToNext()) {
				tripAndTripDay[0][0] = cursor.getInt(0);
				tripAndTripDay[0][1] = cursor.getInt(1);
			}
		} catch (Throwable e) {

		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return tripAndTripDay;
	}

	/**
	 * Predicts the trip and trip day for a time from the final trip's start. A later calendar day
	 * raises both numbers by one, and another year also raises both. The same day but more than
	 * eight hours later raises only the trip. Example: final trip 3, highest trip day 2, start Jan
	 * 5 08:00. Jan 5 18:00 gives {{4, 2}}, Jan 6 09:00 gives {{4, 3}} and Jan 5 12:00 gives {{3,
	 * 2}}.
	 */
	public static int[][] getTripAndTripDay1(String time) {
		int[][] tripAndTripDay = new int[1][2];
		String minDateForFinalTrip = getMinDateForFinalTrip();
		// With no final trip start the result is {{0, 0}}, which getAllExceptions reads as nothing
		// to report.
		if (StringUtil.isEmpty(minDateForFinalTrip)) {
			tripAndTripDay[0][0] = 0;
			tripAndTripDay[0][1] = 0;
			return tripAndTripDay;
		}
		Date minDateForFinalTripAsDate = StringUtil.parseStringDate(minDateForFinalTrip);
		int finalTrip = getFinalTripValue();
		int finalTripDay = getFinalTripDayValue();
		Date givenDate = StringUtil.parseStringDate(time);
		long timeInMilis1;
		Calendar currentDay = Calendar.getInstance();
		Calendar lastDay = Calendar.getInstance();
		currentDay.setTime(minDateForFinalTripAsDate);
		lastDay.setTime(givenDate);
		// The year is checked first. A date in any other year raises both numbers, whatever its
		// distance from the start.
		if (isYearSame(currentDay, lastDay)) {
			// The first argument is the given date and the second the trip start, so the day count
			// is positive only when the given date is later.
			if (MitigationExceptionUtils.getDateDiffInDays(lastDay, currentDay) >= 1) {
				finalTrip++;
				finalTripDay++;
			} else {
				currentDay.setTime(minDateForFinalTripAsDate);
				timeInMilis1 = (currentDay.getTime()).getTime();
				// more than 8 hours after the final trip started
				if (lastDay.getTime().getTime() - timeInMilis1 > 28800000L)
					finalTrip++;
			}
		} else {
			finalTrip++;
			finalTripDay++;
		}
		tripAndTripDay[0][0] = finalTrip;
		tripAndTripDay[0][1] = finalTripDay;
		return tripAndTripDay;
	}

	/**
	 * Returns the whole 24-hour periods from curDate to selectedDate, truncated toward zero. When
	 * that count is below one, it adds one if selectedDate has a later month or a later day of
	 * month and its whole-hour lead exceeds 8 (8 h 59 min does not count). Example: Jan 1 16:00 to
	 * Jan 2 01:00 is 9 hours, 0 periods, a later day and 9 > 8, so 1. Jan 1 20:00 to Jan 2 01:00
	 * stays 0.
	 */
	public  static int getDateDiffInDays(Calendar selectedDate, Calendar curDate) {
		Date date1 = selectedDate.getTime();
		Date date2 = curDate.getTime();
		// The divisor is one day in milliseconds; int division truncates, so 47 hours gives 1.
		int dateDiff = (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24));
		boolean isMoreThanEightHrs = false;
		if (dateDiff < 1) {
			int selected_day = selectedDate.get(Calendar.DAY_OF_MONTH);
			int selected_month = selectedDate.get(Calendar.MONTH);
			int current_day = curDate.get(Calendar.DAY_OF_MONTH);
			int current_month = curDate.get(Calendar.MONTH);

			if (selected_month > current_month) {
				isMoreThanEightHrs = ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60)) > 8;
			} else if ((selected_day > current_day)) {
				isMoreThanEightHrs = ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60)) > 8;
			}

			if (isMoreThanEightHrs)
				dateDiff += 1;
		}
		return dateDiff;

	}

	/**
	 * Both helpers delegate to Utils. The chamber checks drop a log's row when isDehuStopped is
	 * true or isDehuStarted is false for its guid.
	 */
	public static boolean isDehuStopped(String obj) {
		return Utils.isDehuStopped(obj);
	}

	public static boolean isDehuStarted(String obj) {
		return Utils.isDehuStarted(obj);
	}

	private static boolean isYearSame(Calendar currentDay, Calendar lastDay) {
		return lastDay.get(Calendar.YEAR) == currentDay.get(Calendar.YEAR);
	}

	/**
	 * Decides whether exception checks apply to this loss. When GenericDAO returns a non-empty
	 * work flow, one of its items must be displayed as READINGS or MOISTUREMAP, in any case. With
	 * no work flow, the loss's job type must be empty, WATER or N/A.
	 */
	private static boolean workFlowHasReading() {
		ArrayList<WorkGroupItems> workGroupFlow = GenericDAO
				.getWorkFlowBasedOnInsAndFranchise();
		
		if (workGroupFlow != null && workGroupFlow.size() != 0) {
			for (WorkGroupItems workFlows : workGroupFlow) {
				if ("READINGS".equalsIgnoreCase(workFlows.get_dispNm())
						|| "MOISTUREMAP".equalsIgnoreCase(workFlows
								.get_dispNm())) {
					return true;
				}
			}
		} else {
			Loss lossRow = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

			if (StringUtil.isEmpty(lossRow.get_jobType())||"WATER".equalsIgnoreCase(lossRow.get_jobType())||"N/A".equalsIgnoreCase(lossRow.get_jobType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a map from display message to the entries each check flagged. Lists are added only
	 * when non-empty, so an empty map means nothing to report. HashMap keeps no insertion order,
	 * so callers get the checks in no fixed order.
	 */
	public static HashMap<String, ArrayList<String>> getAllExceptions() {
		HashMap<String, ArrayList<String>> exceptions = new HashMap<String, ArrayList<String>>();
		int lastTrip = 0;
		// Without a readings-type work flow or a water-type job, the empty map is returned before
		// any trip lookup.
		if (!workFlowHasReading()) {
			return exceptions;
		}

		Calendar currentDateTime = Calendar.getInstance();
		StringUtil.formatDate(currentDateTime
				.getTimeInMillis());
		// The trip is derived from the loss's latest MAXDATE through getTripAndTripDay1. It is the
		// final trip, or one past it when that end lies on a later day or more than eight hours
		// after the final trip's start.
		lastTrip = getLatestTrip(getMaxDateForFinalTrip());
		
	if (lastTrip == 0)
		{
			/* if the last trip is 0, then do not display any exceptions.
			 * 
			 */
			return exceptions;
		
		}

		
	// Most checks are limited to lastTrip. The two day-2 checks and the relative-humidity check
	// take no trip and look across all trips.
	ArrayList<String> psychroRead = getPsychrometricReadingMissing(lastTrip);
		if (psychroRead != null && psychroRead.size() > 0)
			exceptions.put(GenericDAO.getPsyLogMissingMessage(), psychroRead);

		ArrayList<String> gdLowerThanAllowed = getDryChambersWhereGDBelow5(lastTrip);
		if (gdLowerThanAllowed != null && gdLowerThanAllowed.size() > 0)
			exceptions.put(GenericDAO.getGdMessage(), gdLowerThanAllowed);

		ArrayList<String> iwTempNotInRange = getDryingChambersWhereIwNotInRange(lastTrip);
		if (iwTempNotInRange != null && iwTempNotInRange.size() > 0)
			exceptions.put(
					"Inside(w) temperature not in valid range",
					iwTempNotInRange);

		ArrayList<String> id1LowerThanGpp = getDryChambersWhereInsideWetAboveAllowedGpp(lastTrip);
		if (id1LowerThanGpp != null && id1LowerThanGpp.size() > 0)
			exceptions.put(GenericDAO.getInsideWetLessMessage(),
					id1LowerThanGpp);

		ArrayList<String> iwGreaterThan = getDryChambersWhereIwIsAboveOutside(lastTrip);
		if (iwGreaterThan != null && iwGreaterThan.size() > 0)
			exceptions.put(GenericDAO.getIwetAboveOut(),
					iwGreaterThan);

		ArrayList<String> rhTrip2Greater40 = getDryChambersWhereDay2RhIsAbove40();
		if (rhTrip2Greater40 != null && rhTrip2Greater40.size() > 0)
			exceptions.put(GenericDAO.getDay2Message("RHFIG"),
					rhTrip2Greater40);

		ArrayList<String> gppTrip2Greater65 = getDryChambersWhereDay2GppIsAbove65();
		if (gppTrip2Greater65 != null && gppTrip2Greater65.size() > 0)
			exceptions.put(GenericDAO.getDay2Message("GPPFIG"),
					gppTrip2Greater65);

		ArrayList<String> rhAbove60 = getDryChambersWherIWRhAbove60();
		if (rhAbove60 != null && rhAbove60.size() > 0)
			exceptions.put(GenericDAO.geRhLess60Msg("RHLESSTHN60"),
					rhAbove60);

		ArrayList<String> areasWithNoPoints = getAreasWithNoPoints(lastTrip);
		if (areasWithNoPoints != null && areasWithNoPoints.size() > 0)
			exceptions.put("Areas with no moisture point",
					areasWithNoPoints);

		ArrayList<String> missingMM = getMissingMMAreas(lastTrip);
		if (missingMM != null && missingMM.size() > 0)
			exceptions.put(GenericDAO.getMMMissingOrIncreasingMessage("MOISTCREAD"),
					missingMM);

		ArrayList<String> increasingMC = getIncreasingMMAreas(lastTrip);
		if (increasingMC != null && increasingMC.size() > 0)
			exceptions.put("Moisture content reading not decreasing",
					increasingMC);

		ArrayList<String> worst = getWorstMMAreas(lastTrip);
		if (worst != null && worst.size() > 0)
			exceptions.put(GenericDAO.getWorstContentReadingMessage(),
					worst);

		return exceptions;
	}

	/**
	 * Lists each area that GenericDAO reports as lacking a moisture point, as
	 * "level->area@areaGuid", with the level name looked up from the area's parent id. A trip
	 * below 1 gives an empty list.
	 */
	private static ArrayList<String> getAreasWithNoPoints(int trip) {
		ArrayList<String> areaWithPoints = new ArrayList<String>();
		if (trip < 1) {
			return areaWithPoints;

		}
		ArrayList<DryArea> daList = GenericDAO
				.getAreaListWithNoMoisturePoint();
		for (DryArea da : daList) {
			areaWithPoints.add(GenericDAO.getDryLevel(da.get_parent_id_tx()).get_level_nm()
					+ "->" + da.get_area_nm()
					+ "@" + da.get_guid_tx());
		}
		return areaWithPoints;
	}

	public static ArrayList<String> getPsychrometricReadingMissing(int trip) {
		ArrayList<String> missingPairingPsychroLogList = new ArrayList<String>();
		String msgandMsgCode = GenericDAO.getPsyLogMissingMessage();
		// An empty configured message turns this check off.
		if (StringUtil.isEmpty(msgandMsgCode))
			return missingPairingPsychroLogList;
		String[] selectionArgs = { Utils.getKeyValue("LOSSID"),
				String.valueOf(trip) };
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = dh.getWritableDatabase();
			// The literal columns '->', '@' and '^' are selected so that each entry can be built
			// by joining columns 0 to 6 in order.
			String strWhereCond = "SELECT DISTINCT CHAMBER_NM,'->',LOG_NM,'@',DRY_LOG.GUID_TX,'^',DRY_LOG.LOG_CD "
					+ "FROM DRY_CHAMBER,DRY_LOG WHERE DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX "
					+ " AND DRY_CHAMBER.PARENT_ID_TX=?  AND (DRY_CHAMBER.DRYOUTCONFIRM IS NULL OR DRY_CHAMBER.DRYOUTCONFIRM='0') AND (DRY_CHAMBER.ACTIVE='1' OR DRY_CHAMBER.ACTIVE IS NULL) AND DRY_LOG.LOG_CD IN('D','I','C') AND (DRY_LOG.ACTIVE='1' OR DRY_LOG.ACTIVE IS NULL)  "
					+ "AND DRY_LOG.GUID_TX NOT IN(SELECT PARENT_ID_TX "
					+ "FROM DRY_LOG_DETAIL WHERE (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) AND DRY_LOG_DETAIL.TRIP=?)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);
			while (cursor.moveToNext()) {
				String guid_tx = cursor.getString(4);
				String logname = cursor.getString(2);
				String logcd = "";
				try{
					logcd = cursor.getString(6);
					if ("D".equals(logcd) || "C".equalsIgnoreCase(logcd)) {
						String lgr = GenericDAO
								.getLgrNameForDryLog(guid_tx);
						if (!StringUtil.isEmpty(lgr)) {
							logname = logname + "[" + lgr
									+ "]";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				

				// The code is tested again outside the inner try, so the isDehu filters still run
				// when the logger name lookup failed.
				if ("D".equals(logcd) || "C".equalsIgnoreCase(logcd)) {

					if (isDehuStopped(guid_tx)) {
						continue;
					}

					if (!isDehuStarted(guid_tx)) {
						continue;
					}
					missingPairingPsychroLogList.add(cursor.getString(0)
							+ cursor.getString(1) + logname
							+ cursor.getString(3) + guid_tx
							+ cursor.getString(5) + cursor.getString(6));

				} else {
					// psychrometric logs
					missingPairingPsychroLogList.add(cursor.getString(0)
							+ cursor.getString(1) + logname
							+ cursor.getString(3) + guid_tx
							+ cursor.getString(5) + cursor.getString(6));
				}
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return missingPairingPsychroLogList;
	}

	/**
	 * Reports D and C logs with an active detail row in the trip whose LOG_DET_GD is below a
	 * threshold read from the configured message. Entries use the same format and the same isDehu
	 * filters as getPsychrometricReadingMissing.
	 */
	public static ArrayList<String> getDryChambersWhereGDBelow5(int trip) {
		ArrayList<String> drychambersWithGdLowerThanFive = new ArrayList<String>();
		String msgandMsgcode = GenericDAO.getGdMessage();
		if (StringUtil.isEmpty(msgandMsgcode))
			return drychambersWithGdLowerThanFive;

		int allowedValue = 0;

		StringTokenizer tokenizer;

		String msg = "";

		// the last numeric token of the message is the allowed value
		if (!StringUtil.isEmpty(msgandMsgcode)) {
			// Every token is tried and each successful parse overwrites the value. For a message
			// "Text|CODE|5" the threshold is 5, and with no numeric token it stays 0.
			tokenizer = new StringTokenizer(msgandMsgcode, "|");

			while (tokenizer.hasMoreTokens()) {
				msg = tokenizer.nextToken();
				try {
					allowedValue = Integer.parseInt(msg);
				} catch (Exception e) {
					// nothing to do
				}
			}
		}

		String[] selectionArgs = { Utils.getKeyValue("LOSSID"),
				String.valueOf(trip), String.valueOf(allowedValue) };
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = dh.getWritableDatabase();
			String strWhereCond = "SELECT DISTINCT CHAMBER_NM,'->',LOG_NM,'@',DRY_LOG.GUID_TX,'^',DRY_LOG.LOG_CD "
					+ "FROM DRY_CHAMBER,DRY_LOG WHERE DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX "
					+ "AND DRY_CHAMBER.PARENT_ID_TX=? AND (DRY_CHAMBER.DRYOUTCONFIRM IS NULL OR DRY_CHAMBER.DRYOUTCONFIRM='0')  AND (DRY_CHAMBER.ACTIVE='1' OR DRY_CHAMBER.ACTIVE IS NULL) AND DRY_LOG.LOG_CD IN('D','C') AND (DRY_LOG.ACTIVE='1' OR DRY_LOG.ACTIVE IS NULL) AND DRY_LOG.GUID_TX IN"
					+ "(SELECT PARENT_ID_TX FROM DRY_LOG_DETAIL WHERE (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) AND DRY_LOG_DETAIL.TRIP=? AND DRY_LOG_DETAIL.LOG_DET_GD<?)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);
			while (cursor.moveToNext()) {
				String guid_tx = cursor.getString(4);
				String logname1 = cursor.getString(2);
				try{
					String logcd1 = cursor.getString(6);
					if ("D".equals(logcd1) || "C".equalsIgnoreCase(logcd1)) {
						String lgr = GenericDAO
								.getLgrNameForDryLog(guid_tx);
						if (!StringUtil.isEmpty(lgr)) {
							logname1 = logname1 + "[" + lgr
									+ "]";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				if (isDehuStopped(guid_tx)) {
					continue;
				}

				if (!isDehuStarted(guid_tx)) {
					continue;
				}

				drychambersWithGdLowerThanFive.add(cursor.getString(0)
						+ cursor.getString(1) + logname1
						+ cursor.getString(3) + guid_tx + cursor.getString(5)
						+ cursor.getString(6));
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return drychambersWithGdLowerThanFive;
	}

	public static ArrayList<String> getDryChambersWhereInsideWetAboveAllowedGpp(
			int trip) {
		ArrayList<String> insideWetLowerThanAllowed = new ArrayList<String>();
		String msgandMsgcode = GenericDAO.getInsideWetLessMessage();
		if (StringUtil.isEmpty(msgandMsgcode))
			return insideWetLowerThanAllowed;
		StringTokenizer tokenizer = new StringTokenizer(msgandMsgcode, "|");
		int allowedgpp = 0;
		String msg = "";
		if (!StringUtil.isEmpty(msgandMsgcode)) {
			while (tokenizer.hasMoreTokens()) {
				msg = tokenizer.nextToken();
				try {
					allowedgpp = Integer.parseInt(msg);
				} catch (Exception e) {
					// nothing to do
				}
			}
		}

		String[] selectionArgs = { Utils.getKeyValue("LOSSID"),
				String.valueOf(trip), String.valueOf(allowedgpp) };
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = dh.getWritableDatabase();
			String strWhereCond = "SELECT DISTINCT CHAMBER_NM,'->',LOG_NM,'@',DRY_LOG.GUID_TX,'^',DRY_LOG.LOG_CD "
					+ "FROM DRY_CHAMBER,DRY_LOG WHERE DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX AND DRY_CHAMBER.PARENT_ID_TX=? "
					+ "AND (DRY_CHAMBER.DRYOUTCONFIRM IS NULL OR DRY_CHAMBER.DRYOUTCONFIRM='0')  AND (DRY_CHAMBER.ACTIVE='1' OR DRY_CHAMBER.ACTIVE IS NULL) AND DRY_LOG.LOG_CD IN('I') AND DRY_LOG.GUID_TX"
					+ " IN(SELECT PARENT_ID_TX FROM DRY_LOG_DETAIL WHERE (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) AND DRY_LOG_DETAIL.TRIP=? AND DRY_LOG_DETAIL.LOG_DET_RH <?)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);
			while (cursor.moveToNext()) {
				insideWetLowerThanAllowed
						.add(cursor.getString(0) + cursor.getString(1)
								+ cursor.getString(2) + cursor.getString(3)
								+ cursor.getString(4) + cursor.getString(5)
								+ cursor.getString(6));
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return insideWetLowerThanAllowed;
	}

	public static ArrayList<String> getDryingChambersWhereIwNotInRange(int trip) {
		String[] selectionArgs = null;
		ArrayList<String> iwNotInRangeList = new ArrayList<String>();
		selectionArgs = new String[] { Utils.getKeyValue("LOSSID"),
				String.valueOf(trip) };
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		ArrayList<String> chmbList = new ArrayList<String>();
		try {
			final SQLiteDatabase db = dh.getWritableDatabase();
			String strWhereCond = "SELECT DISTINCT CHAMBER_NM,'->',LOG_NM,'@',DRY_LOG.GUID_TX,'^',DRY_LOG.LOG_CD,DRY_CHAMBER.GUID_TX "
					+ "FROM DRY_CHAMBER,DRY_LOG WHERE DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX AND DRY_CHAMBER.PARENT_ID_TX=? "
					+ "AND (DRY_CHAMBER.DRYOUTCONFIRM IS NULL OR DRY_CHAMBER.DRYOUTCONFIRM='0')  AND (DRY_CHAMBER.ACTIVE='1' OR DRY_CHAMBER.ACTIVE IS NULL) AND DRY_LOG.LOG_CD IN('I') AND  DRY_LOG.GUID_TX IN"
					+ "(SELECT PARENT_ID_TX FROM DRY_LOG_DETAIL WHERE (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) AND DRY_LOG_DETAIL.TRIP=?)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);
			while (cursor.moveToNext()) {
				String chmbGuId = cursor.getString(7);
				ArrayList<DryLog> drylogList = GenericDAO.getDryChamberLogs(
						chmbGuId, "LOG_CD='I'", "1");
				ArrayList<DryLogDetail> logDetList = null;
				for (DryLog dryLogVal : drylogList) {

					logDetList = GenericDAO.getLogDetails(
							dryLogVal.get_guid_tx(), "1", trip);
					for (DryLogDetail day : logDetList) {

						// The temperature is cast to int, truncating toward zero, so 72.9 is
						// checked as 72; a non-empty return marks it out of range.
						String token = GenericDAO.getInsideWetNotInRange(
								(int) day.get_log_det_temp(), chmbGuId);

						// each chamber is reported only once
						if (!StringUtil.isEmpty(token)) {
							if (!chmbList.contains(chmbGuId)) {
								iwNotInRangeList.add(cursor.getString(0)
										+ cursor.getString(1)
										+ cursor.getString(2)
										+ cursor.getString(3)
										+ cursor.getString(4)
										+ cursor.getString(5)
										+ cursor.getString(6));
								chmbList.add(chmbGuId);
							}
						}
					}
				}
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return iwNotInRangeList;
	}

	public static ArrayList<String> getDryChambersWhereIwIsAboveOutside(int trip) {
		ArrayList<String> iwIsAboveOutside = new ArrayList<String>();
		return iwIsAboveOutside;
	}

	public static ArrayList<String> getDryChambersWherIWRhAbove60() {
		ArrayList<String> rhAboveThan60 = new ArrayList<String>();
		String msgandMsgcode = GenericDAO.geRhLess60Msg("RHLESSTHN60");

		if (StringUtil.isEmpty(msgandMsgcode))
			return rhAboveThan60;
		StringTokenizer tokenizer = new StringTokenizer(msgandMsgcode, "|");
		int allowedrh = 0;
		String msg = "";
		while (tokenizer.hasMoreTokens()) {
			msg = tokenizer.nextToken();
			try {
				allowedrh = Integer.parseInt(msg);
			} catch (Exception e) {
				// nothing to do
			}
		}

		String[] selectionArgs = { Utils.getKeyValue("LOSSID"),
				String.valueOf(allowedrh) };
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = dh.getWritableDatabase();
			String strWhereCond = "SELECT DISTINCT CHAMBER_NM,'->',LOG_NM,'@',DRY_LOG.GUID_TX,'^',DRY_LOG.LOG_CD "
					+ "FROM DRY_CHAMBER,DRY_LOG WHERE DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX AND DRY_CHAMBER.PARENT_ID_TX=? "
					+ "AND (DRY_CHAMBER.DRYOUTCONFIRM IS NULL OR DRY_CHAMBER.DRYOUTCONFIRM='0')  AND (DRY_CHAMBER.ACTIVE='1' OR DRY_CHAMBER.ACTIVE IS NULL) AND DRY_LOG.LOG_CD IN('I')"
					+ "  AND (DRY_LOG.ACTIVE='1' OR DRY_LOG.ACTIVE IS NULL) AND DRY_LOG.GUID_TX IN(SELECT PARENT_ID_TX FROM DRY_LOG_DETAIL WHERE (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) AND DRY_LOG_DETAIL.LOG_DET_RH>?)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);
			while (cursor.moveToNext()) {
				String guid_tx = cursor.getString(4);
				String logname1 = cursor.getString(2);
				try{
					String logcd1 = cursor.getString(6);
					if ("D".equals(logcd1) || "C".equalsIgnoreCase(logcd1)) {
						String lgr = GenericDAO
								.getLgrNameForDryLog(guid_tx);
						if (!StringUtil.isEmpty(lgr)) {
							logname1 = logname1 + "[" + lgr
									+ "]";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				if (isDehuStopped(guid_tx)) {
					continue;
				}

				if (!isDehuStarted(guid_tx)) {
					continue;
				}

				rhAboveThan60.add(cursor.getString(0) + cursor.getString(1)
						+ logname1 + cursor.getString(3) + guid_tx
						+ cursor.getString(5) + cursor.getString(6));
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return rhAboveThan60;
	}

	public static ArrayList<String> getDryChambersWhereDay2RhIsAbove40() {
		ArrayList<String> rhTripDay2WithValueGreaterThan40 = new ArrayList<String>();
		String msgandMsgcode = GenericDAO.getDay2Message("RHFIG");

		if (StringUtil.isEmpty(msgandMsgcode))
			return rhTripDay2WithValueGreaterThan40;
		StringTokenizer tokenizer = new StringTokenizer(msgandMsgcode, "|");
		int allowedrhfig = 0;
		String msg = "";
		while (tokenizer.hasMoreTokens()) {
			msg = tokenizer.nextToken();
			try {
				allowedrhfig = Integer.parseInt(msg);
			} catch (Exception e) {
				// nothing to do
			}
		}

		String[] selectionArgs = { Utils.getKeyValue("LOSSID"),
				String.valueOf(allowedrhfig) };
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = dh.getWritableDatabase();
			String strWhereCond = "SELECT DISTINCT CHAMBER_NM,'->',LOG_NM,'@',DRY_LOG.GUID_TX,'^',DRY_LOG.LOG_CD "
					+ "FROM DRY_CHAMBER,DRY_LOG WHERE DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX AND DRY_CHAMBER.PARENT_ID_TX=? "
					+ "AND (DRY_CHAMBER.DRYOUTCONFIRM IS NULL OR DRY_CHAMBER.DRYOUTCONFIRM='0')  AND (DRY_CHAMBER.ACTIVE='1' OR DRY_CHAMBER.ACTIVE IS NULL) AND DRY_LOG.LOG_CD IN('D','I','C') AND (DRY_LOG.ACTIVE='1' OR DRY_LOG.ACTIVE IS NULL) AND DRY_LOG.GUID_TX IN"
					+ "(SELECT PARENT_ID_TX FROM DRY_LOG_DETAIL WHERE (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) AND DRY_LOG_DETAIL.TRIPDAY=2 AND DRY_LOG_DETAIL.LOG_DET_RH>?)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);
			while (cursor.moveToNext()) {
				String guid_tx = cursor.getString(4);
				String logname1 = cursor.getString(2);
				try{
					String logcd1 = cursor.getString(6);
					if ("D".equals(logcd1) || "C".equalsIgnoreCase(logcd1)) {
						String lgr = GenericDAO
								.getLgrNameForDryLog(guid_tx);
						if (!StringUtil.isEmpty(lgr)) {
							logname1 = logname1 + "[" + lgr
									+ "]";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				if (isDehuStopped(guid_tx)) {
					continue;
				}

				if (!isDehuStarted(guid_tx)) {
					continue;
				}

				rhTripDay2WithValueGreaterThan40.add(cursor.getString(0)
						+ cursor.getString(1) + logname1
						+ cursor.getString(3) + guid_tx + cursor.getString(5)
						+ cursor.getString(6));
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return rhTripDay2WithValueGreaterThan40;
	}

	public static ArrayList<String> getDryChambersWhereDay2GppIsAbove65() {
		ArrayList<String> gppTripDay2WithValueGreaterThan65 = new ArrayList<String>();
		String msgandMsgcode = GenericDAO.getDay2Message("GPPFIG");

		if (StringUtil.isEmpty(msgandMsgcode))
			return gppTripDay2WithValueGreaterThan65;
		StringTokenizer tokenizer = new StringTokenizer(msgandMsgcode, "|");
		int allowedrgpp = 0;
		String msg = "";
		while (tokenizer.hasMoreTokens()) {
			msg = tokenizer.nextToken();
			try {
				allowedrgpp = Integer.parseInt(msg);
			} catch (Exception e) {
				// nothing to do
			}
		}

		String[] selectionArgs = { Utils.getKeyValue("LOSSID"),
				String.valueOf(allowedrgpp) };
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = dh.getWritableDatabase();
			String strWhereCond = "SELECT DISTINCT CHAMBER_NM,'->',LOG_NM,'@',DRY_LOG.GUID_TX,'^',DRY_LOG.LOG_CD "
					+ "FROM DRY_CHAMBER,DRY_LOG WHERE DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX AND DRY_CHAMBER.PARENT_ID_TX=? "
					+ "AND (DRY_CHAMBER.DRYOUTCONFIRM IS NULL OR DRY_CHAMBER.DRYOUTCONFIRM='0')   AND (DRY_CHAMBER.ACTIVE='1' OR DRY_CHAMBER.ACTIVE IS NULL) AND DRY_LOG.LOG_CD IN('I') AND (DRY_LOG.ACTIVE='1' OR DRY_LOG.ACTIVE IS NULL) AND DRY_LOG.GUID_TX IN"
					+ "(SELECT PARENT_ID_TX FROM DRY_LOG_DETAIL WHERE (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) AND DRY_LOG_DETAIL.TRIPDAY=2 AND DRY_LOG_DETAIL.LOG_DET_GPP>?)";

			cursor = db.rawQuery(strWhereCond, selectionArgs);
			while (cursor.moveToNext()) {
				String guid_tx = cursor.getString(4);
				String logname1 = cursor.getString(2);
				try{
					String logcd1 = cursor.getString(6);
					if ("D".equals(logcd1) || "C".equalsIgnoreCase(logcd1)) {
						String lgr = GenericDAO
								.getLgrNameForDryLog(guid_tx);
						if (!StringUtil.isEmpty(lgr)) {
							logname1 = logname1 + "[" + lgr
									+ "]";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				if (isDehuStopped(guid_tx)) {
					continue;
				}

				if (!isDehuStarted(guid_tx)) {
					continue;
				}

				gppTripDay2WithValueGreaterThan65.add(cursor.getString(0)
						+ cursor.getString(1) + logname1
						+ cursor.getString(3) + guid_tx + cursor.getString(5)
						+ cursor.getString(6));
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return gppTripDay2WithValueGreaterThan65;
	}

	/**
	 * Returns true when every active, not removed moisture point on active floor objects of the
	 * given area has a reading for the trip, as GenericDAO.isMoistureReadingExists reports. The
	 * area must sit in an active level of the loss. Unlike getMissingMMAreas, category and class
	 * are not checked. An area without such points also returns true, as does a failure before any
	 * missing point is recorded.
	 */
	public static boolean mmReadingExistsForAreaNoClassCatCheck(String
			areaGuId, int trip) {
		final ArrayList<String> areasWithNoMMReading = new ArrayList<String>();
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		boolean readingsExists = false;
		try {
			String lid = Utils.getKeyValue("LOSSID");
			// A point counts as not removed when REMOVED is '0', null, or 'FALSE' in any case.
			String sqlQuery = "SELECT DISTINCT DL.LEVEL_NM,DA.AREA_NM,FO.NAME,MPO.POINT_TX,MPO.UNIQUEID,DA.GUID_TX FROM DRY_LEVEL DL,DRY_AREA DA,FLOOROBJECT FO,MoistureMappingPoints MPO WHERE MPO.PARENTID=FO.UNIQUEID AND FO.PARENTID=DA.GUID_TX "
					+ " AND DA.PARENT_ID_TX=DL.GUID_TX AND DL.PARENT_ID_TX=? and (dl.active='1' or dl.active is null) "
					+ " and da.guid_tx=? and (da.active='1' or da.active is null) and (fo.active='1' or fo.active is null) and (mpo.removed='0' or mpo.removed is null OR upper(mpo.removed)='FALSE') and (mpo.active='1' or mpo.active is null) ";
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sqlQuery, new String[] {
					lid, areaGuId });

			while (cursor.moveToNext()) {
				if (!GenericDAO.isMoistureReadingExists(
						cursor.getString(4), trip)) {
					// The strings are built only so that their count can be tested below.
					areasWithNoMMReading.add(cursor.getString(0) + "->"
							+ cursor.getString(1) + "->" + cursor.getString(2)
							+ "->" + cursor.getString(3) + "@"
							+ cursor.getString(5) + "$" + cursor.getString(3) + "M");
				}
			}
		} catch (Throwable e) {

		} finally {
			GenericDAO.closeCursor(cursor);
		}
		if (areasWithNoMMReading.size() == 0)
			readingsExists = true;

		return readingsExists;

	}

	/**
	 * Lists active moisture points of the loss that have no reading for the trip, only in areas
	 * where areaHasCatClass is true. Each entry reads
	 * "level->area->object->point@areaGuid$pointM". An empty MOISTCREAD message turns the check
	 * off.
	 */
	public static ArrayList<String> getMissingMMAreas(int trip) {
		String lid = Utils.getKeyValue("LOSSID");
		final ArrayList<String> areasWithNoMMReading = new ArrayList<String>();
		String msgValue = GenericDAO.getMMMissingOrIncreasingMessage("MOISTCREAD");
		if (StringUtil.isEmpty(msgValue))
			return areasWithNoMMReading;

		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			String sqlQuery = "SELECT DISTINCT DL.LEVEL_NM,DA.AREA_NM,FO.NAME,MPO.POINT_TX,MPO.UNIQUEID,DA.GUID_TX FROM DRY_LEVEL DL,DRY_AREA DA,FLOOROBJECT FO,MoistureMappingPoints MPO WHERE MPO.PARENTID=FO.UNIQUEID AND FO.PARENTID=DA.GUID_TX "
					+ " AND DA.PARENT_ID_TX=DL.GUID_TX AND DL.PARENT_ID_TX=? and (dl.active='1' or dl.active is null) and (da.active='1' or da.active is null) and (fo.active='1' or fo.active is null) and (mpo.removed='0' or mpo.removed is null OR upper(mpo.removed)='FALSE') and (mpo.active='1' or mpo.active is null) ";
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sqlQuery, new String[] { lid });

			while (cursor.moveToNext()) {
				if (GenericDAO.isMoistureReadingExists(cursor.getString(4),
						trip))
					continue;
				
				if(areaHasCatClass(cursor.getString(5)))
				areasWithNoMMReading.add(cursor.getString(0) + "->"
						+ cursor.getString(1) + "->" + cursor.getString(2)
						+ "->" + cursor.getString(3) + "@"
						+ cursor.getString(5) + "$" + cursor.getString(3) + "M");
			}
		} catch (Throwable e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return areasWithNoMMReading;
	}

	/**
	 * Returns true when the area's CAT_ID_NB and CLS_ID_NB are both non-empty and not "0"; empty
	 * values are treated as "0". Example: category "2" with an empty class gives false. An area id
	 * with no row gives true, and a query failure leaves false.
	 */
	public static boolean areaHasCatClass(String areaGuid) {
		Cursor cursor = null;
		boolean hasCatandClass = false;
		try {
			String strWhereCond = "SELECT CAT_ID_NB,CLS_ID_NB FROM DRY_AREA WHERE GUID_TX=?";
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			String[] selectionArgs = { areaGuid };
			cursor = db.rawQuery(strWhereCond, selectionArgs);

			if (cursor.moveToNext()) {
				String catNbr = cursor.getString(0);
				String clsNbr = cursor.getString(1);
				
				if(StringUtil.isEmpty(catNbr))
					catNbr="0";
				
				if(StringUtil.isEmpty(clsNbr))
					clsNbr="0";
				
				if(!"0".equalsIgnoreCase(clsNbr) && !"0".equalsIgnoreCase(catNbr)){
					hasCatandClass = true;
				
				}else{
					hasCatandClass=false;
				}
			} else {
				// an unknown area is treated as having category and class
				hasCatandClass = true;
			}
			
		} catch (Throwable e) {

		}finally{
			GenericDAO.closeCursor(cursor);
		}
		
		return hasCatandClass;
	}

	/**
	 * The goal counts as reached only when getMissingMMAreas finds nothing for the trip and no
	 * active point's current-trip reading is above its EMC. Points without a reading are skipped.
	 * Example: reading 18 with EMC 12 leaves 6 to go, so false is returned. A failure during the
	 * scan returns true.
	 */
	public static boolean isMoistureGoalAttained(int trip) {
		String lid = Utils.getKeyValue("LOSSID");
		boolean goalAttained = true;

		ArrayList<String> missingMM = getMissingMMAreas(trip);
		if (missingMM != null && missingMM.size() > 0)
			return goalAttained = false;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			String sqlQuery = "SELECT DISTINCT DL.LEVEL_NM,DA.AREA_NM,FO.NAME,MPO.POINT_TX,MPO.UNIQUEID,DA.GUID_TX FROM DRY_LEVEL DL,DRY_AREA DA,FLOOROBJECT FO,MoistureMappingPoints MPO WHERE MPO.PARENTID=FO.UNIQUEID AND FO.PARENTID=DA.GUID_TX "
					+ " AND DA.PARENT_ID_TX=DL.GUID_TX AND DL.PARENT_ID_TX=? and (dl.active='1' or dl.active is null) and (da.active='1' or da.active is null) and (fo.active='1' or fo.active is null) and (mpo.removed='0' or mpo.removed is null OR upper(mpo.removed)='FALSE') and (mpo.active='1' or mpo.active is null) ";
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sqlQuery, new String[] { lid });

			while (cursor.moveToNext()) {
				MoistureReading mr = GenericDAO.getMoistureReadingForCurrentTrip(
						cursor.getString(4), trip);
				if (mr != null) {
					double toGo = getToGo(mr._reading, mr._emc);
					if (toGo > 0)
						return goalAttained = false;
				}
			}
		} catch (Throwable e) {
			// Returning from the catch still runs the finally block, so the cursor is closed.
			return goalAttained;
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return goalAttained;
	}

	/**
	 * Reports active points of the loss whose drying percentage rose from the previous reading to
	 * this trip's reading, only in areas with category and class. The MCREADDEC message only
	 * switches the check on or off.
	 */
	public static ArrayList<String> getIncreasingMMAreas(int trip) {
		String lid = Utils.getKeyValue("LOSSID");
		final ArrayList<String> increasingMMAreas = new ArrayList<String>();
		String msgValue = GenericDAO.getMMMissingOrIncreasingMessage("MCREADDEC");
		if (StringUtil.isEmpty(msgValue))
			return increasingMMAreas;
		// Get all the points in the lossid regardless of what trip they belong to

		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			String sqlQuery = "SELECT DISTINCT DL.LEVEL_NM,DA.AREA_NM,FO.NAME,MPO.POINT_TX,MPO.UNIQUEID,DA.GUID_TX FROM DRY_LEVEL DL,DRY_AREA DA,FLOOROBJECT FO,MoistureMappingPoints MPO WHERE MPO.PARENTID=FO.UNIQUEID AND FO.PARENTID=DA.GUID_TX "
					+ " AND DA.PARENT_ID_TX=DL.GUID_TX AND DL.PARENT_ID_TX=? and (dl.active='1' or dl.active is null) and (da.active='1' or da.active is null) and (fo.active='1' or fo.active is null) and (mpo.removed='0' or mpo.removed is null OR upper(mpo.removed)='FALSE') and (mpo.active='1' or mpo.active is null) ";
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sqlQuery, new String[] { lid });

			while (cursor.moveToNext()) {
				boolean mReading_INC = false;
				String mrGuid = cursor.getString(4);
				MoistureReading currentReadingRow = GenericDAO
						.getMoistureReadingForCurrentTrip(mrGuid, trip);
				MoistureReading lastReadingRow = null;
				if (currentReadingRow != null)
					lastReadingRow = GenericDAO.
					getMoistureReadingForLastTrip(
							mrGuid, currentReadingRow._timeStamp);
				if (lastReadingRow != null && currentReadingRow != null) {
					String currentMeterId = currentReadingRow.getMeterId();
					String lastMeterId = lastReadingRow.getMeterId();

					// Without a meter id, or when no meter is found, the scale stays 0..100, which
					// leaves the values unchanged.
					double minMeterRangeForCurrent = 0.0, maxMeterRangeForCurrent = 100.0, minMeterRangeForLast = 0.0, maxMeterRangeForLast = 100.0;
					if (!StringUtil.isEmpty(currentMeterId)
							){
						MoistureMeter moistureMeterObj = GenericDAO
								.getMeterRange(currentMeterId);
						if(moistureMeterObj != null){
							minMeterRangeForCurrent = moistureMeterObj
									.getLowRange();
							maxMeterRangeForCurrent = moistureMeterObj
									.getHighRange();
						}
					}


					if (!StringUtil.isEmpty(lastMeterId) ){
						MoistureMeter moistureMeterObj = GenericDAO
								.getMeterRange(lastMeterId);
						if(moistureMeterObj != null){
							minMeterRangeForLast = moistureMeterObj
									.getLowRange();
							maxMeterRangeForLast = moistureMeterObj
									.getHighRange();
						}
					}

					// Each value is rescaled to a percentage of its own meter's range, and the
					// drying percentage is reading minus EMC. Example: on a 5..40 meter, reading
					// 19 with EMC 12 gives 40 - 20 = 20. A last reading of 15 with EMC 12 on the
					// same meter gives 28.57 - 20 = 8.57, so the point counts as increasing.
					double delta1 = 100
							* (currentReadingRow._reading - minMeterRangeForCurrent)
							/ (maxMeterRangeForCurrent - minMeterRangeForCurrent);
					double delta2 = 100
							* (currentReadingRow._emc - minMeterRangeForCurrent)
							/ (maxMeterRangeForCurrent - minMeterRangeForCurrent);

					double dryingPrcnt1 = delta1 - delta2;
					double deltal = 100
							* (lastReadingRow._reading - minMeterRangeForLast)
							/ (maxMeterRangeForLast - minMeterRangeForLast);
					double delta4 = 100
							* (lastReadingRow._emc - minMeterRangeForLast)
							/ (maxMeterRangeForLast - minMeterRangeForLast);
					double dryingPrcnt2 = deltal - delta4;
					mReading_INC = isReadingIncreasing(dryingPrcnt1, dryingPrcnt2);

				} else {
					// without both a current and a previous reading, do not
					// consider them to be increasing
					mReading_INC = false;
				}

				// if the readings are increasing
				if (mReading_INC && areaHasCatClass(cursor.getString(5) ))
				increasingMMAreas
						.add(cursor.getString(0) + "->"
								+ cursor.getString(1) + "->"
								+ cursor.getString(2) + "->"
								+ cursor.getString(3)

								+ "@" + cursor.getString(5) + "$"
								+ cursor.getString(3) + "M");
			}
		} catch (Throwable e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return increasingMMAreas;
	}

	public static ArrayList<String> getWorstMMAreas(int trip) {
		final ArrayList<String> worstAreas = new ArrayList<String>();
		return worstAreas;
	}

	/**
	 * True only when the loss's outside logs with codes O and U have an active detail row in the
	 * trip; chamber logs are not consulted.
	 */
	public static boolean tripHasReading(int trip) {
		if (outSideLogHasReading(trip))
			return true;
		return false;
	}

	private static boolean outSideLogHasReading(int trip) {
		String loss = Utils.getKeyValue("LOSSID");
		boolean reading_exists = false;
		String strWhereCond = "";
		String selectionArgs[] = { loss, String.valueOf(trip) };
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			strWhereCond = "Select * from DRY_OUTSIDE_LOG_DETAIL "
					+ "Inner JOIN DRY_OUTSIDE_LOG DOL On "
					+ "DOL.guid_tx = Dry_Outside_Log_Detail.Parent_id_tx "
					+ "Inner Join Loss L On L.Guid_Tx = DOL.Parent_id_Tx "
					+ "Where L.Guid_Tx =? And trip=? and (Dry_Outside_Log_Detail.active='1' or "
					+ "Dry_Outside_Log_Detail.active is null) AND DOL.LOG_CD IN('O','U')";
			cursor = db.rawQuery(strWhereCond, selectionArgs);
			while (cursor.moveToNext()) {
				reading_exists = true;
			}
		} catch (Throwable e) {
			reading_exists = false;
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return reading_exists;
	}

	/**
	 * Amount still above the goal: reading minus EMC, positive while the reading is above the EMC.
	 */
	private static double getToGo(double res, double emc) {
		return res - emc;
	}

	/**
	 * Turns each pair into a percentage ratio, truncates both to int, and tests whether the first
	 * exceeds the second by more than dryingRange. Example: 30/60 gives 50 and 20/50 gives 40, a
	 * difference of 10. A range of 5 returns true and a range of 10 returns false.
	 */
	public static boolean isDrynigPercentageInRange(double delta1,
			double delta2, double deltal, double delta4, int dryingRange) {
		double dryingPrcnt1 = delta1 / delta2;
		dryingPrcnt1 *= 100;

		double dryingPrcnt2 = deltal / delta4;
		dryingPrcnt2 *= 100;

		int p1 = (int) dryingPrcnt1;
		int p2 = (int) dryingPrcnt2;

		int current_dryingRange = p1 - p2;
		return current_dryingRange > dryingRange;
	}

	/**
	 * Negative drying percentages are clamped to 0 first, so a value below its EMC compares as 0.
	 * Example: current -2 and last 0 both become 0, which is not increasing; equal values never
	 * count.
	 */
	public static boolean isReadingIncreasing(double current, double last) {

		if (current < 0)
			current = 0;

		if (last < 0)
			last = 0;
		if (current > last) {
			return true;
		}
		return false;
	}

	/** True when the surface (floor object) holds an active moisture point. */
	public static boolean isAreaHasPoint(String foUniqueId) {
		return GenericDAO.getMoistureMapPoints(foUniqueId, "1").size() > 0;
	}

	/**
	 * nommexception when the surface has points and each has a reading for the trip, else
	 * datamissing.
	 */
	public static void setMMAlertIconForWall(android.widget.ImageView img, String foUniqueId, int trip) {
		boolean ok = false;
		try {
			// The result starts from whether any point exists, so a surface without points shows
			// datamissing. The && then skips further reading lookups once one point lacks a
			// reading.
			ok = isAreaHasPoint(foUniqueId);
			for (com.fenrotix.mitigation.beans.MoistureMappingPoints p : GenericDAO.getMoistureMapPoints(foUniqueId, "1"))
				ok = ok && GenericDAO.isMoistureReadingExists(p._uniqueId, trip);
		} catch (Throwable t) {
			// Any failure during the lookups shows the datamissing icon.
			ok = false;
		}
		img.setImageResource(ok ? com.fenrotix.mitigation.R.drawable.nommexception : com.fenrotix.mitigation.R.drawable.datamissing);
	}

}
