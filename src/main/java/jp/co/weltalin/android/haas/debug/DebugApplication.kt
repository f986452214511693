/*
 * At process start, keeps the application context for static access and wires the scheduler's
 * state and polygon-log listeners to the debug log managers.
 */
package jp.co.weltalin.android.haas.debug

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.debug.util.HaasLogManager
import jp.co.weltalin.android.haas.debug.util.HaasPolygonLogManager

class DebugApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        HaasJobScheduler.stateListener = HaasLogManager.listener
        HaasJobScheduler.polygonLogListener = HaasPolygonLogManager.listener
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
            private set
    }
}
