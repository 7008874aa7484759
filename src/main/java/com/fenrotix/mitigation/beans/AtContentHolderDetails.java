/*
 * Holds a detail record with its own guid, a parent guid, a barcode, a name and _entityCatCode,
 * all strings stored and returned unchanged.
 */
package com.fenrotix.mitigation.beans;

public class AtContentHolderDetails {
	private String _guid;
	private String _parentGuid;
	/**
	 * Public, so it can be written directly without set_barcode, while the other four fields are
	 * private.
	 */
	public String _barcode;
	private String _name;
	private String _entityCatCode;

	public String get_guid() {
		return _guid;
	}

	public void set_guid(String _guid) {
		this._guid = _guid;
	}

	public String get_parentGuid() {
		return _parentGuid;
	}

	public void set_parentGuid(String _parentGuid) {
		this._parentGuid = _parentGuid;
	}

	public String get_barcode() {
		return _barcode;
	}

	public void set_barcode(String _barcode) {
		this._barcode = _barcode;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String get_entityCatCode() {
		return _entityCatCode;
	}

	public void set_entityCatCode(String _entityCatCode) {
		this._entityCatCode = _entityCatCode;
	}

}
