package com.fenrotix.mica.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mitigation.MicaMitigationActivity;
import com.fenrotix.mitigation.StubServers;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The timecard module's own start from its launcher: its tables, then login against the stub service. */
@RunWith(RobolectricTestRunner.class)
public class TimecardTest {

    static Intent next(Activity a) throws Exception {
        return next(a, 400);
    }

    static Intent next(Activity a, int tries) throws Exception {
        Intent next = null;
        for (int i = 0; i < tries && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    static <T extends Activity> T build(Class<T> cls, Intent i) {
        assertNotNull(cls.getSimpleName() + " was not started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Each test's own database: the two initialisers keep their helpers in statics. */
    static void freshDatabase() throws Exception {
        for (Class<?> c : new Class<?>[] { DBInitializer.class, com.fenrotix.mitigation.util.data.DBInitializer.class }) {
            Field f = c.getDeclaredField("_helper");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The timecard's launcher, up to the login screen it opens. */
    static LoginActivity launch() throws Exception {
        TimecardLauncherActivity launcher = Robolectric.buildActivity(TimecardLauncherActivity.class).setup().get();
        return build(LoginActivity.class, next(launcher));
    }

    static Intent submit(LoginActivity a, String user, String password) throws Exception {
        a._efUid.setText(user);
        a._efPass.setText(password);
        a.onClick(a._btnLogin);
        return next(a, user.isEmpty() ? 20 : 400);
    }

    static int tables() {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name IN ('WORKORDERMASTER','WORKORDERCREW','OUTGOINGQUEUE','GPSPOLICY','CREWINFO','WORKORDERTYPES')", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The manifest check on, the stub up, the test's own database. */
    static void start0() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StubServers.start();
        freshDatabase();
    }

    private Thread.UncaughtExceptionHandler _handler;

    @Before
    public void start() throws Exception {
        _handler = Thread.getDefaultUncaughtExceptionHandler();
        start0();
    }

    /** The app's start sets its crash handler (relaunch and exit) for the process: it ends with this test's. */
    @After
    public void closeDb() {
        Thread.setDefaultUncaughtExceptionHandler(_handler);
        DBInitializer.getDbHelper().close();
    }

    @Test
    public void firstRunCreatesTheTimecardTablesThenLogsIn() throws Exception {
        LoginActivity a = launch();
        assertEquals(6, tables());
        // a mistake the screen checks: no user name
        assertNull(submit(a, "", "Dry!ng42"));
        build(HomeActivity.class, submit(a, "lee.ortiz", "Dry!ng42"));
    }

    /** The mitigation app started first (its META_INFO row is there): the timecard still finds its tables. */
    @Test
    public void afterTheAppsFirstStartTheTimecardHasItsTablesAndAPasswordWithHashLogsIn() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MicaMitigationActivity app = Robolectric.buildActivity(MicaMitigationActivity.class).setup().get();
        assertEquals(com.fenrotix.mitigation.LoginActivity.class.getName(), next(app, 600).getComponent().getClassName());

        LoginActivity a = launch();
        assertEquals(6, tables());
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery("SELECT LOSSNAME FROM WORKORDERCREW", null);
        c.close();
        // dana.reyes's password holds a '#', which a raw URL cuts off
        build(HomeActivity.class, submit(a, "dana.reyes", "Water#2024"));
    }
}
