/*
 * Extends Note with visibility, creation, update and _sendToXact text fields, so one
 * PadInformation carries both the shared note data and these extra values. NotesManager returns
 * and updates mica notes as this type. Each added field is a private String that its setter stores
 * unchanged.
 */
package com.fenrotix.mitigation.beans;

public class PadInformation extends Note {

	private String _visibilityCode, _createdOnDate, _createdByUserId,
			_updatedOnDate, _updatedByUserId,_sendToXact;

	public String get_createdByUserId() {
		return _createdByUserId;
	}

	public void set_createdByUserId(String _createdByUserId) {
		this._createdByUserId = _createdByUserId;
	}

	public String get_createdOnDate() {
		return _createdOnDate;
	}

	public void set_createdOnDate(String _createdOnDate) {
		this._createdOnDate = _createdOnDate;
	}

	public String get_updatedByUserId() {
		return _updatedByUserId;
	}

	public void set_updatedByUserId(String _updatedByUserId) {
		this._updatedByUserId = _updatedByUserId;
	}

	public String get_updatedOnDate() {
		return _updatedOnDate;
	}

	public void set_updatedOnDate(String _updatedOnDate) {
		this._updatedOnDate = _updatedOnDate;
	}
	public String get_visibilityCode() {
		return _visibilityCode;
	}

	public void set_visibilityCode(String _visibilityCode) {
		this._visibilityCode = _visibilityCode;
	}

	public String get_sendToXact() {
		return _sendToXact;
	}

	public void set_sendToXact(String _sendToXact) {
		this._sendToXact = _sendToXact;
	}

}
