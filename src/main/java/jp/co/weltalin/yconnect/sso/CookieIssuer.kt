/*
 * Obtains login cookies for the Partner SDK from the app's native login session and stores them.
 * issueCookieIfNeeded checks the native and Partner SDK login states. It then gathers the current
 * yid, that yid's ID token, the snonce, the custom URI scheme and the client ID into a SloginUtil.
 * issueCookie uses that object to fetch an access token, exchanges the token for cookies, and
 * saves them through LoginDataUtil. Failures found by these checks surface as IssueCookieException
 * with an IssueCookieError code.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import app.idtoken.IdToken
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException
import jp.co.weltalin.yconnect.data.util.LoginDataUtil
import slogin.SloginUtil
import app.storage.SecureStorage
import java.io.IOException

/**
 * Partner SDKへのCookie発行
 */
class CookieIssuer {
    companion object {
        private val sessionStore: SecureStorage = SecureStorage.getInstance()
        /**
         * Both are shared singletons that are read on each call, so the companion keeps no
         * per-call state of its own.
         */
        private val loginManager: YJLoginManager = YJLoginManager.getInstance()

        /**
         * Partner SDKへのCookie発行
         * @param context コンテキスト
         * @throws IssueCookieException cookie発行失敗時にthrow
         */
        @Throws(IssueCookieException::class)
        fun issueCookie(context: Context, sloginUtil: SloginUtil) {
            // An IOException from this call or from the cookie fetch becomes NETWORK_ERROR. Other
            // exceptions pass through unchanged.
            val accessToken = try {
                sloginUtil.fetchAccessToken()
            } catch (e: IOException) {
                throw IssueCookieException(IssueCookieError.NETWORK_ERROR)
            }
            // A null or empty token is treated as a server-side failure, not a network one.
            if (accessToken.isNullOrEmpty()) {
                throw IssueCookieException(IssueCookieError.SYSTEM_SERVER_ERROR)
            }

            if (sloginUtil.isError(accessToken)) {
                val stat = sloginUtil.getStatus(accessToken)
                // A status below 11000, for example 10500, gives NEED_RELOGIN_ERROR. A status of
                // 11000 or more, or a missing status, falls through to SYSTEM_SERVER_ERROR.
                if (stat != null && stat.toInt() < 11000) {
                    throw IssueCookieException(IssueCookieError.NEED_RELOGIN_ERROR)
                }
                throw IssueCookieException(IssueCookieError.SYSTEM_SERVER_ERROR)
            }

            // The stored recency is sent together with the access token when cookies are
            // requested.
            val recency = LoginDataUtil.getRecency(context)
            val cookie = try {
                sloginUtil.fetchCookies(accessToken, recency)
            } catch (e: IOException) {
                throw IssueCookieException(IssueCookieError.NETWORK_ERROR)
            }
            // Cookies are saved only when the result is non-empty. A null or empty result is a
            // server error and nothing is stored.
            if (cookie != null && cookie.isNotEmpty()) {
                LoginDataUtil.saveCookies(context, cookie)
            } else {
                throw IssueCookieException(IssueCookieError.SYSTEM_SERVER_ERROR)
            }
        }

        /**
         * Partner SDKへのCookie発行が必要な場合にCookie発行 (同期処理)
         *
         * @param context コンテキスト
         * @throws IssueCookieException cookie発行失敗時にthrow
         */
        @Synchronized
        @Throws(IdTokenException::class, IssueCookieException::class)
        fun issueCookieIfNeeded(context: Context) {
            val sloginUtil: SloginUtil
            // @Synchronized locks on the companion, so concurrent callers such as several view
            // models issue cookies one at a time.
            val isNativeLoggedIn = YJLoginManager.isLoggedInSimple(context)
            if (!isNativeLoggedIn) {
                // ネイティブアプリ側もログアウト状態だったらCookie発行しない
                throw IssueCookieException(IssueCookieError.NATIVE_LOGGED_OUT_ERROR)
            }

            val isPartnerSDKLoggedIn = YJLoginManager.isLoggedIn(context)
            // Partner SDK側がログイン状態だったらCookie発行しない
            if (!isPartnerSDKLoggedIn) {
                // Values are checked in this order, and the first one missing decides which error
                // code is thrown.
                val currentYid =
                    loginManager.getCurrentYid(context) ?: throw IssueCookieException(
                        IssueCookieError.INVALID_YID_ERROR
                    )
                val idToken =
                    sessionStore.getIdTokenStringForYid(context, currentYid) ?: throw IssueCookieException(
                        IssueCookieError.INVALID_IDTOKEN_ERROR
                    )
                val snonce =
                    sessionStore.getSnonceValue(context) ?: throw IssueCookieException(
                        IssueCookieError.INVALID_SNONCE_ERROR
                    )
                val customURiScheme =
                    loginManager.getCustomUriScheme() ?: throw IssueCookieException(
                        IssueCookieError.INVALID_CUSTOM_URI_SCHEME_ERROR
                    )
                val clientId = loginManager.getClientId() ?: throw IssueCookieException(
                    IssueCookieError.INVALID_CLIENT_ID_ERROR
                )
                val partnerSdkVersion = YJLoginManager.getVersion()
                // IdTokenException, declared by this method, is not caught here and reaches the
                // caller.
                val idTokenVersion = IdToken(idToken).getVersion()
                // The "suggest" literal and the SWITCH_ACCOUNT type are the same for every cookie
                // issued by this path.
                sloginUtil = SloginUtil(
                    idToken,
                    snonce,
                    "suggest",
                    customURiScheme,
                    clientId,
                    partnerSdkVersion,
                    SSOLoginTypeDetail.SWITCH_ACCOUNT,
                    idTokenVersion
                )
                issueCookie(context, sloginUtil)
            }
        }
    }
}
