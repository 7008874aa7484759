/*
 * Abstract key/value pair whose constructor refuses an empty id or name and then keeps them as the
 * key and value, with getters but no setters.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public abstract class BasicWorkflow {
	
	private String _key;
	private String _value;
	
	public BasicWorkflow(String id, String name){
		// The check runs before any field is set, throwing IllegalArgumentException with no
		// message.
		if(StringUtil.isEmpty(id) || StringUtil.isEmpty(name))
			throw new IllegalArgumentException();	
		
		this._key = id;
		this._value = name;
	}
	
	public String getKey(){
		return this._key;
	}
	
	public String getValue(){
		return this._value;
	}
}
