/*
 * Holds the minimum and maximum for a numeric field, tied to its owner by a parent id; the bounds
 * are Strings with plain accessors.
 */
package com.fenrotix.mitigation.beans;

public class DynamicNumericField {
    private String _id;
    private String _parentId;
    /**
     * Nothing here checks that the minimum is below the maximum or that either one parses as a
     * number.
     */
    private String _maxVal;
    private String _minVal;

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
}
