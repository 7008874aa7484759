package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.mitigation.camera.CustomCameraActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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

    /** A support request from the Help tab's popup: the stub keeps the text as typed, its spaces as spaces. */
    @Test
    public void supportRequestReachesTheServerAsTyped() throws Exception {
        TabsFragmentActivity t = CoreJobsTest.home("Help");
        SupportActivity f = (SupportActivity) t.getSupportFragmentManager().findFragmentByTag("Help");
        assertTrue(f.getView().getHeight() > 0); // the tab's content gets the room below the tab strip
        f.getView().findViewById(R.id.buttonSrchItems).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editText1)).setText("Sketch tab crashes on save");
        ((EditText) dlg.findViewById(R.id.editTextPhn)).setText("5550142");
        dlg.findViewById(R.id.buttonApply).performClick();
        CoreJobsTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("and Database uploaded to server"));
        String log = new String(Files.readAllBytes(Paths.get("target/stub-data/UPLOADDBFILE.log")), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Call Back#5550142  \nSketch tab crashes on save\tfooter=bb"));
    }

    /**
     * The carrier loss found on Search Loss and opened from My Losses: its downloaded web tab asks the server for its
     * page, and the tab's WebView loads the stub page of that loss and tab.
     */
    @Test
    public void workflowWebTabLoadsThePageOfItsLossAndTab() throws Exception {
        QuickmenuTabActivity q = ExportJobsTest.ortizExportTab(CoreJobsTest.home(null));
        WebView web = LossJobsTest.workspaceTab(q, "Carrier Portal").findViewById(R.id.psywebview);
        CoreJobsTest.waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals("https://portal.example/demo/workflowtab.event?params=" + ExportJobsTest.ORTIZ + "%7CCARRIER", url);
        String page = com.fenrotix.mitigation.util.http.HttpUtils.getHttpGetResponse(url);
        assertTrue(page, page.contains("for " + ExportJobsTest.ORTIZ + "|CARRIER"));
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

    /** The in-app camera opened from a loss's pictures list, its preview shown, then closed with Back: the camera it
     *  opened first is released like the one its preview used, so the next opening finds the camera free. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void inAppCameraReleasesEveryCameraItOpenedWhenClosed() throws Exception {
        AllPicFragment f = PicturesJobsTest.newLossPictures(LossJobsTest.home(null));
        f.getView().findViewById(R.id.imgcamera).performClick();
        ActivityController<CustomCameraActivity> c = Robolectric.buildActivity(CustomCameraActivity.class,
                Shadows.shadowOf(f.getActivity()).getNextStartedActivity()).setup();
        Camera first = (Camera) PicturesJobsTest.field(c.get(), "camera");
        ShadowSurfaceView.FakeSurfaceHolder h = Shadows.shadowOf((SurfaceView) c.get().findViewById(R.id.camerasurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h); // the device shows the preview
        h.emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 1200);
        Camera preview = (Camera) PicturesJobsTest.field(c.get(), "camera");
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.pause();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceDestroyed(h);
        c.stop().destroy();
        assertTrue("the camera opened with the screen stays open", Shadows.shadowOf(first).isReleased());
        assertTrue(Shadows.shadowOf(preview).isReleased());
    }
}
