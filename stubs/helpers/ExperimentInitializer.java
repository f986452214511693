package helpers;

import android.content.Context;

/**
 * Stand-in for the experiments step of the startup SDK that startup.SdkInitializer drives: it keeps
 * the application context it was set up with (the app's own experiments start in NaviApplication
 * through app.experiment.ExperimentManager).
 */
public final class ExperimentInitializer {
    private static Context context;

    private ExperimentInitializer() {
    }

    public static synchronized void initialize(Context appContext) {
        context = appContext;
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }
}
