package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.EquipmentMaster;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static lookups against the local database obtained from DBInitializer. Most methods swallow
 * exceptions and return a default value (null, "" or an empty list) instead of failing.
 */
public class GenericDAO extends BaseDAO{
	
	/**
	 * Gets de-humidifier information matching lgr_name or alt_name.
	 * Tries the given franchise and account (defaulting to the supervisor's), then the loss's franchise and account,
	 * then SYSTEM with the loss's account, and finally the loss's account alone.
	 * @param lgr_nm
	 * @param alt_name
	 * @param friId
	 * @param priAcctCde
	 * @return LgrHumidity, or null if none found
	 */
	public static LgrHumidity getDehusAndDesiccantsForAsset(String lgr_nm, String alt_name,String friId,String priAcctCde) {
		LgrHumidity lgrHumidity = null;
		Cursor rs = null;
		if (StringUtil.isEmpty(friId)) {
			friId = SupervisorInfo.supervisor_franchise;
		}

		if (StringUtil.isEmpty(priAcctCde)) {
			priAcctCde = SupervisorInfo.supervisor_pri_acct_cd;
		}
		if (StringUtil.isEmpty(alt_name)) {
			alt_name = lgr_nm;
		}

		// Names are trimmed here because the SQL trims only the stored column. This runs before
		// the try block, so lgr_nm must be non-null or the exception reaches the caller instead of
		// yielding null.
		final String[] selectionArgs = new String[] { lgr_nm.trim(),alt_name.trim(), friId,priAcctCde };
		try {
			final DBHelper helper = DBInitializer.getDbHelper();
			// A row counts as active when active is NULL, '1' or 'true' in any case. Only the
			// first matching row is used, and with no ORDER BY which row comes first is not fixed.
			rs = helper.getWritableDatabase().rawQuery("SELECT * FROM   lgr_humidity WHERE  (Trim(Upper(lgr_nm)) = Upper(?) or Trim(Upper(lgr_nm)) = Upper(?)) AND franid = ? AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ", selectionArgs);
			if (rs.moveToNext()) {
				lgrHumidity = new LgrHumidity();
				lgrHumidity.set_lgr_hum_id_nb(rs.getString(0));
				lgrHumidity.set_lgr_nm(rs.getString(1));
				lgrHumidity.set_ahm_nb(rs.getString(2));
				lgrHumidity.set_franId(rs.getString(3));
				lgrHumidity.set_priAcctCd(rs.getString(4));
				lgrHumidity.set_active(rs.getString(5));
				lgrHumidity.set_temp1(rs.getString(6));
				lgrHumidity.set_temp2(rs.getString(7));
				lgrHumidity.set_lgr_guIdTx(rs.getString(8));
			}
			else {
				// Each tier closes the previous cursor before rs is reassigned; the finally block
				// only closes the last one opened.
				closeCursor(rs);
				String fInvFriId;
				String fInvPricd;
				// Later tiers use the franchise and account of the current loss (key LOSSID). Any
				// exception in these lookups is printed and the method returns null.
				Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		
				fInvFriId = loss.get_franid();
				fInvPricd = loss.get_pri_acct_cd();

				final String[] selectionArgs1 = new String[] { lgr_nm.trim(),alt_name.trim(), fInvFriId,fInvPricd };
				rs = helper.getWritableDatabase().rawQuery("SELECT * FROM   lgr_humidity WHERE  (Trim(Upper(lgr_nm)) = Upper(?) or Trim(Upper(lgr_nm)) = Upper(?)) AND franid = ? AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ", selectionArgs1);
				if (rs.moveToNext()) {
					lgrHumidity = new LgrHumidity();
					lgrHumidity.set_lgr_hum_id_nb(rs.getString(0));
					lgrHumidity.set_lgr_nm(rs.getString(1));
					lgrHumidity.set_ahm_nb(rs.getString(2));
					lgrHumidity.set_franId(rs.getString(3));
					lgrHumidity.set_priAcctCd(rs.getString(4));
					lgrHumidity.set_active(rs.getString(5));
					lgrHumidity.set_temp1(rs.getString(6));
					lgrHumidity.set_temp2(rs.getString(7));
					lgrHumidity.set_lgr_guIdTx(rs.getString(8));
				}
				else {
					closeCursor(rs);
					loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
					// Third tier: rows owned by the shared SYSTEM franchise under the loss's
					// primary account.
					fInvFriId = "SYSTEM";
					fInvPricd = loss.get_pri_acct_cd();
					final String[] selectionArgs2 = new String[] { lgr_nm.trim(),alt_name.trim(), fInvFriId,fInvPricd };
					rs = helper.getWritableDatabase().rawQuery("SELECT * FROM   lgr_humidity WHERE  (Trim(Upper(lgr_nm)) = Upper(?) or Trim(Upper(lgr_nm)) = Upper(?)) AND franid = ? AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ", selectionArgs2);
					if (rs.moveToNext()) {
						lgrHumidity = new LgrHumidity();
						lgrHumidity.set_lgr_hum_id_nb(rs.getString(0));
						lgrHumidity.set_lgr_nm(rs.getString(1));
						lgrHumidity.set_ahm_nb(rs.getString(2));
						lgrHumidity.set_franId(rs.getString(3));
						lgrHumidity.set_priAcctCd(rs.getString(4));
						lgrHumidity.set_active(rs.getString(5));
						lgrHumidity.set_temp1(rs.getString(6));
						lgrHumidity.set_temp2(rs.getString(7));
						lgrHumidity.set_lgr_guIdTx(rs.getString(8));
					}
					else {
						closeCursor(rs);
						fInvPricd = loss.get_pri_acct_cd();
						final String[] selectionArgs3 = new String[] {lgr_nm.trim(),alt_name.trim(), fInvPricd };
						// Last tier drops the franchise filter, so a row from any franchise with
						// the loss's account can match.
						rs = helper.getWritableDatabase().rawQuery("SELECT * FROM   lgr_humidity where (Trim(Upper(lgr_nm)) = Upper(?) or Trim(Upper(lgr_nm)) = Upper(?)) AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ", selectionArgs3);
						if (rs.moveToNext()) {
							lgrHumidity = new LgrHumidity();
							lgrHumidity.set_lgr_hum_id_nb(rs.getString(0));
							lgrHumidity.set_lgr_nm(rs.getString(1));
							lgrHumidity.set_ahm_nb(rs.getString(2));
							lgrHumidity.set_franId(rs.getString(3));
							lgrHumidity.set_priAcctCd(rs.getString(4));
							lgrHumidity.set_active(rs.getString(5));
							lgrHumidity.set_temp1(rs.getString(6));
							lgrHumidity.set_temp2(rs.getString(7));
							lgrHumidity.set_lgr_guIdTx(rs.getString(8));
						}
					}
				}
			}
			
			
		}
		catch (Throwable e1) {
			e1.printStackTrace();
		}
		finally {
			closeCursor(rs);
		}
		return lgrHumidity;
	}
		
