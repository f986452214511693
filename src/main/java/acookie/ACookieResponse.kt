package acookie

/**
 * Normalized part of the A-cookie API response.
 *
 * @property responseCode HTTP response code.
 * @property message Response message.
 * @property status Application-level status code.
 * @property expire Expiration timestamp.
 * @property name Cookie name.
 * @property value Cookie value.
 * @property webview List of webview-specific cookie strings.
 * @property preId Optional pre-identifier returned by the server.
 *
 * A-cookie APIレスポンスの正規化された結果。
 *
 * @property responseCode HTTPレスポンスコード。
 * @property message レスポンスのメッセージ。
 * @property status アプリ固有のステータスコード。
 * @property expire 有効期限。
 * @property name クッキー名。
 * @property value クッキー値。
 * @property webview Webview向けにセットするクッキー文字列一覧。
 * @property preId 任意の事前識別子。
 */
data class ACookieResponse(
    val responseCode: Int?,
    val message: String?,
    val status: Int?,
    val expire: Long?,
    val name: String?,
    val value: String?,
    val webview: List<String>?,
    val preId: String?
)
