/*
 * Refreshes a stored cookie value in the background. handle() picks a request type from the login
 * token state and queues an element. If no other run is active, it drains the queue, sending each
 * element through ackRequest with stored preference values, the GAID and the opt-out flag. The
 * static saveCookies takes this updater and either stores the returned name, value and cookie list
 * with an expiry, or clears them through restoreCookies on any failure. isRequesting and
 * requestingPriority are shared across calls as the single-drainer guard and the priority gate.
 */
package app.acookie.update

import acookie.AckRequest
import acookie.AppContextHolder
import acookie.AppPreferences
import acookie.AuthTokenSource
import acookie.CookieLogger
import acookie.CookieUtils
import acookie.CookieWriter
import acookie.DebugFlag
import acookie.ElementQueue
import acookie.FileStoreCookieCallback
import acookie.GaidInfo
import acookie.LoginAuthDisabledFlag
import acookie.RequestPriority
import acookie.RequestQueueElement
import acookie.RequestingFlag
import acookie.TimeUtil
import acookie.UpdateHandler
import android.content.Context
import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AcookieUpdater(
    private val appContext: AppContextHolder,
    private val ackRequest: AckRequest,
	val appPref: AppPreferences,
    val preIdPref: AppPreferences,
	private val wvCookie: CookieWriter,
	private val reqQueue: ElementQueue,
    private val gaidInfo: GaidInfo,
    private val isRequesting: RequestingFlag,
    private val requestingPriority: RequestPriority,
	private val loginAccessToken: AuthTokenSource,
	private val isDebug: DebugFlag,
	private val isDisabledLoginAuthWhenDebug: LoginAuthDisabledFlag
) : UpdateHandler {

	override fun handle() {
		// Without a context nothing is queued or sent.
		val context = appContext.context ?: return

		GlobalScope.launch {
			appPref.initialize(context, "YJACOOKIELIBRARY", Context.MODE_PRIVATE)

			val accessToken = loginAccessToken.accessToken(context)
			val isLoginUser = loginAccessToken.isTokenExpired(context)
			// The type is 2 when there is no token, 0 when isTokenExpired returns true, and
			// otherwise 1; for example, token "abc" with isTokenExpired false gives 1.
			val requestType = when {
				accessToken.isNullOrEmpty() -> 2
				isLoginUser -> 0
				else -> 1
			}

			val element = RequestQueueElement(context, requestType, 1)
			// An element whose priority is below the one currently being served is dropped without
			// being queued; for example, current 2 against element priority 1 cancels it.
			if (requestingPriority.current() > element.priority) {
				val msg = "Canceled new request because of priority."
				if (CookieLogger.debugEnabled) {
					Log.d(LOG_TAG, msg)
				}
				return@launch
			}

			reqQueue.offer(element)

            // The test-and-set runs under one lock, so only one coroutine drains the queue; any
            // other caller returns after its offer and leaves its element for the active drainer.
            if (synchronized(isRequesting) { isRequesting.get().not().also { if (it) isRequesting.set(true) } }) {
                while (true) {
                    // The flag is cleared under the same lock as the check above, only when the
                    // queue is empty, so an element queued meanwhile is never left behind.
                    val queueElement = synchronized(isRequesting) { reqQueue.poll().also { if (it == null) isRequesting.set(false) } } ?: break
                    requestingPriority.set(queueElement.priority)
                    isRequesting.set(true)

                    val encodeAcookieValue : String?
                    try {
                        // Clearing EXPIRE comes first; if that write throws, the stored cookies
                        // are cleared, the priority is reset and the loop moves on to the next
                        // element.
                        appPref.putString(queueElement.context, "EXPIRE", null)
                    } catch (e: Exception) {
                        restoreCookies(queueElement.context)
                        requestingPriority.set(-1)
                        continue
                    }

                    // Preferences are re-initialized with the element's own context, which may
                    // differ from the one used at launch.
                    appPref.initialize(queueElement.context, "YJACOOKIELIBRARY", Context.MODE_PRIVATE)
                    preIdPref.initialize(queueElement.context, "YJACOOKIELIBRARY", Context.MODE_PRIVATE)
                    // A missing value is read as an empty string, while a missing pre-id stays
                    // null.
                    val acookieValue = appPref.getString(queueElement.context, "ACOOKIE_VALUE", "")
                    val preIdValue = preIdPref.getString(queueElement.context, "ACOOKIE_PRE_ID", null)

                    val gaid = gaidInfo.getGaid(queueElement.context) ?: ""
                    val optOut = gaidInfo.getOptOut(queueElement.context) ?: false

                    // The access token is sent only when isTokenExpired returns false; otherwise
                    // null is passed.
                    encodeAcookieValue = if (loginAccessToken.isTokenExpired(queueElement.context)) null else loginAccessToken.accessToken(queueElement.context)

                    ackRequest.request(queueElement.context, acookieValue, preIdValue, gaid, optOut
                        , encodeAcookieValue, queueElement.type, queueElement.priority, isDebug.isEnabled(), isDisabledLoginAuthWhenDebug.isDisabled()
                        , FileStoreCookieCallback(this@AcookieUpdater, queueElement, gaid, optOut))
                    // Resetting to -1 after each request lets later elements with priority -1 or
                    // higher pass the priority check in handle.
                    requestingPriority.set(-1)
                }
            } else {
                val msg = "Canceled new request because another request exists."
                if (CookieLogger.debugEnabled) {
                    Log.d(LOG_TAG, msg)
                }
            }
		}
	}

    /**
     * Clears the stored name and value, removes each cookie listed under COOKIES from the web
     * cookie store using the fixed URL, and then clears COOKIES. A failure on one cookie is logged
     * and the remaining cookies are still removed.
     */
    fun restoreCookies(context: Context) {
        appPref.putString(context, "ACOOKIE_NAME", null)
        appPref.putString(context, "ACOOKIE_VALUE", null)

        val cookiesStr = appPref.getString(context, "COOKIES", null)
        val oldCookieList = CookieUtils.parseCookieList(cookiesStr)
        for (cookie in oldCookieList) {
            val cookieMap: Map<String, String> = CookieUtils.parseCookieAttributes(cookie)
            val name: String = cookieMap["name"] ?: ""
            val domain = cookieMap["domain"] ?: ""
            val path = cookieMap["path"] ?: ""
            try {
                val lastURL = "https://www.portal.example/"
                wvCookie.removeCookie(lastURL, name, domain, path)
            } catch (e: Exception) {
                Log.w(LOG_TAG, "Failed to save cookies.")
            }
        }
        appPref.putString(context, "COOKIES", null)
    }

	/**
	 * Each null or empty argument throws NullPointerException, but writes made before the throw
	 * remain; a valid name with an empty value leaves ACOOKIE_NAME set until the caller restores.
	 */
	private fun storeAcookie(context: Context, name: String?, value: String?, cookies: List<String>?) {
        if (name.isNullOrEmpty()) {
            throw NullPointerException()
        }
		appPref.putString(context, "ACOOKIE_NAME", name)

        if (value.isNullOrEmpty()) {
            throw NullPointerException()
        }
		appPref.putString(context, "ACOOKIE_VALUE", value)

		if (cookies.isNullOrEmpty()) {
            throw NullPointerException()
        }
		cookies.forEach {
			val lastURL = "https://www.portal.example/"
            wvCookie.setCookie(lastURL, it)
		}

        //store cookies
        val cookiesStr = appPref.getString(context, "COOKIES", null)
        val cookieList = CookieUtils.parseCookieList(cookiesStr)
        // Merges new cookies into the stored list: a cookie matched by findCookieIndex replaces
        // that entry, and any other cookie is appended.
        cookies.forEach { newCookie ->
            val index = CookieUtils.findCookieIndex(cookieList, newCookie)
            if (index == -1) {
                cookieList.add(newCookie)
            } else {
                cookieList[index] = newCookie
            }
        }
        val cookieString = CookieUtils.cookieListToJson(cookieList)
        // COOKIES is left unchanged when the JSON result is null or empty.
        if (!cookieString.isNullOrEmpty()) {
            appPref.putString(context, "COOKIES", cookieString)
        }
	}

    companion object {
        private const val LOG_TAG = "YJACookieLibrary"

        /**
         * On success, EXPIRE becomes expireDate, or the value of TimeUtil.getTime() when
         * expireDate is null. Any exception clears the stored cookies and sets EXPIRE to the value
         * of TimeUtil.getTime().
         */
        @JvmStatic
        fun saveCookies(
            acookieUpdater: AcookieUpdater,
            context: Context,
            acookieName: String?,
            acookieValue: String?,
            cookies: List<String>?,
            expireDate: Long?,
        ) {
            try {
                acookieUpdater.storeAcookie(context, acookieName, acookieValue, cookies)
                var cookieExpireDate = expireDate
                if (cookieExpireDate == null) {
                    cookieExpireDate = TimeUtil.getTime() //set default next update time
                }
                acookieUpdater.appPref.putLong(context, "EXPIRE", cookieExpireDate)
            } catch (e: Exception) {
                acookieUpdater.restoreCookies(context)
                acookieUpdater.appPref.putLong(context, "EXPIRE", TimeUtil.getTime())
            }
        }
    }
}
