package acookie

import android.content.Context

/**
 * The preference file of the A-cookie library: opened once with [initialize], then read and
 * written by key.
 */
interface AppPreferences {
    fun initialize(context: Context, name: String, mode: Int)

    fun getString(context: Context, key: String, defValue: String?): String?

    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean

    fun getLong(context: Context, key: String, defValue: Long): Long

    fun getInt(context: Context, key: String, defValue: Int): Int

    fun putString(context: Context, key: String, value: String?)

    fun putInt(context: Context, key: String, value: Int)

    fun putBoolean(context: Context, key: String, value: Boolean)

    fun putLong(context: Context, key: String, value: Long)
}
