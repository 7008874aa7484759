/*
 * Checks a user's id, password and licence entries against the service. On success it stores the
 * supervisor credentials, starts periodic auto-sync and location updates, and opens HomeActivity.
 * The instance also serves as the login screen's click listener: onClick reads LoginActivity's
 * three fields and calls doLogin, which builds a GET query and runs the task. onPostExecute checks
 * the reply and runs startTimer before moving on; failures go to an error notification titled
 * "Login Failed". An AsyncTask runs only once, so each login attempt needs a new handler.
 */
package com.fenrotix.mica.timecard.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fenrotix.mica.timecard.HomeActivity;
import com.fenrotix.mica.timecard.LoginActivity;
import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mica.timecard.beans.GpsPolicy;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.utils.AutoSyncProcessor;
import com.fenrotix.mica.timecard.utils.Constants;
import com.fenrotix.mica.timecard.utils.LocationHandler;
import com.fenrotix.mica.timecard.utils.ParsingUtil;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Timer;

public class LoginServiceHandler extends AsyncTask<String, Integer, String> implements View.OnClickListener {

    private String _url = Constants.SERIVCE_URL;
    private String _uid;
    private String _pass;
    private Activity _act;
    private ProgressScreenDialog _progressDialog;
    private String _lic;
    public static boolean _isErrorResponse = false;
    /**
     * This is static, so one auto-sync timer exists across handler instances. startTimer cancels
     * the previous timer before replacing it.
     */
    private static Timer _syncTimer;

    public LoginServiceHandler(Activity act) {
        this._act = act;
    }

    @Override
    public void onClick(View v) {
        // The listener must be attached to a LoginActivity, or this cast throws.
        LoginActivity locact = (LoginActivity) _act;

        this._uid = locact._efUid.getText().toString();
        this._pass = locact._efPass.getText().toString();
        this._lic = locact._efLic.getText().toString();

        // Any view other than the login button closes the activity.
        if (v == locact._btnLogin) {
            if (!entriesGiven()) {
                showMessage();
            } else {
                doLogin(_uid, _pass, _lic);
            }
        } else {
            _act.finish();
        }
    }

    public void doLogin(String uid, String pass, String lic) {
        this._uid = uid;
        this._pass = pass;
        this._lic = lic;
        String[][] paramValues = new String[3][2];
        paramValues[0][0] = "header";
        paramValues[0][1] = getHeader(uid, pass, lic);

        paramValues[1][0] = "body";
        // Body and footer are fixed values; only the header carries the user id and password.
        paramValues[1][1] = "aa";

        paramValues[2][0] = "footer";
        paramValues[2][1] = "bb";

        _url = _url + "?" + getQueryStringForGetRequest(paramValues);
        this.execute(_url);
    }

    private boolean entriesGiven() {
        // All three entries must be non-empty. The licence is checked here, but getHeader uses
        // only the id and password.
        return (!StringUtil.isEmpty(_uid) && !StringUtil.isEmpty(_pass) && !StringUtil
                .isEmpty(_lic));
    }

    private void showMessage() {
        Utils.showToast(_act, "All 3 fields required", Toast.LENGTH_LONG);
    }

    private String getHeader(String uid, String pass, String licKey) {
        // "ISVALWOUSR" is the request type sent with the id and password.
        String url = StringUtils.getHeaderXml("ISVALWOUSR", uid, pass);
        return url;
    }

    private String getQueryStringForGetRequest(String[][] paramNameValues) {
        StringBuffer sb = new StringBuffer();
        String qryStr = "";

        for (String[] s : paramNameValues) {
            sb.append(s[0]).append("=").append(s[1]).append("&");
        }

        qryStr = sb.toString();
        // This drops the final '&' left by the loop. It works only because three pairs are always
        // passed.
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
            // The exception text becomes the response. Unless it happens to contain "status",
            // onPostExecute shows it as the error message.
            _isErrorResponse = true;
            response = t.toString();
        }

        return response;
    }

    @Override
    protected void onPreExecute() {

        _isErrorResponse = false;
        _progressDialog = new ProgressScreenDialog(_act, "Authorizing");
        _progressDialog.show();
    }

    @Override
    protected void onPostExecute(String responseMessage) {
        // <response><status>true/false</s‌​tatus></response>
        try {
            if (responseMessage != null && responseMessage.toLowerCase().indexOf("status") >= 0) {
                // Once "status" is present, any "true" in the lowercased reply counts as success.
                if (responseMessage.toLowerCase().indexOf("true") >= 0) {
                    /* valid user credentials */
                    ParsingUtil.parseSupervisorData(this._act, responseMessage, this._uid, this._pass);
                    // These are set after parsing, and the GPS, job and loss handlers later read
                    // them as the static credentials.
                    SupervisorInfo.supervisor_name = this._uid;
                    SupervisorInfo.supervisor_password = this._pass;
                    // The timer starts before navigating. An exception from startTimer, such as
                    // from a non-numeric sync value, lands in the catch below, and then
                    // HomeActivity is not opened.
                    startTimer();
                    Intent intent = new Intent(_act, HomeActivity.class);
                    intent.putExtra("downloadnonjobs", true);
                    _act.startActivity(intent);
                    // Finishing removes the login screen from the back stack.
                    _act.finish();
                } else { // false
                    notifyErrorResponse("Invalid user id or password");
                }
            } else {
                notifyErrorResponse(responseMessage);
            }
        } catch (Throwable t) {
            notifyErrorResponse(t.toString());
        }
        _progressDialog.dismiss();
    }

    private void notifyErrorResponse(String msg) {
        HttpUtils.notifyHttpErrorResponse(this._act, msg,
                "Login Failed");
    }

    private void startTimer() {
        if (_syncTimer != null) {
            _syncTimer.cancel();
        }
        // Each login creates a new timer and keeps it in the static field, so the next login can
        // cancel it.
        Timer _tmr = new Timer();
        _syncTimer = _tmr;
        AutoSyncProcessor asProcessor = new AutoSyncProcessor(_act);
        // The sync period is in minutes and defaults to 2. When a GPS policy is stored, the static
        // GpsPolicy.sync string replaces it, and Long.parseLong throws on non-numeric text.
        long freq = 2;
        GpsPolicy gi = GenericDAO.getGpsPolicy();
        if (gi != null) {
            freq = Long.parseLong(GpsPolicy.sync);
        }
        // This converts minutes to milliseconds: a sync of "5" gives 60*5*1000 = 300000 ms, and
        // the default gives 120000 ms.
        freq = 60 * freq * 1000;

        try {
            // The first run comes after a fixed two-minute delay, then one every freq ms. A zero
            // or negative period makes scheduleAtFixedRate throw; that is only logged, and the
            // timer is left with no task.
            _tmr.scheduleAtFixedRate(asProcessor, 2 * 60 * 1000, freq);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LocationManager locationManager = (LocationManager) _act
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                Criteria criteria = new Criteria();
                // Passing false means providers that are currently disabled may also be chosen.
                String provider = locationManager.getBestProvider(criteria, false);
                LocationHandler lh = new LocationHandler();
                // Updates come with no minimum time but need at least 500 metres of movement. A
                // SecurityException, or an exception from a null provider, is caught and logged,
                // and login still goes ahead.
                locationManager.requestLocationUpdates(provider, 0, 500, lh);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
