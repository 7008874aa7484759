/*
 * One step of a work group: GUID, step and display names, data status, order, active flag and job
 * type, all as strings.
 */
package com.fenrotix.mitigation.beans;

public class WorkGroupItems {
	private String _guid_tx;
	private String _stepNm;
	private String _dispNm;
	private String _dataStatus;
	/**
	 * _orderNb is public and also has a getter and setter, so it can be written either way. As a
	 * string it compares as text, so "10" comes before "9".
	 */
	public String _orderNb;
	private String _active;
	private String _jobType;

	public WorkGroupItems() {
	}

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String id) {
		_guid_tx = id;
	}

	public String get_stepNm() {
		return _stepNm;
	}

	public void set_stepNm(String name) {
		_stepNm = name;
	}

	public String get_dispNm() {
		return _dispNm;
	}

	public void set_dispNm(String name) {
		_dispNm = name;
	}

	public String get_dataStatus() {
		return _dataStatus;
	}

	public void set_dataStatus(String status) {
		_dataStatus = status;
	}

	public String get_orderNb() {
		return _orderNb;
	}

	public void set_orderNb(String order) {
		_orderNb = order;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String active) {
		_active = active;
	}

	public String get_jobType() {
		return _jobType;
	}

	public void set_jobType(String type) {
		_jobType = type;
	}
}
