/*
 * Get/set holder for a zip code entry: its own id, the id of the record it belongs to, and the zip
 * value, which is a String so leading zeros survive.
 */
package com.fenrotix.mitigation.beans;

public class PriceListZipCodes {
    private String _prlZipIdNb;
    private String _parentIdNb;
    private String _zip;

    public String get_prlZipIdNb() {
        return _prlZipIdNb;
    }

    public void set_prlZipIdNb(String _prlZipIdNb) {
        this._prlZipIdNb = _prlZipIdNb;
    }

    public String get_parentIdNb() {
        return _parentIdNb;
    }

    public void set_parentIdNb(String _parentIdNb) {
        this._parentIdNb = _parentIdNb;
    }

    public String get_zip() {
        return _zip;
    }

    public void set_zip(String _zip) {
        this._zip = _zip;
    }
}
