/*
 * Key-value record tied to a work-order template. Each instance links a key code and its value to
 * a template id, a job number and a _franId. It also holds a key type, an active flag,
 * _waTemplateDetIdNb, creator fields and a store id. All values are strings passed straight
 * through getter-setter pairs.
 */
package com.fenrotix.mitigation.beans;

public class WoTemplateDetails {

	private String _woTemplateDetId;
	private String _woTemplateId;
	private String _jobNo;
	private String _franId;
	/**
	 * _keyCode and _keyType travel with _value, which stays text whatever the type, so any parsing
	 * is left to the reader.
	 */
	private String _keyCode;
	private String _value;
	private String _active;
	private String _waTemplateDetIdNb;
	/**
	 * _createdBy and _creationUserId are separate fields set on their own, and nothing here keeps
	 * them in step.
	 */
	private String _createdBy;
	private String _creationDt;
	private String _creationUserId;
	private String _storeIdTx;
	private String _keyType;

	public WoTemplateDetails() {
	}

	public String get_woTemplateDetId() {
		return _woTemplateDetId;
	}

	public void set_woTemplateDetId(String woTemplateDetId) {
		this._woTemplateDetId = woTemplateDetId;
	}

	public String get_woTemplateId() {
		return _woTemplateId;
	}

	public void set_woTemplateId(String woTemplateId) {
		this._woTemplateId = woTemplateId;
	}

	public String get_jobNo() {
		return _jobNo;
	}

	public void set_jobNo(String jobNo) {
		this._jobNo = jobNo;
	}

	public String get_franId() {
		return _franId;
	}

	public void set_franId(String franId) {
		this._franId = franId;
	}

	public String get_keyCode() {
		return _keyCode;
	}

	public void set_keyCode(String keyCode) {
		this._keyCode = keyCode;
	}

	public String get_value() {
		return _value;
	}

	public void set_value(String value) {
		this._value = value;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String active) {
		this._active = active;
	}

	public String get_waTemplateDetIdNb() {
		return _waTemplateDetIdNb;
	}

	public void set_waTemplateDetIdNb(String waTemplateDetIdNb) {
		this._waTemplateDetIdNb = waTemplateDetIdNb;
	}

	public String get_createdBy() {
		return _createdBy;
	}

	public void set_createdBy(String createdBy) {
		this._createdBy = createdBy;
	}

	public String get_creationDt() {
		return _creationDt;
	}

	public void set_creationDt(String creationDt) {
		this._creationDt = creationDt;
	}

	public String get_creationUserId() {
		return _creationUserId;
	}

	public void set_creationUserId(String creationUserId) {
		this._creationUserId = creationUserId;
	}

	public String get_storeIdTx() {
		return _storeIdTx;
	}

	public void set_storeIdTx(String storeIdTx) {
		this._storeIdTx = storeIdTx;
	}

	public String get_keyType() {
		return _keyType;
	}

	public void set_keyType(String keyType) {
		this._keyType = keyType;
	}
}
