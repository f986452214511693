/*
 * Wraps a log tag string in its own type.
 */
package log.model

internal data class Tag(
    val tag: String
)
