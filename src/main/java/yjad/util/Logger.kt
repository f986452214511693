/*
 * Sends messages to Android's Log under one fixed tag; debug, error and warn pass their level to a
 * private dispatcher that picks the matching Log method and returns its result.
 */
package yjad.util

import android.util.Log

internal object Logger {

    private fun log(level: Int, tag: String, msg: String, t: Throwable?): Int {
        return when (level) {
            Log.VERBOSE -> Log.v(tag, msg, t)
            Log.DEBUG -> Log.d(tag, msg, t)
            Log.INFO -> Log.i(tag, msg, t)
            Log.WARN -> Log.w(tag, msg, t)
            Log.ERROR -> Log.e(tag, msg, t)
            else -> {
                // An unknown level logs this error instead and returns -1.
                Log.e(tag, "Not valid parameter kind : $level")
                -1
            }
        }
    }

    fun debug(msg: String, t: Throwable? = null): Int {
        return log(Log.DEBUG, TAG, msg, t)
    }

    fun error(msg: String, t: Throwable? = null): Int {
        return log(Log.ERROR, TAG, msg, t)
    }

    fun warn(msg: String, t: Throwable? = null): Int {
        return log(Log.WARN, TAG, msg, t)
    }

    private const val TAG = "ExampleAdSDK"

}
