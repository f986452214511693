/*
 * Wraps a FidoRegisterError, plus an optional session string, as an exception whose message is the
 * error's msg. Its predicates each place the error in one category for callers. Each predicate is
 * a when over the error constant, so a constant that none of them lists makes all of them return
 * false.
 */
package jp.co.weltalin.yconnect.sso.fido

/**
 * session defaults to null, and none of the predicates below read it.
 */
data class FidoRegisterException(
    val error: FidoRegisterError,
    val session: String? = null
) : Exception(error.msg) {

    /**
     * ActivityのDestroy発生
     */
    fun isActivityDestroyed(): Boolean {
        return when (error) {
            FidoRegisterError.LIFECYCLE_ERROR,
            -> true
            else -> false
        }
    }

    /**
     * 既に登録処理が完了
     */
    fun isAlreadyCompleted(): Boolean {
        return when (error) {
            FidoRegisterError.REGISTER_INVALID_STATE_ERROR,
            -> true
            else -> false
        }
    }

    /**
     * ユーザ操作によるキャンセル
     */
    fun isCancel(): Boolean {
        return when (error) {
            FidoRegisterError.REGISTER_CANCEL_ERROR -> true
            else -> false
        }
    }

    /**
     * ログイン必要
     */
    fun isLoginRequired(): Boolean {
        // Three distinct errors count as needing a login, so callers can send the user to sign in
        // again for any of them.
        return when (error) {
            FidoRegisterError.NOT_LOGGED_IN_ERROR,
            FidoRegisterError.FETCH_SESSION_ERROR,
            FidoRegisterError.INVALID_COOKIE_ERROR,
            -> true
            else -> false
        }
    }

    /**
     * 登録結果のキャンセル
     */
    fun isNoBiometricsPrompt(): Boolean {
        // True only for REGISTER_RESULT_CANCELED; REGISTER_CANCEL_ERROR is reported by isCancel
        // instead.
        return when (error) {
            FidoRegisterError.REGISTER_RESULT_CANCELED,
            -> true
            else -> false
        }
    }

    /**
     * 対応OS以外でエラー
     */
    fun isNotAvailable(): Boolean {
        return when (error) {
            FidoRegisterError.NOT_AVAILABLE_ERROR -> true
            else -> false
        }
    }

    /**
     * 登録台数上限越えエラー
     */
    fun isRegisteredNumberLimit(): Boolean {
        return when (error) {
            FidoRegisterError.LIMIT_OVER_ERROR -> true
            else -> false
        }
    }

    /**
     * タイムアウトエラー
     */
    fun isTimedOut(): Boolean {
        return when (error) {
            FidoRegisterError.REGISTER_TIMEOUT_ERROR -> true
            else -> false
        }
    }
}
