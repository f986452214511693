package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * POI detail endpoint (written from its caller, PoiDetailFragment, like APISearch): the place of
 * one gid with its modules. The URL comes from app_info (key "poiinfo"), else the default.
 */
public enum APIPoiInfo {
    API;

    private static final String POI_INFO_DEFAULT_URL = "https://cdn.example/v1/poiinfo";
    private static final String POI_INFO_APPID = "YOUR_APP_ID";
    private static final String POI_INFO_KEY = "poiinfo";

    private String mUrl = null;

    public AjaxConfig createDefaultSetting() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(POI_INFO_KEY);
            if (mUrl == null) {
                mUrl = POI_INFO_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl).addQueryParam("appid", POI_INFO_APPID);
    }
}
