/*
 * Plain holder for one class entry: an id, a name, a sub-name and a description, all strings read
 * and written through accessors with no checks, so any field never set returns null.
 */
package com.fenrotix.mitigation.beans;

public class DryClasses {

	private  String clsIdNb;
	private String  clsName;
	private String  clsDescription;
	private String clsSubName;
	
	public String getClsSubName() {
		return clsSubName;
	}
	public void setClsSubName(String clsSubName) {
		this.clsSubName = clsSubName;
	}
	public String getClsIdNb() {
		return clsIdNb;
	}
	public void setClsIdNb(String clsIdNb) {
		this.clsIdNb = clsIdNb;
	}
	public String getClsName() {
		return clsName;
	}
	public void setClsName(String clsName) {
		this.clsName = clsName;
	}
	public String getClsDescription() {
		return clsDescription;
	}
	public void setClsDescription(String clsDescription) {
		this.clsDescription = clsDescription;
	}
	
}
