/*
 * Plain holder for one source entry: a GUID and two text values, each read and replaced through
 * its own getter and setter with no checks.
 */
package com.fenrotix.mitigation.beans;

public class LossSource {

	private String _guidTx;
	private String _sourceCdTx;
	private String _sourceDsTx;

	public String get_guidTx() {
		return _guidTx;
	}

	public void set_guidTx(String _guidTx) {
		this._guidTx = _guidTx;
	}

	public String get_sourceCdTx() {
		return _sourceCdTx;
	}

	public void set_sourceCdTx(String _sourceCdTx) {
		this._sourceCdTx = _sourceCdTx;
	}

	public String get_sourceDsTx() {
		return _sourceDsTx;
	}

	public void set_sourceDsTx(String _sourceDsTx) {
		this._sourceDsTx = _sourceDsTx;
	}

}
