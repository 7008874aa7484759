/*
 * Plain holder for one named sketch: its id, parent type and parent GUID, name, creation date and
 * user id, own GUID, active flag, loss GUID, and an image latitude and longitude. Every field is a
 * string that stays null until set, and no setter checks or converts its input.
 */
package com.fenrotix.mitigation.beans;

public class SketchName {

	private String _sketch_id_nb;
	private String _parent_type;
	private String _parent_guid;
	private String _sketch_name;
	/**
	 * The creation date is plain text; nothing here parses it or fixes its format.
	 */
	private String _creation_dt;
	private String _creation_user_id;
	private String _guid_tx;
	private String _active;
	/**
	 * Kept apart from _parent_guid; nothing here keeps the two consistent.
	 */
	private String _loss_guid;
	/**
	 * Latitude and longitude are strings, so any numeric or map use needs the caller to parse them
	 * first.
	 */
	private String _imgLat;
	private String _imgLon;
	
	public String get_sketch_id_nb() {
		return _sketch_id_nb;
	}
	
	public void set_sketch_id_nb(String sketch_id_nb) {
		this._sketch_id_nb = sketch_id_nb;
	}
	
	public String get_parent_type() {
		return _parent_type;
	}
	
	public void set_parent_type(String parent_type) {
		this._parent_type = parent_type;
	}
	
	public String get_parent_guid() {
		return _parent_guid;
	}
	
	public void set_parent_guid(String parent_guid) {
		this._parent_guid = parent_guid;
	}
	
	public String get_sketch_name() {
		return _sketch_name;
	}
	
	public void set_sketch_name(String sketch_name) {
		this._sketch_name = sketch_name;
	}
	
	public String get_creation_dt() {
		return _creation_dt;
	}
	
	public void set_creation_dt(String creation_dt) {
		this._creation_dt = creation_dt;
	}
	
	public String get_creation_user_id() {
		return _creation_user_id;
	}
	
	public void set_creation_user_id(String creation_user_id) {
		this._creation_user_id = creation_user_id;
	}
	
	public String get_guid_tx() {
		return _guid_tx;
	}
	
	public void set_guid_tx(String _guid_tx) {
		this._guid_tx = _guid_tx;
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
	
	public String get_imgLat() {
		return _imgLat;
	}
	
	public void set_imgLat(String imgLat) {
		this._imgLat = imgLat;
	}
	
	public String get_imgLon() {
		return _imgLon;
	}
	
	public void set_imgLon(String imgLon) {
		this._imgLon = imgLon;
	}
	
}
