/*
 * Wraps a recognizer request config as {"config": ...} and returns it as a JSON string.
 */
package app.json

import org.json.JSONObject

data class ConfigApiParams(private val config: RecognizerRequestConfig) {

    fun toJsonString(): String {
        val json = JSONObject()
        json.put("config", config.toJson())
        return json.toString()
    }

}
