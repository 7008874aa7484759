package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.Segments;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class GenericDAO extends BaseDAO {

	public static ArrayList<LossPictures> getExternalSystemsLossPictures(String lossGuid, String pictureTag) {
		LossPictures pictures;
		ArrayList<LossPictures> captions = new ArrayList<LossPictures>();
		Cursor cursor = null;
		String selectQuery;

		// The picture filters sit in the LEFT JOIN's ON clause, so a loss with no matching picture
		// still returns one row with null picture columns. The GROUP BY cuts the result to one row
		// per loss and contact name.
		selectQuery = "SELECT LPIC.PARENT_ID_TX, LPIC.PARENT_TYPE, LPIC.GUID_TX, LPIC.ACTIVE, LPIC.TAG, LPIC.PIC_PATH, " +
						"LPIC.ISUPLOADED, LPIC.IMG_LAT, LPIC.IMG_LON, LPIC.NOTE " +
						"FROM LOSS L " +
						"LEFT JOIN LOSSPIC LPIC ON L.GUID_TX = LPIC.PARENT_ID_TX AND (IFNULL(LPIC .ACTIVE,'1') = '1' OR UPPER(LPIC .ACTIVE) = 'TRUE') AND " +
						"LPIC.PARENT_TYPE <> 'FLOOR' AND LPIC.PARENT_TYPE <> 'SKETCH' AND IFNULL(LPIC.TAG, 'LOSS') = ? " +
						"WHERE L.GUID_TX = ? " +
						"AND (IFNULL(L.ACTIVE, '1') = '1' OR UPPER(L.ACTIVE) = 'TRUE') " +
						"GROUP BY L.GUID_TX, L.CONTACT_NM";

		try {
			// This order matches the placeholders, because the tag in the ON clause comes before
			// the loss id in WHERE. Untagged pictures count as tag 'LOSS', and a null ACTIVE
			// counts as active.
			String[] params = new String[]{pictureTag, lossGuid};

			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(selectQuery, params);
			while (cursor.moveToNext()) {
				pictures = new LossPictures();
				// Stored parent ids hold "&" as "%26", so it is turned back here.
				pictures.set_parentId(StringUtil.toString(cursor.getString(0)).replaceAll("%26", "&"));
				pictures.set_parentType(cursor.getString(1));
				pictures.set_guid(cursor.getString(2));
				pictures.set_active(cursor.getString(3));
				pictures.set_tag(cursor.getString(4));
				pictures.set_picPath(cursor.getString(5));
				pictures.set_isUploaded(cursor.getString(6));
				pictures.set_lat(cursor.getString(7));
				pictures.set_lon(cursor.getString(8));
				pictures.set_notes(cursor.getString(9));
				captions.add(pictures);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return captions;
	}

	/**
	 * Returns the first picture row with this guid, or null when there is none or on error.
	 */
	public static LossPictures getExternalPicture(String picGuid) {
		LossPictures pictures = null;
		Cursor cursor = null;
		String selectQuery;

		selectQuery = "SELECT LPIC.PARENT_ID_TX, LPIC.PARENT_TYPE, LPIC.GUID_TX, LPIC.ACTIVE, LPIC.TAG, LPIC.PIC_PATH, " +
						"LPIC.ISUPLOADED, LPIC.IMG_LAT, LPIC.IMG_LON, LPIC.NOTE " +
						"FROM LOSSPIC LPIC " +
						"WHERE LPIC.GUID_TX = ? ";

		try {
			String[] params = new String[]{picGuid};

			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(selectQuery, params);
			while (cursor.moveToNext()) {
				pictures = new LossPictures();
				pictures.set_parentId(StringUtil.toString(cursor.getString(0)).replaceAll("%26", "&"));
				pictures.set_parentType(cursor.getString(1));
				pictures.set_guid(cursor.getString(2));
				pictures.set_active(cursor.getString(3));
				pictures.set_tag(cursor.getString(4));
				pictures.set_picPath(cursor.getString(5));
				pictures.set_isUploaded(cursor.getString(6));
				pictures.set_lat(cursor.getString(7));
				pictures.set_lon(cursor.getString(8));
				pictures.set_notes(cursor.getString(9));
				return pictures;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	public static ArrayList<DryLevel> getDryLevels(String parentId, String actFlag, String guid) {
		DryLevel dl;
		ArrayList<DryLevel> dLevels = new ArrayList<DryLevel>();
		String selectQuery = "";
		Cursor cursor = null;
		DBHelper dbh = DBInitializer.getDbHelper();

		if (!StringUtil.isEmpty(actFlag)) {
			// A null ACTIVE passes this filter. An empty actFlag drops the active filter
			// altogether.
			selectQuery = "SELECT * FROM DRY_LEVEL WHERE PARENT_ID_TX=? AND (ACTIVE=? OR ACTIVE IS NULL)";
			String[] params = new String[]{parentId, actFlag};
			// rawQuery runs before the try, so a database error here reaches the caller instead of
			// being printed.
			cursor = dbh.getWritableDatabase().rawQuery(selectQuery, params);
		} else {
			selectQuery = "SELECT * FROM DRY_LEVEL WHERE PARENT_ID_TX=?";
			String[] params = new String[]{parentId};
			cursor = dbh.getWritableDatabase().rawQuery(selectQuery, params);
		}
		try {
			while (cursor.moveToNext()) {
				dl = new DryLevel();
				// SELECT * is read by position, so these indexes depend on the column order of
				// DRY_LEVEL.
				dl.set_guid_tx(cursor.getString(6));
				dl.set_level_nm(cursor.getString(2));
				dl.set_level_id_nb(cursor.getString(0));
				dl.set_parent_id_nb(cursor.getString(1));
				dl.set_level_desc(cursor.getString(3));
				dl.set_creation_user_id(cursor.getString(5));
				dl.set_creation_dt(cursor.getString(4));
				dl.set_parent_id_tx(cursor.getString(7));
				dl.set_active(cursor.getString(8));
				if (!dl.get_guid_tx().equalsIgnoreCase(guid)) {//To exclude current level.
					dLevels.add(dl);
				}
			}//end while.
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return dLevels;
	}//endof fun.

	public static ArrayList<DryLevel> getDryLevels(String parentId, String actFlag) {
		DryLevel dl;
		ArrayList<DryLevel> dLevels = new ArrayList<DryLevel>();
		String selectQuery = "";
		Cursor cursor = null;
		DBHelper dbh = DBInitializer.getDbHelper();

		if (!StringUtil.isEmpty(actFlag)) {
			selectQuery = "SELECT * FROM DRY_LEVEL WHERE PARENT_ID_TX=? AND (ACTIVE=? OR ACTIVE IS NULL)";
			String[] params = new String[]{parentId, actFlag};
			cursor = dbh.getWritableDatabase().rawQuery(selectQuery, params);
		} else {
			selectQuery = "SELECT * FROM DRY_LEVEL WHERE PARENT_ID_TX=?";
			String[] params = new String[]{parentId};
			cursor = dbh.getWritableDatabase().rawQuery(selectQuery, params);
		}
		try {
			while (cursor.moveToNext()) {
				dl = new DryLevel();
				// SELECT * is read by position, so these indexes depend on the column order of
				// DRY_LEVEL.
				dl.set_guid_tx(cursor.getString(6));
				dl.set_level_nm(cursor.getString(2));
				dl.set_level_id_nb(cursor.getString(0));
				dl.set_parent_id_nb(cursor.getString(1));
				dl.set_level_desc(cursor.getString(3));
				dl.set_creation_user_id(cursor.getString(5));
				dl.set_creation_dt(cursor.getString(4));
				dl.set_parent_id_tx(cursor.getString(7));
				dl.set_active(cursor.getString(8));
				dLevels.add(dl);
			}//end while.
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return dLevels;
	}//endof fun.


	public static LossPictures getPicturePath(String selectQuery, String tagName) {
		LossPictures pic = null;
		Cursor cursor = null;
		try {
			String[] params = new String[]{tagName};
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(selectQuery, params);
			// Only the first row is used. The caller's query needs one placeholder and must return
			// path and notes, with the tag as an optional third column.
			if (cursor.moveToNext()) {
				pic = new LossPictures();
				pic.set_picPath(cursor.getString(0));
				pic.set_notes(cursor.getString(1));
				// A query without a third column leaves the tag unset instead of failing.
				try {
					pic.set_tag(cursor.getString(2));
				} catch (Exception e) {
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return pic;
	}


	public static ArrayList<DocumentInfo> getAllDocs(String parentId, String parentType) {
		DocumentInfo di;
		ArrayList<DocumentInfo> docsInfo = new ArrayList<DocumentInfo>();
		Cursor cursor = null;
		DBHelper dh = DBInitializer.getDbHelper();
		String selectQry = "";
		try {
			if (!StringUtil.isEmpty(parentId)) {
				selectQry = "SELECT * FROM DOCUMENTS WHERE PARENTID=? and parenttype=?";
				// parentId only picks this branch. The value bound is the current LOSSID key
				// value, not parentId.
				String[] params = new String[]{Utils.getKeyValue("LOSSID"), parentType};
				cursor = dh.getWritableDatabase().rawQuery(selectQry, params);
			} else {//Showing all docs.
				// The column is upper-cased, so the bound value must stay upper case to exclude
				// every spelling of LOSS_DOCUMENT.
				selectQry = "SELECT * FROM DOCUMENTS WHERE UPPER(parenttype)<>?";
				String[] params = new String[]{"LOSS_DOCUMENT"};
				cursor = dh.getWritableDatabase().rawQuery(selectQry, params);
			}

			// Errors here are swallowed without a trace, which leaves the documents read so far.
			while (cursor.moveToNext()) {
				di = new DocumentInfo();
				di.set_id(cursor.getString(0));
				di.set_fileName(cursor.getString(1));
				di.set_displayName(cursor.getString(2));
				di.set_parentId(cursor.getString(3));
				di.set_parentType(cursor.getString(4));
				di.set_notes(StringUtil.toString(cursor.getString(5)));
				// Only documents whose display name contains a dot are listed.
				if (!StringUtil.isEmpty(di.get_displayName())) {
					if (di.get_displayName().contains(".")) {
						docsInfo.add(di);
					}
				}
			}
		} catch (Throwable e) {

		} finally {
			closeCursor(cursor);
		}
		return docsInfo;
	}

	public static String getFilePath(String docId) {
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			String selectQry = "SELECT FILENM FROM DOCUMENTS WHERE ID = ?";
			String[] params = new String[]{docId};
			cursor = dh.getWritableDatabase().rawQuery(selectQry, params);
			// Returns the first match only, and "" when there is no row or on error.
			while (cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return "";
	}


	public static String getDocumentDisplayName(String docId) {
		Cursor cursor = null;
		String selectQry = "SELECT DISPNM FROM DOCUMENTS WHERE ID = ?";
		String[] params = new String[]{docId};

		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(selectQry, params);
			// Returns the first match only, and "" when there is no row or on error.
			while (cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return "";
	}

	/*
	 *
	 * Getting Segments.
	 */
	public static ArrayList<Segments> getSegments(String chamberGuid) {
		Cursor cursor = null;
		String query = "SELECT UNIQUEID,PARENTID,SEGMENTTYPE,SEGMENT,ACTIVE FROM SEGMENTS WHERE PARENTID=?";
		String[] params = new String[]{chamberGuid};
		ArrayList<Segments> segs = new ArrayList<Segments>();
		Segments s;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			while (cursor.moveToNext()) {
				s = new Segments();
				s.set_uniqueId(cursor.getString(0));
				s.set_parentId(cursor.getString(1));
				s.set_segmentType(cursor.getString(2));
				s.set_segment(cursor.getString(3));
				// A null or empty ACTIVE is reported as "1". Inactive segments are returned as
				// well.
				if (!StringUtil.isEmpty(cursor.getString(4))) {
					s.set_active(cursor.getString(4));
				} else {
					s.set_active("1");
				}
				segs.add(s);
			}
		} catch (Throwable e) {

		} finally {
			closeCursor(cursor);
		}
		return segs;
	}

	/**
	 * Builds one path entry per active segment of the area, offset by left and topHeight. The
	 * width argument is not read.
	 */
	public static ArrayList<String> getSegmentJson(String areaId, int width, int left, int topHeight) {
		Cursor cursor = null;
		ArrayList<String> segments = new ArrayList<String>();
		String query = "SELECT UNIQUEID,PARENTID,SEGMENT FROM SEGMENTS WHERE PARENTID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE) = 'TRUE') ";
		String[] params = new String[]{areaId};
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			StringBuilder sb;
			float xf;
			float yf;
			while (cursor.moveToNext()) {
				sb = new StringBuilder();
				sb.append("{");
				sb.append("\"id\":\"" + cursor.getString(0) + "\"");
				sb.append(",");
				sb.append("\"areaId\":\"" + cursor.getString(1) + "\"");
				sb.append(",");
				sb.append("\"type\":3");
				sb.append(",");
				sb.append("\"segtype\":0");
				sb.append(",");
				sb.append("\"datastring\":\"M");
				String segment = StringUtil.toString(cursor.getString(2));
				StringTokenizer mt = new StringTokenizer(segment, "$");
				String s;
				StringTokenizer st;
				StringTokenizer stxy;
				// A "$" after the first character marks a multi-point segment. A segment with no
				// "$", or one that starts with "$", goes through the single-point branch.
				int index = segment.indexOf("$");//for multi segments like L shape.
				if (index > 0) {
					while (mt.hasMoreTokens()) {
						s = mt.nextToken();
						stxy = new StringTokenizer(s, ",");
						int localIndex = 0;
						xf = 0;
						yf = 0;
						// The first token is x and every later token overwrites y, so "1,2,3"
						// gives x=1 and y=3. A token that is not a number throws, which ends the
						// list at the rows already added.
						while (stxy.hasMoreTokens()) {
							if (localIndex == 0) {
								xf = Float.parseFloat(stxy.nextToken());
							} else {
								yf = Float.parseFloat(stxy.nextToken());
							}
							localIndex++;//next co-ordinate.
						}
						// Each point is scaled by 12 and then shifted by the offsets. For example,
						// x=2.5 with left=10 gives 40.0, and y=1 with topHeight=5 gives 17.0.
						sb.append(" " + ((xf * 12) + left) + " " + ((yf * 12) + topHeight) + " L");
					}//end MTOKEN LOOP.
				} else {//size=1;
					st = new StringTokenizer(segment, ",");
					int i = 0;
					// An empty segment yields one point that sits exactly at left and topHeight.
					xf = 0;
					yf = 0;
					while (st.hasMoreTokens()) {
						if (i == 0) {
							xf = Float.parseFloat(st.nextToken());
						} else {
							yf = Float.parseFloat(st.nextToken());
						}
						i++;
					}
					sb.append(" " + ((xf * 12) + left) + " " + ((yf * 12) + topHeight) + " L");
				}
				// Every point ends with " L", so these two deletes drop the last "L" and its
				// space. The result looks like "M x1 y1 L x2 y2".
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);
				sb.append("\"");
				sb.append("}");
				segments.add(sb.toString());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return segments;
	}

	public static String getPartionWallGuid(String parentId, String floorId, String wallRight) {
		Cursor cursor = null;
		String guid = "";
		String query = "SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? AND NAME=? AND FLOORID=? and (active='1' or active is null)";
		// The order follows PARENTID, NAME and FLOORID in the query. The result is "" when there
		// is no match.
		String[] params = new String[]{parentId, wallRight, floorId};
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			if (cursor.moveToNext()) {
				guid = cursor.getString(0);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return guid;
	}

	/**
	 * Returns one object literal per removed wall under each irregular-shape dry area of the
	 * parent.
	 */
	public static ArrayList<String> getRemoveWallJson(String parentId) {
		Cursor cursor = null, child = null;
		ArrayList<String> list = new ArrayList<>();
		String query = "";
		DBHelper dbh = DBInitializer.getDbHelper();
		String[] params = new String[]{parentId};
		try {
			query = "select da.guid_tx from dry_area da inner join floorobject fo on fo.uniqueid=da.guid_tx where da.parent_id_tx=? and fo.type='IrregularShape' and (da.active='1' or upper(da.active)='TRUE' OR da.ACTIVE IS NULL)";
			cursor = dbh.getWritableDatabase().rawQuery(query, params);
			while (cursor.moveToNext()) {
				// A second cursor reads the removed walls of each area row and is closed before
				// the next outer row.
				query = "SELECT UNIQUEID,NAME,LEFTVALUE,TOPVALUE,WIDTH,HEIGHT,TYPE,PARENTID,LENGTH FROM FLOOROBJECT WHERE PARENTID=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) and type='RemoveWall'";
				params = new String[]{cursor.getString(0)};
				child = dbh.getWritableDatabase().rawQuery(query, params);
				while (child.moveToNext()) {
					// The keys are unquoted, so each entry is a JavaScript object literal rather
					// than strict JSON.
					StringBuilder sb = new StringBuilder();
					sb.append("{\n");
					sb.append("id : \"" + child.getString(0) + "\",\n");
					String n = StringUtil.toString(child.getString(1));
					n = StringUtil.isEmpty(n) ? "MissingWall1" : n;
					sb.append("name : \"" + n + "\",\n");
					sb.append("type : \"" + child.getString(6) + "\",\n");
					sb.append("points : [],\n");
					sb.append("areaId : \"" + child.getString(7) + "\",\n");//parentId.
					// X, Y and the height are parsed without a guard, so a bad value ends the list
					// at the entries already added.
					float x = Float.parseFloat(child.getString(2));
					float y = Float.parseFloat(child.getString(3));
					sb.append("X : " + (x * 12) + ",\n");
					sb.append("Y : " + (y * 12) + ",\n");
					sb.append("wallIndex : " + getFloorObjectPropertyValue(child.getString(0), "ParentWallIndex") + ",\n");//adding wall index.
					float l = 0;
					try {
						l = Float.parseFloat(child.getString(4));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Lengths are stored in feet and emitted in inches, so 3.5 gives 42.0. A
					// stored width that cannot be parsed leaves 0.
					l = l * 12;
					// the "Width" property overrides the stored width when present
					String toFeet = getFloorObjectPropertyValue(child.getString(0), "Width");
					if (!StringUtil.isEmpty(toFeet)) {
						l = Float.parseFloat(toFeet) * 12;
					}
					float h = Float.parseFloat(child.getString(5)) * 12;
					sb.append("length : " + l + ",\n");
					sb.append("height : " + h + "\n");
					sb.append("}");
					list.add(sb.toString());
				}
				closeCursor(child);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	public static ArrayList<MtOtherEquipments> getOtherEquipments() {
		Cursor cursor = null;
		ArrayList<MtOtherEquipments> otherEquips = null;
		MtOtherEquipments p;
		String query = "";
		Loss l = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String params[] = new String[]{l.get_pri_acct_cd(), l.get_franid()};

		try {
			// Blank equipment types are reported and sorted as "--". Rows for the loss's franchise
			// and for 'SYSTEM' are both included.
			query = "select distinct (case when ifnull(upper(EQUIP_TYPE),'') = '' then '--' else upper(EQUIP_TYPE) end) as TYPE from MT_OTHER_EQUIPMENT where " +
					"(IFNULL(ACTIVE ,'1')='1' or UPPER(ACTIVE) = 'TRUE') and PRI_ACCT_CD=? and (FRANID  in (?,'SYSTEM')) order by (case when ifnull(upper(EQUIP_TYPE),'') = '' then '--' else upper(EQUIP_TYPE) end)";
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			// When there are no rows the list stays null, so callers get null rather than an empty
			// list.
			if (cursor.getCount() > 0) otherEquips = new ArrayList<MtOtherEquipments>();
			while (cursor.moveToNext()) {
				p = new MtOtherEquipments();
				p.set_equipType(cursor.getString(0));
				otherEquips.add(p);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return otherEquips;
	}

	/**
	 * The query must take exactly one placeholder. Returns the first column of the first row, or
	 * "" when there is no row.
	 */
	public static String getDryChamberId(String query, String partitionGuid) {
		Cursor cursor = null;
		String[] params = new String[]{partitionGuid};

		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
			while (cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return "";
	}
}
