/*
 * Handles the close and save buttons of the loss-editing screen. A save first checks the owner and
 * tenant postal codes against their country, then the required fields. Only then does it write the
 * loss row, and for the property owner and then the tenant a contact row, an address row and phone
 * rows. saveLoss builds _ownerAddress once, and both the loss row and the owner's address row read
 * it, so it must be set before either is written. Each contact id returned by saveContact becomes
 * the parent id for that contact's address and phones.
 */
package com.fenrotix.mitigation.ui.event;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;

import com.fenrotix.mitigation.EditLossActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.Address;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossBuilder;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class EditLossActivityHandler implements View.OnClickListener {

    /**
     * Spinner label that means the user types the loss source as free text instead of choosing a
     * coded entry.
     */
    static final String OTHER = "Other";
    private EditLossActivity _act;
    /**
     * Text of the selected location spinner entry, refreshed on each save.
     */
    private String _franchise;
    /**
     * Owner address built unencoded at the start of saveLoss and reused by
     * prepareLossDetailsToSave and saveAddress.
     */
    private Address _ownerAddress;

    public EditLossActivityHandler(EditLossActivity activity) {
        _act = activity;
    }

    private boolean isPropertyOwnerZipCodeValid(String zipCode) {
        // The country code comes from the activity, so validation follows whatever country is
        // currently selected for the owner.
        return isValidZioCode(_act._propertyOwnerCountryCode, zipCode);
    }

    private boolean isTenantZipCodeValid(String zipCode) {
        return isValidZioCode(_act._tenantOwnerCountryCode, zipCode);

    }

    /**
     * Picks a pattern by country code, ignoring case, and treats "GB" and "UK" alike. Any other
     * code, including null, falls through and accepts every value, because equalsIgnoreCase(null)
     * is false.
     */
    private boolean isValidZioCode(String code, String zipCode) {
        if ("CA".equalsIgnoreCase(code)) {
            return isValidCAZipCode(zipCode);
        } else if ("US".equalsIgnoreCase(code)) {
            return isValidUSZipCode(zipCode);
        } else if ("GB".equalsIgnoreCase(code) || "UK".equalsIgnoreCase(code)) {
            return isValidUKZipCode(zipCode);
        }

        return true;
    }

    private boolean isValidUKZipCode(String zipCode) {
        // An empty code is accepted, so the field stays optional. The same holds in the Canadian
        // and US checks.
        if (StringUtil.isEmpty(zipCode)) {
            return true;
        }

        // Case-sensitive and requires exactly one space. "SW1A 1AA" matches: SW, 1, A, space, 1,
        // AA. The lowercase form or a form without the space is rejected.
        String pattern = "^[A-Z]{1,2}[0-9R][0-9A-Z]? [0-9][ABD-HJLNP-UW-Z]{2}$";
        Pattern p = Pattern.compile(pattern);

        return p.matcher(zipCode).matches();
    }

    private boolean isValidCAZipCode(String zipCode) {
        if (StringUtil.isEmpty(zipCode)) {
            return true;
        }

        // Letters may be either case, and the middle separator may be a space, a hyphen or
        // nothing. "K1A 0B1", "k1a-0b1" and "K1A0B1" all match.
        String pattern = "^[A-Za-z]\\d[A-Za-z][ -]?\\d[A-Za-z]\\d$";
        Pattern p = Pattern.compile(pattern);

        return p.matcher(zipCode).matches();
    }

    private boolean isValidUSZipCode(String zipCode) {
        if (StringUtil.isEmpty(zipCode)) {
            return true;
        }

        // Accepts five digits, optionally followed by a space or hyphen and four more digits. The
        // anchors make the lazy ?? behave like a plain optional group, so "12345" and "12345-6789"
        // both match while "1234" does not.
        String pattern = "^\\d{5}(?:[ \\-]\\d{4})??$";
        Pattern p = Pattern.compile(pattern);

        return p.matcher(zipCode).matches();
    }

    @Override
    public void onClick(View v) {

        // Every view other than the close button is treated as a save request.
        if (v == _act._btnClose) {
            _act.moveBack();
        } else {

            // The checks run in order and stop at the first failure. A bad owner code marks only
            // that field, so the tenant code and required fields are not checked until it is
            // fixed.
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

            // The button is disabled before any rows are written so it cannot start another save
            // from this screen.
            _act._btnSave.setEnabled(false);
            _franchise = _act._spinnerfran.getSelectedItem().toString();
            saveLoss();
            _act.moveBack();
        }
    }

    /**
     * Gathers every missing-field message rather than stopping at the first, so the user sees all
     * problems in one alert with messages separated by "<br>". Returns true only when nothing was
     * collected.
     */
    private boolean areInputsValid() {
        List<String> errorMsgs = new ArrayList<String>();

        // Position 0 of the location spinner is the unselected entry. A location is required only
        // when creating a loss, not when editing one.
        if (!CachedInfo.isEditLoss && _act._spinnerfran.getSelectedItemPosition() == 0) {
            errorMsgs.add(_act.getResources().getString(R.string.missing_Location));
        }

        // When the loss source is "Other", the free-text box must be filled.
        if (OTHER.equalsIgnoreCase(StringUtil.toString(_act._spnLsSrc.getSelectedItem())) &&
                StringUtil.isEmpty(_act.getOtherTypeLossSource())) {
            errorMsgs.add(_act.getResources().getString(R.string.missing_other_loss_type));
        }

        if (StringUtil.isEmpty(_act.getOwnerFirstName())) {
            errorMsgs.add(_act.getResources().getString(R.string.missing_contact_name));
        }

        if (StringUtil.isEmpty(_act.getTenantFirstName())) {
            errorMsgs.add(_act.getResources().getString(R.string.missing_tenant_name));
        }

        // Phone and extension checks are delegated to the activity, and their messages are merged
        // into the same alert.
        List<String> phoneErrors = _act.validatePhonesWithExtensions();
        errorMsgs.addAll(phoneErrors);

        if (!errorMsgs.isEmpty()) {
            String allErrorMsgs = TextUtils.join("<br>", errorMsgs);
            String title = _act.getString(R.string.required_fields);

            Utils.displayAlert(_act, allErrorMsgs, title);
        }

        return errorMsgs.isEmpty();
    }

    /**
     * Reads the tenant's fields for Tenant and the owner's fields for any other contact type. Only
     * the street text is encoded, and only when encode is true. saveLoss passes false for the
     * owner, while saveAddress passes true for the tenant.
     */
    private Address extractAddressInfo(ContactType contactType, boolean encode) {
        String address, city, state, country, zipCode,county;

        switch (contactType) {
            case Tenant:
                address = _act.getTenantAddress();
                city = _act.getTenantCity();
                state = _act.getTenantState();
                country = _act.getTenantCountry();
                county = _act.getTenantCounty();
                zipCode = _act.getTenantZipCode();
                break;
            default:
                address = _act.getOwnerAddress();
                city = _act.getOwnerCity();
                state = _act.getOwnerState();
                country = _act.getOwnerCountry();
                county = _act.getOwnerCounty();
                zipCode = _act.getOwnerZipCode();
                break;
        }

        Address contactAddress = new Address();
        contactAddress.set_address_tx(encode ? StringUtil.getEncodedData(address) : address);
        contactAddress.set_address_city_nm(city);

        // the state code is the part between the parentheses
        if (!"".equalsIgnoreCase(state)) {
            // Keeps the text between the first "(" and the first ")", so "Ontario (ON)" becomes
            // "ON". A non-empty state must contain both characters in that order, or substring
            // throws. A null state also fails here.
            state = state.substring(state.indexOf("(") + 1, state.indexOf(")"));
        }

        contactAddress.set_address_state_nm(state);
        contactAddress.set_address_zip_cd(zipCode);
        contactAddress.set_address_country_nm(country);   
        contactAddress.setAddressCounty(county);        

        return contactAddress;
    }

    /**
     * Joins first, middle and last names with single spaces, skipping empty middle or last parts.
     * For example "Ann", "" and "Lee" give "Ann Lee". The first name is always appended, even when
     * empty.
     */
    private String getContactName(ContactType contactType) {
        String firstName, midName, lastName;

        switch (contactType) {
            case Tenant:
                firstName = _act.getTenantFirstName();
                midName = _act.getTenantMiddleName();
                lastName = _act.getTenantLastName();
                break;
            default:
                firstName = _act.getOwnerFirstName();
                midName = _act.getOwnerMiddleName();
                lastName = _act.getOwnerLastName();
                break;
        }

        StringBuilder name = new StringBuilder();
        name.append(firstName);

        if (!StringUtil.isEmpty(midName)) {
            name.append(" ");
            name.append(midName);
        }

        if (!StringUtil.isEmpty(lastName)) {
            name.append(" ");
            name.append(lastName);
        }

        return name.toString();
    }

    /**
     * Uppercases both sides so the prefix match ignores case. An empty claim number makes every
     * stored loss match, since any string starts with "". Matches are appended to
     * CachedInfo._vLosses without clearing it, so repeated calls add the same loss again.
     */
    private void addLossInfo() {
        // collect stored losses matching the property owner's name or claim number
        String firstName = _act.getOwnerFirstName();
        String lastName = _act.getOwnerLastName();
        String fullName = (firstName + " " + lastName).toUpperCase();
        String claimNumber = _act.getClaimNumber().toUpperCase();

        ArrayList<Loss> losses = GenericDAO.getLoss();

        if ((losses != null) && !losses.isEmpty()) {
            if (CachedInfo._vLosses == null) {
                CachedInfo._vLosses = new ArrayList<Loss>();
            }

            for (Loss loss : losses) {
                String contactFullName = (loss.getContactFName() + " " + loss.getContactLName()).toUpperCase();
                String lossClaimNumber = loss.getLossClaimNb().toUpperCase();

                if (contactFullName.startsWith(fullName) || lossClaimNumber.startsWith(claimNumber)) {
                    CachedInfo._vLosses.add(loss);
                }
            }
        }
    }

    private void setLossIndex(String lossId) {
        // The loss index is recorded only for a new loss; an edited loss keeps its existing index.
        if (!CachedInfo.isEditLoss) {
            Utils.setLossIndex(lossId);
        }
    }

    /**
     * The loss id comes from the stored "LOSSID" key, and every row written here hangs off it. The
     * order matters: the owner address must exist before the loss row and owner address are saved.
     * Each contact must also be saved before its address and phones, because their parent id is
     * the id saveContact returns.
     */
    public void saveLoss() {
        String lossId = Utils.getKeyValue("LOSSID");

        _ownerAddress = extractAddressInfo(ContactType.PropertyOwner, false);
        _franchise = _act._spinnerfran.getSelectedItem().toString();

        saveLossMaster(lossId);
        String contactId = saveContact(lossId, ContactType.PropertyOwner);
        saveAddress(contactId, ContactType.PropertyOwner);
        savePhone(contactId, ContactType.PropertyOwner);

        String insuredId = saveContact(lossId, ContactType.Tenant);
        saveAddress(insuredId, ContactType.Tenant);
        savePhone(insuredId, ContactType.Tenant);

        setLossIndex(lossId);
        changeScreen();
    }

    /**
     * Only updates the existing LOSS row keyed by GUID_TX and never inserts one. A failed update
     * is swallowed, and the loss is still flagged as changed before the helper is closed.
     */
    private void saveLossMaster(String lossId) {
        ContentValues values = prepareLossDetailsToSave(lossId);

        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();

            try {
                dbHelper.updateRow2("LOSS", values, "GUID_TX = ?", lossId);
            } catch (Throwable t) {
                // ignored
            }

            GenericDAO.updateLossChangedStatus("1");
            dbHelper.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Collects owner, tenant and spinner data into one set of column values. The owner's home
     * phone and unencoded address go into the loss row itself. The edit-only fields are added at
     * the end when editing.
     */
    private ContentValues prepareLossDetailsToSave(String lossId) {
        String currentDate = getCurrentDate();
        String[] phone = extractPhoneNumberAndExtension(ContactType.PropertyOwner, PhoneType.Home);

        LossBuilder loss = new LossBuilder();

        loss.setUniqueId(lossId)
                .setContactName(getContactName(ContactType.PropertyOwner))
                .setOwnerFirstName(_act.getOwnerFirstName())
                .setOwnerMiddleName(_act.getOwnerMiddleName())
                .setOwnerLastName(_act.getOwnerLastName())
                .setLossClaimNumber(_act.getClaimNumber())
                .setContactEmailAddress(_act.getOwnerEmailAddress())
                .setOwnerAddress(_ownerAddress.get_address_tx())
                .setOwnerAddressCity(_ownerAddress.get_address_city_nm())
                .setOwnerAddressCityName(_ownerAddress.get_address_city_nm())
                .setOwnerAddressState(_ownerAddress.get_address_state_nm())
                .setOwnerCountryName(_ownerAddress.get_address_country_nm())
                .setOwnerZipCode(_ownerAddress.get_address_zip_cd())
                .setOwnerCounty(_act.getOwnerCounty())
                .setAddressLossCause(StringUtil.toString(_act._spinCause.getSelectedItem()))
                .setOwnerPhoneNumber(phone[0])
                .setPhoneExtension(phone[1])
                .setPhoneType(PhoneType.Home.getDescription())
                .setSetting("10")
                .setDeviceStatus("1")
                .setIsChanged("1")
                .setDirtyStatus(1)
                .setEncryptedStatus("1")
                .setTenantFullName(getContactName(ContactType.Tenant))
                .setTenantFirstName(_act.getTenantFirstName())
                .setTenantMiddleName(_act.getTenantMiddleName())
                .setTenantLastName(_act.getTenantLastName())
                .setTenantEmailAddress(_act.getTenantEmailAddress());

        // Spinner position 0 is a placeholder, so list index is position minus one. Position 3
        // reads _alAssignmentTypes.get(2); position 0 stores "". Claim type, associate, loss
        // source, affiliation and referral source follow the same rule.
        int assignmentType = _act._spinAssign.getSelectedItemPosition();
        String typeCdTx = (assignmentType > 0) ? _act._alAssignmentTypes
                .get(assignmentType - 1)
                .get_typeCdTx() : "";
        loss.setAssignmentType(typeCdTx);

        int claimType = _act._spinClaim.getSelectedItemPosition();
        typeCdTx = (claimType > 0) ? _act._alClaimTypes.get(claimType - 1).get_typeCdTx() : "";
        loss.setClaimType(typeCdTx);

        // Insurance name and job type store the displayed text rather than a code.
        String insuranceName = (_act._spininCo.getSelectedItemPosition() > 0) ? StringUtil.toString(_act._spininCo.getSelectedItem()) : "";
        loss.setInsuranceName(insuranceName);

        int associateId = _act._spnPropAssociate.getSelectedItemPosition();
        String assocCode = (associateId > 0) ? _act.paList().get(associateId - 1).getCode() : "";
        loss.setPropertyAssociate(assocCode);

        // For "Other" the typed text is stored only if non-empty; otherwise the source's code is
        // stored. Any error in this block is printed and the remaining fields are still filled.
        try {
            if (_act._spnLsSrc.getSelectedItemPosition() > 0) {
                if (OTHER.equalsIgnoreCase(_act.getLossSource())) {
                    String otherLossSource = _act.getOtherTypeLossSource();

                    if (!StringUtil.isEmpty(otherLossSource)) {
                        loss.setSourceOfLoss(otherLossSource);
                    }
                } else {
                    loss.setSourceOfLoss(_act._alLossSrc.get(_act._spnLsSrc.getSelectedItemPosition() - 1).get_sourceCdTx());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        int tpaPos = _act._spnTpa.getSelectedItemPosition();

        // Affiliation code, referral type and referral detail are set only when chosen or typed;
        // otherwise the builder is left without them.
        if (tpaPos > 0) {
            loss.setAffiliationCode(_act.tpaList().get(tpaPos - 1).getCode());
        }

        String jobType = (_act._spnJobType.getSelectedItemPosition() > 0) ? StringUtil.toString(_act._spnJobType.getSelectedItem())
                : "";
        loss.setJobType(jobType);

        if (_act._spnRefSrcType.getSelectedItemPosition() > 0) {
            loss.setReferralSourceType(_act._alRefSrc.get(_act._spnRefSrcType.getSelectedItemPosition() - 1).getCode());
        }

        if (!StringUtil.isEmpty(_act._etRefSrcDtl.getText().toString())) {
            loss.setReferralSourceDetail(StringUtil.toString(_act._etRefSrcDtl.getText()));
        }

        if (CachedInfo.isEditLoss) {
            loss.setUpdatedDate(StringUtil.getUTCTime2())
                    .setUpdatedByUserId(SupervisorInfo.supervisor_id)
                    .setUpdatedTimeStamp(currentDate);
        }

        return loss.toContentValues();
    }

    /**
     * Writes the insured date to the PAD_DATES row of type "ID" for the given id. Dashes in the
     * typed date are replaced by slashes first. Any error is printed and not rethrown.
     */
    private void updateInsuredContactDateRecord(String insuredId) {
        try {
            String dateOfLoss = GenericDAO.getLossDate(Utils.getKeyValue("LOSSID"));
            String insuredDate = _act._etInsuredDate.getText().toString().replaceAll("-", "/");

            if (!StringUtil.isEmpty(dateOfLoss)) {
                dateOfLoss.substring(0, 10);
                insuredDate.substring(0, 10);
            }

            getCurrentDate();
            updateDateRecord(insuredId, insuredDate, "ID");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same as the insured date but for the inspection date, with PAD_DATES type "AD".
     */
    private void updateInpectionDateRecord(String inspId) {
        String inspDate = _act._etInspDate.getText().toString().replaceAll("-", "/");
        String currentDate = getCurrentDate();

        updateDateRecord(inspId, inspDate, "AD");
    }

    /**
     * Same pattern for the first-on-site date, with PAD_DATES type "SD".
     */
    private void updateFirstOnSiteDateRecord(String contactId) {
        String dateTime = _act._etFirstOnDt.getText().toString().replaceAll("-", "/");
        String currentDate = getCurrentDate();

        updateDateRecord(contactId, dateTime, "SD");
    }

    private String getCurrentDate() {
        return StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Looks up an existing contact of this type under the loss. It updates that contact only when
     * editing a loss that already has one. Otherwise it inserts, reusing the found id or a new
     * GUID. Names and email are stored encoded, while CONTACT_NM holds the plain joined name.
     * Database errors are swallowed, and the id is returned for the address and phone rows.
     */
    private String saveContact(String lossId, ContactType contactType) {
        String contactId = GenericDAO.getContactId(lossId, contactType.getDescription());
        String email = (contactType == ContactType.Tenant) ? _act.getTenantEmailAddress() :
                _act.getOwnerEmailAddress();

        ContentValues values = new ContentValues();
        values.put("CONTACT_NM", getContactName(contactType));
        values.put("CONTACT_REF_TYPE", "LOSS");
        values.put("CONTACT_EMAIL_TX", StringUtil.getEncodedData(email));
        boolean tenant = contactType == ContactType.Tenant;
        values.put("CONTACT_FIRST_NM", StringUtil.getEncodedData(tenant ? _act.getTenantFirstName() : _act.getOwnerFirstName()));
        values.put("CONTACT_MIDDLE_NM", StringUtil.getEncodedData(tenant ? _act.getTenantMiddleName() : _act.getOwnerMiddleName()));
        values.put("CONTACT_LAST_NM", StringUtil.getEncodedData(tenant ? _act.getTenantLastName() : _act.getOwnerLastName()));
        values.put("ISENCRYPTED", "1");

        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();

            if (CachedInfo.isEditLoss && !StringUtil.isEmpty(contactId)) {
                dbHelper.updateRow2("CONTACT", values, " PARENT_ID_TX = ? AND GUID_TX = ? AND CONTACT_TYPE = ?", lossId, contactId,
                        contactType.getDescription());
            } else {
                contactId = !StringUtil.isEmpty(contactId) ? contactId : StringUtil.getGuid();

                values.put("GUID_TX", contactId);
                values.put("PARENT_ID_TX", lossId);
                values.put("CONTACT_TYPE", contactType.getDescription());
                CustomSQLHelper.insertRowsToContacts(values);
            }

            dbHelper.close();
        } catch (Throwable t) {
            // NOP
        }

        return contactId;
    }

    /**
     * The tenant's address is stored as type "Risk Location", encoded, flagged encrypted and not
     * primary. The owner's address uses the contact type's description, comes unencoded from
     * _ownerAddress, is flagged unencrypted and is marked primary.
     */
    private void saveAddress(String contactId, ContactType contactType) {
        String type;
        Address address;
        boolean encrypt = false;

        switch (contactType) {
            case Tenant:
                type = "Risk Location";
                address = extractAddressInfo(contactType, true);
                encrypt = true;
                break;
            default:
                type = contactType.getDescription();
                address = _ownerAddress;
                break;
        }

        ContentValues values = new ContentValues();
        values.put("ADDRESS_TX", address.get_address_tx());
        values.put("ADDRESS_CITY_NM", address.get_address_city_nm());
        values.put("ADDRESS_STATE_NM", address.get_address_state_nm());
        values.put("ADDRESS_ZIP_CD", address.get_address_zip_cd());
        values.put("ADDRESS_COUNTRY_NM", address.get_address_country_nm());
        values.put("Address_County", address.getAddressCounty());        

        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();

            // A contact with no address gets a new row; otherwise the row matching the contact and
            // address type is updated. Type, GUID, parent, encryption and primary flags are
            // written only on insert.
            if (GenericDAO.getAddress(contactId).isEmpty()) {
                values.put("ADDRESS_TYPE", type);
                values.put("GUID_TX", StringUtil.getGuid());
                values.put("PARENT_ID_TX", contactId);
                values.put("ISENCRYPTED", encrypt ? "1" : "0");
                values.put("ADDRESS_PRI_IN", contactType == ContactType.Tenant ? "0" : "1");

                CustomSQLHelper.insertRowsToAddress(values);
            } else {
                dbHelper.updateRow2("ADDRESS", values, "PARENT_ID_TX = ? and ADDRESS_TYPE = ?", contactId, type);
            }

            dbHelper.close();
        } catch (Throwable t) {
            // NOP
        }
    }


    /**
     * Home, work and other phones are saved for both contacts, and a cell phone only for the
     * owner. This matches extractPhoneNumberAndExtension, whose cell branch reads only the owner's
     * field.
     */
    private void savePhone(String contactId, ContactType contactType) {
        savePhone(contactId, contactType, PhoneType.Home);
        savePhone(contactId, contactType, PhoneType.Work);
        savePhone(contactId, contactType, PhoneType.Other);

        if (contactType == ContactType.PropertyOwner) {
            savePhone(contactId, contactType, PhoneType.CellPhone);
        }
    }

    /**
     * Returns a two-element array of number then extension. The cell phone has a null extension.
     */
    private String[] extractPhoneNumberAndExtension(ContactType contactType, PhoneType phoneType) {
        String phoneNumber;
        String extension;

        switch (phoneType) {
            case Home:
                switch (contactType) {
                    case Tenant:
                        phoneNumber = _act.getTenantHomePhone();
                        extension = _act.getTenantHomePhoneExtension();
                        break;
                    default:
                        phoneNumber = _act.getOwnerHomePhone();
                        extension = _act.getOwnerHomePhoneExtension();
                        break;
                }
                break;
            case Work:
                switch (contactType) {
                    case Tenant:
                        phoneNumber = _act.getTenantWorkPhone();
                        extension = _act.getTenantWorkPhoneExtension();
                        break;
                    default:
                        phoneNumber = _act.getOwnerWorkPhone();
                        extension = _act.getOwnerWorkPhoneExtension();
                        break;
                }
                break;
            case Other:
                switch (contactType) {
                    case Tenant:
                        phoneNumber = _act.getTenantOtherPhone();
                        extension = _act.getTenantOtherPhoneExtension();
                        break;
                    default:
                        phoneNumber = _act.getOwnerOtherPhone();
                        extension = _act.getOwnerOtherPhoneExtension();
                        break;
                }
                break;
            default:
                // only the owner has a cell phone, without extension
                phoneNumber = _act.getOwnerCellPhone();
                extension = null;
                break;
        }

        return new String[]{phoneNumber, extension};
    }

    /**
     * Writes every phone slot, even with an empty number, by updating the existing row or
     * inserting a new one. The existence check and the update both compare the uppercased type, so
     * a stored "Mobile" matches "MOBILE". The number is encoded and the extension is stored as
     * typed. Errors are swallowed, and the helper is closed afterwards.
     */
    private void savePhone(String contactId, ContactType contactType, PhoneType phoneType) {
        String phone[] = extractPhoneNumberAndExtension(contactType, phoneType);

        ContentValues values = new ContentValues();
        values.put("PHONE_NB", StringUtil.getEncodedData(phone[0]));
        values.put("PHONE_EXT", phone[1]);

        DBHelper dbHelper = DBInitializer.getDbHelper();
        String type = phoneType.getDescription();
        boolean isPhoneExist = GenericDAO.doesPhoneExists(contactId, type.toUpperCase());
        String[] whereVal = {contactId, type.toUpperCase()};

        try {
            if (isPhoneExist) {
                dbHelper.updateRow2("PHONE", values, "PARENT_ID_TX = ? and upper(PHONE_TYPE) = ?", whereVal);
            } else {
                values.put("PARENT_ID_TX", contactId);
                values.put("GUID_TX", StringUtil.getGuid());
                values.put("PHONE_TYPE", type);
                values.put("ISENCRYPTED", "1");
                CustomSQLHelper.insertRowsToPhone(values);
            }
        } catch (Throwable t) {
        }

        dbHelper.close();
    }

    /**
     * Records an "Outside" log entry with code "O" for the loss.
     */
    private void saveOsLog(String lossId) {
        Utils.saveOsLog(lossId, "Outside", "O");
    }

    /**
     * Records an "Unaffected" log entry with code "U" for the loss.
     */
    private void saveUnaffectedLog(String lossId) {
        Utils.saveOsLog(lossId, "Unaffected", "U");
    }

    /**
     * Returns to the previous screen; saveLoss ends here.
     */
    void changeScreen() {
        _act.moveBack();
    }

    /**
     * Sets the date stamp for the row matching the parent id and date type, marks it dirty, and
     * records the UTC update time and the supervisor's id.
     */
    private void updateDateRecord(String contactId, String dateSet, String typeId) {
        ContentValues cv = new ContentValues();
        cv.put("TSTAMP", dateSet);
        cv.put("DIRTY", 1);
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        DBInitializer.getDbHelper().updateRowsWithArgs("PAD_DATES", cv, "PARENT_ID_NB=? AND TYPE=?", contactId, typeId);
    }

    /**
     * Phone slots of a contact. The description is written to PHONE_TYPE and used in lookups, so
     * the cell phone is stored as "Mobile".
     */
    private enum PhoneType {
        // value is stored into DB
        Home("Home"),
        Work("Work"),
        Other("Other"),
        CellPhone("Mobile");

        private String _phoneType;

        PhoneType(String type) {
            _phoneType = type;
        }

        public String getDescription() {
            return _phoneType;
        }
    }
}
