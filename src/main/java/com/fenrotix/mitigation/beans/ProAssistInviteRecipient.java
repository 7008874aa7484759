/*
 * Pairs a contact with the phone number to invite it at, rejecting a null contact or an empty
 * number at construction with IllegalArgumentException.
 */
package com.fenrotix.mitigation.beans;

import android.telephony.PhoneNumberUtils;

import com.fenrotix.mitigation.util.string.StringUtil;

public class ProAssistInviteRecipient {
    private Contact _contact;
    private String _contactNumber;

    public ProAssistInviteRecipient(final Contact contact, final String contactNumber) {
        if (null == contact || StringUtil.isEmpty(contactNumber))
            throw new IllegalArgumentException();
        _contact = contact;
        _contactNumber = contactNumber;
    }

    public Contact getContact() {
        return _contact;
    }

    /**
     * The number is stored raw and stripped of separators on each read, so "(555) 123-4567" comes
     * back as "5551234567".
     */
    public String getContactNumber() {
        return PhoneNumberUtils.stripSeparators(_contactNumber);
    }
}
