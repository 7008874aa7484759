/*
 * Holds one price-list row: its own id, a parent id, category and class ids, a price and a price
 * unit, all kept as strings and passed through unchanged by the get_/set_ pairs.
 */
package com.fenrotix.mitigation.beans;

public class DryPriceList {
    private String _prlIdNb;
    private String _parentIdNb;
    private String _catIdNb;
    private String _clsIdNb;
    /**
     * The price is text, not a number, so any parsing or arithmetic is left to callers.
     */
    private String _price;
    private String _priceUnit;

    public String get_prlIdNb() {
        return _prlIdNb;
    }

    public void set_prlIdNb(String _prlIdNb) {
        this._prlIdNb = _prlIdNb;
    }

    public String get_parentIdNb() {
        return _parentIdNb;
    }

    public void set_parentIdNb(String _parentIdNb) {
        this._parentIdNb = _parentIdNb;
    }

    public String get_catIdNb() {
        return _catIdNb;
    }

    public void set_catIdNb(String _catIdNb) {
        this._catIdNb = _catIdNb;
    }

    public String get_clsIdNb() {
        return _clsIdNb;
    }

    public void set_clsIdNb(String _clsIdNb) {
        this._clsIdNb = _clsIdNb;
    }

    public String get_price() {
        return _price;
    }

    public void set_price(String _price) {
        this._price = _price;
    }

    public String get_priceUnit() {
        return _priceUnit;
    }

    public void set_priceUnit(String _priceUnit) {
        this._priceUnit = _priceUnit;
    }
}
