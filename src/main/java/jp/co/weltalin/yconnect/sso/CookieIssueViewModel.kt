package jp.co.weltalin.yconnect.sso

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.w_2
import event.LiveDataEvents
import event.OnceValue
import event.UiState
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Cookie発行用 ViewModel
 * @property executor ワーカースレッド
 */
internal class CookieIssueViewModel(app: Application) : AndroidViewModel(app) {
    companion object {
        /**
         * Runs on the executor thread, so results are posted, not set.
         */
        private fun runIssueCookie(viewModel: CookieIssueViewModel) {
            // Loading is posted before the work, so observers always see Loading followed by
            // Success or Error.
            LiveDataEvents.postLoading(viewModel.resultLiveData)
            try {
                CookieIssuer.issueCookieIfNeeded(viewModel.getApplication<Application>())
                LiveDataEvents.postSuccess(viewModel.resultLiveData, Unit)
            } catch (e: Exception) {
                LiveDataEvents.postError(viewModel.resultLiveData, e)
            }
        }
    }

    /**
     * A single thread runs requests one at a time in submission order.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private val resultLiveData = w_2<OnceValue<UiState<Unit>>>()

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
}
