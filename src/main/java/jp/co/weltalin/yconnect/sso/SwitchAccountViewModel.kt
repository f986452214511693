package jp.co.weltalin.yconnect.sso

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.storage.SecureStorage
import event.OnceValue
import event.UiState
import event.postError
import event.postLoading
import event.postSuccess
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.api.ApiClientException
import jp.co.weltalin.yconnect.data.util.YidChecker
import java.util.concurrent.Executors

/**
 * Switches the current user to another signed-in YID on a worker thread: its token is refreshed
 * first, and only then does it become the current YID.
 */
class SwitchAccountViewModel(app: Application) : AndroidViewModel(app) {

    private val executor = Executors.newSingleThreadExecutor()

    val resultLiveData = MutableLiveData<OnceValue<UiState<Unit>>>()

    fun switchAccount(yid: String?) {
        executor.execute {
            resultLiveData.postLoading()
            try {
                switchTo(yid)
                resultLiveData.postSuccess(Unit)
            } catch (e: SwitchAccountException) {
                resultLiveData.postError(e)
            }
        }
    }

    private fun switchTo(yid: String?) {
        val context = getApplication<Application>()
        val storage = SecureStorage.getInstance()
        val target = YidChecker.find(storage.getLoginYidList(context), yid)
            ?: throw SwitchAccountException(SwitchAccountError.NEED_RELOGIN_ERROR)
        val token = try {
            YJLoginManager.getInstance().refreshAccessToken(context, target)
        } catch (e: ApiClientException) {
            throw SwitchAccountException(
                if (e.error == "network_error") SwitchAccountError.NETWORK_ERROR
                else SwitchAccountError.NEED_RELOGIN_ERROR
            )
        } ?: throw SwitchAccountException(SwitchAccountError.NEED_RELOGIN_ERROR)
        if (token.isEmpty()) throw SwitchAccountException(SwitchAccountError.SYSTEM_SERVER_ERROR)
        storage.saveLoginYid(context, target)
    }

    override fun onCleared() {
        executor.shutdown()
        super.onCleared()
    }
}
