package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.AssignmentTypes;
import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.DehuMeter;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static read-only lookups against the local SQLite store. Each method binds its values as query
 * arguments and closes its cursor in finally. Most swallow any Throwable and return their starting
 * default, so callers cannot tell a failed query from an empty result.
 */
public class GenericDAO extends BaseDAO {

	public static ArrayList<FloorObject> getEquipmentsForAllAreas(String floorid) {
		ArrayList<FloorObject> fos = new ArrayList<FloorObject>();
		final String lossid = Utils.getKeyValue("LOSSID");
		String[] args = new String[] { lossid };
		String query = "SELECT FO.* FROM FLOOROBJECT FO";
		String where = "";
		if ("All".equalsIgnoreCase(floorid)) {
			where = " where TYPE='Equipment' "
					+ "AND (fo.ACTIVE='1' OR fo.ACTIVE='True' OR fo.ACTIVE='true' or fo.active is null)"
					+ " AND FLOORID IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
		} else {
			query = query + ",FloorObjectProperties FOP ";
		}

		query = query + where;
		Cursor c = null;
		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			while (c.moveToNext()) {
				FloorObject fo = new FloorObject();
				// Columns are read by position from FO.*, so this depends on the FLOOROBJECT
				// column order matching these twelve setters.
				fo.set_uniqueId(c.getString(0));
				fo.set_name(c.getString(1));
				fo.set_description(c.getString(2));
				fo.set_leftValue(c.getString(3));
				fo.set_topValue(c.getString(4));
				fo.set_width(c.getString(5));
				fo.set_height(c.getString(6));
				fo.set_type(c.getString(7));
				fo.set_parentId(c.getString(8));
				fo.set_floorId(c.getString(9));
				fo.set_length(c.getString(10));
				fo.set_active(c.getString(11));
				fos.add(fo);
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return fos;
	}

	public static FloorObject getLastFloorObject(String areaId) {
		String[] args = new String[] { areaId, "A%", "AWA%" };
		String query = "SELECT %s FROM FLOOROBJECT WHERE PARENTID=? AND TYPE='Equipment' "
				+ "AND NAME LIKE ? AND NAME NOT LIKE ? AND (ACTIVE='1' OR active='True' or active='true' or active is null) "
				+ "ORDER BY ABS(SUBSTR(NAME,2))";
		query = String.format(query, toCSV(getFloorObjectFields()));
		FloorObject fo = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// Every row overwrites fo, so the highest-numbered active "A" equipment is returned.
			// Names starting with "AWA" are excluded. The result is null when nothing matches or
			// the query fails.
			while (c.moveToNext()) {
				fo = new FloorObject();
				setFloorObjectProperties(c, fo);
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return fo;
	}

	public static FloorObject getLastFloorObjectRM(String areaId) {
		String[] args = new String[] { areaId, "R%" };
		String query = "SELECT %s FROM FLOOROBJECT WHERE PARENTID=? AND TYPE='Equipment' "
				+ "AND NAME LIKE ? AND (ACTIVE='1' OR active='True' or active='true' or active is null) "
				+ "ORDER BY ABS(SUBSTR(NAME,2))";
		query = String.format(query, toCSV(getFloorObjectFields()));
		FloorObject fo = null;
		Cursor c = null;

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// Same last-row-wins rule as getLastFloorObject, for names starting with "R". The
			// result is null when none match.
			while (c.moveToNext()) {
				fo = new FloorObject();
				setFloorObjectProperties(c, fo);
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return fo;
	}

	public static boolean isPropertyNameExists(String newPropName, String areaId) {
		boolean status = false;
		String[] args = new String[] { newPropName, areaId };
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery("SELECT * FROM FloorObjectProperties "
					+ "WHERE PROPERTYNAME=? AND PARENTID=?", args);
			// Existence check only: the first row decides the result, and failure yields false.
			status = c.moveToNext();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		finally {
			closeCursor(c);
		}
		return status;
	}

	public static String getFloorObjectPropertyValue(String floorObjId,
			String propName) {
		final String query = "SELECT PROPERTYVALUE FROM FloorObjectProperties "
				+ "WHERE PARENTID=? AND UPPER(PROPERTYNAME)=?";
		String propValue = "";
		String[] args = new String[] { floorObjId,
				StringUtil.toString(propName).toUpperCase() };
		Cursor c = null;
		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			if (c.moveToNext()) {
				propValue = c.getString(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		finally {
			closeCursor(c);
		}

		return propValue;
	}

	public static String getFloorObjectPropertyValue1(String floorObjId,
			String propName) {
		final String query = "SELECT PROPERTYVALUE FROM FloorObjectProperties "
				+ "WHERE PARENTID=? AND PROPERTYNAME=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		String propValue = "";
		String[] args = new String[] { floorObjId, propName };
		Cursor c = null;
		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			if (c.moveToNext()) {
				propValue = c.getString(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		finally {
			closeCursor(c);
		}

		return propValue;
	}

	public static String[] getInsuranceCompanyNames() {
		String[] comp_names = null;
		String[] args = new String[] { "1", "TRUE" };
		Cursor c = null;
		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(
					"SELECT DISTINCT INSURANCE_COMP FROM "
							+ "INSURANCE_COMP_HDR WHERE (IFNULL(ACTIVE,'1')=? OR UPPER(ACTIVE)=?)",
					args);
			if (c != null && c.getCount() > 0) {
				// One extra slot holds the "Select" entry at index 0. Example: 3 companies give an
				// array of length 4. The result is null when there are no active rows or the query
				// fails.
				comp_names = new String[c.getCount() + 1];
				comp_names[0] = "Select";
				int i = 1;
				while (c.moveToNext()) {
					comp_names[i] = c.getString(0);
					i = i + 1;
				}
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}

		return comp_names;

	}

	public static String getMfaServiceToken() {
		// The config TYPE key is built per supervisor, for example supervisor id "42" looks up
		// "OTPT_42".
		final String type = "OTPT_" + SupervisorInfo.supervisor_id;
		String token = "";
		String[] args = new String[] { SupervisorInfo.supervisor_id, type };
		Cursor c = null;
		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			SQLiteDatabase db = dbh.getWritableDatabase();
			c = db.rawQuery(
					"SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE=?",
					args);
			// Only the first matching row is used. The result is "" when no token is stored.
			if (c.moveToNext()) {
				token = c.getString(0);
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return token;
	}

	public static String getMfaServiceUrl() {
		String url = "";
		String[] args = new String[] { SupervisorInfo.supervisor_id };
		Cursor c = null;
		DBHelper dbh = DBInitializer.getDbHelper();
		try {

			SQLiteDatabase db = dbh.getWritableDatabase();
			c = db.rawQuery(
					"SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='MFA_URL'",
					args);
			if (c.moveToNext()) {
				url = c.getString(0);
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return url;
	}

	public static ArrayList<AssignmentTypes> getAssignmentTypes(String assignType) {
		String query = "SELECT DISTINCT TYPE_CD_TX,TYPE_DESC "
				+ "FROM TYPE_LIST WHERE PARENT_TYPE=? AND  (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') and pri_acct_cd=?";
		ArrayList<AssignmentTypes> assignTypes = null;
		String[] args = new String[] { assignType,
				SupervisorInfo.supervisor_pri_acct_cd };
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// The list is created only after the query succeeds, so a failure returns null while
			// no matching rows returns an empty list.
			if (c != null) {
				assignTypes = new ArrayList<AssignmentTypes>();
				while (c.moveToNext()) {
					AssignmentTypes asType = new AssignmentTypes();
					asType.set_typeCdTx(c.getString(0));
					asType.set_typeDesc(c.getString(1));
					assignTypes.add(asType);
				}
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return assignTypes;
	}

	public static String getAssignmentTypeDisplayText(String asignCode) {
		String disText = "";
		String query = "SELECT DISTINCT TYPE_DESC FROM TYPE_LIST WHERE TYPE_CD_TX=?";
		String[] args = new String[] { asignCode };
		Cursor c = null;
		try {
			DBInitializer.getDbHelper();
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			if (c.moveToNext()) {
				disText = c.getString(0);
			}

		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return disText;
	}

	/**
	 * Number of active partition walls in the area
	 * 
	 * @param areaId
	 * @return
	 */
	public static String getNoOfInnerWalls(String areaId) {
		// Only ACTIVE '1' or NULL counts here. A value of 'True' is not counted, unlike other
		// FLOOROBJECT queries in this class.
		String query = "SELECT * FROM FLOOROBJECT WHERE PARENTID=? AND TYPE ='PartitionWall' and IFNULL(ACTIVE,'1') = '1'";
		String[] args = new String[] { areaId };
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// The row count is returned as text. "0" is returned if the query throws.
			return StringUtil.toString(Integer.valueOf(c.getCount()));
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return "0";
	}

	public static int getWallCountForArea(String areaId) {
		// This counts every active object whose name starts with "Wall". An ACTIVE of 'True' with
		// a capital T is not matched.
		String query = "SELECT count(uniqueid) FROM FLOOROBJECT WHERE PARENTID=? AND NAME LIKE ? "
				+ "and (active='1' or active is null or active='true')";
		String[] args = new String[] { areaId, "Wall%" };
		Cursor c = null;
		int wallCount = 0;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			if (c != null && c.moveToNext()) {
				wallCount = c.getInt(0);
			}

		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return wallCount;
	}

	public static String getPadGuid(String padType) {
		String padGuid = "";
		String query = "SELECT GUID_TX FROM PAD_DATES WHERE PARENT_ID_NB =? AND TYPE = ? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
		Cursor c = null;
		String[] args = new String[] { Utils.getKeyValue("LOSSID"), padType };
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// Only the first active row of this type for the current loss is used. The result is
			// "" if there is none.
			if (c.moveToNext()) {
				padGuid = c.getString(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		finally {
			closeCursor(c);
		}

		return padGuid;
	}

	public static String getPadDatesOnType(String padType) {
		String padDate = "";
		String query = "SELECT TSTAMP FROM PAD_DATES WHERE PARENT_ID_NB =? AND TYPE = ? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
		Cursor c = null;
		String[] args = new String[] { Utils.getKeyValue("LOSSID"), padType };
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// The first matching row's TSTAMP is returned, or "" when there is no active date of
			// this type.
			if (c.moveToNext()) {
				padDate = c.getString(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		finally {
			closeCursor(c);
		}

		return padDate;
	}

	public static int getLatestOutGpp() {
		// -9999 means no outside reading was found, and callers must treat it as absent.
		int latestOutGpp = -9999;
		String query = "SELECT LOG_DET_GPP FROM DRY_OUTSIDE_LOG_DETAIL DOSD,DRY_OUTSIDE_LOG DOS WHERE DOSD.PARENT_ID_TX=DOS.GUID_TX AND "
				+ "(DOSD.ACTIVE='1' OR DOSD.ACTIVE IS NULL) "
				+ "AND DOS.PARENT_ID_TX=? AND DOS.LOG_CD='O' "
				+ "ORDER BY DOSD.CREATION_DT";
		String[] args = new String[] { Utils.getKeyValue("LOSSID") };
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// Rows come in CREATION_DT order, so the last assignment keeps the newest outside GPP.
			while (c.moveToNext()) {
				latestOutGpp = c.getInt(0);
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return latestOutGpp;
	}

	public static float getLossTotal(String lossid) {
		final String query = "SELECT DA.AREA_UNIT_PRICE_DC,AREA_AFFECTED_SQ_FEET,AREA_SQ_FEET_DC "
				+ "FROM DRY_AREA DA,DRY_LEVEL DL,LOSS LS WHERE LS.GUID_TX=DL.PARENT_ID_TX AND "
				+ "DL.GUID_TX=DA.PARENT_ID_TX AND LS.GUID_TX=? and (da.active='1' or da.active is null)";
		String[] args = new String[] { lossid };
		float total = 0f;
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			while (c.moveToNext()) {
				float unitPrice = c.getFloat(0), area_of_affected = 0f;
				String area = c.getString(1);
				if (area != null && area.length() > 0) {
					// Only a non-blank affected area that is not "0" and does not start with "0."
					// is used, so any value below 1 such as "0.5" falls back to the full
					// AREA_SQ_FEET_DC. A value that will not parse adds nothing for that row.
					if (!area.startsWith("0.") && !area.equalsIgnoreCase("0")) {
						try {
							area_of_affected = Float.parseFloat(area);
						} catch (Exception e) {
							area_of_affected = 0f;
							e.printStackTrace();
						}
					} else {
						area_of_affected = c.getFloat(2);
					}

				} else {
					area_of_affected = c.getFloat(2);
				}
				// The loss total sums unit price times area over active areas. Example: price 2.5
				// with affected "100" gives 250. Price 2.5 with affected "0" and full area 80
				// gives 200.
				total = total + (unitPrice * area_of_affected);

			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return total;
	}

	public static AtContentHolder getEquipmentMasterByBarCode(String barCode) {
		String query = "SELECT GUID_TX,ENTITY_CATEGORY_CODE FROM AT_CONTENT_HOLDER WHERE BARCODE=?";
		String[] args = new String[] { barCode };
		Cursor c = null;
		AtContentHolder ach = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			if (c.moveToNext()) {
				ach = new AtContentHolder();
				ach.set_guidTx(c.getString(0));
				ach.set_entityCatCode(c.getString(1));
			}

		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return ach;
	}

	public static boolean isWareHouseExists(String serial) {
		String query = "SELECT * FROM WAREHOUSE WHERE SERIAL=?";
		String[] args = new String[] { serial };
		Cursor c = null;
		boolean status = false;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// True when at least one warehouse row has this serial. The result is false on
			// failure.
			status = c.moveToNext();
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return status;
	}

	public static int getLastDryChamberId1() {
		int id = 0;
		String query = "SELECT count(CHAMBER_NM) FROM DRY_CHAMBER WHERE PARENT_ID_TX=?";
		String[] args = new String[] { Utils.getKeyValue("LOSSID") };
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			if (c.moveToNext()) {
				id = c.getInt(0);
			}

		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		// The next chamber number is the current count plus one. Example: 3 chambers give 4. A
		// failed query yields 1.
		return id + 1;
	}

	public static boolean isOdoMeterReadingExists(String jobId) {
		String query = "select CURRENT_DEHU_READING from Dehu_OdometerReadings where PARENT_ID_TX=?";
		String[] args = new String[] { jobId };
		Cursor cursor = null;
		boolean status = false;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db.rawQuery(query, args);
			if (cursor.moveToNext()) {
				status = true;
			}
		} catch (Throwable exp) {
		}

		finally {
			closeCursor(cursor);
		}
		return status;
	}

	public static ArrayList<DehuMeter> getDehuMeterReadings(String jobId) {
		String query = "select * from Dehu_OdometerReadings where PARENT_ID_TX=?";
		String[] args = new String[] { jobId };
		Cursor cursor = null;
		ArrayList<DehuMeter> dehuList = new ArrayList<DehuMeter>();
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db.rawQuery(query, args);
			while (cursor.moveToNext()) {
				DehuMeter meter = new DehuMeter();
				// Columns are read by position from SELECT *, so the Dehu_OdometerReadings column
				// order must stay fixed.
				meter.set_guidTx(cursor.getString(0));
				meter.set_parentIdTx(cursor.getString(1));
				meter.set_creationUserId(cursor.getString(2));
				meter.set_creationUserDt(cursor.getString(3));
				meter.set_currentReading(StringUtil.toString(cursor.getString(4)));
				// Every returned reading is marked active whatever is stored, because the query
				// does not read ACTIVE.
				meter.set_active("1");
				dehuList.add(meter);
			}

		} catch (Throwable exp) {
		}

		finally {
			closeCursor(cursor);
		}
		return dehuList;
	}

	public static String getLastOnSiteStatus(String lossId) {
		String query = "SELECT NM,TSTAMP FROM PAD_DATES WHERE (NM ='On Site' or NM='Off Site') AND PARENT_ID_NB=? ORDER BY CREATION_DT";
		String[] args = new String[] { lossId };
		Cursor c = null;
		String op = "";
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			// Rows are ordered by creation, so the latest entry wins. The result is "On Site",
			// "Off Site", or "" when neither exists.
			while (c.moveToNext()) {
				op = c.getString(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		finally {
			closeCursor(c);
		}
		return op;
	}

	public static String getInspectionDate() {
		return getPadDateTstamp("AD");
	}

	public static String getContactId(String lossId, String type) {
		String contactId = "";
		String query = "SELECT GUID_TX FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE=?";
		String[] args = new String[] { lossId, type };
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			if (c.moveToNext()) {
				contactId = c.getString(0);
			}
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return contactId;
	}

	public static boolean doesPhoneExists(String contactId, String phoneType) {
		String query = "SELECT GUID_TX FROM PHONE WHERE PARENT_ID_TX=? AND UPPER(PHONE_TYPE)=?";
		// The phone type matches regardless of case because both sides are uppercased.
		String[] args = new String[] { contactId,
				StringUtil.toString(phoneType).toUpperCase() };
		Cursor c = null;
		boolean status = false;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(query, args);
			status = c.moveToNext();
		} catch (Throwable t) {
		}

		finally {
			closeCursor(c);
		}
		return status;
	}

}
