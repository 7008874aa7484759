/*
 * Table row (tr) element with no preset styles; rendering comes from HTMLTag.
 */
package com.fenrotix.mitigation.ui.htmlcontrols;

public class HTMLTableRow extends HTMLTag{
	
	public HTMLTableRow(){
		super("tr");
	}
}
