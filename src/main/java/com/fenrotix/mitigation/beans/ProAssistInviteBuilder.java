/*
 * Builds the request for sending an invite about a loss: a recipient participant from a contact, a
 * sender participant from the loaded supervisor, the loss resource path, and an optional project
 * request carrying the loss address. build stores the loss in the static _loss field first, and
 * the private getLossResourcePath(), getEmployee() and two-argument getResourcePath all read that
 * field, so they only work after build has set it. Resource paths take the form
 * application/type/id, with StringUtil.removeMidSpaces applied to the type. The two public path
 * methods take the loss as a parameter and never read _loss.
 */
package com.fenrotix.mitigation.beans;

import android.telephony.PhoneNumberUtils;

import com.fenrotix.mitigation.util.ContactUtil;
import com.fenrotix.mitigation.util.DataUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.data.UserDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.torvatia.stardust.android.client.model.CreateInviteRequest;
import com.torvatia.stardust.android.client.model.CreateProjectRequest;
import com.torvatia.stardust.android.client.model.ParticipantRequest;
import com.torvatia.stardust.android.client.model.enums.ParticipantTypeEnum;

import java.util.ArrayList;
import java.util.UUID;

public class ProAssistInviteBuilder {
    /**
     * Static and shared by every caller; each build call overwrites it, and the private helpers
     * see whichever loss was stored last.
     */
    private static Loss _loss;

    public static CreateInviteRequest build(Loss loss, ProAssistInviteRecipient recipient) {
        // Both arguments are required; a null loss or recipient fails with
        // IllegalArgumentException before _loss is changed.
        if (null == loss || null == recipient)
            throw new IllegalArgumentException("Invalid Argument");
        // Must happen before the calls below, since the loss path, the recipient's resource path
        // and the sender all read _loss.
        _loss = loss;
        final String lossResourcePath = getLossResourcePath();
        final ParticipantRequest contact = getRecipient(recipient);
        final CreateInviteRequest request = new CreateInviteRequest();
        request.setResourcePath(lossResourcePath);
        // getEmployee runs here and again inside getProjectRequest, so the sender and the project
        // technician are two separately built participants with the same data.
        request.setSender(getEmployee());
        request.setRecipient(contact);
        // getProjectRequest gives null when no contact address is found for the loss, and that
        // null is set on the request as is.
        request.setProjectRequest(getProjectRequest(loss));
        return request;
    }

    /**
     * The supervisor id bytes are hashed with UUID.nameUUIDFromBytes, so the same supervisor id
     * always yields the same UUID; the path then uses the technician type with that UUID.
     */
    public static String getIndividualResourcePath(final Loss loss) {
        Utils.loadSupervisorInfo();
        final String ind_uuid = UUID.nameUUIDFromBytes(SupervisorInfo.supervisor_id.getBytes()).toString();
        final String indResourcePath = getResourcePath(
                DataUtil.getProAssistApplicationName(loss.get_guid_tx()), ParticipantTypeEnum.TECHNICIAN.toString(),
                ind_uuid);
        return indResourcePath;
    }

    /**
     * Same shape as the private no-argument getLossResourcePath, but for the loss passed in rather
     * than _loss.
     */
    public static String getLossResourcePath(final Loss loss) {
        return getResourcePath(DataUtil.getProAssistApplicationName(loss.get_guid_tx()), "loss", loss.get_guid_tx());
    }

    private static String getResourcePath(final String applicationName, final String type, final String id) {
        return String.format("%s/%s/%s", applicationName, StringUtil.removeMidSpaces(type), id);
    }

    /**
     * Reads _loss, so it depends on build having stored a loss first.
     */
    private static String getLossResourcePath() {
        return String.format("%s/%s/%s", DataUtil.getProAssistApplicationName(_loss.get_guid_tx()), "loss",
                _loss.get_guid_tx());
    }

