package app.map

import android.graphics.Bitmap
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayer as styleAddLayer
import com.mapbox.maps.extension.style.layers.addLayerAbove as styleAddLayerAbove
import com.mapbox.maps.extension.style.layers.addLayerBelow as styleAddLayerBelow
import com.mapbox.maps.extension.style.layers.getLayer as styleGetLayer
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.addSource as styleAddSource

/* The map helpers that the figures and screens share (Java calls them through MapUtilsKt). */

fun Style.getLayer(layerId: String): Layer? = styleGetLayer(layerId)

/** The style's layer of that id, or null. */
fun Style.findStyleLayer(layerId: String): Layer? = styleGetLayer(layerId)

fun Style.addLayer(layer: Layer) = styleAddLayer(layer)

fun Style.addLayerAbove(layer: Layer, above: String?) = styleAddLayerAbove(layer, above)

fun Style.addLayerBelow(layer: Layer, below: String?) = styleAddLayerBelow(layer, below)

fun Style.addSource(source: Source) = styleAddSource(source)

fun Style.hasStyleImage(imageId: String): Boolean = getStyleImage(imageId) != null

/** Adds every image under its key; a null entry is skipped. */
fun Style.addImages(images: Map<String, Bitmap?>) {
    for ((id, bitmap) in images) {
        if (bitmap != null) addImage(id, bitmap)
    }
}

/**
 * The features drawn at the map position, from the given layers (all layers when null), top
 * first. Empty without a map or when the query fails.
 */
fun queryRenderedFeaturesAtPoint(map: MapboxMap?, point: Point, layerIds: List<String>?): List<Feature> {
    if (map == null) return emptyList()
    val result = ArrayList<Feature>()
    map.queryRenderedFeatures(
        RenderedQueryGeometry(map.pixelForCoordinate(point)),
        RenderedQueryOptions(layerIds, null)
    ) { expected ->
        expected.value?.forEach { result.add(it.feature) }
    }
    return result
}

@JvmName("queryRenderedFeaturesOf")
fun MapboxMap.queryRenderedFeaturesAtPoint(point: Point, layerIds: List<String>?): List<Feature> =
    queryRenderedFeaturesAtPoint(this, point, layerIds)
