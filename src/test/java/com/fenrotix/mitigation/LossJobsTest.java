package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Loss jobs: create, search/download, pick, notes, dates, action items, trip manager. */
@RunWith(RobolectricTestRunner.class)
public class LossJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    /** Logs the stub user in, then opens the home tabs on the given tab. */
    static TabsFragmentActivity home(String tab) throws Exception {
        assertNotNull(LoginTest.submit(LoginTest.loginScreen(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabsFragmentActivity.class).putExtra("tab", tab);
        return Robolectric.buildActivity(TabsFragmentActivity.class, i).setup().get();
    }

    static int count(String sql, String... args) {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    static String one(String sql, String... args) {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    static void idle(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static CreateLossActivity fillNewLoss(TabsFragmentActivity home) {
        CreateLossActivity f = (CreateLossActivity) home.getSupportFragmentManager().findFragmentByTag("Create Loss");
        System.out.println("FRAN " + f._spinnerfran.getCount() + " pos " + f._spinnerfran.getSelectedItemPosition());
        if (f._spinnerfran.getSelectedItemPosition() == 0) f._spinnerfran.setSelection(1);
        f._etOwFname.setText("Ann");
        f._etAdd.setText("12 Elm St");
        f._etTenantFirstName.setText("Tom");
        f._etTenantAddress.setText("14 Elm St");
        f._etHph.setText("5551234567");
        f._etLossDt.setText("03-14-2024");
        return f;
    }

    @Test
    public void createLossWritesLossDatesAndContacts() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        CreateLossActivity f = fillNewLoss(home);
        f._btnSave.performClick();
        idle(20);
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery("SELECT * FROM LOSS", null);
        System.out.println("LOSS " + android.database.DatabaseUtils.dumpCursorToString(c));
        c.close();
        for (String t : new String[] {"PAD_DATES", "CONTACT", "LOSSCONTACT", "ADDRESS", "PHONE"}) {
            c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery("SELECT * FROM " + t, null);
            System.out.println(t + " " + android.database.DatabaseUtils.dumpCursorToString(c));
            c.close();
        }
    }
}
