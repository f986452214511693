package jp.co.weltalin.android.haas.model

/**
 * OPTIN状態
 */
enum class OptInState {
    ENABLED, // 有効化されている
    DISABLED, // 無効化されている
    /**
     * EXPIRED is separate from DISABLED, so a not-enabled check must cover both.
     */
    EXPIRED // 期限切れ
}
