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
    public void doneWithNothingTickedRecordsNothing() {
        Intent in = new Intent().putExtra("parentGuid", "").putExtra("parentBarCode", "WH-1").putExtra("parentType", "WAREHOUSE");
        AddAssetsToMasterActivity a = assetScreen(in);
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText("N-1");
        a.findViewById(R.id.ButtonOk).performClick();
        a.onClick((Button) a.findViewById(R.id.ButtonDone));
        assertNull(next(a));
        assertEquals("0", one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE='N-1'"));
    }
}
