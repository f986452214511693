/*
 * Exposes the SharedPreferences file that backs the debug myspot data as two delegated properties,
 * keyed "myspot" and "_myspot_time".
 */
package jp.co.weltalin.android.haas.storevisit.logging.debug.util

import android.content.Context
import android.content.SharedPreferences
import jp.co.weltalin.android.haas.core.data.BasePreferences

class DebugPreferences(
    context: Context
) : BasePreferences() {
    private val preference =
        context.getSharedPreferences("haas-sdk-storevisit", Context.MODE_PRIVATE)

    fun getPreference(): SharedPreferences {
        return preference
    }

    internal var myspotJsonString by StringPrefs(getPreference(), MYSPOT, null)

    /**
     * Must stay above myspotTime, since that delegate reads this key during construction.
     */
    private val timeKey = "_myspot_time"
    internal var myspotTime by LongPrefs(getPreference(), timeKey, 0L)

    companion object {
        private const val MYSPOT = "myspot"
    }
}
