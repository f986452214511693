/*
 * Wraps the points of one moment under the JSON key Points for both Moshi and Jackson.
 */
package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

data class Moment(
        @Json(name = "Points")
        @JsonProperty("Points")
        override val points: List<Point>
) : MomentInterface<Point>
