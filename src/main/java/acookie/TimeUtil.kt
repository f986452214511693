package acookie

/**
 * Times of the A-cookie library, in seconds since the epoch.
 */
object TimeUtil {
    /** How long a stored A-cookie is used before the next update when the server names no expiry. */
    private const val DEFAULT_LIFETIME_SECONDS = 24L * 60L * 60L

    fun timestamp(): Long = System.currentTimeMillis() / 1000L

    /** The next update time when the server named none. */
    fun getTime(): Long = timestamp() + DEFAULT_LIFETIME_SECONDS
}
