package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.ui.event.DownloadEventHandler;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.LossSyncService;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.MyBroadCastReceiver;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.string.StringUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.Base64;
import java.util.function.BooleanSupplier;

/** The core jobs after login: licence, MFA, SSO link check, home tabs, downloads, sync, wipe, expiry, alarm. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    static final String LOSS = "3f2a9c1e-5b7d-4e10-9a61-0c2d8e4b7a01";

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    /** DBInitializer keeps its helper in a static field: close it so this test gets its own new database. */
    @Before
    public void freshDatabase() {
        DBInitializer.getDbHelper().close();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    static String query(String sql, String... args) {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        String v = c.moveToNext() ? c.getString(0) : null;
        c.close();
        return v;
    }

    static String config(String type) {
        return query("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE TYPE=?", type);
    }

    /** dana.reyes logs in; returns the licence screen's Intent. */
    static Intent login() throws Exception {
        Intent lic = LoginTest.submit(LoginTest.loginScreen(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo");
        assertEquals(LicenseDisplayActivity.class.getName(), lic.getComponent().getClassName());
        return lic;
    }

    /** Logs in, accepts the licence, and opens the home tabs it leads to (tapping the given tab, if any). */
    static TabsFragmentActivity home(String tab) throws Exception {
        return LossJobsTest.home(tab);
    }

    @Test
    public void acceptingTheLicenceRecordsItAndOpensTabsWithDownload() throws Exception {
        LicenseDisplayActivity l = Robolectric.buildActivity(LicenseDisplayActivity.class, login()).setup().get();
        l.findViewById(R.id.ButtonAccept).performClick();
        Intent tabs = next(l);
        assertEquals(TabsFragmentActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(tabs.getBooleanExtra("download", false));
        assertEquals("1", config("LICENSE"));
        assertEquals("1", Utils.getKeyValue("LICDISPLAYED"));
    }

    @Test
    public void rejectingTheLicenceForgetsTheUser() throws Exception {
        LicenseDisplayActivity l = Robolectric.buildActivity(LicenseDisplayActivity.class, login()).setup().get();
        l.findViewById(R.id.ButtonReject).performClick();
        assertTrue(l.isFinishing());
        assertNull(next(l));
        assertEquals(0, LoginTest.supervisors());
        assertNull(config("LICENSE"));
    }

    /** lee.ortiz needs MFA: the login opens the MFA page, whose result is handed back to the login screen. */
    static LoginActivity mfaLogin() throws Exception {
        LoginActivity a = LoginTest.loginScreen();
        Intent mfa = LoginTest.submit(a, "lee.ortiz", "Dry!ng42", "MICA-7F3K-22QX-0002", "demo");
        assertEquals("com.sylalia.mica_mfa_android.MfaActivity", mfa.getComponent().getClassName());
        return a;
    }

    @Test
    public void mfaResultWithTokenStoresItAndOpensTabs() throws Exception {
        LoginActivity a = mfaLogin();
        a.onActivityResult(Constants.MFA_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("result",
                "{\"TrustedDeviceToken\":{\"token\":\"td-1\"},\"OtpVerifiedToken\":{\"token\":\"otp-42\"}}"));
        assertEquals(TabsFragmentActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("otp-42", config("OTPT_1002"));
    }

    @Test
    public void mfaResultWithoutTokenOpensNothing() throws Exception {
        LoginActivity a = mfaLogin();
        a.onActivityResult(Constants.MFA_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"TrustedDeviceToken\":{\"token\":\"td-1\"}}"));
        assertNull(next(a));
        assertNull(config("OTPT_1002"));
    }

    @Test
    public void typingALinkedUserSwitchesTheFormToSso() throws Exception {
        LoginActivity a = LoginTest.loginScreen(); // a fresh install: no login has stored APICONFIG yet
        ((EditText) a.findViewById(R.id.acccode)).setText("demo");
        Button b = a.findViewById(R.id.loginok);
        ((EditText) a.findViewById(R.id.uid)).setText("lee.ortiz");
        waitFor(() -> "Login With SSO".contentEquals(b.getText()));
        ((EditText) a.findViewById(R.id.uid)).setText("dana.reyes");
        waitFor(() -> "Login".contentEquals(b.getText()));
    }

    @Test
    public void homeShowsItsTabsAndStartsTheLossSync() throws Exception {
        TabsFragmentActivity t = home(null);
        assertEquals("My Losses", t.mTabHost.getCurrentTabTag());
        assertTrue(t.getSupportFragmentManager().findFragmentByTag("My Losses") instanceof MyLoss);
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent i; (i = Shadows.shadowOf(t).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName());
        assertTrue(started.contains(LossSyncService.class.getName()));
    }

    @Test
    public void tabExtraSelectsThatTab() throws Exception {
        TabsFragmentActivity t = home("Settings");
        assertEquals("Settings", t.mTabHost.getCurrentTabTag());
        assertTrue(t.getSupportFragmentManager().findFragmentByTag("Settings") instanceof ApplicationSettings);
    }

    @Test
    public void settingsSaveWritesUserConfigurations() throws Exception {
        TabsFragmentActivity t = home("Settings");
        ((EditText) t.findViewById(R.id.editTextTrpRange)).setText("10");
        t.findViewById(R.id.checkBox2).performClick(); // work authorization
        t.findViewById(R.id.save).performClick();
        assertEquals("10", config("TRIPRANGE"));
        assertEquals("1", config("WORKAUTH"));
    }

    /** Settings' Send Bug Report with an exception log: the email chooser opens with the log as the app's
     *  content URI, readable (a file URI throws on Android 7 and later). */
    @Test
    public void settingsBugReportOpensTheEmailChooserWithTheExceptionLog() throws Exception {
        freshFileProvider();
        TabsFragmentActivity t = home("Settings");
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "exceptionlog.txt").toPath(), "boom".getBytes());
        LossJobsTest.systemChooser();
        t.findViewById(R.id.buttonSendBugRpt).performClick();
        Intent chooser = next(t);
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.fenrotix.mitigation.provider/external/exceptionlog.txt", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Settings' Update Patch runs the stub's patch rows meant for Android (not the WEB one) and stores when it ran. */
    @Test
    public void settingsUpdatePatchRunsTheDevicesPatchAndStoresItsDate() throws Exception {
        TabsFragmentActivity t = home("Settings");
        assertNull(query("SELECT DOWNLOAD_DATE FROM PATCHDOWNLOADDATE"));
        t.findViewById(R.id.buttonPath).performClick();
        waitFor(() -> query("SELECT DOWNLOAD_DATE FROM PATCHDOWNLOADDATE") != null);
        assertEquals("Detach and Reset", query("SELECT ACT_DESC FROM ACTIVITYTYPE WHERE ACT_CD='R'"));
        assertEquals("1", query("SELECT ACTIVE FROM ACTIVITYTYPE WHERE ACT_CD='M'"));
    }

    @Test
    public void downloadTabStoresTheNoteMacros() throws Exception {
        TabsFragmentActivity t = home("Downloads");
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[10] = 1; // the "Note Macro" cell
        d._btnDownload.performClick();
        waitFor(() -> !DownloadEventHandler._isDownloading
                && "2".equals(query("SELECT COUNT(*) FROM NOTEMACRO")));
        assertEquals("Arrival", query("SELECT NOTE_MAC_NM FROM NOTEMACRO WHERE GUID_TX=?", "nm-0001"));
    }

    @Test
    public void downloadWithNothingSelectedSendsNothing() throws Exception {
        TabsFragmentActivity t = home("Downloads");
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        d._btnDownload.performClick();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(DownloadEventHandler._isDownloading);
        assertEquals("0", query("SELECT COUNT(*) FROM NOTEMACRO"));
    }

    /** "Assigned Losses": the seed loss of dana.reyes lands in LOSS and the download date is kept. */
    static void downloadAssignedLosses(Activity a) throws Exception {
        new LossDownloadHandler(a, true).downloadLoss();
        waitFor(() -> LOSS.equals(query("SELECT GUID_TX FROM LOSS WHERE GUID_TX=?", LOSS))
                && config("LOSSDOWNLOADDATE") != null);
    }

    /** Logs in and taps Search Loss's "Assigned Losses": the seed loss is downloaded; returns the home on My Losses. */
    static TabsFragmentActivity assignedLosses() throws Exception {
        TabsFragmentActivity t = home("Search Loss");
        t.findViewById(R.id.assignedloss).performClick();
        waitFor(() -> LOSS.equals(query("SELECT GUID_TX FROM LOSS WHERE GUID_TX=?", LOSS)) && config("LOSSDOWNLOADDATE") != null);
        LossJobsTest.tapTab(t, "My Losses");
        return t;
    }

    @Test
    public void lossSyncTakesTheServersVersion() throws Exception {
        TabsFragmentActivity t = assignedLosses();
        String held = query("SELECT VERSION_ID_NB FROM LOSS WHERE GUID_TX=?", LOSS);
        Utils.updateLossTimeStamp(LOSS); // only losses touched lately are synced
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("UPDATE LOSS SET VERSION_ID_NB=0 WHERE GUID_TX=?",
                new Object[] {LOSS});
        Robolectric.buildService(LossSyncService.class, new Intent(t, LossSyncService.class)).create().startCommand(0, 1);
        waitFor(() -> held.equals(query("SELECT VERSION_ID_NB FROM LOSS WHERE GUID_TX=?", LOSS)));
    }

    @Test
    public void logoutWipesTheUserAndKeys() throws Exception {
        TabsFragmentActivity t = home("Log Out");
        t.findViewById(R.id.BtnDelOk).performClick();
        waitFor(t::isFinishing);
        assertEquals(0, LoginTest.supervisors());
        assertNull(config("LICENSE"));
        assertTrue(StringUtil.isEmpty(Utils.getKeyValue("LICDISPLAYED")));
    }

    static String jwt(long expSeconds) {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        return b.encodeToString("{\"alg\":\"none\"}".getBytes()) + "."
                + b.encodeToString(("{\"sub\":\"1001\",\"exp\":" + expSeconds + "}").getBytes()) + ".sig";
    }

    @Test
    public void expiredTokenOpensTheExpiryScreenOnce() throws Exception {
        TabsFragmentActivity t = home(null);
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("UPDATE SUPERVISORINFO SET ACCESS_TOKEN=?",
                new Object[] {StringUtil.getEncodedData(jwt(System.currentTimeMillis() / 1000 - 3600))});
        new LoginSession(t).run();
        ShadowLooper.idleMainLooper();
        assertEquals(TokenExpiredActivity.class.getName(), next(t).getComponent().getClassName());
        new LoginSession(t).run();
        ShadowLooper.idleMainLooper();
        assertNull(next(t));
    }

    @Test
    public void validTokenOpensNothing() throws Exception {
        TabsFragmentActivity t = home(null);
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("UPDATE SUPERVISORINFO SET ACCESS_TOKEN=?",
                new Object[] {StringUtil.getEncodedData(jwt(System.currentTimeMillis() / 1000 + 3600))});
        new LoginSession(t).run();
        ShadowLooper.idleMainLooper();
        assertNull(next(t));
    }

    static ShadowAlarmManager.ScheduledAlarm alarm() {
        return Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** Settings' "download master data" box turns the daily download reminder on and off. */
    @Test
    public void downloadReminderAlarmFollowsTheSetting() throws Exception {
        TabsFragmentActivity t = home("Settings");
        CheckBox box = t.findViewById(R.id.checkBox3);
        box.setChecked(true);
        t.findViewById(R.id.save).performClick();
        assertEquals("1", config("DWLDMASTER"));
        Intent fired = Shadows.shadowOf(alarm().operation).getSavedIntent();
        assertEquals(MyBroadCastReceiver.class.getName(), fired.getComponent().getClassName());
        t.mTabHost.setCurrentTabByTag("Settings"); // saving went back to the first tab
        box = t.findViewById(R.id.checkBox3);
        box.setChecked(false);
        t.findViewById(R.id.save).performClick();
        assertEquals("0", config("DWLDMASTER"));
        assertNull(alarm());
    }

    /** Logs in, downloads the seed loss and selects it, as MyLoss does before opening it. */
    static TabsFragmentActivity selectLoss() throws Exception {
        TabsFragmentActivity t = assignedLosses();
        Utils.setKeyValue("LOSSID", LOSS);
        CachedInfo._lossId = LOSS;
        CachedInfo._lossName = "Reyes basement";
        return t;
    }

    /** My Losses' own Assigned button, tapped twice: each download ends with its success message, and OK lists the loss once. */
    @Test
    public void myLossesAssignedButtonListsTheDownloadedLoss() throws Exception {
        TabsFragmentActivity t = home("My Losses");
        for (int tap = 0; tap < 2; tap++) {
            android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            t.findViewById(R.id.BtnAssign).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && Messages.LOSS_DOWNLOAD_COMPLETE_MESSAGE.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1", query("SELECT COUNT(*) FROM LOSS WHERE GUID_TX=?", LOSS));
        ListView lv = (ListView) t.findViewById(R.id.LvLosses);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(LossJobsTest.texts(lv.getAdapter().getView(0, null, lv)).contains("Reyes basement"));
    }

    @Test
    public void assignedLossOpensWithItsHeaderModuleTabsAndLogs() throws Exception {
        TabsFragmentActivity t = assignedLosses();
        assertEquals("1001", query("SELECT USER_ID_NB FROM LOSS WHERE GUID_TX=?", LOSS));
        ListView lv = t.findViewById(R.id.LvLosses);
        int p = 0;
        while (!LOSS.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(p))._loss.get_guid_tx())) p++;
        lv.getAdapter().getView(p, null, lv).findViewById(R.id.btnmitigation).performClick(); // its Mitigation button
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, LossJobsTest.next(t)).setup().get();
        assertEquals("Loss#Reyes basement {Owner:Pat Kim}", ((TextView) q.findViewById(R.id.textView1)).getText().toString());
        assertTrue(((com.google.android.material.tabs.TabLayout) q.findViewById(R.id.tabLayout)).getTabCount() >= 10);
        assertNotNull(q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent));
        // the loss gets its outside and unaffected logs
        assertEquals("1", query("SELECT COUNT(*) FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=? AND LOG_CD='O'", LOSS));
        assertEquals("1", query("SELECT COUNT(*) FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=? AND LOG_CD='U'", LOSS));
    }

    /**
     * The seed loss's trip manager, Forms, "Required Forms", its Workflow button: the dialog's Export row opens the loss's
     * Export tab, from the fixed water steps and, after Downloads' "Update Profile", from the profile's steps.
     */
    @Test
    public void workflowExportRowOpensTheExportTabOfTheLoss() throws Exception {
        TabsFragmentActivity t = home("Downloads");
        downloadAssignedLosses(t);
        exportTabOpens(PricingJobsTest.workflowStep("Export"));
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[15] = 1; // "Update Profile"
        d._btnDownload.performClick();
        waitFor(() -> !DownloadEventHandler._isDownloading && !"0".equals(query("SELECT COUNT(*) FROM WF_GROUP_ITEMS")));
        exportTabOpens(PricingJobsTest.workflowStep("Export"));
    }

    static void exportTabOpens(Intent open) throws Exception {
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, open).setup().get();
        LossJobsTest.idle(2);
        assertTrue(LossJobsTest.texts(q.tabLayout.getTabAt(q.tabLayout.getSelectedTabPosition()).getCustomView()).startsWith("Export|"));
        assertTrue(q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof ExportActivity);
        assertEquals("Loss#Reyes basement {Owner:Pat Kim}", ((TextView) q.findViewById(R.id.textView1)).getText().toString());
    }

    static void clickOption(LossHomeActivity h, String label) {
        ListView lv = h.findViewById(R.id.Listnewloss);
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (label.equals(lv.getAdapter().getItem(p))) {
                lv.performItemClick(null, p, p);
                return;
            }
        throw new AssertionError("no option " + label);
    }

    @Test
    public void lossHomeOnSiteRecordsThePadDateAndOffersOffSite() throws Exception {
        selectLoss();
        LossHomeActivity h = Robolectric.buildActivity(LossHomeActivity.class).setup().get();
        clickOption(h, "I am on-site");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LossListActivity.class.getName(), next(h).getComponent().getClassName());
        assertEquals("On Site", query("SELECT NM FROM PAD_DATES WHERE PARENT_ID_NB=? AND TYPE='NS'", LOSS));
        clickOption(Robolectric.buildActivity(LossHomeActivity.class).setup().get(), "I am off-site");
    }

    /** "Alert Messages" opens List6, which lists an area of the current trip that has no moisture point. */
    @Test
    public void alertMessagesListTheLossExceptions() throws Exception {
        selectLoss();
        android.database.sqlite.SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO TripTable (LOSSID,TRIP,TRIPDAY,MINDATE,MAXDATE,ACTIVE) VALUES (?,1,1,?,?,1)",
                new Object[] {LOSS, StringUtil.getCreationOrUpdateDt(), StringUtil.getCreationOrUpdateDt()});
        db.execSQL("INSERT INTO DRY_LEVEL (GUID_TX,LEVEL_NM,PARENT_ID_TX,ACTIVE) VALUES ('lvl-1','Basement',?,'1')", new Object[] {LOSS});
        db.execSQL("INSERT INTO DRY_AREA (GUID_TX,AREA_NM,PARENT_ID_TX,CLS_ID_NB,CAT_ID_NB,ACTIVE) VALUES ('area-1','Laundry','lvl-1','1','1','1')");
        LossHomeActivity h = Robolectric.buildActivity(LossHomeActivity.class).setup().get();
        clickOption(h, "Alert Messages");
        Intent i = next(h);
        assertEquals(List6.class.getName(), i.getComponent().getClassName());
        List6 l = Robolectric.buildActivity(List6.class, i).setup().get();
        ExpandableListView lv = (ExpandableListView) ((android.view.ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.ExpandableListAdapter a = lv.getExpandableListAdapter();
        int g = 0;
        while (g < a.getGroupCount() && !"Areas with no moisture point".equals(((java.util.Map<?, ?>) a.getGroup(g)).get("NAME"))) g++;
        assertTrue(g < a.getGroupCount());
        assertEquals("Basement->Laundry", ((java.util.Map<?, ?>) a.getChild(g, 0)).get("NAME"));
    }

    /** Logs in, downloads the assigned seed loss, opens it in the trip manager (the loss list's start button) and taps Home. */
    static HomeDrawerActivity homeDrawer() throws Exception {
        assignedLosses();
        return tripManagerHome();
    }

    /** Opens the loss list's first loss in the trip manager (its start button) and taps Home: the drawer home. */
    static HomeDrawerActivity tripManagerHome() throws Exception {
        TripSelectActivity trip = LossJobsTest.openTripManager();
        trip.findViewById(R.id.btnhome).performClick();
        Intent i = next(trip);
        assertEquals(HomeDrawerActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(HomeDrawerActivity.class, i).setup().get();
    }

    /**
     * Besides the downloaded seed loss (loss date in 2024), makes on Create Loss a loss dated two months back and then
     * one dated today, each date typed as the field shows it; returns today's date as typed.
     */
    static String lossesTwoMonthsBackAndToday(TabsFragmentActivity t) throws Exception {
        String typed = null;
        for (int monthsBack : new int[] {2, 0}) {
            LossJobsTest.tapTab(t, "Create Loss");
            typed = saveLossDated(LossJobsTest.fillNewLoss(t), java.util.Calendar.MONTH, -monthsBack);
        }
        assertEquals(3, LossJobsTest.count("SELECT * FROM LOSS"));
        return typed;
    }

    /** Types in the form's loss date today moved by the amount of the calendar field, as the field shows it, and saves; returns it as typed. */
    static String saveLossDated(CreateLossActivity f, int field, int amount) throws Exception {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(field, amount);
        String typed = new java.text.SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
        f._etLossDt.setText(typed);
        f._btnSave.performClick();
        LossJobsTest.idle(10);
        return typed;
    }

    /**
     * Picks the delete range, taps the delete button and Yes; when the deleting dialog closes, returns the loss dates
     * (as shown, the PAD_DATES LD row) of the losses left, or the GUID of one without.
     */
    static String deleteClaims(android.widget.Spinner range, android.view.View delete, String pick) throws Exception {
        range.setSelection(DownloadJobsTest.items(range).indexOf(pick));
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the dialog's button posts its click
        android.app.Dialog deleting = ShadowDialog.getLatestDialog();
        waitFor(() -> !deleting.isShowing());
        return query("SELECT group_concat(IFNULL(d.TSTAMP, l.GUID_TX), ' ') FROM LOSS l LEFT JOIN PAD_DATES d ON d.PARENT_ID_NB=l.GUID_TX AND d.TYPE='LD'");
    }

    /**
     * The home's Settings tab: "Older than one month" deletes the seed loss of 2024, the loss dated two months back and
     * a loss made today whose date My Losses' Edit changed to 70 days back, and keeps the other of today; "All claims"
     * deletes the rest.
     */
    @Test
    public void settingsTabDeletesClaimsOlderThanOneMonthThenAll() throws Exception {
        TabsFragmentActivity t = assignedLosses();
        String today = lossesTwoMonthsBackAndToday(t);
        String edited = Utils.getKeyValue("LOSSID"); // today's loss, selected in My Losses
        LossJobsTest.selectedRow(t).findViewById(R.id.editLoss).performClick();
        String back = saveLossDated((CreateLossActivity) t.getSupportFragmentManager().findFragmentByTag("Create Loss"), java.util.Calendar.DATE, -70);
        assertEquals(back, query("SELECT strftime('%m/%d/%Y', LOSS_DT) FROM LOSS WHERE GUID_TX=?", edited)); // in the column's form
        LossJobsTest.tapTab(t, "Create Loss");
        assertEquals(today, saveLossDated(LossJobsTest.fillNewLoss(t), java.util.Calendar.DATE, 0));
        LossJobsTest.tapTab(t, "Settings");
        android.view.View s = t.getSupportFragmentManager().findFragmentByTag("Settings").getView();
        assertEquals(today, deleteClaims(s.findViewById(R.id.spindelcrieteria), s.findViewById(R.id.done), "Older than one month"));
        assertNull(deleteClaims(s.findViewById(R.id.spindelcrieteria), s.findViewById(R.id.done), "All claims"));
    }

    /**
     * The drawer home's Settings: "Older than one month" deletes the seed loss of 2024 and the loss dated two months
     * back and keeps today's, "All claims" deletes the rest; Save writes the settings and goes back to the drawer home,
     * whose Downloads item opens the home tabs on Downloads.
     */
    @Test
    public void drawerSettingsDeleteClaimsSaveAndGoHomeToTheDownloadsTab() throws Exception {
        String today = lossesTwoMonthsBackAndToday(assignedLosses());
        HomeDrawerActivity d = tripManagerHome();
        ((ListView) d.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        Intent i = next(d);
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
        assertEquals(today, deleteClaims(s.findViewById(R.id.spndelrange), s.findViewById(R.id.TextView64), "Older than one month"));
        assertNull(deleteClaims(s.findViewById(R.id.spndelrange), s.findViewById(R.id.TextView64), "All claims"));
        ((EditText) s.findViewById(R.id.editTextTrpRange)).setText("7");
        ((CheckBox) s.findViewById(R.id.checkBox1)).setChecked(false); // on-site option
        s.findViewById(R.id.buttonChangeArea).performClick();
        assertEquals("7", config("TRIPRANGE"));
        assertEquals("0", config("SHOWONSITE"));
        i = next(s);
        assertEquals(HomeDrawerActivity.class.getName(), i.getComponent().getClassName());
        d = Robolectric.buildActivity(HomeDrawerActivity.class, i).setup().get();
        ((ListView) d.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        i = next(d);
        assertEquals(TabsFragmentActivity.class.getName(), i.getComponent().getClassName());
        TabsFragmentActivity t = Robolectric.buildActivity(TabsFragmentActivity.class, i).setup().get();
        assertEquals("Downloads", t.mTabHost.getCurrentTabTag());
    }

    /** A user who refused the location permission still gets the drawer home's options, and they open their screens. */
    @Test
    public void drawerHomeShowsItsOptionsWithoutLocationPermission() throws Exception {
        assignedLosses();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeDrawerActivity d = tripManagerHome();
        android.widget.GridView options = d.findViewById(R.id.listView1);
        assertNotNull(options);
        assertEquals(6, options.getAdapter().getCount());
        options.performItemClick(null, 3, 3); // "Documents"
        assertEquals(FranchiseDocumentListActivity.class.getName(), next(d).getComponent().getClassName());
    }

    static android.app.Dialog supportRequest(String phone, String email) throws Exception {
        TabsFragmentActivity t = home("Help");
        SupportActivity f = (SupportActivity) t.getSupportFragmentManager().findFragmentByTag("Help");
        f.getView().findViewById(R.id.buttonSrchItems).performClick();
        android.app.Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editText1)).setText("Readings screen froze");
        ((EditText) dlg.findViewById(R.id.editTextPhn)).setText(phone);
        ((EditText) dlg.findViewById(R.id.editTextEmail)).setText(email);
        dlg.findViewById(R.id.buttonApply).performClick();
        return dlg;
    }

    @Test
    public void supportRequestUploadsTheEncryptedDatabaseZip() throws Exception {
        supportRequest("5550142", "");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("and Database uploaded to server"));
    }

    @Test
    public void supportRequestWithoutPhoneOrEmailIsRefused() throws Exception {
        android.app.Dialog dlg = supportRequest("", "");
        assertTrue(dlg.isShowing());
        assertEquals("Either of phone# or email is required",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Home drawer -> Documents -> Sync from server, with three documents on the stub: one ticked brings that one only,
     * and the dialog's Ok shows it in the franchise list; Download All saves each to its own file, named by its id, and
     * Back shows all three, each row opening its own text.
     */
    @Test
    public void franchiseDocumentListAndFilesAreDownloaded() throws Exception {
        HomeDrawerActivity h = homeDrawer();
        ((android.widget.GridView) h.findViewById(R.id.listView1)).performItemClick(null, 3, 3); // "Documents"
        Intent i = next(h);
        assertEquals("USERDOC", i.getStringExtra("DOCTYPE"));
        FranchiseDocumentListActivity l = Robolectric.buildActivity(FranchiseDocumentListActivity.class, i).setup().get();
        l.findViewById(R.id.buttonChangeArea).performClick(); // "Sync from server"
        DocumentDownloadActivity d = Robolectric.buildActivity(DocumentDownloadActivity.class, next(l)).setup().get();
        d.findViewById(R.id.button2).performClick(); // GETDOCUMENTLIST
        waitFor(() -> d.findViewById(R.id.buttonAll).getVisibility() == android.view.View.VISIBLE);
        assertEquals("doc-0001", CachedInfo._alDocLists.get(0).get_fileId());
        android.view.ViewGroup rows = d.findViewById(R.id.lnr01);
        assertEquals(3, rows.getChildCount());
        for (int k = 0; k < rows.getChildCount(); k++) {
            CheckBox cb = (CheckBox) ((android.view.ViewGroup) rows.getChildAt(k)).getChildAt(0);
            if ("mold-waiver.txt".contentEquals(cb.getText())) cb.performClick();
        }
        d.findViewById(R.id.buttonChangeArea).performClick(); // Download: GETDOCUMENTS of the ticked one
        waitFor(() -> !DocumentDownloadActivity._downloadInProgress && query("SELECT FILENM FROM DOCUMENTS WHERE ID='doc-0002'") != null);
        assertEquals("doc-0002", query("SELECT group_concat(ID) FROM DOCUMENTS"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // Ok
        ShadowLooper.idleMainLooper();
        l = Robolectric.buildActivity(FranchiseDocumentListActivity.class, next(d)).setup().get();
        assertEquals("mold-waiver.txt", String.valueOf(((ListView) l.findViewById(R.id.listView1)).getAdapter().getItem(0)));

        l.findViewById(R.id.buttonChangeArea).performClick();
        DocumentDownloadActivity all = Robolectric.buildActivity(DocumentDownloadActivity.class, next(l)).setup().get();
        all.findViewById(R.id.button2).performClick();
        waitFor(() -> all.findViewById(R.id.buttonAll).getVisibility() == android.view.View.VISIBLE);
        all.findViewById(R.id.buttonAll).performClick(); // GETDOCUMENTS of all
        waitFor(() -> !DocumentDownloadActivity._downloadInProgress && query("SELECT FILENM FROM DOCUMENTS WHERE ID='doc-0003'") != null);
        savedByTheirIds("doc-0001", "doc-0002", "doc-0003");
        all.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        l = Robolectric.buildActivity(FranchiseDocumentListActivity.class, next(all)).setup().get();
        ListView docs = l.findViewById(R.id.listView1);
        assertEquals(3, docs.getAdapter().getCount());
        for (int k = 0; k < 3; k++) {
            LossJobsTest.tapRow(docs, k);
            Intent v = next(l);
            assertEquals(FranchiseDocumentViewActivity.class.getName(), v.getComponent().getClassName());
            assertEquals(stubText(String.valueOf(docs.getAdapter().getItem(k))), new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get(v.getStringExtra("filePath")))));
        }
    }

    /** Each document's DOCUMENTS row names its own file, <id>.<ext> in external storage, which holds the stub's bytes. */
    static void savedByTheirIds(String... ids) throws Exception {
        for (String id : ids) {
            String file = query("SELECT FILENM FROM DOCUMENTS WHERE ID=?", id);
            assertEquals(new java.io.File(android.os.Environment.getExternalStorageDirectory(), id + ".txt").getPath(), file);
            assertEquals(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/documents", id + ".txt"))),
                    new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file))));
        }
    }

    /** The stub's text of the document the list shows under that name. */
    static String stubText(String name) throws Exception {
        String id = query("SELECT ID FROM DOCUMENTS WHERE DISPNM=?", name);
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/documents", id + ".txt")));
    }

    /**
     * Documents downloaded in turn from the franchise list: one ticked, then another ticked, keeps both (the second
     * download deletes no document it did not bring); then the select-all box ticks every row, and Download brings all three.
     */
    @Test
    public void franchiseDocumentsTickedInTurnAreKeptAndSelectAllTicksEveryRow() throws Exception {
        HomeDrawerActivity h = homeDrawer();
        ((android.widget.GridView) h.findViewById(R.id.listView1)).performItemClick(null, 3, 3); // "Documents"
        FranchiseDocumentListActivity l = Robolectric.buildActivity(FranchiseDocumentListActivity.class, next(h)).setup().get();
        l = downloadTicked(l, "mold-waiver.txt", "doc-0002");
        l = downloadTicked(l, "work-authorization.txt", "doc-0001");
        assertEquals("doc-0001,doc-0002", query("SELECT group_concat(ID) FROM (SELECT ID FROM DOCUMENTS ORDER BY ID)"));
        savedByTheirIds("doc-0001", "doc-0002");

        DocumentDownloadActivity d = documentDownloadList(l);
        ((CheckBox) d.findViewById(R.id.checkBox1)).performClick(); // select all
        android.view.ViewGroup rows = d.findViewById(R.id.lnr01);
        for (int k = 0; k < rows.getChildCount(); k++)
            assertTrue(((CheckBox) ((android.view.ViewGroup) rows.getChildAt(k)).getChildAt(0)).isChecked());
        d.findViewById(R.id.buttonChangeArea).performClick(); // Download
        waitFor(() -> !DocumentDownloadActivity._downloadInProgress && query("SELECT FILENM FROM DOCUMENTS WHERE ID='doc-0003'") != null);
        savedByTheirIds("doc-0001", "doc-0002", "doc-0003");
    }

    /** From the franchise list: Sync from server, the list from the stub, the row of that name ticked, Download, Ok. */
    static FranchiseDocumentListActivity downloadTicked(FranchiseDocumentListActivity l, String name, String id) throws Exception {
        DocumentDownloadActivity d = documentDownloadList(l);
        android.view.ViewGroup rows = d.findViewById(R.id.lnr01);
        for (int k = 0; k < rows.getChildCount(); k++) {
            CheckBox cb = (CheckBox) ((android.view.ViewGroup) rows.getChildAt(k)).getChildAt(0);
            if (name.contentEquals(cb.getText())) cb.performClick();
        }
        d.findViewById(R.id.buttonChangeArea).performClick(); // Download
        waitFor(() -> !DocumentDownloadActivity._downloadInProgress && query("SELECT FILENM FROM DOCUMENTS WHERE ID=?", id) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // Ok
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(FranchiseDocumentListActivity.class, next(d)).setup().get();
    }

    /** Sync from server on the franchise list, then the document list from the stub (GETDOCUMENTLIST). */
    static DocumentDownloadActivity documentDownloadList(FranchiseDocumentListActivity l) throws Exception {
        l.findViewById(R.id.buttonChangeArea).performClick(); // "Sync from server"
        DocumentDownloadActivity d = Robolectric.buildActivity(DocumentDownloadActivity.class, next(l)).setup().get();
        d.findViewById(R.id.button2).performClick();
        waitFor(() -> d.findViewById(R.id.buttonAll).getVisibility() == android.view.View.VISIBLE);
        return d;
    }

    /**
     * An asset checked into a warehouse after the equipment download: its queued record names the asset
     * "LGR 3500i" (a space in the GET query), reaches the service, which keeps it, and leaves the queue.
     */
    @Test
    public void queuedAssetRecordWithASpaceReachesTheService() throws Exception {
        TabsFragmentActivity t = home("Downloads");
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[4] = 1; // the "Equipment" cell
        d._btnDownload.performClick();
        waitFor(() -> !DownloadEventHandler._isDownloading && "LGR 3500i".equals(query("SELECT LGR_NM FROM EquipmentMaster WHERE BARCODE='D-1001'")));
        CheckIntoInventoryActivity c = Robolectric.buildActivity(CheckIntoInventoryActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.EditTextBarCode)).setText("WH-1");
        c.findViewById(R.id.ButtonOk).performClick();
        AddAssetsToMasterActivity a = Robolectric.buildActivity(AddAssetsToMasterActivity.class, next(c)).setup().get();
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText("D-1001");
        a.findViewById(R.id.ButtonOk).performClick();
        ((CheckBox) a.findViewById(R.id.CbSelAll)).setChecked(true);
        a.onClick((Button) a.findViewById(R.id.ButtonDone));
        String guid = query("SELECT GUID_TX FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE='D-1001'");
        waitFor(() -> "0".equals(query("SELECT COUNT(*) FROM SERVICEDATA WHERE GUID_TX=?", guid)));
        assertTrue(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/stub-data/contentdetail", guid + ".xml")))
                .contains("<NAME>LGR 3500i</NAME>"));
    }

    /** The legacy home (the timecard's Home button, after its own launcher and login) hosts the home tabs' fragments. */
    @Test
    public void legacyHomeTabsHostTheTabFragments() throws Exception {
        home(null);
        com.fenrotix.mica.timecard.TimecardLauncherActivity launcher =
                Robolectric.buildActivity(com.fenrotix.mica.timecard.TimecardLauncherActivity.class).setup().get();
        com.fenrotix.mica.timecard.LoginActivity tl =
                Robolectric.buildActivity(com.fenrotix.mica.timecard.LoginActivity.class, LossJobsTest.next(launcher)).setup().get();
        tl._efUid.setText("lee.ortiz");
        tl._efPass.setText("Dry!ng42");
        tl.onClick(tl._btnLogin);
        Intent i = LossJobsTest.next(tl);
        assertEquals(com.fenrotix.mica.timecard.HomeActivity.class.getName(), i.getComponent().getClassName());
        com.fenrotix.mica.timecard.HomeActivity th = Robolectric.buildActivity(com.fenrotix.mica.timecard.HomeActivity.class, i).setup().get();
        th.findViewById(R.id.BtnWoHome).performClick();
        i = next(th);
        assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
        android.widget.TabHost tabs = h.findViewById(android.R.id.tabhost);
        assertEquals("mylosses", tabs.getCurrentTabTag());
        assertTrue(h.getSupportFragmentManager().findFragmentByTag("mylosses") instanceof MyLoss);
        tabs.setCurrentTabByTag("help");
        ShadowLooper.idleMainLooper();
        assertTrue(h.getSupportFragmentManager().findFragmentByTag("help") instanceof SupportActivity);
    }

    /** The home tabs turn image upload on for a new user and start the background uploader; "Exit" stops it and closes. */
    @Test
    public void uploadTimerStartsWithTheHomeAndExitStopsIt() throws Exception {
        java.util.concurrent.ScheduledThreadPoolExecutor before = CachedInfo.sch;
        TabsFragmentActivity t = home(null);
        assertEquals("1", config("IMAGEUPLOAD"));
        assertNotNull(CachedInfo.sch);
        assertTrue(CachedInfo.sch != before);
        LossJobsTest.tapTab(t, "Exit");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(CachedInfo.sch);
        assertTrue(t.isFinishing());
    }

    /**
     * The map button of the selected My Losses row opens the map at its loss's address; one the table lacks gets the
     * not-found toast. The device has no geocoding backend (Robolectric's Geocoder answers getFromLocationName(String,
     * int) only when its 60 s wait runs out), so the app asks the web geocoder.
     */
    @Test
    public void myLossesMapButtonOpensTheLossesAddress() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        LossJobsTest.createTwoLosses(home);
        LossJobsTest.deviceApp(Intent.ACTION_VIEW, "geo");
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(false);
        Shadows.shadowOf(home).clearNextStartedActivities();
        LossJobsTest.selectedRow(home).findViewById(R.id.map).performClick();
        Intent map = LossJobsTest.next(home);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:39.7840214,-89.6802377?q=") && map.getDataString().contains("40%20Mill%20St"));
        LossJobsTest.tapTab(home, "Create Loss");
        CreateLossActivity f = LossJobsTest.fillNewLoss(home);
        f._etAdd.setText("7 Nowhere Ln");
        f._btnSave.performClick();
        LossJobsTest.idle(10);
        LossJobsTest.selectedRow(home).findViewById(R.id.map).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ZERO_RESULTS"));
        assertNull(next(home));
    }

    /** A downloaded document opened from the document list (a screen nothing starts): Share offers the document's file to other apps. */
    @Test
    public void documentViewerShareOffersTheOpenDocument() throws Exception {
        freshFileProvider();
        HomeDrawerActivity h = homeDrawer();
        ((android.widget.GridView) h.findViewById(R.id.listView1)).performItemClick(null, 3, 3); // "Documents"
        downloadTicked(Robolectric.buildActivity(FranchiseDocumentListActivity.class, next(h)).setup().get(), "mold-waiver.txt", "doc-0002");
        DocumentListActivity l = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        LossJobsTest.tapRow(l.findViewById(R.id.listView1), 0);
        DocumentViewerActivity v = Robolectric.buildActivity(DocumentViewerActivity.class, next(l)).setup().get();
        LossJobsTest.systemChooser();
        v.findViewById(R.id.BtnShare).performClick();
        Intent chooser = next(v);
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + "|text/plain", send.getAction() + "|" + send.getType());
        assertEquals("content://com.fenrotix.mitigation.provider/external/doc-0002.txt", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM))); // the app's provider, the document's file
    }

    /**
     * A franchise document opened from the list: Share lists the device's share apps, and the one picked gets the
     * document as the app's content URI, with leave to read it (a raw file URI throws on Android 7 and later).
     */
    @Test
    @org.robolectric.annotation.Config(shadows = NoPackageMonitor.class)
    public void franchiseDocumentShareHandsThePickedAppTheOpenDocument() throws Exception {
        freshFileProvider();
        HomeDrawerActivity h = homeDrawer();
        ((android.widget.GridView) h.findViewById(R.id.listView1)).performItemClick(null, 3, 3); // "Documents"
        FranchiseDocumentListActivity l = downloadTicked(Robolectric.buildActivity(FranchiseDocumentListActivity.class, next(h)).setup().get(), "mold-waiver.txt", "doc-0002");
        LossJobsTest.tapRow(l.findViewById(R.id.listView1), 0);
        FranchiseDocumentViewActivity v = Robolectric.buildActivity(FranchiseDocumentViewActivity.class, next(l)).setup().get();
        shareApp();
        android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null); // as Android 7+ starts the app
        try {
            v.findViewById(R.id.BtnShare).performClick();
            ListView apps = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("Mail", String.valueOf(apps.getAdapter().getItem(0)));
            LossJobsTest.tapRow(apps, 0);
        } finally {
            android.os.StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        Intent send = next(v);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.fenrotix.mitigation.provider/external/doc-0002.txt", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** FileProvider keeps the folders it serves in a static cache, which outlives the folders of an earlier test: start it afresh. */
    static void freshFileProvider() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A device app that takes shared files ("Mail", ACTION_SEND of any type). */
    static void shareApp() throws Exception {
        android.content.pm.ActivityInfo ai = new android.content.pm.ActivityInfo();
        ai.packageName = "com.example.mail";
        ai.name = "com.example.mail.Send";
        ai.nonLocalizedLabel = "Mail";
        ai.exported = true;
        ai.applicationInfo = new android.content.pm.ApplicationInfo();
        ai.applicationInfo.packageName = ai.packageName;
        android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_SEND, "*/*");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(ai);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName(ai.packageName, ai.name), f);
    }

    /** The share menu's app list registers a package monitor, which Robolectric's package manager does not take. */
    @org.robolectric.annotation.Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class NoPackageMonitor {
        @org.robolectric.annotation.Implementation
        protected void register(Context context, android.os.Looper looper, boolean externalStorage) {
        }
    }
}
