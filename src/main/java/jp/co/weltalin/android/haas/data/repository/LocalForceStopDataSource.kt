/*
 * Serves the stored force-stop response only while the last network check is at most one hour old.
 */
package jp.co.weltalin.android.haas.data.repository

import android.content.Context
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.data.ForceStopApiResponse
import jp.co.weltalin.android.haas.data.SdkPreferences

internal class LocalForceStopDataSource(val context: Context) {

    private val preferences = SdkPreferences(context)

    fun get() : ForceStopApiResponse? {
        // For example, a check 59 minutes ago returns the stored JSON, while at 61 minutes this
        // returns null so the repository fetches again; a stored null also gives null.
        if (System.currentTimeMillis() - preferences.lastForceStopCheckedTime <= TIMEOUT_FORCE_STOP_CHECK) {
            return preferences.getForceStopJson()
        }
        return null
    }

    companion object {
        private val TIMEOUT_FORCE_STOP_CHECK: Long = TimeUnit.HOURS.toMillis(1)
    }
}
