/*
 * Wraps YJLoginManager login checks and token access, refreshing an expired access token before it
 * is used. getAccessToken and isRefreshTokenExpired both try a refresh when the access token has
 * expired, and both treat an invalid_grant refusal as needing a new login. On that refusal
 * getAccessToken also cancels HaasJobScheduler work and returns null. getGuid builds on
 * getAccessToken and returns the user info's sub, and the Context extension functions forward to
 * the same calls.
 */
package jp.co.weltalin.android.haas.util

import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.api.ApiClientException
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException

fun isLoggedIn(context: Context): Boolean {
    return try {
        YJLoginManager.isLoggedIn(context)
    } catch (e: Exception) {
        false
    }
}
fun getGuid(context: Context): String? {
    getAccessToken(context)?.let { accessToken ->
        try {
            // Makes a user-info API call on every use; an ApiClientException yields null instead
            // of propagating.
            return YJLoginManager.getInstance().fetchUserInfoByAccessToken(accessToken).sub
        } catch (e: ApiClientException) {
            return null
        }
    }
    return null
}
fun getAccessToken(context: Context): String? {
    YJLoginManager.getInstance().let { ylm ->
        if (ylm.isAccessTokenExpired(context)) {
            try {
                ylm.refreshCurrentAccessToken(context)
            } catch (e: RefreshTokenException) {
                if (e.needsLogin()) {
                    HaasJobScheduler.getInstance(context).cancelInternal()
                    return null
                }
            }
        }
        return ylm.getCurrentAccessToken(context)
    }
}
/**
 * Not a read-only check: on an expired access token it runs the same refresh as getAccessToken, so
 * calling it may refresh the token as a side effect, but it never cancels scheduled work.
 */
internal fun isRefreshTokenExpired(context: Context): Boolean {
    YJLoginManager.getInstance().let { ylm ->
        if (ylm.isAccessTokenExpired(context)) {
            try {
                ylm.refreshCurrentAccessToken(context)
            } catch (e: RefreshTokenException) {
                if (e.needsLogin()) {
                    return true
                }
            }
        }
        return false
    }
}

/** The same calls with the context as receiver, the form some services use. */
@JvmName("accessTokenOf")
fun Context.getAccessToken(): String? = getAccessToken(this)

/**
 * The distinct JVM names are needed because each extension compiles to the same static signature,
 * taking one Context, as the top-level function it forwards to.
 */
@JvmName("isLoggedInOn")
fun Context.isLoggedIn(): Boolean = isLoggedIn(this)

@JvmName("isRefreshTokenExpiredOn")
internal fun Context.isRefreshTokenExpired(): Boolean = isRefreshTokenExpired(this)

/** The sign-in server refused the refresh token itself (OAuth "invalid_grant"): only a new login helps. */
private fun RefreshTokenException.needsLogin(): Boolean = error == "invalid_grant"
