/*
 * Builds request strings for a web service as XML fragments that are already URL-encoded: angle
 * brackets are written as %3C and %3E, spaces as %20, and slashes and colons in times as %2F and
 * %3A. One method builds a service header carrying credentials and supervisor fields. The others
 * build message bodies for a timecard activity, a fly work order, loss details, a GPS point, and a
 * forward or dispatch to several members. These share a private helper that turns spaces into %20
 * and a helper that formats the current local time. No state is kept here; the header reads static
 * fields of SupervisorInfo.
 */
package com.fenrotix.mica.timecard.utils;

import android.net.Uri;

import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class StringUtils {
	
	/**
	 * Only the password is passed through Uri.encode, while serviceName and uname are inserted as
	 * given. The TS element is added only for NOTIFYDISPATCHED and the DATE element only for
	 * GETWOTYPES, both matched ignoring case.
	 */
	public static String getHeaderXml(String serviceName, String uname, String pass) {

		// Uri.encode percent-escapes characters outside the unreserved set, so for example "a b&c"
		// becomes "a%20b%26c".
		String password = Uri.encode(pass);
		StringBuffer sb = new StringBuffer();
		sb.append("%3CSERVICEHEADER%3E");
		sb.append("%3CSN%3E"+serviceName+"%3C/SN%3E");
		sb.append("%3CUN%3E"+uname+"%3C/UN%3E");
		sb.append("%3CPWD%3E"+password+"%3C/PWD%3E");
		sb.append("%3CTZ%3E%20%3C/TZ%3E");
		if (serviceName.equalsIgnoreCase("NOTIFYDISPATCHED")) {
			sb.append("%3CTS%3E"+getCurrentTimeAsString()+"%3C/TS%3E");	
		}	
		sb.append("%3CUTO%3E%20%3C/UTO%3E");		
		sb.append("%3CVN%3EV2.4%3C/VN%3E");
		
		if (serviceName.equalsIgnoreCase("GETWOTYPES")) {
			sb.append("%3CDATE%3E"+getCurrentTimeAsString()+"%3C/DATE%3E");	
		}	
		// These static fields are read when the header is built, so they must be filled first; a
		// null field is appended as the text "null".
		sb.append("%3CFID%3E"+SupervisorInfo.supervisor_fran+"%3C/FID%3E");
		sb.append("%3CPAC%3E"+SupervisorInfo.supervisor_pri_acct_cd+"%3C/PAC%3E");
		sb.append("%3CDID%3E%3C/DID%3E");
		sb.append("%3CDPH%3E%3C/DPH%3E");
		sb.append("%3C/SERVICEHEADER%3E");		
		return sb.toString();
	
	}
	
	/**
	 * Uses the device's local time, with no zero padding. For example, month 3, day 5, year Y,
	 * 9:07:03 gives "3%2F5%2FY%209%3A7%3A3".
	 */
	public static String getCurrentTimeAsString() {
		
		Calendar cal = Calendar.getInstance();
		StringBuffer sBuf = new StringBuffer();
		
		// Calendar.MONTH counts from 0, so January (0) is written as 1.
		int month = cal.get(Calendar.MONTH)+1;		
		sBuf.append(month);
		sBuf.append("%2F");
		sBuf.append(cal.get(Calendar.DAY_OF_MONTH));
		sBuf.append("%2F");
		sBuf.append(cal.get(Calendar.YEAR));
        sBuf.append("%20");
		// HOUR_OF_DAY is the 24-hour value, from 0 to 23.
		sBuf.append(cal.get(Calendar.HOUR_OF_DAY));
		sBuf.append("%3A");
		sBuf.append(cal.get(Calendar.MINUTE));
		sBuf.append("%3A");
		sBuf.append(cal.get(Calendar.SECOND));
		return sBuf.toString();
	
	}
	
	public static String getGuid() {
		return UUID.randomUUID().toString();
	}
	
	
	/**
	 * Only userId has its spaces replaced; woId, userType and activityType are inserted raw. Each
	 * call stamps a fresh time and a new random GUID.
	 */
	public static String getXmlForTimecardAct(String woId,String userId, String userType,String activityType) {
		StringBuffer sb = new StringBuffer();
		sb.append("%3CInfo%3E");
		sb.append("%3Cwoactivity%3E");
		sb.append("%3Cwid%3E"+woId+"%3C/wid%3E");
		
		StringBuffer sbUsid = replaceSpaceCharForUrl(userId);	
		sb.append("%3Cuid%3E"+sbUsid+"%3C/uid%3E");
		sb.append("%3Cutype%3E"+userType+"%3C/utype%3E");
		sb.append("%3Cactname%3E"+activityType+"%3C/actname%3E");
		sb.append("%3Ctime%3E"+getCurrentTimeAsString()+"%3C/time%3E");
		
		// notes starts empty, so the guard fails and sbNotes stays empty; the nts element
		// therefore comes out empty on both branches.
		String notes = "";
		StringBuffer sbNotes = new StringBuffer();
		
		if (!StringUtil.isEmpty(notes) && !notes.equalsIgnoreCase("N/A") 
				&& !notes.equalsIgnoreCase("NULL")) {
			sbNotes = replaceSpaceCharForUrl(notes);
		}
		
		if (woId.startsWith("@")) {
			sb.append("%3Cnts%3E"+sbNotes+"%3C/nts%3E");	
		}else {	
			sb.append("%3Cnts%3E%3C/nts%3E");	
		}	
		
		sb.append("%3Cguid%3E"+getGuid()+"%3C/guid%3E");
		sb.append("%3C/woactivity%3E");
		sb.append("%3C/Info%3E");		

		return sb.toString();
	
	}
	
	/**
	 * Unlike the activity message, the GUID here comes from the caller. Only wotype gets space
	 * replacement, and the fn, ln and pn elements are always empty.
	 */
	public static String getXmlForFlyWoMessage(String woid, String wotype, String guid)  {
		
		StringBuffer sb = new StringBuffer();
		sb.append("%3CInfo%3E");
		sb.append("%3Cflywo%3E");
		sb.append("%3Cwid%3E"+woid+"%3C/wid%3E");		
		StringBuffer fWoType = new StringBuffer();
		
		fWoType = replaceSpaceCharForUrl(wotype);
		sb.append("%3Cwtype%3E"+fWoType+"%3C/wtype%3E");
		sb.append("%3Cfn%3E%3C/fn%3E");
		sb.append("%3Cln%3E%3C/ln%3E");
		sb.append("%3Cpn%3E%3C/pn%3E");
		// notes is the empty string here, so the nts element is emitted empty.
		String notes = "";
		
		if (notes == null) {
			notes = " ";
		} else if (notes.length() == 0) {
			notes = "";
		}
		
		StringBuffer nts = new StringBuffer();
		nts = replaceSpaceCharForUrl(notes);
		
		sb.append("%3Cnts%3E"+nts+"%3C/nts%3E");
		sb.append("%3Cguid%3E"+guid+"%3C/guid%3E");
		sb.append("%3C/flywo%3E");
		sb.append("%3C/Info%3E");		
		
		return sb.toString();
	}
	
	/**
	 * Only the space character is replaced; other characters, including '&', '<' and '%', pass
	 * through unchanged. For example, "John Smith" becomes "John%20Smith". A null argument throws
	 * a NullPointerException at length().
	 */
	private  static StringBuffer replaceSpaceCharForUrl(String urlData) {
		
		StringBuffer sbUn = new StringBuffer();
		int lUsrName=urlData.length();
		
		for(int i=0;i<lUsrName;i++) {
			if(urlData.charAt(i) == ' ') { 
				sbUn.append("%20");				
			}else {
				sbUn.append(urlData.charAt(i));
			}
		}
		return sbUn;
	}
	
	
	/**
	 * Inputs that StringUtil.isEmpty reports as empty are replaced with "". An owner address equal
	 * to "N/A" or "NULL" (any case) is left out, which gives an empty add element.
	 */
	public static  String getLossXml(String loss_name, String owner_FName, String owner_LName, 
			                          String owner_address,String owner_phNo) {
				
				StringBuffer sb = new StringBuffer();
				
				if (StringUtil.isEmpty(loss_name)) {
					loss_name = "";
				}
				
				if (StringUtil.isEmpty(owner_FName)) {
					owner_FName = "";
				}
				
				if (StringUtil.isEmpty(owner_LName)) {
					owner_LName = "";
				}
				
				if (StringUtil.isEmpty(owner_phNo)) {
					owner_phNo = "";
				}		
				
				StringBuffer sbOwnAdd = new StringBuffer();
				
				if (!StringUtil.isEmpty(owner_address) && !owner_address.equalsIgnoreCase("N/A") 
						&& !owner_address.equalsIgnoreCase("NULL")) {
					sbOwnAdd = replaceSpaceCharForUrl(owner_address);
				}
				
				sb.append("%3CINFO%3E");
				
				if (owner_FName != null && owner_FName.length() > 0) {
					owner_FName = replaceSpaceCharForUrl(owner_FName).toString();
				}	
				
				sb.append("%3Clnm%3E"+replaceSpaceCharForUrl(loss_name)+"%3C/lnm%3E");
				
				if (owner_FName != null && owner_FName.length() > 0) {
					owner_FName = replaceSpaceCharForUrl(owner_FName).toString();
				}
				
				if (owner_LName != null && owner_LName.length() > 0) {
					owner_LName = replaceSpaceCharForUrl(owner_LName).toString();
				}
				
				
				// Joins the two name parts with %20 only when both are present: "Ann" and "Lee"
				// give "Ann%20Lee", a single present part is used alone, and no parts gives "".
				String ownername;
				
				if (owner_FName.length() > 0 && owner_LName.length() > 0) {	
					ownername = owner_FName+"%20"+owner_LName;	
				}else if (owner_FName.length() > 0 && owner_LName.length() == 0) {
					ownername = owner_FName;	
				}else if (owner_FName.length() == 0 && owner_LName.length() > 0) {
					ownername = owner_LName;
				}else {
					ownername = "";
				}
				
				sb.append("%3Conm%3E"+ownername+"%3C/onm%3E");
				sb.append("%3Cadd%3E"+sbOwnAdd+"%3C/add%3E");
				sb.append("%3Cph%3E"+replaceSpaceCharForUrl(owner_phNo)+"%3C/ph%3E");
				sb.append("%3C/INFO%3E");
				return sb.toString();	
	}
	
	/**
	 * lon, lat and ts are inserted exactly as passed, so any encoding they need must already be
	 * applied by the caller.
	 */
	public static String getXmlForGpsExport(String lon, String lat, String ts)  {
		
		StringBuffer sb = new StringBuffer();
		sb.append("%3CInfo%3E");
		sb.append("%3Cgps%3E");
		sb.append("%3Clon%3E"+lon+"%3C/lon%3E");		
		sb.append("%3Clat%3E"+lat+"%3C/lat%3E");
		sb.append("%3Cts%3E"+ts+"%3C/ts%3E");
		sb.append("%3C/gps%3E");
		sb.append("%3C/Info%3E");
			
		return sb.toString();		
	}
	
	
	/**
	 * idArr, supIdArr and memNames are read in parallel by index. The loop runs to idArr.size(),
	 * so the other two lists must be at least as long or get() throws IndexOutOfBoundsException.
	 */
	public static String getXmlForForwardOrDispatch(String woid, String notes, ArrayList<String> idArr, ArrayList<String> supIdArr,ArrayList<String> memNames) {
	
			StringBuffer xml = new StringBuffer();
			
			xml.append("%3CInfo%3E%3Cwo%3E");
			xml.append("%3Cwid%3E");
			xml.append(woid);
			xml.append("%3C/wid%3E");
			xml.append("%3Cnts%3E");	
			StringBuffer sbNotes = new StringBuffer();
			
			// Notes equal to "N/A" or "NULL" (any case) produce an empty nts element.
			if (!StringUtil.isEmpty(notes) && !notes.equalsIgnoreCase("N/A") 
					&& !notes.equalsIgnoreCase("NULL")) {
				sbNotes = replaceSpaceCharForUrl(notes);
			}
			
			xml.append(sbNotes);
			xml.append("%3C/nts%3E%3C/wo%3E");
			
			for(int x=0;x<idArr.size();x++)
			{
				xml.append("%3Cmember%3E");
				xml.append("%3Cid%3E"+idArr.get(x)+"%3C/id%3E");
				// Makes one GenericDAO lookup per member, mapping the member's name to its type.
				String type = GenericDAO.getUserType(memNames.get(x));
				xml.append("%3Ctype%3E"+type+"%3C/type%3E");
				xml.append("%3Csup%3E"+supIdArr.get(x)+"%3C/sup%3E");
				xml.append("%3C/member%3E");
			}
			xml.append("%3C/Info%3E");
			return xml.toString();
	}
	
	
	/**
	 * Returns the current time in milliseconds since the epoch, read through Calendar.
	 */
	public static long getCurrentMillis() {	
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}

}
