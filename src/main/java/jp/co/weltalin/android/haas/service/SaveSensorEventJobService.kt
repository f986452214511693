/*
 * Runs the sensor-event job. After a force-stop check for the sensor-data feature, it sends sensor
 * events, then saves them, and calls jobFinished when that chain ends. onCreate builds the three
 * use cases around one shared HaasSdkState, so onStartJob relies on onCreate having run first.
 * Each step starts the next from its completion callback inside ioScope.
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
import jp.co.weltalin.android.haas.location.domain.SaveSensorEventUseCase
import jp.co.weltalin.android.haas.location.domain.SendSensorEventUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * sensorEventを送信した後に保存するservice
 */
class SaveSensorEventJobService : JobService() {

    companion object {
        private const val TAG = "SaveSensorEventJobService"
    }

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    lateinit var saveSensorEventUseCase: SaveSensorEventUseCase
    private lateinit var sendSensorEventUseCase: SendSensorEventUseCase

    /**
     * Built at construction, before onCreate, and handed to every use case so all of them report
     * under this service type to the scheduler's stateListener.
     */
    private val state = HaasSdkState(ServiceType.SaveSensorEventJobService, HaasJobScheduler.stateListener)

    /**
     * Cancelling this SupervisorJob stops every coroutine in ioScope, while a single failing child
     * does not cancel its siblings.
     */
    private val job = SupervisorJob()
    val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate() {
        super.onCreate()
        SdkLog.debug(TAG, "onCreate")

        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        saveSensorEventUseCase = SaveSensorEventUseCase(applicationContext, state)
        sendSensorEventUseCase = SendSensorEventUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        job.cancel()
    }

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStart")

        // N未満、または想定外のjobIdの場合はジョブをキャンセルして終了する
        if (!hasN() || jobParameters == null || jobParameters.jobId != HaasJobScheduler.JOB_ID_SENSOR_EVENT_JOB) {
            val jobScheduler: JobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobParameters?.let {
                // A null parameter carries no jobId, so only a non-null job with an unexpected id
                // is cancelled here.
                jobScheduler.cancel(it.jobId)
            }
            return false
        }

        checkForceStopUseCase(ioScope, FeatureType.SENSOR_DATA_RETRIEVE) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")

            if (!isForceStopped) {
                sendSensorEventUseCase(ioScope, Unit) {
                    // Save starts only from send's completion callback, so it never runs alongside
                    // the send.
                    saveSensorEventUseCase(ioScope, Unit) {
                        jobFinished(jobParameters, false)
                    }
                }
            } else {
                jobFinished(jobParameters, false)
            }
        }

        // Returning true keeps the job active until one of the callbacks above calls jobFinished.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        job.cancel()
        // Returning false asks the system not to reschedule the work that the cancel above cut
        // off.
        return false
    }
}
