package jp.co.weltalin.yconnect.core.oidc;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.storage.SecureStorage;
import app.token.AccessToken;
import jp.co.weltalin.yconnect.core.api.ApiClientException;
import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;

/**
 * A request to the UserInfo endpoint with a user's access token (given, or the stored one of a YID).
 */
public class UserInfoRequest {

    private final String accessToken;
    private String url;

    public UserInfoRequest(Context context, String yid) {
        AccessToken token = SecureStorage.getInstance().getAccessTokenForYid(context, yid);
        this.accessToken = token != null ? token.getAccessToken() : null;
    }

    public UserInfoRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The endpoint; with no access token to send there is nothing to ask for. */
    public void setUrl(String url) throws RefreshTokenException {
        this.url = url;
        if (accessToken == null) {
            throw new RefreshTokenException("invalid_token", "No access token.", "701");
        }
    }

    /** The user's attributes; fails with ApiClientException. */
    public UserInfoObject fetch() {
        if (url == null || accessToken == null) {
            throw new ApiClientException("invalid_request", "No endpoint or access token.");
        }
        HttpClient client = new HttpClient();
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + accessToken);
        try {
            client.request(url, null, headers);
        } catch (IOException e) {
            throw new ApiClientException("network_error", String.valueOf(e.getMessage()));
        }
        if (client.getStatusCode() != 200) {
            throw new ApiClientException("invalid_token", "UserInfo returned " + client.getStatusCode());
        }
        try {
            JSONObject json = new JSONObject(client.getResponseBody());
            return new UserInfoObject(json.optString("sub", null), json.optString("name", null),
                    json.optString("nickname", null), json.optString("email", null),
                    json.optString("picture", null));
        } catch (JSONException e) {
            throw new ApiClientException("invalid_response", "Failed to parse UserInfo.");
        }
    }
}
