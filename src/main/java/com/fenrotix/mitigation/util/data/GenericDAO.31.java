package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.Comment;
import com.fenrotix.mitigation.beans.CustomPoints;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DryPsychroReadingDetails;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LossSource;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.ReferalSourceTypes;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

	/**
	 * Returns an empty FloorObject when the shape has no active walls or the query fails. Columns
	 * are 0 UniqueId, 1 X1, 2 Y1, 3 X2, 4 Y2.
	 */
	public static FloorObject getLeftAndTop(String id) {
		String[] cp = new String[] { id };
		FloorObject obj = new FloorObject();
		// Keeps only the wall whose lower X end is smallest, with ties broken by its lower Y end.
		Cursor c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("Select * From (select UniqueId, Cast(x1 As Float) X1, Cast(y1 As Float) Y1,  Cast(x2 As Float) X2, Cast(y2 As Float) Y2 from FLOOROBJECTWALLS where parentid=? and (ifnull(active,'1')='1' or upper(active)='TRUE')) P Order By Case When X1 < X2 Then X1 Else X2 End, Case When Y1 < Y2 Then Y1 else Y2 end limit 1", cp);
		try {

			if (c.moveToNext()) {

				// Of that wall's two endpoints, takes the one with the smaller Y. A tie takes (X1,
				// Y1).
				if (c.getFloat(2) <= c.getFloat(4)) {
					obj.set_leftValue(String.valueOf(c.getFloat(1)));
					obj.set_topValue(String.valueOf(c.getFloat(2)));

				} else {
					obj.set_leftValue(String.valueOf(c.getFloat(3)));
					obj.set_topValue(String.valueOf(c.getFloat(4)));

				}

			}

		} catch (Throwable t) {
		} finally {
			closeCursor(c);
		}
		return obj;
	}

	/**
	 * Returns null, not an empty array, when there are no rows or the query fails. Inactive rows
	 * are not filtered out here.
	 */
	public static String[] getCustomShape() {
		Cursor c = null;
		String[] retVal = null;
		String[] cp = new String[] { "CU-Shapes" };
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT Name FROM FloorObject WHERE FloorId = ?",
					cp);
			if (c != null && c.getCount() > 0) {
				retVal = new String[c.getCount()];
				int index = 0;
				while (c.moveToNext()) {
					retVal[index] = c.getString(0);
					index++;
				}
			}

		} catch (Throwable t) {

		} finally {
			closeCursor(c);
		}
		return retVal;
	}

	/**
	 * Only active rows, where active is null, '1' or 'TRUE'. Returns an empty list, never null.
	 */
	public static ArrayList<FloorObject> getCustomShapeObject() {
		ArrayList<FloorObject> listCustomShapes = new ArrayList<FloorObject>();
		Cursor c = null;
		String[] retVal = null;
		String[] cp = new String[] { "CU-Shapes" };
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT distinct uniqueid,name FROM FloorObject WHERE FloorId = ? and (active='1' or active is null or upper(active)='TRUE') ", cp);
			if (c != null && c.getCount() > 0) {
				retVal = new String[c.getCount()];
				FloorObject floorObject;
				while (c.moveToNext()) {
					floorObject = new FloorObject();
					floorObject.set_uniqueId(c.getString(0));
					floorObject.set_name(c.getString(1));
					listCustomShapes.add(floorObject);
				}
			}

		} catch (Throwable t) {

		} finally {
			closeCursor(c);
		}
		return listCustomShapes;
	}

	/**
	 * Builds JSON members without the enclosing braces, e.g.
	 * "name":"Box","height":96.000000,"points":[...],"widths":[...]. Returns "" when no
	 * FloorObject row matches.
	 */
	public static String getCustomShapeJson(String id) {

		Cursor c = null;
		Cursor cursor = null;
		StringBuilder buff = new StringBuilder();
		String[] cp = new String[] { id };
		StringBuilder jsonPoint = new StringBuilder();
		StringBuilder jsonWidth = new StringBuilder();

		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			c = dbHelper.getWritableDatabase().rawQuery("select * from FloorObject where UniqueId=?", cp);
			if (c.moveToNext()) {
				// height in inches

				String fl = String.format("\"name\":\"%s\",\"height\":%f",
						c.getString(1), c.getFloat(6) * 12f);
				// Column 6 is scaled by 12, so 8 becomes 96.000000.
				buff.append(fl);

				// Each wall's thickness comes from the "<WallIndex>-Thickness" property, e.g.
				// "2-Thickness". It is 4 when that property is missing.
				cursor = dbHelper.getWritableDatabase().rawQuery(
						"SELECT FW.X1,FW.Y1, CAST ( ifnull( ( SELECT PropertyValue FROM FloorObjectProperties WHERE ParentId = FW.ParentId AND PropertyName = CAST ( FW.WallIndex AS text ) || '-Thickness' ) , 4 )  AS float ) AS Thickness FROM FloorObjectWalls FW WHERE ParentId = ? AND ifnull(FW.ACTIVE,'1') = '1' ORDER BY WallIndex",
						cp);

				double dx, dy, dthick;

				String fr;

				while (cursor.moveToNext()) {
					dx = cursor.getDouble(0); // X1
					dy = cursor.getDouble(1); // Y1
					dthick = cursor.getDouble(2); // Thickness

					// Coordinates get the same ×12 scaling as the height, e.g. X1 = 10 becomes
					// 120.000000.
					fr = String.format("{\"X\":%f,\"Y\":%f},", dx * 12, dy * 12);
					jsonPoint.append(fr);

					fr = String.format("%f,", dthick);
					jsonWidth.append(fr);
				}

				// drop trailing commas
				if (jsonPoint.charAt(jsonPoint.length() - 1) == ',')
					jsonPoint.deleteCharAt(jsonPoint.length() - 1);
				// With no wall rows, charAt(-1) throws. The catch swallows it, so the result holds
				// only name and height, with no points or widths.
				if (jsonWidth.charAt(jsonWidth.length() - 1) == ',')
					jsonWidth.deleteCharAt(jsonWidth.length() - 1);

				fl = String.format(
						"\"points\":[%s],\"widths\":[%s]",
						jsonPoint.toString(), jsonWidth.toString());
				// Joins the name/height members to points/widths. Only this comma separates them.
				buff.append(",");
				buff.append(fl);
			}

		} catch (Throwable t) {
		} finally {
			closeCursor(c);
			closeCursor(cursor);
		}

		return buff.toString();
	}

	public static String getPricingItemDescription(String catCD, String itemCd){
		String desc=null;
		String[] cp = new String[] { catCD,itemCd};
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT ITEM_DESC FROM PRICING_REFERENCE_ITEMS WHERE CAT_CD=? AND ITEM_CD=? and (ifnull(active,'1')='1' or upper(active)='TRUE')", cp);

			if (c.moveToNext()) {
				desc = c.getString(0);
			}

		} catch (Throwable t) {
		} finally {
			closeCursor(c);
		}
		return desc;
	}

	/**
	 * Returns the active walls' X1/Y1 in WallIndex order, unscaled. The list is empty when the
	 * shape or its walls are missing, or when the query fails.
	 */
	public static ArrayList<CustomPoints> getCustomShapePoints(String id) {
		ArrayList<CustomPoints> listCustomPoints = new ArrayList<CustomPoints>();
		
		Cursor c = null;
		Cursor cursor = null;
		String[] cp = new String[] { id };
		StringBuilder jsonPoint = new StringBuilder();
		StringBuilder jsonWidth = new StringBuilder();

		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			c = dbHelper.getWritableDatabase().rawQuery("select * from FloorObject where UniqueId=?", cp);
			if (c.moveToNext()) {

				String fl = String.format("\"name\":\"%s\",\"height\":%f",
						c.getString(1), c.getFloat(6) * 12f);

				cursor = dbHelper.getWritableDatabase().rawQuery("SELECT FW.X1,FW.Y1, CAST ( ifnull( ( SELECT PropertyValue FROM FloorObjectProperties WHERE ParentId = FW.ParentId AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND PropertyName = CAST ( FW.WallIndex AS text ) || '-Thickness' ) , 4 )  AS float ) AS Thickness FROM FloorObjectWalls FW WHERE ParentId = ? AND (ifnull(FW.ACTIVE,'1') = '1' or upper(active)='TRUE') ORDER BY WallIndex", cp);

				double dx, dy, dthick;

				while (cursor.moveToNext()) {
					dx = cursor.getDouble(0); // X1
					dy = cursor.getDouble(1); // Y1
					
					CustomPoints customPoints=new CustomPoints();
					
					customPoints.setX(dx);
					customPoints.setY(dy);
					
					listCustomPoints.add(customPoints);
					
					dthick = cursor.getDouble(2); // Thickness

					fl = String.format("{\"X\":%f,\"Y\":%f},", dx, dy);
					jsonPoint.append(fl);

					fl = String.format("%f,", dthick);
					jsonWidth.append(fl);
				}

				// drop trailing commas
				if (jsonPoint.charAt(jsonPoint.length() - 1) == ',')
					jsonPoint.deleteCharAt(jsonPoint.length() - 1);
				if (jsonWidth.charAt(jsonWidth.length() - 1) == ',')
					jsonWidth.deleteCharAt(jsonWidth.length() - 1);

				fl = String.format("\"points\":[%s],\"widths\":[%s]",
						jsonPoint.toString(), jsonWidth.toString());
			}

		} catch (Throwable t) {
		} finally {
			closeCursor(c);
			closeCursor(cursor);
		}
		return listCustomPoints;
	}

	/**
	 * Returns 0 when no row matches or the query fails.
	 */
	public static double getConversionFactor(String classId) {

		String[] cp = new String[] { classId };
		Cursor c = null;

		double gpp = 0;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
					"SELECT ACH_ID_NB FROM DESICANNTFACTOR WHERE CLASS_ID_NB=?",
					cp);

			if (c.moveToNext()) {
				gpp = c.getDouble(0);
			}

		} catch (Throwable t) {
		}
		// Runs after the catch, since every Throwable is swallowed above.
		closeCursor(c);
		return gpp;
	}

	private static boolean isNumeric(String str) {
		return Utils.isNumeric(str);
	}

	/**
	 * Returns "" when the code has no match.
	 */
	public static String getLossSourcDisplayText(String sourceCd) {
		String sourceds = "";
		String[] cp = new String[] { sourceCd };
		Cursor cur = null;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT DISTINCT SOURCE_DS_TX FROM LOSS_SOURCE WHERE SOURCE_CD_TX = ? ", cp);
			if (cur.moveToNext()) {
				sourceds = cur.getString(0);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return sourceds;
	}

	/**
	 * Lists only sources for the current supervisor's account, sorted by description.
	 */
	public static ArrayList<LossSource> getLossSources() {
		ArrayList<LossSource> list = new ArrayList<LossSource>();
		String[] cp = new String[] { SupervisorInfo.supervisor_pri_acct_cd };
		Cursor cur = null;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT DISTINCT GUID_TX,SOURCE_CD_TX,SOURCE_DS_TX FROM LOSS_SOURCE " +
					"WHERE (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE') AND PRI_ACCT_CD=? ORDER BY SOURCE_DS_TX", cp);
			while (cur.moveToNext()) {
				LossSource obj = new LossSource();
				obj.set_guidTx(cur.getString(0));
				obj.set_sourceCdTx(cur.getString(1));
				obj.set_sourceDsTx(cur.getString(2));
				list.add(obj);

			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		// An "Other" entry with a new GUID is always appended last, even when the query fails. The
		// list is never empty.
		LossSource obj = new LossSource();
		obj.set_guidTx(StringUtil.getGuid());
		obj.set_sourceCdTx("OTHER");
		obj.set_sourceDsTx("Other");
		list.add(obj);

		return list;
	}

	/**
	 * Returns an empty list on no match or on failure.
	 */
	public static ArrayList<ReferalSourceTypes> getReferalSources() {
		ArrayList<ReferalSourceTypes> list = new ArrayList<ReferalSourceTypes>();
		String[] cp = new String[] { SupervisorInfo.supervisor_pri_acct_cd };
		Cursor cur = null;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT DISTINCT CODE,NAME,PRI_ACCT_CD " +
					"FROM REFERRAL_SOURCE_TYPES WHERE (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE') AND PRI_ACCT_CD=? ORDER BY CODE", cp);
			while (cur.moveToNext()) {
				ReferalSourceTypes obj = new ReferalSourceTypes();
				obj.setCode(cur.getString(0));
				obj.setName(cur.getString(1));
				obj.setPriAcctCd(cur.getString(2));

				list.add(obj);

			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cur);
		}
		return list;
	}

	/**
	 * True if any active moisture point sits on an active floor object of this dry area. Any error
	 * gives false.
	 */
	public static boolean isAreaHasPoint(String dryAreaGuid) {
		String[] cp = new String[] { dryAreaGuid };
		Cursor cur = null;
		Boolean point = false;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT MMP.UNIQUEID FROM MoistureMappingPoints MMP " +
					"INNER JOIN FLOOROBJECT FO ON MMP.PARENTID=FO.UNIQUEID " +
					"INNER JOIN DRY_AREA DA ON DA.GUID_TX=FO.PARENTID " +
					"WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL)  " +
					"AND (MMP.ACTIVE='1' OR UPPER(MMP.ACTIVE)='TRUE' OR MMP.ACTIVE IS NULL) AND DA.GUID_TX=?", cp);

			if (cur.moveToNext()) {
				point = true;
			}

		} catch (Throwable t) {
			point = false;
		} finally {
			closeCursor(cur);
		}

		return point;
	}

    public static boolean isAreaHasPoint2(String dryAreaGuid) {
        String[] cp = new String[] { dryAreaGuid };
        Cursor cur = null;
        Boolean point = false;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT MMP.UNIQUEID FROM MoistureMappingPoints MMP " +
                    "INNER JOIN FLOOROBJECT FO ON MMP.PARENTID=FO.UNIQUEID " +
                    "INNER JOIN DRY_AREA DA ON DA.GUID_TX=FO.PARENTID " +
                    "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL)  " +
                    "AND (MMP.ACTIVE='1' OR UPPER(MMP.ACTIVE)='TRUE' OR MMP.ACTIVE IS NULL) AND DA.GUID_TX=?", cp);

            if (cur.moveToNext()) {
                point = true;
            } else {
                // Closed early because the fallback below runs its own queries.
                closeCursor(cur);
                ArrayList<MoistureReading> outerWallPtsList = new ArrayList<MoistureReading>();
                // Falls back to the records that addInnerWallRecords adds for this area. Any entry
                // it adds counts as a point.
                addInnerWallRecords(dryAreaGuid, outerWallPtsList);
                if (outerWallPtsList.size() > 0) point= true;
            }

        } catch (Throwable t) {
            point = false;
        } finally {
            closeCursor(cur);
        }
        return point;
    }

	public static String getDynamicFormName(String id) {
		String formName = null;
		String[] cp = new String[] { id };
		Cursor cur = null;
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT FORMNAME FROM DYNAMIC_FORMS WHERE ID=?",
					cp);

			if (cur.moveToNext()) {
				formName = cur.getString(0);
			}

		} catch (Throwable t) {
		} finally {
			closeCursor(cur);
		}
		return formName;
	}

	/**
	 * Returns null, not an empty list, when there are no rows or the query fails.
	 */
	public static ArrayList<DryPsychroReadingDetails> getPsyChrometricReadings() {

		String pasId = Utils.getKeyValue("LOSSID");
		Cursor curCheck = null;
		ArrayList<DryPsychroReadingDetails> readingDetailsList = null;
		// The first branch reads outside logs, whose chamber is a LEFT JOIN, so chamber columns
		// can be null. The second branch reads chamber logs.
		StringBuilder query= new StringBuilder()
					.append("SELECT X.* FROM (")
					.append("SELECT DC.CHAMBER_NM,DC.GUID_TX,DOL.GUID_TX AS PARENTID,DOLD.GUID_TX AS GUID,DOL.LOG_NM || (CASE WHEN IFNULL(DH.NAME,'')  ='' ")
					.append("  THEN '' ELSE '[' || DH.NAME || ']' END  ) AS LOGNM,DOL.LOG_CD,DH.NAME,DOLD.LOG_DET_TEMP,DOLD.LOG_DET_RH,DOLD.LOG_DET_GPP,DOLD.LOG_DET_GD,DOLD.LOG_DET_TS AS TIMESTAMP,DOLD.TRIP,DOLD.TRIPDAY,ODO.CURRENT_DEHU_READING  AS METER ,ODO.GUID_TX AS METERGUID FROM DRY_OUTSIDE_LOG DOL ")
					.append("LEFT JOIN DRY_CHAMBER DC ON DC.GUID_TX = DOL.PARENT_ID_TX AND (IFNULL(DC.ACTIVE,'1')='1' OR UPPER(DC.ACTIVE)='TRUE') ")
					.append("LEFT JOIN DEHUS DH ON DOL.GUID_TX = DH.PARENT_ID_TX AND (IFNULL(DH.ACTIVE,'1')='1' OR UPPER(DH.ACTIVE)='TRUE') ")
					.append("INNER JOIN DRY_OUTSIDE_LOG_DETAIL DOLD ON DOL.GUID_TX = DOLD.PARENT_ID_TX ")
					.append("LEFT JOIN Dehu_OdometerReadings ODO ON DOLD.GUID_TX = ODO.PARENT_ID_TX AND (IFNULL(ODO.ACTIVE,'1')='1' OR UPPER(ODO.ACTIVE)='TRUE')  ")
					.append("WHERE DOL.PARENT_ID_TX=? AND (IFNULL(DOL.ACTIVE,'1')='1' OR UPPER(DOL.ACTIVE)='TRUE') ")
					.append("AND (IFNULL(DOLD.ACTIVE,'1')='1' OR UPPER(DOLD.ACTIVE)='TRUE') UNION ")
					.append("SELECT DC.CHAMBER_NM,DC.GUID_TX,DL.GUID_TX AS PARENTID,DLD.GUID_TX AS GUID, DL.LOG_NM || (CASE WHEN IFNULL(DH.NAME,'')  ='' ")
					.append("  THEN '' ELSE '[' || DH.NAME || ']' END  ) AS LOGNM,DL.LOG_CD, DH.NAME,DLD.LOG_DET_TEMP,DLD.LOG_DET_RH,DLD.LOG_DET_GPP,DLD.LOG_DET_GD,DLD.LOG_DET_TS AS TIMESTAMP,DLD.TRIP,DLD.TRIPDAY,ODO.CURRENT_DEHU_READING  AS METER ,ODO.GUID_TX AS METERGUID FROM DRY_LOG DL INNER JOIN DRY_CHAMBER DC ON  DC.GUID_TX = DL.PARENT_ID_TX LEFT JOIN DEHUS DH ON DL.GUID_TX = DH.PARENT_ID_TX AND (IFNULL(DH.ACTIVE,'1')='1' OR UPPER(DH.ACTIVE)='TRUE') ")
					.append("INNER JOIN DRY_LOG_DETAIL DLD ON DL.GUID_TX = DLD.PARENT_ID_TX LEFT JOIN Dehu_OdometerReadings ODO ON DLD.GUID_TX = ODO.PARENT_ID_TX AND (IFNULL(ODO.ACTIVE,'1')='1' OR UPPER(ODO.ACTIVE)='TRUE')  WHERE DC.PARENT_ID_TX=? ")
					.append("AND (IFNULL(DC.ACTIVE,'1')='1' OR UPPER(DC.ACTIVE)='TRUE') AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') ")
					.append("AND (IFNULL(DLD.ACTIVE,'1')='1' OR UPPER(DLD.ACTIVE)='TRUE') )X ORDER BY X.CHAMBER_NM, ")
					.append("CASE WHEN X.LOG_CD= 'I' THEN 0 WHEN X.LOG_CD= 'D' THEN 1 WHEN X.LOG_CD= 'A' THEN 2 ")
					.append("WHEN X.LOG_CD= 'O' THEN 3 WHEN X.LOG_CD= 'U' THEN 4 ELSE 3 END,X.LOGNM,TIMESTAMP ASC ");
		try {
			// Both placeholders take the same loss id, one per UNION branch.
			curCheck = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query.toString(),
					new String[] { pasId,pasId});
			
			
			int count = curCheck.getCount();

			if (count > 0) {
				readingDetailsList=new ArrayList<>();
				while (curCheck.moveToNext()) {
					DryPsychroReadingDetails details=new DryPsychroReadingDetails();
					details.setChamberNm(curCheck.getString(0));
					details.setChamberGuId(curCheck.getString(1));
					details.setLogParentId(curCheck.getString(2));
					details.setLogGuId(curCheck.getString(3));
					details.setLogNm(curCheck.getString(4));
					details.setLogCd(curCheck.getString(5));
					details.setDehuNm(curCheck.getString(6));
					details.setTemp(curCheck.getDouble(7));
					details.setRh(curCheck.getDouble(8));
					details.setGpp(curCheck.getDouble(9));
					details.setGd(curCheck.getDouble(10));
					details.setTimeStamp(curCheck.getString(11));
					details.setTrip(curCheck.getInt(12));
					details.setTripDay(curCheck.getInt(13));
					details.setMeter(curCheck.getString(14));
					// Column order must match the select list. Changing the query without changing
					// these indices shifts every field.
					details.setMeterGuId(curCheck.getString(15));

					// A failed comment lookup is caught per row, so the row is still added.
					try {
						String id = details.getGuId();
						String id1 = null;
						Comment cmntInfo = getCommentInfo(id);
						// A stored comment wins. Otherwise the log detail's text is used with an
						// empty comment id, and failing both, note and id are empty.
						if (cmntInfo != null) {
							id1 = cmntInfo.get_commentId();
							id = cmntInfo.get_commentText();
							details.setCommentId(StringUtil.toString(id1));
							details.setCommentNote(StringUtil.toString(id));
						} else {
							DryLogDetail dld = getLogDetail(id, "1");
							if (dld != null) {
								id1 = dld.get_gdTxt();
								details.setCommentNote(StringUtil.toString(id1));
								details.setCommentId("");
							} else {
								details.setCommentNote("");
								details.setCommentId("");
							}
						}

					}catch (Exception e) {
						e.printStackTrace();
					}

					readingDetailsList.add(details);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(curCheck);
		}
		return readingDetailsList;
	}

}
