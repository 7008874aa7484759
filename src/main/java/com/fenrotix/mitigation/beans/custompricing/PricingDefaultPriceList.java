/*
 * Holds an _id, a _prlId, a _parentIdTx and an active flag as strings, with a plain getter and
 * setter each and no validation.
 */
package com.fenrotix.mitigation.beans.custompricing;

public class PricingDefaultPriceList {
	private String _id;
	private String _prlId;
	private String _parentIdTx;
	private String _active;
		
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get_prlId() {
		return _prlId;
	}
	public void set_prlId(String _prlId) {
		this._prlId = _prlId;
	}
	public String get_parentIdTx() {
		return _parentIdTx;
	}
	public void set_parentIdTx(String _parentIdTx) {
		this._parentIdTx = _parentIdTx;
	}
	public String get_active() {
		return _active;
	}
	public void set_active(String _active) {
		this._active = _active;
	}	
		
}
