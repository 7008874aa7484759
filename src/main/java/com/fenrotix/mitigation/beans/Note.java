/*
 * Abstract base for notes, holding the guid, loss guid, description, category and active-status
 * text shared by subclasses such as PadInformation. It cannot be instantiated directly, and
 * NotesManager hands notes out as lists of Note subtypes. Every field is a private String that its
 * setter stores as given.
 */
package com.fenrotix.mitigation.beans;

public abstract class Note {
	private String _guid, _lossGuid, _description, _categoryDescription,
			_categoryType, _activeStatus;

	public String get_guid() {
		return _guid;
	}

	public void set_guid(String _guid) {
		this._guid = _guid;
	}

	public String get_lossGuid() {
		return _lossGuid;
	}

	public void set_lossGuid(String _lossGuid) {
		this._lossGuid = _lossGuid;
	}

	public String get_description() {
		return _description;
	}

	public void set_description(String _description) {
		this._description = _description;
	}

	public String get_categoryDescription() {
		return _categoryDescription;
	}

	public void set_categoryDescription(String _categoryDescription) {
		this._categoryDescription = _categoryDescription;
	}

	public String get_categoryType() {
		return _categoryType;
	}

	public void set_categoryType(String _categoryType) {
		this._categoryType = _categoryType;
	}

	public String get_activeStatus() {
		return _activeStatus;
	}

	public void set_activeStatus(String _activeStatus) {
		this._activeStatus = _activeStatus;
	}
}
