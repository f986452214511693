package authorization;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.token.AccessToken;
import app.util.Logger;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;
import util.TimeUtils;

/**
 * Exchanges the authorization code (args "code") at the token endpoint, with the PKCE verifier of
 * the request, in a loader; the tokens (or null) go to the callback.
 */
public class TokenLoader implements LoaderManager.LoaderCallbacks<AccessToken> {

    static final String TOKEN_URL = "https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/token";
    private static final String TAG = "TokenLoader";

    private final Context context;
    private final AuthorizationCallback callback;

    public TokenLoader(Context context, AuthorizationCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @NonNull
    @Override
    public Loader<AccessToken> onCreateLoader(int id, Bundle args) {
        final String code = args != null ? args.getString("code") : null;
        final YJLoginManager manager = YJLoginManager.getInstance();
        final String clientId = manager.getClientId();
        final String redirectUri = manager.getCustomUriScheme() + ":/";
        final String codeVerifier = manager.getCodeVerifier();
        return new AsyncTaskLoader<AccessToken>(context) {
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public AccessToken loadInBackground() {
                return exchange(code, clientId, redirectUri, codeVerifier);
            }
        };
    }

    static AccessToken exchange(String code, String clientId, String redirectUri, String codeVerifier) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        HttpParameters params = new HttpParameters();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("client_id", clientId);
        params.put("redirect_uri", redirectUri);
        if (!TextUtils.isEmpty(codeVerifier)) {
            params.put("code_verifier", codeVerifier);
        }
        HttpClient client = new HttpClient();
        try {
            client.post(TOKEN_URL, params, new HttpHeaders());
            if (client.getStatusCode() != 200) {
                Logger.warn(TAG, "Token endpoint returned " + client.getStatusCode());
                return null;
            }
            JSONObject json = new JSONObject(client.getResponseBody());
            long expiresAt = TimeUtils.getCurrentTime() + json.optLong("expires_in", 3600L);
            return new AccessToken(json.getString("access_token"), expiresAt,
                    json.optString("refresh_token", null), json.optString("id_token", null));
        } catch (IOException | JSONException e) {
            Logger.warn(TAG, "Failed to get token: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<AccessToken> loader, AccessToken token) {
        callback.onTokenLoaded(token);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<AccessToken> loader) {
    }
}
