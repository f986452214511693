/*
 * Declares the GET for the force-stop JSON, resolved against the base URL. It returns the raw
 * Response, so callers can inspect the status code.
 */
package jp.co.weltalin.android.haas.data

import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

internal interface ForceStopApiProtocol {
    @GET("v1/force_stop_android.json")
    fun getAsync(
        @Header("If-Modified-Since") ifModifiedSince: String?
    ): Deferred<Response<ForceStopApiResponse>>
}
