/*
 * Decides from stored tokens whether the ID token or the access token has expired, or whether the
 * access token will expire within a fixed leeway. Each check reads the expiry through
 * SecureStorage and compares it with a given or current time, logging both values. An expiry equal
 * to the compared time counts as still valid.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;

import app.token.AccessToken;

import app.idtoken.IdToken;

import app.storage.SecureStorage;

import app.util.Logger;

import util.TimeUtils;

/**
 * トークン期限チェックユーティリティークラス
 */
public class TokenExpiryChecker {
    private final static String TAG = "y";

    /**
     * IdTokenの有効期限判定
     * IdTokenの有効期限が切れている場合はtrueを返す。リフレッシュは行わない。
     * @param context アプリコンテキスト
     * @param responseTime 比較する時刻
     * @return 有効期限切れの場合はtrue,それ以外はfalse。
     */
    public static boolean isIdTokenExpired(Context context, long responseTime) {
        Long idToken_expiredTime = getIdTokenExpiry(context);
        // No stored ID token is treated as expired.
        if (idToken_expiredTime == null) {
            return true;
        }

        long expiredTimeLeft = idToken_expiredTime - responseTime;

        Logger.debug(TAG, "idToken_expiredTime : " + idToken_expiredTime);
        Logger.debug(TAG, "responseTime : " + responseTime);

        // Example: expiry 1000 and responseTime 1000 give 0, so the token is still valid;
        // responseTime 1001 gives -1, so it is expired.
        if (expiredTimeLeft >= 0) {
            //有効という事
            Logger.info(TAG, "IdToken is not expired.");
            return false;
        }
        // 有効期限切れ
        Logger.info(TAG, "IdToken is expired.");
        return true;
    }

    /**
     * AccessTokenの有効期限判定
     * AccessTokenの有効期限が切れている場合はtrueを返す。
     * @return 有効期限切れの場合はtrue,それ以外はfalse。
     */
    public static boolean isAccessTokenExpired(Context context) {
        AccessToken accessToken = SecureStorage.getInstance().getCurrentAccessToken(context);
        // With no stored access token the result is false, not expired.
        if (accessToken == null) {
            return false;
        }

        long accessTokenExp = accessToken.getExpiration();
        long currentTime = TimeUtils.getCurrentTime();
        Logger.debug(TAG, "accessTokenExp : " + accessTokenExp);
        Logger.debug(TAG, "currentTime : " + currentTime);

        if ((accessTokenExp - currentTime) >= 0) {
            Logger.info(TAG, "AccessToken is not expired.");
            return false;
        }
        Logger.info(TAG, "AccessToken is expired.");
        return true;
    }

    /**
     * AccessTokenの有効期限判定
     * AccessTokenの有効期限が近い場合はtrueを返す。
     * @return 有効期限が近い場合はtrue,それ以外はfalse。
     */
    public static boolean isAccessTokenExpiringSoon(AccessToken accessToken) {
        // accessToken must be non-null; it is dereferenced without a check.
        long currentTime = TimeUtils.getCurrentTime();
        long accessTokenExp = accessToken.getExpiration();
        Logger.debug(TAG, "accessTokenExp : " + accessTokenExp);
        Logger.debug(TAG, "currentTime + EXPIRATION_LEEWAY: " + (currentTime + 3600L));

        // The expiry is compared against now plus 3600: with expiry 10000 and now 7000, 10000 -
        // 10600 is -600, so this returns true.
        if ((accessTokenExp - (currentTime + 3600L)) >= 0) {
            Logger.info(TAG, "AccessToken is not expired.");
            return false;
        }
        Logger.info(TAG, "AccessToken is expired.");
        return true;
    }

    /**
     * Returns the stored ID token's expiry, or null when none is stored.
     */
    public static Long getIdTokenExpiry(Context context) {
        IdToken idTokenDecodeData = SecureStorage.getInstance().getCurrentIdToken(context);
        if (idTokenDecodeData == null) {
            return null;
        }
        return idTokenDecodeData.getExpiration();
    }
}
