package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.fenrotix.mitigation.LoginActivity;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.ServiceRecordScheduler;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * Creates and migrates local tables in the background behind a progress dialog, then opens either
 * the tabs screen or the login screen. _context must be set before execute(), because the UI
 * callbacks use it.
 */
public class DBInitializer extends AsyncTask<String, Integer, String>  {

	public static Activity _context;
	private ProgressScreenDialog _dialog;
	private boolean versionChanged;
	private static DBHelper _helper = null;



	private void createExternalPhotoCollectionTable() {
		StringBuilder creatSql = new StringBuilder();
		creatSql.append(
				"CREATE TABLE ExternalPhotoCollection (ProjectId nvarchar(100), AlbumResourcePath TEXT, AlbumId nvarchar(100), PhotoId nvarchar(100), FileUrl TEXT, FileUrlExpirationTime DATE, ThumbnailUrl TEXT, ThumbnailUrlExpirationTime DATE, DisplayFileName TEXT, MediaType INTEGER, Latitude nvarchar(10), Longitude nvarchar(10), Description TEXT, Creator nvarchar(200), DateUploaded DATE, LocalPath TEXT)");
		try {
			DBHelper hp = getDbHelper();
			hp.performFun1(creatSql.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	private void createExternalAlbumHierarchyTable() {
		StringBuilder creatSql = new StringBuilder();

		// Like the photo table, a second call fails on the existing table and is ignored.
		creatSql.append(
				"CREATE TABLE ExternalAlbumHierarchy (ProjectId nvarchar(100), ResourceId nvarchar(100), AlbumSource nvarchar(100), ResourcePath TEXT, DisplayTitle nvarchar(200), AlbumId nvarchar(100), PhotoCount INTEGER, Description TEXT, CreationDate DATE, Creator nvarchar(200))");
		try {
			DBHelper hp = getDbHelper();
			hp.performFun1(creatSql.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}




	private void updateCameraImage() {
		DBHelper _helper = getDbHelper();
		StringBuilder sql = new StringBuilder();
		// ISUPLOADED '1' maps to status 4. Any other value, NULL included, maps to 0.
		sql.append("UPDATE LOSSPIC SET CLOUD_UPLOAD_STATUS = (CASE WHEN ifnull(ISUPLOADED,'0') = '1' THEN 4 ELSE 0 END)");
		try {
			_helper.performFun1(sql.toString());

			// records without a version get version 0
			sql.delete(0, sql.length()).append("UPDATE LOSSPIC SET VERSION = 0 WHERE VERSION IS NULL");
			_helper.performFun1(sql.toString());

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private String getAppId() {
		// The result is the app name, a space, and the fixed suffix "v21.0".
		return Utils.getAppName()+" "+"v21.0";
	}


	private void createAppInstallId() {
		ContentValues val = new ContentValues();
		// A row is written when no app id is stored yet, or when the version changed. Otherwise
		// nothing happens. Insert failures are ignored.
		if (StringUtil.isEmpty(Utils.getAppId())) {
			val.put("USER_ID", "MICA");
			val.put("TYPE", "APP_INSTALL_ID");
			val.put("CONFIG_VALUE", getAppId());
			try {
				CustomSQLHelper.insertRowToUserConfig("MICA", "APP_INSTALL_ID", getAppId());
			} catch (Throwable e) {
			}
		}
		else if (versionChanged) {
			val.put("USER_ID", "MICA");
			val.put("TYPE", "APP_INSTALL_ID");
			val.put("CONFIG_VALUE", getAppId());
			try {
				CustomSQLHelper.insertRowToUserConfig("MICA", "APP_INSTALL_ID", getAppId());
			} catch (Throwable e) {
			}
		}
	}

	private void recreateWoTemplateDetails() {
		try {
			getDbHelper().performFun1("CREATE TABLE tempwodet ( WA_TEMPLATE_DET_ID    ,WA_TEMPLATE_ID        TEXT,JOBNO                 TEXT,FRANID                TEXT,KEYCODE               TEXT,VALUE                 TEXT,ACTIVE                TEXT,WA_TEMPLATE_DET_ID_NB TEXT,CREATED_BY            TEXT,CREATION_DT           DATE,CREATION_USER_ID      TEXT,WO_STORE_ID_TX        TEXT,KEYTYPE               TEXT, DIRTY                 INTEGER)");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			// The CREATE above fails and is swallowed if tempwodet is still there from an earlier
			// run, so it is emptied first to keep old rows out of the copy.
			getDbHelper().performFun1("DELETE FROM tempwodet");
			getDbHelper().performFun1("insert into tempwodet select WA_TEMPLATE_DET_ID,WA_TEMPLATE_ID,JOBNO,FRANID,KEYCODE,VALUE,ACTIVE,WA_TEMPLATE_DET_ID_NB,CREATED_BY,CREATION_DT,CREATION_USER_ID,WO_STORE_ID_TX,KEYTYPE,DIRTY from WORKAUTHORIZATION_TEMPLATE_DETAILS");
			getDbHelper().performFun1("DROP TABLE WORKAUTHORIZATION_TEMPLATE_DETAILS");
			// The copy into tempwodet must finish before this DROP, or the rows are lost. All
			// steps share one try, so a failure stops the rest and the tables may be left
			// half-migrated.
			getDbHelper().performFun1("CREATE TABLE WORKAUTHORIZATION_TEMPLATE_DETAILS ( WA_TEMPLATE_DET_ID    TEXT ,WA_TEMPLATE_ID        TEXT,JOBNO                 TEXT,FRANID                TEXT,KEYCODE               TEXT,VALUE                 TEXT,ACTIVE                TEXT,WA_TEMPLATE_DET_ID_NB TEXT,CREATED_BY            TEXT,CREATION_DT           DATE,CREATION_USER_ID      TEXT,WO_STORE_ID_TX        TEXT,KEYTYPE               TEXT, DIRTY                 INTEGER, PRIMARY KEY (WA_TEMPLATE_DET_ID,WA_TEMPLATE_ID,JOBNO))");
			// The new table has a composite primary key, so rows sharing (WA_TEMPLATE_DET_ID,
			// WA_TEMPLATE_ID, JOBNO) collapse into one, and the last row copied wins.
			getDbHelper().performFun1("insert or replace into WORKAUTHORIZATION_TEMPLATE_DETAILS select  WA_TEMPLATE_DET_ID,WA_TEMPLATE_ID,JOBNO,FRANID,KEYCODE,VALUE,ACTIVE,WA_TEMPLATE_DET_ID_NB,CREATED_BY,CREATION_DT,CREATION_USER_ID,WO_STORE_ID_TX,KEYTYPE,DIRTY  from tempwodet");
			getDbHelper().performFun1("DROP TABLE tempwodet");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void createSaveLossAdjustmentTable() {
		Cursor cursor = null;
		boolean exists = false;
		DBHelper dh = getDbHelper();
		try {
			SQLiteDatabase db = dh.getWritableDatabase();
			cursor = db.rawQuery("SELECT *,'1' as active FROM SAVEDLOSSADJUST where active=?", new String[]{"1"});
			// exists becomes true only when a row comes back. An existing but empty table leaves
			// it false, and the CREATE below then fails silently.
			if (cursor.moveToNext()) {
				exists = true;
			}
		} catch (Throwable e) {
			// A failing query, such as one against a missing table, counts as "not there" and
			// leads to the CREATE.
			exists = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// if not exists create


		if (!exists) {
			try {
				dh.performFun1("CREATE TABLE SAVEDLOSSADJUST(LOSSID TEXT,ADJUST_ID_NB TEXT)");
			} catch (Throwable e) {
			}
		}
	}



	@Override
	protected void onPreExecute() {
		_dialog = new ProgressScreenDialog(_context, "Initializing Database");
		_dialog.show();
		// The dialog cannot be cancelled, so the user cannot dismiss it while the task runs.
		// onPostExecute dismisses it.
		_dialog.setCancelable(false);
		_dialog.setCanceledOnTouchOutside(false);
	}

	// On failure the service record scheduler is started and the login page is loaded.
	// On success the URL values are updated and the tabs screen is loaded.
	@Override
	protected void onPostExecute(String result) {
		try {
			_dialog.dismiss();
			// Any result other than exactly "Success", including null, leads to the login screen.
			// Calling equals on the literal avoids a null dereference.
			if (!"Success".equals(result)) {
				startAssetScheduler();
				Utils.changeActivity(_context, LoginActivity.class);
			} else {
				updateURLValue();
				GenericDAO.restoreUrlValue();
				GenericDAO.restoreReportUrlValue();
				CachedInfo._lastHomeTabActivity = 0;
				Utils.changeActivity(_context, TabsFragmentActivity.class);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	private void loadMfaPage() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(_context);
		helpBuilder.setMessage("You are MFA enabled user, press Ok to logout and login back again to complete your MFA process.");
		helpBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// The database is wiped before the login screen opens, so the next login starts
				// from empty local data.
				new DBWiper(_context).wipeOffDatabase();
				Utils.changeActivity(_context,LoginActivity.class);
			}
		});
		helpBuilder.show();
	}
	// changes the stored MICA URL value to its https version
	private void updateURLValue() {
		DBHelper db = getDbHelper();
		String[] args = new String[] { "MICA", "URL" };
		String query = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE=?";
		Cursor cursor = null;
		try {
			SQLiteDatabase writableDatabase = db.getWritableDatabase();
			cursor = writableDatabase.rawQuery(query, args);

			if (cursor.moveToNext()) {
				String value = cursor.getString(0);
				if (!StringUtil.isEmpty(value)) {
					if (!value.contains("https")) {
						value = value.replace("http", "https");
					}
					ContentValues values = new ContentValues();
					values.put("CONFIG_VALUE", value);
					db.updateRow2("USERCONFIGURATIONS", values, "USER_ID='MICA' AND TYPE='URL'");
				}
			}
		} catch (Throwable t) {
		}
		// This runs after the try as well, so the cursor is closed even when the query or update
		// throws. It may still be null here.
		GenericDAO.closeCursor(cursor);
	}

	private void startAssetScheduler() {
		Timer timer = new Timer();
		ServiceRecordScheduler  scheduler=new ServiceRecordScheduler();
		// Both the first delay and the period are 2*60*1000 = 120000 ms, or two minutes. Each call
		// starts a new Timer that is never cancelled here.
		timer.scheduleAtFixedRate(scheduler, 2*60*1000, 2*60*1000);
	}
	private void insertInitialDehuId() {
		ContentValues values = new ContentValues();
		values.put("LAST_ID", "1");
		try {
			DBHelper dh = getDbHelper();
			// This adds one row with LAST_ID "1". Calling it again adds another row unless the
			// table forbids it.
			SQLiteStatement statement = dh.db.compileStatement("INSERT INTO DEHULASTID(LAST_ID) VALUES(?)");
			statement.clearBindings();
			statement.bindString(1, "1");
			statement.executeInsert();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}




	private void insertValuesToLoadFactorTable(String LOADFACTOR_ID_NB, String GRAINS_POUND_NB, String LOAD_FACTOR_NB) {
		CustomSQLHelper.insertRowsToLoadFactorTable(LOADFACTOR_ID_NB, GRAINS_POUND_NB, LOAD_FACTOR_NB);
	}

	private void insertValuesToActivityTypeTable(String actCode, String actDesc, String updateDate, String active) {
		CustomSQLHelper.insertRowsToActivitTypes(actCode, actDesc, updateDate, active);
	}

	private void insertLoadFactorValues() {
		ContentValues values = new ContentValues();
		values.put("LOADFACTOR_ID_NB", "1");
		values.put("GRAINS_POUND_NB", "25");
		values.put("LOAD_FACTOR_NB", "0.50");
		try {
			// Each row has its own try, so one failed insert does not stop the ones after it.
			// Grains per pound and load factor both rise with the id, from 25/0.50 up to 212/3.90.
			insertValuesToLoadFactorTable("1", "25", "0.50");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		ContentValues values2 = new ContentValues();
		values2.put("LOADFACTOR_ID_NB", "2");
		values2.put("GRAINS_POUND_NB", "31");
		values2.put("LOAD_FACTOR_NB", "0.60");
		try {
			insertValuesToLoadFactorTable("2", "31", "0.60");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		ContentValues values3 = new ContentValues();
		values3.put("LOADFACTOR_ID_NB", "3");
		values3.put("GRAINS_POUND_NB", "38");
		values3.put("LOAD_FACTOR_NB", "0.70");
		try {
			insertValuesToLoadFactorTable("3", "38", "0.70");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		ContentValues values4 = new ContentValues();
		values4.put("LOADFACTOR_ID_NB", "4");
		values4.put("GRAINS_POUND_NB", "46");
		values4.put("LOAD_FACTOR_NB", "0.80");

		try {
			insertValuesToLoadFactorTable("4", "46", "0.80");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		ContentValues values5 = new ContentValues();
		values5.put("LOADFACTOR_ID_NB", "5");
		values5.put("GRAINS_POUND_NB", "55");
		values5.put("LOAD_FACTOR_NB", "1.00");
		try {
			insertValuesToLoadFactorTable("5", "55", "1.00");
		} catch (Throwable e) {
			e.printStackTrace();
		}


		ContentValues values6 = new ContentValues();
		values6.put("LOADFACTOR_ID_NB", "6");
		values6.put("GRAINS_POUND_NB", "66");
		values6.put("LOAD_FACTOR_NB", "1.20");
		try {
			insertValuesToLoadFactorTable("6", "66", "1.20");
		} catch (Throwable e) {
			e.printStackTrace();
		}


		ContentValues values7 = new ContentValues();
		values7.put("LOADFACTOR_ID_NB", "7");
		values7.put("GRAINS_POUND_NB", "80");
		values7.put("LOAD_FACTOR_NB", "1.50");
		try {
			insertValuesToLoadFactorTable("7", "80", "1.50");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		ContentValues values8 = new ContentValues();
		values8.put("LOADFACTOR_ID_NB", "8");
		values8.put("GRAINS_POUND_NB", "95");
		values8.put("LOAD_FACTOR_NB", "1.70");
		try {
			insertValuesToLoadFactorTable("8", "95", "1.70");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		ContentValues values9 = new ContentValues();
		values9.put("LOADFACTOR_ID_NB", "9");
		values9.put("GRAINS_POUND_NB", "113");
		values9.put("LOAD_FACTOR_NB", "2.10");
		try {
			insertValuesToLoadFactorTable("9", "113", "2.10");
		} catch (Throwable e) {
			e.printStackTrace();
		}


		ContentValues values10 = new ContentValues();
		values10.put("LOADFACTOR_ID_NB", "10");
		values10.put("GRAINS_POUND_NB", "134");
		values10.put("LOAD_FACTOR_NB", "2.40");
		try {
			insertValuesToLoadFactorTable("10", "134", "2.40");
		} catch (Throwable e) {
			e.printStackTrace();
		}


		ContentValues values11 = new ContentValues();
		values11.put("LOADFACTOR_ID_NB", "11");
		values11.put("GRAINS_POUND_NB", "159");
		values11.put("LOAD_FACTOR_NB", "2.90");
		try {
			insertValuesToLoadFactorTable("11", "159", "2.90");
		} catch (Throwable e) {
			e.printStackTrace();
		}


		ContentValues values12 = new ContentValues();
		values12.put("LOADFACTOR_ID_NB", "12");
		values12.put("GRAINS_POUND_NB", "185");
		values12.put("LOAD_FACTOR_NB", "3.40");
		try {
			insertValuesToLoadFactorTable("12", "185", "3.40");
		} catch (Throwable e) {
			e.printStackTrace();
		}


		ContentValues values13 = new ContentValues();
		values13.put("LOADFACTOR_ID_NB", "13");
		values13.put("GRAINS_POUND_NB", "212");
		values13.put("LOAD_FACTOR_NB", "3.90");
		try {
			insertValuesToLoadFactorTable("13", "212", "3.90");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void insertActivityTypes() {
		// A single try covers all six inserts, so the first failure skips the rest, and errors are
		// discarded.
		try {
			Calendar cal = Calendar.getInstance();
			Date today = cal.getTime();
			ContentValues values = new ContentValues();
			values.put("ACT_CD", "-");
			values.put("ACT_DESC", "Remove");
			values.put("UPDATE_DT", StringUtil.formatDate(today));
			values.put("ACTIVE", "1");

			insertValuesToActivityTypeTable("~", "Remove", StringUtil.formatDate(today), "1");

			ContentValues values2 = new ContentValues();
			values2.put("ACT_CD", "&");
			values2.put("ACT_DESC", "Remove And Replace");
			values2.put("UPDATE_DT", StringUtil.formatDate(today));
			values2.put("ACTIVE", "1");

			insertValuesToActivityTypeTable("&", "Remove And Replace", StringUtil.formatDate(today), "1");

			ContentValues values3 = new ContentValues();
			values3.put("ACT_CD", "+");
			values3.put("ACT_DESC", "Replace");
			values3.put("UPDATE_DT", StringUtil.formatDate(today));
			values3.put("ACTIVE", "1");

			insertValuesToActivityTypeTable("+", "Replace", StringUtil.formatDate(today), "1");

			ContentValues values4 = new ContentValues();
			values4.put("ACT_CD", "I");
			values4.put("ACT_DESC", "Install Only");
			values4.put("UPDATE_DT", StringUtil.formatDate(today));
			values4.put("ACTIVE", "1");

			insertValuesToActivityTypeTable("I", "Install Only", StringUtil.formatDate(today), "1");

			ContentValues values5 = new ContentValues();
			values5.put("ACT_CD", "M");
			values5.put("ACT_DESC", "Material Only");
			values5.put("UPDATE_DT", StringUtil.formatDate(today));
			values5.put("ACTIVE", "1");

			insertValuesToActivityTypeTable("M", "Material Only", StringUtil.formatDate(today), "1");


			ContentValues values6 = new ContentValues();
			values6.put("ACT_CD", "R");
			values6.put("ACT_DESC", "Detach And Reset");
			values6.put("UPDATE_DT", StringUtil.formatDate(today));
			values6.put("ACTIVE", "1");

			insertValuesToActivityTypeTable("R", "Detach And Reset", StringUtil.formatDate(today), "1");
		} catch (Throwable e) {
		}
	}


	private void insertValuesToClasses(ContentValues values) {
		CustomSQLHelper.insertRowsToClassTable(values.getAsString("CLS_ID_NB"), values.getAsString("CLS_NM"),
				values.getAsString("CLS_CONVERSION_FACTOR"), values.getAsString("ACTIVE"), values.getAsString("CLS_SUB_NAME"), values.getAsString("CLS_DESC"));


	}

	private void insertValuesToCategoryTable(ContentValues values) {
		CustomSQLHelper.insertRowsToCategoryTable(values.getAsString("CAT_ID_NB"), values.getAsString("CAT_NM"),
				values.getAsString("ACTIVE"), values.getAsString("CAT_SUB_NM"), values.getAsString("CAT_DESC"));
	}


	private void insertClassValues() {
		try {
			try {
				// The drop clears any earlier class rows so the inserts below start from an empty
				// table. On a first run the table may not exist; that failure is caught and the
				// CREATE goes ahead.
				_helper.performFun1("Drop table CLASSES");
			} catch (Exception dw) {
				dw.printStackTrace();
			}

			try {
				// CLS_ID_NB is the primary key, so each of the ids 1 to 4 can exist only once.
				_helper.performFun1("CREATE TABLE CLASSES(CLS_ID_NB TEXT PRIMARY KEY,CLS_NM TEXT,CLS_DESC TEXT,CLS_CONVERSION_FACTOR TEXT,ACTIVE TEXT,CLS_SUB_NAME TEXT)");
			} catch (Throwable e) {
			}

			ContentValues values = new ContentValues();
			values.put("CLS_ID_NB", "1");
			values.put("CLS_NM", "Class1");
			values.put("CLS_CONVERSION_FACTOR", "100");
			values.put("ACTIVE", "1");
			values.put("CLS_SUB_NAME", "Class 1 - Less than 5% total affected area");
			values.put("CLS_DESC", "Affected area less than ~5% of the combined floor, wall " +
					"and ceiling surface area in the space");
			insertValuesToClasses(values);

			ContentValues values2 = new ContentValues();
			values2.put("CLS_ID_NB", "2");
			values2.put("CLS_NM", "Class2");
			values2.put("CLS_CONVERSION_FACTOR", "50");
			values2.put("ACTIVE", "1");
			values2.put("CLS_SUB_NAME", "Class 2 - 5% to 40% total affected area");
			values2.put("CLS_DESC", "Affected area is around ~5% to 40% of the combined floor, wall " +
					"and ceiling surface area in the space");
			insertValuesToClasses(values2);


			ContentValues values3 = new ContentValues();
			values3.put("CLS_ID_NB", "3");
			values3.put("CLS_NM", "Class3");
			values3.put("CLS_CONVERSION_FACTOR", "40");
			values3.put("ACTIVE", "1");
			values3.put("CLS_SUB_NAME", "Class 3 - More than 40% total affected area");
			values3.put("CLS_DESC", "Affected area is more than 40% of the combined floor, wall" +
					" and ceiling surface area in the space");
			insertValuesToClasses(values3);


			ContentValues values4 = new ContentValues();
			values4.put("CLS_ID_NB", "4");
			values4.put("CLS_NM", "Class4");
			values4.put("CLS_CONVERSION_FACTOR", "40");
			values4.put("CLS_SUB_NAME", "Class 4 - Significant absorption into low evaporation materials / assemblies");
			values4.put("CLS_DESC", "(Deeply held or bound water) water intrusion that involves a " +
					"significant amount of water absorption into low evaporation materials (e.g. " +
					"plaster, wood, concrete, masonry) or low evapoation assemblies (e.g. multilayer " +
					"wallboard, multilayer subfloors, gym floors or other complex, built-up " +
					"assemblies). Drying may require methods, longer drying times or substantial " +
					"water vapor pressure differentials");
			values4.put("ACTIVE", "1");

			insertValuesToClasses(values4);
		} catch (Throwable e) {
		}
	}




}
