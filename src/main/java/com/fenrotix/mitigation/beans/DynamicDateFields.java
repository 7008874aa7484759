/*
 * Holds date-field settings for a dynamic field: its id, a parent id, maximum and minimum values,
 * and flags for future updates and for allowing future and past dates. Each get_/set_ pair stores
 * and returns its text unchanged.
 */
package com.fenrotix.mitigation.beans;

public class DynamicDateFields {
    private String _id;
    private String _parentId;
    /**
     * Limits and flags are all strings, so any date parsing or comparison is done by callers.
     */
    private String _maxVal;
    private String _minVal;
    private String _futureUpdate;
    private String _allowFDate;
    private String _allowPDate;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String _parentId) {
        this._parentId = _parentId;
    }

    public String get_maxVal() {
        return _maxVal;
    }

    public void set_maxVal(String _maxVal) {
        this._maxVal = _maxVal;
    }

    public String get_minVal() {
        return _minVal;
    }

    public void set_minVal(String _minVal) {
        this._minVal = _minVal;
    }

    public String get_futureUpdate() {
        return _futureUpdate;
    }

    public void set_futureUpdate(String _futureUpdate) {
        this._futureUpdate = _futureUpdate;
    }

    public String get_allowFDate() {
        return _allowFDate;
    }

    public void set_allowFDate(String _allowFDate) {
        this._allowFDate = _allowFDate;
    }

    public String get_allowPDate() {
        return _allowPDate;
    }

    public void set_allowPDate(String _allowPDate) {
        this._allowPDate = _allowPDate;
    }
}
