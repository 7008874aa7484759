/*
 * Holds an area's id and name plus a second name and prefix pair, _dname and _dprefix, all strings
 * stored and returned unchanged.
 */
package com.fenrotix.mitigation.beans;

public class AreaforPicture {

	private String _name;
	private String _id;
	
	private String _dname;
	private String _dprefix;

	
	/**
	 * Explicit no-argument constructor that only calls the Object constructor, leaving every field
	 * null.
	 */
	public AreaforPicture() {
		super();

	}

	public String get_id() {
		return _id;
	}



	public void set_id(String id) {
		this._id = id;
	}



	public String get_name() {
		return _name;
	}



	public void set_name(String name) {
		this._name = name;
	}



	public String get_dname() {
		return _dname;
	}



	public void set_dname(String name) {
		this._dname = name;
	}
	
	
	public String get_dprefix() {
		return _dprefix;
	}



	public void set_dprefix(String _dprefix) {
		this._dprefix = _dprefix;
	}



	
}
