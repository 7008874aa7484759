/*
 * Turns a loss contact's stored phones into (type, number) pairs ordered MOBILE, HOME, WORK,
 * OTHER, and finds a primary number in a phone list. getLossContactsPhoneNumbers looks up the
 * contact and its phones through GenericDAO. Both public list methods pass the fixed phoneTypes
 * order to the private matcher.
 */
package com.fenrotix.mitigation.util;

import android.util.Pair;

import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneUtil {

    private final static String MOBILE = "MOBILE";
    private final static String HOME = "HOME";
    private final static String WORK = "WORK";
    private final static String OTHER = "OTHER";

    /**
     * The order of this array sets the order of the matcher's output.
     */
    private static String[] phoneTypes = {MOBILE, HOME, WORK, OTHER};


    /**
     * Retrieves the phone numbers based on the contact type provided. Currently
     * it returns the first contact of the specified type.
     */
    public static List<Pair<String, String>> getLossContactsPhoneNumbers(String lossGuid, ContactType contactType) {
        ArrayList<Contact> contacts = GenericDAO.getContacts(lossGuid, contactType);

        // Both early exits return a new empty list, so a caller receives a non-null list when
        // there is no contact and when there are no phones.
        if (contacts.isEmpty()) {
            return new ArrayList<Pair<String, String>>();
        }

        // Only the first contact of the given type is used
        Contact contact = contacts.get(0);
        ArrayList<Phone> phoneList = GenericDAO.getPhone(contact.get_guid_tx());

        if (phoneList.isEmpty()) {
            return new ArrayList<Pair<String, String>>();
        }

        return retrieveMatchingPhoneTypes(phoneList, phoneTypes);
    }

    public static List<Pair<String, String>> retrieveMatchingPhoneTypes(ArrayList<Phone> phoneList) {
        return retrieveMatchingPhoneTypes(phoneList, phoneTypes);
    }

    /**
     * Returns the number of the first phone whose primary flag equals the string "1". Returns null
     * when no phone is flagged or the list is empty.
     */
    public static String getPrimaryPhoneNumber(List<Phone> phones) {
        String primaryNumber = null;

        for (Phone phone : phones) {
            if ("1".equals(phone.get_phone_pri_in())) {
                primaryNumber = phone.get_phone_nb();
                break;
            }
        }

        return primaryNumber;
    }

    /**
     * Types form the outer loop, so the output is grouped by type in phoneTypes order and keeps
     * list order within a type. Type matching ignores case. Phones with empty numbers or other
     * types are left out, and every phone of a matching type appears. Example: [home a, Mobile b,
     * FAX c] gives [(MOBILE,b),(HOME,a)], with the key taken from phoneTypes rather than from the
     * stored spelling.
     */
    private static List<Pair<String, String>> retrieveMatchingPhoneTypes(ArrayList<Phone> phoneList, String[] phoneTypes) {
        List<Pair<String, String>> phoneNumbers = new ArrayList<Pair<String, String>>();
        for (String typeVal : phoneTypes) {
            for (Phone phone : phoneList) {
                if (typeVal.equalsIgnoreCase(phone.get_phone_type()) && !StringUtil.isEmpty(phone.get_phone_nb())) {
                    phoneNumbers.add(new Pair<String, String>(typeVal, phone.get_phone_nb()));
                }
            }
        }

        return phoneNumbers;
    }
}
