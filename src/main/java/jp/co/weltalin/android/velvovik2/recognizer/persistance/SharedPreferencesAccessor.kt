/*
 * Reads and writes string values in a private preferences file, keyed by the name of each Key
 * entry.
 */
package jp.co.weltalin.android.velvovik2.recognizer.persistance

import android.content.Context
import android.content.SharedPreferences

internal class SharedPreferencesAccessor(
    private val prefs: SharedPreferences
) {

    constructor(context: Context) : this(context.getSharedPreferences("vui_tm_i", Context.MODE_PRIVATE))

    enum class Key {
        TERM_ID
    }

    operator fun get(key: Key): String? {
        return prefs.getString(key.name, null)
    }

    /**
     * apply() writes to disk in the background, but a following get already sees the new value.
     */
    operator fun set(key: Key, value: String) {
        prefs.edit().putString(key.name, value).apply()
    }
}
