package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrotix.mitigation.ui.multiimage.CustomGalleryActivity;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

/** Export of a loss through LossExportService to the stub service, and the report screen's URL. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    @org.junit.Before
    public void manifestChecked() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Signs dana.reyes in, starts the app again (it then restores the service URLs) and selects a new local loss. */
    static String signedInWithNewLoss(String name, int version, int dirty) throws Exception {
        assertNotNull(LoginTest.submit(LoginTest.loginScreen(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo"));
        StartUpTest.launch();
        String guid = StringUtil.getGuid();
        ContentValues cv = new ContentValues();
        cv.put("GUID_TX", guid);
        cv.put("LOSS_NM", name);
        cv.put("CONTACT_NM", "Pat Owner");
        cv.put("ACTIVE", "1");
        cv.put("ISENCRYPTED", "0");
        cv.put("VERSION_ID_NB", version);
        cv.put("DIRTY", dirty);
        DBInitializer.getDbHelper().getWritableDatabase().insert("LOSS", null, cv);
        Utils.setKeyValue("LOSSID", guid);
        return guid;
    }

    static void waitFor(int steps, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the export the Export tab starts (ExportActivity.showExportConfirmDialog, S3 config "1"). */
    static void export(String guid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LossExportService.class);
        intent.putExtra("lossGuid", guid);
        Robolectric.buildService(LossExportService.class, intent).create().startCommand(0, 1);
        waitFor(100, () -> LossExportService._isExporting); // its thread may start late
        waitFor(400, () -> !LossExportService._isExporting);
    }

    static String search(String cmd, String body) throws Exception {
        String header = StringUtil.getUrlHeader(RuntimeEnvironment.getApplication(), SupervisorInfo.supervisor_id,
                SupervisorInfo.supervisor_password, cmd, StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
                SupervisorInfo.supervisor_lickey);
        return HttpUtils.getHttpGetResponse(Constants.SERIVCE_URL + "?header=" + header + "&body=" + body + "&footer=bb");
    }

    @Test
    public void exportedLossIsStoredAndFoundByTheService() throws Exception {
        String name = "Export " + System.nanoTime();
        String guid = signedInWithNewLoss(name, 0, 1);
        export(guid);
        assertEquals(1, Utils.getLossVersion(guid));
        assertFalse(Utils.isLossDirty(guid));
        assertTrue(search("SEARCHCLAIMS", StringUtil.getLossSearchXml("", name, "", "")).contains(guid));
        assertTrue(search("MITIGATIONLOSSES", StringUtil.getLossSearchXml(guid)).contains(name));
    }

    @Test
    public void exportRefusedByTheServiceLeavesTheLossUnexported() throws Exception {
        String name = "Refused " + System.nanoTime();
        String guid = signedInWithNewLoss(name, 0, 1);
        SupervisorInfo.supervisor_lickey = "MICA-0000-0000-0000";
        export(guid);
        assertEquals(0, Utils.getLossVersion(guid));
        assertTrue(Utils.isLossDirty(guid));
        SupervisorInfo.supervisor_lickey = "MICA-7F3K-22QX-0001";
        assertFalse(search("SEARCHCLAIMS", StringUtil.getLossSearchXml("", name, "", "")).contains(guid));
    }

    @Test
    public void reportViewerLoadsTheReportPageOfTheLoss() throws Exception {
        String first = signedInWithNewLoss("Report", 1, 0);
        CachedInfo._lossId = first;
        ReportViewerActivity a = Robolectric.buildActivity(ReportViewerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("https://portal.example/demo/devicelogin.event?params=" + first, Shadows.shadowOf((WebView) a.findViewById(R.id.psywebview)).getLastLoadedUrl());
        // another loss, another page
        String second = signedInWithNewLoss("Report 2", 1, 0);
        CachedInfo._lossId = second;
        a = Robolectric.buildActivity(ReportViewerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("https://portal.example/demo/devicelogin.event?params=" + second, Shadows.shadowOf((WebView) a.findViewById(R.id.psywebview)).getLastLoadedUrl());
    }

    @Test
    public void reportOfAnUnexportedLossAsksForExportFirstAndOpensTheExportTab() throws Exception {
        CachedInfo._lossId = signedInWithNewLoss("Dirty", 1, 1);
        ReportViewerActivity a = Robolectric.buildActivity(ReportViewerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf((WebView) a.findViewById(R.id.psywebview)).getLastLoadedUrl());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // "Export"
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(QuickmenuTabActivity.class.getName(), next.getComponent().getClassName());
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof ExportActivity);
    }

    static android.database.sqlite.SQLiteDatabase db() {
        return DBInitializer.getDbHelper().getWritableDatabase();
    }

    static int count(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    /** Shows a tab fragment (ExportActivity, ReportViewActivity) the way QuickmenuTabActivity adds it. */
    static <F extends Fragment> F tab(F f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ShadowLooper.idleMainLooper();
        return f;
    }

    @Test
    public void exportTabListsAHardStopRuleAndThenRefusesToExport() throws Exception {
        String guid = signedInWithNewLoss("Rules", 0, 1);
        String fran = "FR-" + System.nanoTime();
        db().execSQL("UPDATE LOSS SET FRANID=? WHERE GUID_TX=?", new Object[] {fran, guid});
        db().execSQL("INSERT INTO STATUS_RULE_SETTING(RULE_ID,TEXT_CODE,TEXT_MESSAGE,TYPE,TYPECODE,FRANID,ACTIVE) VALUES(?,?,?,?,?,?,?)",
                new Object[] {"r-" + fran, "ICDM", "Initial contact date missing", "HARD STOP", "H", fran, "true"});
        ExportActivity f = tab(new ExportActivity());
        ListView rules = f.getView().findViewById(R.id.LvStatusRules);
        assertEquals(1, rules.getAdapter().getCount());
        assertEquals("Initial contact date missing", rules.getAdapter().getItem(0));

        f.getView().findViewById(R.id.BtnLossExport).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no export confirmation
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void exportTabRefusesABackdatedCompletionDateAndSavesAnAllowedOne() throws Exception {
        String guid = signedInWithNewLoss("SLA", 0, 1);
        db().execSQL("INSERT INTO SLA_RULES(PROJECTID,CODE,VALUE,NOTEREQUIRED,MESSAGE,RULETYPE,RULEID) VALUES(?,?,?,?,?,?,?)",
                new Object[] {guid, "CC", "60", "0", "Completion may not be backdated over an hour", "BACKDATE", "sla-cc"});
        ExportActivity f = tab(new ExportActivity());
        EditText date = f.getView().findViewById(R.id.EditTextJobComplete1);
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

        date.setText(fmt.format(new Date(System.currentTimeMillis() - 2 * 3600_000L)));
        f.getView().findViewById(R.id.buttonSaveJobComplete).performClick();
        assertEquals("Completion may not be backdated over an hour",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String cc = "SELECT * FROM PAD_DATES WHERE PARENT_ID_NB=? AND TYPE='CC'";
        assertEquals(0, count(cc, guid));

        date.setText(fmt.format(new Date(System.currentTimeMillis() - 10 * 60_000L)));
        f.getView().findViewById(R.id.buttonSaveJobComplete).performClick();
        assertEquals(1, count(cc, guid));
    }

    @Test
    public void signedFormsAreEmailedThroughTheService() throws Exception {
        String name = "Mail " + System.nanoTime();
        String guid = signedInWithNewLoss(name, 0, 1);
        String fran = SupervisorInfo.supervisor_franchise, acct = StringUtil.toString(SupervisorInfo.supervisor_pri_acct_cd);
        db().execSQL("UPDATE LOSS SET FRANID=?,PRI_ACCT_CD=? WHERE GUID_TX=?", new Object[] {fran, acct, guid});
        db().execSQL("INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,ACTIVE) VALUES(?,?,?,?,?)",
                new Object[] {"wa-" + guid, "Work Authorization", fran, acct, "1"});
        db().execSQL("INSERT INTO WORKTYPE_SIGNTYPE_RELATIONSHIP(GUID_TX,WORK_TYPE_GUID,SIGN_TYPE_GUID,ACTIVE) VALUES(?,?,?,?)",
                new Object[] {"ws-" + guid, "wa-" + guid, "CUSTOMER", "1"});
        db().execSQL("INSERT INTO WORK_AUTH_SIG(GUID_TX,WORK_TYPE_REL_GUID,FRANID,PRI_ACCT_CD,LOSS_GUID,ACTIVE) VALUES(?,?,?,?,?,?)",
                new Object[] {"sig-" + guid, "ws-" + guid, fran, acct, guid, "1"});
        ExportActivity f = tab(new ExportActivity());
        ((CheckBox) f.getView().findViewById(R.id.cbEmail)).setChecked(true);
        Intent next = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(EmailMultiDocsActivity.class.getName(), next.getComponent().getClassName());

        EmailMultiDocsActivity m = Robolectric.buildActivity(EmailMultiDocsActivity.class, next).setup().get();
        ListView forms = m.findViewById(R.id.listView1);
        assertEquals("Work Authorization", forms.getAdapter().getItem(0));
        forms.setItemChecked(0, true);
        m.findViewById(R.id.emailsendbutton).performClick(); // no address yet
        assertEquals("Please enter an email address", ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.emailaddressedt)).setText("pat.owner@example.com");
        ((EditText) m.findViewById(R.id.emailtextedt)).setText("Signed forms & photos: 100% done");
        m.findViewById(R.id.emailsendbutton).performClick();
        waitFor(400, () -> !"Please enter an email address".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mail send successful", ShadowToast.getTextOfLatestToast());
        String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/stub-data/EMAILWORKAUTHORIZATION.log")), "UTF-8");
        assertTrue(log, log.contains("body=Signed forms & photos: 100% done\t"));
        // the handler exports the loss before the mail goes out
        assertTrue(search("MITIGATIONLOSSES", StringUtil.getLossSearchXml(guid)).contains(name));
    }

    @Test
    public void reportTabOfAnUnexportedLossLoadsTheLossReportOnContinue() throws Exception {
        String guid = signedInWithNewLoss("Report tab", 1, 1);
        ReportViewActivity f = tab(new ReportViewActivity());
        WebView wv = f.getView().findViewById(R.id.reportwebview);
        assertNull(Shadows.shadowOf(wv).getLastLoadedUrl());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Constants.REPORT_SERIVCE_URL + Utils.getEncodingValue(guid), Shadows.shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void chatPassesTheSignedInUsersDetailsToTheChatPage() throws Exception {
        signedInWithNewLoss("Chat", 1, 0);
        Chat c = Robolectric.buildActivity(Chat.class).setup().get();
        c.findViewById(R.id.buttonMandatoryPreChat).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ChatActivity);
        String page = new String(java.nio.file.Files.readAllBytes(new java.io.File(
                android.os.Environment.getExternalStorageDirectory(), "tempchat.html").toPath()));
        assertTrue(page.contains(SupervisorInfo.supervisor_first_name + " " + SupervisorInfo.supervisor_last_name));
        assertTrue(page.contains(SupervisorInfo.supervisor_email));
        assertTrue(page.contains("https://service.example/" + GenericDAO.getAccessCode()));
    }

    /** The device's picture store, empty: the gallery lists the storage root's own images. */
    public static class NoMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A grid cell's check box (the adapter gives it the cell's position as its id). */
    static CheckBox checkBox(android.view.View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            CheckBox b = checkBox(((android.view.ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    @Test
    public void galleryImportRecordsTheCheckedPictureForTheNode() throws Exception {
        String guid = signedInWithNewLoss("Gallery", 1, 0);
        Robolectric.setupContentProvider(NoMedia.class, "media");
        File jpg = new File(Environment.getExternalStorageDirectory(), "kitchen" + System.nanoTime() + ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomGalleryActivity.class)
                .putExtra("ParentId", "area-" + guid).putExtra("ParentType", "DRYAREA").putExtra("TAG", "EQUIPMENT");
        CustomGalleryActivity g = Robolectric.buildActivity(CustomGalleryActivity.class, i).setup().get();
        GridView grid = g.findViewById(R.id.imageGrid);
        waitFor(200, () -> grid.getAdapter() != null);
        for (int at = 0; at < grid.getAdapter().getCount(); at++) {
            CheckBox box = checkBox(grid.getAdapter().getView(at, null, grid));
            if (jpg.getAbsolutePath().equals(box.getTag())) box.performClick();
        }
        g.findViewById(R.id.button2).performClick();

        assertTrue(g.isFinishing());
        try (Cursor c = db().rawQuery("SELECT PIC_PATH,PARENT_TYPE,TAG FROM LOSSPIC WHERE PARENT_ID_TX=? AND LOSS_GUID=?",
                new String[] {"area-" + guid, guid})) {
            assertEquals(1, c.getCount());
            c.moveToNext();
            assertTrue(new File(c.getString(0)).length() > 0);
            assertEquals("DRYAREA", c.getString(1));
            assertEquals("EQUIPMENT", c.getString(2));
        }
    }

    /** The stub server's state folder (target/stub-data where the running stub was started). */
    static Path stubState() throws Exception {
        String pid = new String(Files.readAllBytes(Paths.get("target/stub-server.pid"))).trim();
        return Paths.get("/proc", pid, "cwd").toRealPath().resolve("target/stub-data");
    }

    @Test
    public void supportUploadStoresAZipHoldingTheEncryptedDatabase() throws Exception {
        DBInitializer.getDbHelper().close(); // reopened in this test's data folder, where the upload copies it from
        String phone = String.valueOf(System.nanoTime() % 10_000_000L);
        CoreJobsTest.supportRequest(phone, "");
        CoreJobsTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("and Database uploaded to server"));
        // the log holds the request's body (with the call-back number) and then "post=" the stored zip's name
        String log = new String(Files.readAllBytes(stubState().resolve("UPLOADDBFILE.log")), StandardCharsets.ISO_8859_1);
        int at = log.indexOf("post=", log.lastIndexOf("Back#" + phone)) + 5;
        String zip = log.substring(at, log.indexOf('\n', at));
        try (ZipFile z = new ZipFile(stubState().resolve("dbfiles").resolve(zip).toFile())) {
            assertTrue(z.getEntry("ANDROIDMICATBLTENCRYPTED.db").getSize() > 16);
            assertEquals(32, z.getEntry("dbencryptionkey.txt").getSize()); // the AES key, in hex
        }
    }
}
