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
import android.view.View;
import android.view.ViewGroup;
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
import com.fenrotix.mitigation.util.LossExportService_NoS3;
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
import org.robolectric.shadows.ShadowDialog;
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
    public void manifestChecked() throws Exception {
        StartUpTest.freshDatabase();
        CachedInfo._lossId = null;
        CachedInfo.isEditLoss = false;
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

    /** Taps Export on the workspace's Export tab, confirms its dialogs and runs the export service it started. */
    static void exportFromTab(QuickmenuTabActivity q, View export) throws Exception {
        Robolectric.buildService(LossExportService.class, tapExport(q, export, LossExportService.class)).create().startCommand(0, 1);
        waitFor(100, () -> LossExportService._isExporting); // its thread may start late
        waitFor(400, () -> !LossExportService._isExporting);
    }

    /** Taps Export on the workspace's Export tab, confirms its dialogs and gives the start of the export service it started. */
    static Intent tapExport(QuickmenuTabActivity q, View export, Class<?> exporter) throws Exception {
        export.findViewById(R.id.BtnLossExport).performClick();
        for (int i = 0; i < 2 && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            LossJobsTest.idle(1);
        }
        Intent service;
        while ((service = Shadows.shadowOf(q).getNextStartedService()) != null
                && !exporter.getName().equals(service.getComponent().getClassName())) ;
        assertNotNull("the export service was not started", service);
        return service;
    }

    static String search(String cmd, String body) throws Exception {
        String header = StringUtil.getUrlHeader(RuntimeEnvironment.getApplication(), SupervisorInfo.supervisor_id,
                SupervisorInfo.supervisor_password, cmd, StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
                SupervisorInfo.supervisor_lickey);
        return HttpUtils.getHttpGetResponse(Constants.SERIVCE_URL + "?header=" + header + "&body=" + body + "&footer=bb");
    }

    /**
     * Two losses created on Create Loss; the second, opened from My Losses, exported from its workspace's Export tab:
     * the service stores it with its owner's contact, address and phones, plain, finds it by its owner's name and hands them back
     * in its download: a new install's edit of the loss shows its owner and tenant.
     */
    @Test
    public void exportedLossIsStoredAndFoundByTheService() throws Exception {
        TabsFragmentActivity home = LossJobsTest.home("Create Loss");
        String guid = LossJobsTest.createTwoLosses(home);
        String name = LossJobsTest.one("SELECT LOSS_NM FROM LOSS WHERE GUID_TX=?", guid);
        String owner = LossJobsTest.one("SELECT GUID_TX FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE='Property Owner'", guid);
        QuickmenuTabActivity q = LossJobsTest.workspace(home);
        exportFromTab(q, LossJobsTest.workspaceTab(q, "Export"));
        assertEquals(1, Utils.getLossVersion(guid));
        assertFalse(Utils.isLossDirty(guid));
        String stored = new String(Files.readAllBytes(stubState().resolve("losses/" + guid + ".xml")), StandardCharsets.UTF_8);
        assertTrue(stored, stored.matches("(?s).*<CONTACT [^>]*CONTACT_FIRST_NM=\"Zed\"[^>]*GUID_TX=\"" + owner + "\".*")); // plain
        assertTrue(stored, stored.matches("(?s).*<ADDRESS [^>]*PARENT_ID_TX=\"" + owner + "\".*"));
        assertTrue(stored, stored.matches("(?s).*<PHONE [^>]*PARENT_ID_TX=\"" + owner + "\"[^>]*PHONE_TYPE=\"Home\".*"));
        assertTrue(search("SEARCHCLAIMS", StringUtil.getLossSearchXml("", name, "", "")).contains(guid));
        String download = search("MITIGATIONLOSSES", StringUtil.getLossSearchXml(guid));
        assertTrue(download, download.contains(name) && download.contains("<CONTACT ") && download.contains("<ADDRESS ") && download.contains("<PHONE "));
        // another install finds the loss by its owner's name on Search Loss; its download brings the owner's and tenant's rows
        DBInitializer.getDbHelper().close();
        RuntimeEnvironment.getApplication().deleteDatabase("MICATBLT2");
        StartUpTest.freshDatabase();
        home = LossJobsTest.home("Search Loss");
        LossSearchActivity s = (LossSearchActivity) home.getSupportFragmentManager().findFragmentByTag("Search Loss");
        ((EditText) s.getView().findViewById(R.id.ownername)).setText("Zed");
        ListView found = searched(s);
        assertEquals(0, count("SELECT * FROM LOSS"));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        waitFor(300, () -> count("SELECT * FROM LOSS WHERE GUID_TX=?", guid) == 1 && count("SELECT * FROM PHONE WHERE PARENT_ID_TX=?", owner) > 0);
        assertEquals(1, count("SELECT * FROM LOSS WHERE GUID_TX=?", guid));
        assertEquals(1, count("SELECT * FROM CONTACT WHERE GUID_TX=? AND PARENT_ID_TX=? AND CONTACT_NM='Zed'", owner, guid));
        assertEquals(1, count("SELECT * FROM ADDRESS WHERE PARENT_ID_TX=?", owner));
        assertEquals(1, count("SELECT * FROM PHONE WHERE PARENT_ID_TX=? AND PHONE_TYPE='Home'", owner));
        assertEquals(2, count("SELECT * FROM LOSSCONTACT WHERE PARENT_ID_TX=?", guid)); // owner and tenant linked to the loss
        // the loss's edit, from its row on My Losses: owner and tenant plain
        LossJobsTest.tapTab(home, "My Losses");
        LossJobsTest.selectedRow(home).findViewById(R.id.editLoss).performClick();
        CreateLossActivity edit = (CreateLossActivity) home.getSupportFragmentManager().findFragmentByTag("Create Loss");
        assertEquals("Zed|40 Mill St|5551234567|Tom|14 Elm St", edit._etOwFname.getText() + "|" + edit._etAdd.getText() + "|"
                + edit._etHph.getText() + "|" + edit._etTenantFirstName.getText() + "|" + edit._etTenantAddress.getText());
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

    /**
     * With "upload to S3" off in Settings, the loss is exported from its workspace's Export tab while the service is slow
     * to answer; a note added on the Notes tab meanwhile is not in what was sent, so it stays to be sent (dirty).
     */
    @Test
    public void noteAddedWhileTheExportIsSentStaysToBeSent() throws Exception {
        noteAddedWhileExporting(false, LossExportService_NoS3.class, () -> LossExportService_NoS3._isExporting);
    }

    /** The same with "upload to S3" on, where LossExportService sends the loss. */
    @Test
    public void noteAddedWhileTheS3ExportIsSentStaysToBeSent() throws Exception {
        noteAddedWhileExporting(true, LossExportService.class, () -> LossExportService._isExporting);
    }

    static <T extends android.app.Service> void noteAddedWhileExporting(boolean s3, Class<T> exporter, java.util.function.BooleanSupplier exporting) throws Exception {
        TabsFragmentActivity home = LossJobsTest.home("Settings");
        ((CheckBox) home.findViewById(R.id.checkBoxUploadToS3)).setChecked(s3);
        home.findViewById(R.id.save).performClick();
        LossJobsTest.tapTab(home, "Create Loss");
        String guid = LossJobsTest.createTwoLosses(home);
        QuickmenuTabActivity q = LossJobsTest.workspace(home);
        Intent service = tapExport(q, LossJobsTest.workspaceTab(q, "Export"), exporter);
        View notes = LossJobsTest.workspaceTab(q, "Notes");
        File sent = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp.xml"); // the service's copy of what it sends
        sent.delete();
        String stub = new String(Files.readAllBytes(Paths.get("target/stub-server.pid")), StandardCharsets.UTF_8).trim();
        new ProcessBuilder("kill", "-STOP", stub).start().waitFor(); // the service is slow to answer
        try {
            Robolectric.buildService(exporter, service).create().startCommand(0, 1);
            waitFor(200, () -> sent.length() > 0);
            assertTrue("the export did not start", sent.length() > 0);
            ((ListView) notes.findViewById(R.id.ListView01)).performItemClick(null, 0, 0);
            notes.findViewById(R.id.ButtonAdd).performClick();
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.micaNoteText)).setText("Wet drywall behind the vanity");
            d.findViewById(R.id.noteDialogSaveButton).performClick();
            LossJobsTest.idle(2);
        } finally {
            new ProcessBuilder("kill", "-CONT", stub).start().waitFor();
        }
        waitFor(400, () -> !exporting.getAsBoolean());
        assertEquals(1, Utils.getLossVersion(guid)); // the loss was exported
        String stored = new String(Files.readAllBytes(stubState().resolve("losses/" + guid + ".xml")), StandardCharsets.UTF_8);
        assertFalse(stored.contains("vanity"));
        assertEquals("1", LossJobsTest.one("SELECT DIRTY FROM PAD_INFORMATION WHERE PARENT_ID_NB=? AND DESC_TX LIKE '%vanity'", guid));
        assertTrue(Utils.isLossDirty(guid));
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

    /**
     * The status rules download and the assigned seed loss, its initial trip recorded, six rooms made with their category
     * and class, picked and opened from My Losses on its workspace's Export tab: the hard stop refuses the export; the rooms' alert,
     * opened, lists them all and leaves Home and Email in the window (landscape, as the LineItems tab leaves the screen).
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void exportTabRefusesTheExportOfALossWithADownloadedHardStopRule() throws Exception {
        TabsFragmentActivity t = DownloadJobsTest.download("STATUS_RULE_SETTING", 12); // "Rules"
        CoreJobsTest.downloadAssignedLosses(t);
        LossListActivity list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        ListView losses = list.findViewById(R.id.lvLossList);
        int row = 0;
        while (!LossJobsTest.texts(losses.getAdapter().getView(row, null, losses)).contains("Reyes basement")) row++; // the stub may hold losses exported before
        LossJobsTest.tripManager(row);
        for (String room : new String[] {"Kitchen", "Bath", "Den", "Hall", "Laundry", "Office"}) ReadingsJobsTest.newRoom(room);
        ClassCatUpdateActivity cc = ReadingsJobsTest.classCatScreen();
        ((CheckBox) cc.findViewById(R.id.CheckBoxSelAll)).setChecked(true);
        ((android.widget.Spinner) cc.findViewById(R.id.SpinnerCat)).setSelection(1);
        ((android.widget.Spinner) cc.findViewById(R.id.SpinnerCls)).setSelection(2);
        cc.findViewById(R.id.ButtonUpdate).performClick();
        LossJobsTest.tapTab(t, "My Losses");
        ListView mine = t.findViewById(R.id.LvLosses);
        for (row = 0; !CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.ListSelector) mine.getAdapter().getItem(row))._loss.get_guid_tx()); row++) ;
        LossJobsTest.tapRow(mine, row); // picked among the losses exported before, which My Losses may list first
        QuickmenuTabActivity q = LossJobsTest.workspace(t);
        View root = LossJobsTest.workspaceTab(q, "Export");
        ListView rules = root.findViewById(R.id.LvStatusRules);
        java.util.List<Object> shown = new java.util.ArrayList<>();
        for (int p = 0; p < rules.getAdapter().getCount(); p++) shown.add(rules.getAdapter().getItem(p));
        assertTrue(shown.toString(), shown.contains("Initial contact date missing.")); // "HARD STOP"
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        root.findViewById(R.id.BtnLossExport).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, ShadowAlertDialog.getLatestDialog()); // no export confirmation
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        android.widget.ExpandableListView alerts = root.findViewById(R.id.ExpandableListView01);
        assertEquals("Areas with no moisture point", alerts.getExpandableListAdapter().getGroup(0));
        LossJobsTest.tapRow(alerts, 0); // opens the alert: a row per room
        assertEquals(7, alerts.getAdapter().getCount());
        LossJobsTest.inWindow(root.findViewById(R.id.BtnWoHome), root.findViewById(R.id.cbEmail));
        LossJobsTest.tap(root.findViewById(R.id.BtnWoHome));
        assertTrue(q.isFinishing()); // back to the home tabs
    }

    static final String ORTIZ = "8c41d7e2-06f3-4b9a-b5c8-71e9a2d3f402";

    /** The row of the compliance list that shows that alert. */
    static View alert(ViewGroup list, String message) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (LossJobsTest.texts(list.getChildAt(i)).startsWith(message + "|")) return list.getChildAt(i);
        throw new AssertionError("no alert " + message + " in " + LossJobsTest.texts(list));
    }

    /** Shows a tab fragment (ExportActivity, ReportViewActivity) the way QuickmenuTabActivity adds it. */
    static <F extends Fragment> F tab(F f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ShadowLooper.idleMainLooper();
        return f;
    }

    /** Taps Search on the Search Loss tab and waits for what it lists; fails naming the toast and the dialog still showing when nothing is listed. */
    static ListView searched(LossSearchActivity s) throws Exception {
        s.onClick(s.getView().findViewById(R.id.claimformsrch));
        ListView found = s.getView().findViewById(R.id.ListView01);
        android.app.Dialog searching = ShadowDialog.getLatestDialog(); // the search's ProgressScreenDialog (LossDownloadHandler.onPreExecute)
        waitFor(1200, () -> searching == null || !searching.isShowing()); // server calls run one at a time: it may wait behind timers still sending
        waitFor(100, () -> found.getAdapter() != null);
        android.app.Dialog shown = searching != null && searching.isShowing() ? searching : ShadowDialog.getLatestDialog(); // what the user is shown when nothing is listed
        assertNotNull("nothing listed; toast " + ShadowToast.getTextOfLatestToast() + ", dialog still showing " + (shown == null || !shown.isShowing() ? null
                : shown.getClass().getSimpleName() + " " + LossJobsTest.texts(shown.getWindow().getDecorView())), found.getAdapter());
        return found;
    }

    /** The carrier loss KC-24-0420 found on the Search Loss tab and downloaded, opened from My Losses on its workspace's Export tab. */
    static QuickmenuTabActivity ortizExportTab(TabsFragmentActivity home) throws Exception {
        LossJobsTest.tapTab(home, "Search Loss");
        LossSearchActivity s = (LossSearchActivity) home.getSupportFragmentManager().findFragmentByTag("Search Loss");
        ((EditText) s.getView().findViewById(R.id.claimid)).setText("KC-24-0420");
        ListView found = searched(s);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals(found.getAdapter().getCount() + " listed, first " + LossJobsTest.texts(row), "KC-24-0420", ((android.widget.TextView) row.findViewById(R.id.CLAIMNUM)).getText().toString());
        found.performItemClick(row, 0, 0);
        waitFor(300, () -> count("SELECT * FROM LOSS WHERE GUID_TX=?", ORTIZ) == 1);
        LossJobsTest.tapTab(home, "My Losses");
        QuickmenuTabActivity q = LossJobsTest.workspace(home);
        LossJobsTest.workspaceTab(q, "Export");
        return q;
    }

    /**
     * The carrier-program loss found on the Search tab and opened from My Losses on its workspace's Export tab: its
     * downloaded compliance alerts are listed and the hard stop hides Export until a note is saved for it (an empty one
     * saves nothing); the completion date follows the loss's downloaded backdating rule; the Report tab of the loss,
     * changed since its export, asks for an export first and loads the loss's report on Continue. Edit Loss, opened from
     * the Export tab, saves the owner's and tenant's new names on their contacts, which the next export sends, and leaves
     * Home's Create Loss a new loss.
     */
    @Test
    public void exportTabOfACarrierLossTakesTheNotesItsComplianceAlertsRequire() throws Exception {
        TabsFragmentActivity home = LossJobsTest.home("Search Loss");
        QuickmenuTabActivity q = ortizExportTab(home);
        View root = q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getView();
        ViewGroup alerts = root.findViewById(R.id.lnrCompAlerts);
        alert(alerts, "No pictures of the loss yet.");
        assertEquals(View.INVISIBLE, root.findViewById(R.id.BtnLossExport).getVisibility()); // the hard stop

        alert(alerts, "Inspection date missing.").findViewById(R.id.icon2).performClick();
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        note.findViewById(R.id.imageView2).performClick(); // Save, the comment left empty
        String notes = "SELECT Note FROM ComplianceNotes WHERE ProjectId=? AND ComplianceId='101'";
        assertEquals(0, count(notes, ORTIZ));
        alert(alerts, "Inspection date missing.").findViewById(R.id.icon2).performClick();
        note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        LossJobsTest.firstEditText(note.findViewById(R.id.lnrDataRows)).setText("Owner away until Friday, inspection booked");
        note.findViewById(R.id.imageView2).performClick();
        assertEquals("Owner away until Friday, inspection booked", LossJobsTest.one(notes, ORTIZ));
        assertEquals(View.VISIBLE, root.findViewById(R.id.BtnLossExport).getVisibility());

        EditText date = root.findViewById(R.id.EditTextJobComplete1);
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        date.setText(fmt.format(new Date(System.currentTimeMillis() - 2 * 3600_000L)));
        root.findViewById(R.id.buttonSaveJobComplete).performClick();
        assertEquals("Completion may not be backdated over an hour",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String cc = "SELECT * FROM PAD_DATES WHERE PARENT_ID_NB=? AND TYPE='CC'";
        assertEquals(0, count(cc, ORTIZ));
        date.setText(fmt.format(new Date(System.currentTimeMillis() - 10 * 60_000L)));
        root.findViewById(R.id.buttonSaveJobComplete).performClick();
        assertEquals(1, count(cc, ORTIZ));

        WebView wv = LossJobsTest.workspaceTab(q, "Report").findViewById(R.id.reportwebview);
        assertNull(Shadows.shadowOf(wv).getLastLoadedUrl());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // "Continue"
        ShadowLooper.idleMainLooper();
        assertEquals(Constants.REPORT_SERIVCE_URL + Utils.getEncodingValue(ORTIZ), Shadows.shadowOf(wv).getLastLoadedUrl());

        // the loss details alert opens Edit Loss on the downloaded loss: its city, state and loss date (in the app's form, shown
        // only), its tenant; a county and a tenant's change saved keep the cause, the county is shown again through two saves
        alert(LossJobsTest.workspaceTab(q, "Export").findViewById(R.id.lnrCompAlerts), "Owner county missing.").performClick();
        Intent editing = LossJobsTest.next(q);
        EditLossActivity edit = Robolectric.buildActivity(EditLossActivity.class, editing).setup().get();
        assertEquals("Springfield|Illinois(IL)|04-11-2024", ((EditText) edit.findViewById(R.id.etcity)).getText() + "|"
                + ((android.widget.Spinner) edit.findViewById(R.id.Spinnerstate)).getSelectedItem() + "|" + edit._etLossDt.getText());
        assertFalse(edit._etLossDt.isEnabled());
        assertEquals("Lee|Park|40 Mill St|Illinois(IL)", edit._etTenantFirstName.getText() + "|" + edit._etTenantLastName.getText() + "|"
                + edit._etTenantAddress.getText() + "|" + ((android.widget.Spinner) edit.findViewById(R.id.tenantState)).getSelectedItem());
        edit._etCounty.setText("Sangamon");
        edit._etTenantLastName.setText("Quiroga");
        edit._etOwFname.setText("Samuel");
        for (int save = 0; save < 2; save++) { // Save, Edit Loss again, Save, Edit Loss again
            edit._btnSave.performClick();
            assertEquals("Appliance Leak|Sangamon", LossJobsTest.one("SELECT LOSS_CAUSE||'|'||ADDRESS_COUNTY FROM LOSS WHERE GUID_TX=?", ORTIZ));
            edit = Robolectric.buildActivity(EditLossActivity.class, editing).setup().get();
            assertEquals("Sangamon|Quiroga|Samuel", edit._etCounty.getText() + "|" + edit._etTenantLastName.getText() + "|" + edit._etOwFname.getText());
        }
        LossJobsTest.workspaceTab(q, "Dates"); // the Export tab shown again lists the loss's alerts anew
        assertFalse(LossJobsTest.texts(LossJobsTest.workspaceTab(q, "Export").findViewById(R.id.lnrCompAlerts)).contains("Owner county missing."));
        edit._btnClose.performClick(); // Edit Loss, opened again, closed

        // the owner's and tenant's contacts carry their new names, name and parts (stored encoded), one row each
        assertEquals("Property Owner|Samuel Ortiz|Samuel|Ortiz|Tenant|Lee Quiroga|Lee|Quiroga|", contactNames(ORTIZ));
        // exported from the loss's workspace (opened again from My Losses), the service stores the new names only
        q = LossJobsTest.workspace(home);
        View export = LossJobsTest.workspaceTab(q, "Export");
        exportFromTab(q, export);
        String stored = new String(Files.readAllBytes(stubState().resolve("losses/" + ORTIZ + ".xml")), StandardCharsets.UTF_8);
        assertTrue(stored, stored.matches("(?s).*<CONTACT [^>]*CONTACT_FIRST_NM=\"Lee\"[^>]*CONTACT_LAST_NM=\"Quiroga\"[^>]*CONTACT_NM=\"Lee Quiroga\".*"));
        assertTrue(stored, stored.matches("(?s).*<CONTACT [^>]*CONTACT_FIRST_NM=\"Samuel\"[^>]*CONTACT_LAST_NM=\"Ortiz\"[^>]*CONTACT_NM=\"Samuel Ortiz\".*"));
        for (String old : new String[] {"\"Park\"", "\"Lee Park\"", "\"Sam\"", "\"Sam Ortiz\""})
            assertFalse(old + " in " + stored, stored.contains(old));
        // Home, then Create Loss: a new loss, not this one
        export.findViewById(R.id.BtnWoHome).performClick();
        LossJobsTest.tapTab(home, "Create Loss");
        CreateLossActivity create = (CreateLossActivity) home.getSupportFragmentManager().findFragmentByTag("Create Loss");
        assertEquals("||", create._etOwFname.getText() + "|" + create._etClaimno.getText() + "|" + create._etTenantLastName.getText());
    }

    /** The loss's contacts, by type: type|name|first name|last name|, decoded. */
    static String contactNames(String loss) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = db().rawQuery("SELECT CONTACT_TYPE, CONTACT_NM, CONTACT_FIRST_NM, CONTACT_LAST_NM FROM CONTACT WHERE PARENT_ID_TX=? ORDER BY CONTACT_TYPE", new String[] {loss})) {
            while (c.moveToNext())
                for (int i = 0; i < 4; i++) b.append(StringUtil.getDecodedData1(c.getString(i))).append('|');
        }
        return b.toString();
    }

    @Test
    public void signedFormsAreEmailedThroughTheService() throws Exception {
        // the forms of the franchise, then the carrier loss, whose download carries the form signed for it
        QuickmenuTabActivity q = ortizExportTab(DownloadJobsTest.download("WORK_AUTH_TYPE", 0)); // "Work Authorization Forms"
        ExportActivity f = (ExportActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        ((CheckBox) f.getView().findViewById(R.id.cbEmail)).setChecked(true);
        Intent next = Shadows.shadowOf(q).getNextStartedActivity();
        assertEquals(EmailMultiDocsActivity.class.getName(), next.getComponent().getClassName());

        EmailMultiDocsActivity m = Robolectric.buildActivity(EmailMultiDocsActivity.class, next).setup().get();
        ListView forms = m.findViewById(R.id.listView1);
        assertEquals("Work Authorization", forms.getAdapter().getItem(0));
        forms.setItemChecked(0, true);
        EditText to = m.findViewById(R.id.emailaddressedt);
        assertEquals("sam.ortiz@mail.example", to.getText().toString()); // the loss's contact
        to.setText("");
        m.findViewById(R.id.emailsendbutton).performClick();
        assertEquals("Please enter an email address", ShadowToast.getTextOfLatestToast());
        to.setText("pat.owner@example.com");
        ((EditText) m.findViewById(R.id.emailtextedt)).setText("Signed forms & photos: 100% done");
        m.findViewById(R.id.emailsendbutton).performClick();
        waitFor(400, () -> !"Please enter an email address".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mail send successful", ShadowToast.getTextOfLatestToast());
        String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/stub-data/EMAILWORKAUTHORIZATION.log")), "UTF-8");
        assertTrue(log, log.contains("body=Signed forms & photos: 100% done\t"));
    }

    @Test
    public void chatPassesTheSignedInUsersDetailsToTheChatPage() throws Exception {
        TabsFragmentActivity home = LossJobsTest.home("Create Loss");
        LossJobsTest.fillNewLoss(home)._btnSave.performClick();
        CoreJobsTest.waitFor(() -> "My Losses".equals(home.mTabHost.getCurrentTabTag()) && count("SELECT * FROM LOSS") == 1);
        LossJobsTest.workspace(home); // opened from My Losses, it reads the signed-in user back as the device stores it
        Chat c = Robolectric.buildActivity(Chat.class).setup().get();
        assertEquals("dana.reyes@mail.example", ((android.widget.TextView) c.findViewById(R.id.url)).getText().toString());
        assertEquals("5550100", ((android.widget.TextView) c.findViewById(R.id.ph)).getText().toString());
        c.findViewById(R.id.buttonMandatoryPreChat).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ChatActivity);
        String page = new String(java.nio.file.Files.readAllBytes(new java.io.File(
                c.getFilesDir(), "tempchat.html").toPath()));
        assertTrue(page.contains(SupervisorInfo.supervisor_first_name + " " + SupervisorInfo.supervisor_last_name));
        assertTrue(page.contains("dana.reyes@mail.example"));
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
