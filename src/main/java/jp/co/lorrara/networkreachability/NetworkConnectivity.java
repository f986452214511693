/*
 * Entry point of a network-reachability SDK. initializeSdk writes the configuration, the manifest
 * key and the interval into shared preferences, and keeps a weak reference to the application
 * context in the singleton INSTANCE. logOnce, logPeriodic, stopPeriodic and
 * setOnNetworkConnectivityListener read that reference and return early until it is set.
 * Background mode hands the work to ServiceScheduler, while foreground mode runs the network and
 * throughput runnables on executors kept in the shared list PeriodicScheduler.executors. The stop
 * path shuts those executors down and clears the list, and saved preference flags decide which
 * tests run and in which mode.
 */
package jp.co.lorrara.networkreachability;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.lorrara.networkreachability.service.NetworkAlarmRunnable;
import jp.co.lorrara.networkreachability.service.NetworkLoopRunnable;
import jp.co.lorrara.networkreachability.service.PeriodicScheduler;
import jp.co.lorrara.networkreachability.service.ServiceScheduler;
import jp.co.lorrara.networkreachability.service.ThroughputAlarmRunnable;
import jp.co.lorrara.networkreachability.service.ThroughputLoopRunnable;
import jp.co.lorrara.networkreachability.task.TaskUtils;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.CommonUtils;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

public class NetworkConnectivity {

    public enum GroundType {
        /**
         * バックグラウンドタイプ
         */
        Background,
        /**
         * フォアグランドタイプ
         */
        Foreground;
    }

    public enum LoggingType {
        /**
         * ネットワーク計測タイプ
         */
        Network,
        /**
         * スループット計測タイプ
         */
        Throughput,
        /**
         * ネットワーク＆スループット計測タイプ
         */
        Both;
    }

    /**
     * Holds four flags derived from the enum choices; none of them takes effect until save writes
     * them to preferences, which initializeSdk does when a configuration is passed.
     */
    public static class Configuration {

        private final boolean mIsNetworkLoggingType;

        private final boolean mIsThroughputLoggingType;

        private final boolean mIsBackgroundType;

        private final boolean mIsEnableOutputConsoleLog;

        /**
         * Initializes the configuration.
         *
         * @param loggingTypeSet        Set of LoggingType
         * @param groundTypeSet         Set of  GroundType.
         * @param isEnableOutputConsoleLog to output console debug logs
         */
        private Configuration(final Set<LoggingType> loggingTypeSet, final Set<GroundType> groundTypeSet, Boolean isEnableOutputConsoleLog) {
            // Both switches on network and throughput: Both gives true for both flags, while
            // Throughput alone gives network false and throughput true.
            mIsNetworkLoggingType = loggingTypeSet.contains(LoggingType.Network) || loggingTypeSet.contains(LoggingType.Both);
            mIsThroughputLoggingType = loggingTypeSet.contains(LoggingType.Throughput) || loggingTypeSet.contains(LoggingType.Both);
            // Any set without Background counts as foreground.
            mIsBackgroundType = groundTypeSet.contains(GroundType.Background);
            mIsEnableOutputConsoleLog = isEnableOutputConsoleLog;
        }

        /**
         * Console log output is off with this constructor.
         */
        public Configuration(final LoggingType loggingType, final GroundType groundType) {
            this(loggingType, groundType, false);
        }

        /**
         * Initializes the configuration.
         *
         * @param loggingType                 LoggingType
         * @param groundTypes                 GroundType
         * @param isEnableOutputConsoleLog    To print debug logs in the console
         */
        public Configuration(final LoggingType loggingType, final GroundType groundTypes, boolean isEnableOutputConsoleLog) {
            this(EnumSet.of(loggingType), EnumSet.of(groundTypes), isEnableOutputConsoleLog);
        }

        /**
         * Writes each flag under the preference key that AppPrefs and the scheduling methods later
         * read, overwriting any earlier configuration.
         */
        public void save(final Context context) {
            // ネットワーク計測スケジュール
            new PreferenceHelper(context).putBoolean("pref_key_enable_network_test", mIsNetworkLoggingType);
            // スループット計測スケジュール
            new PreferenceHelper(context).putBoolean("pref_key_enable_throughput_test", mIsThroughputLoggingType);
            // バックグランド動作設定
            new PreferenceHelper(context).putBoolean("pref_key_enable_background_logging_test", mIsBackgroundType);
            // デバッグ用コンソールログ出力設定
            new PreferenceHelper(context).putBoolean("pref_key_enable_console_logs_output", mIsEnableOutputConsoleLog);
        }
    }

    /**
     * Single shared instance whose contextRef every static entry point depends on.
     */
    public static final NetworkConnectivity INSTANCE = new NetworkConnectivity();

