package com.fenrotix.mitigation.beans;

/**
 * Links a work-order template to a project through its guid, project id, template id and
 * description. All four are strings passed through get_/set_ pairs with no checks; the getters and
 * setters are not listed in the same order as the fields.
 */
public class WoTemplateStore {
	private String _guidTx;
    private String _projectId;
	private String _templateId;
	private String _templateDesc;
	public String get_guidTx() {
		return _guidTx;
	}
	public void set_guidTx(String _guidTx) {
		this._guidTx = _guidTx;
	}
	public String get_templateId() {
		return _templateId;
	}
	public void set_templateId(String _templateId) {
		this._templateId = _templateId;
	}
	public String get_projectId() {
		return _projectId;
	}
	public void set_projectId(String _projectId) {
		this._projectId = _projectId;
	}
	public String get_templateDesc() {
		return _templateDesc;
	}
	public void set_templateDesc(String _templateDesc) {
		this._templateDesc = _templateDesc;
	}
}
