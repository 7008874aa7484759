package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO
{
	/**
	 * Upper bound of the recommended dehumidifier range for a size category; 0 when the size is unknown.
	 *
	 * @param size
	 * @return
	 */
	public static int getDehuRecommendUpperRange(String size)
	{
		// Sizes are matched ignoring case and a null size gives 0. With the lower bounds the
		// ranges adjoin: Medium 0-60, Large 60-120, X-Large 120-160, XX-Large 160-170.
		int uRange = 0;
		if ("XX-Large".equalsIgnoreCase(size))
		{
			uRange = 170;
		}
		if ("X-Large".equalsIgnoreCase(size))
		{
			uRange = 160;
		}
		if ("Large".equalsIgnoreCase(size))
		{
			uRange = 120;
		}
		if ("Medium".equalsIgnoreCase(size))
		{
			uRange = 60;
		}
		return uRange;
	}

	/**
	 * Lower bound of the recommended dehumidifier range for a size category; 0 for "Medium" or an unknown size.
	 *
	 * @param size
	 * @return
	 */
	public static int getDehuRecommendLowerRange(String size)
	{
		// Each test is independent and at most one size can match; "Medium" returns 0 directly,
		// the same value as an unknown size.
		int uRange = 0;
		if ("XX-Large".equalsIgnoreCase(size))
		{
			uRange = 160;
		}
		if ("X-Large".equalsIgnoreCase(size))
		{
			uRange = 120;
		}
		if ("Large".equalsIgnoreCase(size))
		{
			uRange = 60;
		}
		if ("Medium".equalsIgnoreCase(size))
		{
			return 0;
		}
		return uRange;
	}

	/**
	 * Returns 0 both when no LOSS row matches and when the query throws, so callers cannot tell
	 * these apart from a stored 0.
	 */
	public static int getLossStatus(String loss_guid)
	{
		int status = 0;
		String query = "SELECT STATUS FROM LOSS WHERE GUID_TX=?";
		Cursor cursor = null;
		try
		{
			SQLiteDatabase sqlDB = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = sqlDB.rawQuery(query, new String[]{loss_guid});
			if (cursor.moveToNext()) status = cursor.getInt(0);
		}
		catch (Throwable e)
		{
		}
		finally
		{
			closeCursor(cursor);
		}
		return status;
	}

	public static ArrayList<Loss> getLossForSync()
	{
		ArrayList<Loss> loss = new ArrayList<Loss>();
		// Only losses of the current supervisor's franchise and account whose update time, or loss
		// date when there is none, falls on or after the computed date.
		String query = "SELECT GUID_TX,VERSION_ID_NB FROM LOSS WHERE FRANID=? and PRI_ACCT_CD=?  and date(ifnull(update_ts,loss_dt)) >= ?";
		Cursor cursor = null;
		try
		{
			String date = DateUtil.formatToYmdDate(StringUtil.getDate(2));
			final String[] params = new String[]{SupervisorInfo.supervisor_franchise,
					SupervisorInfo.supervisor_pri_acct_cd, date};
			SQLiteDatabase sqlDB = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = sqlDB.rawQuery(query, params);
			while (cursor.moveToNext())
			{
				Loss l = new Loss();
				l.set_guid_tx(cursor.getString(0));
				l.set_versionNum(cursor.getInt(1));
				// One extra query per row; losses for which this confirm record exists are left
				// out of the sync list.
				if(!GenericDAO.isDryOutConfirmRecordExists("DD",l.get_guid_tx(),"1")){
					loss.add(l);
				}
			}
		}
		catch (Throwable e)
		{
		}
		finally
		{
			closeCursor(cursor);
		}
		return loss;
	}


	public static ArrayList<Loss> getUpdatedLosses()
	{
		ArrayList<Loss> loss = new ArrayList<Loss>();
		// Only losses with status 1 are returned.
		String query = "SELECT GUID_TX,CONTACT_NM,LOSS_NM,ISENCRYPTED FROM LOSS WHERE FRANID=? and PRI_ACCT_CD=? and status=1";
		Cursor cursor = null;
		try
		{
			SQLiteDatabase sqlDB = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = sqlDB.rawQuery(query, new String[]{SupervisorInfo.supervisor_franchise,
					SupervisorInfo.supervisor_pri_acct_cd});
			while (cursor.moveToNext())
			{
				String encryption=cursor.getString(3);
				Loss l = new Loss();
				l.set_guid_tx(cursor.getString(0));
				// CONTACT_NM is decoded only when ISENCRYPTED is "1"; LOSS_NM is always used as
				// stored.
				if("1".equalsIgnoreCase(encryption)){
					l.setName(StringUtil.getDecodedData1(cursor.getString(1)));
				}else{
					l.setName(cursor.getString(1));
				}
				l.set_loss_nm(cursor.getString(2));
				loss.add(l);
			}
		}
		catch (Throwable e)
		{

		}
		finally
		{
			closeCursor(cursor);
		}
		return loss;
	}

	public static String getFirstPicturePath(Loss loss)
	{
		String picPath = "";
		// A null ACTIVE counts as active and only media type 0 is read. A null PARENT_TYPE makes
		// the NOT IN test null, so such rows are excluded too.
		String query = "SELECT PIC_PATH,PARENT_ID_TX FROM LOSSPIC WHERE LOSS_GUID=? AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE') AND MEDIA_TYPE=0 AND UPPER(PARENT_TYPE) NOT IN ('FLOOR','SKETCH')";
		String[] params = new String[]{loss.get_guid_tx()};
		Cursor cursor = null;
		try
		{
			SQLiteDatabase sqlDB = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = sqlDB.rawQuery(query, params);
			while (cursor.moveToNext())
			{
				picPath = cursor.getString(0);
				Log.d("a", cursor.getString(1));
			}
		}
		catch (Throwable e)
		{
		}
		finally
		{
			closeCursor(cursor);
		}
		return picPath;
	}

	public static String getCameraNoteMessageForEquipment(String gud)
	{
		String data = "";
		String query = "";
		Cursor c = null;


		// Each UNION branch matches one EQUIPMENTTYPE value and returns six columns that
		// concatenate into a path, e.g. "Kitchen", "->", "Main", "->Dehumidifier(", "DH-1", ")"
		// gives "Kitchen->Main->Dehumidifier(DH-1)". Dehumidifier and airscrubber names come from
		// DEHUS via DRY_LOG, airmover and other names from the floor object, and rescuemat has an
		// empty name.
		query = "SELECT DA.AREA_NM,'->' ,DL.LEVEL_NM,'->Dehumidifier('," +
				"DHU.NAME,')'  FROM DRY_LEVEL DL " +
				" INNER JOIN DRY_AREA DA ON DA.PARENT_ID_TX=DL.GUID_TX " +
				"INNER JOIN FLOOROBJECT FO ON FO.PARENTID=DA.GUID_TX " +
				"INNER JOIN FLOOROBJECTPROPERTIES FOP ON FOP.PARENTID=FO.UNIQUEID AND UPPER(FOP.PROPERTYNAME)='EQUIPMENTTYPE' AND UPPER(FOP.PROPERTYVALUE) = 'DEHUMIDIFIER' " +
				"INNER JOIN DRY_LOG DLG ON DLG.GUID_TX=FO.UNIQUEID " +
				"INNER JOIN DEHUS DHU ON DLG.GUID_TX=DHU.PARENT_ID_TX WHERE FO.UNIQUEID=? " +

				"UNION SELECT DA.AREA_NM,'->' ,DL.LEVEL_NM,'->Airscrubber('," +
				"DHU.NAME,')'  FROM DRY_LEVEL DL " +
				" INNER JOIN DRY_AREA DA ON DA.PARENT_ID_TX=DL.GUID_TX " +
				"INNER JOIN FLOOROBJECT FO ON FO.PARENTID=DA.GUID_TX " +
				"INNER JOIN FLOOROBJECTPROPERTIES FOP ON FOP.PARENTID=FO.UNIQUEID AND UPPER(FOP.PROPERTYNAME)='EQUIPMENTTYPE' AND UPPER(FOP.PROPERTYVALUE) = 'AIRSCRUBBER' " +
				"INNER JOIN DRY_LOG DLG ON DLG.GUID_TX=FO.UNIQUEID " +
				"INNER JOIN DEHUS DHU ON DLG.GUID_TX=DHU.PARENT_ID_TX WHERE FO.UNIQUEID=? " +

				"UNION SELECT DA.AREA_NM,'->' ,DL.LEVEL_NM,'->Airmover('," +
				"FO.NAME,')' FROM DRY_LEVEL DL " +
				" INNER JOIN DRY_AREA DA ON DA.PARENT_ID_TX=DL.GUID_TX " +
				" INNER JOIN FLOOROBJECT FO ON FO.PARENTID=DA.GUID_TX INNER JOIN FLOOROBJECTPROPERTIES FOP " +
				"ON FOP.PARENTID=FO.UNIQUEID AND UPPER(FOP.PROPERTYNAME)='EQUIPMENTTYPE' AND UPPER(PROPERTYVALUE)='AIRMOVER' " +
				"WHERE FO.UNIQUEID=? " +

				"UNION SELECT DA.AREA_NM,'->' ,DL.LEVEL_NM,'->Other('," +
				"FO.NAME,')' FROM DRY_LEVEL DL " +
				" INNER JOIN DRY_AREA DA ON DA.PARENT_ID_TX=DL.GUID_TX " +
				" INNER JOIN FLOOROBJECT FO ON FO.PARENTID=DA.GUID_TX " +
				"INNER JOIN FLOOROBJECTPROPERTIES FOP ON FOP.PARENTID=FO.UNIQUEID AND " +
				"UPPER(FOP.PROPERTYNAME)='EQUIPMENTTYPE' AND UPPER(PROPERTYVALUE)='OTHER' " +
				"WHERE FO.UNIQUEID=? " +

				"UNION SELECT DA.AREA_NM,'->' ,DL.LEVEL_NM,'->Rescuemat('," +
				"'',')' FROM DRY_LEVEL DL " +
				" INNER JOIN DRY_AREA DA ON DA.PARENT_ID_TX=DL.GUID_TX " +
				" INNER JOIN FLOOROBJECT FO ON FO.PARENTID=DA.GUID_TX " +
				"INNER JOIN FLOOROBJECTPROPERTIES FOP ON FOP.PARENTID=FO.UNIQUEID AND " +
				"UPPER(FOP.PROPERTYNAME)='EQUIPMENTTYPE' AND UPPER(PROPERTYVALUE)='RESCUEMAT' " +
				"WHERE FO.UNIQUEID=?";
		// One binding per UNION branch; the five placeholders must stay in step with the branches.
		String[] params = new String[]{gud, gud, gud, gud, gud};
		try
		{
			SQLiteDatabase sqlDb = DBInitializer.getDbHelper().getWritableDatabase();
			c = sqlDb.rawQuery(query, params);
			// Only the first row is used; with no match the result stays "".
			if (c.moveToNext())
			{
				data = c.getString(0) + c.getString(1) + c.getString(2) + c.getString(3) + c.getString(4) + c.getString(5);
			}
		}
		catch (Throwable e)
		{

		}
		finally
		{
			closeCursor(c);
		}
		return data;
	}

	public static ArrayList<LgrHumidity> getDehusForLgrListRecomendation()
	{
		ArrayList<LgrHumidity> lgrList = new ArrayList<LgrHumidity>();
		// AHAM_NB is DEF_AHAM_NB when it is non-null and non-zero, else ABS(AHAM_NB); e.g.
		// DEF_AHAM_NB null and AHAM_NB -70 gives 70. The outer ORDER BY sorts on that alias,
		// largest first.
		String query = "select * from ( SELECT LGR_HUMIDITY_ID_NB,        LGR_NM,       case when COALESCE(DEF_AHAM_NB,0) == 0 then ABS(AHAM_NB) ELSE DEF_AHAM_NB END AS AHAM_NB,       FRANID,       PRI_ACCT_CD,       ACTIVE,       TEMP1,       TEMP2,       LGR_GUID_TX  FROM LGR_HUMIDITY WHERE FRANID = ? AND        PRI_ACCT_CD = ? AND        ( (isdesiccant IS NULL OR           isdesiccant = '0' OR           upper(isdesiccant) = 'FALSE') ) AND        (IFNULL(ACTIVE, '1') = '1' OR         UPPER(ACTIVE) = 'TRUE')         ) ORDER BY ABS(AHAM_NB) DESC";
		// Franchise and account come from the loss stored under the "LOSSID" key, not from
		// SupervisorInfo.
		Loss l = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] params = {l.get_franid(), l.get_pri_acct_cd()};
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext())
			{
				LgrHumidity lh = new LgrHumidity();
				lh.set_lgr_hum_id_nb(cursor.getString(0));
				lh.set_lgr_nm(cursor.getString(1));
				lh.set_ahm_nb(cursor.getString(2));
				lh.set_franId(cursor.getString(3));
				lh.set_priAcctCd(cursor.getString(4));
				lh.set_active(cursor.getString(5));
				lh.set_temp1(cursor.getString(6));
				lh.set_temp2(cursor.getString(7));
				lh.set_lgr_guIdTx(cursor.getString(8));
				// Keeps rows whose ACTIVE is "1", "true" in any case, or empty, matching the SQL
				// filter.
				if ("1".equalsIgnoreCase(lh.get_active()))
				{
					lgrList.add(lh);
				}
				else if ("TRUE".equalsIgnoreCase(StringUtil.toString(lh.get_active()).toUpperCase()))
				{
					lgrList.add(lh);
				}
				else if (StringUtil.isEmpty(lh.get_active()))
				{
					lgrList.add(lh);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			closeCursor(cursor);
		}
		return lgrList;
	}


	public static ArrayList<LgrHumidity> getLgrListForTpEquipment()
	{
		ArrayList<LgrHumidity> lgrList = new ArrayList<LgrHumidity>();
		// Non-desiccant means a flag that is null, '0' or 'FALSE'; a flag with any other value
		// appears in neither this list nor the desiccant list.
		String query = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM FROM LGR_HUMIDITY WHERE FRANID=? AND PRI_ACCT_CD=? AND ( (isdesiccant is null or isdesiccant='0' or upper(isdesiccant)='FALSE')) AND (IFNULL(ACTIVE, '1') = '1' OR UPPER(ACTIVE) = 'TRUE')";
		Loss l = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] params = {l.get_franid(), l.get_pri_acct_cd()};
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext())
			{
				LgrHumidity lh = new LgrHumidity();
				lh.set_lgr_hum_id_nb(cursor.getString(0));
				lh.set_lgr_nm(cursor.getString(1));
				lgrList.add(lh);
			}
		}
		catch (Throwable t)
		{
		}
		finally
		{
			closeCursor(cursor);
		}
		return lgrList;
	}

	public static ArrayList<LgrHumidity> getDesiccantListForTpEquipment()
	{
		ArrayList<LgrHumidity> desiccantList = new ArrayList<LgrHumidity>();
		String query = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM FROM LGR_HUMIDITY WHERE FRANID=? AND PRI_ACCT_CD=? AND ( (isdesiccant='1' or upper(isdesiccant)='TRUE')) AND (IFNULL(ACTIVE, '1') = '1' OR UPPER(ACTIVE) = 'TRUE')";
		Loss l = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] params = {l.get_franid(), l.get_pri_acct_cd()};
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext())
			{
				LgrHumidity lh = new LgrHumidity();
				lh.set_lgr_hum_id_nb(cursor.getString(0));
				lh.set_lgr_nm(cursor.getString(1));
				desiccantList.add(lh);
			}
		}
		catch (Throwable t)
		{
		}
		finally
		{
			closeCursor(cursor);
		}
		return desiccantList;
	}

	public static ArrayList<LgrHumidity> getDehusForLgrListDisplay()
	{
		ArrayList<LgrHumidity> lgrList = new ArrayList<LgrHumidity>();
		// There is no ACTIVE condition in this query, so the loop below is the only place inactive
		// rows are dropped.
		String query = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,case when COALESCE(DEF_AHAM_NB,0) == 0 then ABS(AHAM_NB) ELSE DEF_AHAM_NB END AS AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY WHERE FRANID=? AND PRI_ACCT_CD=? AND ( (isdesiccant is null or isdesiccant='0' or upper(isdesiccant)='FALSE'))";
		Loss l = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] params = {l.get_franid(), l.get_pri_acct_cd()};
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext())
			{
				LgrHumidity lh = new LgrHumidity();
				lh.set_lgr_hum_id_nb(cursor.getString(0));
				lh.set_lgr_nm(cursor.getString(1));
				lh.set_ahm_nb(cursor.getString(2));
				lh.set_franId(cursor.getString(3));
				lh.set_priAcctCd(cursor.getString(4));
				lh.set_active(cursor.getString(5));
				lh.set_temp1(cursor.getString(6));
				lh.set_temp2(cursor.getString(7));
				lh.set_lgr_guIdTx(cursor.getString(8));
				if ("1".equalsIgnoreCase(lh.get_active()))
				{
					lgrList.add(lh);
				}
				else if ("TRUE".equalsIgnoreCase(StringUtil.toString(lh.get_active()).toUpperCase()))
				{
					lgrList.add(lh);
				}
				else if (StringUtil.isEmpty(lh.get_active()))
				{
					lgrList.add(lh);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			closeCursor(cursor);
		}
		return lgrList;
	}

	public static ArrayList<LgrHumidity> getDehusForDesiccantListRecomendation()
	{
		ArrayList<LgrHumidity> desiccantList = new ArrayList<LgrHumidity>();
		// The desiccant flag is matched exactly against the bound "1", so a row flagged 'TRUE' is
		// not returned here, unlike the tp-equipment query.
		String query = "select * from ( SELECT LGR_HUMIDITY_ID_NB,        LGR_NM,       case when COALESCE(DEF_AHAM_NB,0) == 0 then ABS(AHAM_NB) ELSE DEF_AHAM_NB END AS AHAM_NB,       FRANID,       PRI_ACCT_CD,       ACTIVE,       TEMP1,       TEMP2,       LGR_GUID_TX  FROM LGR_HUMIDITY WHERE FRANID = ? AND PRI_ACCT_CD=?  AND isdesiccant=?         AND        (IFNULL(ACTIVE, '1') = '1' OR         UPPER(ACTIVE) = 'TRUE')         ) ORDER BY ABS(AHAM_NB) DESC";
		Loss l = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] params = {l.get_franid(), l.get_pri_acct_cd(),"1"};
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext())
			{
				LgrHumidity lh = new LgrHumidity();
				lh.set_lgr_hum_id_nb(cursor.getString(0));
				lh.set_lgr_nm(cursor.getString(1));
				lh.set_ahm_nb(cursor.getString(2));
				lh.set_franId(cursor.getString(3));
				lh.set_priAcctCd(cursor.getString(4));
				lh.set_active(cursor.getString(5));
				lh.set_temp1(cursor.getString(6));
				lh.set_temp2(cursor.getString(7));
				lh.set_lgr_guIdTx(cursor.getString(8));
				if ("1".equalsIgnoreCase(lh.get_active()))
				{
					desiccantList.add(lh);
				}
				else if ("TRUE".equalsIgnoreCase(StringUtil.toString(lh.get_active()).toUpperCase()))
				{
					desiccantList.add(lh);
				}
				else if (StringUtil.isEmpty(lh.get_active()))
				{
					desiccantList.add(lh);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			closeCursor(cursor);
		}
		return desiccantList;
	}

	public static ArrayList<LgrHumidity> getDehusForDesiccantListDisplay()
	{
		ArrayList<LgrHumidity> desiccantList = new ArrayList<LgrHumidity>();
		// As with the dehumidifier display list, ACTIVE is filtered only by the loop below.
		String query = "SELECT LGR_HUMIDITY_ID_NB,LGR_NM,case when COALESCE(DEF_AHAM_NB,0) == 0 then ABS(AHAM_NB) ELSE DEF_AHAM_NB END AS AHAM_NB,FRANID,PRI_ACCT_CD,ACTIVE,TEMP1,TEMP2,LGR_GUID_TX FROM LGR_HUMIDITY WHERE FRANID=? AND PRI_ACCT_CD=? AND isdesiccant=?";
		Loss l = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String[] params = {l.get_franid(), l.get_pri_acct_cd(),"1"};
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(query, params);
			while (cursor.moveToNext())
			{
				LgrHumidity lh = new LgrHumidity();
				lh.set_lgr_hum_id_nb(cursor.getString(0));
				lh.set_lgr_nm(cursor.getString(1));
				lh.set_ahm_nb(cursor.getString(2));
				lh.set_franId(cursor.getString(3));
				lh.set_priAcctCd(cursor.getString(4));
				lh.set_active(cursor.getString(5));
				lh.set_temp1(cursor.getString(6));
				lh.set_temp2(cursor.getString(7));
				lh.set_lgr_guIdTx(cursor.getString(8));
				if ("1".equalsIgnoreCase(lh.get_active()))
				{
					desiccantList.add(lh);
				}
				else if ("TRUE".equalsIgnoreCase(StringUtil.toString(lh.get_active()).toUpperCase()))
				{
					desiccantList.add(lh);
				}
				else if (StringUtil.isEmpty(lh.get_active()))
				{
					desiccantList.add(lh);
				}
			}
		}
		catch (Throwable t)
		{
		}
		finally
		{
			closeCursor(cursor);
		}
		return desiccantList;
	}

	public static ArrayList<FloorObject> getMoistureAreasWithPoints(String guid)
	{
		ArrayList<FloorObject> friendlyNameCollection = new ArrayList<FloorObject>();
		Cursor c = null;
		// The inner joins keep only areas with at least one active point that has an active
		// reading, where a null ACTIVE counts as active. DISTINCT collapses the
		// one-row-per-reading join output to one row per area. A missing ISANNOTATED property
		// defaults to '1', so only areas explicitly marked other than '1' are dropped.
		String query = "SELECT * FROM " +
				"(SELECT DISTINCT FO.Name, FO.ParentId,fo.uniqueid, coalesce(FP.PropertyValue,'1')  AS FVAL " +
				"FROM FloorObject FO " +
				"INNER JOIN MoistureMappingPoints MM ON MM.ParentId = FO.UniqueId " +
				"INNER JOIN MOISTUREREADING MR ON MR.ParentId = MM.UniqueId " +
				"LEFT JOIN FloorObjectProperties FP " +
				"ON (FP.ParentId = FO.UniqueId " +
				"AND upper( FP.PropertyName ) = 'ISANNOTATED') " +
				"WHERE FO.Type IN ( 'MoistureArea' ) AND " +
				"ifnull(FO.ACTIVE,'1') <> '0' AND ifnull(MM.ACTIVE,'1') <> '0' AND ifnull(MR.ACTIVE,'1') <> '0' " +
				"AND FO.FloorId=? " +
				"ORDER BY FO.ParentId " +
				") WHERE FVAL = '1' ";
		try
		{
			SQLiteDatabase sqlDb = DBInitializer.getDbHelper().getWritableDatabase();
			c = sqlDb.rawQuery(query, new String[]{guid});
			while (c.moveToNext())
			{
				FloorObject fo = new FloorObject();
				fo.set_parentId(c.getString(1));
				// The row's unique id is used only for this lookup; the returned object carries
				// the AreaIndex value as its unique id, or none when that property is absent or
				// empty.
				FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(c.getString(2), "AreaIndex");
				if (fop != null)
				{
					String areaIndex = fop.get_propertyValue();
					if (!StringUtil.isEmpty(areaIndex))
					{
						fo.set_uniqueId(areaIndex);
					}
				}
				friendlyNameCollection.add(fo);
			}
		}
		catch (Throwable e)
		{
		}
		finally
		{
			closeCursor(c);
		}
		return friendlyNameCollection;
	}

}
