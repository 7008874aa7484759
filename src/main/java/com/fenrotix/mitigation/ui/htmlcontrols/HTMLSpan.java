/*
 * Span element with no preset styles or attributes; rendering comes from HTMLTag.
 */
package com.fenrotix.mitigation.ui.htmlcontrols;

public class HTMLSpan extends HTMLTag{

	public HTMLSpan(){
		super("span");
	}
}
