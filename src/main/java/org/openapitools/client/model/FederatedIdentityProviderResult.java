package org.openapitools.client.model;

/**
 * Identity provider for a login email; the domain hint is handed to the MSAL sign-in.
 */
public class FederatedIdentityProviderResult {
    private String azureB2CDomainHint;

    public String getAzureB2CDomainHint() {
        return azureB2CDomainHint;
    }
}
