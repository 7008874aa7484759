/*
 * AsyncTask that clears the stored session. It shows a progress dialog, then on a worker thread
 * cancels timers, deletes stored keys, and deletes rows from many tables. It also clears a shared
 * preferences file and overwrites service URL constants. Afterwards, on the UI thread, it
 * dismisses the dialog, finishes the calling activity and stops the alarm. The deletes go through
 * DBHelper.executeWithArgs, so a failed statement is skipped silently.
 */
package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.Utils;

public class DBWiper extends AsyncTask<String, Integer, String> {

    private Activity _context;

    private ProgressScreenDialog _dialog;

    public DBWiper(Activity context) {
        _context = context;
        Constants.getTableMap();
    }

    /**
     * The single parameter is ignored. An AsyncTask instance runs only once, so a second call
     * throws IllegalStateException.
     */
    public void wipeOffDatabase() {
        super.execute("");
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; a failure to show the dialog is only
        // logged.
        try {
            _dialog = new ProgressScreenDialog(_context, "Deleting Credentials");
            _dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        if (Constants._notifyTimer != null) {
            Constants._notifyTimer.cancel();
        }

        try {
            // Unlike _notifyTimer, this timer is also set to null after cancelling.
            if (CachedInfo._sessionCheckTimer != null) {
                CachedInfo._sessionCheckTimer.cancel();
                CachedInfo._sessionCheckTimer = null;
            }
        } catch (Throwable e) {

        }

        Utils.deleteKeyValue(Constants.EXPIRY_POPUP_KEY);
        Utils.deleteKeyValue(Constants.MFA_SERIVCE_URL);

        DBHelper db = DBInitializer.getDbHelper();

        // Taken from the in-memory SupervisorInfo fields, so only the current supervisor's team
        // rows are deleted.
        String[] args = new String[]{SupervisorInfo.supervisor_franchise, SupervisorInfo.supervisor_pri_acct_cd};

        try {
            // executeWithArgs swallows its own SQL errors. A failing delete therefore never stops the
            // ones after it.
            db.executeWithArgs("DELETE FROM PRIMARY_ACCOUNT_TEAMS WHERE FRANID=? AND PRI_ACCT_CD=?", args);
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM SUPERVISORINFO");
        } catch (Throwable e) {
        }

        try {
            Utils.deleteKeyValue("STARTTIME");
        } catch (Throwable e) {
        }

        try {
            // Keeps the APP_INSTALL_ID row and deletes every other type.
            db.executeWithArgs("DELETE FROM USERCONFIGURATIONS WHERE TYPE !=?", "APP_INSTALL_ID");
        } catch (Throwable e) {
        }

        try {
            // Matches the type "OTPT_" followed by the supervisor id; for example, "OTPT_42" for
            // id 42.
            db.executeWithArgs("DELETE FROM USERCONFIGURATIONS WHERE TYPE =? AND USER_ID=?", "OTPT_" + SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_id);
        } catch (Throwable e) {
        }

        // Both service URL constants are overwritten with fixed values.
        Constants.SERIVCE_URL = "https://portal.example/?/micaservice.event";
        Constants.REPORT_SERIVCE_URL = "https://portal.example/@/devicelogin.event?params=";
        try {
            // Removes every key in that file; commit writes synchronously, which is acceptable on
            // this worker thread.
            _context.getSharedPreferences(PermissionUtils.SHARED_PREFS_FILE, Context.MODE_PRIVATE).edit().clear().commit();
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM DOWNLOADDATETRACK");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM PROPERTY_ASSOCIATE");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM WOSHEET_DOWNLOAD_DATE");
        } catch (Throwable e) {
        }

        try {
            // Every key except FORCELOGOUT is removed.
            db.executeWithArgs("DELETE FROM KEYVALTAB WHERE KEY != 'FORCELOGOUT'");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM DOCUMENTS");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM WAPredecessor");

        } catch (Throwable e) {
        }


        try {
            db.executeWithArgs("DELETE FROM WORKSHEET_MASTER");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM DYNAMIC_FORMS");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM WORKSHEET_DETAIL");
        } catch (Throwable e) {
        }


        try {
            db.executeWithArgs("DELETE FROM WORKSHEETITEM");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM RULEITEMS");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM RULENAME");
        } catch (Throwable e) {
        }

        try {
            db.executeWithArgs("DELETE FROM STATUS_RULE_SETTING");
        } catch (Throwable e) {
        }

        try {

            db.executeWithArgs("DELETE FROM WORK_AUTH_TYPE");
            db.executeWithArgs("DELETE FROM WORKTYPE_SIGNTYPE_RELATIONSHIP");
            db.executeWithArgs("DELETE FROM SIGNTYPE");

        } catch (Throwable e) {
        }

        // The null result is passed to onPostExecute, which does not use it.
        Utils.deleteExistingPriceList();
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after the background work; finishing closes the activity that
        // started the wipe.
        try {
            _dialog.dismiss();
            _context.finish();
            Utils.stopAlarm(_context);
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }
}
