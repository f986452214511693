/*
 * Runs a BLE scan and streams batches of scan results to a coroutine consumer, acting as its own
 * ScanCallback. registerReceiver creates a conflated channel, starts a scan only if the adapter is
 * enabled, and returns the channel. Batches arrive roughly every seven seconds; a single result is
 * wrapped as a one-item batch. Each batch is cut to results at or above -100 dBm, sorted strongest
 * first, capped at 30, and sent from a coroutine in the scope passed to setScope. If setScope has
 * not been called, results are dropped. unregisterReceiver stops the scan and closes the channel.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
internal class BleModelImpl(var context: Context) : BleModel, ScanCallback() {

    /**
     * Holds the channel from the latest registerReceiver call; each call replaces it.
     */
    private var channel: Channel<List<ScanResult>>? = null
    private var scope: CoroutineScope? = null
    /**
     * getDefaultAdapter can return null on devices without Bluetooth, which is why every use below
     * is null-safe.
     */
    private val adapter by lazy {
        BluetoothAdapter.getDefaultAdapter()
    }
    /**
     * A new settings object is built on each read. The report delay makes the scanner deliver
     * batches, and on Android 8 and later, setLegacy(false) also reports extended advertisements.
     */
    private val scanSettings: ScanSettings
        get() = ScanSettings.Builder().apply {
            setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            setReportDelay(BLE_REQUEST_INTERVAL)
            if (hasO()) setLegacy(false)
        }.build()

    override suspend fun registerReceiver(): ReceiveChannel<List<ScanResult>> {
        // CONFLATED keeps only the newest list, so if the consumer is slower than the 7 s batches,
        // older batches are replaced rather than queued.
        val channel = Channel<List<ScanResult>>(Channel.CONFLATED)
        this.channel = channel
        try {
            // With Bluetooth off, no scan starts, but the channel is still returned; it then only
            // ever ends by being closed.
            if (adapter?.isEnabled == true) {
                SdkLog.debug(TAG, "startScan")
                val filter = ScanFilter.Builder().build()
                adapter?.bluetoothLeScanner?.startScan(listOf(filter), scanSettings, this)
            }
        } catch (e: Exception) {
            SdkLog.debug(TAG, "failed startScan()")
        }
        return channel
    }

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        try {
            // stopScan can throw while the adapter is turning off; that exception is caught and
            // only logged.
            adapter?.bluetoothLeScanner?.stopScan(this)
        } catch (e: RuntimeException) {
            SdkLog.debug(TAG, "done stop.")
        }
        // Once closed, later sends from pending callbacks throw ClosedSendChannelException, which
        // onBatchScanResults catches.
        channel?.close()
    }

    /**
     * For example, 40 results are sorted by RSSI, strongest first, and only the top 30 are kept.
     */
    private fun filterCount(list: List<ScanResult>): List<ScanResult> {
        return list.sortedByDescending { scanResult ->
            scanResult.rssi
        }.take(CUT_OFF_COUNT)
    }

    /**
     * The bound is inclusive: -100 passes and -101 is dropped.
     */
    private fun filterRssi(list: List<ScanResult>): List<ScanResult> {
        return list.filter { scanResult ->
            scanResult.rssi >= CUT_OFF_RSSI
        }
    }

    override fun onBatchScanResults(results: List<ScanResult>?) {
        super.onBatchScanResults(results)
        SdkLog.debug(TAG, "onBatchScanResults. results=${results?.size}")
        if (results == null) return

        // The RSSI filter runs before the cap, so the 30 kept are the strongest of those that
        // passed. An empty batch sends nothing.
        val list = filterCount(filterRssi(results))
        if (list.isEmpty()) return

        // With no scope set, the batch is silently discarded.
        scope?.launch {
            try {
                channel?.send(list)
            } catch (ignored: ClosedSendChannelException) {
                SdkLog.debug(TAG, "closed send channel.")
            } catch (ignored: CancellationException) {
                SdkLog.debug(TAG, "cancellation.")
            } catch (e: Throwable) {
                SdkLog.warn(
                    TAG,
                    "sensor error.",
                    e
                )
            }
        }
    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        SdkLog.debug(TAG, "onScanFailed. errorCode=$errorCode")
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)
        SdkLog.debug(TAG, "onScanResult. result=$result")
        SdkLog.debug(TAG, "FilteringSupported: ${adapter?.isOffloadedFilteringSupported}")
        SdkLog.debug(TAG, "ScanBatchingSupported: ${adapter?.isOffloadedScanBatchingSupported}")
        if (result != null) {
            // A single result goes through the same filtering and sending path as a batch.
            onBatchScanResults(listOf(result))
        }
    }

    companion object {
        private const val TAG = "BleModelImpl"
        /**
         * Used as the scan report delay: 7 seconds, or 7000 ms.
         */
        private val BLE_REQUEST_INTERVAL = TimeUnit.SECONDS.toMillis(7)
        private const val CUT_OFF_COUNT = 30
        private const val CUT_OFF_RSSI = -100
    }
}
