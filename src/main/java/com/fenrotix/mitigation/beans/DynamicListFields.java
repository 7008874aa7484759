/*
 * One selectable entry of a list: display text, stored value, display order and active flag, tied
 * to its owner through a parent id. All are Strings with plain accessors.
 */
package com.fenrotix.mitigation.beans;

public class DynamicListFields {
    private String _id;
    private String _parentId;
    /**
     * Text and value are public, so callers can read them directly as well as through the getters.
     */
    public String _disText;
    public String _disVal;
    /**
     * The order is text, so a String sort puts "10" ahead of "2".
     */
    private String _disOrder;
    private String _active;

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

    public String get_disText() {
        return _disText;
    }

    public void set_disText(String _disText) {
        this._disText = _disText;
    }

    public String get_disVal() {
        return _disVal;
    }

    public void set_disVal(String _disVal) {
        this._disVal = _disVal;
    }

    public String get_disOrder() {
        return _disOrder;
    }

    public void set_disOrder(String _disOrder) {
        this._disOrder = _disOrder;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }
}
