package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.AreaforPicture;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.Pictureguideline;
import com.fenrotix.mitigation.beans.VAlidationQuery;
import com.fenrotix.mitigation.util.SortByStatusCode;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Collections;

public class GenericDAO extends BaseDAO {
	
	/**
	 * This call is responsible for loading picture guideline list. Only
	 * guidelines whose entity query is empty or returns rows for the loss are
	 * loaded. Call passes lossid (primary account and franchise are taken from
	 * the loss), sorttype ("ALL" will display by type=LOSS/AREA/EQP/ACTION ITEM
	 * etc and other code will sort by status code only), program guid ("ALL"
	 * will bring guidelines of all programs, otherwise only the given program)
	 * and category (matched upper-cased against the category, or the type when
	 * the category is empty).
	 * 
	 * @param lossID
	 * @param sortType
	 * @param progguid
	 * @param category
	 * @return
	 */
	public static ArrayList<Pictureguideline> loadPictureGuidlinesForProgramAndCategory(
			String lossID, String sortType, String progguid, String category) {
		ArrayList<Pictureguideline> lst_Pic = new ArrayList<Pictureguideline>();
		ArrayList<Pictureguideline> fnl_Pic = new ArrayList<Pictureguideline>();
		Cursor cursor = null;
		// The loss and the category are used before the try block, so a null category or a null
		// loss throws to the caller.
		final Loss loss = getLoss(lossID, "1");

		String SQL_QRY = "";
		String[] PARAMS;

		// "ALL" is matched case-insensitively. That branch drops both program filters and adds
		// PROGTYPE: 'P' for project tags, 'D' for defaults.
		if (!"ALL".equalsIgnoreCase(progguid)) {
			SQL_QRY = "SELECT *  "
					+ "FROM (          SELECT *            FROM (                     SELECT ( "
					+ "                               SELECT Length(PDG.EntityQuery)"
					+ "                                  FROM ProjectPictureTags P "
					+ "                                WHERE P.Code = PDG.Code "
					+ "                           ) "
					+ "                           AS Slno, "
					+ "                           Type, "
					+ "                           Code, "
					+ "                           EntityQuery, "
					+ "                           ValidationQuery, "
					+ "                           DisplayName, "
					+ "                           Message, "
					+ "                           OrderNo, "
					+ "                           ProgramName, "
					+ "                           PROGRAMGUID AS ProgramId, "
					+ "                           category "
					+ "                      FROM ProjectPictureTags PDG "
					+ "                     WHERE ProjectId = ? AND "
					+ "                           UPPER(DEVICETYPE) = 'ANDROID' AND "
					+ "                           (CASE WHEN IFNULL(Category, '') = '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END) = ? "
					+ "                            AND PROGRAMGUID = ? "
					+ "                    UNION "
					+ "                    SELECT ( "
					+ "                               SELECT Length(PGD.EntityQuery) "
					+ "                                  FROM PictureGuidelineDefaults P "
					+ "                                WHERE P.Code = PGD.Code "
					+ "                           ) "
					+ "                           AS Slno, "
					+ "                           Type, "
					+ "                           Code, "
					+ "                           EntityQuery, "
					+ "                           ValidationQuery, "
					+ "                           DisplayName, "
					+ "                           Message, "
					+ "                           OrderNo, "
					+ "                           ProgramName, "
					+ "                           ProgramId,category "
					+ "                      FROM PictureGuidelineDefaults PGD "
					+ "                     WHERE PRIMARYACCOUNT = ? AND "
					+ "                           FRANID IN (?, 'SYSTEM') AND "
					+ "                           (IFNULL(ACTIVE, '1') = '1' OR "
					+ "                            UPPER(ACTIVE) = 'TRUE') AND "
					+ "                           (CASE WHEN IFNULL(Category, '') = '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END) = ? AND UPPER(DEVICETYPE) = 'ANDROID' "
					+ "                           AND ProgramId = ?"
					+ "                )          GROUP BY ProgramId, "
					+ "                   ProgramName, "
					+ "                   OrderNo, "
					+ "                   Type, "
					+ "                   Code, "
					+ "                   EntityQuery, "
					+ "                   ValidationQuery, "
					+ "                   DisplayName, "
					+ "                   Message, "
					+ "                   slno          ORDER BY SLNO DESC "
					+ "     )  GROUP BY ProgramId, "
					+ "         ProgramName, "
					+ "         OrderNo, "
					+ "         Type, "
					+ "         Code ";

			// Values are bound in placeholder order: ProjectId, category, program guid, then
			// primary account, franchise, category, program id for the defaults half. There are 7
			// in total.
			PARAMS = new String[] { lossID, category.toUpperCase(),
					progguid, loss.get_pri_acct_cd(), loss.get_franid(),
					category.toUpperCase(), progguid };
		} else {
			SQL_QRY = "SELECT *  "
					+ "FROM (          SELECT *            FROM (                     SELECT ( "
					+ "                               SELECT Length(PDG.EntityQuery)"
					+ "                                  FROM ProjectPictureTags P "
					+ "                                WHERE P.Code = PDG.Code "
					+ "                           ) "
					+ "                           AS Slno, "
					+ "                           Type, "
					+ "                           Code, "
					+ "                           EntityQuery, "
					+ "                           ValidationQuery, "
					+ "                           DisplayName, "
					+ "                           Message, "
					+ "                           OrderNo, "
					+ "                           ProgramName, "
					+ "                           PROGRAMGUID AS ProgramId, "
					+ "                           category,'P' as  PROGTYPE "
					+ "                      FROM ProjectPictureTags PDG "
					+ "                     WHERE ProjectId = ? AND "
					+ "                           UPPER(DEVICETYPE) = 'ANDROID' AND "
					+ "                           (CASE WHEN IFNULL(Category, '') = '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END) = ? "
					+ "                    UNION "
					+ "                    SELECT ( "
					+ "                               SELECT Length(PGD.EntityQuery) "
					+ "                                  FROM PictureGuidelineDefaults P "
					+ "                                WHERE P.Code = PGD.Code "
					+ "                           ) "
					+ "                           AS Slno, "
					+ "                           Type, "
					+ "                           Code, "
					+ "                           EntityQuery, "
					+ "                           ValidationQuery, "
					+ "                           DisplayName, "
					+ "                           Message, "
					+ "                           OrderNo, "
					+ "                           ProgramName, "
					+ "                           ProgramId,category,'D' as  PROGTYPE "
					+ "                      FROM PictureGuidelineDefaults PGD "
					+ "                     WHERE PRIMARYACCOUNT = ? AND "
					+ "                           FRANID IN (?, 'SYSTEM') AND "
					+ "                           (IFNULL(ACTIVE, '1') = '1' OR "
					+ "                            UPPER(ACTIVE) = 'TRUE') AND "
					+ "                           (CASE WHEN IFNULL(Category, '') = '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END) = ? AND UPPER(DEVICETYPE) = 'ANDROID' "
					+ "                )          GROUP BY ProgramId, "
					+ "                   ProgramName, "
					+ "                   OrderNo, "
					+ "                   Type, "
					+ "                   Code, "
					+ "                   EntityQuery, "
					+ "                   ValidationQuery, "
					+ "                   DisplayName, "
					+ "                   Message, "
					+ "                   slno          ORDER BY SLNO DESC "
					+ "     )  GROUP BY ProgramId, "
					+ "         ProgramName, "
					+ "         OrderNo, "
					+ "         Type, "
					+ "         Code ";
			// There are 5 values here because this branch has no program filters.
			PARAMS = new String[] { lossID, category.toUpperCase(),
					loss.get_pri_acct_cd(), loss.get_franid(),
					category.toUpperCase() };
		}
		
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(SQL_QRY, PARAMS);

			Pictureguideline pic;
			String defQry2 = null;
			if (cursor.getCount() > 0) {
				// keys of guidelines already added, to skip duplicates
				ArrayList<String> complist = new ArrayList<String>();
				// Column order from the query: 0 Slno, 1 Type, 2 Code, 3 EntityQuery, 4
				// ValidationQuery, 5 DisplayName, 6 Message, 7 OrderNo, 8 ProgramName, 9
				// ProgramId, 10 category, and 11 PROGTYPE only for "ALL".
				while (cursor.moveToNext()) {
					pic = new Pictureguideline();
					pic.setDisplayname(cursor.getString(5));
					pic.setMasswg(cursor.getString(6));
					pic.setType(cursor.getString(1));
					pic.setCode(cursor.getString(2));
					defQry2 = cursor.getString(3);
					pic.setCategory(cursor.getString(10).toUpperCase());
					// An empty category gets a display name from its type. A category equal to the
					// raw type code is also replaced, e.g. EQP becomes EQUIPMENT.
					if ("DRYAREA".equalsIgnoreCase(pic.getType())) {
						if (StringUtil.isEmpty(pic.getCategory()))
							pic.setCategory("ROOM");
					} else if ("EQP".equalsIgnoreCase(pic.getType())) {
						if (StringUtil.isEmpty(pic.getCategory()))
							pic.setCategory("EQUIPMENT");
						else if ("EQP".equalsIgnoreCase(pic.getCategory()))
							pic.setCategory("EQUIPMENT");
					} else if ("MMPOINT".equalsIgnoreCase(pic.getType())) {
						if (StringUtil.isEmpty(pic.getCategory()))
							pic.setCategory("MOISTURE POINT");
						else if ("MMPOINT".equalsIgnoreCase(pic.getCategory()))
							pic.setCategory("MOISTURE POINT");
					} else if ("DRYLEVEL".equalsIgnoreCase(pic.getType())) {

					}

					pic.setEntityQ(defQry2);
					if (!StringUtil.isEmpty(pic.getCategory()))
						pic.setDisplayType(pic.getCategory());
					else
						pic.setDisplayType(cursor.getString(2));

					pic.setProgramId(cursor.getString(9));
					pic.setProgramName(cursor.getString(8));

					VAlidationQuery vqry = getGenericwValidatonQry2(lossID, pic.getCode(),pic.getType(), pic.getProgramId());
					// Status is -1 when no validation query is found, 0 when its id is 0, and 1
					// for any other id. getSortedList orders by this code.
					if (vqry == null)
						pic.setStatusCode(-1);
					else{
						int cnt = vqry.get_id();
						if (cnt == 0) {
							pic.setStatusCode(0);
						} else {
							pic.setStatusCode(1);
						}
					}
					
					// PROGTYPE is only selected when all programs are loaded
					try {
						// getColumnIndex gives -1 when the column is absent, and reading it
						// throws, so the program code stays unset.
						pic.setProgramCode(cursor.getString(cursor.getColumnIndex("PROGTYPE")));
					} catch (Throwable e) {
					}
					
					// The duplicate key is Code|EntityQuery|ValidationQuery|Type. The first row
					// with a key is kept, and later rows with the same key are dropped even if
					// their program differs.
					String id=cursor.getString(cursor.getColumnIndex("Code"))+"|"+cursor.getString(cursor.getColumnIndex("EntityQuery"))+"|"+cursor.getString(cursor.getColumnIndex("ValidationQuery"))+"|"+cursor.getString(cursor.getColumnIndex("Type"));
					// A guideline is kept only when its type's items exist for the loss
					// (preValidateQry2 == 1) and its entity query is empty or returns rows.
					int validatecode = preValidateQry2(pic.getType());
					if (validatecode == 1) {
						if (StringUtil.isEmpty(defQry2)) {
							if (!complist.contains(id))
								fnl_Pic.add(pic);
							// The key is recorded even when already present, so the list can hold
							// repeats. Only contains() is relied on.
							complist.add(id);
						} else {
							if (getEntityQueryResult(lossID, defQry2) == 1){
								if (!complist.contains(id))
									fnl_Pic.add(pic);
								complist.add(id);
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		// An empty result skips sorting, so getSortedList never gets an empty list.
		return fnl_Pic.size() > 0 ? getSortedList(fnl_Pic, sortType) : lst_Pic;
	}

	private static String formatQryTxt(String qrytxt) {

		// Order matters. "%26" is decoded first so "%26gt;" becomes "&gt;" and then ">". " &gt;"
		// runs before "&gt;" so the space before it is removed, e.g. "a &gt; b" becomes "a> b".
		qrytxt = qrytxt.replace("%26", "&");
		qrytxt = qrytxt.replace("&lt;&gt;", "<>");
		qrytxt = qrytxt.replace(" &gt;", ">");
		qrytxt = qrytxt.replace("&gt;", ">");
		qrytxt = qrytxt.replace("&lt;", "<");
		qrytxt = qrytxt.replace(" &lt;", "<");
		qrytxt = qrytxt.replace("&#xD;", "");
		qrytxt = qrytxt.replace("&#xA;", "");
		// These rename table and column names in the stored query to the names used by the local
		// tables.
		qrytxt = qrytxt.replace("CameraImage", "LOSSPIC");
		qrytxt = qrytxt.replace("PARENT_GUID", "PARENT_ID_TX");
		qrytxt = qrytxt.replace("ifnull(ACTIVE,1) <> 0",
				" (ifnull(ACTIVE, '1') = '1' OR upper(active) = 'TRUE')");
		// Double quotes become single quotes so string literals in the stored query read as SQLite
		// strings.
		qrytxt = qrytxt.replace('"', '\'');
		return qrytxt;
	}

	// a query that fails to run counts as a match
	private static int getEntityQueryResult(String lossid, String qry) {
		int cnt = 1;
		Cursor cursor = null;
		try {
			qry = formatQryTxt(qry);
			// The loss id is pasted into the text, not bound, so the stored query must contain the
			// ###LOSSID### marker where the id belongs.
			qry = qry.replace("###LOSSID###", lossid);
			String PARAMS[] = {};
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, PARAMS);
			// Any returned row counts as a match. A query with no rows gives 0.
			if (!cursor.moveToNext() || cursor.getCount() <= 0) {
				cnt = 0;
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return cnt;
	}

	private static ArrayList<Pictureguideline> getSortedList(
			ArrayList<Pictureguideline> list, String sortOrder) {
		ArrayList<Pictureguideline> newList = new ArrayList<Pictureguideline>();
		if ("ALL".equalsIgnoreCase(sortOrder)) {
			// Items are grouped by contiguous runs of equal type, and each run is sorted by status
			// code on its own. Example: types LOSS, LOSS, EQP, LOSS give three groups, LOSS(2),
			// EQP(1), LOSS(1), not two. list.get(0) requires a non-empty list, which the caller
			// guarantees.
			int j = 0;
			String type = list.get(0).getType();
			int len = list.size();
			ArrayList<Pictureguideline> lst1 = new ArrayList<Pictureguideline>();
			boolean doneLoop = false;
			for (int i = 0; i < len; i++) {
				if (type.equalsIgnoreCase(list.get(i).getType())) {
					lst1.add(list.get(i));
					doneLoop = false;
				} else {
					Collections.sort(lst1, new SortByStatusCode());
					for (j = 0; j < lst1.size(); j++) {
						newList.add(lst1.get(j));
					}
					lst1 = new ArrayList<Pictureguideline>();
					doneLoop = true;
				}
				type = list.get(i).getType();
				// a new type starts here: handle this item again in the new group
				if (doneLoop)
					i--;
			}
			// This flushes the last run, which the loop never closes itself.
			Collections.sort(lst1, new SortByStatusCode());
			for (j = 0; j < lst1.size(); j++) {
				newList.add(lst1.get(j));
			}
		} else {
			Collections.sort(list, new SortByStatusCode());
			newList = list;
		}
		return newList;
	}

	private static int preValidateQry2(String type) {
		String lossid = null;
		int cnt = 1;
		// LOSS and any type not listed below give 1, so they always pass. The listed types pass
		// only when the loss has at least one active item of that kind.
		if ("LOSS".equalsIgnoreCase(type));
		else if ("DRYAREA".equalsIgnoreCase(type)) {
			// The loss id comes from the stored "LOSSID" key, not from the lossID passed to the
			// caller.
			lossid = Utils.getKeyValue("LOSSID");
			cnt = getAreaExistsForLoss(lossid);
		} else if ("EQP".equalsIgnoreCase(type)) {
			lossid = Utils.getKeyValue("LOSSID");
			cnt = getEqpExistsForLoss(lossid);
		} else if ("MMPOINT".equalsIgnoreCase(type)) {
			lossid = Utils.getKeyValue("LOSSID");
			cnt = getMMPointExistsForLoss(lossid);
		} else if ("SMARTFORM".equalsIgnoreCase(type)) {
			lossid = Utils.getKeyValue("LOSSID");
			cnt = getSmartFormExistsForLoss(lossid);
		} else if ("WORKAUTH".equalsIgnoreCase(type)) {
			lossid = Utils.getKeyValue("LOSSID");
			cnt = getWorkAuthExistsForLoss(lossid);
		} else if ("DRYLEVEL".equalsIgnoreCase(type)) {
			lossid = Utils.getKeyValue("LOSSID");
			cnt = getDryLevelExistsForLoss(lossid);
		} else if ("ACTIONITEM".equalsIgnoreCase(type)) {
			lossid = Utils.getKeyValue("LOSSID");
			cnt = getActionItemForLoss(lossid);
		}
		return cnt;
	}
	


	private static int getDryLevelExistsForLoss(String lossId) {
		int cnt = 0;

		if (getDryLevel(lossId) != null)
			cnt = 1;

		// This clamps the count to 0 or 1.
		return cnt >= 1 ? 1 : cnt;
	}

	private static int getAreaExistsForLoss(String lossId) {
		// An area counts only when both it and its dry level are active. A null ACTIVE counts as
		// active, and 'TRUE' counts in any case.
		String qry = " select COUNT(fo.guid_tx) from  dry_area fo  INNER JOIN DRY_LEVEL DL "
				+ "ON fo.parent_id_tx=DL.GUID_TX  and (ifnull(FO.active,'1')='1'  or upper(FO.active)='TRUE')  "
				+ "AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') "
				+ " AND DL.PARENT_ID_TX=?";
		String[] PARAMS = { lossId };
		int cnt = 0;
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, PARAMS);
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return cnt >= 1 ? 1 : cnt;
	}

	private static int getEqpExistsForLoss(String lossId) {
		// Only floor objects of type EQUIPMENT on an active level of this loss are counted.
		String qry = " select COUNT(fo.uniqueid) from  floorobject fo  INNER JOIN DRY_LEVEL DL "
				+ "ON FO.FLOORID=DL.GUID_TX  and (ifnull(FO.active,'1')='1'  or upper(FO.active)='TRUE') "
				+ "and upper(fo.type)='EQUIPMENT' "
				+ "AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') "
				+ " AND DL.PARENT_ID_TX=?";
		String[] PARAMS = { lossId };
		int cnt = 0;
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
					qry, PARAMS);
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return cnt >= 1 ? 1 : cnt;
	}

	private static int getSmartFormExistsForLoss(String lossId) {
		String qry = "SELECT COUNT(*) FROM DYNAMIC_RECORD WHERE PROJECTID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		String[] PARAMS = { lossId };
		int cnt = 0;
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
					qry, PARAMS);
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return cnt >= 1 ? 1 : cnt;
	}

	private static int getActionItemForLoss(String lossId) {
		String qry = "SELECT COUNT(*) FROM ACTION_ITEM WHERE PROJECT_ID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		String[] PARAMS = { lossId };
		int cnt = 0;
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
					qry, PARAMS);
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return cnt >= 1 ? 1 : cnt;
	}

	private static int getWorkAuthExistsForLoss(String lossId) {
		String qry = "SELECT COUNT(*) FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE WHERE PROJECT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		String[] PARAMS = { lossId };
		int cnt = 0;
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
					qry, PARAMS);
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return cnt >= 1 ? 1 : cnt;
	}

	private static int getMMPointExistsForLoss(String lossId) {
		// A point counts only when the point, its floor object and that object's dry level are all
		// active.
		String qry = "select COUNT(mpt.uniqueid) from MoistureMappingPoints mpt inner join  "
				+ "floorobject fo on fo.UNIQUEID=mpt.PARENTID AND "
				+ "(ifnull(FO.active,'1')='1' or upper(FO.active)='TRUE')  AND "
				+ "(IFNULL(MPT.ACTIVE,'1')='1' OR UPPER(MPT.ACTIVE)='TRUE') "
				+ " INNER JOIN DRY_LEVEL DL ON FO.FLOORID=DL.GUID_TX  AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE')  AND DL.PARENT_ID_TX=?";
		String[] PARAMS = { lossId };
		int cnt = 0;
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, PARAMS);
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return cnt >= 1 ? 1 : cnt;
	}

