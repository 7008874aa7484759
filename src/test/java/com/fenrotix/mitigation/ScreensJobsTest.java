package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenrotix.mitigation.util.LossSyncService;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Screens reached from notifications and popups. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    @Before
    public void freshDatabase() throws Exception {
        StartUpTest.freshDatabase();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static void sync(TabsFragmentActivity t) throws Exception {
        Robolectric.buildService(LossSyncService.class, new Intent(t, LossSyncService.class)).create().startCommand(0, 1);
        LossJobsTest.idle(20);
    }

    /** A loss changed on the server raises the loss-sync notification; tapping it lists the updated losses to download. */
    @Test
    public void newerServerVersionNotifiesAndOpensTheUpdatedLosses() throws Exception {
        TabsFragmentActivity t = CoreJobsTest.home(null);
        CoreJobsTest.downloadAssignedLosses(t);
        Utils.updateLossTimeStamp(CoreJobsTest.LOSS); // only losses touched lately are synced
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) t.getSystemService(Context.NOTIFICATION_SERVICE));
        sync(t);
        assertEquals(0, nm.size()); // the phone holds the server's version
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("UPDATE LOSS SET VERSION_ID_NB=0 WHERE GUID_TX=?",
                new Object[] {CoreJobsTest.LOSS});
        sync(t);
        CoreJobsTest.waitFor(() -> nm.size() == 1);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Loss Information", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a device at the manifest's target SDK (34) refuses a PendingIntent that is neither immutable nor mutable
        assertTrue((Shadows.shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        UpdatedLossSelectActivity a = Robolectric.buildActivity(UpdatedLossSelectActivity.class, open).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.textViewMsg)).getText().toString().startsWith("Updated loss(es)."));
        d.findViewById(R.id.btnCancel).performClick();
        assertTrue(a.isFinishing());
    }
}
