package org.openapitools.client.model;

/**
 * MICA user linked to the signed-in SSO account.
 */
public class LoginResponse {
    private String authenticationToken;
    private UserInfo user;

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public UserInfo getUser() {
        return user;
    }
}
