/*
 * Plain holder for one sketch detail row: its GUID, the parent GUID, a segment id, the points, a
 * color and an active flag, all strings with no checks.
 */
package com.fenrotix.mitigation.beans;

public class SketchDetails {
	
	private String _guid_tx;
	private String _parent_guid;
	private String _segment_id_nb;
	/**
	 * Points are stored as one string and are not parsed or split here.
	 */
	private String _points;
	/**
	 * Color is likewise kept as text, not converted to a color value.
	 */
	private String _color;
	private String _active;
	
	public String get_parent_guid() {
		return _parent_guid;
	}

	public void set_parent_guid(String parent_guid) {
		this._parent_guid = parent_guid;
	}

	public String get_segment_id_nb() {
		return _segment_id_nb;
	}

	public void set_segment_id_nb(String segment_id_nb) {
		this._segment_id_nb = segment_id_nb;
	}

	public String get_points() {
		return _points;
	}

	public void set_points(String points) {
		this._points = points;
	}

	public String get_color() {
		return _color;
	}

	public void set_color(String color) {
		this._color = color;
	}

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String _guid_tx) {
		this._guid_tx = _guid_tx;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	
}
