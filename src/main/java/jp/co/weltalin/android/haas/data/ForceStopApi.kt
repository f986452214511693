/*
 * Fetches the force-stop configuration by building a client for the fixed base URL through
 * ApiBuilder on each call, then delegating to ForceStopApiProtocol.
 */
package jp.co.weltalin.android.haas.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response

internal object ForceStopApi : ForceStopApiProtocol {
    private const val URL = "https://config.example/force_stop/"

    /**
     * A null ifModifiedSince is passed through, and Retrofit then omits the header.
     */
    override fun getAsync(ifModifiedSince: String?): Deferred<Response<ForceStopApiResponse>> {
        return ApiBuilder.build(URL).create(ForceStopApiProtocol::class.java).getAsync(ifModifiedSince)
    }
}
