/*
 * Runs the save-point job: three use cases on an IO coroutine scope check force-stop, then
 * location opt-in, then save a point with the current access token. All three share one
 * HaasSdkState, built in onCreate with the scheduler's state listener. onStartJob returns true so
 * the job stays active until a callback calls jobFinished. Cancelling the SupervisorJob in
 * onStopJob or onDestroy stops coroutines still running in ioScope.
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
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.logging.domain.SavePointUseCase
import jp.co.weltalin.android.haas.storevisit.logging.domain.SavePointUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class SavePointJobService : JobService() {

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings; cancelling it
     * cancels every coroutine in ioScope.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Set in onCreate, which the framework calls before onStartJob; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var state: HaasSdkState
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var savePointUseCase: SavePointUseCase

    companion object {
        private val TAG = SavePointJobService::class.java.simpleName

        const val EXTRA_OPTION = "option"
    }

    override fun onCreate() {
        super.onCreate()
        state = HaasSdkState(service = ServiceType.SavePointJobService, listener = HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(context = applicationContext, state = state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(context = applicationContext, state = state)
        savePointUseCase = SavePointUseCase(context = applicationContext, state = state)
    }

    override fun onDestroy() {
        super.onDestroy()

        SdkLog.debug(TAG, "onDestroy")

        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {

        SdkLog.debug(TAG, "onStartJob")

        // Jobs that are not the store-visit job (or run below Android N) are cancelled outright
        if (hasN().not() || params?.jobId != HaasJobScheduler.JOB_ID_SAVE_POINT) {
            val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (params != null) {
                scheduler.cancel(params.jobId)
            }
            // Returning false tells the system no work continues, so jobFinished is not expected
            // for this job.
            return false
        }

        checkForceStopUseCase(ioScope, FeatureType.SV) { forceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $forceStopped")

            if (forceStopped) {
                // The false argument asks the system not to reschedule this run.
                jobFinished(params, false)
            } else {
                checkLocationOptInUseCase(ioScope, Unit) { granted ->
                    SdkLog.debug(TAG, "isGranted = $granted")

                    if (granted) {
                        // The save step runs only after force-stop and opt-in both pass; every
                        // branch ends with jobFinished.
                        savePointUseCase(ioScope, SavePointUseCaseParameter(accessToken = getAccessToken())) {
                            jobFinished(params, false)
                        }
                    } else {
                        jobFinished(params, false)
                    }
                }
            }
        }

        // True marks the work as still running asynchronously; the callbacks above release it
        // through jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")

        job.cancel()
        // False means a job stopped by the system is not rescheduled.
        return false
    }
}
