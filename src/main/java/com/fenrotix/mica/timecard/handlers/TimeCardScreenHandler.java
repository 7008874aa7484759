package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Static helpers that update WORKORDERCREW and record each change as a row in OUTGOINGQUEUE.
 * A failed crew update is left out of the queued message; a failed queue insert throws unchecked.
 */
public class TimeCardScreenHandler {
	/**
	 * userIds and usrTypes are parallel, and usrTypes must be at least as long. All users go into
	 * one queued message joined by "$", e.g. ["a","b"] gives "a$b". An empty userIds makes the
	 * substring below throw before anything is queued.
	 */
	public static void updateCrewStatus(ArrayList<String> userIds, ArrayList<String> usrTypes, String woId, String msg) {

		final int len = userIds.size();
		StringBuilder sbUsrIds = new StringBuilder();
		StringBuilder sbUsrTypes = new StringBuilder();

		for (int x = 0; x < len; x++) {
			String usrId = userIds.get(x);
			String usrType = usrTypes.get(x);
			sbUsrIds.append(usrId);
			sbUsrIds.append("$");
			sbUsrTypes.append(usrType);
			sbUsrTypes.append("$");
			
			//if user is being clocked in, check if he is clocked in elsewhere and clock him out.
			if("Active".equalsIgnoreCase(msg)){
				// This must come before the update below. Clocking out sets every Active row to
				// Break, including this work order's, and the update then restores Active here.
				TimeCardScreenHandler.clockOutFromOtherWos(usrId, usrType);
			}
			
			String sql = "UPDATE WORKORDERCREW SET USERSTATUS='" + escapeSql(msg) + "' WHERE USERID='" + escapeSql(usrId) + "' AND WOID='" + escapeSql(woId) + "'";
			try {
				DBHelper dh = DBInitializer.getDbHelper();
				dh.executeDDL(sql);
			} catch (Throwable t) {
				sbUsrIds.setLength(sbUsrIds.length() - String.valueOf(usrId).length() - 1);
				sbUsrTypes.setLength(sbUsrTypes.length() - String.valueOf(usrType).length() - 1);
			}
		}
		
		if (len > 0 && sbUsrIds.length() == 0) {
			return;
		}
		String strUsrIds = sbUsrIds.substring(0, sbUsrIds.length() - 1);
		String strUsrTypes = sbUsrTypes.substring(0, sbUsrTypes.length() - 1);
		
		writeToOutgoingQueue(woId, strUsrIds, strUsrTypes, msg);
	}

	public static void clockOutFromOtherWos(String userId, String userType){
		//queue a Break for every workorder where the user is active
		Cursor c = null;
		try{
              // The Active work orders are read before the bulk update, otherwise none would be
              // found to queue a Break for.
              String sql = "SELECT WOID FROM WORKORDERCREW WHERE USERID='" + escapeSql(userId) + "' AND USERSTATUS='Active'";
              DBHelper dh = DBInitializer.getDbHelper();
              c = dh.executeSQL(sql);
              while(c.moveToNext()){
            	  writeToOutgoingQueue(c.getString(0), userId, userType, "Break");
              }
		}catch(Throwable t){
			if (c != null) {
				c.close();
			}
			return;
		}
		
				//clock out the active record
				String sql = "UPDATE WORKORDERCREW SET USERSTATUS='Break' WHERE USERID='" + escapeSql(userId) + "' AND USERSTATUS='Active'";
				// This runs only if the select succeeded. The cursor from the select is closed here.
				try {
					DBHelper dh = DBInitializer.getDbHelper();
					dh.executeDDL(sql);
				} catch (Throwable t) {
				}finally{
					if (c != null) {
						c.close();
					}
				}
	}

	/**
	 * Order: clock out elsewhere, add the Active crew row, copy the loss name, then queue.
	 */
	public static void clockInNewCrewMember(Activity act, String woId,
			String memberId, String meberType, String name) {
		//first clock out the user from all workorders where he is already clocked in
		TimeCardScreenHandler.clockOutFromOtherWos(memberId, meberType);
		
		//now clock in to target wo
		GenericDAO.createWoCrewData(act, woId, memberId, meberType, "Active",
				name, SupervisorInfo.supervisor_fran);
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			String lossName = StringUtil.toString(GenericDAO
					.getWorkorderMaster(woId).lossName);
			// This sets LOSSNAME on every crew row of the work order, not only the new member's.
			String sql = "UPDATE WORKORDERCREW SET LOSSNAME='" + escapeSql(lossName)
					+ "' WHERE woId='" + escapeSql(woId) + "'";
			dh.executeDDL(sql);
		} catch (Throwable t) {

		}
		// Spaces become %20 only in the queued message; the database row keeps the raw id.
		writeToOutgoingQueue(woId, memberId.replaceAll(" ", "%20"), meberType, "Active");
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// A null stays null, which string concatenation turns into the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Any throw, including from the loss-name lookup, is rethrown unchecked and no queue row is written.
	 */
	private static void writeToOutgoingQueue(final String woId,
			String userId, String usrType, String msg) {
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password,
				"");

		paramValues[1][0] = "body";
		paramValues[1][1] = StringUtils.getXmlForTimecardAct(woId, userId, usrType, msg);

		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";

		// Despite the name, this holds a query string: header=...&body=...&footer=bb.
		String xml = getQueryStringForGetRequest(paramValues);
		String guid = StringUtils.getGuid();

		ContentValues cv;
		DBHelper dh;
		dh = DBInitializer.getDbHelper();
		try {

			cv = new ContentValues();
			cv.put("XMLDATA", xml);
			cv.put("GUID", guid);
			cv.put("TIMESTAMP", StringUtils.getCurrentMillis());
			String lossName = StringUtil.toString(GenericDAO
					.getWorkorderMaster(woId).lossName);
			cv.put("LOSSNAME", lossName);
			dh.insertRow("OUTGOINGQUEUE", cv);
		} catch (Throwable t) {
			throw new RuntimeException(t);

		}
	}

	/**
	 * Stores the caller's payload as is, with a new GUID and timestamp.
	 */
	public static void writeUpdateInfoToQueue(String xml,
		String lossName) {

		DBHelper dh = DBInitializer.getDbHelper();
		String guid = StringUtils.getGuid();
		ContentValues cv;
		try {
			cv = new ContentValues();
			cv.put("XMLDATA", xml);
			cv.put("GUID", guid);
			cv.put("TIMESTAMP", StringUtils.getCurrentMillis());
			cv.put("LOSSNAME", lossName);
			dh.insertRow("OUTGOINGQUEUE", cv);
		} catch (Throwable t) {
			throw new RuntimeException(t);

		}
	}
	
	private static String getHeader(String uid, String pass, String licKey) {
		String url = StringUtils.getHeaderXml("TCACTS", uid, pass);
		return url;
	}

	private static String getQueryStringForGetRequest(String[][] paramNameValues) {
		StringBuffer sb = new StringBuffer();
		for (final String[] nameValue : paramNameValues) {
			sb.append(nameValue[0]).append("=").append(nameValue[1])
					.append("&");
		}

		String qryStr = sb.toString();
		qryStr = qryStr.substring(0, qryStr.length() - 1);
		// This drops the trailing "&". An empty array would make substring throw.
		return qryStr;
	}
}
