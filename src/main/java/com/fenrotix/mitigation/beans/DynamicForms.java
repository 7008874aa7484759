/*
 * Describes one dynamic form as a plain mutable bean: id, type, description, module, name, franId,
 * priActcd, active and editable flags, creation date and user, and the multiple-records flag. All
 * values are Strings with no parsing or defaults, so unset fields stay null and flag values such
 * as "1" are compared by callers. The accessors hold no logic.
 */
package com.fenrotix.mitigation.beans;

public class DynamicForms {
    /**
     * Public together with _formName, so either one can be read or replaced without using its
     * accessor pair.
     */
    public String _id;
    private String _formType;
    private String _desc;
    private String _module;
    public String _formName;
    private String _franId;
    private String _priActcd;
    private String _active;
    private String _creationdt;
    private String _creationuser;
    /**
     * The editable flag is kept as text like the other flags; this class never interprets it.
     */
    private String _isEditable;
    /** DYNAMIC_FORMS.ISMULTIPLE: "1" when a form takes several records. */
    private String _isMultiple;

    public String get_isMultiple() {
        return _isMultiple;
    }

    /**
     * The parameter lacks the leading underscore, but it writes the same field that get_isMultiple
     * returns.
     */
    public void set_isMultiple(String isMultiple) {
        this._isMultiple = isMultiple;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_formType() {
        return _formType;
    }

    public void set_formType(String _formType) {
        this._formType = _formType;
    }

    public String get_desc() {
        return _desc;
    }

    public void set_desc(String _desc) {
        this._desc = _desc;
    }

    public String get_module() {
        return _module;
    }

    public void set_module(String _module) {
        this._module = _module;
    }

    public String get_formName() {
        return _formName;
    }

    public void set_formName(String _formName) {
        this._formName = _formName;
    }

    public String get_franId() {
        return _franId;
    }

    public void set_franId(String _franId) {
        this._franId = _franId;
    }

    public String get_priActcd() {
        return _priActcd;
    }

    public void set_priActcd(String _priActcd) {
        this._priActcd = _priActcd;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }

    public String get_creationdt() {
        return _creationdt;
    }

    public void set_creationdt(String _creationdt) {
        this._creationdt = _creationdt;
    }

    public String get_creationuser() {
        return _creationuser;
    }

    public void set_creationuser(String _creationuser) {
        this._creationuser = _creationuser;
    }

    public String get_isEditable() {
        return _isEditable;
    }

    public void set_isEditable(String _isEditable) {
        this._isEditable = _isEditable;
    }
}
