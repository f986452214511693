/*
 * Immutable pair of experiment ID and bucket ID. It serializes to a JSON object with the keys
 * experiment_id and bucket_id, which ExperimentRequest puts into its experiments array.
 */
package jp.co.weltalin.android.mfn;

import org.json.JSONObject;

final class ExperimentBucket {
    private final String experimentId;
    private final String bucketId;

    ExperimentBucket(String experimentId, String bucketId) {
        this.experimentId = experimentId;
        this.bucketId = bucketId;
    }

    String getBucketId() {
        return bucketId;
    }

    // region static method

    static JSONObject toJson(ExperimentBucket bucket) {
        try {
            JSONObject json = new JSONObject();
            json.put("experiment_id", bucket.getExperimentId());
            json.put("bucket_id", bucket.getBucketId());
            return json;
        } catch (Exception ignore) {
            // Any failure while building is logged, and null is returned instead of an exception.
            DebugLog.error("JSONのシリアライズに失敗しました", ignore);
            return null;
        }
    }

    // endregion

    String getExperimentId() {
        return experimentId;
    }
}
