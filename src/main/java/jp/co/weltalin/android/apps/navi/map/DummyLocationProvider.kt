/*
 * Serves a stored position and bearing in place of real device fixes, both to a Mapbox
 * LocationEngine callback and to a LocationProvider consumer. It starts at a fixed coordinate.
 * requestLocationUpdates stores the callback and delivers at once, and update() from a
 * LocationObservable replaces the position and bearing and delivers again. Each getLastLocation
 * reports success, notifies the consumer, and schedules one more delivery of the same snapshot
 * three seconds later, cancelling any delivery still pending. Only one callback and one consumer
 * are held at a time.
 */
package jp.co.weltalin.android.apps.navi.map

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer
import com.mapbox.maps.plugin.locationcomponent.LocationProvider
import app.observable.LocationObservable
import java.util.Observable
import java.util.Observer

/**
 * 位置情報ダミー
 *
 * @constructor Create empty Dummy location privider
 */
class DummyLocationProvider : LocationEngine, LocationProvider, Observer {

    /* 位置情報 */
    @JvmField
    var position: LatLng? = null

    /* 向き */
    @JvmField
    var bearing: Double = 0.0

    /* コールバック */
    private var callback: com.mapbox.android.core.location.LocationEngineCallback<com.mapbox.android.core.location.LocationEngineResult>? = null

    /* コンシューマー */
    private var consumer: LocationConsumer? = null

    /**
     * The handler and delayedRunnable are non-null together only while a delayed redelivery is
     * pending, and both are cleared together.
     */
    private var handler: Handler? = null

    /**
     * Holds a snapshot of the position at the last getLastLocation; the delayed runnable reports
     * this snapshot rather than the live field.
     */
    private var lastPosition: LatLng?

    private var lastBearing: Double

    private var delayedRunnable: Runnable? = null

    /**
     * Sets a default position so that getLastLocation succeeds before any observable update
     * arrives.
     */
    init {
        val dummyLat = "35.681382"
        val dummyLon = "139.766084"
        val loc = LatLng(java.lang.Double.valueOf(dummyLat).toDouble(), java.lang.Double.valueOf(dummyLon).toDouble())
        position = loc
        lastPosition = position
        lastBearing = bearing
    }

    /**
     * コンシューマー通知
     *
     */
    private fun notifyConsumers() {
        // A null position is reported as longitude 0.0 and latitude 0.0. Point takes longitude
        // first.
        val points = Point.fromLngLat(position?.longitude ?: 0.0, position?.latitude ?: 0.0)
        consumer?.onLocationUpdated(points)
        consumer?.onBearingUpdated(bearing)
    }

    /**
     * 最終位置通知
     *
     */
    @SuppressLint("MissingPermission")
    fun requestLastLocation() {
        // Does nothing until requestLocationUpdates has stored a callback.
        callback?.let {
            getLastLocation(it)
        }
    }

    // <editor-fold desc="LocationEngine">

    override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {

        // Fails without touching any pending delayed delivery.
        if (position == null) {
            callback.onFailure(RuntimeException("No location"))
            return
        }

        // Builds a Location under the provider name "app_dummy", copying only latitude, longitude
        // and bearing.
        val location = Location("app_dummy").apply {
            latitude = position!!.latitude
            longitude = position!!.longitude
            bearing = this@DummyLocationProvider.bearing.toFloat()
        }

        callback.onSuccess(LocationEngineResult.create(location))

        // Cancels the redelivery left by an earlier call, so at most one is ever pending.
        handler?.takeIf { delayedRunnable != null }?.run {
            removeCallbacks(delayedRunnable!!)
            handler = null
            delayedRunnable = null
        }

        // one time only
        lastPosition = LatLng(position!!.latitude, position!!.longitude)
        // The snapshot is a new LatLng, so a later change to position does not alter what the
        // delayed delivery reports.
        lastBearing = bearing

        // The runnable notifies the consumer with the live position and bearing fields. It then
        // gives the snapshot to the callback passed into this call, not to the stored field, so it
        // still fires after removeLocationUpdates has cleared that field.
        delayedRunnable = object : Runnable {
            override fun run() {
                val last = Location("app_dummy").apply {
                    latitude = lastPosition!!.latitude
                    longitude = lastPosition!!.longitude
                    bearing = lastBearing.toFloat()
                }
                // update location and angle on map
                notifyConsumers()
                callback.onSuccess(LocationEngineResult.create(last))
                // Clears the pending state once the runnable has run, so the next call starts
                // fresh.
                handler!!.removeCallbacks(this)
                handler = null
                delayedRunnable = null
            }
        }

        // immediately notify consumers
        notifyConsumers()

        // Handler() binds to the looper of the calling thread and fires after 3000 ms.
        handler = Handler().apply {
            postDelayed(delayedRunnable!!, 3000L)
        }
    }

    /**
     * Clears the stored callback whatever argument is passed, but leaves a delayed delivery that
     * is already pending in place.
     */
    override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
        this.callback = null
    }

    /**
     * PendingIntent-based updates are not supported and are ignored.
     */
    override fun removeLocationUpdates(pendingIntent: PendingIntent) {
        // Do nothing
    }

    /**
     * The request parameters and the looper are ignored, and the first result is delivered at once
     * on the calling thread.
     */
    override fun requestLocationUpdates(request: LocationEngineRequest, callback: LocationEngineCallback<LocationEngineResult>, looper: Looper?) {
        this.callback = callback
        requestLastLocation()
    }

    /**
     * PendingIntent-based updates are not supported and are ignored.
     */
    override fun requestLocationUpdates(request: LocationEngineRequest, pendingIntent: PendingIntent) {
        // Do nothing
    }

    // </editor-fold>

    // <editor-fold desc="LocationProvider">

    override fun registerLocationConsumer(locationConsumer: LocationConsumer) {
        // Replaces any consumer registered earlier, because only one is held.
        consumer = locationConsumer
    }

    override fun unRegisterLocationConsumer(locationConsumer: LocationConsumer) {
        // Clears the consumer even if a different consumer is passed in.
        consumer = null
    }

    // </editor-fold>

    @SuppressLint("MissingPermission")
    override fun update(observable: Observable, arg: Any?) {

        // Updates from any other Observable are ignored.
        if (observable is LocationObservable) {

            position = observable.location
            bearing = observable.speed.toDouble()

            // Without a stored callback, the new values reach the consumer only on the next
            // getLastLocation.
            callback?.let {
                getLastLocation(it)
            }
        }
    }
}
