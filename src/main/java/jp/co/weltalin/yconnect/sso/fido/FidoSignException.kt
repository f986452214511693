/*
 * Wraps a FidoSignError as an exception whose message is the error's msg, with predicates that
 * place it in categories for callers. FidoSignActivity uses isInvalidKey to decide whether to
 * record a timestamp through FidoUtil.
 */
package jp.co.weltalin.yconnect.sso.fido

data class FidoSignException(
    val error: FidoSignError,
) : Exception(error.msg) {

    /**
     * ActivityのDestroy発生
     */
    fun isActivityDestroyed(): Boolean {
        return when (error) {
            FidoSignError.LIFECYCLE_ERROR,
            -> true
            else -> false
        }
    }

    /**
     * ユーザ操作によるキャンセル
     */
    fun isCancel(): Boolean {
        return when (error) {
            FidoSignError.SIGN_CANCEL_ERROR -> true
            else -> false
        }
    }

    /**
     * 鍵無効
     */
    fun isInvalidKey(): Boolean {
        return when (error) {
            FidoSignError.SIGN_NOT_ALLOWED_ERROR -> true
            else -> false
        }
    }

    /**
     * 実行不可能な状況
     * （OS非対応・ログイン無しは実行できないとして）
     */
    fun isNotAvailable(): Boolean {
        return when (error) {
            // An unsupported OS and a missing login both count as not available, so one check
            // covers either.
            FidoSignError.NOT_AVAILABLE_ERROR, FidoSignError.NOT_LOGGED_IN_ERROR -> true
            else -> false
        }
    }

    /**
     * タイムアウトエラー
     */
    fun isTimedOut(): Boolean {
        return when (error) {
            FidoSignError.SIGN_TIMEOUT_ERROR -> true
            else -> false
        }
    }

    /**
     * 未登録
     */
    fun isUnregistered(): Boolean {
        return when (error) {
            // NOT_FOUND_KEYID_ERROR, a missing key id, is treated as no registered credential.
            FidoSignError.NOT_FOUND_KEYID_ERROR -> true
            else -> false
        }
    }
}
