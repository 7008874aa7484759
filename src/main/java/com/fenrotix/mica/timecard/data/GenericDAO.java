/*
 * Stores and reads the timecard app's local SQLite records through the shared DBHelper returned by
 * DBInitializer.getDbHelper(). These records are GPS policy, crew members, work orders and their
 * crews, work-order types, tasks, a download date and alert times. Inserts go through insertRow
 * with ContentValues. Updates, deletes and lookups build SQL text, and every value in that text
 * except the one in alterTable is run through escape before being quoted. Queries read cursor
 * columns by position, so they rely on each table's column order, and each cursor is closed in a
 * finally block. Most methods catch any failure and fall back to null, false, an empty string or
 * an empty result. Some lookups build on others: getWorkorderMaster() calls isNonJob for each row,
 * and getCrewInfoForRolodex combines getActiveCrewMembers with getCrewUserStatus.
 */
package com.fenrotix.mica.timecard.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.beans.GpsPolicy;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.beans.TaskInfo;
import com.fenrotix.mica.timecard.beans.WoTypesInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderCrew;
import com.fenrotix.mica.timecard.beans.WorkOrderMaster;
import com.fenrotix.mitigation.util.data.DBHelper;

import java.util.ArrayList;

/**
 * All members are static and keep no state of their own; the only shared state written here is
 * GpsPolicy's static fields, set by getGpsPolicy.
 */
