/*
 * Runs a FIDO sign-in in two stages. First it gets a PendingIntent from FidoSignViewModel and
 * launches it for a result. Then it passes the returned data back to the view model to sign, and
 * hands the callback Uri to LoginAuthorizer. The base activity's login callbacks end the flow.
 * handlesActivityResult decides whether the outcome goes through LoginResult or the base
 * finishLogin methods. The three extras set by createIntent survive recreation in the saved-state
 * bundle.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import util.DateUtil
import app.util.Logger
import event.EventObserver
import event.UiState
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.TokenUtil
import jp.co.weltalin.yconnect.sso.DialogHolder
import jp.co.weltalin.yconnect.sso.ErrorDialogFragment
import jp.co.weltalin.yconnect.sso.LoginAuthorizer
import jp.co.weltalin.yconnect.sso.LoginResult
import jp.co.weltalin.yconnect.sso.SSOLoginBaseActivity
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.YJLoginException

class FidoSignActivity : SSOLoginBaseActivity(), ErrorDialogFragment.ErrorDialogListener {

    /**
     * Stays null after recreation, because onCreate returns before creating it; onSignResult
     * checks for that.
     */
    private var viewModel: FidoSignViewModel? = null
    private var loadingIndicator: DialogHolder? = null
    private val yjLoginManager: YJLoginManager = YJLoginManager.getInstance()

    private var serviceUrl: String? = null
    private var handlesActivityResult = false
    private var prompt = "login"

    override fun getLoginType(): SSOLoginTypeDetail = SSOLoginTypeDetail.FIDO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation only the three values are restored, and no observers or request are set
        // up, so the earlier flow is not resumed.
        if (savedInstanceState != null) {
            serviceUrl = savedInstanceState.getString("service_url")
            handlesActivityResult = savedInstanceState.getBoolean("is_handle_activity_result")
            prompt = savedInstanceState.getString("prompt") ?: "login"

            // 再生成時は起動中のFIDO APIの画面を終了する
            finishActivity(REQUEST_CODE)
            return
        }

        viewModel = ViewModelProvider(this).get(FidoSignViewModel::class.java)
        loadingIndicator = DialogHolder(this, logTag)

        serviceUrl = intent.getStringExtra("service_url")
        handlesActivityResult = intent.getBooleanExtra("is_handle_activity_result", false)
        prompt = intent.getStringExtra("prompt") ?: "login"

        // First stage: the PendingIntent from the fetch below is launched by startSignIntent, and
        // its result comes back through onActivityResult.
        viewModel!!.signPendingIntent.observe(this, EventObserver {
            when (it) {
                is UiState.Loading<PendingIntent> -> loadingIndicator?.showDialog()
                is UiState.Success<PendingIntent> -> {
                    loadingIndicator?.dismissDialog()
                    startSignIntent(it.value)
                }
                is UiState.Error<PendingIntent> -> {
                    Logger.error(logTag, it.exception.message)
                    loadingIndicator?.dismissDialog()
                    handleError(it.exception)
                }
            }
        })
        // Second stage, fed by sign in onSignResult. On success the dialog stays showing, because
        // LoginAuthorizer reports back through the onLogin callbacks, which dismiss it.
        viewModel!!.signUriLiveData.observe(this, EventObserver {
            when (it) {
                is UiState.Loading<Uri> -> loadingIndicator?.showDialog()
                is UiState.Success<Uri> -> onCallbackUri(it.value)
                is UiState.Error<Uri> -> {
                    Logger.error(logTag, it.exception.message)
                    loadingIndicator?.dismissDialog()
                    handleError(it.exception)
                }
            }
        })

        // clientId is asserted non-null, so a missing client id throws here.
        viewModel!!.fetchSignPendingIntent(
            applicationContext,
            yjLoginManager.getCurrentIdToken(applicationContext),
            TokenUtil.getAccessToken(applicationContext),
            yjLoginManager.clientId!!,
            serviceUrl,
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("service_url", serviceUrl)
        outState.putBoolean("is_handle_activity_result", handlesActivityResult)
        outState.putString("prompt", prompt)
    }

    override fun sendLoadingMessage() {
        loadingIndicator?.showDialog()
    }

    override fun onLoginSucceeded(serviceUrl: String) {
        loadingIndicator?.dismissDialog()
        // Passes 0L to FidoUtil after a successful login, whereas handleError passes the current
        // timestamp for an invalid key.
        FidoUtil.updateAndShareFidoLog(applicationContext, 0L)
        handleSuccess(serviceUrl)
    }

    override fun onLoginFinished() {
        loadingIndicator?.dismissDialog()
        FidoUtil.updateAndShareFidoLog(applicationContext, 0L)
        handleSuccess(null)
    }

    override fun onLoginError(e: YJLoginException) {
        loadingIndicator?.dismissDialog()
        handleError(e)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for REQUEST_CODE, the code startSignIntent uses, are forwarded to signing.
        if (requestCode == REQUEST_CODE) {
            onSignResult(resultCode, data)
        }
    }

    private fun onCallbackUri(uri: Uri) {
        // This activity is the authorizer's callback target, so the outcome arrives in
        // onLoginSucceeded, onLoginFinished or onLoginError.
        LoginAuthorizer(this, this, "none", getLoginType()).launchAuthorization(uri)
    }

    private fun handleError(error: Throwable) {
        // Only a sign error for which isInvalidKey is true, that is SIGN_NOT_ALLOWED_ERROR,
        // records the current timestamp through FidoUtil.
        if (error is FidoSignException && error.isInvalidKey()) {
            FidoUtil.updateAndShareFidoLog(applicationContext, DateUtil.currentTimestamp())
        }
        // FIDOのエラーハンドリング
        if (handlesActivityResult) {
            LoginResult.sendFailure(this, error)
        } else {
            finishLogin(true, false)
        }
    }

    private fun handleSuccess(callbackUri: String?) {
        // When handlesActivityResult is set, the callback string goes back through LoginResult;
        // otherwise the base class finishes the login. After onLoginFinished the value is null.
        if (handlesActivityResult) {
            LoginResult.sendSuccess(this, callbackUri)
        } else {
            finishLoginWithMessage(true, true, callbackUri)
        }
    }

    private fun onSignResult(resultCode: Int, data: Intent?) {
        Logger.debug(logTag, "The result was returned from FIDO API")
        // viewModel is null only after recreation, so the result cannot be signed and is reported
        // as LIFECYCLE_ERROR instead.
        if (viewModel == null) {
            (
                FidoSignException(
                    error = FidoSignError.LIFECYCLE_ERROR,
                )
                )
                .also {
                    Logger.error(logTag, it.message)
                    handleError(it)
                }
            return
        }
        viewModel!!.sign(
            yjLoginManager.clientId!!,
            TokenUtil.getAccessToken(applicationContext),
            resultCode,
            data,
        )
    }

    private fun startSignIntent(pendingIntent: PendingIntent) {
        // Launches the FIDO API screen with no fill-in intent and zero flags; the result returns
        // to onActivityResult under REQUEST_CODE.
        startIntentSenderForResult(
            pendingIntent.intentSender, REQUEST_CODE,
            null,
            0, 0, 0,
        )
    }

    companion object {
        private val logTag = FidoSignActivity::class.java.simpleName

        private const val REQUEST_CODE = 100

        /**
         * serviceUrl may be null; handlesActivityResult defaults to false, which sends the outcome
         * through the base finishLogin methods.
         */
        fun createIntent(
            context: Context,
            serviceUrl: String?,
            handlesActivityResult: Boolean = false,
            prompt: String = "login",
        ): Intent {
            return Intent(context, FidoSignActivity::class.java).apply {
                putExtra("service_url", serviceUrl)
                putExtra("is_handle_activity_result", handlesActivityResult)
                putExtra("prompt", prompt)
            }
        }
    }
}
