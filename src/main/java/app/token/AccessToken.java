package app.token;

/**
 * An OAuth access token with its expiry (seconds since the epoch), and the refresh token and ID
 * token that came with it when there were any.
 */
public class AccessToken {

    private final String accessToken;
    private final long expiration;
    private final String refreshToken;
    private final String idToken;

    public AccessToken(String accessToken, long expiration) {
        this(accessToken, expiration, null, null);
    }

    public AccessToken(String accessToken, long expiration, String refreshToken) {
        this(accessToken, expiration, refreshToken, null);
    }

    public AccessToken(String accessToken, long expiration, String refreshToken, String idToken) {
        this.accessToken = accessToken;
        this.expiration = expiration;
        this.refreshToken = refreshToken;
        this.idToken = idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getToken() {
        return accessToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
