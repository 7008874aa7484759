package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenrotix.mitigation.ui.event.DownloadEventHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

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

    /** Logs in, accepts the licence, opens the Downloads tab, ticks the cells and downloads them. */
    static TabsFragmentActivity download(String table, int... cells) throws Exception {
        TabsFragmentActivity t = CoreJobsTest.home("Downloads");
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        for (int cell : cells) d.flagArr[cell] = 1;
        d._btnDownload.performClick();
        CoreJobsTest.waitFor(() -> !DownloadEventHandler._isDownloading
                && !"0".equals(CoreJobsTest.query("SELECT COUNT(*) FROM " + table)));
        return t;
    }

    /** Downloads the assigned losses; My Losses, the seed loss's Mitigation button: its workspace, from the Intent the button starts. */
    static QuickmenuTabActivity openLoss(TabsFragmentActivity t) throws Exception {
        CoreJobsTest.downloadAssignedLosses(t);
        t.mTabHost.setCurrentTabByTag("My Losses");
        LossJobsTest.idle(2);
        MyLoss my = (MyLoss) t.getSupportFragmentManager().findFragmentByTag("My Losses");
        ListView lv = my.getView().findViewById(R.id.LvLosses);
        int p = 0;
        while (!CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(p))._loss.get_guid_tx())) p++;
        lv.getAdapter().getView(p, null, lv).findViewById(R.id.btnmitigation).performClick();
        return Robolectric.buildActivity(QuickmenuTabActivity.class, LossJobsTest.next(t)).setup().get();
    }

    static List<String> items(Spinner s) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) l.add(String.valueOf(s.getItemAtPosition(i)));
        return l;
    }

    @Test
    public void insuranceCompaniesDownloadFillsTheNewLossInsurerList() throws Exception {
        TabsFragmentActivity t = download("INSURANCE_COMP_HDR", 6); // "Insurance Companies"
        t.mTabHost.setCurrentTabByTag("Create Loss");
        LossJobsTest.idle(2);
        CreateLossActivity f = (CreateLossActivity) t.getSupportFragmentManager().findFragmentByTag("Create Loss");
        List<String> insurers = items(f._spininCo);
        assertTrue(insurers.toString(), insurers.contains("Harbor Mutual"));
        assertTrue(insurers.toString(), insurers.contains("Keystone Casualty"));
    }

    @Test
    public void statusRulesDownloadListsTheLossMissingDatesOnItsExportTab() throws Exception {
        TabsFragmentActivity t = download("STATUS_RULE_SETTING", 12); // "Rules"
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
        // the loss's general rules (opening it keeps the franchise's active ones), read by the readings screens
        assertEquals("Inside(Wet) reading missing.", GenericDAO.getIsideWetMissingMessage());
    }
    @Test
    public void lossAdjustmentsDownloadIsListedOnTheDownloadedQuoteTemplate() throws Exception {
        // "Work Authorization Forms", "Price List" (its custom price lists: the quote template) and "Loss Adjustment List"
        TabsFragmentActivity t = download("LOSS_ADJUSTMENT_LIST", 0, 2, 5);
        QuickmenuTabActivity q = openLoss(t);
        View root = LossJobsTest.adjustmentsPage(q);
        // the template's adjustments with their downloaded values (Travel's set for the template), not the special pricing
        assertEquals("|Overhead (Overhead percent )|Notes|10|%||Travel (Trip charge )|Notes|45|$|",
                LossJobsTest.texts(root.findViewById(R.id.tlList)));
        root.findViewById(R.id.buttonFactorDetails).performClick();
        assertEquals("|Permit (City permit )|Notes|30|$|", LossJobsTest.texts(root.findViewById(R.id.tlList)));
    }
    @Test
    public void workAuthorizationDownloadOffersItsFormsOnTheLoss() throws Exception {
        TabsFragmentActivity t = download("WORK_AUTH_TYPE", 0); // "Work Authorization Forms"
        openLoss(t).finish();
        // Forms, "Other Work Authorization": the downloaded forms; the second opens on the loss's Forms tab
        FormSelectActivity forms = Robolectric.buildActivity(FormSelectActivity.class).setup().get();
        ((ListView) forms.findViewById(R.id.lvFormSelect)).performItemClick(null, 4, 4);
        WoTemplateSelectActivity pick = Robolectric.buildActivity(WoTemplateSelectActivity.class, LossJobsTest.next(forms)).setup().get();
        ListView templates = pick.findViewById(R.id.ListView01);
        List<String> names = new ArrayList<>();
        for (int p = 0; p < templates.getAdapter().getCount(); p++) names.add(String.valueOf(templates.getAdapter().getItem(p)));
        assertTrue(names.toString(), names.contains("Work Authorization"));
        int p = names.indexOf("Certificate of Completion");
        templates.performItemClick(templates.getAdapter().getView(p, null, templates), p, p);
        Intent open = LossJobsTest.next(pick);
        assertEquals(QuickmenuTabActivity.class.getName(), open.getComponent().getClassName());
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, open).setup().get();
        LossJobsTest.idle(5);
        WoTemplateActivity f = (WoTemplateActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        String html = Shadows.shadowOf((android.webkit.WebView) f.getView().findViewById(R.id.psywebview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The work is complete to my satisfaction."));
        assertEquals("wa-0002", WoTemplateActivity._woAuthId);
    }
    @Test
    public void noteMacroDownloadFillsTheLossNoteText() throws Exception {
        TabsFragmentActivity home = LossJobsTest.home("Create Loss");
        LossJobsTest.fillNewLoss(home)._btnSave.performClick();
        LossJobsTest.idle(10);
        LossJobsTest.tapTab(home, "Downloads");
        DownloadActivity d = (DownloadActivity) home.getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[8] = 1; // "Master List": the note categories
        d.flagArr[10] = 1; // "Note Macro"
        d._btnDownload.performClick();
        CoreJobsTest.waitFor(() -> !DownloadEventHandler._isDownloading && !"0".equals(CoreJobsTest.query("SELECT COUNT(*) FROM NOTEMACRO")));
        // the trip drawer's Notes: a new note, then its edit popup's Macro fills in the downloaded text
        TripSelectActivity trip = LossJobsTest.tripManager();
        LossNotesActivity n = notes(trip);
        n.findViewById(R.id.btnNewNotes1).performClick();
        EditnotesActivity e = Robolectric.buildActivity(EditnotesActivity.class, LossJobsTest.next(n)).setup().get();
        ((android.widget.EditText) e.findViewById(R.id.editText9)).setText("Pump running");
        e.onClick(e.findViewById(R.id.btnadd));
        ListView notes = notes(trip).findViewById(R.id.lvSavedNotes);
        View edit = null;
        for (int p = 0; edit == null; p++) edit = notes.getAdapter().getView(p, null, notes).findViewById(R.id.imageView84);
        edit.performClick();
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.ButtonMacro).performClick();
        android.app.AlertDialog macros = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView lv = macros.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        Shadows.shadowOf(lv).performItemClick(1);
        assertEquals("All affected materials are at dry standard.", ((android.widget.EditText) popup.findViewById(R.id.txtData)).getText().toString());
    }

    @Test
    public void worksheetAndMacroDownloadsAreListedOnTheLineItemsTab() throws Exception {
        QuickmenuTabActivity q = openLoss(download("WORKSHEET_MASTER", 7, 13)); // "Worksheet Items", "Macro items"
        q.setCurrentTab(CachedInfo._pricingTabActivity + 1); // "LineItems", the tab after Custom Pricing
        LossJobsTest.idle(2);
        WorksheetActivity w = (WorksheetActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        ListView tree = w.getView().findViewById(R.id.treeViewLineItems); // a node picked shows the modes and their panel
        LossJobsTest.tapRow(tree, 0);
        w.getView().findViewById(R.id.ButtonWorksheets).performClick();
        LossJobsTest.idle(2);
        assertEquals("[Water mitigation]", items(w.getView().findViewById(R.id.Spinnerwsheet)).toString());
        assertEquals("[Extraction and drying]", items(w.getView().findViewById(R.id.spinnerdetails)).toString());
        w.getView().findViewById(R.id.ButtonMacroItems).performClick();
        LossJobsTest.idle(2);
        assertEquals("[Carpet dry-out]", items(w.getView().findViewById(R.id.Spinnerwsheet)).toString());
    }

    @Test
    public void assetsMasterDownloadDecodesAScannedQuickStartCodeIntoItsModel() throws Exception {
        QuickmenuTabActivity q = openLoss(download("QSManufacturerKeys", 14)); // "Assets Master"
        String area = ReadingsJobsTest.newRoom("Laundry");
        EquipmentsAddActivity f = EquipmentJobsTest.pick(EquipmentJobsTest.equipmentTab(q), "Laundry");
        f.getView().findViewById(R.id.BtnScan).performClick();
        android.app.Dialog scan = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EquipmentJobsTest.cameraScan(scan, EquipmentJobsTest.qsCode("QA", "0123456789abcdef", "DH1234_SN00000001_false"));
        scan.findViewById(R.id.imgDone).performClick();
        assertEquals("Dry Max|DEHUMIDIFIER", LossJobsTest.one("SELECT ModelName||'|'||MICA_MIT_EquipmentType FROM QSEquipment q JOIN QSEquipmentModel m"
                + " ON m.ManufacturerID=q.ManufacturerID AND m.ModelNumber=q.ModelNumber WHERE MICA_Asset_Serial=?", EquipmentJobsTest.QR_SERIAL));
        assertEquals(1, LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND p.PropertyName='Barcode' AND p.PropertyValue=?", area, EquipmentJobsTest.QR_SERIAL));
    }

    /** Update Profile stores the profile's workflow (steps, assignment, group items) and keeps the user's own details. */
    @Test
    public void updateProfileStoresTheProfilesWorkflowRows() throws Exception {
        download("WF_GROUP_ITEMS", 15); // "Update Profile"
        CoreJobsTest.waitFor(() -> !DownloadEventHandler._isDownloading);
        assertEquals("15|1|15", LossJobsTest.one("SELECT (SELECT COUNT(*) FROM WF_STEP WHERE WFStepId LIKE 'wfs-%')||'|'||"
                + "(SELECT COUNT(*) FROM WF_ASSIGN WHERE GUID_TX='wfa-0001')||'|'||(SELECT COUNT(*) FROM WF_GROUP_ITEMS WHERE PARENT_ID='wfg-0001')"));
        assertEquals("Reports", LossJobsTest.one("SELECT DISP_NM FROM WF_GROUP_ITEMS WHERE ITEM_ID='wfs-15'"));
        assertEquals("FR100|Dana|Reyes", LossJobsTest.one("SELECT SUPERVISOR_FRANCHISE||'|'||SUPERVISOR_FIRST_NAME||'|'||SUPERVISOR_LAST_NAME FROM SUPERVISORINFO"));
    }

    /** The bottom Select All at 800 x 1280 dp ticks every cell: Download stores the last ones too (Rules ... Update Patch). */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void selectAllDownloadsEveryDataSet() throws Exception {
        TabsFragmentActivity t = CoreJobsTest.home("Downloads");
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        d._chkSelAll.performClick();
        d._btnDownload.performClick();
        CoreJobsTest.waitFor(() -> !DownloadEventHandler._isDownloading && !"0".equals(CoreJobsTest.query("SELECT COUNT(*) FROM WORK_AUTH_TYPE")));
        // Work Authorization Forms (the first cell), Rules, Macro items, Update Profile, Update Patch
        assertEquals("1|1|1|1|1", LossJobsTest.one("SELECT (SELECT COUNT(*)>0 FROM WORK_AUTH_TYPE)||'|'||"
                + "(SELECT COUNT(*)>0 FROM STATUS_RULE_SETTING)||'|'||(SELECT COUNT(*)>0 FROM ruleitems)||'|'||"
                + "(SELECT COUNT(*)>0 FROM WF_GROUP_ITEMS)||'|'||(SELECT COUNT(*) FROM PATCHDOWNLOADDATE)"));
    }

    /** Two tapped cells, then Cancel: the grid shows them unticked and Download fetches nothing. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void cancelUnticksTheTappedCells() throws Exception {
        TabsFragmentActivity t = CoreJobsTest.home("Downloads");
        DownloadActivity d = (DownloadActivity) t.getSupportFragmentManager().findFragmentByTag("Downloads");
        android.widget.GridView grid = d.getView().findViewById(R.id.gridDownMenu);
        grid.getChildAt(0).findViewById(R.id.LnParent).performClick(); // "Work Authorization Forms"
        grid.getChildAt(6).findViewById(R.id.LnParent).performClick(); // "Insurance Companies"
        assertTrue(((android.widget.CheckBox) grid.getChildAt(6).findViewById(R.id.checkBox1)).isChecked());
        d.getView().findViewById(R.id.ButtonCancel).performClick();
        assertTrue(!((android.widget.CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox1)).isChecked()
                && !((android.widget.CheckBox) grid.getChildAt(6).findViewById(R.id.checkBox1)).isChecked());
        d._btnDownload.performClick();
        assertEquals("None selected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The trip drawer's Notes, on the "General" category. */
    static LossNotesActivity notes(TripSelectActivity trip) throws Exception {
        LossNotesActivity n = Robolectric.buildActivity(LossNotesActivity.class, LossJobsTest.drawerStep(trip, "Notes")).setup().get();
        Spinner sp = n.findViewById(R.id.spinNotesCategory);
        sp.setSelection(items(sp).indexOf("General"));
        LossJobsTest.idle(2);
        return n;
    }
}
