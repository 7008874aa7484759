package com.fenrotix.mica.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mitigation.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The timecard module's own start: first-run tables, then login against the stub service. */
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

    @Test
    public void firstRunCreatesTheTimecardTablesThenLogsIn() throws Exception {
        StubServers.start();
        TimecardLauncherActivity launcher = Robolectric.buildActivity(TimecardLauncherActivity.class).setup().get();
        Intent login = next(launcher);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name IN ('WORKORDERMASTER','OUTGOINGQUEUE','GPSPOLICY')", null);
        assertEquals(3, c.getCount());
        c.close();

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a._efUid.setText("lee.ortiz");
        a._efPass.setText("Dry!ng42");
        a.onClick(a._btnLogin);
        Intent home = next(a);
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void emptyUserNameIsRefused() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a._efPass.setText("Water#2024");
        a.onClick(a._btnLogin);
        assertNull(next(a, 20));
    }
}
