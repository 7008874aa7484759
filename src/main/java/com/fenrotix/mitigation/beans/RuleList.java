package com.fenrotix.mitigation.beans;

/**
 * Holds one validation rule as strings: its id, validation type, error message, and the franchise
 * and insurance values it is tied to. Each field is null until it is set.
 */
public class RuleList {

	private String _ruleId;
	private String _validType;
	private String _errorMessage;
	private String _franId;
	private String _insurance;

	public String get_ruleId() {
		return _ruleId;
	}

	public void set_ruleId(String ruleId) {
		this._ruleId = ruleId;
	}

	public String get_validType() {
		return _validType;
	}

	public void set_validType(String validType) {
		this._validType = validType;
	}

	public String get_errorMessage() {
		return _errorMessage;
	}

	public void set_errorMessage(String errorMessage) {
		this._errorMessage = errorMessage;
	}

	public String get_franId() {
		return _franId;
	}

	public void set_franId(String franId) {
		this._franId = franId;
	}

	public String get_insurance() {
		return _insurance;
	}

	public void set_insurance(String insurance) {
		this._insurance = insurance;
	}

}
