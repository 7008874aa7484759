/*
 * Holds one field definition of a dynamic form as a plain mutable bean: ids, caption, type,
 * required flag, validation text and message, default value, description, grid row and column,
 * active flag and create and update stamps. Every value except visibility is kept as an unparsed
 * String, so callers convert and compare flags, numbers and dates themselves. No method does more
 * than read or write its one field, and String fields that were never set stay null.
 */
package com.fenrotix.mitigation.beans;

public class DynamicFields {
    private String _id;
    private String _formId;
    /**
     * Public, unlike its neighbours, so code can change the caption directly without going through
     * set_caption.
     */
    public String _caption;
    private String _fieldType;
    /**
     * The required flag is stored as raw text; nothing here turns it into a boolean.
     */
    private String _isReq;
    /**
     * The validation text and its message are only stored; this class applies no validation of its
     * own.
     */
    private String _validString;
    private String _validMsg;
    private String _defaultVal;
    private String _fieldDesc;
    /**
     * Row and column are strings, so sorting them as text puts "10" before "2"; parse them before
     * ordering.
     */
    private String _row;
    private String _column;
    private String _active;
    private String _creationDt;
    private String _creationUid;
    /**
     * The only int field, so an instance whose setter is never called reports visibility 0 rather
     * than null.
     */
    private int _visibility;
    private String _upDt;
    private String _upUid;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_formId() {
        return _formId;
    }

    public void set_formId(String _formId) {
        this._formId = _formId;
    }

    public String get_caption() {
        return _caption;
    }

    public void set_caption(String _caption) {
        this._caption = _caption;
    }

    public String get_fieldType() {
        return _fieldType;
    }

    public void set_fieldType(String _fieldType) {
        this._fieldType = _fieldType;
    }

    public String get_isReq() {
        return _isReq;
    }

    public void set_isReq(String _isReq) {
        this._isReq = _isReq;
    }

    public String get_validString() {
        return _validString;
    }

    public void set_validString(String _validString) {
        this._validString = _validString;
    }

    public String get_validMsg() {
        return _validMsg;
    }

    public void set_validMsg(String _validMsg) {
        this._validMsg = _validMsg;
    }

    public String get_defaultVal() {
        return _defaultVal;
    }

    public void set_defaultVal(String _defaultVal) {
        this._defaultVal = _defaultVal;
    }

    public String get_fieldDesc() {
        return _fieldDesc;
    }

    public void set_fieldDesc(String _fieldDesc) {
        this._fieldDesc = _fieldDesc;
    }

    public String get_row() {
        return _row;
    }

    public void set_row(String _row) {
        this._row = _row;
    }

    public String get_column() {
        return _column;
    }

    public void set_column(String _column) {
        this._column = _column;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }

    public String get_creationDt() {
        return _creationDt;
    }

    public void set_creationDt(String _creationDt) {
        this._creationDt = _creationDt;
    }

    public String get_creationUid() {
        return _creationUid;
    }

    public void set_creationUid(String _creationUid) {
        this._creationUid = _creationUid;
    }

    public int get_visibility() {
        return _visibility;
    }

    public void set_visibility(int _visibility) {
        this._visibility = _visibility;
    }

    public String get_upDt() {
        return _upDt;
    }

    public void set_upDt(String _upDt) {
        this._upDt = _upDt;
    }

    public String get_upUid() {
        return _upUid;
    }

    public void set_upUid(String _upUid) {
        this._upUid = _upUid;
    }
}
