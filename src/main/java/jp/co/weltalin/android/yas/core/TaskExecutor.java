package jp.co.weltalin.android.yas.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the core logger's work in order on one background thread, now or after a delay.
 */
class TaskExecutor {
    private final Handler handler;

    TaskExecutor() {
        HandlerThread thread = new HandlerThread("YasCoreLogger");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    void execute(Runnable task) {
        handler.post(task);
    }

    void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
