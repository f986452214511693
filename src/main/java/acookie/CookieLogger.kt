package acookie

import android.util.Log

/**
 * Simple logger that outputs messages when debugging is enabled.
 *
 * @var debugEnabled Enables or disables log output.
 * @fun log Writes a debug log when logging is enabled.
 *
 * デバッグ有効時にログを出力するシンプルなロガー。
 *
 * @var debugEnabled ログ出力の有効・無効を切り替え。
 * @fun log 有効時にデバッグログを出力する。
 */
internal object CookieLogger {
    /**
     * Off by default. While it is false, log drops every message.
     */
    var debugEnabled: Boolean = false

    fun log(msg: String) {
        if (debugEnabled) {
            Log.d("YJACookieLibrary", msg)
        }
    }
}
