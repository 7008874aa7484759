/*
 * Plain data holder for one adjustment row: eleven text fields, each with a getter and setter pair
 * that reads or replaces it with no checks or conversion.
 */
package com.fenrotix.mitigation.beans;

public class LossAdjustmentDetails {

	/**
	 * Every field is kept as a String, including the ids, the date fields and _active. Any parsing
	 * or formatting of dates, numbers or flags is left to the code that fills or reads the object.
	 */
	private String _adjIdNb;
	private String _paramIdTx;
	private String _parentIdTx;
	private String _valueDc;
	private String _guidTx;
	private String _active;
	private String _creationDt;
	private String _updateDt;
	private String _creationUid;
	private String _updateUid;
	/**
	 * All fields start as null until their setters are called, and nothing here requires any of
	 * them to be set. The accessor names keep the leading underscore of each field.
	 */
	private String _lossGuId;

	public String get_adjIdNb() {
		return _adjIdNb;
	}

	public void set_adjIdNb(String _adjIdNb) {
		this._adjIdNb = _adjIdNb;
	}

	public String get_paramIdTx() {
		return _paramIdTx;
	}

	public void set_paramIdTx(String _paramIdTx) {
		this._paramIdTx = _paramIdTx;
	}

	public String get_parentIdTx() {
		return _parentIdTx;
	}

	public void set_parentIdTx(String _parentIdTx) {
		this._parentIdTx = _parentIdTx;
	}

	public String get_valueDc() {
		return _valueDc;
	}

	public void set_valueDc(String _valueDc) {
		this._valueDc = _valueDc;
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

	public String get_creationDt() {
		return _creationDt;
	}

	public void set_creationDt(String _creationDt) {
		this._creationDt = _creationDt;
	}

	public String get_updateDt() {
		return _updateDt;
	}

	public void set_updateDt(String _updateDt) {
		this._updateDt = _updateDt;
	}

	public String get_creationUid() {
		return _creationUid;
	}

	public void set_creationUid(String _creationUid) {
		this._creationUid = _creationUid;
	}

	public String get_updateUid() {
		return _updateUid;
	}

	public void set_updateUid(String _updateUid) {
		this._updateUid = _updateUid;
	}

	public String get_lossGuId() {
		return _lossGuId;
	}

	public void set_lossGuId(String _lossGuId) {
		this._lossGuId = _lossGuId;
	}

}
