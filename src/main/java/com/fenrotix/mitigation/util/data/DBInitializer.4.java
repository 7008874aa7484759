package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import com.fenrotix.mitigation.util.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Builds the local SQLite schema. Some tables come from SQL asset files and others from fixed
 * statements. Every step swallows or only prints its own errors, so one failure does not stop the
 * rest.
 */
public class DBInitializer extends AsyncTask<String, Integer, String> {

    /**
     * Static and shared by every instance, so whoever starts the task must assign it first.
     */
    public static Activity _context = null;
    /**
     * Static, so one helper is reused across instances and refreshed when its database is closed.
     */
    private static DBHelper _helper = null;

    private void insertCategoryValues() {
        // recreate the category table.
        try {
            // The table is rebuilt on every call, so the three fixed categories are inserted into
            // an empty table and cannot collide on the CAT_ID_NB primary key.
            _helper.performFun1("Drop table CATEGORY");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            _helper.performFun1("CREATE TABLE CATEGORY(CAT_ID_NB TEXT PRIMARY KEY,CAT_NM TEXT,CAT_DESC TEXT,ACTIVE TEXT,CAT_SUB_NM TEXT)");
        } catch (Throwable e) {
        }
        // All three inserts share one try block, so a failure on one skips the categories after
        // it.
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

    private boolean isDbTablesCreated() {
        boolean isCreated = false;
        Cursor rs = null;
        try {
            if (_helper != null) {
                // The shared helper is replaced when its database has been closed, so the query
                // below does not run on a closed handle.
                if (!_helper.db.isOpen()) {
                    _helper = getDbHelper();
                }
            } else _helper = getDbHelper();
            rs = _helper.getWritableDatabase().rawQuery("SELECT * FROM META_INFO", null);
            // Any row in META_INFO counts as an initialised database. A missing table throws, and
            // the catch turns that into false.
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

    private void createTables() {
        // Every table in the map is dropped and rebuilt from its asset file, so all rows in those
        // tables are lost. A drop failure, for example a table that does not exist yet, is
        // ignored. A create failure is logged with the table name.
        for (String k : Constants.getTableMap().keySet()) {
            try {
                dropExistingTable(k);
            } catch (Throwable e) {
            }
            try {
                String sql = getCreateSql(k);
                // getCreateSql returns an empty string when the asset is missing or unreadable,
                // and that table is then skipped.
                if (sql != null && sql.length() > 0) {
                    _helper.performFun1(sql);
                }
            } catch (Throwable t) {
                writeErrorLog("Failed to create table " + k, t);
            }
        }
        // The tables from here on are created without a prior drop. If one already exists its
        // CREATE fails silently, and the existing table and its rows stay as they are.
        try {
            // Each block re-checks the helper because it is static and is not guaranteed to be set
            // when this runs.
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE HelpLinks (SCREEN_NAME VARCHAR (60) PRIMARY KEY, URL_LINK VARCHAR (3500), VISIBLE BOOLEAN)");
        } catch (Throwable e) {
        }
        // create table general status rule param value.
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE General_Status_Rule_Param_Values(RULE_ID TEXT,PARAM_CODE TEXT,PARAM_VALUE TEXT,PARAM_ORD_NB INTEGER,RULE_MESSAGE TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE USERCONFIGURATIONS(USER_ID TEXT,TYPE TEXT,CONFIG_VALUE TEXT)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PRICING_REFERENCE_ITEMS(ID nvarchar(50) PRIMARY KEY, PARENT_ID nvarchar(50) , CAT_CD nvarchar(50) , ITEM_CD nvarchar(50) , CAT_DESC nvarchar(400) , ITEM_DESC nvarchar(400) , ACTIVE bit)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE WAPredecessor(ID TEXT PRIMARY KEY,WAId TEXT,PredecessorWAId TEXT,Active text,Message TEXT,MessageType TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PRICING_REFERENCE_ITEMS(ID nvarchar(50) PRIMARY KEY, PARENT_ID nvarchar(50) , CAT_CD nvarchar(50) , ITEM_CD nvarchar(50) , CAT_DESC nvarchar(400) , ITEM_DESC nvarchar(400) , ACTIVE bit,GROUP_ID_TX text,GROUP_NM text,ORDER_ID_NB text)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PROPERTY_DETAIL (ID NVARCHAR(50) PRIMARY KEY,PARENTID NVARCHAR(50),NAME NVARCHAR(50),DATATYPE NVARCHAR(50),ACTIVE BIT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PROPERTY_MASTER (ID NVARCHAR(50) PRIMARY KEY,CAPTION NVARCHAR(50),DESCRIPTION NVARCHAR(200),TYPE NVARCHAR(50),ACTIVE BIT,PRI_ACCT_CD NVARCHAR(50))");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PROPERTY_RECORD (ID NVARCHAR(50) PRIMARY KEY,PROPERTYMASTERID NVARCHAR(50),PARENTID NVARCHAR(50),ACTIVE BIT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PROPERTY_RECORD_VALUES (ID NVARCHAR(50) PRIMARY KEY,PROPERTYRECORDID NVARCHAR(50) , PROPERTYID NVARCHAR(50),PROPERTYVALUE NVARCHAR(400))");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1(" CREATE TABLE CAMERAIMAGE_TAG_MASTER(GUID_TX NVARCHAR(50) Primary Key,FRANID NVARCHAR(50),PRI_ACCT_CD NVARCHAR(50),TAG_CD_TX NVARCHAR(10),TAG_DISP_TX NVARCHAR(100),ACTIVE TEXT)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1(" CREATE TABLE LOSS_EXP_STAT(LOSS_GUID_TX NVARCHAR(50) Primary Key, STATUS TEXT, MESSAGE TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PROPERTY_ASSOCIATE(GUID_TX TEXT Primary Key, CODE TEXT,NAME TEXT,ACTIVE text,PRI_ACCT_CD text)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE KEYVALTAB(KEY TEXT,VAL TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PATCHDOWNLOADDATE(DOWNLOAD_DATE DATE)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE LOSS_SOURCE(GUID_TX text primray key,SOURCE_CD_TX text,SOURCE_DS_TX text,ORDER_ID_NB integer,ACTIVE text,NOTE text,PRI_ACCT_CD TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE JOBTYPE(CODE text,NAME text,ACTIVE text,PRI_ACCT_CD TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE REFERRAL_SOURCE_TYPES(CODE text,NAME text,ACTIVE text,PRI_ACCT_CD TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE WF_STEP_NEW(WFStepId TEXT,StepName TEXT,DisplayName TEXT,IsActive TEXT,FRANID TEXT,PRI_ACCT_CD TEXT,DESCRIPTION TEXT,JOB_TYPE TEXT)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE AFFILIATES(AC_TYPE text,AC_ID text primary key,CODE text,NAME TEXT,FRANID text,PRI_ACCT_CD text,ACTIVE text)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE ACTION_ITEM(GUID_TX TEXT PRIMARY KEY,ACT_NM TEXT,ACT_DESC TEXT,ACTIVE TEXT,PROJECT_ID TEXT,CREATED_BY TEXT," +
                    "CREATION_USER_ID TEXT,CREATION_DT DATE,ASSIGN_ID TEXT,ASSIGN_NM TEXT,IS_DEVICE TEXT,IS_PRIVATE TEXT,PROJECT_TYPE TEXT," +
                    "PRI_ACCT_CD TEXT,DUE_DT DATE,NOTE_REQUIRED TEXT)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE ACTION_ITEM_STATUS(GUID_TX TEXT PRIMARY KEY,STATUS_CD TEXT," +
                    "PARENT_ID TEXT,PROJECT_ID TEXT,ACTIVE TEXT," +
                    "CREATION_USER_ID TEXT,CREATION_DT DATE,PROJECT_TYPE TEXT," +
                    "PRI_ACCT_CD TEXT)");
        } catch (Throwable e) {
        }
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE DESICANNTFACTOR(DESICANNT_FACTOR_ID_NB INTEGER,CLASS_ID_NB INTEGER,ACH_ID_NB INTEGER)");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE DYNAMIC_FIELD_EXPRESSION_ARGS(ID VARCHAR(50) PRIMARY KEY,EXPRESSION_ID VARCHAR(50),ARG_CD VARCHAR(100),PROJECT_PROP_CD VARCHAR(100),DEF_VAL VARCHAR(100),ACTIVE VARCHAR(10))");
        } catch (Throwable e) {
        }

        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE PROJECT_PROPERTY(PROJECT_ID varchar(50) NOT NULL," +
                    "PROP_CD varchar(100) NOT NULL,PROP_NAME varchar (100) NULL," +
                    "PROP_VALUE varchar (100) NULL,PRIMARY KEY(PROJECT_ID,PROP_CD))");
        } catch (Throwable e) {
        }

        // create required tables
        createTempCategoryTable();
        // These run after the blocks above and use the same shared or fresh helper. Each one
        // handles its own failure, so the order only matters between tables that depend on each
        // other.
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

    private void createRequiredFormsTable() {
        // Uses its own helper instance rather than the shared static one.
        DBHelper db = getDbHelper();
        try {
            db.performFun1("CREATE TABLE REQUIRED_FORMS(PrimaryAccount TEXT,FranId TEXT,ProjectId TEXT,FormId TEXT,FormName TEXT,FormType TEXT,Active BOOLEAN,DOCRequired BOOLEAN,ALERTTYPE TEXT)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createClaimStatusRulesTable() {
        DBHelper db = getDbHelper();
        String sql = null;
        try {
            sql = "CREATE TABLE CLAIM_STATUS_RULE_SETTING (ID TEXT NOT NULL,TEXT_CODE TEXT,"
                    + "TEXT_MESSAGE TEXT,TYPE TEXT,TYPECODE TEXT, FRANID TEXT,INSURANCE_NM TEXT,ACTIVE BOOLEAN,QUERYTEXT TEXT,LOSSID TEXT,DEVICETYPE,PARAM_CODE,PARAM_VALUE TEXT)";
            db.performFun1(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createTableTripWfItems() {
        DBHelper db = getDbHelper();
        String sql = "CREATE TABLE TRIP_WORKFLOW_ITEMS("
                + "AC_CODE VARCHAR(500) NOT NULL,AC_TYPE VARCHAR(50) NOT NULL,"
                + "TRIP_TYPE VARCHAR(5) NOT NULL,WF_STEP_KEY VARCHAR(100) NOT NULL,"
                + "WF_STEP_NM VARCHAR(1000),WF_STEP_DESC VARCHAR(4000),WF_STEP_VAL_QRY VARCHAR(20000),WF_STEP_DEF_COLOR VARCHAR(100),"
                + "WF_STEP_WARN_COLOR VARCHAR(100),WF_STEP_ERR_COLOR VARCHAR(100),VISIBLE_BY_DEF BOOLEAN,ACTIVE BOOLEAN,"
                + "ORDER_NB INTEGER,REQUIRED BOOLEAN, "
                + "PRIMARY KEY(AC_CODE ASC,AC_TYPE ASC,TRIP_TYPE ASC,WF_STEP_KEY ASC)"
                + ")";
        try {
            db.performFun1(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createTableDataSources() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1("CREATE TABLE DATASOURCES(ID VARCHAR(50) PRIMARY KEY,KEYCODE VARCHAR(50),CODE_TEXT VARCHAR(100),QUERYTEXT TEXT)");
        } catch (Throwable e) {
        }
    }

    private ArrayList<String> getInsertSql(String file) {
        InputStream is = null;
        BufferedReader reader = null;
        String value;
        ArrayList<String> sql = new ArrayList<String>();
        try {
            is = _context.getAssets().open(file);
            reader = new BufferedReader(new InputStreamReader(is));
            // Each line of the file becomes one list entry, so every statement must sit on a
            // single line. Any failure returns only the lines read so far, possibly none.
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

    private void createView() {
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            // CREATE VIEW fails if the view already exists, so the old one is dropped first. The
            // drop fails harmlessly on a fresh database.
            _helper.performFun1("drop view VW_CLAIM_PROPERTIES");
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
            // readLine strips line breaks and the lines are joined with nothing between them. A
            // query split across lines in the asset therefore needs a space at the end or start of
            // each line, or words merge.
            while ((value = reader.readLine()) != null) {
                sb.append(value);
            }
            reader.close();
            if (is != null)
                is.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // If the asset could not be read this is empty or partial. The execution below then fails
        // and the error is only printed.
        value = sb.toString();
        // Rewrites every numeric comparison against zero into a text comparison, so "ACTIVE <> 0"
        // becomes "ACTIVE <> '0'". The flag columns here hold text such as "1". The pattern has no
        // regex metacharacters, so it matches literally.
        value = value.replaceAll("<> 0", "<> '0'");
        try {
            if (_helper == null) {
                _helper = getDbHelper();
            }
            _helper.performFun1(value);
        } catch (Throwable x) {
            x.printStackTrace();
        }
    }

    private String getCreateSql(final String key) {
        InputStream is = null;
        BufferedReader reader = null;
        String value;
        StringBuilder sql = new StringBuilder();
        try {
            String fName = Constants.getSqlFileName(key);
            is = _context.getAssets().open(fName);
            reader = new BufferedReader(new InputStreamReader(is));
            // Lines are joined with no separator, just as in the view query, so each asset file
            // needs spaces at its line breaks. A failed open or read yields an empty or partial
            // string, and the caller skips only the empty one.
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
            // The name is concatenated straight into the SQL. Callers pass keys from the table
            // map.
            String query = "DROP TABLE " + tName;
            // Dropping a table that does not exist throws, and that is ignored here.
            _helper.performFun1(query);
        } catch (Throwable t) {
        }
    }
}
