/*
 * Sends one GET request with a bearer token to a fixed mock address and passes the result to the
 * login screen's token-authentication callbacks. A progress dialog is shown before the request and
 * dismissed after it. The values passed to execute are ignored.
 */
package com.fenrotix.mitigation.util.sso;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrotix.mitigation.LoginActivity;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.http.HttpUtils;

public class MockService extends AsyncTask<String, Integer, String> {

    private String _bearerToken;
    private LoginActivity activity = null;
    /**
     * Set on the background thread when the request throws, and read in onPostExecute, which runs
     * after doInBackground.
     */
    private boolean _requestFailed = false;
    String url = "http://10.0.2.2:60384/MockService";
    ProgressScreenDialog dialog;

    public MockService(LoginActivity activity, String token) {
        _bearerToken = token;
        this.activity = activity;
        dialog = new ProgressScreenDialog(activity, "Authenticating Token");
    }

    @Override
    public void onPreExecute() {
        if (dialog != null)
            dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        try {
            response = HttpUtils.getHttpGetResponseVer2(url, _bearerToken);
        } catch (Exception e) {
            e.printStackTrace();
            _requestFailed = true;
            // The exception message replaces the response, so the error callback receives it. It
            // may be null.
            response = e.getMessage();
        }
        return response;
    }

    @Override
    protected void onPostExecute(final String s) {
        super.onPostExecute(s);
        if (dialog != null)
            dialog.dismiss();
        // Success needs three things: no exception, a non-null response, and no "Request Failed"
        // text in it. Otherwise the same string goes to the error callback.
        if (!_requestFailed && s != null && !s.contains("Request Failed"))
            activity.onTokenAuthenticaionSuccess(s);
        else
            activity.onTokenAuthenticaionError(s);
        // String.valueOf logs "null" instead of throwing when the result is null.
        Log.d("service call result", String.valueOf(s));

    }
}
