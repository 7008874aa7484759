/*
 * Holds a content item's guid, name, barcode, active flag and _entityCatCode as strings.
 */
package com.fenrotix.mitigation.beans;

public class AtContentHolder {
	/**
	 * _guidTx, _barCode and _entityCatCode are public, so callers can change them directly as well
	 * as through their setters, while _name and _active are reachable only through accessors.
	 */
	public String _guidTx;
	private String _name;
	public String _barCode;
	private String _active;
	public String _entityCatCode;

	public String get_guidTx() {
		return _guidTx;
	}

	public void set_guidTx(String _guidTx) {
		this._guidTx = _guidTx;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String get_barCode() {
		return _barCode;
	}

	public void set_barCode(String _barCode) {
		this._barCode = _barCode;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	public String get_entityCatCode() {
		return _entityCatCode;
	}

	public void set_entityCatCode(String _entityCatCode) {
		this._entityCatCode = _entityCatCode;
	}

}
