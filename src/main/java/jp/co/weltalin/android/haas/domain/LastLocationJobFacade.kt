package jp.co.weltalin.android.haas.domain

import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasL
import jp.co.weltalin.android.haas.service.SendLastLocationJobService

class LastLocationJobFacade(context: Context) : JobFacade(context) {
    /**
     * Any lastLocationSendEnabled value other than 1, or no login, cancels the job.
     */
    private fun needSchedule(isLoggedIn: Boolean, params: HaasJobScheduler.LaunchOptions): Boolean {
        return hasL() && isLoggedIn && params.lastLocationSendEnabled == HaasJobScheduler.LaunchOptions.ENABLED
    }
    internal fun schedule(isLoggedIn: Boolean, params: HaasJobScheduler.LaunchOptions) {
        if (needSchedule(isLoggedIn, params)) {
            SdkLog.debug(TAG, "schedule")
            // This id must match the one in cancelJob so the else branch removes this job.
            scheduleJob(
                    HaasJobScheduler.JOB_ID_SEND_LAST_LOCATION,
                    SendLastLocationJobService::class.java,
                    HaasJobScheduler.SEND_LAST_LOCATION_JOB_INTERVAL)
        } else {
            SdkLog.debug(TAG, "cancel")
            cancelJob(HaasJobScheduler.JOB_ID_SEND_LAST_LOCATION)
        }
    }
}
