/*
 * Holds one log record and presents it as an IDryItem whose Id is the guid. Its Name is not just
 * the stored log name: on each call it asks GenericDAO for a name tied to this log's guid and,
 * when one is found, appends it in brackets. The other fields are strings with plain accessors.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class DryLog implements IDryItem {
	private String _log_id_nb;
	private String _parent_id_nb;
	private String _log_cd;
	private String _log_note;
	private String _log_ord_nb;
	private String _creation_dt;
	private String _creation_user_id;
	private String _parent_id_tx;
	private String _active;
	private String _isRemove;
	/**
	 * _log_nm and _guid_tx are public, so direct writes change what Name and Id return without
	 * going through the setters.
	 */
	public String _log_nm;
	public String _guid_tx;
	private String _updateUserId;
	private String _updateDt;

	@Override
	public String Id() {
		return get_guid_tx();
	}

	@Override
	public String Name() {
		// The lookup runs again on every call with the current guid. Nothing caches the result, so
		// n calls make n lookups.
		String rdgName = GenericDAO.getDehuNameByDlogGuid(Id());
		// When StringUtil.isEmpty judges the result empty, the plain log name is returned.
		// Otherwise the two are joined with no space, so "Log 1" and "Unit A" give "Log 1[Unit
		// A]".
		if (!StringUtil.isEmpty(rdgName))
			return get_log_nm() + "[" + rdgName + "]";
		else
			return get_log_nm();
	}

	public String get_log_id_nb() {
		return _log_id_nb;
	}

	public void set_log_id_nb(String value) {
		this._log_id_nb = value;
	}

	public String get_parent_id_nb() {
		return _parent_id_nb;
	}

	public void set_parent_id_nb(String value) {
		this._parent_id_nb = value;
	}

	public String get_log_cd() {
		return _log_cd;
	}

	public void set_log_cd(String value) {
		this._log_cd = value;
	}

	public String get_log_note() {
		return _log_note;
	}

	public void set_log_note(String value) {
		this._log_note = value;
	}

	public String get_log_ord_nb() {
		return _log_ord_nb;
	}

	public void set_log_ord_nb(String value) {
		this._log_ord_nb = value;
	}

	public String get_creation_dt() {
		return _creation_dt;
	}

	public void set_creation_dt(String value) {
		this._creation_dt = value;
	}

	public String get_creation_user_id() {
		return _creation_user_id;
	}

	public void set_creation_user_id(String value) {
		this._creation_user_id = value;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String value) {
		this._active = value;
	}

	public String get_parent_id_tx() {
		return _parent_id_tx;
	}

	public void set_parent_id_tx(String value) {
		this._parent_id_tx = value;
	}

	public String get_isRemove() {
		return _isRemove;
	}

	public void set_isRemove(String value) {
		this._isRemove = value;
	}

	public String get_log_nm() {
		return _log_nm;
	}

	public void set_log_nm(String value) {
		this._log_nm = value;
	}

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String value) {
		this._guid_tx = value;
	}

	public String get_updateUserId() {
		return _updateUserId;
	}

	public void set_updateUserId(String updateUserId) {
		this._updateUserId = updateUserId;
	}

	public String get_updateDt() {
		return _updateDt;
	}

	public void set_updateDt(String updateDt) {
		this._updateDt = updateDt;
	}

	/**
	 * Returns the constant 0 for a log.
	 */
	@Override
	public int Count() {
		return 0;
	}
}
