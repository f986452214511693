package acookie

import android.content.Context

/**
 * Request queue entry describing the context and priority.
 *
 * @property context Android context used to persist cookies.
 * @property type Request type.
 * @property priority Numeric priority for dispatching.
 *
 * リクエストキューの要素情報を表す。
 *
 * @property context クッキー保存に利用するContext。
 * @property type リクエスト種別。
 * @property priority ディスパッチ優先度。
 */
data class RequestQueueElement(
    val context: Context,
    val type: Int,
    val priority: Int
)
