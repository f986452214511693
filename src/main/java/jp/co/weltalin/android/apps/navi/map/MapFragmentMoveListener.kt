/*
 * Forwards each step of a map pan gesture to every listener registered on the fragment. Each
 * listener receives the camera centre, bearing, pitch and zoom. The begin and end callbacks do
 * nothing.
 */
package jp.co.weltalin.android.apps.navi.map

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.plugin.gestures.OnMoveListener
import jp.co.weltalin.android.apps.navi.utility.DebugLog

class MapFragmentMoveListener(private val fragment: MapFragment) : OnMoveListener {
    override fun onMoveBegin(moveGestureDetector: MoveGestureDetector) {}

    override fun onMove(moveGestureDetector: MoveGestureDetector): Boolean {
        // Assumes the fragment's map is set and throws if it is null.
        fragment.mMapboxMap!!.let { map ->
            map.cameraState.let { cameraOption ->
              LatLng.fromPoint(cameraOption.center).let {
                  // An exception from one listener is logged and does not stop the listeners after
                  // it.
                  fragment.mapViewListeners.forEach { listener ->
                      try {
                          listener.onTouchMove(it, cameraOption.bearing, cameraOption.pitch, cameraOption.zoom)
                      } catch (e: Exception) {
                          DebugLog.logException(e)
                      }
                  }
              }
            }
        }
        // Returning false leaves the gesture unconsumed, so the map still moves as usual.
        return false
    }

    override fun onMoveEnd(moveGestureDetector: MoveGestureDetector) {}
}
