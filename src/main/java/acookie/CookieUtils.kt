package acookie

import android.util.Log
import org.json.JSONArray
import org.json.JSONException

/**
 * Utility helpers for converting, parsing, and comparing cookie strings.
 *
 * @fun cookieListToJson Serializes a cookie list into JSON array String.
 * @fun parseCookieList Parses a JSON array String into a cookie list.
 * @fun findCookieIndex Finds the index of an existing cookie with matching name/domain/path.
 * @fun parseCookieAttributes Extracts name, domain, and path from a cookie string.
 *
 * クッキー文字列の分解・比較などを行うユーティリティ。
 *
 * @fun cookieListToJson クッキーリストをJSON配列文字列に変換する。
 * @fun parseCookieList JSON配列文字列からクッキーリストを生成する。
 * @fun findCookieIndex name/domain/pathが一致するクッキーのインデックスを返す。
 * @fun parseCookieAttributes クッキー文字列からname/domain/pathを抽出する。
 */
internal object CookieUtils {

    /**
     * Serializes cookie list to JSON string.
     *
     * クッキーリストをJSON文字列に変換する。
     */
    fun cookieListToJson(cookieList: List<String>): String? {
        // Returns null instead of throwing if building the JSON array fails.
        return try {
            val jsonArray = JSONArray()
            for (value in cookieList) {
                jsonArray.put(value)
            }
            jsonArray.toString()
        } catch (e: JSONException) {
            Log.w("YJACookieLibrary", "Failed to create cookies string from cookie list.")
            null
        }
    }

    /**
     * Parses cookie list from JSON string.
     *
     * JSON文字列からクッキーリストを生成する。
     */
    fun parseCookieList(cookies: String?): MutableList<String> {
        // Null or empty input returns an empty list without parsing.
        if (cookies.isNullOrEmpty()) return mutableListOf()
        val cookieList = mutableListOf<String>()
        try {
            val jsonArray = JSONArray(cookies)
            for (i in 0 until jsonArray.length()) {
                cookieList.add(jsonArray.getString(i))
            }
        } catch (e: JSONException) {
            Log.w("YJACookieLibrary", "Failed to create cookie list from cookies.")
            // Malformed JSON returns an empty list and drops any elements already read.
            return mutableListOf()
        }
        return cookieList
    }

    /**
     * Finds the index of a cookie with matching name, domain, and path.
     *
     * name/domain/path が一致するクッキーのインデックスを返す。
     */
    fun findCookieIndex(cookieList: List<String>, cookie: String): Int {
        // Missing attributes become "", so an item matches only if it also lacks them. Returns -1
        // when nothing matches.
        val attributes = parseCookieAttributes(cookie)
        val name = attributes["name"] ?: ""
        val domain = attributes["domain"] ?: ""
        val path = attributes["path"] ?: ""

        return cookieList.indexOfFirst { item ->
            val itemAttributes = parseCookieAttributes(item)
            itemAttributes["name"] == name &&
                itemAttributes["domain"] == domain &&
                itemAttributes["path"] == path
        }
    }

    /**
     * Parses cookie attributes from a cookie string.
     *
     * クッキー文字列からname/domain/pathを抽出する。
     */
    fun parseCookieAttributes(cookie: String): Map<String, String> {
        // The name is everything before the first '=', untrimmed. A cookie with no '=' gets "".
        val nameIndex = cookie.indexOf("=")
        val name = if (nameIndex != -1) cookie.substring(0, nameIndex) else ""

        // The match is case-sensitive and captures from the value's first character up to the next
        // ';' or '$'. For "A=x; Domain=.example.com; Path=/" the parts are "A", ".example.com" and
        // "/".
        val domainPattern = Regex("Domain=(.[^;$]*)")
        val domain = extractGroup(domainPattern, cookie) ?: ""

        val pathPattern = Regex("Path=(.[^;$]*)")
        val path = extractGroup(pathPattern, cookie) ?: ""

        return mapOf(
            "name" to name,
            "domain" to domain,
            "path" to path
        )
    }

    /**
     * Regexから最初のキャプチャ要素を取り出す。
     */
    private fun extractGroup(regex: Regex, input: String): String? {
        val match = regex.find(input)
        return if (match != null && match.groupValues.size == 2) {
            match.groupValues[1]
        } else {
            null
        }
    }
}
