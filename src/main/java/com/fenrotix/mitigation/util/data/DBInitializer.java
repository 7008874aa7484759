/*
 * Brings the app's local SQLite database up to the schema and seed data the rest of the app reads,
 * as an AsyncTask started by initializeDatabase while a non-cancelable progress dialog covers the
 * screen. doInBackground first asks isDbTablesCreated whether META_INFO already holds a row. A
 * fresh database gets every table built from asset scripts and seeded with fixed rows; after that,
 * fresh and existing databases both go through the same pass of table creation, column additions
 * and reference-data reloads. A version string kept in versioninfo.txt in the files directory
 * decides whether version-specific reloads run, and it is rewritten only after they have. All SQL
 * goes through one static DBHelper that getDbHelper reopens on demand, nearly every statement
 * swallows its own failure so that an existing table or column does not stop the rest, and
 * onPostExecute routes to the login or tabs screen from the returned string.
 */
package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import com.fenrotix.mitigation.MyApplication;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import java.util.ArrayList;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import java.util.HashMap;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.fenrotix.mitigation.LoginActivity;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.ServiceRecordScheduler;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import android.os.Environment;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The String result is "Success" only when isLoggedIn loads a SUPERVISORINFO row; every other
 * outcome is "Failure". AsyncTask allows one execute per object, so each start of the
 * initialization needs a new DBInitializer.
 */
public class DBInitializer extends AsyncTask<String, Integer, String> {
    private static final String LOGGED_IN = "Success";
    private static final String NOT_LOGGED_IN = "Failure";
    /**
     * Shared by all instances and by the static getDbHelper. Instance methods either use it
     * directly or first refresh it through getDbHelper when it is null or its database is closed,
     * so after such a refresh every user of the field sees the reopened helper.
     */
    private static DBHelper _helper;
    /**
     * Static and public, so the activity of the most recently constructed DBInitializer is what
     * asset reads, dialogs and the static version-file methods use. Called before any instance
     * exists, getPreviousVersion falls back to "0" and writeVersionInfo writes nothing, because
     * the null context throws inside their catch-all blocks.
     */
    public static Activity _context;
    /**
     * Created and shown in onPreExecute on the UI thread and dismissed in onPostExecute, so it
     * spans the whole background run.
     */
    private ProgressScreenDialog _dialog;
    /**
     * Set when the stored version differs from the current one, on either path of doInBackground;
     * createAppInstallId reads it at the end of the run to decide whether to rewrite the install
     * id row.
     */
    private boolean versionChanged;
    /**
     * Numeric form of the stored version, parsed only on the fresh-database path; a missing file
     * gives "0" and so 0, and text that is not an integer leaves the field at its default 0.
     */
    int prevVersion = 0;

    /**
     * Records the activity and opens the shared helper only the first time in a process; later
     * instances reuse the existing helper even if its database was closed, which the methods below
     * handle by going through getDbHelper.
     */
    public DBInitializer(Activity activity) {
        _context = activity;
        if (_helper == null) {
            _helper = new DBHelper(MyApplication.getContext());
            // Startup trace of whether the new helper's database came up open.
            Log.i("AA", _helper.db.isOpen() + "");
        }
    }

    /**
     * Asks the home-screen launcher, through the install-shortcut broadcast, to add an icon that
     * starts the activity class that built this initializer. It is called only on the
     * fresh-database path, inside a catch-all there, so a launcher that ignores or rejects the
     * broadcast affects nothing else in the run.
     */
    private void createAppShortCut() {

        //create intent to be add to short cut on home screen

        Intent intent = new Intent(MyApplication.getContext(), _context.getClass());
        // ACTION_MAIN makes the shortcut open the activity as an entry point instead of with a
        // data-carrying action.
        intent.setAction(Intent.ACTION_MAIN);

        // Now creating Short cut intent from app and it can fired by broadcast
        Intent shortcutIntent = new Intent();
        // The launch intent travels as the shortcut-intent extra, which the launcher fires when
        // the icon is tapped; the label and icon go in the extras next to it.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "MICA Tablet Suite");
        // The icon is sent as a resource reference into this package, so the launcher loads
        // R.drawable.apps itself rather than receiving a bitmap.
        Parcelable icon = Intent.ShortcutIconResource.fromContext(MyApplication.getContext(), R.drawable.apps);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // Sets the action string the launcher listens for; without it the broadcast reaches no
        // shortcut receiver.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // broadcasting intent for short cut creation
        MyApplication.getContext().sendBroadcast(shortcutIntent);
    }

    /*
     Returns the shared helper, reopening it when the underlying database has been closed.
     */
    public static synchronized DBHelper getDbHelper() {
        if (_helper == null) {
            _helper = new DBHelper(MyApplication.getContext());
            _helper.db.isOpen();
        } else if (!_helper.db.isOpen()) {
            _helper = null;
            _helper = new DBHelper(MyApplication.getContext());
            _helper.db.isOpen();
        }
        return _helper;
    }

    /**
     * Starts the task: onPreExecute runs first on the calling thread to show the dialog, so this
     * has to be called from the UI thread. The empty string argument is ignored by doInBackground.
     */
    public void initializeDatabase() {
        this.execute("");
    }

    /**
     * Runs on every start; the statement has no IF NOT EXISTS, so once GLOBALCONTACTS exists it
     * fails and the empty catch turns that into a no-op. It uses _helper directly, which the
     * constructor has already set.
     */
    private void createContactsTable() {
        try {
            final String TABLE_GLOBALCONTACTS = "CREATE TABLE GLOBALCONTACTS(GUID TEXT,EMAIL TEXT,NAME TEXT)";
            _helper.executeWithArgs(TABLE_GLOBALCONTACTS);
        } catch (Throwable e) {

        }

    }

    private void createApiConfigTable() {
        try {
            // IF NOT EXISTS lets this run on every start without relying on the catch.
            String query = "CREATE TABLE IF NOT EXISTS APICONFIG (BASE_URI TEXT, CLIENT_API_KEY TEXT, CLIENT_IDENTIFIER TEXT, APPLICATION_NAME TEXT, IS_ENCRYPTED TEXT)";
            getDbHelper().executeWithArgs(query);
        } catch (Throwable e) {
        }
    }

    private void createLossContactMappingTable() {
        try {
            // The composite key lets one contact GUID be linked to several parents, but each GUID
            // and parent pair only once, with CONTACT_TYPE describing that link.
            String query = "CREATE TABLE IF NOT EXISTS LOSSCONTACT (GUID_TX TEXT, PARENT_ID_TX TEXT, CONTACT_TYPE TEXT, PRIMARY KEY(GUID_TX, PARENT_ID_TX) )";
            getDbHelper().executeWithArgs(query);
        } catch (Throwable e) {

        }

    }

    /**
     * Fills TEMPCATEGORYITEM in two passes: a copy of every row of LINE_ITEM_CATEGORY_ITEM, then
     * the rows scripted in licatiteminsert.sql. The table is keyed on CAT_CD and ITEM_CD, so with
     * INSERT OR REPLACE a row whose pair is already present overwrites it; for example two source
     * rows for the same category and item code leave only the one copied last.
     */
    private void insertLineItemCategoryItemValues() {
        try {
            String query = "";
            try {
                query = "INSERT OR REPLACE INTO TEMPCATEGORYITEM(CAT_CD,ITEM_CD,ITEM_DESC,ITEM_UNIT,VENDOR_CODE,ACTIVE) SELECT CAT_CD,ITEM_CD,ITEM_DESC,ITEM_UNIT,VENDOR_CODE,ACTIVE FROM LINE_ITEM_CATEGORY_ITEM";
                _helper.executeWithArgs(query);
            } catch (Exception e) {
                // A failed copy, such as when LINE_ITEM_CATEGORY_ITEM does not exist, is only
                // printed; the scripted rows below are still inserted.
                e.printStackTrace();
            }
            insertLineItemCatItemRows();
        } catch (Throwable e) {

        }
    }

