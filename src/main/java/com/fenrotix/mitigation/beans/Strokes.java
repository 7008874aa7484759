/*
 * Holds one stroke record as ten String fields, each with a plain getter and setter. No method
 * parses, validates or converts anything, so dates, flags and ids keep whatever text the caller
 * set, and unset fields read back as null.
 */
package com.fenrotix.mitigation.beans;

public class Strokes {
	
	private String _levelId;
	private String _projectId;
	private String _xmlTx;
	/**
	 * The active flag is stored as text, not as a boolean, so any value the caller passes is kept
	 * exactly as given.
	 */
	private String _active;
	/**
	 * The stroke, creation and update dates are plain strings, and the getters return them in
	 * whatever format they were set.
	 */
	private String _strokeDt;
	private String _creationUserId;
	private String _creationDt;
	private String _updateUserId;
	private String _updateDt;
	private String _dataTx;
	
	public String get_projectId() {
		return _projectId;
	}
	public void set_projectId(String _projectId) {
		this._projectId = _projectId;
	}
	public String get_levelId() {
		return _levelId;
	}
	public void set_levelId(String _levelId) {
		this._levelId = _levelId;
	}
	public String get_xmlTx() {
		return _xmlTx;
	}
	public void set_xmlTx(String _xmlTx) {
		this._xmlTx = _xmlTx;
	}
	public String get_active() {
		return _active;
	}
	public void set_active(String _active) {
		this._active = _active;
	}
	public String get_strokeDt() {
		return _strokeDt;
	}
	public void set_strokeDt(String _strokeDt) {
		this._strokeDt = _strokeDt;
	}
	public String get_creationUserId() {
		return _creationUserId;
	}
	public void set_creationUserId(String _creationUserId) {
		this._creationUserId = _creationUserId;
	}
	public String get_creationDt() {
		return _creationDt;
	}
	public void set_creationDt(String _creationDt) {
		this._creationDt = _creationDt;
	}
	public String get_updateUserId() {
		return _updateUserId;
	}
	public void set_updateUserId(String _updateUserId) {
		this._updateUserId = _updateUserId;
	}
	public String get_updateDt() {
		return _updateDt;
	}
	public void set_updateDt(String _updateDt) {
		this._updateDt = _updateDt;
	}
	public String get_dataTx() {
		return _dataTx;
	}
	public void set_dataTx(String _dataTx) {
		this._dataTx = _dataTx;
	}
	

}
