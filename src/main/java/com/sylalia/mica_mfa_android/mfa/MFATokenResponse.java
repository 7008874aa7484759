/*
 * Holds the two tokens that Gson reads from the JSON keys TrustedDeviceToken and OtpVerifiedToken,
 * each exposed through a getter and setter.
 */
package com.sylalia.mica_mfa_android.mfa;

import com.google.gson.annotations.SerializedName;

public class MFATokenResponse {

    @SerializedName("TrustedDeviceToken")
    private TrustedDeviceToken trustedDeviceToken;


    @SerializedName("OtpVerifiedToken")
    private OtpVerifiedToken otpVerifiedToken;

    /**
     * Gives Gson a constructor to call, and a key missing from the JSON leaves its field null.
     */
    public MFATokenResponse() {
    }

    public TrustedDeviceToken getTrustedDeviceToken() {
        return trustedDeviceToken;
    }

    public void setTrustedDeviceToken(TrustedDeviceToken trustedDeviceToken) {
        this.trustedDeviceToken = trustedDeviceToken;
    }

    public OtpVerifiedToken getOtpVerifiedToken() {
        return otpVerifiedToken;
    }

    public void setOtpVerifiedToken(OtpVerifiedToken otpVerifiedToken) {
        this.otpVerifiedToken = otpVerifiedToken;
    }
}
