/*
 * Writes the outcome of an A-cookie request into an UpdateInteractor's preferences and cookie
 * store. On success and pending it records GAID, opt-out and any pre-ID under "YJACOOKIELIBRARY",
 * then passes name, value, webview list and expiry to saveCookies. On error it logs, records the
 * request type, may call restoreCookies, and stores an expiry.
 */
package acookie

import android.util.Log
import app.acookie.update.UpdateInteractor

/**
 * Handles A-cookie response by storing cookies through UpdateInteractor.
 *
 * @param store Interactor used to persist cookies.
 * @param request Queue entry with context, type and priority.
 * @param gaid Google Advertising ID associated with the request.
 * @param optOut Opt-out flag stored with the GAID.
 *
 * 受け取ったレスポンスをクッキーストアに保存するコールバック。
 *
 * @param store クッキーを保存するインタラクタ。
 * @param request 元となったキューエレメント。
 * @param gaid リクエスト時のGAID。
 * @param optOut オプトアウトフラグ。
 */
class CookieSetCallback(
    private val store: UpdateInteractor,
    private val request: RequestQueueElement,
    private val gaid: String,
    private val optOut: Boolean
) : ACookieCallback {

    /**
     * Metadata is written before saveCookies, and initialize on appPref runs before any put.
     */
    override fun onSuccess(response: ACookieResponse) {
        store.appPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
        store.appPref.putInt(request.context, "TYPE", request.type)
        store.appPref.putString(request.context, "GAID", gaid)
        store.appPref.putBoolean(request.context, "OPTOUT", optOut)

        // A null preId writes nothing, so this callback leaves any stored pre-ID as it was.
        response.preId?.let {
            store.preIdPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }

        store.saveCookies(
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

        // Only request types 1 and 2 call restoreCookies; any other type leaves the cookie store
        // untouched here.
        if (request.type == 1 || request.type == 2) {
            store.restoreCookies(request.context)
        }

        // A null httpResponseCode is not -1, so EXPIRE is still written in that case. For example,
        // code 500 with a null response stores TimeUtil.timestamp().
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
     * Unlike onSuccess, which stores request.type as an Int, this writes a null String under TYPE.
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

        store.saveCookies(
            request.context,
            response.name,
            response.value,
            response.webview,
            response.expire
        )
    }
}
