/*
 * Keeps SDK state in the private shared preferences file "haas-sdk-storevisit". Each property is a
 * BasePreferences delegate bound to its own key, so reading or assigning a property goes through
 * that key.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.data.BasePreferences

internal class SdkPreferences(context: Context) : BasePreferences() {
    companion object {
        /**
         * This is 24 hours in milliseconds (86,400,000), passed as the time limit for the stored
         * myspot string.
         */
        private val TIMEOUT_MYSPOT = TimeUnit.HOURS.toMillis(24)

        private const val LAST_SAVED_TIMESTAMP = "last_saved_timestamp"
        private const val MYSPOT = "myspot"
        private const val SEND_COUNT = "send_count"
    }

    val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk-storevisit", Context.MODE_PRIVATE)

    var lastSavedTimestamp by BasePreferences.LongPrefs(preference, LAST_SAVED_TIMESTAMP, 0L)

    var myspotJsonString by BasePreferences.TimedStringPrefs(preference, MYSPOT, null, TIMEOUT_MYSPOT)

    var sendDataCount by BasePreferences.DailyCounterPrefs(preference, SEND_COUNT, 6)
}
