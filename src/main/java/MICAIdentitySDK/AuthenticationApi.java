package MICAIdentitySDK;

import invalidPackageName.ApiCallback;
import invalidPackageName.ApiClient;
import invalidPackageName.ApiException;

import org.openapitools.client.model.LoginResponse;

import java.net.URLEncoder;

/**
 * Identity API: whether a user id is linked to an SSO account, and the MICA user linked to the
 * signed-in SSO account.
 */
public class AuthenticationApi {
    private final ApiClient _apiClient = new ApiClient();
    /** SSO access token sent as "Authorization: Bearer ..."; null for the calls that need none. */
    private final String _accessToken;

    public AuthenticationApi() {
        this(null);
    }

    public AuthenticationApi(String accessToken) {
        _accessToken = accessToken;
    }

    /**
     * GET /Authentication/LinkageStatus?AppId=..&UserName=..; the reply is true or false.
     */
    public void authenticationLinkageStatusGetAsync(Integer appId, String userName, ApiCallback<Boolean> callback) throws ApiException {
        _apiClient.executeAsync("/Authentication/LinkageStatus?AppId=" + appId + "&UserName=" + encode(userName),
                _accessToken, Boolean.class, callback);
    }

    /**
     * GET /Authentication/LinkedUser?AppId=.. with the SSO token; the reply is a LoginResponse.
     */
    public void authenticationLinkedUserGetAsync(Integer appId, ApiCallback<LoginResponse> callback) throws ApiException {
        _apiClient.executeAsync("/Authentication/LinkedUser?AppId=" + appId, _accessToken, LoginResponse.class, callback);
    }

    static String encode(String value) throws ApiException {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new ApiException(e);
        }
    }
}
