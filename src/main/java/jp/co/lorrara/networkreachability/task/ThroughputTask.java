/*
 * Runs one throughput measurement and records radio state before and after it. run copies a start
 * snapshot of networkInfo keys into resultMap. When networkInfo holds a networkType, it measures
 * with ThroughputManager and writes the speed results back into networkInfo. It then waits three
 * seconds and copies an end snapshot under end-prefixed keys. A CELL_INFO_ACTION local broadcast
 * is sent before the start snapshot and again before the wait.
 */
package jp.co.lorrara.networkreachability.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Map;

import jp.co.lorrara.networkreachability.throughput.ThroughputManager;
import jp.co.lorrara.networkreachability.throughput.ThroughputResult;
import jp.co.lorrara.networkreachability.throughput.spms.SpmsTools;
import jp.co.lorrara.networkreachability.utils.DebugLog;

/**
 * Measure the throughput of the network
 */
public class ThroughputTask extends StoppableTask {

    public static final String TAG = ThroughputTask.class.getSimpleName();

    /**
     * Receives the start and end snapshots copied by recordState.
     */
    public final Map<String, Object> resultMap;
    /**
     * Source of the snapshot values and destination of the speed results.
     */
    public Map<String, Object> networkInfo;

    /**
     * Assigned in run only when a networkType exists; releaseResource treats a non-null value as
     * the sign that a measurement was started.
     */
    public ThroughputManager speedTester;
    public Context context;

    public ThroughputTask(Context context, Map<String, Object> output, Map<String, Object> networkInfo) {
        this.context = context;
        this.resultMap = output;
        this.networkInfo = networkInfo;
    }

    @Override
    public void releaseResource() {
        DebugLog.debug(TAG, "releaseResource");
        if (speedTester != null) {
            // Cancels through the shared SpmsTools instance rather than through speedTester, after
            // clearing its measuring flag.
            SpmsTools.instance.measuring = false;
            SpmsTools.instance.jniCancelMeasure();
        }
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NavigationDispatcher.CELL_INFO_ACTION));
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        // Without INTERNET permission, run returns before any snapshot, leaving resultMap
        // untouched.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            DebugLog.error(TAG, "INTERNET permission is required.");
            return;
        }
        recordState(false);

        // When present, networkType must be an Integer, or the casts below throw
        // ClassCastException. A missing type skips the measurement but still records both
        // snapshots.
        final Object networkType = networkInfo.get("networkType");
        if (networkType != null) {
            speedTester = new ThroughputManager(context);
            DebugLog.debug(TAG, "NetworkType:" + ((Integer) networkType));
            // The measurement runs on this thread before the end snapshot; a null result leaves
            // every speed key unset.
            ThroughputResult ret = speedTester.startMeasurement((Integer) networkType, 1);
            if (ret != null) {
                networkInfo.put("speedParameterKey", ret.detailId);
                networkInfo.put("speedStartAt", ret.startTime);
                networkInfo.put("speedEndAt", ret.endTime);
                networkInfo.put("speedTime", ret.getDuration());
                networkInfo.put("speedStatus", ret.status);
                networkInfo.put("speedValue", ret.actualSpeed);
                networkInfo.put("speedErrorCode", ret.errorMessage);
                networkInfo.put("speedPacketLossRate", ret.packetLossPct);
                networkInfo.put("speedApiVer", ret.apiVersion);
                networkInfo.put("speedSize", ret.elapsedTime);
                // speedRunTime is written only for a positive processTime, so a null or 0 value
                // leaves the key absent.
                if (ret.processTime != null && ret.processTime > 0) {
                    networkInfo.put("speedRunTime", ret.processTime);
                }
            }
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NavigationDispatcher.CELL_INFO_ACTION));
        try {
            // Three-second wait before the end snapshot. An interrupt restores the thread's
            // interrupt flag and ends the run without recording the end state.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        DebugLog.debug(TAG, "RF Wait time end.");
        recordState(true);
    }

    /**
     * Copies seven keys from networkInfo into resultMap. With end set, they are stored under
     * end-prefixed names, so lteRsrpV2 becomes endLteRsrpV2. A key missing from networkInfo is
     * copied as null.
     */
    public final void recordState(boolean end) {
        if (end) {
            resultMap.put("endRadioNetworkType", networkInfo.get("radioNetworkType"));
            resultMap.put("endNetworkType", networkInfo.get("networkType"));
            resultMap.put("endLteRsrpV2", networkInfo.get("lteRsrpV2"));
            resultMap.put("endLteRsrqV2", networkInfo.get("lteRsrqV2"));
            resultMap.put("endDozeMode", networkInfo.get("dozeMode"));
            resultMap.put("endPowerSaveMode", networkInfo.get("powerSaveMode"));
            resultMap.put("endEcgi", networkInfo.get("ecgi"));
        } else {
            resultMap.put("radioNetworkType", networkInfo.get("radioNetworkType"));
            resultMap.put("networkType", networkInfo.get("networkType"));
            resultMap.put("lteRsrpV2", networkInfo.get("lteRsrpV2"));
            resultMap.put("lteRsrqV2", networkInfo.get("lteRsrqV2"));
            resultMap.put("dozeMode", networkInfo.get("dozeMode"));
            resultMap.put("powerSaveMode", networkInfo.get("powerSaveMode"));
            resultMap.put("ecgi", networkInfo.get("ecgi"));
        }
    }
}
