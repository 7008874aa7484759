package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Builds object-literal text with unquoted keys for floor objects. Rows count as active when
 * ACTIVE is '1', TRUE in any case, or NULL. Every builder returns an empty or partial list instead
 * of throwing.
 */
public class GenericDAO extends BaseDAO
{
	public static ArrayList<String> getDoorJson(String areaId)
	{
		ArrayList<String> doorJsonList = new ArrayList<String>();
		// Doors are looked up under each active IrregularShape or Stairway child of the given
		// area, not under the area itself.
		String sql = "select da.guid_tx from dry_area da inner join floorobject fo on fo.uniqueid=da.guid_tx where da.parent_id_tx=? and fo.type  in ('IrregularShape','Stairway') and (da.active='1' or upper(da.active)='TRUE' OR da.ACTIVE IS NULL)";
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		Cursor c1 = null;
		try
		{
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[] { areaId });
			while (cursor.moveToNext())
			{
				String query = "SELECT UNIQUEID,NAME,LEFTVALUE,TOPVALUE,WIDTH,HEIGHT,TYPE,PARENTID,LENGTH FROM FLOOROBJECT WHERE PARENTID=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) and type='Door'";
				c1 = dbHelper.getWritableDatabase().rawQuery(query, new String[] { cursor.getString(0) });
				while (c1.moveToNext())
				{
					StringBuilder json = new StringBuilder();
					json.append("{\n");
					json.append("id : \"" + c1.getString(0) + "\",\n");
					String name = StringUtil.toString(c1.getString(1));
					name = StringUtil.isEmpty(name) ? "Door" : name;
					json.append("name : \"" + name + "\",\n");
					json.append("type : \"" + c1.getString(6) + "\",\n");
					json.append("points : [],\n");
					json.append("areaId : \"" + c1.getString(7) + "\",\n");
					// Any value that fails to parse here throws to the outer catch, which ends the
					// whole scan and returns only the doors built so far.
					float left = Float.parseFloat(c1.getString(2));
					float top = Float.parseFloat(c1.getString(3));
					// Stored positions are multiplied by 12 before output, e.g. a left value of
					// 2.5 is written as X : 30.0.
					left = left * 12.0f;
					top = top * 12.0f;
					json.append("X : " + left + ",\n");
					json.append("Y : " + top + ",\n");
					json.append("wallIndex : " + getFloorObjectPropertyValue(c1.getString(0), "ParentWallIndex") + ",\n");
					
					String type=getFloorObjectPropertyValue(c1.getString(0), "Type");
					String strHeight=c1.getString(5);
					float h=Float.parseFloat(strHeight);
					h=h*12.0f;
					String isWindow=getFloorObjectPropertyValue(c1.getString(0), "IsWindow");

					// A door is treated as a window when its name starts with WINDOW in any case,
					// or when IsWindow is "1" or TRUE.
					if(name.toUpperCase().startsWith("WINDOW") || "1".equalsIgnoreCase(isWindow) || "TRUE".equalsIgnoreCase(isWindow))	{
						json.append("window" + " : \"" + "true" + "\",\n");
						String baseHeight=getFloorObjectPropertyValue(c1.getString(0), "BaseHeight");
						if(!StringUtil.isEmpty(baseHeight)){
							float base=Float.parseFloat(baseHeight);
							base=base*12.0f;
							json.append("baseHeight : "+base+",\n");
						}else{
							// With no stored base height, the window uses the scaled door height
							// instead.
							json.append("baseHeight : "+h+",\n");
						}
						String sf = getFloorObjectPropertyValue(c1.getString(0), "SquareFeet");
						if(StringUtil.isEmpty(sf)){
							sf="0";
						}
						// Square feet is written as stored, unscaled, and "0" when empty.
						json.append("sqrFeet : "+sf+",\n");
					}
					String da = getFloorObjectPropertyValue(c1.getString(0), "Degree");
					// An empty degree property is written as angle 0.
					da = StringUtil.isEmpty(da) ? "0" : da;
					json.append("doorAngle : " + da + ",\n");
					json.append("passageType : \"" + type+"\",\n");
					String width = StringUtil.toString(c1.getString(8));
					float actWidth =0;
					// Both an empty value and the literal "0.0" take the 32.0 default, but a value
					// that fails to parse becomes 0 and gives length 0.0, not 32.0.
					if (!"0.0".equalsIgnoreCase(width) && !StringUtil.isEmpty(width)) {
						try {
							actWidth = Float.parseFloat(width);
						} catch (Exception e) {
							e.printStackTrace();
							actWidth = 0.0f;
						}
						actWidth = actWidth * 12.0f;
					} else {
						// default door length when none is stored
						actWidth = 32.0f;
					}
					json.append("length : " + actWidth + ",\n");
					json.append("height : " + h + "\n");
					json.append("}");
					doorJsonList.add(json.toString());
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		closeCursor(cursor);
		return doorJsonList;
	}
	
	

	public static ArrayList<String> getPartionWallJs(String areaId)
	{
		String sql = null;
		StringBuilder json;
		ArrayList<String> json2 = new ArrayList<String>();
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		Cursor partitionCursor = null;
		Cursor pointCursor = null;
		try
		{
			// Only IrregularShape children are searched here; Stairway children are not.
			sql = "select da.guid_tx from dry_area da inner join floorobject fo on fo.uniqueid=da.guid_tx where da.parent_id_tx=? and fo.type='IrregularShape' and (da.active='1' or upper(da.active)='TRUE' OR da.ACTIVE IS NULL)";
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[] { areaId });
			while (cursor.moveToNext())
			{
				sql = "SELECT UNIQUEID,NAME,LEFTVALUE,TOPVALUE,WIDTH,HEIGHT,TYPE,PARENTID,LENGTH FROM FLOOROBJECT WHERE PARENTID=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) and type='PartitionWall'";
				partitionCursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[] { cursor.getString(0) });
				while (partitionCursor.moveToNext())
				{
					json = new StringBuilder();
					json.append("{\n");
					json.append("id : \"" + partitionCursor.getString(0) + "\",\n");
					json.append("name : \"" + StringUtil.toString(partitionCursor.getString(1)) + "\",\n");
					json.append("type : \"" + partitionCursor.getString(6) + "\",\n");
					{
						sql = "SELECT x1,Y1,X2,Y2 FROM floorobjectwalls where parentid=? and wallindex='0' and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL)";
						pointCursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[] { partitionCursor.getString(0) });
						json.append("points : [{\n");
						while (pointCursor.moveToNext())
						{
							double x1 = Double.parseDouble(pointCursor.getString(0));
							double y1 = Double.parseDouble(pointCursor.getString(1));
							double x2 = Double.parseDouble(pointCursor.getString(2));
							double y2 = Double.parseDouble(pointCursor.getString(3));
							x1 = x1 * 12.0;
							y1 = y1 * 12.0;
							x2 = x2 * 12.0;
							y2 = y2 * 12.0;
							json.append("X : " + x1 + ",\n");
							json.append("Y : " + y1 + ",\n");
							json.append("}, {");
							json.append("X : " + x2 + ",\n");
							json.append("Y : " + y2 + "\n");
							// Only the first segment with wall index 0 is used. With no such row,
							// points becomes an array holding one object with no keys.
							break;
						}
						json.append("}],\n");
					}
					// The "height" key takes the HEIGHT column and "width" takes WIDTH, both
					// written as stored without the factor of 12 applied elsewhere.
					float length = Float.parseFloat(partitionCursor.getString(5));
					float width = Float.parseFloat(partitionCursor.getString(4));
					json.append("height : " + length + ",\n");
					json.append("width : " + width + ",\n");
					json.append("areaId : \"" +cursor.getString(0) + "\"");
					json.append("}");
					json2.add(json.toString());
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		closeCursor(cursor);
		return json2;
	}

	public static ArrayList<String> getArrowJs(String areaId)
	{
		ArrayList<String> arrowJsList = new ArrayList<String>();
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String query = "SELECT UNIQUEID,NAME,LEFTVALUE,TOPVALUE,WIDTH,LENGTH FROM FLOOROBJECT WHERE PARENTID=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) AND TYPE='Line'";
		Cursor cursor = null;
		try
		{
			cursor = dbHelper.getWritableDatabase().rawQuery(query, new String[] { areaId });
			while (cursor.moveToNext())
			{
				String id = cursor.getString(0);
				float x1 = Float.parseFloat(cursor.getString(2));
				float y1 = Float.parseFloat(cursor.getString(3));
				float width = Float.parseFloat(cursor.getString(4));
				float length = Float.parseFloat(cursor.getString(5));
				x1 = x1 * 12.0f;
				y1 = y1 * 12.0f;
				width = width * 12.0f;
				length = length * 12.0f;
				StringBuilder sb = new StringBuilder();
				sb.append("{\n");
				sb.append("id : \"" + id + "\",\n");
				sb.append("name : \"" + "Arrow1" + "\",\n");
				sb.append("type : \"" + "Line" + "\",\n");
				// X1 and Y1 take the scaled WIDTH and LENGTH columns, while X2 and Y2 take the
				// scaled LEFTVALUE and TOPVALUE.
				sb.append("points : []," + "X1" + " : " + (width) + "," + "\n");
				sb.append("Y1" + " : " + (length) + "," + "\n");
				sb.append("X2 : " + (x1) + "," + "\n");
				sb.append("Y2" + " : " + (y1) + "" + "\n");
				sb.append("}");
				arrowJsList.add(sb.toString());
			}
		}
		catch (Throwable t)
		{
		}
		closeCursor(cursor);
		return arrowJsList;
	}
	
	public static ArrayList<String> getTextJs(String areaId)
	{
		ArrayList<String> arrowJsList = new ArrayList<String>();
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String query = "SELECT UNIQUEID,NAME,LEFTVALUE,TOPVALUE,WIDTH,LENGTH,type FROM FLOOROBJECT WHERE PARENTID=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) AND TYPE='Text'";
		Cursor cursor = null;
		try
		{
			cursor = dbHelper.getWritableDatabase().rawQuery(query, new String[] { areaId });
			while (cursor.moveToNext())
			{
				String id = cursor.getString(0);
				float left = Float.parseFloat(cursor.getString(2));
				float top = Float.parseFloat(cursor.getString(3));
				left = left * 12.0f;
				top = top * 12.0f;
				StringBuilder json = new StringBuilder();
				json.append("{\n");
				json.append("id : \"" + id + "\",\n");
				json.append("name : \"" + cursor.getString(1) + "\",\n");
				json.append("type : \"" + "Text" + "\",\n");
				json.append("points : []," + "left" + " : " + (left) + "," + "\n");
				json.append("top : " + (top) + "" + ",\n");
				// The three colours are fixed strings, the same for every text item.
				json.append("backColor : \"" + "255.000000,255.000000,0.000000" + "\",\n");
				json.append("borderColor : \"" + "0.000000,0.000000,0.000000" + "\",\n");
				json.append("textColor : \"" + "0.0,0.0,0.0" + "\"\n");
				json.append("}");
				arrowJsList.add(json.toString());
			}
		}
		catch (Throwable t)
		{
		}
		closeCursor(cursor);
		return arrowJsList;
	}
	
	public static FloorObjectProperties getFloorObjectPropertyInfo(String parentId, String floorId, String propertyName)
	{
		FloorObjectProperties fop = null;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		final String query = "SELECT parentid,creation_user_id,creation_dt FROM FloorObjectProperties WHERE PARENTID=? AND FLOORID=? AND UPPER(PROPERTYNAME)=?";
		Cursor c = null;
		try
		{
			// The property name is upper-cased to match UPPER(PROPERTYNAME), so the lookup ignores
			// case. Only the first match is used; null is returned when there is none or on error.
			c = dbHelper.getWritableDatabase().rawQuery(query, new String[] { parentId, floorId, StringUtil.toString(propertyName).toUpperCase() });
			if (c.moveToNext())
			{
				fop = new FloorObjectProperties();
				fop.set_parentId(c.getString(0));
				fop.set_creationUserId(c.getString(1));
				fop.set_creationDt(c.getString(2));
			}
		}
		catch (Throwable t)
		{
		}
		closeCursor(c);
		return fop;
	}
	
	

	public static FloorObjectWalls getWall(String floorId, String moId, String wallIndex)
	{
		FloorObjectWalls fow = null;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor c = null;
		final String query = "SELECT UNIQUEID FROM FLOOROBJECTWALLS WHERE PARENTID=? AND FLOORID=?  AND WALLINDEX=?";
		try
		{
			// The first argument binds to PARENTID and the second to FLOORID. Returns null when no
			// row matches or the query fails.
			c = dbHelper.getWritableDatabase().rawQuery(query, new String[] { floorId, moId, wallIndex });
			if (c.moveToNext())
			{
				fow = new FloorObjectWalls();
				fow.set_uniqueId(c.getString(0));
			}
		}
		catch (Throwable t)
		{
		}
		return fow;
	}

	public static String getFoUniqueId(String floorId, String name)
	{
		String uid = null;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		final String query = "SELECT uniqueid FROM floorobject where parentid=? and type='MoistureArea' and name =? ";
		Cursor c = null;
		try
		{
			// Returns the first matching MoistureArea id, or null when none matches or the query
			// fails.
			c = dbHelper.getWritableDatabase().rawQuery(query, new String[] { floorId, name });
			if (c.moveToNext()) uid = c.getString(0);
		}
		catch (Throwable t)
		{
		}
		closeCursor(c);
		return uid;
	}
	
	public static String getInsideFoUniqueId(String floorId, String name)
	{
		String uid = null;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		final String query = "SELECT uniqueid FROM floorobject where parentid=? and type='PartitionWall' and name =? ";
		Cursor c = null;
		try
		{
			// Returns the first matching PartitionWall id, or null when none matches or the query
			// fails.
			c = dbHelper.getWritableDatabase().rawQuery(query, new String[] { floorId, name });
			if (c.moveToNext()) uid = c.getString(0);
		}
		catch (Throwable t)
		{
		}
		closeCursor(c);
		return uid;
	}

	public static String getWallUniqueId(String floorId, String areaId, int wallIndex)
	{
		String uid = null;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		final String query = "SELECT uniqueid FROM floorobjectwalls where parentid=? and floorid=? and WallIndex = ?";
		Cursor c = null;
		try
		{
			// floorId binds to parentid and areaId to floorid. The index is passed as text, e.g. 3
			// becomes "3".
			c = dbHelper.getWritableDatabase().rawQuery(query, new String[] { floorId, areaId,String.valueOf(wallIndex) });
			if (c.moveToNext()) uid = c.getString(0);
		}
		catch (Throwable t)
		{
		}
		closeCursor(c);
		return uid;
	}
	
	public static ArrayList<String> getEquipmentJsonForArea(String parentId){
		ArrayList<String> equipJsonList=new ArrayList<String>();
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String query="SELECT UNIQUEID,NAME,LEFTVALUE,TOPVALUE,TYPE,PARENTID FROM FLOOROBJECT WHERE PARENTID= ? AND UPPER(TYPE)='EQUIPMENT' AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
		Cursor cursor=null;
		try {
			cursor=dbHelper.getWritableDatabase().rawQuery(query,new String[]{parentId});
			while(cursor.moveToNext()){
				StringBuilder sb=new StringBuilder();
				sb.append("{");
				sb.append("id : \""+cursor.getString(0)+"\",\n");
				sb.append("name : \""+cursor.getString(1)+"\",\n");
				sb.append("type : \""+cursor.getString(4)+"\",\n");
				sb.append("points : [],\n");
				sb.append("areaId : \""+cursor.getString(5)+"\",\n");
				float left=Float.parseFloat(cursor.getString(2));
				float top=Float.parseFloat(cursor.getString(3));
				left=left*12.0f;
				top=top*12.0f;
				sb.append("X : "+left+",\n");
				sb.append("Y : "+top+",\n");
				
				String rootType="O";
				// The root type comes from the first letter of the name, which is case-sensitive,
				// and anything else falls back to "O". A null name throws and ends the scan.
				if(cursor.getString(1).startsWith("A"))
					rootType="A";
				else if(cursor.getString(1).startsWith("D"))
					rootType="D";
				else if(cursor.getString(1).startsWith("C"))
					rootType="C";
				else if(cursor.getString(1).startsWith("R"))
					rootType="R";
				else if(cursor.getString(1).startsWith("S"))
					rootType="S";
				sb.append("roottype : \""+rootType+"\",\n");
				String specificType="";
				// "S" matches no branch, so it keeps the empty specific type, as "R" does.
				if("A".equalsIgnoreCase(rootType))
					specificType=getFloorObjectPropertyValue(cursor.getString(0), "AirMoverType");
				else if("D".equalsIgnoreCase(rootType))
					specificType=getFloorObjectPropertyValue(cursor.getString(0), "SubType");
				else if("C".equalsIgnoreCase(rootType))
					specificType=getFloorObjectPropertyValue(cursor.getString(0), "SubType");
				else if("R".startsWith(rootType))
					specificType="";
				else if("O".equalsIgnoreCase(rootType))
					specificType=getFloorObjectPropertyValue(cursor.getString(0), "OtherType");
				sb.append("specifictype : \""+ specificType+"\",\n");
				// Only the "O" root type carries a subtype. Every other type gets an empty string.
				if("O".equalsIgnoreCase(rootType))
					sb.append("subtype : \""+getFloorObjectPropertyValue(cursor.getString(0), "SubType")+"\",\n");
				else
					sb.append("subtype : "+"\"\",\n");
				sb.append("barcode : "+"\"\",\n");
				
				String startedAt=getFloorObjectPropertyValue(cursor.getString(0), "StartedAt");
				String stoppedAt=getFloorObjectPropertyValue(cursor.getString(0), "StoppedAt");
				long stop=0;
				long start=0;
				
				if(!StringUtil.isEmpty(stoppedAt)){
					try {
						stop=StringUtil.getMillis(StringUtil.convertDateFormat(stoppedAt));
					} catch (Exception e) {
					}
				}
				if(!StringUtil.isEmpty(startedAt)){
					try {
						startedAt=StringUtil.convertDateFormat(startedAt);
					} catch (Exception e) {
					}
					// This call is outside the inner try, so a failure here reaches the outer
					// catch and ends the scan with the rows collected so far. A failed stop time
					// instead just stays 0.
					start=StringUtil.getMillis(startedAt);
				}
				
				sb.append("start : "+start+",\n");
				sb.append("stop : "+stop+",\n");
				sb.append("color : \"255.000000,255.000000,255.000000\",\n");
				sb.append("metric : 0");
				sb.append("}");
				equipJsonList.add(sb.toString());
			}
		} catch (Throwable e) {
		}
		closeCursor(cursor);
		return equipJsonList;
	}
}
