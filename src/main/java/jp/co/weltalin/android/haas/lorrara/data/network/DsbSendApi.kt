/*
 * Posts a LorraraNetworkingLoggingDsbData body to the stream endpoint, building a fresh service
 * from ApiBuilder on every send call and returning its pending response without awaiting it.
 */
package jp.co.weltalin.android.haas.lorrara.data.network

import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkingLoggingDsbData
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import kotlinx.coroutines.Deferred
import retrofit2.Response

internal object DsbSendApi : DsbSendApiProtocol {
    private const val URL = "https://dsb.example/api/v1/stream"

    override fun send(json: LorraraNetworkingLoggingDsbData): Deferred<Response<Map<String, String>>> {
        return ApiBuilder.build(URL).create(DsbSendApiProtocol::class.java).send(json)
    }
}
