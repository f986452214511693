/*
 * Fetches a key by name from a fixed server, creating a client from the protocol interface on each
 * call.
 */
package jp.co.weltalin.android.haas.core.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred

object KeyApi: KeyApiProtocol {

    private const val URL: String = "https://key-server.example/"

    override fun getAsync(userAgent: String, keyName: String): Deferred<KeyApiResponse> {
        // ApiBuilder.build runs anew on every call, and the Deferred it returns completes with the
        // parsed response.
        return ApiBuilder.build(URL)
            .create(KeyApiProtocol::class.java)
            .getAsync(userAgent, keyName)
    }
}
