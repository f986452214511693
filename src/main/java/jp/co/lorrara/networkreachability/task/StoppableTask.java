/*
 * Runnable base with a volatile stopped flag visible across threads, and a releaseResource hook
 * that only logs by default.
 */
package jp.co.lorrara.networkreachability.task;

import jp.co.lorrara.networkreachability.utils.DebugLog;

public abstract class StoppableTask implements Runnable {
    public volatile boolean stopped = false;

    public void releaseResource() {
        DebugLog.debug(getClass().getSimpleName(), "releaseResource");
    }
}
