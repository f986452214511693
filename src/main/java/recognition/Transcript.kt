/*
 * Groups the required transcript results with the optional filtered, detail and raw lists, each
 * null when absent.
 */
package recognition

internal data class Transcript(
  val results: List<TranscriptResult>,
  val filteredResults: List<FilteredResult>?,
  val detailResults: List<TokenResult>?,
  val rawResults: List<TokenResult>?
)
