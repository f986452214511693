package util

/**
 * Counts the length of audio read so far and times out once it reaches [timeoutMillis]
 * (0 or less: never).
 */
class SilenceDetector(private val timeoutMillis: Int) {
    private var elapsedMillis = 0L

    val isSilenceTimeout: Boolean
        get() = timeoutMillis > 0 && elapsedMillis >= timeoutMillis

    fun update(millis: Int) {
        elapsedMillis += millis
    }
}
