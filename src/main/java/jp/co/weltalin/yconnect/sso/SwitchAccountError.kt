package jp.co.weltalin.yconnect.sso

/**
 * Errors for SwitchAccount
 * @property msg メッセージ
 */
enum class SwitchAccountError(val msg: String) {
    /** 通信エラー */
    NETWORK_ERROR("network error"),

    /** 再ログイン必要 */
    NEED_RELOGIN_ERROR("need relogin error"),

    /** サーバーエラー */
    SYSTEM_SERVER_ERROR("system server error")
}
