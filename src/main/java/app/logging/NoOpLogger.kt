package app.logging

/**
 * No-op implementation used by default.
 */
class NoOpLogger : Logger {
    /**
     * Drops the message and throwable; nothing is rethrown.
     */
    override fun logError(tag: String, message: String, e: Throwable) {
        // intentionally empty
    }

    override fun logMessage(tag: String, message: String) {
        // intentionally empty
    }
}
