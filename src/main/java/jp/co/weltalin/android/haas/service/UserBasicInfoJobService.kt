/*
 * Sends the user's basic info as a background job. onStartJob accepts only the user-basic-info job
 * id. For that id it runs the force-stop check on ioScope and, if the feature is not stopped, runs
 * the send use case, then calls jobFinished without rescheduling. Any other job id is cancelled in
 * the JobScheduler, and onStartJob returns false. One HaasSdkState is shared by both use cases.
 * All coroutines run under a SupervisorJob that is cancelled on stop or destroy.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.location.domain.SendUserBasicInfoUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * @hide
 *
 * Job Service for Sending UserBasicInfo.
 */
class UserBasicInfoJobService : JobService() {
    companion object {
        private const val TAG = "UserBasicInfoJobService"
    }

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var sendUserBasicInfoUseCase: SendUserBasicInfoUseCase
    /**
     * This single state object is passed to both the force-stop check and the sender, so both
     * report under the UserBasicInfoJobService service type.
     */
    private lateinit var state: HaasSdkState

    private val job = SupervisorJob()
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate() {
        super.onCreate()
        SdkLog.debug(TAG, "onCreate")
        state = HaasSdkState(
            ServiceType.UserBasicInfoJobService,
            HaasJobScheduler.stateListener
        )
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        sendUserBasicInfoUseCase = SendUserBasicInfoUseCase(
            applicationContext, state
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStart")
        // Only the user-basic-info job id is handled; any other job is cancelled
        if (params?.jobId == HaasJobScheduler.JOB_ID_USER_BASIC_INFO) {
            checkForceStopUseCase(ioScope, FeatureType.USER_BASIC_INFO) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (!isForceStopped) {
                    // The send use case takes no input, so Unit is passed.
                    sendUserBasicInfoUseCase(ioScope, Unit) {
                        jobFinished(params, false)
                    }
                } else {
                    jobFinished(params, false)
                }
            }
            // Returning true keeps the job alive until one of the jobFinished callbacks runs.
            return true
        } else {
            val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // When params is null, there is no id to cancel, so nothing is cancelled.
            params?.jobId?.let {
                jobScheduler.cancel(it)
            }
            // Returning false reports that no work is pending for this call.
            return false
        }
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // Cancels in-flight work. Returning false means the system will not retry the job.
        job.cancel()
        return false
    }
}
