/*
 * Div element whose width style starts at 100%, rendered through HTMLTag.
 */
package com.fenrotix.mitigation.ui.htmlcontrols;

public class HTMLDiv extends HTMLTag{
	
	public HTMLDiv(){
		super("div");	
		setWidth("100%");
	}
}
