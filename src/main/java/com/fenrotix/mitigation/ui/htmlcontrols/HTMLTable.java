/*
 * Table element that keeps width as an HTML attribute rather than a style, starting with width
 * 100% and border 1.
 */
package com.fenrotix.mitigation.ui.htmlcontrols;

public class HTMLTable extends HTMLTag{
	
	public HTMLTable(){
		super("table");
		setWidth("100%");
		setBorder("1");
	}

	@Override
	public String Width() {
		return Attributes().getValue("width","100%");
	}

	@Override
	public void setWidth(String width) {
		Attributes().put("width",width);
	}

	public void setBorder(String border) {
		Attributes().put("border",border);
	}
}
