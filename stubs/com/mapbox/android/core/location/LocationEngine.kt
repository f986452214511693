// Stand-in for the Mapbox Android core library's location engine types
// (com.mapbox.android.core.location), which no registry here serves. No device location: an engine
// is whatever the app implements (the app's DummyLocationProvider), and a result carries the
// Location objects that it is given.
package com.mapbox.android.core.location

import android.app.PendingIntent
import android.location.Location
import android.os.Looper

interface LocationEngineCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(exception: Exception)
}

class LocationEngineResult private constructor(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()

    companion object {
        @JvmStatic
        fun create(location: Location?): LocationEngineResult =
            LocationEngineResult(if (location == null) emptyList() else listOf(location))

        @JvmStatic
        fun create(locations: List<Location>?): LocationEngineResult =
            LocationEngineResult(locations?.filterNotNull() ?: emptyList())
    }
}

class LocationEngineRequest private constructor(val interval: Long, val priority: Int) {
    class Builder(private val interval: Long) {
        private var priority = PRIORITY_HIGH_ACCURACY
        fun setPriority(priority: Int) = apply { this.priority = priority }
        fun build() = LocationEngineRequest(interval, priority)
    }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 0
        const val PRIORITY_BALANCED_POWER_ACCURACY = 1
        const val PRIORITY_LOW_POWER = 2
        const val PRIORITY_NO_POWER = 3
    }
}

interface LocationEngine {
    fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>)
    fun requestLocationUpdates(request: LocationEngineRequest, callback: LocationEngineCallback<LocationEngineResult>, looper: Looper?)
    fun requestLocationUpdates(request: LocationEngineRequest, pendingIntent: PendingIntent)
    fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>)
    fun removeLocationUpdates(pendingIntent: PendingIntent)
}
