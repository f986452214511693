/*
 * Runs the schedule-setting background job. onCreate builds one HaasSdkState tied to
 * HaasJobScheduler's state listener, a force-stop check that uses that state, and the schedule use
 * case. onStartJob runs the force-stop check on ioScope. The schedule use case runs only if the
 * feature is not force-stopped and the job id is the set-schedule id, and both branches end with
 * jobFinished. All coroutines share one SupervisorJob, which is cancelled when the job is stopped
 * or the service is destroyed.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobService
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.HaasSelector
import jp.co.weltalin.android.haas.domain.SensorSelector
import jp.co.weltalin.android.haas.domain.SetScheduleUseCase
import jp.co.weltalin.android.haas.domain.SetScheduleUseCaseParameter
import jp.co.weltalin.android.haas.domain.StoreVisitSelector
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * @hide
 *
 * Job service that set schedule.
 */
class SetScheduleJobService : JobService() {
    companion object {
        internal const val TAG = "SetScheduleJobService"
    }

    /**
     * Assigned in onCreate, so reading it before the service is created throws. It is internal
     * rather than private, which leaves it visible to other code in the same module.
     */
    internal lateinit var setScheduleUseCase: SetScheduleUseCase

    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling its siblings. Cancelling
     * this job cancels everything launched through ioScope.
     */
    private val job = SupervisorJob()
    internal val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var state: HaasSdkState

    override fun onCreate() {
        super.onCreate()
        state = HaasSdkState(
            ServiceType.SetSchedule,
            HaasJobScheduler.stateListener
        )
        checkForceStopUseCase = CheckForceStopUseCase(
            applicationContext,
            state
        )
        setScheduleUseCase = SetScheduleUseCase(
            applicationContext
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onStartJob(params: JobParameters): Boolean {
        // The force-stop result arrives through a callback, so the decision to run the schedule is
        // made inside it rather than before returning.
        checkForceStopUseCase(ioScope, FeatureType.SCHEDULE) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
            // Only the set-schedule job id is handled here
            if (!isForceStopped && params.jobId == HaasJobScheduler.JOB_ID_SET_SCHEDULE) {
                // New selector instances are built for each run, so nothing is carried over from
                // an earlier run.
                val setScheduleUseCaseParameter = SetScheduleUseCaseParameter(
                    StoreVisitSelector(), HaasSelector(), SensorSelector()
                )
                setScheduleUseCase(ioScope, setScheduleUseCaseParameter) {
                    // Passing false means the system does not reschedule this run.
                    jobFinished(params, false)
                }
            } else {
                jobFinished(params, false)
            }
        }
        // Returning true tells the system that work is still in progress until jobFinished is
        // called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Stops any pending force-stop check or scheduling work. Returning false asks the system
        // not to retry.
        job.cancel()
        return false
    }
}
