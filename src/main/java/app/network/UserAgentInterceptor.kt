package app.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that replaces the User-Agent header with the given value.
 */
class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // addHeader appends, so removing first leaves exactly one User-Agent instead of two.
        val newRequest = originalRequest.newBuilder()
            .removeHeader("User-Agent")
            .addHeader("User-Agent", userAgent)
            .build()
        return chain.proceed(newRequest)
    }
}
