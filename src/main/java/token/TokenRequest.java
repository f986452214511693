package token;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.token.AccessToken;
import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import util.TimeUtils;

/**
 * A refresh-token grant to the token endpoint: the new access token (with its ID token) and the
 * time of the response.
 */
public class TokenRequest {

    private final String url;
    private final String refreshToken;
    private final String clientId;
    private final String sdkVersion;
    private AccessToken accessToken;
    private long responseTime;

    public TokenRequest(Context context, String url, String refreshToken, String clientId, String sdkVersion) {
        this.url = url;
        this.refreshToken = refreshToken;
        this.clientId = clientId;
        this.sdkVersion = sdkVersion;
    }

    /** Sends the request; a refused or failed refresh throws RefreshTokenException. */
    public void execute() {
        HttpParameters params = new HttpParameters();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("client_id", clientId);
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", "YJLoginSDK/" + sdkVersion);
        HttpClient client = new HttpClient();
        try {
            client.post(url, params, headers);
        } catch (IOException e) {
            throw new RefreshTokenException("network_error", String.valueOf(e.getMessage()), "700");
        }
        responseTime = TimeUtils.getCurrentTime();
        try {
            JSONObject json = new JSONObject(client.getResponseBody());
            if (client.getStatusCode() != 200) {
                throw new RefreshTokenException(json.optString("error", "invalid_response"),
                        json.optString("error_description", ""), String.valueOf(client.getStatusCode()));
            }
            long expiresIn = json.optLong("expires_in", 3600L);
            accessToken = new AccessToken(json.getString("access_token"), responseTime + expiresIn,
                    json.optString("refresh_token", refreshToken), json.optString("id_token", null));
        } catch (JSONException e) {
            throw new RefreshTokenException("invalid_response", "Failed to parse token response.",
                    String.valueOf(client.getStatusCode()));
        }
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public long getResponseTime() {
        return responseTime;
    }
}
