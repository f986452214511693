/*
 * Wraps a JSONObject whose members map keys to arrays of deeplink mapping objects.
 * getDeeplinkMapDataList converts one such array into DeeplinkMapData instances on each call,
 * building new objects every time. The second constructor builds a single-member wrapper from a
 * key and an array.
 */
package jp.co.weltalin.approach.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkMapDataList {

    private JSONObject mValue;

    public DeeplinkMapDataList(String jsonString) throws JSONException {
        this.mValue = new JSONObject(jsonString);
    }

    /**
     * Overloads rather than overrides equals(Object), so collections and other code calling
     * equals(Object) still compare by identity. Equality here means identical serialized JSON
     * text.
     */
    public boolean equals(DeeplinkMapDataList deeplinkMapDataList) {
        if (deeplinkMapDataList == null) {
            return false;
        }
        if (this.mValue != null && deeplinkMapDataList.getValue() != null) {
            return this.mValue.toString().equals(deeplinkMapDataList.getValue().toString());
        }
        return this.mValue == deeplinkMapDataList.getValue();

    }

    /**
     * Returns an empty list, never null, when the key is absent or not an array.
     */
    public List<DeeplinkMapData> getDeeplinkMapDataList(String key) {
        List<DeeplinkMapData> list = new ArrayList<DeeplinkMapData>();
        JSONArray array = this.mValue.optJSONArray(key);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // Each array element must be a JSON object; any other element fails this cast with
            // ClassCastException.
            JSONObject object = (JSONObject) array.opt(i);
            DeeplinkMapData deeplinkMapData = new DeeplinkMapData(object);
            list.add(deeplinkMapData);
        }

        return list;
    }

    public JSONObject getValue() {
        return this.mValue;
    }

    /**
     * Produces a wrapper with a single member, which getDeeplinkMapDataList(key) with the same key
     * reads back.
     */
    public DeeplinkMapDataList(String key, JSONArray array) throws JSONException {
        this.mValue = new JSONObject();
        this.mValue.put(key, array);
    }
}
