package jp.co.weltalin.android.yssens;

/**
 * Marks the SDK as set up once its provider has been created at app start (after the lifecycle
 * callbacks are registered); it is set up once per process.
 */
class SdkInitializer {
    private static boolean initialized = false;
    private static long initializedAt = 0L;

    static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        initializedAt = System.currentTimeMillis();
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }

    static synchronized long getInitializedAt() {
        return initializedAt;
    }
}
