/*
 * Collects Wi-Fi scan results from system broadcasts, filters them and forwards them over a
 * conflated coroutine channel. registerReceiver creates the channel, registers this receiver for
 * Wi-Fi state, network state and scan-result actions, then requests a scan. onReceive reads the
 * manager's current scan results and keeps only global BSSIDs. It then drops any with RSSI below
 * -85 and keeps the 30 strongest. It sends the list only when every entry is newer than the last
 * saved timestamp in SdkPreferences, using the scope from setScope. unregisterReceiver removes the
 * receiver and closes the channel.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.model.unixTime
import jp.co.weltalin.android.haas.storevisit.logging.data.SdkPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@SuppressLint("MissingPermission")
internal class WifiModelImpl(private val context: Context) : BroadcastReceiver(), WifiModel {

    companion object {
        private const val TAG = "WifiModelImpl"

        /**
         * Cap applied after sorting by level, strongest first, so the weakest entries beyond 30
         * are cut.
         */
        private const val CUT_OFF_COUNT = 30
        /**
         * Inclusive threshold: a level of -85 is kept, -86 is dropped.
         */
        private const val CUT_OFF_RSSI = -85
        /**
         * Bit index shifted out of the first BSSID octet in isGlobalAddress.
         */
        private const val GL_BIT = 1
    }

    /**
     * Stays non-null after unregisterReceiver; it is closed instead, so later sends fail and are
     * caught.
     */
    private var channel: Channel<List<ScanResult>>? = null

    private var scope: CoroutineScope? = null

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    /**
     * WIFI dataを上位30件にフィルタリング
     */
    private fun filterCount(wifi: List<ScanResult>): List<ScanResult> = wifi
        .sortedByDescending { it.level }
        .take(CUT_OFF_COUNT)

    /**
     * WIFIのMACアドレスをグローバルアドレスのみにフィルタリング
     */
    private fun filterGlobalAddress(wifi: List<ScanResult>): List<ScanResult> = wifi
        .filter { isGlobalAddress(it.BSSID) }

    /**
     * WIFIの電波強度をフィルタリング
     */
    private fun filterRssi(wifi: List<ScanResult>): List<ScanResult> = wifi
        .filter { it.level >= CUT_OFF_RSSI }

    /**
     * 全てのWIFI dataが前回保存時刻より新しい場合にtrue
     */
    private fun isNotCachedData(wifi: List<ScanResult>): Boolean {
        val lastSavedTimestamp = SdkPreferences(context).lastSavedTimestamp
        // all() on an empty list is true, so when every result was filtered out an empty list is
        // still sent.
        return wifi.all { lastSavedTimestamp < it.unixTime }
    }

    /*
     * グローバルアドレスの判定
     *      先頭オクテットの下位から2ビット目が0ならグローバルアドレスとなる
     */
    internal fun isGlobalAddress(bssid: String): Boolean {
        // A BSSID of two characters or fewer has no full first octet plus separator and counts as
        // not global.
        if (bssid.length <= 2) {
            return false
        }
        // Parses the first two characters as hex. For "0a:…", 0x0a = 1010b; shifted right by 1
        // gives 101b, and its low bit 1 means local. For "00:…" the result is 0, so the address is
        // global.
        val head = bssid.substring(0..1).toLong(16)
        return head.ushr(GL_BIT) and 1L == 0L
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        SdkLog.debug(TAG, "onReceive. action=${intent?.action}")
        // Broadcasts that arrive before any registerReceiver call are ignored.
        channel ?: return

        val wifiManager =
            context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager

        // Filter order is global address, then RSSI, then count. runCatching turns any exception
        // into null, such as a first octet that is not hex, so that broadcast is skipped.
        val results: List<ScanResult>? = runCatching {
            wifiManager
                ?.scanResults
                ?.let { filterCount(filterRssi(filterGlobalAddress(it))) }
        }.getOrNull()

        if (results == null) {
            return
        } else {
            // Without a scope nothing is launched and these results are dropped.
            scope?.launch {
                try {
                    if (isNotCachedData(results)) {
                        SdkLog.debug(TAG, "isNotCachedData")
                        channel?.send(results)
                    } else {
                        SdkLog.debug(TAG, "isCachedData")
                    }
                } catch (t: Throwable) {
                    // A closed channel or cancellation is expected after unregisterReceiver and is
                    // only logged at debug level. Anything else is logged as a warning.
                    when (t) {
                        is ClosedSendChannelException ->
                            SdkLog.debug(TAG, "closed send channel.")
                        is CancellationException ->
                            SdkLog.debug(TAG, "cancellation.")
                        else ->
                            SdkLog.warn(TAG, "sensor error.", t)
                    }
                }
            }
        }
    }

    override suspend fun registerReceiver(): ReceiveChannel<List<ScanResult>> {
        SdkLog.debug(TAG, "registerReceiver")
        // Conflated: a slow consumer only ever sees the newest filtered list, and sends never
        // suspend.
        val channel = Channel<List<ScanResult>>(Channel.CONFLATED)
        this.channel = channel

        IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        }.let {
            // From here on, onReceive runs for each matching broadcast until unregisterReceiver.
            context.registerReceiver(this, it)
        }

        try {
            SdkLog.debug(TAG, "startScan")
            val wifiManager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Failure to start a scan is only logged, and the channel is returned either way.
            @Suppress("DEPRECATION")
            wifiManager.startScan()
        } catch (e: Exception) {
            SdkLog.debug(TAG, "failed startScan()")
        }

        return channel
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        try {
            // Throws IllegalArgumentException if this receiver is not registered, for example on a
            // second call. It is caught so the channel still gets closed.
            context.unregisterReceiver(this)
        } catch (ignore: IllegalArgumentException) {
            SdkLog.debug(TAG, "done stop.")
        }
        channel?.close()
    }
}
