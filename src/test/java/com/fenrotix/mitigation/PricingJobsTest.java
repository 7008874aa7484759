package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorksheetItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Pricing, line items, work authorizations and smart forms on the stub's assigned loss, from the launcher; the screens nothing in the app
 *  starts (and the quote send and consent pages, which no view leads to) keep a loss held on the device (seedLoss). */
@RunWith(RobolectricTestRunner.class)
public class PricingJobsTest {
    static final String LOSS = "loss-p1", LEVEL = "lvl-p1", AREA = "area-p1";
    SQLiteDatabase db;

    /** A fresh install against the stub, the device's manifest check on. */
    @Before
    public void freshInstall() throws Exception {
        StubServers.start();
        StartUpTest.freshDatabase();
        CachedInfo._lossId = null;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Start-up (seeds the line-item categories), then one loss (of Lee Park) of FR100/PA100 with one area of 120 sf, 44 lf, held on the device. */
    void seedLoss() throws Exception {
        StartUpTest.launch();
        db = DBInitializer.getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO LOSS(GUID_TX,LOSS_NM,CONTACT_NM,FRANID,PRI_ACCT_CD,ACTIVE,DEVICE_STATUS) VALUES(?,?,?,?,?,?,?)",
                new Object[] {LOSS, "Basement", "Lee Park", "FR100", "PA100", "1", "1"});
        db.execSQL("INSERT INTO DRY_LEVEL(GUID_TX,LEVEL_NM,PARENT_ID_TX,ACTIVE) VALUES(?,?,?,?)", new Object[] {LEVEL, "Main", LOSS, "1"});
        db.execSQL("INSERT INTO DRY_AREA(GUID_TX,AREA_NM,PARENT_ID_TX,CAT_ID_NB,CLS_ID_NB,AREA_SQ_FEET_DC,AREA_LN_FEET_DC,AREA_UNIT_PRICE_DC,ACTIVE)"
                + " VALUES(?,?,?,?,?,?,?,?,?)", new Object[] {AREA, "Den", LEVEL, "2", "3", "120", "44", "1.00", "1"});
        db.execSQL("INSERT INTO FLOOROBJECT(UniqueId,Name,FloorId,Active) VALUES(?,?,?,?)", new Object[] {AREA, "Den", LEVEL, "1"});
        Utils.setKeyValue("LOSSID", LOSS);
        CachedInfo._lossId = LOSS;
        SupervisorInfo.supervisor_id = "u-dana"; // set by the login
    }

    /** The Den of the loss with "Work Authorization Forms" (the quotes' form) and "Price List" downloaded, on its Custom Pricing tab. */
    static CustomPricingHome denPricingTab() throws Exception {
        QuickmenuTabActivity q = den("PRICING_REFERENCE", 0, 2);
        LossJobsTest.workspaceTab(q, "Custom Pricing");
        return (CustomPricingHome) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** dana.reyes signs in, downloads the Downloads tab's cells, opens the assigned loss through My Losses and draws the Den (10 x 12 ft) on it. */
    static QuickmenuTabActivity den(String table, int... cells) throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(DownloadJobsTest.download(table, cells));
        ReadingsJobsTest.newRoom("Den");
        return q;
    }

    String one(String sql, String... args) {
        return LossJobsTest.one(sql, args);
    }

    // ------------------------------------------------------------------ line items

    @Test
    public void lineItemSearchFindsSeededItemsByWordPrefix() throws Exception {
        StartUpTest.launch(); // the start-up seeds the line-item categories and items
        ArrayList<WorksheetItems> found = GenericDAO.getSearchItems("dehu");
        assertNotNull(found);
        assertEquals(1, found.size());
        assertEquals("WTR", found.get(0).get_catCd());
        assertEquals("DEHU", found.get(0).get_itemCd());
        // the category's description is searchable too: "Water ..." finds every WTR item
        assertEquals(4, GenericDAO.getSearchItems("wat").size());
        assertNull(GenericDAO.getSearchItems("zzz"));
    }

    @Test
    public void quantityExpressionUsesTheAreaDimensions() throws Exception {
        DownloadJobsTest.openLoss(LossJobsTest.home("Downloads")).finish();
        String area = ReadingsJobsTest.newRoom("Den"); // 10 x 12 ft: 120 sf, 44 lf
        assertEquals("284.00", Utils.getQuantity(area, "2F+P", "0"));
        assertEquals("66.00", Utils.getQuantity(area, "1.5PF", "0"));
        assertEquals("7", Utils.getQuantity(area, "", "7"));
        // a broken expression keeps the typed quantity
        assertEquals("7", Utils.getQuantity(area, "2F+", "7"));
    }

    // ------------------------------------------------------------------ custom pricing

    @Test
    public void savedPricingItemIsStoredUnderTheLossWithItsNoteDecoded() throws Exception {
        DownloadJobsTest.openLoss(LossJobsTest.home("Downloads")).finish();
        String area = ReadingsJobsTest.newRoom("Den");
        GenericDAO.savePrItems(null, area, "tmpl-1", "AREA", "2.50", "10", "wet %3Cpad%3E %26 carpet", "Haul debris", "");
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery("SELECT PROJECT_ID,PARENT_ID_TX,PRICING_TEMP_ID,VENDOR_CODE,ITEM_DESC,ITEM_NOTE,RATE_VALUE,QTY_VALUE,DIRTY"
                + " FROM PRICING_SAVED_ITEMS WHERE PRICING_TEMP_ID='tmpl-1'", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(CoreJobsTest.LOSS, c.getString(0));
        assertEquals(area, c.getString(1));
        assertEquals("tmpl-1", c.getString(2));
        assertEquals("SYSTEMCODE", c.getString(3));
        assertEquals("Haul debris", c.getString(4));
        assertEquals("wet <pad> & carpet", c.getString(5));
        assertEquals("2.50", c.getString(6));
        assertEquals("10", c.getString(7));
        assertEquals(1, c.getInt(8));
        c.close();
    }

    // ------------------------------------------------------------------ default price list

    /** The trip manager's Forms, "Required Forms", its workflow button: the screen the workflow's step of that title starts. */
    static Intent workflowStep(String step) throws Exception {
        FormSelectActivity forms = Robolectric.buildActivity(FormSelectActivity.class, LossJobsTest.drawerStep(LossJobsTest.openTripManager(), "Forms")).setup().get();
        ((android.widget.ListView) forms.findViewById(R.id.lvFormSelect)).performItemClick(null, 1, 1);
        RequiredFormsActivity req = Robolectric.buildActivity(RequiredFormsActivity.class, LossJobsTest.next(forms)).setup().get();
        req.findViewById(R.id.Button03).performClick();
        android.widget.ListView steps = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ListView01);
        int p = 0;
        while (!LossJobsTest.texts(steps.getAdapter().getView(p, null, steps)).contains(step + "|")) p++;
        steps.performItemClick(null, p, p);
        return LossJobsTest.next(req);
    }

