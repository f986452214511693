/*
 * Declares the check-in endpoints as a Retrofit interface. CheckInApi builds an implementation of
 * it and calls it. The Deferred return types need a call adapter that produces Deferred.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.network

import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CheckInApiProtocol {
    /**
     * appId is sent as the "appid" query parameter and the body is JSON.
     */
    @POST("checkin")
    fun postAsync(
        @Query("appid") appId: String,
        @Body params: CheckInApiPostParameter
    ): Deferred<Unit>

    @PUT("checkin/{uuid}")
    fun putAsync(
        @Path(value = "uuid") uuid: String,
        @Query("appid") appId: String,
        @Body params: CheckInApiPutParameter
    ): Deferred<Response<Unit>>

    @HTTP(method = "DELETE", path = "checkin/{uuid}", hasBody = true)
    fun deleteAsync(
        @Path("uuid") uuid: String,
        @Query("appid") appId: String,
        @Body params: CheckInApiDeleteParameter
    ): Deferred<Response<Unit>>
}
