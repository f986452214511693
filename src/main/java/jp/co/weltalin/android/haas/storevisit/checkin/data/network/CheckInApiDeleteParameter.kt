/*
 * Request body for deleting a check-in, serialised by Moshi under the key "Cassette".
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.network

import com.squareup.moshi.Json

data class CheckInApiDeleteParameter(
    @Json(name = "Cassette") val cassette: String
)
