/*
 * Builds the detail text of a row from the gasStationInfoList fields under supplements. For the
 * business-hour tag it prefers the 24-hour entry, and otherwise joins the hours with the first
 * hour comment. Every other tag is read straight through.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import org.json.JSONObject

/**
 * ガソリンスタンド情報の行(営業時間は24時間営業・営業時間・コメントから組み立てる)
 */
class BusinessHourRow(name: String?, tag: String?) : TextDetailRow(name, tag) {
    override fun getDetailText(poiInfo: JSONObject, tag: String): String {
        if (BUSINESS_HOUR == tag) {
            var h24 = PoiSupplementReader.getGasStationInfo(
                poiInfo,
                GAS_OPEN_TWENTY_FOUR_HOURS
            )
            // Any non-empty 24-hour entry wins outright, so the hours and the comment are not
            // shown at all.
            if (h24.isNotEmpty()) {
                return h24
            }
            var hour = PoiSupplementReader.getGasStationInfo(poiInfo, BUSINESS_HOUR)
            val tip: String = PoiSupplementReader.getGasStationInfo(
                poiInfo,
                GAS_OPEN_HOUR_COMMENT1
            )
            // Example: hours "8:00-20:00" with comment "Closed Sun" become "8:00-20:00\nClosed
            // Sun". A comment alone is shown by itself, and with neither the result is empty.
            if (tip.isNotEmpty() && hour.isNotEmpty()) {
                hour = """
                    $hour
                    $tip
                    """.trimIndent()
            } else if (tip.isNotEmpty()) {
                hour = tip
            }
            return hour
        }
        return PoiSupplementReader.getGasStationInfo(poiInfo, tag)
    }

    companion object {
        private const val BUSINESS_HOUR = "businessHour"
        private const val GAS_OPEN_TWENTY_FOUR_HOURS = "openTwentyFourHours"
        private const val GAS_OPEN_HOUR_COMMENT1 = "openHourComment1"
    }
}
