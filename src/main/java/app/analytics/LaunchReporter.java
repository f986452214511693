/*
 * Queues a launch record holding the app's string resource, package name, build type and current
 * time, but only while an activity is in the resumed state. A single static tracker is registered
 * on the Application and shared by every instance. Its flag is read by reportLaunch, so a call
 * made while no activity is resumed is dropped.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import jp.co.weltalin.android.mapboxsdk.styleviewbeacon.R;
import jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal.BrokerJob;
import jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal.JobParams;

/**
 * Reports an app launch through BrokerJob while an activity is resumed.
 */
public class LaunchReporter {

    /**
     * Static, so every LaunchReporter reads and re-registers this same tracker object.
     */
    private static final ActivityTracker lifecycleCallbacks = new ActivityTracker();
    private Context context;
    private String appName;
    private boolean debugBuild = false;

    public LaunchReporter(Context context, boolean debugBuild) {
        this.context = context;
        this.appName = context.getResources().getString(R.string.stringResId);
        this.debugBuild = debugBuild;
        // The flag only becomes true on a resume event that arrives after this registration, so a
        // reportLaunch call before then is dropped.
        registerCallbacks(context);
    }

    private void registerCallbacks(Context context) {
        // Unregistering first keeps the shared tracker from being added twice when several
        // reporters are constructed.
        if (context instanceof Application) {
            ((Application)context).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            ((Application)context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            // Any other context is mapped to its application context, which this cast assumes is
            // an Application.
            Application app = (Application)context.getApplicationContext();
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void reportLaunch() {

        // don't allow background launches.
        if (!lifecycleCallbacks.resumed) return;

        // For example, debugBuild true yields "debug" and false yields "prod".
        String buildType = debugBuild ? "debug" : "prod";

        JobParams params = new JobParams(appName,
                context.getPackageName(), buildType, System.currentTimeMillis());

        BrokerJob.enqueue(context, params);
    }

    /**
     * The flag follows the most recent lifecycle event from any activity. A pause clears
     * it until the next resume.
     */
    static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        boolean resumed = false;

        @Override
        public void onActivityPaused(Activity activity) {
            resumed = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // onActivityPaused has already cleared the flag for this activity.
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
