package acookie

/** The stored A-cookie as "name=value", or null when there is none. */
data class CookieStringOutput(val value: String?)

/** Gives the stored A-cookie as a cookie string. */
interface CookieStringSource {
    fun getCookie(): CookieStringOutput
}
