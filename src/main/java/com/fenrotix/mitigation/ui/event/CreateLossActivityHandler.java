/*
 * Handles the save and close buttons of the loss-entry screen. Saving checks postal codes and
 * required fields, then either writes the loss to the local database or first looks for matching
 * existing losses. A save writes a LOSS row built from the screen's widgets and a loss-date row in
 * PAD_DATES. It then handles the owner and then the tenant, writing a contact, a loss-contact
 * link, an address and phones, each keyed by the contact GUID returned by the step before. Shared
 * state comes from CachedInfo (isEditLoss, _vLosses) and SupervisorInfo, and edits take the loss
 * GUID from the "LOSSID" key value.
 */
package com.fenrotix.mitigation.ui.event;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.view.View;

import com.fenrotix.mitigation.CreateLossActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.Address;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossBuilder;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Click listener for the screen's buttons; besides the activity it keeps the owner address and
 * selected franchise for the steps that saveLoss calls.
 */
public class CreateLossActivityHandler implements View.OnClickListener {

	private CreateLossActivity _act;
	/**
	 * Owner address taken once per saveLoss, street not encoded; prepareLossDetailsToSave reads it
	 * and saveAddress reuses it for the owner row, so it must be set before saveLossMaster runs.
	 */
	private Address _ownerAddress;
	/**
	 * Text of the selected location spinner item, set on click and again in saveLoss; stored as
	 * the franchisee id of a new loss.
	 */
	private String _franchise;
	/**
	 * Loss source label that switches to the free-text source field; always compared
	 * case-insensitively.
	 */
	static final String OTHER = "Other";

	/**
	 * Phone slots a contact can have; the description is what goes into PHONE_TYPE, and it is
	 * upper-cased when matching existing rows. CellPhone is stored as "Mobile", not under its
	 * constant name.
	 */
	private static enum PhoneType {

		Home("Home"), Work("Work"), Other("Other"), CellPhone("Mobile");

		private String _phoneType;

		private PhoneType(String phoneType) {
			_phoneType = phoneType;
		}

		public String getDescription() {
			return _phoneType;
		}
	}

	/**
	 * Regex to validate the Canadian postal codes
	 */
	private boolean isValidCAZipCode(String zip) {
		// An empty code passes, so a blank postal code is never rejected here.
		if (StringUtil.isEmpty(zip)) {
			return true;
		}
		// Letter, digit, letter, an optional space or hyphen, then digit, letter, digit in either
		// case: "K1A 0B1" and "k1a-0b1" match, "K1A0B" does not.
		String validZipCodeRegex = "^[A-Za-z]\\d[A-Za-z][ -]?\\d[A-Za-z]\\d$";

		// Compile the ReGex
		Pattern p = Pattern.compile(validZipCodeRegex);

		// Pattern class contains matcher() method
		// to find matching between given zip
		// and regular expression
		Matcher m = p.matcher(zip);

		// Return if the zip
		// matched the ReGex
		return m.matches();
	}

	/**
	 * An empty code passes; otherwise five digits with an optional four-digit suffix after a space
	 * or hyphen.
	 */
	private boolean isValidUSZipCode(String zipCode) {
		if (StringUtil.isEmpty(zipCode)) {
			return true;
		}
		// "12345", "12345-6789" and "12345 6789" match; "1234" and "123456789" do not.
		String regex = "^\\d{5}(?:[ \\-]\\d{4})??$";
		Matcher m = Pattern.compile(regex).matcher(zipCode);
		return m.matches();
	}

	/**
	 * An empty code passes; otherwise the pattern below applies with no case folding.
	 */
	private boolean isValidUKZipCode(String zipCode) {
		if (StringUtil.isEmpty(zipCode)) {
			return true;
		}
		// Needs upper-case letters and exactly one space before the inward part: "SW1A 1AA"
		// matches, "sw1a 1aa" and "SW1A1AA" do not.
		String regex = "^[A-Z]{1,2}[0-9R][0-9A-Z]? [0-9][ABD-HJLNP-UW-Z]{2}$";
		Matcher m = Pattern.compile(regex).matcher(zipCode);
		return m.matches();
	}

	/**
	 * Picks the validator by country code, case-insensitively; "GB" and "UK" share the UK rule,
	 * and any other code, null included, passes unchecked.
	 */
	private boolean isValidZioCode(String countryCode, String zip) {
		if ("CA".equalsIgnoreCase(countryCode)) {
			return isValidCAZipCode(zip);
		} else if ("US".equalsIgnoreCase(countryCode)) {
			return isValidUSZipCode(zip);
		} else if ("GB".equalsIgnoreCase(countryCode) || "UK".equalsIgnoreCase(countryCode)) {
			return isValidUKZipCode(zip);
		} else {
			return true;
		}
	}

	/**
	 * The country code is read from the activity field at call time, so it follows whatever owner
	 * country is currently selected.
	 */
	private boolean isPropertyOwnerZipCodeValid(String zip) {
		return isValidZioCode(_act._propertyOwnerCountryCode, zip);
	}

