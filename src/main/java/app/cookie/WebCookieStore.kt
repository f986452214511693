/*
 * Writes and deletes WebView cookies through the process-wide CookieManager. Cookie acceptance is
 * enabled before each write, and failures are logged instead of thrown.
 */
package app.cookie

import acookie.CookieWriter
import android.util.Log
import android.webkit.CookieManager

class WebCookieStore : CookieWriter {
    override fun removeCookie(url: String, name: String, domain: String, path: String) {
        try {
            val mCookieManager = CookieManager.getInstance()
            mCookieManager.setAcceptCookie(true)
            // CookieManager has no delete-by-name, so the cookie is overwritten with an empty
            // value and a past expiry. Domain and Path must match the stored cookie for this
            // overwrite to replace it.
            val value = "$name=; Expires=Wed, 1 Jan 2020 00:00:00 GMT; Domain=$domain; Path=$path"
            mCookieManager.setCookie(url, value)
        } catch (e: Exception) {
            Log.e("YJACookieLibrary", "Failed to remove Cookie.")
        }
    }

    override fun setCookie(url: String, value: String) {
        try {
            val mCookieManager = CookieManager.getInstance()
            mCookieManager.setAcceptCookie(true)
            mCookieManager.setCookie(url, value)
        } catch (e: Exception) {
            Log.e("YJACookieLibrary", "Failed to set Cookie.")
        }
    }
}
