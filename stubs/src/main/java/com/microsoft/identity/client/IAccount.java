// Stand-in for MSAL's com.microsoft.identity.client.IAccount (a signed-in account).
package com.microsoft.identity.client;

import java.util.Map;

public interface IAccount {

    /** The claims of the account's id token. */
    Map<String, ?> getClaims();

    /** The raw id token (a JWT). */
    String getIdToken();
}
