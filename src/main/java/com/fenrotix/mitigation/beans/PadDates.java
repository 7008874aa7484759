/*
 * Holds one pad date record as private text fields with matching getters and setters. Every value,
 * including the dates, timestamps, the dirty flag and the lat and lon values, is a String stored
 * exactly as passed, with no parsing, defaults or validation. Nothing here links fields to each
 * other, so keeping the update and tp values consistent is left to callers.
 */
package com.fenrotix.mitigation.beans;

public class PadDates {
	/**
	 * All sixteen fields start null until set, and the date and coordinate fields stay in whatever
	 * text format the caller supplies.
	 */
	private String _guid_tx, _parent_id_nb, _nm, _type, _active, _creation_dt,
			_creation_user_id, _update_dt, _update_user_id, _dirty, _lat, _lon,
			_tStamp, _tpDt,_tpStatus,_tpUpdateTs;

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String _guid_tx) {
		this._guid_tx = _guid_tx;
	}

	public String get_parent_id_nb() {
		return _parent_id_nb;
	}

	public void set_parent_id_nb(String _parent_id_nb) {
		this._parent_id_nb = _parent_id_nb;
	}

	public String get_nm() {
		return _nm;
	}

	public void set_nm(String _nm) {
		this._nm = _nm;
	}

	public String get_tStamp() {
		return _tStamp;
	}

	public void set_tStamp(String _tStamp) {
		this._tStamp = _tStamp;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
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

	public String get_update_dt() {
		return _update_dt;
	}

	public void set_update_dt(String _update_dt) {
		this._update_dt = _update_dt;
	}

	public String get_update_user_id() {
		return _update_user_id;
	}

	public void set_update_user_id(String _update_user_id) {
		this._update_user_id = _update_user_id;
	}

	public String get_tpDt() {
		return _tpDt;
	}

	public void set_tpDt(String _tpDt) {
		this._tpDt = _tpDt;
	}

	public String get_dirty() {
		return _dirty;
	}

	/**
	 * The dirty value is kept as text, not a boolean, so callers must compare it as a String.
	 */
	public void set_dirty(String _dirty) {
		this._dirty = _dirty;
	}

	public String get_lat() {
		return _lat;
	}

	public void set_lat(String _lat) {
		this._lat = _lat;
	}

	public String get_lon() {
		return _lon;
	}

	public void set_lon(String _lon) {
		this._lon = _lon;
	}

	public String get_tpStatus() {
		return _tpStatus;
	}

	public void set_tpStatus(String _tpStatus) {
		this._tpStatus = _tpStatus;
	}

	public String get_tpUpdateTs() {
		return _tpUpdateTs;
	}

	public void set_tpUpdateTs(String _tpUpdateTs) {
		this._tpUpdateTs = _tpUpdateTs;
	}
}
