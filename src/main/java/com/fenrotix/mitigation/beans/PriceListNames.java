/*
 * Get/set holder for one price list row: its own id, the primary account code and franchise id it
 * belongs to, and its name and description, all kept as strings without any checks.
 */
package com.fenrotix.mitigation.beans;

public class PriceListNames {
    private String _franPrlId;
    private String _priAcctCd;
    private String _franId;
    /**
     * Name and description come back exactly as set, null included; no trimming or empty-string
     * defaulting happens here, unlike PropertyDetails.
     */
    private String _prlName;
    private String _prlDesc;

    public String get_franPrlId() {
        return _franPrlId;
    }

    public void set_franPrlId(String _franPrlId) {
        this._franPrlId = _franPrlId;
    }

    public String get_priAcctCd() {
        return _priAcctCd;
    }

    public void set_priAcctCd(String _priAcctCd) {
        this._priAcctCd = _priAcctCd;
    }

    public String get_franId() {
        return _franId;
    }

    public void set_franId(String _franId) {
        this._franId = _franId;
    }

    public String get_prlName() {
        return _prlName;
    }

    public void set_prlName(String _prlName) {
        this._prlName = _prlName;
    }

    public String get_prlDesc() {
        return _prlDesc;
    }

    public void set_prlDesc(String _prlDesc) {
        this._prlDesc = _prlDesc;
    }
}
