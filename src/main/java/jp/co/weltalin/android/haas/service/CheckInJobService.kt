/*
 * Runs a scheduled check-in in the background. onCreate builds the check-in state and use case,
 * and onStartJob checks the job id and turns the job extras into a CheckInUseCaseParameter. It
 * then runs the use case on an IO coroutine scope, and the use case's completion callback reports
 * the job finished. One SupervisorJob backs that scope for every run, and onStopJob and onDestroy
 * both cancel it, so later launches on the same scope are cancelled at once.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobService

import jp.co.weltalin.android.haas.SVJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.domain.CheckInUseCase
import jp.co.weltalin.android.haas.storevisit.checkin.domain.CheckInUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.util.CheckinServiceType
import jp.co.weltalin.android.haas.util.HaasSdkCheckinState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * チェックインを叩くためのJobService
 */
internal class CheckInJobService : JobService() {

    private lateinit var state: HaasSdkSvState

    private lateinit var checkInUseCase: CheckInUseCase

    private val job = SupervisorJob()

    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Any value that does not equal Super's value, including null or an unknown string, becomes
     * Experiment.
     */
    private fun toCassette(cassette: String?): CassetteType {
        return if (cassette == CassetteType.Super.value) {
            CassetteType.Super
        } else {
            CassetteType.Experiment
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The state must exist before the use case is built, because the use case receives it.
        // Both lateinit fields have to be set here, before any onStartJob call reads them.
        state = HaasSdkCheckinState(CheckinServiceType.CheckInJobService)
        checkInUseCase = CheckInUseCase(this, state)
    }

    override fun onDestroy() {
        super.onDestroy()

        SdkLog.debug(TAG, "onDestroy")

        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")

        // A null params also fails this test, because null never equals the id. Returning false
        // tells the scheduler that no work is pending.
        if (params?.jobId != SVJobScheduler.JOB_ID_CHECK_IN) {
            return false
        }

        // A job without a gid ends at once and does no work.
        val gid = params.extras.getString(EXTRA_GID) ?: return false
        // getInt returns 0 for a missing floor or position.
        val floor = params.extras.getInt(EXTRA_FLOOR)
        val position = params.extras.getInt(EXTRA_POSITION)
        // A missing extra defaults to 1, which means sending is enabled; any other stored value,
        // such as 0, disables it.
        val isSendEnabled = params.extras.getInt(EXTRA_SEND_ENABLED, 1) == 1
        // A missing token becomes an empty string rather than null.
        val accessToken = params.extras.getString(EXTRA_ACCESS_TOKEN).orEmpty()
        val cassette = toCassette(params.extras.getString(EXTRA_CASSETTE))

        checkInUseCase.invoke(
            scope = ioScope,
            params = CheckInUseCaseParameter(
                gid = gid,
                floor = floor,
                position = position,
                accessToken = accessToken,
                sendToServer = isSendEnabled,
                cassette = cassette,
            ),
        ) {
            // false asks the scheduler not to retry this job.
            jobFinished(params, false)
        }

        // true keeps the job open until the callback calls jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")

        // Cancels the shared scope's job. The false return asks the scheduler not to reschedule
        // the stopped work.
        job.cancel()
        return false
    }

    companion object {
        private const val TAG = "CheckInJobService"

        // Job Params
        const val EXTRA_GID = "gid"
        const val EXTRA_FLOOR = "floor"
        const val EXTRA_POSITION = "position"
        const val EXTRA_ACCESS_TOKEN = "access_token"
        const val EXTRA_SEND_ENABLED = "send_enabled"
        const val EXTRA_CASSETTE = "cassette"
    }
}
