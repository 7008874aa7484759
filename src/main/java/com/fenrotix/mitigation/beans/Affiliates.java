package com.fenrotix.mitigation.beans;

/**
 * Affiliate (third-party or property association) offered on the loss screens: code and display name.
 */
public class Affiliates {

    private String code;
    private String name;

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
}
