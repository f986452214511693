package jp.co.weltalin.yconnect.sso.browsersync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.storage.SecureStorage;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;

/**
 * Asks the sign-in server, on a worker thread, for a one-time token that signs the browser in as
 * the app's current user (the app's ID token and the sync's nonce are sent). The result goes to
 * the callback on the main thread.
 */
class BrowserSyncLoginTask {

    static final String URL = "https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/browsersync/token";

    private final Context context;
    private final String nonce;
    private final BrowserSyncCallback callback;

    BrowserSyncLoginTask(Context context, String nonce, BrowserSyncCallback callback) {
        this.context = context.getApplicationContext();
        this.nonce = nonce;
        this.callback = callback;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String token = requestToken();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(token)) {
                            callback.onFailure();
                        } else {
                            callback.onTokenReceived(token);
                        }
                    }
                });
            }
        }).start();
    }

    private String requestToken() {
        String idToken = SecureStorage.getInstance().getCurrentIdTokenString(context);
        if (TextUtils.isEmpty(idToken)) {
            return null;
        }
        HttpParameters params = new HttpParameters();
        params.put("id_token", idToken);
        params.put("nonce", nonce);
        params.put("client_id", YJLoginManager.getInstance().getClientId());
        HttpClient client = new HttpClient();
        try {
            client.post(URL, params, new HttpHeaders());
            if (client.getStatusCode() != 200) {
                return null;
            }
            return new JSONObject(client.getResponseBody()).optString("token", null);
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
