/*
 * Holds one action item as strings (guid, name, description, status code, creator, creation and
 * due dates, assignee, parent, flags, project type and _priAcctCd) and turns some of them into
 * display values. Each instance builds its own map from one-letter status codes to labels, which
 * getDisplayAbleStatus reads. The creation date is made local through Utils.getUtcInLocal, and the
 * due date through DateUtil plus the device's zone and DST offsets. Most getters pass fields
 * through StringUtil.toString, but getProjectType, getPriAcctCd, getDueDate and getNoteRequired
 * return the raw field.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ActionItems {

	private String _guid;
	private String _actName;
	private String _actDesc;
	private String _stauts;
	private String _createdBy;
	private String _creationDt;
	private String _dueDt;      // due date
	
	private String _creationUid;
	private String _assignName;
	private String _assignId;
	private String _parentId;
	private String _active;
	private String _isPrivate;
	private String _isDevice;
	private String _projectType;
	private String _priAcctCd;
	private String _noteRequired;

	/**
	 * Filled in the constructor, so every ActionItems carries its own copy of the five status
	 * labels.
	 */
	HashMap<String, String> hm = new HashMap<String, String>();

	public ActionItems(){
		hm.put("D", "Complete");
		hm.put("C", "Created");
		hm.put("A", "Acknowledged");
		hm.put("V", "View");
		hm.put("I", "Ignore");
	}
	public void setCreationUid(String _creationUid) {
		this._creationUid = _creationUid;
	}

	public String getCreationUid() {
		return  StringUtil.toString(_creationUid);
	}

	public void setActive(String _active) {
		this._active = _active;
	}

	public String getActive() {
		return  StringUtil.toString(_active);
	}

	public void setIsPrivate(String _isPrivate) {
		this._isPrivate = _isPrivate;
	}

	public String getIsPrivate() {
		return StringUtil.toString(_isPrivate);
	}

	public void setAssignName(String _assignName) {
		this._assignName = _assignName;
	}

	public String getAssignName() {
		return  StringUtil.toString(_assignName);
	}

	public void setAssignId(String _assignId) {
		this._assignId = _assignId;
	}

	/**
	 * Reads _assignId, the value stored by setAssignId, under the name getAssigId.
	 */
	public String getAssigId() {
		return  StringUtil.toString(_assignId);
	}

	public void setActDesc(String _actDesc) {
		this._actDesc = _actDesc;
	}

	public String getActDesc() {
		return  StringUtil.toString(_actDesc);
	}

	public void setIsDevice(String _isDevice) {
		this._isDevice = _isDevice;
	}

	public String getIsDevice() {
		return StringUtil.toString(_isDevice);
	}

	public void setParentId(String _parentId) {
		this._parentId = _parentId;
	}

	public String getParentId() {
		return  StringUtil.toString(_parentId);
	}

	public String getDisplayAbleStatus() {
		return hm.get(getStatus());
	}

	public void setGuid(String guid) {
		_guid = guid;
	}

	public void setActName(String name) {
		_actName = name;
	}

	public String getActName() {
		return  StringUtil.toString(_actName);
	}

	public void setStatus(String status) {
		_stauts = status;
	}

	public void setCreatedBy(String by) {
		_createdBy = by;
	}

	/**
	 * Writes _creationDt, the field read by createdOn and getDateInLocalTimeZone.
	 */
	public void setCreatedOn(String on) {
		_creationDt = on;
	}

	public String getGuid() {
		return  StringUtil.toString(_guid);
	}

	/**
	 * Returns the same _actName as getActName.
	 */
	public String getName() {
		return  StringUtil.toString(_actName);
	}

	public String getStatus() {
		return  StringUtil.toString(_stauts);
	}

	public String createdBy() {
		return  StringUtil.toString(_createdBy);
	}

	public String createdOn() {
		return  StringUtil.toString(_creationDt);
	}

	public void setProjectType(String projectType) {
		_projectType = projectType;
	}

    public void setPriAcctCd(String priAcctCd) {
		_priAcctCd = priAcctCd;
	}

	public String getProjectType() {
		return _projectType;
	}

	public String getPriAcctCd() {
		return _priAcctCd;
	}

	public String getDueDate() {
		return _dueDt;
	}

	/**
	 * Hands the raw creation date string to Utils.getUtcInLocal, without the empty check that the
	 * due-date method makes.
	 */
	public String getDateInLocalTimeZone() {
		return Utils.getUtcInLocal(_creationDt);
	}

	public void setDueDate(String dueDate) {
		_dueDt = dueDate;
	}

    // Returns due date in local time zone
    public String getDueDateInLocalTimeZone() {
		// check for empty date
        if (StringUtil.isEmpty(_dueDt)) return "";
		// A string that DateUtil.convertToDate turns into null also yields an empty string.
		java.util.Date dueDate = DateUtil.convertToDate(_dueDt);
        if (dueDate == null) return "";

		long timeStamp = dueDate.getTime();
		Calendar now = Calendar.getInstance();
		// Offset in milliseconds, zone plus daylight saving. For example a zone of -18,000,000
		// with DST of 3,600,000 gives -14,400,000, moving the timestamp back four hours.
		int local = now.get(Calendar.ZONE_OFFSET)+now.get(Calendar.DST_OFFSET);
		long local_times = timeStamp+local;
		// The shifted instant is then formatted by DateUtil.formatTo12Hours.
		Date d = new Date(local_times);
		return DateUtil.formatTo12Hours(d);
    }
    
    public String getNoteRequired() {
    	return _noteRequired;
    }

	public void setNoteRequired(String noteRequired) {
		_noteRequired = noteRequired;
	}

}
