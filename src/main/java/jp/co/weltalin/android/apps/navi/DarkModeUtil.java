package jp.co.weltalin.android.apps.navi;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells whether the app shows in dark mode. The application registers {@link #lifecycleCallbacks};
 * dark mode is on while a started activity of the app shows with the night UI mode, and off when
 * no activity is started. Callers reach the one instance as INSTANCE, state or helper.
 */
public final class DarkModeUtil {

    public static final DarkModeUtil INSTANCE = new DarkModeUtil();
    public static final DarkModeUtil state = INSTANCE;
    public static final DarkModeUtil helper = INSTANCE;

    /** The started activities that show in night mode, and all started activities. */
    private final Set<Activity> nightActivities = new HashSet<>();
    private final Set<Activity> startedActivities = new HashSet<>();

    public static final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    INSTANCE.update(activity, true);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    INSTANCE.update(activity, true);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    INSTANCE.update(activity, false);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    INSTANCE.update(activity, false);
                }
            };

    private DarkModeUtil() {
    }

    private synchronized void update(Activity activity, boolean started) {
        nightActivities.remove(activity);
        startedActivities.remove(activity);
        if (started) {
            startedActivities.add(activity);
            int night = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (night == Configuration.UI_MODE_NIGHT_YES) {
                nightActivities.add(activity);
            }
        }
    }

    /** True while a started activity of the app shows in dark (night) mode. */
    public synchronized boolean isEnabled() {
        return !nightActivities.isEmpty();
    }

    public boolean isDarkMode() {
        return isEnabled();
    }
}
