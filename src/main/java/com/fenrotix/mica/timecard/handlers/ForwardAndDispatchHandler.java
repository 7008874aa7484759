/*
 * Sends a forward or dispatch request for a work order to the service by HTTP GET behind an
 * "Exporting.." dialog. The request carries notes, member IDs and names, and supervisor IDs.
 * exportInfoToServer builds the header from the static supervisor credentials, gets the body XML
 * from StringUtils, appends both to the service URL and starts the task. doInBackground returns
 * the response or the exception text, and onPostExecute counts the request as a success when that
 * text contains true.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrotix.mica.timecard.HomeActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.http.HttpUtils;

import java.util.ArrayList;

public class ForwardAndDispatchHandler extends AsyncTask<String, Integer, String> {

    /**
     * Values for the action argument, which getHeader compares with DISPATCH_WO.
     */
    public static final int FORWARD_WO = 1;
    public static final int DISPATCH_WO = 2;

    private Activity _act;
    private String _woId;
    private String _notes;
    private ArrayList<String> _memberIds;
    private ArrayList<String> _memNames;
    private ArrayList<String> _supIds;
    private String _url = Constants.SERIVCE_URL;
    private ProgressScreenDialog _dialog;
    private int _action;

    /**
     * The action should be FORWARD_WO or DISPATCH_WO; the lists are kept by reference and read
     * only when exportInfoToServer builds the body.
     */
    public ForwardAndDispatchHandler(Activity act, String woId, String notes, ArrayList<String> memberIds, ArrayList<String> supIds, int action, ArrayList<String> memNames) {
        _act = act;
        _woId = woId;
        _notes = notes;
        _memberIds = memberIds;
        _supIds = supIds;
        _action = action;
        _memNames= memNames;
    }

    public void exportInfoToServer() {
        String[][] paramValues = new String[3][2];
        paramValues[0][0] = "header";
        paramValues[0][1] = getHeader(SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_password, "");

        paramValues[1][0] = "body";
        paramValues[1][1] = StringUtils.getXmlForForwardOrDispatch(_woId, _notes, _memberIds, _supIds, _memNames) ; 

        paramValues[2][0] = "footer";
        paramValues[2][1] = "bb";

        // Changes this instance's URL; since an AsyncTask executes only once, each export needs a
        // new handler.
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
        // Removes the trailing ampersand, leaving header=H&body=B&footer=bb.
        qryStr = qryStr.substring(0, qryStr.length() - 1);
        return qryStr;
    }

    private String getHeader(String uid, String pass, String licKey) {
        String url;

        if (_action == DISPATCH_WO) {
            url = StringUtils.getHeaderXml("DISPATCH",
                    SupervisorInfo.supervisor_name,
                    SupervisorInfo.supervisor_password);
        } else {
        	url = StringUtils.getHeaderXml("DISPATCH",
                    SupervisorInfo.supervisor_name,
                    SupervisorInfo.supervisor_password);
        }

        return url;
    }

    @Override
    protected String doInBackground(String... url) {
        String response;
        try {
            // An exception becomes its text, so onPostExecute always receives a string, and that
            // text goes through the same true check as a real reply.
            response = HttpUtils.getHttpGetResponse(url[0]);
        } catch (Throwable t) {
            response = t.toString();
        }

        return response;
    }

    @Override
    public void onPreExecute() {
        _dialog = new ProgressScreenDialog(_act, "Exporting..");
        _dialog.show();

    }

    @Override
    public void onPostExecute(String result) {

        // The dialog closes first, before the screen changes or the toast shows.
        _dialog.dismiss();
        // Home only when the server reports success; otherwise the user is told and stays here.
        if (result != null && result.toLowerCase().indexOf("true") >= 0)
            Utils.changeActivity(_act, HomeActivity.class);
        else
            Utils.showToast(_act, "Export failed: " + result);
    }
}
