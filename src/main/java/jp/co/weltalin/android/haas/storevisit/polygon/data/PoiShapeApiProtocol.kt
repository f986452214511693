/*
 * Retrofit contract for the shape file, addressed by lat/lng path segments. Retrofit leaves out
 * the If-Modified-Since header when it is null.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface PoiShapeApiProtocol {
    @GET("/{lat}/{lng}/shape.gz")
    fun getPoiShapeAsync(
        @Path("lat") lat: String,
        @Path("lng") lng: String,
        @Header("If-Modified-Since") ifModifiedSince: String?,
    ): Deferred<Response<ResponseBody>>
}
