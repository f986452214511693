/*
 * Looks up one experiment's result, first in the on-disk cache and, on a miss, by starting a
 * request to the API server for that single ID. A cache hit is returned directly. Every other path
 * returns null, so get never returns a server result itself; a value comes back from this method
 * only after a cache hit.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 出し分けの取得を実行するクラス
 */
public final class ExperimentFetcher {

    private final Context context;
    private final Env env;
    private final String experimentId;
    private final String cookie;
    private final Map<String, String> params;
    private final int timeout;
    private final String userId;

    ExperimentFetcher(Context context, String experimentId, Env env, String cookie, Map<String, String> params, int timeout, String userId){
        this.context = context;
        this.experimentId = experimentId;
        this.env = env;
        this.cookie = cookie;
        this.params = params;
        this.timeout = timeout;
        this.userId = userId;
    }

    /**
     * 掲載分析の取得を実行します
     * 最初にキャッシュを検索して、有効なデータがある場合はキャッシュから取得します。
     * キャッシュが無い場合や有効期限切れの場合はAPIサーバにリクエストします。
     * @return キャッシュから取得できた場合は ExperimentResult オブジェクト、それ以外は null
     */
    public ExperimentResult get() {
        // Any missing required input returns null before the cache is read, and no request is
        // made.
        if (this.context == null || this.experimentId == null || this.experimentId.isEmpty() || this.env == null || this.params == null) {
            return null;
        }

        ExperimentResult result = CacheStorage.get(this.context, this.experimentId, this.env);

        // キャッシュから取得できたらそのデータを使う
        if (result != null) {
            return result;
        }

        DebugLog.info(String.format("キャッシュに %s が存在しません。APIサーバにリクエストします。", this.experimentId));
        List<String> experimentIds = Arrays.asList(new String[]{this.experimentId});
        // The request carries the app version read from the context, along with the params and the
        // one-element ID list.
        ExperimentRequest request = ExperimentRequest.create(this.env, this.params, experimentIds, CallbackUtils.getAppVersion(context));
        // 無効なパラメータだったら JSONに変換できないのでnullになる
        JSONObject requestJson = ExperimentRequest.toJson(request);

        if (requestJson == null) {
            DebugLog.warn(String.format("リクエストを中止しました。パラメータの形式が不正です : %s", this.params.toString()));
        } else {
            // The timeout, cookie and user ID given to the constructor reach the network only
            // through this client.
            ExperimentClient fetcher = new ExperimentClient(this.context, this.timeout, null, experimentIds);
            fetcher.fetch(this.cookie, requestJson.toString(), this.env, userId);
        }

        return null;
    }
}
