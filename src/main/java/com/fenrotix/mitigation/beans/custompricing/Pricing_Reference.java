/*
 * Presents a pricing reference as an IDryItem: Id() and Name() return the public _id and
 * _prIRef_Nm fields, and Count() returns 0 whatever the object holds. _id, _prIRef_Nm and
 * _isPrItemsSaved have no setters, so they are filled by writing the public fields directly, while
 * the other fields go through setters.
 */
package com.fenrotix.mitigation.beans.custompricing;

import com.fenrotix.mitigation.beans.IDryItem;

public class Pricing_Reference implements IDryItem
{
	public String _id;
	public String _prIRef_Nm;
	private String _priRefDec; 
	/**
	 * Read back through is_isPrItemsSaved; with no setter, callers assign the field itself.
	 */
	public boolean _isPrItemsSaved;
	private String _venCode;	
	private String _active;	
	private String _crUserId;
	private String _crDt;
	private String _upUserId;
	private String _upDt;

	
	@Override
	public String Id()
	{
		return _id;
	}

	@Override
	public String Name()
	{
		return _prIRef_Nm;
	}

	/**
	 * Always 0, so anything reading IDryItem.Count() sees no entries for a reference.
	 */
	@Override
	public int Count() {		
		return 0;
	}

	public String get_id() {
		return _id;
	}

	public String get_prIRef_Nm() {
		return _prIRef_Nm;
	}

	public boolean is_isPrItemsSaved() {
		return _isPrItemsSaved;
	}

	public String get_priRefDec() {
		return _priRefDec;
	}

	public void set_priRefDec(String _priRefDec) {
		this._priRefDec = _priRefDec;
	}

	public String get_venCode() {
		return _venCode;
	}

	public void set_venCode(String _venCode) {
		this._venCode = _venCode;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	public String get_crUserId() {
		return _crUserId;
	}

	public void set_crUserId(String _crUserId) {
		this._crUserId = _crUserId;
	}

	public String get_crDt() {
		return _crDt;
	}

	public void set_crDt(String _crDt) {
		this._crDt = _crDt;
	}

	public String get_upUserId() {
		return _upUserId;
	}

	public void set_upUserId(String _upUserId) {
		this._upUserId = _upUserId;
	}

	public String get_upDt() {
		return _upDt;
	}

	public void set_upDt(String _upDt) {
		this._upDt = _upDt;
	}
}
