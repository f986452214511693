package jp.co.weltalin.android.haas.domain

import android.content.Context

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.service.UserBasicInfoJobService

/**
 * 権限がなくても取得できるユーザ情報のジョブスケジュール関連の処理を提供します。
 */
internal class WithoutPermissionJobFacade(context: Context) : JobFacade(context) {

    /**
     * Scheduling depends only on the Android version check.
     */
    private fun needSchedule(): Boolean {
        return hasN()
    }

    internal fun schedule() {
        if (!needSchedule()) {
            SdkLog.debug(TAG, "cancel")
            // Cancel and schedule share one job ID, so cancelling removes the job an earlier
            // schedule set.
            cancelJob(HaasJobScheduler.JOB_ID_USER_BASIC_INFO)
            return
        }
        SdkLog.debug(TAG, "schedule")
        scheduleJob(
            HaasJobScheduler.JOB_ID_USER_BASIC_INFO,
            UserBasicInfoJobService::class.java,
            HaasJobScheduler.USER_BASIC_INFO_JOB_INTERVAL
        )
    }
}