    /**
     * Null until initializeSdk runs; weak, so the SDK does not keep the context alive, and each
     * caller must handle get() returning null.
     */
    public WeakReference<Context> contextRef;

    public static final String KEY_ON_NETWORK_CONNECTIVITY_LISTENER_JSON_STRING = "key_on_network_connectivity_listener_json_string";

    /**
     * Checked first by every public entry point; when false they all return without doing
     * anything.
     */
    public static final boolean isSdkSupported = Build.VERSION.SDK_INT >= 14;

    /**
     * Initialize Network-reachability SDK and configure the actions.
     */

    public static void initializeSdk(final Context context, Configuration configuration) {
        DebugLog.debug(NetworkConnectivity.class.getSimpleName(), "initializeSdk(Context ctx, Configuration configuration)");

        if (!isSdkSupported) {
            DebugLog.warn(NetworkConnectivity.class.getSimpleName(), "Disable SDK. Current OS version: " + Build.VERSION.SDK_INT + " is below min SDK supported: 19");
            return;
        }

        // An Application context is stored so the kept reference does not tie the SDK to a
        // short-lived activity.
        Context appContext = context;
        // Use the application context.
        if (!(appContext instanceof Application)) {
            appContext = context.getApplicationContext();
        }

        //preference shift
        boolean mIsShift = new PreferenceHelper(context).preferences.getBoolean("pref_preference_shift", false);
        // Preferences are migrated only while the shift flag reads false; the flag is read through
        // the context as passed in.
        if (!mIsShift) {
            DebugLog.debug(NetworkConnectivity.class.getSimpleName(), "Shift preferences.");
            new PreferenceHelper(context).migratePreferences(context);
        }

        // Any exception here, such as a missing ag.ak entry or a null meta-data bundle, is only
        // logged. The method still goes on to store the context and may reschedule, so
        // initialization does not fail as a whole.
        try {
            Bundle metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            //get authentication key
            if (metaData.containsKey("ag.ak")) {
                String appKey = metaData.getString("ag.ak");
                AppPrefs.setAuthentication(appContext, appKey);
            } else {
                throw new Exception("@@@ Don't forget to add <meta-data android:name=\"ag.ak\" android:value=\"YOUR_API_KEY\"/> in your AndroidManifest.xml file. @@@");
            }
            //get communication interval
            if (metaData.containsKey("ag.back_interval")) {
                // Get configured communication interval
                int cfgLogInterval = metaData.getInt("ag.back_interval");
                new PreferenceHelper(appContext).putInt("pref_log_interval_key", cfgLogInterval);
            }
            // A null configuration keeps the flags saved earlier. When the key is missing, the
            // throw above skips both save and DebugLog.init.
            if (configuration != null) {
                configuration.save(appContext);
            }

            //debug level
            DebugLog.init(appContext);
        } catch (Exception ex) {
            DebugLog.error(NetworkConnectivity.class.getSimpleName(), ex.getMessage());
        }

        INSTANCE.contextRef = new WeakReference<>(appContext);

        // Restores background scheduling after a restart: this happens only when logPeriodic left
        // the start-alarm flag on and ServiceScheduler reports no jobs.
        if (AppPrefs.isStartAlarm(appContext)) {
            if (!ServiceScheduler.areJobsScheduled(appContext)) {
                DebugLog.debug(NetworkConnectivity.class.getSimpleName(), "Reschedule the sdk is running.");
                ServiceScheduler.scheduleAllTests(context);
            }
        }
    }

    /**
     * Execute network-reachability measurement one time.
     */

