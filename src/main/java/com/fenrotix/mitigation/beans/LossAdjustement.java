/*
 * Holds one adjustment setting: identifying codes, a name, caption, description, type and unit, a
 * value kept as text, a count and a predefined flag. All members are private and reached only
 * through getter and setter pairs that store and return values unchanged, with no validation and
 * no derived state.
 */
package com.fenrotix.mitigation.beans;

public class LossAdjustement {
    private String _adjIdNb;

    private String _adjCaption;

    /**
     * Identifier text held as given; nothing here resolves or checks it.
     */
    private String _paramsGuId;

    private String _priAcctCd;

    private String _franId;

    private String _adjName;

    /**
     * The value is a String, so numeric use needs the caller to parse it; _adjUnit is stored
     * separately and nothing ties the two together.
     */
    private String _adjValue;

    private String _adjDesc;

    private String _adjTy;

    private String _adjUnit;

    /**
     * Defaults to 0; getCounts and setCounts have no underscore prefix, unlike the string
     * accessors.
     */
    private int counts;

    /**
     * Defaults to false; read through isPredefined() and written through setPredefined.
     */
    private boolean isPredefined;

    public String get_adjIdNb() {
        return _adjIdNb;
    }

    public void set_adjIdNb(String adjIdNb) {
        this._adjIdNb = adjIdNb;
    }

    public String get_priAcctCd() {
        return _priAcctCd;
    }

    public void set_priAcctCd(String priAcctCd) {
        this._priAcctCd = priAcctCd;
    }

    public String get_franId() {
        return _franId;
    }

    public void set_franId(String franId) {
        this._franId = franId;
    }

    public String get_adjName() {
        return _adjName;
    }

    public void set_adjName(String adjName) {
        this._adjName = adjName;
    }

    public String get_adjValue() {
        return _adjValue;
    }

    public void set_adjValue(String adjValue) {
        this._adjValue = adjValue;
    }

    public String get_adjDesc() {
        return _adjDesc;
    }

    public void set_adjDesc(String adjDesc) {
        this._adjDesc = adjDesc;
    }

    public String get_adjTy() {
        return _adjTy;
    }

    public void set_adjTy(String adjTy) {
        this._adjTy = adjTy;
    }

    public String get_adjUnit() {
        return _adjUnit;
    }

    public void set_adjUnit(String adjUnit) {
        this._adjUnit = adjUnit;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    /**
     * @return the isPredefined
     */
    public boolean isPredefined() {
        return isPredefined;
    }

    /**
     * @param isPredefined the isPredefined to set
     */
    public void setPredefined(boolean isPredefined) {
        this.isPredefined = isPredefined;
    }

    public String get_adjCaption() {
        return _adjCaption;
    }

    public void set_adjCaption(String adjCaption) {
        this._adjCaption = adjCaption;
    }

    public String get_paramsGuId() {
        return _paramsGuId;
    }

    public void set_paramsGuId(String paramsGuId) {
        this._paramsGuId = paramsGuId;
    }


}
