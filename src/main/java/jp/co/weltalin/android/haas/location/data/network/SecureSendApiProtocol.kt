package jp.co.weltalin.android.haas.location.data.network

import jp.co.weltalin.android.haas.location.model.SecureSendData
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Secure Data Storage Data Store Api Protocol.
 */
internal interface SecureSendApiProtocol {
    /**
     * Send data.
     *
     * @param json data
     * @param accessToken access token
     * @param telvevel b cookie
     * @param acookie a cookie
     * @return status
     */
    @POST("/api/v1/stream")
    @Headers("Content-Type: application/json")
    fun send(
        @Body json: SecureSendData,
        @Header("Authorization") accessToken: String?,
        @Header("x-z-equipmentid") telvevel: String,
        @Header("x-z-yahooj-a-cookie") acookie: String?
    ): Deferred<Response<Map<String, String>>>
}
