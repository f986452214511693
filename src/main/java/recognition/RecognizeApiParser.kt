/*
 * Turns a recognition API JSON string into a RecognizeApiResponse tree by recursive descent. parse
 * reads the top object, and each helper reads one level and hands nested objects to the next
 * helper. Required keys use get* calls, which throw JSONException when a key is missing or has the
 * wrong type, so one bad field fails the whole parse. Optional arrays become null rather than an
 * empty list, and optional numbers become null through the NaN check.
 */
package recognition

import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.voicedata.VoiceActivityEventType

import org.json.JSONObject

internal object RecognizeApiParser {
  // optDouble yields NaN when the key is missing or not a number
  private fun parseOptionalDouble(json: JSONObject, key: String): Double? {
    val d = json.optDouble(key)
    return if (d.isNaN()) null else d
  }

  private fun parseDetailResults(json: JSONObject): List<TokenResult>? {
    // A missing or non-array detailResults yields null. Each element must be an object, or
    // getJSONObject throws.
    val arr = json.optJSONArray("detailResults") ?: return null
    return (0 until arr.length()).map { parseTokenResult(arr.getJSONObject(it)) }
  }

  private fun parseFilteredResult(json: JSONObject): FilteredResult {
    return FilteredResult(json.getString("text"))
  }

  private fun parseFilteredResults(json: JSONObject): List<FilteredResult>? {
    val arr = json.optJSONArray("filteredResults") ?: return null
    return (0 until arr.length()).map { parseFilteredResult(arr.getJSONObject(it)) }
  }

  private fun parseRawResults(json: JSONObject): List<TokenResult>? {
    val arr = json.optJSONArray("rawResults") ?: return null
    return (0 until arr.length()).map { parseTokenResult(arr.getJSONObject(it)) }
  }

  private fun parseRecognizeResult(json: JSONObject): RecognizeApiResult {
    // Named arguments tie each key to its field even though the constructor lists the parameters
    // in a different order.
    return RecognizeApiResult(
      index = json.getInt("index"),
      nBestSize = json.getInt("nBestSize"),
      isFinished = json.getBoolean("isFinished"),
      realTimeFactor = parseOptionalDouble(json, "realTimeFactor"),
      voiceActivityEvents = parseVoiceActivityEvents(json),
      transcript = parseTranscript(json)
    )
  }

  private fun parseRecognizeResults(json: JSONObject): List<RecognizeApiResult> {
    // Unlike the optional lists, results is required. An empty array yields an empty list.
    val arr = json.getJSONArray("results")
    return (0 until arr.length()).map { parseRecognizeResult(arr.getJSONObject(it)) }
  }

  private fun parseTranscriptToken(json: JSONObject): TranscriptToken {
    return TranscriptToken(
      json.getString("word"),
      json.getString("pron"),
      parseOptionalDouble(json, "startTime"),
      parseOptionalDouble(json, "endTime")
    )
  }

  private fun parseTokenResult(json: JSONObject): TokenResult {
    return TokenResult(
      parseOptionalDouble(json, "confidence"),
      parseOptionalDouble(json, "acousticModelWeight"),
      parseOptionalDouble(json, "languageModelWeight"),
      parseTranscriptTokens(json)
    )
  }

  private fun parseTranscriptTokens(json: JSONObject): List<TranscriptToken> {
    // tokens is required, so a detail or raw entry without it makes the whole parse throw.
    val arr = json.getJSONArray("tokens")
    return (0 until arr.length()).map { parseTranscriptToken(arr.getJSONObject(it)) }
  }

  private fun parseTranscript(json: JSONObject): Transcript {
    // The transcript object is required, and its four lists are read from inside it rather than
    // from the result object.
    val body = json.getJSONObject("transcript")
    return Transcript(
      parseTranscriptResults(body),
      parseFilteredResults(body),
      parseDetailResults(body),
      parseRawResults(body)
    )
  }

  private fun parseTranscriptResult(json: JSONObject): TranscriptResult {
    return TranscriptResult(
      json.getString("text"),
      json.getString("pron"),
      parseOptionalDouble(json, "confidence")
    )
  }

  private fun parseTranscriptResults(json: JSONObject): List<TranscriptResult> {
    // This is the only transcript list that is required; the other three may be absent.
    val arr = json.getJSONArray("results")
    return (0 until arr.length()).map { parseTranscriptResult(arr.getJSONObject(it)) }
  }

  private fun parseVoiceActivityEvent(json: JSONObject): VoiceActivityEvent {
    return VoiceActivityEvent(
      json.getDouble("time"),
      VoiceActivityEventType.valueOf(json.getString("event"))
    )
  }

  private fun parseVoiceActivityEvents(json: JSONObject): List<VoiceActivityEvent>? {
    val arr = json.optJSONArray("voiceActivityEvents") ?: return null
    return (0 until arr.length()).map { parseVoiceActivityEvent(arr.getJSONObject(it)) }
  }

  fun parse(value: String): RecognizeApiResponse {
    // Throws JSONException if value is not a single JSON object.
    val json = JSONObject(value)
    return RecognizeApiResponse(
      json.getInt("resultIndexNum"),
      parseRecognizeResults(json)
    )
  }
}
