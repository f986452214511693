/*
 * Builds an ErrorDialogFragment.ErrorDialogConfig from the caller's request code, a fixed Japanese
 * message and an ErrorDialogTitle entry, then shows it through ErrorDialogFragment.show under the
 * caller's tag. Every method follows this two-step shape and differs only in message, title and,
 * for two of them, an extra button text argument. Callers tell the results apart by the request
 * code and tag they pass.
 */
package jp.co.weltalin.yconnect.sso.fido

import androidx.fragment.app.FragmentManager
import jp.co.weltalin.yconnect.sso.ErrorDialogFragment

object FidoErrorDialogs {
    /**
     * アクセスエラーのダイアログ表示
     *
     * @param fragmentManager FragmentManager
     * @param tag ErrorDialogFragmentのtag
     * @param requestCode リクエストコード
     */
    fun showCredentialAccessError(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        // The message says the "Don't keep activities" setting is enabled or memory is low. It
        // shares the READ_CREDENTIAL_ERROR title with the other credential read dialogs.
        val errorDialogConfig = ErrorDialogFragment.ErrorDialogConfig(
            requestCode,
            "「アクティビティを保持しない」が有効になっているか、またはメモリ不足です。",
            ErrorDialogTitle.READ_CREDENTIAL_ERROR.title
        )
        ErrorDialogFragment.show(fragmentManager, tag, errorDialogConfig)
    }

    /**
     * 通信エラーのダイアログ表示
     *
     * @param fragmentManager FragmentManager
     * @param tag ErrorDialogFragmentのtag
     * @param requestCode リクエストコード
     */
    fun showNetworkError(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        // Asks the user to connect to a network and retry, and is the only method that uses
        // NETWORK_ERROR.
        val errorDialogConfig = ErrorDialogFragment.ErrorDialogConfig(
            requestCode,
            "ネットワークに接続したうえで再試行してください。",
            ErrorDialogTitle.NETWORK_ERROR.title
        )
        ErrorDialogFragment.show(fragmentManager, tag, errorDialogConfig)
    }

    /**
     * 端末リストから入り直しためのエラーダイアログ表示
     *
     * @param fragmentManager FragmentManager
     * @param tag ErrorDialogFragmentのtag
     * @param requestCode リクエストコード
     */
    fun showDeviceListRetry(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        // Passes "端末一覧" (device list) as a fourth positional argument, which the other
        // read-credential dialogs leave out.
        val errorDialogConfig =
            ErrorDialogFragment.ErrorDialogConfig(requestCode, "端末一覧よりもう一度お試しください。", ErrorDialogTitle.READ_CREDENTIAL_ERROR.title, "端末一覧")
        ErrorDialogFragment.show(fragmentManager, tag, errorDialogConfig)
    }

    /**
     * 端末登録のリトライ促すエラーダイアログ表示
     *
     * @param fragmentManager FragmentManager
     * @param tag ErrorDialogFragmentのtag
     * @param requestCode リクエストコード
     */
    fun showRegisterRetry(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        // Shows generic wait-and-retry text under REGISTER_ERROR. showRegisterLimitError uses the
        // same title, so only the message tells the two apart.
        val errorDialogConfig = ErrorDialogFragment.ErrorDialogConfig(
            requestCode,
            "しばらくたってから、もう一度お試しください。",
            ErrorDialogTitle.REGISTER_ERROR.title
        )
        ErrorDialogFragment.show(fragmentManager, tag, errorDialogConfig)
    }

    /**
     * 端末登録数上限エラーダイアログ表示
     *
     * @param fragmentManager FragmentManager
     * @param tag ErrorDialogFragmentのtag
     * @param requestCode リクエストコード
     */
    fun showRegisterLimitError(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        // Tells the user the number of registered devices has reached its limit and that unneeded
        // devices must be unregistered first.
        val errorDialogConfig = ErrorDialogFragment.ErrorDialogConfig(
            requestCode,
            "登録できる端末数が上限に達しています。不要な端末の登録を解除してから、もう一度お試しください。",
            ErrorDialogTitle.REGISTER_ERROR.title
        )
        ErrorDialogFragment.show(fragmentManager, tag, errorDialogConfig)
    }

    /**
     * 生体認証設定促すエラーダイアログ表示
     *
     * @param fragmentManager FragmentManager
     * @param tag ErrorDialogFragmentのtag
     * @param requestCode リクエストコード
     */
    fun showBiometricSetupError(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        // Asks the user to set up fingerprint, face or similar on the device before retrying.
        val errorDialogConfig = ErrorDialogFragment.ErrorDialogConfig(
            requestCode,
            "お使いの端末で指紋や顔などを設定してから、もう一度お試しください。",
            ErrorDialogTitle.READ_CREDENTIAL_ERROR.title
        )
        ErrorDialogFragment.show(fragmentManager, tag, errorDialogConfig)
    }

    /**
     * 生体認証設定のヘルプ確認を促すエラーダイアログ表示
     *
     * @param fragmentManager FragmentManager
     * @param tag ErrorDialogFragmentのtag
     * @param requestCode リクエストコード
     */
    fun showSignHelpError(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        // The only dialog that uses SIGN_ERROR and the named negativeButtonText argument, labelled
        // "ヘルプ" (help). Its message points the user to help for biometric settings.
        val errorDialogConfig =
            ErrorDialogFragment.ErrorDialogConfig(
                requestCode,
                "生体認証の設定を確認する場合はヘルプをご参照ください。",
                ErrorDialogTitle.SIGN_ERROR.title,
                negativeButtonText = "ヘルプ"
            )
        ErrorDialogFragment.show(fragmentManager, tag, errorDialogConfig)
    }

    /**
     * リトライを促すエラーダイアログ表示
     *
     * @param fragmentManager FragmentManager
     * @param tag ErrorDialogFragmentのtag
     * @param requestCode リクエストコード
     */
    fun showRetryError(
        fragmentManager: FragmentManager,
        tag: String,
        requestCode: Int
    ) {
        // The shortest message, just "please try again", reusing READ_CREDENTIAL_ERROR with no
        // extra button text.
        val errorDialogConfig = ErrorDialogFragment.ErrorDialogConfig(
            requestCode,
            "もう一度お試しください。",
            ErrorDialogTitle.READ_CREDENTIAL_ERROR.title
        )
        ErrorDialogFragment.show(fragmentManager, tag, errorDialogConfig)
    }
}
