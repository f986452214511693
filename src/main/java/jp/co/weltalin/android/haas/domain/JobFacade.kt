package jp.co.weltalin.android.haas.domain

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasO

abstract class JobFacade(val context: Context) {
    val TAG: String = this.javaClass.simpleName

    fun getJobScheduler(): JobScheduler {
        return context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    }

    fun cancelJob(jobId: Int) {
        SdkLog.debug(TAG, "cancel Job. ($jobId)")
        getJobScheduler().cancel(jobId)
    }

    /**
     * Checks pending jobs by id. If the list throws NullPointerException, this counts as no job,
     * so the job is scheduled again.
     */
    fun isJobRunning(id: Int): Boolean {
        return try {
            getJobScheduler().allPendingJobs
        } catch (ignore: NullPointerException) {
            listOf<JobInfo>()
        }.any { it.id == id }
    }

    fun <T> scheduleJob(jobId: Int, clazz: Class<T>, intervalMillis: Long, option: JobInfo.Builder.() -> Unit = {}) {
        SdkLog.debug(TAG, "schedule Job. ${clazz.simpleName}($jobId)")
        // An id already pending is left as is, so a new interval or option has no effect until the
        // job is cancelled.
        if (isJobRunning(jobId)) {
            // すでに実行 or スケジュール済み
            return
        }
        val builder = JobInfo.Builder(jobId, ComponentName(context, clazz))
                .apply {
                    setPeriodic(intervalMillis)
                    setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    setPersisted(true)
                    setRequiresCharging(false) // 電源接続中以外でも実行
                    setRequiresDeviceIdle(false) // Idle状態以外でも実行
                    // Storage and battery limits are only set from O on.
                    if (hasO()) {
                        setRequiresStorageNotLow(true)
                        setRequiresBatteryNotLow(true)
                    }
                }
                .apply(option)
        getJobScheduler().schedule(builder.build())
    }
}
