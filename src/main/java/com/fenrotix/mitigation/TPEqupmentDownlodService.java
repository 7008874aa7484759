/*
 * Downloads the latest third-party equipment inventory on a background thread while a progress
 * dialog is shown. It first posts a JSON payload built from the stored LOSSID value. On a valid
 * reply it clears the local third-party tables, keeping location rows that are not yet synced, and
 * reloads them from the response. It then fetches the full equipment list by GET and parses it
 * into the same tables. When the task ends, the dialog closes, the shared scanned-equipment master
 * list is reset and the inventory dialog opens, whatever the downloads returned.
 */
package com.fenrotix.mitigation;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.fenrotix.mitigation.beans.ScannedEquipmentContainer;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.DashInventoryDialog;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

class TPEqupmentDownlodService extends AsyncTask<String, Integer, String> {
	EquipmentsAddActivity _activity;
	ProgressScreenDialog pdlg;

	TPEqupmentDownlodService(EquipmentsAddActivity activty) {
		this._activity = activty;
		// The dialog is only built here; onPreExecute shows it and onPostExecute dismisses it.
		pdlg = new ProgressScreenDialog(_activity.getActivity(),
				"Downloading Latest Inventory...");
	}

	@Override
	protected void onPreExecute() {
		if (pdlg != null) {
			pdlg.show();
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = GenericDAO.getTPEJsonDownloadInfo(Utils
				.getKeyValue("LOSSID"));
		String request = Constants.SERIVCE_URL + "?"
				+ getQueryString("GET_THIRDPARTY_EQUIPMENT_LIST_BY_SITEID");
		try {
			String content = "";
			// If the DAO returned null, getBytes throws here inside the try, so the task returns
			// early and skips the later GET requests as well.
			content = HttpUtils.getHttpPostResponse(request,
					jsonStr.getBytes());
			ParsingUtil parser = new ParsingUtil();
			// Local data is replaced only on a valid reply; otherwise the task returns at once and
			// the tables keep their current contents.
			if (HttpUtils.isValidResponseFromServer(content)) {
				
				//Get all stuffs which are not Synced and make it as synced
				try {
					// This must run before the delete below: rows with no TIMESTAMPUTC are flagged
					// as synced so that delete removes them, while rows with a timestamp and
					// Synched other than '1' survive the refresh.
					DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.execSQL(
							"UPDATE ThirdPartyEquipmentCurrentLocations SET Synched='1' WHERE TIMESTAMPUTC IS NULL");	
				} catch (Throwable t) {
				}
				
				// Sites and equipment are wiped completely, but only synced location rows are
				// removed; a failure here is ignored and parsing still goes ahead.
				try {
				DBInitializer.getDbHelper().getWritableDatabase()
						.execSQL("DELETE FROM ThirdPartyEquipmentSites");
				DBInitializer.getDbHelper().getWritableDatabase()
						.execSQL("DELETE FROM ThirdPartyEquipment");
				
				DBInitializer.getDbHelper().getWritableDatabase()
				.execSQL("DELETE FROM ThirdPartyEquipmentCurrentLocations WHERE Synched='1'");
				
				} catch (Throwable t) {
				}
				
				// Each call passes the same name for the response section and the table, and the
				// calls run in the order sites, equipment, current locations.
				parser.processData(content, "ThirdPartyEquipmentSites",
						"ThirdPartyEquipmentSites");
				parser.processData(content, "ThirdPartyEquipment",
						"ThirdPartyEquipment");
				parser.processData(content, "ThirdPartyEquipmentCurrentLocations",
						"ThirdPartyEquipmentCurrentLocations");
			} else {
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}

		// Get all TPE
		try {
			// This GET sends the franchise as the body, unlike the site request, and its rows are
			// parsed on top of the refreshed tables without clearing them; any failure is silently
			// ignored.
			String tpeUrl = "";
			tpeUrl += Constants.SERIVCE_URL + "?"+ getQueryString("GET_THIRDPARTY_EQUIPMENT_LIST");
			String content = "";
			content = HttpUtils.getHttpGetResponse(tpeUrl.toString());
			ParsingUtil parser = new ParsingUtil();
			if (HttpUtils.isValidResponseFromServer(content)) {
				parser.processData(content, "ThirdPartyEquipmentSites",
						"ThirdPartyEquipmentSites");
				parser.processData(content, "ThirdPartyEquipment",
						"ThirdPartyEquipment");
				parser.processData(content, "ThirdPartyEquipmentCurrentLocations",
						"ThirdPartyEquipmentCurrentLocations");
			}
		} catch (Throwable t) {
		}
		
		// The same GET request and parse run a second time, again with failures ignored.
		try {
			String tpeUrl = "";
			tpeUrl += Constants.SERIVCE_URL + "?"+ getQueryString("GET_THIRDPARTY_EQUIPMENT_LIST");
			String content = "";
			content = HttpUtils.getHttpGetResponse(tpeUrl.toString());
			ParsingUtil parser = new ParsingUtil();
			if (HttpUtils.isValidResponseFromServer(content)) {
				parser.processData(content, "ThirdPartyEquipmentSites",
						"ThirdPartyEquipmentSites");
				parser.processData(content, "ThirdPartyEquipment",
						"ThirdPartyEquipment");
				parser.processData(content, "ThirdPartyEquipmentCurrentLocations",
						"ThirdPartyEquipmentCurrentLocations");
			}
		} catch (Throwable t) {
		}
		// The result is always empty and onPostExecute does not read it.
		return "";
	}

	@Override
	public void onPostExecute(String data) {
		// onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
		// immediately.
		_activity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pdlg != null)
					pdlg.dismiss();

				// The singleton's master list is replaced with a new empty list before the
				// inventory dialog opens.
				ScannedEquipmentContainer.getInstance().alEqpMaster = new ArrayList<>();
				new DashInventoryDialog(_activity,
						_activity._alSelectedAreaIds, _activity._isDcSelected)
						.show();
			}

		});
	}

	/**
	 * Overwrites the MICA type, subtype and dehumidifier fields on three fixed ThirdPartyEquipment
	 * rows, matched by EquipmentUniqueId. Each update has its own try, so one failing row does not
	 * stop the others.
	 */
	private void updateTpEquipment() {
		ContentValues cv = new ContentValues();
		cv.put("MICAEquipmentType", "Dehumidifier");
		cv.put("MICAEquipmentSubType", "DZ1200");
		cv.put("MICADehumidifierId", "fe4d9088-5729-463d-93fd-89fc8bc17db5");

		try {
			DBInitializer.getDbHelper().updateRow2("ThirdPartyEquipment", cv,
					"EquipmentUniqueId=?",
					"11f398b9-31e6-7c96-023b-475dd4171d84");
		} catch (Throwable tb) {
		}

		ContentValues cv1 = new ContentValues();
		cv1.put("MICAEquipmentType", "Airmover");
		cv1.put("MICAEquipmentSubType", "Centrifugal");
		cv1.put("MICADehumidifierId", "fe4d9088-5729-463d-93fd-89fc8bc17db5");
		try {
			DBInitializer.getDbHelper().updateRow2("ThirdPartyEquipment", cv1,
					"EquipmentUniqueId=?",
					"4afed18f-00b6-d7fd-fcb1-64a936ee8c2c");
		} catch (Throwable tb) {
		}

		ContentValues cv2 = new ContentValues();
		cv2.put("EQUIPMENTTYPE", "AIRSCRUBBER");
		cv2.put("MICAEquipmentType", "AIRSCRUBBER");
		cv2.put("MICAEquipmentSubType", "Demo Air Scrubber");
		cv2.put("MICADehumidifierId", "abcfaff3-09a6-418f-bc46-034b0f74cbda");
		try {
			DBInitializer.getDbHelper().updateRow2("ThirdPartyEquipment", cv2,
					"EquipmentUniqueId=?",
					"faf461f0-56da-1abf-488d-bc59a551155f");
		} catch (Throwable tb) {
		}
	}

	/**
	 * For GET_THIRDPARTY_EQUIPMENT_LIST the rows give "header=<h>&body=<franchise>&footer=bb"; for
	 * the site-ID event the body row stays null, giving "header=<h>&footer=bb".
	 */
	private String getQueryString(String typeEvent) {
		String keyVal[][] = new String[3][2];

		keyVal[0][0] = "header";
		keyVal[0][1] = getHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, typeEvent);
		
		if(!"GET_THIRDPARTY_EQUIPMENT_LIST_BY_SITEID".equalsIgnoreCase(typeEvent)){
		keyVal[1][0] = "body";
		keyVal[1][1] = StringUtil.forXML(SupervisorInfo.supervisor_franchise);
		}

		keyVal[2][0] = "footer";
		keyVal[2][1] = "bb";

		return getQueryStringForGetRequest(keyVal);
	}

	/**
	 * Rows with a null key are skipped, and the trailing '&' is cut off at the end. Values are
	 * appended as given, with no URL encoding. At least one row must have a non-null key,
	 * otherwise substring(0, -1) throws.
	 */
	private String getQueryStringForGetRequest(String[][] keyVal) {
		StringBuffer sb = new StringBuffer();
		for (String[] k : keyVal) {
			if (k[0] == null)
				continue;
			sb.append(k[0]);
			sb.append("=");
			sb.append(k[1]);
			sb.append("&");
		}

		String xml = sb.toString();
		xml = xml.substring(0, xml.length() - 1);
		return xml;
	}

	/**
	 * The franchise is XML-escaped, and an empty string is passed in the fifth position.
	 */
	private String getHeader(String userid, String pwd, String event) {
		return StringUtil.getUrlHeader(_activity.getActivity(), userid, pwd,
				event,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
				SupervisorInfo.supervisor_lickey);
	}
}
