/*
 * Helpers used to compare Wi-Fi scans: RSSI rescaling, zero-safe division, BSSID filtering and
 * tolerant matching of scan entries.
 */
package jp.co.weltalin.storevisit.moment.common.function

import jp.co.weltalin.storevisit.moment.common.entity.Wifi
import jp.co.weltalin.storevisit.moment.common.entity.WifiSetObject
import kotlin.math.abs

const val GL_BIT: Int = 0x1
const val CUT_OFF_RSSI: Int = -99 + 4

/**
 * -60 becomes 35; any value at or below -95 becomes 0.
 */
fun tweakRssi(rssi: Int): Int = if (rssi > CUT_OFF_RSSI) rssi - CUT_OFF_RSSI else 0

fun divOrZero(a: Number, b: Number): Double {
    val d = b.toDouble()
    return if (d > 0.0) a.toDouble() / d else 0.0
}

fun List<Wifi>.bssids(): List<String> = this.map { it.bssid }

/**
 * Drops BSSIDs whose first hex octet has bit 1 set: "02" gives 2 ushr 1 = 1 and is dropped, while
 * "00" is kept.
 */
fun List<Wifi>.filterGlobalAddress(): List<Wifi> =
    this.filter { wifi ->
        wifi.bssid.length > 2 &&
            ((wifi.bssid.substring(0, 2).toLong(16) ushr 1).and(GL_BIT.toLong())) == 0L
    }

fun WifiSetObject.equal(other: WifiSetObject, withInRssi: Double): Boolean =
    this.bssid == other.bssid && abs(this.rssi - other.rssi).toDouble() <= withInRssi

/**
 * Collects only elements of the receiver, each one once it matches any element of other.
 */
fun List<WifiSetObject>.intersect(other: List<WifiSetObject>, withInRssi: Double): Set<WifiSetObject> {
    val result: MutableSet<WifiSetObject> = mutableSetOf()
    this.forEach { a ->
        other.forEach { b ->
            if (a.equal(b, withInRssi)) {
                result.add(a)
            }
        }
    }
    return result
}
