package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossAdjustement;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.PriceListZipCodes;
import com.fenrotix.mitigation.beans.WorksheetDetails;
import com.fenrotix.mitigation.beans.WorksheetItems;
import com.fenrotix.mitigation.beans.WorksheetMaster;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class GenericDAO extends BaseDAO {
	/**
	 * Returns an empty list when nothing matches. The list is created before the query, so a
	 * failure part way returns the rows read so far.
	 */
	public static ArrayList<PriceListZipCodes> getPriceListZips(String parentId) {
		ArrayList<PriceListZipCodes> pldata = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		String sql = null;
		try {
			sql = "SELECT * FROM PRICELIST_ZIPCODES "
					+ " WHERE PARENT_ID_NB=?";
			pldata = new ArrayList<PriceListZipCodes>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, new String[] { parentId });
			while (cur.moveToNext()) {
				PriceListZipCodes rec = new PriceListZipCodes();
				rec.set_prlZipIdNb(cur.getString(0));
				rec.set_parentIdNb(cur.getString(1));
				rec.set_zip(cur.getString(2));
				pldata.add(rec);
			}
		} catch (Throwable e) {
		}
		closeCursor(cur);
		return pldata;
	}

	/**
	 * Returns null, not an empty list, when no adjustment matches. Adjustments with code SPECIAL,
	 * and those tied to a pricing template, are excluded.
	 */
	public static ArrayList<LossAdjustement> getLossAdjustmentsForNormalPricing() {
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] cFlds = new String[] { "ADJ_ID_NB", "PRI_ACCT_CD", "FRANID",
				"ADJ_NM", "ADJ_VALUE_DC", "ADJ_DESC", "ADJ_TY" };
		String fields = BaseDAO.toCSV(cFlds);
		// This runs outside the try, so if getLoss yields null the NullPointerException reaches
		// the caller.
		String[] args = new String[] { loss.get_franid(), loss.get_pri_acct_cd() };

		String sql = "SELECT " + fields
				+ " FROM LOSS_ADJUSTMENT_LIST "
				+ " WHERE ADJ_CODE<>'SPECIAL' and ifnull(pricing_temp_id,'')=''"
				+ " AND FRANID=? AND PRI_ACCT_CD=?";
		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<LossAdjustement> lossadjdata = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, args);
			if (cur.getCount() > 0) {
				lossadjdata = new ArrayList<LossAdjustement>();
				while (cur.moveToNext()) {
					LossAdjustement rec = new LossAdjustement();
					rec.set_adjIdNb(cur.getString(0));
					rec.set_priAcctCd(cur.getString(1));
					rec.set_franId(cur.getString(2));
					rec.set_adjName(cur.getString(3));
					rec.set_adjValue(cur.getString(4));
					rec.set_adjDesc(cur.getString(5));
					rec.set_adjTy(cur.getString(6));
					lossadjdata.add(rec);
				}
			}
		} catch (Throwable e) {
		}
		closeCursor(cur);
		return lossadjdata;
	}
	
	/**
	 * Only the first matching contact is used. Returns an empty string when none matches or the
	 * query fails. An ISENCRYPTED of "1" means the stored address is decoded before it is
	 * returned.
	 */
	public static String getContactEmail(String contact_parent_id, String type) {
		String sql = "SELECT CONTACT_EMAIL_TX,ISENCRYPTED FROM CONTACT"
				+ " WHERE PARENT_ID_TX=?" + " AND CONTACT_TYPE=?";
		SQLiteDatabase db = null;
		Cursor cur = null;
		String email="";
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase(); 
			cur = db.rawQuery(sql, new String[] { contact_parent_id, type, });
			if (cur.moveToNext()) {
				// stored address may be encoded
				if("1".equalsIgnoreCase(cur.getString(1)))
					email=StringUtil.getDecodedData1(cur.getString(0));
				else
					email=cur.getString(0);
			}
		} catch (Throwable e) {}		
		closeCursor(cur);	
		return email;
	}

	/**
	 * NULL ISSKETCHPAD and NULL ACTIVE are treated as '0' and '1'. Ordering by creation date and
	 * then lower-cased GUID keeps the order stable when dates tie.
	 */
	public static ArrayList<LossPictures> getLossPics(String lossGuid,
			String parentType) {
		String sql = "SELECT * FROM LOSSPIC WHERE "
				+ "PARENT_ID_TX=? AND PARENT_TYPE=? "
				+ "AND(ISSKETCHPAD='0' OR ISSKETCHPAD IS NULL) AND (ACTIVE='1' OR ACTIVE IS NULL) ORDER BY CREATION_DT,LOWER(GUID_TX)";
		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<LossPictures> list = null;
		try {
			list = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, new String[] { lossGuid, parentType });
			while (cur.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cur, pic);
				list.add(pic);
			}

		} catch (Throwable e) {
		}
		closeCursor(cur);
		return list;
	}

	/**
	 * Fills a picture from a LOSSPIC row read with SELECT *, so it relies on the table's column
	 * positions; columns 7 and 12 are never read. A change to the table layout shifts every index
	 * here.
	 */
	private static void setCameraImageProperties(Cursor cur, LossPictures pic) {
		pic.set_parentId(cur.getString(0));
		pic.set_parentType(cur.getString(1));
		pic.set_guid(cur.getString(2));
		pic.set_timeStamp(StringUtil.toString(cur.getString(3))); // timestamp.
		// An empty stored timestamp is replaced with the current time in milliseconds, so the
		// value differs on every read of such a row.
		if (StringUtil.isEmpty(pic.get_timeStamp())) {
			pic.set_timeStamp(StringUtil.toString(Long.valueOf(Calendar.getInstance().getTimeInMillis())));
		}
		pic.set_picPath(cur.getString(4));
		pic.set_lossGuid(cur.getString(5));
		pic.set_isUploaded(cur.getString(6));
		pic.set_active(cur.getString(8));
		pic.set_lat(StringUtil.toString(cur.getString(9)));
		// Missing coordinates become "0" so callers always get a number-like string.
		if (StringUtil.isEmpty(pic.get_lat())) {
			pic.set_lat("0");
		}
		pic.set_lon(StringUtil.toString(cur.getString(10)));
		if (StringUtil.isEmpty(pic.get_lon())) {
			pic.set_lon("0");
		}
		pic.set_notes(StringUtil.toString(cur.getString(11)));
		pic.set_tag(StringUtil.toString(cur.getString(13)));

		pic.set_creationUserId(StringUtil.toString(cur.getString(14)));
		pic.set_creationDt(StringUtil.toString(cur.getString(15)));
		pic.set_updateUserId(StringUtil.toString(cur.getString(16)));
		pic.set_updateDt(StringUtil.toString(cur.getString(17)));

		// replace the stored tag with its display name when one is defined
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String tagDisplayName = "";
		try {
			tagDisplayName = getPictureTagDisplayName(pic.get_lossGuid(),
					pic.get_parentType(), loss.get_franid(),
					loss.get_pri_acct_cd(), pic.get_tag()).getDisplayText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtil.isEmpty(tagDisplayName)) {
			pic.set_tag(tagDisplayName);
		} else {
			pic.set_tag(pic.get_tag());
		}

		// Column 18 is read inside its own try, so a failed read leaves the picture's type
		// unchanged instead of dropping the row.
		try {
			pic.setType(cur.getInt(18));
		} catch (Throwable e) {

		}
		// getColumnIndex gives -1 when the column is absent, getInt then throws, and the status is
		// simply left unset.
		try {
			pic.setCloudUploadStatus(cur.getInt(cur
					.getColumnIndex("CLOUD_UPLOAD_STATUS")));
		} catch (Throwable e) {

		}

	}

	/**
	 * A notUploadedOnly of "true" in any letter case restricts the list to pictures not uploaded
	 * and with a non-empty path. Any other value, including null, returns all active non-sketchpad
	 * pictures. Returns an empty list when nothing matches.
	 */
	public static ArrayList<LossPictures> getLossPicsForPicModule(
			String lossGuid, String parentType, String notUploadedOnly) {
		String sql;
		if("true".equalsIgnoreCase(notUploadedOnly))
			sql= "SELECT * FROM LOSSPIC WHERE PARENT_ID_TX = ? "
					+ "AND PARENT_TYPE = ? AND ISUPLOADED = '0' "
					+ "AND  (ISSKETCHPAD='0' OR ISSKETCHPAD IS NULL or LENGTH(ISSKETCHPAD)=0) "
					+ "AND (PIC_PATH IS NOT NULL AND LENGTH(PIC_PATH)>0 ) " 
					+ "AND (ACTIVE='1' OR ACTIVE IS NULL)  AND IFNULL(TAG, 'LOSS') NOT IN ('ProAssist' ) "
					+ "ORDER BY CREATION_DT,LOWER(GUID_TX)";
		else 
			sql= "SELECT * FROM LOSSPIC WHERE PARENT_ID_TX = ? "
					+ "AND PARENT_TYPE = ? "
					+ "AND (ISSKETCHPAD='0' OR ISSKETCHPAD IS NULL or LENGTH(ISSKETCHPAD)=0) "
					+ "AND (ACTIVE='1' OR ACTIVE IS NULL)  AND IFNULL(TAG, 'LOSS') NOT IN ('ProAssist' ) "
					+ "ORDER BY CREATION_DT,LOWER(GUID_TX)";		
		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<LossPictures> list = null;
		try {
			list = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(
					sql,
					new String[] { lossGuid, parentType });
			while (cur.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cur, pic);
				list.add(pic);
			}
		} catch (Throwable e) {
		}
		closeCursor(cur);
		return list;
	}

	/**
	 * Gets the active pictures of the given moisture map point for the
	 * current loss.<br>
	 * If there are no pictures it returns an empty array list.
	 * 
	 * @param param
	 *            the point id
	 * 
	 * @return ArrayList<LossPictures>
	 */
	public static ArrayList<LossPictures> getMMPointPointPictures(String param) {
		// The loss id comes from the stored LOSSID key, so only pictures of the current loss are
		// returned.
		String[] args = new String[] { Utils.getKeyValue("LOSSID"), param };
		String sql = "SELECT * FROM LOSSPIC WHERE (ACTIVE='1' OR ACTIVE IS NULL) "
				+ "AND LOSS_GUID=? AND PARENT_TYPE='MMPOINT' AND PARENT_ID_TX=? ORDER BY CREATION_DT,LOWER(GUID_TX)";

		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<LossPictures> list = null;
		try {
			list = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, args);

			while (cur.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cur, pic);
				list.add(pic);
			}
		} catch (Throwable e) {
		}
		closeCursor(cur);
		return list;
	}

	/**
	 * Gets the active pictures of the given field record for the current
	 * loss.<br>
	 * If there are no pictures it returns an empty array list.
	 * 
	 * @param param
	 *            the field record id
	 * 
	 * @return ArrayList<LossPictures>
	 */
	public static ArrayList<LossPictures> getSmartFormPictures(String param) {
		String[] args = new String[] { Utils.getKeyValue("LOSSID"), param };
		String sql = "SELECT * FROM LOSSPIC WHERE (ACTIVE='1' OR ACTIVE IS NULL) "
				+ "AND LOSS_GUID=? AND PARENT_TYPE='FIELDRECORD' AND PARENT_ID_TX=? ORDER BY CREATION_DT,LOWER(GUID_TX)";

		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<LossPictures> list = null;
		try {
			list = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, args);

			while (cur.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cur, pic);
				list.add(pic);
			}
		} catch (Throwable e) {
		}
		closeCursor(cur);
		return list;
	}

	/**
	 * Gets the active pictures of the given equipment for the current
	 * loss.<br>
	 * If there are no pictures it returns an empty array list.
	 * 
	 * @param param
	 *            the equipment id
	 * 
	 * @return ArrayList<LossPictures>
	 */
	public static ArrayList<LossPictures> getEquipmentPictures(String param) {
		String[] args = new String[] { Utils.getKeyValue("LOSSID"), param };

		String sql = "SELECT * FROM LOSSPIC WHERE (ACTIVE='1' OR ACTIVE IS NULL) "
				+ "AND LOSS_GUID=? AND PARENT_TYPE='EQP' AND PARENT_ID_TX=? ORDER BY CREATION_DT,LOWER(GUID_TX)";

		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<LossPictures> list = null;
		try {
			list = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, args);

			while (cur.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cur, pic);
				list.add(pic);
			}
		} catch (Throwable e) {
		}
		closeCursor(cur);
		return list;
	}

	/**
	 * The given sql must hold exactly one placeholder, bound to lossId, and must return LOSSPIC
	 * columns in table order. Unlike setCameraImageProperties, this leaves lossGuid, audit fields
	 * and type unset and keeps the stored tag without a display-name lookup.
	 */
	public static ArrayList<LossPictures> getLossPicsInfoForExportAll(
			String sql, String lossId) {
		ArrayList<LossPictures> list = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			list = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, new String[] { lossId });
			while (cur.moveToNext()) {
				LossPictures pic = new LossPictures();
				pic.set_parentId(cur.getString(0));
				pic.set_parentType(cur.getString(1));
				pic.set_guid(cur.getString(2));
				pic.set_timeStamp(StringUtil.toString(cur.getString(3))); // timestamp.
				if (StringUtil.isEmpty(pic.get_timeStamp())) {
					pic.set_timeStamp(StringUtil.toString(Long.valueOf(Calendar
							.getInstance().getTimeInMillis())));
				}
				pic.set_picPath(cur.getString(4));
				pic.set_isUploaded(cur.getString(6));
				pic.set_active(cur.getString(8));
				pic.set_lat(StringUtil.toString(cur.getString(9)));
				if (StringUtil.isEmpty(pic.get_lat())) {
					pic.set_lat("0");
				}
				pic.set_lon(StringUtil.toString(cur.getString(10)));
				if (StringUtil.isEmpty(pic.get_lon())) {
					pic.set_lon("0");
				}
				pic.set_notes(StringUtil.toString(cur.getString(11)));
				pic.set_tag(StringUtil.toString(cur.getString(13)));
				// only pictures whose file is still on the device are exported
				File file = new File(StringUtil.toString(pic.get_picPath()));
				if (file.exists()) {
					list.add(pic);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		closeCursor(cur);
		return list;
	}

	public static ArrayList<LossPictures> getLossPicsForExportAll() {
		String sql = "SELECT * FROM LOSSPIC WHERE (ACTIVE='1' OR ACTIVE IS NULL) AND LOSS_GUID=?";
		return getLossPicsInfoForExportAll(sql, Utils.getKeyValue("LOSSID"));
	}

	public static ArrayList<LossPictures> getLossPicsForPicModule1(
			String notUploadedOnly) {
		String[] args = new String[] { Utils.getKeyValue("LOSSID") };
		String sql;
		if ("true".equalsIgnoreCase(notUploadedOnly))
			sql = "SELECT * FROM LOSSPIC WHERE ISUPLOADED='0' and"
					+ " (ISSKETCHPAD='0' OR ISSKETCHPAD IS NULL)"
					+ " AND (ACTIVE='1' OR ACTIVE IS NULL)" + " and loss_guid=?"
					+ " ORDER BY CREATION_DT,LOWER(GUID_TX)";
		else
			sql = "SELECT * FROM LOSSPIC WHERE"
					+ " (ISSKETCHPAD='0' OR ISSKETCHPAD IS NULL)"
					+ " AND (ACTIVE='1' OR ACTIVE IS NULL)" + " and loss_guid=?"
					+ " ORDER BY CREATION_DT,LOWER(GUID_TX)";
		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<LossPictures> list = null;
		try {
			list = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, args);
			while (cur.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cur, pic);
				// Rows with an empty picture path are dropped here rather than in the query.
				if (!StringUtil.isEmpty(pic.get_picPath())) {
					list.add(pic);
				}
			}
		} catch (Throwable e) {
		}
		closeCursor(cur);
		return list;
	}

	public static ArrayList<LossPictures> getLossPicsForIconUtils(
			String lossGuid, String active) {
		String sql;
		// ACTIVE is matched exactly, so rows with a NULL ACTIVE never appear, even though other
		// queries treat NULL as active.
		sql = "SELECT * FROM LOSSPIC WHERE LOSS_GUID=? AND ACTIVE=? ORDER BY CREATION_DT,LOWER(GUID_TX)";
		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<LossPictures> list = null;
		try {
			list = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, new String[] { lossGuid, active });
			while (cur.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cur, pic);
				list.add(pic);
			}
		} catch (Throwable e) {
		}
		closeCursor(cur);
		return list;
	}

	/**
	 * Returns every picture of the loss, including inactive and sketchpad ones.
	 */
	public static ArrayList<LossPictures> getLossPics(String lossguid) {
		ArrayList<LossPictures> content = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String query = null;
		try {
			query = "SELECT * FROM LOSSPIC WHERE LOSS_GUID=? ORDER BY CREATION_DT,LOWER(GUID_TX)";
			content = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, new String[] { lossguid });
			while (cursor.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cursor, pic);
				content.add(pic);
			}
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return content;
	}

	public static ArrayList<LossPictures> getNotUploadedLossPics(String lossguid) {
		ArrayList<LossPictures> content = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String query = null;
		try {
			// IFNULL makes a NULL ISUPLOADED count as not matching '0', so such rows are excluded.
			query = "SELECT * FROM LOSSPIC WHERE LOSS_GUID=? " +
					"AND IFNULL(ISUPLOADED,'')='0' ORDER BY CREATION_DT,LOWER(GUID_TX)";
			content = new ArrayList<LossPictures>();
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, new String[] { lossguid });
			while (cursor.moveToNext()) {
				LossPictures pic = new LossPictures();
				setCameraImageProperties(cursor, pic);
				content.add(pic);
			}
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return content;
	}

	/**
	 * Returns null when no worksheet matches. Rows whose franchise is SYSTEM are included for
	 * every franchise.
	 */
	public static ArrayList<WorksheetMaster> getWorksheetMaster() {
		String query = null;
		ArrayList<WorksheetMaster> worksheetMasterList = null;
		SQLiteDatabase instance = null;
		Cursor cur = null;
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] args = new String[] { loss.get_franid(),
				loss.get_pri_acct_cd() };
		try {
			query = "SELECT WORKSHEET_MASTER_ID_NB , WORKSHEET_NM , WORKSHEET_NM_ORD_NB FROM WORKSHEET_MASTER "
					+ "WHERE UPPER(FRANID) IN (?,'SYSTEM')  "
					+ " AND PRI_ACCT_CD =? "
					+ "AND (IFNULL(ACTIVE,'1') = '1' OR UPPER(ACTIVE) = 'TRUE') order by UPPER(WORKSHEET_NM) ASC";
			instance = DBInitializer.getDbHelper().getWritableDatabase();
			cur = instance.rawQuery(query, args);
			if (cur.getCount() > 0) {
				worksheetMasterList = new ArrayList<WorksheetMaster>();
				while (cur.moveToNext()) {
					WorksheetMaster master = new WorksheetMaster();
					master.set_workSheetIdNb(cur.getString(0));
					master.set_workSheetName(cur.getString(1));
					master.set_workSheetNmOrdNb(cur.getString(2));
					worksheetMasterList.add(master);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return worksheetMasterList;
	}

	/**
	 * A non-empty ignoreCondition adds the active filter. Null or empty returns inactive details
	 * as well. The list is null only if the query fails before it is created.
	 */
	public static ArrayList<WorksheetDetails> getWorksheetDetail(String wksMasterid, 
			String ignoreCondition) {
		String query = null;
		ArrayList<WorksheetDetails> worksheetDetailList = null;
		SQLiteDatabase instance = null;
		Cursor cur = null;
		try {
			if (StringUtil.isEmpty(ignoreCondition))
				query = "SELECT * FROM WORKSHEET_DETAIL WHERE WORKSHEET_MASTER_ID_NB=? ";
			else
				query = "SELECT * FROM WORKSHEET_DETAIL WHERE WORKSHEET_MASTER_ID_NB=? AND "
						+ "(UPPER(ACTIVE)='TRUE' OR IFNULL(ACTIVE,'1')='1')";
			// The ORDER BY is appended after either WHERE clause, so both variants must end
			// without a trailing ORDER BY of their own.
			query = query.concat(" ORDER BY UPPER(WORKSHEET_DET_NM) ASC");
			instance = DBInitializer.getDbHelper().getWritableDatabase();
			cur = instance.rawQuery(query, new String[] { wksMasterid});
			worksheetDetailList = new ArrayList<WorksheetDetails>();
			while (cur.moveToNext()) {
				WorksheetDetails worksheetDetails = new WorksheetDetails();
				// Positions follow the WORKSHEET_DETAIL column order because the query uses SELECT
				// *.
				worksheetDetails.set_wkSheetDetIdNb(cur.getString(0));
				worksheetDetails.set_wkSheetMasterIdNb(cur.getString(1));
				worksheetDetails.set_wkSheetDetOrdNb(cur.getString(2));
				worksheetDetails.set_wkSheetDetNm(cur.getString(3));
				worksheetDetails.set_creationUserId(cur.getString(4));
				worksheetDetails.set_creationDt(cur.getString(5));
				worksheetDetails.set_updateUserId(cur.getString(6));
				worksheetDetails.set_updateDt(cur.getString(7));
				worksheetDetails.set_active(cur.getString(8));
				worksheetDetailList.add(worksheetDetails);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return worksheetDetailList;
	}

	/**
	 * As in getWorksheetDetail, a non-empty ignoreCondition keeps only active items. Rows come
	 * back in no defined order.
	 */
	public static ArrayList<WorksheetItems> getWorksheetItems(String detailId, String ignoreCondition) {
		String query = null;
		ArrayList<WorksheetItems> worksheetItemList = null;
		SQLiteDatabase instance = null;
		Cursor cur = null;
		try {
			String[] flds = { "WORKSHEET_DET_ID_NB", "CAT_CD", "ITEM_CD",
					"VENDOR_CODE", "ITEM_DESC", "CREATION_USER_ID",
					"CREATION_DT", "UPDATE_USER_ID", "UPDATE_DT", "ACTIVE",
					"ITEM_UNIT" };
			if (StringUtil.isEmpty(ignoreCondition))
				query = "SELECT " + BaseDAO.toCSV(flds) + " FROM WorkSheetItem WHERE WORKSHEET_DET_ID_NB=?";
			else
				query = "SELECT " + BaseDAO.toCSV(flds) + " FROM WorkSheetItem WHERE WORKSHEET_DET_ID_NB=? AND "
						+ "(UPPER(ACTIVE)='TRUE' OR IFNULL(ACTIVE,'1')='1')";
			instance = DBInitializer.getDbHelper().getWritableDatabase();
			cur = instance.rawQuery(query, new String[] { detailId });
			worksheetItemList = new ArrayList<WorksheetItems>();
			while (cur.moveToNext()) {
				WorksheetItems worksheetItems = new WorksheetItems();
				worksheetItems.set_wkSheetDetIdNb(cur.getString(0));
				worksheetItems.set_catCd(cur.getString(1));
				worksheetItems.set_itemCd(cur.getString(2));
				worksheetItems.set_vendorCd(cur.getString(3));
				worksheetItems.set_itemDesc(cur.getString(4));
				worksheetItems.set_creationUserId(cur.getString(5));
				worksheetItems.set_creationDt(cur.getString(6));
				worksheetItems.set_updateUserId(cur.getString(7));
				worksheetItems.set_updateDt(cur.getString(8));
				worksheetItems.set_active(cur.getString(9));
				// A NULL unit is normalised through StringUtil.toString, while the other fields
				// keep the raw cursor value.
				worksheetItems.set_itemUnit(StringUtil.toString(cur
						.getString(10)));
				worksheetItemList.add(worksheetItems);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return worksheetItemList;
	}
}
