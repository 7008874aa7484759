/*
 * Table cell (td) element with no preset styles; rendering comes from HTMLTag.
 */
package com.fenrotix.mitigation.ui.htmlcontrols;

public class HTMLTableColumn extends HTMLTag{
	
	public HTMLTableColumn(){
		super("td");
	}
}
