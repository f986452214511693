package com.adjust.sdk;

/**
 * Stands in for the Adjust attribution SDK (not served here). It keeps the configuration it is
 * started with and whether the app is in the foreground; it sends nothing.
 */
public final class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        if (config != null) {
            resumed = true;
        }
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized boolean isEnabled() {
        return config != null;
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }
}
