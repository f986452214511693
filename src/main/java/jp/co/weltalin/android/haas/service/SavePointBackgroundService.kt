package jp.co.weltalin.android.haas.service

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
import androidx.annotation.VisibleForTesting
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.logging.domain.SavePointUseCase
import jp.co.weltalin.android.haas.storevisit.logging.domain.SavePointUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * @suppress
 */
internal class SavePointBackgroundService :
    IntentService(TAG) {

    /**
     * Parents every coroutine the use cases start in ioScope, so cancelling it in onDestroy
     * cancels any still running, and as a SupervisorJob one failing child does not cancel the
     * others.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var savePointUseCase: SavePointUseCase

    companion object {
        internal const val TAG = "SavePointBackgroundService"
        /**
         * Milliseconds that onHandleIntent waits before running any check; it is a var so tests
         * can shorten it.
         */
        @VisibleForTesting
        internal var DELAY_TIME = 10_000L
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        SdkLog.debug(TAG, "onCreate")
        super.onCreate()
        // The state must be built before the three use cases, because each of them receives it.
        state = HaasSdkState(
            ServiceType.SavePointBackgroundService,
            HaasJobScheduler.stateListener
        )
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        savePointUseCase = SavePointUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()
        job.cancel()
    }

    /**
     * runBlocking holds the IntentService worker thread until the checks and the save have
     * finished, so queued intents are handled one at a time.
     */
    override fun onHandleIntent(intent: Intent?) {
        runBlocking {
            SdkLog.debug(TAG, "onHandleIntent")
            // Where hasN() is false, the intent is dropped with no checks and no save.
            if (!hasN()) {
                return@runBlocking
            }
            delay(DELAY_TIME)
            // The callbacks set this flag because a return inside them cannot leave runBlocking,
            // and join() waits for each job before the flag is read.
            var stopped = false
            // The stages run in order: force-stop check, then location opt-in, then save. For
            // example, if isForceStopped is true, stopSelf runs and the opt-in check is skipped.
            checkForceStopUseCase(ioScope, FeatureType.SV) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (isForceStopped) {
                    stopped = true
                    stopSelf()
                }
            }.join()
            if (stopped) {
                return@runBlocking
            }
            checkLocationOptInUseCase(ioScope, Unit) { isGranted ->
                SdkLog.debug(TAG, "isGranted = $isGranted")
                if (!isGranted) {
                    stopped = true
                    stopSelf()
                }
            }.join()
            if (stopped) {
                return@runBlocking
            }
            // The access token is read only after both checks have passed.
            val accessToken = getAccessToken(applicationContext)
            savePointUseCase(ioScope, SavePointUseCaseParameter(accessToken)) {
                stopSelf()
            }.join()
        }
    }

    /**
     * Assigned in onCreate, so any use before then throws.
     */
    private lateinit var state: HaasSdkState
}
