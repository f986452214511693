package jp.co.weltalin.android.haas.location.data.network

import jp.co.weltalin.android.haas.location.model.SensorDataStorageSendData
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * No Authorization or cookie headers are sent here, unlike SecureSendApiProtocol. The JSON body is
 * the whole request.
 */
internal interface SensorEventStorageProtocol {
    /**
     * Send sensor event storage data.
     *
     * @param json data
     * @return status
     */
    @POST("/api/v1/stream")
    @Headers("Content-Type: application/json")
    fun send(
        @Body json: SensorDataStorageSendData
    ): Deferred<Response<Void>>
}
