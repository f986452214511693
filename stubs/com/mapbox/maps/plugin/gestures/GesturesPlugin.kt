// Stand-in for Mapbox Maps SDK v10's gestures plugin (com.mapbox.maps.plugin.gestures): it holds
// the listeners that the app adds, and a test (or the view) hands them gestures through the
// dispatch methods. No touch handling of its own.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.ShoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import java.util.WeakHashMap

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

fun interface OnMapLongClickListener {
    fun onMapLongClick(point: Point): Boolean
}

class GesturesPlugin {
    val mapClickListeners = ArrayList<OnMapClickListener>()
    val mapLongClickListeners = ArrayList<OnMapLongClickListener>()
    val moveListeners = ArrayList<OnMoveListener>()
    val shoveListeners = ArrayList<OnShoveListener>()

    fun addOnMapClickListener(listener: OnMapClickListener) { mapClickListeners.add(listener) }
    fun removeOnMapClickListener(listener: OnMapClickListener) { mapClickListeners.remove(listener) }
    fun addOnMapLongClickListener(listener: OnMapLongClickListener) { mapLongClickListeners.add(listener) }
    fun removeOnMapLongClickListener(listener: OnMapLongClickListener) { mapLongClickListeners.remove(listener) }
    fun addOnMoveListener(listener: OnMoveListener) { moveListeners.add(listener) }
    fun removeOnMoveListener(listener: OnMoveListener) { moveListeners.remove(listener) }
    fun addOnShoveListener(listener: OnShoveListener) { shoveListeners.add(listener) }
    fun removeOnShoveListener(listener: OnShoveListener) { shoveListeners.remove(listener) }

    /** A tap at this point: listeners in order until one consumes it. */
    fun dispatchMapClick(point: Point): Boolean = mapClickListeners.toList().any { it.onMapClick(point) }
    fun dispatchMapLongClick(point: Point): Boolean = mapLongClickListeners.toList().any { it.onMapLongClick(point) }
    fun dispatchMove(detector: MoveGestureDetector) = moveListeners.toList().forEach {
        it.onMoveBegin(detector); it.onMove(detector); it.onMoveEnd(detector)
    }
    fun dispatchShove(detector: ShoveGestureDetector) = shoveListeners.toList().forEach {
        it.onShoveBegin(detector); it.onShove(detector); it.onShoveEnd(detector)
    }
}

private val plugins = WeakHashMap<MapboxMap, GesturesPlugin>()

val MapboxMap.gestures: GesturesPlugin
    get() = synchronized(plugins) { plugins.getOrPut(this) { GesturesPlugin() } }

fun MapboxMap.gesturesPlugin(block: GesturesPlugin.() -> Any?): Any? = gestures.block()
