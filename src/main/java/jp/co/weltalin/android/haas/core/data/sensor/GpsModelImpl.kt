/*
 * Turns fused location callbacks into a coroutine channel. setScope must be called first, because
 * callbacks launch their send inside the stored scope. registerReceiver creates a conflated
 * channel and starts updates with this object as the callback. Each result that passes the hasNaN
 * check is sent to the channel. unregisterReceiver stops updates and closes the channel, so sends
 * still in flight end in a logged ClosedSendChannelException.
 */
package jp.co.weltalin.android.haas.core.data.sensor

import android.annotation.SuppressLint
import android.content.Context

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import jp.co.weltalin.android.haas.core.extension.hasNaN
import jp.co.weltalin.android.haas.core.util.SdkLog

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

internal class GpsModelImpl(context: Context, private val request: LocationRequest) :
    LocationCallback(),
    GpsModel {

    private var fusedLocationProviderClient: FusedLocationProviderClient

    private var channel: Channel<LocationResult>? = null
    private var scope: CoroutineScope? = null

    init {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Runs on the main looper given in registerReceiver. The launch moves the send onto the
     * scope's dispatcher.
     */
    override fun onLocationResult(locationResult: LocationResult) {
        SdkLog.debug(TAG, "onLocationResult $locationResult")

        // While scope is null, results are dropped without any log beyond the debug line.
        scope?.launch {
            locationResult?.run {
                try {
                    if (!locationResult.hasNaN()) {
                        // The channel is conflated, so this send never suspends, and a slow
                        // consumer only sees the newest result.
                        channel?.send(locationResult)
                    }
                } catch (e: Throwable) {
                    // Errors are logged, not rethrown. A closed channel or cancellation is
                    // expected after unregistering, so these are logged only at debug level.
                    when (e) {
                        is ClosedSendChannelException -> SdkLog.debug(TAG, "closed send channel.")
                        is CancellationException -> SdkLog.debug(TAG, "cancellation.")
                        else -> SdkLog.warn(TAG, "sensor error.", e)
                    }
                }
            }
        }
    }

    /**
     * No permission check is made here, so the caller must already hold location permission.
     */
    @SuppressLint("MissingPermission")
    override suspend fun registerReceiver(): ReceiveChannel<LocationResult> {
        // Each call replaces the channel field, and later callbacks send only to this new channel.
        val ch = Channel<LocationResult>(Channel.CONFLATED)
        channel = ch

        fusedLocationProviderClient.requestLocationUpdates(this.request, this, android.os.Looper.getMainLooper())
        return ch
    }

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")

        fusedLocationProviderClient.removeLocationUpdates(this)
        // Updates are removed before the channel is closed, so no new callback is registered after
        // the close.
        channel?.close()
    }

    companion object {
        internal val TAG = GpsModel::class.java.simpleName
    }
}
