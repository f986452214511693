/*
 * Reports the camera pitch to every listener registered on the fragment through onTilted, once a
 * tilt (shove) gesture ends. The begin callback and the per-step callback do nothing.
 */
package jp.co.weltalin.android.apps.navi.map

import com.mapbox.android.gestures.ShoveGestureDetector
import com.mapbox.maps.plugin.gestures.OnShoveListener
import jp.co.weltalin.android.apps.navi.utility.DebugLog

class MapFragmentShoveListener(private val fragment: MapFragment) : OnShoveListener {
    override fun onShoveBegin(shoveGestureDetector: ShoveGestureDetector) {}

    override fun onShove(shoveGestureDetector: ShoveGestureDetector) {}

    override fun onShoveEnd(shoveGestureDetector: ShoveGestureDetector) {
        // If the map is not set, this is null and no listener is notified.
        val cameraOptions = fragment.mMapboxMap?.cameraState
        fragment.mapViewListeners.forEach {
            cameraOptions?.run {
                try {
                    // An exception from one listener is logged, and the remaining listeners are
                    // still notified.
                    it.onTilted(pitch)
                } catch (e: Exception) {
                    DebugLog.logException(e)
                }
            }
        }
    }
}
