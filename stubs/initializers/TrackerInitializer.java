package initializers;

import android.content.Context;

/**
 * Stand-in for the tracker step of the startup SDK that startup.SdkInitializer drives (not in the
 * sources): one instance per process that keeps the application context it was set up with.
 */
public final class TrackerInitializer {
    private static final TrackerInitializer INSTANCE = new TrackerInitializer();

    private Context context;

    private TrackerInitializer() {
    }

    public static TrackerInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context appContext) {
        this.context = appContext;
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }
}
