/*
 * Builds a grid-style psychrometric screen. On resume it reads the display width and, in a
 * Runnable posted to the header table, fills that table with one row of nine column titles sized
 * from that width. Its private helpers load outside log readings into rows of editable cells. They
 * also fill a chamber spinner and a dependent dehumidifier-log spinner for the current loss, and
 * seed READING_DATE with one row per day for the current project. The chamber and log lists are
 * kept in fields so that a spinner position can be mapped back to its record.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryOutsideLogDetail;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClassicPsyLayoutActivity extends Activity {

	private Spinner _spnDc;
	private Spinner _spnDehu;
	/**
	 * Chambers behind _spnDc, in spinner order; populateDehuSpinner indexes it by the selected
	 * position.
	 */
	private ArrayList<DryChamber> alDc;
	/**
	 * Logs of the selected chamber, in the same order as the names shown in _spnDehu.
	 */
	private ArrayList<DryLog> alDlog;
	ArrayList<DryOutsideLogDetail> dataSet;

	// common
	int tabLayoutWidth = 0;
	/**
	 * Column count passed to the UIUtils cell helpers; addRows overwrites it with 5, while
	 * addOsHeader uses its own local 10.
	 */
	int cols = 10;

	// psy chart
	TableLayout tlOsSubHeader;
	TableRow osHeader;
	TableLayout tlOsRow;
	/**
	 * One list per column, recreated by populateOsContainer before any rows are added.
	 */
	private ArrayList<EditText> osTimeControl;
	private ArrayList<EditText> osTempControl;
	private ArrayList<EditText> osRhControl;
	private ArrayList<EditText> osGppControl;
	private ArrayList<ImageView> osNoteControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classicpsylayout);
		initControls();
	}

	@Override
	public void onResume() {
		super.onResume();
		final DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
		// The header is built in a Runnable queued on the view, so it runs on the UI thread after
		// onResume returns; the width used is the full display width, not the table's own width.
		tlOsSubHeader.post(new Runnable() {
			@Override
			public void run() {
				tabLayoutWidth = dm.widthPixels;
				addOsHeader();
			}
		});
	}

	/**
	 * Removes old rows first so repeated resumes do not stack headers; the row holds a Date title
	 * and two Temp, RH, GPP, Note groups, nine cells each sized by UIUtils from tabLayoutWidth and
	 * a column count of 10.
	 */
	private void addOsHeader() {
		try {
			tlOsSubHeader.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int cols = 10;
		TableRow tr = new TableRow(ClassicPsyLayoutActivity.this);

		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this, "Date",
				tabLayoutWidth, cols, true);
		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this,
				"Temp", tabLayoutWidth, cols, true);
		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this,
				"RH", tabLayoutWidth, cols, true);
		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this,
				"GPP", tabLayoutWidth, cols, true);
		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this,
				"Note", tabLayoutWidth, cols, true);

		// The second group repeats the four titles with no second Date cell.
		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this,
				"Temp", tabLayoutWidth, cols, true);
		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this,
				"RH", tabLayoutWidth, cols, true);
		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this,
				"GPP", tabLayoutWidth, cols, true);
		UIUtils.addGridViewTextItem(tr, ClassicPsyLayoutActivity.this,
				"Note", tabLayoutWidth, cols, true);
		tlOsSubHeader.addView(tr);
	}

	/**
	 * Loads outside log details for code "O" and adds one table row per record; the control lists
	 * are reset first, and a null or empty result adds nothing.
	 */
	private void populateOsContainer() {
		dataSet = GenericDAO.getOsLogReadForClassicView("O");
		osTimeControl = new ArrayList<EditText>();
		osTempControl = new ArrayList<EditText>();
		osRhControl = new ArrayList<EditText>();
		osGppControl = new ArrayList<EditText>();
		osNoteControl = new ArrayList<ImageView>();
		if (dataSet != null && dataSet.size() > 0) {
			for (DryOutsideLogDetail dos : dataSet) {
				addRows(tabLayoutWidth, dos);
			}
		}
	}

	/**
	 * Builds one five-cell row: the timestamp in 12-hour form, temperature, RH and GPP truncated
	 * toward zero by the int cast, and an edit icon; for example 72.9 shows as 72 and -0.5 as 0.
	 */
	private void addRows(int width, DryOutsideLogDetail dos) {
		cols = 5;
		String dt = DateUtil.formatTo12Hours(dos._log_dt_ts);
		TableRow tr = new TableRow(ClassicPsyLayoutActivity.this);
		String temp = String.valueOf((int) dos._log_det_temp);
		String rh = String.valueOf((int) dos._log_det_rh);
		String gpp = String.valueOf((int) dos._log_det_gpp);
		UIUtils.addEditTextValueToList(tr,
				ClassicPsyLayoutActivity.this, dt, "", width, cols);
		UIUtils.addEditTextValueToList(tr,
				ClassicPsyLayoutActivity.this, temp, "", width, cols);
		UIUtils.addEditTextValueToList(tr,
				ClassicPsyLayoutActivity.this, rh, "", width, cols);
		UIUtils.addEditTextValueToList(tr,
				ClassicPsyLayoutActivity.this, gpp, "", width, cols);
		UIUtils.addImageViewToList(tr,
				ClassicPsyLayoutActivity.this, "", R.drawable.edit_v, cols);
		tlOsRow.addView(tr);
	}

	/**
	 * Fills the chamber spinner with the names of the chambers for the LOSSID key; with none it
	 * returns without setting an adapter, and each selection reloads the dehumidifier spinner for
	 * that chamber.
	 */
	private void populateDcSpinner() {
		alDc = GenericDAO.getAllDryChamber(Utils.getKeyValue("LOSSID"));
		if (alDc == null || alDc.size() <= 0)
			return;
		// Names are copied in list order so spinner position i matches alDc.get(i).
		String[] chNames = new String[alDc.size()];
		int ktr = 0;
		for (DryChamber dc : alDc) {
			chNames[ktr++] = dc._chamber_nm;
		}
		ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, chNames);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spnDc.setAdapter(adap);
		_spnDc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				populateDehuSpinner(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Shows the chamber's logs with code D or C that count as active; IFNULL makes a null ACTIVE
	 * count as '1', and UPPER accepts 'true' in any case.
	 */
	private void populateDehuSpinner(int position){
		String chamberGuid=alDc.get(position)._guid_tx;
		String condition="PARENT_ID_TX='"+chamberGuid+"' AND LOG_CD IN('D','C') AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		alDlog=GenericDAO.getDryChamberLogsInfo(condition);
		// With no logs, the dehumidifier spinner is emptied so no log of the previously
		// selected chamber remains.
		if(alDlog==null||alDlog.size()<=0) {
			_spnDehu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[0]));
			return;
		}
		String[] logNames=new String[alDlog.size()];
		int ktr=0;
		for(DryLog dc:alDlog){
			// A log named L1 with dehumidifier D1 is shown as L1[D1]; with no dehumidifier name
			// found it is shown as L1 alone.
			String dehuName=GenericDAO.getDehuNameByDlogGuid(dc._guid_tx);
			if(!StringUtil.isEmpty(dehuName))
				logNames[ktr++]=dc._log_nm+"["+dehuName+"]";
			else
				logNames[ktr++]=dc._log_nm;
		}
		ArrayAdapter<String> adap=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, logNames);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spnDehu.setAdapter(adap);
	}

	/**
	 * Looks up the header table that onResume posts to, so it must run first, as it does from
	 * onCreate.
	 */
	private void initControls() {
		tlOsSubHeader = (TableLayout) findViewById(R.id.tableLayoutOsHdr);
	}

	/**
	 * Clears READING_DATE and refills it with consecutive days. When either trip bound is missing,
	 * it adds today and the next two days. Otherwise it adds every day from the min date to the
	 * max date inclusive, and at least three days from the min date.
	 */
	private void populateDates() {
		try {
			// The delete has no WHERE clause, so rows of every project are removed; a failure is
			// ignored and filling goes on.
			DBInitializer.getDbHelper().executeDDL("delete from READING_DATE");
		} catch (Throwable t) {
		}
		String maxStrDate = MitigationExceptionUtils.getMaxDateForFinalTrip();
		String minStrDate = MitigationExceptionUtils.getMinDateForFinalTrip();
		if (StringUtil.isEmpty(minStrDate) || StringUtil.isEmpty(maxStrDate)) {
			Date currentDate = DateUtil.getCurrentDateObject();
			// Offsets 0, 1 and 2 give today and the following two days.
			for (int x = 0; x < 3; x++) {
				createDates(currentDate, x);
			}
		} else {
			Date minDate = DateUtil.convertToDate(minStrDate);
			Date maxDate = DateUtil.convertToDate(maxStrDate);
			Calendar minCal = Calendar.getInstance();
			Calendar maxCal = Calendar.getInstance();
			minCal.setTime(minDate);
			maxCal.setTime(maxDate);
			int dateDiff = MitigationExceptionUtils.getDateDiffInDays(maxCal,
					minCal);
			// For example, a difference of 4 becomes 5, and the loop below runs offsets 0 to 4,
			// which is five dates. A difference of 0 stays 0 and falls to the three-date branch.
			if (dateDiff > 0)
				dateDiff += 1;// one day added because the difference does not
			// include one of the end days.
			if (dateDiff >= 3) {
				for (int i = 0; i < dateDiff; i++) {
					createDates(DateUtil.convertToDate(minStrDate), i);
				}

			} else {
				// fewer than three days: create three dates from the min date
				for (int i = 0; i < 3; i++) {
					createDates(DateUtil.convertToDate(minStrDate), i);
				}
			}
		}
	}

	/**
	 * Adds the day count days after currentDate for the current LOSSID unless that calendar day
	 * already has a row; the stored value is the string from DateUtil.getDate, while the check
	 * uses its year-month-day form.
	 */
	private void createDates(Date currentDate, int count) {
		String nextDate = DateUtil.getDate(currentDate, count);
		String formatDate = DateUtil
				.formatToYmdDate(DateUtil.convertToDate(nextDate));
		if (!dateExists(formatDate)) {
			String sql = "INSERT OR REPLACE INTO READING_DATE('TIMESTAMP','PROJECTID') VALUES ('%s','%s')";
			GenericDAO.insertSqlQuery(String.format(sql, nextDate,
					Utils.getKeyValue("LOSSID")));
		}
	}

	/**
	 * Counts the project's READING_DATE rows whose SQLite Date(TIMESTAMP) equals the given day;
	 * only the first result row is read, and any query error leaves the result false, so the
	 * insert then goes ahead.
	 */
	private boolean dateExists(String value) {
		boolean exists = false;
		String sql = "SELECT COUNT(TIMESTAMP) FROM READING_DATE WHERE Date(TIMESTAMP) = '"
				+ value + "' AND PROJECTID='" + Utils.getKeyValue("LOSSID")
				+ "'";
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().executeSQL(sql);
			while (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0)
					exists = true;
				break;
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(c);
		}
		return exists;
	}
}
