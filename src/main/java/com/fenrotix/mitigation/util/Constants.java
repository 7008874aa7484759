package com.fenrotix.mitigation.util;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Timer;

/**
 * App-wide values. The service URLs are templates: "?" (and "@" in REPORT_SERIVCE_URL) is
 * replaced by the access code at login; DBWiper and MyLoss reset them to these templates.
 */
public class Constants {

	public static String SERIVCE_URL = "https://portal.example/?/micaservice.event";

	public static String REPORT_SERIVCE_URL = "https://portal.example/@/devicelogin.event?params=";

	/** The MFA page; "?" is the access code. LoginServiceHandler appends ?un=&mfa=true. */
	public static String MFA_SERIVCE_URL = "https://portal.example/?/mfa.event";

	/** Work-order tab page; five %s: access code, loss, franchise, primary account, user. */
	public static String WO_TAB_URL = "https://service.example/%s/cme.event?l=%s&f=%s&p=%s&u=%s&dl=1&dm=1&do=1";

	/** Work-order tab page read by WorkFlowTabActivity; same placeholders as WO_TAB_URL. */
	public static String WO_TAB_URL1 = WO_TAB_URL;

	public static final int MFA_REQUEST_CODE = 1001;

	/** USERCONFIGURATIONS key set once the token-expiry prompt has been shown. */
	public static final String EXPIRY_POPUP_KEY = "EXPIRY_POPUP";

	public static final String DEFAULT_ENCODING = "UTF-8";

	public static final int BUTTON_ONFOCUS_COLOR = Color.rgb(255, 165, 0);

	/** Latest location fix, as decimal-degree strings (LocationHandler). */
	public static String IMG_LAT = "0";

	public static String IMG_LON = "0";

	/** Drawing offsets of the area shown in the moisture map (set per area before drawing). */
	public static int xOffSet = 0;

	public static int yOffSet = 0;

	/** The notify timer; cancelled on logout and wipe. */
	public static Timer _notifyTimer = null;

	/** Note categories (PICKLISTITEMS 27): id to name, filled by LossNotesActivity. */
	public static HashMap<String, String> notesMap = new HashMap<String, String>();

	public static HashMap<String, String> getNotesMap() {
		return notesMap;
	}

	public static class ContentTypes {
		/** ENTITY_CATEGORY_CODE of a vehicle (truck) content holder. */
		public static final String CONS_CATEGOTY_VEHICLE = "VHCL";
	}

	/**
	 * Tables that DBInitializer.createTables drops and creates from assets: table name to the
	 * asset file holding its CREATE TABLE statement, named "<TABLE>.sql".
	 */
	private static final String[] ASSET_TABLES = { "META_INFO", "SUPERVISORINFO", "LOSS", "LOSSPIC",
			"ADDRESS", "CONTACT", "PHONE", "PAD_DATES", "PAD_INFORMATION", "TRIPTABLE", "DRY_LEVEL",
			"DRY_AREA", "DRY_CHAMBER", "DRY_CHAMBER_AREA", "DRY_LOG", "DRY_LOG_DETAIL", "DRY_OUTSIDE_LOG",
			"DRY_OUTSIDE_LOG_DETAIL", "DRY_MOISTURE_CONTENT", "DEHUS", "DEHU_ODOMETERREADINGS",
			"DEHULASTID", "LGR_HUMIDITY", "FLOOROBJECT", "FLOOROBJECTPROPERTIES", "FLOOROBJECTWALLS",
			"MOISTUREMAPPINGPOINTS", "MOISTUREREADING", "READING_DATE", "SEGMENTS", "SKETCHNAME",
			"SKETCHDETAILS", "STROKES", "COMMENT", "NOTEMACRO", "PICKLISTITEMS", "DOCUMENTS", "ACTIVITYTYPE",
			"LOADFACTOR", "SERVICEDATA", "EXPORT_TAB", "XACTANALYSIS", "TABLE7", "WAREHOUSE",
			"AT_CONTENT_HOLDER", "AT_CONTENT_HOLDER_DETAILS", "AT_EQUIPMENTMASTER", "QSEQUIPMENT",
			"QSEQUIPMENTMODEL", "QSEQUIPMENTTYPEMAPPING", "LINE_ITEM", "LINE_ITEM_CATEGORY",
			"ITEMSEARCHTABLE", "CUSTOMITEMSEARCHTABLE", "WORKSHEETITEM", "WORKSHEET_DETAIL",
			"WORKSHEET_MASTER", "WOSHEET_DOWNLOAD_DATE", "LOSS_ADJUSTMENT", "LOSS_ADJUSTMENT_DETAILS",
			"LOSS_ADJUSTMENT_LIST", "LOSS_CUSTOM_ADJUSTMENT", "ADJUSTMENT_TYPES", "ADJUSTMENT_TYPE_DETAILS",
			"ADJUSTMENT_TYPE_PARAMS", "DEFAULT_PRICELIST", "DRY_PRICELIST", "FRANCHISE_PRICELISTS",
			"PRICELISTS", "PRICELIST_ITEMS", "PRICELIST_ZIPCODES", "PRL_ZIP_CODES", "PRICING_DEFAULT_PRICELIST",
			"PRICING_FRANCHISE_PRICELIST", "PRICING_ITEMS", "PRICING_REFERENCE", "PRICING_SAVED_ITEMS",
			"RULEITEMS", "RULENAME", "SIGNTYPE", "WORK_AUTH_SIG", "WORK_AUTH_TYPE",
			"WORKTYPE_SIGNTYPE_RELATIONSHIP", "WORKAUTHORIZATION_SAVETEMPLATE_STORE",
			"WATEMPLATECHECKBOXDETAIL", "WOTEMPLATEDATA", "WF_ASSIGN", "WF_GROUP_ITEMS", "WF_STEP",
			"FORM_MAPPING", "DYNAMIC_FIELD_EXPRESSIONS", "MODULESUBSCRIPTION_DETAIL", "INSURANCE_COMP_HDR",
			"PRICING_REFERENCE_ITEM" };

	private static HashMap<String, String> tableMaps = new HashMap<String, String>();

	static {
		// The timecard module shares this database: its tables are made with the app's.
		tableMaps.putAll(com.fenrotix.mica.timecard.utils.Constants.getTableMap());
		for (String t : ASSET_TABLES) {
			tableMaps.put(t, t + ".sql");
		}
	}

	public static final String getSqlFileName(String tabName) {
		return tableMaps.get(tabName);
	}

	public static final HashMap<String, String> getTableMap() {
		return tableMaps;
	}
}
