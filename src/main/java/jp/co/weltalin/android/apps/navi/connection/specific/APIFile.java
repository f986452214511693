package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * One split file of a free content download (written from its caller, app.download.PackDownloader):
 * the file lies under the path that the content's manifest gives. The host comes from app_info
 * (key "file"); without one the request goes to this machine.
 */
public enum APIFile {
    API;

    private static final String FILE_DEFAULT_URL = "http://127.0.0.1/download/file";
    private static final String FILE_KEY = "file";

    private String mUrl = null;

    public AjaxConfig createDefaultSetting(String file, String path) {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(FILE_KEY);
            if (mUrl == null) {
                mUrl = FILE_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl + "/" + path + "/" + file);
    }
}
