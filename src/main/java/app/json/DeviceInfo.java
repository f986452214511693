/*
 * Holds five device strings (name, OS, termId, access line and mesh code) and turns them into a
 * flat JSON object keyed by the same names.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * デバイス情報
 */
public final class DeviceInfo {

    private final String name;
    private final String os;
    private final String termId;
    private final String accessLine;
    private final String meshCode;

    public DeviceInfo(String name, String os, String termId, String accessLine, String meshCode) {
        this.name = name;
        this.os = os;
        this.termId = termId;
        this.accessLine = accessLine;
        this.meshCode = meshCode;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Each putOpt drops a null field, so the JSON has only the keys whose values are set; a
        // JSONException goes to the caller.
        jsonObject.putOpt("name", name);
        jsonObject.putOpt("os", os);
        jsonObject.putOpt("termId", termId);
        jsonObject.putOpt("accessLine", accessLine);
        jsonObject.putOpt("meshCode", meshCode);
        return jsonObject;
    }

}