    public static void logOnce() {
        if (!isSdkSupported) {
            return;
        }

        String TAG = NetworkConnectivity.class.getSimpleName();

        if (INSTANCE.contextRef == null) {
            DebugLog.error(NetworkConnectivity.class.getSimpleName(), "The sdk doesn't be initialized, need to call [initializeSdk] method.");
            return;
        }

        final Context ctx = INSTANCE.contextRef.get();
        if (ctx == null) {
            DebugLog.error(TAG, "Context is null");
            return;
        }

        // Users whose country is not known to be JP get no one-shot measurement.
        if (!isJpUser(ctx)) {
            DebugLog.info(TAG, "Not JP user. DO NOTHING.");
            return;
        }

        // A null result means the mode flag is unset, so nothing runs.
        Boolean isBackgroundType = AppPrefs.getBackgroundLoggingTest(ctx);
        if (isBackgroundType == null) {
            return;
        }

        // One-shot measurement applies only to foreground mode.
        if (isBackgroundType) {
            DebugLog.info(TAG, "GroundType is Background.Schedule Once failed...");
            // Background type, DO NOTHING.
            return;
        }

        DebugLog.debug(TAG, "Schedule Once");


        // 前回ログ取得時刻
        String PeriodicTAG = PeriodicScheduler.logTag;
        long logRuningTime = new PreferenceHelper(ctx).preferences.getLong("pref_key_foreground_log_runing_time", 0);
        DebugLog.debug(PeriodicTAG, String.valueOf(logRuningTime));

        // The timestamp is overwritten before the check, so every call, even a skipped one,
        // restarts the 10-second window. With calls at 0 s, 8 s and 15 s, the second is skipped (8
        // s apart) and so is the third, because it is compared with 8 s and is 7 s apart.
        new PreferenceHelper(ctx).putLong("pref_key_foreground_log_runing_time", new GregorianCalendar().getTimeInMillis());

        //取得済みの場合は取得しない
        boolean isSkipLogging = false;
        if (logRuningTime != 0) {
            long curTime = new GregorianCalendar().getTimeInMillis();
            // abs treats a clock moved backwards the same as one moved forwards.
            long doTime = Math.abs(curTime - logRuningTime);
            if (doTime < 10000L) {
                DebugLog.debug(PeriodicTAG, "Foreground logging once is skipped");
                isSkipLogging = true;
            }
        }

        if (isSkipLogging) {
            return;
        }

        // The shared context for PeriodicScheduler is set before any runnable starts.
        PeriodicScheduler.contextRef = new WeakReference<>(ctx);

        // Log network
        if (AppPrefs.isNetworkTestEnabled(ctx)) {
            // A new single-thread executor is made per call; shutdown lets the queued task finish
            // and then ends the thread.
            ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
            networkExecutor.execute(new NetworkAlarmRunnable());
            networkExecutor.shutdown();
        }

        // Log throughput
        if (AppPrefs.isThroughputTestEnabled(ctx)) {
            ExecutorService throughputExecutor = Executors.newSingleThreadExecutor();
            throughputExecutor.execute(new ThroughputAlarmRunnable());
            throughputExecutor.shutdown();
        }
    }

    public static void logPeriodic() {
        // Thirty minutes is the default interval.
        logPeriodic(30);
    }

    /**
     * Execute network-reachability measurement current location with specified device location interval.
     *
     * @param minutes : Time interval to measure device location (in minutes).
     */
    public static void logPeriodic(int minutes) {
        if (!isSdkSupported) {
            return;
        }

        String TAG = NetworkConnectivity.class.getSimpleName();

        if (INSTANCE.contextRef == null) {
            DebugLog.error(TAG, "The sdk doesn't be initialized, need to call [initializeSdk] method.");
            return;
        }

        final Context ctx = INSTANCE.contextRef.get();
        if (ctx == null) {
            DebugLog.error(TAG, "Context is null");
            return;
        }

        if (!isJpUser(ctx)) {
            DebugLog.info(TAG, "Not JP user. STOP periodic log.");
            // A non-JP user also has any running periodic work stopped.
            stopLogPeriodic();
            return;
        }


        Boolean isBackgroundType = AppPrefs.getBackgroundLoggingTest(ctx);
        if (isBackgroundType == null) {
            DebugLog.error(TAG, "pref_key_enable_background_logging_test's value is null");
            return;
        }

        // Background mode needs the wider location permission check, foreground only coarse
        // location; either failure returns before any flag is changed.
        if (isBackgroundType) {
            // Check the required permissions.
            if (!TaskUtils.hasLocationPermission(ctx)) {
                DebugLog.error(TAG, "BackgroundLogging permission(ACCESS_BACKGROUND_LOCATION ACCESS_COARSE_LOCATION) denied...");
                return;
            }
        } else {
            // Check the required permissions.
            if (!TaskUtils.isCoarseLocationGranted(ctx)) {
                DebugLog.error(TAG, "ForegroundLogging permission(ACCESS_COARSE_LOCATION) denied...");
                return;
            }
        }

        // The background path turns the start-alarm flag on, which initializeSdk later uses to
        // decide on rescheduling.
        if (isBackgroundType) {
            AppPrefs.setStartAlarm(ctx, true);
            ServiceScheduler.scheduleAllTests(ctx);
        } else {
            // ExecutorService
            AppPrefs.setStartAlarm(ctx, false);
            // Only the foreground path checks minutes; values of 1 or less are rejected, and the
            // background path ignores minutes entirely.
            if (minutes <= 1) {
                DebugLog.debug(PeriodicScheduler.logTag, "Foreground interval must be greater than 1 minute.");
                return;
            }

            ArrayList<ScheduledExecutorService> executorServiceList = PeriodicScheduler.executors;
            // A non-empty list means a previous foreground schedule is still active, so a new
            // interval takes effect only after stopPeriodic clears the list.
            if (executorServiceList.size() > 0) {
                DebugLog.debug(PeriodicScheduler.logTag, "Periodic Executor already scheduled...");
                return;
            }

            PeriodicScheduler.contextRef = new WeakReference<>(ctx);

            // Minutes are turned into seconds, so 30 gives 1800.
            int interval = minutes * 60;
            DebugLog.debug(PeriodicScheduler.logTag, "Schedule periodic using ServiceScheduledExecutor start");

            // Log network
            if (AppPrefs.isNetworkTestEnabled(ctx)) {
                ScheduledExecutorService executorNetworkService = Executors.newSingleThreadScheduledExecutor();
                // Network starts at once and throughput after a 60-second delay, and both repeat
                // every interval. With 30 minutes, network runs at 0, 1800, 3600 s and throughput
                // at 60, 1860, 3660 s.
                executorNetworkService.scheduleAtFixedRate(new NetworkLoopRunnable(), 0, interval, TimeUnit.SECONDS);
                executorServiceList.add(executorNetworkService);
            }

            // Log throughput
            if (AppPrefs.isThroughputTestEnabled(ctx)) {
                ScheduledExecutorService executorThroughputService = Executors.newSingleThreadScheduledExecutor();
                executorThroughputService.scheduleAtFixedRate(new ThroughputLoopRunnable(), 60, interval, TimeUnit.SECONDS);
                executorServiceList.add(executorThroughputService);
            }
        }
    }

