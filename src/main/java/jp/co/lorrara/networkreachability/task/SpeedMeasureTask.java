/*
 * Runs one throughput measurement and brackets it with snapshots of network state, copied from
 * networkInfo into resultMap. run() broadcasts CELL_INFO_ACTION, checks the INTERNET permission
 * and records the start snapshot. It then measures through ThroughputManager for the networkType
 * in networkInfo, writes the outcome back into networkInfo under speed* keys, broadcasts again,
 * waits and records the end snapshot. releaseResource cancels a running measurement through the
 * shared SpmsTools instance.
 */
package jp.co.lorrara.networkreachability.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Map;

import jp.co.lorrara.networkreachability.throughput.ThroughputManager;
import jp.co.lorrara.networkreachability.throughput.ThroughputResult;
import jp.co.lorrara.networkreachability.throughput.spms.SpmsTools;
import jp.co.lorrara.networkreachability.utils.DebugLog;

public class SpeedMeasureTask extends StoppableTask {
    public static final String TAG = SpeedMeasureTask.class.getSimpleName();
    public Context context;
    /**
     * Filled only by recordNetworkState with the start and end snapshots.
     */
    public final Map<String, Object> resultMap;
    /**
     * Source of both snapshots and target of the speed* results; when present, its networkType
     * entry must be an Integer because run() casts it.
     */
    public Map<String, Object> networkInfo;
    /**
     * Stays null until a measurement starts, and releaseResource uses that to decide whether there
     * is anything to cancel.
     */
    public ThroughputManager speedTester;

    public SpeedMeasureTask(Context context, Map<String, Object> resultMap, Map<String, Object> networkInfo) {
        this.context = context;
        this.resultMap = resultMap;
        this.networkInfo = networkInfo;
    }

    @Override
    public void releaseResource() {
        DebugLog.debug(TAG, "releaseResource");
        if (speedTester != null) {
            // The measuring flag and the native cancel act on the single shared instance, so this
            // stops whatever measurement that instance is running.
            SpmsTools spmsTools = SpmsTools.instance;
            spmsTools.measuring = false;
            spmsTools.jniCancelMeasure();
        }
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        // An intent with NavigationDispatcher.CELL_INFO_ACTION is sent before the measurement and again after it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NavigationDispatcher.CELL_INFO_ACTION));

        // Without the permission the task ends before the start snapshot, so resultMap receives
        // none of the state keys.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            DebugLog.error(TAG, "INTERNET permission is required.");
            return;
        }

        recordNetworkState(false);

        Object networkType = networkInfo.get("networkType");
        // With no networkType no measurement runs, but the second broadcast, the wait and the end
        // snapshot still happen.
        if (networkType != null) {
            speedTester = new ThroughputManager(context);
            Integer type = (Integer) networkType;
            DebugLog.debug(TAG, "NetworkType:" + type);
            // A null result leaves networkInfo without any speed* keys.
            ThroughputResult speedResult = speedTester.startMeasurement(type, 0);
            if (speedResult != null) {
                networkInfo.put("speedParameterKey", speedResult.detailId);
                networkInfo.put("speedStartAt", speedResult.startTime);
                networkInfo.put("speedEndAt", speedResult.endTime);
                networkInfo.put("speedTime", speedResult.getDuration());
                networkInfo.put("speedStatus", speedResult.status);
                networkInfo.put("speedValue", speedResult.actualSpeed);
                networkInfo.put("speedErrorCode", speedResult.errorMessage);
                networkInfo.put("speedPacketLossRate", speedResult.packetLossPct);
                networkInfo.put("speedApiVer", speedResult.apiVersion);

                networkInfo.put("speedSize", speedResult.elapsedTime);
                networkInfo.put("speedPhase", speedResult.phase);
                // Run time is recorded only when it is known and positive; for example, null or 0
                // leaves speedRunTime absent.
                if (speedResult.processTime != null && speedResult.processTime > 0) {
                    networkInfo.put("speedRunTime", speedResult.processTime);
                }
            }
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NavigationDispatcher.CELL_INFO_ACTION));

        try {
            // Waits 3000 ms before the end snapshot; an interrupt restores the thread's interrupt
            // flag and ends the run.
            Thread.sleep(3000);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
            return;
        }
        DebugLog.debug(TAG, "RF Wait time end.");
        recordNetworkState(true);
    }

    /**
     * Copies the same seven keys from networkInfo, adding an end prefix when end is true. Values
     * are read at call time, so each snapshot holds whatever networkInfo contains at that moment.
     */
    public final void recordNetworkState(boolean end) {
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
