/*
 * Builds geocoder request configs: the endpoint is looked up from the URL provider with a built-in
 * fallback, and every config carries the app id query parameter.
 */
package jp.co.weltalin.android.apps.navi.connection.specific

import ajax.AjaxConfig
import app.settings2.AppUrlProvider

enum class APIGeocoder {
    API;

    private var mUrl: String? = null

    fun createDefaultSetting(): AjaxConfig {
        // The resolved URL is cached on the single enum instance, so later provider changes are
        // not picked up.
        if (mUrl == null) {
            mUrl = AppUrlProvider.getInstance().buildUrl("geocoder") ?: GEOCODER_DEFAULT_URL
        }
        return AjaxConfig(mUrl!!)
                .addQueryParam("appid", GEOCODER_APPID)
    }

    companion object {
        private const val GEOCODER_DEFAULT_URL = "https://lip.yahooapis.jp/address/geocode/V2/geoCoder"
        private const val GEOCODER_APPID = "YOUR_APP_ID"
        private const val GEOCODER_KEY: String = "geocoder"
    }
}
