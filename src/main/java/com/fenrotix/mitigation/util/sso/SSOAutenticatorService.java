/*
 * Signs a user in and out through an MSAL single-account client built from one of two raw
 * configuration resources, federal or local. An email containing the domain used in the
 * domain_hint pair selects the federal resource. ssoInitialize then records FEDERAL or LOCAL under
 * SSO_CONNECT_TYPE, and ssoLogout reads that value. ssoInitialize must finish before signIn,
 * because signIn uses the client it stores; signIn tries a forced silent refresh for a cached
 * account and falls back to an interactive login. Results and errors are reported to the
 * SSOInterface callback.
 */
package com.fenrotix.mitigation.util.sso;

import android.app.Activity;
import android.util.Pair;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.Prompt;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SSOAutenticatorService {

    private static final String SSO_FEDERAL = "FEDERAL";
    private static final String SSO_LOCAL = "LOCAL";
    public static final String[] Scopes = {
            "https://sso-tenant.example/YOUR_API_APP_ID/Test.Read"
    };
    private String _emailAddress;
    private ISingleAccountPublicClientApplication mSingleAccountApp;
    private SSOInterface _ssoInterface;
    Activity _context;
    List<Pair<String, String>> queryStringParams;

    /**
     * The domain_hint pair is added whatever the email, so every interactive login from this
     * instance carries it.
     */
    public SSOAutenticatorService(String emailaddress, Activity activity, SSOInterface ssoInterface) {
        _emailAddress = StringUtil.toString(emailaddress);
        _context = activity;
        _ssoInterface = ssoInterface;
        queryStringParams = new ArrayList<>();
        Pair<String, String> qs = new Pair<>("domain_hint", "corp.example");
        queryStringParams.add(qs);

    }

    /**
     * Leaves the email and query parameters unset. An instance built here suits ssoLogout, which
     * reads neither; ssoInitialize and signIn need the email.
     */
    public SSOAutenticatorService(Activity activity, SSOInterface ssoInterface) {
        _context = activity;
        _ssoInterface = ssoInterface;
    }

    /**
     * Builds a fresh client from the resource named by the stored SSO_CONNECT_TYPE (FEDERAL,
     * compared ignoring case, else local) and signs its account out. Creation errors go to
     * onSSOAppInitializationError, sign-out errors to signOutError.
     */
    public void ssoLogout() {
        int resourceId = 0;
        if (SSO_FEDERAL.equalsIgnoreCase(Utils.getKeyValue("SSO_CONNECT_TYPE")))
            resourceId = R.raw.federal_sso_login;
        else
            resourceId = R.raw.local_sso_login;
        PublicClientApplication.createSingleAccountPublicClientApplication(_context,
                resourceId,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        mSingleAccountApp = application;
                        mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                            @Override
                            public void onSignOut() {
                                _ssoInterface.signOutSuccess();
                            }

                            @Override
                            public void onError(MsalException exception) {
                                _ssoInterface.signOutError(exception);
                            }
                        });
                    }

                    @Override
                    public void onError(MsalException exception) {
                        _ssoInterface.onSSOAppInitializationError(exception);

                    }
                });
    }

    /**
     * Creates the client that signIn uses, from the federal resource for a hinted email and the
     * local one otherwise. The client is stored only in onCreated, so signIn must wait for
     * onSSOAppInitializationSuccess.
     */
    public void ssoInitialize() {
        int resourceId = 0;
        if (hasDomainHint())
            resourceId = R.raw.federal_sso_login;
        else
            resourceId = R.raw.local_sso_login;
        PublicClientApplication.createSingleAccountPublicClientApplication(_context,
                resourceId,

                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        mSingleAccountApp = application;
                        // Success is reported before SSO_CONNECT_TYPE is written, so a callback
                        // that reads the key straight away still sees the previous value.
                        _ssoInterface.onSSOAppInitializationSuccess(true);
                        if (hasDomainHint())
                            Utils.setKeyValue("SSO_CONNECT_TYPE", SSO_FEDERAL);
                        else
                            Utils.setKeyValue("SSO_CONNECT_TYPE", SSO_LOCAL);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        exception.printStackTrace();
                        _ssoInterface.onSSOAppInitializationError(exception);

                    }
                });
    }

    /**
     * Looks up the cached account. If there is one, a forced silent refresh runs; if there is
     * none, the lookup fails, or starting the silent request throws, an interactive login runs
     * instead. onAccountChanged is empty, so a change of account triggers nothing here.
     */
    public void signIn() {
        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                try {
                    if (activeAccount != null) {
                        acquireTokenSilent(activeAccount);
                    } else
                        signInInteractively();
                } catch (Exception e) {
                    e.printStackTrace();
                    signInInteractively();
                }
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
            }

            @Override
            public void onError(MsalException exception) {
                signInInteractively();
            }
        });
    }

    /**
     * Prompt.LOGIN is set on every call, with the email prefilled and queryStringParams attached;
     * results go straight to the SSOInterface.
     */
    private void signInInteractively() {
        AcquireTokenParameters.Builder builder = new AcquireTokenParameters.Builder().
                startAuthorizationFromActivity(_context)
                .withLoginHint(_emailAddress)
                .withPrompt(Prompt.LOGIN)
                .withAuthorizationQueryStringParameters(queryStringParams)
                .withScopes(Arrays.asList(Scopes))
                .withCallback(new AuthenticationCallback() {

                    @Override
                    public void onSuccess(IAuthenticationResult result) {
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
                });
        // The federated authority is set only for a hinted email; otherwise the request names no
        // authority and the client's configuration decides.
        if (hasDomainHint())
            builder.fromAuthority("https://sso-tenant.example/tfp/sso-tenant.example/B2C_1_Federated_SignUpAndSignIn/");
        mSingleAccountApp.acquireToken(builder.build());
    }

    /**
     * forceRefresh asks for new tokens instead of cached ones. A failure falls back to
     * signInInteractively, while a cancel is passed on without a retry. The federated authority is
     * used whatever the email.
     */
    private void acquireTokenSilent(IAccount activeAccount) throws Exception {

        mSingleAccountApp.acquireTokenSilent(new AcquireTokenSilentParameters.Builder()

                        .forceRefresh(true)
                        .forAccount(activeAccount)
                        .withScopes(Arrays.asList(Scopes))
                        .fromAuthority("https://sso-tenant.example/tfp/sso-tenant.example/B2C_1_Federated_SignUpAndSignIn/")
                        .withCallback(new AuthenticationCallback() {

                            @Override
                            public void onSuccess(IAuthenticationResult authenticationResult) {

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
                        })
                        .build()
        );
    }

    /**
     * This is a case-insensitive substring test on the email, so the domain anywhere in the
     * address counts. A null email fails here.
     */
    private boolean hasDomainHint() {
        if (_emailAddress.toLowerCase().contains("corp.example"))
            return true;
        return false;
    }


}
