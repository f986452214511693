/*
 * Static entry point of an experiment client, with shared static fields holding its configuration.
 * Setters store the settings. subscribe snapshots them, drops invalid IDs and, in production, IDs
 * that already have cached results, and passes the rest to ExperimentClient. experiment and
 * getMtestId read results afterwards and throw IllegalStateException until subscribe has set its
 * flag. clean resets every field except enableKeepAlive.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class MFN {
    private static Env env = Env.Production;
    /**
     * The value is in milliseconds, and setTimeout accepts zero or more.
     */
    private static int timeout = 1000;
    private static String userId = null;
    /**
     * Maps an experiment ID to a forced bucket; each request and fetcher gets its own copy.
     */
    private static Map<String, String> bucketMap = new HashMap<>();
    private static final String APPID_HEADER_VALUE_TITLE = "Yahoo AppID: ";
    private static String appid = null;
    private static boolean subscribe = false;
    /**
     * Any setUserId call sets this, and while it is true subscribe leaves userId as it is.
     */
    private static boolean customUserId = false;
    private static boolean changeThread = false;
    /**
     * Package-visible and left untouched by clean.
     */
    static boolean enableKeepAlive = true;

    /**
     * Allows letters, digits, underscore and slash; the * also admits the empty string.
     */
    private final static Pattern USER_ID_PATTERN = Pattern.compile("^[A-Z0-9a-z_/]*$");
    /**
     * Matches text holding at least one ASCII control character (0x00–0x1F or DEL). DOTALL lets .*
     * cross newlines, so the lookahead scans the whole string.
     */
    private final static Pattern CTRL_PATTERN = Pattern.compile("^(?=.*[\\x00-\\x1F\\x7F]).*$", Pattern.DOTALL);

    /**
     * コールバックの呼び出しスレッドを変更する。
     */
    public static void changeListenerCallThread(boolean flg) {
        changeThread = flg;
    }

    public static void setDebugLog(MFNDebugLogger debugLogger) {
        DebugLog.setLogger(debugLogger);
    }

    public static void setDebugLog(boolean flg) {
        DebugLog.setEnabled(flg);
    }

    public static void setEnvironment(Env env) {
        MFN.env = env;
    }

    /**
     * ステージ環境のAPIサーバを設定します。
     */
    static void setStagingApiServer() {
        ExperimentClient.setBaseUrl("https://staging.api.example/v2/experiment");
    }

    /**
     * `keep-alive`を有効/無効にします。
     * @param enableKeepAlive trueなら有効にする。
     */
    static void setEnableKeepAlive(boolean enableKeepAlive) {
        MFN.enableKeepAlive = enableKeepAlive;
    }

    public static void setTimeout(int timeoutMillis) {
        // Zero passes this check and only negative values are rejected.
        if (timeoutMillis < 0) {
            String errorMessage = "このタイムアウト時間は無効です";
            DebugLog.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        MFN.timeout = timeoutMillis;
    }

    public static void setUserId(String userId) {
        // This is set before validation, so it stays true even when the exception below is thrown.
        MFN.customUserId = true;
        if (userId == null || !USER_ID_PATTERN.matcher(userId).find()) {
            String errorMessage = "このユーザIDは無効です";
            DebugLog.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        MFN.userId = userId;
    }

    public static void setBucketId(String experimentId, String bucket) {
        if (experimentId == null ||
                bucket == null) {
            String errorMessage = "引数にnullが含まれています";
            DebugLog.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        // A second call for the same experiment replaces the earlier bucket.
        bucketMap.put(experimentId, bucket);
    }

    public static void setAppid(String appid) {
        if (appid == null || appid.isEmpty()) {
            String errorMessage = "このappidは無効です";
            DebugLog.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        // Stored with the APPID_HEADER_VALUE_TITLE prefix already prepended, so the raw appid is
        // not kept.
        MFN.appid = APPID_HEADER_VALUE_TITLE + appid;
    }

    public static boolean getChangeThreadFlg() {
        return changeThread;
    }

    static void clean() {
        env = Env.Production;
        timeout = 1000;
        userId = null;
        bucketMap = new HashMap<>();
        customUserId = false;
        subscribe = false;
        changeThread = false;
        appid = null;
    }

    public static void subscribe(Context context, List<String> experimentIdList, ExperimentCallback callback) {
        // Set before the argument checks, so experiment and getMtestId stop throwing even after a
        // rejected call.
        subscribe = true;
        if (context == null || experimentIdList == null || experimentIdList.size() == 0) {
            String errorMessage = "無効な引数が含まれています";
            DebugLog.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        if (MFN.userId == null &&
                !MFN.customUserId
        ) {
            // The context-derived user ID is computed only once, and later calls keep it.
            MFN.userId = CallbackUtils.getAppTelveVel(context);
        }
        Env env = MFN.env;
        int timeout = MFN.timeout;
        String userId = MFN.userId;
        // The snapshot keeps later setBucketId calls out of this request.
        Map<String, String> bucketMap = new HashMap<>(MFN.bucketMap);
        String appid = MFN.appid;

        // LinkedHashSet removes duplicates but keeps first-seen order, so [a, b, a] becomes [a,
        // b].
        List<String> refinedExperimentIdList = new ArrayList<>(new LinkedHashSet<>(experimentIdList));
        // Expired entries are cleared first so that stale results do not suppress requests in the
        // loop below.
        CacheStorage.clearExpired(context);
        /*
         * 以下条件の場合リクエストを抑止する。
         * - 環境が本番
         * - キャッシュが存在する
         */
        Iterator<String> itr = refinedExperimentIdList.iterator();
        while (itr.hasNext()) {
            final String id = itr.next();
            if ("".equals(id) ||
                    CTRL_PATTERN.matcher(id).find()) {
                DebugLog.error("ID" + "に空白または制御文字が含まれています。id=" + id);
                itr.remove();
            }
            // In production an ID with a cached result is not requested again, while development
            // always refetches.
            if (env == Env.Production &&
                    CacheStorage.get(context, id, env) != null
            ) {
                itr.remove();
            }
        }
        if (refinedExperimentIdList.size() != 0) {
            ExperimentRequest contents = ExperimentRequest.create(
                    env,
                    bucketMap,
                    refinedExperimentIdList,
                    CallbackUtils.getAppVersion(context)
            );
            JSONObject body = ExperimentRequest.toJson(contents);
            if (body == null) {
                DebugLog.error("リクエストを中止しました。パラメータの形式が不正です");
                // The callback gets the full original list, not the refined one, both here and
                // when nothing is left to request.
                CallbackUtils.notifyCallback(callback, experimentIdList);
                return;
            }

            ExperimentClient client = new ExperimentClient(
                    context,
                    timeout,
                    callback,
                    new ArrayList<>(experimentIdList)
            );
            // The fetch uses the userId snapshot taken above, not the live static field.
            client.fetch(userId, body.toString(), env, appid);
        } else {
            DebugLog.error("リクエストを中止しました。リクエスト対象が1件も存在しません");
            CallbackUtils.notifyCallback(callback, experimentIdList);
        }
    }

    /**
     * Neither argument is checked, and both are passed through to ExperimentFetcher as given.
     */
    public static ExperimentFetcher experiment(Context context, String experimentId) {
        if (!subscribe) {
            String errorMessage = "subscribeが実行されていません";
            DebugLog.error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }
        return new ExperimentFetcher(
                context,
                experimentId,
                env,
                userId,
                new HashMap<>(bucketMap),
                timeout, appid
        );
    }

    /**
     * MFNエクスペリメントの取得状況を表示する文字列を取得する。
     *
     * @param experimentIds エクスペリメントID
     * @return エクスペリメントを表示する文字列
     */
    public static String getMtestId(Context context, List<String> experimentIds) {
        if (!subscribe) {
            String errorMessage = "subscribeが実行されていません";
            DebugLog.error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }
        // Empty input returns "" before any cache lookup.
        if (experimentIds.size() == 0) {
            return "";
        }
        // The HashSet removes duplicates and the sort fixes the order, so [b, a, b] is read as a
        // then b.
        List<String> workExperimentIds = new ArrayList<>(new HashSet<>(experimentIds));
        Collections.sort(workExperimentIds);

        StringBuilder sb = new StringBuilder();
        sb.append("");
        for (String experimentId : workExperimentIds) {
            if (experimentId.length() == 0) {
                continue;
            }
            ExperimentResult result = CacheStorage.get(context, experimentId, env);
            if (result == null) {
                continue;
            }
            // Only results with status "200" are listed, and a null bucket is written as "id="
            // with an empty value.
            if (result.getStatus().equals("200")) {
                if (result.getBucketId() != null) {
                    sb.append(experimentId + "=" + result.getBucketId() + "&");
                } else {
                    sb.append(experimentId + "=&");
                }
            }
        }
        // This drops the trailing "&": x→1 and y→null give "x=1&y=".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
