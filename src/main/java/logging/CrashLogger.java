package logging;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception before handing it to the handler that was installed before.
 */
public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashLogger";
    private static CrashLogger installed;

    private final Thread.UncaughtExceptionHandler previous;

    private CrashLogger(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void init(Context context) {
        if (installed == null) {
            installed = new CrashLogger(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), error);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
