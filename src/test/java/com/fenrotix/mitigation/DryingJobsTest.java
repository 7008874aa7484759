package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.string.StringUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drying equipment jobs (readings part B), on a room in a chamber made through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class DryingJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    @org.junit.Before
    public void deviceCheck() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** On a fresh install, downloads the Dehumidifiers and Equipment types on the Downloads tab, saves a new loss on Create
     *  Loss, opens its trip manager (initial trip recorded) and makes the room and a chamber holding it; returns the manager. */
    static TripSelectActivity roomInAChamber(String room) throws Exception {
        StartUpTest.freshDatabase();
        TabsFragmentActivity home = DownloadJobsTest.download("MT_EQUIPMENTS", 3, 4);
        CoreJobsTest.waitFor(() -> ReadingsJobsTest.count("SELECT * FROM LGR_HUMIDITY") > 0);
        LossJobsTest.tapTab(home, "Create Loss");
        LossJobsTest.fillNewLoss(home)._btnSave.performClick();
        LossJobsTest.idle(10);
        TripSelectActivity t = LossJobsTest.tripManager();
        ReadingsJobsTest.newRoom(room);
        ReadingsJobsTest.addAreasTo(ReadingsJobsTest.createChamber(room + " chamber").getStringExtra("chamberid"));
        return t;
    }

    /** roomInAChamber, then the manager's "Equipment Setup" and the room's row: the room's equipment screen, from the Intent
     *  the row started. */
    static EquipmentAddActivity4 equipmentOfRoom(String room) throws Exception {
        TripSelectActivity t = roomInAChamber(room);
        Intent i = LossJobsTest.drawerStep(t, "Equipment Setup");
        assertEquals(EquipmetCategorySelectActivity.class.getName(), i.getComponent().getClassName());
        EquipmetCategorySelectActivity c = Robolectric.buildActivity(EquipmetCategorySelectActivity.class, i).setup().get();
        android.widget.ListView rooms = (android.widget.ListView) c.findViewById(R.id.listView1);
        while (org.robolectric.Shadows.shadowOf(c).getNextStartedActivity() != null) ;
        for (int k = 0; k < rooms.getAdapter().getCount(); k++)
            if (room.equals(rooms.getAdapter().getItem(k))) rooms.performItemClick(null, k, k);
        i = LossJobsTest.next(c);
        assertEquals(EquipmentAddActivity4.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(EquipmentAddActivity4.class, i).setup().get();
    }

    /** The add icon of the equipment screen's row of that type; returns the screen it started. */
    static Intent addOn(EquipmentAddActivity4 e, String type, Class<?> screen) throws Exception {
        EquipmentJobsTest.addTo(e, type);
        Intent i = LossJobsTest.next(e);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static String area(String room) {
        return LossJobsTest.one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM=?", room);
    }

    /** Opens AddDehuActivity as EquipmentViewActivity3's add button does, picks the first unit, types the count, adds. */
    static String addDehus(String level, String area, String dc, String n) throws Exception {
        Intent i = new Intent().putExtra("levelGuid", level).putExtra("areaGuid", area).putExtra("fromScreen", "EQP")
                .putExtra("chamberid", dc);
        AddDehuActivity a = Robolectric.buildActivity(AddDehuActivity.class, i).setup().get();
        ReadingsJobsTest.idle();
        Spinner models = (Spinner) a.findViewById(R.id.SpinnerEqp);
        models.setSelection(1);
        ReadingsJobsTest.idle();
        ((EditText) a.findViewById(R.id.etCount)).setText(n);
        a.findViewById(R.id.ButtonAdd).performClick();
        ExportJobsTest.waitFor(100, () -> a.isFinishing());
        return models.getSelectedItem().toString();
    }

    static String level(String area) {
        try (Cursor c = ReadingsJobsTest.query("SELECT PARENT_ID_TX FROM DRY_AREA WHERE GUID_TX=?", area)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void addDehuWritesNumberedLogDehuAndFloorObjectRows() throws Exception {
        // AddDehuActivity is started only by EquipmentViewActivity3, which nothing reachable starts: built as it would be,
        // on the models the Dehumidifiers download brings
        roomInAChamber("Laundry");
        String area = area("Laundry");
        String dc = com.fenrotix.mitigation.util.data.GenericDAO.getDryingChamberGuidByAreaId(area);
        String level = level(area);
        String model = addDehus(level, area, dc, "2");
        // two units of one add are numbered D1 and D2, each with a DEHUS row and a floor object on its log
        for (String name : new String[] {"D1", "D2"}) {
            try (Cursor c = ReadingsJobsTest.query("SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_NM=? AND LOG_CD='D'", dc, name)) {
                assertEquals(name, 1, c.getCount());
                c.moveToFirst();
                String log = c.getString(0);
                assertEquals(1, ReadingsJobsTest.count("SELECT * FROM DEHUS WHERE PARENT_ID_TX=? AND TYPE='D' AND NAME=?", log, model));
                assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECT WHERE UniqueId=? AND Name=? AND Type='Equipment' AND ParentId=? AND FloorId=?",
                        log, name, area, level));
                assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE ParentId=? AND PropertyName='EquipmentType' AND PropertyValue='DEHUMIDIFIER'", log));
                assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE ParentId=? AND PropertyName='SubType' AND PropertyValue=?", log, model));
            }
        }
        // a later add goes on from the last number
        addDehus(level, area, dc, "1");
        assertEquals(1, ReadingsJobsTest.count("SELECT * FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_NM='D3'", dc));
    }

    /** A dehumidifier of the room read on the trip manager's Atmospheric Logs, the room then moved into a new chamber: the
     *  reading's grain depression is recomputed as that chamber's inside GPP (none read yet, so 0) less the dehumidifier's. */
    @Test
    public void roomMovedIntoAnotherChamberGetsInsideLessDehuGppAsGrainDepression() throws Exception {
        TripSelectActivity t = roomInAChamber("Laundry");
        String area = area("Laundry");
        String dc = com.fenrotix.mitigation.util.data.GenericDAO.getDryingChamberGuidByAreaId(area);
        addDehus(level(area), area, dc, "1");
        String dehu = LossJobsTest.one("SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='D'", dc);
        ReadingsActivity a = ReadingsJobsTest.tabScreen(ReadingsJobsTest.readingsHub(t, "Atmospheric/Log Readings"), 2, ReadingsActivity.class);
        android.view.ViewGroup rows = a.findViewById(R.id.TableLayoutDryAreas);
        int k = 0;
        while (!LossJobsTest.texts(rows.getChildAt(k)).endsWith("|D|")) k++;
        rows.getChildAt(k).performClick();
        ReadingsJobsTest.addReading(a, "70", "20");
        for (int w = 0; w < 200 && ReadingsJobsTest.count("SELECT * FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?", dehu) == 0; w++)
            ReadingsJobsTest.idle();
        Intent second = ReadingsJobsTest.chamberFromTrip(t, "Utility");
        ReadingsJobsTest.addAreasTo(second);
        assertEquals(second.getStringExtra("chamberid"), LossJobsTest.one("SELECT PARENT_ID_TX FROM DRY_LOG WHERE GUID_TX=?", dehu));
        try (Cursor c = ReadingsJobsTest.query("SELECT LOG_DET_GPP,LOG_DET_GD FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?", dehu)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getDouble(0) > 0);
            assertEquals(-c.getDouble(0), c.getDouble(1), 0.01);
        }
    }

    @Test
    public void addScrubberWritesItsLogDehuAndFloorObjectRows() throws Exception {
        EquipmentAddActivity4 e = equipmentOfRoom("Attic");
        String area = area("Attic");
        String dc = com.fenrotix.mitigation.util.data.GenericDAO.getDryingChamberGuidByAreaId(area);
        AddScrubbersActivity a = Robolectric.buildActivity(AddScrubbersActivity.class, addOn(e, "AirScrubber", AddScrubbersActivity.class)).setup().get();
        ReadingsJobsTest.idle();
        a.findViewById(R.id.ButtonAdd).performClick(); // still on "Select"
        assertEquals(0, ReadingsJobsTest.count("SELECT * FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='S'", dc));
        // the downloaded scrubber types
        Spinner types = (Spinner) a.findViewById(R.id.SpinnerEqp);
        assertEquals("[Select, HEPA 1000, HEPA 500]", DownloadJobsTest.items(types).toString());
        types.setSelection(2);
        ((EditText) a.findViewById(R.id.EditTextLabel)).setText("north wall");
        a.findViewById(R.id.ButtonAdd).performClick();
        assertTrue(a.isFinishing());
        try (Cursor c = ReadingsJobsTest.query("SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_NM='S1' AND LOG_CD='S'", dc)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            String log = c.getString(0);
            assertEquals(1, ReadingsJobsTest.count("SELECT * FROM DEHUS WHERE PARENT_ID_TX=? AND TYPE='S' AND NAME='HEPA 500' AND LGR_VALUE='500'", log));
            assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECT WHERE UniqueId=? AND Name='S1' AND ParentId=? AND FloorId=?", log, area, level(area)));
            assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE ParentId=? AND PropertyName='EquipmentType' AND PropertyValue='AIRSCRUBBER'", log));
            assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE ParentId=? AND PropertyName='Label' AND PropertyValue='north wall'", log));
        }
    }

    @Test
    public void detailedRecommendationSavesTheChosenDehuWithBarcodeAndLabel() throws Exception {
        EquipmentAddActivity4 e = equipmentOfRoom("Hall");
        String area = area("Hall");
        String dc = com.fenrotix.mitigation.util.data.GenericDAO.getDryingChamberGuidByAreaId(area);
        DetailedRecommendationActivity a = Robolectric.buildActivity(DetailedRecommendationActivity.class,
                addOn(e, "Dehumidifier", DetailedRecommendationActivity.class)).setup().get();
        ReadingsJobsTest.idle();
        a.findViewById(R.id.buttonSave).performClick();
        assertEquals(0, ReadingsJobsTest.count("SELECT * FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='D'", dc));
        Spinner models = (Spinner) a.findViewById(R.id.spinnerDehu);
        models.setSelection(1);
        String model = models.getSelectedItem().toString();
        ((EditText) a.findViewById(R.id.editText2)).setText("D-9001");
        ((EditText) a.findViewById(R.id.editText3)).setText("hall unit");
        a.findViewById(R.id.buttonSave).performClick();
        assertTrue(a.isFinishing());
        try (Cursor c = ReadingsJobsTest.query("SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_NM='D1' AND LOG_CD='D'", dc)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            String log = c.getString(0);
            assertEquals(1, ReadingsJobsTest.count("SELECT * FROM DEHUS WHERE PARENT_ID_TX=? AND TYPE='D' AND NAME=?", log, model));
            assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECT WHERE UniqueId=? AND Name='D1' AND ParentId=?", log, area));
            assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE ParentId=? AND PropertyName='Barcode' AND PropertyValue='D-9001'", log));
            assertEquals(1, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE ParentId=? AND PropertyName='Label' AND PropertyValue='hall unit'", log));
        }
    }

    @Test
    public void dryingEnvironmentSavesTheChosenFactorsOnTheLoss() throws Exception {
        StartUpTest.freshDatabase();
        String loss = LossJobsTest.createLoss();
        // the trip manager's "Operational Dates", then its Next (the drawer lists "Drying Environment" only in a downloaded workflow)
        EditDatesActivity d = Robolectric.buildActivity(EditDatesActivity.class,
                LossJobsTest.drawerStep(LossJobsTest.tripManager(), "Operational Dates")).setup().get();
        d.findViewById(R.id.Button01).performClick();
        Intent i = LossJobsTest.next(d);
        assertEquals(DryingEnvironmentActivity.class.getName(), i.getComponent().getClassName());
        DryingEnvironmentActivity a = Robolectric.buildActivity(DryingEnvironmentActivity.class, i).setup().get();
        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(3); // Dense, 1.1
        ((Spinner) a.findViewById(R.id.spinner3)).setSelection(2); // Hot and humid (WC item 2)
        ((Spinner) a.findViewById(R.id.spinner4)).setSelection(1); // Average envelope (TBE item 1)
        ((android.widget.Switch) a.findViewById(R.id.switch1)).setChecked(false); // HVAC off, 1.3
        a.findViewById(R.id.button11).performClick();
        ExportJobsTest.waitFor(100, () -> "3".equals(LossJobsTest.one("SELECT BOD_INDEX FROM LOSS WHERE GUID_TX=?", loss)));
        // weather factor is the WEATHER row of item 2 + 1 * 3 = 5: 1.2
        try (Cursor c = ReadingsJobsTest.query("SELECT BOD_INDEX,BOD_FACTOR,HVAC_INDEX,HVAC_FACTOR,WC_INDEX,TBE_INDEX,WEATHER_FACTOR FROM LOSS WHERE GUID_TX=?", loss)) {
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
            assertEquals(1.1, c.getDouble(1), 0.001);
            assertEquals(1, c.getInt(2));
            assertEquals(1.3, c.getDouble(3), 0.001);
            assertEquals(2, c.getInt(4));
            assertEquals(1, c.getInt(5));
            assertEquals(1.2, c.getDouble(6), 0.001);
        }
    }

    /** Opens MoistureMapHeightUpdateActivity on a point, types feet and inches and saves; returns the stored HEIGHT. */
    static String saveHeight(String wall, String ft, String in) {
        MoistureMapHeightUpdateActivity a = Robolectric.buildActivity(MoistureMapHeightUpdateActivity.class,
                new Intent().putExtra("founiqueid", wall).putExtra("pointvalue", "1")).setup().get();
        ((EditText) a.findViewById(R.id.EditTextFeet)).setText(ft);
        ((EditText) a.findViewById(R.id.EditTextInches)).setText(in);
        a.findViewById(R.id.ButtonSave).performClick();
        try (Cursor c = ReadingsJobsTest.query("SELECT HEIGHT FROM MOISTUREMAPPINGPOINTS WHERE PARENTID=?", wall)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void pointHeightIsShownAndStoredAsFeetDotInches() throws Exception {
        ReadingsJobsTest.selectedLoss();
        String wall = StringUtil.getGuid();
        ContentValues fo = new ContentValues();
        fo.put("UniqueId", wall);
        fo.put("Name", "Wall 1");
        fo.put("Type", "Wall");
        fo.put("Active", "1");
        ExportJobsTest.db().insert("FLOOROBJECT", null, fo);
        ContentValues pt = new ContentValues();
        pt.put("UNIQUEID", StringUtil.getGuid());
        pt.put("POINT_TX", "1");
        pt.put("PARENTID", wall);
        pt.put("HEIGHT", "5.7");
        pt.put("ACTIVE", "1");
        ExportJobsTest.db().insert("MOISTUREMAPPINGPOINTS", null, pt);
        MoistureMapHeightUpdateActivity a = Robolectric.buildActivity(MoistureMapHeightUpdateActivity.class,
                new Intent().putExtra("founiqueid", wall).putExtra("pointvalue", "1")).setup().get();
        assertEquals("Wall 1", ((android.widget.TextView) a.findViewById(R.id.TextViewWallName)).getText().toString());
        assertEquals("5", ((EditText) a.findViewById(R.id.EditTextFeet)).getText().toString());
        assertEquals("7", ((EditText) a.findViewById(R.id.EditTextInches)).getText().toString());
        // 12 inches is refused, 11 is kept; 6 ft 10 in is "6.10", not a decimal
        assertEquals("5.7", saveHeight(wall, "6", "12"));
        assertEquals("6.11", saveHeight(wall, "6", "11"));
        assertEquals("6.10", saveHeight(wall, "6", "10"));
    }

    @Test
    public void voiceEntryKeepsASpokenSurfaceBeforeNextAndDropsOtherWords() throws Exception {
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.fenrotix.mitigation.ui.MMVoiceInputFragment f = com.fenrotix.mitigation.ui.MMVoiceInputFragment.getInstance();
        f.show(a.getFragmentManager(), "voice");
        a.getFragmentManager().executePendingTransactions();
        ReadingsJobsTest.idle();
        EditText surface = (EditText) f.getDialog().findViewById(R.id.editText1);
        surface.setText("Wall next");
        assertEquals("Wall", surface.getText().toString());
        surface.setText("Floor next");
        assertEquals("Floor", surface.getText().toString());
        surface.setText("Ceiling");
        assertEquals("Ceiling", surface.getText().toString());
        surface.setText("window next");
        assertEquals("", surface.getText().toString());
        f.dismiss();
        ReadingsJobsTest.idle();
    }

    static String insert(String table, String... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2)
            cv.put(kv[i], kv[i + 1]);
        ExportJobsTest.db().insert(table, null, cv);
        return kv[1];
    }

    @Test
    public void readingReportListsTheLossMoistureReadingsWithTheirPointAndArea() throws Exception {
        ReadingsJobsTest.selectedLoss();
        String area = ReadingsJobsTest.newRoom("Bath");
        // a wall face of the area's moisture map with point 2 and its reading
        String wall = insert("FLOOROBJECT", "UniqueId", StringUtil.getGuid(), "Name", "Wall 1", "Type", "MoistureArea",
                "ParentId", area, "Active", "1");
        String pt = insert("MOISTUREMAPPINGPOINTS", "UNIQUEID", StringUtil.getGuid(), "POINT_TX", "2", "PARENTID", wall,
                "CONTENTNAME", "Drywall", "ACTIVE", "1");
        insert("MOISTUREREADING", "UNIQUEID", StringUtil.getGuid(), "PARENTID", pt, "READING", "17.5", "EMC", "12",
                "TIMESTAMP", "2024-03-03 09:00:00", "TRIP", "1", "ACTIVE", "1");
        MitigationReadingActivity a = Robolectric.buildActivity(MitigationReadingActivity.class).setup().get();
        ReadingsJobsTest.idle();
        MoistureReadingFragment f = (MoistureReadingFragment) a.getFragmentManager().findFragmentById(R.id.fragment_container);
        java.util.ArrayList<com.fenrotix.mitigation.beans.MoistureReading> rows = f.MoistureReadingRepContainer().Readings();
        assertEquals(1, rows.size());
        assertEquals("Wall 1(2)", rows.get(0)._pointNm);
        assertEquals(1, rows.get(0)._foType);
        assertEquals("Drywall", rows.get(0)._contentName);
        assertEquals(17.5, rows.get(0)._reading, 0.001);
        assertEquals("Bath", rows.get(0).AreaName());
    }
}
