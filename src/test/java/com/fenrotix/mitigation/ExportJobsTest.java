package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.webkit.WebView;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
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

/** Export of a loss through LossExportService to the stub service, and the report screen's URL. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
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
        Thread.sleep(200);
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
    public void reportViewerLoadsTheReportPageOfTheAccessCode() throws Exception {
        signedInWithNewLoss("Report", 1, 0);
        ReportViewerActivity a = Robolectric.buildActivity(ReportViewerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView wv = a.findViewById(R.id.psywebview);
        assertEquals("https://portal.example/demo/devicelogin.event?params=", Shadows.shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void reportOfAnUnexportedLossAsksForExportFirst() throws Exception {
        signedInWithNewLoss("Dirty", 1, 1);
        ReportViewerActivity a = Robolectric.buildActivity(ReportViewerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf((WebView) a.findViewById(R.id.psywebview)).getLastLoadedUrl());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