	private boolean isTenantZipCodeValid(String zip) {
		return isValidZioCode(_act._tenantOwnerCountryCode, zip);
	}

	public CreateLossActivityHandler(CreateLossActivity act) {
		_act = act;
	}

	@Override
	public void onClick(View v) {
		// The close button only navigates back; every other view routed here is handled as a save.
		if (v == _act._btnClose) {
			_act.moveBack();
		} else {
			// Zip checks run first and stop at the first bad one, marking only that field; the
			// required-field alert appears only after both pass.
			if (!isPropertyOwnerZipCodeValid(_act.getOwnerZipCode())) {
				_act._etZip.setError("Invalid Zip/Postal Code");
				_act._etZip.requestFocus();
				return;
			}

			if (!isTenantZipCodeValid(_act.getTenantZipCode())) {
				_act._etTenantZipCode.setError("Invalid Zip/Postal Code");
				_act._etTenantZipCode.requestFocus();
				return;
			}

			if (!areInputsValid()) {
				return;
			}

			// Disable button to avoid multiple clicks.
			_act._btnSave.setEnabled(false);

			_franchise = _act._spinnerfran.getSelectedItem().toString();

			// Editing skips the duplicate search and saves in place.
			if (CachedInfo.isEditLoss) {
				saveLoss();
			} else {
				// The match list is reset so addLossInfo fills it fresh from local losses and no
				// entries from an earlier click remain.
				CachedInfo._vLosses = new ArrayList<Loss>();
				addLossInfo();

				// Online, the search goes to LossDownloadHandler with this handler passed along;
				// offline, only the local matches gathered above are offered.
				if (InetConnectionUtils.isInetConnectionAvailable(this._act.getActivity())) {

					// Search for the loss only if last name or claim number is
					// available.
					if (StringUtil.isEmpty(_act.getOwnerLastName()) && StringUtil.isEmpty(_act.getClaimNumber())) {
						saveLoss();
					} else {
						new LossDownloadHandler(_act, StringUtil.toString(_act.getClaimNumber()), "",
								getContactName(ContactType.PropertyOwner), _franchise, this, false).downloadLoss();
					}
				} else {

					// Show the matching local losses only when there are any.
					if (CachedInfo._vLosses != null && CachedInfo._vLosses.size() > 0) {
						// The activity shows the local matches instead of saving.
						_act.showAvailableLossList();
					} else {
						saveLoss();
					}
				}
			}
		}
	}

	/**
	 * Gathers every missing-field message rather than stopping at the first, shows them in one
	 * alert joined with "<br>", and returns true only when none were found.
	 */
	private boolean areInputsValid() {
		List<String> validationMessages = new ArrayList<String>();
		// Location is required only for new losses; position 0 of the spinner is its placeholder
		// entry.
		if (!CachedInfo.isEditLoss) {
			if (_act._spinnerfran.getSelectedItemPosition() == 0) {
				validationMessages.add(_act.getResources().getString(R.string.missing_Location));
			}
		}

		// Free-text source text is required only when the selected source reads "Other".
		if (OTHER.equalsIgnoreCase(StringUtil.toString(_act._spnLsSrc.getSelectedItem()))) {
			if (StringUtil.isEmpty(_act.getOtherTypeLossSource())) {
				validationMessages.add(_act.getResources().getString(R.string.missing_other_loss_type));
			}
		}

		if (StringUtil.isEmpty(_act.getOwnerFirstName())) {
			validationMessages.add(_act.getResources().getString(R.string.missing_contact_name));
		}

		if (StringUtil.isEmpty(_act.getTenantFirstName())) {
			validationMessages.add(_act.getResources().getString(R.string.missing_tenant_name));
		}

		if (StringUtil.isEmpty(_act.getOwnerAddress())) {
			validationMessages.add("Please enter Owner address");
		}

		if (StringUtil.isEmpty(_act.getTenantAddress())) {
			validationMessages.add("Please enter Risk Location address");
		}

		// Phone numbers with extensions
		validationMessages.addAll(_act.validatePhonesWithExtensions());

		if (!validationMessages.isEmpty()) {
			String msg = TextUtils.join("<br>", validationMessages);
			String title = _act.getString(R.string.required_fields);
			Utils.displayAlert(this._act.getActivity(), msg, title);
		}

		return validationMessages.isEmpty();
	}

