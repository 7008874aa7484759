/*
 * Runs one equipment search against the service on a background task and reports back to the
 * calling screen. execute() shows a progress dialog in onPreExecute. doInBackground then sends a
 * GET whose header and body parameters carry percent-encoded XML built from the supervisor's
 * stored details and the code, name and barcode given. onPostExecute dismisses the dialog, shows a
 * toast on failure and hands any non-empty result list to the activity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.SearchEquipInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class EquipmentSearchHandler extends AsyncTask<String, Integer, String> {

	private String _url = Constants.SERIVCE_URL;
	private Activity _act;
	private Dialog dialog;
	private ArrayList<SearchEquipInfo> alEqpSearch;
	private String _code,_name,_barCode;
	
	public EquipmentSearchHandler(Activity act,String code,String name,String barCode) {
		this._act = act;
		this._code=code;
		this._name=name;
		this._barCode=barCode;
	}

	/**
	 * Builds the URL from the values passed to the constructor and returns the raw response text.
	 */
	protected String doInBackground(String... params) {
		String response = "";
		String url = _url + "?" + getQueryStringForRequest(getdownloadEquipmentRequest());
		try {
			response = HttpUtils.getHttpGetResponse(url);
			if (response != null && response.toLowerCase().indexOf("true") >= 0) {
				ParsingUtil parser=new ParsingUtil();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	public void onPreExecute() {
		dialog = new ProgressScreenDialog(_act, "Please wait .....");
		dialog.show();
	}

	/**
	 * The result list is handed over only when it is non-empty, and the cast then requires the
	 * activity passed in to be a FindfromInventory.
	 */
	public void onPostExecute(String response) {
		_act.runOnUiThread(new Runnable() {
			public void run() {
				if (alEqpSearch != null && alEqpSearch.size() > 0) {
				FindfromInventory findInventory = (FindfromInventory)_act;
				findInventory.showEquipmentsonSearch(alEqpSearch);
				}
			}
		}); 
		// Only null counts as failure; an empty or non-matching response just closes the dialog.
		if (response == null) {
			Toast.makeText(_act, "Search failed. Please try again.", Toast.LENGTH_LONG).show();
		}
		dialog.dismiss();
	}

	/**
	 * Joins pairs as name=value& and drops the last '&', so header=H, body=B and an empty footer
	 * give "header=H&body=B&footer=". Values are appended as given, so they must already be
	 * encoded. An empty array makes substring(0, -1) throw.
	 */
	private String getQueryStringForRequest(String[][] paramNameValues) {
		StringBuilder sb = new StringBuilder();
		for (int x = 0, len = paramNameValues.length; x < len; x++) {
			sb.append(paramNameValues[x][0]);
			sb.append("=");
			sb.append(paramNameValues[x][1]);
			sb.append("&");
		}
		String qryStr = sb.toString();
		return qryStr.substring(0, qryStr.length() - 1);
	}

	private String[][] getdownloadEquipmentRequest() {
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader();
		paramValues[1][0] = "body";
		paramValues[1][1] = getBody();
		paramValues[2][0] = "footer";
		paramValues[2][1] = "";
		return paramValues;
	}

	/**
	 * The angle brackets are written already percent-encoded (%3C, %3E), so the result can go
	 * straight into the query string.
	 */
	private String getBody() {
		String code,name,serial;
		code = "%3Ccode%3E" + encodeValue(_code) + "%3C/code%3E";
		name = "%3Cname%3E" + encodeValue(_name) + "%3C/name%3E";
		serial = "%3Cserial%3E" + encodeValue(_barCode) + "%3C/serial%3E";
		

		return "%3Cparameters%3E" + code + name + serial + "%3C/parameters%3E";

	}

	/**
	 * Escapes &, < and > as XML entities, then URL-encodes as UTF-8, so "A&B" becomes
	 * "A%26amp%3BB". A null value becomes the text "null" through String.valueOf.
	 */
	private String encodeValue(String value) {
		String text = String.valueOf(value).replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;");
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Reads the supervisor fields from SupervisorInfo's static state and the device id from
	 * StringUtil.getImei. These go into a SERVICEHEADER naming the AT_SEARCHEQUIPMENTS service,
	 * with fixed version, source and DB version tags.
	 */
	private String getHeader() {
		String userName, pwd, franId, priAcct, devId, eq, lic;
		userName = "%3CUN%3E" + SupervisorInfo.supervisor_name + "%3C/UN%3E";
		pwd = "%3CPWD%3E" + SupervisorInfo.supervisor_password + "%3C/PWD%3E";
		franId = "%3CFranId%3E" + SupervisorInfo.supervisor_franchise
				+ "%3C/FranId%3E";
		priAcct = "%3CPAC%3E" + SupervisorInfo.supervisor_pri_acct_cd + "%3C/PAC%3E";
		devId = "%3CDI%3E" + StringUtil.getImei(_act) + "%3C/DI%3E";
		lic = "%3CLN%3E" + SupervisorInfo.supervisor_lickey + "%3C/LN%3E";
		eq = "%3CSERVICEHEADER%3E%3CSN%3EAT_SEARCHEQUIPMENTS%3C/SN%3E"
				+ userName + pwd + franId + priAcct
				+ "%3CVN%3Ev13.2.7%3C/VN%3E" + "%3CSRC%3EAndroid%3C/SRC%3E"
				+ devId + "%3CDBV%3E1%3C/DBV%3E" + lic + "%3CLG%3E%3C/LG%3E"
				+ "%3CMS%3E%3C/MS%3E%3C/SERVICEHEADER%3E";
		return eq;
	}

}
