/*
 * Holds one compliance rule attached to a program and project: its ids, name, description,
 * selection group, type, alert level, guid, query text and validation-note flag. The program id,
 * compliance id and alert level are ints that default to 0, and the other values are strings that
 * stay null until set. Setter parameters share the field names, so each assignment needs this to
 * reach the field.
 */
package com.fenrotix.mitigation.beans;

public class ProgramComplaince {
	private String _projectId;
	private int _programId;
	private int _complainceId;
	private String _complainceName;
	private String _complainceDescription;
	private String _selectionGrp;
	private String _complainceType;
	private int _alertLevel;
	private String _guidTx;
	/**
	 * Query text is stored as given and is never run or checked here.
	 */
	private String _queryText;
	/**
	 * Boxed Boolean, so it can be null; unboxing a null value into a boolean throws
	 * NullPointerException.
	 */
	private Boolean _validationNote;
	
	
	public String get_projectId() {
		return _projectId;
	}
	public void set_projectId(String _projectId) {
		this._projectId = _projectId;
	}
	public int get_programId() {
		return _programId;
	}
	public void set_programId(int _programId) {
		this._programId = _programId;
	}
	public int get_complainceId() {
		return _complainceId;
	}
	public void set_complainceId(int _complainceId) {
		this._complainceId = _complainceId;
	}
	public String get_complainceName() {
		return _complainceName;
	}
	public void set_complainceName(String _complainceName) {
		this._complainceName = _complainceName;
	}
	public String get_complainceDescription() {
		return _complainceDescription;
	}
	public void set_complainceDescription(String _complainceDescription) {
		this._complainceDescription = _complainceDescription;
	}
	public String get_selectionGrp() {
		return _selectionGrp;
	}
	public void set_selectionGrp(String _selectionGrp) {
		this._selectionGrp = _selectionGrp;
	}
	public String get_complainceType() {
		return _complainceType;
	}
	public void set_complainceType(String _complainceType) {
		this._complainceType = _complainceType;
	}
	public int get_alertLevel() {
		return _alertLevel;
	}
	public void set_alertLevel(int _alertLevel) {
		this._alertLevel = _alertLevel;
	}
	public String get_queryText() {
		return _queryText;
	}
	public void set_queryText(String _queryText) {
		this._queryText = _queryText;
	}
	public Boolean get_validationNote() {
		return _validationNote;
	}
	public void set_validationNote(Boolean _validationNote) {
		this._validationNote = _validationNote;
	}
	public String get_guidTx() {
		return _guidTx;
	}
	public void set_guidTx(String _guidTx) {
		this._guidTx = _guidTx;
	}
	
	
	
	
	
}
