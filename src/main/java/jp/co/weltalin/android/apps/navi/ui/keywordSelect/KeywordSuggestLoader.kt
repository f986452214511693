/*
 * Sends one suggestion request for a fixed query and hands the parsed result to a
 * KeywordSelectFragment. fetchSuggestions builds the query parameters and location headers, starts
 * an asynchronous JSON request and keeps it in request so that cancel() can stop it. When the
 * response arrives, the callback parses the same JSON twice: once into a list of SuggestItem and
 * once for the zero-match result id. Both go to the fragment set through setFragment. If no
 * fragment is set, the response is dropped. Parse failures are logged and produce an empty list or
 * an empty id rather than throwing.
 */
package jp.co.weltalin.android.apps.navi.ui.keywordSelect

import android.content.Context
import ajax.AjaxConfig
import ajax.AjaxRequests
import ajax.AjaxTask
import ajax.JsonCallback
import jp.co.weltalin.android.apps.navi.connection.specific.APILocalSuggest
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import jp.co.weltalin.android.apps.navi.utility.HtmlUtils
import jp.co.weltalin.android.customlog.CustomLogPvRequest
import org.json.JSONException
import org.json.JSONObject

class KeywordSuggestLoader(private val mContext: Context, val query: String) {

    /**
     * Holds only the latest task, so a second fetchSuggestions call replaces it and cancel() then
     * stops only that newer request.
     */
    private var request: AjaxTask? = null
    /**
     * Stays null until setFragment is called; results arriving while it is null are discarded.
     */
    private var fragment: KeywordSelectFragment? = null

    /**
     * Does nothing if no request has been started yet.
     */
    fun cancel() {
        request?.cancel(true)
    }

    fun fetchSuggestions(pLocation: LatLng?, cLocation: LatLng?, kn: String?): Unit {
        val setting = APILocalSuggest.API.createDefaultSetting()
        setting.setCacheTime(0)
        setting.addQueryParam(".src", "carnavi_smp-android_search")
        setting.addQueryParam("query", query)
        // A missing cookie is sent as an empty user_id rather than leaving the parameter out.
        val user_id = CustomLogPvRequest(mContext).eiCookie ?: ""
        setting.addQueryParam("user_id", user_id)
        setting.addQueryParam("results", "20")
        setting.addQueryParam("ki", kn ?: "")
        setting.addQueryParam("qac", "1")
        // Without a user location the user headers are sent empty, but the map headers below fall
        // back to fixed coordinates, so the map position is always present.
        setting.addHeader("X-YSPA-GEOLOCATION-USER-LAT", pLocation?.latitude?.toString() ?: "")
        setting.addHeader("X-YSPA-GEOLOCATION-USER-LON", pLocation?.longitude?.toString() ?: "")
        setting.addHeader("X-YSPA-GEOLOCATION-MAP-LAT", cLocation?.latitude?.toString() ?: "35.665627")
        setting.addHeader("X-YSPA-GEOLOCATION-MAP-LON", cLocation?.longitude?.toString() ?: "139.730738")

        request = AjaxRequests.execJson(mContext, setting, object : JsonCallback {
            // The exception argument is not read; on failure jsonObject is normally null, which
            // yields an empty list and an empty id.
            override fun onCallbackAjax(jsonObject: JSONObject?, e: java.lang.Exception?, setting: AjaxConfig) {
                // pLocation is passed through so that each located item gets the user position as
                // its toLocation.
                val list = parseSuggestions(jsonObject, pLocation)
                fragment?.onFetchSuggest(list, parseResultId(jsonObject))
            }

            override fun onCancelledAjax(setting: AjaxConfig) {
                // NOP.
            }
        })
    }

    private fun parseResultId(json: JSONObject?): String {
        json?.let {
            try {
                val resultSet = json.getJSONObject("ResultSet")
                val resultId = resultSet.getString("@id")
                val results = resultSet.getJSONObject("Results")
                val resultList = results.optJSONArray("Result")
                if (resultList != null && resultList.length() == 0) {
                    return resultId
                }
            } catch (e : JSONException) {
                DebugLog.logException(e)
            }
        }
        return ""
    }

    private fun parseSuggestions(json: JSONObject?, pLocation: LatLng?): ArrayList<SuggestItem> {
        val suggestList = ArrayList<SuggestItem>()
        json?.let {
            try {
                val resultSet = json.getJSONObject("ResultSet")
                val queryTerm = resultSet.getString("OrigQuery")
                val resultId = resultSet.getString("@id")
                val results = resultSet.getJSONObject("Results")
                val resultList = results.optJSONArray("Result") ?: return suggestList

                val listCount = resultList.length()
                for (i in 0 until listCount) {
                    try {
                        // Reparses the element's string form, so elements that are either nested
                        // objects or JSON-encoded strings both become a JSONObject.
                        val result = JSONObject(resultList.getString(i))
                        val item = SuggestItem()

                        var name = result.optString("title", "")
                        name = HtmlUtils.unescapeHtml(name)
                        item.type = SuggestType.convert(result.optString("type"))
                        if (item.type == SuggestType.Address) {
                            // Full-width spaces are stripped only from address-type titles.
                            name = name.replace("　", "")
                        }
                        item.note = name
                        item.name = name
                        item.address = result.optString("address")
                        item.areaName = result.optString("gid")
                        val districtCode = result.optString("ac")
                        val municipalyCode = result.optString("gc")
                        // Geometry is optional: if it is missing or not numeric, fromLocation and
                        // toLocation both stay unset and the item is still added.
                        try {
                            val lat = result.getJSONObject("geometry").getDouble("lat")
                            val lon = result.getJSONObject("geometry").getDouble("lon")
                            item.fromLocation = LatLng(lat, lon)
                            item.toLocation = pLocation
                        } catch (e: Exception) {
                        }

                        // Every item carries the response's original query and result id, not
                        // values of its own.
                        item.reading = queryTerm
                        item.label = resultId
                        suggestList.add(item)
                    } catch (e: Exception) {
                        DebugLog.logException(e)
                    }
                }
            } catch (e: JSONException) {
                DebugLog.logException(e)
            }
        }
        return suggestList
    }

    fun setFragment(fragment: KeywordSelectFragment?) {
        this.fragment = fragment
    }

}
