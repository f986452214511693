/*
 * Carries a request URL and an optional header map, which may be null.
 */
package beacon

internal data class HttpRequestData(
  val url: String,
  val header: Map<String, String>?
)
