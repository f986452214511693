package provider

import android.content.Context
import com.mapbox.maps.plugin.PuckBearingSource
import com.mapbox.maps.plugin.locationcomponent.LocationComponentSettings2
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer
import com.mapbox.maps.plugin.locationcomponent.LocationProvider
import jp.co.weltalin.android.apps.navi.map.DummyLocationProvider

/**
 * The location provider that the map's puck follows: the app's own location source (the
 * DummyLocationProvider that the navigation engine's positions feed) stands behind it, so every
 * consumer that the map registers is handed on to it. Written from LocationPuckManager's calls.
 */
class NavLocationProvider(
    private val context: Context,
    private var settings: LocationComponentSettings2,
    private val source: DummyLocationProvider?,
) : LocationProvider {

    /** The puck turns with the heading that the source reports when the settings say so. */
    fun applySettings(settings: LocationComponentSettings2) {
        this.settings = settings
        settings.puckBearingEnabled = settings.puckBearingSource == PuckBearingSource.HEADING
    }

    override fun registerLocationConsumer(locationConsumer: LocationConsumer) {
        source?.registerLocationConsumer(locationConsumer)
    }

    override fun unRegisterLocationConsumer(locationConsumer: LocationConsumer) {
        source?.unRegisterLocationConsumer(locationConsumer)
    }
}
