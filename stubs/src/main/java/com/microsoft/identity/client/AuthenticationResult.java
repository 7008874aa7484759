// Stand-in for MSAL's com.microsoft.identity.client.AuthenticationResult: an account and its access token.
package com.microsoft.identity.client;

class AuthenticationResult implements IAuthenticationResult {

    private final Account _account;
    private final String _accessToken;

    AuthenticationResult(Account account, String accessToken) {
        _account = account;
        _accessToken = accessToken;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public Account getAccount() {
        return _account;
    }
}