	/**
	 * Builds an Address from the tenant widgets for Tenant and from the owner widgets for any
	 * other type. With encrypt true only the street text goes through StringUtil.getEncodedData;
	 * the other fields stay plain.
	 */
	private Address extractAddressInfo(final ContactType type, boolean encrypt) {
		String address = null, city = null, state = null, country = null, county = null, zip = null;
		switch (type) {
		case Tenant:
			address = _act.getTenantAddress();
			city = _act.getTenantCity();
			state = _act.getTenantState();
			country = _act.getTenantCountry();
			county = _act.getTenantCounty();
			zip = _act.getTenantZipCode();
			break;
		case PropertyOwner:
		default:
			address = _act.getOwnerAddress();
			city = _act.getOwnerCity();
			state = _act.getOwnerState();
			country = _act.getOwnerCountry();
			county = _act.getOwnerCounty();
			zip = _act.getOwnerZipCode();
			break;
		}

		Address addr = new Address();
		addr.set_address_tx(encrypt ? StringUtil.getEncodedData(address) : address);
		addr.set_address_city_nm(city);
		// A state is taken in the form "Name (XX)" and only the text between the first "(" and the
		// following ")" is kept, so "Ontario (ON)" becomes "ON"; an empty string is kept as is.
		addr.set_address_state_nm("".equalsIgnoreCase(state) ? state
				: state.substring(state.indexOf("(") + 1, state.indexOf(")")));
		addr.set_address_zip_cd(zip);
		addr.set_address_country_nm(country);
		addr.setAddressCounty(county);

		return addr;
	}

