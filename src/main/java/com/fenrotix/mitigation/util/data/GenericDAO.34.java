package com.fenrotix.mitigation.util.data;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.EquipmentInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

	/**
	 * Returns one EquipmentInfo per equipment object whose parent is the loss row, because rows
	 * are grouped by FP.ParentId. Each property column is a group_concat of the matching value or
	 * '', with the commas then stripped. For example, Label, EquipmentType=Airmover and Barcode
	 * give ",Airmover," and then "Airmover". A comma inside a value is lost the same way, and a
	 * property stored twice comes out doubled. The result is an empty list when nothing matches
	 * and null on any failure.
	 */
	public static ArrayList<EquipmentInfo> getAllEquipmentsUnderLoss(String lossID,String equpName) {
		ArrayList<EquipmentInfo> equips = new ArrayList<EquipmentInfo>();
		String[] args = { lossID };
		String innerQuery = "";
		// LOG_CD maps the equipment type to a one-letter code
		String selQuery = "Select T.*, "
				+ "CASE WHEN UPPER(T.PNAME) = 'AIRMOVER' THEN 'A' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'DEHUMIDIFIER' THEN 'D' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'RESCUEMAT' THEN 'R' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'AIRSCRUBBER' THEN 'S' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'DESICCANT' THEN 'C' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'HYGROMETERS' THEN 'S' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'UNKNOWN' THEN 'U' ELSE 'O' " +
				"END " +
				"END " +
				"END " +
				"END " +
				"END " +
				"END " +
				"END AS LOG_CD From " +

				"(Select Distinct group_concat(FP.PropertyName) AS PRNM, "

						+ "group_concat(CASE WHEN FP.PropertyValue THEN Replace(FP.PropertyValue, ',', '#') "
						+ "ELSE FP.PropertyValue END)"
						+ " AS PRVL,"

						+ "Replace("
						+ "group_concat(CASE WHEN UPPER(FP.PropertyName) ='EQUIPMENTTYPE' THEN FP.PropertyValue ELSE '' END)"
						+ ",',','') "
						+ "AS PNAME, "
						+ " Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='LABEL' THEN FP.PropertyValue ELSE '' END),',','') AS LEBEL,"

						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='BARCODE' THEN FP.PropertyValue ELSE '' END),',','') AS BARCODE,"

						+ " Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='STARTEDAT' THEN FP.PropertyValue ELSE '' END),',','') AS START,"
						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='STOPPEDAT' THEN FP.PropertyValue ELSE '' END),',','') AS STOP,"
						+ " FO.NAME as name,FO.FLOORID,FO.DESCRIPTION as LOG_NOTE,"
						+ " FO.UniqueId as GUID_TX, CASE WHEN (DG.LOG_CD  = 'D' Or DG.LOG_CD = 'S' OR LOG_CD='C') And IfNull(Dehus.NAME, '') <> '' THEN "
						+ "Dehus.NAME ELSE "

						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='AIRMOVERTYPE' "
						+ "THEN FP.PropertyValue ELSE CASE WHEN UPPER(FP.PropertyName) ='OTHERTYPE' THEN "
						+ "FP.PropertyValue ELSE '' END END),',','') END AS TYPE , "
						+ "CASE WHEN Length( DG.LOG_NOTE ) > 0 THEN DG.LOG_NOTE ELSE '' END AS DESC,"
						+ "[Replace](Group_concat(CASE WHEN Upper(FP.propertyname) = 'SUBTYPE' "
						+ "THEN FP.propertyvalue ELSE '' END), ',', '') AS SUBTYPE"
				+ " From "
				+ "FloorObject FO "

						+ "Inner Join FloorObjectProperties  FP On FO.UniqueId = FP.ParentId Inner Join Loss L On L.GUID_TX = FO.ParentId "

						+ "LEFT  JOIN DRY_LOG AS DG ON FO.UNIQUEID = DG.GUID_TX "

						+ "LEFT JOIN DEHUS ON DG.GUID_TX= DEHUS.PARENT_ID_TX "
						+ " AND (IFNULL(DEHUS.ACTIVE , '1') = '1' )"

						+ "Where FO. [Type] = 'Equipment' AND L.GUID_TX = ?"
						+ " AND (IFNULL(FO.ACTIVE , '1') = '1' ) GROUP BY FP.ParentId Order by DG.LOG_CD ASC, FO.Name, FP.PropertyName = 'EquipmentType' ) AS T ";

		// equpName must not be null, because trim() runs before the try and a null throws straight
		// to the caller. A blank name adds no filter.
		innerQuery += (equpName.trim().equals("")) ? "" : " Where upper(T.PNAME) = ? ";
		if (!equpName.trim().equals("")) {
			// The argument count must match the placeholders, so a second argument is added
			// exactly when the WHERE filter is appended. It is upper-cased because it is compared
			// with upper(T.PNAME).
			args = new String[] { lossID, equpName.trim().toUpperCase() };
		}
		selQuery += "" + innerQuery;
		// Sorts by log code, then by the number after the name's first character, so "A2" comes
		// before "A10" (2 < 10), where a text sort would put "A10" first. There is no leading
		// space here, so the text before it must keep ending with a space.
		selQuery+="Order by LOG_CD,abs(substr(name,2))";

		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db.rawQuery(selQuery, args);
			while (cursor.moveToNext()) {
				EquipmentInfo equip = new EquipmentInfo();
				// Column positions follow T.*: 2 PNAME, 3 label, 4 barcode, 5 start, 6 stop, 7
				// name, 8 floor id, 10 GUID_TX, 11 TYPE and 13 SUBTYPE, then the outer LOG_CD at
				// 14. Adding a column inside T shifts every later index.
				equip._guId = cursor.getString(10);
				equip._equipNm = cursor.getString(7);
				// TYPE holds the active DEHUS name for dry logs coded D, S or C, and otherwise the
				// air mover or other type. When TYPE is empty, the subtype is used instead.
				if(!StringUtil.isEmpty(cursor.getString(11))){
					equip._equipSubType = cursor.getString(11);	
				}else{
					equip._equipSubType = cursor.getString(13);
				}
				equip._strtDt = cursor.getString(5);
				equip._stopDt = cursor.getString(6);
				equip._label = cursor.getString(3);
				equip.setBarcode(cursor.getString(4));			
				equip._equipmentCode = cursor.getString(14);				
				equip._equpmentType = cursor.getString(2);
				equips.add(equip);
			}
		} catch (Throwable th) {
			th.printStackTrace();
			// Callers get null rather than an empty list on failure. The cursor is still closed by
			// the finally block.
			return null;
		}
		finally{
			closeCursor(cursor);
		}
		return equips;
	}
	
	
	// equipment summary 
	public static ArrayList<EquipmentInfo> getEquipmentSummary() {
		// The loss comes from the stored "LOSSID" key rather than a parameter.
		String[] args = { Utils.getKeyValue("LOSSID") };
		String innerQuery = "";
		ArrayList<EquipmentInfo> equips = new ArrayList<EquipmentInfo>();

		// Unlike the loss query, equipment must sit in a DRY_AREA on a DRY_LEVEL of the loss. Both
		// are inner joins, so objects missing either are left out. fo.parentid is appended as
		// column 14, which pushes LOG_CD to 15.
		String selQuery = "Select T.*, "
				+ "CASE WHEN UPPER(T.PNAME) = 'AIRMOVER' THEN 'A' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'DEHUMIDIFIER' THEN 'D' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'RESCUEMAT' THEN 'R' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'AIRSCRUBBER' THEN 'S' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'DESICCANT' THEN 'C' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'HYGROMETERS' THEN 'S' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'UNKNOWN' THEN 'U' ELSE 'O' "
				+ "END "
				+ "END " + "END " + "END " + "END " + "END " + "END AS LOG_CD From"


				+ " (Select Distinct group_concat(FP.PropertyName) AS PRNM, "

						+ "group_concat(CASE WHEN FP.PropertyValue THEN Replace(FP.PropertyValue, ',', '#') "
						+ "ELSE FP.PropertyValue END)"
						+ " AS PRVL,"

						+ "Replace("
						+ "group_concat(CASE WHEN UPPER(FP.PropertyName) ='EQUIPMENTTYPE' THEN FP.PropertyValue ELSE '' END)"
						+ ",',','') "
						+ "AS PNAME, "

						+ " Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='LABEL' THEN FP.PropertyValue ELSE '' END),',','') AS LEBEL,"

						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='BARCODE' THEN FP.PropertyValue ELSE '' END),',','') AS BARCODE,"

						+ " Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='STARTEDAT' THEN FP.PropertyValue ELSE '' END),',','') AS START,"
						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='STOPPEDAT' THEN FP.PropertyValue ELSE '' END),',','') AS STOP,"
						+ " FO.NAME as name,FO.FLOORID,FO.DESCRIPTION as LOG_NOTE,"
						+ " FO.UniqueId as GUID_TX, CASE WHEN (DG.LOG_CD  = 'D' Or DG.LOG_CD = 'S' OR LOG_CD='C') And IfNull(Dehus.NAME, '') <> '' THEN "
						+ "Dehus.NAME ELSE "

						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='AIRMOVERTYPE' "
						+ "THEN FP.PropertyValue ELSE CASE WHEN UPPER(FP.PropertyName) ='OTHERTYPE' THEN "
						+ "FP.PropertyValue ELSE '' END END),',','') END AS TYPE , "
						+ "CASE WHEN Length( DG.LOG_NOTE ) > 0 THEN DG.LOG_NOTE ELSE '' END AS DESC,"
						+ "[Replace](Group_concat(CASE WHEN Upper(FP.propertyname) = 'SUBTYPE' "
						+ "THEN FP.propertyvalue ELSE '' END), ',', '') AS SUBTYPE,"
						+ "fo.parentid"
						
				+ " From "
				+ "FloorObject FO "
				+ "Inner Join FloorObjectProperties  FP On FO.UniqueId = FP.ParentId "
				+ "Inner Join DRY_LEVEL DL On DL.Guid_Tx = FO.FloorId "
				+ "Inner Join Loss L On L.GUID_TX = DL.Parent_Id_TX "
				+ "INNER JOIN DRY_AREA DA ON FO.ParentId = DA.GUID_TX "
				+ "LEFT  JOIN DRY_LOG AS DG ON FO.UNIQUEID = DG.GUID_TX "
				+ "LEFT JOIN DEHUS ON DG.GUID_TX= DEHUS.PARENT_ID_TX "
				+ " AND (IFNULL(DEHUS.ACTIVE , '1') = '1' )"
				+ "Where FO. [Type] = 'Equipment' AND L.GUID_TX = ?"

					+ " AND (IFNULL(FO.ACTIVE , '1') = '1' ) GROUP BY FP.ParentId Order by DG.LOG_CD ASC, FO.Name, FP.PropertyName = 'EquipmentType' ) AS T ";

		selQuery += "" + innerQuery;
		// Groups the summary by floor, then area, then log code, then the number in the name.
		selQuery += "Order by FLOORID,PARENTID,LOG_CD,abs(substr(name,2))";

		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db.rawQuery(selQuery, args);
			while (cursor.moveToNext()) {
				EquipmentInfo equip = new EquipmentInfo();
				equip._guId = cursor.getString(10);
				equip._equipNm = cursor.getString(7);
				if(!StringUtil.isEmpty(cursor.getString(11))){
					equip._equipSubType = cursor.getString(11);	
				}else{
					equip._equipSubType = cursor.getString(13);
				}
				equip._strtDt = cursor.getString(5);
				equip._stopDt = cursor.getString(6);
				equip._label = cursor.getString(3);			
				// parentid takes column 14 here, so the log code is column 15
				equip._equipmentCode = cursor.getString(15);				
				equip._equpmentType = cursor.getString(2);
				equip.setBarcode(cursor.getString(4));
				equip.setFloorId(cursor.getString(8));
				// Column 14 holds the FloorObject parent id, which is the DRY_AREA row.
				equip.setParentId(cursor.getString(14));
				equip.setLogCode(cursor.getString(15));
				
				equips.add(equip);
			}
		} catch (Throwable th) {
			th.printStackTrace();
			return null;
		}
		finally{
			closeCursor(cursor);
		}
		return equips;
	}

	public static ArrayList<EquipmentInfo> getAllEquipmentsUnderArea(
			String areaId, String equpName) {

		ArrayList<EquipmentInfo> equips = new ArrayList<EquipmentInfo>();
		String[] args = { areaId };
		String innerQuery = "";
		// Same layout as the loss query, with LOG_CD at 14, but equipment is selected by its
		// DRY_AREA id.
		String selQuery = "Select T.*, "
				+ "CASE WHEN UPPER(T.PNAME) = 'AIRMOVER' THEN 'A' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'DEHUMIDIFIER' THEN 'D' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'RESCUEMAT' THEN 'R' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'AIRSCRUBBER' THEN 'S' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'DESICCANT' THEN 'C' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'HYGROMETERS' THEN 'S' ELSE "
				+ "CASE WHEN UPPER(T.PNAME) = 'UNKNOWN' THEN 'U' ELSE 'O' "
				+ "END "
				+ "END " + "END " + "END " + "END " + "END " + "END AS LOG_CD From" + " "

				+ "(Select Distinct group_concat(FP.PropertyName) AS PRNM, "

						+ "group_concat(CASE WHEN FP.PropertyValue THEN Replace(FP.PropertyValue, ',', '#') "
						+ "ELSE FP.PropertyValue END)"
						+ " AS PRVL,"

						+ "Replace("
						+ "group_concat(CASE WHEN UPPER(FP.PropertyName) ='EQUIPMENTTYPE' THEN FP.PropertyValue ELSE '' END)"
						+ ",',','') "
						+ "AS PNAME, "

						+ " Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='LABEL' THEN FP.PropertyValue ELSE '' END),',','') AS LEBEL,"

						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='BARCODE' THEN FP.PropertyValue ELSE '' END),',','') AS BARCODE,"

						+ " Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='STARTEDAT' THEN FP.PropertyValue ELSE '' END),',','') AS START,"
						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='STOPPEDAT' THEN FP.PropertyValue ELSE '' END),',','') AS STOP,"
						+ " FO.NAME as name,FO.FLOORID,FO.DESCRIPTION as LOG_NOTE,"
						+ " FO.UniqueId as GUID_TX, CASE WHEN (DG.LOG_CD  = 'D' Or DG.LOG_CD = 'S' OR LOG_CD='C') And IfNull(Dehus.NAME, '') <> '' THEN "
						+ "Dehus.NAME ELSE "


						+ "Replace(group_concat(CASE WHEN UPPER(FP.PropertyName) ='AIRMOVERTYPE' "
						+ "THEN FP.PropertyValue ELSE CASE WHEN UPPER(FP.PropertyName) ='OTHERTYPE' THEN "
						+ "FP.PropertyValue ELSE '' END END),',','') END AS TYPE , "
						+ "CASE WHEN Length( DG.LOG_NOTE ) > 0 THEN DG.LOG_NOTE ELSE '' END AS DESC,"
						+ "[Replace](Group_concat(CASE WHEN Upper(FP.propertyname) = 'SUBTYPE' "
						+ "THEN FP.propertyvalue ELSE '' END), ',', '') AS SUBTYPE"

				+ " From "

				+ "FloorObject FO "
				+ "Inner Join FloorObjectProperties  FP On FO.UniqueId = FP.ParentId Inner Join DRY_LEVEL DL On DL.Guid_Tx = FO.FloorId "

				+ "Inner Join Loss L On L.GUID_TX = DL.Parent_Id_TX INNER JOIN DRY_AREA DA ON FO.ParentId = DA.GUID_TX "

				+ "LEFT  JOIN DRY_LOG AS DG ON FO.UNIQUEID = DG.GUID_TX "

				+ "LEFT JOIN DEHUS ON DG.GUID_TX= DEHUS.PARENT_ID_TX "
				+ " AND (IFNULL(DEHUS.ACTIVE , '1') = '1' )"

				+ "Where FO. [Type] = 'Equipment' AND DA.GUID_TX = ?"
				+ " AND (IFNULL(FO.ACTIVE , '1') = '1' ) GROUP BY FP.ParentId Order by DG.LOG_CD ASC, FO.Name, FP.PropertyName = 'EquipmentType' ) AS T ";

		// dehumidifiers are matched by prefix
		innerQuery += (equpName.trim().equals("")) ? "" : "DEHUMIDIFIER"
				.equalsIgnoreCase(equpName) ? " Where upper(T.PNAME)  LIKE ? "
				: " Where upper(T.PNAME) like ? ";
		// Only DEHUMIDIFIER gets a trailing "%", so a doubled type such as
		// "DEHUMIDIFIERDEHUMIDIFIER" still matches. Other names carry no wildcard and must match
		// the whole upper-cased type.
		if (!equpName.trim().equals("")) {
			args = new String[] { areaId,
					"DEHUMIDIFIER".equalsIgnoreCase(equpName) ? equpName.trim().toUpperCase() + "%"
							: equpName.trim().toUpperCase() };
		}
		selQuery += "" + innerQuery;
		selQuery+="Order by LOG_CD,abs(substr(name,2))";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db.rawQuery(selQuery, args);
			while (cursor.moveToNext()) {
				EquipmentInfo equip = new EquipmentInfo();
				equip._guId = cursor.getString(10);
				equip._equipNm = cursor.getString(7);
				if(!StringUtil.isEmpty(cursor.getString(11))){
					equip._equipSubType = cursor.getString(11);	
				}else{
					equip._equipSubType = cursor.getString(13);
				}
				equip._strtDt = cursor.getString(5);
				equip._stopDt = cursor.getString(6);
				equip._label = cursor.getString(3);			
				equip._equipmentCode = cursor.getString(14);				
				String equipType = cursor.getString(2);
				// the concatenated type may repeat the name
				if("DEHUMIDIFIERDEHUMIDIFIER".equalsIgnoreCase(equipType)){
					equipType = "DEHUMIDIFIER";
				}
				equip._equpmentType = equipType;
				equip.setBarcode(cursor.getString(4));
				equips.add(equip);
			}
		} catch (Throwable th) {
			th.printStackTrace();
			return null;
		}
		finally{
			closeCursor(cursor);
		}
		return equips;
	}

	/**
	 * Returns true when the room has at least one moisture area whose ACTIVE is null, '1' or
	 * 'true' in any case. It returns false when none exist or the query fails.
	 */
	public static boolean roomHasMoistureArea(String roomId) {
		Cursor cur = null;
		try{
			String query = "SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? "
				+ " AND TYPE='MoistureArea' and (ifnull(active,'1')='1' OR UPPER(ACTIVE)='TRUE')";
			
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(query, new String[]{roomId});
			return cur.moveToNext();
		}
		catch(Throwable th){
		}finally{
			closeCursor(cur);
		}
		return false;
	}

	// creates one moisture area per wall, then the ceiling and the floor
	public static void createMoisureAreas(String roomId) {
		Cursor cur = null;
		String floorId = "";
		try{
			// Casting WALLINDEX to an integer makes "10" sort after "9"; as text it would come
			// right after "1".
			String query = "select FLOORID,CAST(WALLINDEX AS INTEGER),X1,Y1 from FLOOROBJECTWALLS "
					+ "WHERE PARENTID=? and (ifnull(active,'1')='1' or upper(active)='TRUE')"
					+ "ORDER BY CAST(WALLINDEX AS INTEGER)";
					
					SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
					cur = db.rawQuery(query, new String[]{roomId});
					
					while(cur.moveToNext()){
						ContentValues cv = new ContentValues();
						// floorId keeps the last wall's value, which the ceiling and floor then
						// use. If the room has no walls, it stays "".
						floorId = cur.getString(0);
						// Walls are numbered from 1, so WALLINDEX 0 becomes "Wall1" with AreaIndex
						// "1". Ceiling uses -1 and Floor uses 0, so no wall shares their index.
						int idx = cur.getInt(1) + 1;						
						String wName =  String.valueOf("Wall" + idx);
						String aIdx = String.valueOf(idx);
						String guid = StringUtil.getGuid();
						cv.put("UNIQUEID", guid);
						cv.put("NAME", wName);
						cv.put("DESCRIPTION", "");
						cv.put("LEFTVALUE", String.valueOf(cur.getString(2)));
						cv.put("TOPVALUE", String.valueOf(cur.getString(3)));
						cv.put("WIDTH", "0.0");
						cv.put("HEIGHT", "8");
						cv.put("TYPE", "MoistureArea");
						cv.put("PARENTID", roomId);
						cv.put("FLOORID", floorId);
						cv.put("LENGTH", "8");
						cv.put("ACTIVE", "1");
						cv.put("DIRTY", 1);
						// A failed wall insert is printed and the loop goes on to the next wall.
						try{
							CustomSQLHelper.insertRowToFloorObject(guid,wName, "", String.valueOf(cur.getString(2)),
									String.valueOf(cur.getString(3)), "0.0", "0.0", "MoistureArea", roomId, floorId, "0", "1", "1",StringUtil.getUTCTime2(),"",SupervisorInfo.supervisor_id,"");
							createFloorObjectProperties(aIdx, guid, floorId);
						}catch(Throwable exp){
							exp.printStackTrace();
						}
					}
					ContentValues cv = new ContentValues();
					String ceilingGuid = StringUtil.getGuid();
					cv.put("UNIQUEID", ceilingGuid);
					cv.put("NAME", "Ceiling");
					cv.put("DESCRIPTION", "");
					cv.put("LEFTVALUE", "0.0");
					cv.put("TOPVALUE", "0.0");
					cv.put("WIDTH", "0.0");
					cv.put("HEIGHT", "0.0");
					cv.put("TYPE", "MoistureArea");
					cv.put("PARENTID", roomId);
					cv.put("FLOORID", floorId);
					cv.put("LENGTH", "0.0");
					cv.put("ACTIVE", "1");
					cv.put("DIRTY", 1);
					try{
						// A failed ceiling insert is printed, and the floor is still created.
						CustomSQLHelper.insertRowToFloorObject(ceilingGuid,"Ceiling", "", "0.0","0.0", "0.0", "0.0", "MoistureArea", roomId, floorId,"0", "1", "1",StringUtil.getUTCTime2(),"",SupervisorInfo.supervisor_id,"");
						createFloorObjectProperties("-1", ceilingGuid, floorId);
					}catch(Throwable exp){
						exp.printStackTrace();
					}
					
					
					cv = new ContentValues();
					String floorGuid = StringUtil.getGuid();
					cv.put("UNIQUEID", floorGuid);
					cv.put("NAME", "Floor");
					cv.put("DESCRIPTION", "");
					cv.put("LEFTVALUE", "0.0");
					cv.put("TOPVALUE", "0.0");
					cv.put("WIDTH", "0.0");
					cv.put("HEIGHT", "0.0");
					cv.put("TYPE", "MoistureArea");
					cv.put("PARENTID", roomId);
					cv.put("FLOORID", floorId);
					cv.put("LENGTH", "0.0");
					cv.put("ACTIVE", "1");
					cv.put("DIRTY", 1);
					// This insert sits outside the inner try. If it fails, the floor's AreaIndex
					// row is not written and the outer catch ends the run silently.
					CustomSQLHelper.insertRowToFloorObject(floorGuid,"Floor", "", "0.0", "0.0", "0", "0", "MoistureArea", roomId, floorId, "0", "1", "1",StringUtil.getUTCTime2(),"",SupervisorInfo.supervisor_id,"");
					try{
						createFloorObjectProperties("0", floorGuid, floorId);
					}catch(Throwable exp){
						exp.printStackTrace();
					}
		}catch(Throwable th){
			// other failures end the run without a report
		}finally{
			closeCursor(cur);
		}
	}
	
	/**
	 * Writes one AreaIndex property row for the given floor object id. Exceptions are not caught
	 * here and reach the caller.
	 */
	private static void createFloorObjectProperties(String areaIndex, String id,String floorId){
		DBInitializer.getDbHelper();
		ContentValues cv = new ContentValues();
		cv.put("ParentId", id);
		cv.put("FloorId", floorId);
		cv.put("PropertyName", "AreaIndex");
		cv.put("PropertyValue", areaIndex);
		cv.put("Active", "1");
		cv.put("DIRTY", 1);
		CustomSQLHelper.insertRowToFoProps(id, floorId, "AreaIndex", areaIndex, "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, "", "","1");
	}
	
}
