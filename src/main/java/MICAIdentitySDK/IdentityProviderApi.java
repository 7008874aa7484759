package MICAIdentitySDK;

import invalidPackageName.ApiCallback;
import invalidPackageName.ApiClient;
import invalidPackageName.ApiException;

import org.openapitools.client.model.FederatedIdentityProviderResult;

/**
 * Identity API: the Azure B2C identity provider that signs in a given login email.
 */
public class IdentityProviderApi {
    private final ApiClient _apiClient = new ApiClient();

    /**
     * GET /IdentityProvider/FederatedIdentityProvider?LoginEmailAddress=..; the reply is a
     * FederatedIdentityProviderResult.
     */
    public void identityProviderFederatedIdentityProviderGetAsync(String loginEmailAddress, ApiCallback<FederatedIdentityProviderResult> callback) throws ApiException {
        _apiClient.executeAsync("/IdentityProvider/FederatedIdentityProvider?LoginEmailAddress=" + AuthenticationApi.encode(loginEmailAddress),
                null, FederatedIdentityProviderResult.class, callback);
    }
}
