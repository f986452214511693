package jp.co.weltalin.android.apps.navi.connection.specific;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * Local search endpoint: the URL comes from app_info (key "search"), else the default.
 */
public enum APISearch {
    API;

    private static final String SEARCH_DEFAULT_URL = "https://cdn.example/search/local/V1/localSearch";
    private static final String SEARCH_APPID = "YOUR_APP_ID";
    private static final String SEARCH_KEY = "search";

    private String mUrl = null;

    public AjaxConfig createDefaultSetting() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(SEARCH_KEY);
            if (mUrl == null) {
                mUrl = SEARCH_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl).addQueryParam("appid", SEARCH_APPID);
    }

    /** The day of the time as the search API writes dates, e.g. 20240301. */
    public String formatDateStr(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(timeMillis));
    }
}
