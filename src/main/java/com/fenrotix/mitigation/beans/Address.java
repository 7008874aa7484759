/*
 * Carries one address as strings: its own guid, the guid of the record it belongs to, a type,
 * street text, city, state, county, zip, country and a primary indicator. Each field has a setter
 * that stores the value as given and a getter that returns it unchanged. The one exception is
 * getAddressCounty, which passes the county through StringUtil.toString.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class Address {
	private String _guid_tx;
	private String _parent_id_tx;
	private String _address_type;
	private String _address_tx;
	private String _address_city_nm;
	private String _address_state_nm;
	/**
	 * Named without the leading underscore, unlike its neighbours, and read only through
	 * getAddressCounty.
	 */
	private String addressCounty;
	private String _address_zip_cd;
	private String _address_country_nm;
	private String _address_pri_in;

	/**
	 * The only accessor here that goes through StringUtil.toString; the other getters hand back
	 * null for fields never set.
	 */
	public String getAddressCounty() {
		return StringUtil.toString(addressCounty);
	}

	public void setAddressCounty(String addressCounty) {
		this.addressCounty = addressCounty;
	}

	public String get_parent_id_tx() {
		return _parent_id_tx;
	}

	public void set_parent_id_tx(String parentId) {
		_parent_id_tx = parentId;
	}

	public String get_guid_tx() {
		return _guid_tx;
	}

	public void set_guid_tx(String tx) {
		_guid_tx = tx;
	}

	public String get_address_type() {
		return _address_type;
	}

	public void set_address_type(String type) {
		_address_type = type;
	}

	public String get_address_tx() {
		return _address_tx;
	}

	public void set_address_tx(String tx) {
		_address_tx = tx;
	}

	public String get_address_city_nm() {
		return _address_city_nm;
	}

	public void set_address_city_nm(String nm) {
		_address_city_nm = nm;
	}

	public String get_address_state_nm() {
		return _address_state_nm;
	}

	public void set_address_state_nm(String nm) {
		_address_state_nm = nm;
	}

	public String get_address_zip_cd() {
		return _address_zip_cd;
	}

	public void set_address_zip_cd(String zip) {
		_address_zip_cd = zip;
	}

	public String get_address_country_nm() {
		return _address_country_nm;
	}

	public void set_address_country_nm(String nm) {
		_address_country_nm = nm;
	}

	public String get_address_pri_in() {
		return _address_pri_in;
	}

	/**
	 * The primary indicator is kept as a string, and nothing here checks its value.
	 */
	public void set_address_pri_in(String in) {
		_address_pri_in = in;
	}
}
