/*
 * Parses a JSON string into a ConfigResult. Malformed JSON, or a missing termId, sessionId or
 * uttId, makes org.json throw JSONException.
 */
package app.json

import org.json.JSONObject

object ConfigResultParser {
    fun parse(value: String): ConfigResult {
        val json = JSONObject(value)
        val termId = json.getString("termId")
        val sessionId = json.getString("sessionId")
        val uttId = json.getString("uttId")

        return ConfigResult(termId, sessionId, uttId)
    }
}
