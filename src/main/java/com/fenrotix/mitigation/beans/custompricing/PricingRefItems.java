package com.fenrotix.mitigation.beans.custompricing;

/**
 * Bean for one pricing reference item row. Every field is a String, including the active flag and
 * the dates, so nothing is parsed or checked here.
 */
public class PricingRefItems implements CustomPricingInfo {
	private String _id;
	private String _ref_Id;
	private String _prItem_Id;
	private String _active;
	private String _creationUserId;
	private String _creationDt;
	private String _updateUserId;
	private String _updateDt;
	
	@Override
	public String getItemCode() {
		// The item code reported through CustomPricingInfo is this row's own id.
		return get_id();
	}

	@Override
	public String getItemDescription() {
		// This type has no description of its own, so a fixed "--" placeholder is shown.
		return "--";
	}

	/**
	 * @return the _id
	 */
	public String get_id() {
		return _id;
	}

	/**
	 * @param _id
	 *            the _id to set
	 */
	public void set_id(String _id) {
		this._id = _id;
	}

	@Override
	public String getCategoryCode() {
		// The category code is the reference id, so items group under the reference they belong
		// to.
		return get_ref_Id();
	}

	/**
	 * @return the _ref_Id
	 */
	public String get_ref_Id() {
		return _ref_Id;
	}

	/**
	 * @param _ref_Id
	 *            the _ref_Id to set
	 */
	public void set_ref_Id(String _ref_Id) {
		this._ref_Id = _ref_Id;
	}

	/**
	 * @return the _prItem_Id
	 */
	public String get_prItem_Id() {
		return _prItem_Id;
	}

	/**
	 * @param _prItem_Id
	 *            the _prItem_Id to set
	 */
	public void set_prItem_Id(String _prItem_Id) {
		this._prItem_Id = _prItem_Id;
	}

	/**
	 * @return the _active
	 */
	public String get_active() {
		return _active;
	}

	/**
	 * @param _active
	 *            the _active to set
	 */
	public void set_active(String _active) {
		this._active = _active;
	}

	/**
	 * @return the _creationUserId
	 */
	public String get_creationUserId() {
		return _creationUserId;
	}

	/**
	 * @param _creationUserId
	 *            the _creationUserId to set
	 */
	public void set_creationUserId(String _creationUserId) {
		this._creationUserId = _creationUserId;
	}

	/**
	 * @return the _creationDt
	 */
	public String get_creationDt() {
		return _creationDt;
	}

	/**
	 * @param _creationDt
	 *            the _creationDt to set
	 */
	public void set_creationDt(String _creationDt) {
		this._creationDt = _creationDt;
	}

	/**
	 * @return the _updateUserId
	 */
	public String get_updateUserId() {
		return _updateUserId;
	}

	/**
	 * @param _updateUserId
	 *            the _updateUserId to set
	 */
	public void set_updateUserId(String _updateUserId) {
		this._updateUserId = _updateUserId;
	}

	/**
	 * @return the _updateDt
	 */
	public String get_updateDt() {
		return _updateDt;
	}

	/**
	 * @param _updateDt
	 *            the _updateDt to set
	 */
	public void set_updateDt(String _updateDt) {
		this._updateDt = _updateDt;
	}

}
