// Stand-in for MSAL's com.microsoft.identity.client.PublicClientApplication. Sign-in is not rebuilt: the
// user who signs in interactively is whatever a test or run sets with setSignInUser (none: the user cancels);
// requests must name an authority of the configuration the app passes in; callbacks run at once.
package com.microsoft.identity.client;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublicClientApplication implements IPublicClientApplication {

    private static String sIdToken;
    private static String sAccessToken;
    /** The token cache of the process: one result per signed-in user. */
    static final List<AuthenticationResult> sCache = new ArrayList<>();

    private final List<String> _authorities;

    PublicClientApplication(List<String> authorities) {
        _authorities = authorities;
    }

    /** Sets the user (an id token JWT and an access token) who signs in at each interactive request; null for none. */
    public static void setSignInUser(String idToken, String accessToken) {
        sIdToken = idToken;
        sAccessToken = accessToken;
    }

    /** Empties the token cache, as on a fresh install. */
    public static void clearAccounts() {
        sCache.clear();
    }

    public static void create(Context context, String clientId, String authority, String redirectUri,
            ApplicationCreatedListener listener) {
        listener.onCreated(new MultipleAccountPublicClientApplication(Collections.singletonList(authority)));
    }

    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            IMultipleAccountApplicationCreatedListener listener) {
        try {
            JsonObject config = readConfig(context, configFileResourceId);
            if (isSingleAccountMode(config))
                throw new MsalClientException("multiple_account_pca_init_fail_account_mode",
                        "The configuration's account_mode is SINGLE.");
            listener.onCreated(new MultipleAccountPublicClientApplication(authorities(config)));
        } catch (MsalException e) {
            listener.onError(e);
        }
    }

    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            ISingleAccountApplicationCreatedListener listener) {
        try {
            JsonObject config = readConfig(context, configFileResourceId);
            if (!isSingleAccountMode(config))
                throw new MsalClientException("single_account_pca_init_fail_account_mode",
                        "The configuration's account_mode is not SINGLE.");
            listener.onCreated(new SingleAccountPublicClientApplication(authorities(config)));
        } catch (MsalException e) {
            listener.onError(e);
        }
    }

    private static JsonObject readConfig(Context context, int resourceId) throws MsalException {
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(resourceId), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new MsalClientException("invalid_configuration", "Cannot read the configuration: " + e);
        }
    }

    private static boolean isSingleAccountMode(JsonObject config) {
        return config.has("account_mode") && "SINGLE".equalsIgnoreCase(config.get("account_mode").getAsString());
    }

    private static List<String> authorities(JsonObject config) {
        List<String> list = new ArrayList<>();
        JsonArray array = config.getAsJsonArray("authorities");
        if (array != null)
            for (JsonElement e : array)
                list.add(e.getAsJsonObject().get("authority_url").getAsString());
        return list;
    }

    /** A request may name only an authority of the configuration (none named: the first). */
    private void checkAuthority(String authority) throws MsalException {
        for (String known : _authorities)
            if (authority == null || known.equalsIgnoreCase(authority))
                return;
        throw new MsalClientException("unknown_authority", "Authority not in the configuration: " + authority);
    }

    public void acquireToken(AcquireTokenParameters parameters) {
        AuthenticationCallback callback = parameters._callback;
        try {
            checkAuthority(parameters._authority);
        } catch (MsalException e) {
            callback.onError(e);
            return;
        }
        if (sIdToken == null) {
            callback.onCancel();
            return;
        }
        AuthenticationResult result = new AuthenticationResult(new Account(sIdToken), sAccessToken);
        removeFromCache(result.getAccount());
        sCache.add(result);
        callback.onSuccess(result);
    }

    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        try {
            parameters._callback.onSuccess(acquireTokenSilent(parameters));
        } catch (MsalException e) {
            parameters._callback.onError(e);
        }
    }

    /** Answers from the cache: the tokens the account got at its last interactive sign-in. */
    public IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters parameters) throws MsalException {
        checkAuthority(parameters._authority);
        for (AuthenticationResult cached : sCache)
            if (cached.getAccount().isSameUser(parameters._account))
                return cached;
        throw new MsalClientException("no_account_found", "The account is not in the cache.");
    }

    static boolean removeFromCache(IAccount account) {
        boolean removed = false;
        for (int i = sCache.size() - 1; i >= 0; i--)
            if (sCache.get(i).getAccount().isSameUser(account)) {
                sCache.remove(i);
                removed = true;
            }
        return removed;
    }

    static List<IAccount> cachedAccounts() {
        List<IAccount> accounts = new ArrayList<>();
        for (AuthenticationResult cached : sCache)
            accounts.add(cached.getAccount());
        return accounts;
    }
}
