/*
 * Extends PicturesInfo with the metadata kept for one picture of a loss: time stamp, _lat and
 * _lon, notes, tag, audit fields and the owning loss GUID, all as Strings. It also holds an int
 * type and an int cloud upload status. Every accessor reads or replaces one field without checks,
 * and get_guId only forwards to the inherited get_guid.
 */
package com.fenrotix.mitigation.beans;

public class LossPictures extends PicturesInfo {

	private String _timeStamp;
	/**
	 * _lat and _lon are held as text, so they must be parsed before any numeric use.
	 */
	private String _lat;
	private String _lon;
	private String _notes;
	private String _tag;
	private String _active;
	private String _dateSaved;
	/**
	 * _isUploaded and _cloudUploadStatus are independent fields, and setting one never updates the
	 * other. Code that changes upload state must set whichever one its readers check.
	 */
	private String _isUploaded;
	private String _creationUserId;
	private String _creationDt;
	private String _updateUserId;
	private String _updateDt;
	private String _lossGuid;	
	private int _type;
	/**
	 * Defaults to 0 until setCloudUploadStatus is called, as _type does until setType.
	 */
	private int _cloudUploadStatus;

	
	public void setCloudUploadStatus(int uploadingStatus) {
		_cloudUploadStatus = uploadingStatus;
	}
	
	
	
	/** The picture's GUID_TX, under the name PictureModule and BGImageService use. */
	public String get_guId() {
		return get_guid();
	}

	public int getCloudUploadStatus() {
		return _cloudUploadStatus;
	}
	
	
	
	public String get_timeStamp() {
		return _timeStamp;
	}

	public void set_timeStamp(String _timeStamp) {
		this._timeStamp = _timeStamp;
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

	public String get_notes() {
		return _notes;
	}

	public void set_notes(String _notes) {
		this._notes = _notes;
	}

	public String get_tag() {
		return _tag;
	}

	public void set_tag(String _tag) {
		this._tag = _tag;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	public String get_dateSaved() {
		return _dateSaved;
	}

	public void set_dateSaved(String _dateSaved) {
		this._dateSaved = _dateSaved;
	}

	public String get_isUploaded() {
		return _isUploaded;
	}

	public void set_isUploaded(String _isUploaded) {
		this._isUploaded = _isUploaded;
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

	public String get_lossGuid() {
		return _lossGuid;
	}

	public void set_lossGuid(String _lossGuid) {
		this._lossGuid = _lossGuid;
	}

	public int getType() {
		return _type;
	}
	
	public void setType(int _type) {
		this._type = _type;
	}
	
}
