/*
 * Tracks one trip of a loss: its number, its day and a time window from a minimum to a maximum
 * date. Setting the minimum date with a Date derives the maximum. The first trip gets eight hours,
 * and later trips get the whole-hour gap between this trip's and the previous trip's timestamps,
 * read from the TRIPINFO table. The Day, Month and String accessors format those dates through
 * DateUtil.
 */
package com.fenrotix.mitigation.beans;

import android.database.Cursor;

import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Trip {

	private String _lossId;
	private Date _lastMaxDate;
	private int _trip;
	private Date _maxDate;
	private Date _minDate;
	private int _tripDay;
	private String _minimumDate;
	private String tripGuid;
	
	public Trip() {
	}
	
	public Trip(String lossId) {
		setLossId(lossId);
		setTrip(1);
		setTripDay(1);
	}

	public Trip(String lossId,Date mindate) {
		this(lossId);
		setMinDate(mindate);
	}

	public String LossId() {
		return _lossId;
	}

	public void setLossId(String lossId) {
		_lossId = lossId;
	}
	
	public void setLastMaxDate(Date lastMaxDate) {
		_lastMaxDate=lastMaxDate;
	}

	public Date MinDate() {
		return _minDate;
	}

	/**
	 * This reads _trip, so setTrip must be called first for the right branch to run. The
	 * constructors that take a loss id set trip 1 first, which gives minDate plus 8 hours.
	 */
	public void setMinDate(Date minDate) {
		_minDate = minDate;
		if(_trip ==1){
			/*if this is first trip of loss then add 8 hrs to min date to give span of 8hrs to the user for other trip.*/
		setMaxDate(DateUtil.addHours(minDate, 8));
		}else{
			// Example: if trip 3 has timestamp 10:00 and trip 2 has 07:30, the gap is 2.5 hours,
			// which is truncated to 2, so the maximum date is minDate plus 2 hours.
			setMaxDate(DateUtil.addHours(minDate, (int)getHourDiff()));
		}
	}

	public Date MaxDate() {
		return _maxDate;
	}

	public void setMaxDate(Date maxDate) {
		_maxDate = maxDate;
	}

	public int CurrentTrip() {
		return _trip;
	}

	public void setTrip(int trip) {
		_trip = trip;
	}

	public int TripDay() {
		return _tripDay;
	}

	public void setTripDay(int tripDay) {
		_tripDay = tripDay;
	}

	public int Day() {
		return DateUtil.getDay(MinDate());
	}

	public int Month() {
		return DateUtil.getMonth(MinDate());
	}

	public int MaxDateDay() {
		return DateUtil.getDay(MaxDate());
	}

	public int MaxDateMonth() {
		return DateUtil.getMonth(MaxDate());
	}

	public String MinDateString() {
		return DateUtil.formatTo24Hours(MinDate());
	}

	public String MaxDateString() {
		return DateUtil.formatTo24Hours(MaxDate());
	}
	
	/**
	 * Stores the text in a separate field that MinimumDate reads. Unlike the Date overload, it
	 * leaves _minDate and the maximum date untouched.
	 */
	public void setMinDate(String minDate) {
		_minimumDate = minDate;
	}
	
	public String MinimumDate() {
		return _minimumDate;
	}
	
	private long getHourDiff(){
		String lossGuid=Utils.getKeyValue("LOSSID");
		Date firstTripDate=null,currentTripDate=null;
		// Both queries take the loss id from Utils.getKeyValue, not from _lossId. They put the
		// trip number into the SQL text directly, while the loss guid is bound as a parameter.
		String currentTrip="SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP="+_trip+" AND LOSS_GUID=? AND ACTIVE='1'";
		String prevTrip="SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP="+(_trip-1)+" AND LOSS_GUID=? AND ACTIVE='1'";
		String params[]=new String[] {lossGuid};
		Cursor cursor=null;
		long millihHourBetween=8;//default gap of 8 hours
		
		try {
			DBHelper dbh=DBInitializer.getDbHelper();
			cursor=dbh.getWritableDatabase().rawQuery(currentTrip, params);
			if(cursor.moveToNext())
			currentTripDate=DateUtil.convertToDate(cursor.getString(0));
		    GenericDAO.closeCursor(cursor);
			cursor=dbh.getWritableDatabase().rawQuery(prevTrip, params);
			if(cursor.moveToNext())
				firstTripDate = DateUtil.convertToDate(cursor.getString(0));
			// If either trip row is missing, its date stays null and getTime throws, so the catch
			// leaves the 8-hour default in place.
			millihHourBetween=currentTripDate.getTime()- firstTripDate.getTime();
			millihHourBetween=TimeUnit.MILLISECONDS.toHours(millihHourBetween);
		} catch (Throwable t) {
			//if not able to get any record, it will return default 8 hours
		}finally {
			GenericDAO.closeCursor(cursor);
		}
		
		return millihHourBetween;
	}

	public void setTripGuid(String tripGuid) {
		this.tripGuid = tripGuid;
	}

	public String getTripGuid() {
		return tripGuid;
	}
}
