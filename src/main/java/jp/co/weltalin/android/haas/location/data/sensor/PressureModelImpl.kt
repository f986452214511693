/*
 * Streams barometric readings into a coroutine channel. registerReceiver creates a new channel
 * and, if the device reports a pressure sensor, listens to the first one at the normal rate.
 * onSensorChanged wraps the first event value as PressureData and offers it to that channel.
 * unregisterReceiver removes the listener and closes the channel so consumers stop. On a device
 * with no pressure sensor, the returned channel stays silent until unregisterReceiver closes it.
 */
package jp.co.weltalin.android.haas.location.data.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.model.PressureData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel

internal class PressureModelImpl(
    context: Context
) : PressureModel, SensorEventListener {

    companion object {
        private const val TAG = "PressureModelImpl"
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Read once at construction; empty when the device has no pressure sensor, and every use of
     * index 0 checks this first.
     */
    private val sensorList = sensorManager.getSensorList(Sensor.TYPE_PRESSURE)
    private var channel: Channel<PressureData>? = null
    private var scope: CoroutineScope? = null

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override suspend fun registerReceiver(): ReceiveChannel<PressureData> {
        SdkLog.debug(TAG, "registerReceiver")
        // The channel has no buffer, so a value passes only to a receiver already waiting on it.
        val c = Channel<PressureData>()
        channel = c

        if (sensorList.isNotEmpty()) {
            sensorManager.run {
                // Only the first pressure sensor is used even when several exist; the same entry
                // is passed to unregisterListener below.
                registerListener(this@PressureModelImpl, sensorList[0], SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
        return c
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        if (sensorList.isNotEmpty()) {
            sensorManager.run {
                unregisterListener(this@PressureModelImpl, sensorList[0])
            }
        }
        // Closing ends a collector's loop over the channel; null if registerReceiver was never
        // called.
        channel?.close()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // nop
    }

    override fun onSensorChanged(event: SensorEvent) {
        val data = event.values
        SdkLog.debug(TAG, "onSensorChanged pr ${data}")
        // Only pressure events are handled; events from any other sensor type are ignored.
        when (event.sensor.type) {
            Sensor.TYPE_PRESSURE -> {
                // An empty values array carries no reading, so nothing is sent.
                if (data.isEmpty()) {
                    return
                }
                runCatching {
                    // values[0] is atmospheric pressure in hPa, for example about 1013 at sea
                    // level.
                    val data = PressureData(pressure = data[0])
                    // Offered without suspending the sensor callback; the value is not delivered
                    // when no consumer is waiting.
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
    }
}
