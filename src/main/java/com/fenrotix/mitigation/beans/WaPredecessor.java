/*
 * Plain string holder that pairs _waId with _predWaId and adds an active flag, a message with its
 * type, and the predecessor template name. Every field has a matching getter and setter with no
 * checks.
 */
package com.fenrotix.mitigation.beans;

public class WaPredecessor {
	private String _id;
	private String _waId;
	private String _predWaId;
	private String _active;
	private String _msg;
	private String _msgType;
	private String _predTemplateName;

	public WaPredecessor() {
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String id) {
		_id = id;
	}

	public String get_waId() {
		return _waId;
	}

	public void set_waId(String id) {
		_waId = id;
	}

	public String get_predWaId() {
		return _predWaId;
	}

	public void set_predWaId(String id) {
		_predWaId = id;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String id) {
		_active = id;
	}

	public String get_msg() {
		return _msg;
	}

	public void set_msg(String id) {
		_msg = id;
	}

	public String get_msgType() {
		return _msgType;
	}

	public void set_msgType(String id) {
		_msgType = id;
	}

	public String get_predTemplateName() {
		return _predTemplateName;
	}

	public void set_predTemplateName(String id) {
		_predTemplateName = id;
	}
}
