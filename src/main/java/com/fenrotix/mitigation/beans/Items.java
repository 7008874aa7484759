/*
 * Holds one catalog line item: category and item codes, description, unit, activity, unit price,
 * attribute group id, update date, vendor code and active flag. Every value, including the price,
 * the date and the active flag, is kept as plain text and passed through its get_/set_ pair
 * unchanged, with no parsing or validation.
 */
package com.fenrotix.mitigation.beans;

public class Items {

	private String _catCode;
	private String _itemCode;
	private String _itemDesc;
	private String _itemUnit;
	private String _itemActivity;
	/**
	 * Kept as text; this class never checks that it is a number.
	 */
	private String _itemUnitPrice;	
	private String _attGrpIdNb;
	/**
	 * Plain text with no date format enforced here.
	 */
	private String _updateDate;
	private String _vendorCode;
	private String _active;
	
	
	public String get_catCode() {
		return _catCode;
	}
	public void set_catCode(String catCode) {
		this._catCode = catCode;
	}
	public String get_itemCode() {
		return _itemCode;
	}
	public void set_itemCode(String itemCode) {
		this._itemCode = itemCode;
	}
	public String get_itemDesc() {
		return _itemDesc;
	}
	public void set_itemDesc(String itemDesc) {
		this._itemDesc = itemDesc;
	}
	public String get_itemUnit() {
		return _itemUnit;
	}
	public void set_itemUnit(String itemUnit) {
		this._itemUnit = itemUnit;
	}
	public String get_itemActivity() {
		return _itemActivity;
	}
	public void set_itemActivity(String itemActivity) {
		this._itemActivity = itemActivity;
	}
	public String get_itemUnitPrice() {
		return _itemUnitPrice;
	}
	public void set_itemUnitPrice(String itemUnitPrice) {
		this._itemUnitPrice = itemUnitPrice;
	}
	public String get_attGrpIdNb() {
		return _attGrpIdNb;
	}
	public void set_attGrpIdNb(String attGrpIdNb) {
		this._attGrpIdNb = attGrpIdNb;
	}
	public String get_updateDate() {
		return _updateDate;
	}
	public void set_updateDate(String updateDate) {
		this._updateDate = updateDate;
	}
	public String get_vendorCode() {
		return _vendorCode;
	}
	public void set_vendorCode(String vendorCode) {
		this._vendorCode = vendorCode;
	}
	public String get_active() {
		return _active;
	}
	public void set_active(String active) {
		this._active = active;
	}	
	
}
