/*
 * Turns the visible map area into GeoHash cell keys that have not been requested within the last
 * hour, and asks OrbisServerManager for fixed ORBIS POIs in those cells. The response then feeds
 * OrbisCache and the map layer. refreshVisibleArea checks zoom and region and sets the GeoHash
 * precision, then calls loadTiles. loadTiles walks a grid of cells, keeps the ones that intersect
 * the view and passes their keys to requestOrbis. The optional text callback receives the raw
 * response body after the cache has been updated.
 */
package orbis

import beacon2.LogHelper
import com.mapbox.geojson.Point
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.toCameraOptions
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.map.figures.OrbisMapLayers
import jp.co.weltalin.android.apps.navi.orbis.OrbisRequestParam
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import jp.co.weltalin.android.apps.navi.utility.GeoHash
import okhttp3.Response
import org.json.JSONObject

/**
 * Requests ORBIS POIs for the GeoHash cells that cover the visible map area.
 */
class OrbisTileLoader(mMapboxMap: MapboxMap, mMainActivity: MainActivity) {

    /**
     * Created once in init, and updated on the UI thread with the whole shared doc list after each
     * response.
     */
    val figureLayer: OrbisMapLayers

    private val mapboxMap: MapboxMap
    private val mainActivity: MainActivity

    /**
     * This is read when a response arrives, not when the request is sent, so setting it later
     * still affects pending requests.
     */
    private var callback: OrbisServerManager.TextCallback? = null

    init {
        this.mapboxMap = mMapboxMap
        this.mainActivity = mMainActivity
        this.figureLayer = OrbisMapLayers(mapboxMap, mainActivity)
    }

