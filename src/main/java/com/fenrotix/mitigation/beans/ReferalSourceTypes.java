package com.fenrotix.mitigation.beans;

/**
 * A referral source type of a primary account: code and display name.
 */
public class ReferalSourceTypes {

    private String code;
    private String name;
    private String priAcctCd;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriAcctCd(String priAcctCd) {
        this.priAcctCd = priAcctCd;
    }
}
