/*
 * Turns an ad-server JSON response body into an AagResponseData. parse reads each top-level key
 * through small helpers that catch JSONException, log a warning and fall back to null for strings,
 * -1 for integers, or a skipped entry for array items, so a missing or mistyped field never stops
 * parsing. Only a blank body (null result) or text that is not a JSON object (thrown exception)
 * ends it early.
 */
package ads.aag

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import yjad.util.Logger

class AagResponseParser {

    /**
     * Yields -1 when the key is absent, holds JSON null, or cannot be read as an int, so -1 serves
     * as the "missing" marker that matches the AagResponseData defaults.
     */
    private fun parseInt(jsonObject: JSONObject, key: String): Int {
        var value = -1
        try {
            if (!jsonObject.isNull(key)) {
                value = jsonObject.getInt(key)
            }
        } catch (e: JSONException) {
            Logger.warn("Failed to parse response : $key")
            Logger.warn(e.toString())
        }
        return value
    }

    private fun parseJsonArray(jsonObject: JSONObject, key: String): JSONArray? {
        var array: JSONArray? = null
        try {
            if (!jsonObject.isNull(key)) {
                array = jsonObject.getJSONArray(key)
            }
        } catch (e: JSONException) {
            Logger.warn("Failed to parse response : $key")
            Logger.warn(e.toString())
        }
        return array
    }

    private fun parseStringAt(jsonArray: JSONArray, index: Int, key: String): String? {
        return try {
            jsonArray.getString(index)
        } catch (e: JSONException) {
            Logger.warn("Failed to parse response $key[$index]")
            Logger.warn(e.toString())
            null
        }
    }

    private fun parseString(jsonObject: JSONObject, key: String): String? {
        var value: String? = null
        try {
            if (!jsonObject.isNull(key)) {
                value = jsonObject.getString(key)
            }
        } catch (e: JSONException) {
            Logger.warn("Failed to parse response : $key")
            Logger.warn(e.toString())
        }
        return value
    }

    @Throws(JSONException::class)
    fun parse(jsonString: String): AagResponseData? {
        if (jsonString.isBlank()) {
            return null
        }

        // Throws JSONException for malformed text or a non-object root, and this is the only
        // failure parse passes on to its caller.
        val root = JSONObject(jsonString)
        val yjNativeAdJSON = root

        val adUnitId = parseString(yjNativeAdJSON, "adunit_id")
        val adType = parseString(yjNativeAdJSON, "adtype")
        val responseCode = parseInt(yjNativeAdJSON, "response_code")
        val message = parseString(yjNativeAdJSON, "message")
        val requestId = parseString(yjNativeAdJSON, "request_id")
        // On Android's org.json, getString renders a nested object or array as its JSON text, so
        // ads can arrive as a raw JSON string to be parsed later.
        val adJsonString = parseString(yjNativeAdJSON, "ads")
        val adNum = parseInt(yjNativeAdJSON, "ad_num")
        val status = parseString(yjNativeAdJSON, "status")
        val omsdkJs = parseString(yjNativeAdJSON, "omsdk_js")

        val mimpsList = ArrayList<String>()
        val mimpsJsonArray = parseJsonArray(yjNativeAdJSON, "mimps")
        if (mimpsJsonArray != null) {
            val mimpsCount = mimpsJsonArray.length()
            if (mimpsCount > 0) {
                for (i in 0 until mimpsCount) {
                    // Unreadable entries are skipped rather than stored, so the list keeps source
                    // order but can be shorter than the array; for example, 3 entries with one
                    // failure yield 2 items.
                    val mimpsValue = parseStringAt(mimpsJsonArray, i, "mimps")
                    if (mimpsValue != null) {
                        mimpsList.add(mimpsValue)
                    }
                }
            }
        }

        // Blank values such as "" or "  " are turned into null, so callers need only a null check.
        var latencyLogUrl = parseString(yjNativeAdJSON, "latency_log_url")
        if (latencyLogUrl == null || latencyLogUrl.isBlank()) {
            latencyLogUrl = null
        }

        return AagResponseData(
            adUnitId,
            adType,
            responseCode,
            message,
            adJsonString,
            adNum,
            status,
            requestId,
            omsdkJs,
            mimpsList,
            latencyLogUrl
        )
    }
}
