package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import java.util.ArrayList;

/**
 * Runs table creation and reference-data seeding on a background thread. _context must be set
 * before any method here reads resources from it.
 */
public class DBInitializer extends AsyncTask<String, Integer, String> {
	/**
	 * populateUsaStates reads the state string array through this. It must be non-null before that
	 * runs.
	 */
	public static Activity _context;


private void createTableWorkAuthSignRequestLog(){
		try{
			// There is no IF NOT EXISTS here. Once the table exists, this throws, the stack trace
			// is printed and the first-created schema stays. Columns added here later never reach
			// an existing database.
			getDbHelper().performFun1("CREATE TABLE WorkAuthSignRequestLog ( "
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
			getDbHelper().performFun1("CREATE TABLE SIGNINFOEXPORTLOG"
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
			getDbHelper().performFun1("CREATE TABLE DELETED_LOSS_LOG"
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
			// SQLite allows NULL in the key columns of an ordinary table, and NULLs never equal
			// each other. Rows with a NULL PROGRAMGUID, DEVICETYPE or Category therefore never
			// conflict, even when their other key columns match.
			getDbHelper().performFun1("CREATE TABLE ProjectPictureTags ("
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
			getDbHelper().performFun1("CREATE TABLE PictureGuidelineDefaults ("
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
			// SQLite accepts any type name, and the brackets only quote it. A column declared
			// STRING, INT, BOOL or DATETIME gets numeric affinity, so text that looks like a
			// number, such as "00123", is stored as the integer 123. The lengths in parentheses
			// are not enforced.
			getDbHelper().performFun1("CREATE TABLE ProgramCompliance (ProjectId [STRING] (50),ProgramId [INT],"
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
		// This runs whether or not ProgramCompliance was created. The empty catch above hides that
		// table's failure.
		try{
			getDbHelper().performFun1("CREATE TABLE ComplianceNotes (NoteId [STRING] (50) NOT NULL,"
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
	
	/**
	 * The table uses IF NOT EXISTS, so it is created once and the seed rows below are added on top
	 * of whatever it already holds.
	 */
	private void createMicaServerAppsTable() {
		try{
			getDbHelper().performFun1(
					"CREATE TABLE IF NOT EXISTS MICA_SERVER_APPS ( " +
					"SiteCode VARCHAR (50) PRIMARY KEY, " +
					"PrimaryAccount VARCHAR (50) UNIQUE, " +
					"AppId INT UNIQUE, " +
					"AppName VARCHAR (50) UNIQUE " + 
					")");
		}
		catch(Throwable t) { }

		// Each row has its own try, so a row that already exists fails only itself on a later run
		// and the rest are still attempted. An existing row is never updated. SiteCode,
		// PrimaryAccount, AppId and AppName must each be unique, so a new row must differ from
		// every other row in all four.
		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'bms', 'BMS', 5, 'Contractor_Web_BMS' )");
		}
		catch(Throwable t) { }
		
		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'crc', 'CRC', 25, 'Contractor_Web_CRC' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'general', 'GENERAL', 24, 'Contractor_Web_GENERAL' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'micaweb', 'PAC', 12, 'Contractor_Web_WEB' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'pdes', 'PDES', 4, 'Contractor_Web_PDES' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'pdr', 'PDR', 3, 'Contractor_Web_PDR' )");
		}
		catch(Throwable t) { }
		
		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'puroclean', 'PURO', 8, 'Contractor_Web_PUROCLEAN' )");
		}
		catch(Throwable t) { }
		
		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'rainbow', 'RAIN', 7, 'Contractor_Web_RAINBOW' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'rytech', 'RYTECH', 6, 'Contractor_Web_RYTECH' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'stanley', 'STANLEY', 9, 'Contractor_Web_STANLEY' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'stanleytest', 'STM-T', 26, 'Contractor_Web_STANLEY_TEST' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'svm', 'SVM', 10, 'Contractor_Web_SVM' )");
		}
		catch(Throwable t) { }
		
		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'pro', 'PRO', 11, 'Contractor_Web_PRO' )");
		}
		catch(Throwable t) { }

		try{
			getDbHelper().performFun1(
					"INSERT INTO MICA_SERVER_APPS ( SiteCode, PrimaryAccount, AppId, AppName ) " +
					"VALUES ( 'demo', 'DEMO', 2, 'Contractor_Web_DEMO' )");
		}
		catch(Throwable t) { }

	} 

	private void insertRowsToAreaDetails() {
		// Existing rows are removed so the file's inserts replace the table's contents instead of
		// adding to them. If the delete fails, the inserts still run against the old rows.
		try{
			getDbHelper().performFun1(
					"DELETE FROM AreaDetail");
		}
		catch(Throwable t) { }
		
		ArrayList<String> insertSqls = getInsertSql("areadetailinsert.sql");
		new ParsingUtil().doBulkInsert(insertSqls);
	}
	
