/*
 * Resolves a service URL for a session and state by continuing authorization through
 * FidoRepository. It publishes the outcome as UI states on result. Each call launches a coroutine
 * in viewModelScope, so work stops when the ViewModel is cleared. Observers see Loading first,
 * then either Success with the URL, which may be null, or Error.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.util.Logger
import event.OnceValue
import event.UiState
import jp.co.weltalin.yconnect.data.util.LoginDataUtil
import event.postError
import event.postLoading
import event.postSuccess
import kotlinx.coroutines.launch

class FidoPromotionViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        private val TAG = FidoPromotionViewModel::class.java.simpleName
    }

    private val mutableResult: MutableLiveData<OnceValue<UiState<String?>>> = MutableLiveData()
    val result: LiveData<OnceValue<UiState<String?>>> = mutableResult

    fun fetchServiceUrl(session: String, state: String, scheme: String, clientId: String?) {
        viewModelScope.launch {
            mutableResult.postLoading()
            runCatching {
                // A missing nonce or missing login data is sent as an empty string rather than
                // failing before the request.
                FidoRepository.continueAuthorizationFromSession(
                    session, state, LoginDataUtil.getNonce() ?: "", LoginDataUtil.getLoginData(getApplication()) ?: ""
                )
            }.onSuccess { authResult ->
                mutableResult.postSuccess(authResult.serviceUrl)
            }.onFailure { e ->
                Logger.error(TAG, e.message)
                // The cause is only logged. Observers always get the fixed
                // FETCH_SERVICE_URL_ERROR, whatever went wrong.
                mutableResult.postError(FidoPromotionException(FidoPromotionError.FETCH_SERVICE_URL_ERROR))
            }
        }
    }
}
