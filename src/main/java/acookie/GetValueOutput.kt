package acookie

/**
 * Value container for A-cookie retrieval.
 *
 * @property value The A-cookie value or null when unavailable.
 *
 * A-cookie取得結果を保持するコンテナ。
 *
 * @property value 取得したA-cookie値。存在しない場合はnull。
 */
data class GetValueOutput(val value: String?)
