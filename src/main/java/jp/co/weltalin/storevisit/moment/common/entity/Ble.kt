/*
 * Holds one BLE observation; paired Moshi and Jackson annotations give each field the same
 * capitalised JSON key, so both libraries share one format.
 */
package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

data class Ble (
        @Json(name = "Name")
        @JsonProperty("Name")
        val name: String,
        @Json(name = "Address")
        @JsonProperty("Address")
        val address: String,
        @Json(name = "RSSI")
        @JsonProperty("RSSI")
        val rssi: Int,
        @Json(name = "Adv")
        @JsonProperty("Adv")
        val adv: String
)
