/*
 * Runs FIDO credential registration as an SSO login activity. A fresh start asks
 * FidoRegisterViewModel for a registration PendingIntent and launches it with request code 100.
 * The returned result goes to the view model's register, and the resulting authorization Uri goes
 * to LoginAuthorizer. Its login callbacks dismiss the progress dialog and end the flow. The
 * is_handle_activity_result flag decides how the outcome leaves: through LoginResult to a waiting
 * caller, or through finishLoginWithMessage or finishLogin. serviceUrl and the flag survive
 * recreation through the saved state bundle.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.util.Logger
import event.EventObserver
import event.UiState
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.AppInfoUtil
import jp.co.weltalin.yconnect.sso.DialogHolder
import jp.co.weltalin.yconnect.sso.LoginAuthorizer
import jp.co.weltalin.yconnect.sso.LoginResult
import jp.co.weltalin.yconnect.sso.SSOLoginBaseActivity
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.YJLoginException

class FidoRegisterActivity : SSOLoginBaseActivity() {

    companion object {
        private val TAG = FidoRegisterActivity::class.java.simpleName

        /**
         * These extra keys must match the ones read in onCreate and written in
         * onSaveInstanceState.
         */
        fun createIntent(context: Context, serviceUrl: String?, isHandleActivityResult: Boolean) = Intent(context, FidoRegisterActivity::class.java).apply {
            putExtra("service_url", serviceUrl)
            putExtra("is_handle_activity_result", isHandleActivityResult)
        }
    }

    override fun getLoginType(): SSOLoginTypeDetail {
        return SSOLoginTypeDetail.FIDO
    }

    private val loginManager: YJLoginManager = YJLoginManager.getInstance()

    private var progressHelper: DialogHolder? = null

    private var serviceUrl: String? = null
    private var isHandleActivityResult = false

    override fun sendLoadingMessage() {
        progressHelper?.showDialog()
    }

    override fun onLoginSucceeded(serviceUrl: String) {
        progressHelper?.dismissDialog()
        // Success and a finished login both update the shared FIDO log with 0L before handing on
        // the service URL; onLoginFinished passes null.
        FidoUtil.updateAndShareFidoLog(applicationContext, 0L)
        handleServiceUrl(serviceUrl)
    }

    override fun onLoginError(e: YJLoginException) {
        progressHelper?.dismissDialog()
        handleError(e)
    }

    override fun onLoginFinished() {
        progressHelper?.dismissDialog()
        FidoUtil.updateAndShareFidoLog(applicationContext, 0L)
        handleServiceUrl(null)
    }

    private fun handleUri(uri: Uri) {
        LoginAuthorizer(this, this, "none", getLoginType()).launchAuthorization(uri)
    }

    private fun handleServiceUrl(serviceUrl: String?) {
        // True when started from FidoPromotionStartFragment, which passes true to createIntent.
        if (isHandleActivityResult) {
            LoginResult.sendSuccess(this, serviceUrl)
        } else {
            finishLoginWithMessage(true, true, serviceUrl)
        }
    }

    private fun handleError(throwable: Throwable) {
        // An already completed registration updates the log just like a success, but is still
        // reported to the caller as a failure.
        if (throwable is FidoRegisterException && throwable.isAlreadyCompleted()) {
            FidoUtil.updateAndShareFidoLog(applicationContext, 0L)
        }

        if (isHandleActivityResult) {
            LoginResult.sendFailure(this, throwable)
        } else {
            finishLogin(true, false)
        }
    }

    private fun handleRegisterResult(resultCode: Int, data: Intent?) {
        Logger.debug(TAG, "The result was returned from FIDO API")
        // fidoViewModel stays null after recreation, because onCreate returns before creating it.
        // A late result is then reported as LIFECYCLE_ERROR.
        val viewModel = fidoViewModel ?: run {
            val lifecycleError = FidoRegisterException(FidoRegisterError.LIFECYCLE_ERROR)
            Logger.error(TAG, lifecycleError.message)
            handleError(lifecycleError)
            return
        }

        viewModel.register(
            loginManager.clientId!!,
            AppInfoUtil.getPackageName(applicationContext),
            resultCode,
            data
        )
    }

    private var fidoViewModel: FidoRegisterViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When restoring, the fields come back from the bundle and finishActivity(100) is called.
        // onCreate then returns without a view model, dialog holder or observers, so no new
        // request is made.
        if (savedInstanceState != null) {
            serviceUrl = savedInstanceState.getString("service_url")
            isHandleActivityResult = savedInstanceState.getBoolean("is_handle_activity_result")
            finishActivity(100)
            return
        }

        fidoViewModel = ViewModelProvider(this).get(FidoRegisterViewModel::class.java)
        progressHelper = DialogHolder(this, TAG)
        serviceUrl = intent.getStringExtra("service_url")
        isHandleActivityResult = intent.getBooleanExtra("is_handle_activity_result", false)

        // Loading shows the dialog. Success dismisses it and launches the PendingIntent, and
        // value!! assumes a non-null intent. Error dismisses it and routes the exception to
        // handleError.
        fidoViewModel!!.pendingIntentLiveData.observe(this, EventObserver { result: UiState<PendingIntent> ->
            if (result is UiState.Loading<PendingIntent>) {
                progressHelper?.showDialog()
            } else if (result is UiState.Success<PendingIntent>) {
                progressHelper?.dismissDialog()
                startIntentSender(result.value!!)
            } else if (result is UiState.Error<PendingIntent>) {
                Logger.error(TAG, result.exception.message)
                progressHelper?.dismissDialog()
                handleError(result.exception)
            }
        })

        // Success leaves the dialog showing while authorization runs; the LoginAuthorizer
        // callbacks dismiss it.
        fidoViewModel!!.resultLiveData.observe(this, EventObserver { authUri: UiState<Uri> ->
            if (authUri is UiState.Loading<Uri>) {
                progressHelper?.showDialog()
            } else if (authUri is UiState.Success<Uri>) {
                handleUri(authUri.value!!)
            } else if (authUri is UiState.Error<Uri>) {
                Logger.error(TAG, authUri.exception.message)
                progressHelper?.dismissDialog()
                handleError(authUri.exception)
            }
        })

        // requestRegisterPendingIntentを起動する
        fidoViewModel!!.requestRegisterPendingIntent(
            applicationContext,
            loginManager.getCurrentIdToken(this),
            AppInfoUtil.getPackageName(this),
            loginManager.clientId!!,
            serviceUrl
        )
    }

    private fun startIntentSender(pendingIntent: PendingIntent) {
        // Request code 100 is what onActivityResult matches. No fill-in intent, flags or options
        // are passed.
        startIntentSenderForResult(pendingIntent.intentSender, 100, null, 0, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes only reach the base class.
        if (requestCode == 100) {
            handleRegisterResult(resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the intent extra keys so onCreate can read them back from either source.
        outState.putString("service_url", serviceUrl)
        outState.putBoolean("is_handle_activity_result", isHandleActivityResult)
    }
}
