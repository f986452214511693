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
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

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
        // As in Mapbox, the callback comes after loadStyleUri has returned, on the main thread.
        onStyleLoaded?.let { android.os.Handler(android.os.Looper.getMainLooper()).post { it.onStyleLoaded(style) } }
    }

    fun setCamera(options: CameraOptions) {
        cameraState = cameraFor(options)
        notifyCameraChanged()
    }

    /** The camera state that the options give, clamped to the bounds; it changes nothing. */
    private fun cameraFor(options: CameraOptions): CameraState {
        val old = cameraState
        var zoom = options.zoom ?: old.zoom
        bounds.minZoom?.let { if (zoom < it) zoom = it }
        bounds.maxZoom?.let { if (zoom > it) zoom = it }
        var pitch = options.pitch ?: old.pitch
        bounds.maxPitch?.let { if (pitch > it) pitch = it }
        return CameraState(options.center ?: old.center, options.padding ?: old.padding,
            zoom, options.bearing ?: old.bearing, pitch)
    }

    private val cameraChangeListeners = ArrayList<OnCameraChangeListener>()
    private val mapIdleListeners = ArrayList<OnMapIdleListener>()

    fun addOnCameraChangeListener(listener: OnCameraChangeListener) { cameraChangeListeners.add(listener) }
    fun removeOnCameraChangeListener(listener: OnCameraChangeListener) { cameraChangeListeners.remove(listener) }
    fun addOnMapIdleListener(listener: OnMapIdleListener) { mapIdleListeners.add(listener) }
    fun removeOnMapIdleListener(listener: OnMapIdleListener) { mapIdleListeners.remove(listener) }

    private fun notifyCameraChanged() {
        cameraChangeListeners.toList().forEach { it.onCameraChanged(CameraChangedEventData(System.currentTimeMillis())) }
        mapIdleListeners.toList().forEach { it.onMapIdle(MapIdleEventData(System.currentTimeMillis())) }
    }

    /** The map's size in pixels: its view's. */
    val size: Size get() = Size(view.width.toFloat(), view.height.toFloat())

    /** Meters a pixel spans at this latitude and the camera's zoom (Web Mercator, 512-pixel world). */
    fun getMetersPerPixelAtLatitude(latitude: Double): Double =
        cos(Math.toRadians(latitude)) * 2 * PI * 6378137.0 / worldSize()

    /** The camera that shows these bounds within the view less the padding (north up unless a bearing is given). */
    fun cameraForCoordinateBounds(bounds: CoordinateBounds, padding: EdgeInsets?, bearing: Double?, pitch: Double?): CameraOptions {
        val width = (view.width.takeIf { it > 0 } ?: 512) - (padding?.left ?: 0.0) - (padding?.right ?: 0.0)
        val height = (view.height.takeIf { it > 0 } ?: 512) - (padding?.top ?: 0.0) - (padding?.bottom ?: 0.0)
        fun x(lon: Double) = (lon + 180.0) / 360.0
        fun y(lat: Double): Double {
            val s = sin(Math.toRadians(lat))
            return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
        }
        val dx = abs(x(bounds.east()) - x(bounds.west()))
        val dy = abs(y(bounds.south()) - y(bounds.north()))
        val zx = if (dx > 0) log2(max(width, 1.0) / (512.0 * dx)) else 22.0
        val zy = if (dy > 0) log2(max(height, 1.0) / (512.0 * dy)) else 22.0
        return CameraOptions.Builder()
            .center(Point.fromLngLat((bounds.east() + bounds.west()) / 2, (bounds.north() + bounds.south()) / 2))
            .zoom(min(min(zx, zy), 22.0))
            .bearing(bearing ?: 0.0)
            .pitch(pitch ?: 0.0)
            .padding(padding)
            .build()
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

    /** The box that the view shows for the camera given (its unset values as they stand). */
    fun coordinateBoundsForCamera(camera: CameraOptions): CoordinateBounds {
        val saved = cameraState
        cameraState = cameraFor(camera)
        val a = coordinateForPixel(ScreenCoordinate(0.0, 0.0))
        val b = coordinateForPixel(ScreenCoordinate(view.width.toDouble(), view.height.toDouble()))
        cameraState = saved
        return CoordinateBounds.hull(a, b)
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

data class Size(val width: Float, val height: Float)

class CameraChangedEventData(val begin: Long)
class MapIdleEventData(val begin: Long)

fun interface OnCameraChangeListener {
    fun onCameraChanged(eventData: CameraChangedEventData)
}

fun interface OnMapIdleListener {
    fun onMapIdle(eventData: MapIdleEventData)
}

open class MapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val map = MapboxMap(this)

    fun getMapboxMap(): MapboxMap = map

    /** The ornaments (compass, logo, attribution, scale bar): only whether each is on. */
    var compassEnabled = true
    var logoEnabled = true
    var attributionEnabled = true
    var scaleBarEnabled = true

    /** The frame rate cap that the app sets; nothing is drawn. */
    var maximumFps = -1
        private set

    fun setMaximumFps(fps: Int) {
        maximumFps = fps
    }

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
