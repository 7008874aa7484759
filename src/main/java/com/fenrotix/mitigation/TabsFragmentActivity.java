/*
 * Runs the app's main screen: a TabHost with eleven tabs, each backed by a fragment swapped into
 * the tab content area, with a lock prompt that can cover the session. onCreate runs local
 * database housekeeping in a fixed order (config rows, tag values, desiccant rows), starts
 * syncing, then builds the tabs and restores the selected one. onResume first handles a persisted
 * FORCELOGOUT key, then uses the persisted SHOWN and SHOWINGDIALOG keys and a time-difference
 * check to either start the sync service or show a password or SSO unlock dialog. The SSO
 * callbacks close that dialog and resume syncing only when the returned identity matches the
 * stored one. Upload timers and the session-check timer live in static CachedInfo fields, so a new
 * resume can cancel what an earlier one started.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotix.mitigation.backgroundservices.BackgroundLossUploader;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ExitApplicationDialog;
import com.fenrotix.mitigation.ui.event.DataDownloadHandler;
import com.fenrotix.mitigation.ui.event.DownloadEventHandler;
import com.fenrotix.mitigation.util.BackgroundImageSender_NoS3;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.GPSTracker;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.LossSyncService;
import com.fenrotix.mitigation.util.ServiceRecordProcessor;
import com.fenrotix.mitigation.util.TPEJsonUploadService;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.DBWiper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.sso.SSOAuthenticatorService3;
import com.fenrotix.mitigation.util.sso.SSOIdTokenModel;
import com.fenrotix.mitigation.util.sso.SSOInterface;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.gson.Gson;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TabsFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener, SSOInterface {

    public TabHost mTabHost;
    /**
     * Maps each tab tag to its TabInfo; filled in initialiseTabHost and read by onTabChanged to
     * find the fragment class for a selected tag.
     */
    private HashMap mapTabInfo = new HashMap();
    /**
     * The tab whose fragment is currently attached; null until the first onTabChanged call, and
     * null again if an unknown tag is selected.
     */
    private TabInfo mLastTab = null;
    /**
     * Taken from the launching intent's "download" extra in onCreate; set back to false when the
     * user answers No in the download dialog.
     */
    private boolean _doDownload;
    /**
     * Replaced with a new instance on every SSO sign-in or sign-out; its results come back to this
     * activity through the SSOInterface methods.
     */
    SSOAuthenticatorService3 autenticatorService;
    private Intent syncServiceintent;
    /**
     * Built once in onCreate; showSSOLoginPrompt dereferences it without a null check, so it must
     * run after onCreate.
     */
    private Dialog ssoPromptDialog;
    /**
     * The error line inside the SSO dialog (R.id.textView19); it is the same view
     * showSSOLoginPrompt finds as tvError, so callbacks write its text and the prompt only toggles
     * visibility.
     */
    TextView tvEvrr;
    /**
     * Mirrors the persisted SHOWINGDIALOG key; every place that changes one also writes the other
     * so the lock state survives a restart.
     */
    private boolean _isShowingDialog;
    /**
     * The password lock dialog; reused while it exists and set to null after a successful unlock
     * so the next lock builds a fresh one.
     */
    Dialog dlg;
    GPSTracker gps;

    @Override
    public void signInSuccess(IAuthenticationResult iAuthenticationResult) {
        SSOIdTokenModel dbObj = GenericDAO.getIdToken();
        String wsIdToken = iAuthenticationResult.getAccount().getIdToken();
        wsIdToken = GenericDAO.parseIdToken(wsIdToken);
        Gson gson = new Gson();
        SSOIdTokenModel wsObj = gson.fromJson(wsIdToken, SSOIdTokenModel.class);
        if (dbObj.getIssuer().equalsIgnoreCase(wsObj.getIssuer())
                && dbObj.getSubject().equalsIgnoreCase(wsObj.getSubject())
                && dbObj.getEmail().get(0).equalsIgnoreCase(wsObj.getEmail().get(0))) {
            // The dialog is both dismissed and cancelled; after that the lock flags are cleared,
            // the start time reset and syncing resumed, the same unlock steps the password prompt
            // uses.
            if (ssoPromptDialog != null) {
                ssoPromptDialog.dismiss();
                ssoPromptDialog.cancel();
            }
            _isShowingDialog = false;
            Utils.setStartTime();
            Utils.setKeyValue("SHOWINGDIALOG", "false");
            startLossSyncService();
        } else {
            // A mismatched identity keeps the session locked, so the persisted flag is set to true
            // as well.
            _isShowingDialog = true;
            Utils.setKeyValue("SHOWINGDIALOG", "true");
            // The view update is posted to the UI thread because TextView changes must run there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvEvrr.setText("Authentication Failed...");
                    tvEvrr.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void signInError(Exception e) {
        // An error leaves the session locked and shows the exception text in the dialog's error
        // line.
        _isShowingDialog = true;
        Utils.setKeyValue("SHOWINGDIALOG", "true");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvEvrr.setText("Error :" + e.toString());
                tvEvrr.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void signInCancel() {
        // A cancelled sign-in also keeps the lock, so the user must retry or log out from the
        // dialog.
        _isShowingDialog = true;
        Utils.setKeyValue("SHOWINGDIALOG", "true");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvEvrr.setText("User cancelled sign in");
                tvEvrr.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSSOAppInitializationSuccess(boolean action) {
        // performSSOLogin calls initialize(true) and ssoSignOut calls initialize(false); this flag
        // picks between interactive sign-in and sign-out.
        if (action) {
            autenticatorService.signInInteractively();
        } else {
            autenticatorService.signOut();
        }
    }

    @Override
    public void onSSOAppInitializationError(MsalException e) {
    }

    @Override
    public void signOutError(MsalException e) {
    }

    @Override
    public void signOutSuccess() {
    }

    /**
     * Per-tab settings: tag, fragment class and arguments; fragment caches the instance currently
     * added for the tab, set by addTab from the fragment manager and replaced by onTabChanged.
     */
    private class TabInfo {
        private String tag;
        private Class clss;
        private Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }
    }

    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        /**
         * Returns an empty zero-size view because TabHost requires content per tab, while the real
         * content is the fragment that onTabChanged adds to android.R.id.tabcontent.
         */
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    /**
     * Ensures the current supervisor has a USERCONFIGURATIONS row of type IMAGEDELETE, inserting
     * one with value "0" only when the query finds none; any failure is swallowed.
     */
    private void updateDeleteImageConfig() {
        Cursor c = null;
        String[] selectionarg = new String[]{SupervisorInfo.supervisor_id, "IMAGEDELETE"};
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            c = db.rawQuery("SELECT * FROM USERCONFIGURATIONS WHERE USER_ID=? and type=?", selectionarg);
            // No first row means no IMAGEDELETE entry exists yet for this supervisor.
            if (!c.moveToNext()) {
                //entry for deleted pics does not exist
                //just add it
                ContentValues cVals = new ContentValues();
                cVals.put("USER_ID", SupervisorInfo.supervisor_id);
                cVals.put("TYPE", "IMAGEDELETE");
                cVals.put("CONFIG_VALUE", "0");

                CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id, "IMAGEDELETE", "0");
            }
        } catch (Throwable t) {

        }
        // Closing happens after the try block so the cursor is released whether or not the query
        // failed.
        GenericDAO.closeCursor(c);
    }

    /**
     * Fills KEYTYPE with 'TB' on template detail rows where it is NULL or an empty string; rows
     * with a value are left alone, so repeating it changes nothing.
     */
    private void updateManualData() {
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String updatetgttype = "UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET KEYTYPE='TB' WHERE KEYTYPE IS NULL OR LENGTH(KEYTYPE)=0";
            dbHelper.executeWithArgs(updatetgttype);
        } catch (Throwable t) {

        }
    }

    /**
     * Reports whether an IMAGEUPLOAD config row exists for the current supervisor; a failure
     * returns whatever was found before it, which is false if the query itself failed.
     */
    private boolean isImageUploadConfigExists() {
        Cursor c = null;
        String[] selectionarg = new String[]{SupervisorInfo.supervisor_id};
        DBHelper dbHelper = DBInitializer.getDbHelper();

        boolean _exists = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            c = db.rawQuery("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='IMAGEUPLOAD'", selectionarg);
            if (c.moveToNext()) {
                _exists = true;
            }
        } catch (Throwable t) {
            GenericDAO.closeCursor(c);
            return _exists;
        }
        GenericDAO.closeCursor(c);
        return _exists;
    }

    private void createImageUploadConfig() {
        // The delete sits outside the try, so a failure there reaches the caller, which onCreate
        // and onResume catch; only the create is guarded here.
        Utils.deleteUserConfigRecord("IMAGEUPLOAD");
        try {
            Utils.createUserConfigurationRecord("IMAGEUPLOAD", "1");
        } catch (Throwable t) {
        }
    }

    /**
     * Sets TAG=1 on saved templates of the loss whose id is stored under LOSSID, when the row
     * counts as active and TAG is unset. Example: ACTIVE NULL and TAG '' becomes TAG 1; ACTIVE
     * 'True' also matches; ACTIVE '0' is left as is.
     */
    private void updateTagValue() {
        DBHelper sqh = DBInitializer.getDbHelper();
        try {
            sqh.tryExecuteWithArgs("UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET TAG=1 WHERE " +
                    "PROJECT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') " +
                    "AND (TAG IS NULL OR LENGTH(TAG)=0 OR TAG=0)", Utils.getKeyValue("LOSSID"));

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadSupervisorInfo() {
        Utils.loadSupervisorInfo();
    }

    private void showPasswordPrompt() {

        // The same dialog object is reused, but its content view is set again each call, so the
        // views and listeners below are always fresh.
        if (dlg == null) {
            dlg = new Dialog(this);
        }
        dlg.setTitle("System is locked");
        dlg.setContentView(R.layout.passwordprompt);
        TextView tv = (TextView) dlg.findViewById(R.id.TextViewUid);
        tv.setText("User Name:" + SupervisorInfo.supervisor_name);
        final EditText etPass = (EditText) dlg.findViewById(R.id.pass);
        Button btnOk = (Button) dlg.findViewById(R.id.loginok);
        btnOk.setText("Unlock");
        Button btnCancel = (Button) dlg.findViewById(R.id.logincancel);
        btnCancel.setText("Logout");
        dlg.show();
        // Back presses and outside touches cannot close it; only Unlock with the right password or
        // Logout leaves the lock.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The entered text is compared with the password held in SupervisorInfo, loaded by
                // loadSupervisorInfo.
                String epass = etPass.getText().toString();
                String dbPass = SupervisorInfo.supervisor_password;
                // validate password..
                if (epass.equalsIgnoreCase(dbPass)) {
                    // Unlock mirrors the SSO success path: clear both lock flags, reset the start
                    // time and resume syncing before closing the dialog.
                    _isShowingDialog = false;
                    Utils.setStartTime();
                    Utils.setKeyValue("SHOWINGDIALOG", "false");
                    startLossSyncService();
                    dlg.dismiss();
                    dlg.cancel();
                    // Clearing the field makes the next showPasswordPrompt build a new Dialog.
                    dlg = null;
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard the password field opened; failures are only logged
                        // since unlocking already succeeded.
                        imm.hideSoftInputFromWindow(etPass.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(TabsFragmentActivity.this, "Please enter a correct password to continue.");
                }
            }
        });
        // If cancel button is clicked.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Logging out from the password lock wipes local data but does not sign out of
                // SSO.
                doForceLogout(false);
            }
        });

    }

    private void wipeOffDatabase() {
        try {
            // Notifications are cleared first, and a failure there does not stop the wipe.
            Utils.clearAllNotifications(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBWiper wiper = new DBWiper(this);
        wiper.wipeOffDatabase();
    }

    private void doForceLogout(boolean doSSOSignout) {
        // The key is removed first so the next onResume does not run the forced logout again.
        Utils.deleteKeyValue("FORCELOGOUT");
        CachedInfo.tripWindowCloseGuids = null;
        wipeOffDatabase();
        if (doSSOSignout) {
            try {
                // SSO sign-out runs after the wipe, and its errors are swallowed so the wipe
                // counts as done either way.
                ssoSignOut();
            } catch (Throwable throwable) {
            }
        }
    }

    private void ssoSignOut() {
        // The result returns through onSSOAppInitializationSuccess, which calls signOut when its
        // flag is false.
        autenticatorService = new SSOAuthenticatorService3(this, this);
        autenticatorService.initialize(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The session timer is cancelled on every pause; onResume starts a new one, so at most one
        // runs while this screen is in front.
        stopTokenExpiryCheckThread();
    }

    private void stopTokenExpiryCheckThread() {
        if (CachedInfo._sessionCheckTimer != null) {
            CachedInfo._sessionCheckTimer.cancel();
            CachedInfo._sessionCheckTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // "1" wipes data and signs out of SSO, "2" wipes data only; either way the return
            // skips the lock check, syncing and timers below.
            String forcelogout = Utils.getKeyValue("FORCELOGOUT");
            if ("1".equalsIgnoreCase(forcelogout) || "2".equalsIgnoreCase(forcelogout)) {
                //forced logout requested; "1" also signs out of SSO
                if ("1".equalsIgnoreCase(forcelogout)) {
                    doForceLogout(true);
                } else {
                    doForceLogout(false);
                }
                return;
            }
        } catch (Throwable t) {

        }
        // These keys are cleared on each resume so the next screen starts without the leftover
        // values.
        Utils.deleteKeyValue("MODULEINDEX");
        Utils.deleteKeyValue("ANNOTATE");
        try {
            // Same IMAGEUPLOAD check as onCreate, repeated because the supervisor or its data may
            // have changed while paused.
            boolean imUploadExists = isImageUploadConfigExists();
            if (!imUploadExists) {
                createImageUploadConfig();
            }
        } catch (Exception e) {

        }
        try {
            loadSupervisorInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Boolean.parseBoolean gives false for null or anything but "true" in any case, so a
            // missing SHOWN key counts as false.
            boolean shown = Boolean.parseBoolean(Utils.getKeyValue("SHOWN"));
            _isShowingDialog = false;

            // A stored SHOWINGDIALOG value wins over the false default; an empty or missing value
            // keeps false.
            try {
                String sShowingDialog = Utils.getKeyValue("SHOWINGDIALOG");
                if (!StringUtil.isEmpty(sShowingDialog)) {
                    _isShowingDialog = Boolean.parseBoolean(sShowingDialog);
                }
            } catch (Throwable t) {

            }
            // Three outcomes: SHOWN true with no pending lock resumes at once; otherwise a time
            // difference locks the screen; otherwise it resumes. Example: SHOWN "true" and
            // SHOWINGDIALOG "true" skip the first branch, and with no time difference the lock is
            // cleared.
            if (shown && !_isShowingDialog) {
                _isShowingDialog = false;
                Utils.setKeyValue("SHOWINGDIALOG", "false");
                Utils.setStartTime();
                startLossSyncService();
            } else {
                boolean diff = Utils.getTimeDiffOccurred();
                if (diff) {
                    _isShowingDialog = true;
                    Utils.setKeyValue("SHOWINGDIALOG", "true");
                    // SSO users unlock through the SSO dialog, others through the password dialog.
                    if (GenericDAO.isSSOUser(SupervisorInfo.supervisor_id)) {
                        showSSOLoginPrompt("");
                    } else {
                        showPasswordPrompt();
                    }
                } else {
                    _isShowingDialog = false;
                    Utils.setKeyValue("SHOWINGDIALOG", "false");
                    Utils.setStartTime();
                    startLossSyncService();
                }
            }
        } catch (Throwable throwable) {
            // Any failure in the lock decision unlocks and resumes syncing, but without resetting
            // the start time.
            _isShowingDialog = false;
            Utils.setKeyValue("SHOWINGDIALOG", "false");
            startLossSyncService();
        }

        try {
            ServiceRecordProcessor.processServiceRecord();
        } catch (Exception e) {

        }

        try {
            // Restarts the background upload schedule; startTimer cancels the previous schedule of
            // the chosen kind before creating a new one.
            startTimer();
        } catch (Throwable throwable) {
        }
        startTokenExpiryCheckThread();

    }

    private void showSSOLoginPrompt(String errorText) {
        // Marks sign-in status as "0" before the prompt is shown.
        Utils.setKeyValue("SIGNINSTATUS", "0");
        Button btnCancel = ((Button) ssoPromptDialog.findViewById(R.id.logincancel));
        // Listeners are set again on every call, replacing the earlier ones on the same dialog
        // views; Cancel wipes data and signs out of SSO.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssoPromptDialog.dismiss();
                ssoPromptDialog.cancel();
                doForceLogout(true);
            }
        });
        Button btnOk = ((Button) ssoPromptDialog.findViewById(R.id.loginok));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSSOLogin();
            }
        });
        TextView tvError = (TextView) ssoPromptDialog.findViewById(R.id.textView19);
        // Only visibility is set here; the text itself comes from the SSO callbacks through
        // tvEvrr, which is this same view. An empty string hides it.
        if (StringUtil.isEmpty(errorText)) {
            tvError.setVisibility(View.GONE);
        } else {
            tvError.setVisibility(View.VISIBLE);
        }
        ssoPromptDialog.show();
        ssoPromptDialog.setCancelable(false);
        ssoPromptDialog.setCanceledOnTouchOutside(false);
    }

    private void performSSOLogin() {
        autenticatorService = new SSOAuthenticatorService3(this, this);

        //get email address and domain
        String emailAddress = GenericDAO.getIdToken().getEmail().get(0);

        String domain = emailAddress.substring(emailAddress.indexOf("@") + 1, emailAddress.length());

        autenticatorService.set_emailAddressAndDomanHint(emailAddress, domain);

        // Passing true leads, through onSSOAppInitializationSuccess, to an interactive sign-in
        // whose result arrives in signInSuccess, signInError or signInCancel.
        autenticatorService.initialize(true);
    }

    private boolean isImageUploadRequired() {
        return GenericDAO.isImageUploadRequired();
    }

    private void startTimer() {
        // Nothing is scheduled when image upload is not required, and earlier schedules are left
        // as they are.
        if (!isImageUploadRequired()) {
            return;
        }

        String s3uploadconfig = GenericDAO.getS3UploadConfig();

        // With the S3 config at "1", any earlier executor is shut down and a new five-thread pool
        // runs BackgroundLossUploader immediately and then every 3 minutes.
        if ("1".equalsIgnoreCase(s3uploadconfig)) {
            if (CachedInfo.sch != null) {
                CachedInfo.sch.shutdownNow();
            }
            CachedInfo.sch = null;
            BackgroundLossUploader uploader = new BackgroundLossUploader(this);
            CachedInfo.sch = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);
            CachedInfo.sch.scheduleAtFixedRate(uploader, 0, 3, TimeUnit.MINUTES);
        } else {
            BackgroundImageSender_NoS3 bgUploader = new BackgroundImageSender_NoS3(this, null);
            // Otherwise the earlier Timer is cancelled and a new one runs
            // BackgroundImageSender_NoS3 immediately and then every 300000 ms, which is 5 minutes.
            if (CachedInfo._bgExptTimer != null) {
                CachedInfo._bgExptTimer.cancel();
            }
            CachedInfo._bgExptTimer = new Timer();
            CachedInfo._bgExptTimer.scheduleAtFixedRate(bgUploader, 0, 300000);
        }
    }

    private void startLocationReading() {
        gps = new GPSTracker(this);
        if (gps.canGetLocation()) {

        } else {
            gps.showSettingsAlert("MICA recommends GPS services to be enabled to capture GPS for Pictues and Work Authorization Signatures.\nHowever it seems that GPS services are disabled in your device.\nDo you want to enable it now?");
        }
    }

    private void showDownloadConfirmDialog() {
        //RESTORE URL TO ORIGINAL
        GenericDAO.restoreUrlValue();
        GenericDAO.restoreReportUrlValue();
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Information");
        b.setMessage("System requires some master data for e.g. Worksheets, Dehumidifiers for application execution.  You can either download the details now or you can download details later as per your requirement.  Press Yes to download now, No to download later");
        b.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Yes starts the master-data download right away; No only clears _doDownload.
                new DataDownloadHandler(TabsFragmentActivity.this).execute("");
            }
        });
        b.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                _doDownload = false;
            }
        });
        b.show();
    }

    private boolean isDownloadRequired() {
        String flag = GenericDAO.isDownloadRequired();
        // Only a flag of "1" counts as required; null or any other value means no download.
        return "1".equalsIgnoreCase(flag);
    }

    private void startTPEJsonUploadService() {
        // The upload service is started only when a connection is available.
        if (InetConnectionUtils.isInetConnectionAvailable(this)) {
            startService(new Intent(this, TPEJsonUploadService.class));
        }
    }

    private void startLossSyncService() {
        try {
            if (InetConnectionUtils.isInetConnectionAvailable(this)) {
                // The sync service is skipped while an export, picture export or download is
                // running, but the TPE upload is still started whenever a connection exists.
                if (!LossExportService._isExporting && !LossExportService._isPicExporting && !DownloadEventHandler._isDownloading) {
                    syncServiceintent = new Intent(this, LossSyncService.class);
                    startService(syncServiceintent);
                }
                startTPEJsonUploadService();
            }
        } catch (Throwable ex) {
        }
    }

    public void startAlarm() {
        try {
            Utils.startAlarm(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private boolean factorsCreated() {
        // The table is emptied first, so the later select finds an active row only if the delete
        // failed; in the normal case this returns false and the caller inserts the rows.
        boolean created = false;
        Cursor c = null;
        DBHelper sqh = DBInitializer.getDbHelper();
        try {
            String sel = "DELETE FROM DESICANNTFACTOR";
            sqh.executeWithArgs(sel);
        } catch (Throwable t) {

        }
        try {
            SQLiteDatabase db = sqh.getWritableDatabase();
            String[] selargs = new String[]{"1"};
            String sel = "SELECT *,'1' as active FROM DESICANNTFACTOR where active=?";
            c = db.rawQuery(sel, selargs);
            if (c.moveToNext()) {
                created = true;
            }
            c.close();
        } catch (Throwable t) {

        }
        // Called after the explicit close as well, so the cursor is also released when the query
        // throws before close.
        GenericDAO.closeCursor(c);
        return created;
    }

    private void createDESICANNTFACTORs() {
        // The four inserts share one try, so a failure stops the remaining inserts and is
        // swallowed.
        DBHelper sqh = DBInitializer.getDbHelper();
        try {
            sqh.executeWithArgs("insert into DESICANNTFACTOR values(1,1,1)");
            sqh.executeWithArgs("insert into DESICANNTFACTOR values(2,2,2)");
            sqh.executeWithArgs("insert into DESICANNTFACTOR values(3,3,3)");
            sqh.executeWithArgs("insert into DESICANNTFACTOR values(4,4,3)");
        } catch (Throwable t) {

        }
    }


    private void setTripConfig() {
        // A default TRIPRANGE of "8" is written only when the stored value, converted to a string,
        // is empty.
        String val = String.valueOf(GenericDAO.getTripRangeConfigValue());
        if (StringUtil.isEmpty(val)) {
            try {
                Utils.createUserConfigurationRecord("TRIPRANGE", "8");
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Normalises ISDESICCANT to '0' or '1': first NULL, '0' and 'false' become '0', then 'true'
     * and '1' become '1'. Example: 'True' becomes '1', NULL becomes '0'; any other value stays as
     * is.
     */
    private void createDessicantDehus() {
        DBHelper sqh = DBInitializer.getDbHelper();
        try {
            String sel = "UPDATE LGR_HUMIDITY SET ISDESICCANT = '0' WHERE (ifnull(isdesiccant,'0')='0'  or upper(isdesiccant)='FALSE')";
            String setDesiccantSql = "UPDATE LGR_HUMIDITY SET ISDESICCANT = '1' WHERE (upper(isdesiccant)='TRUE' OR isdesiccant='1')";

            sqh.executeWithArgs(sel);
            sqh.executeWithArgs(setDesiccantSql);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private String getUserEmail() {
        return GenericDAO.getUserEmail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The SSO dialog and its error view are built here, before onResume can call
        // showSSOLoginPrompt or any SSO callback writes to tvEvrr.
        ssoPromptDialog = new Dialog(this);
        ssoPromptDialog.setTitle("System is locked");
        ssoPromptDialog.setContentView(R.layout.ssologinprompt);
        tvEvrr = (TextView) ssoPromptDialog.findViewById(R.id.textView19);
        String displayedLic = "";
        try {
            displayedLic = Utils.getKeyValue("LICDISPLAYED");
        } catch (Exception e) {

        }
        if (StringUtil.isEmpty(displayedLic)) {
        }

        GenericDAO.updatePricingReference();
        updateDeleteImageConfig();
        //RESTORE URL TO ORIGINAL
        GenericDAO.restoreUrlValue();
        try {
            boolean imUploadExists = isImageUploadConfigExists();
            if (!imUploadExists) {
                createImageUploadConfig();
            }
        } catch (Exception e) {

        }
        updateManualData();
        //UPDATE tag value
        updateTagValue();
        // Static selection state on this and other screens is reset so they open with no leftover
        // selection.
        CachedInfo._cameraLaunched = false;
        ReadingModule_MM._selectedPsyLogId = "";
        WoTemplateActivity._lastSelectedNodeId = "";
        try {
            loadSupervisorInfo();
        } catch (Exception ex) {

        }
        try {
            Utils.updateReqCbField();
        } catch (Throwable t) {

        }
        try {
            String showingDialog = Utils.getKeyValue("SHOWINGDIALOG");
            // The lock flag gets a default only when missing, so a lock left pending by an earlier
            // run is kept for onResume.
            if (StringUtil.isEmpty(showingDialog)) {
                Utils.setKeyValue("SHOWINGDIALOG", "false");
                _isShowingDialog = false;
            }
        } catch (Throwable t) {

        }


        WoTemplateActivity._woAuthId = "";
        try {
            Bundle extras = getIntent().getExtras();
            // With no extras, getExtras returns null and the resulting exception is caught,
            // leaving _doDownload false.
            _doDownload = extras.getBoolean("download");
            if (_doDownload) {
                showDownloadConfirmDialog();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The cached last activity is replaced only when it is not already this screen or
        // LossSelectActivity.
        if (CachedInfo._lastActivity instanceof TabsFragmentActivity
                || CachedInfo._lastActivity instanceof LossSelectActivity) {

        } else {
            CachedInfo._lastActivity = this;
        }
        try {
            boolean _isDownReq = isDownloadRequired();
            // The alarm is set only when a download is required; the sync service is started
            // either way.
            if (_isDownReq) {
                startAlarm();
            }
            startLossSyncService();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            DBHelper sqh = DBInitializer.getDbHelper();
            String sel = "DELETE FROM DESICANNTFACTOR";
            // The desiccant factor table is emptied here and again in factorsCreated, and is then
            // refilled by createDESICANNTFACTORs.
            sqh.executeWithArgs(sel);
        } catch (Throwable t) {

        }
        boolean fc = factorsCreated();
        if (!fc) {
            createDESICANNTFACTORs();
        }

        createDessicantDehus();
        try {
            Utils.deleteKeyValue("AREALASTPOS");
        } catch (Throwable mm) {

        }
        try {
            DBHelper sqh = DBInitializer.getDbHelper();
            try {
                // Category items stored with ACTIVE '11' are switched to '1'; other values are
                // left unchanged.
                String sel = "UPDATE TEMPCATEGORYITEM SET ACTIVE='1' WHERE ACTIVE='11'";
                sqh.executeWithArgs(sel);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {

        }
        setTripConfig();


        // Tabs are built last, after all data steps; a saved tab tag wins over the intent's "tab"
        // extra, and an unknown tag leaves the selection as is.
        initialiseTabHost(savedInstanceState);
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
        } else if (getIntent().hasExtra("tab")) {
            // Screens that open one of the tab fragments come here with that tab's tag.
            mTabHost.setCurrentTabByTag(getIntent().getStringExtra("tab"));
        }
    }

    private void updateTpEquipment() {
        Cursor c = null;
        try {
            DBHelper sqh = DBInitializer.getDbHelper();
            c = sqh.getWritableDatabase().rawQuery("SELECT BARCODETEXT,BARCODEID  FROM ThirdPartyEquipment ", null);
            while (c.moveToNext()) {
                String barcodetxt = c.getString(1);
                String barcodeid = c.getString(0);
                try {
                    String[] wargs = new String[]{"Barcode", barcodetxt};
                    ContentValues cv = new ContentValues();
                    cv.put("PROPERTYNAME", "Barcode");
                    cv.put("PROPERTYVALUE", barcodeid);
                    DBInitializer.getDbHelper().updateRow2("FloorObjectProperties", cv, "PROPERTYNAME=? AND PROPERTYVALUE=?", wargs);
                } catch (Throwable t) {

                }
            }

        } catch (Throwable t) {

        }
        GenericDAO.closeCursor(c);
    }

    private void startTokenExpiryCheckThread() {
        Log.d("tabfragactivity", "startedsessioncheckthread");
        try {
            LoginSession session = new LoginSession(this);
            CachedInfo._sessionCheckTimer = new Timer();
            CachedInfo._sessionCheckTimer.schedule(session, 60000, 60000);
        } catch (Throwable t) {
        }

    }

    private void createLinkedJobRecord() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current tab tag under "tab", which onCreate reads back from
        // savedInstanceState.
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the TabHost and its tabs.
     */
    private void initialiseTabHost(Bundle args) {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must be called before tabs are added, because this TabHost is found by id rather
        // than provided by a TabActivity.
        mTabHost.setup();

        TabInfo tabInfo = null;
        // The titles are also the tab tags and fragment tags; onTabChanged matches "Create Loss"
        // literally, so renaming that tab means changing that check too.
        final String tab0 = "My Losses", tab1 = "Create Loss", tab2 = "Search Loss", tab3 = "Downloads", tab4 = "Documents",
                tab5 = "Contacts", tabAboutUs = "About Us", tab6 = "Help", tab7 = "Settings", tab8 = "Log Out", tab9 = "Exit";
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab0).setIndicator(layoutView(tab0, R.drawable.myloss)), (tabInfo = new TabInfo(tab0, MyLoss.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab1).setIndicator(layoutView(tab1, R.drawable.newloss_v)), (tabInfo = new TabInfo(tab1, CreateLossActivity.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab2).setIndicator(layoutView(tab2, R.drawable.search_v)), (tabInfo = new TabInfo(tab2, LossSearchActivity.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab3).setIndicator(layoutView(tab3, R.drawable.download_v)), (tabInfo = new TabInfo(tab3, DownloadActivity.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab4).setIndicator(layoutView(tab4, R.drawable.document_v)), (tabInfo = new TabInfo(tab4, DocumentsActivity.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab5).setIndicator(layoutView(tab5, R.drawable.contact_v)), (tabInfo = new TabInfo(tab5, ContactCreateActivity.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tabAboutUs).setIndicator(layoutView(tabAboutUs, R.drawable.aboutus_v)), (tabInfo = new TabInfo(tabAboutUs, AboutDialogActivity.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab6).setIndicator(layoutView(tab6, R.drawable.help_v)), (tabInfo = new TabInfo(tab6, SupportActivity.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab7).setIndicator(layoutView(tab7, R.drawable.setting_v)), (tabInfo = new TabInfo(tab7, ApplicationSettings.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this,this.mTabHost,this.mTabHost.newTabSpec(tab8).setIndicator(layoutView(tab8,R.drawable.logout)), (tabInfo = new TabInfo(tab8, DelCredsActivity.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsFragmentActivity.addTab(this, this.mTabHost, this.mTabHost.newTabSpec(tab9).setIndicator(layoutView(tab9, R.drawable.exit_v)), (tabInfo = new TabInfo(tab9, ExitApplicationDialog.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        // Called directly, before the listener is set, so the first tab's fragment is added even
        // though no change event fires for it.
        onTabChanged(tab0);
        this.mTabHost.setOnTabChangedListener(this);
    }

    private View layoutView(String title, int res) {
        // The tab widget is passed for layout parameters, but not attached, because TabHost
        // attaches the indicator view itself.
        View tabview = LayoutInflater.from(this).inflate(R.layout.tab_layout, mTabHost.getTabWidget(), false);

        TextView tv = (TextView) tabview.findViewById(R.id.tabTitleText);
        tv.setText(title);

        ImageView iv = (ImageView) tabview.findViewById(R.id.imgTabRes);
        iv.setImageResource(res);
        return tabview;
    }

    private static void addTab(TabsFragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(activity));
        String tag = tabSpec.getTag();
        // If a fragment for this tab already exists and is attached, detach it.
        tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach(tabInfo.fragment);
            ft.commit();
            // Runs the detach at once so it is done before the tab is added.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        tabHost.addTab(tabSpec);
    }

    public void onTabChanged(String tag) {
        TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);
        if (this.mLastTab != null && mLastTab.tag != null) {
            // Leaving the Create Loss tab resets its edit state so a later visit starts a new loss
            // rather than editing the last one.
            if ("Create Loss".equalsIgnoreCase(mLastTab.tag)) {
                CachedInfo.isEditLoss = false;
                CreateLossActivity._lossIndex = 0;
                CreateLossActivity.editLossGuid = "";
            }
        }
        // Reselecting the current tab changes nothing.
        if (this.mLastTab != newTab) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            if (this.mLastTab != null && this.mLastTab.fragment != null) {
                ft.detach(this.mLastTab.fragment);
            }
            if (newTab != null) {
                if (newTab.fragment == null) {
                    newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
                    ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
                } else {
                    // A cached fragment is removed and a new one created from the same class and
                    // arguments, so every visit starts fresh. Example: My Losses, then Search
                    // Loss, then My Losses again detaches the first MyLoss fragment and later
                    // replaces it with a new one.
                    ft.remove(newTab.fragment);
                    newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
                    ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
                }
            }
            // An unknown tag yields a null newTab: the old fragment is still detached, and
            // mLastTab becomes null.
            this.mLastTab = newTab;
            ft.commit();
            // Runs the transaction at once so the new fragment is in place when this method
            // returns.
            this.getSupportFragmentManager().executePendingTransactions();
        }
    }
}
