/*
 * Holds optional recognizer settings and turns them into a JSON object. Every null setting is
 * simply absent from that object, since putOpt skips null values. This builds the nested
 * recognizerConf object that RecognizerRequestConfig sends, and the companion helper converts the
 * user dictionary.
 */
package app.json

import jp.co.weltalin.android.velvovik2.recognizer.config.RecognizeDomain
import jp.co.weltalin.android.velvovik2.recognizer.config.TextNormalizer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every parameter defaults to null, so a bare RecognizerConf() serializes to an empty object {}.
 */
class RecognizerConf(
  private val domain: RecognizeDomain? = null,
  private val partialDecoding: Boolean? = null,
  private val nBestSize: Int? = null,
  private val textNormalizer: TextNormalizer? = null,
  private val profanityFilter: Boolean? = null,
  private val optInLogging: Boolean? = null,
  private val startTimeOffset: Int? = null,
  private val wakewordStartTime: Int? = null,
  private val wakewordEndTime: Int? = null,
  private val wakewordEndMargin: Int? = null,
  private val outputDetail: Boolean? = null,
  private val outputRaw: Boolean? = null,
  private val userDic: List<Pair<String, String>>? = null,
  private val extraParams: String? = null
) {

  fun toJson(): JSONObject {
    val json = JSONObject()
    json.putOpt("domain", domain?.name)
    json.putOpt("partialDecoding", partialDecoding)
    json.putOpt("nBestSize", nBestSize)
    // domain is written by its name property and textNormalizer by its value property, and each is
    // left out when null.
    json.putOpt("textNormalizer", textNormalizer?.value)
    json.putOpt("profanityFilter", profanityFilter)
    json.putOpt("optInLogging", optInLogging)
    json.putOpt("startTimeOffset", startTimeOffset)
    json.putOpt("wakewordStartTime", wakewordStartTime)
    json.putOpt("wakewordEndTime", wakewordEndTime)
    json.putOpt("wakewordEndMargin", wakewordEndMargin)
    json.putOpt("outputDetail", outputDetail)
    json.putOpt("outputRaw", outputRaw)
    json.putOpt("userDic", userDic?.let { RecognizerConf.toJsonArray(it) })
    json.putOpt("extraParams", extraParams)
    return json
  }

  companion object {
    fun toJsonArray(userDic: List<Pair<String, String>>): JSONArray {
      val array = JSONArray()
      // Each pair becomes its own single-key object, so duplicate keys stay as separate entries
      // and order is kept. For example, [("foo","bar"),("foo","baz")] gives
      // [{"foo":"bar"},{"foo":"baz"}].
      val list = userDic.map { JSONObject().putOpt(it.first, it.second) }
      list.forEach { array.put(it) }
      return array
    }
  }
}
