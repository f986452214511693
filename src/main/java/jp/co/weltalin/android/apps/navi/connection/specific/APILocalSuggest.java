package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * Keyword suggest endpoint of the local search (written from its caller, KeywordSuggestLoader):
 * the URL comes from app_info (key "localsuggest"), else the default.
 */
public enum APILocalSuggest {
    API;

    private static final String SUGGEST_DEFAULT_URL = "https://cdn.example/search/local/V1/localSuggest";
    private static final String SUGGEST_APPID = "YOUR_APP_ID";
    private static final String SUGGEST_KEY = "localsuggest";

    private String mUrl = null;

    public AjaxConfig createDefaultSetting() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(SUGGEST_KEY);
            if (mUrl == null) {
                mUrl = SUGGEST_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl).addQueryParam("appid", SUGGEST_APPID);
    }
}
