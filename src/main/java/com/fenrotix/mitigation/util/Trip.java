/*
 * Holds one trip of a loss: its loss id, trip number, trip day, GUID and a start/end date window.
 * Setting the start date also derives the end date. For trip 1 the end is eight hours later. For
 * other trips it is later by the whole-hour gap between the TIMESTAMP of this trip and of the
 * previous trip, taken from active TRIPINFO rows. Because of that, setTrip must be called before
 * setMinDate(Date) so the window uses the right trip number.
 */
package com.fenrotix.mitigation.util;

import android.database.Cursor;

import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Trip {
	private String _lossId;
	/**
	 * This is set only by setMinDate(String). It is kept apart from _minDate and is never parsed
	 * into it.
	 */
	private String _minimumDate;
	private Date _minDate;
	private Date _maxDate;
	private int _trip;
	private int _tripDay;
	private Date _lastMaxDate;
	private String tripGuid;

	public Trip() {
	}

	/**
	 * A new trip starts as trip 1, day 1, so the two-argument constructor always gets the
	 * eight-hour default window.
	 */
	public Trip(String lossId) {
		setLossId(lossId);
		setTrip(1);
		setTripDay(1);
	}

	public Trip(String lossId, Date mindate) {
		this(lossId);
		setMinDate(mindate);
	}

	public String LossId() {
		return _lossId;
	}

	public void setLossId(String _lossId) {
		this._lossId = _lossId;
	}

	public void setLastMaxDate(Date date) {
		_lastMaxDate = date;
	}

	public Date MinDate() {
		return _minDate;
	}

	/**
	 * Example: trip 3 stamped 10:00 and trip 2 stamped 07:30 give a gap of 2.5 hours. That
	 * truncates to 2, so the end date is the start date plus 2 hours.
	 */
	public void setMinDate(Date minDt) {
		this._minDate = minDt;
		// if it is 1st trip then default timing of trip is 8 hours.
		if (_trip == 1)
			setMaxDate(DateUtil.addHours(minDt, 8));
		else
			setMaxDate(DateUtil.addHours(minDt, (int) getHourDiff()));
	}

	public Date MaxDate() {
		return _maxDate;
	}

	public void setMaxDate(Date maxDate) {
		this._maxDate = maxDate;
	}

	public int CurrentTrip() {
		return _trip;
	}

	public void setTrip(int trip) {
		this._trip = trip;
	}

	public int TripDay() {
		return _tripDay;
	}

	public void setTripDay(int _tripDay) {
		this._tripDay = _tripDay;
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

	public void setMinDate(String mindate) {
		_minimumDate = mindate;
	}

	public String MinimumDate() {
		return _minimumDate;
	}

	/**
	 * Hours between the timestamps of this trip and the previous trip.
	 * 
	 * @return the hour difference, or 8 when the timestamps can't be read
	 */
	private long getHourDiff() {
		// Both queries bind the stored LOSSID key value, not this object's _lossId. If either trip
		// has no active row, a date stays null and the subtraction throws, so the method returns
		// 8. The result can be negative if this trip's timestamp comes before the previous trip's.
		Cursor c = null;
		long diff = 0;
		try {
			String lossid = Utils.getKeyValue("LOSSID");

			String query = "SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP="
					+ _trip
					+ " AND LOSS_GUID=? AND ACTIVE='1'";
			
			String previousTripQuery = "SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP="
					+ (_trip - 1)
					+ " AND LOSS_GUID=? AND ACTIVE='1'";

			DBHelper db = DBInitializer.getDbHelper();

			c = db.getWritableDatabase().rawQuery(query,
					new String[] { lossid });
			Date lastInsertedTrip = null;
			if (c.moveToNext()) {
				String val = c.getString(0);
				lastInsertedTrip = DateUtil.convertToDate(val);
			}

			// The first cursor is closed here because c is reassigned next. The finally block then
			// closes only the second cursor.
			GenericDAO.closeCursor(c);
			
			c = db.getWritableDatabase().rawQuery(previousTripQuery,
					new String[] { lossid });
			
			Date previousTrip = null;
			
			if (c.moveToNext()) {
				String val = c.getString(0);
				previousTrip = DateUtil.convertToDate(val);
			}

			diff = lastInsertedTrip.getTime() - previousTrip.getTime();
			// toHours truncates toward zero, so 89 minutes becomes 1 hour.
			diff = TimeUnit.MILLISECONDS.toHours(diff);
		} catch (Throwable t) {
			return 8;
		} finally {
			GenericDAO.closeCursor(c);
		}
		return diff;
	}

	public void setTripGuid(String tripGuid) {
		this.tripGuid = tripGuid;
	}

	public String getTripGuid() {
		return tripGuid;
	}
}
