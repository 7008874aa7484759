package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.DefaultPriceList;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossAdjustement;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.beans.PrimaryAccountTeams;
import com.fenrotix.mitigation.beans.SavedLossAdjustments;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;

public class GenericDAO extends BaseDAO {

	public static boolean isWorkAuthorizationSaved(String wa_type_guid) {
		Cursor cur = null;
		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] params = new String[] { wa_type_guid, loss.get_franid(),
				loss.get_guid_tx(), loss.get_pri_acct_cd() };
		// A row counts as active when ACTIVE is null, '1', or 'true' in any case; the other
		// queries in this class use the same rule.
		String query = "select was.guid_tx "
				+ " from work_auth_sig was inner join worktype_signtype_relationship wsr "
				+ " on " + " was.work_type_rel_guid=wsr.guid_tx "
				+ "inner join "
				+ " work_auth_type wat on wat.guid_tx= wsr.work_type_guid "
				+ "where " + " wat.guid_tx=?" + " and was.franid=?"
				+ " AND " + " was.loss_guid=?" + " AND " + " WAS.PRI_ACCT_CD=?"
				+ " AND (IFNULL(WAS.ACTIVE,'1')='1' OR  UPPER(WAS.ACTIVE)='TRUE')";
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(query, params);
			// This only checks existence; one active signature is enough.
			if (cur.moveToNext()) {
				return true;
			}
		} catch (Throwable e) {

		} finally {
			closeCursor(cur);
		}
		return false;
	}

	public static ArrayList<String> getSignatureIds(String wa_type_guid) {
		Cursor cur = null;
		ArrayList<String> signatureIds = null;
		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] params = new String[] { wa_type_guid, loss.get_franid(),
				loss.get_guid_tx(), loss.get_pri_acct_cd() };
		String query = "select was.WOSIG_STORE_ID_TX "
				+ " from work_auth_sig was inner join worktype_signtype_relationship wsr "
				+ " on " + " was.work_type_rel_guid=wsr.guid_tx "
				+ "inner join "
				+ " work_auth_type wat on wat.guid_tx= wsr.work_type_guid "
				+ "where " + " wat.guid_tx=?" + " and was.franid=?"
				+ " AND " + " was.loss_guid=?" + " AND " + " WAS.PRI_ACCT_CD=?"
				+ " AND (IFNULL(WAS.ACTIVE,'1')='1' OR  UPPER(WAS.ACTIVE)='TRUE')";
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(query, params);
			// Returns null, not an empty list, when nothing matches or the query fails. Callers
			// must check for null.
			if (cur.getCount() > 0) {
				signatureIds = new ArrayList<String>();
				while (cur.moveToNext()) {

					signatureIds.add(cur.getString(0));
				}
			}
		} catch (Throwable e) {

		} finally {
			closeCursor(cur);
		}
		return signatureIds;

	}

	/**
	 * Returns whether the current loss has manual template data or, failing that, checkbox data
	 * for the template.
	 */
	private static boolean hasManualOrCheckBoxData(String templateId) {
		DBHelper dbhelper = DBInitializer.getDbHelper();
		// Starts as true, so if the first query throws before assigning, the method reports that
		// data exists.
		boolean hasData = true;
		Cursor cursor = null;
		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		// FRANID is upper-cased to match the UPPER(FRANID) comparison, making the franchise match
		// case-insensitive. JOBNO is matched against the loss name.
		String[] params = { loss.get_loss_nm(),
				loss.get_franid().toUpperCase(), templateId };
		String qry = "SELECT * FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE JOBNO=? AND UPPER(FRANID)=? AND WA_TEMPLATE_ID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		try {
			cursor = dbhelper.getWritableDatabase().rawQuery(qry, params);
			hasData = cursor.moveToNext();
			// Closed here because the same variable is reused for the second query; the finally
			// block closes only the last cursor assigned.
			closeCursor(cursor);
			// fall back to the check box details when no manual data exists
			if (!hasData) {
				params = new String[] { templateId, loss.get_guid_tx() };
				String query = "SELECT * FROM WATemplateCheckBoxDetail WHERE  TEMPLATE_ID=? AND PARENT_ID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
				cursor = dbhelper.getWritableDatabase().rawQuery(query, params);
				hasData = cursor.moveToNext();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return hasData;
	}

	public static String getWorksheetDownloadDate() {
		String downloadDate = null;
		Cursor cursor = null;
		try {
			// Returns the first column of the first row, or null when the table is empty or
			// unreadable.
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM WOSHEET_DOWNLOAD_DATE",
					null);
			if (cursor.moveToNext())
				downloadDate = cursor.getString(0);
		} catch (Throwable e) {
		}
		// This runs after the try rather than in a finally block; the catch swallows every
		// Throwable, so the cursor is still closed.
		closeCursor(cursor);
		return downloadDate;
	}

	public static String getPatchDownloadDate() {
		String downloadDate = null;
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM PATCHDOWNLOADDATE",
					null);
			if (cursor.moveToNext())
				downloadDate = cursor.getString(0);
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return downloadDate;
	}

	public static boolean isReadingGiven(String parentId, int trip, boolean isdry) {
		boolean ret = false;
		String query = null;
		// The trip number is passed as a string because rawQuery binds only string arguments.
		String[] params = new String[] { parentId, String.valueOf(trip) };
		Cursor cursor = null;
		try {
			// isdry chooses between the dry log and the outside log detail tables; both use the
			// same filter.
			if (isdry)
				query = "Select * from DRY_LOG_DETAIL Where PARENT_ID_TX=? And TRIP=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
			else
				query = "Select * from DRY_OUTSIDE_LOG_DETAIL Where PARENT_ID_TX=? And TRIP=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, params);
			ret = cursor.moveToNext();
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return ret;
	}

	public static String getDehuNameByDlogGuid(String dLogGuid) {
		// Returns "" when no dehumidifier matches or the query fails. Only the first distinct name
		// is used.
		String dehuName = "";
		Cursor cursor = null;
		String query = "SELECT DISTINCT NAME FROM DEHUS WHERE PARENT_ID_TX=?";
		String[] params = new String[] { dLogGuid };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			if (cursor.moveToNext())
				dehuName = cursor.getString(0);
		} catch (Throwable t) {
		}
		closeCursor(cursor);
		return dehuName;
	}

	public static String getDehyType(String lgrNm) {
		Cursor cursor = null;
		String ret = "";
		String query = "SELECT DISTINCT ISDESICCANT  FROM LGR_HUMIDITY WHERE LGR_NM=?";
		String[] params = { lgrNm };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			if (cursor.moveToNext()) {
				ret = cursor.getString(0);
				// ISDESICCANT "1" maps to PPM. Any other value, including null, maps to CFM. No
				// matching row leaves the result as "".
				if ("1".equalsIgnoreCase(ret))
					ret = "PPM";
				else
					ret = "CFM";
			}
		} catch (Throwable t) {
		}
		closeCursor(cursor);
		return ret;
	}

	public static HashMap<String, String> getDataForManualDataColumn(String templateId) {
		HashMap<String, String> dataMap = null;
		Cursor cursor = null;
		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String query = "SELECT KEYCODE,VALUE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_ID=? AND JOBNO=? and (active='1' or upper(active)='TRUE' or active is null)";
		String[] params = { templateId, loss.get_loss_nm() };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			// The map is created only after the query succeeds, so a failed query returns null,
			// while zero rows return an empty map. A duplicate KEYCODE keeps the value from the
			// last row read.
			dataMap = new HashMap<String, String>();
			while (cursor.moveToNext()) {
				dataMap.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return dataMap;
	}

	/**
	 * Every matching row overwrites box, and rows are ordered by creation_Dt, so the most recently
	 * created row for this checkbox decides the returned state; null when none match.
	 */
	public static WoTemplateCheckBox getCheckBoxState(String templateId, String boxId) {
		WoTemplateCheckBox box = null;
		Cursor cursor = null;
		String query = "SELECT CHECKBOX_ID,CHECKED,GUID_TX FROM WATemplateCheckBoxDetail WHERE TEMPLATE_ID=? AND PARENT_ID=? AND CHECKBOX_ID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') order by datetime(creation_Dt)";
		String[] params = { templateId, Utils.getKeyValue("LOSSID"), boxId };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			// Looping over all rows rather than taking the first is what makes the newest row win.
			while (cursor.moveToNext()) {
				box = new WoTemplateCheckBox();
				box.set_chkBoxId(cursor.getString(0));
				box.set_checked(cursor.getString(1));
				box.set_guidTx(cursor.getString(2));
			}
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return box;
	}

	/**
	 * Existence check only; the selected KEYCODE and VALUE are not read.
	 */
	public static boolean isManualDataCreated(String templateId, String jobNo, String keycode) {
		boolean ret = false;
		Cursor cursor = null;
		String query = "SELECT KEYCODE,VALUE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_ID= ? AND JOBNO=? AND KEYCODE=? and (active='1' or UPPER(active)='TRUE' OR ACTIVE IS NULL)";
		String[] params = { templateId, jobNo, keycode };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			ret = cursor.moveToNext();
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return ret;
	}

	public static ArrayList<SavedLossAdjustments> getSavedLossAdjustments() {
		ArrayList<SavedLossAdjustments> list = new ArrayList<SavedLossAdjustments>();
		SavedLossAdjustments bean;
		Cursor cursor = null;
		String query = "SELECT distinct * FROM LOSS_ADJUSTMENT WHERE PARENT_ID_TX=? AND (UPPER(ACTIVE)='TRUE' OR IFNULL(ACTIVE,'1')='1')";
		String[] params = { Utils.getKeyValue("LOSSID") };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			// Columns are read by position from SELECT *, so indices 0 to 9 depend on the
			// LOSS_ADJUSTMENT table's column order. Adding or reordering columns shifts these
			// reads.
			while (cursor.moveToNext()) {
				bean = new SavedLossAdjustments();
				bean.set_lossAdjIdNB(cursor.getString(0));
				bean.set_adjIdNb(cursor.getString(1));
				bean.set_lossId(cursor.getString(2));
				bean.set_valueDc(cursor.getFloat(3));
				bean.set_creationDt(cursor.getString(4));
				bean.set_creationUserId(cursor.getString(5));
				bean.set_guidTx(cursor.getString(6));
				bean.set_rateDc(cursor.getFloat(7));
				bean.set_parentIdTx(cursor.getString(8));
				bean.set_active(cursor.getString(9));
				list.add(bean);
			}
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return list;
	}

	public static LossAdjustement getLossAdjustment(String adjId) {
		LossAdjustement bean = null;
		Cursor cursor = null;
		String query = "SELECT * FROM LOSS_ADJUSTMENT_LIST WHERE ADJ_ID_NB=?";
		String[] params = { adjId };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			// Positional reads from SELECT *; indices 0 to 6 must follow the LOSS_ADJUSTMENT_LIST
			// column order.
			if (cursor.moveToNext()) {
				bean = new LossAdjustement();
				bean.set_adjIdNb(cursor.getString(0));
				bean.set_priAcctCd(cursor.getString(1));
				bean.set_franId(cursor.getString(2));
				bean.set_adjName(cursor.getString(3));
				bean.set_adjValue(cursor.getString(4));
				bean.set_adjDesc(cursor.getString(5));
				bean.set_adjTy(cursor.getString(6));
			}
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return bean;
	}

	public static String getOutsideLogGuid(String logCD) {
		String ret = "";
		Cursor cursor = null;
		// Returns "" when the log code has no active outside log for the current loss.
		String query = "SELECT GUID_TX FROM DRY_OUTSIDE_LOG WHERE LOG_CD=? AND (ACTIVE='1' or active is null) AND PARENT_ID_TX=?";
		String[] params = { logCD, Utils.getKeyValue("LOSSID") };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			if (cursor.moveToNext())
				ret = cursor.getString(0);
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return ret;
	}

	/**
	 * Every failure is swallowed, including adding a column that already exists, so repeating the
	 * call has no effect beyond the first success.
	 */
	public static void alterTable(String tableName, String columnName) {
		DBHelper helper = DBInitializer.getDbHelper();
		String query = "ALTER TABLE " + tableName + " ADD " + columnName + " TEXT";
		try {
			helper.performFun1(query);
		} catch (Throwable e) {
		}
	}

	/**
	 * Uses the loss currently selected under the LOSSID key.
	 */
	public static PrimaryAccountTeams getPrimaryAccount() {
		return getPrimaryAccount(Utils.getKeyValue("LOSSID"));
	}

	public static PrimaryAccountTeams getPrimaryAccount(String lossGuid) {
		PrimaryAccountTeams bean = null;
		Loss loss = getLoss(lossGuid, "1");
		Cursor cursor = null;
		String query = "SELECT PRI_ACCT_TM_NM, GUID_TX, PRI_FRANCHISE_LICENCE_NO, WEBSITE, LocationLogoUrl, PRI_ACCT_CD FROM PRIMARY_ACCOUNT_TEAMS "
				+ "WHERE FRANID = ?";
		// The team is looked up by the loss's franchise id only; the first matching row is
		// returned, or null if none.
		String[] params = { loss.get_franid() };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			if (cursor.moveToNext()) {
				bean = new PrimaryAccountTeams();
				bean.set_pri_acct_tm_nm(cursor.getString(0));
				bean.set_guid_tx(cursor.getString(1));
				bean.set_pri_franchise_licence_no(cursor.getString(2));
				bean.set_website(cursor.getString(3));
				bean.set_location_logo_url(cursor.getString(4));
				bean.set_pri_acct_cd(cursor.getString(5));
			}
		} catch (Throwable t) {
		}
		closeCursor(cursor);
		return bean;
	}

	public static Contact getFranchiseInfo(String parentID) {
		Contact bean = null;
		Cursor cursor = null;
		String query = "SELECT GUID_TX,CONTACT_EMAIL_TX,ISENCRYPTED FROM "
				+ "CONTACT WHERE PARENT_ID_TX=? AND UPPER(CONTACT_TYPE) = 'FRANCHISE INFORMATION'";
		String[] params = { parentID };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			if (cursor.moveToNext()) {
				bean = new Contact();
				bean.set_guid_tx(cursor.getString(0));
				// When ISENCRYPTED is "1" the stored email goes through
				// StringUtil.getDecodedData1; otherwise it is used as stored.
				if ("1".equalsIgnoreCase(cursor.getString(2))) {
					bean.set_contact_email_tx(StringUtil.getDecodedData1(cursor.getString(1)));
				} else {
					bean.set_contact_email_tx(cursor.getString(1));
				}
			}
		} catch (Throwable t) {

		}
		closeCursor(cursor);
		return bean;
	}

	public static FloorObject getFloorObject(String uniqueId) {
		FloorObject bean = null;
		Cursor cursor = null;
		String query = "SELECT " + toCSV(getFloorObjectFields()) + " FROM FLOOROBJECT WHERE UNIQUEID=?";
		String[] params = { uniqueId };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			if (cursor.moveToNext()) {
				bean = new FloorObject();
				setFloorObjectProperties(cursor, bean);
			}
		} catch (Throwable t) {
		}
		closeCursor(cursor);
		return bean;
	}

	public static boolean isPlanExists(String floorId) {
		boolean ret = false;
		Cursor cursor = null;
		String query = "SELECT UniqueId  FROM FLOOROBJECTWALLS WHERE FloorId=?";
		String[] params = { floorId };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			ret = cursor.moveToNext();
		} catch (Throwable t) {
		}
		closeCursor(cursor);
		return ret;
	}

	public static Phone getPhone(String lossGuid, String phoneType) {
		Cursor cursor = null;
		Phone phone = null;
		// The loss is joined to its contacts and then to their phones; only the first matching
		// phone of the given type is used.
		String qry = "SELECT p.PHONE_NB,p.PHONE_EXT,P.ISENCRYPTED FROM PHONE P,LOSS L,CONTACT C WHERE L.GUID_TX=C.PARENT_ID_TX "
				+ "AND C.GUID_TX=P.PARENT_ID_TX AND L.GUID_TX=? AND P.PHONE_TYPE=?";
		String params[] = { lossGuid, phoneType };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, params);
			if (cursor.moveToNext()) {
				phone = new Phone();
				// The phone number is decoded only when ISENCRYPTED is "1"; the extension is never
				// decoded.
				if ("1".equalsIgnoreCase(cursor.getString(2))) {
					phone.set_phone_nb(StringUtil.getDecodedData1(cursor.getString(0)));
				} else {
					phone.set_phone_nb(cursor.getString(0));
				}
				phone.set_phone_ext(cursor.getString(1));
			}
		} catch (Throwable t) {

		}
		closeCursor(cursor);
		return phone;
	}

	public static DryLevel getDryLevel(String guid) {
		DryLevel level = null;
		// The first element already holds eight comma-separated names and ACTIVE comes last. The
		// getString indices below follow this order, with ACTIVE at 8.
		String dLevelFields = toCSV(new String[] {
				"LEVEL_ID_NB,PARENT_ID_NB,LEVEL_NM,LEVEL_DESC,CREATION_USER_ID,CREATION_DT,GUID_TX,PARENT_ID_TX",
				"ACTIVE" });
		String sql = "SELECT " + dLevelFields + " FROM DRY_LEVEL  WHERE GUID_TX=?";
		String[] params = { guid };
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
			if (cursor.moveToNext()) {
				level = new DryLevel();
				level.set_level_id_nb(cursor.getString(0));
				level.set_parent_id_nb(cursor.getString(1));
				level.set_level_nm(cursor.getString(2));
				level.set_level_desc(StringUtil.toString(cursor.getString(3)));
				level.set_creation_user_id(cursor.getString(4));
				level.set_creation_dt(cursor.getString(5));
				level.set_guid_tx(cursor.getString(6));
				level.set_parent_id_tx(cursor.getString(7));
				level.set_active(StringUtil.toString(cursor.getString(8)));
				// A missing ACTIVE value is stored as "1", in line with the rule that null ACTIVE
				// means active.
				if (StringUtil.isEmpty(level.get_active())) {
					level.set_active("1");
				}
			}
		} catch (Throwable t) {
		}
		closeCursor(cursor);
		return level;
	}

	public static boolean lossCreatedOnDevice() {
		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		if (!"0".equalsIgnoreCase(loss.get_deviceStatus())
				&& "1".equalsIgnoreCase(loss.get_deviceStatus())) {
			return true;
		}
		return false;
	}

	/**
	 * True when any pricing default price list row belongs to the current loss.
	 */
	public static boolean getCusomDefaultPrList() {
		boolean ret = false;
		Cursor cursor = null;
		String[] params = new String[] { Utils.getKeyValue("LOSSID") };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery("SELECT * FROM " + "PRICING_DEFAULT_PRICELIST WHERE PARENT_ID_TX=?", params);
			ret = cursor.moveToNext();
		} catch (Throwable t) {
		}
		closeCursor(cursor);
		return ret;
	}

	public static DefaultPriceList getDefaultPriceList() {
		DefaultPriceList bean = null;
		Cursor cursor = null;
		String[] params = new String[] { Utils.getKeyValue("LOSSID") };
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery("SELECT * FROM " + "DEFAULT_PRICELIST WHERE PARENT_ID_TX=?", params);
			// Positional reads from SELECT *; only columns 1, 3 and 4 are used, so they depend on
			// DEFAULT_PRICELIST's column layout.
			if (cursor.moveToNext()) {
				bean = new DefaultPriceList();
				bean.set_franPrlIdNb(cursor.getString(1));
				bean.set_guidTx(cursor.getString(3));
				bean.set_parentIdTx(cursor.getString(4));
			}
		} catch (Throwable t) {

		}
		closeCursor(cursor);
		return bean;
	}

	/**
	 * Applies to the loss under the LOSSID key; any failure is ignored.
	 */
	public static void updateLossChangedStatus(String status) {
		String query = "UPDATE LOSS SET IS_CHANGED='" + status + "' WHERE GUID_TX=?";
		try {
			DBInitializer.getDbHelper().performFun2(query, Utils.getKeyValue("LOSSID"));
		} catch (Throwable t) {
		}
	}
}
