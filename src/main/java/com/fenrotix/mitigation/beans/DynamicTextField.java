/*
 * Settings of a text-type field, tied to its owner by a parent id: maximum length, text type and a
 * multi-line flag. All are stored as Strings with plain accessors that hold no logic.
 */
package com.fenrotix.mitigation.beans;

public class DynamicTextField {
    private String _id;
    private String _parentId;
    /**
     * The length is text, so callers must parse it before comparing it with the size of the input.
     */
    private String _maxLength;
    private String _textType;
    private String _muliLine;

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

    public String get_maxLength() {
        return _maxLength;
    }

    public void set_maxLength(String _maxLength) {
        this._maxLength = _maxLength;
    }

    public String get_textType() {
        return _textType;
    }

    public void set_textType(String _textType) {
        this._textType = _textType;
    }

    public String get_muliLine() {
        return _muliLine;
    }

    public void set_muliLine(String _muliLine) {
        this._muliLine = _muliLine;
    }
}
