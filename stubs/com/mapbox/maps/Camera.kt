// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps): the camera's values, held as set.
package com.mapbox.maps

import com.mapbox.geojson.Point

data class ScreenCoordinate(val x: Double, val y: Double)

data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

/** The camera as it stands. */
class CameraState(
    val center: Point,
    val padding: EdgeInsets,
    val zoom: Double,
    val bearing: Double,
    val pitch: Double
)

/** A camera change: only the values set are applied. */
class CameraOptions private constructor(
    val center: Point?, val padding: EdgeInsets?, val anchor: ScreenCoordinate?,
    val zoom: Double?, val bearing: Double?, val pitch: Double?
) {
    class Builder {
        private var center: Point? = null
        private var padding: EdgeInsets? = null
        private var anchor: ScreenCoordinate? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        private var pitch: Double? = null
        fun center(center: Point?) = apply { this.center = center }
        fun padding(padding: EdgeInsets?) = apply { this.padding = padding }
        fun anchor(anchor: ScreenCoordinate?) = apply { this.anchor = anchor }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun build() = CameraOptions(center, padding, anchor, zoom, bearing, pitch)
    }
}

fun CameraState.toCameraOptions(anchor: ScreenCoordinate? = null): CameraOptions =
    CameraOptions.Builder().center(center).padding(padding).anchor(anchor)
        .zoom(zoom).bearing(bearing).pitch(pitch).build()

/** South-west and north-east corners. */
class CoordinateBounds(val southwest: Point, val northeast: Point) {
    fun extend(other: CoordinateBounds): CoordinateBounds = CoordinateBounds(
        Point.fromLngLat(minOf(southwest.longitude(), other.southwest.longitude()),
            minOf(southwest.latitude(), other.southwest.latitude())),
        Point.fromLngLat(maxOf(northeast.longitude(), other.northeast.longitude()),
            maxOf(northeast.latitude(), other.northeast.latitude()))
    )

    fun contains(point: Point, wrappedCoordinates: Boolean): Boolean =
        point.latitude() in southwest.latitude()..northeast.latitude() &&
            point.longitude() in southwest.longitude()..northeast.longitude()

    companion object {
        @JvmStatic
        fun singleton(point: Point) = CoordinateBounds(point, point)
    }
}

class CameraBoundsOptions private constructor(
    val bounds: CoordinateBounds?, val maxZoom: Double?, val minZoom: Double?,
    val maxPitch: Double?, val minPitch: Double?
) {
    class Builder {
        private var bounds: CoordinateBounds? = null
        private var maxZoom: Double? = null
        private var minZoom: Double? = null
        private var maxPitch: Double? = null
        private var minPitch: Double? = null
        fun bounds(bounds: CoordinateBounds?) = apply { this.bounds = bounds }
        fun maxZoom(maxZoom: Double?) = apply { this.maxZoom = maxZoom }
        fun minZoom(minZoom: Double?) = apply { this.minZoom = minZoom }
        fun maxPitch(maxPitch: Double?) = apply { this.maxPitch = maxPitch }
        fun minPitch(minPitch: Double?) = apply { this.minPitch = minPitch }
        fun build() = CameraBoundsOptions(bounds, maxZoom, minZoom, maxPitch, minPitch)
    }
}
