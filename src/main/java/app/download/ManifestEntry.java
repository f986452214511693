/*
 * Holds one manifest fragment's file name and expected hash, read from JSON. parseList converts a
 * JSON array into entries in array order; a missing file or hash key throws JSONException and no
 * array is returned.
 */
package app.download;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestEntry {

    public final String file;
    public final String hash;

    private ManifestEntry(JSONObject object) throws JSONException {
        file = object.getString("file");
        hash = object.getString("hash");
    }

    static ManifestEntry[] parseList(JSONArray array) throws JSONException {
        List<ManifestEntry> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ManifestEntry(array.getJSONObject(i)));
        }
        return list.toArray(new ManifestEntry[0]);
    }
}
