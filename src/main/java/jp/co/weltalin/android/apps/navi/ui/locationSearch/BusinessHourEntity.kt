/*
 * Gson-mapped business hours for a place: a possibly null list of time ranges and flags for
 * business holiday, 24-hour opening and public holiday.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BusinessHourEntity(
        @SerializedName("time") @Expose val timeList: List<TimeEntity>?,
        @SerializedName("businessHoliday") @Expose val businessHoliday: Boolean,
        @SerializedName("openTwentyFourHours") @Expose val openTwentyFourHours: Boolean,
        @SerializedName("publicHoliday") @Expose val publicHoliday: Boolean
) : Serializable