    /** The workflow's Estimate: the pricing tabs. The downloaded price list saved on the Pricing tab prices the Den by the water
     *  category and class of its damage (trip manager's Affected Area); the Estimate tab prices the wet part of it. */
    @Test
    public void defaultPriceListSavedOnThePricingTabPricesTheWetAreaOnTheEstimateTab() throws Exception {
        den("DRY_PRICELIST", 2).finish(); // "Price List"
        EquipmentJobsTest.damage(LossJobsTest.openTripManager(), "Den");
        Intent open = workflowStep("Estimate");
        assertEquals(PricingTabActivity.class.getName(), open.getComponent().getClassName());
        PricingTabActivity tabs = Robolectric.buildActivity(PricingTabActivity.class, open).setup().get();
        // the "Pricing" tab: Robolectric's LocalActivityManager starts no tab activity, so it is built from the tab's Intent in its host
        ActivityController<PricingActivity> ctl = Robolectric.buildActivity(PricingActivity.class, new Intent().setClass(tabs, PricingActivity.class));
        Shadows.shadowOf(ctl.get()).setParent(tabs);
        PricingActivity a = ctl.setup().get();
        a.findViewById(R.id.ButtonSave).performClick();
        assertEquals("prl-0001", one("SELECT FRAN_PRL_ID_NB FROM DEFAULT_PRICELIST WHERE PARENT_ID_TX=?", CoreJobsTest.LOSS));
        assertEquals("1|2|1.75|60.0", one("SELECT CAT_ID_NB||'|'||CLS_ID_NB||'|'||AREA_UNIT_PRICE_DC||'|'||AREA_AFFECTED_SQ_FEET FROM DRY_AREA WHERE AREA_NM='Den'")); // category 1, class 2

        ActivityController<SimplePricingEstimate> est = Robolectric.buildActivity(SimplePricingEstimate.class, new Intent().setClass(tabs, SimplePricingEstimate.class));
        Shadows.shadowOf(est.get()).setParent(tabs); // the "Estimate" tab
        SimplePricingEstimate e = est.setup().get();
        String html = Shadows.shadowOf((android.webkit.WebView) e.findViewById(R.id.webViewSimpleEstimate)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Den( Main Level )[Cls 2 Cat 1 Sqft 60'0'' /sq.ft $1.75]</span></td><td  style=\"text-align:right;\"><span >$105.0<"));
        assertTrue(html, html.contains("Grand Total"));
    }

    /** The workflow's Estimate, its "Area" tab: the Den tapped opens the affected-area popup, which needs the feet and saves 8 ft 6 in. */
    @Test
    public void estimateAreaTabSavesTheTappedRoomsAffectedArea() throws Exception {
        DownloadJobsTest.openLoss(LossJobsTest.home("Downloads")).finish();
        String area = ReadingsJobsTest.newRoom("Den");
        PricingTabActivity tabs = Robolectric.buildActivity(PricingTabActivity.class, workflowStep("Estimate")).setup().get();
        ActivityController<PriceListEditAreaActivity> ctl = Robolectric.buildActivity(PriceListEditAreaActivity.class, new Intent().setClass(tabs, PriceListEditAreaActivity.class));
        Shadows.shadowOf(ctl.get()).setParent(tabs); // the "Area" tab, built from its Intent in its host
        android.widget.ExpandableListView rooms = ctl.setup().get().getExpandableListView();
        rooms.expandGroup(0);
        View den = rooms.getAdapter().getView(1, null, rooms);
        assertTrue(LossJobsTest.texts(den), LossJobsTest.texts(den).startsWith("Den|"));
        rooms.performItemClick(den, 1, rooms.getAdapter().getItemId(1));
        ShadowLooper.idleMainLooper(); // the popup is laid out
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals("Feet", ((EditText) dlg.findViewById(R.id.EditTextAffectedFt)).getHint().toString());
        dlg.findViewById(R.id.ButtonAreaEditPopSave).performClick(); // no feet
        assertEquals("Foot field is necessary ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) dlg.findViewById(R.id.EditTextAffectedFt)).setText("8");
        ((EditText) dlg.findViewById(R.id.EditTextAffectedInches)).setText("6");
        dlg.findViewById(R.id.ButtonAreaEditPopSave).performClick();
        assertEquals("8.5|8'6''|1", one("SELECT AREA_AFFECTED_SQ_FEET||'|'||AREA_AFFECTED_SQ_FEET_TX||'|'||DIRTY FROM DRY_AREA WHERE GUID_TX=?", area));
        assertEquals(QuickmenuTabActivity.class.getName(), LossJobsTest.next(tabs).getComponent().getClassName()); // back to the workspace
    }

    // ------------------------------------------------------------------ quotes, forms

    /** The row of the tree showing the node with the given id. */
    static int row(com.fenrotix.mitigation.treeview.TreeViewList tree, String nodeId) {
        @SuppressWarnings("rawtypes") com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter a = (com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter) tree.getAdapter();
        for (int p = 0; p < a.getCount(); p++)
            if (nodeId.equals(((com.fenrotix.mitigation.treeview.TreeNodeInfo) a.getManager().getNodeInfo(a.getTreeId(p))).getNode().getId()))
                return p;
        throw new AssertionError("no node " + nodeId);
    }

    static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** "Quotes": the popup of the loss's templates, each with its quotes, laid out; returns its tree. */
    static com.fenrotix.mitigation.treeview.TreeViewList quotes(CustomPricingHome home) {
        home.getView().findViewById(R.id.buttonMenuAction).performClick();
        ShadowLooper.idleMainLooper();
        return home.workFlowTaskDialog.findViewById(R.id.treeViewPic);
    }

    /** "Quotes": the template's "New Quote" on the downloaded price list, the area, the item group's item priced by the list and
     *  saved with a quantity of 12; back on the saved items. */
    static void newQuote(CustomPricingHome home, String template, String area) throws Exception {
        View root = home.getView();
        com.fenrotix.mitigation.treeview.TreeViewList templates = quotes(home);
        LossJobsTest.tap(templates.getChildAt(row(templates, template)).findViewById(R.id.buttonQuote));
        assertNull(home.workFlowTaskDialog);
        android.app.Dialog lists = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.RadioGroup rg = (android.widget.RadioGroup) ((ViewGroup) ((ViewGroup) lists.findViewById(R.id.lnrUnaffectedList)).getChildAt(0)).getChildAt(0);
        ((android.widget.RadioButton) rg.findViewWithTag("pr-0001")).setChecked(true);
        lists.findViewById(R.id.button1).performClick();

        // the area, then the item group (the category spinner's pick, run as its listener runs it)
        com.fenrotix.mitigation.treeview.TreeViewList areas = root.findViewById(R.id.mainTreeViewCustPrice);
        LossJobsTest.tapRow(areas, row(areas, area));
        android.widget.Spinner cat = root.findViewById(R.id.spinPrCat);
        assertEquals("Extraction", cat.getAdapter().getItem(1));
        cat.getOnItemSelectedListener().onItemSelected(cat, null, 1, 1);
        android.widget.LinearLayout items = root.findViewById(R.id.LnPrItemsList);
        idle(() -> items.getChildCount() > 0);
        assertEquals(2, items.getChildCount()); // the item and its input row
        firstCheckBox(items.getChildAt(0)).setChecked(true);
        android.widget.TableRow input = (android.widget.TableRow) items.getChildAt(1);
        assertEquals("0.55", ((EditText) input.getChildAt(1)).getText().toString()); // the list's price
        ((EditText) input.getChildAt(5)).setText("12");
        root.findViewById(R.id.btnSavePrItems).performClick();
        android.widget.LinearLayout saved = root.findViewById(R.id.LnLayoutSavedItems);
        idle(() -> saved.getChildCount() > 0); // the saved-items page it returns to
    }

    /** The workspace's Custom Pricing tab: the downloaded template's "New Quote" on the downloaded price list, the Den, the item group's
     *  item priced by the list and saved with its quantity; the workflow's Custom Pricing then lists the template with its new quote. */
    @Test
    public void customPricingTabPricesAPickedItemOnTheTappedArea() throws Exception {
        CustomPricingHome home = denPricingTab();
        String area = one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Den'");
        newQuote(home, "prf-0001", area);
        assertEquals("pr-0001", one("SELECT PRICELIST_ID FROM PRICING_DEFAULT_PRICELIST WHERE PARENT_ID_TX=? AND ACTIVE='1'", CoreJobsTest.LOSS));
        assertEquals("WTR|EXT|AREA|0.55|12|1", one("SELECT CAT_CD||'|'||ITEM_CD||'|'||PARENT_TYPE||'|'||RATE_VALUE||'|'||QTY_VALUE||'|'||DIRTY"
                + " FROM PRICING_SAVED_ITEMS WHERE PROJECT_ID=? AND PARENT_ID_TX=? AND PRICING_TEMP_ID='prf-0001'", CoreJobsTest.LOSS, area));

        // the workflow's Custom Pricing: the quote list, the template with its new quote
        Intent list = workflowStep("Custom Pricing");
        assertEquals(CustomPricingActivity.class.getName(), list.getComponent().getClassName());
        CustomPricingActivity a = Robolectric.buildActivity(CustomPricingActivity.class, list).setup().get();
        int t = 0;
        while (!"prf-0001".equals(a.nodes.get(t).getId())) t++;
        assertEquals("Water Mitigation", a.nodes.get(t).getCaption());
        assertEquals("Quote#1(New)", a.nodes.get(t + 1).getCaption());
        assertEquals("prf-0001~1", a.nodes.get(t + 1).getId());
    }

    /** A quote's Add Items, Search: too short a word finds nothing; a found item ticked gets its detail row (price from the list, calculation,
     *  quantity, unit, notes), is saved with its quantity and is totalled with the quote's first item. */
    @Test
    public void searchedItemIsTickedPricedSavedAndTotalledOnTheQuote() throws Exception {
        CustomPricingHome home = denPricingTab();
        String area = one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Den'");
        newQuote(home, "prf-0001", area); // the extraction, 12 at 0.55
        View root = home.getView();
        root.findViewById(R.id.button7).performClick(); // "Add Items"
        root.findViewById(R.id.buttonSearch1).performClick();
        EditText words = root.findViewById(R.id.etSrchOptions);
        android.widget.LinearLayout items = root.findViewById(R.id.LnPrItemsList);
        words.setText("an");
        assertEquals(0, items.getChildCount());
        words.setText("anti");
        assertEquals(2, items.getChildCount()); // the item and its hidden input row
        firstCheckBox(items.getChildAt(0)).setChecked(true);
        android.widget.TableRow row = (android.widget.TableRow) items.getChildAt(1); // the detail row, below the ticked item
        assertEquals("Price|0.30|Calculation||Quantity|| SF|Notes|", LossJobsTest.texts(row));
        ((EditText) row.findViewById(R.id.editText3)).setText("20");
        root.findViewById(R.id.btnSavePrItems).performClick();
        assertEquals("AREA|0.30|20", one("SELECT PARENT_TYPE||'|'||RATE_VALUE||'|'||QTY_VALUE FROM PRICING_SAVED_ITEMS"
                + " WHERE PARENT_ID_TX=? AND PRICING_TEMP_ID='prf-0001' AND ITEM_CD='AMA' AND ACTIVE='1'", area));
        root.findViewById(R.id.button9).performClick(); // "Totals"
        ShadowLooper.idleMainLooper();
        String html = Shadows.shadowOf((android.webkit.WebView) root.findViewById(R.id.psywebview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Antimicrobial application") && html.contains("Water extraction from carpet") && html.contains("$12.60"));
        android.widget.Button hide = root.findViewById(R.id.btnhide); // the tree hidden on Totals: its button shows the expand ("Show") image
        assertEquals(R.drawable.expandpanel, Shadows.shadowOf(hide.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void worksheetAddsAManualLineItemToTheAreaButNeedsACategory() throws Exception {
        QuickmenuTabActivity q = den("WORKSHEET_MASTER", 7); // "Worksheet Items"
        String area = one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Den'");
        LossJobsTest.workspaceTab(q, "LineItems");
        WorksheetActivity ws = (WorksheetActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        assertEquals(area, ws._areaGuid); // the loss's first area is the current one
        ListView tree = ws.getView().findViewById(R.id.treeViewLineItems);
        int den = 0;
        while (!LossJobsTest.texts(tree.getAdapter().getView(den, null, tree)).contains("Den")) den++;
        LossJobsTest.tapRow(tree, den); // the Den picked shows its saved items
        assertTrue(ws.getView().findViewById(R.id.ButtonWorksheets).isShown()); // and the modes

        ws.getView().findViewById(R.id.buttonAddNew1).performClick();
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editText2)).setText("TRIM");
        ((EditText) dlg.findViewById(R.id.editTextQty2)).setText("12");
        dlg.findViewById(R.id.buttonApply).performClick(); // no category yet
        assertEquals("Category is required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());
        assertNull(one("SELECT ITEM_CD FROM LINE_ITEM WHERE PARENT_ID_NB=? AND ITEM_CD='TRIM'", area));

        ((EditText) dlg.findViewById(R.id.editText1)).setText("FNC");
        dlg.findViewById(R.id.buttonApply).performClick();
        assertFalse(dlg.isShowing());
        assertEquals("FNC|12|1", one("SELECT CAT_CD||'|'||ATT_QTY||'|'||ACTIVE FROM LINE_ITEM WHERE PARENT_ID_NB=? AND ITEM_CD='TRIM'", area));

        // Worksheets, fetched once more with its Download: the worksheet's two items listed once; the second ticked, given a quantity and saved
        ws.getView().findViewById(R.id.ButtonWorksheets).performClick();
        ws.getView().findViewById(R.id.BtnDownload).performClick();
        CoreJobsTest.waitFor(() -> "Download completed".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ws.getView().findViewById(R.id.ButtonWorksheets).performClick();
        LossJobsTest.idle(2);
        ViewGroup rows = ws.getView().findViewById(R.id.tablayuoutdehulistrecs);
        assertEquals(2, rows.getChildCount());
        int dehu = LossJobsTest.texts(rows.getChildAt(0)).contains("Dehumidifier per 24 hr") ? 0 : 1; // listed in no set order
        assertTrue(LossJobsTest.texts(rows.getChildAt(1 - dehu)).contains("Water extraction from carpet"));
        LineItemJobsTest.firstCheckBox(rows.getChildAt(dehu)).performClick();
        ((EditText) ((ViewGroup) rows.getChildAt(dehu + 1)).getChildAt(2)).setText("3"); // its input row: activity, calc, qty, unit, notes
        ws.getView().findViewById(R.id.ButtonWorkSave1).performClick();
        assertEquals("WORKSHEET|WTR|3|1", one("SELECT ITEM_REF_CD||'|'||CAT_CD||'|'||ATT_QTY||'|'||ACTIVE FROM LINE_ITEM WHERE PARENT_ID_NB=? AND ITEM_CD='DEHU'", area));
    }

    /** The trip manager's Required Forms: Save on "Select" keeps the loss's insurer; a downloaded one picked is saved. */
    @Test
    public void formsScreenSavesThePickedInsuranceCompanyButNotThePlaceholder() throws Exception {
        DownloadJobsTest.openLoss(DownloadJobsTest.download("INSURANCE_COMP_HDR", 6)).finish(); // "Insurance Companies"
        FormSelectActivity a = Robolectric.buildActivity(FormSelectActivity.class, LossJobsTest.drawerStep(LossJobsTest.openTripManager(), "Forms")).setup().get();
        android.widget.Spinner sp = a.findViewById(R.id.SpinnerIns);
        assertEquals("[Select, Harbor Mutual, Keystone Casualty]", DownloadJobsTest.items(sp).toString());
        sp.setSelection(0);
        a.findViewById(R.id.button12).performClick();
        assertEquals("Harbor Mutual", one("SELECT INSURANCE_NM FROM LOSS WHERE GUID_TX=?", CoreJobsTest.LOSS));
        sp.setSelection(2);
        a.findViewById(R.id.button12).performClick();
        assertEquals("Keystone Casualty", one("SELECT INSURANCE_NM FROM LOSS WHERE GUID_TX=?", CoreJobsTest.LOSS));
    }

    @Test
    public void quoteSentForSignatureIsStoredPostedAndLoggedPerSignature() throws Exception {
        seedLoss();
        StubServers.start();
        assertNotNull(LoginTest.submit(LoginTest.loginScreen(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo"));
        StartUpTest.launch(); // the next start restores the service URLs of the login
        Utils.setKeyValue("LOSSID", LOSS);
        db.execSQL("INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,WA_TEMPLATE_DESCRIPTION,ACTIVE) VALUES(?,?,?,?,?,'1')",
                new Object[] {"wa-qs", "Quote form", "FR100", "PA100", "<p>Franchise &pound;&pound;FranId&pound;&pound;</p>"});
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        CustomPricingHome home = new CustomPricingHome(); // the "Custom Pricing" tab, on the quote's form
        host.getSupportFragmentManager().beginTransaction().add(home, "pricing").commitNow();
        home._woAuthId = "wa-qs";
        android.app.Dialog dlg = new android.app.Dialog(host); // the "send for signature" popup
        dlg.show();

        home.new NotifyServer("sig-c,sig-t", "pat@owner.example", "Please sign", dlg).execute();
        String q = "SELECT group_concat(SignatureId) FROM (SELECT SignatureId FROM WorkAuthSignRequestLog WHERE LossId=? AND TemplateId='wa-qs' ORDER BY SignatureId)";
        for (int i = 0; i < 200 && dlg.isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Successfully sent", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("sig-c,sig-t", one(q, LOSS));
        // the filled form is kept as the loss's first stored version
        String stored = one("SELECT TEMPLATE_DESC FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE WHERE PROJECT_ID_TX=? AND TEMPLATE_ID_TX='wa-qs' AND TAG='1'", LOSS);
        assertTrue(stored, stored.contains("Franchise FR100"));
    }

    /** dana.reyes signs in; My Losses, the loss's Mitigation button: its workspace, built from the Intent the button starts. */
    static QuickmenuTabActivity workspace() throws Exception {
        StubServers.start();
        TabsFragmentActivity home = LossJobsTest.home("My Losses");
        MyLoss my = (MyLoss) home.getSupportFragmentManager().findFragmentByTag("My Losses");
        android.widget.ListView lv = my.getView().findViewById(R.id.LvLosses);
        int p = 0;
        while (!LOSS.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(p))._loss.get_guid_tx())) p++;
        lv.getAdapter().getView(p, null, lv).findViewById(R.id.btnmitigation).performClick();
        Intent open = LossJobsTest.next(home);
        assertEquals(QuickmenuTabActivity.class.getName(), open.getComponent().getClassName());
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        return q;
    }

    /** The loss's quick menu, on its "Custom Pricing" tab. */
    static CustomPricingHome quoteTab() throws Exception {
        QuickmenuTabActivity q = workspace();
        q.setCurrentTab(CachedInfo._pricingTabActivity);
        ShadowLooper.idleMainLooper();
        return (CustomPricingHome) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    @Test
    public void quoteTabPlaysTheHelpVideoOfItsDownloadedLink() throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(LossJobsTest.home("Downloads"));
        // the screens' help links: no download of the app fills HelpLinks
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT OR REPLACE INTO HelpLinks(SCREEN_NAME,URL_LINK,VISIBLE) VALUES('MOD_PRICING','https://help.example/quotes.mp4',1)");
        LossJobsTest.workspaceTab(q, "Custom Pricing");
        CustomPricingHome home = (CustomPricingHome) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        View video = home.getView().findViewById(R.id.BtnVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        Shadows.shadowOf(home.getActivity()).clearNextStartedActivities();
        android.content.pm.ResolveInfo player = new android.content.pm.ResolveInfo(); // the device's video player
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "org.example.player";
        player.activityInfo.name = "org.example.player.Play";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse("https://help.example/quotes.mp4"), "video/*"), player);
        video.performClick();
        Intent play = Shadows.shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "|https://help.example/quotes.mp4|video/*", play.getAction() + "|" + play.getDataString() + "|" + play.getType());
    }

    /** The downloaded "Consent Estimate" template, signed on the electronic consent form: a new quote with two items saved, Totals, then
     *  "Signature" opens its form; signed without its required box it is locked, "Unlock" opens it again, and signed with the box checked:
     *  the stored page lists the quote's items and total. */
    @Test
    public void consentQuoteSignedWithoutItsRequiredBoxIsLockedThenUnlocked() throws Exception {
        CustomPricingHome home = denPricingTab();
        String area = one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Den'"), wa = "2899b931-2ac9-41af-96c2-ec9cfd251ab7";
        View root = home.getView();
        newQuote(home, "prf-0002", area);
        // its second item: "Add Items" on the Den, the "Treatment" group's item, 40 of it
        root.findViewById(R.id.button7).performClick();
        android.widget.Spinner cat = root.findViewById(R.id.spinPrCat);
        cat.getOnItemSelectedListener().onItemSelected(cat, null, 2, 2);
        android.widget.LinearLayout items = root.findViewById(R.id.LnPrItemsList);
        idle(() -> items.getChildCount() > 0);
        firstCheckBox(items.getChildAt(0)).setChecked(true);
        ((EditText) ((android.widget.TableRow) items.getChildAt(1)).getChildAt(5)).setText("40");
        root.findViewById(R.id.btnSavePrItems).performClick();
        assertEquals("WTR|AMA|0.30|40,WTR|EXT|0.55|12", one("SELECT group_concat(CAT_CD||'|'||ITEM_CD||'|'||RATE_VALUE||'|'||QTY_VALUE) FROM (SELECT * FROM PRICING_SAVED_ITEMS"
                + " WHERE PARENT_ID_TX=? AND PRICING_TEMP_ID='prf-0002' ORDER BY ITEM_CD)", area));

        // Totals, then its "Signature" choice: the quote's consent form
        android.webkit.WebView page = root.findViewById(R.id.psywebview);
        Shadows.shadowOf(page).performSuccessfulPageLoadClientCallbacks(); // each page it is given finishes loading
        root.findViewById(R.id.button9).performClick();
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("No related documents found to sign.")); // the first press shows the totals
        String totals = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(totals, totals.contains("Water extraction from carpet") && totals.contains("$18.60"));
        android.widget.RadioButton sign = root.findViewById(R.id.radioSign);
        assertEquals(View.VISIBLE, ((View) sign.getParent()).getVisibility());
        assertEquals("Signature", sign.getText().toString());
        sign.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(wa, home._woAuthId);
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("I agree to sign this estimate electronically."));
        View unlock = root.findViewById(R.id.BtnEnableSignatures);
        assertEquals(View.GONE, unlock.getVisibility());

        // the customer's signature link is tapped with the required box unchecked:
        // "No" (go on without it), then "Yes" (sign physically) locks the template
        java.util.List<org.robolectric.fakes.RoboWebMessagePort[]> ports = Shadows.shadowOf(page).getCreatedPorts();
        ports.get(ports.size() - 1)[1].postMessage(new android.webkit.WebMessage("Customer____~SIGNATURE"));
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String lock = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='LOCKEDTEMPLATE'"; // of the signed-in user
        assertEquals("1", one(lock, SupervisorInfo.supervisor_id));
        assertEquals(View.VISIBLE, unlock.getVisibility());
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>**Customer**</p>")); // no signature link while locked

        // "Unlock": the link is back; the box checked and the link tapped again, the consent accepted, the signature pad opens
        unlock.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(one(lock, SupervisorInfo.supervisor_id));
        assertEquals(View.GONE, unlock.getVisibility());
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("return showLink('Customer')"));
        ports = Shadows.shadowOf(page).getCreatedPorts();
        ports.get(ports.size() - 1)[1].postMessage(new android.webkit.WebMessage("CBAGREE,true~CHECK_BOX"));
        assertEquals("true", one("SELECT CHECKED FROM WATemplateCheckBoxDetail WHERE TEMPLATE_ID=? AND CHECKBOX_ID='CBAGREE' AND LOSS_GUID=?", wa, CoreJobsTest.LOSS));
        ports.get(ports.size() - 1)[1].postMessage(new android.webkit.WebMessage("Customer____~SIGNATURE"));
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent signPad = Shadows.shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), signPad.getComponent().getClassName());
        assertEquals(wa + "|st-0001|Customer|prf-0002", signPad.getStringExtra("woguid") + "|" + signPad.getStringExtra("signid") + "|"
                + signPad.getStringExtra("signname") + "|" + signPad.getStringExtra("prTemplateId"));
        DrawActivity d = Robolectric.buildActivity(DrawActivity.class, signPad).setup().get();
        sign(d);
        assertEquals("ws-0003|st-0001", one("SELECT WORK_TYPE_REL_GUID||'|'||SIN_TYPE_GUID FROM WORK_AUTH_SIG WHERE LOSS_GUID=?", CoreJobsTest.LOSS));
        // the stored signed page holds the quote's two items and its total where its Custom Pricing slot was
        String stored = one("SELECT TEMPLATE_DESC FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE WHERE PROJECT_ID_TX=? AND TEMPLATE_ID_TX=?", CoreJobsTest.LOSS, wa)
                .replace("%26lt;", "<").replace("%26gt;", ">");
        assertTrue(stored, stored.matches(".*electronically.</span><div><table .*<td>Water extraction from carpet</td>.*<td>Antimicrobial application</td>.*"
                + "<b>\\$18\\.60</b>.*</table></div><p>\\*\\*Customer.*"));
        // Quotes: the template lists its signed quote; a tap on the template hides it
        com.fenrotix.mitigation.treeview.TreeViewList quotes = quotes(home);
        LossJobsTest.tapRow(quotes, row(quotes, "prf-0002"));
        assertEquals(2, quotes.getAdapter().getCount()); // the two templates
    }

    static android.widget.CheckBox firstCheckBox(View v) {
        if (v instanceof android.widget.CheckBox) return (android.widget.CheckBox) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.CheckBox c = firstCheckBox(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }

    @Test
    public void stepWisePricingSavesTheCheckedItemOnThePickedArea() throws Exception {
        seedLoss();
        // the template's item group, the loss's price list and its price
        db.execSQL("INSERT INTO PRICING_REFERENCE_ITEMS(ID,PARENT_ID,GROUP_NM,CAT_CD,ITEM_CD,ITEM_DESC,ORDER_ID_NB) VALUES('pri-1','tmpl-s','Default List','WTR','EXT','Extract water','1')");
        db.execSQL("INSERT INTO PRICING_DEFAULT_PRICELIST(ID,PRICELIST_ID,PARENT_ID_TX,ACTIVE) VALUES('dp-1','prl-c',?,'1')", new Object[] {LOSS});
        db.execSQL("INSERT INTO PRICELIST_ITEMS(PRL_ID,CAT_CD,ITEM_CD,Price,ORDER_ID_NB) VALUES('prl-c','WTR','EXT','0.85',1)");

        // "Add Line Items": pick the area, which opens the step-wise pricing on it
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CustomPricingAreaSelectActivity.class).putExtra("CATEGORYID", "tmpl-s")
                .putExtra("CATEGORYDESC", "Water").putExtra("CHANGEORDER", true).putExtra("HASQUOTE", true).putExtra("STOREVERSION", 1);
        CustomPricingAreaSelectActivity areas = Robolectric.buildActivity(CustomPricingAreaSelectActivity.class, pick).setup().get();
        android.widget.ListView lv = areas.findViewById(R.id.listView1);
        lv.performItemClick(null, 2, 2); // External, Main, Den
        Intent in = Shadows.shadowOf(areas).getNextStartedActivity();
        assertEquals(AREA, in.getStringExtra("areaId"));
        CustomPricingModi a = Robolectric.buildActivity(CustomPricingModi.class, in).setup().get();
        // the category spinner's first selection runs refreshPricingItems: run it once here, not on layout timing
        ((android.widget.Spinner) a.findViewById(R.id.spinPrCat)).setOnItemSelectedListener(null);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        a.refreshPricingItems();
        android.widget.LinearLayout items = a.findViewById(R.id.LnPrItemsList);
        items.removeAllViews();
        for (int i = 0; i < 200 && items.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, items.getChildCount()); // the item, its sub-header and its input row
        firstCheckBox(items.getChildAt(0)).setChecked(true);
        android.widget.TableRow input = (android.widget.TableRow) items.getChildAt(2);
        assertEquals("0.85", ((EditText) input.getChildAt(0)).getText().toString()); // the list's price
        ((EditText) input.getChildAt(4)).setText("12");
        a.findViewById(R.id.btnAddCatItems).performClick();

        assertEquals("WTR|EXT|AREA|0.85|12|1", one("SELECT CAT_CD||'|'||ITEM_CD||'|'||PARENT_TYPE||'|'||RATE_VALUE||'|'||QTY_VALUE||'|'||DIRTY"
                + " FROM PRICING_SAVED_ITEMS WHERE PROJECT_ID=? AND PARENT_ID_TX=? AND PRICING_TEMP_ID='tmpl-s'", LOSS, AREA));
    }

    @Test
    public void specialWorkAuthListsTheWorkflowFormsAndShowsTheChosenOne() throws Exception {
        seedLoss();
        String sql = "INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,IS_WORKFLOW_ITEM,WA_TEMPLATE_DESCRIPTION,ACTIVE) VALUES(?,?,?,?,?,?,'1')";
        db.execSQL(sql, new Object[] {"wa-sp", "Mold protocol", "FR100", "PA100", "1",
                "<html><HEAD><title>M</title></HEAD><body><iframe id='calendar'></iframe></body></html>"});
        db.execSQL(sql, new Object[] {"wa-plain", "Work Authorization", "FR100", "PA100", "0", "<html></html>"});

        SpecialWorkAuthActivity a = Robolectric.buildActivity(SpecialWorkAuthActivity.class).setup().get();
        assertEquals(2, a.nodes.size()); // the root and the one workflow form
        assertEquals("Mold protocol", a.nodes.get(1).getCaption());

        a.set_woAuid("wa-sp");
        a.findViewById(R.id.button1).performClick(); // "View"
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the page is given two seconds to define changeUrl
        android.webkit.WebView wv = a.findViewById(R.id.psywebview);
        String html = Shadows.shadowOf(wv).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.indexOf("function changeUrl(loc)") > 0 && html.indexOf("function changeUrl(loc)") < html.indexOf("</HEAD>"));
        assertEquals("javascript:changeUrl('" + Utils.getReportURL1() + "')", Shadows.shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void specialWorkAuthShowsAFormWhoseTemplateHasNoHead() throws Exception {
        seedLoss();
        String sql = "INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,IS_WORKFLOW_ITEM,WA_TEMPLATE_DESCRIPTION,ACTIVE) VALUES(?,?,?,?,?,?,'1')";
        db.execSQL(sql, new Object[] {"wa-nh", "Site visit", "FR100", "PA100", "1",
                "<html><body><p>Visit</p><iframe id='calendar'></iframe></body></html>"});

        SpecialWorkAuthActivity a = Robolectric.buildActivity(SpecialWorkAuthActivity.class).setup().get();
        assertEquals("Site visit", a.nodes.get(1).getCaption());
        a.set_woAuid("wa-nh");
        a.findViewById(R.id.button1).performClick(); // "View"
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        android.webkit.WebView wv = a.findViewById(R.id.psywebview);
        String html = Shadows.shadowOf(wv).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<Script> function changeUrl(loc)") && html.contains("<p>Visit</p>"));
        assertEquals("javascript:changeUrl('" + Utils.getReportURL1() + "')", Shadows.shadowOf(wv).getLastLoadedUrl());
    }

    static int icon(android.widget.ListAdapter ad, int pos) {
        android.widget.ImageView iv = ad.getView(pos, null, null).findViewById(R.id.icon);
        return Shadows.shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void requiredFormsListTheLossFormsAndMarkTheMissingOnes() throws Exception {
        seedLoss();
        db.execSQL("INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,ACTIVE) VALUES('wa-r','Mold %26 water','FR100','PA100','1')");
        String form = "INSERT INTO DYNAMIC_FORMS(ID,FORMTYPE,FORMNAME,FRANID,PRIACCTCD,ACTIVE,ISEDITABLE) VALUES(?,'LOSS',?,'FR100','PA100','1','1')";
        db.execSQL(form, new Object[] {"df-r", "Inspection"});
        db.execSQL(form, new Object[] {"df-dd", "Dry-out check"});
        db.execSQL(form, new Object[] {"df-off", "Retired form"});
        String req = "INSERT INTO REQUIRED_FORMS(ProjectId,FormId,FormType,Active,DOCRequired) VALUES(?,?,?,?,?)";
        db.execSQL(req, new Object[] {LOSS, "wa-r", "WA", "1", "0"});
        db.execSQL(req, new Object[] {LOSS, "df-r", "SF", "true", "0"});
        db.execSQL(req, new Object[] {LOSS, "df-dd", "SF", "1", "1"}); // required once the dry-out is confirmed
        db.execSQL(req, new Object[] {LOSS, "df-off", "SF", "0", "0"}); // no longer required
        db.execSQL(req, new Object[] {"loss-other", "df-off", "SF", "1", "0"});
        // the inspection is filled in for this loss; the work authorization is not signed
        db.execSQL("INSERT INTO DYNAMIC_RECORD(ID,FORMID,PROJECTID,PARENTID,ACTIVE) VALUES('rec-r','df-r',?,?,'1')", new Object[] {LOSS, LOSS});

        RequiredFormsActivity a = Robolectric.buildActivity(RequiredFormsActivity.class).setup().get();
        android.widget.ListAdapter ad = ((android.widget.ListView) a.findViewById(R.id.ListView01)).getAdapter();
        assertEquals(2, ad.getCount());
        assertEquals("Mold & water", ad.getItem(0));
        assertEquals(R.drawable.incomplete, icon(ad, 0));
        assertEquals("Inspection", ad.getItem(1));
        assertEquals(R.drawable.completed, icon(ad, 1));

        // with a dry date the dry-out form is required too
        db.execSQL("INSERT INTO PAD_DATES(GUID_TX,PARENT_ID_NB,TYPE,ACTIVE) VALUES('pd-r',?,'DD','1')", new Object[] {LOSS});
        a = Robolectric.buildActivity(RequiredFormsActivity.class).setup().get();
        ad = ((android.widget.ListView) a.findViewById(R.id.ListView01)).getAdapter();
        assertEquals(3, ad.getCount());
        assertEquals("Dry-out check", ad.getItem(2));
        assertEquals(R.drawable.incomplete, icon(ad, 2));
    }

    // ------------------------------------------------------------------ smart forms

    static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void smartFormRecordIsCapturedForTheLoss() throws Exception {
        DownloadJobsTest.openLoss(DownloadJobsTest.download("DYNAMIC_FIELDS", 11)).finish(); // "Smart Form"
        // the trip manager's Forms, "Other smart forms", the downloaded form: with no records it goes straight to the add screen
        FormSelectActivity forms = Robolectric.buildActivity(FormSelectActivity.class, LossJobsTest.drawerStep(LossJobsTest.openTripManager(), "Forms")).setup().get();
        ((android.widget.ListView) forms.findViewById(R.id.lvFormSelect)).performItemClick(null, 5, 5);
        SmartFormSelectActivity pick = Robolectric.buildActivity(SmartFormSelectActivity.class, LossJobsTest.next(forms)).setup().get();
        android.widget.ListView lv = pick.findViewById(R.id.ListView01);
        int p = 0;
        while (!"Inspection".equals(lv.getAdapter().getItem(p))) p++;
        lv.performItemClick(null, p, p);
        SmartFormDataCaptureActivity list = Robolectric.buildActivity(SmartFormDataCaptureActivity.class, LossJobsTest.next(pick)).setup().get();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(SmartFormFieldsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Add", add.getStringExtra("Mode"));

        SmartFormFieldsActivity form = Robolectric.buildActivity(SmartFormFieldsActivity.class, add).setup().get();
        firstEditText(form.findViewById(R.id.tableLayout1)).setText("17.5");
        form.findViewById(R.id.buttonSave).performClick();
        ShadowLooper.idleMainLooper();

        String rec = one("SELECT ID FROM DYNAMIC_RECORD WHERE FORMID='df-0001' AND PROJECTID=? AND PARENTID=? AND ACTIVE='1'", CoreJobsTest.LOSS, CoreJobsTest.LOSS);
        assertNotNull(rec);
        assertEquals("17.5", one("SELECT FIELDVALUE FROM DYNAMIC_FIELDRECORD WHERE RECORDID=? AND FIELDID='fld-0001'", rec));
    }

    @Test
    public void detailedEstimatePricesEachAreaByItsAffectedPart() throws Exception {
        seedLoss();
        // a loss of its own (the DB carries over between tests): one level, one area of 120 sf, 90 of them affected
        db.execSQL("INSERT INTO LOSS(GUID_TX,LOSS_NM,FRANID,PRI_ACCT_CD,ACTIVE) VALUES('loss-e','Kitchen','FR100','PA100','1')");
        db.execSQL("INSERT INTO DRY_LEVEL(GUID_TX,LEVEL_NM,PARENT_ID_TX,ACTIVE) VALUES('lvl-e','Main','loss-e','1')");
        db.execSQL("INSERT INTO DRY_AREA(GUID_TX,AREA_NM,PARENT_ID_TX,CAT_ID_NB,CLS_ID_NB,AREA_SQ_FEET_DC,AREA_AFFECTED_SQ_FEET,AREA_AFFECTED_SQ_FEET_TX,AREA_UNIT_PRICE_DC,ACTIVE)"
                + " VALUES('area-e','Den','lvl-e','2','3','120','90','90','2.50','1')");
        db.execSQL("INSERT INTO FLOOROBJECT(UniqueId,Name,FloorId,Active) VALUES('area-e','Den','lvl-e','1')");
        Utils.setKeyValue("LOSSID", "loss-e");
        // the loss adjustments screen (a tab child), its menu's "Estimate"
        ActivityController<PriceListLossAdjustActivity> ctl = Robolectric.buildActivity(PriceListLossAdjustActivity.class);
        Shadows.shadowOf(ctl.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        PriceListLossAdjustActivity adj = ctl.setup().get();
        assertTrue(Shadows.shadowOf(adj).clickMenuItem(4));
        EstimateActivity a = Robolectric.buildActivity(EstimateActivity.class, Shadows.shadowOf(adj).getNextStartedActivity()).setup().get();
        android.widget.ExpandableListAdapter ad = a.getExpandableListAdapter();
        assertEquals(1, ad.getGroupCount());
        @SuppressWarnings("unchecked") java.util.Map<String, String> den = (java.util.Map<String, String>) ad.getChild(0, 0);
        assertEquals("Den|2|3|$2.5|$225.00", den.get("areaName") + "|" + den.get("cat") + "|" + den.get("cls") + "|" + den.get("price") + "|" + den.get("total"));
        assertEquals("$225.00", ((android.widget.TextView) a.findViewById(R.id.txtLossTot)).getText().toString());
        assertEquals("$225.00", ((android.widget.TextView) a.findViewById(R.id.txtGrandTot)).getText().toString());
    }

    /** The row (check box, then its edit row) of the saved item with the given description. */
    static int savedRow(android.widget.LinearLayout saved, String desc) {
        for (int i = 0; i < saved.getChildCount(); i++)
            if (saved.getChildAt(i) instanceof ViewGroup && ((android.widget.TextView) ((ViewGroup) saved.getChildAt(i)).getChildAt(1)).getText().toString().startsWith(desc))
                return i;
        throw new AssertionError("no saved item " + desc);
    }

    /** On a tablet's screen (on the default small one the area tree is left 85 px, less than one row). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void savedQuoteItemsAreEditedRemovedCopiedAndTotalledForTheirTemplateOnly() throws Exception {
        QuickmenuTabActivity q = den("PRICING_REFERENCE", 0, 2); // "Work Authorization Forms" (the quote's form), "Price List"
        String den = one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Den'"), hall = ReadingsJobsTest.newRoom("Hall");
        // two items of the downloaded template's quote on the Den, one of another template (the saves of the item pages)
        GenericDAO.savePrItems(null, den, "prf-0001", "AREA", "1.00", "100", "", "Extract water", "");
        GenericDAO.savePrItems(null, den, "prf-0001", "AREA", "52.50", "1", "", "Haul debris", "");
        GenericDAO.savePrItems(null, den, "tmpl-x", "AREA", "40.00", "1", "", "Other template", "");
        // one without a note, as a downloaded quote item without ITEM_NOTE is stored
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("UPDATE PRICING_SAVED_ITEMS SET ITEM_NOTE=NULL WHERE ITEM_DESC='Extract water'");

        LossJobsTest.workspaceTab(q, "Custom Pricing");
        CustomPricingHome home = (CustomPricingHome) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        View root = home.getView();
        com.fenrotix.mitigation.treeview.TreeViewList templates = quotes(home); // the template's new quote (the saved items make it; its New Quote hides)
        LossJobsTest.tapRow(templates, row(templates, "prf-0001~1"));
        ShadowLooper.idleMainLooper();
        com.fenrotix.mitigation.treeview.TreeViewList areas = root.findViewById(R.id.mainTreeViewCustPrice);
        LossJobsTest.tapRow(areas, row(areas, den));
        root.findViewById(R.id.buttonApply).performClick(); // its saved items
        android.widget.LinearLayout saved = root.findViewById(R.id.LnLayoutSavedItems);
        idle(() -> saved.getChildCount() > 0);
        assertEquals(4, saved.getChildCount()); // two items, each with its edit row
        View remove = root.findViewById(R.id.BtnRemoveSavedItems); // the buttons stay beside the header row
        assertNotNull(remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertTrue(remove.isShown());

        // Edit: the debris quantity 1 -> 2, "Save"; nothing checked is refused
        root.findViewById(R.id.BtnEditSItems).performClick();
        assertEquals("1.00", one("SELECT printf('%.2f',QTY_VALUE) FROM PRICING_SAVED_ITEMS WHERE ITEM_DESC='Haul debris' AND PRICING_TEMP_ID='prf-0001'"));
        int d = savedRow(saved, "Haul debris");
        firstCheckBox(saved.getChildAt(d)).setChecked(true);
        ((EditText) ((ViewGroup) saved.getChildAt(d + 1)).getChildAt(5)).setText("2");
        root.findViewById(R.id.BtnEditSItems).performClick();
        idle(() -> saved.getChildCount() == 4 && !firstCheckBox(saved.getChildAt(0)).isChecked() && !firstCheckBox(saved.getChildAt(2)).isChecked()); // reloaded
        assertEquals("2.00", one("SELECT printf('%.2f',QTY_VALUE) FROM PRICING_SAVED_ITEMS WHERE ITEM_DESC='Haul debris' AND PRICING_TEMP_ID='prf-0001'"));

        // Remove: the water extraction
        firstCheckBox(saved.getChildAt(savedRow(saved, "Extract water"))).setChecked(true);
        remove.performClick();
        idle(() -> saved.getChildCount() == 2);
        assertEquals("0", one("SELECT ACTIVE FROM PRICING_SAVED_ITEMS WHERE ITEM_DESC='Extract water' AND PRICING_TEMP_ID='prf-0001'"));

        // Totals: the quote's active items only
        root.findViewById(R.id.button9).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("wa-0001", home._woAuthId);
        String html = Shadows.shadowOf((android.webkit.WebView) root.findViewById(R.id.psywebview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Haul debris") && html.contains("$105.00"));
        assertFalse(html, html.contains("Extract water") || html.contains("Other template"));

        // Copy: the debris, then the Hall, "OK" pastes it there
        View before = saved.getChildAt(0);
        root.findViewById(R.id.buttonApply).performClick(); // back to the saved items
        idle(() -> saved.getChildAt(0) != before);
        firstCheckBox(saved.getChildAt(0)).setChecked(true);
        root.findViewById(R.id.BtnCopySavedItems).performClick();
        LossJobsTest.tapRow(areas, row(areas, hall));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOk).performClick();
        assertEquals("prf-0001|52.50|2.00|1", one("SELECT PRICING_TEMP_ID||'|'||printf('%.2f',RATE_VALUE)||'|'||printf('%.2f',QTY_VALUE)||'|'||ACTIVE FROM PRICING_SAVED_ITEMS WHERE PARENT_ID_TX=?", hall));
        idle(() -> home.ldPrSavedItems.getStatus() == android.os.AsyncTask.Status.FINISHED); // the paste's reload ends within this test
    }

    @Test
    public void olderLineItemFlowSavesAMacroItemThenListsAndRemovesIt() throws Exception {
        // the area's "Macro" option, then the downloaded macro (its spinner pick, run as its listener runs it)
        LineItemsActivity a = LineItemJobsTest.open("Macro", "RULENAME", 13); // "Macro items"
        String area = one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Hall'");
        android.widget.Spinner macros = a.findViewById(R.id.SpinItems);
        android.widget.AdapterView.OnItemSelectedListener pick = macros.getOnItemSelectedListener();
        macros.setOnItemSelectedListener(null);
        int p = 0;
        while (!"Carpet dry-out".equals(macros.getAdapter().getItem(p))) p++;
        pick.onItemSelected(macros, null, p, p);
        android.widget.LinearLayout rows = a.findViewById(R.id.lnLineItemHolder);
        idle(() -> rows.getChildCount() > 0);
        assertEquals(6, rows.getChildCount()); // each of its two items, with its sub-header and its input row
        firstCheckBox(rows.getChildAt(0)).performClick();
        ((EditText) ((ViewGroup) rows.getChildAt(2)).getChildAt(4)).setText("12");
        a.findViewById(R.id.ButtonWkSave).performClick();
        assertEquals("RULEMACRO|12|1", one("SELECT ITEM_REF_CD||'|'||ATT_QTY||'|'||ACTIVE FROM LINE_ITEM WHERE PARENT_ID_NB=? AND CAT_CD='WTR' AND ITEM_CD='EXT'", area));
        String guid = one("SELECT GUID_TX FROM LINE_ITEM WHERE PARENT_ID_NB=?", area);

        // the save opens the area's saved items, which list it again
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(SaveLineItemsActivity.class.getName(), next.getComponent().getClassName());
        SaveLineItemsActivity s = Robolectric.buildActivity(SaveLineItemsActivity.class, next).setup().get();
        android.widget.LinearLayout saved = s.findViewById(R.id.LnLayoutSavedItems);
        idle(() -> saved.getChildCount() > 0);
        assertEquals(3, saved.getChildCount());
        android.widget.CheckBox box = firstCheckBox(saved.getChildAt(0));
        assertEquals(guid, box.getTag());
        box.performClick();
        s.findViewById(R.id.BtnRemoveSavedItems).performClick();
        assertEquals("0|1", one("SELECT ACTIVE||'|'||DIRTY FROM LINE_ITEM WHERE GUID_TX=?", guid));
        assertEquals(0, saved.getChildCount());
    }

    @Test
    public void pickedWorkAuthorizationOpensOnTheFormsTabOfTheLoss() throws Exception {
        seedLoss();
        String wa = "INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,WA_TEMPLATE_DESCRIPTION,ACTIVE) VALUES(?,?,'FR100','PA100',?,'1')";
        db.execSQL(wa, new Object[] {"wa-f1", "Drying agreement", "<p>Drying terms</p>"});
        db.execSQL(wa, new Object[] {"wa-f2", "Mold release", "<p>Mold terms</p>"});
        db.execSQL("INSERT INTO REQUIRED_FORMS(ProjectId,FormId,FormType,Active,DOCRequired) VALUES(?,'wa-f1','WA','1','0')", new Object[] {LOSS});
        workspace().finish(); // the loss opened through My Losses

        // Forms, "Other Work Authorization", the second form
        FormSelectActivity forms = Robolectric.buildActivity(FormSelectActivity.class).setup().get();
        android.widget.ListView lv = forms.findViewById(R.id.lvFormSelect);
        lv.performItemClick(null, 4, 4);
        WoTemplateSelectActivity pick = Robolectric.buildActivity(WoTemplateSelectActivity.class, LossJobsTest.next(forms)).setup().get();
        android.widget.ListView templates = pick.findViewById(R.id.ListView01);
        int p = 0;
        while (!"Mold release".equals(templates.getAdapter().getItem(p))) p++;
        templates.performItemClick(templates.getAdapter().getView(p, null, templates), p, p);
        assertTrue(pick.isFinishing());
        assertEquals("wa-f2", formsTab(LossJobsTest.next(pick)));

        // Forms, "Required Forms", the required one
        forms = Robolectric.buildActivity(FormSelectActivity.class).setup().get();
        ((android.widget.ListView) forms.findViewById(R.id.lvFormSelect)).performItemClick(null, 1, 1);
        RequiredFormsActivity req = Robolectric.buildActivity(RequiredFormsActivity.class, LossJobsTest.next(forms)).setup().get();
        android.widget.ListView rl = req.findViewById(R.id.ListView01);
        p = 0;
        while (!"Drying agreement".equals(rl.getAdapter().getItem(p))) p++;
        rl.performItemClick(rl.getAdapter().getView(p, null, rl), p, p);
        assertEquals("wa-f1", formsTab(LossJobsTest.next(req)));
    }

    @Test
    public void downloadedWorkAuthorizationIsSignedOnTheFormsTabAndSent() throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(LossJobsTest.home("Downloads"));
        String LOSS = CoreJobsTest.LOSS;
        q.setCurrentTab(CachedInfo._woAuthTabActivity);
        ShadowLooper.idleMainLooper();
        WoTemplateActivity f = (WoTemplateActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        f.getView().findViewById(R.id.BtnDownload).performClick(); // the forms come with the Templates download
        idle(() -> "Download completed".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        WoTemplateActivity forms = (WoTemplateActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent); // rebuilt with the downloaded forms
        android.webkit.WebView page = forms.getView().findViewById(R.id.psywebview);
        Shadows.shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        assertFalse(GenericDAO.isWorkAuthorizationSaved("wa-0001"));
        int p = row(forms.treeView, "wa-0001");
        forms.treeView.performItemClick(forms.treeView.getAdapter().getView(p, null, forms.treeView), p, p);
        idle(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("I authorize the crew"));

        // the customer's signature link: the pad opens; Save with nothing drawn is refused, a drawn one is kept
        java.util.List<org.robolectric.fakes.RoboWebMessagePort[]> ports = Shadows.shadowOf(page).getCreatedPorts();
        ports.get(ports.size() - 1)[1].postMessage(new android.webkit.WebMessage("Customer____~SIGNATURE"));
        ShadowLooper.idleMainLooper();
        DrawActivity d = Robolectric.buildActivity(DrawActivity.class, Shadows.shadowOf(q).getNextStartedActivity()).setup().get();
        d.findViewById(R.id.ButtonSigSave).performClick();
        assertEquals("Signature not entered", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        sign(d);
        assertEquals("st-0001", one("SELECT SIN_TYPE_GUID FROM WORK_AUTH_SIG WHERE LOSS_GUID=?", LOSS));
        assertTrue(GenericDAO.isWorkAuthorizationSaved("wa-0001") && GenericDAO.isWorkAuthorizationCompleted("wa-0001")); // its one signature
        assertFalse(GenericDAO.isWorkAuthorizationSaved("wa-0002"));

        // back on the forms: the signed one has nothing left to send; the other is sent to the customer for signing
        forms.getView().findViewById(R.id.btnPrint).performClick();
        assertEquals("Form has no signatures or all signatures have been signed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        p = row(forms.treeView, "wa-0002");
        forms.treeView.performItemClick(forms.treeView.getAdapter().getView(p, null, forms.treeView), p, p);
        idle(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The work is complete"));
        forms.getView().findViewById(R.id.btnPrint).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog(); // the send popup, on the loss's contact
        assertEquals("pat.kim@mail.example", ((EditText) dlg.findViewById(R.id.editTextEmailIds)).getText().toString());
        ((EditText) dlg.findViewById(R.id.editTextEmailIds)).setText("");
        dlg.findViewById(R.id.buttonSend).performClick();
        assertEquals("At least one email id is required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) dlg.findViewById(R.id.editTextEmailIds)).setText("lee.park@example.com");
        dlg.findViewById(R.id.buttonSend).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // "read it properly"
        idle(() -> !dlg.isShowing());
        assertEquals("Successfully sent.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        java.util.List<String> log = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/stub-data/UPWORKAUTHSIGNINFO.log"));
        String sent = log.get(log.size() - 1); // the request, with the loss's signed form
        assertTrue(sent, sent.contains("TemplateId=\"wa-0002\"  Active=\"true\"  EmailId=\"lee.park@example.com\""));
        assertTrue(sent, sent.matches(".*<WORK_AUTH_SIG [^>]*WORK_TYPE_REL_GUID=\"ws-0001\" SIN_TYPE_GUID=\"st-0001\"[^>]*LOSS_GUID=\"" + LOSS + "\".*"));

        // the unsigned form's Yes box, then its No box: stored for the loss, each clearing the other
        ports = Shadows.shadowOf(page).getCreatedPorts();
        ports.get(ports.size() - 1)[1].postMessage(new android.webkit.WebMessage("chkYes,1~CHECK_BOX"));
        ports.get(ports.size() - 1)[1].postMessage(new android.webkit.WebMessage("chkNo,1~CHECK_BOX"));
        String box = "SELECT CHECKED||'|'||DIRTY FROM WATemplateCheckBoxDetail WHERE TEMPLATE_ID='wa-0002' AND PARENT_ID=? AND CHECKBOX_ID=?";
        assertEquals("1|1", one(box, LOSS, "chkNo"));
        assertEquals("0|1", one(box, LOSS, "chkYes"));
    }

    @Test
    public void formTextTypedBeforeTheSignatureLinkIsSavedWithTheSignature() throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(LossJobsTest.home("Downloads"));
        q.setCurrentTab(CachedInfo._woAuthTabActivity);
        ShadowLooper.idleMainLooper();
        WoTemplateActivity f = (WoTemplateActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        f.getView().findViewById(R.id.BtnDownload).performClick();
        idle(() -> "Download completed".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        WoTemplateActivity forms = (WoTemplateActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        android.webkit.WebView page = forms.getView().findViewById(R.id.psywebview);
        Shadows.shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        int p = row(forms.treeView, "wa-0001");
        forms.treeView.performItemClick(forms.treeView.getAdapter().getView(p, null, forms.treeView), p, p);
        idle(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null);

        // the page's showLink sends the signature id, then its text boxes, radios, selects, text areas and divs
        java.util.List<org.robolectric.fakes.RoboWebMessagePort[]> ports = Shadows.shadowOf(page).getCreatedPorts();
        ports.get(ports.size() - 1)[1].postMessage(new android.webkit.WebMessage("Customer__txtOwner|Lee Park^txtPhone|555-0100^________~SIGNATURE"));
        ShadowLooper.idleMainLooper();
        sign(Robolectric.buildActivity(DrawActivity.class, Shadows.shadowOf(q).getNextStartedActivity()).setup().get());
        String tb = "SELECT VALUE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_ID='wa-0001' AND KEYTYPE='TB' AND KEYCODE=?";
        assertEquals("Lee Park", one(tb, "txtOwner"));
        assertEquals("555-0100", one(tb, "txtPhone"));
        assertNull(one(tb, "Customer"));
    }

    /** Draws a stroke on the signature pad and saves it: the pad closes. */
    static void sign(DrawActivity d) {
        View pad = ((ViewGroup) d.findViewById(R.id.mylist)).getChildAt(0);
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
        d.findViewById(R.id.ButtonSigSave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(d.isFinishing());
    }

    /** The workspace the Intent opens: its Forms tab must be the one shown, on the picked form; answers that form. */
    static String formsTab(Intent open) throws Exception {
        assertEquals(QuickmenuTabActivity.class.getName(), open.getComponent().getClassName());
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, open).setup().get();
        LossJobsTest.idle(5);
        WoTemplateActivity f = (WoTemplateActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        String html = Shadows.shadowOf((android.webkit.WebView) f.getView().findViewById(R.id.psywebview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(open.getStringExtra("woguid").equals("wa-f1") ? "Drying terms" : "Mold terms"));
        q.finish();
        return WoTemplateActivity._woAuthId;
    }

    /** The loss adjustments screen (a tab child nothing starts) on the assigned loss with "Loss Adjustment List" downloaded: Overhead ticked and saved, and told saved only when its row is stored. */
    @Test
    public void savingATickedLossAdjustmentMarksTheLossChanged() throws Exception {
        DownloadJobsTest.openLoss(DownloadJobsTest.download("LOSS_ADJUSTMENT_LIST", 5)).finish();
        assertFalse("1".equals(one("SELECT IS_CHANGED FROM LOSS WHERE GUID_TX=?", CoreJobsTest.LOSS)));
        ActivityController<PriceListLossAdjustActivity> ctl = Robolectric.buildActivity(PriceListLossAdjustActivity.class);
        Shadows.shadowOf(ctl.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        PriceListLossAdjustActivity adj = ctl.setup().get();
        firstCheckBox(adj.findViewById(R.id.tablayuoutdehulistrecs)).performClick();
        adj.findViewById(R.id.ButtonPlAdjustSave).performClick();
        assertEquals("1", one("SELECT IS_CHANGED FROM LOSS WHERE GUID_TX=?", CoreJobsTest.LOSS));
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertEquals(toast, one("SELECT COUNT(*) FROM SAVEDLOSSADJUST").equals("0"), !toast.contains("Saved successfully"));
    }

    /** The workflow's Estimate, its Pricing tab: Save on the downloaded loss queues the picked price list for the export. */
    @Test
    public void priceListSavedOnADownloadedLossIsQueuedForExport() throws Exception {
        DownloadJobsTest.openLoss(DownloadJobsTest.download("DRY_PRICELIST", 2)).finish(); // "Price List"
        PricingTabActivity tabs = Robolectric.buildActivity(PricingTabActivity.class, workflowStep("Estimate")).setup().get();
        ActivityController<PricingActivity> ctl = Robolectric.buildActivity(PricingActivity.class, new Intent().setClass(tabs, PricingActivity.class));
        Shadows.shadowOf(ctl.get()).setParent(tabs);
        ctl.setup().get().findViewById(R.id.ButtonSave).performClick();
        String queued = one("SELECT MESSAGE_TEXT FROM EXPORT_TAB WHERE LOSS_GUID=?", CoreJobsTest.LOSS);
        assertNotNull(queued);
        assertTrue(queued, queued.contains("TABLE=\"DEFAULT_PRICELIST\"") && queued.contains("FRAN_PRL_ID_NB=\"prl-0001\""));
    }
}
