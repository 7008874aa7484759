package com.fenrotix.mica.timecard;

import static com.fenrotix.mica.timecard.TimecardTest.build;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.handlers.NewWoDownloadHandler;
import com.fenrotix.mica.timecard.utils.OutgoingQueueProcessor;
import com.fenrotix.mitigation.LossJobsTest;
import com.fenrotix.mitigation.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The timecard's jobs, each from the launcher: login as lee.ortiz, then the screens the app leads
 * through, each built from the Intent the previous one started, against the stub's timecard data.
 */
@RunWith(RobolectricTestRunner.class)
public class TimecardJobsTest {

    static final String WO = "wo-0001";

    private Intent _home;

    @Before
    public void start() throws Exception {
        TimecardTest.start0();
        queueFree();
        // the stub keeps what each user did to a work order (rejected, ended, forwarded): this test's user starts anew
        Files.deleteIfExists(Paths.get("target/stub-data/workorders.properties"));
        _home = TimecardTest.submit(TimecardTest.launch(), "lee.ortiz", "Dry!ng42");
        assertNotNull(_home);
    }

    /** The timecard keeps its DB helper in a static: close it so the next test opens its own, fresh DB. */
    @After
    public void closeDb() throws Exception {
        queueIdle();
        DBInitializer.getDbHelper().close();
    }

