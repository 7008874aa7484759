package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrotix.mitigation.util.data.DBInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The asset tracker: hub, load to truck, check into inventory and the service-record upload. */
@RunWith(RobolectricTestRunner.class)
public class AssetTrackerJobsTest {

    @Before
    public void signIn() throws Exception {
        StubServers.start();
        assertNotNull(LoginTest.submit(LoginTest.loginScreen(), "dana.reyes", "Water#2024", "MICA-7F3K-22QX-0001", "demo"));
        AddAssetsToMasterActivity._alBarCodes.clear();
    }

    static String one(String sql, String... args) {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    static AddAssetsToMasterActivity assetScreen(Intent in) {
        return Robolectric.buildActivity(AddAssetsToMasterActivity.class, in).setup().get();
    }

    static Intent next(android.app.Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void hubRowsOpenTheirScreens() {
        Class<?>[] screens = {LoadToTruckActivity.class, CheckIntoInventoryActivity.class,
                ChkInLosDestLosSelectActivity.class, ChkOutFromLossSrcLosSelectActivity.class, ReturnToInventoryMenuActivity.class};
        for (int i = 0; i < screens.length; i++) {
            AssetTrackerMenuActivity hub = Robolectric.buildActivity(AssetTrackerMenuActivity.class).setup().get();
            ListView lv = (ListView) ((android.view.ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
            lv.performItemClick(lv.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), next(hub).getComponent().getClassName());
        }
    }

    @Test
    public void newTruckIsStoredAndOpensTheAssetScreen() {
        LoadToTruckActivity a = Robolectric.buildActivity(LoadToTruckActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText("TRK-77");
        a.findViewById(R.id.ButtonNext).performClick();
        Intent in = next(a);
        assertEquals(AddAssetsToMasterActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("TRUCK", in.getStringExtra("parentType"));
        assertEquals(in.getStringExtra("parentGuid"), one("SELECT GUID_TX FROM AT_CONTENT_HOLDER WHERE BARCODE=?", "TRK-77"));
        assertEquals("1", one("SELECT COUNT(*) FROM TRUCK_LIST WHERE SERIAL=?", "TRK-77"));
        // an asset checked into the new truck is held under it, on transport
        AddAssetsToMasterActivity m = assetScreen(in);
        ((EditText) m.findViewById(R.id.EditTextBarCode)).setText("A-2001");
        m.findViewById(R.id.ButtonOk).performClick();
        ((CheckBox) m.findViewById(R.id.CbSelAll)).setChecked(true);
        m.onClick((Button) m.findViewById(R.id.ButtonDone));
        assertEquals("ONTRPT", one("SELECT STATUS_CODE FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=? AND PARENT_GUID_TX=? AND REF_TYPE='VHCL'",
                "A-2001", in.getStringExtra("parentGuid")));
    }

    @Test
    public void truckWithoutBarcodeIsRefused() {
        LoadToTruckActivity a = Robolectric.buildActivity(LoadToTruckActivity.class).setup().get();
        a.findViewById(R.id.ButtonNext).performClick();
        assertNull(next(a));
        assertEquals("0", one("SELECT COUNT(*) FROM TRUCK_LIST WHERE SERIAL=''"));
    }

    @Test
    public void checkIntoInventoryStoresTheAssetAndUploadsTheQueuedRecord() throws Exception {
        Intent in = new Intent().putExtra("parentGuid", "").putExtra("parentBarCode", "WH-1").putExtra("parentType", "WAREHOUSE");
        AddAssetsToMasterActivity a = assetScreen(in);
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText("D-1001");
        a.findViewById(R.id.ButtonOk).performClick();
        ((CheckBox) a.findViewById(R.id.CbSelAll)).setChecked(true);
        a.onClick((Button) a.findViewById(R.id.ButtonDone));
        assertEquals("ININVT", one("SELECT STATUS_CODE FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", "D-1001"));
        assertEquals("WH-1", one("SELECT REF_BARCODE FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", "D-1001"));
        assertEquals(QuickmenuTabActivity.class.getName(), next(a).getComponent().getClassName());
        // the queued AT_UPLOADTRACKS record is sent and, once the service accepts it, dropped
        String left = "1";
        for (int i = 0; i < 200 && !"0".equals(left); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            left = one("SELECT COUNT(*) FROM SERVICEDATA WHERE GUID_TX IN (SELECT GUID_TX FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?)", "D-1001");
        }
        assertEquals("0", left);
    }

    @Test
    public void checkIntoInventoryOffersStoredWarehousesBehindSelect() {
        CheckIntoInventoryActivity a = Robolectric.buildActivity(CheckIntoInventoryActivity.class).setup().get();
        assertEquals(false, a.findViewById(R.id.ButtonGo).isEnabled()); // no warehouse yet
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText("WH-East"); // a new one is stored
        a.findViewById(R.id.ButtonOk).performClick();
        assertEquals("WH-East", next(a).getStringExtra("parentBarCode"));

        CheckIntoInventoryActivity b = Robolectric.buildActivity(CheckIntoInventoryActivity.class).setup().get();
        android.widget.Spinner sp = b.findViewById(R.id.Spinner01);
        assertEquals(2, sp.getCount());
        assertEquals("WH-East", sp.getItemAtPosition(1));
        b.findViewById(R.id.ButtonGo).performClick(); // still on "Select"
        assertNull(next(b));
        sp.setSelection(1);
        b.findViewById(R.id.ButtonGo).performClick();
        Intent in = next(b);
        assertEquals(AddAssetsToMasterActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("WH-East", in.getStringExtra("parentBarCode"));
        assertEquals("WAREHOUSE", in.getStringExtra("parentType"));
    }

    @Test
    public void doneWithNothingTickedRecordsNothing() {
        Intent in = new Intent().putExtra("parentGuid", "").putExtra("parentBarCode", "WH-1").putExtra("parentType", "WAREHOUSE");
        AddAssetsToMasterActivity a = assetScreen(in);
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText("N-1");
        a.findViewById(R.id.ButtonOk).performClick();
        a.onClick((Button) a.findViewById(R.id.ButtonDone));
        assertNull(next(a));
        assertEquals("0", one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE='N-1'"));
    }

    @Test
    public void findAssetsListsTheServiceEquipmentOfTheTypeAndSerial() throws Exception {
        // the home screen (TabsFragmentActivity) restores the signed-in service URL
        com.fenrotix.mitigation.util.data.GenericDAO.restoreUrlValue();
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT OR REPLACE INTO AT_CATEGORIES(GUID_TX,PRI_ACCT_CD,FRANID,NAME,CODE,ACTIVE)"
                + " VALUES('ac-0001','PA100','FR100','Dehumidifier','DEHU','1')");
        AddAssetsToMasterActivity a = assetScreen(new Intent().putExtra("parentGuid", "").putExtra("parentBarCode", "WH-1").putExtra("parentType", "WAREHOUSE"));
        a.findViewById(R.id.ButtonSearch).performClick();
        android.app.Dialog find = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((ListView) find.findViewById(R.id.LvOptions)).performItemClick(null, 2, 2);
        android.widget.Spinner types = (android.widget.Spinner) find.findViewById(R.id.spinEqpList);
        for (int i = 0; i < types.getCount(); i++) if ("Dehumidifier".equals(types.getItemAtPosition(i))) types.setSelection(i);
        ((EditText) find.findViewById(R.id.etEquipmentBarcode)).setText("D-100");
        find.findViewById(R.id.btnEqSrchonBarcode).performClick();
        android.view.ViewGroup rows = (android.view.ViewGroup) find.findViewById(R.id.LnEqFrLoss);
        for (int i = 0; i < 200 && rows.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the dehumidifiers whose serial holds "D-100"; the air mover A-2001 is left out
        java.util.List<String> found = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            found.add(((CheckBox) ((android.view.ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        assertEquals(java.util.Arrays.asList("D-1001", "D-1002"), found);
    }

    @Test
    public void checkOutFromALossPutsTheAssetOnTheTruckAndReturnTakesItToInventory() throws Exception {
        com.fenrotix.mitigation.util.data.GenericDAO.restoreUrlValue();
        com.fenrotix.mitigation.util.CachedInfo._selectedBarCodes = new java.util.ArrayList<>(java.util.Arrays.asList("D-7001"));
        ChkOutLosToTruckSelectActivity a = Robolectric.buildActivity(ChkOutLosToTruckSelectActivity.class,
                new Intent().putExtra("lossguid", "loss-1")).setup().get();
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText("TRK-88");
        a.findViewById(R.id.Button02).performClick();
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("TRK-88", one("SELECT REF_BARCODE FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=? AND STATUS_CODE='ONTRPT'", "D-7001"));
        assertEquals(one("SELECT GUID_TX FROM AT_CONTENT_HOLDER WHERE BARCODE=?", "TRK-88"),
                one("SELECT PARENT_GUID_TX FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", "D-7001"));
        // the scanned asset returned to inventory WH-2 is held there
        ReturnScannedItemsToInventoryActivity r = Robolectric.buildActivity(ReturnScannedItemsToInventoryActivity.class,
                new Intent().putExtra("inventoryid", "WH-2")).setup().get();
        ((EditText) r.findViewById(R.id.EditText01)).setText("D-7001");
        r.findViewById(R.id.Button03).performClick();
        ((ListView) r.findViewById(R.id.ListView01)).setItemChecked(0, true);
        r.findViewById(R.id.Button01).performClick();
        assertEquals("ININVT", one("SELECT group_concat(STATUS_CODE) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=? AND REF_BARCODE='WH-2'", "D-7001"));
        // the queued uploads are sent before the test ends
        for (int i = 0; i < 200 && !"0".equals(one("SELECT COUNT(*) FROM SERVICEDATA WHERE GUID_TX IN (SELECT GUID_TX FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?)", "D-7001")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
