/*
 * Drives sign-in and sign-out through the MSAL multiple-account client and reports each outcome
 * through an SSOInterface. A caller first builds the client with initialize or
 * initializeForLoadAccounts, whose callbacks store it in pca. The caller should also set the email
 * and domain hint before signing in. signIntoSSO lists the cached accounts and tries a silent
 * token for the first account whose tfp claim and id-token email match. Otherwise, or when the
 * silent request fails, it falls back to an interactive login that clears WebView cookies and
 * storage first. Successful sign-ins record the federated authority under SSO_CONNECT_TYPE, which
 * getFederatedUriFromStore later reads to pick an authority.
 */
package com.fenrotix.mitigation.util.sso;

import android.app.Activity;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.Utils;
import com.google.gson.Gson;
import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.MultipleAccountPublicClientApplication;
import com.microsoft.identity.client.Prompt;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SSOAuthenticatorService3 {
    /**
     * Activity used both to create the client and to launch interactive authorization; the
     * load-accounts callback also uses it to switch activities.
     */
    Activity _context;
    private SSOInterface _ssoInterface;
    /**
     * Authorities checked in this order, federated before local, when matching a cached account in
     * signIntoSSO.
     */
    private ArrayList<String> policies;

    /**
     * Login hint for interactive sign-in, and the address that an account's id-token email must
     * equal, ignoring case, for silent sign-in; it is null until set_emailAddressAndDomanHint
     * runs.
     */
    private String _emailAddress;
    private String _domainHint;

    /**
     * Shared client assigned asynchronously by the create callbacks; every account and token
     * method dereferences it, so these methods need creation to have completed first.
     */
    MultipleAccountPublicClientApplication pca;
    /**
     * Extra authorization query parameters, holding only the domain_hint pair; null until
     * set_emailAddressAndDomanHint runs.
     */
    List<Pair<String, String>> queryStringParams;


    private final static String LOCAL_AUHTORITY_URL = "https://login-dev.example/tfp/tenant-dev.example/B2C_1_LocalSso_SignUpAndSignIn/";
    private final static String FEDERATED_AUTHORITY_URL = "https://login.example/tfp/tenant.example/B2C_1_Federated_SignUpAndSignIn/";
    private final static String PASSWORD_RESET_POLICY = "https://login.example/tfp/tenant.example/B2C_1_Federated_PasswordReset/";


    private final static String CLIENT_ID = "CLIENT_ID_PLACEHOLDER";
    private final static String REDIRECT_URI = "msauth://com.fenrotix.mitigation/SIGNATURE_HASH_PLACEHOLDER";

    private ISingleAccountPublicClientApplication mSingleAccountApp;

    /**
     * Scopes requested by both the silent and the interactive token calls.
     */
    public static final String[] Scopes = new String[]{
            "https://tenant.example/API_APP_ID_PLACEHOLDER/Account.read"
    };

    public SSOAuthenticatorService3(Activity context, SSOInterface ssoInterface) {
        this._context = context;
        _ssoInterface = ssoInterface;
        policies = new ArrayList<>();
        policies.add(FEDERATED_AUTHORITY_URL);
        policies.add(LOCAL_AUHTORITY_URL);
    }

    /**
     * Both token paths use this, so silent and interactive requests target the federated authority
     * whichever policy an account matched.
     */
    private String getAuthorityUrl() {
        return FEDERATED_AUTHORITY_URL;
    }

    /**
     * Each call replaces queryStringParams with a new list holding a single domain_hint pair, so
     * repeated calls do not pile up hints.
     */
    public void set_emailAddressAndDomanHint(String email, String domain) {
        this._emailAddress = email;
        this._domainHint = domain;
        queryStringParams = new ArrayList<>();
        Pair<String, String> pair = new Pair<String, String>("domain_hint", _domainHint);
        queryStringParams.add(pair);
    }

    /**
     * false reads the stored connect type, while true always gives the federated authority.
     */
    private String getUri(boolean isPolicyBased) {
        if (isPolicyBased)
            return getFederatedUriByPolicy();
        else return getFederatedUriFromStore();
    }


    /**
     * Returns the federated authority only when the stored SSO_CONNECT_TYPE equals it, ignoring
     * case; a missing or different value selects the local authority.
     */
    private String getFederatedUriFromStore() {
        if (FEDERATED_AUTHORITY_URL.equalsIgnoreCase(Utils.getKeyValue("SSO_CONNECT_TYPE")))
            return FEDERATED_AUTHORITY_URL;

        return LOCAL_AUHTORITY_URL;
    }

    private String getFederatedUriByPolicy() {
        return FEDERATED_AUTHORITY_URL;
    }

    /**
     * Maps the stored connect type to the matching raw configuration resource.
     */
    private int getResourceId() {
        if (FEDERATED_AUTHORITY_URL.equalsIgnoreCase(getFederatedUriFromStore())) {
            return R.raw.federal_sso_login;
        } else return R.raw.local_sso_login;
    }


    /**
     * Creates the client from the client id, the stored authority and the redirect URI, then
     * checks for cached accounts once creation succeeds.
     */
    public void initializeForLoadAccounts() {
        PublicClientApplication.create(_context, CLIENT_ID, getUri(false), REDIRECT_URI, new
                IPublicClientApplication
                        .ApplicationCreatedListener() {
                    @Override
                    public void onCreated(IPublicClientApplication application) {
                        pca = (MultipleAccountPublicClientApplication) application;
                        if (pca != null)
                            loadMenuPageIfAccountExists();
                    }

                    @Override
                    public void onError(MsalException exception) {

                    }
                });
    }


    /**
     * Builds the client from the federal_sso_login raw configuration and passes signInAfterInit
     * unchanged to onSSOAppInitializationSuccess, so the caller decides whether to sign in next.
     */
    public void initialize(final boolean signInAfterInit) {
        PublicClientApplication.createMultipleAccountPublicClientApplication(_context, R.raw.federal_sso_login,
                new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        pca = (MultipleAccountPublicClientApplication) application;
                        _ssoInterface.onSSOAppInitializationSuccess(signInAfterInit);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        _ssoInterface.onSSOAppInitializationError(exception);
                    }
                });
    }

    /**
     * Opens SSOMenuActivity when at least one account is cached; with none it does nothing.
     */
    public void loadMenuPageIfAccountExists() {
        pca.getAccounts(new IPublicClientApplication.LoadAccountsCallback() {
            @Override
            public void onTaskCompleted(final List<IAccount> accounts) {
                if (!accounts.isEmpty()) {
                    //user is already signed in
                    Utils.changeActivity(_context, SSOMenuActivity.class);
                }
            }

            @Override
            public void onError(MsalException exception) {

            }
        });
    }


    /**
     * Removes every cached account, then clears cookies and web storage and reports success; with
     * no accounts it reports a no_account_found error instead.
     */
    public void signOut() {
        pca.getAccounts(new IPublicClientApplication.LoadAccountsCallback() {
            @Override
            public void onTaskCompleted(final List<IAccount> accounts) {
                if (!accounts.isEmpty()) {
                    for (IAccount account : accounts
                    ) {
                        // Removals run asynchronously, and any failure goes to signOutError; the
                        // success report below is not tied to these callbacks.
                        pca.removeAccount(account, new IMultipleAccountPublicClientApplication.RemoveAccountCallback() {
                            @Override
                            public void onError(MsalException exception) {
                                _ssoInterface.signOutError(exception);
                            }

                            @Override
                            public void onRemoved() {

                            }
                        });
                    }
                    // Success is signalled only from the cookie callback, after web storage has
                    // also been wiped.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean aBoolean) {
                            WebStorage.getInstance().deleteAllData();
                            _ssoInterface.signOutSuccess();
                        }
                    });
                } else {
                    _ssoInterface.signOutError(new MsalClientException("no_account_found", "No signed in accounts found"));
                }

            }

            @Override
            public void onError(MsalException exception) {
                _ssoInterface.signOutError(exception);
            }
        });
    }


    /**
     * A load-accounts error also falls back to interactive sign-in.
     */
    public void signIntoSSO() {
        pca.getAccounts(new IPublicClientApplication.LoadAccountsCallback() {
            @Override
            public void onTaskCompleted(final List<IAccount> accounts) {
                if (!accounts.isEmpty()) {
                    for (IAccount account : accounts
                    ) {
                        // With two cached accounts, the nested loop checks each account against
                        // the federated policy and then the local one. The first match signs in
                        // silently, and return leaves the callback so the interactive fallback
                        // below is skipped.
                        for (String policy : policies) {
                            if (isAccountForPolicy(account, policy))//then signin silent
                            {
                                signInSilent(account);
                                return;
                            }
                        }
                    }
                    // Reached when no account matched both a policy and the email.
                    signInInteractively();
                } else {
                    signInInteractively();
                }
            }

            @Override
            public void onError(MsalException exception) {
                signInInteractively();
            }
        });
    }

    /**
     * The tfp claim gets a trailing slash before a case-insensitive suffix check. For example, the
     * claim B2C_1_Federated_SignUpAndSignIn becomes B2C_1_Federated_SignUpAndSignIn/ and matches
     * the end of the federated authority. A missing claim becomes the text null/, which matches
     * neither authority. The first id-token email must also equal _emailAddress ignoring case, and
     * a null _emailAddress never matches.
     */
    private boolean isAccountForPolicy(IAccount account, String policy) {
        String tfp = (String) account.getClaims().get("tfp");
        tfp = tfp + "/";
        if (policy.toLowerCase().endsWith(tfp.toLowerCase())) {
            SSODataModel userData = getUserData(account);
            String email = (userData == null || userData.getEmails() == null || userData.getEmails().isEmpty())
                    ? null : userData.getEmails().get(0);
            if (email != null && email.equalsIgnoreCase(_emailAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A callback error, or an exception thrown while starting the silent request, falls back to
     * interactive sign-in; cancellation goes straight to the interface.
     */
    private void signInSilent(IAccount account)
    {
        try {
            pca.acquireTokenSilentAsync(new AcquireTokenSilentParameters
                    .Builder()
                    .forAccount(account)
                    .withScopes(Arrays.asList(Scopes))
                    .fromAuthority(getAuthorityUrl()).withCallback(new AuthenticationCallback() {
                @Override
                public void onSuccess(IAuthenticationResult authenticationResult) {
                    // Recording the federated authority makes later getFederatedUriFromStore calls
                    // choose it.
                    Utils.setKeyValue("SSO_CONNECT_TYPE",FEDERATED_AUTHORITY_URL);
                    _ssoInterface.signInSuccess(authenticationResult);
                }

                @Override
                public void onError(MsalException exception) {
                    signInInteractively();
                }

                @Override
                public void onCancel() {
                    _ssoInterface.signInCancel();
                }
            }).build());
        } catch (Throwable e) {
            e.printStackTrace();
            signInInteractively();
        }
    }


    /**
     * Cookies and web storage are cleared first, and acquireToken runs only inside the clear
     * callback, so the sign-in page opens without an earlier session. Prompt.LOGIN then asks for
     * credentials, with the saved email as the login hint and domain_hint added to the request.
     */
    public void signInInteractively() {

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                WebStorage.getInstance().deleteAllData();
                pca.acquireToken(new AcquireTokenParameters.Builder()
                        .startAuthorizationFromActivity(_context)
                        .withLoginHint(_emailAddress)
                        .withPrompt(Prompt.LOGIN)
                        .withAuthorizationQueryStringParameters(queryStringParams)
                        .withScopes(Arrays.asList(Scopes))
                        .fromAuthority(getAuthorityUrl()).withCallback(new AuthenticationCallback() {
                            @Override
                            public void onSuccess(IAuthenticationResult authenticationResult) {
                                Utils.setKeyValue("SSO_CONNECT_TYPE",FEDERATED_AUTHORITY_URL);
                                _ssoInterface.signInSuccess(authenticationResult);
                            }

                            @Override
                            public void onError(MsalException exception) {
                                _ssoInterface.signInError(exception);
                            }

                            @Override
                            public void onCancel() {
                                _ssoInterface.signInCancel();
                            }
                        })
                        .build());
            }
        });
    }


    /**
     * Decodes the id token's payload and parses it with Gson into SSODataModel; any failure yields
     * null.
     */
    public SSODataModel getUserData(IAccount account) {
        SSODataModel model = null;
        String idToken = "";
        try {
            idToken = getIdToken(account.getIdToken());
            Gson gs = new Gson();
            model = gs.fromJson(idToken, SSODataModel.class);
        } catch (Throwable e) {
            model = null;
        }
        return model;

    }


    /**
     * Same parse as the other overload, plus the access token. If parsing yields null, the
     * setAccessToken call throws and is caught, so null is returned.
     */
    public SSODataModel getUserData(IAccount account, String accessToken) {
        SSODataModel model = null;
        try {
            String idToken = getIdToken(account.getIdToken());
            Gson googleJson = new Gson();
            model = googleJson.fromJson(idToken, SSODataModel.class);
            model.setAccessToken(accessToken);
        } catch (Throwable e) {
            model = null;
        }
        return model;
    }


    /**
     * Takes the second dot-separated part of the JWT, which is its payload. A null token, or one
     * without a dot, is caught by the first try, and a decode failure is printed and leaves
     * decoded at its initial value.
     */
    private String getIdToken(String idToken) {
        String decoded = "";
        String msg = "";
        try {
            msg = idToken.split("\\.")[1];
        } catch (Exception e) {
            // a malformed token leaves the payload empty
        }
        try {
            decoded = base64URLDecode(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Converts base64url to standard base64 by mapping - to + and _ to /, then pads with = to a
     * multiple of four.
     */
    private String base64URLDecode(String sec_id_token) {
        sec_id_token = sec_id_token.replace('-', '+');
        sec_id_token = sec_id_token.replace('_', '/');
        // Length 10 gives (4 - 2) % 4 = 2 padding characters, making 12. Length 8 gives (4 - 0) %
        // 4 = 0, so the outer modulo stops four from being added.
        sec_id_token = StringUtils.rightPad(sec_id_token, sec_id_token.length() + (4 - sec_id_token.length() % 4) % 4, "=");
        byte[] base64Byte = Base64.decode(sec_id_token.getBytes(StandardCharsets.UTF_8), 0);
        String encoded = new String(base64Byte, 0, base64Byte.length, StandardCharsets.UTF_8);
        return encoded;
    }


}
