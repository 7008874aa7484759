package com.fenrotix.mitigation.beans;

/**
 * Holds a rule's line item: rule id, category, item and activity codes, a description and a unit.
 * The LineItemsInfo getters at the end read the same category and item fields as get_catCode and
 * get_itemCode, so values set through the underscore setters also show through the interface.
 */
public class RuleItems implements LineItemsInfo {

	private String _ruleIdNb;
	private String _catCode;
	private String _itemCode;
	private String _actCode;
	private String _itemDesc;
	private String _itemUnit;

	public String get_ruleIdNb() {
		return _ruleIdNb;
	}

	public void set_ruleIdNb(String ruleIdNb) {
		this._ruleIdNb = ruleIdNb;
	}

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

	public String get_actCode() {
		return _actCode;
	}

	public void set_actCode(String actCode) {
		this._actCode = actCode;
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

	/** LineItemsInfo: the category and item codes the line-item rows show. */
	public String getCatCode() {
		return _catCode;
	}

	/**
	 * Returns the same field as get_itemCode.
	 */
	public String getItemCode() {
		return _itemCode;
	}
}
