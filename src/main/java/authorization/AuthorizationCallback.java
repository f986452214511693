package authorization;

import app.token.AccessToken;

/**
 * Gets the tokens that an authorization code was exchanged for (null when the exchange failed).
 */
public interface AuthorizationCallback {

    void onTokenLoaded(AccessToken token);
}
