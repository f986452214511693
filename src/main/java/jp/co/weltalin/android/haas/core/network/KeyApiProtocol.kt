/*
 * Declares the GET request for a key: the name fills the path and the user agent fills a header.
 */
package jp.co.weltalin.android.haas.core.network

import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface KeyApiProtocol {

    @GET("{keyName}")
    fun getAsync(@Header("User-Agent") userAgent: String, @Path("keyName") keyName: String): Deferred<KeyApiResponse>
}
