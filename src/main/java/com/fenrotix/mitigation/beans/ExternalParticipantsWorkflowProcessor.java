/*
 * Turns a serialized list of contacts into display rows for a workflow screen. process parses the
 * input with ContactUtil.ToList and passes each Contact to extractInfo. extractInfo builds one
 * wrapper per contact, holding four VisualRepresentationWorkflow rows in the fixed order of
 * _keysToExtract: name, contact type, phone number and GUID. The phone number comes from
 * extractPhoneNumber, which looks up the contact's phones by its GUID and prefers the primary
 * number. Row labels are read from the Context's string resources, so the Context given to the
 * constructor is used on every process call.
 */
package com.fenrotix.mitigation.beans;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.Pair;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.ContactUtil;
import com.fenrotix.mitigation.util.PhoneUtil;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExternalParticipantsWorkflowProcessor implements IWorkflowProcessor {
    /**
     * Row keys; each is used both as a switch label in extractInfo and as the key stored on the
     * row it produces.
     */
    private final String NAME_KEY = "Name";
    private final String CONTACT_TYPE_KEY = "ContactType";
    private final String PHONE_NUMBER_KEY = "PhoneNumber";
    private final String GUID_TX_KEY = "GuidTx";

    private Context _context;
    /**
     * Sets the order in which rows are built, so reordering this array reorders the rows in every
     * wrapper.
     */
    private String[] _keysToExtract;

    public ExternalParticipantsWorkflowProcessor(Context context) {
        // A null Context is rejected here because extractInfo reads a label from its resources for
        // most rows.
        if (context == null) throw new IllegalArgumentException();
        _context = context;
        _keysToExtract = new String[]{NAME_KEY, CONTACT_TYPE_KEY, PHONE_NUMBER_KEY, GUID_TX_KEY};
    }

    @Override
    public List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> process(String data) {
        // Null or empty input throws, but parse or lookup failures below do not: they are printed,
        // and the rows built so far are returned, possibly none.
        if (StringUtil.isEmpty(data)) throw new IllegalArgumentException();
        List<ContextualWorkflowWrapper<VisualRepresentationWorkflow>> workflowList = new ArrayList<ContextualWorkflowWrapper<VisualRepresentationWorkflow>>();
        try {
            List<Contact> contacts = ContactUtil.ToList(data);
            for (Contact contact : contacts) {
                workflowList.add(extractInfo(contact));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return workflowList;
    }

    private ContextualWorkflowWrapper<VisualRepresentationWorkflow> extractInfo(Contact contact) {
        String name = null, contactType = null, phoneNumber = null;
        String displayedName = null;

        List<VisualRepresentationWorkflow> input = new ArrayList<VisualRepresentationWorkflow>();
        // Every row except the GUID row is editable; that row passes false directly.
        boolean isEditable = true;
        for (String key : _keysToExtract) {
            switch (key) {
                case NAME_KEY:
                    name = contact.get_contact_nm();
                    displayedName = _context.getResources().getString(R.string.name);
                    input.add(new VisualRepresentationWorkflow(key, name, displayedName, isEditable));
                    break;

                case CONTACT_TYPE_KEY:
                    contactType = contact.get_contact_type();
                    displayedName = _context.getResources().getString(R.string.contact_type);
                    input.add(new VisualRepresentationWorkflow(key, contactType, displayedName, isEditable));
                    break;

                case PHONE_NUMBER_KEY:
                    displayedName = _context.getResources().getString(R.string.contents_phone);
                    phoneNumber = extractPhoneNumber(contact);
                    // Formatting is skipped when no number was found, so the row then carries a
                    // null or empty value; otherwise the number is formatted for the device
                    // locale's country.
                    if (!StringUtil.isEmpty(phoneNumber)) {
                        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
                    }
                    input.add(new VisualRepresentationWorkflow(key, phoneNumber, displayedName, isEditable));
                    break;

                case GUID_TX_KEY:
                    String guidTx = contact.get_guid_tx();
                    // The GUID row has no label and is read-only, so it carries the contact's
                    // identity alongside the visible fields.
                    displayedName = null;
                    input.add(new VisualRepresentationWorkflow(key, guidTx, displayedName, false));
                    break;
            }
        }
        return new ContextualWorkflowWrapper<VisualRepresentationWorkflow>(input);
    }

    private String extractPhoneNumber(Contact contact) {
        String phoneNumber = null;
        // Phones are looked up by the contact's GUID; when none are found, the method returns
        // null.
        ArrayList<Phone> phones = GenericDAO.getPhone(contact.get_guid_tx());
        if (phones.isEmpty()) {
            // do nothing
        } else {
            String primaryNumber = PhoneUtil.getPrimaryPhoneNumber(phones);
            if (!StringUtil.isEmpty(primaryNumber)) {
                phoneNumber = primaryNumber;
            } else {
                // When there is no primary number, the first phone of the matching types is used,
                // and its number is taken from the pair's second element.
                List<Pair<String, String>> notes = PhoneUtil.retrieveMatchingPhoneTypes(phones);
                phoneNumber = notes.get(0).second;
            }
        }
        return phoneNumber;
    }
}
