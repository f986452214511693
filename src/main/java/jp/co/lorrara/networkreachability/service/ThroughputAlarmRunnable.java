/*
 * Posts message 101 to PeriodicScheduler's shared handler, which then starts a throughput test;
 * any thrown exception is only logged.
 */
package jp.co.lorrara.networkreachability.service;

import jp.co.lorrara.networkreachability.utils.DebugLog;

public class ThroughputAlarmRunnable implements Runnable {
    @Override
    public void run() {
        try {
            PeriodicScheduler.handler.sendEmptyMessage(101);
        } catch (Exception e) {
            DebugLog.error(PeriodicScheduler.logTag, e.getMessage());
        }
    }
}
