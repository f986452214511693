/*
 * Keeps one nullable key-version string in a private SharedPreferences file, stored under the
 * caller's key through TimedStringPrefs, which also receives a 24-hour timeout.
 */
package jp.co.weltalin.android.haas.core.data

import android.content.Context
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

internal class KeyVersionPreferences(
    context: Context,
    key: String
) : BasePreferences() {
    val preference: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)

    var keyVersion: String? by TimedStringPrefs(
        preference,
        key,
        null,
        TIMEOUT_KEY
    )

    companion object {
        private const val PREFERENCE_KEY = "haas-sdk-core-key-version"
        // 24 hours in milliseconds is 86,400,000.
        private val TIMEOUT_KEY = TimeUnit.HOURS.toMillis(24L)
    }
}
