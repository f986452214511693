package jp.co.weltalin.android.yas.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Watches the app come to the foreground and go to the background: coming forward starts the
 * periodic sending, going back sends what is buffered.
 */
class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static LifecycleMonitor instance;
    private boolean registered = false;
    private int startedActivities = 0;

    static synchronized LifecycleMonitor getInstance() {
        if (instance == null) {
            instance = new LifecycleMonitor();
        }
        return instance;
    }

    synchronized void init(Context context) {
        if (registered || context == null) {
            return;
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            LogSender.getInstance().sendQuietly();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            LogSender.getInstance().sendBufferedLogs();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
