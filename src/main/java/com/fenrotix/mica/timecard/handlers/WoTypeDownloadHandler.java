/*
 * Downloads the work-order types for the current supervisor and refreshes whichever screen asked
 * for them. downloadWoTypes adds a GETWOTYPES query to the service URL and executes the task.
 * onPreExecute always shows a progress dialog, and onPostExecute dismisses it after every outcome.
 * A response containing both "status" and "true" goes to ParsingUtil.parseWoTypeData. The calling
 * screen's list is then redrawn, or a toast is shown when the caller is neither screen type.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mica.timecard.FlyWoSelectActivity;
import com.fenrotix.mica.timecard.NonJobListActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.ParsingUtil;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.http.HttpUtils;

public class WoTypeDownloadHandler extends AsyncTask<String, Integer, String> {
	public static boolean _isErrorResponse;
	private String _url = Constants.SERIVCE_URL;
	private Activity _act;
	// request parameter values
	private String _uid;
	private String _pass;
	private String _lic;
	private ProgressScreenDialog _progressDialog;


	/**
	 * The activity is the context for the dialog, the parser and the toasts, and its type decides
	 * how the result is shown.
	 */
	public WoTypeDownloadHandler(Activity act) {
		this._act = act;
	}


	public void downloadWoTypes() {
		this._uid = SupervisorInfo.supervisor_name;
		this._pass = SupervisorInfo.supervisor_password;
		this._lic = "";

		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(_uid, _pass, _lic);

		paramValues[1][0] = "body";
		paramValues[1][1] = "aa";

		paramValues[2][0] = "footer";
		// The footer carries the supervisor's franchise value instead of the fixed text used by
		// the work-order download.
		paramValues[2][1] = SupervisorInfo.supervisor_fran;

		_url += "?" + getQueryStringForGetRequest(paramValues);
		execute(_url);
	}

	/**
	 * The parameters are ignored; the header is built from SupervisorInfo at call time.
	 */
	private String getHeader(String uid, String pass, String licKey) {
		String url = StringUtils.getHeaderXml("GETWOTYPES", SupervisorInfo.supervisor_name,SupervisorInfo.supervisor_password);
		return url;
	}

	private String getQueryStringForGetRequest(String[][] paramNameValues) {
		StringBuffer sb = new StringBuffer();
		for (final String[] nameValue : paramNameValues) {
			sb.append(nameValue[0]).append("=").append(nameValue[1])
					.append("&");
		}

		String qryStr = sb.toString();
		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}

	/**
	 * Any throwable becomes the response text with the static _isErrorResponse set, and
	 * onPostExecute then reports that text as an error.
	 */
	@Override
	protected String doInBackground(String... url) {
		String response = "";
		try {
			_isErrorResponse = false;
			response = HttpUtils.getHttpGetResponse(url[0]);
		} catch (Throwable e) {
			_isErrorResponse = true;
			response = e.toString();
		}
		return response;
	}

	@Override
	protected void onPreExecute() {
		_isErrorResponse = false;
		_progressDialog = new ProgressScreenDialog(_act,
				"Downloading Non-Jobs");
		_progressDialog.show();
	}

	/**
	 * Any exception from parsing or refreshing is caught, so the dismiss call at the end is still
	 * reached.
	 */
	@Override
	protected void onPostExecute(String responseMessage) {

		try {
			if ((responseMessage == null)
					|| (responseMessage.toLowerCase().indexOf("status") < 0)) {
				
				notifyErrorResponse(responseMessage);
				
			} else if (responseMessage.toLowerCase().indexOf("true") >= 0) {				
					ParsingUtil.parseWoTypeData(_act, responseMessage);
					if(_act instanceof FlyWoSelectActivity)
					{
						FlyWoSelectActivity flyWo = (FlyWoSelectActivity)_act;
						flyWo.populateWoList();
					}
					else if(_act instanceof NonJobListActivity)
					{
						NonJobListActivity flyWo = (NonJobListActivity)_act;
						flyWo.populateDataArray();
						flyWo.setAdapter();
					}
					else
					{
						Utils.showToast(_act, "Download completed", Toast.LENGTH_LONG);
					}
			} else 
			{
				notifyErrorResponse("Invalid user id or password");
			}
		} catch (Throwable t) {
			notifyErrorResponse(t.toString());
		}

		_progressDialog.dismiss();
	}

	private void notifyErrorResponse(String msg) {
		HttpUtils.notifyHttpErrorResponse(_act, msg, "Login Failed");
	}
}
