/*
 * Holds one outside log reading: a timestamp, temperature, relative humidity, gpp and gd values,
 * identifiers, audit fields, an active flag and trip counters. Every get_/set_ pair stores and
 * returns its field as given, with no checks or conversion. Four fields are also public, so
 * callers can read or write them directly as well as through their accessors.
 */
package com.fenrotix.mitigation.beans;

public class DryOutsideLogDetail {
    /**
     * Public, so it can be changed without calling set_log_dt_ts; both paths write the same field.
     */
    public String _log_dt_ts;
    private String _parent_id_nb;
    private String _out_log_det_id_nb;
    /**
     * Public like the humidity and gpp fields below; unset numeric values read as 0.0, the Java
     * default.
     */
    public double _log_det_temp;
    public double _log_det_rh;
    public double _log_det_gpp;
    /**
     * Unlike the three readings above it is private, so it is reachable only through
     * get_log_det_gd and set_log_det_gd.
     */
    private double _log_det_gd;
    private String _creation_dt;
    private String _update_dt;
    private String _creation_user_id;
    private String _update_user_id;
    private String _guid_tx;
    private String _parent_id_tx;
    /**
     * Held as text rather than a boolean; no value is imposed here, and it stays null until set.
     */
    private String _active;
    /**
     * Trip and trip-day counters default to 0 when never set, so 0 cannot be told apart from
     * unset.
     */
    private int _trip;
    private int _tripDay;
    private String _tripId;
    private String _logCd;

    public String get_out_log_det_id_nb() {
        return _out_log_det_id_nb;
    }

    public void set_out_log_det_id_nb(String _out_log_det_id_nb) {
        this._out_log_det_id_nb = _out_log_det_id_nb;
    }

    public String get_parent_id_nb() {
        return _parent_id_nb;
    }

    public void set_parent_id_nb(String _parent_id_nb) {
        this._parent_id_nb = _parent_id_nb;
    }

    public double get_log_det_temp() {
        return _log_det_temp;
    }

    public void set_log_det_temp(double _log_det_temp) {
        this._log_det_temp = _log_det_temp;
    }

    public double get_log_det_rh() {
        return _log_det_rh;
    }

    public void set_log_det_rh(double _log_det_rh) {
        this._log_det_rh = _log_det_rh;
    }

    public double get_log_det_gpp() {
        return _log_det_gpp;
    }

    public void set_log_det_gpp(double _log_det_gpp) {
        this._log_det_gpp = _log_det_gpp;
    }

    public double get_log_det_gd() {
        return _log_det_gd;
    }

    public void set_log_det_gd(double _log_det_gd) {
        this._log_det_gd = _log_det_gd;
    }

    public String get_creation_dt() {
        return _creation_dt;
    }

    public void set_creation_dt(String _creation_dt) {
        this._creation_dt = _creation_dt;
    }

    public String get_update_dt() {
        return _update_dt;
    }

    public void set_update_dt(String _update_dt) {
        this._update_dt = _update_dt;
    }

    public String get_creation_user_id() {
        return _creation_user_id;
    }

    public void set_creation_user_id(String _creation_user_id) {
        this._creation_user_id = _creation_user_id;
    }

    public String get_update_user_id() {
        return _update_user_id;
    }

    public void set_update_user_id(String _update_user_id) {
        this._update_user_id = _update_user_id;
    }

    public String get_guid_tx() {
        return _guid_tx;
    }

    public void set_guid_tx(String _guid_tx) {
        this._guid_tx = _guid_tx;
    }

    public String get_parent_id_tx() {
        return _parent_id_tx;
    }

    public void set_parent_id_tx(String _parent_id_tx) {
        this._parent_id_tx = _parent_id_tx;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }

    public int get_trip() {
        return _trip;
    }

    public void set_trip(int _trip) {
        this._trip = _trip;
    }

    public int get_tripDay() {
        return _tripDay;
    }

    public void set_tripDay(int _tripDay) {
        this._tripDay = _tripDay;
    }

    public String get_log_dt_ts() {
        return _log_dt_ts;
    }

    public void set_log_dt_ts(String _log_dt_ts) {
        this._log_dt_ts = _log_dt_ts;
    }

    public String get_logCd() {
        return _logCd;
    }

    public void set_logCd(String _logCd) {
        this._logCd = _logCd;
    }

    public String get_tripId() {
        return _tripId;
    }

    public void set_tripId(String _tripId) {
        this._tripId = _tripId;
    }
}
