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

import com.fenrotix.mitigation.ui.event.DownloadEventHandler;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.LossSyncService;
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

    /** Logs in, accepts the licence, and opens the home tabs it leads to (with the given tab, if any). */
    static TabsFragmentActivity home(String tab) throws Exception {
        LicenseDisplayActivity l = Robolectric.buildActivity(LicenseDisplayActivity.class, login()).setup().get();
        l.findViewById(R.id.ButtonAccept).performClick();
        Intent tabs = next(l);
        if (tab != null) tabs.putExtra("tab", tab);
        return Robolectric.buildActivity(TabsFragmentActivity.class, tabs).setup().get();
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
        login(); // leaves the APICONFIG row the identity API needs
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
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

    @Test
    public void downloadTabStoresTheNoteMacros() throws Exception {
        TabsFragmentActivity t = home("Downloads");
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[10] = 1; // the "Note Macro" cell
        d._btnDownload.performClick();
        waitFor(() -> !DownloadEventHandler._isDownloading
                && "2".equals(query("SELECT COUNT(*) FROM NOTEMACRO")));
        assertEquals("Arrival", query("SELECT MACRO_NM FROM NOTEMACRO WHERE GUID_TX=?", "nm-0001"));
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

    @Test
    public void assignedLossesAreDownloaded() throws Exception {
        downloadAssignedLosses(home(null));
        assertEquals("1001", query("SELECT USER_ID_NB FROM LOSS WHERE GUID_TX=?", LOSS));
    }

    @Test
    public void lossSyncTakesTheServersVersion() throws Exception {
        TabsFragmentActivity t = home(null);
        downloadAssignedLosses(t);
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
}
