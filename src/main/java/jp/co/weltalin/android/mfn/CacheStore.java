/*
 * Thread-safe map from experiment ID to CacheExperiment, with a JSON array text form whose
 * elements are {"experiment_id": id, "cache_experiment": {...}}. Both fromJson and toJson skip
 * entries with an empty ID or with a missing or unserializable experiment, so a round trip drops
 * bad records instead of failing.
 */
package jp.co.weltalin.android.mfn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class CacheStore extends ConcurrentHashMap<String, CacheExperiment> {

    /**
     * Malformed text keeps the entries parsed before the error: a valid first element followed by
     * a broken second one leaves one entry.
     */
    static CacheStore fromJson(String cacheData) {
        CacheStore cache = new CacheStore();
        try {
            JSONArray jArray = new JSONArray(cacheData);
            int arrayLength = jArray.length();
            for (int index = 0; index < arrayLength; index++) {
                JSONObject jObject = jArray.getJSONObject(index);
                // optString returns "" for a missing key, so the emptiness check below is what
                // catches it.
                String experimentId = jObject.optString("experiment_id");
                JSONObject experimentObject = jObject.optJSONObject("cache_experiment");
                if (experimentId == null ||
                        "".equals(experimentId) ||
                        experimentObject == null
                ) {
                    continue;
                }
                // A corrupt object still yields an entry, with CacheExperiment's epoch 0 fallback.
                CacheExperiment cacheExperiment = CacheExperiment.fromJson(experimentObject);
                // A later duplicate ID overwrites the earlier entry.
                cache.put(experimentId, cacheExperiment);
            }
        } catch (Exception e) {
            DebugLog.warn("キャッシュデータが不正なフォーマットでした", e);
        }
        return cache;
    }

    /**
     * Map iteration order is unspecified, so the array order may differ between calls. Null is
     * returned only when an exception escapes.
     */
    static String toJson(CacheStore cacheStore) {
        try {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, CacheExperiment> entry : cacheStore.entrySet()) {
                String experimentId = entry.getKey();
                JSONObject cacheExperimentJson = CacheExperiment.toJson(entry.getValue());
                // An entry that fails to serialize is left out instead of aborting the whole
                // array.
                if (experimentId == null ||
                        "".equals(experimentId) ||
                        cacheExperimentJson == null) {
                    continue;
                }
                JSONObject inner = new JSONObject();
                inner.put("experiment_id", experimentId);
                inner.put("cache_experiment", cacheExperimentJson);
                array.put(inner);
            }
            return array.toString();
        } catch (Exception e) {
            DebugLog.warn("キャッシュデータが不正なフォーマットでした", e);
            return null;
        }
    }
}
