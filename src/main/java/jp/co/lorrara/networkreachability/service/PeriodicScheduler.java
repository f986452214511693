/*
 * Holds static state that turns messages 100 and 101 into a network or a throughput test run.
 * Runnables post these codes to the shared handler. Its callback builds a NetworkTestController
 * from the stored context and starts it, and results go to a listener that only logs.
 */
package jp.co.lorrara.networkreachability.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.utils.DebugLog;

public class PeriodicScheduler {
    public static final String logTag = "a";
    /**
     * This must be set before any message 100 or 101 is handled, because the callback reads it
     * without a null check.
     */
    public static WeakReference<Context> contextRef;
    public static final ArrayList<ScheduledExecutorService> executors = new ArrayList<>();
    public static final Handler handler;
    public static NetworkTestController.ResultCallback stopListener;

    static {
        // The handler is built without a looper argument, so it binds to the looper of the thread
        // that first loads this class.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        DebugLog.debug(logTag, "Schedule periodic using ServiceScheduledExecutor loop(NetWork)");
                        new NetworkTestController(contextRef.get(), stopListener, "ACTION_NOTIFICATION_ALARM_NETWORK").startTasks();
                        break;
                    case 101:
                        DebugLog.debug(logTag, "Schedule periodic using ServiceScheduledExecutor loop(Throughput)");
                        new NetworkTestController(contextRef.get(), stopListener, "ACTION_NOTIFICATION_ALARM_THROUGHPUT").startTasks();
                        break;
                }
                return false;
            }
        });
        stopListener = new NetworkTestController.ResultCallback() {
            @Override
            public void onFinished(int sessionId, boolean isLast) {
                DebugLog.debug(logTag, "stop");
            }
        };
    }
}
