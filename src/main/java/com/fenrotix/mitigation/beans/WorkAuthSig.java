/*
 * Signature record against a work authorization. It joins _workAuthId with _work_type_rel_guid,
 * _sin_type_guid, _loss_guid, _fran_id and _pri_acct_id, and keeps its own id and GUID, creation
 * audit fields, two active flags and a store id. Fields are strings behind plain getter-setter
 * pairs with no checks, and no method relates one field to another.
 */
package com.fenrotix.mitigation.beans;

public class WorkAuthSig {
	/**
	 * _work_auth_sig_id_nb and _guid_tx are separate identifiers, each set on its own.
	 */
	private String _work_auth_sig_id_nb;

	private String _workAuthId;

	private String _work_type_rel_guid;
	private String _sin_type_guid;
	private String _creation_dt;
	private String _creation_user_id;
	private String _guid_tx;
	/**
	 * _active_new_in and _active are distinct flags, and setting one leaves the other as it was.
	 */
	private String _active_new_in;
	private String _fran_id;
	private String _pri_acct_id;
	/**
	 * The loss is referenced only by GUID text, with no check here that such a loss exists.
	 */
	private String _loss_guid;

	private String _active;
	private String _storeId;

	public WorkAuthSig() {
	}

	public String get_work_auth_sig_id_nb() {
		return _work_auth_sig_id_nb;
	}

	public void set_work_auth_sig_id_nb(String _work_auth_sig_id_nb) {
		this._work_auth_sig_id_nb = _work_auth_sig_id_nb;
	}

	public String get_work_type_rel_guid() {
		return _work_type_rel_guid;
	}

	public void set_work_type_rel_guid(String _work_type_rel_guid) {
		this._work_type_rel_guid = _work_type_rel_guid;
	}

	public String get_sin_type_guid() {
		return _sin_type_guid;
	}

	public void set_sin_type_guid(String _sin_type_guid) {
		this._sin_type_guid = _sin_type_guid;
	}

	public String get_creation_dt() {
		return _creation_dt;
	}

	public void set_creation_dt(String _creation_dt) {
		this._creation_dt = _creation_dt;
	}

	public String get_creation_user_id() {
		return _creation_user_id;
	}

	public void set_creation_user_id(String _creation_user_id) {
		this._creation_user_id = _creation_user_id;
	}

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String _guid_tx) {
		this._guid_tx = _guid_tx;
	}

	public String get_active_new_in() {
		return _active_new_in;
	}

	public void set_active_new_in(String _active_new_in) {
		this._active_new_in = _active_new_in;
	}

	public String get_fran_id() {
		return _fran_id;
	}

	public void set_fran_id(String _fran_id) {
		this._fran_id = _fran_id;
	}

	public String get_pri_acct_id() {
		return _pri_acct_id;
	}

	public void set_pri_acct_id(String _pri_acct_id) {
		this._pri_acct_id = _pri_acct_id;
	}

	public String get_loss_guid() {
		return _loss_guid;
	}

	public void set_loss_guid(String _loss_guid) {
		this._loss_guid = _loss_guid;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	public String get_storeId() {
		return _storeId;
	}

	public void set_storeId(String _storeId) {
		this._storeId = _storeId;
	}

	public String get_workAuthId() {
		return _workAuthId;
	}

	public void set_workAuthId(String _workAuthId) {
		this._workAuthId = _workAuthId;
	}

}
