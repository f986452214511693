package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * The free content download's manifest (written from its caller, app.download.PackDownloader, in
 * the form of its sibling endpoints): the request names the service, the caller adds contentId,
 * deviceType and output=json, and the reply is the ContentManifest. The URL comes from app_info
 * (key "free_download"); without one the request goes to this machine.
 */
public enum APIFreeDownload {
    API;

    private static final String FREE_DOWNLOAD_DEFAULT_URL = "http://127.0.0.1/download/free";
    private static final String FREE_DOWNLOAD_KEY = "free_download";

    private String mUrl = null;

    public AjaxConfig createDefaultSetting(String serviceId) {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(FREE_DOWNLOAD_KEY);
            if (mUrl == null) {
                mUrl = FREE_DOWNLOAD_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl).addQueryParam("serviceId", serviceId);
    }
}
