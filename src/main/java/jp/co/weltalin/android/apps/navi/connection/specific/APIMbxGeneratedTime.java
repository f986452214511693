package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * The map traffic (VICS) layer's generated time, which map.MapCommonState polls every five
 * minutes and reads as JSON {"generated_time": seconds since 1970} (written from that caller, in
 * the form of its sibling endpoints). The URL comes from app_info (key "mbx_generated_time");
 * without one the request goes to this machine.
 */
public enum APIMbxGeneratedTime {
    API;

    private static final String GENERATED_TIME_DEFAULT_URL = "http://127.0.0.1/mbx/generated_time";
    private static final String GENERATED_TIME_KEY = "mbx_generated_time";

    private String mUrl = null;

    public AjaxConfig createDefaultSetting() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(GENERATED_TIME_KEY);
            if (mUrl == null) {
                mUrl = GENERATED_TIME_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl);
    }
}
