package acookie

import android.util.Log
import app.acookie.update.InitInteractor

/**
 * Handles A-cookie response by persisting data through InitInteractor.
 *
 * @param store Initialization interactor that saves cookie and metadata.
 * @param request Request descriptor with context, type and priority.
 * @param gaid Google Advertising ID associated with the request.
 * @param optOut Opt-out flag stored with the GAID.
 *
 * 受け取ったレスポンスをストアに保存するコールバック。
 *
 * @param store 初期化で利用するインタラクタ。
 * @param request 対応するキューエレメント。
 * @param gaid リクエスト時点の広告ID。
 * @param optOut オプトアウト設定。
 */
class PrefCookieCallback(
    private val store: InitInteractor,
    private val request: RequestQueueElement,
    private val gaid: String,
    private val optOut: Boolean
) : ACookieCallback {

    override fun onSuccess(response: ACookieResponse) {
        // Both preference objects are set up with the same name and mode 0 before each batch of
        // writes.
        store.appPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
        store.appPref.putInt(request.context, "TYPE", request.type)
        store.appPref.putString(request.context, "GAID", gaid)
        store.appPref.putBoolean(request.context, "OPTOUT", optOut)

        // A null preId writes nothing here, so the stored ACOOKIE_PRE_ID is not touched.
        response.preId?.let {
            store.preIdPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }

        // Name, value, webview and expire are passed on unchecked, and any of them may be null.
        store.storeCookiesWithExpiry(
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

        // Only request types 1 and 2 clear the stored cookies on failure.
        if (request.type == 1 || request.type == 2) {
            store.clearCookies(request.context)
        }

        // Only a code of exactly -1 skips the EXPIRE write. A null code is not -1, so it still
        // writes.
        if (error.httpResponseCode != -1) {
            // Uses the current timestamp when there is no response or it has no expire.
            val expire = response?.expire ?: TimeUtil.timestamp()
            store.appPref.putLong(request.context, "EXPIRE", expire)
        }

        response?.preId?.let {
            store.preIdPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }
    }

    override fun onPending(response: ACookieResponse) {
        store.appPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
        store.appPref.putString(request.context, "TYPE", null)
        store.appPref.putString(request.context, "GAID", gaid)
        store.appPref.putBoolean(request.context, "OPTOUT", optOut)

        response.preId?.let {
            store.preIdPref.initialize(request.context, "YJACOOKIELIBRARY", 0)
            store.preIdPref.putString(request.context, "ACOOKIE_PRE_ID", it)
        }

        store.storeCookiesWithExpiry(
            request.context,
            response.name,
            response.value,
            response.webview,
            response.expire
        )
    }
}
