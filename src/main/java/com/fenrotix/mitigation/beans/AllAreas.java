/*
 * An IDryItem with a caller-given id, the fixed name "Work Authorization" and a count that is
 * always zero.
 */
package com.fenrotix.mitigation.beans;

public class AllAreas implements IDryItem{
	private String id;
	
	public String Id() {
		return id;
	}

	public String Name() {
		return "Work Authorization";
	}
	
	public AllAreas(String id){
		this.id = id;
	}

	public int Count() {
		return 0;
	}
}
