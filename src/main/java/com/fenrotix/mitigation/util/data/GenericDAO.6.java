package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.ActivityTypes;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static read helpers over the local SQLite tables. Each query runs on the helper's writable
 * database. Almost every method swallows errors and returns what it had collected so far.
 */
public class GenericDAO extends BaseDAO {
	
	/**
	 * Loads the activity types that are active or have no active flag.
	 * @return the activity types, or null if the query could not be run
	 */
	public static  ArrayList<ActivityTypes> getActivityTypes() {
		Cursor cursor = null;
		ArrayList<ActivityTypes> list = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			String query = "SELECT * FROM ACTIVITYTYPE";
			cursor = db.rawQuery(query, null);
			list=new ArrayList<ActivityTypes>();
			// Rows are read by position from SELECT *, so the columns must stay in the table's
			// order: code, description, update date, active.
			while (cursor.moveToNext()){
				 ActivityTypes actTyp=new ActivityTypes();
				 actTyp.set_actCd(cursor.getString(0));
				 actTyp.set_actDesc(cursor.getString(1));
				 actTyp.set_updateDt(cursor.getString(2));
				 actTyp.set_active(cursor.getString(3));
				// Filtering happens here rather than in SQL. Only "1" or an empty flag is kept, so
				// a value like "true" is dropped, unlike in the floor object queries.
				if("1".equals(actTyp.get_active())){
					 list.add(actTyp);
				 }else if(StringUtil.isEmpty(actTyp.get_active())){
					 list.add(actTyp);
				 }
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		// Null if the database or query failed, and an empty list if no row passed the filter.
		return list;
	}

	public static boolean isAreaAddedToChamber(String uniqueId,String partentId) {
		Cursor cursor = null;
		String query = null;
		String[] params = null;
		boolean isAdded=false;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			// Only the exact lowercase 'true' counts here, not other casings. Any error yields
			// false.
			query = "SELECT * FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX=? AND PARENT_ID_TX=? AND (ACTIVE='1' OR ACTIVE IS NULL OR ACTIVE='true')";
			params = new String[] { uniqueId,partentId };
			cursor = db.rawQuery(query, params);
			if (cursor.moveToNext()){
				isAdded=true;
			}
			
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return isAdded;
	}

	private static String[] getFloorObjectFields() {
		// One array element holds the whole comma-separated column list. The order here must match
		// the indexes 0 to 15 read in setFloorObjectProperties. Adding or moving a column here
		// means changing the reads too.
		String[] fields = { "UNIQUEID,NAME,DESCRIPTION,LEFTVALUE,TOPVALUE,WIDTH,HEIGHT,TYPE,PARENTID,FLOORID,LENGTH,ACTIVE,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT" };
		return fields;
	}

	/**
	 * Reads by position, so it only suits cursors built from getFloorObjectFields, not from SELECT
	 * *.
	 */
	private static void setFloorObjectProperties(Cursor cursor,
			FloorObject floorObject) {
		floorObject.set_uniqueId(cursor.getString(0));
		floorObject.set_name(cursor.getString(1));
		floorObject.set_description(cursor.getString(2));
		floorObject.set_leftValue(cursor.getString(3));
		floorObject.set_topValue(cursor.getString(4));
		floorObject.set_width(cursor.getString(5));
		floorObject.set_height(cursor.getString(6));
		floorObject.set_type(cursor.getString(7));
		floorObject.set_parentId(cursor.getString(8));
		floorObject.set_floorId(cursor.getString(9));
		floorObject.set_length(cursor.getString(10));
		floorObject.set_active(cursor.getString(11));
		floorObject._creationUserId=cursor.getString(12);
		floorObject._creationDt=cursor.getString(13);
		floorObject._updateUserId=cursor.getString(14);
		floorObject._updateDt=cursor.getString(15);
	}

	public static ArrayList<FloorObject> getFoObjectsByArea(
			String floorObjectUniqueId) {

		ArrayList<FloorObject> floorObjectList = new ArrayList<FloorObject>();
		String query = null;
		String[] params = null;
		String fields = toCSV(getFloorObjectFields());

		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			params = new String[] { floorObjectUniqueId, floorObjectUniqueId };
			query = "SELECT " + fields
					+ " FROM FLOOROBJECT WHERE PARENTID=? or UNIQUEID=? AND (ACTIVE='1' or ACTIVE IS NULL) ORDER BY NAME";
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext()) {
				FloorObject floorObject = new FloorObject();
				setFloorObjectProperties(cursor, floorObject);
				floorObjectList.add(floorObject);
			}

		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return (floorObjectList);
	}

