/*
 * Keeps one MainActivity and one NaviController in static companion fields so that code without a
 * reference can reach them; initialize sets both together, and appContext derives from the stored
 * activity.
 */
package jp.co.weltalin.android.apps.navi

import android.content.Context
import app.navi.history.NaviController

open class MainActivityHolder {
    companion object {
        internal var mainActivity: MainActivity? = null
        internal var preferenceManager: NaviController? = null

        @JvmStatic
        fun initialize(activity: MainActivity, preferenceManager: NaviController) {
            setMainActivity(activity)
            setPreferenceManager(preferenceManager)
        }

        @JvmStatic
        fun getMainActivity(): MainActivity? {
            return mainActivity
        }

        /**
         * Null until an activity is stored, and again after setMainActivity(null).
         */
        val appContext: Context?
            get() = getMainActivity()?.applicationContext

        fun getPreferenceManager(): NaviController? {
            return preferenceManager
        }

        fun setMainActivity(mainActivity: MainActivity?) {
            MainActivityHolder.mainActivity = mainActivity
        }

        fun setPreferenceManager(preferenceManager: NaviController?) {
            MainActivityHolder.preferenceManager = preferenceManager
        }
    }
}
