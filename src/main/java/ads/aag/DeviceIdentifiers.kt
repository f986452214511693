package ads.aag

import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import yjad.util.Logger

/** The device's identifiers that RequestHeaders sends: the advertising ID with its opt-out flag, else the Android ID. */
class DeviceIdentifiers {
    /** Null when Google Play services cannot give the ID (blocking: never on the main thread). */
    fun getAdvertisingInfo(context: Context): AdvertisingIdClient.Info? = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
    } catch (e: Exception) {
        Logger.warn("Failed to get Advertising ID : $e")
        null
    }

    fun getAdvertisingId(info: AdvertisingIdClient.Info): String = info.id ?: ""

    fun isOptOut(info: AdvertisingIdClient.Info): Boolean = info.isLimitAdTrackingEnabled

    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