	public static ArrayList<AreaforPicture> getMMPointsForPicGuideLineByLossId(
			String lossid) {
		ArrayList<AreaforPicture> lst = new ArrayList<AreaforPicture>();
		// Display text is built as area [level] > object > PT:point, e.g. "Kitchen [Level 1] >
		// Unit A > PT:3". Rows need an active area, level, object and point.
		String qry = "SELECT MPT.UNIQUEID,FO.NAME,DA.AREA_NM || ' [' || DL.level_NM || '] > ' || FO.NAME || ' > PT:' "
				+ "|| MPT.POINT_TX AS DISPLAYTEXT  FROM MoistureMappingPoints mpt         "
				+ " INNER JOIN  floorobject fo ON fo.UNIQUEID = mpt.PARENTID AND             "
				+ "(ifnull(FO.active, '1') = '1' OR                 upper(FO.active) = 'TRUE') AND "
				+ "(IFNULL(MPT.ACTIVE, '1') = '1' OR                 UPPER(MPT.ACTIVE) = 'TRUE') "
				+ " INNER JOIN  DRY_LEVEL DL ON FO.FLOORID = DL.GUID_TX AND "
				+ "(IFNULL(DL.ACTIVE, '1') = '1' OR                 UPPER(DL.ACTIVE) = 'TRUE') "
				+ " INNER JOIN  DRY_AREA DA ON DA.GUID_TX = FO.PARENTID AND "
				+ "(IFNULL(DA.ACTIVE, '1') = '1' OR                 UPPER(DA.ACTIVE) = 'TRUE') AND "
				+ "DL.PARENT_ID_TX = ?";
		String[] PARAMS = { lossid };
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, PARAMS);
			AreaforPicture ap;
			while (cursor.moveToNext()) {
				ap = new AreaforPicture();
				ap.set_id(cursor.getString(0));
				ap.set_dname(cursor.getString(2));
				lst.add(ap);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return lst;
	}

