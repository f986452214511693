/*
 * Shows a single marker for a selected registered location, using the supplied symbol layer and a
 * GeoJSON source with a fixed id. Every showLocation call first clears the previous layer and
 * source, then adds the marker bitmap, a one-feature source and the layer again, so at most one
 * marker is on the map. isLayerShown reports whether the layer is currently in the style.
 */
package jp.co.weltalin.android.apps.navi.map.figures

import android.content.Context
import android.graphics.Bitmap
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.model.SelectedRegisterLocationModel
import jp.co.weltalin.android.apps.navi.utility.UiUtils
import app.map.addImages

class SelectedRegisterLocationFigures(
    private val mSymbolLayer: SymbolLayer,
    private val mapboxMap: MapboxMap?,
    private val context: Context?
) {
    /**
     * Each entry holds the drawable for its marker, and the entry's name doubles as the image id
     * that the layer looks up.
     */
    enum class SelectedPersonalLocationMarkerType(var resoureId: Int) {
        DOMICILE_SELECTED_REGISTER_MARKER(R.drawable.map_fav_booklmark_home_pin),
        WORKPLACE_SELECTED_REGISTER_MARKER(R.drawable.map_fav_booklmark_work_pin),
        FAVORITE_SELECTED_REGISTER_MARKER(R.drawable.map_fav_booklmark_fav_pin),
        NO_DATA_MARKER(0)
    }

    /**
     * Bitmaps keyed by marker type name. Entries accumulate across calls, and the whole map is
     * passed to addImages each time.
     */
    private val bitmapCache: java.util.HashMap<String, Bitmap?> = java.util.HashMap()

    fun removeLayer() {
        val mapboxMap = mapboxMap ?: return
        val style = mapboxMap.style ?: return
        // The layer is removed before its source. The method returns early when the map or its
        // style is null.
        style.removeStyleLayer(mSymbolLayer.layerId)
        style.removeStyleSource("registered_selected_location_source")
    }

    fun isLayerShown(): Boolean {
        val mapboxMap = mapboxMap ?: return false
        val style = mapboxMap.style ?: return false
        return style.getLayer(mSymbolLayer.layerId) != null
    }

    fun showLocation(model: SelectedRegisterLocationModel) {
        val featureList = java.util.ArrayList<Feature>()
        // Clearing happens before the context check, so a call without a context still removes the
        // old marker.
        removeLayer()
        if (context == null) return
        val ctx = context
        val mapboxMap = mapboxMap ?: return
        val style = mapboxMap.style ?: return
        val center = model.latLng
        val icon = model.markerType
        val feature = Feature.fromGeometry(Point.fromLngLat(center.longitude, center.latitude))
        // The enum name stored here is what the {markerType} token below substitutes, and it
        // matches the bitmapCache key.
        feature.addStringProperty("markerType", icon.name)
        featureList.add(feature)
        val drawable = UiUtils.getDrawableBitmap(ctx, icon.resoureId)
        bitmapCache[icon.name] = drawable
        style.addImages(bitmapCache)

        val features = FeatureCollection.fromFeatures(featureList)

        style.addSource(
            geoJsonSource("registered_selected_location_source") {
                featureCollection(features)
            }
        )
        style.addLayer(mSymbolLayer)
        val layer = mSymbolLayer
        layer.iconAnchor(IconAnchor.CENTER)
        layer.iconOffset(listOf(0.5, 0.5))
        layer.iconImage("{markerType}")
        // Overlap and placement are both ignored, so the marker is always drawn even where it
        // collides with other symbols.
        layer.iconAllowOverlap(true)
        layer.iconIgnorePlacement(true)
    }
}
