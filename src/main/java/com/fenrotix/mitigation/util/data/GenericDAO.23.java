package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.custompricing.PricingCategory;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {
	public static ArrayList<String> getEquipmentJson(String floorId,
			DrawFloorPlanActivity2 canvas) {
		String equipmentQry = "SELECT UNIQUEID,NAME,LEFTVALUE,TOPVALUE,TYPE,PARENTID FROM FLOOROBJECT "
				+ "WHERE FLOORID= ? AND UPPER(TYPE)='EQUIPMENT' "
				+ "AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
		Cursor c = null;
		String[] whereArgs = new String[] { floorId };
		ArrayList<String> lst = new ArrayList<String>();

		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(equipmentQry, whereArgs);
			while (c.moveToNext()) {
				StringBuilder objJson = new StringBuilder();
				objJson.append("{");
				objJson.append("id : \"" + c.getString(0) + "\",\n");
				objJson.append("name : \"" + c.getString(1) + "\",\n");
				objJson.append("type : \"" + c.getString(4) + "\",\n");
				objJson.append("points : [],\n");
				objJson.append("areaId : \"" + c.getString(5) + "\",\n");
				// Stored positions are multiplied by 12, so LEFTVALUE "3.5" becomes X 42.0. A
				// non-numeric value throws here and ends the loop.
				float x = (float) Float.parseFloat(c.getString(2)) * 12;
				float y = (float) Float.parseFloat(c.getString(3)) * 12;
				objJson.append("X : " + x + ",\n");
				objJson.append("Y : " + y + ",\n");
				String root_type = "O";
				// The root type comes from the first letter of NAME and is case-sensitive; any
				// other letter keeps "O".
				if (c.getString(1).startsWith("A")) {
					root_type = "A";
				} else if (c.getString(1).startsWith("D")) {
					root_type = "D";
				} else if (c.getString(1).startsWith("C")) {
					root_type = "C";
				} else if (c.getString(1).startsWith("R")) {
					root_type = "R";
				} else if (c.getString(1).startsWith("S")) {
					root_type = "S";
				}
				objJson.append("roottype : \"" + root_type + "\",\n");
				String specificType = "";
				if ("A".equalsIgnoreCase(root_type))
				// airmover
				{
					specificType = getFloorObjectPropertyValue(c.getString(0),
							"AirMoverType");
				} else if ("D".equalsIgnoreCase(root_type))
				{
					specificType = getFloorObjectPropertyValue(c.getString(0),
							"SubType");
				} else if ("C".equalsIgnoreCase(root_type))
				{
					specificType = getFloorObjectPropertyValue(c.getString(0),
							"SubType");
				} else if ("R".startsWith(root_type))
				{
					// no specific type for this root type
				} else if ("O".equalsIgnoreCase(root_type))
				// other
				{
					specificType = getFloorObjectPropertyValue(c.getString(0),
							"OtherType");
				}

				objJson.append("specifictype : \"" + specificType + "\",\n");
				// Only "O" objects carry a SubType value in the subtype field; all others write an
				// empty string.
				if ("O".equalsIgnoreCase(root_type)) {
					objJson.append("subtype : \""
							+ getFloorObjectPropertyValue(c.getString(0),
									"SubType") + "\",\n");
				} else {
					objJson.append("subtype : \"\",\n");
				}

				objJson.append("barcode : \"\",\n");
				String startDate = getFloorObjectPropertyValue(c.getString(0),
						"StartedAt");
				String stopDate = getFloorObjectPropertyValue(c.getString(0),
						"StoppedAt");

				long sDate = 0, eDate = 0;
				// A stop date that fails to convert becomes 0, the same as having no stop date.
				if (!StringUtil.isEmpty(stopDate)) {
					try {
						eDate = StringUtil.getMillis(StringUtil
								.convertDateFormat(stopDate));
					} catch (Exception e) {
						eDate = 0;
					}
				}
				// If the start date cannot be converted, the raw string is still passed to
				// getMillis. A failure there escapes to the outer catch, which stops the loop and
				// returns only the rows built so far.
				if (!StringUtil.isEmpty(startDate)) {
					try {
						startDate = StringUtil.convertDateFormat(startDate);
					} catch (Exception e) {
					}
					sDate = StringUtil.getMillis(startDate);
				}

				objJson.append("start : " + sDate + ",\n");
				objJson.append("stop : " + eDate + ",\n");
				objJson.append("color : \"255.000000,255.000000,255.000000\",\n");
				objJson.append("metric : 0");
				objJson.append("}");
				lst.add(objJson.toString());
			}
		} catch (Throwable e) {

		}
		// Reached even after an exception, because the catch above swallows every Throwable.
		closeCursor(c);

		return lst;
	}

	public static String getAssignedLossDownloadDate() {
		String assignedDtQry = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS "
				+ " WHERE USER_ID=? AND  TYPE='LOSSDOWNLOADDATE'";
		Cursor c = null;
		String[] whereArgs = new String[] { SupervisorInfo.supervisor_id };
		// Stays null when no LOSSDOWNLOADDATE row exists or the query fails.
		String result = null;

		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(assignedDtQry, whereArgs);
			if (c.moveToNext()) {
				result = c.getString(0);
			}
		} catch (Throwable e) {

		}
		closeCursor(c);

		return result;
	}

	public static String getS3UploadConfig() {
		String assignedDtQry = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS "
				+ " WHERE USER_ID=? AND  TYPE='UPLOADTOS3'";
		Cursor c = null;
		String[] whereArgs = new String[] { SupervisorInfo.supervisor_id };
		// Returns "1" when there is no configuration row or the query fails.
		String result = "1";

		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(assignedDtQry, whereArgs);
			if (c.moveToNext()) {
				result = c.getString(0);
			}
		} catch (Throwable e) {

		}
		closeCursor(c);

		return result;
	}

	public static String getBackColorForArea(String areaId) {
		// The dry chamber color is stored as "r,g,b".
		String colorStr = (getDryChamber(areaId, "1").get_color());
		int red = 255, green = 255, blue = 255;
		if (!StringUtil.isEmpty(colorStr)) {
			// color is stored as "r,g,b"
			String col[] = colorStr.split(",");
			try {
				int parsedRed = (int) Float.parseFloat(col[0]);
				green = (int) Float.parseFloat(col[1]);
				blue = (int) Float.parseFloat(col[2]);
				// Red is assigned only after all three parts parse, so any failed part leaves the
				// whole color white (255,255,255) rather than partly parsed.
				red = parsedRed;
			} catch (Exception e) {
				// fall back to white
				green = 255;
				blue = 255;
			}

		}

		String str = String.valueOf(red) + "," + String.valueOf(green) + ","
				+ String.valueOf(blue);
		return str;
	}

	public static String getMoistureAreaJsonData(String roomId,
			String areaName, int scaleFactor, int minX, int minY) {
		ArrayList<String> lst = new ArrayList<String>();
		String qry = "SELECT DISTINCT MA.*, CAST ( FP.PropertyValue AS int ) AS AreaIndex "
				+ "FROM  ( "
				+ "SELECT UniqueId, Name FROM FloorObject WHERE Type = 'MoistureArea' "
				+ " AND name=? "
				+ " AND (ifnull(active,'1')='1' or upper(active)='TRUE')"
				+ "AND ParentId = ? "
				+ "UNION "
				+ "SELECT UniqueId, Name FROM FloorObject "
				+ "WHERE ParentId IN "
				+ "( "
				+ "SELECT UniqueId FROM FloorObject WHERE Type = 'PartitionWall' AND (ifnull(active,'1')='1' or upper(active)='TRUE')"
				+ "AND ParentId = ? "
				+ ")"
				+ " AND Type = 'MoistureArea' "
				+ " AND name=? AND (ifnull(active,'1')='1' or upper(active)='TRUE')"
				+ ") MA " + "LEFT JOIN FloorObjectProperties FP "
				+ "ON MA.UniqueId = FP.ParentId "
				+ "AND FP.PropertyName = 'AreaIndex' ORDER BY CAST ( FP.PropertyValue AS int )";
				
		// The argument order must match the placeholders: name and room for the first branch, then
		// room and name for the partition-wall branch.
		String[] whereArgs = new String[] { areaName, roomId, roomId, areaName };
		Cursor c = null;
		String result = "";

		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(qry, whereArgs);
			// Only the first matching area is used, and rows are ordered by AreaIndex.
			if (c.moveToNext()) {
				StringBuilder objJson = new StringBuilder();
				objJson.append("{");
				objJson.append("\"type\":1,\n");
				objJson.append("\"areaId\":\"" + roomId + "\",\n");
				objJson.append("\"id\":\"" + c.getString(0) + "\",");
				String snum = "1";
				if ("Ceiling".equalsIgnoreCase(areaName)) {
					snum = "-1";
				} else if ("Floor".equalsIgnoreCase(areaName)) {
					snum = "0";
				} else if (areaName.startsWith("Inside")) {
					snum = "2";
				}
				objJson.append("\"name\":\"" + areaName + "\",\"areaIndex\":"
						+ c.getString(2) + ",\"surfaceType\":" + snum + ",\n");

				ArrayList<FloorObjectWalls> wallPoints = getAdjacentPts(c
						.getString(0));
				// An area with no active wall points yields an empty string rather than a JSON
				// object without points.
				if (wallPoints == null) {
					return "";
				}
				if (wallPoints.size() == 0) {
					return "";
				}
				// write points of surface
				if (wallPoints != null && wallPoints.size() > 0) {
					objJson.append("\"points\":[");
					int i = 0;
					for (FloorObjectWalls fow : wallPoints) {
						// Surface points are scaled and then offset. For example, x1 = 2.5,
						// scaleFactor 12 and minX 100 give 130.0.
						double x = fow.get_x1()
								* (double) Double.parseDouble(scaleFactor + "");
						double y = fow.get_y1()
								* (double) Double.parseDouble(scaleFactor + "");
						x += minX;
						y += minY;

						boolean isCeiling = "Ceiling"
								.equalsIgnoreCase(areaName);
						boolean isFloor = "Floor".equalsIgnoreCase(areaName);
						if (isCeiling || isFloor) {
							objJson.append("{\"X\":" + x + ",\"Y\":" + y
									+ ",\"fixed\":1},");
						} else {
							// On wall surfaces the first two points are written with fixed 0 and
							// the rest with fixed 1; ceiling and floor points are always fixed 1.
							if (i == 0 || i == 1) {
								objJson.append("{\"X\":" + x + ",\"Y\":" + y
										+ ",\"fixed\":0},");
							} else {
								objJson.append("{\"X\":" + x + ",\"Y\":" + y
										+ ",\"fixed\":1},");
							}

						}

						i++;
					}
				}
				result = objJson.toString();
				// Each point above ends with "},", so the last character is that trailing comma;
				// it is cut before the array and object are closed.
				result = result.substring(0, (result.length() - 1));
				result = result + "]}";

			}
		} catch (Throwable e) {
			e.printStackTrace();

		} finally {
			closeCursor(c);
		}

		return result;
	}

	/**
	 * Returns the moisture point json strings of the first moisture area with
	 * the given name in the room or in its partition walls.
	 **/
	public static ArrayList<String> getMoistureAreaPointJson(String roomId,
			String areaName, int scaleFactor, int minX, int minY) {
		ArrayList<String> lst = new ArrayList<String>();
		String qry = "SELECT DISTINCT MA.*, CAST ( FP.PropertyValue AS int ) AS AreaIndex "
				+ "FROM  ( "
				+ "SELECT UniqueId, Name "
				+ "FROM FloorObject "
				+ "WHERE Type = 'MoistureArea' "
				+ " AND name=? "
				+ " AND (ifnull(active,'1')='1' or upper(active)='TRUE')"
				+ "AND ParentId = ? "
				+ "UNION "
				+ "SELECT UniqueId, Name "
				+ "FROM FloorObject "
				+ "WHERE ParentId IN "
				+ "( "
				+ "SELECT UniqueId FROM FloorObject WHERE Type = 'PartitionWall' AND (ifnull(active,'1')='1' or upper(active)='TRUE')"
				+ "AND ParentId = ? "
				+ ")"
				+ " AND Type = 'MoistureArea' "
				+ " AND name=? AND (ifnull(active,'1')='1' or upper(active)='TRUE')"
				+ ") MA "
				+ "LEFT JOIN FloorObjectProperties FP "
				+ "ON MA.UniqueId = FP.ParentId "
				+ "AND FP.PropertyName = 'AreaIndex' ORDER BY CAST ( FP.PropertyValue AS int )";
		String[] whereArgs = new String[] { areaName, roomId, roomId, areaName };
		Cursor c = null;
		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(qry, whereArgs);
			// Only the first area found is used, and its points are read with the active filter.
			if (c.moveToNext()) {
				ArrayList<MoistureMappingPoints> wallPoints = getMoistureMapPoints(
						c.getString(0), "1");
				for (MoistureMappingPoints mmp : wallPoints) {
					StringBuilder objJson = new StringBuilder();
					float x = Float.parseFloat(mmp.get_x())
							* (float) Float.parseFloat(scaleFactor + "");
					float y = Float.parseFloat(mmp.get_y())
							* (float) Float.parseFloat(scaleFactor + "");
					// A point whose scaled X truncates to 0 is shifted by 250 instead of minX (Y
					// uses 120 instead of minY). For example, 0.05 * 12 = 0.6 truncates to 0 and
					// becomes 250.6, while 0.4 * 12 = 4.8 becomes 4.8 + minX.
					x = x
							+ ((int) x != 0 ? (float) Float.parseFloat(minX
									+ "") : 250);
					y = y
							+ ((int) y != 0 ? (float) Float.parseFloat(minY
									+ "") : 120);

					String retStr = "0";
					// TRUE maps to 1 and FALSE to 0; any other non-empty value is written as is,
					// and an empty value gives 0.
					if ("TRUE".equalsIgnoreCase(mmp.get_removed())) {
						retStr = "1";
					} else if ("FALSE".equalsIgnoreCase(mmp.get_removed())) {
						retStr = "0";
					} else if (!StringUtil.isEmpty(mmp.get_removed())) {
						retStr = mmp.get_removed();
					}

					objJson.append("{\"type\":2," + "\"index\":\""
							+ mmp._point_tx + "\"," + "\"areaId\":\"" + roomId
							+ "\"," + "\"surfaceId\":\"" + c.getString(0) + "\","
							+ "\"id\":\"" + mmp._uniqueId + "\"," + "\"X\":"
							+ x + "," + "\"Y\":" + y + "," + "\"removed\":"
							+ retStr + "}");
					lst.add(objJson.toString());
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}

		return lst;
	}

	public static ArrayList<FloorObjectWalls> getFloorObjectWallsForMView(
			String moistureAreaId, String actv) {
		ArrayList<FloorObjectWalls> pts = new ArrayList<FloorObjectWalls>();
		String[] whereArgs = new String[] { moistureAreaId };
		String qry = "";
		// Any non-empty actv restricts the result to active walls; empty or null returns all
		// walls.
		if (!StringUtil.isEmpty(actv)) {
			qry = "SELECT * FROM FLOOROBJECTWALLS "
					+ "WHERE PARENTID=? AND (ifnull(active,'1')='1' or upper(active)='TRUE')"
					+ " ORDER BY ABS(WALLINDEX)";
		} else {
			qry = "SELECT * FROM FLOOROBJECTWALLS WHERE PARENTID=?"
					+ " ORDER BY ABS(WALLINDEX)";
		}

		Cursor c = null;
		try {

			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(qry, whereArgs);
			while (c.moveToNext()) {
				FloorObjectWalls walls = new FloorObjectWalls();
				// Columns are read by position from SELECT *, so this depends on the table's
				// column order.
				walls.set_uniqueId(c.getString(0));
				walls.set_parentId(c.getString(1));
				walls.set_floorId(c.getString(2));
				walls.set_wallIndex(c.getString(3));
				// Each numeric column is read in its own try, so one unreadable value leaves that
				// field at its default and the row is still added.
				try {
					walls.set_x1(c.getDouble(4));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					walls.set_y1(c.getDouble(5));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					walls.set_x2(c.getDouble(6));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					walls.set_y2(c.getDouble(7));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					walls.set_width(c.getDouble(8));
				} catch (Exception e) {
					e.printStackTrace();
				}
				walls.set_wallType(c.getString(9));
				walls.set_active(c.getString(10));
				pts.add(walls);
			}
		} catch (Throwable e) {
		}
		closeCursor(c);
		return pts;
	}

	public static ArrayList<FloorObjectWalls> getAdjacentPts(String moistureAreaId) {
		return getFloorObjectWallsForMView(moistureAreaId, "1");
	}

	public static ArrayList<PricingCategory> getPricingCategory(
			String proposalTypeId) {
		ArrayList<PricingCategory> list = null;

		Cursor c = null;
		String str = "Select Distinct GROUP_NM From Pricing_Reference_Items Where Parent_Id = ? AND GROUP_NM IS NOT NULL And IfNull(Active, 'true') = 'true' ORDER BY GROUP_NM";
		String[] whereArgs = new String[] { proposalTypeId };
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(str, whereArgs);
			// Returns null rather than an empty list when no group names match.
			if (c != null && c.getCount() > 0) {
				list = new ArrayList<PricingCategory>();
				while (c.moveToNext()) {
					PricingCategory cat = new PricingCategory();
					cat.set_groupName(c.getString(0));
					list.add(cat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return list;
	}

	public static ArrayList<PricingSavedItems> getPricingSavedItems(
			String templateId, String proposalTypeId) {
		ArrayList<PricingSavedItems> list = null;
		Cursor c = null;

		String qry = "SELECT ID,CAT_CD,ITEM_CD,ITEM_NOTE,RATE_VALUE,QTY_VALUE,UNIT_VALUE,"
				+ "ITEM_DESC,ATT_VALUE,CREATION_DT,UPDATE_DT "
				+ " FROM PRICING_SAVED_ITEMS WHERE PRICING_TEMP_ID  = ? AND "
				+ "PARENT_ID_TX  = ? AND PROJECT_ID = ? AND (IFNULL(ACTIVE,'1') = '1' "
				+ "OR UPPER(ACTIVE)='TRUE') "
				+ "UNION "
				+ "SELECT PRS.ID,PRS.CAT_CD,PRS.ITEM_CD,PRS.ITEM_NOTE,PRS.RATE_VALUE,PRS.QTY_VALUE,PRS.UNIT_VALUE,"
				+ "PRS.ITEM_DESC,PRS.ATT_VALUE,CREATION_DT,UPDATE_DT "
				+ " FROM PRICING_SAVED_ITEMS PRS "
				+ "WHERE  PRS.PRICING_TEMP_ID  = ? AND "
				+ " PRS.PARENT_ID_TX  = ? AND "
				+ " PRS.PROJECT_ID = ? AND "
				+ "(IFNULL( PRS.ACTIVE,'1') = '1' "
				+ "OR UPPER( PRS.ACTIVE)='TRUE') AND "
				+ "IFNULL(CAT_CD,'')='' AND IFNULL(ITEM_CD,'')=''";
		// The template, proposal type and loss id are repeated once for each UNION branch.
		String[] whereArgs = new String[] { templateId, proposalTypeId,
				Utils.getKeyValue("LOSSID"), templateId, proposalTypeId,
				Utils.getKeyValue("LOSSID") };

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(qry, whereArgs);
			// Returns null when no rows match, unlike the overload below, which always returns a
			// list.
			if (c.getCount() > 0) {
				list = new ArrayList<PricingSavedItems>();
				while (c.moveToNext()) {
					PricingSavedItems item = new PricingSavedItems();
					item.set_id(c.getString(0));
					item.set_catCd(c.getString(1));
					item.set_itemCd(c.getString(2));
					item.set_itemNote(c.getString(3));
					item.set_rateValue(c.getFloat(4));
					item.set_qtyValue(c.getFloat(5));
					item.set_unitValue(c.getString(6));
					item.set_itemDesc(StringUtil.toString(c.getString(7)));
					// Turns "%26" back into "&" in the description.
					item.set_itemDesc(item.get_itemDesc().replaceAll("%26", "&"));
					item.set_attValue(c.getString(8));
					item.set_creationDt(StringUtil.toString(c.getString(9)));
					item.set_updateDt(StringUtil.toString(c.getString(10)));
					list.add(item);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return list;
	}

	public static ArrayList<PricingSavedItems> getPricingSavedItems(
			String priTempId, boolean priTempSearch) {
		// Never null; empty when nothing matches or the query fails.
		ArrayList<PricingSavedItems> list = new ArrayList<PricingSavedItems>();
		Cursor c = null;
		String[] whereArgs = new String[1];
		String qry = "";
		if (priTempSearch) {
			qry = "SELECT ID,PARENT_ID_TX,CAT_CD,ITEM_CD,ITEM_NOTE,RATE_VALUE,QTY_VALUE,UNIT_VALUE,"
					+ "CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,ACTIVE,"
					+ "VENDOR_CODE,PROJECT_ID,PARENT_TYPE,ISEDITED,PRICING_TEMP_ID,"
					+ "ITEM_DESC,ACTIVE FROM PRICING_SAVED_ITEMS WHERE PRICING_TEMP_ID =? AND "
					+ "PROJECT_ID=?"
					+ " AND ( IFNULL(ACTIVE,'1') = '1' OR UPPER(ACTIVE) = 'TRUE') "
					+ "ORDER BY PARENT_ID_TX,CREATION_DT";
			whereArgs = new String[] { priTempId,
					String.valueOf(Utils.getKeyValue("LOSSID")) };
		} else {
			// This branch does not filter on ACTIVE, so inactive items are included.
			whereArgs[0] = Utils.getKeyValue("LOSSID");
			qry = "SELECT ID,PARENT_ID_TX,CAT_CD,ITEM_CD,ITEM_NOTE,RATE_VALUE,QTY_VALUE,UNIT_VALUE,"
					+ "CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,ACTIVE,"
					+ "VENDOR_CODE,PROJECT_ID,PARENT_TYPE,ISEDITED,PRICING_TEMP_ID,"
					+ "ITEM_DESC,ACTIVE FROM PRICING_SAVED_ITEMS WHERE PROJECT_ID=? "
					+ "ORDER BY PARENT_ID_TX,CREATION_DT";
		}
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(qry, whereArgs);

			while (c.moveToNext()) {
				PricingSavedItems item = new PricingSavedItems();
				item.set_id(c.getString(0));
				item.set_parentId(c.getString(1));
				item.set_catCd(c.getString(2));
				item.set_itemCd(c.getString(3));
				item.set_itemNote(c.getString(4));
				item.set_rateValue(c.getFloat(5));
				item.set_qtyValue(c.getFloat(6));
				item.set_unitValue(c.getString(7));
				item.set_creationUserId(c.getInt(8));
				item.set_creationDt(c.getString(9));
				item.set_updateUserId(c.getInt(10));
				item.set_updateDt(c.getString(11));
				item.set_active(c.getString(12));
				item.set_vendorCode(c.getString(13));
				item.set_projectId(c.getString(14));
				item.set_parentType(c.getString(15));
				item.set_isEdited(c.getString(16));
				item.set_priTempId(c.getString(17));
				item.set_itemDesc(c.getString(18));
				// ACTIVE is selected twice; this later setter replaces the value set from column
				// 12.
				item.set_active(StringUtil.toString(c.getString(19)));
				list.add(item);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return list;
	}
}
