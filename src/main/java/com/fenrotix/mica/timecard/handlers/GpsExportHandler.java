/*
 * Fetches the GPS and sync policy from the service with one HTTP GET and stores it through
 * ParsingUtil, then refreshes the screen that started the request. downloadGpsAndSyncInfo puts
 * header, body and footer pairs into a query string on _url and calls execute. The AsyncTask then
 * shows a progress dialog on the UI thread and performs the request in doInBackground.
 * onPostExecute checks the reply and dismisses the dialog. Credentials come from SupervisorInfo's
 * static fields, so login must have set them first.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrotix.mica.timecard.GpsFreqActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.SyncFreqActivity;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.ParsingUtil;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.http.HttpUtils;

public class GpsExportHandler extends AsyncTask<String, Integer, String> {

    /**
     * Starts as the service URL, and downloadGpsAndSyncInfo appends the query once. An AsyncTask
     * runs only once per instance, so each download needs a new handler.
     */
    private String _url = Constants.SERIVCE_URL;
    private String _uid;
    private String _pass;
    private Activity _act;
    private ProgressScreenDialog _progressDialog;
    private String _lic;
    /**
     * This flag is static, so every GpsExportHandler shares it. It is reset before each request
     * and set true when the GET throws.
     */
    public static boolean _isErrorResponse = false;

    public GpsExportHandler(Activity act) {
        this._act = act;
    }

    public void downloadGpsAndSyncInfo() {

        this._uid = SupervisorInfo.supervisor_name;
        this._pass = SupervisorInfo.supervisor_password;
        this._lic = "";
        String[][] paramValues = new String[3][2];
        paramValues[0][0] = "header";
        paramValues[0][1] = getHeader(_uid, _pass, _lic);

        paramValues[1][0] = "body";
        GenericDAO.getDownloadDate();
        // The body is XML from StringUtils, built from two "0" values and the current time as a
        // string.
        paramValues[1][1] = StringUtils.getXmlForGpsExport("0", "0", StringUtils.getCurrentTimeAsString());

        paramValues[2][0] = "footer";
        paramValues[2][1] = "101";
        _url = _url + "?" + getQueryStringForGetRequest(paramValues);
        this.execute(_url);
    }

    private String getHeader(String uid, String pass, String licKey) {
        // The header uses the "GPS" request type with SupervisorInfo's static name and password;
        // the method's own arguments do not reach it.
        String url = StringUtils.getHeaderXml("GPS", SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_password);
        return url;
    }

    private String getQueryStringForGetRequest(String[][] paramNameValues) {
        StringBuffer sb = new StringBuffer();
        String qryStr = "";

        // Each pair becomes name=value&. For header H, body B and footer 101, the loop gives
        // "header=H&body=B&footer=101&".
        for (String[] s : paramNameValues) {
            sb.append(s[0]).append("=").append(s[1]).append("&");
        }

        qryStr = sb.toString();
        // This removes the trailing '&'. An empty array would make this substring(0, -1) and
        // throw, but the caller always passes three pairs.
        qryStr = qryStr.substring(0, qryStr.length() - 1);

        return qryStr;
    }

    @Override
    protected String doInBackground(String... url) {
        String response = null;
        try {
            _isErrorResponse = false;
            response = HttpUtils.getHttpGetResponse(url[0]);
        } catch (Throwable t) {
            _isErrorResponse = true;
            // Any failure becomes the response text, so onPostExecute receives the exception's
            // toString instead of a server reply.
            response = t.toString();
        }

        return response;
    }

    @Override
    protected void onPreExecute() {
        _isErrorResponse = false;
        _progressDialog = new ProgressScreenDialog(_act, "Downloading");
        _progressDialog.show();
    }

    @Override
    protected void onPostExecute(String responseMessage) {
        // <response><status>true/false</s‌​tatus></response>
        try {
            // Success is decided by substrings of the lowercased reply: it must contain "status"
            // somewhere and then "true" somewhere. For example,
            // "<response><status>false</status></response>" has no "true" and takes the
            // invalid-credentials branch. A reply without "status", such as an exception string,
            // is shown as it is.
            if (responseMessage != null && responseMessage.toLowerCase().indexOf("status") >= 0) {
                if (responseMessage.toLowerCase().indexOf("true") >= 0) {
                    ParsingUtil.parseGpsPolicyData(this._act, responseMessage);
                    // Only these two activities are refreshed. From any other activity the policy
                    // is parsed, but no screen is redrawn.
                    if (_act instanceof SyncFreqActivity) {
                        SyncFreqActivity sf = (SyncFreqActivity) _act;
                        sf.showValue();
                    } else if (_act instanceof GpsFreqActivity) {
                        GpsFreqActivity gpsFreq = (GpsFreqActivity) _act;
                        gpsFreq.buildScreen();
                    }

                } else { // false
                    notifyErrorResponse("Invalid user id or password");
                }
            } else {
                notifyErrorResponse(responseMessage);
            }
        } catch (Throwable t) {
            notifyErrorResponse(t.toString());
        }
        // This runs after the try block, so the dialog closes on success, on an error reply and on
        // an exception.
        _progressDialog.dismiss();
    }

    private void notifyErrorResponse(String msg) {
        // Errors are reported with the "Login Failed" title.
        HttpUtils.notifyHttpErrorResponse(this._act, msg, "Login Failed");
    }

}
