/*
 * Interceptor that fills in missing headers on every outgoing request. It adds a User-Agent from
 * the http.agent system property when that property is set, and an Authorization value from the
 * login service. Headers the caller already set are left as they are.
 */
package app.nav.contract

import android.text.TextUtils

import okhttp3.Interceptor
import okhttp3.Response

internal class LoginInterceptor (private val loginService: NavIntentData) : Interceptor {

    companion object {
        /**
         * Both pairs name the same two headers: the first pair is used to read them and the second
         * to add them.
         */
        private const val AUTHORIZATION = "Authorization"
        private const val USER_AGENT = "User-Agent"
        private const val AUTHORIZATION_HEADER = "Authorization"
        private const val USER_AGENT_HEADER = "User-Agent"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val authorization = request.header(AUTHORIZATION)
        val userAgent = request.header(USER_AGENT)
        val newRequest = request.newBuilder()
        if (TextUtils.isEmpty(userAgent)) {
            System.getProperty("http.agent").also {
                if (it != null) {
                    newRequest.addHeader(USER_AGENT_HEADER, it)
                }
            }
        }
        if (TextUtils.isEmpty(authorization)) {
            newRequest.addHeader(AUTHORIZATION_HEADER, loginService.authorizedHeader)
        }

        return chain.proceed(newRequest.build())
    }
}
