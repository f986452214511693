/*
 * Saves the device location from a scheduled job, but only after two asynchronous checks pass: the
 * SDK must not be force-stopped, and location opt-in must be granted. onCreate builds one
 * HaasSdkState and shares it with all three use cases. Each use case runs on ioScope and reports
 * back through a callback. Every branch of the chain ends with jobFinished and no reschedule,
 * while onStopJob and onDestroy cancel the shared SupervisorJob.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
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

class SaveLocationJobService : JobService() {

    companion object {
        private val TAG = SaveLocationJobService::class.java.simpleName
    }

    /**
     * Once cancelled, this job is never recreated, so ioScope can start no further work in this
     * service instance.
     */
    private val job = SupervisorJob()
    val ioScope = CoroutineScope(Dispatchers.IO + job)
    lateinit var saveLocationUseCase: SaveLocationUseCase

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var state: HaasSdkState

    override fun onCreate() {
        super.onCreate()
        // The state must exist before the use cases are built, because each of them receives it.
        state = HaasSdkState(ServiceType.SaveLocationJobService, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase =
            CheckLocationOptInUseCase(applicationContext, state)
        saveLocationUseCase = SaveLocationUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")

        // Work runs only when hasN() holds, params is present and the job ID matches the
        // save-location ID. Any other job is cancelled in the scheduler so it does not run again.
        if (hasN() && params != null && params.jobId == HaasJobScheduler.JOB_ID_SAVE_LOCATION) {
            // Save the location only when the app is not force-stopped and location opt-in is granted
            checkForceStopUseCase(ioScope, FeatureType.HAAS) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (!isForceStopped) {
                    checkLocationOptInUseCase(ioScope, Unit) { isOptedIn ->
                        if (isOptedIn) {
                            saveLocationUseCase(ioScope, Unit) { this.jobFinished(params, false) }
                        } else {
                            this.jobFinished(params, false)
                        }
                    }
                } else {
                    this.jobFinished(params, false)
                }
            }
            // Returning true keeps the job open while the callbacks run on IO threads, until one
            // of them calls jobFinished.
            return true
        } else {
            val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            params?.let { jobScheduler.cancel(it.jobId) }
            return false
        }
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        job.cancel()
        // Returning false asks the system not to reschedule the interrupted job.
        return false
    }
}
