package jp.co.weltalin.android.haas.storevisit.checkin.data.repository

import android.content.Context
import com.google.android.gms.location.LocationRequest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import jp.co.weltalin.android.haas.core.data.sensor.BaseSensorModel
import jp.co.weltalin.android.haas.core.data.sensor.GpsModelImpl
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.BleModelImpl
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.SensorModelImpl
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.WifiModelImpl
import jp.co.weltalin.android.haas.storevisit.common.model.PointData
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType

/**
 * One capture of what surrounds the device: the first Wi-Fi scan, BLE scan, GPS fix and motion
 * sample that come within SCAN_TIMEOUT, read side by side. Null when none came.
 */
internal class SurroundingPointDataSource(
    private val context: Context,
    private val state: HaasSdkSvState
) {
    suspend fun getData(): PointData? = coroutineScope {
        state.changeStatus(SvSurroundingStatusType.EventStarted)
        val request = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = TimeUnit.SECONDS.toMillis(5)
        }
        val wifi = async { readOnce(WifiModelImpl(context)) }
        val ble = async { readOnce(BleModelImpl(context)) }
        val gps = async { readOnce(GpsModelImpl(context, request)) }
        val sensor = async { readOnce(SensorModelImpl(context)) }
        val point = PointData(wifi.await(), ble.await(), gps.await(), sensor.await(), System.currentTimeMillis())
        state.changeStatus(if (point.wifi.isNullOrEmpty()) SvSurroundingStatusType.WifiNull else SvSurroundingStatusType.WifiNotNull)
        state.changeStatus(if (point.ble.isNullOrEmpty()) SvSurroundingStatusType.BleNull else SvSurroundingStatusType.BleNotNull)
        state.changeStatus(if (point.gps == null) SvSurroundingStatusType.GpsNull else SvSurroundingStatusType.GpsNotNull)
        state.changeStatus(SvSurroundingStatusType.EventCompleted)
        point.takeUnless { it.wifi == null && it.ble == null && it.gps == null && it.sensorData == null }
    }

    private suspend fun <T> readOnce(model: BaseSensorModel<T>): T? = coroutineScope {
        model.setScope(this)
        try {
            val channel = withContext(Dispatchers.Main) { model.registerReceiver() }
            withTimeoutOrNull(SCAN_TIMEOUT) { channel.receiveCatching().getOrNull() }
        } catch (e: Exception) {
            SdkLog.warn(TAG, "sensor error.", e)
            null
        } finally {
            withContext(NonCancellable + Dispatchers.Main) { runCatching { model.unregisterReceiver() } }
        }
    }

    companion object {
        private const val TAG = "SurroundingPointDataSource"
        private val SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(20)
    }
}
