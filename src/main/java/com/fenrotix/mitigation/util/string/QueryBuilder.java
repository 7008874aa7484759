/*
 * Holds parameterised SQL INSERT statements as public static strings, one for each local table,
 * for other code to run with bound arguments. Each '?' is filled by position, so an argument array
 * must follow the column order written in the string and give one value per column. Every
 * statement is a plain INSERT, unlike the INSERT OR REPLACE statements built in JSonParsingUtil,
 * so on a table with a unique key a repeated key makes the insert fail instead of replacing the
 * row.
 */
package com.fenrotix.mitigation.util.string;

public class QueryBuilder {



	/**
	 * The only constant declared final; every other statement here is a non-final static field
	 * that code elsewhere can reassign. Its 18 columns put IMG_LAT and IMG_LON after ISDATESAVED,
	 * with MEDIA_TYPE last.
	 */
	public static final String _cameraImageInsertQuery = "INSERT INTO LOSSPIC"
			+ "(PARENT_ID_TX,PARENT_TYPE,GUID_TX,CREATION_DT,"
			+ "CREATION_USER_ID,TIMESTAMP,PIC_PATH,LOSS_GUID,ISUPLOADED,"
			+ "ISSKETCHPAD,ACTIVE,CLOUD_UPLOAD_STATUS,TAG,NOTE,ISDATESAVED,IMG_LAT,IMG_LON,MEDIA_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public static String _waTemplateStoreInsertQuery = "INSERT INTO WORKAUTHORIZATION_SAVETEMPLATE_STORE(GUID_TX,PROJECT_ID_TX,"
			+ "TEMPLATE_ID_TX,ACTIVE,CREATION_USER_ID,TIMESTAMP,CREATION_DT,TAG,DIRTY,TEMPLATE_DESC,TEMPLATE_CLASSIC_DESC)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The placeholder list is split across two concatenated pieces, five then eight, matching the
	 * thirteen columns.
	 */
	public static String _waTemplateDetailsInsertQuery = "INSERT INTO WORKAUTHORIZATION_TEMPLATE_DETAILS"
			+ "(WA_TEMPLATE_ID,JOBNO,FRANID,KEYCODE,VALUE,"
			+ "ACTIVE,WA_TEMPLATE_DET_ID_NB,CREATED_BY,CREATION_DT,CREATION_USER_ID,WO_STORE_ID_TX,KEYTYPE,DIRTY) VALUES(?,?,?,?,?,"
			+ "?,?,?,?,?,?,?,?)";

	public static String _complianceNotesInsertQry = "INSERT INTO ComplianceNotes"
			+ "(NoteId,ProjectId,ComplianceId,COMPLIANCETYPE,Note,Active,CreatedBy,CreatedOn,CreatedName,ItemType,ItemId,TRIPID,NoteType) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public static String _userConfigInsertQry = "INSERT INTO USERCONFIGURATIONS(USER_ID,TYPE,CONFIG_VALUE) VALUES(?,?,?)";

	/**
	 * Targets the SUPERVISORINFO table; its 18 values run from SUPERVISOR_NAME to IS_MFA_USER in
	 * the listed order.
	 */
	public static String _userInfoInsertQry = "INSERT INTO SUPERVISORINFO "
			+ "(SUPERVISOR_NAME,SUPERVISOR_FIRST_NAME,SUPERVISOR_LAST_NAME,SUPERVISOR_ID,SUPERVISOR_FRANCHISE,SUPERVISOR_PRI_ACCT_CD,EMAIL,PHONE,FRAN_LIST,ACCESS_TOKEN,IS_SSO_USER,ADDRESS,LICENSEKEY,ISENCRYPTED,CITY,COUNTRY,SUPERVISOR_PASSWORD,IS_MFA_USER)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * TRIPTABLE and TRIPINFO share trip columns, but this one links the parent through LOSSID and
	 * has no TIMESTAMP, so it takes 8 values against TRIPINFO's 9.
	 */
	public static String _tripTableInsertQurey = "INSERT INTO TRIPTABLE"
			+ "(GUID_TX,LOSSID,TRIP,TRIPDAY,TRIP_TYPE,MINDATE,MAXDATE,ACTIVE)"
			+ " VALUES(?,?,?,?,?,?,?,?)";

	public static String _tripInfoInsertQurey = "INSERT INTO TRIPINFO"
			+ "(GUID_TX,LOSS_GUID,TIMESTAMP,TRIP,TRIPDAY,TRIP_TYPE,MINDATE,MAXDATE,ACTIVE)"
			+ " VALUES(?,?,?,?,?,?,?,?,?)";

	public static String _catTypesInsertQuery = "INSERT INTO CATEGORY"
			+ "(CAT_ID_NB,CAT_NM,ACTIVE,CAT_SUB_NM,CAT_DESC) VALUES(?,?,?,?,?)";

	public static String _classTypesInsertQuery = "INSERT INTO CLASSES"
			+ "(CLS_ID_NB,CLS_NM,CLS_CONVERSION_FACTOR,ACTIVE,CLS_SUB_NAME,CLS_DESC)"
			+ " VALUES(?,?,?,?,?,?)";

	public static String _loadFactorInsertQuery = "INSERT INTO LOADFACTOR"
			+ "(LOADFACTOR_ID_NB,GRAINS_POUND_NB,LOAD_FACTOR_NB) VALUES(?,?,?)";

	/**
	 * The column list spans three concatenated pieces; TSTAMP comes first, so it is the first of
	 * the 14 bound values.
	 */
	public static String _dateInsertQuery = "INSERT INTO PAD_DATES "
			+ "(TSTAMP,GUID_TX,NM,TYPE,ACTIVE,CREATION_USER_ID,CREATION_DT,DIRTY," +
			"PARENT_ID_NB,IS_TP_TS,DT_LAT,DT_LON,TP_STATUS,TP_UPDATE_TS)" +
			" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public static String _activityTypeInsertQuery = "INSERT INTO ACTIVITYTYPE(ACT_CD,ACT_DESC,UPDATE_DT,ACTIVE) VALUES(?,?,?,?)";

	/**
	 * 21 columns ending with DIRTY and ATT_VALUE, so those are the last two bound values.
	 */
	public static String _pricingSavedItemsInsertQuery = "INSERT INTO PRICING_SAVED_ITEMS"
			+ "(ID,PARENT_ID_TX,PRICING_TEMP_ID,CAT_CD,ITEM_CD,ITEM_NOTE,RATE_VALUE,"
			+ "QTY_VALUE,UNIT_VALUE,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,ACTIVE,VENDOR_CODE,PROJECT_ID,PARENT_TYPE,ISEDITED,ITEM_DESC,DIRTY,ATT_VALUE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The widest statement here, 45 columns from GUID_TX to USER_ID_NB; one shifted or missing
	 * argument would move every later value into the wrong column.
	 */
	public static String _lossTabInsertQuery = "INSERT INTO LOSS"
			+ "(GUID_TX,CONTACT_NM,CONTACT_F_NM,CONTACT_M_NM,CONTACT_L_NM,LOSS_NM,LOSS_ID_NB,LOSS_CLAIM_NB,"
			+ "CONTACT_EMAIL_TX,ADDRESS_TX,ADDRESS_CITY,ADDRESS_CITY_NM,ADDRESS_STATE_NM,"
			+ "ADDRESS_COUNTRY_NM,ADDRESS_ZIP_CD,ADDRESS_COUNTY,LOSS_CAUSE,PHONE_NB,PHONE_TYPE,"
			+ "PHONE_EXT,ASSIGNMENTTYPE,CLAIMTYPE,INSURANCE_NM,PROPERTY_ASSOCIATE,SETTING,DEVICE_STATUS," +
			"IS_CHANGED,DIRTY,SOURCE_OF_LOSS,AFFILIATION_CD,JOB_TYPE,REFERRAL_SOURCE_TYPE,REFERRAL_SOURCE_DTL,ISENCRYPTED," +
			"TENANT_FULL_NAME,TENANT_FIRST_NAME,TENANT_MIDDLE_NAME,TENANT_LAST_NAME,TENANT_EMAIL,CREATION_DT,CREATION_USER_ID,LOSS_DT,FRANID,PRI_ACCT_CD,USER_ID_NB)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public static String _contactTabInsertQry = "INSERT INTO CONTACT"
			+ "(CONTACT_NM,CONTACT_REF_TYPE,CONTACT_EMAIL_TX,CONTACT_FIRST_NM,"
			+ "CONTACT_MIDDLE_NM,CONTACT_LAST_NM,ISENCRYPTED,GUID_TX,PARENT_ID_TX,CONTACT_TYPE) VALUES(?,?,?,?,?,?,?,?,?,?)";

	/**
	 * PHONE, CONTACT and ADDRESS rows each carry PARENT_ID_TX, GUID_TX and ISENCRYPTED, but at
	 * different positions in each list, so the argument order differs per statement.
	 */
	public static String _phoneTabInsertQuery = "INSERT INTO PHONE(PHONE_NB,PHONE_EXT,PARENT_ID_TX,GUID_TX,PHONE_TYPE,ISENCRYPTED) VALUES(?,?,?,?,?,?)";

	public static String _addressTabInsertQry = "INSERT INTO ADDRESS"
			+ "(ADDRESS_TX,ADDRESS_CITY_NM,ADDRESS_STATE_NM,ADDRESS_ZIP_CD,ADDRESS_COUNTRY_NM,"
			+ "Address_County,ADDRESS_TYPE,GUID_TX,PARENT_ID_TX,ISENCRYPTED,ADDRESS_PRI_IN) VALUES(?,?,?,?,?,?,?,?,?,?,?)";

	public static String _lossExpStatusInsertQuery = "INSERT INTO LOSS_EXP_STAT"
			+ "(LOSS_GUID_TX,STATUS,MESSAGE) VALUES(?,?,?)";

	public static String _segmentsTabInsertQuery = "INSERT INTO SEGMENTS"
			+ "(UniqueId,segment,parentid,segmenttype,ACTIVE) VALUES(?,?,?,?,?)";

	public static String _dryAreaInsertQuery = "INSERT INTO DRY_AREA"
			+ "(PARENT_ID_TX,AREA_ID_NB,PARENT_ID_NB,CAT_ID_NB,CLS_ID_NB,AREA_NM,AREA_DESC,"
			+ "AREA_TYPE,AREA_LENGTH_DC,AREA_WIDTH_DC,AREA_HEIGHT_DC,AREA_UNIT_PRICE_DC,"
			+ "AREA_SQ_FEET_DC,CREATION_DT,CREATION_USER_ID,GUID_TX,AREA_LN_FEET_DC,AREA_CB_FEET_DC"
			+ ",AREA_OBST_NB,AREA_SQ_FEET_TX,AREA_CB_FEET_TX,AREA_LN_FEET_TX,WALL_SQFT,LOWER_WALL_SQFT,"
			+ "AREA_SQ_FEET_DC,FLOOR_SQFT,CEIL_SQFT,TOT_SQFT,ACTIVE,AREA_AFFECTED_SQ_FEET,FLOOR_AFF_SQFT_DC"
			+ ",TOT_AFF_SQFT_DC,AREA_AFFECTED_SQ_FEET_TX,AREA_AFFECTED_LN_FEET,"
			+ "AREA_AFFECTED_LN_FEET_TX,AFF_LN_FT_PERCENT_DC,FLOOR_AFF_SQFT_PER," +
			"DIRTY) " +
			"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The placeholders are split five plus three across two pieces, one for each of the 8 columns.
	 */
	public static String _dryOsLogInsertQry = "INSERT INTO DRY_OUTSIDE_LOG"
			+ "(CREATION_DT,CREATION_USER_ID,OUT_LOG_ID_NB,LOG_NM,LOG_CD,GUID_TX,PARENT_ID_TX,ACTIVE) VALUES(?,?,?,?,?,"
			+ "?,?,?)";

	public static String _dryLogTabInsertQuery = "INSERT INTO DRY_LOG"
			+ "(LOG_ID_NB,LOG_NM,LOG_CD,GUID_TX,PARENT_ID_TX,ACTIVE,CREATION_DT,CREATION_USER_ID) VALUES(?,?,?,?,?,?,?,?)";

	/**
	 * 15 columns with placeholders split four plus eleven; QSModelNumber and QSManufacturerId are
	 * the last two values.
	 */
	public static String _dehusTabInsertQuery = "INSERT INTO DEHUS "
			+ "(GUID_TX,PARENT_ID_TX,TYPE,NAME,NOTE,LGR_VALUE,"
			+ "START_DEHU_READING,END_DEHU_READING,DEHU_ID,BARCODE,LABEL,CREATION_DT,CREATION_USER_ID,QSModelNumber,QSManufacturerId) VALUES(?,?,?,?,"
			+ "?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Placeholders split eight plus seven for 15 columns, the last two being ATT_QTY and
	 * ITEM_UNIT.
	 */
	public static String _lineItemInsertQuery = "INSERT INTO LINE_ITEM(LINE_ITEM_ID_NB,"
			+ "PARENT_ID_NB,CAT_CD,ITEM_CD,GUID_TX,ITEM_REF_CD,ACT_CD,ATT_VALUE,ITEM_NOTE,ACTIVE,"
			+ "CREATION_DT,CREATION_USER_ID,DIRTY,ATT_QTY,ITEM_UNIT) VALUES(?,?,?,?,?,?,?,?"
			+ ",?,?,?,?,?,?,?)";

	public static String _qsEquipmentInsertQuery = "INSERT INTO QSEquipment"
			+ "(EquipmentID,MICA_Asset_Serial,MICA_Asset_EquipmentType,MICA_Asset_EquipmentSubtype,MICA_MIT_EquipmentType,MICA_MIT_EquipmentSubtype,"
			+ "EquipmentURL,ManufacturerID,ModelNumber,Identifier,IdentifierFlag,CreatedByUserId,CreatedBy,CreatedOn) "
			+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * A single-column insert, so each run adds one DOWNLOAD_DATE row and nothing here removes
	 * earlier ones; WOSHEET_DOWNLOAD_DATE below works the same way.
	 */
	public static String _patchDownloadDateInsertQuery = "INSERT INTO PATCHDOWNLOADDATE"
			+ "(DOWNLOAD_DATE) VALUES(?)";

	public static String _woSheetDownloadDateInsertQuery = "INSERT INTO WOSHEET_DOWNLOAD_DATE"
			+ "(DOWNLOAD_DATE) VALUES(?)";

	/**
	 * DIRTY is the first column, so it is the first of 11 bound values, unlike every other
	 * statement here that includes DIRTY.
	 */
	public static String _dryChamberInsertQuer = "INSERT INTO DRY_CHAMBER"
			+ "(DIRTY,CHAMBER_ID_NB,PARENT_ID_NB,CHAMBER_NM,CHAMBER_DESC,PARENT_ID_TX,ACTIVE,"
			+ "GUID_TX,CREATION_DT,CREATION_USER_ID,COLOR)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?,?)";

	public static String _dryChamberAreaInserQuery = "INSERT INTO DRY_CHAMBER_AREA"
			+ "(AREA_ID_NB,GUID_TX,AREA_ID_TX,PARENT_ID_TX,CHAMBER_ID_NB,CHAMBER_AREA_ID_NB,DIRTY,ACTIVE,CREATION_USER_ID,CREATION_DT)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Uses lowercase values and a trailing space; SQL keywords are case-insensitive and the space
	 * is ignored, so it runs like the others. Its 15 values end with PRI_ACCT_CD and FRANID.
	 */
	public static String _atEqpMasterInsertQuery = "INSERT INTO AT_EquipmentMaster"
			+ "(GUID_TX,EQUIPMENT_NAME,EQUIPMENT_TYPE,PARENT_TYPE,PARENT_TYPE_NAME,BARCODE,NOTE,ACTIVE,"
			+ "QSCode,QSManufacturerId,QSModelNumber,QSIdentifier,QSFlag,PRI_ACCT_CD,FRANID)"
			+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

	public static String _dehuMeterTabInsertQuery = "INSERT INTO Dehu_OdometerReadings"
			+ "(GUID_TX,PARENT_ID_TX,CREATION_USER_ID,CREATION_DT,CURRENT_DEHU_READING,ACTIVE,DIRTY) VALUES(?,?,?,?,?,?,?)";

	/**
	 * Timestamp and TIMESTAMPUTC are separate columns, at positions 4 and 6 of 8.
	 */
	public static String _tpEqpLocationInsertQuery = "INSERT INTO ThirdPartyEquipmentCurrentLocations"
			+ "(EquipmentUniqueId,SiteUniqueId,SiteType,Timestamp,Status,TIMESTAMPUTC,StatusUpdaterName,StatusUpdaterFullName)"
			+ " VALUES(?,?,?,?,?,?,?,?)";

	/**
	 * 17 columns spread over three pieces; LeftValue, TopValue, Width and Height sit at positions
	 * 4 to 7.
	 */
	public static String _foInsertQuery = "INSERT INTO FLOOROBJECT"
			+ "(UniqueId,Name,DESCRIPTION,LeftValue,TopValue,Width,Height,Type,ParentId,FloorId," +
			"Length,Active,DIRTY,CREATION_DT,UPDATE_DT,CREATION_USER_ID,UPDATE_USER_ID)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public static String _floorObjectPropsInsertQuery = "INSERT INTO FloorObjectProperties"
			+ "(PARENTID,FLOORID,PROPERTYNAME,PROPERTYVALUE,ACTIVE,CREATION_DT,CREATION_USER_ID,"
			+ "UPDATE_DT,UPDATE_USER_ID,DIRTY)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 15 columns ending with PRI_ACCT_CD and DUE_DT; ACTION_ITEM_STATUS below repeats GUID_TX,
	 * PROJECT_ID, PROJECT_TYPE and PRI_ACCT_CD in a 9-column list.
	 */
	public static  String _actionItemInsertQuery = "INSERT INTO ACTION_ITEM"
			+ "(GUID_TX,ACT_NM,ACT_DESC,ACTIVE,PROJECT_ID,CREATED_BY,CREATION_USER_ID,"
			+ "CREATION_DT,ASSIGN_ID,ASSIGN_NM,IS_DEVICE,IS_PRIVATE,PROJECT_TYPE,PRI_ACCT_CD,DUE_DT)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	public static  String _actionItemStatusInsertQry = "INSERT INTO ACTION_ITEM_STATUS"
			+ "(GUID_TX,STATUS_CD,PARENT_ID,PROJECT_ID,PROJECT_TYPE,ACTIVE,CREATION_USER_ID,"
			+ "CREATION_DT,PRI_ACCT_CD)"
			+ " VALUES(?,?,?,?,?,?,?,?,?)";


}
