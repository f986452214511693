/*
 * Runs a scheduled job that first passes a force-stop check and a location opt-in check, then
 * sends a point using options parsed from the job's extras. onCreate builds one HaasSdkState and
 * gives it to all three use cases. onStartJob chains the use cases through callbacks on ioScope,
 * and each path ends with jobFinished without a reschedule. onDestroy and onStopJob cancel the
 * SupervisorJob behind ioScope, which stops any pending work.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import com.squareup.moshi.Types
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.logging.domain.SendPointUseCase
import jp.co.weltalin.android.haas.storevisit.logging.domain.SendPointUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

internal class SendPointJobService : JobService() {
    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings, while
     * cancelling the SupervisorJob itself stops everything launched in ioScope.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var sendPointUseCase: SendPointUseCase
    private lateinit var state: HaasSdkState

    override fun onCreate() {
        super.onCreate()
        // All three use cases share this state object, and they must be set here before onStartJob
        // reads these lateinit fields.
        state = HaasSdkState(ServiceType.SendPointJobService, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        sendPointUseCase = SendPointUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")

        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")
        // Only the send-point job id is handled here; anything else is cancelled
        if (!hasN() || params == null || params.jobId != HaasJobScheduler.JOB_ID_SEND_POINT) {
            // Cancelling by the job's own id keeps the scheduler from running the unexpected job
            // again, and with null params there is nothing to cancel.
            val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            params?.let { scheduler.cancel(it.jobId) }
            return false
        }

        // The checks run in order, force-stop first and then location opt-in, and a failure in
        // either ends the job without a reschedule.
        checkForceStopUseCase(ioScope, FeatureType.SV) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")

            if (isForceStopped) {
                jobFinished(params, false)
                return@checkForceStopUseCase
            }

            checkLocationOptInUseCase(ioScope, Unit) { isGranted ->
                SdkLog.debug(TAG, "isGranted = $isGranted")

                if (isGranted.not()) {
                    jobFinished(params, false)
                    return@checkLocationOptInUseCase
                }

                // This callback must be a suspending lambda, because withContext can only be
                // called from a suspend context.
                val options = withContext(Dispatchers.IO) {
                    parseOptions(params)
                }

                sendPointUseCase(
                    scope = ioScope, SendPointUseCaseParameter(option = options),
                    callback = {
                        jobFinished(params, false)
                    }
                )
            }
        }

        // Returning true tells the system that work continues asynchronously, so the job stays
        // alive until one of the jobFinished calls.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // Once the SupervisorJob is cancelled, later coroutines in ioScope start out cancelled for
        // the rest of this service instance.
        this.job.cancel()
        return false
    }

    private fun parseOptions(params: JobParameters?): MutableMap<String, String> {
        // Missing extras, a missing "option" key or a null parse all yield an empty map. For
        // example, {"a":"b"} gives a=b plus sdk_version.
        val option = params?.extras?.getString("option") ?: "{}"
        val options = mapJsonAdapter.fromJson(option)
            ?.toMutableMap()
            ?: mutableMapOf()
        // This key is written last, so it replaces any sdk_version that came in from the extras.
        options["sdk_version"] = "1.10.0"
        return options
    }

    companion object {
        private val TAG = SendPointJobService::class.java.simpleName
        private val objectType = Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java
        )
        /**
         * The adapter is built once on the first parse and reused after that, and it reads a flat
         * JSON object of string values.
         */
        private val mapJsonAdapter by lazy {
            OBJECT_MAPPER.adapter<Map<String, String>>(
                objectType
            )
        }
    }
}
