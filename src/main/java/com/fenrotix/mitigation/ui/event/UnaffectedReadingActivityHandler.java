/*
 * Computes grains per pound from a temperature and relative humidity reading and, in add mode for
 * the "os" type, stores it as a new outside log detail row. doInBackground parses both strings and
 * calls ChamberUtils.getGPP, then addData writes the row through addOutLogDetails. A non-empty
 * GUID from the insert triggers a loss timestamp update and trip comments linked to that row.
 */
package com.fenrotix.mitigation.ui.event;

import android.content.ContentValues;

import com.fenrotix.mitigation.UnaffectedReadingActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.ChamberUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;

public class UnaffectedReadingActivityHandler {
	private UnaffectedReadingActivity _act;
	private String _temp;
	private String _rh;
	private String _gdTxt;
	private String _mtrRead;
	private String tripComments;

	/**
	 * Set by doInBackground before the add or update branch runs.
	 */
	double gpp;

	public UnaffectedReadingActivityHandler(UnaffectedReadingActivity _act,
			String _temp, String _rh, String _gdTxt, String _mtrRead,
			String tripComments) {
		this._act = _act;
		this._temp = _temp;
		this._rh = _rh;
		this._gdTxt = _gdTxt;
		this._mtrRead = _mtrRead;
		this.tripComments = tripComments;
	}

	private void updateData(String _temp, String _rh, double gpp) {
	}

	private void addData(String _temp, String _rh, double gpp) {
		// The type check ignores case; for any other type no row is written.
		if ("os".equalsIgnoreCase(_act._type)) {
			String generatedGuid = addOutLogDetails(_temp, _rh, gpp);
			// An empty GUID means the insert threw, because the catch block resets it, so the
			// timestamp and comments are skipped.
			if (StringUtil.isEmpty(generatedGuid)) {
				return;
			}
			Utils.updateLossTimeStamp(CachedInfo._lossId);
			// Trip comments attach to the new row's GUID.
			if (!StringUtil.isEmpty(tripComments)) {
				Utils.createComments(tripComments, generatedGuid, "TRIPSLA");
			}
		}
	}

	/* Inserts a row into the outside log details table and returns its GUID. */
	private String addOutLogDetails(String _temp, String _rh, double gpp) {
		String generatedGuid = "";
		DBHelper db = DBInitializer.getDbHelper();
		// The same 24-hour reading time drives the trip lookup and is stored as LOG_DET_TS.
		String readingTime = DateUtil.formatTo24Hours(DateUtil.convertToDate(CachedInfo.globalReadingDate));
		try {
			StringUtil.formatDate(Calendar
					.getInstance().getTimeInMillis());
			int[][] tripIdNDay = MitigationExceptionUtils
					.getTripAndTripDay(readingTime);
			int maxTripId = tripIdNDay[0][0];
			int maxTripDay = tripIdNDay[0][1];
			// A trip id of 0 means no trip exists yet, so the row starts trip 1, day 1.
			if (maxTripId == 0) {
				maxTripId = 1;
				maxTripDay = 1;
			}
			String readingId = _act._id;
			generatedGuid = StringUtil.getGuid();
			ContentValues cValues = new ContentValues();
			// The detail id is the current epoch time in milliseconds.
			cValues.put("OUT_LOG_DET_ID_NB", Calendar.getInstance()
					.getTimeInMillis());
			cValues.put("PARENT_ID_NB", GenericDAO
					.getActiveDryOutsideLog(readingId).get_out_log_id_nb());
			cValues.put("PARENT_ID_TX", readingId);
			cValues.put("DIRTY", "1");
			cValues.put("GUID_TX", generatedGuid);
			String curdt = "";
			curdt = StringUtil.getCreationOrUpdateDt();
			// Slashes become dashes, so "a/b/c" is stored as "a-b-c" in both date columns.
			curdt = curdt.replaceAll("/", "-");
			cValues.put("CREATION_DT", curdt);
			cValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cValues.put("LOG_DET_TEMP", _temp);
			cValues.put("LOG_DET_RH", _rh);
			cValues.put("LOG_DET_GPP", String.valueOf(gpp));
			cValues.put("LOG_DET_GD", 0);
			cValues.put("LOG_DET_TS", readingTime);
			cValues.put("ACTIVE", "1");
			cValues.put("TRIP", maxTripId);
			cValues.put("TRIPDAY", maxTripDay);
			cValues.put("TRIPID", GenericDAO.getTripGuid(maxTripId));
			cValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			cValues.put("UPDATE_DT", curdt);

			db.insertRow("DRY_OUTSIDE_LOG_DETAIL", cValues);
			// The trip table is updated only after the detail insert succeeds, since an earlier
			// throw skips it.
			GenericDAO.addInfoToTripTable(maxTripId, maxTripDay, curdt);
			// Refreshes the activity's list for this reading and clears the inputs for the next
			// entry.
			_act.showOutLogDetails(readingId);
			_act._eTemp.setText("");
			_act._eRh.setText("");
			_act.setTabImage();

		} catch (Throwable th) {
			th.printStackTrace();
			generatedGuid = "";
		}
		return generatedGuid;
	}

	public String doInBackground(String... arg0) {
		// A non-numeric temperature or humidity makes parseDouble throw NumberFormatException,
		// which this method does not catch.
		gpp = ChamberUtils.getGPP(Double.parseDouble(_temp),
				Double.parseDouble(_rh));
		if (_act._addMode) {
			addData(_temp, _rh, gpp);
		} else {
			updateData(_temp, _rh, gpp);
		}
		// Returns null in every case; results show up only through the database and the activity.
		return null;
	}
}
