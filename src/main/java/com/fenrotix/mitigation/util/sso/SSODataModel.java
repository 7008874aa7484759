package com.fenrotix.mitigation.util.sso;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The claims of the B2C ID token that sign-in needs (Gson), plus the access token set after.
 */
public class SSODataModel {

    @SerializedName("emails")
    private List<String> emails;

    /** The token's "exp" claim, in seconds since the epoch. */
    @SerializedName("exp")
    private long tokenExpirationTime;

    private String accessToken;

    public List<String> getEmails() {
        return emails;
    }

    public long getTokenExpirationTime() {
        return tokenExpirationTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
