/*
 * Top-level worksheet record holding its id and name, _workSheetPubIn, _franId, _priAcctCd, a
 * name-order number, a vendor code, creation and update audit fields, and an active flag. Every
 * field is a string behind a plain getter-setter pair. No method here derives, checks or relates
 * one value to another.
 */
package com.fenrotix.mitigation.beans;

public class WorksheetMaster {
	private String _workSheetIdNb;
	private String _workSheetName;
	/**
	 * _workSheetPubIn is text, not a boolean, so readers compare it against whatever values the
	 * writer used.
	 */
	private String _workSheetPubIn;
	private String _franId;
	private String _priAcctCd;
	/**
	 * The order number is kept as text, so numeric ordering needs parsing first; as strings, "10"
	 * sorts before "9".
	 */
	private String _workSheetNmOrdNb;
	private String _creationUserId;
	private String _creationDt;
	private String _updateUserId;
	private String _updateDt;
	/**
	 * The vendor code is held as given, with no check against the vendor codes on worksheet items.
	 */
	private String _vendorCode;
	private String _active;

	public WorksheetMaster() {
	}

	public String get_workSheetIdNb() {
		return _workSheetIdNb;
	}

	public void set_workSheetIdNb(String workSheetIdNb) {
		_workSheetIdNb = workSheetIdNb;
	}

	public String get_workSheetName() {
		return _workSheetName;
	}

	public void set_workSheetName(String workSheetName) {
		_workSheetName = workSheetName;
	}

	public String get_workSheetPubIn() {
		return _workSheetPubIn;
	}

	public void set_workSheetPubIn(String workSheetPubIn) {
		_workSheetPubIn = workSheetPubIn;
	}

	public String get_franId() {
		return _franId;
	}

	public void set_franId(String franId) {
		_franId = franId;
	}

	public String get_priAcctCd() {
		return _priAcctCd;
	}

	public void set_priAcctCd(String priAcctCd) {
		_priAcctCd = priAcctCd;
	}

	public String get_workSheetNmOrdNb() {
		return _workSheetNmOrdNb;
	}

	public void set_workSheetNmOrdNb(String workSheetNmOrdNb) {
		_workSheetNmOrdNb = workSheetNmOrdNb;
	}

	public String get_creationUserId() {
		return _creationUserId;
	}

	public void set_creationUserId(String creationUserId) {
		_creationUserId = creationUserId;
	}

	public String get_creationDt() {
		return _creationDt;
	}

	public void set_creationDt(String creationDt) {
		_creationDt = creationDt;
	}

	public String get_updateUserId() {
		return _updateUserId;
	}

	public void set_updateUserId(String updateUserId) {
		_updateUserId = updateUserId;
	}

	public String get_updateDt() {
		return _updateDt;
	}

	public void set_updateDt(String updateDt) {
		_updateDt = updateDt;
	}

	public String get_vendorCode() {
		return _vendorCode;
	}

	public void set_vendorCode(String vendorCode) {
		_vendorCode = vendorCode;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String active) {
		_active = active;
	}
}
