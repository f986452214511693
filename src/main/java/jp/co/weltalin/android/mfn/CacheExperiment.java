/*
 * Holds one cached experiment result together with the epoch and user ID stored with it, and
 * converts it to and from the JSON used under CacheStore's "cache_experiment" key. Both
 * conversions swallow errors. Reading falls back to an entry with epoch 0, an empty user ID and a
 * null bucket, and writing returns null.
 */
package jp.co.weltalin.android.mfn;

import org.json.JSONObject;

class CacheExperiment {
    private final long epoch;
    private final String userId;
    private final ExperimentResult bucket;

    CacheExperiment(long epoch, String userId, ExperimentResult bucket) {
        this.epoch = epoch;
        this.userId = userId;
        this.bucket = bucket;
    }

    static CacheExperiment fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            DebugLog.error("JSONのデシリアライズに失敗しました。jsonObject is null");
            // A null input gets the same fallback entry as a parse error does.
            return new CacheExperiment(0, "", null);
        }
        // A missing key or a wrongly typed value lands in the catch below.
        try {
            return new CacheExperiment(
                    jsonObject.getLong("epoch"),
                    jsonObject.getString("user_id"),
                    ExperimentResult.fromJson(jsonObject.getJSONObject("mfn_bucket"))
            );
        } catch (Exception e) {
            DebugLog.error("JSONのデシリアライズに失敗しました。jsonObject=" + jsonObject.toString(), e);
            return new CacheExperiment(0, "", null);
        }
    }

    static JSONObject toJson(CacheExperiment cacheExperiment) {
        try {
            JSONObject json = new JSONObject();
            json.put("epoch", cacheExperiment.getEpoch());
            json.put("user_id", cacheExperiment.getUserId());
            json.put("mfn_bucket", ExperimentResult.toJson(cacheExperiment.getBucket()));
            return json;
        } catch (Exception e) {
            DebugLog.error("JSONのシリアライズに失敗しました", e);
            // CacheStore.toJson checks for this null and leaves the entry out.
            return null;
        }
    }

    long getEpoch() {
        return epoch;
    }

    ExperimentResult getBucket() {
        return bucket;
    }

    String getUserId() {
        return userId;
    }
}
