/*
 * Holds one equipment record as text fields, each with a plain getter and setter that store the
 * value as given, with no parsing or checks. Most fields are public and can also be assigned
 * directly. Only the update user id and update date are private, so they are reached only through
 * their accessors.
 */
package com.fenrotix.mitigation.beans;

public class MtEquipments {
	/**
	 * Every value, including ids, type and the temp fields, is a String, so numeric or date
	 * comparisons are left to callers.
	 */
	public String _equipId,_equipNm,_equipType,_equipNb,_guidTx,_franId,_priAcctCd,_active,_temp1,_temp2,_crUserId,_crDate;
	/**
	 * These two can only be changed through set_upUserId and set_upDate.
	 */
	private String _upUserId, _upDate;

	public String get_equipId() {
		return _equipId;
	}

	public void set_equipId(String _equipId) {
		this._equipId = _equipId;
	}

	public String get_equipNm() {
		return _equipNm;
	}

	public void set_equipNm(String _equipNm) {
		this._equipNm = _equipNm;
	}

	public String get_equipType() {
		return _equipType;
	}

	public void set_equipType(String _equipType) {
		this._equipType = _equipType;
	}

	public String get_equipNb() {
		return _equipNb;
	}

	public void set_equipNb(String _equipNb) {
		this._equipNb = _equipNb;
	}

	public String get_guidTx() {
		return _guidTx;
	}

	public void set_guidTx(String _guidTx) {
		this._guidTx = _guidTx;
	}

	public String get_franId() {
		return _franId;
	}

	public void set_franId(String _franId) {
		this._franId = _franId;
	}

	public String get_priAcctCd() {
		return _priAcctCd;
	}

	public void set_priAcctCd(String _priAcctCd) {
		this._priAcctCd = _priAcctCd;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	public String get_temp1() {
		return _temp1;
	}

	public void set_temp1(String _temp1) {
		this._temp1 = _temp1;
	}

	public String get_temp2() {
		return _temp2;
	}

	public void set_temp2(String _temp2) {
		this._temp2 = _temp2;
	}

	public String get_crUserId() {
		return _crUserId;
	}

	public void set_crUserId(String _crUserId) {
		this._crUserId = _crUserId;
	}

	public String get_crDate() {
		return _crDate;
	}

	public void set_crDate(String _crDate) {
		this._crDate = _crDate;
	}
	
	public String get_upUserId() {
		return _upUserId;
	}

	public void set_upUserId(String _upUserId) {
		this._upUserId = _upUserId;
	}
	public String get_upDate() {
		return _upDate;
	}

	public void set_upDate(String _upDate) {
		this._upDate = _upDate;
	}
	
}