	public static int getImageCount(String lossGuid, String parentType,String tag) {
		int cnt = 0;
		String PARAMS[] = { lossGuid, parentType,tag };
		// Returns 0 when the query fails or finds nothing.
		String qry = "SELECT COUNT(*) FROM LOSSPIC WHERE LOSS_GUID=? and PARENT_TYPE=? and tag=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, PARAMS);
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return cnt;
	}

	public static ArrayList<LossPictures> getLossPictures(String lossGuid,
			String parentType, String tag,String parentId){
		ArrayList<LossPictures> lst = new ArrayList<LossPictures>();
		String PARAMS[] = { lossGuid, parentType,tag,parentId };
		// Pictures are returned newest first, and an empty list comes back on any failure.
		String qry = "SELECT guid_Tx,pic_path FROM LOSSPIC WHERE LOSS_GUID=? and PARENT_TYPE=? and " +
				"tag=? and parent_id_tx=? AND " +
				"(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') order by creation_Dt desc";
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
					qry, PARAMS);
			LossPictures pic;
			while (cursor.moveToNext()) {
				pic = new LossPictures();
				pic.set_guid(cursor.getString(0));
				pic.set_picPath(cursor.getString(1));
				lst.add(pic);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return lst;
	}

	public static ArrayList<LossPictures> getLossPictures(String lossGuid,
			String parentType, String tag){
		ArrayList<LossPictures> lst = new ArrayList<LossPictures>();
		String PARAMS[] = { lossGuid, parentType,tag};
		// This is the same as the overload above but not limited to one parent id.
		String qry = "SELECT guid_Tx,pic_path FROM LOSSPIC WHERE LOSS_GUID=? and PARENT_TYPE=? and " +
				"tag=? AND " +
				"(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') order by creation_Dt desc";
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
					qry, PARAMS);
			LossPictures pic;
			while (cursor.moveToNext()) {
				pic = new LossPictures();
				pic.set_guid(cursor.getString(0));
				pic.set_picPath(cursor.getString(1));
				lst.add(pic);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		return lst;
	}
}
