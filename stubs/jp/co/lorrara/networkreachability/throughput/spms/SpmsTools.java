package jp.co.lorrara.networkreachability.throughput.spms;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the SDK's native speed measurement library (SPMS, a JNI library that no registry
 * serves). It measures over plain HTTP against the measurement server address it is given:
 * mode 1 downloads "address/down" and mode 2 uploads to "address/up", and it answers with the
 * keys that ThroughputManager reads (speeds in Mbps). Only the members the SDK calls.
 */
public class SpmsTools {
    public static final SpmsTools instance = new SpmsTools();
    public static final SpmsTools service = instance;

    private static final int UPLOAD_BYTES = 256 * 1024;

    public volatile boolean measuring = false;
    private volatile HttpURLConnection current;

    /** Cancels a measurement under way: its connection is closed. */
    public void jniCancelMeasure() {
        HttpURLConnection conn = current;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public Map<String, String> execute(int mode, Context context, String address, String key, String message) {
        Map<String, String> result = new HashMap<>();
        result.put("api_ver", "stand-in-1");
        if (address == null) {
            result.put("ret_status", "Error");
            result.put("status", "no address");
            return result;
        }
        measuring = true;
        long start = System.nanoTime();
        long bytes = 0;
        HttpURLConnection conn = null;
        try {
            String base = address.replaceAll("/+$", "");
            conn = (HttpURLConnection) new URL(base + (mode == 2 ? "/up" : "/down")).openConnection();
            current = conn;
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (mode == 2) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(UPLOAD_BYTES);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(new byte[UPLOAD_BYTES]);
                }
                bytes = UPLOAD_BYTES;
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                result.put("ret_status", "Error");
                result.put("status", "HTTP " + code);
                return result;
            }
            if (mode != 2) {
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1 && measuring; ) {
                        bytes += n;
                    }
                }
            }
            if (!measuring) {
                result.put("ret_status", "Error");
                result.put("status", "cancelled");
                return result;
            }
            double seconds = Math.max((System.nanoTime() - start) / 1e9, 1e-6);
            String mbps = String.format(Locale.US, "%.3f", bytes * 8 / seconds / 1e6);
            result.put("ret_status", "Success");
            result.put(mode == 2 ? "upload" : "actual", mbps);
            result.put(mode == 2 ? "upload_packet_loss_pct" : "packet_loss_pct", "0");
            result.put("proc_time", String.format(Locale.US, "%.3f", seconds));
        } catch (Exception e) {
            result.put("ret_status", "Error");
            result.put("status", String.valueOf(e.getMessage()));
        } finally {
            current = null;
            measuring = false;
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
