/*
 * Returns the share url of a POI. It returns an empty string when the share object or url is
 * missing or empty, or when the url is the text "null".
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import org.json.JSONObject

internal object ShareUrlExtractor {
    fun getShareUrl(poiInfo: JSONObject): String {
        val share = poiInfo.optJSONObject("share")
        if (share != null) {
            return share.optString("url").takeIf {
                !it.isNullOrEmpty() && JSONObject.NULL.toString() != it
            } ?: ""
        }
        return ""
    }
}
