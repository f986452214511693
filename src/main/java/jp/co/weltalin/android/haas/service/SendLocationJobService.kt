/*
 * Runs a scheduled background job that sends location data, but only when the SDK is not
 * force-stopped and location opt-in is granted. onCreate builds one shared state object and the
 * use cases, which onStartJob needs. onStartJob runs the force-stop check, the opt-in check and
 * the send as nested callbacks on an IO coroutine scope, and each branch of that chain ends with
 * jobFinished. onDestroy and onStopJob cancel the scope's job, which abandons any work still
 * running.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import androidx.annotation.VisibleForTesting
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.location.domain.SendLocationUseCase
import jp.co.weltalin.android.haas.location.domain.SendLocationUseCaseParameter
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class SendLocationJobService : JobService() {
    private lateinit var prefs: SdkPreferences
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var state: HaasSdkState

    /**
     * Being a SupervisorJob, a failing child coroutine does not cancel its siblings. Cancelling it
     * stops every coroutine launched through ioScope, and the cancelled scope cannot start new
     * ones.
     */
    private val job = SupervisorJob()
    @VisibleForTesting
    internal val ioScope = CoroutineScope(Dispatchers.IO + job)

    @VisibleForTesting
    internal lateinit var sendLocationUseCase: SendLocationUseCase

    override fun onCreate() {
        super.onCreate()
        prefs = SdkPreferences(applicationContext)
        // The three use cases share this one state instance, so all of them report through
        // HaasJobScheduler.stateListener under the SendLocationJobService service type.
        state = HaasSdkState(
            service = ServiceType.SendLocationJobService,
            listener = HaasJobScheduler.stateListener
        )
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        sendLocationUseCase = SendLocationUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")
        // Only JOB_ID_SEND_LOCATION is handled, and only on Android N or later. Any other id is
        // cancelled so the system stops scheduling it, and returning false reports that no work is
        // pending.
        if (!hasN() || params?.jobId != HaasJobScheduler.JOB_ID_SEND_LOCATION) {
            val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            params?.let { scheduler.cancel(it.jobId) }
            return false
        }

        // If no service key is stored, returning false ends the job at once, nothing is sent and
        // jobFinished is not needed.
        val serviceKey = prefs.serviceKey ?: return false
        checkForceStopUseCase.invoke(ioScope, FeatureType.HAAS) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
            if (isForceStopped) {
                // Passing false as needsReschedule tells the system not to retry this run; the
                // same value is used on every exit below.
                jobFinished(params, false)
                return@invoke
            }

            checkLocationOptInUseCase.invoke(ioScope, Unit) { isGranted ->
                SdkLog.debug(TAG, "isGranted = $isGranted")
                if (isGranted) {
                    val accessToken = getAccessToken(this@SendLocationJobService)
                    sendLocationUseCase.invoke(
                        ioScope,
                        SendLocationUseCaseParameter(serviceKey, accessToken)
                    ) {
                        jobFinished(params, false)
                    }
                } else {
                    jobFinished(params, false)
                }
            }
        }
        // Returning true keeps the job active until one of the callbacks calls jobFinished or the
        // system stops the job.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // Returning false asks the system not to reschedule the interrupted run.
        job.cancel()
        return false
    }

    companion object {
        private const val TAG = "SendLocationJobService"
    }
}
