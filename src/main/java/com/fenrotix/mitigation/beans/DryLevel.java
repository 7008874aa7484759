/*
 * Holds one level record and presents it as an IDryItem whose Id is the guid and whose Name is the
 * decoded level name. The fields are strings set and read through plain accessors, except the
 * name, whose getter decodes one escape.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class DryLevel implements IDryItem {
	private String _level_id_nb;
	private String _parent_id_nb;
	private String _level_desc;
	private String _creation_dt;
	private String _creation_user_id;
	private String _parent_id_tx;
	private String _active;
	/**
	 * _level_nm and _guid_tx are public; reading _level_nm directly gives the raw text, without
	 * the decoding that get_level_nm applies.
	 */
	public String _level_nm;
	public String _guid_tx;
	private String update_dt;
	private String update_user_id;

	@Override
	public String Id() {
		return get_guid_tx();
	}

	@Override
	public String Name() {
		return get_level_nm();
	}

	public String get_level_id_nb() {
		return _level_id_nb;
	}

	public void set_level_id_nb(String value) {
		this._level_id_nb = value;
	}

	public String get_parent_id_nb() {
		return _parent_id_nb;
	}

	public void set_parent_id_nb(String value) {
		this._parent_id_nb = value;
	}

	public String get_level_desc() {
		return _level_desc;
	}

	public void set_level_desc(String value) {
		this._level_desc = value;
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

	public String get_parent_id_tx() {
		return _parent_id_tx;
	}

	public void set_parent_id_tx(String value) {
		this._parent_id_tx = value;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String value) {
		this._active = value;
	}

	public String getUpdate_dt() {
		return update_dt;
	}

	public void setUpdate_dt(String update_dt) {
		this.update_dt = update_dt;
	}

	public String getUpdate_user_id() {
		return update_user_id;
	}

	public void setUpdate_user_id(String update_user_id) {
		this.update_user_id = update_user_id;
	}

	/**
	 * The stored name passes through StringUtil.toString, and then every "%26" is replaced with
	 * "&", so "Kitchen %26 Bath" becomes "Kitchen & Bath". Other escapes such as "%20" are left as
	 * they are.
	 */
	public String get_level_nm() {
		return StringUtil.toString(this._level_nm).replaceAll("%26", "&");
	}

	public void set_level_nm(String value) {
		this._level_nm = value;
	}

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String value) {
		this._guid_tx = value;
	}

	/**
	 * Returns the constant 0 for a level.
	 */
	@Override
	public int Count() {
		return 0;
	}

}
