package jp.co.weltalin.yconnect.sso.api.authorization;

/**
 * What an authorization redirect carried: the access token, the ID token, the authorization code
 * and, when the flow was started for a web service, that service's URL.
 */
public class AuthorizationResult {

    private final String accessToken;
    private final String idToken;
    private final String code;
    private final String serviceUrl;

    public AuthorizationResult(String accessToken, String idToken, String code) {
        this(accessToken, idToken, code, null);
    }

    public AuthorizationResult(String accessToken, String idToken, String code, String serviceUrl) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.code = code;
        this.serviceUrl = serviceUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getCode() {
        return code;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
