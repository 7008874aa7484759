package com.sylalia.mica_mfa_android.mfa;

/**
 * The {"token": ...} object of the MFA page's answer, read by Gson.
 */
public class TrustedDeviceToken {

    private String token;

    public String getToken() {
        return token;
    }
}
