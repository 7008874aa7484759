package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.beans.SlaRules;
import com.fenrotix.mitigation.beans.WorkFlowTab;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static read-only lookups against the local SQLite database, scoped by the "LOSSID" key value.
 * Nearly every method swallows query failures and returns its default, so callers cannot tell "no
 * row" apart from "query failed".
 */
public class GenericDAO extends BaseDAO {

	public static int getAllowedTripRange(String projectId, String lossId) {
		int range = 0;

		// Returns 0 when either argument is empty. The bound PROJECTID is the "LOSSID" key value.
		if (StringUtil.isEmpty(projectId)
				|| StringUtil.isEmpty(lossId))
			return 0;

		final String TITLE = "BACKDATE".toUpperCase();
		final String TITLE1 = "TRIPSLA".toUpperCase();
		final String[] values = new String[] { Utils.getKeyValue("LOSSID"), TITLE,TITLE1 };
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db
					.rawQuery(
							"SELECT VALUE FROM SLA_RULES WHERE PROJECTID=? AND UPPER(RULETYPE)= ? AND (UPPER(CODE) =? OR UPPER(CODE)='TRPI')",
							values);
			if (cursor.moveToNext()) {
				String rangeStr = cursor.getString(0);

				try {
					// A non-numeric or null VALUE leaves the range at 0.
					range = Integer.parseInt(rangeStr);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return range;
	}

	public static String getAllowedTripRangeMessage(String projectId,
			String lossId) {
		String message = "";

		if (StringUtil.isEmpty(projectId)
				|| StringUtil.isEmpty(lossId))
			return message;

		final String TITLE = "BACKDATE".toUpperCase();
		final String TITLE1 = "TRIPSLA".toUpperCase();
		final String[] values = new String[] { Utils.getKeyValue("LOSSID"), TITLE,TITLE1 };
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db
					.rawQuery(
							"SELECT MESSAGE FROM SLA_RULES WHERE PROJECTID=? AND UPPER(RULETYPE)= ? AND (UPPER(CODE) =? OR UPPER(CODE)='TRPI')",
							values);
			if (cursor.moveToNext()) {
				message = cursor.getString(0);
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return message;
	}

	public static String getTripRangeNoteRequired(String projectId, String lossId) {
		String NoteRequired = "";

		if (StringUtil.isEmpty(projectId)
				|| StringUtil.isEmpty(lossId))
			return NoteRequired;

		final String TITLE = "BACKDATE".toUpperCase();
		final String TITLE1 = "TRIPSLA".toUpperCase();
		final String[] values = new String[] { Utils.getKeyValue("LOSSID"), TITLE,TITLE1 };
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A null NoteRequired comes back as '0'. With no matching row, the result stays "".
			cursor = db
					.rawQuery(
							"SELECT ifnull(NoteRequired,'0') FROM SLA_RULES WHERE PROJECTID=? AND UPPER(RULETYPE)= ? AND (UPPER(CODE) =? OR UPPER(CODE)='TRPI')",
							values);
			if (cursor.moveToNext()) {
				NoteRequired = cursor.getString(0);
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return NoteRequired;
	}

	public static int getAllowedEQPSLARange() {
		int range = 0;
		final String[] values = new String[] { Utils
				.getKeyValue("LOSSID") };
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db
					.rawQuery(
							"SELECT PARAM_VALUE FROM CLAIM_STATUS_RULE_SETTING WHERE  UPPER(PARAM_CODE)='EQUIPSLA' AND LOSSID=?  AND ACTIVE=1 and DEVICETYPE='Android'",
							values);
			if (cursor.moveToNext()) {
				String rangeStr = cursor.getString(0);

				try {
					range = Integer.parseInt(rangeStr);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return range;
	}

	public static String getAllowedEQPSLARangeMessage() {
		String message = "";
		final String[] values = new String[] { Utils
				.getKeyValue("LOSSID") };
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db
					.rawQuery(
							"SELECT TEXT_MESSAGE FROM CLAIM_STATUS_RULE_SETTING WHERE  UPPER(PARAM_CODE)='EQUIPSLA' AND LOSSID=?  AND ACTIVE=1 and DEVICETYPE='Android'",
							values);
			if (cursor.moveToNext()) {
				message = cursor.getString(0);
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return message;
	}

	public static com.fenrotix.mitigation.beans.Comment getCommentInfo(
			String woid) {
		Cursor cursor = null;
		com.fenrotix.mitigation.beans.Comment comment = null;
		final String[] values = new String[] { woid };

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db
					.rawQuery(
							"select commentid,COMMENTTEXT from comment  WHERE PARENTID =? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND PARENTTYPE <> 'TRIPSLA' ORDER BY TIMESTAMP",
							values);

			// Each row overwrites the previous one. Because of ORDER BY TIMESTAMP, the comment
			// returned is the latest, or null when none match. TRIPSLA comments are excluded here
			// and read by getTripComment.
			while (cursor.moveToNext()) {
				comment = new com.fenrotix.mitigation.beans.Comment();
				comment.set_commentId(cursor.getString(0));
				comment.set_commentText(cursor.getString(1));
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return comment;
	}

	public static String getTripComment(String woID) {
		String comment = "";
		Cursor cursor = null;
		final String[] values = new String[] { woID, Utils.getKeyValue("LOSSID") };

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db
					.rawQuery(
							"select COMMENTTEXT from comment WHERE PARENTID = ? AND PROJECTID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND PARENTTYPE = 'TRIPSLA' ORDER BY TIMESTAMP",
							values);
			// The latest TRIPSLA comment by timestamp wins. The result is "" when none match.
			while (cursor.moveToNext()) {
				comment = cursor.getString(0);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}

		closeCursor(cursor);

		return comment;
	}

	
	public static ArrayList<SlaRules> getSlaRules(String ruleType) {
		final String[] values = new String[] {
				Utils.getKeyValue("LOSSID"), ruleType };
		Cursor cursor = null;

		ArrayList<SlaRules> rules = null;
		SlaRules rule = null;

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db
					.rawQuery(
							"SELECT PROJECTID,CODE,TYPE1,TYPE2,VALUE,MESSAGE,NOTEREQUIRED FROM SLA_RULES WHERE PROJECTID=? AND RULETYPE=? AND UPPER(CODE) IN ('LD','ND','ID','AD','SD','DD','CC','TS','TC')",
							values);
			// With no rows, the result is null rather than an empty list.
			if (cursor.getCount() > 0) {
				rules = new ArrayList<SlaRules>();

				while (cursor.moveToNext()) {
					rule = new SlaRules();
					rule.setProjectId(cursor.getString(0));
					rule.setCode(cursor.getString(1));
					rule.setType1(cursor.getString(2));
					rule.setType2(cursor.getString(3));
					rule.setValue(cursor.getString(4));
					rule.setMessage(cursor.getString(5));
					rule.setNoteReqired(StringUtil.toString(cursor.getString(6)));
					rules.add(rule);
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}

		closeCursor(cursor);

		return rules;
	}


        public static String getSlaRuleMessage(String code, String ruleType) {
        String ruleMessage = "";
        Cursor cursor = null;

        try {
            DBHelper helper = DBInitializer.getDbHelper();
            // CODE and RULETYPE are compared exactly here, while the getSlaRules overloads
            // upper-case CODE.
            String selectQuery = "SELECT PROJECTID,CODE,TYPE1,TYPE2,VALUE,MESSAGE FROM SLA_RULES WHERE PROJECTID=? AND CODE=? AND RULETYPE=?";
            String[] whereClause = new String[]{Utils.getKeyValue("LOSSID"), code, ruleType};

            SQLiteDatabase db = helper.getWritableDatabase();

            cursor = db.rawQuery(selectQuery, whereClause);

            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    ruleMessage = cursor.getString(5);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return ruleMessage;
    }

     public static SlaRules getSlaRules(String ruleType, String code) {
        final String[] values = new String[]{
                Utils.getKeyValue("LOSSID"), ruleType, code.toUpperCase()};
        Cursor cursor = null;

        SlaRules rule = null;

        try {
            SQLiteDatabase db = DBInitializer.getDbHelper()
                    .getWritableDatabase();
            cursor = db
                    .rawQuery(
                            "SELECT PROJECTID,CODE,TYPE1,TYPE2,VALUE,MESSAGE,NOTEREQUIRED,RuleId FROM SLA_RULES WHERE PROJECTID=? AND RULETYPE=? AND UPPER(CODE) =?",
                            values);
            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    rule = new SlaRules();
                    rule.setProjectId(cursor.getString(0));
                    rule.setCode(cursor.getString(1));
                    rule.setType1(cursor.getString(2));
                    rule.setType2(cursor.getString(3));
                    rule.setValue(cursor.getString(4));
                    rule.setMessage(cursor.getString(5));
                    rule.setNoteReqired(StringUtil.toString(cursor.getString(6)));
                    rule.setRuleId(StringUtil.toString(cursor.getString(7)));
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return rule;
    }


	public static ArrayList<WorkFlowTab> getWorkFlowTabs(String lossId) {
		ArrayList<WorkFlowTab> wTabs = null;
		final String[] values = new String[] { Utils.getKeyValue("LOSSID") };
		Cursor cursor = null;

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db
					.rawQuery(
							"SELECT ID,TAB_NAME,TAB_CODE FROM WORKFLOW_TAB WHERE PROJECT_ID=? AND IFNULL(ACTIVE,1)=1",
							values);
			// With no active tabs, the result is null rather than an empty list.
			if (cursor.getCount() > 0) {
				wTabs = new ArrayList<WorkFlowTab>();

				while (cursor.moveToNext()) {
					WorkFlowTab tab = new WorkFlowTab();
					tab.setId(cursor.getString(0));
					tab.setTabName(cursor.getString(1));
					tab.setTabCode(cursor.getString(2));
					wTabs.add(tab);
				}
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return wTabs;
	}

	

	public static int getWoTypeCtlVisibilityCode(String guid) {
		final String[] values = new String[] { guid };
		Cursor cursor = null;
		int code = 0;

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db
					.rawQuery(
							"select VISIBLE_CTL_AFTER_SIGN from WORK_AUTH_TYPE WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')",
							values);

			if (cursor.moveToNext()) {
				String codeStr = cursor.getString(0);

				if (!StringUtil.isEmpty(codeStr)) {
					// Accepts "1", "0" or "TRUE", ignoring case. Anything else, including "FALSE",
					// empty or no row, gives 0.
					if ("1".equalsIgnoreCase(codeStr)
							|| "0".equalsIgnoreCase(codeStr)) {
						code = Integer.parseInt(codeStr);
					} else if ("TRUE".equalsIgnoreCase(codeStr)) {
						code = 1;
					}
				}
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return code;
	}
        
        // Runs the project's DRM query; a zero result selects the 'S' method, anything else 'D'.
        public static SlaRules getDehuRecommendationMethod() {
        SlaRules sla = null;
        final String[] values = new String[]{
                Utils.getKeyValue("LOSSID")};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null, cursor2 = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db
                    .rawQuery(
                            "select QUERYTEXT,ifnull(CANOVERRIDE,'1') from ProjectQueries where ProjectId=? and UPPER(MODULECODE) IN ('MIT','MITIGATION')  AND UPPER(DEVICETYPE)='ANDROID' AND UPPER(QUERYTYPE) in ('DRM') AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')",
                            values);
            if (cursor.moveToNext()) {
                String sql = cursor.getString(0);
                try {
                    String[] noArgs = new String[]{};
                    // QUERYTEXT is run as-is with no bound arguments. Only the first column of the
                    // first row is read. If that query fails or returns nothing, the result stays
                    // null.
                    cursor2 = db.rawQuery(sql, noArgs);
                    if (cursor2.moveToNext()) {
                        sla = new SlaRules();
                        if (cursor2.getInt(0) == 0) {
                            sla.setCode("S");
                            // CANOVERRIDE is taken from the outer row, which the SQL defaults to
                            // '1' when null.
                            sla.setCanOverride(cursor.getString(1));
                        } else {
                            sla.setCode("D");
                            sla.setCanOverride(cursor.getString(1));
                        }
                    }
                } catch (Throwable e) {
                }
                // The inner cursor is closed here, before the outer one, while the outer row is
                // still in use.
                closeCursor(cursor2);
            }
        } catch (Throwable e) {
        }
        closeCursor(cursor);
        return sla;
    }

	public static String getAmRecommendationMethod() {
		final String[] values = new String[] { Utils.getKeyValue("LOSSID") };
		DBHelper dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;
		String recommendMethod = "D";
		
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db
					.rawQuery(
							"select QUERYTEXT from ProjectQueries where ProjectId=? and UPPER(MODULECODE) IN ('MIT','MITIGATION')  AND UPPER(DEVICETYPE)='ANDROID' AND UPPER(QUERYTYPE) in ('AMR','AMRMAX','AMRMIN') AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')",values);
			// Any matching AMR, AMRMAX or AMRMIN query switches the method to "P". No match or a
			// failure keeps "D".
			while (cursor.moveToNext()) {
				recommendMethod = "P";
			}
		} catch (Throwable th) {
		}
		
		closeCursor(cursor);
		
		return recommendMethod;
	}
	
	
	public static ArrayList<MoistureMeter> getMoistureMeter() {
		ArrayList<MoistureMeter> meters = new ArrayList<MoistureMeter>();
		Cursor cursor = null;
		MoistureMeter mMeter;

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			// The meter list is filtered by the loss's franid and PRI_ACCT_CD. A failure here or
			// mid-loop is swallowed, so the list may be empty or partial, but it is never null.
			Loss loss =getLoss(Utils.getKeyValue("LOSSID"),"1");
			final String[] values = new String[] { loss.get_franid(),
					loss.get_pri_acct_cd() };
			cursor = db
					.rawQuery(
							"select ID,NAME,TYPE,UNIT,low_range,high_range from MOISTURE_METERS where franid=? AND PRI_ACCT_CD=? and (ifnull(active,1)=1) ORDER BY NAME",
							values);

			while (cursor.moveToNext()) {
				mMeter = new MoistureMeter();
				mMeter.setId(cursor.getString(0));
				mMeter.setName(cursor.getString(1));
				mMeter.setType(cursor.getString(2));
				mMeter.setUnit(cursor.getString(3));
				mMeter.setLowRange(cursor.getDouble(4));
				mMeter.setHighRange(cursor.getDouble(5));

				meters.add(mMeter);
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return meters;
	}
	public static MoistureMeter getMeterRange(String meterId) {
		MoistureMeter mMeter = null;
		Cursor cursor = null;

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			// Returns null when the meter is inactive, belongs to another franid or account, or
			// the lookup fails.
			Loss loss =getLoss(Utils.getKeyValue("LOSSID"),"1");
			final String[] values = new String[] { loss.get_franid(),
					loss.get_pri_acct_cd(), meterId };
			cursor = db
					.rawQuery(
							"select HIGH_RANGE,LOW_RANGE,NAME from MOISTURE_METERS where franid=? AND PRI_ACCT_CD=? and (ifnull(active,1)=1) and ID=?",
							values);

			if (cursor.moveToNext()) {
				mMeter = new MoistureMeter();
				mMeter.setHighRange(cursor.getDouble(0));
				mMeter.setLowRange(cursor.getDouble(1));
				mMeter.setName(cursor.getString(2));
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}

		closeCursor(cursor);
		return mMeter;
	}
	public static String getAreaName(String woAreaGuid) {
		String areaName = "";
		Cursor cursor = null;
		String[] values;

		values = new String[] { woAreaGuid };
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db.rawQuery(
					"SELECT AREA_NM FROM DRY_AREA WHERE GUID_TX=?", values);

			if (cursor.moveToNext()) {
				areaName = cursor.getString(0);
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return areaName;
	}

	public static DryArea getAffectedPercentage(String areaGuid) {
		String[] values = new String[] { areaGuid };
		Cursor cursor = null;
		DryArea dryArea = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = db
					.rawQuery(
							"SELECT IFNULL(FLOOR_AFF_SQFT_PER,0),IFNULL(CEIL_AFF_SQFT_PER,0),IFNULL(WALL_AFF_SQFT_PER,0),IFNULL(LOWER_WALL_AFF_SQFT_PER,0),IFNULL(AFF_LN_FT_PERCENT_DC,0),IFNULL(AREA_OBST_NB,'0') FROM DRY_AREA WHERE GUID_TX=?",
							values);
			if (cursor.moveToNext()) {
				dryArea = new DryArea();

				dryArea.setAffFoSqftPer(cursor.getInt(0));
				dryArea.setCeilAffSqftPer(cursor.getDouble(1));
				dryArea.setWallAffSqftPer(cursor.getDouble(2));
				dryArea.setAffLowerWallSqftPer(cursor.getInt(3));
				dryArea.set_lnrPerc(cursor.getInt(4));
				dryArea.setAreaObst(cursor.getString(5));
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);
		return dryArea;
	}

	public static String getContentIdNb(String meterId) {
		Cursor cursor = null;
		String contentIdNb = "";

		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			Loss loss =getLoss(Utils.getKeyValue("LOSSID"),"1");
			// The argument is matched against MAT_NM. The result is "" when no active row matches.
			final String[] values = new String[] { meterId, loss.get_franid(),
					loss.get_pri_acct_cd() };
			cursor = db
					.rawQuery(
							"SELECT CONTENT_ID_NB FROM DRY_MOISTURE_CONTENT WHERE MAT_NM=?  AND FRANID=? AND PRI_ACCT_CD=?  AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')",
							values);

			if (cursor.moveToNext()) {
				contentIdNb = cursor.getString(0);
			}
		} catch (Throwable th) {
		}

		closeCursor(cursor);

		return contentIdNb;
	}

	
}
