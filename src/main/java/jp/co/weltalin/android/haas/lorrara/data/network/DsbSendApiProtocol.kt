/*
 * Retrofit contract that posts one record as JSON; the leading slash makes the path resolve from
 * the host root, and the reply body decodes as a string map.
 */
package jp.co.weltalin.android.haas.lorrara.data.network

import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkingLoggingDsbData
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface DsbSendApiProtocol {
    @Headers("Content-Type: application/json")
    @POST("/api/v1/stream")
    fun send(
        @Body json: LorraraNetworkingLoggingDsbData
    ): Deferred<Response<Map<String, String>>>
}
