/*
 * Catalogue entry for one item within a category. It is filled through setters and read either
 * through its own getters or through the LineItemsInfo interface.
 */
package com.fenrotix.mitigation.beans;

/**
 * getCatCode and getItemCode return the same fields as getCatCd and getItemCd, so both views of an
 * item always agree.
 */
public class LineItemCategoryItems implements LineItemsInfo {

    private String _catCd;
    private String _itemCd;
    private String _itemDesc;
    private String _itemUnit;
    private String _active;
    private String _vendorCode;

    public void setCatCd(String catCd) {
        this._catCd = catCd;
    }

    public void setItemCd(String itemCd) {
        this._itemCd = itemCd;
    }

    public void setItemDesc(String itemDesc) {
        this._itemDesc = itemDesc;
    }

    public void setItemUnit(String itemUnit) {
        this._itemUnit = itemUnit;
    }

    public void setActive(String active) {
        this._active = active;
    }

    public void setVendorCode(String vendorCode) {
        this._vendorCode = vendorCode;
    }

    public String getCatCd() {
        return _catCd;
    }

    public String getItemCd() {
        return _itemCd;
    }

    public String getItemDesc() {
        return _itemDesc;
    }

    public String getItemUnit() {
        return _itemUnit;
    }

    public String getVendorCode() {
        return _vendorCode;
    }

    public String getActive() {
        return _active;
    }

    /** LineItemsInfo: the category and item codes the line-item rows show. */
    public String getCatCode() {
        return _catCd;
    }

    /**
     * Reads the same _itemCd as getItemCd.
     */
    public String getItemCode() {
        return _itemCd;
    }
}
