/*
 * Soft-deletes either one drying area or a whole level, along with the records beneath it, by
 * running UPDATE statements that set ACTIVE to '0'. Many of the statements also set DIRTY, so no
 * row is physically removed. updateDryAreaRelation walks down from an area id.
 * updateDryLevelRelation stores the level id in CachedInfo._levelGuId, which its parameterless
 * helpers then bind. Failures are caught inside each helper and printed or ignored, so later
 * statements still run. Both entry points finish by calling
 * GenericDAO.updateLossChangedStatus("1").
 */
package com.fenrotix.mitigation;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class CreateLevel {

	/**
	 * Deactivates the area with id areaId and its dependents. Each helper call has its own try
	 * block, so an exception from one step is printed, or ignored for pricing items, and the next
	 * step still runs.
	 */
	public static void updateDryAreaRelation(String areaId) {
		// Touches the timestamp of the loss stored under the key "LOSSID" before any row changes,
		// even if every later update fails.
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
	    DBHelper dbh = DBInitializer.getDbHelper();
		try {
			// None of the subselects filter on ACTIVE, so a child row still matches its parent
			// after the parent has been deactivated.
			deleteMoistureReadingPoints(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			deleteMoistureMapping(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			floorObjectWalls(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			floorObjectProps(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			floorObject(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			deleteSegments(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			deleteDryChamberAreaByAreaId(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			deleteLineItemRecord(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			deleteCustomPrData(dbh, areaId);
		} catch (Exception e) {

		}
		try {
			deleteDryArea(dbh, areaId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after all steps whatever their outcome, so the flag becomes "1" even when no row
		// was updated.
		GenericDAO.updateLossChangedStatus("1");
	}

	/**
	 * Reaches readings two levels down: readings whose parent is a mapping point, whose parent is
	 * one of the area's floor objects.
	 */
	private static void deleteMoistureReadingPoints(DBHelper dbh,
			String areaId) {
		// This matches the floor objects whose parentid is the area id, the area's child
		// objects. The DRY_AREA subselect turns the update into a no-op when no DRY_AREA row has
		// that id, active or not.
		String strMoistureRPDelete = "UPDATE MOISTUREREADING SET ACTIVE='0',DIRTY='1' WHERE PARENTID IN("
				+ "SELECT UNIQUEID FROM MoistureMappingPoints WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT"
				+ " WHERE parentid IN(SELECT GUID_TX FROM DRY_AREA WHERE GUID_TX=?)))";
		try {
			dbh.tryExecuteWithArgs(strMoistureRPDelete, areaId);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deactivates the photos of the area's mapping points and then the mapping points themselves.
	 * The photos get only ACTIVE cleared, with no DIRTY flag.
	 */
	private static void deleteMoistureMapping(DBHelper dbh, String areaId) {
		// delete moisturereadingpoint related pictures
		String deleophoto = "UPDATE LOSSPIC SET ACTIVE='0' WHERE PARENT_ID_TX IN "
				+ "(SELECT UNIQUEID FROM MoistureMappingPoints WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE parentid IN(?)))";
		// This query binds the id straight into IN(?) without going through DRY_AREA, so photos
		// match even if no area row has that id. Any failure here is ignored silently.
		try {
			dbh.tryExecuteWithArgs(deleophoto, areaId);
		} catch (Throwable ex) {

		}

		// delete moisture mapping records
		String strDeleteMMP = "UPDATE MoistureMappingPoints SET ACTIVE='0',DIRTY='1' WHERE PARENTID IN("
				+ "SELECT UNIQUEID FROM FLOOROBJECT WHERE parentid IN(SELECT GUID_TX FROM DRY_AREA WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(strDeleteMMP, areaId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static void floorObjectWalls(DBHelper dbh, String areaId) {
		// ACTIVE 0
		String strFloorObjectWallsDelete = "UPDATE FLOOROBJECTWALLS SET ACTIVE='0',DIRTY='1' "
				+ "WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE parentid IN(SELECT GUID_TX FROM DRY_AREA WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(strFloorObjectWallsDelete, areaId);
			// Second pass for walls whose parent is the area id itself rather than one of its
			// floor objects. Both statements share one try, so if the first throws, this one is
			// skipped.
			strFloorObjectWallsDelete = "UPDATE FLOOROBJECTWALLS SET ACTIVE='0',DIRTY='1' "
					+ "WHERE PARENTID=?";
			dbh.tryExecuteWithArgs(strFloorObjectWallsDelete, areaId);
		} catch (Throwable ex) {

		}
	}

	private static void floorObjectProps(DBHelper dbh, String areaId) {

		String strFloorObjectPropsDelete = "UPDATE FloorObjectProperties SET ACTIVE='0',DIRTY='1' "
				+ "WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE parentid IN(SELECT GUID_TX FROM DRY_AREA WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(strFloorObjectPropsDelete, areaId);
			// As with walls, this second pass matches properties parented directly by the area,
			// and it is skipped if the first statement throws.
			strFloorObjectPropsDelete = "UPDATE FloorObjectProperties SET ACTIVE='0',DIRTY='1' "
					+ "WHERE PARENTID=?";
			dbh.tryExecuteWithArgs(strFloorObjectPropsDelete, areaId);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deactivates photos and then dry-log rows keyed by the area's floor object ids, and after
	 * that the floor objects themselves.
	 */
	private static void floorObject(DBHelper dbh, String areaId) {
		try {
			// delete floorObject pictures
			String strDeleteFloorObjectPhotos = "UPDATE LOSSPIC SET ACTIVE='0' "
					+ "WHERE PARENT_ID_TX IN "
					+ "(SELECT UNIQUEID FROM FLOOROBJECT WHERE parentid IN(SELECT GUID_TX FROM DRY_AREA WHERE GUID_TX=?))";
			dbh.tryExecuteWithArgs(strDeleteFloorObjectPhotos, areaId);
		} catch (Throwable ex) {

		}

		try {
			// Dry-log rows are matched on their own GUID_TX equalling a floor object id, not on a
			// parent column.
			String dashDelete = "UPDATE dry_log SET ACTIVE='0' WHERE GUID_TX IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE parentid IN(SELECT GUID_TX FROM DRY_AREA WHERE GUID_TX=?))";
			dbh.tryExecuteWithArgs(dashDelete, areaId);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		try {
			String strFloorObjectDelete = "UPDATE FLOOROBJECT SET ACTIVE='0',DIRTY='1' WHERE parentid IN(SELECT GUID_TX FROM DRY_AREA WHERE GUID_TX=?)";
			dbh.tryExecuteWithArgs(strFloorObjectDelete, areaId);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		try {
			// Also deactivates any FLOOROBJECT row whose own UNIQUEID equals the area id.
			String strFloorObjectDelete = "UPDATE FLOOROBJECT SET ACTIVE='0',DIRTY='1' WHERE UNIQUEID=?";
			dbh.tryExecuteWithArgs(strFloorObjectDelete, areaId);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void deleteDryChamberAreaByAreaId(DBHelper dbh, String areaId) {
		// Chamber links are affected only if a DRY_AREA row with this id exists, active or not.
		String strDeleteDryChamber = "UPDATE DRY_CHAMBER_AREA SET ACTIVE='0',DIRTY='1' WHERE AREA_ID_TX IN(SELECT GUID_TX FROM DRY_AREA WHERE GUID_TX=?)";
		try {
			dbh.tryExecuteWithArgs(strDeleteDryChamber, areaId);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void deleteLineItemRecord(DBHelper dbh, String areaId) {

		// Line items are matched directly on PARENT_ID_NB equalling the area id, with no DRY_AREA
		// existence check.
		String strLineItemDelete = "UPDATE LINE_ITEM SET ACTIVE='0',DIRTY='1' WHERE PARENT_ID_NB=?";
		try {
			dbh.tryExecuteWithArgs(strLineItemDelete, areaId);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void deleteDryArea(DBHelper dbh, String areaId) {
		// delete area photos
		String dryAreaPicsDelete = "UPDATE LOSSPIC SET ACTIVE='0' WHERE PARENT_ID_TX =?";
		// Area photos are deactivated before the area row. A failure here is ignored silently and
		// the area update still runs.
		try {
			dbh.tryExecuteWithArgs(dryAreaPicsDelete, areaId);
		} catch (Throwable ex) {

		}

		String strDeleteArea = "UPDATE DRY_AREA SET ACTIVE='0',DIRTY='1' WHERE GUID_TX=?";
		try {
			dbh.tryExecuteWithArgs(strDeleteArea, areaId);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void deleteSegments(DBHelper dbh, String areaId) {
		// Segments get only ACTIVE cleared, and DIRTY is left unchanged.
		String sqlSegment = "UPDATE SEGMENTS set active='0' where parentid=?";
		try {
			dbh.tryExecuteWithArgs(sqlSegment, areaId);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private static void deleteCustomPrData(DBHelper dbh, String guid) {
		try {
			// Matches pricing items parented directly by the area. The exception is caught and
			// printed here, so the caller's empty catch is not reached through this statement.
			dbh.tryExecuteWithArgs("UPDATE PRICING_SAVED_ITEMS set active='0' where PARENT_ID_TX=?", guid);
		}catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Deactivates a level, every floor object on it (matched by floorid) and every area under it
	 * (matched by DRY_AREA.PARENT_ID_TX). These calls have no outer try blocks, and each helper
	 * catches Throwable itself.
	 */
	public static void updateDryLevelRelation(String levelId) {
		// the level-scoped helpers below read the level id from CachedInfo
		CachedInfo._levelGuId = levelId;
		DBHelper dbh = DBInitializer.getDbHelper();
		deleteMoistureReadingPoints(dbh);
		deleteMoistureMapping(dbh);
		floorObjectWalls(dbh);
		floorObjectProps(dbh);
		floorObject(dbh);
		deleteDryChamberAreaByAreaId(dbh);
		deleteLineItemRecord(dbh);
		// Areas go before the level row. Both queries reach areas through DRY_LEVEL, which still
		// matches afterwards because ACTIVE is not filtered.
		deleteDryArea(dbh);
		deleteLevels(dbh);
		// deleteStrokes takes levelId directly rather than from CachedInfo, but it is the same
		// value that was stored above.
		deleteStrokes(dbh, levelId);
		deleteCustomPrDataForLevel(dbh, levelId);
		GenericDAO.updateLossChangedStatus("1");
	}

	private static void deleteCustomPrDataForLevel(DBHelper dbh, String levelId) {
		try {
			// First deactivates items under any area of the level. A failure here is ignored and
			// does not stop the second statement, which handles items parented by the level
			// itself.
			dbh.tryExecuteWithArgs("UPDATE PRICING_SAVED_ITEMS SET ACTIVE=0 WHERE PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_tX=?)", levelId);
		} catch (Throwable ex) {
		}
		try {
			dbh.tryExecuteWithArgs("UPDATE PRICING_SAVED_ITEMS set active='0' where PARENT_ID_TX=?", levelId);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Deactivates photos of every area under the level, then the areas themselves, ignoring
	 * failures silently.
	 */
	private static void deleteDryArea(DBHelper dbh) {

		// delete area photos
		String dryAreaPicsDelete = "UPDATE LOSSPIC SET ACTIVE='0' WHERE PARENT_ID_TX IN"
				+ " (SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(dryAreaPicsDelete, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}

		// delete area records
		String strDeleteArea = "UPDATE DRY_AREA SET DIRTY=1,ACTIVE='0' WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?)";
		try {
			dbh.tryExecuteWithArgs(strDeleteArea, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}
	}

	/**
	 * Deactivates the level's own photos first, then the DRY_LEVEL row, which is matched by id
	 * alone. Both failures are ignored.
	 */
	private static void deleteLevels(DBHelper dbh) {

		// delete level pictures
		String deleophoto = "UPDATE LOSSPIC SET ACTIVE='0' WHERE PARENT_ID_TX=?";
		try {
			dbh.tryExecuteWithArgs(deleophoto, CachedInfo._levelGuId);
		} catch (Throwable ex) {
		}

		String strDeleteLevel = "UPDATE DRY_LEVEL SET DIRTY=1,ACTIVE='0' WHERE GUID_TX=?";
		try {
			dbh.tryExecuteWithArgs(strDeleteLevel, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}
	}

	/**
	 * Matches line items of every area under the level, with no direct match on the level id.
	 */
	private static void deleteLineItemRecord(DBHelper dbh) {

		String strLineItemDelete = "UPDATE LINE_ITEM SET DIRTY=1,ACTIVE='0' WHERE PARENT_ID_NB IN(SELECT GUID_TX FROM DRY_AREA "
				+ "WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(strLineItemDelete, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}
	}

	/**
	 * Matches chamber links of every area under the level.
	 */
	private static void deleteDryChamberAreaByAreaId(DBHelper dbh) {

		String strDeleteDryChamber = "UPDATE DRY_CHAMBER_AREA SET ACTIVE='0',dirty='1' "
				+ "WHERE AREA_ID_TX IN(SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(strDeleteDryChamber, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}

	}

	private static void deleteStrokes(DBHelper dbh, String levelGuid) {
		try {
			// Both updates bind the same two values, level id then loss id, so strokes and
			// annotations are limited to this level within the current loss. One try covers both,
			// so if the stroke update throws, annotations stay active.
			String[] args = {levelGuid, Utils.getKeyValue("LOSSID")};
			String strDeleteStrokes = "UPDATE STROKES SET ACTIVE='0' WHERE LEVEL_ID_TX=? AND PROJECT_ID_TX=?";
			dbh.tryExecuteWithArgs(strDeleteStrokes, args);

			String strDelete = "UPDATE Annotations SET ACTIVE='0' WHERE LevelId=? AND ProjectId=?";
			dbh.tryExecuteWithArgs(strDelete, args);
		} catch (Throwable ex) {

		}

	}

	/**
	 * Readings are reached through floor objects whose floorid is the level, not through areas.
	 */
	private static void deleteMoistureReadingPoints(DBHelper dbh) {

		String strMoistureRPDelete = "UPDATE MOISTUREREADING SET DIRTY=1,ACTIVE='0' WHERE PARENTID IN("
				+ "SELECT UNIQUEID FROM MoistureMappingPoints WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN("
				+ "SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?)))";
		try {
			dbh.tryExecuteWithArgs(strMoistureRPDelete, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}
	}

	/**
	 * Photos of the level's mapping points go first, then the points themselves. Both failures are
	 * ignored.
	 */
	private static void deleteMoistureMapping(DBHelper dbh) {

		// delete moisturereadingpoint related pictures
		String deleophoto = "UPDATE LOSSPIC SET ACTIVE='0' WHERE PARENT_ID_TX IN "
				+ "(SELECT UNIQUEID FROM MoistureMappingPoints WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?)))";
		try {
			dbh.tryExecuteWithArgs(deleophoto, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}

		String strMMP = "UPDATE MoistureMappingPoints SET DIRTY=1,ACTIVE='0' WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(strMMP, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}

	}

	/**
	 * Only walls under the level's floor objects are matched; there is no direct-parent second
	 * pass here.
	 */
	private static void floorObjectWalls(DBHelper dbh) {

		// ACTIVE 0
		String strFloorObjectWalls = "UPDATE FLOOROBJECTWALLS SET DIRTY=1,ACTIVE='0' WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(strFloorObjectWalls, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}
	}

	/**
	 * Only properties under the level's floor objects are matched, and there is no direct-parent
	 * pass.
	 */
	private static void floorObjectProps(DBHelper dbh) {

		String strFloorObjectProps = "UPDATE FloorObjectProperties SET DIRTY=1,ACTIVE='0' WHERE PARENTID IN(SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(strFloorObjectProps, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}
	}

	/**
	 * Follows the same three steps as the area overload, but floor objects are selected by floorid
	 * equal to the level id. The photo and dry-log updates leave DIRTY unchanged.
	 */
	private static void floorObject(DBHelper dbh) {

		// 1.removing floor object photo
		String deleophoto = "UPDATE LOSSPIC SET ACTIVE='0' WHERE PARENT_ID_TX IN (SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(deleophoto, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}
		// 2.removing floor object related dry log data
		String delblw = "UPDATE DRY_LOG SET ACTIVE='0' WHERE GUID_TX IN (SELECT UNIQUEID FROM FLOOROBJECT WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?))";
		try {
			dbh.tryExecuteWithArgs(delblw, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}
		// 3.removing flooroobject
		String strFloorObject = "UPDATE FLOOROBJECT SET DIRTY=1,ACTIVE='0' WHERE floorid IN(SELECT GUID_TX FROM DRY_LEVEL WHERE GUID_TX=?)";
		try {
			dbh.tryExecuteWithArgs(strFloorObject, CachedInfo._levelGuId);
		} catch (Throwable ex) {

		}

	}
}
