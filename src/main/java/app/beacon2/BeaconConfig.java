/*
 * Reads a beacon configuration from a JSON object, using only the first element of its Configs
 * array. The scalar fields fall back to null, 0 or false when Configs, its first element,
 * RequiredVersion or Guide is missing. The types and details lists stay empty unless the matching
 * Types or Details arrays are present.
 */
package app.beacon2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconConfig {
    public final String configId;
    public final int requiredVersion;
    public final long guideOpen;
    public final long guideClose;
    public final boolean guideAvailable;

    public final ArrayList<BeaconType> types = new ArrayList<>();
    public final ArrayList<BeaconDetail> details = new ArrayList<>();

    public BeaconConfig(JSONObject json) {
        JSONArray configs = json.optJSONArray("Configs");
        // Every final field must be assigned on each return path, so each early exit sets all five
        // scalars explicitly.
        if(configs == null || configs.length() == 0) {
            configId = null;
            requiredVersion = 0;
            guideOpen = 0;
            guideClose = 0;
            guideAvailable = false;
            return;
        }

        // Only index 0 is read; any later configs in the array are ignored.
        JSONObject config = configs.optJSONObject(0);
        if(config == null) {
            configId = null;
            requiredVersion = 0;
            guideOpen = 0;
            guideClose = 0;
            guideAvailable = false;
            return;
        }

        configId = config.optString("id");
        JSONObject rv = config.optJSONObject("RequiredVersion");
        // The required version is taken from the Android key of RequiredVersion, and is 0 when
        // that object is absent.
        if(rv != null) {
            requiredVersion = rv.optInt("Android");
        } else {
            requiredVersion = 0;
        }

        JSONObject guide = config.optJSONObject("Guide");
        // The open, close and available values come from Guide together and all default to zero or
        // false when Guide is missing.
        if(guide != null) {
            guideOpen = guide.optLong("open");
            guideClose = guide.optLong("close");
            guideAvailable = guide.optBoolean("available");
        } else {
            guideOpen = 0;
            guideClose = 0;
            guideAvailable = false;
        }

        JSONArray itypes = config.optJSONArray("Types");
        if (itypes != null) {
            types.clear();
            for (int i = 0; i < itypes.length(); i++) {
                JSONObject type = itypes.optJSONObject(i);
                // Non-object entries are skipped, so the list can be shorter than the JSON array;
                // Details below follows the same rule.
                if (type != null) {
                    types.add(new BeaconType(type));
                }
            }
        }

        JSONArray idetails = config.optJSONArray("Details");
        if (idetails != null) {
            details.clear();
            for (int i = 0; i < idetails.length(); i++) {
                JSONObject detail = idetails.optJSONObject(i);
                if (detail != null) {
                    details.add(new BeaconDetail(detail));
                }
            }
        }
    }

    @Override
    public String toString () {
        // The string lists only the scalar fields, not the types or details lists.
        return new StringBuffer()
                .append("id = " + configId)
                .append("\nrequiredVersion = " + requiredVersion)
                .append("\nguideOpen = " + guideOpen)
                .append("\nguideClose = " + guideClose)
                .append("\nguideAvailable = " + guideAvailable)
                .toString();
    }
}
