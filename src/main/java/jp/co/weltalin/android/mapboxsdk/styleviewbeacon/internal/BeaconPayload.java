/*
 * Builds the JSON body for one beacon. toJsonString wraps the output of buildRecords, and
 * buildRecords wraps the output of buildData. The outer object holds the token "tk" and a record
 * array "r". That array has one record with fixed "p" and "d" values, and the device and app
 * fields are nested under "data".
 */
package jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BeaconPayload {
    /**
     * Every instance sends this one shared value as "tk".
     */
    private static String API_TOKEN = "YOUR_API_TOKEN";

    private String uuid;
    private String auid;
    private String appName;
    private String type;
    private long timestamp;

    BeaconPayload(String uuid, String auid, String appName, String type, long timestamp) {
        this.uuid = uuid;
        this.auid = auid;
        this.appName = appName;
        this.type = type;
        this.timestamp = timestamp;
    }

    private JSONObject buildData() {
        try {
            JSONObject obj = new JSONObject();
            // Receives the first constructor argument, which BrokerJob fills with the hashed
            // advertising ID.
            obj.put("uuid", this.uuid);
            obj.put("auid", this.auid);
            obj.put("appname", this.appName);
            obj.put("type", this.type);
            // Stored in milliseconds as passed in; if no value is given, JobParams defaults it to
            // System.currentTimeMillis().
            obj.put("event_timestamp", this.timestamp);
            return obj;
        } catch (JSONException e) {
            // On error the record still gets a "data" key, holding an empty object.
            return new JSONObject();
        }
    }

    /**
     * A payload always carries exactly one record.
     */
    private JSONArray buildRecords() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("p", "map_mbx");
            obj.put("d", "mau");
            obj.put("data", buildData());
            JSONArray ary = new JSONArray();
            ary.put(obj);
            return ary;
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * The result has the shape {"tk":…,"r":[{"p":"map_mbx","d":"mau","data":{…}}]}, with keys in
     * any order. It returns "" on failure.
     */
    String toJsonString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("tk", API_TOKEN);
            obj.put("r", buildRecords());
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
