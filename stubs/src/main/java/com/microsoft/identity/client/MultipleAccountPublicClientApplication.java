// Stand-in for MSAL's com.microsoft.identity.client.MultipleAccountPublicClientApplication (see PublicClientApplication).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalClientException;

import java.util.List;

public class MultipleAccountPublicClientApplication extends PublicClientApplication
        implements IMultipleAccountPublicClientApplication {

    MultipleAccountPublicClientApplication(List<String> authorities) {
        super(authorities);
    }

    public void getAccounts(LoadAccountsCallback callback) {
        callback.onTaskCompleted(cachedAccounts());
    }

    public void removeAccount(IAccount account, RemoveAccountCallback callback) {
        if (removeFromCache(account))
            callback.onRemoved();
        else
            callback.onError(new MsalClientException("no_account_found", "The account is not in the cache."));
    }
}
