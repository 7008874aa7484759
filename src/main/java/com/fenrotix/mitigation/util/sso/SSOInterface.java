/*
 * Callbacks through which the SSO authenticator reports sign-in, sign-out and client-creation
 * results; initialization success carries the caller's flag back, and sign-in errors accept any
 * Exception.
 */
package com.fenrotix.mitigation.util.sso;

import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

public interface SSOInterface {
    public void signInSuccess(IAuthenticationResult authenticationResult);
    public void signInError(Exception exception);
    public void signInCancel();
    public void signOutSuccess();
    public void signOutError(MsalException exception);
    public void onSSOAppInitializationError(MsalException exception);
    public void onSSOAppInitializationSuccess(boolean isForSilentLogin);

}
