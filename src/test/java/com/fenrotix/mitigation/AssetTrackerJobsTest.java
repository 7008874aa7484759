package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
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
    public void newTruckIsStoredAndOpensTheAssetScreen() throws Exception {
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
        // its track is uploaded: the queue empties and the service lists the asset on that truck
        ExportJobsTest.waitFor(300, () -> "0".equals(one("SELECT COUNT(*) FROM SERVICEDATA WHERE GUID_TX IN"
                + " (SELECT GUID_TX FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE='A-2001')")));
        String held = com.fenrotix.mitigation.util.http.HttpUtils.getHttpGetResponse(com.fenrotix.mitigation.util.Constants.SERIVCE_URL
                + "?header=" + new com.fenrotix.mitigation.util.AssetTrackingUtils(m).getHeader("AT_GETCONTENTDETAIL", "VHCL", "TRK-77")
                + "&body=" + com.fenrotix.mitigation.util.string.StringUtil.encodeTime(com.fenrotix.mitigation.util.string.StringUtil.getUTCTime()));
        assertTrue(held, held.contains("<BARCODE>A-2001</BARCODE>"));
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
    /** The hub's "check out from a loss": the source loss picked, then one menu option; returns the screen it opens. */
    static Intent checkOutOption(String srcName, int option) {
        ChkOutFromLossSrcLosSelectActivity s = Robolectric.buildActivity(ChkOutFromLossSrcLosSelectActivity.class).setup().get();
        ListView lv = s.findViewById(R.id.lvLossList);
        for (int i = 0; i < lv.getCount(); i++)
            if (srcName.equals(((java.util.Map<?, ?>) lv.getItemAtPosition(i)).get("line3"))) lv.performItemClick(null, i, i);
        ChkOutFromLossMenuActivity m = Robolectric.buildActivity(ChkOutFromLossMenuActivity.class, next(s)).setup().get();
        assertEquals("Check-out assets from loss#" + srcName, ((android.widget.TextView) m.findViewById(R.id.TextView01)).getText().toString());
        ListView options = m.findViewById(R.id.ListView01);
        assertEquals(5, options.getCount());
        options.performItemClick(null, option, option);
        return next(m);
    }

    static String holder(String bc) {
        return one("SELECT STATUS_CODE||'|'||IFNULL(NULLIF(REF_BARCODE,''),PARENT_GUID_TX) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=? AND (ACTIVE='1' OR ACTIVE IS NULL)"
                + " ORDER BY rowid DESC", bc);
    }

    @Test
    public void checkOutFromALossToATruckToAnotherLossAndToInventory() {
        com.fenrotix.mitigation.util.data.GenericDAO.restoreUrlValue();
        String n = Long.toString(System.nanoTime(), 36), src = "co-src-" + n, dst = "co-dst-" + n;
        android.database.sqlite.SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
        String loss = "INSERT INTO LOSS(GUID_TX,LOSS_NM,CONTACT_NM,FRANID,PRI_ACCT_CD,ACTIVE,VERSION_ID_NB) VALUES(?,?,'Ann Lee','FR100','PA100','1','1')";
        db.execSQL(loss, new Object[] {src, "SRC-" + n});
        db.execSQL(loss, new Object[] {dst, "DST-" + n});
        for (String bc : new String[] {"T-" + n, "L-" + n, "I-" + n}) // checked in to the source loss
            db.execSQL("INSERT INTO AT_CONTENT_HOLDER_DETAILS(GUID_TX,PARENT_GUID_TX,REF_GUID_TX,BARCODE,STATUS_CODE,REF_TYPE,ACTIVE) VALUES(?,?,?,?,'ONSITE','LOS','1')",
                    new Object[] {"h-" + bc, src, src, bc});
        // to a truck: tick the first asset, then name the truck
        Intent in = checkOutOption("SRC-" + n, 0);
        ChkOutkFromLossToTruck t = Robolectric.buildActivity(ChkOutkFromLossToTruck.class, in).setup().get();
        ListView assets = t.findViewById(R.id.ListView01);
        assertEquals(3, assets.getCount());
        for (int i = 0; i < 3; i++) if (("T-" + n).equals(assets.getItemAtPosition(i))) assets.setItemChecked(i, true);
        t.findViewById(R.id.ButtonSave).performClick();
        ChkOutLosToTruckSelectActivity ts = Robolectric.buildActivity(ChkOutLosToTruckSelectActivity.class, next(t)).setup().get();
        ((EditText) ts.findViewById(R.id.EditTextBarCode)).setText("TRK-" + n);
        ts.findViewById(R.id.Button02).performClick();
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(ts).getComponent().getClassName());
        assertEquals("ONTRPT|TRK-" + n, holder("T-" + n));
        // to another loss
        in = checkOutOption("SRC-" + n, 1);
        ChkOutFromLossToLoss l = Robolectric.buildActivity(ChkOutFromLossToLoss.class, in).setup().get();
        assets = l.findViewById(R.id.ListViewAssetList);
        for (int i = 0; i < assets.getCount(); i++) if (("L-" + n).equals(assets.getItemAtPosition(i))) assets.setItemChecked(i, true);
        l.findViewById(R.id.ButtonSave).performClick();
        ChkOutFromLossDestLosSelectActivity d = Robolectric.buildActivity(ChkOutFromLossDestLosSelectActivity.class, next(l)).setup().get();
        ListView losses = d.findViewById(R.id.lvLossList);
        for (int i = 0; i < losses.getCount(); i++)
            if (("DST-" + n).equals(((java.util.Map<?, ?>) losses.getItemAtPosition(i)).get("line3"))) losses.performItemClick(null, i, i);
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(d).getComponent().getClassName());
        assertEquals("ONSITE|" + dst, holder("L-" + n));
        // to inventory: no inventory id keeps the screen, WH-<n> takes the asset
        in = checkOutOption("SRC-" + n, 2);
        ChkOutFromLossToInventory v = Robolectric.buildActivity(ChkOutFromLossToInventory.class, in).setup().get();
        assets = v.findViewById(R.id.ListViewAssetList);
        for (int i = 0; i < assets.getCount(); i++) if (("I-" + n).equals(assets.getItemAtPosition(i))) assets.setItemChecked(i, true);
        v.findViewById(R.id.ButtonSave).performClick();
        assertNull(next(v));
        ((EditText) v.findViewById(R.id.EditInventoryId)).setText("WH-" + n);
        v.findViewById(R.id.ButtonSave).performClick();
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(v).getComponent().getClassName());
        assertEquals("ININVT|WH-" + n, holder("I-" + n));
    }

    @Test
    public void assetLoadedOnATruckIsHeldUnderItOnlyOnce() {
        AddAssetsToTruckActivity a = Robolectric.buildActivity(AddAssetsToTruckActivity.class,
                new Intent().putExtra("guid", "trk-g-5").putExtra("barcode", "TRK-5")).setup().get();
        EditText code = a.findViewById(R.id.EditText01);
        code.setText("A-5001");
        a.findViewById(R.id.Button01).performClick();
        assertEquals("ONTRPT|TRK-5|TRUCK", one("SELECT STATUS_CODE||'|'||REF_BARCODE||'|'||REF_TYPE FROM AT_CONTENT_HOLDER_DETAILS"
                + " WHERE BARCODE=? AND PARENT_GUID_TX=?", "A-5001", "trk-g-5"));
        assertEquals("A-5001", ((ListView) a.findViewById(R.id.ListView01)).getAdapter().getItem(0));
        assertEquals("", code.getText().toString());
        // the same asset again is refused
        code.setText("A-5001");
        a.findViewById(R.id.Button01).performClick();
        assertEquals("1", one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", "A-5001"));
    }

    @Test
    public void checkInFromAnotherLossMovesTheAssetAndUploadsTheTrackAfterTheNewLoss() throws Exception {
        com.fenrotix.mitigation.util.data.GenericDAO.restoreUrlValue();
        String n = Long.toString(System.nanoTime(), 36), src = "at-src-" + n, dst = "at-dst-" + n, bc = "D-" + n;
        android.database.sqlite.SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
        String loss = "INSERT INTO LOSS(GUID_TX,LOSS_NM,CONTACT_NM,FRANID,PRI_ACCT_CD,ACTIVE,VERSION_ID_NB) VALUES(?,?,'Ann Lee','FR100','PA100','1',?)";
        db.execSQL(loss, new Object[] {src, "SRC-" + n, "1"});
        db.execSQL(loss, new Object[] {dst, "DST-" + n, null});
        db.execSQL("INSERT INTO AT_CONTENT_HOLDER_DETAILS(GUID_TX,PARENT_GUID_TX,REF_GUID_TX,BARCODE,STATUS_CODE,ACTIVE) VALUES(?,?,?,?,'ONSITE','1')",
                new Object[] {"h-" + n, src, src, bc});
        com.fenrotix.mitigation.util.Utils.setKeyValue("LOSSID", dst);
        ChcInLosSrcLosSelectActivity s = Robolectric.buildActivity(ChcInLosSrcLosSelectActivity.class,
                new Intent().putExtra("lossguid", dst)).setup().get();
        ListView lv = s.findViewById(R.id.lvLossList);
        int pos = -1;
        for (int i = 0; i < lv.getCount(); i++) {
            java.util.Map<?, ?> row = (java.util.Map<?, ?>) lv.getItemAtPosition(i);
            assertNotEquals("DST-" + n, row.get("line3")); // the destination is not offered as a source
            if (("SRC-" + n).equals(row.get("line3"))) pos = i;
        }
        lv.performItemClick(null, pos, pos);
        Intent in = next(s);
        assertEquals(ShowAssetsOnLoss.class.getName(), in.getComponent().getClassName());
        assertEquals(src, in.getStringExtra("srclossid"));
        ShowAssetsOnLoss a = Robolectric.buildActivity(ShowAssetsOnLoss.class, in).setup().get();
        ListView assets = a.findViewById(R.id.ListViewLossAssets);
        assertEquals(bc, assets.getItemAtPosition(0));
        assets.setItemChecked(0, true);
        a.findViewById(R.id.Button02).performClick();
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(a).getComponent().getClassName());
        // the old holding is dropped, the asset is on site at the destination loss
        assertEquals("ONSITE|LOS", one("SELECT group_concat(STATUS_CODE||'|'||REF_TYPE) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?"
                + " AND (ACTIVE='1' OR ACTIVE IS NULL) AND PARENT_GUID_TX=?", bc, dst));
        assertEquals("0", one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=? AND PARENT_GUID_TX=?", bc, src));
        // upload: the never-exported loss goes first, then the track, and the queued record is dropped
        String left = "1";
        for (int i = 0; i < 200 && !"0".equals(left); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            left = one("SELECT COUNT(*) FROM SERVICEDATA WHERE LOSS_GUID=?", dst);
        }
        assertEquals("0", left);
        assertEquals("1", one("SELECT VERSION_ID_NB FROM LOSS WHERE GUID_TX=?", dst));
        String held = com.fenrotix.mitigation.util.http.HttpUtils.getHttpGetResponse(com.fenrotix.mitigation.util.Constants.SERIVCE_URL
                + "?header=" + new com.fenrotix.mitigation.util.AssetTrackingUtils(a).getHeader("AT_GETCONTENTDETAIL", "VHCL", "")
                + "&body=" + com.fenrotix.mitigation.util.string.StringUtil.encodeTime(com.fenrotix.mitigation.util.string.StringUtil.getUTCTime()));
        assertTrue(held.contains(bc));
    }
    @Test
    public void pairingConnectsThePickedScannerAndStoresItsSocket() throws Exception {
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(bt).setEnabled(true);
        android.bluetooth.BluetoothDevice scanner = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Shadows.shadowOf(scanner).setName("Scanner-1");
        android.bluetooth.BluetoothDevice other = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        Shadows.shadowOf(other).setName("Headset");
        Shadows.shadowOf(bt).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(other, scanner)));
        com.fenrotix.mitigation.util.btutils.BTConnectorActivity a = Robolectric.buildActivity(
                com.fenrotix.mitigation.util.btutils.BTConnectorActivity.class).setup().get();
        Button connect = a.findViewById(R.id.btnPair);
        a.findViewById(R.id.btnDeviceStatus).performClick();
        assertTrue(connect.isEnabled());
        // both bonded devices are offered in one radio group
        android.view.ViewGroup group = (android.view.ViewGroup) ((android.view.ViewGroup)
                ((android.view.ViewGroup) a.findViewById(R.id.tabDevices)).getChildAt(0)).getChildAt(0);
        assertEquals(2, group.getChildCount());
        for (int i = 0; i < 2; i++) {
            android.widget.RadioButton rb = (android.widget.RadioButton) group.getChildAt(i);
            if ("Scanner-1".equals(rb.getText().toString())) rb.setChecked(true);
        }
        try {
            connect.performClick();
            for (int i = 0; i < 200 && !com.fenrotix.mitigation.util.CachedInfo._connected; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(com.fenrotix.mitigation.util.CachedInfo._connected);
            assertEquals(scanner, com.fenrotix.mitigation.util.CachedInfo._socket.getRemoteDevice());
        } finally {
            com.fenrotix.mitigation.util.CachedInfo._socket = null;
            com.fenrotix.mitigation.util.CachedInfo._connected = false;
        }
    }
    static void send(com.fenrotix.mitigation.ui.event.AssetsServiceHandler h) throws Exception {
        h.processRequest();
        for (int i = 0; i < 200 && h.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(android.os.AsyncTask.Status.FINISHED, h.getStatus());
    }

    @Test
    public void refusedTrackUploadStaysQueuedUntilTheServiceTakesIt() throws Exception {
        com.fenrotix.mitigation.util.data.GenericDAO.restoreUrlValue();
        String g = "sd-" + Long.toString(System.nanoTime(), 36);
        String body = "%3CAT_CONTENT_HOLDER_DETAILS%3E%3CGUID_TX%3E" + g + "%3C/GUID_TX%3E%3CBARCODE%3EQ-" + g
                + "%3C/BARCODE%3E%3CSTATUS_CODE%3EININVT%3C/STATUS_CODE%3E%3C/AT_CONTENT_HOLDER_DETAILS%3E";
        // ISPROCESS 1 keeps the background processor of other check-ins off this row
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT INTO SERVICEDATA(GUID_TX,SERVICENAME,BODY,ISPROCESS,LOSS_GUID)"
                + " VALUES(?,'AT_UPLOADTRACKS',?,'1','')", new Object[] {g, body});
        com.fenrotix.mitigation.util.AssetTrackingUtils at = new com.fenrotix.mitigation.util.AssetTrackingUtils(null);
        String pwd = com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password;
        com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password = "wrong";
        String badHeader = at.getHeader("AT_UPLOADTRACKS", "", "");
        com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password = pwd;
        send(new com.fenrotix.mitigation.ui.event.AssetsServiceHandler(badHeader, body, g, ""));
        assertEquals("1", one("SELECT COUNT(*) FROM SERVICEDATA WHERE GUID_TX=?", g));
        send(new com.fenrotix.mitigation.ui.event.AssetsServiceHandler(at.getHeader("AT_UPLOADTRACKS", "", ""), body, g, ""));
        assertEquals("0", one("SELECT COUNT(*) FROM SERVICEDATA WHERE GUID_TX=?", g));
    }

    @Test
    public void findScreensPassNothingOnWhenNothingIsTicked() {
        org.robolectric.shadows.ShadowToast.reset();
        FindfromTruck t = Robolectric.buildActivity(FindfromTruck.class).setup().get();
        t.findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(next(t));
        assertEquals("None selected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        FindfromInventory f = Robolectric.buildActivity(FindfromInventory.class).setup().get();
        org.robolectric.shadows.ShadowToast.reset();
        f.findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(next(f));
        assertEquals("None selected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findInTruckListsTheTrucksAssetsAndPassesTheTickedOnesOnWithTheTruck() {
        String n = Long.toString(System.nanoTime(), 36), truck = "TRK-F-" + n, bc = "D-F-" + n;
        String guid = com.fenrotix.mitigation.util.Utils.createTruckToList(truck);
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT INTO AT_CONTENT_HOLDER_DETAILS(GUID_TX,PARENT_GUID_TX,BARCODE,STATUS_CODE,REF_BARCODE,ACTIVE)"
                + " VALUES(?,?,?,'ONTRPT',?,'1')", new Object[] {"f-" + n, guid, bc, truck});
        FindfromTruck t = Robolectric.buildActivity(FindfromTruck.class).setup().get();
        android.widget.Spinner sp = t.findViewById(R.id.spinner1);
        for (int i = 0; i < sp.getCount(); i++) if (truck.equals(sp.getItemAtPosition(i))) sp.setSelection(i);
        t.findViewById(R.id.button5).performClick();
        android.view.ViewGroup rows = t.findViewById(R.id.linearlayout);
        assertEquals(1, rows.getChildCount());
        CheckBox cb = (CheckBox) ((android.view.ViewGroup) rows.getChildAt(0)).getChildAt(0);
        assertEquals(bc, cb.getText().toString());
        cb.setChecked(true);
        t.findViewById(R.id.button3).performClick();
        Intent in = next(t);
        assertEquals(AddAssetsToTruckActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(guid, in.getStringExtra("guid"));
        assertEquals(truck, in.getStringExtra("barcode"));
        assertEquals(java.util.Arrays.asList(bc), in.getStringArrayListExtra("ListBarcode"));
        // the truck screen it opens shows what that truck holds
        AddAssetsToTruckActivity a = Robolectric.buildActivity(AddAssetsToTruckActivity.class, in).setup().get();
        assertEquals(bc, ((ListView) a.findViewById(R.id.ListView01)).getAdapter().getItem(0));
    }

    @Test
    public void refreshingATruckReplacesItsLocalContentsWithTheServersList() throws Exception {
        com.fenrotix.mitigation.util.data.GenericDAO.restoreUrlValue();
        String n = Long.toString(System.nanoTime(), 36), trk = "trk-dl-" + n, truck = "TRK-DL-" + n;
        // what the service holds for this truck, as an upload stored it
        java.nio.file.Path held = java.nio.file.Files.createDirectories(ExportJobsTest.stubState().resolve("contentdetail"));
        java.nio.file.Files.writeString(held.resolve("dl-" + n + ".xml"), "<CONTENTDETAIL><GUID_TX>dl-" + n + "</GUID_TX><PARENT_GUID_TX>"
                + trk + "</PARENT_GUID_TX><BARCODE>D-DL-" + n + "</BARCODE><STATUS_CODE>ONTRPT</STATUS_CODE><REF_TYPE>TRUCK</REF_TYPE><REF_BARCODE>"
                + truck + "</REF_BARCODE><ACTIVE>true</ACTIVE><CODE>EQP</CODE></CONTENTDETAIL>");
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("INSERT INTO AT_CONTENT_HOLDER_DETAILS(GUID_TX,PARENT_GUID_TX,BARCODE,STATUS_CODE,ACTIVE)"
                + " VALUES(?,?,?,'ONTRPT','1')", new Object[] {"old-" + n, trk, "OLD-" + n});
        AddAssetsToTruckActivity a = Robolectric.buildActivity(AddAssetsToTruckActivity.class,
                new Intent().putExtra("guid", trk).putExtra("barcode", truck)).setup().get();
        a.findViewById(R.id.Button04).performClick();
        ExportJobsTest.waitFor(300, () -> "1".equals(one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", "D-DL-" + n)));
        assertEquals("ONTRPT|" + truck, one("SELECT STATUS_CODE||'|'||REF_BARCODE FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=? AND PARENT_GUID_TX=?", "D-DL-" + n, trk));
        assertEquals("0", one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", "OLD-" + n));
    }
}
