/*
 * Finds one text value in the modules array of a POI by a type key. Every module is scanned, and a
 * later match overwrites an earlier one, so the last matching module wins. title001, tag001 and
 * ev001 modules match on their own type. Any other key is looked up in the rows of info001
 * modules. Returns an empty string when nothing matches.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import jp.co.weltalin.android.apps.navi.ui.locationSearch.JsonStringReader
import org.json.JSONObject

internal object PoiModuleParser {

    fun getModuleText(poiInfo: JSONObject, typeKey: String): String {
        val modules = poiInfo.optJSONArray("modules") ?: return ""
        var text = ""
        for (i in 0 until modules.length()) {
            val module = modules.optJSONObject(i) ?: continue
            val typeStr = module.optString("type") ?: continue
            // The typeKey check is repeated in each branch, so a title001 module only counts when
            // that key was asked for.
            if ("title001" == typeKey && typeKey == typeStr) {
                val contents = module.optJSONObject("contents")
                if (contents != null) {
                    text = JsonStringReader.optStringOrEmpty(contents, "genre")
                }
            } else if ("tag001" == typeKey && typeKey == typeStr) {
                val contents = module.optJSONObject("contents") ?: continue
                val tags = contents.optJSONArray("tags") ?: continue
                // The first tags entry that is a JSON object supplies the text, and the break
                // stops after it.
                for (j in 0 until tags.length()) {
                    val tag = tags.optJSONObject(j) ?: continue
                    text = JsonStringReader.optStringOrEmpty(tag, "text")
                    break
                }
            } else if ("ev001" == typeKey && typeKey == typeStr) {
                text = JsonStringReader.optStringOrEmpty(module, "contents")
            } else if ("info001" == typeStr) {
                val contents = module.optJSONObject("contents") ?: continue
                val rows = contents.optJSONArray("rows") ?: continue
                if (rows.length() == 0) {
                    continue
                }

                for (j in 0 until rows.length()) {
                    val row = rows.optJSONObject(j)
                    if (typeKey == row.optString("type")) {
                        val values = row.optJSONArray("values")
                        if (values == null || values.length() == 0) {
                            continue
                        }
                        // haveTrue marks the first label, which replaces text. Later labels are
                        // appended after a newline, so "A" then "B" gives "A\nB".
                        var haveTrue = true
                        for (k in 0 until values.length()) {
                            val value = values.optJSONObject(k) ?: continue
                            if ("copyright" == typeKey) {
                                val label = value.optJSONObject("label") ?: continue
                                if (label.isNull("text")) {
                                    continue
                                }
                                val labelText = JsonStringReader.optStringOrEmpty(label, "text")
                                if (haveTrue) {
                                    text = labelText
                                    haveTrue = false
                                } else {
                                    text = text + "\n" + labelText
                                }
                            } else {
                                text = JsonStringReader.optStringOrEmpty(value, "text")
                            }
                        }
                    }
                }
            }
        }
        return text
    }
}
