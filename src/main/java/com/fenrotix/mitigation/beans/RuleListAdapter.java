/*
 * Pairs a rule type, code and message with a display text color. The three-argument constructor
 * sets the color to Color.BLACK, while the no-argument constructor leaves the strings null and
 * textcolor at 0.
 */
package com.fenrotix.mitigation.beans;

import android.graphics.Color;

public class RuleListAdapter {
	
	public String _type;
	public String _textCode;
	public String _textMsg;
	public int textcolor;
	
	public RuleListAdapter(){};
	
	public RuleListAdapter(String ruleType,String ruleTextCode,String ruleTextMsg){
		this._type=ruleType;
		this._textCode=ruleTextCode;
		this._textMsg=ruleTextMsg;
		this.textcolor = Color.BLACK;
		
	}
}
