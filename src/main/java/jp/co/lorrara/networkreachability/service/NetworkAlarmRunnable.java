/*
 * Posts message 100 to PeriodicScheduler's shared handler, which then starts a network test; any
 * thrown exception is only logged.
 */
package jp.co.lorrara.networkreachability.service;

import jp.co.lorrara.networkreachability.utils.DebugLog;

public class NetworkAlarmRunnable implements Runnable {
    @Override
    public void run() {
        try {
            PeriodicScheduler.handler.sendEmptyMessage(100);
        } catch (Exception e) {
            DebugLog.error(PeriodicScheduler.logTag, e.getMessage());
        }
    }
}
