/*
 * Plain holder for one signature type record, covering id, name, type, description, GUID, active
 * flag, _franId, _pri_acct_cd and a signature date value with its description. Every field is a
 * string that stays null until its setter runs; nothing is validated or converted.
 */
package com.fenrotix.mitigation.beans;

public class SignatureType {

	private String _signIdNb;
	private String _signName;
	private String _signType;
	private String _signDesc;
	private String _guidText;
	/**
	 * Active is text rather than a boolean, so callers must agree on the values it holds.
	 */
	private String _active;
	private String _franId;
	private String _pri_acct_cd;
	/**
	 * The date is kept as text; no parsing or format is applied here.
	 */
	private String _sig_date_value;
	private String _sig_date_desc;

	public String get_signIdNb() {
		return _signIdNb;
	}

	public void set_signIdNb(String idNb) {
		_signIdNb = idNb;
	}

	public String get_signName() {
		return _signName;
	}

	public void set_signName(String name) {
		_signName = name;
	}

	public String get_signType() {
		return _signType;
	}

	public void set_signType(String type) {
		_signType = type;
	}

	public String get_signDesc() {
		return _signDesc;
	}

	public void set_signDesc(String desc) {
		_signDesc = desc;
	}

	public String get_guidText() {
		return _guidText;
	}

	public void set_guidText(String guidText) {
		_guidText = guidText;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String active) {
		_active = active;
	}

	public String get_franId() {
		return _franId;
	}

	public void set_franId(String franId) {
		_franId = franId;
	}

	public String get_pri_acct_cd() {
		return _pri_acct_cd;
	}

	public void set_pri_acct_cd(String primAcctCode) {
		_pri_acct_cd = primAcctCode;
	}

	public String get_sig_date_value() {
		return _sig_date_value;
	}

	public void set_sig_date_value(String sigDateVal) {
		_sig_date_value = sigDateVal;
	}

	public String get_sig_date_desc() {
		return _sig_date_desc;
	}

	public void set_sig_date_desc(String sigDateDesc) {
		_sig_date_desc = sigDateDesc;
	}

}
