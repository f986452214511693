/*
 * Parses the HTTP response body as JSON once, in the constructor. It exposes the average price,
 * two messages and a link as read-only nullable properties. Parsing runs in a fixed order inside
 * one try block, so any failure is logged and leaves that field and all later ones null.
 */
package mycar

import jp.co.weltalin.android.apps.navi.utility.DebugLog
import okhttp3.Response
import org.json.JSONObject

class GasolinePriceResponse(response: Response?) {

    private var json: JSONObject? = null
    var rawJson: String? = null
        private set
    var japaneseAveragePrice: Double? = null
        private set
    var alertMessage: String? = null
        private set
    var noticeMessage: String? = null
        private set
    var linkText: String? = null
        private set
    var linkUrl: String? = null
        private set

    init {
        try {
            rawJson = response?.body()?.string()
            if (rawJson != null) {
                json = JSONObject(rawJson)
            }

            json?.let {
                it.optJSONObject("gasolinePrice")?.let { gasolinePrice ->
                    japaneseAveragePrice = gasolinePrice.getDouble("japaneseAveragePrice")
                }

                it.optJSONObject("message")?.let { message ->
                    alertMessage = message.takeIf { !it.isNull("alertMessage") }
                            ?.optString("alertMessage")

                    noticeMessage = message.takeIf { !it.isNull("noticeMessage") }
                            ?.optString("noticeMessage")
                }

                it.optJSONObject("linkMessage")?.let { linkMessage ->
                    linkText = linkMessage.takeIf { !it.isNull("text") }?.optString("text")

                    linkUrl = linkMessage.takeIf { !it.isNull("linkurl") }?.optString("linkurl")
                }
            }
        } catch (e: Exception) {
            DebugLog.logInfo(e)
        }
    }

    /**
     * Reads the stored object again and returns null when parsing failed or the key is absent.
     */
    fun getLinkMessage(): JSONObject? {
        return json?.optJSONObject("linkMessage")
    }
    companion object{

    }
}
