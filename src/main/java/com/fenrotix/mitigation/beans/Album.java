/*
 * Describes a photo album that implements IDryItem: id, name, description, photo count, owning
 * loss guid and an external flag. The capitalized methods read the fields and the set-prefixed
 * methods write them.
 */
package com.fenrotix.mitigation.beans;

public class Album implements IDryItem {
	protected String _id;
	protected String _name;
	protected String _description;
	protected int _photosCount;
	protected String _lossGuid;
	protected boolean _isExternal;
	
	public String LossGuid(){
		return this._lossGuid;
	}
	
	public void setLossGuid(String lossGuid){
		this._lossGuid = lossGuid;
	}
	
	public String Id(){
		return this._id;
	}

	public void setId(String id){
		this._id = id;
	}

	public String Name() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}
	
	public String Description(){
		return this._description;
	}
	
	public void setDescription(String desc){
		this._description = desc;
	}
	
	/**
	 * Reports whatever setPhotosCount last stored, 0 by default; nothing here recounts photos.
	 */
	public int Count(){
		return this._photosCount;
	}
	
	public void setPhotosCount(int count){
		this._photosCount = count;
	}
	
	public boolean IsExternal(){
		return this._isExternal;
	}
	
	public void setIsExternal(boolean isExternal){
		this._isExternal=isExternal;
	}

}
