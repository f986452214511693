/*
 * Schedules work on the main thread through a new main-looper Handler, optionally after a delay in
 * milliseconds, or runs it on a newly started plain thread.
 */
package app.util3;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {
    public static void postDelayed(Runnable r, long delayInMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayInMillis);
    }

    public static void postOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnNewThread(Runnable r) {
        new Thread(r).start();
    }
}
