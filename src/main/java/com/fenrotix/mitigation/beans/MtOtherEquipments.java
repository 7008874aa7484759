/*
 * Holds one entry of other equipment as public text fields, each also reachable through a getter
 * and setter that store the value unchanged. Nothing is parsed or validated, so the type, color
 * and active values are whatever the caller supplied.
 */
package com.fenrotix.mitigation.beans;

public class MtOtherEquipments {
	/**
	 * All fields are public Strings, so direct assignment and the setters have the same effect.
	 */
	public String _equipId,_equipNm,_equipType,_equipTypeNm,_franId,_priAcctCd,_lBl,_color,_guidTx,_active;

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

	public String get_equipTypeNm() {
		return _equipTypeNm;
	}

	public void set_equipTypeNm(String _equipTypeNm) {
		this._equipTypeNm = _equipTypeNm;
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

	public String get_lBl() {
		return _lBl;
	}

	public void set_lBl(String _lBl) {
		this._lBl = _lBl;
	}

	public String get_color() {
		return _color;
	}

	public void set_color(String _color) {
		this._color = _color;
	}

	public String get_guidTx() {
		return _guidTx;
	}

	public void set_guidTx(String _guidTx) {
		this._guidTx = _guidTx;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}
	
}
