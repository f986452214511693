package startup;

import android.content.Context;

public final class StartupFacade {
    /**
     * A single SdkInitializer shared by all callers, so every initialize call after the first is
     * skipped.
     */
    private static SdkInitializer delegate = new SdkInitializer();

    public static void initialize(Context context) {
        // Dereferences the context to get its application context before any null check can run.
        delegate.initialize(context.getApplicationContext());
    }

    public static boolean isInitialized() {
        return delegate.isInitialized();
    }
}
