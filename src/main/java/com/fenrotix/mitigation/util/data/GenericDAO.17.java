package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import android.database.DatabaseUtils;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DynamicFieldExpression;
import com.fenrotix.mitigation.beans.GlobalContacts;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.LineItemCategory;
import com.fenrotix.mitigation.beans.LineItemCategoryItems;
import com.fenrotix.mitigation.beans.RuleName;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

	/**
	 * Appends at most one INSERT ... SELECT to inSqlTmts and never runs it. Sources are tried in
	 * the order insurance, franchise, system, and the first one with an active row wins. On any
	 * error the stack trace is printed and the list keeps whatever it already held.
	 */
	public static void getGeneralStatusRule(String paramCode, String paramFrnid, String paramInsid,
			ArrayList<String> inSqlTmts) {
		Cursor Insurancecursor = null, Frnidcursor = null, Systemcussor = null;
		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			String SQLINS = "SELECT GUID_TX FROM GENERAL_STATUS_RULE_PARAMETERS WHERE GS_RULE_ID = ? AND PARAM_TYPE = 'IsActive' AND PARAM_VALUE = '1' AND PARENT_TYPE = 'INSURANCE' AND PARENT_VALUE= ?";
			String SQLFRNID = "SELECT GUID_TX FROM GENERAL_STATUS_RULE_PARAMETERS WHERE GS_RULE_ID = ? AND PARAM_TYPE = 'IsActive' AND PARAM_VALUE = '1' AND PARENT_TYPE = 'FRANCHISE' AND PARENT_VALUE= ?";
			String SQLSYS = "SELECT GUID_TX FROM GENERAL_STATUS_RULE_PARAMETERS WHERE GS_RULE_ID = ? AND PARAM_TYPE = 'IsActive' AND PARAM_VALUE = '1' AND PARENT_TYPE = 'SYSTEM' AND PARENT_VALUE= 'SYSTEM'";

			String[] INS = { paramCode, paramInsid };
			String[] FRN = { paramCode, paramFrnid };
			// The system query has its parent fixed to 'SYSTEM', so only the rule id is bound.
			String[] SS = { paramCode };

			// All three lookups run before any branch is chosen, so every cursor can be non-null
			// by the time finally closes them.
			Insurancecursor = dbh.getWritableDatabase().rawQuery(SQLINS, INS);
			Frnidcursor = dbh.getWritableDatabase().rawQuery(SQLFRNID, FRN);
			Systemcussor = dbh.getWritableDatabase().rawQuery(SQLSYS, SS);
			// The else-if chain sets the priority. Once the franchise branch is taken, the system
			// source is not tried, even if the franchise branch adds nothing.
			if (Insurancecursor.moveToNext()) {
				String sql = "INSERT INTO General_Status_Rule_Param_Values(RULE_ID,PARAM_CODE ,PARAM_VALUE,PARAM_ORD_NB) SELECT GSRP.GS_RULE_ID,GSRP.PARAM_CODE, GSRP.PARAM_VALUE, RP.PARAM_ORD_NB FROM GENERAL_STATUS_RULE_PARAMETERS GSRP INNER JOIN RULE_PARAMTERS "
						+ "RP ON GSRP.GS_RULE_ID = RP.GS_RULE_ID AND GSRP.PARAM_TYPE = RP.PARAM_TYPE AND GSRP.PARAM_CODE = RP.PARAM_CODE WHERE GSRP.GS_RULE_ID="
						+ DatabaseUtils.sqlEscapeString(paramCode)
						+ "AND GSRP.PARENT_TYPE = 'INSURANCE' AND GSRP.PARENT_VALUE=" + DatabaseUtils.sqlEscapeString(paramInsid);

				inSqlTmts.add(sql);
			} else if (Frnidcursor.moveToNext()) {
				// Franchise values apply only when the insurance has no inactive entry
				String inActivesql = "SELECT GUID_TX FROM General_Status_Rule_Parameters WHERE GS_RULE_ID =? "
						+ "AND PARAM_TYPE = 'IsActive' AND PARAM_VALUE = '0' AND PARENT_TYPE = 'INSURANCE' AND "
						+ " PARENT_VALUE=?";
				// This binds the insurance id, not the franchise id, because the check looks for
				// an explicit inactive insurance row.
				String[] OTH = { paramCode, paramInsid };

				Cursor temtiRs = dbh.getWritableDatabase().rawQuery(inActivesql, OTH);
				// When such a row exists, this method adds no statement at all.
				if (!temtiRs.moveToNext()) {
					try {

						inSqlTmts.add(
								"INSERT INTO General_Status_Rule_Param_Values (RULE_ID,PARAM_CODE ,PARAM_VALUE,PARAM_ORD_NB ) SELECT GSRP.GS_RULE_ID,GSRP.PARAM_CODE, GSRP.PARAM_VALUE, RP.PARAM_ORD_NB"
										+ " FROM GENERAL_STATUS_RULE_PARAMETERS GSRP" + " INNER JOIN RULE_PARAMTERS RP ON"
										+ " GSRP.GS_RULE_ID = RP.GS_RULE_ID AND GSRP.PARAM_TYPE = RP.PARAM_TYPE AND"
										+ " GSRP.PARAM_CODE = RP.PARAM_CODE WHERE GSRP.GS_RULE_ID =" + DatabaseUtils.sqlEscapeString(paramCode)
										+ " AND " + " GSRP.PARENT_TYPE = 'FRANCHISE' AND"
										+ " GSRP.PARENT_VALUE  = " + DatabaseUtils.sqlEscapeString(paramFrnid));

					} catch (Throwable tr) {
					}
				}
				closeCursor(temtiRs);
			} else if (Systemcussor.moveToNext()) {
				// The system fallback always copies the rows whose parent type and value are both
				// 'SYSTEM'.
				inSqlTmts.add(
						"INSERT INTO General_Status_Rule_Param_Values (RULE_ID,PARAM_CODE ,PARAM_VALUE,PARAM_ORD_NB ) SELECT GSRP.GS_RULE_ID,GSRP.PARAM_CODE, GSRP.PARAM_VALUE, RP.PARAM_ORD_NB"
								+ " FROM GENERAL_STATUS_RULE_PARAMETERS GSRP" + " INNER JOIN RULE_PARAMTERS RP ON"
								+ " GSRP.GS_RULE_ID = RP.GS_RULE_ID AND GSRP.PARAM_TYPE = RP.PARAM_TYPE AND"
								+ " GSRP.PARAM_CODE = RP.PARAM_CODE WHERE GSRP.GS_RULE_ID=" + DatabaseUtils.sqlEscapeString(paramCode)
								+ "  AND " + " GSRP.PARENT_TYPE = 'SYSTEM' AND GSRP.PARENT_VALUE = 'SYSTEM'");
			}

		} catch (Throwable t) {
			t.printStackTrace();

		} finally {
			closeCursor(Insurancecursor);
			closeCursor(Frnidcursor);
			closeCursor(Systemcussor);
		}

	}

	/**
	 * Returns the GPP of the newest active outside log ('O') detail for this trip under the
	 * current LOSSID. Because the query sorts by creation date and the loop keeps the last row,
	 * rows created as 40, 55, 62 give 62. Returns 0 when there are no rows or on error.
	 */
	public static int getLatestOutsideGPPValue(int trip) {
		String lsid = Utils.getKeyValue("LOSSID");
		int gpp = 0;
		Cursor cursor = null;
		String SQL = 	"SELECT" +
				" LOG_DET_GPP FROM DRY_OUTSIDE_LOG_DETAIL,DRY_OUTSIDE_LOG " +
				"WHERE  DRY_OUTSIDE_LOG_DETAIL.TRIP=?" +
				" AND DRY_OUTSIDE_LOG.LOG_CD='O'" +
				" AND DRY_OUTSIDE_LOG_DETAIL.PARENT_ID_TX=DRY_OUTSIDE_LOG.GUID_TX " +
				"AND DRY_OUTSIDE_LOG.PARENT_ID_TX=? AND (DRY_OUTSIDE_LOG_DETAIL.ACTIVE='1' OR DRY_OUTSIDE_LOG_DETAIL.ACTIVE IS NULL)" +
				" ORDER BY DRY_OUTSIDE_LOG_DETAIL.CREATION_DT";

		try {
			// rawQuery binds only strings, so the trip number is passed as text.
			String[] cVal = {trip + "", lsid};
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, cVal);
			while (cursor.moveToNext()) {
				gpp = cursor.getInt(0);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return gpp;

	}

	/**
	 * Returns "" when no 'TEMPFIG' error message is set up, or when every logger in the chamber
	 * accepts paramMGpp. Otherwise it returns the message for the first logger whose inclusive
	 * range Temp1..Temp2 does not contain paramMGpp.
	 */
	public static String getInsideWetNotInRange(int paramMGpp, String paramClGuid) {
		Cursor cursor = null;
		String result = "";
		String minRange = "";
		String maxRange = "";
		String ErrorMsg = "";
		String LgrNm = "";
		try {
			String SQL = "SELECT ERRORMESSAGE FROM GENERAL_RULE_SETTING GRES,RULE_PARAMTERS RP INNER JOIN GENERAL_STATUS_RULE_PARAM_VALUES "
					+ "GRPVS ON GRES.GUID_TX=GRPVS.RULE_ID WHERE VALID_TYPE=? AND RP.GS_RULE_ID=GRES.GUID_TX";

			String[] cVal = { "TEMPFIG" };
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, cVal);
			while (cursor.moveToNext()) {
				// minRange holds the error message here, and the last row read wins. The same
				// variable is reused below for the lower bound.
				minRange = cursor.getString(0);
			}
		} catch (Exception exp) {
		} finally {
			closeCursor(cursor);
		}
		String[] p = { paramClGuid };
		if (!StringUtil.isEmpty(minRange)) {
			// The message is copied out before minRange is overwritten with a range bound.
			ErrorMsg = minRange;
			try {// Inside - area chamber log
				// Missing temperatures default to 70 and 90, and stored values are taken as
				// absolute. With both null and paramMGpp = 95, the result ends with "with range
				// 70-90".
				String SQL = "Select Distinct DC.Chamber_Nm,LGRH.Lgr_nm,IfNull(abs(LGRH.temp1),70) as Temp1,Ifnull(abs(LGRH.temp2),90) as Temp2 From DRY_LOG Inner Join DRY_CHAMBER DC\t" +

						"On DC.Guid_Tx = DRY_LOG.Parent_Id_Tx Left Join Dehus DH On DH.PARENT_ID_TX = DRY_LOG.Guid_Tx Left Join LGR_HUMIDITY LGRH " +

						"On LGRH.Lgr_Humidity_Id_Nb = DH.Dehu_Id where dc.GUID_tx=? and dry_log.log_cd IN ('D','C') and (DRY_LOG.active='1' or DRY_LOG.active='true' or DRY_LOG.active is null)";

				cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, p);
				while (cursor.moveToNext()) {
					LgrNm = cursor.getString(1);

					// Left-join rows with no logger are skipped and do not change the result.
					if (!StringUtil.isEmpty(LgrNm)) {
						minRange = cursor.getInt(2) + "";
						maxRange = cursor.getInt(3) + "";
						// An in-range logger clears result. Only an out-of-range logger stops the
						// loop, so the first failing logger decides the message.
						if (paramMGpp >= Integer.parseInt(minRange) && paramMGpp <= Integer.parseInt(maxRange)) {
							result = "";
						} else {
							result = ErrorMsg + " dryingchamber consists" + " " + LgrNm + " " + "with range" + " "
									+ minRange + "-" + maxRange;
							break;
						}

					}

				}
			} catch (Throwable tr) {

			}
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Fields are read by position from SELECT *, so this depends on the column order of
	 * DYNAMIC_FIELD_EXPRESSIONS. Returns an empty list when there are no rows or on error.
	 */
	public static ArrayList<DynamicFieldExpression> getDynamicFieldExpressions(String paramStringGuid) {
		Cursor cursor = null;
		ArrayList<DynamicFieldExpression> arrayListLongterm = new ArrayList<DynamicFieldExpression>();
		try {
			String SQL = "SELECT * FROM DYNAMIC_FIELD_EXPRESSIONS WHERE PARENTFIELDID=?";
			String[] strs = { paramStringGuid };
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, strs);
			while (cursor.moveToNext()) {
				DynamicFieldExpression objDynamicFieldExpression = new DynamicFieldExpression();

				objDynamicFieldExpression.set_id(cursor.getString(0));
				objDynamicFieldExpression.set_fieldId(cursor.getString(1));
				objDynamicFieldExpression.set_parentFldId(cursor.getString(2));
				objDynamicFieldExpression.set_expType(cursor.getString(3));
				objDynamicFieldExpression.set_expVal(cursor.getString(4));
				objDynamicFieldExpression.set_expCode(cursor.getString(5));
				objDynamicFieldExpression.set_active(cursor.getString(6));
				arrayListLongterm.add(objDynamicFieldExpression);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return arrayListLongterm;
	}

	/**
	 * Only the first dehu under the dry log is used. Returns "" when there is none.
	 */
	public static String getLgrNameForDryLog(String paramGuidTx) {
		Cursor cursor = null;
		String Res = "";
		try {
			String SQL = "SELECT NAME FROM DEHUS WHERE PARENT_ID_TX=?";
			String[] strs = { paramGuidTx };

			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, strs);

			if (cursor.moveToNext()) {

				Res = cursor.getString(0);
			}

		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}

		return Res;
	}

	/**
	 * Returns null, not an empty list, when nothing matches or on error. Otherwise the list holds
	 * exactly one entry.
	 */
	public static ArrayList<LgrHumidity> getDehuInfo(String paramGuidTx) {
		Cursor cursor = null;

		ArrayList<LgrHumidity> Array = null;
		try {
			String SQL = "SELECT LGR_NM,AHAM_NB,LGR_HUMIDITY_ID_NB FROM LGR_HUMIDITY WHERE lgr_guid_tx=?";
			String[] strs = { paramGuidTx };
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, strs);
			if (cursor.moveToNext()) {
				Array = new ArrayList<LgrHumidity>();

				LgrHumidity LgrHumidity = new LgrHumidity();

				LgrHumidity.set_lgr_nm(cursor.getString(0));
				LgrHumidity.set_ahm_nb(cursor.getString(1));
				LgrHumidity.set_lgr_hum_id_nb(cursor.getString(2));

				Array.add(LgrHumidity);

			}
		} catch (Throwable e) {

		} finally {
			closeCursor(cursor);
		}
		return Array;
	}

	/**
	 * Returns null when no active area exists; a null ACTIVE counts as active.
	 */
	public static DryChamberArea getDryChamberAreaByAreaId(String paramStringAreaGuid) {
		DryChamberArea objDryChamberArea = null;
		String[] cols = { "AREA_ID_TX", "PARENT_ID_TX", "PARENT_ID_TX" };

		String sql1 = "SELECT " + toCSV(cols) + " FROM DRY_CHAMBER_AREA  WHERE AREA_ID_TX=? AND (ACTIVE='1' OR ACTIVE IS NULL)";

		Cursor cursor = null;

		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql1, new String[] { paramStringAreaGuid });
			if (cursor.moveToNext()) {

				objDryChamberArea = new DryChamberArea();
				objDryChamberArea.set_area_id_tx(cursor.getString(0));
				objDryChamberArea.set_parent_id_tx(cursor.getString(1));
				objDryChamberArea.set_parent_id_tx(cursor.getString(2));

			}
		} catch (Throwable e) {

			e.printStackTrace();
		} finally {

			closeCursor(cursor);

		}
		return objDryChamberArea;
	}

	public static String getInsuredContactDate() {

		return GenericDAO.getPadDateTstamp("ID");
	}

	/**
	 * Sorted by creation date with the last row kept, so the newest active loss date wins. A null
	 * active counts as active.
	 */
	public static String getLossDate(String lossId) {

		Cursor cursor = null;

		String lossDateRS = "";
		final String SQL = "SELECT TSTAMP FROM PAD_DATES WHERE PARENT_ID_NB = ? AND TYPE = ? and (ifnull(active,'1')='1' "
				+ "or" + " upper(active)='TRUE') ORDER BY CREATION_DT";

		try {
			String[] agr = { lossId, "LD" };
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, agr);

			while (cursor.moveToNext()) {
				lossDateRS = cursor.getString(0);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}

		return lossDateRS;
	}

	public static String getLossStartDate() {

		return GenericDAO.getPadDateTstamp("SD");
	}

	/**
	 * Reads the loss id from the LOSSID key. Returns the first matching row, in no defined order,
	 * or "" when there is none.
	 */
	private static String getPadDateTstamp(String paramDateType) {
		Cursor cursor = null;
		String strPadDateRS = "";
		final String SQL = "SELECT TSTAMP FROM PAD_DATES WHERE PARENT_ID_NB = ? AND TYPE = ? and (ifnull(active,'1')='1' "
				+ "or" + " upper(active)='TRUE')";

		try {
			final String lsid = Utils.getKeyValue("LOSSID");
			String[] strs = { lsid, paramDateType };

			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, strs);
			if (cursor.moveToNext()) {

				strPadDateRS = cursor.getString(0);
			}
		} catch (Throwable t) {

		} finally {
			closeCursor(cursor);
		}

		return strPadDateRS;
	}

	public static boolean isInsuredContactDateRecordExists() {
		return GenericDAO.isPadDateRecordExists("ID");
	}

	public static boolean isInspectionDateRecordExist() {
		return GenericDAO.isPadDateRecordExists("AD");
	}



	public static boolean isFirstOnSiteDateRecordExists() {
		return GenericDAO.isPadDateRecordExists("SD");
	}



	public static boolean isLossDateRecordExists() {
		return GenericDAO.isPadDateRecordExists("LD");
	}

	public static boolean isPadDateRecordExists(String paramPadDateType) {
		return GenericDAO.isActivePadDateRecordExists(paramPadDateType);

	}

	/**
	 * Unlike getPadDateTstamp, the SQL leaves out rows whose active is null, so a date stored with
	 * a null active reports no record here.
	 */
	public static boolean isActivePadDateRecordExists(String paramString) {
		Cursor cursor = null;
		boolean result = false;
		String active = "";
		final String lsid = Utils.getKeyValue("LOSSID");
		final String SQL = "SELECT active" + " FROM PAD_DATES WHERE PARENT_ID_NB=?"
				+ " AND TYPE=?"
				+ " and (active='1' or upper(active)='TRUE') order by creation_dt";

		try {
			String[] strs = { lsid, paramString };

			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, strs);
			while (cursor.moveToNext()) {
				active = StringUtil.toString(cursor.getString(0));
				if (StringUtil.isEmpty(active) || "1".equalsIgnoreCase(active) || "TRUE".equalsIgnoreCase(active))
					result = true;
			}
		} catch (Throwable th) {
		} finally {
			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * The prefix filter runs in Java after the query. An empty paramContactCode matches every
	 * active contact.
	 */
	public static ArrayList<GlobalContacts> getGlobalContats(String paramContactCode) {
		ArrayList<GlobalContacts> listGlobalContats = new ArrayList<GlobalContacts>();

		Cursor cursor = null;
		GlobalContacts objGlobalContats = null;

		try {
			final DBHelper dbh = DBInitializer.getDbHelper();
			final String SQL = "SELECT GUID,EMAIL,NAME," + "'1' as active FROM GLOBALCONTACTS" + " WHERE "

					+ "active=?";
			String[] value = { "1" };

			cursor = dbh.getWritableDatabase().rawQuery(SQL, value);
			while (cursor.moveToNext()) {
				objGlobalContats = new GlobalContacts();
				objGlobalContats.set_guid(cursor.getString(0));
				objGlobalContats.set_email(StringUtil.toString(cursor.getString(1)));

				objGlobalContats.set_name(cursor.getString(2));

				final String email = objGlobalContats.get_email();

				if (email.startsWith(paramContactCode)) {
					listGlobalContats.add(objGlobalContats);
				}
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return listGlobalContats;
	}

	/**
	 * Only whether paramStringActiveCriteria is non-empty matters; its text is never used. When it
	 * is empty, inactive rows also count as existing.
	 */
	public static boolean isDryOutConfirmRecordExists(String paramDateType, String paramLsid,
			String paramStringActiveCriteria) {
		Cursor cursor = null;
		boolean result = false;
		String SQL = "SELECT GUID_TX FROM PAD_DATES where type=? AND PARENT_ID_NB=?";
		String CRITERIA = " AND (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE')";
		if (!StringUtil.isEmpty(paramStringActiveCriteria))
			SQL += CRITERIA;

		try {

			String[] value = { paramDateType, paramLsid };
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, value);
			if (cursor.moveToNext()) {

				result = true;
			}
		} catch (Throwable th) {
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Always limited to active rows, null included. Returns the first match or "".
	 */
	public static String getDryoutCofirmDate(String paramDateType, String paramLsid) {
		Cursor cursor = null;
		String result = "";
		String CRITERIA = " AND (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE')";
		String SQL = "SELECT TSTAMP FROM PAD_DATES where type=?" + " AND PARENT_ID_NB=?" + CRITERIA;
		try {

			String[] value = { paramDateType, paramLsid };
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, value);
			if (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
		} catch (Throwable th) {
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	private static boolean isDehuStopped(String paramDehuId) {
		return Utils.isDehuStopped(paramDehuId);
	}

	public static ArrayList<RuleName> getRuleName() {
		ArrayList<RuleName> listrulename = new ArrayList<RuleName>();
		Cursor cursor = null;

		// This call sits outside the try block, so a failure while loading the loss is thrown to
		// the caller instead of giving an empty list.
		final String freid = getLoss(Utils.getKeyValue("LOSSID"), "1").get_franid();
		try {
			final DBHelper dbh = DBInitializer.getDbHelper();
			// Returns rules for the current franchise plus the shared 'SYSTEM' rules, sorted by
			// name regardless of case.
			final String SQL = "SELECT DISTINCT RULE_ID_NB,RULE_NM FROM RULENAME WHERE (IFNULL(ACTIVE,"
					+ "'1')= '1' OR UPPER(ACTIVE)='TRUE') AND ( FRANID =? or FRANID='SYSTEM') order by UPPER(RULE_NM) ASC";
			String[] value = { freid };

			cursor = dbh.getWritableDatabase().rawQuery(SQL, value);
			while (cursor.moveToNext()) {

				final RuleName objRuleName = new RuleName();
				objRuleName.set_ruleIdNb(cursor.getString(0));
				objRuleName.set_ruleIdName(cursor.getString(1));

				listrulename.add(objRuleName);

			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return listrulename;
	}

	public static ArrayList<LineItemCategory> getLiCatgories() {
		ArrayList<LineItemCategory> categories = new ArrayList<LineItemCategory>();
		Cursor cursor = null;
		String Sql = null;
		try {
			// The constant active column is at index 0, so the code and description are read from
			// indexes 1 and 2.
			Sql = "SELECT '1' as active,CAT_CD,CAT_DESC FROM TEMPCATEGORY where active=?";
			String[] value = { "1" };

			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(Sql, value);
			while (cursor.moveToNext()) {

				final LineItemCategory objLicat = new LineItemCategory();
				objLicat.setCatCode(cursor.getString(1));
				objLicat.setCatDesc(cursor.getString(2));
				categories.add(objLicat);

			}

		} catch (Throwable e) {

		} finally {
			closeCursor(cursor);
		}
		return categories;
	}

	/**
	 * Rows come back sorted by category and item, and only the first row for each category code +
	 * item code key is kept.
	 */
	public static ArrayList<LineItemCategoryItems> getLiCatgoryItems(String licat) {
		ArrayList<LineItemCategoryItems> categorysItems = new ArrayList<LineItemCategoryItems>();
		final String SQL = "SELECT CAT_CD,ITEM_CD,ITEM_DESC,ITEM_UNIT FROM TEMPCATEGORYITEM" + " WHERE "
				+ "CAT_CD=?" + " and (active is null or active='1' or upper(active)='TRUE') ORDER BY CAT_CD,ITEM_CD";
		Cursor cursor = null;

		try {

			String[] value = { licat };

			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL, value);
			// category code + item code pairs already added, so each item appears once per category
			final ArrayList<String> catcodewithitemcode = new ArrayList<String>();
			while (cursor.moveToNext()) {

				final String catcodewithitemname = cursor.getString(0) + cursor.getString(1);
				final LineItemCategoryItems objLineItemCategoryItems = new LineItemCategoryItems();
				objLineItemCategoryItems.setCatCd(cursor.getString(0));
				objLineItemCategoryItems.setItemCd(cursor.getString(1));

				objLineItemCategoryItems.setItemDesc(cursor.getString(2));
				objLineItemCategoryItems.setItemUnit(cursor.getString(3));
				if (!catcodewithitemcode.contains(catcodewithitemname)) {
					categorysItems.add(objLineItemCategoryItems);

				}
				catcodewithitemcode.add(catcodewithitemname);
			}

		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return categorysItems;
	}

}
