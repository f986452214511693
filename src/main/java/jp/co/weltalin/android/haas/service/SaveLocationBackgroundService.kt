/*
 * Runs one background pass that waits a fixed delay, checks a force-stop flag, then checks
 * location opt-in, and saves a location only if both pass. onCreate builds one HaasSdkState that
 * all three use cases share. Each onHandleIntent blocks its worker thread with runBlocking while
 * each use case is given ioScope and joined before the next starts, so the checks run in order.
 */
package jp.co.weltalin.android.haas.service

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.location.domain.SaveLocationUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

internal class SaveLocationBackgroundService : IntentService(TAG) {

    companion object {
        internal const val TAG = "SaveLocationBackgroundService"
        /**
         * Delay in milliseconds: 10 * 1000L = 10,000 ms, so ten seconds pass before the first
         * check; it is a var, so code in the module can change it.
         */
        internal var DELAY_TIME = 10 * 1000L
    }

    /**
     * With a SupervisorJob, a failing child does not cancel its siblings or the job itself; only
     * onDestroy cancels it.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var state: HaasSdkState
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var saveLocationUseCase: SaveLocationUseCase

    @Suppress("RedundantOverride")
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The lateinit use-case fields are set here, because onHandleIntent reads them and runs only
     * after onCreate.
     */
    override fun onCreate() {
        SdkLog.debug(TAG, "onCreate")

        super.onCreate()

        state = HaasSdkState(
            ServiceType.SaveLocationBackgroundService,
            HaasJobScheduler.stateListener
        )
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        saveLocationUseCase = SaveLocationUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")

        super.onDestroy()
        job.cancel()
    }

    override fun onHandleIntent(intent: Intent?) {
        runBlocking {
            SdkLog.debug(TAG, "onHandleIntent")

            // When hasN() is false the pass ends at once, with no delay, no checks and no stopSelf
            // call.
            if (!hasN()) return@runBlocking

            delay(DELAY_TIME)

            // stopSelf() only requests a stop and does not leave this block, so the block returns
            // after each failed check; once onDestroy cancels job, anything launched in ioScope is
            // cancelled.
            var forceStopped = false
            checkForceStopUseCase.invoke(ioScope, FeatureType.HAAS) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (isForceStopped) stopSelf()
                // The callback result is copied out so that the block can decide to return once
                // join completes.
                forceStopped = isForceStopped
            }.join()
            if (forceStopped) return@runBlocking

            var granted = false
            checkLocationOptInUseCase.invoke(ioScope, Unit) { isGranted ->
                SdkLog.debug(TAG, "isGranted = $isGranted")
                if (!isGranted) stopSelf()
                granted = isGranted
            }.join()
            if (!granted) return@runBlocking

            // The callback stops the service whatever the save passes to it.
            saveLocationUseCase.invoke(ioScope, Unit) { stopSelf() }.join()
        }
    }
}
