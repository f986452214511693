/*
 * Decides whether a throughput test may run and reports the decision to the listener, which must
 * be a NetworkTestController because it is cast to that type. run() builds a
 * ThroughputMeasureJudge from testEnabled and judges while holding the judge's static lock, so
 * judgements from separate task instances never overlap.
 */
package jp.co.lorrara.networkreachability.task;

import android.content.Context;

import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.throughput.ThroughputCallback;
import jp.co.lorrara.networkreachability.throughput.ThroughputMeasureJudge;
import jp.co.lorrara.networkreachability.utils.DebugLog;

/**
 * Throughputテストが実施可能かどうかを決めるためだけのTask
 */
public class ThroughputTestTask extends StoppableTask {
    public static final String TAG = ThroughputTestTask.class.getSimpleName();
    public Context context;
    public   ThroughputMeasureJudge    throughputTest;
    /**
     * Passed unchanged to the judge as its enable setting.
     */
    public final boolean                 testEnabled;
    public ThroughputCallback listener;

    public ThroughputTestTask(Context context, boolean testEnabled, ThroughputCallback listener) {
        this.context = context;
        this.testEnabled = testEnabled;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        throughputTest = new ThroughputMeasureJudge(context, testEnabled);
        boolean result;
        synchronized (ThroughputMeasureJudge.lock) {
            result = throughputTest.judgeMeasure();
        }
        // Both branches report to the listener; a false result only adds the log line first.
        if (!result) {
            DebugLog.debug(TAG, "Don't meet the testing condition");
            ((NetworkTestController) listener).onThroughputResult(false);
            return;
        }
        ((NetworkTestController) listener).onThroughputResult(true);
    }

    @Override
    public void releaseResource() {
        DebugLog.debug(TAG, "releaseResource");
        listener = null;
    }
}
