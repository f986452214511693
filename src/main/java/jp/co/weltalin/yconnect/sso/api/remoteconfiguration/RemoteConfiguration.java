/*
 * Holds the request timeout, retry policy and expiry time of a remote configuration, taken either
 * from built-in defaults or from a JSON response body.
 */
package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リモートコンフィグ
 */
public class RemoteConfiguration {
    private RetryPolicy retry;
    private int timeoutMillis;
    private long expirationDate;

    public RemoteConfiguration() {
        // デフォルト値の設定
        this.timeoutMillis = 10000;
        // Expires 15 minutes after construction, the same span the fetcher uses when no max-age is
        // given.
        this.expirationDate = System.currentTimeMillis() + 15 * 60 * 1000L; // 15 minutes
        this.retry = new RetryPolicy(4, 1 * 1000, 1.5d);
    }

    RemoteConfiguration(String responseBody, long maxAge) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        // The retry object is required and a missing one throws JSONException; its fields and
        // timeoutMillis fall back to the defaults.
        JSONObject retry = json.getJSONObject("retry");
        this.retry = new RetryPolicy(retry.optInt("max_attempts", 4),
                retry.optInt("initial_wait_time", 1 * 1000),
                retry.optDouble("wait_multiplier", 1.5d));
        this.timeoutMillis = json.optInt("timeoutMillis", 10000);
        // maxAge is in milliseconds: 60000 makes the configuration expire one minute after
        // parsing.
        this.expirationDate = maxAge + System.currentTimeMillis();
    }

    /**
     * @return リトライポリシー
     */
    public RetryPolicy getRetry() {
        return retry;
    }

    /**
     * @return タイムアウトミリ秒
     */
    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public String toString() {
        return "RemoteConfiguration{" +
                "timeoutMillis=" + timeoutMillis +
                ", expirationDate=" + expirationDate +
                ", retry=" + retry +
                '}';
    }
}
