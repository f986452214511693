/*
 * Maps each passkey login flow kind to its string value.
 */
package jp.co.weltalin.yconnect.sso

/** パスキー連携ログインのflow種別 */
enum class PassportFlowType(val value: String) {
    REG("reg_fido2"),
    AUTH("auth_fido2")
}
