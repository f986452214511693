package acookie

import android.content.Context

/**
 * Input data for initializing the library.
 *
 * @property applicationContext Application context used for SharedPreferences.
 * @property isDebug True when running in debug mode.
 * @property isDisabledLoginAuthWhenDebug True disables login authentication in debug mode.
 *
 * ライブラリ初期化に必要な入力情報。
 *
 * @property applicationContext SharedPreferencesに使うアプリケーションContext。
 * @property isDebug trueの場合デバッグモードとして動作する。
 * @property isDisabledLoginAuthWhenDebug trueの場合デバッグ時にログイン認証を無効にする。
 */
data class InitInput(
    val applicationContext: Context,
    val isDebug: Boolean,
    val isDisabledLoginAuthWhenDebug: Boolean
)
