/*
 * Extensions on BLE scan results that convert each scan's boot-relative timestamp to wall-clock
 * milliseconds, hex-encode its advertisement bytes and format results into display lines.
 */
package jp.co.weltalin.android.haas.storevisit.common.model

import android.bluetooth.le.ScanResult
import android.os.SystemClock


val List<ScanResult>.maxUnixTime: Long?
    get() = this.map {
        it.unixTime
    }.lastOrNull()

// スキャン時刻(bootからのナノ秒)をUnix時間(ミリ秒)に変換
val ScanResult.unixTime: Long
    get() {
        val currentTimeStamp = System.currentTimeMillis()
        val currentSystemeTimeStamp = SystemClock.elapsedRealtime() // bootからの時間
        // Subtracts the scan's age from now: with now 1,000,000 ms, uptime 50,000 ms and
        // timestampNanos 40,000,000,000 (40,000 ms), the result is 990,000.
        val bootTimeFromUnix = currentTimeStamp - (currentSystemeTimeStamp - (this.timestampNanos / 1000000))
        return bootTimeFromUnix
    }

val ScanResult.adv: String
    get() = this.scanRecord?.bytes?.let { it.joinToString("") { b -> "%02x".format(b) } } ?: ""

fun List<ScanResult>.toStringList(): ArrayList<String> {
    val list = ArrayList<String>()
    this.forEach {
        val sb = StringBuilder()
        sb.append(it.device.address)
        sb.append(",   ")
        sb.append(it.rssi)
        sb.append(",   ")
        sb.append(it.device.name)
        sb.append(",   ")
        sb.append(it.adv)
        sb.append("                                      ")
        list.add(sb.toString())
    }
    return list
}
