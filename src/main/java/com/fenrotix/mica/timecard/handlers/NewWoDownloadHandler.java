/*
 * Fetches the supervisor's work orders from the service and stores them on the device.
 * downloadWorkorders builds the query string, appends it to the service URL and starts the task.
 * doInBackground runs the HTTP GET off the UI thread and turns any throwable into its text.
 * onPostExecute sorts the response by substrings and, on success, runs the four ParsingUtil
 * passes. A refresh from MyWoListActivity shows a progress dialog and repopulates the list on
 * every outcome; other callers get an alert only when parsing left names in CachedInfo.woNames.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mica.timecard.HomeActivity;
import com.fenrotix.mica.timecard.MyWoListActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.ParsingUtil;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.http.HttpUtils;

import java.util.ArrayList;

/**
 * Downloads work orders with a GETWOS request and hands the response to ParsingUtil. The static
 * _running flag lets only one download run at a time across all instances.
 */
public class NewWoDownloadHandler extends AsyncTask<String, Integer, String> {
	public static boolean _isErrorResponse;
	private String _url = Constants.SERIVCE_URL;
	private Activity _act;
	private ArrayList<String> _woIds;
	private ArrayList<String> _woIdsForDispatch;
	private String _uid;
	private String _pass;
	private String _lic;
	private boolean _refreshCall = false;
	private ProgressScreenDialog _progressDialog;
	private static boolean _running = false;


	/**
	 * The ids are copied into a separate list that only the dispatch parser receives, while crew,
	 * task and master parsing get the caller's list; a null list leaves both fields null.
	 */
	public NewWoDownloadHandler(Activity act, ArrayList<String> woIds) {
		this._act = act;
		this._woIds = woIds;
		if (_woIds != null) {
			_woIdsForDispatch = new ArrayList<String>();
			for (String woId : _woIds) {
				_woIdsForDispatch.add(woId);
			}
		}
		_refreshCall = false;
	}

	/**
	 * Passing true matters only when act is a MyWoListActivity; only then are the progress dialog
	 * and the list repopulation used.
	 */
	public NewWoDownloadHandler(Activity act, ArrayList<String> woIds,
			boolean refreshCalled) {
		this(act, woIds);
		_refreshCall = refreshCalled;
	}

	public void downloadWorkorders() {
		this._uid = SupervisorInfo.supervisor_name;
		this._pass = SupervisorInfo.supervisor_password;
		this._lic = "";

		// Produces header=<GETWOS header xml>&body=aa&footer=bb after the "?" on the URL.
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(_uid, _pass, _lic);

		paramValues[1][0] = "body";
		paramValues[1][1] = "aa";

		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";

		_url += "?" + getQueryStringForGetRequest(paramValues);
		
		// The flag is cleared only near the end of onPostExecute, so a call made while another
		// download is pending shows "System busy" and starts nothing.
		if(!_running)
		{
			this._running = true;
			execute(_url);
		}
		else
		{
			if(_act !=null)
			{
				try {
					Utils.showToast(_act, "System busy", Toast.LENGTH_LONG);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String getHeader(String uid, String pass, String licKey) {
		String url = StringUtils.getHeaderXml("GETWOS", uid, pass);
		return url;
	}

	/**
	 * Each pair is appended as name=value& with no URL encoding, and the final '&' is cut off;
	 * three pairs give a=1&b=2&c=3.
	 */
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
	 * _isErrorResponse is static, so each running task overwrites the same value, and an
	 * exception's text becomes the returned response.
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
		if (_act instanceof MyWoListActivity && _refreshCall) {
			_progressDialog = new ProgressScreenDialog(_act,
					"Downloading");
			_progressDialog.show();
		}
	}

	/**
	 * The check is case-insensitive: text without "status" is an error, "status" with "true" is a
	 * success, and "status" without "true" is reported as bad credentials; the "true" test matches
	 * anywhere in the text.
	 */
	@Override
	protected void onPostExecute(String responseMessage) {

		try {
			if ((responseMessage == null)
					|| (responseMessage.toLowerCase().indexOf("status") < 0)) {
				if(_act instanceof MyWoListActivity && _refreshCall)
				{
					MyWoListActivity act = (MyWoListActivity)_act;
					act.populateWoList();
				}
				notifyErrorResponse(responseMessage);
				
			} else if (responseMessage.toLowerCase().indexOf("true") >= 0) {
				if ((responseMessage.toLowerCase().indexOf("<woinfo>") >= 0)) {
					// woNames is emptied before parsing, so the size check below sees only what
					// these four calls add.
					CachedInfo.woNames = new ArrayList<String>();
					ParsingUtil.parseWoDispatchData(_act, responseMessage,
							_woIdsForDispatch);
					ParsingUtil.parseWoCrewData(_act, responseMessage, _woIds);
					ParsingUtil.parseWoTaskData(_act, responseMessage, _woIds);
					ParsingUtil.processWoMasterData(_act, responseMessage, _woIds);
					
					if (_act instanceof MyWoListActivity && _refreshCall) {
						MyWoListActivity act = (MyWoListActivity) _act;
						act.populateWoList();
					}
					else
					{
						if (CachedInfo.woNames != null && CachedInfo.woNames.size() > 0) {
							
							showAlert();
						    _act.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
								}
							});
						}
					}
				} 
				else
				{
					if(_act instanceof MyWoListActivity && _refreshCall)
					{
						MyWoListActivity act = (MyWoListActivity)_act;
						act.populateWoList();
					}
				}
				
			} else {
				if(_act instanceof MyWoListActivity && _refreshCall)
				{
					MyWoListActivity act = (MyWoListActivity)_act;
					act.populateWoList();
				}
				notifyErrorResponse("Invalid user id or password");
			}
		} catch (Throwable t) {
			t.printStackTrace();
			notifyErrorResponse(t.toString());
		}

		//reset
		 _running = false;
		 
		// This uses the same condition as onPreExecute, which is the only place the dialog is
		// created.
		if (_act instanceof MyWoListActivity && _refreshCall) {
			_progressDialog.dismiss();
		}
	}

	private void notifyErrorResponse(String msg) {
		HttpUtils.notifyHttpErrorResponse(_act, msg, "Login Failed");
	}

	/**
	 * The dialog attaches to _act when it is a HomeActivity, otherwise to
	 * CachedInfo._lastActivity, and is skipped if neither is available; "View" still opens the
	 * list from _act.
	 */
	private void showAlert() {
		AlertDialog.Builder bld = null;
		if (_act != null && (_act instanceof HomeActivity)) {
			bld = new AlertDialog.Builder(_act);

		} else if (CachedInfo._lastActivity != null) {
			bld = new AlertDialog.Builder(CachedInfo._lastActivity);
		}

		if (bld != null) {

			bld.setMessage("New work orders received");
			bld.setTitle("Information");
			bld.setPositiveButton("View", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(_act != null){											
					   Utils.changeActivity(_act, MyWoListActivity.class);
					}
				}
			});
			bld.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			bld.show();
		}
	}
}
