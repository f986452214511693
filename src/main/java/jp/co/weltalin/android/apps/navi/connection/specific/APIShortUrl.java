package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * URL shortener endpoint of the route share: given the query parameters "url" and "output"
 * ("json") it answers ResultSet.Result.ShortUrl. The URL comes from app_info (key "shorturl"),
 * else the default.
 */
public enum APIShortUrl {
    API;

    private static final String SHORT_URL_DEFAULT_URL = "https://share.example/v1/shorten";
    private static final String SHORT_URL_KEY = "shorturl";

    private String mUrl = null;

    public AjaxConfig createDefaultSetting() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(SHORT_URL_KEY);
            if (mUrl == null) {
                mUrl = SHORT_URL_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl);
    }
}
