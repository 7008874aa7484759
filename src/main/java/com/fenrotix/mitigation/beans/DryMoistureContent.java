package com.fenrotix.mitigation.beans;

public class DryMoistureContent {
	/**
	 * Fields are public and can be written directly. The accessors below read them with no checks.
	 */
	public String _contentIdNb;
	public String _materialName;
	public String _matUnit;
	public String _emcVal;
	public String _contentType;

	public String ContentId() {
		return _contentIdNb;
	}

	public String ContentName() {
		return _materialName;
	}

	public String Unit() {
		return _matUnit;
	}

	public String EMC() {
		return _emcVal;
	}

	public String get_contentIdNb() { return _contentIdNb; }
	public String get_materialName() { return _materialName; }
	public String get_emcVal() { return _emcVal; }

}
