// Stand-in for MSAL's com.microsoft.identity.client.AcquireTokenSilentParameters (a token request without UI).
package com.microsoft.identity.client;

public class AcquireTokenSilentParameters extends TokenParameters {

    final boolean _forceRefresh;

    AcquireTokenSilentParameters(Builder builder) {
        super(builder);
        _forceRefresh = builder._forceRefresh;
    }

    public static class Builder extends TokenParameters.Builder<Builder> {

        boolean _forceRefresh;

        public Builder forceRefresh(boolean forceRefresh) {
            _forceRefresh = forceRefresh;
            return this;
        }

        public AcquireTokenSilentParameters build() {
            return new AcquireTokenSilentParameters(this);
        }

        Builder self() {
            return this;
        }
    }
}
