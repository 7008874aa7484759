/*
 * Downloads crew member data from the service by HTTP GET behind a progress dialog, hands it to
 * ParsingUtil, then refreshes the calling screen's member list. downloadCrewMembers builds header,
 * body and footer query parameters from the static SupervisorInfo credentials and starts the task.
 * doInBackground turns any exception into its text and sets the class-wide error flag.
 * onPostExecute sorts the reply by searching it for the words status and true.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.RolodexListActivity;
import com.fenrotix.mica.timecard.TimecardRolodexScreenActivity;
import com.fenrotix.mica.timecard.UserselectionActivity;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.ParsingUtil;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.http.HttpUtils;

import java.util.ArrayList;

public class CrewMemberDownloadHandler extends
		AsyncTask<String, Integer, String> {
	private ProgressScreenDialog _progressDialog;
	private String _url = Constants.SERIVCE_URL;
	private Activity _act;
	private String _uid, _pass, _lic;
	/**
	 * Static, so every instance shares it and it holds whatever the last task wrote.
	 */
	public static boolean _isErrorResponse = false;

	private ArrayList<String> _memIds = null;
	private ArrayList<String> _memNm = null;

	public CrewMemberDownloadHandler(Activity act, ArrayList<String> memberIds,
			ArrayList<String> memberName) {
		_act = act;
		_memIds = memberIds;
		_memNm = memberName;
	}

	public void downloadCrewMembers() {

		_uid = SupervisorInfo.supervisor_name;
		_pass = SupervisorInfo.supervisor_password;
		_lic = "";

		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(_uid, _pass, _lic);

		paramValues[1][0] = "body";
		// Values are appended as-is, so this one is already percent-encoded; the query builder
		// does no encoding.
		paramValues[1][1] = "01/01/2005%2012%3A00%3A00";

		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";

		// Appends to this instance's URL; an AsyncTask can execute only once, so each download
		// needs a new handler.
		_url += "?" + getQueryStringForGetRequest(paramValues);
		execute(_url);
	}

	private String getHeader(String uid, String pass, String licKey) {
		String url =StringUtils.getHeaderXml("GETMEMBERS", uid, pass);
		return url;
	}

	private String getQueryStringForGetRequest(String[][] paramNameValues) {
		StringBuffer sb = new StringBuffer();
		for (String[] s : paramNameValues) {
			sb.append(s[0]);
			sb.append("=");
			sb.append(s[1]);
			sb.append("&");
		}

		String qryStr = sb.toString();
		// Strips the trailing ampersand, leaving header=H&body=B&footer=bb; an empty array would
		// give an end index of -1 and throw.
		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}

	@Override
	protected String doInBackground(String... url) {
		String response;
		try {

			this._isErrorResponse = false;
			response = HttpUtils.getHttpGetResponse(url[0]);
		} catch (Throwable e) {
			this._isErrorResponse = true;
			response = e.toString();
		}
		return response;
	}

	@Override
	protected void onPreExecute() {
		this._isErrorResponse = false;
		_progressDialog = new ProgressScreenDialog(_act, "Downloading");
		_progressDialog.show();
	}

	@Override
	protected void onPostExecute(String responseMessage) {
		try {
			// The checks are case-insensitive substring searches: a reply without "status" is an
			// error, and "status" with "true" anywhere in it counts as success.
			if (responseMessage == null
					|| responseMessage.toLowerCase().indexOf("status") < 0) {
				notifyErrorResponse(responseMessage);
			} else if (responseMessage.toLowerCase().indexOf("true") >= 0) {
				ParsingUtil.parseCrewInfoData(_act, responseMessage, _memIds);

				if (_act instanceof RolodexListActivity) {
					RolodexListActivity roloDex = (RolodexListActivity) _act;
					roloDex.populateMemberList();
				} else if (_act instanceof TimecardRolodexScreenActivity) {
					TimecardRolodexScreenActivity roloDex = (TimecardRolodexScreenActivity) _act;
					roloDex.populateMemberList();
				} else {
					// Any other activity is cast here; if it isn't a UserselectionActivity, the
					// ClassCastException is caught below and reported as an error.
					UserselectionActivity roloDex = (UserselectionActivity) _act;
					roloDex.populateMemberList();

				}
			} else {
				notifyErrorResponse("Invalid user id or password");
			}
		} catch (Throwable t) {
			notifyErrorResponse(t.toString());
		}

		// Outside the try, so the dialog closes on every path.
		_progressDialog.dismiss();
	}

	private void notifyErrorResponse(String msg) {
		HttpUtils.notifyHttpErrorResponse(_act, msg, "Login Failed");
	}
}
