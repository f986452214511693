/*
 * Holds one GPS fix as four doubles; matching Moshi and Jackson annotations let both libraries use
 * the keys Lat, Lon, Accuracy and Altitude.
 */
package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

data class Gps (
        @Json(name = "Lat")
        @JsonProperty("Lat")
        val lat: Double,
        @Json(name = "Lon")
        @JsonProperty("Lon")
        val lon: Double,
        @Json(name = "Accuracy")
        @JsonProperty("Accuracy")
        val accuracy: Double,
        @Json(name = "Altitude")
        @JsonProperty("Altitude")
        val altitude: Double
)
