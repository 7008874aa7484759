/*
 * Builds HTML markup from a tree of tag objects. Each object holds a tag name, inner text, child
 * tags and three string maps for styles, attributes and event handlers. Property setters such as
 * setWidth write into the style map. renderHtml turns the whole tree into one string by running
 * the render steps in a fixed order and recursing into each child. Output accumulates in the
 * shared _html field, which each renderHtml call resets first.
 */
package com.fenrotix.mitigation.ui.htmlcontrols;

import java.util.ArrayList;

public class HTMLTag {

	private String _tag;
	/**
	 * Scratch buffer that every render step appends to; it only holds finished markup right after
	 * renderHtml returns.
	 */
	String _html;
	String _innerText;
	ArrayList<HTMLTag> _childNodes;
	KeyValuePair<String,String> _styles;
	KeyValuePair<String,String> _attributes;
	KeyValuePair<String,String> _events;
	
	public HTMLTag(String tag){
		setTag(tag);		
		setInnerText("");
	}
	
	public String Tag(){
		return _tag;
	}
	
	public void setTag(String tag){
		_tag = tag;
	}
	
	String Html(){
		return _html;
	}
	
	void setHtml(String html){
		_html = html;
	}
	
	public String InnerText(){
		return _innerText;
	}
	
	public void setInnerText(String innerText){
		_innerText = innerText;
	}

	/**
	 * The child list and the three maps are created on first access, so these getters never return
	 * null and an unused tag allocates none of them.
	 */
	public ArrayList<HTMLTag> ChildNodes(){
		if(_childNodes == null){
			_childNodes = new ArrayList<HTMLTag>();
		}	
		return _childNodes;
	}
	
	public KeyValuePair<String,String> Styles(){
		if(_styles == null){
			_styles = new KeyValuePair<String,String>();
		}
		
		return _styles;
	}
	
	public KeyValuePair<String,String> Attributes(){
		if(_attributes == null){
			_attributes = new KeyValuePair<String,String>();
		}
		
		return _attributes;
	}
	
	public KeyValuePair<String,String> Events(){
		if(_events == null){
			_events = new KeyValuePair<String,String>();
		}
		
		return _events;
	}
	
	public String Width(){
		return Styles().getValue("width", "");
	}
	
	public void setWidth(String width){
		Styles().put("width",width);
	}
	
	public String Padding(){
		return Styles().getValue("padding", "");
	}
	
	public void setPadding(String padding){
		Styles().put("padding",padding);
	}
	
	public String PaddingLeft(){
		return Styles().getValue("padding-left", "");
	}
	
	public void setPaddingLeft(String paddingLeft){
		Styles().put("padding-left",paddingLeft);
	}
	
	public String PaddingRight(){
		return Styles().getValue("padding-right", "");
	}
	
	public void setPaddingRight(String paddingRight){
		Styles().put("padding-right",paddingRight);
	}
	
	public String TextAlign(){
		return Styles().getValue("text-align", "");
	}
	
	public void setTextAlign(String textAlign){
		Styles().put("text-align", textAlign);
	}
	
	/**
	 * Color and FontWeight return a default when unset, but the default is not stored, so it
	 * appears in rendered markup only if the setter was called.
	 */
	public String Color(){
		return Styles().getValue("color", "black");
	}
	
	public void setColor(String color){
		Styles().put("color", color);
	}
	
	public String FontWeight(){
		return Styles().getValue("font-weight", "normal");
	}
	
	public void setFontWeight(String fontWeight){
		Styles().put("font-weight", fontWeight);
	}
	
	/**
	 * Each step appends to _html, so the order fixes the markup: open tag, attributes, events,
	 * style, then the closing bracket with text and children, then the end tag. Example: a new
	 * HTMLDiv with inner text hi renders as <div  style="width:100%;">hi</div>, where the double
	 * space comes from the start tag's trailing space plus the style step's leading space.
	 */
	public String renderHtml(){
		setHtml("");
		renderStartTag();		
		renderAttributes();
		renderEvents();
		renderStyles();		
		renderInnerText();
		renderEndTag();
		
		return Html();
	}
	
	void renderStartTag(){
		setHtml(String.format("<%s ",Tag()));
	}
	
	void renderStyles(){
		String styles = "";
		
		// Hashtable key order is unspecified, so the order of style entries, and of attributes and
		// events below, is not guaranteed.
		for(String style : Styles().keySet()){
			styles = String.format("%s%s:%s;",styles,style,Styles().getValue(style,""));
		}
		
		if(!styles.equals("")){
			setHtml(String.format("%s style=\"%s\"", Html() , styles));
		}		
	}
	
	void renderAttributes(){
		for(String attr : Attributes().keySet()){
		    setHtml(String.format("%s %s=\"%s\"", Html(), attr,Attributes().getValue(attr, "")));
		}
	}
	
	void renderEvents(){
		for(String event : Events().keySet()){
		    setHtml(String.format("%s %s=\"%s\"", Html(), event,Events().getValue(event, "")));
		}
	}
	
	void renderInnerText(){
		// The start tag is closed here, so inner text always comes before any child markup.
		setHtml(String.format("%s>", Html()));
		setHtml(String.format("%s%s", Html(), InnerText()));
		renderChildNodes();
	}
	
	void renderChildNodes(){
		for(HTMLTag html : ChildNodes()){
			// Each child renders itself through renderHtml, which resets that child's own _html; a
			// tag placed among its own descendants would recurse without end.
			setHtml(String.format("%s%s",Html(),html.renderHtml()));
		}		
	}
	
	void renderEndTag(){
		setHtml(String.format("%s</%s>", Html(), Tag()));
	}
}
