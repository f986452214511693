package jp.co.weltalin.android.haas.core.util

import okhttp3.OkHttpClient
import q7.a_2
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds Retrofit clients that share the logging interceptor, the Moshi mapper and one call
 * adapter factory.
 */
internal class ApiBuilder private constructor() {
    companion object {
        inline fun build(
            baseUrl: String,
            block: (OkHttpClient.Builder.() -> Unit)? = null
        ): Retrofit {
            val client = OkHttpClient.Builder().apply {
                NetworkLoggingInterceptor().also { addNetworkInterceptor(it) }
                // block runs after the logging interceptor is added, so any network interceptors
                // it adds come after it.
                block?.invoke(this)
            }.build()
            return Retrofit.Builder().baseUrl(
                if (baseUrl.endsWith("/")) baseUrl else ("$baseUrl/")
            ).addConverterFactory(
                MoshiConverterFactory.create(OBJECT_MAPPER)
            ).addCallAdapterFactory(
                a_2.a.a()
            ).client(client).build()
        }
    }
}
