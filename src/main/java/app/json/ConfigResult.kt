/*
 * Holds the three identifiers that ConfigResultParser reads from a config response.
 */
package app.json

data class ConfigResult(val termId: String, val sessionId: String, val uttId: String)
