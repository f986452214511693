package app.cookie

import acookie.GaidInfo
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * The device's advertising id and its limit-ad-tracking setting, read from Google Play services
 * (null when they can't be had). Must be called off the main thread.
 */
class CookieConfig : GaidInfo {
    private fun info(context: Context): AdvertisingIdClient.Info? = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
    } catch (e: Exception) {
        null
    }

    override fun getGaid(context: Context): String? = info(context)?.id

    override fun getOptOut(context: Context): Boolean? = info(context)?.isLimitAdTrackingEnabled
}
