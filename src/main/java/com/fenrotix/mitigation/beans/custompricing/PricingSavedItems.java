/*
 * Holds the values of one saved pricing item: its project, the parent it hangs under as an id and
 * a type, category and item codes, rate, quantity and unit, a note and description, vendor code,
 * creation and update user and date, an active flag, two edit flags, a template id and an
 * attribute value. Each field has one plain getter and one setter. Nothing here computes, checks
 * or converts, so whatever is set is read back unchanged and any field never set reads null or 0.
 */
package com.fenrotix.mitigation.beans.custompricing;

public class PricingSavedItems 
{
	
	private String _id;
	private String _projectId;
	private String _parentId;
	private String _parentType;
	private String _catCd;
	private String _itemCd;
	private String _itemNote;
	/**
	 * Rate and quantity are floats that read 0 until set; nothing in this class multiplies them
	 * into an amount.
	 */
	private float _rateValue;
	private float _qtyValue;
	private String _unitValue;
	/**
	 * The creation and update user ids are ints that start at 0, while the matching dates are kept
	 * as strings.
	 */
	private int _creationUserId;
	private String _creationDt;
	private int _updateUserId;
	private String _updateDt;
	private String _active;
	private String _vendorCode;
	/**
	 * _isEdited and the later isEdited are two separate fields: get_isEdited and set_isEdited use
	 * this one, getIsEdited and setIsEdited the other, so a value written through one pair is not
	 * read back through the other.
	 */
	private String _isEdited;
	private String _itemDesc;
	private String isEdited;
	private String _priTempId;
	private String _attValue;

	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get_parentId() {
		return _parentId;
	}
	public void set_parentId(String _parentId) {
		this._parentId = _parentId;
	}
	public String get_catCd() {
		return _catCd;
	}
	public void set_catCd(String _catCd) {
		this._catCd = _catCd;
	}
	public String get_itemCd() {
		return _itemCd;
	}
	public void set_itemCd(String _itemCd) {
		this._itemCd = _itemCd;
	}
	public String get_itemNote() {
		return _itemNote;
	}
	public void set_itemNote(String _itemNote) {
		this._itemNote = _itemNote;
	}
	public float get_rateValue() {
		return _rateValue;
	}
	public void set_rateValue(float _rateValue) {
		this._rateValue = _rateValue;
	}
	public float get_qtyValue() {
		return _qtyValue;
	}
	public void set_qtyValue(float _qtyValue) {
		this._qtyValue = _qtyValue;
	}
	public String get_unitValue() {
		return _unitValue;
	}
	public void set_unitValue(String _unitValue) {
		this._unitValue = _unitValue;
	}
	public int get_creationUserId() {
		return _creationUserId;
	}
	public void set_creationUserId(int _creationUserId) {
		this._creationUserId = _creationUserId;
	}
	public String get_creationDt() {
		return _creationDt;
	}
	public void set_creationDt(String _creationDt) {
		this._creationDt = _creationDt;
	}
	public int get_updateUserId() {
		return _updateUserId;
	}
	public void set_updateUserId(int _updateUserId) {
		this._updateUserId = _updateUserId;
	}
	public String get_updateDt() {
		return _updateDt;
	}
	public void set_updateDt(String _updateDt) {
		this._updateDt = _updateDt;
	}
	public String get_active() {
		return _active;
	}
	public void set_active(String _active) {
		this._active = _active;
	}
	public String get_vendorCode() {
		return _vendorCode;
	}
	public void set_vendorCode(String _vendorCode) {
		this._vendorCode = _vendorCode;
	}
	public String get_projectId() {
		return _projectId;
	}
	public void set_projectId(String _projectId) {
		this._projectId = _projectId;
	}
	public String get_parentType() {
		return _parentType;
	}
	public void set_parentType(String _parentType) {
		this._parentType = _parentType;
	}	
	public String get_isEdited() {
		return _isEdited;
	}
	public void set_isEdited(String _isEdited) {
		this._isEdited = _isEdited;
	}
	public String get_itemDesc() {
		return _itemDesc;
	}
	public void set_itemDesc(String _itemDesc) {
		this._itemDesc = _itemDesc;
	}
	/**
	 * Reads isEdited, not _isEdited; the caller has to read through the same pair it wrote with.
	 */
	public String getIsEdited() {
		return isEdited;
	}

	public void setIsEdited(String isEdited) {
		this.isEdited = isEdited;
	}
	public String get_priTempId() {
		return _priTempId;
	}
	public void set_priTempId(String _priTempId) {
		this._priTempId = _priTempId;
	}

	public String get_attValue() {
		return _attValue;
	}

	public void set_attValue(String att_value) {
		this._attValue = att_value;
	}
}
