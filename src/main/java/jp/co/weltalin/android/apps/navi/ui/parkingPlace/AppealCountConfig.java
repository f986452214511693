/*
 * Reads the integer at Configs.function_appeal.countup from a JSON config, leaving the count at
 * zero when either nested object or the key is absent.
 */
package jp.co.weltalin.android.apps.navi.ui.parkingPlace;

import org.json.JSONObject;

public class AppealCountConfig {
    private int count = 0;
    public AppealCountConfig(JSONObject dicConfigs) {
        JSONObject dicObj = dicConfigs.optJSONObject("Configs");
        if (dicObj != null) {
            if ((dicObj = dicObj.optJSONObject("function_appeal")) != null) {
                count = dicObj.optInt("countup");
            }
        }
    }

    public int getCount() {
        return count;
    }
}
