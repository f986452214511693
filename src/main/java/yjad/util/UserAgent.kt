/*
 * Caches the device's default user-agent string and appends an SDK name and version to it. init
 * must run before the getters, since they return null while the cached agent is empty or null, or
 * when the version is empty.
 */
package yjad.util

import android.content.Context
import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView

internal object UserAgent {

    /**
     * init fetches only while this is still empty; a null fetch result is kept and never retried.
     */
    private var userAgent: String? = ""


    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        ensureUserAgent(context)
    }

    private fun ensureUserAgent(context: Context) {
        if ("" != userAgent) {
            return
        }
        userAgent = fetchDefaultUserAgent(context)
    }

    @JvmStatic
    @Synchronized
    fun getUserAgent(sdkVersion: String): String? {
        return if (TextUtils.isEmpty(userAgent) || TextUtils.isEmpty(sdkVersion)) {
            null
        } else buildUserAgent(sdkVersion, "ExampleAd-ANDROID")
    }

    @JvmStatic
    @Synchronized
    fun getUserAgentFor(sdkVersion: String, sdkName: String): String? {
        if (TextUtils.isEmpty(userAgent) || TextUtils.isEmpty(sdkVersion)) {
            return null
        }
        return buildUserAgent(sdkVersion, sdkName)
    }

    private fun buildUserAgent(sdkVer: String, sdkName: String): String {
        // Example: agent "X" with name "SDK" and version "1.0" gives "X SDK/1.0".
        return "$userAgent $sdkName/$sdkVer"
    }

    // Falls back to the WebView settings, then to the system property.
    private fun fetchDefaultUserAgent(context: Context): String? {
        var defaultAgent: String?
        try {
            defaultAgent = WebSettings.getDefaultUserAgent(context)
        } catch (ignore: Exception) {
            try {
                // Creating a WebView can itself throw; then the http.agent system property is
                // used, which may be null.
                val webView = WebView(context)
                defaultAgent = webView.settings.userAgentString
            } catch (ignoreAgain: Exception) {
                defaultAgent = System.getProperty("http.agent")
            }
        }
        return defaultAgent
    }
}
