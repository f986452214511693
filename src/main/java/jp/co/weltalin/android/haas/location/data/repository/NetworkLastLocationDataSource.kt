package jp.co.weltalin.android.haas.location.data.repository

import android.location.Location
import jp.co.weltalin.android.haas.location.EVENTNAME_REALTIME
import jp.co.weltalin.android.haas.location.KEY_ALL_ACCURACY
import jp.co.weltalin.android.haas.location.KEY_ALL_LATITUDE
import jp.co.weltalin.android.haas.location.KEY_ALL_LONGITUDE
import jp.co.weltalin.android.haas.location.KEY_ALL_TIMESTAMP
import jp.co.weltalin.android.haas.location.KEY_LAST_LOCATION_NOTIFICATION
import jp.co.weltalin.android.haas.location.KEY_SDKVERSION
import jp.co.weltalin.android.hssens.HSmartSensor

/** Sends the device's last known location as a realtime location event of HSmartSensor's log. */
internal class NetworkLastLocationDataSource(
    private val hSmartSensor: HSmartSensor = HSmartSensor.getInstance()
) {
    fun send(location: Location): Boolean =
        hSmartSensor.logEventWithParams(EVENTNAME_REALTIME, params(location))

    fun send(location: Location, serviceKey: String): Boolean =
        hSmartSensor.logEventWithParams(EVENTNAME_REALTIME, params(location).apply { put(KEY_SERVICE, serviceKey) })

    private fun params(location: Location) = hashMapOf(
        KEY_ALL_LATITUDE to location.latitude.toString(),
        KEY_ALL_LONGITUDE to location.longitude.toString(),
        KEY_ALL_ACCURACY to location.accuracy.toString(),
        KEY_ALL_TIMESTAMP to (location.time / 1000).toString(),
        KEY_LAST_LOCATION_NOTIFICATION to "1",
        KEY_SDKVERSION to LocationRepository.SDK_VERSION,
    )

    companion object {
        private const val KEY_SERVICE = "service"
    }
}
