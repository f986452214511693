/*
 * Persists key timestamps, the key version and IV, network traffic counters, the last GPS fix and
 * a send counter in one private SharedPreferences file. Each property is delegated to a helper
 * bound to its key and default, so reads and writes go straight to the file. The last GPS fix is
 * stored as JSON, with its coordinates rounded to three decimals.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context
import android.content.SharedPreferences
import jp.co.weltalin.android.haas.core.data.BasePreferences
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.storevisit.polygon.model.GpsData
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SdkPreferences(context: Context) : BasePreferences() {

    companion object {
        private const val RSA_KEY_SAVED_TIME = "rsa_key_saved_time"
        private const val RSA_KEY_VERSION = "rsa_key_version"
        private const val AES_KEY_SAVED_TIME = "aes_key_saved_time"
        private const val AES_KEY_IV = "aes_key_iv"
        private const val NETWORK_TRAFFIC = "network_traffic"
        private const val NETWORK_TRAFFIC_EXPIRED_TIME = "network_traffic_expired_time"
        private const val LAST_GPS_FOR_VALIDATION = "last_gps_for_validation"
        private const val SEND_COUNT = "send_count"
    }

    val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk-storevisit-polygon", Context.MODE_PRIVATE)

    var rsaKeySavedTime: Long by LongPrefs(preference, RSA_KEY_SAVED_TIME, 0L)
    var rsaKeyVersion: Int by IntPrefs(preference, RSA_KEY_VERSION, 0)
    var aesKeySavedTime: Long by LongPrefs(preference, AES_KEY_SAVED_TIME, 0L)
    var aesKeyIv: String? by StringPrefs(preference, AES_KEY_IV, null)
    var networkTraffic: Long by LongPrefs(preference, NETWORK_TRAFFIC, 0L)
    var networkTrafficExpiredTime: Long by LongPrefs(preference, NETWORK_TRAFFIC_EXPIRED_TIME, 0L)
    var lastGps: GpsData? by LastGpsPrefs(preference, LAST_GPS_FOR_VALIDATION)
    var sendCount: Int by DailyCounterPrefs(preference, SEND_COUNT, 6)

    private class LastGpsPrefs(
        private val prefs: SharedPreferences,
        private val key: String
    ) : ReadWriteProperty<Any, GpsData?> {

        companion object {
            /**
             * Lazy and held in the companion, so every LastGpsPrefs instance shares one adapter.
             */
            private val adapter by lazy { OBJECT_MAPPER.adapter(GpsData::class.java) }
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): GpsData? {
            val json = prefs.getString(key, null)
            return runCatching {
                // A missing key returns null at once. Malformed JSON makes fromJson throw, and
                // runCatching turns that into null.
                adapter.fromJson(json ?: return null)
            }.getOrNull()
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: GpsData?) {
            // Rounds to three decimals with rint, which rounds halves to even. Example: 35.68149 →
            // rint(35681.49) = 35681 → 35.681.
            val fixedValue = value?.copy(
                lat = Math.rint(value.lat * 1000) * 0.001,
                lng = Math.rint(value.lng * 1000) * 0.001,
            )
            // Writing null produces no JSON, so nothing is stored and the previous fix stays. A
            // serialization failure is skipped the same way.
            runCatching {
                fixedValue?.let { adapter.toJson(it) }
            }.getOrNull()?.let {
                prefs.edit().putString(key, it).apply()
            }
        }
    }
}
