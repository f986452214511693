/*
 * OkHttp authenticator that retries a rejected request only when its WWW-Authenticate header
 * reports error="invalid_token" and the login service is not ready. It blocks until the login
 * completion finishes, then re-sends the original request with the service's new Authorization
 * value.
 */
package app.nav.contract

import android.text.TextUtils

import jp.co.weltalin.android.apps.navi.domain.auth.AuthException

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class LoginAuthenticator(private val loginService: NavIntentData) : Authenticator {
    private fun hasInvalidTokenHeader(authenticateValue: String?): Boolean {
        return when {
            authenticateValue == null -> false
            else -> authenticateValue.split(",").toTypedArray().any { test ->
                !TextUtils.isEmpty(test) && "error=\"invalid_token\"" == test.trim { it <= ' ' }
            }
        }
    }

    // Refreshes the login and retries with a new Authorization header when the token was rejected.
    override fun authenticate(route: Route?, response: Response): Request? {
        val authenticateValue = response.header("WWW-Authenticate")
        if (!hasInvalidTokenHeader(authenticateValue)) {
            // Returning null makes OkHttp stop and deliver the 401 response unchanged.
            return null
        }
        val notReady = loginService.isReady().not()
        if (notReady) {
            try {
                // Blocks the calling network thread until the login completes or fails.
                loginService.getCompletion().blockingAwait()
                return response.request().newBuilder()
                    .header("Authorization", loginService.authorizedHeader)
                    .build()
            } catch (e: RuntimeException) {
                // An AuthException carried as the cause is rethrown to the caller, and any other
                // failure abandons the retry.
                e.cause.let {
                    if (it is AuthException) {
                        throw it
                    } else return null
                }
            } catch (e: Exception) {
                return null
            }
        }

        // When the service is already ready, no retry is made.
        return null
    }
}
