/*
 * Represents one loss record: contact, tenant, address, claim and status values held as strings,
 * plus integer indexes and float factors, exposed as an IDryItem through Id, Name and Count.
 * Setters store values exactly as given. When the _isEncrypted flag is "1", the getters for
 * contact, tenant, claim number, email, address text and phone number pass the stored value
 * through StringUtil.getDecodedData1 on every call, while the plain field getters return stored
 * values unchanged. Category and class are not held on the object; they are fetched from
 * GenericDAO by guid each time they are read.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class Loss implements IDryItem {
    /**
     * get_jobType reads this raw, and JobType() returns it with empty values mapped to "".
     */
    private String _jobType;
    /**
     * Public, like _loss_nm, _loss_cause and _franid, so it can be set directly. It is the value
     * Id() returns.
     */
    public String _guid_tx;
    private String _loss_claim_nb;
    private String _pri_acct_cd;
    public String _loss_nm;
    private String _user_id_nb;
    /**
     * Stored as given, possibly encoded; Name() and getContactName() decode it when the loss is
     * marked encrypted.
     */
    private String _contact_name;
    private String _phone_ext;
    private String _phone_type;
    private String _phone_nb;
    private String _contact_f_nm;
    private String _contact_m_nm;
    private String _contact_l_nm;

    public String _loss_cause;
    private String _loss_dt;
    private String _active;
    private String _deviceStatus;
    private String _lossChanged;
    private String _lossInsuranceNm;
    private String _loss_stat_cd;
    private String _lossSrc;
    private String _claimType;
    private String _assignType;
    private String _lossAppointDt;
    public String _franid;
    private String _loss_id_nb;
    private String _setting;
    private String _contact_email_tx;
    private String _address_tx;
    private String _locations;
    private String _address_city;
    private String _address_state_nm;
    private String _address_zip_cd;
    private String _address_country_nm;
    private String _address_type;
    private String _propertyAssociate;
    private String _creationDt;
    /**
     * Integer settings default to 0 and the float factors below to 0.0 until set; no method here
     * combines them.
     */
    private int _dtlDehuCalc;
    private int _bodIndex;
    private int _bcIndex;
    private int _hVacIndex;
    private int _wcIndex;
    private int _tbeIndex;
    private float _bodFactor;
    private float _bcFactor;
    private float _hvacFactor;
    private float _wtrFactor;

    private int _versionNum;
    private String _tpa;
    private String _isMoldPresent;
    /**
     * Reference source, audit uids and update date are plain strings returned as stored, never
     * decoded.
     */
    private String refSourceType;
    private String refSourceDtl;
    private String creationUid;
    private String updateUid;
    private String updateDt;
    private String addressCounty;

    /**
     * Tenant name parts and email are kept in the same possibly-encoded form as the contact fields
     * and are decoded by their getters.
     */
    private String _tenantFullName;
    private String _tenantFirstName;
    private String _tenantMiddleName;
    private String _tenantLastName;
    private String _tenantEmailAddress;

    private String typeOfLoss;

    /**
     * Text flag: only "1", compared ignoring case, makes isEncrypted() true, so null, empty or any
     * other text means values are returned undecoded.
     */
    private String _isEncrypted;
    private String _receivedDate;

    public String get_receivedDate() {
		return _receivedDate;
	}

	public void set_receivedDate(String _receivedDate) {
		this._receivedDate = _receivedDate;
	}

	/**
	 * Leaves every String null, every int 0 and every float 0.0. With _isEncrypted null, values
	 * read back undecoded until the flag is set.
	 */
	public Loss() {

    }

    /**
     * County is read raw; it is not among the decoded address values.
     */
    public String getAddressCounty() {
		return addressCounty;
	}

	public void setAddressCounty(String addressCounty) {
		this.addressCounty = addressCounty;
	}

	/**
	 * Takes effect at read time: getters check the flag on each call, so changing it after setting
	 * fields changes what those getters return.
	 */
	public void setIsEncrypted(String _isEncrypted) {
        this._isEncrypted = _isEncrypted;
    }

    public String getIsEncrypted() {
        return _isEncrypted;
    }

    @Override
    public String Id() {
        return get_guid_tx();
    }

    @Override
    public String Name() {
        // Returns the contact name with %26 turned into &; for example, an unencrypted "A %26 B"
        // yields "A & B".
        String _name = decryptValueIfEncrypted(_contact_name);
        // decode %26 back to & after decryption
        return _name.replace("%26", "&");
    }

    @Override
    public int Count() {
        // Always 0 for a loss; nothing here counts child items.
        return 0;
    }


    /**
     * When the loss is marked encrypted, the value must already be in the form
     * StringUtil.getDecodedData1 expects, because the getters decode it on read.
     */
    public void setName(String contactName) {
        this._contact_name = contactName;
    }

    /** The contact name as stored (decrypted), without Name()'s %26 decoding. */
    public String getContactName() {
        return decryptValueIfEncrypted(_contact_name);
    }

    /**
     * Returns "" in place of any value StringUtil.isEmpty treats as empty, while get_jobType
     * returns the raw field.
     */
    public String JobType() {
        String _temp = get_jobType();
        if (StringUtil.isEmpty(_temp)) {
            _temp = "";
        }
        return _temp;
    }


    /**
     * Stores into _loss_claim_nb, which getLossClaimNb decodes; _claimType is a different field,
     * set by set_claimType.
     */
    public void setLossClaimNb(String claimType) {
        this._loss_claim_nb = claimType;
    }

    /**
     * Decoded like the contact fields, whereas get_claimType returns its value unchanged.
     */
    public String getLossClaimNb() {
        return decryptValueIfEncrypted(_loss_claim_nb);
    }

    public void setEmailTx(String emailTx) {
        this._contact_email_tx = emailTx;
    }

    public String getEmailTx() {
        return decryptValueIfEncrypted(_contact_email_tx);
    }

    public void setAddressTx(String addressTx) {
        this._address_tx = addressTx;
    }

    /**
     * Only this address line is decoded; the city, state, zip and country getters return stored
     * text.
     */
    public String getAddressTx() {
        return decryptValueIfEncrypted(_address_tx);
    }

    public void setPhoneNb(String phoneNb) {
        this._phone_nb = phoneNb;
    }

    public String getPhoneNb() {
        return decryptValueIfEncrypted(_phone_nb);
    }

    public void setContactFName(String contactFName) {
        this._contact_f_nm = contactFName;
    }

    public String getContactFName() {
        return decryptValueIfEncrypted(_contact_f_nm);
    }

    public void setContactMName(String contactMName) {
        this._contact_m_nm = contactMName;
    }

    public String getContactMName() {
        return decryptValueIfEncrypted(_contact_m_nm);
    }

    public void setContactLName(String contactLName) {
        this._contact_l_nm = contactLName;
    }

    public String getContactLName() {
        return decryptValueIfEncrypted(_contact_l_nm);
    }

    /**
     * For example, "1" gives true, while "0", "yes", "" or null give false, since equalsIgnoreCase
     * called on a literal returns false for null.
     */
    public boolean isEncrypted() {
        return "1".equalsIgnoreCase(_isEncrypted);
    }

    public int getDtlDehuCalc() {
        return _dtlDehuCalc;
    }

    public void setDtlDehuCalc(int _dtlDehuCalc) {
        this._dtlDehuCalc = _dtlDehuCalc;
    }

    public int getBodIndex() {
        return _bodIndex;
    }

    public void setBodIndex(int bodIndex) {
        this._bodIndex = bodIndex;
    }

    public int getBcIndex() {
        return _bcIndex;
    }

    public void setBcIndex(int bcIndex) {
        this._bcIndex = bcIndex;
    }

    public int gethVacIndex() {
        return _hVacIndex;
    }

    public void sethVacIndex(int hVacIndex) {
        this._hVacIndex = hVacIndex;

    }

    public int getWcIndex() {
        return _wcIndex;
    }

    public void setWcIndex(int wcIndex) {
        this._wcIndex = wcIndex;
    }

    public int getTbeIndex() {
        return _tbeIndex;
    }

    public void setTbeIndex(int tbeIndex) {
        this._tbeIndex = tbeIndex;
    }

    public float getBodFactor() {
        return _bodFactor;
    }

    public void setBodFactor(float bodFactor) {
        this._bodFactor = bodFactor;
    }

    public float getBcFactor() {
        return _bcFactor;
    }

    public void setBcFactor(float bcFactor) {
        this._bcFactor = bcFactor;
    }

    public float getHvacFactor() {
        return _hvacFactor;
    }

    public void setHvacFactor(float hvacFactor) {
        this._hvacFactor = hvacFactor;
    }

    public float getWtrFactor() {
        return _wtrFactor;
    }

    public void setWtrFactor(float _wtrFactor) {
        this._wtrFactor = _wtrFactor;
    }

    /**
     * Separate from _guid_tx; Id() and the category lookups use the guid, not this number.
     */
    public String get_loss_id_nb() {
        return _loss_id_nb;
    }

    public void set_loss_id_nb(String _loss_id_nb) {
        this._loss_id_nb = _loss_id_nb;
    }

    public String get_loss_cause() {
        return _loss_cause;
    }

    public void set_loss_cause(String loss_cause) {
        this._loss_cause = loss_cause;
    }

    public String get_loss_dt() {
        return _loss_dt;
    }

    public void set_loss_dt(String loss_dt) {
        this._loss_dt = loss_dt;
    }

    public String get_franid() {
        return _franid;
    }

    public void set_franid(String franid) {
        this._franid = franid;
    }


    public String get_pri_acct_cd() {
        return _pri_acct_cd;
    }

    public void set_pri_acct_cd(String _pri_acct_cd) {
        this._pri_acct_cd = _pri_acct_cd;
    }

    public String get_loss_nm() {
        return _loss_nm;
    }

    public void set_loss_nm(String _loss_nm) {
        this._loss_nm = _loss_nm;
    }


    public String get_address_city() {
        return _address_city;
    }

    public void set_address_city(String address_city) {
        this._address_city = address_city;
    }

    public String get_address_state_nm() {
        return _address_state_nm;
    }

    public void set_address_state_nm(String address_state_nm) {
        this._address_state_nm = address_state_nm;
    }

    public String get_address_zip_cd() {
        return _address_zip_cd;
    }

    public void set_address_zip_cd(String address_zip_cd) {
        this._address_zip_cd = address_zip_cd;
    }

    public String get_address_country_nm() {
        return _address_country_nm;
    }

    public void set_address_country_nm(String address_country_nm) {
        this._address_country_nm = address_country_nm;
    }

    public String get_address_type() {
        return _address_type;
    }

    public void set_address_type(String address_type) {
        this._address_type = address_type;
    }

    /**
     * Extension and phone type are not decoded, unlike getPhoneNb.
     */
    public String get_phone_ext() {
        return _phone_ext;
    }

    public void set_phone_ext(String phone_ext) {
        this._phone_ext = phone_ext;
    }

    public String get_phone_type() {
        return _phone_type;
    }

    public void set_phone_type(String phone_type) {
        this._phone_type = phone_type;
    }

    public String get_locations() {
        return _locations;
    }

    public void set_locations(String locations) {
        this._locations = locations;
    }

    public String get_user_id_nb() {
        return _user_id_nb;
    }

    public void set_user_id_nb(String user_id_nb) {
        this._user_id_nb = user_id_nb;
    }

    public String get_loss_stat_cd() {
        return _loss_stat_cd;
    }

    public void set_loss_stat_cd(String loss_stat_cd) {
        this._loss_stat_cd = loss_stat_cd;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String active) {
        this._active = active;
    }

    public String get_deviceStatus() {
        return _deviceStatus;
    }

    public void set_deviceStatus(String deviceStatus) {
        this._deviceStatus = deviceStatus;
    }

    public String get_lossChanged() {
        return _lossChanged;
    }

    public void set_lossChanged(String lossChanged) {
        this._lossChanged = lossChanged;
    }

    public String get_lossAppointDt() {
        return _lossAppointDt;
    }

    public void set_lossAppointDt(String lossAppointDt) {
        this._lossAppointDt = lossAppointDt;
    }


    public String get_lossInsuranceNm() {
        return _lossInsuranceNm;
    }

    public void set_lossInsuranceNm(String lossInsuranceNm) {
        this._lossInsuranceNm = lossInsuranceNm;
    }

    public String get_claimType() {
        return _claimType;
    }

    public void set_claimType(String claimType) {
        this._claimType = claimType;
    }

    public String get_assignType() {
        return _assignType;
    }

    public void set_assignType(String assignType) {
        this._assignType = assignType;
    }

    public String get_setting() {
        return _setting;
    }

    public void set_setting(String setting) {
        this._setting = setting;
    }

    public String get_propertyAssociate() {
        return _propertyAssociate;
    }

    public void set_propertyAssociate(String propertyAssociate) {
        this._propertyAssociate = propertyAssociate;
    }

    public int get_versionNum() {
        return _versionNum;
    }

    public void set_versionNum(int _versionNum) {
        this._versionNum = _versionNum;
    }

    public String get_tpa() {
        return _tpa;
    }

    public void set_tpa(String _tpa) {
        this._tpa = _tpa;
    }

    public String get_lossSrc() {
        return _lossSrc;
    }

    public void set_lossSrc(String lossSrc) {
        this._lossSrc = lossSrc;
    }


    /**
     * Mold flag is held as text, not as a boolean, and returned unchanged.
     */
    public String get_isMoldPresent() {
        return _isMoldPresent;
    }

    public void set_isMoldPresent(String _isMoldPresent) {
        this._isMoldPresent = _isMoldPresent;
    }


    public String get_creationDt() {
        return _creationDt;
    }

    public void set_creationDt(String _creationDt) {
        this._creationDt = _creationDt;
    }

    public String get_guid_tx() {
        return _guid_tx;
    }

    /**
     * Changing the guid changes both Id() and the key that later category and class lookups pass
     * to GenericDAO.
     */
    public void set_guid_tx(String _guid_tx) {
        this._guid_tx = _guid_tx;
    }

    public String get_jobType() {
        return _jobType;
    }

    public void set_jobType(String _jobType) {
        this._jobType = _jobType;
    }

    public String getRefSourceType() {
        return refSourceType;
    }

    public void setRefSourceType(String refSourceType) {
        this.refSourceType = refSourceType;
    }

    public String getRefSourceDtl() {
        return refSourceDtl;
    }

    public void setRefSourceDtl(String refSourceDtl) {
        this.refSourceDtl = refSourceDtl;
    }

    public String getCreationUid() {
        return creationUid;
    }

    public void setCreationUid(String creationUid) {
        this.creationUid = creationUid;
    }

    public String getUpdateUid() {
        return updateUid;
    }

    public void setUpdateUid(String updateUid) {
        this.updateUid = updateUid;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }

    /**
     * Decodes and then maps %26 to &, like Name(); the first, middle, last name and email tenant
     * getters only decode.
     */
    public String getTenantFullName() {
        String _tenantNm = decryptValueIfEncrypted(_tenantFullName);
        return _tenantNm.replace("%26", "&");
    }

    public void setTenantFullName(String _tenantFullName) {
        this._tenantFullName = _tenantFullName;
    }

    public String getTenantFirstName() {
        return decryptValueIfEncrypted(_tenantFirstName);
    }

    public void setTenantFirstName(String _tenantFirstName) {
        this._tenantFirstName = _tenantFirstName;
    }

    public String getTenantMiddleName() {
        return decryptValueIfEncrypted(_tenantMiddleName);
    }

    public void setTenantMiddleName(String _tenantMiddleName) {
        this._tenantMiddleName = _tenantMiddleName;
    }

    public String getTenantLastName() {
        return decryptValueIfEncrypted(_tenantLastName);
    }

    public void setTenantLastName(String _tenantLastName) {
        this._tenantLastName = _tenantLastName;
    }

    public String getTenantEmailAddress() {
        return decryptValueIfEncrypted(_tenantEmailAddress);
    }

    public void setTenantEmailAddress(String _tenantEmailAddress) {
        this._tenantEmailAddress = _tenantEmailAddress;
    }

    /**
     * Joins the decoded first, middle and last names with single spaces, skipping parts
     * StringUtil.isEmpty treats as empty. For example, first "First", empty middle and last "Last"
     * give "First Last", and three empty parts give "". No %26 decoding is applied.
     */
    public String getContactFullName() {
        String _fName = getContactFName();
        String _mName = getContactMName();
        String _lName = getContactLName();
        StringBuilder buffer = new StringBuilder();
        if (!StringUtil.isEmpty(_fName)) {
            buffer.append(_fName);
        }
        if (!StringUtil.isEmpty(_mName)) {
            // A space is added only when something already precedes, so a missing first name
            // leaves no leading space.
            if (buffer.length() > 0) {
                buffer.append(" ");
            }
            buffer.append(_mName);
        }

        if (!StringUtil.isEmpty(_lName)) {
            if (buffer.length() > 0) {
                buffer.append(" ");
            }
            buffer.append(_lName);
        }
        return buffer.toString();

    }

    /**
     * The single switch behind every decoding getter. It rechecks isEncrypted() on each call, so
     * the same stored value comes back decoded or raw depending on the current flag.
     */
    private String decryptValueIfEncrypted(String value) {
        return isEncrypted() ? StringUtil.getDecodedData1(value) : value;
    }

    /**
     * typeOfLoss is separate from _jobType and _loss_cause; each has its own setter.
     */
    public String getTypeOfLoss() {
        return typeOfLoss;
    }

    public void setTypeOfLoss(String typeOfLoss) {
        this.typeOfLoss = typeOfLoss;
    }

    /** The loss's class id as stored in LOSS.CLS_ID_NB ("0" when empty). */
    public String get_lossclass() {
        // Each call invokes GenericDAO.getLossCatAndClass with the current guid and takes element
        // 1. Nothing is cached, so reading both class and category makes two calls.
        return GenericDAO.getLossCatAndClass(_guid_tx)[1];
    }

    /** The loss's category id as stored in LOSS.CAT_ID_NB ("0" when empty). */
    public String get_losscategory() {
        // Element 0 of the same lookup that get_lossclass indexes at 1, so the returned array must
        // keep category first and class second.
        return GenericDAO.getLossCatAndClass(_guid_tx)[0];
    }

}
