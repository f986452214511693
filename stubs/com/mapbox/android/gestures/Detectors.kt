// Stand-in for Mapbox's gestures library (com.mapbox.android.gestures), not served here: the
// detectors that the map's gesture listeners receive, with the pointer values they report.
package com.mapbox.android.gestures

import android.content.Context

open class BaseGesture(val context: Context?)

/** A one- or more-finger pan; lastDistanceX/Y are the last step's movement in pixels. */
class MoveGestureDetector(context: Context?) : BaseGesture(context) {
    var lastDistanceX: Float = 0f
    var lastDistanceY: Float = 0f
    var pointersCount: Int = 1
}

/** A two-finger vertical drag that tilts the map; deltaPixelsSinceStart is its travel. */
class ShoveGestureDetector(context: Context?) : BaseGesture(context) {
    var deltaPixelsSinceStart: Float = 0f
    var deltaPixelSinceLast: Float = 0f
}
