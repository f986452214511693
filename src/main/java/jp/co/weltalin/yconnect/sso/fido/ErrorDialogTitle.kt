package jp.co.weltalin.yconnect.sso.fido

/**
 * Titles of the FIDO error dialogs.
 */
internal enum class ErrorDialogTitle(val title: String) {
    READ_CREDENTIAL_ERROR("読み込みエラー"),
    NETWORK_ERROR("通信エラー"),
    REGISTER_ERROR("登録エラー"),
    SIGN_ERROR("認証エラー"),
}
