/*
 * Sends one experiment request over HTTP off the caller's thread, then reports back. fetch builds
 * headers on the caller's thread and posts a task to a HandlerThread shared by every instance.
 * That task checks the context, inputs and network, posts the body with HttpPoster, and parses the
 * reply with ExperimentResponse. It stores each result that has a bucket ID in CacheStorage under
 * the user and env. Each early exit, and the normal end, calls CallbackUtils.notifyCallback with
 * the constructor's ID list. The static base URL is shared by all instances.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ExperimentClient {
    private final Context context;
    private final HandlerThread handlerThread;
    /**
     * Bound to the shared thread's looper, so tasks from all clients run one at a time in the
     * order they were posted.
     */
    private final Handler handler;
    private final HttpPoster client;
    private final ExperimentCallback callback;
    private final List<String> experimentIds;
    /**
     * Shared by all instances. Null or empty means the endpoint of the setting mfn.url (system
     * property), or the default one, is used.
     */
    private static String baseUrl = "";
    /** One background thread shared by all instances. */
    private static HandlerThread sharedThread;

    /**
     * Synchronized so that concurrent first calls create and start just one thread; later calls
     * reuse it.
     */
    private static synchronized HandlerThread sharedThread() {
        if (sharedThread == null) {
            sharedThread = new HandlerThread("mfn.background");
            sharedThread.start();
        }
        return sharedThread;
    }

    ExperimentClient(Context context, int timeoutInMilliSec, ExperimentCallback callback,
                     List<String> experimentIds) {
        this.context = context;

        handlerThread = sharedThread();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
        // Handler is never built without one.
        handler = new Handler(handlerThread.getLooper());

        client = new HttpPoster(timeoutInMilliSec);
        this.callback = callback;
        this.experimentIds = experimentIds;
    }

    /**
     * Read at request time by getBaseUrl, so a change also affects clients that were created
     * earlier.
     */
    static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * For base B, Env.Develop gives "B?env=develop". Any other env, including null, gives B
     * unchanged.
     */
    String buildUrl(Env env) {
        final String url = getBaseUrl();
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        if (env == Env.Develop) {
            builder.append("?env=develop");
        }
        return builder.toString();
    }

    String getBaseUrl() {
        // A null or empty value falls back to the system property mfn.url, and then to the
        // built-in default.
        if (baseUrl == null || "".equals(baseUrl)) {
            return System.getProperty("mfn.url", "https://mfn.example/v2/experiment");
        } else {
            return baseUrl;
        }
    }

    /**
     * Values are stored as given. Mf-Client-Version comes from getAppVersion, which is an empty
     * string when the package info lookup fails.
     */
    Map<String, String> buildHeaders(String userId, String userAgent) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("Mf-Client", "android");
        header.put("Mf-Client-Version", CallbackUtils.getAppVersion(context));
        header.put("Mf-User-Id", userId);
        header.put("User-Agent", userAgent);
        return header;
    }

    /**
     * Returns right away. Headers are captured here, and the request, caching and callback happen
     * later on the shared thread.
     */
    void fetch(final String userId, final String requestBody, final Env env,
               final String userAgent) {
        final Map<String, String> headers = buildHeaders(userId, userAgent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks run in this order: context, user ID, body, user agent, network. Each
                // failure logs, then notifies with the unchanged ID list, so the caller still gets
                // a callback when nothing was sent.
                if (context == null) {
                    CallbackUtils.notifyCallback(callback, experimentIds);
                    return;
                }

                if (userId == null || userId.isEmpty()) {
                    DebugLog.error("リクエストを中止しました。UserIDが未設定です。");
                    CallbackUtils.notifyCallback(callback, experimentIds);
                    return;
                }
                if (requestBody == null || requestBody.isEmpty()) {
                    DebugLog.error("リクエストを中止しました。リクエスト可能なExperimentIDがありません。");
                    CallbackUtils.notifyCallback(callback, experimentIds);
                    return;
                }
                if (userAgent == null || userAgent.isEmpty()) {
                    DebugLog.error("リクエストを中止しました。appidが未設定です。");
                    CallbackUtils.notifyCallback(callback, experimentIds);
                    return;
                }

                // 通信
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager is treated the same as having no connection.
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                boolean isConnected = info != null && info.isConnectedOrConnecting();
                if (!isConnected) {
                    DebugLog.error("リクエストを中止しました。ネットワークの疎通が確認できませんでした。");
                    CallbackUtils.notifyCallback(callback, experimentIds);
                    return;
                }

                String url = buildUrl(env);
                String response = client.post(url, headers, requestBody);
                // A null or empty response skips parsing and caching, but the callback below still
                // fires.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        ExperimentResponse results = ExperimentResponse.parse(json);
                        // キャッシュに保存
                        for (ExperimentResult r : results.getExperiments()) {
                            // Results without a bucket ID are not cached.
                            if (r.getBucketId() == null) {
                                continue;
                            }
                            CacheStorage.put(context, r, userId, env);
                        }
                    } catch (JSONException e) {
                        DebugLog.error("通信に失敗しました。APIサーバのレスポンスの形式が不正です", e);
                    }
                }

                // The callback gets the IDs given to the constructor, not the server's results.
                // Those results reach callers only through CacheStorage.
                CallbackUtils.notifyCallback(callback, experimentIds);
            }
        });
    }
}
