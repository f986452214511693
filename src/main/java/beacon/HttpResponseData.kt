/*
 * Carries an HTTP status code and a header map, plus a message and a body that may be null.
 */
package beacon

internal data class HttpResponseData(
  val statusCode: Int,
  val message: String?,
  val header: Map<String, String>,
  val body: String?
)
