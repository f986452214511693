package jp.co.weltalin.yconnect.data.storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in YIDs in the order they signed in, each with the key of its account store. Stored
 * as a JSON array of {"yid", "key"} objects; the eldest entry is the first.
 */
public class AccountKeyMap {

    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    public AccountKeyMap() {
    }

    public AccountKeyMap(String accountMap) {
        setAccountMap(accountMap);
    }

    /** Replaces the entries with those of the stored string; an unreadable string gives none. */
    public void setAccountMap(String accountMap) {
        map.clear();
        if (accountMap == null || accountMap.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(accountMap);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                map.put(entry.getString("yid"), entry.optString("key", null));
            }
        } catch (JSONException e) {
            map.clear();
        }
    }

    public void setYidAccountKey(String yid, String accountKey) {
        map.remove(yid);
        map.put(yid, accountKey);
    }

    public String getAccountKey(String yid) {
        return yid == null ? null : map.get(yid);
    }

    public List<String> getLoginYIDList() {
        return new ArrayList<>(map.keySet());
    }

    public String getEldestEntryKey() {
        Iterator<String> it = map.keySet().iterator();
        return it.hasNext() ? it.next() : null;
    }

    public void remove(String yid) {
        if (yid != null) {
            map.remove(yid);
        }
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                JSONObject entry = new JSONObject();
                entry.put("yid", e.getKey());
                entry.put("key", e.getValue());
                array.put(entry);
            }
        } catch (JSONException e) {
            return "[]";
        }
        return array.toString();
    }
}
