/*
 * Downloads the work orders for one job ID by HTTP GET and shows them in
 * DispatchWorkOrderActivity. downLoadWorkOrder sends a JOBWOS header built from the static
 * supervisor name and password, with the job ID as the body and a fixed footer. doInBackground
 * records failure in the class-wide flag and returns the exception text. On error, onPostExecute
 * toasts that text; on a status/true reply it parses and fills the list, and for anything else it
 * leaves the screen unchanged.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mica.timecard.DispatchWorkOrderActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderInfo;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.ParsingUtil;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.http.HttpUtils;

import java.util.ArrayList;

public class DispatchWorkOrderHandler extends
		AsyncTask<String, Integer, String> {
	private String _url = Constants.SERIVCE_URL;
	public ProgressScreenDialog _dialog;
	public Activity _act;
	public String _jobId;
	/**
	 * Static, so all instances share it; onPostExecute reads it to choose the error branch.
	 */
	public static boolean _isErrorResponse;

	public DispatchWorkOrderHandler(Activity act, String getJoId) {
		_act = act;
		_jobId = getJoId;
	}

	public void downLoadWorkOrder() {
		String[][] paramValues = new String[3][2];
		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(SupervisorInfo.supervisor_id,SupervisorInfo.supervisor_password);

		paramValues[1][0] = "body";
		// The job ID goes into the query unencoded.
		paramValues[1][1] = _jobId;

		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";

		this._url += "?" + getQueryStringForGetRequest(paramValues);
		execute(_url);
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
		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}

	private String getHeader(String supervisorId, String supervisorPassword) {
		
		String url = StringUtils.getHeaderXml("JOBWOS",
				SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password);
		
		return url;
	}

	@Override
	protected String doInBackground(String... url) {
		String response;
		try {
			this._isErrorResponse = false;
			response = HttpUtils.getHttpGetResponse(url[0]);
		} catch (Throwable t) {
			_isErrorResponse = true;
			response = t.toString();

		}

		return response;
	}

	@Override
	protected void onPreExecute() {
		this._isErrorResponse = false;
		_dialog = new ProgressScreenDialog(_act, "Searching");
		_dialog.show();
	}

	@Override
	protected void onPostExecute(String responseMessage) {

		ArrayList<WorkOrderInfo> _getWoInfoData = new ArrayList<WorkOrderInfo>();

		if (_isErrorResponse) {
			Toast.makeText(_act, responseMessage, Toast.LENGTH_LONG).show();
		} else if (responseMessage != null) {

			try {
				if (responseMessage.toLowerCase().indexOf("status") >= 0
						&& responseMessage.toLowerCase().indexOf("true") >= 0) {

					_getWoInfoData = ParsingUtil.parseDispatchWoOrders(_act,
							responseMessage);

					// The caller must be a DispatchWorkOrderActivity; any other activity throws
					// ClassCastException, which is caught below and shown as a toast.
					DispatchWorkOrderActivity disJob = (DispatchWorkOrderActivity) _act;

					disJob.populateWoList(_getWoInfoData);

				}
			} catch (Throwable t) {
				Toast.makeText(_act, t.toString(), Toast.LENGTH_LONG).show();
			}
		}

		// Dismissed on every path, including the error toast.
		_dialog.dismiss();
	}
}
