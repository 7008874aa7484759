package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.fenrotix.mitigation.beans.ApiConfig;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.EventFlowService;
import com.fenrotix.mitigation.beans.ProAssistInviteBuilder;
import com.fenrotix.mitigation.beans.ProAssistInviteRecipient;
import com.fenrotix.mitigation.ui.event.ProAssistEventFlowHandler;
import com.fenrotix.mitigation.util.DataUtil;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.torvatia.stardust.android.client.api.EventFlowsV1Api;
import com.torvatia.stardust.android.client.api.InvitesV1Api;
import com.torvatia.stardust.android.client.model.EventStateRequest;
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
        StubServers.start();
    }

    /** A new loss open in ProAssist (as DatesActivity opens it, with LOSSID). */
    static ProAssistActivity proAssist() throws Exception {
        String loss = ExportJobsTest.signedInWithNewLoss("ProAssist", 1, 0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProAssistActivity.class).putExtra("LOSSID", loss);
        ProAssistActivity screen = Robolectric.buildActivity(ProAssistActivity.class, i).setup().get();
        ExportJobsTest.waitFor(20, () -> false);
        return screen;
    }

    /**
     * Moves the appointment the way ProAssistActivity.invokeEventFlow does, through EventFlowService and the
     * screen's handler. The request is built here: EventFlowPayloadBuilder needs the loss's owner or tenant,
     * which GenericDAO.getContacts cannot read yet (see the report).
     */
    static void move(ProAssistActivity a, String state) throws Exception {
        EventStateRequest req = new EventStateRequest();
        req.setNewState(state);
        req.setResourcePaths(Collections.singletonList(ProAssistInviteBuilder.getLossResourcePath(a.getLoss())));
        Dialog before = ShadowDialog.getLatestDialog();
        new EventFlowService(new ProAssistEventFlowHandler(a)).invokeEventFlow(
                DataUtil.getProAssistApplicationName(a.getLoss().get_guid_tx()), req, GenericDAO.getApiConfig());
        ExportJobsTest.waitFor(400, () -> ShadowDialog.getLatestDialog() != before);
        ExportJobsTest.waitFor(40, () -> false);
    }

    static int auditRows(String state) {
        android.database.Cursor c = DBInitializer.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT * FROM ProAssistEventFlowState WHERE AppointmentStatus=?", new String[]{state});
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void onTheWayIsSetAuditedAndRepeatingItIsRefusedAsSameState() throws Exception {
        ProAssistActivity a = proAssist();
        move(a, "OnTheWay");
        assertEquals(ProAssistActivity.EventFlowState.OnTheWay, a.getCurrentEventFlowState());
        assertTrue(a.findViewById(R.id.arrived).isEnabled());
        assertEquals(1, auditRows("OnTheWay"));
        ApiConfig api = GenericDAO.getApiConfig();
        String guid = a.getLoss().get_guid_tx();
        assertEquals("OnTheWay", new EventFlowsV1Api() {{ setBasePath(api.getBaseUri()); }}.getCurrentState(
                DataUtil.getProAssistApplicationName(guid), "loss", guid, api.getClientIdentifier(), api.getClientApiKey()).getCurrentState());

        move(a, "OnTheWay");
        assertEquals(a.getString(R.string.same_event_flow_selected),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, auditRows("OnTheWay"));
    }

    @Test
    public void inviteSentToTheOwnerIsListedForTheLoss() throws Exception {
        ProAssistActivity a = proAssist();
        String guid = a.getLoss().get_guid_tx();
        Contact owner = new Contact();
        owner.set_guid_tx(StringUtil.getGuid());
        owner.set_contact_type(ContactType.PropertyOwner.getDescription());
        owner.set_first_name("Pat");
        owner.set_last_name("Owner");
        a.onInviteesSelected(Collections.singletonList(new ProAssistInviteRecipient(owner, "5550199")));
        ApiConfig api = GenericDAO.getApiConfig();
        InvitesV1Api invites = new InvitesV1Api();
        invites.setBasePath(api.getBaseUri());
        List<InviteResponse>[] found = new List[1];
        ExportJobsTest.waitFor(400, () -> {
            try {
                found[0] = invites.getInvitesByResourcePath(DataUtil.getProAssistApplicationName(guid), "loss", guid,
                        api.getClientIdentifier(), api.getClientApiKey());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return !found[0].isEmpty();
        });
        assertEquals(1, found[0].size());
        assertEquals("5550199", found[0].get(0).getRecipients().get(0).getParticipant().getMobilePhoneNumber());
        assertEquals("Delivered", found[0].get(0).getRecipients().get(0).getDeliveryStatus());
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
