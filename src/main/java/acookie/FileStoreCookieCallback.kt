/*
 * Writes the outcome of an A-cookie request through an AcookieUpdater, following the same
 * three-way handling as the UpdateInteractor callback. Success and pending save GAID, opt-out flag
 * and any pre-ID, then call AcookieUpdater.saveCookies with the store passed as its first
 * argument. Errors are logged, the request type is recorded, restoreCookies is called for types 1
 * and 2, and an expiry is stored.
 */
package acookie

import android.util.Log
import app.acookie.update.AcookieUpdater

/**
 * Handles A-cookie response by storing cookies through AcookieUpdater.
 *
 * @param store Updater used to persist cookies.
 * @param request Queue entry with context, type and priority.
 * @param gaid Google Advertising ID used for the request.
 * @param optOut Opt-out flag stored with the GAID.
 *
 * 受け取ったレスポンスをクッキー保存するコールバック。
 *
 * @param store クッキーを保存するアップデーター。
 * @param request 対応するキューエレメント。
 * @param gaid リクエスト時のGAID。
 * @param optOut オプトアウト状態。
 */
class FileStoreCookieCallback(
    private val store: AcookieUpdater,
    private val request: RequestQueueElement,
    private val gaid: String,
    private val optOut: Boolean
) : ACookieCallback {

    /**
     * TYPE is written with putInt here; onPending writes it with putString instead.
     */
    override fun onSuccess(response: ACookieResponse) {
        store.appPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
        store.appPref.putInt(request.context, "TYPE", request.type)
        store.appPref.putString(request.context, "GAID", gaid)
        store.appPref.putBoolean(request.context, "OPTOUT", optOut)

        // The pre-ID is written only when the response carries one.
        response.preId?.let {
            store.preIdPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }

        // Cookies are persisted through the static saveCookies, which receives this store
        // explicitly rather than being called on it.
        AcookieUpdater.saveCookies(
            store,
            request.context,
            response.name,
            response.value,
            response.webview,
            response.expire
        )
    }

    override fun onError(response: ACookieResponse?, error: ACookieError) {
        val errorMessage = "Failed to request A-Cookie. httpCode=${error.httpResponseCode}, httpMsg=${error.httpMessage}, aagCode=${error.aagResponseCode}, aagMsg=${error.aagMessage}"
        Log.w("YJACookieLibrary", errorMessage)

        store.appPref.putInt(request.context, "TYPE", request.type)

        // Only request types 1 and 2 restore cookies; every other type skips this step.
        if (request.type == 1 || request.type == 2) {
            store.restoreCookies(request.context)
        }

        // EXPIRE falls back to TimeUtil.timestamp() when response or its expire is null. For
        // example, httpResponseCode 404 with no response stores the current timestamp, while -1
        // skips the write entirely.
        if (error.httpResponseCode != -1) {
            val expire = response?.expire ?: TimeUtil.timestamp()
            store.appPref.putLong(request.context, "EXPIRE", expire)
        }

        response?.preId?.let {
            store.preIdPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }
    }

    /**
     * TYPE is overwritten with a null String, while GAID and OPTOUT are stored exactly as in
     * onSuccess.
     */
    override fun onPending(response: ACookieResponse) {
        store.appPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
        store.appPref.putString(request.context, "TYPE", null)
        store.appPref.putString(request.context, "GAID", gaid)
        store.appPref.putBoolean(request.context, "OPTOUT", optOut)

        response.preId?.let {
            store.preIdPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }

        AcookieUpdater.saveCookies(
            store,
            request.context,
            response.name,
            response.value,
            response.webview,
            response.expire
        )
    }
}
