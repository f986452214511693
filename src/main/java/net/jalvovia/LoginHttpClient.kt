/*
 * Lazily builds one shared OkHttpClient for login calls by extending PlainHttpClient's client with
 * LoginInterceptor and LoginAuthenticator. The first call's userAgent and loginService stay fixed,
 * and every later call gets that client.
 */
package net.jalvovia

import app.nav.contract.LoginAuthenticator
import app.nav.contract.LoginInterceptor
import app.nav.contract.NavIntentData
import okhttp3.OkHttpClient

object LoginHttpClient {
    private var client: OkHttpClient? = null

    /**
     * HTTPクライアント動的構築
     * @param userAgent ユーザーエージェント
     * @param loginService ログインサービス
     * @return 動的構築完了済みHTTPクライアント
     */
    @Synchronized
    fun getClient(userAgent: String, loginService: NavIntentData): OkHttpClient {
        if (client != null) return client!!

        // newBuilder reuses the base client's connection pool and dispatcher but leaves the plain
        // client itself unchanged.
        val builder: OkHttpClient.Builder = PlainHttpClient.getClient(userAgent).newBuilder()

        builder
            .cache(null)
            .addNetworkInterceptor(LoginInterceptor(loginService))
            .authenticator(LoginAuthenticator(loginService))

        client = builder.build()
        return client!!
    }
}
