/*
 * The same time conversion and display formatting for Wi-Fi scan results, whose scan timestamp is
 * in microseconds since boot.
 */
package jp.co.weltalin.android.haas.storevisit.common.model

import android.net.wifi.ScanResult
import android.os.SystemClock

val List<ScanResult>.maxUnixTime: Long?
    get() = this.map {
        it.unixTime
    }.lastOrNull()

// スキャン時刻(bootからのマイクロ秒)をUnix時間(ミリ秒)に変換
val ScanResult.unixTime: Long
    get() {
        val currentTimeStamp = System.currentTimeMillis()
        val currentSystemeTimeStamp = SystemClock.elapsedRealtime() // bootからの時間
        // Dividing microseconds by 1000 gives ms: timestamp 40,000,000 is 40,000 ms, so with
        // uptime 50,000 ms the scan lies 10,000 ms before now.
        val bootTimeFromUnix = currentTimeStamp - (currentSystemeTimeStamp - (this.timestamp / 1000))
        return bootTimeFromUnix
    }

fun List<ScanResult>.toStringList(): ArrayList<String> {
    val list = ArrayList<String>()
    this.forEach {
        val sb = StringBuilder()
        sb.append(it.BSSID)
        sb.append(",   ")
        sb.append(it.level)
        sb.append(",  ")
        sb.append(it.frequency)
        sb.append(",  ")
        sb.append(it.SSID)
        sb.append("                                      ")
        list.add(sb.toString())
    }
    return list
}
