package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

import com.fenrotix.mitigation.beans.ApiConfig;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.ProAssistInviteRecipient;
import com.fenrotix.mitigation.util.DataUtil;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.torvatia.stardust.android.client.api.EventFlowsV1Api;
import com.torvatia.stardust.android.client.api.InvitesV1Api;
import com.torvatia.stardust.android.client.model.InviteResponse;

import MICAIdentitySDK.AuthenticationApi;
import invalidPackageName.ApiCallback;
import invalidPackageName.ApiException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** ProAssist appointment states and invites against the stardust stub, and the identity API's linkage status. */
@RunWith(RobolectricTestRunner.class)
public class ProAssistJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // a spinner's selection reaches its listener with the selected row, as on a device, not with a null view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        StubServers.start();
    }

    /** A new loss without owner or tenant open in ProAssist, as DatesActivity opens it, with LOSSID. */
    static ProAssistActivity proAssist() throws Exception {
        return open(ExportJobsTest.signedInWithNewLoss("ProAssist", 1, 0));
    }

    @org.junit.Before
    public void manifestChecked() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void tripManagerOpensProAssistOnItsLoss() throws Exception {
        String loss = ExportJobsTest.signedInWithNewLoss("Trip ProAssist", 1, 0);
        DBInitializer.getDbHelper().getWritableDatabase().execSQL("UPDATE LOSS SET JOB_TYPE='WATER',CONTACT_F_NM='Pat',CONTACT_L_NM='Owner' WHERE GUID_TX=?",
                new Object[] {loss}); // as a new loss is saved
        com.fenrotix.mitigation.util.CachedInfo._lossId = loss;
        // the loss's workspace (it gives the loss its outside logs), then its trip manager
        Robolectric.buildActivity(QuickmenuTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuickmenuTabActivity.class)).setup();
        TripSelectActivity trips = Robolectric.buildActivity(TripSelectActivity.class).setup().get();
        assertTrue(Shadows.shadowOf(trips).clickMenuItem(R.id.contextMenu)); // the loss's options
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.openProAssist).performClick();
        ProAssistActivity a = Robolectric.buildActivity(ProAssistActivity.class, Shadows.shadowOf(trips).getNextStartedActivity()).setup().get();
        assertEquals(loss, a.getLoss().get_guid_tx());
        assertEquals("Proassist [Loss: Pat Owner]", ((android.widget.TextView) a.findViewById(R.id.proAssistTitle)).getText().toString());
    }

    static ProAssistActivity open(String loss) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProAssistActivity.class).putExtra("LOSSID", loss);
        ProAssistActivity screen = Robolectric.buildActivity(ProAssistActivity.class, i).setup().get();
        ExportJobsTest.waitFor(20, () -> false);
        return screen;
    }

    /** Clicks an appointment button and confirms, as the user does, then waits for the answer. */
    static void move(ProAssistActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExportJobsTest.waitFor(400, () -> ShadowDialog.getLatestDialog() != confirm);
        ExportJobsTest.waitFor(40, () -> false);
    }

    static int auditRows(String loss, String state) {
        android.database.Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT * FROM ProAssistEventFlowState WHERE LossGuid=? AND AppointmentStatus=?", new String[]{loss, state});
        int n = c.getCount();
        c.close();
        return n;
    }

    static String message() {
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Logs in (the login brings the technician's logo URL), downloads the assigned losses, and opens the seed loss's
     * ProAssist link on My Losses; the download brings the loss's owner with an address and a mobile phone.
     */
    static ProAssistActivity proAssistFromMyLosses() throws Exception {
        StartUpTest.freshDatabase();
        TabsFragmentActivity t = CoreJobsTest.home(null);
        CoreJobsTest.downloadAssignedLosses(t);
        MyLoss my = (MyLoss) t.getSupportFragmentManager().findFragmentByTag("My Losses");
        my.buildLossList(); // as the download's end does
        android.widget.ListView lv = my.getView().findViewById(R.id.LvLosses);
        int p = 0;
        while (!CoreJobsTest.LOSS.equals(((com.fenrotix.mitigation.beans.ListSelector) lv.getAdapter().getItem(p))._loss.get_guid_tx())) p++;
        lv.getAdapter().getView(p, null, lv).findViewById(R.id.openProAssist).performClick();
        ProAssistActivity screen = Robolectric.buildActivity(ProAssistActivity.class, LossJobsTest.next(t)).setup().get();
        ExportJobsTest.waitFor(20, () -> false);
        return screen;
    }

    @Test
    public void onTheWayIsSetAuditedAndTrackedUntilCompleted() throws Exception {
        ProAssistActivity a = proAssistFromMyLosses();
        String guid = a.getLoss().get_guid_tx();
        assertEquals(CoreJobsTest.LOSS, guid);
        assertEquals("Proassist [Loss: Pat Kim]", ((android.widget.TextView) a.findViewById(R.id.proAssistTitle)).getText().toString());
        move(a, R.id.onTheWay);
        assertEquals(ProAssistActivity.EventFlowState.OnTheWay, a.getCurrentEventFlowState());
        assertTrue(a.findViewById(R.id.arrived).isEnabled());
        assertEquals(1, auditRows(guid, "OnTheWay"));
        ApiConfig api = GenericDAO.getApiConfig();
        assertEquals("OnTheWay", new EventFlowsV1Api() {{ setBasePath(api.getBaseUri()); }}.getCurrentState(
                DataUtil.getProAssistApplicationName(guid), "loss", guid, api.getClientIdentifier(), api.getClientApiKey()).getCurrentState());
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        move(a, R.id.arrived);
        assertEquals(ProAssistActivity.EventFlowState.Arrived, a.getCurrentEventFlowState());
        assertEquals(1, auditRows(guid, "Arrived"));
        move(a, R.id.completed);
        assertEquals(ProAssistActivity.EventFlowState.Completed, a.getCurrentEventFlowState());
        assertEquals(1, auditRows(guid, "Completed"));
        assertTrue(Shadows.shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** On The Way, each GPS fix is posted to the service with the flow's session, and its worker thread ends once it is sent. */
    @Test
    public void trackedFixesArePostedAndLeaveNoThreadBehind() throws Exception {
        ProAssistActivity a = proAssistFromMyLosses();
        move(a, R.id.onTheWay);
        java.nio.file.Path log = ExportJobsTest.stubState().resolve("PROASSISTGEOPOSITION.log");
        int sent = java.nio.file.Files.exists(log) ? java.nio.file.Files.readAllLines(log).size() : 0;
        java.util.function.Supplier<List<Thread>> workers = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("pool-")).collect(java.util.stream.Collectors.toList());
        List<Thread> idle = workers.get();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 3; i++) {
            android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(40.71 + i / 100.0);
            fix.setLongitude(-74.0);
            fix.setTime(System.currentTimeMillis() + i * 31_000L); // the tracker asks for a fix every 30 s
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + i * 31_000_000_000L);
            Shadows.shadowOf(lm).simulateLocation(fix);
        }
        ExportJobsTest.waitFor(400, () -> {
            try {
                return java.nio.file.Files.exists(log) && java.nio.file.Files.readAllLines(log).size() >= sent + 3;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        List<String> posts = java.nio.file.Files.readAllLines(log);
        assertEquals(sent + 3, posts.size());
        for (String post : posts.subList(sent, posts.size()))
            assertTrue(post, post.contains("<SessionId>") && !post.contains("<SessionId>null</SessionId>"));
        ExportJobsTest.waitFor(100, () -> idle.containsAll(workers.get()));
        List<Thread> left = workers.get();
        left.removeAll(idle);
        assertEquals(Collections.emptyList(), left);
        // the seed loss ends Completed, as the On The Way test leaves it
        move(a, R.id.arrived);
        move(a, R.id.completed);
    }

    @Test
    public void movingToTheStateTheLossIsAlreadyInIsRefused() throws Exception {
        ProAssistActivity a = proAssistFromMyLosses();
        ProAssistActivity stale = open(a.getLoss().get_guid_tx());
        move(a, R.id.onTheWay);
        move(stale, R.id.onTheWay);
        assertEquals(a.getString(R.string.same_event_flow_selected), message());
        assertEquals(1, auditRows(a.getLoss().get_guid_tx(), "OnTheWay"));
        // the stub's seed loss ends Completed, as the On The Way test leaves it, whichever of the two runs first
        move(a, R.id.arrived);
        move(a, R.id.completed);
    }

    @Test
    public void moveWithoutOwnerOrTenantDetailsIsRefusedBeforeAnyRequest() throws Exception {
        ProAssistActivity a = proAssist();
        move(a, R.id.onTheWay);
        assertEquals(a.getString(R.string.info_missing_for_proassist), message());
        assertEquals(ProAssistActivity.EventFlowState.None, a.getCurrentEventFlowState());
        assertEquals(0, auditRows(a.getLoss().get_guid_tx(), "OnTheWay"));
    }

    @Test
    public void inviteSentToTheOwnerIsListedForTheLoss() throws Exception {
        ProAssistActivity a = proAssistFromMyLosses();
        String guid = a.getLoss().get_guid_tx();
        // the headings switch lists: External Participants shows its Add and not the owner, Customers the owner again
        android.view.View owner = a.findViewById(R.id.proAssistOwnerInfo), add = a.findViewById(R.id.addProAssistExtParticipants);
        assertTrue(owner.isShown() && !add.isShown());
        LossJobsTest.tap(a.findViewById(R.id.proAssistExternalParticipants));
        assertTrue(!owner.isShown() && add.isShown());
        LossJobsTest.tap(a.findViewById(R.id.proAssistInvitesCustomer));
        assertTrue(owner.isShown() && !add.isShown());
        // as the owner's invite button does
        a.onInviteesSelected(Collections.singletonList(new ProAssistInviteRecipient(
                GenericDAO.getContacts(guid, ContactType.PropertyOwner).get(0), "5550199")));
        List<InviteResponse> found = invites(guid, 1);
        assertEquals(1, found.size());
        assertEquals("5550199", found.get(0).getRecipients().get(0).getParticipant().getMobilePhoneNumber());
        assertEquals("Delivered", found.get(0).getRecipients().get(0).getDeliveryStatus());
        ApiConfig api = GenericDAO.getApiConfig();

        // External Participants -> Add lists the seed loss's adjuster; ticked and invited, stardust gets their name and phone
        LossJobsTest.tap(a.findViewById(R.id.proAssistExternalParticipants));
        LossJobsTest.tap(add);
        android.view.View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.widget.ListView) pop.findViewById(R.id.multiSelectListView)).getChildAt(0);
        assertEquals("|Name|Contact type|Phone|", LossJobsTest.texts(pop.findViewById(R.id.multiSelectColumnHeadings)));
        assertEquals("|Jo Marsh|Adjuster|555-0173|", LossJobsTest.texts(row)); // the tick box, then the columns
        android.widget.CheckBox tick = (android.widget.CheckBox) ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) row.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        android.graphics.drawable.Drawable unticked = tick.getButtonDrawable().getCurrent();
        LossJobsTest.tap(tick);
        assertTrue(tick.isChecked() && unticked != tick.getButtonDrawable().getCurrent()); // a tick looks ticked
        LossJobsTest.tap(pop.findViewById(R.id.multiSelectPositiveButton));
        String[] sent = new String[1];
        ExportJobsTest.waitFor(400, () -> {
            try {
                java.net.URLConnection c = new java.net.URL(api.getBaseUri() + "/api/stardust/v1/applications/"
                        + DataUtil.getProAssistApplicationName(guid).replace(" ", "%20") + "/invites/resources/loss/" + guid).openConnection();
                c.setRequestProperty("X-API-Key", api.getClientApiKey());
                sent[0] = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return sent[0].contains("Marsh");
        });
        assertTrue(sent[0], sent[0].contains("\"firstName\":\"Jo\",\"lastName\":\"Marsh\",\"mobilePhoneNumber\":\"5550173\""));
    }

    /** A contact of the type ("Property Owner", "Tenant") on the loss, with a phone per type and number given; returns its guid. */
    static String contact(String loss, String type, String... phones) {
        String guid = DryingJobsTest.insert("CONTACT", "GUID_TX", com.fenrotix.mitigation.util.string.StringUtil.getGuid(), "PARENT_ID_TX", loss,
                "CONTACT_TYPE", type, "CONTACT_FIRST_NM", "Sam", "CONTACT_LAST_NM", "Lee", "ISENCRYPTED", "0", "ACTIVE", "1");
        for (int i = 0; i < phones.length; i += 2)
            DryingJobsTest.insert("PHONE", "GUID_TX", com.fenrotix.mitigation.util.string.StringUtil.getGuid(), "PARENT_ID_TX", guid,
                    "PHONE_TYPE", phones[i], "PHONE_NB", phones[i + 1], "ISENCRYPTED", "0");
        return guid;
    }

    /** The stub's invites of the loss, once at least n are listed. */
    static List<InviteResponse> invites(String loss, int n) throws Exception {
        ApiConfig api = GenericDAO.getApiConfig();
        InvitesV1Api invites = new InvitesV1Api();
        invites.setBasePath(api.getBaseUri());
        List<InviteResponse>[] found = new List[1];
        ExportJobsTest.waitFor(400, () -> {
            try {
                found[0] = invites.getInvitesByResourcePath(DataUtil.getProAssistApplicationName(loss), "loss", loss,
                        api.getClientIdentifier(), api.getClientApiKey());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0].size() >= n;
        });
        return found[0];
    }

    /**
     * ProAssist open on a loss with an owner and an adjuster; the adjuster invited shows in a row with its status; the
     * tablet turns: the screen comes back with that row once, with its status, and the owner's Send invites the owner.
     */
    @Test
    public void ownerInviteIsSentAfterTheTabletTurns() throws Exception {
        String loss = ExportJobsTest.signedInWithNewLoss("Turned ProAssist", 1, 0);
        contact(loss, "Property Owner", "Mobile", "5550142");
        String adjuster = contact(loss, "Adjuster", "Mobile", "5550175");
        DryingJobsTest.insert("LOSSCONTACT", "GUID_TX", adjuster, "PARENT_ID_TX", loss, "CONTACT_TYPE", "Adjuster"); // as the loss's contacts are linked
        org.robolectric.android.controller.ActivityController<ProAssistActivity> c = Robolectric.buildActivity(ProAssistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProAssistActivity.class).putExtra("LOSSID", loss)).setup();
        ExportJobsTest.waitFor(20, () -> false);
        // as the Add popup's Invite does
        c.get().onInviteesSelected(Collections.singletonList(new ProAssistInviteRecipient(GenericDAO.getSelectedContact(adjuster), "5550175")));
        invites(loss, 1);
        ExportJobsTest.waitFor(20, () -> false);
        assertEquals("|Adjuster|Phone to invite|Resend|Delivered|", LossJobsTest.texts(c.get().findViewById(R.id.proAssistExtParticipants)));
        RuntimeEnvironment.setQualifiers("land");
        c.recreate();
        ExportJobsTest.waitFor(20, () -> false);
        assertEquals("|Adjuster|Phone to invite|Resend|Delivered|", LossJobsTest.texts(c.get().findViewById(R.id.proAssistExtParticipants)));
        c.get().findViewById(R.id.proAssistOwnerInfo).findViewById(R.id.proAssistCustomerInvite).performClick();
        List<InviteResponse> sent = invites(loss, 2);
        assertEquals(2, sent.size());
        assertEquals("5550142", sent.get(1).getRecipients().get(0).getParticipant().getMobilePhoneNumber());
    }

    /** The tenant invited at the mobile, then at home: ProAssist opened again shows the tenant's home number, its latest invite. */
    @Test
    public void tenantRowShowsTheNumberOfItsLatestInvite() throws Exception {
        String loss = ExportJobsTest.signedInWithNewLoss("Tenant ProAssist", 1, 0);
        contact(loss, "Property Owner", "Mobile", "5550142");
        contact(loss, "Tenant", "Mobile", "5550143", "Home", "5550144");
        android.view.View tenant = open(loss).findViewById(R.id.proAssistTenantInfo);
        tenant.findViewById(R.id.proAssistCustomerInvite).performClick(); // the mobile, chosen first
        invites(loss, 1);
        ((android.widget.Spinner) tenant.findViewById(R.id.lossContactPhoneNumber)).setSelection(1);
        tenant.findViewById(R.id.proAssistCustomerInvite).performClick();
        invites(loss, 2);
        android.widget.Spinner phone = open(loss).findViewById(R.id.proAssistTenantInfo).findViewById(R.id.lossContactPhoneNumber);
        assertEquals("H: 555-0144", phone.getSelectedItem());
    }

    static Boolean linked(String user) throws Exception {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        new AuthenticationApi().authenticationLinkageStatusGetAsync(1, user, new ApiCallback<Boolean>() {
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> headers) {
                result.completeExceptionally(e);
            }

            public void onSuccess(Boolean value, int statusCode, Map<String, List<String>> headers) {
                result.complete(value);
            }

            public void onUploadProgress(long done, long length, boolean end) {
            }

            public void onDownloadProgress(long done, long length, boolean end) {
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void linkageStatusTellsSsoLinkedUsersApart() throws Exception {
        ExportJobsTest.signedInWithNewLoss("Identity", 0, 0);
        assertEquals(Boolean.TRUE, linked("lee.ortiz"));
        assertEquals(Boolean.FALSE, linked("dana.reyes"));
    }
}
