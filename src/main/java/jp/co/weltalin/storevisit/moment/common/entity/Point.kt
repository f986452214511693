/*
 * One timestamped sensor sample with activity, pressure, an optional GPS fix and Wi-Fi and BLE
 * scans, keyed identically for Moshi and Jackson.
 */
package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

/**
 * gps and wifi are var and can be replaced after creation; copy() is shallow, so copies share the
 * same wifi and ble list instances.
 */
data class Point(
        @Json(name = "UUID")
        @JsonProperty("UUID")
        override val uuid: String,
        @Json(name = "Time")
        @JsonProperty("Time")
        override val time: Long,
        @Json(name = "Activity")
        @JsonProperty("Activity")
        override val activity: String,
        @Json(name = "Pressure")
        @JsonProperty("Pressure")
        override val pressure: Double,
        @Json(name = "Gps")
        @JsonProperty("Gps")
        override var gps: Gps?,
        @Json(name = "Wifi")
        @JsonProperty("Wifi")
        override var wifi: List<Wifi>,
        @Json(name = "Ble")
        @JsonProperty("Ble")
        override val ble: List<Ble>
) : PointInterface
