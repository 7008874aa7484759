/*
 * Holds a price list's id, name, description, vendor code, creation and update user ids and dates,
 * effective date, active flag and _prFranId, all as strings with plain accessors. Dates and the
 * active flag are kept as text and are never parsed here.
 */
package com.fenrotix.mitigation.beans.custompricing;

public class PriceLists{
	
	/**
	 * _prlId and _prlName are public, so callers can read or write them directly as well as
	 * through the accessors. Both routes use the same storage, so a direct write shows up in the
	 * getter.
	 */
	public String _prlId;
	public String _prlName;
	private String _prlDesc;
	private String _vendorCode;
	private String _creationUserId;
	private String _creationDt;
	private String _updateUserId;
	private String _updateDt;
	/**
	 * Kept as unparsed text like the other dates; any comparison is left to callers.
	 */
	private String _effDt;
    private String _active;
    private String _prFranId;
    

	public String get_prlId() {
		return _prlId;
	}
	public void set_prlId(String _prlId) {
		this._prlId = _prlId;
	}
	public String get_prlName() {
		return _prlName;
	}
	public void set_prlName(String _prlName) {
		this._prlName = _prlName;
	}
	public String get_prlDesc() {
		return _prlDesc;
	}
	public void set_prlDesc(String _prlDesc) {
		this._prlDesc = _prlDesc;
	}
	public String get_vendorCode() {
		return _vendorCode;
	}
	public void set_vendorCode(String _vendorCode) {
		this._vendorCode = _vendorCode;
	}
	public String get_creationUserId() {
		return _creationUserId;
	}
	public void set_creationUserId(String _creationUserId) {
		this._creationUserId = _creationUserId;
	}
	public String get_creationDt() {
		return _creationDt;
	}
	public void set_creationDt(String _creationDt) {
		this._creationDt = _creationDt;
	}
	public String get_updateUserId() {
		return _updateUserId;
	}
	public void set_updateUserId(String _updateUserId) {
		this._updateUserId = _updateUserId;
	}
	public String get_updateDt() {
		return _updateDt;
	}
	public void set_updateDt(String _updateDt) {
		this._updateDt = _updateDt;
	}
	public String get_effDt() {
		return _effDt;
	}
	public void set_effDt(String _effDt) {
		this._effDt = _effDt;
	}
	public String get_active() {
		return _active;
	}
	public void set_active(String _active) {
		this._active = _active;
	}
	public String get_prFranId() {
		return _prFranId;
	}
	public void set_prFranId(String _prFranId) {
		this._prFranId = _prFranId;
	}
	
	
}
