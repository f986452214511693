/*
 * Fetches a place page for the given gid and takes the last comma-separated entry of its keywords
 * meta tag as the name; it always posts Success, with a null name when fetching or parsing fails.
 */
package jp.co.weltalin.android.haas.debug.domain

import java.io.InputStreamReader
import java.net.URL
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class LoadPoiInfoUseCase : DebugAppUseCase<LoadPoiInfoUseCase.Params, LoadPoiInfoUseCase.Result>() {
    data class Params(val gid: String)
    data class Result(val gid: String, val name: String?)

    /**
     * Streams the page through a pull parser and stops at the first matching meta tag; returns
     * null if the document ends without one.
     */
    private fun URL.parseXML(): String? {
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        InputStreamReader(openStream()).use { xmlInput ->
            parser.setInput(xmlInput)

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (
                    eventType == XmlPullParser.START_TAG &&
                    parser.name == TAG_META &&
                    parser.getAttributeValue(null, KEY_NAME) == VALUE_KEYWORDS
                ) {
                    val keywords = parser.getAttributeValue(null, KEY_CONTENT)
                    // For content "a,b,c" this gives "c"; content without commas is returned
                    // whole.
                    return keywords.split(",").last()
                }
                eventType = parser.next()
            }
        }
        return null
    }

    override suspend fun execute(parameter: Params) {
        val name = try {
            val url = URL(POI_URL.format(parameter.gid))
            url.parseXML()
        } catch (e: Throwable) {
            null
        }
        val data = Result(
            gid = parameter.gid,
            name = name
        )
        result.postValue(DebugAppUseCaseResult.Success(data))
    }

    companion object {
        private const val POI_URL = "https://loco.weltalin.co.jp/place/g-%s"

        private const val TAG_META = "meta"
        private const val KEY_NAME = "name"
        private const val VALUE_KEYWORDS = "keywords"
        private const val KEY_CONTENT = "content"
    }
}
