package jp.co.weltalin.yconnect.sso

/**
 * アカウント切り替え処理用例外
 */
internal class SwitchAccountException(val error: SwitchAccountError) : Exception(error.msg)
