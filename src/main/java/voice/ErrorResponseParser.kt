package voice

import org.json.JSONObject

/**
 * Reads the error body of the recognition API: {"error": {"status": 400, "code": "...",
 * "message": "..."}}. A body that is not such JSON gives an error with no fields.
 */
object ErrorResponseParser {
    fun parseError(body: String): VoiceApiError {
        return try {
            val json = JSONObject(body)
            val error = json.optJSONObject("error") ?: json
            VoiceApiError(
                status = if (error.has("status")) error.optInt("status") else null,
                code = error.optString("code").takeIf { error.has("code") },
                message = error.optString("message").takeIf { error.has("message") }
            )
        } catch (e: Exception) {
            VoiceApiError(null, null, null)
        }
    }
}
