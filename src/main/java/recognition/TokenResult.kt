/*
 * Holds one detail or raw hypothesis: three optional scores and its tokens in array order.
 */
package recognition

internal data class TokenResult(
  val confidence: Double?,
  val acousticModelWeight: Double?,
  val languageModelWeight: Double?,
  val tokens: List<TranscriptToken>
)
