/*
 * String record of a work-order authorization type that also serves as an IDryItem, so generic
 * list code can read it through Id, Name and Count. Id and Name read _guid_tx and _wo_name. Those
 * two are public and have getters but no setters, so they are filled by direct assignment. The
 * other fields are private, with getter-setter pairs.
 */
package com.fenrotix.mitigation.beans;

public class WoAuthType implements IDryItem {
	private String _wo_auth_type_id_nb;
	private String _franId;
	private String _wo_type;
	private String _wo_descr;
	private String _creation_user_id;
	private String _creation_dt;
	/**
	 * The active flag is text, so callers compare its string form.
	 */
	private String _active;
	private String _work_category;
	private String _pri_acct_cd;
	private String _wo_template_descr;
	private String _woTemplateScript;
	public String _guid_tx;
	public String _wo_name;

	/**
	 * The IDryItem id is the GUID text, not _wo_auth_type_id_nb, so lookups through Id must use
	 * the GUID.
	 */
	@Override
	public String Id() {
		return _guid_tx;
	}

	@Override
	public String Name() {
		return _wo_name;
	}

	/**
	 * Always 0.
	 */
	@Override
	public int Count() {
		return 0;
	}

	public String get_guid_tx() {
		return _guid_tx;
	}

	public String get_wo_name() {
		return _wo_name;
	}

	/**
	 * This _nb id is kept as a string beside the GUID, and Id exposes only the GUID.
	 */
	public String get_wo_auth_type_id_nb() {
		return _wo_auth_type_id_nb;
	}

	public void set_wo_auth_type_id_nb(String _wo_auth_type_id_nb) {
		this._wo_auth_type_id_nb = _wo_auth_type_id_nb;
	}

	public String get_franId() {
		return _franId;
	}

	public void set_franId(String _franId) {
		this._franId = _franId;
	}

	public String get_wo_type() {
		return _wo_type;
	}

	public void set_wo_type(String _wo_type) {
		this._wo_type = _wo_type;
	}

	public String get_wo_descr() {
		return _wo_descr;
	}

	public void set_wo_descr(String _wo_descr) {
		this._wo_descr = _wo_descr;
	}

	public String get_creation_user_id() {
		return _creation_user_id;
	}

	public void set_creation_user_id(String _creation_user_id) {
		this._creation_user_id = _creation_user_id;
	}

	public String get_creation_dt() {
		return _creation_dt;
	}

	public void set_creation_dt(String _creation_dt) {
		this._creation_dt = _creation_dt;
	}

	public String get_active() {
		return _active;
	}

	public void set_active(String _active) {
		this._active = _active;
	}

	public String get_work_category() {
		return _work_category;
	}

	public void set_work_category(String _work_category) {
		this._work_category = _work_category;
	}

	public String get_pri_acct_cd() {
		return _pri_acct_cd;
	}

	public void set_pri_acct_cd(String _pri_acct_cd) {
		this._pri_acct_cd = _pri_acct_cd;
	}

	public String get_wo_template_descr() {
		return _wo_template_descr;
	}

	public void set_wo_template_descr(String wo_template_descr) {
		this._wo_template_descr = wo_template_descr;
	}

	public String get_woTemplateScript() {
		return _woTemplateScript;
	}

	public void set_woTemplateScript(String woTemplateScript) {
		this._woTemplateScript = woTemplateScript;
	}

}
