/*
 * Single-value enum giving the purchase backend URL. getEntryPoint resolves it once, from
 * AppUrlProvider's auth key or from the default when that lookup returns null. It then keeps the
 * result in mUrl for later calls.
 */
package jp.co.weltalin.android.apps.navi.connection.specific;

import app.settings2.AppUrlProvider;

/**
 * 決済機能バックエンドAuthServer接続管理クラス
 */
public enum  APIPurchase {
    API;

    /**
     * デフォルト。
     */
    private static final String PURCHASE_DEFAULT_URL = "https://auth.carnavi.yahooapis.jp/v1/purchase";
    private static final String PURCHASE_APPID = "";

    /**
     * AppConfigのキー
     */
    private static final String PURCHASE_KEY = "auth";

    private String mUrl = null;

    public String getEntryPoint() {
        // mUrl is never cleared after this, so the first resolved URL is reused for the life of
        // the enum.
        if(mUrl == null) {
            // AppConfigから利用URLを取得する
            mUrl = AppUrlProvider.getInstance().buildUrl(PURCHASE_KEY);
            if(mUrl == null) {
                mUrl = PURCHASE_DEFAULT_URL;
            }
        }
        return mUrl;
    }


}
