package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.fenrotix.mitigation.util.Utils;

/** Equipment by area (EquipmentAddActivity4): add air movers, stop them all. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp") // a tablet's screen: a finger taps a tree row where the tree shows it whole
public class EquipmentJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    /** Each test a fresh install, with the device's manifest check on. */
    @Before
    public void freshInstall() throws Exception {
        StartUpTest.freshDatabase();
        com.fenrotix.mitigation.util.CachedInfo._lossId = null;
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** What a test started in the background (a scan's queued asset tracks) ends within it: left running, it met the next
     *  test's fresh install (no SERVICEDATA yet), and the app's crash handler ended the test JVM (System.exit(2)). */
    @After
    public void queuedTracksSent() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        ExportJobsTest.waitFor(300, () -> "0".equals(LossJobsTest.one("SELECT COUNT(*) FROM SERVICEDATA"))
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** A loss made on the home's Create Loss tab with the room: the trip manager's Equipment step lists the level and the room;
     *  the level's row opens nothing, the room's opens its equipment screen. */
    static EquipmentAddActivity4 areaScreen(TabsFragmentActivity home, String room) throws Exception {
        LossJobsTest.tapTab(home, "Create Loss");
        LossJobsTest.fillNewLoss(home)._btnSave.performClick();
        LossJobsTest.idle(10);
        ReadingsJobsTest.newRoom(room);
        EquipmetCategorySelectActivity c = Robolectric.buildActivity(EquipmetCategorySelectActivity.class,
                LossJobsTest.drawerStep(LossJobsTest.tripManager(), "Equipment Setup")).setup().get();
        ListView rooms = (ListView) c.findViewById(R.id.listView1);
        int at = -1, other = -1;
        for (int i = 0; i < rooms.getAdapter().getCount(); i++)
            if (room.equals(rooms.getAdapter().getItem(i))) at = i; else other = i;
        while (Shadows.shadowOf(c).getNextStartedActivity() != null) ;
        rooms.performItemClick(null, other, other);
        assertNull(Shadows.shadowOf(c).getNextStartedActivity());
        rooms.performItemClick(null, at, at);
        return Robolectric.buildActivity(EquipmentAddActivity4.class, LossJobsTest.next(c)).setup().get();
    }

    /** Presses the add icon of the category row named type. */
    static void addTo(EquipmentAddActivity4 a, String type) {
        ListView lv = (ListView) a.findViewById(R.id.ListView01);
        Shadows.shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (type.equals(((TextView) row.findViewById(R.id.label)).getText().toString()))
                row.findViewById(R.id.imageView1).performClick();
        }
    }

    static int airMovers(String area) {
        return LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue='AIRMOVER'", area);
    }

    /** Opens the add dialog on the AirMover row, asks for n from startDate; returns the over-limit popup. */
    static android.app.AlertDialog addAirMovers(EquipmentAddActivity4 a, int n) {
        addTo(a, "AirMover");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EditTextAmCount)).setText("" + n);
        d.findViewById(R.id.Button01).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The buttons captioned text on the AirMover row's equipment panels of the by-area screen, in list order. */
    static java.util.List<View> panelButtons(EquipmentAddActivity4 a, String text) {
        ListView lv = (ListView) a.findViewById(R.id.ListView01);
        Shadows.shadowOf(lv).populateItems();
        java.util.List<View> found = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++)
            if ("AirMover".equals(((TextView) lv.getChildAt(i).findViewById(R.id.label)).getText().toString()))
                collect(lv.getChildAt(i).findViewById(R.id.lnrAreaLst), text, found);
        return found;
    }

    static void collect(View v, String text, java.util.List<View> found) {
        if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())) found.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), text, found);
    }

    @Test
    public void airMoversOnTheByAreaScreenNeedANoteOverTheMaximumAndAreStartedStoppedAndResetThere() throws Exception {
        EquipmentAddActivity4 a = areaScreen(LossJobsTest.home(null), "Hall");
        String area = area("Hall");
        // a room without recorded damage has a maximum of 0 air movers: two are refused without a note, added with one
        assertEquals("0", Utils.getAirMax(area));
        android.app.AlertDialog note = addAirMovers(a, 2);
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, airMovers(area));
        note = addAirMovers(a, 2);
        ((EditText) Shadows.shadowOf(note).getView()).setText("Two needed");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, airMovers(area));
        assertEquals(2, LossJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES p JOIN FLOOROBJECT f ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND p.PropertyName='StartedAt' AND p.PropertyValue<>''", area));
        assertEquals(2, panelButtons(a, "Stop").size());
        // one air mover's start moved back to yesterday
        panelButtons(a, "Start").get(0).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        java.util.Calendar y = java.util.Calendar.getInstance();
        y.add(java.util.Calendar.DAY_OF_MONTH, -1);
        ((android.widget.DatePicker) start.findViewById(R.id.DatePicker01)).updateDate(y.get(java.util.Calendar.YEAR), y.get(java.util.Calendar.MONTH), y.get(java.util.Calendar.DAY_OF_MONTH));
        start.findViewById(R.id.ButtonDone).performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        if (why != note) { // a start outside the allowed range asks for a comment
            ((EditText) Shadows.shadowOf(why).getView()).setText("Set up before the call");
            why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, LossJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES p JOIN FLOOROBJECT f ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND p.PropertyName='StartedAt' AND p.PropertyValue LIKE ?", area,
                (y.get(java.util.Calendar.MONTH) + 1) + "/" + y.get(java.util.Calendar.DAY_OF_MONTH) + "/" + y.get(java.util.Calendar.YEAR) + " %"));
        // that air mover's Stop, picked today (the picker opens on 1/1/1970 under Robolectric, before the start), stores its stop; its Reset clears it
        String stopped = "SELECT * FROM FLOOROBJECTPROPERTIES p JOIN FLOOROBJECT f ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND p.PropertyName='StoppedAt' AND p.PropertyValue LIKE ?";
        java.util.Calendar t = java.util.Calendar.getInstance();
        String today = (t.get(java.util.Calendar.MONTH) + 1) + "/" + t.get(java.util.Calendar.DAY_OF_MONTH) + "/" + t.get(java.util.Calendar.YEAR) + " %";
        panelButtons(a, "Stop").get(0).performClick();
        Dialog stop = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) stop.findViewById(R.id.DatePicker01)).updateDate(t.get(java.util.Calendar.YEAR), t.get(java.util.Calendar.MONTH), t.get(java.util.Calendar.DAY_OF_MONTH));
        stop.findViewById(R.id.ButtonDone).performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != why) { // a stop read as outside the allowed range asks for a comment too
            ((EditText) Shadows.shadowOf(ask).getView()).setText("Dry at the visit");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, LossJobsTest.count(stopped, area, today));
        panelButtons(a, "Reset").get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, LossJobsTest.count(stopped, area, "_%"));
        // the top bar's Stop gives every air mover its stop date
        a.findViewById(R.id.imageViewStop).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonDone).performClick();
        assertEquals(2, LossJobsTest.count(stopped, area, "_%"));
        // ten more air movers: the list scrolls in the room left, the type picker and the buttons below it stay in the window
        note = addAirMovers(a, 10);
        ((EditText) Shadows.shadowOf(note).getView()).setText("Ten more needed");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(12, airMovers(area));
        LossJobsTest.inWindow(a.findViewById(R.id.SpinnerOtherEquipments), a.findViewById(R.id.imageViewRest), a.findViewById(R.id.imageViewStop),
                a.findViewById(R.id.imageViewDelete), a.findViewById(R.id.Button02), a.findViewById(R.id.imageButton), a.findViewById(R.id.Button05),
                a.findViewById(R.id.qrcode));
    }

    /** A user opens the downloaded loss: home after the licence, My Losses' Assign downloads it (the only one, so selected),
     *  the rooms are made on their screens, Export opens the loss workspace. */
    static QuickmenuTabActivity workspace(String... rooms) throws Exception {
        TabsFragmentActivity t = CoreJobsTest.home(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // master data: later
        MyLoss m = (MyLoss) t.getSupportFragmentManager().findFragmentByTag("My Losses");
        m.getView().findViewById(R.id.BtnAssign).performClick();
        CoreJobsTest.waitFor(() -> LossJobsTest.count("SELECT * FROM LOSS WHERE GUID_TX=?", CoreJobsTest.LOSS) == 1);
        LossJobsTest.idle(5);
        // no loss was selected yet, so the download ends in a "not found" toast: the list shows the loss once My Losses is opened again
        t.mTabHost.setCurrentTab(1);
        t.mTabHost.setCurrentTab(0);
        LossJobsTest.idle(2);
        m = (MyLoss) t.getSupportFragmentManager().findFragmentByTag("My Losses");
        assertEquals(CoreJobsTest.LOSS, Utils.getKeyValue("LOSSID"));
        for (String r : rooms) ReadingsJobsTest.newRoom(r);
        while (Shadows.shadowOf(t).getNextStartedActivity() != null) ;
        m.getView().findViewById(R.id.BtnExport).performClick();
        Intent q = LossJobsTest.next(t);
        assertEquals(QuickmenuTabActivity.class.getName(), q.getComponent().getClassName());
        return Robolectric.buildActivity(QuickmenuTabActivity.class, q).setup().get();
    }

    /** The workspace's Equipment tab, selected as the user selects it. */
    static EquipmentsAddActivity equipmentTab(QuickmenuTabActivity q) throws Exception {
        q.setCurrentTab(com.fenrotix.mitigation.util.CachedInfo._equipmentTabActivity);
        LossJobsTest.idle(4);
        return (EquipmentsAddActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** Taps the tree row captioned name (the loss, a level or a room) with a finger, then Show Equipment: the tab opens on its Summary. */
    @SuppressWarnings("unchecked")
    static EquipmentsAddActivity pick(EquipmentsAddActivity f, String name) throws Exception {
        ListView tree = (ListView) f.getView().findViewById(R.id.mainTreeView);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            if (LossJobsTest.texts(row).contains(name)) {
                LossJobsTest.tapRow(tree, i);
                f.getView().findViewById(R.id.BtnShowEquip).performClick();
                return f;
            }
            com.fenrotix.mitigation.treeview.TreeNodeInfo<?> n = ((com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter<Long>) tree.getAdapter())
                    .getManager().getNodeInfo((Long) tree.getAdapter().getItem(i));
            if (n.isWithChildren() && !n.isExpanded()) ((android.view.ViewGroup) row).getChildAt(0).performClick(); // its expand arrow
        }
        throw new AssertionError("no tree row " + name);
    }

    /** The Equipment tab of the opened loss with the room (made on its screens) picked in the tree. */
    static EquipmentsAddActivity roomTab(String room) throws Exception {
        return pick(equipmentTab(workspace(room)), room);
    }

    static String area(String room) {
        return LossJobsTest.one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM=?", room);
    }

    /** Lays the screen out in an 800 x 1280 window as a device does: the view is on it with room (not 0 px, not below the window). */
    static void onScreen(View root, View v) {
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1280);
        android.graphics.Rect r = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()); // what of v each parent leaves visible
        for (View c = v; c != root; c = (View) c.getParent()) {
            View p = (View) c.getParent();
            r.offset(c.getLeft() - p.getScrollX(), c.getTop() - p.getScrollY());
            if (!r.intersect(0, 0, p.getWidth(), p.getHeight())) r.setEmpty();
        }
        org.junit.Assert.assertTrue(v.isShown() && r.width() > 0 && r.height() > 0);
    }

    /** The list is on the 800 x 1280 screen and draws every row of its adapter (a list measured inside a ScrollView draws one). */
    static void showsAllRows(View root, android.widget.AbsListView list) {
        onScreen(root, list);
        assertEquals(list.getCount(), list.getChildCount());
        org.junit.Assert.assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
    }

    @Test
    public void equipmentTabOfAnOpenedLossListsItsRoomsAndEachRoomsEquipment() throws Exception {
        EquipmentsAddActivity f = equipmentTab(workspace("Study", "Hall"));
        View root = f.getView();
        ListView tree = (ListView) root.findViewById(R.id.mainTreeView);
        assertEquals("Pat Kim|||Quote|", LossJobsTest.texts(tree.getAdapter().getView(0, null, tree))); // the loss, shown by its owner
        assertEquals("Please select loss/level/area", ((TextView) root.findViewById(R.id.txtNoArea)).getText().toString());
        pick(f, "Hall");
        assertEquals(View.GONE, root.findViewById(R.id.txtNoArea).getVisibility());
        assertEquals("Selected area is not added to any drying chamber", ((TextView) root.findViewById(R.id.TextViewDcName)).getText().toString());
        // a mat added in the Hall is listed under it, not under the Study
        ((android.widget.Spinner) root.findViewById(R.id.SpinEquipType)).setSelection(4);
        root.findViewById(R.id.BtnAddEquipment1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
        LossJobsTest.idle(2);
        assertEquals(1, f.checkBoxes().size());
        assertEquals("R/M1", LossJobsTest.one("SELECT f.Name FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue='RESCUEMAT'", area("Hall")));
        assertEquals("Hall", selectedRoom(tree));
        pick(f, "Study");
        assertEquals(0, f.checkBoxes().size());
        assertEquals("Study", selectedRoom(tree)); // the tapped room drawn selected, the Hall plain again
    }

    /** The captions of the tree's shown rows that the adapter draws selected (seltreeviewbgrnd behind the row's own view), "|"-joined. */
    static String selectedRoom(ListView tree) {
        java.util.List<String> selected = new java.util.ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            View bound = ((android.view.ViewGroup) ((android.view.ViewGroup) tree.getChildAt(i)).getChildAt(1)).getChildAt(0);
            if (bound.getBackground() != null && Shadows.shadowOf(bound.getBackground()).getCreatedFromResId() == R.drawable.seltreeviewbgrnd)
                selected.add(((TextView) bound.findViewById(R.id.demo_list_item_description)).getText().toString());
        }
        return String.join("|", selected);
    }

    /** The image buttons of the equipment row: camera, delete, edit, pictures. */
    static java.util.List<View> rowButtons(EquipmentsAddActivity f, String id) {
        android.widget.TableRow row = null;
        for (android.widget.CheckBox cb : f.checkBoxes())
            if (id.equals(cb.getTag().toString())) row = (android.widget.TableRow) cb.getParent();
        java.util.List<View> buttons = new java.util.ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof android.widget.ImageButton) buttons.add(row.getChildAt(i));
        return buttons;
    }

    static String property(String id, String name) {
        return LossJobsTest.one("SELECT PropertyValue FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PropertyName=? AND Active='1'", id, name);
    }

    @Test
    public void rowCameraOpensTheCameraForThatEquipmentAndTheUnknownNameLinkSetsItsType() throws Exception {
        EquipmentsAddActivity f = roomTab("Lobby");
        String area = area("Lobby");
        // the row's camera opens the app's camera for a picture of that equipment
        String mat = tabWithMat(f, area);
        rowButtons(f, mat).get(0).performClick();
        Intent cam = LossJobsTest.next(f.getActivity());
        assertEquals(com.fenrotix.mitigation.camera.CustomCameraActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals(mat, cam.getStringExtra("ParentId"));
        assertEquals("EQP", cam.getStringExtra("ParentType"));
        // a scanned barcode of no known type is listed with an "[ Unknown ]" link; the link sets its type
        Dialog p = unknownTypeDialog(f, "Lobby", "EQ-7001");
        ((android.widget.Spinner) p.findViewById(R.id.spinequipType)).setSelection(4); // Rescuemat
        LossJobsTest.idle(2);
        ((EditText) p.findViewById(R.id.EditTextLabel)).setText("By the door");
        p.findViewById(R.id.ButtonAdd).performClick();
        LossJobsTest.idle(2);
        String eq = LossJobsTest.one("SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE PropertyName='Barcode' AND PropertyValue='EQ-7001'");
        assertEquals("R/M2", LossJobsTest.one("SELECT Name FROM FLOOROBJECT WHERE UniqueId=?", eq));
        assertEquals("RESCUEMAT", LossJobsTest.one("SELECT UPPER(PropertyValue) FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PropertyName='EquipmentType'", eq));
    }

    /** Scans a barcode of no known type into the tab and taps its "[ Unknown ]" link in the room's list: answers the type dialog it opens. */
    static Dialog unknownTypeDialog(EquipmentsAddActivity f, String room, String barcode) throws Exception {
        f.getView().findViewById(R.id.BtnScan).performClick();
        ((com.fenrotix.mitigation.ui.ScannedEquipmentArea) ShadowDialog.getLatestDialog()).submitAction(barcode);
        ShadowDialog.getLatestDialog().dismiss();
        ((android.widget.Spinner) f.getView().findViewById(R.id.SpinEquipType)).setSelection(0); // All
        pick(f, room);
        TextView link = null;
        for (android.widget.CheckBox cb : f.checkBoxes())
            for (int i = 0; i < ((android.view.ViewGroup) cb.getParent()).getChildCount(); i++) {
                View v = ((android.view.ViewGroup) cb.getParent()).getChildAt(i);
                if (v instanceof TextView && !(v instanceof android.widget.CheckBox) && ((TextView) v).getText().toString().endsWith("[ Unknown ]")) link = (TextView) v;
            }
        link.performClick();
        Dialog p = ShadowDialog.getLatestDialog();
        assertEquals(com.fenrotix.mitigation.ui.EquipmentPropertiesDialog.class, p.getClass());
        return p;
    }

    @Test
    public void unknownBarcodeSetToAnAirMoverAfterLookingAtTheDehumidifierModelsSavesItsThirdSubtype() throws Exception {
        EquipmentsAddActivity f = roomTab("Hall");
        f.getView().findViewById(R.id.BtnDwnldEquip).performClick();
        CoreJobsTest.waitFor(() -> LossJobsTest.count("SELECT * FROM LGR_HUMIDITY") > 0);
        LossJobsTest.idle(10);
        Dialog p = unknownTypeDialog(f, "Hall", "EQ-7002");
        ((android.widget.Spinner) p.findViewById(R.id.spinequipType)).setSelection(1); // Dehumidifier: the two LGR models
        LossJobsTest.idle(2);
        ((android.widget.Spinner) p.findViewById(R.id.spinequipType)).setSelection(0); // Airmover
        LossJobsTest.idle(2);
        ((android.widget.Spinner) p.findViewById(R.id.spinSubType)).setSelection(2); // Other
        p.findViewById(R.id.ButtonAdd).performClick();
        LossJobsTest.idle(2);
        String eq = LossJobsTest.one("SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE PropertyName='Barcode' AND PropertyValue='EQ-7002'");
        assertEquals("AirMover", property(eq, "EquipmentType"));
        assertEquals("Other", property(eq, "AirMoverType"));
    }

    @Test
    public void rowEditSavesTheLabelAndBarcodeAndRefusesATickedEmptyStart() throws Exception {
        EquipmentsAddActivity f = roomTab("Den");
        String mat = tabWithMat(f, area("Den"));
        rowButtons(f, mat).get(2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(EquipmentEditDialog.class, d.getClass());
        ((EditText) d.findViewById(R.id.EditTextStDate)).setText("");
        ((android.widget.CheckBox) d.findViewById(R.id.cbUpdtStart)).setChecked(true);
        d.findViewById(R.id.ButtonSave).performClick();
        assertEquals("Start date can't be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) d.findViewById(R.id.cbUpdtStart)).setChecked(false);
        ((EditText) d.findViewById(R.id.EditTextLabel)).setText("Blue mat");
        ((EditText) d.findViewById(R.id.EditTextBCode)).setText("TB-3301");
        d.findViewById(R.id.ButtonSave).performClick();
        LossJobsTest.idle(2);
        assertEquals("Blue mat", property(mat, "Label"));
        assertEquals("TB-3301", property(mat, "Barcode"));
        org.junit.Assert.assertFalse(d.isShowing());
        // a changed barcode replaces the stored one
        editBarcode(f, mat, "TB-3309");
        assertEquals("TB-3309", property(mat, "Barcode"));
        // a second mat changed to that barcode: after the warning's OK it holds it and the first mat none
        f.getView().findViewById(R.id.BtnAddEquipment1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
        String mat2 = LossJobsTest.one("SELECT f.UniqueId FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue='RESCUEMAT' AND f.UniqueId<>?", area("Den"), mat);
        editBarcode(f, mat2, "TB-3301");
        editBarcode(f, mat2, "TB-3309");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LossJobsTest.idle(2);
        assertEquals("TB-3309", property(mat2, "Barcode"));
        assertEquals("", property(mat, "Barcode"));
    }

    /** The row's Edit, its barcode changed, Save. */
    static void editBarcode(EquipmentsAddActivity f, String id, String barcode) throws Exception {
        rowButtons(f, id).get(2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EditTextBCode)).setText(barcode);
        d.findViewById(R.id.ButtonSave).performClick();
        LossJobsTest.idle(2);
    }

    /**
     * The Equipment tab with the room in a drying chamber (made on the chamber screens of the opened loss's trip manager,
     * its row found in the loss list: the download also brings a loss an earlier test's scanned equipment sent to the stub).
     */
    static EquipmentsAddActivity chamberRoomTab(String room) throws Exception {
        QuickmenuTabActivity q = workspace(room);
        ListView losses = (ListView) Robolectric.buildActivity(LossListActivity.class).setup().get().findViewById(R.id.lvLossList);
        int row = 0;
        while (!CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.Loss) losses.getAdapter().getItem(row)).get_guid_tx())) row++;
        chamber(LossJobsTest.tripManager(row), room + " chamber");
        return pick(equipmentTab(q), room);
    }

    /** The trip manager's Drying Chambers: Add opens the chamber form, whose save opens the area list; every free area is ticked and saved. */
    static void chamber(TripSelectActivity t, String name) throws Exception {
        SelectDryingChamberActivity s = Robolectric.buildActivity(SelectDryingChamberActivity.class, LossJobsTest.drawerStep(t, "Drying Chambers")).setup().get();
        s.findViewById(R.id.ButtonAddDc).performClick();
        AddDcActivity d = Robolectric.buildActivity(AddDcActivity.class, LossJobsTest.next(s)).setup().get();
        d._efName.setText(name);
        d._btnSave.performClick();
        AddAreaToDcActivity a = Robolectric.buildActivity(AddAreaToDcActivity.class, LossJobsTest.next(d)).setup().get();
        android.widget.TableLayout tl = (android.widget.TableLayout) a.findViewById(R.id.TableLayoutDryAreas);
        for (int r = 0; r < tl.getChildCount(); r++) {
            View v = ((android.view.ViewGroup) tl.getChildAt(r)).getChildAt(0);
            if (v instanceof android.widget.CheckBox && v.isEnabled()) ((android.widget.CheckBox) v).setChecked(true);
        }
        a.findViewById(R.id.BtnSaveAreaUnderDc).performClick();
        LossJobsTest.idle(2);
        assertEquals(1, LossJobsTest.count("SELECT * FROM DRY_CHAMBER WHERE CHAMBER_NM=?", name));
    }

    static int ofType(String area, String type) {
        return LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue=?", area, type);
    }

    @Test
    public void airScrubberTypesComeWithTheEquipmentDownloadAndOneIsAdded() throws Exception {
        EquipmentsAddActivity f = chamberRoomTab("Attic");
        View root = f.getView();
        ((android.widget.Spinner) root.findViewById(R.id.SpinEquipType)).setSelection(2); // AirScrubber
        root.findViewById(R.id.BtnAddEquipment1).performClick();
        // before the download there is no scrubber type to add
        assertEquals("Dehumidifiers not found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ButtonAdd).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        root.findViewById(R.id.BtnDwnldEquip).performClick();
        CoreJobsTest.waitFor(() -> LossJobsTest.count("SELECT * FROM MT_EQUIPMENTS") > 0);
        LossJobsTest.idle(10);
        root.findViewById(R.id.BtnAddEquipment1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.Spinner types = (android.widget.Spinner) d.findViewById(R.id.SpinnerEqp);
        org.junit.Assert.assertTrue(types.getCount() > 1);
        d.findViewById(R.id.ButtonAdd).performClick(); // still on "Select"
        assertEquals("Select item that you want to save", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        types.setSelection(1);
        LossJobsTest.idle(2);
        d.findViewById(R.id.ButtonAdd).performClick();
        LossJobsTest.idle(2);
        assertEquals("Saved successfully", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, ofType(area("Attic"), "AIRSCRUBBER"));
    }

    /** Add on the Dehumidifier type opens the recommendation dialog; its "Detail" page is the form that adds. */
    static DetailRecomFragment dehuForm(EquipmentsAddActivity f) throws Exception {
        f.getView().findViewById(R.id.BtnAddEquipment1).performClick();
        return detailPage(f);
    }

    /** The shown recommendation dialog's own "Detail" choice (not the LGR radio1 of the detailed page in its frame); returns that page. */
    static DetailRecomFragment detailPage(EquipmentsAddActivity f) throws Exception {
        LossJobsTest.idle(4);
        return detailPage((com.fenrotix.mitigation.ui.DehuRecoFragDlg) f.getParentFragmentManager().findFragmentByTag("dialog"));
    }

    static DetailRecomFragment detailPage(com.fenrotix.mitigation.ui.DehuRecoFragDlg dlg) throws Exception {
        android.view.ViewGroup own = (android.view.ViewGroup) dlg.getView();
        for (int i = 0; i < own.getChildCount(); i++)
            if (own.getChildAt(i).getId() == R.id.radioGroup1) ((android.widget.RadioGroup) own.getChildAt(i)).check(R.id.radio1);
        LossJobsTest.idle(2);
        DetailRecomFragment rec = null;
        for (androidx.fragment.app.Fragment c : dlg.getChildFragmentManager().getFragments())
            if (c instanceof DetailRecomFragment && c.getView() != null) rec = (DetailRecomFragment) c;
        return rec;
    }

    /** The Equipment tab of the room in a drying chamber, the dehumidifier models downloaded and the Dehumidifier type chosen. */
    static EquipmentsAddActivity dehuTab(String room) throws Exception {
        EquipmentsAddActivity f = chamberRoomTab(room);
        View root = f.getView();
        root.findViewById(R.id.BtnDwnldEquip).performClick();
        CoreJobsTest.waitFor(() -> LossJobsTest.count("SELECT * FROM LGR_HUMIDITY") > 0);
        LossJobsTest.idle(10);
        ((android.widget.Spinner) root.findViewById(R.id.SpinEquipType)).setSelection(3); // Dehumidifier
        return f;
    }

    @Test
    public void dehumidifierModelsComeWithTheEquipmentDownloadAndOneIsAddedFromTheTab() throws Exception {
        EquipmentsAddActivity f = dehuTab("Basement");
        DetailRecomFragment rec = dehuForm(f);
        rec.getView().findViewById(R.id.buttonSave).performClick(); // still on "Select"
        assertEquals("Please select a dehu type.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        LossJobsTest.idle(2);
        assertEquals(0, ofType(area("Basement"), "DEHUMIDIFIER"));
        rec = detailPage(f); // the refused save leaves the dialog open
        android.widget.Spinner models = (android.widget.Spinner) rec.getView().findViewById(R.id.spinnerDehu);
        org.junit.Assert.assertTrue(models.getCount() > 1);
        models.setSelection(1);
        LossJobsTest.idle(2);
        rec.getView().findViewById(R.id.buttonSave).performClick();
        LossJobsTest.idle(4);
        assertEquals(1, ofType(area("Basement"), "DEHUMIDIFIER"));
        assertEquals(1, f.checkBoxes().size());
    }

    /** The tablet turns while the recommendation is open: the workspace comes back with the dialog on its room, whose Detail page still adds. */
    @Test
    public void dehuRecommendationOpenWhenTheTabletTurnsComesBackOnItsRoomAndAdds() throws Exception {
        EquipmentsAddActivity f = dehuTab("Basement");
        dehuForm(f);
        android.app.Activity before = f.getActivity();
        org.robolectric.RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        before.recreate();
        LossJobsTest.idle(4);
        QuickmenuTabActivity q = null;
        for (android.app.Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED))
            if (a instanceof QuickmenuTabActivity && a != before) q = (QuickmenuTabActivity) a;
        com.fenrotix.mitigation.ui.DehuRecoFragDlg dlg = (com.fenrotix.mitigation.ui.DehuRecoFragDlg) q.getSupportFragmentManager().findFragmentByTag("dialog");
        org.junit.Assert.assertTrue(dlg.getDialog().isShowing());
        DetailRecomFragment rec = detailPage(dlg);
        ((android.widget.Spinner) rec.getView().findViewById(R.id.spinnerDehu)).setSelection(1);
        LossJobsTest.idle(2);
        rec.getView().findViewById(R.id.buttonSave).performClick();
        LossJobsTest.idle(4);
        assertEquals(1, ofType(area("Basement"), "DEHUMIDIFIER"));
        assertNull(q.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** The older equipment screen's Recommendation on a classed chamber room, the Detailed page picked, then the tablet turns:
     *  the screen comes back on that page of the room, and Simple shows the room's chamber volume. */
    @Test
    public void olderDehuRecommendationOnItsDetailedPageComesBackOnItsRoomWhenTheTabletTurns() throws Exception {
        damage(DryingJobsTest.roomInAChamber("Den"), "Den");
        EquipmentViewActivity3 v = Robolectric.buildActivity(EquipmentViewActivity3.class, new Intent().putExtra("areaGuid", area("Den"))).setup().get();
        android.widget.Spinner areas = (android.widget.Spinner) v.findViewById(R.id.SpinnerAreaDehu);
        int pos = 0;
        while (!"Den".equals(areas.getAdapter().getItem(pos))) pos++;
        areas.getOnItemSelectedListener().onItemSelected(areas, null, pos, pos); // the spinner's own handler (no layout timing)
        v.findViewById(R.id.Button01).performClick();
        org.robolectric.android.controller.ActivityController<DehuRecommendationActivity> c
                = Robolectric.buildActivity(DehuRecommendationActivity.class, LossJobsTest.next(v)).setup();
        c.get().findViewById(R.id.radio1).performClick(); // Detailed
        LossJobsTest.idle(2);
        org.robolectric.RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        c.recreate();
        LossJobsTest.idle(4);
        View f = c.get().findViewById(R.id.frm1);
        assertEquals("Den chamber Base PPD:14", ((TextView) f.findViewById(R.id.textViewBasePints)).getText().toString());
        ((android.view.ViewGroup) f.getParent()).getChildAt(2).findViewById(R.id.radio0).performClick(); // the screen's Simple, not the page's Desiccant
        LossJobsTest.idle(2);
        String shown = LossJobsTest.texts(f);
        org.junit.Assert.assertTrue(shown, shown.contains("Den chamber\nVolume: 960 cu ft"));
    }

    @Test
    public void scannedBarcodeIsPlacedInTheSelectedRoom() throws Exception {
        EquipmentsAddActivity f = roomTab("Garage");
        String area = area("Garage");
        f.getView().findViewById(R.id.BtnScan).performClick();
        ((com.fenrotix.mitigation.ui.ScannedEquipmentArea) ShadowDialog.getLatestDialog()).submitAction("EQ-5001");
        assertEquals(1, LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='Barcode' AND p.PropertyValue='EQ-5001'", area));
    }

    /** A quick-start QR code as printed: https://host/path/<manufacturer>_<url-encoded AES payload model_identifier_flag>. */
    static String qsCode(String mfg, String key, String payload) throws Exception {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        String enc = java.util.Base64.getEncoder().encodeToString(c.doFinal(payload.getBytes("UTF-8")));
        return "https://qs.example/e/" + mfg + "_" + java.net.URLEncoder.encode(enc, "UTF-8");
    }

    /** The dialog's camera scanner reads text: its decode callback gets the result as ZXing hands it over. */
    static void cameraScan(Dialog scan, String text) throws Exception {
        scan.findViewById(R.id.imgCamera).performClick();
        com.journeyapps.barcodescanner.DecoratedBarcodeView v = (com.journeyapps.barcodescanner.DecoratedBarcodeView)
                ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        java.lang.reflect.Field f = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((com.journeyapps.barcodescanner.BarcodeCallback) f.get(v.getBarcodeView())).barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null));
    }

    static final String QR_SERIAL = "QADH1234SN00000001";

    /** The quick-start QR code of the stub's dehumidifier model (maker QA, whose key the Assets Master download brings). */
    static String qr() throws Exception {
        return qsCode("QA", "0123456789abcdef", "DH1234_SN00000001_false");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp") // the dialog sizes its panel by the screen
    public void scannedQrCodeIsDecodedIntoAssetRowsPlacedInTheRoomAndStoppedInPullMode() throws Exception {
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(DownloadJobsTest.download("QSManufacturerKeys", 14)); // "Assets Master"
        String area = ReadingsJobsTest.newRoom("Laundry");
        EquipmentsAddActivity f = pick(equipmentTab(q), "Laundry");
        f.getView().findViewById(R.id.BtnScan).performClick();
        Dialog scan = ShadowDialog.getLatestDialog();
        cameraScan(scan, qr());
        cameraScan(scan, qsCode("QA", "0123456789abcdef", "AM0900_SN00000002_false"));
        // both scanned codes are rows of the list to place in, each serial, name and figure readable on the dialog
        android.widget.TableLayout rows = scan.findViewById(R.id.TableLayoutData);
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++)
            for (int c : new int[] {R.id.textViewSrlTxt, R.id.textViewNameTxt, R.id.textViewAhamTxt, R.id.textViewUrlTxt})
                onScreen(scan.getWindow().getDecorView(), rows.getChildAt(i).findViewById(c));
        // each row names its model's type and shows the model's AHAM, SCFM, amperage and voltage
        assertEquals("QADH1234SN00000001|LGR {DEHUMIDIFIER}|70.0|--|7.0|115.0|Go to url|", LossJobsTest.texts(rows.getChildAt(0)));
        assertEquals("QAAM0900SN00000002|Velo Pro {AIRMOVER}|--|900.0|2.0|115.0|Go to url|", LossJobsTest.texts(rows.getChildAt(1)));
        scan.findViewById(R.id.imgDone).performClick();
        assertEquals(qr(), LossJobsTest.one("SELECT EquipmentURL FROM QSEquipment WHERE MICA_Asset_Serial=? AND ModelNumber='DH1234'", QR_SERIAL));
        assertEquals("QA_DH1234_SN00000001_0", LossJobsTest.one("SELECT QSCode FROM AT_EquipmentMaster WHERE BARCODE=? AND EQUIPMENT_TYPE='DEHU'", QR_SERIAL));
        String placed = "SELECT f.UniqueId FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='Barcode' AND p.PropertyValue=?";
        String fo = LossJobsTest.one(placed, area, QR_SERIAL);
        assertEquals("", stoppedAt(fo));
        assertEquals("DEHUMIDIFIER", property(fo, "EquipmentType"));
        assertEquals("AIRMOVER", property(LossJobsTest.one(placed, area, "QAAM0900SN00000002"), "EquipmentType"));
        // scanned again in pull mode: stopped, and the raw QR text is not also checked in as a pulled-out barcode
        scan.findViewById(R.id.btnScanout).performClick();
        cameraScan(scan, qr());
        assertEquals(false, stoppedAt(fo).isEmpty());
        assertEquals(0, LossJobsTest.count("SELECT * FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE LIKE 'https://qs.example/%'"));
    }

    @Test
    public void qrCodeScannedFromTheAreaScreenIsPlacedInThatArea() throws Exception {
        EquipmentAddActivity4 a = areaScreen(DownloadJobsTest.download("QSManufacturerKeys", 14), "Utility");
        a.findViewById(R.id.qrcode).performClick();
        Dialog scan = ShadowDialog.getLatestDialog();
        cameraScan(scan, qr());
        scan.findViewById(R.id.imgDone).performClick();
        assertEquals(1, LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='Barcode' AND p.PropertyValue=?", area("Utility"), QR_SERIAL));
    }

    @Test
    public void thirdPartyEquipmentOfTheLinkedJobIsPlacedInTheRoomAndARefusedMoveIsSentOnTheNextStart() throws Exception {
        EquipmentsAddActivity f = chamberRoomTab("Office");
        String area = area("Office");
        // the loss came linked to a third-party job: the tab's third-party button downloads the franchise's equipment and lists it
        View dash = f.getView().findViewById(R.id.BtnDashEqp);
        assertEquals(View.VISIBLE, dash.getVisibility());
        dash.performClick();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof com.fenrotix.mitigation.ui.DashInventoryDialog); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Main warehouse", LossJobsTest.one("SELECT SiteText FROM ThirdPartyEquipmentSites WHERE SiteUniqueId='site-01'"));
        d.findViewById(R.id.imgDone).performClick();
        assertEquals("At least one equipment must be selected to save.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.Spinner) d.findViewById(R.id.SpinEquipType)).setSelection(3); // Dehumidifier
        LossJobsTest.idle(2);
        ((EditText) d.findViewById(R.id.etEqpName)).setText("R-");
        java.util.List<View> rows = new java.util.ArrayList<>();
        collect(d.findViewById(R.id.TableLayoutData), "R-3001", rows); // the row's box, captioned with its barcode
        ((android.widget.CheckBox) rows.get(0)).setChecked(true);
        // Scan reads two barcodes the inventory holds: both are listed, ticked and placed
        d.findViewById(R.id.BtnScan).performClick();
        com.fenrotix.mitigation.ui.ScannerDialog scan = (com.fenrotix.mitigation.ui.ScannerDialog) ShadowDialog.getLatestDialog();
        for (String code : new String[] {"R-3001", "R-3002"})
            scan.handleResult(new com.google.zxing.Result(code, null, null, com.google.zxing.BarcodeFormat.CODE_128));
        scan.dismiss();
        LossJobsTest.idle(2);
        rows.clear();
        for (String code : new String[] {"R-3001", "R-3002"}) collect(d.findViewById(R.id.TableLayoutData), code, rows);
        assertEquals(2, rows.size());
        org.junit.Assert.assertTrue(((android.widget.CheckBox) rows.get(0)).isChecked() && ((android.widget.CheckBox) rows.get(1)).isChecked());
        // the server refuses the move (the password was changed there): the equipment is placed and its move queued
        com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password = "wrong";
        d.findViewById(R.id.imgDone).performClick();
        CoreJobsTest.waitFor(() -> LossJobsTest.count("SELECT * FROM TPEUploadQueue WHERE EquipmentUniqueId='tp-0001'") == 1);
        assertEquals(2, LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='Barcode' AND p.PropertyValue IN ('R-3001','R-3002')", area));
        // the next start signs in again; the home screen's upload service sends the queued move
        Intent next = StartUpTest.launch();
        if (LoginActivity.class.getName().equals(next.getComponent().getClassName()))
            next = LoginTest.submit(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo");
        Robolectric.buildActivity(TabsFragmentActivity.class, next).setup();
        Intent svc;
        while ((svc = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !com.fenrotix.mitigation.util.TPEJsonUploadService.class.getName().equals(svc.getComponent().getClassName())) ;
        Robolectric.buildIntentService(com.fenrotix.mitigation.util.TPEJsonUploadService.class, svc).create().startCommand(0, 1);
        CoreJobsTest.waitFor(() -> LossJobsTest.count("SELECT * FROM TPEUploadQueue") == 0);
        assertEquals("1", LossJobsTest.one("SELECT Synched FROM ThirdPartyEquipmentCurrentLocations WHERE EquipmentUniqueId='tp-0001' AND SiteType='JOB'"));
        String log = new String(java.nio.file.Files.readAllBytes(ExportJobsTest.stubState().resolve("MOVE_THIRDPARTY_EQUIPMENT.log")), "UTF-8");
        org.junit.Assert.assertTrue(log, log.contains("\"barCodeText\":\"R-3001\""));
    }

    /** A room drawn on the sketch and put in a chamber: a third-party dehumidifier ticked on its Equipment tab is drawn beside the room, not at the plan's corner. */
    @Test
    public void thirdPartyDehumidifierIsPlacedBesideItsSketchedRoom() throws Exception {
        QuickmenuTabActivity q = workspace();
        ReadingsJobsTest.clickText(ReadingsJobsTest.tab(q, "Sketch").getView(), "Add Level");
        CreateLevelActivity l = Robolectric.buildActivity(CreateLevelActivity.class, LossJobsTest.next(q)).setup().get();
        ((android.widget.Spinner) l.findViewById(R.id.Spinnerlevel)).setSelection(1);
        l.findViewById(R.id.btnSave).performClick();
        FpDefinitionActivity fp = Robolectric.buildActivity(FpDefinitionActivity.class, LossJobsTest.next(l)).setup().get();
        DrawFloorPlanActivity2 sketch = (DrawFloorPlanActivity2) fp.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Object bridge = Shadows.shadowOf(sketch._wView).getJavascriptInterface("sketch");
        bridge.getClass().getMethod("save", String.class).invoke(bridge, "[" + PicturesJobsTest.room("room-1", "Room 1") + "]");
        CoreJobsTest.waitFor(() -> !sketch._isChanged);
        ListView losses = (ListView) Robolectric.buildActivity(LossListActivity.class).setup().get().findViewById(R.id.lvLossList);
        int row = 0;
        while (!CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.Loss) losses.getAdapter().getItem(row)).get_guid_tx())) row++;
        chamber(LossJobsTest.tripManager(row), "Room 1 chamber");
        EquipmentsAddActivity f = pick(equipmentTab(q), "Room 1");
        f.getView().findViewById(R.id.BtnDashEqp).performClick();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof com.fenrotix.mitigation.ui.DashInventoryDialog); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.SpinEquipType)).setSelection(3); // Dehumidifier
        LossJobsTest.idle(2);
        java.util.List<View> rows = new java.util.ArrayList<>();
        collect(d.findViewById(R.id.TableLayoutData), "R-3001", rows);
        ((android.widget.CheckBox) rows.get(0)).setChecked(true);
        String pwd = com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password;
        com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password = "wrong"; // the move is refused: the stub keeps R-3001 at its warehouse for the other tests
        d.findViewById(R.id.imgDone).performClick();
        String placed = "SELECT f.LeftValue || ',' || f.TopValue FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId='room-1' AND f.Active='1' AND p.PropertyName='Barcode' AND p.PropertyValue='R-3001'";
        CoreJobsTest.waitFor(() -> LossJobsTest.one(placed) != null);
        com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password = pwd;
        // the room's top left corner is at 40 in (3.3 ft): the first dehumidifier is stored 1.1 ft on from 3 ft, in whole feet
        assertEquals("4,4", LossJobsTest.one(placed));
    }

    /** The Equipment tab on a new room holding one rescue mat; returns the mat's id. */
    static String tabWithMat(EquipmentsAddActivity f, String area) {
        ((android.widget.Spinner) f.getView().findViewById(R.id.SpinEquipType)).setSelection(4);
        f.getView().findViewById(R.id.BtnAddEquipment1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
        return LossJobsTest.one("SELECT f.UniqueId FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue='RESCUEMAT'", area);
    }

    static void tick(EquipmentsAddActivity f, String id) {
        for (android.widget.CheckBox cb : f.checkBoxes())
            if (id.equals(cb.getTag().toString())) cb.setChecked(true);
    }

    static String stoppedAt(String id) {
        return LossJobsTest.one("SELECT PropertyValue FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PropertyName='StoppedAt'", id);
    }

    @Test
    public void removeSelectedDeactivatesTheEquipment() throws Exception {
        EquipmentsAddActivity f = roomTab("Pantry");
        String area = area("Pantry");
        String mat = tabWithMat(f, area);
        tick(f, mat);
        f.getView().findViewById(R.id.BtnRemove).performClick();
        assertEquals("0", LossJobsTest.one("SELECT Active FROM FLOOROBJECT WHERE UniqueId=?", mat));
        assertEquals(0, LossJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND ACTIVE='1'", mat));
        assertEquals(0, f.checkBoxes().size());
    }

    /** The room's only air mover removed: the room's stored air mover count drops to 0 with it. */
    @Test
    public void removingTheLastAirMoverClearsTheRoomsAirMoverCount() throws Exception {
        EquipmentsAddActivity f = roomTab("Study");
        String area = area("Study");
        ((android.widget.Spinner) f.getView().findViewById(R.id.SpinEquipType)).setSelection(1); // AirMover
        f.getView().findViewById(R.id.BtnAddEquipment1).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.EditTextAmCount)).setText("1");
        add.findViewById(R.id.Button01).performClick();
        android.app.AlertDialog note = ShadowAlertDialog.getLatestAlertDialog(); // over the room's maximum: a note
        ((EditText) Shadows.shadowOf(note).getView()).setText("Wet carpet");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String am = LossJobsTest.one("SELECT f.UniqueId FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND UPPER(p.PropertyValue)='AIRMOVER'", area);
        assertEquals("1", LossJobsTest.one("SELECT AREA_ACT_AIR_MOV_NB FROM DRY_AREA WHERE GUID_TX=?", area));
        tick(f, am);
        f.getView().findViewById(R.id.BtnRemove).performClick();
        assertEquals("0", LossJobsTest.one("SELECT Active FROM FLOOROBJECT WHERE UniqueId=?", am));
        assertEquals("0", LossJobsTest.one("SELECT AREA_ACT_AIR_MOV_NB FROM DRY_AREA WHERE GUID_TX=?", area));
    }

    @Test
    public void resetClearsTheStopDateOfTheSelectedEquipment() throws Exception {
        EquipmentsAddActivity f = roomTab("Laundry");
        String area = area("Laundry");
        String mat = tabWithMat(f, area);
        f.getView().findViewById(R.id.BtnStopDt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertNotEquals("", stoppedAt(mat));
        tick(f, mat);
        f.getView().findViewById(R.id.BtnReset).performClick();
        assertEquals("", stoppedAt(mat));
    }

    @Test
    public void startDateChosenInThePopupIsStoredOnTheEquipment() throws Exception {
        EquipmentsAddActivity f = roomTab("Mudroom");
        String area = area("Mudroom");
        String mat = tabWithMat(f, area);
        tick(f, mat);
        f.getView().findViewById(R.id.BtnStrtTime).performClick();
        com.fenrotix.mitigation.ui.DateTimePopup p = (com.fenrotix.mitigation.ui.DateTimePopup) ShadowDialog.getLatestDialog();
        p._dtPicker.updateDate(2024, 2, 5);
        p.findViewById(R.id.ButtonDone).performClick();
        String started = LossJobsTest.one("SELECT PropertyValue FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PropertyName='StartedAt'", mat);
        org.junit.Assert.assertTrue(started, started.startsWith("03/05/2024 "));
    }

    @Test
    public void moveSelectedPutsTheEquipmentInTheChosenRoom() throws Exception {
        EquipmentsAddActivity f = pick(equipmentTab(workspace("Attic", "Loft")), "Attic");
        String area = area("Attic"), to = area("Loft");
        String mat = tabWithMat(f, area);
        tick(f, mat);
        f.getView().findViewById(R.id.btnMoveEqp).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = d.getListView();
        int loft = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i).toString().startsWith("Loft(")) loft = i;
        Shadows.shadowOf(d).clickOnItem(loft);
        assertEquals(1, LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue='RESCUEMAT'", to));
    }

    @Test
    public void rescueMatRowAddsOneMatToTheArea() throws Exception {
        EquipmentAddActivity4 a = areaScreen(LossJobsTest.home(null), "Sunroom");
        String area = area("Sunroom");
        addTo(a, "RescueMat");
        ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue='RESCUEMAT'", area));
    }

    @Test
    public void rowDeleteButtonRemovesThatEquipmentAfterConfirming() throws Exception {
        EquipmentsAddActivity f = roomTab("Porch");
        String area = area("Porch");
        String mat = tabWithMat(f, area);
        android.widget.TableRow row = null;
        for (android.widget.CheckBox cb : f.checkBoxes())
            if (mat.equals(cb.getTag().toString())) row = (android.widget.TableRow) cb.getParent();
        // the row's image buttons: camera, delete, edit, pictures
        java.util.List<View> buttons = new java.util.ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof android.widget.ImageButton) buttons.add(row.getChildAt(i));
        buttons.get(1).performClick();
        assertEquals("1", LossJobsTest.one("SELECT Active FROM FLOOROBJECT WHERE UniqueId=?", mat));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", LossJobsTest.one("SELECT Active FROM FLOOROBJECT WHERE UniqueId=?", mat));
    }

    @Test
    public void olderEquipmentScreenListsTheAreasAirMovers() throws Exception {
        android.app.AlertDialog note = addAirMovers(areaScreen(LossJobsTest.home(null), "Cellar"), 2);
        String area = area("Cellar");
        ((EditText) Shadows.shadowOf(note).getView()).setText("Wet subfloor");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        EquipmentViewActivity3 a = Robolectric.buildActivity(EquipmentViewActivity3.class,
                new Intent().putExtra("areaGuid", area).putExtra("type", "AM")).setup().get();
        android.widget.Spinner areas = (android.widget.Spinner) a.findViewById(R.id.SpinnerAreaOthers);
        int pos = -1;
        for (int i = 0; i < areas.getAdapter().getCount(); i++)
            if ("Cellar".equals(areas.getAdapter().getItem(i))) pos = i;
        // the area spinner's own selection handler, called directly (no layout timing)
        areas.getOnItemSelectedListener().onItemSelected(areas, null, pos, pos);
        android.widget.Adapter l = ((ListView) a.findViewById(R.id.ListView01)).getAdapter();
        assertEquals(2, l.getCount());
        org.junit.Assert.assertTrue(((com.fenrotix.mitigation.beans.ListSelector) l.getItem(0))._title.startsWith("A"));
    }

    /** The trip manager's Affected Area: the room picked on its list opens Damageroom, where class 2 with 60 of the 120 sq ft floor wet is saved. */
    static void damage(TripSelectActivity t, String room) throws Exception {
        Damageinfo i = Robolectric.buildActivity(Damageinfo.class, LossJobsTest.drawerStep(t, "Affected Area")).setup().get();
        int p = 0;
        while (!room.equals(i.aArea.get(p).get_area_nm())) p++;
        i.lvArea.performItemClick(null, p, p);
        Damageroom d = Robolectric.buildActivity(Damageroom.class, LossJobsTest.next(i)).setup().get();
        ((android.widget.Spinner) d.findViewById(R.id.spinner6)).setSelection(2);
        ((android.widget.Spinner) d.findViewById(R.id.spinner5)).setSelection(1);
        ((EditText) d.findViewById(R.id.editText1)).setText("60");
        d.findViewById(R.id.imageButton2).performClick();
        ReadingsJobsTest.idle();
        Dialog a = ShadowDialog.getLatestDialog();
        if (a instanceof android.app.AlertDialog && a.isShowing())
            ((android.app.AlertDialog) a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReadingsJobsTest.idle();
    }

    @Test
    public void equipmentTabRecommendsAirMoversAndDehuPintsForAChamberRoom() throws Exception {
        TabsFragmentActivity home = DownloadJobsTest.download("MT_EQUIPMENTS", 3, 4); // Dehumidifiers and Equipment ticked
        // both send GETALLEQUIPMENTS: each of the three models is stored once
        assertEquals(3, LossJobsTest.count("SELECT * FROM LGR_HUMIDITY"));
        QuickmenuTabActivity q = DownloadJobsTest.openLoss(home);
        ReadingsJobsTest.newRoom("Nook");
        TripSelectActivity t = LossJobsTest.tripManager();
        damage(t, "Nook");
        chamber(t, "Nook chamber");
        EquipmentsAddActivity f = pick(equipmentTab(q), "Nook");
        f.getView().findViewById(R.id.BtnRec).performClick();
        android.widget.ExpandableListAdapter l = ((android.widget.ExpandableListView) f.getView().findViewById(R.id.ExpandableListView)).getExpandableListAdapter();
        java.util.Map<?, ?> row = null;
        for (int g = 0; g < l.getGroupCount(); g++)
            for (int c = 0; c < l.getChildrenCount(g); c++)
                if ("Nook".equals(((java.util.Map<?, ?>) l.getChild(g, c)).get("areaName"))) row = (java.util.Map<?, ?>) l.getChild(g, c);
        // 60 wet sq ft: max 1 + ceil(60 / 50) = 3, min 1 + ceil(60 / 70) = 2
        assertEquals("3", row.get("airmax"));
        assertEquals("2", row.get("airmin"));
        showsAllRows(q.getWindow().getDecorView(), (ListView) f.getView().findViewById(R.id.ExpandableListView)); // the level and the room
        f.getView().findViewById(R.id.BtnDehu).performClick();
        // 960 cu ft of class 2 (factor 50): 19.2 -> 20 pints a day
        String sys = ((TextView) f.getView().findViewById(R.id.TxtSysRec)).getText().toString();
        org.junit.Assert.assertTrue(sys, sys.contains("remove 20 pints per day"));
        // the recommendation's dehumidifier, its detailed page: LGR (checked) sizes in pints, with a unit count
        f.getView().findViewById(R.id.ImgDehu).performClick();
        View page = detailPage(f).getView();
        assertEquals("Adjusted pints to be removed per day", ((TextView) page.findViewById(R.id.textViewPintsDisplayMsg)).getText().toString());
        assertEquals("20", ((TextView) page.findViewById(R.id.textViewPintsPerDay)).getText().toString());
        assertEquals("LGR 3500i count:1", ((TextView) page.findViewById(R.id.textViewDehuMsg)).getText().toString());
        page.findViewById(R.id.radio0).performClick(); // Desiccant
        assertEquals("Adjusted CFM to be removed", ((TextView) page.findViewById(R.id.textViewPintsDisplayMsg)).getText().toString());
        assertEquals("32", ((TextView) page.findViewById(R.id.textViewPintsPerDay)).getText().toString());
        assertEquals("DriTec 4000i count:1", ((TextView) page.findViewById(R.id.textViewDehuMsg)).getText().toString());
        page.findViewById(R.id.buttonClose).performClick();
        // two models placed in the room: the dehumidifier recommendation lists both as in use
        f.getView().findViewById(R.id.BtnShowEquip).performClick();
        ((android.widget.Spinner) f.getView().findViewById(R.id.SpinEquipType)).setSelection(3); // Dehumidifier
        for (int model = 1; model <= 2; model++) {
            DetailRecomFragment add = dehuForm(f);
            ((android.widget.Spinner) add.getView().findViewById(R.id.spinnerDehu)).setSelection(model);
            LossJobsTest.idle(2);
            add.getView().findViewById(R.id.buttonSave).performClick();
            LossJobsTest.idle(4);
        }
        f.getView().findViewById(R.id.BtnRec).performClick();
        f.getView().findViewById(R.id.BtnDehu).performClick();
        ListView inUse = (ListView) f.getView().findViewById(R.id.LvSysRec);
        assertEquals(2, inUse.getCount());
        showsAllRows(q.getWindow().getDecorView(), inUse);
    }

    /** Two rescue mats in a room: the Summary's brief list counts both under one rescue mat line. */
    @Test
    public void summaryCountsEveryRescueMatOfTheLoss() throws Exception {
        EquipmentsAddActivity f = roomTab("Hall");
        tabWithMat(f, area("Hall"));
        f.getView().findViewById(R.id.BtnAddEquipment1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
        assertEquals(2, ofType(area("Hall"), "RESCUEMAT"));
        f.getView().findViewById(R.id.BtnSummary).performClick();
        String brief = LossJobsTest.texts(f.getView().findViewById(R.id.tabBriefSummary));
        org.junit.Assert.assertTrue(brief, brief.contains("RESCUEMAT [NA] {2}"));
    }

    @Test
    public void olderAirMoverScreenStoresObstaclesAndRaisesItsCounts() throws Exception {
        ReadingsJobsTest.selectedLoss();
        String area = ReadingsJobsTest.newRoom("Vestibule");
        EquipmentActivity a = Robolectric.buildActivity(EquipmentActivity.class, new Intent().putExtra("areaGuid", area)
                .putExtra("fromScreen", "EquipmentViewActivity3")).setup().get();
        // the level spinner's own selection handler, called directly (no layout timing)
        a._spnLevel.getOnItemSelectedListener().onItemSelected(a._spnLevel, null, 0, 0);
        android.widget.ListAdapter l = a._lViewEqp.getAdapter();
        @SuppressWarnings("unchecked") java.util.Map<String, String> before = (java.util.Map<String, String>) l.getItem(0);
        assertEquals("Vestibule", before.get("Name"));
        LossJobsTest.tapRow(a._lViewEqp, 0);
        Dialog p = ShadowDialog.getLatestDialog();
        ((EditText) p.findViewById(R.id.EditTextEqpObst)).setText("2");
        ((EditText) p.findViewById(R.id.EditTextEqpNotes)).setText("Sofa");
        p.findViewById(R.id.ButtonEqpPopSave).performClick();
        assertEquals(1, LossJobsTest.count("SELECT * FROM DRY_AREA WHERE GUID_TX=? AND AREA_OBST_NB='2' AND AREA_OBST_NOTE='Sofa'", area));
        @SuppressWarnings("unchecked") java.util.Map<String, String> after = (java.util.Map<String, String>) a._lViewEqp.getAdapter().getItem(0);
        assertEquals("2", after.get("Obst"));
        // two obstacles add two air movers to both recommendations
        assertEquals(Integer.parseInt(before.get("AirMx")) + 2, Integer.parseInt(after.get("AirMx")));
        assertEquals(Integer.parseInt(before.get("AirMn")) + 2, Integer.parseInt(after.get("AirMn")));
    }

    static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    /** A readable characteristic of the BLE sensor's service holding value. */
    static void sensor(android.bluetooth.BluetoothGattService s, String uuid, byte[] value) {
        android.bluetooth.BluetoothGattCharacteristic c = new android.bluetooth.BluetoothGattCharacteristic(java.util.UUID.fromString(uuid),
                android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ, android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        s.addCharacteristic(c);
    }

    @Test
    public void connectedBluetoothDehuIsSavedToTheChamberAndItsReadingsConverted() throws Exception {
        ReadingsJobsTest.selectedLoss();
        String area = ReadingsJobsTest.newRoom("Crawlspace");
        String dc = ReadingsJobsTest.createChamber("Crawl chamber").getStringExtra("chamberid");
        ReadingsJobsTest.addAreasTo(dc);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        // the sensor advertising the dehumidifier service
        java.util.UUID svc = java.util.UUID.fromString("1efbd3de-eed9-4092-9afc-664d6507d6e1");
        android.bluetooth.BluetoothDevice dev = adapter.getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(dev).setName("DH-Sense 7");
        java.nio.ByteBuffer adv = java.nio.ByteBuffer.allocate(18).put((byte) 17).put((byte) 7).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putLong(svc.getLeastSignificantBits()).putLong(svc.getMostSignificantBits());
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(dev,
                android.bluetooth.le.ScanRecord.parseFromBytes(adv.array()), -50, 0L));
        // the bound service is the app's own BLEService
        com.fenrotix.mitigation.util.bleServiceUtils.BLEService service = Robolectric.buildService(com.fenrotix.mitigation.util.bleServiceUtils.BLEService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.fenrotix.mitigation.util.bleServiceUtils.BLEService.class), service.onBind(null));
        // the extras EquipmentAddActivity4.addBluetoothDevice passes for a chamber room (less levelGuid, which the save does not read)
        BLEActivity a = Robolectric.buildActivity(BLEActivity.class, new Intent().putExtra("areaGuid", area)
                .putExtra("areaName", "Crawlspace").putExtra("fromScreen", "EQP").putExtra("chamberid", dc)).setup().get();
        a.findViewById(R.id.btstart).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btsearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("CONNECT:DH-Sense 7", ((TextView) a.findViewById(R.id.btconnect)).getText().toString());
        a.findViewById(R.id.btconnect).performClick();
        android.bluetooth.BluetoothGatt gatt = Shadows.shadowOf(dev).getBluetoothGatts().get(0);
        android.bluetooth.BluetoothGattService s = new android.bluetooth.BluetoothGattService(svc, android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
        sensor(s, "af0e9cd0-c46b-4d09-b26e-8b226b363dec", le16(4550));   // inlet 45.50 %RH
        sensor(s, "87fba8e7-b134-4218-817c-60861c2b73c2", le16(2550));   // inlet 25.50 C
        sensor(s, "5bfabd43-1ae7-4739-b0c6-d54ad55f520f", le16(3025));   // outlet 30.25 %RH
        sensor(s, "819257c8-13ba-4ded-b83a-3481211bedf7", le16(3500));   // outlet 35.00 C
        byte[] info = new byte[36];
        for (int i = 0; i < 8; i++) info[28 + i] = (byte) (0xA1 + i);
        sensor(s, "efe88407-d7e3-408b-9d8e-838ba98c2b6e", info);
        Shadows.shadowOf(gatt).addDiscoverableService(s);
        Shadows.shadowOf(dev).simulateGattConnectionChange(android.bluetooth.BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        // connecting stores the device as the chamber's first Bluetooth dehumidifier, then opens the area
        assertEquals("DH-Sense 7", LossJobsTest.one("SELECT d.NAME FROM DEHUS d JOIN DRY_LOG l ON d.PARENT_ID_TX=l.GUID_TX"
                + " WHERE l.PARENT_ID_TX=? AND l.LOG_NM='B1'", dc));
        assertEquals("DH-Sense 7", LossJobsTest.one("SELECT p.PropertyValue FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Name='B1' AND p.PropertyName='SubType'", area));
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(EquipmentAddActivity4.class.getName(), next.getComponent().getClassName());
        assertEquals(area, next.getStringExtra("AREAID"));
        // discovering the service reads the four sensors and the serial; temperatures go to Fahrenheit
        a.findViewById(R.id.btdiscover).performClick();
        ShadowLooper.idleMainLooper();
        double[] read = null;
        for (Intent b : Shadows.shadowOf(app).getBroadcastIntents())
            if ("A1A2A3A4A5A6A7A8".equals(b.getStringExtra("SERIAL"))) read = b.getDoubleArrayExtra("READ");
        assertNotNull(read);
        org.junit.Assert.assertArrayEquals(new double[]{45.5, 77.9, 30.25, 95.0}, read, 0.001);
    }

    @Test
    public void olderAirMoverScreenSavesTheChosenCountAsAirMovers() throws Exception {
        ReadingsJobsTest.selectedLoss();
        String area = ReadingsJobsTest.newRoom("Closet");
        EquipmentActivity a = Robolectric.buildActivity(EquipmentActivity.class, new Intent().putExtra("areaGuid", area)
                .putExtra("fromScreen", "EquipmentViewActivity3")).setup().get();
        a._spnLevel.getOnItemSelectedListener().onItemSelected(a._spnLevel, null, 0, 0);
        // a layout pass attaches the rows that Save reads; Max, touched, copies the recommended maximum into Actual
        ShadowLooper.idleMainLooper();
        View row = a._lViewEqp.getChildAt(0);
        LossJobsTest.tap(row.findViewById(R.id.btnMax));
        int max = Integer.parseInt(((TextView) row.findViewById(R.id.txtAct)).getText().toString());
        org.junit.Assert.assertTrue(max > 0);
        // Actual opens its number pad on the first touch
        LossJobsTest.tap(row.findViewById(R.id.txtAct));
        android.widget.PopupWindow pad = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        org.junit.Assert.assertTrue("the first touch on Actual opened nothing", pad != null && pad.isShowing());
        pad.dismiss();
        while (Shadows.shadowOf(a).getNextStartedActivity() != null) ;
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btnSave).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && (next = Shadows.shadowOf(a).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(EquipmentViewActivity3.class.getName(), next.getComponent().getClassName());
        assertEquals("" + max, LossJobsTest.one("SELECT AREA_ACT_AIR_MOV_NB FROM DRY_AREA WHERE GUID_TX=?", area));
        assertEquals(max, airMovers(area));
        assertEquals(1, LossJobsTest.count("SELECT * FROM FLOOROBJECT WHERE ParentId=? AND Name=?", area, "A" + max));
    }

    /** More rooms than the screen shows: the count set on the first room's row is kept and saved after the list scrolls it out of view. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void olderAirMoverScreenSavesTheCountOfARowScrolledOutOfView() throws Exception {
        ReadingsJobsTest.selectedLoss();
        for (int i = 1; i <= 6; i++) ReadingsJobsTest.newRoom("Bay " + i);
        EquipmentActivity a = Robolectric.buildActivity(EquipmentActivity.class, new Intent()
                .putExtra("fromScreen", "EquipmentViewActivity3")).setup().get();
        a._spnLevel.getOnItemSelectedListener().onItemSelected(a._spnLevel, null, 0, 0);
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked") String area = ((java.util.Map<String, String>) a._lViewEqp.getItemAtPosition(0)).get("guid");
        LossJobsTest.tap(a._lViewEqp.getChildAt(0).findViewById(R.id.btnMax));
        String max = ((TextView) a._lViewEqp.getChildAt(0).findViewById(R.id.txtAct)).getText().toString();
        a._lViewEqp.setSelection(a._lViewEqp.getCount() - 1);
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertTrue(a._lViewEqp.getFirstVisiblePosition() > 0); // the first room's row is off screen
        while (Shadows.shadowOf(a).getNextStartedActivity() != null) ;
        a.findViewById(R.id.btnSave).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && (next = Shadows.shadowOf(a).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(next);
        assertEquals(max, LossJobsTest.one("SELECT AREA_ACT_AIR_MOV_NB FROM DRY_AREA WHERE GUID_TX=?", area));
        assertEquals(Integer.parseInt(max), airMovers(area));
    }

    /** Two dehumidifiers and a line item the user added on the room's worksheet: removing one dehumidifier keeps the user's line item. */
    @Test
    public void removingOneDehumidifierKeepsTheRoomsOtherLineItems() throws Exception {
        EquipmentsAddActivity f = dehuTab("Basement");
        String area = area("Basement");
        QuickmenuTabActivity q = (QuickmenuTabActivity) f.getActivity();
        LossJobsTest.workspaceTab(q, "LineItems");
        WorksheetActivity ws = (WorksheetActivity) q.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        ListView tree = ws.getView().findViewById(R.id.treeViewLineItems);
        int row = 0;
        while (!LossJobsTest.texts(tree.getAdapter().getView(row, null, tree)).contains("Basement")) row++;
        LossJobsTest.tapRow(tree, row);
        ws.getView().findViewById(R.id.buttonAddNew1).performClick();
        Dialog item = ShadowDialog.getLatestDialog();
        ((EditText) item.findViewById(R.id.editText1)).setText("FNC");
        ((EditText) item.findViewById(R.id.editText2)).setText("TRIM");
        ((EditText) item.findViewById(R.id.editTextQty2)).setText("12");
        item.findViewById(R.id.buttonApply).performClick();
        f = pick(equipmentTab(q), "Basement");
        ((android.widget.Spinner) f.getView().findViewById(R.id.SpinEquipType)).setSelection(3); // Dehumidifier
        for (int m = 1; m <= 2; m++) {
            DetailRecomFragment rec = dehuForm(f);
            ((android.widget.Spinner) rec.getView().findViewById(R.id.spinnerDehu)).setSelection(m);
            LossJobsTest.idle(2);
            rec.getView().findViewById(R.id.buttonSave).performClick();
            LossJobsTest.idle(4);
        }
        assertEquals(2, ofType(area, "DEHUMIDIFIER"));
        String dehu = LossJobsTest.one("SELECT f.UniqueId FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue='DEHUMIDIFIER'", area);
        tick(f, dehu);
        f.getView().findViewById(R.id.BtnRemove).performClick();
        assertEquals(1, ofType(area, "DEHUMIDIFIER"));
        assertEquals("1", LossJobsTest.one("SELECT ACTIVE FROM LINE_ITEM WHERE PARENT_ID_NB=? AND CAT_CD='FNC' AND ITEM_CD='TRIM'", area));
    }
}
