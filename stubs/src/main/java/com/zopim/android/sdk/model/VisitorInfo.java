// Stand-in for the Zopim chat SDK's com.zopim.android.sdk.model.VisitorInfo (who is chatting).
package com.zopim.android.sdk.model;

public class VisitorInfo {

    private final String _name;
    private final String _email;
    private final String _phoneNumber;

    private VisitorInfo(Builder builder) {
        _name = builder._name;
        _email = builder._email;
        _phoneNumber = builder._phoneNumber;
    }

    public static class Builder {

        private String _name;
        private String _email;
        private String _phoneNumber;

        public Builder name(String name) {
            _name = name;
            return this;
        }

        public Builder email(String email) {
            _email = email;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            _phoneNumber = phoneNumber;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
