// Stand-in for MSAL's com.microsoft.identity.client.Account: an account read from its id token's claims.
package com.microsoft.identity.client;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

class Account implements IAccount {

    private final String _idToken;
    private final Map<String, ?> _claims;

    /** The claims are the JWT's second segment (base64url JSON); a token that is no JWT has none. */
    Account(String idToken) {
        _idToken = idToken;
        Map<String, ?> claims = null;
        try {
            String payload = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8);
            claims = new Gson().fromJson(payload, Map.class);
        } catch (RuntimeException e) {
            // not a JWT
        }
        _claims = claims != null ? claims : Collections.<String, Object>emptyMap();
    }

    public Map<String, ?> getClaims() {
        return _claims;
    }

    public String getIdToken() {
        return _idToken;
    }

    /** One user is one subject; a token without "sub" only matches itself. */
    boolean isSameUser(IAccount other) {
        Object sub = _claims.get("sub");
        return other != null && (sub != null ? sub.equals(other.getClaims().get("sub")) : _idToken.equals(other.getIdToken()));
    }
}
