/*
 * Gives the SDK one logging front: info, warn and error pass the message and optional throwable to
 * Android's Log, each with a tag built from LOG_FORMAT. The LOG_ constants are shared message
 * texts for callers.
 */
package jp.co.weltalin.android.haas.core.util

import android.util.Log

object SdkLog {
    /**
     * The first %s takes isCurrent() and the second the caller's tag, so tag "X" gives
     * "{HAAS}[X]".
     */
    private const val LOG_FORMAT = "{HAAS}%s[%s]"
    const val LOG_CANCELLATION = "cancellation."
    const val LOG_DB_ERROR = "db error."
    const val LOG_ENCODER_ERROR = "encoder error."
    const val LOG_REFLECTION_ERROR = "reflection error."
    const val LOG_CLOSED_SEND_CHANNEL = "closed send channel."
    const val LOG_SCHEDULE_ERROR = "schedule error."
    const val LOG_REQUEST_FAILED = "request failed."
    const val LOG_LAUNCH_FAILED = "launch failed."
    const val LOG_DELETE_DB_FAILED = "deleted database failed."
    const val LOG_SENSOR_ERROR = "sensor error."

    /**
     * Returns an empty string, so the first slot of LOG_FORMAT stays blank.
     */
    private fun isCurrent(): String {
        return ""
    }

    fun debug(tag: String, msg: String, t: Throwable? = null) {
        // do nothing.
    }

    fun info(tag: String, msg: String, t: Throwable? = null) {
        // t may be null; then only the message is logged.
        Log.i(String.format(LOG_FORMAT, this.isCurrent(), tag), msg, t)
    }

    fun warn(tag: String, msg: String, t: Throwable? = null) {
        Log.w(String.format(LOG_FORMAT, this.isCurrent(), tag), msg, t)
    }

    fun error(tag: String, msg: String, t: Throwable? = null) {
        Log.e(String.format(LOG_FORMAT, this.isCurrent(), tag), msg, t)
    }
}
