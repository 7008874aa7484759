/*
 * Contract for objects that report a category code, an item code and an item description as
 * strings.
 */
package com.fenrotix.mitigation.beans.custompricing;

public interface CustomPricingInfo {
	

	public String getCategoryCode();
	
	public String getItemCode();
	
	public String getItemDescription();
	
}
