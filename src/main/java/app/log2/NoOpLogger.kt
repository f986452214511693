package app.log2

/**
 * Every call is silently dropped, including errors and their exceptions.
 */
class NoOpLogger : Logger {

    override fun debug(message: String) {
        // do nothing
    }

    override fun info(message: String) {
        // do nothing
    }

    override fun error(message: String, e: Exception) {
        // do nothing
    }
}
