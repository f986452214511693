package jp.co.weltalin.android.haas.util

import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.api.ApiClientException
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException

/**
 * Any exception from the check counts as logged out.
 */
fun isLoggedIn(context: Context): Boolean {
    return try {
        YJLoginManager.t(context)
    } catch (e: Exception) {
        false
    }
}
fun getGuid(context: Context): String? {
    getAccessToken(context)?.let { accessToken ->
        try {
            return YJLoginManager.getInstance().U(accessToken).e()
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
                // A RefreshTokenException that needs login cancels scheduled jobs and returns
                // null; other refresh failures are ignored and the stored token is still returned.
                ylm.O(context)
            } catch (e: RefreshTokenException) {
                if (e.needsLogin()) {
                    HaasJobScheduler.getInstance(context).cancelInternal()
                    return null
                }
            }
        }
        return ylm.C(context)
    }
}
internal fun isRefreshTokenExpired(context: Context): Boolean {
    YJLoginManager.getInstance().let { ylm ->
        if (ylm.isAccessTokenExpired(context)) {
            try {
                ylm.O(context)
            } catch (e: RefreshTokenException) {
                if (e.needsLogin()) {
                    return true
                }
            }
        }
        return false
    }
}
