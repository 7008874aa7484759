package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.beans.ApiConfig;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.ProAssistInviteRecipient;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DataUtil;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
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

    /** A new loss with a property owner (address, mobile phone) and the supervisor's logo, open in ProAssist. */
    static ProAssistActivity proAssist() throws Exception {
        String loss = ExportJobsTest.signedInWithNewLoss("ProAssist", 1, 0);
        String owner = StringUtil.getGuid();
        SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put("GUID_TX", owner);
        c.put("PARENT_ID_TX", loss);
        c.put("CONTACT_TYPE", ContactType.PropertyOwner.getDescription());
        c.put("CONTACT_FIRST_NM", "Pat");
        c.put("CONTACT_LAST_NM", "Owner");
        c.put("CONTACT_NM", "Pat Owner");
        c.put("ISENCRYPTED", "0");
        db.insert("CONTACT", null, c);
        ContentValues a = new ContentValues();
        a.put("GUID_TX", StringUtil.getGuid());
        a.put("PARENT_ID_TX", owner);
        a.put("ADDRESS_TX", "5 Elm St");
        a.put("ADDRESS_CITY_NM", "Springfield");
        a.put("ADDRESS_STATE_NM", "IL");
        a.put("ADDRESS_ZIP_CD", "62701");
        a.put("ISENCRYPTED", "0");
        db.insert("ADDRESS", null, a);
        ContentValues p = new ContentValues();
        p.put("GUID_TX", StringUtil.getGuid());
        p.put("PARENT_ID_TX", owner);
        p.put("PHONE_NB", "5550199");
        p.put("PHONE_TYPE", "MOBILE");
        p.put("ISENCRYPTED", "0");
        db.insert("PHONE", null, p);
        CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id, "UserLogoUrl", "https://portal.example/logo.png");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProAssistActivity.class).putExtra("LOSSID", loss);
        ProAssistActivity screen = Robolectric.buildActivity(ProAssistActivity.class, i).setup().get();
        ExportJobsTest.waitFor(() -> false);
        return screen;
    }

    /** Clicks a state button and confirms; returns the next dialog shown (or the confirmation when none). */
    static AlertDialog move(ProAssistActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ExportJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        ExportJobsTest.waitFor(() -> false);
        return ShadowAlertDialog.getLatestAlertDialog();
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
        move(a, R.id.onTheWay);
        assertEquals(ProAssistActivity.EventFlowState.OnTheWay, a.getCurrentEventFlowState());
        assertTrue(a.findViewById(R.id.arrived).isEnabled());
        assertEquals(1, auditRows("OnTheWay"));
        ApiConfig api = GenericDAO.getApiConfig();
        String guid = a.getLoss().get_guid_tx();
        assertEquals("OnTheWay", new EventFlowsV1Api() {{ setBasePath(api.getBaseUri()); }}.getCurrentState(
                DataUtil.getProAssistApplicationName(guid), "loss", guid, api.getClientIdentifier(), api.getClientApiKey()).getCurrentState());

        AlertDialog shown = move(a, R.id.onTheWay);
        assertEquals(a.getString(R.string.same_event_flow_selected), Shadows.shadowOf(shown).getMessage().toString());
        assertEquals(1, auditRows("OnTheWay"));
    }

    @Test
    public void inviteSentToTheOwnerIsListedForTheLoss() throws Exception {
        ProAssistActivity a = proAssist();
        String guid = a.getLoss().get_guid_tx();
        Contact owner = GenericDAO.getContacts(guid, ContactType.PropertyOwner).get(0);
        a.onInviteesSelected(Collections.singletonList(new ProAssistInviteRecipient(owner, "5550199")));
        ApiConfig api = GenericDAO.getApiConfig();
        InvitesV1Api invites = new InvitesV1Api();
        invites.setBasePath(api.getBaseUri());
        List<InviteResponse>[] found = new List[1];
        ExportJobsTest.waitFor(() -> {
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
