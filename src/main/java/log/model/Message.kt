/*
 * Wraps a log message string in its own type.
 */
package log.model

internal data class Message(
    val message: String
)
