package com.fenrotix.mica.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mica.timecard.utils.OutgoingQueueProcessor;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.StubServers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The timecard's jobs after login (lee.ortiz), against the stub service's timecard data. */
@RunWith(RobolectricTestRunner.class)
public class TimecardJobsTest {

    static final String WO = "wo-0001";

    /** First-run tables; the login (static SupervisorInfo) is done once per JVM. */
    @Before
    public void start() throws Exception {
        StubServers.start();
        assertNotNull(TimecardTest.next(Robolectric.buildActivity(TimecardLauncherActivity.class).setup().get()));
        if (SupervisorInfo.supervisor_id == null) {
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            a._efUid.setText("lee.ortiz");
            a._efPass.setText("Dry!ng42");
            a.onClick(a._btnLogin);
            assertNotNull(TimecardTest.next(a));
        }
    }

    /** The timecard keeps its DB helper in a static: close it so the next test opens its own, fresh DB. */
    @After
    public void closeDb() {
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

    /** Waits until no OutgoingQueueProcessor is running. */
    static void queueIdle() throws Exception {
        Field f = OutgoingQueueProcessor.class.getDeclaredField("_trucking");
        f.setAccessible(true);
        assertTrue(until(() -> !f.getBoolean(null)));
    }

    /** Holds background work (the queue's sending) until run() of the returned executor. */
    static PausedExecutorService holdBackground() {
        PausedExecutorService ex = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(ex);
        return ex;
    }

    static <T extends Activity> T open(Class<T> cls, String woId) {
        Intent i = new Intent().putExtra("woid", woId);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** My WOs "Refresh": GETWOS into the local tables; the dispatch ack is sent at once. */
    static MyWoListActivity downloadWos() throws Exception {
        MyWoListActivity a = Robolectric.buildActivity(MyWoListActivity.class).setup().get();
        a.findViewById(R.id.ButtonRefresh).performClick();
        assertTrue(until(() -> count("SELECT * FROM WORKORDERMASTER WHERE WOID=?", WO) == 1));
        queueIdle();
        return a;
    }

    @Test
    public void homeMenuOpensItsScreens() throws Exception {
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView lv = h.findViewById(R.id.ListView01);
        assertEquals(5, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        assertEquals(MyWoListActivity.class.getName(), next(h).getComponent().getClassName());
        lv.performItemClick(null, 2, 2);
        assertEquals(DispatchActivityScreen1.class.getName(), next(h).getComponent().getClassName());
    }

    @Test
    public void loginHomeDownloadsWoTypesAndGpsPolicy() throws Exception {
        Intent i = new Intent().putExtra("downloadnonjobs", true);
        Robolectric.buildActivity(HomeActivity.class, i).setup();
        assertTrue(until(() -> count("SELECT * FROM WORKORDERTYPES") == 2 && count("SELECT * FROM GPSPOLICY") == 1));
        assertEquals("WTR", value("SELECT WOTYPES FROM WORKORDERTYPES WHERE WONAME='Water extraction'"));
        assertEquals("30", value("SELECT SYNC FROM GPSPOLICY"));
    }

    @Test
    public void refreshDownloadsWorkOrdersCrewAndTasks() throws Exception {
        MyWoListActivity a = downloadWos();
        assertEquals("N", value("SELECT WOSTATUS FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals("Pat Kim", value("SELECT OWNERNAME FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals("Accepted", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals("Extract", value("SELECT TASKNAME FROM TASKINFO WHERE WORKID=? AND TASKID='t-0001'", WO));
        assertEquals(1, ((ListView) a.findViewById(R.id.ListView01)).getAdapter().getCount());
        // the NOTIFYDISPATCHED ack was sent and acknowledged
        assertEquals(0, queued("%NOTIFYDISPATCHED%"));
    }

    @Test
    public void acceptQueuesAcceptedAndOpensTheWorkOrder() throws Exception {
        MyWoListActivity a = downloadWos();
        PausedExecutorService bg = holdBackground();
        ((ListView) a.findViewById(R.id.ListView01)).performItemClick(null, 0, 0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("A", value("SELECT WOSTATUS FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals(1, queued("%TCACTS%actname%3EAccepted%"));
        Intent menu = next(a);
        assertEquals(ActiveWoMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(WO, menu.getStringExtra("woid"));
        // the queue is then sent: the stub replies true and the row goes
        bg.runAll();
        queueIdle();
        assertEquals(0, queued("%TCACTS%"));
    }

    @Test
    public void forwardOpensMemberSelectionAndRejectDeletesTheWorkOrder() throws Exception {
        MyWoListActivity a = downloadWos();
        ListView lv = a.findViewById(R.id.ListView01);
        lv.performItemClick(null, 0, 0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(UserselectionActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(WO, CachedInfo._cWorkOrder._woIdNb);

        PausedExecutorService bg = holdBackground();
        lv.performItemClick(null, 0, 0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("SELECT * FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals(1, queued("%TCACTS%actname%3ERejected%"));
        bg.runAll();
        queueIdle();
    }

    @Test
    public void activeMenuShowsInfoAndLossNotes() throws Exception {
        downloadWos();
        ActiveWoMenuActivity m = open(ActiveWoMenuActivity.class, WO);
        assertEquals("WO#Extraction(Pat Kim)", ((TextView) m.findViewById(R.id.TextView01)).getText().toString());
        ListView lv = m.findViewById(R.id.ListView01);
        lv.performItemClick(null, 3, 3);
        ActiveWoMenuInfoActivity info = Robolectric.buildActivity(ActiveWoMenuInfoActivity.class, next(m)).setup().get();
        assertEquals("Extraction", ((TextView) info.findViewById(R.id.txtwname)).getText().toString());
        assertEquals("88 Elm St", ((TextView) info.findViewById(R.id.txtowaddress)).getText().toString());
        lv.performItemClick(null, 2, 2);
        assertEquals("Finished basement", next(m).getStringExtra("LoNotes"));
    }

    @Test
    public void endWorkOrderDeletesItAndQueuesCompleted() throws Exception {
        downloadWos();
        ActiveWoMenuActivity m = open(ActiveWoMenuActivity.class, WO);
        ((ListView) m.findViewById(R.id.ListView01)).performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("SELECT * FROM WORKORDERMASTER WHERE WOID=?", WO));
        assertEquals(0, count("SELECT * FROM WORKORDERCREW WHERE WOID=?", WO));
        assertEquals(1, queued("%TCACTS%actname%3ECompleted%"));
        assertEquals(MyWoListActivity.class.getName(), next(m).getComponent().getClassName());
    }

    @Test
    public void clockCrewInThenOut() throws Exception {
        downloadWos();
        TimecardScreenActivity t = open(TimecardScreenActivity.class, WO);
        t.findViewById(R.id.CheckBoxClkIn).performClick();
        t.findViewById(R.id.ButtonAction).performClick();
        assertEquals("Active", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals(1, queued("%TCACTS%uid%3E1001%actname%3EActive%"));
        t.findViewById(R.id.CheckBoxClkOut).performClick();
        t.findViewById(R.id.ButtonAction).performClick();
        assertEquals("Break", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals(1, queued("%TCACTS%uid%3E1001%actname%3EBreak%"));
    }

    @Test
    public void clockInMovesTheMemberOffHisOtherWorkOrder() throws Exception {
        downloadWos();
        TimecardScreenActivity t = open(TimecardScreenActivity.class, WO);
        t.findViewById(R.id.CheckBoxClkIn).performClick();
        t.findViewById(R.id.ButtonAction).performClick();
        // 1001 is also crew of a second work order; clocking him in there puts him on Break here
        DBInitializer.getDbHelper().getWritableDatabase().execSQL(
                "INSERT INTO WORKORDERCREW (WOID, USERID, USERTYPE, USERSTATUS, USERNAME) VALUES ('wo-0002','1001','S','Accepted','Dana Reyes')");
        TimecardScreenActivity t2 = open(TimecardScreenActivity.class, "wo-0002");
        t2.findViewById(R.id.CheckBoxClkIn).performClick();
        t2.findViewById(R.id.ButtonAction).performClick();
        assertEquals("Active", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID='wo-0002' AND USERID='1001'"));
        assertEquals("Break", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals(1, queued("%TCACTS%wid%3E" + WO + "%actname%3EBreak%"));
    }

    @Test
    public void addNewMemberClocksHimIn() throws Exception {
        downloadWos();
        AddNewMemberActivity a = open(AddNewMemberActivity.class, WO);
        ((EditText) a.findViewById(R.id.etfName)).setText("Sam");
        ((EditText) a.findViewById(R.id.etlName)).setText("Wu");
        a.findViewById(R.id.btnsave).performClick();
        assertEquals("MEMBER", value("SELECT USERTYPE FROM CREWINFO WHERE USERID='@Sam Wu'"));
        assertEquals("Active", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='@Sam Wu'", WO));
        assertEquals(1, queued("%TCACTS%uid%3E@Sam%20Wu%actname%3EActive%"));
        assertEquals(TimecardScreenActivity.class.getName(), next(a).getComponent().getClassName());

        // the same name again is refused
        AddNewMemberActivity b = open(AddNewMemberActivity.class, WO);
        ((EditText) b.findViewById(R.id.etfName)).setText("Sam");
        ((EditText) b.findViewById(R.id.etlName)).setText("Wu");
        b.findViewById(R.id.btnsave).performClick();
        assertEquals(1, count("SELECT * FROM CREWINFO WHERE USERID='@Sam Wu'"));
    }

    @Test
    public void addNewMemberWithoutNameIsRefused() throws Exception {
        downloadWos();
        AddNewMemberActivity a = open(AddNewMemberActivity.class, WO);
        a.findViewById(R.id.btnsave).performClick();
        assertEquals(1, count("SELECT * FROM WORKORDERCREW WHERE WOID=?", WO));
        assertEquals(0, queued("%TCACTS%"));
        assertEquals(null, next(a));
    }

    @Test
    public void switchMarksCheckedMembers() throws Exception {
        downloadWos();
        TimecardScreenActivity t = open(TimecardScreenActivity.class, WO);
        t.findViewById(R.id.CheckBoxClkIn).performClick();
        t.findViewById(R.id.ButtonAction).performClick();
        SwitchActivity s = open(SwitchActivity.class, WO);
        ((ListView) s.findViewById(R.id.ListView01)).setItemChecked(0, true);
        s.findViewById(R.id.Button02).performClick();
        assertEquals("Switch", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1001'", WO));
        assertEquals(1, queued("%TCACTS%actname%3ESwitch%"));
    }

    @Test
    public void tasksAreMarkedDoneAndQueued() throws Exception {
        downloadWos();
        TaskUpdateActivity t = open(TaskUpdateActivity.class, WO);
        ((ListView) t.findViewById(R.id.ListViewTasks)).setItemChecked(0, true);
        t.findViewById(R.id.ButtonUpdate).performClick();
        assertEquals("true", value("SELECT TASKCOMPLESTATUS FROM TASKINFO WHERE TASKID='t-0001'"));
        assertEquals(1, count("SELECT * FROM OUTGOINGQUEUE WHERE XMLDATA LIKE '%TASKSTAT%' AND XMLDATA LIKE '%&body=t-0001&footer=true'"));
    }

    @Test
    public void flyWorkOrderIsCreatedAndQueued() throws Exception {
        PausedExecutorService bg = holdBackground();
        Intent i = new Intent().putExtra("Wotypename", "Monitoring");
        CreateFlyWorkorderActivity c = Robolectric.buildActivity(CreateFlyWorkorderActivity.class, i).setup().get();
        ((EditText) c.findViewById(R.id.etName)).setText("Ann Lo");
        c.findViewById(R.id.btnSave).performClick();
        String woId = value("SELECT WOID FROM WORKORDERMASTER WHERE WONAME='Monitoring' AND OWNERNAME='Ann Lo'");
        assertTrue(woId.startsWith("@"));
        assertEquals("A", value("SELECT WOSTATUS FROM WORKORDERMASTER WHERE WOID=?", woId));
        assertEquals("Accepted", value("SELECT USERSTATUS FROM WORKORDERCREW WHERE WOID=? AND USERID='1002'", woId));
        assertEquals(1, queued("%FLYWO%" + woId + "%"));
        Intent tc = next(c);
        assertEquals(TimecardScreenActivity.class.getName(), tc.getComponent().getClassName());
        assertEquals(woId, tc.getStringExtra("woid"));
        bg.runAll();
        queueIdle();
        assertEquals(0, queued("%FLYWO%"));
    }

    @Test
    public void findAndDispatchAWorkOrder() throws Exception {
        DispatchActivityScreen1 s = Robolectric.buildActivity(DispatchActivityScreen1.class).setup().get();
        ((EditText) s.findViewById(R.id.etloss)).setText("Reyes");
        s.findViewById(R.id.btnsearch).performClick();
        assertTrue(until(() -> s._lvLossDispatch.getAdapter().getCount() == 1));
        s._lvLossDispatch.performItemClick(null, 0, 0);
        Intent toJobs = next(s);
        assertEquals("5001", toJobs.getStringExtra("LossId"));

        DispatchJobActivity j = Robolectric.buildActivity(DispatchJobActivity.class, toJobs).setup().get();
        assertTrue(until(() -> j._lvJobdispatch.getAdapter().getCount() == 1));
        j._lvJobdispatch.performItemClick(null, 0, 0);
        Intent toWos = next(j);
        assertEquals("j-0001", toWos.getStringExtra("JobId"));

        DispatchWorkOrderActivity w = Robolectric.buildActivity(DispatchWorkOrderActivity.class, toWos).setup().get();
        assertTrue(until(() -> w._lvWorkorder.getAdapter().getCount() == 1));
        w._lvWorkorder.performItemClick(null, 0, 0);
        assertEquals(WorkOrderNotes.class.getName(), next(w).getComponent().getClassName());
        assertEquals(WO, CachedInfo._cWorkOrder._woIdNb);

        // save it locally first (this adds the supervisor as a USER crew member), then dispatch it to him;
        // the radio group's listener is called directly: layout wonotes.xml has its buttons outside the group
        WorkOrderNotes n = Robolectric.buildActivity(WorkOrderNotes.class).setup().get();
        n.onCheckedChanged(null, R.id.rdbsave);
        assertEquals(MyWoListActivity.class.getName(), next(n).getComponent().getClassName());
        assertEquals("Extraction", value("SELECT WONAME FROM WORKORDERMASTER WHERE WOID=?", WO));
        n = Robolectric.buildActivity(WorkOrderNotes.class).setup().get();
        n.onCheckedChanged(null, R.id.rdbdispatch);
        assertEquals(UserselectionActivity.class.getName(), next(n).getComponent().getClassName());

        UserselectionActivity u = Robolectric.buildActivity(UserselectionActivity.class).setup().get();
        ((ListView) u.findViewById(R.id.lvuserlist)).setItemChecked(0, true);
        u.findViewById(R.id.btnnext).performClick();
        assertEquals(ShowSuperVisorlistActivity.class.getName(), next(u).getComponent().getClassName());

        ShowSuperVisorlistActivity d = Robolectric.buildActivity(ShowSuperVisorlistActivity.class).setup().get();
        assertEquals("Dispatch", d._btnDispatch.getText().toString());
        d._lvUser.setItemChecked(0, true);
        d._btnDispatch.performClick();
        assertEquals(HomeActivity.class.getName(), TimecardTest.next(d).getComponent().getClassName());
    }

    @Test
    public void syncSettingsShowTheDownloadedPolicy() throws Exception {
        SyncFreqActivity s = Robolectric.buildActivity(SyncFreqActivity.class).setup().get();
        TextView freq = s.findViewById(R.id.TextView02);
        s.findViewById(R.id.Button02).performClick();
        assertTrue(until(() -> "30 miutes".equals(freq.getText().toString())));
    }

    @Test
    public void homeSyncSendsTheQueue() throws Exception {
        downloadWos();
        TimecardScreenActivity t = open(TimecardScreenActivity.class, WO);
        t.findViewById(R.id.CheckBoxClkIn).performClick();
        t.findViewById(R.id.ButtonAction).performClick();
        assertEquals(1, queued("%TCACTS%"));
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ListView) h.findViewById(R.id.ListView01)).performItemClick(null, 4, 4);
        assertTrue(until(() -> count("SELECT * FROM OUTGOINGQUEUE") == 0));
        queueIdle();
    }
}
