/*
 * Mutable holder for one pricing item definition with group, display text, type, default and check
 * values, unit, sort position, account and franchise keys, and creation and update stamps. Every
 * field except _orderNo is a String, so dates and ids leave in exactly the text form the caller
 * supplied; no method parses, validates or defaults them.
 */
package com.fenrotix.mitigation.beans;

public class PricingItems {
    /**
     * _id and _itemId are separate fields with separate accessors; nothing here links them or
     * copies one into the other.
     */
    private String _id;
    private String _grpId;
    private String _grpName;
    private String _itemName;
    private String _itemDesc;
    private String _prItemType;
    private String _defaultVal;
    /**
     * _chkVal is independent of _defaultVal; setting one never touches the other.
     */
    private String _chkVal;
    private String _unitTx;
    /**
     * _orderNo is a primitive int, so an item whose order was never set reports 0 rather than
     * null.
     */
    private int _orderNo;
    private String _priacctCd;
    /**
     * Each stamp is a date string plus a user id string, stored as given with no format check.
     */
    private String _upDt;
    private String _upUid;
    private String _crDt;
    private String _crUid;
    /**
     * _franId and _priacctCd are held side by side but never checked against each other here.
     */
    private String _franId;
    private String _itemId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_itemName() {
        return _itemName;
    }

    public void set_itemName(String _itemName) {
        this._itemName = _itemName;
    }

    public String get_itemDesc() {
        return _itemDesc;
    }

    public void set_itemDesc(String _itemDesc) {
        this._itemDesc = _itemDesc;
    }

    public String get_grpId() {
        return _grpId;
    }

    public void set_grpId(String _grpId) {
        this._grpId = _grpId;
    }

    public String get_grpName() {
        return _grpName;
    }

    public void set_grpName(String _grpName) {
        this._grpName = _grpName;
    }

    public String get_prItemType() {
        return _prItemType;
    }

    public void set_prItemType(String _prItemType) {
        this._prItemType = _prItemType;
    }

    public String get_defaultVal() {
        return _defaultVal;
    }

    public void set_defaultVal(String _defaultVal) {
        this._defaultVal = _defaultVal;
    }

    public String get_unitTx() {
        return _unitTx;
    }

    public void set_unitTx(String _unitTx) {
        this._unitTx = _unitTx;
    }

    public int get_orderNo() {
        return _orderNo;
    }

    public void set_orderNo(int _orderNo) {
        this._orderNo = _orderNo;
    }

    public String get_franId() {
        return _franId;
    }

    public void set_franId(String _franId) {
        this._franId = _franId;
    }

    public String get_priacctCd() {
        return _priacctCd;
    }

    public void set_priacctCd(String _priacctCd) {
        this._priacctCd = _priacctCd;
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

    public String get_crDt() {
        return _crDt;
    }

    public void set_crDt(String _crDt) {
        this._crDt = _crDt;
    }

    public String get_crUid() {
        return _crUid;
    }

    public void set_crUid(String _crUid) {
        this._crUid = _crUid;
    }

    public String get_chkVal() {
        return _chkVal;
    }

    public void set_chkVal(String _chkVal) {
        this._chkVal = _chkVal;
    }

    public String get_itemId() {
        return _itemId;
    }

    public void set_itemId(String _itemId) {
        this._itemId = _itemId;
    }
}
