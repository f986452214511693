package init;

import android.content.Context;

import startup.StartupFacade;

/**
 * Starts the app's SDK setup (network, config, experiments, tracker) once per process.
 */
public final class InitHelper {
    private InitHelper() {
    }

    public static void start(Context context) {
        StartupFacade.initialize(context);
    }
}
