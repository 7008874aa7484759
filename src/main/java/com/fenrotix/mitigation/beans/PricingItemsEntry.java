/*
 * Mutable holder for one pricing item entry tied to a parent record and a project, carrying the
 * parent's type, name and group, three free string values, a sort number and an active flag. It is
 * a plain get/set bean with no logic, so any rule about which value slots are filled, or what they
 * mean, lives with its callers.
 */
package com.fenrotix.mitigation.beans;

public class PricingItemsEntry {
    private String _itemId;
    private String _parentId;
    private String _projectId;
    private String _parentType;
    private String _parentNm;
    private String _parentGpId;
    private String _parentGpNm;
    /**
     * _val1 to _val3 are three independent string slots with no type or unit attached; this class
     * gives no meaning to their order and fills none of them by default.
     */
    private String _val1;
    private String _val2;
    private String _val3;
    /**
     * A primitive int, so an entry whose order was never set reports 0.
     */
    private int _ordNo;
    /**
     * _active is a String rather than a boolean, so whatever text the caller stores is returned
     * unchanged and no default is applied.
     */
    private String _active;

    public String get_itemId() {
        return _itemId;
    }

    public void set_itemId(String _itemId) {
        this._itemId = _itemId;
    }

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String _parentId) {
        this._parentId = _parentId;
    }

    public String get_projectId() {
        return _projectId;
    }

    public void set_projectId(String _projectId) {
        this._projectId = _projectId;
    }

    public String get_parentType() {
        return _parentType;
    }

    public void set_parentType(String _parentType) {
        this._parentType = _parentType;
    }

    public String get_parentNm() {
        return _parentNm;
    }

    public void set_parentNm(String _parentNm) {
        this._parentNm = _parentNm;
    }

    public String get_parentGpId() {
        return _parentGpId;
    }

    public void set_parentGpId(String _parentGpId) {
        this._parentGpId = _parentGpId;
    }

    public String get_parentGpNm() {
        return _parentGpNm;
    }

    public void set_parentGpNm(String _parentGpNm) {
        this._parentGpNm = _parentGpNm;
    }

    public String get_val1() {
        return _val1;
    }

    public void set_val1(String _val1) {
        this._val1 = _val1;
    }

    public String get_val2() {
        return _val2;
    }

    public void set_val2(String _val2) {
        this._val2 = _val2;
    }

    public String get_val3() {
        return _val3;
    }

    public void set_val3(String _val3) {
        this._val3 = _val3;
    }

    public int get_ordNo() {
        return _ordNo;
    }

    public void set_ordNo(int _ordNo) {
        this._ordNo = _ordNo;
    }

    public String get_active() {
        return _active;
    }

    public void set_active(String _active) {
        this._active = _active;
    }

}
