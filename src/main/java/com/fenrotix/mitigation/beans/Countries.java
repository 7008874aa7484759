package com.fenrotix.mitigation.beans;

/**
 * A country offered for an owner's address: its code and name (the Countries table).
 */
public class Countries {

    private String countryCode;
    private String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
