/*
 * A debug dialog that reports, once at creation, whether each of the SDK's scheduled job ids is
 * pending and whether each of three background services is running. onCreate fetches the
 * JobScheduler and ActivityManager system services, which the two helper checks depend on.
 * onCreateDialog calls the helpers and formats the results into one message. The message is not
 * refreshed while the dialog stays open.
 */
package jp.co.weltalin.android.haas.debug.view

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.job.JobScheduler
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.R

class ConfirmJobSchedulerDialog : DialogFragment() {

    private lateinit var jobScheduler: JobScheduler
    private lateinit var activityManager: ActivityManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        jobScheduler =
            requireContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        activityManager =
            requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    // すぐに起動キャンセルされるJobSchedulerは確認できない
    private fun isJobRunning(jobId: Int): Boolean {
        // Searches only this app's pending jobs. "Running" here means scheduled and not yet
        // removed, not necessarily executing.
        return jobScheduler.allPendingJobs.any { jobInfo ->
            jobInfo.id == jobId
        }
    }

    /**
     * getRunningServices is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun isLaunchTriggerRunning(className: String): Boolean {
        // Scans at most 100 running services and matches by substring. Any service whose class
        // name contains the given text counts, for example a name with a package prefix.
        return activityManager.getRunningServices(100).any { serviceInfo ->
            serviceInfo.service.className.contains(className)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each id is checked separately, so every call scans the pending-job list again.
        val setSchedule = isJobRunning(HaasJobScheduler.JOB_ID_SET_SCHEDULE)

        val pointSend = isJobRunning(HaasJobScheduler.JOB_ID_SEND_POINT)
        val pointSave = isJobRunning(HaasJobScheduler.JOB_ID_SAVE_POINT)
        val pointTrigger = isLaunchTriggerRunning("SavePointBackgroundService")

        val locationSend = isJobRunning(HaasJobScheduler.JOB_ID_SEND_LOCATION)
        val locationSave = isJobRunning(HaasJobScheduler.JOB_ID_SAVE_LOCATION)
        val locationTrigger = isLaunchTriggerRunning("SaveLocationBackgroundService")

        val sensorEvent = isJobRunning(HaasJobScheduler.JOB_ID_SENSOR_EVENT_JOB)
        val userBasicInfo = isJobRunning(HaasJobScheduler.JOB_ID_USER_BASIC_INFO)
        val locationLastSend = isJobRunning(HaasJobScheduler.JOB_ID_SEND_LAST_LOCATION)
        val predictPolygon = isJobRunning(HaasJobScheduler.JOB_ID_PREDICT_POLYGON)
        val polygonTrigger = isLaunchTriggerRunning("PredictPolygonBackgroundService")

        // Blank lines group the entries: the schedule job, then point jobs with their trigger
        // service, location jobs with theirs, single jobs, and finally the polygon job with its
        // trigger.
        val docs = "SET_SCHEDULE : $setSchedule" +
                "\n\nSEND_POINT : $pointSend" +
                "\nSAVE_POINT : $pointSave" +
                "\nLAUNCH_TRIGGER_POINT : $pointTrigger" +
                "\n\nSEND_LOCATION : $locationSend" +
                "\nSAVE_LOCATION : $locationSave" +
                "\nLAUNCH_TRIGGER_LOCATION : $locationTrigger" +
                "\n\nSENSOR_EVENT : $sensorEvent" +
                "\n\nUSER_BASIC_INFO : $userBasicInfo" +
                "\n\nSEND_LAST_LOCATION : $locationLastSend" +
                "\n\nPREDICT_POLYGON : $predictPolygon" +
                "\nLAUNCH_TRIGGER_POLY : $polygonTrigger"


        // The message is a snapshot taken above, before the dialog is shown.
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.job_scheduler_state)
            .setMessage(docs)
            .create()
    }
}
