/*
 * Implements the myspot call by calling ApiBuilder.build(URL) on every request, creating the
 * StoreVisitFrontProtocol proxy from it, and passing the token with a "Bearer " prefix, so callers
 * pass only the bare token.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response

internal object StoreVisitFrontApi : StoreVisitFrontProtocol {
    private const val URL = "https://storevisit.example/"

    override fun myspot(accessToken: String): Deferred<Response<List<MyspotResponse>>> {
        return ApiBuilder.build(URL)
            .create(StoreVisitFrontProtocol::class.java)
            .myspot("Bearer $accessToken")
    }
}
