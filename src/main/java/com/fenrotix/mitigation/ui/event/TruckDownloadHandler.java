/*
 * Downloads the truck list as an AsyncTask by calling the same AT_SEARCHEQUIPMENTS service with
 * the fixed code VHCL and an empty name and serial. doInBackground builds and fetches the query
 * and, when the response mentions "true", hands it to ParsingUtil.parseTruckInfo, whose return
 * value isn't kept here. onPostExecute then asks LoadToTruckActivity to rebuild its spinner,
 * closes the progress dialog and shows a toast if the fetch failed. Each dialog call is wrapped in
 * try/catch, so an error there doesn't stop the task.
 */
package com.fenrotix.mitigation.ui.event;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mitigation.LoadToTruckActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.lang.reflect.Array;

public class TruckDownloadHandler extends AsyncTask<String, Integer, String> {

    private String _url = Constants.SERIVCE_URL;
    private LoadToTruckActivity _act;
    private ProgressScreenDialog _dialog;
    private boolean _downloadFailed = false;

    public TruckDownloadHandler(LoadToTruckActivity act) {

        this._act = act;

    }

    @Override
    public void onPreExecute() {
        try {

            _dialog = new ProgressScreenDialog(_act, "Please wait...");
            _dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String doInBackground(String... params) {

        String serviceurl = _url + "?" + getQueryStringForRequest(getdownloadTrucksRequest());

        String respText = "";

        try {
            respText = HttpUtils.getHttpGetResponse(serviceurl);

            // Any case-insensitive "true" in the response is taken as success; otherwise no
            // parsing happens.
            if (respText != null && respText.toLowerCase().indexOf("true") >= 0) {

                ParsingUtil parser = new ParsingUtil();
                parser.parseTruckInfo(respText);
            }

        } catch (Throwable t) {

            t.printStackTrace();
            // Set only for errors during the fetch or parse, and read by onPostExecute after the
            // dialog is closed.
            _downloadFailed = true;
        }
        return respText;
    }

    /**
     * Works the same as in the search handler: name=value pairs are separated by '&', and the
     * trailing '&' is cut off.
     */
    private String getQueryStringForRequest(String[][] requestParts) {

        StringBuilder qryStr = new StringBuilder();

        final int length = requestParts.length;

        for (int i = 0; i < length; i++) {

            qryStr.append(requestParts[i][0]);
            qryStr.append("=");
            qryStr.append(requestParts[i][1]);
            qryStr.append("&");
        }

        // taking out last '&'
        String qry = qryStr.toString();
        qry = qry.substring(0, qry.length() - 1);

        return qry;
    }

    private String[][] getdownloadTrucksRequest() {

        String[][] requestParts = (String[][]) Array.newInstance(String.class, 3, 2);

        requestParts[0][0] = "header";
        requestParts[0][1] = getHeader();

        requestParts[1][0] = "body";
        requestParts[1][1] = getBody();

        requestParts[2][0] = "footer";
        // StringBuilder appends a null footer as the text "null", so the query ends with
        // "footer=null".
        requestParts[2][1] = null;

        return requestParts;
    }

    @Override
    public void onPostExecute(String result) {

        _act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Called whether or not the download succeeded. runOnUiThread runs it at once
                    // because onPostExecute is already on the UI thread.
                    _act.setSpinnerAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            _dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (_downloadFailed) {
            Toast.makeText(_act, "Unable to download trucks. Please try again.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Every value here is a constant, so unlike the search handler nothing is XML-escaped or
     * URL-encoded.
     */
    private String getBody() {

        StringBuilder sb = new StringBuilder();

        sb.append("%3Cparameters%3E");
        sb.append("%3Ccode%3E").append("VHCL").append("%3C/code%3E");

        sb.append("%3Cname%3E").append("").append("%3C/name%3E");

        sb.append("%3Cserial%3E").append("").append("%3C/serial%3E");

        sb.append("%3C/parameters%3E");
        return sb.toString();
    }

    /**
     * This header adds TZ, UTO, DID, AV and DV elements and sends the device id in both DID and
     * DI.
     */
    private String getHeader() {

        StringBuilder sb = new StringBuilder();

        final String SERVICE_NAME = "AT_SEARCHEQUIPMENTS";

        sb.append("%3CSERVICEHEADER%3E");
        sb.append("%3CSN%3E").append(SERVICE_NAME).append("%3C/SN%3E");
        sb.append("%3CUN%3E").append(StringUtil.getEncodedUserName(SupervisorInfo.supervisor_name))
                .append("%3C/UN%3E");
        sb.append("%3CPWD%3E")
                .append(StringUtil.encodePassword(StringUtil.toString(SupervisorInfo.supervisor_password).trim()))
                .append("%3C/PWD%3E");

        sb.append("%3CTZ%3E").append("").append("%3C/TZ%3E");
        sb.append("%3CUTO%3E").append("0").append("%3C/UTO%3E");

        sb.append("%3CVN%3E").append("7.3.1.4").append("%3C/VN%3E");

        sb.append("%3CDID%3E").append(StringUtil.getImei(_act)).append("%3C/DID%3E");

        sb.append("%3CAV%3E").append("7.3.1.4").append("%3C/AV%3E");

        sb.append("%3CSRC%3EANDROID%3C/SRC%3E");
        StringUtil.addProjectType(sb);

        sb.append("%3CDI%3E").append(StringUtil.getImei(_act)).append("%3C/DI%3E");
        sb.append("%3CDV%3E").append("7.3.1.4").append("%3C/DV%3E");
        sb.append("%3CLN%3EJDOE%3C/LN%3E");
        sb.append("%3CFranId%3E").append(SupervisorInfo.supervisor_franchise).append("%3C/FranId%3E");
        sb.append("%3CPAC%3E").append(SupervisorInfo.supervisor_pri_acct_cd).append("%3C/PAC%3E");
        StringUtil.addExtraHeaderElements(sb);
        sb.append("%3C/SERVICEHEADER%3E");

        return sb.toString();

    }
}
