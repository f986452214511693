/*
 * Holds one experiment's assignment as read from API or cache JSON; fromJson and toJson convert
 * between the object and JSON with snake_case keys. The fields are final and set only by the
 * constructor. The values map is stored by reference, not copied, and getValues returns that same
 * map. fromJson never returns null: a null or unreadable input gives a placeholder with empty
 * strings, zero times and an empty map.
 */
package jp.co.weltalin.android.mfn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 掲載分析結果が格納される
 */
public final class ExperimentResult {

    private final String bucketId;
    private final String experimentId;
    private final String status;
    private final Long startTime;
    private final Long endTime;
    private final Long retryDuration;
    private final Map<String, String> values;

    ExperimentResult(String bucketId,
                     String experimentId,
                     String status,
                     Long startTime,
                     Long endTime,
                     Long retryDuration,
                     Map<String, String> values) {
        this.bucketId = bucketId;
        this.experimentId = experimentId;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.retryDuration = retryDuration;
        this.values = values;
    }

    /**
     * experiment_id, status and retry_duration are required; a missing one throws inside the try
     * and gives the placeholder. bucket_id, start_time, end_time and values are optional and stay
     * null when absent.
     */
    static ExperimentResult fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            DebugLog.warn("JSONのデシリアライズに失敗しました。jsonObject is null");
            // With end time 0, this placeholder counts as expired in CacheStorage.isExpired if it
            // is ever cached.
            return new ExperimentResult("", "", "", 0L, 0L, 0L, new HashMap<String,String>());
        }
        try {
            String bucketId = jsonObject.has("bucket_id") ? jsonObject.getString("bucket_id") : null;
            String experimentId = jsonObject.getString("experiment_id");
            String status = jsonObject.getString("status");
            Long retryDuration = jsonObject.getLong("retry_duration");
            Long startTime = jsonObject.has("start_time") ? jsonObject.getLong("start_time") : null;
            Long endTime = jsonObject.has("end_time") ? jsonObject.getLong("end_time") :  null;
            //JSONObject から Map<String>に変換
            Map<String, String> values = null;
            if(jsonObject.has("values")){
                values = new HashMap<String, String>();
                JSONObject jsonValues = jsonObject.getJSONObject("values");
                Iterator<String> keys = jsonValues.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key,jsonValues.getString(key));
                }
            }
            return new ExperimentResult(bucketId,experimentId,status,startTime,endTime,retryDuration,values);
        } catch (Exception e) {
            DebugLog.warn("JSONのデシリアライズに失敗しました。jsonObject="+jsonObject.toString(), e);
            return new ExperimentResult("", "", "", 0L, 0L, 0L, new HashMap<String,String>());
        }
    }

    static JSONObject toJson(ExperimentResult result) {
        try {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the name, so null fields such as a missing
            // end time are left out and come back null from fromJson.
            jsonObject.put("bucket_id", result.getBucketId());
            jsonObject.put("experiment_id", result.getExperimentId());
            jsonObject.put("status", result.getStatus());
            jsonObject.put("start_time", result.getStartTime());
            jsonObject.put("end_time", result.getEndTime());
            jsonObject.put("retry_duration", result.getRetryDuration());
            if(result.getValues() != null) {
                // JSONObjectにputする前にvaluesを整形
                JSONObject tmpValue = new JSONObject();
                for (String key : result.getValues().keySet()) {
                    tmpValue.put(key, result.getValues().get(key));
                }
                jsonObject.put("values",tmpValue);
            }
            return jsonObject;
        } catch (Exception e) {
            DebugLog.warn("JSONのシリアライズに失敗しました", e);
            return null;
        }
    }

    public String getBucketId() {
        return bucketId;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getExperimentId() {
        return experimentId;
    }

    public Long getRetryDuration() {
        return retryDuration;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
