/*
 * Pairs a token with an expiry time in epoch milliseconds and reports whether it can still be
 * used.
 */
package navi.model;

import android.text.TextUtils;

public class ExpiringToken {
    private final String token;
    private final long expireAt;

    public ExpiringToken(String token, long expireAt) {
        this.token = token;
        this.expireAt = expireAt;
    }

    public boolean isExpired() {
        long currentEpochMillis = System.currentTimeMillis();
        // The token counts as expired already at the exact expiry millisecond.
        return currentEpochMillis >= (expireAt);
    }

    public boolean isValid() {
        // Valid needs a non-null, non-empty token that has not expired.
        return !TextUtils.isEmpty(token)
                && !isExpired();
    }

    @Override
    public String toString() {
        return "JarticToken{" +
                "mToken='" + token + '\'' +
                ", mExpire=" + expireAt +
                '}';
    }
}
