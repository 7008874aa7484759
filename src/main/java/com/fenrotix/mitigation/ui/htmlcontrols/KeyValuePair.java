/*
 * Hashtable with a lookup that falls back to a default; Hashtable throws on null keys and values.
 */
package com.fenrotix.mitigation.ui.htmlcontrols;

import java.util.Hashtable;

public class KeyValuePair<T1,T2> extends Hashtable<T1,T2>{
	
	public T2 getValue(T1 key, T2 defaultValue){
		
		if(this.containsKey(key))
			return this.get(key);
		else
			return defaultValue;
	}
}
