/*
 * Sends SSO events to two receivers: a LiveData that gets a map with an "event" name plus details,
 * and an optional SSOLoginListener. Success and failure notifications post the map first and then
 * call the listener. Start, cookie, ULT, loading and yid-check calls go to the listener only.
 * Because postValue is used, it can be called from any thread, but observers may see only the last
 * of several quick posts.
 */
package jp.co.weltalin.yconnect.sso

import androidx.lifecycle.MutableLiveData
import jp.co.weltalin.yconnect.core.ult.UltLinkData

/**
 * listener is a var, so it can be set or cleared later. While it is null, listener calls are
 * skipped but LiveData posts still happen.
 */
internal class SSOEventDispatcher(
    var listener: SSOLoginListener? = null,
    val liveData: MutableLiveData<Map<String, Any>> = MutableLiveData()
) {
    fun notifyIssueCookieFailure(error: IssueCookieError) {
        listener?.onIssueCookieError(error)
    }

    fun notifyLoginFailure(loginTypeDetail: SSOLoginTypeDetail) {
        // Map values mix strings and enums, so observers must cast them by key.
        liveData.postValue(
            mapOf("event" to "onLoginFailure", "login_type_detail" to loginTypeDetail)
        )
        listener?.onLoginTypeSelected(loginTypeDetail)
    }

    fun notifyLogoutFailure() {
        liveData.postValue(
            mapOf("event" to "onLogoutFailure")
        )
        listener?.onFinish()
    }

    fun notifySwitchFailure(error: SwitchAccountError) {
        liveData.postValue(
            mapOf("event" to "onSwitchFailure", "error" to error)
        )
        listener?.onSwitchAccountError(error)
    }

    fun notifyLoginStart() {
        listener?.onRetry()
    }

    fun notifyLoginSuccess(loginTypeDetail: SSOLoginTypeDetail) {
        liveData.postValue(
            mapOf("event" to "onLoginSuccess", "login_type_detail" to loginTypeDetail)
        )
        listener?.onLoginTypeStart(loginTypeDetail)
    }

    fun notifyLoginSuccessForWebView(loginTypeDetail: SSOLoginTypeDetail, serviceUrl: String) {
        liveData.postValue(
            mapOf(
                "event" to "onLoginSuccessForWebView",
                "login_type_detail" to loginTypeDetail,
                "service_url" to serviceUrl
            )
        )
        listener?.onLoginTypeResult(loginTypeDetail, serviceUrl)
    }

    fun notifyLogoutSuccess() {
        liveData.postValue(
            mapOf("event" to "onLogoutSuccess")
        )
        listener?.onLogoutComplete()
    }

    fun notifySwitchSuccess() {
        liveData.postValue(
            mapOf("event" to "onSwitchSuccess")
        )
        listener?.onDialogShown()
    }

    fun notifyCustomStart() {
        listener?.onSwitchAccountStart()
    }

    fun notifyLogoutStart() {
        listener?.onLoginStarted()
    }

    fun notifyInit() {
        listener?.onLogoutComplete()
    }

    /**
     * Returns null when no listener is set, otherwise the listener's answer.
     */
    fun checkYid(selectedYid: String, isSameYid: Boolean) = listener?.shouldOverrideUrl(selectedYid, isSameYid)

    fun notifyLoginCancel() {
        listener?.onZeroTapStart()
    }

    fun sendUltClick(sec: String, slk: String, pos: String) {
        listener?.onUltClick(sec, slk, pos)
    }

    fun sendUltEvent(eventName: String, ultParameter: Map<String, String>) {
        listener?.onEventTracked(eventName, ultParameter)
    }

    fun sendUltLinks(ultParameter: Map<String, String>, linkDataList: List<UltLinkData>) {
        listener?.onUltDataReady(ultParameter, linkDataList)
    }

    fun setLoading(isLoading: Boolean) {
        listener?.onLoadingChanged(isLoading)
    }

    /**
     * A cancelled browser sync is reported as a cancel. Anything else counts as a failure of
     * BROWSER_LOGIN_SYNC.
     */
    fun onBrowserSyncFailure(isCancel: Boolean) {
        if (isCancel) notifyLoginCancel() else notifyLoginFailure(SSOLoginTypeDetail.BROWSER_LOGIN_SYNC)
    }

    fun onBrowserSyncSuccess() {
        notifyLoginSuccess(SSOLoginTypeDetail.BROWSER_LOGIN_SYNC)
    }
}
