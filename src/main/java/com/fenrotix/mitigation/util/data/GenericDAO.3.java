package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DryOutsideLogDetail;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Data-access methods for dry chamber logs, dry log details, outside log
 * details, work authorization templates, signature types and dry levels.
 */
public class GenericDAO extends BaseDAO {
	/**
	 * Returns dry logs of dehumidifiers under parentId, plus logs with code C or D that the first
	 * query did not find. Any failure is swallowed and whatever was collected so far is returned.
	 */
	public static ArrayList<DryLog> getDryChamberLogs1(String parentId,
			String criteria, String difId, String activeStatus) {
		ArrayList<DryLog> logs = new ArrayList<DryLog>();
		Cursor c = null;
		String[] args = { parentId };

		String qry = "SELECT DL.LOG_ID_NB," +
				"DL.PARENT_ID_NB," +
				"DL.LOG_NM," +
				"DL.LOG_CD," +
				"DL.LOG_NOTE," +
				"DL.LOG_ORD_NB," +
				"DL.GUID_TX," +
				"DL.CREATION_DT," +
				"DL.CREATION_USER_ID," +
				"DL.ACTIVE," +
				"DL.PARENT_ID_TX," +
				"DL.ISREMOVE FROM DRY_LOG DL INNER JOIN DEHUS D ON D.PARENT_ID_TX=DL.GUID_TX INNER JOIN LGR_HUMIDITY LH ON d.dehu_id=lh.lgr_humidity_id_nb WHERE ";

		// criteria is pasted into the SQL as is, so callers must pass a complete boolean
		// expression. Every other value goes through a ? placeholder.
		StringBuilder whereclause = new StringBuilder();

		if(!StringUtil.isEmpty(activeStatus)) {
			// desiccant dehumidifiers only
			whereclause.append("LH").append(".ISDESICCANT=")
					.append("'1'");
		}else{
			// non-desiccant dehumidifiers only
			whereclause
					.append("(IFNULL(lh.isdesiccant,'0')='0' OR UPPER(lh.isdesiccant)='FALSE')");
		}

		// The placeholder here is the only one in either query, so the same one-element args array
		// serves both.
		whereclause.append(" and " + "dl.PARENT_ID_TX" + "=?").append(" AND ")
				.append(criteria)
				.append(" AND ( dl.ACTIVE='1' OR dl.ACTIVE IS NULL)");
		qry += whereclause.toString();

		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			c = dbHelper.getWritableDatabase().rawQuery(qry, args);
			// GUIDs found here are excluded from the second query
			String gdInActive = null;
			// Nothing here drops duplicates, so a log joined to several DEHUS rows is added and
			// listed once per row.
			if (c.getCount() > 0) {
				gdInActive = " AND DL.GUID_TX NOT IN(";
				StringBuilder builder = new StringBuilder(gdInActive);

				while (c.moveToNext()) {
					DryLog log = new DryLog();
					log.set_log_id_nb(c.getString(0));
					log.set_parent_id_nb(c.getString(1));
					log.set_log_nm(c.getString(2));
					log.set_log_cd(c.getString(3));
					log.set_log_note(c.getString(4));
					log.set_log_ord_nb(c.getString(5));
					String guid_tx = c.getString(6);
					log.set_guid_tx(guid_tx);
					builder.append("'" + guid_tx + "'").append(",");
					log.set_creation_dt(c.getString(7));
					log.set_creation_user_id(c.getString(8));
					log.set_active(c.getString(9));
					log.set_parent_id_tx(c.getString(10));
					log.set_isRemove(c.getString(11));
					logs.add(log);
				}
				// Removes the trailing comma and closes the list. For GUIDs a and b this yields "
				// AND DL.GUID_TX NOT IN('a','b')". A non-zero count always appends at least one
				// GUID, so this test only guards that case.
				if (builder.indexOf(",") > 0) {
					builder.deleteCharAt(builder.length() - 1);
					builder.append(")");
				}
				gdInActive = builder.toString();
			}

			// Closed here because c is reassigned next, and the finally block only sees the second
			// cursor.
			closeCursor(c);

			String qryInActiveDataLog = "SELECT DISTINCT DL.LOG_ID_NB,"
					+ "DL.PARENT_ID_NB,"
					+ "DL.LOG_NM,"
					+ "DL.LOG_CD,"
					+ "DL.LOG_NOTE,"
					+ "DL.LOG_ORD_NB,"
					+ "DL.GUID_TX,"
					+ "DL.CREATION_DT,"
					+ "DL.CREATION_USER_ID,"
					+ "DL.ACTIVE,"
					+ "DL.PARENT_ID_TX," +
					"DL.ISREMOVE FROM DRY_LOG DL INNER JOIN DEHUS D ON D.PARENT_ID_TX=DL.GUID_TX  and dl.PARENT_ID_TX=? AND ";

			// Non-empty activeStatus picks code C, empty picks D, the same split as the desiccant
			// filter above.
			if(!StringUtil.isEmpty(activeStatus))
				qryInActiveDataLog = qryInActiveDataLog+"dl.LOG_CD IN('C')";
			else
				qryInActiveDataLog = qryInActiveDataLog+"dl.LOG_CD IN('D')";

			qryInActiveDataLog+=" AND ( dl.ACTIVE='1' OR dl.ACTIVE IS NULL)";

			// Stays null when the first query found nothing, and then no GUIDs are excluded.
			if (!StringUtil.isEmpty(gdInActive)) {
				qryInActiveDataLog = qryInActiveDataLog + gdInActive;
			}

			c = dbHelper.getWritableDatabase().rawQuery(qryInActiveDataLog, args);
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					DryLog log = new DryLog();
					log.set_log_id_nb(c.getString(0));
					log.set_parent_id_nb(c.getString(1));
					log.set_log_nm(c.getString(2));
					log.set_log_cd(c.getString(3));
					log.set_log_note(c.getString(4));
					log.set_log_ord_nb(c.getString(5));
					log.set_guid_tx(c.getString(6));
					log.set_creation_dt(c.getString(7));
					log.set_creation_user_id(c.getString(8));
					log.set_active(c.getString(9));
					log.set_parent_id_tx(c.getString(10));
					log.set_isRemove(c.getString(11));
					logs.add(log);
				}
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(c);
		}
		return logs;
	}

	/**
	 * A non-empty activeStatus keeps only rows whose ACTIVE is null, '1' or any case of 'true'. An
	 * empty one returns every log of the parent.
	 */
	public static ArrayList<DryLog> getDryChamberLogs(String parentTxt,
			String activeStatus) {
		ArrayList<DryLog> c_logs = new ArrayList<DryLog>();
		String[] args = { parentTxt };
		Cursor cur = null;
		String query;

		try {
			if (!StringUtil.isEmpty(activeStatus)) {
				query = "SELECT " + toCSV(getDcLogFields())
						+ " FROM DRY_LOG WHERE PARENT_ID_TX=?"
						+ " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
			} else {
				query = "SELECT " + toCSV(getDcLogFields())
						+ " FROM DRY_LOG WHERE PARENT_ID_TX=?";
			}

			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
			while (cur.moveToNext()) {
				DryLog c_log = new DryLog();
				setDcLogValues(cur, c_log);
				c_logs.add(c_log);
			}

		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return c_logs;
	}

	/**
	 * Returns the first match or null. ACTIVE is not checked.
	 */
	public static DryLog getDryChamberLog(String guid_tx) {
		DryLog c_log = null;
		String query;
		String[] args = { guid_tx };
		Cursor cur = null;
		try {
			query = "SELECT " + toCSV(getDcLogFields())
					+ " from DRY_LOG WHERE GUID_TX=?";
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
			if (cur.moveToNext()) {
				c_log = new DryLog();
				setDcLogValues(cur, c_log);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return c_log;
	}

	public static DryLog getDryChamberLog(String guid_tx, String activeStatus) {
		DryLog c_log = null;
		String query;
		String[] args = { guid_tx };

		Cursor cur = null;

		try {
			// only active logs, whatever activeStatus holds
			query = "SELECT " + toCSV(getDcLogFields())
					+ " from DRY_LOG WHERE GUID_TX=?"
					+ " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
			if (cur.moveToNext()) {
				c_log = new DryLog();
				setDcLogValues(cur, c_log);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return c_log;
	}

	/**
	 * The order must match the indexes read in setDryLogPropeties. Inserting a name shifts every
	 * later column.
	 */
	private static String[] getDryLogFields() {
		return new String[] { "PARENT_ID_TX", "LOG_DET_ID_NB", "PARENT_ID_NB",
				"LOG_DET_TEMP", "LOG_DET_RH", "LOG_DET_GPP", "LOG_DET_GD",
				"CREATION_DT", "UPDATE_DT", "CREATION_USER_ID",
				"UPDATE_USER_ID", "GUID_TX", "DEHU_ID_TX", "DEHU_READING",
				"ACTIVE", "TRIP", "GD_TXT", "LOG_DET_TS", "TRIPID" };
	}

	/**
	 * Columns 3 to 6 are read as doubles and TRIP as an int, so a null there becomes 0 rather than
	 * null.
	 */
	private static void setDryLogPropeties(Cursor cur, DryLogDetail detail) {
		detail.set_parent_id_tx(cur.getString(0));
		detail.set_log_det_id_nb(cur.getString(1));
		detail.set_parent_id_nb(cur.getString(2));
		detail.set_log_det_temp(cur.getDouble(3));
		detail.set_log_det_rh(cur.getDouble(4));
		detail.set_log_det_gpp(cur.getDouble(5));
		detail.set_log_det_gd(cur.getDouble(6));
		detail.set_creation_dt(cur.getString(7));
		detail.set_update_dt(cur.getString(8));
		detail.set_creation_user_id(cur.getString(9));
		detail.set_update_user_id(cur.getString(10));
		detail.set_guid_tx(cur.getString(11));
		detail.set_dehu_id_tx(cur.getString(12));
		detail.set_dehu_id_reading(cur.getString(13));
		detail.set_active(cur.getString(14));
		detail.set_trip(cur.getInt(15));
		detail.set_gdTxt(cur.getString(16));
		detail.set_log_dt_ts(cur.getString(17));
		detail.set_tripId(cur.getString(18));
	};

	public static ArrayList<DryLogDetail> getLogDetails(String parentId,
			String activeStatus) {
		ArrayList<DryLogDetail> det_logs = new ArrayList<DryLogDetail>();
		String[] args = { parentId };
		String query;
		String STMT = " WHERE PARENT_ID_TX=?";
		Cursor cur = null;

		// An empty activeStatus returns inactive details too.
		if (!StringUtil.isEmpty(activeStatus)) {
			STMT += " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		}

		query = "SELECT " + toCSV(getDryLogFields()) + " FROM DRY_LOG_DETAIL "
				+ STMT;

		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
			while (cur.moveToNext()) {
				DryLogDetail det_log = new DryLogDetail();
				setDryLogPropeties(cur, det_log);
				det_logs.add(det_log);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return det_logs;
	}

	public static DryLogDetail getLogDetail(String guid_tx, String activeStatus) {
		DryLogDetail detailData = null;
		String[] args = { guid_tx };
		String STMT = " WHERE GUID_TX=?";
		Cursor cur = null;
		String query;

		if (!StringUtil.isEmpty(activeStatus)) {
			STMT += " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		}
		query = "SELECT " + toCSV(getDryLogFields()) + " FROM DRY_LOG_DETAIL "
				+ STMT;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
			if (cur.moveToNext()) {
				detailData = new DryLogDetail();
				setDryLogPropeties(cur, detailData);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return detailData;
	}

	public static ArrayList<DryOutsideLogDetail> getOsLogDetails(String dryId,
			String activeStatus) {
		Cursor cur = null;
		String query;

		String[] args = { dryId };
		ArrayList<DryOutsideLogDetail> logs = new ArrayList<DryOutsideLogDetail>();
		try {
			// Here activeStatus is bound and compared exactly with ACTIVE, unlike the '1'/'true'
			// test used elsewhere. Null ACTIVE still counts.
			if (!StringUtil.isEmpty(activeStatus)) {
				query = "SELECT * FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=? AND (ACTIVE=? OR ACTIVE IS NULL)";
				args = new String[] { dryId, activeStatus };
			} else
				query = "SELECT * FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=?";

			// SELECT * with fixed indexes depends on the table's physical column order. Columns 5
			// and 16 are not read.
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
			while (cur.moveToNext()) {
				new DryOutsideLogDetail();
				DryOutsideLogDetail det = new DryOutsideLogDetail();
				det.set_out_log_det_id_nb(cur.getString(0));
				det.set_parent_id_nb(cur.getString(1));
				det.set_log_det_temp(cur.getDouble(2));
				det.set_log_det_rh(cur.getDouble(3));
				det.set_log_det_gpp(cur.getDouble(4));
				det.set_creation_dt(cur.getString(6));
				det.set_update_dt(cur.getString(7));
				det.set_creation_user_id(cur.getString(8));
				det.set_update_user_id(cur.getString(9));
				det.set_guid_tx(cur.getString(10));
				det.set_parent_id_tx(cur.getString(11));
				det.set_active(cur.getString(12));
				det.set_tripDay(cur.getInt(13));
				det.set_trip(cur.getInt(14));
				det.set_log_dt_ts(cur.getString(15));
				det.set_tripId(cur.getString(17));
				logs.add(det);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return logs;
	}

	/**
	 * The indexes refer to the column order of WORK_AUTH_TYPE under SELECT *, so a schema change
	 * moves these fields.
	 */
	private static void setWoTemplateValues(Cursor cur, WoAuthType item) {
		item._wo_name = cur.getString(2);
		item._guid_tx = cur.getString(9);
		item.set_wo_template_descr(cur.getString(13));
		item.set_active(cur.getString(10));
		item.set_wo_auth_type_id_nb(cur.getString(1));
		item.set_woTemplateScript(cur.getString(14));
	}

	/**
	 * Unlike getWoAuthTemplates, there is no franchise or account filter.
	 */
	public static ArrayList<WoAuthType> getWoAuthTemplatesForAllFran() {
		ArrayList<WoAuthType> items = new ArrayList<WoAuthType>();
		String[] args = { "1", "TRUE" };
		Cursor cur = null;
		WoAuthType item = null;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(
							"SELECT * FROM WORK_AUTH_TYPE WHERE (IFNULL(ACTIVE,'1')=? OR UPPER(ACTIVE)=?)",
							args);
			while (cur.moveToNext()) {
				item = new WoAuthType();
				setWoTemplateValues(cur, item);
				items.add(item);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return items;
	}

	public static ArrayList<WoAuthType> getWoAuthTemplates() {

		ArrayList<WoAuthType> items = new ArrayList<WoAuthType>();
		Cursor cur = null;
		WoAuthType item = null;
		String[] args = new String[2];

		// This runs outside the try, so a failure looking up the loss reaches the caller instead
		// of returning an empty list.
		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		args[0] = loss.get_franid();
		args[1] = StringUtil.toString(loss.get_pri_acct_cd());
		try {

			// Templates with FRANID 'SYSTEM' are offered alongside the loss's own franchise.
			String qry = "SELECT * FROM WORK_AUTH_TYPE WHERE (FRANID=? OR FRANID='SYSTEM') AND PRI_ACCT_CD = ? AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL)";
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, args);

			while (cur.moveToNext()) {
				item = new WoAuthType();
				setWoTemplateValues(cur, item);
				items.add(item);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}

		return items;
	}

	/**
	 * The copies carry only the GUID and the name of each template that has a saved authorization.
	 */
	public static ArrayList<WoAuthType> getSignedTemplates() {
		ArrayList<WoAuthType> tempSigned = new ArrayList<WoAuthType>();

		ArrayList<WoAuthType> items = getWoAuthTemplates();
		WoAuthType auth = null;
		for (WoAuthType item : items) {
			if (isWorkAuthorizationSaved(item._guid_tx)) {
				auth = new WoAuthType();
				auth._guid_tx = item._guid_tx;
				auth._wo_name = item._wo_name;
				tempSigned.add(auth);
			}
		}
		return tempSigned;
	}

	public static WoAuthType getWoAuthTemplate(String id) {
		Cursor cur = null;
		WoAuthType item = null;
		String[] args = new String[3];
		args[0] = id;
		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		args[1] = loss.get_franid();
		args[2] = StringUtil.toString(loss.get_pri_acct_cd());

		String qry = "SELECT * FROM WORK_AUTH_TYPE WHERE GUID_TX=? and (FRANID=? OR FRANID='SYSTEM') and PRI_ACCT_CD = ? AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL)";

		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, args);

			if (cur.moveToNext()) {
				item = new WoAuthType();
				setWoTemplateValues(cur, item);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}

		return item;
	}

	/**
	 * Two steps: the signature-type GUIDs linked to typeId, then their names. A failure in the
	 * first step leaves ids empty.
	 */
	public static ArrayList<SignatureType> getWoAuthSignatures(String typeId) {
		String[] args = { typeId };
		ArrayList<SignatureType> typeItems = new ArrayList<SignatureType>();
		SignatureType item = null;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String[] columns = { "SIG_NM", "GUID_TX" };
		Cursor cur = null;
		ArrayList<String> ids = new ArrayList<String>();
		try {
			cur = dbHelper.getWritableDatabase().rawQuery(
					"SELECT SIGN_TYPE_GUID FROM WORKTYPE_SIGNTYPE_RELATIONSHIP  WHERE WORK_TYPE_GUID=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL)",
					args);
			while (cur.moveToNext()) {
				ids.add(cur.getString(0));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		try {
			StringBuilder query = new StringBuilder();
			// One placeholder per id: three ids give "IN(?,?,?)".
			query.append("SELECT SIG_NM,GUID_TX FROM SIGNTYPE WHERE GUID_TX IN(");
			for (@SuppressWarnings("unused")
            String tmp : ids) {
				query.append("?,");
			}
			// With no ids this deletes the opening parenthesis. The statement then fails, and the
			// catch returns an empty list.
			query.deleteCharAt(query.length() - 1);
			query.append(")");

			String[] params = new String[ids.size()];
			for (int i = 0; i < params.length; i++) {
				params[i] = ids.get(i);
			}
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query.toString(), params);
			while (cur.moveToNext()) {
				item = new SignatureType();
				item.set_signName(cur.getString(0));
				item.set_guidText(cur.getString(1));
				typeItems.add(item);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return typeItems;
	}

	public static ArrayList<DryLevel> getDryLevels(String lossId,
			String activeStatus, boolean isRpt) {
		ArrayList<DryLevel> items = new ArrayList<DryLevel>();
		DryLevel item = null;
		Cursor cur = null;
		String query;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		// The single array element already holds all the columns joined by commas. The order must
		// match the indexes read below.
		String selectCls = toCSV(new String[] { "GUID_TX,LEVEL_NM,LEVEL_ID_NB,PARENT_ID_NB,LEVEL_DESC,CREATION_USER_ID,CREATION_DT,PARENT_ID_TX,ACTIVE,UPDATE_DT,UPDATE_USER_ID" });
		// The queries run outside the try, so a database error here is not caught.
		if (!StringUtil.isEmpty(activeStatus)) {
			String[] args = { lossId, activeStatus };
			query = "SELECT " + selectCls + " FROM DRY_LEVEL "
					+ "WHERE PARENT_ID_TX=? AND (ACTIVE=? OR ACTIVE IS "
					+ "NULL) ORDER BY level_nm";
			cur = dbHelper.getWritableDatabase().rawQuery(query, args);
		} else {
			query = "SELECT " + selectCls + " FROM DRY_LEVEL WHERE "
					+ "PARENT_ID_TX=? ORDER BY level_nm";
			String[] args = { lossId };
			cur = dbHelper.getWritableDatabase().rawQuery(query, args);
		}
		try {
			while (cur.moveToNext()) {
				item = new DryLevel();
				item.set_guid_tx(cur.getString(0));
				item.set_level_nm(cur.getString(1));
				item.set_level_id_nb(cur.getString(2));
				item.set_parent_id_nb(cur.getString(3));
				item.set_level_desc(cur.getString(4));
				item.set_creation_user_id(cur.getString(5));
				item.set_creation_dt(cur.getString(6));
				item.set_parent_id_tx(cur.getString(7));
				item.set_active(cur.getString(8));
				item.setUpdate_dt(cur.getString(9));
				item.setUpdate_user_id(cur.getString(10));
				// This runs one extra query per level.
				if (isRpt) {
					// for reports, only levels that have dry areas
					if (getDryAreasForMM(item.get_guid_tx()).size() > 0)
						items.add(item);
				} else
					items.add(item);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return items;
	}
}
