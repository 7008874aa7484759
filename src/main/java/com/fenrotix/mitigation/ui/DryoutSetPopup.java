/*
 * Records a dry-out time for the loss keyed by Utils.getKeyValue("LOSSID"). Save rejects a blank
 * date and a date before the earliest equipment start or the latest equipment stop from
 * GenericDAO. It then inserts a "DD" dates row, fills empty StoppedAt properties of the loss's
 * equipment, and marks its drying chambers confirmed. On success the date goes into the caller's
 * EditText, the loss timestamp and tab image are refreshed and the dialog closes. Cancel only
 * closes it.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as click listener for both buttons and touch listener for the date field, so onClick tells
 * Save from Cancel by comparing the view with btnSave.
 */
public class DryoutSetPopup extends Dialog implements View.OnClickListener,
		View.OnTouchListener {

	private Button btnSave;
	private Button btnCancel;
	/**
	 * Caller's field; it receives the entered text only after validation passes and the rows are
	 * written.
	 */
	private EditText etDryOut;
	/**
	 * Must be an Activity: setupDialogWindow and the toasts cast it, so any other Context throws
	 * ClassCastException.
	 */
	private Context ct;
	private EditText etDate;

	public DryoutSetPopup(final Context context, String curDate,
			EditText viewEditText) {
		// requestWindowFeature must precede setContentView, and the layout must be set before the
		// helpers look up views; etDate is filled last because it stays null until
		// initializeControls runs.
		super(context);
		ct = context;
		etDryOut = viewEditText;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dryoutdatepopup);

		setupDialogWindow();
		initializeControls();
		attachEventListeners();
		etDate.setText(curDate);
	}

	private void setupDialogWindow() {
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		DisplayMetrics dm = UIUtils.getDisplayMetrics((Activity) ct);

		// Two thirds of the screen each way, multiplying before the integer division: 1080 by 1920
		// gives 720 by 1280.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels * 2 / 3, dm.heightPixels * 2 / 3);

		// we set the height and width constraints
		((LinearLayout) findViewById(R.id.lnRoot1)).setLayoutParams(params);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void attachEventListeners() {
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		// onTouch consumes ACTION_DOWN, so the EditText never gets the gesture and tapping it
		// opens no cursor or keyboard.
		etDate.setOnTouchListener(this);
	}

	private void initializeControls() {
		etDate = (EditText) findViewById(R.id.editText1);

		btnSave = (Button) findViewById(R.id.buttonFactorDetails);
		btnCancel = (Button) findViewById(R.id.button3);
	}

	@Override
	public void onClick(View v) {

		// Only the two buttons have this listener, so the else branch is Cancel. The tab image
		// refresh runs even when validation kept the dialog open; any Throwable there is printed
		// and ignored.
		if (v == btnSave) {
			saveDryOutRecord();
			try {
				Utils.setDcTabImage(getOwnerActivity());
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

		} else {
			this.dismiss();
		}
	}

	private void saveDryOutRecord() {
		String temp = "";

		// A blank field shows a toast and writes nothing.
		if (!StringUtil.isEmpty(etDate.getText().toString())) {
			temp = etDate.getText().toString();
			saveDryOutRecord(temp);
		} else {
			Utils.showToast((Activity) ct, "Date can't be blank");
		}

	}

	/**
	 * Each check returns early with a toast, leaving the database and caller's field untouched.
	 * Only the first list element is used; a null or empty list skips that check.
	 */
	private void saveDryOutRecord(String date) {
		Date selectedDate = DateUtil.convertToDate(date);
		ArrayList<String> equipmentMinStartTime = GenericDAO
				.getEquipmentMinStartTime(selectedDate);
		if (equipmentMinStartTime != null && !equipmentMinStartTime.isEmpty()) {
			String startTime = equipmentMinStartTime.get(0);
			Date minStartDate = DateUtil.convertToDate(startTime);
			String minTimeFormated = DateUtil.formatTo12Hrs(DateUtil.convertToDate(startTime));
			String selectedTmeFormated = DateUtil.formatTo12Hrs(DateUtil.convertToDate(date));
			// before is strict: start 10:00 with selected 09:30 returns here, while equal times
			// pass.
			if (selectedDate.before(minStartDate)) {
				Utils.showToast((Activity) ct, "The start time (" + minTimeFormated + ") of equipment cannot be after dry-out time (" + selectedTmeFormated + ")");
				return;
			}
		}
		
		ArrayList<String> equipmentMaxStopTime = GenericDAO.getEquipmentMaxStopTime(selectedDate);
		if (equipmentMaxStopTime != null && !equipmentMaxStopTime.isEmpty()) {
			String stopTime = equipmentMaxStopTime.get(0);
			Date maxStopDate = DateUtil.convertToDate(stopTime);
			// Same strict test against the latest stop: stop 15:00 rejects 14:00 but accepts
			// 15:00.
			if (selectedDate.before(maxStopDate)) {
				Utils.showToast((Activity) ct, "The stop time (" + DateUtil.formatTo12Hrs(DateUtil.convertToDate(stopTime)) + ") of equipment cannot be after dry-out time (" + DateUtil.formatTo12Hrs(DateUtil.convertToDate(date)) + ")");
				return;
			}
		}
		
		// One input, three forms: dateStr for floor object properties, a 24-hour string for drying
		// chambers, and the formateDate result for the dates row.
		String dateStr = StringUtil.toString(date);
		String oracledate = DateUtil.formatTo24Hours(DateUtil.convertToDate(dateStr));
		String tStamp = formateDate(dateStr);
		ContentValues cv = new ContentValues();
		String guid = StringUtil.getGuid();
		cv.put("GUID_TX", guid);
		cv.put("NM", "Dry-Out%20Confirmed");

		if (!StringUtil.isEmpty(tStamp)) {
			try {
				tStamp = formateDate(tStamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cv.put("TSTAMP", tStamp);
		}
		cv.put("TYPE", "DD");
		cv.put("ACTIVE", "true");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());
		cv.put("PARENT_ID_NB", Utils.getKeyValue("LOSSID"));

		// Captured once so the floor object and drying chamber audit stamps match.
		final String _utcTime = StringUtil.getUTCTime2();
		CustomSQLHelper.insertRowToDates(tStamp, guid,
				"Dry-Out%20Confirmed", "DD",
				"true", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(),
				"1", Utils.getKeyValue("LOSSID"), "", "", "", "", "");
		// Each helper catches its own failures, so later steps and the dismiss still run.
		updateFloorObjectProps(true, dateStr, _utcTime);
		updateDryingChambers(true, oracledate, _utcTime);

		etDryOut.setText(date);

		// Refresh failures are printed and ignored; the dialog closes either way.
		try {
			com.fenrotix.mitigation.util.Utils.updateLossTimeStamp(Utils
					.getKeyValue("LOSSID"));
			Utils.setDcTabImage((Activity) ct);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		this.dismiss();
	}

	/**
	 * Passes fg and both times unchanged to updateDryChamberInfo for every chamber getDryChambers
	 * returns for the loss.
	 */
	private void updateDryingChambers(boolean fg, String _date, String _utcTime) {

		ArrayList<DryChamber> cl = GenericDAO.getDryChambers("1",
				Utils.getKeyValue("LOSSID"));
		for (DryChamber bn : cl) {
			updateDryChamberInfo(bn.get_guid_tx(), fg, _date, _utcTime);
		}
	}

	private void updateDryChamberInfo(String guid_tx, boolean fg,
			final String _date, String _utcTime) {
		String str = "";
		String status = "1";

		// fg true writes DRYOUTCONFIRM 1 with the given time; false writes 0 and an empty
		// DRYOUT_TS. This file only passes true.
		if (!fg) {
			status = "0";
			str = "";
		} else {
			str = _date;
		}

		// DIRTY=1 flags the row as changed; the GUID is the only bound argument.
		str = "UPDATE DRY_CHAMBER SET DRYOUTCONFIRM='" + status
				+ "',DIRTY=1,DRYOUT_TS='" + str + "' WHERE GUID_TX=?";

		DBHelper dbhelper = DBInitializer.getDbHelper();
		try {
			// A Throwable here is dropped and the audit update still runs.
			dbhelper.tryExecuteWithArgs(str, guid_tx);
		} catch (Throwable te) {
		}

		try {
			updateAuditInfo("DRY_CHAMBER", guid_tx, _utcTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// utc time taken from the call
	private static void updateAuditInfo(String tableName, String uniqueId,
			String utcTime) {
		ContentValues values = new ContentValues();
		values.put("UPDATE_DT", utcTime);
		values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);

		try {
			// DRY_CHAMBER rows match on GUID_TX; any other table is matched by PARENTID with
			// PROPERTYNAME StoppedAt. Failures are ignored.
			if ("DRY_CHAMBER".equals(tableName)) {
				DBInitializer.getDbHelper().updateRow2(tableName, values,
						"GUID_TX=?", uniqueId);
			} else {
				String str[] = { uniqueId, "StoppedAt" };
				DBInitializer.getDbHelper().updateRow2(
						tableName,
						values,
						"PARENTID=? AND PROPERTYNAME=?", str);
			}

		} catch (Throwable te) {
		}
	}

	/**
	 * Three passes, one per place equipment can sit under the loss. A row with no StoppedAt gets
	 * one inserted, an empty StoppedAt is filled, and a non-empty one is kept, so a recorded stop
	 * is never overwritten.
	 */
	private void updateFloorObjectProps(boolean fg, final String str_date,
			String _utcTime) {
		String _sec = SupervisorInfo.supervisor_id;

		Date date = DateUtil.convertToDate(str_date);
		Calendar c = Calendar.getInstance();
		long d1 = c.getTimeInMillis();
		String _date = StringUtil.formatDateSlashFormatted(date);
		Cursor cu = null;
		String rawQuery = "";

		String whereClause[] = new String[] { Utils
				.getKeyValue("LOSSID") };

		// equipment placed in drying areas
		try {

			DBHelper dbHelper = DBInitializer.getDbHelper();
			SQLiteDatabase database = dbHelper.getWritableDatabase();

			// Equipment whose parent area belongs to a drying level of the loss; UPPER makes the
			// type match case-insensitive.
			rawQuery = "SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME " +
					"FROM FLOOROBJECT FO INNER JOIN DRY_AREA DA ON FO.PARENTID=DA.GUID_TX INNER JOIN DRY_LEVEL DL ON DA.PARENT_ID_TX=DL.GUID_TX WHERE DL.PARENT_ID_TX=? AND UPPER(FO.TYPE)='EQUIPMENT'";
			cu = database.rawQuery(rawQuery, whereClause);

			while (cu.moveToNext()) {

				String uniqueid = cu.getString(0);
				String _floorid = cu.getString(1);
				String name = cu.getString(2);

				FloorObjectProperties obj = GenericDAO
						.getFloorObjectProperty(uniqueid,
								"StoppedAt");
				String startTime = GenericDAO
                        .getFloorObjectPropertyValue1(uniqueid, "StartedAt");
				// Equipment with no StartedAt value gets an empty stop value; _date is reset per
				// row because an earlier row may have blanked it.
				boolean isDrying = !StringUtil.isEmpty(startTime);
				if (!isDrying) {
					_date = "";
				}else{
					_date = StringUtil.formatDateSlashFormatted(date);
				}
				if (obj != null) {

					if (!StringUtil.isEmpty(obj.get_propertyValue())) {
						continue;
					} else {
						String query = "UPDATE FloorObjectProperties SET DIRTY=1,UPDATE_DT='"
								+ _utcTime
								+ "',UPDATE_USER_ID='"
								+ _sec
								+ "',PROPERTYVALUE='"
								+ _date
								+ "',ACTIVE='1' WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'";

						try {
							dbHelper.tryExecuteWithArgs(query, uniqueid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {

					ContentValues cv = new ContentValues();
					cv.put("PARENTID", uniqueid);
					cv.put("FLOORID", _floorid);
					cv.put("PROPERTYNAME", "StoppedAt");
					cv.put("PROPERTYVALUE", _date);
					cv.put("ACTIVE", "1");
					cv.put("CREATION_DT", _utcTime);
					cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
					cv.put("DIRTY", 1);

					CustomSQLHelper.insertRowToFoProps(uniqueid, _floorid,
							"StoppedAt", _date, "1", _utcTime,
							SupervisorInfo.supervisor_id, "", "", "1");
				}

			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// The cursor closes even after a failure; a Throwable ends this pass early but the
			// next pass still runs.
			if (cu != null) {
				cu.close();
			}
		}

		// The first pass may have left _date blank from its last row; the later passes always
		// write the formatted date.
		_date = StringUtil.formatDateSlashFormatted(date);

		// equipment placed directly on drying levels
		Cursor cu2 = null;
		try {

			rawQuery = "";
			
			String[] lsId = new String[] { Utils
					.getKeyValue("LOSSID") };

			DBHelper dbHelper = DBInitializer.getDbHelper();
			SQLiteDatabase database2 = dbHelper.getWritableDatabase();

			// This pass and the next check no StartedAt. They write the formatted dry-out date.
			rawQuery = "SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME "
					+ "FROM FLOOROBJECT FO INNER JOIN DRY_LEVEL DL ON FO.PARENTID=DL.GUID_TX "
					+ " WHERE DL.PARENT_ID_TX=? AND UPPER(FO.TYPE)='EQUIPMENT'";

			cu2 = database2.rawQuery(rawQuery, lsId);

			while (cu2.moveToNext()) {

				String uniqueid = cu2.getString(0);
				String _floorid = cu2.getString(1);
				String name = cu2.getString(2);

				FloorObjectProperties objEquipProces = GenericDAO
						.getFloorObjectProperty(uniqueid,
								"StoppedAt");
				if (objEquipProces == null) {
					ContentValues cv = new ContentValues();
					cv.put("PARENTID", uniqueid);
					cv.put("FLOORID", _floorid);
					cv.put("PROPERTYNAME", "StoppedAt");
					cv.put("PROPERTYVALUE", _date);
					cv.put("ACTIVE", "1");
					cv.put("CREATION_DT", _utcTime);
					cv.put("CREATION_USER_ID",
							SupervisorInfo.supervisor_id);
					cv.put("DIRTY", 1);

					CustomSQLHelper.insertRowToFoProps(uniqueid, _floorid,
							"StoppedAt", _date, "1", _utcTime,
							SupervisorInfo.supervisor_id, "", "", "1");
				} else {
					if (StringUtil.isEmpty(objEquipProces
							.get_propertyValue())) {
						String query = "UPDATE FloorObjectProperties SET DIRTY=1,UPDATE_DT='"
								+ _utcTime
								+ "',UPDATE_USER_ID='"
								+ _sec
								+ "',PROPERTYVALUE='"
								+ _date
								+ "',ACTIVE='1' WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'";

						try {
							dbHelper.tryExecuteWithArgs(query, uniqueid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cu2 != null) {
				cu2.close();
			}
		}

		// equipment placed directly on the loss
		Cursor cu3 = null;

		try {

			rawQuery = "";

			String[] lsId = new String[] { Utils
					.getKeyValue("LOSSID") };

			DBHelper dbHelper = DBInitializer.getDbHelper();
			SQLiteDatabase database3 = dbHelper.getWritableDatabase();

			rawQuery = "SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME "
					+ "FROM FLOOROBJECT FO INNER JOIN LOSS L ON FO.PARENTID=L.GUID_TX "
					+ " WHERE L.GUID_TX=? AND UPPER(FO.TYPE)='EQUIPMENT'";

			cu3 = database3.rawQuery(rawQuery, lsId);

			while (cu3.moveToNext()) {

				String uniqueid = cu3.getString(0);
				String _floorid = cu3.getString(1);
				String name = cu3.getString(2);

				FloorObjectProperties objEquipProces = GenericDAO
						.getFloorObjectProperty(uniqueid,
								"StoppedAt");
				if (objEquipProces == null) {
					ContentValues cv = new ContentValues();
					cv.put("PARENTID", uniqueid);
					cv.put("FLOORID", _floorid);
					cv.put("PROPERTYNAME", "StoppedAt");
					cv.put("PROPERTYVALUE", _date);
					cv.put("ACTIVE", "1");
					cv.put("CREATION_DT", _utcTime);
					cv.put("CREATION_USER_ID",
							SupervisorInfo.supervisor_id);
					cv.put("DIRTY", 1);

					CustomSQLHelper.insertRowToFoProps(uniqueid, _floorid,
							"StoppedAt", _date, "1", _utcTime,
							SupervisorInfo.supervisor_id, "", "", "1");
				} else {

					if (StringUtil.isEmpty(objEquipProces
							.get_propertyValue())) {
						String query = "UPDATE FloorObjectProperties SET DIRTY=1,UPDATE_DT='"
								+ _utcTime
								+ "',UPDATE_USER_ID='"
								+ _sec
								+ "',PROPERTYVALUE='"
								+ _date
								+ "',ACTIVE='1' WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'";

						try {
							dbHelper.tryExecuteWithArgs(query, uniqueid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cu3 != null) {
				cu3.close();
			}
		}

	}

	/**
	 * Spaces become T, colons %3A and slashes hyphens, so MM/dd hh:mm turns into MM-ddThh%3Amm.
	 * The patterns hold no regex metacharacters, so replaceAll matches them literally; null throws
	 * NullPointerException.
	 */
	private String formateDate(String str) {
		String formatedStr = str.replaceAll(" ", "T");
		formatedStr = formatedStr.replaceAll(":", "%3A");
		formatedStr = formatedStr.replaceAll("/", "-");
		return formatedStr;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN;
	}

}
