package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * AsyncTask with String parameters, Integer progress and a String result. The shown methods share
 * the static _context and _helper across all instances.
 */
public class DBInitializer extends AsyncTask<String, Integer, String> {
    /**
     * getPreviousVersion and updateVersionInfo read getFilesDir from this. If it is null, both
     * swallow the error: the first returns "0" and the second writes nothing.
     */
    public static Activity _context = null;
    private static DBHelper _helper = null;

    // Encrypts a stored plain-text supervisor password, then loads the supervisor row into SupervisorInfo.
    private boolean isLoggedIn() {
        // _helper is static and can outlive its connection, so both a closed db and a missing
        // helper get a fresh one from getDbHelper.
        if (_helper != null && !_helper.db.isOpen()) {
            _helper = getDbHelper();
        } else if (_helper == null) {
            _helper = getDbHelper();
        }

        SQLiteDatabase db = _helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM SUPERVISORINFO", null);
        boolean userExists = false;
        String supervisor_id = "";
        String supervisor_password = "";
        // Only the first SUPERVISORINFO row is read, with column 1 as the password and column 2 as
        // the id. An empty table leaves userExists false and skips the encryption step.
        if (cursor.moveToNext()) {
            supervisor_password = cursor.getString(1);
            supervisor_id = cursor.getString(2);
            userExists = true;
        }
        if (cursor != null) {
            GenericDAO.closeCursor(cursor);
        }
        if (userExists) {
            String encodedPassword = StringUtil.getEncodedData(supervisor_password);
            ContentValues cValues = new ContentValues();
            cValues.put("SUPERVISOR_PASSWORD", encodedPassword);
            cValues.put("ISENCRYPTED", "1");
            // The WHERE clause matches only rows whose ISENCRYPTED is null, '0' or empty. A
            // password already marked encrypted is therefore not encoded a second time, even
            // though getEncodedData runs on every call.
            _helper.updateRow2("SUPERVISORINFO", cValues, "SUPERVISOR_ID=? and (ISENCRYPTED is null or ISENCRYPTED='0' OR LENGTH(ISENCRYPTED)=0)", supervisor_id);
        }

        // The table is queried again after the update so that the loaded password is the stored,
        // possibly just encoded, value.
        cursor = _helper.getWritableDatabase().rawQuery("SELECT * FROM SUPERVISORINFO", null);
        if (cursor.moveToNext()) {
            // Column positions are fixed: 0 name, 2 id, 3 franchise, 4 primary account code, 5 and
            // 6 first and last name, 11 supervisor_fran_list, 13 supervisor_lickey. Changing the
            // column order of SUPERVISORINFO shifts all of these.
            SupervisorInfo.supervisor_id = cursor.getString(2);
            SupervisorInfo.supervisor_name = cursor.getString(0);
            // Whether to decode is decided by Utils.isPassWordEncrypted(), not by the row's
            // ISENCRYPTED column.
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
            userExists = false;
        }

        if (cursor != null) {
            cursor.close();
        }
        return userExists;
    }

