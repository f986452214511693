package jp.co.lorrara.networkreachability.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import java.util.Calendar;
import java.util.List;

import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.CommonUtils;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

/**
 * A class to schedule periodic tests
 */
public class ServiceScheduler {

    public static final String logTag = "f";

    /**
     * Call methods to perform periodic scheduling
     *
     * @param context Context
     */
    public static void scheduleAllTests(Context context) {

        PreferenceHelper pref = new PreferenceHelper(context);
        // The preference is in minutes. The default of 30 gives 30 * 60 * 1000 = 1,800,000 ms,
        // computed as an int.
        int interval = pref.preferences.getInt("pref_log_interval_key", 30) * 60 * 1000;
        if (CommonUtils.isApi21OrLater) {
            if (AppPrefs.isNetworkTestEnabled(context)) {
                // The network period is one minute shorter and the throughput period one minute
                // longer. For 30 min this gives 1,740,000 ms and 1,860,000 ms, so the two periods
                // never match.
                scheduleJob(context, interval - (60 * 1000), "ACTION_NOTIFICATION_ALARM_NETWORK", 889001);
            }
            if (AppPrefs.isThroughputTestEnabled(context)) {
                scheduleJob(context, interval + (60 * 1000), "ACTION_NOTIFICATION_ALARM_THROUGHPUT", 889003);
            }

        } else {
            if (AppPrefs.isNetworkTestEnabled(context)) {
                scheduleAlarm(context, interval - (60 * 1000), "ACTION_NOTIFICATION_ALARM_NETWORK");
            }
            if (AppPrefs.isThroughputTestEnabled(context)) {
                scheduleAlarm(context, interval + (60 * 1000), "ACTION_NOTIFICATION_ALARM_THROUGHPUT");
            }
        }
    }

    /**
     * Schedule periodic tests using AlarmManager
     *
     * @param context        Context
     * @param interval       Interval value
     * @param notificationId Action of the test
     */
    public static void scheduleAlarm(Context context, long interval, String notificationId) {
        DebugLog.debug(logTag, "Schedule periodic using AlarmManager");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            DebugLog.debug(logTag, "AlarmManager is null");
            return;
        }
        long nextUpdateTimeMillis = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(context, NetworkTestingService.class);
        intent.setAction(notificationId);
        // Both actions use request code 1, but PendingIntent matching includes the action, so each
        // action gets its own alarm. FLAG_UPDATE_CURRENT reuses an existing one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DebugLog.debug(logTag, "scheduleTest:setAndAllowWhileIdle");
            // Inexact repeating lets the system batch deliveries. The first run is due one
            // interval from now.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    nextUpdateTimeMillis + interval, interval,
                    pendingIntent
            );
        } else {
            DebugLog.debug(logTag, "scheduleTest:set");
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextUpdateTimeMillis + interval, interval, pendingIntent);
        }
    }

    /**
     * Schedule periodic tests using NetworkTestingJobService
     *
     * @param context Context
     * @param interval       Interval value
     * @param notificationId Action of the test
     * @param jobId Job ID
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context, long interval, String notificationId, int jobId) {
        DebugLog.debug(logTag, "Schedule periodic using JobScheduler");

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            DebugLog.debug(logTag, "JobScheduler is null");
            return;
        }

        // An already pending job keeps its existing period, even if the interval preference has
        // changed since it was scheduled.
        if (ServiceScheduler.isJobPending(jobScheduler, jobId)) {
            DebugLog.debug(logTag, "Periodic Job already scheduled...");
            return;
        }

        PersistableBundle extras = new PersistableBundle();
        extras.putString("ACTION_KEY", notificationId);
        ComponentName componentName = new ComponentName(context, NetworkTestingJobService.class);
        // Persisting a job requires the RECEIVE_BOOT_COMPLETED permission. Without it, building or
        // scheduling the job throws.
        JobInfo.Builder builder = new JobInfo
                .Builder(jobId, componentName)
                .setPersisted(true) // Persisted across device reboots
                .setExtras(extras);

        JobInfo jobInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The flex window is 10 % of the period. For 1,740,000 ms it is 174,000 ms at the end
            // of each period. On N and later the system enforces a minimum period and flex.
            jobInfo = builder.setPeriodic(interval, interval / 10).build();
        } else {
            jobInfo = builder
                    .setPeriodic(interval)
                    .build();
        }

        int result = jobScheduler.schedule(jobInfo);
        if (result != JobScheduler.RESULT_SUCCESS) {
            DebugLog.error(logTag, "JobScheduler fails to schedule periodic job");
        }
    }

    /**
     * Cancel an AlarmManager task and stops the corresponding service
     *
     * @param context        Context
     * @param notificationId Action of the test
     */
    public static void cancelAlarm(Context context, String notificationId) {
        Intent intent = new Intent(context, NetworkTestingService.class);
        intent.setAction(notificationId);
        // Stops the running service, whatever action it was started with, before the alarm is
        // cancelled.
        context.stopService(intent);
        // FLAG_NO_CREATE returns null when no matching intent exists, in which case there is
        // nothing to cancel.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                DebugLog.debug(logTag, "AlarmManager is null");
                return;
            }
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes a later FLAG_NO_CREATE lookup return
            // null.
            pendingIntent.cancel();
        }
    }

    /**
     * Indicate whether job is currently in pending
     *
     * @param jobScheduler JobScheduler instance
     * @param jobId        Job ID
     * @return True if job is currently in pending, false otherwise
     */
    public static boolean isJobPending(JobScheduler jobScheduler, int jobId) {
        boolean isPending = false;

        // Any exception leaves the result false, so scheduleJob then schedules the job again.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Possible throw a non documented Exception. Catch it and ignore.
                if (jobScheduler.getPendingJob(jobId) != null) {
                    isPending = true;
                }
            } else {
                // Possible throw a non documented Exception. Catch it and ignore.
                List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
                if (null != pendingJobs) {
                    for (int i = 0; i < pendingJobs.size(); i++) {
                        if (pendingJobs.get(i).getId() == jobId) {
                            isPending = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.error(logTag, "ServiceScheduler.java throw a non documented Exception. Catch it and ignore: " + ex);
        }

        return isPending;
    }

    /**
     * Indicate whether all the required periodic jobs are currently in pending for API 21 and above
     *
     * @param context Context
     * @return True if all the required jobs are currently in pending for API 21 and above, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean areJobsScheduled(Context context) {
        if (CommonUtils.isApi21OrLater) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                // With no JobScheduler the jobs count as scheduled, so callers do not try to
                // schedule them.
                return true;
            }
            // The network job is required only when network tests are enabled, and the throughput
            // job only when throughput tests are enabled.
            boolean isRequiredJobsStarted = !AppPrefs.isNetworkTestEnabled(context)
                    || isJobPending(jobScheduler, 889001);
            if (isRequiredJobsStarted && AppPrefs.isThroughputTestEnabled(context)) {
                isRequiredJobsStarted = isJobPending(jobScheduler, 889003);
            }
            return isRequiredJobsStarted;
        }
        // Below API 21 alarms are used instead of jobs, so this always reports true.
        return true;
    }
}
