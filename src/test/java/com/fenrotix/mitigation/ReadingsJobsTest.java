package com.fenrotix.mitigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrotix.mitigation.ui.MMReadingUpdateDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.ChamberUtils;
import com.fenrotix.mitigation.util.math.DehuCalcUtil;
import com.fenrotix.mitigation.util.mmap.MoistureMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

/** Readings, drying chambers, class/category and dehu jobs, on a loss created as the app creates one. */
@RunWith(RobolectricTestRunner.class)
public class ReadingsJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    @org.junit.Before
    public void deviceCheck() {
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** On a fresh install, logs in, downloads the assigned losses on My Losses and opens the seed loss's workspace with its row's Mitigation button. */
    static QuickmenuTabActivity workspace() throws Exception {
        StartUpTest.freshDatabase();
        TabsFragmentActivity t = LossJobsTest.home("My Losses");
        CoreJobsTest.downloadAssignedLosses(t);
        ((MyLoss) t.getSupportFragmentManager().findFragmentByTag("My Losses")).buildLossList();
        android.widget.ListView lv = t.findViewById(R.id.LvLosses);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnmitigation).performClick();
        Intent i = LossJobsTest.next(t);
        assertEquals(QuickmenuTabActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(QuickmenuTabActivity.class, i).setup().get();
    }

    /** Selects the workspace tab with the given caption; returns the fragment it shows. */
    static androidx.fragment.app.Fragment tab(QuickmenuTabActivity q, String caption) throws Exception {
        com.google.android.material.tabs.TabLayout tl = q.findViewById(R.id.tabLayout);
        for (int k = 0; k < tl.getTabCount(); k++)
            if (LossJobsTest.texts(tl.getTabAt(k).getCustomView()).equals(caption + "|")) {
                tl.getTabAt(k).select();
                q.getSupportFragmentManager().executePendingTransactions();
                tasks();
                return q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            }
        StringBuilder all = new StringBuilder();
        for (int k = 0; k < tl.getTabCount(); k++)
            all.append(LossJobsTest.texts(tl.getTabAt(k).getCustomView()));
        throw new AssertionError("no tab " + caption + " in " + all);
    }

    /** On a fresh install, signs in, stores a loss as CreateLossActivityHandler.saveLossMaster does, and selects it as the loss list does. */
    static String selectedLoss() throws Exception {
        StartUpTest.freshDatabase();
        LoginTest.submit(LoginTest.loginScreen(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo");
        String guid = StringUtil.getGuid();
        ContentValues cv = new ContentValues();
        for (String k : ("CONTACT_NM,CONTACT_F_NM,CONTACT_M_NM,CONTACT_L_NM,LOSS_CLAIM_NB,CONTACT_EMAIL_TX,ADDRESS_TX,"
                + "ADDRESS_CITY,ADDRESS_CITY_NM,ADDRESS_STATE_NM,ADDRESS_COUNTRY_NM,ADDRESS_ZIP_CD,ADDRESS_COUNTY,LOSS_CAUSE,"
                + "PHONE_NB,PHONE_TYPE,PHONE_EXT,TENANT_FULL_NAME,TENANT_FIRST_NAME,TENANT_MIDDLE_NAME,TENANT_LAST_NAME,"
                + "TENANT_EMAIL,USER_ID_NB").split(","))
            cv.put(k, "");
        cv.put("GUID_TX", guid);
        cv.put("LOSS_NM", "Test basement");
        cv.put("LOSS_ID_NB", "9001");
        cv.put("SETTING", "10");
        cv.put("DEVICE_STATUS", "1");
        cv.put("IS_CHANGED", "1");
        cv.put("DIRTY", "1");
        cv.put("ISENCRYPTED", "1");
        cv.put("LOSS_DT", "2024-03-02 08:30:00");
        cv.put("FRANID", "FR100");
        cv.put("PRI_ACCT_CD", "PA100");
        CustomSQLHelper.insertRowsToLossTable(cv);
        Utils.saveOsLog(guid, "Outside", "O");
        Utils.saveOsLog(guid, "Unaffected", "U");
        Utils.setLossIndex(0);
        Utils.setKeyValue("LOSSID", guid);
        return guid;
    }

    /** The readings of an outside (or unaffected) log; the database outlives a test, so queries name their loss's rows. */
    static final String OS_ROWS = "SELECT GUID_TX FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=?";

    static Cursor query(String sql, String... args) {
        return DBInitializer.getDbHelper().getReadableDatabase().rawQuery(sql, args);
    }

    static int count(String sql, String... args) {
        Cursor c = query(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the add dialog of an outside/unaffected screen, types the values and presses Save. */
    static void addReading(android.app.Activity a, String temp, String rh) throws Exception {
        a.findViewById(R.id.button16).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.EditTextTemp)).setText(temp);
        ((EditText) dlg.findViewById(R.id.EditTextRh)).setText(rh);
        dlg.findViewById(R.id.ButtonSave).performClick();
        idle();
    }

    static String hoursAgo(int h) {
        return DateUtil.formatTo24Hours(new Date(System.currentTimeMillis() - h * 3600000L));
    }

    /** The trip manager's drawer step ("Atmospheric/Log Readings" opens the Outside tab first, "Moisture Readings" the map
     *  tab): the readings hub. LossJobsTest.tripManager() opens the manager of a new loss with its initial trip recorded. */
    static ReadingTabActivity readingsHub(TripSelectActivity t, String step) throws Exception {
        Intent i = LossJobsTest.drawerStep(t, step);
        assertEquals(ReadingTabActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ReadingTabActivity.class, i).setup().get();
    }

    /** The screen of the hub's tab k, built from the tab's Intent inside the hub. */
    static <T extends android.app.Activity> T tabScreen(ReadingTabActivity hub, int k, Class<T> c) throws Exception {
        Intent i = tab(hub, k);
        assertEquals(c.getName(), i.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> mc = Robolectric.buildActivity(c, i);
        Shadows.shadowOf(mc.get()).setParent(hub);
        T a = mc.setup().get();
        idle();
        return a;
    }

    @Test
    public void outsideReadingStoresTheGppOfTemperatureAndRh() throws Exception {
        StartUpTest.freshDatabase();
        String loss = LossJobsTest.createLoss();
        OutsideReadingActivity a = tabScreen(readingsHub(LossJobsTest.tripManager(), "Atmospheric/Log Readings"), 0, OutsideReadingActivity.class);
        addReading(a, "70", "");
        assertEquals("saved with an empty RH", 0, count(OS_ROWS, GenericDAO.getOutsideLogGuid("O")));
        addReading(a, "70", "50");
        addReading(a, "72", "45");
        Cursor c = query("SELECT LOG_DET_TEMP,LOG_DET_RH,LOG_DET_GPP,TRIP FROM DRY_OUTSIDE_LOG_DETAIL WHERE ACTIVE='1' AND PARENT_ID_TX=? ORDER BY LOG_DET_TEMP",
                GenericDAO.getOutsideLogGuid("O"));
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(70.0, c.getDouble(0), 0.001);
        assertEquals(50.0, c.getDouble(1), 0.001);
        // 70 F at 50% RH holds about 54.7 grains per pound at sea level
        assertEquals(55.0, c.getDouble(2), 0.001);
        assertEquals(ChamberUtils.getGPP(70, 50), c.getDouble(2), 0.001);
        // filed under the trip recorded in the trip manager
        assertEquals(1, c.getInt(3));
        c.moveToNext();
        assertEquals(ChamberUtils.getGPP(72, 45), c.getDouble(2), 0.001);
        c.close();
        assertEquals(1, count("SELECT * FROM TRIPTABLE WHERE LOSSID=?", loss));
        String shown = LossJobsTest.texts(a.findViewById(R.id.TableLayoutDryAreas));
        assertTrue(shown, shown.contains("|70") && shown.contains("|72"));
    }

    @Test
    public void outsideReadingRefusesALoneDecimalPoint() throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        OutsideReadingActivity a = tabScreen(readingsHub(LossJobsTest.tripManager(), "Atmospheric/Log Readings"), 0, OutsideReadingActivity.class);
        addReading(a, "70", ".");
        assertEquals("saved a malformed RH", 0, count(OS_ROWS, GenericDAO.getOutsideLogGuid("O")));
        addReading(a, ".", "50");
        assertEquals("saved a malformed temperature", 0, count(OS_ROWS, GenericDAO.getOutsideLogGuid("O")));
        addReading(a, "70", "50");
        assertEquals(1, count(OS_ROWS, GenericDAO.getOutsideLogGuid("O")));
    }

    @Test
    public void gppRejectsRhOutsideOneToHundred() {
        assertEquals(0.0, ChamberUtils.getGPP(70, 0.5), 0);
        assertEquals(0.0, ChamberUtils.getGPP(70, 101), 0);
        assertTrue(ChamberUtils.getGPP(90, 60) > ChamberUtils.getGPP(70, 60));
    }

    @Test
    public void outOfRangeOutsideReadingNeedsAComment() throws Exception {
        selectedLoss();
        CachedInfo.globalReadingDate = hoursAgo(48);
        OutsideReadingActivity a = Robolectric.buildActivity(OutsideReadingActivity.class).setup().get();
        addReading(a, "72", "45");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("saved without a comment", 0, count(OS_ROWS, GenericDAO.getOutsideLogGuid("O")));

        addReading(a, "72", "45");
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText et = (EditText) Shadows.shadowOf(ask).getView();
        et.setText("meter was in the van");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Cursor c = query(OS_ROWS, GenericDAO.getOutsideLogGuid("O"));
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1, count("SELECT * FROM COMMENT WHERE PARENTID=? AND PARENTTYPE='TRIPSLA' AND COMMENTTEXT=?",
                c.getString(0), "meter was in the van"));
        c.close();
    }

    @Test
    public void unaffectedReadingGoesToTheUnaffectedLog() throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        UnaffectedReadingActivity a = tabScreen(readingsHub(LossJobsTest.tripManager(), "Atmospheric/Log Readings"), 1, UnaffectedReadingActivity.class);
        addReading(a, "68", "40");
        Cursor c = query("SELECT GUID_TX,LOG_DET_GPP FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=?",
                GenericDAO.getOutsideLogGuid("U"));
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(ChamberUtils.getGPP(68, 40), c.getDouble(1), 0.001);
        c.close();
    }

    @Test
    public void unaffectedReadingKeepsItsDialogOnAnEmptyOrMalformedRh() throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        UnaffectedReadingActivity a = tabScreen(readingsHub(LossJobsTest.tripManager(), "Atmospheric/Log Readings"), 1, UnaffectedReadingActivity.class);
        a.findViewById(R.id.button16).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.EditTextTemp)).setText("68");
        dlg.findViewById(R.id.ButtonSave).performClick();
        idle();
        assertTrue("the dialog closed on an empty RH", dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.EditTextRh)).setText(".");
        dlg.findViewById(R.id.ButtonSave).performClick();
        idle();
        assertTrue("the dialog closed on a lone decimal point", dlg.isShowing());
        assertEquals("saved a malformed RH", 0, count(OS_ROWS, GenericDAO.getOutsideLogGuid("U")));
        // the user corrects the RH in the same dialog, the temperature still as typed
        assertEquals("68", ((EditText) dlg.findViewById(R.id.EditTextTemp)).getText().toString());
        ((EditText) dlg.findViewById(R.id.EditTextRh)).setText("40");
        dlg.findViewById(R.id.ButtonSave).performClick();
        idle();
        assertTrue(!dlg.isShowing());
        Cursor c = query("SELECT LOG_DET_GPP FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=?", GenericDAO.getOutsideLogGuid("U"));
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(ChamberUtils.getGPP(68, 40), c.getDouble(0), 0.001);
        c.close();
    }

    /** Creates a chamber through AddDcActivity's save button; returns the Intent it opened. */
    static Intent createChamber(String name) throws Exception {
        AddDcActivity a = Robolectric.buildActivity(AddDcActivity.class).setup().get();
        a._efName.setText(name);
        a._btnSave.performClick();
        idle();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** The trip manager's "Drying Chambers", its add button, a chamber named on the AddDcActivity it started and saved;
     *  returns the Intent of the area screen the save opened. */
    static Intent chamberFromTrip(TripSelectActivity t, String name) throws Exception {
        Intent i = LossJobsTest.drawerStep(t, "Drying Chambers");
        assertEquals(SelectDryingChamberActivity.class.getName(), i.getComponent().getClassName());
        SelectDryingChamberActivity s = Robolectric.buildActivity(SelectDryingChamberActivity.class, i).setup().get();
        s.findViewById(R.id.ButtonAddDc).performClick();
        i = LossJobsTest.next(s);
        assertEquals(AddDcActivity.class.getName(), i.getComponent().getClassName());
        AddDcActivity a = Robolectric.buildActivity(AddDcActivity.class, i).setup().get();
        a._efName.setText(name);
        a._btnSave.performClick();
        idle();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void chamberIsCreatedWithItsHvacAndInsideLogs() throws Exception {
        StartUpTest.freshDatabase();
        String loss = LossJobsTest.createLoss();
        TripSelectActivity t = LossJobsTest.tripManager();
        for (int k = 1; k <= 10; k++) newRoom("Room " + k);
        Intent next = chamberFromTrip(t, "Basement chamber");
        assertNotNull(next);
        assertEquals(AddAreaToDcActivity.class.getName(), next.getComponent().getClassName());
        String dc = next.getStringExtra("chamberid");
        assertEquals(1, count("SELECT * FROM DRY_CHAMBER WHERE GUID_TX=? AND PARENT_ID_TX=? AND CHAMBER_NM=?",
                dc, loss, "Basement chamber"));
        assertEquals(1, count("SELECT * FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='A' AND LOG_NM='HVAC'", dc));
        assertEquals(1, count("SELECT * FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='I'", dc));
        addAreasTo(next); // the ten rooms
        // with a second chamber, a tap on the first row of Drying Chambers (the one showing its Edit and Delete, and its ten
        // rooms, above the buttons kept in the window) offers that chamber's choices ("Dehus and Rooms" opens it)
        chamberFromTrip(t, "Attic chamber");
        SelectDryingChamberActivity s = Robolectric.buildActivity(SelectDryingChamberActivity.class, LossJobsTest.drawerStep(t, "Drying Chambers")).setup().get();
        android.widget.ListView list = s.findViewById(R.id.ListView01);
        LossJobsTest.inWindow(s.findViewById(R.id.Button01), s.findViewById(R.id.ButtonHm), s.findViewById(R.id.ImageButton01),
                s.findViewById(R.id.button11), s.findViewById(R.id.iBback));
        LossJobsTest.tap(list.getChildAt(0).findViewById(R.id.label)); // its name: the row, taller than the list, holds the rooms
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getPressedStateDuration() + 50, java.util.concurrent.TimeUnit.MILLISECONDS);
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue("the tap offered no choices", choices instanceof AlertDialog && choices.isShowing());
        ((AlertDialog) choices).getListView().performItemClick(null, 0, 0);
        Intent rooms = LossJobsTest.next(s);
        assertEquals(LossJobsTest.one("SELECT GUID_TX FROM DRY_CHAMBER WHERE CHAMBER_NM=?", (String) list.getItemAtPosition(0)),
                rooms.getStringExtra("dryingChamberId"));
        // its ten rooms listed above its buttons, whose Add Area opens the area screen of that chamber
        DcLogSelectActivity l = Robolectric.buildActivity(DcLogSelectActivity.class, rooms).setup().get();
        assertEquals(10, ((android.widget.ListView) l.findViewById(R.id.ListView01)).getCount());
        LossJobsTest.inWindow(l.findViewById(R.id.btn_back), l.findViewById(R.id.Button01), l.findViewById(R.id.adddclog),
                l.findViewById(R.id.Button02), l.findViewById(R.id.Button03), l.findViewById(R.id.ButtonNext));
        LossJobsTest.tap(l.findViewById(R.id.adddclog));
        Intent add = LossJobsTest.next(l);
        assertEquals(AddAreaToDcActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(rooms.getStringExtra("dryingChamberId"), add.getStringExtra("chamberid"));
        // its Edit, touched, opens that chamber
        s = Robolectric.buildActivity(SelectDryingChamberActivity.class, LossJobsTest.drawerStep(t, "Drying Chambers")).setup().get();
        LossJobsTest.tap(s.findViewById(R.id.imageView14));
        next = LossJobsTest.next(s);
        assertEquals(AddDcActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(list.getItemAtPosition(0), next.getStringExtra("dcName"));
    }

    @Test
    public void chamberEditedUnderItsOwnNameIsSavedAndItsTwoLogsHaveTheirOwnIds() throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        TripSelectActivity t = LossJobsTest.tripManager();
        newRoom("Basement");
        Intent next = chamberFromTrip(t, "Basement chamber");
        String dc = next.getStringExtra("chamberid");
        assertEquals(2, count("SELECT DISTINCT LOG_ID_NB FROM DRY_LOG WHERE PARENT_ID_TX=?", dc));
        addAreasTo(next);
        // its Edit, the name kept and only the description typed, saves
        SelectDryingChamberActivity s = Robolectric.buildActivity(SelectDryingChamberActivity.class, LossJobsTest.drawerStep(t, "Drying Chambers")).setup().get();
        LossJobsTest.tap(s.findViewById(R.id.imageView14));
        AddDcActivity a = Robolectric.buildActivity(AddDcActivity.class, LossJobsTest.next(s)).setup().get();
        assertEquals("Basement chamber", a._efName.getText().toString());
        a._efDesc.setText("Behind the furnace");
        a._btnSave.performClick();
        idle();
        assertEquals("Behind the furnace", LossJobsTest.one("SELECT CHAMBER_DESC FROM DRY_CHAMBER WHERE GUID_TX=?", dc));
    }

    @Test
    public void chamberWithoutNameOrWithATakenNameIsRefused() throws Exception {
        selectedLoss();
        assertNull(createChamber(""));
        assertNotNull(createChamber("Kitchen"));
        assertNull(createChamber("Kitchen"));
        assertEquals(1, count("SELECT * FROM DRY_CHAMBER WHERE PARENT_ID_TX=?", CachedInfo._lossId));
    }

    /** A level made on CreateLevelActivity and a 10 x 12 x 8 ft, 4-wall room made on CreateAreaActivity; returns the area id. */
    static String newRoom(String name) throws Exception {
        return newRoom(name, 4);
    }

    /** newRoom of that many walls: the calculator sizes a 4-wall room; another's 120 sq ft, 44 ln ft and 960 cu ft are typed. */
    static String newRoom(String name, int walls) throws Exception {
        CreateLevelActivity l = Robolectric.buildActivity(CreateLevelActivity.class).setup().get();
        ((Spinner) l.findViewById(R.id.Spinnerlevel)).setSelection(1);
        l.findViewById(R.id.btnSave).performClick();
        Cursor c = query("SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?", CachedInfo._lossId);
        c.moveToFirst();
        String level = c.getString(0);
        c.close();
        Intent i = new Intent().putExtra("ParentId", level).putExtra("Mode", "Add");
        CreateAreaActivity a = Robolectric.buildActivity(CreateAreaActivity.class, i).setup().get();
        ((Spinner) a.findViewById(R.id.Spinnerartype)).setSelection(1);
        ((EditText) a.findViewById(R.id.etarname)).setText(name);
        ((EditText) a.findViewById(R.id.etwallno)).setText(String.valueOf(walls));
        ((EditText) a.findViewById(R.id.etLenFt)).setText("10");
        ((EditText) a.findViewById(R.id.etWidFt)).setText("12");
        ((EditText) a.findViewById(R.id.etHtFt)).setText("8");
        if (walls == 4)
            a.findViewById(R.id.btnCalculator).performClick();
        else {
            ((EditText) a.findViewById(R.id.etSqFt)).setText("120");
            ((EditText) a.findViewById(R.id.etLnrFt)).setText("44");
            ((EditText) a.findViewById(R.id.etCuFt)).setText("960");
        }
        a.findViewById(R.id.btnSave).performClick();
        idle();
        c = query("SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX=? AND AREA_NM=?", level, name);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String area = c.getString(0);
        c.close();
        return area;
    }

    /** Ticks every free area on AddAreaToDcActivity for the chamber and saves. */
    static void addAreasTo(String dc) throws Exception {
        addAreasTo(new Intent().putExtra("chamberid", dc));
    }

    /** Ticks every free area on the AddAreaToDcActivity of that Intent and saves. */
    static void addAreasTo(Intent i) throws Exception {
        AddAreaToDcActivity a = Robolectric.buildActivity(AddAreaToDcActivity.class, i).setup().get();
        android.widget.TableLayout tl = (android.widget.TableLayout) a.findViewById(R.id.TableLayoutDryAreas);
        for (int r = 0; r < tl.getChildCount(); r++) {
            android.view.View v = ((android.view.ViewGroup) tl.getChildAt(r)).getChildAt(0);
            if (v instanceof android.widget.CheckBox && v.isEnabled())
                ((android.widget.CheckBox) v).setChecked(true);
        }
        a.findViewById(R.id.BtnSaveAreaUnderDc).performClick();
        idle();
    }

    static final String DCA = "SELECT * FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX=? AND PARENT_ID_TX=? AND ACTIVE='1'";

    @Test
    public void areaIsAddedToAChamberAndMovedToAnother() throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        TripSelectActivity t = LossJobsTest.tripManager();
        String area = newRoom("Den");
        Intent first = chamberFromTrip(t, "First");
        assertEquals(AddAreaToDcActivity.class.getName(), first.getComponent().getClassName());
        String dc1 = first.getStringExtra("chamberid");
        addAreasTo(first);
        assertEquals(1, count(DCA, area, dc1));
        Intent second = chamberFromTrip(t, "Second");
        String dc2 = second.getStringExtra("chamberid");
        addAreasTo(second);
        assertEquals(1, count(DCA, area, dc2));
        assertEquals(0, count(DCA, area, dc1));
        assertEquals(dc2, GenericDAO.getDryingChamberGuidByAreaId(area));
    }

    /** The chamber row (expgrouprow) on the chambers tab whose name is the given one. */
    static android.view.View chamberRow(DryingChamberFragments f, String name) {
        android.view.ViewGroup list = f.getView().findViewById(R.id.LnDChamberContainer);
        for (int k = 0; k < list.getChildCount(); k++) {
            android.view.View row = list.getChildAt(k).findViewById(R.id.TxtGpName);
            if (row != null && name.equals(((android.widget.TextView) row).getText().toString()))
                return list.getChildAt(k);
        }
        throw new AssertionError("no chamber row " + name);
    }

    /** Types a name on the chambers tab's create form and presses Next. */
    static void newChamber(DryingChamberFragments f, String name) throws Exception {
        f._btnNewDc.performClick();
        f.getChildFragmentManager().executePendingTransactions();
        android.view.View form = f.getView().findViewById(R.id.fragment_container);
        ((EditText) form.findViewById(R.id.editText1)).setText(name);
        form.findViewById(R.id.BtnNext).performClick();
        f.getChildFragmentManager().executePendingTransactions();
        idle();
    }

    static final String DC = "SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=? AND CHAMBER_NM=? AND ACTIVE='1'";

    @Test
    public void chambersTabCreatesEditsMovesConfirmsAndDeletesChambers() throws Exception {
        QuickmenuTabActivity q = workspace();
        String loss = CoreJobsTest.LOSS;
        String den = newRoom("Den"), hall = newRoom("Hall");
        DryingChamberFragments f = (DryingChamberFragments) tab(q, "Dry Chambers");
        newChamber(f, "");
        assertEquals("saved without a name", 0, count("SELECT * FROM DRY_CHAMBER WHERE PARENT_ID_TX=?", loss));
        f.getView().findViewById(R.id.BtnCancel).performClick();
        f.getChildFragmentManager().executePendingTransactions();
        // a named chamber goes on to its area list: both rooms are ticked and saved under it
        newChamber(f, "Basement");
        String first = LossJobsTest.one(DC, loss, "Basement");
        assertNotNull(first);
        ((android.widget.CheckBox) f.getView().findViewById(R.id.CheckBoxSelAll)).setChecked(true);
        f.getView().findViewById(R.id.BtnDone).performClick();
        f.getChildFragmentManager().executePendingTransactions();
        idle();
        assertEquals(1, count(DCA, den, first));
        assertEquals(1, count(DCA, hall, first));
        newChamber(f, "Garage");
        String second = LossJobsTest.one(DC, loss, "Garage");
        f.getView().findViewById(R.id.BtnCancel).performClick();
        f.getChildFragmentManager().executePendingTransactions();
        idle();
        // edit: the description is saved, the name kept
        chamberRow(f, "Basement").findViewById(R.id.BtnEditDc).performClick();
        f.getChildFragmentManager().executePendingTransactions();
        ((EditText) f.getView().findViewById(R.id.editText3)).setText("below grade");
        f.getView().findViewById(R.id.BtnNext).performClick();
        f.getChildFragmentManager().executePendingTransactions();
        idle();
        assertEquals("below grade", LossJobsTest.one("SELECT CHAMBER_DESC FROM DRY_CHAMBER WHERE GUID_TX=?", first));
        // move the Hall row to the other chamber
        android.view.View row = chamberRow(f, "Basement");
        assertTrue(LossJobsTest.texts(row).contains("|Hall|"));
        android.view.ViewGroup areas = row.findViewById(R.id.LnDcAreas);
        for (int k = 0; k < areas.getChildCount(); k++)
            if (LossJobsTest.texts(areas.getChildAt(k)).contains("|Hall|"))
                PricingJobsTest.firstCheckBox(areas.getChildAt(k)).setChecked(true);
        row.findViewById(R.id.BtnMoveArea).performClick();
        android.widget.PopupWindow pop = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(pop.getContentView(), "Garage");
        idle();
        assertEquals(1, count(DCA, hall, second));
        assertEquals(0, count(DCA, hall, first));
        assertEquals(1, count(DCA, den, first));
        // confirm dry-out of the Garage chamber, then delete the Basement chamber
        chamberRow(f, "Garage").findViewById(R.id.BtnCDryOut).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", LossJobsTest.one("SELECT DRYOUTCONFIRM FROM DRY_CHAMBER WHERE GUID_TX=?", second));
        assertEquals("Undo Dryout", ((android.widget.Button) chamberRow(f, "Garage").findViewById(R.id.BtnCDryOut)).getText().toString());
        chamberRow(f, "Basement").findViewById(R.id.BtnDelDc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", LossJobsTest.one("SELECT ACTIVE FROM DRY_CHAMBER WHERE GUID_TX=?", first));
        assertEquals(0, count(DCA, den, first));
        String shown = LossJobsTest.texts(f.getView().findViewById(R.id.LnDChamberContainer));
        assertTrue(shown, shown.startsWith("Garage|") && !shown.contains("Basement|"));
    }

    /** Clicks the view under v whose text is the given one. */
    static void clickText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            v.performClick();
            return;
        }
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++)
                clickText(((android.view.ViewGroup) v).getChildAt(k), text);
    }

    @Test
    public void simpleDehuRecommendationSizesFromTheChamberVolume() throws Exception {
        selectedLoss();
        String area = newRoom("Study");
        addAreasTo(createChamber("Study chamber").getStringExtra("chamberid"));
        DehuRecommendationActivity a = Robolectric.buildActivity(DehuRecommendationActivity.class,
                new Intent().putExtra("areaGuid", area)).setup().get();
        idle();
        android.widget.FrameLayout f = (android.widget.FrameLayout) a.findViewById(R.id.frm1);
        String shown = ((android.widget.TextView) f.getChildAt(0)).getText().toString();
        // 10 x 12 x 8 ft = 960 cu ft: 960 / 70 -> 14 pints a day, 960 / 60 -> 16 CFM
        assertTrue(shown, shown.contains("Volume: 960 cu ft"));
        assertTrue(shown, shown.contains("LGR Base PPD: 14"));
        assertTrue(shown, shown.contains("Desiccant Base CFM: 16"));
        // the detailed page, LGR, once the room has a class: 960 / 70 = 13.7, rounded up as the simple page does
        ClassCatUpdateActivity cc = classCatScreen();
        ((android.widget.CheckBox) cc.findViewById(R.id.CheckBoxSelAll)).setChecked(true);
        ((Spinner) cc.findViewById(R.id.SpinnerCat)).setSelection(1);
        ((Spinner) cc.findViewById(R.id.SpinnerCls)).setSelection(2);
        cc.findViewById(R.id.ButtonUpdate).performClick();
        ((android.widget.RadioGroup) a.findViewById(R.id.radioGroup1)).check(R.id.radio1);
        idle();
        ((android.widget.RadioGroup) f.findViewById(R.id.radioGroup1)).check(R.id.radio1);
        idle();
        assertEquals("Study chamber Base PPD:14", ((android.widget.TextView) f.findViewById(R.id.textViewBasePints)).getText().toString());
    }

    /** The Intent of a tab of the readings hub (ShadowTabHost keeps the specs, it starts no child screens). */
    static Intent tab(ReadingTabActivity hub, int i) {
        hub.getTabHost().setCurrentTab(i);
        return Shadows.shadowOf(Shadows.shadowOf(hub.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    @Test
    public void readingsHubOpensItsFourTabs() throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        ReadingTabActivity hub = readingsHub(LossJobsTest.tripManager(), "Atmospheric/Log Readings");
        assertEquals(0, hub.getTabHost().getCurrentTab());
        assertEquals(OutsideReadingActivity.class.getName(), tab(hub, 0).getComponent().getClassName());
        assertEquals(GenericDAO.getOutsideLogGuid("O"), tab(hub, 0).getStringExtra("id"));
        assertEquals(UnaffectedReadingActivity.class.getName(), tab(hub, 1).getComponent().getClassName());
        assertEquals(GenericDAO.getOutsideLogGuid("U"), tab(hub, 1).getStringExtra("id"));
        assertEquals(ReadingsActivity.class.getName(), tab(hub, 2).getComponent().getClassName());
        assertEquals(MoistMapActivity.class.getName(), tab(hub, 3).getComponent().getClassName());
    }

    /** A new loss, opened from the loss list into its trip manager (initial trip recorded), a room drawn in it, then the
     *  manager's "Moisture Readings" step: the readings hub, opened on its moisture map tab, where the room's first surface
     *  is tapped; returns the Intent of the editor it starts. */
    static Intent moistureEditor(String room, int walls) throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        return moistureEditorOfNewLoss(room, walls);
    }

    /** moistureEditor for the loss just saved: its room of that many walls, whose surfaces (a ceiling, a floor and each wall)
     *  leave the map's Legend in the window, the room's moisture map editor. */
    static Intent moistureEditorOfNewLoss(String room, int walls) throws Exception {
        TripSelectActivity t = LossJobsTest.tripManager();
        newRoom(room, walls);
        MoistMapActivity._lastSelectedLevelIndex = 0;
        MoistMapActivity._lastSelectedAreaIndex = 0;
        ReadingTabActivity hub = readingsHub(t, "Moisture Readings");
        assertEquals(3, hub.getTabHost().getCurrentTab());
        MoistMapActivity a = tabScreen(hub, 3, MoistMapActivity.class);
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(R.id.ListView01);
        assertEquals(walls + 2, lv.getAdapter().getCount());
        LossJobsTest.inWindow(a.findViewById(R.id.ButtonLegend));
        LossJobsTest.tapRow(lv, 0);
        Intent next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoistureMapUpdateActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void moistureMapOpensTheEditorForTheTappedSurface() throws Exception {
        Intent next = moistureEditor("Bath", 6); // an L-shaped room
        String area = LossJobsTest.one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Bath'");
        assertEquals(area, next.getStringExtra("areaId"));
        assertEquals(1, count("SELECT * FROM FLOOROBJECT WHERE UNIQUEID=? AND PARENTID=?",
                next.getStringExtra("foUniqueId"), area));
        assertEquals(false, next.getBooleanExtra("isEdit", true));
    }

    /** A new loss's trip manager (initial trip recorded), rooms made in it, then the manager's "Affected Area": the rooms' damage list. */
    static Damageinfo affectedArea(String... rooms) throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        TripSelectActivity t = LossJobsTest.tripManager();
        for (String room : rooms) newRoom(room);
        Intent i = LossJobsTest.drawerStep(t, "Affected Area");
        assertEquals(Damageinfo.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(Damageinfo.class, i).setup().get();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void damageInfoOfAnAreaIsStoredWithItsPercentages() throws Exception {
        // a house of ten rooms (the screen keeps to portrait): its list keeps the buttons under it in the window, and Next
        // leads on to the drying chambers
        Damageinfo info = affectedArea("Attic", "Bath", "Closet", "Den", "Hall", "Kitchen", "Laundry", "Office", "Pantry", "Porch");
        LossJobsTest.inWindow(info.findViewById(R.id.imageButton12), info.findViewById(R.id.Button03), info.findViewById(R.id.Button01),
                info.findViewById(R.id.switch3));
        LossJobsTest.tap(info.findViewById(R.id.Button03));
        assertEquals(SelectDryingChamberActivity.class.getName(), LossJobsTest.next(info).getComponent().getClassName());
        String area = LossJobsTest.one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Laundry'");
        int k = 0;
        while (!area.equals(info.aArea.get(k).get_guid_tx())) k++;
        LossJobsTest.tapRow(info.lvArea, k);
        Intent i = LossJobsTest.next(info);
        assertEquals(Damageroom.class.getName(), i.getComponent().getClassName());
        Damageroom a = Robolectric.buildActivity(Damageroom.class, i).setup().get();
        ((Spinner) a.findViewById(R.id.spinner6)).setSelection(2);
        ((Spinner) a.findViewById(R.id.spinner5)).setSelection(1);
        a.findViewById(R.id.imageButton2).performClick();
        idle();
        assertEquals("saved with no damage given", 0, count("SELECT * FROM DRY_AREA WHERE GUID_TX=? AND CLS_ID_NB=2", area));
        ((EditText) a.findViewById(R.id.editText1)).setText("60");
        a.findViewById(R.id.imageButton2).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing())
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Cursor c = query("SELECT CLS_ID_NB,CAT_ID_NB,FLOOR_AFF_SQFT_DC,FLOOR_AFF_SQFT_PER FROM DRY_AREA WHERE GUID_TX=?", area);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        assertEquals(1, c.getInt(1));
        assertEquals(60.0, c.getDouble(2), 0.001);
        // 60 of the 10 x 12 ft floor is 50%
        assertEquals(50, c.getInt(3));
        c.close();
    }

    /** The wet floor of a room typed as 60, then selected and typed over with 90 (under its 120 sq ft): 90 is shown and saved. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void wetFloorTypedOverIsSavedWithTheNewValue() throws Exception {
        Damageinfo info = affectedArea("Attic", "Bath");
        String area = LossJobsTest.one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Bath'");
        int k = 0;
        while (!area.equals(info.aArea.get(k).get_guid_tx())) k++;
        LossJobsTest.tapRow(info.lvArea, k);
        Damageroom a = Robolectric.buildActivity(Damageroom.class, LossJobsTest.next(info)).setup().get();
        ((Spinner) a.findViewById(R.id.spinner6)).setSelection(2);
        ((Spinner) a.findViewById(R.id.spinner5)).setSelection(1);
        idle();
        EditText wet = a.findViewById(R.id.editText1);
        wet.setText("60");
        wet.getText().replace(0, 2, "9"); // the whole value selected, then 9 and 0 typed
        wet.getText().append("0");
        assertEquals("90", wet.getText().toString());
        a.findViewById(R.id.imageButton2).performClick();
        idle();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) // the class check's prompt: Ok
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2|1|90", LossJobsTest.one("SELECT CLS_ID_NB||'|'||CAT_ID_NB||'|'||FLOOR_AFF_SQFT_DC FROM DRY_AREA WHERE GUID_TX=?", area));
    }

    @Test
    public void dryOutDateIsConfirmedOnTheChambers() throws Exception {
        QuickmenuTabActivity q = workspace();
        String dc = createChamber("Garage").getStringExtra("chamberid");
        // the workspace's Dates tab: a job-complete date picked (the picker's own time, now) and saved offers the dry-out popup
        android.view.View dates = tab(q, "Dates").getView();
        EditText done = (EditText) dates.findViewById(R.id.EditTextJbComplete);
        done.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonDone).performClick();
        dates.findViewById(R.id.buttonChangeArea).performClick();
        idle();
        Dialog p = ShadowDialog.getLatestDialog();
        assertTrue(p instanceof com.fenrotix.mitigation.ui.DryoutSetPopup);
        EditText shown = (EditText) dates.findViewById(R.id.EditTextDoutCnf);
        ((EditText) p.findViewById(R.id.editText1)).setText("");
        p.findViewById(R.id.buttonFactorDetails).performClick();
        assertEquals("saved with a blank date", 0, count("SELECT * FROM DRY_CHAMBER WHERE GUID_TX=? AND DRYOUTCONFIRM='1'", dc));
        String when = hoursAgo(2);
        ((EditText) p.findViewById(R.id.editText1)).setText(when);
        p.findViewById(R.id.buttonFactorDetails).performClick();
        idle();
        assertEquals(1, count("SELECT * FROM DRY_CHAMBER WHERE GUID_TX=? AND DRYOUTCONFIRM='1' AND DRYOUT_TS=?", dc, when));
        assertEquals(when, shown.getText().toString());
        assertTrue(!p.isShowing());
    }

    @Test
    public void backgroundSaveWritesTheInsideReading() throws Exception {
        StartUpTest.freshDatabase();
        LossJobsTest.createLoss();
        TripSelectActivity t = LossJobsTest.tripManager();
        String dc = createChamber("Hall").getStringExtra("chamberid");
        String log = LossJobsTest.one("SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='I'", dc);
        ReadingsActivity a = tabScreen(readingsHub(t, "Atmospheric/Log Readings"), 2, ReadingsActivity.class);
        // the chamber's logs are listed; the inside log's row opens its readings
        android.view.ViewGroup rows = a.findViewById(R.id.TableLayoutDryAreas);
        int k = 0;
        while (k < rows.getChildCount() && !LossJobsTest.texts(rows.getChildAt(k)).endsWith("|I|")) k++;
        rows.getChildAt(k).performClick();
        addReading(a, "75", "");
        addReading(a, "75", "40");
        int n = 0;
        for (int w = 0; w < 200 && n == 0; w++) {
            idle();
            n = count("SELECT * FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?", log);
        }
        Cursor c = query("SELECT LOG_DET_TEMP,LOG_DET_RH,LOG_DET_GPP,LOG_DET_GD,TRIP FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?", log);
        assertEquals("the empty RH is refused, the other saved", 1, c.getCount());
        c.moveToFirst();
        assertEquals(75.0, c.getDouble(0), 0.001);
        assertEquals(40.0, c.getDouble(1), 0.001);
        assertEquals(ChamberUtils.getGPP(75, 40), c.getDouble(2), 0.001);
        assertEquals(0.0, c.getDouble(3), 0);
        assertEquals(1, c.getInt(4));
        c.close();
        for (int w = 0; w < 100 && !LossJobsTest.texts(rows).contains("|75.0|40.0|"); w++)
            idle();
        String shown = LossJobsTest.texts(rows);
        assertTrue(shown, shown.contains("|75.0|40.0|"));
    }

    @Test
    public void classAndCategoryAreSavedOnTheLoss() throws Exception {
        Damageinfo info = affectedArea("Kitchen");
        String loss = CachedInfo._lossId;
        // the damage list's "dry" switch opens the loss's class and category
        ((android.widget.Switch) info.findViewById(R.id.switch3)).setChecked(true);
        Intent i = LossJobsTest.next(info);
        assertEquals(ClassAndCategoryinfo.class.getName(), i.getComponent().getClassName());
        ClassAndCategoryinfo a = Robolectric.buildActivity(ClassAndCategoryinfo.class, i).setup().get();
        Spinner cls = (Spinner) a.findViewById(R.id.spnclas);
        Spinner cat = (Spinner) a.findViewById(R.id.spncat);
        cls.setSelection(0);
        cat.setSelection(2);
        a.findViewById(R.id.Button03).performClick();
        assertEquals(0, count("SELECT * FROM LOSS WHERE GUID_TX=? AND CAT_ID_NB=2", loss));
        cls.setSelection(3);
        a.findViewById(R.id.Button03).performClick();
        assertEquals(1, count("SELECT * FROM LOSS WHERE GUID_TX=? AND CLS_ID_NB=3 AND CAT_ID_NB=2", loss));
    }

    @Test
    public void moisturePointAndItsReadingAreStored() throws Exception {
        String loss = selectedLoss();
        String point = MoistureMapUtils.createMoisturePoint("wall-1", 1, "Wall", "2.6", 2.5f, "Drywall", "7", "%");
        assertEquals(1, count("SELECT * FROM MoistureMappingPoints WHERE UNIQUEID=? AND PARENTID='wall-1' AND CONTENTID='7' AND ACTIVE='1'", point));
        MoistureMapUtils.createOrUpdateMoistureReading(null, point, "12", "30", "70", "", hoursAgo(1), "1");
        Cursor c = query("SELECT UNIQUEID,READING,EMC,TRIP,TRIPDAY,LOSS_ID_NB FROM MOISTUREREADING WHERE PARENTID=?", point);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String reading = c.getString(0);
        assertEquals("30", c.getString(1));
        assertEquals("12", c.getString(2));
        assertEquals(1, c.getInt(3));
        assertEquals(1, c.getInt(4));
        assertEquals(GenericDAO.getLoss(loss, "1").get_loss_id_nb(), c.getString(5));
        c.close();
        MoistureMapUtils.createOrUpdateMoistureReading(reading, point, "12", "18", "70", "", hoursAgo(1), "1");
        assertEquals(1, count("SELECT * FROM MOISTUREREADING WHERE PARENTID=? AND READING='18'", point));
        assertEquals(1, count("SELECT * FROM MOISTUREREADING WHERE PARENTID=?", point));
    }

    @Test
    public void goalEmcOfANonWoodMaterialWithoutRulesIsItsEmc() throws Exception {
        selectedLoss();
        ContentValues cv = new ContentValues();
        cv.put("CONTENT_ID_NB", "77");
        cv.put("MAT_NM", "Drywall");
        cv.put("EMC_VAL_DC", "12");
        cv.put("MAT_UNIT", "%");
        cv.put("CONTENT_TYPE", "NW");
        cv.put("FRANID", "FR100");
        cv.put("PRI_ACCT_CD", "PA100");
        cv.put("ACTIVE", "1");
        DBInitializer.getDbHelper().getWritableDatabase().insertOrThrow("DRY_MOISTURE_CONTENT", null, cv);
        assertEquals("12", MMReadingUpdateDialog.getGoalEmc(GenericDAO.getDryMoistureContent("77")));
    }

    @Test
    public void dehuLoadFactorFollowsOutsideGrainsAndIsCapped() {
        assertArrayEquals(new double[] {55, 1.0}, DehuCalcUtil.getLoadFactorAndGrainsOutside(50), 1e-9);
        assertArrayEquals(new double[] {55, 1.0}, DehuCalcUtil.getLoadFactorAndGrainsOutside(55), 1e-9);
        assertArrayEquals(new double[] {212, 3.9}, DehuCalcUtil.getLoadFactorAndGrainsOutside(300), 1e-9);
        // 4,000 cu ft, load factor 1.0, class 2 factor 50
        assertEquals(80.0, DehuCalcUtil.getPintsPerDay(4000, 1.0, 50, false), 1e-9);
        assertEquals(0.0, DehuCalcUtil.getPintsPerDay(4000, 1.0, 0, false), 0);
    }

    /** The level rows ClassCatUpdateActivity builds when its level is picked (the listener the spinner calls). */
    static ClassCatUpdateActivity classCatScreen() {
        ClassCatUpdateActivity a = Robolectric.buildActivity(ClassCatUpdateActivity.class).setup().get();
        Spinner lv = (Spinner) a.findViewById(R.id.SpinnerLevels);
        lv.getOnItemSelectedListener().onItemSelected(lv, null, 0, 0);
        return a;
    }

    @Test
    public void bulkClassAndCategoryUpdateTheTickedAreas() throws Exception {
        selectedLoss();
        String a1 = newRoom("Hall A");
        String a2 = newRoom("Hall B");
        ClassCatUpdateActivity a = classCatScreen();
        ((Spinner) a.findViewById(R.id.SpinnerCat)).setSelection(3);
        ((Spinner) a.findViewById(R.id.SpinnerCls)).setSelection(2);
        a.findViewById(R.id.ButtonUpdate).performClick();
        assertEquals("saved with no area ticked", 0, count("SELECT * FROM DRY_AREA WHERE GUID_TX IN (?,?) AND CAT_ID_NB='3'", a1, a2));
        ((android.widget.CheckBox) a.findViewById(R.id.CheckBoxSelAll)).setChecked(true);
        ((Spinner) a.findViewById(R.id.SpinnerCat)).setSelection(3);
        ((Spinner) a.findViewById(R.id.SpinnerCls)).setSelection(2);
        a.findViewById(R.id.ButtonUpdate).performClick();
        assertEquals(2, count("SELECT * FROM DRY_AREA WHERE GUID_TX IN (?,?) AND CAT_ID_NB='3' AND CLS_ID_NB='2'", a1, a2));
    }

    @Test
    public void classDeterminationFollowsTheAffectedPercentAndAbsorption() throws Exception {
        selectedLoss();
        String area = newRoom("Office");
        com.fenrotix.mitigation.ui.ClassDeterHelper d = new com.fenrotix.mitigation.ui.ClassDeterHelper(classCatScreen(), area);
        com.fenrotix.mitigation.beans.ClassDeterminContainer c = d.ClassDeterminLayoutContainer();
        int[][] cases = {{3, 1}, {5, 2}, {40, 2}, {41, 3}};
        for (int[] k : cases) {
            c.TotMaterialControl().setSelection(k[0]);
            c.setRecommendedClass();
            assertEquals("class for " + k[0] + "%", k[1], c.recClassMenuControl().getSelectedItemPosition());
        }
        d.sigAbsorbControl().setChecked(true);
        assertEquals(4, c.recClassMenuControl().getSelectedItemPosition());
    }

    @Test
    public void newTripRecordedOnTheMoistureGridIsStored() throws Exception {
        QuickmenuTabActivity q = workspace();
        String loss = CoreJobsTest.LOSS;
        newRoom("Closet");
        ReadingModule_MM m = (ReadingModule_MM) tab(q, "Readings");
        m.getView().findViewById(R.id.BtnGridReading).performClick();
        m.getChildFragmentManager().executePendingTransactions();
        String first = hoursAgo(30), second = hoursAgo(1);
        for (String when : new String[] {first, second}) {
            m.mFrag.getView().findViewById(R.id.button1).performClick();
            m.mFrag.etDate.setText(when);
            m.mFrag.newTripdlg.findViewById(R.id.button1).performClick();
            idle();
        }
        assertEquals(1, count("SELECT * FROM TRIPINFO WHERE LOSS_GUID=? AND TRIP=1 AND TRIP_TYPE='I' AND MINDATE=?", loss, first));
        Cursor c = query("SELECT GUID_TX FROM TRIPTABLE WHERE LOSSID=? AND TRIP=2 AND TRIP_TYPE='M' AND MINDATE=? AND ACTIVE=1", loss, second);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String trip2 = c.getString(0);
        c.close();
        // a reading saved as the grid row saves it (MoisturetureReadingLayout.save), timed in the second trip
        c = query("SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=(SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Closet' "
                + "AND PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)) AND NAME LIKE 'Floor%'", loss);
        c.moveToFirst();
        String point = com.fenrotix.mitigation.util.mmap.MMapUtils.createPointRecord(c.getString(0), "0", "0", "Floor");
        c.close();
        com.fenrotix.mitigation.util.mmap.MMapUtils.createOrUpdateReading(null, point, "12", "22", "70", "", second, "", "", "12", "", "");
        assertEquals(1, count("SELECT * FROM MOISTUREREADING WHERE PARENTID=? AND READING='22' AND TRIP=2 AND TRIPID=?", point, trip2));
    }

    /**
     * The moisture grid's edit dialog opens the date picker on a touch of its time, and refuses a save with the goal EMC
     * erased, instead of crashing, keeping the stored goal.
     */
    @Test
    public void moistureGridEditPicksTheTimeOnATouchAndRefusesAnErasedGoal() throws Exception {
        QuickmenuTabActivity q = workspace();
        newRoom("Closet");
        Cursor c = query("SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=(SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Closet' "
                + "AND PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)) AND NAME LIKE 'Floor%'", CoreJobsTest.LOSS);
        c.moveToFirst();
        String point = com.fenrotix.mitigation.util.mmap.MMapUtils.createPointRecord(c.getString(0), "0", "0", "Floor");
        c.close();
        String reading = com.fenrotix.mitigation.util.mmap.MMapUtils.createOrUpdateReading(null, point, "12", "22", "70", "", hoursAgo(1), "", "mm-0001", "10", "", "");
        ReadingModule_MM m = moistureGrid(q);
        clickTagged(m.gFragment.getView().findViewById(R.id.lnReading), reading, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof com.fenrotix.mitigation.ui.MoistureGridREditDialog);
        d.findViewById(R.id.etTStamp).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.fenrotix.mitigation.ui.DateTimePopup);
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) d.findViewById(R.id.etEmc)).setText("");
        d.findViewById(R.id.buttonApply).performClick();
        assertTrue(d.isShowing());
        assertEquals(1, count("SELECT * FROM MOISTUREREADING WHERE UNIQUEID=? AND CAST(EMC AS REAL)=12", reading));
    }

    @Test
    public void readingAddedOnTheMoistureMapDialogIsStoredForItsPoint() throws Exception {
        String point = fillNewReading(hoursAgo(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave1).performClick();
        idle();
        assertEquals(1, count("SELECT * FROM MOISTUREREADING WHERE PARENTID=? AND READING='24' AND STANDARD_EMC='10' "
                + "AND METER_ID='mm-0001' AND TIMESTAMP=? AND ACTIVE='1'", point, CachedInfo.globalReadingDate));
    }

    @Test
    public void tripCommentOfAReadingAddedOutsideTheTripRangeIsStoredForThatReading() throws Exception {
        String point = fillNewReading(hoursAgo(48));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave1).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(ask).getView()).setText("meter was in the van");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String reading = LossJobsTest.one("SELECT UNIQUEID FROM MOISTUREREADING WHERE PARENTID=? AND READING='24'", point);
        assertEquals(1, count("SELECT * FROM COMMENT WHERE PARENTID=? AND PARENTTYPE='TRIPSLA' AND COMMENTTEXT=?",
                reading, "meter was in the van"));
    }

    /**
     * A new loss's room Pantry with a plaster point on its wall: the point's add icon on the moisture map opens the
     * add-reading dialog, filled with a reading of 24 taken at when. Answers the point.
     */
    static String fillNewReading(String when) throws Exception {
        StartUpTest.freshDatabase();
        TabsFragmentActivity home = DownloadJobsTest.download("DRY_MOISTURE_CONTENT", 1); // "Wall materials": materials and meters
        LossJobsTest.tapTab(home, "Create Loss");
        LossJobsTest.fillNewLoss(home)._btnSave.performClick();
        LossJobsTest.idle(10);
        Intent i = moistureEditorOfNewLoss("Pantry", 4);
        String surface = i.getStringExtra("foUniqueId");
        String point = MoistureMapUtils.createMoisturePoint(surface, 1, i.getStringExtra("foName"), "0", 0f, "Plaster", "3", "%");
        CachedInfo.globalReadingDate = when;
        MoistureMapUpdateActivity a = Robolectric.buildActivity(MoistureMapUpdateActivity.class, i).setup().get();
        idle();
        // the point's add icon (the first view tagged with its id) opens the add-reading dialog
        clickTagged(a.getWindow().getDecorView(), point, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MMReadingUpdateDialog);
        idle();
        ((Spinner) d.findViewById(R.id.Spinner03)).setSelection(1);
        ((EditText) d.findViewById(R.id.etDs)).setText("10");
        ((EditText) d.findViewById(R.id.etRh)).setText("24");
        ((EditText) d.findViewById(R.id.etEmc)).setText("11");
        return point;
    }

    @Test
    public void psychrometricGridListsTheLogsToReadForANewTrip() throws Exception {
        QuickmenuTabActivity q = workspace();
        String dc = createChamber("Attic").getStringExtra("chamberid");
        ReadingModule_MM m = (ReadingModule_MM) tab(q, "Readings");
        m.onMoistureReadingButtonClicked();
        m.getChildFragmentManager().executePendingTransactions();
        com.fenrotix.mitigation.beans.PsyChrometricAddReadingContainer p =
                (com.fenrotix.mitigation.beans.PsyChrometricAddReadingContainer) m.gFragment.PsychrometricAddReadingContainer();
        p.populate(0);
        StringBuilder codes = new StringBuilder();
        for (com.fenrotix.mitigation.beans.DryPsychroReadingDetails d : p.Readings()) {
            codes.append(d.getLogCd());
            if ("I".equals(d.getLogCd()) || "A".equals(d.getLogCd()))
                assertEquals(dc, d.getChamberGuid());
        }
        // the chamber's inside and HVAC logs and the loss's outside and unaffected logs
        char[] k = codes.toString().toCharArray();
        java.util.Arrays.sort(k);
        assertEquals("AIOU", new String(k));
        assertEquals(4, p.Layouts().size());
    }

    /** With Celsius chosen in Settings, a below-zero temperature is typed into the grid's new psychrometric readings from its minus sign on. */
    @Test
    public void belowZeroCelsiusTemperatureIsTypedInThePsychrometricGrid() throws Exception {
        QuickmenuTabActivity q = workspace();
        createChamber("Attic");
        TabsFragmentActivity t = LossJobsTest.home("Settings");
        t.findViewById(R.id.radioButtonC).performClick();
        t.findViewById(R.id.save).performClick();
        assertEquals("C", GenericDAO.getTemmpMeasurementValue());
        ReadingModule_MM m = (ReadingModule_MM) tab(q, "Readings");
        m.onMoistureReadingButtonClicked();
        m.getChildFragmentManager().executePendingTransactions();
        m.gFragment.getView().findViewById(R.id.txtAddPsyReading).performClick();
        tasks();
        com.fenrotix.mitigation.beans.PsyChrometricAddReadingContainer p =
                (com.fenrotix.mitigation.beans.PsyChrometricAddReadingContainer) m.gFragment.PsychrometricAddReadingContainer();
        android.widget.TableRow row = p.Layouts().get(0).Row();
        EditText temp = null, rh = null;
        for (int k = 0; k < row.getChildCount(); k++)
            if (row.getChildAt(k) instanceof EditText) {
                if (temp == null) temp = (EditText) row.getChildAt(k);
                else if (rh == null) rh = (EditText) row.getChildAt(k);
            }
        android.widget.CheckBox ticked = (android.widget.CheckBox) row.getChildAt(0);
        rh.setText("40");
        temp.setText("-");
        assertEquals("-", temp.getText().toString());
        assertTrue(!ticked.isChecked());
        temp.setText("-5");
        assertTrue(ticked.isChecked());
    }

    @Test
    public void psychrometricReadingIsEditedInTheGridDialog() throws Exception {
        QuickmenuTabActivity q = workspace();
        ReadingModule_MM m = (ReadingModule_MM) tab(q, "Readings");
        m.getChildFragmentManager().executePendingTransactions();
        // a trip an hour ago, recorded on the tab
        m.logFrag.getView().findViewById(R.id.button1).performClick();
        m.logFrag.etDate.setText(hoursAgo(1));
        m.logFrag.newTripdlg.findViewById(R.id.button1).performClick();
        tasks();
        // an outside reading of that trip, 70 F at 50%, as the readings hub's Outside screen records it
        addReading(Robolectric.buildActivity(OutsideReadingActivity.class).setup().get(), "70", "50");
        String log = GenericDAO.getOutsideLogGuid("O");
        String row = LossJobsTest.one("SELECT GUID_TX FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=? AND LOG_DET_TEMP=70 AND ACTIVE='1'", log);
        assertNotNull(row);
        // the tab's "show readings" opens the grid's list with the reading's edit button; the dialog refuses an empty RH,
        // then saves 75 F at 40%
        m.logFrag.getView().findViewById(R.id.button2).performClick();
        m.getChildFragmentManager().executePendingTransactions();
        tasks();
        GridReadingFragment g = m.gFragment;
        android.view.ViewGroup list = g.getView().findViewById(R.id.lnLogsReading);
        clickTagged(list, row, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof com.fenrotix.mitigation.ui.PsyGridReadingEditDialog);
        assertEquals("50.0", ((EditText) d.findViewById(R.id.etRh)).getText().toString());
        ((EditText) d.findViewById(R.id.etTemp)).setText("75");
        ((EditText) d.findViewById(R.id.etRh)).setText("");
        d.findViewById(R.id.btnSave).performClick();
        assertEquals(1, count("SELECT * FROM DRY_OUTSIDE_LOG_DETAIL WHERE GUID_TX=? AND LOG_DET_TEMP=70", row));
        ((EditText) d.findViewById(R.id.etRh)).setText("40");
        ((EditText) d.findViewById(R.id.etNotes)).setText("meter recalibrated");
        d.findViewById(R.id.btnSave).performClick();
        tasks();
        assertTrue(!d.isShowing());
        assertEquals(1, count("SELECT * FROM DRY_OUTSIDE_LOG_DETAIL WHERE GUID_TX=? AND LOG_DET_TEMP=75 AND LOG_DET_RH=40 AND LOG_DET_GPP=?",
                row, String.valueOf(ChamberUtils.getGPP(75, 40))));
        assertEquals(1, count("SELECT * FROM COMMENT WHERE PARENTID=? AND COMMENTTEXT='meter recalibrated'", row));
    }

    /** Runs the main looper's waiting tasks one by one (an idle pass never ends while the grid's map keeps asking for frames). */
    /** The Readings tab's moisture readings grid (Moisture Reading, then Reading). */
    static ReadingModule_MM moistureGrid(QuickmenuTabActivity q) throws Exception {
        ReadingModule_MM m = (ReadingModule_MM) tab(q, "Readings");
        m.onMoistureReadingButtonClicked();
        m.getChildFragmentManager().executePendingTransactions();
        tasks();
        m.gFragment.getView().findViewById(R.id.btnReading).performClick();
        tasks();
        return m;
    }

    static void tasks() throws Exception {
        org.robolectric.shadows.ShadowLooper main = Shadows.shadowOf(android.os.Looper.getMainLooper());
        for (int k = 0; k < 5; k++) {
            Thread.sleep(20);
            for (int t = 0; t < 50 && !main.isIdle(); t++)
                main.runOneTask();
        }
    }

    /** Clicks the n-th (0-based) view under v tagged with the given value. */
    static int clickTagged(android.view.View v, String tag, int n) {
        if (tag.equals(v.getTag())) {
            if (n == 0) v.performClick();
            return n - 1;
        }
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount() && n >= 0; k++)
                n = clickTagged(((android.view.ViewGroup) v).getChildAt(k), tag, n);
        return n;
    }

    @Test
    public void waterDamageTabSavesTheClassAndCategoryOfAServiceCallLoss() throws Exception {
        QuickmenuTabActivity q = workspace();
        String loss = CoreJobsTest.LOSS;
        android.database.sqlite.SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
        if (count("SELECT * FROM CATEGORY WHERE ACTIVE='1'") == 0)
            for (int k = 1; k <= 3; k++)
                db.execSQL("INSERT INTO CATEGORY(CAT_ID_NB,CAT_NM,CAT_SUB_NM,ACTIVE) VALUES(?,?,?,'1')", new Object[] {k, "Cat " + k, "Category " + k});
        db.execSQL("UPDATE LOSS SET ASSIGNMENTTYPE='SERVICE_CALL_NO_DRYING_CONDUCTED' WHERE GUID_TX=?", new Object[] {loss});
        WaterDamageFragmentActivity w = (WaterDamageFragmentActivity) tab(q, "Affected Area");
        w.getFragmentManager().executePendingTransactions();
        w.areaFrag.showLossClassCategory(loss);
        Spinner cat = (Spinner) w.areaFrag.getView().findViewById(R.id.spinnerLossCat);
        Spinner cls = (Spinner) w.areaFrag.getView().findViewById(R.id.spinnerLossCls);
        cat.setSelection(2);
        w.getView().findViewById(R.id.saveControl).performClick();
        assertEquals("saved without a class", 0, count("SELECT * FROM LOSS WHERE GUID_TX=? AND CAT_ID_NB='2'", loss));
        cls.setSelection(3);
        w.getView().findViewById(R.id.saveControl).performClick();
        assertEquals(1, count("SELECT * FROM LOSS WHERE GUID_TX=? AND CAT_ID_NB='2' AND CLS_ID_NB='3'", loss));
    }

    /** Affected Area tab with a level and two rooms: below the tree the panel scrolls to the room's category and class pickers, which are saved for the second room. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void waterDamageTabSavesTheClassAndCategoryOfTheSecondRoom() throws Exception {
        QuickmenuTabActivity q = workspace();
        newRoom("Den");
        newRoom("Hall");
        WaterDamageFragmentActivity w = (WaterDamageFragmentActivity) tab(q, "Affected Area");
        idle();
        android.widget.ListView tree = w.areaFrag.getView().findViewById(R.id.listControl);
        assertEquals(4, tree.getCount()); // loss, level, Den, Hall
        LossJobsTest.tapRow(tree, 3); // the tree scrolls in its half: Hall is brought into view and tapped
        idle();
        ((EditText) firstNumeric(w.areaFrag.getView().findViewById(R.id.lnSummaryContainer))).setText("60"); // affected floor sq ft
        com.fenrotix.mitigation.beans.ClassActivityDeterminContainerFrag c = w.areaFrag.ClassDeterminLayoutContainer();
        Spinner cat = c.categoryMenuControl(), cls = c.recClassMenuControl();
        android.view.View v = cls;
        while (v != null && !(v instanceof android.widget.ScrollView))
            v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
        assertNotNull("no scrolling panel holds the pickers", v);
        ((android.widget.ScrollView) v).fullScroll(android.view.View.FOCUS_DOWN);
        idle();
        int[] at = new int[2], panel = new int[2];
        v.getLocationInWindow(panel);
        for (Spinner p : new Spinner[] {cat, cls}) {
            p.getLocationInWindow(at);
            assertTrue("picker at y " + at[1] + " outside the panel at " + panel[1] + "+" + v.getHeight(),
                    p.getHeight() > 0 && at[1] >= panel[1] && at[1] + p.getHeight() <= panel[1] + v.getHeight());
        }
        cls.setSelection(2);
        cat.setSelection(1);
        w.getView().findViewById(R.id.saveControl).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) // the class picked differs from the recommended one: Ok keeps it
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count("SELECT * FROM DRY_AREA WHERE AREA_NM='Hall' AND CLS_ID_NB=2 AND CAT_ID_NB=1"));
        assertEquals(0, count("SELECT * FROM DRY_AREA WHERE AREA_NM='Den' AND CLS_ID_NB=2"));
    }

    /** The first numeric field under v: the summary's affected floor area. */
    static android.view.View firstNumeric(android.view.View v) {
        if (v instanceof com.fenrotix.mitigation.util.NumericTextBox) return v;
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
                android.view.View f = firstNumeric(((android.view.ViewGroup) v).getChildAt(k));
                if (f != null) return f;
            }
        return null;
    }

    /** WaterDamageActivity, the Activity form of the tab (nothing starts it; it is registered), lists the loss's levels and rooms. */
    @Test
    public void waterDamageScreenListsTheRoomsToPick() throws Exception {
        workspace();
        WaterDamageActivity a = Robolectric.buildActivity(WaterDamageActivity.class).setup().get();
        assertEquals("Area(s) not found.", ((android.widget.TextView) a.findViewById(R.id.textViewInfo)).getText().toString());
        newRoom("Den");
        newRoom("Hall");
        a = Robolectric.buildActivity(WaterDamageActivity.class).setup().get();
        android.widget.ListView tree = a.findViewById(R.id.listControl);
        assertEquals(3, tree.getCount());
        assertEquals("<<Please select a room from left to provide damage information",
                ((android.widget.TextView) a.findViewById(R.id.textViewInfo)).getText().toString());
    }

    @Test
    public void firstReadingOfALossWithoutTripsRecordsTripOne() throws Exception {
        String loss = selectedLoss();
        CachedInfo.globalReadingDate = hoursAgo(1);
        OutsideReadingActivity a = Robolectric.buildActivity(OutsideReadingActivity.class).setup().get();
        addReading(a, "70", "50");
        final String TRIP1 = "SELECT * FROM TRIPTABLE WHERE LOSSID=? AND TRIP=1 AND TRIPDAY=1 AND TRIP_TYPE='I' AND ACTIVE=1 AND DIRTY=1 AND MINDATE=MAXDATE";
        assertEquals(1, count(TRIP1, loss));
        addReading(a, "72", "45");
        assertEquals(1, count("SELECT * FROM TRIPTABLE WHERE LOSSID=?", loss));
    }

    @Test
    public void moistureGoalOfAChamberFollowsTheLatestReadingOfItsPoints() throws Exception {
        selectedLoss();
        String area = newRoom("Laundry");
        String dc = createChamber("Laundry chamber").getStringExtra("chamberid");
        addAreasTo(dc);
        Cursor c = query("SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? AND NAME LIKE 'Floor%'", area);
        c.moveToFirst();
        String point = MoistureMapUtils.createMoisturePoint(c.getString(0), 1, "Floor", "0", 0f, "Drywall", "7", "%");
        c.close();
        // reading 30 against an EMC of 12: the goal is not met
        MoistureMapUtils.createOrUpdateMoistureReading(null, point, "12", "30", "70", "", hoursAgo(2), "1");
        // SelectDryingChamberActivity's dry-out prompt asks this (its row layout is a stand-in without the button panel)
        assertTrue(!GenericDAO.isMoistureGoalAttained(dc));
        // a later reading at the goal decides
        MoistureMapUtils.createOrUpdateMoistureReading(null, point, "12", "11", "70", "", hoursAgo(1), "1");
        assertTrue(GenericDAO.isMoistureGoalAttained(dc));
    }

    @Test
    public void pointDraggedOnTheSurfaceMapIsStoredAtItsNewPlace() throws Exception {
        QuickmenuTabActivity q = workspace();
        String area = newRoom("Porch");
        Cursor c = query("SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? AND NAME LIKE 'Floor%'", area);
        c.moveToFirst();
        String floor = c.getString(0);
        c.close();
        String point = com.fenrotix.mitigation.util.mmap.MMapUtils.createPointRecord(floor, "0", "0", "Floor");
        CachedInfo.globalReadingDate = hoursAgo(1);
        ReadingModule_MM m = (ReadingModule_MM) tab(q, "Readings");
        m.onMoistureReadingButtonClicked();
        m.getChildFragmentManager().executePendingTransactions();
        android.webkit.WebView wv = m.gFragment.getView().findViewById(R.id.webView1);
        org.robolectric.shadows.ShadowWebView sw = Shadows.shadowOf(wv);
        sw.performSuccessfulPageLoadClientCallbacks();
        m.gFragment.getView().findViewById(R.id.btnAnnotate).performClick();
        // the page loads, gets its port, and the map is drawn on it two seconds later (ends with the floor surface);
        // tasks are run one by one, and once none is due the clock moves on 20 ms a round as it does on a device
        org.robolectric.shadows.ShadowLooper main = Shadows.shadowOf(android.os.Looper.getMainLooper());
        for (int k = 0; k < 400 && !"moisturemapper.drawSurface(0)".equals(sw.getLastEvaluatedJavascript()); k++) {
            Thread.sleep(20);
            for (int t = 0; t < 20 && !main.isIdle(); t++)
                main.runOneTask();
            if (main.isIdle()) main.idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals("file:///android_asset/floorplan/mmsurface.html", sw.getLastLoadedUrl());
        assertEquals("moisturemapper.drawSurface(0)", sw.getLastEvaluatedJavascript());
        // the surfaces and points list beside the map: every surface and point is a row on the screen
        EquipmentJobsTest.showsAllRows(q.getWindow().getDecorView(), (android.widget.ListView) m.gFragment.getView().findViewById(R.id.listView2));
        org.robolectric.fakes.RoboWebMessagePort page = sw.getCreatedPorts().get(sw.getCreatedPorts().size() - 1)[1];
        // the page posts "json~POINT_DRAGGED" when a point is dropped 3 ft right and 2 ft down of the origin
        page.postMessage(new android.webkit.WebMessage("{\"uid\":\"" + point + "\",\"objectType\":2,\"name\":\"1\",\"X\":"
                + (com.fenrotix.mitigation.util.Constants.xOffSet + 36) + ",\"Y\":" + (com.fenrotix.mitigation.util.Constants.yOffSet + 24)
                + ",\"surfaceId\":\"" + floor + "\",\"surfaceType\":0}~POINT_DRAGGED"));
        assertEquals(1, count("SELECT * FROM MoistureMappingPoints WHERE UNIQUEID=? AND X='3' AND Y='2' AND PARENTID=? AND PARENTTYPE='0'", point, floor));
        assertEquals(1, count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PROPERTYNAME='ISANNOTATED' AND PROPERTYVALUE='1'", floor));
    }

    @Test
    public void pointAddedOnThePointMapIsStoredWithItsReadingAndMovedByATap() throws Exception {
        selectedLoss();
        String area = newRoom("Sunroom");
        Cursor c = query("SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? AND NAME='Floor'", area);
        c.moveToFirst();
        String floor = c.getString(0);
        c.close();
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT INTO DRY_MOISTURE_CONTENT(CONTENT_ID_NB,MAT_NM,"
                + "EMC_VAL_DC,MAT_UNIT,CONTENT_TYPE,FRANID,PRI_ACCT_CD,ACTIVE) VALUES('89','Subfloor','14','%','NW','FR100','PA100','1')");
        CachedInfo.globalReadingDate = hoursAgo(1);
        // the extras it hands back to MoistureMapUpdateActivity (moveBack) are the ones it reads
        Intent i = new Intent().putExtra("foUniqueId", floor).putExtra("foName", "Floor").putExtra("areaName", "Sunroom")
                .putExtra("mstPointUniqueId", "").putExtra("isEdit", false).putExtra("fromScreen", 0);
        MoisturePointMapDisplayActivity a = Robolectric.buildActivity(MoisturePointMapDisplayActivity.class, i).setup().get();
        a.findViewById(R.id.ButtonNewPt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner mat = (Spinner) d.findViewById(R.id.Spinner01);
        int p = 1;
        while (!"Subfloor".equals(mat.getItemAtPosition(p)))
            p++;
        mat.setSelection(p);
        mat.getOnItemSelectedListener().onItemSelected(mat, null, p, p);
        ((EditText) d.findViewById(R.id.etRh)).setText("35");
        ((EditText) d.findViewById(R.id.etTemp)).setText("68");
        d.findViewById(R.id.btnSave).performClick();
        c = query("SELECT UNIQUEID FROM MOISTUREMAPPINGPOINTS WHERE PARENTID=? AND POINT_TX='1' AND PARENTTYPE='0' AND CONTENTID='89' "
                + "AND CONTENTNAME='Subfloor' AND CAST(X AS REAL)=0 AND CAST(Y AS REAL)=0 AND ACTIVE='1'", floor);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String point = c.getString(0);
        c.close();
        // no trip yet: the reading is filed under trip 1, as the other reading screens file it
        assertEquals(1, count("SELECT * FROM MOISTUREREADING WHERE PARENTID=? AND READING='35' AND EMC='14' AND TEMP='68' "
                + "AND TRIP=1 AND TRIPDAY=1 AND ACTIVE='1'", point));
        // a tap 72 px right and 48 px down on the map, the point picked from the list: 36 and 24 in at 2 px an inch
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 72, 48, 0);
        a.findViewById(R.id.ImageView01).dispatchTouchEvent(e);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(1, count("SELECT * FROM MOISTUREMAPPINGPOINTS WHERE UNIQUEID=? AND CAST(X AS REAL)=3 AND CAST(Y AS REAL)=2", point));
    }

    /** Reset blanks the ticked rooms' class and category; the rows it shows again are ticked and updated. */
    @Test
    public void resetThenUpdateStoresTheTickedAreas() throws Exception {
        selectedLoss();
        String area = newRoom("Hall A");
        ClassCatUpdateActivity a = classCatScreen();
        android.widget.CheckBox all = (android.widget.CheckBox) a.findViewById(R.id.CheckBoxSelAll);
        all.setChecked(true);
        a.findViewById(R.id.ButtonReset).performClick();
        assertEquals(1, count("SELECT * FROM DRY_AREA WHERE GUID_TX=? AND CAT_ID_NB='0' AND CLS_ID_NB='0'", area));
        all.setChecked(true);
        ((Spinner) a.findViewById(R.id.SpinnerCat)).setSelection(2);
        ((Spinner) a.findViewById(R.id.SpinnerCls)).setSelection(3);
        a.findViewById(R.id.ButtonUpdate).performClick();
        assertEquals(1, count("SELECT * FROM DRY_AREA WHERE GUID_TX=? AND CAT_ID_NB='2' AND CLS_ID_NB='3'", area));
    }

    /**
     * With the device's camera set, a moisture point's camera button on the moisture grid opens the camera on Android 7 and
     * later (which refuses to hand another app a file:// address), and the photo it takes is stored for the point.
     */
    @Test
    public void moisturePointPhotoFromTheDeviceCameraIsStoredForThePoint() throws Exception {
        QuickmenuTabActivity q = workspace();
        newRoom("Closet");
        String point = LossJobsTest.one("SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=(SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Closet' "
                + "AND PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)) AND NAME LIKE 'Floor%'", CoreJobsTest.LOSS);
        point = com.fenrotix.mitigation.util.mmap.MMapUtils.createPointRecord(point, "0", "0", "Floor");
        com.fenrotix.mitigation.util.mmap.MMapUtils.createOrUpdateReading(null, point, "12", "22", "70", "", hoursAgo(1), "", "mm-0001", "10", "", "");
        PicturesJobsTest.deviceCamera();
        ReadingModule_MM m = moistureGrid(q);
        Shadows.shadowOf(q).clearNextStartedActivities();
        android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null); // as Android 7+ starts the app
        try {
            clickTagged(m.gFragment.getView().findViewById(R.id.lnReading), point, 1); // the row's camera button
        } finally {
            android.os.StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        Intent shot = Shadows.shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        java.nio.file.Files.write(new java.io.File(ReadingModule_MM._lastFilePath).toPath(), PicturesJobsTest.jpeg(64, 48));
        Shadows.shadowOf(q).receiveResult(shot, android.app.Activity.RESULT_OK, null);
        assertEquals(1, count("SELECT * FROM LOSSPIC WHERE PARENT_ID_TX=? AND PARENT_TYPE='MMPOINT' AND PIC_PATH=?", point, ReadingModule_MM._lastFilePath));
    }

}