	public static ArrayList<FloorObject> getFoObjectsByParentId(
			String floorObjectUniqueId) {

		ArrayList<FloorObject> floorObjectList = new ArrayList<FloorObject>();
		String query = null;
		String[] params = null;
		String fields = toCSV(getFloorObjectFields());

		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			params = new String[] { floorObjectUniqueId };
			query = "SELECT " + fields
					+ " FROM FLOOROBJECT WHERE PARENTID=?  AND (ACTIVE='1' or ACTIVE IS NULL) ORDER BY NAME";
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext()) {
				FloorObject floorObject = new FloorObject();
				setFloorObjectProperties(cursor, floorObject);
				floorObjectList.add(floorObject);
			}

		} catch (Throwable e) {
		}finally{
			closeCursor(cursor);
		}
		return (floorObjectList);
	}
	
	public static ArrayList<FloorObject> getLossEquipment(
			String areaId) {

		ArrayList<FloorObject> list = new ArrayList<FloorObject>();
		String query = null;
		String[] params = null;
		String fields = toCSV(getFloorObjectFields());

		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			params = new String[] { areaId };
			query = "SELECT " + fields
					+ " FROM FLOOROBJECT WHERE PARENTID=?  AND type='Equipment' AND (ACTIVE='1' or ACTIVE IS NULL) ORDER BY NAME";
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext()) {
				FloorObject fObject = new FloorObject();
				setFloorObjectProperties(cursor, fObject);
				list.add(fObject);
			}

		} catch (Throwable e) {
		}finally{
			closeCursor(cursor);
		}
		return (list);
	}
	
	public static ArrayList<FloorObject> getTextAndArrowEntries(
			String parentId) {

		ArrayList<FloorObject> list = new ArrayList<FloorObject>();
		String query = null;
		String[] params = null;
		String fields = toCSV(getFloorObjectFields());

		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			params = new String[] { parentId };
			query = "SELECT " + fields
					+ " FROM FLOOROBJECT WHERE PARENTID=?  AND type in('Text','Line') AND (ACTIVE='1' or ACTIVE IS NULL) ORDER BY NAME";
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext()) {
				FloorObject fObject = new FloorObject();
				setFloorObjectProperties(cursor, fObject);
				list.add(fObject);
			}

		} catch (Throwable e) {
		}finally{
			closeCursor(cursor);
		}
		return (list);
	}
	
	public static ArrayList<FloorObject> getMoistureAreas(String floorObjectUniqueId) {
		ArrayList<FloorObject> moistureAreaList = new ArrayList<FloorObject>();
		String query = null;
		String[] params = null;
		String fields = toCSV(getFloorObjectFields());
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			params = new String[] { floorObjectUniqueId };
			query = "SELECT " + fields
					+ " FROM FLOOROBJECT WHERE PARENTID=? AND TYPE='MoistureArea"
					+ "' AND (ACTIVE='1' or ACTIVE IS NULL) ORDER BY NAME";

			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext()) {
				FloorObject floorObject = new FloorObject();
				setFloorObjectProperties(cursor, floorObject);
				moistureAreaList.add(floorObject);
			}

		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return (moistureAreaList);
	}

	public static ArrayList<FloorObject> getWallObjectsforMM(String uniqueId) {
		String[] params = null;
		ArrayList<FloorObject> moistureAreaList = new ArrayList<FloorObject>();
		String query = null;
		Cursor cursor = null;
		String fields = toCSV(getFloorObjectFields());
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			params = new String[] { uniqueId };
			query = "SELECT " + fields
					+ " FROM FLOOROBJECT WHERE PARENTID=? AND TYPE='MoistureArea' "+
					"AND (upper(NAME)!='CEILING' AND upper(NAME)!= 'FLOOR') "
					+ "AND (ACTIVE='1' OR ACTIVE IS NULL) ORDER BY NAME DESC";
			cursor = db.rawQuery(query, params);

			while (cursor.moveToNext()) {
				FloorObject floorObject = new FloorObject();
				setFloorObjectProperties(cursor, floorObject);
				moistureAreaList.add(floorObject);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		// Runs even when the query above failed. Partition wall children are then appended after
		// the sorted areas, keeping their own name order.
		storeInnerWalls(moistureAreaList, uniqueId);
		return (moistureAreaList);
	}
	
	public static  ArrayList<FloorObject> getCeilingAndFloorObjectsForMPReading(String parentId) {		
		ArrayList<FloorObject> list = new ArrayList<FloorObject>();
		FloorObject fo;
		String query = null;
		String[] params = new String[] { parentId };
		Cursor cursor = null;
		try {

			// SELECT * is read by position below, so the FloorObject table's first twelve columns
			// must keep this order. Ceiling and floor areas are not filtered out here. The audit
			// fields stay unset.
			query = "SELECT FloorObject.* from FloorObject "
					+ "Where ParentId=? AND (ACTIVE ='1' OR ACTIVE is NULL) and FloorObject.Type='MoistureArea' "
					+ "ORDER BY Name ";

			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);

			while (cursor.moveToNext()) {
				fo =new FloorObject();
				fo.set_uniqueId(cursor.getString(0));
				fo.set_name(cursor.getString(1));
				fo.set_description(cursor.getString(2));
				fo.set_leftValue(cursor.getString(3));
				fo.set_topValue(cursor.getString(4));
				fo.set_width(cursor.getString(5));
				fo.set_height(cursor.getString(6));
				fo.set_type(cursor.getString(7));
				fo.set_parentId(cursor.getString(8));
				fo.set_floorId(cursor.getString(9));
				fo.set_length(cursor.getString(10));
				fo.set_active(cursor.getString(11));
				list.add(fo);
			}
			// Unlike getWallObjectsforMM, inner walls are added only when at least one area was
			// found.
			if(list.size()>0){
				storeInnerWalls(list, parentId);
			}
		} catch (Throwable e) {			
		}
		finally{
			closeCursor(cursor);
		}
		return (list);
	}

	// Adds the children of the parent's active partition walls to the given list.
	private static void storeInnerWalls(ArrayList<FloorObject> moistureAreaList, String parentId) {
		Cursor cursor = null;
		String query = null;
		String[] params = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String[] params2 = { parentId };
			query = "SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) and TYPE='PartitionWall'";
			cursor = db.rawQuery(query, params2);
			while (cursor.moveToNext()) {
				params= new String[]{cursor.getString(0)};
				Cursor wallCursor = null;
				// Each wall has its own try. A failing wall then skips only its children, and the
				// outer cursor stays open for the remaining walls.
				try {
					wallCursor = db
								.rawQuery(
										"SELECT * FROM FLOOROBJECT WHERE PARENTID=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL) ORDER BY Name",
										params);
				while (wallCursor.moveToNext()) {
					FloorObject floorObject = new FloorObject();
					floorObject.set_uniqueId(wallCursor.getString(0));
					floorObject.set_name(wallCursor.getString(1));
					floorObject.set_description(wallCursor.getString(2));
					floorObject.set_leftValue(wallCursor.getString(3));
					floorObject.set_topValue(wallCursor.getString(4));
					floorObject.set_width(wallCursor.getString(5));
					floorObject.set_height(wallCursor.getString(6));
					floorObject.set_type(wallCursor.getString(7));
					floorObject.set_parentId(wallCursor.getString(8));
					floorObject.set_floorId(wallCursor.getString(9));
					floorObject.set_length(wallCursor.getString(10));
					floorObject.set_active(wallCursor.getString(11));
					moistureAreaList.add(floorObject);
					}
				} catch (Throwable e) {
				} finally {
					closeCursor(wallCursor);
				}
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}

	}
	
	public static FloorObject getFloorObject(String uniqeId,String checkActive) {
		Cursor cursor = null;
		String query = null;
		FloorObject floorObject = null;
		String fields = toCSV(getFloorObjectFields());
		String[] params = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			params = new String[] { uniqeId };
			// Any non-empty checkActive turns on the filter; its value is not used. IFNULL makes a
			// null ACTIVE count as active.
			if(!StringUtil.isEmpty(checkActive)){
				query = "SELECT " + fields + " FROM FLOOROBJECT WHERE UNIQUEID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
			}else{
				query = "SELECT " + fields + " FROM FLOOROBJECT WHERE UNIQUEID=?";
			}
			cursor = db.rawQuery(query,params);
			if (cursor.moveToNext()) {
				floorObject = new FloorObject();
				setFloorObjectProperties(cursor, floorObject);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}

		// Null when no row matches or the query failed.
		return floorObject;
	}
	
	public static boolean isWallExists(String parentId,String wallType) {
		Cursor cursor = null;
		String query = null;
		String[] params = null;
		boolean isWallExists = false;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			params = new String[] { parentId};
			// wallType only switches the active filter on. Its value is never compared with
			// WALLTYPE.
			if(!StringUtil.isEmpty(wallType)){
				query = "SELECT uniqueid FROM FLOOROBJECTWALLS WHERE PARENTID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY ABS(WALLINDEX)";
			}else{
				query = "SELECT uniqueid FROM FLOOROBJECTWALLS WHERE PARENTID=? ORDER BY ABS(WALLINDEX)";
			}
			cursor = db.rawQuery(query, params);
			if (cursor.moveToNext()) {
				isWallExists = true;
			}
		} catch (Throwable e) {
		}finally{
			closeCursor(cursor);
		}
		return isWallExists;
	}

	public static ArrayList<FloorObjectWalls> getFloorObjectWalls(String parentId,String wallType) {
		ArrayList<FloorObjectWalls> floorObjectList = new ArrayList<FloorObjectWalls>();
		Cursor cursor = null;
		String query = null;
		String[] params = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			params = new String[] { parentId};
			if(!StringUtil.isEmpty(wallType)){
				// IFNULL turns missing coordinates and widths into 0. WALL_AFF_SQFT_DC is rounded
				// to two decimals, for example 12.345 becomes 12.35. ABS(WALLINDEX) sorts by size,
				// so index -2 comes after 1.
				query = "SELECT UNIQUEID,PARENTID,FLOORID,WALLINDEX,IFNULL(X1,0),IFNULL(Y1,0),IFNULL(X2,0),IFNULL(Y2,0),IFNULL(WIDTH,0),WALLTYPE,ACTIVE,ROUND(WALL_AFF_SQFT_DC,2),WALL_AFF_SQFT_PER,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,WALL_SQFT_DC,LOWER_WALL_SQFT_DC,LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER  FROM FLOOROBJECTWALLS WHERE PARENTID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY ABS(WALLINDEX)";
			}else{
				query = "SELECT UNIQUEID,PARENTID,FLOORID,WALLINDEX,IFNULL(X1,0),IFNULL(Y1,0),IFNULL(X2,0),IFNULL(Y2,0),IFNULL(WIDTH,0),WALLTYPE,ACTIVE,ROUND(WALL_AFF_SQFT_DC,2),WALL_AFF_SQFT_PER,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,WALL_SQFT_DC,LOWER_WALL_SQFT_DC,LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER  FROM FLOOROBJECTWALLS WHERE PARENTID=? ORDER BY ABS(WALLINDEX)";
			}
			cursor = db.rawQuery(query, params);
			while(cursor.moveToNext()) {
				FloorObjectWalls floorObjectWalls = new FloorObjectWalls();
				floorObjectWalls.set_uniqueId(cursor.getString(0));
				floorObjectWalls.set_parentId(cursor.getString(1));
				floorObjectWalls.set_floorId(cursor.getString(2));
				floorObjectWalls.set_wallIndex(cursor.getString(3));
				floorObjectWalls.set_x1(cursor.getDouble(4));
				floorObjectWalls.set_y1(cursor.getDouble(5));
				floorObjectWalls.set_x2(cursor.getDouble(6));
				floorObjectWalls.set_y2(cursor.getDouble(7));
				floorObjectWalls.set_width(cursor.getDouble(8));
				floorObjectWalls.set_wallType(cursor.getString(9));
				floorObjectWalls.set_active(cursor.getString(10));
				floorObjectWalls.set_wallAffectedDc(cursor.getDouble(11));
				floorObjectWalls.set_wallAffectedPerc(cursor.getDouble(12));
				floorObjectWalls.set_creationUserId(cursor.getString(13));
				floorObjectWalls.set_creationDt(cursor.getString(14));
				floorObjectWalls.set_updateUserId(cursor.getString(15));
				floorObjectWalls.set_updateDt(cursor.getString(16));
                floorObjectWalls.set_wallSqft(cursor.getFloat(17));
	            floorObjectWalls.set_lowerSqFt(cursor.getFloat(18));
	            floorObjectWalls.set_affLowerSqFtDc(cursor.getFloat(19));
	            // The lower wall affected percentage is read as an int, so a stored 37.8 arrives
	            // as 37.
	            floorObjectWalls.set_affLowerSqPer(cursor.getInt(20));
				floorObjectList.add(floorObjectWalls);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
		}
		return (floorObjectList);
	}

	public static ArrayList<MoistureMappingPoints> getMoistureMapPoints(String parentId,String active) {

		ArrayList<MoistureMappingPoints> list = new ArrayList<MoistureMappingPoints>();
		String query = null;
		String[] params = null;
		Cursor cursor = null;
		DBHelper dbHelper=DBInitializer.getDbHelper();
		// With a non-empty value, a point matches when ACTIVE equals that exact value or is null.
		if(!StringUtil.isEmpty(active)){
			query = "SELECT * FROM MoistureMappingPoints "
					+ "WHERE PARENTID=? AND (ACTIVE=? OR ACTIVE IS NULL) ORDER BY POINT_TX";
			params = new String[] { parentId,active };
			// The queries run outside the try, so a database error here reaches the caller instead
			// of being swallowed.
			cursor = dbHelper.getWritableDatabase().rawQuery(query, params);
		}else{
			query = "SELECT * FROM MoistureMappingPoints "
					+ " WHERE PARENTID=? ORDER BY POINT_TX";
			params = new String[] { parentId };
			cursor = dbHelper.getWritableDatabase().rawQuery(query, params);
		}
		try {
			while (cursor.moveToNext()) {
				MoistureMappingPoints data = new MoistureMappingPoints();
				// Columns 0 to 12 come by position from SELECT *. The audit columns below are
				// looked up by name.
				data._uniqueId = cursor.getString(0);
				data._point_tx=cursor.getString(1);
				data.set_parentId(cursor.getString(2));
				data.set_parentType(cursor.getString(3));
				data.set_x(cursor.getString(4));
				data.set_y(cursor.getString(5));
				data.set_height(cursor.getString(6));
				data.set_contentId(cursor.getString(7));
				data.set_contentName(cursor.getString(8));
				data.set_heightTx(cursor.getString(9));
				data.set_materialUnit(cursor.getString(10));
				data.set_active(cursor.getString(11));
				data.set_removed(cursor.getString(12));
				data.setCreationDt(StringUtil.toString(cursor.getString(cursor.getColumnIndex("CREATION_DT"))));
				data.setCreationUserId(StringUtil.toString(cursor.getString(cursor.getColumnIndex("CREATION_USER_ID"))));
				data.setUpdateDt(StringUtil.toString(cursor.getString(cursor.getColumnIndex("UPDATE_DT"))));
				data.setUpdateUserId(StringUtil.toString(cursor.getString(cursor.getColumnIndex("UPDATE_USER_ID"))));
				list.add(data);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	private static String[] getMoistReadingFields() {
		// The order must match the indexes in setMoisReadingProperties. IFNULL makes the standard
		// EMC fall back to EMC when it is null. HEIGHT and HEIGHT_TX are read by name, so they
		// must keep these exact names.
		String[] fields = { "READING", "EMC",
				"CREATION_DT", "UNIQUEID",
				"PARENTID", "TRIP",
				"TRIPDAY", "TEMP",
				"ACTIVE", "TIMESTAMP",
				"VAP_PRESS", "UPDATE_DT",
				"UPDATE_USER_ID", "CREATION_USER_ID", 
				"TRIPID","METER_ID","IFNULL(STANDARD_EMC,EMC)","HEIGHT","HEIGHT_TX"};
		return fields;
	}
	
	private static void setMoisReadingProperties(Cursor cursor,MoistureReading moistureReading){
		moistureReading._reading = cursor.getDouble(0);
		moistureReading._emc = cursor.getDouble(1);
		moistureReading._creation_dt = cursor.getString(2);
		moistureReading._uniqueId = cursor.getString(3);
		moistureReading._parentId = cursor.getString(4);
		moistureReading._trip = cursor.getInt(5);		
		moistureReading._tripDay = cursor.getInt(6);
		moistureReading._temp = cursor.getString(7);
		moistureReading._active = cursor.getString(8);
		moistureReading._timeStamp = cursor.getString(9);
		moistureReading._vp = cursor.getString(10);
		moistureReading._updateDt = cursor.getString(11);
		moistureReading._updateUserId = cursor.getString(12);		
		moistureReading._creation_user_id = cursor.getString(13);
		moistureReading._tripId = cursor.getString(14);
		moistureReading.setMeterId(StringUtil.toString(cursor
				.getString(15)));
		moistureReading.setStdEmc(cursor.getDouble(16));
		// This is a separate try, so a failure here leaves the fields above already set. Any
		// exception is logged and the reading is still returned.
		try{
			moistureReading.setHeight(StringUtil.toString(cursor.getString(cursor.getColumnIndex("HEIGHT"))));
			moistureReading.setHeightTx(StringUtil.toString(cursor.getString(cursor.getColumnIndex("HEIGHT_TX"))));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

	public static ArrayList<MoistureReading> getMoistureReadings(String moistureAreaId,String checkActive) {
		ArrayList<MoistureReading> list =null;
		String fields = toCSV(getMoistReadingFields());
		String query = null;
		String[] params = null;
		Cursor cursor = null;
		// Any non-empty checkActive keeps only rows whose ACTIVE is null, '1' or any casing of
		// 'true'.
		if(!StringUtil.isEmpty(checkActive)){
			params = new String[] { moistureAreaId };
			query = "SELECT " + fields
					+ " FROM MOISTUREREADING WHERE PARENTID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		}else{
			params = new String[] { moistureAreaId };
			query = "SELECT " + fields
					+ " FROM MOISTUREREADING WHERE PARENTID=?";
		}
		try {
			SQLiteDatabase db=DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(query, params);
			// The list is created only after the query succeeds. The caller therefore gets null on
			// a database error, and an empty list when there are no rows.
			list=new ArrayList<MoistureReading>();
			while (cursor.moveToNext()) {
				MoistureReading moistureReading = new MoistureReading();
				setMoisReadingProperties(cursor, moistureReading);
				list.add(moistureReading);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return (list);
	}

	public static MoistureReading getMoistureReading(String uniqueId) {
		MoistureReading moistureReading = null;
		Cursor cursor = null;
		String[] params = null;
		String query = null;
		String fields = toCSV(getMoistReadingFields());
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			params = new String[] { uniqueId };
			query = "SELECT " + fields
					+ " FROM MOISTUREREADING WHERE UNIQUEID=?";
			cursor = db.rawQuery(query, params);
			if (cursor.moveToNext()) {
				moistureReading = new MoistureReading();
				setMoisReadingProperties(cursor, moistureReading);
			}
		} catch (Throwable e) {
		}finally{
			closeCursor(cursor);
		}
		// Null when the id is unknown or the query failed.
		return moistureReading;
	 }
}
