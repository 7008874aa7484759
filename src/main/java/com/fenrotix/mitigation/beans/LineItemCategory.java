/*
 * Holds a category code and description; setCatCode writes the code and getCatCd reads it.
 */
package com.fenrotix.mitigation.beans;

public class LineItemCategory {
    private String _catCd;
    private String _catDesc;

    public void setCatCode(String catCd) {
        this._catCd = catCd;
    }

    public void setCatDesc(String catDesc) {
        this._catDesc = catDesc;
    }

    public String getCatCd() {
        return _catCd;
    }

    public String getCatDesc() {
        return _catDesc;
    }
}
