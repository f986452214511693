package initializers;

import android.content.Context;

/**
 * Stand-in for the network step of the startup SDK that startup.SdkInitializer drives (not in the
 * sources): one instance per process that keeps the application context it was set up with.
 */
public final class NetworkInitializer {
    private static final NetworkInitializer INSTANCE = new NetworkInitializer();

    private Context context;

    private NetworkInitializer() {
    }

    public static NetworkInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context appContext) {
        this.context = appContext;
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }
}