    private fun requestOrbis(list: ArrayList<String>) {
        // An empty list sends nothing and logs nothing.
        if (list.size <= 0) {
            return
        }
        val orbisRequestParam = OrbisRequestParam()
        orbisRequestParam.setValidity(OrbisRequestParam.IsValid.ENABLE)
        orbisRequestParam.setPoiType(OrbisRequestParam.PoiType.FIXED_ORBIS)
        for (str in list) {
            orbisRequestParam.getGeoHashes().add(str)
        }
        val orbisCallback = object : OrbisServerManager.OrbisCallback {
            override fun onError() {
            }

            override fun onResponse(response: Response) {
                try {
                    val body = response.body()
                    if (body != null) {
                        // An OkHttp response body can be read only once, so this single string
                        // feeds both the JSON parse and the callback.
                        val string = body.string()
                        if (string != null) {
                            val jsonObject: JSONObject = JSONObject(string)
                            // Parsing and caching run on the network callback thread, and only the
                            // layer update is posted to the UI thread. Any exception, including
                            // malformed JSON, is logged and skips the callback.
                            OrbisCache.updateFromResponse(jsonObject)
                            mainActivity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    figureLayer.updateOrbisPois(OrbisCache.getOrbisDocs())
                                }
                            })
                            val textCallback: OrbisServerManager.TextCallback? = callback
                            textCallback?.onResult(string)
                        }
                    }
                } catch (e: Exception) {
                    DebugLog.logException(e)
                }
            }
        }
        OrbisServerManager.fetchSpeedCameras(orbisRequestParam, orbisCallback)
        if (list.size > 0) {
            LogHelper.logTopEventParams(
                    mainActivity.getApplicationContext(), "request_orbis_api",
                    "gh_count", list.size.toString() + "")
        }
    }

    fun loadTiles(visibleBounds: CoordinateBounds, visibleMinLatlng: LatLng, visibleMaxLatlng: LatLng) {
        // Worked example with a latitude span of 0.5: south 35.2 gives index 70 and north 35.9
        // gives 72 (71.8 plus 1, truncated), so rows 70 and 71 cover 35.0 to 36.0. Adding 1 before
        // truncating includes the cell that holds the far edge, and toInt truncates toward zero,
        // which matches flooring only for positive coordinates.
        var minLonIndex: Int = (visibleMinLatlng.longitude / GeoHash.span.longitude)
                .toInt()
        var maxLonIndex: Int = (visibleMaxLatlng.longitude / GeoHash.span.longitude + 1.0)
                .toInt()
        var maxLatIndex: Int = (visibleMaxLatlng.latitude / GeoHash.span.latitude + 1.0)
                .toInt()
        var latIndex: Int = (visibleMinLatlng.latitude / GeoHash.span.latitude)
                .toInt()

        // Evicting before the containsKey checks below lets cells older than an hour be requested
        // again.
        OrbisCache.evictExpired()
        val arrayList = ArrayList<String>()

        while (latIndex < maxLatIndex) {
            for (lonIndex in minLonIndex until maxLonIndex) {

                val minLatlon = LatLng()
                val maxLatlon = LatLng()
                minLatlon.latitude = latIndex.toDouble() * GeoHash.span.latitude
                minLatlon.longitude = lonIndex.toDouble() * GeoHash.span.longitude
                maxLatlon.latitude = minLatlon.latitude + GeoHash.span.latitude
                maxLatlon.longitude = minLatlon.longitude + GeoHash.span.longitude

                val latlng = Point.fromLngLat(maxLatlon.longitude, maxLatlon.latitude)
                val latlngBounds = CoordinateBounds.hull(
                        latlng,
                        Point.fromLngLat(minLatlon.longitude, minLatlon.latitude))

                // The grid can extend beyond the view, so each cell box is tested against the
                // visible bounds before it gets a key.
                if (visibleBounds.intersects(latlngBounds, true)) {
                    // Create LatLng at the center of a constructed bounding box.
                    val center = LatLng()
                    center.latitude = minLatlon.latitude + GeoHash.span.latitude * 0.5
                    center.longitude = minLatlon.longitude + GeoHash.span.longitude * 0.5

                    // Look up the GeoHash characters of the cell.
                    val geoHashChars: CharArray = CharArray(6)
                    if (GeoHash.lookupCell(center.latitude, center.longitude, geoHashChars, minLatlon)) {
                        GeoHash.encodeRemainder(
                                center.latitude,
                                center.longitude,
                                minLatlon,
                                maxLatlon,
                                GeoHash.currentPrecision,
                                3,
                                geoHashChars)

                        // The key buffer holds six characters, so a currentPrecision above six
                        // would throw here.
                        val geoCode = String(geoHashChars, 0, GeoHash.currentPrecision)
                        if (!OrbisCache.getGeoHashTimestamps().containsKey(geoCode)) {
                            // A cell is marked as soon as it is queued, so if the request fails it
                            // is not requested again until it is evicted an hour later.
                            OrbisCache.markGeoHash(geoCode)
                            // Each requested key carries a trailing asterisk, while OrbisCache
                            // stores the key without it.
                            val geoHashWithPrecision = "$geoCode*"
                            if (!arrayList.contains(geoHashWithPrecision)) {
                                arrayList.add(geoHashWithPrecision)
                            }
                        }
                    }
                }
            }
            latIndex++
        }
        requestOrbis(arrayList)
    }

    fun refreshVisibleArea() {
        if (mapboxMap.cameraState.zoom < 12.0) {
            return
        }
        // Precision is set before loadTiles because the key length comes from
        // GeoHash.currentPrecision.
        GeoHash.setPrecision(3)
        val cameraState = mapboxMap.cameraState
        val coordinateBounds = mapboxMap.coordinateBoundsForCamera(cameraState.toCameraOptions())
        val minLatLng = LatLng(coordinateBounds.south(), coordinateBounds.west())
        val maxLatLng = LatLng(coordinateBounds.north(), coordinateBounds.east())

        // Both corners must pass isInJapan; if either corner is outside, nothing is requested.
        if (GeoHash.isInJapan(minLatLng) && GeoHash.isInJapan(maxLatLng)) {
            loadTiles(coordinateBounds, minLatLng, maxLatLng)
        }
    }

    fun getCallback(): OrbisServerManager.TextCallback? {
        return callback
    }

    fun setCallback(textCallback: OrbisServerManager.TextCallback?) {
        this.callback = textCallback
    }
}
