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

    /** Signs in, stores a loss as CreateLossActivityHandler.saveLossMaster does, and selects it as the loss list does. */
    static String selectedLoss() throws Exception {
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

    @Test
    public void outsideReadingStoresTheGppOfTemperatureAndRh() throws Exception {
        selectedLoss();
        CachedInfo.globalReadingDate = hoursAgo(1);
        OutsideReadingActivity a = Robolectric.buildActivity(OutsideReadingActivity.class).setup().get();
        addReading(a, "70", "50");
        Cursor c = query("SELECT LOG_DET_TEMP,LOG_DET_RH,LOG_DET_GPP,TRIP FROM DRY_OUTSIDE_LOG_DETAIL WHERE ACTIVE='1' AND PARENT_ID_TX=?",
                GenericDAO.getOutsideLogGuid("O"));
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(70.0, c.getDouble(0), 0.001);
        assertEquals(50.0, c.getDouble(1), 0.001);
        // 70 F at 50% RH holds about 54.7 grains per pound at sea level
        assertEquals(55.0, c.getDouble(2), 0.001);
        assertEquals(ChamberUtils.getGPP(70, 50), c.getDouble(2), 0.001);
        assertEquals(1, c.getInt(3));
        c.close();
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
        selectedLoss();
        CachedInfo.globalReadingDate = hoursAgo(1);
        UnaffectedReadingActivity a = Robolectric.buildActivity(UnaffectedReadingActivity.class).setup().get();
        addReading(a, "68", "40");
        Cursor c = query("SELECT GUID_TX,LOG_DET_GPP FROM DRY_OUTSIDE_LOG_DETAIL WHERE PARENT_ID_TX=?",
                GenericDAO.getOutsideLogGuid("U"));
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(ChamberUtils.getGPP(68, 40), c.getDouble(1), 0.001);
        c.close();
    }

    @Test
    public void emptyRhIsRefused() throws Exception {
        selectedLoss();
        CachedInfo.globalReadingDate = hoursAgo(1);
        OutsideReadingActivity a = Robolectric.buildActivity(OutsideReadingActivity.class).setup().get();
        addReading(a, "70", "");
        assertEquals(0, count(OS_ROWS, GenericDAO.getOutsideLogGuid("O")));
    }

    /** Creates a chamber through AddDcActivity's save button; returns the Intent it opened. */
    static Intent createChamber(String name) throws Exception {
        AddDcActivity a = Robolectric.buildActivity(AddDcActivity.class).setup().get();
        a._efName.setText(name);
        a._btnSave.performClick();
        idle();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void chamberIsCreatedWithItsHvacAndInsideLogs() throws Exception {
        String loss = selectedLoss();
        Intent next = createChamber("Basement chamber");
        assertNotNull(next);
        assertEquals(AddAreaToDcActivity.class.getName(), next.getComponent().getClassName());
        String dc = next.getStringExtra("chamberid");
        assertEquals(1, count("SELECT * FROM DRY_CHAMBER WHERE GUID_TX=? AND PARENT_ID_TX=? AND CHAMBER_NM=?",
                dc, loss, "Basement chamber"));
        assertEquals(1, count("SELECT * FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='A' AND LOG_NM='HVAC'", dc));
        assertEquals(1, count("SELECT * FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='I'", dc));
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
        ((EditText) a.findViewById(R.id.etwallno)).setText("4");
        ((EditText) a.findViewById(R.id.etLenFt)).setText("10");
        ((EditText) a.findViewById(R.id.etWidFt)).setText("12");
        ((EditText) a.findViewById(R.id.etHtFt)).setText("8");
        a.findViewById(R.id.btnCalculator).performClick();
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
        AddAreaToDcActivity a = Robolectric.buildActivity(AddAreaToDcActivity.class,
                new Intent().putExtra("chamberid", dc)).setup().get();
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
        selectedLoss();
        String area = newRoom("Den");
        String dc1 = createChamber("First").getStringExtra("chamberid");
        addAreasTo(dc1);
        assertEquals(1, count(DCA, area, dc1));
        String dc2 = createChamber("Second").getStringExtra("chamberid");
        addAreasTo(dc2);
        assertEquals(1, count(DCA, area, dc2));
        assertEquals(0, count(DCA, area, dc1));
        assertEquals(dc2, GenericDAO.getDryingChamberGuidByAreaId(area));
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
    }

    /** The Intent of a tab of the readings hub (ShadowTabHost keeps the specs, it starts no child screens). */
    static Intent tab(ReadingTabActivity hub, int i) {
        hub.getTabHost().setCurrentTab(i);
        return Shadows.shadowOf(Shadows.shadowOf(hub.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    @Test
    public void readingsHubOpensItsFourTabs() throws Exception {
        selectedLoss();
        CachedInfo.globalReadingDate = hoursAgo(1);
        ReadingTabActivity hub = Robolectric.buildActivity(ReadingTabActivity.class).setup().get();
        assertEquals(OutsideReadingActivity.class.getName(), tab(hub, 0).getComponent().getClassName());
        assertEquals(GenericDAO.getOutsideLogGuid("O"), tab(hub, 0).getStringExtra("id"));
        assertEquals(UnaffectedReadingActivity.class.getName(), tab(hub, 1).getComponent().getClassName());
        assertEquals(GenericDAO.getOutsideLogGuid("U"), tab(hub, 1).getStringExtra("id"));
        assertEquals(ReadingsActivity.class.getName(), tab(hub, 2).getComponent().getClassName());
        assertEquals(MoistMapActivity.class.getName(), tab(hub, 3).getComponent().getClassName());
    }

    @Test
    public void moistureMapOpensTheEditorForTheTappedSurface() throws Exception {
        selectedLoss();
        String area = newRoom("Bath");
        MoistMapActivity._lastSelectedLevelIndex = 0;
        MoistMapActivity._lastSelectedAreaIndex = 0;
        CachedInfo.globalReadingDate = hoursAgo(1);
        ReadingTabActivity hub = Robolectric.buildActivity(ReadingTabActivity.class).setup().get();
        org.robolectric.android.controller.ActivityController<MoistMapActivity> mc =
                Robolectric.buildActivity(MoistMapActivity.class, tab(hub, 3));
        Shadows.shadowOf(mc.get()).setParent(hub);
        MoistMapActivity a = mc.setup().get();
        idle();
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(R.id.ListView01);
        assertTrue(lv.getAdapter().getCount() >= 6);
        lv.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoistureMapUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(area, next.getStringExtra("areaId"));
        assertEquals(1, count("SELECT * FROM FLOOROBJECT WHERE UNIQUEID=? AND PARENTID=?",
                next.getStringExtra("foUniqueId"), area));
        assertEquals(false, next.getBooleanExtra("isEdit", true));
    }

    @Test
    public void damageInfoOfAnAreaIsStoredWithItsPercentages() throws Exception {
        selectedLoss();
        String area = newRoom("Laundry");
        Damageroom a = Robolectric.buildActivity(Damageroom.class, new Intent().putExtra("AREAID", area)).setup().get();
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

    @Test
    public void dryOutDateIsConfirmedOnTheChambers() throws Exception {
        selectedLoss();
        String dc = createChamber("Garage").getStringExtra("chamberid");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        EditText shown = new EditText(host);
        com.fenrotix.mitigation.ui.DryoutSetPopup p = new com.fenrotix.mitigation.ui.DryoutSetPopup(host, "", shown);
        p.show();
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
        selectedLoss();
        String dc = createChamber("Hall").getStringExtra("chamberid");
        Cursor c = query("SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='I'", dc);
        c.moveToFirst();
        String log = c.getString(0);
        c.close();
        CachedInfo._selectedDryingChamber = dc;
        CachedInfo.globalReadingDate = hoursAgo(1);
        Intent i = new Intent().putExtra("chamberid", dc).putExtra("log", "I").putExtra("id", log);
        ReadingsActivity a = Robolectric.buildActivity(ReadingsActivity.class, i).setup().get();
        addReading(a, "75", "40");
        int n = 0;
        for (int k = 0; k < 200 && n == 0; k++) {
            idle();
            n = count("SELECT * FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?", log);
        }
        c = query("SELECT LOG_DET_TEMP,LOG_DET_RH,LOG_DET_GPP,LOG_DET_GD,TRIP FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?", log);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(75.0, c.getDouble(0), 0.001);
        assertEquals(40.0, c.getDouble(1), 0.001);
        assertEquals(ChamberUtils.getGPP(75, 40), c.getDouble(2), 0.001);
        assertEquals(0.0, c.getDouble(3), 0);
        assertEquals(1, c.getInt(4));
        c.close();
    }

    @Test
    public void classAndCategoryAreSavedOnTheLoss() throws Exception {
        String loss = selectedLoss();
        ClassAndCategoryinfo a = Robolectric.buildActivity(ClassAndCategoryinfo.class).setup().get();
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

}
