/*
 * Decides whether an OkHttp response calls for login. A non-200 response can qualify only if its
 * WWW-Authenticate header parses to an error entry.
 */
package app.emg.auth

import app.domain.DomainRegistry
import app.util.AuthHeaderUtil
import okhttp3.Response

object AuthErrorChecker {
    fun isLoginRequired(response: Response): Boolean {
        val code = response.code()
        if (code == 200) {
            return false
        } else {
            val header = response.headers().get("WWW-Authenticate") ?: return false
            val error = AuthHeaderUtil.parse(header)["error"] ?: return false
            val loginService = DomainRegistry.getInstance().navIntentData
            // The error value "104" always means login is required. Any other error value does
            // when navIntentData reports ready.
            return error == "104" || loginService.isReady()
        }
    }
}
