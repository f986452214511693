package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * Address directory endpoint (prefectures, cities and the addresses under them) of the address
 * select screens (written from its callers): the URL comes from app_info (key "addressdirectory"),
 * else the default.
 */
public enum APIAddressDirectory {
    API;

    private static final String DIRECTORY_DEFAULT_URL = "https://cdn.example/geoapi/V1/addressDirectory";
    private static final String DIRECTORY_APPID = "YOUR_APP_ID";
    private static final String DIRECTORY_KEY = "addressdirectory";

    private String mUrl = null;

    public AjaxConfig createDefaultSetting() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(DIRECTORY_KEY);
            if (mUrl == null) {
                mUrl = DIRECTORY_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl).addQueryParam("appid", DIRECTORY_APPID);
    }
}
