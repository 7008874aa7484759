/*
 * Plain holder for a logger record's text fields, a count, a message and a desiccant flag. Each
 * field has a matching getter and setter that store and return values unchanged, with no
 * validation and no derived values. Several fields are public, so callers can read or write them
 * directly as well as through the accessors.
 */
package com.fenrotix.mitigation.beans;

public class LgrHumidity {
    /**
     * The public fields from here through _lgr_guIdTx can be changed without their setters, so
     * nothing in this class sees those writes.
     */
    public String _lgr_hum_id_nb;
    public String _lgr_nm;
    public String _ahm_nb;
    private String _franId;
    private String _priAcctCd;
    private String _active;
    public String _temp1;
    public String _temp2;
    /**
     * Separate from the private lgr_guIdTx below: get_lgr_guIdTx and set_lgr_guIdTx use this
     * field, while getLgr_guIdTx and setLgr_guIdTx use the other. A value written through one pair
     * does not show through the other.
     */
    public String _lgr_guIdTx;

    /**
     * Starts at 0, and _isDesiccant starts at false, until their setters run.
     */
    private int _cnt;
    private String lgr_guIdTx;
    /**
     * Optional text that stays null until set_lgrMsg is called.
     */
    private String _lgrMsg;
    private boolean _isDesiccant;

    public String get_lgr_hum_id_nb() {
        return _lgr_hum_id_nb;
    }

    public void set_lgr_hum_id_nb(String lgr_hum_id_nb) {
        this._lgr_hum_id_nb = lgr_hum_id_nb;
    }

    public String get_lgr_nm() {
        return _lgr_nm;
    }

    public void set_lgr_nm(String lgr_nm) {
        this._lgr_nm = lgr_nm;
    }

    public String get_ahm_nb() {
        return _ahm_nb;
    }

    public void set_ahm_nb(String ahm_nb) {
        this._ahm_nb = ahm_nb;
    }

    public String get_franId() {
        return _franId;
    }

    public void set_franId(String franId) {
        this._franId = franId;
    }

    public String get_priAcctCd() {
        return _priAcctCd;
    }

    public void set_priAcctCd(String priAcctCd) {
        this._priAcctCd = priAcctCd;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String active) {
        this._active = active;
    }

    public String get_temp1() {
        return _temp1;
    }

    public void set_temp1(String temp1) {
        this._temp1 = temp1;
    }

    public String get_temp2() {
        return _temp2;
    }

    public void set_temp2(String temp2) {
        this._temp2 = temp2;
    }

    public String get_lgr_guIdTx() {
        return _lgr_guIdTx;
    }

    public void set_lgr_guIdTx(String lgr_guIdTx) {
        this._lgr_guIdTx = lgr_guIdTx;
    }

    /**
     * @return the _cnt
     */
    public int get_cnt() {
        return _cnt;
    }

    /**
     * @param _cnt the _cnt to set
     */
    public void set_cnt(int _cnt) {
        this._cnt = _cnt;
    }

    /**
     * @return the lgr_guIdTx
     */
    public String getLgr_guIdTx() {
        return lgr_guIdTx;
    }

    /**
     * @param lgr_guIdTx the lgr_guIdTx to set
     */
    public void setLgr_guIdTx(String lgr_guIdTx) {
        this.lgr_guIdTx = lgr_guIdTx;
    }

    /**
     * @return the _lgrMsg
     */
    public String get_lgrMsg() {
        return _lgrMsg;
    }

    /**
     * @param _lgrMsg the _lgrMsg to set
     */
    public void set_lgrMsg(String _lgrMsg) {
        this._lgrMsg = _lgrMsg;
    }

    /**
     * @return the _isDesiccant
     */
    public boolean is_isDesiccant() {
        return _isDesiccant;
    }

    /**
     * @param _isDesiccant the _isDesiccant to set
     */
    public void set_isDesiccant(boolean _isDesiccant) {
        this._isDesiccant = _isDesiccant;
    }
}
