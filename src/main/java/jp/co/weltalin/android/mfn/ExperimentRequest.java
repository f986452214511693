/*
 * Builds the request payload. It makes one ExperimentBucket per requested experiment ID, then a
 * JSON object that holds them under experiments, along with fixed apptype and os values and the
 * app version.
 */
package jp.co.weltalin.android.mfn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ExperimentRequest {
    private final List<ExperimentBucket> buckets;
    private final String appVersion;

    ExperimentRequest(List<ExperimentBucket> buckets, String appVersion) {
        this.buckets = buckets;
        this.appVersion = appVersion;
    }

    String getAppVersion() {
        return appVersion;
    }

    List<ExperimentBucket> getBuckets() {
        return buckets;
    }

    // region static method
    static ExperimentRequest create(Env env, Map<String, String> caches,
                                    List<String> experimentIDs, String appVersion) {
        List<ExperimentBucket> buckets = new ArrayList<>();
        // One bucket per input ID, in input order, duplicates included.
        for (String id : experimentIDs) {
            // Only in Develop is a cached bucket ID sent. Otherwise, or when the cache has no
            // entry, the bucket ID is an empty string. For example, Develop with cache {a: b1} and
            // IDs [a, c] gives (a, b1) and (c, "").
            if (env == Env.Develop) {
                String bucketID = caches.get(id);
                if (bucketID != null) {
                    buckets.add(new ExperimentBucket(id, bucketID));
                    continue;
                }
            }
            buckets.add(new ExperimentBucket(id, ""));
        }

        return new ExperimentRequest(buckets, appVersion);
    }

    /**
     * Buckets keep their list order in the array. Any failure is logged and gives null.
     */
    static JSONObject toJson(ExperimentRequest request) {
        try {
            List<ExperimentBucket> experiments = request.getBuckets();
            JSONArray arr = new JSONArray();
            for (ExperimentBucket b : experiments) {
                arr.put(ExperimentBucket.toJson(b));
            }

            JSONObject obj = new JSONObject();
            obj.put("experiments", arr);
            obj.put("apptype", "app");
            obj.put("os", "android");
            obj.put("app_version", request.getAppVersion());

            return obj;
        } catch (Exception e) {
            DebugLog.error("JSONのシリアライズに失敗しました", e);
            return null;
        }
    }

    // endregion
}
