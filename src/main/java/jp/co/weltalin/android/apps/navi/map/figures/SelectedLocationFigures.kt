/*
 * Keeps at most one selected-location pin on the map, as a singleton that owns fixed ids for its
 * layer, source and image. show clears the previous pin and adds a source with one feature. It
 * then registers the bitmap for the marker type and builds the layer with its icon settings before
 * adding it. clear removes the layer and the source.
 */
package jp.co.weltalin.android.apps.navi.map.figures

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.utility.getDrawableBitmap
import app.map.StyleRegistry

object SelectedLocationFigures {

    /**
     * UNIQUE_PIN's -1 is never used as a drawable id, because show reads uniquePinData for it
     * instead.
     */
    enum class SelectedLocationMarkerType(var resourceId: Int) {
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
         * Set on the enum constant, so it is shared by all callers and persists until reassigned.
         */
        var uniquePinData: StyleRegistry.BitmapStyle? = null
    }

    private const val SELECTED_LOCATION_SOURCE = "selected_location_source"
    private const val SELECTED_LOCATION_LAYER = "selected_location_layer"
    /**
     * Every marker type's bitmap is registered under this one id. clear leaves the image in the
     * style.
     */
    private const val SELECTED_LOCATION_PIN_IMAGE = "SelectedLocationFigures-pin-image"

    fun clear(map: MapboxMap?) {
        val style = map?.style ?: return
        style.removeStyleLayer(SELECTED_LOCATION_LAYER)
        style.removeStyleSource(SELECTED_LOCATION_SOURCE)
    }

    fun show(context: Context?, map: MapboxMap?, latLng: LatLng?, type: SelectedLocationMarkerType?) {
        // A null argument or a map without a style returns before the old pin is cleared.
        val context = context ?: return
        val map = map ?: return
        val latLng = latLng ?: return
        val type = type ?: return
        val style = map.style ?: return

        clear(map)

        // Feature
        val feature = Feature.fromGeometry(Point.fromLngLat(latLng.longitude, latLng.latitude)).apply {
            this.addStringProperty("markerType", type.name)
        }
        // GeoJsonSource
        val source = geoJsonSource(SELECTED_LOCATION_SOURCE)
        source.featureCollection(FeatureCollection.fromFeature(feature))
        style.addSource(source)
        // Image
        val image = if (type == SelectedLocationMarkerType.UNIQUE_PIN) {
            if (type.uniquePinData != null) {
                type.uniquePinData!!.normalIcon
            } else {
                context.getDrawableBitmap(R.drawable.map_02_10_11_shop03_c)
            }
        } else {
            context.getDrawableBitmap(type.resourceId)
        }
        style.addImage(SELECTED_LOCATION_PIN_IMAGE, image!!)
        // Layer
        style.addLayer(
            symbolLayer(SELECTED_LOCATION_LAYER, SELECTED_LOCATION_SOURCE) {
                if (type == SelectedLocationMarkerType.REGISTERED_PARKING_PIN) {
                    iconOffset(listOf(4.0, -15.5))
                    iconImage(SELECTED_LOCATION_PIN_IMAGE)
                    iconAllowOverlap(true)
                    iconIgnorePlacement(true)
                } else {
                    iconAnchor(IconAnchor.CENTER)
                    iconOffset(listOf(0.5, 0.5))
                    iconImage(SELECTED_LOCATION_PIN_IMAGE)
                    iconAllowOverlap(true)
                    iconIgnorePlacement(true)
                }
            }
        )
    }
}
