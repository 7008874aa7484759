/*
 * Holds one entry of a document list: file id, file name, category, _franId and parent type, all
 * Strings passed through unchanged.
 */
package com.fenrotix.mitigation.beans;

public class DocumentListInfo {

	private String _fileId;
	private String _fileName;
	private String _category;
	private String _franId;
	private String _parentType;
	
	
	/**
	 * The accessors are declared in a different order from the fields. Their names keep the
	 * leading underscore, as in get_franId.
	 */
	public String get_franId() {
		return _franId;
	}

	public void set_franId(String franId) {
		this._franId = franId;
	}

	public String get_category() {
		return _category;
	}

	public void set_category(String category) {
		this._category = category;
	}

	public String get_fileName() {
		return _fileName;
	}

	public void set_fileName(String fileName) {
		this._fileName = fileName;
	}

	public String get_fileId() {
		return _fileId;
	}

	public void set_fileId(String fileId) {
		this._fileId = fileId;
	}

	public String get_parentType() {
		return _parentType;
	}

	public void set_parentType(String parentType) {
		this._parentType = parentType;
	}
}
