// Stand-in for MSAL's com.microsoft.identity.client.SingleAccountPublicClientApplication (see PublicClientApplication).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalClientException;

import java.util.List;

public class SingleAccountPublicClientApplication extends PublicClientApplication
        implements ISingleAccountPublicClientApplication {

    SingleAccountPublicClientApplication(List<String> authorities) {
        super(authorities);
    }

    /** The signed-in account is the last one cached; null when none is. */
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        List<IAccount> accounts = cachedAccounts();
        callback.onAccountLoaded(accounts.isEmpty() ? null : accounts.get(accounts.size() - 1));
    }

    public void signOut(SignOutCallback callback) {
        if (sCache.isEmpty()) {
            callback.onError(new MsalClientException("no_current_account", "There is no signed in account."));
            return;
        }
        sCache.clear();
        callback.onSignOut();
    }
}
