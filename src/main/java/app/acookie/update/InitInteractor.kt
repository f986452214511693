package app.acookie.update

import acookie.AckRequest
import acookie.AppContextHolder
import acookie.AppPreferences
import acookie.AuthTokenSource
import acookie.CookieUtils
import acookie.CookieWriter
import acookie.DebugFlag
import acookie.ElementQueue
import acookie.GaidInfo
import acookie.InitInput
import acookie.InitUseCase
import acookie.LoginAuthDisabledFlag
import acookie.PrefCookieCallback
import acookie.RequestPriority
import acookie.RequestQueueElement
import acookie.RequestingFlag
import acookie.TimeUtil
import android.content.Context
import android.util.Log
import app.cookie.ApiRequest
import app.cookie.AjaxParams
import app.cookie.CookieParser
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Starts the A-cookie library: keeps the application context and the debug settings, opens the
 * preference files, and when no A-cookie is stored yet sends the first request (priority 2, ahead
 * of the ordinary updates).
 */
class InitInteractor(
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
    private val logging: ApiRequest,
    private val isDebug: DebugFlag,
    private val isDisabledLoginAuthWhenDebug: LoginAuthDisabledFlag
) : InitUseCase {

    override fun initailize(input: InitInput) {
        val context = input.applicationContext
        appContext.setContext(context)
        (isDebug as? CookieParser)?.set(input.isDebug)
        (isDisabledLoginAuthWhenDebug as? AjaxParams)?.set(input.isDisabledLoginAuthWhenDebug)
        logging.enableLogging(input.isDebug)
        appPref.initialize(context, PREFS, Context.MODE_PRIVATE)
        preIdPref.initialize(context, PREFS, Context.MODE_PRIVATE)
        if (!appPref.getString(context, "ACOOKIE_VALUE", null).isNullOrEmpty()) {
            return
        }
        GlobalScope.launch {
            val accessToken = loginAccessToken.accessToken(context)
            val type = when {
                accessToken.isNullOrEmpty() -> 2
                loginAccessToken.isTokenExpired(context) -> 0
                else -> 1
            }
            val element = RequestQueueElement(context, type, 2)
            if (requestingPriority.current() > element.priority || isRequesting.get()) {
                reqQueue.offer(element)
                return@launch
            }
            requestingPriority.set(element.priority)
            isRequesting.set(true)
            val gaid = gaidInfo.getGaid(context) ?: ""
            val optOut = gaidInfo.getOptOut(context) ?: false
            ackRequest.request(
                context, null, preIdPref.getString(context, "ACOOKIE_PRE_ID", null), gaid, optOut,
                if (type == 1) accessToken else null, type, element.priority, isDebug.isEnabled(),
                isDisabledLoginAuthWhenDebug.isDisabled(), PrefCookieCallback(this@InitInteractor, element, gaid, optOut)
            )
            requestingPriority.set(-1)
            isRequesting.set(false)
        }
    }

    /** Stores the issued A-cookie and its web cookies; on any failure none is kept. */
    fun storeCookiesWithExpiry(context: Context, name: String?, value: String?, cookies: List<String>?, expire: Long?) {
        try {
            if (name.isNullOrEmpty() || value.isNullOrEmpty() || cookies.isNullOrEmpty()) throw NullPointerException()
            appPref.putString(context, "ACOOKIE_NAME", name)
            appPref.putString(context, "ACOOKIE_VALUE", value)
            cookies.forEach { wvCookie.setCookie(COOKIE_URL, it) }
            CookieUtils.cookieListToJson(cookies)?.let { appPref.putString(context, "COOKIES", it) }
            appPref.putLong(context, "EXPIRE", expire ?: TimeUtil.getTime())
        } catch (e: Exception) {
            clearCookies(context)
            appPref.putLong(context, "EXPIRE", TimeUtil.getTime())
        }
    }

    /** Forgets the stored A-cookie and removes its web cookies. */
    fun clearCookies(context: Context) {
        appPref.putString(context, "ACOOKIE_NAME", null)
        appPref.putString(context, "ACOOKIE_VALUE", null)
        CookieUtils.parseCookieList(appPref.getString(context, "COOKIES", null)).forEach { stored ->
            val cookie = CookieUtils.parseCookieAttributes(stored)
            try {
                wvCookie.removeCookie(COOKIE_URL, cookie["name"] ?: "", cookie["domain"] ?: "", cookie["path"] ?: "")
            } catch (e: Exception) {
                Log.w("YJACookieLibrary", "Failed to remove cookies.")
            }
        }
        appPref.putString(context, "COOKIES", null)
    }

    companion object {
        private const val PREFS = "YJACOOKIELIBRARY"
        private const val COOKIE_URL = "https://www.weltalin.co.jp/"
    }
}
