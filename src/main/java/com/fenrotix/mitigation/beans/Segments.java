/*
 * Plain holder for one segment record: its own id, the parent it belongs to, a segment type, the
 * segment value and an active flag, all kept as strings with no checking.
 */
package com.fenrotix.mitigation.beans;

public class Segments {

	private String _uniqueId;
	private String _parentId;
	private String _segmentType;
	private String _segment;
	/**
	 * Active is a string, not a boolean, so its meaning depends on the values callers store.
	 */
	private String _active;
	public String get_uniqueId() {
		return _uniqueId;
	}
	public void set_uniqueId(String uniqueId) {
		this._uniqueId = uniqueId;
	}
	public String get_parentId() {
		return _parentId;
	}
	public void set_parentId(String parentId) {
		this._parentId = parentId;
	}
	public String get_segmentType() {
		return _segmentType;
	}
	public void set_segmentType(String segmentType) {
		this._segmentType = segmentType;
	}
	public String get_segment() {
		return _segment;
	}
	public void set_segment(String segment) {
		this._segment = segment;
	}
	public String get_active() {
		return _active;
	}
	public void set_active(String active) {
		this._active = active;
	}
	
	
	
	
	
		
}
