/*
 * Prepares the local SQLite database on a background thread while a progress dialog is shown, then
 * sends the user to the next screen. The task looks for a marker row in META_INFO. When the row is
 * absent, it runs table-creation SQL read from asset files and writes the marker. The helper and
 * both contexts are static, so a constructor must run before getDbHelper or getSql, and every
 * caller shares one DBHelper. On the home path, a timer starts periodic auto-sync and location
 * updates are requested.
 */
package com.fenrotix.mica.timecard.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrotix.mica.timecard.HomeActivity;
import com.fenrotix.mica.timecard.LoginActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.GpsPolicy;
import com.fenrotix.mica.timecard.utils.AutoSyncProcessor;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.LocationHandler;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class DBInitializer extends AsyncTask<String, Integer, String> {
	/**
	 * Static, so the activity stays referenced until onPostExecute clears it, and a later
	 * constructor call replaces it class-wide.
	 */
	private static Activity _context;
	private static Context _appContext;
	private static DBHelper _helper;
	private ProgressScreenDialog _dialog;

	private static final String NOT_LOGGED_IN = "Failure";
	private static final String LOGGED_IN = "Success";

	public DBInitializer(Activity context) {
		_context = context;
		_appContext = context.getApplicationContext();
		// Created only once per process; later instances reuse the shared helper, and getDbHelper
		// replaces it if its database is closed.
		if (_helper == null) {
			_helper = new DBHelper(_appContext);
			boolean open = _helper.db.isOpen();
			Log.i("AA", open + "");
		}
	}

	/**
	 * Builds a new DBHelper whenever the shared one is missing or closed; this uses _appContext,
	 * so a constructor must have run first.
	 */
	public static DBHelper getDbHelper() {
		if (_helper == null || !_helper.db.isOpen()) {
			_helper = new DBHelper(_appContext);
		}
		return _helper;
	}

	public void initializeDatabase() {
		this.execute("");
	}

	@Override
	protected String doInBackground(String... params) {
		String msg = "";
		// A missing or empty META_INFO counts as a fresh database.
		if (!isDbTablesCreated()) {
			createTables();
			// The marker row is written after createTables so later runs find a non-empty
			// META_INFO and skip creation; if this insert fails, the next run tries creation
			// again.
			try {
				String sql = "INSERT INTO META_INFO VALUES('Y')";
				_helper.executeDDL(sql);
			} catch (Throwable e) {

			}
			msg = NOT_LOGGED_IN;
		}
		return msg;
	}

	@Override
	protected void onPreExecute() {
		_dialog = new ProgressScreenDialog(_context, "Initializing Database");
		_dialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			_dialog.dismiss();
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		// Any result other than LOGGED_IN, including the empty string, opens the login screen.
		if (!LOGGED_IN.equals(result)) {
			Utils.changeActivity(_context, LoginActivity.class);
		} else {
			Utils.changeActivity(_context, HomeActivity.class);

			// Start auto-sync "thread" here--------start auto sync
			Timer tmr = new Timer();
			AutoSyncProcessor asProcessor = new AutoSyncProcessor(_context);
			// The default period is two minutes; a GpsPolicy.sync of "5" gives 5 × 60 × 1000 =
			// 300000 ms, and a non-numeric value keeps the default.
			long freq = 120000L;
			GpsPolicy gpsInfo = GenericDAO.getGpsPolicy();

			if (gpsInfo != null) {
				try {
					freq = (Long.parseLong(GpsPolicy.sync) * 60) * 1000;
				}
				catch (NumberFormatException e) {

					e.printStackTrace();
				}
			}
			// The first sync runs two minutes after scheduling, whatever the period.
			tmr.scheduleAtFixedRate(asProcessor, 120000L,
					freq);

			// Start auto-sync "thread" here-------- end auto sync

			// Enable location listener immediately after first time 
			try {

				LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager != null) {
					Criteria criteria = new Criteria();
					// With an empty Criteria and enabledOnly false, the best provider may be a
					// disabled one.
					String provider = locationManager.getBestProvider(criteria,
							false);
					LocationHandler locationHandler = null;
					try {
						locationHandler = new LocationHandler();
						// There is no minimum time between updates, but the position must change
						// by at least 500 metres.
						locationManager.requestLocationUpdates(provider, 0, 500, locationHandler);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Drops the static activity reference once navigation has been started.
		_context = null;
	}

	// ---CHECK WHETHER THE DB TABLES ARE ALREADY CREATED---

	private boolean isDbTablesCreated() {
		boolean created = false;
		Cursor cursor = null;

		try {

			if (_helper != null) {
				if (!_helper.db.isOpen()) {
					_helper = getDbHelper();
				}
			}
			else {
				_helper = getDbHelper();
			}

			// Any failure, such as META_INFO not existing yet, leaves created false; the cursor is
			// closed in every case.
			cursor = _helper.getAll("META_INFO");
			if (cursor.getCount() > 0) {
				created = true;
			}

		} catch (Throwable e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return created;
	}

	public void createTables() {
		HashMap<String, String> tabMap = Constants.getTableMap();
		Iterator<String> itr = tabMap.keySet().iterator();
		// Each table is created on its own; a missing file or failing statement is swallowed so
		// the remaining tables still run.
		while (itr.hasNext()) {
			String tabName = itr.next();
			try {
				String sql = getSql(tabName);
				if (sql != null && sql.length() > 0)
					_helper.executeDDL(sql);

			} catch (Throwable e) {
			}
		}

		// LOSSNAME is added only when GenericDAO reports it absent, so repeated runs don't alter
		// the table twice.
		if (!GenericDAO.isColumnExists("WORKORDERCREW", "LOSSNAME")) {
			GenericDAO.alterTable("WORKORDERCREW", "LOSSNAME");
		}
		if (!GenericDAO.isColumnExists("OUTGOINGQUEUE", "LOSSNAME")) {
			GenericDAO.alterTable("OUTGOINGQUEUE", "LOSSNAME");
		}
	}

	// ---READ THE SQL FILE FOR CREATING THE TABLE FROM THE ASSETS FOLDER---
	public static String getSql(String tabName) {
		StringBuilder sb = new StringBuilder();
		try {
			String fileName = Constants.getSqlFileName(tabName);
			InputStream fis = _appContext.getAssets().open(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String sql;
			// Lines are joined with no separator, so a statement split over lines must carry its
			// own spacing; on a read failure, the text read so far is returned, possibly empty,
			// and createTables skips empty text.
			while ((sql = br.readLine()) != null) {
				sb.append(sql);
			}

			if (br != null) {
				br.close();
			}
			if (fis != null) {
				fis.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

}
