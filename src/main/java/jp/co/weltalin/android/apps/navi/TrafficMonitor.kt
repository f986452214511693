/*
 * Reports the app's total received plus sent bytes from the `TrafficStats` per-UID counters. The
 * UID is looked up from the package manager when an instance is built and stored in a companion
 * field. `obtain` returns one shared instance, created with the first context passed.
 */
package jp.co.weltalin.android.apps.navi

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.TrafficStats
import jp.co.weltalin.android.apps.navi.utility.DebugLog

/**
 * アプリの通信量を取得するクラス
 */
class TrafficMonitor(private val mContext: Context) {
    private val rxBytes: Long
        get() {
            val bytes = TrafficStats.getUidRxBytes(uid)
            // -1 is `TrafficStats`' unsupported marker; it is passed through so `getTotalBytes`
            // can detect it.
            return if (bytes == -1L) -1 else bytes
        }
    private val txBytes: Long
        get() {
            val bytes = TrafficStats.getUidTxBytes(uid)
            return if (bytes == -1L) -1 else bytes
        }

    @get:SuppressLint("WrongConstant")
    private val appUid: Int
        get() = try {
            val info = mContext.packageManager.getApplicationInfo(mContext.packageName,
                    PackageManager.GET_ACTIVITIES)
            info.uid
        } catch (e: PackageManager.NameNotFoundException) {
            DebugLog.logException(e)
            -1
        }

    /**
     * 受信量及び送信量の合計を返します。
     *
     * @return バイト数(取得できない場合は-1)
     */
    fun getTotalBytes(): Long {
        val rx = rxBytes
        val tx = txBytes

        // Example: rx 1000 and tx 200 give 1200. If either is -1, the result is -1 whatever the
        // other value.
        return if (rx == -1L || tx == -1L) {
            -1
        } else rx + tx

    }

    companion object {
        private var uid = 0
        @SuppressLint("StaticFieldLeak")
        private var instance: TrafficMonitor? = null

        /**
         * Once an instance exists, later contexts are ignored. The check-then-create is not
         * synchronized.
         */
        fun obtain(context: Context): TrafficMonitor? {
            if (instance == null) {
                instance = TrafficMonitor(context)
            }
            return instance
        }
    }

    init {
        // `uid` is shared by all instances, so each new instance overwrites it.
        uid = appUid
    }
}
