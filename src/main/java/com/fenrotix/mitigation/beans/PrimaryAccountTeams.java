/*
 * Mutable holder for one primary account team record: account code and its id, franchise id, team
 * name, active flag, time zone name, _dls_time_in, creation user and date, guid, licence number,
 * website and logo URL. Every field is a String with a plain getter and setter, so no value is
 * parsed, trimmed or checked here, and unset fields read back as null.
 */
package com.fenrotix.mitigation.beans;

public class PrimaryAccountTeams {
    private String _pri_acct_cd_nb;
    private String _pri_acct_cd;
    private String _franId;
    private String _pri_acct_tm_nm;
    /**
     * _active is stored as a String, not a boolean, and is returned exactly as set.
     */
    private String _active;
    /**
     * The time zone name and _dls_time_in are separate raw strings; nothing here combines them or
     * converts either into a zone or offset.
     */
    private String _pri_acct_tm_timezone_nm;
    private String _creation_user_id;
    /**
     * _creation_dt is plain text with no date parsing, so its format is whatever the caller
     * stored.
     */
    private String _creation_dt;
    private String _dls_time_in;
    private String _guid_tx;
    private String _pri_franchise_licence_no;
    private String _website;
    private String _location_logo_url;


    public String get_pri_acct_cd_nb() {
        return _pri_acct_cd_nb;
    }

    public void set_pri_acct_cd_nb(String _pri_acct_cd_nb) {
        this._pri_acct_cd_nb = _pri_acct_cd_nb;
    }

    public String get_pri_acct_cd() {
        return _pri_acct_cd;
    }

    public void set_pri_acct_cd(String _pri_acct_cd) {
        this._pri_acct_cd = _pri_acct_cd;
    }

    public String get_franId() {
        return _franId;
    }

    public void set_franId(String _franId) {
        this._franId = _franId;
    }

    /**
     * ProAssistInviteBuilder reads this team name as the sending employee's company name, falling
     * back to the supervisor's account code when the team lookup throws.
     */
    public String get_pri_acct_tm_nm() {
        return _pri_acct_tm_nm;
    }

    public void set_pri_acct_tm_nm(String _pri_acct_tm_nm) {
        this._pri_acct_tm_nm = _pri_acct_tm_nm;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }

    public String get_pri_acct_tm_timezone_nm() {
        return _pri_acct_tm_timezone_nm;
    }

    public void set_pri_acct_tm_timezone_nm(String _pri_acct_tm_timezone_nm) {
        this._pri_acct_tm_timezone_nm = _pri_acct_tm_timezone_nm;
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

    public String get_dls_time_in() {
        return _dls_time_in;
    }

    public void set_dls_time_in(String _dls_time_in) {
        this._dls_time_in = _dls_time_in;
    }

    public String get_guid_tx() {
        return _guid_tx;
    }

    public void set_guid_tx(String _guid_tx) {
        this._guid_tx = _guid_tx;
    }

    public String get_pri_franchise_licence_no() {
        return _pri_franchise_licence_no;
    }

    public void set_pri_franchise_licence_no(String _pri_franchise_licence_no) {
        this._pri_franchise_licence_no = _pri_franchise_licence_no;
    }

    public String get_website() {
        return _website;
    }

    public void set_website(String _website) {
        this._website = _website;
    }

    /**
     * The logo URL is held as text only; its form is not checked here.
     */
    public String get_location_logo_url() {
        return _location_logo_url;
    }

    public void set_location_logo_url(String _location_logo_url) {
        this._location_logo_url = _location_logo_url;
    }
}
