package com.sylalia.mica_mfa_android.mfa;

/**
 * The {"token": ...} object of the MFA page's answer, read by Gson.
 */
public class OtpVerifiedToken {

    private String token;

    public String getToken() {
        return token;
    }
}
