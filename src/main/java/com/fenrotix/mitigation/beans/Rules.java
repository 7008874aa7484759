package com.fenrotix.mitigation.beans;

/**
 * Holds one rule text entry: form code, order number, text code and message, type and type code,
 * rule id, and a compliance-notes flag. It only stores values and applies no ordering or checks
 * itself.
 */
public class Rules {

	private String _formCode;
	/**
	 * Defaults to 0, so an unset order cannot be told apart from a real zero.
	 */
	private int _orderNo;
	private String _textCode;
	private String _textMessage;
	private String _type;
	private String _typeCode;
	private String ruleId;
	/**
	 * Defaults to false until it is set.
	 */
	private boolean complianceNotes;
	
	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public boolean isComplianceNotes() {
		return complianceNotes;
	}

	public void setComplianceNotes(boolean complianceNotes) {
		this.complianceNotes = complianceNotes;
	}

	public String get_textMessage() {
		return _textMessage;
	}

	public void set_textMessage(String textMessage) {
		this._textMessage = textMessage;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String type) {
		this._type = type;
	}

	public String get_typeCode() {
		return _typeCode;
	}

	public void set_typeCode(String typeCode) {
		this._typeCode = typeCode;
	}

	public String get_textCode() {
		return _textCode;
	}

	public void set_textCode(String textCode) {
		this._textCode = textCode;
	}

	public int get_orderNo() {
		return _orderNo;
	}

	public void set_orderNo(int orderNo) {
		this._orderNo = orderNo;
	}

	public String get_formCode() {
		return _formCode;
	}

	public void set_formCode(String formCode) {
		this._formCode = formCode;
	}

}
