package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * Notice endpoints: the list ("notice") and detail ("noticedetail") URLs come from app_info, else the
 * defaults.
 */
public enum APINotification {
    API;

    private static final String NOTICE_PUBLIC_DEFAULT_URL = "https://cdn.example/v1/notice";
    private static final String NOTICE_DETAIL_DEFAULT_URL = "https://cdn.example/v1/notice/detail";
    private static final String NOTICE_KEY = "notice";
    private static final String NOTICE_DETAIL_KEY = "noticedetail";

    private String mPublicUrl = null;
    private String mDetailUrl = null;

    /** Digits of the version name read as one number: "3.2.1" gives 321; no digits give 0. */
    public static int convertVersionName2Int(String versionName) {
        if (versionName == null) {
            return 0;
        }
        String digits = versionName.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getNotificationPublicDefaultUrl() {
        if (mPublicUrl == null) {
            mPublicUrl = AppUrlProvider.getInstance().buildUrl(NOTICE_KEY);
            if (mPublicUrl == null) {
                mPublicUrl = NOTICE_PUBLIC_DEFAULT_URL;
            }
        }
        return mPublicUrl;
    }

    /** The notice list for this client (the app's version name). */
    public AjaxConfig createPublicEntryPointSetting(String clientId) {
        return new AjaxConfig(getNotificationPublicDefaultUrl()).addQueryParam("client", clientId);
    }

    /** One notice by its uuid. */
    public AjaxConfig createDetailEntryPointSetting(String uuid) {
        if (mDetailUrl == null) {
            mDetailUrl = AppUrlProvider.getInstance().buildUrl(NOTICE_DETAIL_KEY);
            if (mDetailUrl == null) {
                mDetailUrl = NOTICE_DETAIL_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mDetailUrl).addQueryParam("uuid", uuid);
    }
}
