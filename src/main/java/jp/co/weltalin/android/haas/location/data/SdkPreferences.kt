/*
 * Wraps a private SharedPreferences file named "haas-sdk-location" and exposes two persisted
 * properties through delegates: an hourly send counter and a long timestamp that defaults to 0L.
 */
package jp.co.weltalin.android.haas.location.data

import android.content.Context
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.data.BasePreferences

internal class SdkPreferences(context: Context) : BasePreferences() {
    /**
     * This is opened with MODE_PRIVATE, so other apps cannot read the file, and both delegated
     * properties below read and write through this one instance.
     */
    val preference: SharedPreferences = context.getSharedPreferences("haas-sdk-location", Context.MODE_PRIVATE)

    /**
     * 送信回数カウンタ
     */
    var sendDataCount by HourlyCounterPrefs(preference, SEND_COUNT)

    /**
     * 前回センサーイベントをチェックした時間
     */
    var lastCheckSensorEvent by LongPrefs(preference, LAST_CHECK_SENSOR_EVENT, 0L)

    companion object {
        private const val LOCATION_KEY_VERSION = "location_key_version"
        private const val SEND_COUNT = "send_count"
        private const val LAST_CHECK_SENSOR_EVENT = "last_check_sensor_event"
        // 24 hours converted to milliseconds, which is 86,400,000.
        private val TIMEOUT_LOCATION_KEY = TimeUnit.HOURS.toMillis(24L)
    }
}
