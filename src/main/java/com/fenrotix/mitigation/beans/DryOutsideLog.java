/*
 * Holds one outside log record and presents it as an IDryItem whose Id is the guid and whose Name
 * is the stored log name. All fields are private strings, set and read through plain accessors
 * with no checks.
 */
package com.fenrotix.mitigation.beans;

public class DryOutsideLog implements IDryItem {
    /**
     * _out_log_id_nb and _guid_tx are two distinct identifiers; Id() reports only the guid.
     */
    private String _out_log_id_nb;
    private String _parent_id_nb;
    private String _log_note;
    private String _log_cd;
    private String _log_ord_nb;
    private String _creation_dt;
    private String _creation_user_id;
    private String _parent_id_tx;
    private String _active;
    /**
     * Unlike in DryLog, the guid and the name here are private, so they change only through
     * set_guid_tx and set_log_nm.
     */
    private String _guid_tx;
    private String _log_nm;

    @Override
    public String Id() {
        return get_guid_tx();
    }

    /**
     * Unlike DryLog.Name, this makes no lookup and appends nothing; a null stored name is returned
     * as null.
     */
    @Override
    public String Name() {
        return get_log_nm();
    }

    public String get_out_log_id_nb() {
        return _out_log_id_nb;
    }

    public void set_out_log_id_nb(String value) {
        this._out_log_id_nb = value;
    }

    public String get_parent_id_nb() {
        return _parent_id_nb;
    }

    public void set_parent_id_nb(String value) {
        this._parent_id_nb = value;
    }

    public String get_log_note() {
        return _log_note;
    }

    public void set_log_note(String value) {
        this._log_note = value;
    }

    public String get_log_cd() {
        return _log_cd;
    }

    public void set_log_cd(String value) {
        this._log_cd = value;
    }

    public String get_log_ord_nb() {
        return _log_ord_nb;
    }

    public void set_log_ord_nb(String value) {
        this._log_ord_nb = value;
    }

    public String get_creation_dt() {
        return _creation_dt;
    }

    public void set_creation_dt(String value) {
        this._creation_dt = value;
    }

    public String get_creation_user_id() {
        return _creation_user_id;
    }

    public void set_creation_user_id(String value) {
        this._creation_user_id = value;
    }

    public String get_parent_id_tx() {
        return _parent_id_tx;
    }

    public void set_parent_id_tx(String value) {
        this._parent_id_tx = value;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String value) {
        this._active = value;
    }

    public String get_guid_tx() {
        return _guid_tx;
    }

    public void set_guid_tx(String value) {
        this._guid_tx = value;
    }

    public String get_log_nm() {
        return _log_nm;
    }

    public void set_log_nm(String value) {
        this._log_nm = value;
    }

    /**
     * Returns the constant 0 for an outside log.
     */
    @Override
    public int Count() {
        return 0;
    }

}
