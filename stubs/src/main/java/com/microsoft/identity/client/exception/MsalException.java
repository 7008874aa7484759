// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalException (sign-in is not rebuilt).
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String _errorCode;

    public MsalException(String errorCode, String errorMessage) {
        super(errorMessage);
        _errorCode = errorCode;
    }

    public String getErrorCode() {
        return _errorCode;
    }
}
