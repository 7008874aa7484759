// Stand-in for MSAL's com.microsoft.identity.client.TokenParameters (what a token request carries).
package com.microsoft.identity.client;

import java.util.List;

public abstract class TokenParameters {

    final IAccount _account;
    final List<String> _scopes;
    final String _authority;
    final AuthenticationCallback _callback;

    TokenParameters(Builder<?> builder) {
        _account = builder._account;
        _scopes = builder._scopes;
        _authority = builder._authority;
        _callback = builder._callback;
    }

    public abstract static class Builder<B extends Builder<B>> {

        IAccount _account;
        List<String> _scopes;
        String _authority;
        AuthenticationCallback _callback;

        public B forAccount(IAccount account) {
            _account = account;
            return self();
        }

        public B withScopes(List<String> scopes) {
            _scopes = scopes;
            return self();
        }

        public B fromAuthority(String authority) {
            _authority = authority;
            return self();
        }

        public B withCallback(AuthenticationCallback callback) {
            _callback = callback;
            return self();
        }

        abstract B self();
    }
}
