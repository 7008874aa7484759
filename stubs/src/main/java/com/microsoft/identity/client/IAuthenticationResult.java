// Stand-in for MSAL's com.microsoft.identity.client.IAuthenticationResult (the tokens of a sign-in).
package com.microsoft.identity.client;

public interface IAuthenticationResult {

    String getAccessToken();

    IAccount getAccount();
}
