/*
 * Runs one delayed polygon prediction for each queued intent. The worker thread blocks while it
 * waits, checks force-stop and location opt-in, then calls the prediction use case with the stored
 * access token. onCreate must build the shared state objects and use cases before any intent is
 * handled, because they are lateinit. Each use case returns a job on ioScope that is joined, so
 * the steps run one after another.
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
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.polygon.domain.PredictPolygonUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

internal class PredictPolygonBackgroundService() : IntentService(TAG) {
    /**
     * A SupervisorJob keeps one failed child from cancelling the others or the scope, and
     * cancelling it in onDestroy ends any work still running.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var predictUseCase: PredictPolygonUseCase
    private lateinit var state: HaasSdkState
    private lateinit var polygonState: HaasSdkSvPolygonState

    companion object {
        private val TAG = PredictPolygonBackgroundService::class.java.simpleName

        /**
         * Milliseconds to wait before each run; being a var, other code in the module can change
         * it.
         */
        internal var DELAY_TIME = 10_000L
    }

    /**
     * Binding is not supported, so clients can only start this service with intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        state = HaasSdkState(
            ServiceType.PredictPolygonBackgroundService,
            HaasJobScheduler.stateListener
        )
        polygonState = HaasSdkSvPolygonState(
            HaasJobScheduler.polygonLogListener
        )
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        predictUseCase = PredictPolygonUseCase(applicationContext, state, polygonState)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()
        job.cancel()
    }

    override fun onHandleIntent(intent: Intent?) {

        runBlocking {
            SdkLog.debug(TAG, "onHandleIntent")

            // When hasN() is false the intent ends here, with no delay and no checks.
            if (!hasN()) {
                return@runBlocking
            }

            delay(DELAY_TIME)


            // The callbacks set this flag, and it is read only after each join().
            var isStopped = false
            checkForceStopUseCase(ioScope, FeatureType.SV_POLYGON) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")

                if (isForceStopped) {
                    isStopped = true
                    stopSelf()
                }
            }.join()
            // stopSelf() only asks the service to stop, so this return is what skips the later
            // steps.
            if (isStopped) return@runBlocking

            checkLocationOptInUseCase(ioScope, Unit) { isGranted ->
                SdkLog.debug(TAG, "isGranted = $isGranted")

                if (!isGranted) {
                    isStopped = true
                    stopSelf()
                }
            }.join()
            if (isStopped) return@runBlocking

            val accessToken = applicationContext.getAccessToken()
            // The callback calls stopSelf() whenever it fires and ignores its argument.
            predictUseCase(ioScope, PredictPolygonUseCaseParameter(accessToken)) {
                stopSelf()
            }.join()
        }
    }
}
