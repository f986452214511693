/*
 * Single-value enum that supplies drive-score server endpoints and request settings. Each
 * entry-point getter asks AppUrlProvider for a URL under its config key. When that returns null,
 * the getter falls back to the default base URL plus a fixed path. createSetting wraps a given URL
 * in an AjaxConfig with an appid query parameter. Every call overwrites the shared mUrl field, so
 * it holds only the most recent URL.
 */
package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * 運転評価AnalyzeDriveScoreServer接続管理クラス
 */
public enum APIAnalyzeDriveScoreServer {
    API;


    /**
     * デフォルト。
     */
    private static final String DRIVESCORELOG_DEFAULT_URL = "https://drivechk-carnavi.yahooapis.jp/v1";
    private static final String DRIVESCORELOG_INFO_APPID = "";

    /**
     * AppConfigのキー
     */
    private static final String DRIVE_CHECK_HISTORY_KEY = "";
    private static final String DRIVE_CHECK_CHECK_LOT = "";
    private static final String DRIVE_CHECK_GRANT_LOT = "";
    private static final String DRIVE_CHECK_MYHISTORY_KEY = "drvchk_myhistory";

    private String mUrl = null;

    public AjaxConfig createSetting(String url) {

        mUrl = url;

        // URLとAPPIDを設定した設定情報を構築して返却する
        AjaxConfig dataSetting = new AjaxConfig(mUrl);

        dataSetting.addQueryParam("appid", DRIVESCORELOG_INFO_APPID);

        return dataSetting;
    }

    /**
     * AppConfigから利用URLを取得する
     */
    public String getHistoryEntryPoint() {
        // Looked up again on every call, so a config change is picked up the next time.
        mUrl = AppUrlProvider.getInstance().buildUrl(DRIVE_CHECK_HISTORY_KEY);
        if (mUrl == null) {
            // For example, a null lookup yields the default base URL followed by /history.
            mUrl = DRIVESCORELOG_DEFAULT_URL + "/history";
        }

        return mUrl;
    }
    public String getMyhistoryEntryPoint() {
        mUrl = AppUrlProvider.getInstance().buildUrl(DRIVE_CHECK_MYHISTORY_KEY);
        if (mUrl == null) {
            mUrl = DRIVESCORELOG_DEFAULT_URL + "/myhistory";
        }

        return mUrl;
    }
}
