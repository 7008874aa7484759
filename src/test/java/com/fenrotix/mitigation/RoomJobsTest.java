package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.wkcalculator.Calculator_new_Popup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Rooms, levels, the mold flag, the work calculator and the area pickers, on a loss made as the app makes one. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    @org.junit.Before
    public void deviceCheck() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static String one(String sql, String... args) {
        try (Cursor c = ReadingsJobsTest.query(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void roomIsStoredWithItsDimensionsAndWalls() throws Exception {
        ReadingsJobsTest.selectedLoss();
        String area = ReadingsJobsTest.newRoom("Den");
        try (Cursor c = ReadingsJobsTest.query("SELECT AREA_LENGTH_DC,AREA_WIDTH_DC,AREA_HEIGHT_DC,AREA_SQ_FEET_DC,AREA_CB_FEET_DC,"
                + "AREA_LN_FEET_DC FROM DRY_AREA WHERE GUID_TX=?", area)) {
            c.moveToFirst();
            assertEquals(10, c.getDouble(0), 0.001);
            assertEquals(12, c.getDouble(1), 0.001);
            assertEquals(8, c.getDouble(2), 0.001);
            assertEquals(120, c.getDouble(3), 0.001);
            assertEquals(960, c.getDouble(4), 0.001);
            assertEquals(44, c.getDouble(5), 0.001);
        }
        StringBuilder surfaces = new StringBuilder();
        try (Cursor c = ReadingsJobsTest.query("SELECT NAME FROM FLOOROBJECT WHERE PARENTID=? AND TYPE='MoistureArea' ORDER BY NAME", area)) {
            while (c.moveToNext())
                surfaces.append(c.getString(0)).append(',');
        }
        assertEquals("Ceiling,Floor,Wall1,Wall2,Wall3,Wall4,", surfaces.toString());
    }

    static CreateLevelActivity saveLevel(int position) {
        CreateLevelActivity l = Robolectric.buildActivity(CreateLevelActivity.class).setup().get();
        ((Spinner) l.findViewById(R.id.Spinnerlevel)).setSelection(position);
        l.findViewById(R.id.btnSave).performClick();
        return l;
    }

    @Test
    public void levelIsAddedOnceUnderItsName() throws Exception {
        String loss = ReadingsJobsTest.selectedLoss();
        CreateLevelActivity l = saveLevel(3);
        assertEquals(FpDefinitionActivity.class.getName(), Shadows.shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2nd Floor", one("SELECT LEVEL_NM FROM DRY_LEVEL WHERE PARENT_ID_TX=? AND ACTIVE='1'", loss));
        saveLevel(3); // the same name again is refused
        saveLevel(0); // "Select Level" is refused
        assertEquals(1, ReadingsJobsTest.count("SELECT * FROM DRY_LEVEL WHERE PARENT_ID_TX=?", loss));
    }

    @Test
    public void moldFlagAndNoteAreSavedOnTheLoss() throws Exception {
        String loss = ReadingsJobsTest.selectedLoss();
        MoldJobActivity a = Robolectric.buildActivity(MoldJobActivity.class,
                new Intent().putExtra("isMold", "0")).setup().get();
        ((Switch) a.findViewById(R.id.switch1)).setChecked(true);
        ((EditText) a.findViewById(R.id.editTextNotes)).setText("Black mold behind the vanity");
        a.findViewById(R.id.buttonSaveAdd).performClick();
        assertEquals("1", one("SELECT MOLD_PRESENT FROM LOSS WHERE GUID_TX=?", loss));
        assertEquals("Black mold behind the vanity",
                one("SELECT COMMENTTEXT FROM COMMENT WHERE PROJECTID=? AND PARENTTYPE='LOSSMOLDMSG'", loss));

        // opened again: the note is loaded and its edit overwrites it
        a = Robolectric.buildActivity(MoldJobActivity.class, new Intent().putExtra("isMold", "1")).setup().get();
        EditText notes = a.findViewById(R.id.editTextNotes);
        assertEquals("Black mold behind the vanity", notes.getText().toString());
        ((Switch) a.findViewById(R.id.switch1)).setChecked(false);
        notes.setText("Removed");
        a.findViewById(R.id.buttonSaveAdd).performClick();
        assertEquals("0", one("SELECT MOLD_PRESENT FROM LOSS WHERE GUID_TX=?", loss));
        assertEquals(1, ReadingsJobsTest.count("SELECT * FROM COMMENT WHERE PROJECTID=? AND PARENTTYPE='LOSSMOLDMSG'", loss));
        assertEquals("Removed", one("SELECT COMMENTTEXT FROM COMMENT WHERE PROJECTID=? AND PARENTTYPE='LOSSMOLDMSG'", loss));
    }

    @Test
    public void calculatorEvaluatesTheKeyedExpressionIntoTheField() throws Exception {
        ReadingsJobsTest.selectedLoss();
        CachedInfo._areaGuid = ReadingsJobsTest.newRoom("Hall");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        Calculator_new_Popup calc = new Calculator_new_Popup(host, new StringBuilder(), field);
        calc.show();
        for (int id : new int[] {R.id.btnopenbracket, R.id.btn1, R.id.btn2, R.id.btnplus, R.id.btn3, R.id.btnclosebracket,
                R.id.btnmultiply, R.id.btn2, R.id.btnequal})
            calc.findViewById(id).performClick();
        calc.findViewById(R.id.btnuse).performClick();
        assertEquals("30.0", field.getText().toString());
    }

    /** On a device whose decimal comma is set, the floor picked, cleared, then the ceiling picked gives the ceiling's area. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void calculatorAreaPickedAfterClearIsEvaluatedAlone() throws Exception {
        ReadingsJobsTest.selectedLoss();
        CachedInfo._areaGuid = ReadingsJobsTest.newRoom("Hall");
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            EditText field = new EditText(host);
            Calculator_new_Popup calc = new Calculator_new_Popup(host, new StringBuilder(), field);
            calc.show();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            LossJobsTest.tap(calc.findViewById(R.id.btnllsquarefeet));
            LossJobsTest.tapRow(calc.findViewById(R.id.lvllsqft), 0); // Floor, 120
            LossJobsTest.tap(calc.findViewById(R.id.btnclr));
            LossJobsTest.tap(calc.findViewById(R.id.btnllsquarefeet));
            LossJobsTest.tapRow(calc.findViewById(R.id.lvllsqft), 2); // Ceiling, 120
            LossJobsTest.tap(calc.findViewById(R.id.btnequal));
            LossJobsTest.tap(calc.findViewById(R.id.btnuse));
            assertEquals("120.0", field.getText().toString());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void lineItemPickerOpensTheLineItemsOfThePickedArea() throws Exception {
        // a new loss opened from the loss list into its trip manager, a room drawn in it; the manager's Picture step
        // (no picture guidelines) opens the picture categories, whose Back leads to the line-item area picker
        StartUpTest.freshDatabase();
        String loss = LossJobsTest.createLoss();
        TripSelectActivity t = LossJobsTest.tripManager();
        String area = ReadingsJobsTest.newRoom("Kitchen");
        Intent i = LossJobsTest.drawerStep(t, "Picture");
        assertEquals(PicCategorySelectActivity.class.getName(), i.getComponent().getClassName());
        PicCategorySelectActivity p = Robolectric.buildActivity(PicCategorySelectActivity.class, i).setup().get();
        p.findViewById(R.id.ButtonBack1).performClick();
        i = LossJobsTest.next(p);
        assertEquals(LineItemsAreaSelectActivity.class.getName(), i.getComponent().getClassName());
        LineItemsAreaSelectActivity a = Robolectric.buildActivity(LineItemsAreaSelectActivity.class, i).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        lv.performItemClick(null, 2, 2); // External, the level, Kitchen
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(SaveLineItemsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(area, next.getStringExtra("areaId"));
        assertEquals("DRYAREA", next.getStringExtra("parentType"));
        assertEquals(area, CachedInfo._areaGuid);
        a = Robolectric.buildActivity(LineItemsAreaSelectActivity.class, i).setup().get();
        ((ListView) a.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(loss, next.getStringExtra("areaId"));
        assertEquals("LOSS", next.getStringExtra("parentType"));
    }

    /**
     * The seed loss's Sketch tab (its workspace opened from My Losses) adds a level, whose save opens the sketch; the page
     * sends Room 1, Room 2, then Room 1 moved: each room, wall and surface stays one row, and the Areas list names each once.
     */
    @Test
    public void sketchSavedAgainKeepsOneRowPerRoom() throws Exception {
        QuickmenuTabActivity q = ReadingsJobsTest.workspace();
        ReadingsJobsTest.clickText(ReadingsJobsTest.tab(q, "Sketch").getView(), "Add Level");
        CreateLevelActivity l = Robolectric.buildActivity(CreateLevelActivity.class, LossJobsTest.next(q)).setup().get();
        ((Spinner) l.findViewById(R.id.Spinnerlevel)).setSelection(1);
        l.findViewById(R.id.btnSave).performClick();
        FpDefinitionActivity fp = Robolectric.buildActivity(FpDefinitionActivity.class, LossJobsTest.next(l)).setup().get();
        DrawFloorPlanActivity2 d = (DrawFloorPlanActivity2) fp.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        String level = one("SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?", CoreJobsTest.LOSS);
        Object bridge = Shadows.shadowOf(d._wView).getJavascriptInterface("sketch");
        java.lang.reflect.Method save = bridge.getClass().getMethod("save", String.class);
        for (String room : new String[] {PicturesJobsTest.room("room-1", "Room 1"), PicturesJobsTest.room("room-2", "Room 2"),
                PicturesJobsTest.room("room-1", "Room 1").replace(":184", ":208").replace(":160", ":184").replace(":40,", ":64,")}) {
            save.invoke(bridge, "[" + room + "]");
            CoreJobsTest.waitFor(() -> !d._isChanged);
        }
        assertEquals(1, ReadingsJobsTest.count("SELECT * FROM DRY_AREA WHERE GUID_TX='room-1'"));
        assertEquals("64", one("SELECT CAST(ROUND(LeftValue*12) AS INTEGER) FROM FLOOROBJECT WHERE ParentId='room-1' AND Name='Wall1'"));
        assertEquals(0, ReadingsJobsTest.count("SELECT UniqueId FROM FLOOROBJECT WHERE FloorId=? GROUP BY UniqueId HAVING COUNT(*)>1", level));
        assertEquals(8, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECT WHERE FloorId=? AND Name LIKE 'Wall%'", level));
        assertEquals(0, ReadingsJobsTest.count("SELECT UNIQUEID FROM FLOOROBJECTWALLS GROUP BY UNIQUEID HAVING COUNT(*)>1"));
        ((android.widget.RadioButton) d.getView().findViewById(R.id.radioButton2)).performClick();
        ListView areas = (ListView) PicturesJobsTest.field(d, "_lvAreas");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < areas.getAdapter().getCount(); i++)
            names.append(i > 0 ? "|" : "").append(areas.getAdapter().getItem(i));
        assertEquals("Room 1|Room 2", names.toString());
    }

    /**
     * The seed loss's Sketch tab adds a level; the edit icon of its row on the floor plan's level list opens it again, and
     * saved under its own name with a description typed, it stays one level and takes the description.
     */
    @Test
    public void levelEditedUnderItsOwnNameIsSaved() throws Exception {
        QuickmenuTabActivity q = ReadingsJobsTest.workspace();
        ReadingsJobsTest.clickText(ReadingsJobsTest.tab(q, "Sketch").getView(), "Add Level");
        FpDefinitionActivity fp = level(LossJobsTest.next(q), 1, null).get();
        ListView levels = (ListView) PicturesJobsTest.field(plan(fp), "_lvLevels");
        LossJobsTest.tap(levels.getChildAt(0).findViewById(R.id.imglistedit));
        CreateLevelActivity l = Robolectric.buildActivity(CreateLevelActivity.class, LossJobsTest.next(fp)).setup().get();
        ((Spinner) l.findViewById(R.id.Spinnerlevel)).setSelection(1);
        ((EditText) l.findViewById(R.id.etlvldesc)).setText("Upstairs");
        l.findViewById(R.id.btnSave).performClick();
        assertEquals(FpDefinitionActivity.class.getName(), LossJobsTest.next(l).getComponent().getClassName());
        assertEquals("1|Upstairs", one("SELECT COUNT(*)||'|'||MAX(LEVEL_DESC) FROM DRY_LEVEL WHERE PARENT_ID_TX=?", CoreJobsTest.LOSS));
    }

    @Test
    public void levelWithAStoredPlanShowsThePlanImage() throws Exception {
        String loss = ReadingsJobsTest.selectedLoss();
        saveLevel(2);
        String level = one("SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?", loss);
        com.fenrotix.mitigation.util.data.DBInitializer.getDbHelper().getWritableDatabase()
                .execSQL("INSERT INTO FLOOROBJECTWALLS(UniqueId,FloorId) VALUES(?,?)", new Object[] {"w-" + level, level});
        java.io.File img = new java.io.File(android.os.Environment.getExternalStorageDirectory(), level + ".jpg");
        img.getParentFile().mkdirs();
        java.nio.file.Files.write(img.toPath(), new byte[] {1});
        FloorPlanLevelSelectActivity a = Robolectric.buildActivity(FloorPlanLevelSelectActivity.class).setup().get();
        ((ListView) a.findViewById(R.id.Label)).performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(FplanFromServerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file://" + img.getPath(), next.getStringExtra("imagepath"));
        assertEquals(level, CachedInfo._selectedLevelId);
        assertEquals("Level Basement", CachedInfo._selectedLevelName);
    }

    @Test
    public void pricingPickerOpensThePricingOfThePickedLevel() throws Exception {
        String loss = ReadingsJobsTest.selectedLoss();
        ReadingsJobsTest.newRoom("Bath");
        String level = one("SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?", loss);
        Intent pick = new Intent().putExtra("CATEGORYID", "cat-7").putExtra("CATEGORYDESC", "Water").putExtra("STOREVERSION", 1);
        CustomPricingAreaSelectActivity a = Robolectric.buildActivity(CustomPricingAreaSelectActivity.class, pick).setup().get();
        ((ListView) a.findViewById(R.id.listView1)).performItemClick(null, 1, 1); // External, the level, Bath
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(CustomPricingModi.class.getName(), next.getComponent().getClassName());
        assertEquals(level, next.getStringExtra("areaId"));
        assertEquals("LEVEL", next.getStringExtra("parentType"));
        assertEquals("cat-7", next.getStringExtra("CATEGORYID"));
    }

    /** Selects the item named name on a spinner of the dialog and runs its selection listener once the posted one has run. */
    static void pick(android.app.Dialog d, int id, String name) throws Exception {
        Spinner sp = d.findViewById(id);
        int pos = 0;
        while (!name.equals(sp.getAdapter().getItem(pos)))
            pos++;
        sp.setSelection(pos);
        ReadingsJobsTest.idle();
        sp.getOnItemSelectedListener().onItemSelected(sp, null, pos, pos);
    }

    /** The room screen the floor-plan screen's Areas view starts: its Add Room (row -1) or a listed room's row. */
    static CreateAreaActivity roomScreen(FpDefinitionActivity fp, DrawFloorPlanActivity2 d, int row) throws Exception {
        if (row < 0) ReadingsJobsTest.clickText(d.getView(), "Add Room");
        else ((ListView) PicturesJobsTest.field(d, "_lvAreas")).performItemClick(null, row, row);
        Intent i = LossJobsTest.next(fp);
        assertEquals(CreateAreaActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(CreateAreaActivity.class, i).setup().get();
    }

    /** Types the room's type (position, if any), name and sizes on the room screen, calculates and saves. */
    static void sizes(CreateAreaActivity a, int type, String name, String len, String wid, String ht) throws Exception {
        if (type > 0) ((Spinner) a.findViewById(R.id.Spinnerartype)).setSelection(type);
        ReadingsJobsTest.idle();
        ((EditText) a.findViewById(R.id.etarname)).setText(name);
        ((EditText) a.findViewById(R.id.etwallno)).setText("4");
        ((EditText) a.findViewById(R.id.etLenFt)).setText(len);
        ((EditText) a.findViewById(R.id.etWidFt)).setText(wid);
        ((EditText) a.findViewById(R.id.etHtFt)).setText(ht);
        a.findViewById(R.id.btnCalculator).performClick();
        a.findViewById(R.id.btnSave).performClick();
        ReadingsJobsTest.idle();
    }

    /** The level screen the tab's Add Level opened: saved without a name (refused), then named; returns the floor-plan screen it opens. */
    static org.robolectric.android.controller.ActivityController<FpDefinitionActivity> level(Intent i, int pos, String name) throws Exception {
        assertEquals(CreateLevelActivity.class.getName(), i.getComponent().getClassName());
        CreateLevelActivity l = Robolectric.buildActivity(CreateLevelActivity.class, i).setup().get();
        l.findViewById(R.id.btnSave).performClick();
        assertEquals(null, Shadows.shadowOf(l).getNextStartedActivity());
        ((Spinner) l.findViewById(R.id.Spinnerlevel)).setSelection(pos);
        ReadingsJobsTest.idle();
        if (name != null) ((EditText) l.findViewById(R.id.etlvldesc)).setText(name);
        l.findViewById(R.id.btnSave).performClick();
        return Robolectric.buildActivity(FpDefinitionActivity.class, LossJobsTest.next(l)).setup();
    }

    /**
     * A fresh install's loss made on Create Loss (after the franchise's types and shapes are downloaded), opened from My
     * Losses: its workspace's Sketch tab adds the level "Main" and opens that level's floor-plan screen.
     */
    static org.robolectric.android.controller.ActivityController<FpDefinitionActivity> mainLevelOfNewLoss() throws Exception {
        StartUpTest.freshDatabase();
        TabsFragmentActivity home = DownloadJobsTest.download("FLOOROBJECT", 8);
        LossJobsTest.tapTab(home, "Create Loss");
        LossJobsTest.fillNewLoss(home)._btnSave.performClick();
        LossJobsTest.idle(10);
        QuickmenuTabActivity q = LossJobsTest.workspace(home);
        ReadingsJobsTest.clickText(ReadingsJobsTest.tab(q, "Sketch").getView(), "Add Level");
        return level(LossJobsTest.next(q), 1, "Main");
    }

    static DrawFloorPlanActivity2 plan(FpDefinitionActivity fp) {
        return (DrawFloorPlanActivity2) fp.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The rooms listed on the Areas view, "|"-joined. */
    static String areaList(DrawFloorPlanActivity2 d) throws Exception {
        android.widget.ListAdapter l = ((ListView) PicturesJobsTest.field(d, "_lvAreas")).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < l.getCount(); k++) b.append(k > 0 ? "|" : "").append(l.getItem(k));
        return b.toString();
    }

    /**
     * A loss made on Create Loss (after the franchise's types and shapes are downloaded), opened from My Losses: its
     * workspace's Sketch tab adds the level "Main", whose floor-plan screen adds Den 10 x 12 ft (refused first without a
     * type) and Hall 8 x 6 ft on its Areas view, both listed and handed to the sketch at their sizes, and Den is lengthened
     * to 14 ft from its row. A second level gets both rooms through Copy Rooms, a stored shape goes to the sketch, and a
     * chamber made in the trip manager holds the copied Den and an inside reading.
     */
    @Test
    public void newLossGetsLevelsRoomsAndAChamberFromTheSketchTab() throws Exception {
        org.robolectric.android.controller.ActivityController<FpDefinitionActivity> fp = mainLevelOfNewLoss();
        String loss = one("SELECT GUID_TX FROM LOSS");
        String main = one("SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=? AND LEVEL_NM='Main'", loss);
        DrawFloorPlanActivity2 d = plan(fp.get());
        ((android.widget.RadioButton) d.getView().findViewById(R.id.radioButton2)).performClick();
        CreateAreaActivity a = roomScreen(fp.get(), d, -1);
        sizes(a, 0, "Den", "10", "12", "8");
        assertEquals(0, ReadingsJobsTest.count("SELECT * FROM DRY_AREA WHERE PARENT_ID_TX=?", main));
        sizes(a, 1, "Den", "10", "12", "8");
        sizes(roomScreen(fp.get(), d, -1), 1, "Hall", "8", "6", "8");
        fp.pause().resume();
        assertEquals("Den|Hall", areaList(d));
        a = roomScreen(fp.get(), d, 0);
        assertEquals("Update", ((android.widget.Button) a.findViewById(R.id.btnSave)).getText().toString());
        sizes(a, 0, "Den", "14", "12", "8");
        assertEquals("14.0|12.0|168.0", one("SELECT AREA_LENGTH_DC||'|'||AREA_WIDTH_DC||'|'||AREA_SQ_FEET_DC FROM DRY_AREA WHERE AREA_NM='Den' AND PARENT_ID_TX=?", main));
        fp.pause().resume();
        Object bridge = Shadows.shadowOf(d._wView).getJavascriptInterface("sketch");
        String objects = (String) bridge.getClass().getMethod("objects").invoke(bridge);
        assertTrue(objects, objects.contains("\"name\":\"Den\"") && objects.contains("\"areaWidth\":144,\"areaLength\":168"));
        assertTrue(objects, objects.contains("\"name\":\"Hall\"") && objects.contains("\"areaWidth\":72,\"areaLength\":96"));

        // a second level, reached again through Add Level, gets both rooms through Copy Rooms
        ReadingsJobsTest.clickText(d.getView(), "Add Level");
        fp = level(LossJobsTest.next(fp.get()), 3, null);
        d = plan(fp.get());
        ReadingsJobsTest.clickText(d.getView(), "Copy Rooms");
        android.app.Dialog c = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        pick(c, R.id.spinner1, "Main");
        pick(c, R.id.spinner2, "2nd Floor");
        ((android.widget.CheckBox) c.findViewById(R.id.checkBox1)).setChecked(true);
        c.findViewById(R.id.buttonCopyFloor).performClick();
        String second = one("SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=? AND LEVEL_NM='2nd Floor'", loss);
        ExportJobsTest.waitFor(200, () -> ReadingsJobsTest.count("SELECT * FROM FLOOROBJECT WHERE FloorId=? AND Name LIKE 'Wall%'", second) == 8); // the copy writes a room's walls after its row
        assertEquals("Den,Hall", one("SELECT GROUP_CONCAT(AREA_NM) FROM (SELECT AREA_NM FROM DRY_AREA WHERE PARENT_ID_TX=? ORDER BY AREA_NM)", second));
        assertEquals(8, ReadingsJobsTest.count("SELECT * FROM FLOOROBJECT WHERE FloorId=? AND Name LIKE 'Wall%'", second));

        // the franchise's stored shape goes to the sketch as a room
        ReadingsJobsTest.clickText(d.getView(), "Shapes");
        android.app.Dialog s = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.GridView) s.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        ReadingsJobsTest.idle();
        String url = Shadows.shadowOf(d._wView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:floorplan.drawFloorObject(1,{\"name\":\"Rectangle room\""));

        // a chamber of the trip manager holds the copied Den, and its inside log a reading
        TripSelectActivity t = LossJobsTest.tripManager();
        Intent i = ReadingsJobsTest.chamberFromTrip(t, "Main chamber");
        String dc = i.getStringExtra("chamberid");
        AddAreaToDcActivity add = Robolectric.buildActivity(AddAreaToDcActivity.class, i).setup().get();
        android.widget.TableLayout rows = add.findViewById(R.id.TableLayoutDryAreas);
        int r = 0;
        while (!LossJobsTest.texts(rows.getChildAt(r)).equals("2nd Floor|")) r++;
        while (!LossJobsTest.texts(rows.getChildAt(r)).equals("Den|")) r++;
        ((android.widget.CheckBox) ((android.view.ViewGroup) rows.getChildAt(r)).getChildAt(0)).setChecked(true);
        add.findViewById(R.id.BtnSaveAreaUnderDc).performClick();
        ReadingsJobsTest.idle();
        assertEquals("Den", one("SELECT AREA_NM FROM DRY_AREA WHERE GUID_TX IN (SELECT AREA_ID_TX FROM DRY_CHAMBER_AREA WHERE PARENT_ID_TX=? AND ACTIVE='1')", dc));
        assertEquals(second, one("SELECT PARENT_ID_TX FROM DRY_AREA WHERE GUID_TX IN (SELECT AREA_ID_TX FROM DRY_CHAMBER_AREA WHERE PARENT_ID_TX=?)", dc));
        ReadingsActivity read = ReadingsJobsTest.tabScreen(ReadingsJobsTest.readingsHub(t, "Atmospheric/Log Readings"), 2, ReadingsActivity.class);
        android.view.ViewGroup logs = read.findViewById(R.id.TableLayoutDryAreas);
        r = 0;
        while (!LossJobsTest.texts(logs.getChildAt(r)).endsWith("|I|")) r++;
        logs.getChildAt(r).performClick();
        ReadingsJobsTest.addReading(read, "74", "42");
        String log = one("SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=? AND LOG_CD='I'", dc);
        ExportJobsTest.waitFor(200, () -> ReadingsJobsTest.count("SELECT * FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?", log) == 1);
        assertEquals("74.0|42.0", one("SELECT LOG_DET_TEMP||'|'||LOG_DET_RH FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=?", log));
    }

    /**
     * Runs sketch.html in node on the bridge's objects and drags the room under each [x, y] by [dx, dy] as a mouse does;
     * returns what the page hands the bridge's save, one JSON per drag.
     */
    static String[] drag(String objects, String moves) throws Exception {
        String page = "var h={},saves=[],c=new Proxy({},{get:()=>()=>{}}),on=(t,f)=>h[t]=f;"
                + "var w={innerWidth:800,innerHeight:600,addEventListener:on,sketch:{objects:()=>process.argv[1],save:j=>saves.push(j)},"
                + "document:{getElementById:()=>({addEventListener:on,getContext:()=>c,getBoundingClientRect:()=>({left:0,top:0})})}};"
                + "w.window=w;require('vm').runInNewContext(require('fs').readFileSync('src/main/assets/floorplan/sketch.html','utf8')"
                + ".split('<script>')[1].split('</script>')[0],w);"
                + "JSON.parse(process.argv[2]).forEach(m=>{h.mousedown({preventDefault(){},clientX:m[0],clientY:m[1]});"
                + "h.mousemove({clientX:m[0]+m[2],clientY:m[1]+m[3]});h.mouseup({});});console.log(saves.join('\\n'));";
        Process p = new ProcessBuilder("node", "-e", page, objects, moves).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8").trim();
        assertEquals(out, 0, p.waitFor());
        return out.split("\n");
    }

    /**
     * Scullery 13 x 9 x 9 ft and Mudroom 7 x 5 x 8 ft, made on the room screen of a new loss's Sketch tab, Scullery then
     * given water category 1 and class 2 in the trip manager's Affected Area and 3 obstacles on its room screen, are dragged
     * on the sketch page: each save stores the room's four walls where it was dropped, as long as its sides, and keeps the
     * room's height and volume, obstacles, category, class, air movers and affected area (Mudroom's none).
     */
    @Test
    public void roomsMadeOnTheRoomScreenAreDraggedOnTheSketchKeepingTheirSizes() throws Exception {
        org.robolectric.android.controller.ActivityController<FpDefinitionActivity> fp = mainLevelOfNewLoss();
        DrawFloorPlanActivity2 d = plan(fp.get());
        ((android.widget.RadioButton) d.getView().findViewById(R.id.radioButton2)).performClick();
        sizes(roomScreen(fp.get(), d, -1), 1, "Scullery", "13", "9", "9");
        sizes(roomScreen(fp.get(), d, -1), 1, "Mudroom", "7", "5", "8");
        EquipmentJobsTest.damage(LossJobsTest.tripManager(), "Scullery"); // class 2, category 1
        fp.pause().resume();
        CreateAreaActivity a = roomScreen(fp.get(), d, 1); // Scullery (the Areas list is by name) reopened, its 3 obstacles typed
        ((EditText) a.findViewById(R.id.etObstacles)).setText("3");
        sizes(a, 0, "Scullery", "13", "9", "9");
        fp.pause().resume();
        Object bridge = Shadows.shadowOf(d._wView).getJavascriptInterface("sketch");
        String objects = (String) bridge.getClass().getMethod("objects").invoke(bridge);
        // the page draws Scullery (9 ft wide, 13 ft long) at (40,40) in and Mudroom right of it at (172,40): each goes 24 in right, 200 in down
        for (String json : drag(objects, "[[50,50,24,200],[180,50,24,200]]")) {
            bridge.getClass().getMethod("save", String.class).invoke(bridge, json);
            CoreJobsTest.waitFor(() -> !d._isChanged);
        }
        String scullery = one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Scullery'"), mudroom = one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Mudroom'");
        String walls = "SELECT GROUP_CONCAT(WIDTH) FROM (SELECT WIDTH FROM FLOOROBJECTWALLS WHERE PARENTID=? ORDER BY WALLINDEX)";
        String place = "SELECT CAST(ROUND(LeftValue*12) AS INTEGER)||','||CAST(ROUND(TopValue*12) AS INTEGER) FROM FLOOROBJECT WHERE ParentId=? AND Name='Wall1'";
        String sizes = "SELECT AREA_HEIGHT_DC||'|'||AREA_SQ_FEET_DC||'|'||AREA_CB_FEET_DC||'|'||AREA_OBST_NB||'|'||CAT_ID_NB||'|'||CLS_ID_NB"
                + "||'|'||AREA_ACT_AIR_MOV_NB||'|'||AREA_AFFECTED_SQ_FEET||'|'||AREA_AFFECTED_LN_FEET FROM DRY_AREA WHERE GUID_TX=?";
        assertEquals("9.0,13.0,9.0,13.0", one(walls, scullery));
        assertEquals("64,240", one(place, scullery));
        assertEquals("9.0|117.0|1053.0|3|1|2|0|60.0|0", one(sizes, scullery));
        assertEquals("5.0,7.0,5.0,7.0", one(walls, mudroom));
        assertEquals("196,240", one(place, mudroom));
        assertEquals("8.0|35.0|280.0|0|0|0|0|0.0|0", one(sizes, mudroom));
        EquipmentJobsTest.damage(LossJobsTest.tripManager(), "Scullery"); // saved again in Affected Area, its obstacles kept
        assertEquals("9.0|117.0|1053.0|3|1|2|0|60.0|0", one(sizes, scullery));
    }

    @Test
    public void pictureGuidelineListsTheAreasWithTheirTaggedPictureCounts() throws Exception {
        // the assigned loss (downloaded with its program's picture guidelines) opened from the loss list into its trip manager,
        // two rooms drawn in it, two FRONT pictures of the bath
        StartUpTest.freshDatabase();
        CoreJobsTest.downloadAssignedLosses(LossJobsTest.home(null));
        TripSelectActivity t = LossJobsTest.tripManager();
        String bath = ReadingsJobsTest.newRoom("Bath");
        ReadingsJobsTest.newRoom("Den");
        PicturesJobsTest.takePhoto(bath, "DRYAREA"); // tagged FRONT
        PicturesJobsTest.takePhoto(bath, "DRYAREA");
        // the manager's Picture step opens the guidelines; the "All" filter lists the room guideline, whose row opens its areas
        Intent i = LossJobsTest.drawerStep(t, "Picture");
        assertEquals(PictureGuideActivity.class.getName(), i.getComponent().getClassName());
        PictureGuideActivity g = Robolectric.buildActivity(PictureGuideActivity.class, i).setup().get();
        ((android.widget.RadioGroup) g.findViewById(R.id.radioGroup1)).check(R.id.radioAll);
        android.widget.ListAdapter rows = ((ListView) g.findViewById(R.id.lstvwpic)).getAdapter();
        int r = 0;
        while (rows.getView(r, null, null).findViewById(R.id.guide) == null
                || rows.getView(r, null, null).findViewById(R.id.guide).getVisibility() != android.view.View.VISIBLE
                || !((android.widget.TextView) rows.getView(r, null, null).findViewById(R.id.text1)).getText().toString().startsWith("Front ["))
            r++; // the room guideline (the loss's own guidelines come first)
        rows.getView(r, null, null).findViewById(R.id.guide).performClick();
        i = LossJobsTest.next(g);
        assertEquals(GuidelineArea.class.getName(), i.getComponent().getClassName());
        GuidelineArea a = Robolectric.buildActivity(GuidelineArea.class, i).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Main Level  > Bath [ 2 ]", ((android.widget.TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.label)).getText().toString());
        assertEquals("Main Level  > Den [ 0 ]", ((android.widget.TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.label)).getText().toString());
        assertEquals("Front of each room", ((android.widget.TextView) a.findViewById(R.id.textView47)).getText().toString());
    }
}
