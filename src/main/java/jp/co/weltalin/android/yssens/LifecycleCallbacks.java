package jp.co.weltalin.android.yssens;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by YSSensActivityLifecycleContentProvider before the app starts, so the SDK knows
 * from the first activity on whether the app is in the foreground and which activity is shown.
 */
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static int startedActivities = 0;
    private static String resumedActivity = null;

    static synchronized boolean isForeground() {
        return startedActivities > 0;
    }

    static synchronized String getResumedActivity() {
        return resumedActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (LifecycleCallbacks.class) {
            startedActivities++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (LifecycleCallbacks.class) {
            resumedActivity = activity.getClass().getName();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (LifecycleCallbacks.class) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (LifecycleCallbacks.class) {
            if (startedActivities > 0) {
                startedActivities--;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
