/*
 * Holds one phone entry as private text fields with plain getters and setters. All seven fields,
 * including the number and extension, are Strings stored as given, so a number keeps any
 * formatting the caller used and nothing is validated.
 */
package com.fenrotix.mitigation.beans;

public class Phone {
	/**
	 * Every field starts null until its setter is called.
	 */
	private String _guid_tx, _parent_id_tx, _phone_type, _phone_intl_cd,
			_phone_nb, _phone_ext, _phone_pri_in;

	public String get_parent_id_tx() {
		return _parent_id_tx;
	}

	public void set_parent_id_tx(String _parent_id_tx) {
		this._parent_id_tx = _parent_id_tx;
	}

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String _guid_tx) {
		this._guid_tx = _guid_tx;
	}

	public String get_phone_type() {
		return _phone_type;
	}

	public void set_phone_type(String _phone_type) {
		this._phone_type = _phone_type;
	}

	public String get_phone_intl_cd() {
		return _phone_intl_cd;
	}

	public void set_phone_intl_cd(String _phone_intl_cd) {
		this._phone_intl_cd = _phone_intl_cd;
	}

	public String get_phone_nb() {
		return _phone_nb;
	}

	public void set_phone_nb(String _phone_nb) {
		this._phone_nb = _phone_nb;
	}

	public String get_phone_ext() {
		return _phone_ext;
	}

	public void set_phone_ext(String _phone_ext) {
		this._phone_ext = _phone_ext;
	}

	public String get_phone_pri_in() {
		return _phone_pri_in;
	}

	public void set_phone_pri_in(String _phone_pri_in) {
		this._phone_pri_in = _phone_pri_in;
	}
}
