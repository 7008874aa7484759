/*
 * Plain holder for one loss adjustment: its id, _priAcctCd, _franId, name, value, description,
 * type, unit and caption, plus a count, a predefined flag and a parameters GUID. The value is kept
 * as a string, so any numeric use needs parsing by the caller. No setter checks or converts its
 * input.
 */
package com.fenrotix.mitigation.beans;

public class SimpleLossAdjustment {

    private String _adjIdNb;

    private String _priAcctCd;

    private String _franId;

    private String _adjName;

    private String _adjValue;

    private String _adjDesc;

    private String _adjTy;

    private String _adjUnit;

    private String _adjCaption;

    /**
     * Starts at 0 until setCounts runs; nothing here ties it to the other fields.
     */
    private int counts;

    /**
     * Starts false. It is exposed as isPredefined() and setPredefined() in the usual JavaBeans
     * boolean style, so bean-based code sees a property named predefined.
     */
    private boolean isPredefined;

    /**
     * Kept as text like the other identifiers; nothing here checks it against any record.
     */
    private String _paramsGuId;

    public String get_adjIdNb() {
        return _adjIdNb;
    }

    public void set_adjIdNb(String idNb) {
        _adjIdNb = idNb;
    }

    public String get_priAcctCd() {
        return _priAcctCd;
    }

    public void set_priAcctCd(String priAcctCd) {
        _priAcctCd = priAcctCd;
    }

    public String get_franId() {
        return _franId;
    }

    public void set_franId(String franId) {
        _franId = franId;
    }

    public String get_adjName() {
        return _adjName;
    }

    public void set_adjName(String name) {
        _adjName = name;
    }

    public String get_adjValue() {
        return _adjValue;
    }

    public void set_adjValue(String value) {
        _adjValue = value;
    }

    public String get_adjDesc() {
        return _adjDesc;
    }

    public void set_adjDesc(String desc) {
        _adjDesc = desc;
    }

    public String get_adjTy() {
        return _adjTy;
    }

    public void set_adjTy(String ty) {
        _adjTy = ty;
    }

    public String get_adjUnit() {
        return _adjUnit;
    }

    public void set_adjUnit(String adjUnit) {
        _adjUnit = adjUnit;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }


    public boolean isPredefined() {
        return isPredefined;
    }

    public void setPredefined(boolean predefined) {
        isPredefined = predefined;
    }

    public String get_adjCaption() {
        return _adjCaption;
    }

    public void set_adjCaption(String adjCaption) {
        _adjCaption = adjCaption;
    }

    public String get_paramsGuId() {
        return _paramsGuId;
    }

    public void set_paramsGuId(String paramsGuId) {
        this._paramsGuId = paramsGuId;
    }
}
