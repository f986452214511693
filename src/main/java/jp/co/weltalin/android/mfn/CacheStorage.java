/*
 * Keeps a persistent map of experiment results in one app-private file, keyed by experiment ID
 * with a "_dev" suffix for the Develop environment. Every operation loads the whole file into a
 * CacheStore, changes it, and writes it all back through save. The static methods share the class
 * lock, so a load, change and save inside one process do not interleave. An entry expires once its
 * stored epoch plus the result's retry duration has passed, or once the result's end time has
 * passed. get drops such an entry when it reads it, and clearExpired sweeps all of them; a read
 * failure yields an empty store rather than an error.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * キャッシュデータの保存、取り出しを行うクラス
 */
final class CacheStorage{
    /**
     * 指定した掲載のExperimentResultを取得します。
     * キャッシュに保存されているデータが有効期限切れの場合、キャッシュ内の指定した掲載を削除してnullを返却します。
     * @param context コンテキスト
     * @param experimentId 掲載ID
     * @param env 環境
     * @return 期限内の場合、キャッシュにあればExperimentResult。なければもしくは期限切れの場合はnull
     */
    synchronized static ExperimentResult get(Context context, String experimentId, Env env){
        // A null or empty ID returns before the file is loaded.
        if(experimentId == null || "".equals(experimentId)){
            return null;
        }
        CacheStore store = load(context);

        // For ID "abc" the key is "abc_dev" under Develop and "abc" for any other env, including
        // null; put builds the key the same way, so the two must stay in step.
        CacheExperiment experiment = store.get(experimentId + ((env == Env.Develop) ? "_dev" : ""));
        if(experiment != null) {
            if (isExpired(experiment)) {
                // 有効期限切れの場合、削除して保存
                store.remove(experimentId + ((env == Env.Develop) ? "_dev" : ""));
                // The removal is written back at once so the stale entry is gone at the next load,
                // and the caller still gets null.
                save(context, store);
            } else {
                return experiment.getBucket();
            }
        }
        return null;
    }

    /**
     * 有効期限切れのデータを取り出し元データから削除します。
     * @param context コンテキスト
     */
    synchronized static void clearExpired(Context context){
        if(context == null) {
            return;
        }
        CacheStore store = load(context);
        for (Map.Entry<String, CacheExperiment> entry : store.entrySet()) {
            String experimentId = entry.getKey();
            if(isExpired(entry.getValue())){
                store.remove(experimentId);
            }
        }
        // Saves even when nothing was removed, rewriting the file with the content just loaded.
        save(context, store);
    }

    /**
     * Times are compared in epoch seconds: put stores currentTimeMillis divided by 1000, and now
     * is derived the same way.
     */
    synchronized static boolean isExpired(CacheExperiment experiment) {
        // 比較対象が無ければtrue
        if (experiment == null || experiment.getBucket() == null) {
            return true;
        }

        long cachedEpoch = experiment.getEpoch();
        long retryDuration = experiment.getBucket().getRetryDuration();
        // Example: an entry cached at 1000 with retry duration 300 is still valid at now 1300 and
        // expired at 1301, because the comparison is strict.
        long now = (System.currentTimeMillis() / 1000L);
        ExperimentResult result = experiment.getBucket();
        // キャッシュ時刻 + 再チェック時間 < 現時刻の場合、有効期限切れ
        boolean isExpired = (cachedEpoch + retryDuration < now);

        /*
         * result に end_time フィールドが指定されている場合は有効期限のチェック対象となる。
         * 現在時刻がend_timeより後の場合は有効期限切れとする。
         * end_time が未指定ならば終了時刻の設定はないとみなす。
         */
        // resultがnullであってはいけないはずだが、確認する
        if (result != null && result.getEndTime() != null) {
            // An end time equal to now is not yet expired; the placeholder ExperimentResult with
            // end time 0 counts as expired at any current clock.
            boolean canceled = result.getEndTime() < now;
            isExpired = isExpired || canceled;
        }
        return isExpired;
    }

