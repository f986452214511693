/*
 * Runs a gated, asynchronous check chain each time the predict-polygon job fires, then predicts
 * polygons on a background coroutine scope. onCreate builds one HaasSdkState and hands it to all
 * three use cases, and the polygon use case also gets a separate polygon state. onStartJob chains
 * them through callbacks: the force-stop check, then the location opt-in check, then prediction.
 * Every outcome closes the job with jobFinished. onDestroy and onStopJob cancel the shared
 * SupervisorJob, which cancels all coroutines still running in ioScope.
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
import jp.co.weltalin.android.haas.storevisit.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.polygon.domain.PredictPolygonUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class PredictPolygonJobService : JobService() {

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings, and
     * cancelling it stops everything launched in ioScope.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var state: HaasSdkState
    private lateinit var polygonState: HaasSdkSvPolygonState
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    /**
     * Unlike the other fields this one is public, and it is set only in onCreate, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var predictPolygonUseCase: PredictPolygonUseCase

    override fun onCreate() {
        super.onCreate()
        // One state instance is shared by all three use cases, so their reports reach the same
        // stateListener.
        state = HaasSdkState(
            service = ServiceType.PredictPolygonJobService,
            listener = HaasJobScheduler.stateListener
        )
        polygonState = HaasSdkSvPolygonState(
            listener = HaasJobScheduler.polygonLogListener
        )
        checkForceStopUseCase = CheckForceStopUseCase(
            context = applicationContext,
            state = state,
        )
        checkLocationOptInUseCase = CheckLocationOptInUseCase(
            context = applicationContext,
            state = state,
        )
        predictPolygonUseCase = PredictPolygonUseCase(
            context = applicationContext,
            state = state,
            polygonState = polygonState,
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        job.cancel()
    }

    /**
     * Returning true tells JobScheduler that the work goes on asynchronously. The job ends only
     * when a callback calls jobFinished, and each such call passes false, so nothing is
     * rescheduled.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        // Only the predict-polygon job id is handled; any other job is cancelled.
        if (hasN() && params?.jobId == HaasJobScheduler.JOB_ID_PREDICT_POLYGON) {
            checkForceStopUseCase.invoke(
                scope = ioScope,
                params = FeatureType.SV_POLYGON,
            ) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (!isForceStopped) {
                    checkLocationOptInUseCase.invoke(ioScope, Unit) { isGranted ->
                        SdkLog.debug(TAG, "isGranted = $isGranted")
                        if (isGranted) {
                            val accessToken = applicationContext.getAccessToken()
                            val parameter = PredictPolygonUseCaseParameter(accessToken)
                            predictPolygonUseCase.invoke(ioScope, parameter) {
                                jobFinished(params, false)
                            }
                        } else {
                            jobFinished(params, false)
                        }
                    }
                } else {
                    jobFinished(params, false)
                }
            }
        } else {
            // For an unexpected job id, or when hasN() is false, the job is cancelled so the
            // scheduler drops it. Returning false then reports that no work is pending.
            val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (params != null) {
                scheduler.cancel(params.jobId)
            }
            return false
        }
        return true
    }

    /**
     * Returning false asks JobScheduler not to reschedule after a stop, and in-flight coroutines
     * are cancelled with the job.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        job.cancel()
        return false
    }

    companion object {
        const val TAG = "PredictPolygonJobService"
    }
}
