/*
 * Runs a cookie-issuing request through CookieIssueViewModel and mirrors its state on screen.
 * Loading adds a progress dialog. Success dismisses the dialog, signals login start through the
 * login manager's notification and finishes. Error dismisses the dialog, logs the failure, reports
 * an IssueCookieError when there is one, and finishes. The request starts only on first creation,
 * because a recreated activity gets the same view model back and only re-observes it.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import event.EventObserver
import event.UiState
import jp.co.weltalin.yconnect.YJLoginManager
import app.util.Logger

class IssueCookieActivity : FragmentActivity() {

    /**
     * Kept so that Success or Error can dismiss it; it stays null if no Loading state came first,
     * hence the ?. calls.
     */
    private var dialogFragment: SSODialogFragment? = null
    private lateinit var viewModel: CookieIssueViewModel

    private val loginManager: YJLoginManager = YJLoginManager.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(CookieIssueViewModel::class.java)
        viewModel.result.observe(
            this,
            EventObserver {
                when (it) {
                    is UiState.Loading<*> -> {
                        dialogFragment = SSODialogFragment.newInstance()
                        dialogFragment!!.arguments = Bundle().apply {
                            putString("Message", "通信中...")
                        }
                        supportFragmentManager.beginTransaction().apply {
                            add(dialogFragment!!, "jp.co.weltalin.yconnect.sso.IssueCookieActivity.dialog")
                            commitAllowingStateLoss()
                        }
                    }
                    is UiState.Success<*> -> {
                        dialogFragment?.dismissAllowingStateLoss()
                        loginManager.notification?.notifyLoginStart()
                        finish()
                    }
                    is UiState.Error<*> -> {
                        dialogFragment?.dismissAllowingStateLoss()
                        val throwable = it.exception
                        Logger.error("IssueCookieActivity", throwable.message)
                        // Only IssueCookieException carries an IssueCookieError; any other failure
                        // is logged and the activity finishes without a notification.
                        if (throwable is IssueCookieException) {
                            loginManager.notification?.notifyIssueCookieFailure(throwable.error)
                        }
                        finish()
                    }
                }
            }
        )

        // Restored instances skip this so the request is not issued twice.
        if (savedInstanceState == null) {
            viewModel.startIssueCookie()
        }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, IssueCookieActivity::class.java)
    }
}
