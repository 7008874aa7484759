/*
 * Builds the EventStateRequest sent when a loss moves to a new event-flow state. build checks its
 * arguments and stores the loss and its primary account in static fields through initialize. Every
 * private helper then reads those fields, so the helpers give correct results only after
 * initialize has run within the same build call. The initiator and owner both come from the
 * current supervisor, the recipient from the loss's first tenant or else its first property owner,
 * and the address and resource paths from the loss. Each resource path has the form
 * appName/group/id, and appName is looked up from the loss guid.
 */
package com.fenrotix.mitigation.beans;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.Pair;

import com.fenrotix.mitigation.util.DataUtil;
import com.fenrotix.mitigation.util.PhoneUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.data.UserDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.torvatia.stardust.android.client.model.AddressRequest;
import com.torvatia.stardust.android.client.model.EventStateRequest;
import com.torvatia.stardust.android.client.model.ParticipantRequest;
import com.torvatia.stardust.android.client.model.enums.ParticipantTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EventFlowPayloadBuilder {
    /**
     * Set by initialize at the start of each build and read by every helper; both values stay
     * after build returns, until the next build replaces them.
     */
    private static Loss _loss;
    private static PrimaryAccountTeams _primaryAccountTeams;

    /**
     * Throws IllegalArgumentException when loss is null, newState is empty or context is null.
     * Otherwise the request always has initiator, owner, address, company name and one loss
     * resource path set, while the recipient is null when the loss has neither a tenant nor a
     * property owner.
     */
    public static EventStateRequest build(Loss loss, String newState, Context context) {
        if (loss != null && !StringUtil.isEmpty(newState) && context != null) {
            // Runs ahead of every read of SupervisorInfo fields below, including the supervisor id
            // used for the logo lookup.
            Utils.loadSupervisorInfo();
            PrimaryAccountTeams account = GenericDAO.getPrimaryAccount(loss.get_guid_tx());
            String logoUrl = UserDAO.getUserLogoUrl(SupervisorInfo.supervisor_id);
            // Must come before the helper calls, which read _loss and _primaryAccountTeams.
            initialize(loss, account);
            // Initiator and owner carry the same supervisor data and logo; they differ only in the
            // group part of their resource path.
            ParticipantRequest employee = getEmployee(ParticipantTypeEnum.INITIATOR, logoUrl);
            ParticipantRequest supervisor = getEmployee(ParticipantTypeEnum.TECHNICIAN, logoUrl);
            ParticipantRequest recipient = getTenant();
            // Tenant takes precedence; a property owner is used only when the loss has no tenant
            // contact.
            if (recipient == null)
                recipient = getPropertyOwner();

            ArrayList<String> resourcePaths = getLossResourcePath();

            EventStateRequest payload = new EventStateRequest();
            payload.setNewState(newState);
            payload.setInitiator(employee);
            payload.setOwner(supervisor);
            payload.setRecipient(recipient);
            payload.setLossAddress(getLossAddress());

            // If no primary account was found, get_pri_acct_tm_nm fails on null and the catch
            // falls back to the supervisor's account code, so a company name is set either way.
            try {
                payload.setCompanyName(_primaryAccountTeams.get_pri_acct_tm_nm());
            } catch (Throwable th) {
                payload.setCompanyName(SupervisorInfo.supervisor_pri_acct_cd);
            }
            payload.setResourcePaths(resourcePaths);

            return payload;
        }

        throw new IllegalArgumentException("Invalid Argument");
    }

    private static void initialize(Loss loss, PrimaryAccountTeams primaryAccountTeams) {
        _loss = loss;
        _primaryAccountTeams = primaryAccountTeams;
    }

    private static ParticipantRequest getEmployee(ParticipantTypeEnum participantType, String imageUri) {
        // nameUUIDFromBytes is deterministic, so the same supervisor id always yields the same
        // UUID and the same resource path id across builds.
        UUID uuid = UUID.nameUUIDFromBytes(SupervisorInfo.supervisor_id.getBytes());
        ArrayList<String> resourcePaths = getResourcePath(uuid.toString(), participantType.name());
        // The stored phone is decoded first, then PhoneNumberUtils.stripSeparators drops
        // formatting characters such as spaces, dashes and parentheses.
        String mobilePhoneNumber = PhoneNumberUtils.stripSeparators(StringUtil.getDecodedData1(SupervisorInfo.supervisor_phone));
        String emailAddressString = StringUtil.getDecodedData1(SupervisorInfo.supervisor_email);
        ParticipantRequest employee = new ParticipantRequest();
        employee.setFirstName(SupervisorInfo.supervisor_first_name);
        employee.setLastName(SupervisorInfo.supervisor_last_name);
        employee.setMobilePhoneNumber(mobilePhoneNumber);
        employee.setEmailAddress(emailAddressString);
        try {
            employee.setCompanyName(_primaryAccountTeams.get_pri_acct_tm_nm());
        } catch (Throwable th) {
            employee.setCompanyName(SupervisorInfo.supervisor_pri_acct_cd);
        }
        employee.setResourcePaths(resourcePaths);
        employee.setImageUri(imageUri);

        return employee;
    }

    /**
     * Uses only the first property-owner contact of the loss and returns null when there is none;
     * names are passed unformatted, unlike in getTenant.
     */
    private static ParticipantRequest getPropertyOwner() {
        List<Contact> propertyOwners = GenericDAO.getContacts(_loss.get_guid_tx(), ContactType.PropertyOwner);
        if (propertyOwners.isEmpty())
            return null;
        Contact propertyOwner = propertyOwners.get(0);
        ArrayList<String> resourcePaths = getResourcePath(propertyOwner.get_guid_tx(), ContactType.PropertyOwner.name());
        ParticipantRequest participantRequest = new ParticipantRequest();
        participantRequest.setFirstName(propertyOwner.get_first_name());
        participantRequest.setLastName(propertyOwner.get_last_name());
        // getPhoneNumber looks up by contact type, not by this contact's guid, so it takes the
        // first number listed for any property owner of the loss.
        participantRequest.setMobilePhoneNumber(getPhoneNumber(ContactType.PropertyOwner));
        participantRequest.setEmailAddress(propertyOwner.get_contact_email_tx());
        participantRequest.setResourcePaths(resourcePaths);

        return participantRequest;
    }

    /**
     * Same shape as getPropertyOwner but for the first tenant, with first and last names passed
     * through StringUtil.formatText.
     */
    private static ParticipantRequest getTenant() {
        List<Contact> tenants = GenericDAO.getContacts(_loss.get_guid_tx(), ContactType.Tenant);
        if (tenants.isEmpty())
            return null;
        Contact tenant = tenants.get(0);
        ArrayList<String> resourcePaths = getResourcePath(tenant.get_guid_tx(), ContactType.Tenant.name());
        ParticipantRequest participantRequest = new ParticipantRequest();
        participantRequest.setFirstName(StringUtil.formatText(tenant.get_first_name()));
        participantRequest.setLastName(StringUtil.formatText(tenant.get_last_name()));
        participantRequest.setMobilePhoneNumber(getPhoneNumber(ContactType.Tenant));
        participantRequest.setEmailAddress(tenant.get_contact_email_tx());
        participantRequest.setResourcePaths(resourcePaths);

        return participantRequest;
    }

    /**
     * Example: application name App, group text G (the type name after StringUtil.removeMidSpaces)
     * and id abc give the single path App/G/abc. It is returned as a one-element list because the
     * request models take a list.
     */
    private static ArrayList<String> getResourcePath(String uuid, String participantTypeName) {
        //Resource path looks like this: "{appName}/{group}/{id}"
        //id is a guid for the entity we are sending
        String resourcePath = String.format("%s/%s/%s",
                DataUtil.getProAssistApplicationName(_loss.get_guid_tx()),
                StringUtil.removeMidSpaces(participantTypeName),
                uuid);
        ArrayList<String> resourcePaths = new ArrayList<>();
        resourcePaths.add(resourcePath);

        return resourcePaths;
    }

    /**
     * Returns the second element of the first pair PhoneUtil gives for this contact type, or null
     * when that list is empty.
     */
    private static String getPhoneNumber(ContactType contactType) {
        List<Pair<String, String>> lossContactsPhoneNumbers = PhoneUtil.getLossContactsPhoneNumbers(_loss.get_guid_tx(), contactType);
        if (lossContactsPhoneNumbers.isEmpty())
            return null;

        return lossContactsPhoneNumbers.get(0).second;
    }

    /**
     * The address comes only from the first tenant's first stored address. With no tenant or no
     * address, an empty AddressRequest is returned rather than null, so build never sets a null
     * loss address.
     */
    private static AddressRequest getLossAddress() {
        AddressRequest address = new AddressRequest();
        List<Contact> tenants = GenericDAO.getContacts(_loss.get_guid_tx(), ContactType.Tenant);
        if (!tenants.isEmpty()) {
            Contact tenant = tenants.get(0);
            List<Address> lossAddressList = GenericDAO.getAddress(tenant.get_guid_tx());
            if (!lossAddressList.isEmpty()) {
                Address lossAddress = lossAddressList.get(0);
                address.setAddress1(lossAddress.get_address_tx());
                address.setCity(lossAddress.get_address_city_nm());
                address.setStateProvince(lossAddress.get_address_state_nm());
                address.setPostalCode(lossAddress.get_address_zip_cd());
                address.setCountry(lossAddress.get_address_country_nm());
            }
        }

        return address;
    }

    /**
     * Identifies the loss itself, e.g. App/loss/abc for loss guid abc; the loss guid is both the
     * lookup key for the application name and the id segment.
     */
    private static ArrayList<String> getLossResourcePath() {
        //Resource path looks like this: "{appName}/{group}/{id}"
        String resourcePath = String.format("%s/%s/%s", DataUtil.getProAssistApplicationName(_loss.get_guid_tx()), "loss", _loss.get_guid_tx());
        ArrayList<String> resourcePaths = new ArrayList<>();
        resourcePaths.add(resourcePath);

        return resourcePaths;
    }
}
