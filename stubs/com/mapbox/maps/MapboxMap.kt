// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps): MapboxMap and MapView without a renderer.
// The map holds its style and camera; screen and map coordinates convert through a plain Web
// Mercator projection of the view's size, so the code that reads them back gets real values.
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import kotlin.math.hypot
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class MapboxMap internal constructor(private val view: MapView) {
    companion object {
        /** How far from a feature's point, in pixels, a query still finds it. */
        const val TAP_TOLERANCE = 24.0
    }

    private var currentStyle: Style? = null
    private var bounds: CameraBoundsOptions = CameraBoundsOptions.Builder().build()

    var cameraState: CameraState = CameraState(Point.fromLngLat(139.7671, 35.6812),
        EdgeInsets(0.0, 0.0, 0.0, 0.0), 15.0, 0.0, 0.0)
        private set

    /** The style once loaded; null before. */
    val style: Style? get() = currentStyle

    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) {
        currentStyle?.let { onStyleLoaded.onStyleLoaded(it) }
    }

    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        val style = Style(styleUri)
        currentStyle = style
        onStyleLoaded?.onStyleLoaded(style)
    }

    fun setCamera(options: CameraOptions) {
        val old = cameraState
        var zoom = options.zoom ?: old.zoom
        bounds.minZoom?.let { if (zoom < it) zoom = it }
        bounds.maxZoom?.let { if (zoom > it) zoom = it }
        var pitch = options.pitch ?: old.pitch
        bounds.maxPitch?.let { if (pitch > it) pitch = it }
        cameraState = CameraState(options.center ?: old.center, options.padding ?: old.padding,
            zoom, options.bearing ?: old.bearing, pitch)
    }

    fun setBounds(options: CameraBoundsOptions) {
        bounds = options
        setCamera(CameraOptions.Builder().build())
    }

    fun getBounds(): CameraBoundsOptions = bounds

    private fun worldSize() = 512.0 * 2.0.pow(cameraState.zoom)

    private fun project(p: Point): Pair<Double, Double> {
        val x = (p.longitude() + 180.0) / 360.0 * worldSize()
        val y = (1.0 - ln(tan(PI / 4 + Math.toRadians(p.latitude()) / 2)) / PI) / 2.0 * worldSize()
        return x to y
    }

    fun pixelForCoordinate(point: Point): ScreenCoordinate {
        val (cx, cy) = project(cameraState.center)
        val (px, py) = project(point)
        return ScreenCoordinate(px - cx + view.width / 2.0, py - cy + view.height / 2.0)
    }

    /** Answers at once, top layer first. */
    fun queryRenderedFeatures(geometry: RenderedQueryGeometry, options: RenderedQueryOptions,
                              callback: QueryFeaturesCallback) {
        val style = currentStyle
        if (style == null) {
            callback.run(Expected.error("Style is not loaded"))
            return
        }
        val found = ArrayList<QueriedFeature>()
        val at = geometry.screenCoordinate
        for (layer in style.layers.asReversed()) {
            if (options.layerIds != null && layer.layerId !in options.layerIds) continue
            if (layer.properties["visibility"] == "none") continue
            val source = style.sources[layer.sourceId] as? GeoJsonSource ?: continue
            val data = source.data ?: continue
            val features = runCatching { FeatureCollection.fromJson(data).features() }
                .getOrNull() ?: listOfNotNull(runCatching { Feature.fromJson(data) }.getOrNull())
            for (feature in features) {
                val point = feature.geometry() as? Point ?: continue
                val pixel = pixelForCoordinate(point)
                if (hypot(pixel.x - at.x, pixel.y - at.y) <= TAP_TOLERANCE) {
                    found.add(QueriedFeature(feature, source.sourceId, null, null))
                }
            }
        }
        callback.run(Expected.value(found))
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val (cx, cy) = project(cameraState.center)
        val x = cx + pixel.x - view.width / 2.0
        val y = cy + pixel.y - view.height / 2.0
        val lng = x / worldSize() * 360.0 - 180.0
        val lat = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / worldSize()))) - PI / 2)
        return Point.fromLngLat(lng, lat)
    }
}

open class MapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val map = MapboxMap(this)

    fun getMapboxMap(): MapboxMap = map

    fun onStart() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
}

/** Where the SDK keeps its access token. */
class ResourceOptions(val accessToken: String)

class ResourceOptionsManager(context: Context?, val resourceOptions: ResourceOptions) {
    companion object {
        private var default: ResourceOptionsManager? = null

        /** Keeps the token given first, as the SDK does, until another one replaces it. */
        @JvmStatic
        fun getDefault(context: Context?, defaultToken: String? = null): ResourceOptionsManager {
            val current = default
            if (current == null || (defaultToken != null && defaultToken != current.resourceOptions.accessToken)) {
                default = ResourceOptionsManager(context, ResourceOptions(defaultToken ?: ""))
            }
            return default!!
        }
    }
}
