/*
 * Builds the URL query string for an ad request, joining name=value pairs with "&". The ad unit ID
 * comes first. The appid, bucket_id and dark_mode pairs follow when they apply, then one
 * options-prefixed pair for each custom parameter. Values are UTF-8 percent-encoded through
 * urlEncode. buildQuery is the only public entry point and returns the assembled string.
 */
package ads.aag

import android.text.TextUtils
import java.net.URLEncoder
import java.io.UnsupportedEncodingException
import yjad.util.Logger

class QueryBuilder {

    private fun appendSeparator(sb:StringBuilder):StringBuilder {
        sb.append("&")
        return sb
    }

    private fun appendParam(sb:StringBuilder, param: String?):StringBuilder {
        // A null param adds nothing, so it arrives here only when encoding failed, and this is
        // logged as a warning.
        if (param != null) {
            sb.append(param)
        } else {
            Logger.warn("Failed to add parameter")
        }
        return sb
    }


    private fun buildQueryString(adUnitId: String, skipAppId: Boolean, bucketId: String?, themeType: Int, customParameters: Map<String, String>?):String {
        val sb = StringBuilder()
        appendParam(sb, formatParam("adunit_id", adUnitId))

        // Unless skipAppId is true, an appid pair follows the ad unit.
        if(!skipAppId) {
            appendSeparator(sb)
            appendParam(sb, formatParam("appid", ""))
        }

        // Null and empty bucket IDs are both left out.
        if(!bucketId.isNullOrEmpty()) {
            appendSeparator(sb)
            appendParam(sb, formatParam("bucket_id", bucketId))
        }
        // A value of -1 means no theme and omits the pair. Any other number, for example 1, adds
        // "dark_mode=1".
        if(themeType != -1) {
            appendSeparator(sb)
            appendParam(sb, formatParam("dark_mode", themeType.toString()))
        }

        if(customParameters != null) {
            for(key in customParameters.keys) {
                // Empty keys are skipped before a separator is written, so they leave nothing in
                // the query.
                if(TextUtils.isEmpty(key)) {
                    continue
                }
                appendSeparator(sb)
                // The key is percent-encoded and prefixed, so the pair {"k": "a b"} becomes
                // "optionsk=a%20b".
                val paramName = "options" + urlEncode("" + key + "")
                val value = customParameters[key]
                if(value != null) {
                    appendParam(sb, formatParam(paramName, value))
                }
            }
        }
        return sb.toString()
    }


    companion object {
    }

    /**
     * URLエンコード
     *
     * @param string 対象文字列
     * @return エンコードした文字列
     */
    private fun urlEncode(string: String): String? {
        // This stays null if UTF-8 encoding throws, and callers treat null as a failed parameter.
        var encoded: String? = null
        try {
            encoded = URLEncoder.encode(string, "UTF-8")
            // URLEncoder produces form encoding, and these replacements move it toward RFC 3986
            // style. A space becomes %20 instead of "+", "*" is escaped as %2A, and "~" is
            // restored from %7E.
            encoded = encoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
        } catch (e: UnsupportedEncodingException) {
            Logger.error("Failed to encode params in UTF-8 : $string")
        }
        return encoded
    }

    /**
     * 渡されたvalueをエンコードし、keyと"="で結合して返す.
     *
     * @param key セットしたいkey
     * @param value セットしたいvalue
     * @return 整形したクエリパラメータ
     */
    private fun formatParam(key: String, value: String): String? {
        // Only the value is encoded here, so callers must pass a key that is already safe. Custom
        // keys are encoded before they arrive.
        val encodedValue = urlEncode(value) ?: return null
        return "$key=$encodedValue"
    }

    /**
     * For example, ad unit "u1" with skipAppId true, no bucket, themeType -1 and no custom
     * parameters gives "adunit_id=u1".
     */
    fun buildQuery(adUnitId: String, skipAppId: Boolean, bucketId: String?, themeType: Int, customParameters: Map<String, String>?):String {
        val sb = StringBuilder()
        appendParam(sb,buildQueryString(adUnitId,skipAppId, bucketId, themeType, customParameters))
        return sb.toString()
    }

}
