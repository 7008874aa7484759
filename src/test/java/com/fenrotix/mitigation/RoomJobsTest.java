package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;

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
        ((DrawFloorPlanActivity2) ReadingsJobsTest.tab(q, "Sketch")).addNewLevel();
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

    @Test
    public void areasAreCopiedToAnotherLevel() throws Exception {
        String loss = ReadingsJobsTest.selectedLoss();
        ReadingsJobsTest.newRoom("Den"); // on "Main Level"
        saveLevel(3);
        String dest = one("SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=? AND LEVEL_NM='2nd Floor'", loss);
        DrawFloorPlanActivity2 plan = ExportJobsTest.tab(new DrawFloorPlanActivity2());
        com.fenrotix.mitigation.ui.CopyAreaDialog d = new com.fenrotix.mitigation.ui.CopyAreaDialog(plan);
        d.show();
        pick(d, R.id.spinner1, "Main Level");
        pick(d, R.id.spinner2, "2nd Floor");
        android.view.ViewGroup areas = d.findViewById(R.id.lnrUnaffectedList);
        assertEquals(1, areas.getChildCount());
        ((android.widget.CheckBox) ((android.view.ViewGroup) areas.getChildAt(0)).getChildAt(0)).setChecked(true);
        d.findViewById(R.id.buttonCopyFloor).performClick();
        ExportJobsTest.waitFor(200, () -> ReadingsJobsTest.count("SELECT * FROM DRY_AREA WHERE PARENT_ID_TX=? AND AREA_NM='Den'", dest) == 1);
        ReadingsJobsTest.idle();
        assertEquals(1, ReadingsJobsTest.count("SELECT * FROM DRY_AREA WHERE PARENT_ID_TX=? AND AREA_NM='Den'", dest));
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
