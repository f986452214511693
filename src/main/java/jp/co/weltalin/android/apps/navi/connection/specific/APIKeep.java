package jp.co.weltalin.android.apps.navi.connection.specific;

import app.settings2.AppUrlProvider;

/**
 * Saved spots ("keep") of the signed-in user. Written from its callers (favourites list, POI
 * detail, voice search of saved spots): the list endpoint (GET, "items") and the endpoint of one
 * spot by its id (GET "resultInfo.count", POST, PUT, DELETE). The URLs come from app_info (keys
 * "keep" and "keepitem"), else the defaults.
 */
public enum APIKeep {
    API;

    private static final String KEEP_DEFAULT_URL = "https://cdn.example/v1/keep/list";
    private static final String KEEP_ITEM_DEFAULT_URL = "https://cdn.example/v1/keep/item";
    private static final String KEEP_KEY = "keep";
    private static final String KEEP_ITEM_KEY = "keepitem";

    private String mUrl = null;
    private String mCompatUrl = null;

    /** The list of saved spots. */
    public String getEntryPoint() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(KEEP_KEY);
            if (mUrl == null) {
                mUrl = KEEP_DEFAULT_URL;
            }
        }
        return mUrl;
    }

    /** One saved spot: its id follows after a "/". */
    public String getCompatEntryPoint() {
        if (mCompatUrl == null) {
            mCompatUrl = AppUrlProvider.getInstance().buildUrl(KEEP_ITEM_KEY);
            if (mCompatUrl == null) {
                mCompatUrl = KEEP_ITEM_DEFAULT_URL;
            }
        }
        return mCompatUrl;
    }
}
