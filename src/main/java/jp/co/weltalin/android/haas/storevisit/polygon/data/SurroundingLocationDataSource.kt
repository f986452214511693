/*
 * Polls a GPS model about once a minute for up to nine minutes and emits each reading into a flow,
 * or null when no reading is waiting or its accuracy value exceeds 30. The receiver is registered
 * before polling starts, and it is unregistered and the ticker cancelled after the timeout ends
 * the loop.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.data.sensor.GpsModel
import jp.co.weltalin.android.haas.core.data.sensor.GpsModelImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.TickerMode
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

internal class SurroundingLocationDataSource constructor(context: Context) {

    private val gpsModel: GpsModel

    init {
        val request = LocationRequest().apply {
            priority = 105
            interval = TimeUnit.MINUTES.toMillis(3)
        }
        gpsModel = GpsModelImpl(context, request)
    }

    /**
     * The first element follows the 5 s initial delay, then one per minute with fixed delay, so
     * about nine are sent within the 9 minutes; runCatching absorbs the timeout so the cleanup
     * below still runs.
     */
    suspend fun getData(): Flow<LocationResult?> = channelFlow {
        val ticker =
            ticker(INTERVAL, INITIAL_DELAY, mode = TickerMode.FIXED_DELAY)

        val gpsChannel = withContext(Dispatchers.Main) {
            gpsModel.registerReceiver()
        }

        runCatching {
            withTimeout(TIMEOUT) {
                gpsModel.setScope(this)
                ticker.receive()

                // tryReceive does not wait and takes at most one buffered result per tick.
                while (true) {
                    // A missing or too inaccurate location is sent as null
                    send(
                        gpsChannel.tryReceive().getOrNull()
                            ?.takeIf { it.lastLocation.accuracy <= MAX_ACCURACY }
                    )
                    ticker.receive()
                }
            }
        }

        gpsModel.unregisterReceiver()
        ticker.cancel()
    }

    companion object {
        private val TAG = "SurroundingLocationDataSource"
        private val INTERVAL = TimeUnit.MINUTES.toMillis(1)
        private val INITIAL_DELAY = TimeUnit.SECONDS.toMillis(5)
        private val TIMEOUT = TimeUnit.MINUTES.toMillis(9)

        /**
         * Accuracy is an error radius, so larger is worse: 45 is dropped, 12 passes.
         */
        private const val MAX_ACCURACY = 30f
    }
}
