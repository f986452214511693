/*
 * Builds the HTTP header map for an ad request from caller data and from what the device reports.
 * buildHeaders reads the locale, display metrics, SIM operator, network type, app version and OS
 * release. It adds an encrypted, Base64-encoded advertising ID, an opt-out flag and a seed derived
 * from an identifier. Caller-supplied identifiers are used only when the device advertising info
 * was not fetched. Two optional libraries are probed by reflection, and when they are absent they
 * add nothing. Each call returns a new HashMap.
 */
package ads.aag

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import yjad.util.Logger
import yjad.util.UserAgent

class RequestHeaders {

    private fun getDisplayMetrics(context: Context):DisplayMetrics {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The default display fills in width and height in pixels and a density scale factor, for
        // example 3.0 on a 480 dpi screen (480 / 160).
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    // Network type codes: "10" Wi-Fi, "22" mobile LTE, "21" other mobile
    internal fun getNetworkType(context: Context):String? {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var networkResult: String? = null
        val activeNetwork:NetworkInfo? = connectivityManager.activeNetworkInfo
        // The result is null when no network is active or connected. It is also null for connected
        // types outside the mobile and Wi-Fi cases, such as Ethernet.
        if(activeNetwork != null && activeNetwork.isConnected) {
            val networkType = activeNetwork.type
            when (networkType) {
                ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_MOBILE_MMS,
                ConnectivityManager.TYPE_MOBILE_SUPL,
                ConnectivityManager.TYPE_MOBILE_DUN,
                ConnectivityManager.TYPE_MOBILE_HIPRI -> {
                    // Every mobile variant starts as "21" and becomes "22" only when the subtype
                    // reports LTE.
                    var mobileType = "21"
                    if(activeNetwork.subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                        mobileType = "22"
                    }
                    networkResult = mobileType
                }
                ConnectivityManager.TYPE_WIFI    -> {
                    networkResult = "10"
                }
            }
        }
        return networkResult
    }

    /**
     * Looks up the video SDK version class by reflection and calls its static getName method. A
     * missing class or method, or a failed invocation, leaves the empty string.
     */
    private fun getVideoAdSdkVersion():String {
        var vadSdkVersion = ""
        try {
            val cls = Class.forName("jp.co.weltalin.android.videoads.YJVideoAdSDKVersion")
            val method = cls.getMethod("getName")
            vadSdkVersion = method.invoke(null) as String
        } catch (e: ClassNotFoundException) {
        } catch (e: NoSuchMethodException) {
        } catch (e: IllegalAccessException) {
        } catch (e: InvocationTargetException) {
        }
        return vadSdkVersion
    }

    private fun encryptAndEncode(input: String):String {
        val encryptor = Encryptor()
        // toByteArray uses UTF-8 in Kotlin. A null result from encrypt becomes an empty string,
        // and NO_WRAP keeps the Base64 output on one line so it fits in a header value.
        val encrypted = encryptor.encrypt(input.toByteArray())
        return if (encrypted == null) {
            ""
        } else {
            Base64.encodeToString(encrypted, Base64.NO_WRAP)
        }
    }


    fun buildHeaders(context:Context, accessToken:String?, userAgent:String?, ifaFromService:String?, optoutFromService:Boolean?):HashMap<String, String> {
        val headers:HashMap<String, String> =  HashMap()
        headers.put("Host", "")
        var userAgentString = ""
        // A null userAgent adds no User-Agent header. A non-null one is formatted through
        // UserAgent.getUserAgent, and the header is added only when the result is non-empty.
        if(userAgent != null) {
            userAgentString = UserAgent.getUserAgent(userAgent) ?: ""
            if(!TextUtils.isEmpty(userAgentString)) {
                headers.put("User-Agent", userAgentString)
            }
        }
        val appPackage = context.packageName
        headers.put("", "$appPackage")
        // Lowercasing with Locale.ENGLISH keeps the result the same under locales with special
        // case rules, such as Turkish dotless i.
        val device_lang = Locale.getDefault().language!!.lowercase(Locale.ENGLISH)
        headers.put("", device_lang)
        val device_region = Locale.getDefault().country!!.lowercase(Locale.ENGLISH)
        headers.put("", device_region)
        
        var advertisingInfo : AdvertisingIdClient.Info? = null

        // The device advertising info is queried only when the caller's ID is blank or its opt-out
        // flag is null. A complete caller pair skips the lookup.
        if(ifaFromService.isNullOrBlank() || optoutFromService == null) {
            // Advertising ID & LAT from Google Ad Service
            advertisingInfo = DeviceIdentifiers().getAdvertisingInfo(context)
        }

        // Device info takes priority whenever it was fetched. Otherwise a complete caller pair is
        // used. If neither is available, no ID or opt-out entries are added.
        if (advertisingInfo != null) {
            val advertisingId = DeviceIdentifiers().getAdvertisingId(advertisingInfo)
            headers.put("", "${encryptAndEncode(advertisingId)}")
            val isLimitedTracking = DeviceIdentifiers().isOptOut(advertisingInfo)
            headers.put("", isLimitedTracking.toString())
        } else if(!ifaFromService.isNullOrBlank() && optoutFromService != null) {
            headers.put("", "${encryptAndEncode(ifaFromService)}")
            Logger.debug("Advertising ID is : ${ifaFromService}")
            headers.put("", optoutFromService.toString())
            Logger.debug("optout is : ${optoutFromService}")
        }

        // The seed follows the same priority order: the device advertising ID first, then the
        // caller's ID, and the Android ID as a last resort. It is added only when the encoder
        // returns a non-blank value.
        var telvevelSeed = ""
        if (advertisingInfo != null) {
            telvevelSeed = CookieSeedEncoder().encode(DeviceIdentifiers().getAdvertisingId(advertisingInfo)).orEmpty()
            if(!telvevelSeed.isNullOrBlank()) {
                Logger.debug("TelveVel Seed is: Advertising ID")
                headers.put("", telvevelSeed)
            }
        } else if (!ifaFromService.isNullOrBlank() && optoutFromService != null) {
            telvevelSeed = CookieSeedEncoder().encode(ifaFromService).orEmpty()
            if(!telvevelSeed.isNullOrBlank()) {
                Logger.debug("TelveVel Seed is: Advertising ID")
                headers.put("", telvevelSeed)
            }
        } else {
            telvevelSeed = CookieSeedEncoder().encode(DeviceIdentifiers().getAndroidId(context)).orEmpty()
            if(!telvevelSeed.isNullOrBlank()) {
                Logger.debug("TelveVel Seed is: Android ID")
                headers.put("", telvevelSeed)
            }
        }

        var yid  = ""
        // Calls a static getValue method by reflection. A missing library or a failed call leaves
        // yid empty, a null return is mapped to "", and an empty value is not added as a header.
        try {
            val cls = Class.forName("jp.co.weltalin.android.ads.acookie.YJACookieLibrary")
            val yidMethod = cls.getMethod("getValue")
            yid = yidMethod.invoke(null) as String? ?: ""
        } catch (e: ClassNotFoundException) {

        } catch (e: NoSuchMethodException) {

        } catch (e: IllegalAccessException) {

        } catch (e: InvocationTargetException) {

        }
        if(!TextUtils.isEmpty(yid)) {
            headers.put("", yid)
        }

        var appVersionName : String? = null
        try {
            val pm = context.getPackageManager()
            // versionName may be null, and in that case the app version header is left out.
            appVersionName = pm.getPackageInfo(context.getPackageName(), 0).versionName
        } catch (e : PackageManager.NameNotFoundException) {
            Logger.warn("Failed to get package name : ${e.toString()}")
        }
        if(appVersionName != null) {
            headers.put("X-Ysma-Appversion", appVersionName)
        }

        // The raw userAgent string is stored in its own entry, in addition to the formatted
        // User-Agent added earlier.
        if(userAgent != null) {
            headers.put("", userAgent)
        }
        val vadSdkVersion = getVideoAdSdkVersion()
        if (!vadSdkVersion.isNullOrBlank()) {
            headers.put("X-Z-Ysma-Vadsdkversion", vadSdkVersion)
        }

        val metrics = getDisplayMetrics(context)
        headers.put("", "${metrics.widthPixels}")
        headers.put("", "${metrics.heightPixels}")

        val pixel_ratio = "${metrics.density}"
        headers.put("", pixel_ratio)

        // TextUtils.isEmpty treats null as empty, so the Authorization header is added only for a
        // non-empty token, as "Bearer <token>".
        if(!TextUtils.isEmpty(accessToken)) {
            headers.put("Authorization","Bearer ${accessToken}")
        }

        val headerOs = "Android"
        headers.put("", headerOs)
        // An empty release string falls back to "1.0".
        val headerOsVersion = if (Build.VERSION.RELEASE.isEmpty()) {"1.0"} else {Build.VERSION.RELEASE}
        headers.put("", headerOsVersion)


        // simOperator gives the MCC followed by the MNC as digits. It is empty when no SIM
        // operator is known, and then nothing is added.
        val mmc = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator
        if (!TextUtils.isEmpty(mmc)) {
            headers.put("", mmc)
        }
        val mobkingDeviceModel = Build.MODEL
        headers.put("", mobkingDeviceModel)

        val networkType = "${getNetworkType(context)}"
        if(!TextUtils.isEmpty(networkType)) {
            headers.put("", networkType)
        }
        // These version strings are fixed and sent on every request, without checking at runtime.
        headers.put("X-Ysma-Omsdkversion", "1.3.10")
        headers.put("X-Ysma-Omsdk-Viewableversion", "2.1.0")

        // no-cache asks caches to revalidate with the server before reusing a stored response.
        headers.put("Cache-Control","no-cache")

        return headers
    }

    companion object {

    }
}
