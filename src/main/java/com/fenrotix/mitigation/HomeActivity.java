/*
 * Home screen shown after sign-in: onCreate runs a series of local database fix-ups and
 * default-config inserts, then builds a TabHost whose tabs each map to a Fragment class that is
 * swapped into the tab content area on selection. onPause and onResume cooperate through the SHOWN
 * and SHOWINGDIALOG key/value entries to decide whether to lock the app behind a password dialog
 * or restart the session timer and the LossSyncService. The sync service is started only when
 * there is a connection and no export or download is running in the static flags of
 * LossExportService and DownloadEventHandler. A process-wide timer in CachedInfo sends images in
 * the background, and the back key tears down services, alarms and the receiver before ending the
 * process.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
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

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ExitApplicationDialog;
import com.fenrotix.mitigation.ui.event.DataDownloadHandler;
import com.fenrotix.mitigation.ui.event.DownloadEventHandler;
import com.fenrotix.mitigation.util.BackgroundImageSender;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.GPSTracker;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.LossSyncService;
import com.fenrotix.mitigation.util.MyBroadCastReceiver;
import com.fenrotix.mitigation.util.ServiceRecordProcessor;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.DBWiper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.HashMap;
import java.util.Timer;

public class HomeActivity extends FragmentActivity {
    /**
     * 15 minutes in milliseconds: 15 × 60 × 1000 = 900,000.
     */
    private static final long IP_TRACK_DURATION = 15 * 60 * 1000;
    /**
     * Read from the launching Intent's "download" extra; true makes onCreate offer the master-data
     * download dialog.
     */
    private boolean _doDownload;
    /**
     * Mirrors the persisted SHOWINGDIALOG key; true while the password lock dialog is meant to be
     * on screen, and onResume reloads it from storage before deciding whether to lock.
     */
    private boolean _isShowingDialog;
    private float scale;
    private TabHost tabHost;
    Intent bgIntentService;
    private ImageView ivChat;
    public static boolean ipFetchTimer;

    /**
     * Lock dialog built lazily by showPasswordPrompt; onPause and a successful unlock dismiss it
     * and set it back to null so the next lock builds a fresh one.
     */
    Dialog dlg;
    /**
     * Kept so onKeyDown and onDestroy can stop the same service that startLossSyncService started;
     * it stays null if no sync was ever started.
     */
    private Intent syncServiceintent;
    private Intent exportServiceIntent;
    private float dips;

    private void updateManualData() {
        try {
            DBHelper dbh = null;
            dbh = DBInitializer.getDbHelper();
            // Gives every template detail row with a null or empty KEYTYPE the value 'TB'; rows
            // that already have a key type are left alone.
            dbh.executeWithArgs("UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET KEYTYPE='TB' WHERE KEYTYPE IS NULL OR LENGTH(KEYTYPE)=0");
            toTest();
        } catch (Throwable ite) {
        }
    }

    private void updateWorksheetItem()
    {
    }


    private void updateTagValue()
    {
        // The WHERE parts below select the rows of the loss whose id is stored under LOSSID. Of
        // those, only rows that are active (ACTIVE null or '1', or 'true' in any case) and still
        // untagged (TAG null, empty or 0) are set to TAG=1. For example, a row with ACTIVE='TRUE'
        // and TAG=0 is tagged, while one with ACTIVE='0' is not.
        String base = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET TAG=1";
        String where = " WHERE PROJECT_ID_TX=?";
        String activeFilter = " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String tagExist = " AND (TAG IS NULL OR LENGTH(TAG)=0 OR TAG=0)";
        String sql = base + where + activeFilter + tagExist;
        DBHelper dbh = DBInitializer.getDbHelper();
        try
        {
            dbh.tryExecuteWithArgs(sql, Utils.getKeyValue("LOSSID"));
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }


    private void updateDeleteImageConfig()
    {
    	// Makes sure the current supervisor has an IMAGEDELETE row in USERCONFIGURATIONS,
    	// inserting CONFIG_VALUE "0" only when the lookup finds none, so existing settings are
    	// never overwritten.
    	final String qry = "SELECT * FROM USERCONFIGURATIONS WHERE USER_ID=? and type=?";
		String args[] = { SupervisorInfo.supervisor_id,"IMAGEDELETE"};
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, args);
			if(!c.moveToNext()) {
				ContentValues cv=new ContentValues();
				cv.put("USER_ID", SupervisorInfo.supervisor_id);
				cv.put("TYPE", "IMAGEDELETE");
				cv.put("CONFIG_VALUE", "0");
				DBInitializer.getDbHelper().insertRow("USERCONFIGURATIONS", cv);
			}
    	} catch (Throwable e) {
		}
		// Closed outside the try so the cursor is released whether the query, the insert or
		// neither failed; c may still be null if rawQuery threw.
		GenericDAO.closeCursor(c);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById is used for the TabHost and the chat icon
        // below.
        setContentView(R.layout.main);
        
        String lic_key = "";
        try
        {
        	lic_key=Utils.getKeyValue("LICDISPLAYED");
        }catch (Exception e)
        {
        }

        StringUtil.isEmpty(lic_key);
        GenericDAO.updatePricingReference();
        tempUpdate();
        updateDeleteImageConfig();
        GenericDAO.restoreUrlValue();
        try {
            if (!isImageUploadConfigExists()) {
                createImageUploadConfig();
            }
        } catch (Exception ex) {
        }
        // Each fix-up step below swallows its own errors, so a failing statement does not stop the
        // activity from building its tabs.
        updateManualData();
        updateTagValue();
        // Resets static selection state that other screens keep between visits so the home screen
        // starts with nothing selected.
        CachedInfo._cameraLaunched = false;
        ReadingModule_MM._selectedPsyLogId = "";
        WoTemplateActivity._lastSelectedNodeId = "";
        try
        {
            loadSupervisorInfo();
        }catch (Exception e)
        {

        }
        try
        {
            Utils.updateReqCbField();
        }catch (Throwable ite){}

        try
        {
            // Seeds SHOWINGDIALOG with "false" only when it is missing, so onResume always finds a
            // parseable value and an existing lock state survives a restart of this activity.
            String showing_dialog = Utils.getKeyValue("SHOWINGDIALOG");
            if(StringUtil.isEmpty(showing_dialog)) {
                Utils.setKeyValue("SHOWINGDIALOG", "false");
                _isShowingDialog=false;
            }
        }catch (Throwable e)
        {
        }
        WoTemplateActivity._woAuthId = "";
        scale = getBaseContext().getResources().getDisplayMetrics().density;
        dips = getBaseContext().getResources().getDisplayMetrics().densityDpi;
        Math.round(dips * scale);


        try {
            // getExtras() is null when the activity is launched without extras; the resulting
            // exception is caught, so no download prompt is shown in that case.
            _doDownload =  getIntent().getExtras().getBoolean("download");
            if (_doDownload) {
                showDownloadConfirmDialog();
            }
        } catch (Throwable ite) {
        	ite.printStackTrace();
        }     
     
        // Records this activity as the last one unless the last one is already the home or
        // loss-select screen, so those entries are kept.
        if (!(CachedInfo._lastActivity instanceof HomeActivity)
                && !(CachedInfo._lastActivity instanceof LossSelectActivity)) {
            CachedInfo._lastActivity = this;
        }
        updateWorksheetItem();
        getResources();
        // Each tab below follows the same pattern: an Intent names the screen's class, layoutView
        // builds the icon-and-title indicator, and addTab maps the tag to that class.
        tabHost = (TabHost) findViewById(android.R.id.tabhost); // The activity TabHost
        tabHost.setup();
        TabHost.TabSpec spec; // Reusable TabSpec for each tab
        Intent intent; // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MyLoss.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost
                .newTabSpec("mylosses")
                .setIndicator(layoutView("My Losses", R.drawable.myloss))
                .setContent(intent);
        try {
            addTab(spec, intent);
        } catch (Throwable e) {
        	e.printStackTrace();
        }

        // Do the same for the other tabs
        CachedInfo.isEditLoss = false;
        intent = new Intent().setClass(this, CreateLossActivity.class);
        spec = tabHost.newTabSpec("createloss")
                .setIndicator(layoutView("New Loss", R.drawable.newloss_v))
                .setContent(intent);
        addTab(spec, intent);

        intent = new Intent().setClass(this, LossSearchActivity.class);
        spec = tabHost
                .newTabSpec("getloss")
                .setIndicator(layoutView("Search", R.drawable.search_v))
                .setContent(intent);
        addTab(spec, intent);

        intent = new Intent().setClass(this, DownloadActivity.class);
        spec = tabHost
                .newTabSpec("downloads")
                .setIndicator(layoutView("Downloads", R.drawable.download_v))
                .setContent(intent);
        addTab(spec, intent);

        intent = new Intent().setClass(this, DocumentsActivity.class);
        spec = tabHost
                .newTabSpec("documents")
                .setIndicator(layoutView("Documents", R.drawable.document_v))
                .setContent(intent);
        addTab(spec, intent);


        intent = new Intent().setClass(this, ContactCreateActivity.class);
        spec = tabHost
                .newTabSpec("contacts")
                .setIndicator(layoutView("Contacts", R.drawable.contact_v))
                .setContent(intent);
        addTab(spec, intent);

        intent = new Intent().setClass(this, AboutDialogActivity.class);
        spec = tabHost
                .newTabSpec("about")
                .setIndicator(layoutView("About Us", R.drawable.aboutus_v))
                .setContent(intent);
        addTab(spec, intent);

        intent = new Intent().setClass(this, SupportActivity.class);
        spec = tabHost
                .newTabSpec("help")
                .setIndicator(layoutView("Help", R.drawable.help_v))
                .setContent(intent);
        addTab(spec, intent);

        intent = new Intent().setClass(this, ApplicationSettings.class);
        spec = tabHost
                .newTabSpec("settings")
                .setIndicator(layoutView("Settings", R.drawable.setting_v))
                .setContent(intent);
        addTab(spec, intent);

        intent = new Intent().setClass(this, DelCredsActivity.class);
        spec = tabHost
                .newTabSpec("delcreds")
                .setIndicator(layoutView("Log Out", R.drawable.logout))
                .setContent(intent);
        addTab(spec, intent);

        intent = new Intent().setClass(this, ExitApplicationDialog.class);
        spec = tabHost.newTabSpec("exits")
                .setIndicator(layoutView("Exit", R.drawable.exit_v))
                .setContent(intent);
        addTab(spec, intent);

        // Restores the tab the user last had open; tabs must all be added first or the index would
        // be out of range.
        tabHost.setCurrentTab(CachedInfo._lastHomeTabActivity);
        try {
            setTabHostTextFont();
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // The listener is registered only after setCurrentTab, so that initial selection does not
        // go through it; the explicit showTabFragment call after it shows the first fragment.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                try {
                    InputMethodManager mgr = (InputMethodManager) HomeActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides any open keyboard from the previous tab before the new tab's fragment
                    // replaces it.
                    mgr.hideSoftInputFromWindow(tabHost.getApplicationWindowToken(), 0);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                showTabFragment(tabId);
            }
        });
        showTabFragment(tabHost.getCurrentTabTag());



        try {
            // The download alarm is scheduled only when the stored download flag equals "1"; the
            // sync service start is attempted regardless and is gated by its own checks.
            if (isDownloadRequired()) {
                startAlarm();
            }
            startLossSyncService();
        }

        catch (Throwable e) {
        	e.printStackTrace();
        }

        try
        {
            DBHelper dbh = DBInitializer.getDbHelper();
            // Empties DESICANNTFACTOR so the fixed rows are recreated on the next step.
            String sql = "DELETE FROM DESICANNTFACTOR";
            dbh.executeWithArgs(sql);
        }catch (Throwable e){}

        // When factorsCreated finds no active row, the four default factor rows are inserted.
        if (!factorsCreated())
        {
            createDESICANNTFACTORs();
        }
        createDessicantDehus();
        try
        {
            // Drops the saved AREALASTPOS entry so a stale value is not reused on the next visit.
            Utils.deleteKeyValue("AREALASTPOS");
        }catch (Throwable ex){}

        try
        {
            DBHelper dbh = DBInitializer.getDbHelper();
            try
            {
                // Rows marked ACTIVE='11' are switched back to '1'; other values are not changed.
                String sql = "UPDATE TEMPCATEGORYITEM SET ACTIVE='1' WHERE ACTIVE='11'";
                dbh.executeWithArgs(sql);
            }catch (Throwable e)
            {
                e.printStackTrace();
            }
        }catch (Throwable e){}
        // These three steps create default user configuration records only when none are stored
        // yet.
        setShowHeaderConfig();
        setTripConfig();
        createTable7row();
        
        ivChat = (ImageView) findViewById(R.id.imageView2);
        // The chat icon is always shown on the home screen and opens the chat page through Utils.
        ivChat.setVisibility(View.VISIBLE);
        ivChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.loadChatPage(HomeActivity.this);
			}
		});
		
	}

    private void setShowHeaderConfig()
    {
       // A missing or empty SHOWHEADER setting is treated as unset, and the record is then created
       // with value "1".
       boolean showHeader = !StringUtil.isEmpty(GenericDAO.getShowHeaderConfig());
       if (!showHeader)
       {
           try
           {
               DBHelper dbh = DBInitializer.getDbHelper();
               Utils.createUserConfigurationRecord("SHOWHEADER","1");
           }catch (Throwable e){

           }
       }
    }
    private void setTripConfig()
    {
        // Creates TRIPRANGE with value "8" only when the stored trip range, turned into a string,
        // is empty.
        boolean showHeader = !StringUtil.isEmpty(String.valueOf(GenericDAO.getTripRangeConfigValue()));
        if (!showHeader)
        {
            try
            {
                Utils.createUserConfigurationRecord("TRIPRANGE","8");
            }catch (Throwable e){

            }
        }
    }

    private boolean factorsCreated()
    {
        DBHelper dbh = DBInitializer.getDbHelper();
        try
        {
            // Clears the table before the lookup, so the query below can only match rows that
            // exist after this delete.
            dbh.executeWithArgs("DELETE FROM DESICANNTFACTOR");
        }catch (Throwable e)
        {

        }
        Cursor c = null;
        try
        {
            // Looks for any row with active='1'; the first row found means true, and an empty
            // result or any query error means false.
            String qry="SELECT *,'1' as active FROM DESICANNTFACTOR where active=?";
            String[] args={"1"};
            c = dbh.getWritableDatabase().rawQuery(qry,args);
            if (c.moveToNext())
            {
                return true;
            }
        }catch(Throwable ite)
        {
            return false;
        }
        finally
        {
            // Runs on every return path, including the early return true, so the cursor is always
            // closed.
            GenericDAO.closeCursor(c);
        }
        return false;
    }

    private void createDessicantDehus()
    {
    	DBHelper dbh = DBInitializer.getDbHelper();
        try
        {
            // Normalises ISDESICCANT: null, '0' or 'false' in any case becomes '0', and then
            // 'true' in any case or '1' becomes '1'. Other values are left as they are.
            dbh.executeWithArgs("UPDATE LGR_HUMIDITY SET ISDESICCANT = '0' WHERE (ifnull(isdesiccant,'0')='0'  or upper(isdesiccant)='FALSE')");
            dbh.executeWithArgs("UPDATE LGR_HUMIDITY SET ISDESICCANT = '1' WHERE (upper(isdesiccant)='TRUE' OR isdesiccant='1')");
        }catch (Throwable e){
        	e.printStackTrace();
        }
    }

    private void createDESICANNTFACTORs()
    {
        DBHelper dbh = DBInitializer.getDbHelper();
        try
        {
            // Four fixed rows of three columns; a failure part-way stops the remaining inserts,
            // and the error is ignored.
            dbh.executeWithArgs("insert into DESICANNTFACTOR values(1,1,1)");
            dbh.executeWithArgs("insert into DESICANNTFACTOR values(2,2,2)");
            dbh.executeWithArgs("insert into DESICANNTFACTOR values(3,3,3)");
            dbh.executeWithArgs("insert into DESICANNTFACTOR values(4,4,3)");
        }catch (Throwable e){

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
        // Stores whether the screen was on at the moment of pausing; onResume uses a stored true
        // to skip the password lock and just restart the session.
        boolean isIdle = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
        Utils.setKeyValue("SHOWN", isIdle + "");

        // The lock dialog is dismissed here so it is not leaked while the activity is hidden;
        // onResume shows it again if the lock condition still holds.
        if (dlg != null) {
            dlg.dismiss();
            dlg.cancel();
            dlg = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears per-visit keys left by other screens so returning home starts without a module
        // index or annotation state.
        Utils.deleteKeyValue("MODULEINDEX");
        Utils.deleteKeyValue("ANNOTATE");
        try {
            if (!isImageUploadConfigExists()) {
                createImageUploadConfig();
            }
        } catch (Exception ex) {
        }
        try {
            Utils.loadSupervisorInfo();
        } catch (Exception e) {
        	e.printStackTrace();
        }

        try {
            String shwingDlg = Utils.getKeyValue("SHOWN");
            // A missing or non-boolean SHOWN value parses as false, which sends the flow to the
            // time check below.
            boolean shown = Boolean.parseBoolean(shwingDlg);
            _isShowingDialog=false;
            try
            {
                String showing_dialog = Utils.getKeyValue("SHOWINGDIALOG");
                if(!StringUtil.isEmpty(showing_dialog)) {
                    _isShowingDialog = Boolean.parseBoolean(showing_dialog);
                }
            }catch (Throwable e){
            }

            // Three outcomes. If the screen was on at pause and no lock is pending, the session
            // restarts. Otherwise, if Utils reports that the time limit has passed, SHOWINGDIALOG
            // is saved as true and the password dialog appears. If neither holds, the session
            // restarts. For example, SHOWINGDIALOG "true" from an earlier pause skips the first
            // branch and checks the time again.
            if (shown && (!_isShowingDialog)) {
                _isShowingDialog = false;
                Utils.setKeyValue("SHOWINGDIALOG", String.valueOf(_isShowingDialog));

                Utils.setStartTime();
                startLossSyncService();
            } else {
                boolean tflag = Utils.getTimeDiffOccurred();
                if (tflag) {
                    _isShowingDialog = true;
                    Utils.setKeyValue("SHOWINGDIALOG", String.valueOf(_isShowingDialog));

                    showPasswordPrompt();
                } else {
                    _isShowingDialog = false;
                    Utils.setKeyValue("SHOWINGDIALOG", String.valueOf(_isShowingDialog));

                    Utils.setStartTime();
                    startLossSyncService();
                }

            }
        }

        catch (Throwable ite) {
            // On any error the lock is cleared and sync is still attempted, so a bad stored value
            // cannot leave the app locked.
            _isShowingDialog = false;
            Utils.setKeyValue("SHOWINGDIALOG", String.valueOf(_isShowingDialog));
            startLossSyncService();
        }
        
        startLocationReading();
        
        try {
            // Each step below is wrapped on its own, so a failure in one does not stop the next.
            ServiceRecordProcessor.processServiceRecord();
        } catch (Exception e) {
        }

        try {
            startTimer();
        } catch (Throwable e) {
        }
    }

    
	private void startLocationReading()
	{
		// A new tracker is made on each resume; when it reports that location cannot be read, the
		// user is asked whether to open the GPS settings.
		gps = new GPSTracker(HomeActivity.this);

        // check if GPS enabled
        if(!gps.canGetLocation()) {
			StringBuilder msg = new StringBuilder();
			msg.append("MICA recommends GPS services to be enabled to capture GPS for Pictues and Work Authorization Signatures.\n");
			msg.append("However it seems that GPS services are disabled in your device.\n");
			msg.append("Do you want to enable it now?");
            // Ask user to enable GPS in settings
            gps.showSettingsAlert(msg.toString());
        }
	}
    GPSTracker gps;
    private void createImageUploadConfig() {
        // Deletes any existing IMAGEUPLOAD record first so only one row with value "1" remains for
        // the user.
        Utils.deleteUserConfigRecord("IMAGEUPLOAD");
        try {
            Utils.createUserConfigurationRecord("IMAGEUPLOAD","1");

        } catch (Throwable ite) {

        }
    }

    private void showPasswordPrompt() {

        // Reuses the existing dialog if one is still held, otherwise builds a new one; its content
        // is reset each time.
        if (dlg == null)
            dlg = new Dialog(this);

        dlg.setTitle("System is locked");
        dlg.setContentView(R.layout.passwordprompt);
        TextView tuid = (TextView) dlg.findViewById(R.id.TextViewUid);
        tuid.setText("User Name:" + SupervisorInfo.supervisor_name);
        final EditText etPass = (EditText) dlg.findViewById(R.id.pass);
        Button btnOK = (Button) dlg.findViewById(R.id.loginok);
        btnOK.setText("Unlock");
        Button btnCancel = (Button) dlg.findViewById(R.id.logincancel);
        btnCancel.setText("Logout");
        dlg.show();
        // Not cancelable and not closed by outside touches, so only a correct password or the
        // Logout action gets the user past the lock.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed text must equal the stored supervisor password exactly. On a match the
                // session timer restarts, the lock flag is saved as false, sync restarts, and the
                // dialog is cleared so a later lock builds a new one.
                if (etPass.getText().toString()
                        .equals(SupervisorInfo.supervisor_password)) {
                    _isShowingDialog = false;
                    Utils.setStartTime();
                    Utils.setKeyValue("SHOWINGDIALOG", String.valueOf(_isShowingDialog));
                    startLossSyncService();
                    dlg.dismiss();
                    dlg.cancel();
                    dlg = null;

                    try {
                        InputMethodManager mgr = (InputMethodManager) HomeActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(etPass.getWindowToken(), 0);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }

                } else {
                    Utils.showToast(HomeActivity.this,"Please enter a correct password to continue.");
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout wipes the local database through DBWiper and clears the cached trip
                // window ids.
                DBWiper dbw = new DBWiper(HomeActivity.this);
                dbw.wipeOffDatabase();
                CachedInfo.tripWindowCloseGuids = null;
            }
        });

    }

    private void startLossSyncService() {
        // All three checks must pass: a network connection, no loss or picture export in progress,
        // and no download in progress; otherwise the call does nothing and the field keeps its
        // previous value.
        if (InetConnectionUtils.isInetConnectionAvailable(HomeActivity.this)) {
            if (!LossExportService._isExporting && !LossExportService._isPicExporting) {
                if (!DownloadEventHandler._isDownloading) {

                    syncServiceintent = new Intent(this,
                            LossSyncService.class);
                    startService(syncServiceintent);
                }
            }
        }
    }

    private void startTimer()
    {
    	// The timer is process-wide in CachedInfo and is created only once; it starts immediately
    	// and repeats every 300,000 ms (5 minutes) while image upload is required.
    	if(isImageUploadRequired() && CachedInfo._bgExptTimer==null)
        {
            BackgroundImageSender bimsender=new BackgroundImageSender(this, null);
            CachedInfo._bgExptTimer = new Timer();
            CachedInfo._bgExptTimer.scheduleAtFixedRate(bimsender, 0L, 300000L);
        }
    }
    
    private void stopTimer()
    {
    }

    private boolean isImageUploadRequired() {
        return GenericDAO.isImageUploadRequired();
    }

    private boolean isImageUploadConfigExists() {
        // True when the supervisor has any IMAGEUPLOAD row, whatever its value; a query error
        // counts as false, which leads the callers to recreate the record.
        String args[] = { SupervisorInfo.supervisor_id };
        String qry = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='IMAGEUPLOAD'";
        Cursor c = null;
        boolean res = false;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, args);
            if (c.moveToNext()) {
                res = true;
            }
        } catch (Throwable e) {

        }
        GenericDAO.closeCursor(c);
        return res;
    }



    private void loadSupervisorInfo() {
        Utils.loadSupervisorInfo();
    }

    private void setTabHostTextFont() {
        // setTextSize with unit 0 takes raw pixels, so the title size is the pixel value UIUtils
        // converts from 12 dp for this screen.
        int tabCount = tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView text = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            text.setTextSize(0, UIUtils.getConvertDpToPx(this, 12.0F));
        }

    }

    public void startAlarm() {
        try {
            Utils.startAlarm(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean isDownloadRequired() {
        String res = GenericDAO.isDownloadRequired();
        // Only a stored value of "1", in any case, counts as required; null or anything else is
        // false.
        return ("1".equalsIgnoreCase(res)) ? true : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the app: it cancels notifications, stops the alarm, and deletes the
        // SHOWN and SHOWINGDIALOG keys so the next start begins unlocked. It also stops both
        // services, clears cached trip ids, disables the broadcast receiver, then kills the
        // process. Other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // when back key is pressed.

            clearAllNotifications();
            try {
                Utils.stopAlarm(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                DBHelper helper = DBInitializer.getDbHelper();
                String sql = "DELETE FROM KEYVALTAB WHERE KEY IN('SHOWINGDIALOG','SHOWN')";
                helper.executeWithArgs(sql);
            } catch (Throwable e) {

            }
            if (syncServiceintent != null) {

                stopService(syncServiceintent);
            }

            if (exportServiceIntent != null) {
                stopService(exportServiceIntent);
            }

            CachedInfo.tripWindowCloseGuids = null;

            try{
                disableBroadcastReceiver();
            }catch (Throwable ite)
            {
                ite.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            Intent startMain = new Intent(getApplicationContext(), HomeActivity.class);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            return true;
        }
        return false;
    }

    private void clearAllNotifications() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private void showDownloadConfirmDialog() {
    	// Restores both service URLs before offering the download, so DataDownloadHandler uses the
    	// stored values if the user accepts.
    	GenericDAO.restoreUrlValue();
    	GenericDAO.restoreReportUrlValue();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information");
        builder.setMessage("System requires some master data for e.g. Worksheets, Dehumidifiers for application execution.  You can either download the details now or you can download details later as per your requirement.  Press Yes to download now, No to download later");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Yes starts the download task at once; No just closes the dialog, leaving the
                // download to be started later.
                DataDownloadHandler handler = new DataDownloadHandler(
                        HomeActivity.this);
                handler.execute("");
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog overrideConfirmDialog = builder.create();
        overrideConfirmDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any services this activity started; a service that was never started leaves its
        // intent null and is skipped.
        if (syncServiceintent != null) {
            stopService(syncServiceintent);
        }
        if (exportServiceIntent != null) {
            stopService(exportServiceIntent);
        }
        System.gc();
    }

    public void disableBroadcastReceiver() {
        // Sets MyBroadCastReceiver's component state to disabled; DONT_KILL_APP keeps the package
        // manager from killing the app because of the change.
        ComponentName receiver = new ComponentName(this, MyBroadCastReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void tempUpdate() {

    }

    private View layoutView(String title, int resId) {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the tab widget for layout params but not attached, since
        // TabSpec.setIndicator attaches it.
        View view = inflater.inflate(R.layout.tab_layout, tabHost.getTabWidget(), false);
        TextView txtTab = (TextView) view.findViewById(R.id.tabTitleText);
        txtTab.setText(title);
        ImageView imgView = (ImageView) view.findViewById(R.id.imgTabRes);
        imgView.setImageResource(resId);
        return view;
    }

    private void createTable7row() {
    }

    private void toTest() {
    }

    /** Tab tag -> Fragment class named by the tab's Intent. */
    private final HashMap<String, String> _tabFragments = new HashMap<String, String>();

    /**
     * The tab classes are Fragments: as in TabsFragmentActivity, the tab gets an empty placeholder
     * and its fragment is shown in tabcontent when the tab is selected.
     */
    private void addTab(TabHost.TabSpec spec, Intent intent) {
        // The class named by the Intent is kept by tag and later built as a Fragment. The TabHost
        // itself gets only an empty placeholder View, so selection just shows the fragment in
        // tabcontent.
        _tabFragments.put(spec.getTag(), intent.getComponent().getClassName());
        tabHost.addTab(spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return new View(HomeActivity.this);
            }
        }));
    }

    private void showTabFragment(String tag) {
        // The fragment is created anew on each selection and replaces whatever is in tabcontent.
        // The tag must be one registered through addTab so the map has a class name for it.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent,
                Fragment.instantiate(this, _tabFragments.get(tag)), tag).commit();
    }
}
