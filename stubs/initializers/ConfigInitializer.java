package initializers;

import android.content.Context;

/**
 * Stand-in for the config step of the startup SDK that startup.SdkInitializer drives (not in the
 * sources): one instance per process that keeps the application context it was set up with.
 */
public final class ConfigInitializer {
    private static final ConfigInitializer INSTANCE = new ConfigInitializer();

    private Context context;

    private ConfigInitializer() {
    }

    public static ConfigInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context appContext) {
        this.context = appContext;
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }
}
