/*
 * Turns air-pressure readings from the Android sensor service into a stream of SerializeSensorData
 * values sent over a coroutine channel. registerReceiver creates and stores a fresh channel and
 * subscribes this object to the default pressure sensor. Each onSensorChanged callback launches a
 * coroutine in the scope given to setScope, and that coroutine sends the first reading.
 * unregisterReceiver ends the subscription and closes the channel.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.common.model.Vector3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

internal class SensorModelImpl(context: Context) : SensorModel, SensorEventListener {

    companion object {
        private const val TAG = "SensorModel"
    }

    /**
     * Nullable: every use goes through a safe call, so a missing service means no registration and
     * no events.
     */
    private val sensorManager: SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var channel: Channel<SerializeSensorData>? = null

    private var scope: CoroutineScope? = null

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        SdkLog.debug(TAG, "onAccuracyChanged")
    }

    override fun onSensorChanged(event: SensorEvent?) {
        SdkLog.debug(TAG, "onSensorChanged ${event?.sensor?.type} ${event?.values?.asList()}")
        // Each event gets its own coroutine, so the sensor callback never suspends. If setScope
        // was never called, nothing launches and the reading is dropped.
        scope?.launch {
            when (event?.sensor?.type) {
                Sensor.TYPE_PRESSURE -> channel?.let { channel ->
                    // Send only while the channel is still open.
                    if (!channel.isClosedForSend) {
                        try {
                            // An empty values array sends 0f; both Vector3 fields are always zero
                            // here.
                            channel.send(
                                SerializeSensorData(
                                    event?.values?.firstOrNull() ?: 0f,
                                    Vector3(0f, 0f, 0f),
                                    Vector3(0f, 0f, 0f)
                                )
                            )
                        } catch (e: ClosedSendChannelException) {
                            SdkLog.debug(TAG, "channel closed before send")
                        }
                    }
                }
            }
        }
    }

    override suspend fun registerReceiver(): ReceiveChannel<SerializeSensorData> {
        // Default capacity is rendezvous, so each send waits until the consumer receives.
        val channel = Channel<SerializeSensorData>()
        this.channel = channel

        // If the device has no pressure sensor, nothing is registered but the channel is still
        // returned and simply never gets data.
        sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE)
            ?.let { sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
        return channel
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        sensorManager?.unregisterListener(this)
        // Later sends then throw ClosedSendChannelException, which onSensorChanged catches and
        // logs.
        channel?.close()
    }
}