    /**
     * A missing country value counts as JP, so only an explicit false excludes the user.
     */
    public static boolean isJpUser(Context ctx) {
        Boolean isCurrentCountryJp = AppPrefs.isCurrentCountryJp(ctx);
        return isCurrentCountryJp == null || isCurrentCountryJp;
    }

    /**
     * Stop the network-reachability measurement.
     */
    public static void stopLogPeriodic() {
        if (!isSdkSupported) {
            return;
        }
        INSTANCE.stopPeriodic();
    }

    /**
     * Stops the mode that the saved background flag names now. If that flag changed after
     * scheduling, the work of the other mode is left running.
     */
    public final void stopPeriodic() {
        String TAG = NetworkConnectivity.class.getSimpleName();

        if (contextRef == null) {
            DebugLog.error(TAG, "The sdk doesn't be initialized, need to call [initializeSdk] method.");
            return;
        }

        Context ctx = contextRef.get();

        if (ctx == null) {
            DebugLog.error(TAG, "Context is null");
            return;
        }

        DebugLog.debug(TAG, "Unschedule Periodic");

        Boolean isBackgroundType = AppPrefs.getBackgroundLoggingTest(ctx);
        if (isBackgroundType == null) {
            DebugLog.error(TAG, "pref_key_enable_background_logging_test's value is null");
            return;
        }
        if (isBackgroundType) {
            AppPrefs.setStartAlarm(ctx, false);
            // JobScheduler
            if (CommonUtils.isApi21OrLater) {
                JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    // Cancel the scheduled jobs
                    jobScheduler.cancel(889003);
                    jobScheduler.cancel(889004);
                    jobScheduler.cancel(889001);
                    jobScheduler.cancel(889002);
                }
            } else {
                ServiceScheduler.cancelAlarm(ctx, "ACTION_NOTIFICATION_ALARM_NETWORK");
                ServiceScheduler.cancelAlarm(ctx, "ACTION_NOTIFICATION_ALARM_THROUGHPUT");
            }
        } else {
            AppPrefs.setStartAlarm(ctx, false);
            //ExecutorService
            ArrayList<ScheduledExecutorService> executorsServiceList = PeriodicScheduler.executors;
            // shutdown lets a running task finish but stops further runs. Clearing the list lets
            // the next logPeriodic schedule again, and the pending messages on the shared handler
            // are dropped as well.
            if (executorsServiceList.size() != 0) {
                for (ScheduledExecutorService ex : executorsServiceList) {
                    if (!ex.isShutdown()) {
                        ex.shutdown();
                    }
                }
                PeriodicScheduler.executors.clear();
                PeriodicScheduler.handler.removeMessages(100);
                PeriodicScheduler.handler.removeMessages(101);
                DebugLog.debug(PeriodicScheduler.logTag, "Schedule periodic using ServiceScheduledExecutor stop");
            }
        }
    }

    /**
     * Stores the JSON string as given, without parsing, under a preference key; it returns early
     * only when initializeSdk has never run.
     */
    public static void setOnNetworkConnectivityListener(String jsonString) {
        if (!isSdkSupported) {
            return;
        }
        if (INSTANCE.contextRef == null) {
            DebugLog.error(NetworkConnectivity.class.getSimpleName(), "The sdk doesn't be initialized, need to call [initializeSdk] method.");
            return;
        }
        Context ctx = INSTANCE.contextRef.get();
        new PreferenceHelper(ctx).putString("pref_on_network_connectivity_listener_key", jsonString);
    }

}
