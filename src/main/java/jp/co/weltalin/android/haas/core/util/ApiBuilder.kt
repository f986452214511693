/*
 * Builds Retrofit clients: build makes an OkHttp client that logs each network exchange and takes
 * caller settings, then pairs it with Moshi JSON conversion and coroutine call adapters. Each base
 * URL passes through serverUrl, so one system property can redirect every client built here.
 */
package jp.co.weltalin.android.haas.core.util

import okhttp3.OkHttpClient
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class ApiBuilder private constructor() {
    companion object {
        inline fun build(
            baseUrl: String,
            noinline block: (OkHttpClient.Builder.() -> Unit)? = null
        ): Retrofit {
            val client = OkHttpClient.Builder().apply {
                NetworkLoggingInterceptor().also { addNetworkInterceptor(it) }
                block?.invoke(this)
            }.build()
            // Retrofit needs a base URL ending in '/', so one is appended first, and serverUrl
            // keeps it in the path it copies.
            return Retrofit.Builder().baseUrl(
                serverUrl(if (baseUrl.endsWith("/")) baseUrl else ("$baseUrl/"))
            ).addConverterFactory(
                MoshiConverterFactory.create(OBJECT_MAPPER)
            ).addCallAdapterFactory(
                CoroutineCallAdapterFactory()
            ).client(client).build()
        }

        /**
         * The setting `haas.api.url` (a system property: scheme, host and port) points every SDK
         * server at another host, such as the stand-in on this machine; the path stays.
         */
        fun serverUrl(url: String): String {
            val server = System.getProperty(SERVER_URL_SETTING)?.trimEnd('/') ?: return url
            // Drops the scheme and host; with no '/' after the host the path is empty and the
            // result is "$server/".
            val path = url.substringAfter("://").substringAfter('/', "")
            return "$server/$path"
        }

        const val SERVER_URL_SETTING = "haas.api.url"
    }
}