    /**
     * Builds the sender from SupervisorInfo after Utils.loadSupervisorInfo loads it; its resource
     * path uses the employee type, while getIndividualResourcePath uses the technician type for
     * the same UUID.
     */
    private static ParticipantRequest getEmployee() {
        Utils.loadSupervisorInfo();
        final String ind_uuid = UUID.nameUUIDFromBytes(SupervisorInfo.supervisor_id.getBytes()).toString();

        final ArrayList<String> resourcePaths = getResourcePath(ind_uuid, ParticipantTypeEnum.EMPLOYEE.toString());

        final String logoUrl = UserDAO.getUserLogoUrl(SupervisorInfo.supervisor_id);

        final PrimaryAccountTeams primaryAccountTeams = GenericDAO.getPrimaryAccount(_loss.get_guid_tx());
        String company = "";
        // A failed team lookup, including a null result making the getter throw, falls back to the
        // supervisor's primary account code; a team found with a null name leaves company null
        // instead.
        try {
            company = primaryAccountTeams.get_pri_acct_tm_nm();
        } catch (Throwable t) {
            company = SupervisorInfo.supervisor_pri_acct_cd;
        }
        // Phone and email both go through StringUtil.getDecodedData1 first; separators such as
        // spaces or dashes are then stripped from the phone only.
        final String mobilePhone = PhoneNumberUtils
                .stripSeparators(StringUtil.getDecodedData1(SupervisorInfo.supervisor_phone));
        final String email = StringUtil.getDecodedData1(SupervisorInfo.supervisor_email);
        final ParticipantRequest emp = new ParticipantRequest();
        emp.setFirstName(SupervisorInfo.supervisor_first_name);
        emp.setLastName(SupervisorInfo.supervisor_last_name);
        emp.setMobilePhoneNumber(mobilePhone);
        emp.setEmailAddress(email);
        emp.setCompanyName(company);
        emp.setResourcePaths(resourcePaths);
        emp.setImageUri(logoUrl);
        return emp;
    }

    /**
     * The recipient's path uses the contact's own guid and contact type, and its phone comes from
     * the wrapper, which has already stripped separators; no company name or image is set for the
     * recipient.
     */
    private static ParticipantRequest getRecipient(final ProAssistInviteRecipient proAssistInviteRecipient) {
        final Contact contact = proAssistInviteRecipient.getContact();
        final ArrayList<String> resourcePaths = getResourcePath(contact.get_guid_tx(),
                contact.get_contact_type());
        final ParticipantRequest recipient = new ParticipantRequest();
        recipient.setFirstName(contact.get_first_name());
        recipient.setLastName(contact.get_last_name());
        recipient.setMobilePhoneNumber(proAssistInviteRecipient.getContactNumber());
        recipient.setEmailAddress(contact.get_contact_email_tx());
        recipient.setResourcePaths(resourcePaths);
        return recipient;
    }

    /**
     * Wraps one application/type/id path, built from _loss's application name, in a new
     * single-element list, the form setResourcePaths takes here.
     */
    private static ArrayList<String> getResourcePath(final String id, final String type) {
        final String path = String.format("%s/%s/%s", DataUtil.getProAssistApplicationName(_loss.get_guid_tx()),
                StringUtil.removeMidSpaces(type), id);
        final ArrayList<String> resourcePaths = new ArrayList<String>();
        resourcePaths.add(path);
        return resourcePaths;
    }

    private static CreateProjectRequest getProjectRequest(final Loss loss) {
        // No address means no project request at all, rather than a request with an empty address.
        final Address add = ContactUtil.getContactAddressByLoss(loss);
        if (null == add)
            return null;
        final com.torvatia.stardust.android.client.model.Address contactAddress = new com.torvatia.stardust.android.client.model.Address();
        contactAddress.setAddress1(add.get_address_tx());
        contactAddress.setCity(add.get_address_city_nm());
        contactAddress.setStateProvince(add.get_address_state_nm());
        contactAddress.setPostalCode(add.get_address_zip_cd());
        contactAddress.setCountry(add.get_address_country_nm());
        final CreateProjectRequest createProjectRequest = new CreateProjectRequest();
        createProjectRequest.setLossAddress(contactAddress);
        createProjectRequest.setTechnician(getEmployee());
        final ArrayList<String> resourcePaths = new ArrayList<String>();
        resourcePaths.add(getLossResourcePath());
        createProjectRequest.setResourcePaths(resourcePaths);
        return createProjectRequest;
    }
}
