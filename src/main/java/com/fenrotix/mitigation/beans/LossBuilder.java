/*
 * Collects the column values of one loss record into a single ContentValues map through chained
 * setters. Each setter puts one fixed key and returns the same builder. Names, addresses and
 * tenant names pass through StringUtil.replaceSpecialCharsAndEncode, while claim number, email and
 * phone values go through StringUtil.getEncodedData; the rest are stored as given. The setters can
 * be called in any order, and toContentValues then hands over the map.
 */
package com.fenrotix.mitigation.beans;

import android.content.ContentValues;

import com.fenrotix.mitigation.util.string.StringUtil;

public class LossBuilder {

	/**
	 * One map per builder, created in the constructor. ContentValues.put overwrites an existing
	 * key, so calling the same setter twice keeps only the last value.
	 */
	private ContentValues _lossKeyValues;

	public LossBuilder() {
		_lossKeyValues = new ContentValues();
	}

	/**
	 * Stored as given under GUID_TX; unlike the name and contact setters, no encoding is applied.
	 */
	public LossBuilder setUniqueId(String id) {
		_lossKeyValues.put("GUID_TX", id);
		return this;
	}

	/**
	 * Only keys whose setters are called appear in the map, so an unset field is absent rather
	 * than present with a null value.
	 */
	public LossBuilder setContactName(String contactName) {
		_lossKeyValues.put("CONTACT_NM", StringUtil.replaceSpecialCharsAndEncode(contactName));
		return this;
	}

	public LossBuilder setOwnerFirstName(String firstName) {
		_lossKeyValues.put("CONTACT_F_NM", StringUtil.replaceSpecialCharsAndEncode(firstName));
		return this;
	}

	public LossBuilder setOwnerMiddleName(String middleName) {
		_lossKeyValues.put("CONTACT_M_NM", StringUtil.replaceSpecialCharsAndEncode(middleName));
		return this;
	}

	public LossBuilder setOwnerLastName(String lastName) {
		_lossKeyValues.put("CONTACT_L_NM", StringUtil.replaceSpecialCharsAndEncode(lastName));
		return this;
	}

	/**
	 * Takes a long, so LOSS_NM is stored as a numeric value, the same type as LOSS_ID_NB, not as
	 * text.
	 */
	public LossBuilder setLossName(long id) {
		_lossKeyValues.put("LOSS_NM", id);
		return this;
	}

	public LossBuilder setLossIDNumber(long id) {
		_lossKeyValues.put("LOSS_ID_NB", id);
		return this;
	}

	/**
	 * Claim number, email and phone use getEncodedData without the special-character replacement
	 * that names and addresses get. Switching a field between the two helpers changes what is
	 * stored for it.
	 */
	public LossBuilder setLossClaimNumber(String claimNumber) {
		_lossKeyValues.put("LOSS_CLAIM_NB", StringUtil.getEncodedData(claimNumber));
		return this;
	}

	public LossBuilder setContactEmailAddress(String emailAddress) {
		_lossKeyValues.put("CONTACT_EMAIL_TX", StringUtil.getEncodedData(emailAddress));
		return this;
	}

	public LossBuilder setOwnerAddress(String ownerAddress) {
		_lossKeyValues.put("ADDRESS_TX", StringUtil.replaceSpecialCharsAndEncode(ownerAddress));
		return this;
	}

	/**
	 * ADDRESS_CITY and ADDRESS_CITY_NM are separate keys filled by separate setters, and neither
	 * setter fills the other.
	 */
	public LossBuilder setOwnerAddressCity(String ownerAddressCity) {
		_lossKeyValues.put("ADDRESS_CITY", ownerAddressCity);
		return this;
	}

	public LossBuilder setOwnerAddressCityName(String ownerAddressCityName) {
		_lossKeyValues.put("ADDRESS_CITY_NM", ownerAddressCityName);
		return this;
	}

	public LossBuilder setOwnerAddressState(String ownerAddressState) {
		_lossKeyValues.put("ADDRESS_STATE_NM", ownerAddressState);
		return this;
	}

	public LossBuilder setOwnerCountryName(String ownerCountryName) {
		_lossKeyValues.put("ADDRESS_COUNTRY_NM", ownerCountryName);
		return this;
	}

	public LossBuilder setOwnerZipCode(String ownerZipCode) {
		_lossKeyValues.put("ADDRESS_ZIP_CD", ownerZipCode);
		return this;
	}

	public LossBuilder setOwnerCounty(String ownerCounty) {
		_lossKeyValues.put("ADDRESS_COUNTY", ownerCounty);
		return this;
	}

	public LossBuilder setAddressLossCause(String addressLossCause) {
		_lossKeyValues.put("LOSS_CAUSE", addressLossCause);
		return this;
	}

	public LossBuilder setOwnerPhoneNumber(String phoneNumber) {
		_lossKeyValues.put("PHONE_NB", StringUtil.getEncodedData(phoneNumber));
		return this;
	}

	public LossBuilder setPhoneType(String phoneType) {
		_lossKeyValues.put("PHONE_TYPE", phoneType);
		return this;
	}

	public LossBuilder setPhoneExtension(String phoneExtension) {
		_lossKeyValues.put("PHONE_EXT", phoneExtension);
		return this;
	}

	public LossBuilder setAssignmentType(String assignmentType) {
		_lossKeyValues.put("ASSIGNMENTTYPE", assignmentType);
		return this;
	}

	public LossBuilder setClaimType(String claimType) {
		_lossKeyValues.put("CLAIMTYPE", claimType);
		return this;
	}

