package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.Rules;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Builds the warning rows for a loss, keyed by Utils.getKeyValue("LOSSID"): date ordering,
 * equipment times against dry-out, open action items and a missing sketch picture.
 */
public class GenericDAO extends BaseDAO {

	/**
	 * Any error reads as "not added". An ACTIVE value of NULL counts as active.
	 */
	public static boolean isAreaAddedToChamber(String areaId) {
		String sql = "SELECT * FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX=? AND (ACTIVE='1' OR ACTIVE IS NULL OR ACTIVE='true')";
		String[] args = new String[] { areaId };
		Cursor cur = null;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cur = db.rawQuery(sql, args);
			if (cur.moveToNext()) {
				return true;
			}
		} catch (Throwable e) {
			return false;
		} finally {
			closeCursor(cur);
		}
		return false;
	}

	/**
	 * Nothing is checked without a dry-out ("DD") date. Start and stop are checked independently,
	 * so up to two "EQP" warnings can be added.
	 */
	private static void addEqpStartStopEntries(ArrayList<Rules> rules,
			Activity act) {
		String confirmDate = StringUtil.toString(getDryoutCofirmDate("DD",
				Utils.getKeyValue("LOSSID")));
		confirmDate = getFormattedDate(confirmDate);

		if (StringUtil.isEmpty(confirmDate)) {
			return;
		}

		Date ddDate = DateUtil.convertToDate(confirmDate);
		// Only the first element of each returned list is compared.
		ArrayList<String> startTime = getEquipmentMinStartTime(ddDate);
		String eqp_start = null;
		if (startTime != null && !startTime.isEmpty()) {
			eqp_start = startTime.get(0);
			Date eqpDate = DateUtil.convertToDate(eqp_start);
			// True when the equipment time is strictly later than dry-out; equal times pass.
			if (ddDate.before(eqpDate)) {
				setValues(
						rules,
						act,
						"The start time ("
								+ DateUtil.formatTo12Hrs(DateUtil
										.convertToDate(eqp_start))
								+ ") of equipment cannot be after dry-out time ("
								+ DateUtil.formatTo12Hrs(DateUtil
										.convertToDate(confirmDate)) + ")",
						"EQP");
			}
		}
		ArrayList<String> stopTime = getEquipmentMaxStopTime(ddDate);
		String eqp_stop = null;
		if (stopTime != null && !stopTime.isEmpty()) {
			eqp_stop = stopTime.get(0);
			Date eqpDate = DateUtil.convertToDate(eqp_stop);
			if (ddDate.before(eqpDate)) {
				setValues(
						rules,
						act,
						"The stop time ("
								+ DateUtil.formatTo12Hrs(DateUtil
										.convertToDate(eqp_stop))
								+ ") of equipment cannot be after dry-out time ("
								+ DateUtil.formatTo12Hrs(DateUtil
										.convertToDate(confirmDate)) + ")",
						"EQP");
			}
		}
	}

	/**
	 * The call order fixes the order in which the date warnings appear in the list. Each method
	 * reads its dates again on its own.
	 */
	private static void addDateEntries(ArrayList<Rules> rules, Activity act) {
		addVendorRecdDate(rules, act);
		addInsuredContactDate(rules, act);
		addSiteInspectedDate(rules, act);
		addJobStartDate(rules, act);
		addDryOutDate(rules, act);
		addJobCompletionDate(rules, act);
	}

	/**
	 * Every warning built here has type "WARNING" and code "W"; type is used as both form code and
	 * text code.
	 */
	private static void setValues(ArrayList<Rules> rules, Activity act,
			String message, String type) {
		Rules r1 = new Rules();
		r1.set_formCode(type);
		r1.set_orderNo(-101);
		r1.set_textCode(type);
		r1.set_textMessage(message);
		r1.set_type("WARNING");
		r1.set_typeCode("W");
		rules.add(r1);
	}

	/**
	 * Turns a stored timestamp like "YYYY-MM-DDThh%3Amm" into "YYYY-MM-DD hh:mm". replaceAll takes
	 * regex patterns, and every "T" is replaced, not only the separator. dat must not be null.
	 */
	public static String getFormattedDate(String dat) {
		return dat.replaceAll("T", " ").replaceAll("%3A", ":");
	}

	/**
	 * Checks run in a fixed priority and stop at the first failure, so this adds at most one "DT"
	 * warning. before() is strict, so equal dates pass. A date that is empty after formatting
	 * skips only the checks that use it.
	 */
	private static void addJobCompletionDate(ArrayList<Rules> rules,
			Activity act) {
		String jobStartDate = StringUtil.toString(getLossStartDate());
		jobStartDate = getFormattedDate(jobStartDate);
		String siteInspectDate = StringUtil.toString(getPadDatesOnType("AD"));
		siteInspectDate = getFormattedDate(siteInspectDate);
		String lossDate = StringUtil.toString(getLossDate(Utils
				.getKeyValue("LOSSID")));
		lossDate = getFormattedDate(lossDate);
		String vendorRecdDate = StringUtil.toString(getPadDatesOnType("ND"));
		vendorRecdDate = getFormattedDate(vendorRecdDate);
		String insuredContDate = StringUtil
				.toString(getInsuredContactDate());
		insuredContDate = getFormattedDate(insuredContDate);
		String dryoutConfirmDate = StringUtil.toString(getDryoutCofirmDate(
				"DD", Utils.getKeyValue("LOSSID")));
		dryoutConfirmDate = getFormattedDate(dryoutConfirmDate);
		String jobConfirmDate = StringUtil.toString(getJobConfirmDate());
		jobConfirmDate = getFormattedDate(jobConfirmDate);

		if (!StringUtil.isEmpty(jobConfirmDate)
				&& !StringUtil.isEmpty(dryoutConfirmDate)) {
			Date cpmDate = DateUtil.convertToDate(jobConfirmDate);
			Date dryDate = DateUtil.convertToDate(dryoutConfirmDate);
			if (cpmDate.before(dryDate)) {
				setValues(rules, act,
						"Job completion date should not be before dry out date",
						"DT");
				return;
			}
		}

		if (!StringUtil.isEmpty(jobConfirmDate)
				&& !StringUtil.isEmpty(jobStartDate)) {
			Date cpmDate = DateUtil.convertToDate(jobConfirmDate);
			Date startDate = DateUtil.convertToDate(jobStartDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job completion date should not be before job start date",
						"DT");
				return;
			}
		}
		if (!StringUtil.isEmpty(jobConfirmDate)
				&& !StringUtil.isEmpty(siteInspectDate)) {
			Date cpmDate = DateUtil.convertToDate(jobConfirmDate);
			Date startDate = DateUtil.convertToDate(siteInspectDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job completion date should not be before site inspected date",
						"DT");
				return;
			}
		}
		if (!StringUtil.isEmpty(jobConfirmDate)
				&& !StringUtil.isEmpty(insuredContDate)) {
			Date cpmDate = DateUtil.convertToDate(jobConfirmDate);
			Date startDate = DateUtil.convertToDate(insuredContDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job completion date should not be before  insured contact date",
						"DT");
				return;
			}
		}

		if (!StringUtil.isEmpty(jobConfirmDate)
				&& !StringUtil.isEmpty(vendorRecdDate)) {
			Date cpmDate = DateUtil.convertToDate(jobConfirmDate);
			Date startDate = DateUtil.convertToDate(vendorRecdDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job completion date should not be before vendor received date",
						"DT");
				return;
			}
		}

		if (!StringUtil.isEmpty(jobConfirmDate)
				&& !StringUtil.isEmpty(lossDate)) {
			Date cpmDate = DateUtil.convertToDate(jobConfirmDate);
			Date startDate = DateUtil.convertToDate(lossDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job completion should not be before loss date.", "DT");
				return;
			}
		}
	}

	/**
	 * Same first-failure rule as the job completion checks. Dry-out is compared with job start,
	 * site inspection, insured contact, vendor received and loss, in that order.
	 */
	private static void addDryOutDate(ArrayList<Rules> rules, Activity act) {

		String jobStartDate = StringUtil.toString(getLossStartDate());
		jobStartDate = getFormattedDate(jobStartDate);
		String siteInspectDate = StringUtil.toString(getPadDatesOnType("AD"));
		siteInspectDate = getFormattedDate(siteInspectDate);
		String lossDate = StringUtil.toString(getLossDate(Utils
				.getKeyValue("LOSSID")));
		lossDate = getFormattedDate(lossDate);
		String vendorRecdDate = StringUtil.toString(getPadDatesOnType("ND"));
		vendorRecdDate = getFormattedDate(vendorRecdDate);
		String insuredContDate = StringUtil
				.toString(getInsuredContactDate());
		insuredContDate = getFormattedDate(insuredContDate);
		String dryoutConfirmDate = StringUtil.toString(getDryoutCofirmDate(
				"DD", Utils.getKeyValue("LOSSID")));
		dryoutConfirmDate = getFormattedDate(dryoutConfirmDate);
		if (!StringUtil.isEmpty(dryoutConfirmDate)
				&& !StringUtil.isEmpty(jobStartDate)) {
			Date cpmDate = DateUtil.convertToDate(dryoutConfirmDate);
			Date startDate = DateUtil.convertToDate(jobStartDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Dry out date should not be before job start date",
						"DT");
				return;
			}
		}
		if (!StringUtil.isEmpty(dryoutConfirmDate)
				&& !StringUtil.isEmpty(siteInspectDate)) {
			Date cpmDate = DateUtil.convertToDate(dryoutConfirmDate);
			Date startDate = DateUtil.convertToDate(siteInspectDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Dry out date should not be before site inspected date",
						"DT");
				return;
			}
		}
		if (!StringUtil.isEmpty(dryoutConfirmDate)
				&& !StringUtil.isEmpty(insuredContDate)) {
			Date cpmDate = DateUtil.convertToDate(dryoutConfirmDate);
			Date startDate = DateUtil.convertToDate(insuredContDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Dry out date should not be before  insured contact date",
						"DT");
				return;
			}
		}

		if (!StringUtil.isEmpty(dryoutConfirmDate)
				&& !StringUtil.isEmpty(vendorRecdDate)) {
			Date cpmDate = DateUtil.convertToDate(dryoutConfirmDate);
			Date startDate = DateUtil.convertToDate(vendorRecdDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Dry out date should not be before vendor received date",
						"DT");
				return;
			}
		}

		if (!StringUtil.isEmpty(dryoutConfirmDate)
				&& !StringUtil.isEmpty(lossDate)) {
			Date cpmDate = DateUtil.convertToDate(dryoutConfirmDate);
			Date startDate = DateUtil.convertToDate(lossDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Dry out date should not be before loss date.", "DT");
				return;
			}
		}
	}

	/**
	 * At most one warning. Job start is compared with site inspection, insured contact, vendor
	 * received and loss, in that order.
	 */
	private static void addJobStartDate(ArrayList<Rules> rules, Activity act) {
		String jobStartDate = StringUtil.toString(getLossStartDate());
		jobStartDate = getFormattedDate(jobStartDate);
		String siteInspectDate = StringUtil.toString(getPadDatesOnType("AD"));
		siteInspectDate = getFormattedDate(siteInspectDate);
		String lossDate = StringUtil.toString(getLossDate(Utils
				.getKeyValue("LOSSID")));
		lossDate = getFormattedDate(lossDate);
		String vendorRecdDate = StringUtil.toString(getPadDatesOnType("ND"));
		vendorRecdDate = getFormattedDate(vendorRecdDate);
		String insuredContDate = StringUtil
				.toString(getInsuredContactDate());
		insuredContDate = getFormattedDate(insuredContDate);

		if (!StringUtil.isEmpty(jobStartDate)
				&& !StringUtil.isEmpty(siteInspectDate)) {
			Date cpmDate = DateUtil.convertToDate(jobStartDate);
			Date startDate = DateUtil.convertToDate(siteInspectDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job start date should not be before site inspected date",
						"DT");
				return;
			}
		}
		if (!StringUtil.isEmpty(jobStartDate)
				&& !StringUtil.isEmpty(insuredContDate)) {
			Date cpmDate = DateUtil.convertToDate(jobStartDate);
			Date startDate = DateUtil.convertToDate(insuredContDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job start date should not be before  insured contact date",
						"DT");
				return;
			}
		}

		if (!StringUtil.isEmpty(jobStartDate)
				&& !StringUtil.isEmpty(vendorRecdDate)) {
			Date cpmDate = DateUtil.convertToDate(jobStartDate);
			Date startDate = DateUtil.convertToDate(vendorRecdDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job start date should not be before vendor received date",
						"DT");
				return;
			}
		}

		if (!StringUtil.isEmpty(jobStartDate)
				&& !StringUtil.isEmpty(lossDate)) {
			Date cpmDate = DateUtil.convertToDate(jobStartDate);
			Date startDate = DateUtil.convertToDate(lossDate);
			if (cpmDate.before(startDate)) {
				setValues(rules, act,
						"Job start date should not be before loss date.", "DT");
				return;
			}
		}
	}

	/**
	 * Site inspection is compared with only one date: insured contact if present, else vendor
	 * received, else loss. A later date in that chain is never checked once an earlier one exists.
	 */
	private static void addSiteInspectedDate(ArrayList<Rules> rules,
			Activity act) {

		String lossDate = getLossDate(Utils.getKeyValue("LOSSID"));
		String vendorRecDate = getPadDatesOnType("ND");
		String insuredContDate = getInsuredContactDate();

		String custFieldDate = getPadDatesOnType("AD");
		if (!StringUtil.isEmpty(custFieldDate)) {
			custFieldDate = custFieldDate.replaceAll("T", " ").replaceAll(
					"%3A", ":");
			Date cpmDate = DateUtil.convertToDate(custFieldDate);
			if (!StringUtil.isEmpty(insuredContDate)) {
				insuredContDate = insuredContDate.replaceAll("T", " ")
						.replaceAll("%3A", ":");
				Date cDate = DateUtil.convertToDate(insuredContDate);
				if (cpmDate.before(cDate)) {
					setValues(rules, act,
							"Site inspection date should not be before insured contact date.",
							"DT");
				}

			} else if (!StringUtil.isEmpty(vendorRecDate)) {
				vendorRecDate = vendorRecDate.replaceAll("T", " ").replaceAll(
						"%3A", ":");
				Date vdate = DateUtil.convertToDate(vendorRecDate);
				if (cpmDate.before(vdate)) {
					setValues(rules, act,
							"Site inspection date should not be before vendor received date.",
							"DT");
				}
			} else if (!StringUtil.isEmpty(lossDate)) {
				lossDate = lossDate.replaceAll("T", " ")
						.replaceAll("%3A", ":");
				Date lDate = DateUtil.convertToDate(lossDate);
				if (cpmDate.before(lDate)) {
					setValues(rules, act,
							"Site inspection date should not be before loss date.",
							"DT");
				}
			}
		}
	}

	/**
	 * Insured contact is compared with vendor received if present, otherwise with loss date; never
	 * both.
	 */
	private static void addInsuredContactDate(ArrayList<Rules> rules,
			Activity act) {
		String lossDate = getLossDate(Utils.getKeyValue("LOSSID"));
		String vendorRecDate = getPadDatesOnType("ND");
		String insuredContDate = getInsuredContactDate();

		if (!StringUtil.isEmpty(insuredContDate)) {
			insuredContDate = insuredContDate.replaceAll("T", " ").replaceAll(
					"%3A", ":");
			Date cpmDate = DateUtil.convertToDate(insuredContDate);
			if (!StringUtil.isEmpty(vendorRecDate)) {
				vendorRecDate = vendorRecDate.replaceAll("T", " ").replaceAll(
						"%3A", ":");
				Date cDate = DateUtil.convertToDate(vendorRecDate);
				if (cpmDate.before(cDate)) {
					setValues(rules, act,
							"Insured contact date should not be before vendor received date.",
							"DT");
				}

			} else if (!StringUtil.isEmpty(lossDate)) {
				lossDate = lossDate.replaceAll("T", " ")
						.replaceAll("%3A", ":");
				Date vdate = DateUtil.convertToDate(lossDate);
				if (cpmDate.before(vdate)) {
					setValues(rules, act,
							"Insured contact date should not be before loss date.",
							"DT");
				}
			}
		}
	}

	/**
	 * Nothing is checked unless both vendor received and loss dates are present.
	 */
	private static void addVendorRecdDate(ArrayList<Rules> rules, Activity act) {
		String lossDate = getLossDate(Utils.getKeyValue("LOSSID"));
		String vendorRecDate = getPadDatesOnType("ND");
		if (StringUtil.isEmpty(vendorRecDate) || StringUtil.isEmpty(lossDate)) {
			return;
		} else {
			lossDate = lossDate.replaceAll("T", " ").replaceAll("%3A", ":");
			vendorRecDate = vendorRecDate.replaceAll("T", " ").replaceAll(
					"%3A", ":");
			Date ldate = DateUtil.convertToDate(lossDate);
			Date vdate = DateUtil.convertToDate(vendorRecDate);
			if (vdate.before(ldate)) {
				setValues(rules, act,
						"Vendor received should not be before loss date.",
						"DT");
			}
		}
	}

	/**
	 * At most one action item per description for the current loss and supervisor.
	 */
	private static void createActionItem(String title, String actionDesc) {
		if (ifActionItemExists(actionDesc)) {
			return;
		}

		CustomSQLHelper.insertRowToActionItem(StringUtil.getGuid(), actionDesc,
				actionDesc, "1", Utils.getKeyValue("LOSSID"),
				SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_id,
				StringUtil.getUTCTime2(), "-99", "Everyone", "1", "1", "LOSS",
				SupervisorInfo.supervisor_pri_acct_cd, "");

	}

	/**
	 * An item counts as existing only if description, loss id, supervisor id, account code,
	 * IS_PRIVATE='1' and project type LOSS all match. A query error returns false, so
	 * createActionItem goes on to insert.
	 */
	private static boolean ifActionItemExists(String actionDesc) {
		String sql = "SELECT * FROM ACTION_ITEM WHERE ACT_DESC=? AND PROJECT_ID=? AND UPPER(PROJECT_TYPE)='LOSS' AND  CREATION_USER_ID=? AND IS_PRIVATE='1' AND PRI_ACCT_CD=?";
		String[] args = new String[] { actionDesc, Utils.getKeyValue("LOSSID"),
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_pri_acct_cd };
		Cursor cur = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, args);
			if (cur.moveToNext()) {
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}

		return false;

	}

	/**
	 * The "C" status row is stamped one minute before now and the "V" row at now, so C's activity
	 * time always precedes V's.
	 */
	private static void createTransactionRecord(String actionItemKey) {
		Calendar now1 = Calendar.getInstance();
		now1.add(Calendar.MINUTE, -1);
		String activityDate = StringUtil.getUTCTime2(new Date(now1
				.getTimeInMillis()));

		CustomSQLHelper.insertRowToActionItemStatus(StringUtil.getGuid(), "C",
				actionItemKey, Utils.getKeyValue("LOSSID"), "LOSS", "1",
				SupervisorInfo.supervisor_id, activityDate,
				SupervisorInfo.supervisor_pri_acct_cd);
		CustomSQLHelper.insertRowToActionItemStatus(StringUtil.getGuid(), "V",
				actionItemKey, Utils.getKeyValue("LOSSID"), "LOSS", "1",
				SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(),
				SupervisorInfo.supervisor_pri_acct_cd);
	}

	private static void addActionItemEntries(ArrayList<Rules> rules,
			Activity act) {
		String sql = Utils.getActionItemQrySql(act);
		String[] args = { Utils.getKeyValue("LOSSID") };
		Cursor cur = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, args);
			// Column indexes 5 (text) and 2 (status) depend on the column order of the query from
			// Utils.getActionItemQrySql.
			while (cur.moveToNext()) {
				Rules r1 = new Rules();
				r1.set_formCode("AI");
				r1.set_orderNo(-98);
				r1.set_textCode("AI");
				String text = cur.getString(5);
				String status = cur.getString(2);
				r1.set_textMessage("[Action Item] " + text + " Status:"
						+ Utils.getActionItemCode(status));
				r1.set_type("WARNING");
				r1.set_typeCode("W");
				if ("D".equalsIgnoreCase(status)
						|| "I".equalsIgnoreCase(status)) {
					continue;
				}
				rules.add(r1);
			}
		} catch (Throwable e) {

		}

		finally {
			closeCursor(cur);
		}

	}
	public static boolean isSketchHasPicture() {
		// An ACTIVE value of NULL counts as active, as do '1' and 'true' in any case.
		String sql = "SELECT * FROM LOSSPIC WHERE LOSS_GUID=? AND UPPER(PARENT_TYPE)='SKETCH' AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
		String[] args = new String[] { Utils.getKeyValue("LOSSID") };
		Cursor cur = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(sql, args);
			if (cur.moveToNext()) {
				return true;
			} else {
				return false;
			}

		} catch (Throwable e) {
			return true;
		} finally {
			closeCursor(cur);
		}
	}	
	/**
	 * isRequired == -1 skips the check entirely. A value of 0 or anything else adds the same "W"
	 * warning, so the branches below differ in nothing.
	 */
	private static void addSketchPictureEntry(ArrayList<Rules> rules) {
		int isRequired = isSketchRequired();

		if (isRequired == -1) {
			return;
		}
		if(isSketchHasPicture()){
			return;
		}

		Rules r1 = new Rules();
		r1.set_formCode("SPM");
		r1.set_orderNo(-99);
		r1.set_textCode("SPM");
		r1.set_textMessage("Sketch picture missing");
		if (isRequired == 0) {
			r1.set_type("WARNING");
			r1.set_typeCode("W");
		} else {
			r1.set_type("WARNING");
			r1.set_typeCode("W");
		}
		rules.add(r1);
	}
	
}