    static boolean until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (c.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static int count(String sql, String... args) {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    static String value(String sql, String... args) {
        Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    static int queued(String like) {
        return count("SELECT * FROM OUTGOINGQUEUE WHERE XMLDATA LIKE ?", like);
    }

    static Field runningFlag(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("_running");
        f.setAccessible(true);
        return f;
    }

    /** Waits until no OutgoingQueueProcessor (and no work-order download) is running. */
    static void queueIdle() throws Exception {
        Field f = runningFlag(OutgoingQueueProcessor.class), g = runningFlag(NewWoDownloadHandler.class);
        assertTrue(until(() -> !f.getBoolean(null) && !g.getBoolean(null)));
    }

    /** A send held by an earlier test's paused executor never ends: the flags are the JVM's, not the app's. */
    static void queueFree() throws Exception {
        runningFlag(OutgoingQueueProcessor.class).setBoolean(null, false);
        runningFlag(NewWoDownloadHandler.class).setBoolean(null, false);
    }

    /** Holds background work (the queue's sending) until run() of the returned executor. */
    static PausedExecutorService holdBackground() {
        PausedExecutorService ex = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(ex);
        return ex;
    }

    static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** Taps row pos of the screen's list and builds the screen that tap started. */
    static <T extends Activity> T pick(Activity from, int list, int pos, Class<T> cls) {
        ((ListView) from.findViewById(list)).performItemClick(null, pos, pos);
        return build(cls, next(from));
    }

    static <T extends Activity> T pick(Activity from, int pos, Class<T> cls) {
        return pick(from, R.id.ListView01, pos, cls);
    }

    /** The position of the row whose first line is text, -1 if none. */
    static int row(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            TextView t = v.findViewById(R.id.text1) != null ? v.findViewById(R.id.text1)
                    : v.findViewById(R.id.label) != null ? v.findViewById(R.id.label) : (TextView) v;
            if (text.equals(t.getText().toString())) return i;
        }
        return -1;
    }

    /** The option-menu item of that title, chosen on a. */
    static void menu(Activity a, String title) {
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++)
            if (title.equals(m.getItem(i).getTitle().toString())) a.onOptionsItemSelected(m.getItem(i));
    }

    /** Home after login: it downloads the work-order types and the GPS/sync policy. */
    HomeActivity home() throws Exception {
        HomeActivity h = build(HomeActivity.class, _home);
        assertTrue(until(() -> count("SELECT * FROM WORKORDERTYPES") > 0 && count("SELECT * FROM GPSPOLICY") == 1));
        queueIdle();
        return h;
    }

    /** Home, My Work Orders, Refresh: GETWOS into the local tables; the dispatch ack is sent at once. */
    MyWoListActivity downloadWos() throws Exception {
        MyWoListActivity a = pick(home(), 0, MyWoListActivity.class);
        a.findViewById(R.id.ButtonRefresh).performClick();
        assertTrue(until(() -> count("SELECT * FROM WORKORDERMASTER WHERE WOID=?", WO) == 1));
        queueIdle();
        return a;
    }

    /** The downloaded work order accepted: its menu. */
    ActiveWoMenuActivity activeMenu() throws Exception {
        return accept(downloadWos(), "Extraction");
    }

    /** Accepts the new work order of that name on My Work Orders: its menu. */
    static ActiveWoMenuActivity accept(MyWoListActivity a, String name) throws Exception {
        ListView lv = a.findViewById(R.id.ListView01);
        int at = row(lv, name);
        lv.performItemClick(null, at, at);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ActiveWoMenuActivity m = build(ActiveWoMenuActivity.class, next(a));
        queueIdle();
        return m;
    }

    /** The accepted work order's timecard, its crew (1001) clocked in. */
    TimecardScreenActivity clockedIn() throws Exception {
        TimecardScreenActivity t = pick(activeMenu(), 0, TimecardScreenActivity.class);
        t.findViewById(R.id.CheckBoxClkIn).performClick();
        t.findViewById(R.id.ButtonAction).performClick();
        return t;
    }

    @Test
    public void homeMenuOpensItsScreensAndDownloadsWoTypesAndGpsPolicy() throws Exception {
        HomeActivity h = home();
        ListView lv = h.findViewById(R.id.ListView01);
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("NA", value("SELECT WOTYPES FROM WORKORDERTYPES WHERE WONAME='Water extraction'"));
        assertEquals("NJ", value("SELECT WOTYPES FROM WORKORDERTYPES WHERE WONAME='Shop time'"));
        assertEquals("30", value("SELECT SYNC FROM GPSPOLICY"));
        pick(h, 2, DispatchActivityScreen1.class);
        pick(home(), 3, SettingsMenuActivity.class);
    }

    @Test
    public void refreshDownloadsWorkOrdersCrewAndTasks() throws Exception {
        MyWoListActivity a = downloadWos();
        assertEquals("N", value("SELECT WOSTATUS FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals("Pat Kim", value("SELECT OWNERNAME FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals("Accepted", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals("Extract", value("SELECT TASKNAME FROM TASKINFO WHERE WORKID=? AND TASKID='t-0001'", WO));
        assertEquals("N", value("SELECT WOSTATUS FROM WORKORDERMASTER WHERE WOID='wo-0002'"));
        ListView lv = a.findViewById(R.id.ListView01);
        assertTrue(row(lv, "Extraction") >= 0);
        assertTrue(row(lv, "Monitoring") >= 0);
        // the NOTIFYDISPATCHED ack is sent and acknowledged; one queued while a send runs waits for the next send
        queueIdle();
        new OutgoingQueueProcessor().processOutgoingMessage();
        assertTrue(until(() -> queued("%NOTIFYDISPATCHED%") == 0));
    }

    @Test
    public void acceptQueuesAcceptedAndOpensTheWorkOrder() throws Exception {
        MyWoListActivity a = downloadWos();
        PausedExecutorService bg = holdBackground();
        ListView lv = a.findViewById(R.id.ListView01);
        lv.performItemClick(null, row(lv, "Extraction"), 0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("A", value("SELECT WOSTATUS FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals(1, queued("%TCACTS%actname%3EAccepted%"));
        ActiveWoMenuActivity m = build(ActiveWoMenuActivity.class, next(a));
        assertEquals("WO#Extraction(Pat Kim)", ((TextView) m.findViewById(R.id.TextView01)).getText().toString());
        // the queue is then sent: the stub replies true and the row goes
        bg.runAll();
        queueIdle();
        assertEquals(0, queued("%TCACTS%"));
    }

    @Test
    public void forwardOpensMemberSelectionAndRejectDeletesTheWorkOrderThatASecondDownloadLeavesOut() throws Exception {
        MyWoListActivity a = downloadWos();
        ListView lv = a.findViewById(R.id.ListView01);
        lv.performItemClick(null, row(lv, "Extraction"), 0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        build(UserselectionActivity.class, next(a));

        lv.performItemClick(null, row(lv, "Extraction"), 0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("SELECT * FROM WORKORDERMASTER WHERE WOID=?", WO));
        // the rejection is sent, and the next download no longer brings the work order back
        assertTrue(until(() -> queued("%TCACTS%actname%3ERejected%") == 0));
        queueIdle();
        a.findViewById(R.id.ButtonRefresh).performClick();
        assertTrue(until(() -> count("SELECT * FROM TASKINFO WHERE TASKID='t-0002'") == 1 && count("SELECT * FROM OUTGOINGQUEUE") == 0));
        queueIdle();
        assertEquals(0, count("SELECT * FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals(1, count("SELECT * FROM WORKORDERMASTER WHERE WOID='wo-0002'"));
        assertEquals(-1, row(lv, "Extraction"));
        assertTrue(row(lv, "Monitoring") >= 0);
    }

    @Test
    public void activeMenuShowsInfoAndLossNotes() throws Exception {
        ActiveWoMenuActivity m = activeMenu();
        ActiveWoMenuInfoActivity info = pick(m, 3, ActiveWoMenuInfoActivity.class);
        assertEquals("Extraction", ((TextView) info.findViewById(R.id.txtwname)).getText().toString());
        assertEquals("88 Elm St", ((TextView) info.findViewById(R.id.txtowaddress)).getText().toString());
        info.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        m = build(ActiveWoMenuActivity.class, next(info));
        assertEquals("Finished basement", pick(m, 2, ActiveWoMenuInfoActivity.class).getIntent().getStringExtra("LoNotes"));
    }

    /** Phone: the owner's row, then Call dials the owner's number (a dialer on the device takes it). */
    @Test
    public void callTheOwner() throws Exception {
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "DialtactsActivity";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550199")), dialer);

        AddressActivity addr = pick(activeMenu(), 4, AddressActivity.class);
        PhoneActivity p = pick(addr, R.id.listView1, 0, PhoneActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Pat Kim()", ((TextView) d.findViewById(R.id.phncnt)).getText().toString());
        // Call with no number chosen
        d.findViewById(R.id.phonecall).performClick();
        assertEquals("None Selected", ShadowToast.getTextOfLatestToast());
        assertNull(next(p));
        RadioButton rb = (RadioButton) ((RadioGroup) ((TableRow) ((TableLayout) d.findViewById(R.id.phonetl))
                .getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Pat Kim 5550199", rb.getText().toString());
        rb.setChecked(true);
        d.findViewById(R.id.phonecall).performClick();
        Intent call = next(p);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550199", call.getDataString());
    }

    /** Call with no number chosen: the phone dialog stays up, so the owner can still be called. */
    @Test
    public void callWithNoNumberChosenKeepsThePhoneDialog() throws Exception {
        AddressActivity addr = pick(activeMenu(), 4, AddressActivity.class);
        pick(addr, R.id.listView1, 0, PhoneActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.phonecall).performClick();
        assertEquals("None Selected", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    @Test
    public void endWorkOrderDeletesItAndQueuesCompleted() throws Exception {
        ActiveWoMenuActivity m = activeMenu();
        ((ListView) m.findViewById(R.id.ListView01)).performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("SELECT * FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals(0, count("SELECT * FROM WORKORDERCREW WHERE WOID=?", WO));
        assertEquals(1, queued("%TCACTS%actname%3ECompleted%"));
        MyWoListActivity my = build(MyWoListActivity.class, next(m));
        // once Sync has sent it, a second download leaves the ended work order out
        my.findViewById(R.id.ButtonBack).performClick();
        HomeActivity h = build(HomeActivity.class, next(my));
        ((ListView) h.findViewById(R.id.ListView01)).performItemClick(null, 4, 4);
        assertTrue(until(() -> queued("%Completed%") == 0));
        queueIdle();
        my = pick(h, 0, MyWoListActivity.class);
        my.findViewById(R.id.ButtonRefresh).performClick();
        assertTrue(until(() -> count("SELECT * FROM WORKORDERMASTER WHERE WOID='wo-0002'") == 1));
        queueIdle();
        assertEquals(0, count("SELECT * FROM WORKORDERMASTER WHERE WOID=?", WO));
    }

    @Test
    public void clockCrewInThenOut() throws Exception {
        TimecardScreenActivity t = clockedIn();
        assertEquals("Active", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals(1, queued("%TCACTS%uid%3E1001%actname%3EActive%"));
        t.findViewById(R.id.CheckBoxClkOut).performClick();
        t.findViewById(R.id.ButtonAction).performClick();
        assertEquals("Break", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals(1, queued("%TCACTS%uid%3E1001%actname%3EBreak%"));
    }

    /** With fourteen crew, one ticked, Clock Out stays in a 1280 x 800 window and a finger's tap on it clocks them out. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void addNewMemberClocksHimInAndEmptyOrSameNameIsRefused() throws Exception {
        TimecardScreenActivity t = pick(activeMenu(), 0, TimecardScreenActivity.class);
        menu(t, "Add New Member");
        AddNewMemberActivity a = build(AddNewMemberActivity.class, next(t));
        a.findViewById(R.id.btnsave).performClick();
        assertNull(next(a));
        save(a, "Sam", "Wu");
        assertEquals("MEMBER", value("SELECT USERTYPE FROM CREWINFO WHERE USERID='@Sam Wu'"));
        assertEquals("Active", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='@Sam Wu'", WO));
        assertEquals(1, queued("%TCACTS%uid%3E@Sam%20Wu%actname%3EActive%"));
        t = build(TimecardScreenActivity.class, next(a));

        // the same name again is refused
        menu(t, "Add New Member");
        AddNewMemberActivity b = build(AddNewMemberActivity.class, next(t));
        save(b, "Sam", "Wu");
        assertEquals(1, count("SELECT * FROM CREWINFO WHERE USERID='@Sam Wu'"));

        // eleven more from the same form: fourteen crew, twelve of them clocked in
        for (int i = 1; i <= 11; i++) {
            save(b, "Crew", "Hand " + i);
            t = build(TimecardScreenActivity.class, next(b));
            if (i < 11) {
                menu(t, "Add New Member");
                b = build(AddNewMemberActivity.class, next(t));
            }
        }
        TableLayout members = t.findViewById(R.id.TableLayoutMembers);
        assertEquals(14, members.getChildCount());
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView member = (TextView) ((TableRow) members.getChildAt(i)).getChildAt(1);
            if (member.getText().toString().equals("Sam Wu")) LossJobsTest.tap(member);
        }
        assertEquals("Clock Out", ((TextView) t.findViewById(R.id.ButtonAction)).getText().toString());
        LossJobsTest.inWindow(t.findViewById(R.id.ButtonAction), t.findViewById(R.id.CheckBoxClkIn),
                t.findViewById(R.id.CheckBoxClkOut));
        LossJobsTest.tap(t.findViewById(R.id.CheckBoxClkOut));
        LossJobsTest.tap(t.findViewById(R.id.ButtonAction));
        assertEquals(12, count("SELECT * FROM WORKORDERCREW WHERE WOID=? AND USERSTATUS='Break'", WO));
    }

    /** Add New Member's form, that name given and saved. */
    static void save(AddNewMemberActivity a, String first, String last) {
        ((EditText) a.findViewById(R.id.etfName)).setText(first);
        ((EditText) a.findViewById(R.id.etlName)).setText(last);
        a.findViewById(R.id.btnsave).performClick();
    }

    @Test
    public void switchMarksCheckedMembers() throws Exception {
        TimecardScreenActivity t = clockedIn();
        menu(t, "Switch");
        SwitchActivity s = build(SwitchActivity.class, next(t));
        ((ListView) s.findViewById(R.id.ListView01)).setItemChecked(0, true);
        s.findViewById(R.id.Button02).performClick();
        assertEquals("Switch", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals(1, queued("%TCACTS%actname%3ESwitch%"));
    }

    @Test
    public void tasksAreMarkedDoneAndQueued() throws Exception {
        TaskUpdateActivity t = pick(activeMenu(), 5, TaskUpdateActivity.class);
        ((ListView) t.findViewById(R.id.ListViewTasks)).setItemChecked(0, true);
        t.findViewById(R.id.ButtonUpdate).performClick();
        assertEquals("true", value("SELECT TASKCOMPLESTATUS FROM TASKINFO WHERE TASKID='t-0001'"));
        assertEquals(1, count("SELECT * FROM OUTGOINGQUEUE WHERE XMLDATA LIKE '%TASKSTAT%' AND XMLDATA LIKE '%&body=t-0001&footer=true'"));
    }

    /** Home, Dispatch Work Order: loss search, its job, its work order, up to the notes screen. */
    static WorkOrderNotes findWorkOrder(HomeActivity h) throws Exception {
        DispatchActivityScreen1 s = pick(h, 2, DispatchActivityScreen1.class);
        ((EditText) s.findViewById(R.id.etloss)).setText("Reyes");
        s.findViewById(R.id.btnsearch).performClick();
        assertTrue(until(() -> s._lvLossDispatch.getAdapter().getCount() == 1));
        TextView head = s.findViewById(R.id.txtlname);
        assertTrue(head.isShown() && head.getText().length() > 0);
        DispatchJobActivity j = pick(s, R.id.ListLossdispatch, 0, DispatchJobActivity.class);
        assertTrue(until(() -> j._lvJobdispatch.getAdapter().getCount() == 1));
        DispatchWorkOrderActivity w = pick(j, R.id.listjobdispatch, 0, DispatchWorkOrderActivity.class);
        assertTrue(until(() -> w._lvWorkorder.getAdapter().getCount() == 1));
        return pick(w, R.id.listworkorder, 0, WorkOrderNotes.class);
    }

    @Test
    public void findSaveAndDispatchAWorkOrder() throws Exception {
        DispatchActivityScreen1 s = pick(home(), 2, DispatchActivityScreen1.class);
        // nothing given: no search
        s.findViewById(R.id.btnsearch).performClick();
        assertEquals("Please give all the inputs", ShadowToast.getTextOfLatestToast());

        // save it locally: the chosen loss's and job's names go with it
        WorkOrderNotes n = findWorkOrder(home());
        ((RadioButton) n.findViewById(R.id.rdbsave)).setChecked(true);
        MyWoListActivity my = build(MyWoListActivity.class, next(n));
        assertEquals("Extraction", value("SELECT WONAME FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals("Water mitigation", value("SELECT JOBNAME FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals("Reyes basement", value("SELECT LOSSNAME FROM WORKORDERMASTER WHERE WOID=?", WO));

        // then find it again and dispatch it to a supervisor
        my.findViewById(R.id.ButtonBack).performClick();
        n = findWorkOrder(build(HomeActivity.class, next(my)));
        ((RadioButton) n.findViewById(R.id.rdbdispatch)).setChecked(true);
        UserselectionActivity u = build(UserselectionActivity.class, next(n));
        ((ListView) u.findViewById(R.id.lvuserlist)).setItemChecked(0, true);
        u.findViewById(R.id.btnnext).performClick();
        ShowSuperVisorlistActivity d = build(ShowSuperVisorlistActivity.class, next(u));
        assertEquals("Dispatch", d._btnDispatch.getText().toString());
        d._lvUser.setItemChecked(0, true);
        d._btnDispatch.performClick();
        build(HomeActivity.class, TimecardTest.next(d));
    }

    /** Dispatch while the service is out of reach: the user is told and stays on the screen to dispatch again. */
    @Test
    public void aDispatchThatDidNotReachTheServiceIsNotShownAsDone() throws Exception {
        WorkOrderNotes n = findWorkOrder(home());
        ((RadioButton) n.findViewById(R.id.rdbdispatch)).setChecked(true);
        UserselectionActivity u = build(UserselectionActivity.class, next(n));
        ((ListView) u.findViewById(R.id.lvuserlist)).setItemChecked(0, true);
        u.findViewById(R.id.btnnext).performClick();
        ShowSuperVisorlistActivity d = build(ShowSuperVisorlistActivity.class, next(u));
        d._lvUser.setItemChecked(0, true);
        ProcessHandle server = ProcessHandle.of(Long.parseLong(Files.readString(Paths.get("target/stub-server.pid")).trim())).get();
        server.destroy();
        server.onExit().join();
        try {
            d._btnDispatch.performClick();
            assertTrue(until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Export failed")));
            assertNull(Shadows.shadowOf(d).getNextStartedActivity());
        } finally {
            new ProcessBuilder("sh", "stubs/server/start.sh").inheritIO().start().waitFor();
        }
    }

    /** Save pressed before any notes are typed, then notes typed and Save chosen: the typed notes are stored. */
    @Test
    public void notesTypedAfterAnEmptySaveAreStored() throws Exception {
        WorkOrderNotes n = findWorkOrder(home());
        n._btnSave.performClick();
        assertEquals("Write a notes", ShadowToast.getTextOfLatestToast());
        n._etWoNotes.setText("Bring two air movers");
        ((RadioButton) n.findViewById(R.id.rdbsave)).setChecked(true);
        build(MyWoListActivity.class, next(n));
        assertEquals("Bring two air movers", value("SELECT WONOTES FROM WORKORDERMASTER WHERE WOID=?", WO));
    }

    /** The member clocked in on his second work order goes on Break on the first. */
    @Test
    public void clockInMovesTheMemberOffHisOtherWorkOrder() throws Exception {
        TimecardScreenActivity t = clockedIn();
        t.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        ActiveWoMenuActivity m = build(ActiveWoMenuActivity.class, next(t));
        m.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        MyWoListActivity my = build(MyWoListActivity.class, next(m));
        TimecardScreenActivity t2 = pick(accept(my, "Monitoring"), 0, TimecardScreenActivity.class);
        t2.findViewById(R.id.CheckBoxClkIn).performClick();
        t2.findViewById(R.id.ButtonAction).performClick();
        assertEquals("Active", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID='wo-0002' AND USERID='1001'"));
        assertEquals("Break", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals("Break", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1002'", WO));
        // one Break message per crew member
        assertEquals(2, queued("%TCACTS%wid%3E" + WO + "%actname%3EBreak%"));
    }

    /**
     * Create New Work Order: the on-the-fly types (NA), then the form; an empty form is refused. My Work Orders lists the
     * new work orders with those its Refresh downloads: with eight its buttons stay below the list in a 1280 x 800 window.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void flyWorkOrderIsCreatedFromItsTypeAndQueued() throws Exception {
        FlyWoSelectActivity f = pick(home(), 1, FlyWoSelectActivity.class);
        ListView lv = f.findViewById(R.id.ListView01);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Water extraction", lv.getAdapter().getItem(0));
        assertEquals("Monitoring", lv.getAdapter().getItem(1));
        CreateFlyWorkorderActivity c = pick(f, 1, CreateFlyWorkorderActivity.class);
        c.findViewById(R.id.btnSave).performClick();
        assertEquals("Please give all the inputs", ShadowToast.getTextOfLatestToast());
        assertNull(next(c));
        PausedExecutorService bg = holdBackground();
        TimecardScreenActivity t = save(c, "Ann Lo", "5550142");
        String woId = value("SELECT WOID FROM WORKORDERMASTER WHERE WONAME='Monitoring' AND OWNERNAME='Ann Lo'");
        assertTrue(woId.startsWith("@"));
        assertEquals("A", value("SELECT WOSTATUS FROM WORKORDERMASTER WHERE WOID=?", woId));
        assertEquals("Accepted", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1002'", woId));
        assertEquals(1, queued("%FLYWO%" + woId + "%"));
        assertEquals(woId, t.getIntent().getStringExtra("woid"));
        bg.runAll();
        queueIdle();
        assertEquals(0, queued("%FLYWO%"));

        // five more (the background no longer held), then My Work Orders' Refresh by a finger's tap: eight work orders
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (int i = 1; i <= 5; i++)
            save(pick(pick(home(), 1, FlyWoSelectActivity.class), 0, CreateFlyWorkorderActivity.class), "Owner " + i, "555016" + i);
        queueIdle();
        MyWoListActivity my = pick(home(), 0, MyWoListActivity.class);
        ListView wos = my.findViewById(R.id.ListView01);
        assertEquals(6, wos.getAdapter().getCount());
        LossJobsTest.tap(my.findViewById(R.id.ButtonRefresh));
        assertTrue(until(() -> wos.getAdapter().getCount() == 8));
        queueIdle();
        ShadowLooper.idleMainLooper();
        LossJobsTest.inWindow(my.findViewById(R.id.ButtonRefresh), my.findViewById(R.id.BtnWoHome),
                my.findViewById(R.id.ButtonNonJobs), my.findViewById(R.id.ButtonBack));
    }

    /** Create New Work Order's form, that owner's name and phone given and saved: the new work order's timecard. */
    static TimecardScreenActivity save(CreateFlyWorkorderActivity c, String name, String phone) {
        ((EditText) c.findViewById(R.id.etName)).setText(name);
        ((EditText) c.findViewById(R.id.etPhone)).setText(phone);
        c.findViewById(R.id.btnSave).performClick();
        return build(TimecardScreenActivity.class, next(c));
    }

    /** My Work Orders, Non-Jobs: the non-job types (NJ); a tap opens that type's timecard. */
    @Test
    public void nonJobTimeOpensItsTimecard() throws Exception {
        MyWoListActivity my = pick(home(), 0, MyWoListActivity.class);
        my.findViewById(R.id.ButtonNonJobs).performClick();
        NonJobListActivity nj = build(NonJobListActivity.class, next(my));
        ListView lv = nj.findViewById(R.id.ListView01);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(0, row(lv, "Shop time"));
        assertEquals(1, row(lv, "Training"));
        TimecardScreenActivity t = pick(nj, 0, TimecardScreenActivity.class);
        String woId = t.getIntent().getStringExtra("woid");
        assertEquals("Shop time", value("SELECT WONAME FROM WORKORDERMASTER WHERE WOID=?", woId));
        assertEquals("A", value("SELECT WOSTATUS FROM WORKORDERMASTER WHERE WOID=?", woId));
        t.findViewById(R.id.CheckBoxClkIn).performClick();
        t.findViewById(R.id.ButtonAction).performClick();
        assertEquals("Active", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1002'", woId));
    }

    /** Settings, Rolodex: Refresh downloads the members; Delete takes the one a finger ticked off the list. */
    @Test
    public void rolodexRefreshListsTheMembersAndDeleteDropsOne() throws Exception {
        RolodexListActivity r = pick(pick(home(), 3, SettingsMenuActivity.class), 1, RolodexListActivity.class);
        r.findViewById(R.id.ButtonRefresh).performClick();
        ListView lv = r.findViewById(R.id.ListView01);
        assertTrue(until(() -> lv.getAdapter() != null && row(lv, "Kim Park(MEMBER)") >= 0));
        assertTrue(row(lv, "Dana Reyes(USER)") >= 0);
        int n = lv.getAdapter().getCount();
        // a finger ticks Kim, ticks Dana and unticks her again: each row is drawn as the list holds it
        assertTrue(tapTick(lv, row(lv, "Kim Park(MEMBER)")));
        assertTrue(tapTick(lv, row(lv, "Dana Reyes(USER)")));
        assertFalse(tapTick(lv, row(lv, "Dana Reyes(USER)")));
        r.findViewById(R.id.ButtonDelete).performClick();
        assertEquals("false", value("SELECT STATUS FROM CREWINFO WHERE USERID='1003'"));
        assertEquals(n - 1, lv.getAdapter().getCount());
        assertEquals(-1, row(lv, "Kim Park(MEMBER)"));
    }

    /** A finger's tap on the shown row pos, the press let show: whether the row is then drawn ticked. */
    static boolean tapTick(ListView lv, int pos) {
        LossJobsTest.tap(lv.getChildAt(pos - lv.getFirstVisiblePosition()));
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getPressedStateDuration() + 50, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.view.View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        assertTrue("row " + pos + " is a " + v.getClass().getSimpleName() + ", not Checkable", v instanceof android.widget.Checkable);
        assertEquals(lv.isItemChecked(pos), ((android.widget.Checkable) v).isChecked());
        return ((android.widget.Checkable) v).isChecked();
    }

    /** The portal changes the policy (the stub keeps the change): Sync Settings' and GPS Settings' Refresh show and store it. */
    @Test
    public void syncSettingsShowTheDownloadedPolicy() throws Exception {
        SettingsMenuActivity m = pick(home(), 3, SettingsMenuActivity.class);
        Path changed = Paths.get("target/stub-data/gps-policy.properties");
        try {
            SyncFreqActivity s = pick(m, 2, SyncFreqActivity.class);
            TextView freq = s.findViewById(R.id.TextView02);
            assertEquals("30 miutes", freq.getText().toString());
            Files.writeString(changed, "sync=45\n");
            s.findViewById(R.id.Button02).performClick();
            assertTrue(until(() -> "45 miutes".equals(freq.getText().toString())));
            assertEquals("45", value("SELECT SYNC FROM GPSPOLICY"));

            Files.writeString(changed, "sync=45\nfreq=20\nsttm=06:30\nendtm=17:45\n");
            GpsFreqActivity g = pick(m, 3, GpsFreqActivity.class);
            TextView gps = g.findViewById(R.id.TextViewGpsFreq);
            assertEquals("15 minutes", gps.getText().toString());
            g.findViewById(R.id.Button02).performClick();
            assertTrue(until(() -> "20 minutes".equals(gps.getText().toString())));
            assertEquals("06:30", ((TextView) g.findViewById(R.id.TextViewStTime)).getText().toString());
            assertEquals("17:45", ((TextView) g.findViewById(R.id.TextViewEndTm)).getText().toString());
            ListView days = g.findViewById(R.id.ListView01);
            assertEquals("Sun", days.getAdapter().getItem(days.getAdapter().getCount() - 1));
            assertEquals("20|06:30|17:45|45", value("SELECT FREQ||'|'||STARTTIME||'|'||ENDTIME||'|'||SYNC FROM GPSPOLICY"));
        } finally {
            Files.deleteIfExists(changed);
        }
    }

    @Test
    public void homeSyncSendsTheQueue() throws Exception {
        clockedIn();
        assertEquals(1, queued("%TCACTS%"));
        HomeActivity h = home();
        ((ListView) h.findViewById(R.id.ListView01)).performItemClick(null, 4, 4);
        assertTrue(until(() -> count("SELECT * FROM OUTGOINGQUEUE") == 0));
        queueIdle();
    }
}
