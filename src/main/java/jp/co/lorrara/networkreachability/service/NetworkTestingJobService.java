/*
 * Runs network tests as JobScheduler jobs, one at a time. onStartJob checks location permission
 * and skips if a job is already tracked. For the network-alarm action it also caps runs per
 * session. Otherwise it pairs the job parameters with a new NetworkTestController in runningJobs
 * and starts it. The controller later calls onFinished with its session id, which removes the pair
 * and reports the job done, while onStopJob and onDestroy stop controllers still running.
 */
package jp.co.lorrara.networkreachability.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Pair;

import java.util.ArrayList;

import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.task.TaskUtils;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

/**
 * Service class for running all required test process.
 */
public class NetworkTestingJobService extends JobService implements NetworkTestController.ResultCallback {
    public static String logTag = NetworkTestingJobService.class.getSimpleName();
    /**
     * Pairs each active job with its controller; onFinished matches entries by session id and
     * onStopJob by job id. onStartJob adds an entry only when the list is empty.
     */
    public final ArrayList<Pair<JobParameters, NetworkTestController>> runningJobs = new ArrayList<>();

    /**
     * Called when a test process finishes; finishes the job that started it
     *
     * @param sessionId Session id
     * @param isLast    Flag passed by the test process
     */
    @Override
    public void onFinished(int sessionId, boolean isLast) {
        Pair<JobParameters, NetworkTestController> pair = null;
        // If several pairs share the session id, the last match wins; with no match the method
        // does nothing.
        for (Pair<JobParameters, NetworkTestController> o : runningJobs) {
            if (o.second.sessionId == sessionId) {
                pair = o;
            }
        }
        JobParameters jobParameters = null;
        if (pair != null) {
            jobParameters = pair.first;
        }
        if (jobParameters != null) {
            runningJobs.remove(pair); // Remove the pair from the list before calling jobFinished
            // Passing false asks the system not to retry this run; the periodic schedule still
            // applies.
            jobFinished(jobParameters, false);
        }
    }

    /**
     * Clean up
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Pair<JobParameters, NetworkTestController> pair : runningJobs) {
            NetworkTestController controller = pair.second;
            if (controller != null && controller.running.get()) {
                controller.stopTasks(false);
            }
        }
        runningJobs.clear();
        DebugLog.debug(logTag, "onDestroy");
    }

    /**
     * @param jobParameters Parameters container
     * @return Indicate the status of the job
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        DebugLog.debug(logTag, "onStartJob");

        String action = jobParameters.getExtras().getString("ACTION_KEY");
        boolean stop = false;
        // Returning false here means the job counts as done at once and no test starts.
        if (!TaskUtils.hasLocationPermission(this)) {
            DebugLog.error(logTag, "BackgroundLogging permission(ACCESS_BACKGROUND_LOCATION ACCESS_COARSE_LOCATION) denied...");
            return false;
        }

        if (!runningJobs.isEmpty()) {
            DebugLog.debug(logTag, "Another job is running...SKIP");
            stop = true;
        } else if ("ACTION_NOTIFICATION_ALARM_NETWORK".equals(action)) {
            // An expired session restarts the count at 1; otherwise the stored count is raised.
            // Example: a stored 60 becomes 61 and the test runs, while a stored 61 is above 60 and
            // the test is skipped. Other actions, such as throughput, are not counted.
            if (AppPrefs.isSessionExpired(getApplicationContext())) {
                AppPrefs.setMaxBackgroundInOneSession(getApplicationContext(), 1);
            } else {
                int maxInOneSession = new PreferenceHelper(getApplicationContext()).preferences.getInt("pref_key_maxbackground_in_onesession", 0);
                if (maxInOneSession > 60) {
                    DebugLog.debug(logTag, "Background logging is skipped");
                    stop = true;
                } else {
                    AppPrefs.setMaxBackgroundInOneSession(getApplicationContext(), ++maxInOneSession);
                    DebugLog.debug(logTag, "Background logging times in one session:" + (maxInOneSession));
                }
            }
        }

        if (!stop) {
            NetworkTestController testProcess = new NetworkTestController(getApplicationContext(), this, action);
            // The pair is added before startTasks, so a callback from the controller can find it.
            runningJobs.add(Pair.create(jobParameters, testProcess));
            testProcess.startTasks();
        } else {
            return false;
        }

        // Returning true tells the system the work goes on until jobFinished is called.
        return true;
    }

    /**
     * @param jobParameters Parameters container
     * @return Indicate the status of the job
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        DebugLog.debug(logTag, "onStopJob");
        Pair<JobParameters, NetworkTestController> pair = null;
        for (Pair<JobParameters, NetworkTestController> o : runningJobs) {
            if (o.first.getJobId() == jobParameters.getJobId()) {
                pair = o;
            }
        }
        NetworkTestController controller = null;
        if (pair != null) {
            controller = pair.second;
        }
        // A controller that is no longer running keeps its pair in the list. Returning false asks
        // the system not to reschedule this run.
        if (controller != null && controller.running.get()) {
            controller.stopTasks(false);
            runningJobs.remove(pair);
        }
        return false;
    }

    /**
     * Called when the service is first created
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // DebugLog is set up here, before the other callbacks log.
        DebugLog.init(getApplicationContext());
        DebugLog.debug(logTag, "onCreate");
    }
}
