/*
 * Requests the remote configuration for a client ID, checks the HTTP status, and parses the body
 * into a RemoteConfiguration whose expiry comes from the response's Cache-Control max-age. Callers
 * call fetch first and then getConfiguration, which returns the result stored in this instance.
 */
package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

import app.util.Logger;

import java.io.IOException;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.http.HttpClient;
import jp.co.weltalin.yconnect.core.http.HttpHeaders;
import jp.co.weltalin.yconnect.core.http.HttpParameters;

import org.json.JSONException;

/**
 * リモートコンフィグフェッチャー
 */
public class RemoteConfigurationFetcher {
    private static final String TAG = "b";

    private String url;
    private String clientId;
    private HttpClient httpClient;
    private RemoteConfiguration configuration;

    /**
     * コンストラクタ
     * @param url コンフィグ取得URL
     * @param clientId クライアントID
     */
    public RemoteConfigurationFetcher(String url, String clientId) {
        this.url = url;
        this.clientId = clientId;
        this.httpClient = new HttpClient();
    }

    /**
     * コンフィグの取得
     * @throws RemoteConfigurationException 通信エラーまたは取得結果が不正な場合
     */
    public void fetch() throws RemoteConfigurationException {
        HttpParameters params = new HttpParameters();
        params.put("client_id", this.clientId);
        params.put("sdk_version", YJLoginManager.getVersion());
        params.put("os", "Android");
        HttpHeaders headers = new HttpHeaders();

        try {
            // Every failure path logs and throws RemoteConfigurationException, leaving any earlier
            // configuration unchanged.
            this.httpClient.request(this.url, params, headers);
        } catch (IOException e) {
            Logger.error(TAG, "network error has occurred.");
            throw new RemoteConfigurationException("network_error", "network error has occurred");
        }
        // Any status other than 200, including other 2xx codes, is an error.
        if (this.httpClient.getStatusCode() != 200) {
            Logger.error(TAG, "An unexpected error has occurred.");
            throw new RemoteConfigurationException("remote_configuration_error", "An unexpected error has occurred");
        }

        Integer maxAge = this.httpClient.getResponseHeaders().getCacheControlMaxAge();
        // max-age is in seconds and multiplied as a long: max-age=300 gives 300000 ms; when it is
        // absent, 15 minutes are used.
        long maxAgeMillis = maxAge == null ? 15 * 60 * 1000L : maxAge * 1000L; // Default 15 minutes

        String body = this.httpClient.getResponseBody();

        try {
            // A body that is not valid JSON gets the same error code as a bad status.
            this.configuration = new RemoteConfiguration(body, maxAgeMillis);
        } catch (JSONException e) {
            Logger.error(TAG, "JSON parse error has occurred.");
            throw new RemoteConfigurationException("remote_configuration_error", "An unexpected error has occurred");
        }
    }

    /**
     * @return リモートコンフィグ取得
     */
    public RemoteConfiguration getConfiguration() {
        // Null until a fetch succeeds.
        return this.configuration;
    }
}
