/*
 * Gathers device location fixes for up to MEASUREMENT_TIME and passes each batch to a callback.
 * The run is bracketed by EventStarted and EventCompleted status changes. getData builds a
 * LocationRequest and creates a new GpsModelImpl. It registers that model on the main dispatcher
 * to get a channel, then reads the channel inside withTimeout. A finally block unregisters the
 * receiver through clear whether the loop ends by timeout, by the channel closing, or by an
 * exception.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationRequest
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.data.sensor.GpsModel
import jp.co.weltalin.android.haas.core.data.sensor.GpsModelImpl
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSurroundingStatusType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * 周囲の位置情報を管理するデータソース
 */
class SurroundingLocationDataSource(
    private val context: Context,
    private val state: HaasSdkHaasState
) {

    /**
     * This is replaced on each getData call, and clear relies on it already being set by getData.
     */
    private lateinit var gpsModel: GpsModel

    /**
     * 周囲の位置情報の登録をリセットします。
     */
    private fun clear() {
        SdkLog.debug(TAG, "clear")
        gpsModel.unregisterReceiver()
    }

    /**
     * [MEASUREMENT_TIME]の間のみ位置情報を取得し、取得した測位データをコールバックとして返します。
     */
    @SuppressLint("MissingPermission")
    suspend fun getData(callback: suspend ((location: List<Location>) -> Unit)) {
        SdkLog.debug(TAG, "get surrounding location data...")

        state.changeStatus(HaasSurroundingStatusType.EventStarted)
        val locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            interval = TimeUnit.MINUTES.toMillis(5)
            fastestInterval = TimeUnit.MINUTES.toMillis(3)
            smallestDisplacement = 0.0f
        }
        // A new model is created per call, so the clear in finally unregisters only this run's
        // receiver.
        gpsModel = GpsModelImpl(context, locationRequest)

        val startMillis = System.currentTimeMillis()

        try {
            // The loop ends when the channel closes or the timeout fires. The timeout surfaces as
            // a TimeoutCancellationException and is caught below.
            withTimeout(MEASUREMENT_TIME) {
                // The timeout block's own scope is handed over, so work tied to it is cancelled
                // when the nine minutes run out.
                gpsModel.setScope(this)
                val channel = withContext(Dispatchers.Main) {
                    gpsModel.registerReceiver()
                }
                // If registration returns null, the loop is skipped and getData returns at once
                // instead of waiting for the timeout.
                if (channel != null) {
                    for (gps in channel) {
                        callback(gps.locations)
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // タイムアウトによる終了は正常終了として扱う
        } finally {
            clear()
        }

        // A run that ends by timeout gives roughly 540000 ms here.
        val elapsedTime = System.currentTimeMillis() - startMillis

        SdkLog.debug(TAG, "elapsed time : " + elapsedTime)
        // This is reached only when the loop ends normally or by timeout, because any other
        // exception propagates after clear.
        state.changeStatus(HaasSurroundingStatusType.EventCompleted)
    }

    companion object {
        private const val TAG = "SurroundingLocationDataSource"
        private val MEASUREMENT_TIME = TimeUnit.MINUTES.toMillis(9)
    }
}
