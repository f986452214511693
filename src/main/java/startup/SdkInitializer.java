/*
 * One-time SDK start-up. The context is checked first, then the network, config, experiment and
 * tracker initializers run once, in that order. The flag is set before any of them runs, so a
 * later call skips them all even if an earlier run threw partway through.
 */
package startup;

import android.content.Context;

import helpers.ArgumentChecker;
import helpers.ExperimentInitializer;

import initializers.ConfigInitializer;
import initializers.NetworkInitializer;
import initializers.TrackerInitializer;

public class SdkInitializer {
    private boolean initialized;

    private void checkContext(Context context) {
        ArgumentChecker.checkNotNull(context, "Application Context cannot be null");
    }

    void initialize(Context context) {
        // The context check runs on every call, even after initialization, so a null context
        // always fails.
        checkContext(context);
        if (!isInitialized()) {
            setInitialized(true);
            NetworkInitializer.getInstance().initialize(context);
            ConfigInitializer.getInstance().initialize(context);
            ExperimentInitializer.initialize(context);
            TrackerInitializer.getInstance().initialize(context);
        }
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return this.initialized;
    }
}
