package app.map

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import java.io.File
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

/* Camera and map-control helpers of MapFragment. The stand-in map has no renderer, so an eased
 * camera reaches its goal at once; the listener still hears the start and the end. */

private fun runCameraChange(map: MapboxMap?, options: CameraOptions, listener: Animator.AnimatorListener?) {
    if (map == null) {
        return
    }
    val animator = ValueAnimator.ofFloat(0f, 1f)
    listener?.onAnimationStart(animator)
    map.setCamera(options)
    listener?.onAnimationEnd(animator)
}

@JvmOverloads
fun easeCamera(map: MapboxMap?, options: CameraOptions, duration: Long = 300L, listener: Animator.AnimatorListener? = null) =
    runCameraChange(map, options, listener)

fun easeCameraLinear(map: MapboxMap?, options: CameraOptions, duration: Long, listener: Animator.AnimatorListener?) =
    runCameraChange(map, options, listener)

fun moveCamera(map: MapboxMap?, options: CameraOptions) = runCameraChange(map, options, null)

/** The style's building layers show only on a tilted (3D) map. */
fun setBuildingLayerVisibility(map: MapboxMap, pitch: Double) {
    val style = map.style ?: return
    val visibility = if (pitch > 0.0) Visibility.VISIBLE else Visibility.NONE
    style.styleLayers.filter { it.id.contains("building") }.forEach {
        style.getLayer(it.id)?.visibility(visibility)
    }
}

/** Compass, logo, attribution and scale bar of the map view, each on or off. */
fun setMapControlsEnabled(mapView: MapView?, compass: Boolean, logo: Boolean, attribution: Boolean, scaleBar: Boolean) {
    mapView ?: return
    mapView.compassEnabled = compass
    mapView.logoEnabled = logo
    mapView.attributionEnabled = attribution
    mapView.scaleBarEnabled = scaleBar
}

/** Removes the map's offline tile database (the SDK's file in the app's files folder), if any. */
fun deleteOfflineDatabase(context: Context?) {
    context ?: return
    File(context.filesDir, OFFLINE_DATABASE).delete()
}

const val OFFLINE_DATABASE = "mbgl-offline.db"

/** The map's telemetry, which takes the user's opt-in or opt-out (null without a map). */
fun getTelemetry(mapView: MapView?): com.mapbox.maps.module.MapTelemetry? =
    mapView?.let { com.mapbox.maps.module.telemetry.MapTelemetryImpl() }
