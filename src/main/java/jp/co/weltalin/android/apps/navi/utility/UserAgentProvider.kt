/*
 * Builds the WebView default user agent with an app suffix appended, and caches it after the first
 * successful lookup.
 */
package jp.co.weltalin.android.apps.navi.utility

import android.content.Context
import android.webkit.WebSettings

object UserAgentProvider {

    private var cachedUserAgent = ""

    @JvmStatic
    fun getUserAgent(context: Context): String {
        if (cachedUserAgent.isNotEmpty()) return cachedUserAgent

        try {
            cachedUserAgent = WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            // On failure returns the JVM http.agent property, or an empty string, without caching
            // it, so the next call tries WebSettings again.
            return getSystemUserAgent()
        }

        cachedUserAgent += " YJApp-ANDROID com.example.navi/3.39.0"

        return cachedUserAgent
    }

    private fun getSystemUserAgent(): String {
        return System.getProperty("http.agent") ?: ""
    }
}
