/*
 * Carries a GUID text, a _prlId and a ZIP code as strings through plain getters and setters, with
 * no validation or formatting of the ZIP value.
 */
package com.fenrotix.mitigation.beans.custompricing;

public class CustomPriceZipCodes {
	private String _guidTx;
	private String _prlId;
	private String _zipCode;
	
	public String get_guidTx() {
		return _guidTx;
	}
	public void set_guidTx(String _guidTx) {
		this._guidTx = _guidTx;
	}
	public String get_prlId() {
		return _prlId;
	}
	public void set_prlId(String _prlId) {
		this._prlId = _prlId;
	}
	public String get_zipCode() {
		return _zipCode;
	}
	public void set_zipCode(String _zipCode) {
		this._zipCode = _zipCode;
	}
	
}
