/*
 * Holds one moisture-mapping point as plain text fields and exposes it through the IDryItem
 * methods Id, Name and Count. Every value, including the x, y and height values and the active and
 * removed flags, is kept as a String exactly as set, with no parsing or checks, so callers convert
 * as needed. The id and point text are public fields with getters but no setters, so they are
 * assigned directly.
 */
package com.fenrotix.mitigation.beans;

public class MoistureMappingPoints implements IDryItem {

	/**
	 * Public so loaders can assign them directly, since neither field has a setter.
	 */
	public String _uniqueId, _point_tx;

	public String get_uniqueId() { return _uniqueId; }
	public String get_point_tx() { return _point_tx; }

	/**
	 * Coordinates, height and flags stay raw strings; nothing here parses or validates them, so a
	 * non-numeric x passes through untouched.
	 */
	private String _parentId, _parentType, _x, _y, _height,
			_contentId, _contentName, _heightTx, _materialUnit,
			_active, _removed;

	private String creationUserId, creationDt, updateUserId, updateDt;
	
	@Override
	public String Id() {
		return _uniqueId;
	}

	@Override
	public String Name() {
		// Prefixes the point text, so point text 7 gives Pt:7; a null point text gives Pt:null
		// through Java string concatenation.
		return "Pt:" + _point_tx;
	}


	@Override
	public int Count() {
		// Always zero: a point reports no child items.
		return 0;
	}
	public String get_parentId() {
		return _parentId;
	}

	public void set_parentId(String _parentId) {
		this._parentId = _parentId;
	}

	public String get_parentType() {
		return _parentType;
	}

	public void set_parentType(String _parentType) {
		this._parentType = _parentType;
	}

	public String get_x() {
		return _x;
	}

	public void set_x(String _x) {
		this._x = _x;
	}

	public String get_y() {
		return _y;
	}

	public void set_y(String _y) {
		this._y = _y;
	}

	public String get_height() {
		return _height;
	}

	public void set_height(String _height) {
		this._height = _height;
	}

	public String get_contentId() {
		return _contentId;
	}

	public void set_contentId(String _contentId) {
		this._contentId = _contentId;
	}

	public String get_contentName() {
		return _contentName;
	}

	public void set_contentName(String _contentName) {
		this._contentName = _contentName;
	}

	public String get_heightTx() {
		return _heightTx;
	}

	public void set_heightTx(String _heightTx) {
		this._heightTx = _heightTx;
	}

	public String get_materialUnit() {
		return _materialUnit;
	}

	public void set_materialUnit(String _materialUnit) {
		this._materialUnit = _materialUnit;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	public String get_removed() {
		return _removed;
	}

	public void set_removed(String _removed) {
		this._removed = _removed;
	}

	public String getCreationDt() {
		return creationDt;
	}

	public void setCreationDt(String creationDt) {
		this.creationDt = creationDt;
	}

	public String getCreationUserId() {
		return creationUserId;
	}

	public void setCreationUserId(String creationUserId) {
		this.creationUserId = creationUserId;
	}

	public String getUpdateDt() {
		return updateDt;
	}

	public void setUpdateDt(String updateDt) {
		this.updateDt = updateDt;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}
}
