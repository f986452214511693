package app.cookie

import acookie.CookieLogger

/** Switches the A-cookie library's debug log. */
class ApiRequest {
    fun enableLogging(enabled: Boolean) {
        CookieLogger.debugEnabled = enabled
    }
}
