/*
 * Holds one expression attached to a dynamic field: its id, the field and parent field ids, an
 * expression type, value and code, and an active flag. Each get_/set_ pair stores and returns its
 * string unchanged, and nothing here evaluates the expression.
 */
package com.fenrotix.mitigation.beans;

public class DynamicFieldExpression {
    private String _id;
    private String _fieldId;
    private String _parentFldId;
    /**
     * Type, value and code are free text here; no set of allowed values is checked.
     */
    private String _expType;
    private String _expVal;
    private String _expCode;
    private String _active;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_fieldId() {
        return _fieldId;
    }

    public void set_fieldId(String _fieldId) {
        this._fieldId = _fieldId;
    }

    public String get_parentFldId() {
        return _parentFldId;
    }

    public void set_parentFldId(String _parentFldId) {
        this._parentFldId = _parentFldId;
    }

    public String get_expType() {
        return _expType;
    }

    public void set_expType(String _expType) {
        this._expType = _expType;
    }

    public String get_expVal() {
        return _expVal;
    }

    public void set_expVal(String _expVal) {
        this._expVal = _expVal;
    }

    public String get_expCode() {
        return _expCode;
    }

    public void set_expCode(String _expCode) {
        this._expCode = _expCode;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }
}
