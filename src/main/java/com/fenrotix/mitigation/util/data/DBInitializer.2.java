package com.fenrotix.mitigation.util.data;
import android.os.AsyncTask;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This background task brings the local database up to date on each start. On a first run it
 * creates the tables and loads their initial rows. On later runs it adds tables and columns that
 * are not there yet and refreshes some reference data. The String params are never read, and the
 * result is the string "Success" or "Failure".
 */
public class DBInitializer extends AsyncTask<String, Integer, String> {

    /**
     * The helper is static, so one instance is shared by every task object for the life of the
     * process. It is fetched through getDbHelper() at the places that check for null, and once
     * assigned it is reused by all later steps.
     */
    private static DBHelper _helper;
    /**
     * This is set to true on either path when isVersionUpdated reports a change against "1000".
     * Nothing in doInBackground sets it back to false.
     */
    private boolean versionChanged;
    /**
     * This stays 0 unless the stored previous version parses as an int. Only the first-run path
     * tries to parse it.
     */
    int prevVersion = 0;

    @Override
    protected String doInBackground(String... params) {

        // These three calls, the key deletion and the NoteCategory change below run on every
        // start, before the branch, whichever path follows.
        createContactsTable();
        createApiConfigTable();
        createLossContactMappingTable();
        // The key is cleared on every start, so anything reading it finds it absent until
        // something stores it again.
        Utils.deleteKeyValue(Constants.EXPIRY_POPUP_KEY);
        try {
            // There is no existence check here. Once CategoryType exists the call fails and the
            // empty catch hides the failure, so in effect the column is added only once.
            GenericDAO.alterTable("NoteCategory", "CategoryType");
        } catch (Throwable t) {
        }

        String result;
        // isDbTablesCreated() chooses the path. false runs the full first-run setup, and true runs
        // the in-place upgrade after the else.
        if (!isDbTablesCreated()) {
            createDeletedLossLogTable();
            createTableWorkAuthSignRequestLog();
            createTableSignInfoExportLog();
            createWorkflpwTabTable();
            createSlaRulesTable();
            createTripInfoTable();
            createView();
            createTables();
            createTableProjectWfItems();
            createProjectQueriesTable();
            createTableMoistureMeters();
            createMoistureContentTable();
            createOwnerStateTable();
            createAreaTypesTable();
            createAreaDetailsTable();
            // insertRowsToAreaDetails is only called after createAreaDetailsTable, on both paths;
            // keep that order.
            insertRowsToAreaDetails();
            createPWDSLossCodeTable();
            createLineItemCategoryItemTable();
            try {
                // Integer.parseInt throws NumberFormatException for null or non-numeric text. It
                // is caught and only printed, which leaves prevVersion at 0.
                prevVersion = Integer.parseInt(getPreviousVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The comparison uses a fresh getPreviousVersion() call, not prevVersion. A stored
            // value that fails to parse above still takes part here as text.
            if (isVersionUpdated(String.valueOf(1000), getPreviousVersion())) {
                versionChanged = true;
                deleteImaegeConfigRecord();
                deleteItems(_helper);
                deleteItems(_helper);
                // Line item category values are only inserted inside the version check. When no
                // change is reported, the existing rows are left as they are.
                insertLineItemCategoryValues();
                insertLineItemCategoryItemValues();
                // override the previous Dehu factors
                deleteDehuFactors(_helper);
                insertDehuFactors(_helper);
                // The version is recorded only after the reloads above. If any of those calls
                // throws, nothing catches it here, so the version is not stored and the whole
                // block runs again on the next start.
                updateVersionInfo(String.valueOf(1000));

                // drop the Dehu factor tables; they are only recreated if dropping did not fail
                try {
                    // On this path the static helper may not be assigned yet when the drops start,
                    // so it is fetched here before the first DROP.
                    if (_helper == null) {
                        _helper = getDbHelper();
                    }
                    try {
                        // Each DROP has its own catch. A failed DROP, for example when the table
                        // does not exist yet, is printed and does not stop the CREATE statements
                        // below from running.
                        _helper.performFun1("DROP TABLE DEHU_CALC_FACTORS");
                    } catch (Exception sfe) {
                        sfe.printStackTrace();
                    }

                    try {
                        _helper.performFun1("DROP TABLE DEHU_CALC_FACTOR_DETAILS");
                    } catch (Exception sfe) {
                        sfe.printStackTrace();
                    }

                    //recreate these tables again in db
                    try {
                        if (_helper == null) {
                            _helper = getDbHelper();
                        }
                        // CREATE TABLE without IF NOT EXISTS fails when the table is still
                        // present. That failure is swallowed, so the old table stays with its old
                        // definition and rows, and the delete and insert calls that follow act on
                        // it.
                        _helper.performFun1("CREATE TABLE DEHU_CALC_FACTORS(DEHU_FACTOR VARCHAR(50),DEHU_FACTOR_NM VARCHAR(500),DEHU_FACTOR_DESC VARCHAR(2000),ACTIVE BOOLEAN,PRIMARY KEY(DEHU_FACTOR ASC))");
                    } catch (Throwable t) {
                    }

                    try {
                        if (_helper == null) {
                            _helper = getDbHelper();
                        }
                        // The primary key is composite, so FACTOR_ITEM_ID only has to be unique
                        // within one DEHU_FACTOR. Inserting the same pair of values twice fails.
                        _helper.performFun1("CREATE TABLE DEHU_CALC_FACTOR_DETAILS(DEHU_FACTOR VARCHAR(50),FACTOR_ITEM_ID INT,FACTOR_ITEM_NM VARCHAR(500),FACTOR_ITEM_DESC VARCHAR(2000),FACTOR_ITEM_VALUE DECIMAL,ACTIVE BOOLEAN,PRIMARY KEY(DEHU_FACTOR ASC,FACTOR_ITEM_ID ASC))");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } catch (Throwable t) {
                }
                // override the previous Dehu factors
                deleteDehuFactors(_helper);
                // Any rows inserted before the drop went away with the dropped tables. Inserting
                // again here fills the tables that were just recreated, so this has to stay after
                // the CREATE statements.
                insertDehuFactors(_helper);
            }
            // This runs whether or not the version changed, and it is called again at the end of
            // the method on both paths.
            loadLineItemCategoryRecords();
            try {
                // Everything in this try stops at the first failure. If the META_INFO insert
                // throws, none of the class, category, activity type, dehu id or load factor
                // inserts run on this start, and the empty catch leaves no log.
                _helper.performFun1("INSERT INTO META_INFO VALUES('Y')");
                insertClassValues();
                insertCategoryValues();
                insertActivityTypes();
                insertInitialDehuId();
                insertLoadFactorValues();
            } catch (Throwable t) {
            }

            // creating Shortcut for App
            try {
                // The call is wrapped so that a failure to add the shortcut does not stop the
                // table creation that follows.
                createAppShortCut();
            } catch (Throwable t) {
            }
            // These calls are not wrapped. An exception from any of them ends the task here,
            // before the countries and states tables are created.
            creatThirdPartyEquipmentSitesTable();
            creatThirdPartyEquipmentTable();
            creatThirdPartyEquipmentCurrentLocationsTable();
            createTableLossLinkedJobs();

            // Create table for pending upload
            createTableTPEUploadQueue();
            // The upgrade path calls the same two methods, so both paths make these calls on every
            // run.
            createAndPopulateCountriesTable();
            createAndPopulateStatesTable();
            // The first-run path always returns "Failure". Only the upgrade path can return
            // "Success", and only when isLoggedIn() is true.
            result = "Failure";
        } else {

            // validate if version is updated and carry out version ID specific code here
            if (isVersionUpdated(String.valueOf(1000), getPreviousVersion())) {
                versionChanged = true;
                deleteImaegeConfigRecord();
            }

            createAndPopulateCountriesTable();
            createAndPopulateStatesTable();
            insertClassValues();
            insertCategoryValues();
            createDeletedLossLogTable();
            createTableWorkAuthSignRequestLog();
            createTableSignInfoExportLog();
            creatThirdPartyEquipmentSitesTable();
            creatThirdPartyEquipmentTable();
            creatThirdPartyEquipmentCurrentLocationsTable();
            createTableLossLinkedJobs();
            createTableTPEUploadQueue();
            // This is called before the EquipmentMaster column checks further down, so those
            // checks see the table as this call leaves it.
            recreateEquipmentMaster();

            // drop the Dehu factor tables; they are only recreated if dropping did not fail
            try {
                try {
                    _helper.performFun1("DROP TABLE DEHU_CALC_FACTORS");
                } catch (Exception sfe) {
                    sfe.printStackTrace();
                }

                try {
                    _helper.performFun1("DROP TABLE DEHU_CALC_FACTOR_DETAILS");
                } catch (Exception sfe) {
                    sfe.printStackTrace();
                }

                //recreate these tables again in db
                try {
                    // The null check comes before each CREATE. Once the helper is assigned, the
                    // static field keeps it for every later step in this and later tasks.
                    if (_helper == null) {
                        _helper = getDbHelper();
                    }
                    _helper.performFun1("CREATE TABLE DEHU_CALC_FACTORS(DEHU_FACTOR VARCHAR(50),DEHU_FACTOR_NM VARCHAR(500),DEHU_FACTOR_DESC VARCHAR(2000),ACTIVE BOOLEAN,PRIMARY KEY(DEHU_FACTOR ASC))");
                } catch (Throwable t) {
                }

                try {
                    if (_helper == null) {
                        _helper = getDbHelper();
                    }
                    _helper.performFun1("CREATE TABLE DEHU_CALC_FACTOR_DETAILS(DEHU_FACTOR VARCHAR(50),FACTOR_ITEM_ID INT,FACTOR_ITEM_NM VARCHAR(500),FACTOR_ITEM_DESC VARCHAR(2000),FACTOR_ITEM_VALUE DECIMAL,ACTIVE BOOLEAN,PRIMARY KEY(DEHU_FACTOR ASC,FACTOR_ITEM_ID ASC))");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Throwable t) {
            }
            // override the previous Dehu factors
            deleteDehuFactors(_helper);
            // On the upgrade path the drop and recreate above sit outside any version check. So
            // the dehu factor tables are emptied and refilled on every start that reaches this
            // branch, not only when the version changes. The refill inside the later version block
            // repeats it.
            insertDehuFactors(_helper);
            createWorkflpwTabTable();
            createSlaRulesTable();
            createTableProjectWfItems();
            createPWDSLossCodeTable();
            createOwnerStateTable();
            createAreaTypesTable();
            createAreaDetailsTable();
            // This call follows createAreaDetailsTable here as well, matching the order on the
            // first-run path.
            insertRowsToAreaDetails();
            createProjectQueriesTable();
            createTableMoistureMeters();
            createMoistureContentTable();
            // createTripInfoTable runs here, ahead of the TRIPINFO MINDATE and MAXDATE checks
            // further down in this branch.
            createTripInfoTable();
            createView();

            createLineItemCategoryItemTable();
            insertClassValues();
            createPrimaryAccountTeamTable();
            createTempCategoryTable();
            createTempCategoryItemTable();

            // This is the second check against the same stored version; see the first check near
            // the top of this branch. updateVersionInfo stays last in this block, so the new
            // version is only recorded after the reloads before it have run.
            if (isVersionUpdated(String.valueOf(1000), getPreviousVersion())) {
                deleteItems(_helper);
                insertLineItemCategoryValues();
                insertLineItemCategoryItemValues();
                // override the previous Dehu factors
                deleteDehuFactors(_helper);
                insertDehuFactors(_helper);
                updateVersionInfo(String.valueOf(1000));
            }

            loadLineItemCategoryRecords();

            try {
                // The column upgrades start here. Each block checks for the column and adds it
                // only when absent, inside its own try. Because of the check, running the whole
                // list on every start changes nothing for columns already present. Because of the
                // separate tries, a failure on one table does not stop the checks for the others.
                // The three-argument alterTable passes the declared type, and the two-argument
                // form passes none.
                if (!GenericDAO.isColumnExists("SERVICEDATA", "LOSS_GUID")) {
                    GenericDAO.alterTable("SERVICEDATA", "LOSS_GUID", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                // createPrimaryAccountTeamTable is called earlier in this branch, before this
                // check.
                if (!GenericDAO.isColumnExists("PRIMARY_ACCOUNT_TEAMS",
                        "LocationLogoUrl")) {
                    GenericDAO.alterTable("PRIMARY_ACCOUNT_TEAMS",
                            "LocationLogoUrl", "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                // createTableLossLinkedJobs is called earlier in this branch, before this check.
                if (!GenericDAO.isColumnExists("LossLinkedJobs", "LinkedJobNumber")) {
                    GenericDAO.alterTable("LossLinkedJobs", "LinkedJobNumber",
                            "TEXT");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                // WORKAUTHORIZATION_SAVETEMPLATE_STORE gets more columns further down, from
                // CREATION_USER_ID through DIRTY, with other tables in between. Each column has
                // its own check and try, so they are added one at a time and independently.
                if (!GenericDAO.isColumnExists("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "CREATION_DT")) {
                    GenericDAO.alterTable("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "CREATION_DT", "DATE");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                // MOISTURE_METERS gets LOW_RANGE here and HIGH_RANGE a few blocks down, both as
                // DOUBLE. createTableMoistureMeters is called earlier in this branch.
                if (!GenericDAO.isColumnExists("MOISTURE_METERS", "LOW_RANGE")) {
                    GenericDAO.alterTable("MOISTURE_METERS", "LOW_RANGE", "DOUBLE");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ComplianceNotes", "ItemId")) {
                    // ComplianceNotes gets ItemId, ItemType and TripId as VARCHAR (50) in three
                    // separate blocks. If one ALTER fails, the other two still run.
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
                if (!GenericDAO.isColumnExists("DehuRecommendationRange", "Insurance_Nm")) {
                    // This uses the two-argument alterTable, so no type is given here. The
                    // DehuRecommendationRange CREATE statement further down does not list
                    // Insurance_Nm, so a table first made there gains this column from this check
                    // on a later start.
                    GenericDAO.alterTable("DehuRecommendationRange", "Insurance_Nm");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                // From here on the blocks catch Exception rather than Throwable as above. An Error
                // thrown by one of these calls, such as OutOfMemoryError, is not caught and ends
                // the task.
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
                    // QSManufacturerId CHAR (2) and QSModelNumber CHAR (10) use the same declared
                    // types as the EquipmentMaster columns of the same names, both in the checks
                    // further down and in its CREATE statement.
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
                    // AREA_AFFECTED_LN_FEET is declared INTEGER, while the _TX variant and the two
                    // percent columns below are added through the two-argument form without a
                    // type.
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
            // values runs parallel to strngs: values[i] is the declared type of strngs[i], and
            // both arrays hold 35 entries. For example, index 0 WALL_AFF_SQFT_DC is INTEGER, index
            // 10 WALL_SQFT is DOUBLE, index 22 DTL_DEHHU_CALC is BOOLEAN, index 28 BOD_FACTOR is
            // REAL and index 34 MAPPED_GUID is TEXT. Adding a name without its type at the same
            // position shifts every later type by one. A values array shorter than strngs throws
            // ArrayIndexOutOfBoundsException in the loop below, and nothing here catches it.
            String[] values = {"INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                    "INTEGER", "INTEGER", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE", "DOUBLE",
                    "DOUBLE", "DOUBLE", "INTEGER", "INTEGER", "INTEGER", "BOOLEAN", "INTEGER", "INTEGER", "INTEGER",
                    "INTEGER", "INTEGER", "REAL", "REAL", "REAL", "REAL", "REAL", "INTEGER", "TEXT"};

            int len = strngs.length;
            // index starts at 0 and is incremented once per pass, just like i, so it always equals
            // i. The two counters only stay aligned because of that.
            int index = 0;
            // The list gets one single-entry map per column, in the same order as strngs. For
            // example, its first element is {WALL_AFF_SQFT_DC=INTEGER} and its last is
            // {MAPPED_GUID=TEXT}.
            ArrayList<HashMap<String, String>> mapsColls = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < len; i++) {
                String temp = strngs[i];
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(temp, values[index]);
                mapsColls.add(map);
                index++;
            }

            // alterTableColumns receives the DRY_AREA column names together with their
            // single-entry type maps. The call is not wrapped in a try here, so anything it throws
            // ends the task before the remaining column checks and table creations run.
            alterTableColumns("DRY_AREA", strngs, mapsColls);

            try {
                // The column checks run before the CREATE statements at the end of this branch.
                // When a table is first made by one of those statements, any column its CREATE
                // statement does not list is only added here on a later start. DYNAMIC_FORMS is
                // one such table: its CREATE statement lists none of IsDefault, LABEL, ISMULTIPLE,
                // ALERTTYPE, IS_WORKFLOW_ITEM or WORKFLOW_ITEM_KEY.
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
                // The STATUS_RULE_SETTING CREATE statement further down lists neither QueryText
                // nor INSURANCE_NM. A table first made by that statement gets both columns from
                // these checks on a later start.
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
                    GenericDAO.alterTable("ModuleSubscription", "CREATION_DT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription_Detail", "CREATION_USER_ID")) {
                    GenericDAO.alterTable("ModuleSubscription", "CREATION_USER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription_Detail", "UPDATE_USER_ID")) {
                    GenericDAO.alterTable("ModuleSubscription", "UPDATE_USER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!GenericDAO.isColumnExists("ModuleSubscription_Detail", "UPDATE_DT")) {
                    GenericDAO.alterTable("ModuleSubscription", "UPDATE_DT");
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
                // Unquoted SQL table names ignore case, so MoistureReading here and
                // MOISTUREREADING below refer to the same table.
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
                // Unquoted SQL table names ignore case, so these losspic statements act on the
                // same table as the LOSSPIC ones above.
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
                    GenericDAO.alterTable("losspic", "VERSION", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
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
                if (!GenericDAO.isColumnExists("LOSS", "STATUS")) {
                    GenericDAO.alterTable("LOSS", "STATUS", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // DIRTY is added as INTEGER on every table that gets it in these checks. The
                // ACTION_ITEM, ACTION_ITEM_STATUS and DYNAMIC_FIELDRECORD CREATE statements below
                // declare it the same way.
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
                    // WALL_AFF_SQFT_DC and WALL_AFF_SQFT_PER are declared INTEGER here, the same
                    // as in the DRY_AREA list above.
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
                // DRY_CHAMBER gets the same dehu calculation columns with the same types as the
                // DRY_AREA list above. That means DTL_DEHHU_CALC BOOLEAN, the five _INDEX columns
                // INTEGER, and BOD, BC, CLASS, HVAC and WEATHER _FACTOR REAL. PINTS_DTL comes in
                // addition.
                if (!GenericDAO.isColumnExists("DRY_CHAMBER", "DTL_DEHHU_CALC")) {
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
            try {
                if (!GenericDAO.isColumnExists("DYNAMIC_RECORD", "DIRTY")) {
                    GenericDAO.alterTable("DYNAMIC_RECORD", "DIRTY", "INTEGER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Dehu odometerreadings dirty column
            try {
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
                // ISENCRYPTED is added as TEXT on LOSS, CONTACT, PHONE and ADDRESS here, and on
                // SUPERVISORINFO below.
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
                // LOSS gets the same dehu calculation set as DRY_CHAMBER, with the same types,
                // except CLASS_FACTOR.
                if (!GenericDAO.isColumnExists("LOSS", "DTL_DEHHU_CALC")) {
                    GenericDAO.alterTable("LOSS", "DTL_DEHHU_CALC", "BOOLEAN");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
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
                if (!GenericDAO.isColumnExists("SUPERVISORINFO", "IS_SSO_USER")) {
                    // Flag-like columns are declared differently from table to table. IS_SSO_USER
                    // and IS_MFA_USER are INTEGER, ISENCRYPTED is TEXT, QSFlag is BOOL, and
                    // HAS_DYN_ROWS and READ_ONLY are BIT. Code reading them has to match the
                    // declared type of each.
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
                if (!GenericDAO.isColumnExists("TEMPCATEGORYITEM", "ATT_GRP_ID_NB")) {
                    // createTempCategoryItemTable is called earlier in this branch, before these
                    // TEMPCATEGORYITEM checks.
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
                    GenericDAO.alterTable("DYNAMIC_FIELDS", "DIRTY", "INTEGER");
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
                // GUID_TX and TRIP_TYPE are declared NVARCHAR(50), the same type used for the
                // TRIPID columns added to the log and reading tables below.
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
                // TRIPID is added as NVARCHAR(50) to DRY_LOG_DETAIL, DRY_OUTSIDE_LOG_DETAIL and
                // MOISTUREREADING, each in its own block.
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
                // createTripInfoTable runs earlier in this branch, before these TRIPINFO checks.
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
                    // METER_ID and HEIGHT are nvarchar(100). HEIGHT is a separate column from the
                    // Height_Tx TEXT column added above, so each has its own check.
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
                // createProjectQueriesTable is called earlier in this branch, before this check.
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
                // Each CREATE below sits in its own try with an empty catch, so one failure does
                // not stop the rest and leaves no trace. A table that already exists keeps its old
                // definition. A new column for such a table therefore has to be added in the
                // column checks above as well as in its CREATE statement here.
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // There is no key here, so the table itself does not stop two rows from having the
                // same KEY.
                _helper.performFun1("CREATE TABLE KEYVALTAB(KEY TEXT,VAL TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // SCREEN_NAME is the primary key, so each screen has at most one link row, and a
                // second insert for the same screen fails.
                _helper.performFun1("CREATE TABLE HelpLinks (SCREEN_NAME VARCHAR (60) PRIMARY KEY, URL_LINK VARCHAR (3500), VISIBLE BOOLEAN)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // This CREATE statement does not list Insurance_Nm; the check for that column
                // above adds it on a later start.
                _helper.performFun1("CREATE TABLE DehuRecommendationRange(Id TEXT PRIMARY KEY,LowerRange INTEGER,UpperRange INTEGER,RangeType TEXT,Active TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE MODULESUBSCRIPTION(id TEXT,guid_tx TEXT,parent_id TEXT,parent_type TEXT,ref_code TEXT,ref_type TEXT,required TEXT,required_after_dryout_confirm TEXT,active)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE TYPE_LIST(FRANID TEXT,PRI_ACCT_CD TEXT,PARENT_TYPE TEXT,TYPE_CD_TX TEXT,TYPE_DESC TEXT,GUID_TX TEXT PRIMARY KEY,REATION_USER_ID TEXT,CREATION_DT TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // SERIAL is the primary key, so there is one row per serial.
                _helper.performFun1("CREATE TABLE TRUCK_LIST(SERIAL TEXT PRIMARY KEY,NAME TEXT,LOCATION TEXT,CHK TEXT)");
            } catch (Throwable th) {
            }

            //create table for DynamicDateField
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE DYNAMIC_DATEFIELD(ID TEXT,PARENTID TEXT,MAXVALUE TEXT,MINVALUE TEXT,ALLOWFUTUREUPDATES TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_Fields
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // This CREATE statement already lists VISIBILITY, ATTRIBUTE_CD, DATASOURCE_NAME
                // and IS_READONLY. The column checks above find nothing to add on a table made
                // here.
                _helper.performFun1("CREATE TABLE DYNAMIC_FIELDS(ID TEXT PRIMARY KEY,FORMID TEXT,CAPTION TEXT,FIELDTYPE TEXT,ISREQUIRED TEXT,VALIDATIONMESSAGE TEXT,DEFAULTVALUE TEXT,FIELDDESCRIPTION TEXT,ACTIVE TEXT,CREATION_DT TEXT,CREATION_USER_ID TEXT,VISIBILITY INTEGER,ATTRIBUTE_CD TEXT,DATASOURCE_NAME TEXT,IS_READONLY INTEGER)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_Forms
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // This CREATE statement lists none of the ALERTTYPE, IS_WORKFLOW_ITEM,
                // WORKFLOW_ITEM_KEY, IsDefault, LABEL or ISMULTIPLE columns. The checks above add
                // them on a later start.
                _helper.performFun1("CREATE TABLE DYNAMIC_FORMS(ID TEXT,FORMTYPE TEXT,FORMDESCRIPTION TEXT,MODULE TEXT,FORMNAME TEXT,FRANID TEXT,PRIACCTCD TEXT,ACTIVE TEXT,CREATION_DT Date,CREATION_USER_ID TEXT,ISEDITABLE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_ListField
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE DYNAMIC_LISTFIELD(ID TEXT,PARENTID TEXT,DISPLAYTEXT TEXT,DISPLAYVALUE TEXT,DISPLAYORDER TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_NumericField
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE DYNAMIC_NUMERICFIELD(ID TEXT,PARENTID TEXT,MAXVALUE TEXT,MINVALUE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_TextField
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE DYNAMIC_TEXTFIELD(ID TEXT,PARENTID TEXT,MAXLENGTH TEXT,TEXTTYPE TEXT,MULTILINE TEXT)");
            } catch (Throwable th) {
            }

            //create table for MT_EQUIPMENTS
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE MT_EQUIPMENTS(EQUIP_ID_NB TEXT,EQUIP_NM TEXT,EQUIP_TYPE TEXT,EQUIP_NB TEXT,GUID_TX TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,ACTIVE TEXT,TEMP1 TEXT,TEMP2 TEXT,CREATION_USER_ID TEXT,CREATION_DT TEXT,UPDATE_USER_ID TEXT,UPDATE_DT TEXT)");
            } catch (Throwable th) {
            }

            //create table for MT_OTHER_EQUIPMENTS
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE MT_OTHER_EQUIPMENT(EQUIP_ID_NB TEXT,EQUIP_NM TEXT,EQUIP_TYPE TEXT,EQUIP_TYPE_NM TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,LABEL TEXT,COLOR TEXT,GUID_TX TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Equip_ITEMS
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE EQUIP_ITEMS(EQUIP_ID TEXT,CAT_CD TEXT,ITEM_CD TEXT,ACCT_CD TEXT,ITEM_NOTE TEXT,VENDOR_CODE TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,GUID_TX TEXT)");
            } catch (Throwable th) {
            }

            //create table for EquipmentMaster
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // BARCODE is the primary key, so there is at most one row per barcode, while
                // GUID_TX is not unique here. The statement already lists all seven columns that
                // the EquipmentMaster checks above add.
                _helper.performFun1("CREATE TABLE EquipmentMaster(GUID_TX TEXT ,ENTITY_CATEGORY_CODE TEXT,PRI_ACCT_CD TEXT,FRANID TEXT,LGR_NM TEXT,BARCODE TEXT PRIMARY KEY,NOTE TEXT,ACTIVE TEXT,ENTITY_PARENT_CODE text,ENTITY_CATEGORY_NAME TEXT,QSCode TEXT,QSManufacturerId CHAR (2),QSModelNumber CHAR (10),QSIdentifier CHAR (10),QSFlag BOOL)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_Record
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE DYNAMIC_RECORD(ID TEXT,FORMID TEXT,PROJECTID TEXT,PARENTID TEXT,PARENTTYPE TEXT,ACTIVE TEXT,CREATION_DT DATE,CREATION_USER_ID TEXT)");
            } catch (Throwable th) {
            }

            //create table for Dynamic_FieldRecord
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // DIRTY and VISIBLE are already part of this CREATE statement, so those checks
                // above only change tables made before these columns were added here.
                _helper.performFun1("CREATE TABLE DYNAMIC_FIELDRECORD(ID TEXT,RECORDID TEXT,FIELDID TEXT,FIELDVALUE TEXT,FIELDCAPTION TEXT,DIRTY INTEGER,VISIBLE INTEGER)");
            } catch (Throwable th) {
            }

            //create table status rule setting
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // This CREATE statement has neither QueryText nor INSURANCE_NM; those come from
                // the column checks above on a later start.
                _helper.performFun1("CREATE TABLE STATUS_RULE_SETTING(RULE_ID TEXT,TEXT_CODE TEXT,TEXT_MESSAGE TEXT,TYPE TEXT,TYPECODE TEXT,FRANID TEXT,GUID_TX TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            //create table for Annotations
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE Annotations(ProjectId TEXT,LevelId TEXT,AnnotationId TEXT PRIMARY KEY,AnnotationText TEXT,AnnotationPointX INTEGER,AnnotationPointY INTEGER,CREATION_USER_ID TEXT,CREATION_DT TEXT,UPDATE_USER_ID TEXT,UPDATE_DT TEXT)");
            } catch (Throwable th) {
            }

            //create tables for status rule table.
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE GENERAL_RULE_SETTING(GUID_TX TEXT,VALID_TYPE TEXT,ERRORMESSAGE TEXT,FRANID TEXT,INSURANCE_NM TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE GENERAL_STATUS_RULE_PARAMETERS(GUID_TX TEXT,PARENT_TYPE TEXT,PARENT_VALUE TEXT,PARAM_TYPE TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,GS_RULE_ID TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // FRANID is not in this CREATE statement; the check above adds it on a later
                // start.
                _helper.performFun1("CREATE TABLE General_Status_Rule_Param_Values(RULE_ID TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,PARAM_ORD_NB INTEGER,RULE_MESSAGE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE RULE_LIST(RULE_ID TEXT,VALID_TYPE TEXT,ERRORMESSAGE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE RULE_LIST(RULE_ID TEXT,VALID_TYPE TEXT,ERRORMESSAGE TEXT)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE TEMPTABLE(RULE_ID TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,PARAM_ORD_NB INTEGER)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE RULE_PARAMTERS(GUID_TX TEXT,GS_RULE_ID TEXT,PARAM_TYPE TEXT,PARAM_TYPE_DESC TEXT,PARAM_CODE TEXT,PARAM_CODE_DESC TEXT,UNIT TEXT,PARAM_ORD_NB INTEGER,DATATYPE TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE AT_CATEGORIES(GUID_TX TEXT PRIMARY KEY,PRI_ACCT_CD TEXT,FRANID TEXT,NAME TEXT,CODE TEXT,ACTIVE TEXT)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE WATemplateTextBoxDetail(GUID_TX TEXT PRIMARY KEY,CONTROL_ID TEXT,TEMPLATE_ID TEXT,PARENT_ID TEXT,PARENT_TYPE TEXT,VALUE TEXT,CREATION_USER_ID TEXT,CREATION_DT TEXT,UPDATE_USER_ID TEXT,UPDATE_DT TEXT,ACTIVE TEXT,WO_STORE_ID_TX text)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE USERCONFIGURATIONS(USER_ID TEXT,TYPE TEXT,CONFIG_VALUE TEXT)");
            } catch (Throwable th) {
            }
            //equip rule parameter
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE EQUIPMENT_RULE_PARAMETERS(GUID_TX TEXT PRIMARY KEY,PARENT_TYPE TEXT,PARENT_VALUE TEXT,PARAM_TYPE TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,PRI_ACCT_CD TEXT)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE PRICING_REFERENCE_ITEMS(ID nvarchar(50) PRIMARY KEY, PARENT_ID nvarchar(50) , CAT_CD nvarchar(50) , ITEM_CD nvarchar(50) , CAT_DESC nvarchar(400) , ITEM_DESC nvarchar(400) , ACTIVE bit,GROUP_ID_TX text,GROUP_NM text,ORDER_ID_NB text)");
            } catch (Throwable th) {
            }

            //Create WAPredcessor
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // ID is the key, not WAId, so one WAId can have several predecessor rows.
                _helper.performFun1("CREATE TABLE WAPredecessor(ID TEXT PRIMARY KEY,WAId TEXT,PredecessorWAId TEXT,Active text,Message TEXT,MessageType TEXT)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE PRICING_REFERENCE_ITEMS(ID nvarchar(50) PRIMARY KEY, PARENT_ID nvarchar(50) , CAT_CD nvarchar(50) , ITEM_CD nvarchar(50) , CAT_DESC nvarchar(400) , ITEM_DESC nvarchar(400) , ACTIVE bit,GROUP_ID_TX text,GROUP_NM text,ORDER_ID_NB INTEGER)");
            } catch (Throwable th) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // The four PROPERTY_ tables are linked only through id columns, with no FOREIGN
                // KEY clauses. Removing a master or record row leaves its dependent rows in place.
                _helper.performFun1("CREATE TABLE PROPERTY_DETAIL (ID NVARCHAR(50) PRIMARY KEY,PARENTID NVARCHAR(50),NAME NVARCHAR(50),DATATYPE NVARCHAR(50),ACTIVE BIT)");
            } catch (Throwable t) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE PROPERTY_MASTER (ID NVARCHAR(50) PRIMARY KEY,CAPTION NVARCHAR(50),DESCRIPTION NVARCHAR(200),TYPE NVARCHAR(50),ACTIVE BIT,PRI_ACCT_CD NVARCHAR(50))");
            } catch (Throwable t) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE PROPERTY_RECORD (ID NVARCHAR(50) PRIMARY KEY,PROPERTYMASTERID NVARCHAR(50),PARENTID NVARCHAR(50),ACTIVE BIT)");
            } catch (Throwable t) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE PROPERTY_RECORD_VALUES (ID NVARCHAR(50) PRIMARY KEY,PROPERTYRECORDID NVARCHAR(50) , PROPERTYID NVARCHAR(50),PROPERTYVALUE NVARCHAR(400))");
            } catch (Throwable t) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1(" CREATE TABLE CAMERAIMAGE_TAG_MASTER(GUID_TX NVARCHAR(50) Primary Key,FRANID NVARCHAR(50),PRI_ACCT_CD NVARCHAR(50),TAG_CD_TX NVARCHAR(10),TAG_DISP_TX NVARCHAR(100),ACTIVE TEXT)");
            } catch (Throwable t) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // There is one status row per loss GUID. MESSAGE is already in this statement, so
                // the MESSAGE check above only changes tables made before it was added here.
                _helper.performFun1(" CREATE TABLE LOSS_EXP_STAT(LOSS_GUID_TX NVARCHAR(50) Primary Key, STATUS TEXT, MESSAGE TEXT)");
            } catch (Throwable th) {
            }

            //PROPERTY ASSOCIATE TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // ACTIVE and PRI_ACCT_CD are already listed, matching the two checks on this table
                // above.
                _helper.performFun1("CREATE TABLE PROPERTY_ASSOCIATE(GUID_TX TEXT Primary Key, CODE TEXT,NAME TEXT,ACTIVE text,PRI_ACCT_CD text)");
            } catch (Throwable th) {
            }

            //PATCH TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // There is no key, so this table can hold more than one download date row.
                _helper.performFun1("CREATE TABLE PATCHDOWNLOADDATE(DOWNLOAD_DATE DATE)");
            } catch (Throwable th) {
            }

            // CREATE LOSS SOURCE TABLE:
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE LOSS_SOURCE(GUID_TX text primray key,SOURCE_CD_TX text,SOURCE_DS_TX text,ORDER_ID_NB integer,ACTIVE text,NOTE text,PRI_ACCT_CD TEXT)");
            } catch (Throwable t) {
            }

            // CREATE JOB_TYPE TABLE:
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE JOBTYPE(CODE text,NAME text,ACTIVE text,PRI_ACCT_CD TEXT)");
            } catch (Throwable t) {
            }

            // CREATE REFERRAL_SOURCE_TYPES TABLE:
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE REFERRAL_SOURCE_TYPES(CODE text,NAME text,ACTIVE text,PRI_ACCT_CD TEXT)");
            } catch (Throwable t) {
            }

            //create table WF_STEP_NEW
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE WF_STEP_NEW(WFStepId TEXT,StepName TEXT,DisplayName TEXT,IsActive TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,DESCRIPTION TEXT,JOB_TYPE TEXT)");
            } catch (Throwable t) {
            }

            // CREATE AFFILIATES TABLE:
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE AFFILIATES(AC_TYPE text,AC_ID text primary key,CODE text,NAME TEXT,FRANID text,PRI_ACCT_CD text,ACTIVE text)");
            } catch (Throwable t) {
            }

            //create table DownloadDateTrack
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // TYPE is the primary key, so one download date is kept per type, and a second
                // insert for the same type fails.
                _helper.performFun1("CREATE TABLE DOWNLOADDATETRACK(TYPE NVARCHAR(50) PRIMARY KEY , DOWNLOAD_DATE DATE)");
            } catch (Throwable th) {
            }

            //ACTION ITEM TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // This CREATE statement already has every column that the ACTION_ITEM checks above
                // add, with the same types.
                _helper.performFun1("CREATE TABLE ACTION_ITEM(GUID_TX TEXT PRIMARY KEY,ACT_NM TEXT,ACT_DESC TEXT,ACTIVE TEXT,PROJECT_ID TEXT,CREATED_BY TEXT,CREATION_USER_ID TEXT,CREATION_DT DATE,ASSIGN_ID TEXT,ASSIGN_NM TEXT,IS_DEVICE TEXT,IS_PRIVATE TEXT,PROJECT_TYPE TEXT,PRI_ACCT_CD TEXT,DUE_DT DATE,NOTE_REQUIRED TEXT,DIRTY INTEGER)");
            } catch (Throwable th) {
            }

            //ACTION ITEM STATUS TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE ACTION_ITEM_STATUS(GUID_TX TEXT PRIMARY KEY,STATUS_CD TEXT,PARENT_ID TEXT,PROJECT_ID TEXT,ACTIVE TEXT,CREATION_USER_ID TEXT,CREATION_DT DATE,PROJECT_TYPE TEXT,PRI_ACCT_CD TEXT,DIRTY INTEGER)");
            } catch (Throwable th) {
            }

            //CLASS DESICANNT FACTOR TABLE
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE DESICANNTFACTOR(DESICANNT_FACTOR_ID_NB INTEGER,CLASS_ID_NB INTEGER,ACH_ID_NB INTEGER)");
            } catch (Throwable th) {
            }
            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                _helper.performFun1("CREATE TABLE DYNAMIC_FIELD_EXPRESSION_ARGS(ID VARCHAR(50) PRIMARY KEY,EXPRESSION_ID VARCHAR(50),ARG_CD VARCHAR(100),PROJECT_PROP_CD VARCHAR(100),DEF_VAL VARCHAR(100),ACTIVE VARCHAR(10))");
            } catch (Throwable t) {
            }

            try {
                if (_helper == null) {
                    _helper = getDbHelper();
                }
                // The key is composite and both parts are NOT NULL, so each PROP_CD appears at
                // most once per PROJECT_ID, and a row without either value is rejected.
                _helper.performFun1("CREATE TABLE PROJECT_PROPERTY(PROJECT_ID varchar(50) NOT NULL,PROP_CD varchar(100) NOT NULL,PROP_NAME varchar (100) NULL,PROP_VALUE varchar (100) NULL,PRIMARY KEY(PROJECT_ID,PROP_CD))");
            } catch (Throwable th) {
            }

            recreateWoTemplateDetails();

            createTempCategoryTable();
            createTempCategoryItemTable();
            // These create calls are not wrapped. An exception from any of them ends the task
            // before result is set.
            createSaveLossAdjustmentTable();
            createTableDataSources();
            createRequiredFormsTable();
            createClaimStatusRulesTable();
            createTableTripWfItems();
            createTableProjectPictureTags();
            createTablePictureGuidelineDefaults();

            createProjectComplianceTables();
            createMicaServerAppsTable();

            createQsEquipmentTable();
            createQsEquipmentModelTable();
            createQSEquipmentTypeMappingTable();
            createAtEquipmentMasterTable();
            createQsEqpMappingKeysTable();
            // The result depends only on isLoggedIn(); none of the schema steps above change it.
            result = isLoggedIn() ? "Success" : "Failure";
        }

        // These calls run on both paths after result is chosen and do not change it. They are not
        // wrapped, so an exception here ends the task before it returns.
        populateInvalidFileNameCharEntries();
        loadLineItemCategoryRecords();
        createAppInstallId();
        updateCameraImage();
        createExternalNoteTable();
        createEventFlowStateTable();
        createNoteCategoryTable();
        createExternalAlbumHierarchyTable();
        createExternalPhotoCollectionTable();
        return result;
    }

}
