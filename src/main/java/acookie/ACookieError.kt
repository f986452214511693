package acookie

/**
 * Describes failure details for an A-cookie request.
 *
 * @property httpResponseCode HTTP status code if available.
 * @property httpMessage HTTP status message if available.
 * @property aagResponseCode AAG-specific status code.
 * @property aagMessage AAG-specific message.
 *
 * A-cookieリクエストの失敗情報を示す。
 *
 * @property httpResponseCode HTTPステータスコード。
 * @property httpMessage HTTPステータスメッセージ。
 * @property aagResponseCode AAG固有のステータスコード。
 * @property aagMessage AAG固有のメッセージ。
 */
data class ACookieError(
    val httpResponseCode: Int?,
    val httpMessage: String?,
    val aagResponseCode: Int?,
    val aagMessage: String?
)