	/**
	 * Same four-tier lookup as getDehusAndDesiccantsForAsset, run against mt_equipments by
	 * equip_nm: given or supervisor franchise and account, then the loss's franchise and account,
	 * then SYSTEM, then the account alone. Returns null if no tier matches or on error.
	 */
	public static MtEquipments getAirScubberForAsset(String lgr_nm, String alt_name,String friId,String priAcctCde) {
		MtEquipments mtEquipment = null;
		Cursor rs = null;
		if (StringUtil.isEmpty(friId)) {
			friId = SupervisorInfo.supervisor_franchise;
		}

		if (StringUtil.isEmpty(priAcctCde)) {
			priAcctCde = SupervisorInfo.supervisor_pri_acct_cd;
		}
		if (StringUtil.isEmpty(alt_name)) {
			alt_name = lgr_nm;
		}
		final String[] selectionArgs = new String[] { lgr_nm.trim(),alt_name.trim(), friId,priAcctCde };
		try {
			final DBHelper helper = DBInitializer.getDbHelper();
			rs = helper.getWritableDatabase().rawQuery("SELECT * FROM   mt_equipments WHERE  (Trim(Upper(equip_nm)) = Upper(?) or Trim(Upper(equip_nm)) = Upper(?)) AND franid = ? AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ", selectionArgs);
			if (rs.moveToNext()) {
				mtEquipment = new MtEquipments();
				mtEquipment.set_equipId(rs.getString(0));
				mtEquipment.set_equipNm(rs.getString(1));
				mtEquipment.set_equipType(rs.getString(2));
				mtEquipment.set_equipNb(rs.getString(3));
				mtEquipment.set_guidTx(rs.getString(4));
				mtEquipment.set_franId(rs.getString(5));
				mtEquipment.set_priAcctCd(rs.getString(6));
				mtEquipment.set_active(rs.getString(7));
				mtEquipment.set_temp1(rs.getString(8));
				mtEquipment.set_temp2(rs.getString(9));
				mtEquipment.set_crUserId(rs.getString(10));
				mtEquipment.set_crDate(rs.getString(11));
				mtEquipment.set_upUserId(rs.getString(12));
				mtEquipment.set_upDate(rs.getString(13));
			}
			else {
				closeCursor(rs);
				String fInvFriId;
				String fInvPricd;
				Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
				fInvFriId = loss.get_franid();
				fInvPricd = loss.get_pri_acct_cd();

				final String[] selectionArgs1 = new String[] {lgr_nm.trim(),alt_name.trim(), fInvFriId,fInvPricd };
				rs = helper.getWritableDatabase().rawQuery("SELECT * FROM   mt_equipments WHERE  (Trim(Upper(equip_nm)) = Upper(?) or Trim(Upper(equip_nm)) = Upper(?)) AND franid = ? AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ", selectionArgs1);
				if (rs.moveToNext()) {
					mtEquipment = new MtEquipments();
					mtEquipment.set_equipId(rs.getString(0));
					mtEquipment.set_equipNm(rs.getString(1));
					mtEquipment.set_equipType(rs.getString(2));
					mtEquipment.set_equipNb(rs.getString(3));
					mtEquipment.set_guidTx(rs.getString(4));
					mtEquipment.set_franId(rs.getString(5));
					mtEquipment.set_priAcctCd(rs.getString(6));
					mtEquipment.set_active(rs.getString(7));
					mtEquipment.set_temp1(rs.getString(8));
					mtEquipment.set_temp2(rs.getString(9));
					mtEquipment.set_crUserId(rs.getString(10));
					mtEquipment.set_crDate(rs.getString(11));
					mtEquipment.set_upUserId(rs.getString(12));
					mtEquipment.set_upDate(rs.getString(13));
				}
				else {
					closeCursor(rs);
					loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
					fInvFriId = "SYSTEM";
					fInvPricd = loss.get_pri_acct_cd();
					final String[] selectionArgs2 = new String[] { lgr_nm.trim(),alt_name.trim(), fInvFriId,fInvPricd };
					rs = helper.getWritableDatabase().rawQuery("SELECT * FROM   mt_equipments WHERE  (Trim(Upper(equip_nm)) = Upper(?) or Trim(Upper(equip_nm)) = Upper(?)) AND franid = ? AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ", selectionArgs2);
					if (rs.moveToNext()) {
						mtEquipment = new MtEquipments();
						mtEquipment.set_equipId(rs.getString(0));
						mtEquipment.set_equipNm(rs.getString(1));
						mtEquipment.set_equipType(rs.getString(2));
						mtEquipment.set_equipNb(rs.getString(3));
						mtEquipment.set_guidTx(rs.getString(4));
						mtEquipment.set_franId(rs.getString(5));
						mtEquipment.set_priAcctCd(rs.getString(6));
						mtEquipment.set_active(rs.getString(7));
						mtEquipment.set_temp1(rs.getString(8));
						mtEquipment.set_temp2(rs.getString(9));
						mtEquipment.set_crUserId(rs.getString(10));
						mtEquipment.set_crDate(rs.getString(11));
						mtEquipment.set_upUserId(rs.getString(12));
						mtEquipment.set_upDate(rs.getString(13));
					}
					else {
						closeCursor(rs);
						fInvPricd = loss.get_pri_acct_cd();
						final String[] selectionArgs3 = new String[] {lgr_nm.trim(),alt_name.trim(), fInvPricd };
						rs = helper.getWritableDatabase().rawQuery("SELECT * FROM   mt_equipments WHERE  (Trim(Upper(equip_nm)) = Upper(?) or Trim(Upper(equip_nm)) = Upper(?)) AND pri_acct_cd = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' ) ", selectionArgs3);
						if (rs.moveToNext()) {
							mtEquipment = new MtEquipments();
							mtEquipment.set_equipId(rs.getString(0));
							mtEquipment.set_equipNm(rs.getString(1));
							mtEquipment.set_equipType(rs.getString(2));
							mtEquipment.set_equipNb(rs.getString(3));
							mtEquipment.set_guidTx(rs.getString(4));
							mtEquipment.set_franId(rs.getString(5));
							mtEquipment.set_priAcctCd(rs.getString(6));
							mtEquipment.set_active(rs.getString(7));
							mtEquipment.set_temp1(rs.getString(8));
							mtEquipment.set_temp2(rs.getString(9));
							mtEquipment.set_crUserId(rs.getString(10));
							mtEquipment.set_crDate(rs.getString(11));
							mtEquipment.set_upUserId(rs.getString(12));
							mtEquipment.set_upDate(rs.getString(13));
						}
					}
				}
			}
		}
		catch (Throwable e1) {
			e1.printStackTrace();
		}
		finally {
			closeCursor(rs);
		}
		return mtEquipment;
	}
	
