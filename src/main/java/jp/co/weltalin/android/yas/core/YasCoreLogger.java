/*
 * Collects analytics log events and sends them as JSON over HTTP. init must run first: it stores
 * the context, opens the LogManager database (set back to null if that fails), creates the
 * in-memory LogBuffer and registers BackgroundState for activity lifecycle callbacks. Each log
 * call builds a log line on the executor. While the app is in the foreground the line is stored in
 * the database, or in the buffer if there is no database; in the background it is sent at once.
 * flush runs from the 5-second timer, on every 50th log, or when called directly; it sends
 * database logs and then buffered logs in batches, and the HTTP status decides whether database
 * rows are deleted or reset.
 */
package jp.co.weltalin.android.yas.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class YasCoreLogger implements CoreLogger {

    /**
     * Android端末のコンテキスト
     */
    private Context context = null;

    /**
     * プロトコル判定
     */
    private boolean useHttps = true;

    /**
     * ホスト名
     */
    private String host = "dsb.yahooapis.jp";

    /**
     * 非同期スレッド取得用。
     */
    private TaskExecutor executor = new TaskExecutor();

    /**
     * Stops startFlushTimer from posting a second flushRunnable; it is cleared once the runnable
     * stops rescheduling itself.
     */
    private boolean flushScheduled = false;

    /**
     * Counts logs since the last flush. It is read and written under the object lock, and log
     * triggers a flush when it reaches 50.
     */
    private int logCount = 0;

    /**
     * Set only at the end of a successful init; log drops every event while it is false.
     */
    boolean initialized = false;

    /**
     * 即時ログ送信判定。
     * false:ログ発生の都度、送信処理を実行する。
     */
    private boolean sendImmediately = true;

    /**
     * 定期ログ送信の遅延時間。
     */
    private static final long LOG_DELAY_TIME_MILLISECONDS = 5000;

    /**
     * 定期ログ送信で呼び出す処理。
     */
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable keeps itself alive by reposting: while the app is in the foreground it
            // runs again every 5000 ms. Once the app is in the background, or after any throwable,
            // flushScheduled is cleared so the next startFlushTimer can arm it again.
            try {
                flush();
                if (state.isForeground()) {
                    executor.postDelayed(flushRunnable, LOG_DELAY_TIME_MILLISECONDS);
                    Logger.logDebug("アプリがフォアグラウンド状態なので、次のflushLogを登録します。");
                } else {
                    flushScheduled = false;
                    Logger.logDebug("アプリがバックグラウンド状態なので、次のflushLogの登録を解除します。");
                }
            } catch (Throwable e) {
                flushScheduled = false;
            }
        }
    };

    /**
     * ネットワーク送信機能
     */
    private HttpSender sender = new HttpSender();

    /**
     * ログDB管理。
     */
    private LogManager database;

    /**
     * ログバッファリング。
     */
    private LogBuffer queue;

    /**
     * バックグラウンドかフォアグランドかの判定用クラス
     */
    private BackgroundState state = new BackgroundState();

    /**
     * Common parameters are added only when a context is set. An empty or null payload is logged
     * and returned as null, so sendLogs sends nothing.
     */
    private String buildPayload(List<String> logs) {
        String payload = PayloadBuilder.buildQueryJson(logs,
                context != null ? ContextInfo.getCommonParams(context) : null);
        if (TextUtils.isEmpty(payload)) {
            Logger.logError("送信データ生成に失敗しました。ログは送信されません。");
            return null;
        }
        return payload;
    }

    /**
     * Database logs pass their row ids so the HTTP result can update those rows; buffered and
     * direct logs pass null ids, so no record is updated. If no payload can be built, the method
     * returns before sending and before touching the database.
     */
    private void sendLogs(List<String> logs, List<Long> ids) {
        String url = buildUrl();
        Map<String, String> headers = buildHeaders();
        String payload = buildPayload(logs);
        if (payload == null) {
            return;
        }
        int result = sender.send(url, headers, payload);
        if (ids != null && database != null) {
            // A success, or a client error other than 408, deletes the rows; 408 and every other
            // status reset their process state instead.
            if (isRetryable(result)) {
                database.deleteLogs(ids);
            } else {
                database.resetProcessState(ids);
            }
        }
    }

    // 成功、またはタイムアウト(408)以外のクライアントエラーの場合にtrue（ログを削除する）
    private boolean isRetryable(int httpStatus) {
        return HttpSender.isSuccess(httpStatus)
                || (HttpSender.isClientError(httpStatus) && httpStatus != 408);
    }

    /**
     * Removes every top-level key starting with "cex_" and logs one warning if any are found. Keys
     * are collected first and removed afterwards, so the key iterator is not changed while it is
     * walked. Example: {"a":1,"cex_x":2} becomes {"a":1}. If data is not a JSON object, or parsing
     * throws a NullPointerException, the input is returned unchanged.
     */
    private String removeCexKeys(String data) {
        try {
            JSONObject json = new JSONObject(data);
            List<String> cexKeyList = new ArrayList<>();
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (key.startsWith("cex_")) {
                    cexKeyList.add(key);
                }
            }
            if (cexKeyList.size() > 0) {
                Logger.logWarning("dataパラメーターにcex_で始まるキーを使用することはできません。");
            }
            for (String key : cexKeyList) {
                json.remove(key);
            }
            data = json.toString();
        } catch (JSONException e) {
            // なにもせずにdataを返却
        } catch (NullPointerException e) {
            // なにもせずにdataを返却
        }
        return data;
    }

    /**
     * Content-Type and User-Agent are always set. Extra headers from ContextInfo are copied only
     * when both key and value are non-empty, and they can overwrite the first two. Without a
     * context, only the first two headers are sent.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> result = new HashMap<>();
        result.put("Content-Type", "application/json; charset=utf-8");
        result.put("User-Agent", ContextInfo.getUserAgent(this.context));
        if (context != null) {
            for (Map.Entry<String, String> e : ContextInfo.getExtraHeaders(this.context).entrySet()) {
                String key = e.getKey();
                String value = e.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    result.put(key, value);
                }
            }
            // The bearer token is attached only when useHttps is true and the token is non-empty.
            if (!TextUtils.isEmpty(ContextInfo.getAccessToken(context)) && useHttps) {
                result.put("Authorization", "Bearer " + ContextInfo.getAccessToken(context));
            }
        }
        return result;
    }

    private void flushAll() {
        // Database logs go out before buffered ones within one flush.
        sendDatabaseLogs();
        sendQueuedLogs();
    }

    private void sendDatabaseLogs() {
        if (database == null) {
            return;
        }
        List<LogEntry> logEntries = database.fetchLogs(new ArrayList<>(), null, null, false);
        if (logEntries == null || logEntries.size() == 0) {
            return;
        }
        // Logs are keyed by row id, so each batch from splitBatches carries the ids that sendLogs
        // needs to delete or reset exactly those rows.
        Map<Long, String> logs = new HashMap<Long, String>();
        for (LogEntry logEntry : logEntries) {
            logs.put(logEntry.getId(), logEntry.getLog());
        }
        List<LogBatch> batches = PayloadBuilder.splitBatches(logs);
        // A null batch list sends nothing and leaves the fetched rows as they are.
        if (batches == null) {
            return;
        }
        for (LogBatch batch : batches) {
            sendLogs(batch.getLogs(), batch.getIds());
        }
    }

    private void sendQueuedLogs() {
        if(queue.isBufferEmpty()) {
            return;
        }
        List<LogEntry> logEntries = queue.drainBuffer();
        if (logEntries == null || logEntries.size() == 0) {
            return;
        }
        Map<Long, String> logs = new HashMap<Long, String>();
        for (LogEntry logEntry : logEntries) {
            logs.put(logEntry.getId(), logEntry.getLog());
        }
        List<LogBatch> batches = PayloadBuilder.splitBatches(logs);
        if (batches == null) {
            return;
        }
        for (LogBatch batch : batches) {
            // Buffered entries are sent with null ids, so the HTTP result updates no database
            // rows.
            sendLogs(batch.getLogs(), null);
        }
    }

    @Override
    public void flush() {
        // The sending work runs on the executor, while the counter reset below happens at once on
        // the calling thread, under the same lock log uses. trimToLimit runs before anything is
        // sent. Any throwable is logged and swallowed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (database != null) {
                        database.trimToLimit();
                    }
                    flushAll();
                } catch (Throwable e) {
                    Logger.logError("予期せぬエラーでログの定期送信に失敗しました。");
                    Logger.logStackTrace(e);
                }
            }
        });
        synchronized (this) {
            logCount = 0;
        }
    }

    @Override
    public String getName() {
        return "YASCoreLogger-Android";
    }

    @Override
    public void startFlushTimer() {
        // Repeated calls post only one pending runnable, and its first run comes 5000 ms later.
        if (!flushScheduled) {
            executor.postDelayed(flushRunnable, LOG_DELAY_TIME_MILLISECONDS);
            flushScheduled = true;
        }
    }

    @Override
    public void init(Context context) {
        // A call after a successful init does nothing.
        if (initialized) {
            return;
        }
        // A null context leaves the logger uninitialized, so log keeps refusing events.
        if (context == null) {
            initialized = false;
            Logger.logError("アプリのコンテキストがnullです。内部実装の初期化に失敗したため、ログが送信されません。");
            return;
        }
        // A context stored earlier is kept, and the database and queue are created only if they
        // are absent.
        if (this.context == null) {
            this.context = context;
        }
        if (database == null) {
            database = new LogManager();
            // If the database fails to open it is cleared and discarded. log then uses the buffer
            // in the foreground and sends directly in the background.
            if (!database.init(this.context)) {
                database.clearBuffer();
                database = null;
                Logger.logError("ログバッファリング機能開始に失敗しました。ログは発生の都度送信されます。");
            }
        }
        if (queue == null) {
            queue = new LogBuffer();
        }
        ((Application) this.context.getApplicationContext()).registerActivityLifecycleCallbacks(state);
        // The cast above requires the application context to be an Application; BackgroundState
        // then supplies the foreground flag that log and flushRunnable read.
        LifecycleMonitor.getInstance().init(context);
        initialized = true;
    }

    @Override
    public void log(final String service, final String event, final String location, final String data) {
        if (!initialized) {
            Logger.logError("内部実装の初期化が完了していないため、ログが送信されません。");
            return;
        }
        // The timestamp is taken on the caller's thread, so it records when log was called rather
        // than when the executor runs the task.
        final long timestamp = System.currentTimeMillis();
        final boolean reachedLimit;
        // Example: the 50th call since the last flush sets reachedLimit, and the flush below
        // resets logCount to 0.
        synchronized (this) {
            logCount++;
            reachedLimit = logCount >= 50;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sanitizedData = removeCexKeys(data);
                    final String logLine = PayloadBuilder.buildLogJson(service, event, location, sanitizedData, null, timestamp);
                    // A null log line silently drops the event.
                    if (logLine == null) {
                        return;
                    }
                    List<String> sendLog = new ArrayList<>();
                    sendLog.add(logLine);
                    // In the foreground the database is preferred over the buffer. In the
                    // background, or when neither exists, the line is sent at once with no ids.
                    if ((database != null) && state.isForeground()) {
                        database.addLogs(sendLog);
                    } else if ((queue != null) && state.isForeground()) {
                        queue.bufferLogs(sendLog);
                    } else {
                        sendLogs(sendLog, null);
                    }
                } catch (Throwable e) {
                    Logger.logError("予期せぬエラーでログ送信に失敗しました。");
                    Logger.logStackTrace(e);
                }
            }
        });
        // With sendImmediately false, every call also triggers a flush; the field starts as true.
        if (!sendImmediately) {
            flush();
        }
        if (reachedLimit) {
            flush();
        }
    }

    @Override
    public String getVersion() {
        return "1.8.3";
    }

    /**
     * httpプロトコル以降の文字列を生成して返します。
     * @return httpプロトコル以降の文字列
     */
    String buildUrl() {
        // Joins the scheme chosen by useHttps, "://", the host field and the fixed stream path.
        String url = "";
        url += useHttps ? "https" : "http";
        url += "://";
        url += host;
        url += "/api/v1/stream/";
        return url;
    }
}
