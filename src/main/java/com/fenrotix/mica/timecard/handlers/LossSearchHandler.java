/*
 * Searches losses by loss name, first name, last name and phone, and passes the results to
 * DispatchActivityScreen1. downloadLoss builds a GET query with a "GETLOSS" header and an XML body
 * made from the search fields, then runs the task. onPreExecute shows a "Searching" dialog and
 * doInBackground performs the request. onPostExecute parses a reply containing "status" and "true"
 * into LossInfo objects for the list. Failed or negative replies show nothing; only an exception
 * while handling the reply produces a toast.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mica.timecard.DispatchActivityScreen1;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.LossInfo;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.ParsingUtil;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.http.HttpUtils;

import java.util.ArrayList;

public class LossSearchHandler extends AsyncTask<String, Integer, String> {

    private String _url = Constants.SERIVCE_URL;
    private Activity _act;
    private ProgressScreenDialog _dialog;
    public static boolean _isErrorResponse = false;
    private String lossName = "";
    private String fName = "";
    private String lName = "";
    private String phone = "";
    /**
     * These are the mode constants. The constructor always sets DOWNLOAD_OTHER, so the body branch
     * in downloadLoss always applies.
     */
    public static final int DOWNLOAD_LOSS = 1;
    public static final int DOWNLOAD_OTHER = 2;
    private int _downloadMode = 0;

    public LossSearchHandler(Activity act, String lossName, String fName,
                             String lName, String phone) {
        this._act = act;
        this.lossName = lossName;
        this.fName = fName;
        this.lName = lName;
        this.phone = phone;
        this._downloadMode = DOWNLOAD_OTHER;
    }

    public void downloadLoss() {
        String[][] paramValues = new String[3][2];
        paramValues[0][0] = "header";
        paramValues[0][1] = getHeader(SupervisorInfo.supervisor_id,
                SupervisorInfo.supervisor_password);

        paramValues[1][0] = "body";
        // The fourth value is passed as an empty string.
        String getLoss = StringUtils.getLossXml(lossName, fName, lName, "",
                phone);
        // If getLossXml returns null, the body cell stays null. StringBuffer.append(null) then
        // writes "null", which puts "body=null" in the query.
        if (_downloadMode == DOWNLOAD_OTHER) {
            if (getLoss != null) {
                paramValues[1][1] = getLoss;
            }
        }
        paramValues[2][0] = "footer";
        paramValues[2][1] = "bb";

        _url = _url + "?" + getQueryStringForGetRequest(paramValues);
        this.execute(_url);
    }

    private String getHeader(String uid, String pass) {
        // The header uses SupervisorInfo's static name and password, not the method's arguments.
        String url = StringUtils.getHeaderXml("GETLOSS",
                SupervisorInfo.supervisor_name,
                SupervisorInfo.supervisor_password);

        return url;
    }

    private String getQueryStringForGetRequest(String[][] paramNameValues) {
        StringBuffer sb = new StringBuffer();
        String qryStr = "";

        for (String[] s : paramNameValues) {
            sb.append(s[0]).append("=").append(s[1]).append("&");
        }

        qryStr = sb.toString();
        // This removes the trailing '&' left after the three pairs.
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
            // The exception text is returned as the response. If it has no "status" in it,
            // onPostExecute neither parses nor reports it.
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
        ArrayList<LossInfo> _getLossInfoData = new ArrayList<LossInfo>();
        try {
            if (responseMessage != null
                    && responseMessage.toLowerCase().indexOf(
                    "status") >= 0) {
                // A "true" anywhere in the lowercased reply counts as success. A reply with
                // "status" but no "true" leaves the list untouched.
                if (responseMessage.toLowerCase().indexOf(
                        "true") >= 0) {

                    _getLossInfoData = ParsingUtil.parseLossSearchData(_act,
                            responseMessage);
                    // The launching activity must be a DispatchActivityScreen1. Any other type
                    // throws here, and the catch shows the toast.
                    DispatchActivityScreen1 disLoss = (DispatchActivityScreen1) _act;
                    disLoss.populateLoList(_getLossInfoData);

                }
            }
        } catch (Throwable t) {
            Toast.makeText(_act, "Unable to load search results",
                    Toast.LENGTH_LONG).show();
        }
        // Dismissing after the try closes the dialog on every path.
        _dialog.dismiss();
    }

}
