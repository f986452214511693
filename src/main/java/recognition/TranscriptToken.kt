/*
 * Holds one token's word and pron, with start and end times that may be null.
 */
package recognition

internal data class TranscriptToken(
  val word: String,
  val pron: String,
  val startTime: Double?,
  val endTime: Double?
)