	private void creatThirdPartyEquipmentSitesTable() {
		try{
			// IF NOT EXISTS makes a rerun a no-op. A schema change here still does not alter a
			// table that already exists.
			getDbHelper().performFun1("CREATE TABLE IF NOT EXISTS ThirdPartyEquipmentSites (\n"+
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
			getDbHelper().performFun1("CREATE TABLE IF NOT EXISTS ThirdPartyEquipment (\n"+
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
			getDbHelper().performFun1("CREATE TABLE IF NOT EXISTS ThirdPartyEquipmentCurrentLocations (\n"+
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
			getDbHelper().performFun1("CREATE TABLE IF NOT EXISTS LossLinkedJobs ("+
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
			getDbHelper().performFun1("CREATE TABLE IF NOT EXISTS TPEUploadQueue("+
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
			getDbHelper().performFun1("CREATE TABLE ExternalNote (" +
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
			getDbHelper().performFun1("CREATE TABLE ProAssistEventFlowState (" +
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
			getDbHelper().performFun1("CREATE TABLE NoteCategory (" +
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
			getDbHelper().performFun1("CREATE TABLE IF NOT EXISTS Countries(CODE VARCHAR(5) PRIMARY KEY,COUNTRYNAME NVARCHAR(100))");
		}catch(Throwable t){
			t.printStackTrace();
		}
		
		try{
			// Clearing first means a rerun inserts both rows again instead of hitting the CODE
			// primary key. A failed delete is ignored, and the inserts below then fail on the
			// existing rows.
			getDbHelper().performFun1("DELETE FROM Countries");
		}catch(Throwable t) {}
		
		// Both inserts share one try, so if "US" fails, "CA" is not attempted. The ContentValues
		// filled alongside are never read.
		try{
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
			insert.executeInsert();
		}catch(Throwable t) {}
	}
	
	private void createAndPopulateStatesTable()
	{
		try{
			getDbHelper()
			.performFun1("CREATE TABLE IF NOT EXISTS States(STATE_ABBR_CD VARCHAR(5) , STATE_NAME_CD NVARCHAR(30),COUNTRY_CODE VARCHAR(5),PRIMARY KEY (COUNTRY_CODE, STATE_ABBR_CD))");
		}catch(Throwable t){
			t.printStackTrace();
		}
		
		try{
			// The table is emptied before repopulating, so each run rebuilds it from the Canadian
			// list and the string array.
			getDbHelper().performFun1("DELETE FROM States");
		}catch(Throwable t) {}
		// The key is (COUNTRY_CODE, STATE_ABBR_CD), so the same abbreviation can appear under both
		// countries. Running Canada before the US does not change which rows survive.
		populateCanadaStates();
		populateUsaStates();
	}
	
	private void populateUsaStates()
	{
		// entries look like "Name(AB)"; the "SELECT" placeholder is skipped
		String[] states = _context.getResources().getStringArray(R.array.statetype);		
		for(String state: states)
		{
			if(!"SELECT".equalsIgnoreCase(state)){ 
				String name=state.substring(0,(state.indexOf("(")));
				String stateCode= state.substring((state.indexOf("(")+1),(state.indexOf(")")));
				Log.d("a",name);
				Log.d("b",stateCode);
				ContentValues rowValues = new ContentValues();
				rowValues.put("STATE_ABBR_CD",stateCode);
				rowValues.put("STATE_NAME_CD",name);
				rowValues.put("COUNTRY_CODE", "US");
				try{
					insertValuesToStatesTable(stateCode, name, "US");
				}catch(Throwable t) {}
				
			}
		}
		
	}

	private void populateCanadaStates()
	{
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
	
	/**
	 * Compiles a fresh statement for each row. Every failure, including a duplicate key, is
	 * swallowed, so a rejected row is dropped without notice.
	 */
	private void insertValuesToStatesTable(String stateAbbrCd, String stateNameCd, String countryCode) {
		try{
			SQLiteStatement insert = getDbHelper().db.compileStatement("INSERT INTO States(STATE_ABBR_CD,STATE_NAME_CD,COUNTRY_CODE) VALUES(?,?,?)");
			insert.clearBindings();
			insert.bindString(1, stateAbbrCd);
			insert.bindString(2, stateNameCd);
			insert.bindString(3, countryCode);
			insert.executeInsert();
		}catch(Throwable t) {}
	}
	
	/**
	 * A missing key gives null from getAsString, and bindString rejects null. The catch in
	 * insertValuesToStatesTable then drops that row.
	 */
	private void insertValuesToStateTable(ContentValues cv) {
		insertValuesToStatesTable(cv.getAsString("STATE_ABBR_CD"), cv.getAsString("STATE_NAME_CD"), cv.getAsString("COUNTRY_CODE"));
	}
}
