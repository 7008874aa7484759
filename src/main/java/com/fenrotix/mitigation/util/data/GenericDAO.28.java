package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.Comment;
import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.PictureInfo;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.beans.SavedLossAdjustments;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

	/**
	 * get the no of active, not stopped air movers of the given type for which the custom pricing charges apply
	 */
	public static int getAmCountForCustomPricing(String type)
	{
		// The type is upper-cased to match UPPER(fop.propertyvalue). The loss id restricts the
		// rows to dry levels of the current loss.
		String[] records = {type.toUpperCase(),Utils.getKeyValue("LOSSID")};
		int activedehuCount =0;
		Cursor cursor = null;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql ="SELECT fo.uniqueid from floorobject fo inner join floorobjectproperties fop on fo.uniqueid=fop.parentid " +
					"inner join dry_level dl on dl.guid_tx=fo.floorid " +
					"where upper(fop.propertyname)='AIRMOVERTYPE' and UPPER(fop.propertyvalue)=? AND upper(FO.TYPE)='EQUIPMENT' " +
					"and (iFnull(fo.active,'1')='1' or upper(fo.active='TRUE')) and (iFnull(dl.active,'1')='1' or upper(dl.active='TRUE')) " +
					"and dl.parent_id_tx=?";
			
			// Each matching air mover is checked with a separate isDehuStopped call, and only
			// those not stopped are counted. An error returns the count reached so far.
			cursor = db.rawQuery(sql,records);
			while(cursor.moveToNext()){
				if(!isDehuStopped(cursor.getString(0))) activedehuCount++;
			}
		} catch (Throwable e) {

		}finally{
			closeCursor(cursor);
		}
			
		return activedehuCount;
	}
	
	public static boolean isDisplaySketch() {
		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String accountCd = StringUtil.toString(loss.get_pri_acct_cd())
				.toUpperCase();

		String sql = "select prv.PROPERTYVALUE from PROPERTY_RECORD_VALUES prv inner join PROPERTY_DETAIL pd on pd.id=prv.PROPERTYID inner join PROPERTY_MASTER pm on pd.PARENTID=pm.ID "
				+ "WHERE (PD.ACTIVE='1' OR UPPER(PD.ACTIVE)='TRUE' OR PD.ACTIVE IS NULL)  AND UPPER(PD.NAME)='SKETCH' AND (UPPER(pm.PRI_ACCT_CD)=?) and ifnull(prv.propertyvalue,'')<>''";

		String[] sarray = { accountCd };
		boolean isDisplay = false;
		Cursor cursor = null;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			SQLiteDatabase dbase = helper.getWritableDatabase();
			cursor = dbase.rawQuery(sql, sarray);
			// Only the first matching row counts, and only a leading '1' turns display on. Any
			// other value, no row, or an error leaves it false.
			if (cursor.moveToNext()) {
				String value = cursor.getString(0);
				if (!StringUtil.isEmpty(value)) {
					char firstChar = value.charAt(0);
					if (firstChar == '1')
						isDisplay = true;
				}
			}
		} catch (Throwable e) {

		}
		
		closeCursor(cursor);
		return isDisplay;
	}

	/**
	 * Returns -1 when the sketch is not displayed, no value is found, or the read fails. Otherwise
	 * it returns a character code taken from the same SKETCH property that isDisplaySketch checks.
	 */
	public static int isSketchRequired() {
		boolean isDisplay = isDisplaySketch();
		int sketchType = -1;
		if (!isDisplay)
			return sketchType;

		Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
		String accountCd = StringUtil.toString(loss.get_pri_acct_cd())
				.toUpperCase();

		String sql = "select prv.PROPERTYVALUE from PROPERTY_RECORD_VALUES prv inner join PROPERTY_DETAIL pd on pd.id=prv.PROPERTYID inner join PROPERTY_MASTER pm on pd.PARENTID=pm.ID "
				+ "WHERE (PD.ACTIVE='1' OR UPPER(PD.ACTIVE)='TRUE' OR PD.ACTIVE IS NULL)  AND UPPER(PD.NAME)='SKETCH' AND (UPPER(pm.PRI_ACCT_CD)=?)  and ifnull(prv.propertyvalue,'')<>''";

		String[] sarray = { accountCd };
		Cursor cursor = null;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			SQLiteDatabase dbase = helper.getWritableDatabase();
			cursor = dbase.rawQuery(sql, sarray);
			if (cursor.moveToNext()) {
				String flag = cursor.getString(0);
				if (!StringUtil.isEmpty(flag))
					sketchType = (int) flag.charAt(1);
			}
		} catch (Throwable e) {

		}
		closeCursor(cursor);
		return sketchType;
	}

	public static PictureInfo getSketchPictureInfo(String floorGuid) {

		// The aggregate with GROUP BY returns no row when no active sketch picture exists, so the
		// else branch builds the zero-count result. The floor guid is bound twice, once as the
		// returned GUID_TX and once as the filter.
		String sql = "SELECT 'SKETCH' AS NAME," + "?"
				+ " AS GUID_TX," + "COUNT(l.guid_tx) AS RANK "
				+ " FROM LOSSPIC L WHERE PARENT_ID_TX=? "
				+ "AND UPPER(PARENT_TYPE)='SKETCH'"
				+ " " 								
				+ " AND (IFNULL(L.ACTIVE,'1')='1' OR UPPER(L.ACTIVE) = 'TRUE') "
				+ "GROUP BY GUID_TX";

		String[] sarray = { floorGuid, floorGuid };
		Cursor cursor = null;
		PictureInfo pInfo = null;
		try {

			DBHelper helper = DBInitializer.getDbHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.rawQuery(sql, sarray);

			if (cursor.moveToNext()) {
				pInfo = new PictureInfo();
				pInfo.set_name(cursor.getString(0));
				// Both branches append "@", so callers get the same guid form whether or not
				// pictures exist. The result is null only when an exception is thrown.
				pInfo.set_guIdTx(cursor.getString(1) + "@");
				pInfo.set_picCount(cursor.getInt(2));
			} else {
				pInfo = new PictureInfo();
				pInfo.set_name("SKETCH");
				pInfo.set_guIdTx(floorGuid + "@");
				pInfo.set_picCount(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return pInfo;
	}

	public static int getImageCount() {
		// Returns 0 when the loss row is missing, the parent type is FLOOR or SKETCH, or the read
		// fails.
		String sql = "SELECT IMAGE_COUNT FROM LOSS WHERE GUID_TX=? AND UPPER(PARENT_TYPE) NOT IN ('FLOOR','SKETCH')";
		String pc_guid = Utils.getKeyValue("LOSSID");
		String[] sarray = { pc_guid };
		Cursor cursor = null;
		int count = 0;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.rawQuery(sql, sarray);

			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Throwable e) {

		}finally{
			closeCursor(cursor);
		}
		return count;
	}

	public static ArrayList<ModuleSubscriptionList> getRequiredWorkAuths(
			Activity activity) {
		return getModuleSubscriptionListForWoAuth(activity);
	}

	public static ArrayList<ModuleSubscriptionList> getRequiredSmartForms(
			Activity activity) {
		return getModuleSubscriptionListForSmartForm(activity);
	}


	public static boolean isDynamicRecordSaved(String formId) {
		boolean flag = false;
		String[] sarray = { formId, Utils.getKeyValue("LOSSID") };
		// A NULL ACTIVE counts as active, as do '1' and TRUE.
		String sql = "SELECT formid FROM DYNAMIC_RECORD WHERE FORMID=? AND PROJECTID=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL)";
		Cursor cursor = null;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.rawQuery(sql, sarray);
			if (cursor.moveToNext()) {
				flag = true;
			}
		} catch (Throwable e) {

		}finally{
			closeCursor(cursor);
		}
		return flag;
	}

	public static boolean isPicUploaded(String guid_tx) {
		boolean isUploaded = false;
		// Only the exact string '1' marks a picture as uploaded. A missing row or an error gives
		// false.
		String sql = "SELECT isuploaded FROM losspic where guid_tx=? and isuploaded='1'";
		String[] sarray = { guid_tx };
		Cursor cursor = null;
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			SQLiteDatabase dbase = helper.getWritableDatabase();
			cursor = dbase.rawQuery(sql, sarray);
			if (cursor.moveToNext()) {
				isUploaded = true;
			}
		} catch (Throwable e) {

		}
		
		closeCursor(cursor);
		return isUploaded;
	}

	/**
	 * Lookup order is project tags, then guideline defaults, then the camera tag master. The first
	 * source with a row wins, and only its first row is used. Returns null when none match.
	 */
	public static PictureTags getPictureTagDisplayName(String projectId,
			String type, String franId, String primaryAccount, String code) {
		String[] amTagArg = { projectId, type.toUpperCase(), code,
				"ANDROID" };
		String[] args2 = { franId, primaryAccount, code };
		// The argument order follows the q3 placeholders: primary account, then franchise, code
		// and device type. This differs from args2.
		String[] args3 = { primaryAccount, franId, code, "ANDROID" };
		Cursor cursor = null;
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		PictureTags tags = null;
		try {

			// ************** project picture tags
			// ***********************************************************

			String amTagQuery = "SELECT DISPLAYNAME FROM ProjectPictureTags WHERE PROJECTID=? AND UPPER(TYPE)=? AND CODE=? AND DEVICETYPE=?";

			try {
				cursor1 = DBInitializer
						.getDbHelper()
						.getWritableDatabase()
						.rawQuery(amTagQuery, amTagArg);
				if (cursor1.getCount() > 0) {
					if (cursor1.moveToNext()) {
						tags = new PictureTags();
						tags.setDisplayText(cursor1.getString(0));
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// ****************second priority ********************************//

			if (tags == null) {
				// FRANID IN (?, 'SYSTEM') lets system-wide defaults match any franchise.
				String q3 = "SELECT DISPLAYNAME FROM PictureGuidelineDefaults WHERE (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND PRIMARYACCOUNT=? AND FRANID IN (?,'SYSTEM') AND CODE=? AND DEVICETYPE=?";

				try {
					cursor = DBInitializer
							.getDbHelper()
							.getWritableDatabase()
							.rawQuery(
									q3,
									args3);
					if (cursor.getCount() > 0) {
						if (cursor.moveToNext()) {
							tags = new PictureTags();
							tags.setDisplayText(cursor.getString(0));
						}
					}
				} catch (Throwable e) {

				}
			}

			// *****************************************************************

			// ************** third priority ********************************//

			if (tags == null) {
				String q = "SELECT TAG_DISP_TX FROM CAMERAIMAGE_TAG_MASTER WHERE FRANID=? and PRI_ACCT_CD=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL) and tag_cd_tx=?";

				try {
					cursor2 = DBInitializer
							.getDbHelper()
							.getWritableDatabase()
							.rawQuery(
									q,
									args2);
					if (cursor2.getCount() > 0) {
						if (cursor2.moveToNext()) {
							tags = new PictureTags();
							tags.setDisplayText(cursor2.getString(0));
						}
					}
				} catch (Throwable e) {

				}
			}

			// *****************************************************************

		} finally {
			closeCursor(cursor1);
			closeCursor(cursor2);
			closeCursor(cursor);
		}
		return tags;
	}

	public static boolean pictureTagExists(String projectId){
		String query = null;
		String[] args=null;
		boolean flag=false;
		Cursor cursor =null;
		try{
			query ="SELECT COUNT(CODE)  FROM ProjectPictureTags WHERE PROJECTID=? AND DEVICETYPE=?";
			args = new String[]{projectId,"ANDROID"};
			
			cursor =DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery(
							query,
							args);
			
			if(cursor.moveToNext()&&cursor.getInt(0)>0){
				flag=true;
			}else{
				flag=false;
			}
			
			if(!flag){
				// The first cursor must be closed here because the variable is reassigned below,
				// and the finally block only closes the last cursor.
				closeCursor(cursor);
				//get the guided camera details
				Loss loss = getLoss(projectId,"1");
				
				query = "SELECT COUNT(CODE) FROM PictureGuidelineDefaults WHERE   PRIMARYACCOUNT=? AND FRANID IN (?,'SYSTEM') AND DEVICETYPE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
				args=new String[]{loss.get_pri_acct_cd(),loss.get_franid(),"ANDROID"};
				
				cursor=DBInitializer
						.getDbHelper()
						.getWritableDatabase()
						.rawQuery(
								query,
								args);
				
				if(cursor.moveToNext() && cursor.getInt(0)>0){
					flag=true;
				}
			}
			
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
		}	
		return flag;
	}
	
	public static ArrayList<PictureTags> getPictureTags(String projectId,
			String type, String franId, String primaryAccount) {
		// Codes already taken from the project tags. Guideline defaults with the same code are
		// skipped so each code appears once.
		ArrayList<String> tempCodes = new ArrayList<String>();

		String[] args1 = { projectId, type.toUpperCase(), "ANDROID" };
		String[] args2 = { franId, primaryAccount };
		// The type is bound as given here, and q3 compares it with type=? without UPPER, so this
		// match is case-sensitive, unlike the project-tag query.
		String[] args3 = { primaryAccount, franId, type, "ANDROID" };

		Cursor cursor1 = null;
		Cursor cursor2 = null;
		Cursor cursor = null;
		ArrayList<PictureTags> list = null;

		String q2 = "SELECT CODE,DISPLAYNAME,ENTITYQUERY FROM ProjectPictureTags WHERE PROJECTID=? AND UPPER(TYPE)=? AND DEVICETYPE=?";

		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(q2, args1);

			if (cursor.getCount() > 0) {
				list = new ArrayList<PictureTags>();

				// ********add the default item in the list ************//

				PictureTags tag1 = new PictureTags();
				// Every non-null list starts with a "Select" placeholder entry.
				tag1.setDisplayCode("Select");
				tag1.setDisplayText("Select");
				list.add(tag1);

				while (cursor.moveToNext()) {
					PictureTags tags = new PictureTags();
					tags.setDisplayCode(cursor.getString(0));
					tags.setDisplayText(cursor.getString(1));
					// the entity query column is read but not used
					cursor.getString(2);
					tempCodes.add(tags.getDisplayCode());
					list.add(tags);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		closeCursor(cursor);

		// *********** 1st priority ********************************************************************//

		String q3 = "SELECT CODE,DISPLAYNAME  FROM PictureGuidelineDefaults WHERE (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')  AND PRIMARYACCOUNT=? AND FRANID IN (?,'SYSTEM') AND type=? AND DEVICETYPE=?";

		try {

			cursor2 = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(q3, args3
							);

			if (cursor2.getCount() > 0) {
				// The placeholder is added only if the project query gave no list or an empty one.
				// Otherwise the defaults are appended after the project tags.
				if (list == null || list.isEmpty()) {
					// **********add default item in it ********//
					list = new ArrayList<PictureTags>();

					PictureTags tag2 = new PictureTags();
					tag2.setDisplayCode("Select");
					tag2.setDisplayText("Select");
					list.add(tag2);
				}

				while (cursor2.moveToNext()) {
					PictureTags tags = new PictureTags();
					tags.setDisplayCode(cursor2.getString(0));
					tags.setDisplayText(cursor2.getString(1));

					if (!tempCodes.contains(tags.getDisplayCode())) {
						list.add(tags);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		closeCursor(cursor2);

		// /////*******second priority ***********************************************************************//////
		if (list == null) {

			String q1 = "SELECT TAG_CD_TX,TAG_DISP_TX FROM CAMERAIMAGE_TAG_MASTER WHERE FRANID=? and PRI_ACCT_CD=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL)";

			try {
				cursor1 = DBInitializer.getDbHelper().getWritableDatabase()
						.rawQuery(q1, args2
								);

				if (cursor1.getCount() > 0) {
					list = new ArrayList<PictureTags>();

					// ************ add default item ***************/

					PictureTags tag3 = new PictureTags();
					tag3.setDisplayCode("Select");
					tag3.setDisplayText("Select");
					list.add(tag3);

					while (cursor1.moveToNext()) {
						PictureTags tags = new PictureTags();
						tags.setDisplayCode(cursor1.getString(0));
						tags.setDisplayText(cursor1.getString(1));
						list.add(tags);
					}
				}
			} catch (Throwable e) {

			}
			closeCursor(cursor1);
		}

		return list;
	}
	  
	  public static LossPictures getPictureInfo(String guid){
			String sql = "select parent_id_tx,parent_type,pic_path,ISDATESAVED,TIMESTAMP,TAG   from losspic where guid_tx=?";
			String[] sarray = new String[] { guid };
			
			LossPictures pics = null;
			Cursor cursor = null;
			try {
				DBHelper helper = DBInitializer.getDbHelper();
				SQLiteDatabase db = helper.getWritableDatabase();
				cursor = db.rawQuery(sql, sarray);
				
				// Returns null when no picture has this guid or the read fails.
				if (cursor.moveToNext()) {
					pics = new LossPictures();
					pics.set_parentId(cursor.getString(0));
					pics.set_parentType(cursor.getString(1));
					pics.set_picPath(cursor.getString(2));
					pics.set_dateSaved(StringUtil.toString(cursor.getString(3)));
					pics.set_timeStamp(cursor.getString(4));
					pics.set_tag(cursor.getString(5));
				}
					
				
			} catch (Throwable e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			return pics;
		}
	  
		public static ArrayList<Comment> getCommentsForExport(String projectId) {
			ArrayList<Comment> list = new ArrayList<Comment>();

			// Columns are read back by index in this order, so a change here must be matched in
			// the getString indexes below.
			String columns = toCSV(new String[] { "COMMENTID", "PARENTID",
					"PARENTTYPE", "PROJECTID",
					"COMMENTTEXT", "TIMESTAMP",
					"USERNAME", "USERID" });
			String sql = "SELECT " + columns + " FROM COMMENT WHERE PROJECTID=?";

			String[] sarray = { projectId };

			DBHelper helper = DBInitializer.getDbHelper();
			Cursor cursor = null;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				cursor = db.rawQuery(sql, sarray);
				while (cursor.moveToNext()) {
					Comment comment = new Comment();
					comment.set_commentId(cursor.getString(0));
					comment.set_parentId(cursor.getString(1));
					comment.set_parentType(cursor.getString(2));
					comment.set_projectId(cursor.getString(3));
					comment.set_commentText(cursor.getString(4));
					comment.set_timeStamp(cursor.getString(5));
					comment.set_userName(cursor.getString(6));
					comment.set_userId(cursor.getString(7));
					list.add(comment);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			return list;
		}
	  //Exports all active saved loss adjustments of the given parent
		  public static ArrayList<SavedLossAdjustments> getSavedLossAdjustmentsForExport(String parentGuid){
				
				// SELECT DISTINCT * is read by position below, so the setters rely on
				// LOSS_ADJUSTMENT keeping this exact column order. An error mid-loop is swallowed
				// and returns only the rows read so far.
				String sql = "SELECT distinct * FROM LOSS_ADJUSTMENT WHERE PARENT_ID_TX=? AND (UPPER(ACTIVE)='TRUE' OR IFNULL(ACTIVE,'1')='1')";
				String[] sarray = { parentGuid };
				ArrayList<SavedLossAdjustments> savedLossAdj =  new ArrayList<SavedLossAdjustments>();
				
				Cursor cursor = null;
				try {
					DBHelper helper = DBInitializer.getDbHelper();
					SQLiteDatabase db = helper.getWritableDatabase();
					cursor = db.rawQuery(sql, sarray);
					while(cursor.moveToNext()){
						SavedLossAdjustments adjustment = new SavedLossAdjustments();
						adjustment.set_lossAdjIdNB(cursor.getString(0));
						adjustment.set_adjIdNb(cursor.getString(1));
						adjustment.set_lossId(cursor.getString(2));
						adjustment.set_valueDc(cursor.getFloat(3));
						adjustment.set_creationDt(cursor.getString(4));
						adjustment.set_creationUserId(cursor.getString(5));
						adjustment.set_guidTx(cursor.getString(6));
						adjustment.set_rateDc(cursor.getFloat(7));
						adjustment.set_parentIdTx(cursor.getString(8));
						adjustment.set_active(cursor.getString(9));
						savedLossAdj.add(adjustment);
					}
				} catch (Throwable e) {

				}finally{
					closeCursor(cursor);
				}
				return savedLossAdj;
		  }


		  public static ArrayList<DryOutsideLog> getDryOutSideLogForExport(
					String parentGuid) {
				// Unlike the other export queries, this one has no ACTIVE filter, so inactive logs
				// are exported with their ACTIVE value.
				String sql = "SELECT OUT_LOG_ID_NB,PARENT_ID_NB,LOG_NM,LOG_CD,LOG_NOTE,LOG_ORD_NB,GUID_TX,CREATION_DT,PARENT_ID_TX,ACTIVE,CREATION_USER_ID FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=?";
				String[] sarray = new String[] { parentGuid };
				ArrayList<DryOutsideLog> list = new ArrayList<DryOutsideLog>();

				Cursor cursor = null;
				try {
					DBHelper helper = DBInitializer.getDbHelper();
					SQLiteDatabase db = helper.getWritableDatabase();
					cursor = db.rawQuery(sql, sarray);
					while (cursor.moveToNext()) {
						DryOutsideLog log = new DryOutsideLog();
						log.set_out_log_id_nb(cursor.getString(0));
						log.set_parent_id_nb(cursor.getString(1));
						log.set_log_nm(cursor.getString(2));
						log.set_log_cd(cursor.getString(3));
						log.set_log_note(cursor.getString(4));
						log.set_log_ord_nb(cursor.getString(5));
						log.set_guid_tx(cursor.getString(6));
						String creationDt = "";
						try {
							creationDt = StringUtil.toString(cursor.getString(7));
							// Reformats the creation date for export: a value shaped "yyyy/MM/dd
							// HH:mm:ss" becomes "yyyy-MM-ddTHH%3Amm%3Ass". If reformatting throws,
							// the log is exported with an empty date.
							creationDt = creationDt.replaceAll(" ", "T");
							creationDt = creationDt.replaceAll(":", "%3A");
							creationDt = creationDt.replaceAll("/", "-");
						} catch (Exception e) {
							e.printStackTrace();
						}
						log.set_creation_dt(creationDt);
						log.set_parent_id_tx(cursor.getString(8));
						log.set_active(cursor.getString(9));
						log.set_creation_user_id(cursor.getString(10));
						list.add(log);
					}
				} catch (Throwable e) {

				}finally{
					closeCursor(cursor);
				}
				return list;
			}

}
