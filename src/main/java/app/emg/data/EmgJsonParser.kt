/*
 * Turns a JSON string into an EmergencyBundle of up to three alerts, each read from the Result
 * object under its own top-level key: EMG, EMG2 or EMG3. Each section is parsed on its own. A
 * missing section gives null, and a section that fails to parse is logged and also becomes null,
 * so one bad section doesn't drop the others. Input that isn't a JSON object fails the whole call
 * as a format error that carries the raw input.
 */
package app.emg.data

import android.os.Build
import app.emg.model.EmergencyBundle
import app.emg.model.EmergencyInfo.EvacuationAlert
import app.emg.model.EmergencyInfo.NewsAlert
import app.emg.model.EmergencyInfo.SeismicAlert
import app.emg.model.ImageUrl
import app.log2.Logger
import app.log2.LoggerHolder
import jp.co.weltalin.android.appnativeemg.appnativeemg.exception.EmgException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class EmgJsonParser(
    private val logger: Logger = LoggerHolder.instance.logger
) : ThrowingFunction<String, EmergencyBundle> {

    override fun apply(input: String): EmergencyBundle {
        try {
            val json = JSONObject(input)
            return EmergencyBundle(
                parseEmgResult(json),
                parseEmg2Result(json),
                parseEmg3Result(json)
            )
        } catch (e: Exception) {
            // Every exception in this block is wrapped, including malformed JSON, and the
            // untouched input string is kept for diagnosis.
            throw EmgException.formatError(input, e)
        }
    }

    private fun parseEmgResult(json: JSONObject): SeismicAlert? {
        val result = json.optJSONObject("EMG")?.optJSONObject("Result") ?: return null
        return try {
            // SimpleDateFormat.parse throws on unparsable text rather than returning null. The
            // time becomes epoch milliseconds, and any bad or missing field ends in the catch
            // below.
            val refTime = dateFormat.parse(result.getString("ObservationTime"))!!.time
            // Only the first image whose Area is "99" is kept. A missing Image array or no match
            // leaves the image null. The sequence is lazy, so only entries up to the match must be
            // objects, and a non-object there fails the whole alert.
            SeismicAlert(
                refTime,
                result.getInt("Category"),
                result.getString("MaxSeismicIntensity"),
                result.getString("EpicenterAreaName"),
                result.getString("UrlSmartphone"),
                result.getString("Text"),
                result.optJSONArray("Image")?.let {
                    (0 until it.length())
                        .asSequence()
                        .map { i -> it.getJSONObject(i) }
                        .firstOrNull { o -> o.getString("Area") == "99" }
                        ?.let { o -> ImageUrl(o.getString("Area"), o.getString("Url")) }
                }
            )
        } catch (e: Exception) {
            // The tag is the JSON object's class name. The failure stops here, and this section
            // reads as absent.
            logger.error(json.javaClass.simpleName, e)
            null
        }
    }

    private fun parseEmg2Result(json: JSONObject): EvacuationAlert? {
        val result = json.optJSONObject("EMG2")?.optJSONObject("Result") ?: return null
        return try {
            val refTime = dateFormat.parse(result.getString("RefTime"))!!.time
            // Same shape as the EMG branch, but the time comes from RefTime and the image must
            // have Area "1".
            EvacuationAlert(
                refTime,
                result.getInt("Level"),
                result.getString("UrlSmartphone"),
                result.getString("Text"),
                result.optJSONArray("Image")?.let {
                    (0 until it.length())
                        .asSequence()
                        .map { i -> it.getJSONObject(i) }
                        .firstOrNull { o -> o.getString("Area") == "1" }
                        ?.let { o -> ImageUrl(o.getString("Area"), o.getString("Url")) }
                }
            )
        } catch (e: Exception) {
            logger.error(json.javaClass.simpleName, e)
            null
        }
    }

    private fun parseEmg3Result(json: JSONObject): NewsAlert? {
        val result = json.optJSONObject("EMG3")?.optJSONObject("Result") ?: return null
        return try {
            // ProdRefTime holds epoch seconds as a string and is scaled to milliseconds, so
            // "1500000000" becomes 1500000000000. Article and Url become empty strings when absent
            // or JSON null.
            NewsAlert(
                result.getString("ProdRefTime").toLong() * 1000,
                result.getString("Title"),
                result.getString("Heading"),
                if (result.isNull("Article")) "" else result.getString("Article"),
                if (result.isNull("Url")) "" else result.getString("Url")
            )
        } catch (e: Exception) {
            logger.error(json.javaClass.simpleName, e)
            null
        }
    }

    companion object {
        /**
         * This is a getter, so each access builds a new SimpleDateFormat and no instance is shared
         * between threads. API levels 19–23 use the zone pattern Z, which accepts offsets like
         * +0900, and other levels use X.
         */
        private val dateFormat get() = if (Build.VERSION.SDK_INT in 19..23) {
            SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ", Locale.US)
        } else {
            SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssX", Locale.US)
        }
    }
}
