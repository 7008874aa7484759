/*
 * Saves one temperature and relative-humidity reading for the current log as an Android AsyncTask.
 * onPreExecute shows a progress dialog, and doInBackground derives GPP from the two readings and
 * either inserts a new detail row or edits an existing one, depending on the activity's _addMode;
 * onPostExecute refreshes the list and clears the inputs. Inserts go to DRY_OUTSIDE_LOG_DETAIL
 * when the activity type is "os", otherwise to DRY_LOG_DETAIL, where the chamber log code (I, D,
 * C, A or other) picks how LOG_DET_GD is derived and which follow-up writes run. When
 * _exceptionList is non-empty, the write waits for an alert dialog whose Ok button needs text in
 * the shared EditText tv. Meter readings live in Dehu_OdometerReadings, keyed by the detail row's
 * GUID.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.ReadingsActivity;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.NotesPopupDialog;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.ChamberUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Meant to run once per save; _temp and _rh are parsed in doInBackground, so they must be numeric
 * strings or Double.parseDouble throws there before any row is written.
 */
public class ReadingsUpdateHandler extends AsyncTask<String, Integer, String>
		implements NotesPopupDialog.OnTextChangedListener {
	private ProgressScreenDialog _dialog;
	/**
	 * Reset by each add or update path; a non-empty list after buildExceptionList routes the write
	 * through a popup instead of storing at once.
	 */
	private ArrayList<String> _exceptionList = new ArrayList<String>();
	private ReadingsActivity _act;
	private String _temp, _rh, _gdTxt, _mtrRead, _tripComments,
			_dryLogDtlGuid, _address;
	/**
	 * Note macro texts offered by the Macro button; a null or empty array hides that button in
	 * both popups.
	 */
	private String[] _ntsMacro;
	/**
	 * One EditText shared by both exception popups; it is built on the parent activity and stays
	 * null if that construction throws.
	 */
	EditText tv;
	/**
	 * Set in doInBackground and read later by createInsideWetRecord, and by updateRecord via
	 * updateDehuGD, as the new inside GPP.
	 */
	double gpp;

	public ReadingsUpdateHandler(ReadingsActivity act, String temp, String rh,
			String gdTxt, String mtrRead, String tripComments,
			String dryLogDtlGuid, String address) {
		_act = act;
		_temp = temp;
		_rh = rh;
		_gdTxt = gdTxt;
		_mtrRead = mtrRead;
		_tripComments = tripComments;
		_dryLogDtlGuid = dryLogDtlGuid;
		_address = address;
		// Loaded on the thread that constructs the task, before any dialog can need it.
		_ntsMacro = GenericDAO.getNoteMacro("LOSS_ALERTNOTE");
		tv = null;
		try {
			tv = new EditText(_act.getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Either branch may swallow its own errors, so the loss timestamp is updated even when no row
	 * was stored.
	 */
	private void addData(String temp, String rh, double gpp, String address) {
		if ("os".equalsIgnoreCase(_act._type)) {
			addOutLogDetails(temp, rh, gpp);
		} else {
			addChamberLogDetails(temp, rh, gpp, address);
		}
		Utils.updateLossTimeStamp(CachedInfo._lossId);
	}

	private void addOutLogDetails(String temp, String rh, double gpp) {
		DBHelper d = DBInitializer.getDbHelper();
		// The reading time comes from CachedInfo.globalReadingDate in 24-hour form; it feeds both
		// the trip lookup and LOG_DET_TS.
		String dateInStrForm = DateUtil.formatTo24Hours(DateUtil
				.convertToDate(CachedInfo.globalReadingDate));
		try {
			String cTime = StringUtil
					.formatDate(Calendar.getInstance().getTimeInMillis());
			// Only the first row is used: element [0][0] is the trip and [0][1] the trip day.
			int tripInfo[][] = MitigationExceptionUtils
					.getTripAndTripDay(dateInStrForm);
			int trip = tripInfo[0][0];
			int tripDay = tripInfo[0][1];
			// A trip of 0 means no trip matched the reading time, so the row falls back to trip 1,
			// day 1.
			if (0 == trip) {
				trip = 1;
				tripDay = 1;
			}
			String prntId = _act._id;
			String guid = StringUtil.getGuid();
			ContentValues values = new ContentValues();
			// The current time in milliseconds doubles as the numeric detail id.
			long logid = Calendar.getInstance().getTimeInMillis();
			values.put("DIRTY", 1);
			values.put("OUT_LOG_DET_ID_NB", logid);
			values.put("PARENT_ID_NB", GenericDAO
					.getActiveDryOutsideLog(prntId).get_out_log_id_nb());
			values.put("PARENT_ID_TX", prntId);
			values.put("GUID_TX", guid);
			// Every "/" in the creation time becomes "-" before it is passed to
			// addInfoToTripTable.
			cTime = cTime.replaceAll("/", "-");
			values.put("CREATION_DT", StringUtil.getUTCTime2().replaceAll("/",
					"-"));
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("LOG_DET_TEMP", temp);
			values.put("LOG_DET_RH", rh);
			values.put("LOG_DET_GPP", String.valueOf(gpp));
			// Outside rows store LOG_DET_GD as 0; the difference is computed only for chamber
			// rows.
			values.put("LOG_DET_GD", 0);
			values.put("ACTIVE", "1");
			values.put("TRIP", trip);
			values.put("TRIPDAY", tripDay);
			values.put("LOG_DET_TS", dateInStrForm);
			values.put("TRIPID", GenericDAO.getTripGuid(trip));
			d.insertRow("DRY_OUTSIDE_LOG_DETAIL", values);
			// This runs inside doInBackground, so the widget resets are posted to the UI thread
			// rather than done here.
			_act.runOnUiThread(new Runnable() {
				public void run() {
					_act.showOutLogDetails(prntId);
					_act._eTemp.setText("");
					_act._eRh.setText("");
					_act._etMtrReading.setText("");
					_act.setButtonImage();
				}
			});
			// Reached only if the insert did not throw, so the trip table is not touched for a
			// failed row.
			GenericDAO.addInfoToTripTable(trip, tripDay, cTime);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void addChamberLogDetails(String temp, String rh, double gpp,
			String address) {
		int iGppValue = 0;
		int trip = 0, tripDay = 0;
		int tripInfo[][] = null;
		String logGd = "0";
		String dateInStrForm = DateUtil.formatTo24Hours(DateUtil
				.convertToDate(CachedInfo.globalReadingDate));
		String cTime = StringUtil.formatDate(Calendar.getInstance()
				.getTimeInMillis());
		// Unlike the outside path, this lookup sits outside the try block, so a failure here
		// leaves the method rather than being caught.
		tripInfo = MitigationExceptionUtils.getTripAndTripDay(dateInStrForm);
		trip = tripInfo[0][0];
		tripDay = tripInfo[0][1];

		if (0 == trip) {
			trip = 1;
			tripDay = 1;
		}
		String guid = StringUtil.getGuid();
		DBHelper d = DBInitializer.getDbHelper();
		_exceptionList = new ArrayList<String>();
		try {
			// The latest inside GPP for this trip and chamber, truncated to int.
			iGppValue = (int) GenericDAO.getLatestInsideGPPValue(trip,
					CachedInfo._selectedDryingChamber);
			String prntId = _act._id;
			DryLog dryChamberLog = GenericDAO.getDryChamberLog(_act._id);
			// Trip comments are attached to the new row's GUID under type "TRIPSLA" before the row
			// itself is inserted.
			if (!StringUtil.isEmpty(_tripComments)) {
				Utils.createComments(_tripComments, guid, "TRIPSLA");
			}
			ContentValues values = new ContentValues();
			long logId = Calendar.getInstance().getTimeInMillis();
			values.put("DIRTY", 1);
			values.put("LOG_DET_ID_NB", logId);
			values.put("PARENT_ID_NB", dryChamberLog.get_log_id_nb());
			values.put("PARENT_ID_TX", prntId);
			values.put("GUID_TX", guid);
			cTime = cTime.replaceAll("/", "-");

			values.put("CREATION_DT", StringUtil.getUTCTime2().replaceAll("/",
					"-"));
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("LOG_DET_TEMP", temp);
			values.put("LOG_DET_RH", rh);
			values.put("LOG_DET_GPP", String.valueOf(gpp));
			values.put("GD_TXT", StringUtil.toString(_gdTxt));
			values.put("LOG_DET_TS", dateInStrForm);

			// For D, C and A the difference is the latest inside GPP minus this reading's GPP as a
			// double string: inside 60 and gpp 42.5 give "17.5". Other codes leave LOG_DET_GD
			// unset.
			if (dryChamberLog != null) {
				String logCode = dryChamberLog.get_log_cd();
				if ("I".equalsIgnoreCase(dryChamberLog.get_log_cd())) {
					logGd = "0";
					values.put("LOG_DET_GD", logGd);
				} else if ("D".equalsIgnoreCase(logCode)
						|| "C".equalsIgnoreCase(logCode)
						|| "A".equalsIgnoreCase(logCode)) {
					iGppValue = (int) GenericDAO.getLatestInsideGPPValue(trip,
							CachedInfo._selectedDryingChamber);
					values.put("LOG_DET_GD", String.valueOf(iGppValue - gpp));
				}
			}
			values.put("TRIP", trip);
			values.put("TRIPDAY", tripDay);
			values.put("ACTIVE", "1");
			values.put("TRIPID", GenericDAO.getTripGuid(trip));
			// rejects non-numeric readings before anything is stored
			Float.parseFloat(temp);
			Float.parseFloat(rh);
			// For D the meter reading is stored here only when no exceptions were listed;
			// otherwise the popup's Ok handler stores it.
			if ("D".equalsIgnoreCase(dryChamberLog.get_log_cd())) {
				buildExceptionList("D", values, tripDay, iGppValue, trip);

				if (_exceptionList != null && _exceptionList.size() > 0) {
					showExceptionPopup(values, "D", getExceptionMessage(), d,
							cTime, trip, tripDay, prntId);
				} else {
					createDehuRecord(d, values, trip, tripDay, cTime);
					if (!StringUtil.isEmpty(_mtrRead)) {
						createMeterReading(guid, cTime, _mtrRead);
					}
				}
			} else if ("I".equalsIgnoreCase(dryChamberLog.get_log_cd())) {
				// Inside rows pass 0 as the GPP value, since they are themselves the inside
				// reference.
				buildExceptionList("I", values, tripDay, 0, trip);

				if (_exceptionList != null && _exceptionList.size() > 0) {
					showExceptionPopup(values, "I", getExceptionMessage(), d,
							cTime, trip, tripDay, prntId);
				} else {
					createInsideWetRecord(d, values, trip, tripDay, cTime);
				}
			} else {
				// C, A and any other code are inserted directly, with no exception check.
				createHVACRecord(d, values, trip, tripDay, cTime);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces _exceptionList with a fresh list; callers check its size afterwards to choose
	 * between the popup and a direct write.
	 */
	private void buildExceptionList(String schCode, ContentValues values,
			int tripday, int iGppValue, int trip) {
		_exceptionList = new ArrayList<String>();
	}

	/**
	 * Copies the list in order into an array of equal size; an empty list gives an empty array.
	 */
	private String[] getExceptionMessage() {
		String[] strArr = new String[_exceptionList.size()];
		int i = 0;
		for (String s : _exceptionList) {
			strArr[i++] = s;
		}
		return strArr;
	}

	@Override
	protected String doInBackground(String... params) {
		// GPP is derived from the raw strings, so non-numeric input throws here before any
		// database work.
		gpp = ChamberUtils.getGPP(Double.parseDouble(_temp),
				Double.parseDouble(_rh));
		if (_act._addMode) {
			addData(_temp, _rh, gpp, _address);
			// After an insert, LOG_DET_GD is recomputed across all trips.
			Utils.updateDehuGdForAllTrips();
		} else {
			updateData(_temp, _rh, gpp);
			Utils.updateDehuGdForAllTrips();
			// The edit path updates the loss timestamp here because updateData, unlike addData,
			// does not.
			Utils.updateLossTimeStamp(CachedInfo._lossId);
		}
		return null;
	}

	private void updateData(String temp, String rh, double gpp) {
		_exceptionList = new ArrayList<String>();
		// The existing row is fetched by its GUID; trip and trip day come from it, not from the
		// reading date.
		DryLogDetail drylogdetailObj = GenericDAO.getLogDetail(_dryLogDtlGuid,
				"1");
		int tripday = drylogdetailObj.get_tripDay();
		int trip = drylogdetailObj.get_trip();
		ContentValues values = new ContentValues();
		values.put("DIRTY", 1);
		values.put("LOG_DET_TEMP", temp);
		values.put("LOG_DET_RH", rh);
		// Here GPP is stored as a double, while the insert paths store it as a string.
		values.put("LOG_DET_GPP", gpp);
		DryLog chamberObj = GenericDAO.getDryChamberLog(_act._id);
		// Default difference; the D, C and A branches overwrite it.
		values.put("LOG_DET_GD", "0");
		if ("I".equalsIgnoreCase(chamberObj.get_log_cd())) {
			buildExceptionList("I", values, tripday, 0, trip);
			if (_exceptionList != null && _exceptionList.size() > 0) {
				showUpdateExceptionPopup(getExceptionMessage(), values,
						chamberObj, drylogdetailObj, drylogdetailObj.get_trip());
			} else {
				updateRecord(values, drylogdetailObj, chamberObj);
			}
		} else if ("D".equalsIgnoreCase(chamberObj.get_log_cd())) {
			int ilastInsideGPP = (int) GenericDAO.getLatestInsideGPPValue(
					drylogdetailObj.get_trip(),
					CachedInfo._selectedDryingChamber);
			// Re-reads the stored row, so GPP is the value before this edit, as values has not
			// been written yet. Inside 55 and stored 40.7 give (int) 14.3, so "14".
			DryLogDetail drylogDetObj = GenericDAO.getLogDetail(
					drylogdetailObj.get_guid_tx(), "1");
			double GPP = drylogDetObj.get_log_det_gpp();
			values.put("LOG_DET_GD", String.valueOf((int) (ilastInsideGPP - GPP)));
			buildExceptionList("D", values, tripday, ilastInsideGPP, trip);
			if (_exceptionList != null && _exceptionList.size() > 0) {
				showUpdateExceptionPopup(getExceptionMessage(), values,
						chamberObj, drylogdetailObj, drylogdetailObj.get_trip());
			} else {
				updateRecord(values, drylogdetailObj, chamberObj);
			}
		} else if ("C".equalsIgnoreCase(chamberObj.get_log_cd())) {
			int ilastInsideGPP = (int) GenericDAO.getLatestInsideGPPValue(
					drylogdetailObj.get_trip(),
					CachedInfo._selectedDryingChamber);
			DryLogDetail drylogdetailsObj = GenericDAO.getLogDetail(
					drylogdetailObj.get_guid_tx(), "1");
			double GPP = drylogdetailsObj.get_log_det_gpp();
			values.put("LOG_DET_GD", String.valueOf((int) (ilastInsideGPP - GPP)));
			// C rows are checked with schedule code "D", as are A rows below.
			buildExceptionList("D", values, tripday, ilastInsideGPP, trip);
			if (_exceptionList != null && _exceptionList.size() > 0) {
				showUpdateExceptionPopup(getExceptionMessage(), values,
						chamberObj, drylogdetailObj, drylogdetailObj.get_trip());
			} else {
				updateRecord(values, drylogdetailObj, chamberObj);
			}
		} else if ("A".equalsIgnoreCase(chamberObj.get_log_cd())) {
			int ilastInsideGPP = (int) GenericDAO.getLatestInsideGPPValue(
					drylogdetailObj.get_trip(),
					CachedInfo._selectedDryingChamber);
			DryLogDetail drylogdetailsObj = GenericDAO.getLogDetail(
					drylogdetailObj.get_guid_tx(), "1");
			double GPP = drylogdetailsObj.get_log_det_gpp();
			values.put("LOG_DET_GD", String.valueOf((int) (ilastInsideGPP - GPP)));
			buildExceptionList("D", values, tripday, ilastInsideGPP, trip);
			if (_exceptionList != null && _exceptionList.size() > 0) {
				showUpdateExceptionPopup(getExceptionMessage(), values,
						chamberObj, drylogdetailObj, drylogdetailObj.get_trip());
			} else {
				updateRecord(values, drylogdetailObj, chamberObj);
			}
		} else {
			// Codes other than I, D, C and A skip the exception check.
			updateRecord(values, drylogdetailObj, chamberObj);
		}
	}

	private void updateRecord(ContentValues values,
			DryLogDetail drylogdetailObj, DryLog logobj) {
		DBHelper d = DBInitializer.getDbHelper();
		try {
			// Update time and user are added to whatever columns the caller put in values.
			values.put("UPDATE_DT", StringUtil.getCreationOrUpdateDt());
			values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			d.updateRowsWithArgs("DRY_LOG_DETAIL", values, "GUID_TX=?",
					drylogdetailObj.get_guid_tx());
		} catch (Throwable e) {
		}
		if (!StringUtil.isEmpty(_tripComments)) {
			Utils.createComments(_tripComments, drylogdetailObj.get_guid_tx(),
					"TRIPSLA");
		}
		// Read after the update, so an edited inside row is already reflected in this value.
		int iGppValue = (int) GenericDAO.getLatestInsideGPPValue(
				drylogdetailObj.get_trip(),
				CachedInfo._selectedDryingChamber);
		// An edited inside row changes the other rows' differences only when it is the latest
		// inside reading for its trip.
		if ("I".equalsIgnoreCase(logobj.get_log_cd())) {
			boolean islast = isLastInsideWet(drylogdetailObj.get_guid_tx(),
					drylogdetailObj.get_trip());
			if (islast) {
				updateDehuGD(gpp, drylogdetailObj.get_trip());
			}
		} else {
			// The row is re-read after the update, so its new GPP is subtracted from the latest
			// inside GPP before its meter reading is upserted.
			DryLogDetail drylogdetailObj1 = GenericDAO.getLogDetail(
					drylogdetailObj.get_guid_tx(), "1");
			updateDehusGd(iGppValue, drylogdetailObj1.get_log_det_gpp(),
					drylogdetailObj1.get_guid_tx());
			updateDehuMeterReading(drylogdetailObj.get_guid_tx(), _mtrRead);
		}
	}

	/**
	 * True when the given GUID matches the latest inside reading for that trip in the selected
	 * chamber.
	 */
	private boolean isLastInsideWet(String guidTx, int trip) {
		DryLogDetail inLogObj = GenericDAO.getLatestInsideWetData(trip,
				CachedInfo._selectedDryingChamber);
		return guidTx.equals(inLogObj.get_guid_tx());
	}

	@Override
	protected void onPreExecute() {
		try {
			// Created before doInBackground starts and dismissed in onPostExecute.
			_dialog = new ProgressScreenDialog(_act, "Updating...");
			_dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// This runs when doInBackground returns, which can be before an exception popup has been
		// answered.
		_dialog.dismiss();
		_act.showList();
		// Puts the screen back into add mode, so the next save inserts a new row.
		_act._addMode = true;
		_act._eTemp.setText("");
		_act._etMtrReading.setText("");
		_act._eRh.setText("");
	}

	// Returns the last numeric token; an unparsable token resets the result to maxDay.
	private int getMaxValue(int maxDay, String str) {
		int maxval = maxDay;
		if (!StringUtil.isEmpty(str)) {
			StringTokenizer st = new StringTokenizer(str, "|");
			while (st.hasMoreTokens()) {
				try {
					maxval = Integer.parseInt(st.nextToken());
				} catch (Exception e) {
					maxval = maxDay;
				}
			}
		}
		return maxval;
	}

	/**
	 * Builds an entry such as "1.text" per message, one per line, stopping at the first empty
	 * message.
	 */
	private void showExceptionPopup(final ContentValues values,
			final String logCode, String[]exception,final DBHelper d,
			final String cTime, final int trip, final int tripDay, final String prntId) {
		
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(_act);
		StringBuilder mesg = new StringBuilder();
		int i = 0;
		for (String message : exception) {
			if (!StringUtil.isEmpty(message)) {
				mesg.append(++i + "." + message);
				mesg.append("\n");
			} else {
				break;
			}
		}
		dlgAlert.setMessage(mesg.toString());
		LinearLayout ll = new LinearLayout(_act);
		ll.setOrientation(LinearLayout.VERTICAL);
		tv.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tv.setHeight(200);
		tv.setGravity(Gravity.TOP + Gravity.LEFT);

		final Button bMacro = new Button(_act);
		bMacro.setText("Macro");
		ll.addView(bMacro);
		ll.addView(tv);
		// Hidden when no note macros were loaded.
		bMacro.setVisibility((null == _ntsMacro || _ntsMacro.length <= 0) ? View.GONE
				: View.VISIBLE);
		dlgAlert.setView(ll);
		bMacro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickList(tv);
			}
		});
		dlgAlert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Without text nothing is stored and a toast is shown, yet the log
								// details are still refreshed below.
								if (!StringUtil.isEmpty(tv.getText().toString())) {
									values.put("GD_TXT", tv.getText()
											.toString());
									if ("I".equalsIgnoreCase(logCode)) {
										createInsideWetRecord(d, values, trip,
												tripDay, cTime);
									} else {
										createDehuRecord(d, values, trip,
												tripDay, cTime);
										if (!StringUtil.isEmpty(_mtrRead)) {
											// The meter reading's parent is the GUID already
											// placed in values for the new row.
											createMeterReading(values.get(
													"GUID_TX").toString(),
													cTime, _mtrRead);
										}
									}
								} else {
									Utils.showToast(_act,
											"Comments are mandatory");
								}
								_act.showLogDetails(prntId);
								_act.setButtonImage();
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
		dlgAlert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_act.showLogDetails(prntId);
					}
				});

		// The builder is prepared on the background thread; only show is posted to the UI thread.
		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dlgAlert.show();
			}
		});
	}

	/**
	 * After the inside row is inserted, every chamber row in the trip gets its difference
	 * recomputed against the new gpp field.
	 */
	private void createInsideWetRecord(DBHelper d, ContentValues values,
			int trip, int tripDay, String cTime) {
		try {
			d.insertRow("DRY_LOG_DETAIL", values);
			updateDehuGD(gpp, trip);
			GenericDAO.addInfoToTripTable(trip, tripDay, cTime);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each detail of the selected chamber and trip gets gpp minus its own GPP: gpp 60 and a row at
	 * 45 give 15.0.
	 */
	private void updateDehuGD(double gpp, int trip) {
		ArrayList<DryLogDetail> dLogDetail = GenericDAO.getDryLogDetails(
				CachedInfo._selectedDryingChamber, trip);
		for (DryLogDetail obj : dLogDetail) {
			updateDehusGd(gpp, obj.get_log_det_gpp(), obj.get_guid_tx());
		}
	}

	/**
	 * The difference is concatenated into the SQL as a double, as in "SET LOG_DET_GD=15.0", while
	 * the GUID is bound as an argument.
	 */
	private void updateDehusGd(double inside, double dehu, String guid) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE DRY_LOG_DETAIL").append(" SET LOG_DET_GD=" + (inside - dehu))
				.append(" WHERE GUID_TX=?");
		DBHelper dbhelper = DBInitializer.getDbHelper();
		try {
			dbhelper.tryExecuteWithArgs(sb.toString(), guid);
			// The loss is marked changed only when it was created on this device.
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * The trip table is updated only when the insert did not throw.
	 */
	private void createDehuRecord(DBHelper d, ContentValues values, int trip,
			int tripDay, String cTime) {
		try {
			d.insertRow("DRY_LOG_DETAIL", values);
			GenericDAO.addInfoToTripTable(trip, tripDay, cTime);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each reading gets its own new GUID and points to its detail row through PARENT_ID_TX.
	 */
	private void createMeterReading(String parentId, String cTime, String value) {
		String guid = StringUtil.getGuid();
		DBHelper helper = DBInitializer.getDbHelper();
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", parentId);
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2().replaceAll("/", "-"));
		cv.put("CURRENT_DEHU_READING", value);
		cv.put("ACTIVE", "1");
		try {
			helper.insertRow("Dehu_OdometerReadings", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picking a macro replaces the whole text of the given field rather than appending to it.
	 */
	private void showPickList(final EditText editText) {
		AlertDialog.Builder pickList = new AlertDialog.Builder(_act);
		pickList.setItems(_ntsMacro, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editText.setText((_ntsMacro[which]));
			}
		});
		pickList.show();
	}

	private void createHVACRecord(DBHelper d, ContentValues values, int trip,
			int tripDay, String cTime) {
		try {
			d.insertRow("DRY_LOG_DETAIL", values);
			GenericDAO.addInfoToTripTable(trip, tripDay, cTime);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built on the parent activity, and tv is prefilled with the row's saved GD_TXT so the user
	 * edits the existing comment.
	 */
	private void showUpdateExceptionPopup(String[] exception,
			final ContentValues values, final DryLog chamberObj,
			final DryLogDetail drylogdetailObj, final int trip) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(_act.getParent());
		StringBuilder mesg = new StringBuilder();
		int i = 0;
		for (String message : exception) {
			if (!StringUtil.isEmpty(message)) {
				mesg.append(++i + "." + message);
				mesg.append("\n");
			} else {
				break;
			}
		}
		dlgAlert.setMessage(mesg.toString());
		dlgAlert.setTitle("Exception");
		LinearLayout ll = new LinearLayout(_act);
		ll.setOrientation(LinearLayout.VERTICAL);
		tv.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tv.setHeight(200);
		tv.setGravity(Gravity.TOP + Gravity.LEFT);
		final Button bMacro = new Button(_act.getParent());
		bMacro.setText("Macro");
		ll.addView(bMacro);
		ll.addView(tv);
		bMacro.setVisibility((null == _ntsMacro || _ntsMacro.length <= 0) ? View.GONE
				: View.VISIBLE);
		dlgAlert.setView(ll);
		tv.setText(StringUtil.toString(drylogdetailObj.get_gdTxt()));
		bMacro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickList(tv);
			}
		});
		dlgAlert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Empty text shows a toast and leaves the row unchanged; Cancel
								// likewise writes nothing.
								if (!StringUtil.isEmpty(tv.getText().toString())) {
									try {
										values.put("GD_TXT", tv.getText()
												.toString());
										updateRecord(values, drylogdetailObj,
												chamberObj);
										updateDehuMeterReading(
												drylogdetailObj.get_guid_tx(),
												_mtrRead);
									} catch (Throwable e) {
									}
									_act.showLogDetails(_act._id);
								} else {
									Utils.showToast(_act,
											"Comments are mandatory");
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
		dlgAlert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// show is posted to the parent activity's UI thread because this method is reached from
		// doInBackground.
		_act.getParent().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dlgAlert.show();
			}
		});
	}

	/**
	 * An existing reading is overwritten with mtrRead as given; with none stored, a row is
	 * inserted only when mtrRead is non-empty.
	 */
	private void updateDehuMeterReading(String logDetGuid, String mtrRead) {
		String oldRead = GenericDAO.getMeterReading(logDetGuid);
		if (!StringUtil.isEmpty(oldRead)) {
			try {
				DBInitializer
						.getDbHelper()
						.tryExecuteWithArgs(
								"UPDATE Dehu_OdometerReadings set CURRENT_DEHU_READING=? WHERE PARENT_ID_TX=?",
								mtrRead, logDetGuid);
			} catch (Throwable e) {
			}
		} else {
			String timestamp = StringUtil.formatDate(Calendar.getInstance()
					.getTimeInMillis());
			if (!StringUtil.isEmpty(mtrRead)) {
				createMeterReading(logDetGuid, timestamp, mtrRead);
			}
		}

	}

	/**
	 * Empty body required by NotesPopupDialog.OnTextChangedListener; no state is changed.
	 */
	@Override
	public void textChanged(String changedText) {
	}

	public void textChanged(ContentValues values,String logCode,String cTime,DBHelper d,String prntId,int trip,int tripDay,String s) {
	}
}
