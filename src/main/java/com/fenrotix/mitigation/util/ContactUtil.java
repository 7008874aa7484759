/*
 * Helpers for the contacts attached to a loss, which GenericDAO loads by the loss guid. They pick
 * the contacts whose type marks them as external parties, and match those contacts against earlier
 * invite recipients by the last segment of each resource path. They also convert contact lists to
 * and from one delimited JSON string, and find an address through tenant or property owner
 * contacts. The string form uses Gson from JsonUtil: one JSON object per contact, with ToList
 * splitting on the same separator that ToString joins with.
 */
package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.beans.Address;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.gson.Gson;
import com.torvatia.stardust.android.client.model.InviteParticipantResponse;
import com.torvatia.stardust.android.client.model.InviteResponse;

import io.swagger.client.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactUtil {
    private static final String CONTACT_SEPARATOR = "~!~";
    public static List<Contact> getExternalParticipants(Loss loss) {
        List<Contact> externalParticipants = new ArrayList<>();

        for (Contact contact : GenericDAO.getLossContacts(loss.get_guid_tx(), ContactType.ALL)) {
            if (isContactAnExternalParticipant(contact)) {
                externalParticipants.add(contact);
            }
        }

        return externalParticipants;
    }

    /**
     * Each external contact is compared with every recipient of every invite and added once per
     * match, so a contact invited twice appears twice; contacts with no match are left out.
     */
    public static List<Contact> getExternalParticipantsFromPreviousInvites(Loss loss, List<InviteResponse> invites) {
        List<Contact> externalParticipants = new ArrayList<>();

        for (Contact contact : GenericDAO.getLossContacts(loss.get_guid_tx(), ContactType.ALL)) {
            if (!isContactAnExternalParticipant(contact)) {
                continue;
            }

            for (InviteResponse invite : invites) {
                for (InviteParticipantResponse recipient : invite.getRecipients()) {
                    if (isContactInviteRecipient(contact, recipient)) {
                        externalParticipants.add(contact);
                    }
                }
            }
        }

        return externalParticipants;
    }


    public static boolean isContactAnExternalParticipant(Contact contact) {
        // The type is uppercased before matching, so "Adjuster" matches, but spacing must be
        // exact: "Desk  Adjuster" with two spaces does not.
        switch (contact.get_contact_type().toUpperCase()) {
            case "AGENCY":
            case "ADJUSTER":
            case "INSURANCE AGENT":
            case "COMMERCIAL CLIENT":
            case "INSURANCE COMPANY":
            case "MORTGAGE COMPANY":
            case "DESK ADJUSTER":
            case "THIRD PARTY NETWORK": {
                return true;
            }
        }

        return false;
    }

    public static boolean isContactInviteRecipient(Contact contact, InviteParticipantResponse inviteParticipantResponse) {
        // The text after the final slash is compared with the contact guid, ignoring case, so
        // ".../contacts/ab12" matches guid AB12. Paths with no slash are skipped, and a path
        // ending in a slash yields empty text.
        for (String resourcePath: inviteParticipantResponse.getParticipant().getResourcePaths()) {
            if (!StringUtil.isEmpty(resourcePath) && resourcePath.lastIndexOf("/") != -1) {
                String contactNumberText = resourcePath.substring(resourcePath.lastIndexOf("/") + 1);
                if (contact.get_guid_tx().equalsIgnoreCase(contactNumberText)) {
                        return true;
                }
            }
        }

        return false;
    }

    public static String ToString(List<Contact> contacts) {
        return ToString(contacts, CONTACT_SEPARATOR);
    }

    public static String ToString(List<Contact> contacts, String separator) {
        StringBuilder localContactList = new StringBuilder();
        final Gson gson = JsonUtil.getGson();
        // The separator goes only between entries, so an empty list gives "" and a single contact
        // gives one JSON object with no separator.
        for(int i = 0; i < contacts.size(); i++) {
            localContactList.append(gson.toJson(contacts.get(i)));
            if(i + 1 != contacts.size()) {
                localContactList.append(separator);
            }
        }

        return localContactList.toString();
    }

    public static List<Contact> ToList(String contactsAsString) {
        return ToList(contactsAsString, CONTACT_SEPARATOR);
    }

    public static List<Contact> ToList(String contactsAsString, String separator) {
        List<Contact> contacts = new ArrayList<>();
        final Gson gson = JsonUtil.getGson();
        // An empty input would split into one empty element, so it gives an empty list instead.
        if (contactsAsString.isEmpty()) {
            return contacts;
        }
        // split treats the separator as a regular expression and drops trailing empty pieces. ~!~
        // has no special characters, but a custom separator such as "|" would split differently
        // from the way ToString joined it.
        String []contactJsons = contactsAsString.split(separator);

        for(String contactJson : contactJsons) {
            contacts.add(gson.fromJson(contactJson, Contact.class));
        }

        return contacts;
    }

    public static Address getContactAddressByLoss(Loss loss) {
        ArrayList<Contact> alContacts = GenericDAO.getContacts(loss.get_guid_tx(), ContactType.Tenant);
        // The property owner is tried only when the loss has no tenant contact at all, so a tenant
        // whose address list is empty gives null without checking the owner. Only the first
        // contact and its first address are used.
        if(!alContacts.isEmpty()){
            ArrayList<Address> alAddr = GenericDAO.getAddress(alContacts.get(0).get_guid_tx());
            if (!alAddr.isEmpty()) {
                return alAddr.get(0);
            }
        } else {
            alContacts = GenericDAO.getContacts(loss.get_guid_tx(), ContactType.PropertyOwner);
            if(!alContacts.isEmpty()){
                ArrayList<Address> alAddr = GenericDAO.getAddress(alContacts.get(0).get_guid_tx());
                if (!alAddr.isEmpty()) {
                    return alAddr.get(0);
                }
            }
        }

        return null;
    }

}
