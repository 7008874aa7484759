/*
 * Downloads the jobs for one loss and hands them to DispatchJobActivity. downloadJob puts a "JOBS"
 * header, the raw loss id as body and a fixed footer into a GET query, then starts the task.
 * onPreExecute shows a "Searching" dialog and doInBackground performs the request. onPostExecute
 * parses a reply whose text contains "status" and "true" into JobInfo objects and fills the list.
 * The activity that launched the task must be a DispatchJobActivity for the results to show.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mica.timecard.DispatchJobActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.JobInfo;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.ParsingUtil;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.http.HttpUtils;

import java.util.ArrayList;

public class JobDispatchHandler extends AsyncTask<String, Integer, String> {

    /**
     * This flag is static and shared by all instances. It is true only when the GET threw, and in
     * that case the response holds the exception text.
     */
    public static boolean _isErrorResponse = false;
    private String _url = Constants.SERIVCE_URL;
    public Activity _act;
    public String _lossId;
    public ProgressScreenDialog _dialog;

    public JobDispatchHandler(Activity act, String lossId) {
        this._act = act;
        this._lossId = lossId;
    }

    public void downloadJob() {

        String[][] paramValues = new String[3][2];
        paramValues[0][0] = "header";
        paramValues[0][1] = getHeader(SupervisorInfo.supervisor_id,
                SupervisorInfo.supervisor_password);

        paramValues[1][0] = "body";
        // The loss id goes into the query as the body value, unchanged.
        paramValues[1][1] = _lossId;

        paramValues[2][0] = "footer";
        paramValues[2][1] = "bb";

        _url = _url + "?" + getQueryStringForGetRequest(paramValues);
        this.execute(_url);

    }

    private String getQueryStringForGetRequest(String[][] paramNameValues) {
        StringBuffer sb = new StringBuffer();
        String qryStr = "";

        for (String[] s : paramNameValues) {
            // Three pairs become "header=…&body=…&footer=bb" once the trailing '&' is removed
            // below.
            sb.append(s[0]).append("=").append(s[1]).append("&");
        }

        qryStr = sb.toString();
        qryStr = qryStr.substring(0, qryStr.length() - 1);

        return qryStr;
    }

    private String getHeader(String supervisorId, String supervisorPassword) {
        // The user name and password come from SupervisorInfo's static fields, not from the id
        // passed in.
        String url = StringUtils.getHeaderXml(
                "JOBS",
                SupervisorInfo.supervisor_name,
                SupervisorInfo.supervisor_password);
        return url;
    }

    @Override
    protected String doInBackground(String... url) {

        String response = null;
        try {
            _isErrorResponse = false;
            response = HttpUtils.getHttpGetResponse(url[0]);
        } catch (Throwable t) {
            _isErrorResponse = true;
            response = t.toString();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        _isErrorResponse = false;
        _dialog = new ProgressScreenDialog(_act, "Searching");
        _dialog.show();
    }

    @Override
    protected void onPostExecute(String responseMessage) {

        ArrayList<JobInfo> _getJobInfoData = new ArrayList<JobInfo>();

        try {
            if (responseMessage != null
                    && responseMessage.toLowerCase().indexOf(
                    "status") >= 0) {
                if (responseMessage.toLowerCase().indexOf(
                        "true") >= 0) {
                    _getJobInfoData = ParsingUtil.parseDispatchJobs(_act,
                            responseMessage);
                    // If the activity is some other type, this cast throws and the catch below
                    // shows the exception text as a toast.
                    DispatchJobActivity disJob = (DispatchJobActivity) _act;
                    disJob.populateJobList(_getJobInfoData);

                }
            }
            // A failed request leaves text without "status", so nothing is parsed and this shows
            // the exception string. A reply with "status" but no "true" shows nothing at all.
            if (_isErrorResponse) {
                Toast.makeText(_act, responseMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            Toast.makeText(_act, t.toString(), Toast.LENGTH_LONG).show();
        }
        // The dialog is dismissed on every path, because both the error branch and the catch only
        // show a toast.
        _dialog.dismiss();

    }

}
