/*
 * Keeps up to four cookie values and an optional User-Agent, and turns them into beacon request
 * headers. update merges in new non-null values. The headers getter emits a Cookie header only
 * when UrlChecker.isOwnDomainUrl accepted the constructor URL. The User-Agent header does not
 * depend on that check.
 */
package beacon

import android.text.TextUtils
import app.util3.UrlChecker
import yjad.util.UserAgent

class CookieHeaders(url: String?, agentKey: String?, agentValue: String?) {

    /** Cookie ヘッダで B として送る値. */
    private var cookieA: String? = null

    /** Cookie ヘッダで A として送る値. */
    private var cookieB: String? = null

    /** Cookie ヘッダで Y として送る値. */
    private var cookieC: String? = null

    /** Cookie ヘッダで T として送る値. */
    private var cookieD: String? = null

    /**
     * Fixed at construction from the URL check; it gates only the Cookie header.
     */
    private var enabled: Boolean = false

    private var userAgent: String? = null

    /**
     * Runs after the property initializers above, so the values it assigns are not reset to null
     * or false.
     */
    init {
        enabled = UrlChecker.isOwnDomainUrl(url)
        // Built only when both key and value are given; otherwise no User-Agent header is ever
        // sent.
        if (agentKey != null && agentValue != null) {
            userAgent = UserAgent.getUserAgentFor(agentValue, agentKey)
        }
    }

    /** Cookie ヘッダの作成. */
    private fun buildCookieHeader(): String {
        val builder = StringBuilder()

        if (cookieA != null) {
            appendB(builder, cookieA!!)
        }

        if (cookieB != null) {
            appendA(builder, cookieB!!)
        }

        // Y and T are written only as a pair, so with only cookieC set neither is appended.
        if (cookieC != null && cookieD != null) {
            appendY(builder, cookieC!!)
            appendT(builder, cookieD!!)
        }

        return builder.toString()
    }

    /** 保持している Header を返す.  */
    val headers: Map<String, String>
        get() {
            val headers = HashMap<String, String>()
            if (enabled
                    && (cookieA != null
                            || cookieB != null
                            || cookieC != null
                            || cookieD != null)
            ) {
                val cookie = buildCookieHeader()

                // Covers the case where only one of cookieC and cookieD is set, which builds an
                // empty string and so produces no Cookie header.
                if (!TextUtils.isEmpty(cookie)) {
                    headers[REQUEST_COOKIE] = cookie
                }
            }

            if (!TextUtils.isEmpty(userAgent)) {
                headers[REQUEST_UA] = userAgent ?: ""
            }

            return headers
        }

    /** Cookie の新しい値を取り込む.  */
    fun update(
        cookieA: String?,
        cookieB: String?,
        cookieC: String?,
        cookieD: String?
    ) {
        // A null argument keeps the stored value, so update can set or replace a cookie but never
        // clear it.
        if (cookieA != null) {
            this.cookieA = cookieA
        }

        if (cookieB != null) {
            this.cookieB = cookieB
        }

        if (cookieC != null) {
            this.cookieC = cookieC
        }

        if (cookieD != null) {
            this.cookieD = cookieD
        }
    }

    private fun appendA(builder: StringBuilder, value: String): StringBuilder {
        return appendCookie(builder, "A", value)
    }

    private fun appendB(builder: StringBuilder, value: String): StringBuilder {
        return appendCookie(builder, "B", value)
    }

    private fun appendCookie(builder: StringBuilder, name: String, value: String): StringBuilder {
        // Every entry ends with "; ", including the last one. For example, cookieA x and cookieB y
        // give "B=x; A=y; ".
        builder.append(name).append("=").append(value).append("; ")
        return builder
    }

    private fun appendT(builder: StringBuilder, value: String): StringBuilder {
        return appendCookie(builder, "T", value)
    }

    private fun appendY(builder: StringBuilder, value: String): StringBuilder {
        return appendCookie(builder, "Y", value)
    }


    companion object Initializer {

        const val REQUEST_COOKIE = "Cookie"
        const val REQUEST_UA = "User-Agent"
    }
}
