package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.PropertyDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.UserConfiguration;
import com.fenrotix.mitigation.beans.WaPredecessor;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

	public static ArrayList<FloorObject> getAreasWithNoFp(String levelId) {
		Cursor c = null;
		ArrayList<FloorObject> lst = new ArrayList<FloorObject>();
		String lossId = Utils.getKeyValue("LOSSID");
		try {
			String[] params = { lossId, levelId };
			DBHelper dbh = DBInitializer.getDbHelper();
			String sql = "SELECT FO.UNIQUEID,FO.NAME FROM FLOOROBJECT FO "
					+ "INNER JOIN DRY_LEVEL DL ON  FO.PARENTID=DL.GUID_TX "
					+ "INNER JOIN DRY_AREA DA ON DA.GUID_TX=FO.UNIQUEID "
					+ "WHERE DL.PARENT_ID_TX=? AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) AND (FO.ACTIVE='1' OR FO.ACTIVE IS NULL) AND (DA.ACTIVE='1' OR DA.ACTIVE IS NULL) and dl.guid_tx=?";
			c = dbh.getWritableDatabase().rawQuery(sql, params);
			while (c.moveToNext()) {
				params = new String[] { c.getString(0) };
				String tempSql = "SELECT FO.UNIQUEID FROM FLOOROBJECT FO WHERE FO.PARENTID=? AND (FO.ACTIVE='1' OR FO.ACTIVE IS NULL) and fo.type='MoistureArea'";
				Cursor tempCursor = dbh.getWritableDatabase().rawQuery(tempSql,
						params);
				// Only the first active MoistureArea child is checked. An area with no such child
				// is never listed.
				if (tempCursor.moveToNext()) {
					String guid = tempCursor.getString(0);
					ArrayList<FloorObjectWalls> wallList = GenericDAO
							.getFloorObjectWalls(guid, "1");
					// An area is listed only when that child has no walls and the area is not
					// mapped. If a query throws, the list built so far is returned.
					if (wallList == null || wallList.size() == 0) {
						FloorObject floor = new FloorObject();
						floor.set_uniqueId(c.getString(0));
						floor.set_name(c.getString(1));
						if (GenericDAO.areaHasLengthAndWidth(floor
								.get_uniqueId())) {
							floor.setHasLength(true);
						} else {
							floor.setHasLength(false);
						}

						if (GenericDAO.isAreaMapped(floor.get_uniqueId()) == false) {
							lst.add(floor);
						}
					}
				}
				closeCursor(tempCursor);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(c);
		}
		return lst;
	}

	public static boolean areaHasLengthAndWidth(String guid) {

		Cursor cursor = null;
		double l = 0, w = 0;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String sql = "SELECT AREA_LENGTH_DC,AREA_WIDTH_DC FROM DRY_AREA WHERE GUID_TX=?";
			String[] params = new String[] { guid };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			if (cursor.moveToNext()) {
				try {
					l = cursor.getDouble(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					w = cursor.getDouble(1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Throwable t) {
		}
		closeCursor(cursor);
		// Both values are truncated before the test, so a length or width below 1 (say 0.5) counts
		// as missing. A missing row or a swallowed error also gives false.
		if ((int) l > 0 && (int) w > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static int getXOffsetForArea(String floorObjGuid, int value) {
		Cursor cursor = null;
		// Starts at 10000 so any wall X1 is smaller. If the area has no active children or walls,
		// it stays 10000 and the result is value - 10000.
		int xoff = 10000;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String sql = "select uniqueid from floorobject where parentid=? and (active='1' or active is null)";
			String[] params = new String[] { floorObjGuid };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			while (cursor.moveToNext()) {
				String uniqueId = cursor.getString(0);
				sql = "SELECT X1 FROM FLOOROBJECTWALLS WHERE PARENTID=? and (active='1' or active is null)";
				params = new String[] { uniqueId };
				Cursor tempCursor = dbHelper.getWritableDatabase().rawQuery(
						sql, params);
				while (tempCursor.moveToNext()) {
					// The int cast binds before the multiply, so X1 is truncated first and then
					// scaled by 12: "2.9" gives 2 * 12 = 24, not 34.
					int temp = (int) Float.parseFloat(tempCursor.getString(0)) * 12;
					if (temp < xoff)
						xoff = temp;
				}
				closeCursor(tempCursor);
			}

		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		// This is only a not-equal test. The result is value minus the smallest scaled X1: with
		// value 120 and a smallest X1 of 2.5, 120 - 24 = 96. When the two are equal, 0 is
		// returned, which is the same difference.
		if (xoff < value || xoff > value)
			return value - xoff;
		else
			return 0;
	}

	public static int getYOffsetForArea(String floorObjGuid) {
		Cursor cursor = null;
		int yoff = 10000;
		int value = 120;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String sql = "select uniqueid from floorobject where parentid=? and (active='1' or active is null)";
			String[] params = new String[] { floorObjGuid };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			while (cursor.moveToNext()) {
				String uniqueId = cursor.getString(0);
				sql = "SELECT Y1 FROM FLOOROBJECTWALLS WHERE PARENTID=? and (active='1' or active is null)";
				params = new String[] { uniqueId };
				Cursor tempCursor = dbHelper.getWritableDatabase().rawQuery(
						sql, params);
				while (tempCursor.moveToNext()) {
					// As in the X offset, Y1 is truncated before the multiply: "4.7" gives 4 * 12
					// = 48.
					int temp = (int) Float.parseFloat(tempCursor.getString(0)) * 12;
					if (temp < yoff)
						yoff = temp;
				}
				closeCursor(tempCursor);
			}

		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		// The reference value is fixed at 120 here. A smallest Y1 of 3 gives 120 - 36 = 84. With
		// no walls, the result is 120 - 10000 = -9880.
		if (yoff < value || yoff > value)
			return value - yoff;
		else
			return 0;
	}

	public static WaPredecessor getWaPredecessor(String woauthguid) {
		Cursor cursor = null;
		WaPredecessor pre = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String sql = "SELECT PredecessorWAId,Message,MessageType FROM WAPredecessor WHERE WAId=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
			String[] params = new String[] { woauthguid };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			// Only the first predecessor row is used. Null is returned when none is found or the
			// query fails.
			if (cursor.moveToNext()) {
				pre = new WaPredecessor();
				pre.set_predWaId(cursor.getString(0));
				pre.set_msg(cursor.getString(1));
				pre.set_msgType(cursor.getString(2));
				WoAuthType wa = getWoAuthTemplate(pre.get_predWaId());
				if (wa != null)
					pre.set_predTemplateName(wa._wo_name);

			}

		} catch (Throwable tt) {
		} finally {
			closeCursor(cursor);
		}
		return pre;
	}

	public static String getPricingItemsDesc(String catCd, String itemCd) {

		String itemDesc = "";
		Cursor cursor = null;
		String pricingSql = "SELECT ITEM_DESC FROM pricing_reference_items WHERE TRIM(CAT_CD)=TRIM(?) AND TRIM(ITEM_CD) =TRIM(?) AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		// Both codes are trimmed in Java and again in SQL, so padded stored codes still match. A
		// null argument throws here, outside the try. An empty string is returned when there is no
		// match or the query fails.
		String[] params = new String[] { catCd.trim(), itemCd.trim() };
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			cursor = dbHelper.getWritableDatabase().rawQuery(pricingSql, params);
			if (cursor.moveToNext()) {
				itemDesc = cursor.getString(0);
			}
		} catch (Throwable tt) {
		} finally {
			closeCursor(cursor);
		}
		return itemDesc;
	}

	public static String getManualDataUsingKey(String woAuthId, String keyCode,
			String keyType) {
		Cursor c = null;
		// The job number is the name of the current loss. It is read outside the try, so a failure
		// here reaches the caller.
		String jobNo = getLoss(Utils.getKeyValue("LOSSID"), "1").get_loss_nm();
		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			String sql = "SELECT VALUE,active FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_ID= ? AND UPPER(KEYCODE) =? AND JOBNO=?  and keytype=? and (upper(active)='TRUE' or ifnull(active,'1')='1')";
			// The key code is upper-cased to match UPPER(KEYCODE). An empty string is returned
			// when there is no row or the query fails.
			String[] params = new String[] { woAuthId,
					StringUtil.toString(keyCode).toUpperCase(), jobNo, keyType };
			c = dbh.getWritableDatabase().rawQuery(sql, params);
			if (c.moveToNext()) {
				return c.getString(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return "";
	}

	public static LossPictures getLossPicForImage(String parentId, String guid) {
		Cursor cursor = null;
		LossPictures lp = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String[] args = { guid };
			String[] cols = { "*" };
			String sql = "SELECT * FROM LOSSPIC WHERE GUID_TX=? ORDER BY CREATION_DT,LOWER(GUID_TX)";
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, args);
			// Every matching row is read and each overwrites lp, so the last row in CREATION_DT
			// order is returned. Null is returned if there is none.
			while (cursor.moveToNext()) {
				lp = new LossPictures();
				// Columns are read by position, so these indices depend on the LOSSPIC column
				// order.
				lp.set_parentId(cursor.getString(0));
				lp.set_parentType(cursor.getString(1));
				lp.set_guid(cursor.getString(2));
				lp.set_timeStamp(cursor.getString(3));
				lp.set_picPath(cursor.getString(4));
				lp.set_lossGuid(cursor.getString(5));
				lp.set_active(cursor.getString(8));
				lp.set_lat(StringUtil.toString(cursor.getString(9)));
				// A blank latitude or longitude is stored as "0".
				if (StringUtil.isEmpty(lp.get_lat())) {
					lp.set_lat("0");
				}
				lp.set_lon(StringUtil.toString(cursor.getString(10)));
				if (StringUtil.isEmpty(lp.get_lon())) {
					lp.set_lon("0");
				}
				lp.set_notes(StringUtil.toString(cursor.getString(11)));
				lp.set_isUploaded(StringUtil.toString(cursor.getString(6)));
				try {
					// A failure to read the type column is ignored and the type is left unset.
					lp.setType(cursor.getInt(18));
				} catch (Throwable t) {
				}
				lp.set_creationUserId(StringUtil.toString(cursor.getString(14)));
				lp.set_creationDt(StringUtil.toString(cursor.getString(15)));
				try {
					lp.setCloudUploadStatus(cursor.getInt(cursor
							.getColumnIndex("CLOUD_UPLOAD_STATUS")));
				} catch (Throwable t) {
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return lp;
	}

	public static boolean isCheckBoxSaved(String chkBoxId, String templateId) {
		Cursor cursor = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String sql = "SELECT GUID_TX FROM WATemplateCheckBoxDetail WHERE CHECKBOX_ID=? AND TEMPLATE_ID=? AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE') and PARENT_ID=?";
			String[] params = new String[] { chkBoxId, templateId,
					Utils.getKeyValue("LOSSID") };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			// Any active row for this checkbox, template and current loss counts as saved.
			if (cursor.moveToNext())
				return true;
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	public static DocumentInfo getDocumentInfo(String docGuid) {
		Cursor cursor = null;
		DocumentInfo docInfo = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String sql = "SELECT ID,FILENM FROM DOCUMENTS WHERE ID=?";
			String[] params = new String[] { docGuid };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			if (cursor.moveToNext()) {
				docInfo = new DocumentInfo();
				docInfo.set_id(cursor.getString(0));
				docInfo.set_fileName(cursor.getString(1));
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return docInfo;
	}

	public static boolean isTripExists(int trip) {
		Cursor cursor = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String sql = "SELECT * FROM TripTable WHERE LOSSID=? and trip=? AND (IFNULL(ACTIVE,1)=1)";
			// The trip number is bound as text and compared with the trip column.
			String[] params = new String[] { Utils.getKeyValue("LOSSID"),
					String.valueOf(trip) };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			if (cursor.moveToNext()) {
				return true;
			}

		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	public static ArrayList<LossPictures> getLossPicsNoVideo(String parentId,
			String parentType) {
		Cursor cursor = null;
		ArrayList<LossPictures> lst = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			// An empty list, not null, is returned when nothing matches. Sketchpad rows are
			// excluded in SQL and video files by their path.
			lst = new ArrayList<LossPictures>();
			String sql = "SELECT * FROM LOSSPIC  WHERE PARENT_ID_TX=? AND PARENT_TYPE=? AND(ISSKETCHPAD='0' OR ISSKETCHPAD IS NULL) AND (ACTIVE='1' OR ACTIVE IS NULL) ORDER BY CREATION_DT,LOWER(GUID_TX)";
			String[] args = new String[] { parentId, parentType };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				LossPictures lp = new LossPictures();
				lp.set_parentId(cursor.getString(0));
				lp.set_parentType(cursor.getString(1));
				lp.set_guid(cursor.getString(2));
				lp.set_timeStamp(cursor.getString(3));
				lp.set_picPath(StringUtil.toString(cursor.getString(4)));
				lp.set_notes(cursor.getString(11));
				lp.set_tag(cursor.getString(13));
				if (!Utils
						.isVideoFile(lp.get_picPath())) {
					lst.add(lp);
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return lst;
	}

	public static String isDownloadRequired() {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='DWLDMASTER'";
		String[] params = new String[] { SupervisorInfo.supervisor_id };
		String value = null;
		Cursor cursor = null;
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return StringUtil.toString(value);
	}

	/**
	 * The SQL must have exactly one parameter, bound to the supervisor id, and must select the id,
	 * type and value in that order. Null, not an empty list, is returned when there are no rows.
	 */
	public static ArrayList<UserConfiguration> getConfiguration(String sql) {
		Cursor cursor = null;
		ArrayList<UserConfiguration> lst = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String[] params = new String[] { SupervisorInfo.supervisor_id };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			if (cursor.getCount() > 0) {
				lst = new ArrayList<UserConfiguration>();
				while (cursor.moveToNext()) {
					UserConfiguration uc = new UserConfiguration();
					uc.set_id(cursor.getString(0));
					uc.set_type(cursor.getString(1));
					uc.set_value(cursor.getString(2));
					lst.add(uc);
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return lst;
	}

	public static ArrayList<PropertyDetails> getPropertyDetails() {

		Cursor cursor = null;
		ArrayList<PropertyDetails> lst = null;
		String sql = getQueryData();
		String lossId = Utils.getKeyValue("LOSSID");
		Loss loss = getLoss(lossId, "1");
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			// These five values fill the parameters of getQueryData in order: the loss id, the
			// account code, the account code again, the loss franchise id, and the account code.
			// The loss is read outside the try, so a failure there reaches the caller.
			String[] params = new String[] { lossId,
					SupervisorInfo.supervisor_pri_acct_cd,
					SupervisorInfo.supervisor_pri_acct_cd, loss.get_franid(),
					SupervisorInfo.supervisor_pri_acct_cd };
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			// Null, not an empty list, is returned when no properties match.
			if (cursor.getCount() > 0) {
				lst = new ArrayList<PropertyDetails>();
				while (cursor.moveToNext()) {
					PropertyDetails pd = new PropertyDetails();
					pd.setId(cursor.getString(0));
					pd.setName(cursor.getString(1));
					pd.setValue(cursor.getString(2));
					lst.add(pd);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return lst;
	}

	/** Loss properties (LP) united with the branch or system franchise properties (FP). */
	public static String getQueryData() {
		// In the FP branch, SLNO is 1 for SYSTEM and 0 otherwise, so ORDER BY SLNO LIMIT 1 prefers
		// the loss franchise record and falls back to SYSTEM. UNION drops duplicate id/name/value
		// rows.
		return "SELECT PD.ID ID,PD.NAME NAME,IFNULL(X.PROPERTYVALUE, '') VALUE FROM PROPERTY_MASTER PM INNER JOIN PROPERTY_DETAIL PD ON PM.ID = PD.PARENTID LEFT JOIN ( SELECT PRV.ID,PRV.PROPERTYID,PRV.PROPERTYVALUE FROM PROPERTY_RECORD PR  INNER JOIN PROPERTY_RECORD_VALUES PRV ON PR.ID = PRV.PROPERTYRECORDID WHERE PR.PARENTID = ?  AND CASE WHEN (UPPER(PR.ACTIVE) = 'TRUE' OR PR.ACTIVE IS NULL) THEN '1' ELSE PR.ACTIVE END = IFNULL(PR.ACTIVE,'1') ) X ON PD.ID = X.PROPERTYID WHERE PM.TYPE = 'LP' AND PM.PRI_ACCT_CD = ? AND CASE WHEN (UPPER(PM.ACTIVE) = 'TRUE' OR PM.ACTIVE IS NULL) THEN '1' ELSE PM.ACTIVE END = IFNULL(PM.ACTIVE,'1') AND CASE WHEN (UPPER(PD.ACTIVE)='TRUE'  OR PD.ACTIVE IS NULL ) THEN '1' ELSE PD.ACTIVE END =  IFNULL(PD.ACTIVE,'1') UNION SELECT  PD.ID ID, PD.NAME NAME, IFNULL(PRV.PROPERTYVALUE,'') VALUE FROM PROPERTY_MASTER PM INNER JOIN PROPERTY_DETAIL PD ON PM.ID = PD.PARENTID LEFT JOIN (SELECT PRV.* FROM PROPERTY_RECORD_VALUES PRV INNER JOIN ( Select PROPERTY_RECORD.ID RECORDID From PROPERTY_RECORD Inner Join(SELECT * FROM (SELECT CASE WHEN PAC.FRANID = 'SYSTEM' THEN 1 ELSE 0 END SLNO, PAC.GUID_TX FRANCHISEID, PR.ID RECORDID FROM PRIMARY_ACCOUNT_TEAMS PAC INNER JOIN PROPERTY_RECORD PR ON PAC.GUID_TX = PR.PARENTID WHERE PRI_ACCT_CD = ? AND FRANID IN('SYSTEM',?)  AND CASE WHEN (UPPER(PR.ACTIVE) = 'TRUE' OR PR.ACTIVE IS NULL) THEN '1' ELSE PR.ACTIVE END = IFNULL(PR.ACTIVE,'1') ) X ORDER BY SLNO LIMIT 1 ) X1 On PROPERTY_RECORD.PARENTID = X1.FRANCHISEID ) X ON PRV.PROPERTYRECORDID = X.RECORDID ) PRV ON PD.ID = PRV.PROPERTYID WHERE PM.TYPE = 'FP' AND PM.PRI_ACCT_CD = ? AND CASE WHEN (UPPER(PM.ACTIVE) = 'TRUE' OR PM.ACTIVE IS NULL) THEN '1' ELSE PM.ACTIVE END = IFNULL(PM.ACTIVE,'1') AND CASE WHEN (UPPER(PD.ACTIVE)='TRUE'  OR PD.ACTIVE IS NULL ) THEN '1' ELSE PD.ACTIVE END =  IFNULL(PD.ACTIVE,'1')";
	}

	public static int getAmCountForCustomPricing(String equipGuid,
			String airMoverValue) {
		Cursor c = null;
		int count = 0;
		// The value is upper-cased to match upper(fop.propertyvalue). A null airMoverValue throws
		// here, before the try, so it reaches the caller.
		String[] params = { airMoverValue.toUpperCase(), equipGuid };
		try {
			String sql = "SELECT fo.uniqueid from floorobject fo inner join floorobjectproperties fop on fo.uniqueid=fop.parentid where "
					+ "upper(fop.propertyname)='AIRMOVERTYPE' and  upper(fop.propertyvalue)=? and fo.PARENTID=? AND UPPER(FO.TYPE)='EQUIPMENT' and (iFnull(fo.active,'1')='1' or upper(fo.active='TRUE'))";
			DBHelper dbh = DBInitializer.getDbHelper();
			c = dbh.getWritableDatabase().rawQuery(sql, params);
			// stopped air movers are not counted
			while (c.moveToNext()) {
				String amguid = c.getString(0);
				if (!isDehuStopped(amguid)) {
					count++;
				}
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(c);
		}

		return count;
	}

}
