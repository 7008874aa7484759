package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrotix.mitigation.util.CachedInfo;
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
import org.robolectric.shadows.ShadowLooper;

/** Loss jobs: create (and its required fields), server search and download, picking, editing a loss, dates, trips, notes, action items. */
@RunWith(RobolectricTestRunner.class)
public class LossJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    /** Each test is a fresh install: drop the database helper a previous test left in the static field. */
    @Before
    public void freshDatabase() throws Exception {
        StartUpTest.freshDatabase();
        CachedInfo._lossId = null;
        CachedInfo.isEditLoss = false;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /**
     * Logs the stub user in, accepts the licence (shown until accepted once), opens the home tabs from the
     * Intent the app started, and taps the given tab (if any) as a user does.
     */
    static TabsFragmentActivity home(String tab) throws Exception {
        Intent tabs = LoginTest.submit(LoginTest.loginScreen(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo");
        assertNotNull(tabs);
        if (LicenseDisplayActivity.class.getName().equals(tabs.getComponent().getClassName())) { // shown until accepted once
            LicenseDisplayActivity l = Robolectric.buildActivity(LicenseDisplayActivity.class, tabs).setup().get();
            l.findViewById(R.id.ButtonAccept).performClick();
            tabs = next(l);
        }
        assertEquals(TabsFragmentActivity.class.getName(), tabs.getComponent().getClassName());
        TabsFragmentActivity t = Robolectric.buildActivity(TabsFragmentActivity.class, tabs).setup().get();
        if (tab != null) tapTab(t, tab);
        return t;
    }

    /**
     * Taps the home tab of that title: a tap on the tab strip ends in TabHost.setCurrentTab, which calls the host's
     * onTabChanged (Robolectric's TabHost keeps the tabs in its own list, not as views of the strip).
     */
    static void tapTab(TabsFragmentActivity t, String tab) {
        t.mTabHost.setCurrentTabByTag(tab);
        ShadowLooper.idleMainLooper();
        assertEquals(tab, t.mTabHost.getCurrentTabTag());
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
        if (f._spinnerfran.getSelectedItemPosition() == 0) f._spinnerfran.setSelection(1);
        f._etOwFname.setText("Ann");
        f._etAdd.setText("12 Elm St");
        f._etTenantFirstName.setText("Tom");
        f._etTenantAddress.setText("14 Elm St");
        f._etHph.setText("5551234567");
        f._etLossDt.setText("03-14-2024");
        return f;
    }

    /** Fills and saves a new loss on the Create Loss tab; returns its GUID. */
    static String createLoss() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        fillNewLoss(home)._btnSave.performClick();
        idle(10);
        return one("SELECT GUID_TX FROM LOSS");
    }

    static Intent next(android.app.Activity a) throws Exception {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    /** Every text under v, in order, "|"-joined. */
    static String texts(View v) {
        if (!(v instanceof android.view.ViewGroup)) return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "|" : "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void quoteAdjustmentIsSavedForTheLossAndShownAgain() throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(DownloadJobsTest.download("LOSS_ADJUSTMENT_LIST", 0, 2, 5));
        String guid = Utils.getKeyValue("LOSSID");
        View root = adjustmentsPage(q); // Overhead, then Travel (title row, value row)
        android.view.ViewGroup list = root.findViewById(R.id.tlList);
        PricingJobsTest.firstCheckBox(list.getChildAt(2)).setChecked(true);
        firstEditText(list.getChildAt(3)).setText("65");
        root.findViewById(R.id.BtnAdjSave1).performClick();
        String parent = one("SELECT GUID_TX FROM LOSS_CUSTOM_ADJUSTMENT WHERE LOSS_GUID=? AND ADJ_ID_NB='3' AND PRICING_TEMP_ID='prf-0001' AND ACTIVE='1'", guid);
        assertNotNull(parent);
        assertEquals("65", one("SELECT VALUE_DC FROM LOSS_ADJUSTMENT_DETAILS WHERE PARENT_ID_TX=? AND PARAM_ID_TX='atp-0002'", parent));

        root.findViewById(R.id.buttonFactorDetails).performClick(); // special pricing has its own page
        assertEquals("|Permit (City permit )|Notes|30|$|", texts(list));
        root.findViewById(R.id.button8).performClick(); // the saved amount comes back, the special pricing isn't among the adjustments
        assertEquals("|Overhead (Overhead percent )|Notes|10|%||Travel (Trip charge )|Notes|65|$|", texts(list));
    }

    @Test
    public void createLossWritesLossDatesAndContacts() throws Exception {
        TabsFragmentActivity home = DownloadJobsTest.download("TYPE_LIST", 8); // "Master List": the new loss's lists
        tapTab(home, "Create Loss");
        CreateLossActivity f = fillNewLoss(home);
        android.widget.Spinner[] lists = { f._spnPropAssociate, f._spnRefSrcType, f._spinClaim, f._spinAssign, f._spnJobType };
        String[] picks = { "Oakridge Management", "Web search", "COM", "Non-program", "FIRE" };
        for (int i = 0; i < lists.length; i++) {
            int p = DownloadJobsTest.items(lists[i]).indexOf(picks[i]);
            assertTrue(picks[i], p > 0);
            lists[i].setSelection(p);
        }
        f._btnSave.performClick();
        idle(10);
        String guid = one("SELECT GUID_TX FROM LOSS");
        assertNotNull(guid);
        assertEquals("PA-OAK|WEB|COM|NPROG|FIRE", one("SELECT PROPERTY_ASSOCIATE||'|'||REFERRAL_SOURCE_TYPE||'|'||CLAIMTYPE||'|'"
                + "||ASSIGNMENTTYPE||'|'||JOB_TYPE FROM LOSS WHERE GUID_TX=?", guid));
        assertEquals("FR100", one("SELECT FRANID FROM LOSS WHERE GUID_TX=?", guid));
        assertEquals("2024-03-14 00:00:00", one("SELECT LOSS_DT FROM LOSS WHERE GUID_TX=?", guid));
        assertEquals("03/14/2024", one("SELECT TSTAMP FROM PAD_DATES WHERE TYPE='LD' AND PARENT_ID_NB=?", guid));
        assertEquals(2, count("SELECT * FROM LOSSCONTACT WHERE PARENT_ID_TX=?", guid));
        String owner = one("SELECT GUID_TX FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE='Property Owner'", guid);
        assertEquals("12 Elm St", one("SELECT ADDRESS_TX FROM ADDRESS WHERE PARENT_ID_TX=?", owner));
        assertEquals(1, count("SELECT * FROM PHONE WHERE PARENT_ID_TX=? AND PHONE_TYPE='Home' AND PHONE_NB<>''", owner));
    }

    /**
     * Refused without a tenant; with the tenant and a loss date typed in a form the app can't read, saved as typed. A date
     * that a pattern reads only below DateUtil's year 1950 (2026-09-14 as year 182) is kept as typed too; 09/14/2026 is read.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void createLossWithoutTenantIsRefused() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        CreateLossActivity f = fillNewLoss(home);
        f._etTenantFirstName.setText("");
        f._btnSave.performClick();
        idle(5);
        assertEquals(0, count("SELECT * FROM LOSS"));
        assertTrue(f._btnSave.isEnabled());
        f._etTenantFirstName.setText("Tom");
        f._etLossDt.setText("Oct 16 2026");
        f._btnSave.performClick();
        idle(10);
        assertEquals("Oct 16 2026|Oct 16 2026", one("SELECT l.LOSS_DT||'|'||d.TSTAMP FROM LOSS l JOIN PAD_DATES d ON d.PARENT_ID_NB=l.GUID_TX AND d.TYPE='LD'"));
        for (String typed : new String[] { "2026-09-14", "09/14/2026" }) {
            tapTab(home, "Create Loss");
            f = fillNewLoss(home);
            f._etLossDt.setText(typed);
            f._btnSave.performClick();
            idle(10);
        }
        String sql = "SELECT l.LOSS_DT FROM LOSS l JOIN PAD_DATES d ON d.PARENT_ID_NB=l.GUID_TX AND d.TYPE='LD' WHERE d.TSTAMP=?";
        assertEquals("2026-09-14|2026-09-14 00:00:00", one(sql, "2026/09/14") + "|" + one(sql, "09/14/2026"));
    }

    @Test
    public void searchFindsSeedLossAndPicksIt() throws Exception {
        TabsFragmentActivity home = home("Search Loss");
        LossSearchActivity f = (LossSearchActivity) home.getSupportFragmentManager().findFragmentByTag("Search Loss");
        ((EditText) f.getView().findViewById(R.id.claimid)).setText("HM-24-1187");
        f.onClick(f.getView().findViewById(R.id.claimformsrch));
        ListView lv = (ListView) f.getView().findViewById(R.id.ListView01);
        for (int i = 0; i < 300 && lv.getAdapter() == null; i++) idle(1);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(0, count("SELECT * FROM LOSS"));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        String guid = "3f2a9c1e-5b7d-4e10-9a61-0c2d8e4b7a01";
        assertEquals(guid, one("SELECT VAL FROM KEYVALTAB WHERE KEY='LOSSID'"));
        // The click downloads the loss (not held locally) by its id number.
        for (int i = 0; i < 300 && count("SELECT * FROM LOSS WHERE GUID_TX=?", guid) == 0; i++) idle(1);
        assertEquals(1, count("SELECT * FROM LOSS WHERE GUID_TX=?", guid));
    }

    /** The downloaded owner's phone and e-mail are stored under this install's own key, not the app-wide "MitigationData01"; Edit shows them as sent. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a row's real height, from its text
    public void downloadedContactIsStoredUnderTheInstallsOwnKey() throws Exception {
        TabsFragmentActivity home = CoreJobsTest.assignedLosses();
        String owner = "3f2a9c1e-5b7d-4e10-9a61-0c2d8e4b7a11";
        javax.crypto.Cipher old = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        old.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec("MitigationData01".getBytes("UTF-8"), "AES"));
        String[][] fields = { { "5550199", one("SELECT PHONE_NB FROM PHONE WHERE PARENT_ID_TX=?", owner) },
                { "pat.kim@mail.example", one("SELECT CONTACT_EMAIL_TX FROM CONTACT WHERE GUID_TX=?", owner) } };
        for (String[] v : fields) {
            String read = v[1]; // as stored where the old key can't read it
            try { read = new String(old.doFinal(android.util.Base64.decode(v[1], android.util.Base64.NO_WRAP)), "UTF-8"); } catch (Exception e) { }
            assertTrue(v[1] + " reads as " + read, !v[0].equals(read));
        }
        ListView lv = home.findViewById(R.id.LvLosses);
        int p = 0;
        while (!CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(p))._loss.get_guid_tx())) p++;
        tapRow(lv, p); // the downloaded loss, then its Edit
        CreateLossActivity f = editSelectedLoss(home, "Pat");
        assertEquals("5550199|pat.kim@mail.example", f._etCellPhone.getText() + "|" + f._etEmail.getText());
    }

    /**
     * A loss made with a loss date kept as typed (Nov 3 2026): its workspace's Dates tab shows no loss date, and a date picked
     * there and saved deactivates the loss-date row. My Losses' Edit then makes a new row, and LOSS_DT takes the new date in
     * the column's form; a second Edit updates that row, and a date DateUtil reads only below 1950 goes to LOSS_DT as typed.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void editLossSavesNewLossDate() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        CreateLossActivity made = fillNewLoss(home);
        made._etCellPhone.setText("5559876543"); // a cell phone has no extension
        made._etLossDt.setText("Nov 3 2026");
        made._btnSave.performClick();
        idle(10);
        String guid = one("SELECT GUID_TX FROM LOSS");
        QuickmenuTabActivity q = workspace(home);
        View dates = workspaceTab(q, "Dates");
        assertEquals("", ((EditText) dates.findViewById(R.id.EditTextLossDt)).getText().toString());
        tap(dates.findViewById(R.id.EditTextInspDate));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) d.findViewById(R.id.DatePicker01)).updateDate(2026, 10, 4);
        tap(d.findViewById(R.id.ButtonDone));
        tap(dates.findViewById(R.id.buttonChangeArea));
        idle(5);
        assertEquals("Data Saved.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT * FROM PAD_DATES WHERE TYPE='LD' AND ACTIVE='true' AND PARENT_ID_NB=?", guid));
        q.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(q.isFinishing());
        tapTab(home, "My Losses");
        CreateLossActivity f = editSelectedLoss(home, "Ann");
        assertEquals("5551234567|5559876543", f._etHph.getText() + "|" + f._etCellPhone.getText());
        f._etOwFname.setText("Anna");
        f._etLossDt.setText("10/30/2026");
        f._btnSave.performClick();
        idle(10);
        // The edited date goes to the loss-date row as shown, and to LOSS.LOSS_DT in the column's form.
        String ld = "SELECT d.TSTAMP||'|'||l.LOSS_DT FROM LOSS l JOIN PAD_DATES d ON d.PARENT_ID_NB=l.GUID_TX AND d.TYPE='LD' AND d.ACTIVE='true' WHERE l.GUID_TX=?";
        assertEquals("10/30/2026|2026-10-30 00:00:00", one(ld, guid));
        f = editSelectedLoss(home, "Anna");
        f._etLossDt.setText("2026-09-14");
        f._btnSave.performClick();
        idle(10);
        assertEquals("2026/09/14|2026-09-14", one(ld, guid));
        assertEquals(1, count("SELECT * FROM LOSS WHERE GUID_TX=?", guid));
        assertEquals(1, count("SELECT * FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE='Property Owner' AND CONTACT_NM LIKE 'Anna%'", guid));
    }

    /**
     * My Losses' Edit, then the form's Home icon: the new home's Create Loss opens empty, and its Save makes a second loss.
     * Then that loss's Edit, the device's Back (the home closes) and the launcher again: Create Loss opens empty again.
     */
    @Test
    public void homeIconAfterEditLeavesCreateLossForANewLoss() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        fillNewLoss(home)._btnSave.performClick();
        idle(10);
        String first = one("SELECT GUID_TX FROM LOSS");
        CreateLossActivity f = editSelectedLoss(home, "Ann");
        Shadows.shadowOf(home).clearNextStartedActivities();
        f.getView().findViewById(R.id.BtnWoHome).performClick();
        home = Robolectric.buildActivity(TabsFragmentActivity.class, next(home)).setup().get();
        saveAnotherLoss(home, "Zed", "CL-2002");
        assertEquals(2, count("SELECT * FROM LOSS"));
        assertEquals(1, count("SELECT * FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE='Property Owner' AND CONTACT_NM LIKE 'Ann%'", first));

        String second = Utils.getKeyValue("LOSSID");
        editSelectedLoss(home, "Zed");
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        Intent start = StartUpTest.launch(); // still logged in: home
        assertEquals(TabsFragmentActivity.class.getName(), start.getComponent().getClassName());
        home = Robolectric.buildActivity(TabsFragmentActivity.class, start).setup().get();
        saveAnotherLoss(home, "Yan", "CL-2003");
        assertEquals(3, count("SELECT * FROM LOSS"));
        assertEquals(1, count("SELECT * FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE='Property Owner' AND CONTACT_NM LIKE 'Zed%'", second));
    }

    /** The selected loss's Edit in My Losses: Create Loss shows the loss of that owner. */
    static CreateLossActivity editSelectedLoss(TabsFragmentActivity home, String owner) {
        selectedRow(home).findViewById(R.id.editLoss).performClick();
        CreateLossActivity f = (CreateLossActivity) home.getSupportFragmentManager().findFragmentByTag("Create Loss");
        assertEquals(owner, f._etOwFname.getText().toString());
        return f;
    }

    /** Home's Create Loss opens empty; a new owner, claim and tenant typed and saved. */
    static void saveAnotherLoss(TabsFragmentActivity home, String owner, String claim) throws Exception {
        tapTab(home, "Create Loss");
        CreateLossActivity f = (CreateLossActivity) home.getSupportFragmentManager().findFragmentByTag("Create Loss");
        assertEquals("", f._etOwFname.getText().toString());
        fillNewLoss(home);
        f._etOwFname.setText(owner);
        f._etClaimno.setText(claim);
        f._etTenantFirstName.setText("Tia");
        f._btnSave.performClick();
        idle(10);
    }

    /** Opens the first loss's trip manager from the loss list. */
    static TripSelectActivity openTripManager() throws Exception {
        return openTripManager(0);
    }

    /** Opens the trip manager of the loss list's row. */
    static TripSelectActivity openTripManager(int row) throws Exception {
        LossListActivity list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvLossList);
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.start).performClick();
        return Robolectric.buildActivity(TripSelectActivity.class, next(list)).setup().get();
    }

    static TripSelectActivity tripManager() throws Exception {
        return tripManager(0);
    }

    /** Opens the trip manager of the loss list's row, records the initial trip, and returns the manager. */
    static TripSelectActivity tripManager(int row) throws Exception {
        TripSelectActivity a = openTripManager(row);
        recordTrip(a, System.currentTimeMillis() - 60000);
        return a;
    }

    /** The trip manager's New Trip, its start time given and saved. */
    static void recordTrip(TripSelectActivity a, long at) throws Exception {
        a.findViewById(R.id.imageButton15).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText(com.fenrotix.mitigation.util.DateUtil.formatTo24Hours(new java.util.Date(at)));
        d.findViewById(R.id.button1).performClick();
        idle(3);
    }

    /**
     * Of two losses, Ann's picked in the loss list: its trip manager's drawer "Export to MICA Cloud" opens the Export tab of Ann's
     * workspace; the list's New Loss opens the home's Create Loss tab empty, and Ann's row's edit opens it on her loss.
     */
    @Test
    public void tripManagerExportAndLossListNewAndEditOpenTheirTabs() throws Exception {
        String zed = createTwoLosses(home("Create Loss"));
        LossListActivity list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvLossList);
        int ann = zed.equals(((com.fenrotix.mitigation.beans.Loss) lv.getAdapter().getItem(0)).get_guid_tx()) ? 1 : 0;
        String guid = ((com.fenrotix.mitigation.beans.Loss) lv.getAdapter().getItem(ann)).get_guid_tx();
        TripSelectActivity t = tripManager(ann);
        ListView drawer = (ListView) t.findViewById(R.id.left_drawer);
        CoreJobsTest.waitFor(() -> { // the drawer lists the new trip's steps
            for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++)
                if ("Export to MICA Cloud".equals(String.valueOf(drawer.getAdapter().getItem(i)).trim())) return true;
            return false;
        });
        Intent export = drawerStep(t, "Export to MICA Cloud");
        assertEquals(QuickmenuTabActivity.class.getName(), export.getComponent().getClassName());
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, export).setup().get();
        CoreJobsTest.waitFor(() -> q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof ExportActivity);
        assertEquals(guid, Utils.getKeyValue("LOSSID"));
        assertTrue(((android.widget.TextView) q.findViewById(R.id.textView1)).getText().toString().contains("Owner:Ann"));

        list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        list._btnNewLoss.performClick();
        TabsFragmentActivity home = Robolectric.buildActivity(TabsFragmentActivity.class, next(list)).setup().get();
        assertEquals("Create Loss", home.mTabHost.getCurrentTabTag());
        CreateLossActivity f = (CreateLossActivity) home.getSupportFragmentManager().findFragmentByTag("Create Loss");
        assertEquals("", f._etOwFname.getText().toString());

        list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        lv = (ListView) list.findViewById(R.id.lvLossList);
        lv.getAdapter().getView(ann, null, lv).findViewById(R.id.editLoss).performClick();
        home = Robolectric.buildActivity(TabsFragmentActivity.class, next(list)).setup().get();
        assertEquals("Create Loss", home.mTabHost.getCurrentTabTag());
        f = (CreateLossActivity) home.getSupportFragmentManager().findFragmentByTag("Create Loss");
        assertEquals("Ann", f._etOwFname.getText().toString());
        assertEquals("12 Elm St", f._etAdd.getText().toString());
    }

    /** Trip drawer "Operational Dates": a date chosen in the picker is saved; Save with nothing changed stores nothing. */
    @Test
    public void operationalDatesSavesTheDatePicked() throws Exception {
        String guid = createLoss();
        TripSelectActivity t = tripManager();
        EditDatesActivity a = Robolectric.buildActivity(EditDatesActivity.class, drawerStep(t, "Operational Dates")).setup().get();
        a.findViewById(R.id.buttonSave).performClick();
        idle(3);
        assertEquals(0, count("SELECT * FROM PAD_DATES WHERE TYPE='AD' AND PARENT_ID_NB=?", guid));
        a.findViewById(R.id.imageView35111).performClick(); // the site-inspected date's calendar
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) d.findViewById(R.id.DatePicker01)).updateDate(2024, 2, 15);
        ((android.widget.TimePicker) d.findViewById(R.id.TimePicker01)).setHour(10);
        ((android.widget.TimePicker) d.findViewById(R.id.TimePicker01)).setMinute(30);
        d.findViewById(R.id.ButtonDone).performClick();
        assertEquals("03/15/2024 10:30:00", ((EditText) a.findViewById(R.id.EditTextInspDate)).getText().toString());
        a.findViewById(R.id.buttonSave).performClick();
        idle(5);
        assertEquals("03-15-2024T10%3A30%3A00", one("SELECT TSTAMP FROM PAD_DATES WHERE TYPE='AD' AND PARENT_ID_NB=? AND ACTIVE='true'", guid));
    }

    /** Opens the trip drawer's step of that title and returns the screen it started. */
    static Intent drawerStep(TripSelectActivity t, String step) throws Exception {
        ListView drawer = (ListView) t.findViewById(R.id.left_drawer);
        int p = 0;
        while (!step.equals(String.valueOf(drawer.getAdapter().getItem(p)).trim())) p++;
        drawer.performItemClick(null, p, p);
        return next(t);
    }

    /**
     * Loss notes from the trip drawer open before and after the pick lists are downloaded, list the note categories, and keep
     * a note; held landscape with four notes kept, the list takes the room left and the controls below it stay in the window.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void lossNotesListTheCategoriesAndKeepANote() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        fillNewLoss(home)._btnSave.performClick();
        idle(10);
        String guid = one("SELECT GUID_TX FROM LOSS");
        TripSelectActivity t = tripManager();
        Robolectric.buildActivity(LossNotesActivity.class, drawerStep(t, "Notes")).setup(); // no note categories yet
        tapTab(home, "Downloads");
        DownloadActivity d = (DownloadActivity) home.getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[8] = 1; // "Master List": the pick lists
        d._btnDownload.performClick();
        CoreJobsTest.waitFor(() -> !com.fenrotix.mitigation.ui.event.DownloadEventHandler._isDownloading
                && count("SELECT * FROM PICKLISTITEMS WHERE PLST_ID_NB='27'") > 1);
        org.robolectric.android.controller.ActivityController<LossNotesActivity> notes = Robolectric.buildActivity(LossNotesActivity.class, drawerStep(t, "Notes")).setup();
        LossNotesActivity n = notes.get();
        android.widget.Spinner sp = (android.widget.Spinner) n.findViewById(R.id.spinNotesCategory);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < sp.getCount(); i++) names.add(String.valueOf(sp.getItemAtPosition(i)));
        assertEquals("All (Category)", names.get(0));
        assertTrue(names.toString(), names.contains("General") && names.contains("Insurance"));
        // each note kept under its category (the list shows all categories again on the way back)
        for (int k = 0; k < 4; k++) {
            sp.setSelection(names.indexOf(k % 2 == 0 ? "Insurance" : "General"));
            idle(2);
            n.findViewById(R.id.btnNewNotes1).performClick();
            EditnotesActivity e = Robolectric.buildActivity(EditnotesActivity.class, next(n)).setup().get();
            ((EditText) e.findViewById(R.id.editText9)).setText(k == 0 ? "Adjuster called back" : "Dried the hall, visit " + k);
            e.onClick(e.findViewById(R.id.btnadd));
            notes.pause().resume();
            idle(2);
        }
        assertEquals("Adjuster called back", one("SELECT DESC_TX FROM PAD_INFORMATION WHERE PARENT_ID_NB=? AND TYPE='INS'", guid));
        assertEquals(4, count("SELECT * FROM PAD_INFORMATION WHERE PARENT_ID_NB=?", guid));
        ListView lv = n.findViewById(R.id.lvSavedNotes);
        // the screen's own controls below the list (its rows hold views of the same ids); the text area's stay hidden
        android.view.ViewGroup screen = (android.view.ViewGroup) lv.getParent();
        java.util.List<View> below = new java.util.ArrayList<>();
        for (int i = screen.indexOfChild(lv) + 1; i < screen.getChildCount(); i++)
            if (java.util.Arrays.asList(R.id.imageView84, R.id.deleteNote, R.id.btnMacro).contains(screen.getChildAt(i).getId())) below.add(screen.getChildAt(i));
        assertEquals(3, below.size());
        inWindow(below.toArray(new View[0]));
    }

    /** Back from the note editor, loss notes still show the category the note was added under, and its New button. */
    @Test
    public void lossNotesKeepTheCategoryAfterANote() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        fillNewLoss(home)._btnSave.performClick();
        idle(10);
        TripSelectActivity t = tripManager();
        tapTab(home, "Downloads");
        DownloadActivity d = (DownloadActivity) home.getSupportFragmentManager().findFragmentByTag("Downloads");
        d.flagArr[8] = 1; // "Master List": the pick lists
        d._btnDownload.performClick();
        CoreJobsTest.waitFor(() -> !com.fenrotix.mitigation.ui.event.DownloadEventHandler._isDownloading
                && count("SELECT * FROM PICKLISTITEMS WHERE PLST_ID_NB='27'") > 1);
        org.robolectric.android.controller.ActivityController<LossNotesActivity> notes = Robolectric.buildActivity(LossNotesActivity.class, drawerStep(t, "Notes")).setup();
        LossNotesActivity n = notes.get();
        android.widget.Spinner sp = (android.widget.Spinner) n.findViewById(R.id.spinNotesCategory);
        for (int i = 0; i < sp.getCount(); i++) if ("General".equals(sp.getItemAtPosition(i))) sp.setSelection(i);
        idle(2);
        n.findViewById(R.id.btnNewNotes1).performClick();
        EditnotesActivity e = Robolectric.buildActivity(EditnotesActivity.class, next(n)).setup().get();
        ((EditText) e.findViewById(R.id.editText9)).setText("Dried the hall");
        e.onClick(e.findViewById(R.id.btnadd));
        notes.pause().resume();
        idle(2);
        assertEquals("General", sp.getSelectedItem());
        assertEquals(View.VISIBLE, n.findViewById(R.id.btnNewNotes1).getVisibility());
    }

    /** The initial trip needs its start time; then, held landscape, seven more trips leave the manager's buttons in the window. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void tripManagerRecordsInitialTrip() throws Exception {
        String guid = createLoss();
        TripSelectActivity a = openTripManager();
        a.findViewById(R.id.imageButton15).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText date = (EditText) d.findViewById(R.id.editText1);
        String ts = com.fenrotix.mitigation.util.DateUtil.formatTo24Hours(new java.util.Date(System.currentTimeMillis() - 60000));
        d.findViewById(R.id.button1).performClick();
        assertEquals("Required", date.getError().toString());
        date.setText(ts);
        d.findViewById(R.id.button1).performClick();
        idle(3);
        assertEquals("I", one("SELECT TRIP_TYPE FROM TRIPTABLE WHERE LOSSID=? AND TRIP=1", guid));
        assertEquals(ts, one("SELECT TIMESTAMP FROM TRIPINFO WHERE LOSS_GUID=? AND TRIP=1", guid));
        for (int k = 1; k <= 7; k++) {
            recordTrip(a, System.currentTimeMillis() - 60000 - k * 180000L);
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()) // a trip close by: create anyway
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle(3);
        }
        assertEquals(8, count("SELECT * FROM TRIPINFO WHERE LOSS_GUID=?", guid));
        inWindow(a.findViewById(R.id.listView1), a.findViewById(R.id.imageButton15), a.findViewById(R.id.btnhome), a.findViewById(R.id.btntrip));
    }

    @Test
    public void pickingALossKeepsOneLossId() throws Exception {
        String guid = createLoss();
        LossListActivity list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvLossList);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.start).performClick();
        Intent trip = next(list);
        assertEquals(TripSelectActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(guid, CachedInfo._lossId);
        assertEquals(guid, one("SELECT VAL FROM KEYVALTAB WHERE KEY='LOSSID'"));
    }

    @Test
    public void noteIsStoredForTheLossAndEmptyNoteIsNot() throws Exception {
        String guid = createLoss();
        Utils.setKeyValue("LOSSID", guid);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditnotesActivity.class)
                .putExtra("_keys", "GN").putExtra("name", "General");
        EditnotesActivity a = Robolectric.buildActivity(EditnotesActivity.class, i).setup().get();
        a.onClick(a.findViewById(R.id.btnadd));
        assertEquals(0, count("SELECT * FROM PAD_INFORMATION"));
        a = Robolectric.buildActivity(EditnotesActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.editText9)).setText("Standing water in basement");
        a.onClick(a.findViewById(R.id.btnadd));
        assertEquals("Standing water in basement",
                one("SELECT DESC_TX FROM PAD_INFORMATION WHERE PARENT_ID_NB=? AND TYPE='GN'", guid));
    }

    /** The loss workspace's Action Items tab, Create: an empty name is refused; each named item is stored with its status and listed among the device's items. */
    @Test
    public void actionItemIsStoredWithItsStatus() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        String guid = createTwoLosses(home);
        View root = workspaceTab(workspace(home), "Action Items");
        root.findViewById(R.id.buttonCreate).performClick();
        idle(2); // the create form is laid out
        Button save = (Button) root.findViewById(R.id.buttonSaveAdd);
        save.performClick();
        assertEquals(0, count("SELECT * FROM ACTION_ITEM"));
        EditText name = (EditText) root.findViewById(R.id.editTextName);
        assertEquals("Action name is required...", String.valueOf(name.getError()));
        for (String n : new String[] {"Move furniture", "Pull carpet"}) {
            name.setText(n);
            save.performClick();
            idle(5);
        }
        String item = one("SELECT GUID_TX FROM ACTION_ITEM WHERE PROJECT_ID=? AND ACT_NM='Move furniture'", guid);
        assertNotNull(item);
        assertTrue(count("SELECT * FROM ACTION_ITEM_STATUS WHERE PARENT_ID=?", item) > 0);
        String list = texts(root.findViewById(R.id.lnrViewDevItems)); // name, status, creator, creation date
        assertTrue(list, list.matches("\\|Move furniture\\|Created\\|dana.reyes\\|\\d\\d-\\d\\d-\\d{4} .*\\|Pull carpet\\|.*"));
        root.findViewById(R.id.buttonView).performClick();
        list = texts(root.findViewById(R.id.lnrViewItems));
        assertTrue(list, list.contains("Move furniture|") && list.contains("Pull carpet|"));
    }

    /** The loss workspace's Action Items tab, Create: the item is stored under the signed-in user's account. */
    @Test
    public void actionItemIsStoredUnderTheUsersAccount() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        String guid = createTwoLosses(home);
        View root = workspaceTab(workspace(home), "Action Items");
        root.findViewById(R.id.buttonCreate).performClick();
        idle(2);
        ((EditText) root.findViewById(R.id.editTextName)).setText("Move furniture");
        root.findViewById(R.id.buttonSaveAdd).performClick();
        idle(5);
        assertNotNull(com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_pri_acct_cd);
        assertEquals(com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_pri_acct_cd,
                one("SELECT PRI_ACCT_CD FROM ACTION_ITEM WHERE PROJECT_ID=? AND ACT_NM='Move furniture'", guid));
    }

    /** The loss list's Action Items icon, "Add New": an item saved with a comment typed keeps that comment. */
    @Test
    public void actionItemAddedFromTheLossListKeepsItsComment() throws Exception {
        String guid = createLoss();
        LossListActivity list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvLossList);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.imageView22).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // "Add New"
        CreateActionItems a = Robolectric.buildActivity(CreateActionItems.class, next(list)).setup().get();
        ((EditText) a.findViewById(R.id.editTextNotes)).setText("Order dehumidifier filters");
        ((EditText) a.findViewById(R.id.editTextComments)).setText("Two boxes, model DH-200");
        a.findViewById(R.id.buttonSaveAdd).performClick();
        String item = one("SELECT GUID_TX FROM ACTION_ITEM WHERE PROJECT_ID=? AND ACT_NM='Order dehumidifier filters'", guid);
        assertNotNull(item);
        assertEquals("Two boxes, model DH-200", one("SELECT COMMENTTEXT FROM COMMENT WHERE PARENTID=? AND PARENTTYPE='ACTIONITEM'", item));
    }

    /**
     * The loss workspace's Notes tab, a category's Add: the note dialog opens; an empty note saves nothing; each typed note is
     * stored and listed. Held landscape, twelve notes leave its Export in the window.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void notesTabAddsNotesToTheLoss() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        String guid = createTwoLosses(home);
        View root = workspaceTab(workspace(home), "Notes");
        ListView categories = (ListView) root.findViewById(R.id.ListView01);
        int p = 0;
        while (!"Description of Loss".equals(String.valueOf(categories.getAdapter().getItem(p)))) p++;
        categories.performItemClick(null, p, p);
        java.util.List<String> typed = new java.util.ArrayList<>(java.util.Arrays.asList("", "Water under the sink", "Carpet pad & drywall wet"));
        for (int i = 3; i <= 12; i++) typed.add("Monitoring visit " + i);
        for (String n : typed) {
            root.findViewById(R.id.ButtonAdd).performClick();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            idle(2); // drawn
            ((EditText) d.findViewById(R.id.micaNoteText)).setText(n);
            d.findViewById(R.id.noteDialogSaveButton).performClick();
            idle(2);
            assertTrue(!d.isShowing());
            if (n.isEmpty()) assertEquals(0, count("SELECT * FROM PAD_INFORMATION"));
        }
        assertEquals(12, count("SELECT * FROM PAD_INFORMATION WHERE PARENT_ID_NB=? AND TYPE='DN' AND VISIBILITY_CD='PB' AND ACTIVE='1'", guid));
        assertEquals("Carpet%20pad%20%26%20drywall%20wet", one("SELECT DESC_TX FROM PAD_INFORMATION WHERE DESC_TX LIKE 'Carpet%'"));
        String list = texts(root.findViewById(R.id.ListViewnoteshistory));
        assertTrue(list, list.contains("|Water under the sink|") && list.contains("|Carpet pad & drywall wet|"));
        inWindow(root.findViewById(R.id.ListViewnoteshistory), root.findViewById(R.id.ListView01), root.findViewById(R.id.BtnLnotesExport));
    }

    @Test
    public void workflowOverviewListsStepsAndOpensOne() throws Exception {
        String guid = createLoss();
        Utils.setKeyValue("LOSSID", guid);
        CachedInfo._lossId = guid;
        EditDatesActivity a = Robolectric.buildActivity(EditDatesActivity.class).setup().get();
        a.findViewById(R.id.Button02).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d instanceof WorkflowDialog);
        // The first opening gives the loss its outside and unaffected logs.
        assertEquals(2, count("SELECT * FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=?", guid));
        ListView lv = (ListView) d.findViewById(R.id.ListView01);
        int notes = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if ("Notes".equals(lv.getAdapter().getItem(i))) notes = i;
        assertEquals("Dates", lv.getAdapter().getItem(0));
        lv.performItemClick(null, notes, notes);
        Intent n = next(a);
        assertEquals(LossNotesActivity.class.getName(), n.getComponent().getClassName());
        assertEquals(EditDatesActivity.class.getName(), n.getStringExtra("FromActivity"));
    }

    @Test
    public void lossSummaryShowsOwnerAndCallsThePhone() throws Exception {
        createLoss();
        LossListActivity list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvLossList);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.details).performClick();
        Intent i = next(list);
        assertEquals(AddressActivity.class.getName(), i.getComponent().getClassName());
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class, i).setup().get();
        assertEquals("Ann", ((android.widget.TextView) a.findViewById(R.id.textViewOwnName)).getText().toString());
        assertEquals("5551234567", ((android.widget.TextView) a.findViewById(R.id.textViewOwnPhone)).getText().toString());
        assertEquals("03-14-2024 12:00:00 AM", ((android.widget.TextView) a.findViewById(R.id.textViewLossDt)).getText().toString());
        deviceApp(Intent.ACTION_CALL, "tel");
        a.findViewById(R.id.imageView281).performClick();
        Intent call = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234567", call.getDataString());
    }

    /** Creates the loss of owner Ann and then that of owner Zed on the Create Loss tab; returns Zed's GUID. */
    static String createTwoLosses(TabsFragmentActivity home) throws Exception {
        CreateLossActivity f = fillNewLoss(home);
        f._etCity.setText("Springfield");
        f._etZip.setText("62701");
        f._btnSave.performClick();
        idle(10);
        tapTab(home, "Create Loss");
        f = fillNewLoss(home);
        f._etOwFname.setText("Zed");
        f._etAdd.setText("40 Mill St");
        f._etCity.setText("Springfield");
        f._etZip.setText("62704");
        f._btnSave.performClick();
        idle(10);
        return one("SELECT PARENT_ID_TX FROM CONTACT WHERE CONTACT_TYPE='Property Owner' AND CONTACT_NM LIKE 'Zed%'");
    }

    /** The device's own app chooser (the system answers ACTION_CHOOSER; the app's manifest has no such screen). */
    static void systemChooser() {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "android";
        ri.activityInfo.name = "com.android.internal.app.ChooserActivity";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), ri);
    }

    /** An app of the device that answers the action for links of the scheme (a dialer for tel:). */
    static void deviceApp(String action, String scheme) {
        android.content.ComponentName app = new android.content.ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        android.content.IntentFilter f = new android.content.IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, f);
    }

    /** The row of My Losses that shows its toolbar (the selected loss). */
    static View selectedRow(TabsFragmentActivity home) {
        ListView lv = (ListView) home.findViewById(R.id.LvLosses);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (row.findViewById(R.id.LnPanel).getVisibility() == View.VISIBLE) return row;
        }
        throw new AssertionError("no loss selected");
    }

    /** The selected loss's row as My Losses shows it (laid out in the list). */
    static View shownRow(TabsFragmentActivity home) {
        ListView lv = (ListView) home.findViewById(R.id.LvLosses);
        for (int i = 0; i < lv.getChildCount(); i++)
            if (lv.getChildAt(i).findViewById(R.id.LnPanel).getVisibility() == View.VISIBLE) return lv.getChildAt(i);
        throw new AssertionError("no loss selected");
    }

    /** A finger's tap at the middle of the view where the window shows it: a view with no room on screen can't be tapped. */
    public static void tap(View v) {
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Each view is shown whole inside its window, where a finger can reach it (a list that grows may push it out). */
    public static void inWindow(View... views) {
        for (View v : views) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View window = v.getRootView();
            assertTrue(v.getResources().getResourceEntryName(v.getId()) + " has no room: at " + at[0] + "," + at[1] + ", " + v.getWidth()
                    + " x " + v.getHeight() + " in a window of " + window.getWidth() + " x " + window.getHeight(),
                    v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                    && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        }
    }

    /**
     * A finger's tap on a list's row at its middle, as a user picks it (the list scrolled to it first when not all shown):
     * the list runs its item click only when the row holds nothing focusable, and after the row's pressed state has shown.
     */
    static void tapRow(android.widget.AbsListView list, int position) throws Exception {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null || row.getTop() < 0 || row.getBottom() > list.getHeight()) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getPressedStateDuration() + 50, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * On a tablet's screen the selected loss's row shows its buttons. A tap on the other loss's row selects that loss,
     * and its row's Map opens its address (its Email: the test below). With a third loss, held landscape, a whole row
     * and My Losses' controls still show, and its Update Profile stores the user's profile from the server.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a row's real height, from its text
    public void newLossIsListedAndSelectedInMyLossesAmongOthers() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        String zed = createTwoLosses(home);
        assertEquals("My Losses", home.mTabHost.getCurrentTabTag());
        ListView lv = (ListView) home.findViewById(R.id.LvLosses);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(zed, Utils.getKeyValue("LOSSID"));
        assertTrue(texts(selectedRow(home)), texts(selectedRow(home)).contains("40 Mill St"));
        View dirty = shownRow(home).findViewById(R.id.tableRowLossDirty); // a new loss, never exported
        assertTrue(texts(dirty), dirty.isShown() && texts(dirty).equals("Changes not yet exported|"));
        int ann = zed.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(0))._loss.get_guid_tx()) ? 1 : 0;
        tapRow(lv, ann);
        assertEquals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(ann))._loss.get_guid_tx(), Utils.getKeyValue("LOSSID"));
        assertTrue(texts(shownRow(home)), texts(shownRow(home)).contains("12 Elm St"));
        deviceApp(Intent.ACTION_VIEW, "geo");
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(false); // the web geocoder (see CoreJobsTest's map test)
        Shadows.shadowOf(home).clearNextStartedActivities();
        tap(shownRow(home).findViewById(R.id.map));
        Intent map = next(home);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:39.7993018,-89.6429871?q=")); // 12 Elm St
        saveAnotherLoss(home, "Yan", "CL-2003");
        myLossesInWindow(home);
        // Update Profile asks the stub for the user's profile (GETMTGUSERINFO) and stores its workflow, as the Downloads tab's does
        long asked = profileRequests();
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        tap(home.findViewById(R.id.BtnUpProf));
        for (int i = 0; i < 300 && org.robolectric.shadows.ShadowToast.shownToastCount() == toasts; i++) idle(1);
        assertEquals("Download completed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(asked + 1, profileRequests());
        assertEquals("15|1|15", one("SELECT (SELECT COUNT(*) FROM WF_STEP WHERE WFStepId LIKE 'wfs-%')||'|'||"
                + "(SELECT COUNT(*) FROM WF_ASSIGN WHERE GUID_TX='wfa-0001')||'|'||(SELECT COUNT(*) FROM WF_GROUP_ITEMS WHERE PARENT_ID='wfg-0001')"));
    }

    /** The GETMTGUSERINFO requests the stub server has logged. */
    static long profileRequests() throws Exception {
        return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/stub-server.log")).stream()
                .filter(l -> l.contains(" GETMTGUSERINFO user=")).count();
    }

    /** My Losses, three losses listed: at least one whole loss row shows, and every control it shows lies inside the window. */
    static void myLossesInWindow(TabsFragmentActivity home) {
        assertEquals("My Losses", home.mTabHost.getCurrentTabTag());
        View root = home.getSupportFragmentManager().findFragmentByTag("My Losses").getView();
        ListView lv = (ListView) root.findViewById(R.id.LvLosses);
        assertEquals(3, lv.getAdapter().getCount());
        boolean whole = false;
        for (int i = 0; i < lv.getChildCount(); i++) whole |= lv.getChildAt(i).getTop() >= 0 && lv.getChildAt(i).getBottom() <= lv.getHeight();
        assertTrue("no whole loss row shows", whole);
        for (int id : new int[] {R.id.LvLosses, R.id.BtnEdit, R.id.BtnDel, R.id.BtnSync, R.id.BtnAssign, R.id.BtnExport, R.id.BtnLiveSupport1,
                R.id.BtnUpProf, R.id.checkBox1, R.id.textViewLossCount, R.id.editTextSrch, R.id.imageView7})
            inWindow(root.findViewById(id));
    }

    /** The selected loss's workspace, opened by its row's mitigation button in My Losses. */
    static QuickmenuTabActivity workspace(TabsFragmentActivity home) throws Exception {
        Shadows.shadowOf(home).clearNextStartedActivities();
        selectedRow(home).findViewById(R.id.btnmitigation).performClick();
        Intent i = next(home);
        assertEquals(QuickmenuTabActivity.class.getName(), i.getComponent().getClassName());
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, i).setup().get();
        idle(2);
        return q;
    }

    /** Taps the workspace tab of that label. */
    static View workspaceTab(QuickmenuTabActivity q, String label) throws Exception {
        for (int t = 0; t < q.tabLayout.getTabCount(); t++)
            if (texts(q.tabLayout.getTabAt(t).getCustomView()).startsWith(label + "|")) {
                q.tabLayout.getTabAt(t).select();
                idle(2);
                return q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getView();
            }
        throw new AssertionError("no tab " + label);
    }

    /** The opened loss's Custom Pricing tab: Quotes, template prf-0001 and its price list pr-0001, a tree node picked
     *  (which shows the pages beside the tree), then Adjustments, its Save shown. Returns the tab's view. */
    static View adjustmentsPage(QuickmenuTabActivity q) throws Exception {
        View root = workspaceTab(q, "Custom Pricing");
        CustomPricingHome home = (CustomPricingHome) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        root.findViewById(R.id.buttonMenuAction).performClick();
        com.fenrotix.mitigation.treeview.TreeViewList templates = home.workFlowTaskDialog.findViewById(R.id.treeViewPic);
        templates.getAdapter().getView(PricingJobsTest.row(templates, "prf-0001"), null, templates).findViewById(R.id.buttonQuote).performClick();
        android.app.Dialog lists = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) lists.findViewById(R.id.lnrUnaffectedList).findViewWithTag("pr-0001")).setChecked(true);
        lists.findViewById(R.id.button1).performClick();
        com.fenrotix.mitigation.treeview.TreeViewList tree = root.findViewById(R.id.mainTreeViewCustPrice);
        tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
        root.findViewById(R.id.button8).performClick();
        assertTrue(root.findViewById(R.id.BtnAdjSave1).isShown());
        return root;
    }

    /** The workspace's Dates tab: Save with nothing changed stores nothing; a date picked is saved for the loss. */
    @Test
    public void workspaceDatesTabSavesTheDatePicked() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        String guid = createTwoLosses(home);
        View root = workspaceTab(workspace(home), "Dates");
        root.findViewById(R.id.buttonChangeArea).performClick();
        idle(3);
        assertEquals(0, count("SELECT * FROM PAD_DATES WHERE TYPE='AD' AND PARENT_ID_NB=?", guid));
        EditText insp = (EditText) root.findViewById(R.id.EditTextInspDate);
        insp.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) d.findViewById(R.id.DatePicker01)).updateDate(2024, 2, 16);
        ((android.widget.TimePicker) d.findViewById(R.id.TimePicker01)).setHour(9);
        ((android.widget.TimePicker) d.findViewById(R.id.TimePicker01)).setMinute(15);
        d.findViewById(R.id.ButtonDone).performClick();
        assertEquals("03-16-2024 9:15:00 AM", insp.getText().toString());
        root.findViewById(R.id.buttonChangeArea).performClick();
        idle(5);
        // the tab stores its 12-hour text in the stored form (space to T, ':' to %3A), which it reads back the same way
        assertEquals("03-16-2024T9%3A15%3A00TAM", one("SELECT TSTAMP FROM PAD_DATES WHERE TYPE='AD' AND PARENT_ID_NB=? AND ACTIVE='true'", guid));
    }

    /** With "upload to S3" off in Settings, the workspace's Export tab sends the loss, which the service then finds. */
    @Test
    public void exportWithoutS3StoresTheLossOnTheService() throws Exception {
        TabsFragmentActivity home = home("Settings");
        ((android.widget.CheckBox) home.findViewById(R.id.checkBoxUploadToS3)).setChecked(false);
        home.findViewById(R.id.save).performClick();
        tapTab(home, "Create Loss");
        String guid = createTwoLosses(home);
        QuickmenuTabActivity q = workspace(home);
        workspaceTab(q, "Export").findViewById(R.id.BtnLossExport).performClick();
        for (int i = 0; i < 2 && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle(1);
        }
        Intent service;
        while ((service = Shadows.shadowOf(q).getNextStartedService()) != null
                && !com.fenrotix.mitigation.util.LossExportService_NoS3.class.getName().equals(service.getComponent().getClassName())) ;
        assertNotNull("the export service was not started", service);
        Robolectric.buildService(com.fenrotix.mitigation.util.LossExportService_NoS3.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 400 && Utils.getLossVersion(guid) < 1; i++) idle(1);
        assertEquals(1, Utils.getLossVersion(guid));
        String name = one("SELECT LOSS_NM FROM LOSS WHERE GUID_TX=?", guid);
        assertTrue(ExportJobsTest.search("MITIGATIONLOSSES", com.fenrotix.mitigation.util.string.StringUtil.getLossSearchXml(guid)).contains(name));
    }

    /** Affected Area tab, service call without drying: the loss's class and category are required, then saved. */
    @Test
    public void lossClassAndCategoryAreSavedFromTheAffectedAreaTab() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        String guid = createTwoLosses(home);
        QuickmenuTabActivity q = workspace(home);
        workspaceTab(q, "Affected Area");
        WaterDamageFragmentActivity w = (WaterDamageFragmentActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        ((android.widget.Switch) w.getView().findViewById(R.id.switch1)).setChecked(true);
        idle(2);
        w.getView().findViewById(R.id.saveControl).performClick();
        assertEquals("Category and Class is required.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.Spinner) w.lossFrag.getView().findViewById(R.id.spinner1)).setSelection(2);
        ((android.widget.Spinner) w.lossFrag.getView().findViewById(R.id.spinner2)).setSelection(3);
        w.getView().findViewById(R.id.saveControl).performClick();
        assertEquals("Data saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("2", one("SELECT CAT_ID_NB FROM LOSS WHERE GUID_TX=?", guid));
        assertEquals("3", one("SELECT CLS_ID_NB FROM LOSS WHERE GUID_TX=?", guid));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void emailLossDataAttachesTheZippedEncryptedLoss() throws Exception {
        TabsFragmentActivity home = home("Create Loss");
        String guid = createTwoLosses(home);
        Shadows.shadowOf(home).clearNextStartedActivities();
        systemChooser();
        tap(shownRow(home).findViewById(R.id.sendEmail)); // the selected row's Email, where My Losses shows it
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent e = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, e.getAction());
        assertEquals("help@service.example", e.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Need help for " + one("SELECT LOSS_NM FROM LOSS WHERE GUID_TX=?", guid), e.getStringExtra(Intent.EXTRA_SUBJECT));
        android.net.Uri uri = e.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenrotix.mitigation.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/MICADB/LOSSFILE.zip1"));
        java.util.List<String> names = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "MICADB/LOSSFILE.zip1"))) {
            for (java.util.Enumeration<? extends java.util.zip.ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                java.util.zip.ZipEntry ze = en.nextElement();
                names.add(ze.getName());
                assertTrue(ze.getName(), ze.getSize() > 0);
            }
        }
        assertEquals(2, names.size());
        assertTrue(names.toString(), names.contains(guid + "_encrypted"));
        assertTrue("the plain export stays on shared storage", !new java.io.File(android.os.Environment.getExternalStorageDirectory(), guid + ".txt").exists());
        saveAnotherLoss(home, "Yan", "CL-2003");
        myLossesInWindow(home);
    }

    /**
     * The downloaded loss's required form puts "Required Forms" in the trip drawer; its "Other Documents": none yet, then
     * the refresh downloads the stub's three documents, each to its own file. The home tabs' Documents tab: Select All
     * in its popup brings all three, each to its own file, one ticked brings that one and keeps the other two, and a tap
     * on each row opens its own text.
     */
    @Test
    public void documentsAreDownloadedForTheLoss() throws Exception {
        TabsFragmentActivity home = home(null);
        CoreJobsTest.downloadAssignedLosses(home);
        FormSelectActivity forms = Robolectric.buildActivity(FormSelectActivity.class, drawerStep(tripManager(), "Required Forms")).setup().get();
        ((ListView) forms.findViewById(R.id.lvFormSelect)).performItemClick(null, 6, 6); // "Other Documents"
        LossDocumentListActivity a = Robolectric.buildActivity(LossDocumentListActivity.class, next(forms)).setup().get();
        android.app.AlertDialog none = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Other documents not found.", Shadows.shadowOf(none).getMessage().toString());
        none.cancel(); // back
        View refresh = a.findViewById(R.id.buttonChangeArea);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick(); // the GETDOCUMENTS download
        ListView docs = a.findViewById(R.id.listView1);
        ExportJobsTest.waitFor(300, () -> docs.getAdapter().getCount() == 3);
        assertEquals("work-authorization.txt", String.valueOf(docs.getAdapter().getItem(0)));
        assertEquals(CoreJobsTest.LOSS, one("SELECT PARENTID FROM DOCUMENTS WHERE ID='doc-0001'"));
        CoreJobsTest.savedByTheirIds("doc-0001", "doc-0002", "doc-0003");

        tapTab(home, "Documents");
        View tab = home.getSupportFragmentManager().findFragmentByTag("Documents").getView();
        ListView shown = tab.findViewById(R.id.lvDocs);
        textViewer();
        for (String ticked : new String[] {null, "mold-waiver.txt"}) { // Select All, then one ticked
            android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            tab.findViewById(R.id.btnDwnDocs).performClick(); // GETDOCUMENTLIST
            ExportJobsTest.waitFor(300, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listDocsList) != null);
            android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ListView choices = popup.findViewById(R.id.listDocsList);
            assertEquals(3, choices.getAdapter().getCount());
            if (ticked == null) ((android.widget.CheckBox) popup.findViewById(R.id.checkBox1)).setChecked(true);
            else tapRow(choices, 1);
            popup.findViewById(R.id.btnDownload).performClick(); // GETDOCUMENTS
            android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ExportJobsTest.waitFor(300, () -> !progress.isShowing());
            int n = 3;
            assertEquals(n, count("SELECT * FROM DOCUMENTS"));
            assertEquals(n, shown.getAdapter().getCount());
            if (ticked != null) assertEquals(ticked, String.valueOf(shown.getAdapter().getItem(1)));
            CoreJobsTest.savedByTheirIds("doc-0001", "doc-0002", "doc-0003");
            for (int k = 0; k < n; k++) {
                tapRow(shown, k);
                Intent v = Shadows.shadowOf(home).getNextStartedActivity();
                assertEquals(CoreJobsTest.stubText(String.valueOf(shown.getAdapter().getItem(k))),
                        new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(v.getData().getPath()))));
            }
        }
    }

    /** A device app that views plain text files. */
    static void textViewer() throws Exception {
        android.content.ComponentName app = new android.content.ComponentName("com.example.text", "com.example.text.Main");
        android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_VIEW, "text/plain");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("file");
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, f);
    }

    /** The workspace's Forms tab, its Download: the downloaded forms are listed in its tree; the line-item form lists the loss's areas and saves a record under the one picked. */
    @Test
    public void formsTabListsTheFormsItDownloads() throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(home("Downloads"));
        ReadingsJobsTest.newRoom("Den");
        String kitchen = ReadingsJobsTest.newRoom("Kitchen");
        workspaceTab(q, "Forms");
        WoTemplateActivity f = (WoTemplateActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        assertEquals(0, count("SELECT * FROM WORK_AUTH_TYPE"));
        f.getView().findViewById(R.id.BtnDownload).performClick();
        ExportJobsTest.waitFor(300, () -> "Download completed".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        idle(3);
        PricingJobsTest.row(f.treeView, "wa-0002"); // "Certificate of Completion"
        int p = PricingJobsTest.row(f.treeView, "df-0002"); // "Room drying log[LINEITEM]"
        f.treeView.performItemClick(f.treeView.getAdapter().getView(p, null, f.treeView), p, p);
        idle(3);
        View root = f.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.TrAreaSel).getVisibility());
        android.widget.Spinner areas = root.findViewById(R.id.spnLineItemAdd);
        java.util.List<String> names = DownloadJobsTest.items(areas);
        assertEquals(names.toString(), 2, names.size());
        int k = 0;
        while (!names.get(k).endsWith("->Kitchen")) k++;
        areas.setSelection(k);
        idle(3);
        String[] typed = {"120", "18"};
        k = 0;
        for (View v : root.findViewById(R.id.tableLayoutFields).getTouchables()) if (v instanceof EditText) ((EditText) v).setText(typed[k++]);
        assertEquals(2, k);
        root.findViewById(R.id.BtnSave).performClick();
        idle(3);
        assertEquals("fld-0002=120|fld-0003=18", one("SELECT group_concat(FIELDID||'='||FIELDVALUE,'|') FROM (SELECT FR.FIELDID,FR.FIELDVALUE FROM DYNAMIC_RECORD R"
                + " JOIN DYNAMIC_FIELDRECORD FR ON FR.RECORDID=R.ID WHERE R.FORMID='df-0002' AND R.PARENTID=? AND R.PARENTTYPE='LINEITEM' ORDER BY FR.FIELDID)", kitchen));
    }

    /** The workspace's Custom Pricing tab, the downloaded quote template's two adjustments: each ticked with an amount and a note, saved for the loss. */
    @Test
    public void adjustmentNotesAreSavedWithTheAdjustments() throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(DownloadJobsTest.download("LOSS_ADJUSTMENT_LIST", 0, 2, 5));
        String guid = Utils.getKeyValue("LOSSID");
        View root = adjustmentsPage(q);
        View list = root.findViewById(R.id.tlList);
        java.util.List<View> notes = new java.util.ArrayList<>();
        for (View v : list.getTouchables()) if (v instanceof Button && "Notes".contentEquals(((Button) v).getText())) notes.add(v);
        assertEquals(texts(list), 2, notes.size());
        String[] typed = {"Three floors", "Two trips"};
        for (int i = 0; i < 2; i++) {
            notes.get(i).performClick();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.editNotes)).setText(typed[i]);
            d.findViewById(R.id.btnSave).performClick();
        }
        for (View v : list.getTouchables()) if (v instanceof android.widget.CheckBox) ((android.widget.CheckBox) v).setChecked(true);
        for (View v : list.getTouchables()) if (v instanceof EditText) ((EditText) v).setText("12");
        root.findViewById(R.id.BtnAdjSave1).performClick();
        idle(2);
        assertEquals("Three floors", one("SELECT ADJ_NOTES FROM LOSS_CUSTOM_ADJUSTMENT WHERE LOSS_GUID=? AND ADJ_ID_NB='2' AND ACTIVE='1'", guid));
        assertEquals("Two trips", one("SELECT ADJ_NOTES FROM LOSS_CUSTOM_ADJUSTMENT WHERE LOSS_GUID=? AND ADJ_ID_NB='3' AND ACTIVE='1'", guid));
        assertEquals(2, count("SELECT * FROM LOSS_ADJUSTMENT_DETAILS D JOIN LOSS_CUSTOM_ADJUSTMENT A ON D.PARENT_ID_TX=A.GUID_TX WHERE A.LOSS_GUID=? AND D.VALUE_DC='12'", guid));
        root.findViewById(R.id.button8).performClick(); // the note comes back in its popup
        for (View v : list.getTouchables()) if (v instanceof Button && "Notes".contentEquals(((Button) v).getText())) { v.performClick(); break; }
        assertEquals("Three floors", ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.editNotes)).getText().toString());
    }

    /** The workspace's Forms tab shows the downloaded work authorization picked in its tree; "Send Mail" opens the email screen, which needs an address, then sends the form. */
    @Test
    public void workAuthorizationFormIsEmailed() throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(DownloadJobsTest.download("WORK_AUTH_TYPE", 0)); // "Work Authorization Forms"
        workspaceTab(q, "Forms");
        WoTemplateActivity f = (WoTemplateActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        View root = f.getView();
        int p = PricingJobsTest.row(f.treeView, "wa-0001");
        f.treeView.performItemClick(f.treeView.getAdapter().getView(p, null, f.treeView), p, p);
        idle(3);
        String html = Shadows.shadowOf((android.webkit.WebView) root.findViewById(R.id.psywebview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("I authorize the crew to begin mitigation work."));
        root.findViewById(R.id.BtnSendmail).performClick();
        Intent i = next(q);
        assertEquals(EmailActivity.class.getName(), i.getComponent().getClassName());
        EmailActivity e = Robolectric.buildActivity(EmailActivity.class, i).setup().get();
        EditText to = (EditText) e.findViewById(R.id.emailaddressedt);
        assertEquals("pat.kim@mail.example", to.getText().toString()); // the loss's contact
        for (View v : e.getWindow().getDecorView().getTouchables()) // both forms
            if (v instanceof android.widget.CheckBox && v.getId() != R.id.checkBox1) ((android.widget.CheckBox) v).setChecked(true);
        to.setText("");
        e.findViewById(R.id.emailsendbutton).performClick();
        assertEquals("Please enter email address", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        to.setText("ann@example.com");
        ((EditText) e.findViewById(R.id.emailccedt)).setText("tom@example.com");
        ((EditText) e.findViewById(R.id.emailsubjectedt)).setText("Work authorization");
        e.findViewById(R.id.emailsendbutton).performClick();
        for (int k = 0; k < 300 && !"Mail send successful".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); k++) idle(1);
        assertEquals("Mail send successful", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the stub stores the mail with its caller and the header's addressees, subject and loss
        String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/stub-data/EMAILWORKAUTHORIZATION.log")));
        assertTrue(log, log.contains("\t1001\tto=ann@example.com\tcc=tom@example.com\tbcc=\tsubject=Work authorization\tparentid=3f2a9c1e-5b7d-4e10-9a61-0c2d8e4b7a01\t"));
    }

    /** The downloaded loss's documents, then a new loss deleted from My Losses: the downloaded loss keeps its documents. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void deletingOneLossKeepsTheDocumentsOfAnother() throws Exception {
        TabsFragmentActivity home = home(null);
        CoreJobsTest.downloadAssignedLosses(home);
        FormSelectActivity forms = Robolectric.buildActivity(FormSelectActivity.class, drawerStep(tripManager(), "Required Forms")).setup().get();
        ((ListView) forms.findViewById(R.id.lvFormSelect)).performItemClick(null, 6, 6); // "Other Documents"
        LossDocumentListActivity a = Robolectric.buildActivity(LossDocumentListActivity.class, next(forms)).setup().get();
        a.findViewById(R.id.buttonChangeArea).performClick(); // the GETDOCUMENTS download
        ExportJobsTest.waitFor(300, () -> count("SELECT * FROM DOCUMENTS WHERE PARENTID=?", CoreJobsTest.LOSS) == 3);
        tapTab(home, "Create Loss");
        String before = one("SELECT GROUP_CONCAT(GUID_TX) FROM LOSS"); // the losses downloaded
        fillNewLoss(home)._btnSave.performClick();
        ListView lv = (ListView) home.findViewById(R.id.LvLosses);
        ExportJobsTest.waitFor(300, () -> count("SELECT * FROM LOSS WHERE INSTR(?, GUID_TX)=0", before) == 1
                && lv.getAdapter() != null && lv.getAdapter().getCount() == count("SELECT * FROM LOSS"));
        String created = one("SELECT GUID_TX FROM LOSS WHERE INSTR(?, GUID_TX)=0", before);
        int row = 0;
        while (!created.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(row))._loss.get_guid_tx())) row++;
        tapRow(lv, row);
        tap(shownRow(home).findViewById(R.id.deleteLoss));
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ExportJobsTest.waitFor(100, () -> count("SELECT * FROM LOSS WHERE GUID_TX=?", created) == 0);
        assertEquals(0, count("SELECT * FROM LOSS WHERE GUID_TX=?", created));
        assertEquals(3, count("SELECT * FROM DOCUMENTS WHERE PARENTID=?", CoreJobsTest.LOSS));
    }

    /** A downloaded back-dating rule that sets no limit (its value empty) lets Operational Dates save a date long past. */
    @Test
    public void backdateRuleWithoutALimitLetsAnOldDateBeSaved() throws Exception {
        String guid = createLoss();
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT INTO SLA_Rules(ProjectId,Code,Value,NoteRequired,Message,RULETYPE,RuleId)"
                + " VALUES(?,'AD','','0','Site inspection may not be backdated','BACKDATE','sla-ad')", new Object[] {guid});
        EditDatesActivity a = Robolectric.buildActivity(EditDatesActivity.class, drawerStep(tripManager(), "Operational Dates")).setup().get();
        a.findViewById(R.id.imageView35111).performClick(); // the site-inspected date's calendar
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) d.findViewById(R.id.DatePicker01)).updateDate(2024, 2, 15);
        d.findViewById(R.id.ButtonDone).performClick();
        a.findViewById(R.id.buttonSave).performClick();
        idle(5);
        assertEquals(1, count("SELECT * FROM PAD_DATES WHERE TYPE='AD' AND PARENT_ID_NB=? AND ACTIVE='true'", guid));
    }
}
