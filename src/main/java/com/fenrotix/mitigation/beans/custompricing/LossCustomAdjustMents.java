/*
 * Holds one adjustment record as strings with plain accessors. CalculateAdjutmentTotal reads lists
 * of these records: the first record gives the type, name, description, note, active flag, unit
 * and dates, and RATE and RATETYPE also read values from later records.
 */
package com.fenrotix.mitigation.beans.custompricing;

public class LossCustomAdjustMents
{

	private String _adjIdNb;
	private String _adjNm;
	private String _adjDesc;
	private String _adjNote;
	private String _adjCode;
	/**
	 * Read as active when it is 1 or TRUE in any case, or when it is empty; any other value counts
	 * as inactive.
	 */
	private String _active;
	private String _adjUnit;	
	/**
	 * Parsed with Float.parseFloat by CalculateAdjutmentTotal; a null or unparseable value counts
	 * as 0.
	 */
	private String _adj_val_dc;
	/**
	 * Must equal an ADJTYPE constant name exactly, including case, or the calculation throws.
	 */
	private String _adj_ty;
	private String _adj_Caption;
	
	/**
	 * Converted with DateUtil.convertToDate and compared with a signature's earliest store time;
	 * an empty value never counts as after it.
	 */
	private String _creationDt;
	private String _updateDt;
	
	public String get_adj_val_dc() {
		return _adj_val_dc;
	}
	public void set_adj_val_dc(String _adj_val_dc) {
		this._adj_val_dc = _adj_val_dc;
	}
	public String get_adj_ty() {
		return _adj_ty;
	}
	public void set_adj_ty(String _adj_ty) {
		this._adj_ty = _adj_ty;
	}
	
	public String get_adj_Caption() {
		return _adj_Caption;
	}
	public void set_adj_Caption(String _adj_Caption) {
		this._adj_Caption = _adj_Caption;
	}
	public String get_adjNm() {
		return _adjNm;
	}
	public void set_adjNm(String _adjNm) {
		this._adjNm = _adjNm;
	}
	public String get_adjDesc() {
		return _adjDesc;
	}
	public void set_adjDesc(String _adjDesc) {
		this._adjDesc = _adjDesc;
	}
	public String get_adjUnit() {
		return _adjUnit;
	}
	public void set_adjUnit(String _adjUnit) {
		this._adjUnit = _adjUnit;
	}
	public String get_adjNote() {
		return _adjNote;
	}
	public void set_adjNote(String _adjNote) {
		this._adjNote = _adjNote;
	}
	public String get_adjCode() {
		return _adjCode;
	}
	public void set_adjCode(String _adjCode) {
		this._adjCode = _adjCode;
	}
	public String get_adjIdNb() {
		return _adjIdNb;
	}
	public void set_adjIdNb(String _adjIdNb) {
		this._adjIdNb = _adjIdNb;
	}
	public String get_active() {
		return _active;
	}
	public void set_active(String _active) {
		this._active = _active;
	}
	public String get_creationDt() {
		return _creationDt;
	}
	public void set_creationDt(String _creationDt) {
		this._creationDt = _creationDt;
	}
	public String get_updateDt() {
		return _updateDt;
	}
	public void set_updateDt(String _updateDt) {
		this._updateDt = _updateDt;
	}
	
	
	
}
