/*
 * Checks on a background thread whether a user id is linked for single sign-on and reports the
 * answer to the login screen. The constructor stores the user id and access code and builds a
 * progress dialog. The dialog is shown before the request and dismissed after it. The request URL
 * is built from the caller's address, the app id looked up from the access code and the encoded
 * user id. Any reply containing "true" in any letter case calls the success callback, and anything
 * else calls the failure callback.
 */
package com.fenrotix.mitigation.util;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrotix.mitigation.LoginActivity;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.net.URLEncoder;

public class SSOLinkService extends AsyncTask<String, Integer, String> {

    private LoginActivity _loginActivity;
    private ProgressScreenDialog _progDialog;
    private String _userId;
    private String _accessCode;

    public SSOLinkService(LoginActivity activity, String userId, String accessCode) {
      _loginActivity = activity;
      _userId =userId;
      _accessCode =accessCode;
        _progDialog = new ProgressScreenDialog(_loginActivity, "Connecting to service...");
    }


    @Override
    public void onPreExecute() {
        if (_progDialog != null)
            _progDialog.show();
    }

    /**
     * url[0] is the identity API's linkage-status address (/Authentication/LinkageStatus). It is asked
     * whether the user id is linked for the app id of the access code; the reply is true or false.
     */
    @Override
    public String doInBackground(String... url) {
        String output = "";
        try {
            // Only the user name is URL-encoded; the app id from the access code is appended as
            // returned. For example, user "a b" becomes "UserName=a+b".
            output = HttpUtils.getHttpGetResponse(url[0] + "?AppId=" + GenericDAO.getSSOAppId(_accessCode) + "&UserName=" + URLEncoder.encode(_userId, "UTF-8"));
            Log.d("response", output);
        } catch(Throwable tr) {
            tr.printStackTrace();
            output = "false";
        }
        return output;
    }

    @Override
    public void onPostExecute(String output) {
        if (_progDialog != null)
            _progDialog.dismiss();

        // The check is a case-insensitive substring match, so "true", "True" or a JSON reply such
        // as {"linked":true} all count as linked.
        if(StringUtil.toString(output).toUpperCase().contains("TRUE"))
           _loginActivity.onSSOLinkSuccess();
        else
           _loginActivity.onSSOLinkFailure();
    }

}
