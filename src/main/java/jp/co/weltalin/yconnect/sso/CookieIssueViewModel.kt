/*
 * Runs the cookie issue on a worker thread and reports its progress through a LiveData that
 * screens observe. startIssueCookie queues the companion's runIssueCookie on a single-thread
 * executor. That posts a loading state, calls CookieIssuer.issueCookieIfNeeded with the
 * application context, and then posts either success or the caught exception. onCleared shuts the
 * executor down.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import event.postError
import event.postLoading
import event.postSuccess
import event.OnceValue
import event.UiState
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Cookie発行用 ViewModel
 * @property executor ワーカースレッド
 */
internal class CookieIssueViewModel(app: Application) : AndroidViewModel(app) {
    companion object {
        private fun runIssueCookie(viewModel: CookieIssueViewModel) {
            viewModel.resultLiveData.postLoading()
            try {
                CookieIssuer.issueCookieIfNeeded(viewModel.getApplication<Application>())
                viewModel.resultLiveData.postSuccess(Unit)
            } catch (e: Exception) {
                // Any Exception, such as IssueCookieException or IdTokenException, becomes an
                // error state instead of escaping the worker thread.
                viewModel.resultLiveData.postError(e)
            }
        }
    }

    /**
     * One worker thread means repeated startIssueCookie calls run one after another, never in
     * parallel.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private val resultLiveData = MutableLiveData<OnceValue<UiState<Unit>>>()

    /** 処理結果取得用のLiveData */
    val result: LiveData<OnceValue<UiState<Unit>>>
        get() = resultLiveData

    /**
     * Cookie発行
     */
    fun startIssueCookie() {
        executor.execute {
            runIssueCookie(this@CookieIssueViewModel)
        }
    }

    override fun onCleared() {
        super.onCleared()
        (executor as ExecutorService).shutdown()
    }
}
