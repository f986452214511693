/*
 * Stores one user id string in a private preferences file named "abtest", and reports whether the
 * write through the base helper succeeded.
 */
package jp.co.weltalin.android.apps.navi.preference.helper

import android.content.Context

class AbTestPreferences(context: Context) : BasePreferenceHelper() {

    private val prefs = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE)

    override fun getPreferenceName() = "abtest"

    fun getUserId() : String {
        // Returns the empty string when no id is stored, so callers never get null.
        return prefs.getString(USER_ID_KEY, "") ?: ""
    }

    fun setUserId(id : String) : Boolean {
        return putString(prefs, USER_ID_KEY, id)
    }

    companion object {
        const val USER_ID_KEY = "user_id"
    }
}
