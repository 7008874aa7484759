/*
 * Plain holder for one equipment search result's barcode, name and type.
 */
package com.fenrotix.mitigation.beans;

public class SearchEquipInfo {

	/**
	 * Barcode and name are public fields, so they can be set directly without the setters; type is
	 * reachable only through its accessors.
	 */
	public String _barCode;
	public String _eqpNm;
	private String _eqpType;

	public String get_barCode() {
		return _barCode;
	}

	public void set_barCode(String barCode) {
		this._barCode = barCode;
	}

	public String get_eqpNm() {
		return _eqpNm;
	}

	public void set_eqpNm(String eqpNm) {
		this._eqpNm = eqpNm;
	}
	
	public String get_eqpType() {
		return _eqpType;
	}

	public void set_eqpType(String eqpType) {
		this._eqpType = eqpType;
	}
	
}//SearchEquipInfo
