/*
 * Turns battery broadcasts into a coroutine channel. registerReceiver creates a new channel,
 * stores it and subscribes this receiver to battery-change broadcasts. onReceive reads the
 * temperature extra from each broadcast and offers it to the stored channel as
 * BatteryTemperatureData. unregisterReceiver unsubscribes and closes that channel, which ends a
 * consumer's loop over it, so calls are meant to pair as register then unregister.
 */
package jp.co.weltalin.android.haas.location.data.sensor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.model.BatteryTemperatureData
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel

internal class BatteryTemperatureModelImpl(private var context: Context) : BroadcastReceiver(),
    BatteryTemperatureModel {

    companion object {
        private const val TAG = "BatteryTemperatureModel"
    }

    private var channel: Channel<BatteryTemperatureData>? = null
    private var scope: CoroutineScope? = null

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    @SuppressLint("MissingPermission")
    override suspend fun registerReceiver(): ReceiveChannel<BatteryTemperatureData> {
        SdkLog.debug(TAG, "registerReceiver")
        // The channel has no buffer, so a value is handed over only to a receiver that is already
        // waiting for it.
        val c = Channel<BatteryTemperatureData>()
        channel = c
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
        }
        // Battery-change broadcasts are sticky, so the current battery state is delivered right
        // after registering, not only on the next change.
        context.registerReceiver(this, intentFilter)
        return c
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        try {
            // Throws IllegalArgumentException when this receiver is not registered, for example on
            // a second unregister call; it is logged and ignored so the channel below still gets
            // closed.
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            SdkLog.debug(TAG, "Battery temperature receiver is not registered")
        }
        // Null when registerReceiver was never called, in which case there is nothing to close.
        channel?.close()
    }

    override fun onReceive(conext: Context, intent: Intent) {
        // The extra is in tenths of a degree Celsius, so 315 means 31.5 °C; 0 is the default when
        // the intent lacks the extra.
        val temp: Int = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
        SdkLog.debug(TAG, "onReceive ${temp}")
        // A missing reading is dropped here, and a real reading of exactly 0 is dropped with it.
        if (temp == 0) {
            return
        }
        runCatching {
            val data = BatteryTemperatureData(battery_temperature = temp)
            // trySend does not suspend this callback; if no consumer is waiting on the channel,
            // the value is not delivered.
            channel?.trySend(data)
        }.onFailure {
            when (it) {
                is ClosedSendChannelException -> {
                    SdkLog.debug(TAG, "closed send channel.")
                }
                is CancellationException -> {
                    SdkLog.debug(TAG, "cancellation.")
                }
                else -> {
                    SdkLog.warn(TAG, "sensor error.", it)
                }
            }
        }
    }
}
