// Stand-in for Mapbox Maps SDK v10's location puck descriptions (com.mapbox.maps.plugin): they
// hold the images that the app gives them.
package com.mapbox.maps.plugin

import android.graphics.drawable.Drawable

sealed class LocationPuck

data class LocationPuck2D @JvmOverloads constructor(
    val topImage: Drawable? = null,
    val bearingImage: Drawable? = null,
    val shadowImage: Drawable? = null,
    val scaleExpression: String? = null,
) : LocationPuck()

enum class PuckBearingSource { HEADING, COURSE }
