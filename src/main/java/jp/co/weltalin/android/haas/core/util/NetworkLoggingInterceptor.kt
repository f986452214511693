/*
 * Writes each request's method and URL, then the response code, to SdkLog.debug, and returns the
 * response unchanged.
 */
package jp.co.weltalin.android.haas.core.util

import okhttp3.Interceptor
import okhttp3.Response

internal class NetworkLoggingInterceptor : Interceptor {
    companion object {
        private const val TAG = "NetworkLoggingInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        SdkLog.debug(TAG, "${request.method()} ${request.url()}")
        // As a network interceptor, it sees each request OkHttp sends over the network.
        val response = chain.proceed(request)
        SdkLog.debug(TAG, "${response.code()}")
        return response
    }
}
