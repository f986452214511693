/*
 * Holds the app name, version and SDK version and turns them into a JSON object with one key per
 * field.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ情報
 */
public final class AppInfo2 {

    private final String version;
    private final String name;
    private final String sdkVersion;

    public AppInfo2(String name, String version, String sdkVersion) {
        this.name = name;
        this.version = version;
        this.sdkVersion = sdkVersion;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // putOpt skips a null value, so a null field leaves its key out rather than writing null.
        jsonObject.putOpt("name", name); // アプリ名
        jsonObject.putOpt("version", version); // バージョン
        jsonObject.putOpt("sdkVersion", sdkVersion); // 使用中のSDKバージョン
        return jsonObject;
    }

}
