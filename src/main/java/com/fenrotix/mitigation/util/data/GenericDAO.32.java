package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.ActionItemStatus;
import com.fenrotix.mitigation.beans.ActionItems;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.Trip;
import com.fenrotix.mitigation.beans.WorksheetItems;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {
	/**
	 * Returns null when the level has no active areas or the query fails. Null, '1' and 'true' in
	 * any case all count as active.
	 */
	public static ArrayList<DryArea> getDryAreasWithLevelNm(String catGuId) {
		Cursor cursor = null;
		ArrayList<DryArea> dryAreas = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			String Query = "SELECT DL.LEVEL_NM, DL.GUID_TX,DR.AREA_NM,DR.GUID_TX FROM DRY_LEVEL DL INNER JOIN DRY_AREA DR ON DL.GUID_TX = DR.PARENT_ID_TX WHERE DL.PARENT_ID_TX=? "
					+ "AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') AND (IFNULL(DR.ACTIVE,'1')='1' OR UPPER(DR.ACTIVE)='TRUE') order by dl.level_nm,dr.AREA_NM";
			cursor = db.rawQuery(Query, new String[] { catGuId });
			if (cursor.getCount() > 0) {
				dryAreas = new ArrayList<DryArea>();
				while (cursor.moveToNext()) {
					DryArea da = new DryArea();
					da.set_levelNm(cursor.getString(0));
					da.set_parent_id_tx(cursor.getString(1));
					da.set_area_nm(cursor.getString(2));
					da.set_guid_tx(cursor.getString(3));
					// Reading a room also creates its moisture areas when it has none, so this
					// lookup writes to the database as a side effect.
					if (!roomHasMoistureArea(da.get_guid_tx())) {
						createMoisureAreas(da.get_guid_tx());
					}
					dryAreas.add(da);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return dryAreas;
	}

	/**
	 * Returns null only when the outer query fails before the list is created. Otherwise it
	 * returns a list, possibly empty.
	 */
	public static ArrayList<MoistureReading> getMoistureReadings(String areaGuId) {
		Cursor cursor = null;
		ArrayList<MoistureReading> moistureReadings = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();

			// TYPE comes from the first letter of the floor object name: C gives '1', F gives '2',
			// W gives '3'. Partition wall readings get '4' later, so they sort after all three.
			String quType = "SELECT  "
					+ "CASE WHEN UPPER(FO.NAME) LIKE 'C%' THEN '1'"
					+ " ELSE "
					+ "CASE WHEN  UPPER(FO.NAME) LIKE 'F%' THEN '2'"
					+ " ELSE "
					+ "CASE WHEN  UPPER(FO.NAME) LIKE 'W%' THEN '3'"
					+ " END"
					+ " END"
					+ " END AS 'TYPE',FO.NAME,MPT.CONTENTNAME,MPT.MATERIALUNIT ,MR.READING,MR.EMC,MR.TIMESTAMP,MR.TEMP,MR.VAP_PRESS,FO.NAME || '(' || MPT.POINT_TX  || ')'  AS POINT,MR.UNIQUEID,MPT.HEIGHT_TX,MPT.PARENTTYPE,IFNULL(MR.PARENTID,'') AS MRPARENTID,mr.creation_dt,mr.trip  "
					+ " ,IFNULL(MR.STANDARD_EMC,IFNULL(MR.EMC,0)),IFNULL(MR.METER_ID,'') FROM FLOOROBJECT FO "
					+ "inner JOIN MOISTUREREADING MR ON MPT.UNIQUEID = MR.PARENTID "
					+ "INNER JOIN MOISTUREMAPPINGPOINTS "
					+ " MPT "
					+ "  ON  MPT.PARENTID = FO.UNIQUEID "
					+ "WHERE UPPER(FO.TYPE)='MOISTUREAREA' AND FO.PARENTID=? "
					+ "AND (IFNULL(MR.ACTIVE,'1')='1' OR UPPER(MR.ACTIVE)='TRUE') "
					+ "AND (IFNULL(MPT.ACTIVE,'1')='1' OR UPPER(MPT.ACTIVE)='TRUE') "
					+ "AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') "
					+ "ORDER BY TYPE,CAST(MPT.POINT_TX AS INTEGER),NAME,MR.TIMESTAMP";

			cursor = db.rawQuery(quType, new String[] { areaGuId });
			if (cursor.getCount() > 0) {
				moistureReadings = new ArrayList<MoistureReading>();
				while (cursor.moveToNext()) {

					MoistureReading moistureReading = new MoistureReading();
					moistureReading._foType = Integer.parseInt(cursor
							.getString(0));
					moistureReading._foName = cursor.getString(1);
					moistureReading._contentName = cursor.getString(2);
					moistureReading._mUnit = cursor.getString(3);
					moistureReading._reading = cursor.getDouble(4);
					moistureReading._emc = cursor.getDouble(5);
					moistureReading.setTimeStamp(cursor.getString(6));
					moistureReading.setTemp(cursor.getString(7));
					moistureReading.setVp(cursor.getString(8));
					moistureReading._pointNm = cursor.getString(9);
					moistureReading._uniqueId = cursor.getString(10);
					moistureReading.setHeightTx(cursor.getString(11));
					moistureReading._parentType = cursor.getString(12);
					moistureReading._parentId = cursor.getString(13);
					moistureReading._creation_dt= cursor.getString(14);
					moistureReading._trip= cursor.getInt(15);
					// Column 16 is STANDARD_EMC, falling back to EMC and then to 0. The int copy
					// drops the fraction but the dry standard keeps it: 12.7 gives a std EMC of 12
					// and a dry standard of 12.7.
					moistureReading.setStdEmc((int) cursor.getDouble(16));
					moistureReading.setDryStd(cursor.getDouble(16));
					// A zero dry standard falls back to the reading's EMC.
					if (0 == moistureReading.getDryStd()) {
						moistureReading.setDryStd(moistureReading._emc);
					}
					moistureReading.setMeterId(cursor.getString(17));
					moistureReadings.add(moistureReading);
				}
			}
			// This has its own try so a failure in the wall readings keeps the readings already
			// collected. The list is created here, so the method returns an empty list rather than
			// null when the room has no readings but the query ran.
			try {
				if (moistureReadings == null) moistureReadings = new ArrayList<MoistureReading>();
				addInnerWallRecords(areaGuId, moistureReadings);
			} catch (Exception te) {
				te.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return moistureReadings;
	}

	/**
	 * Appends readings from moisture areas whose parent is a partition wall in the room. All of
	 * them get type 4 and the name "Inside", and they follow the room's own readings.
	 */
	private static void addInnerWallRecords(String areaGuId,
			ArrayList<MoistureReading> moistureReadings) {
		Cursor wallCusror = null;
		try {

			DBHelper dbHelper = DBInitializer.getDbHelper();
			String wallQuery = "SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? AND TYPE='PartitionWall' "
					+ "AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
			wallCusror = dbHelper.getWritableDatabase().rawQuery(wallQuery,
					new String[] { areaGuId });
			while (wallCusror.moveToNext()) {
				// Each wall gets its own cursor, closed in the finally block on every pass, so one
				// failing wall does not stop the others.
				Cursor curForMoistureData = null;
				try {
					curForMoistureData = dbHelper
							.getWritableDatabase()
							.rawQuery(
									"SELECT '4' AS 'TYPE',FO.NAME,MPT.CONTENTNAME,MPT.MATERIALUNIT ,MR.READING,MR.EMC,MR.TIMESTAMP,MR.TEMP,MR.VAP_PRESS,FO.NAME || '(' || MPT.POINT_TX  || ')'  AS POINT,MR.UNIQUEID,MPT.HEIGHT_TX,MPT.PARENTTYPE,IFNULL(MR.PARENTID,'') AS MRPARENTID,mr.creation_dt,mr.trip  "
											+ " ,IFNULL(MR.STANDARD_EMC,IFNULL(MR.EMC,0)),IFNULL(MR.METER_ID,'') FROM FLOOROBJECT FO "
											+ "inner JOIN MOISTUREREADING MR ON MPT.UNIQUEID = MR.PARENTID "
											+ "INNER JOIN MOISTUREMAPPINGPOINTS "
											+ " MPT "
											+ "  ON  MPT.PARENTID = FO.UNIQUEID "
											+ "WHERE UPPER(FO.TYPE)='MOISTUREAREA' AND FO.PARENTID=? "
											+ "AND (IFNULL(MR.ACTIVE,'1')='1' OR UPPER(MR.ACTIVE)='TRUE') "
											+ "AND (IFNULL(MPT.ACTIVE,'1')='1' OR UPPER(MPT.ACTIVE)='TRUE') "
											+ "AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE') "
											+ "ORDER BY TYPE,CAST(MPT.POINT_TX AS INTEGER),NAME,MR.TIMESTAMP",
									new String[] { wallCusror.getString(0) });

					while (curForMoistureData.moveToNext()) {
						MoistureReading moistureReading = new MoistureReading();
						moistureReading._foType = Integer
								.parseInt(curForMoistureData.getString(0));
						moistureReading._foName = "Inside";
						moistureReading._contentName = curForMoistureData
								.getString(2);
						moistureReading._mUnit = curForMoistureData
								.getString(3);
						moistureReading._reading = curForMoistureData
								.getDouble(4);
						moistureReading._emc = curForMoistureData.getDouble(5);
						moistureReading.setTimeStamp(curForMoistureData
								.getString(6));
						moistureReading.setTemp(curForMoistureData.getString(7));
						moistureReading.setVp(curForMoistureData.getString(8));
						moistureReading._pointNm = curForMoistureData
								.getString(9);
						moistureReading._uniqueId = curForMoistureData
								.getString(10);
						moistureReading.setHeightTx(curForMoistureData
								.getString(11));
						moistureReading._parentType = curForMoistureData
								.getString(12);
						moistureReading._parentId = curForMoistureData
								.getString(13);
						moistureReading._creation_dt = curForMoistureData.getString(14);
						moistureReading._trip = curForMoistureData.getInt(15);
						moistureReading.setStdEmc((int) curForMoistureData.getDouble(16));
						moistureReading.setDryStd(curForMoistureData.getDouble(16));
						// A zero dry standard falls back to the reading's EMC
						if (0 == moistureReading.getDryStd()) {
							moistureReading.setDryStd(moistureReading._emc);
						}
						moistureReading.setMeterId(curForMoistureData.getString(17));
						moistureReadings.add(moistureReading);
					}

				} catch (Throwable thw3) {
					thw3.printStackTrace();
				} finally {
					closeCursor(curForMoistureData);
				}
			}
		} catch (Throwable th) {
		} finally {
			closeCursor(wallCusror);
		}
	}

	public static int getLastPointTxValueBasedOnArea(String roomId) {
		Cursor cursor = null;

		int numberOfRecords = 0;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			// The UNION covers mapping points in the room's own moisture areas and in those of its
			// active partition walls. Both placeholders take the room id.
			String sql = "SELECT MAX(T.PT) FROM (select mpt.point_tx as pt from moisturemappingpoints mpt inner join floorobject fo on mpt.parentid= fo.uniqueid "
					+ "inner join dry_area  dr on dr.guid_tx = fo.parentid where dr.guid_tx =? and (ifnull(dr.active,'1')='1' or upper(dr.active)='TRUE') "
					+ "and (ifnull(fo.active,'1')='1' or upper(fo.active)='TRUE') and (ifnull(mpt.active,'1')='1' or upper(mpt.active)='TRUE') "
					+ "union "
					+ "select mpt.point_tx as pt from moisturemappingpoints mpt inner join floorobject fo on mpt.parentid= fo.uniqueid and (ifnull(fo.active,'1')='1' or upper(fo.active)='TRUE') "
					+ "and (ifnull(mpt.active,'1')='1' or upper(mpt.active)='TRUE') "
					+ "and fo.parentid in (select uniqueid from floorobject where type='PartitionWall' and parentid=? and "
					+ "(ifnull(active,'1')='1' or upper(active)='TRUE')) ) T";
			cursor = db.rawQuery(sql, new String[] { roomId, roomId });
			while (cursor.moveToNext()) {
				numberOfRecords = cursor.getInt(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		// The result is the next free point number. Points up to 7 give 8. With no points MAX is
		// NULL, getInt reads 0, and the result is 1.
		return numberOfRecords + 1;
	}

	/**
	 * Returns an empty string when no active item matches or the query fails. Only the first match
	 * is used.
	 */
	public static String getUnitForPrItem(String catCd, String itemCd) {
		Cursor cursor = null;
		String unit = "";
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			String sql = "SELECT ITEM_UNIT FROM PRICING_ITEMS WHERE CAT_CD=? AND  ITEM_CD=? AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
			cursor = db.rawQuery(sql, new String[] { catCd, itemCd });
			if (cursor.moveToNext()) {
				unit = cursor.getString(0);
			}
		} catch (Throwable t) {

		} finally {
			closeCursor(cursor);
		}

		return unit;
	}

	/**
	 * Returns null when no download has been recorded for the type.
	 */
	public static String getLastDownloadDate(String type) {
		Cursor cursor = null;
		String dt = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			String sql = "SELECT DOWNLOAD_DATE FROM DOWNLOADDATETRACK WHERE TYPE=?";
			cursor = db.rawQuery(sql, new String[] { type });
			if (cursor.moveToNext()) {
				dt = cursor.getString(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return dt;
	}

	public static ArrayList<ActionItems> getActionItemForExport(
			String projectId, String actionItemId) {
		ArrayList<ActionItems> aiList = new ArrayList<ActionItems>();
		Cursor aiCursor = null;
		try {
			SQLiteDatabase dBase = DBInitializer.getDbHelper().getWritableDatabase();
			String[] args = { projectId, actionItemId };

			String queryString = "SELECT GUID_TX,ACT_NM,ACT_DESC,PROJECT_ID,CREATED_BY,CREATION_USER_ID,CREATION_DT,ASSIGN_ID,ASSIGN_NM,"
					+ "IS_DEVICE,IS_PRIVATE,ACTIVE,PROJECT_TYPE,PRI_ACCT_CD,DUE_DT FROM ACTION_ITEM WHERE (PROJECT_ID=? OR LENGTH(PROJECT_ID)=0) AND GUID_TX=?";
			aiCursor = dBase.rawQuery(queryString, args);
			while (aiCursor.moveToNext()) {
				ActionItems actionItem = new ActionItems();
				actionItem.setGuid(aiCursor.getString(0));
				actionItem.setActName(aiCursor.getString(1));
				actionItem.setActDesc(aiCursor.getString(2));
				actionItem.setParentId(aiCursor.getString(3));
				actionItem.setCreatedBy(aiCursor.getString(4));
				actionItem.setCreationUid(aiCursor.getString(5));
				actionItem.setCreatedOn(aiCursor.getString(6));
				actionItem.setAssignId(aiCursor.getString(7));
				actionItem.setAssignName(aiCursor.getString(8));
				actionItem.setIsDevice(aiCursor.getString(9));
				actionItem.setIsPrivate(aiCursor.getString(10));
				actionItem.setActive(aiCursor.getString(11));
				actionItem.setProjectType(StringUtil.toString(aiCursor
						.getString(12)));
				actionItem.setPriAcctCd(StringUtil.toString(aiCursor
						.getString(13)));
				actionItem.setDueDate(StringUtil
						.toString(aiCursor.getString(14)));
				aiList.add(actionItem);
			}
		} catch (Throwable ai_thaw) {
		} finally {
			closeCursor(aiCursor);
		}
		return aiList;
	}

	public static ArrayList<ActionItemStatus> getActionItemStatusForExport(
			String projectId, String actionItemId) {
		ArrayList<ActionItemStatus> aisList = new ArrayList<ActionItemStatus>();
		Cursor aisCursor = null;
		try {
			SQLiteDatabase dBase = DBInitializer.getDbHelper().getWritableDatabase();
			String[] args = { projectId, actionItemId };
			// As for action items, an empty PROJECT_ID matches any project and a NULL one does
			// not.
			String queryString = "SELECT GUID_TX,STATUS_CD,PROJECT_ID,PARENT_ID,CREATION_USER_ID,CREATION_DT,ACTIVE,PROJECT_TYPE FROM ACTION_ITEM_STATUS WHERE (PROJECT_ID=? OR LENGTH(PROJECT_ID)=0) AND PARENT_ID=?";
			aisCursor = dBase.rawQuery(queryString, args);
			while (aisCursor.moveToNext()) {
				ActionItemStatus status = new ActionItemStatus();
				status.setGuidTx(aisCursor.getString(0));
				status.setStatusCd(aisCursor.getString(1));
				status.setProjectId(aisCursor.getString(2));
				status.setParentId(aisCursor.getString(3));
				status.setCreationUid(aisCursor.getString(4));
				status.setCreationDt(aisCursor.getString(5));
				status.setActive(aisCursor.getString(6));
				status.setProjectType(StringUtil.toString(aisCursor
						.getString(7)));
				aisList.add(status);
			}

		} catch (Throwable ais_thw) {
		} finally {
			closeCursor(aisCursor);
		}

		return aisList;
	}

	/**
	 * Returns null when no active category items exist.
	 */
	public static ArrayList<WorksheetItems> getGlobalSearchItems(String term) {
		Cursor cursorForItems = null;
		ArrayList<WorksheetItems> globalItems = null;
		try {
			DBHelper db = DBInitializer.getDbHelper();
			// The two bound arguments make an item active when ACTIVE is 'true' in any case, '1'
			// or NULL.
			String query = "SELECT X.* "
					+ "FROM (SELECT DISTINCT CI.CAT_CD,CI.ITEM_CD,CI.VENDOR_CODE,CI.ITEM_DESC,CI.ACTIVE,CI.ITEM_UNIT,'CATEGORY' AS ITEMREF  "
					+ "FROM TEMPCATEGORYITEM CI "
					+ " WHERE (UPPER(CI.ACTIVE)=? OR IFNULL(CI.ACTIVE,'1')=?))X ";

			cursorForItems = db.getWritableDatabase().rawQuery(query,
					new String[] { "TRUE", "1" });
			if (cursorForItems.getCount() > 0) {
				globalItems = new ArrayList<WorksheetItems>();
				while (cursorForItems.moveToNext()) {
					WorksheetItems item = new WorksheetItems();
					item.set_catCd(cursorForItems.getString(0));
					item.set_itemCd(cursorForItems.getString(1));
					item.set_vendorCd(cursorForItems.getString(2));
					item.set_itemDesc(cursorForItems.getString(3));
					item.set_active(cursorForItems.getString(4));
					item.set_itemUnit(StringUtil.toString(cursorForItems
							.getString(5)));
					item.set_itemRef(cursorForItems.getString(6));
					// The search string joins category code, item code and description, then has
					// its spaces handled by removeMidSpaces and is upper-cased.
					item.set_searchString(item.get_catCd() + item.get_itemCd()
							+ item.get_itemDesc());
					if (StringUtil.containsSpace(item.get_searchString())) {
						item.set_searchString(StringUtil
								.removeMidSpaces(item.get_searchString()));
					}
					item.set_searchString(item.get_searchString().toUpperCase());
					// The term must be a case-sensitive prefix of the raw item code, category code
					// or description.
					if (item.get_itemCd().startsWith(term)
							|| item.get_catCd().startsWith(term)
							|| item.get_itemDesc().startsWith(term)) {
						globalItems.add(item);
					}
				}
			}
		} catch (Throwable th) {
		} finally {
			closeCursor(cursorForItems);
		}
		return globalItems;
	}

	/**
	 * Returns null when the loss has no active trips.
	 */
	public static ArrayList<Trip> getTotalTrip() {
		Cursor cursor = null;
		ArrayList<Trip> trips = null;
		// The loss id is read from stored key values before the query, and every Trip is built
		// with it.
		String lossIdNo = Utils.getKeyValue("LOSSID");
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			String Query = "SELECT * FROM TRIPTABLE WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) ORDER BY TRIP";
			cursor = db.rawQuery(Query, new String[] { lossIdNo });
			if (cursor.getCount() > 0) {
				trips = new ArrayList<Trip>();
				int mulFlag = 0;
				int lastTripId = 0;
				while (cursor.moveToNext()) {
					// Column 3 holds the trip number. Rows are ordered by trip, so repeated trip
					// numbers are adjacent, and only the first row of each trip is kept. Trips 1,
					// 1, 2 give two entries, each with the date from its first row.
					if (mulFlag == 0) {
						lastTripId = cursor.getInt(3);
					}
					if (mulFlag > 0) {
						if (lastTripId == cursor.getInt(3)) {
							continue;
						}
					}
					lastTripId = cursor.getInt(3);
					Trip trip = new Trip(lossIdNo);
					trip.setTrip(cursor.getInt(3));
					trip.setMinDate(cursor.getString(1));
					trips.add(trip);
					mulFlag++;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return trips;
	}
	/**
	 * Returns "0" when the action item is missing or its NOTE_REQUIRED is null or empty.
	 */
	public static String getNoteRequired(String actionItemId) {
		Cursor cursor = null;
		String noteRequired = "0";
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			String sql = "SELECT NOTE_REQUIRED FROM ACTION_ITEM WHERE GUID_TX=?";
			cursor = db.rawQuery(sql, new String[] { actionItemId });
			if (cursor.moveToNext()) {
				String value = cursor.getString(0);
				if (!StringUtil.isEmpty(value)) {
					noteRequired = value;
				}
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return noteRequired;
	}
	public static ArrayList<ActionItems> getActionItems(Activity activity, boolean isDevicesOnly,
			String areaCd, boolean isClosedIncluded) {
		ArrayList<ActionItems> actionItems = new ArrayList<ActionItems>();
		Cursor cursor = null;
		try {
			// The retrieve query from Utils takes exactly two arguments: the supervisor id, then
			// the area code.
			String[] valueType = { SupervisorInfo.supervisor_id, areaCd };
			String retrieveQuery = Utils.getActionStatusRetrieveQrySql(activity);
			SQLiteDatabase dbConnection = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = dbConnection.rawQuery(retrieveQuery, valueType);

			while (cursor.moveToNext()) {
				ActionItems items = new ActionItems();
				// Columns 3, 8, 9 and 10 of the retrieve query are not read. Column 0 must be the
				// action item guid, because the note flag is looked up by it.
				items.setParentId(cursor.getString(0));
				items.setGuid(cursor.getString(1));
				items.setStatus(cursor.getString(2));
				items.setCreatedOn(cursor.getString(4));
				items.setActName(cursor.getString(5));
				items.setCreatedBy(cursor.getString(6));
				String devFlag = cursor.getString(7);
				items.setIsDevice(devFlag);
				items.setDueDate(StringUtil.toString(cursor.getString(11)));
				// This runs one extra query per row.
				items.setNoteRequired(GenericDAO.getNoteRequired(items.getParentId()));
				// With isDevicesOnly set, an item is kept only when its device flag is "1" or
				// "true" in any case. Status "I" counts as closed and is dropped unless
				// isClosedIncluded is set.
				if (isDevicesOnly) {
					if ("1".equalsIgnoreCase(devFlag)) {
						if (!isClosedIncluded) {
							if (!"I".equalsIgnoreCase(items.getStatus())) {
								actionItems.add(items);
							}
						} else {
							actionItems.add(items);
						}
					} else if ("TRUE".equalsIgnoreCase(devFlag)) {
						if (!isClosedIncluded) {
							if (!"I".equalsIgnoreCase(items.getStatus())) {
								actionItems.add(items);
							}
						} else {
							actionItems.add(items);
						}
					}
				} else {
					if (!isClosedIncluded) {
						if (!"I".equalsIgnoreCase(items.getStatus())) {
							actionItems.add(items);
						}
					} else {
						actionItems.add(items);
					}
				}
			}
		} catch (Throwable th) {
		} finally {
			closeCursor(cursor);
		}
		return actionItems;
	}
}
