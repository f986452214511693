// Stand-in for Mapbox Maps SDK v10's camera extension helpers (com.mapbox.maps).
@file:JvmName("ExtensionUtils")
package com.mapbox.maps

/** The camera as it stands, as options that set every value. */
@JvmOverloads
fun CameraState.toCameraOptions(anchor: ScreenCoordinate? = null): CameraOptions =
    CameraOptions.Builder().center(center).padding(padding).anchor(anchor)
        .zoom(zoom).bearing(bearing).pitch(pitch).build()
