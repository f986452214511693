package jp.co.weltalin.android.haas.core.data.sensor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * センサー共通インターフェース
 */
internal interface BaseSensorModel<T> {
    /**
     * コルーチンスコープを指定する
     */
    fun setScope(scope: CoroutineScope)

    /**
     * センサーレシーバーを登録する
     */
    suspend fun registerReceiver(): ReceiveChannel<T>

    /**
     * センサーレシーバーを解除する
     */
    fun unregisterReceiver()
}
