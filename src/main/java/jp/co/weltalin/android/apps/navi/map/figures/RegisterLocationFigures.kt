/*
 * Shows registered personal locations as pins in one symbol layer, fed by a GeoJSON source with
 * one feature per location. show rebuilds everything on each call. It clears the old layer and
 * source, registers one bitmap per marker type and adds the source. It then inserts the layer at a
 * chosen depth.
 */
package jp.co.weltalin.android.apps.navi.map.figures

import android.content.Context
import android.graphics.Bitmap
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.model.PersonalLocation
import jp.co.weltalin.android.apps.navi.utility.getDrawableBitmap
import app.map.addImages

class RegisterLocationFigures(private val symbolLayer: SymbolLayer, private val mapboxMap: MapboxMap?, private val context: Context?) {
    enum class PersonalLocationMarkerType(var resoureId: Int) {
        DOMICILE_REGISTER_MARKER(R.drawable.map_02_10_11_home_c),
        WORKPLACE_REGISTER_MARKER(R.drawable.map_02_10_11_mail_c),
        NO_DATA_MARKER(0)
    }

    private companion object {
        private const val REGISTERED_LOCATION_SOURCE: String = "registered_location_source"
    }

    /**
     * Keyed by marker type name and kept across calls, so entries are overwritten but never
     * removed. show passes the whole map to addImages each time.
     */
    private val bitmapCache = HashMap<String, Bitmap>()

    fun clear() {
        val style = mapboxMap?.style ?: return
        style.removeStyleLayer(symbolLayer.layerId)
        style.removeStyleSource(REGISTERED_LOCATION_SOURCE)
    }

    fun show(models: ArrayList<PersonalLocation>, belowOrbisLayer: Boolean) {
        val markers = mutableListOf<Feature>()

        // Clearing comes before the context and style checks, so a call that returns early still
        // removes the old pins.
        clear()
        val context = context ?: return
        val style = mapboxMap?.style ?: return
        models.forEach { model ->
            val point = model.point
            val type = model.markerType

            // Feature and image
            val feature = Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude)).apply {
                this.addStringProperty("markerType", type.name)
            }
            markers.add(feature)

            val image = context.getDrawableBitmap(type.resoureId)
            // Several locations of one type write to the same entry, leaving one image per type.
            bitmapCache[type.name] = image
        }

        style.addImages(bitmapCache)

        // GeoJsonSource
        style.addSource(
            geoJsonSource(REGISTERED_LOCATION_SOURCE) {
                featureCollection(FeatureCollection.fromFeatures(markers))
            }
        )

        // Layer
        if (belowOrbisLayer && style.getLayer("orbis_direct_layer") != null) {
            style.addLayerBelow(symbolLayer, "orbis_direct_layer")
        } else if (style.getLayer("mapbox-location-indicator-layer") != null) {
            style.addLayerBelow(symbolLayer, "mapbox-location-indicator-layer")
        } else {
            style.addLayer(symbolLayer)
        }
        symbolLayer.apply {
            iconAnchor(IconAnchor.CENTER)
            iconOffset(listOf(0.5, 0.5))
            // The {markerType} token makes each feature pick the image registered under its own
            // type name.
            iconImage("{markerType}")
            iconAllowOverlap(true)
            iconIgnorePlacement(true)
        }
    }
}
