/*
 * Schedules a one-shot check-in job with the platform JobScheduler and passes its parameters to
 * CheckInJobService through the job's extras. One instance exists per process, built from the
 * application context. Every job uses the same fixed id, so each checkIn call replaces any pending
 * check-in, and cancel removes it.
 */
package jp.co.weltalin.android.haas

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.service.CheckInJobService
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType

class SVJobScheduler private constructor(private val context: Context) {
    companion object {
        private const val TAG = "SVJobScheduler"

        /**
         * Scheduling another job with this id replaces the existing one, so at most one check-in
         * job is pending at a time.
         */
        const val JOB_ID_CHECK_IN = 1941690001

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SVJobScheduler? = null
        fun getInstance(context: Context): SVJobScheduler {
            return instance ?: synchronized(this) {
                instance ?: SVJobScheduler(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private val jobScheduler =
        context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    fun cancel() {
        SdkLog.debug(TAG, "cancel")
        jobScheduler.cancel(JOB_ID_CHECK_IN)
    }

    fun checkIn(
        gid: String,
        floor: Int,
        position: Int,
        accessToken: String,
        cassette: CassetteType,
        sendEnabled: Boolean = true
    ) {
        val builder = JobInfo.Builder(
            JOB_ID_CHECK_IN,
            ComponentName(context, CheckInJobService::class.java)
        )
        // A latency and deadline of 1 ms make the job eligible almost at once, and the deadline
        // forces it to run.
        builder.setMinimumLatency(1)
        builder.setOverrideDeadline(1)

        val persistableBundle = PersistableBundle()
        persistableBundle.putString("gid", gid)
        persistableBundle.putInt("floor", floor)
        persistableBundle.putInt("position", position)
        persistableBundle.putString("access_token", accessToken)
        // The flag is stored as an int, so the job service must read 1 as true and 0 as false.
        persistableBundle.putInt(
            "send_enabled",
            if (sendEnabled) 1 else 0
        )
        // The cassette is stored as its value string, so the job service must map it back to a
        // CassetteType.
        persistableBundle.putString("cassette", cassette.value)
        builder.setExtras(persistableBundle)

        jobScheduler.schedule(builder.build())
    }
}
