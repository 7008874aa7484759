/*
 * Holds a pricing reference's id and name, each with a plain getter and setter and no checks.
 */
package com.fenrotix.mitigation.beans.custompricing;

public class PricingReference 
{	
	private String ref_id; 
	private String ref_nm;
	
	public String getRef_id() {
		return ref_id;
	}
	public void setRef_id(String ref_id) {
		this.ref_id = ref_id;
	}
	public String getRef_nm() {
		return ref_nm;
	}
	public void setRef_nm(String ref_nm) {
		this.ref_nm = ref_nm;
	}
}
