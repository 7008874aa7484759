/*
 * One catalog line under a worksheet detail, holding _wkSheetDetIdNb, category, item and vendor
 * codes, a description, unit, reference, search text, audit fields and an active flag. It also
 * implements LineItemsInfo. Its getCatCode and getItemCode return the same fields as get_catCd and
 * get_itemCd, so line-item views can read it without knowing this class.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class WorksheetItems implements LineItemsInfo {

	private String _wkSheetDetIdNb;
	private String _catCd;
	private String _itemCd;
	private String _vendorCd;
	private String _itemDesc;
	private String _creationUserId;
	private String _creationDt;
	private String _updateUserId;
	private String _updateDt;
	private String _active;
	/**
	 * _itemUnit and _itemRef are plain text with no format checks.
	 */
	private String _itemUnit;
	private String _itemRef;
	/**
	 * Only this field is normalized on write: set_searchString stores StringUtil.toString of its
	 * argument, while every other setter keeps the raw value.
	 */
	private String _searchString;

	public WorksheetItems() {
	}

	public String get_wkSheetDetIdNb() {
		return _wkSheetDetIdNb;
	}

	public void set_wkSheetDetIdNb(String wkSheetDetIdNb) {
		_wkSheetDetIdNb = wkSheetDetIdNb;
	}

	public String get_catCd() {
		return _catCd;
	}

	public void set_catCd(String catCd) {
		_catCd = catCd;
	}

	public String get_itemCd() {
		return _itemCd;
	}

	public void set_itemCd(String itemCd) {
		_itemCd = itemCd;
	}

	public String get_vendorCd() {
		return _vendorCd;
	}

	public void set_vendorCd(String vendorCd) {
		_vendorCd = vendorCd;
	}

	public String get_itemDesc() {
		return _itemDesc;
	}

	public void set_itemDesc(String itemDesc) {
		_itemDesc = itemDesc;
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

	public String get_itemUnit() {
		return _itemUnit;
	}

	public void set_itemUnit(String itemUnit) {
		_itemUnit = itemUnit;
	}

	public String get_itemRef() {
		return _itemRef;
	}

	public void set_itemRef(String itemRef) {
		_itemRef = itemRef;
	}

	public String get_searchString() {
		return _searchString;
	}

	public void set_searchString(String searchString) {
		_searchString = StringUtil.toString(searchString);
	}

	/** LineItemsInfo: the category and item codes the line-item rows show. */
	public String getCatCode() {
		return _catCd;
	}

	/**
	 * Returns the same field as get_itemCd, so any change to how _itemCd is stored shows through
	 * both.
	 */
	public String getItemCode() {
		return _itemCd;
	}
}