	/**
	 * Joins first, middle and last name with single spaces, skipping an empty middle or last:
	 * "Ann", "", "Lee" gives "Ann Lee". The first name is always appended, even when empty.
	 */
	private String getContactName(final ContactType type) {
		String fname = null, mname = null, lname = null;
		switch (type) {
		case Tenant:
			fname = _act.getTenantFirstName();
			mname = _act.getTenantMiddleName();
			lname = _act.getTenantLastName();
			break;
		case PropertyOwner:
		default:
			fname = _act.getOwnerFirstName();
			mname = _act.getOwnerMiddleName();
			lname = _act.getOwnerLastName();
			break;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(fname);
		if (!StringUtil.isEmpty(mname)) {
			builder.append(" ");
			builder.append(mname);
		}
		if (!StringUtil.isEmpty(lname)) {
			builder.append(" ");
			builder.append(lname);
		}
		return builder.toString();
	}

	/**
	 * Local duplicate search: each stored loss whose upper-cased "first last" starts with the
	 * screen's owner name, or whose claim number starts with the screen's claim number, is added
	 * to CachedInfo._vLosses.
	 */
	private void addLossInfo() {
		// For owner "Ann" "Lee" this is "ANN LEE", so a stored contact "Ann Leeds" matches by
		// prefix. Since every string starts with "", an empty claim number makes every stored loss
		// match.
		String contactName = (_act.getOwnerFirstName() + " " + _act.getOwnerLastName()).toUpperCase();
		String claimNumber = _act.getClaimNumber().toUpperCase();
		String contactNm1 = null;
		String contactNm = null;
		String claimNumNb = null;
		ArrayList<Loss> loss = GenericDAO.getLoss();
		if (loss != null && !loss.isEmpty()) {
			if (CachedInfo._vLosses == null) {
				CachedInfo._vLosses = new ArrayList<Loss>();
			}
			for (final Loss l : loss) {
				contactNm1 = l.getContactFName() + " " + l.getContactLName();
				contactNm = contactNm1.toUpperCase();
				claimNumNb = l.getLossClaimNb().toUpperCase();
				if (contactNm.startsWith(contactName) || claimNumNb.startsWith(claimNumber)) {
					CachedInfo._vLosses.add(l);
				}
			}
		}
	}

	/**
	 * Only new losses record the loss index; an edited loss keeps the one it has.
	 */
	private void setLossIndex(String lossGuid) {
		if (!CachedInfo.isEditLoss) {
			Utils.setLossIndex(lossGuid);
		}
	}

	/**
	 * Saves in a fixed order: owner address and franchise first, the LOSS row next, then the owner
	 * and the tenant. When a contact save returns null, that contact's link, address and phones
	 * are skipped.
	 */
	public void saveLoss() {
		String lossGuid = null;

		if (CachedInfo.isEditLoss) {
			// An edit reuses the stored loss id so the update and the child rows target the
			// existing loss; a new loss gets a fresh GUID.
			lossGuid = Utils.getKeyValue("LOSSID");
		} else {
			lossGuid = StringUtil.getGuid();
		}

		_ownerAddress = extractAddressInfo(ContactType.PropertyOwner, false);
		_franchise = _act._spinnerfran.getSelectedItem().toString();

		saveLossMaster(lossGuid);

		// Owners info
		String contactId = saveContact(lossGuid, ContactType.PropertyOwner);
		if (!StringUtil.isEmpty(contactId)) {
			saveLossContact(lossGuid, contactId, ContactType.PropertyOwner);
			saveAddress(contactId, ContactType.PropertyOwner);
			savePhone(contactId, ContactType.PropertyOwner);
		}

		// Tenants info
		contactId = saveContact(lossGuid, ContactType.Tenant);
		if (!StringUtil.isEmpty(contactId)) {
			saveLossContact(lossGuid, contactId, ContactType.Tenant);
			saveAddress(contactId, ContactType.Tenant);
			savePhone(contactId, ContactType.Tenant);
		}

		setLossIndex(lossGuid);
		changeScreen();
	}

	/**
	 * New losses get an inserted LOSS row, a loss-date record and the outside and unaffected logs.
	 * Edits update the row, mark the loss changed, then update or create the LD date and rewrite
	 * LOSS_DT.
	 */
	private void saveLossMaster(String lossGuid) {
		ContentValues rowValues = prepareLossDetailsToSave(lossGuid);
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			if (!CachedInfo.isEditLoss) {
				CustomSQLHelper.insertRowsToLossTable(rowValues);
				// save loss date into dates table
				if (!StringUtil.isEmpty(_act._etLossDt.getText().toString())) {
					createLossDateRecord(lossGuid, _act._etLossDt.getText().toString());
				}
				// outside and unaffected area loss logs
				saveOsLog(lossGuid);
				saveUnaffectedLog(lossGuid);
			} else {
				try {
					// For a service call with no drying on a job GenericDAO.isClaimConnectJob
					// accepts, start and completion dates are added before the update; any failure
					// here is ignored so the update still runs.
					String assignmentType = (String) rowValues.get("ASSIGNMENTTYPE");
					if (assignmentType != null && assignmentType.equals("SERVICE_CALL_NO_DRYING_CONDUCTED")) {
						if (GenericDAO.isClaimConnectJob(lossGuid)) {
							updateStartAndCompletionDate();
						}
					}
				} catch (Throwable th) {
				}
				try {
					dbHelper.updateRow2("LOSS", rowValues, "GUID_TX = ?", lossGuid);
				} catch (Throwable e) {
				}
				// The loss is marked changed even when the update above threw, since that error is
				// swallowed.
				GenericDAO.updateLossChangedStatus("1");
				if (!StringUtil.isEmpty(_act._etLossDt.getText().toString())) {
					// An existing LD row gets its timestamp replaced, otherwise one is created;
					// LOSS_DT is then rewritten from the same text.
					if (GenericDAO.isLossDateRecordExists()) {
						updateLossDateRecord(Utils.getKeyValue("LOSSID"));
					} else {
						createLossDateRecord(Utils.getKeyValue("LOSSID"), _act._etLossDt.getText().toString());
					}
					updateLossDt(Utils.getKeyValue("LOSSID"));
				}
			}
			// Any failure in this block reaches the outer catch, which only prints it, so saveLoss
			// goes on to the contacts.
			dbHelper.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Adds "SD" (start) and "CC" (job-complete confirmed) PAD_DATES rows stamped with today, each
	 * only when no row of that type exists, so repeated saves do not duplicate them. Both are
	 * parented to the loss loaded by "LOSSID".
	 */
	private void updateStartAndCompletionDate() {
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String creationDate = StringUtil.getUTCTime2();
		String d = StringUtil.formatDateForLossDt(Calendar.getInstance().getTimeInMillis());
		// Hyphens become slashes, the same TSTAMP form that createLossDateRecord writes.
		String tstamp = d.replaceAll("-", "/");
		if (StringUtil.isEmpty(GenericDAO.getPadDatesOnType("SD"))) {
			String gid = StringUtil.getGuid();
			ContentValues values = new ContentValues();
			values.put("GUID_TX", gid);
			values.put("NM", "Start Date");
			values.put("TSTAMP", tstamp);
			values.put("TYPE", "SD");
			values.put("ACTIVE", "true");
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("CREATION_DT", creationDate);
			values.put("PARENT_ID_NB", loss.get_guid_tx());
			CustomSQLHelper.insertRowToDates(tstamp, gid, "Start Date", "SD", "true",
					SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1", loss.get_guid_tx(), "", "",
					"", "", "");
		}

		if (StringUtil.isEmpty(GenericDAO.getPadDatesOnType("CC"))) {
			String gid = StringUtil.getGuid();
			ContentValues values = new ContentValues();
			values.put("GUID_TX", gid);
			values.put("NM", "Job-Complete%20Confirmed");
			values.put("TSTAMP", tstamp);
			values.put("TYPE", "CC");
			values.put("ACTIVE", "true");
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("CREATION_DT", creationDate);
			values.put("PARENT_ID_NB", loss.get_guid_tx());
			CustomSQLHelper.insertRowToDates(tstamp, gid, "Job-Complete%20Confirmed", "CC", "true",
					SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1", loss.get_guid_tx(), "", "",
					"", "", "");
		}
	}

	/**
	 * An empty _etLossDt is set to the current date before anything else reads it.
	 */
	private ContentValues prepareLossDetailsToSave(String guid) {
		// This text is also the loss date stored for a new loss further down.
		String lsDate = _act._etLossDt.getText().toString();
		if (StringUtil.isEmpty(lsDate)) {
			lsDate = this.getCurrentDate();
			_act._etLossDt.setText(lsDate);
		}

		// Owners phone number.
		String[] phoneWithExt = extractPhoneNumberAndExtension(ContactType.PropertyOwner, PhoneType.Home);
		// The LOSS row holds only the owner's home phone; all other phones go to PHONE rows
		// through savePhone.
		LossBuilder builder = new LossBuilder();
		// Owner details
		builder.setUniqueId(guid).setContactName(getContactName(ContactType.PropertyOwner))
				.setOwnerFirstName(_act.getOwnerFirstName()).setOwnerMiddleName(_act.getOwnerMiddleName())
				.setOwnerLastName(_act.getOwnerLastName()).setLossClaimNumber(_act.getClaimNumber())
				.setContactEmailAddress(_act.getOwnerEmailAddress()).setOwnerAddress(_ownerAddress.get_address_tx())
				.setOwnerAddressCity(_ownerAddress.get_address_city_nm())
				.setOwnerAddressCityName(_ownerAddress.get_address_city_nm())
				.setOwnerAddressState(_ownerAddress.get_address_state_nm())
				.setOwnerCountryName(_ownerAddress.get_address_country_nm())
				.setOwnerZipCode(_ownerAddress.get_address_zip_cd()).setOwnerCounty(_act.getOwnerCounty())
				.setAddressLossCause(StringUtil.toString(_act._spinCause.getSelectedItem()))
				.setOwnerPhoneNumber(phoneWithExt[0]).setPhoneExtension(phoneWithExt[1])
				.setPhoneType(PhoneType.Home.getDescription()).setSetting("10").setDeviceStatus("1").setIsChanged("1")
				.setDirtyStatus(1).setEncryptedStatus("1")
				// Tenant details
				.setTenantFullName(getContactName(ContactType.Tenant)).setTenantFirstName(_act.getTenantFirstName())
				.setTenantMiddleName(_act.getTenantMiddleName()).setTenantLastName(_act.getTenantLastName())
				.setTenantEmailAddress(_act.getTenantEmailAddress());

		// Assignment type
		builder.setAssignmentType(_act._spinAssign.getSelectedItemPosition() > 0
				? _act._alAssignmentTypes.get(_act._spinAssign.getSelectedItemPosition() - 1).get_typeCdTx() : "");

		// Claim type
		builder.setClaimType(_act._spinClaim.getSelectedItemPosition() > 0
				? _act._alClaimTypes.get(_act._spinClaim.getSelectedItemPosition() - 1).get_typeCdTx() : "");

		// Insurance company
		builder.setInsuranceName(_act._spininCo.getSelectedItemPosition() > 0
				? StringUtil.toString(_act._spininCo.getSelectedItem()) : "");

		// Property associate
		builder.setPropertyAssociate(_act._spnPropAssociate.getSelectedItemPosition() > 0
				? _act.paList().get(_act._spnPropAssociate.getSelectedItemPosition() - 1).getCode()
				: "");

		// Spinner position 0 is a placeholder, so position minus one indexes the backing list. For
		// "Other" the typed text replaces a code, and when that text is empty no source is set;
		// any error is printed and the source left unset.
		if (_act._spnLsSrc.getSelectedItemPosition() > 0) {
			try {
				if (OTHER.equalsIgnoreCase(_act.getLossSource())) {
					String other = _act.getOtherTypeLossSource();
					if (!StringUtil.isEmpty(other)) {
						builder.setSourceOfLoss(other);
					}
				} else {
					int index = _act._spnLsSrc.getSelectedItemPosition() - 1;
					builder.setSourceOfLoss(_act._alLossSrc.get(index).get_sourceCdTx());
				}
			} catch (Throwable p) {
				p.printStackTrace();
			}
		}

		// Third party affiliation
		int selectedIndex = _act._spnTpa.getSelectedItemPosition();
		// The affiliation is set only for a real selection, with the same offset of one.
		if (selectedIndex > 0) {
			builder.setAffiliationCode(_act.tpaList().get(selectedIndex - 1).getCode());
		}

		// Job Type
		builder.setJobType(_act._spnJobType.getSelectedItemPosition() > 0
				? StringUtil.toString(_act._spnJobType.getSelectedItem()) : "");

		// Referral source
		if (_act._spnRefSrcType.getSelectedItemPosition() > 0) {
			// The referral type code comes from _alRefSrc at the spinner position minus one.
			builder.setReferralSourceType(
					_act._alRefSrc.get(_act._spnRefSrcType.getSelectedItemPosition() - 1).getCode());
		}

		// Referral detail is set only when something was typed.
		if (!StringUtil.isEmpty(_act._etRefSrcDtl.getText().toString())) {
			builder.setReferralSourceDetail(StringUtil.toString(_act._etRefSrcDtl.getText()));
		}

		// Edits set only update user and time; creation fields, franchise and loss date are set
		// only on the new-loss branch.
		if (CachedInfo.isEditLoss) {
			builder.setUpdatedDate(StringUtil.getUTCTime2()).setUpdatedByUserId(SupervisorInfo.supervisor_id)
					.setUpdatedTimeStamp(StringUtil.getUTCTime2());
		} else {
			// The same current milliseconds feed both the loss name and the loss id number.
			final long creationMilliSecond = Calendar.getInstance().getTimeInMillis();
			Date convertedDate = DateUtil.convertToDate(lsDate);
			// Below DateUtil's 1950 floor is its last lenient parse (2026-09-14 as year 182): text it can't read.
			if (convertedDate != null && DateUtil.getYear(convertedDate) < 1950) {
				// A rejected parse is treated like unreadable text from here on.
				convertedDate = null;
			}
			// The creation date comes from the parsed loss date; when parsing failed or was
			// rejected, null is passed to getUTCTime2.
			String creationDate = StringUtil.getUTCTime2(convertedDate);
			// Creation details
			builder.setLossName(creationMilliSecond).setLossIDNumber(creationMilliSecond).setCreationDate(creationDate)
					.setCreatedByUserId(SupervisorInfo.supervisor_id).setFranchiseeId(_franchise)
					.setUserId(SupervisorInfo.supervisor_id).setPrimaryAccountCode(SupervisorInfo.supervisor_pri_acct_cd)
					.setLossDate(convertedDate == null ? lsDate : DateUtil.formatTo24Hours(convertedDate));
		}
		// The builder's values become the row for insertRowsToLossTable or updateRow2.
		return builder.toContentValues();
	}

	/**
	 * Replaces the TSTAMP of the loss's LD rows with the box text, hyphens turned to slashes, and
	 * marks them dirty.
	 */
	private void updateLossDateRecord(String lossGuid) {
		String lsDate = _act._etLossDt.getText().toString();
		String tstamp = lsDate.replaceAll("-", "/");
		updateDateRecord(lossGuid, tstamp, "LD");
	}

	/**
	 * Runs after the LD row is saved and writes LOSS_DT of the loss with the given GUID.
	 */
	private void updateLossDt(String lossGuid) {
		String lsDate = _act._etLossDt.getText().toString();
		// LOSS_DT follows the LD row in the column's form, as the Dates tab writes it; text DateUtil can't read (or reads only below its 1950 floor) is kept as typed.
		Date convertedDate = DateUtil.convertToDate(lsDate);
		if (convertedDate != null && DateUtil.getYear(convertedDate) < 1950) {
			convertedDate = null;
		}
		ContentValues c = new ContentValues();
		c.put("LOSS_DT", convertedDate == null ? lsDate : DateUtil.formatTo24Hours(convertedDate));
		DBInitializer.getDbHelper().updateRow2("LOSS", c, "GUID_TX=?", lossGuid);
	}

	/**
	 * Inserts a new active "Loss Date" PAD_DATES row with a fresh GUID, parented to the loss, with
	 * the supervisor as creator.
	 */
	private void createLossDateRecord(String lossGuid, String dateStr) {
		String tstamp = dateStr.replaceAll("-", "/");
		String gid = StringUtil.getGuid();
		ContentValues values = new ContentValues();
		values.put("GUID_TX", gid);
		values.put("NM", "Loss Date");
		values.put("TSTAMP", tstamp);
		values.put("TYPE", "LD");
		values.put("ACTIVE", "true");
		values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		values.put("CREATION_DT", StringUtil.getUTCTime2());
		values.put("PARENT_ID_NB", lossGuid);
		CustomSQLHelper.insertRowToDates(tstamp, gid, "Loss Date", "LD", "true",
				SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1", lossGuid, "", "", "", "",
				"");
	}

	/**
	 * Updates every PAD_DATES row with this parent and type, setting DIRTY to 1 along with update
	 * time and user.
	 */
	private void updateDateRecord(String pid, String tstamp, String type) {
		ContentValues cv = new ContentValues();
		cv.put("TSTAMP", tstamp);
		cv.put("DIRTY", 1);
		cv.put("UPDATE_DT", StringUtil.getUTCTime2());
		cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
		DBInitializer.getDbHelper().updateRowsWithArgs("PAD_DATES", cv, "PARENT_ID_NB=? AND TYPE=?", pid, type);
	}

	/**
	 * Today's date in StringUtil.formatDate form, used as the default loss date.
	 */
	private String getCurrentDate() {
		return StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Upserts one CONTACT row: on an edit with a known id it updates by loss, id and type;
	 * otherwise it inserts, reusing any found id or making a new GUID. Names and email are encoded
	 * while CONTACT_NM holds the plain joined name. Returns null on failure so saveLoss skips the
	 * rows that depend on it.
	 */
	private String saveContact(String lossGuid, ContactType type) {
		String id = GenericDAO.getContactId(lossGuid, type.getDescription());
		String fname = null;
		String mname = null;
		String lname = null;
		String email = null;
		if (type == ContactType.PropertyOwner) {
			fname = StringUtil.getEncodedData(_act.getOwnerFirstName());
			mname = StringUtil.getEncodedData(_act.getOwnerMiddleName());
			lname = StringUtil.getEncodedData(_act.getOwnerLastName());
			email = StringUtil.getEncodedData(_act.getOwnerEmailAddress());
		} else {
			fname = StringUtil.getEncodedData(_act.getTenantFirstName());
			mname = StringUtil.getEncodedData(_act.getTenantMiddleName());
			lname = StringUtil.getEncodedData(_act.getTenantLastName());
			email = StringUtil.getEncodedData(_act.getTenantEmailAddress());
		}

		ContentValues values = new ContentValues();
		values.put("CONTACT_NM", getContactName(type));
		values.put("CONTACT_REF_TYPE", "LOSS");
		values.put("CONTACT_EMAIL_TX", email);
		values.put("CONTACT_FIRST_NM", fname);
		values.put("CONTACT_MIDDLE_NM", mname);
		values.put("CONTACT_LAST_NM", lname);
		values.put("ISENCRYPTED", "1");

		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			boolean success = false;
			if (CachedInfo.isEditLoss && !StringUtil.isEmpty(id)) {
				success = dbHelper.updateRow2("CONTACT", values,
						" PARENT_ID_TX = ? AND GUID_TX = ? AND CONTACT_TYPE = ?", lossGuid, id, type.getDescription());
			} else {
				// An id found while not editing is reused for the insert rather than replaced.
				if (StringUtil.isEmpty(id)) {
					id = StringUtil.getGuid();
				}
				values.put("GUID_TX", id);
				values.put("PARENT_ID_TX", lossGuid);
				values.put("CONTACT_TYPE", type.getDescription());
				success = CustomSQLHelper.insertRowsToContacts(values);
			}
			dbHelper.close();

			if (!success) {
				id = null;
			}
		} catch (Throwable t) {
			id = null;
		}
		return id;
	}

	/**
	 * Adds a LOSSCONTACT link unless one with this contact GUID already exists for the loss and
	 * type, so repeated saves add no duplicate. The insert binds all three values to a compiled
	 * statement that is closed in finally.
	 */
	private void saveLossContact(String lossId, String contactId, ContactType type) {

		List<Contact> lossContacts = GenericDAO.getLossContacts(lossId, type);
		for (Contact con : lossContacts) {
			if (con.get_guid_tx().equalsIgnoreCase(contactId)) {
				return;
			}
		}

		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			ContentValues lossContactValues = new ContentValues();
			lossContactValues.put("GUID_TX", contactId);
			lossContactValues.put("PARENT_ID_TX", lossId);
			lossContactValues.put("CONTACT_TYPE", type.getDescription());
			SQLiteStatement statement = DBInitializer.getDbHelper().db.compileStatement(
					"INSERT INTO LOSSCONTACT(GUID_TX,PARENT_ID_TX,CONTACT_TYPE) VALUES(?,?,?)");
			try {
				statement.clearBindings();
				statement.bindString(1, contactId);
				statement.bindString(2, lossId);
				statement.bindString(3, type.getDescription());
				statement.executeInsert();
			} finally {
				statement.close();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * The owner reuses _ownerAddress (street plain, ISENCRYPTED "0", primary "1"); the tenant is
	 * re-extracted with its street encoded (ISENCRYPTED "1", primary "0", type "Risk Location").
	 */
	private void saveAddress(String contactId, ContactType type) {
		boolean encrypted = false;
		Address addr = null;
		String addressType = null;
		switch (type) {
		case Tenant:
			encrypted = true;
			addr = extractAddressInfo(type, true);
			addressType = "Risk Location";
			break;

		case PropertyOwner:
		default:
			addr = _ownerAddress;
			addressType = type.getDescription();
			break;
		}

		ContentValues addressValues = new ContentValues();
		addressValues.put("ADDRESS_TX", addr.get_address_tx());
		addressValues.put("ADDRESS_CITY_NM", addr.get_address_city_nm());
		addressValues.put("ADDRESS_STATE_NM", addr.get_address_state_nm());
		addressValues.put("ADDRESS_ZIP_CD", addr.get_address_zip_cd());
		addressValues.put("ADDRESS_COUNTRY_NM", addr.get_address_country_nm());
		addressValues.put("Address_County", addr.getAddressCounty());
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			List<Address> existinAddress = GenericDAO.getAddress(contactId);
			// A contact with no address gets an insert with a fresh GUID. Otherwise the row
			// matching contact and address type is updated, keeping its stored type, GUID,
			// encryption and primary flags.
			if (existinAddress.isEmpty()) {
				addressValues.put("ADDRESS_TYPE", addressType);
				addressValues.put("GUID_TX", StringUtil.getGuid());
				addressValues.put("PARENT_ID_TX", contactId);
				addressValues.put("ISENCRYPTED", encrypted ? "1" : "0");
				addressValues.put("ADDRESS_PRI_IN", type == ContactType.Tenant ? "0" : "1");
				CustomSQLHelper.insertRowsToAddress(addressValues);
			} else {
				String whereClause = "PARENT_ID_TX = ? and ADDRESS_TYPE = ?";
				dbHelper.updateRow2("ADDRESS", addressValues, whereClause, contactId,
						addressType);
			}
			dbHelper.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * Writes home, work and other phones for both contacts; mobile only for the owner, whose cell
	 * is the only one the extraction reads.
	 */
	private void savePhone(String contactId, ContactType cont) {

		// Save home phone.
		savePhone(contactId, cont, PhoneType.Home);

		// Save work phone.
		savePhone(contactId, cont, PhoneType.Work);

		// Save other phone.
		savePhone(contactId, cont, PhoneType.Other);

		// Save mobile phone.
		if (cont == ContactType.PropertyOwner) {
			savePhone(contactId, cont, PhoneType.CellPhone);
		}
	}

	/**
	 * Upserts one phone, matched by contact and upper-cased PHONE_TYPE ("Mobile" as "MOBILE"). The
	 * number is encoded, the extension kept plain, and insert or update errors are ignored.
	 */
	private void savePhone(String contactId, ContactType contactType, PhoneType phoneType) {
		String phoneNum, ext;

		String[] phoneWithExt = extractPhoneNumberAndExtension(contactType, phoneType);
		phoneNum = phoneWithExt[0];
		ext = phoneWithExt[1];

		phoneNum = StringUtil.getEncodedData(phoneNum);
		ContentValues phoneValues = new ContentValues();
		phoneValues.put("PHONE_NB", phoneNum);
		phoneValues.put("PHONE_EXT", ext);

		DBHelper dbHelper = DBInitializer.getDbHelper();
		String phoneType1 = phoneType.getDescription();
		if (GenericDAO.doesPhoneExists(contactId, phoneType1.toUpperCase())) {
			String whereClause = "PARENT_ID_TX = ? and upper(PHONE_TYPE) = ?";
			String[] whereArgs = new String[] { contactId, phoneType1.toUpperCase() };
			try {
				dbHelper.updateRow2("PHONE", phoneValues, whereClause, whereArgs);
			} catch (Throwable t) {
			}
		} else {
			phoneValues.put("PARENT_ID_TX", contactId);
			phoneValues.put("GUID_TX", StringUtil.getGuid());
			phoneValues.put("PHONE_TYPE", phoneType1);
			phoneValues.put("ISENCRYPTED", "1");
			try {
				CustomSQLHelper.insertRowsToPhone(phoneValues);
			} catch (Throwable t) {
			}
		}
		dbHelper.close();
	}

	/**
	 * Returns {number, extension} read from the screen. CellPhone reads only the owner's cell and
	 * leaves the extension null; Home and any unlisted type fall to the home phone.
	 */
	private String[] extractPhoneNumberAndExtension(ContactType contactType, PhoneType phoneType) {
		String phoneWithExt[] = new String[2];
		String phone = null, ext = null;
		switch (phoneType) {
		case Work:
			switch (contactType) {
			case Tenant:
				phone = _act.getTenantWorkPhone();
				ext = _act.getTenantWorkPhoneExtension();
				break;
			case PropertyOwner:
			default:
				phone = _act.getOwnerWorkPhone();
				ext = _act.getOwnerWorkPhoneExtension();
				break;
			}
			break;
		case Other:
			switch (contactType) {
			case Tenant:
				phone = _act.getTenantOtherPhone();
				ext = _act.getTenantOtherPhoneExtension();
				break;
			case PropertyOwner:
			default:
				phone = _act.getOwnerOtherPhone();
				ext = _act.getOwnerOtherPhoneExtension();
				break;
			}
			break;

		case CellPhone:
			phone = _act.getOwnerCellPhone();
			break;

		default:
			switch (contactType) {
			case Tenant:
				phone = _act.getTenantHomePhone();
				ext = _act.getTenantHomePhoneExtension();
				break;
			case PropertyOwner:
			default:
				phone = _act.getOwnerHomePhone();
				ext = _act.getOwnerHomePhoneExtension();
				break;
			}
			break;
		}

		phoneWithExt[0] = phone;
		phoneWithExt[1] = ext;

		return phoneWithExt;
	}

	/**
	 * After a save the screen returns to the previous one.
	 */
	void changeScreen() {
		_act.moveBack();
	}

	// Outside area loss log
	private void saveOsLog(String guid) {
		// Delegates to Utils.saveOsLog with a label and a one-letter code; called only when a new
		// loss is inserted.
		Utils.saveOsLog(guid, "Outside", "O");
	}

	// Unaffected area loss log
	private void saveUnaffectedLog(String guid) {
		// Same as the outside log, with the unaffected label and code.
		Utils.saveOsLog(guid, "Unaffected", "U");
	}
}
