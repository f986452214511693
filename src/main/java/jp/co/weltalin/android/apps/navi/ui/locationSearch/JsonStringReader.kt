/*
 * Reads a string field, giving "" for both a missing key and JSON null, where optString alone
 * would return the text "null".
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch

import org.json.JSONObject

object JsonStringReader {

    fun optStringOrEmpty(jsonData: JSONObject, key: String?): String {
        if (jsonData.isNull(key)) {
            return ""
        } else {
            return jsonData.optString(key)
        }
    }
}
