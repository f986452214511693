/*
 * Runs background services only while the app is in the foreground. Each trigger registers itself
 * as an observer of the process-wide lifecycle, starts its services on resume and stops them on
 * pause. start and stop each launch a coroutine on the main thread, and start waits for stop to
 * finish so any earlier registration is removed first. Each concrete trigger is a per-process
 * singleton built from the application context. Errors from starting or stopping services are
 * logged and not rethrown.
 */
package jp.co.weltalin.android.haas

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.service.PredictPolygonBackgroundService
import jp.co.weltalin.android.haas.service.SaveLocationBackgroundService
import jp.co.weltalin.android.haas.service.SavePointBackgroundService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * TAG comes from each subclass's companion so that log lines name the concrete trigger.
 */
internal sealed class LaunchTrigger(private val TAG: String) : LifecycleObserver {
    interface LaunchTriggerInstance {
        fun getInstance(context: Context): LaunchTrigger
    }

    /**
     * A newly added observer is brought up to the lifecycle's current state, so if the app is
     * already resumed, onAppResume runs right after registration.
     */
    fun start(): Job = GlobalScope.launch(Dispatchers.Main) {
        SdkLog.debug(TAG, "start")
        stop().join()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@LaunchTrigger)
    }

    /**
     * Removing an observer does not send it a pause event, so onAppPause is called directly to
     * stop the services before unregistering.
     */
    fun stop(): Job = GlobalScope.launch(Dispatchers.Main) {
        SdkLog.debug(TAG, "stop")
        onAppPause()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this@LaunchTrigger)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun onAppResume()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun onAppPause()

    class HaasLaunchTrigger(
        private val context: Context
    ) : LaunchTrigger(TAG) {
        // Uses double-checked locking on a volatile field: the first call builds the instance
        // under the lock and later calls return it without locking.
        companion object : LaunchTriggerInstance {
            private val TAG: String = HaasLaunchTrigger::class.java.simpleName
            @SuppressLint("StaticFieldLeak")
            @Volatile
            private var instance: HaasLaunchTrigger? = null
            override fun getInstance(context: Context): HaasLaunchTrigger =
                instance ?: synchronized(this) {
                    // Only the application context is kept, so the long-lived singleton does not
                    // hold on to an Activity passed in by the caller.
                    instance ?: HaasLaunchTrigger(context.applicationContext).also {
                        instance = it
                    }
                }
        }

        override fun onAppPause() {
            SdkLog.debug(TAG, "onAppPause")
            // A failure to stop the service is logged as a warning and does not propagate into the
            // lifecycle callback.
            runCatching {
                context.stopService(
                    Intent(
                        context,
                        SaveLocationBackgroundService::class.java
                    )
                )
            }.onFailure {
                SdkLog.warn(TAG, "launch failed.", it)
            }
        }

        override fun onAppResume() {
            SdkLog.debug(TAG, "onAppResume")
            runCatching {
                context.startService(
                    Intent(
                        context,
                        SaveLocationBackgroundService::class.java
                    )
                )
            }.onFailure {
                SdkLog.warn(TAG, "launch failed.", it)
            }
        }
    }

    /**
     * Works the same way as HaasLaunchTrigger but controls two services as a pair.
     */
    class SVLaunchTrigger(
        private val context: Context
    ) : LaunchTrigger(TAG) {
        companion object : LaunchTriggerInstance {
            private val TAG: String = SVLaunchTrigger::class.java.simpleName

            @SuppressLint("StaticFieldLeak")
            @Volatile
            private var instance: SVLaunchTrigger? = null
            override fun getInstance(context: Context): SVLaunchTrigger =
                instance ?: synchronized(this) {
                    instance ?: SVLaunchTrigger(context.applicationContext).also { instance = it }
                }
        }

        override fun onAppPause() {
            SdkLog.debug(TAG, "onAppPause")
            // Both stops share one runCatching, so if the first call throws, the second service is
            // not stopped.
            runCatching {
                context.stopService(
                    Intent(
                        context,
                        SavePointBackgroundService::class.java
                    )
                )
                context.stopService(
                    Intent(
                        context,
                        PredictPolygonBackgroundService::class.java
                    )
                )
            }.onFailure {
                SdkLog.warn(TAG, "launch failed.", it)
            }
        }

        override fun onAppResume() {
            SdkLog.debug(TAG, "onAppResume")
            // If starting the first service throws, the second is never started; the failure is
            // only logged.
            runCatching {
                context.startService(
                    Intent(
                        context,
                        SavePointBackgroundService::class.java
                    )
                )
                context.startService(
                    Intent(
                        context,
                        PredictPolygonBackgroundService::class.java
                    )
                )
            }.onFailure {
                SdkLog.warn(TAG, "launch failed.", it)
            }
        }
    }
}
