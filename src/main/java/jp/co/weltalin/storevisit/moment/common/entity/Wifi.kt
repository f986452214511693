/*
 * Holds one Wi-Fi scan result of SSID, BSSID, signal strength and frequency, with matching Moshi
 * and Jackson annotations giving both libraries the same capitalised keys.
 */
package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

data class Wifi (
        @Json(name = "SSID")
        @JsonProperty("SSID")
        val ssid: String,
        @Json(name = "BSSID")
        @JsonProperty("BSSID")
        val bssid: String,
        @Json(name = "RSSI")
        @JsonProperty("RSSI")
        val rssi: Int,
        @Json(name = "Frequency")
        @JsonProperty("Frequency")
        val frequency: Int
)
