/*
 * Carries the outcome of an SSO login back to the calling Activity as a Serializable intent extra.
 * sendSuccess and sendFailure first mark the login finished in LoginDataUtil. They then set
 * RESULT_OK with the result under EXTRA_LOGIN_RESULT and finish the activity. The caller reads the
 * result back with parseResult.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Activity
import android.content.Intent
import jp.co.weltalin.yconnect.data.util.LoginDataUtil
import java.io.Serializable

/**
 * SSO ログイン処理結果を表すsealed class
 *
 * ログイン結果を示すステータスを定義する
 */
sealed class LoginResult : Serializable {
    /**
     * ログイン成功時
     *
     * @property serviceUrl サービスのURL
     */
    data class Success(val serviceUrl: String? = null) : LoginResult()

    /**
     * ログイン失敗時
     *
     * @property error エラー詳細
     */
    data class Failure(val error: Throwable? = null) : LoginResult()

    /**
     * ログイン結果をActivityの結果として送信する。
     */
    companion object ResultSender {
        const val EXTRA_LOGIN_RESULT = "jp.co.weltalin.yconnect.sso.LoginResult"

        fun sendFailure(activity: Activity, e: Throwable?) {
            LoginDataUtil.onLoginFinished()
            val result = Failure(e)

            val intent = Intent().apply {
                putExtra(EXTRA_LOGIN_RESULT, result)
            }
            // Failure also uses RESULT_OK, so callers must tell outcomes apart by the type of the
            // extra, not by the result code.
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        fun sendSuccess(activity: Activity, serviceUrl: String?) {
            LoginDataUtil.onLoginFinished()
            val result = Success(serviceUrl)
            val intent = Intent().apply {
                putExtra(EXTRA_LOGIN_RESULT, result)
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        /**
         * Returns null for a null intent, a missing extra, or an extra that is not a LoginResult.
         */
        fun parseResult(intent: Intent?) = intent?.getSerializableExtra(EXTRA_LOGIN_RESULT) as? LoginResult
    }
}
