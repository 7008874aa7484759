/*
 * Holds one chamber-to-area link as plain strings: the link's own id, the chamber and area ids, a
 * text area id, a guid, a parent reference, an active flag, and creation and update metadata. Each
 * accessor reads or writes one field with no checks, and unset fields stay null.
 */
package com.fenrotix.mitigation.beans;

public class DryChamberArea {
	private String _chamber_area_id_nb;
    private String _chamber_id_nb;
    private String _area_id_nb;
    private String _guid_tx;
    private String _area_id_tx;
    /**
     * _parent_id_tx is public, so it can be read or written without the accessors.
     */
    public String _parent_id_tx;
    private String _active;
    private String _creationDt;
    private String updateDt;
    private String updateUserId;
    private String creationUserId;
    
	public String get_chamber_area_id_nb() {
		return _chamber_area_id_nb;
	}
	public void set_chamber_area_id_nb(String _chamber_area_id_nb) {
		this._chamber_area_id_nb = _chamber_area_id_nb;
	}
	public String get_chamber_id_nb() {
		return _chamber_id_nb;
	}
	public void set_chamber_id_nb(String _chamber_id_nb) {
		this._chamber_id_nb = _chamber_id_nb;
	}
	public String get_area_id_nb() {
		return _area_id_nb;
	}
	public void set_area_id_nb(String _area_id_nb) {
		this._area_id_nb = _area_id_nb;
	}
	public String get_guid_tx() {
		return _guid_tx;
	}
	public void set_guid_tx(String _guid_tx) {
		this._guid_tx = _guid_tx;
	}
	public String get_area_id_tx() {
		return _area_id_tx;
	}
	public void set_area_id_tx(String _area_id_tx) {
		this._area_id_tx = _area_id_tx;
	}
	public String get_parent_id_tx() {
		return _parent_id_tx;
	}
	public void set_parent_id_tx(String _parent_id_tx) {
		this._parent_id_tx = _parent_id_tx;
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
	/**
	 * The update date and user id are stored as given; nothing here sets them when other fields
	 * change.
	 */
	public void setUpdateDate(String updt){
		this.updateDt = updt;
	}
	
	public String getUpdateDate(){
		return this.updateDt;
	}
	public void setUpdateUserId(String uid){
		this.updateUserId = uid;
	}
	
	public String getUpdateUserId(){
		return this.updateUserId;
	}
	
	/**
	 * setCreationUid is paired with getCretionUseId; both use the creationUserId field, which is
	 * separate from _creationDt.
	 */
	public void setCreationUid(String uid){
		this.creationUserId =uid;
	}
	
	public String getCretionUseId(){
		return this.creationUserId;
	}
	
	
}
