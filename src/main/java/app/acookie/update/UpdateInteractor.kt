/*
 * Decides in the background whether a new cookie request is needed, queues it by priority, and
 * sends queued requests one at a time. handle() compares the current GAID and opt-out with the
 * values stored in appPref and returns early while they match and EXPIRE has not passed. Otherwise
 * it queues an element, and only the caller that flips isRequesting from false to true drains the
 * queue. saveCookies, saveAcookie and restoreCookies write or clear the ACOOKIE_NAME,
 * ACOOKIE_VALUE, COOKIES and EXPIRE keys, and set or remove the matching entries in wvCookie.
 */
package app.acookie.update

import android.content.Context
import android.util.Log
import acookie.UpdateHandler
import acookie.AuthTokenSource
import acookie.DebugFlag
import acookie.LoginAuthDisabledFlag
import acookie.RequestingFlag
import acookie.RequestQueueElement
import acookie.CookieLogger
import acookie.AckRequest
import acookie.ElementQueue
import acookie.RequestPriority
import acookie.AppPreferences
import acookie.AppContextHolder
import acookie.CookieUtils
import acookie.TimeUtil
import acookie.GaidInfo
import acookie.CookieSetCallback
import acookie.CookieWriter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UpdateInteractor(
    val appContext: AppContextHolder
    , val ackRequest: AckRequest
    , val appPref: AppPreferences
    , val preIdPref: AppPreferences
    , val wvCookie: CookieWriter
    , val reqQueue: ElementQueue
    , val gaidInfo: GaidInfo
    , val isRequesting: RequestingFlag
    , val requestingPriority: RequestPriority
    , val loginAccessToken: AuthTokenSource
    , val isDebug: DebugFlag
    , val isDisabledLoginAuthWhenDebug: LoginAuthDisabledFlag
) : UpdateHandler {
    override fun handle() {
        // Without a context nothing is launched and the call does nothing.
        val context: Context = appContext.context ?: return

        // XXX Run in the background so as not to block the UI thread.
        GlobalScope.launch {
            // XXX Reset the library flag.
            appPref.initialize(context, "YJACOOKIELIBRARY", 0)

            delay(2000)

            /*** Part 0.5 GAID Change Detection */
            val currentGaid = gaidInfo.getGaid(context)
            val currentOptOut = gaidInfo.getOptOut(context)
            val registeredGaid = appPref.getString(context, "GAID", null)
            val registeredOptOut = appPref.getBoolean(context, "OPTOUT", false)
            // EXPIRE is compared with seconds since the epoch below, and a missing value of 0
            // counts as already passed.
            val expire = appPref.getLong(context, "EXPIRE", 0)
            val registeredType = appPref.getInt(context, "TYPE", 0)

            // The early return needs all three: same GAID, same opt-out, and an unexpired EXPIRE.
            // For example, with expire 1000 the call returns at second 999 but goes on at second
            // 1001.
            if (!currentGaid.isNullOrEmpty() && currentGaid == registeredGaid && currentOptOut != null && currentOptOut == registeredOptOut) {
                if (System.currentTimeMillis() / 1000 <= expire) {
                    val message = "No request required."

                    if (CookieLogger.debugEnabled) {
                        Log.d("YJACookieLibrary", message)
                    }
                    return@launch
                }
            }

            /*** Part 1 Priority Queueing */
            val accessToken: String? = loginAccessToken.accessToken(context)
            val isDisabledLoginAndGaid = loginAccessToken.isTokenExpired(context)

            val isGaidUnchanged = !currentGaid.isNullOrEmpty() && currentGaid == registeredGaid
            val isOptOutUnchanged = currentOptOut != null && currentOptOut == registeredOptOut

            // XXX Request type: 2 without a token, 1 with a usable token, 0 otherwise.
            val loginId: Int = if ((isGaidUnchanged && isOptOutUnchanged) || registeredType != 0) {
                // Example: an unchanged GAID and opt-out with token "abc" not expired gives 1. A
                // stored type of 3, a changed GAID and no token gives 2. A changed GAID with
                // stored type 0 gives 0 whatever the token.
                if (accessToken.isNullOrEmpty()) {
                    2
                } else {
                    if (isDisabledLoginAndGaid) {
                        0
                    } else {
                        1
                    }
                }
            } else {
                0
            }

            val el = RequestQueueElement(context, loginId, 0)

            // An element is dropped only when the running priority is strictly greater, so an
            // equal priority is still queued. The value is -1 between requests.
            if (requestingPriority.current() > el.priority) {
                val message = "Canceled new request because of priority."
                if (CookieLogger.debugEnabled) {
                    Log.d("YJACookieLibrary", message)
                }
            } else {
                reqQueue.offer(el)

                // The check and the set share one lock, so only one coroutine sees false and
                // becomes the drainer. Any other caller leaves its element in the queue for that
                // drainer.
                if (synchronized(isRequesting) { isRequesting.get().not().also { if (it) isRequesting.set(true) } }) {
                    /*** Part 2 Request for Setting Cookies */
                    while (true) {
                        // The flag is cleared under the same lock as the check above, only when the
                        // queue is empty, so an element queued meanwhile is never left behind.
                        val element = synchronized(isRequesting) { reqQueue.poll().also { if (it == null) isRequesting.set(false) } } ?: break

                        // Publishing the running priority lets concurrent handle() calls compare
                        // their new element with it.
                        requestingPriority.set(element.priority)

                        isRequesting.set(true)

                        // The label lets a failed EXPIRE write skip the request for this element
                        // and go straight to the priority reset.
                        run request@{
                            try {
                                // If clearing EXPIRE throws, the stored cookies are restored and
                                // no request is sent for this element.
                                appPref.putString(element.context, "EXPIRE", null)
                            } catch (e: Exception) {
                                restoreCookies(element.context)
                                return@request
                            }
                            // XXX Reset the library flag.
                            appPref.initialize(element.context, "YJACOOKIELIBRARY", 0)
                            preIdPref.initialize(element.context, "YJACOOKIELIBRARY", 0)

                            // A missing ACOOKIE_VALUE is sent as "", while a missing pre ID stays
                            // null.
                            val yid = appPref.getString(element.context, "ACOOKIE_VALUE", "")
                            val preId = preIdPref.getString(element.context, "ACOOKIE_PRE_ID", null)
                            // A missing GAID is sent as "" and a missing opt-out as false.
                            val gaid = gaidInfo.getGaid(element.context) ?: ""
                            val gaidOptOut = gaidInfo.getOptOut(element.context) ?: false

                            // XXX Skip the access token when login is disabled.
                            val sToken = if (loginAccessToken.isTokenExpired(element.context)) null else loginAccessToken.accessToken(element.context)

                            val debugEnabled = isDebug.isEnabled()
                            val loginAuthDisabled = isDisabledLoginAuthWhenDebug.isDisabled()

                            // The result is handed to CookieSetCallback, which gets this
                            // interactor, the element, and the GAID and opt-out that were sent.
                            ackRequest.request(element.context, yid, preId, gaid, gaidOptOut, sToken, element.type, element.priority, debugEnabled, loginAuthDisabled, CookieSetCallback(this@UpdateInteractor, element, gaid, gaidOptOut))
                        }

                        // Reset after every pass, whatever the outcome, before the next element is
                        // polled.
                        requestingPriority.set(-1)
                    }
                } else {
                    // The element offered above stays in the queue and is picked up by the running
                    // drainer.
                    val message = "Canceled new request because another request exists."
                    if (CookieLogger.debugEnabled) {
                        Log.d("YJACookieLibrary", message)
                    }
                }
            }
        }
    }

    /*** Sub Part 2-1 Save the cookies. */
    fun saveCookies(context: Context, name: String?, value: String?, cookies: List<String>?, expireDate: Long?) {
        // Any exception from saveAcookie, including the NullPointerException for empty input, is
        // caught here. The catch restores the cookies and resets EXPIRE.
        try {
            saveAcookie(context, name, value, cookies)

            // A null expireDate falls back to TimeUtil.getTime().
            appPref.putLong(context, "EXPIRE", expireDate ?: TimeUtil.getTime())
        } catch (e: Exception) {
            // XXX Restore the cookies when saving fails.
            restoreCookies(context)

            // XXX Reset the expiration so that the cookies are updated again.
            appPref.putLong(context, "EXPIRE", TimeUtil.getTime())
        }
    }

    /*** Sub Part 2-1/2-1 Restore the cookies. */
    fun restoreCookies(context: Context) {
        // XXX Remove old Acookie.
        appPref.putString(context, "ACOOKIE_NAME", null)
        // Name and value are cleared first, so they are gone even if a cookie removal later fails.
        appPref.putString(context, "ACOOKIE_VALUE", null)

        // The COOKIES list drives removal. Each entry is parsed for name, domain and path, and a
        // missing attribute becomes "".
        val storedCookies = appPref.getString(context, "COOKIES", null)

        CookieUtils.parseCookieList(storedCookies).forEach { storedCookie ->
            val cookie = CookieUtils.parseCookieAttributes(storedCookie)
            val cName = cookie["name"] ?: ""
            val cDomain = cookie["domain"] ?: ""
            val cPath = cookie["path"] ?: ""

            // A failed removal is logged, and the loop goes on with the next cookie.
            try {
                wvCookie.removeCookie("https://www.weltalin.co.jp/", cName, cDomain, cPath)
            } catch (e: Exception) {
                Log.w("YJACookieLibrary", "Failed to save cookies.")
            }
        }

        // The list is cleared after every removal has been tried, whether or not each one
        // succeeded.
        appPref.putString(context, "COOKIES", null)
    }

    /*** Sub Part 2-1/3 Save Acookie. */
    @Throws(NullPointerException::class)
    fun saveAcookie(context: Context, name: String?, value: String?, cookies: List<String>?) {
        // The checks run in order. An empty value throws after the name is already stored, and an
        // empty list throws after both name and value are stored.
        if (name.isNullOrEmpty())
            throw NullPointerException()
        appPref.putString(context, "ACOOKIE_NAME", name)

        if (value.isNullOrEmpty())
            throw NullPointerException()
        appPref.putString(context, "ACOOKIE_VALUE", value)

        if (cookies.isNullOrEmpty())
            throw NullPointerException()

        // Every incoming cookie is written to wvCookie before the stored list is read and merged.
        cookies.forEach { cookie ->
            wvCookie.setCookie("https://www.weltalin.co.jp/", cookie)
        }

        // XXX Get existing cookies
        val existingCookiesJson = appPref.getString(context, "COOKIES", null)
        val existingCookies = CookieUtils.parseCookieList(existingCookiesJson)

        // XXX Insert or update the cookies
        cookies.forEach { cookie ->
            val index = CookieUtils.findCookieIndex(existingCookies, cookie)
            if (index == -1) {
                existingCookies.add(cookie)
            } else {
                existingCookies[index] = cookie
            }
        }

        // XXX Serialize the merged list
        val updated = CookieUtils.cookieListToJson(existingCookies)

        // XXX Save the updated cookies
        if (updated.isNullOrEmpty().not()) {
            appPref.putString(context, "COOKIES", updated)
        }
    }
}
