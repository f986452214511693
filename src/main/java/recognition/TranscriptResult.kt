/*
 * Holds one transcript text with its pron string and an optional confidence.
 */
package recognition

internal data class TranscriptResult(
  val text: String,
  val pron: String,
  val confidence: Double?
)
