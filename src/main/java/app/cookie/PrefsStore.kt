/*
 * Wraps a single SharedPreferences file opened by initialize. Every getter and setter goes through
 * it and ignores its own context argument.
 */
package app.cookie

import acookie.AppPreferences
import android.content.Context
import android.content.SharedPreferences

class PrefsStore : AppPreferences {
    private var prefs: SharedPreferences? = null
    override fun initialize(context: Context, name: String, mode: Int) {
        // Only the first initialize call takes effect. A later call with another name or mode is
        // ignored and the original file is kept.
        if (prefs != null) {
            return
        }
        prefs = context.getSharedPreferences(name, mode)
    }

    /**
     * Before initialize, getters return null, false or 0 regardless of defValue; for example,
     * getLong(ctx, k, 5) yields 0.
     */
    override fun getString(context: Context, key: String, defValue: String?): String? {
        return prefs?.getString(key, defValue)
    }

    override fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        return prefs?.getBoolean(key, defValue) ?: false
    }

    override fun getLong(context: Context, key: String, defValue: Long): Long {
        return prefs?.getLong(key, defValue) ?: 0L
    }

    override fun putInt(context: Context, key: String, value: Int) {
        // apply() updates memory at once and writes to disk asynchronously. Before initialize the
        // write is dropped without notice.
        prefs?.edit()?.putInt(key, value)?.apply()
    }

    override fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs?.edit()?.putBoolean(key, value)?.apply()
    }

    override fun putLong(context: Context, key: String, value: Long) {
        prefs?.edit()?.putLong(key, value)?.apply()
    }

    override fun getInt(context: Context, key: String, defValue: Int): Int {
        return prefs?.getInt(key, defValue) ?: 0
    }

    override fun putString(context: Context, key: String, value: String?) {
        prefs?.edit()?.putString(key, value)?.apply()
    }
}
