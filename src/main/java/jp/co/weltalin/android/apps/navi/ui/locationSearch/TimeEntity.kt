/*
 * Gson-mapped opening range, with times read as hour×100+minute, so 930 is 9:30.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TimeEntity(
        @SerializedName("start") @Expose val start: Int,
        @SerializedName("end") @Expose val end: Int
) : Serializable
