/*
 * Declares the GET to the optin path, whose Authorization header receives the complete value
 * OptInApi builds.
 */
package jp.co.weltalin.android.haas.data

import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

internal interface OptInApiProtocol {
    @GET(value = "optin")
    fun getAsync(
        @Header("Authorization") accessToken: String
    ): Deferred<Response<OptinResponse>>
}
