/*
 * Pairs a BSSID with an RSSI value, without any JSON annotations.
 */
package jp.co.weltalin.storevisit.moment.common.entity

data class WifiSetObject(
    val bssid: String,
    val rssi:Int
)
