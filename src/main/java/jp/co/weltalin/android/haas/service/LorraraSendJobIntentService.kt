/*
 * Runs each enqueued Lorrara send request as a chain of use cases: a force-stop check for the
 * LORRARA feature, then a location opt-in check, then either a send or a stop. The outcome is
 * written to HaasNetworkLogging.lorraraRunningStatus. Every use case runs on ioScope, and the
 * value each invoke returns is joined, so onHandleWork waits for the nested chain to finish. prefs
 * is created in onCreate before any work is handled. onDestroy cancels the scope's job.
 */
package jp.co.weltalin.android.haas.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.HaasNetworkLogging
import jp.co.weltalin.android.haas.lorrara.domain.SendLorraraUseCase
import jp.co.weltalin.android.haas.lorrara.domain.SendLorraraUseCaseParameter
import jp.co.weltalin.android.haas.lorrara.domain.StopLorraraUseCase
import jp.co.weltalin.android.haas.lorrara.model.LorraraRunningStatus
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

class LorraraSendJobIntentService : JobIntentService() {
    companion object {
        private const val TAG = "LorraraSendJobIntentService"

        /**
         * Every enqueue uses the single ID HaasJobScheduler.JOB_ID_SEND_LORRARA, which
         * JobIntentService expects to stay the same for this service class.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                LorraraSendJobIntentService::class.java,
                HaasJobScheduler.JOB_ID_SEND_LORRARA,
                work
            )
        }
    }

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var prefs: SdkPreferences

    override fun onCreate()  {
        super.onCreate()
        prefs = SdkPreferences(applicationContext)
    }

    /**
     * A SupervisorJob keeps one failing child from cancelling the others; onDestroy cancels it
     * with all its children.
     */
    private val job: CompletableJob = SupervisorJob()
    internal val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()
        job.cancel()
    }

    // Sends only when not force-stopped; stops Lorrara when location opt-in is missing
    override fun onHandleWork(intent: Intent) = runBlocking {
        SdkLog.debug(TAG, "onHandleWork")

        // A new state object is built per work item and handed to every use case in the chain.
        val haasSdkState = HaasSdkState(ServiceType.LorraraJobIntentService, HaasJobScheduler.stateListener)
        CheckForceStopUseCase(applicationContext, haasSdkState)
            .invoke(ioScope, FeatureType.LORRARA) { isForceStop ->
                if (!isForceStop) {
                    CheckLocationOptInUseCase(applicationContext, haasSdkState)
                        .invoke(ioScope, Unit) { isOptIn ->
                            if (isOptIn) {
                                // A stored key that is null is passed on as an empty string, so
                                // the send is still attempted.
                                val serviceKey = prefs.serviceKey.orEmpty()
                                // The intent itself goes into the send parameter, and the callback
                                // records SENT or SEND_FAILED.
                                SendLorraraUseCase(applicationContext, haasSdkState)
                                    .invoke(ioScope, SendLorraraUseCaseParameter(serviceKey, intent)) { isSuccess ->
                                        HaasNetworkLogging.lorraraRunningStatus =
                                            if (isSuccess) LorraraRunningStatus.SENT else LorraraRunningStatus.SEND_FAILED
                                    }.join()
                            } else {
                                // Without location opt-in, Lorrara is stopped and its status
                                // recorded as STOPPED.
                                StopLorraraUseCase().invoke(ioScope, Unit) {
                                    HaasNetworkLogging.lorraraRunningStatus = LorraraRunningStatus.STOPPED
                                }.join()
                            }
                        }.join()
                }
            }.join()
    }
}
