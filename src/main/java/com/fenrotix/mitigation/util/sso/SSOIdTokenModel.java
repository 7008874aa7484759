package com.fenrotix.mitigation.util.sso;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The claims of a stored or new ID token that tell whether both are of the same account (Gson).
 */
public class SSOIdTokenModel {

    @SerializedName("iss")
    private String issuer;

    @SerializedName("sub")
    private String subject;

    @SerializedName("emails")
    private List<String> email;

    public String getIssuer() {
        return issuer;
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getEmail() {
        return email;
    }
}