	/**
	 * Gets the names of the dry chambers containing the given area, excluding the given parent chamber
	 * @param areaID
	 * @param selPlng parent id to exclude
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getChamberNames(String areaID, String selPlng) {
		ArrayList<String> chamberNameList = new ArrayList<String>();
		try {
			String parentId = null;
			DryChamber dryChamber = null;
			DBHelper helper = DBInitializer.getDbHelper();

			final String[] selectionArgs = new String[] { areaID, selPlng };

			// Rows whose parent_id_tx is NULL never match, since != against NULL is not true in
			// SQL.
			Cursor rs = helper.getWritableDatabase().rawQuery(
					"SELECT PARENT_ID_TX FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX=? and parent_id_tx!=? AND "
							+ "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", selectionArgs);
			if (rs.getCount() > 0) {
				while (rs.moveToNext()) {
					parentId = rs.getString(0);
					dryChamber = getDryChamber(parentId,"1");
					// Parents with no dry chamber found are skipped rather than added as blanks.
					// Any exception is swallowed and the names gathered so far are returned.
					if (dryChamber != null) {
						chamberNameList.add(StringUtil.toString(dryChamber.get_chamber_nm()));
					}
				}
			}
		}
		catch (Throwable e) {
		}
		return chamberNameList;
	}
		
	/**
	 * Gets the active flag of a floor object, normalized to "1" or "0"
	 * @param objectId
	 * @return String
	 */
	public static String getFoActiveValue(String objectId) {
		String active = "";
		final String[] selectionArgs = new String[] { objectId };
		Cursor rs = null;
		try {
			final DBHelper helper = DBInitializer.getDbHelper();

			rs = helper.getWritableDatabase().rawQuery("SELECT ACTIVE FROM FLOOROBJECT WHERE UNIQUEID=?", selectionArgs);
			if (rs.moveToNext()) {
				active = rs.getString(0);
			}
		}
		catch (Throwable e) {
		}
		closeCursor(rs);
		// A missing row, NULL or empty value counts as active. Examples: "true" gives "1", "False"
		// gives "0", while "1" or "0" pass through unchanged.
		if (StringUtil.isEmpty(active) || "TRUE".equalsIgnoreCase(active)) {
			active = "1";
		}
		else if ("FALSE".equalsIgnoreCase(active)) {
			active = "0";
		}
		return active;
	}
	
