/*
 * Shows one loss contact's name, type and phone numbers in a spinner, shows the status of any
 * earlier invite, and passes a chosen number to the host activity to be invited. The contact and
 * phones come from a constructor, or are reloaded in onAttach from the contact guid in the
 * arguments; onCreateView then runs initialize, which inflates the view, fills it and wires the
 * spinner and button listeners. The activity later hands over past invites through
 * displayPreviousInviteStatus, which must come after the view exists because every status method
 * writes into _fragmentView. Spinner positions count only phones with a non-empty number, and
 * identifyDefaultPhone and setPreviousInviteStatus rely on that same count.
 */
package com.fenrotix.mitigation;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.beans.ProAssistInviteRecipient;
import com.fenrotix.mitigation.ui.htmlcontrols.KeyValuePair;
import com.fenrotix.mitigation.util.ContactUtil;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.torvatia.stardust.android.client.model.InviteParticipantResponse;
import com.torvatia.stardust.android.client.model.InviteResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LossContactProAssistInviteFragment extends Fragment {
	private ProAssistActivity _proAssistActivity;
	private Contact _contact;
	private List<Phone> _phones;
	private List<InviteResponse> _previousInvites;
	private View _fragmentView;
	/**
	 * Holds the "not sent" text, read once in initialize and reused by setDefaultStatus whenever
	 * no matching invite is found.
	 */
	private String _status;
	/**
	 * Upper-cased phone types are compared with these keys, both to pick spinner label prefixes
	 * and to rank the default phone.
	 */
	private final String WORK = "WORK", OTHER = "OTHER", MOBILE = "MOBILE",
			HOME = "HOME";

	/**
	 * The framework makes the fragment again after a rotation or a restored process; onAttach then
	 * reads the contact and its phones back from the contact guid kept in the arguments.
	 */
	public LossContactProAssistInviteFragment() {
	}

	/**
	 * Throws IllegalArgumentException if any argument is null; the contact guid goes into the
	 * arguments so onAttach can reload the contact after the framework rebuilds the fragment.
	 */
	public LossContactProAssistInviteFragment(ProAssistActivity mainActivity,
			Contact contact, List<Phone> phones) {
		if (mainActivity == null || contact == null || phones == null) {
			throw new IllegalArgumentException();
		}
		_proAssistActivity = mainActivity;
		_contact = contact;
		_phones = phones;
		_previousInvites = new ArrayList<InviteResponse>();
		Bundle args = new Bundle();
		args.putString("contactGuid", contact.get_guid_tx());
		setArguments(args);
	}

	/**
	 * Loads the contact's phones from GenericDAO by the contact's guid.
	 */
	public LossContactProAssistInviteFragment(ProAssistActivity mainActivity,
			Contact contact) {
		this(mainActivity, contact, GenericDAO.getPhoneForProAssist(contact
				.get_guid_tx()));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// _contact is still null only when the framework used the no-argument constructor; the
		// context is then cast, so the host must be a ProAssistActivity.
		if (_contact == null) {
			_proAssistActivity = (ProAssistActivity) context;
			_contact = GenericDAO.getSelectedContact(getArguments().getString("contactGuid"));
			_phones = GenericDAO.getPhoneForProAssist(_contact.get_guid_tx());
			_previousInvites = new ArrayList<InviteResponse>();
		}
	}

	/**
	 * The inflater and container passed in are not used; the returned view is the one initialize
	 * inflates.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initialize();
		return _fragmentView;
	}

	public void initialize() {
		_fragmentView = _proAssistActivity.getLayoutInflater().inflate(
				R.layout.party_proassist_invite, null, false);
		_status = _fragmentView.getResources().getString(R.string.not_sent);
		// Each step has its own try, so a failure while filling the view does not stop the
		// listeners from being attached; errors are only printed.
		try { this.populate(); } catch(Throwable t) { t.printStackTrace(); }
		try { this.setOnPhoneItemSelectedHandler(); } catch(Throwable t) { t.printStackTrace(); }
		try { this.setOnSendInviteClickedHandler(); } catch(Throwable t) { t.printStackTrace(); }
	}

	/**
	 * With no phones at all, the copy is still stored but no status is looked up.
	 */
	public void displayPreviousInviteStatus(List<InviteResponse> previousInvites) {
		_previousInvites = new ArrayList<InviteResponse>(previousInvites);
		// Reverses a copy, as every contact's fragment is handed the same list. The status search
		// then takes the first match in this reversed order.
		Collections.reverse(_previousInvites);
		if (!_phones.isEmpty()) {
			displayInviteStatus(true);
		}
	}

	public Contact getContact() {
		return _contact;
	}

	/**
	 * The status always ends at the default "not sent" here; a stored invite status only appears
	 * once displayPreviousInviteStatus runs.
	 */
	private void populate() {
		TextView lossContactName = (TextView) _fragmentView
				.findViewById(R.id.lossContactName);
		lossContactName.setText(_contact.get_contact_nm());
		TextView lossContactType = (TextView) _fragmentView
				.findViewById(R.id.lossContactType);
		lossContactType.setText(_contact.get_contact_type());
		if (!_phones.isEmpty()) {
			String[] availablePhones = retrieveAssociatedPhones();
			// When every phone has an empty number, the spinner gets no adapter, so its selected
			// item is null and the send button shows the missing-phone error.
			if (availablePhones.length > 0) {
				Spinner lossContactPhoneNumberSpinner = (Spinner) _fragmentView
						.findViewById(R.id.lossContactPhoneNumber);
				bindAvailablePhones(lossContactPhoneNumberSpinner,
						availablePhones);
				lossContactPhoneNumberSpinner.setSelection(identifyDefaultPhone());
			}
		}
		setDefaultStatus();
	}

	/**
	 * Maps each upper-cased phone type to its spinner position, then returns the position of the
	 * first type found in the order MOBILE, HOME, WORK, OTHER. Example: HOME with a number, WORK
	 * empty, MOBILE with a number gives HOME→0, MOBILE→1, so 1 is returned; if none of the four
	 * types occurs, 0 is returned.
	 */
	private int identifyDefaultPhone() {
		KeyValuePair<String, Integer> phoneTypeAndPositionPairs = new KeyValuePair<String, Integer>();
		int index = 0;
		for (int i = 0; i < _phones.size(); i++) {
			Phone phone = _phones.get(i);
			// Empty numbers are skipped without advancing index, which keeps positions equal to
			// the entries built by retrieveAssociatedPhones.
			if (StringUtil.isEmpty(phone.get_phone_nb()))
				continue;
			phoneTypeAndPositionPairs.put(phone.get_phone_type().toUpperCase(),
					index++);
		}
		String[] defaultPhoneTypes = new String[] { MOBILE, HOME, WORK, OTHER };
		String defaultPhoneType;
		int result = 0;
		for (int i = 0; i < defaultPhoneTypes.length; i++) {
			defaultPhoneType = defaultPhoneTypes[i];
			if (phoneTypeAndPositionPairs.containsKey(defaultPhoneType))
				return phoneTypeAndPositionPairs.get(defaultPhoneType);
		}
		return result;
	}

	private String[] retrieveAssociatedPhones() {
		List<String> availablePhones = new ArrayList<String>();
		for (int i = 0; i < _phones.size(); i++) {
			Phone phone = _phones.get(i);
			if (StringUtil.isEmpty(phone.get_phone_nb()))
				continue;
			// Types other than the four known ones keep the "H" prefix.
			String phoneAbbrev = "H";
			String phoneType = phone.get_phone_type();
			switch (phoneType.toUpperCase()) {
			case WORK: {
				phoneAbbrev = "W";
				break;
			}
			case HOME: {
				phoneAbbrev = "H";
				break;
			}
			case MOBILE: {
				phoneAbbrev = "M";
				break;
			}
			case OTHER: {
				phoneAbbrev = "O";
				break;
			}
			}
			// Each label is a prefix plus the number formatted for the default locale's country,
			// such as "M: " followed by the formatted number.
			availablePhones
					.add(String.format("%s: %s", phoneAbbrev,
							PhoneNumberUtils.formatNumber(phone.get_phone_nb(),
									Locale.getDefault().getCountry())));
		}
		return availablePhones.toArray(new String[availablePhones.size()]);
	}

	private void bindAvailablePhones(Spinner targetSpinner,
			String[] availablePhones) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				_proAssistActivity, R.layout.spinnerlayout, availablePhones);
		// The closed spinner uses spinnerlayout and the open list uses spinnerlayoutbackground.
		adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
		targetSpinner.setAdapter(adapter);
	}

	private void setOnPhoneItemSelectedHandler() {
		Spinner lossContactPhoneNumberSpinner = (Spinner) _fragmentView
				.findViewById(R.id.lossContactPhoneNumber);
		lossContactPhoneNumberSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View phoneNbTxtView, int position, long id) {
						// The cast assumes the root of spinnerlayout is a TextView.
						TextView phoneNbTxt = (TextView) phoneNbTxtView;
						phoneNbTxt.setTextAppearance(getActivity(),
								R.style.item_value_style);
						// Set after setTextAppearance, so this size replaces any text size the
						// style supplies.
						phoneNbTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
						// clear invite status and set send invite button text
						displayInviteStatus(false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});
	}

	private void setOnSendInviteClickedHandler() {
		final Button inviteContactButton = (Button) _fragmentView
				.findViewById(R.id.proAssistCustomerInvite);
		// The selected item is the full label with its type prefix, and that label is what goes
		// into the invite recipient.
		inviteContactButton.setOnClickListener(view -> {
			Spinner lossContactPhoneNumberSpinner = (Spinner) _fragmentView
					.findViewById(R.id.lossContactPhoneNumber);
			String selectedPhoneNb = (String) lossContactPhoneNumberSpinner
					.getSelectedItem();
			// Covers a spinner with no adapter, where getSelectedItem yields nothing.
			if (StringUtil.isEmpty(selectedPhoneNb)) {
				String errorMessage = _proAssistActivity.getResources()
						.getString(R.string.missing_phone);
				_proAssistActivity.displayError(R.string.msg_error,
						errorMessage);
				return;
			}
			try {
				List<ProAssistInviteRecipient > selectedRecipients = new ArrayList<ProAssistInviteRecipient >();
				selectedRecipients.add(new ProAssistInviteRecipient(_contact, selectedPhoneNb));
				// The status changes to "sending" only if handing the recipient to the activity
				// did not throw.
				_proAssistActivity.onInviteesSelected(selectedRecipients);
				TextView status_tv = (TextView) _fragmentView
						.findViewById(R.id.lossContactInviteStatus);
				status_tv.setText(_fragmentView.getResources().getString(R.string.sending));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Walks invites in the reversed order and their recipients; the first recipient that belongs
	 * to this contact and matches a number decides the status. On load any of the contact's
	 * numbers may match and the spinner is moved to it; otherwise only the selected number counts,
	 * and with no match the default status returns. On load, no match leaves the view unchanged.
	 */
	private void displayInviteStatus(boolean onLoad) {
		boolean previousInviteFound = false;
		for (Iterator<InviteResponse> previousInviteI = _previousInvites
				.iterator(); previousInviteI.hasNext();) {
			InviteResponse invite = previousInviteI.next();
			for (Iterator<InviteParticipantResponse> recipient = invite
					.getRecipients().iterator(); recipient.hasNext();) {
				InviteParticipantResponse inviteRecipient = recipient.next();
				if (!ContactUtil
						.isContactInviteRecipient(_contact, inviteRecipient))
					continue;
				// Reassigned for every recipient of this contact, so one that fails the number
				// check does not end the search.
				previousInviteFound = onLoad ? anyPreviousInviteSent(inviteRecipient)
						: anyPreviousInviteSentWithSelectedNumber(inviteRecipient);
				if (previousInviteFound) {
					if (onLoad)
						setPreviousInviteStatus(inviteRecipient);
					else
						modifyStatusTextAndInviteButtonLabel(inviteRecipient);
					break;
				}
			}
			if (previousInviteFound)
				break;
		}
		if (!previousInviteFound && !onLoad)
			setDefaultStatus();
	}

	/**
	 * True once any of the contact's phones matches; phones with empty numbers never match,
	 * because isContactInviteRecipient rejects them.
	 */
	private boolean anyPreviousInviteSent(
			InviteParticipantResponse inviteRecipient) {
		boolean result = false;
		for (Iterator<Phone> phoneI = _phones.iterator(); phoneI.hasNext();) {
			Phone phone = phoneI.next();
			result = isContactInviteRecipient(inviteRecipient,
					phone.get_phone_nb());
			if (result) {
				break;
			}
		}
		return result;
	}

	private boolean anyPreviousInviteSentWithSelectedNumber(
			InviteParticipantResponse inviteRecipient) {
		// Compares against the spinner's displayed label, prefix included, not against the raw
		// stored number.
		return isContactInviteRecipient(
				inviteRecipient,
				(String) ((Spinner) _fragmentView
						.findViewById(R.id.lossContactPhoneNumber))
						.getSelectedItem());
	}

	/**
	 * The position counts the non-empty entries of _phones, stopping at the first phone that matches.
	 */
	private void setPreviousInviteStatus(
			InviteParticipantResponse inviteRecipient) {
		int previousInviteRecipientPosition = 0;
		for (Iterator<Phone> phoneI = _phones.iterator(); phoneI.hasNext();) {
			Phone phone = phoneI.next();
			if (StringUtil.isEmpty(phone.get_phone_nb()))
				continue;
			// Reaching here means the index equals the spinner position, since the same empty
			// numbers are skipped as when the labels were built.
			if (isContactInviteRecipient(inviteRecipient, phone.get_phone_nb())) {
				Spinner lossContactPhoneNumberSpinner = (Spinner) _fragmentView
						.findViewById(R.id.lossContactPhoneNumber);
				lossContactPhoneNumberSpinner
						.setSelection(previousInviteRecipientPosition);
				modifyStatusTextAndInviteButtonLabel(inviteRecipient);
				break;
			}
			previousInviteRecipientPosition++;
		}
	}

	/**
	 * Matches by containment after separators are stripped, not by equality. Example: a recipient
	 * number "+1 (555) 123-4567" becomes "+15551234567" and contains "5551234567" taken from
	 * "555-123-4567", so the result is true; an empty number on either side gives false.
	 */
	private boolean isContactInviteRecipient(
			InviteParticipantResponse inviteRecipient, String phoneNo) {
		String inviteRecipientPhoneNo = inviteRecipient.getParticipant()
				.getMobilePhoneNumber();
		if (StringUtil.isEmpty(inviteRecipientPhoneNo)
				|| StringUtil.isEmpty(phoneNo))
			return false;
		return PhoneNumberUtils.stripSeparators(inviteRecipientPhoneNo)
				.contains(PhoneNumberUtils.stripSeparators(phoneNo));
	}

	private void modifyStatusTextAndInviteButtonLabel(
			InviteParticipantResponse inviteRecipient) {
		TextView inviteStatusTextView = (TextView) _fragmentView
				.findViewById(R.id.lossContactInviteStatus);
		final Button inviteContactButton = (Button) _fragmentView
				.findViewById(R.id.proAssistCustomerInvite);
		// Upper-cased so the comparison below ignores letter case.
		String participantDeliveryStatus = inviteRecipient
				.getDeliveryStatus().toUpperCase();
		// DELIVERED, SENDING, SENT and OTHER use the status colour with a Resend label and return
		// early; every other value falls through to the bad colour and a Send label, and an
		// unknown value also keeps whatever text was there before.
		switch (participantDeliveryStatus) {
		case "DELIVERED":
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.delivered));
			inviteStatusTextView.setTextColor(_proAssistActivity.getResources()
					.getColor(R.color.statusColor));
			inviteContactButton.setText(R.string.resend);
			return;
		case "SENDING":
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.sending));
			inviteStatusTextView.setTextColor(_proAssistActivity.getResources()
					.getColor(R.color.statusColor));
			inviteContactButton.setText(R.string.resend);
			return;
		case "OPTOUT":
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.opt_out));
			break;
		case "SENT":
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.sent));
			inviteStatusTextView.setTextColor(_proAssistActivity.getResources()
					.getColor(R.color.statusColor));
			inviteContactButton.setText(R.string.resend);
			return;
		case "NOTSENT": {
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.not_sent));
			break;
		}
		case "FAILED":
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.failed));
			break;
		case "CARRIERBLOCK":
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.carrier_blocked));
			break;
		case "INVALIDNUMBER":
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.invalid_number));
			break;
		case "OTHER":
			inviteStatusTextView.setText(_fragmentView.getResources().getString(
					R.string.other));
			inviteStatusTextView.setTextColor(_proAssistActivity.getResources()
					.getColor(R.color.statusColor));
			inviteContactButton.setText(R.string.resend);
			return;
		default:
			break;
		}
		inviteStatusTextView.setTextColor(_proAssistActivity.getResources().getColor(
				R.color.badColor));
		inviteContactButton.setText(R.string.send);
	}

	/**
	 * Restores the initial look: "not sent" text, bad colour and a Send label.
	 */
	private void setDefaultStatus() {
		TextView inviteStatusTextView = (TextView) _fragmentView
				.findViewById(R.id.lossContactInviteStatus);
		inviteStatusTextView.setText(_status);
		inviteStatusTextView.setTextColor(_proAssistActivity.getResources().getColor(
				R.color.badColor));
		((Button) _fragmentView.findViewById(R.id.proAssistCustomerInvite))
				.setText(R.string.send);
	}
}
