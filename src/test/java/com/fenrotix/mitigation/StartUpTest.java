package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.fenrotix.mitigation.util.data.DBInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

/** The launcher: permission gate, then the database set-up, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** The stub, with its certificate, is up before the first request: the JVM reads its trust store once, at its first HTTPS call. */
    @org.junit.BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    @org.junit.Before
    public void deviceCheck() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * DBInitializer keeps its helper in a static field, which outlives the test that opened it; each
     * launch starts from the new test's own (empty) database.
     */
    static void freshDatabase() throws Exception {
        java.lang.reflect.Field f = DBInitializer.class.getDeclaredField("_helper");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the launcher until DBInitializer has handed on to the next screen, and returns that Intent. */
    static Intent launch() throws Exception {
        grantAll();
        MicaMitigationActivity activity = Robolectric.buildActivity(MicaMitigationActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the start-up opened no screen", next);
        return next;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartCreatesTheDatabaseAndOpensLogin() throws Exception {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        saveScreenshot(Robolectric.buildActivity(LoginActivity.class, next).setup().get().getWindow().getDecorView());
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name IN ('SUPERVISORINFO','USERCONFIGURATIONS','APICONFIG')", null);
        assertEquals(3, c.getCount());
        c.close();
    }

    /**
     * A fresh install started from the timecard's launcher: its login and home store the work-order types and the GPS
     * policy. Then the app's own launcher makes the app's tables, its login opens home and a loss is created there; the
     * timecard's rows stay.
     */
    @Test
    public void timecardFirstThenTheAppLogsInAndCreatesALossKeepingTheTimecardsRows() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        java.lang.reflect.Field timecardHelper = com.fenrotix.mica.timecard.data.DBInitializer.class.getDeclaredField("_helper");
        timecardHelper.setAccessible(true);
        try {
            StubServers.start();
            freshDatabase();
            timecardHelper.set(null, null);
            android.app.Activity launcher = Robolectric.buildActivity(com.fenrotix.mica.timecard.TimecardLauncherActivity.class).setup().get();
            Intent next = LossJobsTest.next(launcher);
            assertEquals(com.fenrotix.mica.timecard.LoginActivity.class.getName(), next.getComponent().getClassName());
            com.fenrotix.mica.timecard.LoginActivity login = Robolectric.buildActivity(com.fenrotix.mica.timecard.LoginActivity.class, next).setup().get();
            login._efUid.setText("lee.ortiz");
            login._efPass.setText("Dry!ng42");
            login.onClick(login._btnLogin);
            next = LossJobsTest.next(login);
            assertEquals(com.fenrotix.mica.timecard.HomeActivity.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(com.fenrotix.mica.timecard.HomeActivity.class, next).setup();
            for (int i = 0; i < 300 && (LossJobsTest.count("SELECT * FROM WORKORDERTYPES") == 0 || LossJobsTest.count("SELECT * FROM GPSPOLICY") == 0); i++)
                LossJobsTest.idle(1);
            int types = LossJobsTest.count("SELECT * FROM WORKORDERTYPES");
            assertTrue(types > 0);

            String guid = LossJobsTest.createLoss();
            assertEquals("Ann", LossJobsTest.one("SELECT CONTACT_NM FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE='Property Owner'", guid));
            assertEquals(types, LossJobsTest.count("SELECT * FROM WORKORDERTYPES"));
            assertEquals("30", LossJobsTest.one("SELECT SYNC FROM GPSPOLICY"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            com.fenrotix.mica.timecard.data.DBInitializer.getDbHelper().close();
            timecardHelper.set(null, null);
            freshDatabase();
        }
    }

    /** The start's screenshot of the first screen, target/first-screen.png (README, "Start the program"). */
    static void saveScreenshot(View root) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1280);
        Bitmap bitmap = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
