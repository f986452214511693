package jp.co.weltalin.android.haas.storevisit.polygon.data

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeResponse

/**
 * Fetches one mesh's polygon file (gzip JSON) from the polygon server (PoiShapeApi). 200 gives the
 * file, 304 (not modified since lastModified) and 404 (no store in this mesh) give the empty list,
 * so that the cache is refreshed or emptied; any other answer or a failure gives null.
 */
internal class NetworkPoiShapeDataSource {

    suspend fun getData(coord: MeshCoord, lastModified: String?): PoiShapeResponse? = runCatching {
        val response = PoiShapeApi.getPoiShapeAsync(coord.lat, coord.lng, lastModified).await()
        val modified = response.headers()["last-modified"] ?: lastModified ?: ""
        when (response.code()) {
            200 -> PoiShapeResponse(200, modified, response.body()?.bytes() ?: EMPTY_POI_SHAPE_RESPONSE)
            304, 404 -> PoiShapeResponse(response.code(), modified, EMPTY_POI_SHAPE_RESPONSE)
            else -> null
        }
    }.onFailure {
        SdkLog.warn(TAG, "request failed.", it)
    }.getOrNull()

    companion object {
        private const val TAG = "NetworkPoiShapeDataSource"

        /** A polygon file that holds no polygon: "[]", gzipped. */
        val EMPTY_POI_SHAPE_RESPONSE: ByteArray = ByteArrayOutputStream().also { out ->
            GZIPOutputStream(out).use { it.write("[]".toByteArray()) }
        }.toByteArray()
    }
}
