/*
 * Lazily builds one process-wide OkHttpClient with no response cache. The user agent goes to
 * UserAgentInterceptor as a network interceptor. @Synchronized stops concurrent first calls from
 * building two clients, and later calls ignore their userAgent argument.
 */
package net.jalvovia

import app.network.UserAgentInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object PlainHttpClient {
    private var client: OkHttpClient? = null

    /**
     * HTTPクライアント静的構築
     * @param userAgent ユーザーエージェント
     * @return 構築完了済みHTTPクライアント
     */
    @Synchronized
    fun getClient(userAgent: String): OkHttpClient {
        if (client != null) return client!!

        val builder: OkHttpClient.Builder = OkHttpClient.Builder()

        val logging =
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)

        builder
            .cache(null)
            .addInterceptor(logging)
            .addNetworkInterceptor(UserAgentInterceptor(userAgent))

        client = builder.build()
        return client!!
    }
}
