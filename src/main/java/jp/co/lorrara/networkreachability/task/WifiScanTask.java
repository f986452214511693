/*
 * Reads the Wi-Fi scan count, RSSI and link speed from WifiManager and stores them in the output
 * map. Values are read only with ACCESS_WIFI_STATE plus coarse or fine location permission, and
 * only while Wi-Fi is enabled. Each key is written only when its value was obtained, so an absent
 * key means the value is unknown.
 */
package jp.co.lorrara.networkreachability.task;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

import jp.co.lorrara.networkreachability.utils.DebugLog;

/**
 * Read WiFi scan results and the current connection info
 */
public class WifiScanTask extends StoppableTask {

    public static final String TAG = WifiScanTask.class.getSimpleName();

    public final Context context;
    public final Map<String, Object> output;
    public final WifiManager wifiManager;

    public WifiScanTask(Context context, Map<String, Object> output) {
        this.context = context;
        this.output = output;
        // The manager is fetched once from the application context and reused on every run.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        WifiSnapshot snapshot = null;
        // Without these permissions, snapshot stays null and nothing is written.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            snapshot = new WifiSnapshot();
            // With Wi-Fi off, the snapshot stays empty, so no keys are written.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                try {
                    // getScanResults returns the results of the latest scan without starting a new
                    // one; a null list leaves scanCount unset.
                    List<ScanResult> scans = wifiManager.getScanResults();
                    if (scans != null) {
                        snapshot.scanCount = scans.size();
                    }
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        snapshot.rssi = connectionInfo.getRssi();
                        snapshot.linkSpeed = connectionInfo.getLinkSpeed();
                    }
                } catch (Exception e) {
                    // Any exception from WifiManager is logged and ignored, and values read before
                    // it are still written; for example, a scan count read before
                    // getConnectionInfo throws is kept.
                    DebugLog.debug(TAG, "IWifiManager.java throw a non documented Exception. Catch it and ignore: "+e);
                }
            }
        }
        if (snapshot != null) {
            if (snapshot.scanCount != null) {
                output.put("wiFiScanCount", snapshot.scanCount);
            }
            if (snapshot.rssi != null) {
                output.put("wiFiRssi", snapshot.rssi);
            }
            if (snapshot.linkSpeed != null) {
                output.put("wiFiSpeed", snapshot.linkSpeed);
            }
        }
    }

    /**
     * Holder for the three readings; each stays null until read, which is how run tells which keys
     * to write.
     */
    public static class WifiSnapshot {

        public Integer scanCount = null;
        public Integer rssi = null;
        public Integer linkSpeed = null;

    }
}
