/*
 * Runs an equipment search against the service as an AsyncTask. onPreExecute shows a progress
 * dialog. doInBackground builds a header/body/footer query, sends it by HTTP GET and, when the
 * response mentions "true", parses it into alEqpSearch. onPostExecute reports a failure, passes a
 * non-empty result to AddAssetsToMasterActivity and then closes the dialog. The background step
 * passes its outcome to onPostExecute only through _failed and alEqpSearch.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mitigation.AddAssetsToMasterActivity;
import com.fenrotix.mitigation.beans.SearchEquipInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;

public class EquipmentSearchHandler extends AsyncTask<String, Integer, String> {

    private String _url = Constants.SERIVCE_URL, _code, _name, _barCode;
    private Activity _act;
    private ArrayList<SearchEquipInfo> alEqpSearch;
    private Dialog dialog;
    private boolean _failed;

    public EquipmentSearchHandler(Activity act, String code, String eqpName, String bar) {
        this._act = act;
        _code = code;
        _name = eqpName;
        _barCode = bar;

    }

    @Override
    protected String doInBackground(String... params) {

        String respText = "";

        try {
            String serviceurl = _url + "?" + getQueryStringForRequest(getdownloadEquipmentRequest());
            respText = HttpUtils.getHttpGetResponse(serviceurl);

            // Any case-insensitive occurrence of "true" in the response counts as success;
            // otherwise alEqpSearch stays null and nothing is loaded.
            if (respText != null && respText.toLowerCase().indexOf("true") >= 0) {

                ParsingUtil parser = new ParsingUtil();
                alEqpSearch = parser.parseSearchEquipInfo(respText);

            }
        } catch (Throwable t) {

            // Any error during request building, fetching or parsing sets the flag. respText,
            // still empty if the fetch itself failed, is returned, but onPostExecute doesn't use
            // it.
            _failed = true;
            t.printStackTrace();
        }
        return respText;
    }

    @Override
    public void onPreExecute() {

        dialog = new ProgressScreenDialog(_act, "Please wait .....");
        dialog.show();

    }

    @Override
    public void onPostExecute(String result) {

        // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once, before
        // the dialog is dismissed below.
        _act.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (_failed) {
                    Toast.makeText(_act, "Equipment search failed. Please try again.", Toast.LENGTH_LONG).show();
                }

                // A null or empty list is not passed on to the activity.
                if (alEqpSearch != null && alEqpSearch.size() > 0) {

                    ((AddAssetsToMasterActivity) _act).loadEquipSearch(alEqpSearch);
                }
            }
        });

        dialog.dismiss();

    }

    /**
     * Joins each pair as name=value& and drops the final '&', giving e.g. header=H&body=B&footer=.
     * Values are appended as given, so callers must pass them already percent-encoded, and an
     * empty array would make substring throw.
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

    private String[][] getdownloadEquipmentRequest() throws UnsupportedEncodingException {

        // Array.newInstance with dimensions 3 and 2 yields a String[3][2], one row per request
        // part.
        String[][] requestParts = (String[][]) Array.newInstance(String.class, 3, 2);

        requestParts[0][0] = "header";
        requestParts[0][1] = getHeader();

        requestParts[1][0] = "body";
        requestParts[1][1] = getBody();

        requestParts[2][0] = "footer";
        // The empty footer makes the query end in "footer=".
        requestParts[2][1] = "";

        return requestParts;
    }

    /**
     * Builds percent-encoded XML parameters. Each user value is first escaped by StringUtil.forXML
     * and then URL-encoded with the default encoding, so its characters fit into the query string.
     */
    private String getBody() throws UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();

        sb.append("%3Cparameters%3E");

        sb.append("%3Ccode%3E").append(URLEncoder.encode(StringUtil.forXML(_code), Constants.DEFAULT_ENCODING)).append("%3C/code%3E");

        sb.append("%3Cname%3E").append(URLEncoder.encode(StringUtil.forXML(_name), Constants.DEFAULT_ENCODING)).append("%3C/name%3E");

        sb.append("%3Cserial%3E").append(URLEncoder.encode(StringUtil.forXML(_barCode), Constants.DEFAULT_ENCODING)).append("%3C/serial%3E");

        sb.append("%3C/parameters%3E");

        return sb.toString();

    }

    /**
     * Header values come from the static SupervisorInfo fields plus the device id. The StringUtil
     * helpers append further elements to the same builder, so they must be called before the
     * closing SERVICEHEADER tag.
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

        sb.append("%3CFranId%3E").append(StringUtil.forXML(SupervisorInfo.supervisor_franchise))
                .append("%3C/FranId%3E");
        sb.append("%3CPAC%3E").append(SupervisorInfo.supervisor_pri_acct_cd).append("%3C/PAC%3E");

        sb.append("%3CVN%3E").append("v20.0.4").append("%3C/VN%3E");

        sb.append("%3CSRC%3EAndroid%3C/SRC%3E");
        StringUtil.addProjectType(sb);
        sb.append("%3CDI%3E").append(StringUtil.getImei(_act)).append("%3C/DI%3E");

        sb.append("%3CDBV%3E1%3C/DBV%3E");
        sb.append("%3CLN%3E").append(SupervisorInfo.supervisor_lickey).append("%3C/LN%3E");

        sb.append("%3CLG%3E").append("%3C/LG%3E");
        sb.append("%3CMS%3E").append("%3C/MS%3E");
        StringUtil.addExtraHeaderElements(sb);
        sb.append("%3C/SERVICEHEADER%3E");

        return sb.toString();
    }
}
