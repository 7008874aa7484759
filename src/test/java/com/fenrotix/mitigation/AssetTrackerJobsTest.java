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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The asset tracker from the start: hub, load to truck, check into inventory, find, return, check in to and out of a loss, track upload, scanner pairing. */
@RunWith(RobolectricTestRunner.class)
public class AssetTrackerJobsTest {

    @Before
    public void freshInstall() throws Exception {
        StubServers.start();
        StartUpTest.freshDatabase();
        com.fenrotix.mitigation.util.CachedInfo._lossId = null;
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        AddAssetsToMasterActivity._alBarCodes.clear();
    }

    /** The tracks a job queued are sent before the next test's fresh database replaces this one under the sender. */
    @After
    public void queuedTracksSent() throws Exception {
        ExportJobsTest.waitFor(300, () -> "0".equals(one("SELECT COUNT(*) FROM SERVICEDATA")));
        LossJobsTest.idle(2);
    }

    static String one(String sql, String... args) {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    static Intent next(android.app.Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /**
     * The asset tracker's hub, after the launcher, the login and the home tabs. Nothing the home screen offers
     * starts it (no tab, drawer row, home option or workflow step names it; the asset screens only go back to it),
     * so it is opened on its own.
     */
    static AssetTrackerMenuActivity hub() {
        return Robolectric.buildActivity(AssetTrackerMenuActivity.class).setup().get();
    }

    /** The screen the previous one started, built from that Intent. */
    static <A extends android.app.Activity> A from(android.app.Activity prev, Class<A> screen) {
        Intent in = next(prev);
        assertNotNull(in);
        assertEquals(screen.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(screen, in).setup().get();
    }

    /** Taps a row of a menu list (the hub's, the return menu's) and returns the screen it opened. */
    static <A extends android.app.Activity> A row(android.app.Activity menu, ListView lv, int i, Class<A> screen) {
        lv.performItemClick(lv.getChildAt(i), i, i);
        return from(menu, screen);
    }

    static <A extends android.app.Activity> A hubRow(int i, Class<A> screen) {
        AssetTrackerMenuActivity hub = hub();
        return row(hub, (ListView) ((android.view.ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0), i, screen);
    }

    /** Hub, Load to truck: a new truck of that barcode, the assets typed in, all ticked, Done; returns the truck's asset screen. */
    static AddAssetsToMasterActivity loadTruck(String truck, String... assets) {
        LoadToTruckActivity a = hubRow(0, LoadToTruckActivity.class);
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText(truck);
        a.findViewById(R.id.ButtonNext).performClick();
        AddAssetsToMasterActivity m = from(a, AddAssetsToMasterActivity.class);
        for (String bc : assets) {
            ((EditText) m.findViewById(R.id.EditTextBarCode)).setText(bc);
            m.findViewById(R.id.ButtonOk).performClick();
        }
        ((CheckBox) m.findViewById(R.id.CbSelAll)).setChecked(true);
        m.onClick((Button) m.findViewById(R.id.ButtonDone));
        assertEquals(QuickmenuTabActivity.class.getName(), next(m).getComponent().getClassName()); // Done goes on to the workspace
        return m;
    }

    /** Waits until no track of the asset is left in the upload queue. */
    static void uploaded(String bc) throws Exception {
        ExportJobsTest.waitFor(300, () -> "0".equals(one("SELECT COUNT(*) FROM SERVICEDATA WHERE GUID_TX IN"
                + " (SELECT GUID_TX FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?)", bc)));
    }

    @Test
    public void loadToTruckStoresTheTruckPutsTheAssetsInItAndUploadsTheirTracks() throws Exception {
        LossJobsTest.home(null);
        LoadToTruckActivity a = hubRow(0, LoadToTruckActivity.class);
        a.findViewById(R.id.ButtonNext).performClick(); // no barcode: refused
        assertNull(next(a));
        assertEquals("0", one("SELECT COUNT(*) FROM TRUCK_LIST WHERE SERIAL=''"));
        AddAssetsToMasterActivity m = loadTruck("TRK-77", "A-2001", "D-2002");
        Intent in = m.getIntent();
        assertEquals("TRUCK", in.getStringExtra("parentType"));
        assertEquals(in.getStringExtra("parentGuid"), one("SELECT GUID_TX FROM AT_CONTENT_HOLDER WHERE BARCODE=?", "TRK-77"));
        assertEquals("1", one("SELECT COUNT(*) FROM TRUCK_LIST WHERE SERIAL=?", "TRK-77"));
        // each asset is held under the new truck, on transport
        for (String bc : new String[] {"A-2001", "D-2002"})
            assertEquals("ONTRPT", one("SELECT STATUS_CODE FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=? AND PARENT_GUID_TX=? AND REF_TYPE='VHCL'",
                    bc, in.getStringExtra("parentGuid")));
        // their tracks are uploaded: the queue empties and the service lists the assets on that truck
        uploaded("A-2001");
        uploaded("D-2002");
        String held = com.fenrotix.mitigation.util.http.HttpUtils.getHttpGetResponse(com.fenrotix.mitigation.util.Constants.SERIVCE_URL
                + "?header=" + new com.fenrotix.mitigation.util.AssetTrackingUtils(m).getHeader("AT_GETCONTENTDETAIL", "VHCL", "TRK-77")
                + "&body=" + com.fenrotix.mitigation.util.string.StringUtil.encodeTime(com.fenrotix.mitigation.util.string.StringUtil.getUTCTime()));
        assertTrue(held, held.contains("<BARCODE>A-2001</BARCODE>") && held.contains("<BARCODE>D-2002</BARCODE>"));
    }

    @Test
    public void checkIntoInventoryStoresTheWarehouseAndItsTickedAssetsAndUploadsTheirTracks() throws Exception {
        LossJobsTest.home(null);
        CheckIntoInventoryActivity a = hubRow(1, CheckIntoInventoryActivity.class);
        assertEquals(false, a.findViewById(R.id.ButtonGo).isEnabled()); // no warehouse yet
        ((EditText) a.findViewById(R.id.EditTextBarCode)).setText("WH-East"); // a new one is stored
        a.findViewById(R.id.ButtonOk).performClick();
        AddAssetsToMasterActivity m = from(a, AddAssetsToMasterActivity.class);
        assertEquals("WH-East", m.getIntent().getStringExtra("parentBarCode"));
        ((EditText) m.findViewById(R.id.EditTextBarCode)).setText("N-1");
        m.findViewById(R.id.ButtonOk).performClick();
        m.onClick((Button) m.findViewById(R.id.ButtonDone)); // nothing ticked: nothing recorded
        assertNull(next(m));
        assertEquals("0", one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE='N-1'"));
        ((EditText) m.findViewById(R.id.EditTextBarCode)).setText("D-1001");
        m.findViewById(R.id.ButtonOk).performClick();
        ((CheckBox) m.findViewById(R.id.CbSelAll)).setChecked(true);
        m.onClick((Button) m.findViewById(R.id.ButtonDone));
        for (String bc : new String[] {"N-1", "D-1001"})
            assertEquals("ININVT|WH-East", one("SELECT STATUS_CODE||'|'||REF_BARCODE FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", bc));
        assertEquals(QuickmenuTabActivity.class.getName(), next(m).getComponent().getClassName());
        // the queued AT_UPLOADTRACKS records are sent and, once the service accepts them, dropped
        uploaded("N-1");
        uploaded("D-1001");
        // the stored warehouse is offered behind "Select" next time
        CheckIntoInventoryActivity b = hubRow(1, CheckIntoInventoryActivity.class);
        android.widget.Spinner sp = b.findViewById(R.id.Spinner01);
        assertEquals(2, sp.getCount());
        assertEquals("WH-East", sp.getItemAtPosition(1));
        b.findViewById(R.id.ButtonGo).performClick(); // still on "Select"
        assertNull(next(b));
        sp.setSelection(1);
        b.findViewById(R.id.ButtonGo).performClick();
        Intent in = from(b, AddAssetsToMasterActivity.class).getIntent();
        assertEquals("WH-East", in.getStringExtra("parentBarCode"));
        assertEquals("WAREHOUSE", in.getStringExtra("parentType"));
    }

    /** A serial typed in, then one the find dialog loads: the typed row's box ticked alone checks in the typed asset only. */
    @Test
    public void checkIntoInventoryAfterAFindChecksInTheAssetOfTheTickedRow() throws Exception {
        DownloadJobsTest.download("AT_CATEGORIES", 14); // "Assets Master": the asset categories
        CheckIntoInventoryActivity c = hubRow(1, CheckIntoInventoryActivity.class);
        ((EditText) c.findViewById(R.id.EditTextBarCode)).setText("WH-2");
        c.findViewById(R.id.ButtonOk).performClick();
        AddAssetsToMasterActivity m = from(c, AddAssetsToMasterActivity.class);
        ((EditText) m.findViewById(R.id.EditTextBarCode)).setText("N-7");
        m.findViewById(R.id.ButtonOk).performClick();
        m.findViewById(R.id.ButtonSearch).performClick();
        android.app.Dialog find = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((ListView) find.findViewById(R.id.LvOptions)).performItemClick(null, 2, 2);
        android.widget.Spinner types = (android.widget.Spinner) find.findViewById(R.id.spinEqpList);
        for (int i = 0; i < types.getCount(); i++) if ("Dehumidifier".equals(types.getItemAtPosition(i))) types.setSelection(i);
        assertEquals(java.util.Arrays.asList("D-1001"), searchBySerial(find, "D-1001", "D-1001"));
        ((CheckBox) ((android.view.ViewGroup) ((android.view.ViewGroup) find.findViewById(R.id.LnEqFrLoss)).getChildAt(0)).getChildAt(0)).setChecked(true);
        find.findViewById(R.id.btnLoadToTruck).performClick();
        assertEquals(java.util.Arrays.asList("N-7", "D-1001"), AddAssetsToMasterActivity._alBarCodes);
        // the box on the row that shows N-7 ticked, Done
        android.view.ViewGroup rows = m.findViewById(R.id.LnAssetList);
        android.view.ViewGroup typed = null;
        for (int i = 1; i < rows.getChildCount(); i++) {
            android.view.ViewGroup r = (android.view.ViewGroup) rows.getChildAt(i);
            if (r.getChildCount() > 1 && "N-7".equals(((android.widget.TextView) r.getChildAt(1)).getText().toString())) typed = r;
        }
        assertNotNull(typed);
        ((CheckBox) typed.getChildAt(0)).performClick();
        m.onClick((Button) m.findViewById(R.id.ButtonDone));
        assertEquals("ININVT|WH-2", held("N-7"));
        assertNull(held("D-1001")); // the loaded asset, not ticked, stays where it was
        uploaded("N-7");
    }

    /** The serials the find dialog lists after a search by that serial (the rows replace what it listed before). */
    static java.util.List<String> searchBySerial(android.app.Dialog find, String serial, String first) throws Exception {
        ((EditText) find.findViewById(R.id.etEquipmentBarcode)).setText(serial);
        find.findViewById(R.id.btnEqSrchonBarcode).performClick();
        android.view.ViewGroup rows = (android.view.ViewGroup) find.findViewById(R.id.LnEqFrLoss);
        java.util.function.Supplier<java.util.List<String>> shown = () -> {
            java.util.List<String> l = new java.util.ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++)
                l.add(((CheckBox) ((android.view.ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());
            return l;
        };
        ExportJobsTest.waitFor(200, () -> shown.get().contains(first));
        return shown.get();
    }

    @Test
    public void findAssetsListsTheServiceEquipmentOfTheTypeAndSerial() throws Exception {
        DownloadJobsTest.download("AT_CATEGORIES", 14); // "Assets Master": the asset categories
        // an asset loaded to a truck: its track reaches the service
        String n = Long.toString(System.nanoTime(), 36), truck = "TRK-S-" + n, bc = "D-S-" + n;
        loadTruck(truck, bc);
        uploaded(bc);
        CheckIntoInventoryActivity c = hubRow(1, CheckIntoInventoryActivity.class);
        ((EditText) c.findViewById(R.id.EditTextBarCode)).setText("WH-1");
        c.findViewById(R.id.ButtonOk).performClick();
        AddAssetsToMasterActivity a = from(c, AddAssetsToMasterActivity.class);
        a.findViewById(R.id.ButtonSearch).performClick();
        android.app.Dialog find = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((ListView) find.findViewById(R.id.LvOptions)).performItemClick(null, 2, 2);
        android.widget.Spinner types = (android.widget.Spinner) find.findViewById(R.id.spinEqpList);
        for (int i = 0; i < types.getCount(); i++) if ("Dehumidifier".equals(types.getItemAtPosition(i))) types.setSelection(i);
        // the dehumidifiers whose serial holds "D-100"; the air mover A-2001 is left out
        assertEquals(java.util.Arrays.asList("D-1001", "D-1002"), searchBySerial(find, "D-100", "D-1001"));
        // the asset on the truck is found by its serial, and the service has it at that truck
        assertEquals(java.util.Arrays.asList(bc), searchBySerial(find, bc, bc));
        String answer = com.fenrotix.mitigation.util.http.HttpUtils.getHttpGetResponse(com.fenrotix.mitigation.util.Constants.SERIVCE_URL
                + "?header=" + com.fenrotix.mitigation.util.string.StringUtil.getUrlHeader(com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_id,
                com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password, "AT_SEARCHEQUIPMENTS", "", "", "")
                + "&body=%3Cparameters%3E%3Cserial%3E" + bc + "%3C/serial%3E%3C/parameters%3E");
        assertTrue(answer, answer.contains("<SERIAL>" + bc + "</SERIAL>") && answer.contains("<LOCATION>" + truck + "</LOCATION>"));
    }

    /**
     * An asset checked in to the seed loss reaches the service; on a fresh install, hub, Load to truck, Search, "Find from
     * loss", Search Server: the owner's name lists the loss, tapping it lists the assets the service holds on it, and the
     * ticked one is loaded to the truck.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp") // the tablet's: the loss list's row is whole above its controls
    public void findFromLossOnTheServerListsTheOwnersLossAndLoadsItsAssetsToTheTruck() throws Exception {
        CoreJobsTest.downloadAssignedLosses(LossJobsTest.home(null));
        String n = Long.toString(System.nanoTime(), 36), bc = "D-L-" + n;
        scanIntoLoss("Reyes basement", bc);
        uploaded(bc);
        DBInitializer.getDbHelper().close();
        org.robolectric.RuntimeEnvironment.getApplication().deleteDatabase("MICATBLT2");
        StartUpTest.freshDatabase();
        LossJobsTest.home(null);
        LoadToTruckActivity l = hubRow(0, LoadToTruckActivity.class);
        ((EditText) l.findViewById(R.id.EditTextBarCode)).setText("TRK-L-" + n);
        l.findViewById(R.id.ButtonNext).performClick();
        AddAssetsToMasterActivity m = from(l, AddAssetsToMasterActivity.class);
        m.findViewById(R.id.ButtonSearch).performClick();
        android.app.Dialog find = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((ListView) find.findViewById(R.id.LvOptions)).performItemClick(null, 0, 0);
        find.findViewById(R.id.btnLsSrchfrServer).performClick();
        find.findViewById(R.id.btnLsShow).performClick(); // no entry: refused
        assertEquals("At least one entry is required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) find.findViewById(R.id.etOwnerNm)).setText("Pat Kim");
        find.findViewById(R.id.btnLsShow).performClick();
        ListView losses = find.findViewById(R.id.lVLossList);
        ExportJobsTest.waitFor(200, () -> losses.getAdapter() != null);
        assertEquals(1, losses.getAdapter().getCount());
        String row = LossJobsTest.texts(losses.getAdapter().getView(0, null, losses));
        assertTrue(row, row.startsWith("Pat Kim|Reyes basement|"));
        losses.performItemClick(null, 0, 0);
        android.view.ViewGroup rows = find.findViewById(R.id.LnEqFrLoss);
        ExportJobsTest.waitFor(200, () -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        CheckBox cb = (CheckBox) ((android.view.ViewGroup) rows.getChildAt(0)).getChildAt(0);
        assertEquals(bc, cb.getText().toString());
        cb.setChecked(true);
        find.findViewById(R.id.btnLoadToTruck).performClick();
        assertEquals(java.util.Arrays.asList(bc), AddAssetsToMasterActivity._alBarCodes);
        assertEquals(android.view.View.VISIBLE, m.findViewById(R.id.ButtonDone).getVisibility());
    }

    /** The stub's answer to the third-party download of a job site, posted as TPEqupmentDownlodService posts it. */
    static String thirdPartyListOfJob(String linkedJobId) throws Exception {
        return com.fenrotix.mitigation.util.http.HttpUtils.getHttpPostResponse(com.fenrotix.mitigation.util.Constants.SERIVCE_URL
                + "?header=" + com.fenrotix.mitigation.util.string.StringUtil.getUrlHeader(com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_id,
                com.fenrotix.mitigation.beans.SupervisorInfo.supervisor_password, "GET_THIRDPARTY_EQUIPMENT_LIST_BY_SITEID", "", "", "") + "&body=&footer=",
                ("[{\"siteId\":" + linkedJobId + ",\"siteType\":\"JOB\"}]").getBytes());
    }

    /**
     * The seed loss (linked to third-party job 4411) opened from My Losses: its Equipment tab's third-party list offers the
     * warehouse's rental dehumidifier, which is placed in the room; the move reaches the service, which then has it at that
     * job: the list of job 4411 shows it there, and the list of the other loss's job 4412 no longer offers it (it offers
     * the air mover standing at 4412, which 4411's list does not).
     */
    @Test
    public void thirdPartyItemMovedToAJobLeavesTheWarehouseListOfOtherJobs() throws Exception {
        TabsFragmentActivity t = LossJobsTest.home("Downloads");
        CoreJobsTest.downloadAssignedLosses(t);
        // the seed loss picked (as a tap on its row on My Losses does), a room made for it and put in a drying chamber
        com.fenrotix.mitigation.util.Utils.setKeyValue("LOSSID", CoreJobsTest.LOSS);
        com.fenrotix.mitigation.util.CachedInfo._lossId = CoreJobsTest.LOSS;
        ReadingsJobsTest.newRoom("Office");
        LossListActivity list = Robolectric.buildActivity(LossListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lvLossList);
        int p = 0;
        while (!LossJobsTest.texts(lv.getAdapter().getView(p, null, lv)).contains("Reyes basement")) p++;
        TripSelectActivity trip = LossJobsTest.tripManager(p); // with its initial trip
        EquipmentJobsTest.chamber(trip, "Office chamber");
        // My Losses, the seed loss's Mitigation button: its workspace, on the room's Equipment tab
        LossJobsTest.tapTab(t, "My Losses");
        lv = t.findViewById(R.id.LvLosses);
        p = 0;
        while (!CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(p))._loss.get_guid_tx())) p++;
        lv.getAdapter().getView(p, null, lv).findViewById(R.id.btnmitigation).performClick();
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, LossJobsTest.next(t)).setup().get();
        EquipmentsAddActivity f = EquipmentJobsTest.pick(EquipmentJobsTest.equipmentTab(q), "Office");
        assertTrue(thirdPartyListOfJob("4412"), thirdPartyListOfJob("4412").contains("<BarCodeText>R-3001</BarCodeText>"));
        f.getView().findViewById(R.id.BtnDashEqp).performClick();
        ExportJobsTest.waitFor(200, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.fenrotix.mitigation.ui.DashInventoryDialog);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.SpinEquipType)).setSelection(3); // Dehumidifier
        LossJobsTest.idle(2);
        ((EditText) d.findViewById(R.id.etEqpName)).setText("R-");
        java.util.List<android.view.View> boxes = new java.util.ArrayList<>();
        EquipmentJobsTest.collect(d.findViewById(R.id.TableLayoutData), "R-3001", boxes);
        ((CheckBox) boxes.get(0)).setChecked(true);
        d.findViewById(R.id.imgDone).performClick();
        java.nio.file.Path moves = ExportJobsTest.stubState().resolve("MOVE_THIRDPARTY_EQUIPMENT.log");
        ExportJobsTest.waitFor(300, () -> java.nio.file.Files.exists(moves));
        String job = thirdPartyListOfJob("4411"), other = thirdPartyListOfJob("4412");
        assertTrue(job, job.contains("<BarCodeText>R-3001</BarCodeText>") && job.contains("<SiteUniqueId>lj-0001</SiteUniqueId>") && job.contains("<SiteType>JOB</SiteType>"));
        assertTrue(job, !job.contains("R-3002"));
        assertTrue(other, !other.contains("R-3001") && other.contains("<BarCodeText>R-3002</BarCodeText>"));
    }

    static String held(String bc) {
        return one("SELECT group_concat(STATUS_CODE||'|'||REF_BARCODE) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", bc);
    }

    /** Hub, Return to inventory: the inventory id typed, then the menu row; returns the screen it opened. */
    static <A extends android.app.Activity> A returnMenu(String inventory, int i, Class<A> screen) {
        ReturnToInventoryMenuActivity r = hubRow(4, ReturnToInventoryMenuActivity.class);
        ((EditText) r.findViewById(R.id.EditText01)).setText(inventory);
        return row(r, (ListView) r.findViewById(R.id.ListView01), i, screen);
    }

    /** At 1280 x 800 with 26 assets on the truck and 31 scanned, the lists take the room left and their buttons stay in the window. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void returnFromATruckListsWhatTheServiceHoldsOnItAndScannedAssetsReturnToo() throws Exception {
        LossJobsTest.home(null);
        String n = Long.toString(System.nanoTime(), 36), truck = "TRK-R-" + n, d1 = "D-R1-" + n, d2 = "D-R2-" + n;
        String[] scanned = barcodes(n, 32, d1, d2), loaded = java.util.Arrays.copyOf(scanned, 26);
        loadTruck(truck, loaded);
        tracksSent();
        // no inventory id: the menu stays
        ReturnToInventoryMenuActivity r = hubRow(4, ReturnToInventoryMenuActivity.class);
        ((ListView) r.findViewById(R.id.ListView01)).performItemClick(null, 0, 0);
        assertNull(next(r));
        // return from the truck: its contents refreshed from the service, the first one ticked and returned
        ReturnFromTruckToInventoryActivity t = returnMenu("WH-" + n, 0, ReturnFromTruckToInventoryActivity.class);
        ((EditText) t.findViewById(R.id.EditTextBarCode)).setText(truck);
        t.findViewById(R.id.Button03).performClick();
        String trk = one("SELECT GUID_TX FROM AT_CONTENT_HOLDER WHERE BARCODE=?", truck);
        // the truck's rows are replaced by the service's (which carry its ACTIVE "true")
        ExportJobsTest.waitFor(300, () -> "26".equals(one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE PARENT_GUID_TX=? AND ACTIVE='true'", trk)));
        t.findViewById(R.id.ButtonNext).performClick();
        ListView assets = t.findViewById(R.id.ListView01);
        assertEquals(26, assets.getCount());
        for (int i = 0; i < 26; i++) if (d1.equals(assets.getItemAtPosition(i))) assets.setItemChecked(i, true);
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(t.findViewById(R.id.ButtonNext), t.findViewById(R.id.Button02), t.findViewById(R.id.Button01),
                t.findViewById(R.id.EditTextBarCode), t.findViewById(R.id.Button03), t.findViewById(R.id.CheckBox01));
        LossJobsTest.tap(t.findViewById(R.id.Button01));
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(t).getComponent().getClassName());
        assertTrue(held(d1), held(d1).contains("ININVT|WH-" + n));
        // scan to return: the typed assets listed, the first ticked, is held in the inventory WH2-<n>
        ReturnScannedItemsToInventoryActivity s = returnMenu("WH2-" + n, 1, ReturnScannedItemsToInventoryActivity.class);
        for (int i = 1; i < scanned.length; i++) {
            ((EditText) s.findViewById(R.id.EditText01)).setText(scanned[i]);
            s.findViewById(R.id.Button03).performClick();
        }
        ((ListView) s.findViewById(R.id.ListView01)).setItemChecked(0, true);
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(s.findViewById(R.id.EditText01), s.findViewById(R.id.Button02), s.findViewById(R.id.Button01),
                s.findViewById(R.id.Button03), s.findViewById(R.id.CheckBox01));
        LossJobsTest.tap(s.findViewById(R.id.Button01));
        assertTrue(held(d2), held(d2).contains("ININVT|WH2-" + n));
        uploaded(d1);
        uploaded(d2);
    }

    /**
     * Waits until the tracks are sent and the uploads the check-ins queued have run: each check-in sends every track
     * still queued, so many assets checked in at once queue their uploads many times over.
     */
    static void tracksSent() throws Exception {
        for (int i = 0; i < 2; i++) {
            java.util.concurrent.FutureTask<Void> mark = new java.util.concurrent.FutureTask<>(() -> null);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(mark);
            ExportJobsTest.waitFor(6000, mark::isDone);
        }
        ExportJobsTest.waitFor(300, () -> "0".equals(one("SELECT COUNT(*) FROM SERVICEDATA")));
    }

    /** The barcodes of count assets: the given ones, then "S<i>-<n>". */
    static String[] barcodes(String n, int count, String... first) {
        String[] all = new String[count];
        for (int i = 0; i < count; i++) all[i] = i < first.length ? first[i] : "S" + i + "-" + n;
        return all;
    }

    static String lossName(String guid) {
        return one("SELECT LOSS_NM FROM LOSS WHERE GUID_TX=?", guid);
    }

    /** A finger's tap on the row of the loss of that name in a loss pick list. */
    static void tapLoss(ListView lv, String lossName) throws Exception {
        int i = 0;
        while (!lossName.equals(((java.util.Map<?, ?>) lv.getItemAtPosition(i)).get("line3"))) i++;
        LossJobsTest.tapRow(lv, i);
    }

    /** Hub, Check in to loss: the loss of that name picked; returns the check-in menu it opened. */
    static ChkInLosMenuActivity checkInMenu(String lossName) throws Exception {
        ChkInLosDestLosSelectActivity d = hubRow(2, ChkInLosDestLosSelectActivity.class);
        tapLoss(d.findViewById(R.id.lvLossList), lossName);
        return from(d, ChkInLosMenuActivity.class);
    }

    /** The check-in menu's "Scan your assets": each barcode typed and saved under the loss. */
    static PutScannedItemsToLossActivity scanIntoLoss(String lossName, String... barcodes) throws Exception {
        ChkInLosMenuActivity m = checkInMenu(lossName);
        PutScannedItemsToLossActivity p = row(m, (ListView) m.findViewById(R.id.ListView01), 2, PutScannedItemsToLossActivity.class);
        for (String bc : barcodes) {
            ((EditText) p.findViewById(R.id.EditText01)).setText(bc);
            p.findViewById(R.id.ButtonSave).performClick();
            ExportJobsTest.waitFor(300, () -> "0".equals(one("SELECT COUNT(*) FROM SERVICEDATA"))); // its track sent, as between one scan and the next
        }
        return p;
    }

    /**
     * Hub, Check in to loss, "Pick from truck": the truck's barcode typed, its assets listed; at 1280 x 800 with 26
     * assets on the truck the list takes the room left and the controls stay in the window; the ticked asset is on site
     * at the loss.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void checkInToALossPicksAssetsFromATruck() throws Exception {
        String loss = LossJobsTest.createLoss(), n = Long.toString(System.nanoTime(), 36), truck = "TRK-P-" + n, bc = "D-P-" + n;
        String[] loaded = barcodes(n, 26, bc);
        for (int k = 0; k < loaded.length; k += 13) { // loaded in two trips of 13, whose tracks are sent in between
            loadTruck(truck, java.util.Arrays.copyOfRange(loaded, k, k + 13));
            tracksSent();
        }
        ChkInLosMenuActivity m = checkInMenu(lossName(loss));
        PutTruckItemsToLossActivity p = row(m, (ListView) m.findViewById(R.id.ListView01), 0, PutTruckItemsToLossActivity.class);
        ((EditText) p.findViewById(R.id.EditTextBarCode)).setText(truck);
        p.findViewById(R.id.ButtonNext).performClick();
        ListView assets = p.findViewById(R.id.ListView01);
        assertEquals(26, assets.getCount());
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(p.findViewById(R.id.EditTextBarCode), p.findViewById(R.id.ButtonNext), p.findViewById(R.id.ButtonBack),
                p.findViewById(R.id.ButtonSave), p.findViewById(R.id.Button01), p.findViewById(R.id.SpinnerTruckList), p.findViewById(R.id.TextView08), p.findViewById(R.id.CheckBox01));
        int i = 0;
        while (!bc.equals(assets.getItemAtPosition(i))) i++;
        LossJobsTest.tapRow(assets, i);
        assertTrue(assets.isItemChecked(i));
        LossJobsTest.tap(p.findViewById(R.id.ButtonSave));
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(p).getComponent().getClassName());
        assertEquals("ONSITE|" + loss, holder(bc));
        uploaded(bc);
        // Return from truck on that truck lists assets still on it, the same before and after Refresh (the service's contents)
        ReturnFromTruckToInventoryActivity t = returnMenu("WH-" + n, 0, ReturnFromTruckToInventoryActivity.class);
        ((EditText) t.findViewById(R.id.EditTextBarCode)).setText(truck);
        java.util.List<String> before = truckList(t);
        assertTrue(before.toString(), !before.isEmpty() && java.util.Arrays.asList(loaded).subList(1, 26).containsAll(before));
        LossJobsTest.tap(t.findViewById(R.id.Button03));
        tracksSent();
        assertEquals(new java.util.TreeSet<>(before).toString(), new java.util.TreeSet<>(truckList(t)).toString());
        assertEquals(held(bc), "ONSITE", one("SELECT group_concat(STATUS_CODE) FROM AT_CONTENT_HOLDER_DETAILS WHERE BARCODE=?", bc)); // held only by the loss
        assertEquals("ONSITE|" + loss, holder(bc));
    }

    /**
     * Check in to loss, "Pick from truck": the assets of one truck ticked, then the barcode of a truck that holds none typed in;
     * Save checks nothing in, the first truck's asset stays on that truck.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void checkInToALossFromAnEmptyTruckAfterAnotherChecksNothingIn() throws Exception {
        String loss = LossJobsTest.createLoss(), n = Long.toString(System.nanoTime(), 36), truck = "TRK-F-" + n, empty = "TRK-G-" + n, bc = "D-F-" + n;
        loadTruck(truck, bc, "A-F-" + n);
        tracksSent();
        ChkInLosMenuActivity m = checkInMenu(lossName(loss));
        PutTruckItemsToLossActivity p = row(m, (ListView) m.findViewById(R.id.ListView01), 0, PutTruckItemsToLossActivity.class);
        ListView assets = p.findViewById(R.id.ListView01);
        ((EditText) p.findViewById(R.id.EditTextBarCode)).setText(truck);
        p.findViewById(R.id.ButtonNext).performClick();
        assertEquals(2, assets.getCount());
        LossJobsTest.tapRow(assets, 0);
        assertTrue(assets.isItemChecked(0));
        ((EditText) p.findViewById(R.id.EditTextBarCode)).setText(empty);
        p.findViewById(R.id.ButtonNext).performClick();
        assertEquals("No assets found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        LossJobsTest.tap(p.findViewById(R.id.ButtonSave));
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(p).getComponent().getClassName());
        assertEquals("0", one("SELECT COUNT(*) FROM AT_CONTENT_HOLDER_DETAILS WHERE PARENT_GUID_TX=?", loss));
        assertTrue(held(bc), !held(bc).contains("ONSITE"));
    }

    /** Taps Next on Return from truck and returns the barcodes its list shows. */
    static java.util.List<String> truckList(ReturnFromTruckToInventoryActivity t) {
        LossJobsTest.tap(t.findViewById(R.id.ButtonNext));
        ListView assets = t.findViewById(R.id.ListView01);
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < assets.getCount(); i++) l.add((String) assets.getItemAtPosition(i));
        return l;
    }

    /** The hub's "check out from a loss": the source loss picked, then one menu option; returns the screen it opens. */
    static Intent checkOutOption(String srcName, int option) throws Exception {
        ChkOutFromLossSrcLosSelectActivity s = hubRow(3, ChkOutFromLossSrcLosSelectActivity.class);
        tapLoss(s.findViewById(R.id.lvLossList), srcName);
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

    /** At 1280 x 800 with forty assets on the loss, each screen's list takes the room left and its buttons stay in the window. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void checkOutFromALossToATruckToAnotherLossAndToInventory() throws Exception {
        String n = Long.toString(System.nanoTime(), 36);
        String dst = LossJobsTest.createTwoLosses(LossJobsTest.home("Create Loss")), src = one("SELECT GUID_TX FROM LOSS WHERE GUID_TX<>?", dst);
        String srcName = lossName(src), dstName = lossName(dst);
        PutScannedItemsToLossActivity p = scanIntoLoss(srcName, barcodes(n, 40, "T-" + n, "L-" + n)); // checked in to the source loss
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(p.findViewById(R.id.EditText01), p.findViewById(R.id.ButtonBack), p.findViewById(R.id.ButtonSave), p.findViewById(R.id.CheckBox01));
        ((EditText) p.findViewById(R.id.EditText01)).setText("I-" + n);
        LossJobsTest.tap(p.findViewById(R.id.ButtonSave));
        assertEquals("ONSITE|" + src, holder("I-" + n));
        // the source loss picked among the losses: Back and Home stay in the window
        ChkOutFromLossSrcLosSelectActivity s = hubRow(3, ChkOutFromLossSrcLosSelectActivity.class);
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(s.findViewById(R.id.clmselectback), s.findViewById(R.id.clmselecthome));
        LossJobsTest.tap(s.findViewById(R.id.clmselectback));
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(s).getComponent().getClassName());
        // to a truck: tick the first asset, then name the truck
        Intent in = checkOutOption(srcName, 0);
        ChkOutkFromLossToTruck t = Robolectric.buildActivity(ChkOutkFromLossToTruck.class, in).setup().get();
        ListView assets = t.findViewById(R.id.ListView01);
        assertEquals(41, assets.getCount());
        assertTrue(tapItem(assets, "T-" + n));
        assertTrue(tapItem(assets, "L-" + n)); // ticked and unticked again: it stays on the loss
        org.junit.Assert.assertFalse(tapItem(assets, "L-" + n));
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(t.findViewById(R.id.BtnWoHome), t.findViewById(R.id.ButtonSave), t.findViewById(R.id.ButtonBack));
        LossJobsTest.tap(t.findViewById(R.id.ButtonSave));
        ChkOutLosToTruckSelectActivity ts = Robolectric.buildActivity(ChkOutLosToTruckSelectActivity.class, next(t)).setup().get();
        ((EditText) ts.findViewById(R.id.EditTextBarCode)).setText("TRK-" + n);
        ts.findViewById(R.id.Button02).performClick();
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(ts).getComponent().getClassName());
        assertEquals("ONTRPT|TRK-" + n, holder("T-" + n));
        // to another loss
        in = checkOutOption(srcName, 1);
        ChkOutFromLossToLoss l = Robolectric.buildActivity(ChkOutFromLossToLoss.class, in).setup().get();
        assets = l.findViewById(R.id.ListViewAssetList);
        assertTrue(tapItem(assets, "L-" + n));
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(l.findViewById(R.id.BtnWoHome), l.findViewById(R.id.ButtonSave), l.findViewById(R.id.ButtonBack));
        LossJobsTest.tap(l.findViewById(R.id.ButtonSave));
        ChkOutFromLossDestLosSelectActivity d = Robolectric.buildActivity(ChkOutFromLossDestLosSelectActivity.class, next(l)).setup().get();
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(d.findViewById(R.id.clmselectback), d.findViewById(R.id.clmselecthome));
        tapLoss(d.findViewById(R.id.lvLossList), dstName);
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(d).getComponent().getClassName());
        assertEquals("ONSITE|" + dst, holder("L-" + n));
        // to inventory: no inventory id keeps the screen, WH-<n> takes the asset
        in = checkOutOption(srcName, 2);
        ChkOutFromLossToInventory v = Robolectric.buildActivity(ChkOutFromLossToInventory.class, in).setup().get();
        assets = v.findViewById(R.id.ListViewAssetList);
        assertTrue(tapItem(assets, "I-" + n));
        v.findViewById(R.id.ButtonSave).performClick();
        assertNull(next(v));
        ((EditText) v.findViewById(R.id.EditInventoryId)).setText("WH-" + n);
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(v.findViewById(R.id.EditInventoryId), v.findViewById(R.id.ButtonSave), v.findViewById(R.id.ButtonBack));
        LossJobsTest.tap(v.findViewById(R.id.ButtonSave));
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(v).getComponent().getClassName());
        assertEquals("ININVT|WH-" + n, holder("I-" + n));
    }

    /**
     * Check out from a loss to a truck with two trucks loaded before: the first picked in the truck list, then the
     * other's barcode typed over it; the asset goes onto the truck the barcode names.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void checkOutToATruckTakesTheTruckWhoseBarcodeIsTyped() throws Exception {
        String loss = LossJobsTest.createLoss(), n = Long.toString(System.nanoTime(), 36), bc = "X-" + n;
        loadTruck("TRK-A-" + n, "A1-" + n);
        loadTruck("TRK-B-" + n, "B1-" + n);
        tracksSent();
        scanIntoLoss(lossName(loss), bc);
        ChkOutkFromLossToTruck t = Robolectric.buildActivity(ChkOutkFromLossToTruck.class, checkOutOption(lossName(loss), 0)).setup().get();
        assertTrue(tapItem(t.findViewById(R.id.ListView01), bc));
        LossJobsTest.tap(t.findViewById(R.id.ButtonSave));
        ChkOutLosToTruckSelectActivity ts = Robolectric.buildActivity(ChkOutLosToTruckSelectActivity.class, next(t)).setup().get();
        android.widget.Spinner trucks = ts.findViewById(R.id.SpinnerTruckList);
        int a = 0;
        while (!("TRK-A-" + n).equals(trucks.getItemAtPosition(a))) a++;
        trucks.setSelection(a);
        ShadowLooper.idleMainLooper();
        EditText barcode = ts.findViewById(R.id.EditTextBarCode);
        assertEquals("TRK-A-" + n, barcode.getText().toString());
        barcode.setText("TRK-B-" + n);
        ts.findViewById(R.id.Button02).performClick();
        assertEquals(AssetTrackerMenuActivity.class.getName(), next(ts).getComponent().getClassName());
        assertEquals("ONTRPT|TRK-B-" + n, holder(bc));
    }

    /** A finger's tap on the asset's row (scrolled to): whether the row is then drawn ticked, as the list holds it. */
    static boolean tapItem(ListView list, String asset) throws Exception {
        int at = 0;
        while (!asset.equals(list.getItemAtPosition(at))) at++;
        LossJobsTest.tapRow(list, at);
        android.view.View row = list.getChildAt(at - list.getFirstVisiblePosition());
        assertTrue(asset + "'s row is a " + row.getClass().getSimpleName() + ", not Checkable", row instanceof android.widget.Checkable);
        assertEquals(list.isItemChecked(at), ((android.widget.Checkable) row).isChecked());
        return ((android.widget.Checkable) row).isChecked();
    }

    /** At 1280 x 800 with forty assets on the source loss, the lists take the room left and their buttons stay in the window. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void checkInFromAnotherLossMovesTheAssetAndUploadsTheTrackAfterTheNewLoss() throws Exception {
        String bc = "D-" + Long.toString(System.nanoTime(), 36);
        String dst = LossJobsTest.createTwoLosses(LossJobsTest.home("Create Loss")), src = one("SELECT GUID_TX FROM LOSS WHERE GUID_TX<>?", dst);
        String srcName = lossName(src), dstName = lossName(dst);
        // the asset and 39 others scanned in to the source loss; an empty barcode is refused
        PutScannedItemsToLossActivity p = scanIntoLoss(srcName, barcodes(bc, 40, bc));
        p.findViewById(R.id.ButtonSave).performClick();
        assertEquals("Asset barcode is required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        uploaded(bc);
        // hub, Check in to loss: the destination loss picked, then "Pick from another loss"
        ChkInLosMenuActivity m = checkInMenu(dstName);
        ChcInLosSrcLosSelectActivity s = row(m, (ListView) m.findViewById(R.id.ListView01), 1, ChcInLosSrcLosSelectActivity.class);
        ListView lv = s.findViewById(R.id.lvLossList);
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(s.findViewById(R.id.clmselectback), s.findViewById(R.id.clmselecthome));
        int pos = -1;
        for (int i = 0; i < lv.getCount(); i++) {
            java.util.Map<?, ?> row = (java.util.Map<?, ?>) lv.getItemAtPosition(i);
            assertNotEquals(dstName, row.get("line3")); // the destination is not offered as a source
            if ((srcName).equals(row.get("line3"))) pos = i;
        }
        LossJobsTest.tapRow(lv, pos);
        Intent in = next(s);
        assertEquals(ShowAssetsOnLoss.class.getName(), in.getComponent().getClassName());
        assertEquals(src, in.getStringExtra("srclossid"));
        ShowAssetsOnLoss a = Robolectric.buildActivity(ShowAssetsOnLoss.class, in).setup().get();
        ListView assets = a.findViewById(R.id.ListViewLossAssets);
        assertEquals(bc, assets.getItemAtPosition(0));
        assets.setItemChecked(0, true);
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(a.findViewById(R.id.Button02), a.findViewById(R.id.BtnWoHome), a.findViewById(R.id.Button01));
        LossJobsTest.tap(a.findViewById(R.id.Button02));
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
        // the assigned losses downloaded (with the ones other crews' tracks exported), the seed loss opened by its Mitigation
        // button on My Losses, its Equipment tab, the scan dialog, its Bluetooth settings: the bonded devices are listed
        TabsFragmentActivity t = DownloadJobsTest.download("AT_CATEGORIES", 14);
        CoreJobsTest.downloadAssignedLosses(t);
        LossJobsTest.idle(20);
        t.mTabHost.setCurrentTabByTag("My Losses");
        LossJobsTest.idle(2);
        ListView lv = ((MyLoss) t.getSupportFragmentManager().findFragmentByTag("My Losses")).getView().findViewById(R.id.LvLosses);
        int p = 0;
        while (!CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(p))._loss.get_guid_tx())) p++;
        lv.getAdapter().getView(p, null, lv).findViewById(R.id.btnmitigation).performClick();
        QuickmenuTabActivity q = Robolectric.buildActivity(QuickmenuTabActivity.class, LossJobsTest.next(t)).setup().get();
        ReadingsJobsTest.newRoom("Laundry"); // a room picked in the tree, then Show Equipment, whose panel holds Scan
        EquipmentsAddActivity f = EquipmentJobsTest.pick(EquipmentJobsTest.equipmentTab(q), "Laundry");
        assertTrue(f.getView().findViewById(R.id.BtnScan).isShown());
        f.getView().findViewById(R.id.BtnScan).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.imgbtsettings).performClick();
        ListView paired = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_paired);
        assertEquals(2, paired.getCount());
        android.view.View first = paired.getAdapter().getView(0, null, paired);
        assertNotEquals(LossJobsTest.texts(first), LossJobsTest.texts(paired.getAdapter().getView(1, first, paired))); // a recycled row shows its own device
        int pos = -1;
        for (int i = 0; i < 2; i++) if (LossJobsTest.texts(paired.getAdapter().getView(i, null, paired)).contains("Scanner-1")) pos = i;
        try {
            paired.performItemClick(null, pos, pos);
            for (int i = 0; i < 200 && !com.fenrotix.mitigation.util.CachedInfo._connected; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // the connected socket is kept for the scan screens (Robolectric's service-record socket names no device)
            assertTrue(com.fenrotix.mitigation.util.CachedInfo._connected);
            assertTrue(com.fenrotix.mitigation.util.CachedInfo._socket.isConnected());
            ShadowLooper.idleMainLooper();
            assertEquals("DeviceConnected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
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
        LossJobsTest.home(null);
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

    /**
     * The find screens: nothing the app reaches starts them (SearchPopUp, their only starter, is started only by
     * them and by the server loss search they lead to), so after the truck is loaded through the hub they are
     * opened on their own.
     */
    @Test
    public void findInTruckListsTheTrucksAssetsAndPassesTheTickedOnesToTheTruckScreen() throws Exception {
        LossJobsTest.home(null);
        String n = Long.toString(System.nanoTime(), 36), truck = "TRK-F-" + n, bc = "D-F-" + n;
        String guid = loadTruck(truck, bc).getIntent().getStringExtra("parentGuid");
        org.robolectric.shadows.ShadowToast.reset();
        FindfromTruck t = Robolectric.buildActivity(FindfromTruck.class).setup().get();
        t.findViewById(R.id.button3).performClick(); // nothing ticked: nothing passed on
        ShadowLooper.idleMainLooper();
        assertNull(next(t));
        assertEquals("None selected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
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
        // the truck screen it opens shows what that truck holds; an asset loaded there is held once
        AddAssetsToTruckActivity a = Robolectric.buildActivity(AddAssetsToTruckActivity.class, in).setup().get();
        ListView list = a.findViewById(R.id.ListView01);
        assertEquals(bc, list.getAdapter().getItem(0));
        EditText code = a.findViewById(R.id.EditText01);
        for (int i = 0; i < 2; i++) {
            code.setText("A-" + n);
            a.findViewById(R.id.Button01).performClick();
        }
        assertEquals("ONTRPT|" + truck + "|TRUCK", one("SELECT group_concat(STATUS_CODE||'|'||REF_BARCODE||'|'||REF_TYPE) FROM AT_CONTENT_HOLDER_DETAILS"
                + " WHERE BARCODE=? AND PARENT_GUID_TX=?", "A-" + n, guid));
        assertEquals("", code.getText().toString());
        // with nothing ticked the inventory finder passes nothing on either
        FindfromInventory f = Robolectric.buildActivity(FindfromInventory.class).setup().get();
        org.robolectric.shadows.ShadowToast.reset();
        f.findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(next(f));
        assertEquals("None selected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The truck finder, opened from the search popup: Search Options goes back to the popup, Close leaves; both end the finder. */
    @Test
    public void findInTruckSearchOptionsReopensTheSearchPopupAndCloseLeaves() throws Exception {
        LossJobsTest.home(null);
        SearchPopUp p = Robolectric.buildActivity(SearchPopUp.class).setup().get();
        p.findViewById(R.id.button2).performClick();
        FindfromTruck t = from(p, FindfromTruck.class);
        t.findViewById(R.id.buttonChangeArea).performClick();
        assertEquals(SearchPopUp.class.getName(), next(t).getComponent().getClassName());
        assertTrue(t.isFinishing());
        p.findViewById(R.id.button2).performClick();
        t = from(p, FindfromTruck.class);
        t.findViewById(R.id.button2).performClick();
        assertTrue(t.isFinishing());
    }
}
