/*
 * Holds six string values: default value, item unit, price, unit value, type unit and type value.
 * Each has a matching getter and setter. Nothing is parsed or checked, so numeric fields stay as
 * text for callers to convert.
 */
package com.fenrotix.mitigation.beans.custompricing;

public class CustomPriceListItems{
	
	private String _defValue;
	private String _itemUnit;
	/**
	 * Kept as text; this class enforces no number format.
	 */
	private String _price;
	private String _unitVal;
	private String _typeUnit;
	private String _typeValue;
	
	public String get_price() {
		return _price;
	}
	public void set_price(String _price) {
		this._price = _price;
	}
	public String get_unitVal() {
		return _unitVal;
	}
	public void set_unitVal(String _unitVal) {
		this._unitVal = _unitVal;
	}
	public String get_itemUnit() {
		return _itemUnit;
	}
	public void set_itemUnit(String _itemUnit) {
		this._itemUnit = _itemUnit;
	}
	public String get_defValue() {
		return _defValue;
	}
	public void set_defValue(String _defValue) {
		this._defValue = _defValue;
	}
	public String get_typeUnit() {
		return _typeUnit;
	}
	public void set_typeUnit(String _typeUnit) {
		this._typeUnit = _typeUnit;
	}
	public String get_typeValue() {
		return _typeValue;
	}
	public void set_typeValue(String _typeValue) {
		this._typeValue = _typeValue;
	}
}