public class GenericDAO {

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escape(String value) {
		// String.valueOf turns a null argument into the text "null", so a null value is stored as
		// that four-letter word rather than SQL NULL. For example, O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Inserts one GPSPOLICY row from the given strings; a failed insert is only printed, so the
	 * caller gets no sign of it.
	 */
	public static void createGpsPolicyData(Activity act, String pid, String freq,
			String disabled, String days, String s_time, String e_time,
			String sync, String send) {
		ContentValues cv = new ContentValues();
		cv.put("PID", pid);
		cv.put("FREQ", freq);
		cv.put("DISABLED", disabled);
		cv.put("DAYS", days);
		cv.put("STARTTIME", s_time);
		cv.put("ENDTIME", e_time);
		cv.put("SYNC", sync);
		cv.put("SEND", send);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("GPSPOLICY", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void updateGpsPolicy(Activity act, String pid, String freq,
			String disabled, String days, String s_time, String e_time,
			String sync, String send) {
		StringBuilder sb = new StringBuilder();
		// The statement has no WHERE clause, so every GPSPOLICY row takes these values, PID
		// included, and any error is dropped silently.
		sb.append("UPDATE GPSPOLICY SET PID='" + escape(pid) + "',");
		sb.append("FREQ='" + escape(freq) + "',");
		sb.append("DISABLED='" + escape(disabled) + "',");
		sb.append("DAYS='" + escape(days) + "',");
		sb.append("STARTTIME='" + escape(s_time) + "',");
		sb.append("ENDTIME='" + escape(e_time) + "',");
		sb.append("SYNC='" + escape(sync) + "',");
		sb.append("SEND='" + escape(send) + "'");

		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.executeDDL(sb.toString());
		} catch (Throwable e) {
		}
	}

	/**
	 * Adds a CREWINFO row. getActiveCrewMembers compares STATUS with the exact text 'true', so
	 * only that value makes the member show as active.
	 */
	public static void createCrewInfoData(Activity act, String username, String userid,
			String usertype, String franchise, String status) {
		ContentValues cv = new ContentValues();
		cv.put("USERNAME", username);
		cv.put("USERID", userid);
		cv.put("USERTYPE", usertype);
		cv.put("FRANCHISE", franchise);
		cv.put("STATUS", status);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("CREWINFO", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one WORKORDERMASTER row with named columns. The readers below pick columns by
	 * position instead, e.g. WOID at index 2 and STATE at 16.
	 */
	public static void createWoMasterData(Activity act, String lossname,
			String jobname, String woid, String wostatus, String owname,
			String address, String city, String phoneno, String woname,
			String tradecantname, String wonotes, String drivingnotes,
			String lbamt, String mtamt,String owfname,String owlname,String state) {
		ContentValues cv = new ContentValues();
		cv.put("LOSSNAME", lossname);
		cv.put("JOBNAME", jobname);
		cv.put("WOID", woid);
		cv.put("WOSTATUS", wostatus);
		cv.put("OWNERNAME", owname);
		cv.put("ADDRESS", address);
		cv.put("CITY", city);
		cv.put("PHONENUM", phoneno);
		cv.put("WONAME", woname);
		cv.put("TRADECATNAME", tradecantname);
		cv.put("WONOTES", wonotes);
		cv.put("DRIVINGNOTES", drivingnotes);
		cv.put("LBRAMT", lbamt);
		cv.put("MTLAMT", mtamt);
		cv.put("OWNERFNAME",owfname);
		cv.put("OWNERLNAME",owlname);
		cv.put("STATE",state);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("WORKORDERMASTER", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one crew assignment to WORKORDERCREW; isMemberExists(userid, username, woid) reports
	 * whether such a row is already present.
	 */
	public static void createWoCrewData(Activity act, String woid, String userid,
			String usertype, String userstatus, String username, String fran) {
		ContentValues cv = new ContentValues();
		cv.put("WOID", woid);
		cv.put("USERID", userid);
		cv.put("USERTYPE", usertype);
		cv.put("USERSTATUS", userstatus);
		cv.put("USERNAME", username);
		cv.put("FRANCHISE", fran);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("WORKORDERCREW", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static CrewInfo[] getActiveCrewMembers() {
		CrewInfo ciArr[] = null;
		DBHelper dh = null;
		Cursor c = null;
		CrewInfo ci = null;
		// Only rows whose STATUS is exactly 'true' count, sorted by name; columns 0 to 2 are taken
		// as name, id and type.
		String q = "SELECT * FROM CREWINFO WHERE STATUS='true' ORDER BY USERNAME";
		try {
			dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(q);
			// The array is sized from the cursor count so each row fills one slot. A failure
			// before this returns null, and one during the loop leaves the remaining slots null.
			ciArr = new CrewInfo[c.getCount()];
			int ktr = 0;
			while (c.moveToNext()) {
				ci = new CrewInfo();
				ci.userName = c.getString(0);
				ci.userId = c.getString(1);
				ci.userType = c.getString(2);
				ciArr[ktr++] = ci;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return ciArr;
	}

	/**
	 * Sets STATUS for the member matching both name and id; the value 'true' makes that member
	 * appear in getActiveCrewMembers.
	 */
	public static void updateCrewInfo(String memberId, String membername, String status) {
		String sql = "UPDATE CREWINFO SET STATUS='"
				+ escape(status)
				+ "' WHERE USERNAME='"
				+ escape(membername)
				+ "' AND USERID='" + escape(memberId) + "'";
		DBHelper dh;
		try {
			dh = DBInitializer.getDbHelper();
			dh.executeDDL(sql);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns column 0 of the first ROLODEX_DOWNLOADDATE row, or "" when the table is empty or the
	 * query fails.
	 */
	public static String getDownloadDate() {
		String q = "SELECT * FROM ROLODEX_DOWNLOADDATE";
		// getDbHelper is called outside the try, so a failure there reaches the caller.
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor c = null;
		try {
			c = dh.executeSQL(q);
			if (c.moveToNext())
				return c.getString(0);
		} catch (Throwable e) {
		} finally {
			if (c != null)
				c.close();
		}
		return "";

	}

	/**
	 * Adds another row. getDownloadDate reads only the first row, so later values are kept by
	 * updateDownloadDate, which rewrites every row since it has no WHERE clause.
	 */
	public static void createDownloadDate(String data) {
		String sql = "INSERT INTO ROLODEX_DOWNLOADDATE VALUES('" + escape(data) + "')";
		DBHelper dh;
		try {
			dh = DBInitializer.getDbHelper();
			dh.executeDDL(sql);
		} catch (Throwable e) {
		}
	}

	public static void updateDownloadDate(String data) {
		String sql = "UPDATE ROLODEX_DOWNLOADDATE SET DOWNLOADDATE='" + escape(data) + "'";
		DBHelper dh;
		try {
			dh = DBInitializer.getDbHelper();
			dh.executeDDL(sql);
		} catch (Throwable e) {
		}
	}

	/**
	 * Reports only whether a member with this name and type exists. A match yields a new CrewInfo
	 * whose fields are left unset, and no match or a failure yields null.
	 */
	public static CrewInfo getCrewMember(String name, String type) {
		CrewInfo ci = null;
		String where = "SELECT * FROM CREWINFO WHERE USERNAME='" + escape(name)
				+ "' AND USERTYPE='" + escape(type) + "'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(where);
			if (c.moveToNext()) {
				ci = new CrewInfo();
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}

		return ci;
	}

	/**
	 * Lists work orders by WOID. An id without a leading '@' is always kept. An '@' id is kept
	 * only when its status is Accepted, A or Break in any case, and isNonJob is false for its
	 * name.
	 */
	public static WorkOrderMaster[] getWorkorderMaster() {
		WorkOrderMaster ciArr[] = null;
		WorkOrderMaster ci = null;
		ArrayList<WorkOrderMaster> wom = new ArrayList<WorkOrderMaster>();
		String where = "SELECT * FROM WORKORDERMASTER ORDER BY WOID";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(where);
			// With no rows this empty array is what comes back; otherwise it is replaced inside
			// the loop.
			ciArr = new WorkOrderMaster[c.getCount()];
			while (c.moveToNext()) {
				ci = new WorkOrderMaster();
				ci.woId = c.getString(2);
				ci.woName = c.getString(8);
				ci.ownerName = c.getString(4);
				ci.woStatus = c.getString(3);
				ci.address = c.getString(5);

				// Example: rows 100 (Pending), @7 (Accepted, name not typed NJ) and @8 (Pending)
				// give an array holding 100 and @7.
				if (ci.woId.startsWith("@")) {
					if ("Accepted".equalsIgnoreCase(ci.woStatus) || "A".equalsIgnoreCase(ci.woStatus) || "Break".equalsIgnoreCase(ci.woStatus)) {
						if (!isNonJob(ci.woName)) {
							wom.add(ci);
						}
					}
				} else {
					wom.add(ci);
				}
				// The array is rebuilt from wom after every row, so after the last row it holds
				// exactly the kept entries; a failure part-way returns the last copy made.
				int i = wom.size();
				ciArr = new WorkOrderMaster[i];
				int j = 0;
				for (WorkOrderMaster w : wom) {
					ciArr[j++] = w;
				}
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return ciArr;
	}

	/**
	 * True when WORKORDERTYPES has a row with this name and WOTYPES 'NJ'; false on no match or any
	 * error.
	 */
	public static boolean isNonJob(String woName) {
		boolean nonjob = false;
		String sql = "SELECT * FROM WORKORDERTYPES WHERE WONAME='" + escape(woName) + "' AND WOTYPES='NJ'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c.moveToNext()) {
				nonjob = true;
			}
		} catch (Throwable e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return nonjob;
	}

	/**
	 * Loads all seventeen columns by position 0 to 16. If several rows share the WOID, the last
	 * one read wins, and null is returned when none match.
	 */
	public static WorkOrderMaster getWorkorderMaster(String woId) {
		WorkOrderMaster ci = null;
		String where = "SELECT * FROM WORKORDERMASTER WHERE WOID='" + escape(woId)
				+ "' ORDER BY WOID";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(where);
			while (c.moveToNext()) {
				ci = new WorkOrderMaster();
				ci.lossName = c.getString(0);
				ci.jobName = c.getString(1);
				ci.woId = c.getString(2);
				ci.woStatus = c.getString(3);
				ci.ownerName = c.getString(4);
				ci.address = c.getString(5);
				ci.city = c.getString(6);
				ci.phoneNum = c.getString(7);
				ci.woName = c.getString(8);
				ci.tradeCatName = c.getString(9);
				ci.woNotes = c.getString(10);
				ci.drivingNotes = c.getString(11);
				ci.lbrAmt = c.getString(12);
				ci.mtlAmt = c.getString(13);
				ci.ownerFirstName = c.getString(14);
				ci.ownerLastName = c.getString(15);
				ci.state = c.getString(16);
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return ci;
	}

	/**
	 * Copies the TaskInfo fields into one TASKINFO row; a failed insert is ignored.
	 */
	public static void createTaskRecord(TaskInfo ti) {
		ContentValues cv = new ContentValues();
		cv.put("TASKID", ti.taskId);
		cv.put("WORKID", ti.workId);
		cv.put("TASKCOMPLESTATUS", ti.task_completion_status);
		cv.put("TASKNAME", ti.taskName);
		cv.put("TASKAREA", ti.taskArea);
		cv.put("WORKCATEGORY", ti.workCategory);
		cv.put("TASKQTY", ti.taskQty);
		cv.put("TASKOVM", ti.taskOvm);
		cv.put("TASKDESC", ti.taskDesc);
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.insertRow("TASKINFO", cv);
		} catch (Throwable e) {

		}

	}

	/**
	 * Changes only WOSTATUS of the work orders with this id.
	 */
	public static void updateWorkorderMaster(String woId, String status) {
		String sql = "UPDATE WORKORDERMASTER SET WOSTATUS='" + escape(status)
				+ "' WHERE WOID='" + escape(woId) + "'";
		DBHelper dh;
		try {
			dh = DBInitializer.getDbHelper();
			dh.executeDDL(sql);
		} catch (Throwable e) {
		}
	}

	/**
	 * Also forces WOSTATUS to 'Accepted', one of the statuses that lets an '@' work order appear
	 * in getWorkorderMaster().
	 */
	public static void updateWorkorderMaster(String woId, String cntname,
			String cntAddress, String ph, String notes) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE WORKORDERMASTER SET OWNERNAME='" + escape(cntname) + "',");
		sb.append("ADDRESS='" + escape(cntAddress) + "',");
		sb.append("PHONENUM='" + escape(ph) + "',");
		sb.append("WONOTES='" + escape(notes) + "',");
		sb.append("WOSTATUS='Accepted'");
		sb.append(" WHERE WOID='" + escape(woId) + "'");

		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.executeDDL(sb.toString());
		} catch (Throwable e) {
		}
	}

	/**
	 * Removes only the master row; the crew rows of the same WOID are removed by
	 * deleteWorkorderCrew.
	 */
	public static void deleteWorkorderMaster(String woId) {
		String sql = "DELETE FROM WORKORDERMASTER WHERE WOID='" + escape(woId) + "'";
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.executeDDL(sql);
		} catch (Throwable e) {

		}
	}

	/**
	 * Removes every crew row of the work order.
	 */
	public static void deleteWorkorderCrew(String woId) {
		String sql = "DELETE FROM WORKORDERCREW WHERE WOID='" + escape(woId) + "'";
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.executeDDL(sql);
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns the work order's crew except rows whose USERSTATUS is 'Switch'; under SQL comparison
	 * rules a NULL USERSTATUS is left out too. Returns null if the query fails.
	 */
	public static WorkOrderCrew[] getWorkOrderCrew(String woId) {
		WorkOrderCrew cw[] = null;
		String sql = "SELECT USERID,USERNAME,USERSTATUS,USERTYPE FROM WORKORDERCREW WHERE WOID='"
				+ escape(woId)
				+ "' AND USERSTATUS!='Switch'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			cw = new WorkOrderCrew[c.getCount()];
			int ktr = 0;
			while (c.moveToNext()) {
				WorkOrderCrew woc = new WorkOrderCrew();
				woc.userId = c.getString(0);
				woc.userName = c.getString(1);
				woc.userStatus = c.getString(2);
				woc.userType = c.getString(3);
				cw[ktr++] = woc;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return cw;
	}

	/**
	 * Checks CREWINFO by name alone, whatever the id, type or status.
	 */
	public static boolean isMemberExists(String name) {
		boolean present = false;
		String where = "SELECT * FROM CREWINFO WHERE USERNAME='" + escape(name) + "'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(where);
			if (c.moveToNext()) {
				present = true;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}

		return present;
	}

	/**
	 * Checks WORKORDERCREW for a row matching the id, the name and the work order together.
	 */
	public static boolean isMemberExists(String userid, String username, String woid) {
		boolean present = false;
		String where = "SELECT * FROM WORKORDERCREW WHERE USERID='" + escape(userid)
				+ "' AND USERNAME='" + escape(username)
				+ "'AND WOID='" + escape(woid) + "'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(where);
			if (c.moveToNext()) {
				present = true;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return present;
	}

	/**
	 * Returns USERSTATUS of the first matching crew row, or "" when none matches or the query
	 * fails.
	 */
	public static String getCrewUserStatus(String woId, String userId, String username) {
		String status = "";
		String sql = "SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID='" + escape(woId)
				+ "' AND USERID='" + escape(userId)
				+ "'AND USERNAME='" + escape(username) + "'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c.moveToNext()) {
				status = c.getString(0);
			} else {
				status = "";
			}
		} catch (Throwable e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return status;
	}

	/**
	 * Returns the CREWINFO members with STATUS 'true' who are not marked Active on this work
	 * order, including members with no crew row, whose status comes back as "". Example: members A
	 * and B, with only A Active on the work order, give [B]. One status query runs per member.
	 */
	public static ArrayList<CrewInfo> getCrewInfoForRolodex(String woId) {
		ArrayList<CrewInfo> alCinf = new ArrayList<CrewInfo>();
		CrewInfo[] ci = getActiveCrewMembers();
		String userStatus;
		if (ci != null && ci.length > 0) {
			for (CrewInfo cinf : ci) {
				userStatus = getCrewUserStatus(woId, cinf.userId, cinf.userName);
				if (!"Active".equalsIgnoreCase(userStatus)) {
					alCinf.add(cinf);
				}
			}
			return alCinf;
		}
		return alCinf;
	}

	/**
	 * Builds one WoTypesInfo per row with this WOTYPES, reading columns 0 to 4 by position; null
	 * on failure.
	 */
	public static WoTypesInfo[] getWoType(String woType) {
		WoTypesInfo[] wTypeArr = null;
		String sql = "SELECT * FROM WORKORDERTYPES WHERE WOTYPES='" + escape(woType) + "'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			wTypeArr = new WoTypesInfo[c.getCount()];
			int ktr = 0;
			while (c.moveToNext()) {
				WoTypesInfo wtype = new WoTypesInfo();
				wtype.userId = c.getString(0);
				wtype.woname = c.getString(1);
				wtype.notes = c.getString(2);
				wtype.type = c.getString(3);
				wtype.st = c.getString(4);
				wTypeArr[ktr++] = wtype;
			}

		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}

		return wTypeArr;
	}

	public static ArrayList<WoTypesInfo> getWoTypes(String woType) {
		ArrayList<WoTypesInfo> alWoTypes = null;
		String sql = "SELECT * FROM WORKORDERTYPES WHERE WOTYPES='" + escape(woType) + "'";
		// The list is created only after the query succeeds, so a failed query returns null.
		// getDbHelper sits outside the try, so its failure reaches the caller.
		DBHelper dh = DBInitializer.getDbHelper();
		Cursor c = null;
		try {
			c = dh.executeSQL(sql);
			alWoTypes = new ArrayList<WoTypesInfo>();
			while (c.moveToNext()) {
				WoTypesInfo wtypesin = new WoTypesInfo();
				wtypesin.userId = c.getString(0);
				wtypesin.woname = c.getString(1);
				wtypesin.notes = c.getString(2);
				wtypesin.type = c.getString(3);
				wtypesin.st = c.getString(4);
				alWoTypes.add(wtypesin);
			}
		} catch (Throwable e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return alWoTypes;
	}

	/**
	 * Matches on name only, across all types.
	 */
	public static boolean isWorkOrderTypeExists(String name) {
		boolean exists = false;
		Cursor c = null;
		try {
			String sql = "SELECT * FROM WORKORDERTYPES WHERE WONAME='" + escape(name) + "'";
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c.moveToNext()) {
				exists = true;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return exists;
	}

	/**
	 * Inserts name, type and WOST; isWorkOrderTypeExists tests beforehand whether the name is
	 * already present.
	 */
	public static void createWoTypesInfo(String woName, String woType, String status) {
		ContentValues cv = new ContentValues();
		cv.put("WONAME", woName);
		cv.put("WOTYPES", woType);
		cv.put("WOST", status);
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.insertRow("WORKORDERTYPES", cv);
		} catch (Throwable e) {
		}

	}

	/**
	 * Returns the WOID of the first work order with this name, or "" if none.
	 */
	public static String getWoIdForWoName(String woName) {
		String id = "";
		Cursor c = null;
		try {
			String sql = "SELECT WOID FROM WORKORDERMASTER WHERE WONAME='" + escape(woName) + "'";
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c.moveToNext()) {
				id = c.getString(0);
			}
		} catch (Throwable e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	/**
	 * Takes a WOID and returns the USERSTATUS of the first crew row the cursor yields for it, or
	 * "" when there is none.
	 */
	public static String getWoStatusForWoName(String woId) {
		String status = "";
		Cursor c = null;
		try {
			String sql = "SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID='" + escape(woId) + "'";
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c.moveToNext()) {
				status = c.getString(0);
			}
		} catch (Throwable e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return status;
	}

	/**
	 * True if any WORKORDERMASTER row has this WOID.
	 */
	public static boolean isWorkorderExists(String woId) {
		boolean exists = false;
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL("SELECT * FROM WORKORDERMASTER WHERE WOID='" + escape(woId) + "'");
			if (c.moveToNext()) {
				exists = true;
			}
		} catch (Throwable e) {
		} finally {
			if (c != null)
				c.close();
		}
		return exists;
	}

	/**
	 * Copies columns 1 to 6 of the first GPSPOLICY row into GpsPolicy's static fields, which every
	 * reader of GpsPolicy then shares. The returned object only signals that a row was found. It
	 * is null otherwise, and the static fields then keep their previous values.
	 */
	public static GpsPolicy getGpsPolicy() {
		GpsPolicy gp = null;
		Cursor c = null;
		String sql = "SELECT * FROM GPSPOLICY";
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c.moveToNext()) {
				gp = new GpsPolicy();
				GpsPolicy.freq = c.getString(1);
				GpsPolicy.disabled = c.getString(2);
				GpsPolicy.days = c.getString(3);
				GpsPolicy.s_time = c.getString(4);
				GpsPolicy.end_time = c.getString(5);
				GpsPolicy.sync = c.getString(6);
			}
		} catch (Throwable e) {
		} finally {
			if (c != null)
				c.close();
		}
		return gp;
	}

	/**
	 * Returns the work order's crew whose status is neither 'Switch' nor 'Accepted', with NULL
	 * statuses also excluded by SQL. USERSTATUS goes into CrewInfo.status, and the result is null
	 * on failure.
	 */
	public static CrewInfo[] getNonSwitchedCrewMembers(String woId) {
		DBHelper dh = null;
		CrewInfo ci[] = null;
		Cursor c = null;
		String sql = "SELECT USERID,USERNAME,USERSTATUS,USERTYPE FROM WORKORDERCREW WHERE WOID='"
				+ escape(woId)
				+ "' AND (USERSTATUS!='Switch' AND USERSTATUS!='Accepted')";
		try {
			dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c != null) {
				int len = c.getCount();
				ci = new CrewInfo[len];
				int ctr = 0;
				while (c.moveToNext()) {
					ci[ctr] = new CrewInfo();
					ci[ctr].userId = c.getString(0);
					ci[ctr].userName = c.getString(1);
					ci[ctr].status = c.getString(2);
					ci[ctr].userType = c.getString(3);
					ctr++;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return ci;
	}

	/**
	 * Returns USERTYPE of the first member with this name, or "".
	 */
	public static String getUserType(String userName) {
		String type = "";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL("SELECT USERTYPE FROM CREWINFO WHERE USERNAME='" + escape(userName) + "'");
			if (c.moveToNext()) {
				type = c.getString(0);
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return type;
	}

	/**
	 * Reads the first ALERTINFO row of type 'M' and returns the first two characters of columns 0
	 * and 1 as [start, end], dropping a leading zero from the start only. Example: '07:30' and
	 * '08:00' give ["7", "08"]. A value shorter than two characters makes substring throw, leaving
	 * the list empty.
	 */
	public static ArrayList<String> getMorningTime() {
		ArrayList<String> time = new ArrayList<String>();
		Cursor c = null;
		String altype = "M";
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL("SELECT * FROM ALERTINFO WHERE ALERTTYPE='"
					+ altype + "'");
			if (c.moveToNext()) {
				String st = c.getString(0).trim().substring(0, 2);
				String et = c.getString(1).trim().substring(0, 2);
				if (st.startsWith("0")) {
					String s = c.getString(0).trim().substring(1, 2);
					time.add(0, s);
					time.add(1, et);
				} else {
					time.add(0, st);
					time.add(1, et);
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally {
			if (c != null)
				c.close();
		}
		return time;

	}

	/**
	 * Returns name, id, type, franchise and status of the first member with this name, or null
	 * when none matches or the query fails.
	 */
	public static CrewInfo getUserTypeOnly(String userName) {
		ArrayList<CrewInfo> alCrewInfo = new ArrayList<CrewInfo>();
		String sql = "SELECT *  FROM CREWINFO WHERE USERNAME='" + escape(userName) + "'";
		Cursor c = null;
		CrewInfo cinfo = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c.moveToNext()) {
				cinfo = new CrewInfo();
				cinfo.userName = c.getString(0);
				cinfo.userId = c.getString(1);
				cinfo.userType = c.getString(2);
				cinfo.franchise = c.getString(3);
				cinfo.status = c.getString(4);
				alCrewInfo.add(cinfo);
			}
		} catch (Throwable e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return cinfo;
	}

	/**
	 * Returns id, completion status, name and description of each task whose WORKID is this work
	 * order, in cursor order; null on failure.
	 */
	public static TaskInfo[] getTaskInfo(String woId) {
		TaskInfo tskInfo[] = null;
		String sql = "SELECT TASKID,TASKCOMPLESTATUS,TASKNAME,TASKDESC FROM TASKINFO WHERE WORKID='"
				+ escape(woId) + "'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			int ctr = c.getCount();
			tskInfo = new TaskInfo[ctr];
			int ktr = 0;
			while (c.moveToNext()) {
				TaskInfo ti = new TaskInfo();
				ti.taskId = c.getString(0);
				ti.task_completion_status = c.getString(1);
				ti.taskName = c.getString(2);
				ti.taskDesc = c.getString(3);
				tskInfo[ktr++] = ti;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return tskInfo;
	}

	/**
	 * True if the id held in SupervisorInfo.supervisor_id has a WORKORDERCREW row with USERTYPE
	 * 'USER' and USERSTATUS 'Active' on any work order.
	 */
	public static boolean isUserActive() {
		boolean active = false;
		String sql = "SELECT * FROM WORKORDERCREW WHERE USERID='"
				+ escape(SupervisorInfo.supervisor_id)
				+ "' AND USERTYPE='USER' AND USERSTATUS='Active'";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if (c.moveToNext()) {
				active = true;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return active;

	}

	/**
	 * Asks DBHelper for only the LOSSNAME column of matching work orders and reports whether at
	 * least one exists.
	 */
	public static boolean isDefaultWoCreated(String lossName) {
		boolean isCreated = false;
		Cursor c = null;
		String[] fld = { "LOSSNAME" };
		String where = "LOSSNAME='" + escape(lossName) + "'";
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.getSelectiveRows("WORKORDERMASTER", fld,
					where, null, null, null);
			if (c.moveToNext()) {
				isCreated = true;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null)
				c.close();
		}
		return isCreated;
	}

	public static boolean isColumnExists(String tableName,String columnName){
		return getTableColumns(tableName).contains(columnName);
	}
	
	private static ArrayList<String> getTableColumns(String tableName){
		Cursor c = null;
		ArrayList<String> columns = new ArrayList<String>();
		String sql = null;
		try{
			DBHelper dh = DBInitializer.getDbHelper();
			sql = "PRAGMA TABLE_INFO('"+tableName+"')";
			c = dh.executeSQL(sql);
			while(c.moveToNext()){
				// Column 1 of each TABLE_INFO row holds the column name.
				columns.add(c.getString(1));
			}
		}catch(Throwable t){
			
		}finally{
			if(c!=null) c.close();
		}
		return columns;
	}
	
	public static void alterTable(String tableName,String columnName){
		DBHelper dh = DBInitializer.getDbHelper();
		try {
			// SQLite rejects adding a column that already exists, so isColumnExists is the check
			// to run first; any error here is only printed.
			dh.executeDDL("ALTER TABLE " + tableName + " ADD " + columnName + " TEXT");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
