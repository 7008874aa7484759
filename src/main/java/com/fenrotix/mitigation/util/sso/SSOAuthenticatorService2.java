/*
 * Runs sign-in, sign-out and account checks through an MSAL multiple-account client that uses
 * either a federated or a local authority. Call set_emailAddress first: the email picks the
 * authority and the domain_hint parameter for a new login. After a successful interactive login
 * the chosen authority URL is stored under SSO_CONNECT_TYPE. Later starts read that stored URL to
 * pick the configuration resource or authority without an email. getUserData turns the account's
 * ID token payload into an SSODataModel.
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

public class SSOAuthenticatorService2 {

    /**
     * Rebuilt by set_emailAddress; it holds the domain_hint pair only for a hinted email and is
     * empty otherwise.
     */
    List<Pair<String, String>> queryStringParams;
    MultipleAccountPublicClientApplication pca;
    // Set up the MSAL instance for SSO.
    private static final String LOCAL_AUHTORITY_URL = "https://sso-tenant.example/tfp/sso-tenant.example/B2C_1_LocalSso_SignUpAndSignIn/";
    private static final String FEDERATED_AUTHORITY_URL = "https://sso-tenant.example/tfp/sso-tenant.example/B2C_1_Federated_SignUpAndSignIn/";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String REDIRECT_URI = "msauth://com.fenrotix.mitigation/YOUR_SIGNATURE_HASH";

    public static final String[] Scopes = {
            "https://sso-tenant.example/YOUR_API_APP_ID/Test.Read"
    };
    private String _emailAddress;
    private ISingleAccountPublicClientApplication mSingleAccountApp;
    private SSOInterface _ssoInterface;
    Activity _context;

    public SSOAuthenticatorService2(Activity activity, SSOInterface ssoInterface) {
        _context = activity;
        _ssoInterface = ssoInterface;
    }

    private String getAuthorityUrl() {
        String selectedUrl = "";
        if (hasDomainHint())
            selectedUrl = FEDERATED_AUTHORITY_URL;
        else
            selectedUrl = LOCAL_AUHTORITY_URL;
        return selectedUrl;
    }

    public void set_emailAddress(String _emailAddress) {
        this._emailAddress = _emailAddress;
        queryStringParams = new ArrayList<>();
        if (hasDomainHint()) {
            Pair<String, String> qs = new Pair<>("domain_hint", "corp.example");
            queryStringParams.add(qs);
        }
    }

    /**
     * For a new account the authority comes from the email. Otherwise it comes from the URL saved
     * by the last successful interactive login, and is local when nothing matching is saved.
     */
    private String getUri(boolean forNewAccount) {
        if (forNewAccount)
            return getFederatedUriByPolicy();
        else
            return getFederatedUriFromStore();
    }

    /**
     * SSO_CONNECT_TYPE is compared with the federated URL ignoring case; any other stored value,
     * or none, gives the local authority.
     */
    private String getFederatedUriFromStore() {
        String url = "";
        if (FEDERATED_AUTHORITY_URL.equalsIgnoreCase(Utils.getKeyValue("SSO_CONNECT_TYPE")))
            url = FEDERATED_AUTHORITY_URL;
        else
            url = LOCAL_AUHTORITY_URL;
        return url;
    }

    private boolean hasDomainHint() {
        if (_emailAddress.toLowerCase().contains("corp.example"))
            return true;
        return false;
    }

    private String getFederatedUriByPolicy() {
        String url = "";
        if (hasDomainHint())
            url = FEDERATED_AUTHORITY_URL;
        else
            url = LOCAL_AUHTORITY_URL;
        return url;
    }

    /**
     * Maps the stored authority to a raw configuration resource: the federated URL selects the
     * federal file, anything else the local one.
     */
    private int getResourceId() {
        String connectType = getFederatedUriFromStore();
        int resourceId = 0;
        if (FEDERATED_AUTHORITY_URL.equalsIgnoreCase(connectType))
            resourceId = R.raw.federal_sso_login;
        else
            resourceId = R.raw.local_sso_login;

        return resourceId;
    }

    /**
     * Builds a client from the client ID, the stored authority and the redirect URI instead of a
     * configuration resource. If any account is cached it opens SSOMenuActivity; creation and load
     * errors leave the current screen.
     */
    public void initializeForLoadAccounts() {

        PublicClientApplication.create(_context, CLIENT_ID, getUri(false), REDIRECT_URI, new IPublicClientApplication.ApplicationCreatedListener() {
            @Override
            public void onCreated(IPublicClientApplication application) {
                pca = ((MultipleAccountPublicClientApplication) application);
                if (pca != null) {
                    loadMenuPageIfAccountExists();
                }

            }

            @Override
            public void onError(MsalException exception) {

            }
        });
    }

    /**
     * For a new account the configuration resource comes from the email, so set_emailAddress must
     * be called first; for a returning user it comes from the stored authority. pca is set only in
     * onCreated, and forNewAccount is passed back so the caller knows which path finished.
     */
    public void initialize(boolean forNewAccount) {


        int resourceId =0;
        if(forNewAccount){
            if(hasDomainHint())
                resourceId =R.raw.federal_sso_login;
            else
                resourceId =R.raw.local_sso_login;
        }else{
            resourceId=getResourceId();
        }
        PublicClientApplication.createMultipleAccountPublicClientApplication(_context,
               resourceId,

                new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        pca = (MultipleAccountPublicClientApplication) application;
                        _ssoInterface.onSSOAppInitializationSuccess(forNewAccount);

                    }

                    @Override
                    public void onError(MsalException exception) {
                        _ssoInterface.onSSOAppInitializationError(exception);

                    }
                });
    }

    /**
     * Needs pca from an earlier initialization; an empty account list or a load error leaves the
     * current activity showing.
     */
    public void loadMenuPageIfAccountExists() {
        pca.getAccounts(new IPublicClientApplication.LoadAccountsCallback() {
            @Override
            public void onTaskCompleted(List<IAccount> result) {
                List<IAccount> accounts = result;
                if (!accounts.isEmpty()) {
                    Utils.changeActivity(_context, SSOMenuActivity.class);
                }
            }

            @Override
            public void onError(MsalException exception) {

            }
        });


    }

    /**
     * Removes every cached account. Each removal clears cookies and web storage and then calls
     * signOutSuccess, so with two accounts the callback may fire twice. A failure on one account
     * calls signOutError while others may still succeed. An empty list is reported as a
     * no_account_found client error.
     */
    public void signOut() {
        pca.getAccounts(new IPublicClientApplication.LoadAccountsCallback() {
            @Override
            public void onTaskCompleted(List<IAccount> result) {
                List<IAccount> accounts = result;
                if (!accounts.isEmpty()) {
                    for (final IAccount account : accounts) {
                        pca.removeAccount(account, new IMultipleAccountPublicClientApplication.RemoveAccountCallback() {
                            @Override
                            public void onRemoved() {
                                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                                    @Override
                                    public void onReceiveValue(Boolean value) {
                                        // Make sure all cookies have been cleared to ensure next login displays the login prompt.
                                        WebStorage.getInstance().deleteAllData();
                                        _ssoInterface.signOutSuccess();
                                    }
                                });

                            }

                            @Override
                            public void onError(MsalException exception) {
                                _ssoInterface.signOutError(exception);
                            }
                        });
                    }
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
     * Needs pca and the email set. The request is built only inside the cookie-clearing callback,
     * so login starts after cookies are gone; the authority and domain_hint both follow the email.
     */
    public void signInInteractively() {
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                // Make sure all cookies have been cleared to ensure next login displays the login prompt.
                WebStorage.getInstance().deleteAllData();

                pca.acquireToken(new AcquireTokenParameters.Builder().
                        startAuthorizationFromActivity(_context)
                        .withLoginHint(_emailAddress)
                        .withPrompt(Prompt.LOGIN)
                        .withAuthorizationQueryStringParameters(queryStringParams)
                        .withScopes(Arrays.asList(Scopes))
                        .fromAuthority(getAuthorityUrl())
                        .withCallback(new AuthenticationCallback() {

                            @Override
                            public void onSuccess(IAuthenticationResult result) {
                                // getFederatedUriFromStore and getResourceId read this URL on the
                                // next start. It is saved only on success, so a failed or
                                // cancelled login keeps the old value.
                                if (hasDomainHint())
                                    Utils.setKeyValue("SSO_CONNECT_TYPE", FEDERATED_AUTHORITY_URL);
                                else
                                    Utils.setKeyValue("SSO_CONNECT_TYPE", LOCAL_AUHTORITY_URL);

                                _ssoInterface.signInSuccess(result);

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
     * Parses the decoded ID token payload as JSON into SSODataModel and attaches the given access
     * token. Any failure, from a null account to unparsable JSON, returns null.
     */
    public SSODataModel getUserData(IAccount activeAccount, String accessToken) {
        try {
            String idJwtToken = activeAccount.getIdToken();
            String infoInBase64 = getIdToken(idJwtToken);
            Gson gson = new Gson();
            SSODataModel ssoData = gson.fromJson(infoInBase64, SSODataModel.class);
            ssoData.setAccessToken(accessToken);
            return ssoData;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Takes the second dot-separated part of the JWT, the payload. If there is no second part, the
     * index error is swallowed and the part stays empty. A decode failure is printed and leaves
     * the result empty.
     */
    private String getIdToken(String idTokenBearer) {
        String idToken = "";

        try {
            idToken = idTokenBearer.split("\\.")[1];
        } catch (Exception e) {
        }

        String idtoken = "";
        try {
            idtoken = base64URLDecode(idToken);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return idtoken;
    }

    /**
     * Converts base64url to standard base64 and restores the padding that JWT parts drop, then
     * decodes the bytes as UTF-8 text.
     */
    private String base64URLDecode(String base64URL) {
        base64URL = base64URL.replace('-', '+');        // 62nd char of encoding
        base64URL = base64URL.replace('_', '/');        // 63rd char of encoding
        // Padding brings the length to a multiple of four. A 10-character part gives 10 % 4 = 2,
        // then (4 - 2) % 4 = 2 equals signs; a 12-character part gives (4 - 0) % 4 = 0, so nothing
        // is added.
        int paddingCount = base64URL.length() % 4;
        paddingCount = (4 - paddingCount) % 4;
        String padded = StringUtils.rightPad(base64URL, base64URL.length() + paddingCount, "=");
        byte[] b = padded.getBytes(StandardCharsets.UTF_8);
        byte[] bytesBase = Base64.decode(b, 0);
        String finalString = new String(bytesBase, 0, bytesBase.length, StandardCharsets.UTF_8);

        return finalString;
    }


}
