package jp.co.weltalin.android.velvovik2.wakeup

/**
 * ウェイクアップエンジンが扱うローカルデータ
 * @property resourcePath アセットファイルの入っているパス
 */
internal data class LocalData(val resourcePath: String)
