package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

/**
 * The running state of the CustomLogger SDK: its settings (the Properties given to
 * CustomLogger.start), the common data added to every log, the access token, and the queue of
 * logs that flush sends. Observers hear about every log that is queued.
 * <p>
 * Logs are posted as JSON ({"logs": [...]}) to the log server named by the system property
 * "customlog.endpoint" (a full URL); without it the logs stay queued. The queue is flushed every
 * CONFIG_KEY_FLUSH_INTERVAL_SECONDS seconds and whenever it holds
 * CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS logs.
 */
class CustomLogConfig extends Observable {
    static final String ENDPOINT_PROPERTY = "customlog.endpoint";
    private static final int TIMEOUT_MILLIS = 10000;
    private static CustomLogConfig instance;

    /** The application context, set by start. */
    Context appContext;

    private boolean running = false;
    private String hierarchyId = "";
    private String customUserAgent = "";
    private String logDestination = CustomLogger.CONFIG_VALUE_LOG_DESTINATION_PRODUCTION;
    private boolean consoleLogging = false;
    private boolean logReport = false;
    private boolean compression = false;
    private long flushIntervalSeconds = 10;
    private int maxBufferRows = 100;
    private String accessToken = null;
    private final Map<String, String> commonData = new LinkedHashMap<>();
    private final List<LogEntry> queue = new ArrayList<>();
    private Handler timer;

    static synchronized CustomLogConfig getInstance() {
        if (instance == null) {
            instance = new CustomLogConfig();
        }
        return instance;
    }

    synchronized void start(Context context, Properties config) {
        appContext = context.getApplicationContext();
        if (config != null) {
            hierarchyId = config.getProperty(CustomLogger.CONFIG_KEY_APP_HIERARCHYID, hierarchyId);
            customUserAgent = config.getProperty(CustomLogger.CONFIG_KEY_CUSTOMUSERAGENT, customUserAgent);
            logDestination = config.getProperty(CustomLogger.CONFIG_KEY_LOG_DESTINATION_PRODUCTION, logDestination);
            consoleLogging = flag(config, CustomLogger.CONFIG_KEY_CONSOLE_LOG, consoleLogging);
            logReport = flag(config, CustomLogger.CONFIG_KEY_LOG_REPORT, logReport);
            compression = flag(config, CustomLogger.CONFIG_KEY_COMPRESSION, compression);
            flushIntervalSeconds = number(config, CustomLogger.CONFIG_KEY_FLUSH_INTERVAL_SECONDS, flushIntervalSeconds);
            maxBufferRows = (int) number(config, CustomLogger.CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS, maxBufferRows);
        }
        running = true;
        if (timer == null) {
            timer = new Handler(Looper.getMainLooper());
        }
        timer.postDelayed(this::flushOnTimer, flushIntervalSeconds * 1000L);
    }

    private void flushOnTimer() {
        if (!isRunning()) {
            return;
        }
        flush();
        timer.postDelayed(this::flushOnTimer, flushIntervalSeconds * 1000L);
    }

    synchronized boolean isRunning() {
        return running;
    }

    synchronized boolean isConsoleLogging() {
        return consoleLogging;
    }

    /** Test destination: the senders then also show what they send. */
    synchronized boolean isDebugMode() {
        return !CustomLogger.CONFIG_VALUE_LOG_DESTINATION_PRODUCTION.equals(logDestination);
    }

    synchronized boolean isDebugDisplayEnabled() {
        return logReport;
    }

    synchronized String getLogDestination() {
        return logDestination;
    }

    synchronized String getHierarchyId() {
        return hierarchyId;
    }

    synchronized boolean isHierarchyIdNumeric() {
        return hierarchyId != null && hierarchyId.matches("[0-9]{1,18}");
    }

    synchronized String getCustomUserAgent() {
        return customUserAgent;
    }

    synchronized void setAccessToken(String token) {
        accessToken = token;
    }

    synchronized void unsetAccessToken() {
        accessToken = null;
    }

    synchronized String getAccessToken() {
        return accessToken;
    }

    synchronized boolean setValueToCommonData(String key, String value) {
        if (value == null) {
            return false;
        }
        commonData.put(key, value);
        return true;
    }

    synchronized boolean unsetValueFromCommonData(String key) {
        return commonData.remove(key) != null;
    }

    /**
     * Queues one log. hierarchyId, when given, overrides syncTime as the log's hierarchy id.
     * immediate sends the queue at once.
     */
    boolean addLog(LogEntry.LogType type, long syncTime, String hierarchyId, CustomLogPageData pageData,
            CustomLogViewList links, CustomLogParamData params, boolean immediate) {
        LogEntry entry;
        boolean full;
        synchronized (this) {
            if (!running) {
                return false;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("type", type.wireName);
                json.put("hid", CustomLogUtil.isNotEmpty(hierarchyId) ? hierarchyId : String.valueOf(syncTime));
                json.put("time", System.currentTimeMillis());
                JSONObject page = new JSONObject(commonData);
                if (pageData != null) {
                    for (Map.Entry<String, Object> e : pageData.entrySet()) {
                        page.put(e.getKey(), JSONObject.wrap(e.getValue()));
                    }
                }
                json.put(CustomLogger.KEY_PAGEDATA, page);
                if (links != null) {
                    json.put(CustomLogger.KEY_LINKDATA, JSONObject.wrap(links));
                }
                if (params != null) {
                    json.put(CustomLogger.KEY_PARAMS, new JSONObject(params));
                }
                entry = new LogEntry(type, json);
            } catch (JSONException e) {
                CustomLogUtil.logException("CustomLogConfig.addLog", e);
                return false;
            }
            queue.add(entry);
            full = queue.size() >= maxBufferRows;
            setChanged();
        }
        notifyObservers(entry.json);
        CustomLogUtil.debugLog("queued " + entry.json);
        if (immediate || full) {
            flush();
        }
        return true;
    }

    /** Sends the queued logs in the background; false when there is nowhere to send them. */
    boolean flush() {
        final String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        final List<LogEntry> batch;
        synchronized (this) {
            if (endpoint == null || endpoint.isEmpty()) {
                CustomLogUtil.debugLog("no log destination; " + queue.size() + " logs kept");
                return false;
            }
            if (queue.isEmpty()) {
                return true;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        SerialExecutor.postSerial(() -> {
            if (!send(endpoint, batch)) {
                synchronized (CustomLogConfig.this) {
                    queue.addAll(0, batch);
                }
            }
        });
        return true;
    }

    private boolean send(String endpoint, List<LogEntry> batch) {
        HttpURLConnection connection = null;
        try {
            JSONArray logs = new JSONArray();
            for (LogEntry entry : batch) {
                logs.put(entry.json);
            }
            byte[] body = new JSONObject().put("logs", logs).toString().getBytes(StandardCharsets.UTF_8);
            boolean gzip;
            String token;
            synchronized (this) {
                gzip = compression;
                token = accessToken;
            }
            if (gzip) {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                    out.write(body);
                }
                body = packed.toByteArray();
            }
            connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("User-Agent", CustomLogUtil.getUserAgent());
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            if (CustomLogUtil.isNotEmpty(token)) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // A client error will not get better by sending again, so those logs are dropped.
            return (status >= 200 && status < 300) || (status >= 400 && status < 500);
        } catch (IOException | JSONException e) {
            CustomLogUtil.logException("CustomLogConfig.flush", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean flag(Properties config, String key, boolean fallback) {
        String value = config.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    private static long number(Properties config, String key, long fallback) {
        try {
            String value = config.getProperty(key);
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
