package reporting

import android.util.Log

/** Reports errors that the voice SDK catches and handles, to the log. */
class ErrorReporter private constructor() {
    fun report(t: Throwable) {
        Log.w(TAG, "handled error", t)
    }

    companion object {
        private const val TAG = "ErrorReporter"
        private val INSTANCE = ErrorReporter()

        @JvmStatic
        fun getInstance(): ErrorReporter = INSTANCE
    }
}