	/**
	 * @param barcodeNb
	 * @return EquipmentMaster
	 */
	public static EquipmentMaster getQsEqp(String barcodeNb) {
		EquipmentMaster equipmentMaster = null;

		DBHelper helper = null;

		Cursor rs = null;
		// The barcode lookup is limited to the current loss's primary account; this call sits
		// outside the try, so its exceptions reach the caller.
		String priCd = getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd();
		final String[] selectionArgs = new String[] { barcodeNb, priCd };

		try {
			helper = DBInitializer.getDbHelper();
			rs = helper.getWritableDatabase()
					.rawQuery(
							"select GUID_TX,BARCODE,EQUIPMENT_NAME,EQUIPMENT_TYPE,PARENT_TYPE,PARENT_TYPE_NAME,QSManufacturerId,QSModelNumber,franid,pri_acct_cd FROM AT_EquipmentMaster WHERE BARCODE=? AND PRI_ACCT_CD=?"
									+ "  AND (IFNULL(ACTIVE,1)=1 )", selectionArgs);
			if (rs.moveToNext()) {
				equipmentMaster = new EquipmentMaster();
				equipmentMaster.setGuIdTx(rs.getString(0));
				equipmentMaster.setBarcode(rs.getString(1));
				equipmentMaster.setEquipName(rs.getString(2));
				equipmentMaster.setEntityCatCode(rs.getString(3));
				equipmentMaster.setEntityParentName(rs.getString(5));
				String category_name = getMitigationSubType(barcodeNb);

				equipmentMaster.setEntityCatName(category_name);
				equipmentMaster.setQrEqp(true);
				equipmentMaster.setManuId(rs.getString(6));
				equipmentMaster.setModelNum(rs.getString(7));

				equipmentMaster._franId = StringUtil.toString(rs.getString(8));
				equipmentMaster._priAcctCode = StringUtil.toString(rs.getString(9));

				// An empty franchise defaults to SYSTEM and an empty account to the supervisor's,
				// so callers always get non-empty values.
				if (StringUtil.isEmpty(equipmentMaster._franId)) {
					equipmentMaster._franId = "SYSTEM";
				}

				if (StringUtil.isEmpty(equipmentMaster._priAcctCode)) {
					equipmentMaster._priAcctCode = SupervisorInfo.supervisor_pri_acct_cd;
				}

				// The mitigation type is looked up by barcode and mapped case-insensitively to a
				// one-letter log code; any unlisted type, including an empty one, gets "U".
				String cat_type = getMitigationType(barcodeNb);

				if ("AIRMOVER".equalsIgnoreCase(cat_type)) {
					equipmentMaster.setLogCode("A"); // LOGCD
				}
				else if ("DEHUMIDIFIER".equalsIgnoreCase(cat_type)) {
					equipmentMaster.setLogCode("D"); // LOGCD
				}
				else if ("DESICCANT".equalsIgnoreCase(cat_type)) {
					equipmentMaster.setLogCode("C"); // LOGCD
				}
				else if ("AIRSCRUBBER".equalsIgnoreCase(cat_type)) {
					equipmentMaster.setLogCode("S"); // LOGCD
				}
				else if ("RESCUEMAT".equalsIgnoreCase(cat_type)) {
					equipmentMaster.setLogCode("R");
				}
				else if ("OTHER".equalsIgnoreCase(cat_type)) {
					equipmentMaster.setLogCode("O");
				}
				else {
					equipmentMaster.setLogCode("U");
				}
			}

		}
		catch (Throwable e1) {
		}
		closeCursor(rs);
		return equipmentMaster;
	}
	
