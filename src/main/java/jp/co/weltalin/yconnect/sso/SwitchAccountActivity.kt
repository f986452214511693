/*
 * Switches to the account whose yid arrives in the EXTRA_YID extra, with no layout of its own. On
 * first creation it asks SwitchAccountViewModel to switch, then reacts to the result states. While
 * loading it shows a progress dialog. On success or error it dismisses the dialog, reports through
 * the login manager's notification when one is available, and finishes.
 */
package jp.co.weltalin.yconnect.sso

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import event.EventObserver
import event.UiState
import jp.co.weltalin.yconnect.YJLoginManager
import app.util.Logger

/**
 * アカウント切り替え処理用Activity
 */
internal class SwitchAccountActivity : FragmentActivity() {

    companion object {
        private const val TAG = "SwitchAccountActivity"
    }

    private lateinit var viewModel: SwitchAccountViewModel
    private val loginManager: YJLoginManager = YJLoginManager.getInstance()
    /**
     * Holds the last dialog added, so the success and error branches can dismiss it.
     */
    private var dialogFragment: SSODialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SwitchAccountViewModel::class.java)
        viewModel.resultLiveData.observe(
            this,
            EventObserver { state ->
                when (state) {
                    is UiState.Loading<*> -> {
                        dialogFragment = SSODialogFragment.newInstance()
                        dialogFragment!!.arguments = Bundle().apply {
                            putString("Message", "通信中...")
                        }
                        supportFragmentManager.beginTransaction()
                            .add(dialogFragment!!, "jp.co.weltalin.yconnect.sso.SwitchAccountActivity.dialog")
                            .commitAllowingStateLoss()
                    }

                    is UiState.Success<*> -> {
                        dialogFragment?.dismissAllowingStateLoss()
                        loginManager.getNotification()?.notifySwitchSuccess()
                        finish()
                    }

                    is UiState.Error<*> -> {
                        dialogFragment?.dismissAllowingStateLoss()
                        val error = state.exception
                        Logger.error(TAG, error.message)
                        // Only SwitchAccountException carries a SwitchAccountError to report.
                        // Other errors are just logged before the activity finishes.
                        if (error is SwitchAccountException) {
                            loginManager.getNotification()?.notifySwitchFailure(error.error)
                        }
                        finish()
                    }

                    else -> {
                    }
                }
            }
        )

        // Starting the switch only when savedInstanceState is null keeps a recreated activity from
        // running it twice. The ViewModel survives recreation and keeps delivering the result.
        savedInstanceState ?: run {
            // yid is null if the extra is missing, and it is passed on as it is.
            val yid = intent.getStringExtra("EXTRA_YID")
            viewModel.switchAccount(yid)
        }
    }
}
