package com.fenrotix.mitigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.camera.CameraControllerV2WithPreview;
import com.fenrotix.mitigation.camera.CustomCameraActivity2;
import com.fenrotix.mitigation.camera.CustomCameraV2;
import com.fenrotix.mitigation.ui.event.FloorPlanDownloadHandler;
import com.fenrotix.mitigation.util.BGImageSenderService;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Pictures: in-app camera save, annotate, background upload through the presigned target, server floor-plan image, signature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp") // the tablet the crews use: the tab's picture tree has room to be tapped
public class PicturesJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    /** Each test has a fresh app and database; the app keeps its DB helper in a static across tests. */
    @Before
    public void freshDatabase() throws Exception {
        StartUpTest.freshDatabase();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** From the home tabs: downloads the Master List (the picture tags) on the Downloads tab if asked, saves a new loss on
     *  Create Loss, adds a level for each list of room names given (see levels), opens the loss from My Losses and selects
     *  its Pictures tab. */
    static ActivityController<QuickmenuTabActivity> newLossPicturesTab(TabsFragmentActivity home, boolean masterList, String[]... rooms) throws Exception {
        if (masterList) {
            LossJobsTest.tapTab(home, "Downloads");
            DownloadActivity d = (DownloadActivity) home.getSupportFragmentManager().findFragmentByTag("Downloads");
            d.flagArr[8] = 1; // the "Master List" cell
            d._btnDownload.performClick();
            waitFor(() -> !com.fenrotix.mitigation.ui.event.DownloadEventHandler._isDownloading
                    && LossJobsTest.count("SELECT * FROM CAMERAIMAGE_TAG_MASTER") == 2);
            LossJobsTest.idle(5);
        }
        LossJobsTest.tapTab(home, "Create Loss");
        LossJobsTest.fillNewLoss(home)._btnSave.performClick();
        LossJobsTest.idle(10);
        levels(rooms);
        android.widget.ListView losses = home.findViewById(R.id.LvLosses);
        losses.getAdapter().getView(0, null, losses).findViewById(R.id.btnmitigation).performClick();
        ActivityController<QuickmenuTabActivity> q = Robolectric.buildActivity(QuickmenuTabActivity.class, LossJobsTest.next(home)).setup();
        q.get().tabLayout.getTabAt(CachedInfo._picTabActivity).select();
        ShadowLooper.idleMainLooper();
        return q;
    }

    /** For each list of room names, a level of the selected loss saved on the level screen (Main Level, Level Basement,
     *  2nd Floor ...), whose floor-plan screen, with that level picked, adds each room on its Areas view. */
    static void levels(String[]... rooms) throws Exception {
        for (int k = 0; k < rooms.length; k++) {
            ActivityController<FpDefinitionActivity> fp = RoomJobsTest.level(new Intent(RuntimeEnvironment.getApplication(), CreateLevelActivity.class), k + 1, null);
            DrawFloorPlanActivity2 d = RoomJobsTest.plan(fp.get());
            android.widget.ListView l = (android.widget.ListView) field(d, "_lvLevels"); // the new level's row picked
            String name = LossJobsTest.one("SELECT LEVEL_NM FROM DRY_LEVEL ORDER BY ROWID DESC LIMIT 1");
            int p = 0;
            while (!LossJobsTest.texts(l.getAdapter().getView(p, null, l)).contains(name)) p++;
            l.performItemClick(null, p, p);
            ((android.widget.RadioButton) d.getView().findViewById(R.id.radioButton2)).performClick();
            for (String r : rooms[k]) RoomJobsTest.sizes(RoomJobsTest.roomScreen(fp.get(), d, -1), 1, r, "10", "12", "8");
        }
    }

    /** newLossPicturesTab without the Master List, its "External" node tapped. */
    static AllPicFragment newLossPictures(TabsFragmentActivity home) throws Exception {
        newLossPicturesTab(home, false);
        AllPicFragment f = PictureFragmentActivity.logFrag;
        tapNode(f, "External");
        return f;
    }

    /** Taps (a finger's touch) the tree node whose label starts with the given text, the tree in the window and the row's
     *  middle in the tree (tapRow scrolls the row to it); returns the label. */
    static String tapNode(AllPicFragment f, String label) throws Exception {
        com.fenrotix.mitigation.treeview.TreeViewList tree = f.getView().findViewById(R.id.pictureTreeView);
        com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter<Long> t = (com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter<Long>) tree.getAdapter();
        for (int pos = 0; pos < t.getCount(); pos++) {
            String text = ((com.fenrotix.mitigation.treeview.NodeInfo) t.getManager().getNodeInfo(t.getTreeId(pos)).getNode()).toString();
            if (text.startsWith(label)) {
                LossJobsTest.tapRow(tree, pos);
                int row = tree.getChildAt(pos - tree.getFirstVisiblePosition()).getHeight();
                assertTrue("a finger misses " + text + "'s row of " + row + " px in a tree of " + tree.getHeight() + " px", row / 2 < tree.getHeight());
                LossJobsTest.inWindow(tree);
                gridLoaded(f);
                return text;
            }
        }
        return null;
    }

    /** Signs in, creates a loss on the Create Loss tab and selects it the way the loss list does (LOSSID). */
    static String selectNewLoss() throws Exception {
        assertNotNull(LoginTest.submit(LoginTest.loginScreen(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo"));
        StartUpTest.launch();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TabsFragmentActivity.class).putExtra("tab", "Create Loss");
        LossJobsTest.fillNewLoss(Robolectric.buildActivity(TabsFragmentActivity.class, i).setup().get())._btnSave.performClick();
        LossJobsTest.idle(20);
        String guid = LossJobsTest.one("SELECT GUID_TX FROM LOSS ORDER BY ROWID DESC LIMIT 1");
        assertNotNull(guid);
        Utils.setKeyValue("LOSSID", guid);
        return guid;
    }

    static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The in-app camera's JPEG callback (the shadow camera hands it no bytes, so a JPEG is handed in). */
    static String takePhoto(String parentId, String parentType) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomCameraActivity.class)
                .putExtra("ParentId", parentId).putExtra("ParentType", parentType).putExtra("TAG", "FRONT");
        CustomCameraActivity a = Robolectric.buildActivity(CustomCameraActivity.class, i).setup().get();
        Camera.PictureCallback cb = (Camera.PictureCallback) field(a, "_jPegCallBack");
        cb.onPictureTaken(jpeg(64, 48), (Camera) field(a, "camera"));
        return LossJobsTest.one("SELECT GUID_TX FROM LOSSPIC WHERE PARENT_ID_TX=? ORDER BY ROWID DESC LIMIT 1", parentId);
    }

    /** The in-app camera from the Pictures tab of a new loss, its tree showing External's row whole, tags from the first
     *  download: a shot with the picked tag, one with none; back on the tab the node counts both and the grid draws them.
     *  Three more shots later the icons, the legend, Apply, Download All and the picture tree still have room in the
     *  800 x 1280 dp window (the grid scrolls instead), and the icon takes a sixth. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void inAppCameraOnANewLossStoresEachShotAndTheTabFollows() throws Exception {
        ActivityController<QuickmenuTabActivity> q = newLossPicturesTab(LossJobsTest.home(null), true);
        AllPicFragment f = PictureFragmentActivity.logFrag;
        String loss = Utils.getKeyValue("LOSSID");
        rowWhole(f, 0);
        assertEquals("External [0]", tapNode(f, "External"));
        f.getView().findViewById(R.id.imgcamera).performClick();
        Intent i = Shadows.shadowOf(q.get()).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), i);
        q.pause();
        CustomCameraActivity a = Robolectric.buildActivity(CustomCameraActivity.class, i).setup().get();
        Spinner tags = a.findViewById(R.id.spinnerDehuClassic);
        assertEquals("Select|Before|After", tags.getItemAtPosition(0) + "|" + tags.getItemAtPosition(1) + "|" + tags.getItemAtPosition(2));
        tags.setSelection(2);
        Camera.PictureCallback cb = (Camera.PictureCallback) field(a, "_jPegCallBack");
        cb.onPictureTaken(jpeg(64, 48), (Camera) field(a, "camera"));
        a = Robolectric.buildActivity(CustomCameraActivity.class, i).setup().get(); // the camera opened again, no tag picked
        cb = (Camera.PictureCallback) field(a, "_jPegCallBack");
        cb.onPictureTaken(jpeg(64, 48), (Camera) field(a, "camera"));
        assertEquals("AFTER,", LossJobsTest.one("SELECT GROUP_CONCAT(TAG) FROM (SELECT TAG FROM LOSSPIC WHERE PARENT_ID_TX=? AND PARENT_TYPE='LOSS' ORDER BY ROWID)", loss));
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        q.resume(); // back on the Pictures tab
        gridLoaded(f);
        assertEquals("External [2]", tapNode(f, "External"));
        GridView g = (GridView) field(f, "_gridViewPic");
        assertEquals(2, g.getAdapter().getCount());
        assertTrue(((android.widget.ImageView) cell(f, 1).findViewById(R.id.imageView11)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        String shown = ((TextView) cell(f, 0).findViewById(R.id.textViewTag)).getText() + "|" + ((TextView) cell(f, 1).findViewById(R.id.textViewTag)).getText();
        assertTrue(shown, shown.contains("Tag: After") && shown.contains("Tag: Click to add"));
        for (int n = 3; n <= 5; n++) shoot(f, 1);
        ShadowLooper.idleMainLooper();
        inWindow(q, f, R.id.imgcamera, R.id.imggallery, R.id.imgdwpic, R.id.imgpicedit, R.id.imgpicdel, R.id.imghome, R.id.tableRowLegend,
                R.id.buttonApply, R.id.buttonDownloadAll, R.id.pictureTreeView);
        shoot(f, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(6, g.getAdapter().getCount());
        assertTrue("the grid does not scroll", g.canScrollVertically(1));
    }

    /** The tab's tree shows its row at that position whole. */
    static void rowWhole(AllPicFragment f, int pos) {
        android.widget.ListView tree = f.getView().findViewById(R.id.pictureTreeView);
        View row = tree.getChildAt(pos - tree.getFirstVisiblePosition());
        assertTrue("row " + pos + " lies at " + row.getTop() + " to " + row.getBottom() + " px in a tree of " + tree.getHeight() + " px",
                row.getTop() >= 0 && row.getBottom() <= tree.getHeight());
    }

    /** Each view of the tab is shown whole in the workspace's window (LossJobsTest.inWindow). */
    static void inWindow(ActivityController<QuickmenuTabActivity> q, AllPicFragment f, int... ids) {
        for (int id : ids) LossJobsTest.inWindow(f.getView().findViewById(id));
    }

    /** A loss of three levels and eleven rooms, Kitchen picked in the tree and three shots of the tab's camera icon: in the
     *  800 x 1280 dp window the grid draws the pictures and the tree its nodes, each with room of its own (each scrolls
     *  inside itself), and the camera icon, the legend, Apply and Download All stay in the window. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void pictureTreeOfManyRoomsLeavesTheGridRoom() throws Exception {
        ActivityController<QuickmenuTabActivity> q = newLossPicturesTab(LossJobsTest.home(null), false,
                new String[] {"Kitchen", "Dining", "Living", "Hall"}, new String[] {"Laundry", "Storage", "Office", "Gym"},
                new String[] {"Bedroom", "Bath", "Closet"});
        AllPicFragment f = PictureFragmentActivity.logFrag;
        assertEquals("Kitchen [0]", tapNode(f, "Kitchen"));
        for (int n = 0; n < 3; n++) shoot(f, 0, "Kitchen");
        q.pause().resume(); // back on the tab from the camera
        gridLoaded(f);
        assertEquals("Kitchen [3]", tapNode(f, "Kitchen"));
        ShadowLooper.idleMainLooper();
        inWindow(q, f, R.id.imgcamera, R.id.tableRowLegend, R.id.buttonApply, R.id.buttonDownloadAll, R.id.gridViewPicture, R.id.pictureTreeView);
        GridView g = (GridView) field(f, "_gridViewPic");
        assertEquals(3, g.getAdapter().getCount());
        assertTrue("the grid shows less than half a picture: " + g.getHeight() + " px",
                g.getChildCount() > 0 && 2 * g.getHeight() > g.getChildAt(0).getHeight());
        android.widget.ListView tree = f.getView().findViewById(R.id.pictureTreeView);
        assertTrue("the tree holds " + tree.getAdapter().getCount() + " nodes", tree.getAdapter().getCount() >= 15);
        assertTrue("the tree draws " + tree.getChildCount() + " rows", tree.getChildCount() > 1);
        assertTrue("the tree does not scroll", tree.canScrollVertically(1));
    }

    /** A new loss of one level of four rooms on the tablet held landscape, the LineItems tab's way: the tab's icons and
     *  buttons stand in the 1280 x 800 dp window and leave the tree and the grid room: Hall is picked by a tap, the grid
     *  shows its shot, and External's row, tapped, shows whole. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void pictureTreeOfFourRoomsInLandscapeLetsARoomBePickedAndShotInto() throws Exception {
        ActivityController<QuickmenuTabActivity> q = newLossPicturesTab(LossJobsTest.home(null), false, new String[] {"Kitchen", "Dining", "Living", "Hall"});
        AllPicFragment f = PictureFragmentActivity.logFrag;
        assertEquals("Hall [0]", tapNode(f, "Hall"));
        shoot(f, 0, "Hall");
        q.pause().resume(); // back on the tab from the camera
        gridLoaded(f);
        assertEquals("Hall [1]", tapNode(f, "Hall"));
        ShadowLooper.idleMainLooper();
        inWindow(q, f, R.id.imgcamera, R.id.imggallery, R.id.imgdwpic, R.id.imgpicedit, R.id.imgpicdel, R.id.imghome, R.id.buttonApply,
                R.id.buttonDownloadAll, R.id.gridViewPicture, R.id.pictureTreeView);
        GridView g = (GridView) field(f, "_gridViewPic");
        assertEquals(1, g.getAdapter().getCount());
        assertEquals("cells the grid draws", 1, g.getChildCount());
        assertEquals("External [0]", tapNode(f, "External"));
        rowWhole(f, 0);
    }

    /** Before any tag download the camera's tag list is empty: the shot is still stored, with no tag. */
    @Test
    public void inAppCameraWithoutPictureTagsStoresTheShotUntagged() throws Exception {
        AllPicFragment f = newLossPictures(LossJobsTest.home(null));
        String loss = Utils.getKeyValue("LOSSID");
        f.getView().findViewById(R.id.imgcamera).performClick();
        CustomCameraActivity a = Robolectric.buildActivity(CustomCameraActivity.class, Shadows.shadowOf(f.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals(0, ((Spinner) a.findViewById(R.id.spinnerDehuClassic)).getCount());
        ((Camera.PictureCallback) field(a, "_jPegCallBack")).onPictureTaken(jpeg(64, 48), (Camera) field(a, "camera"));
        assertEquals("|LOSS|1", LossJobsTest.one("SELECT TAG||'|'||PARENT_TYPE||'|'||ACTIVE FROM LOSSPIC WHERE PARENT_ID_TX=?", loss));
    }

    @Test
    public void inAppCameraRecordsTheJpegAndItsRow() throws Exception {
        String loss = selectNewLoss();
        String guid = takePhoto(loss, "LOSS");
        assertNotNull("no LOSSPIC row for the shot", guid);
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", guid);
        assertTrue(new File(path).length() > 0);
        assertEquals(loss, LossJobsTest.one("SELECT LOSS_GUID FROM LOSSPIC WHERE GUID_TX=?", guid));
        assertEquals("FRONT|LOSS|0|1", LossJobsTest.one(
                "SELECT TAG||'|'||PARENT_TYPE||'|'||ISUPLOADED||'|'||ACTIVE FROM LOSSPIC WHERE GUID_TX=?", guid));
    }

    /** Opens the annotator on a new uploaded photo as AllPicFragment's edit button does, draws a rectangle if asked, and saves. */
    static String[] annotate(boolean draw) throws Exception {
        String loss = selectNewLoss();
        String guid = takePhoto(loss, "LOSS");
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", guid);
        DBInitializer.getDbHelper().getWritableDatabase().execSQL(
                "UPDATE LOSSPIC SET ISUPLOADED='1', CLOUD_UPLOAD_STATUS=4 WHERE GUID_TX=?", new Object[] {guid});
        byte[] before = Files.readAllBytes(new File(path).toPath());
        annotate(new Intent(RuntimeEnvironment.getApplication(), ImageAnnotateActivity.class)
                .putExtra("ImagePath", path).putExtra("Edit", "true").putExtra("Id", loss).putExtra("Type", "LOSS")
                .putExtra("IMAGE_GUID", guid).putExtra("latitude", "0").putExtra("longitude", "0"), draw);
        boolean rewritten = !java.util.Arrays.equals(before, Files.readAllBytes(new File(path).toPath()));
        return new String[] {guid, path, String.valueOf(rewritten)};
    }

    /** The annotator built from the Intent given: its page loaded, a rectangle drawn if asked, and saved. */
    static void annotate(Intent i, boolean draw) throws Exception {
        ImageAnnotateActivity a = Robolectric.buildActivity(ImageAnnotateActivity.class, i).setup().get();
        WebView wv = a.findViewById(R.id.myview1);
        Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/floorplan/imageannotate.html");
        if (draw) a.findViewById(R.id.imageViewRect).performClick();
        a.findViewById(R.id.ImgSavePic).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("saveImage()", Shadows.shadowOf(wv).getLastEvaluatedJavascript());
        Shadows.shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"version\":\"2.4.3\",\"objects\":["
                + (draw ? "{\"type\":\"rect\",\"left\":100,\"top\":100,\"width\":300,\"height\":200,\"stroke\":\"#ff0000\","
                + "\"strokeWidth\":8,\"strokeMiterLimit\":10,\"scaleX\":1,\"scaleY\":1}" : "")
                + "],\"backgroundImage\":{\"type\":\"image\",\"left\":0,\"top\":0,\"scaleX\":1,\"scaleY\":1}}");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void annotationJsonIsDrawnOntoThePictureAndQueuesItAgain() throws Exception {
        String[] p = annotate(true);
        assertEquals("0|0|" + p[1], LossJobsTest.one(
                "SELECT ISUPLOADED||'|'||CLOUD_UPLOAD_STATUS||'|'||PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", p[0]));
        assertEquals("true", p[2]);
    }

    @Test
    public void annotatorSavedWithoutEditsLeavesThePictureAsUploaded() throws Exception {
        String[] p = annotate(false);
        assertEquals("1|4", LossJobsTest.one("SELECT ISUPLOADED||'|'||CLOUD_UPLOAD_STATUS FROM LOSSPIC WHERE GUID_TX=?", p[0]));
        assertEquals("false", p[2]);
    }

    /** An annotated photo keeps its format: the .jpg the camera took is rewritten as a JPEG, which the upload sends. */
    @Test
    public void annotatedPictureIsStillAJpeg() throws Exception {
        byte[] b = Files.readAllBytes(new File(annotate(true)[1]).toPath());
        assertTrue("not JPEG bytes", b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8);
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void backgroundUploadPutsThePictureToThePresignedUrlAndConfirmsIt() throws Exception {
        String loss = selectNewLoss();
        String guid = takePhoto(loss, "LOSS");
        Robolectric.buildIntentService(BGImageSenderService.class, new Intent()).handleIntent();
        assertEquals("4|1", LossJobsTest.one(
                "SELECT CLOUD_UPLOAD_STATUS||'|'||ISUPLOADED FROM LOSSPIC WHERE GUID_TX=?", guid));
        assertEquals(1, Utils.getLossVersion(loss));
        // the stub lists the stored picture for the loss with a presigned URL that returns the bytes sent
        String list = post("GETCLOUDPICTURE", "<ServiceDataModels><REQUEST_PICTUREINFO><ParentType>LOSS</ParentType>"
                + "<ParentId>" + loss + "</ParentId><RequestIds>" + guid + "</RequestIds><ProjectId>" + loss
                + "</ProjectId></REQUEST_PICTUREINFO></ServiceDataModels>");
        String url = list.substring(list.indexOf("<URL>") + 5, list.indexOf("</URL>")).replace("&amp;", "&");
        byte[] stored = fetch(url);
        assertTrue(stored.length > 2 && (stored[0] & 0xff) == 0xFF && (stored[1] & 0xff) == 0xD8);
    }

    @Test
    public void backgroundUploadRefusedLeavesThePictureQueued() throws Exception {
        String loss = selectNewLoss();
        String guid = takePhoto(loss, "LOSS");
        SupervisorInfo.supervisor_lickey = "MICA-0000-0000-0000";
        Robolectric.buildIntentService(BGImageSenderService.class, new Intent()).handleIntent();
        SupervisorInfo.supervisor_lickey = "MICA-7F3K-22QX-0001";
        assertEquals("0|0", LossJobsTest.one(
                "SELECT CLOUD_UPLOAD_STATUS||'|'||ISUPLOADED FROM LOSSPIC WHERE GUID_TX=?", guid));
        assertEquals(0, Utils.getLossVersion(loss));
    }

    static String header(String cmd) {
        return StringUtil.getLossUrlHeaderNoEmail(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, cmd,
                StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd,
                SupervisorInfo.supervisor_lickey, "false");
    }

    static String post(String cmd, String body) throws Exception {
        return HttpUtils.getHttpPostResponse(Constants.SERIVCE_URL + "?header=" + header(cmd), body);
    }

    static FloorPlanLevelSelectActivity downloadPlan(String level) throws Exception {
        FloorPlanLevelSelectActivity a = Robolectric.buildActivity(FloorPlanLevelSelectActivity.class).setup().get();
        ShadowToast.reset();
        Environment.getExternalStorageDirectory().mkdirs(); // a device has its external storage root
        new FloorPlanDownloadHandler(a, level).getFloorPlan(level);
        for (int n = 0; n < 200 && Shadows.shadowOf(a).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return a;
    }

    @Test
    public void serverFloorPlanImageIsSavedAndShown() throws Exception {
        selectNewLoss();
        String level = StringUtil.getGuid();
        byte[] img = jpeg(40, 30);
        // the plan image the office put on the server for this level
        String footer = "%3Cinfo%3E%3CParentType%3EFP%3C/ParentType%3E%3CImageId%3E" + level + "%3C/ImageId%3E%3C/info%3E";
        assertTrue(HttpUtils.getHttpPostResponse(Constants.SERIVCE_URL + "?header=" + header("UPIMAGES") + "&footer=" + footer, img)
                .contains("true"));
        FloorPlanLevelSelectActivity a = downloadPlan(level);
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        assertEquals(FplanFromServerActivity.class.getName(), next.getComponent().getClassName());
        File f = new File(Environment.getExternalStorageDirectory(), level + ".jpg");
        assertEquals("file://" + f.getPath(), next.getStringExtra("imagepath"));
        assertArrayEquals(img, Files.readAllBytes(f.toPath()));
        // the level has a drawn plan (its walls); the screen shows the level's downloaded image
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT INTO FLOOROBJECTWALLS(UniqueId,FloorId) VALUES('w-1',?)", new Object[] {level});
        FplanFromServerActivity s = Robolectric.buildActivity(FplanFromServerActivity.class, next).setup().get();
        LossJobsTest.idle(5);
        assertTrue(Shadows.shadowOf((WebView) s.findViewById(R.id.psywebview)).getLastLoadDataWithBaseURL().data
                .contains("<img src='file://" + f.getPath() + "'"));
        assertNull("the shown plan was downloaded again", ShadowDialog.getLatestDialog() instanceof com.fenrotix.mitigation.ui.ProgressScreenDialog
                && ShadowDialog.getLatestDialog().isShowing() ? "" : null);
    }

    @Test
    public void floorPlanOfALevelWithoutOneIsReportedAndNotSaved() throws Exception {
        selectNewLoss();
        String level = StringUtil.getGuid();
        FloorPlanLevelSelectActivity a = downloadPlan(level);
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        assertEquals("Failed to download image", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), level + ".jpg").exists());
    }

    static DrawActivity signatureScreen() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class)
                .putExtra("woguid", StringUtil.getGuid()).putExtra("signid", StringUtil.getGuid()).putExtra("signname", "Owner");
        return Robolectric.buildActivity(DrawActivity.class, i).setup().get();
    }

    @Test
    public void emptySignatureIsRefused() throws Exception {
        String loss = selectNewLoss();
        DrawActivity a = signatureScreen();
        a.findViewById(R.id.ButtonSigSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Signature not entered", ShadowToast.getTextOfLatestToast());
        assertEquals(0, LossJobsTest.count("SELECT * FROM WORK_AUTH_SIG WHERE LOSS_GUID=?", loss));
    }

    static View cell(AllPicFragment f, int pos) throws Exception {
        GridView g = (GridView) field(f, "_gridViewPic");
        return g.getAdapter().getView(pos, null, g);
    }

    @Test
    public void deleteButtonSoftDeletesThePicture() throws Exception {
        AllPicFragment f = newLossPictures(LossJobsTest.home(null));
        String guid = shoot(f, 0);
        cell(f, 0).findViewById(R.id.imgPicDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", LossJobsTest.one("SELECT ACTIVE FROM LOSSPIC WHERE GUID_TX=?", guid));
    }

    @Test
    public void tappingAPictureWithoutItsFileDownloadsItFromTheServer() throws Exception {
        AllPicFragment f = newLossPictures(LossJobsTest.home(null));
        String guid = shoot(f, 0);
        Robolectric.buildIntentService(BGImageSenderService.class, new Intent()).handleIntent();
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", guid);
        byte[] sent = Files.readAllBytes(new File(path).toPath());
        new File(path).delete();
        DBInitializer.getDbHelper().getWritableDatabase().execSQL(
                "UPDATE LOSSPIC SET PIC_PATH='', ISUPLOADED='0', CLOUD_UPLOAD_STATUS=0 WHERE GUID_TX=?", new Object[] {guid});
        tapNode(f, "External");
        cell(f, 0).findViewById(R.id.imageView11).performClick();
        String got = null;
        for (int n = 0; n < 200 && StringUtil.isEmpty(got); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            got = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", guid);
        }
        assertFalse("nothing downloaded", StringUtil.isEmpty(got));
        assertEquals("1|4|0", LossJobsTest.one(
                "SELECT ISUPLOADED||'|'||CLOUD_UPLOAD_STATUS||'|'||MEDIA_TYPE FROM LOSSPIC WHERE GUID_TX=?", guid));
        assertTrue(Files.readAllBytes(new File(got).toPath()).length > 2);
    }

    /** Logs in, downloads the assigned losses, opens the seed loss (its program's picture tags come with it) from My Losses,
     *  selects its Pictures tab and taps the "External" node. */
    static AllPicFragment seedLossPictures(TabsFragmentActivity home) throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(home);
        q.tabLayout.getTabAt(CachedInfo._picTabActivity).select();
        ShadowLooper.idleMainLooper();
        AllPicFragment f = PictureFragmentActivity.logFrag;
        tapNode(f, "External");
        return f;
    }

    /** The tab's camera icon: the in-app camera from the Intent it starts, one shot with the tag at that position of its
     *  list; back on the tab the node is tapped again. Returns the shot's GUID. */
    static String shoot(AllPicFragment f, int tag) throws Exception {
        return shoot(f, tag, "External");
    }

    /** shoot, the node captioned node tapped again afterwards; returns the newest picture of the current loss's own node (External). */
    static String shoot(AllPicFragment f, int tag, String node) throws Exception {
        Shadows.shadowOf(f.getActivity()).clearNextStartedActivities();
        f.getView().findViewById(R.id.imgcamera).performClick();
        Intent cam = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), cam); // no node picked: the tab's toast says so
        CustomCameraActivity a = Robolectric.buildActivity(CustomCameraActivity.class, cam).setup().get();
        ((Spinner) a.findViewById(R.id.spinnerDehuClassic)).setSelection(tag);
        ((Camera.PictureCallback) field(a, "_jPegCallBack")).onPictureTaken(jpeg(64, 48), (Camera) field(a, "camera"));
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        tapNode(f, node);
        return LossJobsTest.one("SELECT GUID_TX FROM LOSSPIC WHERE PARENT_ID_TX=? ORDER BY ROWID DESC LIMIT 1", Utils.getKeyValue("LOSSID"));
    }

    /** Taps an upload button of the tab (a cell's export icon, or Apply) and runs the upload service it starts (S3 or not,
     *  as Settings say); returns that service's class name. */
    static String upload(AllPicFragment f, View button) throws Exception {
        button.performClick();
        Intent service;
        while ((service = Shadows.shadowOf(f.getActivity()).getNextStartedService()) != null && !service.getBooleanExtra("ISIMAGEUPLOAD", false)) ;
        assertNotNull("no upload started", service);
        if (service.getComponent().getClassName().endsWith("NoS3"))
            Robolectric.buildIntentService(com.fenrotix.mitigation.util.LossExportService_NoS3.class, service).handleIntent();
        else Robolectric.buildIntentService(com.fenrotix.mitigation.util.LossExportService.class, service).handleIntent();
        return service.getComponent().getClassName();
    }

    /** On the seed loss's Pictures tab: a shot tagged "Front elevation" is uploaded from its cell; its note link saves a note
     *  and its tag popup (nothing picked, then "Rear elevation") retags it; each edit raises its version and queues it again. */
    @Test
    public void pictureNoteAndTagPopupSaveOnThePictureAndQueueItAgain() throws Exception {
        AllPicFragment f = seedLossPictures(LossJobsTest.home("Downloads"));
        String guid = shoot(f, 1);
        assertEquals("FRONT", LossJobsTest.one("SELECT TAG FROM LOSSPIC WHERE GUID_TX=?", guid));
        upload(f, cell(f, 0).findViewById(R.id.imgPicExport));
        assertEquals("1|4|1", LossJobsTest.one("SELECT ISUPLOADED||'|'||CLOUD_UPLOAD_STATUS||'|'||VERSION FROM LOSSPIC WHERE GUID_TX=?", guid));
        cell(f, 0).findViewById(R.id.txtPicNotes).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editNotes)).setText("Ceiling stain");
        d.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ceiling stain|2|0|0", LossJobsTest.one(
                "SELECT NOTE||'|'||VERSION||'|'||ISUPLOADED||'|'||CLOUD_UPLOAD_STATUS FROM LOSSPIC WHERE GUID_TX=?", guid));
        cell(f, 0).findViewById(R.id.textViewTag).performClick();
        AlertDialog t = ShadowAlertDialog.getLatestAlertDialog();
        Spinner tags = (Spinner) Shadows.shadowOf(t).getView();
        assertEquals("Select|Front elevation|Rear elevation", DownloadJobsTest.items(tags).stream().collect(java.util.stream.Collectors.joining("|")));
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Select"
        ShadowLooper.idleMainLooper();
        assertEquals("Please select a tag.", ShadowToast.getTextOfLatestToast());
        cell(f, 0).findViewById(R.id.textViewTag).performClick();
        t = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) Shadows.shadowOf(t).getView()).setSelection(2);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("REAR|3|0|0", LossJobsTest.one(
                "SELECT TAG||'|'||VERSION||'|'||ISUPLOADED||'|'||CLOUD_UPLOAD_STATUS FROM LOSSPIC WHERE GUID_TX=?", guid));
    }

    /** Settings' "upload to S3" off: two shots on the seed loss go by Apply to the app's service itself (the loss record, then
     *  each picture's bytes), which stores and lists them. */
    @Test
    public void pictureUploadWithS3OffSendsEachPictureToTheServiceWhichStoresIt() throws Exception {
        TabsFragmentActivity home = LossJobsTest.home("Settings");
        ((android.widget.CheckBox) home.findViewById(R.id.checkBoxUploadToS3)).setChecked(false);
        ((android.widget.RadioButton) home.findViewById(R.id.radioMica)).setChecked(true); // the app's camera
        home.findViewById(R.id.save).performClick();
        LossJobsTest.tapTab(home, "Downloads");
        AllPicFragment f = seedLossPictures(home);
        String[] shots = {shoot(f, 1), shoot(f, 2)};
        assertEquals(com.fenrotix.mitigation.util.LossExportService_NoS3.class.getName(), upload(f, f.getView().findViewById(R.id.buttonApply)));
        for (String guid : shots) {
            assertEquals("1|4", LossJobsTest.one("SELECT ISUPLOADED||'|'||CLOUD_UPLOAD_STATUS FROM LOSSPIC WHERE GUID_TX=?", guid));
            String list = cloudList(CoreJobsTest.LOSS, guid);
            assertTrue("the server lists no picture " + guid, list.contains("<ID>" + guid + "</ID>"));
            byte[] stored = fetch(list.substring(list.indexOf("<URL>") + 5, list.indexOf("</URL>")).replace("&amp;", "&"));
            assertTrue(stored.length > 2 && (stored[0] & 0xff) == 0xFF && (stored[1] & 0xff) == 0xD8);
        }
    }

    /** A bare MP4 (ftyp, mdat, moov last), standing for what the recorder writes. */
    static byte[] mp4() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(36);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0).putInt(12).put("mdat".getBytes()).putInt(0).putInt(8).put("moov".getBytes());
        return b.array();
    }

    @Test
    public void videoButtonRecordsAVideoRowForTheNode() throws Exception {
        AllPicFragment f = newLossPictures(LossJobsTest.home(null));
        String loss = Utils.getKeyValue("LOSSID");
        Intent next = videoCamera(f.getActivity(), R.id.imageVideo);
        assertEquals(VideoCameraActivity.class.getName(), next.getComponent().getClassName());
        VideoCameraActivity v = Robolectric.buildActivity(VideoCameraActivity.class, next).setup().get();
        View rec = v.findViewById(R.id.button_capture);
        rec.performClick();
        Files.write(new File((String) field(v, "outputFilePath")).toPath(), mp4()); // the shadow recorder writes nothing
        rec.performClick();
        String guid = LossJobsTest.one("SELECT GUID_TX FROM LOSSPIC WHERE PARENT_ID_TX=? AND MEDIA_TYPE=1", loss);
        assertNotNull("no video row", guid);
        assertEquals("LOSS|External", LossJobsTest.one("SELECT PARENT_TYPE||'|'||NOTE FROM LOSSPIC WHERE GUID_TX=?", guid));
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", guid);
        assertTrue(path.endsWith(".mp4"));
        assertTrue("the MP4 does not carry the row's guid",
                new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").contains("guid:" + guid));
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for the grid's PicLoader, so that no task outlives the test. */
    static void gridLoaded(AllPicFragment f) throws Exception {
        GridView g = (GridView) field(f, "_gridViewPic");
        waitFor(() -> g.getVisibility() == View.VISIBLE);
    }

    /** On a loss of two levels and seven rooms the move dialog's tree scrolls and keeps Cancel in the window. */
    @Test
    public void moveDialogRepointsThePictureToTheTappedLevel() throws Exception {
        newLossPicturesTab(LossJobsTest.home(null), false, new String[] {"Kitchen", "Dining", "Living", "Hall"}, new String[] {"Laundry", "Storage", "Office"});
        AllPicFragment f = PictureFragmentActivity.logFrag;
        String level = LossJobsTest.one("SELECT GUID_TX FROM DRY_LEVEL ORDER BY ROWID DESC LIMIT 1");
        tapNode(f, "External");
        String guid = shoot(f, 0);
        f.movePictures(guid, null);
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(f.pd.findViewById(R.id.btnCancel));
        com.fenrotix.mitigation.treeview.TreeViewList tree = f.pd.findViewById(R.id.treeViewPicMove);
        com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter<Long> t = (com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter<Long>) tree.getAdapter();
        int pos = 0;
        while (!level.equals(((com.fenrotix.mitigation.treeview.NodeInfo) t.getManager().getNodeInfo(t.getTreeId(pos)).getNode()).getId())) pos++;
        LossJobsTest.tapRow(tree, pos);
        gridLoaded(f);
        assertEquals(level + "|DRYLEVEL|0", LossJobsTest.one(
                "SELECT PARENT_ID_TX||'|'||PARENT_TYPE||'|'||ISUPLOADED FROM LOSSPIC WHERE GUID_TX=?", guid));
        assertTrue(new File(LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", guid)).length() > 0);
    }

    @Test
    public void systemCameraResultRecordsThePhotoAndReopensTheCamera() throws Exception {
        AllPicFragment f = newLossPictures(deviceCamera());
        String loss = Utils.getKeyValue("LOSSID");
        String path = deviceShot(f, jpeg(64, 48), android.media.ExifInterface.ORIENTATION_NORMAL);
        assertEquals(loss + "|LOSS|0|1", LossJobsTest.one(
                "SELECT PARENT_ID_TX||'|'||PARENT_TYPE||'|'||ISUPLOADED||'|'||ACTIVE FROM LOSSPIC WHERE PIC_PATH=?", path));
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE,
                Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult().intent.getAction());
    }

    /** The tab's camera icon, the device's camera set: the camera app (ACTION_IMAGE_CAPTURE) writes the JPEG given, with the
     *  EXIF orientation given, to the file the tab named (EXTRA_OUTPUT) and returns OK; waits for the grid. Returns the file. */
    static String deviceShot(AllPicFragment f, byte[] jpeg, int orientation) throws Exception {
        f.getView().findViewById(R.id.imgcamera).performClick();
        Intent shot = Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        String path = AllPicFragment._lastFilePath;
        Files.write(new File(path).toPath(), jpeg);
        android.media.ExifInterface exif = new android.media.ExifInterface(path);
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        Shadows.shadowOf(f.getActivity()).receiveResult(shot, android.app.Activity.RESULT_OK, null);
        gridLoaded(f);
        return path;
    }

    /** A device camera shot of a turned tablet (stored 640 x 480 with EXIF orientation 90, so shown 480 x 640) is annotated
     *  from its cell's edit icon: the picture is saved upright, as the annotator's page showed it and the marks were drawn. */
    @Test
    public void annotatingATurnedCameraShotSavesItUpright() throws Exception {
        AllPicFragment f = newLossPictures(deviceCamera());
        deviceShot(f, jpeg(640, 480), android.media.ExifInterface.ORIENTATION_ROTATE_90);
        tapNode(f, "External");
        Shadows.shadowOf(f.getActivity()).clearNextStartedActivities(); // the camera the shot reopened
        cell(f, 0).findViewById(R.id.imgPicEdit).performClick();
        Intent edit = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
        annotate(edit, true);
        Bitmap b = android.graphics.BitmapFactory.decodeFile(edit.getStringExtra("ImagePath"));
        assertEquals("480 x 640", b.getWidth() + " x " + b.getHeight());
    }

    /** Settings set to the device's camera, and a camera app on the device that takes ACTION_IMAGE_CAPTURE; gives home. */
    static TabsFragmentActivity deviceCamera() throws Exception {
        CoreJobsTest.freshFileProvider(); // the camera is handed a content URI of the tab's file
        TabsFragmentActivity home = LossJobsTest.home("Settings");
        ((android.widget.RadioButton) home.findViewById(R.id.radioDevice)).setChecked(true); // the device's camera
        home.findViewById(R.id.save).performClick();
        android.content.ComponentName cam = new android.content.ComponentName("com.android.camera", "com.android.camera.Capture");
        android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cam);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cam, filter);
        return home;
    }

    @Test
    public void galleryPickIsCopiedIntoTheLossAndRecorded() throws Exception {
        systemChooser();
        AllPicFragment f = newLossPictures(LossJobsTest.home(null));
        String loss = Utils.getKeyValue("LOSSID");
        f.getView().findViewById(R.id.imggallery).performClick();
        Intent pick = Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        File src = new File(Environment.getExternalStorageDirectory(), "DCIM/leak.jpg");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), jpeg(64, 48));
        Shadows.shadowOf(f.getActivity()).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(src)));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        gridLoaded(f);
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE PARENT_ID_TX=? AND PIC_PATH<>?", loss, src.getPath());
        assertNotNull("no row for the picked picture", path);
        assertTrue(new File(path).length() > 0);
        assertEquals("LOSS|1|0|1", LossJobsTest.one(
                "SELECT PARENT_TYPE||'|'||ISDATESAVED||'|'||MEDIA_TYPE||'|'||ACTIVE FROM LOSSPIC WHERE PIC_PATH=?", path));
    }

    /** The device's system app chooser, which the gallery icon starts (ACTION_CHOOSER). */
    static void systemChooser() throws Exception {
        android.content.ComponentName c = new android.content.ComponentName("android", "com.android.internal.app.ChooserActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /** A gallery pick of several items, as the system gallery returns it (ClipData). */
    static Intent picked(File... files) {
        Intent data = new Intent();
        android.content.ClipData c = android.content.ClipData.newRawUri("picked", android.net.Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) c.addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(files[i])));
        data.setClipData(c);
        return data;
    }

    @Test
    public void galleryPickRefusesMoreThanTenItemsAndAVideoOverTenMegabytes() throws Exception {
        systemChooser();
        AllPicFragment f = newLossPictures(LossJobsTest.home(null));
        String loss = Utils.getKeyValue("LOSSID");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File[] eleven = new File[11];
        for (int i = 0; i < 11; i++) Files.write((eleven[i] = new File(dir, "p" + i + ".jpg")).toPath(), jpeg(32, 24));
        f.getView().findViewById(R.id.imggallery).performClick();
        Intent pick = Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(f.getActivity()).receiveResult(pick, android.app.Activity.RESULT_OK, picked(eleven));
        assertEquals("Maximum of 10 file(s) can be selected at a time", ShadowToast.getTextOfLatestToast());
        assertEquals(0, LossJobsTest.count("SELECT * FROM LOSSPIC WHERE PARENT_ID_TX=?", loss));
        // a photo and a video of 11 MB: the photo is kept, the video refused and the user told so
        File big = new File(dir, "walkthrough.mp4");
        Files.write(big.toPath(), new byte[11 * 1024 * 1024]);
        f.getView().findViewById(R.id.imggallery).performClick();
        pick = Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        ShadowToast.reset();
        Shadows.shadowOf(f.getActivity()).receiveResult(pick, android.app.Activity.RESULT_OK, picked(eleven[0], big));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        gridLoaded(f);
        assertEquals("0|", LossJobsTest.one("SELECT GROUP_CONCAT(MEDIA_TYPE)||'|' FROM LOSSPIC WHERE PARENT_ID_TX=?", loss));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("larger than the maximum size permitted (10 Mb per file)"));
    }

    /** A photo and a short video picked from the gallery: the video is stored as a video, an .mp4 of the picked bytes. */
    @Test
    public void galleryPickOfAVideoStoresItAsAnMp4() throws Exception {
        systemChooser();
        AllPicFragment f = newLossPictures(LossJobsTest.home(null));
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File photo = new File(dir, "hall.jpg"), video = new File(dir, "hall.mp4");
        Files.write(photo.toPath(), jpeg(32, 24));
        Files.write(video.toPath(), mp4());
        f.getView().findViewById(R.id.imggallery).performClick();
        Intent pick = Shadows.shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(f.getActivity()).receiveResult(pick, android.app.Activity.RESULT_OK, picked(photo, video));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        gridLoaded(f);
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE PARENT_ID_TX=? AND MEDIA_TYPE=1", Utils.getKeyValue("LOSSID"));
        assertTrue(path, path.endsWith(".mp4"));
        assertArrayEquals(mp4(), Files.readAllBytes(new File(path).toPath()));
    }

    /** A loss whose account shows sketches (its SKETCH setting comes with the Master List download): a device camera shot
     *  with a level's SKETCH node picked is counted on that node and shown in its grid. */
    @Test
    public void deviceShotOnASketchNodeIsShownUnderIt() throws Exception {
        ActivityController<QuickmenuTabActivity> q = newLossPicturesTab(deviceCamera(), true, new String[] {"Kitchen"});
        AllPicFragment f = PictureFragmentActivity.logFrag;
        assertEquals("SKETCH [0]", tapNode(f, "SKETCH"));
        deviceShot(f, jpeg(64, 48), android.media.ExifInterface.ORIENTATION_NORMAL);
        q.pause().resume(); // back on the tab from the camera
        gridLoaded(f);
        assertEquals("SKETCH [1]", tapNode(f, "SKETCH"));
        assertEquals(1, ((GridView) field(f, "_gridViewPic")).getAdapter().getCount());
    }

    /** Guideline rows of PictureGuideActivity.loadlist("ALL", all) whose body is shown. */
    static java.util.List<String> guidelines(PictureGuideActivity a, boolean all) throws Exception {
        java.lang.reflect.Method load = PictureGuideActivity.class.getDeclaredMethod("loadlist", String.class, boolean.class);
        load.setAccessible(true);
        load.invoke(a, "ALL", all); // what choosing "All (Category)" runs; false = only the guidelines still to meet
        android.widget.ListAdapter l = ((android.widget.ListView) a.findViewById(R.id.lstvwpic)).getAdapter();
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int p = 0; p < l.getCount(); p++) {
            View v = l.getView(p, null, null);
            TextView t = v.findViewById(R.id.text1);
            if (t != null && v.findViewById(R.id.guide).getVisibility() == View.VISIBLE) shown.add(t.getText().toString());
        }
        return shown;
    }

    /** Guideline rows on the Pictures tab's Guideline view whose row is shown, as "title|met" (met = no error line). */
    static java.util.List<String> guidelineRows(View root) {
        android.view.ViewGroup list = root.findViewById(R.id.lstvwpic12);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (r.findViewById(R.id.text1) != null && r.getVisibility() == View.VISIBLE && r.findViewById(R.id.guide).getVisibility() == View.VISIBLE)
                rows.add(((TextView) r.findViewById(R.id.text1)).getText() + "|" + (r.findViewById(R.id.LnrError).getVisibility() != View.VISIBLE));
        }
        return rows;
    }

    /** The seed loss comes with its program's picture guidelines; after a "Front elevation" shot the Pictures tab's Guideline
     *  view shows it met and "Rear elevation" not (the filter keeps the latter), and so does the trip manager's picture guide. */
    @Test
    public void picturesTabGuidelineShowsEachGuidelineMetOrNotAndFiltersTheNotMet() throws Exception {
        AllPicFragment f = seedLossPictures(LossJobsTest.home("Downloads"));
        shoot(f, 1);
        View tab = f.getParentFragment() != null ? f.getParentFragment().getView() : f.getActivity().findViewById(R.id.button1).getRootView();
        tab.findViewById(R.id.button1).performClick(); // Guideline
        ShadowLooper.idleMainLooper();
        View g = PictureFragmentActivity.guidFrag.getView();
        java.util.List<String> all = guidelineRows(g);
        java.util.Collections.sort(all);
        assertEquals(java.util.Arrays.asList("Front elevation (1)|true", "Rear elevation (0)|false"), all);
        ((android.widget.RadioButton) g.findViewById(R.id.radioShowNotMetGuideLines)).setChecked(true);
        assertEquals(java.util.Arrays.asList("Rear elevation (0)|false"), guidelineRows(g));
        // the seed loss's trip manager (its row in the loss list): "Pictures" opens the picture guide, as the loss has guidelines
        LossListActivity list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        android.widget.ListView lv = list.findViewById(R.id.lvLossList);
        int p = 0;
        while (!CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.Loss) lv.getAdapter().getItem(p)).get_guid_tx())) p++;
        lv.getAdapter().getView(p, null, lv).findViewById(R.id.start).performClick();
        Intent i = LossJobsTest.drawerStep(Robolectric.buildActivity(TripSelectActivity.class, LossJobsTest.next(list)).setup().get(), "Pictures");
        assertEquals(PictureGuideActivity.class.getName(), i.getComponent().getClassName());
        PictureGuideActivity a = Robolectric.buildActivity(PictureGuideActivity.class, i).setup().get();
        all = guidelines(a, true);
        java.util.Collections.sort(all);
        assertEquals(java.util.Arrays.asList("Front elevation [1]", "Rear elevation [0]"), all);
        assertEquals(java.util.Arrays.asList("Rear elevation [0]"), guidelines(a, false));
    }

    @Test
    public void sketchSaveWritesTheFloorObjectsOfTheLevel() throws Exception {
        String loss = selectNewLoss();
        DBInitializer.getDbHelper().getWritableDatabase().execSQL(
                "INSERT INTO DRY_LEVEL (GUID_TX,LEVEL_NM,PARENT_ID_TX,ACTIVE) VALUES ('lvl-fp','Main',?,'1')", new Object[] {loss});
        FpDefinitionActivity a = Robolectric.buildActivity(FpDefinitionActivity.class).setup().get();
        DrawFloorPlanActivity2 d = (DrawFloorPlanActivity2) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        d._saveCompleted = false;
        d._isChanged = true;
        new com.fenrotix.mitigation.util.floorplan.FpPerister(d, "[{\"type\":\"Text\",\"id\":\"txt-1\",\"active\":true,"
                + "\"name\":\"Water source\",\"left\":24,\"top\":36,\"width\":48}]").execute();
        waitFor(() -> !d._isChanged);
        assertFalse("save did not finish", d._isChanged);
        assertEquals("Text|lvl-fp|2.0|3.0|4.0|1", LossJobsTest.one("SELECT TYPE||'|'||ParentId||'|'||LeftValue||'|'||TopValue||'|'||Width"
                + "||'|'||ACTIVE FROM FLOOROBJECT WHERE UniqueId='txt-1'"));
        assertEquals("-16777216", LossJobsTest.one(
                "SELECT PropertyValue FROM FLOOROBJECTPROPERTIES WHERE ParentId='txt-1' AND PropertyName='ForeColor'"));
    }

    /** What sketch.html sends for a new 12 ft x 10 ft room at (40,40) in (roomJson), and for equipment (equipmentJson). */
    static String room(String id, String name) {
        StringBuilder w = new StringBuilder();
        int[][] p = {{40, 40}, {184, 40}, {184, 160}, {40, 160}};
        for (int i = 0; i < 4; i++) {
            int[] a = p[i], b = p[(i + 1) % 4];
            int len = Math.abs(b[0] - a[0]) + Math.abs(b[1] - a[1]);
            w.append(i > 0 ? "," : "").append("{\"id\":\"" + id + "-w" + i + "\",\"index\":" + i + ",\"name\":\"Wall" + (i + 1)
                    + "\",\"parentId\":\"" + id + "\",\"active\":true,\"X1\":" + a[0] + ",\"Y1\":" + a[1] + ",\"X2\":" + b[0] + ",\"Y2\":" + b[1]
                    + ",\"height\":96,\"width\":4,\"length\":" + len + ",\"moisturepoints\":[{\"X\":0,\"Y\":0},{\"X\":" + len
                    + ",\"Y\":0},{\"X\":" + len + ",\"Y\":96},{\"X\":0,\"Y\":96}]}");
        }
        return "{\"type\":\"IrregularShape\",\"id\":\"" + id + "\",\"active\":true,\"name\":\"" + name + "\",\"backColor\":\"255,255,255\","
                + "\"height\":96,\"left\":40,\"top\":40,\"width\":144,\"length\":120,\"perimeter\":528,\"area\":120,\"affected\":\"100\","
                + "\"billed\":\"100\",\"obstacles\":\"0\",\"category\":\"\",\"class\":\"\",\"amc\":\"\",\"walls\":[" + w + "],\"moisturepoints\":[]}";
    }

    @Test
    public void sketchTabLoadsThePageForTheLevelAndStoresWhatThePageSends() throws Exception {
        String loss = selectNewLoss();
        DBInitializer.getDbHelper().getWritableDatabase().execSQL(
                "INSERT INTO DRY_LEVEL (GUID_TX,LEVEL_NM,PARENT_ID_TX,ACTIVE) VALUES ('lvl-sk','Main',?,'1')", new Object[] {loss});
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuickmenuTabActivity.class)).setup().get();
        q.tabLayout.getTabAt(CachedInfo._fPlandefTabActivity).select();
        ShadowLooper.idleMainLooper();
        DrawFloorPlanActivity2 d = null;
        for (androidx.fragment.app.Fragment fr : q.getSupportFragmentManager().getFragments())
            if (fr instanceof DrawFloorPlanActivity2) d = (DrawFloorPlanActivity2) fr;
        assertNotNull("the Sketch tab holds no sketch", d);
        assertEquals("file:///android_asset/floorplan/sketch.html", Shadows.shadowOf(d._wView).getLastLoadedUrl());
        assertTrue(new File("src/main/assets/floorplan/sketch.html").exists());
        Object bridge = Shadows.shadowOf(d._wView).getJavascriptInterface("sketch");
        java.lang.reflect.Method objects = bridge.getClass().getMethod("objects"), save = bridge.getClass().getMethod("save", String.class);
        assertEquals("[]", objects.invoke(bridge));
        // the user adds a room and places an air mover in it; the page sends each change
        save.invoke(bridge, "[" + room("room-1", "Kitchen") + "]");
        final DrawFloorPlanActivity2 sk = d;
        waitFor(() -> !sk._isChanged);
        save.invoke(bridge, "[{\"type\":\"Equipment\",\"id\":\"eq-1\",\"parentId\":\"room-1\",\"name\":\"Air mover\",\"active\":true,"
                + "\"left\":100,\"top\":80,\"equipmentRootType\":\"A\",\"equipmentType\":\"\",\"equipmentSubType\":\"\"}]");
        waitFor(() -> !sk._isChanged);
        assertEquals("Kitchen|lvl-sk|1", LossJobsTest.one("SELECT AREA_NM||'|'||PARENT_ID_TX||'|'||ACTIVE FROM DRY_AREA WHERE GUID_TX='room-1'"));
        assertEquals(4, LossJobsTest.count("SELECT * FROM FLOOROBJECT WHERE TYPE='MoistureArea' AND ParentId='room-1' AND FloorId='lvl-sk' AND Name LIKE 'Wall%'"));
        assertEquals("Equipment|room-1|8|6", LossJobsTest.one("SELECT TYPE||'|'||ParentId||'|'||LeftValue||'|'||TopValue FROM FLOOROBJECT WHERE UniqueId='eq-1'"));
        // opened again, the page gets the room's walls back in inches, where it drew them
        String again = (String) objects.invoke(bridge);
        assertTrue(again, again.contains("\"type\":\"MoistureArea\"") && again.contains("\"left\":184") && again.contains("\"top\":160"));
    }

    @Test
    public void drawnSignatureIsSavedWithItsStrokesAndTemplateStore() throws Exception {
        String loss = selectNewLoss();
        android.database.sqlite.SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
        String fran = SupervisorInfo.supervisor_franchise, acct = StringUtil.toString(SupervisorInfo.supervisor_pri_acct_cd);
        db.execSQL("UPDATE LOSS SET FRANID=?,PRI_ACCT_CD=? WHERE GUID_TX=?", new Object[] {fran, acct, loss});
        db.execSQL("INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,ACTIVE,VISIBLE_CTL_AFTER_SIGN,WA_TEMPLATE_DESCRIPTION)"
                + " VALUES('wa-sig','Work Authorization',?,?,'1','1','<p>I authorize the work</p>')", new Object[] {fran, acct});
        // the signature type as the reference download stores it
        db.execSQL("INSERT INTO SIGNTYPE(GUID_TX,SIG_NM,ACTIVE,SIG_DATE_VALUE) VALUES('st-own','Owner','1','OWNERDATE')");
        db.execSQL("INSERT INTO WORKTYPE_SIGNTYPE_RELATIONSHIP(GUID_TX,WORK_TYPE_GUID,SIGN_TYPE_GUID,ACTIVE) VALUES('ws-own','wa-sig','st-own','1')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class)
                .putExtra("woguid", "wa-sig").putExtra("signid", "st-own").putExtra("signname", "Owner");
        DrawActivity a = Robolectric.buildActivity(DrawActivity.class, i).setup().get();
        android.view.ViewGroup pad = a.findViewById(R.id.mylist);
        View v = pad.getChildAt(pad.getChildCount() - 1);
        // one finger stroke inside the marked area
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5, android.view.MotionEvent.ACTION_MOVE, 40, 20, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, 40, 20, 0));
        a.findViewById(R.id.ButtonSigSave).performClick();
        ShadowLooper.idleMainLooper();
        String sig = LossJobsTest.one("SELECT GUID_TX FROM WORK_AUTH_SIG WHERE LOSS_GUID=? AND WORK_TYPE_REL_GUID='ws-own'"
                + " AND SIN_TYPE_GUID='st-own' AND ACTIVE='1'", loss);
        assertNotNull("no signature row", sig);
        String store = LossJobsTest.one("SELECT WOSIG_STORE_ID_TX FROM WORK_AUTH_SIG WHERE GUID_TX=?", sig);
        assertTrue(LossJobsTest.one("SELECT TEMPLATE_DESC FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE WHERE GUID_TX=? AND PROJECT_ID_TX=?"
                + " AND TEMPLATE_ID_TX='wa-sig'", store, loss).contains("I authorize the work"));
        String sketch = LossJobsTest.one("SELECT GUID_TX FROM SKETCHNAME WHERE PARENT_GUID=? AND PARENT_TYPE='WORKAUTH' AND SKETCH_NM='Owner'", sig);
        assertNotNull("no sketch for the signature", sketch);
        assertEquals("10.0,10.0$10.0,10.0$40.0,20.0$", LossJobsTest.one("SELECT POINTS FROM SKETCHDETAILS WHERE PARENT_GUID=?", sketch));
        assertTrue(a.isFinishing());
    }

    /** A stroke begun in the marked area and lifted below it is kept, beside the next stroke. */
    @Test
    public void signatureStrokeLiftedBelowTheMarkedAreaIsKept() throws Exception {
        String loss = selectNewLoss();
        Object[] franAcct = {SupervisorInfo.supervisor_franchise, StringUtil.toString(SupervisorInfo.supervisor_pri_acct_cd)};
        for (String sql : new String[] {"UPDATE LOSS SET FRANID=?,PRI_ACCT_CD=? WHERE GUID_TX='" + loss + "'",
                "INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,ACTIVE,VISIBLE_CTL_AFTER_SIGN,WA_TEMPLATE_DESCRIPTION)"
                        + " VALUES('wa-two','Work Authorization',?,?,'1','1','<p>Terms</p>')"}) {
            DBInitializer.getDbHelper().getWritableDatabase().execSQL(sql, franAcct);
        }
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT INTO SIGNTYPE(GUID_TX,SIG_NM,ACTIVE) VALUES('st-two','Owner','1')");
        DBInitializer.getDbHelper().getWritableDatabase().execSQL(
                "INSERT INTO WORKTYPE_SIGNTYPE_RELATIONSHIP(GUID_TX,WORK_TYPE_GUID,SIGN_TYPE_GUID,ACTIVE) VALUES('ws-two','wa-two','st-two','1')");
        DrawActivity a = Robolectric.buildActivity(DrawActivity.class, new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class)
                .putExtra("woguid", "wa-two").putExtra("signid", "st-two").putExtra("signname", "Owner")).setup().get();
        android.view.ViewGroup pad = a.findViewById(R.id.mylist);
        View v = pad.getChildAt(pad.getChildCount() - 1);
        float below = a.getResources().getDisplayMetrics().heightPixels - 10; // under the marked top third
        // the first stroke runs down out of the area and is lifted there; the second stays inside
        float[][] strokes = {{10, 10, 40, 20, 40, below}, {60, 10, 90, 30, 90, 30}};
        for (float[] s : strokes) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, s[0], s[1], 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5, android.view.MotionEvent.ACTION_MOVE, s[2], s[3], 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 7, android.view.MotionEvent.ACTION_MOVE, s[4], s[5], 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, s[4], s[5], 0));
        }
        a.findViewById(R.id.ButtonSigSave).performClick();
        ShadowLooper.idleMainLooper();
        String sketch = LossJobsTest.one("SELECT S.GUID_TX FROM SKETCHNAME S JOIN WORK_AUTH_SIG W ON S.PARENT_GUID=W.GUID_TX WHERE W.LOSS_GUID=?", loss);
        assertEquals("10.0,10.0$10.0,10.0$40.0,20.0$ 60.0,10.0$60.0,10.0$90.0,30.0$", LossJobsTest.one(
                "SELECT GROUP_CONCAT(POINTS,' ') FROM (SELECT POINTS FROM SKETCHDETAILS WHERE PARENT_GUID=? ORDER BY CAST(SEGMENT_ID_NB AS INTEGER))", sketch));
    }

    @Test
    public void albumDownloadIconFetchesTheExternalPhotosAndStoresTheirLocalPath() throws Exception {
        AllPicFragment f = newLossPictures(LossJobsTest.home(null));
        String loss = Utils.getKeyValue("LOSSID");
        // a picture on the server gives a presigned URL, standing for the external system's file URL
        String guid = shoot(f, 0);
        Robolectric.buildIntentService(BGImageSenderService.class, new Intent()).handleIntent();
        String list = post("GETCLOUDPICTURE", "<ServiceDataModels><REQUEST_PICTUREINFO><ParentType>LOSS</ParentType>"
                + "<ParentId>" + loss + "</ParentId><RequestIds>" + guid + "</RequestIds><ProjectId>" + loss
                + "</ProjectId></REQUEST_PICTUREINFO></ServiceDataModels>");
        String url = list.substring(list.indexOf("<URL>") + 5, list.indexOf("</URL>")).replace("&amp;", "&");
        android.database.sqlite.SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO ExternalAlbumHierarchy(ProjectId,AlbumSource,AlbumId,DisplayTitle,PhotoCount) VALUES(?,'CompanyCam','alb-1','Roof',1)",
                new Object[] {loss});
        db.execSQL("INSERT INTO ExternalPhotoCollection(ProjectId,AlbumId,PhotoId,FileUrl,DisplayFileName,MediaType) VALUES(?,'alb-1','ext-1',?,'roof.jpg',0)",
                new Object[] {loss, url});
        f.showPictureOption(1, loss + "~alb-1", 1);
        gridLoaded(f);
        f.getView().findViewById(R.id.imgdwpic).performClick();
        String q = "SELECT LocalPath FROM ExternalPhotoCollection WHERE PhotoId='ext-1'";
        waitFor(() -> !StringUtil.isEmpty(LossJobsTest.one(q)) && !f._isDownloading);
        String path = LossJobsTest.one(q);
        assertFalse("nothing downloaded", StringUtil.isEmpty(path));
        assertArrayEquals(fetch(url), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void exportNowSendsTheLossThenThePictureAndMarksItUploaded() throws Exception {
        String loss = selectNewLoss();
        String guid = takePhoto(loss, "LOSS");
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", guid);
        android.app.Activity act = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new com.fenrotix.mitigation.util.ImageExportTask(guid, "LOSS", path, loss, act).doInBackground("");
        assertEquals("1", LossJobsTest.one("SELECT ISUPLOADED FROM LOSSPIC WHERE GUID_TX=?", guid));
        assertEquals(1, Utils.getLossVersion(loss));
        String list = post("GETCLOUDPICTURE", "<ServiceDataModels><REQUEST_PICTUREINFO><ParentType>LOSS</ParentType>"
                + "<ParentId>" + loss + "</ParentId><RequestIds>" + guid + "</RequestIds><ProjectId>" + loss
                + "</ProjectId></REQUEST_PICTUREINFO></ServiceDataModels>");
        assertTrue("the server holds no picture " + guid, list.contains("<URL>"));
        byte[] stored = fetch(list.substring(list.indexOf("<URL>") + 5, list.indexOf("</URL>")).replace("&amp;", "&"));
        assertTrue(stored.length > 2 && (stored[0] & 0xff) == 0xFF && (stored[1] & 0xff) == 0xD8);
    }

    @Test
    public void smartFormPicturesDialogListsTheRecordsPicturesAndOpensOneForAnnotation() throws Exception {
        String loss = selectNewLoss();
        String guid = takePhoto("rec-1", "SMARTFORM"); // as the form's camera stores it (SmartFormDataCaptureActivity.openCamera)
        takePhoto("rec-2", "FIELDRECORD"); // another record's picture
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", guid);
        android.app.Activity act = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SmartFormPicDialog d = new SmartFormPicDialog(act, "rec-1");
        d.show();
        GridView g = d.findViewById(R.id.gridViewPicture);
        assertEquals(1, g.getAdapter().getCount());
        g.getAdapter().getView(0, null, g).findViewById(R.id.imageView11).performClick();
        assertFalse(d.isShowing());
        Intent next = Shadows.shadowOf(act).getNextStartedActivity();
        assertNotNull("the picture was not opened", next);
        assertEquals(ImageAnnotateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("ImagePath"));
        assertEquals("rec-1", next.getStringExtra("Id"));
        assertEquals(loss, LossJobsTest.one("SELECT LOSS_GUID FROM LOSSPIC WHERE GUID_TX=?", guid));
    }

    /** Logs in, saves a new loss, adds its "2nd Floor" level, records its first trip in the trip manager, takes "Picture" (no guidelines:
     *  the category list) and taps the level's row; returns the Intent of the level's picture screen it starts. */
    static Intent levelPictures() throws Exception {
        TabsFragmentActivity home = LossJobsTest.home("Create Loss");
        LossJobsTest.fillNewLoss(home)._btnSave.performClick();
        LossJobsTest.idle(10);
        RoomJobsTest.saveLevel(3); // "2nd Floor"
        PicCategorySelectActivity c = Robolectric.buildActivity(PicCategorySelectActivity.class,
                LossJobsTest.drawerStep(LossJobsTest.tripManager(), "Picture")).setup().get();
        android.widget.ListView rows = c.findViewById(R.id.listView1);
        int p = 0;
        while (!"2nd Floor".equals(String.valueOf(rows.getAdapter().getItem(p)))) p++;
        rows.performItemClick(null, p, p);
        return LossJobsTest.next(c);
    }

    /** The level's picture screen: a shot of the app's camera, a gallery pick and a video each become a row of the level;
     *  the grid lists them, its edit opens the annotator on the tapped picture, and its download fetches a lost file. */
    @Test
    public void levelPictureScreenStoresCameraGalleryAndVideoShotsEditsAndDownloads() throws Exception {
        Intent screen = levelPictures();
        String level = LossJobsTest.one("SELECT GUID_TX FROM DRY_LEVEL WHERE LEVEL_NM='2nd Floor'");
        PictureListsActivity a = Robolectric.buildActivity(PictureListsActivity.class, screen).setup().get();
        a.findViewById(R.id.imgCamera).performClick();
        CustomCameraActivity cam = Robolectric.buildActivity(CustomCameraActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        ((Camera.PictureCallback) field(cam, "_jPegCallBack")).onPictureTaken(jpeg(64, 48), (Camera) field(cam, "camera"));
        cam.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        String shot = LossJobsTest.one("SELECT GUID_TX FROM LOSSPIC WHERE PARENT_ID_TX=? AND PARENT_TYPE='DRYLEVEL'", level);
        assertNotNull("no row for the camera shot", shot);
        // the screen again (its row in the category list): a gallery pick
        systemChooser();
        a = Robolectric.buildActivity(PictureListsActivity.class, screen).setup().get();
        a.findViewById(R.id.imageGallery).performClick();
        Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        File src = new File(Environment.getExternalStorageDirectory(), "DCIM/stair.jpg");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), jpeg(64, 48));
        Shadows.shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(src)));
        final PictureListsActivity g = a;
        waitFor(() -> LossJobsTest.count("SELECT * FROM LOSSPIC WHERE PARENT_ID_TX=?", level) == 2 && !g.isDestroyed());
        // and a video
        Intent rec = videoCamera(a, R.id.imgvideo);
        assertEquals(VideoCamera.class.getName(), rec.getComponent().getClassName());
        VideoCamera v = Robolectric.buildActivity(VideoCamera.class, rec).setup().get();
        View button = v.findViewById(R.id.button_capture);
        button.performClick();
        Files.write(new File((String) field(v, "outputFilePath")).toPath(), mp4());
        button.performClick();
        assertEquals("DRYLEVEL|1", LossJobsTest.one("SELECT PARENT_TYPE||'|'||MEDIA_TYPE FROM LOSSPIC WHERE PARENT_ID_TX=? AND MEDIA_TYPE=1", level));
        v.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a = Robolectric.buildActivity(PictureListsActivity.class, LossJobsTest.next(v)).setup().get();
        GridView grid = a.findViewById(R.id.gridViewPicture);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
        int p = 0;
        while (!shot.equals(grid.getAdapter().getView(p, null, grid).findViewById(R.id.checkBox1).getTag())) p++;
        grid.performItemClick(null, p, p);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // edit / view
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(ImageAnnotateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", shot), next.getStringExtra("ImagePath"));
        assertEquals(level + "|DRYLEVEL|" + shot, next.getStringExtra("Id") + "|" + next.getStringExtra("Type") + "|" + next.getStringExtra("IMAGE_GUID"));
        // the background upload sends them; the shot's file is then lost on the device and the download icon fetches it again
        Robolectric.buildIntentService(BGImageSenderService.class, new Intent()).handleIntent();
        String q = "SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?";
        assertTrue(new File(LossJobsTest.one(q, shot)).delete());
        a.findViewById(R.id.imageDownload).performClick();
        waitFor(() -> new File(LossJobsTest.one(q, shot)).exists());
        String list = cloudList(LossJobsTest.one("SELECT LOSS_GUID FROM LOSSPIC WHERE GUID_TX=?", shot), shot);
        assertArrayEquals(fetch(list.substring(list.indexOf("<URL>") + 5, list.indexOf("</URL>")).replace("&amp;", "&")),
                Files.readAllBytes(new File(LossJobsTest.one(q, shot)).toPath()));
    }

    /** The level's picture screen starting the Camera2 screen (its startCamera2, which no icon calls yet); returns that
     *  screen, set up. */
    static ActivityController<CustomCameraV2> camera2(Intent screen) throws Exception {
        PictureListsActivity a = Robolectric.buildActivity(PictureListsActivity.class, screen).setup().get();
        java.lang.reflect.Method start = PictureListsActivity.class.getDeclaredMethod("startCamera2");
        start.setAccessible(true);
        start.invoke(a);
        return Robolectric.buildActivity(CustomCameraV2.class, Shadows.shadowOf(a).getNextStartedActivity()).setup();
    }

    static Object controller2(CustomCameraActivity2 cam) throws Exception {
        java.lang.reflect.Field c = CustomCameraActivity2.class.getDeclaredField("ccv2WithPreview");
        c.setAccessible(true);
        return c.get(cam);
    }

    /** The Camera2 screen's JPEG callback (Robolectric draws no TextureView, so no camera opens; a JPEG is handed in). */
    static void shoot2(CustomCameraActivity2 cam) throws Exception {
        java.lang.reflect.Method save = CameraControllerV2WithPreview.class.getDeclaredMethod("savePicture", byte[].class);
        save.setAccessible(true);
        save.invoke(controller2(cam), (Object) jpeg(64, 48));
    }

    /** The Camera2 screen of a level is opened and left twice: each time its CameraV2 thread ends with it instead of
     *  staying behind. */
    @Test
    public void camera2ScreenLeftEndsItsCameraThread() throws Exception {
        Intent screen = levelPictures();
        for (int n = 0; n < 2; n++) {
            ActivityController<CustomCameraV2> cam = camera2(screen);
            Thread t = ((android.os.Handler) field(controller2(cam.get()), "_handler")).getLooper().getThread();
            cam.get().onBackPressed();
            assertTrue(cam.get().isFinishing());
            cam.pause().stop().destroy();
            t.join(5000);
            assertFalse("the CameraV2 thread outlives its screen", t.isAlive());
        }
    }

    /** Before any tag download the Camera2 screen of a level has no tag list: its shot is still stored, with no tag. */
    @Test
    public void camera2ShotWithoutPictureTagsIsStoredUntagged() throws Exception {
        CustomCameraV2 cam = camera2(levelPictures()).get();
        assertEquals(0, ((Spinner) cam.findViewById(R.id.spinnerDehuClassic)).getCount());
        shoot2(cam);
        assertEquals("|DRYLEVEL|1", LossJobsTest.one("SELECT TAG||'|'||PARENT_TYPE||'|'||ACTIVE FROM LOSSPIC WHERE PARENT_ID_TX=?",
                LossJobsTest.one("SELECT GUID_TX FROM DRY_LEVEL WHERE LEVEL_NM='2nd Floor'")));
    }

    /** With the Master List's tags downloaded, each Camera2 shot of a level takes the tag picked for it: After, then Before. */
    @Test
    public void camera2ShotTakesTheTagPickedForIt() throws Exception {
        Intent screen = levelPictures();
        DownloadActivity d = (DownloadActivity) LossJobsTest.home("Downloads").getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[8] = 1; // the "Master List" cell
        d._btnDownload.performClick();
        waitFor(() -> !com.fenrotix.mitigation.ui.event.DownloadEventHandler._isDownloading
                && LossJobsTest.count("SELECT * FROM CAMERAIMAGE_TAG_MASTER") == 2);
        CustomCameraV2 cam = camera2(screen).get();
        Spinner tags = cam.findViewById(R.id.spinnerDehuClassic);
        assertEquals("Select|Before|After", tags.getItemAtPosition(0) + "|" + tags.getItemAtPosition(1) + "|" + tags.getItemAtPosition(2));
        tags.setSelection(2);
        shoot2(cam);
        tags.setSelection(1);
        shoot2(cam);
        assertEquals("AFTER,BEFORE", LossJobsTest.one("SELECT GROUP_CONCAT(TAG) FROM (SELECT TAG FROM LOSSPIC WHERE PARENT_ID_TX=? ORDER BY ROWID)",
                LossJobsTest.one("SELECT GUID_TX FROM DRY_LEVEL WHERE LEVEL_NM='2nd Floor'")));
    }

    /** On the tablet turned to landscape a Camera2 shot is stored with the EXIF turn that takes the screen's rotation off
     *  the sensor's (0 here: no camera opens), as the app's other camera does, not with the sensor's alone. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void camera2ShotOnTheTurnedTabletIsStoredWithItsTurn() throws Exception {
        shoot2(camera2(levelPictures()).get());
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE PARENT_ID_TX=?",
                LossJobsTest.one("SELECT GUID_TX FROM DRY_LEVEL WHERE LEVEL_NM='2nd Floor'"));
        assertEquals(android.media.ExifInterface.ORIENTATION_ROTATE_270,
                new android.media.ExifInterface(path).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, -1));
    }

    /** A device with a back camera that records 720p; taps the screen's video icon and returns the Intent it starts. */
    static Intent videoCamera(android.app.Activity a, int icon) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, 2, 2, 2000000, 30, 1280, 720, 3, 64000, 44100, 1));
        Shadows.shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(a).clearNextStartedActivities();
        a.findViewById(icon).performClick();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** The image export receiver's pass, its AsyncTask run in place so that it ends within the test. */
    static void imageExportService() {
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new com.fenrotix.mitigation.util.ImageExportsService().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        ShadowLooper.idleMainLooper();
    }

    static String cloudList(String loss, String guid) throws Exception {
        return post("GETCLOUDPICTURE", "<ServiceDataModels><REQUEST_PICTUREINFO><ParentType>LOSS</ParentType>"
                + "<ParentId>" + loss + "</ParentId><RequestIds>" + guid + "</RequestIds><ProjectId>" + loss
                + "</ProjectId></REQUEST_PICTUREINFO></ServiceDataModels>");
    }

    @Test
    public void imageExportServiceSendsAQueuedPictureOfAKnownLossAndMarksItUploaded() throws Exception {
        String loss = selectNewLoss();
        String first = takePhoto(loss, "LOSS");
        String path = LossJobsTest.one("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", first);
        android.app.Activity act = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new com.fenrotix.mitigation.util.ImageExportTask(first, "LOSS", path, loss, act).doInBackground(""); // the server now has the loss
        String guid = takePhoto(loss, "LOSS");
        imageExportService();
        assertEquals("1", LossJobsTest.one("SELECT ISUPLOADED FROM LOSSPIC WHERE GUID_TX=?", guid));
        String list = cloudList(loss, guid);
        assertTrue("the server lists no picture " + guid, list.contains("<ID>" + guid + "</ID>"));
        byte[] stored = fetch(list.substring(list.indexOf("<URL>") + 5, list.indexOf("</URL>")).replace("&amp;", "&"));
        assertTrue(stored.length > 2 && (stored[0] & 0xff) == 0xFF && (stored[1] & 0xff) == 0xD8);
    }

    @Test
    public void imageExportServiceLeavesAPictureOfALossTheServerLacksQueued() throws Exception {
        String loss = selectNewLoss();
        String guid = takePhoto(loss, "LOSS");
        imageExportService();
        assertEquals("0", LossJobsTest.one("SELECT ISUPLOADED FROM LOSSPIC WHERE GUID_TX=?", guid));
        assertFalse(cloudList(loss, guid).contains("<URL>"));
    }
}