	/**
	 * @param barcodeNb
	 * @return String
	 */
	public static String getEqpName(String barcodeNb) {
		String eqpName = "";

		DBHelper helper = null;

		Cursor rs = null;
		String priCd = getLoss(Utils.getKeyValue("LOSSID"), "1").get_pri_acct_cd();
		final String[] selectionArgs = new String[] { barcodeNb, priCd };

		try {
			helper = DBInitializer.getDbHelper();
			rs = helper.getWritableDatabase()
					.rawQuery(
							"select EQUIPMENT_name FROM AT_EquipmentMaster WHERE BARCODE=? AND PRI_ACCT_CD=?"
									+ "  AND (IFNULL(ACTIVE,1)=1 )", selectionArgs);
			if (rs.moveToNext()) {
				eqpName = rs.getString(0);
			}
			else {
				// Falls back to LGR_NM in EquipmentMaster with the same barcode and account;
				// returns "" if neither table has an active row or on error.
				closeCursor(rs);
				helper = DBInitializer.getDbHelper();
				rs = helper.getWritableDatabase().rawQuery(
						"select LGR_NM FROM EquipmentMaster WHERE BARCODE=? AND PRI_ACCT_CD=?"
								+ "  AND (IFNULL(ACTIVE,1)=1  OR UPPER(ACTIVE)='TRUE')", selectionArgs);
				if (rs.moveToNext()) {
					eqpName = rs.getString(0);
				}
			}
		}
		catch (Throwable e1) {
		}
		closeCursor(rs);
		return eqpName;
	}