	public LossBuilder setInsuranceName(String insuranceName) {
		_lossKeyValues.put("INSURANCE_NM", insuranceName);
		return this;
	}

	public LossBuilder setPropertyAssociate(String propertyAssociate) {
		_lossKeyValues.put("PROPERTY_ASSOCIATE", propertyAssociate);
		return this;
	}

	public LossBuilder setSetting(String setting) {
		_lossKeyValues.put("SETTING", setting);
		return this;
	}

	public LossBuilder setDeviceStatus(String deviceStatus) {
		_lossKeyValues.put("DEVICE_STATUS", deviceStatus);
		return this;
	}

	public LossBuilder setIsChanged(String isChanged) {
		_lossKeyValues.put("IS_CHANGED", isChanged);
		return this;
	}

	/**
	 * The only int-valued key: DIRTY is stored as an Integer, while IS_CHANGED and the other
	 * status setters store Strings.
	 */
	public LossBuilder setDirtyStatus(int dirtyStatus) {
		_lossKeyValues.put("DIRTY", dirtyStatus);
		return this;
	}

	public LossBuilder setSourceOfLoss(String sourceOfLoss) {
		_lossKeyValues.put("SOURCE_OF_LOSS", sourceOfLoss);
		return this;
	}

	public LossBuilder setAffiliationCode(String AffiliationCode) {
		_lossKeyValues.put("AFFILIATION_CD", AffiliationCode);
		return this;
	}

	public LossBuilder setJobType(String jobType) {
		_lossKeyValues.put("JOB_TYPE", jobType);
		return this;
	}

	public LossBuilder setReferralSourceType(String referralSourceType) {
		_lossKeyValues.put("REFERRAL_SOURCE_TYPE", referralSourceType);
		return this;
	}

	public LossBuilder setReferralSourceDetail(String referralSourceDetail) {
		_lossKeyValues.put("REFERRAL_SOURCE_DTL", referralSourceDetail);
		return this;
	}

	/**
	 * ISENCRYPTED is stored exactly as passed in and is not derived from the encoding the other
	 * setters apply.
	 */
	public LossBuilder setEncryptedStatus(String isEncrypted) {
		_lossKeyValues.put("ISENCRYPTED", isEncrypted);
		return this;
	}

	public LossBuilder setTenantFullName(String tenantFullName) {
		_lossKeyValues.put("TENANT_FULL_NAME", StringUtil.replaceSpecialCharsAndEncode(tenantFullName));
		return this;
	}

	public LossBuilder setTenantFirstName(String tenantFirstName) {
		_lossKeyValues.put("TENANT_FIRST_NAME", StringUtil.replaceSpecialCharsAndEncode(tenantFirstName));
		return this;
	}

	public LossBuilder setTenantMiddleName(String tenantMiddleName) {
		_lossKeyValues.put("TENANT_MIDDLE_NAME", StringUtil.replaceSpecialCharsAndEncode(tenantMiddleName));
		return this;
	}

	public LossBuilder setTenantLastName(String tenantLastName) {
		_lossKeyValues.put("TENANT_LAST_NAME", StringUtil.replaceSpecialCharsAndEncode(tenantLastName));
		return this;
	}

	/**
	 * Like the owner email, the tenant email goes through getEncodedData, whereas the four tenant
	 * name setters above use replaceSpecialCharsAndEncode.
	 */
	public LossBuilder setTenantEmailAddress(String tenantEmailAddress) {
		_lossKeyValues.put("TENANT_EMAIL", StringUtil.getEncodedData(tenantEmailAddress));
		return this;
	}

	/**
	 * The date, timestamp and user-id setters store Strings unchanged, so their format is whatever
	 * the caller supplies.
	 */
	public LossBuilder setUpdatedDate(String updatedDate) {
		_lossKeyValues.put("UPDATE_DT", updatedDate);
		return this;
	}

	public LossBuilder setUpdatedByUserId(String updatedByUserId) {
		_lossKeyValues.put("UPDATE_USER_ID", updatedByUserId);
		return this;
	}

	public LossBuilder setUpdatedTimeStamp(String updatedTimeStamp) {
		_lossKeyValues.put("UPDATE_TS", updatedTimeStamp);
		return this;
	}

	public LossBuilder setCreationDate(String creationDate) {
		_lossKeyValues.put("CREATION_DT", creationDate);
		return this;
	}

	public LossBuilder setCreatedByUserId(String createdByUserId) {
		_lossKeyValues.put("CREATION_USER_ID", createdByUserId);
		return this;
	}

	/**
	 * FRANID, USER_ID_NB and PRI_ACCT_CD are stored unencoded, as given.
	 */
	public LossBuilder setFranchiseeId(String franchiseeId) {
		_lossKeyValues.put("FRANID", franchiseeId);
		return this;
	}

	public LossBuilder setUserId(String userId) {
		_lossKeyValues.put("USER_ID_NB", userId);
		return this;
	}

	public LossBuilder setPrimaryAccountCode(String primaryAccountCode) {
		_lossKeyValues.put("PRI_ACCT_CD", primaryAccountCode);
		return this;
	}

	public LossBuilder setLossDate(String lossDate) {
		_lossKeyValues.put("LOSS_DT", lossDate);
		return this;
	}

	/**
	 * Returns the builder's own map, not a copy, so setters called afterwards still change the
	 * returned object.
	 */
	public android.content.ContentValues toContentValues() {
		return _lossKeyValues;
	}

}
