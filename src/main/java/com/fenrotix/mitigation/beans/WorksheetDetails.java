/*
 * One detail row of a worksheet. It points at a master through _wkSheetMasterIdNb and carries its
 * own id, order number, name, creation and update audit fields, and an active flag. Every value is
 * a string behind a plain getter-setter pair.
 */
package com.fenrotix.mitigation.beans;

public class WorksheetDetails {
	private String _wkSheetDetIdNb;
	private String _wkSheetMasterIdNb;
	/**
	 * The order number is a string, so ordering by it as text puts "10" before "2" unless the
	 * reader parses it first.
	 */
	private String _wkSheetDetOrdNb;
	private String _wkSheetDetNm;
	private String _creationUserId;
	private String _creationDt;
	private String _updateUserId;
	private String _updateDt;
	/**
	 * The active flag is text, and no setter here derives it or the audit fields, so callers must
	 * fill them.
	 */
	private String _active;

	public WorksheetDetails() {
	}

	public String get_wkSheetDetIdNb() {
		return _wkSheetDetIdNb;
	}

	public void set_wkSheetDetIdNb(String wkSheetDetIdNb) {
		_wkSheetDetIdNb = wkSheetDetIdNb;
	}

	public String get_wkSheetMasterIdNb() {
		return _wkSheetMasterIdNb;
	}

	public void set_wkSheetMasterIdNb(String wkSheetMasterIdNb) {
		_wkSheetMasterIdNb = wkSheetMasterIdNb;
	}

	public String get_wkSheetDetOrdNb() {
		return _wkSheetDetOrdNb;
	}

	public void set_wkSheetDetOrdNb(String wkSheetDetOrdNb) {
		_wkSheetDetOrdNb = wkSheetDetOrdNb;
	}

	public String get_wkSheetDetNm() {
		return _wkSheetDetNm;
	}

	public void set_wkSheetDetNm(String wkSheetDetNm) {
		_wkSheetDetNm = wkSheetDetNm;
	}

	public String get_creationUserId() {
		return _creationUserId;
	}

	public void set_creationUserId(String creationUserId) {
		_creationUserId = creationUserId;
	}

	public String get_creationDt() {
		return _creationDt;
	}

	public void set_creationDt(String creationDt) {
		_creationDt = creationDt;
	}

	public String get_updateUserId() {
		return _updateUserId;
	}

	public void set_updateUserId(String updateUserId) {
		_updateUserId = updateUserId;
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
}