    /**
     * Same two-pass fill for TEMPCATEGORY, keyed on CAT_CD alone: the copy from LINE_ITEM_CATEGORY
     * replaces rows with an existing code, then licatinsert.sql adds the scripted ones.
     */
    private void insertLineItemCategoryValues() {
        try {
            String query = "";
            try {
                query = "INSERT OR REPLACE INTO TEMPCATEGORY(CAT_CD, CAT_DESC, VENDOR_CODE, UPDATE_DT) SELECT CAT_CD, CAT_DESC, VENDOR_CODE, UPDATE_DT FROM LINE_ITEM_CATEGORY";
                _helper.executeWithArgs(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
            insertLineItemCatRows();
        } catch (Throwable e) {

        }
    }

    /**
     * Reads licatinsert.sql from the assets as one statement per line and hands the list to
     * ParsingUtil.doBulkInsert; a missing asset yields an empty list, so nothing is inserted.
     */
    private void insertLineItemCatRows() {
        final ArrayList<String> sqlInsertList = getInsertSql("licatinsert.sql");
        (new ParsingUtil()).doBulkInsert(sqlInsertList);
    }

    /**
     * Same as insertLineItemCatRows but for item rows from licatiteminsert.sql.
     */
    private void insertLineItemCatItemRows() {
        final ArrayList<String> sqlInsertList = getInsertSql("licatiteminsert.sql");
        (new ParsingUtil()).doBulkInsert(sqlInsertList);
    }

    /**
     * Removes the configuration rows whose TYPE is IMAGEDELETE in any letter case, since UPPER
     * makes the comparison case-insensitive, so "ImageDelete" and "imagedelete" rows both go.
     */
    private void deleteImaegeConfigRecord() {
        try {
            _helper.executeWithArgs("DELETE FROM USERCONFIGURATIONS WHERE UPPER(TYPE)='IMAGEDELETE'");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * Runs on the background thread. The fresh-database branch runs only when isDbTablesCreated is
     * false, the bare block after it runs on every start, and the tail at the end makes late
     * tables and refreshes caches. No view may be touched here; dialogs and navigation wait for
     * onPostExecute.
     */
    @Override
    protected String doInBackground(String... params) {

        // These three tables are made before the fresh-database check because every start needs
        // them, including starts on a database where META_INFO is already set and the fresh branch
        // is skipped.
        createContactsTable();
        createApiConfigTable();
        createLossContactMappingTable();
        // Clears the value stored under EXPIRY_POPUP_KEY on every start.
        Utils.deleteKeyValue(Constants.EXPIRY_POPUP_KEY);
        try {
            // Runs before createNoteCategoryTable at the end of this method, whose CREATE does not
            // list CategoryType; any failure here, for example on a database without NoteCategory,
            // is swallowed and the call is repeated on the next start.
            GenericDAO.alterTable("NoteCategory", "CategoryType");
        } catch (Throwable t) {
        }

        // Both paths assign it: the fresh branch sets "Failure" and the bare block below then
        // reassigns it from isLoggedIn, so the value returned is always decided there.
        String result;
        // META_INFO gets its row only further down this branch; a run that stops before that
        // insert repeats the whole fresh-database branch on the next start.
        if (!isDbTablesCreated()) {
            // Each creator in this list swallows its own failure, so a rejected statement does not
            // stop the ones after it; most of them are called again in the bare block below and
            // then fail quietly on the existing tables.
            createDeletedLossLogTable();
            createTableWorkAuthSignRequestLog();
            createTableSignInfoExportLog();
            createWorkflpwTabTable();
            createSlaRulesTable();
            createTripInfoTable();
            // The view is built from the smartviewquery.txt asset; createView is called again in
            // the bare block below, after createTables has run, so a view over tables made by
            // createTables is in place by the end of the run at the latest.
            createView();
            // Drops and recreates every table listed by Constants.getTableMap from its asset
            // script, except timecard tables that already exist, so rows in the recreated tables
            // are discarded; it is reached only on this fresh-database path.
            createTables();
            createTableProjectWfItems();
            createProjectQueriesTable();
            createTableMoistureMeters();
            createMoistureContentTable();
            createOwnerStateTable();
            createAreaTypesTable();
            createAreaDetailsTable();
            // Clears AreaDetail and reloads it from areadetailinsert.sql, so calling it again
            // below does not add duplicate rows.
            insertRowsToAreaDetails();
            createPWDSLossCodeTable();
            createLineItemCategoryItemTable();
            try {
                // For example a stored "999" parses to 999; a missing file gives "0" and so 0;
                // anything unparsable is printed and leaves the field at 0.
                prevVersion = Integer.parseInt(getPreviousVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Compares the compiled-in version "1000" with the stored one, ignoring case. On a
            // first install versioninfo.txt is absent, getPreviousVersion returns "0", and "0"
            // against "1000" counts as updated, so this block runs.
            if (isVersionUpdated(String.valueOf(1000), getPreviousVersion())) {
                versionChanged = true;
                // Clears the IMAGEDELETE configuration rows before the reference data is reloaded.
                deleteImaegeConfigRecord();
                // Empties TEMPCATEGORYITEM and TEMPCATEGORY so the refill below starts from
                // nothing; a second identical call finds both tables already empty.
                deleteItems(_helper);
                deleteItems(_helper);
                // Categories are refilled before items, each from its LINE_ITEM_CATEGORY source
                // table and then from its asset script.
                insertLineItemCategoryValues();
                insertLineItemCategoryItemValues();
                // override the previous Dehu factors
                deleteDehuFactors(_helper);
                insertDehuFactors(_helper);
                // Recording "1000" here makes both isVersionUpdated checks in the bare block below
                // return false on this same run, as long as the write succeeds, so the
                // version-specific work is not repeated right after a fresh install.
                writeVersionInfo(String.valueOf(1000));

                // drop the Dehu factor tables; they are only recreated if dropping did not fail
                try {
                    // The null checks reopen the shared helper through getDbHelper before use; by
                    // this point the constructor has already set it.
                    if (_helper == null) {
                        _helper = getDbHelper();
                    }
                    try {
                        // A missing table makes DROP fail; the failure is printed and the
                        // recreation below is still attempted.
                        _helper.executeWithArgs("DROP TABLE DEHU_CALC_FACTORS");
                    } catch (Exception sfe) {
                        sfe.printStackTrace();
                    }

                    try {
                        _helper.executeWithArgs("DROP TABLE DEHU_CALC_FACTOR_DETAILS");
                    } catch (Exception sfe) {
                        sfe.printStackTrace();
                    }

                    //recreate these tables again in db
                    try {
                        if (_helper == null) {
                            _helper = getDbHelper();
                        }
                        // The primary key on DEHU_FACTOR keeps one row per factor code; the
                        // details table below keys on DEHU_FACTOR and FACTOR_ITEM_ID, so each
                        // factor can hold several numbered items.
                        _helper.executeWithArgs("CREATE TABLE DEHU_CALC_FACTORS(DEHU_FACTOR VARCHAR(50),DEHU_FACTOR_NM VARCHAR(500),DEHU_FACTOR_DESC VARCHAR(2000),ACTIVE BOOLEAN,PRIMARY KEY(DEHU_FACTOR ASC))");
                    } catch (Throwable t) {
                    }

                    try {
                        if (_helper == null) {
                            _helper = getDbHelper();
                        }
                        _helper.executeWithArgs("CREATE TABLE DEHU_CALC_FACTOR_DETAILS(DEHU_FACTOR VARCHAR(50),FACTOR_ITEM_ID INT,FACTOR_ITEM_NM VARCHAR(500),FACTOR_ITEM_DESC VARCHAR(2000),FACTOR_ITEM_VALUE DECIMAL,ACTIVE BOOLEAN,PRIMARY KEY(DEHU_FACTOR ASC,FACTOR_ITEM_ID ASC))");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } catch (Throwable t) {
                }
                // override the previous Dehu factors
                deleteDehuFactors(_helper);
                insertDehuFactors(_helper);
            }
            // Delegates to Utils.populateLineItemSearchTable after the temp category tables have
            // been refilled above, so it sees their new contents.
            loadLineItemCategoryRecords();
            try {
                // This row is what isDbTablesCreated finds on later starts. The seed calls after
                // it share its try, so if the insert throws, classes, categories, activity types,
                // the initial Dehu id and load factors are all skipped on this run; classes and
                // categories are rebuilt in the bare block below anyway.
                _helper.executeWithArgs("INSERT INTO META_INFO VALUES('Y')");
                insertClassValues();
                insertCategoryValues();
                insertActivityTypes();
                // Seeds DEHULASTID with LAST_ID 1 through a compiled statement; a failure is
                // printed inside that method.
                insertInitialDehuId();
                insertLoadFactorValues();
            } catch (Throwable t) {
            }

            // creating Shortcut for App
            try {
                // Wrapped in its own catch-all so a launcher or broadcast failure cannot end the
                // branch before the remaining tables are made.
                createAppShortCut();
            } catch (Throwable t) {
            }
            // These creators use IF NOT EXISTS and are called again in the bare block below, where
            // they find the tables present and change nothing.
            creatThirdPartyEquipmentSitesTable();
            creatThirdPartyEquipmentTable();
            creatThirdPartyEquipmentCurrentLocationsTable();
            createTableLossLinkedJobs();

            // Create table for pending upload
            createTableTPEUploadQueue();
            // Countries and States are cleared and refilled on each call, so the repeat calls in
            // the bare block end with the same rows rather than duplicates.
            createAndPopulateCountriesTable();
            createAndPopulateStatesTable();
            result = "Failure";
        }
        // The upgrade steps also run right after a first run: many tables (TYPE_LIST, DYNAMIC_*,
        // MT_EQUIPMENTS...) are only created here. With no user yet, result stays "Failure".
        {

            // validate if version is updated and carry out version ID specific code here
            if (isVersionUpdated(String.valueOf(1000), getPreviousVersion())) {
                versionChanged = true;
                deleteImaegeConfigRecord();
            }

            // From here on every start runs the same steps: each creator either makes a missing
            // table or fails quietly on an existing one, and the two lookup tables are refilled.
            createAndPopulateCountriesTable();
            createAndPopulateStatesTable();
            // Drops and rebuilds CLASSES with its four fixed rows; it is called once more below,
            // and each call leaves the same content.
            insertClassValues();
            // Drops and rebuilds CATEGORY with its three fixed rows on every start.
            insertCategoryValues();
            createDeletedLossLogTable();
            createTableWorkAuthSignRequestLog();
            createTableSignInfoExportLog();
            creatThirdPartyEquipmentSitesTable();
            creatThirdPartyEquipmentTable();
            creatThirdPartyEquipmentCurrentLocationsTable();
            createTableLossLinkedJobs();
            createTableTPEUploadQueue();
            // Runs before the CREATE TABLE EquipmentMaster near the end of this block, so an
            // existing table is rebuilt keyed on GUID_TX first and that later CREATE then fails on
            // it and is ignored.
            recreateEquipmentMaster();

            // drop the Dehu factor tables; they are only recreated if dropping did not fail
            try {
                try {
                    // Unlike the fresh branch, this reset of the two Dehu tables runs on every
                    // start, not only on a version change, and is followed by a reload from the
                    // asset below.
                    _helper.executeWithArgs("DROP TABLE DEHU_CALC_FACTORS");
                } catch (Exception sfe) {
                    sfe.printStackTrace();
                }

                try {
                    _helper.executeWithArgs("DROP TABLE DEHU_CALC_FACTOR_DETAILS");
                } catch (Exception sfe) {
                    sfe.printStackTrace();
                }

                //recreate these tables again in db
                try {
                    if (_helper == null) {
                        _helper = getDbHelper();
                    }
                    _helper.executeWithArgs("CREATE TABLE DEHU_CALC_FACTORS(DEHU_FACTOR VARCHAR(50),DEHU_FACTOR_NM VARCHAR(500),DEHU_FACTOR_DESC VARCHAR(2000),ACTIVE BOOLEAN,PRIMARY KEY(DEHU_FACTOR ASC))");
                } catch (Throwable t) {
                }

                try {
                    if (_helper == null) {
                        _helper = getDbHelper();
                    }
                    _helper.executeWithArgs("CREATE TABLE DEHU_CALC_FACTOR_DETAILS(DEHU_FACTOR VARCHAR(50),FACTOR_ITEM_ID INT,FACTOR_ITEM_NM VARCHAR(500),FACTOR_ITEM_DESC VARCHAR(2000),FACTOR_ITEM_VALUE DECIMAL,ACTIVE BOOLEAN,PRIMARY KEY(DEHU_FACTOR ASC,FACTOR_ITEM_ID ASC))");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Throwable t) {
            }
            // override the previous Dehu factors
            deleteDehuFactors(_helper);
            insertDehuFactors(_helper);
            // Creators without IF NOT EXISTS fail quietly when their table exists, so only tables
            // missing from this database are made here.
            createWorkflpwTabTable();
            createSlaRulesTable();
            createTableProjectWfItems();
            createPWDSLossCodeTable();
            createOwnerStateTable();
            createAreaTypesTable();
            createAreaDetailsTable();
            // AreaDetail is emptied and reloaded from its asset on every start.
            insertRowsToAreaDetails();
            createProjectQueriesTable();
            createTableMoistureMeters();
            createMoistureContentTable();
            createTripInfoTable();
            // Rebuilt from the asset on every start; on a fresh database this call comes after
            // createTables, so tables made there are available to the view.
            createView();

            // Ensures the source table of the TEMPCATEGORYITEM copy exists before the
            // version-specific refill below reads it.
            createLineItemCategoryItemTable();
            insertClassValues();
            // Its CREATE already lists LocationLogoUrl; the column check below adds that column to
            // tables made without it.
            createPrimaryAccountTeamTable();
            // Both temp category tables are made before the version-specific refill below, which
            // writes into them.
            createTempCategoryTable();
            createTempCategoryItemTable();

            // This is the second check against the same stored version; see the first check near
            // the top of this branch. writeVersionInfo stays last in this block, so the new
            // version is only recorded after the reloads before it have run.
            if (isVersionUpdated(String.valueOf(1000), getPreviousVersion())) {
                // Empties TEMPCATEGORYITEM first and then TEMPCATEGORY; if the first DELETE
                // throws, the second is skipped and the refill below works on whatever is left.
                deleteItems(_helper);
                insertLineItemCategoryValues();
                insertLineItemCategoryItemValues();
                // override the previous Dehu factors
                deleteDehuFactors(_helper);
                insertDehuFactors(_helper);
                writeVersionInfo(String.valueOf(1000));
            }

            // Refreshes the line item search data from the current temp category tables; it runs
            // on every start, not only after a version change.
            loadLineItemCategoryRecords();

            try {
                // Every block from here follows one pattern: probe the column with isColumnExists
                // and add it with alterTable only when it is absent, so the checks can run on
                // every start. A failure, such as a table that does not exist in this database, is
                // printed and the next block still runs.
                if (!GenericDAO.isColumnExists("SERVICEDATA", "LOSS_GUID")) {
                    // The three-argument form passes the SQL type for the new column; the
                    // two-argument calls further down pass no type.
                    GenericDAO.alterTable("SERVICEDATA", "LOSS_GUID", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                // PRIMARY_ACCOUNT_TEAMS tables made by createPrimaryAccountTeamTable above already
                // have this column, so only tables made without it change here.
                if (!GenericDAO.isColumnExists("PRIMARY_ACCOUNT_TEAMS",
                        "LocationLogoUrl")) {
                    GenericDAO.alterTable("PRIMARY_ACCOUNT_TEAMS",
                            "LocationLogoUrl", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                // createTableLossLinkedJobs does not list LinkedJobNumber, so even a newly created
                // LossLinkedJobs gets this column only through this check.
                if (!GenericDAO.isColumnExists("LossLinkedJobs", "LinkedJobNumber")) {
                    GenericDAO.alterTable("LossLinkedJobs", "LinkedJobNumber",
                            "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                // WORKAUTHORIZATION_SAVETEMPLATE_STORE gets eight columns through separate checks
                // below, so a table missing only some of them receives exactly those.
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "CREATION_DT")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "CREATION_DT", "DATE");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                // createTableMoistureMeters already declares LOW_RANGE and HIGH_RANGE, so these
                // checks only change tables made before those columns were in the statement.
                if (!GenericDAO.isColumnExists("MOISTURE_METERS", "LOW_RANGE")) {
                    GenericDAO.alterTable("MOISTURE_METERS", "LOW_RANGE", "DOUBLE");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                // ItemId, ItemType and TripId are all listed by createProjectComplianceTables for
                // a newly made ComplianceNotes, with the trip column spelled TRIPID there; SQLite
                // treats column names without regard to case.
                if (!GenericDAO.isColumnExists("ComplianceNotes", "ItemId")) {
                    GenericDAO.alterTable("ComplianceNotes", "ItemId", "VARCHAR (50)");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (!GenericDAO.isColumnExists("ComplianceNotes", "ItemType")) {
                    GenericDAO.alterTable("ComplianceNotes", "ItemType", "VARCHAR (50)");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (!GenericDAO.isColumnExists("ComplianceNotes", "TripId")) {
                    GenericDAO.alterTable("ComplianceNotes", "TripId", "VARCHAR (50)");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                // ProgramCompliance as created by createProjectComplianceTables already has
                // DEVICETYPE and ProgramName, which are part of its primary key or schema, so
                // these checks add them only to tables made without them.
                if (!GenericDAO.isColumnExists("ProgramCompliance", "DEVICETYPE")) {
                    GenericDAO.alterTable("ProgramCompliance", "DEVICETYPE", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ProgramCompliance", "ProgramName")) {
                    GenericDAO.alterTable("ProgramCompliance", "ProgramName", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (!GenericDAO.isColumnExists("MOISTURE_METERS", "HIGH_RANGE")) {
                    GenericDAO.alterTable("MOISTURE_METERS", "HIGH_RANGE", "DOUBLE");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "CREATION_USER_ID", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "UPDATE_DT")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "UPDATE_DT", "DATE");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "TIMESTAMP")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "TIMESTAMP", "DATE");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "TAG")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "TAG", "INTEGER");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "TEMPLATE_CLASSIC_DESC")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "TEMPLATE_CLASSIC_DESC", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "DIRTY")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "DIRTY", "INTEGER");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                // DehuRecommendationRange itself is created further down this block without
                // Insurance_Nm; on a database where it is first created there, this check comes
                // too early and the column is added on the next start.
                if (!GenericDAO.isColumnExists("DehuRecommendationRange", "Insurance_Nm")) {
                    GenericDAO.alterTable("DehuRecommendationRange", "Insurance_Nm");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                // LOSSPIC is checked in several groups, some with the lowercase name losspic;
                // SQLite resolves table names without regard to case, so they all refer to the
                // same table.
                if (!GenericDAO.isColumnExists("LOSSPIC", "NOTE")) {
                    GenericDAO.alterTable("LOSSPIC", "NOTE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_LEVEL", "FP_AVAILABLE")) {
                    GenericDAO.alterTable("DRY_LEVEL", "FP_AVAILABLE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "IS_CHANGED")) {
                    GenericDAO.alterTable("LOSS", "IS_CHANGED");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "APPOINTMENT_DT")) {
                    GenericDAO.alterTable("LOSS", "APPOINTMENT_DT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "INSURANCE_NM")) {
                    GenericDAO.alterTable("LOSS", "INSURANCE_NM");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "CLAIMTYPE")) {
                    GenericDAO.alterTable("LOSS", "CLAIMTYPE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "ASSIGNMENTTYPE")) {
                    GenericDAO.alterTable("LOSS", "ASSIGNMENTTYPE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSSPIC", "ISSKETCHPAD")) {
                    GenericDAO.alterTable("LOSSPIC", "ISSKETCHPAD");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSSPIC", "ACTIVE")) {
                    GenericDAO.alterTable("LOSSPIC", "ACTIVE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DEHUS", "BARCODE")) {
                    GenericDAO.alterTable("DEHUS", "BARCODE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DEHUS", "LABEL")) {
                    GenericDAO.alterTable("DEHUS", "LABEL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DEHUS", "QSManufacturerId")) {
                    // SQLite accepts the length in CHAR (2) and CHAR (10) but does not enforce it;
                    // the declared type only gives the column TEXT affinity.
                    GenericDAO.alterTable("DEHUS", "QSManufacturerId", "CHAR (2)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DEHUS", "QSModelNumber")) {
                    GenericDAO.alterTable("DEHUS", "QSModelNumber", "CHAR (10)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "SETTING")) {
                    GenericDAO.alterTable("LOSS", "SETTING");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSSPIC", "IMG_LAT")) {
                    GenericDAO.alterTable("LOSSPIC", "IMG_LAT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSSPIC", "IMG_LON")) {
                    GenericDAO.alterTable("LOSSPIC", "IMG_LON");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_AREA", "AREA_AFFECTED_LN_FEET")) {
                    // AREA_AFFECTED_LN_FEET gets an INTEGER column while the _TX variant below is
                    // added with the two-argument form.
                    GenericDAO.alterTable("DRY_AREA", "AREA_AFFECTED_LN_FEET", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_AREA", "AREA_AFFECTED_LN_FEET_TX")) {
                    GenericDAO.alterTable("DRY_AREA", "AREA_AFFECTED_LN_FEET_TX");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_AREA", "AFF_LN_FT_PERCENT_DC")) {
                    GenericDAO.alterTable("DRY_AREA", "AFF_LN_FT_PERCENT_DC");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_AREA", "AFF_SQ_FT_PERCENT_DC")) {
                    GenericDAO.alterTable("DRY_AREA", "AFF_SQ_FT_PERCENT_DC");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // add columns if not exist
            String[] strngs = {"WALL_AFF_SQFT_DC", "WALL_AFF_SQFT_PER", "FLOOR_AFF_SQFT_DC", "FLOOR_AFF_SQFT_PER",
                    "CEIL_AFF_SQFT_DC", "CEIL_AFF_SQFT_PER", "TOT_AFF_SQFT_DC", "TOT_AFF_SQFT_PER", "SIG_ABSORB",
                    "FLOOR_WET_ONLY", "WALL_SQFT", "FLOOR_SQFT", "CEIL_SQFT", "TOT_SQFT", "LOWER_WALL_SQFT",
                    "LOWER_WALL_AFF_SQFT_DC", "LOWER_WALL_AFF_SQFT_PER", "AREA_AFF_CBFT_DC", "AREA_AFF_CBFT_PER",
                    "REC_CLASS", "REC_AIR_MIN", "REC_AIR_MAX", "DTL_DEHHU_CALC", "BOD_INDEX", "BC_INDEX", "HVAC_INDEX",
                    "WC_INDEX", "TBE_INDEX", "BOD_FACTOR", "BC_FACTOR", "HVAC_FACTOR", "WEATHER_FACTOR", "CLASS_FACTOR",
                    "IS_MAPPED", "MAPPED_GUID"};
            // values[i] is the SQL type for strngs[i]; both arrays hold 35 entries and must keep
            // the same order and length, for example strngs[22] "DTL_DEHHU_CALC" pairs with
            // values[22] "BOOLEAN" and strngs[34] "MAPPED_GUID" with values[34] "TEXT".
            String[] values = {"INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                    "INTEGER", "INTEGER", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE",
                    "DOUBLE", "DOUBLE", "INTEGER", "INTEGER", "INTEGER", "BOOLEAN", "INTEGER", "INTEGER", "INTEGER",
                    "INTEGER", "INTEGER", "REAL", "REAL", "REAL", "REAL", "REAL", "INTEGER", "TEXT"};

            // A shorter values array would throw ArrayIndexOutOfBoundsException in the loop below,
            // outside any try, and end doInBackground.
            int len = strngs.length;
            int index = 0;
            ArrayList<HashMap<String, String>> mapsColls = new ArrayList<HashMap<String, String>>();
            // Builds one single-entry map per column, so mapsColls.get(i) maps strngs[i] to its
            // type; index and i start at 0 and rise together, so they are equal on every pass.
            for (int i = 0; i < len; i++) {
                String temp = strngs[i];
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(temp, values[index]);
                mapsColls.add(map);
                index++;
            }

            // Adds each of the 35 DRY_AREA columns only if it is missing, each failure printed on
            // its own.
            alterTableColumns("DRY_AREA", strngs, mapsColls);

            try {
                // SQLite compares column names without regard to case, so the ISDEFAULT check
                // further down names the same column as this IsDefault check.
                if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", "IsDefault")) {
                    GenericDAO.alterTable("DYNAMIC_FORMS", "IsDefault");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", "LABEL")) {
                    GenericDAO.alterTable("DYNAMIC_FORMS", "LABEL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", "ISMULTIPLE")) {
                    GenericDAO.alterTable("DYNAMIC_FORMS", "ISMULTIPLE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // PAD_DATES gets more columns later in this block, including DIRTY and several
                // timestamp and position columns.
                if (!GenericDAO.isColumnExists("PAD_DATES", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("PAD_DATES", "UPDATE_USER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_DATES", "UPDATE_DT")) {
                    GenericDAO.alterTable("PAD_DATES", "UPDATE_DT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_INFORMATION", "VISIBILITY_CD")) {
                    GenericDAO.alterTable("PAD_INFORMATION", "VISIBILITY_CD");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_INFORMATION", "SENDTOXACT")) {
                    GenericDAO.alterTable("PAD_INFORMATION", "SENDTOXACT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // STATUS_RULE_SETTING is created near the end of this block without QueryText or
                // INSURANCE_NM; where it is first made there, these two columns are added on the
                // next start.
                if (!GenericDAO.isColumnExists("STATUS_RULE_SETTING", "QueryText")) {
                    GenericDAO.alterTable("STATUS_RULE_SETTING", "QueryText");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("STATUS_RULE_SETTING", "INSURANCE_NM")) {
                    GenericDAO.alterTable("STATUS_RULE_SETTING", "INSURANCE_NM");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", "ISDEFAULT")) {
                    GenericDAO.alterTable("DYNAMIC_FORMS", "ISDEFAULT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_LOG", "ISREMOVE")) {
                    GenericDAO.alterTable("DRY_LOG", "ISREMOVE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FloorObjectProperties", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("FloorObjectProperties", "CREATION_USER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FloorObjectProperties", "CREATION_DT")) {
                    GenericDAO.alterTable("FloorObjectProperties", "CREATION_DT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FloorObjectProperties", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("FloorObjectProperties", "UPDATE_USER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FloorObjectProperties", "UPDATE_DT")) {
                    GenericDAO.alterTable("FloorObjectProperties", "UPDATE_DT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // WO_STORE_ID_TX, KEYTYPE and DIRTY on WORKAUTHORIZATION_TEMPLATE_DETAILS must
                // exist before recreateWoTemplateDetails runs near the end of this block, because
                // its copy names all fourteen columns explicitly.
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_TEMPLATE_DETAILS", "WO_STORE_ID_TX")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_TEMPLATE_DETAILS", "WO_STORE_ID_TX");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WATemplateCheckBoxDetail", "WO_STORE_ID_TX")) {
                    GenericDAO.alterTable("WATemplateCheckBoxDetail", "WO_STORE_ID_TX");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // DIRTY columns are added as INTEGER through the typed form wherever a table needs
                // one; the two-argument form is used for the other WATemplateCheckBoxDetail
                // columns.
                if (!GenericDAO.isColumnExists("WATemplateCheckBoxDetail", "DIRTY")) {
                    GenericDAO.alterTable("WATemplateCheckBoxDetail", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WATemplateCheckBoxDetail", "LOSS_GUID")) {
                    GenericDAO.alterTable("WATemplateCheckBoxDetail", "LOSS_GUID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORK_AUTH_SIG", "WOSIG_STORE_ID_TX")) {
                    GenericDAO.alterTable("WORK_AUTH_SIG", "WOSIG_STORE_ID_TX");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORK_AUTH_SIG", "DIRTY")) {
                    GenericDAO.alterTable("WORK_AUTH_SIG", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SKETCHNAME", "SIGNATORY")) {
                    GenericDAO.alterTable("SKETCHNAME", "SIGNATORY");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("ModuleSubscription", "CREATION_USER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription", "CREATION_DT")) {
                    GenericDAO.alterTable("ModuleSubscription", "CREATION_DT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription_Detail", "CREATION_DT")) {
                    GenericDAO.alterTable("ModuleSubscription_Detail", "CREATION_DT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription_Detail", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("ModuleSubscription_Detail", "CREATION_USER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription_Detail", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("ModuleSubscription_Detail", "UPDATE_USER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription_Detail", "UPDATE_DT")) {
                    GenericDAO.alterTable("ModuleSubscription_Detail", "UPDATE_DT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_TEMPLATE_DETAILS", "KEYTYPE")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_TEMPLATE_DETAILS", "KEYTYPE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_TEMPLATE_DETAILS", "DIRTY")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_TEMPLATE_DETAILS", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORK_AUTH_TYPE", "WA_TEMPLATE_SCRIPT")) {
                    GenericDAO.alterTable("WORK_AUTH_TYPE", "WA_TEMPLATE_SCRIPT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSSPIC", "ISDATESAVED")) {
                    GenericDAO.alterTable("LOSSPIC", "ISDATESAVED");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_OUTSIDE_LOG_DETAIL", "LOG_DET_TS")) {
                    // LOG_DET_TS is added to both the outside log detail and the log detail
                    // tables, each by its own check.
                    GenericDAO.alterTable("DRY_OUTSIDE_LOG_DETAIL", "LOG_DET_TS");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_LOG_DETAIL", "LOG_DET_TS")) {
                    GenericDAO.alterTable("DRY_LOG_DETAIL", "LOG_DET_TS");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_LOG", "UPDATE_DT")) {
                    GenericDAO.alterTable("DRY_LOG", "UPDATE_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_LOG", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("DRY_LOG", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MoistureReading", "TimeStamp")) {
                    GenericDAO.alterTable("MoistureReading", "TimeStamp");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS_CUSTOM_ADJUSTMENT", "LOSS_GUID")) {
                    GenericDAO.alterTable("LOSS_CUSTOM_ADJUSTMENT", "LOSS_GUID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SKETCHNAME", "IMG_LAT")) {
                    GenericDAO.alterTable("SKETCHNAME", "IMG_LAT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SKETCHNAME", "IMG_LON")) {
                    GenericDAO.alterTable("SKETCHNAME", "IMG_LON");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SKETCHNAME", "DIRTY")) {
                    GenericDAO.alterTable("SKETCHNAME", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SKETCHDETAILS", "DIRTY")) {
                    GenericDAO.alterTable("SKETCHDETAILS", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SKETCHDETAILS", "LOSS_GUID")) {
                    GenericDAO.alterTable("SKETCHDETAILS", "LOSS_GUID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DOCUMENTS", "INSURANCE_COMP")) {
                    GenericDAO.alterTable("DOCUMENTS", "INSURANCE_COMP");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DOCUMENTS", "ISREQUIRED")) {
                    GenericDAO.alterTable("DOCUMENTS", "ISREQUIRED");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("INSURANCE_COMP_HDR", "VENDOR_CODE")) {
                    GenericDAO.alterTable("INSURANCE_COMP_HDR", "VENDOR_CODE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORKSHEET_MASTER", "VENDOR_CODE")) {
                    GenericDAO.alterTable("WORKSHEET_MASTER", "VENDOR_CODE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DOCUMENTS", "FRANID")) {
                    GenericDAO.alterTable("DOCUMENTS", "FRANID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DOCUMENTS", "ACTIVE")) {
                    GenericDAO.alterTable("DOCUMENTS", "ACTIVE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DOCUMENTS", "PRI_ACCT_CD")) {
                    GenericDAO.alterTable("DOCUMENTS", "PRI_ACCT_CD");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // PRICELIST_ITEMS receives ORDER_ID_NB as INTEGER and DEF_VALUE as TEXT through
                // the next two checks.
                if (!GenericDAO.isColumnExists("PRICELIST_ITEMS", "ORDER_ID_NB")) {
                    GenericDAO.alterTable("PRICELIST_ITEMS", "ORDER_ID_NB", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICELIST_ITEMS", "DEF_VALUE")) {
                    GenericDAO.alterTable("PRICELIST_ITEMS", "DEF_VALUE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // createTables creates PRICING_REFERENCE_ITEMS first in a form without
                // GROUP_ID_TX, GROUP_NM and ORDER_ID_NB; these three checks give such a table the
                // missing columns.
                if (!GenericDAO.isColumnExists("PRICING_REFERENCE_ITEMS", "GROUP_ID_TX")) {
                    GenericDAO.alterTable("PRICING_REFERENCE_ITEMS", "GROUP_ID_TX", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_FRANCHISE_PRICELIST", "ACTIVE")) {
                    GenericDAO.alterTable("PRICING_FRANCHISE_PRICELIST", "ACTIVE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_REFERENCE_ITEMS", "GROUP_NM")) {
                    GenericDAO.alterTable("PRICING_REFERENCE_ITEMS", "GROUP_NM", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_REFERENCE_ITEMS", "ORDER_ID_NB")) {
                    GenericDAO.alterTable("PRICING_REFERENCE_ITEMS", "ORDER_ID_NB", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_SAVED_ITEMS", "ITEM_DESC")) {
                    GenericDAO.alterTable("PRICING_SAVED_ITEMS", "ITEM_DESC", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_ITEMS", "DEFAULT_VALUE")) {
                    GenericDAO.alterTable("PRICING_ITEMS", "DEFAULT_VALUE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_ITEMS", "DEFAULT_ITEM")) {
                    GenericDAO.alterTable("PRICING_ITEMS", "DEFAULT_ITEM", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_ITEMS", "TYPE_VALUE")) {
                    GenericDAO.alterTable("PRICING_ITEMS", "TYPE_VALUE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_ITEMS", "TYPE_UNIT")) {
                    GenericDAO.alterTable("PRICING_ITEMS", "TYPE_UNIT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICELIST_ZIPCODES", "ACTIVE")) {
                    GenericDAO.alterTable("PRICELIST_ZIPCODES", "ACTIVE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRL_ZIP_CODES", "ACTIVE")) {
                    GenericDAO.alterTable("PRL_ZIP_CODES", "ACTIVE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // PRICING_REFERENCE gets FRANID and PRI_ACCT_CD through the next two checks, each
                // as TEXT.
                if (!GenericDAO.isColumnExists("PRICING_REFERENCE", "FRANID")) {
                    GenericDAO.alterTable("PRICING_REFERENCE", "FRANID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_REFERENCE", "PRI_ACCT_CD")) {
                    GenericDAO.alterTable("PRICING_REFERENCE", "PRI_ACCT_CD", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("General_Status_Rule_Param_Values", "FRANID")) {
                    GenericDAO.alterTable("General_Status_Rule_Param_Values", "FRANID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // number of images of the loss
            try {
                if (!GenericDAO.isColumnExists("LOSS", "IMAGE_COUNT")) {
                    GenericDAO.alterTable("LOSS", "IMAGE_COUNT", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("INSURANCE_COMP_HDR", "ACTIVE")) {
                    GenericDAO.alterTable("INSURANCE_COMP_HDR", "ACTIVE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // losspic columns for authorship, media type, upload state and version follow;
                // SQLite matches this lowercase name to the LOSSPIC table.
                if (!GenericDAO.isColumnExists("losspic", "TAG")) {
                    GenericDAO.alterTable("losspic", "TAG", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("losspic", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("losspic", "CREATION_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("losspic", "CREATION_DT")) {
                    GenericDAO.alterTable("losspic", "CREATION_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("losspic", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("losspic", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("losspic", "UPDATE_DT")) {
                    GenericDAO.alterTable("losspic", "UPDATE_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("losspic", "MEDIA_TYPE")) {
                    GenericDAO.alterTable("losspic", "MEDIA_TYPE", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("losspic", "CLOUD_UPLOAD_STATUS")) {
                    // CLOUD_UPLOAD_STATUS must exist before updateCameraImage in the tail of
                    // doInBackground rewrites it from ISUPLOADED, which is why that call comes
                    // after this block.
                    GenericDAO.alterTable("losspic", "CLOUD_UPLOAD_STATUS", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("losspic", "CLOUD_UPLOAD_STATUS_TS")) {
                    GenericDAO.alterTable("losspic", "CLOUD_UPLOAD_STATUS_TS", "DATETIME");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("losspic", "VERSION")) {
                    // VERSION is likewise set by updateCameraImage for rows where it is NULL, so
                    // it has to be added here first.
                    GenericDAO.alterTable("losspic", "VERSION", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Both CREATE statements for LOSS_EXP_STAT already include MESSAGE; this check
                // only changes tables made without it.
                if (!GenericDAO.isColumnExists("LOSS_EXP_STAT", "MESSAGE")) {
                    GenericDAO.alterTable("LOSS_EXP_STAT", "MESSAGE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "PROPERTY_ASSOCIATE")) {
                    GenericDAO.alterTable("LOSS", "PROPERTY_ASSOCIATE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "VERSION_ID_NB")) {
                    GenericDAO.alterTable("LOSS", "VERSION_ID_NB", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // LOSS receives many columns in this block; each has its own check, so the order
                // of these checks does not matter.
                if (!GenericDAO.isColumnExists("LOSS", "STATUS")) {
                    GenericDAO.alterTable("LOSS", "STATUS", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_LEVEL", "DIRTY")) {
                    GenericDAO.alterTable("DRY_LEVEL", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_AREA", "DIRTY")) {
                    GenericDAO.alterTable("DRY_AREA", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECT", "DIRTY")) {
                    GenericDAO.alterTable("FLOOROBJECT", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FloorObjectProperties", "DIRTY")) {
                    GenericDAO.alterTable("FloorObjectProperties", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "DIRTY")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "WALL_AFF_SQFT_DC")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "WALL_AFF_SQFT_DC", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "WALL_AFF_SQFT_PER")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "WALL_AFF_SQFT_PER", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // DRY_CHAMBER_AREA gets DIRTY and three authorship columns through the next four
                // checks.
                if (!GenericDAO.isColumnExists("DRY_CHAMBER_AREA", "DIRTY")) {
                    GenericDAO.alterTable("DRY_CHAMBER_AREA", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER_AREA", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("DRY_CHAMBER_AREA", "CREATION_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER_AREA", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("DRY_CHAMBER_AREA", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER_AREA", "UPDATE_DT")) {
                    GenericDAO.alterTable("DRY_CHAMBER_AREA", "UPDATE_DT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // LINE_ITEM gets DIRTY here and ATT_QTY and ITEM_UNIT in later checks.
                if (!GenericDAO.isColumnExists("LINE_ITEM", "DIRTY")) {
                    GenericDAO.alterTable("LINE_ITEM", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LINE_ITEM", "ATT_QTY")) {
                    GenericDAO.alterTable("LINE_ITEM", "ATT_QTY", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_LOG_DETAIL", "DIRTY")) {
                    GenericDAO.alterTable("DRY_LOG_DETAIL", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_OUTSIDE_LOG_DETAIL", "DIRTY")) {
                    GenericDAO.alterTable("DRY_OUTSIDE_LOG_DETAIL", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // MOISTUREREADING gains VAP_PRESS, DIRTY and Height_Tx here and TRIPID,
                // STANDARD_EMC, METER_ID and HEIGHT in a later group; Height_Tx and HEIGHT are
                // different columns.
                if (!GenericDAO.isColumnExists("MOISTUREREADING", "VAP_PRESS")) {
                    GenericDAO.alterTable("MOISTUREREADING", "VAP_PRESS", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MOISTUREREADING", "DIRTY")) {
                    GenericDAO.alterTable("MOISTUREREADING", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MOISTUREREADING", "Height_Tx")) {
                    GenericDAO.alterTable("MOISTUREREADING", "Height_Tx", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // MoistureMappingPoints gets DIRTY plus four authorship columns, the date ones
                // typed TEXT.
                if (!GenericDAO.isColumnExists("MoistureMappingPoints", "DIRTY")) {
                    GenericDAO.alterTable("MoistureMappingPoints", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MoistureMappingPoints", "CREATION_DT")) {
                    GenericDAO.alterTable("MoistureMappingPoints", "CREATION_DT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MoistureMappingPoints", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("MoistureMappingPoints", "CREATION_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MoistureMappingPoints", "UPDATE_DT")) {
                    GenericDAO.alterTable("MoistureMappingPoints", "UPDATE_DT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MoistureMappingPoints", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("MoistureMappingPoints", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "DIRTY")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "DTL_DEHHU_CALC")) {
                    // DRY_CHAMBER gets the same calculation index and factor columns as DRY_AREA's
                    // array above, but added one by one with their types written out.
                    GenericDAO.alterTable("DRY_CHAMBER", "DTL_DEHHU_CALC", "BOOLEAN");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "BOD_INDEX")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "BOD_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "BC_INDEX")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "BC_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "HVAC_INDEX")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "HVAC_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "WC_INDEX")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "WC_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "TBE_INDEX")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "TBE_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "BOD_FACTOR")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "BOD_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "BC_FACTOR")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "BC_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "CLASS_FACTOR")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "CLASS_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "HVAC_FACTOR")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "HVAC_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "WEATHER_FACTOR")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "WEATHER_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "PINTS_DTL")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "PINTS_DTL", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "UPDATE_DT")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "UPDATE_DT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("DRY_CHAMBER", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // DYNAMIC_FIELDRECORD DIRTY is checked again later in this block; on that second
                // check the column already exists and nothing changes.
                if (!GenericDAO.isColumnExists("DYNAMIC_FIELDRECORD", "DIRTY")) {
                    GenericDAO.alterTable("DYNAMIC_FIELDRECORD", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_DATES", "DIRTY")) {
                    GenericDAO.alterTable("PAD_DATES", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_INFORMATION", "DIRTY")) {
                    GenericDAO.alterTable("PAD_INFORMATION", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Dehu odometerreadings dirty column
            try {
                // Dehu_OdometerReadings is not created anywhere in this class; where it is absent
                // the check's failure is printed and skipped.
                if (!GenericDAO.isColumnExists("Dehu_OdometerReadings", "DIRTY")) {
                    GenericDAO.alterTable("Dehu_OdometerReadings", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "DIRTY")) {
                    GenericDAO.alterTable("LOSS", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LGR_HUMIDITY", "ISMASTER")) {
                    // NVARCHAR(50) gives TEXT affinity in SQLite; the length is not enforced.
                    GenericDAO.alterTable("LGR_HUMIDITY", "ISMASTER", "NVARCHAR(50)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LGR_HUMIDITY", "LGR_GUID_TX")) {
                    GenericDAO.alterTable("LGR_HUMIDITY", "LGR_GUID_TX", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LGR_HUMIDITY", "ISDESICCANT")) {
                    GenericDAO.alterTable("LGR_HUMIDITY", "ISDESICCANT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LGR_HUMIDITY", "DEF_AHAM_NB")) {
                    GenericDAO.alterTable("LGR_HUMIDITY", "DEF_AHAM_NB", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_SAVED_ITEMS", "DIRTY")) {
                    GenericDAO.alterTable("PRICING_SAVED_ITEMS", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PRICING_SAVED_ITEMS", "ATT_VALUE")) {
                    GenericDAO.alterTable("PRICING_SAVED_ITEMS", "ATT_VALUE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // LOSS contact name and job classification columns are all TEXT and each added by
                // its own check.
                if (!GenericDAO.isColumnExists("LOSS", "CONTACT_F_NM")) {
                    GenericDAO.alterTable("LOSS", "CONTACT_F_NM", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "CONTACT_M_NM")) {
                    GenericDAO.alterTable("LOSS", "CONTACT_M_NM", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "CONTACT_L_NM")) {
                    GenericDAO.alterTable("LOSS", "CONTACT_L_NM", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "THIRDPARTY_TYPE")) {
                    GenericDAO.alterTable("LOSS", "THIRDPARTY_TYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "JOB_TYPE")) {
                    GenericDAO.alterTable("LOSS", "JOB_TYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "SOURCE_OF_LOSS")) {
                    GenericDAO.alterTable("LOSS", "SOURCE_OF_LOSS", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "REFERRAL_SOURCE_TYPE")) {
                    GenericDAO.alterTable("LOSS", "REFERRAL_SOURCE_TYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "REFERRAL_SOURCE_DTL")) {
                    GenericDAO.alterTable("LOSS", "REFERRAL_SOURCE_DTL", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // LOSS_SOURCE and PROPERTY_ASSOCIATE both receive PRI_ACCT_CD; the
                // PROPERTY_ASSOCIATE CREATE statements already list it along with ACTIVE.
                if (!GenericDAO.isColumnExists("LOSS_SOURCE", "PRI_ACCT_CD")) {
                    GenericDAO.alterTable("LOSS_SOURCE", "PRI_ACCT_CD", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PROPERTY_ASSOCIATE", "ACTIVE")) {
                    GenericDAO.alterTable("PROPERTY_ASSOCIATE", "ACTIVE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PROPERTY_ASSOCIATE", "PRI_ACCT_CD")) {
                    GenericDAO.alterTable("PROPERTY_ASSOCIATE", "PRI_ACCT_CD", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("COMMENT", "COMMENTTEXT")) {
                    GenericDAO.alterTable("COMMENT", "COMMENTTEXT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("COMMENT", "ACTIVE")) {
                    GenericDAO.alterTable("COMMENT", "ACTIVE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // JOB_TYPE is added to both WF_STEP and WF_GROUP_ITEMS.
                if (!GenericDAO.isColumnExists("WF_STEP", "JOB_TYPE")) {
                    GenericDAO.alterTable("WF_STEP", "JOB_TYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WF_GROUP_ITEMS", "JOB_TYPE")) {
                    GenericDAO.alterTable("WF_GROUP_ITEMS", "JOB_TYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // ITEM_UNIT is added to WorkSheetItem, RULEITEMS and LINE_ITEM, each through its
                // own check.
                if (!GenericDAO.isColumnExists("WorkSheetItem", "ITEM_UNIT")) {
                    GenericDAO.alterTable("WorkSheetItem", "ITEM_UNIT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("RULEITEMS", "ITEM_UNIT")) {
                    GenericDAO.alterTable("RULEITEMS", "ITEM_UNIT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LINE_ITEM", "ITEM_UNIT")) {
                    GenericDAO.alterTable("LINE_ITEM", "ITEM_UNIT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("EQUIP_ITEMS", "ACTIVE")) {
                    GenericDAO.alterTable("EQUIP_ITEMS", "ACTIVE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // WORK_AUTH_TYPE gets five columns below; HAS_DYN_ROWS and VISIBLE_CTL_AFTER_SIGN
                // are BIT, which SQLite stores with NUMERIC affinity.
                if (!GenericDAO.isColumnExists("WORK_AUTH_TYPE", "HASREQCB")) {
                    GenericDAO.alterTable("WORK_AUTH_TYPE", "HASREQCB", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORK_AUTH_TYPE", "IS_WORKFLOW_ITEM")) {
                    GenericDAO.alterTable("WORK_AUTH_TYPE", "IS_WORKFLOW_ITEM", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORK_AUTH_TYPE", "WORKFLOW_ITEM_KEY")) {
                    GenericDAO.alterTable("WORK_AUTH_TYPE", "WORKFLOW_ITEM_KEY", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORK_AUTH_TYPE", "HAS_DYN_ROWS")) {
                    GenericDAO.alterTable("WORK_AUTH_TYPE", "HAS_DYN_ROWS", "BIT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORK_AUTH_TYPE", "VISIBLE_CTL_AFTER_SIGN")) {
                    GenericDAO.alterTable("WORK_AUTH_TYPE", "VISIBLE_CTL_AFTER_SIGN", "BIT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The ACTION_ITEM CREATE in createTables lacks DIRTY, which the check after these
                // ones adds; the CREATE near the end of this block already lists every ACTION_ITEM
                // column checked here.
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "ASSIGN_ID")) {
                    GenericDAO.alterTable("ACTION_ITEM", "ASSIGN_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "ASSIGN_NM")) {
                    GenericDAO.alterTable("ACTION_ITEM", "ASSIGN_NM", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "IS_DEVICE")) {
                    GenericDAO.alterTable("ACTION_ITEM", "IS_DEVICE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "IS_PRIVATE")) {
                    GenericDAO.alterTable("ACTION_ITEM", "IS_PRIVATE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "PROJECT_TYPE")) {
                    GenericDAO.alterTable("ACTION_ITEM", "PROJECT_TYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "PRI_ACCT_CD")) {
                    GenericDAO.alterTable("ACTION_ITEM", "PRI_ACCT_CD", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "DUE_DT")) {
                    GenericDAO.alterTable("ACTION_ITEM", "DUE_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "NOTE_REQUIRED")) {
                    GenericDAO.alterTable("ACTION_ITEM", "NOTE_REQUIRED", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM", "DIRTY")) {
                    GenericDAO.alterTable("ACTION_ITEM", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM_STATUS", "PROJECT_TYPE")) {
                    GenericDAO.alterTable("ACTION_ITEM_STATUS", "PROJECT_TYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM_STATUS", "PRI_ACCT_CD")) {
                    GenericDAO.alterTable("ACTION_ITEM_STATUS", "PRI_ACCT_CD", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ACTION_ITEM_STATUS", "DIRTY")) {
                    GenericDAO.alterTable("ACTION_ITEM_STATUS", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // LOSS gets MOLD_PRESENT, CREATION_DT and ISENCRYPTED here; ISENCRYPTED is also
                // added to CONTACT, PHONE and ADDRESS below.
                if (!GenericDAO.isColumnExists("LOSS", "MOLD_PRESENT")) {
                    GenericDAO.alterTable("LOSS", "MOLD_PRESENT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "CREATION_DT")) {
                    GenericDAO.alterTable("LOSS", "CREATION_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "ISENCRYPTED")) {
                    GenericDAO.alterTable("LOSS", "ISENCRYPTED", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("CONTACT", "ISENCRYPTED")) {
                    GenericDAO.alterTable("CONTACT", "ISENCRYPTED", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PHONE", "ISENCRYPTED")) {
                    GenericDAO.alterTable("PHONE", "ISENCRYPTED", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ADDRESS", "ISENCRYPTED")) {
                    GenericDAO.alterTable("ADDRESS", "ISENCRYPTED", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Address_County is added to both ADDRESS here and LOSS further down.
                if (!GenericDAO.isColumnExists("ADDRESS", "Address_County")) {
                    GenericDAO.alterTable("ADDRESS", "Address_County", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "UPDATE_TS")) {
                    GenericDAO.alterTable("LOSS", "UPDATE_TS", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "Address_City_Nm")) {
                    GenericDAO.alterTable("LOSS", "Address_City_Nm", "text");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // BOD Method of Calculation
            try {
                if (!GenericDAO.isColumnExists("LOSS", "DTL_DEHHU_CALC")) {
                    GenericDAO.alterTable("LOSS", "DTL_DEHHU_CALC", "BOOLEAN");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // These LOSS index and factor columns mirror the DTL_DEHHU_CALC group on DRY_AREA
                // and DRY_CHAMBER, with INTEGER indexes and REAL factors.
                if (!GenericDAO.isColumnExists("LOSS", "BOD_INDEX")) {
                    GenericDAO.alterTable("LOSS", "BOD_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "BC_INDEX")) {
                    GenericDAO.alterTable("LOSS", "BC_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "HVAC_INDEX")) {
                    GenericDAO.alterTable("LOSS", "HVAC_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "WC_INDEX")) {
                    GenericDAO.alterTable("LOSS", "WC_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "TBE_INDEX")) {
                    GenericDAO.alterTable("LOSS", "TBE_INDEX", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "BOD_FACTOR")) {
                    GenericDAO.alterTable("LOSS", "BOD_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "BC_FACTOR")) {
                    GenericDAO.alterTable("LOSS", "BC_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "HVAC_FACTOR")) {
                    GenericDAO.alterTable("LOSS", "HVAC_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "WEATHER_FACTOR")) {
                    GenericDAO.alterTable("LOSS", "WEATHER_FACTOR", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "AFFILIATION_CD")) {
                    GenericDAO.alterTable("LOSS", "AFFILIATION_CD", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "VDO_COUNT")) {
                    GenericDAO.alterTable("LOSS", "VDO_COUNT", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "Address_County")) {
                    GenericDAO.alterTable("LOSS", "Address_County", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "CAT_ID_NB")) {
                    GenericDAO.alterTable("LOSS", "CAT_ID_NB", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "CLS_ID_NB")) {
                    GenericDAO.alterTable("LOSS", "CLS_ID_NB", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("LOSS", "CREATION_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("LOSS", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "UPDATE_DT")) {
                    GenericDAO.alterTable("LOSS", "UPDATE_DT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Tenant name and email columns for LOSS are TEXT, each added separately.
                if (!GenericDAO.isColumnExists("LOSS", "TENANT_FULL_NAME")) {
                    GenericDAO.alterTable("LOSS", "TENANT_FULL_NAME", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "TENANT_FIRST_NAME")) {
                    GenericDAO.alterTable("LOSS", "TENANT_FIRST_NAME", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "TENANT_MIDDLE_NAME")) {
                    GenericDAO.alterTable("LOSS", "TENANT_MIDDLE_NAME", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "TENANT_LAST_NAME")) {
                    GenericDAO.alterTable("LOSS", "TENANT_LAST_NAME", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "TENANT_EMAIL")) {
                    GenericDAO.alterTable("LOSS", "TENANT_EMAIL", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("LOSS", "TypeOfLoss")) {
                    GenericDAO.alterTable("LOSS", "TypeOfLoss", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The same two EquipmentMaster checks appear again later in this block; whichever
                // runs second finds the column present and changes nothing.
                if (!GenericDAO.isColumnExists("EquipmentMaster", "ENTITY_PARENT_CODE")) {
                    GenericDAO.alterTable("EquipmentMaster", "ENTITY_PARENT_CODE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("EquipmentMaster", "ENTITY_CATEGORY_NAME")) {
                    GenericDAO.alterTable("EquipmentMaster", "ENTITY_CATEGORY_NAME", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // PAD_DATES gets IS_TP_TS, DT_LON, DT_LAT and TP_STATUS as TEXT and TP_UPDATE_TS
                // as DATE.
                if (!GenericDAO.isColumnExists("PAD_DATES", "IS_TP_TS")) {
                    GenericDAO.alterTable("PAD_DATES", "IS_TP_TS", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_DATES", "DT_LON")) {
                    GenericDAO.alterTable("PAD_DATES", "DT_LON", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_DATES", "DT_LAT")) {
                    GenericDAO.alterTable("PAD_DATES", "DT_LAT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_DATES", "TP_STATUS")) {
                    GenericDAO.alterTable("PAD_DATES", "TP_STATUS", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("PAD_DATES", "TP_UPDATE_TS")) {
                    GenericDAO.alterTable("PAD_DATES", "TP_UPDATE_TS", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // SUPERVISORINFO's ISENCRYPTED must exist before isLoggedIn runs at the end of
                // this block, because its update filters on that column; this check comes earlier
                // for that reason.
                if (!GenericDAO.isColumnExists("SUPERVISORINFO", "ISENCRYPTED")) {
                    GenericDAO.alterTable("SUPERVISORINFO", "ISENCRYPTED", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SUPERVISORINFO", "MaxVideoLimit")) {
                    GenericDAO.alterTable("SUPERVISORINFO", "MaxVideoLimit", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // IS_SSO_USER and IS_MFA_USER are INTEGER flags; ACCESS_TOKEN and DOMAIN_HINT are
                // TEXT.
                if (!GenericDAO.isColumnExists("SUPERVISORINFO", "IS_SSO_USER")) {
                    GenericDAO.alterTable("SUPERVISORINFO", "IS_SSO_USER", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SUPERVISORINFO", "ACCESS_TOKEN")) {
                    GenericDAO.alterTable("SUPERVISORINFO", "ACCESS_TOKEN", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SUPERVISORINFO", "DOMAIN_HINT")) {
                    GenericDAO.alterTable("SUPERVISORINFO", "DOMAIN_HINT", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("SUPERVISORINFO", "IS_MFA_USER")) {
                    GenericDAO.alterTable("SUPERVISORINFO", "IS_MFA_USER", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // createTempCategoryItemTable already lists these four TEMPCATEGORYITEM columns,
                // so only tables made without them change here.
                if (!GenericDAO.isColumnExists("TEMPCATEGORYITEM", "ATT_GRP_ID_NB")) {
                    GenericDAO.alterTable("TEMPCATEGORYITEM", "ATT_GRP_ID_NB", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TEMPCATEGORYITEM", "UPDATE_DT")) {
                    GenericDAO.alterTable("TEMPCATEGORYITEM", "UPDATE_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TEMPCATEGORYITEM", "ITEM_ACTIVITY")) {
                    GenericDAO.alterTable("TEMPCATEGORYITEM", "ITEM_ACTIVITY", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TEMPCATEGORYITEM", "ITEM_UNIT_PRICE")) {
                    GenericDAO.alterTable("TEMPCATEGORYITEM", "ITEM_UNIT_PRICE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // DYNAMIC_FIELDS is created further down with VISIBILITY, ATTRIBUTE_CD,
                // DATASOURCE_NAME and IS_READONLY already in its column list, so a table made
                // there needs none of these checks.
                if (!GenericDAO.isColumnExists("DYNAMIC_FIELDS", "VISIBILITY")) {
                    GenericDAO.alterTable("DYNAMIC_FIELDS", "VISIBILITY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FIELDS", "ATTRIBUTE_CD")) {
                    GenericDAO.alterTable("DYNAMIC_FIELDS", "ATTRIBUTE_CD", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FIELDS", "DATASOURCE_NAME")) {
                    GenericDAO.alterTable("DYNAMIC_FIELDS", "DATASOURCE_NAME", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FIELDS", "IS_READONLY")) {
                    GenericDAO.alterTable("DYNAMIC_FIELDS", "IS_READONLY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FIELDRECORD", "DIRTY")) {
                    GenericDAO.alterTable("DYNAMIC_FIELDRECORD", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FIELDRECORD", "VISIBLE")) {
                    GenericDAO.alterTable("DYNAMIC_FIELDRECORD", "VISIBLE", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // FLOOROBJECT and FLOOROBJECTWALLS get the same four authorship columns, dates
                // typed DATE and user ids TEXT.
                if (!GenericDAO.isColumnExists("FLOOROBJECT", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("FLOOROBJECT", "CREATION_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECT", "CREATION_DT")) {
                    GenericDAO.alterTable("FLOOROBJECT", "CREATION_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECT", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("FLOOROBJECT", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECT", "UPDATE_DT")) {
                    GenericDAO.alterTable("FLOOROBJECT", "UPDATE_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "CREATION_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "CREATION_DT")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "CREATION_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "UPDATE_DT")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "UPDATE_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The wall area columns for FLOOROBJECTWALLS are DOUBLE except
                // LOWER_WALL_AFF_SQFT_PER, which is INTEGER.
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "WALL_SQFT_DC")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "WALL_SQFT_DC", "DOUBLE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "LOWER_WALL_SQFT_DC")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "LOWER_WALL_SQFT_DC", "DOUBLE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "LOWER_WALL_AFF_SQFT_PER")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "LOWER_WALL_AFF_SQFT_PER", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("FLOOROBJECTWALLS", "LOWER_WALL_AFF_SQFT_DC")) {
                    GenericDAO.alterTable("FLOOROBJECTWALLS", "LOWER_WALL_AFF_SQFT_DC", "DOUBLE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //FOR Trip Table
            try {
                // TRIPTABLE is not created in this class; on a database without it these eight
                // checks fail one by one and are printed.
                if (!GenericDAO.isColumnExists("TRIPTABLE", "GUID_TX")) {
                    GenericDAO.alterTable("TRIPTABLE", "GUID_TX", "NVARCHAR(50)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TRIPTABLE", "TRIP_TYPE")) {
                    GenericDAO.alterTable("TRIPTABLE", "TRIP_TYPE", "NVARCHAR(50)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TRIPTABLE", "Active")) {
                    GenericDAO.alterTable("TRIPTABLE", "Active", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TRIPTABLE", "CREATION_DT")) {
                    GenericDAO.alterTable("TRIPTABLE", "CREATION_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TRIPTABLE", "UPDATE_DT")) {
                    GenericDAO.alterTable("TRIPTABLE", "UPDATE_DT", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TRIPTABLE", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("TRIPTABLE", "CREATION_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TRIPTABLE", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("TRIPTABLE", "UPDATE_USER_ID", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TRIPTABLE", "DIRTY")) {
                    GenericDAO.alterTable("TRIPTABLE", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Adding tripId to the daylog and outside log
            try {
                if (!GenericDAO.isColumnExists("DRY_LOG_DETAIL", "TRIPID")) {
                    GenericDAO.alterTable("DRY_LOG_DETAIL", "TRIPID", "NVARCHAR(50)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DRY_OUTSIDE_LOG_DETAIL", "TRIPID")) {
                    GenericDAO.alterTable("DRY_OUTSIDE_LOG_DETAIL", "TRIPID", "NVARCHAR(50)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // createTripInfoTable already declares MINDATE and MAXDATE; these checks change
                // only TRIPINFO tables made without them.
                if (!GenericDAO.isColumnExists("TRIPINFO", "MINDATE")) {
                    GenericDAO.alterTable("TRIPINFO", "MINDATE", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("TRIPINFO", "MAXDATE")) {
                    GenericDAO.alterTable("TRIPINFO", "MAXDATE", "DATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // new columns of the moisture reading table
            try {
                if (!GenericDAO.isColumnExists("MOISTUREREADING", "TRIPID")) {
                    GenericDAO.alterTable("MOISTUREREADING", "TRIPID", "NVARCHAR(50)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MOISTUREREADING", "STANDARD_EMC")) {
                    GenericDAO.alterTable("MOISTUREREADING", "STANDARD_EMC", "REAL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MOISTUREREADING", "METER_ID")) {
                    GenericDAO.alterTable("MOISTUREREADING", "METER_ID", "nvarchar(100)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("MOISTUREREADING", "HEIGHT")) {
                    GenericDAO.alterTable("MOISTUREREADING", "HEIGHT", "nvarchar(100)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // ALERTTYPE is added to REQUIRED_FORMS and DYNAMIC_FORMS; createRequiredFormsTable
                // already includes it for new tables.
                if (!GenericDAO.isColumnExists("REQUIRED_FORMS", "ALERTTYPE")) {
                    GenericDAO.alterTable("REQUIRED_FORMS", "ALERTTYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", "ALERTTYPE")) {
                    GenericDAO.alterTable("DYNAMIC_FORMS", "ALERTTYPE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", "IS_WORKFLOW_ITEM")) {
                    GenericDAO.alterTable("DYNAMIC_FORMS", "IS_WORKFLOW_ITEM", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", "WORKFLOW_ITEM_KEY")) {
                    GenericDAO.alterTable("DYNAMIC_FORMS", "WORKFLOW_ITEM_KEY", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // NOTEMACRO, WORKTYPE_SIGNTYPE_RELATIONSHIP and ProjectQueries each get one column
                // here; createProjectQueriesTable already includes CANOVERRIDE.
                if (!GenericDAO.isColumnExists("NOTEMACRO", "ACTIVE")) {
                    GenericDAO.alterTable("NOTEMACRO", "ACTIVE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("WORKTYPE_SIGNTYPE_RELATIONSHIP", "READ_ONLY")) {
                    GenericDAO.alterTable("WORKTYPE_SIGNTYPE_RELATIONSHIP", "READ_ONLY", "BIT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ProjectQueries", "CANOVERRIDE")) {
                    GenericDAO.alterTable("ProjectQueries", "CANOVERRIDE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("EquipmentMaster", "ENTITY_PARENT_CODE")) {
                    GenericDAO.alterTable("EquipmentMaster", "ENTITY_PARENT_CODE", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("EquipmentMaster", "ENTITY_CATEGORY_NAME")) {
                    GenericDAO.alterTable("EquipmentMaster", "ENTITY_CATEGORY_NAME", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The QS columns added here are the same five that the EquipmentMaster CREATE near
                // the end of this block and recreateEquipmentMaster declare.
                if (!GenericDAO.isColumnExists("EquipmentMaster", "QSCode")) {
                    GenericDAO.alterTable("EquipmentMaster", "QSCode", "TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("EquipmentMaster", "QSManufacturerId")) {
                    GenericDAO.alterTable("EquipmentMaster", "QSManufacturerId", "CHAR (2)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("EquipmentMaster", "QSModelNumber")) {
                    GenericDAO.alterTable("EquipmentMaster", "QSModelNumber", "CHAR (10)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("EquipmentMaster", "QSIdentifier")) {
                    GenericDAO.alterTable("EquipmentMaster", "QSIdentifier", "CHAR (10)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("EquipmentMaster", "QSFlag")) {
                    GenericDAO.alterTable("EquipmentMaster", "QSFlag", "BOOL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // insertClassValues rebuilds CLASSES with CLS_SUB_NAME on every start, so this
                // check changes something only if that rebuild could not run.
                if (!GenericDAO.isColumnExists("CLASSES", "CLS_SUB_NAME")) {
                    GenericDAO.alterTable("CLASSES", "CLS_SUB_NAME", "text");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("CATEGORY", "CAT_SUB_NAME")) {
                    GenericDAO.alterTable("CATEGORY", "CAT_SUB_NAME", "text");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ProjectPictureTags", "ProgramName")) {
                    GenericDAO.alterTable("ProjectPictureTags", "ProgramName", "text");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("CONTACT", "CONTACT_FIRST_NM")) {
                    // The three CONTACT name columns are added with the two-argument form.
                    GenericDAO.alterTable("CONTACT", "CONTACT_FIRST_NM");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("CONTACT", "CONTACT_MIDDLE_NM")) {
                    GenericDAO.alterTable("CONTACT", "CONTACT_MIDDLE_NM");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("CONTACT", "CONTACT_LAST_NM")) {
                    GenericDAO.alterTable("CONTACT", "CONTACT_LAST_NM");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // create the tables that may be missing; failures (e.g. table already exists) are ignored
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // From here to the end of the block most CREATE TABLE statements have no IF NOT
                // EXISTS; on later starts they fail on the existing tables, and the empty catch
                // makes that the normal outcome.
                _helper.executeWithArgs("CREATE TABLE KEYVALTAB(KEY TEXT,VAL TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE HelpLinks (SCREEN_NAME VARCHAR (60) PRIMARY KEY, URL_LINK VARCHAR (3500), VISIBLE BOOLEAN)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // The id is the primary key; LowerRange and UpperRange are INTEGER bounds for each
                // RangeType.
                _helper.executeWithArgs("CREATE TABLE DehuRecommendationRange(Id TEXT PRIMARY KEY,LowerRange INTEGER,UpperRange INTEGER,RangeType TEXT,Active TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // The last column, active, has no declared type, which SQLite accepts and stores
                // without affinity.
                _helper.executeWithArgs("CREATE TABLE MODULESUBSCRIPTION(id TEXT,guid_tx TEXT,parent_id TEXT,parent_type TEXT,ref_code TEXT,ref_type TEXT,required TEXT,required_after_dryout_confirm TEXT,active)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // GUID_TX is the primary key, so the same list entry cannot be inserted twice.
                _helper.executeWithArgs("CREATE TABLE TYPE_LIST(FRANID TEXT,PRI_ACCT_CD TEXT,PARENT_TYPE TEXT,TYPE_CD_TX TEXT,TYPE_DESC TEXT,GUID_TX TEXT PRIMARY KEY,REATION_USER_ID TEXT,CREATION_DT TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // SERIAL is the primary key, one row per serial.
                _helper.executeWithArgs("CREATE TABLE TRUCK_LIST(SERIAL TEXT PRIMARY KEY,NAME TEXT,LOCATION TEXT,CHK TEXT)");
            } catch (Throwable th) {
            }

            //create table for DynamicDateField
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_DATEFIELD(ID TEXT,PARENTID TEXT,MAXVALUE TEXT,MINVALUE TEXT,ALLOWFUTUREUPDATES TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_Fields
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // This column list already contains the four columns the DYNAMIC_FIELDS checks
                // above add, so a table created here is complete.
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_FIELDS(ID TEXT PRIMARY KEY,FORMID TEXT,CAPTION TEXT,FIELDTYPE TEXT,ISREQUIRED TEXT,VALIDATIONMESSAGE TEXT,DEFAULTVALUE TEXT,FIELDDESCRIPTION TEXT,ACTIVE TEXT,CREATION_DT TEXT,CREATION_USER_ID TEXT,VISIBILITY INTEGER,ATTRIBUTE_CD TEXT,DATASOURCE_NAME TEXT,IS_READONLY INTEGER)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_Forms
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // DYNAMIC_FORMS is created without IsDefault, LABEL, ISMULTIPLE, ALERTTYPE and the
                // workflow columns; those are added by the checks above on the next start.
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_FORMS(ID TEXT,FORMTYPE TEXT,FORMDESCRIPTION TEXT,MODULE TEXT,FORMNAME TEXT,FRANID TEXT,PRIACCTCD TEXT,ACTIVE TEXT,CREATION_DT Date,CREATION_USER_ID TEXT,ISEDITABLE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_ListField
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_LISTFIELD(ID TEXT,PARENTID TEXT,DISPLAYTEXT TEXT,DISPLAYVALUE TEXT,DISPLAYORDER TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_NumericField
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_NUMERICFIELD(ID TEXT,PARENTID TEXT,MAXVALUE TEXT,MINVALUE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_TextField
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_TEXTFIELD(ID TEXT,PARENTID TEXT,MAXLENGTH TEXT,TEXTTYPE TEXT,MULTILINE TEXT)");
            } catch (Throwable th) {
            }

            //create table for MT_EQUIPMENTS
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // MT_EQUIPMENTS has no primary key, so nothing stops duplicate rows from being
                // inserted later.
                _helper.executeWithArgs("CREATE TABLE MT_EQUIPMENTS(EQUIP_ID_NB TEXT,EQUIP_NM TEXT,EQUIP_TYPE TEXT,EQUIP_NB TEXT,GUID_TX TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,ACTIVE TEXT,TEMP1 TEXT,TEMP2 TEXT,CREATION_USER_ID TEXT,CREATION_DT TEXT,UPDATE_USER_ID TEXT,UPDATE_DT TEXT)");
            } catch (Throwable th) {
            }

            //create table for MT_OTHER_EQUIPMENTS
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE MT_OTHER_EQUIPMENT(EQUIP_ID_NB TEXT,EQUIP_NM TEXT,EQUIP_TYPE TEXT,EQUIP_TYPE_NM TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,LABEL TEXT,COLOR TEXT,GUID_TX TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Equip_ITEMS
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE EQUIP_ITEMS(EQUIP_ID TEXT,CAT_CD TEXT,ITEM_CD TEXT,ACCT_CD TEXT,ITEM_NOTE TEXT,VENDOR_CODE TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,GUID_TX TEXT)");
            } catch (Throwable th) {
            }

            //create table for EquipmentMaster
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // Reached with an effect only on a database without EquipmentMaster, since
                // recreateEquipmentMaster already rebuilt any existing one; a table made here is
                // keyed on BARCODE, and the next start's recreateEquipmentMaster rebuilds it keyed
                // on GUID_TX.
                _helper.executeWithArgs("CREATE TABLE EquipmentMaster(GUID_TX TEXT ,ENTITY_CATEGORY_CODE TEXT,PRI_ACCT_CD TEXT,FRANID TEXT,LGR_NM TEXT,BARCODE TEXT PRIMARY KEY,NOTE TEXT,ACTIVE TEXT,ENTITY_PARENT_CODE text,ENTITY_CATEGORY_NAME TEXT,QSCode TEXT,QSManufacturerId CHAR (2),QSModelNumber CHAR (10),QSIdentifier CHAR (10),QSFlag BOOL)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_Record
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_RECORD(ID TEXT,FORMID TEXT,PROJECTID TEXT,PARENTID TEXT,PARENTTYPE TEXT,ACTIVE TEXT,CREATION_DT DATE,CREATION_USER_ID TEXT)");
            } catch (Throwable th) {
            }
            // DYNAMIC_RECORD is created just above without DIRTY, so this check adds it in the
            // same run.
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_RECORD", "DIRTY")) {
                    GenericDAO.alterTable("DYNAMIC_RECORD", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //create table for Dynamic_FieldRecord
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // This CREATE already includes DIRTY and VISIBLE, matching the DYNAMIC_FIELDRECORD
                // checks earlier in the block.
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_FIELDRECORD(ID TEXT,RECORDID TEXT,FIELDID TEXT,FIELDVALUE TEXT,FIELDCAPTION TEXT,DIRTY INTEGER,VISIBLE INTEGER)");
            } catch (Throwable th) {
            }

            //create table status rule setting
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE STATUS_RULE_SETTING(RULE_ID TEXT,TEXT_CODE TEXT,TEXT_MESSAGE TEXT,TYPE TEXT,TYPECODE TEXT,FRANID TEXT,GUID_TX TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Annotations
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE Annotations(ProjectId TEXT,LevelId TEXT,AnnotationId TEXT PRIMARY KEY,AnnotationText TEXT,AnnotationPointX INTEGER,AnnotationPointY INTEGER,CREATION_USER_ID TEXT,CREATION_DT TEXT,UPDATE_USER_ID TEXT,UPDATE_DT TEXT)");
            } catch (Throwable th) {
            }

            //create tables for status rule table.
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE GENERAL_RULE_SETTING(GUID_TX TEXT,VALID_TYPE TEXT,ERRORMESSAGE TEXT,FRANID TEXT,INSURANCE_NM TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE GENERAL_STATUS_RULE_PARAMETERS(GUID_TX TEXT,PARENT_TYPE TEXT,PARENT_VALUE TEXT,PARAM_TYPE TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,GS_RULE_ID TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // The same statement is in createTables; whichever runs second fails on the
                // existing table.
                _helper.executeWithArgs("CREATE TABLE General_Status_Rule_Param_Values(RULE_ID TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,PARAM_ORD_NB INTEGER,RULE_MESSAGE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // RULE_LIST is created by this and the next identical statement; on any database
                // where one succeeds, the other fails and is ignored.
                _helper.executeWithArgs("CREATE TABLE RULE_LIST(RULE_ID TEXT,VALID_TYPE TEXT,ERRORMESSAGE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE RULE_LIST(RULE_ID TEXT,VALID_TYPE TEXT,ERRORMESSAGE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE TEMPTABLE(RULE_ID TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,PARAM_ORD_NB INTEGER)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE RULE_PARAMTERS(GUID_TX TEXT,GS_RULE_ID TEXT,PARAM_TYPE TEXT,PARAM_TYPE_DESC TEXT,PARAM_CODE TEXT,PARAM_CODE_DESC TEXT,UNIT TEXT,PARAM_ORD_NB INTEGER,DATATYPE TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE AT_CATEGORIES(GUID_TX TEXT PRIMARY KEY,PRI_ACCT_CD TEXT,FRANID TEXT,NAME TEXT,CODE TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE WATemplateTextBoxDetail(GUID_TX TEXT PRIMARY KEY,CONTROL_ID TEXT,TEMPLATE_ID TEXT,PARENT_ID TEXT,PARENT_TYPE TEXT,VALUE TEXT,CREATION_USER_ID TEXT,CREATION_DT TEXT,UPDATE_USER_ID TEXT,UPDATE_DT TEXT,ACTIVE TEXT,WO_STORE_ID_TX text)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE USERCONFIGURATIONS(USER_ID TEXT,TYPE TEXT,CONFIG_VALUE TEXT)");
            } catch (Throwable th) {
            }
            //equip rule parameter
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE EQUIPMENT_RULE_PARAMETERS(GUID_TX TEXT PRIMARY KEY,PARENT_TYPE TEXT,PARENT_VALUE TEXT,PARAM_TYPE TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,PRI_ACCT_CD TEXT)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // Of the two PRICING_REFERENCE_ITEMS statements in this block, the one that runs
                // first on a database without the table sets ORDER_ID_NB's declared type, here
                // text; the INTEGER version below then fails on the existing table.
                _helper.executeWithArgs("CREATE TABLE PRICING_REFERENCE_ITEMS(ID nvarchar(50) PRIMARY KEY, PARENT_ID nvarchar(50) , CAT_CD nvarchar(50) , ITEM_CD nvarchar(50) , CAT_DESC nvarchar(400) , ITEM_DESC nvarchar(400) , ACTIVE bit,GROUP_ID_TX text,GROUP_NM text,ORDER_ID_NB text)");
            } catch (Throwable th) {
            }

            //Create WAPredcessor
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE WAPredecessor(ID TEXT PRIMARY KEY,WAId TEXT,PredecessorWAId TEXT,Active text,Message TEXT,MessageType TEXT)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE PRICING_REFERENCE_ITEMS(ID nvarchar(50) PRIMARY KEY, PARENT_ID nvarchar(50) , CAT_CD nvarchar(50) , ITEM_CD nvarchar(50) , CAT_DESC nvarchar(400) , ITEM_DESC nvarchar(400) , ACTIVE bit,GROUP_ID_TX text,GROUP_NM text,ORDER_ID_NB INTEGER)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE PROPERTY_DETAIL (ID NVARCHAR(50) PRIMARY KEY,PARENTID NVARCHAR(50),NAME NVARCHAR(50),DATATYPE NVARCHAR(50),ACTIVE BIT)");
            } catch (Throwable t) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE PROPERTY_MASTER (ID NVARCHAR(50) PRIMARY KEY,CAPTION NVARCHAR(50),DESCRIPTION NVARCHAR(200),TYPE NVARCHAR(50),ACTIVE BIT,PRI_ACCT_CD NVARCHAR(50))");
            } catch (Throwable t) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE PROPERTY_RECORD (ID NVARCHAR(50) PRIMARY KEY,PROPERTYMASTERID NVARCHAR(50),PARENTID NVARCHAR(50),ACTIVE BIT)");
            } catch (Throwable t) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE PROPERTY_RECORD_VALUES (ID NVARCHAR(50) PRIMARY KEY,PROPERTYRECORDID NVARCHAR(50) , PROPERTYID NVARCHAR(50),PROPERTYVALUE NVARCHAR(400))");
            } catch (Throwable t) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs(" CREATE TABLE CAMERAIMAGE_TAG_MASTER(GUID_TX NVARCHAR(50) Primary Key,FRANID NVARCHAR(50),PRI_ACCT_CD NVARCHAR(50),TAG_CD_TX NVARCHAR(10),TAG_DISP_TX NVARCHAR(100),ACTIVE TEXT)");
            } catch (Throwable t) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs(" CREATE TABLE LOSS_EXP_STAT(LOSS_GUID_TX NVARCHAR(50) Primary Key, STATUS TEXT, MESSAGE TEXT)");
            } catch (Throwable th) {
            }

            //PROPERTY ASSOCIATE TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE PROPERTY_ASSOCIATE(GUID_TX TEXT Primary Key, CODE TEXT,NAME TEXT,ACTIVE text,PRI_ACCT_CD text)");
            } catch (Throwable th) {
            }

            //PATCH TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE PATCHDOWNLOADDATE(DOWNLOAD_DATE DATE)");
            } catch (Throwable th) {
            }

            // CREATE LOSS SOURCE TABLE:
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE LOSS_SOURCE(GUID_TX text primray key,SOURCE_CD_TX text,SOURCE_DS_TX text,ORDER_ID_NB integer,ACTIVE text,NOTE text,PRI_ACCT_CD TEXT)");
            } catch (Throwable t) {
            }

            // CREATE JOB_TYPE TABLE:
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE JOBTYPE(CODE text,NAME text,ACTIVE text,PRI_ACCT_CD TEXT)");
            } catch (Throwable t) {
            }

            // CREATE REFERRAL_SOURCE_TYPES TABLE:
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE REFERRAL_SOURCE_TYPES(CODE text,NAME text,ACTIVE text,PRI_ACCT_CD TEXT)");
            } catch (Throwable t) {
            }

            //create table WF_STEP_NEW
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE WF_STEP_NEW(WFStepId TEXT,StepName TEXT,DisplayName TEXT,IsActive TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,DESCRIPTION TEXT,JOB_TYPE TEXT)");
            } catch (Throwable t) {
            }

            // CREATE AFFILIATES TABLE:
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE AFFILIATES(AC_TYPE text,AC_ID text primary key,CODE text,NAME TEXT,FRANID text,PRI_ACCT_CD text,ACTIVE text)");
            } catch (Throwable t) {
            }

            //create table DownloadDateTrack
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // TYPE is the primary key, so the table holds one download date per type.
                _helper.executeWithArgs("CREATE TABLE DOWNLOADDATETRACK(TYPE NVARCHAR(50) PRIMARY KEY , DOWNLOAD_DATE DATE)");
            } catch (Throwable th) {
            }

            //ACTION ITEM TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // This ACTION_ITEM statement includes DIRTY, unlike the one in createTables, which
                // relies on the column check above instead.
                _helper.executeWithArgs("CREATE TABLE ACTION_ITEM(GUID_TX TEXT PRIMARY KEY,ACT_NM TEXT,ACT_DESC TEXT,ACTIVE TEXT,PROJECT_ID TEXT,CREATED_BY TEXT,CREATION_USER_ID TEXT,CREATION_DT DATE,ASSIGN_ID TEXT,ASSIGN_NM TEXT,IS_DEVICE TEXT,IS_PRIVATE TEXT,PROJECT_TYPE TEXT,PRI_ACCT_CD TEXT,DUE_DT DATE,NOTE_REQUIRED TEXT,DIRTY INTEGER)");
            } catch (Throwable th) {
            }

            //ACTION ITEM STATUS TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE ACTION_ITEM_STATUS(GUID_TX TEXT PRIMARY KEY,STATUS_CD TEXT,PARENT_ID TEXT,PROJECT_ID TEXT,ACTIVE TEXT,CREATION_USER_ID TEXT,CREATION_DT DATE,PROJECT_TYPE TEXT,PRI_ACCT_CD TEXT,DIRTY INTEGER)");
            } catch (Throwable th) {
            }

            //CLASS DESICANNT FACTOR TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE DESICANNTFACTOR(DESICANNT_FACTOR_ID_NB INTEGER,CLASS_ID_NB INTEGER,ACH_ID_NB INTEGER)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.executeWithArgs("CREATE TABLE DYNAMIC_FIELD_EXPRESSION_ARGS(ID VARCHAR(50) PRIMARY KEY,EXPRESSION_ID VARCHAR(50),ARG_CD VARCHAR(100),PROJECT_PROP_CD VARCHAR(100),DEF_VAL VARCHAR(100),ACTIVE VARCHAR(10))");
            } catch (Throwable t) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // The primary key on PROJECT_ID and PROP_CD keeps one value per property per
                // project; both key columns are NOT NULL.
                _helper.executeWithArgs("CREATE TABLE PROJECT_PROPERTY(PROJECT_ID varchar(50) NOT NULL,PROP_CD varchar(100) NOT NULL,PROP_NAME varchar (100) NULL,PROP_VALUE varchar (100) NULL,PRIMARY KEY(PROJECT_ID,PROP_CD))");
            } catch (Throwable th) {
            }

            // Runs after the WORKAUTHORIZATION_TEMPLATE_DETAILS column checks above, which is
            // required because its copy names all fourteen columns.
            recreateWoTemplateDetails();

            // These creators are also called by createTables on a fresh database; here each fails
            // on an existing table and is ignored, so they only matter on databases missing the
            // table.
            createTempCategoryTable();
            createTempCategoryItemTable();
            createSaveLossAdjustmentTable();
            createTableDataSources();
            createRequiredFormsTable();
            createClaimStatusRulesTable();
            createTableTripWfItems();
            createTableProjectPictureTags();
            createTablePictureGuidelineDefaults();

            createProjectComplianceTables();
            // Creates the server apps table if missing and inserts its fourteen fixed rows; on
            // later starts the unique keys make every insert fail quietly.
            createMicaServerAppsTable();

            createQsEquipmentTable();
            createQsEquipmentModelTable();
            createQSEquipmentTypeMappingTable();
            createAtEquipmentMasterTable();
            createQsEqpMappingKeysTable();
            // Runs after the SUPERVISORINFO column checks so that isLoggedIn's encryption update
            // can filter on ISENCRYPTED.
            result = isLoggedIn() ? "Success" : "Failure";
        }

        // The tail runs on both paths after the schema work; it refreshes the invalid file name
        // list and the line item search data, then finalizes configuration and late tables.
        populateInvalidFileNameCharEntries();
        loadLineItemCategoryRecords();
        // Comes after versionChanged has been settled by both version checks above.
        createAppInstallId();
        // Comes after the LOSSPIC column checks, because it writes CLOUD_UPLOAD_STATUS and
        // VERSION.
        updateCameraImage();
        // These five creators run on every start; the first run creates each table and later runs
        // fail on the existing ones and only print the trace.
        createExternalNoteTable();
        createEventFlowStateTable();
        createNoteCategoryTable();
        createExternalAlbumHierarchyTable();
        createExternalPhotoCollectionTable();
        return result;
    }



	private void createExternalPhotoCollectionTable() {
		StringBuilder creatSql = new StringBuilder();
		// No IF NOT EXISTS, so every start after the first ends in the printed failure below;
		// Latitude and Longitude are stored as nvarchar(10) text.
		creatSql.append(
				"CREATE TABLE ExternalPhotoCollection (ProjectId nvarchar(100), AlbumResourcePath TEXT, AlbumId nvarchar(100), PhotoId nvarchar(100), FileUrl TEXT, FileUrlExpirationTime DATE, ThumbnailUrl TEXT, ThumbnailUrlExpirationTime DATE, DisplayFileName TEXT, MediaType INTEGER, Latitude nvarchar(10), Longitude nvarchar(10), Description TEXT, Creator nvarchar(200), DateUploaded DATE, LocalPath TEXT)");
		try {
			DBHelper hp = getDbHelper();
			hp.executeWithArgs(creatSql.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	private void createExternalAlbumHierarchyTable() {
		StringBuilder creatSql = new StringBuilder();

		// Same create-or-fail pattern as createExternalPhotoCollectionTable; PhotoCount is the
		// only integer column.
		creatSql.append(
				"CREATE TABLE ExternalAlbumHierarchy (ProjectId nvarchar(100), ResourceId nvarchar(100), AlbumSource nvarchar(100), ResourcePath TEXT, DisplayTitle nvarchar(200), AlbumId nvarchar(100), PhotoCount INTEGER, Description TEXT, CreationDate DATE, Creator nvarchar(200))");
		try {
			DBHelper hp = getDbHelper();
			hp.executeWithArgs(creatSql.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}




	/**
	 * Recomputes CLOUD_UPLOAD_STATUS from ISUPLOADED on every start: ISUPLOADED '1' gives 4 and
	 * anything else gives 0, so the mapping replaces whatever status the rows held, then gives
	 * NULL VERSION values a 0.
	 */
	private void updateCameraImage() {
		// This local variable hides the static field; it holds the current shared helper from
		// getDbHelper.
		DBHelper _helper = getDbHelper();
		StringBuilder sql = new StringBuilder();
		// ifnull turns a NULL ISUPLOADED into '0', so for example a row with NULL gets status 0
		// and a row with '1' gets 4.
		sql.append("UPDATE LOSSPIC SET CLOUD_UPLOAD_STATUS = (CASE WHEN ifnull(ISUPLOADED,'0') = '1' THEN 4 ELSE 0 END)");
		try {
			_helper.executeWithArgs(sql.toString());

			// records without a version get version 0
			sql.delete(0, sql.length()).append("UPDATE LOSSPIC SET VERSION = 0 WHERE VERSION IS NULL");
			// Shares the try with the first UPDATE, so if that one throws, this one is skipped.
			_helper.executeWithArgs(sql.toString());

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private String getAppId() {
		// The install id value is the app name from Utils, a space and a fixed version label.
		return Utils.getAppName()+" "+"v21.0";
	}


	/**
	 * Writes the APP_INSTALL_ID configuration row through CustomSQLHelper when Utils.getAppId
	 * returns an empty value, or when this run detected a version change; otherwise the stored id
	 * is left as it is. Insert failures are swallowed.
	 */
	private void createAppInstallId() {
		ContentValues val = new ContentValues();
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

	/**
	 * Rebuilds WORKAUTHORIZATION_TEMPLATE_DETAILS with a primary key on WA_TEMPLATE_DET_ID,
	 * WA_TEMPLATE_ID and JOBNO by copying its rows to tempwodet, dropping and recreating the
	 * table, and copying them back. INSERT OR REPLACE on the way back collapses rows sharing that
	 * key into the last one copied. It runs on every start.
	 */
	private void recreateWoTemplateDetails() {
		try {
			// WA_TEMPLATE_DET_ID is declared without a type, which SQLite accepts; the CREATE
			// fails and is printed when tempwodet is still present from an earlier run, and the
			// steps below go on.
			getDbHelper().executeWithArgs("CREATE TABLE tempwodet ( WA_TEMPLATE_DET_ID    ,WA_TEMPLATE_ID        TEXT,JOBNO                 TEXT,FRANID                TEXT,KEYCODE               TEXT,VALUE                 TEXT,ACTIVE                TEXT,WA_TEMPLATE_DET_ID_NB TEXT,CREATED_BY            TEXT,CREATION_DT           DATE,CREATION_USER_ID      TEXT,WO_STORE_ID_TX        TEXT,KEYTYPE               TEXT, DIRTY                 INTEGER)");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			// Emptied first so rows left in tempwodet from an earlier run are not carried into the
			// rebuilt table.
			getDbHelper().executeWithArgs("DELETE FROM tempwodet");
			// The column list is explicit, so the source must have all fourteen columns; if one is
			// missing this insert fails and the sequence stops before DROP, leaving the original
			// table as it was.
			getDbHelper().executeWithArgs("insert into tempwodet select WA_TEMPLATE_DET_ID,WA_TEMPLATE_ID,JOBNO,FRANID,KEYCODE,VALUE,ACTIVE,WA_TEMPLATE_DET_ID_NB,CREATED_BY,CREATION_DT,CREATION_USER_ID,WO_STORE_ID_TX,KEYTYPE,DIRTY from WORKAUTHORIZATION_TEMPLATE_DETAILS");
			// Dropping and recreating is how the primary key gets added, since SQLite's ALTER
			// TABLE cannot add constraints to an existing table.
			getDbHelper().executeWithArgs("DROP TABLE WORKAUTHORIZATION_TEMPLATE_DETAILS");
			getDbHelper().executeWithArgs("CREATE TABLE WORKAUTHORIZATION_TEMPLATE_DETAILS ( WA_TEMPLATE_DET_ID    TEXT ,WA_TEMPLATE_ID        TEXT,JOBNO                 TEXT,FRANID                TEXT,KEYCODE               TEXT,VALUE                 TEXT,ACTIVE                TEXT,WA_TEMPLATE_DET_ID_NB TEXT,CREATED_BY            TEXT,CREATION_DT           DATE,CREATION_USER_ID      TEXT,WO_STORE_ID_TX        TEXT,KEYTYPE               TEXT, DIRTY                 INTEGER, PRIMARY KEY (WA_TEMPLATE_DET_ID,WA_TEMPLATE_ID,JOBNO))");
			getDbHelper().executeWithArgs("insert or replace into WORKAUTHORIZATION_TEMPLATE_DETAILS select  WA_TEMPLATE_DET_ID,WA_TEMPLATE_ID,JOBNO,FRANID,KEYCODE,VALUE,ACTIVE,WA_TEMPLATE_DET_ID_NB,CREATED_BY,CREATION_DT,CREATION_USER_ID,WO_STORE_ID_TX,KEYTYPE,DIRTY  from tempwodet");
			// Removes the copy once the rows are back in the rebuilt table.
			getDbHelper().executeWithArgs("DROP TABLE tempwodet");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Probes SAVEDLOSSADJUST with a query, and exists becomes true only when that query returns a
	 * row. A missing table raises an error that counts as not existing, so the table is created;
	 * an existing but empty table also counts as absent, and the CREATE then fails and is ignored.
	 */
	private void createSaveLossAdjustmentTable() {
		Cursor cursor = null;
		boolean exists = false;
		DBHelper dh = getDbHelper();
		try {
			SQLiteDatabase db = dh.getWritableDatabase();
			cursor = db.rawQuery("SELECT *,'1' as active FROM SAVEDLOSSADJUST where active=?", new String[]{"1"});
			if (cursor.moveToNext()) {
				exists = true;
			}
		} catch (Throwable e) {
			exists = false;
		} finally {
			// The cursor is closed in finally, whether the probe found a row, found none or threw.
			if (cursor != null) {
				cursor.close();
			}
		}

		// if not exists create


		if (!exists) {
			try {
				dh.executeWithArgs("CREATE TABLE SAVEDLOSSADJUST(LOSSID TEXT,ADJUST_ID_NB TEXT)");
			} catch (Throwable e) {
			}
		}
	}



	/**
	 * Runs on the UI thread before doInBackground; _context must be a live activity, since the
	 * dialog attaches to its window.
	 */
	@Override
	protected void onPreExecute() {
		_dialog = new ProgressScreenDialog(_context, "Initializing Database");
		_dialog.show();
		// Neither the back key nor a touch outside can close the dialog, so the user waits for
		// onPostExecute.
		_dialog.setCancelable(false);
		_dialog.setCanceledOnTouchOutside(false);
	}

	// On failure the service record scheduler is started and the login page is loaded.
	// On success the URL values are updated and the tabs screen is loaded.
	@Override
	protected void onPostExecute(String result) {
		try {
			// The dialog is dismissed first on both paths, before navigation leaves the activity.
			_dialog.dismiss();
			if (!"Success".equals(result)) {
				// The timer starts only on the login path, since result is not "Success" there.
				startAssetScheduler();
				Utils.changeActivity(_context, LoginActivity.class);
			} else {
				updateURLValue();
				// updateURLValue runs before the two GenericDAO restore calls, so they run after
				// the stored URL has been rewritten.
				GenericDAO.restoreUrlValue();
				GenericDAO.restoreReportUrlValue();
				// Resets the remembered home tab index to 0 before the tabs screen opens.
				CachedInfo._lastHomeTabActivity = 0;
				Utils.changeActivity(_context, TabsFragmentActivity.class);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a message whose Ok button wipes the local database through DBWiper and returns to the
	 * login screen. The dialog is not made non-cancelable, so the back key dismisses it without
	 * wiping anything.
	 */
	private void loadMfaPage() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(_context);
		helpBuilder.setMessage("You are MFA enabled user, press Ok to logout and login back again to complete your MFA process.");
		helpBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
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
		// The user id and type are bound as parameters; the update below names the same pair in
		// its WHERE text.
		String query = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE=?";
		Cursor cursor = null;
		try {
			SQLiteDatabase writableDatabase = db.getWritableDatabase();
			cursor = writableDatabase.rawQuery(query, args);

			// Only the first matching row is read, but the update's WHERE matches every row with
			// that user id and type, so all of them receive the first row's rewritten value.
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
		// Closed after the try, so it runs on success and after a swallowed failure alike.
		GenericDAO.closeCursor(cursor);
	}

	/**
	 * Starts a new Timer that runs ServiceRecordScheduler first after 2*60*1000 = 120000 ms, two
	 * minutes, and then every two minutes; each call creates another Timer with its own thread.
	 */
	private void startAssetScheduler() {
		Timer timer = new Timer();
		ServiceRecordScheduler  scheduler=new ServiceRecordScheduler();
		timer.scheduleAtFixedRate(scheduler, 2*60*1000, 2*60*1000);
	}
	private void insertInitialDehuId() {
		ContentValues values = new ContentValues();
		values.put("LAST_ID", "1");
		try {
			DBHelper dh = getDbHelper();
			// A compiled statement with a bound value inserts the string "1" as LAST_ID; a
			// failure, such as a missing DEHULASTID table, is printed.
			SQLiteStatement statement = dh.db.compileStatement("INSERT INTO DEHULASTID(LAST_ID) VALUES(?)");
			statement.clearBindings();
			statement.bindString(1, "1");
			statement.executeInsert();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}




	private void insertValuesToLoadFactorTable(String LOADFACTOR_ID_NB, String GRAINS_POUND_NB, String LOAD_FACTOR_NB) {
		// Thin wrapper so insertLoadFactorValues passes the three values as strings straight to
		// CustomSQLHelper.
		CustomSQLHelper.insertRowsToLoadFactorTable(LOADFACTOR_ID_NB, GRAINS_POUND_NB, LOAD_FACTOR_NB);
	}

	private void insertValuesToActivityTypeTable(String actCode, String actDesc, String updateDate, String active) {
		// Thin wrapper that passes code, description, date and active flag to
		// CustomSQLHelper.insertRowsToActivitTypes.
		CustomSQLHelper.insertRowsToActivitTypes(actCode, actDesc, updateDate, active);
	}

	/**
	 * Seeds 13 load factor rows, ids 1 to 13, pairing GRAINS_POUND_NB values from 25 up to 212
	 * with LOAD_FACTOR_NB values from 0.50 up to 3.90; for example row 5 pairs 55 with 1.00. Each
	 * insert has its own try, so one failure does not stop the rest.
	 */
	private void insertLoadFactorValues() {
		ContentValues values = new ContentValues();
		values.put("LOADFACTOR_ID_NB", "1");
		values.put("GRAINS_POUND_NB", "25");
		values.put("LOAD_FACTOR_NB", "0.50");
		try {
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

		// The pairs rise together, so a higher GRAINS_POUND_NB always carries a higher
		// LOAD_FACTOR_NB in this table.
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

	/**
	 * Seeds six activity codes, "-", "&", "+", "I", "M" and "R", each active and dated today
	 * through StringUtil.formatDate. All six share one try, so an exception on one skips the
	 * inserts after it.
	 */
	private void insertActivityTypes() {
		try {
			Calendar cal = Calendar.getInstance();
			// One date is taken for all six rows, so they all carry the same UPDATE_DT.
			Date today = cal.getTime();
			ContentValues values = new ContentValues();
			values.put("ACT_CD", "-");
			values.put("ACT_DESC", "Remove");
			values.put("UPDATE_DT", StringUtil.formatDate(today));
			values.put("ACTIVE", "1");

			insertValuesToActivityTypeTable("-", "Remove", StringUtil.formatDate(today), "1");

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


	/**
	 * Unpacks the ContentValues by key into the argument order insertRowsToClassTable expects; a
	 * key that is absent yields null for that argument.
	 */
	private void insertValuesToClasses(ContentValues values) {
		CustomSQLHelper.insertRowsToClassTable(values.getAsString("CLS_ID_NB"), values.getAsString("CLS_NM"),
				values.getAsString("CLS_CONVERSION_FACTOR"), values.getAsString("ACTIVE"), values.getAsString("CLS_SUB_NAME"), values.getAsString("CLS_DESC"));


	}

	/**
	 * Same unpacking for categories; note the key read here is CAT_SUB_NM, which is the name
	 * insertCategoryValues uses.
	 */
	private void insertValuesToCategoryTable(ContentValues values) {
		CustomSQLHelper.insertRowsToCategoryTable(values.getAsString("CAT_ID_NB"), values.getAsString("CAT_NM"),
				values.getAsString("ACTIVE"), values.getAsString("CAT_SUB_NM"), values.getAsString("CAT_DESC"));
	}


	/**
	 * Drops and recreates CLASSES, then inserts four classes with conversion factors 100, 50, 40
	 * and 40 for classes 1 to 4. Because the table is rebuilt first, repeated calls on one start
	 * do not pile up rows.
	 */
	private void insertClassValues() {
		try {
			try {
				// On a first run CLASSES does not exist and DROP fails; that is printed and the
				// CREATE below still runs.
				_helper.executeWithArgs("Drop table CLASSES");
			} catch (Exception dw) {
				dw.printStackTrace();
			}

			try {
				_helper.executeWithArgs("CREATE TABLE CLASSES(CLS_ID_NB TEXT PRIMARY KEY,CLS_NM TEXT,CLS_DESC TEXT,CLS_CONVERSION_FACTOR TEXT,ACTIVE TEXT,CLS_SUB_NAME TEXT)");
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
			// The four inserts share the outer try, so the first failure skips the classes after
			// it.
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

    /**
     * Drops and recreates CATEGORY and inserts three fixed categories; a failed DROP is printed,
     * and a failure during the inserts skips the categories after it.
     */
    private void insertCategoryValues() {
        // recreate the category table.
        try {
            _helper.executeWithArgs("Drop table CATEGORY");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            _helper.executeWithArgs("CREATE TABLE CATEGORY(CAT_ID_NB TEXT PRIMARY KEY,CAT_NM TEXT,CAT_DESC TEXT,ACTIVE TEXT,CAT_SUB_NM TEXT)");
        } catch (Throwable e) {
        }
        try {
            ContentValues cat1 = new ContentValues();
            cat1.put("CAT_ID_NB", "1");
            cat1.put("CAT_NM", "Category 1");
            cat1.put("CAT_SUB_NM", "Category 1 - Sanitary water source");
            cat1.put("ACTIVE", "1");
            cat1.put("CAT_DESC",
                    "Category 1 water originates from a sanitary water source and does not pose substantial risk from dermal, ingestion, or inhalation exposure. Examples of Category 1 water sources can include, but are not limited to: broken water supply lines; tub or sink overflows with no contaminants; appliance malfunctions involving water-supply lines; melting ice or snow; falling rainwater; broken toilet tanks, and toilet bowls that do not contain contaminants or additives.");
            insertValuesToCategoryTable(cat1);

            ContentValues cat2 = new ContentValues();
            cat2.put("CAT_ID_NB", "2");
            cat2.put("CAT_NM", "Category 2");
            cat2.put("ACTIVE", "1");
            cat2.put("CAT_SUB_NM", "Category 2 - Significant contamination in water source");
            cat2.put("CAT_DESC",
                    "Category 2 water contains significant contamination and has the potential to cause discomfort or sickness if contacted or consumed by humans. Category 2 water can contain potentially unsafe levels of microorganisms or nutrients for microorganisms, as well as other organic or inorganic matter (chemical or biological). Examples of category 2 water can include, but are not limited to: discharge from dishwashers or washing machines; overflows from washing machines; overflows from toilet bowls on the room side of the trap with some urine but no feces; seepage due to hydrostatic pressure; broken aquariums and punctured water beds.");
            insertValuesToCategoryTable(cat2);

            ContentValues cat3 = new ContentValues();
            cat3.put("CAT_ID_NB", "3");
            cat3.put("CAT_NM", "Category 3");
            cat3.put("ACTIVE", "1");
            cat3.put("CAT_SUB_NM", "Category 3 - Grossly contaminated water source");
            cat3.put("CAT_DESC",
                    "Category 3 water is grossly contaminated and can contain pathogenic, toxigenic or other harmful agents and can cause significant adverse reactions to humans if contacted or consumed. Examples of Category 3 water can include, but are not limited to: sewage; wasteline backflows that originate from beyond any trap regardless of visible content or color; all forms of flooding from seawater; rising water from rivers or streams; and other contaminated water entering or affecting the indoor environment, such as wind-driven rain from hurricanes, tropical storms, or other weather-related events. Category 3 water can carry trace levels of regulated or hazardous materials (e.g., pesticides, or toxic organic substances).");
            insertValuesToCategoryTable(cat3);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns true only when META_INFO holds at least one row; any exception, for example a
     * missing SUPERVISORINFO or META_INFO table, yields false. It also swaps in a reopened helper
     * if the shared database was closed.
     */
    private boolean isDbTablesCreated() {
        boolean isCreated = false;
        Cursor rs = null;
        try {
            if (_helper != null) {
                if (!_helper.db.isOpen()) {
                    _helper = getDbHelper();
                }
            } else _helper = getDbHelper();
            // The timecard's start writes META_INFO too: the app's own tables must also be there.
            _helper.getWritableDatabase().rawQuery("SELECT * FROM SUPERVISORINFO", null).close();
            rs = _helper.getWritableDatabase().rawQuery("SELECT * FROM META_INFO", null);
            // One row is enough; the fresh-database branch writes exactly one.
            if (rs.getCount() > 0) {
                isCreated = true;
            }
            if (rs != null)
                rs.close();
        } catch (Throwable e) {
            isCreated = false;
            if (rs != null)
                rs.close();
        }
        return isCreated;
    }

    /**
     * Builds a fresh schema in three parts: each table named by Constants.getTableMap is dropped
     * and recreated from the asset that Constants.getSqlFileName names for it; a fixed list of
     * tables is created inline; then the remaining creators are called. Failures in the mapped
     * part go to the external error log, the rest are ignored.
     */
    private void createTables() {
        for (String k : Constants.getTableMap().keySet()) {
            // A timecard table that the timecard's own start made (it may start first) keeps its rows.
            if (com.fenrotix.mica.timecard.utils.Constants.getTableMap().containsKey(k) && android.database.DatabaseUtils
                    .queryNumEntries(_helper.db, "sqlite_master", "type='table' AND name=?", new String[] { k }) > 0)
                continue;
            try {
                // Dropping first means a mapped table is built from its script even when an older
                // one exists, discarding its rows; a failed DROP, such as on a missing table, is
                // ignored.
                dropExistingTable(k);
            } catch (Throwable e) {
            }
            try {
                // Returns the script's lines joined together, or an empty string when the asset
                // cannot be read.
                String sql = getCreateSql(k);
                // An empty script skips creation instead of running an empty statement.
                if (sql != null && sql.length() > 0) {
                    _helper.executeWithArgs(sql);
                }
            } catch (Throwable t) {
                // Logs the table key and the stack trace to the external error log so a bad script
                // can be traced after the run.
                writeErrorLog("Failed to create table " + k, t);
            }
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // The same HelpLinks statement appears in doInBackground's bare block; whichever runs
            // second fails on the existing table.
            _helper.executeWithArgs("CREATE TABLE HelpLinks (SCREEN_NAME VARCHAR (60) PRIMARY KEY, URL_LINK VARCHAR (3500), VISIBLE BOOLEAN)");
        } catch (Throwable e) {
        }
        // create table general status rule param value.
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE General_Status_Rule_Param_Values(RULE_ID TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,PARAM_ORD_NB INTEGER,RULE_MESSAGE TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE USERCONFIGURATIONS(USER_ID TEXT,TYPE TEXT,CONFIG_VALUE TEXT)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // This first PRICING_REFERENCE_ITEMS statement has seven columns; once it succeeds,
            // the fuller statement below fails on the existing table, and the three missing
            // columns come from the column checks in doInBackground, which run after this method.
            _helper.executeWithArgs("CREATE TABLE PRICING_REFERENCE_ITEMS(ID nvarchar(50) PRIMARY KEY, PARENT_ID nvarchar(50) , CAT_CD nvarchar(50) , ITEM_CD nvarchar(50) , CAT_DESC nvarchar(400) , ITEM_DESC nvarchar(400) , ACTIVE bit)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE WAPredecessor(ID TEXT PRIMARY KEY,WAId TEXT,PredecessorWAId TEXT,Active text,Message TEXT,MessageType TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE PRICING_REFERENCE_ITEMS(ID nvarchar(50) PRIMARY KEY, PARENT_ID nvarchar(50) , CAT_CD nvarchar(50) , ITEM_CD nvarchar(50) , CAT_DESC nvarchar(400) , ITEM_DESC nvarchar(400) , ACTIVE bit,GROUP_ID_TX text,GROUP_NM text,ORDER_ID_NB text)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE PROPERTY_DETAIL (ID NVARCHAR(50) PRIMARY KEY,PARENTID NVARCHAR(50),NAME NVARCHAR(50),DATATYPE NVARCHAR(50),ACTIVE BIT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE PROPERTY_MASTER (ID NVARCHAR(50) PRIMARY KEY,CAPTION NVARCHAR(50),DESCRIPTION NVARCHAR(200),TYPE NVARCHAR(50),ACTIVE BIT,PRI_ACCT_CD NVARCHAR(50))");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE PROPERTY_RECORD (ID NVARCHAR(50) PRIMARY KEY,PROPERTYMASTERID NVARCHAR(50),PARENTID NVARCHAR(50),ACTIVE BIT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE PROPERTY_RECORD_VALUES (ID NVARCHAR(50) PRIMARY KEY,PROPERTYRECORDID NVARCHAR(50) , PROPERTYID NVARCHAR(50),PROPERTYVALUE NVARCHAR(400))");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs(" CREATE TABLE CAMERAIMAGE_TAG_MASTER(GUID_TX NVARCHAR(50) Primary Key,FRANID NVARCHAR(50),PRI_ACCT_CD NVARCHAR(50),TAG_CD_TX NVARCHAR(10),TAG_DISP_TX NVARCHAR(100),ACTIVE TEXT)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs(" CREATE TABLE LOSS_EXP_STAT(LOSS_GUID_TX NVARCHAR(50) Primary Key, STATUS TEXT, MESSAGE TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE PROPERTY_ASSOCIATE(GUID_TX TEXT Primary Key, CODE TEXT,NAME TEXT,ACTIVE text,PRI_ACCT_CD text)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE KEYVALTAB(KEY TEXT,VAL TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE PATCHDOWNLOADDATE(DOWNLOAD_DATE DATE)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE LOSS_SOURCE(GUID_TX text primray key,SOURCE_CD_TX text,SOURCE_DS_TX text,ORDER_ID_NB integer,ACTIVE text,NOTE text,PRI_ACCT_CD TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE JOBTYPE(CODE text,NAME text,ACTIVE text,PRI_ACCT_CD TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE REFERRAL_SOURCE_TYPES(CODE text,NAME text,ACTIVE text,PRI_ACCT_CD TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE WF_STEP_NEW(WFStepId TEXT,StepName TEXT,DisplayName TEXT,IsActive TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,DESCRIPTION TEXT,JOB_TYPE TEXT)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE AFFILIATES(AC_TYPE text,AC_ID text primary key,CODE text,NAME TEXT,FRANID text,PRI_ACCT_CD text,ACTIVE text)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // ACTION_ITEM is created here without DIRTY; the DIRTY check in doInBackground adds it
            // later in the same run.
            _helper.executeWithArgs("CREATE TABLE ACTION_ITEM(GUID_TX TEXT PRIMARY KEY,ACT_NM TEXT,ACT_DESC TEXT,ACTIVE TEXT,PROJECT_ID TEXT,CREATED_BY TEXT," +
                    "CREATION_USER_ID TEXT,CREATION_DT DATE,ASSIGN_ID TEXT,ASSIGN_NM TEXT,IS_DEVICE TEXT,IS_PRIVATE TEXT,PROJECT_TYPE TEXT," +
                    "PRI_ACCT_CD TEXT,DUE_DT DATE,NOTE_REQUIRED TEXT)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // ACTION_ITEM_STATUS likewise lacks DIRTY here and gets it from the column check in
            // doInBackground.
            _helper.executeWithArgs("CREATE TABLE ACTION_ITEM_STATUS(GUID_TX TEXT PRIMARY KEY,STATUS_CD TEXT," +
                    "PARENT_ID TEXT,PROJECT_ID TEXT,ACTIVE TEXT," +
                    "CREATION_USER_ID TEXT,CREATION_DT DATE,PROJECT_TYPE TEXT," +
                    "PRI_ACCT_CD TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE DESICANNTFACTOR(DESICANNT_FACTOR_ID_NB INTEGER,CLASS_ID_NB INTEGER,ACH_ID_NB INTEGER)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE DYNAMIC_FIELD_EXPRESSION_ARGS(ID VARCHAR(50) PRIMARY KEY,EXPRESSION_ID VARCHAR(50),ARG_CD VARCHAR(100),PROJECT_PROP_CD VARCHAR(100),DEF_VAL VARCHAR(100),ACTIVE VARCHAR(10))");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE PROJECT_PROPERTY(PROJECT_ID varchar(50) NOT NULL," +
                    "PROP_CD varchar(100) NOT NULL,PROP_NAME varchar (100) NULL," +
                    "PROP_VALUE varchar (100) NULL,PRIMARY KEY(PROJECT_ID,PROP_CD))");
        } catch (Throwable e) {
        }

        // create required tables
        createTempCategoryTable();
        // These creators are called again in doInBackground's bare block; on that second call each
        // fails on the existing table and is ignored.
        createTempCategoryItemTable();
        // create data sources table.
        createTableDataSources();
        // create required forms table
        createRequiredFormsTable();
        // create claim status rule table
        createClaimStatusRulesTable();
        // create workflow items.
        createTableTripWfItems();
        // create table project pictures tags.
        createTableProjectPictureTags();
        // create guidelines
        createTablePictureGuidelineDefaults();
        // create project compliance tables.
        createProjectComplianceTables();
        // create mica server apps table
        createMicaServerAppsTable();
        //create qs equipment table.
        createQsEquipmentTable();
        createQsEquipmentModelTable();
        createQSEquipmentTypeMappingTable();
        createAtEquipmentMasterTable();
        createQsEqpMappingKeysTable();
    }

    /**
     * The statement already includes ALERTTYPE, matching the REQUIRED_FORMS column check; a
     * failure on an existing table is printed.
     */
    private void createRequiredFormsTable() {
        DBHelper db = getDbHelper();
        try {
            db.executeWithArgs("CREATE TABLE REQUIRED_FORMS(PrimaryAccount TEXT,FranId TEXT,ProjectId TEXT,FormId TEXT,FormName TEXT,FormType TEXT,Active BOOLEAN,DOCRequired BOOLEAN,ALERTTYPE TEXT)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createClaimStatusRulesTable() {
        DBHelper db = getDbHelper();
        String sql = null;
        try {
            // DEVICETYPE and PARAM_CODE are declared without a type, which SQLite accepts; ID is
            // the only NOT NULL column.
            sql = "CREATE TABLE CLAIM_STATUS_RULE_SETTING (ID TEXT NOT NULL,TEXT_CODE TEXT,"
                    + "TEXT_MESSAGE TEXT,TYPE TEXT,TYPECODE TEXT, FRANID TEXT,INSURANCE_NM TEXT,ACTIVE BOOLEAN,QUERYTEXT TEXT,LOSSID TEXT,DEVICETYPE,PARAM_CODE,PARAM_VALUE TEXT)";
            db.executeWithArgs(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createTableTripWfItems() {
        DBHelper db = getDbHelper();
        // The four-column primary key allows one row per code, type, trip type and step key; the
        // VARCHAR lengths are not enforced by SQLite.
        String sql = "CREATE TABLE TRIP_WORKFLOW_ITEMS("
                + "AC_CODE VARCHAR(500) NOT NULL,AC_TYPE VARCHAR(50) NOT NULL,"
                + "TRIP_TYPE VARCHAR(5) NOT NULL,WF_STEP_KEY VARCHAR(100) NOT NULL,"
                + "WF_STEP_NM VARCHAR(1000),WF_STEP_DESC VARCHAR(4000),WF_STEP_VAL_QRY VARCHAR(20000),WF_STEP_DEF_COLOR VARCHAR(100),"
                + "WF_STEP_WARN_COLOR VARCHAR(100),WF_STEP_ERR_COLOR VARCHAR(100),VISIBLE_BY_DEF BOOLEAN,ACTIVE BOOLEAN,"
                + "ORDER_NB INTEGER,REQUIRED BOOLEAN, "
                + "PRIMARY KEY(AC_CODE ASC,AC_TYPE ASC,TRIP_TYPE ASC,WF_STEP_KEY ASC)"
                + ")";
        try {
            db.executeWithArgs(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed on ID; a failure on an existing table is ignored.
     */
    private void createTableDataSources() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.executeWithArgs("CREATE TABLE DATASOURCES(ID VARCHAR(50) PRIMARY KEY,KEYCODE VARCHAR(50),CODE_TEXT VARCHAR(100),QUERYTEXT TEXT)");
        } catch (Throwable e) {
        }
    }

    /**
     * Reads an asset line by line into a list, one SQL statement per line, so a statement split
     * over two lines reaches the database as two broken halves. Any read error is printed and the
     * lines read so far are returned, so a missing file gives an empty list and the callers' loops
     * do nothing.
     */
    private ArrayList<String> getInsertSql(String file) {
        InputStream is = null;
        BufferedReader reader = null;
        String value;
        ArrayList<String> sql = new ArrayList<String>();
        try {
            is = _context.getAssets().open(file);
            reader = new BufferedReader(new InputStreamReader(is));
            while ((value = reader.readLine()) != null) {
                sql.add(value);
            }
            reader.close();
            if (is != null)
                is.close();
            reader = null;
            is = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return sql;
    }

    /**
     * Drops VW_CLAIM_PROPERTIES and recreates it from smartviewquery.txt. The lines are joined
     * with no separator, so the asset has to carry its own spacing at line ends.
     */
    private void createView() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // On a first run there is no view, so DROP fails and is printed; the creation below
            // still runs.
            _helper.executeWithArgs("drop view VW_CLAIM_PROPERTIES");
        } catch (Throwable x) {
            x.printStackTrace();
        }
        // read the smart view query from smartviewquery.txt.
        InputStream is = null;
        String value;
        StringBuilder sb = new StringBuilder();
        try {
            is = _context.getAssets().open("smartviewquery.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while ((value = reader.readLine()) != null) {
                sb.append(value);
            }
            reader.close();
            if (is != null)
                is.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        value = sb.toString();
        // Each "<> 0" becomes "<> '0'", so for example "ACTIVE <> 0" turns into "ACTIVE <> '0'"
        // and compares with the text '0' instead of the number; the pattern contains no regex
        // metacharacters, so replaceAll matches it literally.
        value = value.replaceAll("<> 0", "<> '0'");
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // A failure here, including from an empty query when the asset could not be read, is
            // printed and leaves the view absent.
            _helper.executeWithArgs(value);
        } catch (Throwable x) {
            x.printStackTrace();
        }
    }

    /**
     * Looks up the asset file name for a table key through Constants.getSqlFileName and returns
     * the file's lines joined without separators. On any failure it returns what was read so far,
     * often an empty string, which createTables treats as nothing to create.
     */
    private String getCreateSql(final String key) {
        InputStream is = null;
        BufferedReader reader = null;
        String value;
        StringBuilder sql = new StringBuilder();
        try {
            String fName = Constants.getSqlFileName(key);
            is = _context.getAssets().open(fName);
            reader = new BufferedReader(new InputStreamReader(is));
            while ((value = reader.readLine()) != null) {
                sql.append(value);
            }
            reader.close();
            if (is != null)
                is.close();
            reader = null;
            is = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return sql.toString();
    }

    private void dropExistingTable(String tName) {
        try {
            // The table name is taken from the Constants table map and concatenated into the
            // statement; a missing table makes DROP fail, which is ignored.
            String query = "DROP TABLE " + tName;
            _helper.executeWithArgs(query);
        } catch (Throwable t) {
        }
    }

    // Encrypts a stored plain-text supervisor password, then loads the supervisor row into SupervisorInfo.
    private boolean isLoggedIn() {
        // The helper is refreshed if it is null or closed, because this runs at the end of a long
        // background run.
        if (_helper != null && !_helper.db.isOpen()) {
            _helper = getDbHelper();
        } else if (_helper == null) {
            _helper = getDbHelper();
        }

        SQLiteDatabase db = _helper.getWritableDatabase();
        // Columns are read by position, so this relies on SUPERVISORINFO's column order: 0
        // supervisor_name, 1 password, 2 supervisor_id, 3 supervisor_franchise, 4
        // supervisor_pri_acct_cd, 5 first name, 6 last name, 11 supervisor_fran_list and 13
        // supervisor_lickey.
        Cursor cursor = db.rawQuery("SELECT * FROM SUPERVISORINFO", null);
        boolean userExists = false;
        String supervisor_id = "";
        String supervisor_password = "";
        // Only the first row is used, both here and in the second query below.
        if (cursor.moveToNext()) {
            supervisor_password = cursor.getString(1);
            supervisor_id = cursor.getString(2);
            userExists = true;
        }
        if (cursor != null) {
            GenericDAO.closeCursor(cursor);
        }
        if (userExists) {
            // The encoded value is computed on every call, but the update's WHERE skips rows whose
            // ISENCRYPTED is already set to something other than '0', so an already encoded
            // password is not encoded again.
            String encodedPassword = StringUtil.getEncodedData(supervisor_password);
            ContentValues cValues = new ContentValues();
            cValues.put("SUPERVISOR_PASSWORD", encodedPassword);
            cValues.put("ISENCRYPTED", "1");
            // Requires the ISENCRYPTED column, which the upgrade block adds before it calls this
            // method.
            _helper.updateRow2("SUPERVISORINFO", cValues, "SUPERVISOR_ID=? and (ISENCRYPTED is null or ISENCRYPTED='0' OR LENGTH(ISENCRYPTED)=0)", supervisor_id);
        }

        // Queries again so SupervisorInfo is loaded from the row as updated above.
        cursor = _helper.getWritableDatabase().rawQuery("SELECT * FROM SUPERVISORINFO", null);
        if (cursor.moveToNext()) {
            SupervisorInfo.supervisor_id = cursor.getString(2);
            SupervisorInfo.supervisor_name = cursor.getString(0);
            // Decoding depends on Utils.isPassWordEncrypted, so the cached password is plain text
            // in either case.
            if (Utils.isPassWordEncrypted()) {
                SupervisorInfo.supervisor_password = StringUtil.getDecodedData1(cursor.getString(1));
            } else {
                SupervisorInfo.supervisor_password = cursor.getString(1);
            }
            SupervisorInfo.supervisor_franchise = cursor.getString(3);
            SupervisorInfo.supervisor_pri_acct_cd = cursor.getString(4);
            SupervisorInfo.supervisor_lickey = cursor.getString(13);
            SupervisorInfo.supervisor_fran_list = cursor.getString(11);
            SupervisorInfo.supervisor_first_name = cursor.getString(5);
            SupervisorInfo.supervisor_last_name = cursor.getString(6);
            userExists = true;
        } else {
            // With no supervisor row the method returns false and onPostExecute goes to the login
            // screen.
            userExists = false;
        }

        if (cursor != null) {
            cursor.close();
        }
        return userExists;
    }

    /**
     * Appends an entry to exceptionlog.txt in external storage: separators, a timestamp, the
     * message and, when t is not null, its stack trace. Once the file has grown past 10000 bytes
     * it is deleted first, so for example an 11000-byte log is removed and this entry starts a new
     * one. Any I/O failure is swallowed.
     */
    private void writeErrorLog(String errMsg, Throwable t) {
        try {
            String name = Environment.getExternalStorageDirectory() + "/exceptionlog.txt";
            File file = new File(name);
            if (file.exists()) {
                if ((int) file.length() > 10000) {
                    file.delete();
                }
            }
        } catch (Throwable e) {
        }

        try {
            String name = Environment.getExternalStorageDirectory() + "/exceptionlog.txt";
            // Opened in append mode, so entries accumulate until the size limit above clears the
            // file.
            FileOutputStream fos = new FileOutputStream(name, true);
            fos.write("--------------".getBytes());
            long now = Calendar.getInstance().getTimeInMillis();
            fos.write(("Time stamp::" + new Date(now).toString()).getBytes());
            // The PrintStream wraps the same stream so printStackTrace writes into this entry
            // after the message.
            PrintStream ps = new PrintStream(fos);
            fos.write("--------------".getBytes());
            fos.write("\n".getBytes());
            fos.write(errMsg.getBytes());
            fos.write("\n".getBytes());
            fos.write("--------------".getBytes());
            if (t != null)
                t.printStackTrace(ps);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
        }
    }

    private void loadLineItemCategoryRecords() {
        // Refreshes the line item search data through Utils.populateLineItemSearchTable.
        Utils.populateLineItemSearchTable();
    }


    private void createPrimaryAccountTeamTable() {
        try {
            // GUID_TX is the primary key; the statement already includes LocationLogoUrl, and a
            // failure on an existing table is ignored.
            String sql = "CREATE TABLE PRIMARY_ACCOUNT_TEAMS (PRI_ACCT_ID_NB TEXT, PRI_ACCT_CD TEXT, FRANID TEXT, PRI_ACCT_TM_NM TEXT, ACTIVE TEXT, PRI_ACCT_TM_TIMEZONE_NM TEXT, CREATION_USER_ID TEXT, CREATION_DT Date,DLS_TIME_IN TEXT, GUID_TX TEXT PRIMARY KEY, PRI_FRANCHISE_LICENCE_NO TEXT, WEBSITE TEXT, LocationLogoUrl TEXT)";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable th) {

        }
    }


    private void createTempCategoryTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // CAT_CD is the primary key, so INSERT OR REPLACE in the refill keeps one row per
            // category code.
            String sql = "CREATE TABLE TEMPCATEGORY (CAT_CD TEXT PRIMARY KEY,CAT_DESC TEXT,VENDOR_CODE TEXT,UPDATE_DT TEXT,PRI_ACCT_CD TEXT)";
            _helper.executeWithArgs(sql);
        } catch (Throwable th) {
        }
    }

    private void createTempCategoryItemTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // The key on CAT_CD and ITEM_CD means one row per category and item pair; the
            // statement already includes the four columns the TEMPCATEGORYITEM checks add.
            String sql = "CREATE TABLE TEMPCATEGORYITEM(CAT_CD TEXT,ITEM_CD TEXT,ITEM_DESC TEXT,ITEM_UNIT TEXT,VENDOR_CODE TEXT,ACTIVE TEXT, ATT_GRP_ID_NB TEXT,UPDATE_DT DATE,ITEM_ACTIVITY TEXT,ITEM_UNIT_PRICE TEXT,PRIMARY KEY(CAT_CD,ITEM_CD))";
            _helper.executeWithArgs(sql);
        } catch (Throwable th) {
        }
    }


    /**
     * Reads the first line of versioninfo.txt in the app's files directory and returns it; "0" is
     * returned when the file does not exist or opening or reading it throws.
     */
    public static String getPreviousVersion() {
        String previousVersion = "0";
        BufferedReader bReader = null;
        try {
            String root = _context.getFilesDir().toString();
            File file = new File(root + "/versioninfo.txt");
            if (file.exists()) {
                bReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                previousVersion = bReader.readLine();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return previousVersion;
    }

    /**
     * True when the stored version differs from currentVersion, ignoring case; for example "1000"
     * against "999" is true and "1000" against "1000" is false.
     */
    private boolean isVersionUpdated(String currentVersion, String previousVersion) {
        return !previousVersion.equalsIgnoreCase(String.valueOf(currentVersion));
    }

    /**
     * Overwrites versioninfo.txt with the given version and no trailing newline, so
     * getPreviousVersion's readLine returns exactly that text. A failed write is only printed, and
     * the next start then still sees the old version and repeats the version-specific work.
     */
    public static void writeVersionInfo(String currentVersion) {
        try {
            String root = _context.getFilesDir().toString();
            File file = new File(root + "/versioninfo.txt");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(currentVersion.getBytes());
            fos.flush();
            fos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties TEMPCATEGORYITEM, then TEMPCATEGORY; both DELETEs share one try, so a failure on the
     * first skips the second.
     */
    private void deleteItems(DBHelper helper) {
        try {
            helper.executeWithArgs("DELETE FROM TEMPCATEGORYITEM");
            helper.executeWithArgs("DELETE FROM TEMPCATEGORY");
        } catch (Throwable th) {

        }
    }

    /**
     * Adds each missing column named in columnNames to tableName, taking its type from the map at
     * the same index; for example index 10 looks up "WALL_SQFT" in columns.get(10) and gets
     * "DOUBLE". A null or empty list does nothing, and one failing column is printed without
     * stopping the others. columnNames must be at least as long as columns.
     */
    private void alterTableColumns(String tableName, String[] columnNames, ArrayList<HashMap<String, String>> columns) {
        if (columns != null && columns.size() > 0) {
            int index = 0;
            for (HashMap<String, String> column : columns) {
                try {
                    if (!GenericDAO.isColumnExists(tableName, columnNames[index])) {
                        GenericDAO.alterTable(tableName, columnNames[index], column.get(columnNames[index]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                index++;
            }
        }
    }

    /**
     * Replaces CachedInfo.invalidFileNameChars with a new list of 20 characters, including both
     * curly double quotes, the straight double quote and the backslash. Building a new list rather
     * than appending keeps it from growing when this runs on each start.
     */
    public static void populateInvalidFileNameCharEntries() {
        CachedInfo.invalidFileNameChars = new ArrayList<String>();
        CachedInfo.invalidFileNameChars.add("#");
        CachedInfo.invalidFileNameChars.add("<");
        CachedInfo.invalidFileNameChars.add("$");
        CachedInfo.invalidFileNameChars.add("+");
        CachedInfo.invalidFileNameChars.add("%");
        CachedInfo.invalidFileNameChars.add(">");
        CachedInfo.invalidFileNameChars.add("!");
        CachedInfo.invalidFileNameChars.add("`");
        CachedInfo.invalidFileNameChars.add("&");
        CachedInfo.invalidFileNameChars.add("*");
        CachedInfo.invalidFileNameChars.add("“");
        CachedInfo.invalidFileNameChars.add("|");
        CachedInfo.invalidFileNameChars.add("{");
        CachedInfo.invalidFileNameChars.add("?");
        CachedInfo.invalidFileNameChars.add("”");
        CachedInfo.invalidFileNameChars.add("=");
        CachedInfo.invalidFileNameChars.add("}");
        CachedInfo.invalidFileNameChars.add("\\");
        CachedInfo.invalidFileNameChars.add("@");
        CachedInfo.invalidFileNameChars.add("\"");
    }

    private void deleteDehuFactors(DBHelper helper) {
        try {
            // Both DELETEs share one try, so a failure on DEHU_CALC_FACTORS leaves
            // DEHU_CALC_FACTOR_DETAILS as it was.
            helper.executeWithArgs("DELETE FROM DEHU_CALC_FACTORS");
            helper.executeWithArgs("DELETE FROM DEHU_CALC_FACTOR_DETAILS");
        } catch (Throwable th) {

        }
    }

    /**
     * Runs each line of dehufactorinsertscript.sql as its own statement; one failing line is
     * printed and the rest still run, so a partly bad script loads partly.
     */
    private void insertDehuFactors(DBHelper helper) {
        ArrayList<String> dehuFactorInserts = getInsertSql("dehufactorinsertscript.sql");
        for (String dehuFactorInsert : dehuFactorInserts) {
            try {
                helper.executeWithArgs(dehuFactorInsert);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private void createTripInfoTable() {
        try {
            // GUID_TX is the primary key; the statement already declares MINDATE and MAXDATE.
            String sql = "CREATE TABLE TRIPINFO (GUID_TX NVARCHAR(50) PRIMARY KEY,LOSS_GUID NVARCHAR(50), TIMESTAMP DATE, TRIP INTEGER, TRIPDAY INTEGER,TRIP_TYPE NVARCHAR(1), ACTIVE BOOLEAN,MINDATE DATE,MAXDATE DATE)";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable th) {
        }
    }

    private void createOwnerStateTable() {
        try {
            // This State table has no country column and is not filled here; the States table made
            // by createAndPopulateStatesTable is the one that receives rows.
            String sql = "CREATE TABLE State (STATE_ABBR_CD TEXT,STATE_NAME_CD TEXT)";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable e) {
        }
    }

    /*create area types table*/
    private void createAreaTypesTable() {
        try {
            // AreaTypeId is the primary key; a failure on an existing table is printed.
            String sql = "CREATE TABLE AreaTypes (AreaTypeId TEXT,AreaName TEXT,AreaDescription text,Active text, PRIMARY KEY (AreaTypeId))";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createAreaDetailsTable() {
        try {
            // AreaDetail is the table insertRowsToAreaDetails empties and reloads from
            // areadetailinsert.sql.
            String query = "CREATE TABLE AreaDetail(AREA_ID_NB bigint,AREA_NM nvarchar(200),DESC nvarchar(250))";
            getDbHelper().executeWithArgs(query);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void createPWDSLossCodeTable() {
        try {
            // Plain create-or-fail; the failure on an existing table is printed.
            String query = "CREATE TABLE PWDSLossCode (LOSS_CSE_CD TEXT,PDLC_DS_TX TEXT,PDLC_ACTV_IN TEXT,PDLC_DSPLA_ORD_NB INTEGER)";
            getDbHelper().executeWithArgs(query);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /*create sla rules table */
    private void createSlaRulesTable() {
        try {
            // The primary key on ProjectId and RuleId keeps one rule per id within a project.
            String sql = "CREATE TABLE SLA_Rules (ProjectId nvarchar (100), Code nvarchar (100), Type1 nvarchar (100), Type2 nvarchar (100), Value nvarchar (100), NoteRequired text, Message nvarchar (4000), RULETYPE TEXT,RuleId TEXT, PRIMARY KEY (ProjectId, RuleId));";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable th) {
        }
    }

    /*create workflowtab  table*/
    private void createWorkflpwTabTable() {
        try {
            // The primary key on ID and PROJECT_ID lets the same tab id appear once per project.
            String sql = "CREATE TABLE WORKFLOW_TAB(ID VARCHAR(50), TAB_NAME VARCHAR(100),TAB_CODE VARCHAR(50),PROJECT_ID VARCHAR(50),ACTIVE INTEGER, PRIMARY KEY(ID,PROJECT_ID))";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable e) {
        }
    }

    /*create projectworkflow items  table*/
    private void createTableProjectWfItems() {
        try {
            // ProjectWorkflowItems has no primary key, so nothing here prevents duplicate rows.
            String sql = "CREATE TABLE ProjectWorkflowItems(ProjectId VARCHAR(50), ModuleCode VARCHAR(50),StepId VARCHAR(50),StepName VARCHAR(200),DisplayName VARCHAR(200),DisplayOrder INTEGER,ACTIVE INTEGER)";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable e) {
        }
    }

    /*create projectquestions  table*/
    private void createProjectQueriesTable() {
        try {
            // The statement already includes CANOVERRIDE; the key is ProjectId and QueryId.
            String sql = "CREATE TABLE ProjectQueries(ProjectId VARCHAR(50), ModuleCode VARCHAR(50),DeviceType VARCHAR(50),QueryType VARCHAR(200),QueryText VARCHAR(200),Active text,QueryId TEXT, CANOVERRIDE text, PRIMARY KEY (ProjectId, QueryId))";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable e) {
        }
    }

    /*create moisture meter master  table*/
    private void createTableMoistureMeters() {
        try {
            // ID is the primary key; LOW_RANGE and HIGH_RANGE are already declared.
            String sql = "CREATE TABLE MOISTURE_METERS(ID VARCHAR(50) PRIMARY KEY,PRI_ACCT_CD VARCHAR(50),FRANID VARCHAR(50),NAME VARCHAR(200),TYPE VARCHAR(50),UNIT VARCHAR(50),ACTIVE BIT,LOW_RANGE DOUBLE,HIGH_RANGE DOUBLE)";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable th) {
        }
    }

    private void createMoistureContentTable() {
        try {
            // decimal(10,2) gives NUMERIC affinity in SQLite; the precision and scale are not
            // enforced.
            String sql = "CREATE TABLE MOISTURE_CONTENT(Id Varchar(50) Not Null,MeterId Varchar(50),ContentId Bigint,ContentType Varchar(50),DefaultValue decimal(10,2),Variance decimal(10,2),VarianceType Varchar(10),Active Bit,CREATION_USER_ID Bigint,CREATION_DT Date,UPDATE_USER_ID Bigint,UPDATE_DT Date, PRIMARY KEY (Id))";
            getDbHelper().executeWithArgs(sql);
        } catch (Throwable th) {
        }
    }

    private void createLineItemCategoryItemTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // The source table that insertLineItemCategoryItemValues copies into TEMPCATEGORYITEM.
            String sql = "CREATE TABLE LINE_ITEM_CATEGORY_ITEM(CAT_CD TEXT,ITEM_CD TEXT,ITEM_DESC TEXT,ITEM_UNIT TEXT,VENDOR_CODE TEXT,ACTIVE TEXT)";
            _helper.executeWithArgs(sql);
        } catch (Throwable th) {
        }
    }

    private void createQsEquipmentTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // EquipmentID is the primary key and the identifying QS columns are NOT NULL.
            String sql = "CREATE TABLE " +
                    "QSEquipment ( " +
                    "EquipmentID VARCHAR (50) PRIMARY KEY NOT NULL, " +
                    "MICA_Asset_Serial VARCHAR (50) NOT NULL, " +
                    "MICA_Asset_EquipmentType STRING (50) NOT NULL, " +
                    "MICA_Asset_EquipmentSubtype STRING (50), " +
                    "MICA_MIT_EquipmentType STRING (50), " +
                    "MICA_MIT_EquipmentSubtype STRING (50), " +
                    "EquipmentURL STRING (4000) NOT NULL, " +
                    "ManufacturerID CHAR (2) NOT NULL, " +
                    "ModelNumber CHAR (10) NOT NULL, " +
                    "Identifier CHAR (10) NOT NULL, " +
                    "IdentifierFlag BOOLEAN NOT NULL, " +
                    "CreatedByUserId BIGINT, " +
                    "CreatedBy STRING (200), " +
                    "CreatedOn DATETIME " +
                    ")";
            _helper.executeWithArgs(sql);
        } catch (Throwable th) {
        }
    }

    private void createQsEqpMappingKeysTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }

            // Composite key on ManufacturerID and ManufacturerKey, so one manufacturer can have
            // several keys, each once.
            String sql = "CREATE TABLE QSManufacturerKeys ( ManufacturerID text NOT NULL, ManufacturerKey text , primary key(ManufacturerID,ManufacturerKey))";
            _helper.executeWithArgs(sql);
        } catch (Throwable th) {
        }


    }

    private void createQsEquipmentModelTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }

            // Keyed on ManufacturerID and ModelNumber, so a model number is unique within a
            // manufacturer.
            String sql = "CREATE TABLE " +
                    "QSEquipmentModel ( " +
                    "ManufacturerID CHAR (2) NOT NULL, " +
                    "ModelNumber CHAR (10) NOT NULL, " +
                    "ModelName STRING (200) NOT NULL, " +
                    "EquipmentType STRING (50), " +
                    "Voltage DOUBLE, " +
                    "Amperage DOUBLE, " +
                    "AHAM DOUBLE, " +
                    "SCFM DOUBLE, " +
                    "Notes STRING (4000), " +
                    "PRIMARY KEY ( " +
                    "ManufacturerID ASC, " +
                    "ModelNumber ASC " +
                    ") " +
                    ")";
            _helper.executeWithArgs(sql);
        } catch (Throwable th) {
        }

    }

    private void createQSEquipmentTypeMappingTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // QSEquipmentType is the primary key, one mapping row per type.
            String sql = "CREATE TABLE " +
                    "QSEquipmentTypeMapping ( " +
                    "QSEquipmentType STRING (50) NOT NULL " +
                    "PRIMARY KEY, " +
                    "MICA_MIT_EquipmentType STRING (50), " +
                    "MICA_MIT_EquipmentSubtype STRING (50), " +
                    "MICA_Asset_EquipmentType STRING (50) NOT NULL, " +
                    "MICA_Asset_EquipmentSubtype STRING (50) " +
                    ")";
            _helper.executeWithArgs(sql);
        } catch (Throwable th) {
        }

    }

    private void createAtEquipmentMasterTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }

            // The square brackets quote the type names, which SQLite accepts; GUID_TX is the
            // primary key.
            String sql = "CREATE TABLE " +
                    "AT_EquipmentMaster ( " +
                    "PRI_ACCT_CD [NVARCHAR] ( 50 ) NULL , " +
                    "FRANID [NVARCHAR] ( 15 ) NULL , " +
                    "EQUIPMENT_NAME [NVARCHAR] ( 250 ) NULL , " +
                    "EQUIPMENT_TYPE [NVARCHAR] ( 250 ) NULL , " +
                    "PARENT_TYPE [NVARCHAR] ( 250 ) NULL , " +
                    "PARENT_TYPE_NAME [NVARCHAR] ( 250 ) NULL , " +
                    "BARCODE [NVARCHAR] ( 100 ) NULL , " +
                    "GUID_TX [NVARCHAR] ( 100 ) PRIMARY KEY NOT NULL , " +
                    "NOTE [NVARCHAR] ( 2000 ) NULL , " +
                    "ACTIVE [BIT] NULL , " +
                    "QSCode STRING (50), " +
                    "QSManufacturerId CHAR (2), " +
                    "QSModelNumber CHAR (10), " +
                    "QSIdentifier CHAR (10), " +
                    "QSFlag BOOL" +
                    ")";
            _helper.executeWithArgs(sql);
        } catch (Throwable th) {
        }

    }

    // Rebuilds EquipmentMaster with GUID_TX as primary key, copying its rows through a temp table.
    private void recreateEquipmentMaster() {
        try {
            // Holds the same fifteen columns as EquipmentMaster in the same order, since the
            // copies below use select *.
            String createTempTable = "CREATE TABLE TempEqpMst (" +
                    "GUID_TX TEXT," +
                    "ENTITY_CATEGORY_CODE TEXT," +
                    "PRI_ACCT_CD          TEXT," +
                    "FRANID               TEXT," +
                    "LGR_NM               TEXT," +
                    "BARCODE              TEXT," +
                    "NOTE                 TEXT," +
                    "ACTIVE               TEXT," +
                    "ENTITY_PARENT_CODE   TEXT," +
                    "ENTITY_CATEGORY_NAME TEXT," +
                    "QSCode               TEXT," +
                    "QSManufacturerId     CHAR (2)," +
                    "QSModelNumber        CHAR (10)," +
                    "QSIdentifier         CHAR (10)," +
                    "QSFlag               BOOL" +
                    ")";

            // A failure here, such as tempeqpmst already existing from an earlier run, is printed
            // and the copy below still runs.
            getDbHelper().executeWithArgs(createTempTable);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        try {
            String deleteTempTable = "DELETE FROM TempEqpMst";
            // select * requires EquipmentMaster to have exactly these fifteen columns; this method
            // runs before the EquipmentMaster column checks in doInBackground, so on a table still
            // missing some of them the insert fails, nothing is dropped, and the rebuild happens
            // on a later start.
            String insertTempTable = "insert into TempEqpMst select * from EquipmentMaster";
            String dropEquipmentMasterTable = "DROP TABLE EquipmentMaster";
            String createEquipmentMasterTable = "CREATE TABLE EquipmentMaster (" +
                    "GUID_TX TEXT PRIMARY KEY," +
                    "ENTITY_CATEGORY_CODE TEXT," +
                    "PRI_ACCT_CD          TEXT," +
                    "FRANID               TEXT," +
                    "LGR_NM               TEXT," +
                    "BARCODE              TEXT," +
                    "NOTE                 TEXT," +
                    "ACTIVE               TEXT," +
                    "ENTITY_PARENT_CODE   TEXT," +
                    "ENTITY_CATEGORY_NAME TEXT," +
                    "QSCode               TEXT," +
                    "QSManufacturerId     CHAR (2)," +
                    "QSModelNumber        CHAR (10)," +
                    "QSIdentifier         CHAR (10)," +
                    "QSFlag               BOOL" +
                    ")";

            String insertEquipmentMaster = "insert or replace into EquipmentMaster select * from TempEqpMst";
            String dropTempEqpMaster = "DROP TABLE TempEqpMst";
            // Emptied first so rows left in TempEqpMst from an earlier run are not copied back.
            getDbHelper().executeWithArgs(deleteTempTable);
            getDbHelper().executeWithArgs(insertTempTable);
            getDbHelper().executeWithArgs(dropEquipmentMasterTable);
            getDbHelper().executeWithArgs(createEquipmentMasterTable);
            // INSERT OR REPLACE collapses rows that share a GUID_TX into the last one copied.
            getDbHelper().executeWithArgs(insertEquipmentMaster);
            getDbHelper().executeWithArgs(dropTempEqpMaster);

        } catch (Throwable th) {
        }

    }


private void createTableWorkAuthSignRequestLog(){
		try{
			// RequestId alone is the primary key, so each request is logged once.
			getDbHelper().executeWithArgs("CREATE TABLE WorkAuthSignRequestLog ( "
									+ "GroupId VARCHAR (50),"
									+ "RequestId VARCHAR (50), "
									+ "LossId VARCHAR (50), "
									+ "TemplateId VARCHAR (50), "
									+ "SignatureId VARCHAR (50), "
									+ "EmailId STRING (1000), "
									+ "UploaderNote STRING (2000), "
									+ "UploadedBy STRING (200), "
									+ "UploadedOn DATETIME, "
									+ "PRIMARY KEY ( "
									+ "RequestId "
									+ ")"
									+ ")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	private void createTableSignInfoExportLog(){
		try{
			// GUID_tX is the primary key; SQLite treats the mixed-case name like GUID_TX.
			getDbHelper().executeWithArgs("CREATE TABLE SIGNINFOEXPORTLOG"
					+"(" 
					+"LOSS_ID VARCHAR(50),"
					+"XML_DATA TEXT,"
					+"GUID_tX TEXT PRIMARY KEY"
					+")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	private void createDeletedLossLogTable(){
		try{
			// GUID_TX is the primary key of each deleted-record row.
			getDbHelper().executeWithArgs("CREATE TABLE DELETED_LOSS_LOG"
					+"("
					+"GUID_TX TEXT PRIMARY KEY,"
					+"LOSS_ID VARCHAR(50),"
					+"XML_DATA TEXT,"
					+"DELETED_ON DATETIME,"
					+"DEL_USER_ID TEXT,"
					+"FRAN_ID TEXT,"
					+"PRI_ACCT_CD TEXT)");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	private void createTableProjectPictureTags(){
		try{
			// The six-column primary key includes PROGRAMGUID, DEVICETYPE and Category, so one
			// code can appear once per project, type, program, device type and category.
			getDbHelper().executeWithArgs("CREATE TABLE ProjectPictureTags ("
									+"ProjectId VARCHAR (100), "
									+"Type VARCHAR (150), "
									+"Code VARCHAR (150), "
									+"DisplayName VARCHAR (500), "
									+"Message VARCHAR (4000), "
									+"EntityQuery VARCHAR (20000), "
									+"ValidationQuery VARCHAR (20000), "
									+"OrderNo INTEGER,"
									+"PROGRAMGUID TEXT,"
									+"DEVICETYPE TEXT,"
									+"Category varchar(200),"
									+"ProgramName TEXT, "
									+" PRIMARY KEY (ProjectId, Type, Code,PROGRAMGUID,DEVICETYPE,Category)"
									+") ");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	private void createTablePictureGuidelineDefaults(){
		try{
			// Keyed on ID, PrimaryAccount, FranId and DeviceType.
			getDbHelper().executeWithArgs("CREATE TABLE PictureGuidelineDefaults ("
									+"ProgramId VARCHAR (100), "
									+"ProgramName text, "
									+"PrimaryAccount text, "
									+"FranId text, "
									+"DeviceType text, "
									+" TYPE text, "
									+"Category text, "
									+"Code text, "
									+"DisplayName text, "
									+"Message text, "
									+"Active text, "
									+"Id text, "
									+"OrderNo INTEGER, "
									+"EntityQuery text, "
									+"ValidationQuery text, "
									+"PRIMARY KEY (ID,PrimaryAccount,FranId,DeviceType)"
									+") ");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	private void createProjectComplianceTables(){
		try{
			// A failure creating ProgramCompliance is swallowed silently, while one creating
			// ComplianceNotes below is printed.
			getDbHelper().executeWithArgs("CREATE TABLE ProgramCompliance (ProjectId [STRING] (50),ProgramId [INT],"
								+"ComplianceId [INT] NOT NULL,"
								+"ComplianceName [STRING] (200),"
								+"ComplianceDescription [STRING] (500),"
								+"SectionGroup [STRING] (200),"
								+"ComplianceType [STRING] (50),"
								+"AlertLevel [INT] NOT NULL,"
								+"QueryText [STRING] (8000),"
								+"ValidateWithNote [BOOL],"
								+"GuidTx [STRING] (50),"
								+"DEVICETYPE TEXT," 
								+"ProgramName TEXT,"
								+"PRIMARY KEY(ProjectId,ProgramId,ComplianceId,DEVICETYPE)"
								+")");
		}catch(Throwable t){}
		try{
			getDbHelper().executeWithArgs("CREATE TABLE ComplianceNotes (NoteId [STRING] (50) NOT NULL,"
								+"ProjectId [STRING] (50),"
								+"ComplianceId [STRING] (1000),"
								+"Note [STRING] (8000),"
								+"NoteType [STRING] (50),"
								+"Active [BOOL],"
								+"CreatedBy [STRING] (100),"
								+"CreatedOn [DATETIME],"
								+"CreatedName [STRING] (200),"
								+"ComplianceType [STRING] (50),"
								+"ItemId VARCHAR (50), "
								+"ItemType VARCHAR (50),"
								+"TRIPID TEXT,"
								+"PRIMARY KEY (NoteId ASC)"
								+")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void createMicaServerAppsTable() {
		try{
			// IF NOT EXISTS creates the table once. SiteCode is the primary key and the other
			// three columns are UNIQUE, so on later starts each insert below fails and is ignored:
			// rows are added once and keep their stored values even if these literals change.
			getDbHelper().executeWithArgs(
					"CREATE TABLE IF NOT EXISTS MICA_SERVER_APPS ( " +
					"SiteCode VARCHAR (50) PRIMARY KEY, " +
					"PrimaryAccount VARCHAR (50) UNIQUE, " +
					"AppId INT UNIQUE, " +
					"AppName VARCHAR (50) UNIQUE " + 
					")");
		}
		catch(Throwable t) { }

		try{
			// Each of the fourteen inserts has its own try, so a conflict on one does not stop the
			// others.
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'bms', 'BMS', 5, 'Contractor_Web_BMS' )");
		}
		catch(Throwable t) { }
		
		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'crc', 'CRC', 25, 'Contractor_Web_CRC' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'general', 'GENERAL', 24, 'Contractor_Web_GENERAL' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'micaweb', 'PAC', 12, 'Contractor_Web_WEB' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'pdes', 'PDES', 4, 'Contractor_Web_PDES' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'pdr', 'PDR', 3, 'Contractor_Web_PDR' )");
		}
		catch(Throwable t) { }
		
		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'puroclean', 'PURO', 8, 'Contractor_Web_PUROCLEAN' )");
		}
		catch(Throwable t) { }
		
		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'rainbow', 'RAIN', 7, 'Contractor_Web_RAINBOW' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'rytech', 'RYTECH', 6, 'Contractor_Web_RYTECH' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'stanley', 'STANLEY', 9, 'Contractor_Web_STANLEY' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'stanleytest', 'STM-T', 26, 'Contractor_Web_STANLEY_TEST' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'svm', 'SVM', 10, 'Contractor_Web_SVM' )");
		}
		catch(Throwable t) { }
		
		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'pro', 'PRO', 11, 'Contractor_Web_PRO' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().executeWithArgs(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'demo', 'DEMO', 2, 'Contractor_Web_DEMO' )");
		}
		catch(Throwable t) { }

	} 

	private void insertRowsToAreaDetails() {
		try{
			// Emptied first so the reload from areadetailinsert.sql does not duplicate rows.
			getDbHelper().executeWithArgs(
					"DELETE FROM AreaDetail");
		}
		catch(Throwable t) { }
		
		ArrayList<String> insertSqls = getInsertSql("areadetailinsert.sql");
		new ParsingUtil().doBulkInsert(insertSqls);
	}
	
	private void creatThirdPartyEquipmentSitesTable() {
		try{
			// The \n and \t in the statement are whitespace to SQLite; the key spans SiteSource,
			// SiteUniqueId, PrimaryAccount and FranId.
			getDbHelper().executeWithArgs("CREATE TABLE IF NOT EXISTS ThirdPartyEquipmentSites (\n"+
				"    SiteSource   TEXT  NOT NULL,\n"+
				"    SiteUniqueId TEXT  NOT NULL,\n"+
				"    SiteText     TEXT ,\n"+
				"    SiteId       TEXT  NOT NULL,\n"+
				"    SiteType       TEXT ,\n"+
				" \t LocationId   TEXT ,\n"+
				"    FranchiseId  TEXT ,\n"+
				"    PrimaryAccount text  NOT NULL,\n" + 
				"    FranId      text NOT NULL,"+
				"     \n"+
				"    PRIMARY KEY (\n"+
				"        SiteSource,\n"+
				"        SiteUniqueId,\n"+
				"    PrimaryAccount ,\n"+
				"    FranId\n"+
				"    )\n"+
				")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void creatThirdPartyEquipmentTable() {
		try{
			// The key on PrimaryAccount, FranId, EquipmentUniqueId and EquipmentSource keeps one
			// row per piece of equipment per source and account.
			getDbHelper().executeWithArgs("CREATE TABLE IF NOT EXISTS ThirdPartyEquipment (\n"+
			    "    PrimaryAccount                  text NOT NULL,\n"+
				"    FranId      text NOT NULL,     \n"+
			    "    EquipmentUniqueId text NOT NULL,                                                                                                                                                                                                                                                                                                                                  \n"+
			    "    EquipmentSource    text  NOT NULL,\n"+
			    "    EquipmentId text ,\n"+
			    "    EquipmentTypeId text,\n"+
			    "    EquipmentName text,\n"+
			    "    EquipmentType text,\n"+
			    "    BarCodeID text,\n"+
			    "    BarCodeText text,\n"+
			    "    MICAEquipmentType text,\n"+
			    "    MICAEquipmentSubType text,\n"+
			    "    MICADehumidifierId text,\n"+
				"    Primary key(PrimaryAccount,FranId,EquipmentUniqueId,EquipmentSource) \n"+
				")");
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	private void creatThirdPartyEquipmentCurrentLocationsTable() {
		try{
			// One current location row per equipment and site pair.
			getDbHelper().executeWithArgs("CREATE TABLE IF NOT EXISTS ThirdPartyEquipmentCurrentLocations (\n"+
				"    EquipmentUniqueId                  text  NOT NULL,\n"+
				"    SiteUniqueId      text NOT NULL,\n"+
				"    SiteType   text ,\n"+
				"    Timestamp    Date ,\n"+
				"    Status text ,\n"+
				"    Synched text,\n"+
				"    SynchTimestamp Date,\n"+
				"    TIMESTAMPUTC DATE,\n"+
				"    StatusUpdaterName TEXT,\n"+
				"    StatusUpdaterFullName TEXT,\n"+
				"    Primary key(EquipmentUniqueId,SiteUniqueId) \n"+
				")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	private void createTableLossLinkedJobs() {
		try{
			// Id is the primary key; LinkedJobNumber is not in this list and comes from the column
			// check in doInBackground.
			getDbHelper().executeWithArgs("CREATE TABLE IF NOT EXISTS LossLinkedJobs ("+
			"  Id TEXT PRIMARY KEY," +
			"ProjectId TEXT," +
	    	"PrimaryAccount TEXT," +			
	    	"LinkedJobId TEXT," +
	    	"LinkedJobSource TEXT,"+
	    	"LinkedJobName TEXT,"+
	    	"TimeStampUtc DATE,"+
	    	"Active text"+
	    	")");
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	private void createTableTPEUploadQueue() {
		try{
			// GUID_TX keys each queued upload with its JSON body and timestamp.
			getDbHelper().executeWithArgs("CREATE TABLE IF NOT EXISTS TPEUploadQueue("+
					"GUID_TX TEXT PRIMARY KEY, "+
					"EquipmentUniqueId text,"+
			"SiteUniqueId text,"+
			"JsonBody Text,"+
			"TimeStamp date"+
			")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void createExternalNoteTable() {
		try{
			// Create-or-fail: the first start makes the table and later starts print the failure.
			getDbHelper().executeWithArgs("CREATE TABLE ExternalNote (" +
			"Guid_Tx nvarchar(100) PRIMARY KEY, "+
			"ProjectId nvarchar(100), "+
			"Nm nvarchar(200), "+
			"Desc_Tx TEXT, "+
			"NoteURL nvarchar(2000), "+
			"Type nvarchar(200), "+
			"NoteSource nvarchar(200), "+
			"DateEntered DATE, "+
			"EnteredBy nvarchar(100), "+
			"VISIBILITY_CD nvarchar(50), "+
			"Active BIT"+
			")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void createEventFlowStateTable() {
		try{
			// Guid_Tx is the primary key; failures on an existing table are printed.
			getDbHelper().executeWithArgs("CREATE TABLE ProAssistEventFlowState (" +
			"Guid_Tx nvarchar(100) PRIMARY KEY, "+
			"LossGuid nvarchar(100), "+
			"AssignedUserId INTEGER, "+
			"AssignedUserFullName nvarchar(200), "+
			"Note TEXT, "+
			"PLST_DS_TX nvarchar(200), "+
			"PLST_CD_TX nvarchar(100), "+
			"CreationDateUtc DATE, "+
			"CreatedByUserID nvarchar(20), "+
			"Appointmentstatus nvarchar(100), "+
			"AppointmentTimeStampUTC DATE, "+
			"AssignTimeStampUTC DATE, "+
			"PortalIdentifier nvarchar(100), "+
			"ProjectIdentifier nvarchar(100), "+
			"EventFlowIdentifier nvarchar(100), "+
			"DateInitiatedUtc DATE, "+
			"UserFullName nvarchar(200), "+
			"Active BIT, "+
			"DEVICE_TYPE nvarchar(20)"+
			")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void createNoteCategoryTable() {
		try{
			// CategoryCode is the primary key; CategoryType is not listed here and is the column
			// doInBackground tries to add at the start of each run.
			getDbHelper().executeWithArgs("CREATE TABLE NoteCategory (" +
			"CategoryText nvarchar(200), "+
			"CategoryCode nvarchar(20) PRIMARY KEY, "+
			"CategoryOrder INTEGER, "+
			"Active BIT, "+
			"IsExternalCategory BIT"+			
			")");
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	private void createAndPopulateCountriesTable() {
		try{
			// IF NOT EXISTS, then a full DELETE, so the two rows below are inserted afresh each
			// call without key conflicts.
			getDbHelper().executeWithArgs("CREATE TABLE IF NOT EXISTS Countries(CODE VARCHAR(5) PRIMARY KEY,COUNTRYNAME NVARCHAR(100))");
		}catch(Throwable t){
			t.printStackTrace();
		}
		
		try{
			getDbHelper().executeWithArgs("DELETE FROM Countries");
		}catch(Throwable t) {}
		
		try{
			// One compiled statement is reused for both rows; clearBindings before each set of
			// binds keeps values from the previous row out.
			SQLiteStatement insert = getDbHelper().db.compileStatement("INSERT INTO Countries(CODE,COUNTRYNAME) VALUES(?,?)");
			ContentValues rowValues = new ContentValues();
			rowValues.put("CODE","US");
			rowValues.put("COUNTRYNAME","United States");
			insert.clearBindings();
			insert.bindString(1, "US");
			insert.bindString(2, "United States");
			insert.executeInsert();
			
			rowValues.clear();
			rowValues.put("CODE","CA");
			rowValues.put("COUNTRYNAME", "Canada");
			insert.clearBindings();
			insert.bindString(1, "CA");
			insert.bindString(2, "Canada");
			// Both inserts share one try, so if the US row fails the Canada row is not inserted.
			insert.executeInsert();
		}catch(Throwable t) {}
	}
	
	private void createAndPopulateStatesTable()
	{
		try{
			// The key on COUNTRY_CODE and STATE_ABBR_CD lets the same abbreviation exist once in
			// each country.
			getDbHelper()
			.executeWithArgs("CREATE TABLE IF NOT EXISTS States(STATE_ABBR_CD VARCHAR(5) , STATE_NAME_CD NVARCHAR(30),COUNTRY_CODE VARCHAR(5),PRIMARY KEY (COUNTRY_CODE, STATE_ABBR_CD))");
		}catch(Throwable t){
			t.printStackTrace();
		}
		
		try{
			// Cleared so the reload below does not hit the primary key; Canadian entries go in
			// first, then the US ones.
			getDbHelper().executeWithArgs("DELETE FROM States");
		}catch(Throwable t) {}
		populateCanadaStates();
		populateUsaStates();
	}
	
	private void populateUsaStates()
	{
		// entries look like "Name(AB)"; the "SELECT" placeholder is skipped
		String[] states = _context.getResources().getStringArray(R.array.statetype);		
		for(String state: states)
		{
			// The SELECT placeholder entry, matched in any case, is skipped so it never becomes a
			// row.
			if(!"SELECT".equalsIgnoreCase(state)){ 
				String name=state.substring(0,(state.indexOf("(")));
				String stateCode= state.substring((state.indexOf("(")+1),(state.indexOf(")")));
				// Debug traces of each parsed name and code.
				Log.d("a",name);
				Log.d("b",stateCode);
				ContentValues rowValues = new ContentValues();
				rowValues.put("STATE_ABBR_CD",stateCode);
				rowValues.put("STATE_NAME_CD",name);
				rowValues.put("COUNTRY_CODE", "US");
				try{
					// Each state insert has its own try, so a failure on one entry does not stop
					// the others.
					insertValuesToStatesTable(stateCode, name, "US");
				}catch(Throwable t) {}
				
			}
		}
		
	}

	private void populateCanadaStates()
	{
		// Thirteen provinces and territories follow, each with its own try, so one failed insert
		// leaves the rest in place.
		ContentValues rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","NL");
		rowValues.put("STATE_NAME_CD","Newfoundland and Labrador");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","PE");
		rowValues.put("STATE_NAME_CD","Prince Edward Island");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","NS");
		rowValues.put("STATE_NAME_CD","Nova Scotia");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","NB");
		rowValues.put("STATE_NAME_CD","New Brunswick");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","QC");
		rowValues.put("STATE_NAME_CD","Quebec");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","ON");
		rowValues.put("STATE_NAME_CD","Ontario");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","MB");
		rowValues.put("STATE_NAME_CD","Manitoba");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","SK");
		rowValues.put("STATE_NAME_CD","Saskatchewan");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","AB");
		rowValues.put("STATE_NAME_CD","Alberta");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","BC");
		rowValues.put("STATE_NAME_CD","British Columbia");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","YT");
		rowValues.put("STATE_NAME_CD","Yukon");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","NT");
		rowValues.put("STATE_NAME_CD","Northwest Territories");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
		rowValues = new ContentValues();
		rowValues.put("STATE_ABBR_CD","NU");
		rowValues.put("STATE_NAME_CD","Nunavut");
		rowValues.put("COUNTRY_CODE", "CA");
		try{
			insertValuesToStateTable(rowValues);
		}catch(Throwable t) {}
	}
	
	private void insertValuesToStatesTable(String stateAbbrCd, String stateNameCd, String countryCode) {
		try{
			// A new statement is compiled for each call; a failing insert, such as one that
			// repeats an existing key, is swallowed.
			SQLiteStatement insert = getDbHelper().db.compileStatement("INSERT INTO States(STATE_ABBR_CD,STATE_NAME_CD,COUNTRY_CODE) VALUES(?,?,?)");
			insert.clearBindings();
			insert.bindString(1, stateAbbrCd);
			insert.bindString(2, stateNameCd);
			insert.bindString(3, countryCode);
			insert.executeInsert();
		}catch(Throwable t) {}
	}
	
	private void insertValuesToStateTable(ContentValues cv) {
		// Adapts the ContentValues rows of populateCanadaStates to insertValuesToStatesTable by
		// reading the three keys.
		insertValuesToStatesTable(cv.getAsString("STATE_ABBR_CD"), cv.getAsString("STATE_NAME_CD"), cv.getAsString("COUNTRY_CODE"));
	}
}
