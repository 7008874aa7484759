package com.fenrotix.mitigation.beans;

/**
 * Holds one saved loss adjustment: its ids, loss ids, creation date and user, a guid, a parent id,
 * an active flag, and a value and a rate. It only stores them, with no checks.
 */
public class SavedLossAdjustments {

	/**
	 * Each string is null until it is set; _lossIdNb and _lossId are separate fields that change
	 * independently.
	 */
	private String _lossAdjIdNB, _adjIdNb, _lossIdNb, _creationDt, _creationUserId, _guidTx, _parentIdTx, _active, _lossId;
	/**
	 * Both default to 0, so an unset value or rate reads the same as a real zero.
	 */
	private float _valueDc, _rateDc;

	public String get_lossAdjIdNB() {
		return _lossAdjIdNB;
	}

	public void set_lossAdjIdNB(String lossAdjIdNB) {
		this._lossAdjIdNB = lossAdjIdNB;
	}

	public String get_adjIdNb() {
		return _adjIdNb;
	}

	public void set_adjIdNb(String adjIdNb) {
		this._adjIdNb = adjIdNb;
	}

	public String get_lossIdNb() {
		return _lossIdNb;
	}

	public void set_lossIdNb(String lossIdNb) {
		this._lossIdNb = lossIdNb;
	}

	public float get_valueDc() {
		return _valueDc;
	}

	public void set_valueDc(float valueDc) {
		this._valueDc = valueDc;
	}

	public String get_creationDt() {
		return _creationDt;
	}

	public void set_creationDt(String creationDt) {
		this._creationDt = creationDt;
	}

	public String get_creationUserId() {
		return _creationUserId;
	}

	public void set_creationUserId(String creationUserId) {
		this._creationUserId = creationUserId;
	}

	public String get_guidTx() {
		return _guidTx;
	}

	public void set_guidTx(String guidTx) {
		this._guidTx = guidTx;
	}

	public float get_rateDc() {
		return _rateDc;
	}

	public void set_rateDc(float rateDc) {
		this._rateDc = rateDc;
	}

	public String get_parentIdTx() {
		return _parentIdTx;
	}

	public void set_parentIdTx(String parentIdTx) {
		this._parentIdTx = parentIdTx;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String active) {
		this._active = active;
	}

	public String get_lossId() {
		return _lossId;
	}

	public void set_lossId(String lossId) {
		this._lossId = lossId;
	}

}
