// Stand-in for Mapbox Maps SDK v10's location component plugin (com.mapbox.maps.plugin,
// .locationcomponent): the puck settings that the app sets (puck images, layer, enabled, bearing
// source) are held so that they can be read back, and the location provider that it sets receives
// a consumer that keeps the last location and bearing it was given. Nothing is drawn.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.PuckBearingSource
import java.util.WeakHashMap

interface LocationConsumer {
    fun onLocationUpdated(vararg location: Point)
    fun onBearingUpdated(vararg bearing: Double)
}

interface LocationProvider {
    fun registerLocationConsumer(locationConsumer: LocationConsumer)
    fun unRegisterLocationConsumer(locationConsumer: LocationConsumer)
}

open class LocationComponentSettings {
    var enabled: Boolean = false
    var locationPuck: LocationPuck = LocationPuck2D()
    var layerAbove: String? = null
    var layerBelow: String? = null
    var pulsingEnabled: Boolean = false
}

class LocationComponentSettings2 {
    var puckBearingEnabled: Boolean = false
    var puckBearingSource: PuckBearingSource = PuckBearingSource.HEADING
    var showAccuracyRing: Boolean = false
}

interface LocationComponentPlugin {
    fun updateSettings(block: LocationComponentSettings.() -> Unit)
    fun getSettings(): LocationComponentSettings
    fun setLocationProvider(locationProvider: LocationProvider)
    fun getLocationProvider(): LocationProvider?
    var enabled: Boolean
}

interface LocationComponentPlugin2 : LocationComponentPlugin {
    fun updateSettings2(block: LocationComponentSettings2.() -> Unit)
    fun getSettings2(): LocationComponentSettings2
}

/** The plugin of one map view: the settings and the provider, with the last location it reported. */
class LocationComponentPluginImpl : LocationComponentPlugin2, LocationConsumer {
    private val settings = LocationComponentSettings()
    private val settings2 = LocationComponentSettings2()
    private var provider: LocationProvider? = null

    var lastLocation: Point? = null
        private set
    var lastBearing: Double? = null
        private set

    override fun updateSettings(block: LocationComponentSettings.() -> Unit) = settings.block()
    override fun getSettings() = settings
    override fun updateSettings2(block: LocationComponentSettings2.() -> Unit) = settings2.block()
    override fun getSettings2() = settings2

    override var enabled: Boolean
        get() = settings.enabled
        set(value) { settings.enabled = value }

    override fun setLocationProvider(locationProvider: LocationProvider) {
        provider?.unRegisterLocationConsumer(this)
        provider = locationProvider
        locationProvider.registerLocationConsumer(this)
    }

    override fun getLocationProvider() = provider

    override fun onLocationUpdated(vararg location: Point) {
        location.lastOrNull()?.let { lastLocation = it }
    }

    override fun onBearingUpdated(vararg bearing: Double) {
        bearing.lastOrNull()?.let { lastBearing = it }
    }
}

private val plugins = WeakHashMap<MapView, LocationComponentPluginImpl>()

val MapView.location: LocationComponentPlugin
    get() = location2

val MapView.location2: LocationComponentPlugin2
    get() = synchronized(plugins) { plugins.getOrPut(this) { LocationComponentPluginImpl() } }
