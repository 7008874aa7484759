/*
 * Saved state of one check box within a template. It links a box id to a template and to a parent
 * given as an id plus a type, and holds the checked state, audit users and dates, an active flag
 * and a store id. Every field is a string reached only through its getter and setter, with no
 * conversion or validation.
 */
package com.fenrotix.mitigation.beans;

public class WoTemplateCheckBox {
	private String _guidTx;
	private String _chkBoxId;
	private String _templateID;
	/**
	 * _parentId is read together with _parentType, and neither setter checks the other.
	 */
	private String _parentId;
	private String _parentType;
	/**
	 * The checked state is text, not a boolean, so readers must compare against whatever form the
	 * writer stored.
	 */
	private String _checked;
	private String _creationUid;
	private String _creationDt;
	private String _updateUid;
	private String _updateDt;
	private String _active;
	private String _storeId;

	public WoTemplateCheckBox() {
	}

	public String get_guidTx() {
		return _guidTx;
	}

	public void set_guidTx(String guidTx) {
		_guidTx = guidTx;
	}

	public String get_chkBoxId() {
		return _chkBoxId;
	}

	public void set_chkBoxId(String chkBoxId) {
		_chkBoxId = chkBoxId;
	}

	public String get_templateID() {
		return _templateID;
	}

	public void set_templateID(String templateID) {
		_templateID = templateID;
	}

	public String get_parentId() {
		return _parentId;
	}

	public void set_parentId(String parentId) {
		_parentId = parentId;
	}

	public String get_parentType() {
		return _parentType;
	}

	public void set_parentType(String parentType) {
		_parentType = parentType;
	}

	public String get_checked() {
		return _checked;
	}

	public void set_checked(String checked) {
		_checked = checked;
	}

	public String get_creationUid() {
		return _creationUid;
	}

	public void set_creationUid(String creationUid) {
		_creationUid = creationUid;
	}

	public String get_creationDt() {
		return _creationDt;
	}

	public void set_creationDt(String creationDt) {
		_creationDt = creationDt;
	}

	public String get_updateUid() {
		return _updateUid;
	}

	public void set_updateUid(String updateUid) {
		_updateUid = updateUid;
	}

	public String get_updateDt() {
		return _updateDt;
	}

	public void set_updateDt(String updateDt) {
		_updateDt = updateDt;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String active) {
		_active = active;
	}

	public String get_storeId() {
		return _storeId;
	}

	public void set_storeId(String storeId) {
		_storeId = storeId;
	}
}
