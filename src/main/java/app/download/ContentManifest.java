/*
 * Parses a JSON manifest into a path, a fragment list and an output size, and rejects manifests
 * missing several other required keys.
 */
package app.download;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentManifest {
    public final String path;
    public final ManifestEntry[] fragments;
    public final int size;

    public ContentManifest(JSONObject json) throws JSONException {
        // Read only to check it exists: getString throws JSONException when the key is missing, so
        // a manifest without it fails here.
        json.getString("productId");
        this.path = json.getString("path");
        this.fragments = ManifestEntry.parseList(json.getJSONArray("fragments"));
        JSONArray processedData = (JSONArray)json.getJSONObject("info").get("processedData");
        // Stays -1 when no entry has type "decrypted"; if several do, the last one wins, e.g.
        // sizes 10 then 20 give 20.
        int outSize = -1;
        for (int i = 0; i < processedData.length(); ++i) {
            JSONObject entry = (JSONObject)processedData.get(i);
            if (entry.getString("type").equals("combined")) {
                entry.getString("hash");
                entry.getInt("size");
            } else if (entry.getString("type").equals("decrypted")) {
                entry.getString("hash");
                outSize = entry.getInt("size");
            }
        }
        this.size = outSize;
        json.getString("sid");
    }
}
