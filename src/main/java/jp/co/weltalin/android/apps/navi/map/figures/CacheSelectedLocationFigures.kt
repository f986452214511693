/*
 * Draws one pin for a selected location through a SymbolLayer supplied by the caller, backed by a
 * single-feature GeoJSON source. show clears the previous pin, then adds the source, the bitmap
 * for the marker type and the layer, in that order. clear removes the layer and the source again.
 */
package jp.co.weltalin.android.apps.navi.map.figures

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.utility.getDrawableBitmap
import app.map.StyleRegistry

class CacheSelectedLocationFigures(private val symbolLayer: SymbolLayer, private val mapboxMap: MapboxMap?, private val context: Context?) {

    /**
     * UNIQUE_PIN holds -1 and is never looked up by that id, because show takes its bitmap from
     * uniquePinData instead.
     */
    enum class CacheSelectedLocationMarkerType(var resoureId: Int) {
        FULL_PARKING_PIN(R.drawable.map_02_10_11_park03_c),
        CONGESTION_PARKING_PIN(R.drawable.map_02_10_11_park04_c),
        EMPTY_PARKING_PIN(R.drawable.map_02_10_11_park01_c),
        NODATA_PARKING_PIN(R.drawable.map_02_10_11_park05_c),
        OPENED_STORE_PIN(R.drawable.map_02_10_11_shop01_c),
        CLOSED_STORE_PIN(R.drawable.map_02_10_11_shop02_c),
        NO_DATA_PIN(R.drawable.map_02_10_11_shop03_c),
        REGISTERED_PARKING_PIN(R.drawable.icon_pin_parking_s),
        GAS_STATION_SELECTED_PIN(R.drawable.map_02_10_06_gas_station_c),
        UNIQUE_PIN(-1);

        /**
         * Lives on the enum constant, so a value set here is shared by every user of UNIQUE_PIN
         * until it is reassigned.
         */
        var uniquePinData: StyleRegistry.BitmapStyle? = null
    }

    private companion object {
        private const val CACHE_SELECTED_LOCATION_SOURCE: String = "cache_selected_location_source"
    }

    fun clear() {
        val style = mapboxMap?.style ?: return
        style.removeStyleLayer(symbolLayer.layerId)
        style.removeStyleSource(CACHE_SELECTED_LOCATION_SOURCE)
    }

    fun show(latLng: LatLng?, type: CacheSelectedLocationMarkerType?) {
        // A null argument, a missing context or a map without a style ends the call before
        // anything is cleared or drawn.
        val context = context ?: return
        val latLng = latLng ?: return
        val type = type ?: return
        val style = mapboxMap?.style ?: return

        clear()

        // Feature
        val feature = Feature.fromGeometry(Point.fromLngLat(latLng.longitude, latLng.latitude)).apply {
            this.addStringProperty("markerType", type.name)
        }
        // GeoJsonSource
        style.addSource(
            geoJsonSource(CACHE_SELECTED_LOCATION_SOURCE) {
                featureCollection(FeatureCollection.fromFeature(feature))
            }
        )
        // Image
        val image = if (type == CacheSelectedLocationMarkerType.UNIQUE_PIN) {
            if (type.uniquePinData != null) {
                type.uniquePinData?.normalIcon
            } else {
                context.getDrawableBitmap(R.drawable.map_02_10_11_shop03_c)
            }
        } else {
            context.getDrawableBitmap(type.resoureId)
        } ?: return
        // The image id is the enum name, the same string that iconImage uses below.
        style.addImage(type.name, image)
        // Layer
        style.addLayer(symbolLayer)
        symbolLayer.apply {
            // The layer object is reused across calls, so the registered parking pin sets no
            // anchor of its own and is shifted by (4.0, -15.5). Every other pin is centered and
            // shifted by (0.5, 0.5). Both branches allow overlap and ignore placement, so the pin
            // is drawn even where it collides with other symbols.
            if (type == CacheSelectedLocationMarkerType.REGISTERED_PARKING_PIN) {
                // 駐車場登録ピン用のオフセット設定
                iconOffset(listOf(4.0, -15.5))
                iconImage(type.name)
                iconAllowOverlap(true)
                iconIgnorePlacement(true)
            } else {
                iconAnchor(IconAnchor.CENTER)
                iconOffset(listOf(0.5, 0.5))
                iconImage(type.name)
                iconAllowOverlap(true)
                iconIgnorePlacement(true)
            }
        }
    }
}
