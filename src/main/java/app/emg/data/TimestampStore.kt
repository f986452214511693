/*
 * Keeps one timestamp per alert in the private "emg" SharedPreferences, keyed by the alert's
 * dateKey. An unsaved key reads as 0, and saving uses apply(), which writes asynchronously.
 */
package app.emg.data

import android.content.Context
import android.content.SharedPreferences
import app.emg.model.EmergencyInfo

class TimestampStore(private val preferences: SharedPreferences) {
    constructor(context: Context) : this(context.getSharedPreferences("emg", Context.MODE_PRIVATE))

    fun getTimestamp(result: EmergencyInfo): Long =
        preferences.getLong(result.dateKey, 0L)

    fun saveTimestamp(type: EmergencyInfo) {
        preferences.edit().putLong(type.dateKey, type.date).apply()
    }
}
