package acookie

/**
 * Writes and removes the web view's cookies for the A-cookie library.
 */
interface CookieWriter {
    fun removeCookie(url: String, name: String, domain: String, path: String)

    fun setCookie(url: String, value: String)
}
