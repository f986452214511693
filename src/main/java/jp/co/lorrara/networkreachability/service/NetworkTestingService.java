/*
 * Runs one network test per start request as a plain started service. onCreate takes a partial
 * wake lock for five seconds. onStartCommand rejects repeat starts, null or empty actions and
 * missing location permission. It also caps network-alarm runs per session, then creates and
 * starts a NetworkTestController. When the controller calls onFinished the service stops itself.
 * onDestroy stops any running controller and releases the wake lock.
 */
package jp.co.lorrara.networkreachability.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.task.TaskUtils;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

/**
 * Service class for running all required test process.
 */
public class NetworkTestingService extends Service implements NetworkTestController.ResultCallback {
    public final static String logTag = NetworkTestingService.class.getSimpleName();
    public static boolean isSdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public PowerManager.WakeLock wakeLock;
    public NetworkTestController testProcess;
    /**
     * Set on the first start and never reset in this class; a new service instance begins with
     * false.
     */
    public volatile boolean isRunning;

    /**
     * Stops a running test and releases the wake lock
     */
    @Override
    public void onDestroy() {
        DebugLog.debug(logTag, "onDestroy");
        if (testProcess != null && testProcess.running.get()) {
            testProcess.stopTasks(false);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * Called when the service is called by the system or app using startService.
     *
     * @param intent  The intent containing the action value
     * @param flags   Flags
     * @param startId A unique number representing this specific request to start
     * @return START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(logTag, "onStartCommand");

        // A repeat start on a live instance does nothing; START_NOT_STICKY means the system will
        // not recreate the service after its process is killed.
        if (isRunning) {
            DebugLog.debug(logTag, "Service Already Running..");
            return START_NOT_STICKY;
        }
        isRunning = true;

        boolean stop = false;

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        // A null intent or empty action ends the service by posting stopSelf to this thread's
        // handler, and no test runs.
        if (!isSdkSupported || (action == null || action.isEmpty())) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug(logTag, "Service is being restarted after its process has gone away");
                    stopSelf();
                }
            });
            return START_NOT_STICKY;
        }

        // Without location permission the service stops at once and no test runs.
        if (!TaskUtils.hasLocationPermission(this)) {
            DebugLog.error(logTag, "BackgroundLogging permission(ACCESS_BACKGROUND_LOCATION ACCESS_COARSE_LOCATION) denied...");
            stopSelf();
            return START_NOT_STICKY;
        } else if ("ACTION_NOTIFICATION_ALARM_NETWORK".equals(action)) {
            // An expired session restarts the count at 1; otherwise the stored count goes up.
            // Example: a stored 60 becomes 61 and the test runs, while a stored 61 is above 60, so
            // the service stops without testing.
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
            // The controller reports back through onFinished on this service, which stops the
            // service.
            testProcess = new NetworkTestController(getApplicationContext(), this, action);
            testProcess.startTasks();
        } else {
            stopSelf();
            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }


    /**
     * Called when a test process finishes; stops the service
     *
     * @param sessionId Session id
     * @param isLast    Flag passed by the test process
     */
    @Override
    public void onFinished(int sessionId, boolean isLast) {
        DebugLog.debug(logTag, "onTestCompleted");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when the service is first created
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.init(getApplicationContext());
        DebugLog.debug(logTag, "onCreate");
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // The partial wake lock keeps the CPU running. Its 5000 ms timeout releases it even if
            // onDestroy never runs.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "networklib:nettestservice");
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire(5000L);
            }
        }
    }
}
