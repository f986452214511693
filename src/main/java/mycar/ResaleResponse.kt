/*
 * Reads the response body into rawJson, parses it and fills a private list of Resale records,
 * logging and swallowing any JSON error. Property initializers and init run in declaration order,
 * so rawJson is already set when the init block reads it.
 */
package mycar

import jp.co.weltalin.android.apps.navi.utility.DebugLog
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ResaleResponse(response: Response?) {

    private val json: JSONObject?
    val rawJson: String? = response?.body()?.string()
    private val resaleItems: ArrayList<Resale> = ArrayList()

    init {

        json = if (rawJson != null) {
            try {
                JSONObject(rawJson)
            } catch (e: JSONException) {
                DebugLog.logInfo(e)
                null
            }
        } else {
            null
        }

        try {
            // A missing update date stops the parsing of the resale items.
            json?.getString("updatedDate")
            val resaleItemArray = json?.getJSONArray("resale")
            resaleItemArray?.let {
                // An item that lacks any field ends the loop, but earlier items stay. With three
                // items where the second lacks minPrice, only the first is kept.
                for (i in 0 until it.length()) {
                    resaleItems.add(
                            Resale(
                                    it.getJSONObject(i).getInt("carId"),
                                    it.getJSONObject(i).getString("resaleType"),
                                    it.getJSONObject(i).getString("popularGrade"),
                                    it.getJSONObject(i).getLong("maxPrice"),
                                    it.getJSONObject(i).getLong("minPrice"))
                    )
                }
            }
        } catch (e: JSONException) {
            DebugLog.logInfo(e)
        }
    }
}
