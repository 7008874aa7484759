package com.fenrotix.mitigation.beans;

/**
 * Pairs a rule id with its rule name; both are null until set.
 */
public class RuleName {

	private String _ruleIdNb;
	private String _ruleIdName;

	public String get_ruleIdNb() {
		return _ruleIdNb;
	}

	public void set_ruleIdNb(String ruleIdNb) {
		this._ruleIdNb = ruleIdNb;
	}


	public String get_ruleIdName() {
		return _ruleIdName;
	}

	public void set_ruleIdName(String ruleIdName) {
		this._ruleIdName = ruleIdName;
	}

}
