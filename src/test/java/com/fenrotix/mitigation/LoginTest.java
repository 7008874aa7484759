package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.fenrotix.mitigation.util.data.DBInitializer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Password login against the stub service, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    @Before
    public void deviceCheck() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** The login screen the launcher opens, built from the Intent it started. */
    static LoginActivity loginScreen() throws Exception {
        return Robolectric.buildActivity(LoginActivity.class, StartUpTest.launch()).setup().get();
    }

    static Intent submit(LoginActivity a, String uid, String pass, String lic, String code) throws Exception {
        ((EditText) a.findViewById(R.id.uid)).setText(uid);
        ((EditText) a.findViewById(R.id.pass)).setText(pass);
        ((EditText) a.findViewById(R.id.License)).setText(lic);
        ((EditText) a.findViewById(R.id.acccode)).setText(code);
        a.onClick(a.findViewById(R.id.loginok));
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    static int supervisors() {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery("SELECT * FROM SUPERVISORINFO", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void validUserIsStoredAndShownTheLicence() throws Exception {
        LoginActivity a = loginScreen();
        Intent next = submit(a, "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo");
        assertNotNull(next);
        assertEquals(LicenseDisplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, supervisors());
    }

    @Test
    public void wrongLicenceKeyIsRefused() throws Exception {
        LoginActivity a = loginScreen();
        assertNull(submit(a, "dana.reyes", "Water#2024", "MICA-0000-0000-0000", "demo"));
        assertEquals(0, supervisors());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity a = loginScreen();
        assertNull(submit(a, "dana.reyes", "", "MICA-7F3K-22QX-0001", "demo"));
        assertNotNull(((EditText) a.findViewById(R.id.pass)).getError());
    }
}
