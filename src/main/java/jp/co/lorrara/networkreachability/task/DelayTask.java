/*
 * Blocks the calling thread for delayMillis, and skips the wait entirely when the task was stopped
 * before it ran.
 */
package jp.co.lorrara.networkreachability.task;

import jp.co.lorrara.networkreachability.utils.DebugLog;

/**
 * Sleep a given number of milliseconds.
 */
public class DelayTask extends StoppableTask {

    public static final String TAG = DelayTask.class.getSimpleName();

    // Sleep time, in milliseconds.
    public final long delayMillis;

    public DelayTask(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        // An interrupt ends the sleep early and is swallowed, so run returns normally and the
        // thread's interrupt flag stays cleared.
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
        }
    }
}