    /**
     * レコードを1件追加して掲載分析データテーブルを更新します。
     * 同じ掲載ID(experimentId)がテーブル内に存在する場合、そのレコードを更新します。
     * 引数envがDevelop(dev環境)の場合、キーが[experimentId]_devに更新されます。
     * @param context コンテキスト
     * @param result 保存するデータ
     * @param cookie Cookieヘッダー
     * @param env Product or Develop 1つの掲載に本番データと開発環境の2つのデータがありえるので, 切り替えに利用します
     */
    static void put(Context context, ExperimentResult result, String cookie, Env env){
        // Seconds, to match the now computed in isExpired.
        long currentEpoch = (System.currentTimeMillis() / 1000L);
        put(context, result, cookie, env, currentEpoch);
    }

    /**
     * レコードを1件追加して掲載分析データテーブルを更新します。
     * 同じ掲載ID(experimentId)がテーブル内に存在する場合、そのレコードを更新します。
     * 引数envがDevelop(dev環境)の場合、キーが[experimentId]_devに更新されます。
     * @param context コンテキスト
     * @param experimentResult 保存するデータ
     * @param cookieHeader Cookieヘッダー
     * @param env Product or Develop 1つの掲載に本番データと開発環境の2つのデータがありえるので, 切り替えに利用します
     * @param currentEpoch 現在のエポック時間
     */
    synchronized static void put(Context context, ExperimentResult experimentResult, String cookieHeader, Env env, long currentEpoch){
        // A missing context, result or experiment ID skips the write with no log.
        if(context == null || experimentResult == null || experimentResult.getExperimentId() == null
                || "".equals(experimentResult.getExperimentId())){
            return;
        }

        CacheStore store = load(context);
        // Replaces any entry under the same key, so the stored epoch and the retry window restart
        // from currentEpoch.
        store.put(experimentResult.getExperimentId() + ((env == Env.Develop) ? "_dev" : ""),
                new CacheExperiment(currentEpoch, cookieHeader, experimentResult));
        save(context, store);
    }

    /**
     * Context#openFileInputを使用してキャッシュデータを取得します。
     * @param context コンテキスト
     * @return キャッシュデータ。読み込めなかった場合は空のCacheStoreが返却されます。
     */
    private synchronized static CacheStore load(Context context) {
        StringBuilder cacheText = new StringBuilder();
        InputStream is = null;
        try {
            is = context.openFileInput("Mfn_kc10ck3j");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with nothing between
                // them before parsing.
                cacheText.append(line);
            }
        } catch (FileNotFoundException fe) {
            // ファイルが無い：はじめての起動の場合など
            DebugLog.info("キャッシュデータの読み込みに失敗しました : FileNotFoundException");
            cacheText = null;
        } catch (NullPointerException ne) {
            // filesDirがnull
            DebugLog.warn("キャッシュデータの読み込みに失敗しました : NullPointerException");
            cacheText = null;
        } catch (IOException e) {
            DebugLog.warn("キャッシュデータの読み込みに失敗しました", e);
            // ファイルの読み込みでエラー発生した場合、空のデータで初期化する
            cacheText = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // no operation
                }
            }
        }
        // Any read failure, including an IOException partway through, gives an empty store, and a
        // later save writes that store over the file.
        return (cacheText != null) ? CacheStore.fromJson(cacheText.toString()) : new CacheStore();
    }

    /**
     * Context#openFileOutputを使用してキャッシュデータを保存します。
     * @param context コンテキスト
     * @param store CacheStoreData
     */
    private synchronized static void save(Context context, CacheStore store){
        // 保存
        if(store == null) {
            return;
        }

        String outData = CacheStore.toJson(store);
        if(outData != null) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces the file's content rather than appending, so each write
                // must hold the whole store.
                fos = context.openFileOutput("Mfn_kc10ck3j", Context.MODE_PRIVATE);
                fos.write(outData.getBytes("UTF-8"));
                fos.flush();
            } catch (NullPointerException | IOException e)  {
                // Write failures are only logged; callers get no signal and the cache may keep its
                // older content.
                DebugLog.warn("キャッシュデータの書き込みに失敗しました", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch(IOException ioException) {
                        // no operation
                    }
                }
            }
        }
    }
}
