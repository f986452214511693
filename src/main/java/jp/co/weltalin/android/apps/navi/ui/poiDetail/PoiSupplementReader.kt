/*
 * Reads single values from the supplements object of a POI. It returns false or an empty string
 * whenever an object along the path is missing.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import org.json.JSONObject
import util.TextUtil

internal object PoiSupplementReader {

    fun hasSupplement(poiInfo: JSONObject, supplement: String?): Boolean {
        val supplements = poiInfo.optJSONObject("supplements") ?: return false
        // privilegeFlag lives inside the jaf object, while any other flag is read from supplements
        // itself.
        if ("privilegeFlag" == supplement) {
            val jaf = supplements.optJSONObject("jaf") ?: return false
            return jaf.optBoolean(supplement)
        }
        return supplements.optBoolean(supplement)
    }

    fun getGasStationInfo(poiInfo: JSONObject, key: String): String {
        val supplements = poiInfo.optJSONObject("supplements") ?: return ""
        val gasStationInfoList = supplements.optJSONObject("gasStationInfoList") ?: return ""
        var value = ""
        // An explicit JSON null leaves the value empty, and the next check also clears a value
        // that reads "null" as text.
        if (!gasStationInfoList.isNull(key)) {
            value = gasStationInfoList.optString(key)
        }
        if (TextUtil.isSameText(value, "null")) {
            value = ""
        }
        // HTML line breaks become newlines, so "9:00</br>18:00" gives two lines.
        value = value.replace("</br>", "\n")
        return value
    }

    fun getSupplementValue(poiInfo: JSONObject, key: String): String {
        val supplements = poiInfo.optJSONObject("supplements") ?: return ""
        if ("parkingReservationUrl" == key) {
            val reservation = supplements.optJSONObject("parkingReservationUrl") ?: return ""
            // The sp URL is used when it is non-empty, otherwise the pc URL.
            return reservation.optString("sp").ifEmpty { reservation.optString("pc") }
        }
        return supplements.optString(key)
    }

    fun getJafValue(poiInfo: JSONObject, key: String): String {
        val supplements = poiInfo.optJSONObject("supplements") ?: return ""
        val value = supplements.optJSONObject("jaf") ?: return ""
        // Every jaf value reads as empty unless the jaf privilegeFlag is true.
        if (!hasSupplement(poiInfo, "privilegeFlag")) {
            return ""
        }
        return value.optString(key)
    }
}
