package app.logging

import java.util.concurrent.locks.ReentrantLock

/**
 * Central dispatcher for logging operations.
 *
 * Forwards every call to the current delegate.
 */
object LogDispatcher : Logger {
    private val lock = ReentrantLock()
    /**
     * Starts as NoOpLogger; forwarded calls are discarded while it stays so.
     */
    private var delegate: Logger = NoOpLogger()

    override fun logError(tag: String, message: String, e: Throwable) {
        delegate.logError(tag, message, e)
    }

    override fun logMessage(tag: String, message: String) {
        delegate.logMessage(tag, message)
    }
}
