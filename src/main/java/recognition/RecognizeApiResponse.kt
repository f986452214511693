/*
 * Pairs the top-level resultIndexNum with the list of parsed recognition results.
 */
package recognition

internal data class RecognizeApiResponse(
  val resultIndexNum: Int,
  val results: List<RecognizeApiResult>
)