	/**
	 * Returns the model name for the manufacturer and model number, or "" when none is found or
	 * the query fails.
	 */
	public static String getNameFromQsEqpModel(String manuId, String modelNum) {
		String eqpName = "";
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			final String[] selectionArgs = new String[] { manuId, modelNum };
			Cursor rs = helper.getWritableDatabase().rawQuery(
					"SELECT ModelName FROM QSEquipmentModel WHERE ManufacturerID=? and ModelNumber=?", selectionArgs);
			if (rs.moveToNext()) {
				eqpName = rs.getString(0);
			}
		}
		catch (Throwable e1) {
		}
		return eqpName;
	}
	
	/**
	 * Returns the LOG_CD of the dry log with this GUID, or "" when none is found or the query
	 * fails.
	 */
	public static String getLogCdFromDryLog(String dryLogId) {
		String logCd = "";
		Cursor rs = null;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			final String[] selectionArgs = new String[] { dryLogId };
			rs = helper.getWritableDatabase().rawQuery("SELECT LOG_CD FROM DRY_LOG WHERE GUID_TX=?", selectionArgs);
			if (rs.moveToNext()) {
				logCd = rs.getString(0);
			}
		}
		catch (Throwable e1) {
		}
		closeCursor(rs);
		return logCd;
	}
	

	
	/**
	 * Check any signatures yet to be completed for given work authorization type.
	 * @return true if total signatures= signed signatures; false otherwise
	 */
	public static boolean allSignaturesCompleted(String waTypeId) {
		boolean comepleted = true;
		Cursor rs = null;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			final String[] selectionArgs = new String[] { waTypeId };
			rs = helper
					.getWritableDatabase()
					.rawQuery(
							"SELECT ST.GUID_TX,ST.SIG_NM AS SIGNATURE,wt.guid_tx  FROM WORK_AUTH_TYPE WT  INNER JOIN  WORKTYPE_SIGNTYPE_RELATIONSHIP WST ON WT.GUID_TX = WST.WORK_TYPE_GUID AND  (ifnull(WST.ACTIVE, '1') = '1' OR UPPER(WST.ACTIVE)='TRUE')  INNER JOIN  SIGNTYPE ST ON WST.SIGN_TYPE_GUID = ST.GUID_TX AND  (ifnull(ST.ACTIVE, '1') ='1' OR UPPER(ST.ACTIVE)='TRUE')  WHERE (ifnull(WT.ACTIVE, '1') = '1' OR UPPER(WT.ACTIVE)='TRUE') AND WT.GUID_TX=? ",
							selectionArgs);
			rs.getCount();
			while (rs.moveToNext()) {
				// Each signature name is wrapped in double asterisks before matching, so SIG_NM
				// "Customer" only counts if the template holds "**CUSTOMER**" in any letter case;
				// signatures absent from the template are never checked.
				String sgnType = "**" + rs.getString(1) + "**";
				// The template description is fetched again for every signature row, so each row
				// costs one extra query.
				String templateDesc = getTemplateDescription(waTypeId);
				if (templateDesc.toUpperCase().contains(sgnType.toUpperCase())) {
					String sgnId = rs.getString(0);
					String workAuthId = rs.getString(2);
					// Stops at the first required signature that is unsigned. With no matching
					// rows, or on an exception before any unsigned one is found, the method
					// returns true.
					if (!isSignatureSigned(sgnId, workAuthId)) {
						comepleted = false;
						break;
					}
				}
			}
		}
		catch (Throwable e1) {
		}
		closeCursor(rs);
		return comepleted;
	}
	
	/**
	 * Returns the work authorization template text for the type, or "" when no row exists or the
	 * query fails.
	 */
	private static String getTemplateDescription(String waTypeId) {
		String templateDescription = "";
		Cursor rs = null;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			final String[] selectionArgs = new String[] { waTypeId };
			rs = helper.getWritableDatabase().rawQuery(
					"select WA_TEMPLATE_DESCRIPTION from WORK_AUTH_TYPE where guid_tx=?", selectionArgs);
			if (rs.moveToNext()) {
				templateDescription = rs.getString(0);
			}
		}
		catch (Throwable e1) {
		}
		closeCursor(rs);
		return templateDescription;
	}


}
