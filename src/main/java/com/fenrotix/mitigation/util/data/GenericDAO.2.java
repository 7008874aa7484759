package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {
	// pro assist phones
	public static ArrayList<Phone> getPhoneForProAssist(String dataId) {
		ArrayList<Phone> phones = new ArrayList<Phone>();
		// Phones whose number is NULL or an empty string are filtered out.
		String sqlQuery = "SELECT " + toCSV(getPhoneFields()) + " FROM PHONE  WHERE PARENT_ID_TX=? "
				+ "and (PHONE_NB IS NOT NULL AND LENGTH(PHONE_NB)>0 )";
		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQuery, new String[] { dataId });
			while (rs.moveToNext()) {
				Phone phone = new Phone();
				setPhoneValues(rs, phone);
				phones.add(phone);
			}
		} catch (Throwable e) {
		}
		closeCursor(rs);
		return phones;
	}

	public static Phone getFranchisePhone(String dataId) {
		String[] selectionArgs = new String[] { dataId };
		// A NULL PHONE_TYPE fails != in SQL, so phones without a type are never returned. Only the
		// first matching row is used.
		String sqlQry = "SELECT " + toCSV(getPhoneFields()) + " FROM PHONE WHERE PARENT_ID_TX=? AND PHONE_TYPE!='FAX'";
		SQLiteDatabase db = null;
		Cursor rs = null;
		Phone phone = null;
		// Any failure, or no matching row, returns null. Callers must handle a missing phone.
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, selectionArgs);
		} catch (Throwable e) {
			closeCursor(rs);
			return phone;
		}
		try {
			if (rs.moveToNext()) {
				phone = new Phone();
				setPhoneValues(rs, phone);
			}
		} catch (Throwable e) {
			closeCursor(rs);
			return phone;
		}
		closeCursor(rs);
		return phone;
	}

	public static Phone getFranchiseFax(String dataId) {
		String[] selectionArgs = new String[] { dataId };
		String sqlQry = "SELECT " + toCSV(getPhoneFields()) + " FROM PHONE WHERE PARENT_ID_TX=? AND PHONE_TYPE='FAX'";
		SQLiteDatabase db = null;
		Cursor rs = null;
		Phone phone = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, selectionArgs);
		} catch (Throwable e) {
			closeCursor(rs);
			return phone;
		}
		try {
			if (rs.moveToNext()) {
				phone = new Phone();
				setPhoneValues(rs, phone);
			}
		} catch (Throwable e) {
			closeCursor(rs);
			return phone;
		}
		closeCursor(rs);
		return phone;
	}

	private static void setPhoneValues(Cursor rs, Phone phone) {
		phone.set_phone_type(rs.getString(0));
		// Column 5 set to "1" marks a number stored encoded. Any other value, including NULL, is
		// read as plain text. The indexes follow the order of getPhoneFields().
		if ("1".equalsIgnoreCase(rs.getString(5)))
			phone.set_phone_nb(StringUtil.getDecodedData1(rs.getString(1)));//encoded.
		else
			phone.set_phone_nb(StringUtil.toString(rs.getString(1)));
		phone.set_phone_ext(rs.getString(2));
		phone.set_guid_tx(rs.getString(3));
		phone.set_parent_id_tx(rs.getString(4));
		phone.set_phone_intl_cd(rs.getString(6));
		phone.set_phone_pri_in(rs.getString(7));
	}

	private static String[] getDchamberFields() {
		String[] dchamberFields = { "CHAMBER_ID_NB", "PARENT_ID_NB", "CHAMBER_NM", "CHAMBER_DESC", "CREATION_DT",
				"CREATION_USER_ID", "GUID_TX", "COLOR", "PARENT_ID_TX", "ACTIVE", "DRYOUTCONFIRM", "DRYOUT_TS",
				"DTL_DEHHU_CALC", "BOD_INDEX", "BC_INDEX", "HVAC_INDEX", "WC_INDEX", "TBE_INDEX", "BOD_FACTOR",
				"BC_FACTOR", "HVAC_FACTOR", "WEATHER_FACTOR", "CLASS_FACTOR" };
		return dchamberFields;
	}

	/**
	 * The indexes must match the order of getDchamberFields(). Columns 12–22 are read as int or
	 * float, so a NULL there comes back as 0.
	 */
	private static void setDChamberValues(Cursor rs, DryChamber dchamber) {
		dchamber.set_chamber_id_nb(rs.getString(0));
		dchamber.set_parent_id_nb(rs.getString(1));
		dchamber.set_chamber_nm(StringUtil.toString(rs.getString(2)));
		dchamber.set_chamber_desc(rs.getString(3));
		dchamber.set_creation_user_id(rs.getString(5));
		dchamber.set_creation_dt(rs.getString(4));
		dchamber.set_guid_tx(rs.getString(6));
		dchamber.set_color(rs.getString(7));
		dchamber.set_parent_id_tx(rs.getString(8));
		dchamber.set_active(rs.getString(9));
		dchamber.set_doConfirm(rs.getString(10));
		dchamber.set_doConfirmDt(rs.getString(11));
		dchamber.setDtlDehuCalc(rs.getInt(12));
		dchamber.setBodIndex(rs.getInt(13));
		dchamber.setBcIndex(rs.getInt(14));
		dchamber.sethVacIndex(rs.getInt(15));
		dchamber.setWcIndex(rs.getInt(16));
		dchamber.setTbeIndex(rs.getInt(17));
		dchamber.setBodFactor(rs.getFloat(18));
		dchamber.setBcFactor(rs.getFloat(19));
		dchamber.setHvacFactor(rs.getFloat(20));
		dchamber.setWtrFactor(rs.getFloat(21));
		dchamber.setClassFactor(rs.getFloat(22));
	}

	public static ArrayList<DryChamber> getDryChamberForExport(String agent, String parentGuid) {
		// An empty flag skips the active filter, so inactive chambers are included in the export.
		return getDryChambers("", parentGuid);
	}

	public static ArrayList<DryChamber> getDryChambers(String excludePreRemoveDryChamber, String parentGuid) {
		ArrayList<DryChamber> dchambers = new ArrayList<DryChamber>();
		// Chambers are selected by the current LOSSID key value, not by an argument.
		String lossGuid = Utils.getKeyValue("LOSSID");
		String[] selectionArgs = new String[] { lossGuid };
		String sqlQry = "";
		// A non-empty flag keeps only active rows. Here a NULL ACTIVE counts as active, and 'TRUE'
		// matches in any case.
		if (!StringUtil.isEmpty(excludePreRemoveDryChamber))
			sqlQry = "SELECT " + toCSV(getDchamberFields())
					+ " FROM DRY_CHAMBER WHERE PARENT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		else
			sqlQry = "SELECT " + toCSV(getDchamberFields()) + " FROM DRY_CHAMBER WHERE PARENT_ID_TX=?";

		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, selectionArgs);
			while (rs.moveToNext()) {
				DryChamber dchamber = new DryChamber();
				setDChamberValues(rs, dchamber);
				dchambers.add(dchamber);
			}
		} catch (Throwable e) {
		}
		closeCursor(rs);
		return dchambers;
	}

	public static DryChamber getDryChamber(String dChamberId, String excludePreRemoveDryChamber) {
		String[] selectionArgs = new String[] { dChamberId };
		String sqlQry = "";
		if (!StringUtil.isEmpty(excludePreRemoveDryChamber))
			sqlQry = "SELECT " + toCSV(getDchamberFields())
					+ " FROM DRY_CHAMBER WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		else
			sqlQry = "SELECT " + toCSV(getDchamberFields()) + " FROM DRY_CHAMBER WHERE GUID_TX=?";
		SQLiteDatabase db = null;
		Cursor rs = null;
		DryChamber dchamber = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, selectionArgs);
		} catch (Throwable e) {
			closeCursor(rs);
			return dchamber;
		}
		try {
			if (rs.moveToNext()) {
				dchamber = new DryChamber();
				setDChamberValues(rs, dchamber);
			}
		} catch (Throwable e) {
			closeCursor(rs);
			return dchamber;
		}
		closeCursor(rs);
		return dchamber;
	}

	public static String getMaxClassIdFromDryAreaUnderDc(String dcGuid, String isActv) {
		String[] selectionArgs = new String[] { dcGuid, isActv };
		String val = null;
		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			// ABS makes negative class ids compare by their size, so -3 beats 2. The chamber-area
			// link must match isActv or be NULL, and the area itself must be active or NULL. With
			// no rows, max() returns NULL, so null is returned, as it is on any error.
			rs = db.rawQuery("SELECT max(ABS(CLS_ID_NB)) FROM DRY_AREA WHERE Guid_Tx IN (SELECT Area_Id_Tx FROM DRY_CHAMBER_AREA WHERE Parent_Id_Tx=? AND (ACTIVE=? OR ACTIVE IS NULL)) and (active='1' or active is null)", selectionArgs);
			if (rs.moveToNext()) {
				val = rs.getString(0);
			}
		} catch (Throwable e) {
		}
		closeCursor(rs);
		return val;
	}

	public static ArrayList<DryArea> getDryAreaUnderDryChamber(String dcGuid, String isActv) {
		ArrayList<DryArea> dryAreas = new ArrayList<DryArea>();
		String[] selectionArgs = new String[] { dcGuid, isActv };
		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			// This uses the same filters as getMaxClassIdFromDryAreaUnderDc, so both methods see
			// the same set of areas.
			rs = db.rawQuery("SELECT AREA_NM,GUID_TX FROM DRY_AREA WHERE Guid_Tx IN (SELECT Area_Id_Tx FROM DRY_CHAMBER_AREA WHERE Parent_Id_Tx=? AND (ACTIVE=? OR ACTIVE IS NULL)) and (active='1' or active is null)", selectionArgs);
			while (rs.moveToNext()) {
				DryArea dryArea = new DryArea();
				dryArea.set_area_nm(rs.getString(0));
				dryArea.set_guid_tx(rs.getString(1));
				dryAreas.add(dryArea);
			}
		} catch (Throwable e) {
		}
		closeCursor(rs);
		return dryAreas;
	}

	public static int getEquipmentCountForArea(String areaId) {
		String[] selectionArgs = new String[] { areaId };
		int cnt = 0;
		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			// Only floor objects of type 'Equipment' are counted, with ACTIVE '1', any-case 'TRUE'
			// or NULL. Errors return 0.
			rs = db.rawQuery("SELECT COUNT(UNIQUEID) FROM floorobject where parentid=? and type='Equipment' and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL)",
					selectionArgs);
			if (rs.moveToNext()) {
				cnt = rs.getInt(0);
			}
		} catch (Throwable e) {
		}
		closeCursor(rs);
		return cnt;
	}

	private static String[] getDCAFields() {
		String[] dcaFields = { "CHAMBER_AREA_ID_NB", "CHAMBER_ID_NB", "AREA_ID_NB", "GUID_TX", "AREA_ID_TX",
				"PARENT_ID_TX", "ACTIVE", "CREATION_DT" };
		return dcaFields;
	}

	public static ArrayList<DryChamberArea> getDryChamberAreas(String dcGuid, String areaGuid) {
		ArrayList<DryChamberArea> resultArr = null;
		String sqlQry = "";
		String[] args = new String[] { dcGuid };
		// The active filter is turned on by a non-empty areaGuid. The rows are still selected by
		// chamber only.
		if (!StringUtil.isEmpty(areaGuid))
			sqlQry = "SELECT " + toCSV(getDCAFields())
					+ " FROM DRY_CHAMBER_AREA WHERE PARENT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		else
			sqlQry = "SELECT " + toCSV(getDCAFields()) + " FROM DRY_CHAMBER_AREA WHERE PARENT_ID_TX=?";
		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			// The list is created before the query runs, so a failed query returns an empty list.
			resultArr = new ArrayList<DryChamberArea>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, args);
			while (rs.moveToNext()) {
				DryChamberArea val = new DryChamberArea();
				val.set_chamber_area_id_nb(rs.getString(0));
				val.set_chamber_id_nb(rs.getString(1));
				val.set_area_id_nb(rs.getString(2));
				val.set_guid_tx(rs.getString(3));
				val.set_area_id_tx(rs.getString(4));
				val.set_parent_id_tx(rs.getString(5));
				val.set_active(rs.getString(6));
				val.set_creationDt(rs.getString(7));
				resultArr.add(val);
			}
		} catch (Throwable e) {
		}
		closeCursor(rs);
		return resultArr;
	}

	private static String[] getOsLogFields() {
		String[] olFields = { "OUT_LOG_ID_NB", "LOG_NM", "GUID_TX", "LOG_CD" };
		return olFields;
	}

	private static void setOsLogValues(Cursor rs, DryOutsideLog outLog) {
		outLog.set_out_log_id_nb(rs.getString(0));
		outLog.set_log_nm(rs.getString(1));
		outLog.set_guid_tx(rs.getString(2));
		outLog.set_log_cd(rs.getString(3));
	}

	/**
	 * Only outside logs with code 'O' for the current LOSSID are returned. A non-empty flag drops
	 * inactive ones.
	 */
	public static ArrayList<DryOutsideLog> getOsLogs(String excludePreRemoveLogs) {
		ArrayList<DryOutsideLog> ologs = new ArrayList<DryOutsideLog>();
		String lossGuid = Utils.getKeyValue("LOSSID");
		String[] selectionArgs = new String[] { lossGuid };
		String sqlQry = "";
		if (!StringUtil.isEmpty(excludePreRemoveLogs))
			sqlQry = "SELECT " + toCSV(getOsLogFields())
					+ " FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=? AND LOG_CD='O' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		else
			sqlQry = "SELECT " + toCSV(getOsLogFields()) + " FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=? AND LOG_CD='O'";
		SQLiteDatabase db = null;
		Cursor rs = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, selectionArgs);
			while (rs.moveToNext()) {
				DryOutsideLog outLog = new DryOutsideLog();
				setOsLogValues(rs, outLog);
				ologs.add(outLog);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		closeCursor(rs);
		return ologs;
	}

	public static DryOutsideLog getActiveDryOutsideLog(String oLogGuid) {
		String[] selectionArgs = new String[] { oLogGuid };
		// NULL ACTIVE counts as active here, so an inactive log comes back as null.
		String sqlQry = "SELECT " + toCSV(getOsLogFields())
				+ " FROM DRY_OUTSIDE_LOG WHERE GUID_TX=? and (ifnull(active,'1')='1' or upper(active)='TRUE')";
		SQLiteDatabase db = null;
		Cursor rs = null;
		DryOutsideLog outLog = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, selectionArgs);
		} catch (Throwable e) {
			closeCursor(rs);
			return outLog;
		}
		try {
			if (rs.moveToNext()) {
				outLog = new DryOutsideLog();
				setOsLogValues(rs, outLog);
			}
		} catch (Throwable e) {
			closeCursor(rs);
			return outLog;
		}
		closeCursor(rs);
		return outLog;
	}

	private static String[] getDcLogFields() {
		String[] dclFields = { "LOG_ID_NB", "PARENT_ID_NB", "LOG_NM", "LOG_CD", "LOG_NOTE", "LOG_ORD_NB", "GUID_TX",
				"CREATION_DT", "CREATION_USER_ID", "ACTIVE", "PARENT_ID_TX", "ISREMOVE" };
		return dclFields;
	}

	/**
	 * The indexes must match the order of getDcLogFields().
	 */
	private static void setDcLogValues(Cursor rs, DryLog dcLog) {
		dcLog.set_log_id_nb(rs.getString(0));
		dcLog.set_parent_id_nb(rs.getString(1));
		dcLog.set_log_nm(rs.getString(2));
		dcLog.set_log_cd(rs.getString(3));
		dcLog.set_log_note(rs.getString(4));
		dcLog.set_log_ord_nb(rs.getString(5));
		dcLog.set_guid_tx(rs.getString(6));
		dcLog.set_creation_dt(rs.getString(7));
		dcLog.set_creation_user_id(rs.getString(8));
		dcLog.set_active(rs.getString(9));
		dcLog.set_parent_id_tx(rs.getString(10));
		dcLog.set_isRemove(rs.getString(11));
	}

	public static ArrayList<DryLog> getDryChamberLogs(String dcGuid, String wcond, String excludePreRemoveDryChamberLogs) {
		String[] selArgs = new String[] { dcGuid };
		ArrayList<DryLog> dryLogs = new ArrayList<DryLog>();
		String sqlQry = "";
		// wcond is joined with AND as a raw SQL fragment. An empty or null value drops it and
		// keeps only the active filter.
		if (StringUtil.isEmpty(wcond))
			sqlQry = "SELECT " + toCSV(getDcLogFields()) + " FROM DRY_LOG  WHERE PARENT_ID_TX=? AND( ACTIVE='1' OR ACTIVE IS NULL)";
		else
			sqlQry = "SELECT " + toCSV(getDcLogFields()) + " FROM DRY_LOG WHERE PARENT_ID_TX=? AND " + wcond + " AND( ACTIVE='1' OR ACTIVE IS NULL)";
		Cursor rs = null;
		SQLiteDatabase db = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, selArgs);
			while (rs.moveToNext()) {
				DryLog dcLog = new DryLog();
				setDcLogValues(rs, dcLog);
				dryLogs.add(dcLog);
			}
		} catch (Throwable e) {
		}
		closeCursor(rs);
		return dryLogs;
	}

	/**
	 * This method gathers a chamber's dehu logs in two passes. The first pass matches wcond
	 * filtered by desiccant type. The second adds logs with code 'C' or 'D' that the first pass
	 * did not return. Logs whose dehu is stopped are skipped in both passes.
	 */
	public static ArrayList<DryLog> getDryChamberLogsForScan(String dcGuid, String wcond, String dehuGuid, String excludePreRemoveDryChamberLogs) {
		ArrayList<DryLog> ailog = new ArrayList<DryLog>();
		String[] selArgs = new String[] { dcGuid };
		String sqlQry;
		StringBuilder deletedDryLogCond = null;
		ArrayList<String> excludedGuids = new ArrayList<String>();
		String deletedDryLog = "";

		// A non-empty flag keeps only desiccant dehus (ISDESICCANT='1'). Otherwise a NULL
		// isdesiccant counts as non-desiccant. In both queries wcond is spliced in as raw SQL, so
		// it must be a complete boolean expression.
		if (!StringUtil.isEmpty(excludePreRemoveDryChamberLogs)) {
			sqlQry = "SELECT DL.LOG_ID_NB,DL.PARENT_ID_NB,DL.LOG_NM,DL.LOG_CD,DL.LOG_NOTE,DL.LOG_ORD_NB,DL.GUID_TX,DL.CREATION_DT,DL.CREATION_USER_ID,"
					+ "DL.ACTIVE,DL.PARENT_ID_TX,DL.ISREMOVE FROM DRY_LOG DL INNER JOIN DEHUS D ON D.PARENT_ID_TX=DL.GUID_TX INNER JOIN LGR_HUMIDITY LH ON d.dehu_id=lh.lgr_humidity_id_nb WHERE LH.ISDESICCANT='1' and dl.PARENT_ID_TX=? AND "
					+ wcond + " AND ( dl.ACTIVE='1' OR dl.ACTIVE IS NULL)";
		} else
			sqlQry = "SELECT DL.LOG_ID_NB,DL.PARENT_ID_NB,DL.LOG_NM,DL.LOG_CD,DL.LOG_NOTE,DL.LOG_ORD_NB,DL.GUID_TX,DL.CREATION_DT,DL.CREATION_USER_ID,"
					+ "DL.ACTIVE,DL.PARENT_ID_TX,DL.ISREMOVE FROM DRY_LOG DL INNER JOIN DEHUS D ON D.PARENT_ID_TX=DL.GUID_TX INNER JOIN LGR_HUMIDITY LH ON d.dehu_id=lh.lgr_humidity_id_nb WHERE (IFNULL(lh.isdesiccant,'0')='0' OR UPPER(lh.isdesiccant)='FALSE') and dl.PARENT_ID_TX=? AND "
					+ wcond + " AND ( dl.ACTIVE='1' OR dl.ACTIVE IS NULL)";
		Cursor rs = null;
		SQLiteDatabase db = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			rs = db.rawQuery(sqlQry, selArgs);
			// Every row appends one "?," to the NOT IN list. getCount() > 0 guarantees at least
			// one, so the last comma is always trimmed. For example, two GUIDs give " AND
			// DL.GUID_TX NOT IN(?,?)".
			if (rs.getCount() > 0) {
				// guids found here are excluded from the second query
				deletedDryLogCond = new StringBuilder();
				deletedDryLogCond.append(" AND DL.GUID_TX NOT IN(");
				while (rs.moveToNext()) {
					DryLog dl = new DryLog();
					dl.set_log_id_nb(rs.getString(0));
					dl.set_parent_id_nb(rs.getString(1));
					dl.set_log_nm(rs.getString(2));
					dl.set_log_cd(rs.getString(3));
					dl.set_log_note(rs.getString(4));
					dl.set_log_ord_nb(rs.getString(5));
					String dguid = rs.getString(6);
					dl.set_guid_tx(dguid);
					deletedDryLogCond.append("?,");
					// The GUID is collected before the isDehuStopped check, so logs of stopped
					// dehus are still kept out of the second query. String.valueOf turns a null
					// GUID into "null", which keeps the argument count equal to the number of
					// placeholders.
					excludedGuids.add(String.valueOf(dguid));
					dl.set_creation_dt(rs.getString(7));
					dl.set_creation_user_id(rs.getString(8));
					dl.set_active(rs.getString(9));
					dl.set_parent_id_tx(rs.getString(10));
					dl.set_isRemove(rs.getString(11));

					// Stopped dehus are dropped from the result only after their GUID has been
					// added to the exclusion list.
					if (isDehuStopped(dguid))
						continue;
					ailog.add(dl);
				}
				int ind = deletedDryLogCond.indexOf(",");
				if (ind > 0) {
					deletedDryLogCond.deleteCharAt(deletedDryLogCond.length() - 1);
					deletedDryLogCond.append(")");
				}
			}
			// The first cursor is closed here because rs is reassigned below. The closeCursor at
			// the end of the method only reaches the second cursor.
			closeCursor(rs);
			// remaining logs of the chamber with the matching log code
			if (!StringUtil.isEmpty(excludePreRemoveDryChamberLogs))
				deletedDryLog = "SELECT DISTINCT DL.LOG_ID_NB,DL.PARENT_ID_NB,DL.LOG_NM,DL.LOG_CD,DL.LOG_NOTE,DL.LOG_ORD_NB,DL.GUID_TX,DL.CREATION_DT,DL.CREATION_USER_ID,"
						+ "DL.ACTIVE,DL.PARENT_ID_TX,DL.ISREMOVE FROM DRY_LOG DL INNER JOIN DEHUS D ON D.PARENT_ID_TX=DL.GUID_TX  and dl.PARENT_ID_TX=? AND " + "dl.LOG_CD IN('C')"
						+ " AND ( dl.ACTIVE='1' OR dl.ACTIVE IS NULL)";
			else
				deletedDryLog = "SELECT DISTINCT DL.LOG_ID_NB,DL.PARENT_ID_NB,DL.LOG_NM,DL.LOG_CD,DL.LOG_NOTE,DL.LOG_ORD_NB,DL.GUID_TX,DL.CREATION_DT,DL.CREATION_USER_ID,"
						+ "DL.ACTIVE,DL.PARENT_ID_TX,DL.ISREMOVE FROM DRY_LOG DL INNER JOIN DEHUS D ON D.PARENT_ID_TX=DL.GUID_TX  and dl.PARENT_ID_TX=? AND " + "dl.LOG_CD IN('D')"
						+ " AND ( dl.ACTIVE='1' OR dl.ACTIVE IS NULL)";
			// The argument order must follow the placeholders. PARENT_ID_TX=? comes before the NOT
			// IN list, so dcGuid goes first and the excluded GUIDs follow in row order.
			ArrayList<String> secondArgs = new ArrayList<String>();
			secondArgs.add(dcGuid);
			if (deletedDryLogCond != null && deletedDryLogCond.length() > 0) {
				deletedDryLog += deletedDryLogCond.toString();
				secondArgs.addAll(excludedGuids);
			}
			rs = db.rawQuery(deletedDryLog, secondArgs.toArray(new String[secondArgs.size()]));
			if (rs.getCount() > 0) {
				while (rs.moveToNext()) {
					DryLog dl = new DryLog();
					dl.set_log_id_nb(rs.getString(0));
					dl.set_parent_id_nb(rs.getString(1));
					dl.set_log_nm(rs.getString(2));
					dl.set_log_cd(rs.getString(3));
					dl.set_log_note(rs.getString(4));
					dl.set_log_ord_nb(rs.getString(5));
					dl.set_guid_tx(rs.getString(6));
					dl.set_creation_dt(rs.getString(7));
					dl.set_creation_user_id(rs.getString(8));
					dl.set_active(rs.getString(9));
					dl.set_parent_id_tx(rs.getString(10));
					dl.set_isRemove(rs.getString(11));
					if (isDehuStopped(rs.getString(6)))
						continue;
					ailog.add(dl);
				}
			}
		} catch (Throwable e) {
		}
		closeCursor(rs);
		return ailog;
	}
}
