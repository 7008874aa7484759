/*
 * Holds one document record as six Strings: an id, a file name, a display name, a parent type, a
 * parent id and notes.
 */
package com.fenrotix.mitigation.beans;

public class DocumentInfo {
	
	private String _id;
	private String _fileName;
	private String _displayName;
	/**
	 * The parent type and parent id are separate unchecked Strings. Nothing here ensures that both
	 * are set together.
	 */
	private String _parentType;
	private String _parentId;
	private String _notes;
	
	
	public String get_id() {
		return _id;
	}

	/**
	 * Setter parameters drop the underscore, but accessor names keep it. The property is therefore
	 * reached as get_id and set_id.
	 */
	public void set_id(String id) {
		this._id = id;
	}

	public String get_fileName() {
		return _fileName;
	}

	public void set_fileName(String fileName) {
		this._fileName = fileName;
	}

	public String get_displayName() {
		return _displayName;
	}

	public void set_displayName(String displayName) {
		this._displayName = displayName;
	}

	public String get_parentType() {
		return _parentType;
	}

	public void set_parentType(String parentType) {
		this._parentType = parentType;
	}

	public String get_parentId() {
		return _parentId;
	}

	public void set_parentId(String parentId) {
		this._parentId = parentId;
	}

	public String get_notes() {
		return _notes;
	}

	public void set_notes(String notes) {
		this._notes = notes;
	}
}
