/*
 * Requests the gzipped shape file for a lat/lng pair. Each call builds a new Retrofit client for
 * URL and hands the request to it.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import jp.co.weltalin.android.haas.core.util.ApiBuilder

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.Response

internal object PoiShapeApi : PoiShapeApiProtocol {
    private const val URL = "https://cdn.example/"

    override fun getPoiShapeAsync(lat: String, lng: String, ifModifiedSince: String?): Deferred<Response<ResponseBody>> =
        ApiBuilder.build(URL).create(PoiShapeApiProtocol::class.java)
            .getPoiShapeAsync(lat, lng, ifModifiedSince)
}
