package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;

import android.widget.ListView;
import org.robolectric.Shadows;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The older line-item flow's Category and Search modes, on a room drawn on the downloaded loss, reached through the trip manager. */
@RunWith(RobolectricTestRunner.class)
public class LineItemJobsTest {
    /** A fresh install against the stub, the device's manifest check on. */
    @Before
    public void freshInstall() throws Exception {
        StubServers.start();
        StartUpTest.freshDatabase();
        CachedInfo._lossId = null;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    String one(String sql, String... args) {
        return LossJobsTest.one(sql, args);
    }

    static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static CheckBox firstCheckBox(View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox c = firstCheckBox(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }

    /** The workspace (the seed loss opened through My Losses after the given downloads) with the Hall drawn on it; the trip manager's
     *  Line Items: the area list (the line-item categories come with the start-up), the Hall (its saved items), then the drawer's mode. */
    static LineItemsActivity open(String mode, String table, int... cells) throws Exception {
        DownloadJobsTest.openLoss(cells.length == 0 ? LossJobsTest.home("Downloads") : DownloadJobsTest.download(table, cells)).finish();
        String area = ReadingsJobsTest.newRoom("Hall");
        TripSelectActivity trip = LossJobsTest.openTripManager();
        Intent in = LossJobsTest.drawerStep(trip, "Line Items");
        LineItemsActivity start = Robolectric.buildActivity(LineItemsActivity.class, in).setup().get(); // no area yet: it sends the user to pick one
        LineItemsAreaSelectActivity areas = Robolectric.buildActivity(LineItemsAreaSelectActivity.class, LossJobsTest.next(start)).setup().get();
        ListView lv = areas.findViewById(R.id.listView1);
        int p = 0;
        while (p < lv.getAdapter().getCount() - 1 && !String.valueOf(lv.getAdapter().getItem(p)).contains("Hall")) p++;
        lv.performItemClick(null, p, p);
        SaveLineItemsActivity saved = Robolectric.buildActivity(SaveLineItemsActivity.class, Shadows.shadowOf(areas).getNextStartedActivity()).setup().get();
        ListView drawer = saved.findViewById(R.id.left_drawer);
        p = java.util.Arrays.asList("Worksheet", "Macro", "Category", "Search").indexOf(mode);
        drawer.performItemClick(null, p, p);
        in = Shadows.shadowOf(saved).getNextStartedActivity();
        assertEquals(area + "|" + mode, in.getStringExtra("areaId") + "|" + in.getStringExtra("itemType"));
        return Robolectric.buildActivity(LineItemsActivity.class, in).setup().get();
    }

    /** Checks the listed item, gives it a quantity and saves, as the user does. */
    void checkFirstAndSave(LineItemsActivity a, LinearLayout rows, String qty) {
        firstCheckBox(rows.getChildAt(0)).performClick();
        ((EditText) ((ViewGroup) rows.getChildAt(2)).getChildAt(4)).setText(qty);
        a.findViewById(R.id.ButtonWkSave).performClick();
    }

    @Test
    public void categoryModeListsACategorysItemsAndSavesTheCheckedOne() throws Exception {
        LineItemsActivity a = open("Category", null);
        Spinner cats = a.findViewById(R.id.SpinItems);
        android.widget.AdapterView.OnItemSelectedListener pick = cats.getOnItemSelectedListener();
        cats.setOnItemSelectedListener(null);
        int p = 0;
        while (p < cats.getAdapter().getCount() && !"Cleaning".equals(cats.getAdapter().getItem(p))) p++;
        assertTrue("the seeded categories are offered", p < cats.getAdapter().getCount());
        pick.onItemSelected(cats, null, p, p);
        LinearLayout rows = a.findViewById(R.id.lnLineItemHolder);
        // the first category's load (started when the screen opened) may land first: wait for CLN's
        idle(() -> rows.getChildCount() == 3);
        assertEquals(3, rows.getChildCount()); // CLN's one item, its sub-header and its input row
        assertTrue(firstCheckBox(rows.getChildAt(0)).getTag().toString().endsWith("|CLN|ANTI"));
        checkFirstAndSave(a, rows, "40");
        assertEquals("CATEGORY|40|1", one("SELECT ITEM_REF_CD||'|'||ATT_QTY||'|'||ACTIVE FROM LINE_ITEM WHERE PARENT_ID_NB=? AND CAT_CD='CLN' AND ITEM_CD='ANTI'", one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Hall'")));
    }

    @Test
    public void searchModeListsTheItemsMatchingTheTypedTextAndSavesTheCheckedOne() throws Exception {
        LineItemsActivity a = open("Search", null);
        LinearLayout rows = a.findViewById(R.id.lnLineItemHolder);
        ((EditText) a.findViewById(R.id.editTextSrch)).setText("flood cut");
        idle(() -> rows.getChildCount() > 0);
        assertEquals(3, rows.getChildCount()); // only DMO/DRYW ("Remove wet drywall, flood cut")
        checkFirstAndSave(a, rows, "16");
        assertEquals("CATEGORY|16|1", one("SELECT ITEM_REF_CD||'|'||ATT_QTY||'|'||ACTIVE FROM LINE_ITEM WHERE PARENT_ID_NB=? AND CAT_CD='DMO' AND ITEM_CD='DRYW'", one("SELECT GUID_TX FROM DRY_AREA WHERE AREA_NM='Hall'")));
    }

    /** A searched item's notes icon opens its note; the note's speech icon says so when the device has no speech app. */
    @Test
    public void itemNoteSpeechIconWithoutASpeechAppSaysSo() throws Exception {
        LineItemsActivity a = open("Search", null);
        LinearLayout rows = a.findViewById(R.id.lnLineItemHolder);
        ((EditText) a.findViewById(R.id.editTextSrch)).setText("flood cut");
        idle(() -> rows.getChildCount() > 0);
        ((ViewGroup) rows.getChildAt(2)).getChildAt(6).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.imgSpToText1).performClick();
        assertEquals("Opps! Your device doesn't support Speech to Text", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
