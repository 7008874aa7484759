/*
 * Holds one status record as plain strings: guid, status code, project and parent ids, creator id,
 * creation date, active flag and project type. Setters store values as given. Every getter except
 * getProjectType passes its field through StringUtil.toString before returning it.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class ActionItemStatus {
	private String _guidTx;
	private String _statusCd;
	private String _projectId;
	private String _parentId;
    private String _creationUid;
	private String _creationDt;
	private String _active;
	private String _projectType;

	public String getGuidTx() {
		return StringUtil.toString(_guidTx);
	}

	public void setGuidTx(String _guidTx) {
		this._guidTx = _guidTx;
	}

	public String getStatusCd() {
		return StringUtil.toString(this._statusCd);
	}

	public void setStatusCd(String statusCd) {
		this._statusCd = statusCd;
	}

	public String getProjectId() {
		return StringUtil.toString(_projectId);
	}

	public void setProjectId(String _projectId) {
		this._projectId = _projectId;
	}

	public String getParentId() {
		return StringUtil.toString(_parentId);
	}

	public void setParentId(String _parentId) {
		this._parentId = _parentId;
	}

	public String getCreationUid() {
		return StringUtil.toString(_creationUid);
	}

	public void setCreationUid(String _creationUid) {
		this._creationUid = _creationUid;
	}

	public String getCreationDt() {
		return StringUtil.toString(_creationDt);
	}

	public void setCreationDt(String _creationDt) {
		this._creationDt = _creationDt;
	}

	public String getActive() {
		return StringUtil.toString(_active);
	}

	public void setActive(String _active) {
		this._active = _active;
	}

	public void setProjectType(String projectType) {
		_projectType = projectType;
	}

	/**
	 * Returns the stored field as is, so a project type never set comes back as null rather than
	 * through StringUtil.toString.
	 */
	public String getProjectType() {
		return _projectType;
	}

	
}
