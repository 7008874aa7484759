package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenrotix.mitigation.ui.event.DownloadEventHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Master-data downloads of the home Downloads tab, read where the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    @Before
    public void freshDatabase() throws Exception {
        StartUpTest.freshDatabase();
        CachedInfo._lossId = null;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Logs in, accepts the licence, opens the Downloads tab, ticks the cell and downloads it. */
    static TabsFragmentActivity download(int cell, String table) throws Exception {
        TabsFragmentActivity t = CoreJobsTest.home("Downloads");
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[cell] = 1;
        d._btnDownload.performClick();
        CoreJobsTest.waitFor(() -> !DownloadEventHandler._isDownloading
                && !"0".equals(CoreJobsTest.query("SELECT COUNT(*) FROM " + table)));
        return t;
    }

    static List<String> items(Spinner s) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) l.add(String.valueOf(s.getItemAtPosition(i)));
        return l;
    }

    @Test
    public void insuranceCompaniesDownloadFillsTheNewLossInsurerList() throws Exception {
        TabsFragmentActivity t = download(6, "INSURANCE_COMP_HDR"); // "Insurance Companies"
        t.mTabHost.setCurrentTabByTag("Create Loss");
        LossJobsTest.idle(2);
        CreateLossActivity f = (CreateLossActivity) t.getSupportFragmentManager().findFragmentByTag("Create Loss");
        List<String> insurers = items(f._spininCo);
        assertTrue(insurers.toString(), insurers.contains("Harbor Mutual"));
        assertTrue(insurers.toString(), insurers.contains("Keystone Casualty"));
    }

    @Test
    public void statusRulesDownloadListsTheLossMissingDatesOnItsExportTab() throws Exception {
        TabsFragmentActivity t = download(12, "STATUS_RULE_SETTING"); // "Rules"
        CoreJobsTest.downloadAssignedLosses(t);
        t.mTabHost.setCurrentTabByTag("My Losses");
        LossJobsTest.idle(2);
        // a tap on the seed loss selects it, as MyLoss does, and its Export button opens the loss on its Export tab
        Utils.setKeyValue("LOSSID", CoreJobsTest.LOSS);
        CachedInfo._lossId = CoreJobsTest.LOSS;
        ((MyLoss) t.getSupportFragmentManager().findFragmentByTag("My Losses")).moveToMitigation(true);
        Intent i = LossJobsTest.next(t);
        assertEquals(QuickmenuTabActivity.class.getName(), i.getComponent().getClassName());
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, i).setup().get();
        LossJobsTest.idle(4);
        ExportActivity e = (ExportActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        ListView rules = e.getView().findViewById(R.id.LvStatusRules);
        List<String> shown = new ArrayList<>();
        for (int p = 0; p < rules.getAdapter().getCount(); p++) shown.add(String.valueOf(rules.getAdapter().getItem(p)));
        assertTrue(shown.toString(), shown.contains("Initial contact date missing."));
        assertTrue(shown.toString(), shown.contains("Site visit date missing."));
    }
}
