package jp.co.weltalin.android.apps.navi.connection.specific;

import ajax.AjaxConfig;
import app.settings2.AppUrlProvider;

/**
 * Reverse geocoder endpoint: the URL comes from app_info (key "reversegeocoder"), else the default.
 */
public enum APIReverseGeocoder {
    API;

    private static final String REVERSE_GEOCODER_DEFAULT_URL = "https://cdn.example/geoapi/V1/reverseGeoCoder";
    private static final String REVERSE_GEOCODER_APPID = "YOUR_APP_ID";
    private static final String REVERSE_GEOCODER_KEY = "reversegeocoder";

    private String mUrl = null;

    /** The app_info key whose URL serves reverse geocoding. */
    public static String getReverseGeocoderKey() {
        return REVERSE_GEOCODER_KEY;
    }

    public AjaxConfig createDefaultSetting() {
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl(REVERSE_GEOCODER_KEY);
            if (mUrl == null) {
                mUrl = REVERSE_GEOCODER_DEFAULT_URL;
            }
        }
        return new AjaxConfig(mUrl).addQueryParam("appid", REVERSE_GEOCODER_APPID);
    }
}
