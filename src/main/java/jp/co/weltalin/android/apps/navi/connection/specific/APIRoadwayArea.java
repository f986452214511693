/*
 * Builds request settings for the road-area service: the endpoint URL is resolved once from the
 * app URL provider, falling back to a built-in default, and every call returns a new config
 * carrying the appid parameter.
 */
package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

public enum APIRoadwayArea {
    API;

    private static final String ROADWAY_AREA_APPID = "YOUR_APP_ID";
    private static final String ROADWAY_AREA_DEFAULT_URL = "https://roadway-api.yahooapis.jp/v1/area";
    private static final String ROADWAY_AREA_KEY = "roadway_area";
    /**
     * Null until the first createDefaultSetting call, after which the resolved URL is reused
     * without consulting the provider again.
     */
    private String mUrl = null;

    public AjaxConfig createDefaultSetting() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(ROADWAY_AREA_KEY);
            if (mUrl == null) {
                mUrl = ROADWAY_AREA_DEFAULT_URL;
            }
        }
        AjaxConfig api = new AjaxConfig(mUrl);
        api.addQueryParam("appid", ROADWAY_AREA_APPID);
        return api;
    }
}