    private void writeErrorLog(String errMsg, Throwable t) {
        try {
            // The log is kept small by deleting it once it passes 10000 bytes. For example, a
            // 12000-byte file is removed and this entry starts a new one. Any failure here is
            // ignored so that logging still proceeds.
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
            // The file is opened in append mode. Each entry is a separator, a timestamp, a
            // separator, a newline, the message, a newline and a separator, followed by the stack
            // trace when t is non-null. All write errors are swallowed.
            FileOutputStream fos = new FileOutputStream(name, true);
            fos.write("--------------".getBytes());
            long now = Calendar.getInstance().getTimeInMillis();
            fos.write(("Time stamp::" + new Date(now).toString()).getBytes());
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
        Utils.populateLineItemSearchTable();
    }


    private void createPrimaryAccountTeamTable() {
        try {
            // None of the create methods use IF NOT EXISTS. On an existing table the CREATE fails
            // and the error is swallowed, so calling them on every start leaves the table as it
            // is.
            String sql = "CREATE TABLE PRIMARY_ACCOUNT_TEAMS (PRI_ACCT_ID_NB TEXT, PRI_ACCT_CD TEXT, FRANID TEXT, PRI_ACCT_TM_NM TEXT, ACTIVE TEXT, PRI_ACCT_TM_TIMEZONE_NM TEXT, CREATION_USER_ID TEXT, CREATION_DT Date,DLS_TIME_IN TEXT, GUID_TX TEXT PRIMARY KEY, PRI_FRANCHISE_LICENCE_NO TEXT, WEBSITE TEXT, LocationLogoUrl TEXT)";
            getDbHelper().performFun1(sql);
        } catch (Throwable th) {

        }
    }


    private void createTempCategoryTable() {
        try {
            // _helper is created here only when it is null. Methods that call getDbHelper()
            // directly do not touch the shared field.
            if (_helper == null) {
                _helper = getDbHelper();
            }
            String sql = "CREATE TABLE TEMPCATEGORY (CAT_CD TEXT PRIMARY KEY,CAT_DESC TEXT,VENDOR_CODE TEXT,UPDATE_DT TEXT)";
            _helper.performFun1(sql);
        } catch (Throwable th) {
        }
    }

    private void createTempCategoryItemTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            String sql = "CREATE TABLE TEMPCATEGORYITEM(CAT_CD TEXT,ITEM_CD TEXT,ITEM_DESC TEXT,ITEM_UNIT TEXT,VENDOR_CODE TEXT,ACTIVE TEXT, ATT_GRP_ID_NB TEXT,UPDATE_DT DATE,ITEM_ACTIVITY TEXT,ITEM_UNIT_PRICE TEXT,PRIMARY KEY(CAT_CD,ITEM_CD))";
            _helper.performFun1(sql);
        } catch (Throwable th) {
        }
    }


    /**
     * Returns the first line of versioninfo.txt, or "0" when the file is absent or cannot be read.
     */
    private String getPreviousVersion() {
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

    private boolean isVersionUpdated(String currentVersion, String previousVersion) {
        // The comparison ignores case. Any difference counts as an update, including the "0"
        // returned when no version file exists yet.
        return !previousVersion.equalsIgnoreCase(String.valueOf(currentVersion));
    }

    private void updateVersionInfo(String currentVersion) {
        try {
            String root = _context.getFilesDir().toString();
            File file = new File(root + "/versioninfo.txt");
            // Overwrites the file with the current version so that the next getPreviousVersion
            // call matches it.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(currentVersion.getBytes());
            fos.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void deleteItems(DBHelper helper) {
        try {
            // TEMPCATEGORYITEM is cleared before TEMPCATEGORY. Both deletes share one try, so a
            // failure on the first skips the second.
            helper.performFun1("DELETE FROM TEMPCATEGORYITEM");
            helper.performFun1("DELETE FROM TEMPCATEGORY");
        } catch (Throwable th) {

        }
    }

    /**
     * columnNames and columns are paired by position: columnNames[index] is the name, and
     * column.get(name) is its type definition. columnNames needs at least as many entries as
     * columns. A column is added only if it is missing, so running this again leaves existing
     * columns alone. A failure on one column is printed and the rest continue.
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

    public static void populateInvalidFileNameCharEntries() {
        // The list is replaced on every call, so repeated calls do not duplicate entries. It holds
        // both typographic double quotes as well as the ASCII one, and "\\" is a single backslash.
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
            // If the first delete fails, the second is skipped and the error is ignored.
            helper.performFun1("DELETE FROM DEHU_CALC_FACTORS");
            helper.performFun1("DELETE FROM DEHU_CALC_FACTOR_DETAILS");
        } catch (Throwable th) {

        }
    }

    private void insertDehuFactors(DBHelper helper) {
        // Each statement from dehufactorinsertscript.sql runs on its own. A failing statement is
        // printed and the rest still run.
        ArrayList<String> dehuFactorInserts = getInsertSql("dehufactorinsertscript.sql");
        for (String dehuFactorInsert : dehuFactorInserts) {
            try {
                helper.performFun1(dehuFactorInsert);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private void createTripInfoTable() {
        try {
            String sql = "CREATE TABLE TRIPINFO (GUID_TX NVARCHAR(50) PRIMARY KEY,LOSS_GUID NVARCHAR(50), TIMESTAMP DATE, TRIP INTEGER, TRIPDAY INTEGER,TRIP_TYPE NVARCHAR(1), ACTIVE BOOLEAN,MINDATE DATE,MAXDATE DATE)";
            getDbHelper().performFun1(sql);
        } catch (Throwable th) {
        }
    }

    private void createOwnerStateTable() {
        try {
            String sql = "CREATE TABLE State (STATE_ABBR_CD TEXT,STATE_NAME_CD TEXT)";
            getDbHelper().performFun1(sql);
        } catch (Throwable e) {
        }
    }

    /*create area types table*/
    private void createAreaTypesTable() {
        try {
            String sql = "CREATE TABLE AreaTypes (AreaTypeId TEXT,AreaName TEXT,AreaDescription text,Active text, PRIMARY KEY (AreaTypeId))";
            getDbHelper().performFun1(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createAreaDetailsTable() {
        try {
            String query = "CREATE TABLE AreaDetail(AREA_ID_NB bigint,AREA_NM nvarchar(200),DESC nvarchar(250))";
            getDbHelper().performFun1(query);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void createPWDSLossCodeTable() {
        try {
            String query = "CREATE TABLE PWDSLossCode (LOSS_CSE_CD TEXT,PDLC_DS_TX TEXT,PDLC_ACTV_IN TEXT,PDLC_DSPLA_ORD_NB INTEGER)";
            getDbHelper().performFun1(query);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /*create sla rules table */
    private void createSlaRulesTable() {
        try {
            String sql = "CREATE TABLE SLA_Rules (ProjectId nvarchar (100), Code nvarchar (100), Type1 nvarchar (100), Type2 nvarchar (100), Value nvarchar (100), NoteRequired text, Message nvarchar (4000), RULETYPE TEXT,RuleId TEXT, PRIMARY KEY (ProjectId, RuleId));";
            getDbHelper().performFun1(sql);
        } catch (Throwable th) {
        }
    }

    /*create workflowtab  table*/
    private void createWorkflpwTabTable() {
        try {
            String sql = "CREATE TABLE WORKFLOW_TAB(ID VARCHAR(50), TAB_NAME VARCHAR(100),TAB_CODE VARCHAR(50),PROJECT_ID VARCHAR(50),ACTIVE INTEGER, PRIMARY KEY(ID,PROJECT_ID))";
            getDbHelper().performFun1(sql);
        } catch (Throwable e) {
        }
    }

    /*create projectworkflow items  table*/
    private void createTableProjectWfItems() {
        try {
            String sql = "CREATE TABLE ProjectWorkflowItems(ProjectId VARCHAR(50), ModuleCode VARCHAR(50),StepId VARCHAR(50),StepName VARCHAR(200),DisplayName VARCHAR(200),DisplayOrder INTEGER,ACTIVE INTEGER)";
            getDbHelper().performFun1(sql);
        } catch (Throwable e) {
        }
    }

    /*create projectquestions  table*/
    private void createProjectQueriesTable() {
        try {
            String sql = "CREATE TABLE ProjectQueries(ProjectId VARCHAR(50), ModuleCode VARCHAR(50),DeviceType VARCHAR(50),QueryType VARCHAR(200),QueryText VARCHAR(200),Active text,QueryId TEXT, CANOVERRIDE text, PRIMARY KEY (ProjectId, QueryId))";
            getDbHelper().performFun1(sql);
        } catch (Throwable e) {
        }
    }

    /*create moisture meter master  table*/
    private void createTableMoistureMeters() {
        try {
            String sql = "CREATE TABLE MOISTURE_METERS(ID VARCHAR(50) PRIMARY KEY,PRI_ACCT_CD VARCHAR(50),FRANID VARCHAR(50),NAME VARCHAR(200),TYPE VARCHAR(50),UNIT VARCHAR(50),ACTIVE BIT,LOW_RANGE DOUBLE,HIGH_RANGE DOUBLE)";
            getDbHelper().performFun1(sql);
        } catch (Throwable th) {
        }
    }

    private void createMoistureContentTable() {
        try {
            String sql = "CREATE TABLE MOISTURE_CONTENT(Id Varchar(50) Not Null,MeterId Varchar(50),ContentId Bigint,ContentType Varchar(50),DefaultValue decimal(10,2),Variance decimal(10,2),VarianceType Varchar(10),Active Bit,CREATION_USER_ID Bigint,CREATION_DT Date,UPDATE_USER_ID Bigint,UPDATE_DT Date, PRIMARY KEY (Id))";
            getDbHelper().performFun1(sql);
        } catch (Throwable th) {
        }
    }

    private void createLineItemCategoryItemTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            String sql = "CREATE TABLE LINE_ITEM_CATEGORY_ITEM(CAT_CD TEXT,ITEM_CD TEXT,ITEM_DESC TEXT,ITEM_UNIT TEXT,VENDOR_CODE TEXT,ACTIVE TEXT)";
            _helper.performFun1(sql);
        } catch (Throwable th) {
        }
    }

    private void createQsEquipmentTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // SQLite does not enforce the declared lengths. A STRING declaration gets NUMERIC
            // affinity, so text that looks like a number is stored as a number.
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
            _helper.performFun1(sql);
        } catch (Throwable th) {
        }
    }

    private void createQsEqpMappingKeysTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }

            String sql = "CREATE TABLE QSManufacturerKeys ( ManufacturerID text NOT NULL, ManufacturerKey text , primary key(ManufacturerID,ManufacturerKey))";
            _helper.performFun1(sql);
        } catch (Throwable th) {
        }


    }

    private void createQsEquipmentModelTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }

            // The composite key allows one row per ManufacturerID and ModelNumber pair.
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
            _helper.performFun1(sql);
        } catch (Throwable th) {
        }

    }

    private void createQSEquipmentTypeMappingTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            String sql = "CREATE TABLE " +
                    "QSEquipmentTypeMapping ( " +
                    "QSEquipmentType STRING (50) NOT NULL " +
                    "PRIMARY KEY, " +
                    "MICA_MIT_EquipmentType STRING (50), " +
                    "MICA_MIT_EquipmentSubtype STRING (50), " +
                    "MICA_Asset_EquipmentType STRING (50) NOT NULL, " +
                    "MICA_Asset_EquipmentSubtype STRING (50) " +
                    ")";
            _helper.performFun1(sql);
        } catch (Throwable th) {
        }

    }

    private void createAtEquipmentMasterTable() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }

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
            _helper.performFun1(sql);
        } catch (Throwable th) {
        }

    }

    // Rebuilds EquipmentMaster with GUID_TX as primary key, copying its rows through a temp table.
    private void recreateEquipmentMaster() {
        try {
            // TempEqpMst mirrors EquipmentMaster's columns in the same order, because rows are
            // copied with SELECT * in both directions. The old EquipmentMaster must have exactly
            // these 15 columns in this order. A failure here, such as the table already existing,
            // is printed and the copy still goes ahead.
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

            getDbHelper().performFun1(createTempTable);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        try {
            String deleteTempTable = "DELETE FROM TempEqpMst";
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
            // The order matters: clear the temp table, copy the rows out, drop the old table,
            // recreate it with GUID_TX as primary key, copy the rows back, then drop the temp
            // table. Because of "insert or replace", rows that share a GUID_TX collapse to one,
            // with the later row replacing the earlier.
            getDbHelper().performFun1(deleteTempTable);
            getDbHelper().performFun1(insertTempTable);
            getDbHelper().performFun1(dropEquipmentMasterTable);
            getDbHelper().performFun1(createEquipmentMasterTable);
            getDbHelper().performFun1(insertEquipmentMaster);
            getDbHelper().performFun1(dropTempEqpMaster);

        } catch (Throwable th) {
        }

    }


}
