/*
 * Mutable record for one line item that holds every column as a String, including dates, quantity
 * and user ids, with one getter and setter per field. Nothing is parsed, trimmed or checked, so
 * each value has whatever format the caller stored, and any field left unset reads back as null.
 */
package com.fenrotix.mitigation.beans;

public class LineItem {

    private String _line_item_id_nb;

    /**
     * Only a text value; nothing here links it to another LineItem or checks that it exists.
     */
    private String _parent_id_nb;

    private String _cat_cd;

    private String _item_cd;

    private String _act_cd;

    private String _item_note;

    /**
     * Free-text attribute value, separate from _attQty.
     */
    private String _att_value;

    /**
     * Held as text, not as a date type, so any parsing or ordering is left to callers.
     */
    private String _creation_dt;

    /**
     * Same text form as _creation_dt; nothing here updates it when other fields change.
     */
    private String _update_dt;

    private String _creation_user_id;

    private String _update_user_id;

    /**
     * Identifier text held exactly as given; nothing here generates it or checks its format.
     */
    private String _guid_tx;

    /**
     * Independent of _active below; setting one leaves the other unchanged.
     */
    private String _active_new_in;

    private String _item_ref_cd;

    /**
     * Plain text; no lookup against a vendor list happens here.
     */
    private String _vendor_code;

    private String _active;


    /**
     * Quantity kept as a String, so arithmetic needs the caller to parse it, and a non-numeric
     * value is stored without complaint.
     */
    private String _attQty;
    /**
     * Unit text paired with _attQty; the two are set separately and nothing keeps them consistent.
     */
    private String _itemUnit;

    public String get_line_item_id_nb() {
        return _line_item_id_nb;
    }

    public void set_line_item_id_nb(String _line_item_id_nb) {
        this._line_item_id_nb = _line_item_id_nb;
    }

    public String get_parent_id_nb() {
        return _parent_id_nb;
    }

    public void set_parent_id_nb(String _parent_id_nb) {
        this._parent_id_nb = _parent_id_nb;
    }

    public String get_cat_cd() {
        return _cat_cd;
    }

    public void set_cat_cd(String _cat_cd) {
        this._cat_cd = _cat_cd;
    }

    public String get_item_cd() {
        return _item_cd;
    }

    public void set_item_cd(String _item_cd) {
        this._item_cd = _item_cd;
    }

    public String get_act_cd() {
        return _act_cd;
    }

    public void set_act_cd(String _act_cd) {
        this._act_cd = _act_cd;
    }

    public String get_item_note() {
        return _item_note;
    }

    public void set_item_note(String _item_note) {
        this._item_note = _item_note;
    }

    public String get_att_value() {
        return _att_value;
    }

    public void set_att_value(String _att_value) {
        this._att_value = _att_value;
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

    public String get_active_new_in() {
        return _active_new_in;
    }

    public void set_active_new_in(String _active_new_in) {
        this._active_new_in = _active_new_in;
    }

    public String get_item_ref_cd() {
        return _item_ref_cd;
    }

    public void set_item_ref_cd(String _item_ref_cd) {
        this._item_ref_cd = _item_ref_cd;
    }

    /**
     * @return the _vendor_code
     */
    public String get_vendor_code() {
        return _vendor_code;
    }

    /**
     * @param _vendor_code the _vendor_code to set
     */
    public void set_vendor_code(String _vendor_code) {
        this._vendor_code = _vendor_code;
    }

    /**
     * @return the _active
     */
    public String get_active() {
        return _active;
    }

    /**
     * @param _active the _active to set
     */
    public void set_active(String _active) {
        this._active = _active;
    }


    public String get_attQty() {
        return _attQty;
    }

    public void set_attQty(String attQty) {
        this._attQty = attQty;
    }

    public String get_itemUnit() {
        return _itemUnit;
    }

    public void set_itemUnit(String itemUnit) {
        this._itemUnit = itemUnit;
    }

}
