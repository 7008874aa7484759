// Stand-in for MSAL's com.microsoft.identity.client.AcquireTokenParameters (an interactive token request).
package com.microsoft.identity.client;

import android.app.Activity;
import android.util.Pair;

import java.util.List;

public class AcquireTokenParameters extends TokenParameters {

    final Activity _activity;
    final String _loginHint;
    final Prompt _prompt;
    final List<Pair<String, String>> _extraQueryParameters;

    AcquireTokenParameters(Builder builder) {
        super(builder);
        _activity = builder._activity;
        _loginHint = builder._loginHint;
        _prompt = builder._prompt;
        _extraQueryParameters = builder._extraQueryParameters;
    }

    public static class Builder extends TokenParameters.Builder<Builder> {

        Activity _activity;
        String _loginHint;
        Prompt _prompt;
        List<Pair<String, String>> _extraQueryParameters;

        public Builder startAuthorizationFromActivity(Activity activity) {
            _activity = activity;
            return this;
        }

        public Builder withLoginHint(String loginHint) {
            _loginHint = loginHint;
            return this;
        }

        public Builder withPrompt(Prompt prompt) {
            _prompt = prompt;
            return this;
        }

        public Builder withAuthorizationQueryStringParameters(List<Pair<String, String>> parameters) {
            _extraQueryParameters = parameters;
            return this;
        }

        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(this);
        }

        Builder self() {
            return this;
        }
    }
}
